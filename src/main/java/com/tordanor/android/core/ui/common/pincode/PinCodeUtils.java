/*
 * Keeps one process-wide time of the last right PIN, shared by every PIN prompt, and compares
 * typed codes with the PIN saved in the user data. PinCodeLogic sets that time, and pinCodeCheck
 * reads it to decide whether a locked object must ask again.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;

/**
 * The parental lock: a locked channel asks for the subscriber's PIN, which comes with the login,
 * and after a right entry it stays open for a while.
 */
public class PinCodeUtils {
    /**
     * How long locked channels stay open after a right PIN.
     */
    public static final long SUCCESS_GRACE_TIME_MS = 10 * 60 * 1000;

    /**
     * Zero means no right PIN since start or since the last reset, so every locked object asks.
     */
    private static long lastSuccessTime;

    public static void resetLastSuccessTime() {
        lastSuccessTime = 0;
    }

    static void setLastSuccessTime(long time) {
        lastSuccessTime = time;
    }

    /**
     * True when the object is locked and no right PIN was entered within the grace time.
     */
    public static boolean pinCodeCheck(MediaObject mediaObject) {
        // With a success at time t, a check at t+600000 still passes, and a check at t+600001 asks
        // again.
        return mediaObject.isLocked() && (lastSuccessTime == 0 || System.currentTimeMillis() - lastSuccessTime > SUCCESS_GRACE_TIME_MS);
    }

    static boolean isPinCodeCorrect(Context context, String pinCode) {
        UserData userData = UtilsCore.getUserData(context);
        // False when no user data or no PIN is saved; the match is exact, character for character.
        return userData != null && userData.getPinCode() != null && userData.getPinCode().equals(pinCode);
    }

    /**
     * Shows each entered digit as an asterisk.
     */
    public static class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, View view) {
            return new CharSequence() {
                @Override
                public int length() {
                    return source.length();
                }

                @Override
                public char charAt(int index) {
                    return '*';
                }

                @Override
                public CharSequence subSequence(int start, int end) {
                    return source.subSequence(start, end);
                }

                @Override
                public String toString() {
                    // A zero-filled array of length() chars, with each '\0' replaced, gives as
                    // many asterisks as were typed: "1234" shows as "****".
                    return new String(new char[length()]).replace('\0', '*');
                }
            };
        }
    }
}
