package com.talrovo.rac;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talrovo.rac";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 52;
    public static final String VERSION_NAME = "1.46.0 NOV 23";
}
