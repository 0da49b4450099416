/*
 * Collects the channels' EPG ids, formats the time window, and asks RequestEngine for the
 * programmes. The reply comes through a ViewCallback whose failures go to the view's EPG handlers
 * rather than the generic ones. A list with no ids and an empty reply both end in onEmptyResponse.
 * onDestroy nulls the shared holder, which drops late replies.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.ForEpg;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * Loads the programmes of a set of channels for a time window.
 */
public class EpgPagePresenterImpl implements EpgPagePresenter {
    private final ViewCallback.ViewHolder<EpgPageView> holder;

    public EpgPagePresenterImpl(EpgPageView view) {
        holder = new ViewCallback.ViewHolder<>(view);
    }

    /**
     * The window goes to the server as UTC text: the instants are shifted by the zone offset
     * first, as DateFormatUtils' 'Z' formats expect.
     */
    @Override
    public void loadMediaObjects(AppTordanor app, List<TVChannel> channels, long fromMillis, long toMillis) {
        List<String> epgIds = new ArrayList<>();
        for (TVChannel channel : channels) {
            // Channels without an EPG id are skipped and get no programmes.
            if (channel.getEpgId() != null) {
                epgIds.add(channel.getEpgId());
            }
        }
        // When no channel has an id, no request is sent and the view hears onEmptyResponse
        // straight away.
        if (epgIds.isEmpty()) {
            if (holder.view != null) {
                holder.view.onEmptyResponse();
            }
            return;
        }
        // getRawOffset leaves out daylight saving, so the shift is the same all year. For example,
        // in a zone at UTC+1, 3600000 ms are taken off both instants before formatting.
        long offset = TimeZone.getDefault().getRawOffset();
        ForEpg forEpg = new ForEpg(epgIds, DateFormatUtils.formDateStringForEpgReq(new Date(fromMillis - offset)),
                DateFormatUtils.formDateStringForEpgReq(new Date(toMillis - offset)));
        RequestEngine.getInstance(app).getEpg(forEpg, new ViewCallback<Map<String, List<Programme>>, EpgPageView>(holder) {
            @Override
            protected void onSuccess(EpgPageView view, Map<String, List<Programme>> programmes) {
                // Null and empty both count as empty, so mediaObjectsLoaded only ever gets at
                // least one entry.
                if (programmes == null || programmes.isEmpty()) {
                    view.onEmptyResponse();
                } else {
                    view.mediaObjectsLoaded(programmes);
                }
            }

            @Override
            protected void onError(EpgPageView view, Throwable error) {
                // Overrides the default so failures reach onEpgError and onEpgUnsuccessful instead
                // of onError and onUnsuccessful.
                view.onEpgError(error);
            }

            @Override
            protected void onUnsuccessful(EpgPageView view, Response response) {
                view.onEpgUnsuccessful(response);
            }
        });
    }

    /**
     * Not part of EpgPagePresenter, so callers need the concrete type; once it runs, replies find
     * no view.
     */
    public void onDestroy() {
        holder.view = null;
    }
}
