/*
 * Supplies a vertical grid presenter whose view comes from a custom layout. The inner
 * VerticalGridView gets a fixed alignment offset, vertical shift and column width of 160 each
 * before it is wrapped in a view holder.
 */
package com.tordanor.android.stb.ui.experimental;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.stb.R;

public class ExperimentalGridPresenter extends VerticalGridPresenter {

    public ExperimentalGridPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    @Override
    protected ViewHolder createGridViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_experimental_grid_layout, parent, false);
        VerticalGridView gridView = (VerticalGridView) view.findViewById(R.id.browse_grid);

        // All three values are raw pixels, so their size on screen varies with display density.
        gridView.setItemAlignmentOffset(160);
        gridView.offsetTopAndBottom(160);
        gridView.setColumnWidth(160);

        return new ViewHolder(gridView);
    }
}
