/*
 * Classifies a game screenshot into a highlight label by sampling pixel colours inside fixed
 * screen-fraction regions. detectHighlight is the single public entry point: it runs the private
 * detectors in a fixed priority order and returns the first label whose per-event debounce window
 * has passed. Each detector scales its region to the given width and height, steps through pixels
 * by sampleStep, counts pixels matching an RGB range and compares the matching fraction against a
 * threshold. The instance fields hold the last-fired times and the sampling step, while a static
 * timestamp throttles debug logging across every instance and detector.
 */
package com.prilara.app.service.detector;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

/**
 * 王者荣耀状态检测器
 * 
 * 职责:检测游戏高光时刻(击杀/多杀/胜利/失败)
 */
public class WzryDetector {

    private static final String TAG = "WzryDetector";

    /**
     * Last-fired times in epoch milliseconds, one per debounce group. Starting at 0 lets the first
     * detection of each kind pass the debounce check at once.
     */
    private long lastKillEventTime = 0;
    private long lastTripleKillEventTime = 0;
    private long lastPentaKillEventTime = 0;
    private long lastVictoryEventTime = 0;
    /**
     * Debounce comparisons use a strict greater-than, so an event exactly 2500 ms after the
     * previous one of its group is still suppressed.
     */
    private static final long DEBOUNCE_MS = 2500;
    /**
     * Static, so one 1200 ms log throttle is shared by every detector method and every
     * WzryDetector instance.
     */
    private static long sLastDebugLog = 0;
    /**
     * Used as the stride on both axes, so step 2 reads about a quarter of a region's pixels and
     * step 4 about a sixteenth.
     */
    private int sampleStep = 2; // 采样步长：1最精细，8最快
    private boolean ocrEnabled = false; // 是否启用OCR

    // ==================== 内部类：ROI区域定义（归一化坐标） ====================
    /**
     * ROI 区域定义（归一化坐标 0-1）
     * - 击杀横幅区域在上半部分中间（x: 20-80%, y: 3-20%）
     * - 多杀横幅区域在上半部分中间（x: 18-82%, y: 8-30%）
     * - 胜利/失败区域在画面中央（x: 25-75%, y: 25-65%）
     */
    private static class ROI {
        // 击杀横幅区域：上半中间
        static final float KILL_BANNER_LEFT = 0.20f;   // 左边界 (20%)
        /**
         * Fractions are multiplied by the frame size and truncated to int. For example, on
         * 1920x1080 the kill banner spans x 384 to 1536 and y 32 to 216.
         */
        static final float KILL_BANNER_RIGHT = 0.80f;  // 右边界 (80%)
        static final float KILL_BANNER_TOP = 0.03f;    // 顶边界 (3%)
        static final float KILL_BANNER_BOTTOM = 0.20f; // 底边界 (20%)

        // 多杀横幅区域：上半部分中间
        static final float MULTI_KILL_LEFT = 0.18f;
        static final float MULTI_KILL_RIGHT = 0.82f;
        static final float MULTI_KILL_TOP = 0.08f;
        static final float MULTI_KILL_BOTTOM = 0.30f;

        // 胜利/失败文字区域：画面中央
        static final float VICTORY_LEFT = 0.25f;
        static final float VICTORY_RIGHT = 0.75f;
        static final float VICTORY_TOP = 0.25f;
        static final float VICTORY_BOTTOM = 0.65f;
    }

    // ==================== 内部类：颜色阈值定义 ====================
    /**
     * 颜色阈值定义
     */
    private static class ColorThreshold {
        
        // ===== 击杀/被击杀 =====
        static final int KILL_RED_MIN = Color.rgb(160, 0, 0);      // 击杀红
        static final int KILL_BLUE_MIN = Color.rgb(0, 0, 160);     // 被击杀蓝
        static final float KILL_RED_RATIO = 0.06f;                 // 红色占比阈值
        static final float KILL_BLUE_RATIO = 0.06f;                // 蓝色占比阈值
        
        // ===== 多杀（三杀/四杀）=====
        static final int MULTI_KILL_GOLD_MIN = Color.rgb(180, 140, 0); // 金色
        /**
         * The penta-kill gold test (r>200, g>160, b<120) is a strict subset of this multi-kill
         * gold test (r>180, g>140, b<120).
         */
        static final float MULTI_KILL_GOLD_RATIO = 0.09f;             // 金色占比阈值
        
        // ===== 五杀 =====
        static final float PENTA_KILL_GOLD_RATIO = 0.15f;             // 五杀：更高的金色占比
        /**
         * Compared against the mean of per-pixel channel averages, normalised to the 0 to 1 range.
         */
        static final float PENTA_KILL_BRIGHTNESS = 0.5f;              // 五杀：更高亮度阈值
        
        // ===== 胜利/失败页 =====
        static final int VICTORY_GOLD_MIN = Color.rgb(180, 140, 0);   // 胜利：金色
        static final int DEFEAT_BLUE_MIN = Color.rgb(0, 0, 130);      // 失败：蓝色
        static final float VICTORY_GOLD_RATIO = 0.20f;               // 胜利：金色占比
        static final float DEFEAT_BLUE_RATIO = 0.15f;                // 失败：蓝色占比
        
        // ===== 通用：深色背景+亮色文字 =====
        static final float DARK_BG_BRIGHT_TEXT_DARK_RATIO = 0.18f;   // 深色背景占比
        static final float DARK_BG_BRIGHT_TEXT_BRIGHT_RATIO = 0.08f; // 亮色文字占比
        static final float DARK_BG_BRIGHT_TEXT_CONTRAST = 0.15f;     // 黑/白对比度
    }

    public WzryDetector() {}

    /** 外部可调采样步长（调低更精细，调高更省电） */
    public void setSampleStep(int step) {
        // Out-of-range values are clamped rather than rejected, so 0 becomes 1 and 12 becomes 8.
        if (step < 1) step = 1;
        if (step > 8) step = 8;
        sampleStep = step;
    }

    /** 设置是否启用OCR */
    public void setOcrEnabled(boolean enabled) {
        this.ocrEnabled = enabled;
    }

    /**
     * 检测高光时刻（使用颜色采样法）
     *
     * @param bmp Bitmap 位图
     * @param w   宽度
     * @param h   高度
     * @return 高光类型,若无则返回null
     */
    public String detectHighlight(Bitmap bmp, int w, int h) {
        // One timestamp is taken for the whole call, so every debounce check in this pass compares
        // against the same moment.
        long currentTime = System.currentTimeMillis();
        try {
            // 优先识别击杀
            String kill = detectKillBanner(bmp, w, h);
            // A kill that is found but still inside its debounce window does not end the call.
            // Control falls through to the lower-priority checks on the same frame.
            if (kill != null && currentTime - lastKillEventTime > DEBOUNCE_MS) {
                lastKillEventTime = currentTime;
                return kill;
            }

            // 其次识别五杀（金色更多更亮，需先于多杀判断）
            boolean penta = detectPentaKill(bmp, w, h);
            if (penta && currentTime - lastPentaKillEventTime > DEBOUNCE_MS) {
                lastPentaKillEventTime = currentTime;
                return "五杀";
            }

            // 再识别三杀/四杀/多杀
            if (!penta && detectTripleKill(bmp, w, h) && currentTime - lastTripleKillEventTime > DEBOUNCE_MS) {
                lastTripleKillEventTime = currentTime;
                return "多杀";
            }

            // 通用短时横幅检测：深色背景+亮色大字（连杀/团战等）
            if (detectTopBannerBrightOnDark(bmp, w, h) && currentTime - lastTripleKillEventTime > DEBOUNCE_MS) {
                lastTripleKillEventTime = currentTime;
                return "连杀/团战横幅";
            }

            // 最后识别胜利/失败
            if (currentTime - lastVictoryEventTime > DEBOUNCE_MS) {
                String resultType = detectVictoryOrDefeat(bmp, w, h);
                if (resultType != null) {
                    lastVictoryEventTime = currentTime;
                    return resultType;
                }
            }
        } catch (Exception e) {
            // Any exception thrown by the detectors or bitmap access is logged and the method
            // returns null, the same result as a frame with no highlight.
            Log.e(TAG, "detectHighlight exception", e);
        }
        return null;
    }

    // ==================== 检测逻辑 ====================

    /**
     * 检测击杀/被击杀横幅（颜色采样法）
     * - 优先检测红色（本方击杀）与蓝色（本方被击杀）
     */
    private String detectKillBanner(Bitmap bmp, int w, int h) {
        // Region bounds come from the passed w and h, not from the bitmap. The clamps keep them
        // inside 0..w and 0..h.
        int left = (int) (w * ROI.KILL_BANNER_LEFT);
        int right = (int) (w * ROI.KILL_BANNER_RIGHT);
        int top = (int) (h * ROI.KILL_BANNER_TOP);
        int bottom = (int) (h * ROI.KILL_BANNER_BOTTOM);
        if (left < 0) left = 0;
        if (right > w) right = w;
        if (top < 0) top = 0;
        if (bottom > h) bottom = h;
        // An empty region occurs when the scaled bounds collapse, for example w=1 gives left 0 and
        // right 0.
        if (right <= left || bottom <= top) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) {
                Log.d(TAG, "KillBanner ROI无效，已跳过");
                sLastDebugLog = now;
            }
            return null;
        }
        int redCnt = 0;
        int blueCnt = 0;
        int sampled = 0;
        int step = sampleStep;
        for (int y = top; y < bottom; y += step) {
            for (int x = left; x < right; x += step) {
                // 边界检查 - 跳过位图之外的像素
                if (x < 0 || x >= bmp.getWidth() || y < 0 || y >= bmp.getHeight()) continue;
                int pixel = bmp.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                // The red and blue tests are mutually exclusive because one needs r>160 and the
                // other r<120, so a pixel adds to at most one count.
                if (r > 160 && g < 120 && b < 120) redCnt++;
                if (b > 160 && r < 120 && g < 120) blueCnt++;
                sampled++;
            }
        }
        if (sampled <= 0) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) {
                Log.d(TAG, "KillBanner 采样像素为0");
                sLastDebugLog = now;
            }
            return null;
        }
        // Worked case on 1920x1080 with step 2: 576 columns by 92 rows give 52992 samples, so "击杀"
        // needs at least 3180 red pixels (0.06×52992 = 3179.52).
        float redRatio = redCnt / (float) sampled;
        float blueRatio = blueCnt / (float) sampled;
        // Red is tested first, so a frame over both thresholds is reported as "击杀".
        if (redRatio > ColorThreshold.KILL_RED_RATIO) {
            Log.d(TAG, "检测到己方击杀事件，红色占比: " + redRatio);
            return "击杀";
        }
        if (blueRatio > ColorThreshold.KILL_BLUE_RATIO) {
            Log.d(TAG, "检测到被击杀事件，蓝色占比: " + blueRatio);
            return "被击杀";
        }
        // Only frames with no detection log their ratios, at most once per 1200 ms shared window.
        long now = System.currentTimeMillis();
        if (now - sLastDebugLog > 1200) {
            Log.d(TAG, String.format("KillBanner ratios red=%.3f blue=%.3f step=%d", redRatio, blueRatio, sampleStep));
            sLastDebugLog = now;
        }
        return null;
    }

    /**
     * 通用短时横幅（深色背景 + 大字白/亮色）兜底检测
     */
    private boolean detectTopBannerBrightOnDark(Bitmap bmp, int w, int h) {
        // Uses the same region as the multi-kill detectors. For example, 1920x1080 gives x 345 to
        // 1574 and y 86 to 324.
        int left = (int) (w * ROI.MULTI_KILL_LEFT);
        int right = (int) (w * ROI.MULTI_KILL_RIGHT);
        int top = (int) (h * ROI.MULTI_KILL_TOP);
        int bottom = (int) (h * ROI.MULTI_KILL_BOTTOM);
        if (left < 0) left = 0;
        if (right > w) right = w;
        if (top < 0) top = 0;
        if (bottom > h) bottom = h;
        int dark = 0, goldBrightText = 0, whiteText = 0, total = 0;
        int lBlue = 0, lTotal = 0, rRed = 0, rTotal = 0;
        int step = sampleStep;
        for (int y = top; y < bottom; y += step) {
            for (int x = left; x < right; x += step) {
                // 此处不做位图边界检查
                int p = bmp.getPixel(x, y);
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // Luma uses the 0.299/0.587/0.114 weights scaled to 0..1. For example, gold
                // (220,170,60) gives 172.41/255 ≈ 0.676 and does not count as dark.
                float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
                total++;
                if (lum < 0.35f) dark++;
                // whiteLike needs b>200 and goldLike needs b<120, so no pixel is counted in both
                // and their sum in brightTextRatio has no double counting.
                boolean whiteLike = (r > 200 && g > 200 && b > 200 && lum > 0.85f);
                boolean goldLike = (r > 200 && g > 150 && b < 120);
                if (goldLike) goldBrightText++;
                if (whiteLike) whiteText++;
                // 侧边采样（左/右各取15%）
                int dx = x - left;
                float rel = dx / (float)(right - left);
                if (rel < 0.15f) { lTotal++; if (b > 150 && r < 120) lBlue++; }
                else if (rel > 0.85f) { rTotal++; if (r > 150 && b < 120) rRed++; }
            }
        }
        if (total == 0) return false;
        float darkRatio = dark / (float) total;
        float brightTextRatio = (goldBrightText + whiteText) / (float) total;
        float leftBlueRatio = lTotal > 0 ? (lBlue / (float) lTotal) : 0f;
        float rightRedRatio = rTotal > 0 ? (rRed / (float) rTotal) : 0f;
        // Because brightTextRatio must also exceed 0.15, the 0.08 bright threshold only decides
        // the result through the side-colour fallback below.
        boolean bannerLike = darkRatio > ColorThreshold.DARK_BG_BRIGHT_TEXT_DARK_RATIO && brightTextRatio > ColorThreshold.DARK_BG_BRIGHT_TEXT_BRIGHT_RATIO && brightTextRatio > 0.15f;
        // Fallback case: with blue on the left edge and red on the right edge (each over 8%), a
        // bright-text ratio between 0.08 and 0.15 is enough.
        if (!bannerLike && leftBlueRatio > 0.08f && rightRedRatio > 0.08f) {
            bannerLike = darkRatio > ColorThreshold.DARK_BG_BRIGHT_TEXT_DARK_RATIO && brightTextRatio > ColorThreshold.DARK_BG_BRIGHT_TEXT_BRIGHT_RATIO;
        }
        long now = System.currentTimeMillis();
        if (now - sLastDebugLog > 1200) {
            Log.d(TAG, String.format("TopBanner dark=%.3f bright=%.3f gold=%.3f white=%.3f Lblue=%.3f Rred=%.3f step=%d",
                    darkRatio, brightTextRatio, goldBrightText / (float) total, whiteText / (float) total,
                    leftBlueRatio, rightRedRatio, sampleStep));
            sLastDebugLog = now;
        }
        return bannerLike;
    }

    /**
     * 检测三杀（颜色采样法）
     * - 金色占比显著高于阈值
     */
    private boolean detectTripleKill(Bitmap bmp, int w, int h) {
        int left = (int) (w * ROI.MULTI_KILL_LEFT);
        int right = (int) (w * ROI.MULTI_KILL_RIGHT);
        int top = (int) (h * ROI.MULTI_KILL_TOP);
        int bottom = (int) (h * ROI.MULTI_KILL_BOTTOM);
        if (left < 0) left = 0;
        if (right > w) right = w;
        if (top < 0) top = 0;
        if (bottom > h) bottom = h;
        if (right <= left || bottom <= top) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) { Log.d(TAG, "MultiKill ROI无效，已跳过"); sLastDebugLog = now; }
            return false;
        }
        // Counts only in-bitmap pixels, like the kill banner loop.
        int goldCnt = 0, sampled = 0, step = sampleStep;
        for (int y = top; y < bottom; y += step) {
            for (int x = left; x < right; x += step) {
                if (x < 0 || x >= bmp.getWidth() || y < 0 || y >= bmp.getHeight()) continue;
                int p = bmp.getPixel(x, y);
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                if (r > 180 && g > 140 && b < 120) goldCnt++;
                sampled++;
            }
        }
        if (sampled <= 0) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) { Log.d(TAG, "MultiKill 采样像素为0"); sLastDebugLog = now; }
            return false;
        }
        // For example, 5000 gold pixels out of 50000 samples gives 0.10, which exceeds 0.09 and is
        // reported.
        float goldRatio = goldCnt / (float) sampled;
        if (goldRatio > ColorThreshold.MULTI_KILL_GOLD_RATIO) {
            Log.d(TAG, "检测到三杀/四杀事件，金色占比: " + goldRatio);
            return true;
        }
        long now = System.currentTimeMillis();
        if (now - sLastDebugLog > 1200) {
            Log.d(TAG, String.format("MultiKill goldRatio=%.3f step=%d", goldRatio, sampleStep));
            sLastDebugLog = now;
        }
        return false;
    }

    /**
     * 检测五杀（颜色采样法）
     * - 更高的金色占比与亮度
     */
    private boolean detectPentaKill(Bitmap bmp, int w, int h) {
        int left = (int) (w * ROI.MULTI_KILL_LEFT);
        int right = (int) (w * ROI.MULTI_KILL_RIGHT);
        int top = (int) (h * ROI.MULTI_KILL_TOP);
        int bottom = (int) (h * ROI.MULTI_KILL_BOTTOM);
        if (left < 0) left = 0;
        if (right > w) right = w;
        if (top < 0) top = 0;
        if (bottom > h) bottom = h;
        if (right <= left || bottom <= top) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) { Log.d(TAG, "PentaKill ROI无效，已跳过"); sLastDebugLog = now; }
            return false;
        }
        // brightnessSum is a long so summing up to 255 per sample over large regions stays exact.
        int goldCnt = 0, sampled = 0; long brightnessSum = 0; int step = sampleStep;
        for (int y = top; y < bottom; y += step) {
            for (int x = left; x < right; x += step) {
                if (x < 0 || x >= bmp.getWidth() || y < 0 || y >= bmp.getHeight()) continue;
                int p = bmp.getPixel(x, y);
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // Integer division truncates each pixel's average. For example, (255,200,50) adds
                // 168, not 168.33.
                brightnessSum += (r + g + b) / 3;
                if (r > 200 && g > 160 && b < 120) goldCnt++;
                sampled++;
            }
        }
        if (sampled <= 0) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) { Log.d(TAG, "PentaKill 采样像素为0"); sLastDebugLog = now; }
            return false;
        }
        float goldRatio = goldCnt / (float) sampled;
        // Divides by 255 per sample, so the result is the mean channel average on a 0 to 1 scale.
        float brightness = brightnessSum / (float) (sampled * 255);
        // Both conditions must hold: a frame rich in gold but dim overall is not reported as a
        // penta kill.
        if (goldRatio > ColorThreshold.PENTA_KILL_GOLD_RATIO && brightness > ColorThreshold.PENTA_KILL_BRIGHTNESS) {
            Log.d(TAG, "检测到五杀事件，金色占比: " + goldRatio + ", 亮度: " + brightness);
            return true;
        }
        long now = System.currentTimeMillis();
        if (now - sLastDebugLog > 1200) {
            Log.d(TAG, String.format("PentaKill gold=%.3f, bright=%.3f step=%d", goldRatio, brightness, sampleStep));
            sLastDebugLog = now;
        }
        return false;
    }

    /**
     * 检测胜利/失败页面（颜色采样法）
     * - 中心区域：金色=胜利，蓝色=失败
     */
    private String detectVictoryOrDefeat(Bitmap bmp, int w, int h) {
        // Central region. For example, on 1920x1080 it covers x 480 to 1440 and y 270 to 702.
        int left = (int) (w * ROI.VICTORY_LEFT);
        int right = (int) (w * ROI.VICTORY_RIGHT);
        int top = (int) (h * ROI.VICTORY_TOP);
        int bottom = (int) (h * ROI.VICTORY_BOTTOM);
        if (left < 0) left = 0;
        if (right > w) right = w;
        if (top < 0) top = 0;
        if (bottom > h) bottom = h;
        if (right <= left || bottom <= top) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) { Log.d(TAG, "Victory/Defeat ROI无效，已跳过"); sLastDebugLog = now; }
            return null;
        }
        int goldCnt = 0, blueCnt = 0, sampled = 0; int step = sampleStep;
        for (int y = top; y < bottom; y += step) {
            for (int x = left; x < right; x += step) {
                if (x < 0 || x >= bmp.getWidth() || y < 0 || y >= bmp.getHeight()) continue;
                int p = bmp.getPixel(x, y);
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // 胜利：金色
                if (r > 180 && g > 140 && b < 120) goldCnt++;
                // 失败：蓝色
                if (b > 130 && r < 120 && g < 120) blueCnt++;
                sampled++;
            }
        }
        if (sampled <= 0) {
            long now = System.currentTimeMillis();
            if (now - sLastDebugLog > 1200) { Log.d(TAG, "Victory/Defeat 采样像素为0"); sLastDebugLog = now; }
            return null;
        }
        float goldRatio = goldCnt / (float) sampled;
        float blueRatio = blueCnt / (float) sampled;

        // Gold is checked first, so a frame over both thresholds returns "胜利".
        if (goldRatio > ColorThreshold.VICTORY_GOLD_RATIO) {
            Log.d(TAG, "检测到胜利页面，金色占比: " + goldRatio);
            return "胜利";
        }
        if (blueRatio > ColorThreshold.DEFEAT_BLUE_RATIO) {
            Log.d(TAG, "检测到失败页面，蓝色占比: " + blueRatio);
            return "失败";
        }
        long now = System.currentTimeMillis();
        if (now - sLastDebugLog > 1200) {
            Log.d(TAG, String.format("Victory/Defeat gold=%.3f blue=%.3f step=%d", goldRatio, blueRatio, sampleStep));
            sLastDebugLog = now;
        }
        return null;
    }
}
