/*
 * Holds a width and height read from size_width and size_height and turns them into exact measure
 * specs packed in a Point, x for width and y for height. In measure, a missing or zero dimension
 * gives DEFAULT_SIZE_PX on that axis. isSizeSet reports whether both dimensions were given.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.size;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.tordanor.android.stb.R;

/**
 * The fixed size a row item asks for, from its size_width and size_height attributes.
 */
public class SizeHelper {
    /**
     * The size measure() gives when the attributes set none, so an image loader never gets 0.
     */
    static final int DEFAULT_SIZE_PX = 160;

    private int width;
    private int height;

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SizeHelper, defStyleAttr, defStyleRes);
        try {
            // getDimensionPixelSize returns whole pixels; a missing attribute gives 0.
            width = typedArray.getDimensionPixelSize(R.styleable.SizeHelper_size_width, 0);
            height = typedArray.getDimensionPixelSize(R.styleable.SizeHelper_size_height, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public boolean isSizeSet() {
        // Both dimensions are needed, so a width alone still counts as not set.
        return width > 0 && height > 0;
    }

    /**
     * Exact width and height measure specs.
     */
    public Point measure() {
        // Example: a width of 200 px and no height give specs for 200 by 160, both EXACTLY.
        return new Point(View.MeasureSpec.makeMeasureSpec(width > 0 ? width : DEFAULT_SIZE_PX, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height > 0 ? height : DEFAULT_SIZE_PX, View.MeasureSpec.EXACTLY));
    }
}
