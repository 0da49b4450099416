/*
 * Row item that inflates its own category card layout into itself and keeps the caption view for
 * callers to set text on.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;

/**
 * A category tile of the VOD page: the category's name on a card.
 */
public class VodCategoryRowItem extends BaseRowItem {
    private TextView caption;

    public VodCategoryRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // caption is null until initComponent has run; the base setup comes first, then the card
        // layout is inflated with this view as its parent, so findViewById finds the caption among
        // this item's children.
        super.initComponent(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_vod_category_item_layout, this);
        caption = (TextView) findViewById(R.id.vod_category_item_caption);
    }

    public TextView getCaption() {
        return caption;
    }
}
