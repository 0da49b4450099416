package com.tordanor.android.core.utils;

import android.support.annotation.Nullable;

/**
 * Static helpers shared by the three UIs: device identity, preferences, time and text.
 */
public final class UtilsCore {

    private UtilsCore() {
    }

    /**
     * An empty string becomes null; anything else is returned as it is.
     */
    @Nullable
    public static String setNullInsteadEmpty(@Nullable String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
