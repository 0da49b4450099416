/*
 * Row presenter that keeps the horizontal grid of the row view it last created, so page code can
 * reach the grid holding its items.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import android.view.ViewGroup;

class BaseListPresenter extends ListRowPresenter {
    private HorizontalGridView gridView;

    BaseListPresenter(int zoomFactor) {
        super(zoomFactor);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        // Overwritten for each created row, so only the latest row's grid is kept; the field stays
        // null until the first row view is built.
        gridView = viewHolder.getGridView();
        return viewHolder;
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        super.onRowViewSelected(holder, selected);
    }

    HorizontalGridView getGridView() {
        return gridView;
    }
}
