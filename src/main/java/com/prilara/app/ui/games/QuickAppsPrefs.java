/*
 * Keeps two independent quick-launch lists. Each is stored as one JSON array string under the same
 * key in its own SharedPreferences file. load parses the array into AppItem objects, skipping
 * entries that are not objects or have no name. save rewrites the whole array. addApp reads the
 * list, changes it and saves it again, ignoring names already present. The my-PC and cloud helpers
 * only fix which file is used.
 */
package com.prilara.app.ui.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地快速启动列表（SharedPreferences JSON）。
 * <p>两份独立列表：</p>
 * <ul>
 *   <li>{@link #PREFS_MY_PC} — “我的电脑”。</li>
 *   <li>{@link #PREFS_CLOUD} — “云端软件”。</li>
 * </ul>
 */
public final class QuickAppsPrefs {

    /** 我的电脑列表；key={@link #KEY_APPS}。 */
    public static final String PREFS_MY_PC = "my_pc_quick_apps";
    /** 云端软件列表；key={@link #KEY_APPS}。 */
    public static final String PREFS_CLOUD = "cloud_quick_apps";
    /**
     * Both files use this same key; the file name alone tells the two lists apart.
     */
    private static final String KEY_APPS = "apps_json";

    /**
     * Immutable entry; name is the identity that addApp uses to detect duplicates.
     */
    public static final class AppItem {
        public final String name;
        public final String logo;
        /** PC 本机应用磁盘路径；可为 null。 */
        public final String exePath;
        /** PC 上报的检测来源；可为 null。 */
        public final String source;

        public AppItem(String name, String logo) {
            this(name, logo, null, null);
        }

        public AppItem(String name, String logo, String exePath, String source) {
            this.name = name;
            // A null logo becomes the game-controller emoji, so logo is never null.
            this.logo = logo == null ? "🎮" : logo;
            this.exePath = exePath;
            this.source = source;
        }
    }

    private QuickAppsPrefs() {}

    private static SharedPreferences sp(Context c, String tag) {
        // Uses the application context, so a call from any Activity reaches the same preferences
        // file.
        return c.getApplicationContext().getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    /**
     * 兼容老字段：支持 {@code {"name","logo"}} 与新增 {@code "exePath"/"source"} 可选项。
     */
    public static List<AppItem> load(Context c, String prefsTag) {
        List<AppItem> list = new ArrayList<>();
        String json = sp(c, prefsTag).getString(KEY_APPS, null);
        // A missing or empty value gives an empty list.
        if (TextUtils.isEmpty(json)) return list;
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                // Array entries that are not JSON objects are skipped.
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                String n = o.optString("name", "");
                // Entries without a name are skipped, matching what save writes.
                if (TextUtils.isEmpty(n)) continue;
                String logo = o.optString("logo", "🎮");
                String exePath = o.optString("exePath", null);
                String source = o.optString("source", null);
                list.add(new AppItem(n, logo, exePath, source));
            }
        } catch (Exception ignored) {}
        return list;
    }

    public static void save(Context c, String prefsTag, List<AppItem> apps) {
        JSONArray arr = new JSONArray();
        for (AppItem it : apps) {
            // Null or nameless items are dropped, so they do not come back on the next load.
            if (it == null || TextUtils.isEmpty(it.name)) continue;
            try {
                JSONObject o = new JSONObject();
                o.put("name", it.name);
                o.put("logo", it.logo != null ? it.logo : "🎮");
                // Empty optional fields are left out; load then reads them back as null.
                if (!TextUtils.isEmpty(it.exePath)) o.put("exePath", it.exePath);
                if (!TextUtils.isEmpty(it.source)) o.put("source", it.source);
                arr.put(o);
            } catch (Exception ignored) {}
        }
        // The whole array replaces the stored value; apply writes to disk in the background.
        sp(c, prefsTag).edit().putString(KEY_APPS, arr.toString()).apply();
    }

    public static void addApp(Context c, String prefsTag, String name, String logo) {
        addApp(c, prefsTag, name, logo, null, null);
    }

    public static void addApp(Context c, String prefsTag, String name, String logo,
                              String exePath, String source) {
        // An empty or null name adds nothing.
        if (TextUtils.isEmpty(name)) return;
        List<AppItem> list = load(c, prefsTag);
        for (AppItem it : list) {
            // Duplicates are found by exact, case-sensitive name. The saved entry is kept as it
            // is, and the new logo, path and source are discarded.
            if (name.equals(it.name)) return;
        }
        // New apps go at the end, so the list keeps its insertion order.
        list.add(new AppItem(name, logo, exePath, source));
        save(c, prefsTag, list);
    }

    // --- 我的电脑 ---
    public static List<AppItem> loadMyPc(Context c) { return load(c, PREFS_MY_PC); }

    /**
     * Adds without exePath or source, which are then left out when saved.
     */
    public static void addMyPc(Context c, String name, String logo) {
        addApp(c, PREFS_MY_PC, name, logo);
    }

    public static void addMyPc(Context c, String name, String logo, String exePath, String source) {
        addApp(c, PREFS_MY_PC, name, logo, exePath, source);
    }

    // --- 云端软件 ---
    public static List<AppItem> loadCloud(Context c) { return load(c, PREFS_CLOUD); }

    /**
     * Cloud entries are stored with name and logo only.
     */
    public static void addCloud(Context c, String name, String logo) {
        addApp(c, PREFS_CLOUD, name, logo);
    }
}
