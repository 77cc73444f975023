package com.prilara.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 素材数据（转写、摘要、润色、音频路径、章节、元数据）按路径保存的共享存储。
 * 路径可为文件路径、content://、task://、url://、virtual://、nameonly:// 或链接；
 * 另有按媒体库 ID（id://）与按文件名（name://）的别名键，供不同入口找到同一份结果。
 * 所有实例共用同一个 SharedPreferences。
 */
public class MaterialDataManager {
    private static final String PREFS = "material_data";
    private static final String TRANSCRIPTION = "t|", SUMMARY = "s|", POLISH = "p|", AUDIO_PATH = "a|", CHAPTERS = "c|", METADATA = "m|";
    private static final String[] FIELDS = {TRANSCRIPTION, SUMMARY, POLISH, AUDIO_PATH, CHAPTERS, METADATA};
    private static final String ID_KEY = "id://";
    private static final String NAME_KEY = "name://";

    private final Context context;
    private final SharedPreferences prefs;

    public MaterialDataManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 一个章节：起始时间（毫秒）与标题。 */
    public static class Chapter {
        public final long tsMs;
        public final String text;

        public Chapter(long tsMs, String text) {
            this.tsMs = tsMs;
            this.text = text;
        }
    }

    public static class MaterialMetadata {
        public String contentType;
        public long fileSize;
        public String status;
        public long lastModified;
    }

    // ---- 读写 ----

    public String getTranscription(String path) {
        return get(TRANSCRIPTION, path);
    }

    public String getSummary(String path) {
        return get(SUMMARY, path);
    }

    public String getPolish(String path) {
        return get(POLISH, path);
    }

    public String getAudioPath(String path) {
        return get(AUDIO_PATH, path);
    }

    public void saveTranscription(String path, String text) {
        save(TRANSCRIPTION, path, text);
    }

    public void saveSummary(String path, String text) {
        save(SUMMARY, path, text);
    }

    public void savePolish(String path, String text) {
        save(POLISH, path, text);
    }

    public void saveAudioPath(String path, String audioPath) {
        save(AUDIO_PATH, path, audioPath);
    }

    public void setChapters(String path, List<Chapter> chapters) {
        if (path == null) return;
        JSONArray arr = new JSONArray();
        try {
            if (chapters != null) {
                for (Chapter c : chapters) {
                    if (c != null) arr.put(new JSONObject().put("tsMs", c.tsMs).put("text", c.text));
                }
            }
        } catch (Exception ignored) {
        }
        save(CHAPTERS, path, arr.toString());
    }

    public List<Chapter> getChapters(String path) {
        List<Chapter> list = new ArrayList<>();
        String raw = get(CHAPTERS, path);
        if (raw == null) return list;
        try {
            JSONArray arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                list.add(new Chapter(o.optLong("tsMs"), o.optString("text")));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public void saveMaterialMetadata(String path, String contentType, long size, String status) {
        if (path == null) return;
        try {
            JSONObject o = new JSONObject();
            if (contentType != null) o.put("contentType", contentType);
            o.put("fileSize", size);
            if (status != null) o.put("status", status);
            o.put("lastModified", System.currentTimeMillis());
            prefs.edit().putString(METADATA + path, o.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    public MaterialMetadata getMaterialMetadata(String path) {
        String raw = get(METADATA, path);
        if (raw == null) return null;
        try {
            JSONObject o = new JSONObject(raw);
            MaterialMetadata m = new MaterialMetadata();
            m.contentType = o.optString("contentType", null);
            m.fileSize = o.optLong("fileSize", 0);
            m.status = o.optString("status", null);
            m.lastModified = o.optLong("lastModified", 0);
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    public void deleteMaterialData(String path) {
        if (path == null) return;
        SharedPreferences.Editor e = prefs.edit();
        for (String f : FIELDS) e.remove(f + path);
        e.apply();
    }

    /** 所有保存过数据的素材路径（不含别名键）。 */
    public List<String> getAllMaterialPaths() {
        Set<String> paths = new LinkedHashSet<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.length() < 2) continue;
            String path = key.substring(2);
            if (path.startsWith(ID_KEY) || path.startsWith(NAME_KEY)) continue;
            paths.add(path);
        }
        return new ArrayList<>(paths);
    }

    // ---- 别名与镜像 ----

    /** 媒体库中的 ID（content:// 的数字末段，或按 _data 查到的 _id）；查不到时为 null。 */
    public String generateStableId(String path) {
        if (path == null || path.trim().isEmpty()) return null;
        if (path.startsWith("content://")) {
            String last = Uri.parse(path).getLastPathSegment();
            return last != null && last.matches("\\d+") ? last : null;
        }
        if (path.contains("://")) return null;
        List<String> ids = queryMediaStore(MediaStore.MediaColumns.DATA, path, MediaStore.MediaColumns._ID);
        return ids.isEmpty() ? null : ids.get(0);
    }

    public void mirrorTranscriptionToId(String id, String text) {
        if (id != null) putRaw(TRANSCRIPTION, ID_KEY + id, text);
    }

    public void mirrorSummaryToId(String id, String text) {
        if (id != null) putRaw(SUMMARY, ID_KEY + id, text);
    }

    public void mirrorTranscriptionToKey(String key, String text) {
        putRaw(TRANSCRIPTION, key, text);
    }

    public String findTranscriptionByFileName(String fileName) {
        if (fileName == null) return null;
        String byName = get(TRANSCRIPTION, NAME_KEY + fileName);
        if (byName != null) return byName;
        for (String p : pathsWithFileName(TRANSCRIPTION, fileName)) {
            String t = get(TRANSCRIPTION, p);
            if (t != null && !t.trim().isEmpty()) return t;
        }
        return null;
    }

    public void mirrorTranscriptionToAllByFileName(String fileName, String text) {
        mirrorToAllByFileName(TRANSCRIPTION, fileName, text);
    }

    public void mirrorSummaryToAllByFileName(String fileName, String text) {
        mirrorToAllByFileName(SUMMARY, fileName, text);
    }

    /** 写到媒体库中同名文件的路径键下（媒体库页按路径读取）。 */
    public void mirrorTranscriptionToMediaStoreByName(String fileName, String text) {
        for (String p : queryMediaStore(MediaStore.MediaColumns.DISPLAY_NAME, fileName, MediaStore.MediaColumns.DATA)) {
            putRaw(TRANSCRIPTION, p, text);
        }
    }

    public void mirrorSummaryToMediaStoreByName(String fileName, String text) {
        for (String p : queryMediaStore(MediaStore.MediaColumns.DISPLAY_NAME, fileName, MediaStore.MediaColumns.DATA)) {
            putRaw(SUMMARY, p, text);
        }
    }

    /** 写到媒体库中同名文件的 ID 键下。 */
    public void mirrorTranscriptionIdToMediaStoreByName(String fileName, String text) {
        for (String id : queryMediaStore(MediaStore.MediaColumns.DISPLAY_NAME, fileName, MediaStore.MediaColumns._ID)) {
            mirrorTranscriptionToId(id, text);
        }
    }

    public void mirrorSummaryIdToMediaStoreByName(String fileName, String text) {
        for (String id : queryMediaStore(MediaStore.MediaColumns.DISPLAY_NAME, fileName, MediaStore.MediaColumns._ID)) {
            mirrorSummaryToId(id, text);
        }
    }

    // ---- 内部 ----

    private String get(String field, String path) {
        if (path == null) return null;
        return prefs.getString(field + path, null);
    }

    private void save(String field, String path, String value) {
        if (path == null) return;
        putRaw(field, path, value);
        touch(path);
    }

    private void putRaw(String field, String key, String value) {
        if (key == null || value == null) return;
        prefs.edit().putString(field + key, value).apply();
    }

    /** 更新元数据的修改时间（没有元数据时新建）。 */
    private void touch(String path) {
        try {
            String raw = get(METADATA, path);
            JSONObject o = raw != null ? new JSONObject(raw) : new JSONObject();
            o.put("lastModified", System.currentTimeMillis());
            prefs.edit().putString(METADATA + path, o.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    private void mirrorToAllByFileName(String field, String fileName, String text) {
        if (fileName == null || fileName.trim().isEmpty()) return;
        putRaw(field, NAME_KEY + fileName, text);
        for (String p : pathsWithFileName(null, fileName)) putRaw(field, p, text);
    }

    private List<String> pathsWithFileName(String field, String fileName) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String key = e.getKey();
            if (key.length() < 2 || (field != null && !key.startsWith(field))) continue;
            String path = key.substring(2);
            if (path.startsWith(ID_KEY) || path.startsWith(NAME_KEY) || out.contains(path)) continue;
            if (fileName.equals(fileNameOf(path))) out.add(path);
        }
        return out;
    }

    private static String fileNameOf(String path) {
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    private List<String> queryMediaStore(String whereColumn, String value, String column) {
        List<String> out = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) return out;
        Uri uri = MediaStore.Files.getContentUri("external");
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, whereColumn + "=?",
                new String[]{value}, null)) {
            while (c != null && c.moveToNext()) {
                String v = c.getString(0);
                if (v != null && !out.contains(v)) out.add(v);
            }
        } catch (Throwable ignored) {
        }
        return out;
    }
}
