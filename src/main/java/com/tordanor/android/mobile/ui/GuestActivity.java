/*
 * Shows the screen reached after a failed login. It reads the error message, the rejected
 * credentials and the response code from the launching intent, then shows the device MAC address,
 * serial number, app version and error text. The response code decides which extra sections and
 * retry buttons appear. The retry buttons open one GuestDialog, in pin-code mode or
 * username/password mode, and its submit passes the typed values to LogInUtil.login. A background
 * task checks whether the server can be reached and shows a notice if it cannot. Enter, D-pad
 * center or the refresh button restart the login flow through InitMobileActivity.
 */
package com.tordanor.android.mobile.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

import java.net.URL;

public class GuestActivity extends FundActivity {
    public final static int PERMISSION_RESULT = 200;

    /**
     * Compared in onCreate with the intent's "response_code" extra, alongside LoginResponseData
     * error codes, to choose which sections are visible.
     */
    public static final String RESULT_CODE_401 = "401";
    public static final String RESULT_CODE_202 = "202";
    public static final String RESULT_CODE_403 = "403";
    public static final String RESULT_CODE_204 = "204";

    public static final String TAG_LOGIN = "LOGIN";
    /**
     * Bundle keys that carry the open dialog's input across recreation; onSaveInstanceState writes
     * non-null values only for the mode that was showing.
     */
    public static final String SAVE_INSTANCE_STATE_USR = "saved_username";
    public static final String SAVE_INSTANCE_STATE_PSW = "saved_password";
    public static final String SAVE_INSTANCE_STATE_CODE = "saved_linkcode";

    /**
     * The IME "send" action on the pin-code field submits a pin-code login; returning false for
     * other actions leaves them to default handling.
     */
    TextView.OnEditorActionListener onEditorSubmitCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCode(true);
                return true;
            }
            return false;
        }
    };

    /**
     * Set on the password field, so "send" there submits a username/password login.
     */
    TextView.OnEditorActionListener onEditorSubmitPsw = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCode(false);
                return true;
            }
            return false;
        }
    };

    /**
     * The dialog's login button gets one of these two listeners, chosen by mode in
     * showInputDialog.
     */
    View.OnClickListener onPincodeSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode(true);
        }
    };

    View.OnClickListener onUsrPswSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode(false);
        }
    };

    View.OnClickListener onCloseDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) alertDialog.dismiss();
        }
    };

    /**
     * These open the dialog without the warning, because the user chose to retry.
     */
    View.OnClickListener onPinCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInputDialog(true, false);
        }
    };

    View.OnClickListener onUsrPswClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInputDialog(false, false);
        }
    };

    private AlertDialog alertDialog;
    private GuestDialog guestDialog;

    /**
     * The wrong* values prefill the dialog fields, and when present they also reopen the dialog at
     * start.
     */
    private String message;
    private String wrongCode;
    private String wrongUsr;
    private String wrongPsw;
    /**
     * Null when the intent has no "response_code"; each comparison against it checks for null
     * first.
     */
    @Nullable
    private String ecCode;
    private View tvNoServerConnection;

    @Override
    public boolean isSplash() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isRestoredFromSavedInstanceState = false;
        message = getIntent().getStringExtra("error_message");
        wrongCode = getIntent().getStringExtra("wrong_code");
        wrongUsr = getIntent().getStringExtra("wrong_usr");
        wrongPsw = getIntent().getStringExtra("wrong_psw");
        ecCode = getIntent().getStringExtra("response_code");

        // Saved state overrides the intent. A saved code clears the user and password, and a saved
        // user or password clears the code. For example, a rotation with the pin dialog open and
        // "12" typed gives wrongCode "12", null user and password, and the restored flag set. If
        // the bundle holds none of these keys, the intent values stay and the restored flag stays
        // false.
        if (savedInstanceState != null) {
            String savedCode = savedInstanceState.getString(SAVE_INSTANCE_STATE_CODE);
            if (savedCode != null) {
                wrongCode = savedCode;
                wrongUsr = null;
                wrongPsw = null;
                isRestoredFromSavedInstanceState = true;
            } else {
                String savedUsr = savedInstanceState.getString(SAVE_INSTANCE_STATE_USR);
                String savedPsw = savedInstanceState.getString(SAVE_INSTANCE_STATE_PSW);
                if (savedPsw != null) {
                    wrongPsw = savedPsw;
                    wrongCode = null;
                    isRestoredFromSavedInstanceState = true;
                }
                if (savedUsr != null) {
                    wrongUsr = savedUsr;
                    wrongCode = null;
                    isRestoredFromSavedInstanceState = true;
                }
            }
        }

        setContentView(R.layout.activity_guest);
        View additionalLayoutFor401 = findViewById(R.id.guest_additional);
        // The extra section shows only for 401 or EC10.
        if (ecCode != null && (ecCode.equals(RESULT_CODE_401) || ecCode.equals(LoginResponseData.ErrorCode.EC10.getCode()))) {
            additionalLayoutFor401.setVisibility(View.VISIBLE);
        } else {
            additionalLayoutFor401.setVisibility(View.GONE);
        }

        View buttonsLayout = findViewById(R.id.guest_buttons);
        View showPinCode = findViewById(R.id.guest_pincode_button);
        View showUsrPsw = findViewById(R.id.guest_usrpsw_button);
        View showPinCodeLabel = findViewById(R.id.guest_pincode_label);
        View showUsrPswLabel = findViewById(R.id.guest_usrpsw_label);

        showPinCode.setOnClickListener(onPinCodeClickListener);
        showPinCodeLabel.setOnClickListener(onPinCodeClickListener);

        showUsrPsw.setOnClickListener(onUsrPswClickListener);
        showUsrPswLabel.setOnClickListener(onUsrPswClickListener);

        // The dialog view is built once and reused for both modes; createAlertDialog must run
        // before showWrongTypedDialog, which shows alertDialog.
        guestDialog = new GuestDialog(GuestActivity.this);
        createAlertDialog(guestDialog);
        // A restored dialog reopens without the warning, because the user has already seen it.
        showWrongTypedDialog(isRestoredFromSavedInstanceState);
        showMacAndSerial();
        showErrorText();
        // Hidden until the server check fails; it is looked up before the task starts, so
        // onPostExecute finds it set.
        tvNoServerConnection = findViewById(R.id.guest_no_network_connection);
        tvNoServerConnection.setVisibility(View.GONE);

        // Retry buttons appear only for 204, EC12, 401 or EC10, and take focus so key navigation
        // starts on them.
        if (ecCode != null &&
                (
                        ecCode.equals(RESULT_CODE_204) ||
                                ecCode.equals(LoginResponseData.ErrorCode.EC12.getCode()) ||
                                ecCode.equals(RESULT_CODE_401) ||
                                ecCode.equals(LoginResponseData.ErrorCode.EC10.getCode())
                )
                ) {
            buttonsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.requestFocus();
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }

        // An AsyncTask instance can execute only once; each activity instance runs this field's
        // task here, and onDestroy cancels it.
        asyncTaskForCheckServerConnection.execute();

        View tryAgainBtn = findViewById(R.id.guest_refresh_btn);
        if (tryAgainBtn != null) {
            // Restarts the whole init and login flow rather than retrying in place.
            tryAgainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InitMobileActivity.startInit(GuestActivity.this);
                }
            });
        }
    }

    /**
     * Wraps the dialog view in an AlertDialog and stores it in alertDialog, which the show and
     * dismiss paths use.
     */
    private AlertDialog createAlertDialog(GuestDialog guestDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(guestDialog);
        alertDialog = builder.create();

        return alertDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask skips onPostExecute, so no view is touched on a destroyed
        // activity.
        asyncTaskForCheckServerConnection.cancel(true);
        asyncTaskForCheckServerConnection = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only key-ups that no focused view consumed arrive here; Enter or D-pad center restarts
        // the login flow, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            InitMobileActivity.startInit(GuestActivity.this);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tells RequestEngine to return to its base URL once the user backs out of this screen.
        RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication());
    }

    /**
     * The version line is set only if its view exists. A null MAC or serial is replaced by a
     * placeholder string before being formatted into its label, so the labels always show text.
     */
    private void showMacAndSerial() {
        final TextView textMac = (TextView) findViewById(R.id.guest_mac);
        final TextView textSerial = (TextView) findViewById(R.id.guest_serial);
        final TextView textVersion = (TextView) findViewById(R.id.guest_app_version);

        if (textVersion != null) {
            String ver = getString(R.string.error_version, ((AppTordanor) getApplication()).getApplicationVersion());
            textVersion.setText(ver);
        }
        LoginData loginData = LogInUtil.getLoginData(getApplicationContext());
        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();

        if (macAddress == null) {
            macAddress = getString(R.string.error_null_mac_or_serial);
        }
        if (serialNumber == null) {
            serialNumber = getString(R.string.error_null_mac_or_serial);
        }

        macAddress = getString(R.string.error_mac, macAddress);
        serialNumber = getString(R.string.error_serial, serialNumber);

        textMac.setText(macAddress);
        textSerial.setText(serialNumber);
    }

    private void showErrorText() {
        TextView textError = (TextView) findViewById(R.id.guest_error_text);
        if (textError != null) {
            // Each newline-separated line is parsed as HTML on its own, and the response code
            // follows once, after the last line. API 24+ needs the two-argument fromHtml; older
            // versions only have the one-argument form.
            String[] messages = message != null ? message.split("\n") : new String[0];
            SpannableStringBuilder htmlMessage = new SpannableStringBuilder();
            Spanned spanned;
            for (String message : messages) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(message);
                }
                htmlMessage.append(spanned);
                htmlMessage.append("\n");
            }
            htmlMessage.append(ecCode != null ? ecCode : "");

            textError.setText(htmlMessage);
        }
    }

    /**
     * Pin-code mode wins when a code is present. Username/password mode needs both values, so with
     * only wrongUsr set no dialog opens. The warning shows only when the values come from the
     * intent and not from saved state.
     */
    private void showWrongTypedDialog(boolean isRestored) {
        if (wrongCode != null) {
            showInputDialog(true, !isRestored);
        } else if (wrongUsr != null && wrongPsw != null) {
            showInputDialog(false, !isRestored);
        }
    }

    /**
     * Fields that do not belong to the chosen mode are passed as null. The dialog is dismissed
     * right after login starts.
     */
    private void sendCode(boolean pinCode) {
        if (pinCode) {
            new LogInUtil((AppTordanor) getApplication(), GuestActivity.this).login(guestDialog.getEditTextCode().getText().toString(), null, null);
        } else {
            new LogInUtil((AppTordanor) getApplication(), GuestActivity.this).login(null,
                    guestDialog.getEditTextUsr().getText().toString(),
                    guestDialog.getEditTextPsw().getText().toString());
        }

        if (alertDialog != null) alertDialog.dismiss();
    }

    /**
     * Mode, listeners and prefilled text are set again on every call, because one dialog view
     * serves both modes; a null value leaves the field empty.
     */
    private void showInputDialog(boolean pinCode, boolean showWarning) {
        guestDialog.setDialogType(pinCode, showWarning);
        guestDialog.getDialogCloseBtn().setOnClickListener(onCloseDialogClick);

        guestDialog.getDialogLoginBtn().setOnClickListener(pinCode ? onPincodeSubmit : onUsrPswSubmit);
        guestDialog.getEditTextCode().setText(wrongCode);
        guestDialog.getEditTextCode().setOnEditorActionListener(onEditorSubmitCode);

        guestDialog.getEditTextUsr().setText(wrongUsr);
        guestDialog.getEditTextPsw().setText(wrongPsw);

        guestDialog.getEditTextPsw().setOnEditorActionListener(onEditorSubmitPsw);

        if (alertDialog == null) createAlertDialog(guestDialog);
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only an open dialog is saved, and the other mode's keys are written as null so that
        // onCreate's null checks pick the right mode. The dialog is dismissed here, and onCreate
        // reopens it from the saved text.
        Log.d(TAG_LOGIN, "AlertDialog " + alertDialog.isShowing());

        if (alertDialog.isShowing()) {
            if (guestDialog.isPinCode()) {
                outState.putString(SAVE_INSTANCE_STATE_CODE, guestDialog.getEditTextCode().getText().toString());
                outState.putString(SAVE_INSTANCE_STATE_USR, null);
                outState.putString(SAVE_INSTANCE_STATE_PSW, null);
            } else {
                outState.putString(SAVE_INSTANCE_STATE_CODE, null);
                outState.putString(SAVE_INSTANCE_STATE_USR, guestDialog.getEditTextUsr().getText().toString());
                outState.putString(SAVE_INSTANCE_STATE_PSW, guestDialog.getEditTextPsw().getText().toString());
            }
            alertDialog.dismiss();
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * The ping to the working host is tried first, and the HTTP connection check to the working
     * URL runs only if the ping fails. Both run off the main thread.
     */
    private AsyncTask<Void, Void, Boolean> asyncTaskForCheckServerConnection = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
            URL url = RequestEngine.getInstance((AppTordanor) getApplication()).getWorkingUrl();
            String host = RequestEngine.getInstance((AppTordanor) getApplication()).getWorkingHost();

            return (UtilsCore.isSuccessfulServerPing(host) || UtilsCore.isServerConnection(url));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // This runs on the main thread; only a failed check changes the view, and success
            // leaves the notice hidden.
            if (!aBoolean) {
                if (tvNoServerConnection != null) tvNoServerConnection.setVisibility(View.VISIBLE);
            }
        }
    };
}
