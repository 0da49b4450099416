/*
 * Lists the bottom bar tabs, each with its label's string id and the start page value that selects
 * it. The ordinal also indexes the tab views and is saved across recreation, so the order of the
 * constants matters. The two lookups map a string id or a start page back to an item and return
 * null when nothing matches.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.support.annotation.Nullable;

import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

/**
 * The tabs of the main screen, each named by its label's string id and matched to the account's
 * start page.
 */
public enum BottomNavigationItem {
    TV(R.string.mob_tab_tv, MainActivityMobile.START_PAGE_TV),
    CATCHUP(R.string.mob_tab_catchup, MainActivityMobile.START_PAGE_CATCHUP);

    /**
     * Stands for "no tab"; no item has it.
     */
    public static final int NON_CORRECT_NAVIGATION_ITEM_ID = -1;

    private final int nameId;
    private final String startPage;

    BottomNavigationItem(int nameId, String startPage) {
        this.nameId = nameId;
        this.startPage = startPage;
    }

    public int getBottomNavigationItemNameID() {
        return nameId;
    }

    /**
     * Linear search over all items; NON_CORRECT_NAVIGATION_ITEM_ID, like any id no item has, gives
     * null.
     */
    @Nullable
    static BottomNavigationItem fromNameId(int nameId) {
        for (BottomNavigationItem item : values()) {
            if (item.nameId == nameId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Gives null when no item's start page equals the given one, for example an account whose
     * start page is neither tab.
     */
    @Nullable
    static BottomNavigationItem fromStartPage(@Nullable String startPage) {
        for (BottomNavigationItem item : values()) {
            if (item.startPage.equals(startPage)) {
                return item;
            }
        }
        return null;
    }
}
