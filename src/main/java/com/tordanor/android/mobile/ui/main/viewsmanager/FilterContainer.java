/*
 * Runs the toolbar's filter bar: a main filter label with its current value beside it, and a sort
 * label. Each label opens a popup menu built from the list the current tab supplied. The click
 * handlers read the list fields at click time, so a later setFiltersLists changes what the next
 * popup offers. A pick goes to the tab's listener, if one is set, as a main or a sort choice.
 * clear resets names, lists, value and listener together.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tordanor.android.core.data.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter bar in the toolbar: a main drop-down with its chosen value and a sort drop-down. A
 * null name hides a drop-down; each tab sets its own names, lists and listener.
 */
public class FilterContainer {
    private final TextView mainName;
    private final TextView mainValue;
    private final TextView sortName;
    /**
     * Never null: setFiltersLists swaps a null argument for an empty list.
     */
    private List<? extends FilterItem> mainList = new ArrayList<>();
    private List<? extends FilterItem> sortList = new ArrayList<>();
    /**
     * Null between tabs, and picks made then are dropped.
     */
    @Nullable
    private FilterItemClickListener listener;

    FilterContainer(TextView mainName, TextView mainValue, TextView sortName) {
        this.mainName = mainName;
        this.mainValue = mainValue;
        this.sortName = sortName;
        mainName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes mainList as it is when clicked, not as it was when the handler was set.
                showDropDown(v, mainList, true);
            }
        });
        sortName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown(v, sortList, false);
            }
        });
    }

    /**
     * Forgets the lists, value and listener of the tab shown before.
     */
    void clear() {
        setFiltersLists(new ArrayList<FilterItem>(), new ArrayList<FilterItem>());
        setFilterItemClickListener(null);
        setMainFilterValue(null);
        setFiltersNames(null, null);
    }

    public void setFiltersNames(@Nullable String main, @Nullable String sort) {
        mainName.setText(main);
        // A null name hides the label with GONE, so the bar takes no space for a filter the tab
        // lacks.
        mainName.setVisibility(main != null ? View.VISIBLE : View.GONE);
        sortName.setText(sort);
        sortName.setVisibility(sort != null ? View.VISIBLE : View.GONE);
    }

    public void setFiltersLists(List<? extends FilterItem> main, List<? extends FilterItem> sort) {
        mainList = main != null ? main : new ArrayList<FilterItem>();
        sortList = sort != null ? sort : new ArrayList<FilterItem>();
    }

    public void setFilterItemClickListener(@Nullable FilterItemClickListener listener) {
        this.listener = listener;
    }

    public void setMainFilterValue(@Nullable CharSequence value) {
        mainValue.setText(value);
        mainValue.setVisibility(value != null ? View.VISIBLE : View.GONE);
    }

    private void showDropDown(View anchor, final List<? extends FilterItem> items, final boolean main) {
        // An empty list opens no menu at all.
        if (items.isEmpty()) {
            return;
        }
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < items.size(); i++) {
            // The menu item id is the index into items, which the click handler uses to find the
            // picked item again.
            popup.getMenu().add(0, i, i, items.get(i).getItemName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The listener is read at pick time. The items list is the one captured when the
                // popup opened, so a later setFiltersLists does not shift the id mapping. True is
                // returned even with no listener, so the click always counts as handled.
                if (listener != null) {
                    FilterItem item = items.get(menuItem.getItemId());
                    if (main) {
                        listener.onClickItemFromMainFilter(item);
                    } else {
                        listener.onClickItemFromSortFilter(item);
                    }
                }
                return true;
            }
        });
        popup.show();
    }
}
