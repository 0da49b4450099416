/*
 * Provides the item view for a channel row: a BaseRowItem that holds a single channel logo image.
 * Each constructor passes its arguments on to initComponent and uses 0 for any style value it was
 * not given. The base setup runs first, then the item layout is inflated into this view and the
 * logo view is cached for the presenter.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.ScaleFocusImage;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;

public class TVWatchedRowItem extends BaseRowItem {

    /**
     * Set in initComponent. The presenter loads each channel's logo into it.
     */
    private ScaleFocusImage channelLogo;

    public TVWatchedRowItem(@NonNull Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public TVWatchedRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public TVWatchedRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    public TVWatchedRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        // The base setup runs before this class's layout is inflated into the same view.
        super.initComponent(context, attrs, defStyleAttr, defResAttr);
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_tv_item_layout, this);
        channelLogo = findViewById(R.id.main_page_tv_item_channel_logo);
    }

    /**
     * Used by TVWatchedRowPresenter as the target of the image load.
     */
    public ScaleFocusImage getChannelLogo() {
        return channelLogo;
    }

    /**
     * Package-private callback that receives a selected flag.
     */
    interface OnSelectedItem {
        void onSelectedItem(boolean selected);
    }
}
