package com.tordanor.android.core.data;

/**
 * What a successful login returns. A non-null toa means terms of agreement wait to be accepted.
 */
public class UserData {
    private Object toa;

    public Object getToa() {
        return toa;
    }
}
