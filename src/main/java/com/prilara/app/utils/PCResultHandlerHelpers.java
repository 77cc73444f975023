package com.prilara.app.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * PCResultHandler 的小工具：JSON 安全取值、SHA-1、http 判断与文本下载。
 */
final class PCResultHandlerHelpers {
    private PCResultHandlerHelpers() {
    }

    /** 十六进制 SHA-1；null 视为空串。 */
    static String sha1(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] d = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(s).hashCode());
        }
    }

    /** 字段的字符串值；缺失、null 或非基本类型时返回 null。 */
    static String safeGet(JsonObject json, String key) {
        try {
            if (json == null || !json.has(key)) return null;
            JsonElement e = json.get(key);
            if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
            return e.getAsString();
        } catch (Throwable t) {
            return null;
        }
    }

    static int safeGetInt(JsonObject json, String key, int def) {
        try {
            if (json == null || !json.has(key)) return def;
            JsonElement e = json.get(key);
            if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return def;
            return (int) Math.round(Double.parseDouble(e.getAsString().trim()));
        } catch (Throwable t) {
            return def;
        }
    }

    static boolean isHttp(String s) {
        if (s == null) return false;
        String t = s.trim().toLowerCase(java.util.Locale.ROOT);
        return t.startsWith("http://") || t.startsWith("https://");
    }

    /** 阻塞式 GET，返回正文文本；失败或非 2xx 时返回 null。 */
    static String fetchText(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
                return new String(bos.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Throwable t) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
