/*
 * Contract that core code relies on from the application: a certificate stream, the activity
 * classes for the error, main, ToA and init screens, the server URL and build identity, launcher
 * and debug flags, and the error text color.
 */
package com.tordanor.android.core;

import android.app.Activity;
import android.support.annotation.ColorInt;

import java.io.InputStream;

public interface AppTordanor {
    InputStream getCertificate();
    
    Class<? extends Activity> getErrorActivityClass();
    
    Class<? extends Activity> getMainActivityClass();

    Class<? extends Activity> getToAActivityClass();

    String getServerUrl();

    String getApplicationID();
    
    String getApplicationVersion();

    boolean isLauncher();

    boolean isDebug();

    @ColorInt
    int getErrorTextColor();

    Class<? extends Activity> getInitActivityClass();
}
