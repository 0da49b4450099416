/*
 * Animates a target view's scale toward an up pair while it has focus and a down pair without,
 * over 150 ms. It also sets the target's elevation to focus_elevation on focus and to 0 otherwise.
 * initHelperWithElevationOnly must run first, because it sets the target that onFocusChanged uses.
 * setScaleValue may follow to change the factors, which all start at 1.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.scalefocus;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tordanor.android.stb.R;

/**
 * Grows a view and lifts it (focus_elevation) while it has focus, and shrinks it back after. A
 * scale of 0 leaves that axis alone.
 */
public class ScaleFocusHelper {
    private static final long ANIMATION_MS = 150;

    private View target;
    private float elevation;
    /**
     * A default of 1 means no growth until setScaleValue is called.
     */
    private float scaleXUp = 1f;
    private float scaleYUp = 1f;
    private float scaleXDown = 1f;
    private float scaleYDown = 1f;

    public void initHelperWithElevationOnly(Context context, View target, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.target = target;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScaleFocusHelper, defStyleAttr, defStyleRes);
        try {
            elevation = typedArray.getDimension(R.styleable.ScaleFocusHelper_focus_elevation, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public void setScaleValue(float scaleUp, float scaleDown) {
        // Uses the same factor on both axes.
        setScaleValue(scaleUp, scaleUp, scaleDown, scaleDown);
    }

    public void setScaleValue(float scaleXUp, float scaleYUp, float scaleXDown, float scaleYDown) {
        this.scaleXUp = scaleXUp;
        this.scaleYUp = scaleYUp;
        this.scaleXDown = scaleXDown;
        this.scaleYDown = scaleYDown;
    }

    public void onFocusChanged(boolean hasFocus) {
        float scaleX = hasFocus ? scaleXUp : scaleXDown;
        float scaleY = hasFocus ? scaleYUp : scaleYDown;
        // Example: with up factors of 1.1, focus true animates scaleX and scaleY to 1.1. If the X
        // factor is 0, X animates to its present value, so only Y changes.
        target.animate()
                .scaleX(scaleX != 0 ? scaleX : target.getScaleX())
                .scaleY(scaleY != 0 ? scaleY : target.getScaleY())
                .setDuration(ANIMATION_MS)
                .start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation exists only from API 21. On focus loss it drops to 0, not to whatever
            // elevation the view had before.
            target.setElevation(hasFocus ? elevation : 0);
        }
    }
}
