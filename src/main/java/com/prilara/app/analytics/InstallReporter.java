/*
 * Sends install and launch events through InstallStatsApi, and only after PrivacyConsent.hasAgreed
 * is true. Both events carry the same body: a persisted device id, the app's versionName, a
 * channel string and "android". reportInstallIfNeeded keeps sending until one reply succeeds,
 * tracked by the install_reported flag in the install_stats preferences. reportStart sends on
 * every call. Requests are enqueued asynchronously, and apart from that flag their results are
 * only logged.
 */
package com.prilara.app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

import com.prilara.app.BuildConfig;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.InstallStatsApi;
import com.prilara.app.privacy.PrivacyConsent;

import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 安装统计上报：在用户同意隐私协议后，统计安装次数、启动次数。
 * 渠道使用构建 flavor。
 */
public class InstallReporter {

    private static final String TAG = "InstallReporter";
    private static final String PREF_NAME = "install_stats";
    private static final String KEY_INSTALL_REPORTED = "install_reported";
    private static final String KEY_DEVICE_ID = "device_id";

    /** 获取或生成设备标识，并持久化到 SharedPreferences */
    public static String getOrCreateDeviceId(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        // A stored id always wins, so the first value is kept: one created before consent stays a
        // random UUID even after the user agrees.
        if (id != null && !id.isEmpty()) return id;
        String androidId = null;
        // ANDROID_ID is only read once consent is given. Without consent, or when the lookup fails
        // or returns empty, a random UUID is used.
        if (PrivacyConsent.hasAgreed(app)) {
            try {
                androidId = Settings.Secure.getString(
                        app.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {}
        }
        if (androidId == null || androidId.isEmpty()) {
            androidId = UUID.randomUUID().toString();
        }
        sp.edit().putString(KEY_DEVICE_ID, androidId).apply();
        return androidId;
    }

    /**
     * 安装渠道：1）构建 flavor。2）无 flavor 时退化为 versionName 尾部渠道。
     * 仍为空时统一标记为 common。结果统一带 android_ 前缀。
     */
    public static String getInstallSource(Context context) {
        String ch = null;
        try {
            ch = BuildConfig.FLAVOR;
            // Example: a flavor of " Oppo " becomes "oppo" and then "android_oppo"; a value that
            // already starts with "android_" is returned unchanged.
            if (ch != null) ch = ch.trim().toLowerCase();
        } catch (Throwable ignored) {}
        if (ch == null || ch.isEmpty()) {
            // Used only when the flavor is blank.
            ch = extractFlavorFromVersion(getAppVersion(context));
        }
        if (ch == null || ch.isEmpty()) {
            ch = "common";
        }
        return ch.startsWith("android_") ? ch : ("android_" + ch);
    }

    private static InstallStatsApi createApi(Context context) {
        return ApiClient.get(context.getApplicationContext(), null).create(InstallStatsApi.class);
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName or a failed lookup gives an empty string, which
            // extractFlavorFromVersion treats as no channel.
            return info.versionName != null ? info.versionName : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /** versionName 如 1.0.0-huawei 取渠道 huawei */
    private static String extractFlavorFromVersion(String versionName) {
        if (versionName == null || versionName.isEmpty()) return null;
        int idx = versionName.indexOf('-');
        // Rejects a dash at the start or end, so "-huawei" and "1.0-" give null. Only the first
        // dash splits, so "1.0-beta-x" gives "beta-x".
        if (idx <= 0 || idx >= versionName.length() - 1) return null;
        String f = versionName.substring(idx + 1).trim().toLowerCase();
        return f.isEmpty() ? null : f;
    }

    /** 若用户已同意隐私且未上报过安装，则上报安装 */
    public static void reportInstallIfNeeded(Context context) {
        Context app = context.getApplicationContext();
        if (!PrivacyConsent.hasAgreed(app)) return;
        SharedPreferences sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // After a successful reply has set the flag, later calls stop here and send nothing.
        if (sp.getBoolean(KEY_INSTALL_REPORTED, false)) return;

        String deviceId = getOrCreateDeviceId(app);
        String versionName = getAppVersion(app);
        String channel = getInstallSource(app);
        InstallStatsApi api = createApi(app);
        api.reportInstall(new InstallStatsApi.InstallEventBody(deviceId, channel, versionName, "android"))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "reportInstall success: " + response.code() + " channel=" + channel);
                        // Retrofit calls onResponse for any HTTP reply, error codes included, so
                        // only a successful answer marks the install as reported.
                        if (response.isSuccessful()) {
                            sp.edit().putBoolean(KEY_INSTALL_REPORTED, true).apply();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures leave the flag unset, so the install is sent again on
                        // the next call.
                        Log.w(TAG, "reportInstall failed", t);
                        // 不写 reported 标记，下次启动再补报
                    }
                });
    }

    /** 上报一次启动 */
    public static void reportStart(Context context) {
        Context app = context.getApplicationContext();
        if (!PrivacyConsent.hasAgreed(app)) return;

        // No flag is kept for starts, so each call, including each MainActivity onCreate, sends
        // another start event.
        String deviceId = getOrCreateDeviceId(app);
        String versionName = getAppVersion(app);
        String channel = getInstallSource(app);
        InstallStatsApi api = createApi(app);
        api.reportStart(new InstallStatsApi.InstallEventBody(deviceId, channel, versionName, "android"))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "reportStart success: " + response.code());
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.w(TAG, "reportStart failed", t);
                    }
                });
    }
}
