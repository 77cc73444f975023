package com.prilara.app.ui.companion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;
import com.prilara.app.databinding.ActivityAiImageTalkBinding;
import com.prilara.app.network.AiCompanionClient;
import com.prilara.app.network.model.AiCompanionModels;
import com.prilara.app.util.HotVideoArtifactStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AI 视频创作：对口型视频（图片 + 台词 + 音色）、文生视频、图文成片（图片 + 文案）。
 * 生成成功后把 result_video_url / result_prompt / result_thumb_url 交回聊天页，
 * 并记入「我的作品」（HotVideoArtifactStore）。
 */
public class AiImageTalkActivity extends AppCompatActivity {

    public static final String RESULT_VIDEO_URL = "result_video_url";
    public static final String RESULT_PROMPT = "result_prompt";
    public static final String RESULT_THUMB_URL = "result_thumb_url";

    private static final int TAB_TALK = 0;
    private static final int TAB_TEXT = 1;
    private static final int TAB_TEXT_IMAGE = 2;
    private static final int SHOWN_WORKS = 3;

    private ActivityAiImageTalkBinding binding;
    private AiCompanionClient client;

    private int tab = TAB_TALK;
    private String imageScene = "basic";
    private String textScene = "text_basic";
    private String ratio = "9:16";
    private int resolution = 720;
    private String imageUrl;
    private Uri pendingImageUri;
    private String refVideoUrl;
    private Uri pendingRefVideoUri;
    private boolean generating;
    private boolean showAllWorks;
    private final List<AiCompanionModels.VoiceItem> voices = new ArrayList<>();

    private ActivityResultLauncher<Intent> pickImage;
    private ActivityResultLauncher<Intent> pickRefVideo;
    private ActivityResultLauncher<Intent> promptWizard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAiImageTalkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        client = new AiCompanionClient(this);

        pickImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> {
            Uri uri = r.getData() != null ? r.getData().getData() : null;
            if (r.getResultCode() != RESULT_OK || uri == null) return;
            Glide.with(this).load(uri).into(binding.ivImagePreview);
            imageUrl = null;
            pendingImageUri = uri;
            binding.tvImageStatus.setText("图片上传中…");
            upload(uri, "image.jpg", url -> {
                if (pendingImageUri != uri) return;
                imageUrl = url;
                binding.tvImageStatus.setText(url != null ? "图片已上传" : "图片上传失败，请重试");
            });
        });
        pickRefVideo = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> {
            Uri uri = r.getData() != null ? r.getData().getData() : null;
            if (r.getResultCode() != RESULT_OK || uri == null) return;
            refVideoUrl = null;
            pendingRefVideoUri = uri;
            binding.tvRefVideoStatus.setText("上传中…");
            upload(uri, "ref.mp4", url -> {
                if (pendingRefVideoUri != uri) return;
                refVideoUrl = url;
                binding.tvRefVideoStatus.setText(url != null ? "已上传" : "上传失败，请重试");
            });
        });
        promptWizard = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> {
            String script = r.getData() != null ? r.getData().getStringExtra("script") : null;
            if (r.getResultCode() == RESULT_OK && !TextUtils.isEmpty(script)) {
                binding.etScript.setText(script);
            }
        });

        binding.btnBack.setOnClickListener(v -> finish());
        binding.tabTalkVideo.setOnClickListener(v -> selectTab(TAB_TALK));
        binding.tabTextVideo.setOnClickListener(v -> selectTab(TAB_TEXT));
        binding.tabTextImageVideo.setOnClickListener(v -> selectTab(TAB_TEXT_IMAGE));

        binding.tvSceneBasic.setOnClickListener(v -> selectImageScene("basic"));
        binding.tvSceneAnimateAnyone.setOnClickListener(v -> selectImageScene("animate_anyone"));
        binding.tvSceneFaceSwap.setOnClickListener(v -> selectImageScene("face_swap"));
        binding.tvSceneTextBasic.setOnClickListener(v -> selectTextScene("text_basic"));
        binding.tvSceneTextStyle.setOnClickListener(v -> selectTextScene("text_style"));

        binding.tvRatio916.setOnClickListener(v -> selectRatio("9:16"));
        binding.tvRatio169.setOnClickListener(v -> selectRatio("16:9"));
        binding.tvRes480p.setOnClickListener(v -> selectResolution(480));
        binding.tvRes720p.setOnClickListener(v -> selectResolution(720));
        binding.tvRes1080p.setOnClickListener(v -> selectResolution(1080));

        binding.tvEngineCloud.setSelected(true);
        binding.tvEngineLocal.setOnClickListener(v ->
                Toast.makeText(this, "本地引擎暂未开放，已使用云端生成", Toast.LENGTH_SHORT).show());

        binding.ivImagePreview.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            launch(pickImage, i, "无法打开相册");
        });
        binding.btnPickRefVideo.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("video/*");
            launch(pickRefVideo, i, "无法选择视频");
        });
        binding.tvPromptWizard.setOnClickListener(v -> openPromptWizard());
        binding.btnGenerate.setOnClickListener(v -> generate());
        binding.tvArtifactsOpenAll.setOnClickListener(v -> {
            showAllWorks = !showAllWorks;
            renderWorks();
        });

        selectTab(TAB_TALK);
        selectRatio(ratio);
        selectResolution(resolution);
        loadVoices();
        renderWorks();
    }

    private void launch(ActivityResultLauncher<Intent> launcher, Intent intent, String failText) {
        try {
            launcher.launch(intent);
        } catch (Exception e) {
            Toast.makeText(this, failText, Toast.LENGTH_SHORT).show();
        }
    }

    private void selectTab(int t) {
        tab = t;
        boolean image = t != TAB_TEXT;
        binding.tabTalkVideo.setSelected(t == TAB_TALK);
        binding.tabTextVideo.setSelected(t == TAB_TEXT);
        binding.tabTextImageVideo.setSelected(t == TAB_TEXT_IMAGE);
        binding.layoutSceneImage.setVisibility(image ? View.VISIBLE : View.GONE);
        binding.layoutSceneText.setVisibility(image ? View.GONE : View.VISIBLE);
        binding.ivImagePreview.setVisibility(image ? View.VISIBLE : View.GONE);
        binding.tvImageStatus.setVisibility(image ? View.VISIBLE : View.GONE);
        binding.layoutPromptWizard.setVisibility(image ? View.VISIBLE : View.GONE);
        binding.spVoice.setVisibility(t == TAB_TALK ? View.VISIBLE : View.GONE);
        binding.etScript.setHint(t == TAB_TALK ? "输入要说的台词" : "描述画面与动作");
        selectImageScene(imageScene);
    }

    private void selectImageScene(String scene) {
        imageScene = scene;
        binding.tvSceneBasic.setSelected("basic".equals(scene));
        binding.tvSceneAnimateAnyone.setSelected("animate_anyone".equals(scene));
        binding.tvSceneFaceSwap.setSelected("face_swap".equals(scene));
        boolean needsRef = tab != TAB_TEXT && !"basic".equals(scene);
        binding.layoutRefVideo.setVisibility(needsRef ? View.VISIBLE : View.GONE);
    }

    private void selectTextScene(String scene) {
        textScene = scene;
        binding.tvSceneTextBasic.setSelected("text_basic".equals(scene));
        binding.tvSceneTextStyle.setSelected("text_style".equals(scene));
    }

    private void selectRatio(String r) {
        ratio = r;
        binding.tvRatio916.setSelected("9:16".equals(r));
        binding.tvRatio169.setSelected("16:9".equals(r));
    }

    private void selectResolution(int p) {
        resolution = p;
        binding.tvRes480p.setSelected(p == 480);
        binding.tvRes720p.setSelected(p == 720);
        binding.tvRes1080p.setSelected(p == 1080);
    }

    private void loadVoices() {
        client.getVoices(new AiCompanionClient.VoicesCallback() {
            @Override
            public void onSuccess(AiCompanionModels.VoicesResponse response) {
                if (isFinishing() || response.voices == null) return;
                voices.clear();
                List<String> labels = new ArrayList<>();
                for (AiCompanionModels.VoiceItem v : response.voices) {
                    if (v == null || TextUtils.isEmpty(v.id)) continue;
                    voices.add(v);
                    labels.add(TextUtils.isEmpty(v.label) ? v.id : v.label);
                }
                ArrayAdapter<String> a = new ArrayAdapter<>(AiImageTalkActivity.this,
                        android.R.layout.simple_spinner_item, labels);
                a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                binding.spVoice.setAdapter(a);
            }

            @Override
            public void onError(Throwable t) {
                if (isFinishing()) return;
                Toast.makeText(AiImageTalkActivity.this, "音色加载失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 提示词向导：由已上传的图片生成分镜脚本，选定后回填到脚本框。 */
    private void openPromptWizard() {
        if (TextUtils.isEmpty(imageUrl)) {
            Toast.makeText(this, "请先选择并上传图片", Toast.LENGTH_SHORT).show();
            return;
        }
        AiCompanionModels.PromptWizardRequest req = new AiCompanionModels.PromptWizardRequest();
        req.imageUrl = imageUrl;
        req.lang = "zh-CN";
        req.videoType = tab == TAB_TALK ? "口播" : "图文";
        binding.progressBar.setVisibility(View.VISIBLE);
        client.createPromptFromImage(req, new AiCompanionClient.PromptWizardCallback() {
            @Override
            public void onSuccess(AiCompanionModels.PromptWizardResponse response) {
                binding.progressBar.setVisibility(View.GONE);
                if (isFinishing()) return;
                if (!response.success || response.scenes == null || response.scenes.isEmpty()) {
                    String msg = !TextUtils.isEmpty(response.message) ? response.message : response.error;
                    Toast.makeText(AiImageTalkActivity.this, "提示词生成失败: " + msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(AiImageTalkActivity.this, PromptWizardActivity.class);
                i.putExtra("wizard_data", response);
                promptWizard.launch(i);
            }

            @Override
            public void onError(Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                if (isFinishing()) return;
                Toast.makeText(AiImageTalkActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generate() {
        if (generating) return;
        String script = binding.etScript.getText().toString().trim();
        if (script.isEmpty()) {
            Toast.makeText(this, tab == TAB_TALK ? "请输入台词" : "请输入文案", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tab != TAB_TEXT && TextUtils.isEmpty(imageUrl)) {
            Toast.makeText(this, "请先选择并上传图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tab != TAB_TEXT && !"basic".equals(imageScene) && TextUtils.isEmpty(refVideoUrl)) {
            Toast.makeText(this, "该模式需要参考视频", Toast.LENGTH_SHORT).show();
            return;
        }
        Integer duration = null;
        try {
            String d = binding.etDuration.getText().toString().trim();
            if (!d.isEmpty()) duration = Integer.parseInt(d);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "时长需为整数秒", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean subtitles = binding.cbSubtitle.isChecked();
        setGenerating(true);

        if (tab == TAB_TEXT) {
            boolean portrait = "9:16".equals(ratio);
            int shortSide = resolution;
            int longSide = resolution * 16 / 9;
            AiCompanionModels.TextToVideoRequest req = new AiCompanionModels.TextToVideoRequest();
            req.prompt = script;
            req.duration = duration;
            req.scene = textScene;
            req.style = "text_style".equals(textScene) ? 1 : 0;
            req.width = portrait ? shortSide : longSide;
            req.height = portrait ? longSide : shortSide;
            req.resolution = req.width + "x" + req.height;
            if (subtitles) req.subtitleText = script;
            client.createTextToVideo(req, new AiCompanionClient.TextToVideoCallback() {
                @Override
                public void onSuccess(AiCompanionModels.TextToVideoResponse r) {
                    onGenerated(script, r.videoUrl, r.thumbUrl, r.message);
                }

                @Override
                public void onError(Throwable t) {
                    onFailed(t);
                }
            });
            return;
        }

        AiCompanionModels.ImageToVideoRequest req = new AiCompanionModels.ImageToVideoRequest();
        req.prompt = script;
        req.imageUrl = imageUrl;
        req.duration = duration;
        req.videoRatio = ratio;
        req.resolution = resolution + "p";
        req.scene = imageScene;
        req.refVideoUrl = "basic".equals(imageScene) ? null : refVideoUrl;
        req.enableSubtitles = subtitles;
        if (subtitles) req.subtitleText = script;
        if (tab == TAB_TALK) {
            int pos = binding.spVoice.getSelectedItemPosition();
            if (pos >= 0 && pos < voices.size()) req.voiceId = voices.get(pos).id;
        }
        client.createImageToVideo(req, new AiCompanionClient.ImageToVideoCallback() {
            @Override
            public void onSuccess(AiCompanionModels.ImageToVideoResponse r) {
                onGenerated(script, r.videoUrl, r.thumbUrl, r.message);
            }

            @Override
            public void onError(Throwable t) {
                onFailed(t);
            }
        });
    }

    private void onGenerated(String prompt, String videoUrl, String thumbUrl, String message) {
        setGenerating(false);
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, TextUtils.isEmpty(message) ? "视频已生成，但未返回可播放链接" : message,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        HotVideoArtifactStore.save(this, videoUrl, thumbUrl, prompt);
        Intent data = new Intent();
        data.putExtra(RESULT_VIDEO_URL, videoUrl.trim());
        data.putExtra(RESULT_PROMPT, prompt);
        data.putExtra(RESULT_THUMB_URL, thumbUrl);
        if (isFinishing() || isDestroyed()) {
            // 用户已离开本页：交给聊天页下次打开时取走
            queueForChat(videoUrl.trim(), thumbUrl, prompt);
            return;
        }
        setResult(RESULT_OK, data);
        renderWorks();
        Toast.makeText(this, "视频已生成，返回聊天即可查看", Toast.LENGTH_SHORT).show();
    }

    private void onFailed(Throwable t) {
        setGenerating(false);
        if (isFinishing() || isDestroyed()) return;
        Toast.makeText(this, "生成失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void queueForChat(String videoUrl, String thumbUrl, String caption) {
        try {
            android.content.SharedPreferences sp = getSharedPreferences("ai_video_delivery", MODE_PRIVATE);
            String raw = sp.getString("pending_list_v1", null);
            JSONArray arr = TextUtils.isEmpty(raw) ? new JSONArray() : new JSONArray(raw);
            arr.put(new JSONObject().put("videoUrl", videoUrl).put("thumbUrl", thumbUrl == null ? "" : thumbUrl)
                    .put("caption", caption).put("ts", System.currentTimeMillis()));
            sp.edit().putString("pending_list_v1", arr.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    private void setGenerating(boolean on) {
        generating = on;
        binding.btnGenerate.setEnabled(!on);
        binding.btnGenerate.setText(on ? "生成中…" : "生成视频");
        binding.progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /** 「我的作品」：最新的在前，默认显示 3 条，「查看全部」展开。 */
    private void renderWorks() {
        JSONArray works = HotVideoArtifactStore.list(this);
        binding.layoutArtifactsList.removeAllViews();
        binding.tvArtifactsEmpty.setVisibility(works.length() == 0 ? View.VISIBLE : View.GONE);
        binding.tvArtifactsOpenAll.setVisibility(works.length() > SHOWN_WORKS ? View.VISIBLE : View.GONE);
        binding.tvArtifactsOpenAll.setText(showAllWorks ? "收起" : "查看全部");
        int n = showAllWorks ? works.length() : Math.min(SHOWN_WORKS, works.length());
        for (int i = 0; i < n; i++) {
            JSONObject w = works.optJSONObject(i);
            if (w == null) continue;
            String url = w.optString("videoUrl", "");
            TextView row = new TextView(this);
            row.setText("🎬 " + w.optString("name", "AI 生成视频") + "  · " + w.optString("aiLabel", "AI生成"));
            row.setPadding(8, 16, 8, 16);
            row.setOnClickListener(v -> {
                Intent i2 = new Intent(this, AiVideoPlayerActivity.class);
                i2.putExtra(AiVideoPlayerActivity.EXTRA_VIDEO_URL, url);
                i2.putExtra(AiVideoPlayerActivity.EXTRA_CAPTION, w.optString("caption", ""));
                startActivity(i2);
            });
            binding.layoutArtifactsList.addView(row);
        }
    }

    private interface UrlCallback {
        void onDone(String url);
    }

    /** 上传到后端 api/upload（multipart file），回调在主线程；失败时 url 为 null。 */
    private void upload(Uri uri, String fileName, UrlCallback cb) {
        String token = new TokenStore(this).getAccessToken();
        String uploadUrl = ApiConfig.getRetrofitBase(this) + "api/upload";
        new Thread(() -> {
            String url = null;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IllegalStateException("无法打开文件");
                String mime = getContentResolver().getType(uri);
                okhttp3.MediaType type = okhttp3.MediaType.parse(mime != null ? mime : "application/octet-stream");
                okhttp3.RequestBody body = new okhttp3.RequestBody() {
                    @Override
                    public okhttp3.MediaType contentType() {
                        return type;
                    }

                    @Override
                    public void writeTo(okio.BufferedSink sink) throws java.io.IOException {
                        try (InputStream src = getContentResolver().openInputStream(uri)) {
                            if (src == null) throw new java.io.IOException("无法打开文件");
                            sink.writeAll(okio.Okio.source(src));
                        }
                    }
                };
                okhttp3.MultipartBody multipart = new okhttp3.MultipartBody.Builder()
                        .setType(okhttp3.MultipartBody.FORM)
                        .addFormDataPart("file", fileName, body)
                        .build();
                okhttp3.Request.Builder req = new okhttp3.Request.Builder().url(uploadUrl).post(multipart);
                if (!TextUtils.isEmpty(token)) req.addHeader("Authorization", "Bearer " + token);
                try (okhttp3.Response resp = new okhttp3.OkHttpClient().newCall(req.build()).execute()) {
                    if (resp.isSuccessful() && resp.body() != null) {
                        JSONObject obj = new JSONObject(resp.body().string());
                        if (obj.optBoolean("success", false)) url = obj.optString("url", null);
                    }
                }
            } catch (Exception ignored) {
            }
            final String result = url;
            runOnUiThread(() -> {
                if (!isDestroyed()) cb.onDone(result);
            });
        }).start();
    }
}
