/*
 * Creates the item views for channel rows and binds each channel's big logo into them with
 * Picasso. A transparent placeholder shows until the image loads. Unbinding does nothing.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.util.Log;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenter;
import com.squareup.picasso.Picasso;

class TVWatchedRowPresenter extends BaseRowPresenter {

    @Override
    protected BaseRowItem createRowItem(Context context) {
        // The layout is inflated without a parent. Its root element must be a TVWatchedRowItem, or
        // the cast throws ClassCastException.
        return (TVWatchedRowItem) LayoutInflater.from(context)
                .inflate(R.layout.stb_main_page_tv_item, null);
    }

    TVWatchedRowPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        DBChannelModel dbChannelModel = (DBChannelModel) item;
        Log.d("PIC", " biglogo " + dbChannelModel.getBigLogoUrl());
        // context is inherited from BaseRowPresenter. Each bind starts a new load into the reused
        // view's logo.
        Picasso.with(context).load(dbChannelModel.getBigLogoUrl())
                .placeholder(android.R.color.transparent)
                .into(((TVWatchedRowItem)viewHolder.view).getChannelLogo());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) { }
}
