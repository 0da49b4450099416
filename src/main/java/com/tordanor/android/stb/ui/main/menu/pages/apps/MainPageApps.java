/*
 * Implements the apps page of the main menu. It inflates its layout and finds the AppsFragment
 * that is already registered in the hosting activity under a tag from string resources. Refresh
 * requests go on to that fragment. Visibility requests set this view to VISIBLE for true and GONE
 * for false.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;

public class MainPageApps extends FrameLayout implements MainPagesLayout.MainPageInterface {

    public MainPageApps(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageApps(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageApps(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageApps(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Looked up by tag and not created here, so the fragment must already be added to the
     * activity's fragment manager when this view is built.
     */
    private AppsFragment appsFragment;

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_apps, this);

        // The context must be a FragmentActivity for this cast to succeed; if no fragment carries
        // the tag, the field is null and the refresh right after this line throws.
        appsFragment = (AppsFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(context.getString(R.string.main_page_apps_fragment_tag));
        // Loads the app list again as soon as the view is built, even if the fragment has already
        // filled it.
        refreshData();
    }

    @Override
    public void refreshData() {
        appsFragment.refreshData();
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Calls the View.setVisibility(int) overload, not this method recursively.
        setVisibility(visibility ? VISIBLE : GONE);
    }
}
