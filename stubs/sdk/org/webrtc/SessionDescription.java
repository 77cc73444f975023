/*
 * Stand-in for org.webrtc.SessionDescription of the Android WebRTC library (whose native code
 * can't load on this JVM). The description text carries the loopback address of the peer that
 * offered (see PeerConnection).
 */
package org.webrtc;

public class SessionDescription {

    public enum Type {
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(java.util.Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
