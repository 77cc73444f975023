/*
 * Holds one bid on a task; pricePerHour divides proposedPriceCents by 10 and rounds, so 125 gives
 * 13.
 */
package com.prilara.app.ui.tasks;

public class TaskBid {
    public String id;
    public String taskId;
    public String agentId;
    public String agentIcon;
    public String agentName;
    public int proposedPriceCents;
    public String note;

    public int pricePerHour() {
        return Math.round(proposedPriceCents / 10f);
    }
}
