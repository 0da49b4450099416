/*
 * A row cell for one popular VOD title. On top of the base row item, it inflates a cover layout
 * into itself and keeps that layout's image view. VodPopularRowPresenter loads a poster into the
 * view returned by getAppCompatImageView.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;

public class VodPopularRowItem extends BaseRowItem {
    /**
     * The field has no initializer, so a value assigned in initComponent is kept even if that runs
     * during the base constructor. A field with an initializer would be reset after super()
     * returns.
     */
    private AppCompatImageView appCompatImageView;

    public VodPopularRowItem(@NonNull Context context) {
        super(context);
    }

    public VodPopularRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPopularRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VodPopularRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initComponent(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // The base setup runs first, and this layout is then inflated as children of this view.
        super.initComponent(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_vod_item_layout, this);
        // stb_main_page_vod_item_layout must contain vod_list_item_cover as an AppCompatImageView,
        // or this cast fails.
        appCompatImageView = (AppCompatImageView) findViewById(R.id.vod_list_item_cover);
    }

    /**
     * Returns null until initComponent has run.
     */
    public AppCompatImageView getAppCompatImageView() {
        return appCompatImageView;
    }
}
