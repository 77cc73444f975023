package com.prilara.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 本地 PC 直连：保存用户输入的 PC 地址（pc_settings/pc_server_url，network.PCSyncService 上传时读取），
 * 连接时探测该地址的 /upload 是否可达。回调在主线程，按 id 注册。
 */
public class PCConnectionManager {
    private static final String TAG = "PCConnectionManager";
    private static final String PREFS = "pc_settings";
    private static final String KEY_URL = "pc_server_url";

    public interface ConnectionCallback {
        void onConnected();
        void onDisconnected();
        void onError(String errorMessage);
        void onMessage(String message);
    }

    private static PCConnectionManager instance;

    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, ConnectionCallback> callbacks = new LinkedHashMap<>();
    private volatile boolean connected = false;
    private volatile int attempt = 0;

    private PCConnectionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PCConnectionManager getInstance(Context context) {
        if (instance == null) instance = new PCConnectionManager(context);
        return instance;
    }

    public String getServerAddress() {
        return prefs.getString(KEY_URL, "");
    }

    /** 保存地址；未写协议时补 http://，去掉末尾斜杠。地址改变时断开旧连接。 */
    public void setServerAddress(String address) {
        String url = address == null ? "" : address.trim();
        if (!url.isEmpty() && !url.contains("://")) url = "http://" + url;
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        if (!url.equals(getServerAddress())) disconnect();
        prefs.edit().putString(KEY_URL, url).apply();
    }

    public boolean isConnected() {
        return connected;
    }

    /** 开始探测（不阻塞）；未设置地址时返回 false。结果经回调通知。 */
    public boolean connect() {
        String base = getServerAddress();
        if (base == null || base.isEmpty()) return false;
        final int myAttempt = ++attempt;
        worker.execute(() -> {
            String error = probe(base + "/upload");
            main.post(() -> {
                if (myAttempt != attempt) return;
                if (error == null) {
                    connected = true;
                    for (ConnectionCallback cb : snapshot()) cb.onConnected();
                } else {
                    connected = false;
                    for (ConnectionCallback cb : snapshot()) cb.onError(error);
                }
            });
        });
        return true;
    }

    public void disconnect() {
        attempt++;
        boolean was = connected;
        connected = false;
        if (was) {
            for (ConnectionCallback cb : snapshot()) cb.onDisconnected();
        }
    }

    public void registerCallback(String id, ConnectionCallback callback) {
        synchronized (callbacks) {
            callbacks.put(id, callback);
        }
    }

    public void unregisterCallback(String id) {
        synchronized (callbacks) {
            callbacks.remove(id);
        }
    }

    private ConnectionCallback[] snapshot() {
        synchronized (callbacks) {
            return callbacks.values().toArray(new ConnectionCallback[0]);
        }
    }

    /** OPTIONS 探测：200/204/405 视为可达；返回 null 表示成功，否则为错误说明。 */
    private String probe(String url) {
        try {
            OkHttpClient client = new OkHttpClient.Builder().callTimeout(8, TimeUnit.SECONDS).build();
            Request req = new Request.Builder().url(url).method("OPTIONS", null)
                    .addHeader("Access-Control-Request-Method", "POST").build();
            try (Response resp = client.newCall(req).execute()) {
                int code = resp.code();
                if (code == 200 || code == 204 || code == 405) return null;
                return "连接失败: HTTP " + code;
            }
        } catch (Exception e) {
            Log.w(TAG, "探测失败: " + e.getMessage());
            return "连接失败: " + (e.getMessage() != null ? e.getMessage() : "无法访问该地址");
        }
    }
}
