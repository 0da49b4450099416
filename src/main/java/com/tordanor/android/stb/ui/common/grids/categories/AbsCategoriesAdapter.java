/*
 * Base RecyclerView adapter for a category list that resetCategories starts with a synthetic "all"
 * entry at position 0. It tracks the selected position and the one before it, notifies both rows
 * on each change, scrolls to the new one, and asks an optional callback to show a sub-list for the
 * selected row. Every ViewHolder sends clicks through one shared listener to the item click
 * listener. getCategoryById searches the top level and one level of subcategories.
 */
package com.tordanor.android.stb.ui.common.grids.categories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCategoriesAdapter<T extends AbsCategoriesAdapter.ViewHolder> extends RecyclerView.Adapter<T> {

    @Nullable
    private AbsCategoriesRecyclerView.OnShowSubList onShowSubList;

    /**
     * Final list that is changed in place. getItemCount and getCategory read it directly.
     */
    protected final ArrayList<Category> categories = new ArrayList<>();
    protected String categoryAllName;
    private OnItemClickListener onItemClickListener;
    /**
     * Set only when the adapter is attached. changeSelected uses it for in-range positions, so
     * selection must not change before attachment.
     */
    protected RecyclerView recyclerView;
    /**
     * Selection from before the latest changeSelected, returned by getPreviousSelected.
     */
    private int oldSelectedChild;
    /**
     * Category that refreshSelectedCategory() looks up and reselects.
     */
    protected Category chooseCategory;
    private int selectedChild = 0;
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v);
            }
            Log.d("KEY", "AbsCategoryAdapter clickListener " + v.hasFocus() + v.isSelected());
        }
    };

    public AbsCategoriesAdapter(Context context) {
        setDefaultCategoryName(context);
        // The name must be set first, because resetCategories builds the "all" entry from it.
        resetCategories();
    }

    @Nullable
    public Category getCategoryById(long id) {
        // Each top-level category is checked before its own subcategories, in list order; deeper
        // levels are not searched. The first match wins when ids repeat, and null means no match.
        for (Category category : categories) {
            if (id == category.getId()) {
                return category;
            }
            List<Category> categoryList = category.getSubCategories();
            if (categoryList != null) {
                for (Category subCategory : categoryList) {
                    if (id == subCategory.getId()) {
                        return subCategory;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    protected void setDefaultCategoryName(Context context) {
        this.categoryAllName = context.getString(R.string.stb_tv_categories_all);
    }

    protected void resetCategories() {
        // After a reset the list holds only the new "all" entry, with selection at 0 and
        // chooseCategory pointing at that entry.
        categories.clear();
        Category chooseCategory = new CategoryAll(categoryAllName);
        categories.add(chooseCategory);
        selectedChild = 0;
        this.chooseCategory = chooseCategory;

        notifyItemChanged(selectedChild);
    }

    public void setChooseCategory(Category category) {
        chooseCategory = category;
    }

    public void refreshSelectedCategory() {
        // indexOf compares with equals. When chooseCategory is not in the list, the position is
        // -1, so changeSelected stores -1, skips scrolling and returns false.
        changeSelected(findPositionByCategory(chooseCategory));
    }

    public void refreshSelectedCategory(int position) {
        changeSelected(position);
    }

    private static class CategoryAll extends Category {

        /**
         * Static, as Parcel requires. Unparceling reads the entry back with its name.
         */
        public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
            public Category createFromParcel(Parcel source) {
                return new CategoryAll(source);
            }

            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        /**
         * Only the name is set; every other Category field keeps its default from the no-argument
         * constructor.
         */
        CategoryAll(String categoryAllName) {
            super();
            setName(categoryAllName);
        }

        CategoryAll(Parcel in) {
            super(in);
        }
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    void setOnShowSubList(@Nullable AbsCategoriesRecyclerView.OnShowSubList onShowSubList) {
        this.onShowSubList = onShowSubList;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Both positions are stored even when the new one is out of range, but scrolling and the
     * sub-list callback happen only for 0 to count-1. Example: with 3 categories,
     * changeSelected(5) stores 5 as selected and returns false.
     */
    public boolean changeSelected(int position) {
        oldSelectedChild = selectedChild;
        selectedChild = position;

        boolean scrollResult = false;

        notifyItemChanged(oldSelectedChild);
        notifyItemChanged(position);

        if (selectedChild >= 0 && selectedChild < getItemCount()) {
            recyclerView.scrollToPosition(selectedChild);
            recyclerView.findViewHolderForAdapterPosition(selectedChild);

            if (onShowSubList != null) {
                RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedChild);
                // scrollToPosition does not lay out rows at once, so a row that has just been
                // scrolled to may have no holder yet. In that case no sub-list is shown.
                if (itemViewHolder != null) {
                    onShowSubList.showSubList(itemViewHolder.itemView, selectedChild);
                }
            }
            scrollResult = true;
        }
        return scrollResult;
    }

    @Nullable
    public Category getCategory(int position) {
        // Returns null for any position outside the list, including -1.
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    public int getPreviousSelected() {
        return oldSelectedChild;
    }

    public int getSelectedIndex() {
        return selectedChild;
    }

    private int findPositionByCategory(Category category) {
        return categories.indexOf(category);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView) {
            super(itemView);
            // All holders share the adapter's one click listener, so a click reports only the item
            // view.
            itemView.setOnClickListener(onClickListener);
        }
    }

    interface OnItemClickListener {
        void onItemClick(View itemView);
    }
}
