package it.obvaria.bikeactivityfree;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.obvaria.bikeactivityfree";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 258;
  public static final String VERSION_NAME = "1.60.30";
}
