package com.prilara.app.auth;

import android.content.Context;
import android.util.Log;

import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.prilara.app.BuildConfig;
import com.prilara.app.privacy.PrivacyConsent;

/**
 * 个推一键登录 SDK 的接入：渠道、AppId、同意隐私政策后只初始化一次、预取号。
 */
public final class GySdkHelper {

    private static final String TAG = "GySdkHelper";
    /** The application the SDK was initialised for (one per process). */
    private static volatile Context initApp;

    private GySdkHelper() {
    }

    public static String channel() {
        return BuildConfig.GY_CHANNEL;
    }

    public static String resolveAppId(Context context) {
        return BuildConfig.GY_APP_ID;
    }

    public static boolean isHuaweiChannel() {
        return "huawei".equalsIgnoreCase(channel());
    }

    public static boolean isInitStarted() {
        return initApp != null;
    }

    /** 用户同意隐私政策前不初始化 SDK；同意后只初始化一次。 */
    public static synchronized void ensureInit(Context context) {
        Context app = context.getApplicationContext();
        if (initApp == app || !PrivacyConsent.hasAgreed(app)) return;
        initApp = app;
        GYManager.getInstance().init(app, resolveAppId(context), channel(), new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                Log.d(TAG, "init onSuccess: " + response.getMsg());
            }

            @Override
            public void onFailed(GYResponse response) {
                Log.e(TAG, "init onFailed: " + response.getMsg());
            }
        });
    }

    /** 预取号；SDK 未初始化（如未同意隐私政策）时由 SDK 回调失败。 */
    public static void preLogin(Context context, int timeoutMs, GyCallBack callBack) {
        ensureInit(context);
        GYManager.getInstance().ePreLogin(timeoutMs, callBack);
    }
}
