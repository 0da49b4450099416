/*
 * Creates and fills the item views of the menu bar. Each view is focusable as a whole. Binding
 * fetches a vector icon keyed by the item's name() and puts it into the view's image.
 */
package com.tordanor.android.stb.ui.main.menu.bottom_bar;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

class MainMenuPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // The cast requires the root of stb_main_menu_item to be a MainMenuItemView, or a
        // ClassCastException is thrown; with a null parent the row's layout params are not applied
        // during inflation.
        MainMenuItemView v = (MainMenuItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_main_menu_item, null);

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // Blocking descendants keeps focus on the item view itself and away from the icon inside
        // it.
        v.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final Object item) {

        MainMenuItem mainMenuItem = (MainMenuItem) item;
        VectorDrawableCompat drawableCompat = MainMenuItemsWrapper.getVectorDrawable(mainMenuItem.name());
        MainMenuItemView mainBottomBarItem = (MainMenuItemView) viewHolder.view;

        // If the lookup returns null, the image is left empty.
        mainBottomBarItem.getImageView().setImageDrawable(drawableCompat);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
