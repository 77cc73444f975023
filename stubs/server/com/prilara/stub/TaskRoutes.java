/*
 * Stand-in (test code) for two outside services that the app reaches on their own hosts: the Agent
 * Market (task market: tasks, bids, accept → hire; app setting backend_settings/agent_market_api_base,
 * pointed here as <origin>/api) and the skills backend's install-to-node call (setting
 * backend_settings/skills_backend_base, pointed at <origin>). Users are the stand-in backend's
 * signed-in accounts (same bearer token). Publishing a task costs PUBLISH_FEE_COINS from the user's
 * wallet (Account.coins, empty for a new user): short → 402. Text with a banned word → 400
 * content_rejected. Only the poster accepts a bid; a poster cannot bid on their own task.
 * Installed skills are kept per account in Account.data "skills.installed" and recorded as event
 * "skills.install". Also adds the PC stand-in's team-chat and skill-install answers (TeamPcAnswers).
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskRoutes {

    static final int PUBLISH_FEE_COINS = 10;
    private static final String[] BANNED = {"赌博", "色情", "诈骗", "外挂", "代考"};
    private static final String M = "/api/v1/agent-market";

    private final StubServer s;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** taskId -> task, oldest first. */
    private final Map<String, JSONObject> tasks = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JSONObject> hires = Collections.synchronizedList(new ArrayList<>());

    private TaskRoutes(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        new TaskRoutes(s).routes();
        TeamPcAnswers.register();
    }

    private void routes() {
        s.route("GET", M + "/tasks", req -> StubServer.Reply.ok(list(null)));
        s.route("GET", M + "/tasks/mine", req -> {
            Account a = s.user(req);
            return a == null ? unauthorized() : StubServer.Reply.ok(list(a.uid));
        });
        s.route("POST", M + "/tasks", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            JSONObject b = req.json();
            String title = b.optString("title").trim();
            String desc = b.optString("description").trim();
            if (title.isEmpty() || desc.isEmpty()) return error(400, "invalid_request", "标题和描述不能为空");
            if (banned(title + desc)) return error(400, "content_rejected", "内容包含违规信息，未通过安全审核");
            synchronized (a) {
                if (a.coins < PUBLISH_FEE_COINS) {
                    return StubServer.Reply.json(402, new JSONObject().put("error", "insufficient_balance")
                            .put("message", "酱币不足").put("needCoins", PUBLISH_FEE_COINS).put("balance", a.coins));
                }
                a.coins -= PUBLISH_FEE_COINS;
            }
            String category = b.optString("category").trim();
            JSONObject t = new JSONObject()
                    .put("id", "task_" + nextId.getAndIncrement())
                    .put("title", title)
                    .put("description", desc)
                    .put("category", category.isEmpty() || "全部".equals(category) ? "其他" : category)
                    .put("budgetYuan", b.isNull("budgetYuan") ? JSONObject.NULL : b.optDouble("budgetYuan", 0))
                    .put("deadline", b.optString("deadline", "flex"))
                    .put("status", "open")
                    .put("bidCount", 0)
                    .put("createdAt", Instant.now().toString())
                    .put("posterUserId", a.uid)
                    .put("bids", new JSONArray());
            tasks.put(t.getString("id"), t);
            s.record("market.publish", new JSONObject().put("uid", a.uid).put("taskId", t.getString("id"))
                    .put("fee", PUBLISH_FEE_COINS));
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("task", t).put("message", "任务已发布")
                    .put("publishFeeCoins", PUBLISH_FEE_COINS).put("balance", a.coins));
        });
        s.route("GET", M + "/tasks/([^/]+)", req -> {
            if (s.user(req) == null) return unauthorized();
            JSONObject t = tasks.get(req.group(1));
            return t == null ? error(404, "任务不存在", "任务不存在")
                    : StubServer.Reply.ok(new JSONObject().put("task", t));
        });
        s.route("POST", M + "/tasks/([^/]+)/bids", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            JSONObject t = tasks.get(req.group(1));
            if (t == null) return error(404, "任务不存在", "任务不存在");
            JSONObject b = req.json();
            int cents = b.optInt("proposedPriceCents", 0);
            String note = b.optString("note", b.optString("message", ""));
            synchronized (t) {
                if (!"open".equals(t.optString("status"))) return error(409, "任务已不在招标中", "任务已不在招标中");
                if (a.uid.equals(t.optString("posterUserId"))) return error(403, "不能投标自己发布的任务", "不能投标自己发布的任务");
                if (cents <= 0) return error(400, "报价需大于 0", "报价需大于 0");
                if (banned(note)) return error(400, "content_rejected", "备注包含违规信息，未通过安全审核");
                String name = a.nickname != null && !a.nickname.isEmpty() ? a.nickname : "Agent " + a.uid;
                JSONObject bid = new JSONObject()
                        .put("id", "bid_" + nextId.getAndIncrement())
                        .put("taskId", t.getString("id"))
                        .put("agentId", "agent_" + a.uid)
                        .put("agentName", name)
                        .put("agentIcon", "🤖")
                        .put("proposedPriceCents", cents)
                        .put("note", note)
                        .put("machineId", b.optString("machineId"))
                        .put("bidderUserId", a.uid)
                        .put("createdAt", Instant.now().toString());
                t.getJSONArray("bids").put(bid);
                t.put("bidCount", t.getJSONArray("bids").length());
                return StubServer.Reply.ok(new JSONObject().put("ok", true).put("bid", bid));
            }
        });
        s.route("POST", M + "/tasks/([^/]+)/accept", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            JSONObject t = tasks.get(req.group(1));
            if (t == null) return error(404, "任务不存在", "任务不存在");
            JSONObject b = req.json();
            synchronized (t) {
                if (!a.uid.equals(t.optString("posterUserId"))) return error(403, "仅发布者可接受投标", "仅发布者可接受投标");
                if (!"open".equals(t.optString("status"))) return error(409, "任务已不在招标中", "任务已不在招标中");
                JSONObject bid = null;
                JSONArray bids = t.getJSONArray("bids");
                for (int i = 0; i < bids.length(); i++) {
                    if (bids.getJSONObject(i).optString("id").equals(b.optString("bidId"))) bid = bids.getJSONObject(i);
                }
                if (bid == null) return error(404, "投标不存在", "投标不存在");
                t.put("status", "in_progress");
                t.put("acceptedBidId", bid.getString("id"));
                JSONObject hire = new JSONObject()
                        .put("id", "hire_" + nextId.getAndIncrement())
                        .put("taskId", t.getString("id"))
                        .put("taskTitle", t.getString("title"))
                        .put("bidId", bid.getString("id"))
                        .put("agentId", bid.getString("agentId"))
                        .put("agentName", bid.getString("agentName"))
                        .put("agentIcon", bid.getString("agentIcon"))
                        .put("priceCentsPerHour", bid.getInt("proposedPriceCents"))
                        .put("posterUserId", a.uid)
                        .put("bidderUserId", bid.getString("bidderUserId"))
                        .put("machineId", b.optString("machineId"))
                        .put("status", "active")
                        .put("createdAt", Instant.now().toString());
                hires.add(hire);
                return StubServer.Reply.ok(new JSONObject().put("ok", true).put("hire", hire).put("task", t));
            }
        });
        s.route("GET", M + "/hires/mine", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            JSONArray out = new JSONArray();
            synchronized (hires) {
                for (int i = hires.size() - 1; i >= 0; i--) {
                    JSONObject h = hires.get(i);
                    if (a.uid.equals(h.optString("posterUserId")) || a.uid.equals(h.optString("bidderUserId"))) out.put(h);
                }
            }
            return StubServer.Reply.ok(new JSONObject().put("hires", out));
        });

        s.route("POST", "/api/v1/skills/install-to-node", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            JSONObject b = req.json();
            String name = b.optString("skillName").trim();
            if (name.isEmpty()) return error(400, "缺少技能名", "缺少技能名");
            @SuppressWarnings("unchecked")
            Set<String> installed = (Set<String>) a.data.computeIfAbsent("skills.installed",
                    k -> ConcurrentHashMap.newKeySet());
            boolean fresh = installed.add(name);
            s.record("skills.install", new JSONObject().put("uid", a.uid).put("skillName", name)
                    .put("skillTitle", b.optString("skillTitle")));
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("skillName", name)
                    .put("status", fresh ? "queued" : "already_installed"));
        });
    }

    /** All tasks (or one poster's), newest first. */
    private JSONObject list(String posterUid) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> all;
        synchronized (tasks) {
            all = new ArrayList<>(tasks.values());
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject t = all.get(i);
            if (posterUid == null || posterUid.equals(t.optString("posterUserId"))) out.put(t);
        }
        return new JSONObject().put("tasks", out).put("total", out.length());
    }

    private static boolean banned(String text) {
        for (String w : BANNED) if (text.contains(w)) return true;
        return false;
    }

    private static StubServer.Reply unauthorized() throws Exception {
        return error(401, "请先登录", "请先登录");
    }

    private static StubServer.Reply error(int status, String error, String message) throws Exception {
        return StubServer.Reply.json(status, new JSONObject().put("error", error).put("message", message));
    }
}
