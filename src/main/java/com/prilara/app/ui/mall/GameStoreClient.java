/*
 * Wraps the store backend's HTTP endpoints for an Android client: paged game listings and detail,
 * account purchase and order lookup, remote game start and queueing, trial-voucher balance and
 * tasks, shared stock, feedback and invite info. Every public call builds a request on one shared
 * OkHttp client and runs it synchronously with execute(). The JSON reply is turned into small
 * result types, and most server-side failures are reported in those results rather than thrown.
 * Detail parsing relies on tolerant helpers that try several alternative keys and turn HTML and
 * nested requirement objects into plain text. Purchase flows chain calls: an optional account
 * sync, the buy, then one delayed order re-fetch to pick up credentials delivered after the order
 * was created.
 */
package com.prilara.app.ui.mall;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城 HTTP 客户端（OkHttp）。
 */
public final class GameStoreClient {
    /**
     * Shared by every request so OkHttp can reuse its connection pool. A blocking call waits at
     * most 15 seconds to connect and 45 seconds between reads of a slow response.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .build();
    /**
     * Media type for every JSON POST body built here.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private GameStoreClient() {}

    /**
     * Normalizes the API base so relative paths like "api/v1/..." can be appended directly.
     * Surrounding whitespace is trimmed and a missing trailing slash is added; a null or blank
     * base becomes just "/".
     */
    private static String root(String apiBase) {
        String b = apiBase == null ? "" : apiBase.trim();
        if (!b.endsWith("/")) b = b + "/";
        return b;
    }

    /**
     * Fetches one page of the game catalogue. Page and size are clamped, the sort defaults to
     * "hot" when empty, and search is added only when non-empty; both values are URL-encoded. A
     * non-2xx status yields an empty page whose error is "HTTP <code>", so callers check error
     * rather than catching. Only transport failures from execute() or from reading the body
     * surface as IOException.
     */
    public static PageResult fetchGamesPage(String apiBase, String token, int page, int pageSize,
                                            String sort, String search) throws IOException {
        // Clamps the page size to 1..30: a request for 50 becomes 30, and 0 or a negative value
        // becomes 1. Pages below 1 also become 1.
        int limit = Math.max(1, Math.min(pageSize, 30));
        int p = Math.max(1, page);
        StringBuilder url = new StringBuilder(root(apiBase))
                .append("api/v1/game-live/store-games?page=")
                .append(p)
                .append("&limit=")
                .append(limit)
                .append("&sort=")
                .append(enc(TextUtils.isEmpty(sort) ? "hot" : sort));
        if (!TextUtils.isEmpty(search)) {
            url.append("&search=").append(enc(search));
        }
        // The bearer header is sent only when a token is present, so the listing can also be
        // requested anonymously.
        Request.Builder b = new Request.Builder().url(url.toString()).get();
        if (!TextUtils.isEmpty(token)) {
            b.header("Authorization", "Bearer " + token);
        }
        try (Response r = HTTP.newCall(b.build()).execute()) {
            // The body is read before the status check; try-with-resources closes the response on
            // every path.
            String body = r.body() != null ? r.body().string() : "";
            if (r.code() < 200 || r.code() >= 300) {
                return new PageResult(new ArrayList<>(), 0, p, limit, "HTTP " + r.code());
            }
            // If the body is not a JSON object, the fallback still calls parseGames, which parses
            // the same text and returns an empty list. The result is an empty page with total 0
            // and no error.
            try {
                JSONObject j = new JSONObject(body);
                List<GameItem> items = parseGames(body);
                // When "total" is absent the count of parsed items is used. For example, a body
                // with 20 games and no "total" gives total 20.
                int total = j.optInt("total", items.size());
                return new PageResult(items, total, p, limit, null);
            } catch (Exception e) {
                return new PageResult(parseGames(body), 0, p, limit, null);
            }
        }
    }

    /** 全部游戏（由服务端返回），分页。 */
    public static List<GameItem> fetchGames(String apiBase, String token, int page, int pageSize,
                                            String sort, String search) throws IOException {
        // Convenience wrapper that drops the paging totals and any error, so an HTTP failure shows
        // up only as an empty list.
        return fetchGamesPage(apiBase, token, page, pageSize, sort, search).games;
    }

    /**
     * Loads one product's detail view. It returns null for an empty id, a non-2xx status, an
     * unparsable body, or a body without a recognizable game object; only IOException from the
     * transport is rethrown. The game object is taken from "game", then "data", then the root
     * itself if it carries an "id". Base listing fields come from parseOne. Each remaining field
     * tries one key and then an alternative, and media URLs pass through MallMediaUrl.normalize.
     */
    public static GameDetail fetchDetail(String apiBase, String token, String productId) throws IOException {
        if (TextUtils.isEmpty(productId)) return null;
        String url = root(apiBase) + "api/v1/game-live/store-games?action=detail&product_id="
                + enc(productId);
        Request.Builder b = new Request.Builder().url(url).get();
        if (!TextUtils.isEmpty(token)) {
            b.header("Authorization", "Bearer " + token);
        }
        try (Response r = HTTP.newCall(b.build()).execute()) {
            if (r.code() < 200 || r.code() >= 300) return null;
            String body = r.body() != null ? r.body().string() : "";
            JSONObject j = new JSONObject(body);
            JSONObject g = j.optJSONObject("game");
            if (g == null) g = j.optJSONObject("data");
            if (g == null && j.has("id")) g = j;
            if (g == null) return null;
            GameItem base = parseOne(g);
            // Description prefers "description" and falls back to "summary"; the CDK price
            // defaults to "0".
            String desc = g.optString("description", g.optString("summary", ""));
            String priceCdk = g.optString("price_cdk", g.optString("priceCdk", "0"));
            // Cover tries cover_img, then background_img, then the already-normalized icon. If
            // normalize yields null, the constructor call below falls back to base.icon again.
            String cover = MallMediaUrl.normalize(g.optString("cover_img", g.optString("background_img", base.icon)));
            // pickVideo returns a two-element array [videoUrl, posterUrl], either of which may be
            // null.
            String[] video = pickVideo(g);
            String developer = g.optString("developer", "").trim();
            String publisher = g.optString("publisher", "").trim();
            String publishDate = g.optString("publish_date", g.optString("publishDate", "")).trim();
            String language = parseLanguage(g);
            String size = g.optString("size", g.optString("disk_size", "")).trim();
            // Requirements may live under any of four keys, and the first non-null value wins.
            // That value is used twice: split into minimum and recommended parts, and formatted as
            // one full text.
            Object sysReqObj = g.opt("system_requirement");
            if (sysReqObj == null) sysReqObj = g.opt("systemRequirement");
            if (sysReqObj == null) sysReqObj = g.opt("pc_requirements");
            if (sysReqObj == null) sysReqObj = g.opt("sys_req");
            String[] sysSplit = splitSysReq(sysReqObj);
            String sysReq = formatSysReq(sysReqObj);
            // trialable is true only when the key exists and truthyFlag accepts its value.
            boolean trialable = g.has("trialable") && truthyFlag(g, "trialable");
            // Group price prefers standard_price.group. Only when that is not a positive number
            // does it fall back to the flat price_group or priceGroup field, which may itself be
            // empty.
            String groupPrice = groupPriceFromStandard(g);
            if (!positivePrice(groupPrice)) {
                groupPrice = g.optString("price_group", g.optString("priceGroup", ""));
            }
            // Sharing support follows a fixed rule: trialable games always support it, otherwise
            // is_support_share is honored only when a positive group price exists. Example:
            // trialable false, group price "15", is_support_share 1 gives true; the same with
            // group price "" gives false.
            boolean supportShare = trialable;
            if (!trialable && positivePrice(groupPrice)) {
                supportShare = truthyFlag(g, "is_support_share");
            }
            return new GameDetail(base, desc, priceCdk, cover != null ? cover : base.icon, video[0], video[1],
                    developer, publisher, publishDate, language, size, sysReq, sysSplit[0], sysSplit[1],
                    groupPrice, supportShare, trialable);
        } catch (Exception e) {
            // Non-IO errors such as malformed JSON become a null result, while network failures
            // still propagate to the caller.
            if (e instanceof IOException) throw (IOException) e;
            return null;
        }
    }

    /**
     * Interprets loosely typed flags. Booleans are used as-is and numbers count when non-zero.
     * Strings count when they are "1", "true" or "yes", trimmed and ignoring case. Missing keys
     * and anything else read as false. Examples: 2 gives true, "0" gives false, "Yes " gives true.
     */
    private static boolean truthyFlag(JSONObject g, String key) {
        if (g == null || TextUtils.isEmpty(key) || !g.has(key)) return false;
        try {
            Object o = g.opt(key);
            if (o instanceof Boolean) return (Boolean) o;
            if (o instanceof Number) return ((Number) o).intValue() != 0;
            String s = String.valueOf(o).trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reads standard_price.group.price, falling back to group_price; a missing level at any depth
     * returns "".
     */
    private static String groupPriceFromStandard(JSONObject g) {
        try {
            JSONObject std = g.optJSONObject("standard_price");
            if (std == null) return "";
            JSONObject group = std.optJSONObject("group");
            if (group == null) return "";
            return group.optString("price", group.optString("group_price", ""));
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * True only when the text parses as a number greater than zero. Null, empty, "0", negatives
     * and non-numeric text all give false.
     */
    private static boolean positivePrice(String p) {
        try {
            return Double.parseDouble(p == null ? "0" : p.trim()) > 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Builds the language display string from "language" or "languages". A JSON array is trimmed,
     * stripped of blank entries and joined with " / ", e.g. ["中文", " ", "English"] gives "中文 /
     * English". Any other value is stringified and trimmed, with "null", "[]" and "{}" mapped to
     * "".
     */
    private static String parseLanguage(JSONObject g) {
        try {
            Object langObj = g.opt("language");
            if (langObj == null) langObj = g.opt("languages");
            if (langObj instanceof JSONArray) {
                JSONArray la = (JSONArray) langObj;
                List<String> parts = new ArrayList<>();
                for (int i = 0; i < la.length(); i++) {
                    String s = la.optString(i, "").trim();
                    if (!s.isEmpty()) parts.add(s);
                }
                if (!parts.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < parts.size(); i++) {
                        if (i > 0) sb.append(" / ");
                        sb.append(parts.get(i));
                    }
                    return sb.toString();
                }
            }
            String s = langObj != null ? String.valueOf(langObj).trim() : "";
            if ("null".equalsIgnoreCase(s) || "[]".equals(s) || "{}".equals(s)) return "";
            return s;
        } catch (Exception ignored) {
            return "";
        }
    }

    /** API system_requirement（任意对象）→ 纯文本详情。 */
    static String formatSysReq(Object obj) {
        // Renders requirements of any JSON shape into plain text by recursion. Strings are cleaned
        // of HTML, or re-parsed when they hold JSON. Arrays join each element's rendering with
        // blank lines. Objects become "【label】\nbody" sections separated by blank lines. Null,
        // blank and placeholder strings render as "".
        if (obj == null) return "";
        if (obj instanceof String) {
            String s = ((String) obj).trim();
            // Placeholder strings, including the "[object Object]" text left by a JavaScript
            // string conversion, are treated as no data.
            if (s.isEmpty() || "{}".equals(s) || "null".equalsIgnoreCase(s) || "[object Object]".equals(s)) {
                return "";
            }
            // Strings that look like JSON are parsed and rendered as structure; the length check
            // skips two-character strings such as "[]" and "{}". If parsing fails, the text is
            // handled as HTML below.
            if ((s.startsWith("{") || s.startsWith("[")) && s.length() > 2) {
                try {
                    if (s.startsWith("[")) {
                        return formatSysReq(new JSONArray(s));
                    }
                    return formatSysReq(new JSONObject(s));
                } catch (Exception ignored) {
                }
            }
            return stripHtml(s);
        }
        // Each element is rendered on its own, and empty renderings are skipped so no stray blank
        // sections appear.
        if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray) obj;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length(); i++) {
                String line = formatSysReq(arr.opt(i));
                if (!line.isEmpty()) {
                    if (sb.length() > 0) sb.append("\n\n");
                    sb.append(line);
                }
            }
            return sb.toString();
        }
        // Numbers, booleans and other non-container values are stringified and cleaned.
        if (!(obj instanceof JSONObject)) {
            return stripHtml(String.valueOf(obj));
        }
        JSONObject o = (JSONObject) obj;
        // Known tier and platform keys, in display order, each with the heading it gets. Several
        // keys share one heading, so an object holding both "low" and "min" produces two "最低配置"
        // sections.
        String[][] sections = {
                {"lowest", "最低配置"},
                {"low", "最低配置"},
                {"minimum", "最低配置"},
                {"min", "最低配置"},
                {"最低配置", "最低配置"},
                {"recommend", "推荐配置"},
                {"recommended", "推荐配置"},
                {"rec", "推荐配置"},
                {"high", "推荐配置"},
                {"推荐配置", "推荐配置"},
                {"windows", "Windows"},
                {"mac", "Mac"},
                {"linux", "Linux"},
                {"pc_requirements", "PC 配置"},
        };
        StringBuilder sb = new StringBuilder();
        Set<String> used = new HashSet<>();
        // Known keys are emitted first in table order, whatever their order in the object; used
        // records them so the second pass skips them.
        for (String[] pair : sections) {
            String key = pair[0];
            if (o.has(key) && !used.contains(key)) {
                Object val = o.opt(key);
                // Null and empty-string values are skipped without being marked used; the second
                // pass skips them again by the same test.
                if (val == null || "".equals(val)) continue;
                used.add(key);
                String body = formatSysReq(val);
                if (body.isEmpty()) continue;
                if (sb.length() > 0) sb.append("\n\n");
                sb.append("【").append(pair[1]).append("】\n").append(body);
            }
        }
        // Remaining keys follow in the object's iteration order, with the raw key as heading.
        // Example: {"notes":"SSD","minimum":"<p>CPU</p>"} gives "【最低配置】\nCPU\n\n【notes】\nSSD".
        Iterator<String> it = o.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (used.contains(key)) continue;
            Object val = o.opt(key);
            if (val == null || "".equals(val)) continue;
            String body = formatSysReq(val);
            if (body.isEmpty()) continue;
            if (sb.length() > 0) sb.append("\n\n");
            sb.append("【").append(key).append("】\n").append(body);
        }
        return sb.toString().trim();
    }

    /** 返回 [low, rec]：low 最低/无档位区块，rec 仅推荐配置 */
    static String[] splitSysReq(Object obj) {
        // Splits requirements into [minimum, recommended] text. Strings holding JSON are parsed
        // and split again, while plain strings and other non-container values go wholly into the
        // minimum slot. An array of two or more takes element 0 as minimum and element 1 as
        // recommended and ignores the rest; a shorter array is formatted whole as minimum.
        if (obj == null) return new String[]{"", ""};
        if (obj instanceof String) {
            String s = ((String) obj).trim();
            if (s.isEmpty()) return new String[]{"", ""};
            if ((s.startsWith("{") || s.startsWith("[")) && s.length() > 2) {
                try {
                    if (s.startsWith("[")) return splitSysReq(new JSONArray(s));
                    return splitSysReq(new JSONObject(s));
                } catch (Exception ignored) {
                }
            }
            return new String[]{stripHtml(s), ""};
        }
        if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray) obj;
            String low = "";
            String rec = "";
            if (arr.length() >= 2) {
                low = formatSysReq(arr.opt(0));
                rec = formatSysReq(arr.opt(1));
            } else {
                low = formatSysReq(arr);
            }
            return new String[]{low, rec};
        }
        if (!(obj instanceof JSONObject)) {
            return new String[]{stripHtml(String.valueOf(obj)), ""};
        }
        JSONObject o = (JSONObject) obj;
        // For objects, the first low-tier key in list order whose body is non-empty supplies the
        // minimum, and the recommended tier is found the same way. Bodies are rendered without
        // their 【】 headings.
        String[] lowKeys = {"lowest", "low", "minimum", "min", "最低配置"};
        String[] recKeys = {"recommend", "recommended", "rec", "high", "推荐配置"};
        String low = "";
        for (String k : lowKeys) {
            if (o.has(k)) {
                low = formatSysReqBodyOnly(o.opt(k));
                if (!low.isEmpty()) break;
            }
        }
        String rec = "";
        for (String k : recKeys) {
            if (o.has(k)) {
                rec = formatSysReqBodyOnly(o.opt(k));
                if (!rec.isEmpty()) break;
            }
        }
        // When neither tier is found, the whole object is formatted with headings and placed in
        // the minimum slot. An object without tier keys therefore still shows its full text as the
        // minimum.
        if (low.isEmpty() && rec.isEmpty()) {
            low = formatSysReq(o);
        }
        return new String[]{low, rec};
    }

    /**
     * Renders a tier value and drops heading lines, so sections nested under a tier do not repeat
     * labels. Strings, numbers and booleans skip formatting and are only cleaned of HTML.
     */
    private static String formatSysReqBodyOnly(Object obj) {
        if (obj == null) return "";
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
            return stripHtml(String.valueOf(obj));
        }
        String full = formatSysReq(obj);
        // (?m) makes ^ match at each line start, so a 【…】 heading at the start of any line is
        // removed together with its newline. Example: "【Windows】\nCPU" becomes "CPU".
        return full.replaceAll("(?m)^【[^】]+】\\n?", "").trim();
    }

    private static String stripHtml(String s) {
        if (s == null) return "";
        // Entities are decoded before tags are removed, so escaped markup such as "&lt;b&gt;"
        // becomes "<b>" and is then stripped as a tag. "&amp;" is replaced after "&lt;" and
        // "&gt;", so "&amp;lt;" ends as the text "&lt;" rather than "<".
        String t = s.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"");
        // Line-ending tags become newlines and list items become "· " bullets before the generic
        // tag removal, which would otherwise turn them into spaces.
        t = t.replaceAll("(?is)<br\\s*/?>", "\n");
        t = t.replaceAll("(?is)</p>", "\n");
        t = t.replaceAll("(?is)</div>", "\n");
        t = t.replaceAll("(?is)<li[^>]*>", "· ");
        // Every other tag is replaced by a space rather than removed, so words on either side of a
        // tag stay separated.
        t = t.replaceAll("(?is)<[^>]+>", " ");
        // Literal non-breaking space characters in the input are normalized as well as the decoded
        // entity.
        t = t.replace('\u00a0', ' ');
        // Runs of horizontal whitespace collapse to one space; newlines are left for the next
        // steps.
        t = t.replaceAll("[ \\t\\x0B\\f\\r]+", " ");
        // Spaces around newlines are trimmed, then three or more newlines are capped at one blank
        // line. Example: "A \n\n\n\n B" becomes "A\n\nB".
        t = t.replaceAll(" *\\n *", "\n");
        t = t.replaceAll("\\n{3,}", "\n\n");
        return t.trim();
    }

    /** detail_img: ["url", {"type":"video","url":..}] → [videoUrl, posterUrl] */
    private static String[] pickVideo(JSONObject g) {
        // Picks a video URL and a poster for the detail page. detail_img entries are scanned
        // first. An object counts as video when its type is "video" or its URL looks like a video,
        // and it supplies the first video and poster. Other objects give a poster from short_img
        // or poster, else their own non-video URL, and bare strings become the video or the
        // poster. detail_video is consulted afterwards only to fill what is still missing. The
        // first value found wins, and a parse error keeps what was found so far.
        String video = null;
        String poster = null;
        try {
            JSONArray dv = g.optJSONArray("detail_img");
            if (dv != null) {
                for (int i = 0; i < dv.length(); i++) {
                    Object el = dv.opt(i);
                    if (el instanceof JSONObject) {
                        JSONObject o = (JSONObject) el;
                        String type = o.optString("type", "");
                        String url = MallMediaUrl.normalize(o.optString("url", o.optString("src", "")));
                        String posterUrl = MallMediaUrl.normalize(o.optString("short_img",
                                o.optString("poster", "")));
                        if ("video".equalsIgnoreCase(type) || MallMediaUrl.looksLikeVideo(url)) {
                            if (video == null && url != null) video = url;
                            if (poster == null && posterUrl != null) poster = posterUrl;
                        } else if (poster == null && posterUrl != null) {
                            poster = posterUrl;
                        } else if (poster == null && url != null && !MallMediaUrl.looksLikeVideo(url)) {
                            poster = url;
                        }
                    } else if (el instanceof String) {
                        String url = MallMediaUrl.normalize((String) el);
                        if (MallMediaUrl.looksLikeVideo(url) && video == null) {
                            video = url;
                        } else if (poster == null && url != null) {
                            poster = url;
                        }
                    }
                }
            }
            Object dv2 = g.opt("detail_video");
            if (dv2 instanceof JSONArray) {
                JSONArray va = (JSONArray) dv2;
                // The loop stops as soon as a video is found; an object here supplies a poster
                // only while none has been found.
                for (int j = 0; j < va.length() && video == null; j++) {
                    Object el = va.opt(j);
                    if (el instanceof String) {
                        String v = MallMediaUrl.normalize((String) el);
                        if (MallMediaUrl.looksLikeVideo(v)) video = v;
                    } else if (el instanceof JSONObject) {
                        JSONObject o = (JSONObject) el;
                        String v = MallMediaUrl.normalize(o.optString("url", o.optString("src", "")));
                        if (MallMediaUrl.looksLikeVideo(v)) video = v;
                        if (poster == null) {
                            String p = MallMediaUrl.normalize(o.optString("short_img",
                                    o.optString("poster", "")));
                            if (p != null) poster = p;
                        }
                    }
                }
            } else if (dv2 instanceof String) {
                String v = MallMediaUrl.normalize((String) dv2);
                if (MallMediaUrl.looksLikeVideo(v)) video = v;
            }
        } catch (Exception ignored) {
        }
        return new String[]{video, poster};
    }

    /**
     * Overload without yjwUserId; the purchase body then omits both user-id keys.
     */
    public static BuyResult buyGame(String apiBase, String token, String gameId, String gameName)
            throws IOException {
        return buyGame(apiBase, token, gameId, gameName, null);
    }

    /** yjwUserId：当前登录用户的云即玩 user_id */
    public static BuyResult buyGame(String apiBase, String token, String gameId, String gameName,
                                    String yjwUserId) throws IOException {
        // Request body for an account purchase. The user id, when given, is sent under both
        // camelCase and snake_case keys.
        JSONObject body = new JSONObject();
        try {
            body.put("gameId", gameId);
            body.put("gameName", gameName);
            body.put("buyType", "account");
            if (!TextUtils.isEmpty(yjwUserId)) {
                body.put("yjwUserId", yjwUserId);
                body.put("yjw_user_id", yjwUserId);
            }
        } catch (Exception ignored) {
        }
        // The bearer header is always set here, so callers are expected to hold a token before
        // buying.
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/v1/game-live/buy-game")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            int code = r.code();
            String resp = r.body() != null ? r.body().string() : "";
            // A reply counts as success only when "ok" is true and an "order" object is present.
            // The order's embedded account info decides whether delivery is still pending.
            try {
                JSONObject j = new JSONObject(resp);
                JSONObject oj = j.optJSONObject("order");
                if (j.optBoolean("ok") && oj != null) {
                    OrderItem order = parseOrder(oj);
                    DeliveredAccount acc = deliveredFromOrder(order);
                    // The top-level "source" wins; the delivered account's own source is only the
                    // default.
                    String src = j.optString("source", acc != null ? acc.source : "");
                    // Net effect of these two steps: pending is false only when an account was
                    // parsed, has a username or password, and is not itself flagged pending.
                    // parseDeliveredAccount also flags a missing username as pending, so an
                    // account with only a password still counts as pending.
                    boolean pending = acc != null && acc.pending
                            || acc == null
                            || acc != null && !acc.hasCredentials();
                    if (acc != null && acc.hasCredentials() && !acc.pending) {
                        pending = false;
                    }
                    return new BuyResult(true, order, null, code, src, pending);
                }
                // Failure text prefers "error", then "message". A "no_stock" code, or a message
                // containing a fixed substring checked case-insensitively, becomes the
                // out-of-stock text; "fulfillment_unavailable" gets a retry message.
                String errCode = j.optString("code", "");
                String err = j.optString("error", j.optString("message", "购买失败"));
                if ("no_stock".equals(errCode) || err.toLowerCase().contains("gogo")) {
                    err = "暂无库存";
                } else if ("fulfillment_unavailable".equals(errCode)) {
                    err = "发货服务暂不可用，请稍后重试";
                }
                // HTTP 402 overrides every other message with the insufficient-balance text,
                // including a mapped stock message.
                if (code == 402) err = "创作币不足，请先充值";
                return new BuyResult(false, null, err, code);
            } catch (Exception e) {
                // An unparsable reply keeps the status code, so callers can still tell a 402
                // apart.
                return new BuyResult(false, null, code == 402 ? "创作币不足" : "购买失败", code);
            }
        }
    }

    /** 单人专用版：自动同步云即玩账号后购买 */
    public static BuyResult buyExclusiveWithBind(String apiBase, String token, String gameId, String gameName)
            throws IOException {
        // Buys with a synced account id, swallowing sync failures so the purchase proceeds without
        // one. If an order is created but credentials are not yet delivered, it waits 2.5 seconds
        // on the calling thread and re-reads the order once, by id and then by game. If neither
        // lookup finds it, or the poll throws, the original buy result is returned unchanged. It
        // blocks on network and sleep, so Android callers must run it off the main thread.
        String yjwUserId = null;
        try {
            SyncPhpResult synced = syncPhpAccount(apiBase, token);
            if (synced != null && synced.ok && !TextUtils.isEmpty(synced.yjwUserId)) {
                yjwUserId = synced.yjwUserId;
            }
        } catch (Exception ignored) {
        }
        BuyResult res = buyGame(apiBase, token, gameId, gameName, yjwUserId);
        if (res.ok && res.pending && res.order != null && !TextUtils.isEmpty(res.order.id)) {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so the caller can still observe it; the poll runs
                // regardless.
                Thread.currentThread().interrupt();
            }
            try {
                OrderItem polled = findOrderById(apiBase, token, res.order.id);
                if (polled == null) {
                    polled = findOrderForGame(apiBase, token, gameId, gameName);
                }
                if (polled != null) {
                    DeliveredAccount acc = deliveredFromOrder(polled);
                    // Pending is recomputed from the polled order by the same rule as buyGame, and
                    // the polled order replaces the original in the result.
                    boolean pending = acc == null || !acc.hasCredentials() || acc.pending;
                    // A polled order without account info falls back to the source from the
                    // purchase reply.
                    String src = acc != null ? acc.source : res.source;
                    return new BuyResult(true, polled, null, res.httpStatus, src, pending);
                }
            } catch (Exception ignored) {
            }
        }
        return res;
    }

    /**
     * Searches only the first page of up to 50 orders, so an older order yields null. An empty id
     * returns null without a request.
     */
    public static OrderItem findOrderById(String apiBase, String token, String orderId) throws IOException {
        if (TextUtils.isEmpty(orderId)) return null;
        List<OrderItem> list = fetchMyOrders(apiBase, token, 1, 50);
        for (OrderItem o : list) {
            if (orderId.equals(o.id)) return o;
        }
        return null;
    }

    /** [{id, gameId, gameName, accountInfo}, ...] */
    public static List<OrderItem> fetchMyOrders(String apiBase, String token, int page, int size) throws IOException {
        // Lists the user's orders for one page. The HTTP status is not checked: any body with an
        // "orders" array is parsed and non-object entries are skipped. A body without that array,
        // or non-JSON text, gives an empty list; only IOException propagates.
        String url = root(apiBase) + "api/v1/game-live/my-orders?page=" + page + "&size=" + size;
        Request req = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + token).get().build();
        try (Response r = HTTP.newCall(req).execute()) {
            String body = r.body() != null ? r.body().string() : "";
            List<OrderItem> out = new ArrayList<>();
            JSONObject j = new JSONObject(body);
            JSONArray orders = j.optJSONArray("orders");
            if (orders == null) return out;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.optJSONObject(i);
                if (o == null) continue;
                out.add(parseOrder(o));
            }
            return out;
        } catch (Exception e) {
            if (e instanceof IOException) throw (IOException) e;
            return new ArrayList<>();
        }
    }

    /**
     * Looks up the order for one game. The server is asked to filter by id and name, and the first
     * returned order is used. If the filtered call returns nothing, a second unfiltered call lists
     * 50 orders and matches them locally. A match is an exact gameId, or an order name containing
     * the search name with "全DLC" removed. Example: "某游戏 全DLC" is reduced to "某游戏" and matches an
     * order named "某游戏 标准版".
     */
    public static OrderItem findOrderForGame(String apiBase, String token, String gameId, String gameName)
            throws IOException {
        StringBuilder url = new StringBuilder(root(apiBase))
                .append("api/v1/game-live/my-orders?page=1&size=50");
        if (!TextUtils.isEmpty(gameId)) {
            url.append("&gameId=").append(enc(gameId));
        }
        if (!TextUtils.isEmpty(gameName)) {
            url.append("&gameName=").append(enc(gameName));
        }
        Request req = new Request.Builder().url(url.toString())
                .header("Authorization", "Bearer " + token).get().build();
        try (Response r = HTTP.newCall(req).execute()) {
            String body = r.body() != null ? r.body().string() : "";
            JSONObject j = new JSONObject(body);
            JSONArray orders = j.optJSONArray("orders");
            if (orders == null || orders.length() == 0) {
                List<OrderItem> list = fetchMyOrders(apiBase, token, 1, 50);
                for (OrderItem o : list) {
                    // Each order is tested on id and then on name before moving on, so an earlier
                    // name match wins over a later id match.
                    if (!TextUtils.isEmpty(gameId) && gameId.equals(o.gameId)) return o;
                    if (!TextUtils.isEmpty(gameName) && o.gameName != null
                            && o.gameName.contains(gameName.replace("全DLC", "").trim())) {
                        return o;
                    }
                }
                return null;
            }
            JSONObject o = orders.optJSONObject(0);
            return o != null ? parseOrder(o) : null;
        } catch (Exception e) {
            if (e instanceof IOException) throw (IOException) e;
            return null;
        }
    }

    /** 拉起远程；返回 sessionId */
    public static StartGameResult startGame(String apiBase, String token, String orderId,
                                            String gameId, String gameName, String sessionId)
            throws IOException {
        // Overload without a target device; the body then has no "target" field.
        return startGame(apiBase, token, orderId, gameId, gameName, sessionId, null);
    }

    /** deviceId：上号目标设备（请求字段 target） */
    public static StartGameResult startGame(String apiBase, String token, String orderId,
                                            String gameId, String gameName, String sessionId,
                                            String deviceId)
            throws IOException {
        // The body always carries agreed=true; sessionId and target are added only when non-empty.
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", orderId);
            body.put("gameId", gameId);
            body.put("gameName", gameName);
            body.put("agreed", true);
            if (!TextUtils.isEmpty(sessionId)) body.put("sessionId", sessionId);
            if (!TextUtils.isEmpty(deviceId)) body.put("target", deviceId);
        } catch (Exception ignored) {
        }
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/v1/game-live/mobile-start-game")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            try {
                JSONObject j = new JSONObject(resp);
                // On success the server's sessionId is preferred, with the caller's id, possibly
                // null, as the fallback. Failure text comes from "error", and an unparsable reply
                // reports the HTTP status.
                if (j.optBoolean("ok")) {
                    String sid = j.optString("sessionId", sessionId);
                    return new StartGameResult(true, sid, null);
                }
                return new StartGameResult(false, null, j.optString("error", "启动失败"));
            } catch (Exception e) {
                return new StartGameResult(false, null, "启动失败 HTTP " + r.code());
            }
        }
    }

    // ── 免费试玩券 ──

    /** @return 余额，失败 -1 */
    public static int fetchTrialVoucherBalance(String apiBase, String token) throws IOException {
        // Returns the voucher balance, clamped to at least 0, or -1 on failure. Failure covers a
        // non-2xx status, a reply with "ok" explicitly false and no balance, and any exception.
        // The catch covers network errors too, so this never actually throws. A missing "ok"
        // defaults to true, so a bare {"balance":3} returns 3.
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/game/trial-vouchers")
                .header("Authorization", "Bearer " + token)
                .get()
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String body = r.body() != null ? r.body().string() : "";
            if (!r.isSuccessful()) return -1;
            JSONObject j = new JSONObject(body);
            if (!j.optBoolean("ok", true) && !j.has("balance")) return -1;
            return Math.max(0, j.optInt("balance", 0));
        } catch (Exception e) {
            return -1;
        }
    }

    /** 发放试玩券；返回新余额，失败 -1 */
    public static int grantTrialVoucherRemote(String apiBase, String token, int n, String note) throws IOException {
        // Grants n vouchers and returns the new balance. -1 covers non-2xx replies, "ok" missing
        // or false, and any exception including network failures. Neither n nor note is checked
        // here.
        JSONObject body = new JSONObject();
        try {
            body.put("n", n);
            if (!TextUtils.isEmpty(note)) body.put("note", note);
        } catch (Exception ignored) {}
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/game/trial-vouchers/grant")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            if (!r.isSuccessful()) return -1;
            JSONObject j = new JSONObject(resp);
            if (!j.optBoolean("ok", false)) return -1;
            return Math.max(0, j.optInt("balance", 0));
        } catch (Exception e) {
            return -1;
        }
    }

    /** 占用 n 张试玩券；-2 不足，-1 失败 */
    public static int consumeTrialVoucherRemote(String apiBase, String token, int n, String note) throws IOException {
        // Consumes n vouchers. Unlike grant and refund, the status code is not checked and the
        // JSON alone decides, so a non-2xx reply with error "insufficient" still maps to -2. Any
        // other failure, including an unparsable body or a network error, gives -1.
        JSONObject body = new JSONObject();
        try {
            body.put("n", n);
            if (!TextUtils.isEmpty(note)) body.put("note", note);
        } catch (Exception ignored) {}
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/game/trial-vouchers/consume")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            JSONObject j = new JSONObject(resp);
            if (j.optBoolean("ok", false)) {
                return Math.max(0, j.optInt("balance", 0));
            }
            if ("insufficient".equals(j.optString("error", ""))) return -2;
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** 回退试玩券 */
    public static int refundTrialVoucherRemote(String apiBase, String token, int n, String note) throws IOException {
        // Returns n vouchers to the balance with the same convention as grant: the new balance, or
        // -1 on any failure.
        JSONObject body = new JSONObject();
        try {
            body.put("n", n);
            if (!TextUtils.isEmpty(note)) body.put("note", note);
        } catch (Exception ignored) {}
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/game/trial-vouchers/refund")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            if (!r.isSuccessful()) return -1;
            JSONObject j = new JSONObject(resp);
            if (!j.optBoolean("ok", false)) return -1;
            return Math.max(0, j.optInt("balance", 0));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Mutable holder filled field by field by fetchTrialVoucherTaskStatus. Each field group
     * mirrors one task object in the reply and keeps its default when that object is absent.
     */
    public static final class TrialTaskStatus {
        public boolean ok;
        public int balance;
        public String inviteCode = "";
        public int t2Days;
        public boolean t2Done, t2Claimed;
        public double t3Hours;
        public boolean t3Done, t3Claimed;
        public int t4Valid, t4Claimed, t4Unclaimed;
        public int t6Members;
        public boolean t6Done, t6Claimed;
    }

    /**
     * Outcome of a task claim. error is "" on success, "HTTP <code>" when the server gives no
     * text, and otherwise a server or exception message.
     */
    public static final class TrialTaskClaim {
        public final boolean ok;
        public final int balance;
        public final int granted;
        public final String error;

        public TrialTaskClaim(boolean ok, int balance, int granted, String error) {
            this.ok = ok;
            this.balance = balance;
            this.granted = granted;
            this.error = error;
        }
    }

    /**
     * Result of submitting feedback; id is 0 on failure or when the reply carries none.
     */
    public static final class FeedbackSubmitResult {
        public final boolean ok;
        public final int id;
        public final String error;

        public FeedbackSubmitResult(boolean ok, int id, String error) {
            this.ok = ok;
            this.id = id;
            this.error = error;
        }
    }

    /**
     * One feedback entry; a null status or reply becomes "" so views can show it directly.
     */
    public static final class FeedbackItem {
        public final int id;
        public final String status;
        public final String reply;

        public FeedbackItem(int id, String status, String reply) {
            this.id = id;
            this.status = status != null ? status : "";
            this.reply = reply != null ? reply : "";
        }
    }

    /**
     * Invite profile. code and link are never null, and error is null on success.
     */
    public static final class AffiliateMe {
        public final boolean ok;
        public final String code;
        public final String link;
        public final int invitesTotal;
        public final String error;

        public AffiliateMe(boolean ok, String code, String link, int invitesTotal, String error) {
            this.ok = ok;
            this.code = code != null ? code : "";
            this.link = link != null ? link : "";
            this.invitesTotal = invitesTotal;
            this.error = error;
        }
    }

    /**
     * One shared-stock entry; runGgParam falls back to the name when null.
     */
    public static final class SharedStockItem {
        public final String productId;
        public final String name;
        public final String runGgParam;
        public final int stock;

        public SharedStockItem(String productId, String name, String runGgParam, int stock) {
            this.productId = productId != null ? productId : "";
            this.name = name != null ? name : "";
            this.runGgParam = runGgParam != null ? runGgParam : name;
            this.stock = stock;
        }
    }

    /** 共享库存 */
    public static List<SharedStockItem> fetchSharedStock(String apiBase) throws IOException {
        // Lists shared stock without authentication, and the HTTP status is not checked. The query
        // asks for min=1, and the loop also drops entries with stock below 1 or a blank name. The
        // product id falls back to "id" and then to the name; the run parameter falls back to the
        // name. A parse error returns what was collected so far.
        String url = root(apiBase) + "api/game/shared-stock?min=1";
        Request req = new Request.Builder().url(url).get().build();
        try (Response r = HTTP.newCall(req).execute()) {
            String body = r.body() != null ? r.body().string() : "";
            List<SharedStockItem> out = new ArrayList<>();
            try {
                JSONObject j = new JSONObject(body);
                JSONArray part = j.optJSONArray("games");
                if (part == null) return out;
                for (int i = 0; i < part.length(); i++) {
                    JSONObject o = part.optJSONObject(i);
                    if (o == null) continue;
                    int actual = o.optInt("stock", 0);
                    if (actual < 1) continue;
                    String name = o.optString("name", "").trim();
                    if (name.isEmpty()) continue;
                    String pid = o.optString("productId", o.optString("id", name));
                    String runParam = o.optString("runGgParam", name);
                    out.add(new SharedStockItem(pid, name, runParam, actual));
                }
            } catch (Exception ignored) {
            }
            return out;
        }
    }

    /**
     * Finds stock for a display name by comparing normalized keys, skipping items with no stock;
     * the first exact match wins. If none matches and the key contains one of two fixed alias
     * words, any item whose normalized name is one of three fixed aliases is returned. A null or
     * empty list, or a blank name, returns null.
     */
    public static SharedStockItem matchSharedStock(List<SharedStockItem> items, String displayName) {
        if (items == null || items.isEmpty() || TextUtils.isEmpty(displayName)) return null;
        String key = normalizeGameKey(displayName);
        for (SharedStockItem it : items) {
            if (it.stock < 1) continue;
            if (normalizeGameKey(it.name).equals(key)) return it;
        }
        if (key.contains("pubg") || key.contains("绝地求生")) {
            for (SharedStockItem it : items) {
                if (it.stock < 1) continue;
                String n = normalizeGameKey(it.name);
                if (n.equals("绝地求生") || n.equals("pubg") || n.equals("playerunknownsbattlegrounds")) {
                    return it;
                }
            }
        }
        return null;
    }

    /**
     * Comparison key: trimmed, lower-cased with the root locale so the result does not depend on
     * the device language, and stripped of spaces and of ASCII and full-width colons. Example:
     * "Foo： Bar" becomes "foobar".
     */
    private static String normalizeGameKey(String name) {
        if (name == null) return "";
        return name.trim().toLowerCase(Locale.ROOT)
                .replace(" ", "")
                .replace("：", "")
                .replace(":", "");
    }

    /**
     * 免费任务状态 + 邀请信息。
     */
    public static TrialTaskStatus fetchTrialVoucherTaskStatus(String apiBase, String token) throws IOException {
        // Reads task progress. A non-2xx status returns null before the body is read; JSON errors
        // also give null, while IOException propagates. The t2, t3, t4 and t6 objects are copied
        // only when present.
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/game/trial-vouchers/tasks/status")
                .header("Authorization", "Bearer " + token)
                .get()
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            if (!r.isSuccessful()) return null;
            String body = r.body() != null ? r.body().string() : "";
            JSONObject j = new JSONObject(body);
            TrialTaskStatus s = new TrialTaskStatus();
            s.ok = j.optBoolean("ok");
            s.balance = j.optInt("balance", 0);
            s.inviteCode = j.optString("inviteCode", "");
            JSONObject t2 = j.optJSONObject("t2");
            if (t2 != null) {
                s.t2Days = t2.optInt("days", 0);
                s.t2Done = t2.optBoolean("done");
                s.t2Claimed = t2.optBoolean("claimed");
            }
            JSONObject t3 = j.optJSONObject("t3");
            if (t3 != null) {
                s.t3Hours = t3.optDouble("hours", 0);
                s.t3Done = t3.optBoolean("done");
                s.t3Claimed = t3.optBoolean("claimed");
            }
            JSONObject t4 = j.optJSONObject("t4");
            if (t4 != null) {
                s.t4Valid = t4.optInt("validInvites", 0);
                s.t4Claimed = t4.optInt("claimed", 0);
                s.t4Unclaimed = t4.optInt("unclaimed", 0);
            }
            JSONObject t6 = j.optJSONObject("t6");
            if (t6 != null) {
                s.t6Members = t6.optInt("memberInvites", 0);
                s.t6Done = t6.optBoolean("done");
                s.t6Claimed = t6.optBoolean("claimed");
            }
            return s;
        } catch (Exception e) {
            if (e instanceof IOException) throw (IOException) e;
            return null;
        }
    }

    /**
     * Claims one task's reward. A parsed reply always yields a result; when "ok" is false and no
     * error text is given, the error becomes "HTTP <code>". An unparsable body gives a failure
     * with zeros. IOException propagates, and other exceptions become a failure carrying their
     * message.
     */
    public static TrialTaskClaim claimTrialVoucherTask(String apiBase, String token, String task) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("task", task);
        } catch (Exception ignored) {
        }
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/game/trial-vouchers/tasks/claim")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            try {
                JSONObject j = new JSONObject(resp);
                boolean ok = j.optBoolean("ok");
                String err = j.optString("error", "");
                if (!ok && err.isEmpty()) err = "HTTP " + r.code();
                return new TrialTaskClaim(ok, j.optInt("balance", 0), j.optInt("granted", 0), err);
            } catch (Exception e) {
                return new TrialTaskClaim(false, 0, 0, "HTTP " + r.code());
            }
        } catch (Exception e) {
            if (e instanceof IOException) throw (IOException) e;
            return new TrialTaskClaim(false, 0, 0, e.getMessage());
        }
    }

    /** 分享视频审核 → 写入「我的反馈」 */
    public static FeedbackSubmitResult submitShareReview(String apiBase, String token,
                                                         String userId, String shareLink,
                                                         String platformNote) throws IOException {
        // Sends a share-review request as a feedback entry. content is a fixed template holding
        // the trimmed link and note, with null values becoming empty. The user id, when present,
        // is sent under two keys, and the token is optional. Success is "ok" true or status
        // "success"; any exception, network errors included, becomes a failed result with the
        // exception message.
        JSONObject body = new JSONObject();
        try {
            String text = "【分享视频 · 试玩券审核】\n"
                    + "分享链接：" + (shareLink != null ? shareLink.trim() : "")
                    + "\n平台/备注：" + (platformNote != null ? platformNote.trim() : "");
            body.put("content", text);
            body.put("source", "android_trial_share");
            String uid = userId != null ? userId.trim() : "";
            if (!uid.isEmpty()) {
                body.put("userId", uid);
                body.put("user_id", uid);
            }
        } catch (Exception ignored) {
        }
        Request.Builder req = new Request.Builder()
                .url(root(apiBase) + "api/feedback")
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON));
        if (!TextUtils.isEmpty(token)) {
            req.header("Authorization", "Bearer " + token);
        }
        try (Response r = HTTP.newCall(req.build()).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            JSONObject j = new JSONObject(resp);
            if (j.optBoolean("ok") || "success".equals(j.optString("status", ""))) {
                return new FeedbackSubmitResult(true, j.optInt("id", 0), null);
            }
            return new FeedbackSubmitResult(false, 0, j.optString("error", "提交失败"));
        } catch (Exception e) {
            return new FeedbackSubmitResult(false, 0, e.getMessage());
        }
    }

    /**
     * Lists up to 30 of the user's feedback entries from page 1. Every exception is swallowed, so
     * entries parsed before a failure are still returned and a network error yields an empty list
     * instead of throwing.
     */
    public static List<FeedbackItem> fetchMyFeedback(String apiBase, String token) throws IOException {
        List<FeedbackItem> out = new ArrayList<>();
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/feedback/mine?page=1&size=30")
                .header("Authorization", "Bearer " + token)
                .get()
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String body = r.body() != null ? r.body().string() : "";
            JSONObject j = new JSONObject(body);
            JSONArray items = j.optJSONArray("items");
            if (items == null) return out;
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                if (o == null) continue;
                out.add(new FeedbackItem(
                        o.optInt("id", 0),
                        o.optString("status", ""),
                        o.optString("reply", "")));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** 邀请信息：GET /api/affiliate/me */
    public static AffiliateMe fetchAffiliateMe(String apiBase, String token) throws IOException {
        // Reads invite info from data.profile.code, data.link and data.stats.invites_total;
        // missing nested objects give "" or 0. A reply without "data" fails with "no_data", and
        // any exception, network included, becomes a failure with its message.
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/affiliate/me")
                .header("Authorization", "Bearer " + token)
                .get()
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String body = r.body() != null ? r.body().string() : "";
            JSONObject j = new JSONObject(body);
            JSONObject data = j.optJSONObject("data");
            if (data == null) return new AffiliateMe(false, "", "", 0, "no_data");
            JSONObject profile = data.optJSONObject("profile");
            JSONObject stats = data.optJSONObject("stats");
            String code = profile != null ? profile.optString("code", "") : "";
            String link = data.optString("link", "");
            int invites = stats != null ? stats.optInt("invites_total", 0) : 0;
            return new AffiliateMe(true, code, link, invites, null);
        } catch (Exception e) {
            return new AffiliateMe(false, "", "", 0, e.getMessage());
        }
    }

    /** 试玩下单；hours 只取 4 或 8 */
    public static HewanLaunchResult launchHewan(String apiBase, String token, String productId,
                                                String gameName, int hours) throws IOException {
        // Passes null for the three optional credentials, so none of them is sent.
        return launchHewan(apiBase, token, productId, gameName, hours, null, null, null);
    }

    /**
     * Places a trial order and returns the openGgId that enqueueRungg later sends. hours is
     * coerced: 8 stays 8 and any other value becomes 4. Optional credentials are sent only when
     * non-empty.
     */
    public static HewanLaunchResult launchHewan(String apiBase, String token, String productId,
                                                String gameName, int hours,
                                                String yjwToken, String yjwUserId,
                                                String accesscode) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("productId", productId);
            body.put("gameName", gameName);
            body.put("hours", hours == 8 ? 8 : 4);
            if (!TextUtils.isEmpty(yjwToken)) body.put("yjwToken", yjwToken);
            if (!TextUtils.isEmpty(yjwUserId)) body.put("yjwUserId", yjwUserId);
            if (!TextUtils.isEmpty(accesscode)) body.put("accesscode", accesscode);
        } catch (Exception ignored) {
        }
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/game/hewan/launch")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            try {
                JSONObject j = new JSONObject(resp);
                if (j.optBoolean("ok")) {
                    // The id is read from the camelCase key and then the snake_case key, and may
                    // be "" even on success.
                    String ogg = j.optString("openGgId", j.optString("open_gg_id", ""));
                    return new HewanLaunchResult(true, ogg, null, r.code(), false);
                }
                // The message prefers "message" over "error", the reverse of buyGame. Out of stock
                // is inferred from the "no_stock" error, HTTP 409, or message text containing any
                // of several stock or full phrases.
                String err = j.optString("message", j.optString("error", "试玩下单失败"));
                boolean noStock = "no_stock".equals(j.optString("error", ""))
                        || r.code() == 409
                        || (err != null && (err.contains("库存") || err.contains("玩家已满")
                            || err.contains("没有") || err.contains("不足") || err.contains("已满")));
                return new HewanLaunchResult(false, null, err, r.code(), noStock);
            } catch (Exception e) {
                // An unparsable reply is never flagged as out of stock, even with status 409.
                return new HewanLaunchResult(false, null, "试玩下单失败 HTTP " + r.code(), r.code(), false);
            }
        }
    }

    /** 把 openGgId 推到 mobile-enqueue-rungg 队列 */
    public static StartGameResult enqueueRungg(String apiBase, String token, String openGgId,
                                               String gameName, String accountPoolKey,
                                               int hours, String sessionId) throws IOException {
        // The overloads chain down to the full version, each passing null for the parameter it
        // lacks.
        return enqueueRungg(apiBase, token, openGgId, gameName, accountPoolKey, hours, sessionId, null);
    }

    public static StartGameResult enqueueRungg(String apiBase, String token, String openGgId,
                                               String gameName, String accountPoolKey,
                                               int hours, String sessionId,
                                               String gameIcon) throws IOException {
        return enqueueRungg(apiBase, token, openGgId, gameName, accountPoolKey, hours, sessionId,
                gameIcon, null);
    }

    /** deviceId：上号目标设备（请求字段 target） */
    public static StartGameResult enqueueRungg(String apiBase, String token, String openGgId,
                                               String gameName, String accountPoolKey,
                                               int hours, String sessionId,
                                               String gameIcon,
                                               String deviceId) throws IOException {
        // accountPoolKey is sent as "productId", and hours is sent unchanged, unlike launchHewan
        // which coerces it. sessionId, icon and target are included only when non-empty.
        JSONObject body = new JSONObject();
        try {
            body.put("openGgId", openGgId);
            body.put("gameName", gameName);
            body.put("productId", accountPoolKey);
            body.put("hours", hours);
            if (!TextUtils.isEmpty(sessionId)) body.put("sessionId", sessionId);
            if (!TextUtils.isEmpty(gameIcon)) body.put("gameIcon", gameIcon);
            if (!TextUtils.isEmpty(deviceId)) body.put("target", deviceId);
        } catch (Exception ignored) {
        }
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/v1/game-live/mobile-enqueue-rungg")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response r = HTTP.newCall(req).execute()) {
            String resp = r.body() != null ? r.body().string() : "";
            try {
                JSONObject j = new JSONObject(resp);
                // Same handling as startGame: the server's sessionId wins and the caller's id is
                // the fallback.
                if (j.optBoolean("ok")) {
                    String sid = j.optString("sessionId", sessionId);
                    return new StartGameResult(true, sid, null);
                }
                return new StartGameResult(false, null, j.optString("error", "试玩上号指令失败"));
            } catch (Exception e) {
                return new StartGameResult(false, null, "试玩上号指令失败 HTTP " + r.code());
            }
        }
    }

    /** 自动同步云即玩账号 → { yjw_user_id, access_token } */
    public static SyncPhpResult syncPhpAccount(String apiBase, String token) throws IOException {
        // Syncs the linked account and returns its user id, access token and access code. Success
        // is "ok" true, or a user id and token both present even without "ok". On success a second
        // POST links that user id; its response is closed unread and any failure is ignored, so
        // the result does not depend on it. Failure text tries detail, message, then error.
        Request req = new Request.Builder()
                .url(root(apiBase) + "api/auth/sync-php-account")
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .post(RequestBody.create("{}", JSON))
                .build();
        // A transport failure on the first call propagates as IOException; buyExclusiveWithBind
        // catches it.
        try (Response r = HTTP.newCall(req).execute()) {
            String body = r.body() != null ? r.body().string() : "";
            try {
                JSONObject j = new JSONObject(body);
                String uid = j.optString("yjw_user_id", "");
                String tok = j.optString("access_token", "");
                String ac = j.optString("accesscode", "");
                if (j.optBoolean("ok") || (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(tok))) {
                    try {
                        JSONObject lb = new JSONObject();
                        lb.put("yjwUserId", uid);
                        Request linkReq = new Request.Builder()
                                .url(root(apiBase) + "api/game/hewan/link")
                                .header("Authorization", "Bearer " + token)
                                .header("Content-Type", "application/json")
                                .post(RequestBody.create(lb.toString(), JSON))
                                .build();
                        HTTP.newCall(linkReq).execute().close();
                    } catch (Exception ignored2) {
                    }
                    return new SyncPhpResult(true, uid, tok, ac, null);
                }
                String err = j.optString("detail", j.optString("message", j.optString("error", "云即玩账号同步失败")));
                return new SyncPhpResult(false, null, null, null, err);
            } catch (Exception e) {
                return new SyncPhpResult(false, null, null, null, "云即玩账号同步失败 HTTP " + r.code());
            }
        }
    }

    /**
     * Accepts the game array under "games", "data" or "items", in that order. Non-object entries
     * are skipped, and a parse error returns whatever was parsed before it.
     */
    private static List<GameItem> parseGames(String body) {
        List<GameItem> out = new ArrayList<>();
        try {
            JSONObject j = new JSONObject(body);
            JSONArray arr = j.optJSONArray("games");
            if (arr == null) arr = j.optJSONArray("data");
            if (arr == null) arr = j.optJSONArray("items");
            if (arr == null) return out;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject g = arr.optJSONObject(i);
                if (g == null) continue;
                out.add(parseOne(g));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * Builds a listing item. Tags are trimmed and blank ones dropped, and an icon that is empty
     * after normalization falls back to vertical_img, then cover_img. A platform of "1", or the
     * default label's word in any case, maps to the default label; other values pass through.
     */
    private static GameItem parseOne(JSONObject g) {
        List<String> tags = new ArrayList<>();
        JSONArray ta = g.optJSONArray("tags");
        if (ta != null) {
            for (int i = 0; i < ta.length(); i++) {
                String t = ta.optString(i, "");
                if (!t.trim().isEmpty()) tags.add(t.trim());
            }
        }
        String icon = MallMediaUrl.normalize(g.optString("icon", ""));
        if (TextUtils.isEmpty(icon)) {
            icon = MallMediaUrl.normalize(g.optString("vertical_img",
                    g.optString("cover_img", "")));
        }
        String iconUrl = icon != null ? icon : "";
        String platName = g.optString("platform_name", g.optString("platform", "Steam"));
        String platLabel = "1".equals(platName) || "steam".equalsIgnoreCase(platName) ? "Steam" : platName;
        // 账号价：price_share → standard_price.account → price
        String priceAccount = firstPositivePrice(
                g.optString("price_share", ""),
                accountPrice(g),
                g.optString("price", "0"));
        // 官方原价：official → source_price → standard_price.account 原价
        String official = firstPositivePrice(
                g.optString("official", ""),
                g.optString("source_price", ""),
                accountSourcePrice(g));
        // id falls back to product_id, and name to product_name and then to a fixed default name.
        return new GameItem(
                g.optString("id", g.optString("product_id", "")),
                g.optString("name", g.optString("product_name", "游戏")),
                iconUrl,
                platLabel,
                priceAccount,
                official,
                g.optString("score", ""),
                g.optString("summary", ""),
                tags
        );
    }

    /** standard_price.account.price（非 price_share） */
    private static String accountPrice(JSONObject g) {
        // Falls back to purchase_price; a missing level gives "", so firstPositivePrice moves on
        // to the next candidate.
        try {
            JSONObject std = g.optJSONObject("standard_price");
            if (std == null) return "";
            JSONObject acc = std.optJSONObject("account");
            if (acc == null) return "";
            return acc.optString("price", acc.optString("purchase_price", ""));
        } catch (Exception ignored) {
            return "";
        }
    }

    /** standard_price.account.source_price（无则 base_price） */
    private static String accountSourcePrice(JSONObject g) {
        // A missing level gives "", so the official-price chain then ends at "0".
        try {
            JSONObject std = g.optJSONObject("standard_price");
            if (std == null) return "";
            JSONObject acc = std.optJSONObject("account");
            if (acc == null) return "";
            return acc.optString("source_price", acc.optString("base_price", ""));
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns the first argument that parses to a positive number, formatted by trimPrice; blank,
     * zero, negative and non-numeric values are skipped. When none qualifies it returns "0".
     * Example: ("", "0", "29.5") gives "29.50".
     */
    private static String firstPositivePrice(String... vals) {
        for (String v : vals) {
            if (TextUtils.isEmpty(v)) continue;
            try {
                if (Double.parseDouble(v.trim()) > 0) return trimPrice(v.trim());
            } catch (Exception ignored) {
            }
        }
        return "0";
    }

    /**
     * Whole numbers lose their fraction and other values get exactly two decimals with a US
     * locale, so the separator is always a dot. Examples: "12.0" gives "12" and "3.5" gives
     * "3.50". Unparsable input is returned as given.
     */
    private static String trimPrice(String p) {
        try {
            double d = Double.parseDouble(p);
            if (Math.abs(d - Math.rint(d)) < 1e-6) {
                return String.valueOf((long) Math.rint(d));
            }
            return String.format(Locale.US, "%.2f", d);
        } catch (Exception e) {
            return p;
        }
    }


    /**
     * Reads an order with camelCase keys first and snake_case fallbacks; buyType defaults to
     * "account" and amount to "0". The raw account JSON is kept for parseDeliveredAccount.
     */
    private static OrderItem parseOrder(JSONObject o) {
        JSONObject acc = o.optJSONObject("accountInfo");
        if (acc == null) acc = o.optJSONObject("account_info");
        return new OrderItem(
                o.optString("id", ""),
                o.optString("gameId", o.optString("game_id", "")),
                o.optString("gameName", o.optString("game_name", "")),
                o.optString("buyType", o.optString("buy_type", "account")),
                o.optString("amount", "0"),
                o.optString("status", ""),
                o.optString("createdAt", o.optString("created_at", "")),
                acc
        );
    }

    /**
     * Percent-encodes a query value as UTF-8; URLEncoder turns spaces into "+" and null becomes
     * "".
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s == null ? "" : s;
        }
    }

    // ── 数据模型 ──

    public static final class SyncPhpResult {
        public final boolean ok;
        public final String yjwUserId;
        public final String accessToken;
        public final String accesscode;
        public final String error;

        public SyncPhpResult(boolean ok, String yjwUserId, String accessToken,
                             String accesscode, String error) {
            this.ok = ok;
            this.yjwUserId = yjwUserId;
            this.accessToken = accessToken;
            this.accesscode = accesscode;
            this.error = error;
        }
    }

    public static final class HewanLaunchResult {
        public final boolean ok;
        public final String openGgId;
        public final String error;
        public final int httpStatus;
        /** 库存不足/玩家已满 */
        public final boolean noStock;

        /**
         * Convenience constructor that leaves noStock false.
         */
        public HewanLaunchResult(boolean ok, String openGgId, String error, int httpStatus) {
            this(ok, openGgId, error, httpStatus, false);
        }

        public HewanLaunchResult(boolean ok, String openGgId, String error, int httpStatus, boolean noStock) {
            this.ok = ok;
            this.openGgId = openGgId;
            this.error = error;
            this.httpStatus = httpStatus;
            this.noStock = noStock;
        }
    }

    /**
     * Listing entry; officialPrice and tags are never null, while the other strings are stored as
     * given.
     */
    public static class GameItem {
        public final String id;
        public final String name;
        public final String icon;
        public final String platform;
        /** 账号价 */
        public final String price;
        /** 官方原价（无则 ""） */
        public final String officialPrice;
        public final String score;
        public final String summary;
        public final List<String> tags;

        public GameItem(String id, String name, String icon, String platform,
                        String price, String officialPrice, String score, String summary, List<String> tags) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.platform = platform;
            this.price = price;
            this.officialPrice = officialPrice != null ? officialPrice : "";
            this.score = score;
            this.summary = summary;
            this.tags = tags != null ? tags : new ArrayList<>();
        }
    }

    public static class PageResult {
        public final List<GameItem> games;
        public final int total;
        public final int page;
        public final int limit;
        public final String error;

        public PageResult(List<GameItem> games, int total, int page, int limit, String error) {
            this.games = games != null ? games : new ArrayList<>();
            this.total = total;
            this.page = page;
            this.limit = limit;
            this.error = error;
        }

        /**
         * Paging decision: an empty page always ends paging. With a known total, more exist while
         * page*limit < total; for page 2, limit 20, total 45, 40 < 45 gives true. Without a total,
         * a full page is taken to mean more may follow.
         */
        public boolean hasMore() {
            if (games.isEmpty()) return false;
            if (total > 0) return page * limit < total;
            return games.size() >= limit;
        }
    }

    /**
     * Detail view built on a listing item; the constructor copies every field of base, so base
     * must not be null.
     */
    public static class GameDetail extends GameItem {
        public final String description;
        public final String priceCdk;
        /** cover_img / background_img 封面 */
        public final String cover;
        /** detail_img / detail_video 中的视频地址 */
        public final String videoUrl;
        /** 视频封面 */
        public final String videoPoster;
        public final String developer;
        public final String publisher;
        public final String publishDate;
        public final String language;
        public final String size;
        /** 完整配置全文 */
        public final String systemRequirement;
        /** 最低档（无档位时全文） */
        public final String systemRequirementMin;
        /** 推荐档；无则空 */
        public final String systemRequirementRec;
        public final String priceGroup;
        public final boolean supportShare;
        public final boolean trialable;

        public GameDetail(GameItem base, String description, String priceCdk, String cover,
                          String videoUrl, String videoPoster, String developer, String publisher,
                          String publishDate, String language, String size,
                          String systemRequirement, String systemRequirementMin,
                          String systemRequirementRec, String priceGroup, boolean supportShare,
                          boolean trialable) {
            super(base.id, base.name, base.icon, base.platform, base.price, base.officialPrice,
                    base.score, base.summary, base.tags);
            this.description = description;
            this.priceCdk = priceCdk;
            this.cover = cover;
            this.videoUrl = videoUrl;
            this.videoPoster = videoPoster;
            this.developer = developer != null ? developer : "";
            this.publisher = publisher != null ? publisher : "";
            this.publishDate = publishDate != null ? publishDate : "";
            this.language = language != null ? language : "";
            this.size = size != null ? size : "";
            this.systemRequirement = systemRequirement != null ? systemRequirement : "";
            this.systemRequirementMin = systemRequirementMin != null ? systemRequirementMin : "";
            this.systemRequirementRec = systemRequirementRec != null ? systemRequirementRec : "";
            // The group price defaults to "0" rather than "" when null.
            this.priceGroup = priceGroup != null ? priceGroup : "0";
            this.supportShare = supportShare;
            this.trialable = trialable;
        }
    }

    /**
     * Order as parsed by parseOrder; accountInfo is null when the order carries no account object.
     */
    public static final class OrderItem {
        public final String id;
        public final String gameId;
        public final String gameName;
        public final String buyType;
        public final String amount;
        public final String status;
        public final String createdAt;
        public final JSONObject accountInfo;

        public OrderItem(String id, String gameId, String gameName, String buyType,
                         String amount, String status, String createdAt, JSONObject accountInfo) {
            this.id = id;
            this.gameId = gameId;
            this.gameName = gameName;
            this.buyType = buyType;
            this.amount = amount;
            this.status = status;
            this.createdAt = createdAt;
            this.accountInfo = accountInfo;
        }
    }

    public static final class BuyResult {
        public final boolean ok;
        public final OrderItem order;
        public final String error;
        public final int httpStatus;
        /** 服务端返回的发货来源 */
        public final String source;
        /** true=已创建订单，账号待发放 */
        public final boolean pending;

        /**
         * Short form used for failures: source stays null and pending false.
         */
        public BuyResult(boolean ok, OrderItem order, String error, int httpStatus) {
            this(ok, order, error, httpStatus, null, false);
        }

        public BuyResult(boolean ok, OrderItem order, String error, int httpStatus,
                         String source, boolean pending) {
            this.ok = ok;
            this.order = order;
            this.error = error;
            this.httpStatus = httpStatus;
            this.source = source;
            this.pending = pending;
        }
    }

    /**
     * Outcome of a start or enqueue call; sessionId is null on failure.
     */
    public static final class StartGameResult {
        public final boolean ok;
        public final String sessionId;
        public final String error;

        public StartGameResult(boolean ok, String sessionId, String error) {
            this.ok = ok;
            this.sessionId = sessionId;
            this.error = error;
        }
    }

    /**
     * 已发放账号：账号/密码/邮箱/密保/平台。
     */
    public static final class DeliveredAccount {
        public final String username;
        public final String password;
        public final String emailSite;
        public final String emailUser;
        public final String emailPwd;
        public final String question;
        public final String answer;
        public final String platformName;
        public final String source;
        /** true=订单已支付，账号发放中 */
        public final boolean pending;

        public DeliveredAccount(String username, String password, String emailSite, String emailUser,
                                String emailPwd, String question, String answer,
                                String platformName, String source, boolean pending) {
            this.username = username;
            this.password = password;
            this.emailSite = emailSite;
            this.emailUser = emailUser;
            this.emailPwd = emailPwd;
            this.question = question;
            this.answer = answer;
            this.platformName = platformName;
            this.source = source;
            this.pending = pending;
        }

        /**
         * True when a username or password is present; the other fields do not count.
         */
        public boolean hasCredentials() {
            return !TextUtils.isEmpty(username) || !TextUtils.isEmpty(password);
        }
    }

    public static DeliveredAccount parseDeliveredAccount(JSONObject info) {
        if (info == null) return null;
        // 字段可能在顶层或 game_data 内；顶层字段优先
        JSONObject g = new JSONObject();
        // game_data may be an object or a JSON string. A string that fails to parse is ignored,
        // and a missing or other-typed value contributes no keys.
        try {
            Object gd = info.opt("game_data");
            if (gd == null) gd = info.opt("gameData");
            if (gd instanceof JSONObject) {
                JSONObject gdo = (JSONObject) gd;
                Iterator<String> gk = gdo.keys();
                while (gk.hasNext()) {
                    String k = gk.next();
                    g.put(k, gdo.opt(k));
                }
            } else if (gd instanceof String && !TextUtils.isEmpty((String) gd)) {
                try {
                    JSONObject gdo = new JSONObject((String) gd);
                    Iterator<String> gk = gdo.keys();
                    while (gk.hasNext()) {
                        String k = gk.next();
                        g.put(k, gdo.opt(k));
                    }
                } catch (Exception ignored) {}
            }
            Iterator<String> tk = info.keys();
            while (tk.hasNext()) {
                String k = tk.next();
                if ("game_data".equals(k) || "gameData".equals(k)) continue;
                g.put(k, info.opt(k));
            }
        } catch (Exception ignored) {}
        // Username falls back to "account"; password tries three alternative keys in order.
        String username = pickField(g, "username", "account");
        String password = pickField(g, "password", "account_pwd", "passwd", "pwd");
        // A missing username always marks the account pending, whatever the flag says.
        boolean pending = g.optBoolean("pending", false)
                || TextUtils.isEmpty(username);
        Object pf = g.opt("platform");
        String pfRaw = pf != null ? String.valueOf(pf) : "";
        // Only a platform value whose string form is "2" maps to the other-platform label;
        // anything else, including a missing value, gets the default label.
        String platform = "2".equals(pfRaw) ? "其他平台" : "Steam";
        return new DeliveredAccount(
                username,
                password,
                pickField(g, "account_email"),
                pickField(g, "account_email_login"),
                pickField(g, "account_email_pwd"),
                pickField(g, "question"),
                pickField(g, "answer"),
                platform,
                pickField(g, "source"),
                pending);
    }

    /**
     * A null order gives null, and so does an order without account info, since
     * parseDeliveredAccount returns null for null input.
     */
    public static DeliveredAccount deliveredFromOrder(OrderItem order) {
        if (order == null) return null;
        return parseDeliveredAccount(order.accountInfo);
    }

    /** 复制用卡片文案 */
    public static String formatAccountCard(DeliveredAccount acc, OrderItem order) {
        // Builds copyable text. Order lines come first: id and amount only when non-empty, status
        // always, with "paid" shown as the paid label. Without credentials a waiting notice
        // follows. Otherwise there is one line per non-empty credential field and a closing hint.
        StringBuilder sb = new StringBuilder();
        if (order != null) {
            if (!TextUtils.isEmpty(order.id)) sb.append("订单号：").append(order.id).append('\n');
            if (!TextUtils.isEmpty(order.amount)) sb.append("金额：¥").append(order.amount).append('\n');
            sb.append("状态：").append("paid".equalsIgnoreCase(order.status) ? "已支付"
                    : order.status != null ? order.status : "-").append('\n');
        }
        if (acc == null || !acc.hasCredentials()) {
            sb.append('\n').append("订单已支付，账号发放中，请稍后在「我的订单」刷新查看。");
            return sb.toString().trim();
        }
        sb.append('\n');
        if (!TextUtils.isEmpty(acc.platformName)) {
            sb.append("平台：").append(acc.platformName).append('\n');
        }
        if (!TextUtils.isEmpty(acc.username)) {
            sb.append("账号：").append(acc.username).append('\n');
        }
        if (!TextUtils.isEmpty(acc.password)) {
            sb.append("密码：").append(acc.password).append('\n');
        }
        if (!TextUtils.isEmpty(acc.emailSite)) {
            sb.append("邮箱登录：").append(acc.emailSite).append('\n');
        }
        if (!TextUtils.isEmpty(acc.emailUser)) {
            sb.append("邮箱：").append(acc.emailUser).append('\n');
        }
        if (!TextUtils.isEmpty(acc.emailPwd)) {
            sb.append("邮箱密码：").append(acc.emailPwd).append('\n');
        }
        // The security question and answer share one line when either exists, with "-" standing in
        // for the missing half.
        if (!TextUtils.isEmpty(acc.question) || !TextUtils.isEmpty(acc.answer)) {
            sb.append("密保：")
                    .append(TextUtils.isEmpty(acc.question) ? "-" : acc.question)
                    .append(" / ")
                    .append(TextUtils.isEmpty(acc.answer) ? "-" : acc.answer)
                    .append('\n');
        }
        // Only two known source values add a line; any other source prints nothing.
        if ("gogo".equalsIgnoreCase(acc.source)) {
            sb.append("来源：GOGO\n");
        } else if ("yjw_game_sku".equalsIgnoreCase(acc.source)) {
            sb.append("来源：云即玩库存\n");
        }
        sb.append("\n账号已绑定本订单。点「开始游戏」即可远程连电脑并一键上号。");
        return sb.toString().trim();
    }

    /**
     * Returns the first key whose trimmed string value is non-empty, trying keys in argument
     * order; a null object or no match gives "".
     */
    private static String pickField(JSONObject g, String... keys) {
        if (g == null) return "";
        for (String k : keys) {
            String v = g.optString(k, "").trim();
            if (!TextUtils.isEmpty(v)) return v;
        }
        return "";
    }
}
