/*
 * Sets up the horizontal grid inside each menu row it creates. A focus move scrolls the row so the
 * focused item sits at a fixed offset, and the items are centered in the grid.
 */
package com.tordanor.android.stb.ui.main.menu.bottom_bar;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import android.view.Gravity;
import android.view.ViewGroup;

class MainMenuListPresenter extends ListRowPresenter {

    /**
     * Percent of the grid's width used as the alignment point; with 30, the focused item is held
     * 30 percent of the way across.
     */
    private int WINDOW_ALIGN_OFFSET_PERCENT = 30;

    MainMenuListPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        ListRowPresenter.ViewHolder viewHolder = (ViewHolder) super.createRowViewHolder(parent);
        // The aligned strategy scrolls on every focus change, so the focused item stays at the
        // offset above.
        viewHolder.getGridView().setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ALIGNED);
        viewHolder.getGridView().setHasFixedSize(true);
        viewHolder.getGridView().setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT);
        viewHolder.getGridView().setGravity(Gravity.CENTER);
        return viewHolder;
    }
}
