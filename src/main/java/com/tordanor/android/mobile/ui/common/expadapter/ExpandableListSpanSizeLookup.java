/*
 * Sets cell widths in a GridLayoutManager over an ExpandableAdapter: group header rows take
 * groupSpan columns and child rows childSpan, chosen from the adapter's view type at each
 * position.
 */
package com.tordanor.android.mobile.ui.common.expadapter;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Group rows take groupSpan columns (a full row), child rows childSpan.
 */
public class ExpandableListSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final ExpandableAdapter<?, ?, ?> adapter;
    private final int groupSpan;
    private final int childSpan;

    public ExpandableListSpanSizeLookup(ExpandableAdapter<?, ?, ?> adapter, int groupSpan, int childSpan) {
        this.adapter = adapter;
        this.groupSpan = groupSpan;
        this.childSpan = childSpan;
    }

    @Override
    public int getSpanSize(int position) {
        // Each call walks the groups through getItemViewType, so it follows the current expand
        // state. With 3 columns, groupSpan 3 and childSpan 1, a header fills its own line and
        // children sit three per line.
        return adapter.getItemViewType(position) == ExpandableAdapter.VIEW_TYPE_GROUP ? groupSpan : childSpan;
    }
}
