/*
 * Drives the recording screen. It gathers audio and notification permissions and asks the system
 * for a screen-capture grant, then starts ScreenRecordService with the chosen mode, buffer length
 * and quality and sends the app to the home screen. While resumed it listens for three in-app
 * broadcasts (recording finished, highlight detection finished, realtime highlight) and answers
 * them with toasts, a spoken line from a TextToSpeech engine created on demand, and a confetti
 * animation. The isRecording field and the is_recording flag in vidspark_prefs are kept in step so
 * the button and status texts match the service. A result card then offers playback, highlight
 * details and an upload to a PC through the PCSyncService built in onCreateView.
 */
package com.prilara.app.ui.creation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.prilara.app.R;
import com.prilara.app.config.DetectorConfigManager;
import com.prilara.app.databinding.FragmentCreationBinding;
import com.prilara.app.model.HighlightItem;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.service.HighlightDetectionService;
import com.prilara.app.service.ScreenRecordService;
import com.prilara.app.ui.dialog.DatasetConsentDialog;
import com.prilara.app.ui.dialog.HighlightResultsDialog;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.ui.record.HighlightModeActivity;
import com.prilara.app.utils.PCSyncService;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.WebRTCService;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.Position;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

/**
 * Implements HighlightResultsDialog.OnHighlightActionListener for the dialog opened from the
 * result card. The view binding is null between onDestroyView and the next onCreateView, and the
 * delayed scroll runnable checks for that before touching views.
 */
public class CreationFragment extends Fragment implements HighlightResultsDialog.OnHighlightActionListener {
    private FragmentCreationBinding binding;
    private MediaProjectionManager projectionManager;
    /**
     * Local copy of the recording state. It becomes true after the capture grant and false on the
     * completion broadcast or in stopRecording, and onResume resyncs it from the is_recording
     * preference. updateRecordingUI reads only this flag to choose texts, colours and icons.
     */
    private boolean isRecording = false;

    /**
     * These three hold their defaults until loadSelectionsFromPrefs overwrites them from
     * creation_prefs. startRecordingService copies all three into the START_RECORD intent as
     * extras.
     */
    private String selectedMode = "local"; // 录制模式
    /**
     * The buffer buttons only ever set 15, 30 or 60, but a stored "buffer" preference is taken as
     * it is, whatever its value.
     */
    private int selectedBufferSec = 30; // 15/30/60
    private String selectedQuality = "balanced"; // 录制画质档位

    private TextToSpeech tts;
    /**
     * Key handed to playConfetti. "rain" and "blast" have their own bursts, and every other value,
     * including this default, uses the celebrate burst.
     */
    private String selectedEffect = "celebrate"; // 选择的动效
    /**
     * Kept so that a voice picked in the dialog is applied again when a new engine finishes
     * initialising. It stays null until the user picks one.
     */
    private Voice selectedTtsVoice = null;

    private PCSyncService pcSyncService;
    /**
     * The completion receiver sets this only when the broadcast carries a non-null path, so a
     * broadcast without one keeps the previous path. The detection receiver passes it to the
     * result card.
     */
    private String lastRecordedVideoPath = null;
    /**
     * The list and manualMarkCount change together in recordManualHighlight and
     * resetManualMarkCount, so the count always equals the list size.
     */
    private final List<Long> manualHighlights = new ArrayList<>();
    private int manualMarkCount = 0;

    /**
     * Registered as a field initialiser because activity-result launchers must be registered
     * before the fragment reaches the created state. A granted result hands the capture Intent to
     * the service and switches the UI to recording. A cancelled result, or one without data, only
     * shows a toast and leaves isRecording unchanged.
     */
    private final ActivityResultLauncher<Intent> startScreenCapture = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                startRecordingService(result.getData());
                isRecording = true;
                updateRecordingUI();
            } else {
                Toast.makeText(requireContext(), "录屏权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    );

    /**
     * Receives the result of the voice-data check that ensureTtsReady starts. Only a passing check
     * creates the engine here. For any other code tts stays null until speakTts or the voice
     * picker creates it when first needed.
     */
    private final ActivityResultLauncher<Intent> ttsDataCheckLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Android 官方：检查任一 TTS 语音数据可用性
                // 结果码（官方约定）：
                // - CHECK_VOICE_DATA_PASS = 1：已通过检查
                // - CHECK_VOICE_DATA_FAIL = 0：检查失败
                // - CHECK_VOICE_DATA_BAD_DATA = -1：数据异常
                // - CHECK_VOICE_DATA_MISSING_DATA = -2：缺少数据
                // - CHECK_VOICE_DATA_MISSING_VOLUME = -3：声音资产缺失
                int code = result.getResultCode();
                if (code == 1) { // CHECK_VOICE_DATA_PASS
                    initTts();
                } else {
                    Log.w("CreationFragment", "设备缺少TTS语音数据或未通过校验，跳过自动引导");
                    // 不在启动阶段弹出安装引导，仅提示
                    try { Toast.makeText(requireContext(), "未检测到TTS语音数据，可于长按开始按钮->安装/管理TTS语音", Toast.LENGTH_LONG).show(); } catch (Throwable ignored) {}
                }
            }
    );

    /**
     * Handles every permission request this fragment makes: the notification-only one and the
     * audio plus notification one. Each answer is passed to PermissionGate, clearDenied for a
     * grant and markDenied for a refusal. startRecording is then retried only if
     * hasRecordingPrerequisites passes, so a granted notification-only request also re-enters the
     * recording flow.
     */
    private final ActivityResultLauncher<String[]> requestPermissionsLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), res -> {
            res.forEach((perm, granted) ->
                    { if (Boolean.TRUE.equals(granted)) PermissionGate.clearDenied(requireContext(), perm); else PermissionGate.markDenied(requireContext(), perm); }
            );
            if (hasRecordingPrerequisites()) {
                startRecording();
            } else {
                Toast.makeText(requireContext(), "请授予录音与通知权限以开始录制", Toast.LENGTH_SHORT).show();
            }
        });

    /**
     * Hides the result card and restores the idle status text. Any exception is logged instead of
     * being thrown, so the back button never crashes the screen.
     */
    private void switchToRecordingCard() {
        try {
            if (binding.cardRecordingResult != null) binding.cardRecordingResult.setVisibility(View.GONE);

            // 重置录制控制UI状态
            safeSetText(binding.tvRecordingStatus, "点击开始录制游戏画面");
        } catch (Throwable e) {
            Log.w("CreationFragment", "切回录制卡片失败: " + e.getMessage());
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
     * request entirely. When PermissionGate.mayRequest refuses, no prompt appears, and
     * hasRecordingPrerequisites alone decides what startRecording does next.
     */
    private void ensurePostNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (requireContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!com.prilara.app.privacy.PermissionGate.mayRequest(this, Manifest.permission.POST_NOTIFICATIONS)) return;
                try { requestPermissionsLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS}); } catch (Throwable ignored) {}
            }
        }
    }

    // 添加广播接收器 - 用于接收录制完成通知
    private final BroadcastReceiver recordingCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled. The recording state is reset even when the video_path
            // extra is absent; in that case only the stored path stays as it was.
            if ("com.prilara.app.RECORDING_COMPLETED".equals(intent.getAction())) {
                String videoPath = intent.getStringExtra("video_path");

                isRecording = false;
                updateRecordingUI();

                // 保存视频路径用于PC同步
                if (videoPath != null) lastRecordedVideoPath = videoPath;

                // 仅显示完成提示
                Toast.makeText(requireContext(), getString(R.string.recording_completed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 添加广播接收器 - 用于接收本地高光检测完成通知
    private final BroadcastReceiver highlightDetectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result string wins. When highlights_result is present any error_message is
            // ignored, and when both are null the broadcast has no effect. On success the speech,
            // the confetti and the result card run in that order.
            if ("com.prilara.app.action.DETECTION_COMPLETED".equals(intent.getAction())) {
                String highlightsResult = intent.getStringExtra("highlights_result");
                String errorMessage = intent.getStringExtra("error_message");

                if (highlightsResult != null) {
                    // 高光检测成功
                    Log.d("CreationFragment", "高光检测成功: " + highlightsResult);
                    Toast.makeText(requireContext(), "高光检测完成", Toast.LENGTH_SHORT).show();
                    // 完成后提示音 + 动效（应用内）
                    speakTts(buildAnnouncement("detect_done", null));
                    playConfetti(selectedEffect);

                    // 显示检测结果
                    showHighlightResultsDialog(highlightsResult, lastRecordedVideoPath);
                } else if (errorMessage != null) {
                    // 高光检测失败
                    Log.e("CreationFragment", "高光检测失败: " + errorMessage);
                    Toast.makeText(requireContext(), "高光检测失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // 添加广播接收器 - 用于接收实时高光事件通知
    private final BroadcastReceiver realtimeHighlightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prilara.app.action.HIGHLIGHT_EVENT".equals(intent.getAction())) {
                String label = intent.getStringExtra("label");
                // ts falls back to the time of receipt when the sender omits it, and it is only
                // logged.
                long ts = intent.getLongExtra("ts", System.currentTimeMillis());
                Log.d("CreationFragment", "实时高光事件: " + label + ", ts=" + ts);
                // A null label shows the default phrase in the toast, and buildAnnouncement
                // applies the same fallback for speech.
                Toast.makeText(requireContext(), "实时高光：" + (label != null ? label : "精彩瞬间"), Toast.LENGTH_SHORT).show();
                // 实时合成语音播报（应用内）
                speakTts(buildAnnouncement("realtime", label));
                // 实时庆祝动效（应用内）
                playConfetti(selectedEffect);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters here. projectionManager must exist before any recording can start, and
        // saved selections are loaded before the card setup. ensureTtsReady launches the
        // voice-data check, whose callback later creates the engine and rebinds the TTS management
        // button, which needs the binding inflated here.
        binding = FragmentCreationBinding.inflate(inflater, container, false);
        projectionManager = (MediaProjectionManager) requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // 初始化PC同步服务
        initPCSyncService();

        loadSelectionsFromPrefs();
        setupActions();
        setupGameRecordingCard();

        // 预备用 TTS（应用内）：确保初始化与语音数据可用
        ensureTtsReady();
        showDatasetConsentDialogIfNeeded();

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册广播接收器
        IntentFilter filter = new IntentFilter("com.prilara.app.RECORDING_COMPLETED");
        // The receivers are registered as not exported, so other apps cannot deliver to them. They
        // are active only between onResume and onPause, so a completion broadcast sent while the
        // fragment is paused is missed. The is_recording preference read below lets the state
        // catch up.
        ContextCompat.registerReceiver(requireContext(), recordingCompletedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(requireContext(), highlightDetectionReceiver, new IntentFilter("com.prilara.app.action.DETECTION_COMPLETED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(requireContext(), realtimeHighlightReceiver, new IntentFilter("com.prilara.app.action.HIGHLIGHT_EVENT"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Opportunistic refresh detector config to auto-align latest params
        try { DetectorConfigManager.getInstance().refreshAsync(requireContext()); } catch (Throwable ignored) {}

        // 返回后同步录制状态（例如从通知返回时更新UI）
        try {
            // is_recording in vidspark_prefs is the shared recording flag across screens, and
            // stopRecording clears it. For example, a stored false while isRecording is still true
            // switches the button back to its start state.
            boolean recording = requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).getBoolean("is_recording", false);
            // 仅在状态变化时更新UI
            if (isRecording != recording) { isRecording = recording; updateRecordingUI(); }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        // 取消注册广播接收器
        try {
            // The three calls share one try block. An IllegalArgumentException from an earlier
            // call skips the later ones and is only logged.
            requireContext().unregisterReceiver(recordingCompletedReceiver);
            requireContext().unregisterReceiver(highlightDetectionReceiver);
            requireContext().unregisterReceiver(realtimeHighlightReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("CreationFragment", "接收器未注册: " + e.getMessage());
        }
    }

    /**
     * Entry point of the recording flow. It may first prompt for notifications; if audio or
     * notifications are still missing, it requests them and returns, and the permission callback
     * calls this method again once both are granted. The overlay check only opens the system
     * settings page and does not stop the flow, so the capture prompt is launched straight after.
     */
    private void startRecording() {
        ensurePostNotificationPermission();
        if (!hasRecordingPrerequisites()) {
            requestRecordingPermissions();
            return;
        }

        // 检查悬浮窗权限，如果没有权限则提示用户
        try {
            if (!android.provider.Settings.canDrawOverlays(requireContext())) {
                Toast.makeText(requireContext(), "请先授予悬浮窗权限以显示录制控制", Toast.LENGTH_LONG).show();
                android.content.Intent intent = new android.content.Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        android.net.Uri.parse("package:" + requireContext().getPackageName()));
                startActivity(intent);
            }
        } catch (Throwable ignored) {}

        // The capture intent opens the system consent screen, and its answer arrives in
        // startScreenCapture.
        Intent mediaProjectionIntent = projectionManager.createScreenCaptureIntent();
        startScreenCapture.launch(mediaProjectionIntent);
    }

    /**
     * Sends STOP_RECORD first so the service can finish and broadcast completion, then stops the
     * service directly. Each step catches its own failure so the later steps still run. The
     * preference and the local flag are cleared at once instead of waiting for the completion
     * broadcast.
     */
    private void stopRecording() {
        try {
            // 优先通过服务的 STOP 动作优雅停止并触发完成广播
            Intent stopIntent = new Intent(requireContext(), ScreenRecordService.class);
            stopIntent.setAction("com.prilara.app.action.STOP_RECORD");
            ContextCompat.startForegroundService(requireContext(), stopIntent);
        } catch (Throwable ignored) {}
        try { requireContext().stopService(new Intent(requireContext(), ScreenRecordService.class)); } catch (Throwable ignored) {}
        // 立即从全局状态清除录制标记，防止其它界面误判仍在录制
        try { requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_recording", false).apply(); } catch (Throwable ignored) {}
        isRecording = false;
        updateRecordingUI();
    }

    /**
     * Forwards the capture grant as result_data together with the current mode, buffer and
     * quality. include_mic is read from vidspark_prefs at this moment, so changing it later does
     * not affect a recording already started. If that read throws, include_mic is simply left out
     * of the intent.
     */
    private void startRecordingService(Intent resultData) {
        Intent serviceIntent = new Intent(requireContext(), ScreenRecordService.class);
        serviceIntent.setAction("com.prilara.app.action.START_RECORD");
        serviceIntent.putExtra("result_data", resultData);
        serviceIntent.putExtra("record_mode", selectedMode);
        serviceIntent.putExtra("record_buffer_sec", selectedBufferSec);
        serviceIntent.putExtra("record_quality", selectedQuality);
        // 应用内版本：关闭本地自动高光
        serviceIntent.putExtra("enable_highlight", false);
        try {
            boolean includeMic = requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).getBoolean("include_mic", false);
            serviceIntent.putExtra("include_mic", includeMic);
            Toast.makeText(requireContext(), includeMic ? "麦克风：已开启" : "麦克风：关闭", Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {}
        // Starting the service in the foreground lets it keep running once this task is pushed
        // behind the launcher just below.
        ContextCompat.startForegroundService(requireContext(), serviceIntent);

        // 自动将应用切到后台，并导航到系统桌面
        try {
            // moveTaskToBack(true) moves the whole task even when this activity is not its root.
            // The explicit HOME intent then brings the launcher to the front.
            requireActivity().moveTaskToBack(true);
            android.content.Intent home = new android.content.Intent(android.content.Intent.ACTION_MAIN);
            home.addCategory(android.content.Intent.CATEGORY_HOME);
            home.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        } catch (Throwable ignored) {}
    }

    /**
     * Repaints the controls from isRecording alone. The recording branch also clears the manual
     * marks, resets the export label and shows a toast, so calling it twice while recording clears
     * the marks again. The idle branch leaves the marks as they are.
     */
    private void updateRecordingUI() {
        if (isRecording) {
            // 更新录制控制区UI
            if (binding.btnStartRecording != null) {
                binding.btnStartRecording.setEnabled(true);
                binding.btnStartRecording.setText("停止录制");
                binding.btnStartRecording.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.dark_error)));
            }

            // 更新游戏录制卡片（录制中）
            if (binding.tvRecordingStatus != null) {
                binding.tvRecordingStatus.setText("正在录制中...");
            }
            if (binding.ivRecordingIcon != null) {
                binding.ivRecordingIcon.setImageResource(R.drawable.ic_recording);
            }

            // 录制中：触发自动重置手动标记计数
            safeSetText(binding.tvStateRecording, "状态：录制中");
            resetManualMarkCount();
            safeSetText(binding.tvStateExports, "导出：0");


            Toast.makeText(requireContext(), getString(R.string.recording_in_progress), Toast.LENGTH_SHORT).show();
        } else {
            // 更新录制控制区UI
            if (binding.btnStartRecording != null) {
                binding.btnStartRecording.setEnabled(true);
                binding.btnStartRecording.setText("开始录制");
                binding.btnStartRecording.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.dark_primary)));
            }

            // 更新游戏录制卡片（默认状态）
            if (binding.tvRecordingStatus != null) {
                binding.tvRecordingStatus.setText("点击开始录制游戏画面");
            }
            if (binding.ivRecordingIcon != null) {
                binding.ivRecordingIcon.setImageResource(R.drawable.ic_video_placeholder);
            }


            // 录制结束：状态复位
            safeSetText(binding.tvStateRecording, "状态：空闲");

        }
    }

    /**
     * 启动本地高光检测
     */
    private void startHighlightDetection(String videoPath) {
        // HighlightDetectionService reports back through the DETECTION_COMPLETED broadcast, and
        // highlightDetectionReceiver only gets it while this fragment is resumed. use_pc_detection
        // is always false here.
        Log.d("CreationFragment", "启动高光检测: " + videoPath);

        // 显示提示信息
        Toast.makeText(requireContext(), "正在检测视频高光时刻...", Toast.LENGTH_SHORT).show();

        // 启动高光检测服务
        Intent detectionIntent = new Intent(requireContext(), HighlightDetectionService.class);
        detectionIntent.setAction("com.prilara.app.action.DETECT_HIGHLIGHTS");
        detectionIntent.putExtra("video_path", videoPath);
        // 在应用内版本强制使用本地检测，不调用PC端
        detectionIntent.putExtra("use_pc_detection", false);

        Toast.makeText(requireContext(), "使用本地检测", Toast.LENGTH_SHORT).show();
        requireContext().startService(detectionIntent);
    }

    /**
     * 显示高光检测结果（在录制卡片区域显示）
     */
    private void showHighlightResultsDialog(String highlightsJson, String videoPath) {
        // 保存视频路径用于PC同步
        lastRecordedVideoPath = videoPath;

        // lastRecordedVideoPath has just been overwritten with the argument, even when that is
        // null. When the card view is absent nothing more happens. Otherwise the scroll is
        // scheduled first but runs 300 ms later, after the info and buttons below have been filled
        // in.
        if (binding.cardRecordingResult != null) {
            // 显示录制结果卡片
            binding.cardRecordingResult.setVisibility(View.VISIBLE);

            // 自动滚动到结果区域
            scrollToRecordingResult();

            // 更新视频信息
            updateVideoResultInfo(videoPath, highlightsJson);

            // 设置操作按钮
            setupRecordingResultButtons(highlightsJson, videoPath);
        }
    }

    /**
     * 更新录制结果视频信息
     */
    private void updateVideoResultInfo(String videoPath, String highlightsJson) {
        // Each helper catches its own exceptions, so a thumbnail failure does not block the
        // duration or count updates. The mark count shown is whatever recordManualHighlight has
        // gathered since the last reset.
        try {
            // 生成视频缩略图
            generateVideoThumbnail(videoPath);

            // 获取视频时长
            updateVideoDuration(videoPath);

            // 更新高光时刻数量
            updateHighlightCount(highlightsJson);

            // 更新手动标记数量
            if (binding.tvManualMarks != null) {
                binding.tvManualMarks.setText("手动标记: " + manualMarkCount + "次");
            }

        } catch (Exception e) {
            Log.e("CreationFragment", "更新视频信息失败", e);
        }
    }

    /**
     * 设置录制结果操作按钮
     */
    private void setupRecordingResultButtons(String highlightsJson, String videoPath) {
        // 播放视频按钮
        if (binding.btnPlayVideo != null) {
            // The listeners capture this call's highlightsJson and videoPath, and each new result
            // replaces the previous listeners, so the buttons always act on the latest result.
            binding.btnPlayVideo.setOnClickListener(v -> {
                playRecordedVideo(videoPath);
            });
        }

        // 查看高光详情按钮
        if (binding.btnViewHighlights != null) {
            binding.btnViewHighlights.setOnClickListener(v -> {
                // The dialog gets the raw JSON string and the path. It is shown through the child
                // fragment manager, so it belongs to this fragment.
                HighlightResultsDialog dialog = HighlightResultsDialog.newInstance(highlightsJson, videoPath);
                dialog.show(getChildFragmentManager(), "HighlightResultsDialog");
            });
        }

        // 保存到PC端按钮
        if (binding.btnSaveToPc != null) {
            binding.btnSaveToPc.setOnClickListener(v -> {
                saveVideoToPC(videoPath);
            });
        }

        // 返回录制按钮
        if (binding.btnBackToRecord != null) {
            binding.btnBackToRecord.setOnClickListener(v -> {
                // 切换回录制控制卡片
                switchToRecordingCard();
            });
        }
    }


    /**
     * Callback from the results dialog that only shows a toast. The path that actually builds a
     * Material and calls PCSyncService is saveVideoToPC, reached through the card's save button.
     */
    @Override
    public void onUploadToPC(String videoPath, List<HighlightItem> highlights) {
        // 上传到PC端
        Toast.makeText(requireContext(), "正在将视频上传到PC端...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDialogDismissed() {
        // 高光检测结果对话框已关闭
        Log.d("CreationFragment", "高光检测结果对话框已关闭");
    }

    /**
     * Wires the three entry buttons, then hides the old start and play buttons, the buffer and
     * quality groups, the game spinner and the settings and dataset buttons. The result card slot
     * is also hidden until a detection result arrives.
     */
    private void setupGameRecordingCard() {
        // 设置视频转写按钮
        if (binding.btnVideoTranscribe != null) {
            binding.btnVideoTranscribe.setOnClickListener(v -> {
                // 导航到转写页面（与底部导航同一 NavHost）
                try {
                    // Navigates through the activity's main NavHost. If the controller or
                    // destination cannot be resolved, the fallback turns include_mic on in
                    // vidspark_prefs and starts recording in "video" mode. The flag stays on
                    // afterwards, so later recordings also include the microphone until the
                    // options dialog turns it off.
                    NavController nav = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment_activity_main);
                    nav.navigate(R.id.navigation_transcribe);
                } catch (Throwable ignored) {
                    // 如果导航失败，临时开启(include_mic)并开始录制
                    try { requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).edit().putBoolean("include_mic", true).apply(); } catch (Throwable ignored2) {}
                    selectedMode = "video";
                    startRecording();
                }
            });
        }

        // 设置音频转写按钮
        if (binding.btnAudioTranscribe != null) {
            // include_mic is forced on before startRecording so that startRecordingService picks
            // it up, and the mode becomes "audio" for this recording.
            binding.btnAudioTranscribe.setOnClickListener(v -> {
                try { requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).edit().putBoolean("include_mic", true).apply(); } catch (Throwable ignored) {}
                selectedMode = "audio";
                startRecording();
            });
        }

        // 设置前往高光按钮 -> 跳转到高光识别 Activity
        if (binding.btnGoHighlight != null) {
            binding.btnGoHighlight.setOnClickListener(v -> {
                try {
                    Intent i = new Intent(requireContext(), HighlightModeActivity.class);
                    startActivity(i);
                } catch (Throwable t) {
                    Toast.makeText(requireContext(), "无法打开高光页面: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // 隐藏原有的开始录制和播放按钮
        if (binding.btnStartRecording != null) {
            binding.btnStartRecording.setVisibility(View.GONE);
        }
        if (binding.btnPlayVideo != null) {
            binding.btnPlayVideo.setVisibility(View.GONE);
        }

        // 隐藏录制控制卡片，但保留录制结果卡片用于显示
        try {
            if (binding.cardRecordingResult != null) {
                binding.cardRecordingResult.setVisibility(View.GONE); // 初始隐藏，录制完成后显示
            }
            if (binding.groupBuffer != null) binding.groupBuffer.setVisibility(View.GONE);
            if (binding.groupQuality != null) binding.groupQuality.setVisibility(View.GONE);
            if (binding.spinnerCurrentGame != null) binding.spinnerCurrentGame.setVisibility(View.GONE);
            if (binding.btnVoiceSelection != null) binding.btnVoiceSelection.setVisibility(View.GONE);
            if (binding.btnEffectSelection != null) binding.btnEffectSelection.setVisibility(View.GONE);
            if (binding.btnTtsManagement != null) binding.btnTtsManagement.setVisibility(View.GONE);
            if (binding.btnDatasetCaptureUpload != null) binding.btnDatasetCaptureUpload.setVisibility(View.GONE);
            if (binding.btnDatasetCaptureOnly != null) binding.btnDatasetCaptureOnly.setVisibility(View.GONE);
            if (binding.btnClearDataset != null) binding.btnClearDataset.setVisibility(View.GONE);
        } catch (Throwable ignored) {}
    }

    // 游戏选择与菜单按钮绑定
    private void setupGameAndMenuControlsIfPresent() {
        // Each control is bound only when its view exists in the binding. Any exception stops the
        // rest of the setup with a warning log, including the buffer and quality wiring at the
        // end.
        try {
            // 游戏选择下拉
            if (binding.spinnerCurrentGame != null) {
                Context ctx = requireContext();
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, R.array.game_names, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                binding.spinnerCurrentGame.setAdapter(adapter);

                // 读取保存的 current_game（默认 wzry）并设置初始选项
                SharedPreferences sp = requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE);
                // Spinner labels come from game_names and stored codes from game_values, matched
                // by position. The saved code is looked up case-insensitively, and the first entry
                // is selected when it is not found.
                String current = sp.getString("current_game", "wzry");
                String[] codes = getResources().getStringArray(R.array.game_values);
                int initialIndex = 0;
                for (int i = 0; i < codes.length; i++) { if (codes[i].equalsIgnoreCase(current)) { initialIndex = i; break; } }
                binding.spinnerCurrentGame.setSelection(initialIndex, false);

                binding.spinnerCurrentGame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String[] values = getResources().getStringArray(R.array.game_values);
                        if (position >= 0 && position < values.length) {
                            String code = values[position];
                            
                            // 如果选择"请求新游戏..."选项
                            if ("request_new".equals(code)) {
                                showGameRequestForm();
                                // 重置选择回到之前的游戏
                                String currentGame = sp.getString("current_game", "wzry");
                                for (int i = 0; i < values.length; i++) {
                                    if (values[i].equals(currentGame)) {
                                        binding.spinnerCurrentGame.setSelection(i, false);
                                        break;
                                    }
                                }
                                return;
                            }
                            
                            // Any other code is saved at once. The toast uses the matching
                            // game_names entry only when that array is long enough for the
                            // position.
                            sp.edit().putString("current_game", code).apply();
                            String[] names = getResources().getStringArray(R.array.game_names);
                            if (position < names.length) Toast.makeText(requireContext(), "已切换到：" + names[position], Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override public void onNothingSelected(AdapterView<?> parent) {}
                });
            }

            // 语音选择按钮（显示可用语音列表）
            if (binding.btnVoiceSelection != null) {
                binding.btnVoiceSelection.setOnClickListener(v -> showVoicePicker());
            }

            // 动效选择按钮
            if (binding.btnEffectSelection != null) {
                binding.btnEffectSelection.setOnClickListener(v -> showEffectPicker());
            }

            // TTS 管理按钮（安装/设置）
            if (binding.btnTtsManagement != null) {
                binding.btnTtsManagement.setOnClickListener(v -> openTtsInstallOrSettings());
            }

            // 数据采集上传按钮
            if (binding.btnDatasetCaptureUpload != null) {
                // Both dataset buttons write the same pair of flags in vidspark_prefs. Capture is
                // always turned on, and upload is true only for this button.
                binding.btnDatasetCaptureUpload.setOnClickListener(v -> {
                    requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("enable_dataset_capture", true)
                            .putBoolean("enable_dataset_upload", true)
                            .apply();
                    Toast.makeText(requireContext(), "已开启：采集并上传（Wi‑Fi/充电时上传）", Toast.LENGTH_LONG).show();
                });
            }

            // 仅本地按钮
            if (binding.btnDatasetCaptureOnly != null) {
                binding.btnDatasetCaptureOnly.setOnClickListener(v -> {
                    requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("enable_dataset_capture", true)
                            .putBoolean("enable_dataset_upload", false)
                            .apply();
                    Toast.makeText(requireContext(), "已开启：仅本地采集（不上传）", Toast.LENGTH_LONG).show();
                });
            }

            // 清理采集数据按钮
            if (binding.btnClearDataset != null) {
                binding.btnClearDataset.setOnClickListener(v -> {
                    try {
                        // Clearing is delegated to DatasetCollector, and any Throwable it raises
                        // becomes a toast with its message.
                        com.prilara.app.service.DatasetCollector.clearDataset(requireContext());
                        Toast.makeText(requireContext(), "已清理采集数据", Toast.LENGTH_SHORT).show();
                    } catch (Throwable t) {
                        Toast.makeText(requireContext(), "清理失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // 初始化/绑定缓冲与画质按钮（仅更新选中状态变量）
            setupBufferLengthButtons();
            setupQualityButtons();

        } catch (Throwable t) {
            Log.w("CreationFragment", "setupGameAndMenuControlsIfPresent 失败: " + t.getMessage());
        }
    }

    /**
     * The checked button is always reset to 30 s here, whatever selectedBufferSec already holds.
     * Only clicks change the field.
     */
    private void setupBufferLengthButtons() {
        try {
            if (binding.groupBuffer != null) {
                // 默认选中 30s
                if (binding.btnBuf30 != null) binding.btnBuf30.setChecked(true);

                if (binding.btnBuf15 != null) binding.btnBuf15.setOnClickListener(v -> { selectedBufferSec = 15; Toast.makeText(requireContext(), "缓冲长度：15秒", Toast.LENGTH_SHORT).show(); });
                if (binding.btnBuf30 != null) binding.btnBuf30.setOnClickListener(v -> { selectedBufferSec = 30; Toast.makeText(requireContext(), "缓冲长度：30秒", Toast.LENGTH_SHORT).show(); });
                if (binding.btnBuf60 != null) binding.btnBuf60.setOnClickListener(v -> { selectedBufferSec = 60; Toast.makeText(requireContext(), "缓冲长度：60秒", Toast.LENGTH_SHORT).show(); });
            }
        } catch (Throwable t) {
            Log.w("CreationFragment", "setupBufferLengthButtons 失败: " + t.getMessage());
        }
    }

    /**
     * The service receives the quality keys "power", "balanced" and "hd". As with the buffer
     * group, the checked button starts at balanced regardless of selectedQuality.
     */
    private void setupQualityButtons() {
        try {
            if (binding.groupQuality != null) {
                // 默认选中均衡
                if (binding.btnQualityBalanced != null) binding.btnQualityBalanced.setChecked(true);
                if (binding.btnQualityPower != null) binding.btnQualityPower.setOnClickListener(v -> { selectedQuality = "power"; Toast.makeText(requireContext(), "录制质量：省电模式", Toast.LENGTH_SHORT).show(); });
                if (binding.btnQualityBalanced != null) binding.btnQualityBalanced.setOnClickListener(v -> { selectedQuality = "balanced"; Toast.makeText(requireContext(), "录制质量：均衡模式", Toast.LENGTH_SHORT).show(); });
                if (binding.btnQualityHd != null) binding.btnQualityHd.setOnClickListener(v -> { selectedQuality = "hd"; Toast.makeText(requireContext(), "录制质量：高清模式", Toast.LENGTH_SHORT).show(); });
            }
        } catch (Throwable t) {
            Log.w("CreationFragment", "setupQualityButtons 失败: " + t.getMessage());
        }
    }

    /**
     * 显示数据采集同意弹窗
     */
    private void showDatasetConsentDialogIfNeeded() {
        // DatasetConsentDialog.shouldShowConsent decides whether the dialog appears. This listener
        // only reports the choice in a toast; the capture and upload flags are not written here.
        try {
            if (DatasetConsentDialog.shouldShowConsent(requireContext())) {
                DatasetConsentDialog dialog = DatasetConsentDialog.newInstance();
                dialog.setConsentListener(new DatasetConsentDialog.ConsentListener() {
                    @Override
                    public void onConsentGiven(boolean enableCapture, boolean enableUpload) {
                        // Upload only matters when capture is on. With capture false the settings
                        // hint is shown whatever enableUpload is.
                        String message = enableCapture ?
                            (enableUpload ? "已开启数据采集和上传，感谢您的支持！" : "已开启本地数据采集") :
                            "您可以随时在高级设置中修改数据采集选项";
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onConsentDeclined() {
                        Toast.makeText(requireContext(), "您可以随时在高级设置中开启数据采集来帮助改进检测效果", Toast.LENGTH_LONG).show();
                    }
                });

                dialog.show(getChildFragmentManager(), "DatasetConsentDialog");
            }
        } catch (Throwable e) {
            Log.w("CreationFragment", "showDatasetConsentDialogIfNeeded 失败: " + e.getMessage());
        }
    }

    /**
     * The fourth item's label and action both depend on include_mic as read when the dialog opens.
     * fIncludeMic freezes that value so the click toggles it relative to what was shown: a stored
     * false shows the enable label, and clicking it stores true. Item indexes 0 to 3 follow the
     * order of the options array.
     */
    private void showOptionsDialog() {
        // 动态项：麦克风开关状态随设置变化
        boolean includeMic;
        try { includeMic = requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).getBoolean("include_mic", false); } catch (Throwable t) { includeMic = false; }
        String[] options = new String[]{
                "选择语音",
                "选择动效",
                "安装/管理TTS语音",
                includeMic ? "关闭麦克风录音" : "开启麦克风录音"
        };
        final boolean fIncludeMic = includeMic;
        new AlertDialog.Builder(requireContext())
                .setTitle("录制完成反馈设置")
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        showVoicePicker();
                    } else if (which == 1) {
                        showEffectPicker();
                    } else if (which == 2) {
                        openTtsInstallOrSettings();
                    } else if (which == 3) {
                        try {
                            requireContext().getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("include_mic", !fIncludeMic)
                                    .apply();
                            Toast.makeText(requireContext(), !fIncludeMic ? "已开启麦克风录音" : "已关闭麦克风录音", Toast.LENGTH_SHORT).show();
                        } catch (Throwable ignored) {}
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Tries four screens in turn, and each later one is tried only if the startActivity before it
     * threw. The toast and the log line with all four errors appear only when every attempt fails.
     */
    private void openTtsInstallOrSettings() {
        try {
            Intent install = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(install);
        } catch (Throwable e1) {
            try {
                startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
            } catch (Throwable e2) {
                try {
                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                } catch (Throwable e3) {
                    try {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } catch (Throwable e4) {
                        Toast.makeText(requireContext(), "无法打开TTS安装或设置", Toast.LENGTH_SHORT).show();
                        Log.w("CreationFragment", "启动TTS安装/设置失败: " + e1 + ", " + e2 + ", " + e3 + ", " + e4);
                    }
                }
            }
        }
    }

    /**
     * Without an engine it starts initialisation and returns, because the engine initialises
     * asynchronously and has no voices to list yet; the user is asked to try again. A null or
     * empty voice set leads to an offer to open the install screen instead.
     */
    private void showVoicePicker() {
        if (tts == null) {
            initTts();
            Toast.makeText(requireContext(), "正在初始化语音引擎，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        Set<Voice> voiceSet = tts.getVoices();
        if (voiceSet == null || voiceSet.isEmpty()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("未发现可用语音")
                    .setMessage("当前设备未安装或未下载TTS语音数据。是否前往安装/管理？")
                    .setPositiveButton("前往安装", (d, w) -> openTtsInstallOrSettings())
                    .setNegativeButton("稍后", null)
                    .show();
            return;
        }
        // The set is copied into a list so that the dialog's index maps back to the same Voice.
        // Each label is the locale string, followed by " - " and the voice name when one exists.
        List<Voice> voices = new ArrayList<>(voiceSet);
        // 展示：语言 + 名称
        String[] labels = new String[voices.size()];
        for (int i = 0; i < voices.size(); i++) {
            Voice v = voices.get(i);
            Locale loc = v.getLocale();
            String lang = loc != null ? loc.toString() : "未知";
            String name = v.getName();
            labels[i] = lang + (name != null ? (" - " + name) : "");
        }
        new AlertDialog.Builder(requireContext())
                .setTitle("选择语音")
                .setItems(labels, (dialog, which) -> {
                    Voice chosen = voices.get(which);
                    selectedTtsVoice = chosen;
                    try {
                        // The voice is applied at once and also kept in selectedTtsVoice, so
                        // initTts can apply it again to a new engine.
                        tts.setVoice(chosen);
                        speakTts("已切换语音");
                    } catch (Throwable t) {
                        Toast.makeText(requireContext(), "设置语音失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * items and keys are parallel arrays. The clicked index picks the key stored in
     * selectedEffect, which the next confetti play uses.
     */
    private void showEffectPicker() {
        final String[] items = new String[]{"庆祝烟花", "彩带雨", "中心爆裂"};
        final String[] keys = new String[]{"celebrate", "rain", "blast"};
        new AlertDialog.Builder(requireContext())
                .setTitle("选择动画动效")
                .setItems(items, (dialog, which) -> {
                    selectedEffect = keys[which];
                    Toast.makeText(requireContext(), "已选择：" + items[which], Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Returns as soon as an engine exists, even one whose initialisation failed. The engine is
     * built on the application context, and it is assigned to tts before the callback runs, which
     * is why the callback can use the field. On the first creation it also rebinds the TTS
     * management button and sets up the advanced settings. binding must be inflated at that point
     * because btnTtsManagement is used without a null check.
     */
    private void initTts() {
        if (tts != null) return; // 已初始化
        tts = new TextToSpeech(requireContext().getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                try {
                    // The setLanguage result is only logged. A voice chosen earlier is applied
                    // after it and takes precedence.
                    int result = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
                    if (selectedTtsVoice != null) tts.setVoice(selectedTtsVoice);
                    // 设置音频属性（无障碍辅助用途，语音内容）
                    try {
                        // Speech is tagged as accessibility assistance with speech content. A
                        // failure here is ignored so the rest of the setup still completes.
                        tts.setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build());
                    } catch (Throwable ignored) {}
                    Log.d("CreationFragment", "TTS 初始化完成, result=" + result);
                } catch (Throwable t) {
                    Log.w("CreationFragment", "TTS 初始化异常: " + t.getMessage());
                }
            } else {
                Log.e("CreationFragment", "TTS 初始化失败: status=" + status);
            }
        });
        // Replaces any earlier listener on this button with one that launches the system
        // voice-data check directly. That result is not observed here.
        binding.btnTtsManagement.setOnClickListener(v -> {
            Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivity(installIntent);
        });

        // 设置高级选项UI
        setupAdvancedSettings();
    }

    /**
     * Launching the check leaves engine creation to ttsDataCheckLauncher. The engine is created
     * right away only when the launch itself throws.
     */
    private void ensureTtsReady() {
        try {
            // 先检查语音数据，再决定是否初始化引擎
            Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            ttsDataCheckLauncher.launch(check);
        } catch (Throwable t) {
            Log.w("CreationFragment", "无法检查TTS数据: " + t.getMessage());
            // 退化路径：直接初始化引擎（不会弹系统安装页）
            initTts();
        }
    }

    private void speakTts(String text) {
        try {
            if (tts == null) initTts();
            // QUEUE_FLUSH drops anything still being spoken, so a new announcement interrupts the
            // previous one. Every call uses the same utterance id.
            if (tts != null) tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "highlight_done");
        } catch (Throwable ignored) {}
    }

    /**
     * Picks a template at random on each call, using a new Random. "detect_done" ignores the
     * label. "realtime" puts the label into %s, with null or empty replaced by the default phrase;
     * for example, label X with the second template gives "高能预警：X！". Any other kind returns an
     * empty string, which callers pass on as it is.
     */
    private String buildAnnouncement(String kind, String label) {
        final String[] detectDoneTemplates = new String[]{
                "高光检测完成，已为你标注关键时刻。",
                "检测结束，精彩镜头就绪，随时查看！",
                "扫描完毕，精彩瞬间一网打尽。",
                "分析完成，已定位多个高光片段。"
        };
        final String[] realtimeTemplates = new String[]{
                "精彩瞬间！%s刚刚发生。",
                "高能预警：%s！",
                "好球！检测到%s。",
                "漂亮！%s触发高光。",
                "节奏拉满，%s到来。"
        };
        java.util.Random rnd = new java.util.Random();
        if ("detect_done".equals(kind)) {
            return detectDoneTemplates[rnd.nextInt(detectDoneTemplates.length)];
        } else if ("realtime".equals(kind)) {
            String l = (label == null || label.isEmpty()) ? "精彩瞬间" : label;
            String template = realtimeTemplates[rnd.nextInt(realtimeTemplates.length)];
            return String.format(Locale.getDefault(), template, l);
        }
        return "";
    }

    /**
     * creation_prefs holds only the mode, buffer and quality choices. The other settings in this
     * class use vidspark_prefs, and game requests use game_requests.
     */
    private SharedPreferences prefs() {
        return requireContext().getSharedPreferences("creation_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The current field values act as defaults, so missing keys keep "local", 30 and "balanced". A
     * read failure leaves all three unchanged.
     */
    private void loadSelectionsFromPrefs() {
        try {
            SharedPreferences sp = prefs();
            selectedMode = sp.getString("mode", selectedMode);
            selectedBufferSec = sp.getInt("buffer", selectedBufferSec);
            selectedQuality = sp.getString("quality", selectedQuality);
        } catch (Throwable ignored) {}
    }

    /**
     * apply makes the write asynchronous. The values come back only through
     * loadSelectionsFromPrefs in a later onCreateView.
     */
    private void saveSelectionsToPrefs() {
        try {
            SharedPreferences.Editor e = prefs().edit();
            e.putString("mode", selectedMode);
            e.putInt("buffer", selectedBufferSec);
            e.putString("quality", selectedQuality);
            e.apply();
        } catch (Throwable ignored) {}
    }

    // 使用 Konfetti 播放礼花效果
    private void playConfetti(String effectKey) {
        // Returns quietly without the view, and any failure while building or starting the party
        // is logged. rain emits 80 per second for 2 s (about 160 pieces) from the top centre with
        // a 45° spread. blast emits at most 150 pieces over 300 ms from the centre in all
        // directions. celebrate emits 60 per second for 1 s from 10% below the top with a 120°
        // spread. A null key throws in the switch and is caught here.
        try {
            KonfettiView konfetti = binding.konfettiView;
            if (konfetti == null) return;
            PartyFactory factory;
            switch (effectKey) {
                case "rain":
                    // 彩带雨：从顶部向下，持续约2秒
                    factory = new PartyFactory(
                            new Emitter(2, TimeUnit.SECONDS).perSecond(80)
                    ).spread(45).position(new Position.Relative(0.5, 0.0))
                            .sizes(new Size(8, 5f, 0.2f))
                            .timeToLive(3000);
                    break;
                case "blast":
                    // 中心爆裂：一次性大量，持续约0.3秒
                    factory = new PartyFactory(
                            new Emitter(300, TimeUnit.MILLISECONDS).max(150)
                    ).spread(360).position(new Position.Relative(0.5, 0.5))
                            .sizes(new Size(6, 6f, 0.25f))
                            .timeToLive(2000);
                    break;
                case "celebrate":
                default:
                    // 默认：庆祝，从中心上方喷出，持续约1秒
                    factory = new PartyFactory(
                            new Emitter(1, TimeUnit.SECONDS).perSecond(60)
                    ).spread(120).position(new Position.Relative(0.5, 0.1))
                            .sizes(new Size(6, 5f, 0.2f), new Size(10, 6f, 0.25f))
                            .timeToLive(2500);
                    break;
            }
            konfetti.start(factory.build());
        } catch (Throwable t) {
            Log.w("CreationFragment", "播放动效失败: " + t.getMessage());
        }
    }

    /**
     * Skips the write when the view is null, so layouts without a given status view still work.
     */
    private void safeSetText(TextView tv, String s) { if (tv != null) tv.setText(s); }

    /**
     * Below API 33 notifications count as granted because no runtime permission exists there. On
     * such a device only RECORD_AUDIO decides.
     */
    private boolean hasRecordingPrerequisites() {
        boolean audio = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean notify = Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        return audio && notify;
    }
    /**
     * Does nothing when the fragment is detached, because requireContext would throw. When
     * PermissionGate refuses another audio prompt, only a settings hint is shown and the flow
     * stops. Otherwise audio is requested, together with notifications on API 33 and above.
     */
    private void requestRecordingPermissions() {
        if (!isAdded()) return;
        if (!com.prilara.app.privacy.PermissionGate.mayRequest(this, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(requireContext(), "未开启录音权限，可在系统设置中开启", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissionsLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS});
        } else {
            requestPermissionsLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    // 添加手动高光标记
    private void recordManualHighlight(long timestampMs) {
        // Stores the timestamp and bumps the counter but does not refresh tvStateTriggers;
        // updateManualMarkCount does that.
        manualHighlights.add(timestampMs);
        manualMarkCount++;
        Log.d("CreationFragment", "手动标记高光: " + timestampMs + ", 总计: " + manualMarkCount);
    }

    /**
     * Shows the running count; for example, three marks give 标记：3.
     */
    private void updateManualMarkCount() { safeSetText(binding.tvStateTriggers, "标记：" + manualMarkCount); }

    /**
     * Clears the list and the counter together so they stay equal. updateRecordingUI calls this
     * each time it paints the recording state.
     */
    private void resetManualMarkCount() {
        manualHighlights.clear();
        manualMarkCount = 0;
        safeSetText(binding.tvStateTriggers, "触发：0");
    }

    // 初始化PC同步服务
    private void initPCSyncService() {
        // Builds the sync chain WebRTCService, FileTransferService, PCSyncService, each on the
        // application context, with the later ones taking the earlier ones as constructor
        // arguments. The same callback is given to getOrCreate and again to setCallback before
        // connectIfNeeded, and every callback method does nothing. Any exception leaves
        // pcSyncService null, which saveVideoToPC and submitGameRequest check before use.
        try {
            // 创建WebRTC回调
            WebRTCService.WebRTCCallback webRTCCallback = new WebRTCService.WebRTCCallback() {
                @Override
                public void onSignalingConnected() {
                    // WebRTC信令连接成功
                }

                @Override
                public void onSignalingDisconnected() {
                    // WebRTC信令断开连接
                }

                @Override
                public void onPeerConnected() {
                    // WebRTC点对点连接已建立
                }

                @Override
                public void onPeerDisconnected() {
                    // WebRTC点对点连接已断开
                }

                @Override
                public void onDataChannelOpen() {
                    // 数据通道已打开
                }

                @Override
                public void onDataChannelClosed() {
                    // 数据通道已关闭
                }

                @Override
                public void onReplyReceived(String reply) {
                    // 收到PC回复消息
                }

                @Override
                public void onDataChannelError(String error) {
                    // 数据通道错误
                }

                @Override
                public void onTransferProgress(int totalChunks, int sentChunks) {
                    // 文件传输进度更新
                }

                @Override
                public void onTransferComplete() {
                    // 文件传输完成
                }

                @Override
                public void onTransferError(String error) {
                    // 文件传输错误
                }
            };

            // 获取或创建WebRTC服务
            WebRTCService webRTCService = WebRTCService.getOrCreate(
                requireContext().getApplicationContext(),
                webRTCCallback
            );

            // 设置回调并按需连接
            webRTCService.setCallback(webRTCCallback);
            webRTCService.connectIfNeeded();

            // 初始化文件传输服务
            FileTransferService fileTransferService = new FileTransferService(
                requireContext().getApplicationContext(),
                webRTCService
            );

            // 创建PC同步服务
            pcSyncService = new PCSyncService(
                requireContext().getApplicationContext(),
                webRTCService,
                fileTransferService
            );

        } catch (Exception e) {
            Log.e("CreationFragment", "初始化PC同步失败", e);
        }
    }

    // 播放录制完成的视频
    private void playRecordedVideo(String videoPath) {
        // A missing file, or one under 1024 bytes, is taken to be still in progress and gets the
        // same wait message; a 512-byte file, for example, is rejected. A null path throws in new
        // File and ends in the outer catch with that message too. When no player handles the
        // intent, only a hint is shown.
        try {
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                // 视频可能正在生成中，给出友好提示
                Toast.makeText(requireContext(), "视频正在生成中，请稍后在素材库查看", Toast.LENGTH_LONG).show();
                return;
            }

            if (videoFile.length() < 1024) {
                // 视频文件太小，可能还在处理中
                Toast.makeText(requireContext(), "视频正在生成中，请稍后在素材库查看", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoPath), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(requireContext(), "请安装视频播放器或在素材库中查看视频", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Log.e("CreationFragment", "播放视频失败", e);
            Toast.makeText(requireContext(), "视频正在生成中，请稍后在素材库查看", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 滚动到录制结果区域
     */
    private void scrollToRecordingResult() {
        try {
            // 延迟执行滚动，确保UI更新完成
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (binding == null) return;
                if (binding.cardRecordingResult != null && binding.scrollView != null) {
                    // 使用smoothScrollTo实现平滑滚动
                    binding.scrollView.smoothScrollTo(0, binding.cardRecordingResult.getTop());
                } else if (binding.cardRecordingResult != null) {
                    // 如果scrollView找不到，让卡片获取焦点
                    binding.cardRecordingResult.requestFocus();
                }
            }, 300); // 延迟300ms确保布局更新完成
        } catch (Exception e) {
            Log.w("CreationFragment", "滚动到结果区域失败", e);
        }
    }

    /**
     * 生成录制视频的缩略图
     */
    private void generateVideoThumbnail(String videoPath) {
        try {
            if ( binding.ivVideoThumbnail != null) {
                // getFrameAtTime takes microseconds, so 1000000 asks for the frame at 1 s. A null
                // frame keeps the previous image. The retriever is released in finally so it is
                // freed even when setDataSource throws.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                retriever.setDataSource(videoPath);
                
                // 获取1秒处的帧作为缩略图
                Bitmap thumbnail = retriever.getFrameAtTime(1000000); // 1秒处
                if (thumbnail != null) {
                    binding.ivVideoThumbnail.setImageBitmap(thumbnail);
                }
                } finally {
                    retriever.release();
                }
            }
        } catch (Exception e) {
            Log.w("CreationFragment", "生成视频缩略图失败: " + e.getMessage());
        }
    }

    /**
     * 更新录制视频时长
     */
    private void updateVideoDuration(String videoPath) {
        try {
            if (binding.tvVideoDuration != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                retriever.setDataSource(videoPath);
                
                // The duration is a millisecond count as text. For example, 125500 gives 125 s,
                // shown as 02:05. Minutes are not capped, so a two-hour clip shows 120:00.
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (durationStr != null) {
                    long durationMs = Long.parseLong(durationStr);
                    long seconds = durationMs / 1000;
                    long minutes = seconds / 60;
                    seconds = seconds % 60;
                    
                    binding.tvVideoDuration.setText(String.format("时长: %02d:%02d", minutes, seconds));
                }
                } finally {
                    retriever.release();
                }
            }
        } catch (Exception e) {
            Log.w("CreationFragment", "获取视频时长失败: " + e.getMessage());
        }
    }

    /**
     * 更新高光检测结果数量
     */
    private void updateHighlightCount(String highlightsJson) {
        // Counts highlights by splitting the raw JSON on the word timestamp, without parsing it.
        // For example, "a timestamp b timestamp c" splits into three parts, giving 2. Every
        // occurrence counts, whatever key or value contains it. Null or empty input gives 0.
        try {
            if (binding.tvHighlightCount != null) {
                // 按 "timestamp" 出现次数估算高光数量
                int count = 0;
                if (highlightsJson != null && !highlightsJson.isEmpty()) {
                    String[] parts = highlightsJson.split("timestamp");
                    count = parts.length - 1;
                }
                
                binding.tvHighlightCount.setText("高光: " + count + "个精彩时刻");
            }
        } catch (Exception e) {
            Log.w("CreationFragment", "更新高光数量失败: " + e.getMessage());
        }
    }

    /**
     * 保存视频到PC端
     */
    private void saveVideoToPC(String videoPath) {
        // Needs the service from initPCSyncService and an existing file. The Material gets type
        // "video", the path, the current file size and a title stamped with the time as
        // yyyyMMdd_HHmmss. The progress listener is set right before each sync because
        // submitGameRequest sets its own listener on the same service.
        if (pcSyncService == null) {
            Toast.makeText(requireContext(), "PC同步服务未就绪", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                Toast.makeText(requireContext(), "视频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 创建Material对象（适配PCSyncService接口）
            String title = "录制视频_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
            Material material = new Material(
                0,
                title,
                createTime,
                "",
                null,
                0,
                null,
                "video",
                videoPath,
                videoFile.length()
            );
            
            // 设置同步进度监听器
            pcSyncService.setOnSyncProgressListener(new PCSyncService.OnSyncProgressListener() {
                @Override
                public void onSyncStarted(PCSyncService.SyncTask task) {
                    // Sync callbacks may not arrive on the main thread, so toasts are posted with
                    // runOnUiThread. getActivity and isAdded are both checked because the fragment
                    // may be detached by the time a result arrives.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "开始上传到PC...", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onSyncProgress(PCSyncService.SyncTask task, int progress) {
                    // 可以在这里显示进度
                }

                @Override
                public void onSyncCompleted(PCSyncService.SyncTask task) {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "✅ 已保存到PC", Toast.LENGTH_SHORT).show();
                        // The success announcement goes through speakTts, so it cuts off any
                        // speech still playing.
                        speakTts("视频已成功保存到PC端");
                    });
                }

                @Override
                public void onSyncFailed(PCSyncService.SyncTask task, String error) {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "保存失败: " + error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onSyncCancelled(PCSyncService.SyncTask task) {
                    // 同步被取消
                }

                @Override
                public void onBatchSyncProgress(int current, int total) {
                    // 批量同步进度
                }

                @Override
                public void onBatchSyncCompleted(List<PCSyncService.SyncTask> completedTasks, List<PCSyncService.SyncTask> failedTasks) {
                    // 批量同步完成
                }
            });
            
            // 使用Material对象进行同步
            String taskId = pcSyncService.syncMaterialToPC(material, false);
            Log.d("CreationFragment", "启动PC同步任务: " + taskId);
            
        } catch (Exception e) {
            Toast.makeText(requireContext(), "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("CreationFragment", "保存视频到PC失败", e);
        }
    }

    /**
     * 显示游戏请求表单
     */
    private void showGameRequestForm() {
        // Builds the form in code: a vertical LinearLayout holding an intro text, the game name
        // field, the type spinner and an optional contact field. Padding and margin values are raw
        // pixels.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("请求新增游戏支持");
        
        // 创建输入布局
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 40, 50, 10);
        
        // 说明文字与游戏名称输入
        TextView tvInfo = new TextView(requireContext());
        tvInfo.setText("请填写您希望支持的游戏信息，我们会尽快评估并添加支持：");
        tvInfo.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text_secondary));
        tvInfo.setPadding(0, 0, 0, 20);
        layout.addView(tvInfo);
        
        EditText etGameName = new EditText(requireContext());
        etGameName.setHint("游戏名称（如：崩坏：星穹铁道）");
        etGameName.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.dark_primary)));
        etGameName.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
        etGameName.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text_hint));
        layout.addView(etGameName);
        
        // 游戏类型选择
        TextView tvType = new TextView(requireContext());
        tvType.setText("游戏类型：");
        tvType.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text_secondary));
        tvType.setPadding(0, 20, 0, 10);
        layout.addView(tvType);
        
        Spinner spinnerType = new Spinner(requireContext());
        // The spinner adapter and the submit handler share this array, so the selected position
        // maps straight back to the stored type string.
        String[] gameTypes = {"MOBA", "射击游戏", "RPG", "动作游戏", "策略游戏", "休闲游戏", "其他"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, gameTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        layout.addView(spinnerType);
        
        // 联系方式输入
        EditText etContact = new EditText(requireContext());
        etContact.setHint("联系方式（QQ/微信/邮箱，选填）");
        etContact.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.dark_primary)));
        etContact.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
        etContact.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text_hint));
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        contactParams.topMargin = 20;
        etContact.setLayoutParams(contactParams);
        layout.addView(etContact);
        
        builder.setView(layout);
        
        // 设置按钮
        builder.setPositiveButton("提交请求", (dialog, which) -> {
            // An empty name only shows a toast. The AlertDialog positive button still closes the
            // dialog, so the form has to be opened again.
            String gameName = etGameName.getText().toString().trim();
            String gameType = gameTypes[spinnerType.getSelectedItemPosition()];
            String contact = etContact.getText().toString().trim();
            
            if (gameName.isEmpty()) {
                Toast.makeText(requireContext(), "请输入游戏名称", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 提交游戏请求
            submitGameRequest(gameName, gameType, contact);
        });
        
        builder.setNegativeButton("取消", null);
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * 提交游戏请求
     */
    private void submitGameRequest(String gameName, String gameType, String contact) {
        // Formats the request as plain text, replacing an empty contact with 未提供 and adding the
        // current time. With a sync service it writes the text to a cache file named after the
        // current millisecond and uploads it as a "text" Material. An exception before the upload
        // starts, a reported sync failure, or no sync service at all sends the text to
        // saveGameRequestLocally instead.
        try {
            // 创建请求信息
            String requestInfo = String.format(
                "游戏名称: %s\n游戏类型: %s\n联系方式: %s\n请求时间: %s",
                gameName, gameType, contact.isEmpty() ? "未提供" : contact,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
            );
            
            // 如果PC同步服务可用，发送到PC端
            if (pcSyncService != null) {
                try {
                    // 创建文本文件保存请求
                    File requestFile = new File(requireContext().getCacheDir(), 
                        "game_request_" + System.currentTimeMillis() + ".txt");
                    
                    FileWriter writer = new FileWriter(requestFile);
                    writer.write(requestInfo);
                    writer.close();
                    
                    // 创建Material对象用于同步
                    String title = "游戏请求: " + gameName;
                    String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
                    Material material = new Material(
                        0,
                        title,
                        createTime,
                        "",
                        null,
                        0,
                        null,
                        "text",
                        requestFile.getAbsolutePath(),
                        requestFile.length()
                    );
                    
                    // 设置同步进度监听器
                    pcSyncService.setOnSyncProgressListener(new PCSyncService.OnSyncProgressListener() {
                        @Override
                        public void onSyncStarted(PCSyncService.SyncTask task) {
                            Activity activity = getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(() -> {
                                if (!isAdded()) return;
                                Toast.makeText(requireContext(), "正在发送请求到PC端...", Toast.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void onSyncProgress(PCSyncService.SyncTask task, int progress) {
                            // 可以显示进度
                        }

                        @Override
                        public void onSyncCompleted(PCSyncService.SyncTask task) {
                            Activity activity = getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(() -> {
                                if (!isAdded()) return;
                                Toast.makeText(requireContext(), "✅ 游戏请求已提交，感谢您的建议！", Toast.LENGTH_LONG).show();
                            });
                        }

                        @Override
                        public void onSyncFailed(PCSyncService.SyncTask task, String error) {
                            Activity activity = getActivity();
                            if (activity == null) return;
                            // A failed upload is saved locally on the UI thread, so the user sees
                            // the local-save toast rather than an error.
                            activity.runOnUiThread(() -> {
                                if (!isAdded()) return;
                                // 同步失败时，保存到本地
                                saveGameRequestLocally(requestInfo);
                            });
                        }

                        @Override
                        public void onSyncCancelled(PCSyncService.SyncTask task) {
                            // 同步被取消
                        }

                        @Override
                        public void onBatchSyncProgress(int current, int total) {
                            // 批量同步进度
                        }

                        @Override
                        public void onBatchSyncCompleted(List<PCSyncService.SyncTask> completedTasks, List<PCSyncService.SyncTask> failedTasks) {
                            // 批量同步完成
                        }
                    });
                    
                    // 启动同步任务
                    String taskId = pcSyncService.syncMaterialToPC(material, false);
                    Log.d("CreationFragment", "启动PC请求同步任务: " + taskId);
                    
                } catch (Exception e) {
                    saveGameRequestLocally(requestInfo);
                }
            } else {
                // PC端不可用，保存到本地
                saveGameRequestLocally(requestInfo);
            }
            
        } catch (Exception e) {
            Toast.makeText(requireContext(), "提交失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("CreationFragment", "提交游戏请求失败", e);
        }
    }
    
    /**
     * 保存游戏请求到本地
     */
    private void saveGameRequestLocally(String requestInfo) {
        try {
            // All requests are appended to one growing string under "requests" in game_requests.
            // Each entry is preceded by a blank line and a separator, so the first entry also
            // starts with them.
            SharedPreferences prefs = requireContext().getSharedPreferences("game_requests", Context.MODE_PRIVATE);
            String existingRequests = prefs.getString("requests", "");
            String newRequests = existingRequests + "\n\n--- 新请求 ---\n" + requestInfo;
            prefs.edit().putString("requests", newRequests).apply();
            
            Toast.makeText(requireContext(), "✅ 游戏请求已保存，将在下次连接PC时同步", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("CreationFragment", "保存游戏请求失败", e);
        }
    }

    /**
     * 设置高级选项UI
     */
    private void setupAdvancedSettings() {
        // Binds the sample-step spinner and the OCR switch to vidspark_prefs. initTts calls it, so
        // it runs only when an engine is first created.
        Context ctx = requireContext();
        SharedPreferences sp = ctx.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE);

        // 采样步长设置
        if (binding.spinnerSampleStep != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                ctx, R.array.sample_step_names, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.spinnerSampleStep.setAdapter(adapter);

            // 读取保存的采样步长（默认为2）
            int currentStep = sp.getInt("sample_step", 2);
            // The stored step defaults to 2, and names and values are matched by index. Entries
            // that are not integers are skipped, and with no match the second entry (index 1) is
            // selected.
            String[] values = getResources().getStringArray(R.array.sample_step_values);
            int selectedIndex = 1; // 未匹配时默认选择第二项
            for (int i = 0; i < values.length; i++) {
                try {
                    if (Integer.parseInt(values[i]) == currentStep) {
                        selectedIndex = i;
                        break;
                    }
                } catch (Throwable ignored) {}
            }
            binding.spinnerSampleStep.setSelection(selectedIndex, false);

            binding.spinnerSampleStep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String[] nums = getResources().getStringArray(R.array.sample_step_values);
                    if (position >= 0 && position < nums.length) {
                        try {
                            // Steps are clamped to 1..8 before saving; for example, a resource
                            // value of 10 is stored as 8 and 0 as 1. Non-numeric entries are
                            // ignored.
                            int step = Integer.parseInt(nums[position]);
                            // 限制范围 1-8
                            if (step < 1) step = 1;
                            if (step > 8) step = 8;
                            sp.edit().putInt("sample_step", step).apply();
                        } catch (Throwable ignored) {}
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        // OCR开关设置
        if (binding.switchOcr != null) {
            boolean ocrEnabled = sp.getBoolean("ocr_enabled", false);
            binding.switchOcr.setChecked(ocrEnabled);

            binding.switchOcr.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The switch state is saved on every change with no confirmation, and the toast
                // reports the new state.
                sp.edit().putBoolean("ocr_enabled", isChecked).apply();
                String message = isChecked ? "OCR识别已启用" : "OCR识别已关闭";
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing binding lets delayed work such as the scroll runnable see null. The engine is
        // stopped, shut down and reset so that initTts builds a new one for the next view.
        binding = null;
        if (tts != null) { tts.stop(); tts.shutdown(); tts = null; }
    }

    private void setupActions() {}

    private void setupRecordingControlsIfPresent() {}
}
