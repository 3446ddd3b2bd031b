package com.honeywell.tools.honeywellsinapsapi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.honeywell.tools.honeywellsinapsapi";
  public static final boolean DEBUG_FLAG = BuildConfig.DEBUG;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  @Deprecated
  public static final String APPLICATION_ID = "com.honeywell.tools.honeywellsinapsapi";
}
