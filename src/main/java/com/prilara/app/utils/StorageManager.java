package com.prilara.app.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * 本机存储统计（StatFs）与容量格式化。
 */
public class StorageManager {
    private static final String MATERIALS_DIR = "materials";

    private final Context context;

    public StorageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** 一个卷的容量统计。 */
    public static class StorageInfo {
        public final long totalBytes;
        public final long freeBytes;
        public final long usedBytes;
        /** 已用百分比 0-100。 */
        public final double usagePercentage;

        StorageInfo(long totalBytes, long freeBytes) {
            this.totalBytes = totalBytes;
            this.freeBytes = freeBytes;
            this.usedBytes = Math.max(0, totalBytes - freeBytes);
            this.usagePercentage = totalBytes > 0 ? usedBytes * 100.0 / totalBytes : 0;
        }

        public String getFormattedUsed() {
            return formatBytes(usedBytes);
        }

        public String getFormattedTotal() {
            return formatBytes(totalBytes);
        }
    }

    public StorageInfo getExternalStorageInfo() {
        return statOf(Environment.getExternalStorageDirectory());
    }

    public StorageInfo getInternalStorageInfo() {
        return statOf(Environment.getDataDirectory());
    }

    private static StorageInfo statOf(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            return new StorageInfo(fs.getTotalBytes(), fs.getAvailableBytes());
        } catch (Throwable t) {
            return new StorageInfo(0, 0);
        }
    }

    /** 应用素材目录（外部私有目录 materials，无外部存储时用内部目录）的总大小。 */
    public long getMaterialsDirectorySize() {
        File dir = context.getExternalFilesDir(MATERIALS_DIR);
        if (dir == null) dir = new File(context.getFilesDir(), MATERIALS_DIR);
        return sizeOf(dir);
    }

    private static long sizeOf(File f) {
        if (f == null || !f.exists()) return 0;
        if (f.isFile()) return f.length();
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) total += sizeOf(c);
        return total;
    }

    /** 存储将满时的提示；空间充足时返回 null。 */
    public String getStorageWarningMessage() {
        StorageInfo info = getExternalStorageInfo();
        if (info.totalBytes <= 0) info = getInternalStorageInfo();
        if (info.totalBytes <= 0) return null;
        if (info.usagePercentage >= 95) {
            return "存储空间严重不足（剩余 " + formatBytes(info.freeBytes) + "），请清理或同步到PC后删除";
        }
        if (info.usagePercentage >= 90) {
            return "存储空间不足（剩余 " + formatBytes(info.freeBytes) + "），建议同步到PC";
        }
        return null;
    }

    public static String formatBytes(long bytes) {
        if (bytes < 0) return "-";
        if (bytes < 1024) return bytes + " B";
        double k = bytes / 1024.0;
        if (k < 1024) return String.format(Locale.getDefault(), "%.1f KB", k);
        double m = k / 1024.0;
        if (m < 1024) return String.format(Locale.getDefault(), "%.1f MB", m);
        double g = m / 1024.0;
        if (g < 1024) return String.format(Locale.getDefault(), "%.2f GB", g);
        return String.format(Locale.getDefault(), "%.2f TB", g / 1024.0);
    }
}
