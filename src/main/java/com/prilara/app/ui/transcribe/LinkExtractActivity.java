/*
 * Lets a signed-in user paste a video link, pick a target language and get back a transcript, and
 * possibly a summary, from either a cloud service or a paired PC reached through WebRTCService.
 * onCreate checks the access token, wires the buttons and registers a WebRTC callback whose
 * replies go to handlePcMessage. submitLink may first show a site-login prompt; proceedExtract
 * then chooses cloud or PC from a stored mode and the URL's file extension. PC requests carry a
 * fresh ID in pendingRequestId, which handlePcMessage uses to drop replies for other requests,
 * while onResume and onPause attach and clear a second listener on the service's PC result
 * handler.
 */
package com.prilara.app.ui.transcribe;

import android.app.AlertDialog;
import android.icu.text.Transliterator;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.network.CloudTranscribeClient;
import com.prilara.app.network.TranscribeResponse;
import com.prilara.app.utils.PCResultHandler;
import com.prilara.app.webrtc.WebRTCService;

import java.util.UUID;

import org.json.JSONObject;

/**
 * LinkExtractActivity - 链接转文字页
 * 用户可粘贴视频分享链接，选择目标语言，然后提交以接收转写或总结结果
 */
public class LinkExtractActivity extends AppCompatActivity {

    private EditText urlInput;
    private TextView langDisplay;
    private TextView resultView;
    private ProgressBar progress;

    // Target language code sent with PC requests
    private String targetLang = "zh-CN"; // default Mandarin Simplified
    /**
     * Sent as preferLang in every PC request; nothing on this screen changes it from "auto".
     */
    private String preferLang = "auto";
    /**
     * Built lazily in onResume the first time and reused on later resumes, so the same instance is
     * attached again after each pause.
     */
    private PCResultHandler.OnResultReceivedListener resultListener;

    private WebRTCService webrtcService;
    /**
     * Replaced on every PC submission. While it is null or empty, handlePcMessage accepts a reply
     * whatever its ID; once set, only replies carrying this ID get through.
     */
    private String pendingRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_extract);

        // Runs before any view lookup, so a signed-out user gets no listeners, no WebRTC setup and
        // no clipboard read before the activity finishes.
        if (!checkLoginStatus()) {
            finish();
            return;
        }

        urlInput = findViewById(R.id.inputUrl);
        langDisplay = findViewById(R.id.txtLang);
        resultView = findViewById(R.id.txtResult);
        progress = findViewById(R.id.progress);

        Button btnPaste = findViewById(R.id.btnPaste);
        Button btnClear = findViewById(R.id.btnClear);
        Button btnPickLang = findViewById(R.id.btnPickLang);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        btnPaste.setOnClickListener(v -> pasteFromClipboard());
        btnClear.setOnClickListener(v -> urlInput.setText(""));
        btnPickLang.setOnClickListener(v -> pickLanguage());
        btnSubmit.setOnClickListener(v -> submitLink());

        // Initialize WebRTC service and register callback for direct PC messages
        webrtcService = WebRTCService.getOrCreate(getApplicationContext(), new WebRTCService.WebRTCCallback() {
            @Override
            public void onReplyReceived(String message) {
                handlePcMessage(message);
            }

            @Override
            public void onTransferProgress(int progress, int total) {
            }

            @Override
            public void onTransferComplete() {
            }

            @Override
            public void onTransferError(String error) {
            }

            @Override
            public void onSignalingConnected() {
            }

            @Override
            public void onSignalingDisconnected() {
            }

            @Override
            public void onDataChannelOpen() {
            }

            @Override
            public void onDataChannelClosed() {
            }

            @Override
            public void onDataChannelError(String error) {
            }

            @Override
            public void onPeerConnected() {
            }

            @Override
            public void onPeerDisconnected() {
            }
        });

        // Ensure WebRTC connects if needed
        try {
            // A failure here is swallowed so the screen still opens; submitLinkViaPc calls
            // connectIfNeeded again right before sending.
            webrtcService.connectIfNeeded();
        } catch (Throwable ignored) {
        }

        // Paste clipboard on start
        pasteFromClipboard();
    }

    /**
     * Returns true only for a non-blank stored access token. A blank or null token shows a prompt,
     * launches the login screen and returns false; any exception shows the error text and also
     * returns false, and either false makes onCreate finish.
     */
    private boolean checkLoginStatus() {
        TokenStore tokenStore;
        try {
            tokenStore = new TokenStore(this);
            String at = tokenStore.getAccessToken();
            if (at == null || at.trim().isEmpty()) {
                toast("请先登录");
                LoginEntry.start(this);
                return false;
            }
            return true;
        } catch (Throwable t) {
            toast("登录检查失败: " + t.getMessage());
            return false;
        }
    }

    /**
     * Shows the spinner and disables the submit button together, so a second request cannot be
     * sent while one is awaited; the button is looked up by ID on each call, and any error is
     * ignored.
     */
    private void setLoading(boolean loading) {
        try {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            findViewById(R.id.btnSubmit).setEnabled(!loading);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads only the first clip item, coerced to text and trimmed; a missing clipboard, empty clip
     * or blank text leaves the field as it was. Called on create and, when the field is empty, on
     * resume.
     */
    private void pasteFromClipboard() {
        try {
            // Try to paste from clipboard
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(
                    android.content.Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                android.content.ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    android.content.ClipData.Item item = clip.getItemAt(0);
                    CharSequence text = item.coerceToText(this);
                    if (text != null) {
                        String url = text.toString().trim();
                        if (!url.isEmpty()) {
                            urlInput.setText(url);
                            // DO NOT auto-submit - user must click 提交 button
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void pickLanguage() {
        String[] names = { "中文（简体）", "英文", "日语", "韩语", "粤语", "四川话", "上海话", "其它方言" };
        // Index-aligned with names: the dialog's "which" selects the display name and the code at
        // the same position.
        String[] codes = { "zh-CN", "en", "ja", "ko", "yue", "zh-cn-sichuan", "zh-cn-shanghai", "zh" };
        new AlertDialog.Builder(this)
                .setTitle("选择语言")
                .setItems(names, (dialog, which) -> {
                    // The index is clamped to 0..7 before lookup; for example, tapping the fifth
                    // entry gives which = 4 and sets targetLang to "yue".
                    targetLang = codes[Math.max(0, Math.min(which, codes.length - 1))];
                    langDisplay.setText(names[which]);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void submitLink() {
        // Trimmed so a link made only of spaces counts as empty and is rejected below.
        String url = urlInput.getText() == null ? "" : urlInput.getText().toString().trim();
        if (url.isEmpty()) {
            toast("链接不能为空");
            return;
        }

        // 部分平台需要登录才能提取：提交前先引导去云端电脑登录
        if (com.prilara.app.util.LlmToolGate.needsSiteLogin(url)) {
            final String siteLabel = com.prilara.app.util.LlmToolGate.siteLabel(url);
            new AlertDialog.Builder(this)
                    .setTitle("需要登录" + siteLabel)
                    .setMessage("该链接通常需要在浏览器登录后才能提取。\n\n建议：打开云电脑桌面，登录" + siteLabel
                            + "完成验证，再回来提交。\n若已在云电脑登录过，可直接继续提取。")
                    .setPositiveButton("打开云电脑登录",
                            (d, w) -> com.prilara.app.util.LlmToolGate.openCloudDesktopForSiteLogin(this, siteLabel))
                    .setNeutralButton("已登录，继续提取", (d, w) -> proceedExtract(url))
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }
        proceedExtract(url);
    }

    /** 登录检查（或用户选择继续）后，按本地转写模式走 cloud / PC */
    private void proceedExtract(String url) {
        // Check local transcribe mode setting
        int localMode = 1; // default: mode 1 = cloud
        try {
            // A missing key or any read error leaves the mode at 1, the cloud path.
            android.content.SharedPreferences sp = getSharedPreferences("transcribe_prefs", android.content.Context.MODE_PRIVATE);
            localMode = sp.getInt("mode", 1);
        } catch (Throwable ignored) {}
        
        // Any mode other than cloud (1) goes directly to PC mode
        if (localMode != 1) {
            // Any stored mode other than 1, e.g. 0 or 2, goes to the PC whatever the URL looks
            // like; a send failure is reported and the spinner cleared.
            try {
                submitLinkViaPc(url);
            } catch (Throwable t) {
                toast("提交失败: " + t.getMessage());
                setLoading(false);
            }
            return;
        }
        
        // Otherwise, check if it's a downloadable video URL for cloud transcription
        boolean isDownloadableVideo = false;
        // Lowercased so ".MP4" matches. Only the very end is tested, so "x.mp4?a=1" is not counted
        // as a direct video and goes to the PC path.
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.endsWith(".mp4") || lowerUrl.endsWith(".mkv") || lowerUrl.endsWith(".mov") || 
            lowerUrl.endsWith(".avi") || lowerUrl.endsWith(".flv") || lowerUrl.endsWith(".webm")) {
            isDownloadableVideo = true;
        }
        
        if (isDownloadableVideo) {
            // Use cloud transcription for downloadable videos
            setLoading(true);
            resultView.setText("已提交到云端处理…\n正在下载并转写…");
            
            // Both callbacks post back with runOnUiThread before touching views or showing
            // dialogs.
            CloudTranscribeClient.transcribeUrl(getApplicationContext(), url, new CloudTranscribeClient.TranscribeCallback() {
                @Override
                public void onSuccess(TranscribeResponse response) {
                    runOnUiThread(() -> {
                        setLoading(false);
                        String t = response == null ? null : response.transcript;
                        // Converted to Simplified Chinese only when the device language is
                        // Chinese; otherwise the transcript is shown as returned.
                        t = toSimplifiedForDevice(t);
                        if (t != null && !t.trim().isEmpty()) {
                            try {
                                // The dialog gets the transcript with no summary. If showing it
                                // throws, the text goes into resultView instead.
                                com.prilara.app.ui.dialog.TextResultsDialog.newInstance(null, t, null)
                                        .show(getSupportFragmentManager(), "text_results");
                            } catch (Throwable e) {
                                resultView.setText(t);
                            }
                        } else {
                            resultView.setText("云端转写结果为空");
                        }
                    });
                }
                
                @Override
                public void onError(Throwable error) {
                    runOnUiThread(() -> {
                        // Fallback to PC mode on error
                        toast("云端处理失败，尝试使用PC模式: " + error.getMessage());
                        try {
                            submitLinkViaPc(url);
                        } catch (Throwable t) {
                            setLoading(false);
                            resultView.setText("失败: " + t.getMessage());
                        }
                    });
                }
            });
            return;
        }
        
        // Default: Use PC mode for other URLs
        try {
            submitLinkViaPc(url);
        } catch (Throwable t) {
            toast("提交失败: " + t.getMessage());
            setLoading(false);
        }
    }

    /**
     * Builds one JSON request and sends it as text; the answer arrives later through
     * handlePcMessage or the PCResultHandler listener. JSON or send errors propagate to the
     * caller, which reports them and clears loading. When the service is null it returns without
     * setting loading.
     */
    private void submitLinkViaPc(String url) throws Exception {
        if (webrtcService == null) {
            toast("PC未就绪");
            return;
        }
        webrtcService.connectIfNeeded();

        // A new UUID replaces any earlier one, so replies to a previous submission are ignored
        // from here on.
        pendingRequestId = UUID.randomUUID().toString();
        JSONObject m = new JSONObject();
        m.put("type", "link_transcribe_request");
        m.put("requestId", pendingRequestId);
        m.put("url", url);
        m.put("targetLang", targetLang);
        m.put("preferLang", preferLang);
        webrtcService.sendMessage(m.toString());

        resultView.setText("已提交到PC处理…\n等待结果…");
        // Show loading spinner while waiting for result
        setLoading(true);
    }

    /**
     * Parses one message, unwraps an "oob-message" envelope, filters by request ID and then
     * handles three types: "link_transcribe_progress", "link_transcribe_result" and "result". Any
     * other type, and any parse error, is dropped silently.
     */
    private void handlePcMessage(String msg) {
        try {
            JSONObject j = new JSONObject(msg);
            String type = j.optString("type", "");

            // Unwrap server OOB envelope if present
            if ("oob-message".equals(type)) {
                // The wrapped message is read from "payload", else "data"; an envelope with
                // neither is dropped, and the inner object's own "type" is used from then on.
                JSONObject payload = j.optJSONObject("payload");
                if (payload == null) {
                    payload = j.optJSONObject("data");
                }
                if (payload == null)
                    return;
                j = payload;
                type = j.optString("type", "");
            }

            // match by requestId if present; otherwise accept for current pending request
            String reqId = j.optString("requestId", j.optString("taskId", ""));
            // The ID comes from "requestId", else "taskId", else "". With pendingRequestId "abc",
            // a reply carrying only taskId "abc" passes, while one with no ID yields "" and is
            // dropped.
            if (pendingRequestId != null && !pendingRequestId.isEmpty() && !pendingRequestId.equals(reqId)) {
                return;
            }

            // Keeps the spinner on and maps the stage to status text; an unknown stage shows the
            // generic text. The attempt count appears only for "downloading" when above 0, e.g.
            // attempt 2 appends "(尝试2)".
            if ("link_transcribe_progress".equals(type)) {
                String stage = j.optString("stage", "");
                int attempt = j.optInt("attempt", 0);
                runOnUiThread(() -> {
                    setLoading(true);
                    String txt = "处理中…";
                    if ("resolve_url".equals(stage))
                        txt = "正在解析链接…";
                    else if ("downloading".equals(stage))
                        txt = attempt > 0 ? ("正在获取视频…(尝试" + attempt + ")") : "正在获取视频…";
                    else if ("transcribing".equals(stage))
                        txt = "正在转写音频…";
                    resultView.setText(txt);
                });
                return;
            }

            // On failure the reason comes from "reason", else "error", else "unknown". On success
            // the text prefers "transcription" over "text", and the summary may be null when
            // absent.
            if ("link_transcribe_result".equals(type)) {
                boolean ok = j.optBoolean("ok", false);
                // Null on failure, because only the reason is displayed in that case.
                String textOut = ok ? j.optString("transcription", j.optString("text", "")) : null;
                String summary = j.optString("summary", null);
                String reason = j.optString("reason", j.optString("error", "unknown"));
                runOnUiThread(() -> {
                    setLoading(false);
                    if (!ok) {
                        resultView.setText("失败: " + reason);
                    } else {
                        try {
                            com.prilara.app.ui.dialog.TextResultsDialog.newInstance(null, textOut, summary)
                                    .show(getSupportFragmentManager(), "text_results");
                        } catch (Throwable e) {
                            resultView.setText(textOut == null ? "" : textOut);
                        }
                    }
                });
                return;
            }

            // Handled like the link result, except that "text" is preferred over "transcription"
            // here.
            if ("result".equals(type)) {
                boolean ok = j.optBoolean("ok", false);
                String taskId = j.optString("taskId", null);

                String textOut = ok ? j.optString("text", j.optString("transcription", "")) : null;
                String summary = j.optString("summary", null);
                String reason = j.optString("reason", j.optString("error", "unknown"));

                runOnUiThread(() -> {
                    setLoading(false);
                    if (!ok) {
                        resultView.setText("失败: " + reason);
                    } else {
                        // Show results in a dialog
                        try {
                            com.prilara.app.ui.dialog.TextResultsDialog dialog = com.prilara.app.ui.dialog.TextResultsDialog
                                    .newInstance(null, textOut, summary);
                            dialog.show(getSupportFragmentManager(), "text_results");
                        } catch (Throwable e) {
                            // Fallback: display in resultView if dialog fails
                            resultView.setText(textOut == null ? "" : textOut);
                        }
                    }
                });
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the input unchanged when it is null or empty, when the default locale's language
     * does not start with "zh", or when the ICU transliterator fails. Since only the language is
     * checked, a zh-TW device also gets Traditional text converted to Simplified.
     */
    private static String toSimplifiedForDevice(String s) {
        if (s == null || s.isEmpty())
            return s;
        try {
            java.util.Locale loc = java.util.Locale.getDefault();
            String lang = loc != null ? loc.getLanguage() : null;
            boolean zh = lang != null && lang.toLowerCase(java.util.Locale.US).startsWith("zh");
            if (!zh)
                return s;
            Transliterator t = Transliterator.getInstance("Traditional-Simplified");
            return t.transliterate(s);
        } catch (Throwable ignored) {
            return s;
        }
    }

    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the listener once, attaches it to the service's PC result handler when both exist,
     * and refills the link from the clipboard only when the field is blank, so text the user typed
     * is not overwritten.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Initialize result listener if not already created
            if (resultListener == null) {
                resultListener = new PCResultHandler.OnResultReceivedListener() {
                    @Override
                    public void onTranscriptionReceived(String requestId, String transcription) {
                        runOnUiThread(() -> {
                            setLoading(false);
                            try {
                                com.prilara.app.ui.dialog.TextResultsDialog.newInstance(null, transcription, null)
                                        .show(getSupportFragmentManager(), "text_results");
                            } catch (Throwable e) {
                                resultView.setText(transcription == null ? "" : transcription);
                            }
                        });
                    }

                    @Override
                    public void onSummaryReceived(String requestId, String summary) {
                        runOnUiThread(() -> {
                            setLoading(false);
                            try {
                                com.prilara.app.ui.dialog.TextResultsDialog.newInstance(null, null, summary)
                                        .show(getSupportFragmentManager(), "text_results");
                            } catch (Throwable e) {
                                resultView.setText(summary == null ? "" : summary);
                            }
                        });
                    }

                    @Override
                    public void onProgressUpdate(String requestId, String stage, int attempt) {
                        runOnUiThread(() -> {
                            setLoading(true);
                            String txt = "处理中…";
                            if ("extract".equals(stage))
                                txt = "正在解析链接…";
                            else if ("downloading".equals(stage))
                                txt = "正在获取视频…";
                            else if ("transcribing".equals(stage) || "whisper".equals(stage))
                                txt = "正在转写音频…";
                            resultView.setText(txt);
                        });
                    }

                    @Override
                    public void onError(String requestId, String error) {
                        runOnUiThread(() -> {
                            setLoading(false);
                            resultView.setText("失败: " + (error == null ? "unknown" : error));
                        });
                    }
                };
            }
            // Register listener with PCResultHandler
            if (webrtcService != null && webrtcService.getPcResultHandler() != null) {
                webrtcService.getPcResultHandler().setOnResultReceivedListener(resultListener);
            }
            if (urlInput != null) {
                Editable e = urlInput.getText();
                if (e == null || e.toString().trim().isEmpty()) {
                    pasteFromClipboard();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The listener is cleared before super.onPause, so results delivered through PCResultHandler
     * while paused do not touch this screen's views; WebRTC replies still reach handlePcMessage.
     */
    @Override
    protected void onPause() {
        try {
            // Unregister listener
            if (webrtcService != null && webrtcService.getPcResultHandler() != null) {
                webrtcService.getPcResultHandler().setOnResultReceivedListener(null);
            }
        } catch (Throwable ignored) {
        }
        super.onPause();
    }
}
