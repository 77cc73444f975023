/*
 * Mutable model for one recent-list row: title, date, status, an optional file path and a
 * thumbnail resource id. The two constructors are exclusive. One sets the id and leaves the path
 * null, the other sets the path and zeroes the id. Setters can change any field afterwards.
 * RecentAdapter reads status both as a type key and as a state, and uses filePath to decide link
 * labels.
 */
package com.prilara.app.ui.home.models;

public class RecentItem {
    
    private String title;
    private String date;
    private String status;
    private int thumbnailResId;
    private String filePath; // 文件路径
    
    public RecentItem(String title, String date, String status, int thumbnailResId) {
        this.title = title;
        this.date = date;
        this.status = status;
        this.thumbnailResId = thumbnailResId;
        // With a null path, RecentAdapter never shows this item's status as a link label.
        this.filePath = null;
    }

    public RecentItem(String title, String date, String status, String filePath) {
        this.title = title;
        this.date = date;
        this.status = status;
        this.filePath = filePath;
        this.thumbnailResId = 0;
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
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public int getThumbnailResId() {
        return thumbnailResId;
    }
    
    public void setThumbnailResId(int thumbnailResId) {
        this.thumbnailResId = thumbnailResId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
