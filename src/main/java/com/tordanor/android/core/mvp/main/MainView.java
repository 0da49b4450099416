/*
 * The main screen's side of MainPresenterImpl. It keeps the first-creation flag, chooses the page
 * to open and whether a video box shows, and plays the channel URL the presenter resolves.
 */
package com.tordanor.android.core.mvp.main;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;

public interface MainView extends GlobView {
    /**
     * The presenter reads this and then clears it on the first account reply.
     */
    boolean isFirstActivityCreated();

    void setFirstActivityCreated(boolean firstActivityCreated);

    String getStartedContextName();

    void maPresenterCreate();

    void setUserAccount(UserAccount userAccount);

    /**
     * Opens the page the screen was asked for; false when it was asked for none.
     */
    boolean redirectToPage();

    boolean redirectToStartPage(UserAccount userAccount);

    /**
     * Shows the video box when the account wants one; false when it does not.
     */
    boolean switchOnVideoBox(UserAccount userAccount);

    /**
     * Starts the account's video when there is no video box.
     */
    void startVideo(UserAccount userAccount);

    void playChannel(String url, Channel.SimpleChannelModel channel);
}
