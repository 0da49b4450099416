/*
 * The view calls one of four lookups, and results come back through OnLoadFinishedListener.
 * Channel, VOD and trailer lookups end in onUrlLoadFinished or onUrlLoadFailure; catch-ups end in
 * onCatchUpUrlLoadFinished or onFixedCatchUpError.
 */
package com.tordanor.android.core.media.reqmvp;

import android.content.Context;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;

import okhttp3.Request;
import retrofit2.Response;

/**
 * Finds the stream URL of a channel, a movie, a trailer or a catch-up.
 */
public interface TordanorVideoInteractor {
    Request getChannelURL(AppTordanor app, long channelID);

    Request getVodURL(AppTordanor app, long vodID);

    Request getVodTrailerURL(AppTordanor app, long vodID);

    void getCatchUpUrl(Context context, String urlString, String catchUpRequestUrl);

    interface OnLoadFinishedListener {
        /**
         * Supplies the listener that is told when the server signals a pending announcement.
         */
        OnResponseListener getAnnounceListener();

        void onUrlLoadFinished(String url, Response response);

        void onUrlLoadFailure(Throwable error, Response response);

        void onCatchUpUrlLoadFinished(String url);

        void onFixedCatchUpError();
    }
}
