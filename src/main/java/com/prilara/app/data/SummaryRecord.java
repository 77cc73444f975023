/*
 * Holds one saved transcription entry, with its summaries and output file locations, as public
 * mutable fields, and converts it to and from a flat JSON object whose keys match the field names.
 * A round trip through toJson and fromJson turns null strings into empty strings rather than
 * restoring them.
 */
package com.prilara.app.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryRecord {
    public String id ;        // uuid string
    public String fileName;
    public String filePath;   // 本地文件路径或 content uri
    public long createdAt;    // 时间戳(ms)
    public String summary;
    public String shortSummary;
    public String transcription;  // 转录的完整内容
    public String txtPath;        // 转录保存为 .txt 的路径或 URI 字符串
    public String srtPath;        // 字幕保存为 .srt 的路径或 URI 字符串

    /**
     * Writes all nine keys every time, replacing a null string with "", and writes createdAt as a
     * number even when it is 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id != null ? id : "");
        obj.put("fileName", fileName != null ? fileName : "");
        obj.put("filePath", filePath != null ? filePath : "");
        obj.put("createdAt", createdAt);
        obj.put("summary", summary != null ? summary : "");
        obj.put("shortSummary", shortSummary != null ? shortSummary : "");
        obj.put("transcription", transcription != null ? transcription : "");
        obj.put("txtPath", txtPath != null ? txtPath : "");
        obj.put("srtPath", srtPath != null ? srtPath : "");
        return obj;
    }

    public static SummaryRecord fromJson(JSONObject obj) {
        SummaryRecord r = new SummaryRecord();
        r.id = obj.optString("id", "");
        r.fileName = obj.optString("fileName", "");
        r.filePath = obj.optString("filePath", "");
        // A missing or unconvertible createdAt falls back to the time of this call, so such a
        // record gets a different timestamp each time it is read instead of 0.
        r.createdAt = obj.optLong("createdAt", System.currentTimeMillis());
        r.summary = obj.optString("summary", "");
        r.shortSummary = obj.optString("shortSummary", "");
        r.transcription = obj.optString("transcription", "");
        r.txtPath = obj.optString("txtPath", "");
        r.srtPath = obj.optString("srtPath", "");
        return r;
    }
}
