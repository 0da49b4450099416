/*
 * A row fragment that lists VOD categories. setCategoriesList only stores the list, and nothing
 * reaches the screen until refreshData copies it into the leanback adapter. Clicking a category
 * stores its item id as the current VOD category and then starts VodActivity, while selecting one
 * does nothing.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenter;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowSupportPageFragment;
import com.tordanor.android.stb.ui.vod.start.VodActivity;

import java.util.ArrayList;
import java.util.List;

public class VodCategoryFragment extends BaseRowSupportPageFragment {

    /**
     * Kept as a separate list that setCategoriesList clears and refills, so null stands for an
     * empty row and is never stored.
     */
    private List<Category> categories = new ArrayList<>();

    @Override
    public String getHeaderString() {
        return getContext().getString(R.string.stb_vod_most_popular_categories);
    }

    @Override
    public void onRowItemSelected(Object o) {

    }

    @Override
    public void onRowItemClicked(Object item) {
        Category category = (Category) item;
        // The id is saved through the application context before the activity starts.
        UtilsCore.saveCurrentVodCategory(getContext().getApplicationContext(), category.getItemId());
        Intent intent = new Intent(getActivity(), VodActivity.class);
        getActivity().startActivity(intent);

    }

    @Override
    public BaseRowPresenter createRowPresenter(Context context) {
        return new VodCategoryRowPresenter(context);
    }

    @Override
    public void refreshData() {
        // Clearing first keeps repeated refreshes from adding the same categories twice.
        arrayObjectAdapter.clear();
        for (Category category : categories) {
            Log.d("VodCategoriesFragment", " watched size " + category.getName() + " ");
            // Adding at the current size appends, so the row keeps the list's order.
            arrayObjectAdapter.add(arrayObjectAdapter.size(), category);
        }
        refreshVisibility();

        Log.d("VodCategoriesFragment", " getView().getVisibility() " + (getView() != null ? (getView().getVisibility() == View.VISIBLE ? "Visible" : "NONE VISIBLE") : "null"));
    }


    public void setCategoriesList(List<Category> categories) {
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
    }

}
