/*
 * A single constant, Default; no other placement is defined here.
 */
package com.tordanor.android.core.data;

/**
 * How a channel is placed in the list.
 */
public enum OrderType {
    Default
}
