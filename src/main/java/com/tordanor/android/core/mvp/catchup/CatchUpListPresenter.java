/*
 * Entry points for loading the catch-up channels and one channel's catch-ups.
 */
package com.tordanor.android.core.mvp.catchup;

public interface CatchUpListPresenter {
    void getCatchUpChannels();

    void getCatchUps(long channelId);
}
