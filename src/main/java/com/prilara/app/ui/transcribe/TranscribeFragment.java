/*
 * Lets a signed-in user send a picked video or audio file to a connected PC for transcription,
 * then saves the returned text and shows it; it also starts a screen recording with a floating
 * control after the needed permissions are granted. Each action button first passes
 * checkLoginStatus. Picked files become a Material that PCSyncService submits over WebRTCService.
 * Results come back through one PCResultHandler, which both services share. lastPickedMaterial
 * links a submission to its later result. onCreateView builds the services before the onboarding
 * card reads their state. onResume and onPause add and remove the control-message listener and run
 * the disk-space poller.
 */
package com.prilara.app.ui.transcribe;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.databinding.FragmentTranscribeBinding;
import com.prilara.app.ui.dialog.TextResultsDialog;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.ui.record.HighlightModeActivity;
import com.prilara.app.util.LlmToolGate;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.utils.PCResultHandler;
import com.prilara.app.utils.PCSyncService;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.WebRTCService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Root transcription fragment — PC-only.
 *
 * Picked files are handed to the PC client via
 * {@link PCSyncService} / {@link WebRTCService}; results come back through
 * {@link PCResultHandler}.
 *
 *   - 视频转文字 / 音频转文字 / 链接摘要  → upload+transcribe on PC
 */
public class TranscribeFragment extends Fragment {
    /**
     * Created in onCreateView; the onboarding, mode and status helpers return early or skip view
     * updates while it is null.
     */
    private FragmentTranscribeBinding binding;

    // Mode fixed to PC-only.
    private static final int MODE_PC = 0;
    /**
     * Only MODE_PC exists, so every write here stores the same value; the tab click and
     * saveModeToPrefs keep it under the "mode" key.
     */
    private int currentMode = MODE_PC;

    // PC联动 客户端 services
    private WebRTCService webrtcService;
    /**
     * Built in initWebRTCAndPCSync and handed to PCSyncService, which uses it together with
     * webrtcService.
     */
    private FileTransferService fileTransferService;
    /**
     * Null until initWebRTCAndPCSync succeeds; handlePickedFile only submits when this and
     * webrtcService are set and the PC is connected.
     */
    private PCSyncService pcSyncService;
    /**
     * The one handler given to both pcSyncService and webrtcService, so results reaching either of
     * them end up in the listener set in initWebRTCAndPCSync.
     */
    private PCResultHandler pcResultHandler;
    /**
     * Replaced on every pick, even when the PC is not connected, so only the latest file is
     * remembered; results for older files fall through to the filePath-only branches.
     */
    private Material lastPickedMaterial;            // keep reference to attach results
    /**
     * Created once in initWebRTCAndPCSync, then removed in onPause and removed and added again in
     * onResume so it is registered at most once.
     */
    private WebRTCService.ControlMessageListener uiControlListener;

    // Loading dialog for cloud processing
    private AlertDialog loadingDialog;

    /**
     * Video and audio use separate launchers so each result callback knows which kind of file was
     * picked without inspecting the Uri.
     */
    private ActivityResultLauncher<Intent> pickVideoLauncher;
    private ActivityResultLauncher<Intent> pickAudioLauncher;

    // 采集悬浮相关（从转写页启动采集）
    private MediaProjectionManager projectionManager;
    /**
     * Delivers the screen-capture consent result; startRecordingService needs the returned data
     * Intent.
     */
    private ActivityResultLauncher<Intent> startScreenCapture;
    /**
     * Shared by the notification and microphone requests; see the callback registered in
     * onCreateView.
     */
    private ActivityResultLauncher<String[]> requestPermissionsLauncher;

    /**
     * Every launcher is registered here, before the fragment starts, as the Activity Result API
     * requires. Services are built before setupOnboardingCard because that method ends by reading
     * webrtcService to set the PC status label.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                               @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        binding = FragmentTranscribeBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Initialize PC联动 components
        initWebRTCAndPCSync();

        // Initialize onboarding card
        setupOnboardingCard();

        // Initialize mode switch (默认免费本地)
        setupModeSwitch();

        // Initialize cards
        setupCards();

        // 采集悬浮初始化
        projectionManager = (MediaProjectionManager) requireContext().getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);
        startScreenCapture = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A refused or cancelled consent dialog returns no data, so recording starts
                    // only on RESULT_OK with a non-null Intent.
                    if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                        startRecordingService(result.getData());
                    } else {
                        showToast("录屏权限被拒绝", Toast.LENGTH_SHORT);
                    }
                }
        );
        // This one launcher serves both the notification request and the microphone request. Every
        // result records grant or denial per permission; only a result for RECORD_AUDIO goes on
        // to start screen capture, and only if it is held.
        requestPermissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    if (permissions != null) {
                        for (java.util.Map.Entry<String, Boolean> en : permissions.entrySet()) {
                            if (Boolean.TRUE.equals(en.getValue())) {
                                com.prilara.app.privacy.PermissionGate.clearDenied(requireContext(), en.getKey());
                            } else {
                                com.prilara.app.privacy.PermissionGate.markDenied(requireContext(), en.getKey());
                            }
                        }
                    }
                    if (permissions == null || !permissions.containsKey(Manifest.permission.RECORD_AUDIO)) return;
                    // Re-reads the real grant state instead of trusting the map value, so capture
                    // starts only while the microphone permission is actually held.
                    boolean ok = hasRecordingPrerequisites();
                    if (ok) {
                        beginScreenCaptureFlow();
                    } else {
                        showToast("请授予必要权限", Toast.LENGTH_SHORT);
                    }
                }
        );

        // 初始化 pick 器
        pickVideoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // A cancelled picker or a result without a Uri is ignored silently.
                    if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) handlePickedFile(uri, true);
                    }
                }
        );
        pickAudioLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) handlePickedFile(uri, false);
                    }
                }
        );

        return view;
    }

    /**
     * Each button returns right away when checkLoginStatus fails; that call has already shown a
     * toast and opened the login screen.
     */
    private void setupCards() {
        // 启动漫游悬浮
        binding.btnStartFloating.setOnClickListener(v -> {
            if (!checkLoginStatus()) return;
            // The floating flow runs inside the callback passed to ensureOfficialAuth. Inside it
            // the order is: ask for notifications, check the microphone, then check overlay
            // permission. If the overlay is missing, the user is sent to settings and the flow
            // stops; capture is not resumed on return, so the button must be tapped again.
            LlmToolGate.ensureOfficialAuth(TranscribeFragment.this.requireActivity(), () -> {
                try {
                    ensurePostNotificationPermission();
                    boolean prereq = hasRecordingPrerequisites();
                    // The microphone request continues on its own: its launcher callback starts
                    // capture if the grant arrives.
                    if (!prereq) { requestRecordingPermissions(); return; }
                    boolean overlayGranted = Settings.canDrawOverlays(requireContext());
                    if (overlayGranted) { beginScreenCaptureFlow(); return; }
                    // 请求本 App 悬浮窗权限（用于显示控制按钮）
                    try {
                        android.widget.Toast.makeText(requireContext(), "请授予悬浮窗权限以显示控制按钮", android.widget.Toast.LENGTH_LONG).show();
                        // The "package:" Uri opens the overlay setting for this app's own entry
                        // instead of the full list.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().getPackageName()));
                        startActivity(intent);
                    } catch (Throwable ignored) {}
                } catch (Throwable t) {
                    showToast("无法开启悬浮: " + t.getMessage(), Toast.LENGTH_LONG);
                }
            });
        });

        // 视频转文字
        binding.btnVideoToText.setOnClickListener(v -> {
            if (!checkLoginStatus()) return;
            // The mime type narrows what the document picker shows, and true routes the result to
            // pickVideoLauncher.
            launchPicker("video/*", true);
        });

        // 音频转文字
        binding.btnAudioToText.setOnClickListener(v -> {
            if (!checkLoginStatus()) return;
            launchPicker("audio/*", false);
        });

        // 链接摘要提取（跳转到独立提取页）
        binding.btnLinkExtract.setOnClickListener(v -> {
            if (!checkLoginStatus()) return;
            try {
                // Link summaries use a separate activity; a launch failure is reported in a toast
                // rather than crashing.
                Intent intent = new Intent(requireContext(), LinkExtractActivity.class);
                startActivity(intent);
            } catch (Throwable t) {
                showToast("无法打开链接输入: " + t.getMessage(), Toast.LENGTH_LONG);
            }
        });

        // 高光模式
        binding.btnHighlight.setOnClickListener(v -> {
            if (!checkLoginStatus()) return;
            try {
                Intent intent = new Intent(requireContext(), HighlightModeActivity.class);
                startActivity(intent);
            } catch (Throwable t) {
                showToast("无法进入高光录制: " + t.getMessage(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE only offers documents that can be opened as a
     * stream. isVideo picks the launcher, and that is how the result callback later knows the file
     * kind.
     */
    private void launchPicker(String mime, boolean isVideo) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mime);
            if (isVideo) pickVideoLauncher.launch(intent); else pickAudioLauncher.launch(intent);
        } catch (Throwable t) {
            showToast("无法打开选择器: " + t.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Reads the name and size, wraps the Uri in a Material, records it as lastPickedMaterial and
     * submits it only if the PC data connection is up. Otherwise the file is not queued: the user
     * gets a toast, a connection attempt starts, and the file must be picked again.
     */
    private void handlePickedFile(@NonNull Uri uri, boolean isVideo) {
        try {
            // 查询文件名与大小（最佳努力，不影响主流程）
            String name = "文件";
            // Defaults stay in place when the query fails, returns no row or lacks a column,
            // giving the name "文件" and size 0.
            long size = 0L;
            try {
                android.database.Cursor cursor = requireContext().getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIdx = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (nameIdx >= 0) name = cursor.getString(nameIdx);
                        if (sizeIdx >= 0) size = cursor.getLong(sizeIdx);
                    }
                    cursor.close();
                }
            } catch (Throwable ignore) {}

            // The Uri string acts as the file path; the result callbacks compare the PC's reported
            // filePath against it to match a transcript to this pick.
            String path = uri.toString(); // PC 端只要一个标识/路径，这里用 Uri 字符串

            // 一律交给 PC 处理（无论悬浮是否在录制）
            Material material = new Material(0, name, null, null, null, 0, null,
                    isVideo ? "video" : "audio", path, size);
            lastPickedMaterial = material;
            // isConnected is the same check the status label uses, so a file is submitted only
            // while the label reads "PC已连接".
            if (pcSyncService != null && webrtcService != null && webrtcService.isConnected()) {
                // Sets the shared handler on webrtcService again just before submitting.
                attachSyncListener();
                pcSyncService.summarizeMaterialOnPC(material);
                showToast("已提交到本地PC处理…", Toast.LENGTH_LONG);
                return;
            }
            // PC未连接 引导开启通信
            showToast("PC未连接，请先连接电脑后重试", Toast.LENGTH_LONG);
            // Only starts a connection attempt; it does not retry the submission once connected.
            ensureSignalingConnected();
        } catch (Throwable t) {
            showToast("提交失败: " + t.getMessage(), Toast.LENGTH_LONG);
        }
    }

    private void markCloudUsedOnce() {
        try {
            Context ctx = requireContext();
            SharedPreferences sp = ctx.getSharedPreferences("cloud_limit_prefs", Context.MODE_PRIVATE);
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            String last = sp.getString("last_date", "");
            int used = 0;
            if (last != null && last.equals(today)) used = sp.getInt("used_count", 0);
            used += 1;
            sp.edit().putString("last_date", today).putInt("used_count", used).apply();
        } catch (Throwable ignore) {}
    }

    private void showCloudLimitDialog(Material material) {
        if (!isAdded()) return;
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
            b.setTitle("今日云端免费次数已用完");
            b.setMessage("云端极速：非会员每天享受 1 次免费转写\nPC联动：安装PC客户端，永久免费无限次转写\n会员：开通后云端转写也可无限使用");
            b.setPositiveButton("去安装PC", (d, w) -> {
                try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pc-client.example"))); } catch (Throwable ignore) {}
            });
            b.setNegativeButton("切换到PC联动", (d, w) -> {
                currentMode = MODE_PC;
                saveModeToPrefs();
                updateModeUi();
                try {
                    boolean connected = webrtcService != null && webrtcService.isConnected();
                    if (connected && pcSyncService != null) {
                        ensureSignalingConnected();
                        attachSyncListener();
                        pcSyncService.summarizeMaterialOnPC(material);
                        showToast("已切换到PC联动并提交处理…", Toast.LENGTH_LONG);
                    } else {
                        showToast("已切换到PC联动，请先连接电脑后重新发起", Toast.LENGTH_LONG);
                    }
                } catch (Throwable ignore) {}
            });
            b.setNeutralButton("知道了", null);
            b.show();
        } catch (Throwable ignore) {}
    }

    private void showLoadingDialog(String message) {
        if (!isAdded()) return;
        try {
            dismissLoadingDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.DarkLoadingDialog);
            android.view.View view = android.view.LayoutInflater.from(requireContext()).inflate(R.layout.dialog_loading_cloud, null);
            android.widget.TextView tv = view.findViewById(R.id.tv_message);
            if (tv != null) tv.setText(message != null && message.trim().length() > 0 ? message : "云端正在处理，请稍候…");
            builder.setView(view);
            builder.setCancelable(false);
            loadingDialog = builder.create();
            if (loadingDialog.getWindow() != null) loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.show();
        } catch (Throwable ignore) {}
    }

    private void dismissLoadingDialog() {
        try { if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss(); } catch (Throwable ignore) {}
    }

    private void openMaterialDetail(@NonNull Material material) {
        if (!isAdded() || material == null) return;
        try {
            Intent intent = com.prilara.app.ui.library.MaterialDetailActivity.createIntent(requireContext(), material);
            intent.putExtra("default_tab_index", 0);
            startActivity(intent);
        } catch (Throwable t) {
            showToast("无法打开详情页: " + t.getMessage(), Toast.LENGTH_LONG);
        }
    }

    private static String toSimplifiedForDevice(String input) {
        if (input == null || input.isEmpty()) return input;
        try {
            java.util.Locale loc = java.util.Locale.getDefault();
            String lang = loc != null ? loc.getLanguage() : null;
            boolean isZh = (lang != null && lang.toLowerCase(java.util.Locale.US).startsWith("zh"));
            if (!isZh) return input;
            android.icu.text.Transliterator t = android.icu.text.Transliterator.getInstance("Traditional-Simplified");
            return t.transliterate(input);
        } catch (Throwable ignore) {
            return input;
        }
    }

    /**
     * Shows the card only on the first call. The flag is written as soon as the card is shown, not
     * when it is dismissed, so on every later call the card stays GONE.
     */
    private void setupOnboardingCard() {
        // Add null check to prevent crashes
        if (binding == null) return;

        SharedPreferences sp = requireContext().getSharedPreferences("transcribe_prefs", Context.MODE_PRIVATE);
        boolean shown = sp.getBoolean("onboarding_shown", false);
        if (!shown) {
            if (binding.cardOnboarding != null) {
                binding.cardOnboarding.setVisibility(View.VISIBLE);
            }
            try { sp.edit().putBoolean("onboarding_shown", true).apply(); } catch (Throwable ignore) {}
        } else {
            if (binding.cardOnboarding != null) {
                binding.cardOnboarding.setVisibility(View.GONE);
            }
        }
        binding.btnInstallPcNow.setOnClickListener(v -> {
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pc-client.example"))); } catch (Throwable t) { showToast("无法打开官网: " + t.getMessage(), Toast.LENGTH_LONG); }
        });
        // The status label is not updated here; it changes when the WebRTC callbacks for signaling
        // or the data channel fire.
        binding.btnRedetectPc.setOnClickListener(v -> {
            try { if (webrtcService != null) { webrtcService.connectIfNeeded(); showToast("正在检测连接…", Toast.LENGTH_SHORT); } } catch (Throwable t) { showToast("检测失败: " + t.getMessage(), Toast.LENGTH_LONG); }
        });

        // Initialize PC status label
        updatePcStatusLabel();
    }

    /**
     * The single tab always reselects PC mode, saves it and restyles itself.
     */
    private void setupModeSwitch() {
        // PC-only: the single tab just re-selects PC mode.
        if (binding == null) return;
        currentMode = MODE_PC;
        if (binding.tabPcMode != null) {
            binding.tabPcMode.setOnClickListener(v -> {
                currentMode = MODE_PC;
                saveModeToPrefs();
                updateModeUi();
                showToast("已切换到本地免费模式（通过电脑客户端处理）", Toast.LENGTH_SHORT);
            });
        }
        updateModeUi();
    }

    private void saveModeToPrefs() {
        try {
            SharedPreferences sp = requireContext().getSharedPreferences("transcribe_prefs", Context.MODE_PRIVATE);
            // Uses the same preferences file as the onboarding flag.
            sp.edit().putInt("mode", currentMode).apply();
        } catch (Throwable ignore) {}
    }

    /**
     * With only one mode, this always applies the selected background and white text to the PC
     * tab.
     */
    private void updateModeUi() {
        if (binding == null) return;
        try {
            if (binding.tabPcMode != null) {
                binding.tabPcMode.setBackgroundResource(R.drawable.segmented_left_selected);
                binding.tabPcMode.setTextColor(getResources().getColor(android.R.color.white));
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Builds the chain in a fixed order: webrtcService, then the file transfer service that wraps
     * it, then pcSyncService over both, then the result handler. Everything sits in one try, so a
     * failure leaves the later fields null; the null checks elsewhere then treat the PC as
     * unavailable.
     */
    private void initWebRTCAndPCSync() {
        try {
            webrtcService = WebRTCService.getOrCreate(requireContext(), new WebRTCService.WebRTCCallback() {
                @Override public void onPeerConnected() { }
                @Override public void onPeerDisconnected() { }
                // Connection callbacks refresh the label. The signaling, data-channel-open and
                // transfer-end callbacks also ask for the PC's disk space.
                @Override public void onSignalingConnected() { updatePcStatusLabel(); requestPcDiskSpace(); }
                @Override public void onSignalingDisconnected() { updatePcStatusLabel(); }
                @Override public void onDataChannelOpen() { updatePcStatusLabel(); requestPcDiskSpace(); }
                @Override public void onDataChannelClosed() { updatePcStatusLabel(); }
                @Override public void onDataChannelError(String error) { updatePcStatusLabel(); }
                @Override public void onTransferProgress(int progress, int total) { }
                @Override public void onTransferComplete() { requestPcDiskSpace(); }
                @Override public void onTransferError(String error) { requestPcDiskSpace(); }
                @Override public void onReplyReceived(String reply) { }
            });
            fileTransferService = new FileTransferService(requireContext(), webrtcService);
            pcSyncService = new PCSyncService(requireContext(), webrtcService, fileTransferService);
            pcResultHandler = new PCResultHandler(requireContext());
            pcResultHandler.setOnResultReceivedListener(new PCResultHandler.OnResultReceivedListener() {
                @Override public void onTranscriptionReceived(String filePath, String transcription) {
                    // The Fragment may be detached (user navigated away) while the async PC transcript
                    // arrives; ignore it rather than dereference a null binding/context.
                    if (!isAdded()) return;
                    // Empty or blank transcripts are dropped: nothing is saved, broadcast or
                    // shown.
                    if (transcription == null || transcription.trim().isEmpty()) {
                        return;
                    }
                    // Saving, broadcasting and showing the dialog run on the UI thread, whichever
                    // thread delivered the callback.
                    requireActivity().runOnUiThread(() -> {
                        try {
                            // Save transcription to local storage first, then broadcast global refresh
                            MaterialDataManager mgr = new MaterialDataManager(requireContext().getApplicationContext());
                            // The save key is the last picked material's path when the PC reports
                            // no filePath or the same one. Otherwise the filePath reported by the
                            // PC is used.
                            if (lastPickedMaterial != null && lastPickedMaterial.getFilePath() != null
                                    && (filePath == null || filePath.equals(lastPickedMaterial.getFilePath()))) {
                                String saveKey = lastPickedMaterial.getFilePath();
                                mgr.saveTranscription(saveKey, transcription);
                                // 广播刷新，确保素材库等页面UI更新（带上 filePath）
                                android.content.Intent i = new android.content.Intent("com.prilara.app.MATERIAL_UPDATED");
                                i.putExtra("filePath", saveKey);
                                requireContext().sendBroadcast(i);
                            } else if (filePath != null) {
                                mgr.saveTranscription(filePath, transcription);
                                android.content.Intent i = new android.content.Intent("com.prilara.app.MATERIAL_UPDATED");
                                i.putExtra("filePath", filePath);
                                requireContext().sendBroadcast(i);
                            }
                        } catch (Throwable ignore) {}

                        try {
                            // The typed view opens only for an exact match. A null filePath still
                            // saves under the last pick above, but here it takes the fallback
                            // dialog, which has no material attached.
                            if (lastPickedMaterial != null && filePath != null && filePath.equals(lastPickedMaterial.getFilePath())) {
                                String contentType = lastPickedMaterial.getContentType();
                                // Video results open the detail screen on its first tab; other
                                // types show the text in a dialog.
                                if ("video".equals(contentType)) {
                                    // 视频：直接跳到详情页
                                    try { openMaterialDetail(lastPickedMaterial); } catch (Throwable e) { showToast("转录完成", Toast.LENGTH_SHORT); }
                                } else {
                                    // 音频等：直接弹出文本结果弹窗
                                    try { TextResultsDialog.newInstance(lastPickedMaterial, transcription, null)
                                            .show(getParentFragmentManager(), "pc_transcribe_result"); } catch (Throwable e) { showToast("转录完成", Toast.LENGTH_SHORT); }
                                }
                            } else {
                                // Unmatched results still show the text, but no material is
                                // attached.
                                try { TextResultsDialog.newInstance(null, transcription, null)
                                        .show(getParentFragmentManager(), "pc_transcribe_result_fallback"); } catch (Throwable e) { showToast("转录完成", Toast.LENGTH_SHORT); }
                            }
                        } catch (Throwable ignore) {}
                    });
                }

                // Summaries only trigger a toast; nothing is saved here.
                @Override public void onSummaryReceived(String filePath, String summary) {
                    showToast("处理完成", Toast.LENGTH_SHORT);
                }

                @Override public void onProgressUpdate(String filePath, String stage, int percent) { }
                // Picks the key with the same rule as the transcript callback. If text is already
                // stored under that key, the error is only logged, so a late error after a success
                // stays hidden. If the fragment is detached, it returns without a toast.
                @Override public void onError(String filePath, String error) { 
                    try {
                        if (!isAdded()) return;
                        MaterialDataManager mgr = new MaterialDataManager(requireContext().getApplicationContext());
                        String key = lastPickedMaterial != null && lastPickedMaterial.getFilePath() != null
                                && (filePath == null || filePath.equals(lastPickedMaterial.getFilePath()))
                                ? lastPickedMaterial.getFilePath() : filePath;
                        // 若文本已存在，则不再提示错误（静默忽略冲突/晚到错误）
                        String existing = key != null ? mgr.getTranscription(key) : null;
                        if (existing != null && !existing.trim().isEmpty()) {
                            try {
                                android.util.Log.w("TranscribeFragment", "Suppressing PC error because transcription already exists for " + key + ": " + error);
                            } catch (Throwable ignore) {}
                            return;
                        }
                    } catch (Throwable ignore) {}
                    showToast("PC处理失败: " + error, Toast.LENGTH_LONG);
                }
            });
            // Giving both services the same handler means replies over either path reach the
            // listener set above.
            pcSyncService.setResultHandler(pcResultHandler);
            webrtcService.setPCResultHandler(pcResultHandler);

            // 监听控制消息，回复转交 PCResultHandler
            uiControlListener = new WebRTCService.ControlMessageListener() {
                @Override public void onAckMetadata() { }
                @Override public void onReply(String text) {
                    // 防丢包：UI层也把控制通道回来的JSON转交给PCResultHandler再兜底处理一次
                    if (pcResultHandler != null) pcResultHandler.handlePCMessage(text);
                }
                @Override public void onDiskSpaceInfo(long free, long used, long total) { }
            };
            // Registered here at first; onResume and onPause manage it after that.
            webrtcService.addControlMessageListener(uiControlListener);

            // Sets the initial label and disk request without waiting for a connection callback.
            updatePcStatusLabel();
            requestPcDiskSpace();
        } catch (Throwable t) {
            showToast("初始化失败: " + t.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Called right before each submission so that webrtcService routes replies to the same handler
     * pcSyncService uses.
     */
    private void attachSyncListener() {
        // 保证 webrtcService 的 PCResultHandler 与 pcSyncService 使用同一个
        if (pcSyncService != null && pcResultHandler != null) {
            webrtcService.setPCResultHandler(pcResultHandler);
        }
    }

    /**
     * Exceptions are swallowed, so callers cannot tell whether a connection attempt started.
     */
    private void ensureSignalingConnected() {
        try { if (webrtcService != null) webrtcService.connectIfNeeded(); } catch (Throwable ignore) {}
    }

    /**
     * Reads isConnected, not signaling state, so while only signaling is up the label still reads
     * "PC未连接" in the secondary text color.
     */
    private void updatePcStatusLabel() {
        boolean dataConnected = webrtcService != null && webrtcService.isConnected();
        try {
            if (binding != null && binding.textPcStatusDesc != null) {
                binding.textPcStatusDesc.setText(dataConnected ? "PC已连接" : "PC未连接");
                int dotColor = getResources().getColor(dataConnected ? R.color.dark_success : R.color.dark_text_secondary);
                // 直接着色文字
                binding.textPcStatusDesc.setTextColor(dotColor);
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Any rate limiting is left to WebRTCService; callers here call it freely from callbacks and
     * the poller.
     */
    private void requestPcDiskSpace() {
        try { if (webrtcService != null) webrtcService.requestDiskSpaceThrottled(); } catch (Throwable ignore) {}
    }

    /**
     * Can be called from any thread; the toast is dropped when the fragment is not attached.
     */
    private void showToast(String message, int duration) {
        if (!isAdded()) return;
        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), message, duration).show());
    }

    @Override
    public void onResume() {
        // Removing the callbacks before posting keeps a single poller chain even when onResume
        // runs repeatedly.
        super.onResume();
        // Re-evaluate PC connection when returning to page
        updatePcStatusLabel();
        try {
            if (webrtcService != null && uiControlListener != null) {
                // 避免重复注册
                webrtcService.removeControlMessageListener(uiControlListener);
                webrtcService.addControlMessageListener(uiControlListener);
            }
        } catch (Throwable ignore) {}
        requestPcDiskSpace();
        // 10s 后开始轮询磁盘（之后每 30s 一次）
        try {
            diskHandler.removeCallbacks(diskPoller);
            // The first poll runs 10 s after resuming; diskPoller then schedules itself every 30
            // s.
            diskHandler.postDelayed(diskPoller, 10_000L);
        } catch (Throwable ignore) {}
    }

    /**
     * Bound to the main looper, so diskPoller runs on the UI thread.
     */
    private final android.os.Handler diskHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Asks for disk space only while attached and either the signaling or the data link is up. It
     * reschedules itself either way, so it keeps ticking until onPause removes it.
     */
    private final Runnable diskPoller = new Runnable() {
        @Override public void run() {
            try {
                if (isAdded() && webrtcService != null && (webrtcService.isSignalingConnected() || webrtcService.isConnected())) {
                    requestPcDiskSpace();
                }
            } catch (Throwable ignore) {}
            try { diskHandler.postDelayed(this, 30_000L); } catch (Throwable ignore) {}
        }
    };

    /**
     * Stops UI-level control messages and the disk poller while the page is not visible.
     */
    @Override public void onPause() {
        super.onPause();
        try {
            if (webrtcService != null && uiControlListener != null) {
                webrtcService.removeControlMessageListener(uiControlListener);
            }
        } catch (Throwable ignore) {}
        try { diskHandler.removeCallbacks(diskPoller); } catch (Throwable ignore) {}
    }

    // Unused cloud-mode leftovers.
    private boolean canUseCloudToday() { return true; }
    private void updateOnboardingVisibility(boolean visible) { }

    /**
     * A missing or blank access token counts as logged out: it shows a toast, opens login and
     * returns false. Any exception also returns false, so the tapped action does nothing.
     */
    private boolean checkLoginStatus() {
        try {
            TokenStore tokenStore = new TokenStore(requireContext());
            String token = tokenStore.getAccessToken();
            
            if (token == null || token.trim().isEmpty()) {
                // 未登录，显示提示并跳转到登录页
                showToast("请先登录", Toast.LENGTH_SHORT);
                LoginEntry.start(this);
                return false;
            }
            
            return true;
        } catch (Throwable t) {
            // 检查登录状态失败，保守处理
            showToast("登录检查失败: " + t.getMessage(), Toast.LENGTH_LONG);
            return false;
        }
    }

    /**
     * Only the microphone permission is checked. If the check itself throws, the result stays
     * true.
     */
    private boolean hasRecordingPrerequisites() {
        boolean audio = true;
        try {
            audio = requireContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignore) {}
        return audio;
    }

    /**
     * When PermissionGate says not to ask again, the user is pointed to system settings and no
     * dialog appears.
     */
    private void requestRecordingPermissions() {
        try {
            if (!com.prilara.app.privacy.PermissionGate.mayRequest(this, android.Manifest.permission.RECORD_AUDIO)) {
                showToast("未开启录音权限，可在系统设置中开启", Toast.LENGTH_LONG);
                return;
            }
            requestPermissionsLauncher.launch(new String[]{android.Manifest.permission.RECORD_AUDIO});
        } catch (Throwable ignore) {}
    }

    /**
     * Runtime notification permission exists only from API 33 (TIRAMISU); earlier versions skip
     * this. The result returns to the shared launcher, which records the outcome and stops because
     * the map has no RECORD_AUDIO key.
     */
    private void ensurePostNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean granted = requireContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    if (com.prilara.app.privacy.PermissionGate.mayRequest(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                        requestPermissionsLauncher.launch(new String[]{android.Manifest.permission.POST_NOTIFICATIONS});
                    }
                }
            }
        } catch (Throwable ignore) {}
    }

    /**
     * createScreenCaptureIntent opens the system consent dialog; its result goes to
     * startScreenCapture.
     */
    private void beginScreenCaptureFlow() {
        try {
            android.content.Intent intent = projectionManager.createScreenCaptureIntent();
            startScreenCapture.launch(intent);
        } catch (Throwable t) {
            showToast("无法请求录屏权限: " + t.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Forces include_mic to true and then reads it back, so the extra is true unless that read
     * throws, in which case it is left out. It starts the recorder with fixed settings: video
     * mode, a 30 s buffer, balanced quality, highlights off and PC speech recognition. If starting
     * the service fails, it returns before showing the overlay. Otherwise it shows the stop
     * overlay and sends the app to the background.
     */
    private void startRecordingService(@NonNull android.content.Intent resultData) {
        // 保存“包含麦克风”偏好，确保以一致参数启动录制
        try {
            android.content.SharedPreferences sp = requireContext().getSharedPreferences("vidspark_prefs", android.content.Context.MODE_PRIVATE);
            // 锁定麦克风为开启
            sp.edit().putBoolean("include_mic", true).apply();
        } catch (Throwable ignore) {}

        // 启动录制服务
        try {
            android.content.Intent startIntent = new android.content.Intent(requireContext(), com.prilara.app.service.ScreenRecordService.class);
            startIntent.setAction("com.prilara.app.action.START_RECORD");
            startIntent.putExtra("result_data", resultData);
            startIntent.putExtra("record_mode", "video");
            startIntent.putExtra("record_buffer_sec", 30);
            startIntent.putExtra("record_quality", "balanced");
            startIntent.putExtra("enable_highlight", false);
            try {
                android.content.SharedPreferences sp2 = requireContext().getSharedPreferences("vidspark_prefs", android.content.Context.MODE_PRIVATE);
                boolean include = sp2.getBoolean("include_mic", true);
                startIntent.putExtra("include_mic", include);
            } catch (Throwable ignore) {}
            // ASR 一律走 PC
            startIntent.putExtra("asr_backend_mode", "pc");
            // ContextCompat uses startForegroundService on Android 8.0 and later and startService
            // on earlier versions.
            androidx.core.content.ContextCompat.startForegroundService(requireContext(), startIntent);
        } catch (Throwable t) {
            showToast("启动录制失败: " + t.getMessage(), Toast.LENGTH_LONG);
            return;
        }

        // 显示录制控制悬浮
        try {
            android.content.Intent flt = new android.content.Intent(requireContext(), com.prilara.app.service.FloatingStopOverlayService.class);
            flt.setAction("com.prilara.app.FLT_SHOW");
            requireContext().startService(flt);
        } catch (Throwable ignore) {}

        // 将 App 切到后台，回到桌面
        try {
            // Moves the task back and then opens the launcher, so the user lands on the home
            // screen with the overlay visible.
            requireActivity().moveTaskToBack(true);
            android.content.Intent home = new android.content.Intent(android.content.Intent.ACTION_MAIN);
            home.addCategory(android.content.Intent.CATEGORY_HOME);
            home.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        } catch (Throwable ignore) {}
    }
}
