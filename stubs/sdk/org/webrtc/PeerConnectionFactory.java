/*
 * Stand-in for org.webrtc.PeerConnectionFactory of the Android WebRTC library (whose native code
 * can't load on this JVM): makes the loopback PeerConnections of this stand-in.
 */
package org.webrtc;

public class PeerConnectionFactory {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public void dispose() {
    }
}
