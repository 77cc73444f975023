package com.prilara.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilara.app.network.ApiClient;

/**
 * Where the app's backend lives. One setting: prefs {@code backend_settings} /
 * {@code backend_api_base} (written by WebPayActivity from its BASE_URL extra), else the default.
 * Every form is derived from that one origin.
 */
public final class ApiConfig {

    public static final String PREFS_NAME = "backend_settings";
    public static final String KEY_API_BASE = "backend_api_base";
    public static final String DEFAULT_BASE = "https://app.example/";
    /** The socket.io signaling server, a key beside the backend's; unset = the backend origin. */
    public static final String KEY_SIGNALING_URL = "signaling_url";

    private ApiConfig() {
    }

    /** Runs on every launch: drops a blank stored override, then rebuilds the API client. */
    public static void migrateAndResetApiClient(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = sp.getString(KEY_API_BASE, null);
        if (stored != null && stored.trim().isEmpty()) {
            sp.edit().remove(KEY_API_BASE).apply();
        }
        ApiClient.reset();
    }

    /** The site origin without a trailing slash, e.g. {@code https://app.example}. */
    public static String getWebOrigin(Context context) {
        String base = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_API_BASE, "");
        if (base == null || base.trim().isEmpty()) base = DEFAULT_BASE;
        base = base.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base;
    }

    /** The REST root: origin + {@code /api}, no trailing slash. */
    public static String getApiBase(Context context) {
        return getWebOrigin(context) + "/api";
    }

    /** The Retrofit base: origin + {@code /}. */
    public static String getRetrofitBase(Context context) {
        return getWebOrigin(context) + "/";
    }

    /** The socket.io signaling URL: its own setting if present, else the web origin. */
    public static String getSignalingUrl(Context context) {
        String url = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_SIGNALING_URL, "");
        if (url == null || url.trim().isEmpty()) return getWebOrigin(context);
        url = url.trim();
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }
}
