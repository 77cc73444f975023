/*
 * Stand-in backend (test code): the game trial vouchers. A new account holds none; vouchers come
 * only through the app's flows: the newbie pack (once per account), the 7-day check-in (at most
 * once in six days: after the first, the app's streak needs six) and the task rewards when their
 * task is reached. Consuming needs the balance;
 * a refund gives back at most what was consumed and not yet refunded.
 */
package com.prilara.stub;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

final class VoucherRoutes {
    private VoucherRoutes() {
    }

    /** One account's vouchers. */
    static final class State {
        int balance;
        int refundable;
        long lastCheckinGrant;
        final Set<String> once = new HashSet<>();
    }

    static State state(Account a) {
        return (State) a.data.computeIfAbsent("vouchers", k -> new State());
    }

    static void register(StubServer s) {
        s.route("GET", "/api/game/trial-vouchers", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("balance", state(a).balance));
        });

        s.route("POST", "/api/game/trial-vouchers/(grant|consume|refund)", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            JSONObject body = req.json();
            int n = body.optInt("n", 0);
            String note = body.optString("note", "");
            State st = state(a);
            String error = null;
            synchronized (st) {
                if (n <= 0) {
                    error = "bad_count";
                } else if ("grant".equals(req.group(1))) {
                    error = grant(st, n, note);
                } else if ("consume".equals(req.group(1))) {
                    if (st.balance < n) {
                        error = "insufficient";
                    } else {
                        st.balance -= n;
                        st.refundable += n;
                    }
                } else if (st.refundable < n) {
                    error = "nothing_to_refund";
                } else {
                    st.refundable -= n;
                    st.balance += n;
                }
            }
            JSONObject event = new JSONObject().put("uid", a.uid).put("n", n).put("note", note)
                    .put("ok", error == null).put("balance", st.balance);
            s.record("vouchers." + req.group(1), event);
            JSONObject out = new JSONObject().put("ok", error == null).put("balance", st.balance);
            if (error != null) out.put("error", error);
            return StubServer.Reply.ok(out);
        });

        s.route("GET", "/api/game/trial-vouchers/tasks/status", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            State st = state(a);
            int days = days(a);
            return StubServer.Reply.ok(new JSONObject()
                    .put("ok", true)
                    .put("balance", st.balance)
                    .put("inviteCode", inviteCode(a))
                    .put("t2", new JSONObject().put("days", days).put("done", days >= 7)
                            .put("claimed", st.once.contains("task_t2")))
                    .put("t3", new JSONObject().put("hours", 0).put("done", false)
                            .put("claimed", st.once.contains("task_t3")))
                    .put("t4", new JSONObject().put("validInvites", 0).put("claimed", 0).put("unclaimed", 0))
                    .put("t6", new JSONObject().put("memberInvites", 0).put("done", false)
                            .put("claimed", st.once.contains("task_t6"))));
        });

        s.route("POST", "/api/game/trial-vouchers/tasks/claim", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            String task = req.json().optString("task", "");
            State st = state(a);
            String error;
            int granted = 0;
            synchronized (st) {
                if (!task.matches("t[2346]")) {
                    error = "unknown_task";
                } else if (st.once.contains("task_" + task)) {
                    error = "already_claimed";
                } else if ("t4".equals(task)) {
                    error = "nothing_to_claim"; // no invites recorded by this stand-in
                } else if ("t2".equals(task) && days(a) >= 7) {
                    error = null;
                    granted = 1;
                } else {
                    error = "not_reached";
                }
                if (error == null) {
                    st.once.add("task_" + task);
                    st.balance += granted;
                }
            }
            JSONObject out = new JSONObject().put("ok", error == null).put("balance", st.balance)
                    .put("granted", granted);
            if (error != null) out.put("error", error);
            return StubServer.Reply.ok(out);
        });
    }

    /** Applies a grant by its reason; returns the refusal, or null when granted. */
    private static String grant(State st, int n, String note) {
        long now = System.currentTimeMillis();
        if ("newbie_pack".equals(note)) {
            if (n != 1) return "bad_count";
            if (!st.once.add(note)) return "already_claimed";
        } else if ("checkin_7days".equals(note)) {
            if (n != 1) return "bad_count";
            if (now - st.lastCheckinGrant < 6 * 86_400_000L) return "not_reached";
            st.lastCheckinGrant = now;
        } else {
            return "not_allowed";
        }
        st.balance += n;
        return null;
    }

    /** Whole days since the account was registered. */
    private static int days(Account a) {
        return (int) ((System.currentTimeMillis() - a.createdAt) / 86_400_000L);
    }

    private static String inviteCode(Account a) {
        return "YBJ-" + Integer.toHexString(a.uid.hashCode() & 0xfffff).toUpperCase();
    }
}
