package com.prilara.app.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;
import com.prilara.app.model.DriveInfo;
import com.prilara.app.utils.PCResultHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * 与用户电脑的连接（进程内单例）
 * 信令走 socket.io（按账号分房间），与 PC 建立一个 PeerConnection：主数据通道（JSON 控制/回复 + 文件分片）
 * 和 "asr" 通道（实时语音识别）。PC 的回复分发给 WebRTCCallback（主线程）、ControlMessageListener
 * （传输线程）和 PCResultHandler。
 */
public class WebRTCService {
    private static final String TAG = "WebRTCService";
    private static final String MAIN_LABEL = "data";
    private static final String ASR_LABEL = "asr";
    private static final long STABLE_AFTER_MS = 300;
    private static final long DISK_REQUEST_MIN_INTERVAL_MS = 3000;
    private static final int MAX_STASHED_RESULTS = 50;

    public interface WebRTCCallback {
        void onSignalingConnected();
        void onSignalingDisconnected();
        void onPeerConnected();
        void onPeerDisconnected();
        void onDataChannelOpen();
        void onDataChannelClosed();
        void onDataChannelError(String error);
        void onReplyReceived(String message);
        void onTransferProgress(int current, int total);
        void onTransferComplete();
        void onTransferError(String error);
    }

    /** 控制消息（ack、进度确认、磁盘信息）与 PC 回复；在传输线程上调用。 */
    public interface ControlMessageListener {
        void onAckMetadata();
        void onReply(String message);
        default void onDiskSpaceInfo(long totalBytes, long freeBytes, long usedBytes) { }
        default void onProgressAck(int chunks) { }
        default void onAckFinish() { }
        default void onFileReceived() { }
    }

    /** 文件传输中链路层面的事件（数据通道中断等）。 */
    public interface FileTransferCallback {
        void onProgress(int completed, int total);
        void onComplete();
        void onError(String error);
    }

    private static volatile WebRTCService instance;
    private static volatile boolean recordingActive = false;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    private final List<ControlMessageListener> controlListeners = new CopyOnWriteArrayList<>();
    private final Map<String, CompletableFuture<JSONObject>> pendingTts = new ConcurrentHashMap<>();
    private final Map<String, String> stashedTaskResults = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_STASHED_RESULTS;
        }
    });

    private volatile WebRTCCallback callback;
    private volatile PCResultHandler pcResultHandler;
    private volatile FileTransferCallback fileTransferCallback;

    private volatile Socket socket;
    /** The access token the socket was opened with: its account gives the room. */
    private volatile String socketToken;
    private volatile String roomId;
    private volatile boolean joined = false;
    private volatile boolean pcInRoom = false;

    private PeerConnection peerConnection;
    private volatile DataChannel dataChannel;
    private volatile DataChannel asrChannel;
    private volatile long dataChannelOpenedAt = 0;
    private volatile boolean transferActive = false;
    private volatile int transferTotalChunks = 0;

    private volatile long lastDiskRequestAt = 0;
    private volatile String lastPrimaryDriveLetter = null;
    private volatile long lastTotalBytes = -1;
    private volatile long lastFreeBytes = -1;
    private volatile long lastUsedBytes = -1;
    private volatile List<DriveInfo> lastDrives = Collections.emptyList();

    private WebRTCService(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 取得（必要时创建）单例；回调为 null 时保留当前回调。 */
    public static WebRTCService getOrCreate(Context context, @Nullable WebRTCCallback callback) {
        WebRTCService s = instance;
        if (s == null) {
            synchronized (WebRTCService.class) {
                s = instance;
                if (s == null) {
                    s = new WebRTCService(context);
                    instance = s;
                }
            }
        }
        if (callback != null) s.setCallback(callback);
        return s;
    }

    @Nullable
    public static WebRTCService getInstanceOrNull() {
        return instance;
    }

    public static boolean isRecordingActive() {
        return recordingActive;
    }

    /** 录屏服务在开始/结束录制时设置。 */
    public static void setRecordingActive(boolean active) {
        recordingActive = active;
    }

    public void setCallback(WebRTCCallback callback) {
        this.callback = callback;
    }

    public void setPCResultHandler(PCResultHandler handler) {
        this.pcResultHandler = handler;
    }

    @Nullable
    public PCResultHandler getPcResultHandler() {
        return pcResultHandler;
    }

    public void setFileTransferCallback(FileTransferCallback callback) {
        this.fileTransferCallback = callback;
    }

    public void addControlMessageListener(ControlMessageListener listener) {
        if (listener != null && !controlListeners.contains(listener)) controlListeners.add(listener);
    }

    public void removeControlMessageListener(ControlMessageListener listener) {
        controlListeners.remove(listener);
    }

    // ---- 连接 ----

    /** 未连接时开始连接（不阻塞）：信令未连（或已换账号登录）则连信令，信令已连而 PC 在线则建立点对点连接。 */
    public synchronized void connectIfNeeded() {
        Socket s = socket;
        if (s == null || !java.util.Objects.equals(socketToken, new TokenStore(appContext).getAccessToken())) {
            connectToSignalingServer();
            return;
        }
        if (!s.connected()) {
            s.connect();
            return;
        }
        if (joined && pcInRoom && !isPeerActive()) startPeer();
    }

    /** 重新连接信令服务器（关闭旧连接）。 */
    public synchronized void connectToSignalingServer() {
        closeSocket();
        String url = ApiConfig.getSignalingUrl(appContext);
        String token = new TokenStore(appContext).getAccessToken();
        socketToken = token;
        try {
            IO.Options opts = IO.Options.builder()
                    .setForceNew(true)
                    .setReconnection(true)
                    .setReconnectionDelay(1000)
                    .setQuery("role=phone&token=" + java.net.URLEncoder.encode(token == null ? "" : token, "UTF-8"))
                    .build();
            Socket s = IO.socket(URI.create(url), opts);
            socket = s;
            s.on(Socket.EVENT_CONNECT, args -> Log.d(TAG, "信令已连接: " + url));
            s.on(Socket.EVENT_CONNECT_ERROR, args -> Log.w(TAG, "信令连接失败: " + (args.length > 0 ? args[0] : "")));
            s.on(Socket.EVENT_DISCONNECT, args -> onSocketDisconnected(s));
            s.on("joined", args -> onJoined(s, asJson(args)));
            s.on("join-error", args -> {
                Log.w(TAG, "加入房间失败: " + (args.length > 0 ? args[0] : ""));
                s.disconnect();
            });
            s.on("peer-joined", args -> onPeerJoined(s, asJson(args)));
            s.on("peer-left", args -> onPeerLeft(s, asJson(args)));
            s.on("signaling-message", args -> onSignalingMessage(s, asJson(args)));
            s.connect();
        } catch (Exception e) {
            Log.e(TAG, "创建信令连接失败", e);
            socket = null;
        }
    }

    /** 断开信令与点对点连接（实例保留，可再次连接）。 */
    public synchronized void disconnect() {
        closePeer();
        closeSocket();
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        boolean was = joined;
        joined = false;
        pcInRoom = false;
        if (s != null) {
            s.off();
            s.disconnect();
            s.close();
        }
        if (was) post(WebRTCCallback::onSignalingDisconnected);
    }

    public boolean isSignalingConnected() {
        Socket s = socket;
        return s != null && s.connected() && joined;
    }

    /** 主数据通道已打开。 */
    public boolean isConnected() {
        DataChannel dc = dataChannel;
        return dc != null && dc.state() == DataChannel.State.OPEN;
    }

    /** 主数据通道已打开并稳定了一小段时间。 */
    public boolean isDataChannelStable() {
        return isConnected() && System.currentTimeMillis() - dataChannelOpenedAt >= STABLE_AFTER_MS;
    }

    @Nullable
    public DataChannel getDataChannel() {
        return dataChannel;
    }

    public String getRoomId() {
        return roomId;
    }

    public Socket getSocket() {
        return socket;
    }

    private synchronized void onJoined(Socket s, JSONObject info) {
        if (s != socket) return;
        roomId = info.optString("roomId", null);
        joined = true;
        pcInRoom = false;
        JSONArray peers = info.optJSONArray("peers");
        for (int i = 0; peers != null && i < peers.length(); i++) {
            JSONObject p = peers.optJSONObject(i);
            if (p != null && "pc".equals(p.optString("role"))) pcInRoom = true;
        }
        Log.d(TAG, "已加入房间 " + roomId + ", PC在线=" + pcInRoom);
        post(WebRTCCallback::onSignalingConnected);
        if (pcInRoom && !isPeerActive()) startPeer();
    }

    private synchronized void onPeerJoined(Socket s, JSONObject info) {
        if (s != socket || !"pc".equals(info.optString("role"))) return;
        pcInRoom = true;
        // PC 重新上线：旧连接作废，重新协商
        closePeer();
        startPeer();
    }

    private synchronized void onPeerLeft(Socket s, JSONObject info) {
        if (s != socket || !"pc".equals(info.optString("role"))) return;
        pcInRoom = false;
        closePeer();
    }

    private void onSocketDisconnected(Socket s) {
        synchronized (this) {
            if (s != socket || !joined) return;
            joined = false;
        }
        post(WebRTCCallback::onSignalingDisconnected);
    }

    private void onSignalingMessage(Socket s, JSONObject msg) {
        if (s != socket) return;
        String type = msg.optString("type");
        if ("answer".equals(type)) {
            JSONObject data = msg.optJSONObject("data");
            String sdp = data != null ? data.optString("sdp") : msg.optString("sdp");
            PeerConnection pc;
            synchronized (this) {
                pc = peerConnection;
            }
            if (pc != null) {
                pc.setRemoteDescription(new SdpAdapter("setRemote"), new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        } else if (msg.optJSONObject("data") != null && msg.optJSONObject("data").has("candidate")) {
            JSONObject c = msg.optJSONObject("data");
            PeerConnection pc;
            synchronized (this) {
                pc = peerConnection;
            }
            if (pc != null) {
                pc.addIceCandidate(new IceCandidate(c.optString("sdpMid"), c.optInt("sdpMLineIndex"), c.optString("candidate")));
            }
        } else {
            handleInbound(msg.toString());
        }
    }

    /** An event's payload: its JSON object argument (some servers repeat the event name before it). */
    private static JSONObject asJson(Object[] args) {
        for (Object a : args) {
            if (a instanceof JSONObject) return (JSONObject) a;
        }
        return new JSONObject();
    }

    private boolean isPeerActive() {
        PeerConnection pc = peerConnection;
        if (pc == null) return false;
        PeerConnection.PeerConnectionState st = pc.connectionState();
        return st == PeerConnection.PeerConnectionState.NEW
                || st == PeerConnection.PeerConnectionState.CONNECTING
                || st == PeerConnection.PeerConnectionState.CONNECTED;
    }

    /** 作为发起方建立连接：先建通道，再发 offer。 */
    private synchronized void startPeer() {
        closePeer();
        final PeerConnection[] holder = new PeerConnection[1];
        final AtomicBoolean offerSent = new AtomicBoolean(false);
        PeerConnection pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()),
                new PeerConnection.Observer() {
                    @Override
                    public void onConnectionChange(PeerConnection.PeerConnectionState state) {
                        if (holder[0] != null && holder[0] != peerConnection) return;
                        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
                            post(WebRTCCallback::onPeerConnected);
                        } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED
                                || state == PeerConnection.PeerConnectionState.FAILED
                                || state == PeerConnection.PeerConnectionState.CLOSED) {
                            post(WebRTCCallback::onPeerDisconnected);
                        }
                    }

                    @Override
                    public void onDataChannel(DataChannel dc) {
                        Log.d(TAG, "PC 打开了通道: " + dc.label());
                    }

                    @Override
                    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
                        if (holder[0] == null || holder[0] != peerConnection) return;
                        if (state == PeerConnection.IceGatheringState.COMPLETE) sendOffer(holder[0], offerSent);
                    }
                });
        holder[0] = pc;
        peerConnection = pc;
        DataChannel main = pc.createDataChannel(MAIN_LABEL, new DataChannel.Init());
        main.registerObserver(new MainChannelObserver(main));
        dataChannel = main;
        DataChannel asr = pc.createDataChannel(ASR_LABEL, new DataChannel.Init());
        asr.registerObserver(new AsrChannelObserver(asr));
        asrChannel = asr;
        pc.createOffer(new SdpAdapter("createOffer") {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                pc.setLocalDescription(new SdpAdapter("setLocal") {
                    @Override
                    public void onSetSuccess() {
                        sendOffer(pc, offerSent);
                    }
                }, offer);
            }
        }, new MediaConstraints());
    }

    /** 候选收集完成后发送带候选的 offer（只发一次）。 */
    private void sendOffer(PeerConnection pc, AtomicBoolean sent) {
        SessionDescription local = pc.getLocalDescription();
        if (local == null || pc.iceGatheringState() != PeerConnection.IceGatheringState.COMPLETE) return;
        if (!sent.compareAndSet(false, true)) return;
        sendSignaling("offer", new JSONObjectBuilder().put("type", "offer").put("sdp", local.description).get());
    }

    private synchronized void closePeer() {
        PeerConnection pc = peerConnection;
        peerConnection = null;
        if (pc != null) pc.close();
    }

    private void sendSignaling(String type, JSONObject data) {
        Socket s = socket;
        if (s == null || !s.connected()) return;
        JSONObject msg = new JSONObjectBuilder().put("type", type).put("data", data).put("roomId", roomId).get();
        s.emit("signaling-message", msg);
    }

    // ---- 发送 ----

    /** 在主数据通道上发送文本帧；通道未打开时返回 false。 */
    public boolean sendDataChannelText(String text) {
        DataChannel dc = dataChannel;
        if (dc == null || dc.state() != DataChannel.State.OPEN || text == null) return false;
        return dc.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
    }

    /**
     * 向 PC 发送一条应用消息：数据通道优先，否则经信令以 oob-message 转发。
     * @throws IllegalStateException 与 PC 既无数据通道也无信令连接时
     */
    public boolean sendMessage(String json) {
        if (sendDataChannelText(json)) return true;
        if (isSignalingConnected()) {
            Object data;
            try {
                data = new JSONObject(json);
            } catch (Exception e) {
                data = json;
            }
            JSONObject msg = new JSONObjectBuilder().put("type", "oob-message").put("data", data).put("roomId", roomId).get();
            socket.emit("signaling-message", msg);
            return true;
        }
        connectIfNeeded();
        throw new IllegalStateException("未连接到PC");
    }

    /** 请求 PC 磁盘信息（限频）；回复更新缓存并触发 onDiskSpaceInfo。 */
    public void requestDiskSpaceThrottled() {
        long now = System.currentTimeMillis();
        if (now - lastDiskRequestAt < DISK_REQUEST_MIN_INTERVAL_MS) return;
        String msg = new JSONObjectBuilder().put("type", "disk-space-request")
                .put("requestId", UUID.randomUUID().toString()).put("timestamp", now).get().toString();
        try {
            sendMessage(msg);
            lastDiskRequestAt = now;
        } catch (IllegalStateException e) {
            Log.d(TAG, "磁盘信息请求暂不可发: " + e.getMessage());
        }
    }

    public String getLastPrimaryDriveLetter() {
        return lastPrimaryDriveLetter;
    }

    public long getLastTotalBytes() {
        return lastTotalBytes;
    }

    public long getLastFreeBytes() {
        return lastFreeBytes;
    }

    public long getLastUsedBytes() {
        return lastUsedBytes;
    }

    public List<DriveInfo> getLastDrives() {
        return new ArrayList<>(lastDrives);
    }

    /** 请求 PC 合成语音；结果为 PC 的回复 {ok, format, audioBase64, error}。 */
    public Future<JSONObject> requestTts(String text, String voice, String lang, @Nullable Object options) {
        CompletableFuture<JSONObject> future = new CompletableFuture<>();
        String requestId = UUID.randomUUID().toString();
        JSONObjectBuilder b = new JSONObjectBuilder().put("type", "tts-request").put("requestId", requestId)
                .put("text", text).put("voice", voice).put("lang", lang);
        if (options != null) b.put("options", options);
        pendingTts.put(requestId, future);
        future.whenComplete((r, e) -> pendingTts.remove(requestId));
        try {
            sendMessage(b.get().toString());
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    public boolean isAsrOpen() {
        DataChannel dc = asrChannel;
        return dc != null && dc.state() == DataChannel.State.OPEN;
    }

    public boolean sendAsrControl(JSONObject msg) {
        DataChannel dc = asrChannel;
        if (dc == null || dc.state() != DataChannel.State.OPEN || msg == null) return false;
        return dc.send(new DataChannel.Buffer(ByteBuffer.wrap(msg.toString().getBytes(StandardCharsets.UTF_8)), false));
    }

    public boolean sendAsrBinary(byte[] pcm) {
        DataChannel dc = asrChannel;
        if (dc == null || dc.state() != DataChannel.State.OPEN || pcm == null) return false;
        return dc.send(new DataChannel.Buffer(ByteBuffer.wrap(pcm), true));
    }

    /** 取出（并移除）没有监听者接收时暂存的 claude_code / openclaw 任务结果。 */
    @Nullable
    public String consumePendingOpenClawResult(String requestId) {
        if (requestId == null) return null;
        return stashedTaskResults.remove(requestId);
    }

    // ---- 接收 ----

    private void handleInbound(String text) {
        JSONObject json = null;
        try {
            if (text != null && text.trim().startsWith("{")) json = new JSONObject(text);
        } catch (Exception ignored) {
        }
        if (json != null) {
            JSONObject inner = json;
            if ("oob-message".equals(json.optString("type")) && json.optJSONObject("payload") != null) {
                inner = json.optJSONObject("payload");
            }
            if (handleControl(inner)) return;
            String t = inner.optString("type");
            if ("claude_code_task_result".equals(t) || "openclaw_task_result".equals(t)) {
                String id = inner.optString("requestId", inner.optString("taskId", ""));
                if (!id.isEmpty()) stashedTaskResults.put(id, text);
            }
        }
        for (ControlMessageListener l : controlListeners) {
            try {
                l.onReply(text);
            } catch (Throwable e) {
                Log.w(TAG, "监听者处理回复失败", e);
            }
        }
        PCResultHandler h = pcResultHandler;
        if (h != null) {
            try {
                h.handlePCMessage(text);
            } catch (Throwable e) {
                Log.w(TAG, "结果处理失败", e);
            }
        }
        post(cb -> cb.onReplyReceived(text));
    }

    /** 链路控制消息；已处理时返回 true。 */
    private boolean handleControl(JSONObject json) {
        String type = json.optString("type");
        switch (type) {
            case "ack-metadata":
                transferActive = true;
                transferTotalChunks = json.optInt("totalChunks", 0);
                for (ControlMessageListener l : controlListeners) l.onAckMetadata();
                return true;
            case "progress-ack": {
                int chunks = json.optInt("chunks", 0);
                int total = json.optInt("totalChunks", transferTotalChunks);
                for (ControlMessageListener l : controlListeners) l.onProgressAck(chunks);
                post(cb -> cb.onTransferProgress(chunks, total));
                return true;
            }
            case "ack-finish":
                for (ControlMessageListener l : controlListeners) l.onAckFinish();
                return true;
            case "file-received":
                transferActive = false;
                for (ControlMessageListener l : controlListeners) l.onFileReceived();
                post(WebRTCCallback::onTransferComplete);
                return true;
            case "disk-space":
                applyDiskSpace(json);
                for (ControlMessageListener l : controlListeners) {
                    l.onDiskSpaceInfo(lastTotalBytes, lastFreeBytes, lastUsedBytes);
                }
                return true;
            case "tts-result": {
                CompletableFuture<JSONObject> f = pendingTts.get(json.optString("requestId"));
                if (f != null) f.complete(json);
                return true;
            }
            case "pong":
                return true;
            default:
                return false;
        }
    }

    private void applyDiskSpace(JSONObject json) {
        List<DriveInfo> drives = new ArrayList<>();
        JSONArray arr = json.optJSONArray("drives");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject d = arr.optJSONObject(i);
            if (d == null) continue;
            drives.add(new DriveInfo(d.optString("drive"), d.optLong("totalBytes", -1), d.optLong("freeBytes", -1),
                    d.optLong("usedBytes", -1), d.optString("type", null), d.optString("label", null)));
        }
        lastDrives = drives;
        lastPrimaryDriveLetter = json.optString("primaryDrive", null);
        lastTotalBytes = json.optLong("totalBytes", -1);
        lastFreeBytes = json.optLong("freeBytes", -1);
        lastUsedBytes = json.optLong("usedBytes", -1);
    }

    private void onMainChannelState(DataChannel dc) {
        if (dc != dataChannel) return;
        DataChannel.State st = dc.state();
        if (st == DataChannel.State.OPEN) {
            dataChannelOpenedAt = System.currentTimeMillis();
            post(WebRTCCallback::onDataChannelOpen);
        } else if (st == DataChannel.State.CLOSED) {
            if (transferActive) {
                transferActive = false;
                FileTransferCallback ft = fileTransferCallback;
                if (ft != null) ft.onError("数据通道已关闭");
                post(cb -> cb.onTransferError("数据通道已关闭"));
            }
            post(WebRTCCallback::onDataChannelClosed);
        }
    }

    private class MainChannelObserver implements DataChannel.Observer {
        private final DataChannel dc;

        MainChannelObserver(DataChannel dc) {
            this.dc = dc;
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
            onMainChannelState(dc);
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            if (buffer.binary) {
                post(cb -> cb.onDataChannelError("收到未预期的二进制消息"));
                return;
            }
            handleInbound(text(buffer));
        }
    }

    private class AsrChannelObserver implements DataChannel.Observer {
        private final DataChannel dc;

        AsrChannelObserver(DataChannel dc) {
            this.dc = dc;
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
            Log.d(TAG, "asr 通道状态: " + dc.state());
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            if (!buffer.binary) handleInbound(text(buffer));
        }
    }

    private static String text(DataChannel.Buffer buffer) {
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private interface CallbackCall {
        void call(WebRTCCallback cb);
    }

    /** 回调一律在主线程上调用当前回调。 */
    private void post(CallbackCall call) {
        mainHandler.post(() -> {
            WebRTCCallback cb = callback;
            if (cb != null) {
                try {
                    call.call(cb);
                } catch (Throwable e) {
                    Log.w(TAG, "回调异常", e);
                }
            }
        });
    }

    private static class SdpAdapter implements SdpObserver {
        private final String step;

        SdpAdapter(String step) {
            this.step = step;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            Log.w(TAG, step + " 失败: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.w(TAG, step + " 失败: " + error);
        }
    }

    /** org.json 的 put 会抛受检异常，这里收拢。 */
    private static class JSONObjectBuilder {
        private final JSONObject o = new JSONObject();

        JSONObjectBuilder put(String k, Object v) {
            try {
                o.put(k, v);
            } catch (Exception ignored) {
            }
            return this;
        }

        JSONObject get() {
            return o;
        }
    }
}
