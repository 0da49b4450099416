/*
 * Checks that the server's API major version is supported and offers an app update when needed.
 * checkApiVersion stores the listener and requests the version through RequestEngine.
 * versionRetrofitCallback then parses the major number and calls toOld or success on that stored
 * listener. showUpdateDialog is static and independent; it opens the store page for the given
 * application id.
 */
package com.tordanor.android.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

public class VersionUtil {

    /**
     * Highest server API major version this client accepts.
     */
    private static final int COMPABLE_SERVER_API_VERSION = 3;
    private AppTordanor appTordanor;
    private Context context;
    /**
     * Replaced by each checkApiVersion call; the callback always reports to the most recent
     * listener.
     */
    private VersionResultListener versionResult;

    public VersionUtil(AppTordanor appTordanor, Context context) {
        this.appTordanor = appTordanor;
        this.context = context;
    }

    public void checkApiVersion(VersionResultListener versionResult) {
        this.versionResult = versionResult;
        // Without a network only an error is shown, and the listener is never called.
        if (UtilsCore.isNetworkAvailable(context)) {
            RequestEngine.getInstance(appTordanor).getApiVersion(versionRetrofitCallback);
        } else {
            ErrorHandler.showSimpleError(appTordanor, context, context.getString(R.string.error_text_no_network_connection));
        }
    }

    private final RetrofitMigrationCallback<ApiVersion> versionRetrofitCallback = new RetrofitMigrationCallback<ApiVersion>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(ApiVersion responseData, Response response) {
            // When the body is flagged as an internal error, a relogin error is shown and the
            // listener is not called.
            if (ErrorHandler.internalErrorCheck(responseData)) {
                ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, null, true);
            } else {
                String version = responseData.getApiVersion();
                Log.d("V", " success version " + version);
                // The major version is the text before the first '.', so the string must contain a
                // dot. For example, "4.2" gives 4, which is above 3, so toOld is called, while
                // "3.9" gives 3, so success is called.
                String majorVersion = version.substring(0, version.indexOf('.'));
                if (Integer.valueOf(majorVersion) > COMPABLE_SERVER_API_VERSION) {
                    Log.d("V", " success version toOld " + version);
                    // Being called here means the server's API is newer than this client supports,
                    // so this app is the one out of date.
                    versionResult.toOld();
                } else {
                    Log.d("V", " success version ");
                    versionResult.success();
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            ErrorHandler.showNetworkError(appTordanor, context, throwable, response);
        }
    };


    public static void showUpdateDialog(final AppTordanor appTordanor, final Activity activity, final String applicationId) {
        // Nothing is shown for an activity that is finishing.
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("It is necessary to update the application");
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Tries the store app's market: URI first. If no activity handles it, the
                    // https store page is opened instead. If that also fails, an error is shown.
                    try {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)));
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            String url = "https://play.google.com/store/apps/details?id=" + applicationId;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            activity.startActivity(i);
                            dialog.dismiss();
                        } catch (ActivityNotFoundException anf) {
                            ErrorHandler.showSimpleError(appTordanor, activity, activity.getString(R.string.error_can_not_find_google_play));
                        }
                    }
                }
            });
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing also finishes the activity, so the user cannot continue past the
                    // dialog without updating.
                    dialog.dismiss();
                    activity.finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * toOld is called when the server's API major version is above the supported one, and success
     * otherwise.
     */
    public interface VersionResultListener {
        void success();

        void toOld();
    }
}
