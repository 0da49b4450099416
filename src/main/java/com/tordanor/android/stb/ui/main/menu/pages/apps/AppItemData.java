/*
 * Holds an installed app's ApplicationInfo, display name and icon for one entry of the apps page;
 * all three start null and are filled through the setters, which store the given objects as they
 * are.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * An installed app as the apps page shows it.
 */
public class AppItemData {
    private ApplicationInfo applicationInfo;
    private String appName;
    private Drawable icon;

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
