/*
 * FilterContainer calls the main and sort methods with the item picked from the matching
 * drop-down.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import com.tordanor.android.core.data.FilterItem;

/**
 * Told what the user picked in the filter bar's drop-downs.
 */
public interface FilterItemClickListener {
    boolean onGotoControlClickOrAction(String clickedItemUid);

    void onClickItemFromMainFilter(FilterItem item);

    void onClickItemFromAdditionalFilter(FilterItem item);

    void onClickItemFromSortFilter(FilterItem item);
}
