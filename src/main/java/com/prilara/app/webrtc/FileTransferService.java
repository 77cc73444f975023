/*
 * Sends a local file or a content URI to the peer over the WebRTC DataChannel that WebRTCService
 * provides, as 16 KB binary chunks framed by JSON control messages. Each send runs on one
 * background thread: it resets the shared ack and flow flags, waits for an open and stable
 * channel, sends metadata and resends it until ack-metadata arrives, streams chunks with
 * backpressure, then sends finish and waits for a closing confirmation. Control messages arrive
 * through a listener registered in the constructor, which sets volatile flags under ackLock or
 * flowLock and wakes the waiting sender thread. Results reach the caller's callback on the main
 * looper, and a generation counter lets cancelTransfer stop the running loop without a second
 * error report. release unregisters the listener and shuts the executor down.
 */
package com.prilara.app.webrtc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

/**
 * 文件传输服务
 * 使用 WebRTC DataChannel 传输文件，并等待 PC 端确认
 */
public class FileTransferService {
    private static final String TAG = "FileTransferService";
    /**
     * Each binary message carries at most this many bytes, so totalChunks = ceil(size / 16384); a
     * 40,000-byte file gives 3 chunks of 16384, 16384 and 7232 bytes.
     */
    private static final int CHUNK_SIZE = 16384; // 16KB/片
    // 背压阈值
    private static final long BUFFERED_HIGH_WATER = 1 * 1024 * 1024; // 1MB
    private static final long BUFFERED_LOW_WATER = 256 * 1024; // 256KB
    /**
     * Upper bound for waitForReadyDataChannel; Math.max with 2000 keeps it at least 2 s, so the
     * 9000 here is used as is.
     */
    private static final long DATA_CHANNEL_READY_TIMEOUT_MS = 9000;
    
    private final Context context;
    private final WebRTCService webRTCService;
    /**
     * One worker thread, so queued transfers run in order and all blocking waits (sleeps, ack
     * waits) happen here, never on the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted through this handler so caller code runs on the main thread; the "busy"
     * error in sendVideoFile is the one case invoked directly on the calling thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 传输状态回调
    public interface FileTransferCallback {
        void onTransferStart(String fileName, long fileSize);
        /**
         * sent and total are chunk counts, not bytes.
         */
        void onProgress(int sent, int total);
        void onComplete();
        void onError(String error);
        /**
         * Gets the raw reply text from the peer; a JSON result with ok=false and error
         * file_transfer_interrupted is turned into onError instead.
         */
        void onReplyReceived(String reply);
    }
    
    /**
     * Replaced by every sendVideoFile call and also read by the WebRTCService callbacks and the
     * control listener, so later replies go to the most recent caller.
     */
    private FileTransferCallback callback;
    /**
     * Blocks a second sendVideoFile while set; cleared on completion, error, cancel, and by the
     * WebRTCService onComplete/onError callbacks.
     */
    private boolean isTransferring = false;
    /**
     * Written both by the send loop and by WebRTCService's onProgress callback, which overwrites
     * them with its own counts.
     */
    private int totalChunks = 0;
    private int sentChunks = 0;
    private String currentFilePath = null;
    // 允许在发送前为下一次传输设置taskId
    private volatile String nextTransferTaskId = null;
    // 当前传输任务ID
    private volatile String currentTaskId = null;
    // Changes when a transfer starts or is cancelled
    private volatile int transferGeneration = 0;

    // 等待元数据 ack
    private final Object ackLock = new Object();
    /**
     * True while the sender waits for ack-metadata; onAckMetadata clears it and waitForMetadataAck
     * loops on it.
     */
    private volatile boolean waitingAck = false;
    
    // 背压与ack进度、收尾确认
    private final Object flowLock = new Object();
    /**
     * -1 means no progress ack yet, which makes waitForWritableOrAck ignore the ack condition and
     * throttle on buffered bytes only.
     */
    private volatile int lastProgressAckChunks = -1; // PC确认的进度(块数)
    private volatile boolean gotAckFinish = false; // PC 收尾确认
    private volatile boolean gotFileReceived = false; // PC 已完整接收文件

    // 控制消息监听器（注册一次）
    private WebRTCService.ControlMessageListener ftListener;

    /**
     * Registers the callbacks at construction, so every instance stays attached to webRTCService
     * until release is called.
     */
    public FileTransferService(Context context, WebRTCService webRTCService) {
        this.context = context;
        this.webRTCService = webRTCService;
        setupWebRTCCallbacks();
    }

    /**
     * 允许上层设置下一次传输的业务任务ID
     */
    public void setTaskIdForNextTransfer(String taskId) {
        // Trims the id and stores null for null or blank input, e.g. "  abc " becomes "abc"; the
        // value is only copied into currentTaskId and is kept for later transfers until set again.
        nextTransferTaskId = (taskId == null || taskId.trim().isEmpty()) ? null : taskId.trim();
    }

    /**
     * 等待：DataChannel 可写或收到进度 ack
     */
    private void waitForWritableOrAck(DataChannel dc, int sentChunks) throws IOException {
        // Returns once bufferedAmount is at most 1 MB and the peer's acked count is within 64
        // chunks of sentChunks; e.g. sent=100 needs lastAck ≥ 36. After 15 s it returns anyway; a
        // null or non-open channel ends the loop with an IOException.
        long start = System.currentTimeMillis();
        while (dc != null && dc.state() == DataChannel.State.OPEN) {
            long buffered = dc.bufferedAmount();
            boolean okBuffered = buffered <= BUFFERED_HIGH_WATER; // 使用高水位放宽
            boolean okAck;
            synchronized (flowLock) {
                // 放宽ack匹配约束，允许小幅落后以继续发送
                okAck = (lastProgressAckChunks < 0) || (lastProgressAckChunks + 64 >= sentChunks);
            }
            if (okBuffered && okAck) return;
            
            // 最多等待15秒，避免永久阻塞
            if (System.currentTimeMillis() - start > 15000) {
                Log.w(TAG, "等待可写/ack超时，继续发送: buffered=" + buffered + ", lastAck=" + lastProgressAckChunks + ", sent=" + sentChunks);
                return;
            }

            // Waiting on flowLock lets a progress ack's notifyAll wake the loop at once; drops in
            // bufferedAmount are not signalled, so the 50 ms timeout polls them.
            try {
                synchronized (flowLock) {
                    flowLock.wait(50L);
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new IOException("等待背压释放被中断");
            }
        }
        throw new IOException("数据通道已关闭");
    }

    /**
     * 仅发送finish并等待PC确认，保持数据通道可复用
     */
    private void sendFinishAndAwaitAcks(DataChannel dc, boolean acceptFileReceived) {
        // The finish message carries totalChunks and, when a task id is set, the id plus an action
        // field for ids starting with "asr-batch-".
        try {
            JSONObject fin = new JSONObject();
            fin.put("type", "finish");
            fin.put("totalChunks", totalChunks);
            if (currentTaskId != null) {
                fin.put("taskId", currentTaskId);
                try { if (currentTaskId.startsWith("asr-batch-")) fin.put("action", "asr-batch"); } catch (Throwable ignored) {}
            }
            ByteBuffer buf = ByteBuffer.wrap(fin.toString().getBytes(StandardCharsets.UTF_8));
            dc.send(new DataChannel.Buffer(buf, false));
            Log.d(TAG, "已发送 finish 指令");
            
            // 触发汇总（最佳努力）
            try {
                // For those task ids a summarize request follows finish; any failure in this block
                // is swallowed so it cannot fail the transfer.
                if (currentTaskId != null && currentTaskId.startsWith("asr-batch-")) {
                    JSONObject req = new JSONObject();
                    req.put("type", "request");
                    req.put("action", "summarize");
                    req.put("taskId", currentTaskId);
                    ByteBuffer rb = ByteBuffer.wrap(req.toString().getBytes(StandardCharsets.UTF_8));
                    dc.send(new DataChannel.Buffer(rb, false));
                    Log.d(TAG, "已发送 summarize 请求: " + currentTaskId);
                }
            } catch (Exception ignored) {}
        } catch (Exception e) {
            // A failed finish send is rethrown as IllegalStateException, which the send loops'
            // catch(Exception) reports through onError.
            Log.e(TAG, "发送 finish 指令失败", e);
            throw new IllegalStateException("发送 finish 指令失败", e);
        }
        // The wait runs only after finish was sent, and lasts until an ack arrives or the 20s
        // timeout.
        long start = System.currentTimeMillis();
        // Any one of ack-finish, a progress ack reaching totalChunks, or file-received (when
        // accepted) ends the wait; the 20 s timeout and an interrupt also end it without an
        // exception, so the caller then treats the transfer as complete.
        while (true) {
            boolean done;
            synchronized (flowLock) {
                // 任一确认即视为收尾完成
                done = gotAckFinish || (lastProgressAckChunks >= totalChunks) || (acceptFileReceived && gotFileReceived);
            }
            if (done) break;
            if (System.currentTimeMillis() - start > 20000) { // 20s 超时
                Log.w(TAG, "等待收尾确认超时，继续");
                break;
            }
            try { synchronized (flowLock) { flowLock.wait(100); } } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
        }
    }

    /**
     * 设置 WebRTC 回调
     */
    private void setupWebRTCCallbacks() {
        // These callbacks receive transfer events from WebRTCService itself and mirror them into
        // this object's counters, flag and callback.
        webRTCService.setFileTransferCallback(new WebRTCService.FileTransferCallback() {
            @Override
            public void onProgress(int completed, int total) {
                sentChunks = completed;
                totalChunks = total;
                
                if (callback != null) {
                    mainHandler.post(() -> callback.onProgress(completed, total));
                }
            }
            
            @Override
            public void onComplete() {
                isTransferring = false;
                
                if (callback != null) {
                    mainHandler.post(() -> callback.onComplete());
                }
            }
            
            @Override
            public void onError(String error) {
                isTransferring = false;
                
                if (callback != null) {
                    // 简化错误信息，避免显示堆栈或底层细节
                    String friendlyError = (error == null || error.trim().isEmpty())
                            ? "文件传输失败，请稍后重试"
                            : error;
                    
                    // Only the two texts thrown by waitForWritableOrAck and waitForMetadataAck are
                    // mapped to user messages; other texts pass through, and errors from this
                    // class's own send loops are posted directly without this mapping.
                    if (friendlyError.contains("数据通道已关闭")) {
                        friendlyError = "与PC的连接已中断，文件传输失败，请重新连接后再试";
                    } else if (friendlyError.contains("未收到PC端ack-metadata确认")) {
                        friendlyError = "PC端未确认接收文件信息，请检查PC客户端是否在线并重试";
                    }
                    
                    String finalError = friendlyError;
                    mainHandler.post(() -> callback.onError(finalError));
                }
            }
        });
        
        // 注册控制消息监听器
        ftListener = new WebRTCService.ControlMessageListener() {
            @Override
            public void onAckMetadata() {
                // Clears the flag under ackLock and wakes waitForMetadataAck; an ack with no
                // pending wait just leaves the flag false.
                synchronized (ackLock) {
                    waitingAck = false;
                    ackLock.notifyAll();
                }
            }
            @Override
            public void onReply(String message) {
                if (callback != null) {
                    try {
                        if (message != null && message.trim().startsWith("{")) {
                            JSONObject jo = new JSONObject(message);
                            String type = jo.optString("type", "");
                            // A missing "ok" counts as success, so only an explicit "ok": false
                            // with the interrupted error is converted.
                            boolean ok = !jo.has("ok") || jo.optBoolean("ok", true);
                            String error = jo.optString("error", "");
                            if ("result".equals(type) && !ok && "file_transfer_interrupted".equals(error)) {
                                mainHandler.post(() -> callback.onError("PC端文件接收中断，请重新发送本次录制视频"));
                                return;
                            }
                        }
                    } catch (Throwable ignored) {}
                    // Non-JSON text, other JSON, and parse failures (ignored above) are all
                    // forwarded unchanged.
                    mainHandler.post(() -> callback.onReplyReceived(message));
                }
            }
            @Override
            public void onProgressAck(int chunks) {
                synchronized (flowLock) {
                    // Stores the latest count rather than the maximum, so a later lower ack
                    // replaces a higher one.
                    lastProgressAckChunks = chunks;
                    flowLock.notifyAll();
                }
            }
            @Override
            public void onAckFinish() {
                synchronized (flowLock) {
                    // Checked by sendFinishAndAwaitAcks; reset to false at the start of each
                    // transfer so an old confirmation cannot end a new wait.
                    gotAckFinish = true;
                    flowLock.notifyAll();
                }
            }
            @Override
            public void onFileReceived() {
                synchronized (flowLock) {
                    gotFileReceived = true;
                    flowLock.notifyAll();
                }
            }
        };
        // Registered once per instance; release removes it.
        webRTCService.addControlMessageListener(ftListener);
    }
    
    /**
     * 发送视频文件
     */
    public void sendVideoFile(String filePath, FileTransferCallback callback) {
        // A second call while busy reports the error synchronously and leaves the running transfer
        // and its callback untouched.
        if (isTransferring) {
            if (callback != null) {
                callback.onError("已有文件正在传输中");
            }
            return;
        }
        
        this.callback = callback;
        this.currentFilePath = filePath;
        this.isTransferring = true;
        // The captured generation is compared in the loop; cancelTransfer increments the field so
        // the checks fail and the catch stays silent.
        final int generation = ++transferGeneration;
        
        executor.execute(() -> {
            try {
                File file = new File(filePath);
                // A missing file throws here, reaching onError with this message before any
                // channel wait.
                if (!file.exists()) {
                    throw new IOException("文件不存在: " + filePath);
                }
                
                String fileName = file.getName();
                long fileSize = file.length();
                
                if (callback != null) {
                    mainHandler.post(() -> callback.onTransferStart(fileName, fileSize));
                }
                
                // 重置流控计数器
                currentTaskId = nextTransferTaskId;
                // Resets ack and flow state left from an earlier transfer so stale acks cannot
                // satisfy this transfer's waits.
                synchronized (ackLock) {
                    waitingAck = false;
                }
                synchronized (flowLock) {
                    lastProgressAckChunks = -1;
                    gotAckFinish = false;
                    gotFileReceived = false;
                }

                // 等待数据通道就绪并稳定
                DataChannel ftDataChannel = waitForReadyDataChannel(fileName);
                // Waits up to 2.5 s for WebRTCService to report the channel stable, then proceeds
                // with a channel that is only OPEN.
                long dcStart = System.currentTimeMillis();
                while (!webRTCService.isDataChannelStable()) {
                    if (System.currentTimeMillis() - dcStart > 2500) {
                        Log.w(TAG, "等待数据通道稳定超时，继续尝试发送（降级为OPEN）");
                        break;
                    }
                    try { 
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                
                // 计算总块数
                totalChunks = (int) Math.ceil((double) fileSize / CHUNK_SIZE);
                // For an empty file totalChunks is 0, so the loop sends no chunks and only
                // metadata and finish go out.
                sentChunks = 0;
                
                // 发送前短暂延迟
                try { 
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                
                // 立即进入等待（发送前就绪），确保早到的ack不被错过
                synchronized (ackLock) {
                    // Set before metadata is sent, so an ack processed between the send and the
                    // wait clears the flag and the wait returns at once.
                    waitingAck = true;
                }
                
                // 发送文件元数据
                String meta = sendFileMetadata(ftDataChannel, file.getName(), "video/mp4", fileSize);
                Log.d(TAG, "metadata 首发时间戳: " + System.currentTimeMillis());
                
                // 等待 ack-metadata 后再开始发送分片
                waitForMetadataAck(ftDataChannel, meta);
                
                // 读取并发送文件内容
                try (FileInputStream fis = new FileInputStream(file)) {
                    // The buffer is reused for each read; every chunk copies out only bytesRead
                    // bytes.
                    byte[] buffer = new byte[CHUNK_SIZE];
                    int bytesRead;
                    
                    while ((bytesRead = fis.read(buffer)) != -1) {
                        // Checked before each chunk; the thrown IOException lands in the catch,
                        // which returns silently because cancelTransfer already reported.
                        if (generation != transferGeneration) throw new IOException("传输已取消");
                        // 创建数据缓冲区并发送，启用二进制标志
                        ByteBuffer sendBuffer = ByteBuffer.allocate(bytesRead);
                        sendBuffer.put(buffer, 0, bytesRead);
                        sendBuffer.flip();
                        // binary=true marks file data; every JSON control message is sent with
                        // false, which is how the two are told apart.
                        ftDataChannel.send(new DataChannel.Buffer(sendBuffer, true));
                        
                        sentChunks++;
                        
                        // 每发送一个块就回调进度
                        int currentProgress = sentChunks;
                        // currentProgress is a per-iteration copy because sentChunks keeps
                        // changing before the posted lambda runs.
                        if (callback != null) {
                            mainHandler.post(() -> callback.onProgress(currentProgress, totalChunks));
                        }
                        
                        // 背压等待：根据DataChannel缓冲或ack进度流控
                        waitForWritableOrAck(ftDataChannel, sentChunks);
                    }
                    
                    // 发送收尾信号并等待PC确认
                    sendFinishAndAwaitAcks(ftDataChannel, true);
                    
                    // A cancel during the finish wait is detected here so onComplete is not posted
                    // for a cancelled run.
                    if (generation != transferGeneration) throw new IOException("传输已取消");
                    Log.d(TAG, "文件传输完成并确认: " + file.getName());
                    
                    // Cleared before posting onComplete so the caller can start the next transfer
                    // from within the callback.
                    isTransferring = false;
                    
                    if (callback != null) {
                        mainHandler.post(() -> callback.onComplete());
                    }
                }
                
            } catch (Exception e) {
                Log.e(TAG, "发送文件失败", e);
                // A changed generation means cancelTransfer already reported the error, so nothing
                // is posted twice.
                if (generation != transferGeneration) return;
                isTransferring = false;
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(e.getMessage()));
                }
            } finally {
                // The task id is cleared after every outcome; nextTransferTaskId is left as it is.
                currentTaskId = null;
            }
        });
    }
    
    /**
     * 发送视频 URI（适用于相册选择）
     */
    public void sendVideoFile(Uri fileUri, FileTransferCallback callback) {
        // Same sequence as the path overload, but name, size and MIME type come from the
        // ContentResolver and currentFilePath is not updated.
        if (isTransferring) {
            if (callback != null) {
                callback.onError("已有文件正在传输中");
            }
            return;
        }
        
        this.callback = callback;
        this.isTransferring = true;
        final int generation = ++transferGeneration;
        
        executor.execute(() -> {
            try {
                // 获取文件名和大小
                String fileName = getFileNameFromUri(fileUri);
                // The type may be null, in which case sendFileMetadata leaves the mime field out.
                String mime = context.getContentResolver().getType(fileUri);
                // May read the whole stream to count bytes when the provider reports no size.
                long fileSize = getFileSizeFromUri(fileUri);
                
                if (callback != null) {
                    mainHandler.post(() -> callback.onTransferStart(fileName, fileSize));
                }
                
                // 重置状态
                currentTaskId = nextTransferTaskId;
                synchronized (ackLock) {
                    waitingAck = false;
                }
                synchronized (flowLock) {
                    lastProgressAckChunks = -1;
                    gotAckFinish = false;
                    gotFileReceived = false;
                }
                
                // 等待数据通道就绪并稳定
                DataChannel ftDataChannel = waitForReadyDataChannel(fileName);
                long dcStart = System.currentTimeMillis();
                while (!webRTCService.isDataChannelStable()) {
                    if (System.currentTimeMillis() - dcStart > 2500) {
                        Log.w(TAG, "等待数据通道稳定超时，继续尝试发送（降级为OPEN, Uri路径）");
                        break;
                    }
                    try { 
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                
                // 计算总块数
                totalChunks = (int) Math.ceil((double) fileSize / CHUNK_SIZE);
                sentChunks = 0;
                
                try { 
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                
                // 立即进入等待（发送前就绪）
                synchronized (ackLock) {
                    waitingAck = true;
                }
                
                // 发送文件元数据
                String meta = sendFileMetadata(ftDataChannel, fileName, mime, fileSize);
                Log.d(TAG, "metadata 首发时间戳: " + System.currentTimeMillis());
                
                // 等待 ack-metadata 后再开始发送分片
                waitForMetadataAck(ftDataChannel, meta);
                
                // 打开输入流并发送内容
                InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
                // A null stream throws after metadata was already acknowledged, and is reported
                // through onError like other failures.
                if (inputStream != null) {
                    try {
                        byte[] buffer = new byte[CHUNK_SIZE];
                        int bytesRead;
                        
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            if (generation != transferGeneration) throw new IOException("传输已取消");
                            // 创建数据缓冲区并发送，启用二进制标志
                            ByteBuffer sendBuffer = ByteBuffer.allocate(bytesRead);
                            sendBuffer.put(buffer, 0, bytesRead);
                            sendBuffer.flip();
                            ftDataChannel.send(new DataChannel.Buffer(sendBuffer, true));
                            
                            sentChunks++;
                            
                            // 每发送一个块就回调进度
                            int currentProgress = sentChunks;
                            if (callback != null) {
                                mainHandler.post(() -> callback.onProgress(currentProgress, totalChunks));
                            }
                            
                            // 背压等待：根据DataChannel缓冲或ack进度流控
                            waitForWritableOrAck(ftDataChannel, sentChunks);
                        }
                        
                        // 发送收尾信号并等待PC确认
                        sendFinishAndAwaitAcks(ftDataChannel, true);
                        
                        if (generation != transferGeneration) throw new IOException("传输已取消");
                        Log.d(TAG, "文件传输完成并确认: " + fileName);
                        
                        isTransferring = false;
                        
                        if (callback != null) {
                            mainHandler.post(() -> callback.onComplete());
                        }
                    } finally {
                        // Closed in finally so the stream is released on cancel, failure and
                        // success alike.
                        inputStream.close();
                    }
                } else {
                    throw new IOException("无法打开文件流");
                }
                
            } catch (Exception e) {
                Log.e(TAG, "发送文件失败", e);
                if (generation != transferGeneration) return;
                isTransferring = false;
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(e.getMessage()));
                }
            } finally {
                currentTaskId = null;
            }
        });
    }
    
    /**
     * 发送文件元数据（单通道 + ACK）
     */
    private String sendFileMetadata(DataChannel channel, String fileName, String fileType, long fileSize) throws IOException {
        // Builds {type, name, size, mime?, taskId?, action?} and sends it as text; the exact
        // string is returned so resends carry identical bytes.
        try {
            JSONObject metadata = new JSONObject();
            metadata.put("type", "metadata");
            metadata.put("name", fileName);
            metadata.put("size", fileSize);
            if (fileType != null) metadata.put("mime", fileType);
            if (currentTaskId != null) {
                metadata.put("taskId", currentTaskId);
                try { if (currentTaskId.startsWith("asr-batch-")) metadata.put("action", "asr-batch"); } catch (Throwable ignored) {}
            }
            if (currentTaskId == null) {
                Log.w(TAG, "发送文件元数据时taskId为空（允许），file=" + fileName + ", size=" + fileSize);
            } else {
                Log.d(TAG, "发送文件元数据，taskId=" + currentTaskId + ", file=" + fileName + ", size=" + fileSize);
            }
            String metaStr = metadata.toString();
            ByteBuffer metaBuffer = ByteBuffer.wrap(metaStr.getBytes(StandardCharsets.UTF_8));
            channel.send(new DataChannel.Buffer(metaBuffer, false));
            Log.d(TAG, "已发送文件元数据: " + metaStr);
            return metaStr;
        } catch (JSONException e) {
            throw new IOException("创建文件元数据失败", e);
        }
    }

    /**
     * 等待 ack-metadata，期间按间隔重发元数据
     */
    private void waitForMetadataAck(DataChannel channel, String metadataJson) throws IOException {
        // ackLock is held while looping and wait(300) releases it so onAckMetadata can clear the
        // flag. Resends happen at least 1.5 s apart, at most 5 times (about 1.5 to 7.5 s in 300 ms
        // ticks); then it waits until 25 s in total and throws.
        long t0 = System.currentTimeMillis();
        Log.d(TAG, "开始等待 ack-metadata, t0=" + t0);
        int attempts = 0;
        long lastSend = t0;
        synchronized (ackLock) {
            while (waitingAck) {
                long now = System.currentTimeMillis();
                long elapsed = now - t0;
                if (elapsed > 25000) { // 25 秒总超时
                    // Clearing the flag on timeout keeps the shared state consistent before the
                    // error propagates.
                    waitingAck = false;
                    Log.e(TAG, "等待ack-metadata超时(25s)，已尝试重发次数: " + attempts);
                    throw new IOException("未收到PC端ack-metadata确认");
                }
                if (now - lastSend >= 1500 && attempts < 5) { // 限制最多重发5次
                    try {
                        // A closed channel is only logged, not thrown, so the wait continues until
                        // the 25 s timeout.
                        if (channel != null && channel.state() == DataChannel.State.OPEN) {
                            ByteBuffer metaBuffer = ByteBuffer.wrap(metadataJson.getBytes(StandardCharsets.UTF_8));
                            channel.send(new DataChannel.Buffer(metaBuffer, false));
                            attempts++;
                            lastSend = now;
                            Log.w(TAG, "未收到ack，重发元数据第" + attempts + "次 (t=" + elapsed + "ms)");
                        } else {
                            Log.e(TAG, "数据通道不可用，无法重发元数据");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "重发元数据失败", e);
                    }
                }
                try {
                    ackLock.wait(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("等待ack-metadata时被中断");
                }
            }
        }
    }
    
    /**
     * 等待数据通道就绪
     */
    private DataChannel waitForReadyDataChannel(String tag) throws IOException {
        // Polls every 150 ms for an OPEN channel and throws after the capped timeout; the tag is
        // trimmed and cut to 40 characters and only appears in logs and the error text.
        long startTs = System.currentTimeMillis();
        final long capped = Math.max(2000, DATA_CHANNEL_READY_TIMEOUT_MS);
        // Starting at -1 makes the first status log and reconnect attempt happen once elapsed
        // reaches 999 ms, then about once per second.
        long lastLog = -1;
        String safeTag = (tag == null || tag.trim().isEmpty()) ? "-" : tag.trim();
        if (safeTag.length() > 40) safeTag = safeTag.substring(0, 40);
        while (true) {
            DataChannel ch = webRTCService.getDataChannel();
            if (ch != null && ch.state() == DataChannel.State.OPEN) return ch;
            long elapsed = System.currentTimeMillis() - startTs;
            if (elapsed >= capped) {
                throw new IOException("数据通道未就绪(等待" + elapsed + "ms, tag=" + safeTag + ")");
            }
            if (elapsed - lastLog >= 1000) {
                boolean sig = webRTCService.isSignalingConnected();
                Log.d(TAG, "等待数据通道就绪(" + safeTag + ") 已耗时 " + elapsed + "ms, signaling=" + sig);
                if (!sig) {
                    // When signaling is down, reconnection is requested at most once per log
                    // interval; any failure is ignored and polling continues.
                    try { webRTCService.connectIfNeeded(); } catch (Throwable ignored) {}
                }
                lastLog = elapsed;
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("等待数据通道就绪被中断");
            }
        }
    }
    
    /**
     * 从 URI 获取文件名
     */
    private String getFileNameFromUri(Uri uri) {
        String fileName = null;
        
        // For content URIs the provider's DISPLAY_NAME is used; otherwise, or if it is missing,
        // the last segment of the path is taken, e.g. "/a/b/clip.mp4" gives "clip.mp4".
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        fileName = cursor.getString(nameIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        if (fileName == null) {
            fileName = uri.getPath();
            int cut = fileName.lastIndexOf('/');
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }
        
        return fileName;
    }
    
    /**
     * 从 URI 获取文件大小
     */
    private long getFileSizeFromUri(Uri uri) {
        long fileSize = 0;
        
        // Only content URIs are queried for SIZE; other schemes start from 0 and go to the
        // counting step.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex >= 0) {
                        fileSize = cursor.getLong(sizeIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        // A size of 0 is treated as unknown, and the stream is then read through to count its
        // bytes.
        if (fileSize == 0) {
            // The stream is opened only to count its bytes and is closed afterwards. The transfer
            // opens its own.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                if (inputStream != null) {
                    byte[] countBuf = new byte[CHUNK_SIZE];
                    long counted = 0;
                    int n;
                    while ((n = inputStream.read(countBuf)) != -1) counted += n;
                    // Assigned only after the whole stream is read; if reading throws, the method
                    // returns 0.
                    fileSize = counted;
                }
            } catch (IOException e) {
                Log.e(TAG, "获取文件大小失败", e);
            }
        }
        
        return fileSize;
    }
    
    /**
     * 取消文件传输
     */
    public void cancelTransfer() {
        // Clears the flag, stops the running send loop and reports an error. The DataChannel is
        // left open.
        if (isTransferring) {
            isTransferring = false;
            // Incrementing the generation makes the running loop throw at its next check; ack and
            // backpressure waits do not check it, so they finish their own timeouts first.
            transferGeneration++;
            // 保持 DataChannel 打开以复用连接，仅取消当前传输
            
            Log.d(TAG, "文件传输已取消");
            
            if (callback != null) {
                // This is the only error the caller receives for the cancelled run.
                mainHandler.post(() -> callback.onError("传输已取消"));
            }
        }
    }
    
    /**
     * 处理来自 PC 的回复消息
     */
    public void handleReplyMessage(String message) {
        // Forwards the text unchanged, without the interrupted-result conversion that the control
        // listener applies.
        if (callback != null) {
            mainHandler.post(() -> callback.onReplyReceived(message));
        }
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // Cancels first so a running loop stops without reporting; executor.shutdown does not
        // interrupt it, so a task already running continues until it notices the cancel.
        cancelTransfer();
        // 移除控制消息监听器
        try {
            if (ftListener != null) webRTCService.removeControlMessageListener(ftListener);
        } catch (Throwable ignored) {}
        executor.shutdown();
    }
}
