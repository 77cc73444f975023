/*
 * Turns a JSON response holding an agents array into flat ParsedAgent records for a configuration
 * page. parseAgentsResponse walks the array and hands each object to parseOne, which copies plain
 * fields with defaults and uses the private helpers to derive the category, its label, an hourly
 * coin rate, a tier, a mapped status and a skill list. CAT_LABELS is shared by categoryLabel and
 * resolveCategory, so a key added there is both displayable and accepted as a raw category.
 */
package com.prilara.app.network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将 agents 响应转为配置页可用数据
 */
public final class AgentMarketParser {

    /**
     * Maps lower-case category keys to Chinese display labels; it is filled once in the static
     * block and only read afterwards.
     */
    private static final Map<String, String> CAT_LABELS = new HashMap<>();
    static {
        CAT_LABELS.put("dev", "开发");
        CAT_LABELS.put("data", "数据");
        CAT_LABELS.put("security", "安全");
        CAT_LABELS.put("gaming", "游戏");
        CAT_LABELS.put("writing", "内容");
        CAT_LABELS.put("autoflow", "自动化");
        CAT_LABELS.put("creative", "设计");
        CAT_LABELS.put("office", "办公");
        CAT_LABELS.put("media_short", "短视频");
        CAT_LABELS.put("media_video", "视频");
        CAT_LABELS.put("docs_ppt", "PPT");
    }

    /**
     * Mutable result of parseOne; rate holds the whole-coin hourly price from coinsPerHour, while
     * priceCentsPerHour keeps the raw JSON number.
     */
    public static final class ParsedAgent {
        public String id;
        public String name;
        public String description;
        public String emoji;
        public String roleTitle;
        public String category;
        public String categoryLabel;
        public String status;
        public String tier;
        public double rate;
        public double priceCentsPerHour;
        public double rating;
        public int orders;
        public final List<String> skills = new ArrayList<>();
    }

    private AgentMarketParser() {}

    /**
     * Null or empty input falls back to the dev label; other input is lower-cased before lookup,
     * and an unknown key comes back unchanged in its original case, e.g. Foo stays Foo.
     */
    public static String categoryLabel(String category) {
        if (TextUtils.isEmpty(category)) return "开发";
        String key = category.toLowerCase(Locale.ROOT);
        String label = CAT_LABELS.get(key);
        return label != null ? label : category;
    }

    /**
     * Throws if rawJson is not a JSON object; a missing agents array yields an empty list, and
     * entries that are not objects or whose id is empty are skipped.
     */
    public static List<ParsedAgent> parseAgentsResponse(String rawJson) throws Exception {
        List<ParsedAgent> out = new ArrayList<>();
        JSONObject root = new JSONObject(rawJson);
        JSONArray agents = root.optJSONArray("agents");
        if (agents == null) return out;
        for (int i = 0; i < agents.length(); i++) {
            JSONObject a = agents.optJSONObject(i);
            if (a == null) continue;
            ParsedAgent p = parseOne(a);
            if (!TextUtils.isEmpty(p.id)) out.add(p);
        }
        return out;
    }

    public static ParsedAgent parseOne(JSONObject a) {
        ParsedAgent p = new ParsedAgent();
        p.id = a.optString("id", "");
        p.name = a.optString("name", "未知");
        p.description = a.optString("description", "");
        p.emoji = a.optString("iconEmoji", "\uD83E\uDD16");
        p.roleTitle = a.optString("roleTitle", "");
        p.priceCentsPerHour = a.optDouble("priceCentsPerHour", 0);
        p.rating = a.optDouble("ratingAvg", 0);
        p.orders = a.optInt("usageCount", 0);
        p.category = resolveCategory(a);
        p.categoryLabel = categoryLabel(p.category);
        int coins = coinsPerHour(a);
        p.rate = coins;
        p.tier = tierFromCoins(coins);
        String st = a.optString("status", "");
        // Only published, in any letter case, is renamed to online; every other status, including
        // an empty one, passes through as is.
        p.status = "published".equalsIgnoreCase(st) ? "online" : st;
        parseSkills(a, p.skills);
        return p;
    }

    /**
     * Reads the price as an int and divides by ten with rounding, e.g. 245 cents gives 24.5,
     * rounded to 25; a missing, zero or negative price falls back to 20.
     */
    private static int coinsPerHour(JSONObject a) {
        int cents = a.optInt("priceCentsPerHour", 0);
        if (cents > 0) return Math.round(cents / 10f);
        return 20;
    }

    /**
     * 20 or less is junior, 21 to 25 is senior, and above 25 is expert, so the fallback rate of 20
     * always lands in junior.
     */
    private static String tierFromCoins(int coins) {
        if (coins <= 20) return "junior";
        if (coins <= 25) return "senior";
        return "expert";
    }

    /**
     * skillTags wins when it yields at least one non-blank entry; otherwise skills is read either
     * as a JSON array or as a string holding a JSON object with a tags array, and a string that
     * fails to parse adds nothing.
     */
    private static void parseSkills(JSONObject a, List<String> out) {
        JSONArray tags = a.optJSONArray("skillTags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                String s = tags.optString(i, "").trim();
                if (!s.isEmpty()) out.add(s);
            }
            if (!out.isEmpty()) return;
        }
        Object raw = a.opt("skills");
        if (raw instanceof JSONArray) {
            JSONArray arr = (JSONArray) raw;
            for (int i = 0; i < arr.length(); i++) {
                String s = arr.optString(i, "").trim();
                if (!s.isEmpty()) out.add(s);
            }
        } else if (raw instanceof String) {
            try {
                JSONObject j = new JSONObject((String) raw);
                JSONArray tagArr = j.optJSONArray("tags");
                if (tagArr != null) {
                    for (int i = 0; i < tagArr.length(); i++) {
                        String s = tagArr.optString(i, "").trim();
                        if (!s.isEmpty()) out.add(s);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks run in a fixed order and the first hit wins: keyword patterns over department and
     * role, then department substrings, then the raw category. In that last step media and video
     * map to media_video, known keys pass through and anything else becomes dev. Example: a role
     * mentioning 剪辑 returns media_video before any department rule is tried.
     */
    private static String resolveCategory(JSONObject a) {
        String cat = a.optString("category", "dev").toLowerCase(Locale.ROOT);
        String department = a.optString("department", "");
        String role = a.optString("roleTitle", "");
        String joined = (department + " " + role).toLowerCase(Locale.ROOT);

        // The patterns run on the lower-cased join, so ASCII keywords match in any case; matches
        // must cover the whole string, hence the leading and trailing .* in each pattern.
        if (joined.matches(".*(新媒体|短视频|社媒|抖音|小红书|b站).*")) return "media_short";
        if (joined.matches(".*(视频|剪辑|转写|解说|字幕|ffmpeg|whisper).*")) return "media_video";
        if (joined.matches(".*(ppt|演示|幻灯|路演|marp|slidev).*")) return "docs_ppt";

        // These substring tests use the raw department only, so they are case-sensitive and ignore
        // roleTitle.
        if (department.contains("设计")) return "creative";
        if (department.contains("营销") || department.contains("增长")) return "writing";
        if (department.contains("产品") || department.contains("策略") || department.contains("运营") || department.contains("客服"))
            return "office";
        if (department.contains("游戏")) return "gaming";
        if (department.contains("安全") || department.contains("系统")) return "security";
        if (department.contains("数据") || department.contains("机器学习") || department.contains("AI与"))
            return "data";
        if (department.contains("DevOps") || department.contains("基础设施")) return "autoflow";
        if (department.contains("Web") || department.contains("移动") || department.contains("桌面"))
            return "dev";

        if ("media".equals(cat) || "video".equals(cat)) return "media_video";
        if (CAT_LABELS.containsKey(cat)) return cat;
        return "dev";
    }
}
