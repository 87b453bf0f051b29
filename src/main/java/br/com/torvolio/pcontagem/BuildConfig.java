package br.com.torvolio.pcontagem;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.torvolio.pcontagem";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.1.0";
  public static final int VERSION_CODE = 32;
}
