/*
 * Uploads a video, given as a file path or content URI, to a PC server whose base URL comes from
 * shared preferences, sending it as 1 MB HTTP POST chunks on a background thread. Work arrives
 * through onStartCommand intents or through direct calls by clients bound via LocalBinder. Before
 * sending, the upload runs an OPTIONS preflight, then resolves a display name, MIME type, byte
 * size and video check through private helpers that try a content URI, a file URI and the raw path
 * in turn. Progress, completion and failure reach callers as broadcast intents keyed by the
 * original path, and the service keeps no upload state between calls.
 */
package com.prilara.app.network;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.util.Log;

import com.prilara.app.data.SummaryStore;
import com.prilara.app.utils.MaterialDataManager;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started or bound service; each upload owns its own thread, client and session id, so concurrent
 * uploads share no fields.
 */
public class PCSyncService extends Service {
    
    private static final String TAG = "PCSyncService";

    /**
     * Intent actions accepted by onStartCommand; both read the video path from EXTRA_VIDEO_PATH.
     */
    public static final String ACTION_UPLOAD_VIDEO = "com.prilara.app.action.UPLOAD_VIDEO";
    public static final String ACTION_DETECT_HIGHLIGHTS = "com.prilara.app.action.DETECT_HIGHLIGHTS";
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_CALLBACK_RECEIVER = "callback_receiver";

    /**
     * Result broadcasts; both carry EXTRA_VIDEO_PATH so receivers can match the result to the
     * upload they started, and failures add an "error" string extra.
     */
    public static final String ACTION_UPLOAD_COMPLETED = "com.prilara.app.UPLOAD_COMPLETED";
    public static final String ACTION_UPLOAD_FAILED = "com.prilara.app.UPLOAD_FAILED";

    private final IBinder binder = new LocalBinder();

    /**
     * Lets a client bound in the same process get this instance and call uploadVideoToPC or
     * savePcResultPayload directly.
     */
    public class LocalBinder extends Binder {
        public PCSyncService getService() {
            return PCSyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Dispatches by action; a null intent, an unknown action or a missing path is dropped with no
     * broadcast, and START_NOT_STICKY keeps the system from restarting the service for these
     * one-off commands.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_UPLOAD_VIDEO.equals(action)) {
                String videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
                if (videoPath != null) {
                    // Returns at once because the upload runs on its own thread.
                    uploadVideoToPC(videoPath);
                }
            } else if (ACTION_DETECT_HIGHLIGHTS.equals(action)) {
                String videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
                if (videoPath != null) {
                    detectHighlightsOnPC(videoPath);
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * 向PC端上传视频
     * @param videoPath 视频文件路径或URI（content://）
     */
    public void uploadVideoToPC(final String videoPath) {
        Log.d(TAG, "上传视频到PC: " + videoPath);
        
        // 在后台线程执行上传操作
        new Thread(() -> {
            // 从设置中读取PC端地址
            String base = getServerBaseUrl();
            // A missing address is reported as a failure broadcast rather than an exception, since
            // the caller is on another thread.
            if (base == null || base.trim().isEmpty()) {
                Log.w(TAG, "PC 服务器地址未配置");
                sendFailed(videoPath, "服务器地址未配置");
                return;
            }
            String url = base + "/upload";
            try {
                // 快速 OPTIONS 检测 /upload 是否可达
                try {
                    // Preflight runs first so an unreachable server fails fast with a readable
                    // message before any file size scan or chunk read.
                    boolean ok = preflightUpload(url);
                    if (!ok) {
                        sendFailed(videoPath, "服务器不可达或 /upload 未就绪");
                        return;
                    }
                } catch (Throwable t) {
                    sendFailed(videoPath, "预检失败: " + t.getMessage());
                    return;
                }
                OkHttpClient client = new OkHttpClient.Builder().build();
                // One random id per upload ties every chunk together on the server; it is sent
                // both as a query parameter and as the x-session-id header.
                final String sessionId = java.util.UUID.randomUUID().toString();
                Uri uri = null;
                try { uri = Uri.parse(videoPath); } catch (Throwable ignored) {}
                String displayName = deriveDisplayName(uri, videoPath);
                String guessedType = guessVideoMime(uri, displayName, videoPath);
                // The extension is added after the MIME guess so a name like "VID_001" with
                // video/quicktime becomes "VID_001.mov".
                displayName = ensureFileNameHasExtension(displayName, guessedType);
                long totalBytes = deriveFileSize(uri, videoPath);
                // 若未能获取大小，读取一遍流以统计总字节数
                if (totalBytes <= 0) {
                    // Fallback for sources whose size the resolver or file system cannot report;
                    // this may read the whole stream once before the upload reads it again.
                    try { totalBytes = computeFileSizeByReading(uri, videoPath); } catch (Throwable ignored) {}
                }
                // 仍未知时按0处理
                long total = totalBytes < 0 ? 0L : totalBytes;
                // 检查是否为视频
                if (!isVideoContent(uri, videoPath)) {
                    sendFailed(videoPath, "请选择有效的视频文件");
                    return;
                }
                if (total == 0) {
                    sendFailed(videoPath, "文件为空或无法读取");
                    return;
                }
                final int chunkSize = 1024 * 1024; // 1MB
                // Ceiling division: 2,500,000 bytes gives (2,500,000 + 1,048,575) / 1,048,576 = 3
                // chunks, indexed 0 to 2; Math.max keeps at least one chunk.
                final int totalChunks = (int) Math.max(1, (total + chunkSize - 1) / chunkSize);
                // Stays null unless the last chunk's response body mentions a done field; null
                // means the server gave no explicit verdict.
                Boolean sawDone = null;
                long sentBytes = 0;
                try (InputStream is = openInputStreamFlexible(uri, videoPath)) {
                    if (is == null) {
                        sendFailed(videoPath, "无法打开文件流");
                        return;
                    }
                    // The buffer is reused for every chunk, which works because each request is
                    // executed synchronously and the body is built from the first read bytes only.
                    byte[] buf = new byte[chunkSize];
                    int read;
                    int index = 0;
                    while (true) {
                        // Fills the 1 MB buffer unless the stream ends, so every chunk but the
                        // final one is exactly chunkSize bytes and Content-Range offsets stay
                        // contiguous.
                        read = readExactOrLess(is, buf);
                        if (read < 0 || read == 0) {
                            // 已读到流末尾
                            break;
                        }
                        // With the 2,500,000-byte example, only index 2 is marked last, and that
                        // flag drives both the last query parameter and x-last-chunk.
                        boolean last = (total > 0 && index == totalChunks - 1) || (read == 0 && total == 0);
                        String bodyType = guessedType != null ? guessedType : "application/octet-stream";
                        MediaType mt = MediaType.parse(bodyType);
                        RequestBody body = RequestBody.create(mt, buf, 0, read);
                        String urlWithParams = url + "?sessionId=" + encode(sessionId)
                                + "&index=" + index
                                + "&total=" + totalChunks
                                + "&last=" + (last ? 1 : 0)
                                + "&name=" + encode(displayName);
                        Request.Builder reqBuilder = new Request.Builder()
                                .url(urlWithParams)
                                .addHeader("x-session-id", sessionId)
                                .addHeader("x-file-name", displayName.matches("\\p{ASCII}*") ? displayName : encode(displayName))
                                .addHeader("x-chunk-index", String.valueOf(index))
                                .addHeader("x-total-chunks", String.valueOf(totalChunks))
                                .addHeader("x-last-chunk", last ? "1" : "0");
                        // For the example, chunk 2 reads 402,848 bytes from offset 2,097,152,
                        // giving "bytes 2097152-2499999/2500000".
                        long end = sentBytes + read - 1;
                        String cr;
                        if (total <= 0) {
                            // 不知道总大小，使用未知总长度表示法
                            cr = "bytes " + sentBytes + "-" + end + "/*";
                        } else {
                            cr = "bytes " + sentBytes + "-" + end + "/" + total;
                        }
                        String contentTypeHeader = (mt != null ? mt.toString() : "application/octet-stream");
                        reqBuilder = reqBuilder.addHeader("Content-Range", cr)
                                .addHeader("Content-Type", contentTypeHeader);
                        Request request = reqBuilder.post(body).build();
                        // A non-2xx status on any chunk aborts the whole upload with no retry,
                        // leaving earlier chunks on the server.
                        try (Response resp = client.newCall(request).execute()) {
                            if (!resp.isSuccessful()) {
                                sendFailed(videoPath, "HTTP " + resp.code());
                                return;
                            }
                            // 尝试读取服务器返回以判断是否最后一块且done
                            String respBody = null;
                            try { if (resp.body() != null) respBody = resp.body().string(); } catch (Exception ignored) {}
                            if (last && respBody != null) {
                                // Removing whitespace and lowercasing lets {"done": True} match
                                // "done":true without a JSON parser.
                                String norm = respBody.replaceAll("\\s+", "").toLowerCase();
                                if (norm.contains("\"done\":true")) sawDone = true; else if (norm.contains("\"done\":false")) sawDone = false;
                            }
                            Log.d(TAG, "已发送分块 " + index + "/" + (totalChunks - 1) + (last ? ", lastChunk" : ""));
                        }
                        sentBytes += read;
                        index++;
                        // Broadcast after each chunk, so receivers get one progress update per
                        // chunk rather than per byte.
                        sendProgress(videoPath, sentBytes, total);
                        // Stops after the computed chunk count even if the stream holds more bytes
                        // than the reported size.
                        if (total > 0 && index >= totalChunks) break; // 已按总大小完成
                    }
                    // 保存上传记录
                    try {
                        // Runs whenever the loop ends without an early return, before the outcome
                        // is decided, so a short read is still recorded as uploaded; a failure
                        // here is only logged.
                        MaterialDataManager mdm = new MaterialDataManager(PCSyncService.this);
                        mdm.saveMaterialMetadata(videoPath, null, total, "uploaded_to_pc");
                        mdm.saveTranscription(videoPath, "[uploaded]");
                    } catch (Throwable t) {
                        Log.w(TAG, "保存上传记录失败: " + t.getMessage());
                    }
                    // Outcome rule: an explicit done true means completed and done false means
                    // failed. A stream that ended before total bytes were sent counts as failed.
                    // With no done field, the upload counts as completed whenever at least one
                    // byte was sent.
                    if (sentBytes < total) {
                        sendFailed(videoPath, "文件读取不完整");
                    } else if (sawDone != null) {
                        if (sawDone) sendCompleted(videoPath); else sendFailed(videoPath, "服务器未确认完成");
                    } else {
                        // 未能在最后一块解析到done，根据已发送字节判定
                        if (sentBytes > 0) sendCompleted(videoPath); else sendFailed(videoPath, "未发送任何数据");
                    }
                }
            } catch (IOException e) {
                // Covers stream open or close errors and network failures from execute, reported
                // with the exception message.
                sendFailed(videoPath, e.getMessage());
            }
        }).start();
    }

    /**
     * Sends an OPTIONS request to the upload URL with an 8 second overall call timeout; 405 counts
     * as reachable because the server still answered, and any exception yields false.
     */
    private boolean preflightUpload(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(8, java.util.concurrent.TimeUnit.SECONDS).build();
        Request req = new Request.Builder()
                .url(baseUrl)
                .method("OPTIONS", null)
                .addHeader("Access-Control-Request-Method", "POST")
                .build();
        try (Response resp = client.newCall(req).execute()) {
            // 200/204/405 均视为可达
            int code = resp.code();
            return code == 204 || code == 200 || code == 405;
        } catch (Exception e) {
            Log.w(TAG, "预检失败: " + e.getMessage());
            return false;
        }
    }

    private void sendCompleted(String path) {
        Intent i = new Intent(ACTION_UPLOAD_COMPLETED);
        i.putExtra(EXTRA_VIDEO_PATH, path);
        sendBroadcast(i);
    }

    /**
     * Receivers read the reason from the "error" extra next to the path.
     */
    private void sendFailed(String path, String msg) {
        Intent i = new Intent(ACTION_UPLOAD_FAILED);
        i.putExtra(EXTRA_VIDEO_PATH, path);
        i.putExtra("error", msg);
        sendBroadcast(i);
    }

    private void sendProgress(String path, long sent, long total) {
        Intent i = new Intent(ACTION_UPLOAD_PROGRESS);
        i.putExtra(EXTRA_VIDEO_PATH, path);
        i.putExtra(EXTRA_SENT_BYTES, sent);
        i.putExtra(EXTRA_TOTAL_BYTES, total);
        // Rounded percent capped at 100, or 0 when the total is unknown: 1,048,576 of 2,500,000
        // gives 41.94, sent as 42.
        int percent = total > 0 ? (int) Math.min(100, Math.round(sent * 100.0 / total)) : 0;
        i.putExtra(EXTRA_PROGRESS, percent);
        sendBroadcast(i);
    }

    // 尽量填满缓冲区，直到读满或到达流末尾
    private int readExactOrLess(InputStream is, byte[] buf) throws IOException {
        int filled = 0;
        while (filled < buf.length) {
            int r = is.read(buf, filled, buf.length - filled);
            if (r < 0) {
                return filled > 0 ? filled : -1;
            }
            filled += r;
        }
        return filled;
    }

    /**
     * Reads pc_server_url from private preferences; a blank or missing value is replaced by a
     * built-in default URL, so the caller gets a non-empty string.
     */
    private String getServerBaseUrl() {
        SharedPreferences sp = getSharedPreferences("pc_settings", MODE_PRIVATE);
        String saved = sp.getString("pc_server_url", "");
        if (saved == null || saved.trim().isEmpty()) {
            // 默认回退地址
            return "https://signaling.example";
        }
        return saved;
    }

    /**
     * Tries a content URI through the resolver, then a file URI, then the raw string as a path;
     * each failure is swallowed so the next form is tried, and null means none could be opened.
     */
    private InputStream openInputStreamFlexible(Uri uri, String path) {
        try {
            if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                return getContentResolver().openInputStream(uri);
            }
        } catch (Exception ignored) {}
        try {
            if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
                return new java.io.FileInputStream(new java.io.File(uri.getPath()));
            }
        } catch (Exception ignored) {}
        try {
            java.io.File f = new java.io.File(path);
            if (f.exists()) return new java.io.FileInputStream(f);
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs; otherwise takes the last path segment,
     * so "/sdcard/a/b.mp4" gives "b.mp4", and "upload.bin" only if building the File throws.
     */
    private String deriveDisplayName(Uri uri, String fallbackPath) {
        try {
            if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                Cursor c = null;
                try {
                    c = getContentResolver().query(uri, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (idx >= 0) {
                            String name = c.getString(idx);
                            if (name != null && !name.trim().isEmpty()) return name;
                        }
                    }
                } catch (Exception ignore) {} finally { if (c != null) c.close(); }
            }
        } catch (Exception ignore) {}
        try {
            java.io.File f;
            if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
                f = new java.io.File(uri.getPath());
            } else {
                f = new java.io.File(fallbackPath);
            }
            return f.getName();
        } catch (Exception e) {
            return "upload.bin";
        }
    }

    /**
     * Returns the provider's SIZE column when non-negative, else the file length if the file
     * exists, else -1 to mean unknown.
     */
    private long deriveFileSize(Uri uri, String fallbackPath) {
        try {
            if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                Cursor c = null;
                try {
                    c = getContentResolver().query(uri, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int idx = c.getColumnIndex(OpenableColumns.SIZE);
                        if (idx >= 0) {
                            long s = c.getLong(idx);
                            if (s >= 0) return s;
                        }
                    }
                } catch (Exception ignore) {} finally { if (c != null) c.close(); }
            }
        } catch (Exception ignore) {}
        try {
            java.io.File f;
            if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
                f = new java.io.File(uri.getPath());
            } else {
                f = new java.io.File(fallbackPath);
            }
            if (f.exists()) return f.length();
        } catch (Exception ignore) {}
        return -1;
    }

    /**
     * Uses the AssetFileDescriptor length when positive; a non-positive length counts as unknown,
     * which leads to counting every byte through an 8 KB buffer, and -1 when no stream opens or
     * reading fails.
     */
    private long computeFileSizeByReading(Uri uri, String fallbackPath) {
        // 尝试使用 ContentResolver 获取 AssetFileDescriptor 长度
        try {
            if (uri != null) {
                try (android.content.res.AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    if (afd != null) {
                        long len = afd.getLength();
                        if (len > 0) return len;
                    }
                } catch (Exception ignore) {}
            }
        } catch (Exception ignore) {}

        long total = 0;
        try (InputStream is = openInputStreamFlexible(uri, fallbackPath)) {
            if (is == null) return -1;
            byte[] buf = new byte[8192];
            int r;
            while ((r = is.read(buf)) != -1) {
                total += r;
            }
            return total;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * For content URIs a video/ resolver type wins, then the display name's extension via
     * MimeTypeMap, then the fixed list; this branch returns false outright and reaches the path
     * check only if an exception is thrown.
     */
    private boolean isVideoContent(Uri uri, String fallbackPath) {
        try {
            if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                String type = getContentResolver().getType(uri);
                if (type != null && type.toLowerCase().startsWith("video/")) return true;
                String name = deriveDisplayName(uri, fallbackPath == null ? "" : fallbackPath);
                int dot = name.lastIndexOf('.');
                // The extension must follow a dot that is neither first nor last, so ".mp4" and
                // "clip." yield none while "clip.MKV" yields "mkv".
                String ext = (dot > 0 && dot < name.length() - 1) ? name.substring(dot + 1).toLowerCase() : null;
                if (ext != null) {
                    String guess = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    if (guess != null && guess.startsWith("video/")) return true;
                    // 兜底扩展名判定（常见视频容器）
                    if (isCommonVideoExt(ext)) return true;
                }
                return false;
            }
        } catch (Exception ignore) {}
        try {
            String path = (uri != null && "file".equalsIgnoreCase(uri.getScheme())) ? uri.getPath() : fallbackPath;
            if (path == null) return false;
            int dot = path.lastIndexOf('.');
            String ext = (dot > 0 && dot < path.length() - 1) ? path.substring(dot + 1).toLowerCase() : null;
            if (ext == null) return false;
            String guess = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (guess != null && guess.startsWith("video/")) return true;
            // 兜底扩展名判定
            return isCommonVideoExt(ext);
        } catch (Exception ignore) {}
        return false;
    }

    /**
     * Lower-case extensions accepted even when MimeTypeMap has no video mapping for them.
     */
    private boolean isCommonVideoExt(String ext) {
        return "mp4".equals(ext) || "mkv".equals(ext) || "mov".equals(ext) || "avi".equals(ext)
                || "wmv".equals(ext) || "flv".equals(ext) || "webm".equals(ext) || "m4v".equals(ext)
                || "3gp".equals(ext);
    }

    /**
     * Returns a video/ type in every path: the resolver type, then MimeTypeMap, then a fixed
     * mapping, with video/mp4 for any other extension or none.
     */
    private String guessVideoMime(Uri uri, String displayName, String fallbackPath) {
        try {
            if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                String type = getContentResolver().getType(uri);
                if (type != null && type.startsWith("video/")) return type;
            }
        } catch (Exception ignore) {}
        String name = displayName;
        if (name == null || name.trim().isEmpty()) name = fallbackPath;
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = (dot > 0 && dot < name.length() - 1) ? name.substring(dot + 1).toLowerCase() : null;
        String guess = null;
        if (ext != null) {
            guess = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        if (guess != null && guess.startsWith("video/")) return guess;
        // 兜底常见扩展名
        if (ext != null && isCommonVideoExt(ext)) {
            if ("mp4".equals(ext)) return "video/mp4";
            if ("mkv".equals(ext)) return "video/x-matroska";
            if ("mov".equals(ext)) return "video/quicktime";
            if ("webm".equals(ext)) return "video/webm";
            if ("3gp".equals(ext)) return "video/3gpp";
            // 其他不常见的，统一给一个可播放的容器
            return "video/mp4";
        }
        return "video/mp4";
    }

    /**
     * Keeps any name that already has an extension, video or not; otherwise picks the suffix from
     * the MIME type, with "mp4" when nothing matches and "video" as the base for a blank name.
     */
    private String ensureFileNameHasExtension(String displayName, String mime) {
        String name = displayName;
        if (name == null || name.trim().isEmpty()) name = "video";
        int dot = name.lastIndexOf('.');
        if (dot > 0 && dot < name.length() - 1) return name;
        String ext = "mp4";
        if (mime != null) {
            if (mime.contains("matroska")) ext = "mkv";
            else if (mime.contains("quicktime")) ext = "mov";
            else if (mime.contains("webm")) ext = "webm";
            else if (mime.contains("3gpp")) ext = "3gp";
            else if (mime.toLowerCase().startsWith("video/")) ext = "mp4";
        }
        return name + "." + ext;
    }

    /**
     * Progress broadcast action and its extras: bytes sent, total bytes (0 if unknown) and a 0 to
     * 100 percent.
     */
    public static final String ACTION_UPLOAD_PROGRESS = "com.prilara.app.UPLOAD_PROGRESS";
    public static final String EXTRA_SENT_BYTES = "sent_bytes";
    public static final String EXTRA_TOTAL_BYTES = "total_bytes";
    public static final String EXTRA_PROGRESS = "progress";

    private String encode(String s) {
        String val = s == null ? "" : s;
        try {
            // URLEncoder turns spaces into "+", which is then rewritten as %20 so "my clip.mp4"
            // becomes "my%20clip.mp4" in the query and header.
            return java.net.URLEncoder.encode(val, java.nio.charset.StandardCharsets.UTF_8.name())
                    .replace("+", "%20");
        } catch (Exception e) {
            // On an encoding error the raw value is returned unencoded.
            return s == null ? "" : s;
        }
    }

    /**
     * 在PC端检测高光时刻
     * @param videoPath 视频文件路径或URI（content://）
     */
    public void detectHighlightsOnPC(String videoPath) {
        Log.d(TAG, "在PC端检测高光时刻: " + videoPath);
        
        // 模拟高光检测结果
        String mockHighlights = "{\n" +
            "  \\\"highlights\\\": [\n" +
            "    {\\\"time\\\": 15000, \\\"score\\\": 0.85, \\\"label\\\": \\\"精彩击杀\\\"},\n" +
            "    {\\\"time\\\": 45000, \\\"score\\\": 0.92, \\\"label\\\": \\\"团战胜利\\\"},\n" +
            "    {\\\"time\\\": 120000, \\\"score\\\": 0.78, \\\"label\\\": \\\"关键助攻\\\"}\n" +
            "  ]\n" +
            "}";
        
        // 发送检测结果
        Intent i = new Intent("com.prilara.app.action.DETECTION_COMPLETED");
        i.putExtra("highlights_result", mockHighlights);
        i.putExtra(EXTRA_VIDEO_PATH, videoPath);
        sendBroadcast(i);
    }

    /**
     * 从服务器返回的JSON中提取并保存摘要
     * @param json 服务器返回的JSON内容
     */
    public void savePcResultPayload(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            new SummaryStore(this).saveFromJson(obj);
            Intent done = new Intent("com.prilara.app.SUMMARY_SAVED");
            sendBroadcast(done);
        } catch (JSONException e) {
            Log.w(TAG, "解析PC结果失败: " + e.getMessage());
        }
    }
}
