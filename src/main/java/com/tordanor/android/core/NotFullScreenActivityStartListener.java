/*
 * Single no-argument callback, so a lambda or method reference can implement it.
 */
package com.tordanor.android.core;

/**
 * Told just before an activity that does not cover the whole screen starts above it.
 */
public interface NotFullScreenActivityStartListener {
    void onNotFullScreenActivityStart();
}
