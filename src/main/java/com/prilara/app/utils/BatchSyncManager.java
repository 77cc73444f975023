/*
 * Sends a list of materials through the file transfer service one at a time on a single background
 * thread and reports each step to an optional listener. startBatchSync builds the task lists,
 * resets the counters and submits executeBatchSync. That loop takes tasks from the head of the
 * pending list and blocks in executeSingleTask until a transfer callback arrives or a five-minute
 * wait ends. It then files each task as completed or failed. Pause makes the loop return before
 * its next task and resume submits it again, while cancel clears the running flag so the loop
 * stops after the current transfer. A generation counter, bumped on each start, lets a loop left
 * over from a cancelled batch see that a newer batch has begun and leave its lists alone.
 */
package com.prilara.app.utils;

import android.content.Context;
import android.util.Log;

import com.prilara.app.ui.library.models.Material;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.WebRTCService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 批量同步管理器
 * 负责批量文件同步任务的调度、执行和管理
 */
public class BatchSyncManager {
    
    /**
     * All state below is shared between the caller's thread and the single executor
     * thread. Task, progress and completion callbacks fire on that background thread.
     */
    private static final String TAG = "BatchSyncManager";
    
    // 同步状态
    private volatile boolean isRunning = false;
    /**
     * Checked only at the top of each loop pass, so a pause takes effect only after the transfer
     * in progress has returned.
     */
    private volatile boolean isPaused = false;
    /**
     * Stays true after a cancel until the next startBatchSync resets it, so isCancelled() keeps
     * describing how the last batch ended.
     */
    private volatile boolean isCancelled = false;
    // 批次编号，每次开始新批次时递增
    private final AtomicInteger batchGeneration = new AtomicInteger(0);
    
    // 任务队列
    private List<SyncTask> allTasks;
    /**
     * A copy-on-write list, so cancelBatchSync can iterate it on the caller's thread while the
     * worker removes from its head, without a ConcurrentModificationException.
     */
    private List<SyncTask> pendingTasks;
    private List<SyncTask> completedTasks;
    private List<SyncTask> failedTasks;
    /**
     * Set only while the worker is handling a task and reset to null afterwards; getCurrentTask
     * and cancelBatchSync read it from other threads.
     */
    private SyncTask currentTask;
    
    // 统计信息
    private AtomicInteger totalTasks = new AtomicInteger(0);
    private AtomicInteger completedCount = new AtomicInteger(0);
    private AtomicInteger failedCount = new AtomicInteger(0);
    /**
     * Sum of the materials' file sizes, fixed at start. transferredSize grows only when a whole
     * task succeeds, and then by that material's size, so partial progress within a file never
     * shows here.
     */
    private long totalSize = 0;
    private long transferredSize = 0;
    /**
     * Zero until the first batch that passes the connection check; the speed estimate treats zero
     * as no data.
     */
    private long startTime = 0;
    
    // 服务
    private Context context;
    private WebRTCService webrtcService;
    private FileTransferService fileTransferService;
    private ExecutorService executorService;
    
    // 回调监听器
    private OnBatchSyncListener listener;
    
    /**
     * onBatchStarted, onBatchPaused, onBatchResumed and onBatchCancelled fire on the thread that
     * called the matching manager method. So does onBatchCompleted when startBatchSync finds no
     * connection. onTaskProgress fires on whatever thread the transfer service uses for its
     * callbacks.
     */
    public interface OnBatchSyncListener {
        // 批量同步开始
        void onBatchStarted(int totalTasks, long totalSize);
        
        // 任务开始
        void onTaskStarted(SyncTask task, int currentIndex, int totalTasks);
        
        // 任务进度更新
        void onTaskProgress(SyncTask task, int progress);
        
        // 任务完成
        void onTaskCompleted(SyncTask task);
        
        // 任务失败
        void onTaskFailed(SyncTask task, String error);
        
        // 批量进度更新
        void onBatchProgress(int completedTasks, int totalTasks, long transferredSize, long totalSize);
        
        // 批量同步完成
        void onBatchCompleted(List<SyncTask> completedTasks, List<SyncTask> failedTasks);
        
        // 批量同步已取消
        void onBatchCancelled();
        
        // 批量同步已暂停
        void onBatchPaused();
        
        // 批量同步已恢复
        void onBatchResumed();
    }
    
    /**
     * 同步任务
     */
    public static class SyncTask {
        public Material material;
        public String status; // "pending", "running", "completed", "failed", "cancelled"
        public int progress;
        public String error;
        public boolean deleteLocalAfterSync;
        public long startTime;
        public long endTime;
        
        public SyncTask(Material material, boolean deleteLocalAfterSync) {
            this.material = material;
            this.status = "pending";
            this.progress = 0;
            this.deleteLocalAfterSync = deleteLocalAfterSync;
        }
        
        /**
         * Returns 0 until both timestamps are set. endTime is written only after the transfer
         * returns within the same batch, so a running or never-started task reports 0. Example:
         * start 1,000 and end 4,500 give 3,500 ms.
         */
        public long getDuration() {
            if (startTime > 0 && endTime > 0) {
                return endTime - startTime;
            }
            return 0;
        }
        
        /**
         * Any status outside the five known strings maps to the unknown label.
         */
        public String getStatusText() {
            switch (status) {
                case "pending": return "等待中";
                case "running": return "同步中";
                case "completed": return "已完成";
                case "failed": return "失败";
                case "cancelled": return "已取消";
                default: return "未知";
            }
        }
    }
    
    /**
     * Creates the empty lists and a single-thread executor. With only one worker thread, a loop
     * submitted by resume or by a new start waits behind any loop still blocked on a transfer, so
     * two loops never run at the same time.
     */
    public BatchSyncManager(Context context, WebRTCService webrtcService, FileTransferService fileTransferService) {
        this.context = context;
        this.webrtcService = webrtcService;
        this.fileTransferService = fileTransferService;
        
        // 初始化任务队列
        allTasks = new ArrayList<>();
        pendingTasks = new CopyOnWriteArrayList<>();
        completedTasks = new ArrayList<>();
        failedTasks = new ArrayList<>();
        
        // 创建单线程执行器
        executorService = Executors.newSingleThreadExecutor();
    }
    
    public void setOnBatchSyncListener(OnBatchSyncListener listener) {
        this.listener = listener;
    }
    
    /**
     * 开始批量同步
     */
    public void startBatchSync(List<Material> materials, boolean deleteLocalAfterSync) {
        // Only one batch runs at a time, and calls while running, including while paused, are
        // ignored. After a cancel isRunning is false, so a new batch may start while the old
        // transfer is still in flight.
        if (isRunning) {
            Log.w(TAG, "Batch sync is already running");
            return;
        }
        
        // 检查WebRTC连接
        if (!webrtcService.isConnected()) {
            // Reports completion at once with no completed tasks; every requested material is
            // reported as a failed task.
            if (listener != null) {
                // isRunning is never set and onBatchStarted never fires on this path, so this
                // callback arrives on the caller's thread before startBatchSync returns.
                List<SyncTask> notSynced = new ArrayList<>();
                for (Material material : materials) {
                    SyncTask task = new SyncTask(material, deleteLocalAfterSync);
                    task.status = "failed";
                    notSynced.add(task);
                }
                listener.onBatchCompleted(new ArrayList<>(), notSynced);
            }
            return;
        }
        
        // 创建任务列表
        batchGeneration.incrementAndGet();
        // Because the generation was bumped first, a loop still blocked on a transfer from a
        // cancelled batch discards its result instead of adding it to these freshly cleared lists.
        allTasks.clear();
        pendingTasks.clear();
        completedTasks.clear();
        failedTasks.clear();
        
        // Both lists hold the same task objects: pendingTasks drains as the worker runs, while
        // allTasks keeps the full batch. An empty list still starts: onBatchStarted(0, 0) fires,
        // and the loop ends at once with onBatchCompleted on two empty lists.
        for (Material material : materials) {
            SyncTask task = new SyncTask(material, deleteLocalAfterSync);
            allTasks.add(task);
            pendingTasks.add(task);
        }
        
        // 初始化统计信息
        totalTasks.set(allTasks.size());
        completedCount.set(0);
        failedCount.set(0);
        totalSize = calculateTotalSize(materials);
        transferredSize = 0;
        startTime = System.currentTimeMillis();
        
        // 开始同步
        isRunning = true;
        // Cleared here so that a pause or cancel from an earlier batch does not stop the new loop
        // at its first check.
        isPaused = false;
        isCancelled = false;
        
        if (listener != null) {
            listener.onBatchStarted(totalTasks.get(), totalSize);
        }
        
        // 在后台线程执行同步
        executorService.execute(this::executeBatchSync);
    }
    
    /**
     * 暂停批量同步
     */
    public void pauseBatchSync() {
        // Does not interrupt the current transfer. The worker sees the flag at the top of its next
        // pass and returns, leaving the remaining tasks in pendingTasks.
        if (isRunning && !isPaused) {
            isPaused = true;
            Log.d(TAG, "Batch sync paused");
            
            if (listener != null) {
                listener.onBatchPaused();
            }
        }
    }
    
    /**
     * 恢复批量同步
     */
    public void resumeBatchSync() {
        // If the paused loop has not yet reached its check, it simply carries on, and the newly
        // submitted loop waits in the queue. When the queued loop runs, it either finds isRunning
        // already cleared by completion and does nothing, or keeps draining the remaining tasks.
        if (isRunning && isPaused) {
            isPaused = false;
            Log.d(TAG, "Batch sync resumed");
            
            if (listener != null) {
                listener.onBatchResumed();
            }
            
            // 继续执行同步
            executorService.execute(this::executeBatchSync);
        }
    }
    
    /**
     * 取消批量同步
     */
    public void cancelBatchSync() {
        // No-op when idle, including after an earlier cancel or a finished batch.
        if (!isRunning) {
            return;
        }
        
        // The running transfer is not aborted; the loop exits after it returns. Its outcome then
        // replaces the "cancelled" status set below, unless a new batch has started by then.
        isCancelled = true;
        // Clearing isRunning here lets startBatchSync accept a new batch straight away.
        isRunning = false;
        isPaused = false;
        
        // 标记当前任务为已取消
        if (currentTask != null) {
            currentTask.status = "cancelled";
        }
        
        // 标记所有待处理任务为已取消
        for (SyncTask task : pendingTasks) {
            task.status = "cancelled";
        }
        
        Log.d(TAG, "Batch sync cancelled");
        
        // A cancelled batch reports only this callback; onBatchCompleted is never sent for it.
        if (listener != null) {
            listener.onBatchCancelled();
        }
    }
    
    /**
     * 执行批量同步
     */
    private void executeBatchSync() {
        // Captures the generation so every check below compares against the batch this run was
        // started for.
        final int batch = batchGeneration.get();
        // The pause check sits inside the loop, so a paused loop returns directly and never
        // reaches the completion block below.
        while (isRunning && !isCancelled && batch == batchGeneration.get() && !pendingTasks.isEmpty()) {
            // 检查是否暂停
            if (isPaused) {
                return;
            }
            
            // 获取下一个任务
            currentTask = pendingTasks.remove(0);
            currentTask.status = "running";
            currentTask.startTime = System.currentTimeMillis();
            
            if (listener != null) {
                // The index is 1-based and counts finished tasks of both kinds. After 2 completed
                // and 1 failed, the next task is reported as number 4 of totalTasks.
                listener.onTaskStarted(currentTask, completedCount.get() + failedCount.get() + 1, totalTasks.get());
            }
            
            // 执行单个任务
            boolean success = executeSingleTask(currentTask);
            
            // A new batch has started since this run began; leave its state untouched.
            if (batch != batchGeneration.get()) {
                currentTask = null;
                return;
            }
            
            // Also reached after a plain cancel with no new batch. The outcome is still recorded,
            // listeners still hear of it and the local file may still be deleted; the loop
            // condition then stops before the next task.
            currentTask.endTime = System.currentTimeMillis();
            
            if (success) {
                // 任务成功
                currentTask.status = "completed";
                completedTasks.add(currentTask);
                completedCount.incrementAndGet();
                // Adds the material's recorded file size rather than any byte count reported by
                // the transfer, so transferredSize reaches totalSize only if every task succeeds.
                transferredSize += currentTask.material.getFileSize();
                
                if (listener != null) {
                    listener.onTaskCompleted(currentTask);
                }
                
                // 如果设置了删除本地文件，则删除
                if (currentTask.deleteLocalAfterSync) {
                    // Runs only after a successful transfer and after onTaskCompleted, so the file
                    // still exists when that callback is delivered.
                    deleteLocalFile(currentTask.material);
                }
            } else {
                // 任务失败
                currentTask.status = "failed";
                failedTasks.add(currentTask);
                failedCount.incrementAndGet();
                
                if (listener != null) {
                    // The error is whatever the transfer callback or the exception handler stored.
                    // After a timeout nothing sets it, so it is null.
                    listener.onTaskFailed(currentTask, currentTask.error);
                }
            }
            
            // 更新批量进度
            if (listener != null) {
                // Passes completedCount rather than completed plus failed, so the first argument
                // stays below totalTasks whenever a task has failed.
                listener.onBatchProgress(completedCount.get(), totalTasks.get(), transferredSize, totalSize);
            }
            
            // 清空当前任务
            currentTask = null;
        }
        
        // 批量同步完成
        if (!isCancelled && isRunning && batch == batchGeneration.get()) {
            // Only the loop of the current, uncancelled batch clears isRunning and reports
            // completion.
            isRunning = false;
            
            if (listener != null) {
                listener.onBatchCompleted(completedTasks, failedTasks);
            }
            
            Log.d(TAG, String.format("Batch sync completed: %d succeeded, %d failed", 
                    completedCount.get(), failedCount.get()));
        }
    }
    
    /**
     * 执行单个同步任务
     */
    private boolean executeSingleTask(SyncTask task) {
        try {
            // 使用对象锁等待传输完成
            final boolean[] success = {false};
            final boolean[] done = {false};
            final Object lock = new Object();
            
            // 设置文件传输回调
            fileTransferService.sendVideoFile(
                task.material.getFilePath(),
                new FileTransferService.FileTransferCallback() {
                    @Override
                    public void onTransferStart(String fileName, long totalSize) {
                        Log.d(TAG, "Transfer started: " + fileName + ", size=" + totalSize);
                        task.progress = 0;
                        if (listener != null) {
                            listener.onTaskProgress(task, 0);
                        }
                    }
                    
                    @Override
                    public void onProgress(int transferred, int total) {
                        // Widens to long before multiplying so large byte counts do not overflow.
                        // 30,000,000 of 60,000,000 gives 3,000,000,000 / 60,000,000 = 50, whereas
                        // int arithmetic would wrap. A zero total reports 0.
                        int progress = total > 0 ? (int)((long)transferred * 100 / total) : 0;
                        task.progress = progress;
                        if (listener != null) {
                            listener.onTaskProgress(task, progress);
                        }
                    }
                    
                    @Override
                    public void onComplete() {
                        Log.d(TAG, "Transfer completed: " + task.material.getTitle());
                        // Setting done while holding the lock lets the waiter skip its wait if the
                        // transfer finished before the waiter got there.
                        synchronized (lock) {
                            success[0] = true;
                            done[0] = true;
                            lock.notify();
                        }
                    }
                    
                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "Transfer failed: " + task.material.getTitle() + ", error: " + error);
                        task.error = error;
                        synchronized (lock) {
                            success[0] = false;
                            done[0] = true;
                            lock.notify();
                        }
                    }
                    
                    @Override
                    public void onReplyReceived(String reply) {
                        Log.d(TAG, "Reply received during transfer: " + reply);
                    }
                }
            );
            
            // 等待传输完成（最多等待5分钟）
            synchronized (lock) {
                try {
                    // Checking done under the same lock means a notify cannot slip in between the
                    // check and the wait, because the callback must take the lock first. If
                    // neither callback arrives within 300,000 ms, wait returns with success still
                    // false and the task fails.
                    if (!done[0]) {
                        lock.wait(300000); // 5分钟超时
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the executor thread can still see it, and
                    // fails the task with its own message.
                    Thread.currentThread().interrupt();
                    task.error = "传输被中断";
                    return false;
                }
            }
            
            return success[0];
            
        } catch (Exception e) {
            Log.e(TAG, "Error executing sync task", e);
            // Covers exceptions thrown out of sendVideoFile itself; no callback is awaited in that
            // case.
            task.error = e.getMessage();
            return false;
        }
    }
    
    /**
     * 删除本地文件
     */
    private void deleteLocalFile(Material material) {
        try {
            // Runs only for successful tasks. A missing file or a failed delete is passed over
            // silently; only a successful delete is logged.
            File file = new File(material.getFilePath());
            if (file.exists() && file.delete()) {
                Log.d(TAG, "Local file deleted: " + material.getFilePath());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting local file", e);
        }
    }
    
    /**
     * 计算总文件大小
     */
    private long calculateTotalSize(List<Material> materials) {
        // An empty list gives 0, which later makes the speed and remaining-time estimates 0.
        long total = 0;
        for (Material material : materials) {
            total += material.getFileSize();
        }
        return total;
    }
    
    /**
     * 获取当前传输速度（字节/秒）
     */
    public long getCurrentTransferSpeed() {
        // transferredSize moves only when a task completes, so the speed is zero until the first
        // success and then rises in steps. Example: 50,000,000 bytes after 10,000 ms gives
        // 50,000,000 * 1000 / 10,000 = 5,000,000 bytes per second.
        if (startTime == 0 || transferredSize == 0) {
            return 0;
        }
        
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime == 0) {
            return 0;
        }
        
        return (transferredSize * 1000) / elapsedTime;
    }
    
    /**
     * 获取预计剩余时间（毫秒）
     */
    public long getEstimatedRemainingTime() {
        // Example: 100,000,000 bytes left at 5,000,000 bytes per second gives 100,000,000 * 1000 /
        // 5,000,000 = 20,000 ms. A zero speed gives 0, which the formatter shows as unknown.
        long speed = getCurrentTransferSpeed();
        if (speed == 0) {
            return 0;
        }
        
        long remainingSize = totalSize - transferredSize;
        return (remainingSize * 1000) / speed;
    }
    
    /**
     * 获取统计信息
     */
    public SyncStatistics getStatistics() {
        // Builds a snapshot. Speed and remaining time are computed from the clock at this moment,
        // so repeated calls differ even when no task has finished in between.
        return new SyncStatistics(
            totalTasks.get(),
            completedCount.get(),
            failedCount.get(),
            totalSize,
            transferredSize,
            getCurrentTransferSpeed(),
            getEstimatedRemainingTime()
        );
    }
    
    /**
     * 同步统计信息类
     */
    public static class SyncStatistics {
        public final int totalTasks;
        public final int completedTasks;
        public final int failedTasks;
        public final long totalSize;
        public final long transferredSize;
        public final long transferSpeed;
        public final long estimatedRemainingTime;
        
        public SyncStatistics(int totalTasks, int completedTasks, int failedTasks,
                            long totalSize, long transferredSize,
                            long transferSpeed, long estimatedRemainingTime) {
            this.totalTasks = totalTasks;
            this.completedTasks = completedTasks;
            this.failedTasks = failedTasks;
            this.totalSize = totalSize;
            this.transferredSize = transferredSize;
            this.transferSpeed = transferSpeed;
            this.estimatedRemainingTime = estimatedRemainingTime;
        }
        
        /**
         * Counts completed tasks only, with integer division: 3 of 8 gives 300 / 8 = 37. Failed
         * tasks never raise it.
         */
        public int getProgressPercentage() {
            if (totalTasks == 0) return 0;
            return (completedTasks * 100) / totalTasks;
        }
        
        public String getFormattedSpeed() {
            return StorageManager.formatBytes(transferSpeed) + "/s";
        }
        
        public String getFormattedRemainingTime() {
            if (estimatedRemainingTime <= 0) {
                return "未知";
            }
            
            // Example: 3,900,000 ms is 3,900 s, 65 min and 1 h, giving the hours-and-minutes form
            // with 1 and 5. 90,000 ms gives 1 minute, with the remaining 30 s dropped; only
            // durations under a minute show seconds.
            long seconds = estimatedRemainingTime / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            
            if (hours > 0) {
                return String.format("%d小时%d分钟", hours, minutes % 60);
            } else if (minutes > 0) {
                return String.format("%d分钟", minutes);
            } else {
                return String.format("%d秒", seconds);
            }
        }
    }
    
    /**
     * 获取当前任务
     */
    public SyncTask getCurrentTask() {
        // Read from another thread while the worker changes it; may be null between tasks or after
        // the batch ends.
        return currentTask;
    }
    
    /**
     * 获取所有任务
     */
    public List<SyncTask> getAllTasks() {
        // Returns copies so callers cannot change the manager's lists. The task objects inside are
        // shared, though, and keep changing while the batch runs.
        return new ArrayList<>(allTasks);
    }
    
    /**
     * 获取已完成任务
     */
    public List<SyncTask> getCompletedTasks() {
        return new ArrayList<>(completedTasks);
    }
    
    /**
     * 获取失败任务
     */
    public List<SyncTask> getFailedTasks() {
        return new ArrayList<>(failedTasks);
    }
    
    /**
     * 是否正在运行
     */
    public boolean isRunning() {
        return isRunning;
    }
    
    /**
     * 是否已暂停
     */
    public boolean isPaused() {
        return isPaused;
    }
    
    /**
     * 是否已取消
     */
    public boolean isCancelled() {
        return isCancelled;
    }
    
    /**
     * 清理资源
     */
    public void cleanup() {
        // A loop that is already running or queued still finishes. A later startBatchSync or
        // resumeBatchSync would make execute throw RejectedExecutionException.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
