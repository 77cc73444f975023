/*
 * Stand-in for org.webrtc.IceCandidate of the Android WebRTC library: a remote candidate as the
 * signaling server relays it. The loopback transport of this stand-in needs none of its fields.
 */
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
