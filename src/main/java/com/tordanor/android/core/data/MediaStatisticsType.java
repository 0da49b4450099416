/*
 * The constant names are the server's spellings, so renaming one changes that text.
 */
package com.tordanor.android.core.data;

/**
 * Media kinds as the server names them, in channel lists and statistics.
 */
public enum MediaStatisticsType {
    TV, RADIO, VOD, CATCHUP
}
