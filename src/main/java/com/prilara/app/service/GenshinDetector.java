package com.prilara.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.prilara.app.config.DetectorConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原神游戏检测器：规则来自 assets/detectors/genshin.json（events 数组，每项为
 * label、region [x0,y0,x1,y1]（宽高比例）、color [r,g,b]、tolerance、min_ratio）。
 * 区域内与目标色逐通道相差不超过 tolerance 的采样点占比超过 min_ratio 即命中，按顺序返回第一个命中的标签。
 */
public class GenshinDetector {
    private static final String TAG = "GenshinDetector";

    private Context context;
    private JSONObject detectorConfig;
    private int sampleStep = 2;
    private boolean ocrEnabled = false;

    public GenshinDetector(Context context) {
        this.context = context;
        loadDetectorConfig();
    }

    /** 读取失败时 detectorConfig 为 null，detectHighlight 对每帧返回 null。 */
    private void loadDetectorConfig() {
        try {
            this.detectorConfig = DetectorConfigManager.getInstance().getConfig(context, "genshin");
            if (detectorConfig != null) Log.d(TAG, "原神检测器配置加载成功");
        } catch (Exception e) {
            Log.e(TAG, "加载原神检测器配置失败: " + e.getMessage());
        }
    }

    public void setSampleStep(int step) {
        this.sampleStep = step < 1 ? 1 : step;
    }

    public void setOcrEnabled(boolean enabled) {
        this.ocrEnabled = enabled;
    }

    public String detectHighlight(Bitmap bitmap, int width, int height) {
        if (bitmap == null || detectorConfig == null) return null;
        JSONArray events = detectorConfig.optJSONArray("events");
        if (events == null) return null;
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject ev = events.optJSONObject(i);
                if (ev != null && matches(bitmap, width, height, ev)) {
                    return ev.optString("label", "精彩瞬间");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "原神高光检测异常: " + e.getMessage());
        }
        return null;
    }

    private boolean matches(Bitmap bitmap, int width, int height, JSONObject ev) {
        JSONArray region = ev.optJSONArray("region");
        JSONArray color = ev.optJSONArray("color");
        if (region == null || region.length() < 4 || color == null || color.length() < 3) return false;
        int x0 = (int) (region.optDouble(0) * width), y0 = (int) (region.optDouble(1) * height);
        int x1 = (int) (region.optDouble(2) * width), y1 = (int) (region.optDouble(3) * height);
        int tr = color.optInt(0), tg = color.optInt(1), tb = color.optInt(2);
        int tol = ev.optInt("tolerance", 30);
        double minRatio = ev.optDouble("min_ratio", 0.1);

        int hit = 0, total = 0;
        for (int y = Math.max(0, y0); y < Math.min(height, y1); y += sampleStep) {
            for (int x = Math.max(0, x0); x < Math.min(width, x1); x += sampleStep) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - tr) <= tol && Math.abs(Color.green(p) - tg) <= tol
                        && Math.abs(Color.blue(p) - tb) <= tol) hit++;
                total++;
            }
        }
        if (total == 0) return false;
        double ratio = (double) hit / total;
        if (ratio > minRatio) {
            Log.d(TAG, "检测到" + ev.optString("label") + "，像素比例: " + ratio);
            return true;
        }
        return false;
    }
}
