/*
 * Wires a category list so that a click on a row selects it. setAdapter gives any
 * AbsCategoriesAdapter a click listener, which maps the clicked view to its adapter position and
 * passes that to changeSelected. Other adapters get no listener.
 */
package com.tordanor.android.stb.ui.common.grids.categories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of categories: a click on a row selects that category in its adapter.
 */
public class AbsCategoriesRecyclerView extends RecyclerView {

    public AbsCategoriesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AbsCategoriesAdapter) {
            final AbsCategoriesAdapter<?> categories = (AbsCategoriesAdapter<?>) adapter;
            categories.setOnItemClickListener(new AbsCategoriesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView) {
                    // getChildAdapterPosition gives the clicked view's current position, so the
                    // result stays right after rows are rebound by scrolling.
                    categories.changeSelected(getChildAdapterPosition(itemView));
                }
            });
        }
    }

    public interface OnShowSubList {
        void showSubList(View itemView, int position);
    }
}
