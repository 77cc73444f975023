package com.prilara.app.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 处理从PC端接收到的结果消息
 */
public class PCResultHandler {
    private static final String TAG = "PCResultHandler";

    /**
     * Replaces a fixed set of traditional Chinese characters one by one with their simplified
     * forms and leaves every other character alone, so it is a minimal fallback rather than a full
     * conversion. Null and empty input are returned unchanged. Any exception leaves the string as
     * it was before the failing step.
     */
    private static String toSimplifiedSafe(String s) {
        if (s == null || s.isEmpty()) return s;
        try {
            // 基础的繁→简兜底
            s = s.replace('學', '学')
                 .replace('習', '习')
                 .replace('錄', '录')
                 .replace('視', '视')
                 .replace('訊', '讯')
                 .replace('顯', '显')
                 .replace('覽', '览')
                 .replace('貝', '贝')
                 .replace('進', '进')
                 .replace('級', '级')
                 .replace('廣', '广')
                 .replace('體', '体')
                 .replace('簡', '简')
                 .replace('總', '总')
                 .replace('筆', '笔')
                 .replace('問', '问');
        } catch (Throwable ignored) {}
        return s;
    }

    /**
     * Returns null or empty input as is. Otherwise it turns non-breaking spaces, tabs, carriage
     * returns and full-width spaces into plain spaces, collapses three or more newlines into one
     * blank line, rewrites the listed term spellings case-insensitively, removes whitespace before
     * Chinese punctuation and collapses runs of two or more of those marks, keeping the last one;
     * for example "好 。。" becomes "好。". The result is trimmed.
     */
    private static String normalizeAsrText(String s) {
        if (s == null || s.isEmpty()) return s;
        String t = s;
        // 空白字符规整
        t = t.replace('\u00A0', ' ')
             .replaceAll("[\t\r]+", " ")
             .replaceAll("\n{3,}", "\n\n");
        // 常见技术名词修正
        t = t.replaceAll("(?i)NexJS", "Next.js")
             .replaceAll("(?i)Nex\\.js", "Next.js")
             .replaceAll("(?i)Five Coating", "Five Coding")
             .replaceAll("(?i)Socket", "Socket")
             .replaceAll("(?i)AI Club", "AI Club");
        // 中文句号/问号等统一
        t = t.replaceAll("　", " ")
             .replaceAll("\\s+([，。！？；])", "$1")
             .replaceAll("([，。！？；])" + "{2,}", "$1")
             .trim();
        return t;
    }
    
    /**
     * Application context used for every broadcast and ContentResolver query in this class.
     */
    private final Context context;
    private final MaterialDataManager dataManager;
    private final Gson gson;
    /**
     * Receives transcription, summary, progress and error callbacks; it may be null, and every
     * call site checks it first.
     */
    private OnResultReceivedListener listener;
    /**
     * Called at the end of each task or result path, whether it succeeded, failed, or was ignored
     * as a duplicate, so the receiver can clean up.
     */
    private OnFinalizedListener finalizedListener;
    /**
     * Last content signature stored for each key, where the key is "task:"+taskId or
     * "file:"+filePath; with lastResultTs it lets identical results within 10 seconds be dropped.
     */
    private final Map<String, String> lastResultHash = new ConcurrentHashMap<>();
    /**
     * Time, in epoch milliseconds, when the matching signature in lastResultHash was recorded.
     */
    private final Map<String, Long> lastResultTs = new ConcurrentHashMap<>();

    /**
     * Creates its own MaterialDataManager and Gson, so storage and outgoing JSON are owned by this
     * handler; getDataManager exposes the same storage instance.
     */
    public PCResultHandler(Context context) {
        this.context = context.getApplicationContext();
        this.dataManager = new MaterialDataManager(context);
        this.gson = new Gson();
    }

    public interface OnResultReceivedListener {
        void onTranscriptionReceived(String filePath, String transcription);
        void onSummaryReceived(String filePath, String summary);
        void onProgressUpdate(String filePath, String phase, int progress);
        void onError(String filePath, String error);
    }

    // 完成/清理通知（供监听器做收尾）
    public interface OnFinalizedListener { void onFinalized(String filePath); }
    /**
     * A single listener is kept; a later call replaces the earlier one, and passing null turns
     * finalize notifications off.
     */
    public void setOnFinalizedListener(OnFinalizedListener l) { this.finalizedListener = l; }

    // 任务映射：通过 taskId 关联到真实文件路径
    private final Map<String, String> taskToFile = new ConcurrentHashMap<>();
    /**
     * Uses the same keys as lastResultHash. An entry is written only with putIfAbsent after a
     * result saved a transcription or summary, so later accepted results never move the start of
     * the 30-second accept-once window forward.
     */
    private final Map<String, Long> firstAcceptTs = new ConcurrentHashMap<>();
    // 记录已接收过“首个非空结果”的时间，用于做“先到先得”的强绑定窗口

    public void registerTaskFile(String taskId, String filePath) {
        // Ignores null or empty arguments. Registering the same taskId again overwrites the
        // earlier path, so the most recent registration decides where results for that task are
        // stored.
        try { if (taskId != null && !taskId.isEmpty() && filePath != null && !filePath.isEmpty()) taskToFile.put(taskId, filePath); } catch (Throwable ignored) {}
    }
    /**
     * Removes only the taskId-to-path mapping; signatures and accept times for that task stay in
     * their maps.
     */
    public void clearTask(String taskId) { try { if (taskId != null) taskToFile.remove(taskId); } catch (Throwable ignored) {} }
    
    public void setOnResultReceivedListener(OnResultReceivedListener listener) {
        this.listener = listener;
    }
    
    /**
     * 处理从PC端接收到的消息
     */
    public void handlePCMessage(String jsonMessage) {
        // Blank or null input is dropped before parsing, so no handler or listener sees it.
        if (jsonMessage == null || jsonMessage.trim().isEmpty()) {
            Log.w(TAG, "收到空消息，忽略");
            return;
        }
        
        Log.d(TAG, "收到PC消息: " + jsonMessage);
        
        try {
            // A JSON string primitive such as "\"done\"" is unwrapped to its text, and arrays or
            // other values are stringified. Either way, a value that is not an object goes to the
            // plain-text completion check instead of the type switch.
            JsonElement el = JsonParser.parseString(jsonMessage);
            if (!el.isJsonObject()) {
                String plain = el.isJsonPrimitive() ? el.getAsJsonPrimitive().getAsString() : String.valueOf(el);
                Log.d(TAG, "非JSON对象消息，作为完成事件处理: " + plain);
                handlePlainTextMessage(plain);
                return;
            }
            JsonObject json = el.getAsJsonObject();
            
            // 检查消息类型
            String type = json.has("type") && !json.get("type").isJsonNull() ? json.get("type").getAsString() : "";
            Log.d(TAG, "解析PC消息成功，类型: " + type);
            
            // A missing or null "type" becomes "", which falls to the default branch; there the
            // message is handled as a result only if it carries summary, transcription or polish.
            switch (type) {
                case "result":
                case "oob-result":
                case "asr_transcribe_result":
                    // 处理结果消息
                    Log.d(TAG, "处理结果消息");
                    handleResultMessage(json);
                    break;
                case "asr-result":
                    // 处理实时 ASR 增量文本，写入悬浮字幕
                    Log.d(TAG, "处理实时ASR结果消息");
                    handleAsrResultMessage(json);
                    break;
                case "polish-result":
                    Log.d(TAG, "处理润色结果消息");
                    // Polish results share the result pipeline, where the "polish" field is stored
                    // and reported as progress phase "polished" at 100.
                    handleResultMessage(json);
                    break;
                case "translate-result":
                    Log.d(TAG, "处理翻译结果消息");
                    // 将翻译结果以广播转发
                    try {
                        // "ok" defaults to false when it is absent or null. Every other field is
                        // copied as an extra only when it is present, so receivers must handle
                        // missing extras.
                        boolean ok = json.has("ok") && !json.get("ok").isJsonNull() && json.get("ok").getAsBoolean();
                        String requestId = json.has("requestId") && !json.get("requestId").isJsonNull() ? json.get("requestId").getAsString() : null;
                        String scope = json.has("scope") && !json.get("scope").isJsonNull() ? json.get("scope").getAsString() : null;
                        String translatedText = json.has("translatedText") && !json.get("translatedText").isJsonNull() ? json.get("translatedText").getAsString() : null;
                        String error = json.has("error") && !json.get("error").isJsonNull() ? json.get("error").getAsString() : null;
                        String filePath = json.has("filePath") && !json.get("filePath").isJsonNull() ? json.get("filePath").getAsString() : null;
                        String fileName = json.has("fileName") && !json.get("fileName").isJsonNull() ? json.get("fileName").getAsString() : null;
                        String androidPath = json.has("androidPath") && !json.get("androidPath").isJsonNull() ? json.get("androidPath").getAsString() : null;
                        String androidMediaId = json.has("androidMediaId") && !json.get("androidMediaId").isJsonNull() ? json.get("androidMediaId").getAsString() : null;
                        Intent intent = new Intent("com.prilara.app.TRANSLATE_RESULT");
                        // setPackage restricts delivery to receivers inside this app.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("ok", ok);
                        if (requestId != null) intent.putExtra("requestId", requestId);
                        if (scope != null) intent.putExtra("scope", scope);
                        if (translatedText != null) intent.putExtra("translatedText", translatedText);
                        if (error != null) intent.putExtra("error", error);
                        if (filePath != null) intent.putExtra("filePath", filePath);
                        if (fileName != null) intent.putExtra("fileName", fileName);
                        if (androidPath != null) intent.putExtra("androidPath", androidPath);
                        if (androidMediaId != null) intent.putExtra("androidMediaId", androidMediaId);
                        context.sendBroadcast(intent);
                    } catch (Throwable t) {
                        Log.w(TAG, "广播翻译结果失败: " + t.getMessage());
                    }
                    break;
                case "oob-message":
                    Log.d(TAG, "处理OOB包裹消息");
                    try {
                        // Only payloads whose inner type is link_transcribe_progress or
                        // link_transcribe_result are handled; any other payload, or a payload that
                        // is missing or not an object, is ignored without a log line.
                        JsonObject payload = (json.has("payload") && json.get("payload").isJsonObject()) ? json.getAsJsonObject("payload") : null;
                        if (payload != null) {
                            String pType = payload.has("type") && !payload.get("type").isJsonNull() ? payload.get("type").getAsString() : "";
                            if ("link_transcribe_progress".equals(pType)) {
                                // Rewrites the link-progress payload into the shape
                                // handleProgressMessage reads: requestId becomes taskId, stage
                                // becomes phase, and percent and message are copied, so a taskId
                                // registered for the request resolves to its file.
                                JsonObject prog = new JsonObject();
                                prog.addProperty("type", "progress");
                                // 可选字段：复制请求ID、百分比、阶段与消息
                                try { if (payload.has("requestId")) prog.add("taskId", payload.get("requestId")); } catch (Throwable ignored) {}
                                try { if (payload.has("percent")) prog.add("percent", payload.get("percent")); } catch (Throwable ignored) {}
                                try { if (payload.has("message")) prog.add("message", payload.get("message")); } catch (Throwable ignored) {}
                                String stage = payload.has("stage") && !payload.get("stage").isJsonNull() ? payload.get("stage").getAsString() : null;
                                if (stage != null) prog.addProperty("phase", stage);
                                handleProgressMessage(prog);
                                return;
                            } else if ("link_transcribe_result".equals(pType)) {
                                // Rewrites the link-transcription result into a "result" message.
                                // requestId becomes taskId so a registered mapping applies, and
                                // summaryPath is renamed txtPath so the HTTP fetch step in
                                // handleResultMessage can pick it up.
                                JsonObject upgraded = new JsonObject();
                                upgraded.addProperty("type", "result");
                                try { if (payload.has("requestId")) upgraded.add("taskId", payload.get("requestId")); } catch (Throwable ignored) {}
                                try { if (payload.has("transcription")) upgraded.add("transcription", payload.get("transcription")); } catch (Throwable ignored) {}
                                try { if (payload.has("summary")) upgraded.add("summary", payload.get("summary")); } catch (Throwable ignored) {}
                                try { if (payload.has("summaryPath")) upgraded.add("txtPath", payload.get("summaryPath")); } catch (Throwable ignored) {}
                                try { if (payload.has("srtPath")) upgraded.add("srtPath", payload.get("srtPath")); } catch (Throwable ignored) {}
                                handleResultMessage(upgraded);
                                return;
                            }
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, "解析oob-message失败: " + t.getMessage());
                    }
                    break;
                // These task types return before any handler runs, so they never trigger progress,
                // finalize or task-mapping changes.
                case "openclaw_task_progress":
                case "openclaw_task_result":
                    // OpenClaw/Hermes 任务进度与结果：属于其他功能，不走素材转写流的进度/完成/导航
                    Log.d(TAG, "跳过 OpenClaw/Hermes 任务消息（非素材转写流）: " + type);
                    return;
                case "progress":
                    // 处理进度消息
                    Log.d(TAG, "处理进度消息");
                    handleProgressMessage(json);
                    break;
                // "heartbeat" and "ping" fall through to the same handler, which only logs.
                case "heartbeat":
                // PC 端会发送 ping，这里统一视为心跳处理，避免打印“未知消息类型”
                case "ping":
                    // 处理心跳消息
                    Log.d(TAG, "处理心跳消息");
                    handleHeartbeatMessage(json);
                    break;
                case "error":
                    // 处理错误消息
                    Log.d(TAG, "处理错误消息");
                    handleErrorMessage(json);
                    break;
                default:
                    // An unknown type is still treated as a result when the object has a summary,
                    // transcription or polish field; otherwise it is only logged.
                    Log.w(TAG, "未知消息类型: " + type + "，尝试作为结果消息处理");
                    // 尝试作为结果消息处理
                    if (json.has("summary") || json.has("transcription") || json.has("polish")) {
                        Log.d(TAG, "消息包含摘要或转录内容，作为结果处理");
                        handleResultMessage(json);
                    }
                    break;
            }
            
        } catch (Exception e) {
            // Any parse or handler exception ends processing of this message with a log entry; no
            // listener is told about the failure.
            Log.e(TAG, "解析PC消息失败: " + jsonMessage, e);
        }
    }

    /**
     * Turns plain-text completion signals into a "done" progress update and a finalize call for
     * one registered task. This is needed because such messages carry no taskId.
     */
    private void handlePlainTextMessage(String text) {
        if (text == null) return;
        try {
            String t = text.toLowerCase(Locale.ROOT).trim();
            // The Chinese completion word must match the whole trimmed text, while "done" and
            // "complete" match anywhere in the lowercased text; "Task Complete." counts as
            // terminal, "processing" does not.
            if ("完成".equals(text.trim()) || t.contains("done") || t.contains("complete")) {
                // 使用已有任务映射来确定一个文件路径
                String targetFile = null;
                String anyTask = null;
                // Takes the first entry in the map's iteration order that has a non-blank path;
                // ConcurrentHashMap gives no ordering, so with several pending tasks it cannot be
                // predicted which one is finished.
                for (Map.Entry<String, String> e : taskToFile.entrySet()) { anyTask = e.getKey(); targetFile = e.getValue(); if (targetFile != null && !targetFile.trim().isEmpty()) break; }
                if (listener != null && targetFile != null) {
                    listener.onProgressUpdate(targetFile, "done", 100);
                }
                if (finalizedListener != null && targetFile != null) {
                    finalizedListener.onFinalized(targetFile);
                }
                // Drops the mapping of the task taken from the loop, so the next plain completion
                // message picks another pending task.
                if (anyTask != null) clearTask(anyTask);
            } else {
                Log.d(TAG, "Plain text not terminal, ignored: " + text);
            }
        } catch (Throwable t) {
            Log.w(TAG, "handlePlainTextMessage failed: " + t.getMessage());
        }
    }
    
    /**
     * 处理结果消息
     */
    private void handleResultMessage(JsonObject json) {
        try {
            String taskId = json.has("taskId") ? json.get("taskId").getAsString() : null;
            String filePath = json.has("filePath") ? json.get("filePath").getAsString() : null;
            Log.d(TAG, "处理结果消息 - taskId: " + taskId + ", filePath: " + filePath);
            
            String fileName = json.has("fileName") ? json.get("fileName").getAsString() : null;
            String urlForNaming = json.has("url") ? json.get("url").getAsString() : null;
            // 提前解析 ok/error/reason
            boolean ok = true;
            // "ok" defaults to true, so a payload without an ok field is treated as a success.
            try { ok = json.has("ok") && !json.get("ok").isJsonNull() ? json.get("ok").getAsBoolean() : true; } catch (Throwable ignored) {}
            String error = null;
            try { error = json.has("error") && !json.get("error").isJsonNull() ? json.get("error").getAsString() : null; } catch (Throwable ignored) {}
            String reason = null;
            try { reason = json.has("reason") && !json.get("reason").isJsonNull() ? json.get("reason").getAsString() : null; } catch (Throwable ignored) {}

            // 如果提供了 taskId，则优先用 taskToFile 关联到真实文件路径
            if (taskId != null) {
                String mapped = taskToFile.get(taskId);
                // A registered mapping replaces the payload path only when that path is missing or
                // looks like a Windows path; a payload that already gives an Android-style path
                // keeps it.
                if (mapped != null && !mapped.trim().isEmpty() && (filePath == null || looksLikePCPath(filePath))) {
                    Log.d(TAG, "Mapped by taskId: " + taskId + " => " + mapped);
                    filePath = mapped;
                }
            }

            // 如果 filePath 为空但提供 fileName，尝试按名称在本地索引中映射
            if (filePath == null && fileName != null) {
                // Looks up MediaStore video and then audio by display name.
                filePath = findFilePathByName(fileName);
            }

            // 若路径看似为 PC 路径，尝试按名称查找 Android 本地路径
            if (fileName != null && looksLikePCPath(filePath)) {
                // Runs when a Windows-style path is still in place after taskId mapping, for
                // example when no mapping exists; if the name is not found in MediaStore, the PC
                // path stays as the key.
                String mapped = findFilePathByName(fileName);
                if (mapped != null) {
                    Log.d(TAG, "Mapped PC path to Android path by name: " + filePath + " => " + mapped);
                    filePath = mapped;
                }
            }

            if (filePath == null || filePath.trim().isEmpty()) {
                // 无法确定路径时，使用基于任务ID的虚拟键
                if (taskId != null && !taskId.isEmpty()) {
                    filePath = "task://" + taskId;
                } else if (urlForNaming != null && !urlForNaming.isEmpty()) {
                    // 回退使用 URL 摘要作为占位键
                    filePath = "url://" + PCResultHandlerHelpers.sha1(urlForNaming);
                } else {
                    // 最后兜底
                    filePath = "virtual://" + System.currentTimeMillis();
                }
                // 登记一条虚拟素材
                try { dataManager.saveMaterialMetadata(filePath, "web", 0L, "链接导入"); } catch (Throwable ignored) {}
                Log.w(TAG, "Using virtual filePath for URL-import result: " + filePath);
            }

            // 若处理失败，直接通知并退出
            if (!ok) {
                // The failure text is chosen in order: a non-blank error, then a non-blank reason,
                // then "transcription_failed".
                String msg = error != null && !error.trim().isEmpty() ? error :
                        (reason != null && !reason.trim().isEmpty() ? reason : "transcription_failed");
                Log.w(TAG, "PC result marked as failed: taskId=" + taskId + ", filePath=" + filePath + ", error=" + msg);
                if (listener != null) listener.onError(filePath, msg);
                if (finalizedListener != null && filePath != null) finalizedListener.onFinalized(filePath);
                // Failures are reported before the accept-once check, so a failure is still
                // delivered even within 30 seconds of an accepted result.
                if (taskId != null) clearTask(taskId);
                return;
            }
            // 先到先得：首次接受后 30 秒内的结果一律忽略
            try {
                // The key prefers the taskId. Results for the same file under different taskIds
                // are therefore tracked separately, while a taskId-less result is keyed by its
                // resolved path.
                String acceptKey = (taskId != null && !taskId.isEmpty()) ? ("task:" + taskId) : ("file:" + filePath);
                Long firstTs = firstAcceptTs.get(acceptKey);
                long nowTs = System.currentTimeMillis();
                // Example: first accepted at t=1,000,000 ms, so a result at t=1,025,000 (25 s
                // later) is dropped, and one at t=1,031,000 passes. Dropped results still finalize
                // and clear the task, so the UI sees the task end.
                if (firstTs != null && (nowTs - firstTs) < 30_000L) {
                    Log.d(TAG, "Result ignored by accept-once window for: " + acceptKey + ", file=" + filePath);
                    // 通知收尾，不做任何真正写入
                    if (finalizedListener != null && filePath != null) finalizedListener.onFinalized(filePath);
                    if (taskId != null) clearTask(taskId);
                    return;
                }
            } catch (Throwable ignored) {}

            // 若 transcriptionUrl/transcriptionPath/txtPath 为 http 地址，则拉取文本内容
            String fetchedText = null;
            // The sources are tried in order transcriptionUrl, transcriptionPath, txtPath, and
            // only http(s) values are fetched; the first non-null fetch wins. This network call
            // runs on the caller's thread.
            if (json.has("transcriptionUrl")) {
                String url = PCResultHandlerHelpers.safeGet(json, "transcriptionUrl");
                if (PCResultHandlerHelpers.isHttp(url)) {
                    fetchedText = PCResultHandlerHelpers.fetchText(url);
                }
            }
            if (fetchedText == null && json.has("transcriptionPath")) {
                String p = PCResultHandlerHelpers.safeGet(json, "transcriptionPath");
                if (PCResultHandlerHelpers.isHttp(p)) {
                    fetchedText = PCResultHandlerHelpers.fetchText(p);
                } else {
                    Log.w(TAG, "transcriptionPath为本地PC路径，无法在手机端直接读取: " + p);
                }
            }
            if (fetchedText == null && json.has("txtPath")) {
                String p = PCResultHandlerHelpers.safeGet(json, "txtPath");
                if (PCResultHandlerHelpers.isHttp(p)) {
                    fetchedText = PCResultHandlerHelpers.fetchText(p);
                } else {
                    Log.w(TAG, "txtPath为本地PC路径，无法在手机端直接读取: " + p);
                }
            }
            
            // 重复结果防抖：按内容签名在短窗口内去重
            String sig = null;
            String key = (taskId != null && !taskId.isEmpty()) ? ("task:"+taskId) : ("file:"+filePath);
            try {
                String tr = json.has("transcription") && !json.get("transcription").isJsonNull() ? json.get("transcription").getAsString() : null;
                if (tr == null) tr = fetchedText;
                String sum = json.has("summary") && !json.get("summary").isJsonNull() ? json.get("summary").getAsString() : null;
                // The signature covers the payload transcription, or the fetched text when there
                // is none, plus the summary. Two results with the same text and summary therefore
                // match even if their polish or chapters differ.
                sig = PCResultHandlerHelpers.sha1(((tr == null ? "" : tr) + "\n---\n" + (sum == null ? "" : sum)).trim());
                String last = lastResultHash.get(key);
                Long lastTs = lastResultTs.get(key);
                long nowTs = System.currentTimeMillis();
                // Skipped only when the same key produced an identical signature less than 10,000
                // ms ago; an identical result 12 s later goes on and is saved again.
                if (last != null && last.equals(sig) && lastTs != null && (nowTs - lastTs) < 10_000) {
                    // 10 秒窗口内的重复结果予以忽略
                    Log.d(TAG, "Duplicate result within window ignored for: " + key + ", file=" + filePath);
                    if (finalizedListener != null && filePath != null) finalizedListener.onFinalized(filePath);
                    if (taskId != null) clearTask(taskId);
                    return;
                }
                // 不在此处更新 lastResultHash/lastResultTs；交由持久化成功后写入，避免未写入却被判重
            } catch (Throwable ignored) {}

            // Records whether any transcription was stored on this pass; a later step uses it to
            // decide whether to try the fetched text and to split a combined summary.
            boolean savedTranscription = false;
            if (json.has("transcription")) {
                String transcription = json.get("transcription").getAsString();
                // Simplification and normalisation run only on non-blank text; the second check
                // matters because normalisation can trim the text down to nothing.
                if (transcription != null && !transcription.trim().isEmpty()) {
                    // 统一做繁转简 + ASR修正
                    try { transcription = normalizeAsrText(toSimplifiedSafe(transcription)); } catch (Throwable ignored) {}
                }
                if (transcription != null && !transcription.trim().isEmpty()) {
                    Log.d(TAG, "保存转录内容到: " + filePath + ", 长度: " + transcription.length());
                    dataManager.saveTranscription(filePath, transcription);
                    Log.d(TAG, "Saved transcription for: " + filePath);
                    // 镜像到其它可能的目标键
                    try {
                        // Copies the transcription to extra storage keys so views that look
                        // materials up by stable id or by MediaStore name find it. A non-numeric
                        // stable id also gets a copy by file name.
                        String stable = dataManager.generateStableId(filePath);
                        String fileNameFromPayload = (json.has("fileName") && !json.get("fileName").isJsonNull()) ? json.get("fileName").getAsString() : null;
                        if (fileNameFromPayload == null && filePath != null) {
                            try { fileNameFromPayload = new File(filePath).getName(); } catch (Throwable ignore) {}
                        }
                        if (stable != null && !stable.trim().isEmpty()) {
                            dataManager.mirrorTranscriptionToId(stable, transcription);
                            // 稳定ID非数值时，尝试用 fileName 去镜像到媒体库
                            if (!stable.matches("\\d+") && fileNameFromPayload != null && !fileNameFromPayload.trim().isEmpty()) {
                                dataManager.mirrorTranscriptionIdToMediaStoreByName(fileNameFromPayload, transcription);
                            }
                        } else if (fileNameFromPayload != null && !fileNameFromPayload.trim().isEmpty()) {
                            // With no stable id, the text is copied by file name, taken from the
                            // payload's fileName or else the last path segment, to every
                            // name-based target.
                            dataManager.mirrorTranscriptionToAllByFileName(fileNameFromPayload, transcription);
                            // 额外写入媒体库相关键
                            try { dataManager.mirrorTranscriptionToMediaStoreByName(fileNameFromPayload, transcription); } catch (Throwable ignored) {}
                            try { dataManager.mirrorTranscriptionIdToMediaStoreByName(fileNameFromPayload, transcription); } catch (Throwable ignored) {}
                        }
                    } catch (Throwable ignored) {}
                    if (listener != null) {
                        Log.d(TAG, "通知监听器转录已接收");
                        listener.onTranscriptionReceived(filePath, transcription);
                    }
                    // 同步推送素材已更新广播，便于面板/列表即时刷新
                    try {
                        Intent intent = new Intent("com.prilara.app.MATERIAL_UPDATED");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("filePath", filePath);
                        try {
                            String fName = null;
                            try { fName = new File(filePath).getName(); } catch (Throwable ignore) {}
                            if (fName != null) intent.putExtra("fileName", fName);
                        } catch (Throwable ignore) {}
                        context.sendBroadcast(intent);
                    } catch (Throwable ignored) {}
                    // 同步将本次转写文本广播到悬浮字幕面板
                    try {
                        // The result transcription is sent as the final subtitle text; live ASR
                        // chunks use a different action.
                        Intent sub = new Intent("com.prilara.app.RT_SUB_SET_FINAL");
                        sub.setPackage(context.getPackageName());
                        sub.putExtra("text", transcription);
                        context.sendBroadcast(sub);
                        } catch (Throwable t) {
                            Log.w(TAG, "更新悬浮字幕失败: " + t.getMessage());
                        }
                    savedTranscription = true;
                }
            }

            // 若上方未保存转录，但存在 fetchedText，则优先保存
            if (!savedTranscription && fetchedText != null && !fetchedText.trim().isEmpty()) {
                // Fetched text is saved as received, without the simplification and normalisation
                // applied to payload transcriptions, and it is not copied to stable-id or name
                // keys.
                dataManager.saveTranscription(filePath, fetchedText);
                Log.d(TAG, "Saved transcription(fromUrl/path) for: " + filePath);
                if (listener != null) {
                    listener.onTranscriptionReceived(filePath, fetchedText);
                }
                savedTranscription = true;
            }
            
            // 保存摘要
            boolean savedSummary = false;
            // Runs independently of the transcription steps, so a result can store both.
            String summary = json.has("summary") && !json.get("summary").isJsonNull() ? json.get("summary").getAsString() : null;
            if (summary != null && !summary.trim().isEmpty()) {
                // 兼容 PC 端将“转录+摘要”拼接在同一 summary 字段的情况
                if (!savedTranscription) {
                    // Splitting is attempted only when nothing saved a transcription, which lets a
                    // combined "transcript + summary" field fill both slots.
                    String[] parts = trySplitCombinedText(summary);
                    // If the split gives no non-blank summary part, savedSummary stays false and
                    // the block below stores the whole combined text as the summary.
                    if (parts != null && parts.length == 2) {
                        String realTranscription = parts[0];
                        String realSummary = parts[1];
                        if (realTranscription != null && !realTranscription.trim().isEmpty()) {
                            dataManager.saveTranscription(filePath, realTranscription);
                            // 镜像到目标
                            try {
                                String stable = dataManager.generateStableId(filePath);
                                if (stable != null && !stable.trim().isEmpty()) dataManager.mirrorTranscriptionToId(stable, realTranscription);
                                else {
                                    String nameFromPayload = fileName != null && !fileName.isEmpty() ? fileName : (filePath != null ? new java.io.File(filePath).getName() : null);
                                    if (nameFromPayload != null) {
                                        dataManager.mirrorTranscriptionToAllByFileName(nameFromPayload, realTranscription);
                                        // 媒体库/别名索引镜像
                                        try { dataManager.mirrorTranscriptionToMediaStoreByName(nameFromPayload, realTranscription); } catch (Throwable ignored) {}
                                        try { dataManager.mirrorTranscriptionIdToMediaStoreByName(nameFromPayload, realTranscription); } catch (Throwable ignored) {}
                                    }
                                }
                            } catch (Throwable ignored) {}
                            if (listener != null) {
                                listener.onTranscriptionReceived(filePath, realTranscription);
                            }
                            savedTranscription = true;
                        }
                        // The summary part goes through the same save, copy, broadcast and notify
                        // sequence as a plain summary.
                        if (realSummary != null && !realSummary.trim().isEmpty()) {
                            dataManager.saveSummary(filePath, realSummary);
                            try {
                                String stable = dataManager.generateStableId(filePath);
                                if (stable != null && !stable.trim().isEmpty()) dataManager.mirrorSummaryToId(stable, realSummary);
                                else {
                                    String nameFromPayload = fileName != null && !fileName.isEmpty() ? fileName : (filePath != null ? new java.io.File(filePath).getName() : null);
                                    if (nameFromPayload != null) {
                                        dataManager.mirrorSummaryToAllByFileName(nameFromPayload, realSummary);
                                        try { dataManager.mirrorSummaryToMediaStoreByName(nameFromPayload, realSummary); } catch (Throwable ignored) {}
                                        try { dataManager.mirrorSummaryIdToMediaStoreByName(nameFromPayload, realSummary); } catch (Throwable ignored) {}
                                    }
                                }
                            } catch (Throwable ignored) {}
                            // 同步广播摘要更新
                            try {
                                Intent intent = new Intent("com.prilara.app.MATERIAL_UPDATED");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("filePath", filePath);
                                try { intent.putExtra("fileName", new java.io.File(filePath).getName()); } catch (Throwable ignored) {}
                                context.sendBroadcast(intent);
                            } catch (Throwable ignored) {}
                            if (listener != null) {
                                listener.onSummaryReceived(filePath, realSummary);
                            }
                            savedSummary = true;
                        }
                    }
                }
                if (!savedSummary) {
                    // Very short values and the exact completion word are treated as status text,
                    // not a summary. The check uses the trimmed text, but the untrimmed summary is
                    // what gets saved.
                    String trimmedSummary = summary.trim();
                    // 排除一些明显异常的文本（例如过短或疑似状态文字）
                    if (!"完成".equals(trimmedSummary) && trimmedSummary.length() >= 3) {
                        Log.d(TAG, "保存摘要内容到: " + filePath + ", 长度: " + summary.length());
                        dataManager.saveSummary(filePath, summary);
                        Log.d(TAG, "Saved summary for: " + filePath);
                        // 镜像到目标
                        try {
                            String stable = dataManager.generateStableId(filePath);
                            if (stable != null && !stable.trim().isEmpty()) dataManager.mirrorSummaryToId(stable, summary);
                            else {
                                String nameFromPayload = fileName != null && !fileName.isEmpty() ? fileName : (filePath != null ? new java.io.File(filePath).getName() : null);
                                if (nameFromPayload != null) {
                                    dataManager.mirrorSummaryToAllByFileName(nameFromPayload, summary);
                                    try { dataManager.mirrorSummaryToMediaStoreByName(nameFromPayload, summary); } catch (Throwable ignored) {}
                                    try { dataManager.mirrorSummaryIdToMediaStoreByName(nameFromPayload, summary); } catch (Throwable ignored) {}
                                }
                            }
                        } catch (Throwable ignored) {}
                        // 同步广播摘要更新
                        try {
                            Intent intent = new Intent("com.prilara.app.MATERIAL_UPDATED");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("filePath", filePath);
                            try { intent.putExtra("fileName", new java.io.File(filePath).getName()); } catch (Throwable ignored) {}
                            context.sendBroadcast(intent);
                        } catch (Throwable ignored) {}
                        if (listener != null) {
                            Log.d(TAG, "通知监听器摘要已接收");
                            listener.onSummaryReceived(filePath, summary);
                        }
                        savedSummary = true;
                    } else {
                        Log.w(TAG, "忽略疑似状态文本的摘要: '" + trimmedSummary + "'");
                    }
                }
            }
            
            // 保存润色内容
            if (json.has("polish")) {
                // A non-blank polish is saved and reported only as a "polished" progress update at
                // 100; listeners get no dedicated polish callback.
                String polish = json.get("polish").getAsString();
                if (polish != null && !polish.trim().isEmpty()) {
                    Log.d(TAG, "保存润色内容到: " + filePath + ", 长度: " + polish.length());
                    dataManager.savePolish(filePath, polish);
                    if (listener != null) {
                        listener.onProgressUpdate(filePath, "polished", 100);
                    }
                }
            }
            
            // 保存音频路径
            if (json.has("audioPath")) {
                // A malformed audioPath, such as a JSON null or object, is skipped without
                // affecting the rest of the result.
                try {
                    String audioPath = json.get("audioPath").getAsString();
                    if (audioPath != null && !audioPath.trim().isEmpty()) {
                        dataManager.saveAudioPath(filePath, audioPath);
                    }
                } catch (Exception ignored) {}
            }
            // audioUrl is saved after audioPath under the same key, so when both are present it is
            // the last value written.
            if (json.has("audioUrl")) {
                String audioUrl = PCResultHandlerHelpers.safeGet(json, "audioUrl");
                if (audioUrl != null && !audioUrl.trim().isEmpty()) {
                    dataManager.saveAudioPath(filePath, audioUrl); // 允许存URL
                }
            }
            
            // 检查是否有SRT文件
            if (json.has("srtPath") && !json.get("srtPath").isJsonNull()) {
                // The SRT location is only logged; nothing is stored for it.
                String srtPath = json.get("srtPath").getAsString();
                Log.d(TAG, "SRT file available at: " + srtPath);
            }

            // 处理服务端直接产出的章节列表 chapters [{ tsMs, text | label, ... }]
            // 注意：不要因为 summary 缺失就跳过章节入库
            try {
                // Chapters are processed whether or not a summary or transcription was saved.
                // Entries that are not objects, or whose text is blank after normalisation, are
                // skipped.
                if (filePath != null && !filePath.trim().isEmpty() && json.has("chapters")) {
                    JsonElement chEl = json.get("chapters");
                    if (chEl != null && chEl.isJsonArray()) {
                        JsonArray arr = chEl.getAsJsonArray();
                        List<MaterialDataManager.Chapter> chapters = new ArrayList<>();
                        for (JsonElement e : arr) {
                            if (e == null || !e.isJsonObject()) continue;
                            JsonObject o = e.getAsJsonObject();
                                long tsMs = 0;
                                // A missing, null or unparsable tsMs becomes 0.
                                try { tsMs = o.has("tsMs") && !o.get("tsMs").isJsonNull() ? o.get("tsMs").getAsLong() : 0; } catch (Throwable ignored) {}
                                String text = null;
                                // "label" is preferred over "text" when both are present.
                                try { text = o.has("label") && !o.get("label").isJsonNull() ? o.get("label").getAsString() : (o.has("text") && !o.get("text").isJsonNull() ? o.get("text").getAsString() : null); } catch (Throwable ignored) {}
                            if (text == null) text = "";
                                // 章节文案也做繁转简+基础纠错
                                try { text = normalizeAsrText(toSimplifiedSafe(text)); } catch (Throwable ignored) {}
                            text = text.trim();
                            if (!text.isEmpty()) {
                                chapters.add(new MaterialDataManager.Chapter(tsMs, text));
                            }
                        }
                        if (!chapters.isEmpty()) {
                            Log.d(TAG, "保存章节列表到: " + filePath + ", count=" + chapters.size());
                            // A non-empty list replaces the stored chapters through setChapters;
                            // an array with no usable entries leaves the stored chapters as they
                            // were.
                            dataManager.setChapters(filePath, chapters);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.w(TAG, "处理章节chapters字段失败: " + e.getMessage());
            }

            // 更新最近一次结果签名（即上方判重算出的签名：载荷转录 + 摘要）
            // It is recorded for every result that gets this far, even one that carried only
            // polish or chapters.
            if (sig != null) {
                // The signature is written only after the storage steps above, so a result that
                // failed partway through with an exception is not marked as a duplicate.
                lastResultHash.put(key, sig);
                lastResultTs.put(key, System.currentTimeMillis());
            }

            // 标记“首次接受”时间（仅首次）
            try {
                // Only saved transcription or summary content opens the accept-once window; a
                // polish-only or chapters-only result does not block later full results.
                if (savedTranscription || savedSummary) {
                    firstAcceptTs.putIfAbsent(key, System.currentTimeMillis());
                }
            } catch (Throwable ignored) {}

            // Every result that reaches this point is finalized and its task mapping removed, so a
            // second result for the same taskId can no longer map through registerTaskFile.
            if (finalizedListener != null && filePath != null) finalizedListener.onFinalized(filePath);
            if (taskId != null) clearTask(taskId);
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling result message", e);
        }
    }

    /**
     * 兜底拆分：当PC端将“本地转录完成”与“视频摘要完成”两段文本拼接在同一 summary 字段中时，
     * 尝试拆分为 [转录文本, 摘要文本]。
     */
    private String[] trySplitCombinedText(String text) {
        // Looks for the markers in a fixed order and uses the first one found. It returns
        // [transcript, summary] with the marker removed from the summary, or null when no marker
        // is found.
        if (text == null) return null;
        String marker = "【视频摘要】";
        int idx = text.indexOf(marker);
        if (idx < 0) idx = text.indexOf("【摘要】");
        if (idx < 0) idx = text.indexOf("[Video Summary]");
        // The marker must come after some leading text; "abc【摘要】xyz" gives ["abc", "xyz"], while
        // text that starts with a marker returns null and is stored as a plain summary.
        if (idx > 0) {
            String t1 = text.substring(0, idx).trim();
            String t2 = text.substring(idx).trim();
            // 去掉开头的摘要标记
            t2 = t2.replaceFirst("^【视频摘要】", "").replaceFirst("^【摘要】", "").replaceFirst("^\\[Video Summary]", "").trim();
            return new String[]{t1, t2};
        }
        return null;
    }
    
    /**
     * 处理进度消息
     */
    private void handleProgressMessage(JsonObject json) {
        try {
            // Progress keeps the payload's filePath as given, even a Windows-style path; the
            // taskId mapping and name lookup apply only when filePath is missing.
            String taskId = PCResultHandlerHelpers.safeGet(json, "taskId");
            String filePath = PCResultHandlerHelpers.safeGet(json, "filePath");
            String fileName = PCResultHandlerHelpers.safeGet(json, "fileName");
            String phase = PCResultHandlerHelpers.safeGet(json, "phase");
            final String phaseFinal = (phase == null || phase.trim().isEmpty()) ? "processing" : phase;
            // "progress" takes precedence. When it is missing or negative, "percent" is used with
            // a default of 0, so {"percent":55} reports 55 and an empty payload reports 0.
            int progress = PCResultHandlerHelpers.safeGetInt(json, "progress", -1);
            if (progress < 0) progress = PCResultHandlerHelpers.safeGetInt(json, "percent", 0);
            
            Log.d(TAG, String.format("Progress update - TaskId: %s, File: %s, Phase: %s, Progress: %d%%", 
                    taskId, filePath, phaseFinal, progress));
            
            // 如果提供了 taskId，则优先通过 taskId 映射获取文件路径
            if (taskId != null && filePath == null) {
                String mapped = taskToFile.get(taskId);
                if (mapped != null && !mapped.trim().isEmpty()) {
                    Log.d(TAG, "Progress: Mapped by taskId: " + taskId + " => " + mapped);
                    filePath = mapped;
                }
            }
            
            // 如果 filePath 为空但提供 fileName，尝试按名称在本地索引中映射
            if (filePath == null && fileName != null) {
                filePath = findFilePathByName(fileName);
                if (filePath != null) {
                    Log.d(TAG, "Progress: Mapped by fileName: " + fileName + " => " + filePath);
                }
            }
            
            // 对于URL导入等没有确定文件路径的情况，使用taskId作为虚拟路径
            if (filePath == null && taskId != null) {
                filePath = "task://" + taskId;
                Log.d(TAG, "Progress: Created virtual path for taskId: " + taskId + " => " + filePath);
            }
            // 若仍无法确定文件路径，回落到通用导入虚拟路径，让上层按虚拟键通知
            if (filePath == null) {
                filePath = "virtual://import";
                Log.w(TAG, "Progress: Using generic virtual path for UI routing => " + filePath);
            }
            
            // 现在应该有路径了（真实、由taskId映射、或虚拟路径）
            if (listener != null && filePath != null) {
                Log.d(TAG, "通知监听器进度更新: " + filePath + ", 阶段: " + phaseFinal + ", 进度: " + progress + "%");
                listener.onProgressUpdate(filePath, phaseFinal, progress);
            } else if (filePath == null) {
                Log.w(TAG, "无法确定filePath，进度更新无法通知UI: taskId=" + taskId + ", fileName=" + fileName);
            }

            // 完成收尾：远端明确 done 或进度达到100%时，通知清理并解绑
            if ("done".equalsIgnoreCase(phaseFinal) || progress >= 100) {
                if (finalizedListener != null && filePath != null) finalizedListener.onFinalized(filePath);
                if (taskId != null) clearTask(taskId);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling progress message", e);
        }
    }
    
    /**
     * 处理错误消息
     */
    private void handleErrorMessage(JsonObject json) {
        try {
            // Unlike failed results, error messages report to the listener but neither call the
            // finalized listener nor clear the task mapping, so a later result for the same taskId
            // still resolves to its file.
            String taskId = json.has("taskId") ? json.get("taskId").getAsString() : null;
            String filePath = json.has("filePath") ? json.get("filePath").getAsString() : null;
            String fileName = json.has("fileName") ? json.get("fileName").getAsString() : null;
            String errorMsg = json.has("error") ? json.get("error").getAsString() : "Unknown error";
            
            Log.e(TAG, String.format("Error from PC - TaskId: %s, File: %s, Error: %s", 
                    taskId, filePath, errorMsg));
            
            // 如果提供了 taskId，则优先通过 taskId 映射获取文件路径
            if (taskId != null && filePath == null) {
                String mapped = taskToFile.get(taskId);
                if (mapped != null && !mapped.trim().isEmpty()) {
                    Log.d(TAG, "Error: Mapped by taskId: " + taskId + " => " + mapped);
                    filePath = mapped;
                }
            }
            
            // 如果 filePath 为空但提供 fileName，尝试按名称在本地索引中映射
            if (filePath == null && fileName != null) {
                filePath = findFilePathByName(fileName);
                if (filePath != null) {
                    Log.d(TAG, "Error: Mapped by fileName: " + fileName + " => " + filePath);
                }
            }
            
            // 对于URL导入等没有确定文件路径的情况，使用taskId作为虚拟路径
            if (filePath == null && taskId != null) {
                filePath = "task://" + taskId;
                Log.d(TAG, "Error: Created virtual path for taskId: " + taskId + " => " + filePath);
            }
            
            // 现在应该有路径了（真实路径、由taskId映射、或虚拟task://路径）
            if (listener != null && filePath != null) {
                Log.d(TAG, "通知监听器错误信息: " + filePath + ", 错误: " + errorMsg);
                listener.onError(filePath, errorMsg);
            } else if (filePath == null) {
                Log.w(TAG, "无法确定filePath，错误信息无法通知UI: taskId=" + taskId + ", fileName=" + fileName);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling error message", e);
        }
    }
    
    /**
     * 处理心跳消息
     */
    private void handleHeartbeatMessage(JsonObject json) {
        // Heartbeats carry no state; the payload is not read.
        Log.d(TAG, "Received heartbeat from PC");
    }
    
    /**
     * 创建文件元数据消息
     */
    public String createFileMetadataMessage(String filePath, String fileName, long fileSize) {
        // Builds a "file-metadata" message with the current time as timestamp; returns null if
        // building fails.
        try {
            JsonObject json = new JsonObject();
            json.addProperty("type", "file-metadata");
            json.addProperty("filePath", filePath);
            json.addProperty("fileName", fileName);
            json.addProperty("fileSize", fileSize);
            json.addProperty("timestamp", System.currentTimeMillis());
            
            return gson.toJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Error creating file metadata message", e);
            return null;
        }
    }
    
    /**
     * 创建确认消息
     */
    public String createAckMessage(String messageId, String status) {
        // Builds an "ack" echoing messageId and status with the current time; null arguments are
        // left out of the JSON.
        try {
            JsonObject json = new JsonObject();
            json.addProperty("type", "ack");
            json.addProperty("messageId", messageId);
            json.addProperty("status", status);
            json.addProperty("timestamp", System.currentTimeMillis());
            
            return gson.toJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Error creating ack message", e);
            return null;
        }
    }
    
    /**
     * 获取 MaterialDataManager 实例
     */
    public MaterialDataManager getDataManager() {
        // Returns the instance created in the constructor, so callers read the same data this
        // handler writes.
        return dataManager;
    }

    // ======== 文件名映射与 PC 路径识别工具 ========
    private String findFilePathByName(String fileName) {
        // Searches external video first and then audio by exact DISPLAY_NAME. It returns the DATA
        // column of the first match, or null when neither has a match or the query throws.
        if (fileName == null) return null;
        try {
            // 从 MediaStore 的视频索引中查询 display_name -> _data
            String viaVideo = queryMediaStoreForName(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DISPLAY_NAME + " = ?", new String[]{fileName});
            if (viaVideo != null) return viaVideo;
            // 再从音频索引查询一次（有些导入＝音频）
            String viaAudio = queryMediaStoreForName(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.DISPLAY_NAME + " = ?", new String[]{fileName});
            return viaAudio; // 可能为 null
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * projection[0] must be the name column and projection[1] the data column, and args[0] the
     * name being searched for; the cursor is always closed in finally.
     */
    private String queryMediaStoreForName(Uri baseUri, String[] projection, String selection, String[] args) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(baseUri, projection, selection, args, null);
            if (c != null) {
                int idxName = c.getColumnIndexOrThrow(projection[0]);
                int idxData = c.getColumnIndexOrThrow(projection[1]);
                while (c.moveToNext()) {
                    String dn = c.getString(idxName);
                    String data = c.getString(idxData);
                    // Rows are checked again case-insensitively against the requested name, and
                    // the first row that passes wins.
                    if (fileNameEquals(dn, args != null && args.length > 0 ? args[0] : null)) {
                        return data;
                    }
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "MediaStore query failed: " + t.getMessage());
        } finally {
            if (c != null) try { c.close(); } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Null on either side never matches.
     */
    private boolean fileNameEquals(String a, String b) {
        if (a == null || b == null) return false;
        return a.equalsIgnoreCase(b);
    }

    /**
     * Any backslash counts, so "C:\\videos\\a.mp4" is a PC path while "/storage/emulated/0/a.mp4"
     * is not; the drive-letter check is covered by the backslash check.
     */
    private boolean looksLikePCPath(String p) {
        if (p == null) return false;
        // 粗判：包含 Windows 盘符或反斜杠
        return p.contains(":\\") || p.contains("\\");
    }

    // ========= 实时ASR结果：写入悬浮字幕 =========
    private void handleAsrResultMessage(JsonObject json) {
        // Handles live, incremental ASR text: it is cleaned with the same pipeline as results and
        // broadcast for the subtitle overlay, without being stored or sent to listeners.
        if (json == null) return;
        String text = null;
        try { text = json.has("text") && !json.get("text").isJsonNull() ? json.get("text").getAsString() : null; } catch (Throwable ignored) {}
        if (text == null) return;
        try {
            String trimmed = text.trim();
            if (trimmed.isEmpty()) return;
            // 文本纠错管线（轻量）：繁转简 + 常见纠错 + 标点规整
            try {
                // If cleaning throws, the trimmed but uncleaned text is still broadcast.
                trimmed = normalizeAsrText(toSimplifiedSafe(trimmed));
            } catch (Throwable ignored) {}
            // 以广播方式更新悬浮字幕文本
            if (trimmed == null || trimmed.trim().isEmpty()) return;
            try {
                // Uses the update action, not the final-set action used for stored transcriptions,
                // so receivers can tell partial text from final text.
                Intent sub = new Intent("com.prilara.app.RT_SUB_UPDATE_TEXT");
                sub.setPackage(context.getPackageName());
                sub.putExtra("text", trimmed);
                context.sendBroadcast(sub);
            } catch (Throwable t) { Log.w(TAG, "广播实时ASR字幕失败: " + t.getMessage()); }
        } catch (Throwable t) {
            Log.w(TAG, "handleAsrResultMessage 失败: " + t.getMessage());
        }
    }
}
