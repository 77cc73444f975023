/*
 * Stand-in backend (test code): the AI companion's cloud side. Chat sessions (a rule-based
 * assistant that answers from what was said; voice messages are "recognised" by reading the
 * recording as text, as the PC stand-in does), the voice catalogue, text/image to video (renders a
 * thumbnail PNG coloured from the prompt and a small MP4-boxed file carrying the prompt, served
 * under /media/), the prompt wizard (scenes built from the image name and the request), uploads,
 * chat/prompt history per user and agent-market session files for the HTML preview. It also
 * registers the PC stand-in's answers to the companion's claude_code_task_request (CompanionPc).
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class CompanionRoutes {

    private static final String CHAT = "/api/mobile/chat";
    /** Served files by name (uploads and generated media). */
    private static final Map<String, Object[]> MEDIA = new ConcurrentHashMap<>();
    /** Agent-market session files: session id → relative path → text. */
    private static final Map<String, Map<String, String>> SESSION_FILES = new ConcurrentHashMap<>();

    private CompanionRoutes() {
    }

    /** Puts a file into an agent-market session's workspace (as an agent run would leave it). */
    public static void putSessionFile(String sessionId, String relPath, String text) {
        SESSION_FILES.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<>()).put(relPath, text);
    }

    static void register(StubServer s) {
        Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
        Map<String, List<JSONObject>> chatHistory = new ConcurrentHashMap<>();
        Map<String, List<JSONObject>> promptHistory = new ConcurrentHashMap<>();
        AtomicInteger seq = new AtomicInteger();
        CompanionPc.register();

        s.route("POST", CHAT + "/start_session", req -> {
            String sid = "cs-" + UUID.randomUUID().toString().substring(0, 8);
            Account a = s.user(req);
            sessions.put(sid, new JSONObject().put("uid", a == null ? "" : a.uid));
            return StubServer.Reply.ok(new JSONObject().put("sessionId", sid).put("characterName", "游小酱")
                    .put("systemPrompt", "client=" + req.json().optString("client", "")));
        });

        s.route("POST", CHAT + "/send_text", req -> {
            JSONObject b = req.json();
            String sid = b.optString("sessionId", "");
            String text = b.optString("text", "").trim();
            if (!sessions.containsKey(sid)) return StubServer.Reply.json(404, new JSONObject().put("error", "session not found"));
            if (text.isEmpty()) return StubServer.Reply.json(400, new JSONObject().put("error", "text required"));
            String answer = answer(text);
            remember(s, req, chatHistory, seq, sid, text, answer);
            return StubServer.Reply.ok(new JSONObject().put("sessionId", sid).put("userText", text).put("assistantText", answer));
        });

        s.route("POST", CHAT + "/send_audio", req -> {
            Map<String, Part> parts = multipart(req);
            String sid = parts.containsKey("sessionId") ? parts.get("sessionId").text() : "";
            Part file = parts.get("file");
            if (!sessions.containsKey(sid)) return StubServer.Reply.json(404, new JSONObject().put("error", "session not found"));
            if (file == null || file.data.length == 0) return StubServer.Reply.json(400, new JSONObject().put("error", "file required"));
            String heard = recognise(file.data);
            String answer = heard.isEmpty() ? "没有听清，请再说一遍。" : answer(heard);
            if (!heard.isEmpty()) remember(s, req, chatHistory, seq, sid, heard, answer);
            return StubServer.Reply.ok(new JSONObject().put("sessionId", sid).put("userText", heard).put("assistantText", answer));
        });

        s.route("GET", CHAT + "/history", req -> StubServer.Reply.ok(records(s, req, chatHistory)));
        s.route("GET", CHAT + "/prompt_history", req -> StubServer.Reply.ok(records(s, req, promptHistory)));

        s.route("GET", CHAT + "/voices", req -> {
            JSONArray voices = new JSONArray();
            String[][] all = {{"zh_female_warm", "温柔女声", "female"}, {"zh_male_calm", "沉稳男声", "male"},
                    {"zh_female_lively", "活泼女声", "female"}};
            for (String[] v : all) {
                voices.put(new JSONObject().put("id", v[0]).put("label", v[1]).put("gender", v[2])
                        .put("locale", "zh-CN").put("tags", new JSONArray().put(v[2])));
            }
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("voices", voices));
        });

        s.route("POST", CHAT + "/video/text2video", req -> {
            JSONObject b = req.json();
            String prompt = b.optString("prompt", "").trim();
            if (prompt.isEmpty()) return StubServer.Reply.json(400, "prompt required");
            return StubServer.Reply.ok(render(s, prompt, b.optInt("width", 720), b.optInt("height", 1280), "text2video"));
        });

        s.route("POST", CHAT + "/video/image2video", req -> {
            JSONObject b = req.json();
            String prompt = b.optString("prompt", "").trim();
            String image = b.optString("imageUrl", "").trim();
            if (image.isEmpty() || media(image) == null) return StubServer.Reply.json(400, "image not found: " + image);
            if (prompt.isEmpty()) return StubServer.Reply.json(400, "prompt required");
            boolean portrait = !"16:9".equals(b.optString("videoRatio", "9:16"));
            JSONObject out = render(s, prompt, portrait ? 720 : 1280, portrait ? 1280 : 720, "image2video");
            if (b.has("voiceId")) out.put("ttsVoiceIdUsed", b.getString("voiceId"));
            return StubServer.Reply.ok(out);
        });

        s.route("POST", CHAT + "/prompt_wizard/from_image", req -> {
            JSONObject b = req.json();
            String image = b.optString("imageUrl", "").trim();
            Object[] m = media(image);
            if (m == null) return StubServer.Reply.json(400, "image not found: " + image);
            JSONObject wizard = wizard(b, (String) m[2]);
            Account a = s.user(req);
            if (a != null) {
                JSONObject first = wizard.getJSONArray("scenes").getJSONObject(0);
                promptHistory.computeIfAbsent(a.uid, k -> Collections.synchronizedList(new ArrayList<>()))
                        .add(0, new JSONObject().put("id", String.valueOf(seq.incrementAndGet()))
                                .put("sceneId", first.getString("id")).put("title", first.getString("title"))
                                .put("script", first.getString("script")).put("videoType", b.optString("videoType", ""))
                                .put("platform", wizard.getJSONObject("core").getString("platform"))
                                .put("createdAt", java.time.Instant.now().toString()).put("imageUrl", image));
            }
            return StubServer.Reply.ok(wizard);
        });

        s.route("POST", "/api/upload", req -> {
            Part file = multipart(req).get("file");
            if (file == null || file.data.length == 0) {
                return StubServer.Reply.json(400, new JSONObject().put("success", false).put("error", "file required"));
            }
            String name = UUID.randomUUID().toString().substring(0, 8) + "-" + file.fileName;
            MEDIA.put(name, new Object[]{file.data, file.contentType, file.fileName});
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("url", s.origin() + "/media/" + name));
        });

        s.route("GET", "/media/(.+)", req -> {
            Object[] m = MEDIA.get(req.group(1));
            if (m == null) return StubServer.Reply.json(404, new JSONObject().put("error", "not found"));
            return new StubServer.Reply(200, (String) m[1], (byte[]) m[0]);
        });

        s.route("GET", "/api/v1/agent-market/sessions/([^/]+)/files/(.+)/preview", req -> {
            Map<String, String> files = SESSION_FILES.get(req.group(1));
            String path = java.net.URLDecoder.decode(req.group(2), StandardCharsets.UTF_8);
            String text = files == null ? null : files.get(path);
            if (text == null) return StubServer.Reply.json(404, new JSONObject().put("error", "file not found"));
            String type = path.endsWith(".css") ? "text/css" : path.endsWith(".js") ? "application/javascript"
                    : path.endsWith(".html") ? "text/html" : "text/plain";
            return new StubServer.Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The assistant: answers questions, greetings and statements from what was said. */
    static String answer(String text) {
        String t = text.trim();
        if (t.matches("(?s).*(你好|嗨|hello|hi).*")) return "你好！我是游小酱，想聊点什么？";
        if (t.endsWith("?") || t.endsWith("？") || t.contains("吗")) {
            return "关于「" + t + "」：我的建议是先把目标写清楚，再一步步来，有需要随时问我。";
        }
        return "收到：「" + t + "」（" + t.codePointCount(0, t.length()) + "字），我记下了。";
    }

    private static String recognise(byte[] audio) {
        try {
            String s = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(audio)).toString().trim();
            return s.chars().allMatch(c -> c >= 0x20 || c == '\n') ? s : "";
        } catch (CharacterCodingException e) {
            return "";
        }
    }

    private static void remember(StubServer s, StubServer.Req req, Map<String, List<JSONObject>> history,
                                 AtomicInteger seq, String sid, String user, String assistant) throws Exception {
        Account a = s.user(req);
        if (a == null) return;
        history.computeIfAbsent(a.uid, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(0, new JSONObject().put("id", String.valueOf(seq.incrementAndGet())).put("sessionId", sid)
                        .put("userText", user).put("assistantText", assistant)
                        .put("createdAt", java.time.Instant.now().toString()));
    }

    private static JSONObject records(StubServer s, StubServer.Req req, Map<String, List<JSONObject>> history) throws Exception {
        Account a = s.user(req);
        List<JSONObject> mine = a == null ? new ArrayList<>() : history.getOrDefault(a.uid, new ArrayList<>());
        int limit = WalletRoutes.parseInt(req.query.get("limit"), 50);
        JSONArray out = new JSONArray();
        synchronized (mine) {
            for (int i = 0; i < mine.size() && i < limit; i++) out.put(mine.get(i));
        }
        return new JSONObject().put("success", true).put("records", out).put("total", mine.size());
    }

    private static Object[] media(String url) {
        int i = url.indexOf("/media/");
        return i < 0 ? null : MEDIA.get(url.substring(i + 7));
    }

    /** "Renders" a video: a thumbnail in the prompt's colour and an MP4-boxed file carrying the prompt. */
    private static JSONObject render(StubServer s, String prompt, int w, int h, String kind) throws Exception {
        String id = kind + "-" + UUID.randomUUID().toString().substring(0, 8);
        BufferedImage img = new BufferedImage(Math.max(1, w / 8), Math.max(1, h / 8), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(prompt.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        MEDIA.put(id + ".png", new Object[]{png.toByteArray(), "image/png", id + ".png"});
        byte[] text = prompt.getBytes(StandardCharsets.UTF_8);
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 8 + text.length);
        mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(8 + text.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(text);
        MEDIA.put(id + ".mp4", new Object[]{mp4.array(), "video/mp4", id + ".mp4"});
        return new JSONObject().put("success", true).put("videoUrl", s.origin() + "/media/" + id + ".mp4")
                .put("thumbUrl", s.origin() + "/media/" + id + ".png").put("estimateSeconds", 0).put("source", kind);
    }

    /** Prompt wizard: a product read from the request or the image's file name, three scenes for it. */
    private static JSONObject wizard(JSONObject b, String fileName) throws Exception {
        String base = fileName.replaceAll("\\.[^.]*$", "").replace('_', ' ').trim();
        String product = b.optString("productName", "").isEmpty() ? (base.isEmpty() ? "新品" : base) : b.getString("productName");
        String category = b.optString("productCategory", "").isEmpty() ? "好物" : b.getString("productCategory");
        String platform = b.optString("platform", "").isEmpty() ? "抖音" : b.getString("platform");
        String audience = b.optString("targetAudience", "").isEmpty() ? "年轻用户" : b.getString("targetAudience");
        String videoType = b.optString("videoType", "").isEmpty() ? "种草" : b.getString("videoType");
        JSONObject core = new JSONObject().put("productName", product).put("productCategory", category)
                .put("platform", platform).put("targetAudience", audience).put("videoType", videoType)
                .put("lang", b.optString("lang", "zh-CN"));
        String[][] plans = {{"开箱", "近景", "柔光"}, {"上手体验", "跟拍", "自然光"}, {"对比展示", "分屏", "棚拍光"}};
        JSONArray scenes = new JSONArray();
        for (int i = 0; i < plans.length; i++) {
            String[] p = plans[i];
            JSONArray actions = new JSONArray();
            actions.put(new JSONObject().put("step", 1).put("label", "引入").put("description", "展示" + product).put("suggestedDurationSec", 3));
            actions.put(new JSONObject().put("step", 2).put("label", p[0]).put("description", p[0] + product + "，面向" + audience).put("suggestedDurationSec", 5));
            scenes.put(new JSONObject().put("id", "scene_" + (i + 1)).put("title", p[0] + "·" + product)
                    .put("script", "给" + audience + "的" + category + "：" + product + "，" + p[0] + "看得见。")
                    .put("slogan", product + "，" + videoType + "首选").put("styleTags", new JSONArray().put(platform).put(p[0]))
                    .put("subject", product).put("actions", actions).put("camera", p[1]).put("lighting", p[2]));
        }
        return new JSONObject().put("success", true).put("core", core).put("scenes", scenes);
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String fileName;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static Map<String, Part> multipart(StubServer.Req req) {
        Map<String, Part> parts = new HashMap<>();
        String ct = req.header("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) return parts;
        byte[] delim = ("--" + ct.substring(bi + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = null;
            p.contentType = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    java.util.regex.Matcher n = java.util.regex.Pattern.compile("\\bname=\"([^\"]*)\"").matcher(line);
                    if (n.find()) name = n.group(1);
                    java.util.regex.Matcher f = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (f.find()) p.fileName = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            if (name != null) parts.put(name, p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
