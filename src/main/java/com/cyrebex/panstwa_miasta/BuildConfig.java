package com.cyrebex.panstwa_miasta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyrebex.panstwa_miasta";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000093;
  public static final String VERSION_NAME = "1.0.93";
}
