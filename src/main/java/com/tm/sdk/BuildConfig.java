package com.tm.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.tm.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "pub";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int BUILD_MODE = 1;
  public static final String SDK_VERSION = "4.1.2";
  public static final String NDK_VERSION = "3.6.0";
  public static final String BUILD_TIME = "190724-113201";
  public static final String XIAOWO_VERSION = "2.0.1_20190719";
}
