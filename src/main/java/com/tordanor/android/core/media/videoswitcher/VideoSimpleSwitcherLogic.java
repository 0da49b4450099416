/*
 * Finds neighbours by the current video's index in the storage's list.
 */
package com.tordanor.android.core.media.videoswitcher;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Switches through a fixed list, without wrapping around at its ends.
 */
public class VideoSimpleSwitcherLogic<V> extends VideoSwitcherLogic<V> {
    protected VideoSimpleStorage<V> dataStorage;

    public VideoSimpleSwitcherLogic(VideoSimpleStorage<V> dataStorage) {
        this.dataStorage = dataStorage;
    }

    @Nullable
    @Override
    protected V getNeighbour(int step) {
        List<V> videos = dataStorage.getVideos();
        // indexOf matches by equals and takes the first match. A current video missing from the
        // list gives -1 and therefore null.
        int index = videos.indexOf(currentVideo);
        int neighbour = index + step;
        // For example, with three videos and the current one at index 2, step 1 gives index 3,
        // which is out of range, so the result is null.
        return index >= 0 && neighbour >= 0 && neighbour < videos.size() ? videos.get(neighbour) : null;
    }
}
