/*
 * Immutable holder for one drive's figures: an identifier, total, free and used byte counts, a
 * type string and a volume label, all set once by the constructor and read through public final
 * fields.
 */
package com.prilara.app.model;

/**
 * 驱动器信息模型
 * 单一职责：仅承载磁盘数据
 */
public class DriveInfo {
    public final String drive;
    public final long   totalBytes;
    public final long   freeBytes;
    public final long   usedBytes;

    public final String type;
    public final String label;       // 驱动器标签/卷标

    public DriveInfo(String drive, long totalBytes, long freeBytes,
                     long usedBytes, String type, String label) {
        this.drive     = drive;
        this.totalBytes = totalBytes;
        this.freeBytes  = freeBytes;
        this.usedBytes  = usedBytes;

        this.type  = type;
        this.label = label;
    }
}
