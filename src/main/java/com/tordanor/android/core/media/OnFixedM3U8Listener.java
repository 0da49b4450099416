/*
 * A callback with two outcomes: the written playlist file, or a failure with no detail.
 */
package com.tordanor.android.core.media;

import java.io.File;

/**
 * Told when a catch-up playlist has been written locally with absolute segment URLs, or could not
 * be.
 */
public interface OnFixedM3U8Listener {
    void onFixed(File file);

    void onError();
}
