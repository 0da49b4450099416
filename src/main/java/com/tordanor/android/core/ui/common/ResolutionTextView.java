/*
 * A TextView whose text is a VodResolution's enum name.
 */
package com.tordanor.android.core.ui.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tordanor.android.core.data.VodResolution;

/**
 * Shows a resolution badge such as "HD"; hidden when the resolution is not known.
 */
public class ResolutionTextView extends TextView {
    public ResolutionTextView(Context context) {
        super(context);
    }

    public ResolutionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResolution(@Nullable VodResolution resolution) {
        // The text is the constant's name exactly as declared; null gives empty text.
        setText(resolution != null ? resolution.name() : "");
        // GONE rather than INVISIBLE, so a missing badge takes no room in the layout.
        setVisibility(resolution != null ? VISIBLE : GONE);
    }
}
