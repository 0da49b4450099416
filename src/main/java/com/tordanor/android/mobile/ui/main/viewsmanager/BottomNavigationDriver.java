/*
 * Controls the bottom bar: marks the chosen item's tab view as selected and shows or hides the
 * whole bar.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.view.View;
import android.view.ViewGroup;

/**
 * The bottom bar: one view per tab, the chosen one selected; it hides while a list scrolls down.
 */
public class BottomNavigationDriver {
    private final View bar;
    private final View[] tabs;

    BottomNavigationDriver(ViewGroup bar, View[] tabs) {
        this.bar = bar;
        this.tabs = tabs;
    }

    /**
     * Tabs are matched to the item by array index equal to its ordinal, so the array must list tab
     * views in BottomNavigationItem order.
     */
    void select(BottomNavigationItem item) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == item.ordinal());
        }
    }

    public void show() {
        bar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also frees the bar's layout space while it is hidden.
        bar.setVisibility(View.GONE);
    }
}
