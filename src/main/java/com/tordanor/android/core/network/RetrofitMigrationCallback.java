/*
 * Adapts Retrofit's onResponse and onFailure to success and failure, and lets each subclass pick
 * the OnResponseListener told about the Announcement header.
 */
package com.tordanor.android.core.network;

import android.support.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback in the success/failure form: a 2xx reply goes to success, any other reply to
 * failure(null, response) and a transport error to failure(error, null).
 */
public abstract class RetrofitMigrationCallback<T> implements Callback<T> {

    /**
     * May return null to skip the announcement check.
     */
    @Nullable
    public abstract OnResponseListener getOnResponseListener();

    public abstract void success(T body, Response response);

    public abstract void failure(@Nullable Throwable error, @Nullable Response response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Runs first, for both 2xx and error replies.
        RequestEngine.notifyAnnouncement(getOnResponseListener(), response);
        if (response.isSuccessful()) {
            // The body can be null for an empty 2xx reply.
            success(response.body(), response);
        } else {
            failure(null, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failure(t, null);
    }
}
