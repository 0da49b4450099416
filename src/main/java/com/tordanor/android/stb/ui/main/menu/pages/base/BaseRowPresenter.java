/*
 * Presenter base that builds each item view through the subclass factory, makes it focusable while
 * keeping focus off its children, and hands it the current selection listener.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

public abstract class BaseRowPresenter extends Presenter {
    protected Context context;
    private BaseRowItem.OnSelectedItem onSelectedItem;

    public BaseRowPresenter(Context context) {
        this.context = context;
    }

    void setOnSelectedItem(BaseRowItem.OnSelectedItem onSelectedItem) {
        this.onSelectedItem = onSelectedItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        BaseRowItem viewGroup = createRowItem(context);
        viewGroup.setFocusable(true);
        viewGroup.setFocusableInTouchMode(true);
        viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The listener is read as each view is created, so one set later reaches only views built
        // after that.
        viewGroup.setOnSelectedItem(onSelectedItem);
        return new ViewHolder(viewGroup);
    }

    protected abstract BaseRowItem createRowItem(Context context);
}
