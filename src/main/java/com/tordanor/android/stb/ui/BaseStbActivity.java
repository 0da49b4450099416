/*
 * Base for signed-in set-top screens: it ties a screen saver timer to user input and the
 * lifecycle, resets the pin code success time on some entries, and acts as the announcement view.
 * Each dispatched key, shortcut, touch or generic motion event is reported to the screen saver
 * strategy before normal dispatch. onResume plans the screen saver and onPause cancels it. The
 * announcement presenter is created in onCreate with this activity as its view and is released in
 * onDestroy; getAnnouncement asks it for data, and showAnnouncements, onError and onUnsuccessful
 * are the view callbacks.
 */
package com.tordanor.android.stb.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverManager;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverStrategy;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.stb16.ui.announcement.AnnounceActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Subclasses inherit isSplash returning false.
 */
public abstract class BaseStbActivity extends FundStbActivity implements GlobView, AnnounceView {
    /**
     * Intent extra read only on a fresh create: false keeps the last pin code success time, while
     * true or a missing extra resets it.
     */
    public static final String ARG_KEY_NEED_RESET_PIN_CODE_TIMER = "ARG_KEY_NEED_RESET_PIN_CODE_TIMER";

    protected AnnouncePresenter announcePresenter;
    /**
     * Set in onCreate through createScreenSaverManager; the dispatch and lifecycle methods use it
     * without a null check, so they rely on onCreate having run first.
     */
    private ScreenSaverStrategy screenSaverManager;

    /**
     * Protected so subclasses can set it; this class only reads it in onResume and clears it in
     * onResume and onStop.
     */
    protected boolean isOnPauseBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseStbActivity", "onCreate Bundle=" + savedInstanceState + getLocalClassName());
        screenSaverManager = createScreenSaverManager();

        announcePresenter = new AnnouncePresenterImpl(this);

        // On a fresh start the caller may ask to keep the pin code timer
        boolean isNeedResetLastTime = true;
        // When the activity is recreated from saved state the extra is not read, so the flag stays
        // true and the time is reset.
        if (savedInstanceState == null) {
            isNeedResetLastTime = getIntent().getBooleanExtra(ARG_KEY_NEED_RESET_PIN_CODE_TIMER, true);
        }

        if (isNeedResetLastTime) {
            PinCodeUtils.resetLastSuccessTime();
        }
    }

    /**
     * Package-private so a subclass in this package can supply another strategy; it is called once
     * per onCreate.
     */
    ScreenSaverStrategy createScreenSaverManager() {
        return new ScreenSaverManager(this);
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent parEvent) {
        Log.d("BaseStbActivity", "dispatchKeyShortcutEvent +  event= " + parEvent);
        // Reported before the super call, so the input counts as activity even if a view then
        // consumes it.
        screenSaverManager.anyEvent();
        return super.dispatchKeyShortcutEvent(parEvent);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        screenSaverManager.anyEvent();
        return super.dispatchTouchEvent(ev);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent parEvent) {
        Log.d("BaseStbActivity", "dispatchGenericMotionEvent +  event= " + parEvent);
        screenSaverManager.anyEvent();
        return super.dispatchGenericMotionEvent(parEvent);
    }

    public boolean dispatchKeyEvent(KeyEvent parEvent) {
        Log.d("BaseStbActivity", "dispatchKeyEvent +  event= " + parEvent);
        screenSaverManager.anyEvent();
        return super.dispatchKeyEvent(parEvent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("BaseStbActivity", "onRestart()" + getLocalClassName());
        // Coming back after a stop always resets the pin code success time, whatever
        // isOnPauseBackground holds.
        PinCodeUtils.resetLastSuccessTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("BaseStbActivity", "onStart()" + getLocalClassName() + isOnPauseBackground);
    }

    @Override
    protected void onResume() {
        Log.d("BaseStbActivity", "onResume()1 " + getLocalClassName() + isOnPauseBackground);

        // Planned before super.onResume, so the timer is running before the base class finishes
        // resuming.
        screenSaverManager.planScreenSaver();

        super.onResume();
        if (isOnPauseBackground) {
            PinCodeUtils.resetLastSuccessTime();
            Log.d("BaseStbActivity", "onResume() isOnPauseBackground");
        }
        isOnPauseBackground = false;
    }

    @Override
    protected void onPause() {
        Log.d("BaseStbActivity", "onPause() " + getLocalClassName());
        super.onPause();
        // Cancelled on every pause, so no screen saver is planned while the activity is not in the
        // foreground.
        screenSaverManager.cancelScreenSaver();
    }

    @Override
    protected void onStop() {
        Log.d("BaseStbActivity", "onStop() " + getLocalClassName() + isOnPauseBackground);
        super.onStop();
        // Clearing here means a value set before a stop does not reach the next onResume; that
        // path resets the pin code time in onRestart instead.
        isOnPauseBackground = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("BaseStbActivity", "onBackPressed() " + getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        Log.d("BaseStbActivity", "onDestroy() " + getLocalClassName());
        // The presenter is released before super.onDestroy tears down the activity.
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("BaseStbActivity", "onKeyUp()");

        // The menu key is consumed here
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d("BaseStbActivity", "onKeyUp() keyCode == KeyEvent.KEYCODE_MENU");
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void getAnnouncement() {
        // The cast requires the application object to be an AppTordanor.
        announcePresenter.getAnnouncements((AppTordanor) getApplication());
    }

    /**
     * Shows a non-empty list in the announcement window.
     */
    @Override
    public void showAnnouncements(AnnouncementList parAnnouncements) {
        // A null list object, a null inner list or an empty list is ignored without any message.
        if (parAnnouncements != null && parAnnouncements.getAnnouncements() != null && !parAnnouncements.getAnnouncements().isEmpty()) {
            AnnounceActivity.showAnnouncements(this, parAnnouncements);
        }
    }

    @Override
    public void onError(Throwable parThrowable) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, parThrowable);
    }

    @Override
    public void onUnsuccessful(Response parResponse) {
        // The error body is read as a string and printed to standard error, and it is closed in
        // finally even when reading throws; a null body skips this.
        ResponseBody errorBody = parResponse.errorBody();
        if (errorBody != null) {
            try {
                System.err.print(errorBody.string());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                errorBody.close();
            }
        }

        // The network error is shown in every case, with null for the third argument.
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, parResponse);
    }

    @Override
    public boolean isSplash() {
        return false;
    }
}
