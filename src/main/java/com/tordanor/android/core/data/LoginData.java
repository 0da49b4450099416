/*
 * A request body carrying the device's identity for login, with two subclasses that add either a
 * link code or a user name and password. A subclass is built from an existing LoginData through
 * the package-private copy constructor, which takes over all eight identity fields, and then gets
 * its own fields through setters. The copy goes field by field: strings are shared references, and
 * later setter calls on the source do not reach the copy.
 */
package com.tordanor.android.core.data;

/**
 * The device identity posted to android/auth. The link-code and user/password forms add their own
 * fields to the same body.
 */
public class LoginData {
    private String serialNumber;
    private String macAddress;
    private String macAddressType;
    private String serialNumberType;
    private String versionSerialNumberType;
    /**
     * Defaults to 0 when never set or when copied from null data.
     */
    private int algorithmUsed;
    private String model;
    private String authCode;

    /**
     * Leaves every string null and algorithmUsed at 0; values come only through the setters.
     */
    public LoginData() {
    }

    /**
     * Copies the identity of the given data; a null one leaves every field empty.
     */
    LoginData(LoginData data) {
        // With null data the copy is left blank (strings null, algorithmUsed 0) rather than
        // throwing.
        if (data != null) {
            serialNumber = data.serialNumber;
            macAddress = data.macAddress;
            macAddressType = data.macAddressType;
            serialNumberType = data.serialNumberType;
            versionSerialNumberType = data.versionSerialNumberType;
            algorithmUsed = data.algorithmUsed;
            model = data.model;
            authCode = data.authCode;
        }
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddressType() {
        return macAddressType;
    }

    public void setMacAddressType(String macAddressType) {
        this.macAddressType = macAddressType;
    }

    public String getSerialNumberType() {
        return serialNumberType;
    }

    public void setSerialNumberType(String serialNumberType) {
        this.serialNumberType = serialNumberType;
    }

    public String getVersionSerialNumberType() {
        return versionSerialNumberType;
    }

    public void setVersionSerialNumberType(String versionSerialNumberType) {
        this.versionSerialNumberType = versionSerialNumberType;
    }

    public int getAlgorithmUsed() {
        return algorithmUsed;
    }

    public void setAlgorithmUsed(int algorithmUsed) {
        this.algorithmUsed = algorithmUsed;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Adds linkCode, which the copied identity does not include, so it stays null until
     * setLinkCode is called.
     */
    public static class LoginDataWithCode extends LoginData {
        private String linkCode;

        public LoginDataWithCode(LoginData data) {
            super(data);
        }

        public String getLinkCode() {
            return linkCode;
        }

        public void setLinkCode(String linkCode) {
            this.linkCode = linkCode;
        }
    }

    public static class LoginDataWithUsrPsw extends LoginData {
        private String userName;
        private String password;

        /**
         * Starts with the copied identity only; userName and password stay null until they are
         * set.
         */
        public LoginDataWithUsrPsw(LoginData data) {
            super(data);
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
