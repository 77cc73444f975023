/*
 * Shows a result file or preview in one of several views (web page, image, scrolling text, file
 * list or an external video player), picked from the launching Intent's extras. onCreate binds the
 * views and calls loadContent, which takes the first mode whose extra is present. Each mode ends
 * in loadFile or displayHtmlContent, which pick a view by MIME type. Remote previews are fetched
 * on a plain background thread, and every UI change is posted back through mainHandler. Every
 * display method calls hideAll first so that only one content view is visible at a time, while the
 * progress bar is toggled separately by showLoading.
 */
package com.prilara.app.ui.viewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;
import com.prilara.app.util.SessionHtmlBundler;
import com.prilara.app.util.SessionHtmlFinalizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 结果查看器
 * 支持 HTML/图片/文本/视频/代码 等格式的渲染展示
 *
 * 使用方式：
 *   Intent → ResultViewerActivity
 *   extra: "artifact_json" → 包含产物信息的JSON
 *   extra: "file_path" → 直接传递文件路径
 *   extra: "files_json" → 文件列表JSON
 *   extra: "url" → 远程预览 URL
 */
public class ResultViewerActivity extends AppCompatActivity {

    private WebView webView;
    private ImageView imageView;
    private ScrollView scrollText;
    private TextView textContent;
    private LinearLayout fileListContainer;
    private ProgressBar progressLoading;
    private TextView tvEmpty;
    private TextView tvTitle;
    /**
     * Bound to the main looper so the download thread in loadRemoteUrl can hand its results to the
     * views, which may only be touched on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_viewer);

        webView = findViewById(R.id.webview);
        imageView = findViewById(R.id.image_view);
        scrollText = findViewById(R.id.scroll_text);
        textContent = findViewById(R.id.text_content);
        fileListContainer = findViewById(R.id.file_list_container);
        progressLoading = findViewById(R.id.progress_loading);
        tvEmpty = findViewById(R.id.tv_empty);
        tvTitle = findViewById(R.id.tv_title);
        ImageButton btnBack = findViewById(R.id.btn_back);

        // The back button is null-checked, unlike the other views, so a layout without it still
        // opens.
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> finish());
        }

        // Runs synchronously in onCreate, so every local mode (JSON, path, list) has rendered or
        // shown an error before the first frame; only the URL mode finishes later.
        loadContent();
    }

    private void loadContent() {
        Intent intent = getIntent();
        if (intent == null) {
            showEmpty("没有内容");
            return;
        }

        // 模式1: 直接传递产物JSON
        String artifactJson = intent.getStringExtra("artifact_json");
        // The modes are checked in a fixed order and the first extra found wins: an Intent
        // carrying both "artifact_json" and "url" only ever shows the artifact.
        if (artifactJson != null) {
            try {
                JSONObject artifact = new JSONObject(artifactJson);
                loadArtifact(artifact);
            } catch (Exception e) {
                // A malformed artifact string lands here with the parser's message; failures
                // inside loadArtifact are caught there and never reach this block.
                showEmpty("解析产物失败: " + e.getMessage());
            }
            return;
        }

        // 模式2: 直接传递文件路径
        String filePath = intent.getStringExtra("file_path");
        String fileType = intent.getStringExtra("file_type");
        // "file_type" may be null; loadFile then guesses the type from the file extension.
        if (filePath != null) {
            loadFile(filePath, fileType);
            return;
        }

        // 模式3: 传递文件列表JSON
        String filesJson = intent.getStringExtra("files_json");
        if (filesJson != null) {
            try {
                JSONArray files = new JSONArray(filesJson);
                showFileList(files);
            } catch (Exception e) {
                showEmpty("解析文件列表失败");
            }
            return;
        }

        // 模式4: 执行结果 HTTP 预览
        String url = intent.getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            String title = intent.getStringExtra("title");
            if (title != null) tvTitle.setText(title);
            String token = intent.getStringExtra("auth_token");
            // An empty or missing token extra falls back to the stored access token, so callers
            // may omit it for ordinary signed-in previews.
            if (token == null || token.isEmpty()) {
                token = new TokenStore(this).getAccessToken();
            }
            loadRemoteUrl(url, token);
            return;
        }

        // Reached when none of the four extras is usable; an empty "url" also ends here.
        showEmpty("没有可展示的内容");
    }

    /**
     * 通过网络URL加载并展示
     */
    private void loadRemoteUrl(String urlStr, String authToken) {
        showLoading(true);
        // A new thread per call; the connection is always disconnected in the finally block,
        // whether the body was read or an exception was thrown.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                // 20 s to connect and 30 s per read; a timeout throws and ends in the generic
                // "加载失败" message.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                // The Bearer header is added only when a token exists, so public previews still
                // load without one.
                if (authToken != null && !authToken.isEmpty()) {
                    conn.setRequestProperty("Authorization", "Bearer " + authToken);
                }

                // 读取内容：HTTP 错误时读取 error stream，用户才看得到真实原因
                int code = conn.getResponseCode();
                // getErrorStream can return null when the server sent no body; that case is turned
                // into an "HTTP <code>" exception rather than a null read.
                InputStream raw = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (raw == null) {
                    throw new IllegalStateException("HTTP " + code);
                }
                byte[] data;
                try (InputStream in = raw) {
                    data = readAllBytes(in);
                }
                String contentType = conn.getContentType();
                if (contentType == null) contentType = "text/plain";
                String decoded = new String(data, StandardCharsets.UTF_8);

                // The body is read in full first so the error message can include it, cut to 120
                // characters: a 404 with a 500-character page shows "HTTP 404: " plus its first
                // 120 characters.
                if (code >= 400) {
                    throw new IllegalStateException("HTTP " + code + ": "
                            + decoded.substring(0, Math.min(120, decoded.length())));
                }

                // A non-null result means the response is HTML, either served directly or wrapped
                // in a JSON "content"/"html" field; it is rendered straight from memory without
                // touching disk.
                String html = extractHtmlFromPreviewResponse(decoded, contentType);
                if (html != null) {
                    String finalHtml = normalizeHtmlContent(html);
                    String sessionId = getIntent().getStringExtra("session_id");
                    String workspaceRelPath = getIntent().getStringExtra("workspace_rel_path");
                    // "fallback_name" stands in for the workspace path when none was given, so
                    // asset bundling can still resolve relative references.
                    if (TextUtils.isEmpty(workspaceRelPath)) {
                        workspaceRelPath = getIntent().getStringExtra("fallback_name");
                    }
                    // Bundling needs both a session id and a path; with either missing the
                    // normalized HTML is shown as is.
                    boolean hasSessionContext = !TextUtils.isEmpty(sessionId)
                            && !TextUtils.isEmpty(workspaceRelPath);
                    String bundledHtml = hasSessionContext
                            ? SessionHtmlBundler.bundleSessionHtmlAssets(
                                    finalHtml,
                                    workspaceRelPath,
                                    ApiConfig.getApiBase(this),
                                    sessionId,
                                    authToken)
                            : finalHtml;
                    // Bundling and preparation run here on the background thread, so only the
                    // final WebView load is posted to the UI thread.
                    String preparedHtml = SessionHtmlFinalizer.prepareForAndroidWebView(
                            bundledHtml,
                            getIntent().getStringExtra("raw_merge_hint"));
                    mainHandler.post(() -> displayHtmlContent(preparedHtml));
                    return;
                }

                // 保存到本地
                File dir = new File(getFilesDir(), "artifacts");
                if (!dir.exists()) dir.mkdirs();
                // The extension comes from substring checks on the raw Content-Type:
                // "application/json; charset=utf-8" gives ".json", and "image/png" gives ".txt"
                // since neither html nor json appears.
                String ext = contentType.contains("html") ? ".html"
                        : contentType.contains("json") ? ".json"
                        : ".txt";
                // A millisecond timestamp keeps each preview in its own file, so earlier previews
                // in the artifacts folder are not overwritten.
                File localFile = new File(dir, "preview_" + System.currentTimeMillis() + ext);
                try (FileOutputStream fos = new FileOutputStream(localFile)) {
                    fos.write(data);
                }

                String path = localFile.getAbsolutePath();
                // Effectively-final copy of contentType for use inside the posted lambda.
                String ct = contentType;
                // Dispatch reads ct again: an "image/..." type goes to displayImage and everything
                // else not HTML goes to displayText, both reading the file saved above.
                mainHandler.post(() -> {
                    if (ct.contains("html")) {
                        try {
                            String normalized = normalizeHtmlContent(decoded);
                            String sid = getIntent().getStringExtra("session_id");
                            String wrp = getIntent().getStringExtra("workspace_rel_path");
                            if (TextUtils.isEmpty(wrp)) {
                                wrp = getIntent().getStringExtra("fallback_name");
                            }
                            String token = getIntent().getStringExtra("auth_token");
                            if (TextUtils.isEmpty(token)) {
                                token = new TokenStore(this).getAccessToken();
                            }
                            final String fromUrl = !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(wrp)
                                    ? SessionHtmlBundler.bundleSessionHtmlAssets(
                                            normalized,
                                            wrp,
                                            ApiConfig.getApiBase(this),
                                            sid,
                                            token)
                                    : normalized;
                            getIntent().getStringExtra("raw_merge_hint");
                            displayHtmlContent(fromUrl);
                        } catch (Exception e) {
                            // If bundling or normalizing throws, the saved file is shown instead
                            // through displayHtml.
                            displayHtml(path);
                        }
                    } else if (ct.startsWith("image/")) displayImage(path);
                    else displayText(path);
                });

            } catch (Exception e) {
                // Any failure in the thread, including URL parsing, timeouts and write errors,
                // ends here and is shown to the user with the exception message.
                mainHandler.post(() -> showEmpty("加载失败: " + e.getMessage()));
            } finally {
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    /** 预览可能以 JSON 返回，HTML 需从字段里取出再渲染 */
    private static String extractHtmlFromPreviewResponse(String decoded, String contentType) {
        // Returns the HTML to render, or null when the body should be saved and shown as a file
        // instead.
        if (decoded == null) return null;
        String trimmed = decoded.trim();
        // An HTML Content-Type is trusted without looking at the body, so even an empty page is
        // returned as an empty string rather than null.
        if (contentType != null && contentType.contains("html")) {
            return trimmed;
        }
        // A body starting with "[" also enters here, but JSONObject rejects arrays, so it falls
        // through to the markup check below.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                JSONObject obj = new JSONObject(trimmed);
                String err = obj.optString("error", "");
                // A non-empty "error" field makes the whole response non-HTML, even if markup
                // follows elsewhere in the body.
                if (!err.isEmpty()) return null;
                // "content" wins over "html": {"content":"<p>a</p>","html":"<p>b</p>"} yields
                // "<p>a</p>"; "html" is read only when "content" is missing.
                String html = obj.optString("content", obj.optString("html", ""));
                if (!html.isEmpty()) return html;
            } catch (Exception ignored) {
                // 不是完整 JSON（半截响应等），仍可能含 HTML 正文
            }
        }
        // A last check for markup catches plain-text or cut-off JSON bodies that still carry a
        // full page; the match is case-sensitive, so "<HTML" alone is not found.
        if (trimmed.contains("<!DOCTYPE") || trimmed.contains("<html")) {
            return trimmed;
        }
        return null;
    }

    /** HTML 可能被包成 JSON 字符串字面量，或换行仍是转义字符 */
    private static String normalizeHtmlContent(String html) {
        // Null becomes an empty string before the finalizer, so callers always get a non-null
        // document.
        if (html == null) return "";
        String s = html.trim();
        // A body wrapped in double quotes is read as a JSON string literal by parsing it as the
        // only element of an array: "\"<p>hi\\n</p>\"" becomes <p>hi, a newline, </p>.
        if (s.startsWith("\"") && s.endsWith("\"")) {
            try {
                JSONArray arr = new JSONArray("[" + s + "]");
                s = arr.getString(0);
            } catch (Exception ignored) {
                // When the literal is not valid JSON (an unescaped inner quote, say), the outer
                // quotes are stripped and the minimal unescaper is used instead.
                s = unescapeJsonEscapes(s.substring(1, s.length() - 1));
            }
        }
        // Literal backslash-n sequences are expanded only when the text has no real newline, so a
        // page that already has line breaks but shows "\n" in a script keeps it unchanged.
        if (s.contains("\\n") && s.indexOf('\n') < 0) {
            s = unescapeJsonEscapes(s);
        }
        return SessionHtmlFinalizer.ensureViewableHtmlDocument(s);
    }

    /** 最小 JSON 字符串转义还原 */
    private static String unescapeJsonEscapes(String raw) {
        if (raw == null) return "";
        StringBuilder out = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A trailing lone backslash has no partner, so it is copied through instead of reading
            // past the end.
            if (c != '\\' || i + 1 >= raw.length()) {
                out.append(c);
                continue;
            }
            char n = raw.charAt(i + 1);
            // Each known escape consumes two characters by advancing i an extra step: "a\\tb"
            // yields "a", a tab, "b".
            switch (n) {
                case '"': out.append('"'); i++; break;
                case '\'': out.append('\''); i++; break;
                case '\\': out.append('\\'); i++; break;
                case 'n': out.append('\n'); i++; break;
                case 'r': out.append('\r'); i++; break;
                case 't': out.append('\t'); i++; break;
                default:
                    // Only the backslash is appended here; the next loop turn copies the following
                    // character, so "\\x" stays "\x".
                    out.append(c);
            }
        }
        return out.toString();
    }

    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] tmp = new byte[8192];
        int n;
        // Loops until read returns -1; a zero-length read just loops again. The buffer grows to
        // hold the whole body in memory.
        while ((n = in.read(tmp)) >= 0) {
            buffer.write(tmp, 0, n);
        }
        return buffer.toByteArray();
    }

    /**
     * 从JSON产物对象中加载
     */
    private void loadArtifact(JSONObject artifact) {
        try {
            // Missing fields get defaults: title "结果", type "text/plain" and an empty path, which
            // skips the path branch.
            String name = artifact.optString("name", "结果");
            String type = artifact.optString("type", "text/plain");
            String path = artifact.optString("path", "");

            tvTitle.setText(name);

            // 如果有 Base64 内容（小文件内嵌）
            if (artifact.optBoolean("inline", false) && artifact.has("content_base64")) {
                String base64Content = artifact.getString("content_base64");
                byte[] data = Base64.decode(base64Content, Base64.DEFAULT);
                saveAndDisplay(data, name, type);
                return;
            }

            // 如果有本地路径，尝试加载
            if (!path.isEmpty() && new File(path).exists()) {
                loadFile(path, type);
                return;
            }

            // 如果有 transferId，请求用户通过PC端确认
            String transferId = artifact.optString("transferId", "");
            if (!transferId.isEmpty()) {
                // Large files are not fetched here; the user only gets a message asking them to
                // confirm the transfer on the PC side.
                requestFileFromPC(transferId, name, type);
                return;
            }

            showEmpty("产物文件不可用");
        } catch (Exception e) {
            showEmpty("加载产物失败: " + e.getMessage());
        }
    }

    /**
     * 保存内容并展示
     */
    private void saveAndDisplay(byte[] data, String name, String type) {
        try {
            File dir = new File(getFilesDir(), "artifacts");
            if (!dir.exists()) dir.mkdirs();

            // The artifact name becomes the file name, so artifacts with the same name overwrite
            // each other.
            File file = new File(dir, name);
            // Canonical paths make sure the file stays inside the artifacts folder: a name such as
            // "../x" resolves outside it, fails the prefix check and is reported through
            // showEmpty.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("invalid file name: " + name);
            }
            byte[] writeBytes = data;
            // HTML is normalized, bundled and prepared before saving, so the file on disk is
            // already ready for the WebView.
            if (type != null && type.contains("html")) {
                String html = new String(data, StandardCharsets.UTF_8);
                String fixed = normalizeHtmlContent(html);
                String sid = getIntent().getStringExtra("session_id");
                String wrp = getIntent().getStringExtra("workspace_rel_path");
                // Unlike the remote path, the artifact name is the fallback here and only the
                // session id is required to bundle.
                if (TextUtils.isEmpty(wrp)) wrp = name;
                String token = getIntent().getStringExtra("auth_token");
                if (TextUtils.isEmpty(token)) {
                    token = new TokenStore(this).getAccessToken();
                }
                String bundled = !TextUtils.isEmpty(sid)
                        ? SessionHtmlBundler.bundleSessionHtmlAssets(
                                fixed,
                                wrp,
                                ApiConfig.getApiBase(this),
                                sid,
                                token)
                        : fixed;
                bundled = SessionHtmlFinalizer.prepareForAndroidWebView(
                        bundled,
                        getIntent().getStringExtra("raw_merge_hint"));
                writeBytes = bundled.getBytes(StandardCharsets.UTF_8);
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(writeBytes);
            fos.close();

            // The saved file is then shown by type like any local file; HTML is normalized again
            // when displayHtml reads it.
            loadFile(file.getAbsolutePath(), type);
        } catch (Exception e) {
            showEmpty("保存文件失败: " + e.getMessage());
        }
    }

    /**
     * 根据文件路径和类型加载对应UI
     */
    private void loadFile(String filePath, String fileType) {
        // guessType never returns null, so after this line fileType is non-null for every caller.
        if (fileType == null) fileType = guessType(filePath);

        showLoading(true);

        // Order matters: "image/svg+xml" must match the image branch before the "xml" check sends
        // it to the text view.
        if (fileType != null && fileType.startsWith("image/")) {
            displayImage(filePath);
        } else if (fileType != null && fileType.contains("html")) {
            displayHtml(filePath);
        } else if (fileType != null && fileType.startsWith("video/")) {
            playVideo(filePath);
        } else if (fileType != null
                && (fileType.startsWith("text/") || fileType.contains("json")
                        || fileType.contains("javascript") || fileType.contains("xml")
                        || fileType.contains("python") || fileType.contains("java"))) {
            displayText(filePath);
        } else {
            // 默认尝试作为文本展示
            displayText(filePath);
        }
    }

    /**
     * 根据文件名猜测MIME类型
     */
    private String guessType(String filePath) {
        if (filePath == null) return "text/plain";
        // Only the extension after the last dot counts, in any case: "Report.HTML" gives
        // "text/html", and an unknown or missing extension gives "text/plain".
        String lower = filePath.toLowerCase();
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".webm")) return "video/webm";
        if (lower.endsWith(".js")) return "text/javascript";
        if (lower.endsWith(".py")) return "text/x-python";
        if (lower.endsWith(".java")) return "text/x-java";
        if (lower.endsWith(".kt")) return "text/x-kotlin";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".xml")) return "text/xml";
        if (lower.endsWith(".css")) return "text/css";
        if (lower.endsWith(".md")) return "text/markdown";
        return "text/plain";
    }

    /**
     * 展示HTML文件到WebView
     */
    private void displayHtml(String filePath) {
        try {
            File file = new File(filePath);
            // The whole file is read into memory as UTF-8, and is then normalized the same way as
            // remote content, so quoted or escaped HTML files render as markup.
            String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            html = normalizeHtmlContent(html);
            displayHtmlContent(html);
        } catch (Exception e) {
            showEmpty("无法读取 HTML: " + e.getMessage());
        }
    }

    private void displayHtmlContent(String html) {
        hideAll();
        webView.setVisibility(View.VISIBLE);
        // A new WebViewClient is set on each call so the spinner is hidden once the page finishes
        // loading, not when loading is queued.
        SessionHtmlFinalizer.applyWebViewHtmlSettings(webView.getSettings());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showLoading(false);
            }
        });
        // A fixed https base URL gives the page an origin for relative links and page scripts,
        // instead of the blank origin plain loadData would use.
        String base = "https://local.prilara/";
        String prepared = SessionHtmlFinalizer.prepareForAndroidWebView(
                html, getIntent().getStringExtra("raw_merge_hint"));
        webView.loadDataWithBaseURL(base, prepared, "text/html", "UTF-8", null);
    }

    /**
     * 展示图片
     */
    private void displayImage(String filePath) {
        hideAll();
        imageView.setVisibility(View.VISIBLE);
        // decodeFile returns null for formats BitmapFactory cannot decode, SVG for one; the URI
        // fallback then lets ImageView try its own loader.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageURI(Uri.fromFile(new File(filePath)));
        }
        showLoading(false);
    }

    /**
     * 展示文本/代码
     */
    private void displayText(String filePath) {
        hideAll();
        scrollText.setVisibility(View.VISIBLE);
        try {
            File file = new File(filePath);
            // Reads with the platform default charset; if reading throws, a second attempt reads
            // the file through a stream and decodes it as UTF-8.
            String content = new String(Files.readAllBytes(file.toPath()));
            textContent.setText(content);
        } catch (Exception e) {
            // 尝试用 InputStream 读
            try {
                FileInputStream fis = new FileInputStream(filePath);
                byte[] data = new byte[fis.available()];
                fis.read(data);
                fis.close();
                textContent.setText(new String(data, "UTF-8"));
            } catch (Exception e2) {
                // A file that cannot be read still shows the text view, with the error text in
                // place of the content.
                textContent.setText("无法读取文件: " + e2.getMessage());
            }
        }
        showLoading(false);
    }

    /**
     * 播放视频（跳转到系统播放器）
     */
    private void playVideo(String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The content URI needs a FileProvider registered under "<package>.fileprovider" that
            // covers the path; otherwise getUriForFile throws and the catch below shows a toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
            intent.setDataAndType(uri, "video/*");
            // The read grant lets the external player open the private file through the content
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            // The viewer closes once the player starts, so Back returns to the screen that
            // launched it.
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "无法播放视频: " + e.getMessage(), Toast.LENGTH_LONG).show();
            showEmpty("无法播放此视频格式");
        }
    }

    /**
     * 展示文件列表（多产物时）
     */
    private void showFileList(JSONArray files) {
        hideAll();
        fileListContainer.setVisibility(View.VISIBLE);
        // The title counts every entry in the array, including any skipped below because it is not
        // an object.
        tvTitle.setText("产物文件 (" + files.length() + "个)");
        fileListContainer.removeAllViews();

        for (int i = 0; i < files.length(); i++) {
            try {
                JSONObject file = files.getJSONObject(i);
                String name = file.optString("name", "未知文件");
                file.optString("type", "");
                // A missing size shows as "0B" rather than hiding the size.
                long size = file.optLong("size", 0);

                TextView tv = new TextView(this);
                tv.setText("📄 " + name + "  (" + formatSize(size) + ")");
                tv.setTextColor(getColor(R.color.dark_text_primary));
                tv.setTextSize(14);
                tv.setPadding(24, 24, 24, 24);
                tv.setBackgroundResource(R.drawable.bg_search_box);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                lp.setMargins(0, 0, 0, 16);
                tv.setLayoutParams(lp);

                final int index = i;
                // The item is read again by index on tap and passed to loadArtifact, whose result
                // replaces the list in the same activity.
                tv.setOnClickListener(v -> {
                    try {
                        JSONObject f = files.getJSONObject(index);
                        loadArtifact(f);
                    } catch (Exception e) {
                        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });

                fileListContainer.addView(tv);
            } catch (Exception e) {
                // 跳过
            }
        }
        showLoading(false);
    }

    /**
     * 大文件需要通过 PC 传输
     */
    private void requestFileFromPC(String transferId, String name, String type) {
        // The spinner shown here is hidden again at once by showEmpty, which leaves only the
        // message on screen.
        showLoading(true);
        // 用户需要在PC端确认传输
        showEmpty("大文件需要通过PC传输，请在PC端确认传输");
    }

    // ===== UI helpers =====

    private void hideAll() {
        // The spinner is not touched here; callers use showLoading to show or hide it on their
        // own.
        webView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        scrollText.setVisibility(View.GONE);
        fileListContainer.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showLoading(boolean show) {
        progressLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The shared end state for every failure: all content is hidden and the message appears
     * without a spinner.
     */
    private void showEmpty(String message) {
        hideAll();
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(message);
        showLoading(false);
    }

    private String formatSize(long bytes) {
        // Each step uses 1024 as its base: 1536 gives "1.5KB", 5242880 gives "5.0MB", and
        // 3221225472 gives "3.00GB"; the formatting uses the default locale, so the decimal sign
        // may be a comma.
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format("%.1fKB", bytes / 1024.0);
        if (bytes < 1024 * 1024 * 1024) return String.format("%.1fMB", bytes / (1024.0 * 1024));
        return String.format("%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }
}
