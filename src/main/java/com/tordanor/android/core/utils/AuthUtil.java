/*
 * Derives a login code from the device identity and the time, changing once per five-minute
 * period.
 */
package com.tordanor.android.core.utils;

import java.util.Locale;

/**
 * The time-based auth code touch devices send with their login.
 */
public class AuthUtil {
    /**
     * A code stays the same for this long.
     */
    static final long AUTH_CODE_PERIOD_MS = 5 * 60 * 1000;

    /**
     * The upper-case MD5 of the serial, the MAC and the current five-minute period.
     */
    public static String getAuthCode(String serial, String macAddress, long timeMillis) {
        // Integer division gives the period index: 600000 and 899999 ms both give 2, so both give
        // the same code.
        return UtilsCore.md5(serial + "|" + macAddress + "|" + timeMillis / AUTH_CODE_PERIOD_MS).toUpperCase(Locale.ROOT);
    }
}
