/*
 * Builds the main screen from activity_main_mobile and keeps its views: toolbar, filter bar,
 * account info line, video box and a bottom bar over the TV and catch-up tab fragments. onCreate
 * must run first, as every other method uses the views it finds. Every tab change goes through
 * select, which updates the bar, clears the previous tab's filters and shows the tab's fragment,
 * adding it on first use with the item's name as tag. The chosen tab's ordinal is saved in the
 * instance state and restored on recreation. The account's settings pick the start tab and whether
 * a video plays in the box.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.catchup.start.CatchUpFragment;
import com.tordanor.android.mobile.ui.experiments.TVExperimentalFragment;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

/**
 * The main screen's views: a toolbar with the filter bar, the account line, the video box, the tab
 * content and the bottom bar over the TV and catch-up tabs.
 */
public class MainScreenViewsManager implements ScreenViewsManager {
    /**
     * Bundle key holding the selected item's ordinal.
     */
    private static final String KEY_SELECTED_ITEM = "KEY_SELECTED_BOTTOM_NAVIGATION_ITEM";

    private AppCompatActivity activity;
    private FilterContainer filterContainer;
    private BottomNavigationDriver bottomNavigationDriver;
    private VerticalListScrollListener verticalListScrollListener;
    private TextView infoBlock;
    private View videoBox;
    private TordanorVideo video;
    private TextView videoCaption;
    /**
     * TV until onCreate restores a saved choice or the user picks a tab.
     */
    private BottomNavigationItem selectedItem = BottomNavigationItem.TV;

    @Override
    public void onCreate(AppCompatActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        activity.setContentView(R.layout.activity_main_mobile);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
        activity.setSupportActionBar(toolbar);
        filterContainer = new FilterContainer((TextView) activity.findViewById(R.id.main_filter_name),
                (TextView) activity.findViewById(R.id.main_filter_value), (TextView) activity.findViewById(R.id.main_filter_sort));
        infoBlock = (TextView) activity.findViewById(R.id.main_info_block);
        videoBox = activity.findViewById(R.id.main_video_box);
        video = (TordanorVideo) activity.findViewById(R.id.main_video);
        // Casts the activity to GlobView, so the host activity must implement it.
        video.setGlobView((GlobView) activity);
        videoCaption = (TextView) activity.findViewById(R.id.main_video_caption);

        // Array order must match BottomNavigationItem order, since both the driver and the click
        // wiring below index it by ordinal.
        View[] tabs = {activity.findViewById(R.id.main_tab_tv), activity.findViewById(R.id.main_tab_catchup)};
        bottomNavigationDriver = new BottomNavigationDriver((ViewGroup) activity.findViewById(R.id.main_bottom_navigation), tabs);
        // One listener for the whole screen; tabs obtain it through getVerticalListScrollListener.
        verticalListScrollListener = new VerticalListScrollListener(bottomNavigationDriver);
        for (final BottomNavigationItem item : BottomNavigationItem.values()) {
            tabs[item.ordinal()].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item);
                }
            });
        }
        if (savedInstanceState != null) {
            // A missing key falls back to ordinal 0, which is TV.
            selectedItem = BottomNavigationItem.values()[savedInstanceState.getInt(KEY_SELECTED_ITEM, 0)];
        }
        // Fragments restored with the activity keep their tags, so select finds them instead of
        // adding second copies.
        select(selectedItem);
        fillInfoBlock(activity);
    }

    /**
     * Shows the tab's fragment, made on first use, and hides the others.
     */
    private void select(BottomNavigationItem item) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment shown = manager.findFragmentByTag(item.name());
        // The bar always marks the tab and reappears, even for the tab already showing, since a
        // scroll may have hidden it.
        bottomNavigationDriver.select(item);
        bottomNavigationDriver.show();
        // Picking the tab that is already visible keeps its filter state and changes nothing else.
        if (item == selectedItem && shown != null && !shown.isHidden()) {
            return;
        }
        selectedItem = item;
        // Resets the old tab's filter names, lists and listener so none of them carries into the
        // new tab.
        filterContainer.clear();
        FragmentTransaction transaction = manager.beginTransaction();
        for (BottomNavigationItem other : BottomNavigationItem.values()) {
            Fragment fragment = manager.findFragmentByTag(other.name());
            // On first visit TV gets TVExperimentalFragment and catch-up gets CatchUpFragment,
            // both in the same container and tagged with the item's name.
            if (other == item && fragment == null) {
                transaction.add(R.id.main_fragment_container,
                        item == BottomNavigationItem.TV ? new TVExperimentalFragment() : new CatchUpFragment(), item.name());
            } else if (fragment != null) {
                if (other == item) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }
        // commit schedules the transaction rather than running it at once.
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED_ITEM, selectedItem.ordinal());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        // Restarts playback only when the box is visible; a hidden box stays paused.
        if (videoBox.getVisibility() == View.VISIBLE) {
            video.start();
        }
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        // Pauses whatever the video view holds, visible or not.
        video.pause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(AppCompatActivity activity, Menu menu) {
        return false;
    }

    @Override
    public void fillInfoBlock(Activity activity) {
        UserAccount account = UtilsCore.getUserAccout(activity);
        // Without an account the info line keeps its previous text.
        if (account != null) {
            infoBlock.setText(activity.getString(R.string.mob_main_info_block, account.getSubscriberName(),
                    account.getAccountNumber(), account.getPackageName(), account.getLocationShort()));
        }
    }

    @Override
    public void playChannel(String startUrl, Channel.SimpleChannelModel simpleChannelModel) {
        videoCaption.setText(simpleChannelModel.getName());
        video.playUrl(startUrl);
    }

    /**
     * The box shows when the account's theme asks for it.
     */
    @Override
    public boolean switchOnVideoBox(UserAccount userAccount) {
        // equals is called on the constant, so a null theme video type gives false and hides the
        // box.
        boolean isVideoBox = MainActivityMobile.THEME_VIDEO_TYPE_VIDEO_BOX.equals(userAccount.getThemeVideoType());
        videoBox.setVisibility(isVideoBox ? View.VISIBLE : View.GONE);
        return isVideoBox;
    }

    /**
     * A background video plays the last channel in the box's place; no video leaves it hidden.
     */
    @Override
    public void startVideo(UserAccount userAccount) {
        Channel.SimpleChannelModel channel = UtilsCore.getCurrentChannelSimpleModel(activity);
        // Plays only for the background-video theme and a current channel whose id is not -1;
        // otherwise the box's visibility is left as it was.
        if (MainActivityMobile.THEME_VIDEO_TYPE_BACKGROUND_VIDEO.equals(userAccount.getThemeVideoType()) && channel.getId() != -1) {
            videoBox.setVisibility(View.VISIBLE);
            videoCaption.setText(channel.getName());
            video.switchOnMediaObject(channel);
        }
    }

    @Override
    public boolean redirectToStartPage(UserAccount userAccount) {
        // No matching tab returns false and leaves the current tab in place.
        BottomNavigationItem item = BottomNavigationItem.fromStartPage(userAccount.getStartPage());
        if (item != null) {
            select(item);
        }
        return item != null;
    }

    @Override
    public boolean redirectToStartPage(int navigationItemID) {
        // The id is a tab label's string id; an id no tab has selects nothing and returns false.
        BottomNavigationItem item = BottomNavigationItem.fromNameId(navigationItemID);
        if (item != null) {
            select(item);
        }
        return item != null;
    }

    @Override
    public VerticalListScrollListener getVerticalListScrollListener() {
        return verticalListScrollListener;
    }

    @Override
    public BottomNavigationDriver getBottomNavigationDriver() {
        return bottomNavigationDriver;
    }

    @Override
    public FilterContainer getFilterContainer() {
        return filterContainer;
    }
}
