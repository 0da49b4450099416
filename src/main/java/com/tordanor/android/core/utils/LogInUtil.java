/*
 * Runs a device login against the server and sends the user to the next screen based on the reply.
 * A public logIn/login call builds a LoginData from identifiers cached in shared preferences, or
 * from freshly derived ones, and sends it through RequestEngine with the loginResponse callback.
 * When a link code or a user name and password are given, it also records a LoginStrategy that is
 * used only if that device login is rejected. On success the credentials and user data are saved,
 * and either a terms-of-agreement screen or the main screen is opened. The anonymous callbacks
 * read the instance fields context, loginData, loginStrategy and moveToMainMenu when replies
 * arrive, so those fields are shared state between the calls and the callbacks.
 */
package com.tordanor.android.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.TordanorLoginException;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;

import retrofit2.Response;

public class LogInUtil {
    /**
     * MAC type recorded when no MAC address could be read and one had to be derived from the
     * serial number's hashCode.
     */
    private static final String GENERATED_MAC_ADDRESS_TYPE = "generatedFromSerial";
    /**
     * Set as the MAC type whenever new identifiers are derived; it is overwritten with the
     * generated type only if no MAC address is obtained.
     */
    static final String HARDWARE_NETWORK_MAC_ADDRESS_TYPE = "eth0";

    private static final String HEADER_LOCATION = "Location";
    private static final String INTENT_PARAM_TOA_ANNOUNCEMENT = "TOA ANNOUNCEMENT";
    /**
     * Intent extra keys written by the startInit overloads when the init activity is reopened with
     * entered login data.
     */
    public static final String KEY_ENTERED_AUTH_CODE = "KEY_ENTERED_AUTH_CODE";
    public static final String KEY_ENTERED_AUTH_PSW = "KEY_ENTERED_AUTH_PSW";
    public static final String KEY_ENTERED_AUTH_USR = "KEY_ENTERED_AUTH_USR";
    public static final String KEY_IS_SERIAL_NUMBER_GENERATE = "KEY_IS_SERIAL_NUMBER_GENERATE";
    private static final Pattern MAC_ADDRESS_REPLACE_PATTERN = Pattern.compile("[:-]");
    private static final String MOVE_TO_MAIN_SCREEN = "Move_To_Main_Screen";
    /**
     * Extra key that carries the class name of the context that opened the main screen.
     */
    public static final String RUNNING_CONTEXT = "running_context";
    private static final Pattern SERIAL_NUMBER_REPLACE_PATTERN = Pattern.compile("\\s*");

    private AppTordanor appTordanor;
    private Context context;
    private LoginData loginData;
    private LoginObserver loginObserver;
    private LoginStrategy loginStrategy;
    /**
     * Defaults to true and is changed only by logIn(boolean); the value stays in place for every
     * later call on this instance.
     */
    private boolean moveToMainMenu = true;
    /**
     * Handles the reply to the device login request sent by loginSimple.
     */
    private final RetrofitMigrationCallback<UserData> loginResponse = new RetrofitMigrationCallback<UserData>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(UserData responseData, Response response) {
            Log.d("TAG", "Success from InitActivity");
            // Credentials are saved only after the server accepts them; loginData is the object
            // built by the most recent loginSimple.
            UtilsCore.saveLoginCredentials(context, loginData);
            UtilsCore.saveUserData(context, responseData);
            // The observer is notified before any navigation happens, including when a
            // terms-of-agreement check follows.
            if (loginObserver != null) loginObserver.onLoginSuccess();

            // A true result means the ToA message was requested, so navigation is left to
            // toaResponse, which hands moveToMainMenu on to the ToA screen instead of opening the
            // main screen here.
            if (!termsOfAgreementCheckIfNeeded(responseData)) {
                if (moveToMainMenu) {
                    moveToMainScreen(context);
                }
            }
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            // A null response means no HTTP reply arrived, so only the throwable describes the
            // failure.
            if (response == null) {
                ErrorHandler.showErrorWithLogin(appTordanor, context, throwable, null, null);
            } else if (response.code() == 401 || (response.body() instanceof LoginResponseData && LoginResponseData.ErrorCode.EC10 == ((LoginResponseData) response.body()).getErrorCodeEnum())) {
                // A nonzero algorithm marker leads to UtilsCore.trySerialAlgorithm and then a new
                // login. logIn() passes no code or credentials, so loginStrategy keeps its current
                // value for the next rejection.
                if (UtilsCore.getUsedSerialAlgorithm(context) != 0) {
                    UtilsCore.trySerialAlgorithm(context, false);
                    logIn();
                } else if (loginStrategy == null) {
                    ErrorHandler.showErrorWithRelogin(appTordanor, context, throwable, response, null, true);
                } else {
                    // Sends the link code or user/password request; its outcome arrives in
                    // codeCallBack.
                    loginStrategy.sendRequest();
                }
            } else {
                Log.d("TAG", "Error from InitActivity");
                ErrorHandler.showErrorWithLogin(appTordanor, context, throwable, response, null);
            }
        }
    };

    /**
     * Receives the announcement list requested by termsOfAgreementCheckIfNeeded and opens the ToA
     * screen with it.
     */
    private final RetrofitMigrationCallback<AnnouncementList> toaResponse = new RetrofitMigrationCallback<AnnouncementList>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(AnnouncementList responseData, Response response) {
            showTermsOfAgreementScreen(context, responseData, moveToMainMenu);
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            ErrorHandler.showNetworkError(appTordanor, context, throwable, response);
        }
    };

    /**
     * Handles the reply to posting a link code or a user name and password from a LoginStrategy.
     */
    private final RetrofitMigrationCallback<LoginResponseData> codeCallBack = new RetrofitMigrationCallback<LoginResponseData>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(LoginResponseData responseData, Response response) {
            // An OK status reopens the init activity with no extras.
            if (LoginResponseData.ResponseStatus.OK.getStatusValue().equals(responseData.getStatus())) {
                startInit(context);
            } else {
                // For EC03 the init activity is reopened with the strategy's entered data and the
                // serial-regenerate flag set to true. Without a strategy there is no data to pass,
                // so a plain error is shown instead.
                if (LoginResponseData.ErrorCode.EC03 == responseData.getErrorCodeEnum()) {
                    Log.d("LogInUtil", "old 204---ECO3 Device already assigned to another Subscriber");
                    if (loginStrategy == null) {
                        ErrorHandler.showSimpleError(appTordanor, context, "No login data!");
                    } else {
                        loginStrategy.startInit();
                    }
                } else {
                    // Any other error code shows a relogin error. It passes the strategy's data,
                    // which carries the code or credentials, when a strategy exists, and otherwise
                    // the plain device loginData.
                    if (loginStrategy != null) {
                        ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, loginStrategy.getLoginData(), true);
                    } else {
                        ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, loginData, true);
                    }
                }
            }
        }

        @Override
        public void failure(Throwable error, Response response) {
            Log.e(RequestEngine.NETWORK_TAG, " Error on post code request! " + error);
            // Transport failures always pass the plain device loginData, even when a strategy is
            // set.
            ErrorHandler.showErrorWithRelogin(appTordanor, context, error, response, loginData, true);
        }
    };

    public LogInUtil(AppTordanor appTordanor, Context context) {
        this.appTordanor = appTordanor;
        this.context = context;
    }

    public LogInUtil(AppTordanor appTordanor, Context context, LoginObserver loginObserver) {
        this(appTordanor, context);
        this.loginObserver = loginObserver;
    }

    public void logIn(boolean moveToMainMenu) {
        this.moveToMainMenu = moveToMainMenu;
        logIn();
    }

    /**
     * Logs in with a regenerated serial number.
     */
    public void loginWithSerialNumberRegenerate(@Nullable String linkCode, @Nullable String usr, @Nullable String psw) {
        // Passing true makes getLoginData ignore the cached serial number and generate a new one.
        logIn(linkCode, usr, psw, true);
    }

    public void login(@Nullable String linkCode, @Nullable String usr, @Nullable String psw) {
        logIn(linkCode, usr, psw, false);
    }

    public void logIn() {
        logIn(null, null, null, false);
    }

    /**
     * loginSimple must run first, because it refreshes loginData, which the strategy constructors
     * copy. If the network is unavailable, loginData is not refreshed, so the strategy wraps
     * whatever the previous call left (null on a fresh instance). The strategy is only used later,
     * from the callbacks.
     */
    private void logIn(@Nullable String linkCode, @Nullable String usr, @Nullable String psw, boolean isSerialNumberGenerate) {
        loginSimple(isSerialNumberGenerate);
        if (linkCode != null) {
            loginStrategy = new LoginStrategyCode(linkCode);
        } else if (usr != null && psw != null) {
            loginStrategy = new LoginStrategyUsrPsw(usr, psw);
        }
    }

    private void loginSimple(boolean isSerialNumberGenerate) {
        // Without a network no request is sent, so none of the callbacks run for this call.
        if (UtilsCore.isNetworkAvailable(context)) {
            loginData = getLoginData(context.getApplicationContext(), isSerialNumberGenerate);
            try {
                RequestEngine.getInstance(appTordanor).doLogin(loginData, loginResponse);
            } catch (TordanorLoginException e) {
                e.printStackTrace();
                ErrorHandler.showSimpleError(appTordanor, context, "No login data!");
            }
        } else {
            ErrorHandler.showSimpleError(appTordanor, context, context.getString(R.string.error_text_no_network_connection));
        }
    }

    /**
     * Reuses the MAC address and serial number stored in "Shared_Pref" when both are present, and
     * otherwise derives a new set. For example, on a first run both are null, so the MAC type
     * becomes eth0, the version marker is set, the MAC comes from getMacAddress(alg) and the
     * serial comes from hardware info. If the hardware serial is null, a random serial is
     * generated instead and saved.
     */
    private static LoginData getLoginData(Context context, boolean isSerialNumberIsGenerated) {
        LoginData loginData = new LoginData();
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);
        String macAddress = sharedPreferences.getString("Device_Gen_MacAddress", null);
        String serialNumber = sharedPreferences.getString("Device_Gen_Serial", null);
        String macType = sharedPreferences.getString("PREFS_DEVICE_MAC_ADDRESS_TYPE", null);
        String serialNumberType = sharedPreferences.getString("PREFS_SERIAL_NUMBER_TYPE", null);
        String versionSerialNumberType = sharedPreferences.getString("PREFS_VERSION_SERIAL_NUMBER_TYPE", null);
        // The algorithm marker defaults to 1 when it was never stored; it picks the MAC lookup and
        // is sent with the request.
        int alg = sharedPreferences.getInt("PREFS_IS_NEW_SERIAL_ALGORITHM", 1);
        // Dropping the cached serial forces the derivation branch below, even when a MAC address
        // is cached.
        if (isSerialNumberIsGenerated) {
            serialNumber = null;
        }
        // Only logs the mismatch; the cached values are still used unchanged.
        if (!"1.1 hardwareInfo to encryptMD5 or RandomGenerate".equals(versionSerialNumberType)) {
            Log.e("KEY", "User has old serial number algorithm");
        }
        if (macAddress == null || serialNumber == null) {
            macType = HARDWARE_NETWORK_MAC_ADDRESS_TYPE;
            versionSerialNumberType = "1.1 hardwareInfo to encryptMD5 or RandomGenerate";
            macAddress = UtilsCore.getMacAddress(alg);
            Log.d("MAC", "MAC " + macAddress);
            String androidId = UtilsCore.getAndroidId(context);
            if (isSerialNumberIsGenerated) {
                serialNumber = UtilsCore.generateQuasiSerialNumber();
                serialNumberType = "generateQuasiSerialNumber";
            } else {
                serialNumber = UtilsCore.getQuasiSerialFromHardware(androidId, macAddress);
                serialNumberType = "getQuasiSerialNumberFromHardware";
                // When no serial can be built from hardware info, a generated one is used. Setting
                // the flag makes the saveLoginCredentials call below persist it, so later calls
                // reuse it.
                if (serialNumber == null) {
                    serialNumber = UtilsCore.generateQuasiSerialNumber();
                    serialNumberType = "generateQuasiSerialNumber";
                    isSerialNumberIsGenerated = true;
                }

            }
            // The MAC address is derived from the serial's hashCode and tagged generatedFromSerial
            // instead of eth0.
            if (macAddress == null) {
                macType = GENERATED_MAC_ADDRESS_TYPE;
                macAddress = UtilsCore.generateMacAddress(serialNumber.hashCode());
            }
        }
        Log.d("MAC", "MAC " + macAddress);
        loginData.setSerialNumber(serialNumber);
        loginData.setMacAddress(macAddress);
        loginData.setMacAddressType(macType);
        loginData.setSerialNumberType(serialNumberType);
        loginData.setVersionSerialNumberType(versionSerialNumberType);
        loginData.setAlgorithmUsed(alg);
        loginData.setModel(Build.MODEL);
        // The auth code is computed from the upper-cased serial and MAC plus the current time in
        // milliseconds, except in D-pad navigation configuration, where it is an empty string.
        if (!UtilsCore.isDPadMethodNavigationConfiguration(context)) {
            String auth = AuthUtil.getAuthCode(serialNumber.toUpperCase(), macAddress.toUpperCase(), System.currentTimeMillis());
            loginData.setAuthCode(auth);
        } else {
            loginData.setAuthCode("");
        }

        // Only generated identifiers are saved here; hardware-derived ones are saved by
        // loginResponse once the server accepts them.
        if (isSerialNumberIsGenerated) {
            UtilsCore.saveLoginCredentials(context, loginData);
        }
        return loginData;
    }


    /**
     * Public entry point that never regenerates the serial number.
     */
    public static LoginData getLoginData(Context context) {
        return getLoginData(context, false);
    }

    /**
     * Returns true when the ToA message request was sent, meaning toaResponse now owns navigation.
     */
    private boolean termsOfAgreementCheckIfNeeded(UserData responseData) {
        if (responseData.getToa() == null) {
            return false;
        } else {
            RequestEngine.getInstance(appTordanor).getToAMessage(toaResponse);
            return true;
        }
    }

    private void startInit(Context context) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        context.startActivity(intent);
    }

    /**
     * Both regenerate wrappers always pass true for the serial-regenerate extra.
     */
    private void startUsrPswInitWithSerialNumberRegenerate(Context context, @NonNull LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw) {
        startInit(context, loginDataWithUsrPsw, true);
    }

    private void startCodeInitWithSerialNumberRegenerate(Context context, @NonNull LoginData.LoginDataWithCode loginDataWithCode) {
        startInit(context, loginDataWithCode, true);
    }

    private void startInit(Context context, @NonNull LoginData.LoginDataWithCode loginDataWithCode, boolean isSerialNumberGenerate) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        intent.putExtra(KEY_ENTERED_AUTH_CODE, loginDataWithCode.getLinkCode());
        intent.putExtra(KEY_IS_SERIAL_NUMBER_GENERATE, isSerialNumberGenerate);
        context.startActivity(intent);
    }

    private void startInit(Context context, @NonNull LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw, boolean isSerialNumberGenerate) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        intent.putExtra(KEY_ENTERED_AUTH_USR, loginDataWithUsrPsw.getUserName());
        intent.putExtra(KEY_ENTERED_AUTH_PSW, loginDataWithUsrPsw.getPassword());
        intent.putExtra(KEY_IS_SERIAL_NUMBER_GENERATE, isSerialNumberGenerate);
        context.startActivity(intent);
    }

    private void moveToMainScreen(Context context) {
        Intent intent = new Intent(context, appTordanor.getMainActivityClass());
        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity instance and closes the
        // activities above it, rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(RUNNING_CONTEXT, context.getClass().getName());
        context.startActivity(intent);
    }

    private void showTermsOfAgreementScreen(Context context, AnnouncementList toAMessage, boolean moveToMainScreen) {
        Intent intent = new Intent(context, appTordanor.getToAActivityClass());
        intent.putExtra(INTENT_PARAM_TOA_ANNOUNCEMENT, toAMessage);
        // The ToA screen receives moveToMainMenu, so the main-screen decision is made there.
        intent.putExtra(MOVE_TO_MAIN_SCREEN, moveToMainScreen);
        context.startActivity(intent);
    }

    /**
     * Pairs a copy of the current device loginData with a link code, sends it with postLinkCode,
     * and reopens init with that code on EC03.
     */
    private class LoginStrategyCode implements LoginStrategy {
        private LoginData.LoginDataWithCode loginDataWithCode;

        LoginStrategyCode(String linkCode) {
            loginDataWithCode = new LoginData.LoginDataWithCode(loginData);
            loginDataWithCode.setLinkCode(linkCode);
        }

        @Override
        public void sendRequest() {
            RequestEngine.getInstance(appTordanor).postLinkCode(loginDataWithCode, codeCallBack);
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithCode;
        }

        @Override
        public void startInit() {
            startCodeInitWithSerialNumberRegenerate(context, loginDataWithCode);
        }
    }

    /**
     * Pairs a copy of the current device loginData with a user name and password, sends it with
     * postUsrPsw, and reopens init with them on EC03.
     */
    private class LoginStrategyUsrPsw implements LoginStrategy {
        private LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw;

        LoginStrategyUsrPsw(String usr, String psw) {
            loginDataWithUsrPsw = new LoginData.LoginDataWithUsrPsw(loginData);
            loginDataWithUsrPsw.setUserName(usr);
            loginDataWithUsrPsw.setPassword(psw);
        }

        @Override
        public void sendRequest() {
            RequestEngine.getInstance(appTordanor).postUsrPsw(loginDataWithUsrPsw, codeCallBack);
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithUsrPsw;
        }

        @Override
        public void startInit() {
            startUsrPswInitWithSerialNumberRegenerate(context, loginDataWithUsrPsw);
        }
    }

    /**
     * Alternative login path that is tried when the device login is rejected; its replies all go
     * through codeCallBack.
     */
    private interface LoginStrategy {
        void sendRequest();

        LoginData getLoginData();

        void startInit();
    }

    private RetrofitMigrationCallback<InfoHashDebug> sessionHash = new RetrofitMigrationCallback<InfoHashDebug>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(InfoHashDebug responseData, Response response) {
            UtilsCore.encodeCredentials(context, appTordanor);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            Log.e(RequestEngine.NETWORK_TAG, "Error on get hash");
            Log.e(RequestEngine.NETWORK_TAG, "Error on get hash" + response);
        }
    };

    /**
     * Called on each accepted device login, before any navigation.
     */
    public interface LoginObserver {
        void onLoginSuccess();
    }
}
