package com.renbetro.client.customer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.renbetro.client.customer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_001";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2.1.3";
}
