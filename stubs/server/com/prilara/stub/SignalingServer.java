/*
 * Stand-in for the app's socket.io signaling server (test code): handed on to netty-socketio, which
 * speaks the protocol of the app's socket.io client. A client connects with query
 * role=phone|pc&token=<access token>; the token's account gives the room ("acct-<uid>"), the
 * client gets "joined" {roomId, peers:[{id, role}]} (or "join-error"), the others in the room
 * "peer-joined" / "peer-left" {id, role}. "signaling-message" and "import-url-request" are relayed
 * to the others in the room. When a phone joins a room with no PC, the account's PC stand-in is
 * started (unless the test marked it offline).
 */
package com.prilara.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SignalingServer {

    private final StubServer backend;
    private final SocketIOServer io;
    private final int port;

    SignalingServer(StubServer backend) {
        this.backend = backend;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        io = new SocketIOServer(config);
        io.addConnectListener(this::onConnect);
        io.addDisconnectListener(client -> {
            String room = client.get("room");
            if (room == null) return;
            io.getRoomOperations(room).sendEvent("peer-left", client, peer(client));
            record("signaling.leave", client, null);
        });
        io.addEventListener("signaling-message", Map.class, (client, data, ack) -> relay(client, "signaling-message", data));
        io.addEventListener("import-url-request", Map.class, (client, data, ack) -> relay(client, "import-url-request", data));
        io.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    private void onConnect(SocketIOClient client) {
        String token = client.getHandshakeData().getSingleUrlParam("token");
        String role = client.getHandshakeData().getSingleUrlParam("role");
        Account account = token == null || token.isEmpty() ? null : backend.sessions.get(token);
        if (account == null) {
            client.sendEvent("join-error", map("message", "未登录或登录已失效"));
            client.disconnect();
            return;
        }
        String room = "acct-" + account.uid;
        client.set("room", room);
        client.set("role", "pc".equals(role) ? "pc" : "phone");
        client.set("uid", account.uid);
        List<Object> peers = new ArrayList<>();
        boolean pcPresent = false;
        for (SocketIOClient other : io.getRoomOperations(room).getClients()) {
            peers.add(peer(other));
            pcPresent |= "pc".equals(other.get("role"));
        }
        client.joinRoom(room);
        record("signaling.join", client, null);
        client.sendEvent("joined", map("roomId", room, "peers", peers));
        io.getRoomOperations(room).sendEvent("peer-joined", client, peer(client));
        if (!pcPresent && "phone".equals(client.get("role"))) PcPeer.startFor(backend, this, account);
    }

    private void relay(SocketIOClient client, String event, Map<?, ?> data) {
        String room = client.get("room");
        if (room == null) return;
        record("signaling." + event, client, data);
        io.getRoomOperations(room).sendEvent(event, client, data);
    }

    private void record(String name, SocketIOClient client, Map<?, ?> data) {
        JSONObject e = new JSONObject();
        try {
            e.put("uid", (Object) client.get("uid")).put("role", (Object) client.get("role"));
            if (data != null) e.put("type", data.get("type"));
        } catch (Exception ignored) {
        }
        backend.record(name, e);
    }

    private static Map<String, Object> peer(SocketIOClient c) {
        return map("id", c.getSessionId().toString(), "role", c.get("role"));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
