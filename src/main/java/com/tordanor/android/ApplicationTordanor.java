/*
 * Sets up the app process and supplies app-wide configuration to core code through AppTordanor.
 * onCreate applies a theme, starts crash reporting with device details attached as custom keys,
 * and passes detected device issues to MagicDevicesUtils. Most answers depend on two checks made
 * fresh on every call: whether the device uses D-pad navigation, and UtilsCore.isSdkMoreThan16().
 * Together these pick one of three UI families (mobile, stb, stb16) for themes, activity classes
 * and colors. Build identity and server settings come straight from BuildConfig, and no selection
 * result is cached between calls.
 */
package com.tordanor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.MagicDevicesUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.ToAActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.utils.UtilsMobile;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.utils.UtilsStb;
import com.tordanor.android.stb16.ui.InitStb16Activity;
import com.tordanor.android.stb16.ui.ToAStb16Activity;
import com.tordanor.android.stb16.ui.main.MainActivity;
import com.tordanor.android.stb16.utils.UtilsStb16;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.Set;

public class ApplicationTordanor extends Application implements AppTordanor {
    private RefWatcher refWatcher;

    /**
     * MultiDex.install runs after super.attachBaseContext because it needs the base context that
     * call sets up.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Touch (non-D-pad) devices get the mobile theme. D-pad devices get the stb theme when
        // isSdkMoreThan16() is true and the stb16 theme otherwise, the same split the activity
        // getters below use.
        if (!UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            UtilsMobile.refreshTheme(this);
        } else {
            if (UtilsCore.isSdkMoreThan16()) {
                UtilsStb.refreshTheme(this);
            } else {
                UtilsStb16.refreshTheme(this);
            }
        }

        super.onCreate();

        // Crash reporting is built disabled in debug builds. Fabric.with must run before the
        // Crashlytics.setString calls below, because those static calls go to the instance
        // registered here.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(BuildConfig.DEBUG)
                .build();
        Crashlytics crashlytics = new Crashlytics.Builder()
                .core(crashlyticsCore)
                .build();
        Fabric.with(this, crashlytics);

        // The login data supplies MAC and serial identifiers. The MAC address is also combined
        // with the Android ID to build the hardware string.
        LoginData loginData = LogInUtil.getLoginData(this);
        String hardwareInfo = UtilsCore.getHardwareInfo(UtilsCore.getAndroidId(this), loginData.getMacAddress());
        Crashlytics.setString("MAC", loginData.getMacAddress());
        Crashlytics.setString("MACType", loginData.getMacAddressType());
        Crashlytics.setString("Serial", loginData.getSerialNumber());
        Crashlytics.setString("SerialType", loginData.getSerialNumberType());
        Crashlytics.setString("VersionSerialType", loginData.getVersionSerialNumberType());
        Crashlytics.setString("HardWare", hardwareInfo);
        Crashlytics.setString("isTouchScreenConfiguration ", String.valueOf(UtilsCore.isTouchScreenConfiguration(this)));
        Crashlytics.setString("TouchScreenConfiguration ", UtilsCore.getTouchScreenConfiguration(this));
        Crashlytics.setString("isDPadMethodNavigationConfiguration", String.valueOf(UtilsCore.isDPadMethodNavigationConfiguration(this)));
        Crashlytics.setString("NavigationMethodConfiguration ", UtilsCore.getNavigationMethodConfiguration(this));
        Crashlytics.setString("MagicDevicesVersion ", String.valueOf(MagicDevicesUtils.VERSION_NUMBER));

        Set<String> devicesIssues = UtilsCore.getDevicesIssues(this);
        // A null or empty issue set is reported as "none found". The set itself, possibly null, is
        // still passed on to handleIssues.
        Crashlytics.setString("DeviceIssues ", (devicesIssues == null || devicesIssues.isEmpty()) ? "none found" : devicesIssues.toString());
        MagicDevicesUtils.handleIssues(this, devicesIssues);
    }

    public static void watchObject(Context context, Object object, String msg) {
    }

    public static void watchObject(Context context, Object object) {
    }

    @Override
    public InputStream getCertificate() {
        // Opens a new stream on the bundled certificate resource on each call. The caller owns the
        // stream and must close it.
        return getApplicationContext().getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed);
    }

    @Override
    public Class<? extends Activity> getErrorActivityClass() {
        // D-pad devices use the stb guest screen for errors, whatever their SDK level. Touch
        // devices use the mobile guest screen.
        return UtilsCore.isDPadMethodNavigationConfiguration(this) ? GuestStbActivity.class : GuestActivity.class;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return UtilsCore.isDPadMethodNavigationConfiguration(this) ? (UtilsCore.isSdkMoreThan16() ? MainStbActivity.class : MainActivity.class) : MainActivityMobile.class;
    }

    @Override
    public Class<? extends Activity> getToAActivityClass() {
        // Only a D-pad device failing isSdkMoreThan16() gets ToAStb16Activity. Every other case,
        // including D-pad devices passing the check, returns the mobile ToAActivity.
        return UtilsCore.isDPadMethodNavigationConfiguration(this) ? (UtilsCore.isSdkMoreThan16() ? ToAActivity.class : ToAStb16Activity.class) : ToAActivity.class;
    }

    @Override
    public Class<? extends Activity> getInitActivityClass() {
        return UtilsCore.isDPadMethodNavigationConfiguration(this) ? (UtilsCore.isSdkMoreThan16() ? InitStbActivity.class : InitStb16Activity.class) : InitMobileActivity.class;
    }


    @Override
    public String getServerUrl() {
        // Appends "/wbs/" to the configured server base, so a base already ending in a slash would
        // produce a double slash.
        return BuildConfig.SERVER_URL + "/wbs/";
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
        return BuildConfig.STB_LAUNCHER;
    }

    /**
     * for debugging
     */
    @Override
    public boolean isDebug() {
        // Returns a fixed false, independent of BuildConfig.DEBUG, which controls only whether
        // crash reporting is enabled.
        return false;
    }

    @Override
    public int getErrorTextColor() {
        // D-pad devices reuse the stb or stb16 highlighted text color. Touch devices read the
        // error color resource: through Context.getColor on API 23 (M) and above, and through the
        // older Resources.getColor below that.
        return UtilsCore.isDPadMethodNavigationConfiguration(this) ?
                (UtilsCore.isSdkMoreThan16() ? UtilsStb.getHighlightedTextColor(this) : UtilsStb16.getHighlightedTextColor(this))
                : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getColor(R.color.error_message_text_color) : getResources().getColor(R.color.error_message_text_color));
    }
}
