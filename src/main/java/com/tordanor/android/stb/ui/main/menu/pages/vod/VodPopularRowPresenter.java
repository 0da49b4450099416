/*
 * Creates row cells for popular VOD titles and binds each Vod by loading its normal image URL with
 * Picasso into the cell's cover image, resized to the size the cell's size helper measures.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenter;
import com.squareup.picasso.Picasso;

public class VodPopularRowPresenter extends BaseRowPresenter {

    public VodPopularRowPresenter(Context context) {
        super(context);
    }

    @Override
    protected BaseRowItem createRowItem(Context context) {
        // The root of stb_main_page_vod_item must be a VodPopularRowItem, or this cast throws
        // ClassCastException.
        return (VodPopularRowItem) LayoutInflater.from(context).inflate(R.layout.stb_main_page_vod_item, null);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Vod vod = (Vod) item;
        // measure() is called once for each axis. getSize removes the mode bits from each spec, so
        // an exactly-300-pixel spec gives a width of 300. The transparent placeholder blanks a
        // reused cell while its new cover loads.
        Picasso.with(context)
                .load(vod.getNormalImageUrl())
                .resize(View.MeasureSpec.getSize(((BaseRowItem) viewHolder.view).getSizeHelper().measure().x),
                        View.MeasureSpec.getSize(((BaseRowItem) viewHolder.view).getSizeHelper().measure().y))
                .placeholder(android.R.color.transparent)
                .into(((VodPopularRowItem) viewHolder.view).getAppCompatImageView());


    }

    /**
     * No pending Picasso load is cancelled here, and the image view keeps whatever it last
     * received.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
