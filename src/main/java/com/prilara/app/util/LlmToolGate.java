/*
 * Gates AI tool screens on DeepSeek web authorization. If the auth banner is hidden or
 * authorization is cached, the caller's callback runs at once. Otherwise the status is refreshed,
 * and if access is still denied a dialog offers the cloud-login flow or account settings. Both
 * cloud flows queue a machine on one background thread, post results to the main thread and open
 * RemotePlayActivity on the new session; only the DeepSeek flow sends a web-auth request first.
 * Two helpers classify video URLs by substring.
 */
package com.prilara.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;
import com.prilara.app.ui.settings.AccountSecurityActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** AI 工具页进入前检查 DeepSeek 官网授权，未授权时引导去云电脑登录。 */
public final class LlmToolGate {

    /**
     * Run directly when access is already allowed, or from the refresh callback once authorization
     * is confirmed.
     */
    public interface Proceed {
        void run();
    }

    /**
     * A single daemon thread serializes all network work, so concurrent requests queue instead of
     * running in parallel, and the thread does not keep the process alive.
     */
    private static final ExecutorService EXEC =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "llm-tool-gate");
                t.setDaemon(true);
                return t;
            });
    /**
     * Main-looper handler used to post toasts and activity launches back from the worker thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LlmToolGate() {}

    /**
     * @param proceed 已授权或无需授权时执行
     */
    public static void ensureOfficialAuth(Activity activity, Proceed proceed) {
        // Status checks use the application context; the activity itself is needed only for the
        // dialog and for starting screens.
        Context ctx = activity.getApplicationContext();
        if (OfficialAuthStatusHelper.shouldHideAuthBanner(ctx)
                || OfficialAuthStatusHelper.isDeepSeekAuthorizedCached(ctx)) {
            proceed.run();
            return;
        }

        // The callback first checks isFinishing, because the activity may have closed while the
        // refresh was in flight. In that case neither proceed nor the dialog runs.
        OfficialAuthStatusHelper.refreshAsync(
                ctx,
                authorized -> {
                    if (activity.isFinishing()) return;
                    if (authorized) {
                        proceed.run();
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle("需要 DeepSeek 官网授权")
                            .setMessage(
                                    "翻译、悬浮转写润色等会用到大模型。\n\n"
                                            + "请用您自己的 DeepSeek 账号在云电脑桌面登录一次；也可在「我的 → 账号设置」配置自有 API / 算力帮后免授权。")
                            .setPositiveButton(
                                    "打开云电脑授权",
                                    (d, w) -> startCloudAuth(activity, proceed))
                            .setNeutralButton(
                                    "账号设置",
                                    (d, w) -> {
                                        // Failure to open the settings screen is swallowed, and
                                        // the dialog simply closes.
                                        try {
                                            activity.startActivity(
                                                    new Intent(
                                                            activity,
                                                            AccountSecurityActivity.class));
                                        } catch (Throwable ignored) {
                                        }
                                    })
                            .setNegativeButton("取消", null)
                            .show();
                });
    }

    /** 后台排队云电脑、发起授权请求并打开串流，用户在桌面登录 DeepSeek 后返回工具页。 */
    private static void startCloudAuth(Activity activity, Proceed proceed) {
        // Every backend call below needs the access token; without one, the user is told to log in
        // and nothing is queued.
        TokenStore tokenStore = new TokenStore(activity);
        String token = tokenStore.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, "正在分配云电脑用于 DeepSeek 登录…", Toast.LENGTH_SHORT).show();
        // The backend base is resolved on the calling thread before the work is handed to the
        // executor.
        String base = RemotePlayActivity.resolveBackendBase(activity.getApplicationContext());
        EXEC.execute(
                () -> {
                    try {
                        // A preferred machine is picked first and passed to enqueueCloud. That
                        // call must yield a QueueResult with a nonempty sessionId before anything
                        // else happens.
                        String machine =
                                RemotePlayCloudClient.pickPreferredProductionMachineId(
                                        base, token, "game");
                        RemotePlayCloudClient.HttpOutcome out =
                                RemotePlayCloudClient.enqueueCloud(
                                        base, token, "tier_1060", "game", machine);
                        // A null outcome, ok false, missing data or an empty session ID all count
                        // as failure. The server's errorMessage is shown when present, and a
                        // generic text otherwise.
                        if (out == null
                                || !out.ok
                                || out.data == null
                                || TextUtils.isEmpty(
                                        ((RemotePlayCloudClient.QueueResult) out.data).sessionId)) {
                            final String msg =
                                    out != null ? out.errorMessage : "分配失败";
                            MAIN.post(
                                    () ->
                                            Toast.makeText(
                                                            activity,
                                                            msg != null ? msg : "分配失败",
                                                            Toast.LENGTH_LONG)
                                                    .show());
                            return;
                        }
                        String sessionId = ((RemotePlayCloudClient.QueueResult) out.data).sessionId;
                        // The web-auth request is sent synchronously on the worker before the
                        // stream opens. Its result is not checked, so the stream opens even if
                        // that request fails.
                        postWebAuthRequest(base, token, sessionId, 1);
                        MAIN.post(
                                () -> {
                                    // The activity may have finished during the network calls; if
                                    // so, the stream is not started.
                                    if (activity.isFinishing()) return;
                                    Intent play =
                                            new Intent(activity, RemotePlayActivity.class);
                                    // These extras pass the new session, the "rent" viewer intent
                                    // and a forced reconnect to RemotePlayActivity.
                                    play.putExtra("SESSION_ID", sessionId);
                                    play.putExtra("VIEWER_INTENT", "rent");
                                    play.putExtra("FORCE_RECONNECT", true);
                                    activity.startActivity(play);
                                    Toast.makeText(
                                                    activity,
                                                    "请在云桌面浏览器中登录 DeepSeek，完成后返回工具页",
                                                    Toast.LENGTH_LONG)
                                            .show();
                                });
                    } catch (Exception e) {
                        // Exceptions from machine selection or queueing are shown by their
                        // message, or as a generic network error when the message is null.
                        MAIN.post(
                                () ->
                                        Toast.makeText(
                                                        activity,
                                                        e.getMessage() != null
                                                                ? e.getMessage()
                                                                : "网络错误",
                                                        Toast.LENGTH_LONG)
                                                .show());
                    }
                });
    }

    /**
     * 直接分配云电脑并提示用户在云桌面登录指定网站。
     */
    public static void openCloudDesktopForSiteLogin(Activity activity, String siteName) {
        // Follows the same steps as the DeepSeek flow, except that no web-auth request is sent and
        // the prompts name siteName.
        TokenStore tokenStore = new TokenStore(activity);
        String token = tokenStore.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, "正在打开云电脑，请登录" + siteName + "…", Toast.LENGTH_SHORT).show();
        String base = RemotePlayActivity.resolveBackendBase(activity.getApplicationContext());
        EXEC.execute(
                () -> {
                    try {
                        String machine =
                                RemotePlayCloudClient.pickPreferredProductionMachineId(
                                        base, token, "game");
                        RemotePlayCloudClient.HttpOutcome out =
                                RemotePlayCloudClient.enqueueCloud(
                                        base, token, "tier_1060", "game", machine);
                        if (out == null
                                || !out.ok
                                || out.data == null
                                || TextUtils.isEmpty(
                                        ((RemotePlayCloudClient.QueueResult) out.data).sessionId)) {
                            final String msg = out != null ? out.errorMessage : "分配失败";
                            MAIN.post(
                                    () ->
                                            Toast.makeText(
                                                            activity,
                                                            msg != null ? msg : "分配失败",
                                                            Toast.LENGTH_LONG)
                                                    .show());
                            return;
                        }
                        String sessionId = ((RemotePlayCloudClient.QueueResult) out.data).sessionId;
                        MAIN.post(
                                () -> {
                                    if (activity.isFinishing()) return;
                                    Intent play =
                                            new Intent(activity, RemotePlayActivity.class);
                                    play.putExtra("SESSION_ID", sessionId);
                                    play.putExtra("VIEWER_INTENT", "rent");
                                    play.putExtra("FORCE_RECONNECT", true);
                                    activity.startActivity(play);
                                    Toast.makeText(
                                                    activity,
                                                    "请在云桌面打开" + siteName + "并完成登录，再回到链接提取提交",
                                                    Toast.LENGTH_LONG)
                                            .show();
                                });
                    } catch (Exception e) {
                        MAIN.post(
                                () ->
                                        Toast.makeText(
                                                        activity,
                                                        e.getMessage() != null
                                                                ? e.getMessage()
                                                                : "网络错误",
                                                        Toast.LENGTH_LONG)
                                                .show());
                    }
                });
    }

    public static boolean needsSiteLogin(String videoUrl) {
        // These are plain substring checks on the lower-cased URL, so a listed host anywhere in
        // the string matches, path and query included.
        String u = videoUrl.toLowerCase();
        return u.contains("douyin.com")
                || u.contains("iesdouyin.com")
                || u.contains("v.douyin.com")
                || u.contains("tiktok.com");
    }

    public static String siteLabel(String videoUrl) {
        String u = videoUrl.toLowerCase();
        // Matching is on bare name fragments, so any URL containing douyin or tiktok gets the
        // Douyin label; every other URL gets a generic one.
        if (u.contains("douyin") || u.contains("tiktok") || u.contains("iesdouyin")) {
            return "抖音";
        }
        return "该网站";
    }

    /**
     * Posts platform, force and sessionId as JSON to the web-auth endpoint with bearer
     * authentication; startCloudAuth passes force as 1.
     */
    private static void postWebAuthRequest(
            String base, String token, String sessionId, int force) {
        try {
            // A base with or without a trailing slash yields the same endpoint URL.
            String b = base.endsWith("/") ? base : base + "/";
            JSONObject body = new JSONObject();
            body.put("platform", "deepseek");
            body.put("force", force);
            body.put("sessionId", sessionId);
            URL url = new URL(b + "api/official-platforms/web-auth/request");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // These timeouts (15 s to connect, 20 s to read) bound how long this call can hold
                // the single worker thread, which every queued job shares.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                conn.setRequestProperty("Authorization", "Bearer " + token);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(bytes);
                }
                // Reading the response code forces the request to complete; the code itself is
                // discarded.
                conn.getResponseCode();
            } finally {
                // disconnect runs even when writing fails. Any exception is then swallowed by the
                // outer catch, so callers never see a failure.
                conn.disconnect();
            }
        } catch (Exception ignored) {
        }
    }
}
