package com.tordanor.android.core;

/**
 * Marks an activity that does not cover the whole screen and reports its start.
 */
public interface NotFullScreenActivityStartReportable {
}
