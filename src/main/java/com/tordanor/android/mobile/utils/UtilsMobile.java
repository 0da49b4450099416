/*
 * Touch UI helpers: one applies the touch theme to a context, and two read the screen's size class
 * and orientation from the current configuration.
 */
package com.tordanor.android.mobile.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.tordanor.android.mobile.R;

/**
 * Theme and screen helpers of the touch UI.
 */
public class UtilsMobile {
    /**
     * Smallest width, in dp, from which a screen counts as a tablet.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * Gives the context the touch UI's theme. Activities take it in FundActivity, since an
     * Application's theme does not reach them.
     */
    public static void refreshTheme(Context context) {
        context.setTheme(R.style.Theme_Tordanor_Mobile);
    }

    public static boolean isTablet(Context context) {
        // The smallest width ignores rotation, so a device with 600 dp or more is a tablet in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
