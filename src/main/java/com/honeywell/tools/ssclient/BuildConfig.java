package com.honeywell.tools.ssclient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.honeywell.tools.ssclient";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eda";
  public static final String BUILD_TIME = "28965929";
  public static final int VERSION_CODE = 513020097;
  public static final String VERSION_NAME = "5.13.02.0097";
  // Fields from product flavor: eda
  public static final boolean DEBUG_FLAG = false;
  public static final boolean IN_MEMORY_DB = false;
  public static final long GIT_TIMESTAMP = 1737954470;
  public static final String GIT_SHA = "ea5c38cb";
}
