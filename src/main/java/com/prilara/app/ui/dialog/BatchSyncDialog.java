/*
 * Builds and drives two dialogs for a batch sync of materials to a PC. The first is a confirmation
 * dialog that shows the count, total size, a rough duration and the connection state. The second
 * is a progress dialog that the user cannot cancel with back or an outside touch. Pressing start
 * passes the list and the delete-after-sync choice to OnSyncActionListener, closes the first
 * dialog and opens the second. The caller then pushes state into it through updateProgress,
 * updateSyncStatus and addLog. The view fields are rebound each time a dialog is built, so updates
 * always reach the most recently inflated views.
 */
package com.prilara.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prilara.app.R;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.BatchSyncManager;
import com.prilara.app.utils.StorageManager;
import com.prilara.app.webrtc.WebRTCService;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * 批量同步对话框
 * 显示同步进度和控制界面
 */
public class BatchSyncDialog {

    private Context context;
    private WebRTCService webrtcService;
    /**
     * Held so the button handlers and the dismiss methods can close the dialog; it stays null
     * until the first non-empty show.
     */
    private Dialog batchDialog;
    private Dialog progressDialog;

    /**
     * Set on every showBatchSyncDialog call, even with a null or empty list, and later passed
     * unchanged to onStartSync.
     */
    private List<Material> materials;
    /**
     * Optional; every call through it is null-checked, so without a listener the buttons only
     * close dialogs or toggle views.
     */
    private OnSyncActionListener listener;

    // ========== 批量同步对话框视图 ==========
    private TextView tvMaterialCount;
    private TextView tvTotalSize;
    private TextView tvEstimatedTime;
    private TextView tvPcStatus;
    private View indicatorPcStatus;
    private RadioGroup rgSyncOptions;
    private LinearLayout layoutWarning;
    private TextView tvWarningMessage;
    private MaterialButton btnCancel;
    private MaterialButton btnStartSync;

    // ========== 进度对话框视图 ==========
    private ImageView ivSyncIcon;
    private TextView tvSyncTitle;
    private ImageView ivCurrentThumbnail;
    private TextView tvCurrentMaterial;
    private TextView tvCurrentStatus;
    private TextView tvCurrentSize;
    private TextView tvOverallProgress;
    private ProgressBar progressOverall;
    private TextView tvProgressPercentage;
    private TextView tvRemainingTime;
    private TextView tvTransferSpeed;
    private TextView tvTransferredSize;
    private TextView tvSuccessFailure;
    private MaterialButton btnPause;
    private MaterialButton btnCancelSync;
    private LinearLayout layoutLogToggle;
    private View scrollLog;
    private TextView tvSyncLog;

    /**
     * 同步操作监听器
     */
    public interface OnSyncActionListener {
        /**
         * deleteLocalAfterSync is true only when the sync-and-delete radio button was checked at
         * the moment start was pressed.
         */
        void onStartSync(List<Material> materials, boolean deleteLocalAfterSync);
        /**
         * Whether pause or resume is called is decided from the pause button's label in
         * setupProgressDialogListeners.
         */
        void onPauseSync();
        void onResumeSync();
        void onCancelSync();
    }

    public BatchSyncDialog(Context context, WebRTCService webrtcService) {
        this.context = context;
        this.webrtcService = webrtcService;
    }

    public void setOnSyncActionListener(OnSyncActionListener listener) {
        this.listener = listener;
    }

    /**
     * 显示批量同步对话框
     */
    public void showBatchSyncDialog(List<Material> materials) {
        this.materials = materials;

        // A null or empty list shows nothing and leaves any earlier dialog reference in place.
        if (materials == null || materials.isEmpty()) {
            return;
        }

        // Inflates a fresh layout on each call; binding must come before the data and listener
        // setup, because both read the fields that initBatchDialogViews assigns.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_batch_sync, null);
        initBatchDialogViews(dialogView);
        setupBatchDialogData();
        setupBatchDialogListeners();

        // Cancelable, so back or an outside touch closes it without notifying the listener.
        batchDialog = new MaterialAlertDialogBuilder(context)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        batchDialog.show();
    }

    /**
     * 显示同步进度对话框
     */
    public void showSyncProgressDialog() {
        // Prevents a second progress dialog from stacking while one is visible; a hidden or
        // never-built dialog is rebuilt with fresh views, which also replaces the log view and its
        // text.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_sync_progress, null);
        initProgressDialogViews(dialogView);
        setupProgressDialogListeners();

        // Not cancelable, so it closes only through its cancel button, dismissProgressDialog or
        // cleanup.
        progressDialog = new MaterialAlertDialogBuilder(context)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        progressDialog.show();
    }

    /**
     * 初始化批量同步对话框视图
     */
    private void initBatchDialogViews(View view) {
        tvMaterialCount = view.findViewById(R.id.tv_material_count);
        tvTotalSize = view.findViewById(R.id.tv_total_size);
        tvEstimatedTime = view.findViewById(R.id.tv_estimated_time);
        tvPcStatus = view.findViewById(R.id.tv_pc_status);
        indicatorPcStatus = view.findViewById(R.id.indicator_pc_status);
        rgSyncOptions = view.findViewById(R.id.rg_sync_options);
        layoutWarning = view.findViewById(R.id.layout_warning);
        tvWarningMessage = view.findViewById(R.id.tv_warning_message);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnStartSync = view.findViewById(R.id.btn_start_sync);
    }

    /**
     * 初始化同步进度对话框视图
     */
    private void initProgressDialogViews(View view) {
        ivSyncIcon = view.findViewById(R.id.iv_sync_icon);
        tvSyncTitle = view.findViewById(R.id.tv_sync_title);
        ivCurrentThumbnail = view.findViewById(R.id.iv_current_thumbnail);
        tvCurrentMaterial = view.findViewById(R.id.tv_current_material);
        tvCurrentStatus = view.findViewById(R.id.tv_current_status);
        tvCurrentSize = view.findViewById(R.id.tv_current_size);
        tvOverallProgress = view.findViewById(R.id.tv_overall_progress);
        progressOverall = view.findViewById(R.id.progress_overall);
        tvProgressPercentage = view.findViewById(R.id.tv_progress_percentage);
        tvRemainingTime = view.findViewById(R.id.tv_remaining_time);
        tvTransferSpeed = view.findViewById(R.id.tv_transfer_speed);
        tvTransferredSize = view.findViewById(R.id.tv_transferred_size);
        tvSuccessFailure = view.findViewById(R.id.tv_success_failure);
        btnPause = view.findViewById(R.id.btn_pause);
        btnCancelSync = view.findViewById(R.id.btn_cancel_sync);
        layoutLogToggle = view.findViewById(R.id.layout_log_toggle);
        scrollLog = view.findViewById(R.id.scroll_log);
        tvSyncLog = view.findViewById(R.id.tv_sync_log);
    }

    /**
     * 设置批量同步对话框数据
     */
    private void setupBatchDialogData() {
        // 数量
        tvMaterialCount.setText(materials.size() + " 个");

        // 总大小
        long totalSize = calculateTotalSize(materials);
        tvTotalSize.setText(StorageManager.formatBytes(totalSize));

        // 预计耗时（假设5MB/s）
        long estimatedSeconds = totalSize / (5 * 1024 * 1024);
        // Integer division truncates: 104857600 bytes divided by 5242880 bytes per second gives
        // 20, shown as "20秒", and any total under 5 MiB shows "0秒".
        tvEstimatedTime.setText(formatTime(estimatedSeconds));

        // PC连接状态
        boolean isConnected = webrtcService.isConnected();
        // The connection state is read once, when the dialog is built; start stays disabled or
        // enabled even if the connection changes while it is open.
        if (isConnected) {
            tvPcStatus.setText("已连接");
            tvPcStatus.setTextColor(context.getResources().getColor(R.color.success));
            indicatorPcStatus.setBackgroundResource(R.drawable.bg_indicator_connected);
        } else {
            tvPcStatus.setText("未连接");
            tvPcStatus.setTextColor(context.getResources().getColor(R.color.error));
            indicatorPcStatus.setBackgroundResource(R.drawable.bg_indicator_disconnected);
        }

        // 是否可以开始同步
        btnStartSync.setEnabled(isConnected);

        // 同步选项警告
        rgSyncOptions.setOnCheckedChangeListener((group, checkedId) -> {
            // The warning is visible only while the delete option is selected and is hidden for
            // any other choice.
            if (checkedId == R.id.rb_sync_and_delete) {
                layoutWarning.setVisibility(View.VISIBLE);
                tvWarningMessage.setText("删除本地文件后将无法恢复，请确保PC端同步成功");
            } else {
                layoutWarning.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置批量同步对话框监听器
     */
    private void setupBatchDialogListeners() {
        btnCancel.setOnClickListener(v -> {
            if (batchDialog != null) {
                batchDialog.dismiss();
            }
        });

        btnStartSync.setOnClickListener(v -> {
            // getCheckedRadioButtonId returns -1 when nothing is checked, which counts as keeping
            // local files.
            int selectedId = rgSyncOptions.getCheckedRadioButtonId();
            boolean deleteLocalAfterSync = (selectedId == R.id.rb_sync_and_delete);

            // The listener is told first, then this dialog closes, and the progress dialog opens
            // even when no listener is set.
            if (listener != null) {
                listener.onStartSync(materials, deleteLocalAfterSync);
            }

            if (batchDialog != null) {
                batchDialog.dismiss();
            }

            // 显示进度对话框
            showSyncProgressDialog();
        });
    }

    /**
     * 设置同步进度对话框监听器
     */
    private void setupProgressDialogListeners() {
        btnPause.setOnClickListener(v -> {
            if (listener != null) {
                // 切换暂停/继续
                if (btnPause.getText().toString().equals("暂停")) {
                    listener.onPauseSync();
                } else {
                    listener.onResumeSync();
                }
            }
        });

        // onCancelSync runs before the dialog closes, and the dialog closes even without a
        // listener.
        btnCancelSync.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelSync();
            }
            dismissProgressDialog();
        });

        layoutLogToggle.setOnClickListener(v -> {
            // Any state other than VISIBLE, including INVISIBLE, is switched to visible.
            if (scrollLog.getVisibility() == View.VISIBLE) {
                scrollLog.setVisibility(View.GONE);
            } else {
                scrollLog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 更新同步进度
     */
    public void updateProgress(BatchSyncManager.SyncStatistics stats, BatchSyncManager.SyncTask currentTask) {
        // Updates that arrive while the progress dialog is hidden or not yet built are dropped,
        // not queued.
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        // 当前任务信息
        if (currentTask != null) {
            // When currentTask is null, the current-task rows keep their previous text.
            tvCurrentMaterial.setText(currentTask.material.getTitle());
            tvCurrentStatus.setText(currentTask.getStatusText() + " " + currentTask.progress + "%");
            tvCurrentSize.setText(StorageManager.formatBytes(currentTask.material.getFileSize()));
        }

        // 整体进度
        tvOverallProgress.setText(stats.completedTasks + " / " + stats.totalTasks);
        // The bar counts tasks, not bytes: with 10 tasks and 3 completed it shows 3 of 10, while
        // byte totals appear separately in tvTransferredSize.
        progressOverall.setMax(stats.totalTasks);
        progressOverall.setProgress(stats.completedTasks);
        tvProgressPercentage.setText(stats.getProgressPercentage() + "% 已完成");

        // 预计剩余时间
        tvRemainingTime.setText("剩余 " + stats.getFormattedRemainingTime());

        // 传输速度
        tvTransferSpeed.setText(stats.getFormattedSpeed());

        // 已传输大小
        tvTransferredSize.setText(StorageManager.formatBytes(stats.transferredSize) + " / " +
                StorageManager.formatBytes(stats.totalSize));

        // 成功/失败统计
        tvSuccessFailure.setText(stats.completedTasks + " / " + stats.failedTasks);
    }

    /**
     * 更新同步状态（暂停/继续）
     */
    public void updateSyncStatus(String status, boolean isPaused) {
        // Uses the same guard as updateProgress, so status changes made while the dialog is hidden
        // are lost.
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        tvSyncTitle.setText(status);

        // Writes the label that the pause handler compares against: "继续" makes the next press
        // resume, and "暂停" makes it pause.
        if (isPaused) {
            btnPause.setText("继续");
            ivSyncIcon.setImageResource(R.drawable.ic_pause);
        } else {
            btnPause.setText("暂停");
            ivSyncIcon.setImageResource(R.drawable.ic_sync);
        }
    }

    /**
     * 添加日志
     */
    public void addLog(String message) {
        // Null until the progress dialog has been built once; after a dismiss the last bound view
        // still exists, so messages keep collecting there unseen.
        if (tvSyncLog != null) {
            String currentLog = tvSyncLog.getText().toString();
            String timestamp = DateFormat.getTimeInstance().format(new Date());
            // Each entry is prepended, so the newest line is on top; the timestamp uses the
            // default locale's time format.
            String newLog = "[" + timestamp + "] " + message + "\n" + currentLog;
            tvSyncLog.setText(newLog);
        }
    }

    /**
     * 隐藏进度对话框
     */
    public void dismissProgressDialog() {
        // Does nothing when the dialog was never built or is already hidden, so repeated calls are
        // harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 隐藏批量同步对话框
     */
    public void dismissBatchDialog() {
        if (batchDialog != null && batchDialog.isShowing()) {
            batchDialog.dismiss();
        }
    }

    /**
     * 计算总大小
     */
    private long calculateTotalSize(List<Material> materials) {
        // Summed in a long; an empty list never reaches here, because showBatchSyncDialog returns
        // before building.
        long totalSize = 0;
        for (Material material : materials) {
            totalSize += material.getFileSize();
        }
        return totalSize;
    }

    /**
     * 格式化时间
     */
    private String formatTime(long seconds) {
        // For example, 45 gives "45秒", 150 gives "2分钟" with the remaining 30 seconds dropped, and
        // 3725 gives "1小时2分钟".
        if (seconds < 60) {
            return seconds + "秒";
        } else if (seconds < 3600) {
            return (seconds / 60) + "分钟";
        } else {
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            return hours + "小时" + minutes + "分钟";
        }
    }

    /**
     * 清理资源
     */
    public void cleanup() {
        // Meant for the host's teardown; each dismiss is skipped for a dialog that is not showing.
        dismissBatchDialog();
        dismissProgressDialog();
    }
}
