/*
 * Sends one announcement request through a ViewCallback that shares this presenter's holder, so
 * onDestroy silences a reply that arrives later. Failures take ViewCallback's default route to the
 * view's onError or onUnsuccessful.
 */
package com.tordanor.android.core.mvp.announcement;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;

/**
 * Fetches the device's announcements and hands them to the view.
 */
public class AnnouncePresenterImpl implements AnnouncePresenter {
    private final ViewCallback.ViewHolder<AnnounceView> holder;

    public AnnouncePresenterImpl(AnnounceView view) {
        holder = new ViewCallback.ViewHolder<>(view);
    }

    @Override
    public void getAnnouncements(AppTordanor app) {
        RequestEngine.getInstance(app).getAnnouncements(new ViewCallback<AnnouncementList, AnnounceView>(holder) {
            // Returning null replaces ViewCallback's default listener, which would call the view's
            // getAnnouncement.
            @Override
            public OnResponseListener getOnResponseListener() {
                // This request is the answer to the signal itself.
                return null;
            }

            @Override
            protected void onSuccess(AnnounceView view, AnnouncementList body) {
                view.showAnnouncements(body);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Later replies find no view and are dropped, even when the request was sent before this
        // call.
        holder.view = null;
    }
}
