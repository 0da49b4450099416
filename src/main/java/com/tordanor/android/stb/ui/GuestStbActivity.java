/*
 * Shows why a login did not succeed, using the error message, wrong code, wrong credentials and
 * response code from the launching intent, along with the device MAC, serial and app version. The
 * user picks a method from a row of choice buttons, which swaps in an input container holding
 * either the link code group or the user and password group. sendCode chooses its login call from
 * whichever group is visible, and back returns to the choice row before it leaves the screen. A
 * background task checks the working server and shows a no-connection notice when the check fails.
 * Refresh starts the application's init activity, and settings opens the system settings.
 */
package com.tordanor.android.stb.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

import java.net.URL;

/**
 * Reports itself as a splash screen through isSplash.
 */
public class GuestStbActivity extends FundStbActivity {

    public static final int PERMISSION_RESULT = 200;
    public static final String TAG_LOGIN = "LOGIN";

    /**
     * Compared with ecCode in onCreate: 401 or EC10 shows the additional layout, and 204, 401,
     * EC12 or EC10 reveal the two method choice buttons.
     */
    public static final String RESULT_CODE_204 = "204";
    public static final String RESULT_CODE_401 = "401";
    public static final String RESULT_CODE_403 = "403";
    public static final String RESULT_CODE_202 = "202";

    /**
     * Extra "error_message"; showErrorText splits it without a null check, so it must be non-null
     * whenever that method runs.
     */
    private String message;
    /**
     * Extra "wrong_code"; any non-null value, even an empty one, means a link code was rejected.
     */
    private String wrongCode;
    private String wrongUsrPsw;
    /**
     * Extra "response_code"; it drives which layouts appear and is appended to the error text.
     */
    private String ecCode;

    private EditText editLinkCode;
    private EditText editCodeUsr;
    private EditText editCodePsw;

    private View inputsLayout;
    private View usrpswLayout;
    private View pinLayout;
    private View buttonsLayout;

    private View tvNoServerConnection;

    /**
     * The IME send action from the password or link code field submits like the button; other
     * actions return false, so the default handling applies.
     */
    TextView.OnEditorActionListener onEditorSubmitCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCode();
                handled = true;
            }
            return handled;
        }
    };

    private View.OnClickListener submitCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode();
        }
    };

    /**
     * An AsyncTask instance can execute only once; this one is started once in onCreate and
     * cancelled in onDestroy.
     */
    private AsyncTask<Void, Void, Boolean> asyncTaskForCheckServerConnection = new AsyncTask<Void, Void, Boolean>() {
        @Override protected Boolean doInBackground(Void... params) {
            URL workingUrl = RequestEngine.getInstance((AppTordanor) getApplication()).getWorkingUrl();
            String workingINet = RequestEngine.getInstance((AppTordanor) getApplication()).getWorkingHost();
            // The host ping runs first, and the URL connection check is tried only when the ping
            // fails, because || short-circuits.
            return UtilsCore.isSuccessfulServerPing(workingINet) || UtilsCore.isServerConnection(workingUrl);
        }

        @Override protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The notice is shown only when both checks fail and the view has been found; success
            // leaves it hidden as onCreate set it.
            if (!aBoolean &&
                    tvNoServerConnection != null) {
                tvNoServerConnection.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    };

    private View.OnClickListener pinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the choice row, shows the container with only the link code group, and moves
            // focus to the code field.
            buttonsLayout.setVisibility(View.GONE);

            inputsLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.VISIBLE);
            usrpswLayout.setVisibility(View.GONE);
            editLinkCode.requestFocus();
        }
    };

    View.OnClickListener usrPswClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the pin choice, but only the user and password group is shown and focus goes
            // to the user field.
            buttonsLayout.setVisibility(View.GONE);

            inputsLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);
            usrpswLayout.setVisibility(View.VISIBLE);
            editCodeUsr.requestFocus();
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so vector resources inflated by the layout can use the compat
        // loader.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        message = getIntent().getStringExtra("error_message");
        wrongCode = getIntent().getStringExtra("wrong_code");
        wrongUsrPsw = getIntent().getStringExtra("wrong_usr");
        ecCode = getIntent().getStringExtra("response_code");

        setContentView(R.layout.activity_guest_stb);

        ImageView pinMainBtn = (ImageView) findViewById(R.id.guest_pin_btn);
        ImageView usrpswMainBtn = (ImageView) findViewById(R.id.guest_usrpsw_btn);

        buttonsLayout = findViewById(R.id.guest_buttons_layout);
        inputsLayout = findViewById(R.id.guest_input);
        pinLayout = findViewById(R.id.guest_link_code_layout);
        usrpswLayout = findViewById(R.id.guest_link_usrpsw_layout);
        View additionalLayoutFor401 = findViewById(R.id.guest_additional);

        // For example, ecCode "401" shows the additional layout, while "204" or a null code hides
        // it.
        if (ecCode != null && (ecCode.equals(RESULT_CODE_401) || ecCode.equals(LoginResponseData.ErrorCode.EC10.getCode()))) {
            additionalLayoutFor401.setVisibility(View.VISIBLE);
        } else {
            additionalLayoutFor401.setVisibility(View.GONE);
        }

        // True when a wrong-code or wrong-credential message was shown; the general error text is
        // filled in only otherwise.
        boolean isUsrPswCodeField = showWrongTypedCode();
        if (!isUsrPswCodeField) {
            showErrorText();
        }

        showMacAndSerial();

        editCodeUsr = (EditText) findViewById(R.id.guest_link_usr);
        editCodePsw = (EditText) findViewById(R.id.guest_link_psw);

        editLinkCode = (EditText) findViewById(R.id.guest_link_code);
        Button submitBtn = (Button) findViewById(R.id.guest_submit_btn);
        submitBtn.setOnClickListener(submitCode);
        editCodePsw.setOnEditorActionListener(onEditorSubmitCode);
        editLinkCode.setOnEditorActionListener(onEditorSubmitCode);

        tvNoServerConnection = findViewById(R.id.guest_no_network_connection);
        tvNoServerConnection.setVisibility(View.GONE);

        // For any other code, the choice buttons keep their layout visibility and get no click
        // listeners.
        if (ecCode != null && (ecCode.equals(RESULT_CODE_204) || ecCode.equals(LoginResponseData.ErrorCode.EC12.getCode()) || ecCode.equals(RESULT_CODE_401) || ecCode.equals(LoginResponseData.ErrorCode.EC10.getCode()))) {
            pinMainBtn.setVisibility(View.VISIBLE);
            usrpswMainBtn.setVisibility(View.VISIBLE);
            pinMainBtn.setOnClickListener(pinClickListener);
            usrpswMainBtn.setOnClickListener(usrPswClickListener);
        }

        asyncTaskForCheckServerConnection.execute();

        View refreshMainBtn = findViewById(R.id.guest_refresh_btn);
        if (refreshMainBtn != null) {
            refreshMainBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Refresh starts whatever init class the application reports; this screen is
                    // not finished here.
                    Intent intent = new Intent(GuestStbActivity.this, ((AppTordanor) getApplication()).getInitActivityClass());
                    startActivity(intent);
                }
            });
            // The refresh button receives the initial focus when it exists.
            refreshMainBtn.requestFocus();
        }

        View settingsMainBtn = findViewById(R.id.guest_settings_btn);
        if (settingsMainBtn != null) {
            settingsMainBtn.setOnClickListener(settingsClickListener);
        }

        View backBtn = findViewById(R.id.guest_back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToButtonsLayout();
                }
            });
        }

    }

    /**
     * Hides only the container; the next choice button sets the visibility of both groups again.
     */
    private void switchToButtonsLayout() {
        buttonsLayout.setVisibility(View.VISIBLE);
        inputsLayout.setVisibility(View.GONE);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background check, and a cancelled AsyncTask runs
        // onCancelled instead of onPostExecute, so the notice is not touched after destruction.
        asyncTaskForCheckServerConnection.cancel(true);
        asyncTaskForCheckServerConnection = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override public void onBackPressed() {
        // Back from an input group returns to the choice buttons. Only back from the choice
        // buttons leaves the screen and calls returnBaseUrl. The groups keep their own visibility
        // when their container hides, so the container tells which is shown.
        if (inputsLayout.getVisibility() == View.VISIBLE) {
            switchToButtonsLayout();
        } else {
            super.onBackPressed();
            RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication());
        }
    }

    private void showMacAndSerial() {

        TextView textMac = (TextView) findViewById(R.id.guest_mac);
        TextView textSerial = (TextView) findViewById(R.id.guest_serial);
        TextView textVersion = (TextView) findViewById(R.id.guest_app_version);

        if (textVersion != null) {
            String ver = getString(com.tordanor.android.core.R.string.error_version, ((AppTordanor) getApplication()).getApplicationVersion());
            textVersion.setText(ver);
        }

        LoginData loginData = LogInUtil.getLoginData(getApplicationContext());
        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();
        // A missing MAC or serial is replaced by a placeholder string, then each value is put into
        // its labelled format string.
        if (macAddress == null) macAddress = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);
        if (serialNumber == null) serialNumber = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);

        macAddress = getString(com.tordanor.android.core.R.string.error_mac, macAddress);
        serialNumber = getString(com.tordanor.android.core.R.string.error_serial, serialNumber);

        textMac.setText(macAddress);
        textSerial.setText(serialNumber);
    }

    private void showErrorText() {
        TextView textError = (TextView) findViewById(R.id.guest_error_text);
        if (textError != null) {

            // Each line is converted from HTML on its own and followed by a newline, and the
            // response code follows once. For example, "A\nB" with code "401" gives "A\nB\n401".
            String[] messages = message.split("\n");
            SpannableStringBuilder htmlMessage = new SpannableStringBuilder();
            for (String message : messages) {
                Spanned spanned;
                // API 24 and later take an explicit legacy mode; older versions use the
                // one-argument form, which has the same legacy behaviour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(message);
                }
                htmlMessage.append(spanned);
                htmlMessage.append("\n");
            }
            // A null code adds nothing, so the text then ends with the last line's newline.
            htmlMessage.append(ecCode != null ? ecCode : "");
            textError.setText(htmlMessage);
        }
    }

    private boolean showWrongTypedCode() {
        boolean isUsrPsw = false;
        TextView mWrongTypedCode = (TextView) findViewById(R.id.guest_wrong_typed_code);
        // Cleared first so no earlier text is left when neither extra is present.
        mWrongTypedCode.setText("");
        if (wrongCode != null) {
            String mErrorCode;
            // For example, a wrongCode of "1234" is formatted into the wrong-code message, while
            // "" uses the message for an empty code.
            if (!wrongCode.isEmpty()) {
                mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code, wrongCode);
            } else {
                mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code_empty);
            }
            mWrongTypedCode.setText(mErrorCode);
            mWrongTypedCode.setVisibility(View.VISIBLE);
            // Set to true in the link code case too, not only for user and password.
            isUsrPsw = true;
        } else if (wrongUsrPsw != null) {
            String errorCode = getString(com.tordanor.android.core.R.string.error_wrong_username_password);
            mWrongTypedCode.setText(errorCode);
            mWrongTypedCode.setVisibility(View.VISIBLE);
            isUsrPsw = true;
        } else {
            mWrongTypedCode.setVisibility(View.GONE);
        }
        return isUsrPsw;
    }

    /**
     * The link code group is checked first; if neither group is visible, nothing is sent. For
     * example, with the user group visible, login(null, usr, psw) is called.
     */
    private void sendCode() {
        if (pinLayout.getVisibility() == View.VISIBLE) {
            LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), this);
            logInUtil.login(editLinkCode.getText().toString(), null, null);
        } else if (usrpswLayout.getVisibility() == View.VISIBLE) {
            LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), this);
            logInUtil.login(null, editCodeUsr.getText().toString(), editCodePsw.getText().toString());
        }
    }

    @Override
    public boolean isSplash() {
        return true;
    }
}
