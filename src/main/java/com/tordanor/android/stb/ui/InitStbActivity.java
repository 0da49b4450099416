/*
 * Startup screen: it creates the database helper, checks the server API version and, on success,
 * starts a login. The login uses credentials passed in the intent when they are there, and
 * otherwise uses LogInUtil.logIn with no arguments. A version that is too old shows the update
 * dialog instead, and no login starts from this screen. startInit launches it from a given
 * context.
 */
package com.tordanor.android.stb.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.VersionUtil;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;

public class InitStbActivity extends FundStbActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_stb);
        Log.d("Init", "InitStbActivity onCreate");
        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(this)  + " Size " + UtilsCore.getScreenSize(this));

        new DBHelper(getApplicationContext());

        // versionResultListener is declared below, but as a field initializer it is already set
        // when onCreate runs.
        new VersionUtil((AppTordanor) getApplication(), this)
                .checkApiVersion(versionResultListener);
    }

    private VersionUtil.VersionResultListener versionResultListener = new VersionUtil.VersionResultListener() {
        @Override public void success() {
            doLogin();
        }

        @Override public void toOld() {
            VersionUtil.showUpdateDialog((AppTordanor) getApplication(), InitStbActivity.this, ((AppTordanor) getApplication()).getApplicationID());
        }
    };

    private void doLogin() {
        // Entered credentials are used when both the user and password keys exist, or a link code
        // does; what is absent passes as null.
        if (getIntent().getExtras() != null
                && (getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_USR")
                && getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_PSW")
                || getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_CODE"))) {
            String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");
            String linkCode = getIntent().getStringExtra("KEY_ENTERED_AUTH_CODE");

            // Defaults to false; when true, the same three values go to
            // loginWithSerialNumberRegenerate instead of login.
            boolean isSerialNumberGenerate = getIntent().getBooleanExtra("KEY_IS_SERIAL_NUMBER_GENERATE",false);

            if (isSerialNumberGenerate)
                new LogInUtil((AppTordanor) getApplication(), this).loginWithSerialNumberRegenerate(linkCode, usr, psw);
            else
                new LogInUtil((AppTordanor) getApplication(), this).login(linkCode, usr, psw);
        } else {
            // Also reached when only one of the user and password keys is present without a link
            // code, for example only KEY_ENTERED_AUTH_USR.
            new LogInUtil((AppTordanor) getApplication(), this).logIn();
        }
    }

    @Override protected void onStart() {
        super.onStart();

        Log.d("Init", "InitStbActivity onStart");
    }

    /**
     * No flags are added, so the new screen is started in the caller's task.
     */
    public static void startInit(Context context) {
        Intent intent = new Intent(context, InitStbActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isSplash() {
        return  true;
    }
}
