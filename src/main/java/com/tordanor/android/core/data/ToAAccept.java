/*
 * Carries one flag that is false until setAccepted is called, so a fresh instance reads as not
 * accepted.
 */
package com.tordanor.android.core.data;

/**
 * The answer to the terms of agreement.
 */
public class ToAAccept {
    private boolean accepted;

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
