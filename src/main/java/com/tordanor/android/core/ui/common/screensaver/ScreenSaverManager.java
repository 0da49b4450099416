/*
 * Arms a single delayed task on the main looper that opens the screen saver over the given
 * activity. Input re-arms the task only while it is planned, and cancel stops it until the next
 * plan. The saver is always opened without moving to the main screen.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the screen saver over the activity after SCREEN_SAVER_DELAY_MS without input, unless a
 * view keeps the screen on (a playing video); then it waits another delay.
 */
public class ScreenSaverManager implements ScreenSaverStrategy {
    public static final long SCREEN_SAVER_DELAY_MS = 10 * 60 * 1000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a task is pending; anyEvent reads it so that input never restarts a cancelled
     * timer.
     */
    private boolean planned;

    private final Runnable showScreenSaver = new Runnable() {
        @Override
        public void run() {
            // If the activity has no window yet, the check is skipped and the saver is shown.
            if (activity.getWindow() != null && keepsScreenOn(activity.getWindow().getDecorView())) {
                planScreenSaver();
                return;
            }
            planned = false;
            ScreenSaverActivity.showScreenSaver(activity, false);
        }
    };

    public ScreenSaverManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Searches the view tree depth-first; the first view with keep-screen-on set ends the search.
     */
    private static boolean keepsScreenOn(View view) {
        if (view.getKeepScreenOn()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (keepsScreenOn(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void anyEvent() {
        if (planned) {
            planScreenSaver();
        }
    }

    @Override
    public void planScreenSaver() {
        // Removing the task first keeps at most one pending, so each call restarts the full delay.
        handler.removeCallbacks(showScreenSaver);
        handler.postDelayed(showScreenSaver, SCREEN_SAVER_DELAY_MS);
        planned = true;
    }

    @Override
    public void cancelScreenSaver() {
        handler.removeCallbacks(showScreenSaver);
        planned = false;
    }
}
