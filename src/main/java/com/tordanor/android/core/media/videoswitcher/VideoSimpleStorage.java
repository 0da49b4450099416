/*
 * Holds the list that VideoSimpleSwitcherLogic searches. Adding appends, so callers clear first to
 * replace it.
 */
package com.tordanor.android.core.media.videoswitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of videos in playing order.
 */
public class VideoSimpleStorage<V> {
    private final List<V> videos = new ArrayList<>();

    public void clear() {
        videos.clear();
    }

    public void addMediaData(List<V> mediaData) {
        // A null list is ignored.
        if (mediaData != null) {
            videos.addAll(mediaData);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    List<V> getVideos() {
        return videos;
    }
}
