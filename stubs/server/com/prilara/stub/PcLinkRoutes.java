/*
 * Stand-in server (test code): starts the socket.io signaling server beside the HTTP backend; the
 * user's PC stand-in (PcPeer) joins through it.
 */
package com.prilara.stub;

final class PcLinkRoutes {
    private static SignalingServer signaling;

    private PcLinkRoutes() {
    }

    static void register(StubServer s) {
        signaling = new SignalingServer(s);
    }

    /** The signaling URL the app is pointed at. */
    static String signalingUrl() {
        return signaling.url();
    }
}
