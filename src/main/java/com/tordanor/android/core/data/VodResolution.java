/*
 * The two resolution choices for VOD streams, SD and HD.
 */
package com.tordanor.android.core.data;

public enum VodResolution {
    SD, HD
}
