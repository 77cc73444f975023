/*
 * Supplies placeholder profile data: a random display name from a fixed list, a random five-digit
 * numeric ID, and avatar colors and initials derived from a username. The two color helpers pick a
 * palette entry from the username's hash modulo the palette size, so the same name always maps to
 * the same color.
 */
package com.prilara.app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 头像工具类 - 处理用户头像、随机用户名、默认头像
 */
public class AvatarUtils {

    // 预设的好听用户名列表
    private static final List<String> DEFAULT_NAMES = Arrays.asList(
        "游伴酱用户",
        "游戏达人", 
        "高光猎手",
        "录制专家",
        "电竞玩家",
        "视频创作者",
        "游戏主播",
        "剪辑师",
        "内容创造者",
        "数字艺术家"
    );

    // 预设的头像颜色
    private static final List<Integer> AVATAR_COLORS = Arrays.asList(
        0xFF6366F1, // Indigo
        0xFF8B5CF6, // Purple
        0xFFEC4899, // Pink
        0xFFEF4444, // Red
        0xFFF97316, // Orange
        0xFFF59E0B, // Amber
        0xFF10B981, // Emerald
        0xFF06B6D4, // Cyan
        0xFF3B82F6, // Blue
        0xFF8B5CF6  // Purple
    );

    /**
     * 生成随机用户名
     */
    public static String getRandomDefaultName() {
        // A fresh Random is created on each call, and each of the ten names is equally likely.
        Random random = new Random();
        return DEFAULT_NAMES.get(random.nextInt(DEFAULT_NAMES.size()));
    }

    /**
     * 生成随机5位用户ID
     */
    public static String generateUserId() {
        Random random = new Random();
        // nextInt(90000) yields 0 to 89999, so adding 10000 always gives exactly five digits, from
        // 10000 to 99999.
        return String.valueOf(10000 + random.nextInt(90000)); // 10000-99999
    }

    /**
     * 根据username生成默认头像
     * 按用户名哈希选取颜色
     */
    public static Drawable getDefaultAvatar(Context context, String username) {
        int colorIndex = Math.abs(username.hashCode()) % AVATAR_COLORS.size();
        int color = AVATAR_COLORS.get(colorIndex);
        
        // 创建简单的纯色头像
        return new ColorDrawable(color);
    }

    /**
     * 获取用户头像首字母
     */
    public static String getInitials(String username) {
        if (username == null || username.trim().isEmpty()) {
            return "用";
        }
        
        String trimmed = username.trim();
        // 有两个及以上词时，取前两个词的首字
        String[] parts = trimmed.split("\\s+");
        if (parts.length >= 2) {
            // Splitting the trimmed string on runs of whitespace leaves no empty parts, so
            // substring(0, 1) always has a character to take. For example, "john smith" gives
            // "JS".
            return (parts[0].substring(0, 1) + parts[1].substring(0, 1)).toUpperCase();
        }
        
        // 否则取前两个字符
        return trimmed.substring(0, Math.min(2, trimmed.length()));
    }

    /**
     * 生成头像背景色
     */
    public static int getAvatarColor(String username) {
        // A null or empty name gets the first palette color instead of being hashed.
        if (username == null || username.isEmpty()) {
            return AVATAR_COLORS.get(0);
        }
        int colorIndex = Math.abs(username.hashCode()) % AVATAR_COLORS.size();
        return AVATAR_COLORS.get(colorIndex);
    }
}
