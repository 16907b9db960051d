package com.zalmemex.turnbased.warsteps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmemex.turnbased.warsteps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.4.96";
  // Fields from product flavor: googleplay
  public static final String EXTRA_STORE = "GooglePlay";
}
