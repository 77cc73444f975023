/*
 * Stand-in (test code) for the tools area:
 *  - the cloud transcription service that network.CloudTranscribeClient calls (its base is the
 *    setting backend_settings/transcribe_api_base, pointed here at {origin}/transcribe/api/):
 *    transcribe_url downloads the link and transcribes what it got, transcribe and
 *    transcribe_audio transcribe the uploaded file part;
 *  - the backend's api/official-platforms/web-auth/request (LlmToolGate), which stands for the
 *    user's sign-in to the LLM site on the cloud desktop: it marks the account authorised, so that
 *    api/official-platforms/status reports it.
 */
package com.prilara.stub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public final class ToolsRoutes {

    /** What the app's transcribe_api_base setting is pointed at. */
    public static String transcribeBase(StubServer s) {
        return s.origin() + "/transcribe/api/";
    }

    private ToolsRoutes() {
    }

    static void register(StubServer s) {
        s.route("POST", "/transcribe/api/transcribe_url", req -> {
            JSONObject b = req.json();
            String url = b.optString("url").trim();
            s.record("transcribe.url", b);
            if (url.isEmpty()) return StubServer.Reply.json(400, PcPeer.obj("error", "缺少 url"));
            byte[] body = PcPeer.download(url);
            if (body == null) return StubServer.Reply.json(422, PcPeer.obj("error", "无法下载: " + url));
            String name = url.substring(url.lastIndexOf('/') + 1);
            return StubServer.Reply.ok(answer(PcPeer.transcribe(body, name), name, body.length));
        });
        s.route("POST", "/transcribe/api/transcribe(_audio)?", req -> {
            byte[][] part = filePart(req);
            if (part == null) return StubServer.Reply.json(400, PcPeer.obj("error", "缺少文件"));
            String name = new String(part[0], StandardCharsets.UTF_8);
            s.record("transcribe.file", PcPeer.obj("path", req.path, "name", name, "size", part[1].length));
            return StubServer.Reply.ok(answer(PcPeer.transcribe(part[1], name), name, part[1].length));
        });
        s.route("POST", "/api/official-platforms/web-auth/request", req -> {
            Account acc = s.user(req);
            if (acc == null) return StubServer.Reply.json(401, PcPeer.obj("ok", false, "error", "未登录"));
            JSONObject b = req.json();
            String platform = b.optString("platform");
            if (!"deepseek".equals(platform) || b.optString("sessionId").isEmpty()) {
                return StubServer.Reply.json(400, PcPeer.obj("ok", false, "error", "缺少 platform 或 sessionId"));
            }
            s.record("official.webauth", b);
            acc.data.put("official." + platform, true);
            return StubServer.Reply.ok(PcPeer.obj("ok", true, "platform", platform, "sessionId", b.optString("sessionId")));
        });
    }

    private static JSONObject answer(String transcript, String name, long size) {
        return PcPeer.obj("id", UUID.randomUUID().toString(), "transcript", transcript, "filename", name,
                "video_info", PcPeer.obj("duration", 0, "size", size, "duration_formatted", "00:00",
                        "size_formatted", size + " B"));
    }

    /** The "file" part of a multipart body: {file name, bytes}, or null. */
    private static byte[][] filePart(StubServer.Req req) {
        String ct = req.header("Content-Type");
        int at = ct == null ? -1 : ct.indexOf("boundary=");
        if (at < 0) return null;
        byte[] boundary = ("--" + ct.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, boundary, headEnd + 4);
            if (next < 0) return null;
            if (head.contains("name=\"file\"")) {
                int fn = head.indexOf("filename=\"");
                String name = fn < 0 ? "file" : head.substring(fn + 10, head.indexOf('"', fn + 10));
                return new byte[][]{name.getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(body, headEnd + 4, next - 2)};
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
