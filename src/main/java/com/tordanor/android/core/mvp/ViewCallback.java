/*
 * Connects RetrofitMigrationCallback's success and failure to a presenter's view, which is kept in
 * a shared ViewHolder. Each callback reads holder.view when the reply arrives, not when the
 * request is made. So a presenter that nulls the holder in onDestroy silences every request still
 * pending. Subclasses implement onSuccess, and they may override onError and onUnsuccessful to
 * send failures to other view methods.
 */
package com.tordanor.android.core.mvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

/**
 * A presenter's request callback: it does nothing once the view is gone, tells the view of pending
 * announcements, and by default reports failures to the view's onError and onUnsuccessful.
 */
public abstract class ViewCallback<T, V extends GlobView> extends RetrofitMigrationCallback<T> {
    /**
     * Shared with the presenter and with every callback it creates, so one null write reaches all
     * of them.
     */
    private final ViewHolder<V> holder;

    public ViewCallback(ViewHolder<V> holder) {
        this.holder = holder;
    }

    /**
     * The reply for a view that is still there.
     */
    protected abstract void onSuccess(V view, T body);

    protected void onError(V view, Throwable error) {
        view.onError(error);
    }

    protected void onUnsuccessful(V view, Response response) {
        view.onUnsuccessful(response);
    }

    @Nullable
    @Override
    public OnResponseListener getOnResponseListener() {
        return new OnResponseListener() {
            @Override
            public void onAnnouncement() {
                // Read when the signal arrives, so the announcement is dropped once the view is
                // gone.
                V view = holder.view;
                if (view != null) {
                    view.getAnnouncement();
                }
            }
        };
    }

    @Override
    public void success(T body, Response response) {
        V view = holder.view;
        if (view != null) {
            onSuccess(view, body);
        }
    }

    @Override
    public void failure(@Nullable Throwable error, @Nullable Response response) {
        V view = holder.view;
        if (view == null) {
            return;
        }
        // An exception takes precedence over a response; when both are null, nothing is reported.
        if (error != null) {
            onError(view, error);
        } else if (response != null) {
            onUnsuccessful(view, response);
        }
    }

    /**
     * The view of a presenter, dropped on onDestroy.
     */
    public static class ViewHolder<V> {
        /**
         * Written by the presenter and read by the callbacks; null means the view is gone.
         */
        @Nullable
        public V view;

        public ViewHolder(@Nullable V view) {
            this.view = view;
        }
    }
}
