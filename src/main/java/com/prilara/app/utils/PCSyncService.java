/*
 * Sends a Material's file to a connected PC over WebRTC and tracks each send as a SyncTask with a
 * status and a progress value from 0 to 100. The public entry points create a task (or, in
 * retrySync, reset one), keep it in syncTasks and queue it on a single-threaded executor, so
 * transfers run one at a time in the order they were submitted. Each run sends a JSON mode command
 * on the data channel, then streams the file through FileTransferService and blocks on a latch
 * until it finishes, then may send a summarize or ASR request. Summary requests are deduplicated
 * per file path through inProgressSummaries and summaryTaskByFile, and these are cleared when
 * PCResultHandler reports a finalized path. Start, progress, completion, failure and batch events
 * go to one optional listener, called from the caller's thread, the executor, transfer callbacks
 * or the batch monitor thread.
 */
package com.prilara.app.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.WebRTCService;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.webrtc.DataChannel;

/**
 * PC同步服务类
 * 管理安卓端与PC端的文件同步和协同处理
 */
public class PCSyncService {
    
    private static final String TAG = "PCSyncService";
    
    private final Context context;
    private final WebRTCService webrtcService;
    private final FileTransferService fileTransferService;
    private final MaterialDataManager dataManager;
    /**
     * Not final because setResultHandler can replace it; whichever handler is current receives
     * wrapped plain-text replies and the taskId-to-path registrations.
     */
    private PCResultHandler pcResultHandler;
    
    // 同步线程池
    private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
    
    // 同步任务管理
    private final Map<String, SyncTask> syncTasks = new ConcurrentHashMap<>();
    /**
     * Only one listener is held, and setting another replaces it; while it is null every callback
     * is skipped.
     */
    private OnSyncProgressListener progressListener;
    // 正在进行中的摘要任务（按 filePath 去重）
    private final Set<String> inProgressSummaries = ConcurrentHashMap.newKeySet();
    // 按 filePath 记录进行中摘要任务的任务ID
    private final Map<String, String> summaryTaskByFile = new ConcurrentHashMap<>();
    
    /**
     * 同步状态枚举
     */
    public enum SyncStatus {
        /**
         * PENDING is set at construction and on retry, UPLOADING when a run starts, and PROCESSING
         * only on the summary path; COMPLETED and FAILED end a run, and CANCELLED comes only from
         * cancelSync.
         */
        PENDING,        // 等待中
        UPLOADING,      // 上传中
        PROCESSING,     // PC处理中
        COMPLETED,      // 完成
        FAILED,         // 失败
        CANCELLED       // 已取消
    }
    
    /**
     * 同步任务类
     */
    public static class SyncTask {
        /**
         * The service mutates these public fields in place, so a task returned by getSyncTask or
         * passed to the listener is the live object that the executor keeps updating.
         */
        public String taskId;
        public Material material;
        public SyncStatus status;
        public int progress;
        public String errorMessage;
        public boolean deleteLocalAfterSync;
        /**
         * startTime is reset by retrySync; endTime stays 0 until the task reaches a terminal
         * state, which getDuration relies on.
         */
        public long startTime;
        public long endTime;
        /**
         * It is true only for tasks from summarizeMaterialOnPC; it selects the "summarize" mode
         * command and the PROCESSING step that sends the summary request.
         */
        public boolean requestSummary; // 是否请求服务端摘要

        public SyncTask(String taskId, Material material, boolean deleteLocalAfterSync) {
            this.taskId = taskId;
            this.material = material;
            this.status = SyncStatus.PENDING;
            this.progress = 0;
            this.deleteLocalAfterSync = deleteLocalAfterSync;
            this.startTime = System.currentTimeMillis();
            this.requestSummary = false;
        }
        
        /**
         * While endTime is still 0 (not after startTime), the current time is used, so a running
         * task reports the time elapsed so far; e.g. start 5000 and now 8000 gives 3000 ms.
         */
        public long getDuration() {
            return (endTime > startTime ? endTime : System.currentTimeMillis()) - startTime;
        }

        /**
         * Truncates to whole seconds, then splits into minutes and seconds: 125400 ms gives 125 s,
         * which is 2 minutes and 5 seconds, or "2分5秒"; 45000 ms gives "45秒".
         */
        public String getFormattedDuration() {
            long duration = getDuration();
            long seconds = duration / 1000;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            
            if (minutes > 0) {
                return String.format("%d分%d秒", minutes, seconds);
            } else {
                return String.format("%d秒", seconds);
            }
        }
    }
    
    /**
     * 同步进度监听器
     */
    public interface OnSyncProgressListener {
        /**
         * 同步开始
         */
        void onSyncStarted(SyncTask task);
        
        /**
         * 同步进度更新
         */
        void onSyncProgress(SyncTask task, int progress);
        
        /**
         * 同步完成
         */
        void onSyncCompleted(SyncTask task);
        
        /**
         * 同步失败
         */
        void onSyncFailed(SyncTask task, String error);
        
        /**
         * 同步取消
         */
        void onSyncCancelled(SyncTask task);
        
        /**
         * 批量同步进度
         */
        void onBatchSyncProgress(int completed, int total);
        
        /**
         * 批量同步完成
         */
        void onBatchSyncCompleted(List<SyncTask> successTasks, List<SyncTask> failedTasks);
    }
    
    /**
     * Keeps the application context for later content-resolver calls. It also wires the default
     * PCResultHandler so that a finalized result path releases that path's summary lock, and any
     * throwable from that release is swallowed.
     */
    public PCSyncService(Context context, WebRTCService webrtcService, FileTransferService fileTransferService) {
        this.context = context.getApplicationContext();
        this.webrtcService = webrtcService;
        this.fileTransferService = fileTransferService;
        this.dataManager = new MaterialDataManager(context);
        this.pcResultHandler = new PCResultHandler(context);
        this.pcResultHandler.setOnFinalizedListener(path -> { try { markSummaryCompleted(path); } catch (Throwable ignored) {} });
    }

    /**
     * Any failure is logged and never thrown, and a channel that is missing or not OPEN only logs
     * a warning, so the mode command can be silently skipped while the transfer still goes ahead.
     */
    private void sendModeCommand(String mode, String taskId) {
        try {
            DataChannel ch = this.webrtcService.getDataChannel();
            if (ch == null || ch.state() != DataChannel.State.OPEN) {
                Log.w(TAG, "数据通道未就绪，无法发送模式指令: " + mode);
                return;
            }
            JSONObject cmd = new JSONObject();
            cmd.put("type", "command");
            cmd.put("mode", mode); // "save" | "summarize"
            if (taskId != null && !taskId.isEmpty()) {
                cmd.put("taskId", taskId);
            }
            cmd.put("timestamp", System.currentTimeMillis());
            ByteBuffer buffer = ByteBuffer.wrap(cmd.toString().getBytes(StandardCharsets.UTF_8));
            // Passing false marks the buffer as a text message, not binary data, which suits a
            // UTF-8 JSON string.
            ch.send(new DataChannel.Buffer(buffer, false));
            Log.d(TAG, "已发送模式指令到PC: " + mode + (taskId != null ? (", taskId=" + taskId) : ""));
        } catch (Exception e) {
            Log.e(TAG, "发送模式指令失败", e);
        }
    }

    /**
     * Builds a "request"/"summarize" JSON with the path, name, size and timestamp and sends it raw
     * on the data channel; like sendModeCommand, it returns quietly when the channel is not open.
     */
    private void sendSummaryRequest(Material material) {
        try {
            DataChannel ch = this.webrtcService.getDataChannel();
            if (ch == null || ch.state() != DataChannel.State.OPEN) {
                Log.w(TAG, "数据通道未就绪，无法发送摘要请求");
                return;
            }

            // 构建摘要请求消息
            File videoFile = new File(material.getFilePath());
            String fileName = videoFile.getName();
            long fileSize = videoFile.exists() ? videoFile.length() : 0;
            
            JSONObject summaryRequest = new JSONObject();
            summaryRequest.put("type", "request");
            summaryRequest.put("action", "summarize");
            summaryRequest.put("filePath", material.getFilePath());
            summaryRequest.put("fileName", fileName);
            summaryRequest.put("fileSize", fileSize);
            summaryRequest.put("timestamp", System.currentTimeMillis());
            
            // 添加摘要任务ID
            try {
                // 使用之前生成的任务ID
                String tid = summaryTaskByFile.get(material.getFilePath());
                // The taskId is added only while summarizeMaterialOnPC's mapping for this path
                // still exists, which ties the PC's reply to the registered task.
                if (tid != null) {
                    summaryRequest.put("taskId", tid);
                }
            } catch (Throwable ignored) {}

            ByteBuffer buffer = ByteBuffer.wrap(summaryRequest.toString().getBytes(StandardCharsets.UTF_8));
            ch.send(new DataChannel.Buffer(buffer, false));
            Log.d(TAG, "已发送摘要请求到PC: " + fileName);
        } catch (Exception e) {
            Log.e(TAG, "构建或发送摘要请求失败", e);
        }
    }
    
    /**
     * 设置PC结果处理器
     */
    public void setResultHandler(PCResultHandler resultHandler) {
        // A null argument is ignored and the current handler is kept; a new handler gets the same
        // finalized-path wiring as the default one.
        if (resultHandler != null) {
            this.pcResultHandler = resultHandler;
            this.pcResultHandler.setOnFinalizedListener(path -> { try { markSummaryCompleted(path); } catch (Throwable ignored) {} });
        }
    }
    
    /**
     * 设置进度监听器
     */
    public void setOnSyncProgressListener(OnSyncProgressListener listener) {
        this.progressListener = listener;
    }
    
    /**
     * 同步素材到PC
     * @param material 要同步的素材
     * @param deleteAfterSync 同步成功后是否删除本地文件
     * @return 同步任务ID
     */
    public String syncMaterialToPC(Material material, boolean deleteAfterSync) {
        // The id is built from the material id and the current millisecond, so two calls for the
        // same material within one millisecond produce the same id, and the later task replaces
        // the earlier one in syncTasks.
        String taskId = generateTaskId(material);
        SyncTask task = new SyncTask(taskId, material, deleteAfterSync);
        
        syncTasks.put(taskId, task);
        
        Log.d(TAG, "Starting sync task: " + taskId + " for material: " + material.getTitle());
        
        // onSyncStarted is called on the caller's thread before the work is queued, so the
        // listener sees PENDING first.
        if (progressListener != null) {
            progressListener.onSyncStarted(task);
        }
        
        // 在后台线程执行同步
        syncExecutor.execute(() -> performSync(task));
        
        return taskId;
    }
    
    /**
     * 在PC端对素材进行摘要处理（需要连接PC）
     */
    public String summarizeMaterialOnPC(Material material) {
        // An empty or null path returns null before any task is created or any lock is taken.
        String filePath = material.getFilePath();
        if (filePath == null || filePath.isEmpty()) {
            Log.e(TAG, "summarizeMaterialOnPC: filePath为空");
            return null;
        }

        // 并发去重与陈旧任务自愈
        if (inProgressSummaries.contains(filePath)) {
            // A repeat request returns the existing id only when that task is still PENDING,
            // UPLOADING or PROCESSING and started less than 15 minutes (900000 ms) ago. Otherwise,
            // for example a task still PROCESSING after 20 minutes (1200000 ms), or one already
            // FAILED or removed by cleanup, the lock is dropped and a new task starts.
            String existingTaskId = summaryTaskByFile.get(filePath);
            SyncTask existingTask = existingTaskId != null ? syncTasks.get(existingTaskId) : null;
            if (existingTask != null) {
                SyncStatus st = existingTask.status;
                if (st == SyncStatus.PENDING || st == SyncStatus.UPLOADING || st == SyncStatus.PROCESSING) {
                    long duration = System.currentTimeMillis() - existingTask.startTime;
                    // Requiring duration >= 0 means a clock set backwards counts as stale rather
                    // than as a fresh task.
                    if (duration >= 0L && duration < 15 * 60 * 1000L) {
                        Log.w(TAG, "已存在进行中的摘要任务，忽略重复请求: " + filePath + ", taskId=" + existingTaskId);
                        return existingTaskId;
                    }
                    Log.w(TAG, "检测到疑似卡死的摘要任务，自动释放幂等锁以允许重新发起: " + filePath + ", taskId=" + existingTaskId + ", elapsedMs=" + duration + ", status=" + st);
                }
            }
            // stale or unknown task entry: release the filePath lock to allow re-trigger
            inProgressSummaries.remove(filePath);
            // Removes the mapping only when one existed; the set entry above is removed either
            // way.
            if (existingTaskId != null) summaryTaskByFile.remove(filePath);
        }

        // The lock stays held after the run ends, whether it completed or failed. It is released
        // only by markSummaryCompleted or by the stale check above, which sees the terminal status
        // on the next call.
        String taskId = generateTaskId(material);
        SyncTask task = new SyncTask(taskId, material, false);
        task.requestSummary = true; // 仅在需要时请求摘要
        syncTasks.put(taskId, task);
        inProgressSummaries.add(filePath);
        summaryTaskByFile.put(filePath, taskId);
        // 在PCResultHandler登记任务ID->本地文件路径
        try {
            // Registering taskId to local path lets the result handler map the PC's later replies
            // back to this file; any error from it is ignored.
            pcResultHandler.registerTaskFile(taskId, filePath);
        } catch (Throwable ignored) {}

        Log.d(TAG, "Starting summarize task: " + taskId + " for material: " + material.getTitle());

        if (progressListener != null) {
            progressListener.onSyncStarted(task);
        }

        // Goes through performSync with requestSummary set, so the mode is "summarize" and a
        // summary request follows the transfer.
        syncExecutor.execute(() -> performSync(task));

        return taskId;
    }
    
    /**
     * 在PC端进行ASR转写（不请求摘要）
     */
    public String transcribeMaterialOnPC(Material material) {
        // Unlike summarizing, there is no per-path deduplication here, so repeated calls queue
        // separate transfers of the same file.
        String filePath = material.getFilePath();
        if (filePath == null || filePath.isEmpty()) {
            Log.e(TAG, "transcribeMaterialOnPC: filePath为空");
            return null;
        }

        // The task is stored and registered before the connection precheck, so a failed precheck
        // leaves a FAILED task in syncTasks, returns null and calls onSyncFailed without
        // onSyncStarted.
        String taskId = generateTaskId(material);
        SyncTask task = new SyncTask(taskId, material, false);
        task.requestSummary = false; // 仅转写
        syncTasks.put(taskId, task);
        // 登记任务->本地路径映射
        try {
            pcResultHandler.registerTaskFile(taskId, filePath);
        } catch (Throwable ignored) {}

        Log.d(TAG, "Starting transcribe-only task: " + taskId + " for material: " + material.getTitle());

        // 连接状态预检查
        try {
            // The precheck runs on the caller's thread; the executor checks again because the
            // connection can drop while earlier transfers are still queued.
            if (!webrtcService.isConnected()) {
                throw new IllegalStateException("PC连接未建立，请先连接PC");
            }
        } catch (Throwable e) {
            Log.e(TAG, "账号一致性校验失败: " + e.getMessage());
            task.status = SyncStatus.FAILED;
            task.errorMessage = e.getMessage();
            if (progressListener != null) progressListener.onSyncFailed(task, task.errorMessage);
            return null;
        }

        if (progressListener != null) {
            progressListener.onSyncStarted(task);
        }

        // 复用文件传输流程，以保存模式发送
        syncExecutor.execute(() -> {
            try {
                // cancelSync may have run while this job waited behind earlier transfers; a
                // cancelled task is dropped without any callback.
                if (task.status == SyncStatus.CANCELLED) return;
                task.status = SyncStatus.UPLOADING;
                updateProgress(task, 0);

                if (!webrtcService.isConnected()) {
                    throw new Exception("PC连接未建立，请先连接PC");
                }

                String actualFilePath = task.material.getFilePath();
                if (actualFilePath == null || actualFilePath.isEmpty()) {
                    throw new Exception("文件路径无效");
                }
                // 每次转写任务开始前也发送一次模式指令，确保PC端工作在保存模式
                try { sendModeCommand("save", task.taskId); } catch (Throwable ignored) {}

                // Always sends in "save" mode; transcription is asked for separately after the
                // file has arrived.
                boolean success = sendFileToPC(task, actualFilePath);
                if (!success) {
                    throw new Exception("文件传输失败");
                }
                // A cancel during the transfer makes the task skip the ASR request and the
                // completion callback.
                if (task.status == SyncStatus.CANCELLED) return;
                // 文件传输完成后，单独通知PC启动仅转写流程（不生成摘要）- 通过 WebRTCService 发送
                try {
                    JSONObject startMsg = new JSONObject();
                    startMsg.put("type", "asr_transcribe_request");
                    startMsg.put("taskId", task.taskId);
                    startMsg.put("filePath", actualFilePath);
                    // 附带 Android 侧路径与媒体ID
                    try {
                        Uri u = Uri.parse(actualFilePath);
                        if (u != null) {
                            String mid = u.getLastPathSegment();
                            startMsg.put("androidPath", actualFilePath);
                            if (mid != null && !mid.trim().isEmpty()) startMsg.put("androidMediaId", mid);
                        }
                    } catch (Throwable ignored) {}
                    // Sent through webrtcService.sendMessage rather than the raw channel; a
                    // failure here is only logged, and the task still completes.
                    webrtcService.sendMessage(startMsg.toString());
                } catch (Throwable e) {
                    Log.w(TAG, "发送 asr_transcribe_request 失败: " + e.getMessage());
                }

                // 传输完成即视为完成
                task.status = SyncStatus.COMPLETED;
                // Completion means the upload finished; the transcript itself arrives later
                // through PCResultHandler.
                task.endTime = System.currentTimeMillis();
                updateProgress(task, 100);
                if (progressListener != null) {
                    progressListener.onSyncCompleted(task);
                }

            } catch (Exception e) {
                // A task cancelled mid-run keeps CANCELLED and gets no failure callback.
                if (task.status == SyncStatus.CANCELLED) return;
                task.status = SyncStatus.FAILED;
                task.errorMessage = e.getMessage();
                task.endTime = System.currentTimeMillis();
                Log.e(TAG, "transcribeMaterialOnPC failed", e);
                if (progressListener != null) {
                    progressListener.onSyncFailed(task, e.getMessage());
                }
            }
        });

        return taskId;
    }
    
    /**
     * This reports the lock, not the task status, so it stays true after a summary task fails
     * until the next summarize call or markSummaryCompleted clears it.
     */
    public boolean isSummaryInProgress(String filePath) {
        return filePath != null && inProgressSummaries.contains(filePath);
    }
    /**
     * Called through the finalized listener on PCResultHandler; it releases both the set entry and
     * the taskId mapping so the file can be summarized again.
     */
    public void markSummaryCompleted(String filePath) {
        if (filePath == null) return;
        try { inProgressSummaries.remove(filePath); summaryTaskByFile.remove(filePath); Log.d(TAG, "markSummaryCompleted: " + filePath); } catch (Throwable ignored) {}
    }
    /**
     * 批量同步素材
     * @param materials 要同步的素材列表
     * @param deleteAfterSync 同步成功后是否删除本地文件
     * @return 同步任务ID列表
     */
    public List<String> syncMaterialsToPC(List<Material> materials, boolean deleteAfterSync) {
        // Each material gets its own task on the shared single-threaded executor, so the batch
        // runs one file at a time. An empty list makes the monitor report 0 of 0 and then batch
        // completion with empty lists right away.
        List<String> taskIds = new ArrayList<>();
        
        for (Material material : materials) {
            String taskId = syncMaterialToPC(material, deleteAfterSync);
            taskIds.add(taskId);
        }
        
        Log.d(TAG, "Started batch sync with " + taskIds.size() + " tasks");
        
        // 监控批量同步进度
        monitorBatchSync(taskIds);
        
        return taskIds;
    }
    
    /**
     * 执行同步操作
     */
    private void performSync(SyncTask task) {
        // Runs on the executor thread. A task cancelled while it waited in the queue is skipped
        // before any status change.
        if (task.status == SyncStatus.CANCELLED) {
            Log.d(TAG, "Skipping cancelled sync task: " + task.taskId);
            return;
        }
        try {
            // UPLOADING is set before the connection check, so a disconnected PC moves the task
            // from UPLOADING straight to FAILED.
            task.status = SyncStatus.UPLOADING;
            updateProgress(task, 0);
            
            // 1. 验证PC连接状态
            if (!webrtcService.isConnected()) {
                throw new Exception("PC连接未建立，请先连接PC");
            }
            
            // 2. 校验文件路径
            String actualFilePath = task.material.getFilePath();
            if (actualFilePath == null || actualFilePath.isEmpty()) {
                throw new Exception("文件路径无效");
            }
            
            // 验证文件可访问
            File file = new File(actualFilePath);
            if (!file.exists() && !isFileAccessible(Uri.parse(actualFilePath))) {
                throw new Exception("文件不存在或无法访问");
            }
            
            // 在文件传输开始前，向PC发送模式指令： save 或 summarize
            try { sendModeCommand(task.requestSummary ? "summarize" : "save", task.taskId); } catch (Throwable ignored) {}

            // 发送文件到PC
            boolean success = sendFileToPC(task, actualFilePath);
            // A false result covers transfer errors, exceptions and the 10-minute timeout in
            // sendFileToPC alike.
            if (!success) {
                throw new Exception("文件传输失败");
            }
            
            // cancelSync only flips the status; the transfer still ran to its end, and this check
            // discards the result without a completion callback.
            if (task.status == SyncStatus.CANCELLED) {
                Log.d(TAG, "Sync task cancelled during transfer: " + task.taskId);
                return;
            }
            
            // 若为仅保存/仅转写，不请求服务端摘要
            if (!task.requestSummary) {
                // The save-only branch jumps from 80 to 100 and never enters PROCESSING.
                task.status = SyncStatus.COMPLETED;
                task.endTime = System.currentTimeMillis();
                updateProgress(task, 100);

                if (task.deleteLocalAfterSync) {
                    deleteLocalFile(task.material);
                }
                if (progressListener != null) {
                    progressListener.onSyncCompleted(task);
                }
                Log.d(TAG, "Sync completed (save-only) for task: " + task.taskId);
                return;
            }
            
            // 3. 请求摘要
            task.status = SyncStatus.PROCESSING;
            // The task is marked COMPLETED as soon as the request is sent, not when the PC returns
            // a summary; the summary reaches PCResultHandler later and releases the lock there.
            updateProgress(task, 80);
            
            // 发送摘要请求
            try {
                sendSummaryRequest(task.material);
            } catch (Exception e) {
                Log.e(TAG, "发送摘要请求失败", e);
                // 不影响文件传输成功的结果
            }

            // 4. 完成处理
            task.status = SyncStatus.COMPLETED;
            task.endTime = System.currentTimeMillis();
            updateProgress(task, 100);
            
            // 删除本地文件（如果需要）
            if (task.deleteLocalAfterSync) {
                // Local deletion happens only after a successful transfer; a failed or cancelled
                // run never reaches this line.
                deleteLocalFile(task.material);
            }
            
            if (progressListener != null) {
                progressListener.onSyncCompleted(task);
            }
            
            Log.d(TAG, "Sync completed (with summary request) for task: " + task.taskId);
            
        } catch (Exception e) {
            // A cancel that lands during a failing run keeps the CANCELLED status and skips
            // onSyncFailed.
            if (task.status == SyncStatus.CANCELLED) return;
            task.status = SyncStatus.FAILED;
            task.errorMessage = e.getMessage();
            task.endTime = System.currentTimeMillis();
            
            Log.e(TAG, "performSync failed for task: " + task.taskId, e);
            
            if (progressListener != null) {
                progressListener.onSyncFailed(task, e.getMessage());
            }
        }
    }
    
    /**
     * 发送文件到PC
     */
    private boolean sendFileToPC(SyncTask task, String filePath) {
        // Blocks the executor thread on a one-shot latch until the callback reports completion or
        // an error, or until 10 minutes pass. The transfer fills the range 0 to 80, and the caller
        // reports the rest.
        try {
            CountDownLatch latch = new CountDownLatch(1);
            AtomicBoolean success = new AtomicBoolean(false);
            AtomicReference<String> errorRef = new AtomicReference<>(null);

            // 使用FileTransferService发送文件，回传进度与回复
            FileTransferService.FileTransferCallback callback = new FileTransferService.FileTransferCallback() {
                @Override
                public void onTransferStart(String fileName, long totalBytes) {
                    // 预留0-80区间用于分块发送
                    updateProgress(task, 0);
                }

                @Override
                public void onProgress(int transferredBytes, int totalBytes) {
                    // 将传输进度映射到0-80
                    if (totalBytes > 0) {
                        // Computed in double so transferredBytes * 80 cannot overflow int. For
                        // example, 3000000 of 12000000 bytes gives 3000000 * 80 / 12000000 = 20.
                        int mapped = (int) Math.round((transferredBytes * 80.0) / totalBytes);
                        updateProgress(task, Math.min(80, mapped));
                    }
                }

                @Override
                public void onComplete() {
                    // 文件发送完成，80%
                    updateProgress(task, 80);
                    // success is set before countDown, so the waiting thread reads the final value
                    // once await returns.
                    success.set(true);
                    latch.countDown();
                }

                @Override
                public void onError(String error) {
                    // The error is recorded on the task and in errorRef, and counting down wakes
                    // the waiting thread with success false.
                    task.errorMessage = error;
                    errorRef.set(error);
                    success.set(false);
                    latch.countDown();
                }

                @Override
                public void onReplyReceived(String replyText) {
                    // JSON replies (progress, result, …) reach PCResultHandler through WebRTCService;
                    // only plain-text replies are wrapped here.
                    if (replyText != null && replyText.trim().startsWith("{")) return;
                    // A plain-text reply is wrapped as an "oob-result" message whose summary field
                    // holds the text, so PCResultHandler can process it like a JSON result.
                    try {
                        // 构建JSON以复用PCResultHandler
                        JsonObject obj = new JsonObject();
                        obj.addProperty("type", "oob-result");
                        obj.addProperty("summary", replyText);
                        // 标识文件路径，便于写回关联
                        obj.addProperty("filePath", filePath);
                        try {
                            String fileName = new File(filePath).getName();
                            obj.addProperty("fileName", fileName);
                        } catch (Throwable ignored) {}
                        // 附带 taskId 便于 PCResultHandler 维护 taskId->filePath 映射
                        try {
                            // A taskId exists only while a summary for this path is in progress;
                            // for save or transcribe transfers, the wrapped message goes out
                            // without one.
                            String tid = summaryTaskByFile.get(filePath);
                            if (tid != null) {
                                obj.addProperty("taskId", tid);
                                try { pcResultHandler.registerTaskFile(tid, filePath); } catch (Throwable ignored) {}
                            }
                        } catch (Throwable ignored) {}

                        // 交给PCResultHandler处理
                        pcResultHandler.handlePCMessage(obj.toString());
                    } catch (Throwable e) {
                        Log.e(TAG, "处理PC回传reply失败", e);
                    }
                }
            };

            // 为下一次传输设置任务ID
            try { fileTransferService.setTaskIdForNextTransfer(task.taskId); } catch (Throwable ignored) {}

            try {
                if (filePath != null && filePath.startsWith("content://")) {
                    Uri uri = Uri.parse(filePath);
                    fileTransferService.sendVideoFile(uri, callback);
                } else {
                    fileTransferService.sendVideoFile(filePath, callback);
                }
            } catch (Exception e) {
                Log.e(TAG, "调用FileTransferService发送文件失败", e);
                // The rethrow lands in the outer catch, which logs it and returns false.
                throw e;
            }

            // 等待传输完成或超时
            boolean completed = latch.await(10, TimeUnit.MINUTES);
            // The next-transfer task id is cleared whether the wait finished or timed out, so it
            // cannot leak into a later task's transfer.
            try { fileTransferService.setTaskIdForNextTransfer(null); } catch (Throwable ignored) {}
            // On timeout the error message is set here; a callback that fires later only counts
            // down a latch nobody waits on.
            if (!completed) {
                task.errorMessage = "文件传输超时";
                return false;
            }
            return success.get();
            
        } catch (Exception e) {
            Log.e(TAG, "Error sending file to PC", e);
            return false;
        }
    }
    
    /**
     * 检查URI对应的文件是否可访问
     */
    private boolean isFileAccessible(Uri uri) {
        // Opens the stream and closes it at once through try-with-resources; any exception, such
        // as a missing URI or a denied permission, counts as inaccessible.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 删除本地文件
     */
    private void deleteLocalFile(Material material) {
        try {
            String filePath = material.getFilePath();
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists() && file.delete()) {
                    Log.d(TAG, "Deleted local file: " + filePath);
                    
                    // 删除相关的素材数据
                    dataManager.deleteMaterialData(filePath);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting local file", e);
        }
    }
    
    /**
     * 更新同步进度
     */
    private void updateProgress(SyncTask task, int progress) {
        // Runs on the calling thread, which for transfer progress is whatever thread
        // FileTransferService uses for its callbacks.
        task.progress = progress;
        if (progressListener != null) {
            progressListener.onSyncProgress(task, progress);
        }
    }
    
    /**
     * 监控批量同步进度
     */
    private void monitorBatchSync(List<String> taskIds) {
        // Polls once a second on its own thread. It counts COMPLETED as success and FAILED or
        // CANCELLED as failed, reports their sum against the batch size, and stops once every task
        // is counted. For example, 1 completed, 1 failed and 1 uploading reports (2, 3). A failed
        // task that is retried turns PENDING again and drops out of the count.
        new Thread(() -> {
            while (true) {
                int completed = 0;
                int failed = 0;
                List<SyncTask> successTasks = new ArrayList<>();
                List<SyncTask> failedTasks = new ArrayList<>();
                
                for (String taskId : taskIds) {
                    SyncTask task = syncTasks.get(taskId);
                    if (task != null) {
                        if (task.status == SyncStatus.COMPLETED) {
                            completed++;
                            successTasks.add(task);
                        } else if (task.status == SyncStatus.FAILED || task.status == SyncStatus.CANCELLED) {
                            failed++;
                            failedTasks.add(task);
                        }
                    }
                }
                
                // 更新批量进度
                if (progressListener != null) {
                    progressListener.onBatchSyncProgress(completed + failed, taskIds.size());
                }
                
                // 检查是否完成
                if (completed + failed >= taskIds.size()) {
                    if (progressListener != null) {
                        progressListener.onBatchSyncCompleted(successTasks, failedTasks);
                    }
                    break;
                }
                
                try {
                    Thread.sleep(1000); // 检查间隔1秒
                } catch (InterruptedException e) {
                    // An interrupt ends monitoring without calling onBatchSyncCompleted.
                    break;
                }
            }
        }).start();
    }
    
    /**
     * 取消同步任务
     */
    public boolean cancelSync(String taskId) {
        // Only PENDING or UPLOADING tasks can be cancelled; PROCESSING, finished and unknown ids
        // return false. The summary lock is left as it is, and the next summarize call sees the
        // CANCELLED status and replaces the task.
        SyncTask task = syncTasks.get(taskId);
        if (task != null && (task.status == SyncStatus.PENDING || task.status == SyncStatus.UPLOADING)) {
            task.status = SyncStatus.CANCELLED;
            task.endTime = System.currentTimeMillis();
            
            if (progressListener != null) {
                progressListener.onSyncCancelled(task);
            }
            
            Log.d(TAG, "Cancelled sync task: " + taskId);
            return true;
        }
        return false;
    }
    
    /**
     * 重试同步任务
     */
    public boolean retrySync(String taskId) {
        // The same task object and id are reused and requeued on the executor without another
        // onSyncStarted. Because the retry goes through performSync, a transcribe-only task runs
        // the save-only path without sending asr_transcribe_request.
        SyncTask task = syncTasks.get(taskId);
        if (task != null && task.status == SyncStatus.FAILED) {
            // 重置任务状态
            task.status = SyncStatus.PENDING;
            task.progress = 0;
            task.errorMessage = null;
            task.startTime = System.currentTimeMillis();
            task.endTime = 0;
            
            // 重新执行同步
            syncExecutor.execute(() -> performSync(task));
            
            Log.d(TAG, "Retrying sync task: " + taskId);
            return true;
        }
        return false;
    }
    
    /**
     * 获取同步任务信息
     */
    public SyncTask getSyncTask(String taskId) {
        return syncTasks.get(taskId);
    }
    
    /**
     * 获取所有同步任务
     */
    public List<SyncTask> getAllSyncTasks() {
        // A snapshot list, but it holds the live task objects, which may still change.
        return new ArrayList<>(syncTasks.values());
    }
    
    /**
     * 清理已完成的任务
     */
    public void cleanupCompletedTasks() {
        // FAILED and active tasks are kept, so failed ones can still be retried. Removing a
        // finished summary task makes the next summarize call for that path treat its lock as
        // stale.
        syncTasks.entrySet().removeIf(entry -> {
            SyncTask task = entry.getValue();
            return task.status == SyncStatus.COMPLETED || task.status == SyncStatus.CANCELLED;
        });
    }
    
    /**
     * 生成任务ID
     */
    private String generateTaskId(Material material) {
        // For example, material id 7 at millisecond 123456 gives "sync_7_123456".
        return "sync_" + material.getId() + "_" + System.currentTimeMillis();
    }
    
    /**
     * 获取同步统计信息
     */
    public String getSyncStats() {
        // CANCELLED has no case, so cancelled tasks appear in none of the five counts.
        int pending = 0, uploading = 0, processing = 0, completed = 0, failed = 0;
        
        for (SyncTask task : syncTasks.values()) {
            switch (task.status) {
                case PENDING: pending++; break;
                case UPLOADING: uploading++; break;
                case PROCESSING: processing++; break;
                case COMPLETED: completed++; break;
                case FAILED: failed++; break;
            }
        }
        
        return String.format("等待:%d 上传:%d 处理:%d 完成:%d 失败:%d", 
                pending, uploading, processing, completed, failed);
    }
}
