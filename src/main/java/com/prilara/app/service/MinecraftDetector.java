/*
 * Scans a game screenshot for four on-screen events by counting pixels of one colour inside a
 * fixed screen region, and reports the first event found. Each detector computes its region as
 * fractions of the given width and height. It samples the region every sampleStep pixels in both
 * directions and classifies each sample with a per-channel tolerance test around a target RGB
 * colour. The event fires when the share of matching samples exceeds a small ratio. Detection runs
 * only after the JSON asset has been parsed; if parsing failed, every call returns null.
 */
package com.prilara.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 我的世界游戏检测器
 */
public class MinecraftDetector {
    private static final String TAG = "MinecraftDetector";
    
    private Context context;
    /**
     * Stays null if the asset could not be read or parsed, which turns detectHighlight into a
     * no-op that returns null.
     */
    private JSONObject detectorConfig;
    /**
     * Stride in pixels along both axes for all four scans: 2 reads one pixel in four, and 4 reads
     * one in sixteen.
     */
    private int sampleStep = 2;
    private boolean ocrEnabled = false;
    
    // 检测阈值
    private static final int ACHIEVEMENT_THRESHOLD = 30;      // 成就解锁检测阈值
    private static final int DEATH_MESSAGE_THRESHOLD = 25;    // 死亡消息检测阈值
    private static final int LEVEL_UP_THRESHOLD = 30;         // 升级检测阈值
    /**
     * Because the purple target has green 0, the rare-item test accepts any green value from 0 to
     * 35.
     */
    private static final int RARE_DROP_THRESHOLD = 35;        // 稀有物品检测阈值
    
    /**
     * Loads the config synchronously, so construction does file I/O; a failure is only logged and
     * leaves the detector disabled.
     */
    public MinecraftDetector(Context context) {
        this.context = context;
        loadDetectorConfig();
    }
    
    private void loadDetectorConfig() {
        try {
            // The whole asset is read into memory; in this class, only the parse result's non-null
            // state is ever checked.
            InputStream is = context.getAssets().open("detectors/minecraft.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            
            String json = new String(buffer, StandardCharsets.UTF_8);
            this.detectorConfig = new JSONObject(json);
            Log.d(TAG, "我的世界检测器配置加载成功");
        } catch (Exception e) {
            Log.e(TAG, "加载我的世界检测器配置失败: " + e.getMessage());
        }
    }
    
    public void setSampleStep(int step) {
        this.sampleStep = step;
    }
    
    public void setOcrEnabled(boolean enabled) {
        this.ocrEnabled = enabled;
    }
    
    /**
     * The checks run in a fixed priority: achievement, rare item, level up, death. The first one
     * that fires returns its label, so a frame matching several events reports only the highest.
     * Width and height drive the region math and bounds checks, not the bitmap's own dimensions.
     * Returns null when nothing matches or when an exception escapes.
     */
    public String detectHighlight(Bitmap bitmap, int width, int height) {
        if (bitmap == null || detectorConfig == null) return null;
        
        try {
            // 检测成就解锁
            if (detectAchievementUnlocked(bitmap, width, height)) {
                return "achievement_unlocked";
            }
            
            // 检测稀有物品获得
            if (detectRareItemFound(bitmap, width, height)) {
                return "rare_item_found";
            }
            
            // 检测升级
            if (detectLevelUp(bitmap, width, height)) {
                return "level_up";
            }
            
            // 检测死亡
            if (detectPlayerDeath(bitmap, width, height)) {
                return "player_death";
            }
            
        } catch (Exception e) {
            Log.w(TAG, "我的世界高光检测异常: " + e.getMessage());
        }
        
        return null;
    }
    
    private boolean detectAchievementUnlocked(Bitmap bitmap, int width, int height) {
        // 检测成就解锁通知区域
        int x0 = (int) (0.25 * width);
        int y0 = (int) (0.1 * height);
        int x1 = (int) (0.75 * width);
        int y1 = (int) (0.4 * height);
        
        int achievementPixels = 0;
        int totalPixels = 0;
        
        try {
            for (int y = y0; y < y1; y += sampleStep) {
                for (int x = x0; x < x1; x += sampleStep) {
                    // Compares against the passed width and height. If the bitmap is smaller than
                    // those, getPixel throws and the catch below makes this check return false.
                    if (x < width && y < height) {
                        int pixel = bitmap.getPixel(x, y);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        
                        // 检测成就通知的黄色
                        if (isAchievementColor(r, g, b)) {
                            achievementPixels++;
                        }
                        totalPixels++;
                    }
                }
            }
            
            // If the region is empty, this is 0.0/0, which is NaN; the comparison with NaN is
            // false, so the method returns false.
            double achievementRatio = (double) achievementPixels / totalPixels;
            if (achievementRatio > 0.005) { // 0.5%的像素符合成就颜色
                Log.d(TAG, "检测到成就解锁，黄色像素比例: " + achievementRatio);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "成就检测异常: " + e.getMessage());
        }
        
        return false;
    }
    
    private boolean detectPlayerDeath(Bitmap bitmap, int width, int height) {
        // 检测左下区域的红色像素
        int x0 = (int) (0.05 * width);
        int y0 = (int) (0.6 * height);
        int x1 = (int) (0.55 * width);
        int y1 = (int) (0.95 * height);
        
        int redTintPixels = 0;
        int totalPixels = 0;
        
        try {
            for (int y = y0; y < y1; y += sampleStep) {
                for (int x = x0; x < x1; x += sampleStep) {
                    if (x < width && y < height) {
                        int pixel = bitmap.getPixel(x, y);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        
                        // 检测死亡相关的红色
                        if (isDeathRedTint(r, g, b)) {
                            redTintPixels++;
                        }
                        totalPixels++;
                    }
                }
            }
            
            double redTintRatio = (double) redTintPixels / totalPixels;
            // For 1920x1080 with step 2, the region is x 96..1056 and y 648..1026: 480 by 189 =
            // 90720 samples. More than 181.44, i.e. 182 red samples, trigger a death.
            if (redTintRatio > 0.002) { // 0.2%的像素呈现红色
                Log.d(TAG, "检测到玩家死亡，红色像素比例: " + redTintRatio);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "死亡检测异常: " + e.getMessage());
        }
        
        return false;
    }
    
    private boolean detectLevelUp(Bitmap bitmap, int width, int height) {
        // 检测画面底部的绿色效果
        int x0 = (int) (0.1 * width);
        // The strip runs from 90% of the height down to the last row, because y1 is height itself.
        int y0 = (int) (0.9 * height);
        int x1 = (int) (0.9 * width);
        int y1 = height;
        
        int levelUpPixels = 0;
        int totalPixels = 0;
        
        try {
            for (int y = y0; y < y1; y += sampleStep) {
                for (int x = x0; x < x1; x += sampleStep) {
                    if (x < width && y < height) {
                        int pixel = bitmap.getPixel(x, y);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        
                        // 检测升级时的绿色效果
                        if (isLevelUpColor(r, g, b)) {
                            levelUpPixels++;
                        }
                        totalPixels++;
                    }
                }
            }
            
            double levelUpRatio = (double) levelUpPixels / totalPixels;
            // For 1920x1080 with step 2: x 192..1728 and y 972..1080 give 768 by 54 = 41472
            // samples, so 125 green samples (above 124.4) are needed.
            if (levelUpRatio > 0.003) { // 0.3%的像素符合升级颜色
                Log.d(TAG, "检测到等级提升，绿色像素比例: " + levelUpRatio);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "升级检测异常: " + e.getMessage());
        }
        
        return false;
    }
    
    private boolean detectRareItemFound(Bitmap bitmap, int width, int height) {
        // 检测稀有物品获得的紫色效果
        int x0 = (int) (0.05 * width);
        int y0 = (int) (0.6 * height);
        int x1 = (int) (0.55 * width);
        int y1 = (int) (0.95 * height);
        
        int rareItemPixels = 0;
        int totalPixels = 0;
        
        try {
            for (int y = y0; y < y1; y += sampleStep) {
                for (int x = x0; x < x1; x += sampleStep) {
                    if (x < width && y < height) {
                        int pixel = bitmap.getPixel(x, y);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        
                        // 检测稀有物品的紫色
                        if (isRareItemColor(r, g, b)) {
                            rareItemPixels++;
                        }
                        totalPixels++;
                    }
                }
            }
            
            double rareItemRatio = (double) rareItemPixels / totalPixels;
            // This is the lowest ratio of the four. On the same 90720-sample region as the death
            // check, 91 purple samples suffice.
            if (rareItemRatio > 0.001) { // 0.1%的像素符合稀有物品颜色
                Log.d(TAG, "检测到稀有物品，紫色像素比例: " + rareItemRatio);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "稀有物品检测异常: " + e.getMessage());
        }
        
        return false;
    }
    
    // 颜色判断方法
    
    private boolean isAchievementColor(int r, int g, int b) {
        // 黄色: R~255, G~255, B~85
        return Math.abs(r - 255) <= ACHIEVEMENT_THRESHOLD && 
               Math.abs(g - 255) <= ACHIEVEMENT_THRESHOLD && 
               Math.abs(b - 85) <= ACHIEVEMENT_THRESHOLD;
    }
    
    /**
     * A channel matches if it is within ±25 of its target; e.g. (240, 100, 70) gives differences
     * 15, 15, 15 and counts as red.
     */
    private boolean isDeathRedTint(int r, int g, int b) {
        // 红色: R~255, G~85, B~85
        return Math.abs(r - 255) <= DEATH_MESSAGE_THRESHOLD && 
               Math.abs(g - 85) <= DEATH_MESSAGE_THRESHOLD &&
               Math.abs(b - 85) <= DEATH_MESSAGE_THRESHOLD;
    }
    
    private boolean isLevelUpColor(int r, int g, int b) {
        // 升级时的绿色效果
        // R~85, G~255, B~85
        return Math.abs(r - 85) <= LEVEL_UP_THRESHOLD && 
               Math.abs(g - 255) <= LEVEL_UP_THRESHOLD && 
               Math.abs(b - 85) <= LEVEL_UP_THRESHOLD;
    }
    
    private boolean isRareItemColor(int r, int g, int b) {
        // 紫色: R~170, G~0, B~170
        return Math.abs(r - 170) <= RARE_DROP_THRESHOLD && 
               Math.abs(g - 0) <= RARE_DROP_THRESHOLD && 
               Math.abs(b - 170) <= RARE_DROP_THRESHOLD;
    }
}
