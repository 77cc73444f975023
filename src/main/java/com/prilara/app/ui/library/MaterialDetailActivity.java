package com.prilara.app.ui.library;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;
import com.prilara.app.databinding.ActivityMaterialDetailBinding;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.utils.PCResultHandler;
import com.prilara.app.utils.PCSyncService;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.WebRTCService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 素材详情：按路径读取已保存的转写、摘要、润色与章节（含 task://、url://、virtual://、nameonly:// 等键），
 * 提供复制、导出 SRT/ASS、翻译、润色与重新处理（发往 PC）、音频播放和分享。
 * 收到 MATERIAL_UPDATED / TRANSLATE_RESULT 广播时刷新。
 */
public class MaterialDetailActivity extends AppCompatActivity {

    public static final String EXTRA_DEFAULT_TAB = "default_tab_index";
    private static final String EXTRA_ID = "material_id";
    private static final String EXTRA_TITLE = "material_title";
    private static final String EXTRA_DATE = "material_date";
    private static final String EXTRA_DURATION = "material_duration";
    private static final String EXTRA_TAG = "material_tag";
    private static final String EXTRA_CATEGORY_TAG = "material_category_tag";
    private static final String EXTRA_THUMB_RES = "material_thumbnail_res";
    private static final String EXTRA_STATUS = "material_status";
    private static final String EXTRA_CONTENT_TYPE = "material_content_type";
    private static final String EXTRA_FILE_PATH = "material_file_path";
    private static final String EXTRA_FILE_SIZE = "material_file_size";
    private static final String EXTRA_THUMB_PATH = "material_thumbnail_path";
    private static final String EXTRA_TRANSCRIPTION = "material_transcription";
    private static final String EXTRA_SUMMARY = "material_summary";

    private static final String ACTION_MATERIAL_UPDATED = "com.prilara.app.MATERIAL_UPDATED";
    private static final String ACTION_TRANSLATE_RESULT = "com.prilara.app.TRANSLATE_RESULT";

    private ActivityMaterialDetailBinding binding;
    private MaterialDataManager dataManager;
    private Material material;
    private String transcription;
    private String summary;
    private String polish;
    private List<MaterialDataManager.Chapter> chapters = new ArrayList<>();
    /** 找到转写文本的键（供字幕文档页读取）。 */
    private String transcriptionKey;

    private WebRTCService webrtcService;
    private PCSyncService pcSyncService;
    private String pendingTranslateId;
    private String pendingPolishId;
    private MediaPlayer mediaPlayer;

    /** Material 不可序列化，逐个字段放入 extras。 */
    public static Intent createIntent(Context context, Material material) {
        Intent i = new Intent(context, MaterialDetailActivity.class);
        i.putExtra(EXTRA_ID, material.getId());
        i.putExtra(EXTRA_TITLE, material.getTitle());
        i.putExtra(EXTRA_DATE, material.getDate());
        i.putExtra(EXTRA_DURATION, material.getDuration());
        i.putExtra(EXTRA_TAG, material.getTag());
        i.putExtra(EXTRA_CATEGORY_TAG, material.getCategoryTag());
        i.putExtra(EXTRA_THUMB_RES, material.getThumbnailResId());
        i.putExtra(EXTRA_STATUS, material.getStatus());
        i.putExtra(EXTRA_CONTENT_TYPE, material.getContentType());
        i.putExtra(EXTRA_FILE_PATH, material.getFilePath());
        i.putExtra(EXTRA_FILE_SIZE, material.getFileSize());
        i.putExtra(EXTRA_THUMB_PATH, material.getThumbnailPath());
        i.putExtra(EXTRA_TRANSCRIPTION, material.getTranscription());
        i.putExtra(EXTRA_SUMMARY, material.getSummary());
        return i;
    }

    private static Material readMaterial(Intent i) {
        Material m = new Material(i.getIntExtra(EXTRA_ID, 0), i.getStringExtra(EXTRA_TITLE), i.getStringExtra(EXTRA_DATE),
                i.getStringExtra(EXTRA_DURATION), i.getStringExtra(EXTRA_TAG), i.getIntExtra(EXTRA_THUMB_RES, 0),
                i.getStringExtra(EXTRA_STATUS), i.getStringExtra(EXTRA_CONTENT_TYPE), i.getStringExtra(EXTRA_FILE_PATH),
                i.getLongExtra(EXTRA_FILE_SIZE, 0L));
        m.setCategoryTag(i.getStringExtra(EXTRA_CATEGORY_TAG));
        m.setThumbnailPath(i.getStringExtra(EXTRA_THUMB_PATH));
        if (i.getStringExtra(EXTRA_TRANSCRIPTION) != null) m.setTranscription(i.getStringExtra(EXTRA_TRANSCRIPTION));
        if (i.getStringExtra(EXTRA_SUMMARY) != null) m.setSummary(i.getStringExtra(EXTRA_SUMMARY));
        return m;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_MATERIAL_UPDATED.equals(intent.getAction())) {
                if (concernsMe(intent.getStringExtra("filePath"), intent.getStringExtra("fileName"))) loadTexts();
            } else if (ACTION_TRANSLATE_RESULT.equals(intent.getAction())) {
                String rid = intent.getStringExtra("requestId");
                boolean mine = pendingTranslateId != null && pendingTranslateId.equals(rid);
                if (!mine && rid == null) mine = concernsMe(intent.getStringExtra("filePath"), intent.getStringExtra("fileName"));
                if (!mine) return;
                pendingTranslateId = null;
                binding.btnTranslateTranscription.setEnabled(true);
                binding.tvTranscriptionTranslated.setVisibility(View.VISIBLE);
                String text = intent.getStringExtra("translatedText");
                if (intent.getBooleanExtra("ok", false) && text != null && !text.trim().isEmpty()) {
                    binding.tvTranscriptionTranslated.setText(text);
                } else {
                    String err = intent.getStringExtra("error");
                    binding.tvTranscriptionTranslated.setText("翻译失败" + (err != null ? ": " + err : ""));
                }
            }
        }
    };

    private final WebRTCService.ControlMessageListener replyListener = new WebRTCService.ControlMessageListener() {
        @Override
        public void onAckMetadata() {
        }

        @Override
        public void onReply(String message) {
            // 润色结果不发 MATERIAL_UPDATED，这里按请求 ID 直接显示
            try {
                JSONObject json = new JSONObject(message);
                if (!"polish-result".equals(json.optString("type"))) return;
                String id = json.optString("taskId", null);
                if (id == null || !id.equals(pendingPolishId)) return;
                String text = json.optString("polish", "");
                String error = json.optBoolean("ok", true) ? null : json.optString("error", "润色失败");
                runOnUiThread(() -> onPolishReply(text, error));
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMaterialDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        material = readMaterial(getIntent());
        dataManager = new MaterialDataManager(this);

        binding.toolbar.setTitle("素材详情");
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        bindHeader();
        setupTabs();
        setupActions();
        loadTexts();

        int tab = getIntent().getIntExtra(EXTRA_DEFAULT_TAB, -1);
        if (tab < 0) tab = transcription == null && summary != null ? 1 : 0;
        if (tab > 2) tab = 0;
        TabLayout.Tab t = binding.tabs.getTabAt(tab);
        if (t != null) t.select();
        showSection(tab);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MATERIAL_UPDATED);
        filter.addAction(ACTION_TRANSLATE_RESULT);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        try { unregisterReceiver(receiver); } catch (Throwable ignored) {}
        if (webrtcService != null) webrtcService.removeControlMessageListener(replyListener);
        releasePlayer();
        super.onDestroy();
    }

    // ---- 显示 ----

    private void bindHeader() {
        binding.tvTitle.setText(material.getTitle() != null ? material.getTitle() : fileNameOf(material.getFilePath()));
        binding.tvDate.setText(material.getDate() != null ? material.getDate() : "");
        String duration = material.getDuration();
        binding.tvDuration.setVisibility(duration != null && !duration.isEmpty() ? View.VISIBLE : View.GONE);
        binding.tvDuration.setText(duration != null ? duration : "");
        long size = material.getFileSize();
        if (size <= 0) {
            MaterialDataManager.MaterialMetadata meta = dataManager.getMaterialMetadata(material.getFilePath());
            if (meta != null && meta.fileSize > 0) material.setFileSize(meta.fileSize);
        }
        binding.tvFileSize.setText(material.getFormattedFileSize());
        String tag = material.getCategoryTag() != null ? material.getCategoryTag() : material.getTag();
        binding.tvTag.setVisibility(tag != null && !tag.isEmpty() ? View.VISIBLE : View.GONE);
        binding.tvTag.setText(tag != null ? tag : "");

        String type = material.getContentType();
        String path = material.getFilePath();
        boolean virtual = isVirtualPath(path);
        if (virtual && path != null && !path.startsWith("nameonly://")) {
            binding.tvContentType.setText("链接");
            binding.ivContentType.setImageResource(R.drawable.ic_file);
        } else if ("audio".equals(type)) {
            binding.tvContentType.setText("音频");
            binding.ivContentType.setImageResource(R.drawable.ic_audio);
        } else if ("image".equals(type)) {
            binding.tvContentType.setText("图片");
            binding.ivContentType.setImageResource(R.drawable.ic_image);
        } else if ("text".equals(type)) {
            binding.tvContentType.setText("文本");
            binding.ivContentType.setImageResource(R.drawable.ic_text);
        } else {
            binding.tvContentType.setText("视频");
            binding.ivContentType.setImageResource(R.drawable.ic_video);
        }
    }

    private void setupTabs() {
        binding.tabs.removeAllTabs();
        binding.tabs.addTab(binding.tabs.newTab().setText("转写"));
        binding.tabs.addTab(binding.tabs.newTab().setText("摘要"));
        binding.tabs.addTab(binding.tabs.newTab().setText("润色"));
        binding.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showSection(int index) {
        binding.layoutTranscription.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        binding.layoutSummary.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        binding.layoutPolish.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }

    /** 依次查找：路径本身、媒体库 ID 别名、文件名别名；nameonly:// 还按同名路径查找。 */
    private List<String> candidateKeys() {
        List<String> keys = new ArrayList<>();
        String path = material.getFilePath();
        if (path == null || path.isEmpty()) return keys;
        keys.add(path);
        String name;
        if (path.startsWith("nameonly://")) {
            name = path.substring("nameonly://".length());
            for (String p : dataManager.getAllMaterialPaths()) {
                if (!p.equals(path) && name.equalsIgnoreCase(fileNameOf(p))) keys.add(p);
            }
        } else {
            if (!isVirtualPath(path)) {
                try {
                    String id = dataManager.generateStableId(path);
                    if (id != null) keys.add("id://" + id);
                } catch (Throwable ignored) {}
            }
            name = isVirtualPath(path) ? null : fileNameOf(path);
            if (path.startsWith("content://") && material.getTitle() != null) name = material.getTitle();
        }
        if (name != null && !name.isEmpty()) keys.add("name://" + name);
        return keys;
    }

    private void loadTexts() {
        List<String> keys = candidateKeys();
        transcription = null;
        summary = null;
        polish = null;
        chapters = new ArrayList<>();
        transcriptionKey = null;
        for (String k : keys) {
            if (transcription == null && notBlank(dataManager.getTranscription(k))) {
                transcription = dataManager.getTranscription(k);
                transcriptionKey = k;
            }
            if (summary == null && notBlank(dataManager.getSummary(k))) summary = dataManager.getSummary(k);
            if (polish == null && notBlank(dataManager.getPolish(k))) polish = dataManager.getPolish(k);
            if (chapters.isEmpty()) chapters = dataManager.getChapters(k);
        }
        if (transcription == null && notBlank(material.getTranscription())) transcription = material.getTranscription();
        if (summary == null && notBlank(material.getSummary())) summary = material.getSummary();

        showText(binding.tvTranscriptionContent, binding.tvTranscriptionEmpty, transcription);
        showText(binding.tvSummaryContent, binding.tvSummaryEmpty, summary);
        showText(binding.tvPolishContent, binding.tvPolishEmpty, polish);
        binding.btnCopyTranscription.setEnabled(transcription != null);
        binding.btnTranslateTranscription.setEnabled(transcription != null && pendingTranslateId == null);
        binding.btnExportSrt.setEnabled(transcription != null);
        binding.btnExportAss.setEnabled(transcription != null);
        binding.btnOptimizeSubtitle.setEnabled(transcription != null);
        binding.btnCopySummary.setEnabled(summary != null);
        binding.btnShare.setEnabled(transcription != null || summary != null || polish != null);

        bindChapters();

        boolean nothing = transcription == null && summary == null && polish == null;
        binding.layoutEmptyState.setVisibility(nothing ? View.VISIBLE : View.GONE);

        String audioPath = audioSource();
        binding.layoutAudioControls.setVisibility(audioPath != null ? View.VISIBLE : View.GONE);
        binding.btnTranscribeAudio.setVisibility(material.isAudio() && !isVirtualPath(material.getFilePath()) ? View.VISIBLE : View.GONE);
    }

    private void showText(TextView content, TextView empty, String text) {
        content.setText(text != null ? text : "");
        content.setVisibility(text != null ? View.VISIBLE : View.GONE);
        empty.setVisibility(text != null ? View.GONE : View.VISIBLE);
    }

    private void bindChapters() {
        binding.llChaptersContainer.removeAllViews();
        binding.sectionChapters.setVisibility(chapters.isEmpty() ? View.GONE : View.VISIBLE);
        binding.tvChapterCount.setText("章节 " + chapters.size());
        int pad = Math.round(6 * getResources().getDisplayMetrics().density);
        for (MaterialDataManager.Chapter c : chapters) {
            TextView tv = new TextView(this);
            tv.setPadding(0, pad, 0, pad);
            tv.setText(formatClock(c.tsMs) + "  " + c.text);
            tv.setTextIsSelectable(true);
            binding.llChaptersContainer.addView(tv);
        }
    }

    private boolean concernsMe(String filePath, String fileName) {
        if (filePath != null && candidateKeys().contains(filePath)) return true;
        String mine = material.getFilePath();
        if (filePath != null && mine != null && mine.startsWith("nameonly://")) {
            return mine.substring("nameonly://".length()).equalsIgnoreCase(fileNameOf(filePath));
        }
        return fileName != null && mine != null && !isVirtualPath(mine) && fileName.equals(fileNameOf(mine));
    }

    // ---- 操作 ----

    private void setupActions() {
        binding.btnCopyTranscription.setOnClickListener(v -> copy("转写", transcription));
        binding.btnCopySummary.setOnClickListener(v -> copy("摘要", summary));
        binding.tvTranscriptionContent.setOnClickListener(v -> {
            if (transcriptionKey != null) startActivity(TranscriptViewerActivity.createIntent(this, transcriptionKey));
        });
        binding.btnExportSrt.setOnClickListener(v -> export(false));
        binding.btnExportAss.setOnClickListener(v -> export(true));
        binding.btnTranslateTranscription.setOnClickListener(v -> requestTranslate());
        binding.btnPolishRequest.setOnClickListener(v -> requestPolish("polish"));
        binding.btnOptimizeSubtitle.setOnClickListener(v -> requestPolish("subtitle"));
        binding.btnReprocess.setOnClickListener(v -> reprocess(false));
        binding.btnTranscribeAudio.setOnClickListener(v -> reprocess(true));
        binding.btnPlayAudio.setOnClickListener(v -> toggleAudio());
        binding.btnShare.setOnClickListener(v -> share());
    }

    private void copy(String label, String text) {
        if (text == null) return;
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(this, label + "已复制", Toast.LENGTH_SHORT).show();
    }

    private void share() {
        StringBuilder sb = new StringBuilder();
        if (material.getTitle() != null) sb.append(material.getTitle()).append("\n\n");
        if (summary != null) sb.append("【摘要】\n").append(summary).append("\n\n");
        if (polish != null) sb.append("【润色】\n").append(polish).append("\n\n");
        if (transcription != null) sb.append("【转写】\n").append(transcription);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, material.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, sb.toString().trim());
        startActivity(Intent.createChooser(share, "分享素材内容"));
    }

    private WebRTCService webrtc() {
        if (webrtcService == null) {
            webrtcService = WebRTCService.getOrCreate(this, null);
            // 没有页面接管 PC 结果时，由本页装上处理器（翻译结果广播、润色与转写入库都经它）
            if (webrtcService.getPcResultHandler() == null) webrtcService.setPCResultHandler(new PCResultHandler(this));
            webrtcService.addControlMessageListener(replyListener);
        }
        return webrtcService;
    }

    /** 发给 PC；未连接时提示并发起连接。 */
    private boolean sendToPC(JSONObject msg) {
        try {
            webrtc().sendMessage(msg.toString());
            return true;
        } catch (Throwable t) {
            Toast.makeText(this, "未连接到PC，正在连接，请稍后重试", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private JSONObject baseRequest(String type, String idKey, String id) throws Exception {
        String path = material.getFilePath();
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put(idKey, id);
        msg.put("filePath", path);
        msg.put("fileName", material.getTitle() != null ? material.getTitle() : fileNameOf(path));
        if (path != null && !isVirtualPath(path)) {
            msg.put("androidPath", path);
            String mid = path.startsWith("content://") ? Uri.parse(path).getLastPathSegment() : null;
            if (mid != null) msg.put("androidMediaId", mid);
        }
        msg.put("timestamp", System.currentTimeMillis());
        return msg;
    }

    private void requestTranslate() {
        if (transcription == null) return;
        try {
            String id = "translate_" + UUID.randomUUID();
            JSONObject msg = baseRequest("translate_request", "requestId", id);
            msg.put("scope", "transcription");
            msg.put("text", transcription);
            msg.put("sourceLang", "zh");
            msg.put("targetLang", "en");
            pendingTranslateId = id;
            if (!sendToPC(msg)) {
                pendingTranslateId = null;
                return;
            }
            binding.btnTranslateTranscription.setEnabled(false);
            binding.tvTranscriptionTranslated.setVisibility(View.VISIBLE);
            binding.tvTranscriptionTranslated.setText("翻译中…");
        } catch (Exception e) {
            Toast.makeText(this, "翻译请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** scope=polish 生成润色稿；scope=subtitle 让 PC 优化转写断句后回写转写。 */
    private void requestPolish(String scope) {
        String source = transcription != null ? transcription : summary;
        if (source == null) {
            Toast.makeText(this, "暂无可润色的内容", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String id = "polish_" + UUID.randomUUID();
            JSONObject msg = baseRequest("polish_request", "taskId", id);
            msg.put("scope", scope);
            msg.put("text", source);
            if ("polish".equals(scope)) pendingPolishId = id;
            if (!sendToPC(msg)) {
                if ("polish".equals(scope)) pendingPolishId = null;
                return;
            }
            if ("polish".equals(scope)) {
                binding.btnPolishRequest.setEnabled(false);
                binding.tvPolishEmpty.setText("润色中…");
            }
            Toast.makeText(this, "subtitle".equals(scope) ? "已请求PC优化字幕" : "已请求PC润色", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onPolishReply(String text, String error) {
        pendingPolishId = null;
        binding.btnPolishRequest.setEnabled(true);
        if (error != null || text == null || text.trim().isEmpty()) {
            binding.tvPolishEmpty.setText("暂无润色内容");
            Toast.makeText(this, error != null ? error : "润色结果为空", Toast.LENGTH_SHORT).show();
            return;
        }
        polish = text;
        showText(binding.tvPolishContent, binding.tvPolishEmpty, polish);
        binding.layoutEmptyState.setVisibility(View.GONE);
        binding.btnShare.setEnabled(true);
    }

    /** 重新发给 PC 处理（摘要），或仅转写音频；只有本地文件可以重新发送。 */
    private void reprocess(boolean transcribeOnly) {
        String path = material.getFilePath();
        if (path == null || isVirtualPath(path)) {
            Toast.makeText(this, "该素材没有本地文件，无法重新处理", Toast.LENGTH_SHORT).show();
            return;
        }
        WebRTCService s = webrtc();
        if (!s.isConnected()) {
            s.connectIfNeeded();
            Toast.makeText(this, "PC未连接，正在连接，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pcSyncService == null) {
            pcSyncService = new PCSyncService(this, s, new FileTransferService(this, s));
        }
        String taskId = transcribeOnly ? pcSyncService.transcribeMaterialOnPC(material)
                : pcSyncService.summarizeMaterialOnPC(material);
        if (taskId == null) {
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            return;
        }
        dataManager.saveMaterialMetadata(path, material.getContentType(), material.getFileSize(), "处理中");
        Toast.makeText(this, transcribeOnly ? "已发送到PC转写" : "已重新提交到PC处理", Toast.LENGTH_SHORT).show();
    }

    private String audioSource() {
        String path = material.getFilePath();
        String stored = path != null ? dataManager.getAudioPath(path) : null;
        if (notBlank(stored)) return stored;
        if (material.isAudio() && path != null && !isVirtualPath(path)) return path;
        return null;
    }

    private void toggleAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                binding.btnPlayAudio.setText("播放音频");
            } else {
                mediaPlayer.start();
                binding.btnPlayAudio.setText("暂停");
            }
            return;
        }
        String src = audioSource();
        if (src == null) return;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            if (src.startsWith("content://") || src.startsWith("http://") || src.startsWith("https://")) {
                mp.setDataSource(this, Uri.parse(src));
            } else {
                mp.setDataSource(src);
            }
            mp.setOnCompletionListener(p -> binding.btnPlayAudio.setText("播放音频"));
            mp.prepare();
            mp.start();
            mediaPlayer = mp;
            binding.btnPlayAudio.setText("暂停");
        } catch (Exception e) {
            if (mp != null) {
                try { mp.release(); } catch (Throwable ignored) {}
            }
            Toast.makeText(this, "无法播放音频", Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try { mediaPlayer.release(); } catch (Throwable ignored) {}
            mediaPlayer = null;
        }
    }

    // ---- 字幕导出 ----

    private static final class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /**
     * 按句切分转写，时长按字数比例分配素材时长（时长未知时取最后章节后 5 秒，再不行按每字 250 毫秒）。
     */
    private List<Cue> buildCues() {
        List<String> sentences = new ArrayList<>();
        for (String s : transcription.split("(?<=[。！？!?；;\\n])")) {
            String t = s.trim();
            if (!t.isEmpty()) sentences.add(t);
        }
        int chars = 0;
        for (String s : sentences) chars += s.length();
        long total = parseDuration(material.getDuration());
        if (total <= 0 && !chapters.isEmpty()) total = chapters.get(chapters.size() - 1).tsMs + 5000L;
        if (total <= 0) total = Math.max(1, chars) * 250L;

        List<Cue> cues = new ArrayList<>();
        long t = 0;
        for (String s : sentences) {
            long len = chars == 0 ? total : Math.max(500L, total * s.length() / chars);
            cues.add(new Cue(t, t + len, s));
            t += len;
        }
        return cues;
    }

    private String toSrt(List<Cue> cues) {
        StringBuilder sb = new StringBuilder();
        int n = 1;
        for (Cue c : cues) {
            sb.append(n++).append('\n')
                    .append(srtTime(c.start)).append(" --> ").append(srtTime(c.end)).append('\n')
                    .append(c.text).append("\n\n");
        }
        return sb.toString();
    }

    private String toAss(List<Cue> cues) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Script Info]\nTitle: ").append(material.getTitle() != null ? material.getTitle() : "字幕")
                .append("\nScriptType: v4.00+\nPlayResX: 1920\nPlayResY: 1080\n\n")
                .append("[V4+ Styles]\nFormat: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n")
                .append("Style: Default,Microsoft YaHei,54,&H00FFFFFF,&H000000FF,&H00000000,&H64000000,0,0,0,0,100,100,0,0,1,2,1,2,20,20,40,1\n\n")
                .append("[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
        for (Cue c : cues) {
            sb.append("Dialogue: 0,").append(assTime(c.start)).append(',').append(assTime(c.end))
                    .append(",Default,,0,0,0,,").append(c.text.replace("\n", "\\N")).append('\n');
        }
        return sb.toString();
    }

    private void export(boolean ass) {
        if (transcription == null) return;
        String content = ass ? toAss(buildCues()) : toSrt(buildCues());
        String base = material.getTitle() != null ? material.getTitle() : "subtitle";
        int dot = base.lastIndexOf('.');
        if (dot > 0) base = base.substring(0, dot);
        base = base.replaceAll("[\\\\/:*?\"<>|]", "_");
        String fileName = base + "_" + System.currentTimeMillis() + (ass ? ".ass" : ".srt");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, ass ? "text/x-ssa" : "application/x-subrip");
                Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri == null) throw new IllegalStateException("无法创建文件");
                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                    os.write(content.getBytes(StandardCharsets.UTF_8));
                }
                Toast.makeText(this, "已导出到下载: " + fileName, Toast.LENGTH_SHORT).show();
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!dir.exists()) dir.mkdirs();
                File out = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    fos.write(content.getBytes(StandardCharsets.UTF_8));
                }
                try { MediaScannerConnection.scanFile(this, new String[]{out.getAbsolutePath()}, null, null); } catch (Throwable ignore) {}
                Toast.makeText(this, "已导出: " + out.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable t) {
            Toast.makeText(this, "导出失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // ---- 工具 ----

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** 没有本地文件的键：task://、url://、virtual://、nameonly:// 与网址。 */
    private static boolean isVirtualPath(String path) {
        return path != null && path.contains("://") && !path.startsWith("content://") && !path.startsWith("file://");
    }

    private static String fileNameOf(String path) {
        if (path == null) return "";
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return slash >= 0 && slash + 1 < path.length() ? path.substring(slash + 1) : path;
    }

    /** "1:02:03" / "2:05" 形式的时长转毫秒；无法解析时为 0。 */
    private static long parseDuration(String s) {
        if (s == null || !s.matches("\\d+(:\\d{1,2}){1,2}")) return 0;
        long total = 0;
        for (String part : s.split(":")) total = total * 60 + Long.parseLong(part);
        return total * 1000L;
    }

    private static String formatClock(long ms) {
        long sec = ms / 1000;
        return sec >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
                : String.format(Locale.ROOT, "%02d:%02d", sec / 60, sec % 60);
    }

    private static String srtTime(long ms) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static String assTime(long ms) {
        return String.format(Locale.ROOT, "%d:%02d:%02d.%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000 / 10);
    }
}
