/*
 * A focusable view that passes on any focus it gets: when focused, it requests focus for one of
 * the two views given to setFocusNext. It picks the second for a rightward or forward move and the
 * first for every other direction. Until both views are set, it keeps the focus itself.
 */
package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * An invisible stop between two columns: focus moving right onto it goes on to the second column,
 * moving left to the first.
 */
public class TVFocusCapture extends View {
    private View first;
    private View second;

    public TVFocusCapture(Context context, AttributeSet attrs) {
        super(context, attrs);
        // It must be focusable, or focus search would never land on it and the hand-over would
        // never run.
        setFocusable(true);
    }

    public void setFocusNext(View first, View second) {
        this.first = first;
        this.second = second;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && first != null && second != null) {
            (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD ? second : first).requestFocus();
        }
    }
}
