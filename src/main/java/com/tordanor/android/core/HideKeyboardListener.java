/*
 * Single no-argument callback, onKeyboardHide; the implementer decides what follows.
 */
package com.tordanor.android.core;

public interface HideKeyboardListener {
    void onKeyboardHide();
}
