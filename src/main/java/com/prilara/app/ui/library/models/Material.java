/*
 * Holds one library item as a mutable object: display fields, processing state, content type and
 * file details. The constructors set `contentType` to "video" unless the longest one receives a
 * non-null type. `setTranscription` and `setSummary` recompute the two derived flags each time, so
 * those flags only change through these setters. The helper methods at the end derive display
 * values: a size string with a unit, and the four `is*` checks that compare `contentType` against
 * fixed names.
 */
package com.prilara.app.ui.library.models;

/**
 * 素材数据模型
 * 支持多种内容类型
 */
public class Material {
    // 基础字段
    private int id;
    private String title;
    private String date;
    private String duration;
    private String tag;
    private String categoryTag;
    private int thumbnailResId;
    
    // 状态与内容字段
    private String status;           // 处理状态，为空表示无状态
    /**
     * The "video" initializer is also reapplied by each constructor. `setContentType` stores any
     * value, including null, and then every `is*` check returns false.
     */
    private String contentType = "video";      // 内容类型：video/audio/text/image
    private String transcription;          // 转录文本
    private String summary;                // 内容摘要
    private String filePath;               // 文件路径
    private long fileSize;                 // 文件大小（字节）
    private String thumbnailPath;          // 缩略图路径（文件路径）
    private String processingPhase;        // 详细处理阶段
    
    // 计算字段
    private boolean hasTranscription = false;  // 是否有转录
    private boolean hasSummary = false;        // 是否有摘要
    
    // 不带状态的构造函数
    public Material(int id, String title, String date, String duration, String tag, int thumbnailResId) {
        // Delegates with a null status, so `hasStatus()` reports false for objects built this way.
        this(id, title, date, duration, tag, thumbnailResId, null);
    }
    
    // 带状态的构造函数
    public Material(int id, String title, String date, String duration, String tag, int thumbnailResId, String status) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.duration = duration;
        this.tag = tag;
        this.thumbnailResId = thumbnailResId;
        this.status = status;
        // 设置默认值
        this.contentType = "video";  // 默认为视频类型
        this.hasTranscription = false;
        this.hasSummary = false;
    }
    
    // 带内容类型与文件信息的构造函数
    public Material(int id, String title, String date, String duration, String tag, int thumbnailResId, String status,
                    String contentType, String filePath, long fileSize) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.duration = duration;
        this.tag = tag;
        this.thumbnailResId = thumbnailResId;
        this.status = status;
        // Only null falls back to "video". Any other string is kept as given, so a value outside
        // video/audio/text/image makes all four `is*` checks false.
        this.contentType = contentType == null ? "video" : contentType;  // 未指定时默认为视频类型
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.hasTranscription = false;
        this.hasSummary = false;
    }
    
    // Getters and Setters
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDate() {
        return date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public String getDuration() {
        return duration;
    }
    
    public void setDuration(String duration) {
        this.duration = duration;
    }
    
    public String getTag() {
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public String getCategoryTag() {
        return categoryTag;
    }
    
    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }
    
    public int getThumbnailResId() {
        return thumbnailResId;
    }
    
    public void setThumbnailResId(int thumbnailResId) {
        this.thumbnailResId = thumbnailResId;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public boolean hasStatus() {
        // Both null and "" mean no status. There is no trim here, so a status of " " counts as
        // present, unlike the transcription and summary checks.
        return status != null && !status.isEmpty();
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    
    public String getTranscription() {
        return transcription;
    }
    
    public void setTranscription(String transcription) {
        this.transcription = transcription;
        // The text is stored as given, but the flag uses the trimmed text. Setting "   " keeps
        // that string while `hasTranscription()` returns false.
        this.hasTranscription = transcription != null && !transcription.trim().isEmpty();
    }
    
    public String getSummary() {
        return summary;
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
        // Same rule as the transcription: a null, empty or whitespace-only summary leaves
        // `hasSummary()` false.
        this.hasSummary = summary != null && !summary.trim().isEmpty();
    }
    
    public String getFilePath() {
        return filePath;
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public long getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    
    public boolean hasTranscription() {
        return hasTranscription;
    }
    
    public boolean hasSummary() {
        return hasSummary;
    }

    /**
     * 获取详细处理阶段
     */
    public String getProcessingPhase() {
        return processingPhase;
    }

    /**
     * 设置详细处理阶段
     */
    public void setProcessingPhase(String processingPhase) {
        this.processingPhase = processingPhase;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
    
    // 工具方法
    
    /**
     * 获取格式化的文件大小
     */
    public String getFormattedFileSize() {
        // Zero and negative sizes, including the default 0 when no size was passed, show the
        // unknown label instead of "0.0 B".
        if (fileSize <= 0) {
            return "未知";
        }
        
        String[] units = {"B", "KB", "MB", "GB"};
        int unitIndex = 0;
        double size = fileSize;
        
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example, 1536
        // gives "1.5 KB" and 5368709120 gives "5.0 GB". Anything larger stays in GB, so
        // 2199023255552 gives "2048.0 GB".
        while (size >= 1024 && unitIndex < units.length - 1) {
            size /= 1024;
            unitIndex++;
        }
        
        // Uses `String.format` without a locale, so the decimal separator follows the device's
        // default locale.
        return String.format("%.1f %s", size, units[unitIndex]);
    }
    
    /**
     * 判断是否为视频内容
     */
    public boolean isVideo() {
        // Calling `equals` on the literal keeps these checks from throwing when `contentType` is
        // null.
        return "video".equals(contentType);
    }
    
    /**
     * 判断是否为音频内容
     */
    public boolean isAudio() {
        return "audio".equals(contentType);
    }
    
    /**
     * 判断是否为图片内容
     */
    public boolean isImage() {
        return "image".equals(contentType);
    }
    
    /**
     * 判断是否为文本内容
     */
    public boolean isText() {
        return "text".equals(contentType);
    }
}
