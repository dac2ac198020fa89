package com.teltario.mbsw.vivowatch_2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teltario.mbsw.vivowatch_2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1630030091;
  public static final String VERSION_NAME = "3.0.30.13";
  public static final boolean LOG_DEBUG = true;
  public static final String API_devkey = "API_devkey";
  public static final String API_devid = "API_devid";
  public static final String AsusSW = "asus";
  public static final String Vivobaby = "asus123sw";
}
