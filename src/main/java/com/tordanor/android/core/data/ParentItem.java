/*
 * Generic over the child type C; bounds are longs, the same type as ChildItem's getBegin and
 * getEnd.
 */
package com.tordanor.android.core.data;

import java.util.List;

/**
 * An item holding child items, of which those inside the bounds are shown.
 */
public interface ParentItem<C> {
    void setBounds(long start, long end);

    int getItemCount();

    List<C> getChildItems();
}
