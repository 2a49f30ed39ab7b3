package com.evvivan.chihiro.arcamera;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.arcamera";

    public static final boolean DEBUG = false;
    public static final boolean NOAD = false;

    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.2";
    public static final String BUILD_TYPE = "release";
}
