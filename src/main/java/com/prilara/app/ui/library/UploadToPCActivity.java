/*
 * Sends one video, given in the launching intent as a file path or a content URI, to a paired PC
 * over a WebRTC data channel, and shows status and progress while it runs. onCreate turns the
 * input into a Material and rejects files that are too large. It then creates the WebRTC,
 * file-transfer and sync services. attachListenerAndStart starts the sync at once or when the data
 * channel opens, with a timeout as a fallback. The finished flag lets only the first of abort,
 * doneOk or onDestroy end the screen. The syncStarted flag lets the sync begin only once, however
 * many paths try to start it.
 */
package com.prilara.app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.utils.PCSyncService;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.WebRTCService;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * “发送到电脑”流程
 * - 可见的 loading（进度条）+ 状态文本
 * - 仅在数据通道打开后发送文件
 * - 连接阶段超时保护（45s），可取消
 */
public class UploadToPCActivity extends AppCompatActivity {

    public static final String EXTRAS_VIDEO_PATH = "video_path";

    /**
     * Files above this size only get a warning toast; the upload still goes ahead.
     */
    private static final long WARN_SIZE_BYTES = 500L * 1024L * 1024L; // 500MB
    /**
     * Hard limit of 4 * 1024^3 = 4,294,967,296 bytes; the long literals keep the product from
     * overflowing int, and larger files abort before any connection is tried.
     */
    private static final long MAX_SIZE_BYTES  = 4L * 1024L * 1024L * 1024L; // 4GB
    /**
     * How long the waiting path gives the connection before the timeout runnable checks one last
     * time.
     */
    private static final long CONNECT_TIMEOUT_MS = 45_000L;

    /**
     * All three services are created in initWebRTCAndPCSync, and the other two wrap this same
     * WebRTC instance.
     */
    private WebRTCService webrtcService;
    private FileTransferService fileTransferService;
    private PCSyncService pcSyncService;

    // UI
    private TextView textStatus;
    private TextView textFile;
    private ProgressBar progressBar;

    /**
     * Main-looper handler, so the timeout runs on the UI thread and can be cancelled by abort,
     * doneOk, doSync and onDestroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by whichever of abort, doneOk or onDestroy runs first; later calls return early, so the
     * toast and finish happen once.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Guards doSync, which can be reached from the first connected check, onDataChannelOpen, the
     * recheck after setCallback and the timeout.
     */
    private final AtomicBoolean syncStarted = new AtomicBoolean(false);
    /**
     * Stays null unless the waiting path schedules it, so every removal is null-checked.
     */
    private Runnable connectTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_pc);

        textStatus = findViewById(R.id.text_upload_status);
        textFile = findViewById(R.id.text_upload_file);
        progressBar = findViewById(R.id.progress_upload);

        TextView btnCancel = findViewById(R.id.btn_upload_cancel);
        if (btnCancel != null) {
            // Cancel goes through abort, so it does nothing once the screen has already finished.
            btnCancel.setOnClickListener(v -> abort("已取消"));
        }

        // A missing intent or a missing extra both yield null and take the early exit.
        String raw = getIntent() != null ? getIntent().getStringExtra(EXTRAS_VIDEO_PATH) : null;
        if (raw == null || raw.trim().isEmpty()) {
            Toast.makeText(this, "未获取到文件", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            setStatus("正在准备文件…");
            // A content URI is used in place without copying; any other string is treated as a
            // filesystem path.
            Material material = raw.startsWith("content://") ?
                    buildMaterialFromUriNoCopy(Uri.parse(raw)) :
                    buildMaterialFromPath(raw);
            if (material == null) {
                abort("无法读取文件");
                return;
            }
            if (textFile != null) {
                textFile.setText(material.getTitle() != null ? material.getTitle() : "文件");
            }

            // Size is 0 when the file is missing or the provider reports no size, and 0 passes
            // both checks.
            long size = material.getFileSize();
            if (size > MAX_SIZE_BYTES) {
                abort("文件过大（超过 4GB），请压缩后再传");
                return;
            }
            if (size > WARN_SIZE_BYTES) {
                Toast.makeText(this, "文件较大，请保持手机与 PC 在线，勿锁屏", Toast.LENGTH_LONG).show();
            }

            // The services must exist before the listener is attached, because
            // attachListenerAndStart uses pcSyncService directly.
            initWebRTCAndPCSync();
            attachListenerAndStart(material);

        } catch (Throwable e) {
            // Any failure during setup closes the screen and shows the exception message.
            Toast.makeText(this, "初始化上传失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /** 设置状态文本 */
    private void setStatus(String text) {
        if (textStatus != null) textStatus.setText(text);
    }

    /** 设置/停用进度条 */
    private void setProgress(int percent, boolean indeterminate) {
        // The view may be absent from the layout, so progress updates are skipped quietly.
        if (progressBar == null) return;
        progressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressBar.setMax(100);
            // Clamps the value to 0..100, so 130 shows as 100 and -5 as 0.
            progressBar.setProgress(Math.max(0, Math.min(100, percent)));
        }
    }

    /** 失败/取消 */
    private void abort(String message) {
        // compareAndSet makes a second abort, or an abort after doneOk, a no-op.
        if (!finished.compareAndSet(false, true)) return;
        if (connectTimeout != null) mainHandler.removeCallbacks(connectTimeout);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    /** 成功完成 */
    private void doneOk(String message) {
        if (!finished.compareAndSet(false, true)) return;
        if (connectTimeout != null) mainHandler.removeCallbacks(connectTimeout);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initWebRTCAndPCSync() {
        // 单例 + 立即确保信令连接建立
        webrtcService = WebRTCService.getOrCreate(this, new WebRTCService.WebRTCCallback() {
            // setStatus touches views, so each status update is posted to the UI thread.
            @Override public void onSignalingConnected() { runOnUiThread(() -> setStatus("信令已连接，等待电脑…")); }
            @Override public void onSignalingDisconnected() {}
            @Override public void onPeerConnected() { runOnUiThread(() -> setStatus("已发现电脑，建立通道…")); }
            @Override public void onPeerDisconnected() {}
            @Override public void onDataChannelOpen() {}
            @Override public void onDataChannelClosed() {}
            @Override public void onDataChannelError(String error) {}
            @Override public void onReplyReceived(String reply) {}
            @Override public void onTransferProgress(int bytesSent, int totalBytes) {}
            @Override public void onTransferComplete() {}
            @Override public void onTransferError(String error) {}
        });
        fileTransferService = new FileTransferService(this, webrtcService);
        pcSyncService = new PCSyncService(this, webrtcService, fileTransferService);
        // 立即触发连接
        webrtcService.connectIfNeeded();
    }

    private void attachListenerAndStart(Material material) {
        pcSyncService.setOnSyncProgressListener(new PCSyncService.OnSyncProgressListener() {
            @Override
            public void onSyncStarted(PCSyncService.SyncTask task) {
                // A determinate bar at 0 replaces the indeterminate spinner shown while waiting.
                runOnUiThread(() -> { setStatus("开始上传到电脑…"); setProgress(0, false); });
            }
            @Override
            public void onSyncProgress(PCSyncService.SyncTask task, int progress) {
                runOnUiThread(() -> { setProgress(progress, false); setStatus("上传中 " + progress + "%"); });
            }
            @Override
            public void onSyncCompleted(PCSyncService.SyncTask task) {
                // Metadata errors are swallowed so that a completed upload is never reported as a
                // failure.
                try {
                    MaterialDataManager mgr = new MaterialDataManager(UploadToPCActivity.this);
                    mgr.saveMaterialMetadata(material.getFilePath(), "video", material.getFileSize(), "已上传到PC");
                } catch (Throwable ignore) {}
                runOnUiThread(() -> doneOk("已保存到电脑 D:\\yupal\\FromPhone"));
            }
            @Override
            public void onSyncFailed(PCSyncService.SyncTask task, String error) {
                runOnUiThread(() -> abort("上传失败: " + (error != null ? error : "未知错误")));
            }
            @Override
            public void onSyncCancelled(PCSyncService.SyncTask task) {
                runOnUiThread(() -> abort("已取消"));
            }
            @Override
            public void onBatchSyncProgress(int completed, int total) {}
            @Override
            public void onBatchSyncCompleted(List<PCSyncService.SyncTask> succeeded, List<PCSyncService.SyncTask> failed) {}
        });

        // Every caller runs this on the UI thread: directly from onCreate, through runOnUiThread,
        // or from the main handler.
        Runnable doSync = () -> {
            if (finished.get()) return;
            if (!syncStarted.compareAndSet(false, true)) return;
            // Once the sync starts, the pending timeout is dropped so it cannot abort a transfer
            // that is running.
            if (connectTimeout != null) mainHandler.removeCallbacks(connectTimeout);
            setStatus("通道已就绪，开始传输…");
            pcSyncService.syncMaterialToPC(material, false);
        };

        // If already connected, the sync starts straight away and no callback or timeout is
        // installed.
        if (webrtcService != null && webrtcService.isConnected()) {
            doSync.run();
        } else {
            setStatus("等待电脑连接…请确认 PC 已登录游伴酱");
            setProgress(0, true);
            // Replaces the callback given at creation; only this one starts the sync on channel
            // open and aborts on a channel error.
            webrtcService.setCallback(new WebRTCService.WebRTCCallback() {
                @Override public void onSignalingConnected() { runOnUiThread(() -> setStatus("信令已连接，等待电脑…")); }
                @Override public void onSignalingDisconnected() {}
                @Override
                public void onPeerConnected() { runOnUiThread(() -> setStatus("已发现电脑，建立通道…")); }
                @Override public void onPeerDisconnected() {}
                @Override public void onReplyReceived(String reply) {}
                @Override public void onTransferProgress(int bytesSent, int totalBytes) {}
                @Override public void onTransferComplete() {}
                @Override public void onTransferError(String error) {}
                @Override public void onDataChannelOpen() { runOnUiThread(doSync); }
                @Override public void onDataChannelClosed() {}
                @Override public void onDataChannelError(String error) { runOnUiThread(() -> abort("通道错误: " + (error != null ? error : ""))); }
            });
            // Rechecks after installing the callback, in case the connection came up between the
            // first check and setCallback and no open event will arrive.
            if (webrtcService.isConnected()) {
                doSync.run();
                return;
            }
            // 兜底：若长时间无连接或无 data channel，触发失败
            webrtcService.connectIfNeeded();
            // At the deadline the runnable checks the connection once more and starts the sync
            // rather than aborting if it is now up.
            connectTimeout = () -> {
                if (finished.get()) return;
                if (webrtcService != null && webrtcService.isConnected()) {
                    doSync.run();
                } else {
                    abort("连接电脑超时。请确认：PC 已登录同一账号并保持游伴酱在前台");
                }
            };
            mainHandler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        }
    }

    private Material buildMaterialFromPath(String path) {
        File f = new File(path);
        String title = f.getName();
        // A missing file gets size 0 instead of failing here.
        long size = f.exists() ? f.length() : 0L;
        return new Material(0, title, "", "", "本地", R.mipmap.ic_launcher,
                null, "video", path, size);
    }

    private Material buildMaterialFromUriNoCopy(Uri uri) {
        // The last path segment is the fallback name, replaced by the provider's display name when
        // one is available.
        String name = uri.getLastPathSegment();
        long size = 0L;
        try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIdx = c.getColumnIndex(OpenableColumns.SIZE);
                if (nameIdx != -1) {
                    String n = c.getString(nameIdx);
                    if (n != null && !n.isEmpty()) name = n;
                }
                // Size stays 0 if the provider has no size column.
                if (sizeIdx != -1) size = c.getLong(sizeIdx);
            }
        } catch (Throwable ignore) {}
        // Empty or null names fall back to a fixed label so the title is never blank.
        if (TextUtils.isEmpty(name)) name = "选中文件";
        // 尝试获取长期读权限，失败忽略
        try { getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (Throwable ignore) {}
        // The file path field holds the URI string, so the sync service receives the content URI
        // itself.
        return new Material(0, name, "", "", "本地", R.mipmap.ic_launcher,
                null, "video", uri.toString(), size);
    }

    public static Intent createIntent(Context ctx, String rawPath) {
        Intent it = new Intent(ctx, UploadToPCActivity.class);
        it.putExtra(EXTRAS_VIDEO_PATH, rawPath);
        // NEW_TASK lets callers start this screen from a context that is not an activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }

    @Override
    protected void onDestroy() {
        // Stops the timeout from firing after the screen is gone. The finished flag is set here,
        // so later callbacks do nothing.
        finished.set(true);
        if (connectTimeout != null) mainHandler.removeCallbacks(connectTimeout);
        super.onDestroy();
    }
}
