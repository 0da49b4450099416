/*
 * Loads catch-up entries for one channel through RequestEngine and reports them to the listener
 * passed at construction. A non-empty list is reported together with the channel id of its first
 * entry. An empty or null list carries no id, so it is reported as an empty response whose channel
 * id is parsed back out of the RequestUrl response header.
 */
package com.tordanor.android.core.mvp.catchup;

import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import java.util.List;

import retrofit2.Response;

class CatchUpHelpersInteractorImpl implements CatchUpHelpersInteractor {

    private CatchUpHelpersInteractor.OnLoadFinished finishedListener;

    CatchUpHelpersInteractorImpl(OnLoadFinished finishedListener) {
        this.finishedListener = finishedListener;
    }

    @Override
    public void getCatchUps(AppTordanor app, long channelId) {
        RequestEngine requestEngine = RequestEngine.getInstance(app);
        requestEngine.getCatchUps(channelId, catchUpCallBack);
    }


    private final RetrofitMigrationCallback<List<CatchupHelper>> catchUpCallBack = new RetrofitMigrationCallback<List<CatchupHelper>>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            // No response listener is attached to catch-up requests.
            return null;
        }

        @Override
        public void success(List<CatchupHelper> catchUps, Response response) {
            if (catchUps == null || catchUps.isEmpty()) {
                // Channel id is taken from the request URL when the response is empty
                String url = response.headers().get("RequestUrl");
                String channelIdString = "-1";

                final String ID = "wbs/api/media/tv/";
                final String CATCHUPS = "/catchups";
                int start = -1;
                int end = -1;

                if (url != null) {
                    // For a header such as .../wbs/api/media/tv/42/catchups, start lands on '4'
                    // and end on '2', so the substring is "42"; with no header both stay -1 and -1
                    // is reported.
                    start = url.indexOf(ID) + ID.length();
                    end = url.indexOf(CATCHUPS) - 1;
                }
                if (start != -1 && end != -1) {
                    channelIdString = url.substring(start, end + 1);
                    Log.d("878", "response.headers().get(\"channelId\")=" + response.headers().get("RequestUrl") + channelIdString + "+" + start + "+" + end);
                }
                finishedListener.onEmptyResponse(Integer.valueOf(channelIdString));
            } else {
                long channelID = catchUps.get(0).getChannelId();
                finishedListener.onChannelsLoadFinished(catchUps, channelID);
            }
        }

        @Override
        public void failure(Throwable error, Response response) {
            // Error and response are checked separately, so one failure can reach both onError and
            // onUnsuccessful, or neither when both are null.
            if (error != null) {
                finishedListener.onError(error);
            }

            if (response != null) {
                finishedListener.onUnsuccessful(response);
            }
        }
    };
}
