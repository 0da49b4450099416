/*
 * Reads round_radius from a view's attributes. When the radius is above zero on API 21 or later,
 * it gives the view an outline of its own size with that radius and clips drawing to it. Otherwise
 * the view is left as it was.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.roundrect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.tordanor.android.stb.R;

/**
 * Clips a view to a rounded rectangle of its round_radius attribute (API 21 and above).
 */
public class RoundRectHelper {

    public void init(Context context, View target, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundRectHelper, defStyleAttr, defStyleRes);
        final float radius;
        try {
            // A missing attribute gives 0, which skips the clipping below.
            radius = typedArray.getDimension(R.styleable.RoundRectHelper_round_radius, 0);
        } finally {
            // The TypedArray is released even if reading fails.
            typedArray.recycle();
        }
        if (radius > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            target.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Uses the view's size at the moment the outline is asked for, not its size at
                    // init.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            target.setClipToOutline(true);
        }
    }
}
