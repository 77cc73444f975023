/*
 * Caches two facts in private shared preferences: whether the signed-in account's DeepSeek
 * platform is authorized, and whether a node sync has finished for a given remote session. It can
 * also refresh the authorization from the server. Callers read the cached answers through
 * isDeepSeekAuthorizedCached and isDeepSeekChatReadyCached. refreshAsync and prefetchIfLoggedIn
 * run fetchDeepSeekAuthorizedSync on one background thread, which queries the status endpoint and
 * stores the result with a timestamp. When LlmUpstreamStore reports a ready key or no need for the
 * official flow, the authorization checks and the fetch return true without touching the cache or
 * the network. Node-sync state is bound to one session id and is dropped by onRemoteSessionChanged
 * when a different or empty id arrives.
 */
package com.prilara.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 官方账户 / DeepSeek API 鉴权状态：本地缓存 + 后台刷新。
 */
public final class OfficialAuthStatusHelper {

    /**
     * All keys share one preferences file, so clearAll wipes the authorization cache and the
     * node-sync state together.
     */
    private static final String PREFS = "official_auth_cache";
    private static final String KEY_DEEPSEEK_OK = "deepseek_authorized";
    private static final String KEY_CHECKED_AT = "checked_at_ms";
    private static final String KEY_NODE_SYNC_SID = "node_sync_session_id";
    private static final String KEY_NODE_SYNC_OK = "node_sync_ok";
    /** 授权缓存有效期：10 分钟。 */
    private static final long CACHE_TTL_MS = 10 * 60 * 1000L;

    /**
     * A single worker thread runs refreshes one after another, so overlapping refreshAsync calls
     * never query the server in parallel. It is a daemon thread, so it does not keep the JVM
     * alive.
     */
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "official-auth-status");
        t.setDaemon(true);
        return t;
    });

    /**
     * One shared client serves every status query; the 8 s connect and 12 s read timeouts bound
     * how long a background refresh can block the worker.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .build();

    public interface Callback {
        void onResult(boolean authorized);
    }

    private OfficialAuthStatusHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 云端已填 Key 或用户未使用官方 token 时，不展示「API 未接入鉴权」banner。 */
    public static boolean shouldHideAuthBanner(Context context) {
        // A ready upstream key wins first; otherwise the banner is hidden only when the official
        // auth flow is not needed.
        if (LlmUpstreamStore.hasReadyKey(context)) {
            return true;
        }
        return !LlmUpstreamStore.needsOfficialAuthFlow(context);
    }

    /** 是否已确认可生成 HTML：云端有可用 Key，或官方 deepseek 缓存已授权。 */
    public static boolean isDeepSeekAuthorizedCached(Context context) {
        if (shouldHideAuthBanner(context)) {
            return true;
        }
        SharedPreferences p = prefs(context);
        // A stored true counts only while fresh. If checked at time T, a read at T+9 min gives
        // 540000 < 600000, so true; a read at T+10 min gives false. A missing or zero timestamp
        // also means not authorized.
        if (!p.getBoolean(KEY_DEEPSEEK_OK, false)) return false;
        long at = p.getLong(KEY_CHECKED_AT, 0L);
        if (at <= 0) return false;
        return System.currentTimeMillis() - at < CACHE_TTL_MS;
    }

    /**
     * Stamps the current time with either outcome, restarting the 10-minute window.
     */
    public static void saveCached(Context context, boolean authorized) {
        prefs(context)
                .edit()
                .putBoolean(KEY_DEEPSEEK_OK, authorized)
                .putLong(KEY_CHECKED_AT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Leaves the node-sync keys in place; only the authorization result and its timestamp go.
     */
    public static void clearCache(Context context) {
        prefs(context)
                .edit()
                .remove(KEY_DEEPSEEK_OK)
                .remove(KEY_CHECKED_AT)
                .apply();
    }

    public static void clearNodeSync(Context context) {
        prefs(context)
                .edit()
                .remove(KEY_NODE_SYNC_OK)
                .remove(KEY_NODE_SYNC_SID)
                .apply();
    }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static boolean isNodeSyncedForSession(Context context, String sessionId) {
        // A null or empty id never matches, even when a sync flag is stored.
        if (TextUtils.isEmpty(sessionId)) return false;
        SharedPreferences p = prefs(context);
        if (!p.getBoolean(KEY_NODE_SYNC_OK, false)) return false;
        // The comparison is exact. markNodeSyncedForSession stores the trimmed id, so an id passed
        // here with surrounding spaces will not match.
        String saved = p.getString(KEY_NODE_SYNC_SID, "");
        return sessionId.equals(saved);
    }

    /**
     * sessionId must be non-null because trim is called on it.
     */
    public static void markNodeSyncedForSession(Context context, String sessionId) {
        prefs(context)
                .edit()
                .putBoolean(KEY_NODE_SYNC_OK, true)
                .putString(KEY_NODE_SYNC_SID, sessionId.trim())
                .apply();
    }

    /** 远端会话切换或清空时，清除节点同步缓存。 */
    public static void onRemoteSessionChanged(Context context, String sessionId) {
        SharedPreferences p = prefs(context);
        String saved = p.getString(KEY_NODE_SYNC_SID, "");
        // A null or empty id always clears the sync state; a different id clears it; the same id
        // keeps it.
        if (TextUtils.isEmpty(sessionId)) {
            clearNodeSync(context);
            return;
        }
        if (!sessionId.equals(saved)) {
            clearNodeSync(context);
        }
    }

    /** 需已授权且节点已同步当前会话。 */
    public static boolean isDeepSeekChatReadyCached(Context context, String sessionId) {
        if (shouldHideAuthBanner(context)) {
            return true;
        }
        // Both conditions must hold: a fresh authorized cache and a node sync recorded for exactly
        // this session.
        return isDeepSeekAuthorizedCached(context)
                && isNodeSyncedForSession(context, sessionId);
    }

    /**
     * 同步查询服务器并写入缓存；无需官方鉴权时直接视为已授权。
     */
    public static boolean fetchDeepSeekAuthorizedSync(Context context) {
        // Skips the network but still writes true, so later cached reads agree with this answer.
        if (shouldHideAuthBanner(context)) {
            saveCached(context, true);
            return true;
        }
        // Any failure inside the query comes back as false and is cached like a real answer.
        boolean ok = queryServerDeepSeekAuthorized(context);
        saveCached(context, ok);
        return ok;
    }

    /** 后台刷新缓存，结果在主线程回调。 */
    public static void refreshAsync(Context context, Callback callback) {
        // Captures the application context and a main-thread handler before switching threads, so
        // the callback always runs on the main looper.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        EXEC.execute(() -> {
            boolean ok = fetchDeepSeekAuthorizedSync(app);
            // With a null callback the refresh only updates the cache.
            if (callback != null) {
                main.post(() -> callback.onResult(ok));
            }
        });
    }

    /** 有登录 token 时后台预热缓存。 */
    public static void prefetchIfLoggedIn(Context context) {
        Context app = context.getApplicationContext();
        // Without an access token there is nothing to query, so no background work is queued.
        if (TextUtils.isEmpty(new TokenStore(app).getAccessToken())) return;
        refreshAsync(app, null);
    }

    private static boolean queryServerDeepSeekAuthorized(Context context) {
        try {
            TokenStore store = new TokenStore(context.getApplicationContext());
            String access = store.getAccessToken();
            // No token means not authorized, without any request.
            if (TextUtils.isEmpty(access)) return false;
            String base = ApiConfig.getApiBase(context.getApplicationContext());
            Request req = new Request.Builder()
                    .url(base + "/official-platforms/status")
                    .header("Authorization", "Bearer " + access)
                    .get()
                    .build();
            Response resp = HTTP.newCall(req).execute();
            if (!resp.isSuccessful() || resp.body() == null) {
                resp.close();
                return false;
            }
            JSONObject root = new JSONObject(resp.body().string());
            JSONArray items = root.optJSONArray("items");
            if (items == null) return false;
            for (int i = 0; i < items.length(); i++) {
                JSONObject row = items.optJSONObject(i);
                if (row == null) continue;
                // Only rows whose platform equals deepseek, ignoring case, are considered. The
                // first such row that is authorized and not marked credential-incomplete returns
                // true; a missing credentialComplete counts as complete. Other deepseek rows keep
                // the scan going.
                if (!"deepseek".equalsIgnoreCase(row.optString("platform"))) continue;
                if (row.optBoolean("authorized", false)
                        && row.optBoolean("credentialComplete", true)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no row qualifies, the items array is missing, or anything throws (network,
        // JSON parsing); all of these yield false.
        return false;
    }
}
