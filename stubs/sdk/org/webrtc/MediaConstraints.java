/*
 * Stand-in for org.webrtc.MediaConstraints of the Android WebRTC library: data-only sessions
 * need no constraints, so it holds none.
 */
package org.webrtc;

public class MediaConstraints {
}
