/*
 * Counts the rows a grid shows fully by walking its laid-out children. It counts the top edges of
 * those children lying wholly within the grid's height.
 */
package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.view.View;

import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;

/**
 * Counts the rows a channel grid shows whole.
 */
public class TVSnapHelper {

    public int calcRowsOnPage(VerticalDataLoader grid) {
        int rows = 0;
        int lastTop = Integer.MIN_VALUE;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // A child only starts a new row when its top differs from the last counted top, so the
            // cells of one row count once. For example, with height 300, tops 0,0,120,120,240 and
            // bottoms ending at 350 for the last row, the result is 2.
            if (child.getTop() >= 0 && child.getBottom() <= grid.getHeight() && child.getTop() != lastTop) {
                lastTop = child.getTop();
                rows++;
            }
        }
        return rows;
    }
}
