/*
 * The flag given to showScreenSaver travels as an intent extra and is read back only when the
 * screen closes. There it is handed to a fresh LogInUtil login before finish.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.utils.LogInUtil;

/**
 * A dark screen over the app. Any key or touch closes it and logs in again, going on to the main
 * screen when it was opened with moveToMainScreen.
 */
public class ScreenSaverActivity extends Activity {
    private static final String EXTRA_MOVE_TO_MAIN_SCREEN = "EXTRA_MOVE_TO_MAIN_SCREEN";

    public static void showScreenSaver(Context context, boolean moveToMainScreen) {
        Intent intent = new Intent(context, ScreenSaverActivity.class);
        intent.putExtra(EXTRA_MOVE_TO_MAIN_SCREEN, moveToMainScreen);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_screen_saver);
    }

    private void close() {
        // Keeps a second key or touch that arrives while finishing from starting a second login.
        if (!isFinishing()) {
            new LogInUtil((AppTordanor) getApplication(), this).logIn(getIntent().getBooleanExtra(EXTRA_MOVE_TO_MAIN_SCREEN, false));
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        close();
        // Every key release is consumed, so none reaches the screens below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            close();
        }
        // Returning true for every touch, ACTION_DOWN included, is what makes the activity receive
        // the ACTION_UP that follows.
        return true;
    }
}
