package com.brameno.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.brameno.android";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 128;
  public static final String VERSION_NAME = "2.6.0";
  // Fields from build type: debug
  public static final String API_ENDPOINT = "http://localhost:8089";
  public static final String FAKE_ENDPOINT = "http://fake-api.wifiservice.example";
  public static final String GCM_ENVIRONMENT = "production";
  public static final boolean GOOGLE_ANALYTICS_ENABLED = true;
  public static final String HOTSPOT_ENDPOINT = "https://hotspot.wifiservice.example";
  public static final boolean CRASHLYTICS_ENABLED = true;
  public static final String LOGIN_ENDPOINT = "http://localhost:8089/oauth2/token";
  public static final String MQTT_ENDPOINT = "tcp://localhost:1883";
  public static final String OAUTH_CLIENT_ID = "";
  public static final String STRIPE_KEY = "";
  public static final String OAUTH_CLIENT_SECRET = "";
}
