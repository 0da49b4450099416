/*
 * Fetches playback URLs for live channels, VOD items and VOD trailers through the shared
 * RequestEngine, and prepares catch-up playlists through UtilsCore. The three URL requests share
 * one callback, which forwards the loaded string and response, or the failure, to the listener
 * given at construction. The catch-up path reports either a local file URL or an error through a
 * second callback. Every forward first checks that the listener is not null, so with a null
 * listener the results are dropped.
 */
package com.tordanor.android.core.media.reqmvp;

import android.content.Context;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.media.OnFixedM3U8Listener;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.UtilsCore;

import java.io.File;

import okhttp3.Request;

import retrofit2.Response;

public class TordanorVideoInteractorImpl implements TordanorVideoInteractor {

    TordanorVideoInteractor.OnLoadFinishedListener onLoadFinishedListener;

    public TordanorVideoInteractorImpl(TordanorVideoInteractor.OnLoadFinishedListener onLoadFinishedListener) {
        this.onLoadFinishedListener = onLoadFinishedListener;
    }

    @Override
    public Request getChannelURL(AppTordanor app, long channelID) {
        // Returns the Request built by RequestEngine unchanged; the URL itself arrives later
        // through urlLoadCallBack.
        return RequestEngine.getInstance(app).getChannelURL(channelID, urlLoadCallBack);
    }

    @Override
    public Request getVodURL(AppTordanor app, long vodID) {
        return RequestEngine.getInstance(app).getVodURL(vodID, urlLoadCallBack);
    }

    @Override
    public Request getVodTrailerURL(AppTordanor app, long vodID) {
        return RequestEngine.getInstance(app).getVodTrailerURL(vodID, urlLoadCallBack);
    }

    @Override
    public void getCatchUpUrl(Context context, final String urlString, final String catchUpRequestUrl) {
        UtilsCore.loadM3U8ToFileAndFixUrls(context, urlString, catchUpRequestUrl, onFixedM3U8Listener);
    }

    /**
     * Channel, VOD and trailer requests all share this callback, so onUrlLoadFinished does not
     * learn which of them produced the URL.
     */
    private final RetrofitMigrationCallback<String> urlLoadCallBack = new RetrofitMigrationCallback<String>() {

        @Override
        public OnResponseListener getOnResponseListener() {
            // Hands the listener's announce listener to the request, or null when no listener was
            // given.
            return onLoadFinishedListener != null ? onLoadFinishedListener.getAnnounceListener() : null;
        }

        public void success(String s, Response response) {
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onUrlLoadFinished(s, response);
            }
        }

        public void failure(Throwable error, Response response) {
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onUrlLoadFailure(error, response);
            }
        }
    };


    private final OnFixedM3U8Listener onFixedM3U8Listener = new OnFixedM3U8Listener() {
        @Override
        public void onFixed(File file) {
            String tempCatchUpUrl;
            tempCatchUpUrl = "file://" + file.getAbsolutePath();
            Log.d("M3U8", "fixed " + tempCatchUpUrl);
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onCatchUpUrlLoadFinished(tempCatchUpUrl);
            }
        }

        @Override
        public void onError() {
            Log.e("M3U8", "M3U8 fixing error");
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onFixedCatchUpError();
            }
        }
    };
}
