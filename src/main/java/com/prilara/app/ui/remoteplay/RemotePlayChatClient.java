/*
 * Blocking HTTP helpers for a remote-play session's chat endpoint; callers must run them off the
 * main thread, since OkHttp's execute waits for the response. postTask POSTs a task_request
 * message from role phone_user and returns whether the status was 2xx. pollMessagesJson GETs the
 * same path, optionally after a message cursor, and returns the raw JSON text or throws on
 * failure. Both build their own client with 20 s connect and 60 s read timeouts and pass the token
 * as a Bearer header.
 */
package com.prilara.app.ui.remoteplay;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 远程畅玩会话聊天：发送 task_request 并轮询会话消息。
 * POST/GET {apiBase}v1/remote-play/sessions/{sessionId}/chat
 */
public final class RemotePlayChatClient {

    private static final String TAG = "RemotePlayChatClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RemotePlayChatClient() {}

    /**
     * The task text is sent twice, under "text" and "task"; agent id and name are added only when
     * non-empty.
     */
    public static boolean postTask(
            String apiBase,
            String accessToken,
            String sessionId,
            String text,
            String agentId,
            String agentName) throws IOException {
        String base = normalizeBase(apiBase);
        JSONObject payload = new JSONObject();
        try {
            payload.put("text", text);
            payload.put("task", text);
            if (!TextUtils.isEmpty(agentId)) {
                payload.put("agentId", agentId);
            }
            if (!TextUtils.isEmpty(agentName)) {
                payload.put("agentName", agentName);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("role", "phone_user");
            body.put("type", "task_request");
            body.put("payload", payload);
        } catch (Exception e) {
            throw new IOException(e);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Request req = new Request.Builder()
                .url(base + "v1/remote-play/sessions/" + sessionId + "/chat")
                .addHeader("Authorization", "Bearer " + accessToken)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        // Try-with-resources closes the response; a non-2xx status returns false rather than
        // throwing.
        try (Response resp = client.newCall(req).execute()) {
            Log.d(TAG, "postTask status=" + resp.code());
            return resp.isSuccessful();
        }
    }

    /** @return 响应 JSON 正文 */
    public static String pollMessagesJson(String apiBase, String accessToken, String sessionId, String afterId)
            throws IOException {
        String base = normalizeBase(apiBase);
        String url = base + "v1/remote-play/sessions/" + sessionId + "/chat";
        if (!TextUtils.isEmpty(afterId)) {
            url += "?after=" + afterId;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Request req = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .get()
                .build();
        // A non-2xx status or a missing body becomes an IOException; the body is read once and
        // returned whole.
        try (Response resp = client.newCall(req).execute()) {
            if (!resp.isSuccessful() || resp.body() == null) {
                throw new IOException("poll chat HTTP " + resp.code());
            }
            return resp.body().string();
        }
    }

    /**
     * A blank or null base falls back to the default host, and a trailing slash is always ensured
     * before the path check.
     */
    private static String normalizeBase(String apiBase) {
        String b = apiBase == null ? "" : apiBase.trim();
        if (TextUtils.isEmpty(b)) {
            b = "https://www.app-service.example/api/";
        }
        if (!b.endsWith("/")) {
            b = b + "/";
        }
        // 兼容只传入域名、不含 /api 路径的地址
        if (!b.replaceFirst("^[^:/]+://[^/]*", "").contains("/api")) {
            b = b.replaceAll("/+$", "") + "/api/";
        }
        return b;
    }
}
