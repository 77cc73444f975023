package com.prilara.app.ui.remoteplay;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.prilara.app.auth.TokenStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远程畅玩后端的阻塞 HTTP 调用（云电脑钱包 / 容量 / 排队 / 挂机，本机电脑发现 / 协助码 / 已装应用）。
 * 所有方法都须在后台线程调用；base 为 {@link RemotePlayActivity#resolveBackendBase} 的结果（以 "/" 结尾）。
 */
public final class RemotePlayCloudClient {

    private static final String TAG = "RemotePlayCloud";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String RP = "api/v1/remote-play/";

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    private RemotePlayCloudClient() {}

    // ---- 结果类型 ----

    /** 一次 HTTP 调用的结果：非 2xx 或网络失败 ok=false（网络失败 status=-1）。 */
    public static class HttpOutcome<T> {
        public final boolean ok;
        public final int status;
        public final T data;
        public final String errorMessage;

        public HttpOutcome(boolean ok, int status, T data, String errorMessage) {
            this.ok = ok;
            this.status = status;
            this.data = data;
            this.errorMessage = errorMessage;
        }
    }

    public static class QueueResult {
        public String sessionId;
        public boolean queued;
        public String queueTicket;
        public Integer queueRank;
        public String machineLabel;
    }

    public static class WalletInfo {
        public long balanceSeconds;
        public long freeSeconds;
        public long effectiveSeconds;
    }

    public static class PoolCapacity {
        public int total;
        public int idle;
        public int busy;
        public int queued;
    }

    public static class CapacityFetchResult {
        public int httpCode;
        public PoolCapacity capacity;
    }

    public static class SelfPc {
        public final String sessionId;
        public final String label;
        public final String machineId;
        public final boolean online;

        public SelfPc(String sessionId, String label, String machineId, boolean online) {
            this.sessionId = sessionId;
            this.label = label;
            this.machineId = machineId;
            this.online = online;
        }
    }

    public static class MineResult {
        public String sessionId;
        public boolean machineOnline;
        public String machineStatus;
        public int httpStatus;
        public String error;
    }

    public static class AssistGrantResult {
        public boolean ok;
        public String code;
        public String error;
        public int status;
    }

    public static class AssistJoinResult {
        public boolean ok;
        public String error;
        public int status;
        public String sessionId;
        public String machineName;
    }

    public static class InstalledAppsResult {
        public boolean ok;
        public List<InstalledApp> apps = new ArrayList<>();
        public String error;
    }

    public static class InstalledApp {
        public String name;
        public String logo;
        public String exePath;
        public String source;
    }

    // ---- 登录 ----

    /** 用 refreshToken 换新 accessToken 并保存；失败返回 ""。 */
    public static String refreshAccessToken(Context ctx, String base) {
        try {
            TokenStore store = new TokenStore(ctx.getApplicationContext());
            String rt = store.getRefreshToken();
            if (TextUtils.isEmpty(rt)) return "";
            JSONObject body = new JSONObject();
            body.put("refreshToken", rt);
            HttpOutcome<JSONObject> r = call("POST", url(base, "api/auth/refresh"), null, body);
            if (!r.ok || r.data == null) return "";
            String at = r.data.optString("accessToken", "").trim();
            String nextRt = r.data.optString("refreshToken", "").trim();
            if (at.isEmpty()) return "";
            store.saveTokens(at, nextRt.isEmpty() ? rt : nextRt);
            return at;
        } catch (Throwable t) {
            Log.w(TAG, "refreshAccessToken failed", t);
            return "";
        }
    }

    // ---- 云电脑 ----

    /** 云电脑时长；未知（请求失败）返回 null。 */
    public static WalletInfo fetchWallet(String base, String token) {
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "wallet"), token, null);
        if (!r.ok || r.data == null) return null;
        WalletInfo w = new WalletInfo();
        w.balanceSeconds = r.data.optLong("balanceSeconds", 0L);
        w.freeSeconds = r.data.optLong("freeSeconds", 0L);
        w.effectiveSeconds = r.data.optLong("effectiveSeconds", w.balanceSeconds + w.freeSeconds);
        return w;
    }

    /** 资源池容量；productionOnly 时不计测试节点。 */
    public static CapacityFetchResult fetchPoolCapacity(String base, String token, String poolType,
                                                        boolean productionOnly) {
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "cloud/capacity?poolType="
                + Uri.encode(poolType == null ? "" : poolType)
                + "&production=" + (productionOnly ? 1 : 0)), token, null);
        CapacityFetchResult res = new CapacityFetchResult();
        res.httpCode = r.status;
        JSONObject c = r.ok && r.data != null ? r.data.optJSONObject("capacity") : null;
        if (c != null) {
            PoolCapacity p = new PoolCapacity();
            p.total = c.optInt("total", 0);
            p.idle = c.optInt("idle", 0);
            p.busy = c.optInt("busy", 0);
            p.queued = c.optInt("queued", 0);
            res.capacity = p;
        }
        return res;
    }

    /** 申请云电脑：立即分配（sessionId）或进入排队（queueTicket）。 */
    public static HttpOutcome<QueueResult> enqueueCloud(String base, String token, String tier,
                                                        String poolType, String machineId) {
        JSONObject body = new JSONObject();
        try {
            body.put("tier", tier);
            body.put("poolType", poolType);
            if (!TextUtils.isEmpty(machineId)) body.put("machineId", machineId);
        } catch (Exception ignore) { }
        return toQueue(call("POST", url(base, RP + "cloud/enqueue"), token, body));
    }

    public static HttpOutcome<QueueResult> pollQueueTicket(String base, String token, String ticket) {
        return toQueue(call("GET", url(base, RP + "cloud/queue/" + Uri.encode(ticket)), token, null));
    }

    public static HttpOutcome<Boolean> cancelQueueTicket(String base, String token, String ticket) {
        return toBool(call("POST", url(base, RP + "cloud/queue/" + Uri.encode(ticket) + "/cancel"),
                token, new JSONObject()), "cancelled");
    }

    /** 测试 / 沙箱节点的标签。 */
    public static boolean isSandboxMachineLabel(String label) {
        if (label == null) return false;
        String l = label.trim().toLowerCase(Locale.ROOT);
        return l.contains("sandbox") || l.contains("test") || l.contains("测试");
    }

    /** 登录失效的提示文本（含「登录已过期，请重新登录」与 401 / token 过期）。 */
    public static boolean isAuthExpiredMessage(String msg) {
        if (msg == null) return false;
        String m = msg.toLowerCase(Locale.ROOT);
        return m.contains("登录已过期") || m.contains("重新登录") || m.contains("401")
                || m.contains("unauthorized") || m.contains("token expired")
                || m.contains("token has expired") || m.contains("jwt expired")
                || m.contains("invalid token");
    }

    /**
     * 等 PC 在会话信令里发出 maxOfferAgeMs 内的新 offer：已有新鲜 offer 立即返回 true，
     * 否则发一次 need_offer 后轮询，至多 timeoutMs。
     */
    public static boolean waitForFreshSessionPcOffer(String base, String token, String sid,
                                                     long timeoutMs, long maxOfferAgeMs) {
        long gen0 = peekOfferGen(base, token, sid);
        if (gen0 > 0 && System.currentTimeMillis() - gen0 <= maxOfferAgeMs) return true;
        postNeedOffer(base, token, sid, false, "cloud-fresh-offer");
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(300L);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return false;
            }
            long g = peekOfferGen(base, token, sid);
            if (g > gen0 && System.currentTimeMillis() - g <= maxOfferAgeMs) return true;
        }
        return false;
    }

    /** 会话信令中 PC 角色 offer 的最大 payload.gen（毫秒），没有为 0。 */
    static long peekOfferGen(String base, String token, String sid) {
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "sessions/" + Uri.encode(sid)
                + "/signals?after=-1"), token, null);
        if (!r.ok || r.data == null) return 0L;
        JSONArray arr = r.data.optJSONArray("messages");
        long best = 0L;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject m = arr.optJSONObject(i);
            if (m == null || !"offer".equals(m.optString("type")) || !"pc".equals(m.optString("role"))) continue;
            JSONObject p = m.optJSONObject("payload");
            if (p != null) best = Math.max(best, p.optLong("gen", 0L));
        }
        return best;
    }

    static boolean postNeedOffer(String base, String token, String sid, boolean force, String reason) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "need_offer");
            payload.put("force", force);
            payload.put("reason", reason);
            JSONObject body = new JSONObject();
            body.put("role", "phone");
            body.put("type", "ping");
            body.put("payload", payload);
            return call("POST", url(base, RP + "sessions/" + Uri.encode(sid) + "/signals"), token, body).ok;
        } catch (Exception e) {
            return false;
        }
    }

    /** 服务端记录的本账号挂机云电脑 sessionId。 */
    public static List<String> fetchParkedRentSessions(String base, String token) {
        List<String> out = new ArrayList<>();
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "sessions/parked"), token, null);
        JSONArray arr = r.ok && r.data != null ? r.data.optJSONArray("sessionIds") : null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            String s = arr.optString(i, "");
            if (!TextUtils.isEmpty(s)) out.add(s);
        }
        return out;
    }

    /** 结束会话并释放节点；force 时连挂机中的会话一并结束。 */
    public static HttpOutcome<Boolean> endSession(String base, String token, String sid, boolean force) {
        JSONObject body = new JSONObject();
        try { body.put("force", force); } catch (Exception ignore) { }
        return toBool(call("POST", url(base, RP + "sessions/" + Uri.encode(sid) + "/end"), token, body), "ended");
    }

    /** 挂机：保留节点（持续计费），稍后可恢复。 */
    public static HttpOutcome<Boolean> parkSession(String base, String token, String sid) {
        return toBool(call("POST", url(base, RP + "sessions/" + Uri.encode(sid) + "/park"), token,
                new JSONObject()), "parked");
    }

    public static HttpOutcome<Boolean> unparkSession(String base, String token, String sid) {
        return toBool(call("POST", url(base, RP + "sessions/" + Uri.encode(sid) + "/unpark"), token,
                new JSONObject()), "unparked");
    }

    public static HttpOutcome<Boolean> isSessionActive(String base, String token, String sid) {
        return toBool(call("GET", url(base, RP + "sessions/" + Uri.encode(sid)), token, null), "active");
    }

    /** 资源池中在线、空闲的正式（非测试）节点 id；没有返回 null。 */
    public static String pickPreferredProductionMachineId(String base, String token, String poolType) {
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "machines?poolType="
                + Uri.encode(poolType == null ? "" : poolType)), token, null);
        JSONArray arr = r.ok && r.data != null ? r.data.optJSONArray("machines") : null;
        String fallback = null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject m = arr.optJSONObject(i);
            if (m == null || !m.optBoolean("online", false)) continue;
            if (isSandboxMachineLabel(m.optString("label", ""))) continue;
            String id = m.optString("machineId", "");
            if (TextUtils.isEmpty(id)) continue;
            if (m.optBoolean("idle", false)) return id;
            if (fallback == null) fallback = id;
        }
        return fallback;
    }

    // ---- 本机电脑 ----

    public static List<SelfPc> fetchMyMachines(String base, String token) {
        return selfPcs(call("GET", url(base, RP + "self/machines"), token, null), "machines");
    }

    public static List<SelfPc> fetchSelfSessionList(String base, String token) {
        return selfPcs(call("GET", url(base, RP + "self/sessions"), token, null), "sessions");
    }

    /** 本账号当前在线的本机桌面会话（不走缓存）；401 时刷新一次登录再试。 */
    public static MineResult fetchActiveSelfSessionFresh(Context ctx, String base, String token) {
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "self/active"), token, null);
        if (r.status == 401 && ctx != null) {
            String fresh = refreshAccessToken(ctx, base);
            if (!TextUtils.isEmpty(fresh)) r = call("GET", url(base, RP + "self/active"), fresh, null);
        }
        MineResult m = new MineResult();
        m.httpStatus = r.status;
        if (r.ok && r.data != null) {
            m.sessionId = emptyToNull(r.data.optString("sessionId", ""));
            m.machineOnline = r.data.optBoolean("machineOnline", false);
            m.machineStatus = r.data.optString("machineStatus", "");
        } else {
            m.error = r.errorMessage;
        }
        return m;
    }

    public static HttpOutcome<Boolean> deleteMyMachine(String base, String token, String machineId) {
        return toBool(call("DELETE", url(base, RP + "self/machines/" + Uri.encode(machineId)), token, null),
                "deleted");
    }

    /**
     * hint 为空：本账号在线桌面的 sessionId；否则 hint（sessionId 或连接码）属于本账号时返回对应 sessionId，
     * 不属于返回 null。
     */
    public static String resolveSelfDesktopSession(String base, String token, String hint) {
        String q = TextUtils.isEmpty(hint) ? "" : "?hint=" + Uri.encode(hint.replaceAll("\\s+", ""));
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "self/resolve" + q), token, null);
        if (!r.ok || r.data == null) return null;
        return emptyToNull(r.data.optString("sessionId", ""));
    }

    public static HttpOutcome<Boolean> wakeSelfSession(String base, String token, String sid) {
        return toBool(call("POST", url(base, RP + "self/" + Uri.encode(sid) + "/wake"), token,
                new JSONObject()), "woken");
    }

    /** 连接码显示形式：纯数字每 3 位空一格（123 456），其余原样。 */
    public static String formatConnectCode(String sid) {
        if (sid == null) return "";
        String s = sid.trim();
        if (!s.matches("\\d{4,}")) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && i % 3 == 0) sb.append(' ');
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    public static AssistGrantResult createAssistGrant(String base, String token, String sid) {
        JSONObject body = new JSONObject();
        try { body.put("sessionId", sid); } catch (Exception ignore) { }
        HttpOutcome<JSONObject> r = call("POST", url(base, RP + "assist/grant"), token, body);
        AssistGrantResult g = new AssistGrantResult();
        g.status = r.status;
        g.code = r.data != null ? emptyToNull(r.data.optString("code", "")) : null;
        g.ok = r.ok && g.code != null;
        g.error = r.ok ? (g.ok ? null : "未返回协助码") : r.errorMessage;
        return g;
    }

    public static AssistJoinResult joinAssist(String base, String token, String code) {
        JSONObject body = new JSONObject();
        try { body.put("code", code == null ? "" : code.trim()); } catch (Exception ignore) { }
        HttpOutcome<JSONObject> r = call("POST", url(base, RP + "assist/join"), token, body);
        AssistJoinResult j = new AssistJoinResult();
        j.status = r.status;
        j.ok = r.ok;
        j.error = r.errorMessage;
        if (r.data != null) {
            j.sessionId = emptyToNull(r.data.optString("sessionId", ""));
            j.machineName = emptyToNull(r.data.optString("machineName", ""));
        }
        return j;
    }

    public static InstalledAppsResult fetchInstalledApps(String base, String token, String sid) {
        HttpOutcome<JSONObject> r = call("GET", url(base, RP + "sessions/" + Uri.encode(sid)
                + "/installed-apps"), token, null);
        InstalledAppsResult res = new InstalledAppsResult();
        res.ok = r.ok;
        res.error = r.errorMessage;
        JSONArray arr = r.ok && r.data != null ? r.data.optJSONArray("apps") : null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null || TextUtils.isEmpty(o.optString("name", ""))) continue;
            InstalledApp a = new InstalledApp();
            a.name = o.optString("name");
            a.logo = o.optString("logo", "");
            a.exePath = o.optString("exePath", "");
            a.source = o.optString("source", "");
            res.apps.add(a);
        }
        return res;
    }

    // ---- HTTP ----

    private static String url(String base, String path) {
        String b = base == null ? "" : base.trim();
        if (!b.endsWith("/")) b += "/";
        return b + path;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s) ? null : s;
    }

    /**
     * 发出请求，返回状态码与 JSON 正文。2xx 且正文 ok 不为 false 才算成功；错误文本取 error / message / msg。
     */
    static HttpOutcome<JSONObject> call(String method, String url, String token, JSONObject body) {
        try {
            Request.Builder b = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(token)) b.header("Authorization", "Bearer " + token);
            if ("GET".equals(method)) {
                b.get();
            } else if ("DELETE".equals(method)) {
                b.delete();
            } else {
                b.method(method, RequestBody.create(body == null ? "{}" : body.toString(), JSON));
            }
            try (Response resp = HTTP.newCall(b.build()).execute()) {
                String text = resp.body() != null ? resp.body().string() : "";
                JSONObject o = null;
                try {
                    if (text.trim().startsWith("{")) o = new JSONObject(text);
                } catch (Exception ignore) { }
                boolean ok = resp.isSuccessful() && (o == null || o.optBoolean("ok", true));
                String err = null;
                if (!ok) {
                    if (o != null) {
                        err = o.optString("error", "");
                        if (err.isEmpty()) err = o.optString("message", "");
                        if (err.isEmpty()) err = o.optString("msg", "");
                    }
                    if (TextUtils.isEmpty(err)) err = resp.code() == 401 ? "登录已过期，请重新登录" : "HTTP " + resp.code();
                }
                return new HttpOutcome<>(ok, resp.code(), o, err);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, method + " " + url + " failed", e);
            return new HttpOutcome<>(false, -1, null, e.getMessage() != null ? e.getMessage() : "网络错误");
        }
    }

    private static HttpOutcome<QueueResult> toQueue(HttpOutcome<JSONObject> r) {
        QueueResult q = null;
        if (r.data != null) {
            q = new QueueResult();
            q.sessionId = emptyToNull(r.data.optString("sessionId", ""));
            q.queued = r.data.optBoolean("queued", false);
            q.queueTicket = emptyToNull(r.data.optString("queueTicket", ""));
            q.queueRank = r.data.has("queueRank") && !r.data.isNull("queueRank")
                    ? r.data.optInt("queueRank") : null;
            q.machineLabel = emptyToNull(r.data.optString("machineLabel", ""));
        }
        return new HttpOutcome<>(r.ok, r.status, r.ok ? q : null, r.errorMessage);
    }

    private static HttpOutcome<Boolean> toBool(HttpOutcome<JSONObject> r, String key) {
        Boolean v = r.ok && r.data != null ? r.data.optBoolean(key, false) : null;
        return new HttpOutcome<>(r.ok, r.status, v, r.errorMessage);
    }

    private static List<SelfPc> selfPcs(HttpOutcome<JSONObject> r, String key) {
        List<SelfPc> out = new ArrayList<>();
        JSONArray arr = r.ok && r.data != null ? r.data.optJSONArray(key) : null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            out.add(new SelfPc(emptyToNull(o.optString("sessionId", "")), emptyToNull(o.optString("label", "")),
                    emptyToNull(o.optString("machineId", "")), o.optBoolean("online", false)));
        }
        return out;
    }
}
