/*
 * Both finders share one scan over the current children that keeps the lowest or the highest
 * adapter position among those overlapping the view's box. setRecyclerView must be called first;
 * until then both finders return NO_POSITION.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The first and last adapter positions shown in a RecyclerView, from its laid-out children, so it
 * works with any layout manager. NO_POSITION when nothing is shown.
 */
public class RecyclerViewPositionHelper {
    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false);
    }

    private int findVisible(boolean first) {
        int result = RecyclerView.NO_POSITION;
        if (recyclerView == null) {
            return result;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // A child counts if any part of it lies inside the list's own bounds, even one pixel.
            // Children laid out outside the bounds are skipped.
            boolean visible = child.getRight() > 0 && child.getLeft() < recyclerView.getWidth()
                    && child.getBottom() > 0 && child.getTop() < recyclerView.getHeight();
            // Children that are being removed or are not yet bound give NO_POSITION and are
            // ignored.
            int position = recyclerView.getChildAdapterPosition(child);
            // The order of children does not matter. Example: visible positions 7, 5, 6 give first
            // 5 and last 7.
            if (visible && position != RecyclerView.NO_POSITION
                    && (result == RecyclerView.NO_POSITION || (first ? position < result : position > result))) {
                result = position;
            }
        }
        return result;
    }
}
