/*
 * Lets a single listener be set and removed; that listener is given the id whose data is wanted.
 */
package com.tordanor.android.mobile.ui.catchup.start;

/**
 * Asks for a channel's catch-ups when its card is opened the first time.
 */
public interface DataLoader {
    void setOnLoadListener(OnLoadListener onLoadListener);

    void removeOnLoadListener();

    interface OnLoadListener {
        void OnLoadEvent(long channelId);
    }
}
