/*
 * toa is an untyped Object, so only whether it is null can be relied on; there are no setters.
 */
package com.tordanor.android.core.data;

/**
 * What a successful login returns. A non-null toa means terms of agreement wait to be accepted;
 * pinCode is the parental PIN of the subscriber's locked channels.
 */
public class UserData {
    private Object toa;
    private String pinCode;

    public String getPinCode() {
        return pinCode;
    }

    public Object getToa() {
        return toa;
    }
}
