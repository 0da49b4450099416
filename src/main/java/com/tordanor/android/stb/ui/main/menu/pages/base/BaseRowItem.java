/*
 * Focusable frame used as one item of a menu row: it applies sizing and rounded corners from view
 * attributes, and tells a listener when its selected state changes. Every constructor goes through
 * initComponent, so both helpers exist before the first measure pass. Selection reaches the
 * listener through setSelected, which is also called when focus arrives moving upward; both paths
 * share the one-time flag that swallows the first unfocused selection.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.grids.views_help.size.SizeHelper;

public class BaseRowItem  extends FrameLayout {

    private SizeHelper sizeHelper;
    private RoundRectHelper roundRectHelper;
    private OnSelectedItem onSelectedItem;
    private boolean firstBadSelection = true;

    public BaseRowItem(@NonNull Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public BaseRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs,  0,  0);
    }

    public BaseRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs,  defStyleAttr,  0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs,  defStyleAttr,  defStyleRes);
    }

    /**
     * Called from every constructor so the helpers receive the same attributes and style values as
     * the view; an override must still create the size helper, because onMeasure reads it.
     */
    protected void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        sizeHelper = new SizeHelper();
        sizeHelper.init(context, attrs, defStyleAttr, defResAttr);

        roundRectHelper = new RoundRectHelper();
        roundRectHelper.init(context, this, attrs, defStyleAttr, defResAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When a size is set, the helper's point replaces both incoming measure specs, so the
        // parent's constraints are not passed on.
        if (sizeHelper.isSizeSet()) {
            Point size = sizeHelper.measure();
            super.onMeasure(size.x, size.y);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    interface OnSelectedItem {
        void onSelectedItem(boolean isSelected);
    }

    public void setOnSelectedItem(OnSelectedItem onSelectedItem) {
        this.onSelectedItem = onSelectedItem;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only upward focus moves mark the item selected; the view already reports isFocused() at
        // this point, so the first-selection rule lets the call through and the listener fires.
        if (direction == FOCUS_UP && gainFocus) {
            this.setSelected(true);
            this.requestFocus();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // the first selection that arrives while the item has no focus is ignored
        if (!isFocused() && selected && firstBadSelection) {
            // One-shot: the flag is never reset, so every later selection, focused or not, is
            // applied and reported.
            firstBadSelection = false;
        } else {
            super.setSelected(selected);
            if (onSelectedItem != null)
                onSelectedItem.onSelectedItem(selected);
            Log.d("FOCUS", " selected " + selected);
        }
    }

    public SizeHelper getSizeHelper() {
        return sizeHelper;
    }
}
