package com.amazon.apay.commonlibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.amazon.apay.commonlibrary";
  public static final String BUILD_TYPE = "release";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String PUBLISH_CRASH_EVENTS_ENDPOINT = "https://amazonpay.amazon.in/v3/sdk/crash-events";
  public static final String PUBLISH_EVENTS_METADATA_ENDPOINT = "https://amazonpay.amazon.in/v3/sdk/events-metadata";
  public static final String PUBLISH_METRIC_EVENTS_ENDPOINT = "https://amazonpay.amazon.in/v3/sdk/metric-events";
  public static final String VERSION_NAME = "L.1.0.0";
}
