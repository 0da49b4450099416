/*
 * Provides the card view for one app in the apps grid. Every constructor inflates the app item
 * layout into this view and caches its icon image and caption text. The presenter can then fill
 * both at bind time without looking them up again.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;

public class AppsRowItem extends BaseRowItem {

    private ImageView icon;
    private TextView caption;

    public AppsRowItem(Context context) {
        super(context);
        initComponent(context);
    }

    public AppsRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public AppsRowItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    /**
     * The four-argument View constructor exists only from API 21, which is why this one is marked
     * for that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppsRowItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Already called by each constructor. The icon and caption fields stay null if the layout
     * lacks those ids.
     */
    public void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_apps_item_layout, this);

        icon = (ImageView) findViewById(R.id.main_page_apps_item_icon);
        caption = (TextView) findViewById(R.id.main_page_apps_item_caption);
    }

    public TextView getCaption() {
        return caption;
    }

    public ImageView getIcon() {
        return icon;
    }
}
