/*
 * Keeps up to 30 played games, newest first, as one JSON array string in private
 * SharedPreferences. Every write loads the whole list, builds a new one and rewrites the string.
 * record moves a game to the front with a fresh timestamp, remove filters it out, and load parses
 * leniently, skipping bad entries.
 */
package com.prilara.app.ui.mall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 大厅「最近玩过」：仅本地记录。 */
public final class RecentGamesStore {

    private static final String PREFS = "game_mall_recent";
    private static final String KEY = "items_json";
    /**
     * This cap includes the newly recorded entry.
     */
    private static final int MAX = 30;

    private RecentGamesStore() {}

    public static final class Item {
        public final String id;
        public final String name;
        public final String icon;
        public final String price;
        public final long playedAt;

        public Item(String id, String name, String icon, String price, long playedAt) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.price = price;
            this.playedAt = playedAt;
        }
    }

    /**
     * For example, with a stored order of B, A, C, recording A gives A, B, C with a new timestamp
     * for A. Null fields are replaced with defaults.
     */
    public static void record(Context ctx, String gameId, String name, String icon, String price) {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<Item> list = load(ctx);
        List<Item> next = new ArrayList<>();
        next.add(new Item(
                gameId,
                name != null ? name : "游戏",
                icon != null ? icon : "",
                price != null ? price : "",
                System.currentTimeMillis()));
        for (Item it : list) {
            if (gameId.equals(it.id)) {
                continue;
            }
            next.add(it);
            // Checked after each add, so the saved list never exceeds MAX entries.
            if (next.size() >= MAX) {
                break;
            }
        }
        // apply updates the in-memory preferences at once, so an immediate load sees the new list,
        // while the disk write happens later.
        sp.edit().putString(KEY, toJson(next)).apply();
    }

    /** 是否在本地「最近玩过」记录中 */
    public static boolean hasPlayed(Context ctx, String gameId) {
        // Does a linear scan of a fresh load; an empty id is never considered played.
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        for (Item it : load(ctx)) {
            if (gameId.equals(it.id)) {
                return true;
            }
        }
        return false;
    }

    public static void remove(Context ctx, String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        List<Item> list = load(ctx);
        List<Item> next = new ArrayList<>();
        for (Item it : list) {
            if (gameId.equals(it.id)) {
                continue;
            }
            next.add(it);
        }
        ctx.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY, toJson(next))
                .apply();
    }

    /**
     * A missing key reads as "[]". Malformed JSON ends in the catch and gives an empty list.
     * Non-object entries and entries with a blank id are skipped.
     */
    public static List<Item> load(Context ctx) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String s = sp.getString(KEY, "[]");
        List<Item> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(s != null ? s : "[]");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                // Ids are trimmed on load, so a stored " a " is returned as "a".
                String id = o.optString("id", "").trim();
                if (id.isEmpty()) {
                    continue;
                }
                out.add(new Item(
                        id,
                        o.optString("name", "游戏"),
                        o.optString("icon", ""),
                        o.optString("price", ""),
                        o.optLong("playedAt", 0L)));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * A JSONException stops the loop, and the entries added so far are still returned.
     */
    private static String toJson(List<Item> list) {
        JSONArray arr = new JSONArray();
        try {
            for (Item it : list) {
                JSONObject o = new JSONObject();
                o.put("id", it.id);
                o.put("name", it.name);
                o.put("icon", it.icon);
                o.put("price", it.price);
                o.put("playedAt", it.playedAt);
                arr.put(o);
            }
        } catch (Exception ignored) {
        }
        return arr.toString();
    }
}
