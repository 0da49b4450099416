/*
 * Constant names are stored as strings in DeviceModelInFo.issuesSet, so renaming a constant
 * changes the stored text.
 */
package com.tordanor.android.core.data;

/**
 * Known faults of particular device models.
 */
public enum Issues {
    BoxHasTouchScreenFinger
}
