/*
 * Task record that the list adapter reads. Status checks ignore case. statusLabel turns the five
 * known statuses into display text, gives fixed text for null, and passes unknown values through
 * unchanged. statusColor colours open, in_progress and completed and gives the muted v7_text3
 * colour for everything else.
 */
package com.prilara.app.ui.tasks;

import com.prilara.app.R;

import java.util.ArrayList;
import java.util.List;

public class TaskItem {
    public String id;
    public String title;
    public String description;
    public String status;
    public double budgetYuan;
    public String category;
    public String deadline;
    public int bidCount;
    public String createdAt;
    public String posterUserId;
    /**
     * Starts as an empty list, so it is non-null unless something assigns null to it.
     */
    public List<TaskBid> bids = new ArrayList<>();

    public boolean isOpen() { return "open".equalsIgnoreCase(status); }
    public boolean isInProgress() { return "in_progress".equalsIgnoreCase(status); }
    public boolean isCompleted() { return "completed".equalsIgnoreCase(status); }

    public String statusLabel() {
        if (status == null) return "未知";
        switch (status.toLowerCase()) {
            case "open": return "招标中";
            case "in_progress": return "进行中";
            case "completed": return "已完成";
            case "cancelled": return "已取消";
            case "pending_review": return "审核中";
            default: return status;
        }
    }

    /**
     * Cancelled and pending_review have their own labels but fall to the default muted colour
     * here.
     */
    public int statusColor() {
        if (status == null) return R.color.v7_text3;
        switch (status.toLowerCase()) {
            case "open": return R.color.v7_warn;
            case "in_progress": return R.color.v7_info;
            case "completed": return R.color.v7_success;
            default: return R.color.v7_text3;
        }
    }
}
