/*
 * Calls UtilsMobile.refreshTheme before super.onCreate so its effect is in place before the
 * activity's views are set up; subclasses also say whether they come before login.
 */
package com.tordanor.android.mobile.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanor.android.mobile.utils.UtilsMobile;

/**
 * Base of every touch screen: it applies the touch UI's theme.
 */
public abstract class FundActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UtilsMobile.refreshTheme(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * True for screens shown before the user is logged in.
     */
    public abstract boolean isSplash();
}
