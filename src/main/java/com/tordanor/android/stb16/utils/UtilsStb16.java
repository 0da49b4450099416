/*
 * Applies the D-pad theme for API 16 and below to a context and reads the highlighted text colour
 * from resources.
 */
package com.tordanor.android.stb16.utils;

import android.content.Context;
import android.support.annotation.ColorInt;

import com.tordanor.android.stb16.R;

/**
 * Theme helpers of the D-pad UI for API 16 and below.
 */
public final class UtilsStb16 {

    private UtilsStb16() {
    }

    public static void refreshTheme(Context context) {
        context.setTheme(R.style.Theme_Tordanor_Stb16);
    }

    /**
     * The one-argument getColor is the only form before API 23, hence the deprecation suppression.
     */
    @ColorInt
    @SuppressWarnings("deprecation")
    public static int getHighlightedTextColor(Context context) {
        return context.getResources().getColor(R.color.stb_highlighted_text);
    }
}
