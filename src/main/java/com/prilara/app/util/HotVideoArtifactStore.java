/*
 * Keeps a local, newest-first list of generated video entries as one JSON array string in
 * SharedPreferences. save builds an entry, puts it first, and copies older entries after it. While
 * copying, it drops any entry with the same trimmed video URL and stops at 80 in total. list reads
 * the array back, and mergeFront puts it ahead of a caller-supplied array. Missing or unparsable
 * stored data counts as an empty list, and errors are swallowed rather than thrown.
 */
package com.prilara.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** 爆款视频「AI生成」成品库。 */
public final class HotVideoArtifactStore {
    public static final String PREF_NAME = "hot_video_artifacts";
    private static final String KEY_LIST = "artifacts_v1";
    /**
     * This cap includes the newly saved entry, so at most 79 older entries survive each save.
     */
    private static final int MAX_ITEMS = 80;

    private HotVideoArtifactStore() {}

    public static void save(
            Context context,
            String videoUrl,
            String thumbUrl,
            String caption) {
        // Null or empty URLs are ignored, because the URL is what duplicates are matched on.
        if (TextUtils.isEmpty(videoUrl)) return;
        try {
            Context app = context.getApplicationContext();
            SharedPreferences prefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            JSONArray old = readArray(prefs);
            JSONArray next = new JSONArray();
            JSONObject item = new JSONObject();
            long now = System.currentTimeMillis();
            String label = buildDisplayName(caption, now);
            // id and createdAt share one millisecond timestamp, and the caption-derived label
            // fills both filePath and name.
            item.put("id", "hotvid_" + now);
            item.put("source", "hot_video");
            item.put("kind", "video");
            item.put("filePath", label);
            item.put("name", label);
            item.put("videoUrl", videoUrl.trim());
            item.put("thumbUrl", thumbUrl == null ? "" : thumbUrl);
            item.put("caption", caption == null ? "" : caption);
            item.put("agentName", "爆款视频");
            item.put("aiLabeled", true);
            item.put("aiLabel", "AI生成");
            item.put("createdAt", now);
            item.put("fileSize", 0);
            item.put("sessionId", "");
            next.put(item);

            // Copying stops once the cap is reached, so the oldest entries fall off. Non-object
            // rows are skipped, and so are rows with the same trimmed URL, which means saving an
            // existing URL again moves it to the front.
            for (int i = 0; i < old.length() && next.length() < MAX_ITEMS; i++) {
                JSONObject row = old.optJSONObject(i);
                if (row == null) continue;
                if (videoUrl.trim().equals(row.optString("videoUrl", ""))) continue;
                next.put(row);
            }
            prefs.edit().putString(KEY_LIST, next.toString()).apply();
        } catch (Throwable ignored) {
        }
    }

    public static JSONArray list(Context context) {
        try {
            SharedPreferences prefs =
                    context.getApplicationContext()
                            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return readArray(prefs);
        } catch (Throwable ignored) {
            return new JSONArray();
        }
    }

    /** 把本地成品库放在传入列表前面。 */
    public static JSONArray mergeFront(Context context, JSONArray cloud) {
        // Entries are simply concatenated, local first, with non-object elements dropped from both
        // arrays; a null cloud array yields only the local entries.
        JSONArray local = list(context);
        JSONArray out = new JSONArray();
        try {
            for (int i = 0; i < local.length(); i++) {
                JSONObject o = local.optJSONObject(i);
                if (o != null) out.put(o);
            }
            if (cloud != null) {
                for (int i = 0; i < cloud.length(); i++) {
                    JSONObject o = cloud.optJSONObject(i);
                    if (o != null) out.put(o);
                }
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    private static JSONArray readArray(SharedPreferences prefs) {
        String raw = prefs.getString(KEY_LIST, null);
        if (raw == null || raw.trim().isEmpty()) return new JSONArray();
        try {
            return new JSONArray(raw);
        } catch (Throwable ignored) {
            return new JSONArray();
        }
    }

    private static String buildDisplayName(String caption, long createdAt) {
        String fallback = "爆款视频_" + createdAt + ".mp4";
        if (caption == null) return fallback;
        // Line breaks become single spaces, and captions longer than 24 characters are cut to 24
        // plus "…". A 30-character caption therefore gives its first 24 characters, "…" and
        // ".mp4".
        String base = caption.trim().replaceAll("[\\r\\n]+", " ");
        if (base.isEmpty()) return fallback;
        if (base.length() > 24) base = base.substring(0, 24) + "…";
        return base + ".mp4";
    }
}
