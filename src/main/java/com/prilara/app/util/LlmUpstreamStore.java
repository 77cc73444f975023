/*
 * Stores which language-model source the user picked, plus an API key and base URL for each of the
 * two key-based sources, in one SharedPreferences file. Reads normalize what they find. An unknown
 * mode reads as official, and an empty key reads as null. An empty base URL falls back to its
 * default, and trailing slashes are removed. hasReadyKey, needsOfficialAuthFlow and modeLabel turn
 * the stored mode into answers for callers.
 */
package com.prilara.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 大模型来源三选一（本地存储）：
 * <ul>
 *   <li>{@link #MODE_OFFICIAL} — 官网授权 DeepSeek 免费额度</li>
 *   <li>{@link #MODE_OWN} — 自有 Key，走官网 Anthropic 兼容通道</li>
 *   <li>{@link #MODE_FUSION} — 算力帮</li>
 * </ul>
 */
public final class LlmUpstreamStore {
    public static final String MODE_OFFICIAL = "official";
    public static final String MODE_OWN = "own";
    public static final String MODE_FUSION = "fusion";

    public static final String DEFAULT_OWN_BASE = "https://api.deepseek.com/anthropic";
    public static final String DEFAULT_FUSION_BASE = "https://api.fusion-relay.example/v1";

    /**
     * Every accessor goes through the application context, so any Context can be passed in.
     */
    private static final String PREFS = "llm_upstream";
    private static final String KEY_MODE = "mode";
    private static final String KEY_OWN_API = "ownApiKey";
    private static final String KEY_OWN_BASE = "ownBaseUrl";
    private static final String KEY_FUSION_API = "fusionApiKey";
    private static final String KEY_FUSION_BASE = "fusionBaseUrl";
    private static final String KEY_CHOOSER_SHOWN = "firstChooserDone";

    private LlmUpstreamStore() {}

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getMode(Context ctx) {
        String m = prefs(ctx).getString(KEY_MODE, MODE_OFFICIAL);
        // Only the three known values pass; any other stored string reads as official.
        if (MODE_OWN.equals(m) || MODE_FUSION.equals(m) || MODE_OFFICIAL.equals(m)) {
            return m;
        }
        return MODE_OFFICIAL;
    }

    public static void setMode(Context ctx, String mode) {
        // Null or unknown input is stored as official, so setMode only ever writes a value getMode
        // accepts.
        String m =
                MODE_OWN.equals(mode)
                        ? MODE_OWN
                        : MODE_FUSION.equals(mode) ? MODE_FUSION : MODE_OFFICIAL;
        prefs(ctx).edit().putString(KEY_MODE, m).apply();
    }

    public static boolean isFirstChooserDone(Context ctx) {
        // Stays false until markFirstChooserDone is called; nothing in this class resets it.
        return prefs(ctx).getBoolean(KEY_CHOOSER_SHOWN, false);
    }

    public static void markFirstChooserDone(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_CHOOSER_SHOWN, true).apply();
    }

    public static String getOwnApiKey(Context ctx) {
        String k = prefs(ctx).getString(KEY_OWN_API, "");
        // Keys are trimmed on write and again on read, and an empty stored value reads as null, so
        // callers only test one case.
        return TextUtils.isEmpty(k) ? null : k.trim();
    }

    public static void setOwnApiKey(Context ctx, String key) {
        prefs(ctx).edit().putString(KEY_OWN_API, key == null ? "" : key.trim()).apply();
    }

    public static String getOwnBaseUrl(Context ctx) {
        String u = prefs(ctx).getString(KEY_OWN_BASE, DEFAULT_OWN_BASE);
        if (TextUtils.isEmpty(u)) return DEFAULT_OWN_BASE;
        // Trailing slashes are stripped on read, not on write, so a stored base ending in "//"
        // loses both and callers can append a path with one slash.
        return u.trim().replaceAll("/+$", "");
    }

    public static void setOwnBaseUrl(Context ctx, String baseUrl) {
        // An empty argument stores the default instead of an empty string, so the getter's
        // fallback mainly covers a key that was never written.
        prefs(ctx).edit()
                .putString(KEY_OWN_BASE, TextUtils.isEmpty(baseUrl) ? DEFAULT_OWN_BASE : baseUrl.trim())
                .apply();
    }

    public static String getFusionApiKey(Context ctx) {
        String k = prefs(ctx).getString(KEY_FUSION_API, "");
        return TextUtils.isEmpty(k) ? null : k.trim();
    }

    public static void setFusionApiKey(Context ctx, String key) {
        prefs(ctx).edit().putString(KEY_FUSION_API, key == null ? "" : key.trim()).apply();
    }

    /** 算力帮中转站 base。 */
    public static String getFusionBaseUrl(Context ctx) {
        String u = prefs(ctx).getString(KEY_FUSION_BASE, DEFAULT_FUSION_BASE);
        if (TextUtils.isEmpty(u)) return DEFAULT_FUSION_BASE;
        return u.trim().replaceAll("/+$", "");
    }

    public static boolean hasReadyKey(Context ctx) {
        String mode = getMode(ctx);
        if (MODE_OWN.equals(mode)) {
            return !TextUtils.isEmpty(getOwnApiKey(ctx));
        }
        if (MODE_FUSION.equals(mode)) {
            String k = getFusionApiKey(ctx);
            // A fusion key only counts when it starts with "cp_"; a saved key without that prefix
            // leaves this false.
            return !TextUtils.isEmpty(k) && k.startsWith("cp_");
        }
        // Official mode always returns false here, because it relies on authorization rather than
        // a stored key.
        return false;
    }

    /** 官网模式需走官网授权流程。 */
    public static boolean needsOfficialAuthFlow(Context ctx) {
        return MODE_OFFICIAL.equals(getMode(ctx));
    }

    public static String modeLabel(Context ctx) {
        String mode = getMode(ctx);
        if (MODE_OWN.equals(mode)) return "自有 API";
        if (MODE_FUSION.equals(mode)) return "算力帮 API";
        return "官网免费额度";
    }
}
