package com.tordanor.android.core.mvp.main;

import android.content.Context;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.UtilsCore;

/**
 * Loads the account for the main screen. On the screen's first creation it opens the asked-for
 * page, else the account's start page; then it plays the last channel in the video box, or starts
 * the account's video when there is no box.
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
                if (view.isFirstActivityCreated()) {
                    view.setFirstActivityCreated(false);
                    if (!view.redirectToPage()) {
                        view.redirectToStartPage(account);
                    }
                }
                if (view.switchOnVideoBox(account)) {
                    playCurrentChannel();
                } else {
                    view.startVideo(account);
                }
            }
        });
    }

    private void playCurrentChannel() {
        final Channel.SimpleChannelModel channel = UtilsCore.getCurrentChannelSimpleModel((Context) app);
        if (channel.getId() == -1) {
            return;
        }
        RequestEngine.getInstance(app).getChannelURL(channel.getId(), new ViewCallback<String, MainView>(holder) {
            @Override
            protected void onSuccess(MainView view, String url) {
                view.playChannel(url, channel);
            }
        });
    }

    @Override
    public void onDestroy() {
        holder.view = null;
    }
}
