/*
 * Inserts each loaded page of movies at the offset that keeps pages in number order. It records
 * every inserted page's size in a TreeMap keyed by page number. clear empties both the sizes and
 * the items, so a new list starts from nothing.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.Map;
import java.util.TreeMap;

/**
 * The movies of a paged list in page order, whatever order the pages come in; a page that is
 * already there is not added again.
 */
public class VodObjectsAdapter extends ArrayObjectAdapter implements DataKeeper<Content<Vod>> {
    private final TreeMap<Integer, Integer> pageSizes = new TreeMap<>();

    public VodObjectsAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public void addMediaData(Content<Vod> page) {
        // A page with null content, or a page number already recorded, is ignored, so a page
        // delivered twice is not shown twice.
        if (page.getContent() == null || pageSizes.containsKey(page.getNumber())) {
            return;
        }
        int index = 0;
        // The insert offset is the sum of the sizes of all loaded pages with lower numbers. With
        // page 0 (10 items) and page 2 (10 items) loaded, page 1 goes in at index 10 and page 2's
        // items move to start at 20.
        for (Map.Entry<Integer, Integer> loaded : pageSizes.headMap(page.getNumber()).entrySet()) {
            index += loaded.getValue();
        }
        pageSizes.put(page.getNumber(), page.getContent().size());
        addAll(index, page.getContent());
    }

    @Override
    public void clear() {
        // The sizes are cleared along with the items; otherwise pages seen before the clear would
        // be refused afterwards.
        pageSizes.clear();
        super.clear();
    }
}
