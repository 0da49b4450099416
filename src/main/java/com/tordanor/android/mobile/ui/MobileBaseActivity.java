/*
 * Serves as the base for mobile screens. It logs lifecycle and input events and tracks whether the
 * user sent the activity to the background, reporting this through two abstract hooks. It also
 * forwards announcement loading to an AnnouncePresenter and shows a non-empty announcement list. A
 * receiver, registered in onCreate and unregistered in onDestroy, starts a re-login when the
 * screen turns on unlocked or the user unlocks the device. The isConnection flag keeps more than
 * one re-login from starting until the login succeeds or the screen turns off.
 */
package com.tordanor.android.mobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.announcement.AnnounceActivity;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class MobileBaseActivity extends FundActivity
        implements GlobView, AnnounceView, NotFullScreenActivityStartListener, LogInUtil.LoginObserver {

    public static final String ARG_KEY_NEED_RESET_PIN_CODE_TIMER = "ARG_KEY_NEED_RESET_PIN_CODE_TIMER";

    /**
     * Set by onNotFullScreenActivityStart, passed to both background hooks, and cleared in
     * onResume.
     */
    private boolean isNotFullScreenActivityStartReportableStarted;

    /**
     * True from onUserLeaveHint until onResume or onStop clears it.
     */
    protected boolean isOnPauseBackground;
    /**
     * True while a re-login started by the receiver is pending; onLoginSuccess or a screen-off
     * clears it.
     */
    private boolean isConnection;
    protected AnnouncePresenter announcePresenter;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("BaseActivity", "onCreate Bundle=" + savedInstanceState + this.getLocalClassName());

        // The presenter is bound to this view and released in onDestroy.
        announcePresenter = new AnnouncePresenterImpl(this);
        broadcastReceiver = new ScreenOnReceiver();
        // Covers unlock, screen-on and screen-off; the receiver stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Log.d("BaseActivity", "dispatchKeyShortcutEvent +  event= " + event);
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        Log.d("BaseActivity", "dispatchGenericMotionEvent +  event= " + ev);
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("BaseActivity", "dispatchKeyEvent +  event= " + event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("BaseActivity", "onRestart()" + this.getLocalClassName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("BaseActivity", "onStart()" + this.getLocalClassName() + isOnPauseBackground);
    }

    @Override
    protected void onResume() {
        Log.d("BaseActivity", "onResume()1 " + this.getLocalClassName() + isOnPauseBackground);
        super.onResume();
        // The hook runs only when onResume follows onUserLeaveHint with no onStop in between,
        // because onStop clears the flag. For example, a press of Home followed by a return goes
        // through onStop, so the hook does not fire.
        if (isOnPauseBackground) {
            Log.d("BaseActivity", "onResume() isOnPauseBackground");
            onResumeAfterBackgroundOnPause(isNotFullScreenActivityStartReportableStarted);
        }
        isOnPauseBackground = false;
        isNotFullScreenActivityStartReportableStarted = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d("BaseActivity", "onUserLeaveHint() " + this.getLocalClassName());
        // The hook gets the flag as it stands when the user leaves.
        isOnPauseBackground = true;
        onActivityIsGoingToBackgroundPostUserAction(isNotFullScreenActivityStartReportableStarted);
    }

    @Override
    protected void onPause() {
        Log.d("BaseActivity", "onPause() " + this.getLocalClassName());
        super.onPause();
    }

    @Override
    public void onNotFullScreenActivityStart() {
        isNotFullScreenActivityStartReportableStarted = true;
    }

    @Override
    protected void onStop() {
        Log.d("BaseActivity", "onStop() " + this.getLocalClassName() + isOnPauseBackground);
        super.onStop();
        isOnPauseBackground = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("BaseActivity", "onBackPressed() " + this.getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        Log.d("BaseActivity", "onDestroy() " + this.getLocalClassName());
        // The null check and the reset let the receiver be unregistered only once.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // The presenter is released before the superclass tears the activity down.
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d("BaseActivity", "onPictureInPictureModeChanged " + this.getLocalClassName());
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d("BaseActivity", "onMultiWindowModeChanged " + this.getLocalClassName());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("BaseActivity", "onUserInteraction() " + this.getLocalClassName());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("BaseActivity", "onAttachedToWindow() " + this.getLocalClassName());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("BaseActivity", "onDetachedFromWindow " + this.getLocalClassName());
    }

    @Override
    public void getAnnouncement() {
        announcePresenter.getAnnouncements((AppTordanor) getApplication());
    }

    @Override
    public void onError(Throwable error) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, error);
    }

    @Override
    public void onUnsuccessful(Response response) {
        // The error body can be read only once; it is printed to standard error and closed in
        // finally, even if reading fails.
        ResponseBody responseBody = response.errorBody();
        if (responseBody != null) {
            try {
                System.err.print(responseBody.string());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                responseBody.close();
            }
        }
        // Shown whether or not an error body was present.
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }

    @Override
    public void showAnnouncements(AnnouncementList announcements) {
        Log.d("BaseActivity", "BaseActivity announcements" + announcements);
        // Only a non-null, non-empty list opens the announcement screen.
        if (announcements != null && announcements.getAnnouncements() != null && announcements.getAnnouncements().size() > 0) {
            AnnounceActivity.showAnnouncements(this, announcements, MobAnnounceActivity.class);
        }
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    /**
     * Called from onUserLeaveHint with whether a not-full-screen activity was reported started.
     */
    public abstract void onActivityIsGoingToBackgroundPostUserAction(boolean isReportableStarted);

    /**
     * Called from onResume under the condition described there, with the same flag.
     */
    public abstract void onResumeAfterBackgroundOnPause(boolean isReportableStarted);

    @Override
    public void onLoginSuccess() {
        // Clears the guard, so the next wake-up event can start another re-login.
        isConnection = false;
        Log.d("MobileBaseActivity ", " closeScrSaverAndReLogin() (fortagBaseActivity)");
    }

    private class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MobileBaseActivity", "ScreenOnReceiver  intent.getAction() == " + intent.getAction() + " isConnection" + !isConnection);
            // Screen-off ends the wake-up, so the next one re-logs in even when this one's login
            // failed and onLoginSuccess never came.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                isConnection = false;
            }
            // The condition reads as ((screen on and not locked) or user present) and no re-login
            // pending. For example, a screen-on while locked is skipped, and the USER_PRESENT that
            // follows the unlock triggers the login.
            if ((Intent.ACTION_SCREEN_ON.equals(intent.getAction()) &&
                    !UtilsCore.isScreenLocked(context) ||
                    Intent.ACTION_USER_PRESENT.equals(intent.getAction())) && !isConnection) {
                Log.d("MobileBaseActivity ", " ScreenOnReceiver relogin");
                isConnection = true;
                // The flag is set before the call, so a wake event that arrives while the login
                // runs does not start a second one; this activity, which implements LoginObserver,
                // is also passed as the third argument.
                new LogInUtil((AppTordanor) getApplication(), MobileBaseActivity.this, MobileBaseActivity.this).logIn(false);
            }
        }
    }
}
