/*
 * Hosts a tabbed library of materials and routes user actions on video files either to local
 * metadata storage or to a PC over WebRTC signaling. Quick actions and the add button first store
 * an action in pendingAction and then open the system video picker. The picker result copies the
 * chosen file into the cache on a worker thread. Back on the main thread, it deletes or imports
 * the file's record, or hands the file to the PC sync service for upload or summarizing. Pasted
 * direct video links skip the picker and are emitted on the signaling socket. While resumed, the
 * fragment also listens for highlight broadcasts and answers each with a toast, an orange flash
 * and speech.
 */
package com.prilara.app.ui.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prilara.app.R;
import com.prilara.app.databinding.FragmentLibraryBinding;
import com.prilara.app.service.TtsAnnouncer;
import com.prilara.app.ui.home.adapters.QuickActionAdapter;
import com.prilara.app.ui.home.models.QuickAction;
import com.prilara.app.ui.library.adapter.LibraryPagerAdapter;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.MaterialDataManager;

import org.json.JSONObject;

/**
 * 素材库主Fragment - 支持Tab切换
 */
public class LibraryFragment extends Fragment {
    private static final String TAG = "LibraryFragment";
    /**
     * Percent shown in the last upload toast, where -1 means none has been shown yet. Starting
     * from -1, a first report of 19 passes the 20-point step (19 minus -1 is 20) but 0 does not.
     * It is reset to -1 when an upload completes or fails.
     */
    private int lastProgressShown = -1;

    // 由各Tab页实现，用于接收搜索查询
    public interface SearchableFragment {
        void onSearch(String query);
    }
    
    /**
     * View binding, valid from onCreateView until onDestroyView sets it to null. Code that touches
     * it outside that window would dereference null.
     */
    private FragmentLibraryBinding binding;
    /**
     * The single launcher for the video document picker. Its result callback performs whichever
     * action pendingAction names.
     */
    private ActivityResultLauncher<Intent> pickFileLauncher;
    /**
     * Set by the quick actions and the add dialog right before launchPickDocument, and copied by
     * the picker callback. The value in force when a result arrives decides what happens to the
     * file. Any value other than delete, import or summarize falls into the save branch.
     */
    private String pendingAction = "save"; // save/delete/import/summarize
    /**
     * These stay null if initWebRTCAndPCSync fails in its first block. The save and summarize
     * branches check pcSyncService and show a not-ready toast when it is null.
     */
    private com.prilara.app.utils.PCSyncService pcSyncService;
    private com.prilara.app.webrtc.WebRTCService webrtcService;
    private com.prilara.app.webrtc.FileTransferService fileTransferService;
    /**
     * Receives transcription, summary, progress and error results from the PC. The same instance
     * is handed to both WebRTCService and PCSyncService, and URL imports register their task ids
     * with it.
     */
    private com.prilara.app.utils.PCResultHandler pcResultHandler;
    // 进度对话框
    private android.app.Dialog progressDialog;
    private android.widget.TextView progressTitle;
    private android.widget.TextView progressMsg;
    private ProgressBar progressBar;

    // 广播接收器，用于接收高光事件
    private BroadcastReceiver highlightReceiver;
    // 标记广播接收器是否已注册
    private boolean isHighlightReceiverRegistered = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned root itself.
        binding = FragmentLibraryBinding.inflate(inflater, container, false);

        // 初始化WebRTC与PC同步服务
        initWebRTCAndPCSync();

        pickFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.getData() != null) {
                            Uri uri = data.getData();
                            try {
                                // getType can return null for content it cannot type, and the
                                // check below treats null the same as a non-video type.
                                String mime = requireContext().getContentResolver().getType(uri);
                                if (mime == null || !mime.startsWith("video/")) {
                                    Toast.makeText(requireContext(), "请选择视频文件", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The copy runs off the main thread; the action is read now.
                                final String action = pendingAction;
                                // buildMaterialFromUri queries the provider and copies the whole
                                // file, so it runs on a plain worker thread. Only the switch that
                                // follows is posted back to the main thread, because it shows
                                // toasts and calls the services.
                                new Thread(() -> {
                                Material m = buildMaterialFromUri(uri);
                                postToMain(() -> {
                                try {
                                // Delete and import touch only local metadata. Summarize and save
                                // both need pcSyncService: they ask signaling to connect and
                                // attach the persist-on-completion listener before starting the
                                // transfer, so the listener is in place before any progress event.
                                switch (action) {
                                    case "delete":
                                        try {
                                            MaterialDataManager dm = new MaterialDataManager(requireContext());
                                            // The record is looked up by m.getFilePath(), the same
                                            // key the import and upload branches save under.
                                            dm.deleteMaterialData(m.getFilePath());
                                            Toast.makeText(requireContext(), "已删除素材记录", Toast.LENGTH_SHORT).show();
                                        } catch (Throwable e) {
                                            Toast.makeText(requireContext(), "删除失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case "import":
                                        try {
                                            MaterialDataManager dm = new MaterialDataManager(requireContext());
                                            // Stored with type video and the source label 本地导入.
                                            // The size is the provider's reported size, or the
                                            // copied file's length when the provider reported 0.
                                            dm.saveMaterialMetadata(m.getFilePath(), "video", m.getFileSize(), "本地导入");
                                            Toast.makeText(requireContext(), "已导入到素材库", Toast.LENGTH_SHORT).show();
                                        } catch (Throwable e) {
                                            Toast.makeText(requireContext(), "导入失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case "summarize":
                                        // 在PC端转录并生成摘要
                                        if (pcSyncService != null) {
                                            ensureSignalingConnected();
                                            // 将上传结果写入素材库
                                            attachSyncListenerAndPersistOnSave(m);
                                            // Results of PC-side processing come back through the
                                            // pcResultHandler callbacks set up in
                                            // initWebRTCAndPCSync, while sync events go to the
                                            // listener attached just above.
                                            pcSyncService.summarizeMaterialOnPC(m);
                                        } else {
                                            Toast.makeText(requireContext(), "PC同步服务未就绪", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case "save":
                                    default:
                                        if (pcSyncService != null) {
                                            ensureSignalingConnected();
                                            // 将上传结果写入素材库
                                            attachSyncListenerAndPersistOnSave(m);
                                            // When the sync completes, the listener attached above
                                            // writes this material into the library.
                                            pcSyncService.syncMaterialToPC(m, false);
                                        } else {
                                            Toast.makeText(requireContext(), "PC同步服务未就绪", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                }
                                } catch (Throwable t) {
                                    Toast.makeText(requireContext(), "启动上传失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                });
                                }).start();
                            } catch (Throwable t) {
                                Toast.makeText(requireContext(), "启动上传失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );
        // These setup steps read binding, so they must run after the inflate above.
        setupTabsAndPager();
        setupActions();
        setupQuickActions();
        
        return binding.getRoot();
    }

    /**
     * Gets the WebRTCService through getOrCreate with the application context and installs a
     * callback that ignores every event. FileTransferService is built before PCSyncService because
     * PCSyncService takes it as a dependency. If anything in the first block throws, the method
     * returns early and pcSyncService may be left null.
     */
    private void initWebRTCAndPCSync() {
        try {
            com.prilara.app.webrtc.WebRTCService.WebRTCCallback cb = new com.prilara.app.webrtc.WebRTCService.WebRTCCallback() {
                @Override
                public void onSignalingConnected() {}
                @Override
                public void onSignalingDisconnected() {}
                @Override
                public void onPeerConnected() {}
                @Override
                public void onPeerDisconnected() {}
                @Override
                public void onDataChannelOpen() {}
                @Override
                public void onDataChannelClosed() {}
                @Override
                public void onTransferProgress(int current, int total) {}
                @Override
                public void onTransferComplete() {}
                @Override
                public void onTransferError(String error) {}
                @Override
                public void onReplyReceived(String reply) {}
                @Override
                public void onDataChannelError(String error) {}
            };
            webrtcService = com.prilara.app.webrtc.WebRTCService.getOrCreate(
                    requireContext().getApplicationContext(),
                    cb
            );
            // 注册全局回调
            webrtcService.setCallback(cb);
            // 按需连接
            webrtcService.connectIfNeeded();

            fileTransferService = new com.prilara.app.webrtc.FileTransferService(requireContext(), webrtcService);
            pcSyncService = new com.prilara.app.utils.PCSyncService(requireContext(), webrtcService, fileTransferService);
        } catch (Throwable t) {
            // On failure this toast is shown and the method returns, so no result handler is built
            // or registered.
            Toast.makeText(requireContext(), "初始化PC同步失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // 初始化PC结果处理器并注册到服务
        try {
            // Failures while building or wiring the result handler are swallowed. The fragment
            // still works for uploads, but without PC result callbacks.
            pcResultHandler = new com.prilara.app.utils.PCResultHandler(requireContext());
            pcResultHandler.setOnResultReceivedListener(new com.prilara.app.utils.PCResultHandler.OnResultReceivedListener() {
                @Override
                public void onTranscriptionReceived(String taskId, String transcription) {
                    postToMain(() -> {
                        // Set at a fixed 70% because transcription has finished and summarizing is
                        // next.
                        updateProgressDialog(null, "转录完成，正在生成摘要...", 70);
                        Toast.makeText(requireContext(), "收到转录结果", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onSummaryReceived(String taskId, String summary) {
                    postToMain(() -> {
                        dismissProgressDialog();
                        Toast.makeText(requireContext(), "收到摘要结果", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onProgressUpdate(String taskId, String status, int progress) {
                    // Maps the two PC stages onto one 0–100 bar. Transcribing fills 0–50 and
                    // summarizing fills 50–100, each capped at 50. For example, transcribing at 80
                    // shows 50, and summarizing at 30 shows 80. Any other status shows the raw
                    // value clamped to 0–100, with the status in brackets.
                    postToMain(() -> {
                        if ("transcribing".equals(status)) {
                            updateProgressDialog(null, "正在转录视频...", Math.min(50, progress));
                        } else if ("summarizing".equals(status)) {
                            updateProgressDialog(null, "正在生成摘要...", 50 + Math.min(50, progress));
                        } else if ("completed".equals(status)) {
                            updateProgressDialog(null, "处理完成", 100);
                            dismissProgressDialog();
                        } else {
                            String msg = "处理中..." + (status != null ? ("(" + status + ")") : "");
                            updateProgressDialog(null, msg, Math.max(0, Math.min(progress, 100)));
                        }
                        // Checked after the branch above, so a done status or any progress of 100
                        // or more also closes the dialog, not only completed.
                        if ("done".equalsIgnoreCase(status) || "completed".equalsIgnoreCase(status) || progress >= 100) {
                            dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void onError(String taskId, String error) {
                    postToMain(() -> {
                        dismissProgressDialog();
                        // A null error is shown as 未知错误 instead of the text null.
                        Toast.makeText(requireContext(), "处理失败: " + (error == null ? "未知错误" : error), Toast.LENGTH_LONG).show();
                    });
                }
            });
            // 任务结束时关闭进度框
            pcResultHandler.setOnFinalizedListener(taskId -> postToMain(this::dismissProgressDialog));
            // 将处理器注入到WebRTCService
            webrtcService.setPCResultHandler(pcResultHandler);
            // 同时注入到 PCSyncService
            pcSyncService.setResultHandler(pcResultHandler);
        } catch (Throwable ignore) {}
    }

    private void setupTabsAndPager() {
        // The pager adapter creates the tab pages. The mediator labels positions 0 to 2 and leaves
        // any other position without text.
        binding.viewPager.setAdapter(new LibraryPagerAdapter(this));
        
        new TabLayoutMediator(binding.tabLayout, binding.viewPager,
            (tab, position) -> {
                switch (position) {
                    case 0:
                        tab.setText(R.string.all_materials);
                        break;
                    case 1:
                        tab.setText(R.string.video_materials);
                        break;
                    case 2:
                        tab.setText(R.string.audio_materials);
                        break;
                }
            }).attach();
    }
    
    /**
     * Wires the search box, the keyboard search key, the clear button and the add button.
     */
    private void setupActions() {
        // 搜索功能
        binding.editSearch.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke forwards the full text to the current tab, so pages see
                // incremental queries. The clear button is visible only while the box has text.
                binding.btnClearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                performSearch(s.toString());
            }
            
            @Override
            public void afterTextChanged(android.text.Editable s) {}
        });

        // 键盘搜索键
        binding.editSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The search key re-sends the text the watcher has already forwarded. Returning true
            // marks the action as handled.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(binding.editSearch.getText().toString());
                return true;
            }
            return false;
        });
        
        // 清除搜索
        binding.btnClearSearch.setOnClickListener(v -> {
            // Setting empty text already fires the watcher with an empty query, and performSearch
            // then runs once more explicitly.
            binding.editSearch.setText("");
            performSearch("");
        });

        // 右下角 FAB：添加素材（选择文件或粘贴链接）
        binding.fabAdd.setOnClickListener(v -> showMediaPickerDialog());
    }

    private void showMediaPickerDialog() {
        try {
            // The first dialog offers a local import or a direct link. Choosing the link opens a
            // second dialog whose input is prefilled from the clipboard when a URL can be
            // extracted from it.
            String[] options = new String[]{"导入本地文件", "粘贴视频直链（一键摘要）"};
            new MaterialAlertDialogBuilder(requireContext())
                .setTitle("添加素材")
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        // 本地导入
                        pendingAction = "import";
                        launchPickDocument();
                    } else if (which == 1) {
                        // 从剪贴板提取 URL，优先填充
                        EditText input = new EditText(requireContext());
                        input.setHint("仅支持可直接下载的视频直链，例如 https://example.com/video.mp4");
                        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                        // Converts 16 dp to pixels; for example, at a density of 2.0 the padding
                        // is 32 px.
                        int pad = (int) (16 * getResources().getDisplayMetrics().density);
                        input.setPadding(pad, pad, pad, pad);
                        // 读取剪贴板并提取URL
                        try {
                            android.content.ClipboardManager cm = (android.content.ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            if (cm != null && cm.hasPrimaryClip()) {
                                android.content.ClipData cd = cm.getPrimaryClip();
                                if (cd != null && cd.getItemCount() > 0) {
                                    CharSequence cs = cd.getItemAt(0).coerceToText(requireContext());
                                    String clip = (cs == null ? null : cs.toString());
                                    // extractFirstUrl returns null when the clip holds no
                                    // recognisable URL, and in that case the field stays empty.
                                    String found = extractFirstUrl(clip);
                                    if (found != null) {
                                        input.setText(found);
                                        input.setSelection(found.length());
                                        Toast.makeText(requireContext(), "已识别链接: " + ellipsize(found, 80), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Throwable ignore) {}

                        new MaterialAlertDialogBuilder(requireContext())
                            .setTitle("输入视频直链")
                            .setMessage("现在仅支持可直接下载的视频文件链接，不再解析网页或分享页。\n\n示例：.mp4 .mov .mkv .webm 等直链（URL 末尾常见为视频扩展名）。\n提示：若是抖音/YouTube/B站等页面链接，请先使用第三方工具获取直链后再粘贴。")
                            .setView(input)
                            .setPositiveButton("确定", (d, w) -> {
                                // Accepts either a clean URL or a block of pasted text. The
                                // trimmed text is tried first; if it doesn't look like a URL, the
                                // first URL found inside it is used instead.
                                String url0 = input.getText() == null ? null : input.getText().toString();
                                String url = (url0 == null ? "" : url0.trim());
                                // 再次尝试从文本中提取，兼容用户粘贴整段文字
                                if (!isLikelyUrl(url)) {
                                    String extracted = extractFirstUrl(url0);
                                    if (extracted != null) url = extracted;
                                }
                                if (!isLikelyUrl(url)) {
                                    Toast.makeText(requireContext(), "请输入有效的视频直链", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // 仅支持直链视频：判断扩展名或常见文件结尾
                                try {
                                    String lower = url.toLowerCase(java.util.Locale.getDefault());
                                    boolean isDirect = lower.matches(".+\\.(mp4|mov|mkv|webm|avi)(\\?.*)?$");
                                    if (!isDirect) {
                                        Toast.makeText(requireContext(), "请粘贴可直接下载的视频直链（如以 .mp4/.mov/.mkv/.webm/.avi 结尾）", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } catch (Throwable ignore) {}

                                // 直接发送URL到PC（不解析、不转换）
                                Toast.makeText(requireContext(), "准备导入: " + ellipsize(url, 80), Toast.LENGTH_SHORT).show();
                                // 注册一个本地任务ID，用于结果回调定位
                                String taskId = "url_import_" + System.currentTimeMillis();
                                // The millisecond-based task id lets PC results for this link be
                                // matched back through pcResultHandler.
                                // sendUrlImportViaSignalingInLib registers the same id again
                                // before emitting.
                                try { if (pcResultHandler != null) pcResultHandler.registerTaskFile(taskId, url); } catch (Throwable ignore) {}
                                // 进度框
                                showProgressDialog("正在从链接导入视频...", "准备下载...", 0);
                                // 使用信令通道发送URL导入请求
                                sendUrlImportViaSignalingInLib(url, taskId);
                            })
                            .setNegativeButton("取消", null)
                            .setNeutralButton("粘贴", (d, w) -> {
                                // Unlike the prefill above, when no URL is found here the raw
                                // clipboard text is pasted, trimmed, so the user can edit it by
                                // hand.
                                try {
                                    android.content.ClipboardManager cm = (android.content.ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    if (cm != null && cm.hasPrimaryClip()) {
                                        android.content.ClipData cd = cm.getPrimaryClip();
                                        if (cd != null && cd.getItemCount() > 0) {
                                            CharSequence cs = cd.getItemAt(0).coerceToText(requireContext());
                                            String clip = (cs == null ? null : cs.toString());
                                            String url = extractFirstUrl(clip);
                                            if (url != null) {
                                                input.setText(url);
                                                input.setSelection(url.length());
                                                Toast.makeText(requireContext(), "已识别链接: " + ellipsize(url, 80), Toast.LENGTH_SHORT).show();
                                            } else if (clip != null) {
                                                // 若未识别到URL，也将剪贴板原文填充，便于用户手动修改
                                                input.setText(clip.trim());
                                                input.setSelection(clip.trim().length());
                                                Toast.makeText(requireContext(), "未识别到URL，已粘贴原文本", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } catch (Throwable ignore) {}
                            })
                            .show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        } catch (Throwable t) {
            // Covers failures while building either dialog, such as requireContext when the
            // fragment is not attached.
            Toast.makeText(requireContext(), "无法显示添加菜单: " + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Forwards the query to the visible tab only, found by the child fragment tag "f" plus the
     * current position. If no fragment has that tag, or it doesn't implement SearchableFragment,
     * the query is dropped. Other tabs keep whatever query they last received.
     */
    private void performSearch(String query) {
        // 将搜索查询传递给当前显示的Fragment
        LibraryPagerAdapter adapter = (LibraryPagerAdapter) binding.viewPager.getAdapter();
        if (adapter != null) {
            int currentItem = binding.viewPager.getCurrentItem();
            Fragment currentFragment = getChildFragmentManager().findFragmentByTag("f" + currentItem);
            if (currentFragment instanceof SearchableFragment) {
                ((SearchableFragment) currentFragment).onSearch(query);
            }
        }
    }

    private void setupQuickActions() {
        // This guard lets a layout without the quick-action recycler skip the whole setup.
        if (binding.recyclerQuickActionsLib == null) return;
        binding.recyclerQuickActionsLib.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(requireContext(), androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false));
        java.util.List<QuickAction> actions = new java.util.ArrayList<>();
        actions.add(new QuickAction("摘要历史", R.drawable.ic_content_transcription));
        actions.add(new QuickAction("保存到PC", R.drawable.ic_file_import));
        actions.add(new QuickAction("导入", R.drawable.ic_file_import));
        actions.add(new QuickAction("一键摘要", R.drawable.ic_summarize));
        actions.add(new QuickAction("删除", R.drawable.ic_delete));
        // Clicks are dispatched by the visible title, so a title changed in the list above must
        // also be changed in the matching branch below. Every branch except history sets
        // pendingAction before opening the picker.
        binding.recyclerQuickActionsLib.setAdapter(new QuickActionAdapter(actions, action -> {
            String title = action.getTitle();
            if ("摘要历史".equals(title)) {
                // History opens a separate activity and needs no file.
                startActivity(new android.content.Intent(requireContext(), com.prilara.app.ui.summary.SummaryHistoryActivity.class));
            } else if ("保存到PC".equals(title)) {
                pendingAction = "save";
                launchPickDocument();
            } else if ("导入".equals(title)) {
                pendingAction = "import";
                launchPickDocument();
            } else if ("一键摘要".equals(title)) {
                pendingAction = "summarize";
                launchPickDocument();
            } else if ("删除".equals(title)) {
                pendingAction = "delete";
                launchPickDocument();
            }
        }));
    }

    private void ensureSignalingConnected() {
        // Does nothing when initWebRTCAndPCSync failed before creating the service.
        if (webrtcService != null) {
            webrtcService.connectIfNeeded();
        }
    }

    /**
     * Installs a sync listener that captures this material. On completion it saves m's path and
     * size as a video record labelled 已上传到PC. It uses the application context, so the write does
     * not depend on the fragment still being attached. Its toasts go through postToMain and are
     * dropped if the fragment is detached.
     */
    private void attachSyncListenerAndPersistOnSave(Material m) {
        final Context appContext = requireContext().getApplicationContext();
        pcSyncService.setOnSyncProgressListener(new com.prilara.app.utils.PCSyncService.OnSyncProgressListener() {
            @Override
            public void onSyncStarted(com.prilara.app.utils.PCSyncService.SyncTask task) {
                postToMain(() -> Toast.makeText(requireContext(), "开始上传到PC…", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onSyncProgress(com.prilara.app.utils.PCSyncService.SyncTask task, int progress) {
                // 每前进20%或完成时提示一次
                if (progress >= 100 || (progress - lastProgressShown) >= 20) {
                    lastProgressShown = progress;
                    postToMain(() -> Toast.makeText(requireContext(), "上传进度: " + progress + "%", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onSyncCompleted(com.prilara.app.utils.PCSyncService.SyncTask task) {
                // Reset so the next upload's first report is compared against -1 again.
                lastProgressShown = -1;
                // 写入素材库
                try {
                    MaterialDataManager dm = new MaterialDataManager(appContext);
                    dm.saveMaterialMetadata(m.getFilePath(), "video", m.getFileSize(), "已上传到PC");
                } catch (Throwable ignore) {}
                postToMain(() -> Toast.makeText(requireContext(), "已保存到PC", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onSyncFailed(com.prilara.app.utils.PCSyncService.SyncTask task, String error) {
                lastProgressShown = -1;
                postToMain(() -> Toast.makeText(requireContext(), "上传失败: " + (error == null ? "未知错误" : error), Toast.LENGTH_LONG).show());
            }

            @Override public void onSyncCancelled(com.prilara.app.utils.PCSyncService.SyncTask task) {}

            @Override
            public void onBatchSyncProgress(int completed, int total) {}

            @Override
            public void onBatchSyncCompleted(java.util.List<com.prilara.app.utils.PCSyncService.SyncTask> completedTasks,
                                             java.util.List<com.prilara.app.utils.PCSyncService.SyncTask> failedTasks) {}
        });
    }

    /**
     * Opens the system document picker, restricted to openable video documents. The result lands
     * in pickFileLauncher's callback.
     */
    private void launchPickDocument() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            pickFileLauncher.launch(intent);
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "无法打开文件选择器: " + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the worker thread. It takes the display name and size from the provider, falling
     * back to the URI's last path segment and 0. It then copies the content into the cache
     * directory in 8 KB chunks so later steps get a real file path. If the copy fails, the path
     * stays as the content URI string and a toast reports the failure.
     */
    private Material buildMaterialFromUri(Uri uri) {
        long size = 0L;
        String name = uri.getLastPathSegment();
        // 查询显示名和大小，失败时沿用默认值
        try (android.database.Cursor c = requireContext().getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int nameIdx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                int sizeIdx = c.getColumnIndex(android.provider.OpenableColumns.SIZE);
                if (nameIdx != -1) {
                    String displayName = c.getString(nameIdx);
                    if (displayName != null && !displayName.isEmpty()) name = displayName;
                }
                if (sizeIdx != -1) size = c.getLong(sizeIdx);
            }
        } catch (Throwable ignore) {}
        // Blank or missing names become a fixed placeholder, so the cache file name is never
        // empty.
        if (name == null || name.trim().isEmpty()) name = "选中文件";
        
        // 将content://转换为本地文件路径
        String localPath = uri.toString();
        try {
            // The same display name maps to the same cache file, so a later pick with that name
            // overwrites the earlier copy.
            java.io.File cacheFile = new java.io.File(requireContext().getCacheDir(), toCacheFileName(name));
            try (java.io.InputStream in = requireContext().getContentResolver().openInputStream(uri);
                 java.io.OutputStream out = new java.io.FileOutputStream(cacheFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                // A null stream skips the loop, which leaves an empty cache file whose path is
                // still used.
                while (in != null && (bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
                localPath = cacheFile.getAbsolutePath();
                // The copied length is used only when the provider gave no size. For example, a
                // provider size of 0 with 5,000,000 bytes copied gives 5,000,000.
                if (size == 0L) {
                    size = cacheFile.length();
                }
            }
        } catch (Throwable t) {
            // 如果转换失败，提示用户
            postToMain(() -> Toast.makeText(requireContext(), "文件复制失败，可能影响上传:" + t.getMessage(), Toast.LENGTH_LONG).show());
        }
        
        // The name, cached path and size gathered above go into the new Material; the other
        // arguments are fixed values.
        return new Material(0, name, "", "", "本地", R.mipmap.ic_launcher, null, "video", localPath, size);
    }

    // 取显示名的最后一段作为缓存文件名
    private String toCacheFileName(String name) {
        // Keeps only the last path component, so a display name like a/b.mp4 becomes b.mp4 and the
        // file lands directly in the cache directory. Blank names, "." and ".." fall back to the
        // placeholder.
        String fileName = new java.io.File(name).getName();
        if (fileName.trim().isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "选中文件";
        }
        return fileName;
    }
    
    /**
     * 注册高光事件广播接收器
     */
    private void registerHighlightReceiver() {
        // The receiver object is created once and reused across resume cycles; only its
        // registration is toggled.
        if (highlightReceiver == null) {
            highlightReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.prilara.app.action.HIGHLIGHT_EVENT".equals(intent.getAction())) {
                        String label = intent.getStringExtra("label");
                        // A missing ts extra defaults to the time of receipt.
                        long timestamp = intent.getLongExtra("ts", System.currentTimeMillis());
                        handleHighlightEvent(label, timestamp);
                    }
                }
            };
        }

        // The flag prevents double registration when onResume repeats. RECEIVER_NOT_EXPORTED means
        // only broadcasts from this app reach the receiver.
        if (!isHighlightReceiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter("com.prilara.app.action.HIGHLIGHT_EVENT");
                androidx.core.content.ContextCompat.registerReceiver(requireContext(), highlightReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
                isHighlightReceiverRegistered = true;
                Log.d(TAG, "已注册高光事件广播接收器");
            } catch (Exception e) {
                Log.e(TAG, "注册高光事件广播接收器失败: " + e.getMessage(), e);
            }
        }
    }
    
    /**
     * 注销高光事件广播接收器
     */
    private void unregisterHighlightReceiver() {
        // Called from both onPause and onDestroyView. The flag makes the second call a no-op,
        // which avoids unregistering a receiver that is not registered, something
        // unregisterReceiver rejects with an exception.
        if (isHighlightReceiverRegistered && highlightReceiver != null) {
            try {
                requireContext().unregisterReceiver(highlightReceiver);
                isHighlightReceiverRegistered = false;
                Log.d(TAG, "已注销高光事件广播接收器");
            } catch (Exception e) {
                Log.e(TAG, "注销高光事件广播接收器失败: " + e.getMessage(), e);
            }
        }
    }
    
    /**
     * 处理高光事件
     * @param label 标签值
     * @param timestamp 事件时间戳
     */
    private void handleHighlightEvent(String label, long timestamp) {
        // Empty or missing labels are ignored without any feedback.
        if (label == null || label.isEmpty()) {
            return;
        }

        Log.d(TAG, "收到高光事件: " + label + ", 时间戳: " + timestamp);

        // 在UI线程中显示反馈
        if (getActivity() != null) {
            // Feedback is posted to the UI thread. When the fragment has no activity, the event is
            // only logged.
            getActivity().runOnUiThread(() -> {
                try {
                    // 显示高光检测反馈
                    showHighlightFeedback(label);
                    // 语音播报检测到的高光事件
                    TtsAnnouncer.getInstance().speak("媒体库检测到" + label);
                } catch (Exception e) {
                    Log.e(TAG, "处理高光事件失败: " + e.getMessage(), e);
                }
            });
        }
    }
    
    /**
     * 显示高光检测反馈
     */
    private void showHighlightFeedback(String label) {
        // 显示基本Toast
        Toast.makeText(requireContext(), "检测到高光时刻: " + label, Toast.LENGTH_SHORT).show();

        // 添加全屏闪光效果
        try {
            // A half-opaque overlay covering the whole root. It fades to transparent over 1000 ms
            // and is then removed, so repeated flashes don't pile up views.
            android.view.View flashView = new android.view.View(requireContext());
            flashView.setBackgroundResource(android.R.color.holo_orange_light);
            flashView.setAlpha(0.5f);

            // 获取根布局并添加闪光效果
            android.view.ViewGroup rootView = (android.view.ViewGroup) binding.getRoot();
            // The binding root is cast to ViewGroup; if that cast or the add fails, the catch
            // below logs it.
            rootView.addView(flashView, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));

            // 执行淡出动画
            flashView.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .withEndAction(() -> rootView.removeView(flashView))
                    .start();
        } catch (Exception e) {
            Log.e(TAG, "显示高光反馈效果失败: " + e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        // The receiver is active only between onResume and onPause, so highlights that arrive
        // while paused are not shown.
        super.onResume();
        // 注册高光事件广播接收器
        registerHighlightReceiver();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // 注销高光事件广播接收器
        unregisterHighlightReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 确保注销广播接收器
        unregisterHighlightReceiver();
        // Cleared after unregistering so nothing keeps a reference to the destroyed view.
        binding = null;
    }

    // 通过信令服务器发送URL导入请求
    private boolean sendUrlImportViaSignalingInLib(String url, String taskId) {
        // Returns true only when both emits were made. Without a service, or without a signaling
        // connection, it returns false right after asking to connect, so the user has to retry.
        try {
            if (webrtcService == null) {
                Toast.makeText(requireContext(), "请先连接PC端", Toast.LENGTH_SHORT).show();
                return false;
            }
            // 确保连接中（不阻塞UI）
            try { webrtcService.connectIfNeeded(); } catch (Throwable ignore) {}
            boolean connected = false;
            try { connected = webrtcService.isSignalingConnected(); } catch (Throwable ignore) {}
            if (!connected) {
                Toast.makeText(requireContext(), "正在连接信令服务器，请稍后重试", Toast.LENGTH_SHORT).show();
                return false;
            }

            // 注册任务到结果处理器，便于回调映射
            try { if (pcResultHandler != null) pcResultHandler.registerTaskFile(taskId, url); } catch (Throwable ignore) {}

            // 1) 直接通过socket事件发送
            JSONObject socketData = new JSONObject();
            // The same request goes out twice: once as an import-url-request socket event, and
            // once wrapped as an oob-message inside signaling-message. Each carries the url,
            // taskId, roomId and a timestamp.
            socketData.put("url", url);
            socketData.put("taskId", taskId);
            socketData.put("roomId", webrtcService.getRoomId());
            socketData.put("timestamp", System.currentTimeMillis());
            // Any exception while building or emitting lands in the catch below, which reports it
            // and returns false.
            webrtcService.getSocket().emit("import-url-request", socketData);

            // 2) 同时以OOB消息形式发送（通过signaling-message中转）
            JSONObject oob = new JSONObject();
            oob.put("type", "import-url-request");
            oob.put("url", url);
            oob.put("taskId", taskId);
            oob.put("roomId", webrtcService.getRoomId());
            oob.put("timestamp", System.currentTimeMillis());

            JSONObject signalingMessage = new JSONObject();
            signalingMessage.put("type", "oob-message");
            signalingMessage.put("data", oob);
            signalingMessage.put("roomId", webrtcService.getRoomId());
            webrtcService.getSocket().emit("signaling-message", signalingMessage);

            Toast.makeText(requireContext(), "已通过信令发送链接导入请求", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "emit(import-url-request): " + socketData);
            Log.d(TAG, "emit(signaling-message oob-message): " + signalingMessage);
            return true;
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "发送失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "发送URL导入失败", t);
            return false;
        }
    }

    // 工具：回到主线程
    private void postToMain(Runnable r) {
        // Drops the work when the fragment is detached, so callbacks that arrive after the user
        // leaves don't reach requireContext on a detached fragment.
        if (!isAdded() || getActivity() == null) return;
        getActivity().runOnUiThread(r);
    }

    // 进度对话框：当前为空实现，不显示任何内容
    private void dismissProgressDialog() {}

    private void showProgressDialog(String title, String message, int indeterminateOrProgress) {}

    private void updateProgressDialog(String title, String message, int percent) {}

    // 简单URL校验
    private boolean isLikelyUrl(String s) {
        if (s == null) return false;
        String t = s.trim(); if (t.isEmpty()) return false;
        String ll = t.toLowerCase(java.util.Locale.getDefault());
        if (ll.startsWith("http://") || ll.startsWith("https://")) return true;
        if (ll.startsWith("www.")) return true;
        // 宽松匹配：域名+路径
        try {
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("^[A-Za-z0-9.-]+\\.[A-Za-z]{2,}(?::\\d+)?/.*$");
            return p.matcher(t).find();
        } catch (Throwable ignore) { return false; }
    }

    // 从任意文本中提取首个URL
    private String extractFirstUrl(String text) {
        if (text == null) return null;
        String s = text.trim(); if (s.isEmpty()) return null;
        try {
            // 优先完整http/https链接
            java.util.regex.Pattern p1 = java.util.regex.Pattern.compile("(https?://\\S+)");
            java.util.regex.Matcher m1 = p1.matcher(s);
            if (m1.find()) {
                return normalizeAndTrimUrl(m1.group(1));
            }
            // 次优 www. 开头
            java.util.regex.Pattern p2 = java.util.regex.Pattern.compile("(www\\.[^\\s]+)");
            java.util.regex.Matcher m2 = p2.matcher(s);
            if (m2.find()) {
                String u = m2.group(1);
                if (!u.startsWith("http")) u = "https://" + u;
                return normalizeAndTrimUrl(u);
            }
            // 再次：疑似裸域名带路径
            java.util.regex.Pattern p3 = java.util.regex.Pattern.compile("([A-Za-z0-9.-]+\\.[A-Za-z]{2,}(?::\\d+)?/[^\\s]+)");
            java.util.regex.Matcher m3 = p3.matcher(s);
            if (m3.find()) {
                String u = "https://" + m3.group(1);
                return normalizeAndTrimUrl(u);
            }
        } catch (Throwable ignore) {}
        return null;
    }

    private String normalizeAndTrimUrl(String url) {
        if (url == null) return null;
        String u = url.trim();
        // 去除尾部常见标点
        while (u.endsWith(".") || u.endsWith(",") || u.endsWith("、") || u.endsWith("，") || u.endsWith("。") || u.endsWith(")") || u.endsWith("）") || u.endsWith("]") || u.endsWith("}") || u.endsWith("\"") || u.endsWith("'") || u.endsWith("…")) {
            u = u.substring(0, u.length()-1);
        }
        return u;
    }

    private String ellipsize(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        // Keeps max-1 characters plus an ellipsis, so the result is exactly max characters long;
        // ellipsize("abcdef", 4) gives abc….
        return s.substring(0, Math.max(0, max-1)) + "…";
    }
}
