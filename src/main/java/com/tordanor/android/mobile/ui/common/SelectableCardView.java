/*
 * Extends CardView with setSelection, which sets the selected state and switches the card
 * background between the selected and the normal colour at the same time.
 */
package com.tordanor.android.mobile.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.tordanor.android.mobile.R;

/**
 * A card that is highlighted while selected (e.g. expanded).
 */
public class SelectableCardView extends CardView {
    public SelectableCardView(Context context) {
        super(context);
    }

    public SelectableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets both the state and the colour on every call, even when the value has not changed.
     */
    public void setSelection(boolean selected) {
        setSelected(selected);
        setCardBackgroundColor(ContextCompat.getColor(getContext(), selected ? R.color.mob_card_selected : R.color.mob_card));
    }
}
