/*
 * Channels come through RequestEngine with a ViewCallback. A channel's catch-ups come through
 * CatchUpHelpersInteractorImpl, which answers through the OnLoadFinished methods this class
 * implements. Both paths share one ViewHolder and check the view before using it. The holder is
 * set once in the constructor and is never cleared here.
 */
package com.tordanor.android.core.mvp.catchup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.List;

import retrofit2.Response;

/**
 * Loads the channels that have catch-ups, and a channel's catch-ups grouped by day.
 */
public class CatchUpListPresenterImpl implements CatchUpListPresenter, CatchUpHelpersInteractor.OnLoadFinished {
    private final AppTordanor app;
    private final ViewCallback.ViewHolder<CatchUpListView> holder;
    /**
     * Created with this presenter as its listener, so its results land in the four callbacks
     * below.
     */
    private final CatchUpHelpersInteractor interactor = new CatchUpHelpersInteractorImpl(this);

    public CatchUpListPresenterImpl(AppTordanor app, CatchUpListView view) {
        this.app = app;
        holder = new ViewCallback.ViewHolder<>(view);
        // Runs after every field is set, so the view may call into this presenter right away.
        view.catchUpListPresenterCreate();
    }

    @Override
    public void getCatchUpChannels() {
        RequestEngine.getInstance(app).getCatchUpChannels(new ViewCallback<List<TVChannel>, CatchUpListView>(holder) {
            @Override
            protected void onSuccess(CatchUpListView view, List<TVChannel> channels) {
                // Null and empty both go to onEmptyChannelsResponse, so setChannels only ever gets
                // at least one channel.
                if (channels == null || channels.isEmpty()) {
                    view.onEmptyChannelsResponse();
                } else {
                    view.setChannels(channels);
                }
            }
        });
    }

    @Override
    public void getCatchUps(long channelId) {
        interactor.getCatchUps(app, channelId);
    }

    @Override
    public void onEmptyResponse(long channelId) {
        if (holder.view != null) {
            holder.view.onEmptyCatchUpsResponse(channelId);
        }
    }

    @Override
    public void onChannelsLoadFinished(List<CatchupHelper> catchUps, long channelId) {
        if (holder.view != null) {
            // UtilsCore groups the flat list into days before it is shown. The channel id is
            // passed through so the view knows which channel the days belong to.
            holder.view.setCatchUps(UtilsCore.formCatchUpMapFormList(catchUps), channelId);
        }
    }

    @Override
    public void onError(Throwable error) {
        // These are the same handlers ViewCallback uses by default, so both load paths report
        // failures alike.
        if (holder.view != null) {
            holder.view.onError(error);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (holder.view != null) {
            holder.view.onUnsuccessful(response);
        }
    }
}
