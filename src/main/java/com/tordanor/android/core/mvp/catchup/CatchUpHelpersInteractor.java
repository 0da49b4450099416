/*
 * Loads a channel's catch-ups and answers through OnLoadFinished, passing back the channel id so
 * replies for different channels can be told apart.
 */
package com.tordanor.android.core.mvp.catchup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;

import java.util.List;

import retrofit2.Response;

interface CatchUpHelpersInteractor {
    void getCatchUps(AppTordanor app, long channelId);

    interface OnLoadFinished {
        void onEmptyResponse(long channelId);

        void onChannelsLoadFinished(List<CatchupHelper> catchUps, long channelId);

        void onError(Throwable error);

        void onUnsuccessful(Response response);
    }
}
