/*
 * Holds the version text as received; nothing here parses or compares it.
 */
package com.tordanor.android.core.data;

/**
 * The server's API version, dotted, e.g. "3.1".
 */
public class ApiVersion {
    private String apiVersion;

    public String getApiVersion() {
        return apiVersion;
    }
}
