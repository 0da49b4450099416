/*
 * Binds app entries to app card views in the apps row. Creating an item inflates an AppsRowItem,
 * and binding copies the entry's icon and name into it.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenter;

class AppsRowPresenter extends BaseRowPresenter {

    private Context context;

    AppsRowPresenter(Context context) {
        super(context);
    }

    @Override
    protected BaseRowItem createRowItem(Context context) {
        // The cast requires the root of stb_main_page_apps_item to be an AppsRowItem, or a
        // ClassCastException is thrown.
        return (AppsRowItem) LayoutInflater.from(context).inflate(R.layout.stb_main_page_apps_item, null);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        AppItemData appItemData = (AppItemData) item;

        AppsRowItem appsRowItem = (AppsRowItem) viewHolder.view;

        // An entry with no icon passes null, which leaves the image empty.
        appsRowItem.getIcon().setImageDrawable(appItemData.getIcon());
        appsRowItem.getCaption().setText(appItemData.getAppName());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
