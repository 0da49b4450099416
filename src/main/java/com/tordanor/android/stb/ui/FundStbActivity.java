/*
 * Base class for STB screens: it applies UtilsStb's theme on creation and makes each subclass say
 * whether it is shown before login.
 */
package com.tordanor.android.stb.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanor.android.stb.utils.UtilsStb;

/**
 * Base of every D-pad screen above API 16: it applies the leanback theme.
 */
public abstract class FundStbActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the theme before super.onCreate so the window and AppCompat see it when they are
        // set up.
        UtilsStb.refreshTheme(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * True for screens shown before the user is logged in.
     */
    public abstract boolean isSplash();
}
