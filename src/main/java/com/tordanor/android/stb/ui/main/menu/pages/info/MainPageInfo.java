/*
 * Shows a page of device and account details for the set-top box. Each constructor inflates the
 * layout into this view and caches every label. refreshData then reads the stored user account and
 * writes one value into each label. If no account is stored, refreshData changes nothing, so the
 * labels keep their earlier text. The boolean setVisibility from MainPageInterface shows or hides
 * the whole page.
 */
package com.tordanor.android.stb.ui.main.menu.pages.info;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;

public class MainPageInfo extends FrameLayout implements MainPagesLayout.MainPageInterface {

    /**
     * Device-section labels. They are null until initComponent has inflated the layout, so
     * refreshData must not run before a constructor finishes.
     */
    private TextView devDeviceID, devDeviceModel, devDeviceSoftwareVersion, devTordanorNoraVersion, devLocalIP, devExternalIP,
                    devISP, devNetwork, devTimeZone, devAppVersion;

    /**
     * Account-section labels, filled from the same UserAccount as the device labels.
     */
    private TextView accAccountID, accUserID, accPackage, accDevices;

    public MainPageInfo(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Every constructor calls this after super. The lookups must follow the inflate call, because
     * the label views exist only once the layout is attached to this view.
     */
    public void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_info, this);
        devDeviceID = findViewById(R.id.main_page_info_device_id);
        devDeviceModel = findViewById(R.id.main_page_info_device_model);
        devDeviceSoftwareVersion = findViewById(R.id.main_page_info_device_software_version);
        devTordanorNoraVersion = findViewById(R.id.main_page_info_device_tordanor_nora_version);
        devLocalIP = findViewById(R.id.main_page_info_device_local_ip);
        devExternalIP = findViewById(R.id.main_page_info_device_external_ip);
        devISP = findViewById(R.id.main_page_info_device_isp);
        devNetwork = findViewById(R.id.main_page_info_device_network);
        devTimeZone = findViewById(R.id.main_page_info_device_timezone);
        devAppVersion = findViewById(R.id.main_page_info_device_app_version);

        accAccountID = findViewById(R.id.main_page_info_account_id);
        accUserID = findViewById(R.id.main_page_info_user_id);
        accPackage = findViewById(R.id.main_page_info_package);
        accDevices = findViewById(R.id.main_page_info_devices);

    }

    @Override
    public void refreshData() {
        // The account is read through the application context. A null result skips every update
        // below.
        UserAccount userAccount = UtilsCore.getUserAccout(getContext().getApplicationContext());
        if(userAccount != null) {
            devDeviceID.setText(userAccount.getDeviceIdentifier());
            devDeviceModel.setText(userAccount.getDeviceModel());
            // Shows the numeric SDK level of the running system, such as 28, not a release name.
            devDeviceSoftwareVersion.setText(String.valueOf(Build.VERSION.SDK_INT));
            devTordanorNoraVersion.setText(userAccount.getVersion());
            // Tries getIPAddress with true first and with false if that gives an empty string. If
            // both are empty it shows the literal "localhost". Because isEmpty is called on the
            // result, getIPAddress must return a string rather than null.
            String ipStr = UtilsCore.getIPAddress(true);
            if(ipStr.isEmpty()) {
                ipStr = UtilsCore.getIPAddress(false);
            }
            if (ipStr.isEmpty()) {
                ipStr = "localhost";
            }
            devLocalIP.setText(ipStr);
            devExternalIP.setText(userAccount.getDeviceExternalIP());
            devISP.setText(userAccount.getDeviceISP());
            // The type of the device's active network, e.g. ETHERNET or WIFI.
            NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, and then the label is
            // cleared to an empty string.
            devNetwork.setText(network != null ? network.getTypeName() : "");
            devTimeZone.setText(userAccount.getTimezone());

            // The view's context must be an Activity whose application is an AppTordanor. Otherwise
            // either cast throws ClassCastException.
            AppTordanor application = (AppTordanor)((Activity)getContext()).getApplication();
            String appVersion = application.getApplicationVersion();
            devAppVersion.setText(appVersion);

            // Account fields come from the same account object as the device fields, so both
            // sections stay in step on each refresh.
            accAccountID.setText(userAccount.getAccountNumber());
            accUserID.setText(userAccount.getSubscriberName());
            accPackage.setText(userAccount.getPackageName());
            accDevices.setText(userAccount.getDevices());

        }
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Maps true to VISIBLE and false to GONE, so a hidden page takes no layout space.
        setVisibility(visibility ? VISIBLE : GONE);
    }
}
