package com.belvatix.koreandictionary;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belvatix.koreandictionary";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.5";
  // Fields from default config.
  public static final int VERSION_CODE = 135;
}
