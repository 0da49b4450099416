package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core kit (see com.crashlytics.android.Crashlytics): it only remembers
 * whether reporting was disabled.
 */
public class CrashlyticsCore {
    /**
     * Only stored; in Crashlytics, disabled(true) turns crash reporting off.
     */
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
