/*
 * Hides the bottom bar while a list scrolls toward its end and shows it again while it scrolls
 * back.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides the bottom bar while a tab's list scrolls down and shows it again when it scrolls up.
 */
public class VerticalListScrollListener extends RecyclerView.OnScrollListener {
    private final BottomNavigationDriver driver;

    VerticalListScrollListener(BottomNavigationDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A positive dy means scrolling toward the end; dy 0, as on a layout pass, leaves the bar
        // as it is.
        if (dy > 0) {
            driver.hide();
        } else if (dy < 0) {
            driver.show();
        }
    }
}
