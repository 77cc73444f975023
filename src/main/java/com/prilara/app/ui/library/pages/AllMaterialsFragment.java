/*
 * Lists local video and audio in a filtered two-column grid and sends items or pasted links to a
 * PC for transcription and summaries. onCreateView builds the grid and chips, registers the
 * picker, and wires the data manager and PC services onto the shared WebRTCService. It then scans
 * MediaStore if permission is already held. applyFilters derives the shown localMaterials from the
 * scanned allLocalMaterials by tab type, tag and query, capped at 80. PC results update the
 * matching Material, persist it and open its detail screen once per path. Requests made before the
 * data channel opens wait in pending fields.
 */
package com.prilara.app.ui.library.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prilara.app.R;
import com.prilara.app.databinding.FragmentMaterialListBinding;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.ui.library.LibraryFragment;
import com.prilara.app.ui.library.MaterialDetailActivity;
import com.prilara.app.ui.library.adapters.MaterialAdapterEnhanced;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.ui.library.widgets.GridSpacingItemDecoration;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.utils.PCResultHandler;
import com.prilara.app.utils.PCSyncService;
import com.prilara.app.utils.StorageManager;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.WebRTCService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.webrtc.DataChannel;

/**
 * Acts as the shared WebRTCService's callback for connection, reply and transfer events, and gets
 * the parent library screen's search text through onSearch. Both paths lead to UI changes
 * scheduled through postToMain.
 */
@SuppressWarnings("deprecation")
public class AllMaterialsFragment extends Fragment implements WebRTCService.WebRTCCallback, LibraryFragment.SearchableFragment {
    
    private static final String TAG = "AllMaterialsFragment";
    private FragmentMaterialListBinding binding;
    /**
     * Argument keys read in onCreateView (tab type) and setupViews (initial category tag); both
     * are written only by the two factory methods below.
     */
    private static final String ARG_TAB_TYPE = "tab_type";
    private static final String ARG_INITIAL_TAG = "initial_tag";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored by this fragment.
     */
    private static final int REQUEST_READ_STORAGE = 1001;
    
    /**
     * recentMaterials backs the recent grid, which starts hidden, and grows only when a PC result
     * arrives, capped at ten. localMaterials is the slice shown in the main grid.
     * allLocalMaterials holds everything scanned or picked and is the source applyFilters reads.
     * The code changes these lists in place with clear, addAll, add and removeIf rather than
     * reassigning them, and follows each change with an adapter notify call.
     */
    private List<Material> recentMaterials = new ArrayList<>();
    private List<Material> localMaterials = new ArrayList<>();
    private List<Material> allLocalMaterials = new ArrayList<>();
    // 记录最近一次过滤/查询后的完整结果，用于“查看全部”展示
    private final List<Material> lastFilteredAll = new ArrayList<>();
    /**
     * Active category; the value "全部" means no category filter, and filterByTag maps null to it.
     */
    private String currentTag = "全部";
    /**
     * Search text already trimmed by onSearch; applyFilters lowercases it with the default locale
     * before matching.
     */
    private String currentQuery = "";
    private MaterialAdapterEnhanced recentAdapter;
    private MaterialAdapterEnhanced localAdapter;
    /**
     * "video" or "audio" limits the shown items to that content type; "all" or any other value
     * shows both.
     */
    private String tabType = "all";
    
    
    
    
    // WebRTC和文件传输相关
    private WebRTCService webrtcService;
    /**
     * FileTransferService and PCSyncService are built on top of webrtcService in initWebRTC.
     * pcResultHandler is given to both the sync service and webrtcService, so messages that either
     * one routes to it reach the listeners set there.
     */
    private FileTransferService fileTransferService;
    private PCSyncService pcSyncService;
    private PCResultHandler pcResultHandler;
    
    // 数据管理
    private MaterialDataManager dataManager;
    /**
     * setupViews calls updateStorageInfo before initWebRTC runs, so that method creates an
     * instance lazily when this is still null; initWebRTC then assigns a fresh one.
     */
    private StorageManager storageManager;

    // 自动摘要待发送
    private Material pendingSummaryMaterial;
    // 待在数据通道开启后发送的URL
    private String pendingUrlImport;
    /**
     * Set together with pendingUrlImport in importVideoFromUrl and cleared together in
     * onDataChannelOpen. It holds one pending link, so a second link imported before the channel
     * opens replaces the first one and its task id.
     */
    private String pendingUrlTaskId;
    
    // 视频选择相关
    private static final int REQUEST_PICK_VIDEO = 1002;
    /**
     * Registered in setupPickers while the view is created, because androidx requires
     * registerForActivityResult before the fragment is started. Launching it later hands the
     * chosen URI to onPickedVideo.
     */
    private ActivityResultLauncher<Intent> pickVideoLauncher;
    
    /**
     * Order matters here. setupViews creates the adapters that later callbacks write to, and
     * setupPickers registers the launcher early enough. initWebRTC creates dataManager before
     * tryLoadLocalIfGranted starts a scan that reads saved summaries from it.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMaterialListBinding.inflate(inflater, container, false);
        
        // Without arguments, or with the tab key missing, tabType keeps its default "all".
        if (getArguments() != null) {
            String t = getArguments().getString(ARG_TAB_TYPE);
            if (t != null) tabType = t;
        }
        
        setupViews();
        setupPickers();
        initWebRTC();
        tryLoadLocalIfGranted();
        return binding.getRoot();
    }
    
    /**
     * A null type is stored as "all", so this path never sets a null tab type.
     */
    public static AllMaterialsFragment newInstance(String type) {
        AllMaterialsFragment f = new AllMaterialsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_TYPE, type == null ? "all" : type);
        f.setArguments(args);
        return f;
    }
    
    /**
     * The tag key is written only when tag is non-null; setupViews treats a missing or blank tag
     * as no initial category.
     */
    public static AllMaterialsFragment newInstanceWithTag(String type, @Nullable String tag) {
        AllMaterialsFragment f = new AllMaterialsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_TYPE, type == null ? "all" : type);
        if (tag != null) args.putString(ARG_INITIAL_TAG, tag);
        f.setArguments(args);
        return f;
    }

    // 基于文件路径与已保存转写/摘要，尝试打开视频详情
    private Material findMaterialByPath(String filePath) {
        if (filePath == null) return null;
        // 在最近列表中查找
        for (Material m : recentMaterials) {
            if (filePath.equals(m.getFilePath())) return m;
        }
        // 在本地列表中查找
        for (Material m : localMaterials) {
            if (filePath.equals(m.getFilePath())) return m;
        }
        return null;
    }

    /**
     * Paths whose detail screen this fragment has already launched automatically. Entries are only
     * added, so the transcription, summary and finalize callbacks for one path open the screen
     * once per fragment instance.
     */
    private final java.util.Set<String> openedDetailSet = new java.util.HashSet<>();

    /**
     * Opens the detail screen once per path. It first tries an existing Material from the shown
     * lists. Otherwise it builds a Material when MaterialDataManager holds a non-blank summary or
     * transcription for the path. With neither, it returns without marking the path, so a later
     * result can still open it. The outer catch swallows every failure.
     */
    private void openDetailIfNeeded(String filePath) {
        try {
            if (filePath == null) return;
            // 防重复
            if (openedDetailSet.contains(filePath)) return;
            Material mat = findMaterialByPath(filePath);
            if (mat != null) {
                // 若有匹配素材，直接打开
                openedDetailSet.add(filePath);
                startActivity(MaterialDetailActivity.createIntent(requireContext(), mat));
                return;
            }
            // 若存在已保存的摘要或转写，直接合成一个“虚拟素材”用于打开详情
            if (dataManager == null) dataManager = new MaterialDataManager(requireContext());
            String summary = dataManager.getSummary(filePath);
            String transcription = dataManager.getTranscription(filePath);
            if ((summary == null || summary.trim().isEmpty()) && (transcription == null || transcription.trim().isEmpty())) {
                return;
            }
            String title = deriveTitleFromPath(filePath);
            String dateStr = "";
            try { dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()); } catch (Throwable ignore) {}
            // The id is the absolute value of the path's hashCode, the same formula used for the
            // Materials built in updateMaterialWithTranscription and updateMaterialWithSummary, so
            // one link gets one id. The date is today because a link has no media date.
            Material virtual = new Material(Math.abs(filePath.hashCode()), title, dateStr, null, "链接导入", 0, null, "video", filePath, 0);
            openedDetailSet.add(filePath);
            startActivity(MaterialDetailActivity.createIntent(requireContext(), virtual));
        } catch (Throwable ignore) {}
    }

    private String deriveTitleFromPath(String path) {
        String result = "链接导入";
        try {
            if (path == null || path.trim().isEmpty()) return result;
            String p = path;
            int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
            // A path ending in a slash has nothing after it, so the whole path is kept as p.
            if (slash >= 0 && slash + 1 < p.length()) p = p.substring(slash + 1);
            if (p.startsWith("task") || p.startsWith("virtual") || p.startsWith("url")) {
                if (p.length() > 24) p = p.substring(0, 24) + "…";
            }
            // 去除可能的查询参数
            int q = p.indexOf('?');
            // The truncation above runs before this cut. q > 0 leaves a '?' at index 0 in place.
            if (q > 0) p = p.substring(0, q);
            if (!p.isEmpty()) result = p;
        } catch (Throwable ignore) {}
        return result;
    }

    /**
     * Shows summary text in a scrollable, selectable TextView. The positive button copies the same
     * text to the clipboard; the other two buttons only close the dialog.
     */
    private void showVirtualSummaryDialog(String title, String summary) {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
            b.setTitle("摘要详情（链接导入）");
            android.widget.ScrollView sv = new android.widget.ScrollView(requireContext());
            android.widget.TextView tv = new android.widget.TextView(requireContext());
            // 16 dp converted to pixels, for example 44 px at density 2.75; the cast drops
            // fractions.
            int pad = (int)(16 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextIsSelectable(true);
            tv.setText(summary);
            sv.addView(tv);
            b.setView(sv);
            b.setPositiveButton("复制摘要", (d, w) -> {
                try {
                    android.content.ClipboardManager cb = (android.content.ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    cb.setPrimaryClip(android.content.ClipData.newPlainText("summary", summary));
                    Toast.makeText(requireContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                } catch (Throwable ignore) {}
            });
            b.setNegativeButton("关闭", null);
            b.setNeutralButton("知道了", null);
            b.show();
        } catch (Throwable ignore) {}
    }

    /**
     * Listeners are attached to pcResultHandler before it is handed to pcSyncService and
     * webrtcService, and the connection is requested last. Any result routed through the handler
     * therefore finds its callbacks set.
     */
    private void initWebRTC() {
        // 初始化数据管理器
        dataManager = new MaterialDataManager(requireContext());
        pcResultHandler = new PCResultHandler(requireContext());
        storageManager = new StorageManager(requireContext());

        // 设置PC结果处理器
        pcResultHandler.setOnResultReceivedListener(new PCResultHandler.OnResultReceivedListener() {
            @Override
            public void onTranscriptionReceived(String filePath, String transcription) {
                postToMain(() -> {
                    // The value 70 sits between the transcribing band (0–50) and the summarizing
                    // band (50–100) that onProgressUpdate computes.
                    updateProgressDialog(null, "转录完成，正在生成摘要...", 70);
                    updateMaterialWithTranscription(filePath, transcription);
                    Toast.makeText(requireContext(), "收到转录结果", Toast.LENGTH_SHORT).show();
                    // 尝试打开详情（若无匹配素材则合成虚拟素材）
                    openDetailIfNeeded(filePath);
                });
            }

            @Override
            public void onSummaryReceived(String filePath, String summary) {
                postToMain(() -> {
                    dismissProgressDialog();
                    // Stops the keep-alive foreground service that summarizeMaterial started;
                    // onError does the same, so either outcome ends it.
                    try { requireContext().stopService(new Intent(requireContext(), com.prilara.app.webrtc.WebRTCKeepAliveService.class)); } catch (Throwable ignore) {}
                    updateMaterialWithSummary(filePath, summary);
                    Toast.makeText(requireContext(), "收到摘要结果", Toast.LENGTH_SHORT).show();
                    openDetailIfNeeded(filePath);
                });
            }

            @Override
            public void onProgressUpdate(String filePath, String phase, int progress) {
                postToMain(() -> {
                    updateProgressDisplay(filePath, phase, progress);
                    if ("transcribing".equals(phase)) {
                        updateProgressDialog(null, "正在转录视频...", Math.min(50, progress));
                    } else if ("summarizing".equals(phase)) {
                        updateProgressDialog(null, "正在生成摘要...", Math.min(50, progress) + 50);
                    } else if ("completed".equals(phase)) {
                        updateProgressDialog(null, "处理完成", 100);
                        dismissProgressDialog();
                    } else {
                        String msg = (phase != null && !phase.isEmpty()) ? ("处理中...(" + phase + ")") : "处理中...";
                        updateProgressDialog(null, msg, Math.max(0, Math.min(progress, 100)));
                    }

                    // 若收到 done/completed 或进度100，尝试自动关闭进度框
                    if ("done".equalsIgnoreCase(phase) || "completed".equalsIgnoreCase(phase) || progress >= 100) {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onError(String filePath, String error) {
                postToMain(() -> {
                    Toast.makeText(requireContext(), "处理错误: " + error, Toast.LENGTH_LONG).show();
                    try { requireContext().stopService(new Intent(requireContext(), com.prilara.app.webrtc.WebRTCKeepAliveService.class)); } catch (Throwable ignore) {}
                    dismissProgressDialog();
                });
            }
        });

        // 注册摘要完成回调：直接刷新本地数据库内容并跳转详情
        pcResultHandler.setOnFinalizedListener(filePath -> {
            postToMain(() -> {
                dismissProgressDialog();
                try {
                    if (dataManager == null) dataManager = new MaterialDataManager(requireContext());
                    String summary = dataManager.getSummary(filePath);
                    String transcription = dataManager.getTranscription(filePath);
                    if ((summary != null && !summary.trim().isEmpty()) || (transcription != null && !transcription.trim().isEmpty())) {
                        if (transcription != null && !transcription.trim().isEmpty()) updateMaterialWithTranscription(filePath, transcription);
                        if (summary != null && !summary.trim().isEmpty()) updateMaterialWithSummary(filePath, summary);
                        Toast.makeText(requireContext(), "摘要已生成", Toast.LENGTH_SHORT).show();
                        openDetailIfNeeded(filePath);
                    } else {
                        Toast.makeText(requireContext(), "处理完成", Toast.LENGTH_SHORT).show();
                    }
                    // 收到完成事件后主动刷新列表
                    refreshMaterials();
                } catch (Throwable ignore) {}
            });
        });

        // 初始化WebRTC服务（使用共享实例）
        webrtcService = com.prilara.app.webrtc.WebRTCService.getOrCreate(requireContext(), this);
        // Both services are constructed around the same webrtcService instance obtained just
        // above.
        fileTransferService = new FileTransferService(requireContext(), webrtcService);
        pcSyncService = new PCSyncService(requireContext(), webrtcService, fileTransferService);

        // 设置PC同步服务的结果处理器
        pcSyncService.setResultHandler(pcResultHandler);

        // 将PC结果处理器设置到WebRTCService中，确保消息能正确路由
        webrtcService.setPCResultHandler(pcResultHandler);

        // 设置同步进度监听
        setupPCSyncListener();

        // 连接到服务器（如果尚未连接则不重复发起）
        webrtcService.connectIfNeeded();
    }
    
    /**
     * Each sync event is re-posted to the UI thread. Per-item events update the status or progress
     * shown for that Material. Completion also rewrites stored metadata and refreshes the storage
     * figures.
     */
    private void setupPCSyncListener() {
        pcSyncService.setOnSyncProgressListener(new PCSyncService.OnSyncProgressListener() {
            @Override
            public void onSyncStarted(PCSyncService.SyncTask task) {
                postToMain(() -> {
                    Toast.makeText(requireContext(), "开始同步: " + task.material.getTitle(), Toast.LENGTH_SHORT).show();
                    // The status string set here is shown by the adapters; a cancel passes null to
                    // clear it.
                    updateMaterialSyncStatus(task.material, "同步中");
                });
            }
            
            @Override
            public void onSyncProgress(PCSyncService.SyncTask task, int progress) {
                postToMain(() -> {
                    updateMaterialSyncProgress(task.material, progress);
                });
            }
            
            @Override
            public void onSyncCompleted(PCSyncService.SyncTask task) {
                postToMain(() -> {
                    Toast.makeText(requireContext(), "同步完成: " + task.material.getTitle(), Toast.LENGTH_SHORT).show();
                    updateMaterialSyncStatus(task.material, "已同步");
                    // 确保完成后元数据为最新
                    try {
                        if (dataManager == null) {
                            dataManager = new MaterialDataManager(requireContext());
                        }
                        // A null or empty content type is recorded as "video", the same default
                        // used in summarizeMaterial.
                        String ct = task.material.getContentType() != null && !task.material.getContentType().isEmpty()
                                ? task.material.getContentType() : "video";
                        long size = task.material.getFileSize();
                        dataManager.saveMaterialMetadata(task.material.getFilePath(), ct, size, "已上传到PC");
                    } catch (Throwable ignore) {}
                    
                    // Removal only drops the item from the three in-memory lists; it does not
                    // touch files.
                    if (task.deleteLocalAfterSync) {
                        removeMaterialFromLists(task.material);
                    }
                    
                    updateStorageInfo();
                });
            }
            
            @Override
            public void onSyncFailed(PCSyncService.SyncTask task, String error) {
                postToMain(() -> {
                    Toast.makeText(requireContext(), "同步失败: " + error, Toast.LENGTH_LONG).show();
                    updateMaterialSyncStatus(task.material, "同步失败");
                });
            }
            
            @Override
            public void onSyncCancelled(PCSyncService.SyncTask task) {
                postToMain(() -> {
                    Toast.makeText(requireContext(), "同步已取消: " + task.material.getTitle(), Toast.LENGTH_SHORT).show();
                    updateMaterialSyncStatus(task.material, null);
                });
            }
            
            @Override
            public void onBatchSyncProgress(int completed, int total) {
                postToMain(() -> {
                    // Batch progress is only logged; per-item progress already reaches the cards
                    // through onSyncProgress.
                    Log.d(TAG, "批量同步进度: " + completed + "/" + total);
                });
            }
            
            @Override
            public void onBatchSyncCompleted(List<PCSyncService.SyncTask> completed, List<PCSyncService.SyncTask> failed) {
                postToMain(() -> {
                    String message = String.format("批量同步完成: 成功%d个，失败%d个", 
                                                 completed.size(), failed.size());
                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                    updateStorageInfo();
                });
            }
        });
    }
    
    private void openMaterial(Material material) {
        try {
            Uri uri = Uri.parse(material.getFilePath());
            String mimeType = "*/*";
            
            String contentType = material.getContentType();
            if ("audio".equals(contentType)) {
                mimeType = "audio/*";
            } else if ("video".equals(contentType)) {
                mimeType = "video/*";
            }
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "无法打开该文件", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "openMaterial error", e);
        }
    }
    
    /**
     * Item ids and display orders differ. Id 6 (details) has order 2, so the menu reads open,
     * summarize, details, save to PC, delete, while the listener dispatches by id. Returning false
     * for any other id leaves the click unhandled.
     */
    private void showItemMenu(Material material, View anchor) {
        // 显示素材项的菜单选项
        PopupMenu popupMenu = new PopupMenu(requireContext(), anchor);
        popupMenu.getMenu().add(0, 1, 0, "打开");
        popupMenu.getMenu().add(0, 2, 1, "一键摘要");
        popupMenu.getMenu().add(0, 6, 2, "详情");
        popupMenu.getMenu().add(0, 3, 3, "保存到PC");
        popupMenu.getMenu().add(0, 4, 4, "删除");
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == 1) {
                // 打开素材：视频内嵌播放，其他打开详情
                if ("video".equals(material.getContentType())) {
                    playVideoInDialog(material.getFilePath());
                } else if ("audio".equals(material.getContentType())) {
                    try {
                        Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                        startActivity(intent);
                    } catch (Throwable t) {
                        Toast.makeText(requireContext(), "无法打开音频详情", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                    startActivity(intent);
                }
                return true;
            } else if (id == 2) {
                summarizeMaterial(material);
                return true;
            } else if (id == 3) {
                syncToPC(material);
                return true;
            } else if (id == 6) {
                try {
                    Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                    startActivity(intent);
                } catch (Throwable t) {
                    Toast.makeText(requireContext(), "无法打开详情", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (id == 4) {
                deleteMaterial(material);
                return true;
            }
            return false;
        });
        
        popupMenu.show();
    }
    
    /**
     * 检查用户是否已登录
     * @return true表示已登录，false表示未登录
     */
    private boolean checkLoginStatus() {
        try {
            com.prilara.app.auth.TokenStore tokenStore = new com.prilara.app.auth.TokenStore(requireContext());
            String accessToken = tokenStore.getAccessToken();
            
            if (accessToken == null || accessToken.trim().isEmpty()) {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show();
                // 跳转到登录页面
                com.prilara.app.auth.LoginEntry.start(this);
                return false;
            }
            
            return true;
        } catch (Throwable e) {
            Toast.makeText(requireContext(), "登录检查失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    
    /**
     * Order: login check, service check, write "processing" metadata for the real path, start the
     * keep-alive foreground service, then send now or queue. The metadata write and service start
     * come before the duplicate check, so a repeated request still runs them. When not connected,
     * pendingSummaryMaterial holds one item, so a second request before the channel opens replaces
     * the first.
     */
    private void summarizeMaterial(Material material) {
        // 检查是否已登录
        if (!checkLoginStatus()) {
            return;
        }
        
        if (pcSyncService == null) {
            Toast.makeText(requireContext(), "PC同步服务未就绪", Toast.LENGTH_SHORT).show();
            return;
        }

        // 先写入一条“处理中”元数据（使用安卓真实路径）
        try {
            if (dataManager == null) dataManager = new MaterialDataManager(requireContext());
            String contentType = material.getContentType() != null && !material.getContentType().isEmpty() ? material.getContentType() : "video";
            long size = material.getFileSize();
            dataManager.saveMaterialMetadata(material.getFilePath(), contentType, size, "处理中");
        } catch (Throwable ignore) {}
        // 等待摘要结果期间保持与PC的连接（前台服务），收到摘要或出错时停止
        try { ContextCompat.startForegroundService(requireContext(), new Intent(requireContext(), com.prilara.app.webrtc.WebRTCKeepAliveService.class)); } catch (Throwable ignore) {}
        
        if (webrtcService != null && webrtcService.isConnected()) {
            // 幂等：若已在处理中，避免重复发送
            try {
                // Asks the sync service whether a summary for this path is already running; an
                // exception here is ignored and the request is sent anyway.
                if (pcSyncService.isSummaryInProgress(material.getFilePath())) {
                    Toast.makeText(requireContext(), "该视频已在摘要处理中，无需重复发送", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Throwable ignore) {}
            Toast.makeText(requireContext(), "已发送到PC进行摘要...", Toast.LENGTH_SHORT).show();
            // 将当前素材标记为处理中，显示处理指示
            material.setProcessingPhase("summarizing");
            updateMaterialProcessing(material);
            pcSyncService.summarizeMaterialOnPC(material);
        } else {
            // 记录待发送素材
            pendingSummaryMaterial = material;
            Toast.makeText(requireContext(), "正在连接PC，将在连接建立后自动发送摘要请求", Toast.LENGTH_SHORT).show();
            // Uses connectToSignalingServer where other paths call connectIfNeeded. The queued
            // material is sent from onDataChannelOpen.
            if (webrtcService != null) {
                // 确保连接流程开始
                webrtcService.connectToSignalingServer();
            }
        }
    }
    
    /**
     * Same login and readiness gates as summarizeMaterial, then the transfer is handed to
     * PCSyncService. Progress and the final status arrive through the listener set in
     * setupPCSyncListener.
     */
    private void syncToPC(Material material) {
        // 检查是否已登录
        if (!checkLoginStatus()) {
            return;
        }
        
        if (pcSyncService == null) {
            Toast.makeText(requireContext(), "PC同步服务未就绪", Toast.LENGTH_SHORT).show();
            return;
        }
        
        pcSyncService.syncMaterialToPC(material, false);
    }
    
    /**
     * Asks for confirmation, then deletes on a new thread using the captured context rather than
     * requireContext. Three strategies run in order until one succeeds: delete the content URI,
     * delete the MediaStore Files row whose DATA column equals the path, then delete the plain
     * file. The outcome is posted to the main looper, where stored data and list entries are
     * removed only on success.
     */
    private void deleteMaterial(Material material) {
        Context ctx = requireContext();
        new androidx.appcompat.app.AlertDialog.Builder(ctx)
                .setTitle("删除确认")
                .setMessage("确定要删除该文件吗？此操作将从设备中物理删除。")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> {
                    // 后台执行物理删除逻辑
                    new Thread(() -> {
                        boolean physicallyDeleted = false;
                        try {
                            String path = material.getFilePath();
                            if (path != null && !path.isEmpty()) {
                                ContentResolver resolver = ctx.getContentResolver();
                                // 1) content://
                                if (path.startsWith("content://")) {
                                    try {
                                        // ContentResolver.delete returns the number of rows
                                        // removed; zero falls through to the next strategy.
                                        int count = resolver.delete(Uri.parse(path), null, null);
                                        if (count > 0) physicallyDeleted = true;
                                    } catch (Throwable ignore) {}
                                }
                                // 2) 通过 MediaStore._data 匹配删除（视频/音频）
                                if (!physicallyDeleted) {
                                    try {
                                        Uri filesUri = MediaStore.Files.getContentUri("external");
                                        int count = resolver.delete(filesUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                                        if (count > 0) physicallyDeleted = true;
                                    } catch (Throwable ignore) {}
                                }
                                // 3) 直接文件系统删除
                                if (!physicallyDeleted && !path.startsWith("content://")) {
                                    try {
                                        java.io.File f = new java.io.File(path);
                                        if (f.exists()) {
                                            physicallyDeleted = f.delete();
                                        } else {
                                            physicallyDeleted = true; // 已不存在也算成功
                                        }
                                    } catch (Throwable ignore) {}
                                }
                                // 通知媒体库刷新
                                try { MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null); } catch (Throwable ignore) {}
                            }
                        } catch (Throwable ignore) {}

                        final boolean deletedFinal = physicallyDeleted;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (deletedFinal) {
                                // Runs only on success, so stored summary data survives a failed
                                // delete.
                                try { new MaterialDataManager(ctx).deleteMaterialData(material.getFilePath()); } catch (Throwable ignore) {}
                                Toast.makeText(ctx, "已删除", Toast.LENGTH_SHORT).show();
                                removeMaterialFromLists(material);
                                try { updateStorageInfo(); } catch (Throwable ignore) {}
                            } else {
                                Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }).start();
                })
                .show();
    }
    
    /**
     * Looks the material up by id in each adapter separately, because it can be shown in the
     * recent grid, the local grid or both. A negative position means it is absent there.
     */
    private void updateMaterialProcessing(Material material) {
        int position;
        if ((position = recentAdapter.findPositionById(material.getId())) >= 0) {
            recentAdapter.updateMaterialProcessingPhase(position, material.getProcessingPhase());
        }
        if ((position = localAdapter.findPositionById(material.getId())) >= 0) {
            localAdapter.updateMaterialProcessingPhase(position, material.getProcessingPhase());
        }
    }
    
    /**
     * Searches the recent list, then the displayed local items, by exact path. Paths not on
     * screen, including items beyond the display cap, are ignored.
     */
    private void updateProgressDisplay(String filePath, String phase, int progress) {
        if (filePath == null) return;
        Material target = null;
        for (Material m : recentMaterials) {
            if (filePath.equals(m.getFilePath())) { target = m; break; }
        }
        if (target == null) {
            for (Material m : localMaterials) {
                if (filePath.equals(m.getFilePath())) { target = m; break; }
            }
        }
        if (target == null) return;
        target.setProcessingPhase(phase);
        updateMaterialProcessing(target);
    }
    
    /**
     * The recent section starts hidden. Its adapter is still created because the PC result
     * handlers add to recentMaterials and make the section visible.
     */
    private void setupViews() {
        // 隐藏“最近”分区，仅展示“本地列表”
        if (binding.layoutRecent != null) {
            binding.layoutRecent.setVisibility(View.GONE);
        }

        // 配置RecyclerView为方格布局（2列）
        recentAdapter = new MaterialAdapterEnhanced(requireContext(), recentMaterials, true, false);
        binding.rvRecent.setAdapter(recentAdapter);
        binding.rvRecent.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // An 8 dp gutter in pixels, shared by both grids; for example 24 px at density 3.
        int spacingPx = (int) (8 * getResources().getDisplayMetrics().density);
        binding.rvRecent.addItemDecoration(new GridSpacingItemDecoration(2, spacingPx, true));
        
        localAdapter = new MaterialAdapterEnhanced(requireContext(), localMaterials, true, true);
        binding.rvLocal.setAdapter(localAdapter);
        binding.rvLocal.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        binding.rvLocal.addItemDecoration(new GridSpacingItemDecoration(2, spacingPx, true));
        
        // 设置点击监听器（最近列表与本地列表共用）
        MaterialAdapterEnhanced.OnItemClickListener itemClickListener = new MaterialAdapterEnhanced.OnItemClickListener() {
            @Override
            public void onItemClick(Material material, int position) {
                // Builds the swipe player's playlist only from the video items in the shown local
                // list. For shown items [videoA, audioB, videoC], tapping videoC gives paths [A,
                // C] and start index 1. An item missing from that list, such as one tapped in the
                // recent grid, starts at index 0. If the player cannot be launched, the inline
                // dialog player is used.
                if ("video".equals(material.getContentType())) {
                    // 组装可见视频列表并打开上下滑动播放页
                    try {
                        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
                        int startIndex = 0;
                        int idx = 0;
                        // 从已过滤的本地列表构建顺序
                        List<Material> snapshot = new java.util.ArrayList<>(localMaterials);
                        for (int i = 0; i < snapshot.size(); i++) {
                            Material m = snapshot.get(i);
                            if ("video".equals(m.getContentType()) && m.getFilePath() != null) {
                                paths.add(m.getFilePath());
                                if (m.getId() == material.getId()) startIndex = idx;
                                idx++;
                            }
                        }
                        Intent intent = new Intent(requireContext(), com.prilara.app.ui.player.VideoSwipeActivity.class);
                        intent.putStringArrayListExtra("extra_video_paths", paths);
                        intent.putExtra("extra_start_index", startIndex);
                        startActivity(intent);
                    } catch (Throwable t) {
                        playVideoInDialog(material.getFilePath());
                    }
                } else if ("audio".equals(material.getContentType())) {
                    try {
                        Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                        startActivity(intent);
                    } catch (Throwable t) {
                        Toast.makeText(requireContext(), "无法打开音频详情", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                    startActivity(intent);
                }
            }
            
            @Override
            public void onMoreClick(Material material, int position, View view) {
                showItemMenu(material, view);
            }
            
            @Override
            public void onSummaryBadgeClick(Material material, int position) {
                // 点击摘要角标，打开详情页
                Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                startActivity(intent);
            }
        };
        recentAdapter.setOnItemClickListener(itemClickListener);
        localAdapter.setOnItemClickListener(itemClickListener);
        
        // 设置分类筛选（Chip）
        if (binding.chipGroupCategory != null) {
            // 同时注册两种选中回调，兼容不同实现
            try {
                binding.chipGroupCategory.setOnCheckedStateChangeListener((group, checkedIds) -> {
                    if (checkedIds == null || checkedIds.isEmpty()) {
                        filterByTag("全部");
                        return;
                    }
                    // Only the first checked id is used; an empty selection or an unknown id
                    // resets to the all-categories tag.
                    int id = checkedIds.get(0);
                    if (id == R.id.chip_game) filterByTag("游戏");
                    else if (id == R.id.chip_teach) filterByTag("教学");
                    else if (id == R.id.chip_meeting) filterByTag("会议");
                    else if (id == R.id.chip_drama) filterByTag("短剧");
                    else if (id == R.id.chip_life) filterByTag("生活");
                    else filterByTag("全部");
                });
            } catch (Throwable ignore) {}
            try {
                binding.chipGroupCategory.setOnCheckedChangeListener((group, checkedId) -> {
                    if (checkedId == View.NO_ID) { filterByTag("全部"); return; }
                    if (checkedId == R.id.chip_game) filterByTag("游戏");
                    else if (checkedId == R.id.chip_teach) filterByTag("教学");
                    else if (checkedId == R.id.chip_meeting) filterByTag("会议");
                    else if (checkedId == R.id.chip_drama) filterByTag("短剧");
                    else if (checkedId == R.id.chip_life) filterByTag("生活");
                    else filterByTag("全部");
                });
            } catch (Throwable ignore) {}
            // 同时为每个 Chip 绑定点击事件，确保在部分设备/实现下能选中
            try {
                // A chip found unchecked after the click maps to the all-categories tag.
                if (binding.chipGame != null) binding.chipGame.setOnClickListener(v -> {
                    try { if (((Chip) v).isChecked()) filterByTag("游戏"); else filterByTag("全部"); } catch (Throwable ignore) {}
                });
                if (binding.chipTeach != null) binding.chipTeach.setOnClickListener(v -> {
                    try { if (((Chip) v).isChecked()) filterByTag("教学"); else filterByTag("全部"); } catch (Throwable ignore) {}
                });
                if (binding.chipMeeting != null) binding.chipMeeting.setOnClickListener(v -> {
                    try { if (((Chip) v).isChecked()) filterByTag("会议"); else filterByTag("全部"); } catch (Throwable ignore) {}
                });
                if (binding.chipDrama != null) binding.chipDrama.setOnClickListener(v -> {
                    try { if (((Chip) v).isChecked()) filterByTag("短剧"); else filterByTag("全部"); } catch (Throwable ignore) {}
                });
                if (binding.chipLife != null) binding.chipLife.setOnClickListener(v -> {
                    try { if (((Chip) v).isChecked()) filterByTag("生活"); else filterByTag("全部"); } catch (Throwable ignore) {}
                });
            } catch (Throwable ignore) {}
        }
        
        // 设置点击监听器
        binding.fabAdd.setOnClickListener(v -> importVideo());
        if (binding.btnSort != null) binding.btnSort.setOnClickListener(v -> showSortOptions());
        binding.tvManageStorage.setOnClickListener(v -> manageStorage());
        updateStorageInfo();
        
        binding.tvViewAllRecent.setOnClickListener(v -> viewAllRecent());
        binding.tvViewAllLocal.setOnClickListener(v -> viewAllLocal());
        binding.btnAddVideo.setOnClickListener(v -> importVideo());

        // 应用初始分类
        try {
            Bundle args = getArguments();
            String initialTag = args != null ? args.getString(ARG_INITIAL_TAG) : null;
            if (initialTag != null && !initialTag.trim().isEmpty()) {
                // 同步选项卡 UI
                selectTag(initialTag);
                filterByTag(initialTag);
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Checks the chip for one of the five known tags. Any other tag, including the all-categories
     * one, leaves the chips unchanged.
     */
    private void selectTag(String tag) {
        if (binding == null) return;
        try {
            if ("游戏".equals(tag) && binding.chipGame != null) binding.chipGame.setChecked(true);
            else if ("教学".equals(tag) && binding.chipTeach != null) binding.chipTeach.setChecked(true);
            else if ("会议".equals(tag) && binding.chipMeeting != null) binding.chipMeeting.setChecked(true);
            else if ("短剧".equals(tag) && binding.chipDrama != null) binding.chipDrama.setChecked(true);
            else if ("生活".equals(tag) && binding.chipLife != null) binding.chipLife.setChecked(true);
        } catch (Throwable ignore) {}
    }
    
    /**
     * Reads storage figures on a new thread and posts the text and bar update back. External
     * storage is used unless its total is zero or less, in which case internal storage is read.
     * The UI block returns early when binding is null and swallows view errors.
     */
    private void updateStorageInfo() {
        if (storageManager == null) {
            try {
                storageManager = new StorageManager(requireContext());
            } catch (Throwable t) {
                Log.e(TAG, "Failed to init StorageManager in updateStorageInfo", t);
                return;
            }
        }
        
        // 检查本地存储信息（后台线程）
        new Thread(() -> {
            try {
                StorageManager.StorageInfo storageInfo = storageManager.getExternalStorageInfo();
                if (storageInfo.totalBytes <= 0) {
                    storageInfo = storageManager.getInternalStorageInfo();
                }
                
                long materialsSize = storageManager.getMaterialsDirectorySize();
                String warningMessage = storageManager.getStorageWarningMessage();
                
                StorageManager.StorageInfo finalStorageInfo = storageInfo;
                postToMain(() -> {
                    if (binding == null) return;
                    try {
                        if (binding.tvStorageUsed != null) {
                            binding.tvStorageUsed.setText(finalStorageInfo.getFormattedUsed());
                        }
                        if (binding.tvUsedStorage != null) {
                            binding.tvUsedStorage.setText("已用: " + finalStorageInfo.getFormattedUsed());
                        }
                        if (binding.tvTotalStorage != null) {
                            boolean pcConnected = webrtcService != null && webrtcService.isConnected();
                            binding.tvTotalStorage.setText("总计: " + finalStorageInfo.getFormattedTotal() + (pcConnected ? " （PC: 已连接）" : " （PC: 未连接）"));
                        }
                        if (binding.progressStorage != null) {
                            // The percentage is rounded, then capped: 42.4 shows 42 and 100.3
                            // shows 100.
                            int pct = (int) Math.min(100, Math.round(finalStorageInfo.usagePercentage));
                            binding.progressStorage.setProgress(pct);
                        }
                    } catch (Throwable ignore) {}
                });
            } catch (Exception e) {
                Log.e(TAG, "Error updating storage info", e);
            }
        }).start();
    }

    /**
     * Writes the status on the Material object itself and on each adapter where its id is shown;
     * null clears the status after a cancel.
     */
    private void updateMaterialSyncStatus(Material material, String status) {
        material.setStatus(status);
        
        // 更新适配器中的项
        int position;
        if ((position = recentAdapter.findPositionById(material.getId())) >= 0) {
            recentAdapter.updateMaterialStatus(position, status);
        }
        if ((position = localAdapter.findPositionById(material.getId())) >= 0) {
            localAdapter.updateMaterialStatus(position, status);
        }
    }
    
    private void updateMaterialSyncProgress(Material material, int progress) {
        Log.d(TAG, "Sync progress for " + material.getTitle() + ": " + progress + "%");
        
        // 通过适配器更新进度
        int position;
        if ((position = recentAdapter.findPositionById(material.getId())) >= 0) {
            recentAdapter.updateMaterialSyncProgress(position, progress);
        }
        if ((position = localAdapter.findPositionById(material.getId())) >= 0) {
            localAdapter.updateMaterialSyncProgress(position, progress);
        }
    }
    
    /**
     * Removes by id from all three lists, so a later applyFilters cannot bring the item back
     * before the next scan. It then refreshes both grids and the empty state.
     */
    private void removeMaterialFromLists(Material material) {
        recentMaterials.removeIf(m -> m.getId() == material.getId());
        localMaterials.removeIf(m -> m.getId() == material.getId());
        allLocalMaterials.removeIf(m -> m.getId() == material.getId());
        recentAdapter.notifyDataSetChanged();
        localAdapter.notifyDataSetChanged();
        updateUI();
    }

    /**
     * Called by the parent library screen; a null query becomes empty, which matches every item.
     */
    @Override
    public void onSearch(String query) {
        currentQuery = query == null ? "" : query.trim();
        applyFilters();
    }
    
    private void showImportOptions() {
        Toast.makeText(requireContext(), "DEBUG: 显示导入选项对话框", Toast.LENGTH_SHORT).show();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle("导入素材");
        
        String[] options = {"从本地选择", "粘贴视频链接（一键摘要）", "从剪贴板快速导入"};
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                importVideo();
            } else if (which == 1) {
                showVideoLinkImportDialog();
            } else if (which == 2) {
                quickImportFromClipboard();
            }
        });
        
        builder.show();
    }
    
    private void showVideoLinkImportDialog() {
        Toast.makeText(requireContext(), "DEBUG: 进入视频链接导入对话框", Toast.LENGTH_SHORT).show();
        android.util.Log.d("AllMaterialsFragment", "显示视频链接导入对话框");
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle("从链接导入视频");
        
        // 创建输入框
        final android.widget.EditText input = new android.widget.EditText(requireContext());
        input.setHint("请输入或粘贴视频链接（支持抖音、B站、YouTube等）");
        input.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_URI);
        // 尝试从剪贴板预填可能的URL（并从整段文本中提取URL）
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                android.content.ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    // coerceToText turns non-text clip items, such as URIs, into text so URLs can
                    // be extracted from them too.
                    CharSequence cs = clip.getItemAt(0).coerceToText(requireContext());
                    if (cs != null) {
                        String raw = cs.toString();
                        String extracted = extractFirstUrl(raw);
                        if (extracted != null) {
                            input.setText(extracted);
                            input.setSelection(extracted.length());
                            android.util.Log.d("AllMaterialsFragment", "已从剪贴板预填URL: raw=\"" + raw + "\" extracted=\"" + extracted + "\"");
                            Toast.makeText(requireContext(), "已识别链接: " + ellipsize(extracted, 80), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Throwable ignore) {}

        builder.setView(input);
        
        builder.setPositiveButton("导入", (dialog, which) -> {
            String urlInput = input.getText().toString();
            String url = (urlInput == null) ? "" : urlInput.trim();
            android.util.Log.d("AllMaterialsFragment", "导入按钮点击，原始输入(raw): " + urlInput);
            if (url.isEmpty()) {
                // 输入为空时尝试从剪贴板读取并提取URL
                try {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    if (clipboard != null && clipboard.hasPrimaryClip()) {
                        android.content.ClipData clip = clipboard.getPrimaryClip();
                        if (clip != null && clip.getItemCount() > 0) {
                            CharSequence cs = clip.getItemAt(0).coerceToText(requireContext());
                            if (cs != null) {
                                String raw = cs.toString();
                                String extracted = extractFirstUrl(raw);
                                android.util.Log.d("AllMaterialsFragment", "输入为空，尝试从剪贴板提取URL，rawClip=\"" + raw + "\" extracted=\"" + extracted + "\"");
                                if (extracted != null) {
                                    url = extracted;
                                }
                            }
                        }
                    }
                } catch (Throwable ignore) {}
            }
            if (!isLikelyUrl(url)) {
                // 尝试从可能包含提示词的原始文本中提取可用URL
                String extracted = extractFirstUrl(urlInput);
                android.util.Log.d("AllMaterialsFragment", "尝试从原始输入中提取URL，extracted=\"" + extracted + "\"");
                if (extracted != null) url = extracted;
            }
            if (isLikelyUrl(url)) {
                android.util.Log.d("AllMaterialsFragment", "点击导入，准备从URL导入: " + url);
                Toast.makeText(requireContext(), "准备导入: " + ellipsize(url, 80), Toast.LENGTH_SHORT).show();
                importVideoFromUrl(url);
            } else {
                android.util.Log.w("AllMaterialsFragment", "未检测到有效URL，raw=\"" + urlInput + "\"");
                Toast.makeText(requireContext(), "请输入有效的视频链接", Toast.LENGTH_SHORT).show();
            }
        });
        
        builder.setNegativeButton("取消", null);
        
        // 增强可用性：回车直接导入；增加“粘贴”按钮
        builder.setNeutralButton("粘贴", (dialog, which) -> {
            try {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    android.content.ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        CharSequence cs = clip.getItemAt(0).coerceToText(requireContext());
                        if (cs != null) {
                            String raw = cs.toString();
                            String extracted = extractFirstUrl(raw);
                            // Falls back to the trimmed raw text when no URL is found, so the
                            // field still shows what was pasted.
                            String text = extracted != null ? extracted : raw.trim();
                            input.setText(text);
                            input.setSelection(text.length());
                            android.util.Log.d("AllMaterialsFragment", "粘贴剪贴板文本: raw=\"" + raw + "\" extracted=\"" + extracted + "\"");
                            if (extracted != null) {
                                Toast.makeText(requireContext(), "已识别链接: " + ellipsize(extracted, 80), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(requireContext(), "未识别到URL，已粘贴原文本", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Throwable ignore) {}
        });
        
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The positive button exists only after the dialog is shown, so the editor action is wired
        // here. Done, Go or a hardware Enter key-down runs the same code as tapping import. IME
        // actions arrive with a null event, which makes enterAction false.
        dialog.setOnShowListener(d -> {
            android.widget.Button ok = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
            input.setOnEditorActionListener((v, actionId, event) -> {
                boolean enterAction = (event == null) ? false : (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER && event.getAction() == android.view.KeyEvent.ACTION_DOWN);
                if ((actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE
                        || actionId == android.view.inputmethod.EditorInfo.IME_ACTION_GO
                        || enterAction) && ok != null) {
                    ok.performClick();
                    return true;
                }
                return false;
            });
        });
        dialog.show();
    }

    private boolean isLikelyUrl(String text) {
        if (text == null) return false;
        String t = text.trim();
        if (t.isEmpty()) return false;
        String lower = t.toLowerCase(java.util.Locale.getDefault());
        // 基本协议或域名判断
        if (lower.startsWith("http://") || lower.startsWith("https://")) return true;
        if (lower.startsWith("www.")) return true;
        // 简单域名模式（包含点和路径或端口）
        try {
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("^[A-Za-z0-9.-]+\\.[A-Za-z]{2,}(?::\\d+)?/.*$");
            if (p.matcher(t).find()) return true;
        } catch (Throwable ignore) {}
        return false;
    }

    // 从包含提示词的文本中提取第一个URL；优先识别带协议的，其次识别 www/域名形式。
    private String extractFirstUrl(String text) {
        if (text == null) return null;
        String s = text.trim();
        if (s.isEmpty()) return null;
        try {
            // 1) 提取显式协议
            java.util.regex.Pattern p1 = java.util.regex.Pattern.compile("(https?://\\S+)");
            java.util.regex.Matcher m1 = p1.matcher(s);
            if (m1.find()) {
                String url = m1.group(1);
                return normalizeAndTrimUrl(url);
            }
            // 2) 提取 www. 开头
            java.util.regex.Pattern p2 = java.util.regex.Pattern.compile("(www\\.[^\\s]+)");
            java.util.regex.Matcher m2 = p2.matcher(s);
            if (m2.find()) {
                String url = m2.group(1);
                String full = url.startsWith("http") ? url : ("https://" + url);
                return normalizeAndTrimUrl(full);
            }
            // 3) 提取常见域名形式（带路径或端口）
            java.util.regex.Pattern p3 = java.util.regex.Pattern.compile("([A-Za-z0-9.-]+\\.[A-Za-z]{2,}(?::\\d+)?/[^\\s]+)");
            java.util.regex.Matcher m3 = p3.matcher(s);
            if (m3.find()) {
                String hostPath = m3.group(1);
                String full = "https://" + hostPath;
                return normalizeAndTrimUrl(full);
            }
        } catch (Throwable ignore) {}
        return null;
    }

    private String normalizeAndTrimUrl(String url) {
        if (url == null) return null;
        String t = url.trim();
        // 去掉常见结尾多余符号（句号、逗号、括号、引号等）
        while (t.endsWith(".") || t.endsWith(",") || t.endsWith("、") || t.endsWith("，")
                || t.endsWith("。") || t.endsWith(")") || t.endsWith("）") || t.endsWith("]")
                || t.endsWith("}") || t.endsWith("\"") || t.endsWith("'") || t.endsWith("…")) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    /**
     * Keeps the result within max characters. With max 80, a 100-character text becomes its first
     * 79 characters plus an ellipsis, 80 in total.
     */
    private String ellipsize(String text, int max) {
        if (text == null) return "";
        if (text.length() <= max) return text;
        return text.substring(0, Math.max(0, max - 1)) + "…";
    }
    
    /**
     * Registers a timestamp task id with pcResultHandler before anything is sent, so a reply
     * carrying that id can be tied to the URL. With an open data channel the request goes out now.
     * Otherwise the URL and id wait in the pending fields until onDataChannelOpen, and a
     * connection is requested.
     */
    private void importVideoFromUrl(String url) {
        if (webrtcService == null) {
            Toast.makeText(requireContext(), "请先连接PC端", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 显示进度对话框
        progressDialogSuppressed = false;
        showProgressDialog("正在从链接导入视频...", "准备下载...", -1);
        // 为本次导入生成订阅ID，并尽早注册到结果处理器
        String importTaskId = "url_import_" + System.currentTimeMillis();
        android.util.Log.d("AllMaterialsFragment", "为链接导入生成taskId: " + importTaskId + " -> " + url);
        if (pcResultHandler != null) {
            pcResultHandler.registerTaskFile(importTaskId, url);
            android.util.Log.d("AllMaterialsFragment", "已注册链接导入taskId: " + importTaskId + " -> " + url);
        }

        // 如果数据通道已打开，直接发送URL导入请求；否则先缓存URL待开通后发送
        boolean dcReady = false;
        org.webrtc.DataChannel channel = null;
        try { channel = webrtcService.getDataChannel(); } catch (Throwable ignore) {}
        // Only the OPEN state counts as ready; CONNECTING or a null channel takes the pending
        // path.
        dcReady = channel != null && channel.state() == org.webrtc.DataChannel.State.OPEN;
        
        if (dcReady) {
            // 数据通道已打开，直接发送URL
            android.util.Log.d("AllMaterialsFragment", "数据通道已打开，直接发送URL导入: " + url + ", taskId=" + importTaskId);
            sendUrlImportRequest(url, importTaskId);
        } else {
            // 数据通道未开，先缓存，连接后自动发送
            pendingUrlImport = url;
            pendingUrlTaskId = importTaskId;
            android.util.Log.d("AllMaterialsFragment", "数据通道未就绪，缓存链接导入请求，使用taskId: " + importTaskId);
            // 触发连接流程
            try { webrtcService.connectIfNeeded(); } catch (Throwable ignore) {}
            Toast.makeText(requireContext(), "正在连接PC，连接后自动发送", Toast.LENGTH_SHORT).show();
            android.util.Log.d("AllMaterialsFragment", "数据通道未就绪，已缓存链接导入请求: " + url);
        }
    }
    
    /**
     * Sends two data-channel messages with the same task id: a command that switches the PC to
     * import-and-summarize mode, then the import_from_url request. A closed channel, a failed send
     * of either message, or any exception falls back to sendUrlImportViaSignaling. The task id is
     * registered again here because onDataChannelOpen also enters this method.
     */
    private void sendUrlImportRequest(String url, String taskId) {
        try {
            // 先确保WebRTC服务不为空
            if (webrtcService == null) {
                throw new Exception("WebRTC服务未初始化");
            }
            
            DataChannel channel = webrtcService.getDataChannel();
            boolean channelReady = channel != null && channel.state() == DataChannel.State.OPEN;
            
            // 记录数据通道状态
            android.util.Log.d("AllMaterialsFragment", "【调试】数据通道状态: " + 
                (channel != null ? channel.state() : "null") + ", 是否就绪: " + channelReady);
            
            // 确保taskId已经注册到结果处理器（无论数据通道是否就绪）
            if (pcResultHandler != null) {
                pcResultHandler.registerTaskFile(taskId, url);
                android.util.Log.d("AllMaterialsFragment", "确认链接导入taskId已注册: " + taskId + " -> " + url);
            }
            
            if (!channelReady) {
                android.util.Log.w("AllMaterialsFragment", "【调试】数据通道未就绪，尝试通过信令服务器发送 import-url-request");
                // 数据通道未就绪时，直接通过信令服务器发送导入请求
                sendUrlImportViaSignaling(url, taskId);
                return;
            }
            
            // 先发送模式设置指令，使PC端切换到导入+总结模式
            JSONObject modeCmd = new JSONObject();
            modeCmd.put("type", "command");
            modeCmd.put("mode", "import_and_summarize");
            modeCmd.put("taskId", taskId);
            modeCmd.put("timestamp", System.currentTimeMillis());
            
            String modeJson = modeCmd.toString();
            android.util.Log.d("AllMaterialsFragment", "【调试】发送模式指令: " + modeJson);
            boolean modeOk = webrtcService.sendDataChannelText(modeJson);
            android.util.Log.d("AllMaterialsFragment", "【调试】模式指令发送结果: " + (modeOk ? "成功" : "失败"));
            if (!modeOk) {
                android.util.Log.w("AllMaterialsFragment", "【调试】模式指令发送失败，尝试通过信令服务器发送");
                sendUrlImportViaSignaling(url, taskId);
                return;
            }
            
            // 构造URL导入请求（taskId已注册，保持订阅键一致）
            JSONObject request = new JSONObject();
            request.put("type", "request");
            request.put("action", "import_from_url");
            request.put("url", url);
            request.put("taskId", taskId); // 包含taskId便于PC端关联
            request.put("timestamp", System.currentTimeMillis());
            
            // 发送请求
            String requestJson = request.toString();
            android.util.Log.d("AllMaterialsFragment", "【调试】发送导入请求: " + requestJson);
            boolean ok = webrtcService.sendDataChannelText(requestJson);
            android.util.Log.d("AllMaterialsFragment", "【调试】导入请求发送结果: " + (ok ? "成功" : "失败"));
            if (!ok) {
                android.util.Log.w("AllMaterialsFragment", "【调试】导入请求发送失败，尝试通过信令服务器发送");
                // 确保在信令服务器发送时也注册taskId到结果处理器
                if (pcResultHandler != null) {
                    pcResultHandler.registerTaskFile(taskId, url);
                    android.util.Log.d("AllMaterialsFragment", "信令fallback时注册taskId: " + taskId + " -> " + url);
                }
                sendUrlImportViaSignaling(url, taskId);
                return;
            }
            
        } catch (Exception e) {
            android.util.Log.e("AllMaterialsFragment", "发送URL导入请求失败", e);
            Toast.makeText(requireContext(), "发送失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            // 尝试通过信令服务器作为最后的fallback
            try {
                sendUrlImportViaSignaling(url, taskId);
            } catch (Exception e2) {
                android.util.Log.e("AllMaterialsFragment", "信令服务器fallback也失败", e2);
            }
        }
    }
    
    
    /**
     * When the socket is connected, emits the request twice. It goes once as a direct
     * "import-url-request" event, and once wrapped in an "oob-message" envelope on the
     * "signaling-message" event; both carry the URL, task id and room id. Returns true after
     * emitting. When not connected, it only requests a connection and returns false, so the user
     * has to retry. Exceptions also return false.
     */
    private boolean sendUrlImportViaSignaling(String url, String taskId) {
        try {
            if (webrtcService != null && webrtcService.isSignalingConnected()) {
                // 确保在信令发送前注册taskId到结果处理器
                if (pcResultHandler != null) {
                    pcResultHandler.registerTaskFile(taskId, url);
                    android.util.Log.d("AllMaterialsFragment", "信令发送前注册taskId: " + taskId + " -> " + url);
                }
                
                org.json.JSONObject payload = new org.json.JSONObject();
                payload.put("url", url);
                payload.put("taskId", taskId);
                // 增加房间与时间戳，便于后端/PC端统一路由与调试
                payload.put("roomId", webrtcService.getRoomId());
                payload.put("timestamp", System.currentTimeMillis());
                
                io.socket.client.Socket socket = webrtcService.getSocket();
                String sid = (socket != null ? socket.id() : "null");
                android.util.Log.d("AllMaterialsFragment", "【调试】信令连接状态: connected=" + webrtcService.isSignalingConnected() +
                        ", socketId=" + sid + ", roomId=" + webrtcService.getRoomId());
                // 通过直接事件通道发送 import-url-request
                android.util.Log.d("AllMaterialsFragment", "【调试】emit(import-url-request): " + payload);
                // The emit waits for no acknowledgement; success here means only that the event
                // was handed to the socket.
                socket.emit("import-url-request", payload);

                // 同时通过统一 signaling-message 通道广播 oob-message 作为冗余兜底
                org.json.JSONObject oobPayload = new org.json.JSONObject();
                oobPayload.put("type", "import-url-request");
                oobPayload.put("url", url);
                oobPayload.put("taskId", taskId);
                oobPayload.put("roomId", webrtcService.getRoomId());
                oobPayload.put("timestamp", System.currentTimeMillis());
                org.json.JSONObject envelope = new org.json.JSONObject();
                envelope.put("type", "oob-message");
                envelope.put("data", oobPayload);
                envelope.put("roomId", webrtcService.getRoomId());
                android.util.Log.d("AllMaterialsFragment", "【调试】emit(signaling-message oob-message import-url-request): " + envelope);
                socket.emit("signaling-message", envelope);

                Toast.makeText(requireContext(), "已通过信令服务器发送链接导入请求（包含直接事件与oob冗余）", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                android.util.Log.e("AllMaterialsFragment", "【调试】信令服务器未连接，无法发送fallback请求");
                // 尝试连接信令服务器
                webrtcService.connectIfNeeded();
                Toast.makeText(requireContext(), "正在连接信令服务器，请稍后重试", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            android.util.Log.e("AllMaterialsFragment", "【调试】通过信令服务器发送URL导入请求失败", e);
            Toast.makeText(requireContext(), "发送失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    
    /**
     * Imports the first URL found in the primary clip without showing the dialog. A found URL
     * returns early; every other outcome, including a read error, ends at the toast below.
     */
    private void quickImportFromClipboard() {
        // 从剪贴板快速导入
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                android.content.ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence cs = clip.getItemAt(0).coerceToText(requireContext());
                    if (cs != null) {
                        String text = cs.toString();
                        String extracted = extractFirstUrl(text);
                        if (extracted != null) {
                            android.util.Log.d("AllMaterialsFragment", "从剪贴板快速导入URL: raw=\"" + text + "\" extracted=\"" + extracted + "\"");
                            importVideoFromUrl(extracted);
                            return;
                        } else {
                            android.util.Log.w("AllMaterialsFragment", "剪贴板未提取到URL，raw=\"" + text + "\"");
                        }
                    }
                }
            }
        } catch (Throwable t) {
            android.util.Log.e("AllMaterialsFragment", "读取剪贴板失败", t);
        }
        Toast.makeText(requireContext(), "剪贴板没有有效的视频链接", Toast.LENGTH_SHORT).show();
    }
    
    private void showSortOptions() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle("排序方式");
        
        // The option index maps to a sort key: 0 date_desc, 1 date_asc, 2 size, 3 name.
        String[] options = {"按时间（最新优先）", "按时间（最旧优先）", "按文件大小", "按文件名"};
        builder.setItems(options, (dialog, which) -> {
            switch (which) {
                case 0: sortMaterials("date_desc"); break;
                case 1: sortMaterials("date_asc"); break;
                case 2: sortMaterials("size"); break;
                case 3: sortMaterials("name"); break;
            }
        });
        
        builder.show();
    }
    
    /**
     * Sorts only the displayed localMaterials, not allLocalMaterials, so the next filter, search
     * or rescan restores scan order. Dates are "yyyy-MM-dd" strings, so text order is date order,
     * and a null date sorts as the empty string. Size sorts largest first, and name ignores case.
     * List.sort is stable, so items from the same day keep their relative order.
     */
    private void sortMaterials(String sortType) {
        switch (sortType) {
            case "date_desc": localMaterials.sort((a, b) -> (a.getDate() == null ? "" : a.getDate()).compareTo(b.getDate() == null ? "" : b.getDate()) * -1); break;
            case "date_asc": localMaterials.sort((a, b) -> (a.getDate() == null ? "" : a.getDate()).compareTo(b.getDate() == null ? "" : b.getDate())); break;
            case "size": localMaterials.sort((a, b) -> Long.compare(b.getFileSize(), a.getFileSize())); break;
            case "name": localMaterials.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle())); break;
        }
        
        localAdapter.notifyDataSetChanged();
        Toast.makeText(requireContext(), "已按" + getSortTypeName(sortType) + "排序", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Unknown keys read as the default label.
     */
    private String getSortTypeName(String sortType) {
        switch (sortType) {
            case "date_desc": return "时间（最新优先）";
            case "date_asc": return "时间（最旧优先）";
            case "size": return "文件大小";
            case "name": return "文件名";
            default: return "默认";
        }
    }
    
    // =============== 本地相册素材扫描 ===============
    private void tryLoadLocalIfGranted() {
        // Loads only when every permission is already granted and does not prompt. Without
        // permission, no scan runs until refreshMaterials asks for access.
        String[] perms = storagePermissions();
        boolean granted = true;
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(requireContext(), p) != PackageManager.PERMISSION_GRANTED) {
                granted = false; break;
            }
        }
        if (granted) {
            loadLocalVideos(); // 现在实际上是加载所有本地素材（视频和音频）
        }
    }

    /**
     * From API 33, media reads need separate video and audio permissions; earlier releases use
     * READ_EXTERNAL_STORAGE.
     */
    private String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            return new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE };
        }
    }
    
    /**
     * Loads immediately when all permissions are held. Otherwise it asks PermissionGate whether
     * each one may be requested; if any may not, it shows a settings hint instead of prompting.
     * The prompt's answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissionsAndLoadVideos() {
        String[] permissions = storagePermissions();
        
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != 
                PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        
        if (!allGranted) {
            boolean anyBlocked = false;
            for (String permission : permissions) {
                if (!PermissionGate.mayRequest(this, permission)) {
                    anyBlocked = true;
                    break;
                }
            }
            if (!anyBlocked) {
                requestPermissions(permissions, REQUEST_READ_STORAGE);
            } else {
                Toast.makeText(requireContext(), "未授权媒体读取，无法扫描本地素材。可在系统设置中开启。", Toast.LENGTH_LONG).show();
            }
        } else {
            loadLocalVideos();
        }
    }
    
    /**
     * Queries videos, then audio, on a new thread; each query is ordered newest first and limited
     * to size > 0. Ids are counted from 1000 in scan order, so they identify items only within one
     * scan. Saved summaries and transcriptions are attached by path. The UI lists are replaced on
     * the main thread only if something was found, so an empty scan leaves the current list.
     */
    private void loadLocalVideos() {
        new Thread(() -> {
            try {
                ContentResolver cr = requireContext().getContentResolver();
                List<Material> items = new ArrayList<>();
                
                // 扫描视频
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] videoProj = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATA
                };
                // 仅需文件真实存在（size>0）
                String videoSel = MediaStore.Video.Media.SIZE + " > 0";
                
                // The counter continues from videos into audio, so ids from the two queries do not
                // collide.
                int id = 1000;
                // try-with-resources closes the cursor; a query failure is logged and the audio
                // scan still runs.
                try (Cursor c = cr.query(videoUri, videoProj, videoSel, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
                    if (c != null) {
                        int idCol = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        int nameCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                        int addedCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
                        int durCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        int sizeCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                        int dataCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        
                        while (c.moveToNext()) {
                            long vid = c.getLong(idCol);
                            String title = c.getString(nameCol);
                            long addedSec = c.getLong(addedCol);
                            long dur = c.getLong(durCol);
                            long size = c.getLong(sizeCol);
                            String data = c.getString(dataCol);
                            
                            // DATE_ADDED is in seconds; multiplying by 1000 gives the milliseconds
                            // Date expects, so 1,700,000,000 s becomes 1,700,000,000,000 ms.
                            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(new Date(addedSec * 1000L));
                            String duration = formatDuration(dur);
                            
                            // 作为视频素材
                            Material m = new Material(id++, title, date, duration, "视频", R.drawable.ic_video_placeholder, "本地", "video", data, size);
                            // A non-blank saved summary or transcription marks the item completed
                            // so its card shows the result; a null dataManager skips this.
                            try {
                                if (dataManager != null) {
                                    String existingSummary = dataManager.getSummary(data);
                                    if (existingSummary != null && !existingSummary.trim().isEmpty()) {
                                        m.setSummary(existingSummary);
                                        m.setProcessingPhase("completed");
                                    }
                                    String existingTranscription = dataManager.getTranscription(data);
                                    if (existingTranscription != null && !existingTranscription.trim().isEmpty()) {
                                        m.setTranscription(existingTranscription);
                                        m.setProcessingPhase("completed");
                                    }
                                }
                            } catch (Throwable ignore) {}
                            // The thumbnail reference is the MediaStore content URI built from the
                            // row's _ID, not the file path.
                            m.setThumbnailPath(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vid).toString());
                            items.add(m);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading videos: " + e.getMessage(), e);
                }
                
                // 扫描音频
                Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] audioProj = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA
                };
                String audioSel = MediaStore.Audio.Media.SIZE + " > 0";
                
                try (Cursor c = cr.query(audioUri, audioProj, audioSel, null, MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
                    if (c != null) {
                        int idCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                        int nameCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                        int addedCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
                        int durCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                        int sizeCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                        int dataCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        
                        while (c.moveToNext()) {
                            long aid = c.getLong(idCol);
                            String title = c.getString(nameCol);
                            long addedSec = c.getLong(addedCol);
                            long dur = c.getLong(durCol);
                            long size = c.getLong(sizeCol);
                            String data = c.getString(dataCol);
                            
                            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(new Date(addedSec * 1000L));
                            String duration = formatDuration(dur);
                            
                            Material m = new Material(id++, title, date, duration, "音频", R.drawable.ic_audio_placeholder, "本地", "audio", data, size);
                            try {
                                if (dataManager != null) {
                                    String existingSummary = dataManager.getSummary(data);
                                    if (existingSummary != null && !existingSummary.trim().isEmpty()) {
                                        m.setSummary(existingSummary);
                                        m.setProcessingPhase("completed");
                                    }
                                    String existingTranscription = dataManager.getTranscription(data);
                                    if (existingTranscription != null && !existingTranscription.trim().isEmpty()) {
                                        m.setTranscription(existingTranscription);
                                        m.setProcessingPhase("completed");
                                    }
                                }
                            } catch (Throwable ignore) {}
                            m.setThumbnailPath(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, aid).toString());
                            items.add(m);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading audios: " + e.getMessage(), e);
                }

                
                if (!items.isEmpty()) {
                    postToMain(() -> {
                        // 保存完整本地素材库，避免目标素材因列表限制未出现在内存中
                        List<Material> picked = new ArrayList<>();
                        for (Material pm : allLocalMaterials) {
                            String pp = pm.getFilePath();
                            if (pp != null && pp.startsWith("content://")) picked.add(pm);
                        }
                        allLocalMaterials.clear();
                        allLocalMaterials.addAll(picked);
                        allLocalMaterials.addAll(items);
                        applyFilters();
                        updateStorageInfo();
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in loadLocalVideos: " + e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Before playing, makes a saved transcription reachable under this path. If none is stored for
     * the path, one found by file name is copied to it. A found transcription is then also copied
     * to the stable-id and MediaStore-name keys, and a MATERIAL_UPDATED broadcast carries the
     * path. Playback uses a VideoView in a dialog and falls back to the system player on failure.
     */
    private void playVideoInDialog(String path) {
        if (path == null || path.trim().isEmpty()) {
            Toast.makeText(requireContext(), "无效的视频路径", Toast.LENGTH_SHORT).show();
            return;
        }
        // 播放前优先尝试将已存在的转写信息迁移到本次文件路径键，确保详情页可读取
        try {
            MaterialDataManager dm = new MaterialDataManager(requireContext());
            String existed = dm.getTranscription(path);
            if (existed == null || existed.trim().isEmpty()) {
                String fileName = null;
                if (path.startsWith("content://")) {
                    fileName = queryDisplayName(requireContext(), Uri.parse(path));
                    if (fileName == null) fileName = path;
                } else {
                    int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
                    fileName = (slash >= 0 && slash + 1 < path.length()) ? path.substring(slash + 1) : path;
                }
                String byName = dm.findTranscriptionByFileName(fileName);
                if (byName != null && !byName.trim().isEmpty()) {
                    dm.mirrorTranscriptionToKey(path, byName);
                    existed = byName;
                }
            }
            if (existed != null && !existed.trim().isEmpty()) {
                // 兼容稳定ID键
                try {
                    String stableId = dm.generateStableId(path);
                    if (stableId != null) dm.mirrorTranscriptionToId(stableId, existed);
                } catch (Throwable ignore) {}
                // 兼容MediaStore按名键
                try {
                    String fileName = null;
                    if (path.startsWith("content://")) {
                        fileName = queryDisplayName(requireContext(), Uri.parse(path));
                    } else {
                        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
                        fileName = (slash >= 0 && slash + 1 < path.length()) ? path.substring(slash + 1) : path;
                    }
                    if (fileName != null && !fileName.trim().isEmpty()) {
                        dm.mirrorTranscriptionIdToMediaStoreByName(fileName, existed);
                        dm.mirrorTranscriptionToMediaStoreByName(fileName, existed);
                    }
                } catch (Throwable ignore) {}
                // 广播以通知其他页面刷新
                Intent updated = new Intent("com.prilara.app.MATERIAL_UPDATED");
                updated.putExtra("filePath", path);
                requireContext().sendBroadcast(updated);
            }
        } catch (Throwable ignore) {}
        // 使用自定义 Dialog 内嵌 VideoView
        try {
            Dialog dialog = new Dialog(requireContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            VideoView videoView = new VideoView(requireContext());
            // 控制条
            android.widget.MediaController controller = new android.widget.MediaController(requireContext());
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            try {
                // 若为 content:// 或 file:// 优先按 Uri 处理
                Uri uri = Uri.parse(path);
                String scheme = uri != null ? uri.getScheme() : null;
                boolean isUri = "content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
                if (isUri) {
                    videoView.setVideoURI(uri);
                } else {
                    // 尝试作为本地文件路径
                    videoView.setVideoPath(path);
                }
            } catch (Throwable e) {
                try { videoView.setVideoPath(path); } catch (Throwable ignore) {}
            }
            dialog.setContentView(videoView);
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );
            dialog.show();
            // Playback starts once the player is prepared, so show() does not wait for loading.
            videoView.setOnPreparedListener(mp -> videoView.start());
        } catch (Throwable t) {
            // 回退：尝试系统播放器
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(path), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Throwable tt) {
                Toast.makeText(requireContext(), "无法播放视频", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the DISPLAY_NAME of the first row, or null when the query fails or returns no row.
     * The cursor is closed in finally either way.
     */
    private String queryDisplayName(android.content.Context context, Uri uri) {
        Cursor c = null;
        try {
            String[] proj = { android.provider.MediaStore.MediaColumns.DISPLAY_NAME };
            c = context.getContentResolver().query(uri, proj, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns.DISPLAY_NAME);
                return c.getString(idx);
            }
        } catch (Throwable ignore) {
        } finally {
            if (c != null) try { c.close(); } catch (Throwable ignore) {}
        }
        return null;
    }
    
    /**
     * Splits milliseconds into h:mm:ss, or m:ss under an hour: 3,723,000 ms gives 1:02:03 and
     * 65,000 ms gives 1:05. Zero or negative durations, as for a picked file without a duration
     * column, return the unknown marker.
     */
    private String formatDuration(long milliseconds) {
        if (milliseconds <= 0) return "未知";
        
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours = (milliseconds / (1000 * 60 * 60));
        
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        }
    }

    /**
     * Null resets to the all-categories tag before the list is recomputed.
     */
    private void filterByTag(String tag) {
        currentTag = tag == null ? "全部" : tag;
        applyFilters();
    }

    /**
     * Rebuilds the shown list from allLocalMaterials with three tests per item. The content type
     * must fit tabType. The category is checked through matchesCategory unless the tag is all. The
     * query must appear in the title, summary or transcription, all lowercased with the default
     * locale. With tabType "video", the game tag and query "boss", an audio item is skipped first.
     * A video titled "Boss run" whose summary contains "排位" passes.
     */
    private void applyFilters() {
        String q = currentQuery == null ? "" : currentQuery.toLowerCase(Locale.getDefault());
        String tag = currentTag == null ? "全部" : currentTag;
        
        // 从完整本地素材库进行筛选
        List<Material> filtered = new ArrayList<>();
        for (Material m : allLocalMaterials) {
            boolean typeOk = true;
            if ("video".equals(tabType) && !"video".equals(m.getContentType())) typeOk = false;
            if ("audio".equals(tabType) && !"audio".equals(m.getContentType())) typeOk = false;
            if (!typeOk) continue;

            boolean tagOk = "全部".equals(tag) ? true : matchesCategory(m, tag);

            boolean qOk = q.isEmpty();
            if (!qOk) {
                qOk = (m.getTitle() != null && m.getTitle().toLowerCase(Locale.getDefault()).contains(q))
                        || (m.getSummary() != null && m.getSummary().toLowerCase(Locale.getDefault()).contains(q))
                        || (m.getTranscription() != null && m.getTranscription().toLowerCase(Locale.getDefault()).contains(q));
            }
            if (tagOk && qOk) filtered.add(m);
        }
        // 保存完整过滤结果供“查看全部”使用
        lastFilteredAll.clear();
        lastFilteredAll.addAll(filtered);

        // 仅使用“本地列表”，此处统一替换并限制展示数量，避免卡顿
        localMaterials.clear();
        // With 200 matches, the first 80 are shown and the link reads "(200)"; with 80 or fewer,
        // the link is hidden.
        int maxLocalShow = Math.max(0, MAX_INITIAL_LOCAL_ITEMS);
        if (filtered.size() > maxLocalShow) {
            localMaterials.addAll(filtered.subList(0, maxLocalShow));
            // 显示“查看全部本地素材(N)”提示入口
            try {
                if (binding != null && binding.tvViewAllLocal != null) {
                    binding.tvViewAllLocal.setVisibility(View.VISIBLE);
                    binding.tvViewAllLocal.setText("查看全部本地素材(" + filtered.size() + ")");
                }
            } catch (Throwable ignore) {}
        } else {
            localMaterials.addAll(filtered);
            try {
                if (binding != null && binding.tvViewAllLocal != null) {
                    binding.tvViewAllLocal.setVisibility(View.GONE);
                }
            } catch (Throwable ignore) {}
        }

        if (localAdapter != null) localAdapter.notifyDataSetChanged();
        updateUI();
    }
    
    // 初始本地列表最大展示数量，避免一次性过多导致卡顿
    private static final int MAX_INITIAL_LOCAL_ITEMS = 80;

    
    /**
     * Registers the picker launcher; a result without data, as after a cancel, is ignored.
     */
    private void setupPickers() {
        try {
            pickVideoLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result != null && result.getData() != null) {
                            Uri uri = result.getData().getData();
                            if (uri != null) onPickedVideo(uri);
                        }
                    }
            );
        } catch (Throwable ignore) {}
    }
    
    private void importVideo() {
        try {
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("video/*");
            pickVideoLauncher.launch(pick);
        } catch (Throwable t) {
            try {
                Intent fallback = new Intent(Intent.ACTION_GET_CONTENT);
                fallback.addCategory(Intent.CATEGORY_OPENABLE);
                fallback.setType("video/*");
                pickVideoLauncher.launch(fallback);
            } catch (Throwable ignore) {}
        }
    }
    
    private void onPickedVideo(Uri uri) {
        // isAdded guards the context use below when the result arrives after the fragment has
        // detached.
        if (!isAdded() || uri == null) return;
        
        String title = null;
        long duration = 0;
        long size = 0;
        try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                
                if (nameIndex != -1) title = cursor.getString(nameIndex);
                if (sizeIndex != -1) size = cursor.getLong(sizeIndex);
                if (durationIndex != -1) duration = cursor.getLong(durationIndex);
            }
        } catch (Throwable ignore) {}
        
        try {
            if (title == null || title.trim().isEmpty()) title = uri.getLastPathSegment();
            
            String uriString = uri.toString();
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            String durationStr = formatDuration(duration);
            
            // 视频文件
            Material material = new Material(Math.abs(uriString.hashCode()), title, date, durationStr, "视频", 0, null, "video", uriString, size);
            
            // 持久化
            try {
                if (dataManager == null) dataManager = new MaterialDataManager(requireContext());
                dataManager.saveMaterialMetadata(uriString, "video", size, null);
            } catch (Throwable ignore) {}
            
            allLocalMaterials.add(0, material);
            localMaterials.add(0, material);
            if (localAdapter != null) localAdapter.notifyItemInserted(0);
            updateUI();
        } catch (Throwable ignore) {}
    }
    
    /**
     * An explicit category tag equal to the category wins. Otherwise it searches lowercase
     * keywords over the title, summary, transcription and path. A title "moba highlights" contains
     * "moba", so it matches the game tag. A tag naming another category does not exclude keyword
     * matches, and an unknown category returns true, so it filters nothing.
     */
    private boolean matchesCategory(Material m, String category) {
        if (m == null || category == null) return false;

        // 若素材已有分类标签，优先使用
        try {
            String ct = m.getCategoryTag();
            if (ct != null && category.equals(ct)) return true;
        } catch (Throwable ignore) {}

        StringBuilder sb = new StringBuilder();
        try { if (m.getTitle() != null) sb.append(m.getTitle()).append(' '); } catch (Throwable ignore) {}
        try { if (m.getSummary() != null) sb.append(m.getSummary()).append(' '); } catch (Throwable ignore) {}
        try { if (m.getTranscription() != null) sb.append(m.getTranscription()).append(' '); } catch (Throwable ignore) {}
        try { if (m.getFilePath() != null) sb.append(m.getFilePath()).append(' '); } catch (Throwable ignore) {}

        String text = sb.toString().toLowerCase(java.util.Locale.getDefault());
        if (text.isEmpty()) return false;

        switch (category) {
            case "游戏":
                return containsAny(text, "游戏", "moba", "lol", "dota", "击杀", "对局", "战术", "上分", "排位", "出装");
            case "教学":
                return containsAny(text, "教学", "教程", "如何", "步骤", "技巧", "方法", "指南", "演示", "讲解");
            case "会议":
                return containsAny(text, "会议", "纪要", "讨论", "议题", "参会", "行动项", "同步会", "会议记录", "会议总结");
            case "短剧":
                return containsAny(text, "短剧", "剧情", "故事", "角色", "剧本", "演员", "导演", "电影", "电视剧");
            case "生活":
                return containsAny(text, "生活", "日常", "美食", "旅行", "健康", "运动", "购物", "家居", "娱乐", "休闲", "兴趣", "爱好");
            default:
                return true; // 未识别的分类不做过滤
        }
    }
    
    /**
     * Lowercases each needle but not the haystack, so callers pass text that is already lowercase;
     * null needles are skipped.
     */
    private boolean containsAny(String haystack, String... needles) {
        if (haystack == null) return false;
        for (String n : needles) {
            if (n == null) continue;
            String k = n.toLowerCase(java.util.Locale.getDefault());
            if (haystack.contains(k)) return true;
        }
        return false;
    }

    /**
     * Shows the empty-state layout exactly when localMaterials is empty; the recent grid has no
     * effect on it.
     */
    private void updateUI() {
        if (recentAdapter != null) recentAdapter.notifyDataSetChanged();
        if (localAdapter != null) localAdapter.notifyDataSetChanged();
        try {
            if (binding != null) {
                // 只要本地列表非空就显示正常内容
                boolean empty = (localMaterials == null || localMaterials.isEmpty());
                if (binding.layoutEmpty != null) binding.layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                if (binding.rvLocal != null) binding.rvLocal.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Goes through the permission check, so a refresh can prompt for access before it rescans.
     */
    private void refreshMaterials() {
        try {
            checkPermissionsAndLoadVideos();
        } catch (Throwable ignore) {}
    }

    /**
     * Records the answer through PermissionGate, then loads only if every entry was granted; the
     * first denial shows a toast and stops. An empty result array skips the loop and loads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            PermissionGate.onRequestResult(requireContext(), permissions, grantResults);
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(requireContext(), "读取本地媒体权限被拒绝，无法加载素材", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            loadLocalVideos();
        }
    }

    // 查看全部本地素材（包含已筛选的所有结果）
    private void viewAllLocal() {
        try {
            List<Material> target = !lastFilteredAll.isEmpty() ? lastFilteredAll : allLocalMaterials;
            localMaterials.clear();
            localMaterials.addAll(target);
            if (localAdapter != null) localAdapter.notifyDataSetChanged();
            if (binding != null && binding.tvViewAllLocal != null) binding.tvViewAllLocal.setVisibility(View.GONE);
            updateUI();
        } catch (Throwable ignore) {}
    }

    

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) processSelectedVideo(uri);
        }
    }

    private void processSelectedVideo(Uri uri) {
    }

    // =============== WebRTC 回调 ===============
    @Override
    public void onSignalingConnected() {
        // Signaling and peer state changes only show a toast, re-posted to the UI thread.
        postToMain(() -> Toast.makeText(requireContext(), "信令服务器已连接", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onSignalingDisconnected() {
        postToMain(() -> Toast.makeText(requireContext(), "信令服务器已断开", Toast.LENGTH_SHORT).show());
    }
    
    /**
     * Drains both pending slots on the UI thread: first the queued summary material, then the
     * queued link import. Each slot is cleared before its send, so a failure is logged and not
     * retried on the next open.
     */
    @Override
    public void onDataChannelOpen() {
        postToMain(() -> {
            Toast.makeText(requireContext(), "数据通道已打开", Toast.LENGTH_SHORT).show();
            // 若有待发送的摘要请求，立即发送
            if (pendingSummaryMaterial != null && pcSyncService != null) {
                Material m = pendingSummaryMaterial;
                pendingSummaryMaterial = null;
                try {
                    Toast.makeText(requireContext(), "已自动发送摘要请求到PC", Toast.LENGTH_SHORT).show();
                    m.setProcessingPhase("summarizing");
                    updateMaterialProcessing(m);
                    // 若已有进行中的任务，避免重复
                    if (!pcSyncService.isSummaryInProgress(m.getFilePath())) {
                        pcSyncService.summarizeMaterialOnPC(m);
                    } else {
                        Log.d(TAG, "Skip auto summarize, already in progress: " + m.getFilePath());
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "自动发送摘要请求失败", t);
                }
            }
            // 若有待发送的URL导入，立即发送
            if (pendingUrlImport != null) {
                try {
                    // 优先使用创建时生成的taskId，若未设置则兜底生成
                    String use = (pendingUrlTaskId != null) ? pendingUrlTaskId : ("url_import_" + System.currentTimeMillis());
                    // 额外兜底：若缓存流程未提前注册，此处补充注册
                    if (pcResultHandler != null && pendingUrlTaskId == null) {
                        pcResultHandler.registerTaskFile(use, pendingUrlImport);
                        android.util.Log.d(TAG, "补充注册自动发送的链接导入taskId: " + use + " -> " + pendingUrlImport);
                    }
                    String url = pendingUrlImport;
                    pendingUrlImport = null;
                    pendingUrlTaskId = null;
                    sendUrlImportRequest(url, use);
                    Toast.makeText(requireContext(), "已自动发送链接导入请求到PC", Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                    android.util.Log.e(TAG, "自动发送链接导入请求失败", t);
                }
            }
        });
    }
    
    @Override
    public void onDataChannelClosed() {
        postToMain(() -> Toast.makeText(requireContext(), "数据通道已关闭", Toast.LENGTH_SHORT).show());
    }
    
    @Override
    public void onDataChannelError(String error) {
        postToMain(() -> Toast.makeText(requireContext(), "数据通道错误: " + error, Toast.LENGTH_LONG).show());
        Log.e(TAG, "DataChannel error: " + error);
    }
    
    @Override
    public void onPeerConnected() {
        postToMain(() -> Toast.makeText(requireContext(), "对端已连接", Toast.LENGTH_SHORT).show());
    }
    
    @Override
    public void onPeerDisconnected() {
        postToMain(() -> Toast.makeText(requireContext(), "对端已断开", Toast.LENGTH_SHORT).show());
    }
    
    /**
     * Every reply goes first to FileTransferService, then to PCResultHandler, each behind its own
     * catch. After that, any reply text containing the words for import, download or summary
     * counts as a finished import: it shows the reply and rescans the library. Other replies are
     * only logged.
     */
    @Override
    public void onReplyReceived(String reply) {
        // 先交给 FileTransferService 处理
        if (fileTransferService != null) {
            try {
                fileTransferService.handleReplyMessage(reply);
            } catch (Throwable ignore) {}
        }

        // 转发到PCResultHandler处理PC的回复消息
        if (pcResultHandler != null) {
            try {
                android.util.Log.d(TAG, "将回复消息转发给PCResultHandler处理: " + reply);
                pcResultHandler.handlePCMessage(reply);
            } catch (Throwable t) {
                android.util.Log.e(TAG, "PCResultHandler处理消息失败", t);
            }
        }

        // 检查是否是导入完成的结果
        try {
            if (reply != null && (reply.contains("导入") || reply.contains("下载") || reply.contains("摘要"))) {
                postToMain(() -> {
                    dismissProgressDialog();
                    Toast.makeText(requireContext(), "导入完成: " + reply, Toast.LENGTH_LONG).show();
                    
                    // 刷新素材列表
                    refreshMaterials();
                });
                return;
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "处理导入结果失败", e);
        }

        // 其他消息仅记录日志
        postToMain(() -> {
            android.util.Log.d(TAG, "收到PC回复: " + reply);
        });
    }
    
    @Override
    public void onTransferProgress(int bytesTransferred, int totalBytes) {
        // Progress is only logged, as the byte counts the service supplies.
        Log.d(TAG, "Transfer progress: " + bytesTransferred + "/" + totalBytes);
    }
    
    @Override
    public void onTransferComplete() {
        postToMain(() -> Toast.makeText(requireContext(), "传输完成", Toast.LENGTH_SHORT).show());
    }
    
    @Override
    public void onTransferError(String error) {
        postToMain(() -> Toast.makeText(requireContext(), "传输错误: " + error, Toast.LENGTH_LONG).show());
        Log.e(TAG, "Transfer error: " + error);
    }
    
    // =============== 工具方法 ===============
    private void postToMain(Runnable r) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(r);
        }
    }
    
    
    /**
     * 根据文件路径查找素材
     */
    private Material findMaterialByFilePath(String filePath) {
        if (filePath == null) return null;
        
        // 先在recentMaterials中查找
        for (Material material : recentMaterials) {
            if (filePath.equals(material.getFilePath())) {
                return material;
            }
        }
        
        // 再在localMaterials中查找
        for (Material material : localMaterials) {
            if (filePath.equals(material.getFilePath())) {
                return material;
            }
        }
        
        // 兜底：在全量本地库中查找
        for (Material material : allLocalMaterials) {
            if (filePath.equals(material.getFilePath())) {
                return material;
            }
        }

        // 进一步兜底：按文件名匹配（有些端上报的可能是缓存或不同前缀路径）
        String wantedName = extractFileName(filePath);
        if (wantedName != null) {
            // 优先文件名完全匹配
            for (Material material : allLocalMaterials) {
                String nm = extractFileName(material.getFilePath());
                if (wantedName.equalsIgnoreCase(nm)) {
                    return material;
                }
            }
            // 其次标题完全匹配
            for (Material material : allLocalMaterials) {
                if (material.getTitle() != null && wantedName.equalsIgnoreCase(material.getTitle())) {
                    return material;
                }
            }
        }
        return null;
    }
    
    /**
     * 更新素材的转录结果
     */
    private void updateMaterialWithTranscription(String filePath, String transcription) {
        if (filePath == null || transcription == null) return;
        
        Material material = findMaterialByFilePath(filePath);
        if (material != null) {
            material.setTranscription(transcription);
            material.setProcessingPhase("completed");
            // 持久化保存转写结果
            try {
                if (dataManager != null) {
                    dataManager.saveTranscription(filePath, transcription);
                }
            } catch (Throwable ignore) {}
            
            // 确保素材同时存在于recentMaterials中
            boolean foundInRecent = false;
            for (Material m : recentMaterials) {
                if (m.getId() == material.getId()) {
                    foundInRecent = true;
                    break;
                }
            }
            if (!foundInRecent) {
                recentMaterials.add(0, material); // 添加到最近列表顶部
                // 限制recentMaterials大小
                if (recentMaterials.size() > 10) {
                    // Items are added one at a time, so removing the last entry keeps the recent
                    // list at ten.
                    recentMaterials.remove(recentMaterials.size() - 1);
                }
                recentAdapter.notifyDataSetChanged();
                // 更新UI以显示recentMaterials
                if (binding.layoutRecent != null) {
                    binding.layoutRecent.setVisibility(View.VISIBLE);
                }
            }
            
            // 在两个适配器中都找到并更新对应项
            int recentPosition = recentAdapter.findPositionById(material.getId());
            if (recentPosition >= 0) {
                recentAdapter.updateMaterialProcessingPhase(recentPosition, material.getProcessingPhase());
                recentAdapter.notifyItemChanged(recentPosition);
            }
            
            int localPosition = localAdapter.findPositionById(material.getId());
            if (localPosition >= 0) {
                localAdapter.updateMaterialProcessingPhase(localPosition, material.getProcessingPhase());
                localAdapter.notifyItemChanged(localPosition);
            }
            
            // 若两边都没找到（异常情况），则强制刷新两者
            if (recentPosition < 0 && localPosition < 0) {
                recentAdapter.notifyDataSetChanged();
                localAdapter.notifyDataSetChanged();
                updateUI();
            }
            
            Log.d(TAG, "Updated material with transcription: " + filePath);
        } else {
            // 当找不到素材时记录警告
            Log.w(TAG, "Cannot find material for path: " + filePath);
            // 链接导入兜底：合成“虚拟素材”并自动打开详情，避免看起来无反应
            try {
                // Only these prefixes, used for link and task imports, get a new Material; an
                // unknown local path is just logged.
                if (filePath.startsWith("task://") || filePath.startsWith("url://") || filePath.startsWith("virtual://")) {
                    if (dataManager == null) dataManager = new MaterialDataManager(requireContext());
                    try { dataManager.saveTranscription(filePath, transcription); } catch (Throwable ignore) {}

                    String title = deriveTitleFromPath(filePath);
                    String dateStr = "";
                    try { dateStr = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date()); } catch (Throwable ignore) {}

                    Material virtual = new Material(java.lang.Math.abs(filePath.hashCode()), title, dateStr, null, "链接导入", 0, null, "video", filePath, 0);
                    virtual.setTranscription(transcription);
                    virtual.setProcessingPhase("completed");

                    // 添加到最近列表
                    recentMaterials.add(0, virtual);
                    if (recentMaterials.size() > 10) recentMaterials.remove(recentMaterials.size() - 1);
                    if (recentAdapter != null) recentAdapter.notifyDataSetChanged();
                    updateUI();

                    // 自动打开详情
                    openDetailIfNeeded(filePath);
                }
            } catch (Throwable ignore) {
                Log.w(TAG, "Failed to synthesize virtual material for transcription: " + ignore.getMessage());
            }
        }
    }
    
    /**
     * 更新素材的摘要结果
     */
    private void updateMaterialWithSummary(String filePath, String summary) {
        // Follows the same flow as the transcription update, with two additions. A material
        // without a category tag gets one from the summary, and the detail screen opens for the
        // first summary of a path. A launch failure falls back to showTextResultsDialog.
        // dismissProgressDialog runs first, even for paths this method cannot resolve.
        if (filePath == null || summary == null) return;
        dismissProgressDialog();
        
        Material material = findMaterialByFilePath(filePath);
        if (material != null) {
            material.setSummary(summary);
            material.setProcessingPhase("completed");
            // 持久化保存摘要结果
            try {
                if (dataManager != null) {
                    dataManager.saveSummary(filePath, summary);
                }
            } catch (Throwable ignore) {}

            // 自动分类：若无已存在的分类标签，则根据摘要尝试匹配
            try {
                String ctag = material.getCategoryTag();
                if (ctag == null || ctag.trim().isEmpty()) {
                    // Categories are tested in a fixed order and the first hit wins. A summary
                    // with both "教程" and "上分" is tagged game, because game is tested first. These
                    // keyword lists differ slightly from the ones in matchesCategory.
                    String text = summary.toLowerCase(java.util.Locale.getDefault());
                    String auto = null;
                    if (containsAny(text, "游戏", "打野", "上分", "对局", "战术", "出装", "排位", "击杀")) auto = "游戏";
                    else if (containsAny(text, "教学", "教程", "如何", "步骤", "技巧", "方法", "指南", "演示")) auto = "教学";
                    else if (containsAny(text, "会议", "纪要", "讨论", "议题", "参会", "行动项", "同步会", "会议记录")) auto = "会议";
                    else if (containsAny(text, "短剧", "剧情", "故事", "角色", "剧本", "演员", "导演", "电影", "电视剧")) auto = "短剧";
                    else if (containsAny(text, "生活", "日常", "美食", "旅行", "健康", "运动", "购物", "家居", "娱乐", "休闲", "兴趣", "爱好")) auto = "生活";

                    if (auto != null) {
                        material.setCategoryTag(auto);
                        Log.d(TAG, "Auto-tagged material: " + material.getTitle() + " -> " + auto);
                    }
                }
            } catch (Throwable tagErr) {
                Log.w(TAG, "Auto category tagging failed: " + tagErr.getMessage());
            }
            
            // 确保素材同时存在于recentMaterials中
            boolean foundInRecent = false;
            for (Material m : recentMaterials) {
                if (m.getId() == material.getId()) {
                    foundInRecent = true;
                    break;
                }
            }
            if (!foundInRecent) {
                recentMaterials.add(0, material); // 添加到最近列表顶部
                // 限制recentMaterials大小
                if (recentMaterials.size() > 10) {
                    recentMaterials.remove(recentMaterials.size() - 1);
                }
                recentAdapter.notifyDataSetChanged();
                // 更新UI以显示recentMaterials
                if (binding.layoutRecent != null) {
                    binding.layoutRecent.setVisibility(View.VISIBLE);
                }
            }
            
            // 在两个适配器中都找到并更新对应项
            int recentPosition = recentAdapter.findPositionById(material.getId());
            if (recentPosition >= 0) {
                recentAdapter.updateMaterialProcessingPhase(recentPosition, material.getProcessingPhase());
                recentAdapter.notifyItemChanged(recentPosition);
            }
            
            int localPosition = localAdapter.findPositionById(material.getId());
            if (localPosition >= 0) {
                localAdapter.updateMaterialProcessingPhase(localPosition, material.getProcessingPhase());
                localAdapter.notifyItemChanged(localPosition);
            }
            
            Log.d(TAG, "Updated material with summary: " + filePath);

            // 收到摘要后：仅在首次完成时打开详情
            try {
                // Shares openedDetailSet with openDetailIfNeeded, so whichever of the two runs
                // first for a path opens the screen and the other skips it.
                if (!openedDetailSet.contains(filePath)) {
                    openedDetailSet.add(filePath);
                    Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                    startActivity(intent);
                } else {
                    Log.d(TAG, "Detail already opened for: " + filePath);
                }
            } catch (Throwable t) {
                Log.e(TAG, "启动MaterialDetailActivity失败，回退到弹窗展示", t);
                // 后备显示方案
                showTextResultsDialog(material);
            }
        } else {
            // 当找不到素材时记录警告（链接/任务导入或异步队列场景）
            Log.w(TAG, "Cannot find material for path: " + filePath);
            try {
                // Same prefix rule as for transcriptions. openDetailIfNeeded then opens the new
                // item, because its summary was just saved.
                if (filePath.startsWith("task://") || filePath.startsWith("url://") || filePath.startsWith("virtual://")) {
                    if (dataManager == null) dataManager = new MaterialDataManager(requireContext());
                    try { dataManager.saveSummary(filePath, summary); } catch (Throwable ignore) {}

                    String title = deriveTitleFromPath(filePath);
                    String dateStr = "";
                    try { dateStr = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date()); } catch (Throwable ignore) {}

                    Material virtual = new Material(java.lang.Math.abs(filePath.hashCode()), title, dateStr, null, "链接导入", 0, null, "video", filePath, 0);
                    virtual.setSummary(summary);
                    virtual.setProcessingPhase("completed");

                    recentMaterials.add(0, virtual);
                    if (recentMaterials.size() > 10) recentMaterials.remove(recentMaterials.size() - 1);
                    if (recentAdapter != null) recentAdapter.notifyDataSetChanged();
                    updateUI();

                    openDetailIfNeeded(filePath);
                }
            } catch (Throwable ignore) {
                Log.w(TAG, "Failed to synthesize virtual material for summary: " + ignore.getMessage());
            }
        }
    }
    

    /**
     * 根据文件路径提取文件名（先按 / 分隔，再按 \ 分隔）
     */
    private String extractFileName(String path) {
        // Prefers the text after the last '/', then after the last '\'; "C:\v\a.mp4" gives
        // "a.mp4". If the separator is the last character, it tries the other one and finally
        // returns the whole path, so "dir/" stays "dir/".
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < path.length()) {
            return path.substring(slash + 1);
        }
        int backslash = path.lastIndexOf('\\');
        if (backslash >= 0 && backslash + 1 < path.length()) {
            return path.substring(backslash + 1);
        }
        return path;
    }

    /**
     * 显示文本结果（直接打开详情页）
     */
    private void showTextResultsDialog(Material material) {
        // 直接打开素材详情界面
        Log.d(TAG, "打开详情页显示结果: " + material.getTitle());
        
        // 确保Activity有效性检查
        if (!isAdded()) {
            // 延迟打开详情页
            new android.os.Handler().postDelayed(() -> {
                // When detached at call time, one retry runs 300 ms later on a Handler bound to
                // the calling thread's looper; if still detached, it logs and gives up.
                if (isAdded()) {
                    try {
                        Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
                        startActivity(intent);
                    } catch (Throwable t) {
                        Log.e(TAG, "延迟打开详情页失败", t);
                    }
                } else {
                    Log.e(TAG, "延迟后Fragment仍未附加到Activity，放弃打开详情页");
                }
            }, 300);
            return;
        }
        
        // When attached, the detail screen opens directly; a launch failure shows a toast pointing
        // the user to the item.
        try {
            Intent intent = MaterialDetailActivity.createIntent(requireContext(), material);
            startActivity(intent);
        } catch (Throwable t) {
            Log.e(TAG, "打开详情页失败", t);
            // 回退处理：显示Toast提示用户去点击素材查看
            try {
                Toast.makeText(requireContext(), "摘要处理完成，请点击素材查看结果", Toast.LENGTH_LONG).show();
            } catch (Exception toastEx) {
                Log.e(TAG, "显示Toast失败", toastEx);
            }
        }
    }

    // =============== 进度对话框与其他入口：占位实现 ===============
    private ProgressBar progressBar;

    private TextView progressTitle;

    private TextView progressMsg;

    private ProgressBar spinnerBar;

    private Dialog progressDialog;
    private boolean progressDialogSuppressed = false;

    private void showSummarizeDialog() {
    }

    private void showProgressDialog(String title, String message, int progress) {
    }

    private void showProgressDialog(String title, String message, int progress, int max) {
    }

    private void updateProgressDialog(String title, String message, int progress) {
    }

    private void dismissProgressDialog() {
    }

    private void manageStorage() {
    }

    private void showDeleteConfirmDialog() {
    }

    private void showEditOptions() {
    }

    private void viewAllRecent() {
    }

}
