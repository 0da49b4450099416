/*
 * The steps run in a chain: account, then the saved channel or a channel-list request, then the
 * channel's URL. Each step starts from the previous step's success callback. All requests share
 * one ViewHolder, so after onDestroy the chain stops at whichever step is pending.
 */
package com.tordanor.android.core.mvp.main;

import android.content.Context;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.List;

/**
 * Loads the account for the main screen. On the screen's first creation it opens the asked-for
 * page, else the account's start page; then it plays the last channel in the video box (the first
 * channel when none was watched yet), or starts the account's video when there is no box.
 */
public class MainPresenterImpl implements MainPresenter {
    private final AppTordanor app;
    private final ViewCallback.ViewHolder<MainView> holder;

    public MainPresenterImpl(AppTordanor app, MainView view) {
        this.app = app;
        holder = new ViewCallback.ViewHolder<>(view);
    }

    @Override
    public void getAccount() {
        RequestEngine.getInstance(app).getAccount(new ViewCallback<UserAccount, MainView>(holder) {
            @Override
            protected void onSuccess(MainView view, UserAccount account) {
                view.setUserAccount(account);
                // The flag is cleared before redirecting, so a later account reply for the same
                // view does not redirect again.
                if (view.isFirstActivityCreated()) {
                    view.setFirstActivityCreated(false);
                    // The start page is used only when redirectToPage reports that no page was
                    // asked for.
                    if (!view.redirectToPage()) {
                        view.redirectToStartPage(account);
                    }
                }
                // Runs on every account reply, first creation or not.
                if (view.switchOnVideoBox(account)) {
                    playCurrentChannel();
                } else {
                    view.startVideo(account);
                }
            }
        });
    }

    private void playCurrentChannel() {
        // An id of -1 means no current channel has been saved.
        Channel.SimpleChannelModel channel = UtilsCore.getCurrentChannelSimpleModel((Context) app);
        if (channel.getId() != -1) {
            playChannel(channel);
            return;
        }
        // No channel watched yet: the first of the account's channels becomes the current one.
        RequestEngine.getInstance(app).getTVChannelList(0, new ViewCallback<List<TVChannel>, MainView>(holder) {
            @Override
            protected void onSuccess(MainView view, List<TVChannel> channels) {
                // An empty list ends the chain with nothing saved and nothing played.
                if (!channels.isEmpty()) {
                    // Saving and then reading back gives playChannel the same SimpleChannelModel
                    // as the saved-channel path.
                    UtilsCore.saveCurrentChannelSimpleModel((Context) app, channels.get(0));
                    playChannel(UtilsCore.getCurrentChannelSimpleModel((Context) app));
                }
            }
        });
    }

    private void playChannel(final Channel.SimpleChannelModel channel) {
        // The callback captures the channel, so the view gets it together with its URL.
        RequestEngine.getInstance(app).getChannelURL(channel.getId(), new ViewCallback<String, MainView>(holder) {
            @Override
            protected void onSuccess(MainView view, String url) {
                view.playChannel(url, channel);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Replies still pending find no view, and the chain stops there.
        holder.view = null;
    }
}
