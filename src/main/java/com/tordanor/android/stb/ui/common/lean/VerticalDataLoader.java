/*
 * A leanback grid that, after each layout and each scroll step, finds the first and last visible
 * positions and turns them into pages with its ChannelsAdapter's positionToPage. It then fires
 * OnLoadEvent for every page in that span on each listener. The same pages are sent again on every
 * pass. Any other adapter, or no visible row, sends nothing.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A leanback vertical grid of channels that asks its listeners for the pages it shows, each time
 * it is laid out or scrolled. Pages are counted by its ChannelsAdapter.
 */
public class VerticalDataLoader extends VerticalGridView implements DataLoader {
    private final List<OnLoadListener> onLoadListeners = new ArrayList<>();
    private final RecyclerViewPositionHelper positionHelper = new RecyclerViewPositionHelper();

    public VerticalDataLoader(Context context) {
        this(context, null);
    }

    public VerticalDataLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDataLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The helper reads this grid's own children.
        positionHelper.setRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on every scroll step, not only when scrolling stops.
                requestShownPages();
            }
        });
    }

    public RecyclerViewPositionHelper getRecyclerViewPositionHelper() {
        return positionHelper;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Covers layouts that involve no scroll, such as the first one after the adapter is set.
        requestShownPages();
    }

    private void requestShownPages() {
        int first = positionHelper.findFirstVisibleItemPosition();
        int last = positionHelper.findLastVisibleItemPosition();
        if (first == NO_POSITION || !(getAdapter() instanceof ChannelsAdapter)) {
            return;
        }
        ChannelsAdapter adapter = (ChannelsAdapter) getAdapter();
        // Example: if positionToPage maps 0 to 19 to page 0 and 20 to 39 to page 1, visible rows
        // 15 to 24 send pages 0 and 1.
        for (int page = adapter.positionToPage(first); page <= adapter.positionToPage(last); page++) {
            // Iterating over a copy lets a listener add or remove listeners inside OnLoadEvent
            // without breaking the loop.
            for (OnLoadListener listener : new ArrayList<>(onLoadListeners)) {
                listener.OnLoadEvent(page);
            }
        }
    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadListener) {
        // Duplicates are kept, so a listener added twice hears each page twice.
        onLoadListeners.add(onLoadListener);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListeners.remove(onLoadListener);
    }
}
