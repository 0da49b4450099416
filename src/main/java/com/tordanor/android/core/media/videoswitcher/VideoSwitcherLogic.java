/*
 * Subclasses supply only getNeighbour, and the next, previous and switch methods call it with
 * steps of +1 and -1. The current video changes only through setCurrentVideo or a successful
 * switch.
 */
package com.tordanor.android.core.media.videoswitcher;

import android.support.annotation.Nullable;

/**
 * Knows the video playing now and which ones come before and after it.
 */
public abstract class VideoSwitcherLogic<V> {
    /**
     * Null until set; what getNeighbour then returns depends on the subclass.
     */
    protected V currentVideo;

    public V getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(V currentVideo) {
        this.currentVideo = currentVideo;
    }

    /**
     * The video the given number of steps after (or, negative, before) the current one; null when
     * there is none (yet).
     */
    @Nullable
    protected abstract V getNeighbour(int step);

    @Nullable
    public V getNextVideo() {
        return getNeighbour(1);
    }

    @Nullable
    public V getPreviousVideo() {
        return getNeighbour(-1);
    }

    /**
     * Makes the next video the current one; false, with nothing changed, when there is none.
     */
    public boolean switchToNext() {
        return switchTo(getNextVideo());
    }

    public boolean switchToPrevious() {
        return switchTo(getPreviousVideo());
    }

    /**
     * A null target leaves currentVideo as it was and returns false. A switcher at the end of its
     * list therefore stays on the same video.
     */
    private boolean switchTo(@Nullable V video) {
        if (video == null) {
            return false;
        }
        currentVideo = video;
        return true;
    }
}
