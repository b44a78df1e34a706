package tv.miroro.basis.component.location;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.miroro.basis.component.location";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "miroro";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
