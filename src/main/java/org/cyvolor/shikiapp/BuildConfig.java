package org.cyvolor.shikiapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.cyvolor.darkshiki";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DarkShiki";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "alpha-0.7.0";
  public static final String USER_AGENT = "DarkShiki";
}
