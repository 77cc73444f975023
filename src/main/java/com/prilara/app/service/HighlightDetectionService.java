package com.prilara.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.prilara.app.service.detector.LolmDetector;
import com.prilara.app.service.detector.PeaceEliteDetector;
import com.prilara.app.service.detector.WzryDetector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对录制完成的视频做本地高光检测：按固定间隔抽帧，交给当前游戏（vidspark_prefs/current_game）的检测器，
 * 连续命中同一标签的帧合并为一个高光。结果以广播 DETECTION_COMPLETED 发出：
 * highlights_result = {"highlights":[{"time":秒,"timestamp":毫秒,"score":0.5–1,"label":…}],"duration":毫秒}
 * 或 error_message；两种情况都带 video_path。
 */
public class HighlightDetectionService extends Service {
    private static final String TAG = "HighlightDetection";

    public static final String ACTION_DETECT_HIGHLIGHTS = "com.prilara.app.action.DETECT_HIGHLIGHTS";
    public static final String ACTION_DETECTION_COMPLETED = "com.prilara.app.action.DETECTION_COMPLETED";

    /** 抽帧间隔；视频较长时放大，使抽帧不超过 MAX_FRAMES 张。 */
    private static final long SAMPLE_INTERVAL_MS = 1000;
    private static final int MAX_FRAMES = 600;
    /** 检测前把帧缩到的最大宽度。 */
    private static final int ANALYZE_WIDTH = 720;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_DETECT_HIGHLIGHTS.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String videoPath = intent.getStringExtra("video_path");
        if (intent.getBooleanExtra("use_pc_detection", false)) {
            // PC 端检测由 network.PCSyncService 负责（同一动作名）
            Intent pc = new Intent(ACTION_DETECT_HIGHLIGHTS).setClassName(this, "com.prilara.app.network.PCSyncService");
            pc.putExtra("video_path", videoPath);
            try { startService(pc); } catch (Throwable t) { Log.w(TAG, "转交PC检测失败: " + t.getMessage()); }
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(() -> {
            try {
                String json = detect(this, videoPath);
                sendResult(videoPath, json, null);
            } catch (Throwable t) {
                Log.w(TAG, "高光检测失败", t);
                sendResult(videoPath, null, t.getMessage() != null ? t.getMessage() : t.toString());
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void sendResult(String videoPath, @Nullable String json, @Nullable String error) {
        Intent i = new Intent(ACTION_DETECTION_COMPLETED);
        i.setPackage(getPackageName());
        i.putExtra("video_path", videoPath);
        if (json != null) i.putExtra("highlights_result", json);
        else i.putExtra("error_message", error);
        sendBroadcast(i);
    }

    /** 分析整段视频，返回结果 JSON；文件不可读时抛出带中文说明的异常。 */
    static String detect(Context ctx, String videoPath) throws Exception {
        if (videoPath == null || !new File(videoPath).isFile()) throw new IllegalArgumentException("视频文件不存在");
        SharedPreferences sp = ctx.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE);
        String game = sp.getString("current_game", "wzry");
        int step = Math.max(1, sp.getInt("sample_step", 2));

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            try {
                mmr.setDataSource(videoPath);
            } catch (RuntimeException e) {
                throw new IllegalStateException("无法读取视频: " + e.getMessage());
            }
            long durationMs = 0;
            try { durationMs = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); } catch (Exception ignored) {}
            if (durationMs <= 0) throw new IllegalStateException("无法读取视频时长");
            long interval = Math.max(SAMPLE_INTERVAL_MS, (durationMs / MAX_FRAMES / 1000 + 1) * 1000);

            JSONArray out = new JSONArray();
            String runLabel = null;
            long runStart = 0;
            int runHits = 0;
            for (long t = 0; t <= durationMs; t += interval) {
                Bitmap frame = mmr.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                String label = frame != null ? detectFrame(ctx, game, step, scale(frame)) : null;
                if (label != null && label.equals(runLabel)) {
                    runHits++;
                    continue;
                }
                if (runLabel != null) out.put(item(runStart, runHits, runLabel));
                runLabel = label;
                runStart = t;
                runHits = label != null ? 1 : 0;
            }
            if (runLabel != null) out.put(item(runStart, runHits, runLabel));

            JSONObject result = new JSONObject();
            result.put("highlights", out);
            result.put("duration", durationMs);
            result.put("game", game);
            return result.toString();
        } finally {
            try { mmr.release(); } catch (Throwable ignored) {}
        }
    }

    /** score：单帧命中 0.5，每多一帧连续命中加 0.25，最高 1。 */
    private static JSONObject item(long startMs, int hits, String label) throws Exception {
        JSONObject o = new JSONObject();
        o.put("time", (int) (startMs / 1000));
        o.put("timestamp", startMs);
        o.put("score", Math.min(1.0, 0.5 + 0.25 * (hits - 1)));
        o.put("label", label);
        return o;
    }

    private static Bitmap scale(Bitmap b) {
        if (b.getWidth() <= ANALYZE_WIDTH) return b;
        int h = Math.max(1, Math.round(b.getHeight() * (ANALYZE_WIDTH / (float) b.getWidth())));
        return Bitmap.createScaledBitmap(b, ANALYZE_WIDTH, h, true);
    }

    /**
     * 每帧用新的检测器实例：实时检测器按系统时间去抖，而这里的帧是按视频时间快速读出的，
     * 复用实例会把相隔几十秒的事件当成重复而丢掉。
     */
    @Nullable
    private static String detectFrame(Context ctx, String game, int step, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        if ("pe".equalsIgnoreCase(game)) {
            PeaceEliteDetector d = new PeaceEliteDetector();
            d.setSampleStep(step);
            return d.detectHighlight(bmp, w, h);
        } else if ("lolm".equalsIgnoreCase(game)) {
            LolmDetector d = new LolmDetector();
            d.setSampleStep(step);
            return d.detectHighlight(bmp, w, h);
        } else if ("genshin".equalsIgnoreCase(game)) {
            GenshinDetector d = new GenshinDetector(ctx);
            d.setSampleStep(step);
            return d.detectHighlight(bmp, w, h);
        } else if ("minecraft".equalsIgnoreCase(game)) {
            MinecraftDetector d = new MinecraftDetector(ctx);
            d.setSampleStep(step);
            return d.detectHighlight(bmp, w, h);
        }
        WzryDetector d = new WzryDetector();
        d.setSampleStep(step);
        return d.detectHighlight(bmp, w, h);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
