/*
 * A read-only holder of account and device details as text. Nothing in the class assigns its
 * fields and it has no setters, so a new instance returns null from every getter until something
 * writes the private fields directly. Values such as devices or timezone stay strings and are not
 * parsed here, so any number or zone format is kept exactly as received.
 */
package com.tordanor.android.core.data;

/**
 * The account and device details of GET api/account. Every value is text, as the screens show it.
 * startPage and themeVideoType choose the touch UI's first tab and its video.
 */
public class UserAccount {
    private String accountNumber;
    private String subscriberName;
    private String packageName;
    private String devices;
    private String locationShort;
    private String timezone;
    private String deviceIdentifier;
    private String deviceModel;
    private String version;
    private String deviceExternalIP;
    private String deviceISP;
    /**
     * Kept as plain text; nothing here checks it against a list of pages.
     */
    private String startPage;
    private String themeVideoType;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getSubscriberName() {
        return subscriberName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDevices() {
        return devices;
    }

    public String getLocationShort() {
        return locationShort;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceExternalIP() {
        return deviceExternalIP;
    }

    public String getDeviceISP() {
        return deviceISP;
    }

    public String getStartPage() {
        return startPage;
    }

    public String getThemeVideoType() {
        return themeVideoType;
    }
}
