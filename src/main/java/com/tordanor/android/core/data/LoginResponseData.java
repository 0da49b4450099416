/*
 * The parsed login reply, with a status, an optional error code and user data, plus enums naming
 * the codes and statuses known here. getErrorCodeEnum maps the raw code text onto ErrorCode by
 * exact match with each constant's name.
 */
package com.tordanor.android.core.data;

/**
 * The reply of android/auth: a status, an error code when refused, and the user data when
 * accepted.
 */
public class LoginResponseData {
    private String status;
    private String errorCode;
    private UserData userData;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public UserData getUserData() {
        return userData;
    }

    /**
     * The error code as a constant, or null when there is none or it is not known here.
     */
    public ErrorCode getErrorCodeEnum() {
        for (ErrorCode code : ErrorCode.values()) {
            // The match is exact and case-sensitive against the constant name: "EC12" gives EC12,
            // but "ec12" gives null. Renaming a constant changes what it matches.
            if (code.getCode().equals(errorCode)) {
                return code;
            }
        }
        return null;
    }

    public enum ErrorCode {
        /** The device is already assigned to another subscriber. */
        EC03,
        /** The device is not known; treated like HTTP 401. */
        EC10,
        /** The code or credentials are wrong; treated like HTTP 204. */
        EC12;

        public String getCode() {
            return name();
        }
    }

    public enum ResponseStatus {
        OK("OK");

        private final String statusValue;

        ResponseStatus(String statusValue) {
            this.statusValue = statusValue;
        }

        public String getStatusValue() {
            return statusValue;
        }
    }
}
