/*
 * Static helpers on the stb resources: applying the stb theme, reading the highlight colour, and,
 * in debug builds only, adding one reusable error label to a layout.
 */
package com.tordanor.android.stb.utils;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.stb.R;

/**
 * Theme and small view helpers of the D-pad UI.
 */
public final class UtilsStb {
    /**
     * The tag lets later calls find the same label through findViewWithTag instead of adding
     * another.
     */
    private static final String DEBUG_ERROR_VIEW_TAG = "debug_error_view";

    private UtilsStb() {
    }

    public static void refreshTheme(Context context) {
        // For an activity, this has to run before its views are inflated to affect them.
        context.setTheme(R.style.Theme_Tordanor_Stb);
    }

    @ColorInt
    public static int getHighlightedTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.stb_highlighted_text);
    }

    /**
     * In debug builds only, shows the text at the end of the layout, in one view that each call
     * reuses.
     */
    public static void showDebugErrorViewWithText(String text, LinearLayout layout) {
        // The debug flag comes from the AppTordanor application; otherwise the method returns
        // before touching the layout.
        if (!((AppTordanor) layout.getContext().getApplicationContext()).isDebug()) {
            return;
        }
        // findViewWithTag searches the layout and its descendants. The first call creates the
        // label and appends it as the layout's last child, and later calls only replace its text.
        TextView view = (TextView) layout.findViewWithTag(DEBUG_ERROR_VIEW_TAG);
        if (view == null) {
            view = new TextView(layout.getContext());
            view.setTag(DEBUG_ERROR_VIEW_TAG);
            view.setTextColor(getHighlightedTextColor(layout.getContext()));
            layout.addView(view);
        }
        view.setText(text);
    }
}
