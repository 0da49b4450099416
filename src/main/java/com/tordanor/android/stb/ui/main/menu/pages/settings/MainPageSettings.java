/*
 * Shows a settings page. Four text entries each open a system settings screen, and a checkbox
 * mirrors a stored player option. On construction the checkbox is loaded from
 * UtilsCore.getPlayerOpt and only then gets its change listener. After that, every toggle is
 * written back through savePlayerOpt. refreshData reloads the stored value, so changes made
 * elsewhere appear when the page is refreshed.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;

public class MainPageSettings extends LinearLayout implements MainPagesLayout.MainPageInterface {

    /**
     * Clickable entries. Each opens its own system settings screen.
     */
    private TextView network, display, deviceInfo, settings;

    private CheckBox playerCheckBox;

    public MainPageSettings(Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageSettings(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageSettings(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageSettings(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_settings, this);
        network = findViewById(R.id.main_page_settings_wifi_settings);
        display = findViewById(R.id.main_page_settings_display_settings);
        deviceInfo = findViewById(R.id.main_page_settings_device_info_settings);
        settings = findViewById(R.id.main_page_settings_device_settings);

        // Checkbox for the stored player option. The UI and the stored value are kept equal
        // through the listener and refreshData.
        playerCheckBox = findViewById(R.id.main_page_settings_player_check_box);

        // The listener fields are initialised before the constructor body calls initComponent, so
        // they are already non-null here.
        network.setOnClickListener(onWiFiClickListener);
        display.setOnClickListener(onDisplayClickListener);
        deviceInfo.setOnClickListener(onDeviceInfoClickListener);
        settings.setOnClickListener(onDeviceSettings);

        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        playerCheckBox.setChecked(UtilsCore.getPlayerOpt(getContext()));
        playerCheckBox.setOnCheckedChangeListener(onPlayerCheckedChangeListener);
    }

    @Override
    public void refreshData() {
        // The listener is attached at this point. If the stored value differs from the checkbox,
        // setChecked fires onCheckedChanged, which saves that same value again.
        playerCheckBox.setChecked(UtilsCore.getPlayerOpt(getContext()));
    }

    @Override
    public void setVisibility(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Each entry builds an Intent for a system Settings action and starts it from this view's
     * context.
     */
    View.OnClickListener onWiFiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            getContext().startActivity(intent);
        }
    };

    View.OnClickListener onDisplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            getContext().startActivity(intent);
        }
    };

    View.OnClickListener onDeviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
            getContext().startActivity(intent);
        }
    };

    View.OnClickListener onDeviceSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            getContext().startActivity(intent);
        }
    };

    /**
     * Persists the new checked state, whether it came from a user toggle or from refreshData.
     */
    CompoundButton.OnCheckedChangeListener onPlayerCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("Check", " playerCheckBox " + playerCheckBox.isChecked() + " isChecked " + isChecked);
            UtilsCore.savePlayerOpt(getContext(), isChecked);
        }
    };

}
