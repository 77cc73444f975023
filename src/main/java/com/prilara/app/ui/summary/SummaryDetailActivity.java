/*
 * Either forwards to a material detail screen or shows summary and transcription text under two
 * tabs. Unless the skipMaterialRedirect extra is true, onCreate works out a file name, looks for a
 * library material whose display name matches it, opens MaterialDetailActivity for it and
 * finishes. Any exception on that path falls through to the local layout. The local view reads the
 * summary and transcription extras, cuts summary markers out of the transcription, and switches
 * between the two texts using the tabs' selected state.
 */
package com.prilara.app.ui.summary;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;

import java.io.File;

public class SummaryDetailActivity extends AppCompatActivity {

    private TextView tabSummary;
    private TextView tabTrans;
    private TextView content;

    private String summary;
    private String transcription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean skipRedirect = false;
        try { skipRedirect = getIntent().getBooleanExtra("skipMaterialRedirect", false); } catch (Throwable ignored) {}
        // 未要求跳过时：按 fileName/txtPath 在素材库中查找同名素材并跳到素材详情；出错则留在本页
        try {
            if (!skipRedirect) {
                // The fileName extra is used when present. When it is missing or blank, the name
                // is the last segment of txtPath with a trailing .txt removed, so /x/clip.mp4.txt
                // gives clip.mp4.
                String fileName = getIntent().getStringExtra("fileName");
                if (fileName == null || fileName.trim().isEmpty()) {
                    String txtPath = getIntent().getStringExtra("txtPath");
                    if (txtPath != null) {
                        try { fileName = new File(txtPath).getName().replaceAll("\\.txt$", ""); } catch (Throwable ignored) {}
                    }
                }

                // 尝试在本地素材库中按名称查找同名素材（忽略大小写）
                com.prilara.app.utils.MaterialDataManager mgr = new com.prilara.app.utils.MaterialDataManager(this);
                java.util.List<String> all = mgr.getAllMaterialPaths();
                String matchedPath = null;
                if (all != null && fileName != null) {
                    String targetLower = fileName.toLowerCase(java.util.Locale.ROOT);
                    // Compares the whole display name with the target, ignoring case, and stops at
                    // the first match. Content URIs use the provider's DISPLAY_NAME and fall back
                    // to the path's last segment when the query fails or returns no row.
                    for (String p : all) {
                        if (p == null) continue;
                        String display = null;
                        if (p.startsWith("content://")) {
                            try {
                                android.net.Uri uri = android.net.Uri.parse(p);
                                String[] proj = {android.provider.OpenableColumns.DISPLAY_NAME};
                                try (android.database.Cursor cur = getContentResolver().query(uri, proj, null, null, null)) {
                                    if (cur != null && cur.moveToFirst()) {
                                        int ix = cur.getColumnIndexOrThrow(android.provider.OpenableColumns.DISPLAY_NAME);
                                        display = cur.getString(ix);
                                    }
                                }
                            } catch (Throwable ignored) {}
                            // 查询不到显示名时退回路径中的文件名
                            if (display == null) {
                                try { display = new File(p).getName(); } catch (Throwable ignored) {}
                            }
                        } else {
                            display = new File(p).getName();
                        }
                        if (display != null && display.toLowerCase(java.util.Locale.ROOT).equals(targetLower)) {
                            matchedPath = p; break;
                        }
                    }
                }

                // 构造 Material 对象并跳转到素材详情（未匹配时使用 nameonly:// 路径）
                com.prilara.app.ui.library.models.Material m = new com.prilara.app.ui.library.models.Material(
                        0,
                        fileName != null && !fileName.isEmpty() ? fileName : "素材详情",
                        null, null, null, 0, null,
                        "video",
                        matchedPath != null ? matchedPath : ("nameonly://" + (fileName != null && !fileName.isEmpty() ? fileName : "素材详情")) ,
                        0L
                );
                android.content.Intent openDetail = com.prilara.app.ui.library.MaterialDetailActivity.createIntent(this, m);
                startActivity(openDetail);
                // finish removes this screen so back navigation skips it, and return stops the
                // local layout from being set up.
                finish();
                return;
            }
        } catch (Throwable ignored) {}

        setContentView(R.layout.activity_summary_detail);

        tabSummary = findViewById(R.id.tab_summary);
        tabTrans = findViewById(R.id.tab_transcription);
        content = findViewById(R.id.tv_content);

        summary = getIntent().getStringExtra("summary");
        transcription = getIntent().getStringExtra("transcription");
        // Missing extras become empty strings, so the tab logic and setText never receive null.
        if (summary == null) summary = "";
        if (transcription == null) transcription = "";

        // 清理转录中重复混入的摘要片段（如包含【视频摘要】或【摘要】标记之后的内容）
        transcription = sanitizeTranscription(transcription);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        tabSummary.setOnClickListener(v -> showSummary());
        tabTrans.setOnClickListener(v -> showTranscription());

        // 有转录时默认展示转录，否则展示摘要
        if (!transcription.isEmpty()) {
            showTranscription();
        } else {
            showSummary();
        }
    }

    /**
     * The selected flags drive the tabs' look, and after either show method exactly one tab is
     * selected.
     */
    private void showSummary() {
        tabSummary.setSelected(true);
        tabTrans.setSelected(false);
        content.setText(summary);
    }

    private void showTranscription() {
        tabSummary.setSelected(false);
        tabTrans.setSelected(true);
        content.setText(transcription);
    }
    /**
     * Tries the markers in array order and cuts at the first one whose first occurrence is past
     * position 0, trimming what remains. A marker that first occurs at position 0 causes no cut,
     * and the next marker is tried. For example, "hello【摘要】recap" becomes "hello".
     */
    private String sanitizeTranscription(String raw) {
        if (raw == null) return "";
        String[] markers = new String[]{"【视频摘要】", "【摘要】", "\n【视频摘要】", "\n【摘要】"};
        String out = raw;
        for (String m : markers) {
            int idx = out.indexOf(m);
            if (idx > 0) {
                out = out.substring(0, idx).trim();
                break;
            }
        }
        return out;
    }
}
