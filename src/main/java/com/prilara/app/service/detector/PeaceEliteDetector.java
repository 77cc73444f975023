/*
 * Detects two on-screen events in a frame bitmap by colour share alone: a gold end screen in a
 * central region and a warm-coloured prompt near the top. detectHighlight checks the end screen
 * first and returns its label, otherwise the prompt's label, and each event is held back for 5
 * seconds after it last fired. Both checks sample a grid spaced by sampleStep, which is clamped to
 * 1..8, and compare the matched fraction with a Thresh value.
 */
package com.prilara.app.service.detector;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.Nullable;

public class PeaceEliteDetector {

    private static final String TAG = "PeaceEliteDetector";

    private static class ROI {
        static final float CHICKEN_LEFT   = 0.20f, CHICKEN_RIGHT  = 0.80f;
        static final float CHICKEN_TOP    = 0.25f, CHICKEN_BOTTOM = 0.60f;
        static final float ELIM_LEFT      = 0.25f, ELIM_RIGHT     = 0.75f;
        static final float ELIM_TOP       = 0.05f, ELIM_BOTTOM    = 0.18f;
    }

    private static class Thresh {
        static final float CHICKEN_GOLD_RATIO = 0.22f;
        static final float ELIM_WARM_RATIO    = 0.18f;
    }

    private long lastElimEventTime    = 0;
    private long lastChickenEventTime = 0;
    private static final long DEBOUNCE_MS = 5000;

    private int sampleStep = 2;
    private boolean ocrEnabled = false;

    public void setSampleStep(int step) { this.sampleStep = step < 1 ? 1 : (step > 8 ? 8 : step); }
    public void setOcrEnabled(boolean enabled) { this.ocrEnabled = enabled; }

    /**
     * width and height must not exceed the bitmap's size, since getPixel rejects coordinates
     * outside it; a null bitmap yields null without touching the timestamps.
     */
    @Nullable
    public String detectHighlight(@Nullable Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        long nowMs = System.currentTimeMillis();

        if (nowMs - lastChickenEventTime > DEBOUNCE_MS) {
            if (detectChicken(bitmap, width, height)) { lastChickenEventTime = nowMs; return "吃鸡"; }
        }
        if (nowMs - lastElimEventTime > DEBOUNCE_MS) {
            if (detectElimination(bitmap, width, height)) { lastElimEventTime = nowMs; return "淘汰"; }
        }
        return null;
    }

    private boolean detectElimination(Bitmap bitmap, int w, int h) {
        int l = (int)(w * ROI.ELIM_LEFT),  r = (int)(w * ROI.ELIM_RIGHT);
        int t = (int)(h * ROI.ELIM_TOP),   b = (int)(h * ROI.ELIM_BOTTOM);
        int step = sampleStep, total = 0, warm = 0;
        for (int y = t; y < b; y += step) {
            for (int x = l; x < r; x += step) {
                int px = bitmap.getPixel(x, y);
                int rv = Color.red(px), gv = Color.green(px), bv = Color.blue(px);
                // The warm predicate also accepts every pixel the gold predicate accepts, since
                // red above 200, green above 160 and blue below 110 all fall inside its ranges.
                if (rv > 180 && gv > 80 && bv < 120) warm++;
                total++;
            }
        }
        float ratio = total > 0 ? (float) warm / total : 0f;
        if (ratio > Thresh.ELIM_WARM_RATIO) { Log.d(TAG, "检测到淘汰提示，暖色占比=" + ratio); return true; }
        return false;
    }

    private boolean detectChicken(Bitmap bitmap, int w, int h) {
        // For w=1000 and h=1000 this gives columns 200..799 and rows 250..599; with step 2 that is
        // 300×175 = 52500 samples, so more than 11550 gold ones are needed.
        int l = (int)(w * ROI.CHICKEN_LEFT),  r = (int)(w * ROI.CHICKEN_RIGHT);
        int t = (int)(h * ROI.CHICKEN_TOP),   b = (int)(h * ROI.CHICKEN_BOTTOM);
        int step = sampleStep, total = 0, gold = 0;
        for (int y = t; y < b; y += step) {
            for (int x = l; x < r; x += step) {
                int px = bitmap.getPixel(x, y);
                int rv = Color.red(px), gv = Color.green(px), bv = Color.blue(px);
                if (rv > 200 && gv > 160 && bv < 110) gold++;
                total++;
            }
        }
        float ratio = total > 0 ? (float) gold / total : 0f;
        if (ratio > Thresh.CHICKEN_GOLD_RATIO) { Log.d(TAG, "检测到吃鸡页面，金色占比=" + ratio); return true; }
        return false;
    }
}
