package com.bi.JEPCO;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bi.JEPCO";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "2.2";
  public static final Boolean DEBUG_MODE = false;
}
