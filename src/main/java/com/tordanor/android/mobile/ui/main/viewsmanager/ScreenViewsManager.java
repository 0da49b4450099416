/*
 * The contract that MainActivityMobile delegates its screen work to: lifecycle and
 * background-transition callbacks, touch and menu handling, filling the info block, playback and
 * start-page navigation, plus accessors for the scroll listener, bottom navigation driver and
 * filter container.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;

public interface ScreenViewsManager {

    void onCreate(AppCompatActivity activity, Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted);

    void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted);

    /**
     * MainActivityMobile treats true as "consumed" and falls back to its own default handling on
     * false; it does the same for onOptionsItemSelected.
     */
    boolean dispatchTouchEvent(MotionEvent ev);

    boolean onOptionsItemSelected(MenuItem item);

    boolean onCreateOptionsMenu(AppCompatActivity activity, Menu menu);

    void fillInfoBlock(Activity activity);

    void playChannel(String startUrl, Channel.SimpleChannelModel simpleChannelModel);

    boolean switchOnVideoBox(UserAccount userAccount);

    void startVideo(UserAccount userAccount);

    boolean redirectToStartPage(UserAccount userAccount);

    /**
     * Takes a bottom navigation item's name ID, as read by MainActivityMobile.redirectToPage from
     * its intent.
     */
    boolean redirectToStartPage(int navigationItemID);

    VerticalListScrollListener getVerticalListScrollListener();

    BottomNavigationDriver getBottomNavigationDriver();

    FilterContainer getFilterContainer();
}
