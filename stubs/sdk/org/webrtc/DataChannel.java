/*
 * Stand-in for org.webrtc.DataChannel of the Android WebRTC library (whose native code can't load
 * on this JVM). A channel of a loopback PeerConnection: its text and binary frames really travel
 * to the other peer over the connection's socket (see PeerConnection).
 */
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

public class DataChannel {

    public static class Init {
        public boolean ordered = true;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private final PeerConnection owner;
    private final String label;
    final int id;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    final AtomicLong buffered = new AtomicLong();

    DataChannel(PeerConnection owner, String label, int id) {
        this.owner = owner;
        this.label = label;
        this.id = id;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    /** Bytes handed to send() that are not yet written to the socket. */
    public long bufferedAmount() {
        return buffered.get();
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /** Queues one frame for the other peer; false when the channel is not open. */
    public boolean send(Buffer buffer) {
        if (state != State.OPEN) return false;
        return owner.sendFrame(this, buffer);
    }

    public void close() {
        if (state == State.CLOSED) return;
        owner.closeChannel(this);
    }

    public void dispose() {
        close();
        observer = null;
    }

    void setState(State s) {
        if (state == s) return;
        state = s;
        Observer o = observer;
        if (o != null) o.onStateChange();
    }

    void deliver(Buffer buffer) {
        Observer o = observer;
        if (o != null) o.onMessage(buffer);
    }

    void bufferedChanged(long previous) {
        Observer o = observer;
        if (o != null) o.onBufferedAmountChange(previous);
    }
}
