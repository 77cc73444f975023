/*
 * Stand-in backend (test code) for remote play: the cloud PC pool (wallet time, capacity, queue
 * tickets, sessions, parking), the user's own PCs (registration by the PC app, connection codes,
 * wake, assist codes, installed apps), each session's signal mailbox with a fake PC that posts a
 * fresh offer when asked (need_offer / wake / new session), session chat with a fake agent, the
 * controller-layout ("outfit") API, and the viewer page and its Android adapter script.
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class RemotePlayRoutes {

    private static final String RP = "/api/v1/remote-play/";
    private static final AtomicInteger SEQ = new AtomicInteger(1);

    /** One cloud node of a pool. */
    static final class Node {
        final String machineId;
        final String label;
        final String pool;
        boolean online = true;
        String sessionId;

        Node(String machineId, String label, String pool) {
            this.machineId = machineId;
            this.label = label;
            this.pool = pool;
        }
    }

    /** A remote session: a rented cloud node ("rent") or the user's own PC ("self"). */
    static final class Session {
        final String sid;
        final String uid;
        final String kind;
        String nodeId;
        String label;
        String state = "active";
        final List<JSONObject> signals = new ArrayList<>();
        final List<JSONObject> chat = new ArrayList<>();
        final List<String> guests = new ArrayList<>();
        JSONArray apps = new JSONArray();

        Session(String sid, String uid, String kind) {
            this.sid = sid;
            this.uid = uid;
            this.kind = kind;
        }
    }

    static final class Ticket {
        final String id;
        final String uid;
        final String pool;
        String state = "queued";
        String sid;
        /** When its holder last enqueued or polled: a ticket nobody polls any more is dropped. */
        long seen = System.currentTimeMillis();

        Ticket(String id, String uid, String pool) {
            this.id = id;
            this.uid = uid;
            this.pool = pool;
        }
    }

    static final class SelfPc {
        final String machineId;
        String label;
        boolean online;
        String sid;

        SelfPc(String machineId) {
            this.machineId = machineId;
        }
    }

    private final StubServer s;
    static final long ABANDONED_MS = 10_000;
    final List<Node> nodes = new ArrayList<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<Ticket> tickets = new ArrayList<>();
    /** Own PCs by uid, then machineId. */
    final Map<String, Map<String, SelfPc>> selfPcs = new LinkedHashMap<>();
    /** Assist code → [sid, expiresAtMs]. */
    final Map<String, Object[]> assist = new LinkedHashMap<>();
    /** Outfits by id; each keeps its owner uid in "owner". */
    final Map<String, JSONObject> outfits = new LinkedHashMap<>();
    final Map<String, String> activeOutfit = new LinkedHashMap<>();

    private RemotePlayRoutes(StubServer s) throws Exception {
        this.s = s;
        nodes.add(new Node("node-ai-01", "ai-1060-01", "ai"));
        nodes.add(new Node("node-ai-02", "ai-1060-02", "ai"));
        nodes.add(new Node("node-game-01", "game-1060-01", "game"));
        nodes.add(new Node("node-game-sb", "sandbox-game-01", "game"));
        JSONObject sys = new JSONObject().put("id", "sys-pad").put("title", "标准手柄").put("equipType", 1)
                .put("layoutJson", "").put("author", "官方").put("published", true).put("isSystem", true)
                .put("updatedAt", 1L).put("owner", "");
        outfits.put("sys-pad", sys);
    }

    static void register(StubServer s) {
        RemotePlayRoutes r;
        try {
            r = new RemotePlayRoutes(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("GET", "/remote-play/viewer\\.html", req -> StubServer.Reply.html(VIEWER_HTML));
        s.route("GET", RP + "viewer-android\\.js", req -> new StubServer.Reply(200,
                "application/javascript; charset=utf-8", ADAPTER_JS.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        s.route("*", RP + ".*", req -> {
            Account a = s.user(req);
            if (a == null) return err(401, "unauthorized");
            synchronized (r) {
                return r.handle(req, a, req.path.substring(RP.length()));
            }
        });
    }

    private static StubServer.Reply err(int status, String msg) throws Exception {
        return StubServer.Reply.json(status, new JSONObject().put("ok", false).put("error", msg));
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ok", true);
    }

    private StubServer.Reply handle(StubServer.Req req, Account a, String p) throws Exception {
        String m = req.method;
        String[] seg = p.split("/");
        if (p.equals("wallet") && m.equals("GET")) {
            return StubServer.Reply.ok(ok().put("balanceSeconds", a.cloudPcBalanceSeconds)
                    .put("freeSeconds", a.cloudPcFreeSeconds)
                    .put("effectiveSeconds", a.cloudPcBalanceSeconds + a.cloudPcFreeSeconds));
        }
        if (p.equals("cloud/capacity")) return capacity(req);
        if (p.equals("cloud/enqueue") && m.equals("POST")) return enqueue(req, a);
        if (seg.length >= 3 && seg[0].equals("cloud") && seg[1].equals("queue")) return queue(a, seg);
        if (p.equals("machines")) {
            JSONArray arr = new JSONArray();
            for (Node n : nodes) {
                if (!n.pool.equals(req.query.getOrDefault("poolType", n.pool))) continue;
                arr.put(new JSONObject().put("machineId", n.machineId).put("label", n.label)
                        .put("online", n.online).put("idle", n.online && n.sessionId == null));
            }
            return StubServer.Reply.ok(ok().put("machines", arr));
        }
        if (p.equals("sessions/parked")) {
            JSONArray arr = new JSONArray();
            for (Session x : sessions.values()) {
                if (x.uid.equals(a.uid) && x.kind.equals("rent") && x.state.equals("parked")) arr.put(x.sid);
            }
            return StubServer.Reply.ok(ok().put("sessionIds", arr));
        }
        if (seg[0].equals("self")) return self(req, a, seg);
        if (seg[0].equals("assist")) return assist(req, a, seg);
        if (seg[0].equals("sessions") && seg.length >= 2) return session(req, a, seg);
        if (seg[0].equals("outfits")) return outfit(req, a, seg);
        return err(404, "not found");
    }

    // ---- cloud pool ----

    private StubServer.Reply capacity(StubServer.Req req) throws Exception {
        String pool = req.query.getOrDefault("poolType", "ai");
        boolean production = "1".equals(req.query.get("production"));
        int total = 0;
        int idle = 0;
        for (Node n : nodes) {
            if (!n.pool.equals(pool) || !n.online || (production && n.label.contains("sandbox"))) continue;
            total++;
            if (n.sessionId == null) idle++;
        }
        int queued = 0;
        dropAbandoned();
        for (Ticket t : tickets) if (t.pool.equals(pool) && t.state.equals("queued")) queued++;
        return StubServer.Reply.ok(ok().put("capacity", new JSONObject().put("total", total).put("idle", idle)
                .put("busy", total - idle).put("queued", queued)));
    }

    /** An idle node of the pool: the asked one, else a production node, else a sandbox node. */
    private Node idleNode(String pool, String machineId) {
        Node sandbox = null;
        for (Node n : nodes) {
            if (!n.pool.equals(pool) || !n.online || n.sessionId != null) continue;
            if (machineId != null && !machineId.isEmpty() && n.machineId.equals(machineId)) return n;
            if (n.label.contains("sandbox")) {
                if (sandbox == null) sandbox = n;
            } else if (machineId == null || machineId.isEmpty()) {
                return n;
            }
        }
        return machineId == null || machineId.isEmpty() ? sandbox : null;
    }

    private Session startRent(String uid, Node n) throws Exception {
        Session x = new Session("rent-" + SEQ.getAndIncrement(), uid, "rent");
        x.nodeId = n.machineId;
        x.label = n.label;
        n.sessionId = x.sid;
        sessions.put(x.sid, x);
        pcOffer(x);
        return x;
    }

    private StubServer.Reply enqueue(StubServer.Req req, Account a) throws Exception {
        JSONObject b = req.json();
        String pool = b.optString("poolType", "ai");
        if (a.cloudPcBalanceSeconds + a.cloudPcFreeSeconds < 60) return err(402, "云电脑时长不足，请先充值");
        dropAbandoned();
        boolean waiting = false;
        for (Ticket t : tickets) if (t.pool.equals(pool) && t.state.equals("queued")) waiting = true;
        Node n = waiting ? null : idleNode(pool, b.optString("machineId", null));
        s.record("remoteplay.enqueue", b);
        if (n != null) {
            Session x = startRent(a.uid, n);
            return StubServer.Reply.ok(ok().put("queued", false).put("sessionId", x.sid).put("machineLabel", n.label));
        }
        Ticket t = new Ticket("tk-" + SEQ.getAndIncrement(), a.uid, pool);
        tickets.add(t);
        return StubServer.Reply.ok(ok().put("queued", true).put("queueTicket", t.id).put("queueRank", rank(t)));
    }

    /** A queued ticket whose holder stopped polling (the app polls every second or two) leaves the queue. */
    private void dropAbandoned() {
        long now = System.currentTimeMillis();
        for (Ticket t : tickets) if (t.state.equals("queued") && now - t.seen > ABANDONED_MS) t.state = "abandoned";
    }

    private int rank(Ticket t) {
        int r = 0;
        for (Ticket o : tickets) {
            if (o.pool.equals(t.pool) && o.state.equals("queued")) r++;
            if (o == t) break;
        }
        return r;
    }

    private StubServer.Reply queue(Account a, String[] seg) throws Exception {
        Ticket t = null;
        for (Ticket o : tickets) if (o.id.equals(seg[2]) && o.uid.equals(a.uid)) t = o;
        if (t == null) return err(404, "排队已失效");
        dropAbandoned();
        if (t.state.equals("abandoned")) return err(404, "排队已失效");
        t.seen = System.currentTimeMillis();
        if (seg.length == 4 && seg[3].equals("cancel")) {
            if (t.state.equals("queued")) t.state = "cancelled";
            return StubServer.Reply.ok(ok().put("cancelled", true));
        }
        if (t.state.equals("cancelled")) return err(200, "排队已取消");
        if (t.state.equals("queued") && rank(t) == 1) {
            Node n = idleNode(t.pool, null);
            if (n != null) {
                t.sid = startRent(t.uid, n).sid;
                t.state = "assigned";
            }
        }
        if (t.state.equals("assigned")) {
            Session x = sessions.get(t.sid);
            return StubServer.Reply.ok(ok().put("queued", false).put("sessionId", t.sid).put("machineLabel", x.label));
        }
        return StubServer.Reply.ok(ok().put("queued", true).put("queueTicket", t.id).put("queueRank", rank(t)));
    }

    // ---- sessions, signals, chat ----

    /** The session when the user owns it or joined it with an assist code. */
    private Session access(Account a, String sid) {
        Session x = sessions.get(sid);
        if (x == null || (!x.uid.equals(a.uid) && !x.guests.contains(a.uid))) return null;
        return x;
    }

    /** The fake PC posts a standby offer with a fresh generation. */
    private void pcOffer(Session x) throws Exception {
        long gen = System.currentTimeMillis();
        for (JSONObject o : x.signals) {
            if ("offer".equals(o.optString("type"))) gen = Math.max(gen, o.getJSONObject("payload").optLong("gen") + 1);
        }
        addSignal(x, new JSONObject().put("role", "pc").put("type", "offer")
                .put("payload", new JSONObject().put("gen", gen).put("sdp", "v=0\r\no=- " + gen + " 2 IN IP4 127.0.0.1\r\ns=" + x.sid + "\r\n")));
    }

    private static void addSignal(Session x, JSONObject msg) throws Exception {
        msg.put("id", x.signals.size());
        msg.put("ts", System.currentTimeMillis());
        x.signals.add(msg);
    }

    private StubServer.Reply session(StubServer.Req req, Account a, String[] seg) throws Exception {
        Session x = access(a, seg[1]);
        if (x == null) return err(404, "会话不存在");
        String op = seg.length > 2 ? seg[2] : "";
        String m = req.method;
        switch (op) {
            case "":
                return StubServer.Reply.ok(ok().put("active", !x.state.equals("ended")).put("state", x.state));
            case "end":
                if (x.state.equals("parked") && !req.json().optBoolean("force", false)) return err(409, "会话挂机中");
                endSession(x);
                return StubServer.Reply.ok(ok().put("ended", true));
            case "park":
                if (!x.kind.equals("rent") || !x.state.equals("active")) return err(409, "当前会话不能挂机");
                x.state = "parked";
                return StubServer.Reply.ok(ok().put("parked", true));
            case "unpark":
                if (!x.state.equals("parked")) return StubServer.Reply.ok(ok().put("unparked", x.state.equals("active")));
                x.state = "active";
                return StubServer.Reply.ok(ok().put("unparked", true));
            case "signals":
                if (m.equals("POST")) {
                    JSONObject b = req.json();
                    addSignal(x, b);
                    s.record("remoteplay.signal", new JSONObject(b.toString()).put("sessionId", x.sid));
                    JSONObject pl = b.optJSONObject("payload");
                    if (!x.state.equals("ended") && "ping".equals(b.optString("type")) && pl != null
                            && "need_offer".equals(pl.optString("action"))) {
                        pcOffer(x);
                    }
                    return StubServer.Reply.ok(ok().put("id", x.signals.size() - 1));
                }
                return StubServer.Reply.ok(after(x.signals, req.query.get("after")));
            case "chat":
                if (m.equals("POST")) {
                    JSONObject b = req.json();
                    b.put("id", String.valueOf(x.chat.size() + 1));
                    x.chat.add(b);
                    s.record("remoteplay.chat", new JSONObject(b.toString()).put("sessionId", x.sid));
                    String text = b.optJSONObject("payload") != null ? b.getJSONObject("payload").optString("text") : "";
                    x.chat.add(new JSONObject().put("id", String.valueOf(x.chat.size() + 1)).put("role", "agent")
                            .put("type", "task_result").put("payload", new JSONObject().put("text", "已在电脑上开始执行：" + text)));
                    return StubServer.Reply.ok(ok());
                }
                return StubServer.Reply.ok(after(x.chat, req.query.get("after")));
            case "installed-apps":
                return StubServer.Reply.ok(ok().put("apps", x.apps));
            default:
                return err(404, "not found");
        }
    }

    private static JSONObject after(List<JSONObject> list, String afterParam) throws Exception {
        long after = -1;
        try {
            if (afterParam != null && !afterParam.isEmpty()) after = Long.parseLong(afterParam);
        } catch (NumberFormatException ignore) { }
        JSONArray arr = new JSONArray();
        for (JSONObject o : list) if (Long.parseLong(o.get("id").toString()) > after) arr.put(o);
        return new JSONObject().put("ok", true).put("messages", arr).put("total", list.size());
    }

    private void endSession(Session x) {
        x.state = "ended";
        for (Node n : nodes) if (x.sid.equals(n.sessionId)) n.sessionId = null;
    }

    // ---- own PCs ----

    private Map<String, SelfPc> pcs(Account a) {
        return selfPcs.computeIfAbsent(a.uid, k -> new LinkedHashMap<>());
    }

    private String newCode() {
        String code;
        do {
            code = String.valueOf(100000 + (int) (Math.random() * 900000));
        } while (sessions.containsKey(code) || assist.containsKey(code));
        return code;
    }

    private StubServer.Reply self(StubServer.Req req, Account a, String[] seg) throws Exception {
        Map<String, SelfPc> mine = pcs(a);
        String op = seg.length > 1 ? seg[1] : "";
        if (op.equals("register") && req.method.equals("POST")) {
            // Called by the user's PC app when it signs in: the PC is online with a connection code.
            JSONObject b = req.json();
            String mid = b.optString("machineId", "");
            if (mid.isEmpty()) return err(400, "machineId required");
            SelfPc pc = mine.computeIfAbsent(mid, SelfPc::new);
            pc.label = b.optString("label", mid);
            pc.online = b.optBoolean("online", true);
            if (pc.sid == null) {
                Session x = new Session(newCode(), a.uid, "self");
                x.label = pc.label;
                x.nodeId = mid;
                sessions.put(x.sid, x);
                pc.sid = x.sid;
            }
            Session x = sessions.get(pc.sid);
            if (b.has("apps")) x.apps = b.getJSONArray("apps");
            if (pc.online) pcOffer(x);
            return StubServer.Reply.ok(ok().put("sessionId", pc.sid).put("code", pc.sid));
        }
        if (op.equals("machines") && seg.length == 3 && req.method.equals("DELETE")) {
            SelfPc pc = mine.remove(seg[2]);
            if (pc == null) return err(404, "电脑不存在");
            if (pc.sid != null && sessions.containsKey(pc.sid)) endSession(sessions.get(pc.sid));
            return StubServer.Reply.ok(ok().put("deleted", true));
        }
        if (op.equals("machines") || op.equals("sessions")) {
            JSONArray arr = new JSONArray();
            for (SelfPc pc : mine.values()) {
                if (op.equals("sessions") && !pc.online) continue;
                arr.put(new JSONObject().put("machineId", pc.machineId).put("label", pc.label)
                        .put("online", pc.online).put("sessionId", pc.sid));
            }
            return StubServer.Reply.ok(ok().put(op, arr));
        }
        SelfPc online = null;
        for (SelfPc pc : mine.values()) if (pc.online && online == null) online = pc;
        if (op.equals("active")) {
            return StubServer.Reply.ok(ok().put("sessionId", online != null ? online.sid : JSONObject.NULL)
                    .put("machineOnline", online != null).put("machineStatus", online != null ? "online" : "none"));
        }
        if (op.equals("resolve")) {
            String hint = req.query.getOrDefault("hint", "");
            if (hint.isEmpty()) {
                return online != null ? StubServer.Reply.ok(ok().put("sessionId", online.sid)) : err(404, "未找到在线电脑");
            }
            for (SelfPc pc : mine.values()) {
                if (hint.equals(pc.sid)) return StubServer.Reply.ok(ok().put("sessionId", pc.sid));
            }
            return err(404, "连接码无效");
        }
        if (seg.length == 3 && seg[2].equals("wake")) {
            Session x = access(a, op);
            if (x == null || !x.kind.equals("self")) return err(404, "会话不存在");
            pcOffer(x);
            return StubServer.Reply.ok(ok().put("woken", true));
        }
        return err(404, "not found");
    }

    private StubServer.Reply assist(StubServer.Req req, Account a, String[] seg) throws Exception {
        JSONObject b = req.json();
        String op = seg.length > 1 ? seg[1] : "";
        if (op.equals("grant")) {
            Session x = sessions.get(b.optString("sessionId"));
            if (x == null || !x.uid.equals(a.uid) || !x.kind.equals("self")) return err(404, "未找到本机桌面会话");
            String code = newCode();
            assist.put(code, new Object[]{x.sid, System.currentTimeMillis() + 2 * 3600_000L});
            return StubServer.Reply.ok(ok().put("code", code));
        }
        if (op.equals("join")) {
            Object[] g = assist.get(b.optString("code").trim());
            if (g == null || (Long) g[1] < System.currentTimeMillis()) return err(404, "协助码无效或已过期");
            Session x = sessions.get((String) g[0]);
            if (!x.guests.contains(a.uid)) x.guests.add(a.uid);
            return StubServer.Reply.ok(ok().put("sessionId", x.sid).put("machineName", x.label));
        }
        return err(404, "not found");
    }

    // ---- outfits ----

    private static JSONObject item(JSONObject o, String activeId) throws Exception {
        JSONObject i = new JSONObject(o.toString());
        i.remove("owner");
        i.put("active", o.getString("id").equals(activeId));
        return i;
    }

    private StubServer.Reply outfit(StubServer.Req req, Account a, String[] seg) throws Exception {
        String active = activeOutfit.get(a.uid);
        if (seg.length == 1 && req.method.equals("GET")) {
            boolean mine = !"hall".equals(req.query.get("scene"));
            String equip = req.query.get("equip_type");
            String search = req.query.getOrDefault("search", "");
            JSONArray arr = new JSONArray();
            for (JSONObject o : outfits.values()) {
                boolean own = o.getString("owner").equals(a.uid);
                if (mine ? !own : !o.optBoolean("published")) continue;
                if (equip != null && !equip.equals(String.valueOf(o.optInt("equipType")))) continue;
                if (!search.isEmpty() && !o.optString("title").contains(search)) continue;
                arr.put(item(o, active));
            }
            return StubServer.Reply.ok(new JSONObject().put("items", arr).put("activeId", active == null ? "" : active));
        }
        if (seg.length == 1 && req.method.equals("POST")) {
            JSONObject b = req.json();
            String id = b.optString("id", "");
            JSONObject prev = outfits.get(id);
            if (id.isEmpty() || (prev != null && !prev.getString("owner").equals(a.uid))) id = "of-" + SEQ.getAndIncrement();
            JSONObject o = new JSONObject().put("id", id).put("title", b.optString("title", "未命名出装"))
                    .put("equipType", b.optInt("equipType", 1)).put("layoutJson", b.optString("layoutJson", ""))
                    .put("author", a.nickname != null ? a.nickname : a.uid).put("published", b.optBoolean("publish"))
                    .put("isSystem", false).put("updatedAt", System.currentTimeMillis()).put("owner", a.uid);
            outfits.put(id, o);
            return StubServer.Reply.ok(new JSONObject().put("item", item(o, active)));
        }
        if (seg.length == 2 && seg[1].equals("active")) {
            JSONObject o = active != null ? outfits.get(active) : null;
            return StubServer.Reply.ok(new JSONObject().put("item", o != null ? item(o, active) : JSONObject.NULL));
        }
        JSONObject o = outfits.get(seg[1]);
        boolean own = o != null && o.getString("owner").equals(a.uid);
        if (o == null || (!own && !o.optBoolean("published"))) return err(404, "出装不存在");
        if (seg.length == 2 && req.method.equals("DELETE")) {
            if (!own) return err(403, "只能删除自己的出装");
            outfits.remove(seg[1]);
            if (seg[1].equals(active)) activeOutfit.remove(a.uid);
            return StubServer.Reply.ok(ok());
        }
        if (seg.length == 3 && seg[2].equals("use")) {
            activeOutfit.put(a.uid, seg[1]);
            return StubServer.Reply.ok(new JSONObject().put("item", item(o, seg[1])));
        }
        if (seg.length == 3 && seg[2].equals("publish")) {
            if (!own) return err(403, "只能发布自己的出装");
            o.put("published", true);
            return StubServer.Reply.ok(new JSONObject().put("item", item(o, active)));
        }
        return err(404, "not found");
    }

    // ---- viewer ----

    /** The viewer page: connects through the app's YBJNative bridge (signals mailbox). */
    private static final String VIEWER_HTML = "<!doctype html><html><head><meta charset='utf-8'><title>viewer</title></head>"
            + "<body style='margin:0;background:#000'><video id='v' autoplay playsinline></video><script>"
            + "window.__ybjTryAutoConnect=function(){try{var sid=window.__ybjSessionId;"
            + "var r=JSON.parse(YBJNative.fetchSignals(sid,-1));"
            + "var ok=(r.messages||[]).some(function(m){return m.role==='pc'&&m.type==='offer';});"
            + "if(ok){YBJNative.postSignal(sid,JSON.stringify({role:'phone',type:'answer',payload:{sdp:'v=0'}}));}"
            + "YBJNative.onConnState(ok?'ok':'failed');}catch(e){YBJNative.onConnState('failed');}};"
            + "</script></body></html>";

    /** Android adapter: the page hooks the native layer calls. */
    private static final String ADAPTER_JS = "window.__ybjInputLog=window.__ybjInputLog||[];"
            + "window.__ybjNativeInput=function(m){window.__ybjInputLog.push(m);};"
            + "window.__ybjSetMode=function(m){window.__ybjMode=m;};"
            + "window.__ybjSetBitrate=function(k){window.__ybjBitrate=k;};"
            + "window.__ybjRightClickAt=function(){window.__ybjNativeInput({t:'mouse',a:'rightclick',b:2});};"
            + "window.__ybjForceDisconnect=function(){window.__ybjDisconnected=true;};";
}
