/*
 * Extends the base switcher, whose currentVideo it sets, by taking neighbour lookups from a page
 * keeper that must be set before the first lookup. It also acts as a DataLoader whose listeners
 * receive the page numbers to fetch. loadFinish does nothing here.
 */
package com.tordanor.android.core.ui.common.pagination.mediaplayer;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches through a paged list. At the edge of a loaded page it asks its listeners for the page
 * beside, and until that page is there it has no neighbour to offer.
 */
public class VideoPagingSwitcherLogic<V, C extends Content<V>> extends VideoSwitcherLogic<V> implements DataLoader {
    private final List<OnLoadListener> onLoadListeners = new ArrayList<>();
    private VideoPagingKeeper<V, C> dataKeeper;

    public VideoPagingSwitcherLogic(V currentVideo) {
        this.currentVideo = currentVideo;
    }

    public void setDataKeeper(VideoPagingKeeper<V, C> dataKeeper) {
        this.dataKeeper = dataKeeper;
    }

    @Nullable
    @Override
    protected V getNeighbour(int step) {
        V video = dataKeeper.getNeighbour(currentVideo, step);
        int page = dataKeeper.getElementPageNum(currentVideo) + step;
        // Only pages inside 0 to totalPages-1 that the keeper lacks are asked for. With the
        // current video on page 2 and step 1, page 3 is requested; with step -1 on page 0, page -1
        // is skipped. Every lookup that misses asks again until the page is there.
        if (video == null && page >= 0 && page < dataKeeper.getTotalPages() && !dataKeeper.hasPage(page)) {
            // Iterates over a copy so a listener may remove itself during the event.
            for (OnLoadListener listener : new ArrayList<>(onLoadListeners)) {
                listener.OnLoadEvent(page);
            }
        }
        return video;
    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListeners.add(onLoadListener);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListeners.remove(onLoadListener);
    }
}
