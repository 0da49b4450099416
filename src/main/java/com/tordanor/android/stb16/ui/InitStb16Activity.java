/*
 * Applies the stb16 theme, shows the splash layout and starts an API version check. Only a
 * successful check goes on to the login; an outdated version shows the update dialog instead. The
 * login reads an auth code, a user and a password from the intent extras. It picks one of three
 * LogInUtil calls from which extras are present and from a serial-number flag.
 */
package com.tordanor.android.stb16.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.VersionUtil;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.utils.UtilsStb16;

/**
 * The splash of boxes on API 16 and below: the API version check, then the login, with the code or
 * credentials Init was restarted with.
 */
public class InitStb16Activity extends AppCompatActivity {

    /**
     * getApplication is called only inside the callbacks, once the activity is attached, even
     * though this field is set at construction.
     */
    private final VersionUtil.VersionResultListener versionResultListener = new VersionUtil.VersionResultListener() {
        @Override
        public void success() {
            doLogin();
        }

        @Override
        public void toOld() {
            AppTordanor app = (AppTordanor) getApplication();
            VersionUtil.showUpdateDialog(app, InitStb16Activity.this, app.getApplicationID());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the layout inflated after it
        // use it.
        UtilsStb16.refreshTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_stb);
        new VersionUtil((AppTordanor) getApplication(), this).checkApiVersion(versionResultListener);
    }

    private void doLogin() {
        Intent intent = getIntent();
        LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), this);
        String code = intent.getStringExtra(LogInUtil.KEY_ENTERED_AUTH_CODE);
        String usr = intent.getStringExtra(LogInUtil.KEY_ENTERED_AUTH_USR);
        String psw = intent.getStringExtra(LogInUtil.KEY_ENTERED_AUTH_PSW);
        // Without a code and without a complete user and password pair, the plain logIn is used; a
        // user with no password counts as no credentials. Otherwise the serial-number flag, false
        // when absent, chooses between the regenerating login and a normal one. Either gets the
        // three values as they are, nulls included.
        if (code == null && (usr == null || psw == null)) {
            logInUtil.logIn();
        } else if (intent.getBooleanExtra(LogInUtil.KEY_IS_SERIAL_NUMBER_GENERATE, false)) {
            logInUtil.loginWithSerialNumberRegenerate(code, usr, psw);
        } else {
            logInUtil.login(code, usr, psw);
        }
    }
}
