/*
 * Stand-in backend (test code): user feedback and the customer-service desk. Feedback sent from
 * the feedback screen gets the desk's acknowledgement as its reply, naming what it was about;
 * share-review entries (trial-voucher task) wait as "pending" for a human review that the
 * stand-in does not do.
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class FeedbackRoutes {
    private FeedbackRoutes() {
    }

    static void register(StubServer s) {
        List<JSONObject> all = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger seq = new AtomicInteger();

        // The feedback screen: the desk answers at once with an acknowledgement.
        s.route("POST", "/feedback", req -> {
            JSONObject body = req.json();
            String content = body.optString("content", "").trim();
            if (content.isEmpty()) {
                return StubServer.Reply.json(400, new JSONObject().put("success", false).put("message", "content required"));
            }
            JSONObject f = store(s, req, all, seq, body, content);
            String topic = content.split("\n")[0];
            if (topic.length() > 20) topic = topic.substring(0, 20) + "…";
            f.put("status", "replied").put("reply", "您好，关于「" + topic + "」的反馈已收到，我们会尽快处理，感谢支持！");
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("id", f.getInt("id")));
        });

        // Share reviews and other entries that wait for a person.
        s.route("POST", "/api/feedback", req -> {
            JSONObject body = req.json();
            String content = body.optString("content", "").trim();
            if (content.isEmpty()) {
                return StubServer.Reply.ok(new JSONObject().put("ok", false).put("error", "content required"));
            }
            JSONObject f = store(s, req, all, seq, body, content);
            f.put("status", "pending").put("reply", "");
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("status", "success").put("id", f.getInt("id")));
        });

        s.route("GET", "/api/admin/feedback", req -> {
            String uid = req.query.getOrDefault("user_id", "").trim();
            Account a = s.user(req);
            if (uid.isEmpty() && a != null) uid = a.uid;
            if (uid.isEmpty()) {
                return StubServer.Reply.json(400, new JSONObject().put("success", false).put("message", "user_id required"));
            }
            int size = Math.max(1, WalletRoutes.parseInt(req.query.get("size"), 20));
            int page = Math.max(1, WalletRoutes.parseInt(req.query.get("page"), 1));
            List<JSONObject> mine = select(all, "userId", uid);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * size; i < mine.size() && data.length() < size; i++) {
                JSONObject f = mine.get(i);
                data.put(new JSONObject().put("id", f.getInt("id")).put("content", f.getString("content"))
                        .put("reply", f.getString("reply")).put("createdAt", f.getString("createdAt")));
            }
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("data", data));
        });

        s.route("GET", "/api/feedback/mine", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            JSONArray items = new JSONArray();
            for (JSONObject f : select(all, "accountUid", a.uid)) {
                items.put(new JSONObject().put("id", f.getInt("id")).put("status", f.getString("status"))
                        .put("reply", f.getString("reply")).put("content", f.getString("content"))
                        .put("createdAt", f.getString("createdAt")));
            }
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("items", items));
        });
    }

    private static JSONObject store(StubServer s, StubServer.Req req, List<JSONObject> all, AtomicInteger seq,
                                    JSONObject body, String content) throws JSONException {
        Account a = s.user(req);
        String uid = body.optString("userId", body.optString("user_id", "")).trim();
        if (uid.isEmpty() && a != null) uid = a.uid;
        JSONObject f = new JSONObject()
                .put("id", seq.incrementAndGet())
                .put("userId", uid)
                .put("accountUid", a != null ? a.uid : "")
                .put("source", body.optString("source", ""))
                .put("content", content)
                .put("createdAt", WalletRoutes.now());
        all.add(f);
        s.record("feedback", f);
        return f;
    }

    /** Entries whose field equals the value, newest first. */
    private static List<JSONObject> select(List<JSONObject> all, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (all) {
            for (JSONObject f : all) {
                if (value.equals(f.optString(field))) out.add(0, f);
            }
        }
        return out;
    }
}
