/*
 * Stand-in for org.webrtc.PeerConnection of the Android WebRTC library (whose native code can't
 * load on this JVM). The offering peer listens on a loopback socket whose address travels in its
 * offer (the m=/c= lines of the SDP); the answering peer connects to it once its answer is set.
 * Data channels are multiplexed over that one socket: each frame is
 * [kind byte][channel id int][length int][payload], kinds open (payload = label), text, binary
 * and close. Observer calls come from the connection's own threads, as in the real library.
 */
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onConnectionChange(PeerConnectionState newState);

        void onDataChannel(DataChannel dataChannel);

        default void onIceGatheringChange(IceGatheringState newState) {
        }
    }

    public static class RTCConfiguration {
        public final List<?> iceServers;

        public RTCConfiguration(List<?> iceServers) {
            this.iceServers = iceServers == null ? new ArrayList<>() : iceServers;
        }
    }

    private static final int OPEN = 0, TEXT = 1, BINARY = 2, CLOSE = 3;
    private static final Pattern MEDIA = Pattern.compile("m=application (\\d+) ");
    private static final Pattern CONN = Pattern.compile("c=IN IP4 ([0-9.]+)");

    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, DataChannel> channels = new ConcurrentHashMap<>();
    private final Object writeLock = new Object();
    private volatile PeerConnectionState state = PeerConnectionState.NEW;
    private volatile IceGatheringState gathering = IceGatheringState.NEW;
    private SessionDescription local;
    private SessionDescription remote;
    private ServerSocket listener;
    private volatile Socket socket;
    private DataOutputStream out;
    private boolean offerer;
    private int nextId = -1;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public PeerConnectionState connectionState() {
        return state;
    }

    public IceGatheringState iceGatheringState() {
        return gathering;
    }

    public SessionDescription getLocalDescription() {
        return local;
    }

    public SessionDescription getRemoteDescription() {
        return remote;
    }

    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        if (nextId < 0) nextId = remote != null && remote.type == SessionDescription.Type.OFFER ? 1 : 0;
        DataChannel dc = new DataChannel(this, label, nextId);
        nextId += 2;
        channels.put(dc.id, dc);
        if (socket != null) openChannel(dc);
        return dc;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            try {
                synchronized (this) {
                    if (listener == null) {
                        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    }
                    offerer = true;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                        sdp(listener.getLocalPort(), "actpass")));
            } catch (IOException e) {
                sdpObserver.onCreateFailure(String.valueOf(e.getMessage()));
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("no remote offer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(9, "active")));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            local = sdp;
            if (sdp.type == SessionDescription.Type.OFFER) {
                startAccepting();
            } else {
                InetSocketAddress addr = address(remote);
                if (addr == null) {
                    sdpObserver.onSetFailure("remote offer has no address");
                    return;
                }
                connectTo(addr);
            }
            // The loopback address in the description is the only candidate: gathering is done.
            gathering = IceGatheringState.COMPLETE;
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(gathering);
        });
    }

    /** Remote candidates add nothing: the peer's loopback address travels in its description. */
    public boolean addIceCandidate(IceCandidate candidate) {
        return remote != null;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            if (sdp.type == SessionDescription.Type.ANSWER && !offerer) {
                sdpObserver.onSetFailure("answer without an offer");
                return;
            }
            remote = sdp;
            sdpObserver.onSetSuccess();
        });
    }

    public void close() {
        Socket s;
        ServerSocket l;
        synchronized (this) {
            if (state == PeerConnectionState.CLOSED) return;
            s = socket;
            l = listener;
            socket = null;
            listener = null;
        }
        closeQuietly(s);
        try {
            if (l != null) l.close();
        } catch (IOException ignored) {
        }
        for (DataChannel dc : channels.values()) dc.setState(DataChannel.State.CLOSED);
        channels.clear();
        changeState(PeerConnectionState.CLOSED);
        signalingThread.shutdown();
    }

    public void dispose() {
        close();
    }

    // ---- transport ----

    private static String sdp(int port, String setup) {
        return "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=application " + port + " TCP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 127.0.0.1\r\n"
                + "a=setup:" + setup + "\r\na=mid:0\r\na=sctp-port:5000\r\n";
    }

    private static InetSocketAddress address(SessionDescription sdp) {
        if (sdp == null) return null;
        Matcher m = MEDIA.matcher(sdp.description);
        Matcher c = CONN.matcher(sdp.description);
        if (!m.find() || !c.find()) return null;
        return new InetSocketAddress(c.group(1), Integer.parseInt(m.group(1)));
    }

    private void startAccepting() {
        ServerSocket l = listener;
        if (l == null) return;
        changeState(PeerConnectionState.CONNECTING);
        Thread t = new Thread(() -> {
            try {
                Socket s = l.accept();
                l.close();
                attach(s);
            } catch (IOException e) {
                if (state != PeerConnectionState.CLOSED) changeState(PeerConnectionState.FAILED);
            }
        }, "webrtc-accept");
        t.setDaemon(true);
        t.start();
    }

    private void connectTo(InetSocketAddress addr) {
        changeState(PeerConnectionState.CONNECTING);
        Thread t = new Thread(() -> {
            try {
                Socket s = new Socket();
                s.connect(addr, 5000);
                attach(s);
            } catch (IOException e) {
                changeState(PeerConnectionState.FAILED);
            }
        }, "webrtc-connect");
        t.setDaemon(true);
        t.start();
    }

    private void attach(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        synchronized (this) {
            if (state == PeerConnectionState.CLOSED) {
                s.close();
                return;
            }
            socket = s;
            out = new DataOutputStream(s.getOutputStream());
        }
        changeState(PeerConnectionState.CONNECTED);
        for (DataChannel dc : new ArrayList<>(channels.values())) openChannel(dc);
        DataInputStream in = new DataInputStream(s.getInputStream());
        Thread reader = new Thread(() -> readLoop(s, in), "webrtc-network");
        reader.setDaemon(true);
        reader.start();
    }

    private void openChannel(DataChannel dc) {
        if (write(OPEN, dc.id, dc.label().getBytes(StandardCharsets.UTF_8))) {
            dc.setState(DataChannel.State.OPEN);
        }
    }

    private void readLoop(Socket s, DataInputStream in) {
        try {
            while (true) {
                int kind = in.readUnsignedByte();
                int id = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (kind == OPEN) {
                    DataChannel dc = new DataChannel(this, new String(payload, StandardCharsets.UTF_8), id);
                    channels.put(id, dc);
                    dc.setState(DataChannel.State.OPEN);
                    observer.onDataChannel(dc);
                } else if (kind == CLOSE) {
                    DataChannel dc = channels.remove(id);
                    if (dc != null) dc.setState(DataChannel.State.CLOSED);
                } else {
                    DataChannel dc = channels.get(id);
                    if (dc != null) dc.deliver(new DataChannel.Buffer(ByteBuffer.wrap(payload), kind == BINARY));
                }
            }
        } catch (IOException e) {
            boolean current;
            synchronized (this) {
                current = socket == s;
                if (current) socket = null;
            }
            closeQuietly(s);
            if (current) {
                for (DataChannel dc : channels.values()) dc.setState(DataChannel.State.CLOSED);
                channels.clear();
                changeState(PeerConnectionState.DISCONNECTED);
            }
        }
    }

    boolean sendFrame(DataChannel dc, DataChannel.Buffer buffer) {
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        long before = dc.buffered.getAndAdd(bytes.length);
        boolean ok = write(buffer.binary ? BINARY : TEXT, dc.id, bytes);
        dc.buffered.addAndGet(-bytes.length);
        if (before == 0 && bytes.length > 0) dc.bufferedChanged(before);
        return ok;
    }

    void closeChannel(DataChannel dc) {
        dc.setState(DataChannel.State.CLOSING);
        write(CLOSE, dc.id, new byte[0]);
        channels.remove(dc.id);
        dc.setState(DataChannel.State.CLOSED);
    }

    private boolean write(int kind, int id, byte[] payload) {
        synchronized (writeLock) {
            DataOutputStream o;
            synchronized (this) {
                o = socket != null ? out : null;
            }
            if (o == null) return false;
            try {
                o.writeByte(kind);
                o.writeInt(id);
                o.writeInt(payload.length);
                o.write(payload);
                o.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private void changeState(PeerConnectionState s) {
        if (state == s || state == PeerConnectionState.CLOSED) return;
        state = s;
        observer.onConnectionChange(s);
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }
}
