/*
 * Category implements it by returning its own name and id.
 */
package com.tordanor.android.core.data;

/**
 * An entry of a filter drop-down.
 */
public interface FilterItem {
    CharSequence getItemName();

    long getItemId();
}
