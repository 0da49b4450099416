/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.tordanor.android.core;

/**
 * Thrown when a login cannot be sent because the device identity is incomplete.
 */
public class TordanorLoginException extends Exception {
    public TordanorLoginException(String message) {
        super(message);
    }
}
