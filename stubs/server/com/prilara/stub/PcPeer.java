/*
 * Stand-in for the user's PC client (test code): a peer that signs in to the account's signaling
 * room, answers the app's offer with the org.webrtc stand-in and speaks the app's data-channel
 * protocol. It receives files by FileTransferService's protocol (metadata → ack-metadata, binary
 * chunks with progress acks, finish → ack-finish + file-received) and keeps them in its own folder,
 * and answers each request with results computed from the input: summarize / link import and
 * link transcription (text of the file or download, its summary and chapters), disk space (this
 * machine's real disks), TTS (a WAV tone sequence made from the text), live ASR (levels of the
 * PCM it hears). Other areas add their message types with PcPeer.handle(type, handler).
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.socket.client.IO;
import io.socket.client.Socket;

public final class PcPeer {

    /** Answers one message type; reply with pc.send(...). */
    public interface Handler {
        void handle(PcPeer pc, JSONObject msg) throws Exception;
    }

    private static final Map<String, PcPeer> BY_UID = new ConcurrentHashMap<>();
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final int CHUNK = 16384;

    public final Account account;
    /** Where received files are kept. */
    public final File dir;
    private final Socket socket;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pc-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    private final Map<String, File> filesByTask = new ConcurrentHashMap<>();
    private final Map<String, File> filesByName = new ConcurrentHashMap<>();
    private volatile PeerConnection pc;
    private volatile DataChannel main;
    private volatile DataChannel asr;
    private volatile String roomId;

    // the file being received
    private OutputStream out;
    private File receiving;
    private String receivingTask;
    private int chunks;
    private int expectedChunks;

    // live ASR
    private String asrTask;
    private final ByteArrayOutputStream asrPcm = new ByteArrayOutputStream();
    private int asrSeconds;

    /** Lets another area answer a message type (top-level type, or "request:<action>"); null removes it. */
    public static void handle(String type, Handler handler) {
        if (handler == null) HANDLERS.remove(type);
        else HANDLERS.put(type, handler);
    }

    /** The account's PC stand-in, or null when it never came online. */
    public static PcPeer of(String uid) {
        return BY_UID.get(uid);
    }

    /** Starts the account's PC unless it is online already or a test switched it off ("pc.offline"). */
    static synchronized void startFor(StubServer backend, SignalingServer signaling, Account account) {
        if (Boolean.TRUE.equals(account.data.get("pc.offline"))) return;
        PcPeer old = BY_UID.get(account.uid);
        if (old != null && old.socket.connected()) return;
        if (old != null) old.stop();
        try {
            BY_UID.put(account.uid, new PcPeer(backend, signaling, account));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private PcPeer(StubServer backend, SignalingServer signaling, Account account) throws IOException {
        this.account = account;
        this.dir = Files.createTempDirectory("pc-" + account.uid + "-").toFile();
        String token = "pc-" + UUID.randomUUID();
        backend.sessions.put(token, account);
        IO.Options opts = IO.Options.builder().setForceNew(true).setReconnection(false)
                .setQuery("role=pc&token=" + URLEncoder.encode(token, "UTF-8")).build();
        socket = IO.socket(URI.create(signaling.url()), opts);
        socket.on("joined", args -> roomId = asJson(args).optString("roomId"));
        socket.on("signaling-message", args -> {
            JSONObject m = asJson(args);
            String type = m.optString("type");
            if ("offer".equals(type)) {
                JSONObject data = m.optJSONObject("data");
                answer(data != null ? data.optString("sdp") : m.optString("sdp"));
            } else if ("oob-message".equals(type)) {
                Object data = m.opt("data");
                if (data instanceof JSONObject) worker.execute(() -> onText((JSONObject) data));
            }
        });
        socket.on("import-url-request", args -> {
            JSONObject m = asJson(args);
            worker.execute(() -> {
                try {
                    importUrl(m.optString("taskId"), m.optString("url"));
                } catch (Exception e) {
                    send(obj("type", "error", "taskId", m.optString("taskId"), "error", String.valueOf(e.getMessage())));
                }
            });
        });
        socket.connect();
    }

    /** Goes offline: leaves the room and drops the peer connection. */
    public void stop() {
        socket.off();
        socket.disconnect();
        PeerConnection p = pc;
        if (p != null) p.close();
        pc = null;
    }

    public boolean isOnline() {
        return socket.connected();
    }

    /** The received file of that name, or null. */
    public File received(String name) {
        return filesByName.get(name);
    }

    /** Sends a message to the app: on the data channel when it is open, else through signaling. */
    public void send(JSONObject msg) {
        DataChannel dc = main;
        if (dc != null && dc.state() == DataChannel.State.OPEN
                && dc.send(new DataChannel.Buffer(ByteBuffer.wrap(msg.toString().getBytes(StandardCharsets.UTF_8)), false))) {
            return;
        }
        socket.emit("signaling-message", obj("type", "oob-message", "payload", msg, "roomId", roomId));
    }

    // ---- peer connection ----

    private void answer(String offerSdp) {
        PeerConnection old = pc;
        if (old != null) old.close();
        PeerConnection p = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()),
                new PeerConnection.Observer() {
                    @Override
                    public void onConnectionChange(PeerConnection.PeerConnectionState state) {
                    }

                    @Override
                    public void onDataChannel(DataChannel dc) {
                        if ("asr".equals(dc.label())) {
                            asr = dc;
                        } else {
                            main = dc;
                        }
                        dc.registerObserver(new DataChannel.Observer() {
                            @Override
                            public void onBufferedAmountChange(long previousAmount) {
                            }

                            @Override
                            public void onStateChange() {
                            }

                            @Override
                            public void onMessage(DataChannel.Buffer buffer) {
                                ByteBuffer d = buffer.data.duplicate();
                                byte[] bytes = new byte[d.remaining()];
                                d.get(bytes);
                                boolean isAsr = dc == asr;
                                worker.execute(() -> onFrame(isAsr, bytes, buffer.binary));
                            }
                        });
                    }
                });
        pc = p;
        p.setRemoteDescription(new Sdp() {
            @Override
            public void onSetSuccess() {
                p.createAnswer(new Sdp() {
                    @Override
                    public void onCreateSuccess(SessionDescription answer) {
                        p.setLocalDescription(new Sdp() {
                            @Override
                            public void onSetSuccess() {
                                socket.emit("signaling-message", obj("type", "answer",
                                        "data", obj("type", "answer", "sdp", answer.description), "roomId", roomId));
                            }
                        }, answer);
                    }
                }, new MediaConstraints());
            }
        }, new SessionDescription(SessionDescription.Type.OFFER, offerSdp));
    }

    private void onFrame(boolean isAsr, byte[] bytes, boolean binary) {
        try {
            if (isAsr) {
                if (binary) onPcm(bytes);
                else onAsrControl(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            } else if (binary) {
                onChunk(bytes);
            } else {
                onText(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            System.out.println("[pc] bad frame: " + e);
        }
    }

    // ---- messages ----

    private void onText(JSONObject m) {
        String type = m.optString("type");
        String action = m.optString("action");
        Handler h = HANDLERS.get("request".equals(type) ? "request:" + action : type);
        try {
            if (h != null) {
                h.handle(this, m);
                return;
            }
            switch (type) {
                case "metadata":
                    onMetadata(m);
                    break;
                case "finish":
                    onFinish(m);
                    break;
                case "command":
                    break;
                case "request":
                    if ("summarize".equals(action)) summarize(m);
                    else if ("import_from_url".equals(action)) importUrl(m.optString("taskId"), m.optString("url"));
                    break;
                case "link_transcribe_request":
                    linkTranscribe(m);
                    break;
                case "disk-space-request":
                    send(diskSpace(m.optString("requestId")));
                    break;
                case "tts-request":
                    send(obj("type", "tts-result", "requestId", m.optString("requestId"), "ok", true, "format", "wav",
                            "audioBase64", Base64.getEncoder().encodeToString(speak(m.optString("text")))));
                    break;
                case "ping":
                    send(obj("type", "pong"));
                    break;
                default:
                    System.out.println("[pc] unhandled " + type);
            }
        } catch (Exception e) {
            send(obj("type", "error", "taskId", m.optString("taskId", m.optString("requestId")), "error", String.valueOf(e.getMessage())));
        }
    }

    private void onMetadata(JSONObject m) throws IOException {
        String name = new File(m.optString("name", "file")).getName();
        String task = m.optString("taskId", null);
        long size = m.optLong("size");
        // a resent metadata for the file in progress only gets its ack again
        if (receiving == null || chunks > 0 || !receiving.getName().equals(name)) {
            closeOut();
            receiving = new File(dir, name);
            out = new FileOutputStream(receiving);
            receivingTask = task;
            chunks = 0;
            expectedChunks = (int) ((size + CHUNK - 1) / CHUNK);
        }
        send(obj("type", "ack-metadata", "name", name, "taskId", task, "totalChunks", expectedChunks));
    }

    private void onChunk(byte[] bytes) throws IOException {
        if (out == null) return;
        out.write(bytes);
        chunks++;
        if (chunks % 16 == 0) send(obj("type", "progress-ack", "chunks", chunks, "totalChunks", expectedChunks));
    }

    private void onFinish(JSONObject m) throws IOException {
        File f = receiving;
        String task = receivingTask;
        closeOut();
        receiving = null;
        if (f == null) return;
        int total = m.optInt("totalChunks", expectedChunks);
        if (chunks < total) {
            f.delete();
            send(obj("type", "result", "ok", false, "taskId", task, "fileName", f.getName(), "error", "file_transfer_interrupted"));
            return;
        }
        filesByName.put(f.getName(), f);
        if (task != null) filesByTask.put(task, f);
        send(obj("type", "progress-ack", "chunks", chunks, "totalChunks", total));
        send(obj("type", "ack-finish", "taskId", task, "chunks", chunks));
        send(obj("type", "file-received", "taskId", task, "name", f.getName(), "size", f.length(), "path", f.getAbsolutePath()));
    }

    private void closeOut() throws IOException {
        if (out != null) out.close();
        out = null;
    }

    private void summarize(JSONObject m) throws Exception {
        String task = m.optString("taskId", null);
        String fileName = m.optString("fileName", null);
        File f = task != null ? filesByTask.get(task) : null;
        if (f == null && fileName != null) f = filesByName.get(new File(fileName).getName());
        String filePath = m.optString("filePath", null);
        if (f == null) {
            send(obj("type", "error", "taskId", task, "filePath", filePath, "fileName", fileName, "error", "PC端未找到该文件"));
            return;
        }
        send(obj("type", "progress", "taskId", task, "filePath", filePath, "fileName", f.getName(), "phase", "transcribing", "progress", 30));
        String text = transcribe(Files.readAllBytes(f.toPath()), f.getName());
        send(obj("type", "progress", "taskId", task, "filePath", filePath, "fileName", f.getName(), "phase", "summarizing", "progress", 70));
        JSONObject result = obj("type", "result", "ok", true, "taskId", task, "filePath", filePath, "fileName", f.getName(),
                "transcription", text, "summary", summary(text), "chapters", chapters(text));
        send(result);
        send(obj("type", "progress", "taskId", task, "filePath", filePath, "fileName", f.getName(), "phase", "completed", "progress", 100));
    }

    private void importUrl(String task, String url) throws Exception {
        send(obj("type", "progress", "taskId", task, "phase", "downloading", "progress", 10));
        byte[] body = download(url);
        if (body == null) {
            send(obj("type", "result", "ok", false, "taskId", task, "url", url, "error", "下载失败: " + url));
            return;
        }
        File f = new File(dir, "url_" + sha1(url).substring(0, 8) + "_" + new File(URI.create(url).getPath()).getName());
        Files.write(f.toPath(), body);
        filesByTask.put(task, f);
        String text = transcribe(body, f.getName());
        send(obj("type", "result", "ok", true, "taskId", task, "url", url, "transcription", text, "summary", summary(text),
                "chapters", chapters(text)));
    }

    private void linkTranscribe(JSONObject m) throws Exception {
        String rid = m.optString("requestId");
        String url = m.optString("url");
        send(obj("type", "link_transcribe_progress", "requestId", rid, "stage", "resolve_url", "percent", 5, "attempt", 1));
        send(obj("type", "link_transcribe_progress", "requestId", rid, "stage", "downloading", "percent", 30, "attempt", 1));
        byte[] body = download(url);
        if (body == null) {
            send(obj("type", "link_transcribe_result", "requestId", rid, "ok", false, "reason", "下载失败: " + url));
            return;
        }
        send(obj("type", "link_transcribe_progress", "requestId", rid, "stage", "transcribing", "percent", 70, "attempt", 1));
        String text = transcribe(body, url);
        send(obj("type", "link_transcribe_result", "requestId", rid, "ok", true, "transcription", text, "summary", summary(text)));
    }

    private JSONObject diskSpace(String requestId) {
        JSONArray drives = new JSONArray();
        long total = -1, free = -1;
        String primary = null;
        for (File root : File.listRoots()) {
            long t = root.getTotalSpace(), f = root.getUsableSpace();
            if (t <= 0) continue;
            drives.put(obj("drive", root.getPath(), "totalBytes", t, "freeBytes", f, "usedBytes", t - f, "type", "fixed",
                    "label", root.getPath()));
            if (primary == null) {
                primary = root.getPath();
                total = t;
                free = f;
            }
        }
        return obj("type", "disk-space", "requestId", requestId, "primaryDrive", primary, "totalBytes", total,
                "freeBytes", free, "usedBytes", total < 0 ? -1 : total - free, "drives", drives);
    }

    private void onAsrControl(JSONObject m) {
        if ("start".equals(m.optString("action"))) {
            asrTask = m.optString("taskId");
            asrPcm.reset();
            asrSeconds = 0;
        } else if ("stop".equals(m.optString("action"))) {
            if (asrPcm.size() > 0) asrLine(true);
            sendAsr(obj("type", "asr-result", "taskId", asrTask, "final", true, "text", "（识别结束，共" + asrSeconds + "秒）"));
            asrTask = null;
        }
    }

    private void onPcm(byte[] pcm) {
        if (asrTask == null) return;
        asrPcm.write(pcm, 0, pcm.length);
        if (asrPcm.size() >= 32000) asrLine(false);
    }

    /** One line per second of 16 kHz PCM16: its loudness. */
    private void asrLine(boolean last) {
        byte[] b = asrPcm.toByteArray();
        asrPcm.reset();
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int n = b.length / 2;
        for (int i = 0; i < n; i++) {
            double s = bb.getShort() / 32768.0;
            sum += s * s;
        }
        double db = n == 0 || sum == 0 ? -90 : 10 * Math.log10(sum / n);
        asrSeconds++;
        String text = db < -50 ? "（静音）" : String.format("第%d秒：有声音（%.0f dB）", asrSeconds, db);
        sendAsr(obj("type", "asr-result", "taskId", asrTask, "final", last, "text", text));
    }

    private void sendAsr(JSONObject msg) {
        DataChannel dc = asr;
        if (dc != null) dc.send(new DataChannel.Buffer(ByteBuffer.wrap(msg.toString().getBytes(StandardCharsets.UTF_8)), false));
    }

    // ---- results from the input ----

    /** The text of a text file, else a description of the media bytes. */
    static String transcribe(byte[] bytes, String name) {
        try {
            String text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
            if (text.indexOf('\0') < 0 && !text.trim().isEmpty()) return text.trim();
        } catch (CharacterCodingException ignored) {
        }
        return "（" + new File(name).getName() + "：" + bytes.length + " 字节的媒体，指纹 " + sha1(bytes).substring(0, 8) + "，未识别到语音）";
    }

    static String summary(String text) {
        String first = sentences(text).get(0);
        if (first.length() > 60) first = first.substring(0, 60) + "…";
        return "摘要：" + first + "（全文" + text.length() + "字）";
    }

    static JSONArray chapters(String text) {
        JSONArray arr = new JSONArray();
        List<String> s = sentences(text);
        for (int i = 0; i < s.size() && i < 5; i++) {
            String label = s.get(i).length() > 20 ? s.get(i).substring(0, 20) : s.get(i);
            arr.put(obj("tsMs", i * 30_000L, "label", label));
        }
        return arr;
    }

    private static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String p : text.split("(?<=[。！？.!?])|\\n")) {
            if (!p.trim().isEmpty()) out.add(p.trim());
        }
        if (out.isEmpty()) out.add(text.trim());
        return out;
    }

    /** 16 kHz mono PCM16 WAV: a 120 ms tone per character, its pitch from the character. */
    static byte[] speak(String text) {
        int rate = 16000, per = rate * 120 / 1000;
        int[] cps = text.codePoints().toArray();
        ByteBuffer pcm = ByteBuffer.allocate(cps.length * per * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int cp : cps) {
            double f = 200 + (cp % 600);
            for (int i = 0; i < per; i++) pcm.putShort((short) (Math.sin(2 * Math.PI * f * i / rate) * 8000));
        }
        byte[] data = pcm.array();
        ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data);
        return wav.array();
    }

    static byte[] download(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() / 100 != 2) return null;
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static String sha1(Object in) {
        try {
            byte[] b = in instanceof byte[] ? (byte[]) in : String.valueOf(in).getBytes(StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An event's payload: its JSON object argument (the server repeats the event name before it). */
    private static JSONObject asJson(Object[] args) {
        for (Object a : args) {
            if (a instanceof JSONObject) return (JSONObject) a;
        }
        return new JSONObject();
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private abstract static class Sdp implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            System.out.println("[pc] sdp: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            System.out.println("[pc] sdp: " + error);
        }
    }
}
