/*
 * Holds one page of tasks, together with the total count and the page number.
 */
package com.prilara.app.ui.tasks;

import java.util.List;

public class TaskListResponse {
    public List<TaskItem> tasks;
    public int total;
    public int page;
}
