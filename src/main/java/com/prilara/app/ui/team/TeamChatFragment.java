/*
 * Runs a team-chat screen that sends a typed goal, with optional image and voice attachments, to a
 * paired PC and shows the team's progress as a scrolling list. onCreate reads the team and agent
 * arrays from the arguments, and onCreateView builds the header, agent chips, adapter and input
 * listeners. submitGoal appends the user, progress and agent-card items, then calls
 * sendTeamChatRequest, which sends a team_chat_request JSON over WebRTCService. Replies reach
 * controlListener and are posted to the main thread, where handleProgress, handleAgentStream and
 * handleResult edit the adapter's item list. handleResult also records the outcome in two
 * SharedPreferences stores. The fields isExecuting, requestId and the selected-image fields are
 * shared state between these steps.
 */
package com.prilara.app.ui.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.webrtc.WebRTCService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团队协作 Chat 页面。
 * 展示Agent角色标签、WebRTC协作执行、结果存入成品库。
 *
 * Bundle args:
 *   presetId (String), teamName (String), teamEmoji (String),
 *   teamDescription (String), agentNames (String[]), agentEmojis (String[])
 *
 * fragment_team_chat.xml:
 *   recyclerChat           RecyclerView  @id/recycler_team_chat
 *   etGoal                 EditText      @id/et_team_goal
 *   btnSend                Button        @id/btn_send_goal
 *   tvTeamEmoji            TextView      @id/tv_team_emoji   (emoji)
 *   tvTeamName             TextView      @id/tv_team_name    (teamName)
 *   tvTeamDesc             TextView      @id/tv_team_desc    (teamDescription)
 *   tvTeamStatus           TextView      @id/tv_team_status
 *   agentChipsRow          LinearLayout  @id/agent_chips_row (Agent角色标签)
 *   briefingCard           View          @id/team_briefing   (团队简报卡片)
 *   btnBack                View          @id/btn_back
 *   btnAttachImage         ImageButton   @id/btn_attach_image
 *   btnTakePhoto           ImageButton   @id/btn_take_photo
 *   btnRecordVoice         ImageButton   @id/btn_record_voice
 *   attachmentPreview      LinearLayout  @id/attachment_preview
 *   tvAttachmentName       TextView      @id/tv_attachment_name
 *   btnRemoveAttachment    TextView      @id/btn_remove_attachment
 *
 * item_team_chat_message.xml:
 *   tvSender   TextView id/tv_message_sender
 *   tvText     TextView id/tv_message_text
 *
 * item_team_agent_card.xml:
 *   tvEmoji    TextView id/tv_agent_emoji
 *   tvName     TextView id/tv_agent_name
 *   tvRole     TextView id/tv_agent_role     -- Agent角色标签
 *   tvStatus   TextView id/tv_agent_status   -- 状态: waiting/working/thinking/done/error
 *   tvOutput   TextView id/tv_agent_output   -- 工作输出
 *   tvIcon     TextView id/tv_agent_icon     -- 状态图标
 *
 * item_team_result_card.xml:
 *   tvSummary        TextView     id/tv_result_summary
 *   tvToken          TextView     id/tv_token_summary
 *   tasksContainer   LinearLayout id/tasks_container (Task表格)
 *   btnDetails       TextView     id/btn_view_details
 */
public class TeamChatFragment extends Fragment {

    /**
     * Item view types, stored in TeamChatMessage.type and returned by getItemViewType. BRIEFING
     * and PROGRESS have no case of their own in onCreateViewHolder, so both use the plain text
     * layout.
     */
    private static final int MSG_TYPE_BRIEFING       = 0;
    private static final int MSG_TYPE_PROGRESS        = 1;
    private static final int MSG_TYPE_AGENT_CARD      = 2;
    private static final int MSG_TYPE_RESULT          = 3;
    /**
     * Request code for the camera intent. onActivityResult matches it to pick out the captured
     * photo.
     */
    private static final int REQ_TAKE_PHOTO           = 20101;
    /**
     * Passed with the microphone permission request. onRequestPermissionsResult does not branch on
     * it and forwards every result to PermissionGate.
     */
    private static final int REQ_RECORD_AUDIO_PERMISSION = 20102;

    /**
     * Filled from the fragment arguments in onCreate. When the arguments exist but a key is
     * missing, the getString defaults apply.
     */
    private String presetId;
    private String teamName;
    private String teamEmoji;
    private String teamDescription;
    /**
     * Parallel arrays indexed together. agentEmojis may be shorter than agentNames, so every index
     * into it is bounds-checked and falls back to a default emoji.
     */
    private String[] agentNames;
    private String[] agentEmojis;

    private RecyclerView recyclerChat;
    private EditText etGoal;
    private Button btnSend;
    private TextView tvTeamEmoji;
    private TextView tvTeamName;
    private TextView tvTeamDesc;
    private TextView tvTeamStatus;
    private LinearLayout agentChipsRow;
    private View briefingCard;
    private TeamChatAdapter adapter;
    private WebRTCService webrtcService;
    /**
     * Main-looper handler. handlePcReply posts each reply through it, so all adapter and view
     * changes from replies run on the UI thread.
     */
    private Handler uiHandler;

    // ── 多模态附件 ──
    private ImageButton btnAttachImage, btnTakePhoto, btnRecordVoice;
    private LinearLayout attachmentPreview;
    private TextView tvAttachmentName;
    private TextView btnRemoveAttachment;
    /**
     * Pending image attachment. handlePhotoBitmap or handleImageSelected sets it, and
     * clearAttachment resets it. Only selectedImageBase64 and the file's name go into the request.
     */
    private Uri selectedImageUri;
    private File selectedImageFile;
    private String selectedImageBase64;
    /**
     * Non-null only between startVoiceRecording and releaseRecorder.
     */
    private MediaRecorder mediaRecorder;
    /**
     * The last recording. clearAttachment does not reset it, so submitGoal nulls it separately
     * after sending.
     */
    private File currentAudioFile;
    private boolean isRecording = false;
    /**
     * Wall-clock start of the current recording. stopVoiceRecording subtracts it to get the
     * whole-second length shown to the user.
     */
    private long recordStartMs = 0;

    /**
     * True from submitGoal until handleResult or handleError resets it. While it is set,
     * submitGoal refuses a second goal.
     */
    private boolean isExecuting = false;
    /**
     * Id of the latest request, "team-" followed by the current milliseconds. It is sent with the
     * request, copied onto the result message and used as the key of the saved result.
     */
    private String requestId;
    /**
     * Registered in onCreate. Its callback hands a picked image to handleImageSelected.
     */
    private ActivityResultLauncher<Intent> pickImageLauncher;

    // ═══════════════════════════════════════════════════════════
    // RecyclerView Adapter
    // ═══════════════════════════════════════════════════════════

    private class TeamChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Backing list for all rows. handleProgress and handleResult also read and change it
         * directly, then call the matching notify method themselves.
         */
        private final List<TeamChatMessage> items = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // The stored message type doubles as the view type, so each row gets the holder class
            // that onCreateViewHolder picks for that type.
            return items.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Agent cards and result cards get their own layouts. Every other type, including
            // briefing, user and progress messages, falls to the text-row layout.
            switch (viewType) {
                case MSG_TYPE_AGENT_CARD:
                    return new AgentCardVH(inflater.inflate(R.layout.item_team_agent_card, parent, false));
                case MSG_TYPE_RESULT:
                    return new ResultCardVH(inflater.inflate(R.layout.item_team_result_card, parent, false));
                default:
                    return new TextMsgVH(inflater.inflate(R.layout.item_team_chat_message, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TeamChatMessage msg = items.get(position);
            // The holder class picks which fields of the shared TeamChatMessage are read. Fields
            // meant for other types are ignored.
            if (holder instanceof TextMsgVH) {
                TextMsgVH vh = (TextMsgVH) holder;
                // The sender row appears only for messages with a non-empty senderName, which in
                // this code means the user's own goal. An emoji, when present, is prefixed with
                // one space, giving "emoji name".
                if (msg.senderName != null && !msg.senderName.isEmpty()) {
                    vh.tvSender.setText((msg.senderEmoji != null ? msg.senderEmoji + " " : "") + msg.senderName);
                    vh.tvSender.setVisibility(View.VISIBLE);
                } else {
                    vh.tvSender.setVisibility(View.GONE);
                }
                vh.tvText.setText(msg.text);
            } else if (holder instanceof AgentCardVH) {
                AgentCardVH vh = (AgentCardVH) holder;
                // Fallbacks keep a card readable when a field is null: a default emoji, the word
                // "Agent" and an empty role.
                vh.tvEmoji.setText(msg.agentEmoji != null ? msg.agentEmoji : "\uD83E\uDD16");
                vh.tvName.setText(msg.agentName != null ? msg.agentName : "Agent");
                vh.tvRole.setText(msg.agentRole != null ? msg.agentRole : "");
                // The three status helpers share the same cases. A null or unrecognised status
                // such as "waiting" gets the waiting label, grey colour and hollow-circle icon.
                String statusLabel = getStatusLabel(msg.agentStatus);
                int statusColor = getStatusColor(msg.agentStatus);
                vh.tvStatus.setText(statusLabel);
                vh.tvStatus.setTextColor(statusColor);
                vh.tvIcon.setText(getStatusIcon(msg.agentStatus));
                vh.tvIcon.setTextColor(statusColor);
                // Holders are recycled, so the output view must be hidden explicitly when empty.
                // Otherwise a previous card's output could show through.
                if (msg.agentOutput != null && !msg.agentOutput.isEmpty()) {
                    vh.tvOutput.setText(msg.agentOutput);
                    vh.tvOutput.setVisibility(View.VISIBLE);
                } else {
                    vh.tvOutput.setVisibility(View.GONE);
                }
            } else if (holder instanceof ResultCardVH) {
                ResultCardVH vh = (ResultCardVH) holder;
                vh.tvSummary.setText(msg.resultSummary != null ? msg.resultSummary : "执行完成");
                vh.tvToken.setText(msg.tokenSummary != null ? msg.tokenSummary : "");
                // Task 表格
                vh.tasksContainer.removeAllViews();
                if (msg.tasks != null) {
                    for (String[] task : msg.tasks) {
                        // task = {title, assignee, status, result}
                        if (task.length >= 4) {
                            android.widget.TextView tv = new android.widget.TextView(vh.itemView.getContext());
                            // Three icons: one for "done", one for "running", and a pending icon
                            // for any other status.
                            String statusIcon = "done".equals(task[2]) ? "\u2705" :
                                ("running".equals(task[2]) ? "\uD83D\uDD04" : "\u23F3");
                            tv.setText(statusIcon + " " + task[1] + " \u2014 " + task[0] + "\n  " + task[3]);
                            tv.setTextColor(Color.parseColor("#E0E7FF"));
                            tv.setTextSize(12f);
                            tv.setPadding(0, 6, 0, 4);
                            vh.tasksContainer.addView(tv);
                        }
                    }
                }
                // 查看详情按钮
                vh.btnDetails.setVisibility((msg.tasks != null && msg.tasks.size() > 0) ? View.VISIBLE : View.GONE);
                // Rebound on every bind, so the listener always captures the message now shown in
                // this holder.
                vh.btnDetails.setOnClickListener(v -> showResultDetailDialog(msg));
            }
        }

        @Override
        public int getItemCount() { return items.size(); }

        /**
         * Appends and notifies a single insertion. Callers call scrollToBottom themselves.
         */
        void addMessage(TeamChatMessage msg) {
            items.add(msg);
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Searches from the end, so after several goals only the newest card with that name
         * changes. A null status or output keeps the old value. When isProgress is true and output
         * already exists, the new text is appended: "Hel" then "lo" gives "Hello". Otherwise it
         * replaces. If no card matches, nothing changes. agentName must be non-null, which both
         * callers ensure.
         */
        void updateAgentCard(String agentName, String status, String output, boolean isProgress) {
            for (int i = items.size() - 1; i >= 0; i--) {
                TeamChatMessage m = items.get(i);
                if (m.type == MSG_TYPE_AGENT_CARD && agentName.equals(m.agentName)) {
                    if (status != null) m.agentStatus = status;
                    if (output != null) {
                        if (isProgress && m.agentOutput != null) {
                            m.agentOutput = m.agentOutput + output;
                        } else {
                            m.agentOutput = output;
                        }
                    }
                    notifyItemChanged(i);
                    return;
                }
            }
        }

        /**
         * Returns null for an empty list. handleProgress uses it to find a progress row to
         * overwrite, and saveToProductions uses it to reach the result just added.
         */
        TeamChatMessage getLastMessage() {
            if (items.isEmpty()) return null;
            return items.get(items.size() - 1);
        }

        /**
         * Does nothing before the list exists or while it is empty, so calling it early is
         * harmless.
         */
        void scrollToBottom() {
            if (recyclerChat != null && items.size() > 0) {
                recyclerChat.smoothScrollToPosition(items.size() - 1);
            }
        }

        /**
         * Maps the status strings set by submitGoal and handleAgentStream to a display label. Null
         * and unknown values read as waiting.
         */
        private String getStatusLabel(String s) {
            if (s == null) return "等待中";
            switch (s) {
                case "working": return "执行中";
                case "thinking": return "思考中";
                case "done": return "已完成";
                case "error": return "失败";
                default: return "等待中";
            }
        }

        /**
         * Colour for the status label and icon. It uses the same cases as getStatusLabel, so each
         * status keeps one colour.
         */
        private int getStatusColor(String s) {
            if (s == null) return Color.parseColor("#6B6E75");
            switch (s) {
                case "working": return Color.parseColor("#FF9500");
                case "thinking": return Color.parseColor("#4B6BFF");
                case "done": return Color.parseColor("#00D4AA");
                case "error": return Color.parseColor("#FF2D87");
                default: return Color.parseColor("#6B6E75");
            }
        }

        /**
         * Single-character status icon, matching the cases of the other two helpers.
         */
        private String getStatusIcon(String s) {
            if (s == null) return "\u25CB";
            switch (s) {
                case "working": return "\u25CE";
                case "thinking": return "\u25C9";
                case "done": return "\u2713";
                case "error": return "\u2717";
                default: return "\u25CB";
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    // ViewHolder 类
    // ═══════════════════════════════════════════════════════════

    static class TextMsgVH extends RecyclerView.ViewHolder {
        TextView tvSender, tvText;
        /**
         * Looks up both text views once per holder, so binding does no view lookups.
         */
        TextMsgVH(View v) { super(v);
            tvSender = v.findViewById(R.id.tv_message_sender);
            tvText = v.findViewById(R.id.tv_message_text);
        }
    }

    static class AgentCardVH extends RecyclerView.ViewHolder {
        TextView tvEmoji, tvName, tvRole, tvStatus, tvIcon, tvOutput;
        /**
         * Caches the six agent-card views that onBindViewHolder fills from the agent fields.
         */
        AgentCardVH(View v) { super(v);
            tvEmoji = v.findViewById(R.id.tv_agent_emoji);
            tvName = v.findViewById(R.id.tv_agent_name);
            tvRole = v.findViewById(R.id.tv_agent_role);
            tvStatus = v.findViewById(R.id.tv_agent_status);
            tvOutput = v.findViewById(R.id.tv_agent_output);
            tvIcon = v.findViewById(R.id.tv_agent_icon);
        }
    }

    static class ResultCardVH extends RecyclerView.ViewHolder {
        TextView tvSummary, tvToken, btnDetails;
        LinearLayout tasksContainer;
        /**
         * Caches the result-card views. tasksContainer is refilled with generated rows on each
         * bind.
         */
        ResultCardVH(View v) { super(v);
            tvSummary = v.findViewById(R.id.tv_result_summary);
            tvToken = v.findViewById(R.id.tv_token_summary);
            tasksContainer = v.findViewById(R.id.tasks_container);
            btnDetails = v.findViewById(R.id.btn_view_details);
        }
    }

    /**
     * One record type for every row kind. type decides which fields matter: text and the sender
     * fields for text rows, the agent fields for cards, and resultSummary, tokenSummary, requestId
     * and tasks for result cards.
     */
    public static class TeamChatMessage {
        int type;
        String text;
        long timestamp;
        String senderName;
        String senderEmoji;
        String agentName;
        String agentEmoji;
        String agentRole;
        String agentStatus;
        String agentOutput;
        String resultSummary;
        String tokenSummary;
        String requestId;
        /**
         * Each entry is a four-element array {title, assignee, status, result}, built that way by
         * handleResult.
         */
        List<String[]> tasks;
    }

    // ═══════════════════════════════════════════════════════════
    // 生命周期
    // ═══════════════════════════════════════════════════════════

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any reply listener is attached in onCreateView, so handlePcReply
        // always has a handler to post to.
        uiHandler = new Handler(Looper.getMainLooper());
        Bundle args = getArguments();
        // Without arguments, the team strings stay null. The view code then falls back to defaults
        // for the header fields.
        if (args != null) {
            presetId = args.getString("presetId", "custom");
            teamName = args.getString("teamName", "AI\u56E2\u961F");
            teamEmoji = args.getString("teamEmoji", "\uD83E\uDD16");
            teamDescription = args.getString("teamDescription", "\u591AAgent\u534F\u4F5C\u56E2\u961F");
            agentNames = args.getStringArray("agentNames");
            agentEmojis = args.getStringArray("agentEmojis");
        }
        // Guarantees both arrays are non-null, so the chip, card and request loops can index them
        // without null checks.
        if (agentNames == null) agentNames = new String[]{"\u901A\u7528Agent"};
        if (agentEmojis == null) agentEmojis = new String[]{"\uD83E\uDD16"};
        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the fragment is started. Registering later, for example in a click handler,
        // throws.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Acts only on a successful pick that carries a URI. The isAdded check keeps a
                    // late callback from using a fragment no longer attached to its activity.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null && isAdded()) {
                            handleImageSelected(uri);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only recyclerChat is used without a null check below. Every other view lookup is
        // guarded, so a layout without those views still works.
        View v = inflater.inflate(R.layout.fragment_team_chat, container, false);
        try {
            // A failure here leaves webrtcService null. No listener is then added, and sends
            // take the not-connected branch.
            webrtcService = WebRTCService.getOrCreate(requireContext(), null);
        } catch (Throwable ignored) {}

        recyclerChat = v.findViewById(R.id.recycler_team_chat);
        etGoal = v.findViewById(R.id.et_team_goal);
        btnSend = v.findViewById(R.id.btn_send_goal);
        tvTeamEmoji = v.findViewById(R.id.tv_team_emoji);
        tvTeamName = v.findViewById(R.id.tv_team_name);
        tvTeamDesc = v.findViewById(R.id.tv_team_desc);
        tvTeamStatus = v.findViewById(R.id.tv_team_status);
        agentChipsRow = v.findViewById(R.id.agent_chips_row);
        briefingCard = v.findViewById(R.id.team_briefing);
        View btnBack = v.findViewById(R.id.btn_back);
        btnAttachImage = v.findViewById(R.id.btn_attach_image);
        btnTakePhoto = v.findViewById(R.id.btn_take_photo);
        btnRecordVoice = v.findViewById(R.id.btn_record_voice);
        attachmentPreview = v.findViewById(R.id.attachment_preview);
        tvAttachmentName = v.findViewById(R.id.tv_attachment_name);
        btnRemoveAttachment = v.findViewById(R.id.btn_remove_attachment);

        // 团队信息填充
        if (tvTeamEmoji != null) tvTeamEmoji.setText(teamEmoji != null ? teamEmoji : "\uD83E\uDD16");
        if (tvTeamName != null) tvTeamName.setText(teamName != null ? teamName : "AI团队");
        if (tvTeamDesc != null) tvTeamDesc.setText(teamDescription != null ? teamDescription : "");

        // Agent 角色标签
        if (agentChipsRow != null) {
            agentChipsRow.removeAllViews();
            // Seven colours cycled by index. With the cap of eight chips, the eighth chip (index
            // 7) takes 7 % 7 = 0, the first colour again.
            String[] chipColors = {
                "#8BB8FF", "#B89EFF", "#FF8BB8", "#5EEAD4",
                "#FFC070", "#C9A0FF", "#7DD3A8"
            };
            // At most eight chips are shown. submitGoal still creates a card and the request still
            // lists an entry for every agent.
            int chipCount = Math.min(agentNames.length, 8);
            for (int i = 0; i < chipCount; i++) {
                // An emoji and a space are prefixed only when agentEmojis has an entry at this
                // index.
                String label = (i < agentEmojis.length ? agentEmojis[i] + " " : "") + agentNames[i];
                TextView chip = new TextView(requireContext());
                chip.setText(label);
                chip.setTextSize(11f);
                chip.setTextColor(Color.parseColor(chipColors[i % chipColors.length]));
                chip.setBackgroundResource(R.drawable.bg_agent_chip);
                // setPadding and setMargins take raw pixels, so the chip spacing does not scale
                // with screen density.
                chip.setPadding(12, 6, 12, 6);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 6, 6);
                chip.setLayoutParams(lp);
                agentChipsRow.addView(chip);
            }
        }

        // The layout manager and adapter must exist before the briefing message is added below and
        // before any reply can arrive.
        recyclerChat.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TeamChatAdapter();
        recyclerChat.setAdapter(adapter);

        // 初始系统消息：团队简报
        TeamChatMessage systemMsg = new TeamChatMessage();
        // Has no senderName, so it renders as a text row with the sender line hidden.
        systemMsg.type = MSG_TYPE_BRIEFING;
        systemMsg.text = "\u56E2\u961F\u300C" + teamName + "\u300D\u5DF2\u5C31\u7EEA\n" +
            teamDescription + "\n\n" +
            "\u8BF7\u5728\u4E0B\u65B9\u8F93\u5165\u4EFB\u52A1\u76EE\u6807\uFF0C\u542F\u52A8\u56E2\u961F\u534F\u4F5C\u3002";
        systemMsg.timestamp = System.currentTimeMillis();
        adapter.addMessage(systemMsg);

        if (btnBack != null) btnBack.setOnClickListener(x -> requireActivity().onBackPressed());
        if (btnSend != null) btnSend.setOnClickListener(x -> submitGoal());
        if (etGoal != null) {
            // Submits when the keyboard's send action is pressed. Returning true consumes that
            // action, and other actions fall through to default handling.
            etGoal.setOnEditorActionListener((tv, action, event) -> {
                if (action == EditorInfo.IME_ACTION_SEND) { submitGoal(); return true; }
                return false;
            });
        }

        if (btnAttachImage != null) {
            btnAttachImage.setOnClickListener(x -> openImagePicker());
        }
        if (btnTakePhoto != null) {
            btnTakePhoto.setOnClickListener(x -> {
                // If permission is not yet granted, the tap only starts the permission flow. The
                // user must tap again after granting to open the camera.
                if (!ensureCameraPermission()) return;
                try {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The captured thumbnail comes back through onActivityResult under this
                    // request code. An exception, such as no camera app, is turned into a toast.
                    startActivityForResult(camera, REQ_TAKE_PHOTO);
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "\u65e0\u6cd5\u6253\u5f00\u76f8\u673a", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (btnRecordVoice != null) {
            // Long press starts recording. Returning true consumes the gesture, so the click
            // listener below does not also fire on release.
            btnRecordVoice.setOnLongClickListener(x -> {
                if (!ensureRecordAudioPermission()) return true;
                startVoiceRecording();
                return true;
            });
            btnRecordVoice.setOnClickListener(x -> {
                // A short tap while recording stops it. Otherwise it shows a hint to use a long
                // press.
                if (isRecording) {
                    stopVoiceRecording();
                } else {
                    Toast.makeText(requireContext(), "长按开始语音输入", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (btnRemoveAttachment != null) {
            btnRemoveAttachment.setOnClickListener(x -> clearAttachment());
        }

        // The listener is attached from here until onDestroyView, so replies that arrive while
        // the fragment is stopped are still received.
        if (webrtcService != null) webrtcService.addControlMessageListener(controlListener);
        // Runs after the input field is bound, so a pending prefill can be placed into it.
        tryConsumePrefill();
        return v;
    }

    // ── 将 Prefill 文本预填到目标输入并清除 Prefill ──
    private void tryConsumePrefill() {
        // Needs an attached fragment for the context and a bound input field.
        if (!isAdded() || etGoal == null) return;
        try {
            android.content.SharedPreferences sp =
                requireContext().getSharedPreferences("ai_companion_prefill", android.content.Context.MODE_PRIVATE);
            // The prefill is consumed once: it is trimmed, placed with the cursor at its end, and
            // its key removed. A blank or whitespace-only value is left in storage untouched. Any
            // failure is swallowed, leaving the field as it was.
            String prefill = sp.getString("text", null);
            if (prefill != null && !prefill.trim().isEmpty()) {
                etGoal.setText(prefill.trim());
                etGoal.setSelection(prefill.trim().length());
                sp.edit().remove("text").apply();
            }
        } catch (Throwable ignored) {}
    }

    // ═══════════════════════════════════════════════════════════
    // 目标提交
    // ═══════════════════════════════════════════════════════════

    private void submitGoal() {
        // Steps run in order: validate, refuse while busy, clear the field, mark busy with a fresh
        // requestId, add the user, progress and card rows, send, then drop the attachments.
        if (etGoal == null) return;
        String goal = etGoal.getText().toString().trim();
        if (goal.isEmpty()) {
            Toast.makeText(requireContext(), "\u8BF7\u8F93\u5165\u4EFB\u52A1\u76EE\u6807", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isExecuting) {
            Toast.makeText(requireContext(), "\u56E2\u961F\u6B63\u5728\u6267\u884C\u4E2D\uFF0C\u8BF7\u7B49\u5F85\u5B8C\u6210", Toast.LENGTH_SHORT).show();
            return;
        }
        etGoal.setText("");

        isExecuting = true;
        // A new id for each goal, for example "team-" followed by the current milliseconds.
        // handleResult and saveToProductions reuse it.
        requestId = "team-" + System.currentTimeMillis();
        // The button stays disabled until handleResult or handleError re-enables it. This matches
        // the isExecuting guard above.
        updateSendButton(false);

        // 插入用户目标消息
        TeamChatMessage userMsg = new TeamChatMessage();
        // Reuses the briefing type so it renders as a text row. Its senderName makes the sender
        // line visible, unlike the team briefing.
        userMsg.type = MSG_TYPE_BRIEFING;
        userMsg.senderName = "\u6211";
        userMsg.senderEmoji = "\uD83D\uDC64";
        userMsg.text = "\uD83C\uDFAF " + goal;
        userMsg.timestamp = System.currentTimeMillis();
        adapter.addMessage(userMsg);

        // 插入进度消息
        TeamChatMessage progressMsg = new TeamChatMessage();
        // This progress row comes before the agent cards. With at least one agent, a card, not
        // this row, is the last item when the first progress reply arrives.
        progressMsg.type = MSG_TYPE_PROGRESS;
        progressMsg.text = "\u6B63\u5728\u542F\u52A8\u56E2\u961F\u534F\u4F5C...";
        progressMsg.timestamp = System.currentTimeMillis();
        adapter.addMessage(progressMsg);

        // 为每个 Agent 插入卡片（等待状态）
        for (int i = 0; i < agentNames.length; i++) {
            // One waiting card per agent. updateAgentCard later finds each card by agentName, so
            // duplicate names make updates reach only the newest card with that name.
            TeamChatMessage cardMsg = new TeamChatMessage();
            cardMsg.type = MSG_TYPE_AGENT_CARD;
            cardMsg.agentName = agentNames[i];
            cardMsg.agentEmoji = (i < agentEmojis.length) ? agentEmojis[i] : "\uD83E\uDD16";
            cardMsg.agentRole = "\u7B49\u5F85\u4EFB\u52A1\u5206\u914D";
            cardMsg.agentStatus = "waiting";
            cardMsg.timestamp = System.currentTimeMillis();
            adapter.addMessage(cardMsg);
        }
        adapter.scrollToBottom();
        if (tvTeamStatus != null) tvTeamStatus.setText("\u6B63\u5728\u8FDE\u63A5PC...");

        // Runs synchronously and may call handleError before returning. The attachment clear below
        // then still runs.
        sendTeamChatRequest(goal);
        // Runs after the request is built, because the request reads selectedImageBase64 and
        // currentAudioFile. Clearing first would send the goal without them.
        clearAttachment(); // 提交后清除附件
        currentAudioFile = null;
    }

    // ═══════════════════════════════════════════════════════════
    // 发送 & 接收 WebRTC
    // ═══════════════════════════════════════════════════════════

    private void sendTeamChatRequest(String goal) {
        try {
            // Fallback used when the service is missing or signaling is down. It sends a flat
            // message through sendMessage, with no agent ids and no audio. A null service throws
            // inside the inner try and is reported through handleError.
            if (webrtcService == null || !webrtcService.isSignalingConnected()) {
                try {
                    JSONObject msg = new JSONObject();
                    msg.put("type", "team_chat_request");
                    msg.put("teamName", teamName);
                    msg.put("presetId", presetId);
                    msg.put("requestId", requestId);
                    msg.put("goal", goal);
                    JSONArray ag = new JSONArray();
                    for (int i = 0; i < agentNames.length; i++) {
                        JSONObject a = new JSONObject();
                        a.put("name", agentNames[i]);
                        a.put("emoji", (i < agentEmojis.length) ? agentEmojis[i] : "\uD83E\uDD16");
                        ag.put(a);
                    }
                    msg.put("agents", ag);
                    if (selectedImageBase64 != null && !selectedImageBase64.isEmpty()) {
                        JSONObject imgAtt = new JSONObject();
                        imgAtt.put("data", selectedImageBase64);
                        imgAtt.put("mime", "image/jpeg");
                        imgAtt.put("name", selectedImageFile != null ? selectedImageFile.getName() : "image.jpg");
                        msg.put("imageAttachment", imgAtt);
                    }
                    webrtcService.sendMessage(msg.toString());
                    if (tvTeamStatus != null) tvTeamStatus.setText("\u4EFB\u52A1\u5DF2\u53D1\u9001(WebRTC)...");
                } catch (Throwable eSocket) {
                    handleError("\u672A\u8FDE\u63A5\u5230PC\uFF0C\u8BF7\u786E\u8BA4PC\u5BA2\u6237\u7AEF\u5DF2\u6253\u5F00\u5E76\u4E92\u8054");
                }
                // Keeps the fallback path from also reaching the signaling-socket path below.
                return;
            }

            JSONObject msg = new JSONObject();
            msg.put("type", "team_chat_request");
            msg.put("teamName", teamName);
            msg.put("presetId", presetId);
            msg.put("requestId", requestId);
            msg.put("goal", goal);

            JSONArray agentsArr = new JSONArray();
            // On this path each agent gets a positional id, "agent-0", "agent-1" and so on, in
            // agentNames order.
            for (int i = 0; i < agentNames.length; i++) {
                JSONObject a = new JSONObject();
                a.put("name", agentNames[i]);
                a.put("emoji", (i < agentEmojis.length) ? agentEmojis[i] : "\uD83E\uDD16");
                a.put("id", "agent-" + i);
                agentsArr.put(a);
            }
            msg.put("agents", agentsArr);

            // 附加多模态数据
            if (selectedImageBase64 != null && !selectedImageBase64.isEmpty()) {
                JSONObject imgAtt = new JSONObject();
                imgAtt.put("data", selectedImageBase64);
                imgAtt.put("mime", "image/jpeg");
                imgAtt.put("name", selectedImageFile != null ? selectedImageFile.getName() : "image.jpg");
                msg.put("imageAttachment", imgAtt);
            }
            // Only the recording's absolute file path is put into the message, not its audio
            // content.
            if (currentAudioFile != null && currentAudioFile.exists()) {
                msg.put("audioAttachment", currentAudioFile.getAbsolutePath());
            }

            // Two layers of wrapping: an inner team_chat_request envelope with roomId and
            // timestamp, inside an outer oob-message envelope. The outer one is emitted on the
            // "signaling-message" socket event.
            JSONObject envelope = new JSONObject();
            envelope.put("type", "team_chat_request");
            envelope.put("data", msg);
            envelope.put("roomId", webrtcService.getRoomId());
            envelope.put("timestamp", System.currentTimeMillis());

            JSONObject oobEnvelope = new JSONObject();
            oobEnvelope.put("type", "oob-message");
            oobEnvelope.put("data", envelope);
            oobEnvelope.put("roomId", webrtcService.getRoomId());

            webrtcService.getSocket().emit("signaling-message", oobEnvelope);

            if (tvTeamStatus != null) tvTeamStatus.setText("\u4EFB\u52A1\u5DF2\u53D1\u9001\uFF0C\u7B49\u5F85PC\u54CD\u5E94...");

        } catch (Throwable e) {
            // Any failure while building or emitting, including a null socket, ends the run
            // through handleError with the exception's message.
            handleError("\u53D1\u9001\u5931\u8D25: " + e.getMessage());
        }
    }

    // ── WebRTC 消息回调 ─────────────────────────────────────────

    private final WebRTCService.ControlMessageListener controlListener = new WebRTCService.ControlMessageListener() {
        @Override public void onReply(String text) { handlePcReply(text); }
        @Override public void onAckMetadata() { }
    };

    private void handlePcReply(String text) {
        // Blank replies are dropped before anything is posted to the main thread.
        if (text == null || text.trim().isEmpty()) return;
        uiHandler.post(() -> {
            // The reply may land after the view is gone. Without this check, handlers would touch
            // the adapter of a detached fragment.
            if (!isAdded()) return;
            try {
                JSONObject json = new JSONObject(text);
                String type = json.optString("type", "");
                // Unwraps one oob-message layer, preferring "payload" over "data". An envelope
                // with neither is dropped.
                if ("oob-message".equals(type)) {
                    JSONObject payload = json.optJSONObject("payload");
                    if (payload == null) payload = json.optJSONObject("data");
                    if (payload == null) return;
                    json = payload;
                    type = json.optString("type", "");
                }
                // Dispatches on the message type alone. Other types are ignored, and malformed
                // JSON is swallowed by the catch below.
                switch (type) {
                    case "team_chat_progress":
                        handleProgress(json);
                        break;
                    case "team_chat_agent_stream":
                        handleAgentStream(json);
                        break;
                    case "team_chat_result":
                        handleResult(json);
                        break;
                }
            } catch (Throwable e) { /* intentionally ignored */ }
        });
    }

    private void handleProgress(JSONObject json) {
        // Missing fields read as empty strings.
        String phase = json.optString("phase", "");
        String message = json.optString("message", "");
        TeamChatMessage progressMsg = adapter.getLastMessage();
        // If the last row is a progress row, its text is overwritten in place. An empty message
        // gives the fixed prefix followed by the phase, for example the prefix plus "planning".
        if (progressMsg != null && progressMsg.type == MSG_TYPE_PROGRESS) {
            progressMsg.text = message.isEmpty() ? ("\u9636\u6BB5: " + phase) : message;
            adapter.notifyItemChanged(adapter.items.size() - 1);
        } else {
            // Otherwise a new progress row is added only for a non-empty message. Since agent
            // cards usually follow the initial progress row, this branch is the common one.
            if (!message.isEmpty()) {
                TeamChatMessage newMsg = new TeamChatMessage();
                newMsg.type = MSG_TYPE_PROGRESS;
                newMsg.text = message;
                newMsg.timestamp = System.currentTimeMillis();
                adapter.addMessage(newMsg);
            }
        }
        if (!message.isEmpty() && tvTeamStatus != null) tvTeamStatus.setText(message);
        adapter.scrollToBottom();
    }

    private void handleAgentStream(JSONObject json) {
        String agentName = json.optString("agentName", "");
        String text = json.optString("text", "");
        String phase = json.optString("phase", "");
        if (agentName.isEmpty()) return;
        String status;
        // "complete" and "done" both map to done. Any other phase, including a missing one, counts
        // as working.
        switch (phase) {
            case "thinking": status = "thinking"; break;
            case "complete": status = "done"; break;
            case "done": status = "done"; break;
            case "error": status = "error"; break;
            default: status = "working"; break;
        }
        // Streaming states append text to the card. Done and error replace it, so a final event
        // with empty text sets the output to "" and hides it.
        boolean isProgress = "working".equals(status) || "thinking".equals(status);
        adapter.updateAgentCard(agentName, status, text, isProgress);
        adapter.scrollToBottom();
        if (tvTeamStatus != null)
            tvTeamStatus.setText(agentName + " " + (text.isEmpty() ? phase : "工作中..."));
    }

    private void handleResult(JSONObject json) {
        // Re-enables input first, so the user can submit again even if a later step fails.
        isExecuting = false;
        updateSendButton(true);

        // 清除进度消息
        List<TeamChatMessage> items = adapter.items;
        // Removes only the most recent progress row. Earlier progress or error rows stay.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).type == MSG_TYPE_PROGRESS) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }

        String summary = json.optString("summary", "");
        // A reply without "ok" counts as success. A failure shows the fixed prefix followed by the
        // error text.
        boolean ok = json.optBoolean("ok", true);
        String error = json.optString("error", "");

        TeamChatMessage resultMsg = new TeamChatMessage();
        resultMsg.type = MSG_TYPE_RESULT;
        resultMsg.resultSummary = ok ? (summary.isEmpty() ? "\u56E2\u961F\u534F\u4F5C\u5B8C\u6210" : summary)
            : ("\u6267\u884C\u5931\u8D25: " + error);
        resultMsg.requestId = requestId;

        int totalTokens = json.optInt("totalTokens", 0);
        json.optInt("outputTokens", 0);
        // Integer division to thousands: 12345 tokens show as "Tokens: 12k", and 800 tokens as
        // "Tokens: 0k". Zero or absent totals show no token line.
        if (totalTokens > 0) resultMsg.tokenSummary = "Tokens: " + (totalTokens / 1000) + "k";

        JSONArray tasks = json.optJSONArray("tasks");
        if (tasks != null && tasks.length() > 0) {
            resultMsg.tasks = new ArrayList<>();
            // Each task gets per-field defaults. Non-object entries are skipped, but the title
            // default still uses the array position, so entry i is named "Task " followed by i+1.
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject t = tasks.optJSONObject(i);
                if (t != null) {
                    resultMsg.tasks.add(new String[]{
                        t.optString("title", "Task " + (i+1)),
                        t.optString("assignee", "Agent"),
                        t.optString("status", "done"),
                        t.optString("result", "")
                    });
                }
            }
        }

        JSONArray agentResults = json.optJSONArray("agentResults");
        if (agentResults != null) {
            for (int i = 0; i < agentResults.length(); i++) {
                JSONObject ar = agentResults.optJSONObject(i);
                if (ar != null) {
                    // Accepts either agentName or name, and either output or text. Each named
                    // agent's card is marked done and its output replaced, not appended.
                    String agentName = ar.optString("agentName", ar.optString("name", ""));
                    String output = ar.optString("output", ar.optString("text", ""));
                    if (!agentName.isEmpty()) {
                        adapter.updateAgentCard(agentName, "done", output, false);
                    }
                }
            }
        }

        // Must come before saveToProductions, which reads the last message to find this result's
        // tasks and token line.
        adapter.addMessage(resultMsg);
        adapter.scrollToBottom();
        if (tvTeamStatus != null) tvTeamStatus.setText(ok ? "\u6267\u884C\u5B8C\u6210" : "\u6267\u884C\u5931\u8D25");
        // Success passes the raw summary, which may be empty, rather than the default shown on the
        // card. Failure passes the fixed prefix plus the error.
        saveToProductions(!ok ? "\u5931\u8D25: " + error : summary, ok);
    }

    // ═══════════════════════════════════════════════════════════
    // 结果存入成品库
    // ═══════════════════════════════════════════════════════════

    private void saveToProductions(String summary, boolean ok) {
        // Needs an attached fragment for the context. Any failure in either store is swallowed.
        if (!isAdded()) return;
        try {
            // Falls back to a fresh clock-based id when no request was started, so the saved entry
            // always has a key.
            String rid = requestId != null ? requestId : ("team-" + System.currentTimeMillis());
            SharedPreferences sp = requireContext().getSharedPreferences("ai_productions", Context.MODE_PRIVATE);
            int count = sp.getInt("count", 0);

            SharedPreferences.Editor e = sp.edit();
            // Shifts existing entries one slot down to free slot 0. Reads come from the saved
            // preferences, not the pending editor, so each slot's old value is copied. With count
            // 3, slots 0 to 2 move to 1 to 3.
            for (int i = Math.min(count, 19); i >= 0; i--) {
                String t = sp.getString("title_" + i, null);
                if (t != null) {
                    e.putString("title_" + (i + 1), t);
                    e.putString("date_" + (i + 1), sp.getString("date_" + i, ""));
                    e.putString("type_" + (i + 1), sp.getString("type_" + i, "chat"));
                    e.putString("path_" + (i + 1), sp.getString("path_" + i, ""));
                }
            }
            // Titles keep at most 60 characters of the summary. A 75-character summary becomes its
            // first 60 characters plus an ellipsis.
            String shortSummary = summary.length() > 60 ? summary.substring(0, 60) + "\u2026" : summary;
            String title = (teamEmoji != null ? teamEmoji + " " : "") + teamName + ": " + shortSummary;
            // Uses the device locale and current time, for example "04-18 09:30".
            String date = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
            e.putString("title_0", title);
            e.putString("date_0", date);
            e.putString("type_0", "team_result");
            e.putString("path_0", "task://team_result?requestId=" + rid);
            // The count grows by one and is capped at 20.
            e.putInt("count", Math.min(count + 1, 20));
            e.apply();

            // A second store holds the full result as JSON under the request id. The productions
            // entry's path points to it through the requestId query parameter.
            SharedPreferences teamSp = requireContext().getSharedPreferences("ai_team_results", Context.MODE_PRIVATE);
            JSONObject taskResult = new JSONObject();
            taskResult.put("teamName", teamName);
            taskResult.put("summary", summary);
            taskResult.put("ok", ok);
            taskResult.put("date", date);
            taskResult.put("requestId", rid);
            TeamChatMessage lastResult = adapter != null ? adapter.getLastMessage() : null;
            // Tasks and tokens are copied only when the newest row really is a result message,
            // which handleResult ensures by adding it first.
            if (lastResult != null && lastResult.type == MSG_TYPE_RESULT && lastResult.tasks != null) {
                JSONArray tasksJson = new JSONArray();
                for (String[] task : lastResult.tasks) {
                    JSONObject tj = new JSONObject();
                    tj.put("title", task[0]);
                    tj.put("assignee", task[1]);
                    tj.put("status", task[2]);
                    tj.put("result", task[3] != null ? task[3] : "");
                    tasksJson.put(tj);
                }
                taskResult.put("tasks", tasksJson);
            }
            if (lastResult != null && lastResult.tokenSummary != null) taskResult.put("tokens", lastResult.tokenSummary);
            teamSp.edit().putString(rid, taskResult.toString()).apply();
        } catch (Throwable ignored) {}
    }

    // ═══════════════════════════════════════════════════════════
    // 错误处理
    // ═══════════════════════════════════════════════════════════

    private void handleError(String error) {
        // Resets the same state as handleResult, then adds an error line as a progress-type row so
        // it renders as plain text.
        isExecuting = false;
        updateSendButton(true);
        TeamChatMessage errMsg = new TeamChatMessage();
        errMsg.type = MSG_TYPE_PROGRESS;
        errMsg.text = "\u274C " + error;
        errMsg.timestamp = System.currentTimeMillis();
        adapter.addMessage(errMsg);
        adapter.scrollToBottom();
        if (tvTeamStatus != null) tvTeamStatus.setText("\u9519\u8BEF");
        Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show();
    }

    private void updateSendButton(boolean enabled) {
        if (btnSend == null) return;
        btnSend.setEnabled(enabled);
        // Dimmed to half opacity while disabled, so the busy state is visible as well as enforced.
        btnSend.setAlpha(enabled ? 1.0f : 0.5f);
    }

    // ═══════════════════════════════════════════════════════════
    // 多模态附件
    // ═══════════════════════════════════════════════════════════

    private void openImagePicker() {
        try {
            // The picked image comes back through pickImageLauncher. The plain startActivity
            // fallback returns no result, so a pick made that way is not attached.
            Intent picker = new Intent(Intent.ACTION_PICK);
            picker.setType("image/*");
            if (pickImageLauncher != null) {
                pickImageLauncher.launch(picker);
            } else {
                startActivity(picker);
            }
        } catch (Exception e) {
            Toast.makeText(requireContext(), "\u65e0\u6cd5\u6253\u5f00\u76f8\u518c", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap in the "data"
        // extra, and that is what is attached.
        if (requestCode == REQ_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (data != null && data.getExtras() != null) ? (Bitmap) data.getExtras().get("data") : null;
            if (photo != null) {
                handlePhotoBitmap(photo);
            }
        }
    }

    private void handlePhotoBitmap(Bitmap photo) {
        try {
            // The thumbnail is written to the cache at JPEG quality 90. The Base64 sent comes from
            // a separate compression at 85, so the sent bytes differ from the file's.
            File cacheFile = File.createTempFile("team_chat_photo_", ".jpg", requireContext().getCacheDir());
            FileOutputStream fos = new FileOutputStream(cacheFile);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush(); fos.close();
            selectedImageFile = cacheFile;
            selectedImageUri = Uri.fromFile(cacheFile);
            selectedImageBase64 = bitmapToBase64(photo);
            showAttachmentPreview(cacheFile.getName());
            Toast.makeText(requireContext(), "\u56fe\u7247\u5df2\u6dfb\u52a0", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(requireContext(), "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleImageSelected(Uri uri) {
        try {
            selectedImageUri = uri;
            // A null stream means the resolver could not open the URI. The user is told and no
            // state other than the URI changes.
            InputStream inputStream = requireContext().getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                Toast.makeText(requireContext(), "\u65e0\u6cd5\u8bfb\u53d6\u56fe\u7247", Toast.LENGTH_SHORT).show();
                return;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] tmp = new byte[8192];
            int n;
            // Reads the whole image into memory in 8 KB chunks until read returns -1. Zero-length
            // reads are skipped.
            while ((n = inputStream.read(tmp)) >= 0) {
                if (n > 0) buffer.write(tmp, 0, n);
            }
            inputStream.close();
            byte[] bytes = buffer.toByteArray();
            // NO_WRAP keeps the Base64 on one line so it fits in a single JSON string value.
            selectedImageBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // A cache copy of the same bytes gives the request a file name. Errors after this
            // point leave the Base64 set but show a failure toast.
            selectedImageFile = File.createTempFile("team_chat_img_", ".jpg", requireContext().getCacheDir());
            FileOutputStream fos = new FileOutputStream(selectedImageFile);
            fos.write(bytes);
            fos.flush(); fos.close();
            // Shows the URI's last segment, or a fixed label when the URI has none.
            String fileName = uri.getLastPathSegment();
            showAttachmentPreview(fileName != null && !fileName.isEmpty() ? fileName : "\u56fe\u7247");
            Toast.makeText(requireContext(), "\u56fe\u7247\u5df2\u6dfb\u52a0", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(requireContext(), "\u8bfb\u53d6\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 85 JPEG, encoded without line breaks, for the image attachment.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    private void showAttachmentPreview(String name) {
        if (attachmentPreview != null) attachmentPreview.setVisibility(View.VISIBLE);
        if (tvAttachmentName != null) tvAttachmentName.setText(name);
    }

    private void clearAttachment() {
        // Drops the pending image and hides its preview. The cached temp file and the recording in
        // currentAudioFile are left as they are.
        selectedImageUri = null;
        selectedImageFile = null;
        selectedImageBase64 = null;
        if (attachmentPreview != null) attachmentPreview.setVisibility(View.GONE);
        if (tvAttachmentName != null) tvAttachmentName.setText("");
    }

    // ── 权限 ──────────────────────────────────────────────

    private boolean ensureCameraPermission() {
        // Three cases: already granted, which clears PermissionGate's denial record and returns
        // true; requestable, which asks with request code 20103; otherwise a dialog offering the
        // app's settings page. Only the first returns true.
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            PermissionGate.clearDenied(requireContext(), android.Manifest.permission.CAMERA);
            return true;
        }
        if (PermissionGate.mayRequest(this, android.Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 20103);
            return false;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle("开启拍照权限")
                .setMessage("请在系统设置中为本应用开启相机权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (d, w) -> {
                    // Opens the app's own details page in system settings. If no activity can
                    // handle it, a toast asks the user to enable the permission manually.
                    try {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:" + requireContext().getPackageName())));
                    } catch (Exception ignored) {
                        Toast.makeText(requireContext(), "请在系统中手动开启相机权限", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
        return false;
    }

    private boolean ensureRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            PermissionGate.clearDenied(requireContext(), android.Manifest.permission.RECORD_AUDIO);
            return true;
        }
        // When PermissionGate says not to ask again, only a hint is shown. Otherwise the system
        // prompt is requested.
        if (!PermissionGate.mayRequest(this, android.Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(requireContext(), "未开启录音权限，可在系统设置中开启后使用语音", Toast.LENGTH_SHORT).show();
            return false;
        }
        requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO},
                REQ_RECORD_AUDIO_PERMISSION);
        Toast.makeText(requireContext(), "请允许录音权限以使用语音功能", Toast.LENGTH_SHORT).show();
        // Returns false even after requesting, so recording starts only on a later long press once
        // permission is granted.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to PermissionGate whatever the request code, so its
        // record of denials stays current for both camera and microphone.
        PermissionGate.onRequestResult(requireContext(), permissions, grantResults);
    }

    // ── 语音录制 ──────────────────────────────────────────

    private void startVoiceRecording() {
        if (isRecording) return;
        // Checked again here as well as in the long-press listener.
        if (!ensureRecordAudioPermission()) return;
        try {
            currentAudioFile = File.createTempFile("team_chat_voice_", ".m4a", requireContext().getCacheDir());
            // MediaRecorder must be configured in this order: source, then output format, then
            // encoder and its settings, then output file, prepare and start. Swapping them makes
            // the setters throw. This produces 16 kHz mono AAC at 64 kbps in an MPEG-4 file.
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
            if (btnRecordVoice != null)
                btnRecordVoice.setColorFilter(0xFFFF4444);
            if (tvTeamStatus != null)
                tvTeamStatus.setText("\u6b63\u5728\u5f55\u97f3...");
            Toast.makeText(requireContext(), "\u6b63\u5728\u5f55\u97f3\uff0c\u70b9\u51fb\u7ed3\u675f", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // On any failure the flag is reset and the recorder released, so a later long press
            // can try again.
            isRecording = false;
            releaseRecorder();
            Toast.makeText(requireContext(), "\u5f55\u97f3\u542f\u52a8\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopVoiceRecording() {
        if (!isRecording) return;
        // Cleared before stopping, so a repeated tap cannot stop twice.
        isRecording = false;
        long durationMs = Math.max(0, System.currentTimeMillis() - recordStartMs);
        try {
            // stop() throws when too little audio was captured. The exception is ignored, and the
            // empty-file check below then treats the recording as invalid.
            if (mediaRecorder != null) mediaRecorder.stop();
        } catch (Exception ignored) {
        } finally {
            releaseRecorder();
        }
        if (btnRecordVoice != null) btnRecordVoice.clearColorFilter();
        if (tvTeamStatus != null) tvTeamStatus.setText("\u5f55\u97f3\u5b8c\u6210");
        File audioFile = currentAudioFile;
        // A missing or empty file is discarded. currentAudioFile is nulled so it is not attached
        // to the next goal.
        if (audioFile == null || !audioFile.exists() || audioFile.length() == 0) {
            currentAudioFile = null;
            Toast.makeText(requireContext(), "\u5f55\u97f3\u6587\u4ef6\u65e0\u6548", Toast.LENGTH_SHORT).show();
            return;
        }
        // Whole seconds by integer division: 2900 ms gives 2.
        long seconds = durationMs / 1000;
        Toast.makeText(requireContext(), "\u5f55\u97f3\u5b8c\u6210\uff0c\u7ea6 " + seconds + " \u79d2", Toast.LENGTH_SHORT).show();
        String placeholder = "[\u8bed\u97f3\u8f93\u5165, " + seconds + "\u79d2]";
        if (etGoal != null) {
            // Replaces whatever was typed with a placeholder naming the length. The audio itself
            // stays in currentAudioFile until submitGoal uses and clears it.
            etGoal.setText(placeholder);
        }
    }

    private void releaseRecorder() {
        try {
            // reset before release returns the recorder to its idle state. The finally block nulls
            // the field even if either call throws.
            if (mediaRecorder != null) { mediaRecorder.reset(); mediaRecorder.release(); }
        } catch (Exception ignored) {
        } finally {
            mediaRecorder = null;
        }
    }

    // ── 结果详情 ──────────────────────────────────────────

    private void showResultDetailDialog(TeamChatMessage resultMsg) {
        if (!isAdded()) return;
        if (resultMsg.tasks == null) return;
        StringBuilder sb = new StringBuilder();
        for (String[] t : resultMsg.tasks) {
            // Uses the same four-field layout as the result card, skipping short rows. A result
            // line is added only when the result text is non-empty.
            if (t.length < 4) continue;
            String s = "done".equals(t[2]) ? "\u2705\u5B8C\u6210" : ("running".equals(t[2]) ? "\uD83D\uDD04\u8FDB\u884C\u4E2D" : "\u23F3\u5F85\u5904\u7406");
            sb.append("\u4EFB\u52A1: ").append(t[0])
              .append("\n\u8D1F\u8D23\u4EBA: ").append(t[1]).append("  ").append(s).append("\n");
            if (t[3] != null && !t[3].isEmpty()) sb.append("\u7ED3\u679C: ").append(t[3]).append("\n");
            sb.append("\n");
        }
        new AlertDialog.Builder(requireContext())
                .setTitle("\u4EFB\u52A1\u8BE6\u60C5")
                .setMessage(sb.toString().trim())
                .setPositiveButton("\u5173\u95ED", null)
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the recorder when the view goes away, so the microphone is not held past the
        // view. Any pending image is dropped too, and the reply listener is detached.
        if (webrtcService != null) webrtcService.removeControlMessageListener(controlListener);
        releaseRecorder();
        clearAttachment();
    }
}
