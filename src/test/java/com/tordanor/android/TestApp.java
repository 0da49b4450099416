package com.tordanor.android;

import android.app.Activity;
import android.app.Application;

import com.tordanor.android.core.AppTordanor;

import java.io.InputStream;

/**
 * The application of core tests until ApplicationTordanor compiles: the server setting, the
 * certificate and a plain error screen.
 */
public class TestApp extends Application implements AppTordanor {
    /** Hardware serials the stand-in server's data knows, the second with terms pending. */
    public static final String KNOWN_SERIAL = "TDN-STB-0001";
    public static final String TOA_SERIAL = "TDN-STB-0002";

    public String serverUrl = BuildConfig.SERVER_URL + "/wbs/";

    @Override
    public InputStream getCertificate() {
        return getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed);
    }

    @Override
    public Class<? extends Activity> getErrorActivityClass() {
        return Activity.class;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return Activity.class;
    }

    @Override
    public Class<? extends Activity> getToAActivityClass() {
        return Activity.class;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getApplicationID() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public String getApplicationVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public boolean isLauncher() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int getErrorTextColor() {
        return 0xFFFF0000;
    }

    @Override
    public Class<? extends Activity> getInitActivityClass() {
        return Activity.class;
    }
}
