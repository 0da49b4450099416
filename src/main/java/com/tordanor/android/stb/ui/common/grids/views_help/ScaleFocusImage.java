/*
 * An image view that animates to FOCUS_SCALE while it is focused or selected and back to 1
 * otherwise, through a ScaleFocusHelper that also lifts it by the focus_elevation attribute. Focus
 * changes and selection changes both feed the same combined state into the helper.
 */
package com.tordanor.android.stb.ui.common.grids.views_help;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tordanor.android.stb.ui.common.grids.views_help.scalefocus.ScaleFocusHelper;

/**
 * An image that grows while focused or selected, by its focus_scale attribute.
 */
public class ScaleFocusImage extends AppCompatImageView {
    /**
     * The factor used while focused or selected; 1.1 makes the image 10% larger on each axis.
     */
    private static final float FOCUS_SCALE = 1.1f;

    private final ScaleFocusHelper scaleFocusHelper = new ScaleFocusHelper();

    public ScaleFocusImage(Context context) {
        this(context, null);
    }

    public ScaleFocusImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleFocusImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleFocusHelper.initHelperWithElevationOnly(context, this, attrs, defStyleAttr, 0);
        // The up factor comes from the constant and the down factor is 1; the helper reads only
        // the elevation from the attributes.
        scaleFocusHelper.setScaleValue(FOCUS_SCALE, 1f);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Combined with selection, so an image that loses focus while selected stays large.
        scaleFocusHelper.onFocusChanged(focused || isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Combined with focus, so an image that is deselected while focused stays large.
        scaleFocusHelper.onFocusChanged(selected || isFocused());
    }
}
