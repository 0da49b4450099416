package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric SDK entry point, which cannot be had here. It holds the kits it is
 * started with and sends nothing.
 */
public class Fabric {
    private static Fabric instance;

    private final Crashlytics[] kits;

    private Fabric(Crashlytics[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        // Each call replaces the instance and ignores the context; Fabric keeps its first.
        instance = new Fabric(kits);
        return instance;
    }
}
