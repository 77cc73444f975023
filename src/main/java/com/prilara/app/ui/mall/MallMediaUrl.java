/*
 * Turns media URLs from mall data into absolute https URLs where possible, and guesses from the
 * file extension whether a URL points to a video.
 */
package com.prilara.app.ui.mall;

import android.text.TextUtils;

/** 游戏大厅：媒体 URL 归一化与视频后缀判断 */
public final class MallMediaUrl {

    private MallMediaUrl() {}

    /**
     * 省略协议的 {@code //host/...} 补全为 https；
     * 也兼容省略 https:// 的纯域名路径；以 / 开头的相对路径返回 null。
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.isEmpty()) {
            return null;
        }
        if (u.startsWith("//")) {
            return "https:" + u;
        }
        if (u.startsWith("http://") || u.startsWith("https://")) {
            return u;
        }
        if (u.startsWith("/")) {
            return null;
        }
        if (u.contains(".") && !u.contains(" ")) {
            return "https://" + u.replaceFirst("^/+", "");
        }
        // Strings without a dot, or containing a space, come back trimmed but otherwise unchanged.
        return u;
    }

    public static boolean looksLikeVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        int q = lower.indexOf('?');
        // Drops the query before the check, so "A.MP4?t=1" matches. A '?' at index 0 is not cut.
        if (q > 0) {
            lower = lower.substring(0, q);
        }
        return lower.endsWith(".mp4")
                || lower.endsWith(".webm")
                || lower.endsWith(".mov")
                || lower.endsWith(".m3u8");
    }
}
