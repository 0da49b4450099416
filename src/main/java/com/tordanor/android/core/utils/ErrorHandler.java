/*
 * Builds an intent for the error activity the app names, turns a failure, a server reply or plain
 * text into colored, HTML-escaped lines, and starts it. describe makes the text, createIntent
 * wraps it together with the response code, and start launches it and may close the caller. The
 * public show methods differ only in which of throwable, response and login data they pass.
 */
package com.tordanor.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;

import java.util.Locale;

import retrofit2.Response;

/**
 * Shows errors on the application's error screen (the guest screen). The screen always gets an
 * "error_message" (HTML, one line per reason), the server's "response_code" when there was a
 * reply, and the code or credentials that were refused.
 */
public class ErrorHandler {
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final String EXTRA_WRONG_CODE = "wrong_code";
    public static final String EXTRA_WRONG_USR = "wrong_usr";
    public static final String EXTRA_WRONG_PSW = "wrong_psw";
    public static final String EXTRA_RESPONSE_CODE = "response_code";

    /**
     * Same as showErrorWithRelogin, but the caller stays open.
     */
    public static void showErrorWithLogin(AppTordanor app, Context context, @Nullable Throwable throwable,
                                          @Nullable Response response, @Nullable LoginData loginData) {
        showErrorWithRelogin(app, context, throwable, response, loginData, false);
    }

    /**
     * A link code or user name and password in loginData go along as the refused ones. With
     * finishCaller the calling activity closes behind the error screen.
     */
    public static void showErrorWithRelogin(AppTordanor app, Context context, @Nullable Throwable throwable,
                                            @Nullable Response response, @Nullable LoginData loginData, boolean finishCaller) {
        Intent intent = createIntent(app, context, describe(context, throwable, response), response);
        if (loginData instanceof LoginData.LoginDataWithCode) {
            String code = ((LoginData.LoginDataWithCode) loginData).getLinkCode();
            // A missing link code is sent as an empty string, so a code login always carries this
            // extra.
            intent.putExtra(EXTRA_WRONG_CODE, code != null ? code : "");
        } else if (loginData instanceof LoginData.LoginDataWithUsrPsw) {
            intent.putExtra(EXTRA_WRONG_USR, ((LoginData.LoginDataWithUsrPsw) loginData).getUserName());
            intent.putExtra(EXTRA_WRONG_PSW, ((LoginData.LoginDataWithUsrPsw) loginData).getPassword());
        }
        start(context, intent, finishCaller);
    }

    /**
     * The message is used as it is, and with no response the response code extra is null.
     */
    public static void showSimpleError(AppTordanor app, Context context, String message) {
        start(context, createIntent(app, context, message, null), false);
    }

    public static void showNetworkError(AppTordanor app, Context context, @Nullable Throwable throwable, @Nullable Response response) {
        showErrorWithLogin(app, context, throwable, response, null);
    }

    public static void showThrowableError(AppTordanor app, Context context, Throwable throwable) {
        showErrorWithLogin(app, context, throwable, null, null);
    }

    /**
     * True when the reply holds no version, i.e. the server answered with something else.
     */
    public static boolean internalErrorCheck(@Nullable ApiVersion apiVersion) {
        return apiVersion == null || TextUtils.isEmpty(apiVersion.getApiVersion());
    }

    private static String describe(Context context, @Nullable Throwable throwable, @Nullable Response response) {
        StringBuilder message = new StringBuilder();
        if (throwable != null) {
            // A throwable without a message is shown with the text "null".
            message.append(context.getString(R.string.error_network, String.valueOf(throwable.getMessage())));
        }
        if (response != null) {
            // The newline only separates the two reasons; createIntent splits on it again to make
            // one HTML line per reason.
            message.append(message.length() > 0 ? "\n" : "")
                    .append(context.getString(R.string.error_server_reply, response.code() + " " + response.message()));
        }
        // With neither a throwable nor a response, the generic unknown-error text is shown.
        return message.length() > 0 ? message.toString() : context.getString(R.string.error_unknown);
    }

    /**
     * The error code of a refused login when the body has one, else the HTTP status.
     */
    @Nullable
    private static String responseCode(@Nullable Response response) {
        if (response == null) {
            return null;
        }
        Object body = response.body();
        // A refused login carries its own code in the body. Any other body, or a login body
        // without a code, falls back to the status, for example "401".
        if (body instanceof LoginResponseData && ((LoginResponseData) body).getErrorCodeEnum() != null) {
            return ((LoginResponseData) body).getErrorCodeEnum().getCode();
        }
        return String.valueOf(response.code());
    }

    private static Intent createIntent(AppTordanor app, Context context, String message, @Nullable Response response) {
        // The mask drops the alpha byte so the color fits six hex digits: 0xFFFF0000 gives
        // "#FF0000".
        String color = String.format(Locale.ROOT, "#%06X", app.getErrorTextColor() & 0xFFFFFF);
        StringBuilder html = new StringBuilder();
        // Each line is escaped on its own, so server text can't add markup, and is wrapped in a
        // font tag; the lines stay joined by newlines.
        for (String line : message.split("\n")) {
            html.append(html.length() > 0 ? "\n" : "").append("<font color='").append(color).append("'>")
                    .append(TextUtils.htmlEncode(line)).append("</font>");
        }
        Intent intent = new Intent(context, app.getErrorActivityClass());
        intent.putExtra(EXTRA_ERROR_MESSAGE, html.toString());
        // Null when there was no response.
        intent.putExtra(EXTRA_RESPONSE_CODE, responseCode(response));
        return intent;
    }

    private static void start(Context context, Intent intent, boolean finishCaller) {
        // A context that is not an activity can only start the error screen in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The caller is finished only after the error screen has been started, and only when the
        // caller is an activity.
        if (finishCaller && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
