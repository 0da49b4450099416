/*
 * CatchupHelper and Vod implement it by returning their entity id, a fixed statistics type and
 * media kind, and never locked.
 */
package com.tordanor.android.core.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Anything a player can be switched to: a channel, a movie or a catch-up.
 */
public interface MediaObject {
    long getMediaId();

    @Nullable
    MediaStatisticsType getMediaStatisticType();

    boolean isLocked();

    String getName();

    @NonNull
    MediaType getMediaType();
}
