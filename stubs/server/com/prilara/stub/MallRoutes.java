/*
 * Stand-in backend (test code): the game mall. A catalogue of games (paging, sort, search,
 * detail), exclusive-account purchase paid from the coin wallet (402 when it is short; a new
 * user's wallet is empty), account delivery by the suppliers (the "gogo" supplier delivers
 * later), the shared trial stock, the cloud-play account link (sync-php-account, hewan link and
 * launch) and the start / trial-start commands, which are recorded for the user's PC
 * ("mall.start-game", "mall.rungg"). Covers are small images drawn here.
 * The order list itself (my-orders) is served by WalletRoutes from Account.gameOrders.
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class MallRoutes {
    private MallRoutes() {
    }

    /** One catalogue game. */
    static final class Game {
        final String id;
        final String name;
        final String[] tags;
        final String platform;
        final double price;
        final double official;
        final double score;
        final int hot;
        final String published;
        /** Exclusive accounts left to sell; the supplier that delivers them. */
        int accounts;
        final String supplier;
        /** Shared trial stock (slots), its product id and name as the trial pool knows it; 0 = none. */
        final int trialSlots;
        final String poolName;
        boolean trialable;

        Game(String id, String name, String[] tags, String platform, double price, double official,
             double score, int hot, String published, int accounts, String supplier, boolean trialable,
             int trialSlots, String poolName) {
            this.id = id;
            this.name = name;
            this.tags = tags;
            this.platform = platform;
            this.price = price;
            this.official = official;
            this.score = score;
            this.hot = hot;
            this.published = published;
            this.accounts = accounts;
            this.supplier = supplier;
            this.trialable = trialable;
            this.trialSlots = trialSlots;
            this.poolName = poolName;
        }

        String poolId() {
            return "pool-" + id;
        }
    }

    static final Map<String, Game> GAMES = new LinkedHashMap<>();
    /** Trial pool product id → uids holding a slot. */
    private static final Map<String, Set<String>> SLOTS = new LinkedHashMap<>();
    /** openGgId → {uid, productId, gameName, hours}. */
    private static final Map<String, JSONObject> TRIALS = new LinkedHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(5000);
    /** How long the later supplier takes to deliver an account. */
    static final long LATE_DELIVERY_MS = 8000;
    private static final ScheduledExecutorService DELIVERY = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-mall-delivery");
        t.setDaemon(true);
        return t;
    });

    static {
        add(new Game("g1001", "星海远征", new String[]{"动作", "冒险", "开放世界"}, "steam", 39.9, 128, 9.2, 980,
                "2024-11-02", 100, "yjw_game_sku", true, 3, "星海远征"));
        add(new Game("g1002", "雾岛迷踪", new String[]{"冒险", "解谜", "独立"}, "1", 19.9, 58, 8.7, 610,
                "2023-06-18", 100, "yjw_game_sku", false, 0, null));
        add(new Game("g1003", "钢铁前线", new String[]{"射击", "多人", "合作"}, "steam", 29.9, 98, 8.9, 870,
                "2024-03-09", 100, "yjw_game_sku", true, 2, "钢铁前线"));
        add(new Game("g1004", "田园物语", new String[]{"模拟", "休闲"}, "Epic", 12.5, 0, 8.1, 420,
                "2022-09-01", 100, "yjw_game_sku", false, 0, null));
        add(new Game("g1005", "王城纪元", new String[]{"策略", "角色扮演"}, "steam", 45, 45, 9.0, 530,
                "2025-01-10", 100, "yjw_game_sku", false, 0, null));
        add(new Game("g1006", "极速狂飙", new String[]{"体育", "竞速", "多人"}, "steam", 24.9, 68, 8.3, 700,
                "2023-12-12", 100, "yjw_game_sku", true, 0, null));
        add(new Game("g1007", "暗夜回廊", new String[]{"恐怖", "冒险", "独立"}, "steam", 15.8, 48, 8.8, 350,
                "2024-10-31", 100, "yjw_game_sku", false, 0, null));
        add(new Game("g1008", "深渊勇者", new String[]{"角色扮演", "动作", "合作"}, "steam", 59, 198, 9.4, 920,
                "2025-02-14", 100, "gogo", false, 0, null));
        add(new Game("g1009", "像素农场", new String[]{"休闲", "模拟", "独立"}, "steam", 9.9, 36, 8.5, 280,
                "2021-05-20", 100, "yjw_game_sku", false, 0, null));
        add(new Game("g1010", "绝地求生", new String[]{"射击", "多人", "竞技"}, "steam", 35, 98, 8.0, 990,
                "2022-01-12", 100, "yjw_game_sku", true, 4, "PUBG"));
        add(new Game("g1011", "远古文明", new String[]{"策略", "模拟"}, "Epic", 32, 88, 8.6, 300,
                "2024-07-07", 0, "yjw_game_sku", false, 0, null));
        add(new Game("g1012", "星际足球", new String[]{"体育", "多人"}, "steam", 18, 60, 7.9, 200,
                "2023-02-02", 100, "yjw_game_sku", false, 0, null));
    }

    private static void add(Game g) {
        GAMES.put(g.id, g);
        if (g.trialSlots > 0) SLOTS.put(g.poolId(), new LinkedHashSet<>());
    }

    static void register(StubServer s) {
        s.route("GET", "/media/mall/([a-z0-9]+)-(cover|shot\\d)\\.png", req -> new StubServer.Reply(200, "image/png",
                image(req.group(1) + req.group(2))));

        s.route("GET", "/api/v1/game-live/store-games", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            String media = "http://" + host(req) + "/media/mall/";
            if ("detail".equals(req.query.get("action"))) {
                Game g = GAMES.get(req.query.getOrDefault("product_id", ""));
                if (g == null) return StubServer.Reply.json(404, new JSONObject().put("error", "商品不存在"));
                return StubServer.Reply.ok(new JSONObject().put("ok", true).put("game", detail(g, media)));
            }
            int page = Math.max(1, WalletRoutes.parseInt(req.query.get("page"), 1));
            int limit = Math.max(1, Math.min(30, WalletRoutes.parseInt(req.query.get("limit"), 8)));
            String q = req.query.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
            List<Game> list = new ArrayList<>();
            for (Game g : GAMES.values()) {
                if (q.isEmpty() || g.name.toLowerCase(Locale.ROOT).contains(q) || List.of(g.tags).contains(q)) list.add(g);
            }
            switch (req.query.getOrDefault("sort", "hot")) {
                case "price": list.sort(Comparator.comparingDouble(g -> g.price)); break;
                case "score": list.sort(Comparator.comparingDouble((Game g) -> g.score).reversed()); break;
                case "new": list.sort(Comparator.comparing((Game g) -> g.published).reversed()); break;
                default: list.sort(Comparator.comparingInt((Game g) -> g.hot).reversed()); break;
            }
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * limit; i < list.size() && out.length() < limit; i++) {
                out.put(item(list.get(i), media));
            }
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("games", out)
                    .put("total", list.size()).put("page", page).put("limit", limit));
        });

        s.route("POST", "/api/v1/game-live/buy-game", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            JSONObject b = req.json();
            Game g = GAMES.get(b.optString("gameId", ""));
            if (g == null) return StubServer.Reply.json(404, new JSONObject().put("ok", false).put("error", "商品不存在"));
            long cost = Math.round(g.price * 10);
            JSONObject order;
            synchronized (MallRoutes.class) {
                if (g.accounts <= 0) {
                    return StubServer.Reply.ok(new JSONObject().put("ok", false).put("code", "no_stock")
                            .put("error", "该游戏独享账号已售罄"));
                }
                if (a.coins < cost) {
                    return StubServer.Reply.json(402, new JSONObject().put("ok", false).put("code", "insufficient_coins")
                            .put("error", "创作币不足").put("need", cost).put("balance", a.coins));
                }
                g.accounts--;
                WalletRoutes.addTxn(a, "game_purchase", "购买独享账号「" + g.name + "」", -cost);
                JSONObject acc = new JSONObject().put("platform", "1").put("source", g.supplier);
                if ("gogo".equals(g.supplier)) {
                    acc.put("pending", true);
                } else {
                    deliver(acc, g);
                }
                String yjw = b.optString("yjwUserId", "");
                order = new JSONObject()
                        .put("id", "GO" + SEQ.incrementAndGet())
                        .put("gameId", g.id)
                        .put("gameName", g.name)
                        .put("buyType", "account")
                        .put("amount", price(g.price))
                        .put("coins", cost)
                        .put("status", "paid")
                        .put("createdAt", WalletRoutes.now())
                        .put("yjwUserId", yjw.equals(a.data.get("mall.yjwUserId")) ? yjw : "")
                        .put("accountInfo", acc);
                a.gameOrders.add(0, order);
            }
            s.record("mall.buy", new JSONObject().put("uid", a.uid).put("orderId", order.getString("id"))
                    .put("gameId", g.id).put("coins", cost));
            if (order.getJSONObject("accountInfo").optBoolean("pending")) {
                JSONObject pendingAcc = order.getJSONObject("accountInfo");
                DELIVERY.schedule(() -> {
                    try {
                        deliverPending(pendingAcc, g);
                    } catch (JSONException ignored) {
                    }
                }, LATE_DELIVERY_MS, TimeUnit.MILLISECONDS);
            }
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("order", order).put("source", g.supplier));
        });

        s.route("GET", "/api/game/shared-stock", req -> {
            int min = Math.max(0, WalletRoutes.parseInt(req.query.get("min"), 1));
            JSONArray out = new JSONArray();
            for (Game g : GAMES.values()) {
                if (g.trialSlots <= 0) continue;
                int free;
                synchronized (SLOTS) {
                    free = g.trialSlots - SLOTS.get(g.poolId()).size();
                }
                if (free < min) continue;
                out.put(new JSONObject().put("name", g.poolName).put("stock", free)
                        .put("productId", g.poolId()).put("runGgParam", g.poolName));
            }
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("games", out));
        });

        s.route("POST", "/api/auth/sync-php-account", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            String uid = (String) a.data.computeIfAbsent("mall.yjwUserId", k -> "yjw_" + a.uid);
            String tok = (String) a.data.computeIfAbsent("mall.yjwToken", k -> "yjwt_" + UUID.randomUUID());
            String code = (String) a.data.computeIfAbsent("mall.accesscode",
                    k -> UUID.randomUUID().toString().substring(0, 8));
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("yjw_user_id", uid)
                    .put("access_token", tok).put("accesscode", code));
        });

        s.route("POST", "/api/game/hewan/link", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            String yjw = req.json().optString("yjwUserId", "");
            if (!yjw.equals(a.data.get("mall.yjwUserId"))) {
                return StubServer.Reply.json(400, new JSONObject().put("ok", false).put("error", "云即玩账号未同步"));
            }
            a.data.put("mall.linked", true);
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("yjwUserId", yjw));
        });

        s.route("POST", "/api/game/hewan/launch", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            JSONObject b = req.json();
            String pid = b.optString("productId", "");
            Set<String> holders = SLOTS.get(pid);
            Game g = GAMES.get(pid.startsWith("pool-") ? pid.substring(5) : pid);
            if (holders == null || g == null) {
                return StubServer.Reply.json(409, new JSONObject().put("ok", false).put("error", "no_stock")
                        .put("message", "该游戏暂无共享库存"));
            }
            String ogg;
            synchronized (SLOTS) {
                if (!holders.contains(a.uid) && holders.size() >= g.trialSlots) {
                    return StubServer.Reply.json(409, new JSONObject().put("ok", false).put("message", "试玩玩家已满，请稍后再试"));
                }
                holders.add(a.uid);
                ogg = "ogg-" + SEQ.incrementAndGet();
                TRIALS.put(ogg, new JSONObject().put("uid", a.uid).put("productId", pid)
                        .put("gameName", b.optString("gameName", g.name)).put("hours", b.optInt("hours", 4) == 8 ? 8 : 4));
            }
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("openGgId", ogg));
        });

        s.route("POST", "/api/v1/game-live/mobile-enqueue-rungg", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            JSONObject b = req.json();
            JSONObject trial;
            synchronized (SLOTS) {
                trial = TRIALS.get(b.optString("openGgId", ""));
            }
            if (trial == null || !a.uid.equals(trial.getString("uid"))) {
                return StubServer.Reply.json(404, new JSONObject().put("ok", false).put("error", "试玩单不存在"));
            }
            String sid = b.optString("sessionId", "");
            s.record("mall.rungg", new JSONObject().put("uid", a.uid).put("openGgId", b.getString("openGgId"))
                    .put("productId", b.optString("productId")).put("gameName", b.optString("gameName"))
                    .put("hours", b.optInt("hours", trial.getInt("hours"))).put("sessionId", sid)
                    .put("target", b.optString("target")));
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("sessionId", sid));
        });

        s.route("POST", "/api/v1/game-live/mobile-start-game", req -> {
            Account a = s.user(req);
            if (a == null) return WalletRoutes.unauthorized();
            JSONObject b = req.json();
            JSONObject order = null;
            for (JSONObject o : a.gameOrders) {
                if (o.optString("id").equals(b.optString("orderId"))) order = o;
            }
            if (order == null) return StubServer.Reply.json(404, new JSONObject().put("ok", false).put("error", "订单不存在"));
            JSONObject acc = order.optJSONObject("accountInfo");
            if (acc == null || acc.optBoolean("pending") || acc.optString("username").isEmpty()) {
                return StubServer.Reply.json(409, new JSONObject().put("ok", false).put("error", "账号发放中，请稍后再试"));
            }
            if (!b.optBoolean("agreed")) {
                return StubServer.Reply.json(400, new JSONObject().put("ok", false).put("error", "请先同意上号协议"));
            }
            String sid = b.optString("sessionId", "");
            s.record("mall.start-game", new JSONObject().put("uid", a.uid).put("orderId", order.getString("id"))
                    .put("gameId", order.optString("gameId")).put("gameName", order.optString("gameName"))
                    .put("username", acc.getString("username")).put("sessionId", sid)
                    .put("target", b.optString("target")));
            return StubServer.Reply.ok(new JSONObject().put("ok", true).put("sessionId", sid));
        });
    }

    /** The supplier hands over an account that was pending. */
    static void deliverPending(JSONObject acc, Game g) throws JSONException {
        synchronized (MallRoutes.class) {
            if (!acc.optBoolean("pending")) return;
            deliver(acc, g);
            acc.put("pending", false);
        }
    }

    /** Delivers now every pending account of the user's orders (what the late supplier does in time). */
    public static void deliverPendingNow(Account a) throws JSONException {
        for (JSONObject o : a.gameOrders) {
            JSONObject acc = o.optJSONObject("accountInfo");
            Game g = GAMES.get(o.optString("gameId"));
            if (acc != null && g != null) deliverPending(acc, g);
        }
    }

    private static void deliver(JSONObject acc, Game g) throws JSONException {
        long n = SEQ.incrementAndGet();
        acc.put("username", "pl_" + g.id + "_" + n)
                .put("password", UUID.randomUUID().toString().substring(0, 10))
                .put("account_email", "mail.example")
                .put("account_email_login", "pl_" + g.id + "_" + n + "@mail.example")
                .put("account_email_pwd", UUID.randomUUID().toString().substring(0, 8));
    }

    private static JSONObject item(Game g, String media) throws JSONException {
        JSONArray tags = new JSONArray();
        for (String t : g.tags) tags.put(t);
        return new JSONObject()
                .put("id", g.id)
                .put("name", g.name)
                .put("icon", media + g.id + "-cover.png")
                .put("platform_name", g.platform)
                .put("price_share", price(g.price))
                .put("official", g.official > 0 ? price(g.official) : "")
                .put("score", String.format(Locale.US, "%.1f", g.score))
                .put("summary", g.name + "：" + String.join("、", g.tags) + "。")
                .put("tags", tags);
    }

    private static JSONObject detail(Game g, String media) throws JSONException {
        JSONObject d = item(g, media);
        String shot1 = media + g.id + "-shot1.png";
        String shot2 = media + g.id + "-shot2.png";
        d.put("description", "<p>《" + g.name + "》是一款" + String.join("、", g.tags) + "游戏。</p>"
                        + "<p><img src=\"" + shot1 + "\"></p><p>买独享账号后可在自己的电脑或云电脑上开玩。</p>"
                        + "<p><img src=\"" + shot2 + "\"></p>")
                .put("cover_img", media + g.id + "-cover.png")
                .put("detail_img", new JSONArray()
                        .put(new JSONObject().put("type", "video").put("url", media + g.id + "-trailer.mp4")
                                .put("short_img", shot1))
                        .put(shot2))
                .put("developer", g.name + "工作室")
                .put("publisher", "群星发行")
                .put("publish_date", g.published)
                .put("language", new JSONArray().put("简体中文").put("English"))
                .put("size", (8 + g.hot % 50) + " GB")
                .put("system_requirement", new JSONObject()
                        .put("minimum", "<ul><li>系统：Windows 10 64 位</li><li>处理器：i5-4460</li><li>显卡：GTX 960</li><li>内存：8 GB</li></ul>")
                        .put("recommended", "<ul><li>系统：Windows 11 64 位</li><li>处理器：i7-8700</li><li>显卡：GTX 1060</li><li>内存：16 GB</li></ul>"))
                .put("trialable", g.trialable)
                .put("is_support_share", g.trialSlots > 0 ? 1 : 0);
        return d;
    }

    private static String price(double p) {
        return String.format(Locale.US, "%.2f", p);
    }

    private static String host(StubServer.Req req) {
        String h = req.header("Host");
        return h != null ? h : "127.0.0.1";
    }

    /** A small cover drawn from the name: two colour bands. */
    private static byte[] image(String key) throws Exception {
        BufferedImage img = new BufferedImage(56, 74, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        int h = key.hashCode();
        gr.setColor(new Color(h & 0xffffff));
        gr.fillRect(0, 0, 56, 74);
        gr.setColor(new Color((h >>> 8) & 0xffffff));
        gr.fillRect(0, 44, 56, 30);
        gr.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
