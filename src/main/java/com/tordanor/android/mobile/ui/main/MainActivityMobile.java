/*
 * The main screen activity: it passes nearly all of its lifecycle, touch, menu and display work to
 * one ScreenViewsManager, and serves as the MainView for a MainPresenter. onCreate sets up the
 * manager, then creates the presenter and asks it for the account; the MainView and ScreenLauncher
 * methods either forward to the manager or start a play activity. The static moveToMainScreen
 * overloads build the launching intent, and redirectToPage and getStartedContextName read its
 * extras back.
 */
package com.tordanor.android.mobile.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.MobileBaseActivity;
import com.tordanor.android.mobile.ui.catchup.play.CatchUpPlayActivityMobile;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.ui.main.viewsmanager.MainScreenViewsManager;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManager;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManagerable;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivityMobile extends MobileBaseActivity implements ScreenViewsManagerable, MainView, ScreenLauncher {

    public static final String START_PAGE_TV = "TV";
    public static final String START_PAGE_RADIO = "Radio";
    public static final String START_PAGE_VOD = "Vod";
    public static final String START_PAGE_CATCHUP = "Catchup";

    public static final String THEME_VIDEO_TYPE_NO_VIDEO = "No_Video";
    public static final String THEME_VIDEO_TYPE_VIDEO_BOX = "Video_Box";
    public static final String THEME_VIDEO_TYPE_BACKGROUND_VIDEO = "Background_Video";

    public static final String KEY_BOTTOM_NAVIGATION_ITEM_ID = "BottomNavigationItemID";
    public static final String KEY_SCROLL_TO_SAVED_ELEMENT = "KEY_SCROLL_TO_SAVED_ELEMENT";

    /**
     * Created together with the activity, so getScreenViewManager returns the same non-null
     * manager even before onCreate runs.
     */
    private ScreenViewsManager screenViewsManager = new MainScreenViewsManager();
    private MainPresenter mainPresenter;
    /**
     * Set to true only when onCreate runs with no saved state, meaning a fresh start and not a
     * recreation. It otherwise keeps the default false unless setFirstActivityCreated changes it.
     */
    private boolean firstActivityCreating;

    @Override
    public ScreenViewsManager getScreenViewManager() {
        return screenViewsManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            firstActivityCreating = true;
        }

        // Runs after super.onCreate, so the activity is initialized when the manager receives it
        // along with any saved state to restore.
        screenViewsManager.onCreate(this, savedInstanceState);

        // mainPresenter is null until this call, so it must come before getAccount; the presenter
        // receives this activity as its view.
        maPresenterCreate();
        mainPresenter.getAccount();
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        screenViewsManager.onResumeAfterBackgroundOnPause(isNoneFullScreenActivityStarted);
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        screenViewsManager.onActivityIsGoingToBackgroundPostUserAction(isNoneFullScreenActivityStarted);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager adds its own state to the same Bundle that onCreate later hands back to it.
        screenViewsManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The manager gets the event first; if it returns true the event counts as handled and the
        // activity's default dispatch is skipped. Menu item selection below follows the same rule.
        return screenViewsManager.dispatchTouchEvent(ev)
                ? true
                : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return screenViewsManager.onOptionsItemSelected(item)
                ? true
                : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation is left entirely to the manager; by Android's rule, a true return shows
        // the menu and false hides it.
        return screenViewsManager.onCreateOptionsMenu(this, menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe to call here because onCreate always creates mainPresenter before the activity can
        // be destroyed.
        mainPresenter.onDestroy();
    }

    public boolean isFirstActivityCreated() {
        return firstActivityCreating;
    }

    public void setFirstActivityCreated(boolean firstActivityCreated) {
        this.firstActivityCreating = firstActivityCreated;
    }

    public String getStartedContextName() {
        // The class name that moveToMainScreen stored for the launching context, or null if the
        // intent has no such extra.
        return getIntent().getStringExtra("running_context");
    }

    @Override
    public void setUserAccount(UserAccount userAccount) {
        // The account is saved first, and then the manager's info block is refilled for this
        // activity.
        UtilsCore.saveAccount(this, userAccount);
        screenViewsManager.fillInfoBlock(this);
    }

    @Override
    public void playChannel(String startUrl, Channel.SimpleChannelModel simpleChannelModel) {
        screenViewsManager.playChannel(startUrl, simpleChannelModel);
    }

    @Override
    public boolean switchOnVideoBox(UserAccount userAccount) {
        return screenViewsManager.switchOnVideoBox(userAccount);
    }

    @Override
    public void startVideo(UserAccount userAccount) {
        screenViewsManager.startVideo(userAccount);
    }

    @Override
    public boolean redirectToStartPage(UserAccount userAccount) {
        return screenViewsManager.redirectToStartPage(userAccount);
    }

    @Override
    public boolean redirectToPage() {
        boolean result = false;
        // Example: moveToMainScreen(context) stores NON_CORRECT_NAVIGATION_ITEM_ID, so this
        // returns false and does nothing. With a real item, its name ID goes to the manager's int
        // overload and the result is true, whatever the manager returns.
        int navigationItemID = getIntent().getIntExtra(KEY_BOTTOM_NAVIGATION_ITEM_ID, BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID);
        if (navigationItemID != BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID) {
            screenViewsManager.redirectToStartPage(navigationItemID);
            result = true;
        }
        return result;
    }

    @Override
    public void maPresenterCreate() {
        // The application must be an AppTordanor; any other Application class makes this cast
        // throw ClassCastException.
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void showVodPlayScreen(boolean isMovieList, int startIndexInList, int selectedItemNumber, long selectedCatID) {
        VodPlayActivityMobile.moveToPlayActivity(this, isMovieList, startIndexInList, selectedItemNumber, selectedCatID);
    }

    @Override
    public void showVodPlayScreen(boolean isMovieList, int startIndexInList, int selectedItemNumber, String searchText) {
        VodPlayActivityMobile.moveToPlayActivity(this, isMovieList, startIndexInList, selectedItemNumber, searchText);
    }

    @Override
    public void showCatchupPlayScreen(Channel selectChannel, CatchupHelper selectedCatchUp, HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps) {
        CatchUpPlayActivityMobile.moveToPlayActivity(this, selectChannel, selectedCatchUp, channelCatchUps);
    }

    @Override
    public void showTVPlayScreen(TVChannel selectedChannel) {
        // The chosen channel is saved before its play activity starts.
        UtilsCore.saveCurrentChannelSimpleModel(this, selectedChannel);
        TVPlayActivityMobile.moveToPlayActivity(this, selectedChannel);
    }

    public static void moveToMainScreen(Context context) {
        // Defaults to no bottom navigation item, which makes redirectToPage a no-op on arrival.
        MainActivityMobile.moveToMainScreen(context, null);
    }

    public static void moveToMainScreen(Context context, @Nullable BottomNavigationItem bottomNavigationItem) {
        // Defaults to not scrolling the category list to a saved position.
        MainActivityMobile.moveToMainScreen(context, bottomNavigationItem, false);
    }

    public static void moveToMainScreen(Context context, @Nullable BottomNavigationItem bottomNavigationItem, boolean isCategoryListScrollToSavedPosition) {
        Intent intent = new Intent(context, MainActivityMobile.class);
        // setFlags replaces any flags already on the intent; with CLEAR_TOP, if this activity
        // already runs in the task, the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller's class name, which getStartedContextName reads back.
        intent.putExtra("running_context", context.getClass().getName());
        // A null item stores the sentinel ID, which redirectToPage treats as nothing to redirect
        // to.
        intent.putExtra(KEY_BOTTOM_NAVIGATION_ITEM_ID, bottomNavigationItem != null ? bottomNavigationItem.getBottomNavigationItemNameID() : BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID);
        intent.putExtra(KEY_SCROLL_TO_SAVED_ELEMENT, isCategoryListScrollToSavedPosition);
        context.startActivity(intent);
    }
}
