/*
 * Stand-in backend (test code): the coin wallet and its transactions, the payment providers
 * (WeChat H5, Alipay H5 and pre-create, PayPal) with their order status, membership and cloud-PC
 * monthly packages, and the user's game orders. A plain payment stand-in: creating an order gives
 * a payment page served here that shows the order and waits; nothing here ever marks an order
 * paid (only test code does). An order seen paid is credited once: coins, or membership or cloud
 * time (membership as profile fields Account.data "profile.membershipLevel",
 * "profile.membershipExpireAt"; cloud time in Account.cloudPcBalanceSeconds).
 * Also registers the trial-voucher and feedback stand-ins.
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

final class WalletRoutes {
    private WalletRoutes() {
    }

    /** One purchasable plan of the backend's catalogue. */
    static final class Plan {
        final String id;
        final String name;
        final int priceFen;
        final int coins;
        final long cloudSeconds;
        final int membershipDays;

        Plan(String id, String name, int priceFen, int coins, long cloudSeconds, int membershipDays) {
            this.id = id;
            this.name = name;
            this.priceFen = priceFen;
            this.coins = coins;
            this.cloudSeconds = cloudSeconds;
            this.membershipDays = membershipDays;
        }
    }

    static final Map<String, Plan> PLANS = new LinkedHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(1000);

    static {
        add(new Plan("exp_month", "体验会员", 1990, 0, 0, 30));
        add(new Plan("std_month", "标准会员", 9900, 0, 0, 30));
        add(new Plan("pre_month", "年会员", 89900, 0, 0, 365));
        // 1 元 = 10 酱币
        add(new Plan("coins_60", "60 酱币", 600, 60, 0, 0));
        add(new Plan("coins_300", "300 酱币", 3000, 300, 0, 0));
        add(new Plan("coins_980", "980 酱币", 9800, 980, 0, 0));
        add(new Plan("coins_1980", "1980 酱币", 19800, 1980, 0, 0));
        add(new Plan("cloud_month_lite", "云电脑包月 · 轻享 60 小时", 4900, 0, 60 * 3600L, 0));
        add(new Plan("cloud_month_plus", "云电脑包月 · 畅玩 150 小时", 9900, 0, 150 * 3600L, 0));
    }

    private static void add(Plan p) {
        PLANS.put(p.id, p);
    }

    static void register(StubServer s) {
        s.route("POST", "/api/wechat/h5/create", req -> create(s, req, "wechat", "mwebUrl"));
        s.route("POST", "/api/alipay/h5/create", req -> create(s, req, "alipay", "wapUrl"));
        s.route("POST", "/api/alipay/precreate", req -> create(s, req, "alipay_qr", "codeUrl"));
        s.route("POST", "/api/paypal/create", req -> create(s, req, "paypal", "approvalUrl"));

        s.route("GET", "/api/order/status/([^/]+)", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            JSONObject o = orders(a).get(req.group(1));
            if (o == null) return StubServer.Reply.json(404, new JSONObject().put("error", "order not found"));
            settle(a);
            Object level = a.data.get("profile.membershipLevel");
            Object expire = a.data.get("profile.membershipExpireAt");
            return StubServer.Reply.ok(new JSONObject()
                    .put("orderId", o.getString("orderId"))
                    .put("orderNo", o.getString("orderNo"))
                    .put("status", o.getInt("status"))
                    .put("paidAt", o.optString("paidAt", null))
                    .put("amount", o.getInt("amountFen"))
                    .put("membership", new JSONObject().put("isActive", expire != null)
                            .put("level", level).put("expireAt", expire)));
        });
        s.route("GET", "/api/wallet/order/status/([^/]+)", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            JSONObject o = orders(a).get(req.group(1));
            if (o == null) return StubServer.Reply.json(404, new JSONObject().put("error", "order not found"));
            settle(a);
            return StubServer.Reply.ok(new JSONObject()
                    .put("orderId", o.getString("orderId"))
                    .put("status", o.getInt("status"))
                    .put("coins", o.getInt("coins"))
                    .put("balance", a.coins));
        });

        // The provider's page for an order: shows it and waits; it never completes a payment.
        s.route("GET", "/pay/page/([^/]+)", req -> {
            JSONObject o = null;
            for (Account a : s.accounts.values()) {
                o = orders(a).get(req.group(1));
                if (o != null) break;
            }
            if (o == null) return StubServer.Reply.json(404, new JSONObject().put("error", "order not found"));
            String back = o.optString("redirectUrl", "");
            if (back.isEmpty()) back = "prilara://pay/finish";
            return StubServer.Reply.html("<!doctype html><html><head><meta charset=\"utf-8\"><title>"
                    + esc(providerLabel(o.getString("provider"))) + "</title></head><body>"
                    + "<h3>" + esc(o.getString("planName")) + "</h3>"
                    + "<p>订单号：" + esc(o.getString("orderNo")) + "</p>"
                    + "<p>金额：¥" + String.format(Locale.US, "%.2f", o.getInt("amountFen") / 100.0) + "</p>"
                    + "<p>状态：" + (o.getInt("status") == 1 ? "已支付" : "待支付") + "</p>"
                    + "<p>支付服务替身页：订单不会自行完成支付。</p>"
                    + "<a href=\"" + esc(back) + "\">返回应用</a></body></html>");
        });

        s.route("GET", "/api/wallet/info", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            settle(a);
            long earned = 0;
            long spent = 0;
            for (JSONObject t : txns(a)) {
                long v = t.getLong("amount");
                if (v > 0) earned += v;
                else spent -= v;
            }
            return StubServer.Reply.ok(new JSONObject().put("wallet", new JSONObject()
                    .put("userId", a.uid)
                    .put("balance", a.coins)
                    .put("frozenBalance", 0)
                    .put("totalEarned", earned)
                    .put("totalSpent", spent)
                    .put("level", a.data.getOrDefault("profile.membershipLevel", "normal"))
                    .put("withdrawMinAmount", 1000)
                    .put("canWithdraw", a.coins >= 1000)));
        });
        s.route("GET", "/api/wallet/transactions", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            settle(a);
            int limit = parseInt(req.query.get("limit"), 20);
            List<JSONObject> all = txns(a);
            JSONArray items = new JSONArray();
            for (int i = all.size() - 1; i >= 0 && items.length() < limit; i--) items.put(all.get(i));
            return StubServer.Reply.ok(new JSONObject().put("items", items).put("total", all.size()));
        });

        s.route("GET", "/api/v1/game-live/my-orders", req -> {
            Account a = s.user(req);
            if (a == null) return unauthorized();
            String gameId = req.query.getOrDefault("gameId", "").trim();
            String gameName = req.query.getOrDefault("gameName", "").trim();
            List<JSONObject> match = new ArrayList<>();
            for (JSONObject o : a.gameOrders) {
                if (!gameId.isEmpty() && !gameId.equals(o.optString("gameId"))) continue;
                if (!gameName.isEmpty() && !o.optString("gameName").contains(gameName)) continue;
                match.add(o);
            }
            int page = Math.max(1, parseInt(req.query.get("page"), 1));
            int size = Math.max(1, parseInt(req.query.get("size"), 20));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < match.size() && out.length() < size; i++) out.put(match.get(i));
            return StubServer.Reply.ok(new JSONObject().put("orders", out).put("total", match.size())
                    .put("page", page).put("size", size));
        });

        VoucherRoutes.register(s);
        FeedbackRoutes.register(s);
    }

    private static StubServer.Reply create(StubServer s, StubServer.Req req, String provider, String urlKey)
            throws JSONException {
        Account a = s.user(req);
        if (a == null) return unauthorized();
        JSONObject body = req.json();
        Plan p = PLANS.get(body.optString("planId", ""));
        if (p == null) {
            return StubServer.Reply.json(400, new JSONObject().put("error", "unknown plan: " + body.optString("planId", "")));
        }
        long n = SEQ.incrementAndGet();
        String id = "P" + n;
        JSONObject o = new JSONObject()
                .put("orderId", id)
                .put("orderNo", "NO" + System.currentTimeMillis() + n)
                .put("planId", p.id)
                .put("planName", p.name)
                .put("provider", provider)
                .put("amountFen", p.priceFen)
                .put("coins", p.coins)
                .put("status", 0)
                .put("credited", false)
                .put("redirectUrl", body.optString("redirectUrl", ""))
                .put("createdAt", now());
        orders(a).put(id, o);
        s.record("pay.create", o);
        String host = req.header("Host");
        String url = "http://" + (host != null ? host : "127.0.0.1") + "/pay/page/" + id;
        return StubServer.Reply.ok(new JSONObject()
                .put("orderId", id)
                .put("orderNo", o.getString("orderNo"))
                .put("planName", p.name)
                .put("amount", p.priceFen / 100.0)
                .put("currency", "CNY")
                .put(urlKey, url));
    }

    /** The account's payment orders by id. */
    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> orders(Account a) {
        return (Map<String, JSONObject>) a.data.computeIfAbsent("pay.orders",
                k -> Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>()));
    }

    /** The account's wallet transactions, oldest first. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> txns(Account a) {
        return (List<JSONObject>) a.data.computeIfAbsent("wallet.txns",
                k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** Books a change of the coin balance (negative to spend) with its line in the history. */
    static synchronized void addTxn(Account a, String type, String title, long amount) throws JSONException {
        a.coins += amount;
        txns(a).add(new JSONObject()
                .put("id", "T" + SEQ.incrementAndGet())
                .put("type", type)
                .put("title", title)
                .put("amount", amount)
                .put("balanceAfter", a.coins)
                .put("createdAt", now()));
    }

    /** Credits every paid order that was not credited yet. */
    private static synchronized void settle(Account a) throws JSONException {
        List<JSONObject> list;
        synchronized (orders(a)) {
            list = new ArrayList<>(orders(a).values());
        }
        for (JSONObject o : list) {
            if (o.getInt("status") != 1 || o.getBoolean("credited")) continue;
            o.put("credited", true);
            if (!o.has("paidAt")) o.put("paidAt", now());
            Plan p = PLANS.get(o.getString("planId"));
            if (p.coins > 0) addTxn(a, "recharge", "充值 " + p.name, p.coins);
            if (p.cloudSeconds > 0) {
                a.cloudPcBalanceSeconds += p.cloudSeconds;
            }
            if (p.membershipDays > 0) {
                a.data.put("profile.membershipLevel", p.id);
                a.data.put("profile.membershipExpireAt", iso(System.currentTimeMillis() + p.membershipDays * 86_400_000L));
            }
        }
    }

    static StubServer.Reply unauthorized() throws JSONException {
        return StubServer.Reply.json(401, new JSONObject().put("error", "unauthorized").put("message", "请先登录"));
    }

    static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(ms));
    }

    private static String providerLabel(String provider) {
        switch (provider) {
            case "wechat": return "微信支付";
            case "paypal": return "PayPal";
            default: return "支付宝";
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
