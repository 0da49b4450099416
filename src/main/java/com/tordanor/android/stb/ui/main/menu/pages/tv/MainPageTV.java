/*
 * Shows a page with two channel rows, last watched and most watched. Each row is a fragment that
 * this view looks up by tag in the hosting activity, rather than creating it. Construction hands
 * each fragment the caption TextView it writes the selected channel name into. refreshData passes
 * the refresh through to both fragments.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;

public class MainPageTV extends LinearLayout implements MainPagesLayout.MainPageInterface {

    /**
     * Found through the activity's fragment manager during initComponent, not created by this
     * view.
     */
    TVWatchedLastFragment watchedLastFragment;

    TVWatchedMostFragment watchedMostFragment;

    public MainPageTV(Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageTV(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageTV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        // The caption views must exist before they are passed to the fragments below, so inflation
        // comes first.
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_tv, this);


        TextView lastWatchedCaptionsTextView = findViewById(R.id.main_page_tv_last_watched_caption);
        TextView mostWatchedCaptionsTextView = findViewById(R.id.main_page_tv_most_watched_caption);

        // The context must be a FragmentActivity, and a fragment with this tag must already be
        // registered when the view is built. Otherwise the cast throws, or a null result fails on
        // setChannelCaptionTextView.
        watchedLastFragment = (TVWatchedLastFragment) ((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentByTag(
                context.getString(R.string.main_page_tv_last_watched_tv_fragment_tag));
        watchedLastFragment.setChannelCaptionTextView(lastWatchedCaptionsTextView);

        watchedMostFragment = (TVWatchedMostFragment) ((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentByTag(
                context.getString(R.string.main_page_tv_most_watched_tv_fragment_tag));
        watchedMostFragment.setChannelCaptionTextView(mostWatchedCaptionsTextView);

    }

    @Override
    public void refreshData() {
        // Reloads the last-watched row first, then the most-watched row. Each reload queries the
        // database again.
        watchedLastFragment.refreshData();
        watchedMostFragment.refreshData();
    }

    @Override
    public void setVisibility(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
    }

}
