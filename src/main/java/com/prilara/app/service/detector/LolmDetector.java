/*
 * Samples fixed screen regions of a frame bitmap for colour ratios and turns them into text event
 * labels without reading any text. detectHighlight is the only entry point: it tries the
 * end-screen check, then the multi-kill check, then the kill check, and returns the first label
 * found. Each check counts the pixels that match an RGB predicate on a grid spaced by sampleStep,
 * inside a region set by ROI fractions, then compares the matched fraction with a Thresh value.
 * Three timestamps keep a 5-second debounce for each event kind, so the instance holds state
 * across calls.
 */
package com.prilara.app.service.detector;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * 多特征无OCR检测器
 */
public class LolmDetector {

    private static final String TAG = "LolmDetector";

    /**
     * Region bounds as fractions of the passed width and height, truncated to whole pixels; the
     * multi-kill and end regions overlap vertically between 0.28 and 0.38.
     */
    private static class ROI {
        static final float KILL_LEFT   = 0.25f, KILL_RIGHT  = 0.75f;
        static final float KILL_TOP    = 0.06f, KILL_BOTTOM = 0.16f;
        static final float MULTI_LEFT  = 0.30f, MULTI_RIGHT = 0.70f;
        static final float MULTI_TOP   = 0.18f, MULTI_BOTTOM= 0.38f;
        static final float END_LEFT    = 0.25f, END_RIGHT   = 0.75f;
        static final float END_TOP     = 0.28f, END_BOTTOM  = 0.60f;
    }

    /**
     * Minimum share of sampled pixels that must match; each check compares with strict
     * greater-than, so a ratio exactly equal to the threshold does not fire.
     */
    private static class Thresh {
        static final float KILL_RED_RATIO   = 0.14f;
        static final float KILL_BLUE_RATIO  = 0.14f;
        static final float MULTI_GOLD_RATIO = 0.18f;
        static final float END_GOLD_RATIO   = 0.22f;
        static final float END_BLUE_RATIO   = 0.18f;
    }

    /**
     * These start at 0, so the first frame of each kind is not held back; each one is updated only
     * when its own check fires.
     */
    private long lastKillEventTime      = 0;
    private long lastMultiKillEventTime = 0;
    private long lastVictoryEventTime   = 0;
    private static final long DEBOUNCE_MS = 5000;

    private int sampleStep = 2;
    private boolean ocrEnabled = false;

    /**
     * Clamps to 1..8, so 0 becomes 1 and 12 becomes 8; larger steps sample fewer pixels and make
     * each check cheaper.
     */
    public void setSampleStep(int step) { this.sampleStep = step < 1 ? 1 : (step > 8 ? 8 : step); }
    public void setOcrEnabled(boolean enabled) { this.ocrEnabled = enabled; }

    /**
     * width and height must not exceed the bitmap's size, since getPixel rejects coordinates
     * outside it; a null bitmap returns null and leaves the timestamps unchanged.
     */
    @Nullable
    public String detectHighlight(@Nullable Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        long nowMs = System.currentTimeMillis();

        // A detected end screen returns at once, so a frame showing several events reports only
        // the highest-priority one whose debounce window has passed.
        if (nowMs - lastVictoryEventTime > DEBOUNCE_MS) {
            String endResult = detectEnd(bitmap, width, height);
            if (endResult != null) { lastVictoryEventTime = nowMs; return endResult; }
        }

        if (nowMs - lastMultiKillEventTime > DEBOUNCE_MS) {
            if (detectMultiKill(bitmap, width, height)) { lastMultiKillEventTime = nowMs; return "多杀"; }
        }

        if (nowMs - lastKillEventTime > DEBOUNCE_MS) {
            String killResult = detectKill(bitmap, width, height);
            if (killResult != null) { lastKillEventTime = nowMs; return killResult; }
        }

        return null;
    }

    @Nullable
    private String detectKill(Bitmap bitmap, int w, int h) {
        // For w=1000 and h=2000 this gives columns 250..749 and rows 120..319; with step 2 that is
        // 250×100 = 25000 samples, so more than 3500 red ones are needed to report a kill.
        int l  = (int)(w * ROI.KILL_LEFT),  r = (int)(w * ROI.KILL_RIGHT);
        int t  = (int)(h * ROI.KILL_TOP),   b = (int)(h * ROI.KILL_BOTTOM);
        int step = sampleStep, total = 0, red = 0, blue = 0;
        for (int y = t; y < b; y += step) {
            for (int x = l; x < r; x += step) {
                int px = bitmap.getPixel(x, y);
                int rv = Color.red(px), gv = Color.green(px), bv = Color.blue(px);
                // The two predicates exclude each other, because red must be above 180 for the
                // first and below 100 for the second.
                if (rv > 180 && gv < 100 && bv < 100) red++;
                if (bv > 180 && rv < 100 && gv < 100) blue++;
                total++;
            }
        }
        float redR = total > 0 ? (float) red / total : 0f;
        float blueR = total > 0 ? (float) blue / total : 0f;
        // Red is tested first, so if both ratios pass, the kill label wins.
        if (redR > Thresh.KILL_RED_RATIO) { Log.d(TAG, "检测到击杀，红色占比=" + redR); return "击杀"; }
        if (blueR > Thresh.KILL_BLUE_RATIO) { Log.d(TAG, "检测到被击杀，蓝色占比=" + blueR); return "被击杀"; }
        return null;
    }

    private boolean detectMultiKill(Bitmap bitmap, int w, int h) {
        int l = (int)(w * ROI.MULTI_LEFT), r = (int)(w * ROI.MULTI_RIGHT);
        int t = (int)(h * ROI.MULTI_TOP),  b = (int)(h * ROI.MULTI_BOTTOM);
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
        if (ratio > Thresh.MULTI_GOLD_RATIO) { Log.d(TAG, "检测到多杀，金色占比=" + ratio); return true; }
        return false;
    }

    @Nullable
    private String detectEnd(Bitmap bitmap, int w, int h) {
        int l = (int)(w * ROI.END_LEFT), r = (int)(w * ROI.END_RIGHT);
        int t = (int)(h * ROI.END_TOP),  b = (int)(h * ROI.END_BOTTOM);
        int step = sampleStep, total = 0, gold = 0, blue = 0;
        for (int y = t; y < b; y += step) {
            for (int x = l; x < r; x += step) {
                int px = bitmap.getPixel(x, y);
                int rv = Color.red(px), gv = Color.green(px), bv = Color.blue(px);
                if (rv > 200 && gv > 160 && bv < 110) gold++;
                if (bv > 160 && rv < 110 && gv < 110) blue++;
                total++;
            }
        }
        float goldR = total > 0 ? (float) gold / total : 0f;
        float blueR = total > 0 ? (float) blue / total : 0f;
        if (goldR > Thresh.END_GOLD_RATIO) { Log.d(TAG, "检测到胜利页面，金色占比=" + goldR); return "胜利"; }
        if (blueR > Thresh.END_BLUE_RATIO) { Log.d(TAG, "检测到失败页面，蓝色占比=" + blueR); return "失败"; }
        return null;
    }
}
