/*
 * Builds the icon view for one entry of the menu bar. Each of the three constructors inflates the
 * same item layout into the view and keeps a reference to its icon image. A presenter can then set
 * the image's drawable at bind time without looking it up again.
 */
package com.tordanor.android.stb.ui.main.menu.bottom_bar;

import android.content.Context;
import android.support.percent.PercentFrameLayout;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;

public class MainMenuItemView extends PercentFrameLayout {

    /**
     * Set by initComponent; it stays null if the inflated layout has no view with the icon id.
     */
    AppCompatImageView imageView;

    public MainMenuItemView(Context context) {
        super(context);

        initComponent();
    }

    public MainMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initComponent();
    }

    public MainMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initComponent();
    }

    private void initComponent() {

        // Passing this as the root attaches the layout's views as children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.stb_main_menu_item_layout, this);

        imageView = (AppCompatImageView) findViewById(R.id.main_menu_item_icon);
    }

    public AppCompatImageView getImageView() {
        return imageView;
    }
}
