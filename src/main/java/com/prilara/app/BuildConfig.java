package com.prilara.app;

/**
 * 构建配置
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prilara.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "oppo";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "2.05";
    public static final boolean ENABLE_ONE_CLICK_LOGIN = false;
    public static final String GY_APP_ID = "YOUR_GY_APP_ID";
    public static final String GY_CHANNEL = "oppo";
}
