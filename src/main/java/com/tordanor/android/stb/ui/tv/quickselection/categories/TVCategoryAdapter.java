/*
 * Keeps the category list it inherits from AbsCategoriesAdapter and shows each category as a
 * single TextView row, marking the row at the base class's selected index. setCategoriesList
 * refills the list and redraws every row. changeSelected lets the base class move the selection
 * first and only then calls the listener.
 */
package com.tordanor.android.stb.ui.tv.quickselection.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.TVQuickChannelSelection;

import java.util.List;

/**
 * The TV categories column, "All" first. Choosing another category than the current one tells the
 * listener.
 */
public class TVCategoryAdapter extends AbsCategoriesAdapter<TVCategoryAdapter.CategoryViewHolder> {
    private TVQuickChannelSelection.OnCategoryChosen onCategoryChosen;

    public TVCategoryAdapter(Context context) {
        super(context);
    }

    /**
     * The base class's reset runs before the add, so the given categories follow whatever
     * resetCategories leaves in the list.
     */
    public void setCategoriesList(List<Category> categoryList) {
        resetCategories();
        categories.addAll(categoryList);
        notifyDataSetChanged();
    }

    public void setOnCategoryChosen(TVQuickChannelSelection.OnCategoryChosen onCategoryChosen) {
        this.onCategoryChosen = onCategoryChosen;
    }

    @Override
    public boolean changeSelected(int position) {
        boolean result = super.changeSelected(position);
        Category category = getCategory(position);
        // The comparison is by reference, so choosing the category already held in chooseCategory
        // reloads nothing. A null category or a missing listener is also skipped, but the base
        // class's result is still returned.
        if (category != null && category != chooseCategory && onCategoryChosen != null) {
            onCategoryChosen.onCategoryChosen(category);
        }
        return result;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_tv_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.name.setText(categories.get(position).getName());
        holder.itemView.setSelected(position == getSelectedIndex());
    }

    public class CategoryViewHolder extends AbsCategoriesAdapter.ViewHolder {
        final TextView name;

        CategoryViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root is itself the TextView, so the whole item view is cast.
            name = (TextView) itemView;
        }
    }
}
