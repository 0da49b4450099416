/*
 * Runs the start-up step before login. It first asks VersionUtil whether the API version is
 * supported. If it is, doLogin starts a login. If it is too old, an update dialog is shown.
 * startInit is how other screens, such as the guest screen, restart this flow.
 */
package com.tordanor.android.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.VersionUtil;
import com.tordanor.android.mobile.R;

public class InitMobileActivity extends FundActivity {

    /**
     * VersionUtil calls back here; a login starts only after success().
     */
    private VersionUtil.VersionResultListener versionResultListener = new VersionUtil.VersionResultListener() {
        @Override
        public void success() {
            doLogin();
        }

        @Override
        public void toOld() {
            VersionUtil.showUpdateDialog((AppTordanor) getApplication(),
                    InitMobileActivity.this,
                    ((AppTordanor) getApplication()).getApplicationID());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        Log.d("Init", "InitMobileActivity onCreate");

        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(InitMobileActivity.this) + " Size " + UtilsCore.getScreenSize(InitMobileActivity.this));

        // The version check starts as soon as the layout is set; login waits for its callback.
        new VersionUtil((AppTordanor) getApplication(), this).checkApiVersion(versionResultListener);
    }

    /**
     * Credentials from the intent are used only when both keys are present, else an entered link
     * code. Otherwise the stored login is used. The serial-regenerate flag defaults to false.
     */
    private void doLogin() {
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_USR") &&
                getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_PSW")) {
            String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");

            // The regenerate flag is read separately in each branch, and its value picks the
            // LogInUtil method for the same credentials.
            boolean isSerialNumberGenerate = getIntent().getBooleanExtra("KEY_IS_SERIAL_NUMBER_GENERATE", false);
            if (isSerialNumberGenerate) {
                new LogInUtil((AppTordanor) getApplication(), this).loginWithSerialNumberRegenerate(null, usr, psw);
            } else {
                new LogInUtil((AppTordanor) getApplication(), this).login(null, usr, psw);
            }
        } else if (getIntent().hasExtra("KEY_ENTERED_AUTH_CODE")) {
            String code = getIntent().getStringExtra("KEY_ENTERED_AUTH_CODE");
            if (getIntent().getBooleanExtra("KEY_IS_SERIAL_NUMBER_GENERATE", false)) {
                new LogInUtil((AppTordanor) getApplication(), this).loginWithSerialNumberRegenerate(code, null, null);
            } else {
                new LogInUtil((AppTordanor) getApplication(), this).login(code, null, null);
            }
        } else new LogInUtil((AppTordanor) getApplication(), this).logIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Init", "InitMobileActivity onStart");
    }

    /**
     * Starts the screen with a bare intent and no extras, so doLogin takes the stored-login branch
     * and calls logIn().
     */
    public static void startInit(Context context) {
        Intent intent = new Intent(context, InitMobileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isSplash() {
        return false;
    }
}
