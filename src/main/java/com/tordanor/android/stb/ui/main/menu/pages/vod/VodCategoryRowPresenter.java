/*
 * Builds category row cells by inflating a category item layout, and fills each cell's caption
 * with the category name.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenter;

class VodCategoryRowPresenter extends BaseRowPresenter {


    VodCategoryRowPresenter(Context context) {
        super(context);
    }

    @Override
    protected BaseRowItem createRowItem(Context context) {
        // The root of stb_main_page_vod_category_item must be a VodCategoryRowItem, or this cast
        // throws ClassCastException. With a null parent, the root's layout parameters from the XML
        // are not applied.
        return (VodCategoryRowItem) LayoutInflater.from(context).inflate(R.layout.stb_main_page_vod_category_item, null);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be Category objects, which is what VodCategoryFragment adds to its adapter.
        Category category = (Category) item;
        ((VodCategoryRowItem) viewHolder.view).getCaption().setText(category.getName());
    }

    /**
     * Binding only sets caption text, so there is nothing to release here.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
