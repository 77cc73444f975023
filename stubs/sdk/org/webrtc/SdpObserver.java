/*
 * Stand-in for org.webrtc.SdpObserver of the Android WebRTC library (see PeerConnection).
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
