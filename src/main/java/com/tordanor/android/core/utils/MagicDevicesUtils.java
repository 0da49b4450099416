/*
 * Keeps a fixed table of known device models with their known issues, and copies a matching
 * entry's issues onto a device description. loadIssues compares the given DeviceModelInFo with
 * each table entry using equals and, on a match, assigns that entry's issuesSet to it.
 * handleIssues only logs a non-empty issue set.
 */
package com.tordanor.android.core.utils;

import android.content.Context;
import android.util.Log;

import com.tordanor.android.core.data.DeviceModelInFo;
import com.tordanor.android.core.data.Issues;

import java.util.Set;

public class MagicDevicesUtils {

    static final int VERSION_NUMBER_IS_ABSENT = -1;
    public static final int VERSION_NUMBER = 1;

    /**
     * Package-visible shared-preference key names for the Build fields of a device.
     */
    final static String PREFS_KEY_BUILD_HARDWARE = "PREFS_KEY_Build_HARDWARE";
    final static String PREFS_KEY_BUILD_PRODUCT = "PREFS_KEY_Build_PRODUCT";
    final static String PREFS_KEY_BUILD_MODEL = "PREFS_KEY_Build_MODEL";
    final static String PREFS_KEY_BUILD_DEVICE = "PREFS_KEY_Build_DEVICE";
    final static String PREFS_KEY_BUILD_MANUFACTURER = "PREFS_KEY_Build_MANUFACTURER";
    final static String PREFS_KEY_BUILD_BOARD = "PREFS_KEY_Build_BOARD";
    final static String PREFS_KEY_BUILD_BRAND = "PREFS_KEY_Build_BRAND";
    final static String PREFS_KEY_BUILD_ISSUES = "PREFS_KEY_Build_ISSUSSUES";

    /**
     * Each entry gives seven strings followed by its issue; their order must match the
     * DeviceModelInFo constructor's parameters for equals to match real devices.
     */
    private static final DeviceModelInFo[] allMagicDevices =
            new DeviceModelInFo[]{
                    new DeviceModelInFo("bigfish",
                            "HiSTBAndroidV5",
                            "A301_Hybroad",
                            "bigfish",
                            "Hisilicon",
                            "A301",
                            "A301_Hybroad",
                            Issues.BoxHasTouchScreenFinger
                    ),
                    new DeviceModelInFo("rk30sdk",
                            "UGOOS",
                            "UT2",
                            "rk30board",
                            "UGOOS",
                            "UGOOS-UT2",
                            "UT2",
                            Issues.BoxHasTouchScreenFinger
                    )
            };

    public static void handleIssues(Context context, Set<String> issues) {

        // A null or empty set produces no log output.
        if (issues != null && !issues.isEmpty()) {
            Log.d("MagicDevicesUtils", "ApplicationTordanor Set<String> issues= " + issues);
        }
    }

    static void loadIssues(DeviceModelInFo deviceModelInFo) {

        // A later match overwrites an earlier one, and with no match issuesSet is left as it was.
        // The assigned set is the table entry's own object.
        for (DeviceModelInFo magicDevice : allMagicDevices) {
            if (magicDevice.equals(deviceModelInFo))
                deviceModelInFo.issuesSet = magicDevice.issuesSet;

        }
    }

}
