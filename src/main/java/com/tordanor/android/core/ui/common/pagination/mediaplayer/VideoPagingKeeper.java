/*
 * Stores the pages of a paged video list by page number, together with the largest page total any
 * page reported. The presenter fills it through addMediaData and checks hasPage and getTotalPages
 * before it fetches. Lookups find the page a video is on and its neighbour across page edges.
 */
package com.tordanor.android.core.ui.common.pagination.mediaplayer;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The loaded pages of a paged video list, by zero-based page number.
 */
public class VideoPagingKeeper<V, C extends Content<V>> implements DataKeeper<C> {
    /**
     * A TreeMap keeps pages in ascending order, so scans go up from the lowest page.
     */
    private final TreeMap<Integer, List<V>> pages = new TreeMap<>();
    private int totalPages;

    public void addMediaData(List<V> videos, PageMetaData pageMetaData) {
        // The largest total seen wins, so a smaller total never shrinks it; it stays 0 until a
        // page is added.
        totalPages = Math.max(totalPages, pageMetaData.getTotalPages());
        // A copy is stored, so later changes to the caller's list do not reach it; adding the same
        // page number again replaces the page.
        pages.put(pageMetaData.getNumber(), new ArrayList<>(videos));
    }

    @Override
    public void addMediaData(C content) {
        addMediaData(content.getContent(), PageMetaData.createFormContent(content));
    }

    public boolean hasPage(int page) {
        return pages.containsKey(page);
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * The page holding the video, -1 when no loaded page does.
     */
    public int getElementPageNum(V video) {
        // Linear scan; when a video appears on several pages, the lowest page wins.
        for (Map.Entry<Integer, List<V>> page : pages.entrySet()) {
            if (page.getValue().contains(video)) {
                return page.getKey();
            }
        }
        return -1;
    }

    public List<V> getPageList(int page) {
        List<V> list = pages.get(page);
        return list != null ? list : Collections.<V>emptyList();
    }

    /**
     * The video one step away on the same page or the first/last of the page beside; null when that
     * page is not loaded or there is none.
     */
    @Nullable
    V getNeighbour(V video, int step) {
        int page = getElementPageNum(video);
        if (page < 0) {
            return null;
        }
        List<V> list = pages.get(page);
        // With page 0 = [a, b, c] and page 1 = [d, e], c with step 1 gives index 3, past the end,
        // so d, the first video of page 1, is returned; d with step -1 gives c.
        int index = list.indexOf(video) + step;
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        List<V> neighbourPage = pages.get(page + step);
        if (neighbourPage == null || neighbourPage.isEmpty()) {
            return null;
        }
        return step > 0 ? neighbourPage.get(0) : neighbourPage.get(neighbourPage.size() - 1);
    }
}
