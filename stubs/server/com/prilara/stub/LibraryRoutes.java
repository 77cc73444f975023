/*
 * Stand-in (test code) for the library and summary area:
 *  - the app backend's history lists api/video/tasks, api/mobile/chat/history and
 *    api/mobile/chat/prompt_history, read from the signed-in account's lists (other areas or
 *    tests add records with addRecord);
 *  - the user's PC answering translate, polish and transcribe-only requests (PcPeer handlers);
 *  - the PC's HTTP upload endpoint that network.PCSyncService posts chunks to, served under
 *    {origin}/pc (the address PCConnectionManager stores).
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LibraryRoutes {
    /** Files received over HTTP upload, by file name. */
    public static final Map<String, File> UPLOADED = new ConcurrentHashMap<>();
    private static final Map<String, File> SESSIONS = new ConcurrentHashMap<>();

    private LibraryRoutes() {
    }

    static void register(StubServer s) {
        history(s, "/api/video/tasks", "video.tasks");
        history(s, "/api/mobile/chat/history", "chat.history");
        history(s, "/api/mobile/chat/prompt_history", "prompt.history");

        s.route("OPTIONS", "/pc/upload", req -> new StubServer.Reply(204, "text/plain", new byte[0]));
        s.route("POST", "/pc/upload", LibraryRoutes::upload);

        PcPeer.handle("translate_request", (pc, m) -> {
            String text = m.optString("text", "");
            boolean ok = !text.trim().isEmpty();
            pc.send(PcPeer.obj("type", "translate-result", "ok", ok, "requestId", m.optString("requestId"),
                    "scope", m.optString("scope"), "translatedText", ok ? translate(text, m.optString("targetLang", "en")) : null,
                    "error", ok ? null : "没有可翻译的文本", "filePath", m.optString("filePath", null),
                    "fileName", m.optString("fileName", null), "androidPath", m.optString("androidPath", null),
                    "androidMediaId", m.optString("androidMediaId", null)));
        });
        PcPeer.handle("polish_request", (pc, m) -> {
            String text = m.optString("text", "");
            JSONObject reply = PcPeer.obj("type", "polish-result", "taskId", m.optString("taskId"),
                    "filePath", m.optString("filePath", null), "fileName", m.optString("fileName", null));
            if (text.trim().isEmpty()) {
                reply.put("ok", false).put("error", "没有可润色的文本");
            } else if ("subtitle".equals(m.optString("scope"))) {
                reply.put("ok", true).put("transcription", String.join("\n", subtitleLines(text)));
            } else {
                reply.put("ok", true).put("polish", polish(text));
            }
            pc.send(reply);
        });
        PcPeer.handle("asr_transcribe_request", (pc, m) -> {
            String path = m.optString("filePath");
            File f = pc.received(new File(path).getName());
            if (f == null) {
                pc.send(PcPeer.obj("type", "error", "taskId", m.optString("taskId"), "filePath", path, "error", "PC端未找到该文件"));
                return;
            }
            pc.send(PcPeer.obj("type", "asr_transcribe_result", "ok", true, "taskId", m.optString("taskId"), "filePath", path,
                    "fileName", f.getName(), "transcription", PcPeer.transcribe(Files.readAllBytes(f.toPath()), f.getName())));
        });
    }

    /** Adds a record to one of the signed-in account's history lists (newest last). */
    @SuppressWarnings("unchecked")
    public static void addRecord(Account account, String list, JSONObject record) {
        ((List<JSONObject>) account.data.computeIfAbsent(list, k -> new ArrayList<JSONObject>())).add(record);
    }

    @SuppressWarnings("unchecked")
    private static void history(StubServer s, String path, String list) {
        s.route("GET", path, req -> {
            Account a = s.user(req);
            if (a == null) return StubServer.Reply.json(401, PcPeer.obj("success", false, "error", "未登录"));
            List<JSONObject> all = new ArrayList<>((List<JSONObject>) a.data.getOrDefault(list, new ArrayList<JSONObject>()));
            int limit = 50;
            try { limit = Integer.parseInt(req.query.getOrDefault("limit", "50")); } catch (NumberFormatException ignored) {}
            JSONArray records = new JSONArray();
            for (int i = all.size() - 1; i >= 0 && records.length() < limit; i--) records.put(all.get(i));
            return StubServer.Reply.ok(PcPeer.obj("success", true, "records", records, "total", all.size()));
        });
    }

    private static StubServer.Reply upload(StubServer.Req req) throws Exception {
        String session = req.query.get("sessionId");
        String name = new File(req.query.getOrDefault("name", "upload.bin")).getName();
        int index = Integer.parseInt(req.query.getOrDefault("index", "0"));
        boolean last = "1".equals(req.query.get("last"));
        if (session == null || !session.equals(req.header("x-session-id"))) {
            return StubServer.Reply.json(400, PcPeer.obj("error", "missing session"));
        }
        File f = SESSIONS.get(session);
        if (index == 0 || f == null) {
            Path dir = Files.createTempDirectory("pc-upload-");
            f = new File(dir.toFile(), name);
            SESSIONS.put(session, f);
        }
        try (FileOutputStream out = new FileOutputStream(f, index > 0)) {
            out.write(req.body);
        }
        if (last) {
            SESSIONS.remove(session);
            UPLOADED.put(name, f);
            StubServer.get().record("pc.upload", PcPeer.obj("name", name, "size", f.length()));
        }
        return StubServer.Reply.ok(PcPeer.obj("done", last, "index", index, "received", f.length()));
    }

    /** A stand-in translation: each sentence tagged with the target language. */
    private static String translate(String text, String lang) {
        StringBuilder sb = new StringBuilder();
        for (String line : subtitleLines(text)) sb.append('[').append(lang).append("] ").append(line).append('\n');
        return sb.toString().trim();
    }

    /** Drops filler words, collapses spaces and ends the text with a full stop. */
    static String polish(String text) {
        String t = text.replaceAll("(嗯+|呃+|那个|就是说)[，,]?", "").replaceAll("\\s+", " ").trim();
        if (!t.isEmpty() && "。！？!?.".indexOf(t.charAt(t.length() - 1)) < 0) t = t + "。";
        return t;
    }

    /** One subtitle line per sentence, at most 18 characters each. */
    static List<String> subtitleLines(String text) {
        List<String> out = new ArrayList<>();
        for (String s : polish(text).split("(?<=[。！？!?；;，,])")) {
            String t = s.trim();
            while (t.length() > 18) {
                out.add(t.substring(0, 18));
                t = t.substring(18);
            }
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }
}
