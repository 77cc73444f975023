/*
 * Keeps a local user profile (id, nickname, avatar URL) in a private SharedPreferences file and
 * creates any missing value the first time it is read. The default nickname and avatar are both
 * derived from getUid, so reading either one first also creates and stores an id. getShortId
 * hashes the id into six base-36 characters, which form the default nickname. All writes use
 * apply(), so they are asynchronous. Setters and updateFromServer never regenerate derived values,
 * so a stored nickname or avatar survives a change of id.
 */
package com.prilara.app.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * 用户身份和昵称管理器
 * 负责本地用户 ID、昵称、头像的生成和持久化
 */
public class UserIdentityManager {
    private static final String PREF = "user_profile";
    private static final String KEY_UID = "user_id";
    private static final String KEY_NICK = "username";
    private static final String KEY_AVATAR_URL = "avatar_url";

    private final Context context;

    public UserIdentityManager(Context context) {
        // Holding the application context keeps this manager from pinning an Activity in memory.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取或生成用户 UID
     */
    public String getUid() {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String uid = sp.getString(KEY_UID, null);
        // A blank or whitespace-only id counts as missing and is replaced, so callers never get an
        // empty id.
        if (uid == null || uid.trim().isEmpty()) {
            uid = generateUid();
            sp.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    /**
     * 获取或创建默认昵称
     */
    public String getNickname() {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String nick = sp.getString(KEY_NICK, null);
        if (nick == null || nick.trim().isEmpty()) {
            nick = defaultNickname();
            sp.edit().putString(KEY_NICK, nick).apply();
        }
        return nick;
    }

    /**
     * 设置用户昵称
     */
    public void setNickname(String nickname) {
        // An empty or blank nickname is still stored here, but getNickname treats it as missing
        // and replaces it with a default.
        if (nickname == null) return;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().putString(KEY_NICK, nickname.trim()).apply();
    }

    /**
     * 设置用户 UID
     */
    public void setUid(String uid) {
        if (uid == null || uid.trim().isEmpty()) return;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().putString(KEY_UID, uid.trim()).apply();
    }

    /**
     * 获取或生成用户头像 URL
     */
    public String getAvatarUrl() {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String url = sp.getString(KEY_AVATAR_URL, null);
        if (url == null || url.trim().isEmpty()) {
            // Seeding the avatar with the id means the same id always produces the same URL.
            url = buildDeterministicAvatar(getUid());
            sp.edit().putString(KEY_AVATAR_URL, url).apply();
        } else {
            // Every stored URL passes through the migration on read, but it is written back only
            // when the migration changed it.
            String migrated = migrateDiceBearSvgToPng(url);
            if (!migrated.equals(url)) {
                sp.edit().putString(KEY_AVATAR_URL, migrated).apply();
                url = migrated;
            }
        }
        return url;
    }

    /**
     * 设置头像 URL
     */
    public void setAvatarUrl(String avatarUrl) {
        if (avatarUrl == null) return;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().putString(KEY_AVATAR_URL, avatarUrl.trim()).apply();
    }

    /**
     * 从服务器信息更新本地档案（仅 UID 和昵称）
     */
    public void updateFromServer(String uid, String nickname, String avatarUrl) {
        // Only non-blank values are written, and both go through one editor. avatarUrl is accepted
        // but never stored.
        SharedPreferences.Editor e = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        if (uid != null && !uid.trim().isEmpty()) e.putString(KEY_UID, uid.trim());
        if (nickname != null && !nickname.trim().isEmpty()) e.putString(KEY_NICK, nickname.trim());
        e.apply();
    }

    /**
     * 获取短ID(6位大写)
     */
    public String getShortId() {
        String uid = getUid();
        try {
            CRC32 crc = new CRC32();
            crc.update(uid.getBytes(StandardCharsets.UTF_8));
            long val = crc.getValue();
            // A CRC32 value is below 2^32, which needs at most seven base-36 digits, so only the
            // last six are kept. Shorter values are zero-padded, e.g. 35 gives "Z" and then
            // "00000Z".
            String s = Long.toString(val, 36).toUpperCase();
            if (s.length() < 6) {
                return String.format(Locale.US, "%6s", s).replace(' ', '0');
            }
            return s.substring(Math.max(0, s.length() - 6));
        } catch (Throwable t) {
            // The fallback uses the last six characters of the id without hyphens. For a generated
            // id, these are its last six hex digits.
            String base = uid.replace("-", "");
            return base.length() <= 6 ? base.toUpperCase() :
                    base.substring(base.length() - 6).toUpperCase();
        }
    }

    /**
     * 获取设备类型
     */
    public String getDeviceType() {
        return "android";
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName() {
        try {
            return Build.MANUFACTURER + " " + Build.MODEL;
        } catch (Throwable ignored) {
            return "Android";
        }
    }

    // ========== 私有辅助方法 ==========

    private String generateUid() {
        // Gives "u" followed by the 32 hex digits of a random UUID, 33 characters in all.
        return "u" + UUID.randomUUID().toString().replace("-", "");
    }

    private String defaultNickname() {
        String shortId;
        try {
            shortId = getShortId();
        } catch (Throwable t) {
            shortId = "";
        }
        // If getShortId fails or returns nothing, the suffix becomes "STAR".
        return "小星星-" + (shortId == null || shortId.isEmpty() ? "STAR" : shortId);
    }

    /**
     * 构建确定性头像 URL（基于 UID 的 DiceBear）
     */
    private String buildDeterministicAvatar(String uid) {
        // 使用稳定的 avataaars-PNG，基于 UID 生成
        String seed = encode(uid == null ? "seed" : uid);
        // The seed is URL-encoded, and a null id uses the literal "seed".
        return "https://api.dicebear.com/7.x/avataaars/png?seed=" + seed;
    }

    /**
     * URL 编码
     */
    private String encode(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
            // If encoding fails, the raw value is used unencoded.
            return s;
        }
    }

    /**
     * 迁移旧的 SVG 头像 URL 到 PNG
     */
    private String migrateDiceBearSvgToPng(String url) {
        if (url == null) return null;
        try {
            if (url.contains("api.dicebear.com")) {
                // Only dicebear URLs are changed: every "/svg" becomes "/png", and a thumbs style
                // is switched to avataaars.
                url = url.replace("/svg", "/png");
                url = url.replace("thumbs/png", "avataaars/png");
            }
            return url;
        } catch (Throwable t) {
            return url;
        }
    }
}
