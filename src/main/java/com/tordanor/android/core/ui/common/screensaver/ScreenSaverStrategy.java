/*
 * The three calls a screen uses to start, delay and stop the screen saver timer.
 */
package com.tordanor.android.core.ui.common.screensaver;

/**
 * When the screen saver comes: after a time without input on the resumed screen.
 */
public interface ScreenSaverStrategy {
    /**
     * Any input puts a planned screen saver off again.
     */
    void anyEvent();

    void planScreenSaver();

    void cancelScreenSaver();
}
