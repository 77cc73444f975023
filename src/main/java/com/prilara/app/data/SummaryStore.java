/*
 * Keeps every SummaryRecord as one JSON array string under a single SharedPreferences key, ordered
 * newest first. Each change reads the whole list through getAll, edits it in memory and writes the
 * whole array back through persist. The methods lock on the store instance, so these
 * read-modify-write steps do not interleave within one instance, though separate instances share
 * the same preferences file without sharing the lock.
 */
package com.prilara.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryStore {
    private static final String PREF = "summary_store";
    private static final String KEY_LIST = "records";
    private final SharedPreferences sp;

    public SummaryStore(Context ctx) {
        // The application context is used, so holding the store does not keep an Activity alive.
        this.sp = ctx.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public synchronized void save(SummaryRecord rec) {
        List<SummaryRecord> list = getAll();
        // Save never looks for an existing id, so saving a record whose id is already stored adds
        // a second entry rather than replacing the first.
        if (rec.id == null || rec.id.isEmpty()) rec.id = UUID.randomUUID().toString();
        if (rec.createdAt <= 0) rec.createdAt = System.currentTimeMillis();
        list.add(0, rec); // newest first
        persist(list);
    }

    /**
     * Convenience: convert a JSONObject into a SummaryRecord and save it.
     */
    public synchronized void saveFromJson(JSONObject obj) {
        SummaryRecord r = new SummaryRecord();
        // The UUID default applies only when "id" is absent. An "id" of "" is kept here and then
        // replaced with a new UUID in save.
        r.id = obj.optString("id", UUID.randomUUID().toString());
        r.fileName = obj.optString("fileName", "");
        r.filePath = obj.optString("filePath", "");
        // Any createdAt in the JSON is ignored, and the record is stamped with the current time.
        r.createdAt = System.currentTimeMillis();
        r.summary = obj.optString("summary", "");
        r.shortSummary = obj.optString("shortSummary", "");
        r.transcription = obj.optString("transcription", "");
        r.txtPath = obj.optString("txtPath", "");
        r.srtPath = obj.optString("srtPath", "");
        save(r);
    }

    public synchronized List<SummaryRecord> getAll() {
        // If nothing has been stored yet, the "[]" default yields an empty list. If the stored
        // string does not parse, an empty list is returned as well, so a following save writes an
        // array holding only the new record.
        String s = sp.getString(KEY_LIST, "[]");
        try {
            JSONArray ja = new JSONArray(s);
            List<SummaryRecord> out = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject o = ja.optJSONObject(i);
                if (o == null) continue;
                out.add(SummaryRecord.fromJson(o));
            }
            return out;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public synchronized void clear() {
        sp.edit().remove(KEY_LIST).apply();
    }

    /**
     * Delete a record by id from the store.
     */
    public synchronized void deleteById(String id) {
        if (id == null || id.isEmpty()) return;
        List<SummaryRecord> list = getAll();
        if (list == null || list.isEmpty()) return;
        List<SummaryRecord> updated = new ArrayList<>();
        for (SummaryRecord r : list) {
            if (r == null) continue;
            // Every record with a matching id is dropped, including duplicates. An unknown id
            // still rewrites the unchanged list.
            if (!id.equals(r.id)) updated.add(r);
        }
        persist(updated);
    }

    private void persist(List<SummaryRecord> list) {
        JSONArray ja = new JSONArray();
        for (SummaryRecord r : list) {
            // A record whose toJson throws is left out of the written array, and the method does
            // not report it.
            try { ja.put(r.toJson()); } catch (JSONException ignored) {}
        }
        sp.edit().putString(KEY_LIST, ja.toString()).apply();
    }
}
