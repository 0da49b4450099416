/*
 * Single-method sink that a loader hands each fetched page to.
 */
package com.tordanor.android.core.ui.common.pagination;

/**
 * Takes the data pages a loader brings.
 */
public interface DataKeeper<T> {
    void addMediaData(T data);
}
