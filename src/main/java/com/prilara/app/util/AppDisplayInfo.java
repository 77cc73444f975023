/*
 * Derives the version string shown to users. It reads the installed package's versionName, and
 * falls back to "1.0" when that value is absent, empty or cannot be read. It then removes one
 * trailing channel tag, but only if the tag is on a fixed list.
 */
package com.prilara.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/** 用户可见的版本名（去掉末尾渠道后缀，如 -common）。 */
public final class AppDisplayInfo {

    private AppDisplayInfo() {
    }

    public static String displayVersionName(Context context) {
        String raw = "1.0";
        try {
            // Any failure to read the package, including one thrown as an Error, is swallowed, so
            // the method still returns the stripped fallback.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null && !pi.versionName.isEmpty()) {
                raw = pi.versionName.trim();
            }
        } catch (Throwable ignored) {
        }
        return stripChannelSuffix(raw);
    }

    /** 去掉已知的渠道后缀，仅保留主版本号。 */
    public static String stripChannelSuffix(String versionName) {
        if (versionName == null || versionName.isEmpty()) {
            return "1.0";
        }
        String v = versionName.trim();
        int dash = v.lastIndexOf('-');
        // dash > 0 keeps a leading dash from emptying the result, and the upper bound requires at
        // least one character after the dash. For example, "2.3.1-xiaomi" becomes "2.3.1", while
        // "2.3.1-beta" and "2.3.1-" come back unchanged.
        if (dash > 0 && dash < v.length() - 1) {
            String suffix = v.substring(dash + 1).trim().toLowerCase();
            switch (suffix) {
                case "common":
                case "aliyun":
                case "xiaomi":
                case "huawei":
                case "qq":
                case "oppo":
                case "vivo":
                case "qihoo":
                case "cn":
                    return v.substring(0, dash);
                default:
                    break;
            }
        }
        return v;
    }
}
