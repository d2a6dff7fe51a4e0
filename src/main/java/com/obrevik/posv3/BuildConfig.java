package com.obrevik.posv3;

/** Compile-time constants for the {@code direct} build. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obrevik.posv3";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "direct";
    public static final int VERSION_CODE = 1000000;
    public static final String VERSION_NAME = "1.0.0";
    /** App-update manifest URL. */
    public static final String UPDATE_MANIFEST = "https://downloads.vendor.example/pos-android/latest.json";
}
