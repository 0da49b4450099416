/*
 * A place to put loaded data, keyed by the id it belongs to.
 */
package com.tordanor.android.mobile.ui.catchup.start;

/**
 * Takes a channel's catch-ups; null data means the channel has none.
 */
public interface DataKeeper<T> {
    void addMediaData(T data, long id);
}
