package com.prilara.app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;

/**
 * 高光检测数据集采集（需用户在 DatasetConsentDialog 中同意）：
 * 命中帧缩小后存为 JPEG，所有样本（含负样本）的标签逐行写入 labels.jsonl。
 * 目录：filesDir/dataset/；vidspark_prefs/enable_dataset_capture 为 false 时什么都不写。
 * enable_dataset_upload 记在每条标签上（upload_allowed），只有同意上传的样本才可被上传。
 */
public final class DatasetCollector {
    private static final String TAG = "DatasetCollector";
    private static final String PREFS = "vidspark_prefs";
    private static final int MAX_SIDE = 640;
    private static final int MAX_IMAGES = 300;

    private DatasetCollector() {}

    private static boolean captureEnabled(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enable_dataset_capture", false);
    }

    public static File datasetDir(Context ctx) {
        return new File(ctx.getFilesDir(), "dataset");
    }

    /** 保存命中帧，并追加一条得分为 1 的标签。 */
    public static synchronized void saveHitFrame(Context ctx, Bitmap bitmap, String game, String label, long ts) {
        if (bitmap == null || !captureEnabled(ctx)) return;
        File dir = new File(datasetDir(ctx), "images");
        if (!dir.exists() && !dir.mkdirs()) return;
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true)
                : bitmap;
        File out = new File(dir, game + "_" + ts + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            small.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (Exception e) {
            Log.w(TAG, "保存命中帧失败: " + e.getMessage());
            return;
        }
        trimImages(dir);
        appendLabel(ctx, game, ts, label, 1f, bitmap.getWidth(), bitmap.getHeight());
    }

    /** 追加一条标签（JSON 行）。 */
    public static synchronized void appendLabel(Context ctx, String game, long ts, String label, float score, int width, int height) {
        if (!captureEnabled(ctx)) return;
        File dir = datasetDir(ctx);
        if (!dir.exists() && !dir.mkdirs()) return;
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try (FileWriter w = new FileWriter(new File(dir, "labels.jsonl"), true)) {
            JSONObject o = new JSONObject();
            o.put("game", game);
            o.put("ts", ts);
            o.put("label", label);
            o.put("score", (double) score);
            o.put("width", width);
            o.put("height", height);
            o.put("image", new File(new File(dir, "images"), game + "_" + ts + ".jpg").exists() ? "images/" + game + "_" + ts + ".jpg" : JSONObject.NULL);
            o.put("upload_allowed", sp.getBoolean("enable_dataset_upload", false));
            w.write(o.toString());
            w.write('\n');
        } catch (Exception e) {
            Log.w(TAG, "写入标签失败: " + e.getMessage());
        }
    }

    /** 删除全部采集数据。 */
    public static synchronized void clearDataset(Context ctx) {
        deleteRecursively(datasetDir(ctx));
    }

    private static void trimImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length <= MAX_IMAGES) return;
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length - MAX_IMAGES; i++) files[i].delete();
    }

    private static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteRecursively(c);
        f.delete();
    }
}
