package com.prilara.app.ui.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.prilara.app.R;
import com.prilara.app.databinding.ActivityToolWorkspaceBinding;
import com.prilara.app.databinding.IncludeToolBodyBinding;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.VideoTasksApi;
import com.prilara.app.network.model.VideoTasksModels;
import com.prilara.app.ui.library.UploadToPCActivity;
import com.prilara.app.ui.storage.StorageDetailActivity;
import com.prilara.app.ui.transcribe.LinkExtractActivity;
import com.prilara.app.ui.transcribe.TranscribeFragment;
import com.prilara.app.utils.PCResultHandler;
import com.prilara.app.webrtc.WebRTCService;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工具页各入口的工作台：标题栏 + 工具区。每个工具交给已有的页面或服务完成——
 * 视频转文字与悬浮字幕由 TranscribeFragment，链接提取由 LinkExtractActivity，文件传输由
 * UploadToPCActivity，网盘由 StorageDetailActivity，翻译经 PC 联动（PCResultHandler 广播结果），
 * 视频处理列出 VideoTasksApi 的任务。
 */
public class ToolWorkspaceActivity extends AppCompatActivity {

    public static final String EXTRA_TOOL = "tool";
    private static final String TAG_TRANSCRIBE = "tool_transcribe";
    private static final String ACTION_TRANSLATE_RESULT = "com.prilara.app.TRANSLATE_RESULT";

    private ActivityToolWorkspaceBinding binding;
    private IncludeToolBodyBinding body;
    private String pendingTranslateId;
    private BroadcastReceiver translateReceiver;

    private final ActivityResultLauncher<Intent> pickFile =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null
                        || result.getData().getData() == null) return;
                startActivity(UploadToPCActivity.createIntent(this, result.getData().getData().toString()));
            });

    public static void open(Context context, String tool) {
        Intent intent = new Intent(context, ToolWorkspaceActivity.class);
        intent.putExtra(EXTRA_TOOL, tool);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityToolWorkspaceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        body = IncludeToolBodyBinding.bind(binding.toolBody.getChildAt(0));
        binding.btnBack.setOnClickListener(v -> finish());

        String tool = getIntent().getStringExtra(EXTRA_TOOL);
        switch (tool == null ? "" : tool) {
            case "video":
                header("视频转文字", "选择视频或音频，由电脑转成文字");
                body.getRoot().setVisibility(View.GONE);
                hostTranscribe(true);
                break;
            case "float":
                header("悬浮字幕", "在任意应用中实时显示字幕，语音由电脑识别");
                actions("开启悬浮字幕", null);
                body.textStatus.setText("开启后回到桌面，字幕浮在其他应用之上；点悬浮按钮结束");
                hostTranscribe(false);
                body.btnPrimary.setOnClickListener(v -> startFloating());
                break;
            case "link":
                header("链接提取", "粘贴视频链接，提取文案");
                actions("粘贴链接并提取", null);
                body.textStatus.setText("支持视频分享链接与视频直链");
                body.btnPrimary.setOnClickListener(v -> startActivity(new Intent(this, LinkExtractActivity.class)));
                break;
            case "translate":
                header("翻译", "多语言文本互译，由电脑上的大模型完成");
                actions("译成英文", "译成中文");
                body.inputMain.setVisibility(View.VISIBLE);
                body.inputMain.setHint("输入要翻译的文字");
                body.btnPrimary.setOnClickListener(v -> translate("en"));
                body.btnSecondary.setOnClickListener(v -> translate("zh"));
                setupTranslate();
                break;
            case "transfer":
                header("文件传输", "把手机上的文件发送到电脑");
                actions("选择文件", null);
                body.btnPrimary.setOnClickListener(v -> pickFileToSend());
                break;
            case "disk":
                header("网盘", "查看电脑各磁盘的空间");
                actions("查看电脑磁盘", null);
                body.btnPrimary.setOnClickListener(v -> startActivity(new Intent(this, StorageDetailActivity.class)));
                pcLink().connectIfNeeded();
                break;
            case "process":
                header("视频处理", "剪辑、压缩与格式转换任务");
                actions("刷新", null);
                body.btnPrimary.setOnClickListener(v -> loadVideoTasks());
                loadVideoTasks();
                break;
            default:
                header("工具", "未知工具");
                actions(null, null);
                body.textStatus.setText("暂不支持该工具：" + tool);
                break;
        }
    }

    private void header(String title, String subtitle) {
        binding.textTitle.setText(title);
        binding.textSubtitle.setText(subtitle);
    }

    /** Shows the given buttons (null hides one); the text box stays hidden unless a tool needs it. */
    private void actions(String primary, String secondary) {
        body.inputMain.setVisibility(View.GONE);
        body.btnPrimary.setVisibility(primary == null ? View.GONE : View.VISIBLE);
        if (primary != null) body.btnPrimary.setText(primary);
        body.btnSecondary.setVisibility(secondary == null ? View.GONE : View.VISIBLE);
        if (secondary != null) body.btnSecondary.setText(secondary);
        body.textResult.setVisibility(View.GONE);
    }

    private void busy(boolean on, String status) {
        body.progress.setVisibility(on ? View.VISIBLE : View.GONE);
        body.btnPrimary.setEnabled(!on);
        body.btnSecondary.setEnabled(!on);
        if (status != null) body.textStatus.setText(status);
    }

    private void result(String text) {
        body.textResult.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        body.textResult.setText(text);
    }

    // ---- video / float: TranscribeFragment ----

    private void hostTranscribe(boolean visible) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_TRANSCRIBE);
        if (f == null) {
            f = new TranscribeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tool_body, f, TAG_TRANSCRIBE).commitNow();
        }
        if (!visible && f.getView() != null) f.getView().setVisibility(View.GONE);
    }

    /** The transcription page's own floating-capture start (login, LLM gate, permissions, capture consent). */
    private void startFloating() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_TRANSCRIBE);
        View start = f != null && f.getView() != null ? f.getView().findViewById(R.id.btn_start_floating) : null;
        if (start != null) start.performClick();
    }

    // ---- transfer ----

    private void pickFileToSend() {
        try {
            Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            picker.setType("*/*");
            pickFile.launch(picker);
        } catch (Throwable e) {
            Toast.makeText(this, "无法打开文件选择器", Toast.LENGTH_SHORT).show();
        }
    }

    // ---- translate: translate_request to the PC, translate-result back as PCResultHandler's broadcast ----

    private WebRTCService pcLink() {
        WebRTCService svc = WebRTCService.getOrCreate(this, null);
        if (svc.getPcResultHandler() == null) svc.setPCResultHandler(new PCResultHandler(getApplicationContext()));
        return svc;
    }

    private void setupTranslate() {
        translateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("requestId");
                if (pendingTranslateId == null || !pendingTranslateId.equals(id)) return;
                pendingTranslateId = null;
                if (intent.getBooleanExtra("ok", false)) {
                    busy(false, "翻译完成");
                    result(intent.getStringExtra("translatedText"));
                } else {
                    String err = intent.getStringExtra("error");
                    busy(false, "翻译失败" + (err != null ? ": " + err : ""));
                }
            }
        };
        ContextCompat.registerReceiver(this, translateReceiver, new IntentFilter(ACTION_TRANSLATE_RESULT),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            pcLink().connectIfNeeded();
        } catch (Throwable ignored) {
        }
    }

    private void translate(String targetLang) {
        String text = body.inputMain.getText() == null ? "" : body.inputMain.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "请输入要翻译的文字", Toast.LENGTH_SHORT).show();
            return;
        }
        String id = "translate_" + UUID.randomUUID();
        try {
            JSONObject msg = new JSONObject();
            msg.put("type", "translate_request");
            msg.put("requestId", id);
            msg.put("scope", "text");
            msg.put("text", text);
            msg.put("sourceLang", "auto");
            msg.put("targetLang", targetLang);
            msg.put("timestamp", System.currentTimeMillis());
            pendingTranslateId = id;
            pcLink().sendMessage(msg.toString());
            busy(true, "翻译中…");
        } catch (Throwable t) {
            pendingTranslateId = null;
            busy(false, "电脑未连接，正在连接，请稍后重试");
        }
    }

    // ---- process: the video-task list ----

    private void loadVideoTasks() {
        busy(true, "加载中…");
        ApiClient.get(getApplicationContext(), null).create(VideoTasksApi.class).listTasks(50)
                .enqueue(new Callback<VideoTasksModels.VideoTasksResponse>() {
                    @Override
                    public void onResponse(Call<VideoTasksModels.VideoTasksResponse> call,
                                           Response<VideoTasksModels.VideoTasksResponse> response) {
                        if (isFinishing()) return;
                        VideoTasksModels.VideoTasksResponse r = response.body();
                        if (!response.isSuccessful() || r == null || !r.success) {
                            String err = r != null && r.error != null ? r.error : "HTTP " + response.code();
                            busy(false, "加载失败: " + (response.code() == 401 ? "请先登录" : err));
                            result(null);
                            return;
                        }
                        List<VideoTasksModels.VideoTaskRecord> recs = r.records;
                        if (recs == null || recs.isEmpty()) {
                            busy(false, "暂无视频处理任务");
                            result(null);
                            return;
                        }
                        StringBuilder sb = new StringBuilder();
                        for (VideoTasksModels.VideoTaskRecord t : recs) {
                            if (t == null) continue;
                            if (sb.length() > 0) sb.append("\n\n");
                            sb.append(t.feature != null ? t.feature : t.source_type != null ? t.source_type : "任务")
                                    .append(" · ").append(statusLabel(t.status));
                            if (t.seconds != null) sb.append(" · ").append(t.seconds).append("秒");
                            if (t.created_at != null) sb.append("\n创建于 ").append(t.created_at);
                            if (!TextUtils.isEmpty(t.output_url)) sb.append("\n结果 ").append(t.output_url);
                            if (!TextUtils.isEmpty(t.error)) sb.append("\n错误 ").append(t.error);
                        }
                        busy(false, "共 " + Math.max(r.total, recs.size()) + " 个任务");
                        result(sb.toString());
                    }

                    @Override
                    public void onFailure(Call<VideoTasksModels.VideoTasksResponse> call, Throwable t) {
                        if (isFinishing()) return;
                        busy(false, "网络错误: " + t.getMessage());
                    }
                });
    }

    private static String statusLabel(String status) {
        if (status == null) return "未知";
        switch (status) {
            case "pending":
            case "queued":
                return "排队中";
            case "running":
            case "processing":
                return "处理中";
            case "done":
            case "success":
            case "completed":
                return "已完成";
            case "failed":
            case "error":
                return "失败";
            default:
                return status;
        }
    }

    @Override
    protected void onDestroy() {
        if (translateReceiver != null) {
            try {
                unregisterReceiver(translateReceiver);
            } catch (Throwable ignored) {
            }
        }
        super.onDestroy();
    }
}
