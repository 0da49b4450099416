/*
 * Ordering uses begin time alone, so two items starting together compare equal whatever their
 * ends.
 */
package com.tordanor.android.core.data;

import android.support.annotation.NonNull;

/**
 * An item with a time span that belongs to a channel, such as a programme or a catch-up. Items
 * sort by their begin time.
 */
public interface ChildItem extends Comparable<ChildItem> {
    long getBegin();

    long getEnd();

    @Override
    default int compareTo(@NonNull ChildItem another) {
        // Long.compare avoids the overflow that subtracting and casting to int could hit; begins
        // of 1000 and 2000 give -1.
        return Long.compare(getBegin(), another.getBegin());
    }
}
