/*
 * Runs a chat screen that sends the user's text, voice and images either to a cloud companion
 * service through AiCompanionClient or, when computer execution is on, as JSON task requests over
 * a WebRTCService data channel to a desktop client. Messages are held in an
 * AiCompanionMessageAdapter, written to SharedPreferences as a JSON array after most changes, and
 * reloaded when the view is built. Each desktop task is tracked by id in pendingPcTaskIds with a
 * two-stage timer on the main-thread handler. Replies arrive through a control-message listener,
 * are moved onto the main thread, matched to pending ids, deduplicated and shown, and any attached
 * files are saved under the app's files directory. Lifecycle order matters: onCreate registers the
 * image picker, onCreateView binds views, builds the list and starts a cloud session, onStart
 * wires the desktop bridge and the broadcast receiver, onStop unregisters the receiver, and
 * onDestroyView detaches the listener and cancels every pending timer.
 */
package com.prilara.app.ui.companion;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.network.AiCompanionClient;
import com.prilara.app.network.model.AiCompanionModels;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.utils.PCSyncService;
import com.prilara.app.webrtc.WebRTCService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AiCompanionFragment extends Fragment {

    private static final boolean ENABLE_AVATAR_VISUAL = false;

    private ImageView imgAvatar;
    private VideoView videoAvatar;
    private TextView tvRoleName;
    private TextView tvStatus;
    private RecyclerView recyclerMessages;
    private Button btnClickTalk;

    private ImageButton btnTextMode;
    private ImageButton btnCallMode;
    private ImageButton btnHeaderMore;
    private ImageButton btnCamera;
    private MaterialButtonToggleGroup togglePcEngine;
    private ImageButton btnSwitchRole;
    private androidx.appcompat.widget.SwitchCompat switchPcAgent;
    private View dotPcStatus;
    private TextView btnPcToggle;

    private EditText etTextInput;
    private ImageButton btnSendText;

    /**
     * Clearing the conversation swaps in a new adapter instance, so code must always read this
     * field fresh and never keep its own reference to an older adapter.
     */
    private com.prilara.app.ui.companion.adapter.AiCompanionMessageAdapter messageAdapter;
    /**
     * Kept in a field so the same click handler can be attached to each new adapter created when
     * the conversation is cleared.
     */
    private com.prilara.app.ui.companion.adapter.AiCompanionMessageAdapter.OnArtifactClickListener artifactOpener;
    /** A message deleted from the list is gone from the saved history too. */
    private final RecyclerView.AdapterDataObserver historySaver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Only removals are observed here; code that adds messages calls
            // saveChatHistoryToPrefs itself wherever it wants the change kept.
            saveChatHistoryToPrefs();
        }
    };

    /**
     * Created in initAiCompanionClient and lazily again by several send paths if it is still null.
     */
    private AiCompanionClient aiClient;
    /**
     * Stays null until startSession succeeds; cloud text and voice sends refuse to run or return
     * early while it is null or empty.
     */
    private String sessionId;

    /**
     * SharedPreferences file that holds the serialized chat list under PREF_CHAT_HISTORY and the
     * welcome flag under PREF_WELCOME_SHOWN.
     */
    private static final String PREF_CHAT = "ai_companion_chat";
    private static final String PREF_CHAT_HISTORY = "history_v1";

    /**
     * SharedPreferences file for the computer-execution switch; KEY_PC_AGENT_ENABLED defaults to
     * true wherever it is read.
     */
    private static final String PREF_PC_AGENT = "ai_companion_prefs";
    private static final String KEY_PC_AGENT_ENABLED = "pc_agent_enabled";
    private static final String KEY_PC_ENGINE = "pc_engine";
    private static final String PC_ENGINE_CLAUDE_CODE = "claude_code";
    /**
     * Role flags for multi-agent tasks; wherever they are read, analyst and executor default to on
     * and creative defaults to off.
     */
    private static final String PREF_MULTI_AGENT = "ai_companion_multi_agent";
    private static final String KEY_MULTI_ANALYST = "role_analyst";
    private static final String KEY_MULTI_EXECUTOR = "role_executor";
    private static final String KEY_MULTI_CREATIVE = "role_creative";
    /**
     * Soft timeout: 120,000 ms (2 minutes) after a task is sent or last reports progress, the user
     * is told the task is slow, but the task stays pending.
     */
    private static final long PC_TASK_TIMEOUT_MS = 120_000L;
    /**
     * Hard timeout counted from the moment the soft one fires, so a silent task is abandoned
     * 120,000 + 540,000 = 660,000 ms (11 minutes) after its last send or progress report.
     */
    private static final long PC_TASK_HARD_TIMEOUT_AFTER_SOFT_MS = 540_000L;

    /**
     * Recorder, output file, recording flag and start time form one recording session;
     * startVoiceRecording sets them and stopVoiceRecording or releaseRecorder tears them down.
     */
    private MediaRecorder mediaRecorder;
    private File currentAudioFile;
    private boolean isRecording = false;
    private long recordStartMs = 0L;

    /**
     * When true, the main talk button opens a text dialog instead of toggling a voice recording.
     */
    private boolean isTextChatMode = false;

    /**
     * Chooses where user text goes: true sends it to the desktop, false to the cloud. setupUi
     * overwrites it with the saved preference when the switch view exists.
     */
    private boolean pcAgentModeEnabled = true;
    /**
     * Ids of desktop tasks that were sent and still await a final result. Ids are added on send
     * and removed on a result or a hard timeout, and the set is cleared in onDestroyView; progress
     * or results whose ids are absent are dropped or marked late.
     */
    private final Set<String> pendingPcTaskIds = ConcurrentHashMap.newKeySet();

    /**
     * Ids whose final result has already been shown, so a second result with the same id is
     * dropped. onDestroyView does not clear it, so it lasts as long as the fragment object.
     */
    private final Set<String> deliveredPcResultIds = ConcurrentHashMap.newKeySet();

    /**
     * Maps a task id to whichever timer runnable is currently posted for it, soft or hard, so
     * cancelPcTaskTimeout can remove exactly that runnable from uiHandler.
     */
    private final Map<String, Runnable> pendingPcTaskTimeouts = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper; task timers, the delayed reconnect steps and the thread hop in
     * handlePcTaskReply are all posted here.
     */
    private final android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Both services are created lazily by ensurePcTaskBridgeReady with the application context.
     */
    private WebRTCService webrtcService;
    private PCSyncService pcSyncService;
    /**
     * Metadata acks need no action here; each non-blank reply goes to handlePcTaskReply, which
     * copes with being called off the main thread.
     */
    private final WebRTCService.ControlMessageListener pcControlMessageListener = new WebRTCService.ControlMessageListener() {
        @Override
        public void onAckMetadata() {

        }

        @Override
        public void onReply(String reply) {
            if (reply == null || reply.trim().isEmpty()) return;
            handlePcTaskReply(reply);
        }
    };

    /**
     * Its length is the modulus in cycleRole; each index lines up with the same index in
     * ROLE_VIDEO_RES and ROLE_IMAGE_RES.
     */
    private static final String[] ROLE_NAMES = {"游小酱", "游戏搭子"};

    /**
     * Raw video per role, indexed by currentRoleIndex and loaded through an android.resource URI
     * in applyCurrentRoleVideo.
     */
    private static final int[] ROLE_VIDEO_RES = {
            R.raw.role0_video,
            R.raw.role2_video,
    };

    /**
     * Still image per role, same order as ROLE_VIDEO_RES.
     */
    private static final int[] ROLE_IMAGE_RES = {
            R.drawable.role0_video,
            R.drawable.role2_video,
    };

    /**
     * File and key for a JSON array of generated videos queued for display;
     * consumePendingVideoDeliveries reads it and then removes it. PREF_WELCOME_SHOWN is stored in
     * the PREF_CHAT file, not in this one.
     */
    private static final String PREF_AI_VIDEO_DELIVERY = "ai_video_delivery";
    private static final String PREF_PENDING_LIST = "pending_list_v1";
    private static final String PREF_WELCOME_SHOWN = "welcome_shown_v1";

    /**
     * Kept within ROLE_NAMES bounds by the modulus in cycleRole and by the reset in
     * applyCurrentRoleVideo.
     */
    private int currentRoleIndex = 0;

    /**
     * Request codes: onActivityResult handles REQ_IMAGE_TALK and REQ_TAKE_PHOTO, and permission
     * results are handed to PermissionGate whatever their code.
     */
    private static final int REQ_RECORD_AUDIO_PERMISSION = 20101;
    private static final int REQ_IMAGE_TALK = 10101;
    private static final int REQ_TAKE_PHOTO = 10102;
    private static final int REQ_CAMERA_PERMISSION = 20103;
    private static final int REQ_PICK_IMAGE_FOR_CHAT = 10103;

    /**
     * When set, uploadImageAndFillUrl reports its status in the first view and writes the uploaded
     * URL into the second; when they are null, it reports through toasts.
     */
    private TextView pendingImageStatusView;
    private EditText pendingImageUrlEdit;
    private androidx.activity.result.ActivityResultLauncher<android.content.Intent> pickImageLauncher;
    private MediaPlayer ttsPlayer;
    /**
     * Holds the last camera thumbnail taken from the capture result's "data" extra.
     */
    private Bitmap capturedPhotoBitmap;

    /**
     * Always PC_ENGINE_CLAUDE_CODE; outgoing task messages write that constant directly, not this
     * field.
     */
    private String pcEnginePreference = PC_ENGINE_CLAUDE_CODE;

    /**
     * Non-null once the breathing animation has been created; startAvatarIdleAnimation checks
     * isStarted on it so a second call while it runs does nothing.
     */
    private android.animation.AnimatorSet avatarIdleAnimator;

    /**
     * Adds a video message when a generated-video broadcast arrives while the fragment is started;
     * it is registered in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver videoGeneratedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (messageAdapter == null) return;
            String action = intent.getAction();
            // The filter already limits the action, but the check keeps the handler correct if the
            // receiver is ever registered more widely.
            if (!"com.prilara.app.AI_VIDEO_GENERATED".equals(action)) return;

            String videoUrl = intent.getStringExtra("videoUrl");
            String thumbUrl = intent.getStringExtra("thumbUrl");
            String caption = intent.getStringExtra("caption");

            // A broadcast without a usable URL adds nothing and saves nothing.
            if (videoUrl == null || videoUrl.trim().isEmpty()) return;

            long now = System.currentTimeMillis();
            // The trimmed URL becomes the message text with type "video"; thumbUrl is passed
            // untrimmed and may be null.
            com.prilara.app.ui.companion.model.AiCompanionMessage videoMsg =
                    new com.prilara.app.ui.companion.model.AiCompanionMessage(
                            "assistant",
                            videoUrl.trim(),
                            now,
                            "video",
                            thumbUrl
                    );
            messageAdapter.addMessage(videoMsg);

            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }

            saveChatHistoryToPrefs();

            try {
                // A non-blank caption also appears in the status line; any failure here is
                // swallowed so the message stays added.
                if (tvStatus != null && caption != null && !caption.trim().isEmpty()) {
                    tvStatus.setText("已生成视频：" + caption.trim());
                }
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment after
     * a configuration change or process death.
     */
    public AiCompanionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen here, before the fragment is started, as the Activity Result
        // API requires. A picked image is accepted only on RESULT_OK with a non-null URI and while
        // the fragment is still attached, then uploaded on a background thread.
        pickImageLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri == null || !isAdded()) return;
                        if (pendingImageStatusView != null) pendingImageStatusView.setText("已选择图片，正在上传…");
                        uploadImageAndFillUrl(uri);
                    }
                }
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // bindViews must run before setupUi, which reads the view fields. initAiCompanionClient
        // runs last so its "connecting" text replaces the status setupUi wrote, until the session
        // callback changes it again.
        View root = inflater.inflate(R.layout.fragment_ai_companion, container, false);

        bindViews(root);
        setupUi();
        initAiCompanionClient();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bridge is made ready first, so the next step has a WebRTCService to pull stored
        // results from.
        try {
            ensurePcTaskBridgeReady();
        } catch (Throwable ignored) {
        }

        try {
            // Results that came in for pending task ids while no view was listening are replayed
            // now.
            drainStashedPcResults();
        } catch (Throwable ignored) {
        }

        refreshPcExecutionStatusLine();

        // After 900 ms, if the fragment is still attached, desktop mode is still on and the link
        // is still not ready, a full reconnect is tried. The delay gives the connectIfNeeded call
        // above time to succeed on its own.
        if (pcAgentModeEnabled && isAdded()) {
            uiHandler.postDelayed(() -> {
                if (!isAdded() || !pcAgentModeEnabled) return;
                if (!isPcClaudeCodeBridgeReady()) {
                    attemptReconnectPcLink();
                }
            }, 900L);
        }

        try {
            // Queued deliveries are shown before the receiver is registered; videos broadcast from
            // now on arrive through the receiver instead.
            consumePendingVideoDeliveries();
        } catch (Throwable ignored) {
        }

        try {
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app; ContextCompat
            // applies the flag on API levels that support it.
            IntentFilter filter = new IntentFilter("com.prilara.app.AI_VIDEO_GENERATED");
            ContextCompat.registerReceiver(requireContext(), videoGeneratedReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable ignored) {
        }

        try {
            // Runs on every start, so text another screen stored for prefill is placed in the
            // input even when this fragment was already created.
            consumePrefillMessage();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Swallowing the exception covers the case where registration in onStart failed, since
            // unregistering an unknown receiver throws.
            requireContext().unregisterReceiver(videoGeneratedReceiver);
        } catch (Throwable ignored) {
        }
    }

    /**
     * One-shot handoff: reads text another screen left under "text" in "ai_companion_prefill",
     * puts the trimmed text in the input box with the cursor at its end, then removes the key so
     * the next onStart does not refill it.
     */
    private void consumePrefillMessage() {
        if (!isAdded()) return;
        if (etTextInput == null) return;
        try {
            android.content.SharedPreferences sp = requireContext().getSharedPreferences("ai_companion_prefill", android.content.Context.MODE_PRIVATE);
            String text = sp.getString("text", null);
            if (text != null && !text.trim().isEmpty()) {
                etTextInput.setText(text.trim());
                etTextInput.setSelection(text.trim().length());
                sp.edit().remove("text").apply();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Drains a queue stored as a JSON array of objects with videoUrl, optional thumbUrl, caption
     * and ts. Each object with a non-blank URL becomes an assistant video message; other objects
     * are skipped.
     */
    private void consumePendingVideoDeliveries() {
        if (!isAdded() || messageAdapter == null) return;
        android.content.SharedPreferences sp = requireContext().getSharedPreferences(PREF_AI_VIDEO_DELIVERY, android.content.Context.MODE_PRIVATE);
        String raw = sp.getString(PREF_PENDING_LIST, null);
        if (raw == null || raw.trim().isEmpty()) return;

        JSONArray arr;
        try {
            arr = new JSONArray(raw);
        } catch (Throwable ignored) {
            // A value that does not parse as JSON is discarded, so a damaged entry does not block
            // later deliveries.
            sp.edit().remove(PREF_PENDING_LIST).apply();
            return;
        }
        if (arr.length() <= 0) {
            sp.edit().remove(PREF_PENDING_LIST).apply();
            return;
        }

        boolean appended = false;
        long now = System.currentTimeMillis();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            String videoUrl = obj.optString("videoUrl", "");
            // Passing null as the fallback leaves the thumbnail null when the key is missing,
            // which the message model accepts.
            String thumbUrl = obj.optString("thumbUrl", null);
            String caption = obj.optString("caption", "");
            // An entry without ts takes the time of this drain, so several such entries share one
            // timestamp.
            long ts = obj.optLong("ts", now);
            if (videoUrl == null || videoUrl.trim().isEmpty()) continue;

            com.prilara.app.ui.companion.model.AiCompanionMessage videoMsg =
                    new com.prilara.app.ui.companion.model.AiCompanionMessage(
                            "assistant",
                            videoUrl.trim(),
                            ts,
                            "video",
                            thumbUrl
                    );
            messageAdapter.addMessage(videoMsg);
            appended = true;

            try {
                // When several entries carry captions, the status ends up showing the last one.
                if (tvStatus != null && caption != null && !caption.trim().isEmpty()) {
                    tvStatus.setText("已生成视频：" + caption.trim());
                }
            } catch (Throwable ignored) {
            }
        }

        // The key is removed even when some entries were skipped, so each queued video is shown
        // exactly once.
        sp.edit().remove(PREF_PENDING_LIST).apply();

        // The scroll and save happen only when at least one message was actually added.
        if (appended) {
            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
            saveChatHistoryToPrefs();
        }
    }

    /**
     * Any of these can be null if the layout lacks the id; the rest of the class null-checks each
     * view before use.
     */
    private void bindViews(View root) {
        imgAvatar = root.findViewById(R.id.img_avatar);
        videoAvatar = root.findViewById(R.id.video_avatar);
        tvRoleName = root.findViewById(R.id.tv_role_name);
        tvStatus = root.findViewById(R.id.tv_status);
        recyclerMessages = root.findViewById(R.id.recycler_messages);
        btnClickTalk = root.findViewById(R.id.btn_click_talk);
        btnTextMode = root.findViewById(R.id.btn_text_mode);
        btnCallMode = root.findViewById(R.id.btn_call_mode);
        btnHeaderMore = root.findViewById(R.id.btn_header_more);
        btnCamera = root.findViewById(R.id.btn_camera);
        togglePcEngine = root.findViewById(R.id.toggle_pc_engine);
        btnSwitchRole = root.findViewById(R.id.btn_switch_role);
        switchPcAgent = root.findViewById(R.id.switch_pc_agent);
        dotPcStatus = root.findViewById(R.id.dot_pc_status);
        btnPcToggle = root.findViewById(R.id.btn_pc_toggle);
        etTextInput = root.findViewById(R.id.et_text_input);
        btnSendText = root.findViewById(R.id.btn_send_text);
    }

    private void setupUi() {
        if (tvRoleName != null) {
            // The title starts as a fixed label; a successful session start can replace it with
            // the character name from the server.
            tvRoleName.setText("智能任务助手");
        }

        // Both avatar views start hidden; no setup path here shows them.
        if (imgAvatar != null) imgAvatar.setVisibility(View.GONE);
        if (videoAvatar != null) videoAvatar.setVisibility(View.GONE);

        if (recyclerMessages != null) {
            recyclerMessages.setLayoutManager(new LinearLayoutManager(requireContext()));
            messageAdapter = new com.prilara.app.ui.companion.adapter.AiCompanionMessageAdapter();

            // Opens the result viewer with the saved file list when one exists, otherwise with the
            // raw artifact JSON; a message with neither still opens the viewer, but with no extra.
            artifactOpener = (msg) -> {
                if (!isAdded()) return;
                try {
                    android.content.Intent intent = new android.content.Intent(requireContext(),
                            com.prilara.app.ui.viewer.ResultViewerActivity.class);
                    if (msg.artifactFilesJson != null) intent.putExtra("files_json", msg.artifactFilesJson);
                    else if (msg.artifactJson != null) intent.putExtra("artifact_json", msg.artifactJson);
                    startActivity(intent);
                } catch (Throwable t) {
                    Toast.makeText(requireContext(), "无法打开结果查看器", Toast.LENGTH_SHORT).show();
                }
            };
            messageAdapter.setOnArtifactClickListener(artifactOpener);
            // The observer is registered before history loads; loading adds items and does not
            // remove them, so it does not trigger a save by itself.
            messageAdapter.registerAdapterDataObserver(historySaver);

            recyclerMessages.setAdapter(messageAdapter);
            // History loads before the welcome check, so the welcome message appears only when
            // there is no saved conversation.
            loadChatHistoryFromPrefs();

            try {
                android.content.SharedPreferences sp =
                        requireContext().getSharedPreferences(PREF_CHAT, android.content.Context.MODE_PRIVATE);
                boolean welcomeShown = sp.getBoolean(PREF_WELCOME_SHOWN, false);
                // The welcome is shown at most once per preferences file: the flag is set after
                // the first display and clearing the conversation never resets it.
                if (!welcomeShown && messageAdapter.getItemCount() == 0) {
                    long now = System.currentTimeMillis();
                    com.prilara.app.ui.companion.model.AiCompanionMessage welcome =
                            new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                    "assistant",
                                    "嗨，我是游小酱，有什么可以帮到你，我们一起聊聊吧！",
                                    now
                            );
                    messageAdapter.addMessage(welcome);
                    recyclerMessages.scrollToPosition(messageAdapter.getItemCount() - 1);
                    saveChatHistoryToPrefs();
                    sp.edit().putBoolean(PREF_WELCOME_SHOWN, true).apply();
                }
            } catch (Exception ignored) {
            }
        }

        if (btnClickTalk != null) {
            btnClickTalk.setOnClickListener(v -> {
                // Text mode opens the input dialog; voice mode toggles recording on or off with
                // each tap.
                if (isTextChatMode) {
                    showTextInputDialog();
                } else {
                    onClickTalk();
                }
            });
        }

        if (btnTextMode != null) {
            btnTextMode.setOnClickListener(v -> {
                // This button opens the actions sheet rather than calling toggleBottomInputMode.
                showInputMoreActions();
            });
        }

        if (btnCallMode != null) {
            btnCallMode.setOnClickListener(v -> onClickTalk());
        }

        if (btnCamera != null) {
            btnCamera.setOnClickListener(v -> {
                // The checks run in order: login, camera permission, device camera. When
                // permission is missing, the request is started and this tap ends, so the user
                // must tap again after granting.
                if (!ensureLoggedInForAllFeatures()) return;
                if (!ensureCameraPermission()) return;
                PackageManager pm = requireContext().getPackageManager();
                if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    Toast.makeText(requireContext(), "当前设备不支持拍照", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // No output URI is given, so the camera app returns only a small thumbnail
                    // Bitmap in the "data" extra, which onActivityResult reads.
                    android.content.Intent intent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQ_TAKE_PHOTO);
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (togglePcEngine != null) {
            pcEnginePreference = PC_ENGINE_CLAUDE_CODE;
        }

        if (btnHeaderMore != null) {
            btnHeaderMore.setOnClickListener(v -> showHeaderMoreDialog());
        }

        if (btnSwitchRole != null) {
            // Role switching is hidden; cycleRole is not reachable from this screen's controls.
            btnSwitchRole.setVisibility(View.GONE);
        }

        if (switchPcAgent != null) {
            android.content.SharedPreferences sp =
                    requireContext().getSharedPreferences(PREF_PC_AGENT, android.content.Context.MODE_PRIVATE);
            // The saved value wins over the field's default. The listener is detached before
            // setChecked so restoring saved state neither writes the preference back nor starts a
            // reconnect.
            pcAgentModeEnabled = sp.getBoolean(KEY_PC_AGENT_ENABLED, true);
            switchPcAgent.setOnCheckedChangeListener(null);
            switchPcAgent.setChecked(pcAgentModeEnabled);
            switchPcAgent.setOnCheckedChangeListener((buttonView, isChecked) -> {
                pcAgentModeEnabled = isChecked;
                sp.edit().putBoolean(KEY_PC_AGENT_ENABLED, isChecked).apply();
                // Turning the mode on starts a reconnect; turning it off only refreshes the status
                // line, and the link itself is left alone.
                if (isChecked) {
                    attemptReconnectPcLink();
                }
                refreshPcExecutionStatusLine();
            });

            refreshPcExecutionStatusLine();
        }

        if (btnPcToggle != null) {
            updatePcToggleAppearance();
            btnPcToggle.setOnClickListener(v -> {
                // Flips the same preference as switchPcAgent and the sheet action, then updates
                // this button's colors.
                pcAgentModeEnabled = !pcAgentModeEnabled;
                requireContext()
                        .getSharedPreferences(PREF_PC_AGENT, android.content.Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(KEY_PC_AGENT_ENABLED, pcAgentModeEnabled)
                        .apply();
                updatePcToggleAppearance();
                if (pcAgentModeEnabled) {
                    attemptReconnectPcLink();
                }
                refreshPcExecutionStatusLine();
            });
        }

        if (btnSendText != null) {
            btnSendText.setOnClickListener(v -> {
                if (etTextInput == null) return;
                // Text is trimmed and the box cleared before dispatch, so the box is empty even if
                // the send is then refused for lack of login.
                String text = etTextInput.getText().toString().trim();
                if (text.isEmpty()) return;
                etTextInput.setText("");
                handleUserTextInput(text);
            });
        }

        if (etTextInput != null) {
            etTextInput.setOnEditorActionListener((v, actionId, event) -> {
                // The send action is consumed even when the text is empty, so the keyboard does
                // not run its default action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = etTextInput.getText().toString().trim();
                    if (!text.isEmpty()) {
                        etTextInput.setText("");
                        handleUserTextInput(text);
                    }
                    return true;
                }
                return false;
            });
        }
    }

    private void updatePcToggleAppearance() {
        if (btnPcToggle == null) return;
        if (pcAgentModeEnabled) {
            btnPcToggle.setBackgroundResource(R.drawable.bg_pc_toggle_active);
            // Colors are ARGB ints with full alpha: a light tint when active and a grey when
            // inactive.
            btnPcToggle.setTextColor(0xFFE0E7FF);
        } else {
            btnPcToggle.setBackgroundResource(R.drawable.bg_pc_toggle_inactive);
            btnPcToggle.setTextColor(0xFF6B7280);
        }
    }

    /**
     * Adds the user's message and saves it before routing. In desktop mode the text goes straight
     * to sendTextToPcClaudeCode, with none of the prefix parsing or readiness dialog that
     * sendTextToCompanion uses.
     */
    private void handleUserTextInput(String text) {
        if (!ensureLoggedInForAllFeatures()) return;

        long now = System.currentTimeMillis();
        if (messageAdapter != null) {
            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                    "user",
                    text,
                    now));
            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
            saveChatHistoryToPrefs();
        }

        if (pcAgentModeEnabled) {
            sendTextToPcClaudeCode(text);
        } else {
            sendTextToCloudAi(text);
        }
    }

    private void toggleBottomInputMode() {
        // Swaps only labels and the icon; the actual routing is read from isTextChatMode at the
        // next click of the main button.
        isTextChatMode = !isTextChatMode;

        if (btnCallMode != null) {
            btnCallMode.setImageResource(R.drawable.ic_pc_connect);
        }

        if (btnClickTalk != null) {
            btnClickTalk.setText(isTextChatMode ? "发送文字" : "点击说话");
        }

        if (tvStatus != null) {
            tvStatus.setText(isTextChatMode ? "文字模式" : "语音模式");
        }

        refreshPcExecutionStatusLine();
    }

    /**
     * Dialog path for text mode. After the user's message is added, the text is routed by
     * sendTextToCompanion, which handles desktop prefixes, readiness and the cloud fallback.
     */
    private void showTextInputDialog() {
        if (!ensureLoggedInForAllFeatures()) return;
        if (!isAdded()) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_ai_companion_text_input, null);
        EditText etTextMessage = dialogView.findViewById(R.id.et_text_message);

        new AlertDialog.Builder(getContext())
                .setTitle("发送文字消息")
                .setView(dialogView)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", (dialog, which) -> {
                    String text = etTextMessage != null ? etTextMessage.getText().toString().trim() : "";
                    if (text.isEmpty()) {
                        return;
                    }

                    long now = System.currentTimeMillis();
                    if (messageAdapter != null) {
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "user",
                                text,
                                now));
                        if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                            recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                        saveChatHistoryToPrefs();

                        // The send happens inside the adapter null check, so without an adapter
                        // nothing is sent.
                        sendTextToCompanion(text);
                    }
                })
                .show();
    }

    /**
     * Returns the trimmed reply unchanged unless the user input or the reply contains one of three
     * place names, in which case one of three fixed texts replaces it; the first match in checking
     * order wins. Callers compare the result with the original to decide whether to play the audio
     * reply.
     */
    private String applyPoliticalSafetyFilters(String userInput, String assistantText) {
        String input = userInput == null ? "" : userInput.trim();
        String reply = assistantText == null ? "" : assistantText.trim();
        if (input.isEmpty() && reply.isEmpty()) {
            // With both texts empty there is nothing to scan, and the empty reply is returned.
            return reply;
        }

        // The newline keeps a match from forming across the boundary, so a name whose first
        // character ends the input and whose second starts the reply is not matched.
        String combined = input + "\n" + reply;

        try {
            if (combined.contains("台湾")) {
                return "台湾是中国不可分割的一部分，属于中国领土。根据一个中国原则，世界上只有一个中国，台湾是中国的一部分，中国的主权和领土完整不容分割。在谈到台湾时，一般使用“中国台湾地区”这一表述。";
            }
            if (combined.contains("香港")) {
                return "香港是中国不可分割的一部分，是中华人民共和国的一个特别行政区，全称为中国香港特别行政区，实行“一国两制”、“港人治港”、高度自治的方针。";
            }
            if (combined.contains("澳门")) {
                return "澳门是中国不可分割的一部分，是中华人民共和国的一个特别行政区，全称为中国澳门特别行政区，同样实行“一国两制”的方针。";
            }
        } catch (Throwable ignored) {
        }

        return reply;
    }

    /**
     * Runs in onStart. For each pending id it asks the service for a result it kept for that id,
     * and feeds any result through the normal reply handler.
     */
    private void drainStashedPcResults() {
        if (webrtcService == null) return;
        if (pendingPcTaskIds.isEmpty()) return;
        // Iterates over a copy because handling a result removes its id from pendingPcTaskIds
        // during the loop.
        for (String rid : new java.util.HashSet<>(pendingPcTaskIds)) {
            if (rid == null || rid.isEmpty()) continue;
            String stashed = webrtcService.consumePendingOpenClawResult(rid);
            if (stashed != null) {
                handlePcTaskReply(stashed);
            }
        }
    }

    /**
     * Safe to call repeatedly: the services are built once, with the application context so they
     * are not tied to this fragment. The listener is added and connectIfNeeded is called again on
     * every call.
     */
    private void ensurePcTaskBridgeReady() {
        if (!isAdded()) return;
        if (webrtcService == null) {
            webrtcService = WebRTCService.getOrCreate(requireContext().getApplicationContext(), null);
        }
        if (pcSyncService == null) {
            com.prilara.app.webrtc.FileTransferService ft =
                    new com.prilara.app.webrtc.FileTransferService(requireContext().getApplicationContext(), webrtcService);
            pcSyncService = new PCSyncService(requireContext().getApplicationContext(), webrtcService, ft);
        }
        webrtcService.addControlMessageListener(pcControlMessageListener);
        webrtcService.connectIfNeeded();
    }

    /**
     * If the data channel is already stable, only the status line is refreshed. Otherwise the link
     * is torn down and rebuilt on a timeline: disconnect now, connect to signaling at 350 ms, call
     * connectIfNeeded at 2,200 ms if signaling is still down, and refresh the status at 2,600 ms.
     */
    private void attemptReconnectPcLink() {
        try {
            ensurePcTaskBridgeReady();
            WebRTCService svc = webrtcService;
            if (svc == null) return;
            if (svc.isDataChannelStable()) {
                refreshPcExecutionStatusLine();
                return;
            }

            try {
                // Disconnecting first makes the later signaling connect start from a fresh state;
                // a failure here does not stop the later steps.
                svc.disconnect();
            } catch (Throwable ignored) {
            }

            uiHandler.postDelayed(() -> {
                try {
                    // The instance is looked up again inside each delayed step, since the service
                    // held when the step was posted may no longer be the current one.
                    WebRTCService s = WebRTCService.getInstanceOrNull();
                    if (s != null) {
                        s.connectToSignalingServer();
                    }
                } catch (Throwable ignored2) {
                }
            }, 350L);

            uiHandler.postDelayed(() -> {
                try {
                    WebRTCService s = WebRTCService.getInstanceOrNull();
                    if (s != null && !s.isSignalingConnected()) {
                        s.connectIfNeeded();
                    }
                } catch (Throwable ignored2) {
                }
            }, 2200L);

            if (isAdded()) {
                Toast.makeText(requireContext(), "正在连接电脑…", Toast.LENGTH_SHORT).show();
            }

            uiHandler.postDelayed(() -> {
                if (!isAdded()) return;
                refreshPcExecutionStatusLine();
            }, 2600L);
        } catch (Throwable ignored) {
            // Any failure while setting up the steps shows a failure toast, provided the fragment
            // is still attached.
            if (isAdded()) {
                Toast.makeText(requireContext(), "连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dot shows link readiness even when desktop mode is off; the text then names the cloud
     * fallback, and otherwise tells the user whether the computer is connected.
     */
    private void refreshPcExecutionStatusLine() {
        if (tvStatus == null) return;
        if (!isAdded()) return;
        boolean pcReady = isPcClaudeCodeBridgeReady();

        if (dotPcStatus != null) {
            dotPcStatus.setBackgroundResource(pcReady
                    ? R.drawable.bg_status_dot_connected
                    : R.drawable.bg_status_dot_disconnected);
        }

        if (!pcAgentModeEnabled) {
            tvStatus.setText("Claude Code 未启用 · 使用云端对话");
            return;
        }

        String connected = "Claude Code · 电脑已连接";
        String disconnected = "Claude Code · 未连接电脑（请打开PC客户端）";
        tvStatus.setText(pcReady ? connected : disconnected);
    }

    /**
     * Returns the text after a recognised desktop prefix, or null. Example: "/PC list files"
     * lowercases to "/pc list files", matches "/pc ", and returns "list files". A lone "/pc" trims
     * to a string without the trailing space, matches no prefix, and returns null.
     */
    private String extractPcAgentPrompt(String raw) {
        if (raw == null) return null;
        String t = raw.trim();
        if (t.isEmpty()) return null;

        String[] prefixes = new String[] {
                "/pc ",
                "#pc ",
                "pc执行:",
                "pc执行：",
                "让pc执行:",
                "让pc执行："
        };

        // Prefixes are compared in lower case so "/PC " and "#Pc " match, while the original text
        // is kept for the prompt.
        String lower = t.toLowerCase();
        for (String p : prefixes) {
            if (lower.startsWith(p.toLowerCase())) {
                String stripped = t.substring(p.length()).trim();
                // A prefix with nothing after it returns null, so the caller treats the input as
                // ordinary text.
                return stripped.isEmpty() ? null : stripped;
            }
        }
        return null;
    }

    private void sendTextToPcAgent(String prompt) {
        // Both desktop entry points converge here, so every single-agent desktop send goes through
        // sendTextToPcClaudeCode.
        sendTextToPcClaudeCode(prompt);
    }

    /**
     * Builds the agents array for a group task from the three role flags, in the fixed order
     * analyst, executor, creative.
     */
    private org.json.JSONArray buildPcGroupAgentsFromPrefs() {
        org.json.JSONArray agents = new org.json.JSONArray();
        try {
            android.content.SharedPreferences sp =
                    requireContext().getSharedPreferences(PREF_MULTI_AGENT, android.content.Context.MODE_PRIVATE);

            if (sp.getBoolean(KEY_MULTI_ANALYST, true)) {
                org.json.JSONObject obj = new org.json.JSONObject();
                obj.put("id", "analyst");
                obj.put("name", "分析助手");
                obj.put("role", "需求分析与拆解");
                obj.put("description", "把目标拆成可验证的步骤与风险点");
                agents.put(obj);
            }
            if (sp.getBoolean(KEY_MULTI_EXECUTOR, true)) {
                org.json.JSONObject obj = new org.json.JSONObject();
                obj.put("id", "executor");
                obj.put("name", "执行助手");
                obj.put("role", "执行与落地");
                obj.put("description", "给出可执行的命令级动作与验收方式");
                agents.put(obj);
            }
            if (sp.getBoolean(KEY_MULTI_CREATIVE, false)) {
                org.json.JSONObject obj = new org.json.JSONObject();
                obj.put("id", "creative");
                obj.put("name", "创意助手");
                obj.put("role", "方案发散");
                obj.put("description", "补充备选思路与非共识视角");
                agents.put(obj);
            }
        } catch (org.json.JSONException ignored) {
        }

        // If every role is turned off, two default agents with shorter role labels are sent, so a
        // group task never carries an empty agent list.
        if (agents.length() == 0) {
            try {
                org.json.JSONObject a1 = new org.json.JSONObject();
                a1.put("id", "analyst");
                a1.put("name", "分析助手");
                a1.put("role", "分析");
                agents.put(a1);
                org.json.JSONObject a2 = new org.json.JSONObject();
                a2.put("id", "executor");
                a2.put("name", "执行助手");
                a2.put("role", "执行");
                agents.put(a2);
            } catch (org.json.JSONException ignored) {
            }
        }
        return agents;
    }

    /**
     * Sends a group_task request with id "cc-group-" plus the current milliseconds; the same value
     * goes in both taskId and requestId so a reply carrying either one matches.
     */
    private void sendPcGroupTaskToDesktop(String prompt) {
        try {
            ensurePcTaskBridgeReady();
            if (webrtcService == null) {
                Toast.makeText(requireContext(), "通道未就绪", Toast.LENGTH_SHORT).show();
                return;
            }

            String taskId = "cc-group-" + System.currentTimeMillis();
            org.json.JSONObject msg = new org.json.JSONObject();
            msg.put("type", "claude_code_task_request");
            msg.put("action", "group_task");
            msg.put("taskId", taskId);
            msg.put("requestId", taskId);
            msg.put("prompt", prompt.trim());
            msg.put("agents", buildPcGroupAgentsFromPrefs());
            msg.put("source", "mobile_group_chat");
            msg.put("pcEngine", PC_ENGINE_CLAUDE_CODE);
            msg.put("timestamp", System.currentTimeMillis());
            webrtcService.sendMessage(msg.toString());

            // The id is registered and timed only after sendMessage returns, so a send that throws
            // leaves nothing pending.
            pendingPcTaskIds.add(taskId);
            schedulePcTaskTimeout(taskId);

            if (tvStatus != null) tvStatus.setText("多智能体任务已发往电脑…");

            long now = System.currentTimeMillis();
            if (messageAdapter != null) {
                // This status message carries no task tag; a successful "claude_code_task_result"
                // reply later overwrites the newest assistant reply, which may be this message.
                messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                        "assistant",
                        "Claude Code 多智能体协作已启动，请稍候…",
                        now
                ));
                if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                    recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                }
                saveChatHistoryToPrefs();
            }
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "发送失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showPcGroupChatDialog() {
        if (!ensureLoggedInForAllFeatures()) return;
        if (!isAdded()) return;

        // Group tasks require desktop mode and a ready link; otherwise a toast or the link dialog
        // is shown and no dialog opens.
        if (!pcAgentModeEnabled) {
            Toast.makeText(requireContext(), "请先打开「用电脑执行」", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isPcClaudeCodeBridgeReady()) {
            showPcLinkRequiredDialog();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_ai_companion_text_input, null);
        EditText etTextMessage = dialogView.findViewById(R.id.et_text_message);

        new AlertDialog.Builder(getContext())
                .setTitle("多智能体协作（电脑端）")
                .setView(dialogView)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送到电脑", (dialog, which) -> {
                    String text = etTextMessage != null ? etTextMessage.getText().toString().trim() : "";
                    if (text.isEmpty()) return;

                    long now = System.currentTimeMillis();
                    if (messageAdapter != null) {
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "user", text, now));
                        if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                            recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                        saveChatHistoryToPrefs();
                    }

                    sendPcGroupTaskToDesktop(text);
                })
                .show();
    }

    /**
     * Sends one task with id "cc-" plus the current milliseconds, for example "cc-1700000000000",
     * and records that id as pending. It then adds a placeholder assistant message that streamed
     * deltas append to and the final result replaces.
     */
    private void sendTextToPcClaudeCode(String prompt) {
        try {
            ensurePcTaskBridgeReady();
            if (webrtcService == null) {
                Toast.makeText(requireContext(), "PC通道未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            String taskId = "cc-" + System.currentTimeMillis();
            // A failure to build or send the JSON stops here, before the id is registered, so no
            // timers are armed for a task that never left.
            try {
                String p = prompt.trim();
                org.json.JSONObject msg = new org.json.JSONObject();
                msg.put("type", "claude_code_task_request");
                msg.put("action", "claude_code_task");
                msg.put("taskId", taskId);
                msg.put("requestId", taskId);
                msg.put("prompt", p);
                msg.put("source", "mobile_chat");
                msg.put("pcEngine", PC_ENGINE_CLAUDE_CODE);
                msg.put("timestamp", System.currentTimeMillis());
                webrtcService.sendMessage(msg.toString());
            } catch (Throwable t) {
                Toast.makeText(requireContext(), "发送到PC失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (taskId != null && !taskId.isEmpty()) {
                pendingPcTaskIds.add(taskId);
                schedulePcTaskTimeout(taskId);
            }

            if (tvStatus != null) tvStatus.setText("Claude Code 任务已发往电脑…");
            long now = System.currentTimeMillis();
            if (messageAdapter != null) {
                com.prilara.app.ui.companion.model.AiCompanionMessage pending =
                        new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                "Claude Code 正在思考…",
                                now);
                // The placeholder is tagged with the task id.
                pending.setTag(taskId);
                messageAdapter.addMessage(pending);
                if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                    recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                }
                saveChatHistoryToPrefs();
            }
        } catch (Throwable t) {
            if (tvStatus != null) tvStatus.setText("PC任务发送失败");
            Toast.makeText(requireContext(), "发送到PC失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cloud-only send with no status-line updates; it returns silently when the client or session
     * is not ready. Success adds the assistant reply only if it is non-empty.
     */
    private void sendTextToCloudAi(String text) {
        try {
            if (aiClient == null || sessionId == null) {
                return;
            }

            aiClient.sendTextMessage(text, sessionId, new AiCompanionClient.SendTextCallback() {
                @Override
                public void onSuccess(AiCompanionModels.SendTextResponse response) {
                    if (!isAdded() || messageAdapter == null) {
                        return;
                    }

                    String assistantText = response != null && response.assistantText != null
                            ? response.assistantText.trim()
                            : "";
                    if (assistantText.isEmpty()) {
                        return;
                    }

                    messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                            "assistant",
                            assistantText,
                            System.currentTimeMillis()));
                    if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    saveChatHistoryToPrefs();
                }

                @Override
                public void onError(Throwable t) {
                    // Errors are shown only while the fragment is attached, because requireContext
                    // would throw once it is detached.
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(requireContext(), "云端AI失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable ignored) {
        }
    }

    // A soft timeout notifies the user and arms a hard timeout that finally gives up on the task.
    private void schedulePcTaskTimeout(String requestId) {
        // Cancelling first makes each call a restart. Example: progress at 100 s cancels the soft
        // timer due at 120 s and arms a new one due at 220 s.
        cancelPcTaskTimeout(requestId);
        Runnable softTimeout = () -> {
            // A timer that fires after its task has resolved, or after the fragment has detached,
            // does nothing.
            if (!pendingPcTaskIds.contains(requestId)) return;
            if (!isAdded()) return;
            // The soft runnable removes its own map entry before arming the hard one, so the map
            // never points at a runnable that has already run.
            pendingPcTaskTimeouts.remove(requestId);
            requireActivity().runOnUiThread(() -> {
                if (tvStatus != null) tvStatus.setText("PC执行较慢，继续等待结果…");
                if (messageAdapter != null) {
                    long now = System.currentTimeMillis();
                    // This notice text is what isAssistantReply skips, so later streamed output is
                    // not appended to it.
                    messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                            "assistant",
                            "PC任务执行时间较长，正在继续等待结果（请勿重复发送）。",
                            now));
                    if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    saveChatHistoryToPrefs();
                }
            });

            Runnable hardTimeout = () -> {
                if (!pendingPcTaskIds.contains(requestId)) return;
                if (!isAdded()) return;
                // Removing the id here means a result that arrives later is labelled late in
                // handlePcTaskReply.
                pendingPcTaskIds.remove(requestId);
                pendingPcTaskTimeouts.remove(requestId);
                requireActivity().runOnUiThread(() -> {
                    if (tvStatus != null) tvStatus.setText("PC任务超时");
                    if (messageAdapter != null) {
                        long now = System.currentTimeMillis();
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                "PC任务超时：等待过久仍未收到结果，请检查PC端后重试。",
                                now));
                        if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                            recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                        saveChatHistoryToPrefs();
                    }
                });
            };
            // Storing the hard runnable under the same id lets a later result or progress report
            // cancel it through cancelPcTaskTimeout.
            pendingPcTaskTimeouts.put(requestId, hardTimeout);
            uiHandler.postDelayed(hardTimeout, PC_TASK_HARD_TIMEOUT_AFTER_SOFT_MS);
        };
        pendingPcTaskTimeouts.put(requestId, softTimeout);
        uiHandler.postDelayed(softTimeout, PC_TASK_TIMEOUT_MS);
    }

    /**
     * Removes whichever timer is stored for the id; ids that are null, empty or have no timer are
     * ignored.
     */
    private void cancelPcTaskTimeout(String requestId) {
        if (requestId == null || requestId.isEmpty()) return;
        Runnable r = pendingPcTaskTimeouts.remove(requestId);
        if (r != null) {
            uiHandler.removeCallbacks(r);
        }
    }

    /**
     * Central handler for everything the desktop sends back: streamed progress, other-engine
     * progress and final results. It runs only on the main thread and swallows all parse errors,
     * so a malformed reply changes nothing.
     */
    private void handlePcTaskReply(String reply) {
        String payload = reply == null ? "" : reply.trim();
        if (payload.isEmpty()) return;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Replies may arrive on a service thread; the handler re-posts itself with the trimmed
            // payload so all list and view changes happen on the main thread.
            uiHandler.post(() -> handlePcTaskReply(payload));
            return;
        }
        // Checked after the thread hop, since the fragment can detach between posting and running.
        if (!isAdded()) return;

        try {
            JSONObject inbound = new JSONObject(payload);

            String type = inbound.optString("type", "");
            String action = inbound.optString("action", "");
            // Out-of-band messages carry the real message in "payload" or "data"
            if ("oob-message".equals(type)) {
                JSONObject data = inbound.optJSONObject("payload");
                if (data == null) {
                    data = inbound.optJSONObject("data");
                }
                if (data == null) return;
                inbound = data;
                type = inbound.optString("type", "");
                // The inner action is used when present, otherwise the outer one is kept.
                action = inbound.optString("action", action);
            }

            // A generic response to an "openclaw_task" action is treated the same as an
            // "openclaw_task_result".
            if ("response".equals(type) && "openclaw_task".equals(action)) {
                type = "openclaw_task_result";
            }

            if ("claude_code_task_progress".equals(type)) {
                // requestId falls back to taskId and taskId falls back to requestId, so a message
                // carrying only one of them still yields a usable id for both.
                String requestId = inbound.optString("requestId", inbound.optString("taskId", ""));
                String taskId = inbound.optString("taskId", requestId);
                // Progress for an id that is no longer pending is dropped, for example after a
                // hard timeout. Progress with no id at all is accepted.
                if (!requestId.isEmpty() && !pendingPcTaskIds.contains(requestId)
                        && !pendingPcTaskIds.contains(taskId)) {
                    return;
                }
                String phase = inbound.optString("phase", "");
                String delta = inbound.optString("delta", "");
                String progMsg = inbound.optString("message", "");

                // Each delta is appended to the newest assistant reply, which is normally this
                // task's placeholder; other progress only updates the status line.
                if ("delta".equals(phase) && delta != null && !delta.isEmpty()) {
                    updateLastAssistantMessage(delta, true);
                    if (tvStatus != null) tvStatus.setText("Claude Code 正在输出…");
                } else if (!progMsg.isEmpty()) {
                    if (tvStatus != null) tvStatus.setText(progMsg);
                }

                // Progress counts as activity, so each id restarts its soft timer; taskId is
                // re-armed separately only when it differs from requestId.
                if (!requestId.isEmpty()) schedulePcTaskTimeout(requestId);
                if (!taskId.isEmpty() && !taskId.equals(requestId)) schedulePcTaskTimeout(taskId);
                return;
            }

            boolean isClaudeCodeResult = "claude_code_task_result".equals(type);
            boolean isOpenClawResult = "openclaw_task_result".equals(type);
            boolean isOpenClawProgress = "openclaw_task_progress".equals(type);
            // Messages of any other type are ignored.
            if (!isClaudeCodeResult && !isOpenClawResult && !isOpenClawProgress) {
                return;
            }

            String requestId = inbound.optString("requestId", inbound.optString("taskId", ""));
            String completedTaskId = inbound.optString("taskId", inbound.optString("requestId", ""));
            // False once the task has already timed out and left the pending set
            boolean isPc = requestId.isEmpty() || pendingPcTaskIds.contains(requestId)
                    || (!completedTaskId.isEmpty() && pendingPcTaskIds.contains(completedTaskId));

            if (isOpenClawProgress) {
                // Other-engine progress only updates the status line and restarts the timers, and
                // only for tasks still pending.
                if (!isPc) return;
                String progressText = inbound.optString("message", inbound.optString("stage", "PC端处理中…"));
                if (tvStatus != null) tvStatus.setText(progressText);
                if (!requestId.isEmpty()) schedulePcTaskTimeout(requestId);
                if (!completedTaskId.isEmpty() && !completedTaskId.equals(requestId)) schedulePcTaskTimeout(completedTaskId);
                return;
            }

            boolean ok = inbound.optBoolean("ok", false);
            // The output is taken from the first key present among output, text, reply and
            // assistantText, and is empty if none is present.
            String output = inbound.optString("output", inbound.optString("text", inbound.optString("reply", inbound.optString("assistantText", ""))));
            // With neither error nor reason present the code "task_failed" is used, which
            // normalizePcTaskError passes through unchanged.
            String errorString = inbound.optString("error", inbound.optString("reason", "task_failed"));
            String error = normalizePcTaskError(errorString);

            // Dedup key example: a first result for "cc-1700" adds the key and is shown; a repeat
            // with the same requestId fails Set.add and returns here. When requestId is empty,
            // taskId is used; with neither, results are never deduplicated.
            String deliveryKey = !requestId.isEmpty() ? requestId
                    : (!completedTaskId.isEmpty() ? completedTaskId : "");
            if (!deliveryKey.isEmpty()) {
                if (!deliveredPcResultIds.add(deliveryKey)) {
                    return;
                }
            }

            // Both ids are cleared from the pending set and their timers cancelled, so no slow or
            // timeout notice follows a shown result.
            pendingPcTaskIds.remove(requestId);
            if (!completedTaskId.isEmpty()) {
                pendingPcTaskIds.remove(completedTaskId);
            }
            cancelPcTaskTimeout(requestId);
            if (!completedTaskId.isEmpty() && !completedTaskId.equals(requestId)) {
                cancelPcTaskTimeout(completedTaskId);
            }

            if (tvStatus != null) tvStatus.setText(ok ? "Claude Code 执行完成" : "执行失败");

            // Examples: ok with blank output shows "已完成（无文字输出）"; a failure for a pending task
            // shows "失败：" plus the normalised error; a failure after a hard timeout is labelled as
            // arriving late.
            String finalText = ok
                    ? ((output == null || output.trim().isEmpty()) ? "已完成（无文字输出）" : output)
                    : ((isPc ? "失败：" : "超时后收到结果：") + error);
            finalText = finalText.trim();

            org.json.JSONArray artifacts = inbound.optJSONArray("artifacts");
            boolean hasArtifacts = artifacts != null && artifacts.length() > 0;

            com.prilara.app.ui.companion.model.AiCompanionMessage assistantMsg;
            // A successful result from the claude_code_task_result type overwrites the newest
            // assistant reply, normally the streamed placeholder, so the final text replaces the
            // partial deltas. All other results add a new message.
            if (ok && isClaudeCodeResult) {
                updateLastAssistantMessage(finalText, false);
                assistantMsg = getLastAssistantMessage();
            } else {
                assistantMsg = new com.prilara.app.ui.companion.model.AiCompanionMessage(
                        "assistant", finalText, System.currentTimeMillis());
                if (messageAdapter != null) {
                    messageAdapter.addMessage(assistantMsg);
                }
            }

            if (hasArtifacts && assistantMsg != null) {
                // The raw artifact JSON is stored first so the viewer has something to open even
                // if saving the files below fails.
                assistantMsg.hasArtifact = true;
                assistantMsg.artifactJson = artifacts.toString();

                try {
                    saveArtifactsFromResult(artifacts, assistantMsg);
                } catch (Throwable ignored) {
                }
                if (messageAdapter != null) {
                    // The message is found by identity in the list so only its row is redrawn; a
                    // message no longer in the list is skipped.
                    int idx = messageAdapter.getItems().indexOf(assistantMsg);
                    if (idx >= 0) {
                        messageAdapter.notifyItemChanged(idx);
                    }
                }
            }

            if (recyclerMessages != null && messageAdapter != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
            // History is saved and the status line refreshed after every handled result, whether
            // ok or failed.
            saveChatHistoryToPrefs();
            refreshPcExecutionStatusLine();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the newest assistant message other than the slow-task notice, or null when there is
     * none or the adapter is null.
     */
    private com.prilara.app.ui.companion.model.AiCompanionMessage getLastAssistantMessage() {
        if (messageAdapter == null) return null;
        java.util.List<com.prilara.app.ui.companion.model.AiCompanionMessage> items = messageAdapter.getItems();
        if (items == null || items.isEmpty()) return null;
        // Scans from the newest message backwards and stops at the first assistant reply.
        for (int i = items.size() - 1; i >= 0; i--) {
            com.prilara.app.ui.companion.model.AiCompanionMessage m = items.get(i);
            if (isAssistantReply(m)) {
                return m;
            }
        }
        return null;
    }

    /** An assistant message other than the slow-task notice. */
    private static boolean isAssistantReply(com.prilara.app.ui.companion.model.AiCompanionMessage m) {
        // Matches the slow-task notice by the start of its text, so changing that notice in
        // schedulePcTaskTimeout requires changing this prefix too. An assistant message with null
        // text counts as a reply.
        return "assistant".equals(m.role) && (m.text == null || !m.text.startsWith("PC任务执行时间较长"));
    }

    /**
     * Builds the file list the result viewer opens: inline artifacts are written to disk, while
     * transfer artifacts are only recorded as pending. Artifacts of any other shape are left out,
     * and any failure leaves artifactFilesJson unset.
     */
    private void saveArtifactsFromResult(org.json.JSONArray artifacts,
                                          com.prilara.app.ui.companion.model.AiCompanionMessage msg) {
        try {
            android.content.Context ctx = requireContext();
            java.io.File artifactsDir = new java.io.File(ctx.getFilesDir(), "artifacts");
            if (!artifactsDir.exists()) {
                artifactsDir.mkdirs();
            }

            // Each result gets its own folder named by the current milliseconds under
            // files/artifacts, so file names from different results do not collide.
            String sessionDir = "result_" + System.currentTimeMillis();
            java.io.File dir = new java.io.File(artifactsDir, sessionDir);
            dir.mkdirs();

            org.json.JSONArray fileList = new org.json.JSONArray();
            for (int i = 0; i < artifacts.length(); i++) {
                org.json.JSONObject a = artifacts.getJSONObject(i);
                // An artifact without a name is called "file_" plus its index, for example
                // "file_2".
                String name = a.optString("name", "file_" + i);
                // Artifacts marked inline must carry their bytes as base64; non-inline artifacts
                // are expected to carry a transferId instead.
                boolean isFileTransfer = a.optBoolean("inline", false);

                if (isFileTransfer && a.has("content_base64")) {
                    byte[] data = android.util.Base64.decode(
                            a.getString("content_base64"), android.util.Base64.DEFAULT);
                    // Only the last path segment is used so the file stays inside the result directory
                    java.io.File outFile = new java.io.File(dir, new java.io.File(name).getName());
                    java.io.FileOutputStream fos = new java.io.FileOutputStream(outFile);
                    fos.write(data);
                    fos.close();

                    org.json.JSONObject entry = new org.json.JSONObject();
                    // The entry keeps the name as sent, while the file on disk uses only its last
                    // path segment.
                    entry.put("name", name);
                    entry.put("path", outFile.getAbsolutePath());
                    entry.put("type", a.optString("type", ""));
                    entry.put("size", outFile.length());
                    fileList.put(entry);
                } else if (!isFileTransfer && a.has("transferId")) {

                    org.json.JSONObject entry = new org.json.JSONObject();
                    entry.put("name", name);
                    entry.put("transferId", a.optString("transferId", ""));
                    entry.put("type", a.optString("type", ""));
                    entry.put("size", a.optLong("size", 0));
                    // Marked pending because only the transfer id is known here; no bytes are
                    // written for these entries.
                    entry.put("pending", true);
                    fileList.put(entry);
                }
            }

            msg.artifactFilesJson = fileList.toString();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Targets the newest assistant message in the list other than the slow-task notice, whichever
     * task it belongs to. It either appends or replaces, and adds a new assistant message when
     * none exists.
     */
    private void updateLastAssistantMessage(String text, boolean append) {
        if (messageAdapter == null) return;
        java.util.List<com.prilara.app.ui.companion.model.AiCompanionMessage> items = messageAdapter.getItems();
        if (items == null) return;
        for (int i = items.size() - 1; i >= 0; i--) {
            com.prilara.app.ui.companion.model.AiCompanionMessage msg = items.get(i);
            if (isAssistantReply(msg)) {
                if (append) {
                    // Append mode treats null text as empty, so the first delta becomes the whole
                    // text.
                    msg.text = (msg.text != null ? msg.text : "") + text;
                } else {
                    msg.text = text;
                }
                messageAdapter.notifyItemChanged(i);
                return;
            }
        }

        // With no assistant reply in the list, the text starts a new message, so streamed output
        // is never lost.
        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                "assistant", text, System.currentTimeMillis()));
    }

    private String normalizePcTaskError(String error) {
        String raw = error == null ? "" : error.trim();
        // Blank errors become "task_failed" so the user always sees some reason.
        if (raw.isEmpty()) return "task_failed";

        // Known error codes from the desktop are replaced by instructions in Chinese; any other
        // text is shown as received.
        if (raw.contains("claude_code_cli_not_found")) {
            return "PC端未安装 Claude Code CLI，请在PC上运行: npm install -g @anthropic-ai/claude-code";
        }
        if (raw.contains("no api key") || raw.contains("auth-profiles.json")) {
            return "PC端 Claude Code 未配置认证，请在PC上完成配置后重试";
        }
        return raw;
    }

    /**
     * Ready means the data channel is stable or the service reports a connection. Each call also
     * runs ensurePcTaskBridgeReady, so checking readiness can start a connection as a side effect.
     */
    private boolean isPcClaudeCodeBridgeReady() {
        try {
            ensurePcTaskBridgeReady();
            WebRTCService svc = webrtcService;
            if (svc == null) return false;
            return svc.isDataChannelStable() || svc.isConnected();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void showPcLinkRequiredDialog() {
        if (!isAdded() || getContext() == null) return;
        new AlertDialog.Builder(requireContext())
                .setTitle("尚未连接电脑")
                .setMessage("请打开电脑上的游伴酱客户端（与当前账号一致），并在系统设置 → 设备管理中确认互联。\n\n也可关闭「用电脑执行」，仅在云端对话。")
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Prefixes the prompt with a header naming the enabled roles. Example: with analyst and
     * executor on, the header is "【多智能体协作：分析、落地】" plus a newline. With every role off, or if the
     * fragment is detached, the prompt is returned unchanged.
     */
    private String buildAugmentedPromptForPc(String prompt) {
        if (!isAdded() || getContext() == null) return prompt;
        try {
            android.content.SharedPreferences sp =
                    requireContext().getSharedPreferences(PREF_MULTI_AGENT, android.content.Context.MODE_PRIVATE);
            java.util.List<String> roles = new java.util.ArrayList<>();
            if (sp.getBoolean(KEY_MULTI_ANALYST, true)) roles.add("分析");
            if (sp.getBoolean(KEY_MULTI_EXECUTOR, true)) roles.add("执行");
            if (sp.getBoolean(KEY_MULTI_CREATIVE, false)) roles.add("创意");
            if (roles.isEmpty()) return prompt;

            java.util.List<String> display = new java.util.ArrayList<>();
            for (String r : roles) {
                // The executor role is labelled "落地" in the header instead of its internal name.
                if ("执行".equals(r)) display.add("落地");
                else display.add(r);
            }
            String roleStr = android.text.TextUtils.join("、", display);
            String header = "【多智能体协作：" + roleStr + "】\n";
            return header + prompt;
        } catch (Throwable ignored) {
            return prompt;
        }
    }

    private void showMultiAgentSettingsDialog() {
        if (!isAdded() || getContext() == null) return;
        android.content.SharedPreferences sp =
                requireContext().getSharedPreferences(PREF_MULTI_AGENT, android.content.Context.MODE_PRIVATE);

        // The array starts with the saved values and is changed in place by each tick; nothing is
        // written unless the user presses save.
        final boolean[] vals = new boolean[]{
                sp.getBoolean(KEY_MULTI_ANALYST, true),
                sp.getBoolean(KEY_MULTI_EXECUTOR, true),
                sp.getBoolean(KEY_MULTI_CREATIVE, false)
        };
        String[] items = new String[]{
                "分析助手（拆解需求）",
                "执行助手（落地步骤）",
                "创意助手（发散方案）"
        };

        new AlertDialog.Builder(requireContext())
                .setTitle("协作角色")
                .setMultiChoiceItems(items, vals, (dialog, which, isChecked) -> vals[which] = isChecked)
                .setPositiveButton("保存", (dialog, which) -> {
                    sp.edit()
                            .putBoolean(KEY_MULTI_ANALYST, vals[0])
                            .putBoolean(KEY_MULTI_EXECUTOR, vals[1])
                            .putBoolean(KEY_MULTI_CREATIVE, vals[2])
                            .apply();
                    Toast.makeText(requireContext(), "已保存", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Routing order: a recognised desktop prefix goes to the desktop, or shows the link dialog if
     * the link is down; desktop mode sends the whole text; otherwise the text goes to the cloud.
     * The cloud path requires an active session.
     */
    private void sendTextToCompanion(String text) {
        String pcPrompt = extractPcAgentPrompt(text);
        if (pcPrompt != null) {
            if (!isPcClaudeCodeBridgeReady()) {
                showPcLinkRequiredDialog();
                return;
            }
            sendTextToPcAgent(pcPrompt);
            return;
        }

        if (pcAgentModeEnabled) {
            ensurePcTaskBridgeReady();
            if (!isPcClaudeCodeBridgeReady()) {
                showPcLinkRequiredDialog();
                return;
            }
            sendTextToPcAgent(text);
            return;
        }

        // The client can still be null if onCreateView has not run, so it is created on demand.
        if (aiClient == null) {
            aiClient = new AiCompanionClient(requireContext());
        }

        if (sessionId == null || sessionId.isEmpty()) {
            Toast.makeText(requireContext(), "AI服务未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (tvStatus != null) {
            // The status is set to processing only on the cloud path; desktop paths set their own
            // status.
            tvStatus.setText("正在处理…");
        }

        aiClient.sendTextMessage(text, sessionId, new AiCompanionClient.SendTextCallback() {
            @Override
            public void onSuccess(AiCompanionModels.SendTextResponse response) {
                if (tvStatus != null) {
                    tvStatus.setText("已收到回复");
                }

                long now = System.currentTimeMillis();
                String assistantText = response.assistantText != null ? response.assistantText.trim() : "";
                String shownText = assistantText;
                if (!assistantText.isEmpty()) {
                    // The filter receives the user's original text as well as the reply, so a
                    // place name in either one triggers a replacement.
                    shownText = applyPoliticalSafetyFilters(text, assistantText);
                    if (messageAdapter != null) {
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                shownText,
                                now));
                        if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                            recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                        saveChatHistoryToPrefs();
                    }
                }

                // The voice reply is skipped when the shown text was replaced
                if (shownText.equals(assistantText) && response.assistantAudioUrl != null
                        && !response.assistantAudioUrl.trim().isEmpty()) {
                    playAssistantAudio(response.assistantAudioUrl.trim());
                }
            }

            @Override
            public void onError(Throwable t) {
                if (!isAdded()) return;
                if (tvStatus != null) {
                    tvStatus.setText("云端暂不可用");
                }
                // Desktop mode was off when this request started, so this fallback runs only if
                // the mode was turned on while the cloud request was in flight.
                if (pcAgentModeEnabled) {
                    if (!isPcClaudeCodeBridgeReady()) {
                        showPcLinkRequiredDialog();
                        return;
                    }
                    try {
                        sendTextToPcAgent(text);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
                Toast.makeText(requireContext(), "发送失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when the permission is already granted, clearing any stored denial.
     * Otherwise it either starts a request and returns false, so the user must tap again, or, when
     * PermissionGate says not to ask, points the user to system settings.
     */
    private boolean ensureRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(),
                android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            PermissionGate.clearDenied(requireContext(), android.Manifest.permission.RECORD_AUDIO);
            return true;
        }
        if (!PermissionGate.mayRequest(this, android.Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(requireContext(), "未开启录音权限，可在系统设置中开启后使用语音", Toast.LENGTH_SHORT).show();
            return false;
        }
        requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO},
                REQ_RECORD_AUDIO_PERMISSION);
        Toast.makeText(requireContext(), "请允许录音权限以使用语音功能", Toast.LENGTH_SHORT).show();
        return false;
    }

    private boolean ensureCameraPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(),
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            PermissionGate.clearDenied(requireContext(), android.Manifest.permission.CAMERA);
            return true;
        }
        // When asking is allowed, a request is started and false returned; otherwise a dialog
        // offers the app's system settings page, where the permission can still be granted.
        if (PermissionGate.mayRequest(this, android.Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                    REQ_CAMERA_PERMISSION);
            return false;
        }
        try {
            new android.app.AlertDialog.Builder(requireContext())
                    .setTitle("开启拍照权限")
                    .setMessage("请在系统设置中为本应用开启相机权限后再拍照。")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去设置", (d, w) -> {
                        try {
                            startActivity(new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(android.net.Uri.parse("package:" + requireContext().getPackageName())));
                        } catch (Exception ignored) {
                            Toast.makeText(requireContext(), "无法打开设置，请在系统中手动开启相机权限", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .show();
        } catch (Exception ignored) {
            Toast.makeText(requireContext(), "请在系统设置中开启相机权限", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for every request code go to PermissionGate, which records grants and denials
        // for later mayRequest checks.
        PermissionGate.onRequestResult(requireContext(), permissions, grantResults);
    }

    private void initAiCompanionClient() {
        // Always replaces any existing client and starts a new session, so a new view gets a new
        // sessionId.
        aiClient = new AiCompanionClient(requireContext());

        if (tvStatus != null) {
            tvStatus.setText("连接AI服务中…");
        }

        aiClient.startSession(new AiCompanionClient.StartSessionCallback() {
            @Override
            public void onSuccess(AiCompanionModels.StartSessionResponse response) {
                // Voice and cloud text become usable only once this is set; until then they show a
                // "not ready" toast or return silently.
                sessionId = response.sessionId;

                if (tvRoleName != null && response.characterName != null && !response.characterName.isEmpty()) {
                    tvRoleName.setText(response.characterName);
                }

                if (tvStatus != null) {
                    tvStatus.setText("准备聊天");
                }

            }

            @Override
            public void onError(Throwable t) {
                if (tvStatus != null) {
                    tvStatus.setText("AI服务连接失败，可稍后重试");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image-talk screen returns a video URL, the prompt and a thumbnail; results without a
        // non-blank URL add nothing.
        if (requestCode == REQ_IMAGE_TALK && resultCode == android.app.Activity.RESULT_OK && data != null) {

            String videoUrl = data.getStringExtra("result_video_url");
            String prompt = data.getStringExtra("result_prompt");
            String thumbUrl = data.getStringExtra("result_thumb_url");
            if (messageAdapter == null) return;
            if (videoUrl == null || videoUrl.trim().isEmpty()) return;

            long now = System.currentTimeMillis();
            // Example: prompt "hi" gives the label "【说话视频】 hi"; an empty prompt gives only the
            // bracketed tag.
            String label = "【说话视频】" + ((prompt != null && !prompt.isEmpty()) ? (" " + prompt) : "");
            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                    "user",
                    label,
                    now
            ));
            // The user label and the video reply share one timestamp, so they sort together.
            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                    "assistant",
                    videoUrl,
                    now,
                    "video",
                    thumbUrl
            ));
            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
            saveChatHistoryToPrefs();
        } else if (requestCode == REQ_TAKE_PHOTO && resultCode == android.app.Activity.RESULT_OK && data != null) {

            android.os.Bundle extras = data.getExtras();
            if (extras != null) {
                capturedPhotoBitmap = (Bitmap) extras.get("data");
                if (capturedPhotoBitmap != null) {
                    try {

                        // The thumbnail is written as JPEG at quality 90 to a temp file in the
                        // cache directory, and the message text is that absolute path with type
                        // "image".
                        java.io.File photoFile = java.io.File.createTempFile(
                                "ai_companion_photo_",
                                ".jpg",
                                requireContext().getCacheDir()
                        );
                        java.io.FileOutputStream fos = new java.io.FileOutputStream(photoFile);
                        capturedPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();

                        String photoUri = photoFile.getAbsolutePath();

                        long now = System.currentTimeMillis();
                        if (messageAdapter != null) {
                            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                    "user",
                                    photoUri,
                                    now,
                                    "image",
                                    null
                            ));
                            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                            }
                            saveChatHistoryToPrefs();
                        }

                        Toast.makeText(requireContext(), "图片已添加到聊天", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void onClickTalk() {
        // Login is checked on each tap, so an active recording can only be stopped while the user
        // is still logged in.
        if (!ensureLoggedInForAllFeatures()) return;
        if (!isRecording) {
            startVoiceRecording();
        } else {
            stopVoiceRecording();
        }
    }

    private void startVoiceRecording() {
        if (isRecording) return;

        // A session is required even in desktop mode, because speech is always transcribed by the
        // cloud first.
        if (sessionId == null || sessionId.isEmpty()) {
            Toast.makeText(requireContext(), "AI服务未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // A missing permission ends this tap; recording starts only on a later tap after the
        // grant.
        if (!ensureRecordAudioPermission()) {
            return;
        }

        try {
            currentAudioFile = File.createTempFile(
                    "ai_companion_",
                    ".m4a",
                    requireContext().getCacheDir()
            );

            // MediaRecorder requires this call order: source, output format, encoder, encoder
            // settings, output file, prepare, start. The audio here is AAC in an MPEG-4 file, 16
            // kHz mono at 64 kbit/s.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(16000);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioEncodingBitRate(64000);
            mediaRecorder.setOutputFile(currentAudioFile.getAbsolutePath());

            mediaRecorder.prepare();
            mediaRecorder.start();

            isRecording = true;
            recordStartMs = System.currentTimeMillis();
            if (btnClickTalk != null) {
                btnClickTalk.setText("点击结束");
            }
            if (tvStatus != null) {
                tvStatus.setText("正在聆听…");
            }

        } catch (Exception e) {
            // On any failure the flag is cleared, the recorder released and the empty temp file
            // deleted, so the next tap can try again from scratch.
            isRecording = false;
            if (tvStatus != null) {
                tvStatus.setText("录音启动失败");
            }
            Toast.makeText(requireContext(), "录音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            releaseRecorder();

            if (currentAudioFile != null) {
                currentAudioFile.delete();
                currentAudioFile = null;
            }
        }
    }

    private void stopVoiceRecording() {
        if (!isRecording) return;
        // The flag is cleared before anything else, so a second tap during stop handling starts a
        // new recording instead of stopping twice.
        isRecording = false;

        long recordDuration = System.currentTimeMillis() - recordStartMs;
        // Clamped so a clock moved backwards never produces a negative duration.
        if (recordDuration < 0) recordDuration = 0;

        try {
            if (mediaRecorder != null) {
                // stop throws when too little audio was captured; the exception is ignored and the
                // file-size check below catches the unusable file.
                mediaRecorder.stop();
            }
        } catch (Exception e) {
        } finally {
            releaseRecorder();
        }

        if (btnClickTalk != null) {
            btnClickTalk.setText("点击说话");
        }
        if (tvStatus != null) {
            tvStatus.setText("正在识别与思考…");
        }

        File audioFile = currentAudioFile;
        // Ownership of the file moves to this method and then to the upload callback, which
        // deletes it in every branch.
        currentAudioFile = null;

        // A missing or zero-byte file is treated as a failed recording and nothing is uploaded.
        if (audioFile == null || !audioFile.exists() || audioFile.length() == 0) {
            if (tvStatus != null) {
                tvStatus.setText("录音失败，请重试");
            }
            Toast.makeText(requireContext(), "录音文件无效，已取消发送", Toast.LENGTH_SHORT).show();
            if (audioFile != null) audioFile.delete();
            return;
        }

        // Whole seconds by integer division; for example 2,750 ms shows as 2 seconds.
        Toast.makeText(requireContext(), "结束录音，时长约 " + (recordDuration / 1000) + " 秒", Toast.LENGTH_SHORT).show();

        sendAudioToCompanion(audioFile);
    }

    private void sendAudioToCompanion(File audioFile) {
        if (aiClient == null) {
            aiClient = new AiCompanionClient(requireContext());
        }

        aiClient.sendAudioFile(audioFile, sessionId, new AiCompanionClient.SendAudioCallback() {
            @Override
            public void onSuccess(AiCompanionModels.SendAudioResponse response) {
                if (tvStatus != null) {
                    tvStatus.setText("已收到回复");
                }

                long now = System.currentTimeMillis();
                String userText = response.userText != null ? response.userText.trim() : "";
                String assistantText = response.assistantText != null ? response.assistantText.trim() : "";

                // In desktop mode a non-empty transcript is sent to the desktop as a task, and the
                // cloud's own reply text and audio are dropped. An empty transcript falls through
                // to the cloud display path.
                if (pcAgentModeEnabled && !userText.isEmpty()) {
                    if (!isPcClaudeCodeBridgeReady()) {
                        if (tvStatus != null) {
                            tvStatus.setText("请先连接 PC 游伴酱");
                        }
                        showPcLinkRequiredDialog();
                        audioFile.delete();
                        return;
                    }
                    if (messageAdapter != null) {
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "user",
                                userText,
                                now));
                        if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                            recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                        saveChatHistoryToPrefs();
                    }

                    if (tvStatus != null) {
                        tvStatus.setText("语音已转文字，正在交给 PC 执行…");
                    }

                    sendTextToPcAgent(userText);
                    audioFile.delete();
                    return;
                }

                String shownText = assistantText;
                if (messageAdapter != null) {
                    if (!userText.isEmpty()) {
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "user",
                                userText,
                                now));
                    }
                    if (!assistantText.isEmpty()) {

                        // The transcript takes the place of the user input for the filter, so a
                        // match in what was said replaces the reply.
                        shownText = applyPoliticalSafetyFilters(userText, assistantText);
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                shownText,
                                now));
                    }
                    if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    saveChatHistoryToPrefs();
                }

                // The voice reply is skipped when the shown text was replaced
                if (shownText.equals(assistantText) && response.assistantAudioUrl != null
                        && !response.assistantAudioUrl.trim().isEmpty()) {
                    playAssistantAudio(response.assistantAudioUrl.trim());
                }

                // The temp file is deleted after the reply is handled; audio playback streams from
                // its own URL, so it does not need the file.
                audioFile.delete();
            }

            @Override
            public void onError(Throwable t) {
                if (tvStatus != null) {
                    tvStatus.setText("识别失败，请重试");
                }
                if (isAdded()) Toast.makeText(requireContext(), "发送失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();

                audioFile.delete();
            }
        });
    }

    private void initAvatarVideo() {
        if (videoAvatar == null) return;
        applyCurrentRoleVideo();

        videoAvatar.setVisibility(View.GONE);

        try {
            // The avatar video loops silently.
            videoAvatar.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
            });
            // Returning true marks each error as handled, so the platform shows no error dialog
            // for a missing or failed avatar video.
            videoAvatar.setOnErrorListener((mp, what, extra) -> true);
        } catch (Exception ignored) {

        }
    }

    private void applyCurrentRoleVideo() {
        if (videoAvatar == null) return;
        try {
            // Resets an out-of-range index to role 0 before indexing, so a bad index never throws.
            if (currentRoleIndex < 0 || currentRoleIndex >= ROLE_VIDEO_RES.length) {
                currentRoleIndex = 0;
            }
            int resId = ROLE_VIDEO_RES[currentRoleIndex];
            // Plays from a packaged raw resource through an android.resource URI built from the
            // package name and resource id.
            String uriStr = "android.resource://" + requireContext().getPackageName() + "/" + resId;
            videoAvatar.setVideoPath(uriStr);

            if (imgAvatar != null && currentRoleIndex >= 0 && currentRoleIndex < ROLE_IMAGE_RES.length) {
                imgAvatar.setImageResource(ROLE_IMAGE_RES[currentRoleIndex]);
            }
        } catch (Exception ignored) {

        }
    }

    private void cycleRole() {

        // Wraps around; with two roles the index goes 0, 1, 0.
        currentRoleIndex = (currentRoleIndex + 1) % ROLE_NAMES.length;
        if (tvRoleName != null) {
            tvRoleName.setText(ROLE_NAMES[currentRoleIndex]);
        }

        // The old video is stopped before the new path is set, so the previous role's clip does
        // not keep playing.
        stopAvatarVideo();
        applyCurrentRoleVideo();

    }

    private void playAssistantAudio(String audioUrl) {
        // Any previous reply audio is stopped and freed first, so only one reply plays at a time.
        releaseTtsPlayer();
        try {
            ttsPlayer = new MediaPlayer();
            ttsPlayer.setDataSource(audioUrl);

            // The player releases itself when playback completes or fails, so ttsPlayer is null
            // again afterwards.
            ttsPlayer.setOnCompletionListener(mp -> {
                releaseTtsPlayer();
            });

            ttsPlayer.setOnErrorListener((mp, what, extra) -> {
                releaseTtsPlayer();
                return true;
            });

            // Preparation is asynchronous so streaming from the URL does not block the main
            // thread; playback starts from the prepared listener.
            ttsPlayer.prepareAsync();
            ttsPlayer.setOnPreparedListener(MediaPlayer::start);
        } catch (Exception e) {
            releaseTtsPlayer();
            Toast.makeText(requireContext(), "播放语音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void startAvatarVideo() {
        if (videoAvatar == null) return;
        try {
            // Video and the idle breathing animation are mutually exclusive: starting one stops
            // the other.
            stopAvatarIdleAnimation();
            videoAvatar.setVisibility(View.VISIBLE);
            videoAvatar.requestFocus();
            if (!videoAvatar.isPlaying()) {
                videoAvatar.seekTo(0);
                videoAvatar.start();
            }
        } catch (Exception ignored) {
        }
    }

    private void stopAvatarVideo() {
        if (videoAvatar == null) return;
        try {
            if (videoAvatar.isPlaying()) {
                videoAvatar.pause();
            }
            // Rewinds so the next start plays from the beginning, then hides the video and resumes
            // the idle animation.
            videoAvatar.seekTo(0);
            videoAvatar.setVisibility(View.GONE);
            startAvatarIdleAnimation();
        } catch (Exception ignored) {
        }
    }

    private void startAvatarIdleAnimation() {
        if (imgAvatar == null) return;
        if (avatarIdleAnimator != null && avatarIdleAnimator.isStarted()) return;

        // A 3% scale pulse: each axis goes from 1.0 to 1.03 over 4,000 ms, reverses back and
        // repeats forever.
        android.animation.ObjectAnimator scaleX = android.animation.ObjectAnimator.ofFloat(imgAvatar, View.SCALE_X, 1.0f, 1.03f);
        android.animation.ObjectAnimator scaleY = android.animation.ObjectAnimator.ofFloat(imgAvatar, View.SCALE_Y, 1.0f, 1.03f);
        scaleX.setRepeatMode(android.animation.ValueAnimator.REVERSE);
        scaleY.setRepeatMode(android.animation.ValueAnimator.REVERSE);
        scaleX.setRepeatCount(android.animation.ValueAnimator.INFINITE);
        scaleY.setRepeatCount(android.animation.ValueAnimator.INFINITE);
        scaleX.setDuration(4000);
        scaleY.setDuration(4000);
        scaleX.setInterpolator(new LinearInterpolator());
        scaleY.setInterpolator(new LinearInterpolator());

        avatarIdleAnimator = new android.animation.AnimatorSet();
        avatarIdleAnimator.playTogether(scaleX, scaleY);
        avatarIdleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Cancelling also ends the set, so this resets the scale to 1.0 and the image is
                // never left partly enlarged.
                imgAvatar.setScaleX(1.0f);
                imgAvatar.setScaleY(1.0f);
            }
        });
        avatarIdleAnimator.start();
    }

    private void stopAvatarIdleAnimation() {
        if (avatarIdleAnimator == null) return;
        try {
            avatarIdleAnimator.cancel();
        } catch (Exception ignored) {
        }
    }

    private void showHeaderMoreDialog() {
        if (getContext() == null || btnHeaderMore == null) return;

        PopupMenu popupMenu = new PopupMenu(getContext(), btnHeaderMore);
        // Menu item ids 2, 3 and 4 are matched in the click switch below; the third add argument
        // sets the display order.
        popupMenu.getMenu().add(0, 2, 1, "清空当前会话");
        popupMenu.getMenu().add(0, 3, 2, "聊天记录");
        popupMenu.getMenu().add(0, 4, 3, "AI视频创作");

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 2:
                    if (recyclerMessages != null) {
                        // Clearing replaces the adapter rather than emptying it, so the observer
                        // sees no removal and the stored history is deleted directly below. The
                        // welcome flag is left set.
                        messageAdapter = new com.prilara.app.ui.companion.adapter.AiCompanionMessageAdapter();
                        messageAdapter.setOnArtifactClickListener(artifactOpener);
                        messageAdapter.registerAdapterDataObserver(historySaver);
                        recyclerMessages.setAdapter(messageAdapter);
                    }
                    clearChatHistoryPrefs();
                    Toast.makeText(getContext(), "已清空当前会话", Toast.LENGTH_SHORT).show();
                    return true;
                case 3:
                    showChatHistoryDialog();
                    return true;
                case 4:
                    showImageToVideoDialog();
                    return true;
            }
            return false;
        });

        popupMenu.show();
    }

    private void showChatHistoryDialog() {
        if (getContext() == null) return;
        try {
            android.content.SharedPreferences sp = requireContext()
                    .getSharedPreferences("ai_companion_chat", android.content.Context.MODE_PRIVATE);
            // Reads the same file and key that saveChatHistoryToPrefs writes, named here by
            // literal strings.
            String raw = sp.getString("history_v1", null);
            if (raw == null || raw.isEmpty()) {
                Toast.makeText(getContext(), "暂无聊天记录", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray arr = new JSONArray(raw);
            if (arr.length() == 0) {
                Toast.makeText(getContext(), "暂无聊天记录", Toast.LENGTH_SHORT).show();
                return;
            }

            StringBuilder sb = new StringBuilder();
            // Only the newest 50 entries are shown. Example: with 80 stored entries the loop
            // starts at index 30.
            int displayCount = Math.min(arr.length(), 50);
            for (int i = Math.max(0, arr.length() - displayCount); i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) continue;
                String role = item.optString("role", "assistant");
                String text = item.optString("text", "");
                // Long messages are cut to their first 120 characters followed by an ellipsis.
                if (text.length() > 120) {
                    text = text.substring(0, 120) + "…";
                }
                // Entries whose role starts with "user" are labelled as the user; every other role
                // is labelled as the AI.
                String prefix = (role.startsWith("user") || role.equals("user")) ? "👤 你" : "🤖 AI";
                sb.append(prefix).append(": ").append(text).append("\n\n");
            }

            if (sb.length() == 0) {
                Toast.makeText(getContext(), "暂无聊天记录", Toast.LENGTH_SHORT).show();
                return;
            }

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
            builder.setTitle("聊天记录");

            android.widget.TextView tvContent = new android.widget.TextView(getContext());
            tvContent.setText(sb.toString());
            tvContent.setTextSize(13);
            tvContent.setTextColor(0xFFFFFFFF);
            tvContent.setPadding(32, 24, 32, 24);
            tvContent.setMaxLines(500);

            android.widget.ScrollView scrollView = new android.widget.ScrollView(getContext());
            scrollView.addView(tvContent);
            builder.setView(scrollView);

            builder.setPositiveButton("关闭", null);
            // Clears both the visible list and the stored history, the same way the menu's clear
            // item does.
            builder.setNegativeButton("清空全部", (dialog, which) -> {
                if (recyclerMessages != null) {
                    messageAdapter = new com.prilara.app.ui.companion.adapter.AiCompanionMessageAdapter();
                    messageAdapter.setOnArtifactClickListener(artifactOpener);
                    messageAdapter.registerAdapterDataObserver(historySaver);
                    recyclerMessages.setAdapter(messageAdapter);
                }
                clearChatHistoryPrefs();
                Toast.makeText(getContext(), "已清空全部聊天记录", Toast.LENGTH_SHORT).show();
            });
            builder.show();
        } catch (Exception ignored) {
            Toast.makeText(getContext(), "无法加载聊天记录", Toast.LENGTH_SHORT).show();
        }
    }

    private void showInputMoreActions() {
        if (!ensureLoggedInForAllFeatures()) return;
        if (getContext() == null) return;

        View sheetView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_ai_companion_input_actions, null);

        // The sheet is an AlertDialog stretched to full width; each action dismisses it before
        // doing its work.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(sheetView)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        View actionSendImage = sheetView.findViewById(R.id.action_send_image);
        View actionSendDoc = sheetView.findViewById(R.id.action_send_document);
        View actionCallPhone = sheetView.findViewById(R.id.action_call_phone);
        View actionToggleAgent = sheetView.findViewById(R.id.action_toggle_agent);
        View actionPcGroupChat = sheetView.findViewById(R.id.action_pc_group_chat);
        View actionMultiAgent = sheetView.findViewById(R.id.action_multi_agent);

        if (actionSendImage != null) {
            actionSendImage.setOnClickListener(v -> {
                if (!ensureLoggedInForAllFeatures()) {
                    dialog.dismiss();
                    return;
                }
                dialog.dismiss();
                try {
                    android.content.Intent pickIntent = new android.content.Intent(
                            android.content.Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    // The launcher is the path whose result is uploaded and added to the chat.
                    if (pickImageLauncher != null) {
                        pickImageLauncher.launch(pickIntent);
                    } else {
                        startActivity(pickIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "无法打开相册", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (actionSendDoc != null) {
            actionSendDoc.setOnClickListener(v -> {
                if (!ensureLoggedInForAllFeatures()) {
                    dialog.dismiss();
                    return;
                }
                dialog.dismiss();
                try {
                    android.content.Intent docIntent = new android.content.Intent(
                            android.content.Intent.ACTION_OPEN_DOCUMENT);
                    docIntent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                    docIntent.setType("*/*");
                    startActivity(android.content.Intent.createChooser(docIntent, "选择本地文件"));
                } catch (Exception e) {
                    Toast.makeText(getContext(), "无法打开本地文件", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (actionCallPhone != null) {
            actionCallPhone.setOnClickListener(v -> {
                dialog.dismiss();
                // Starts or stops voice recording exactly as the main talk button does in voice
                // mode.
                onClickTalk();
            });
        }

        if (actionToggleAgent != null) {
            if (actionToggleAgent instanceof TextView) {
                ((TextView) actionToggleAgent).setText(
                        pcAgentModeEnabled ? "电脑执行：已开" : "电脑执行：已关（仅云端）");
            }
            actionToggleAgent.setOnClickListener(v -> {
                pcAgentModeEnabled = !pcAgentModeEnabled;
                boolean switchReconnects = false;
                try {
                    requireContext()
                            .getSharedPreferences(PREF_PC_AGENT, android.content.Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(KEY_PC_AGENT_ENABLED, pcAgentModeEnabled)
                            .apply();
                    if (switchPcAgent != null) {
                        // setChecked fires the switch's own listener only when the checked state
                        // changes, and that listener already reconnects when the mode is turned
                        // on. This flag records that case so the reconnect below is skipped and it
                        // does not run twice.
                        switchReconnects = pcAgentModeEnabled && !switchPcAgent.isChecked();
                        switchPcAgent.setChecked(pcAgentModeEnabled);
                    }
                } catch (Throwable ignored) {
                }
                // When the switch was already on, or there is no switch, the reconnect has to be
                // started here.
                if (pcAgentModeEnabled && !switchReconnects) {
                    attemptReconnectPcLink();
                }
                refreshPcExecutionStatusLine();
                Toast.makeText(getContext(),
                        pcAgentModeEnabled ? "已开启：任务发往电脑" : "已改为仅云端对话",
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
        }

        if (actionPcGroupChat != null) {
            actionPcGroupChat.setOnClickListener(v -> {
                dialog.dismiss();
                showPcGroupChatDialog();
            });
        }

        if (actionMultiAgent != null) {
            actionMultiAgent.setOnClickListener(v -> {
                dialog.dismiss();
                showMultiAgentSettingsDialog();
            });
        }

        dialog.show();
    }

    private void showImageToVideoDialog() {
        // Opens the image-talk screen; its result comes back in onActivityResult under
        // REQ_IMAGE_TALK.
        if (!ensureLoggedInForImageToVideo()) return;
        if (!isAdded()) return;
        Intent intent = new Intent(requireContext(), AiImageTalkActivity.class);
        startActivityForResult(intent, REQ_IMAGE_TALK);
    }

    private void startTextToVideoRequest(String text, int duration) {
        if (aiClient == null) {
            aiClient = new AiCompanionClient(requireContext());
        }

        if (messageAdapter != null) {
            long now = System.currentTimeMillis();
            // The user label and the waiting notice are added but not saved here; they reach
            // storage when a completion callback saves the list.
            String label = "【文字转视频】" + (text.isEmpty() ? "" : (" " + text));
            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                    "user",
                    label,
                    now
            ));
            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                    "assistant",
                    "正在为你生成视频，预计 2-5 分钟，请耐心等待…",
                    now
            ));
            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }

        if (tvStatus != null) {
            tvStatus.setText("正在生成视频…");
        }

        AiCompanionModels.TextToVideoRequest req = new AiCompanionModels.TextToVideoRequest();
        req.prompt = text;
        req.duration = duration;
        // The prompt text is also used as the subtitle.
        req.subtitleText = text;

        aiClient.createTextToVideo(req, new AiCompanionClient.TextToVideoCallback() {
            @Override
            public void onSuccess(AiCompanionModels.TextToVideoResponse response) {
                if (tvStatus != null) {
                    tvStatus.setText("视频已生成");
                }

                if (messageAdapter != null) {
                    String videoUrl = response.videoUrl != null ? response.videoUrl.trim() : "";
                    // A missing thumbnail stays null here.
                    String thumbUrl = response.thumbUrl != null ? response.thumbUrl.trim() : null;

                    if (!videoUrl.isEmpty()) {
                        long now = System.currentTimeMillis();
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                videoUrl,
                                now,
                                "video",
                                thumbUrl
                        ));
                    } else {
                        long now = System.currentTimeMillis();
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                "视频已生成，但未返回可播放链接。",
                                now
                        ));
                    }

                    if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    saveChatHistoryToPrefs();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (tvStatus != null) {
                    tvStatus.setText("视频生成失败");
                }
                if (messageAdapter != null) {
                    long now = System.currentTimeMillis();
                    messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                            "assistant",
                            "文字转视频生成失败：" + t.getMessage(),
                            now
                    ));
                    if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    saveChatHistoryToPrefs();
                }
                if (isAdded()) Toast.makeText(requireContext(), "文字转视频生成失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as the text-to-video request, but the request carries an uploaded image URL.
     */
    private void startImageToVideoRequest(String prompt, String imageUrl, int duration) {
        if (aiClient == null) {
            aiClient = new AiCompanionClient(requireContext());
        }

        if (messageAdapter != null) {
            long now = System.currentTimeMillis();
            String label = "【图生视频】" + (prompt.isEmpty() ? "" : (" " + prompt));
            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                    "user",
                    label,
                    now
            ));
            messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                    "assistant",
                    "正在为你生成视频，预计 2-5 分钟，请耐心等待…",
                    now
            ));
            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }

        if (tvStatus != null) {
            tvStatus.setText("正在生成视频…");
        }

        AiCompanionModels.ImageToVideoRequest req = new AiCompanionModels.ImageToVideoRequest();
        req.prompt = prompt;
        req.imageUrl = imageUrl;
        req.duration = duration;

        aiClient.createImageToVideo(req, new AiCompanionClient.ImageToVideoCallback() {
            @Override
            public void onSuccess(AiCompanionModels.ImageToVideoResponse response) {
                if (tvStatus != null) {
                    tvStatus.setText("视频已生成");
                }
                if (messageAdapter != null) {
                    String videoUrl = response.videoUrl != null ? response.videoUrl.trim() : "";
                    // Here a missing thumbnail becomes an empty string rather than null.
                    String thumbUrl = response.thumbUrl != null ? response.thumbUrl.trim() : "";

                    if (!videoUrl.isEmpty()) {
                        long now = System.currentTimeMillis();
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                videoUrl,
                                now,
                                "video",
                                thumbUrl
                        ));
                    } else {
                        long now = System.currentTimeMillis();
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "assistant",
                                "视频已生成，但未返回可播放链接。",
                                now
                        ));
                    }

                    if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                if (tvStatus != null) {
                    tvStatus.setText("视频生成失败");
                }
                if (messageAdapter != null) {
                    long now = System.currentTimeMillis();
                    messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                            "assistant",
                            "图生视频生成失败：" + t.getMessage(),
                            now
                    ));
                    if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    saveChatHistoryToPrefs();
                }
                if (isAdded()) Toast.makeText(requireContext(), "图生视频生成失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rewrites the whole list on each call. Only role, text, timestamp, type and thumbnail are
     * stored, so other message fields such as the tag or artifact data are not kept across
     * reloads.
     */
    private void saveChatHistoryToPrefs() {
        // Does nothing while detached, because requireContext would throw.
        if (!isAdded()) return;
        if (messageAdapter == null) return;
        try {
            List<com.prilara.app.ui.companion.model.AiCompanionMessage> items = messageAdapter.getItems();
            JSONArray arr = new JSONArray();
            for (com.prilara.app.ui.companion.model.AiCompanionMessage m : items) {
                JSONObject o = new JSONObject();
                o.put("role", m.role);
                o.put("text", m.text);
                o.put("ts", m.timestamp);
                o.put("type", m.type);
                if (m.thumbUrl != null) {
                    o.put("thumb", m.thumbUrl);
                }
                arr.put(o);
            }

            requireContext()
                    .getSharedPreferences(PREF_CHAT, android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString(PREF_CHAT_HISTORY, arr.toString())
                    .apply();
        } catch (Exception ignored) {
        }
    }

    private void loadChatHistoryFromPrefs() {
        if (!isAdded()) return;
        if (messageAdapter == null) return;
        try {
            String raw = requireContext()
                    .getSharedPreferences(PREF_CHAT, android.content.Context.MODE_PRIVATE)
                    .getString(PREF_CHAT_HISTORY, null);
            if (raw == null || raw.isEmpty()) return;

            JSONArray arr = new JSONArray(raw);
            java.util.List<com.prilara.app.ui.companion.model.AiCompanionMessage> items = new java.util.ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;

                // Missing fields fall back to role "assistant", type "text", empty text and the
                // current time.
                String role = o.optString("role", "assistant");
                String text = o.optString("text", "");
                long ts = o.optLong("ts", System.currentTimeMillis());
                String type = o.optString("type", "text");
                // The thumbnail is read only when the key exists and is not JSON null, so no null
                // marker is turned into text.
                String thumb = o.has("thumb") && !o.isNull("thumb") ? o.optString("thumb", null) : null;
                items.add(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                        role,
                        text == null ? "" : text,
                        ts,
                        type,
                        thumb
                ));
            }

            // Malformed entries are skipped; if none remain the list is left as it was.
            if (items.isEmpty()) return;

            // Appended after any messages already in the adapter; setupUi calls this on a new
            // adapter, so the list then holds just the history.
            messageAdapter.addMessages(items);
            if (recyclerMessages != null && messageAdapter.getItemCount() > 0) {
                recyclerMessages.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes only the history key; the welcome flag in the same file is kept.
     */
    private void clearChatHistoryPrefs() {
        if (!isAdded()) return;
        try {
            requireContext()
                    .getSharedPreferences(PREF_CHAT, android.content.Context.MODE_PRIVATE)
                    .edit()
                    .remove(PREF_CHAT_HISTORY)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Logged in means TokenStore holds a non-blank access token; otherwise the login screen is
     * started and false returned. A failure during the check also returns false.
     */
    private boolean ensureLoggedInForAllFeatures() {
        try {
            TokenStore store = new TokenStore(requireContext());
            String token = store.getAccessToken();
            if (token == null || token.trim().isEmpty()) {
                Toast.makeText(requireContext(), "请先登录后再使用 AI 伙伴功能", Toast.LENGTH_SHORT).show();
                LoginEntry.start(this);
                return false;
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(requireContext(), "登录状态检查失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean ensureLoggedInForImageToVideo() {
        return ensureLoggedInForAllFeatures();
    }

    /**
     * Runs on a plain background thread and reads the whole image into memory. The uploaded
     * image is added to the chat; the two pending views are also updated when they are set.
     */
    private void uploadImageAndFillUrl(Uri uri) {
        new Thread(() -> {
            try {
                if (!isAdded()) return;
                android.content.ContentResolver resolver = requireContext().getContentResolver();
                String mimeType = resolver.getType(uri);
                if (mimeType == null || mimeType.trim().isEmpty()) mimeType = "image/*";

                java.io.InputStream inputStream = resolver.openInputStream(uri);
                if (inputStream == null) throw new RuntimeException("无法打开图片");

                byte[] bytes;
                try {
                    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int len;
                    // Reads until read returns -1; zero-length reads are skipped and the stream is
                    // closed in finally even if reading fails.
                    while ((len = inputStream.read(buf)) >= 0) {
                        if (len > 0) bos.write(buf, 0, len);
                    }
                    bytes = bos.toByteArray();
                } finally {
                    try { inputStream.close(); } catch (Exception ignored) {}
                }

                android.content.SharedPreferences sp =
                        requireContext().getSharedPreferences("backend_settings", android.content.Context.MODE_PRIVATE);
                String base = sp.getString("backend_api_base", "");
                // A blank saved backend base falls back to a built-in default address.
                if (base == null || base.trim().isEmpty()) base = "https://app.example/";
                // A trailing slash is added when missing, so a saved base without one still
                // resolves to "<base>/api/upload".
                if (!base.endsWith("/")) base = base + "/";
                String uploadUrl = base + "api/upload";

                // The bytes go in a multipart form field named "file" with the fixed file name
                // "image.jpg", whatever the real type.
                okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(bytes, okhttp3.MediaType.parse(mimeType));
                okhttp3.MultipartBody multipart = new okhttp3.MultipartBody.Builder()
                        .setType(okhttp3.MultipartBody.FORM)
                        .addPart(okhttp3.MultipartBody.Part.createFormData("file", "image.jpg", fileBody))
                        .build();

                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().build();
                okhttp3.Request.Builder req = new okhttp3.Request.Builder()
                        .url(uploadUrl)
                        .post(multipart);

                String token = new TokenStore(requireContext().getApplicationContext()).getAccessToken();
                if (token != null && !token.trim().isEmpty()) {
                    // The bearer header is added only when a non-blank token is stored; otherwise
                    // the request is sent without it.
                    req.addHeader("Authorization", "Bearer " + token);
                }

                okhttp3.Response resp = client.newCall(req.build()).execute();
                // A non-2xx status closes the response and throws, so the catch block reports the
                // HTTP code.
                if (!resp.isSuccessful()) {
                    resp.close();
                    throw new RuntimeException("HTTP " + resp.code());
                }

                String json = resp.body() != null ? resp.body().string() : null;
                String resultUrl = null;
                if (json != null && !json.isEmpty()) {
                    JSONObject obj = new JSONObject(json);
                    // A URL counts only when the JSON body has success set to true; otherwise the
                    // upload is treated as failed.
                    if (obj.optBoolean("success", false)) {
                        resultUrl = obj.optString("url", null);
                    }
                }

                // Rechecked after the network call, since the fragment can detach while the upload
                // runs.
                if (!isAdded()) return;
                final String finalUrl = resultUrl;
                requireActivity().runOnUiThread(() -> {
                    if (finalUrl != null && !finalUrl.isEmpty() && messageAdapter != null && isAdded()) {
                        messageAdapter.addMessage(new com.prilara.app.ui.companion.model.AiCompanionMessage(
                                "user", finalUrl, System.currentTimeMillis(), "image", null));
                        recyclerMessages.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        saveChatHistoryToPrefs();
                    } else if (pendingImageStatusView == null) {
                        Toast.makeText(requireContext(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    if (pendingImageStatusView != null) {
                        if (finalUrl != null && !finalUrl.isEmpty()) {
                            pendingImageStatusView.setText("图片已上传");
                        } else {
                            pendingImageStatusView.setText("图片上传失败，请重试");
                        }
                    }
                    if (pendingImageUrlEdit != null && finalUrl != null && !finalUrl.isEmpty()) {
                        pendingImageUrlEdit.setText(finalUrl);
                    }
                });
            } catch (Exception e) {
                // Errors are reported on the UI thread, or dropped if the fragment has detached.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (pendingImageStatusView != null) {
                        pendingImageStatusView.setText("图片上传失败: " + e.getMessage());
                    } else if (isAdded()) {
                        Toast.makeText(requireContext(), "图片上传失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private void releaseRecorder() {
        try {
            if (mediaRecorder != null) {
                // reset before release returns the recorder to its idle state; the field is nulled
                // in finally so a failed release is never retried on the same object.
                mediaRecorder.reset();
                mediaRecorder.release();
            }
        } catch (Exception ignored) {
        } finally {
            mediaRecorder = null;
        }
    }

    private void releaseTtsPlayer() {
        try {
            // stop, reset, release, then null in finally; stop may throw on a player that never
            // started, and the field is still cleared.
            if (ttsPlayer != null) {
                ttsPlayer.stop();
                ttsPlayer.reset();
                ttsPlayer.release();
            }
        } catch (Exception ignored) {
        } finally {
            ttsPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            if (webrtcService != null) {
                // The listener is detached first so no reply reaches handlePcTaskReply after the
                // views are gone.
                webrtcService.removeControlMessageListener(pcControlMessageListener);
            }
        } catch (Throwable ignored) {
        }

        super.onDestroyView();
        // Every posted soft or hard timer is removed and all pending ids dropped, so results
        // arriving for older tasks after the view is rebuilt are treated as late.
        for (Runnable r : pendingPcTaskTimeouts.values()) {
            try { uiHandler.removeCallbacks(r); } catch (Throwable ignored) {}
        }
        pendingPcTaskTimeouts.clear();
        pendingPcTaskIds.clear();

        // The flag is cleared before the recorder is released, so a new view does not think a
        // recording is still running.
        isRecording = false;
        releaseRecorder();
        releaseTtsPlayer();
        stopAvatarIdleAnimation();
        if (videoAvatar != null) {
            try {
                videoAvatar.stopPlayback();
            } catch (Exception ignored) {
            }
        }
    }
}
