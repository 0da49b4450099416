package com.tordanor.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.smartplayer.netcable";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "set";
  public static final int VERSION_CODE = 123;
  public static final String VERSION_NAME = "2.123.19";
  // Fields from product flavor: set
  public static final String SERVER_URL = System.getProperty("tordanor.server", "https://mw.example");
  public static final Boolean STB_LAUNCHER = false;
}
