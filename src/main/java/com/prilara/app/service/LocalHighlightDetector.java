/*
 * Turns captured screen frames into highlight events using color and brightness heuristics.
 * analyzeAndBroadcast converts an Image into an ARGB Bitmap with imageToBitmap and runs the
 * per-game detector chosen by the current_game preference. It can then run an optional
 * brightness-jump check, followed by the enhanced path through detectWechatGameHighlight and a
 * brightness fallback. Every hit goes through fire, which records sLastFired, sends the
 * ACTION_HIGHLIGHT_EVENT broadcast, and raises a notification and a TTS announcement. Throttle
 * times and brightness history are kept in static fields, so every caller shares one detector
 * state across frames.
 */
package com.prilara.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.Image;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilara.app.service.detector.LolmDetector;
import com.prilara.app.service.detector.PeaceEliteDetector;
import com.prilara.app.service.detector.WzryDetector;

import java.io.File;

/**
 * LocalHighlightDetector
 * 轻量级的启发式高光检测工具。
 * 说明：非精确 OCR/模板匹配，用于给出“可能的击杀/团战”标签。
 * 输出为广播事件，便于上层 Activity/角标/UI 做展示和联动。
 */
public class LocalHighlightDetector {

    /**
     * Broadcast action that receivers match on. Each event carries a label string under
     * EXTRA_LABEL and the frame time in milliseconds, as a long, under EXTRA_TIMESTAMP_MS.
     */
    public static final String ACTION_HIGHLIGHT_EVENT = "com.prilara.app.action.HIGHLIGHT_EVENT";
    /**
     * The label is the scene prefix plus the detector's label, for example the default scene
     * prefix followed by whatever sWzry returned.
     */
    public static final String EXTRA_LABEL = "label";
    /**
     * This holds the nowMs passed to analyzeAndBroadcast, not the wall-clock time of the
     * broadcast.
     */
    public static final String EXTRA_TIMESTAMP_MS = "ts";

    // 简易节流，避免频繁误报
    private static long sLastFired = 0L;
    /**
     * Nothing in this class reads or writes this field.
     */
    private static int sLastBrightness = -1;

    /**
     * Shared detector instances that stay alive for the process. Their sample step and OCR flag
     * are set again on every frame before detection runs.
     */
    private static WzryDetector sWzry = new WzryDetector();
    private static PeaceEliteDetector sPe = new PeaceEliteDetector();
    private static LolmDetector sLolm = new LolmDetector();
    /**
     * Created lazily with a Context on the first frame whose game key is "genshin". Until then the
     * configuration step skips it.
     */
    private static GenshinDetector sGenshin = null;
    /**
     * Created lazily on the first frame whose game key is "minecraft", like sGenshin.
     */
    private static MinecraftDetector sMinecraft = null;
    /**
     * Time of the last brightness-jump event. A new jump must come more than 2000 ms later. For
     * example, a spike at 5000 blocks further spikes until after 7000.
     */
    private static long sLastVisualSpikeTs = 0L;
    /**
     * Average brightness of the previous frame for the brightness-jump check. The value -1 means
     * no frame has been measured yet, so the first frame only seeds it.
     */
    private static int sPrevAvgBright = -1;

    /**
     * 增强版本的高光检测，支持微信小游戏环境和原有检测流程
     * @param context 上下文
     * @param image 图像数据
     * @param nowMs 当前时间戳
     * @return 是否检测到高光
     */
    public static boolean analyzeAndBroadcast(@NonNull Context context,
                                              @Nullable Image image,
                                              long nowMs) {
        // 基本空值检查
        if (image == null) {
            // A null frame ends the call before any preference is read or any state changes.
            Log.w("LocalHighlightDetector", "图像为空，无法检测");
            return false;
        }

        // Any Throwable escaping the steps below is logged with its stack trace and turned into
        // false, so a bad frame never throws to the caller.
        try {
            // 添加服务状态日志
            {
                // Logs only when the timestamp falls in the first 200 ms of each 10-second window.
                // Depending on the frame rate, a window may log several times or not at all.
                if (nowMs % 10000 < 200) { // 每10秒打印一次服务状态
                    Log.d("LocalHighlightDetector", "检测服务正常运行中，时间戳=" + nowMs
                            + ", 图像格式=" + image.getFormat()
                            + ", 图像尺寸=" + image.getWidth() + "x" + image.getHeight());
                }
            }

            // 获取检测配置
            SharedPreferences sp = context.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE);
            // A missing or unknown game key falls through to the sWzry branch below.
            String game = sp.getString("current_game", "wzry");
            // Sample step stored by the user. Whenever a frame converts successfully, it is
            // clamped below.
            int sampleStep = sp.getInt("sample_step", 2); // 默认采样步长为2
            // Passed through unchanged to every detector.
            boolean useOcr = sp.getBoolean("ocr_enabled", false);

            // 将图像转换为颜色矩阵
            Bitmap bitmap = imageToBitmap(image);
            // If conversion fails, the whole per-game and brightness-jump block is skipped and
            // control goes straight to the enhanced path.
            if (bitmap == null) {
                // 转换失败时跳过游戏检测器，直接进入增强检测流程
                Log.w("LocalHighlightDetector", "图像转换失败，无法进行检测，原始图像信息: 格式="+image.getFormat()+", 尺寸="+image.getWidth()+"x"+image.getHeight()+", 平面数="+image.getPlanes().length);
            } else {
                // Debug log of the converted frame's geometry and pixel config.
                Log.d("LocalHighlightDetector", "得到有效图像，尺寸="+bitmap.getWidth()+"x"+bitmap.getHeight()+", 配置="+bitmap.getConfig()+", 字节数="+bitmap.getByteCount());

                // 外部应用检测强制密集采样（步长=1）
                sp.getBoolean("allow_fallback_highlight", false);
                // Any stored step above 1 is replaced by 1, so detectors sample every pixel. A
                // value of 1 or less passes through unchanged.
                if (sampleStep > 1) {
                    // Logged on each frame where the stored step was above 1.
                    Log.d("LocalHighlightDetector", "外部应用检测，强制使用密集采样，步长=1");
                    // This also changes the step reported in the no-hit log below.
                    sampleStep = 1;
                }

                // 设置游戏检测器配置 - 确保检测器也使用相同的采样步长
                try {
                    // Each detector is configured inside its own try block, so a failure in one
                    // does not stop the others from being configured.
                    sWzry.setSampleStep(sampleStep);
                    sWzry.setOcrEnabled(useOcr);
                } catch (Throwable ignore) {
                }
                try {
                    // Same configuration for the sPe instance.
                    sPe.setSampleStep(sampleStep);
                    sPe.setOcrEnabled(useOcr);
                } catch (Throwable ignore) {
                }
                try {
                    // Same configuration for the sLolm instance.
                    sLolm.setSampleStep(sampleStep);
                    sLolm.setOcrEnabled(useOcr);
                } catch (Throwable ignore) {
                }
                try {
                    // Skipped until the lazy instance exists. On the first "genshin" frame the new
                    // instance is created below without receiving these settings for that frame.
                    if (sGenshin != null) {
                        sGenshin.setSampleStep(sampleStep);
                        sGenshin.setOcrEnabled(useOcr);
                    }
                } catch (Throwable ignore) {
                }
                try {
                    // Same lazy guard as for sGenshin.
                    if (sMinecraft != null) {
                        sMinecraft.setSampleStep(sampleStep);
                        sMinecraft.setOcrEnabled(useOcr);
                    }
                } catch (Throwable ignore) {
                }

                // A null label means the selected detector found nothing, and flow continues to
                // the brightness-jump check.
                String label = null;
                // Scene prefix put in front of the label in the broadcast text. It stays empty
                // only if no branch runs, which cannot happen because the last branch is an else.
                String scene = "";

                // 根据游戏类型选择检测器
                if ("pe".equalsIgnoreCase(game)) {
                    // 和平精英
                    label = sPe.detectHighlight(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    // Prefix for labels from the "pe" branch.
                    scene = "和平精英：";
                } else if ("lolm".equalsIgnoreCase(game)) {
                    // 英雄联盟手游
                    label = sLolm.detectHighlight(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    // Prefix for labels from the "lolm" branch.
                    scene = "LOL手游：";
                } else if ("genshin".equalsIgnoreCase(game)) {
                    // The first call creates the instance with this call's context, and later
                    // frames reuse it.
                    if (sGenshin == null) sGenshin = new GenshinDetector(context);
                    // Only the detector for the current game key runs on each frame.
                    label = sGenshin.detectHighlight(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    // Prefix for labels from the "genshin" branch.
                    scene = "原神：";
                } else if ("minecraft".equalsIgnoreCase(game)) {
                    // Lazy creation that mirrors the "genshin" branch.
                    if (sMinecraft == null) sMinecraft = new MinecraftDetector(context);
                    // Label from the lazily created MinecraftDetector.
                    label = sMinecraft.detectHighlight(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    // Prefix for labels from the "minecraft" branch.
                    scene = "我的世界：";
                } else {
                    // 默认使用王者荣耀
                    label = sWzry.detectHighlight(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    // Prefix for the default branch, which also covers unrecognised game keys.
                    scene = "王者荣耀：";
                }

                // 记录检测结果
                if (label != null) {
                    // This path does not check sLastFired, so consecutive frames with a hit each
                    // fire an event.
                    Log.d("LocalHighlightDetector", "检测到游戏高光事件: " + label + ", 游戏=" + game + ", 图像尺寸=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                    // 可选：要求音频+视觉组合确认，降低误报
                    boolean needAudioCombo = false;
                    // The preference read is wrapped in its own try, so an error reading it leaves
                    // the combo requirement off.
                    try { needAudioCombo = sp.getBoolean("require_audio_combo", false); } catch (Throwable ignore) {}
                    // When required, the visual hit counts only if AudioSignalBus reported a spike
                    // within 2500 ms. For example, nowMs 10000 with a last spike at 8000 gives dt
                    // 2000, which passes. A last spike at 7000 gives dt 3000, which rejects the
                    // hit.
                    if (needAudioCombo) {
                        // A value of 0 or less is treated as "no audio spike yet".
                        long lastSpike = AudioSignalBus.lastSpikeMs();
                        // Difference between the frame time and the last audio spike.
                        long dt = nowMs - lastSpike;
                        // A rejection returns false immediately and also skips the brightness-jump
                        // check and the enhanced path for this frame.
                        if (lastSpike <= 0 || dt > 2500) {
                            // Logs why the visual hit was dropped.
                            Log.d("LocalHighlightDetector", "视觉命中但无近期音频峰值，忽略此次触发: dt=" + dt + ", lastSpike=" + lastSpike);
                            // Nothing is saved or broadcast for the rejected hit.
                            return false;
                        }
                    }
                    // 保存命中帧：
                    try { DatasetCollector.saveHitFrame(context, bitmap, game, label, nowMs); } catch (Throwable ignore) {}
                    // fire updates sLastFired, which throttles the enhanced path on later frames.
                    fire(context, scene + label, nowMs);
                    // A game-detector hit ends the call, so the later checks never run on the same
                    // frame.
                    return true;
                } else {
                        // 记录未检测到的原因，用于调试
                        if (nowMs % 3000 < 200) { // 每3秒记录一次未检测到的情况
                            // Uses the same 200 ms window trick on a 3-second period, so negative
                            // samples are thinned out by timestamp rather than counted.
                            Log.d("LocalHighlightDetector", "未检测到游戏高光事件，游戏=" + game + ", 图像尺寸=" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", 采样步长=" + sampleStep);
                            // 负样本抽样保存（每3秒一次）
                            try { DatasetCollector.appendLabel(context, game, nowMs, "negative_sample", 0f, bitmap.getWidth(), bitmap.getHeight()); } catch (Throwable ignore) {}
                        }
                }

                // 视觉-音频联动的启发式：
                // 条件：画面亮度突变；若要求音频联动，则音频需在最近2500ms内出现峰值。
                // 该能力受开关控制，默认关闭，避免无差别误报
                boolean enableVisual = false;
                // Off by default. While it is off, sPrevAvgBright is never updated.
                try { enableVisual = sp.getBoolean("enable_visual_spike", false); } catch (Throwable ignore) {}
                // Brightness here comes from the raw Image buffer through estimateBrightnessFast,
                // not from the converted bitmap.
                if (enableVisual) {
                    // Failures in this heuristic are logged and the frame continues to the debug
                    // save and the enhanced path.
                    try {
                        // A value of -1 means no estimate could be made, and the previous
                        // brightness is left untouched.
                        int nowAvg = estimateBrightnessFast(image);
                        // Only a valid estimate takes part in the comparison and updates the
                        // history.
                        if (nowAvg >= 0) {
                            // On the first measured frame there is no baseline, so nothing is
                            // compared and the value is only stored at the end.
                            if (sPrevAvgBright >= 0) {
                                // Example: a previous value of 100 and a current value of 135 give
                                // delta 35.
                                int delta = Math.abs(nowAvg - sPrevAvgBright);
                                // A delta of 35 meets the threshold of 28, while a delta of 20
                                // does not.
                                boolean visualSpike = delta >= 28; // 可调阈值
                                // The 2000 ms gap is measured against sLastVisualSpikeTs only,
                                // independent of sLastFired.
                                if (visualSpike && nowMs - sLastVisualSpikeTs > 2000) {
                                    // Logs the measured brightness and delta for the spike.
                                    Log.d("LocalHighlightDetector", "视觉突变命中: avgNow="+nowAvg+", delta="+delta);
                                    // Reads the same require_audio_combo preference as the
                                    // game-detector branch above.
                                    boolean needAudio = false;
                                    // Errors reading the preference leave the audio requirement
                                    // off.
                                    try { needAudio = sp.getBoolean("require_audio_combo", false); } catch (Throwable ignore) {}
                                    // When audio is not required, this is forced to true below.
                                    boolean audioRecent = false;
                                    // Same 2500 ms audio window as the game-detector branch.
                                    if (needAudio) {
                                        // Latest audio spike time reported by AudioSignalBus.
                                        long lastSpike = AudioSignalBus.lastSpikeMs();
                                        long dt = nowMs - lastSpike;
                                        // A spike counts only if one has been recorded and it is
                                        // no more than 2500 ms old.
                                        if (lastSpike > 0 && dt <= 2500) audioRecent = true; else {
                                            // A rejected spike falls through and still updates
                                            // sPrevAvgBright below.
                                            Log.d("LocalHighlightDetector", "视觉突变但无音频峰值，忽略: dt="+dt);
                                        }
                                    } else {
                                        // 若未强制音频联动，则不阻断
                                        audioRecent = true;
                                    }
                                    // Only an accepted spike fires and returns. A rejected one
                                    // continues to the periodic save and the enhanced path.
                                    if (audioRecent) {
                                        // Prefix taken from the game branch above, followed by a
                                        // fixed brightness-jump label.
                                        String bossLabel = scene + "疑似团战爆发";
                                        // fire also stamps sLastFired, so the enhanced path waits
                                        // at least 2000 ms after this event.
                                        fire(context, bossLabel, nowMs);
                                        // Starts the 2000 ms cooldown for the next brightness
                                        // jump.
                                        sLastVisualSpikeTs = nowMs;
                                        // The baseline must be updated before the early return, or
                                        // the next frame would compare against the stale value.
                                        sPrevAvgBright = nowAvg;
                                        // A brightness-jump event ends the call for this frame.
                                        return true;
                                    }
                                }
                            }
                            // The baseline moves every measured frame, so the delta is between
                            // consecutive frames rather than against a long-term average.
                            sPrevAvgBright = nowAvg;
                        }
                    } catch (Throwable t2) {
                        // Only the message is logged, and analysis continues.
                        Log.w("LocalHighlightDetector", "视觉突变启发式失败: "+t2.getMessage());
                    }
                }

                // 定期保存图像供后续分析
                if (nowMs % 30000 < 200) { // 每30秒保存一次
                    // Runs in the first 200 ms of each 30-second timestamp window, the same window
                    // scheme used for logging. The file name uses wall-clock time, not nowMs.
                    try {
                        // Writes a PNG into the app's debug_images folder.
                        saveBitmapForDebug(context, bitmap, "sample_" + System.currentTimeMillis());
                    } catch (Throwable e) {
                        // Logs the save failure without stopping the frame.
                        Log.w("LocalHighlightDetector", "保存调试图像失败: " + e.getMessage());
                    }
                }
            }

            // 增强检测流程 - 支持微信小游戏
            try {
                // SharedPreferences sp 已定义于此作用域前，避免重复声明

                // 首先尝试微信小游戏检测（如果启用）
                boolean wechatEnabled = sp.getBoolean("enable_wechat_detection", true);
                // On by default. Both this path and the fallback are reached when conversion
                // failed or when the game detector and brightness jump found nothing.
                if (wechatEnabled) {
                    // 频率控制：距上次触发不足2秒则跳过
                    if (nowMs - sLastFired < 2000) return false;
                    // This converts the Image to a Bitmap a second time. When the earlier
                    // conversion failed, it will most likely fail again and return false.
                    if (detectWechatGameHighlight(context, image, game, nowMs)) {
                        // A hit from the enhanced detectors ends the call.
                        return true;
                    }
                }

                // 未命中时考虑兜底（受 allow_fallback_highlight 控制）
                boolean fallbackEnabled = sp.getBoolean("allow_fallback_highlight", false);
                // Runs only when the enhanced path did not return. The throttle window here is
                // 3000 ms instead of 2000.
                if (fallbackEnabled) {
                    // A recent event from any path ends the call without checking brightness.
                    if (nowMs - sLastFired < 3000) return false;
                    // Brightness comes from the raw buffer, not the bitmap.
                    int avg = estimateBrightnessFast(image);
                    // An estimate of -1 skips both thresholds, so no event fires.
                    if (avg >= 0) {
                        // Logs the sampled brightness for the fallback.
                        Log.d("LocalHighlightDetector", "[模拟兜底启用] 亮度采样 avg=" + avg + ", 时间戳=" + nowMs);
                        // Example: an average of 180 fires the peak label, 140 fires the medium
                        // label, and 110 fires nothing.
                        if (avg > 170) { fire(context, "疑似高光（亮度峰值）", nowMs); return true; }
                        // Covers averages from 126 to 170.
                        if (avg > 125) { fire(context, "疑似击杀/团战（中等亮度）", nowMs); return true; }
                    }
                }
                // Reached when nothing in the enhanced path or the fallback fired.
                return false;
            } catch (Throwable t) {
                // An error here ends in false without the stack trace, unlike the outer handler.
                Log.w("LocalHighlightDetector", "增强检测流程异常: " + t.getMessage());
            }

            // Reached only after the enhanced path threw.
            return false;

        } catch (Throwable t) {
            // Outer handler that logs the full stack trace for errors outside the enhanced path.
            Log.w("LocalHighlightDetector", "分析失败: " + t.getMessage(), t);
            // The caller always gets false for a frame that failed.
            return false;
        }
    }

    // 保存调试图像到本地
    private static void saveBitmapForDebug(Context context, Bitmap bitmap, String fileName) {
        // Every error, including a missing external files directory, is logged as a warning and
        // swallowed.
        try {
            // Debug images go in a subfolder of the app's external files directory.
            File dir = new File(context.getExternalFilesDir(null), "debug_images");
            // The folder is created on demand. The return value of mkdirs is not checked, so a
            // failure shows up when the stream is opened.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is the caller's name plus ".png". The same name would overwrite an
            // existing file.
            File file = new File(dir, fileName + ".png");
            // try-with-resources closes the stream even if compress throws.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Logs where the image was written.
            Log.d("LocalHighlightDetector", "调试图像已保存: " + file.getAbsolutePath());
        } catch (Throwable e) {
            // A failed save is logged and then ignored.
            Log.w("LocalHighlightDetector", "保存调试图像失败: " + e.getMessage());
        }
    }

    /**
     * Single exit point for every event, whatever detector produced it.
     */
    private static void fire(@NonNull Context context, @NonNull String label, long ts) {
        // Set first, so the throttle in analyzeAndBroadcast applies even if the broadcast below
        // throws.
        sLastFired = ts;
        // If sendBroadcast throws, the notification and TTS steps are skipped. Failures inside
        // those two steps are caught separately and do not affect each other.
        try {
            // Implicit broadcast that carries only the action, with no target package.
            Intent i = new Intent(ACTION_HIGHLIGHT_EVENT);
            // Label text exactly as shown to the user.
            i.putExtra(EXTRA_LABEL, label);
            // Stored as a long extra.
            i.putExtra(EXTRA_TIMESTAMP_MS, ts);
            // Sent on the caller's thread, before the notification and speech.
            context.sendBroadcast(i);
            // Logs the event label and timestamp.
            Log.d("LocalHighlightDetector", "触发本地高光事件: " + label + ", 时间戳=" + ts);

            // 直接发送通知，不依赖广播接收器
            try {
                // Runs even if no receiver is registered for the broadcast.
                showNotification(context, label);
                // Logged only when showNotification returns without throwing.
                Log.d("LocalHighlightDetector", "通知发送成功: " + label);
            } catch (Throwable t) {
                // Notification errors are logged with the stack trace and speech still runs.
                Log.e("LocalHighlightDetector", "发送通知失败: " + t.getMessage(), t);
            }

            // 触发TTS语音播报
            try {
                // Uses the shared TtsAnnouncer instance to speak the same label text.
                TtsAnnouncer.getInstance().speak(label);
                // Logged after the speak call returns.
                Log.d("LocalHighlightDetector", "TTS播报已触发: " + label);
            } catch (Throwable t) {
                // Speech errors are logged without affecting the broadcast already sent.
                Log.e("LocalHighlightDetector", "TTS播报失败: " + t.getMessage(), t);
            }
        } catch (Throwable t) {
            Log.e("LocalHighlightDetector", "广播失败: " + t.getMessage(), t);
        }
    }

    // 直接显示通知的方法，不依赖广播接收器
    private static void showNotification(Context context, String text) {
        // Exceptions from this method reach the try in fire, which logs them.
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager, nothing is shown.
        if (nm == null) {
            // Error log for the missing NotificationManager.
            Log.e("LocalHighlightDetector", "无法获取NotificationManager");
            // Returns without building a notification.
            return;
        }
        // Channels exist from API 26 onward. On those versions the channel's importance, sound and
        // vibration apply instead of the builder's priority, sound and vibrate settings.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // The channel is created once. Android does not let the app change a channel's
            // settings after creation, so edits below affect only fresh installs or a recreated
            // channel.
            if (nm.getNotificationChannel("highlights") == null) {
                // Logged only when the channel is created.
                Log.d("LocalHighlightDetector", "创建通知渠道: highlights");
                // High importance allows heads-up display on API 26 and later.
                android.app.NotificationChannel ch = new android.app.NotificationChannel(
                        "highlights", "精彩瞬间", android.app.NotificationManager.IMPORTANCE_HIGH);
                // Enables vibration on the channel.
                ch.enableVibration(true);
                // 强震动：多段脉冲
                ch.setVibrationPattern(new long[]{0, 200, 150, 200});
                // Shows full content on the lock screen.
                ch.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                // Requests that the channel bypass Do Not Disturb. The system may still apply the
                // user's own setting.
                ch.setBypassDnd(true);
                // Uses the system default notification sound with event sonification attributes.
                ch.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI,
                        new android.media.AudioAttributes.Builder()
                                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build());
                // Registers the channel with the system.
                nm.createNotificationChannel(ch);
            } else {
                // Logged on every later notification.
                Log.d("LocalHighlightDetector", "通知渠道已存在: highlights");
            }
        }

        // 创建点击通知后打开的Intent
        Intent openAppIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with no update flag, so notifications reuse one PendingIntent for the
        // same launch intent.
        android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(context, 0, openAppIntent,
                android.app.PendingIntent.FLAG_IMMUTABLE);

        // Fields set on the builder are the settings used below API 26.
        androidx.core.app.NotificationCompat.Builder b = new androidx.core.app.NotificationCompat.Builder(context, "highlights")
                .setContentTitle("检测到精彩瞬间")
                .setContentText(text)
                .setSmallIcon(android.R.drawable.star_on)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX)
                .setCategory(androidx.core.app.NotificationCompat.CATEGORY_EVENT)
                .setAutoCancel(true)
                // 强震动：多模式振动
                .setVibrate(new long[]{0, 180, 140, 180, 140, 180})
                .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(pendingIntent, true); // 尝试全屏显示

        // The id depends only on the text, so a repeated label replaces the earlier notification
        // instead of adding a new one.
        int id = (int) textToNotificationId(text);
        // Posts or replaces the notification with that id.
        nm.notify(id, b.build());
        // Logs the id and text of the posted notification.
        Log.d("LocalHighlightDetector", "通知已发送，ID=" + id + ", 内容=" + text);
    }

    // 由文本哈希生成通知ID
    private static long textToNotificationId(String text) {
        // Seed for a 31-multiplier rolling hash over the characters. Long overflow wraps silently.
        long h = 1125899906842597L;
        // Each character is folded in as h = 31*h + c.
        for (int i = 0; i < text.length(); i++) h = 31*h + text.charAt(i);
        // Masking keeps the low 31 bits, so the value is already between 0 and Integer.MAX_VALUE.
        // Math.abs leaves it unchanged, and the cast to int is lossless.
        return Math.abs(h & 0x7FFFFFFF);
    }

    /**
     * 针对微信小游戏的专用高光检测方法
     */
    private static boolean detectWechatGameHighlight(@NonNull Context context, @NonNull Image image, @NonNull String game, long nowMs) {
        // Only Exception is caught here. Errors propagate to the enhanced-path handler in
        // analyzeAndBroadcast.
        try {
            // 将图像转换为颜色矩阵进行分析
            android.graphics.Bitmap bitmap = imageToBitmap(image);
            // A failed conversion means no detection on this path.
            if (bitmap == null) return false;

            // Width and height are passed on as the bitmap's own dimensions.
            int width = bitmap.getWidth();
            // Height passed on with the width.
            int height = bitmap.getHeight();

            // 针对微信小游戏的特殊检测逻辑
            if ("wzry".equalsIgnoreCase(game)) {
                // Any key other than "wzry", "pe" or "lolm", including "genshin" and "minecraft",
                // goes to the generic detector.
                return detectWzryInWechat(context, bitmap, width, height, nowMs);
            } else if ("pe".equalsIgnoreCase(game)) {
                // The "pe" branch checks its kill region first, then the generic detector.
                return detectPeInWechat(context, bitmap, width, height, nowMs);
            } else if ("lolm".equalsIgnoreCase(game)) {
                // The "lolm" branch checks its kill region first, then the generic detector.
                return detectLolmInWechat(context, bitmap, width, height, nowMs);
            } else {
                // 通用高光检测策略
                return detectGenericGameHighlight(context, bitmap, width, height, nowMs);
            }

        } catch (Exception e) {
            // Logs the exception with its stack trace.
            Log.w("LocalHighlightDetector", "微信模式检测异常", e);
            // Returns false after the logged exception.
            return false;
        }
    }

    /**
     * 王者荣耀在微信环境中的检测逻辑，按顺序检测，命中即触发
     */
    private static boolean detectWzryInWechat(Context context, android.graphics.Bitmap bitmap, int width, int height, long nowMs) {
        // 检测红蓝方击杀提示
        if (detectColorBannerInRegion(bitmap, width, height, 0.1f, 0.9f, 0.0f, 0.3f, "red_blue")) {
            // Example on a 1080x2400 frame: the region spans x 108 to 972 and y 0 to 720. At step
            // 3 that gives 288*240 = 69120 samples, so more than 3456 red or blue pixels trigger
            // this label.
            fire(context, "王者荣耀：击杀提示", nowMs);
            // The checks run in order, and the first match fires and returns, so later labels are
            // never reached on that frame.
            return true;
        }

        // 检测连杀特效
        if (detectColorBannerInRegion(bitmap, width, height, 0.15f, 0.85f, 0.1f, 0.4f, "gold_bright")) {
            // Gold pixels above 8% or bright pixels above 15% in the band from 10% to 40% of the
            // height.
            fire(context, "王者荣耀：连杀特效", nowMs);
            // Returns after firing, which skips the result and brightness checks.
            return true;
        }

        // 检测胜负提示
        if (detectColorBannerInRegion(bitmap, width, height, 0.2f, 0.8f, 0.3f, 0.7f, "victory_defeat")) {
            // Central region, 20% to 80% wide and 30% to 70% tall.
            fire(context, "王者荣耀：游戏结果", nowMs);
            // Returns after firing, which skips the brightness check.
            return true;
        }

        // 全局亮度启发
        if (detectBrightnessSpike(bitmap, width, height)) {
            // Whole-frame test, used only when none of the three regions matched.
            fire(context, "王者荣耀：特效亮光", nowMs);
            // Returns after firing the brightness label.
            return true;
        }

        // No region or brightness test matched.
        return false;
    }

    /**
     * 和平精英在微信环境中的检测逻辑
     */
    private static boolean detectPeInWechat(Context context, android.graphics.Bitmap bitmap, int width, int height, long nowMs) {
        // 检测击杀提示（右上角区域）
        if (detectColorBannerInRegion(bitmap, width, height, 0.6f, 1.0f, 0.0f, 0.25f, "kill_info")) {
            // Red pixels above 4% or bright pixels above 12% in the top-right quarter-height band.
            fire(context, "和平精英：击杀提示", nowMs);
            // Returns after firing, so the generic detector does not run.
            return true;
        }

        // 回退到通用检测
        return detectGenericGameHighlight(context, bitmap, width, height, nowMs);
    }

    /**
     * 英雄联盟手游在微信环境中的检测逻辑
     */
    private static boolean detectLolmInWechat(Context context, android.graphics.Bitmap bitmap, int width, int height, long nowMs) {
        // 检测击杀提示（中央偏上区域）
        if (detectColorBannerInRegion(bitmap, width, height, 0.2f, 0.8f, 0.0f, 0.3f, "lol_kill")) {
            // Red pixels above 6% or gold pixels above 5% in the upper middle band.
            fire(context, "LOL手游：击杀提示", nowMs);
            // Returns after firing, so the generic detector does not run.
            return true;
        }

        // 回退到通用检测
        return detectGenericGameHighlight(context, bitmap, width, height, nowMs);
    }

    /**
     * 通用游戏高光检测（适用于微信小游戏）
     */
    private static boolean detectGenericGameHighlight(Context context, android.graphics.Bitmap bitmap, int width, int height, long nowMs) {
        // 检测高亮/强调色块（通用模式）
        if (detectBrightnessSpike(bitmap, width, height)) {
            // The brightness test runs first, so a frame passing both tests gets this label.
            fire(context, "游戏高光：亮度突变", nowMs);
            // Returns after firing, so the color test does not run.
            return true;
        }

        // 检测颜色突变（游戏特效常见模式）
        if (detectColorSpike(bitmap, width, height)) {
            // Reached only when the brightness test failed.
            fire(context, "游戏高光：颜色突变", nowMs);
            // Returns after firing the color label.
            return true;
        }

        // Neither whole-frame test matched.
        return false;
    }

    /**
     * 在指定区域检测特定类型的横幅提示
     */
    private static boolean detectColorBannerInRegion(android.graphics.Bitmap bitmap, int width, int height,
                                                   float startX, float endX, float startY, float endY, String bannerType) {
        // 转换百分比坐标为实际像素坐标
        int startPixel = (int)(width * startX);
        // Fractions are truncated toward zero, so a 0.9 end on a 1080-wide frame gives pixel 972,
        // which is exclusive.
        int endPixel = (int)(width * endX);
        // Top edge of the region in pixels.
        int startY1 = (int)(height * startY);
        // Bottom edge of the region in pixels, exclusive.
        int endY1 = (int)(height * endY);

        // 确保坐标在有效范围内
        startPixel = Math.max(0, startPixel);
        // End bounds are clamped to the frame size given by the caller.
        endPixel = Math.min(width, endPixel);
        // Top bound clamped to zero.
        startY1 = Math.max(0, startY1);
        // Bottom bound clamped to the frame height.
        endY1 = Math.min(height, endY1);

        // Rejects an empty region, for example when end fractions are not larger than start
        // fractions.
        if (startPixel >= endPixel || startY1 >= endY1) {
            // An empty region never matches.
            return false;
        }

        // 统计不同类型的颜色
        int redCount = 0, blueCount = 0, goldCount = 0, whiteCount = 0;
        // Every third pixel in each direction is sampled, about one ninth of the region.
        int sampleStep = 3; // 采样步长
        // Counts sampled pixels and is the denominator for every ratio below.
        int total = 0;

        // Rows advance by the sample step.
        for (int y = startY1; y < endY1; y += sampleStep) {
            // Columns advance by the sample step.
            for (int x = startPixel; x < endPixel; x += sampleStep) {
                // Guards against width or height arguments larger than the bitmap itself.
                if (x >= bitmap.getWidth() || y >= bitmap.getHeight()) continue;

                // getPixel is called once per sample.
                int pixel = bitmap.getPixel(x, y);
                // Red channel of the sampled pixel.
                int r = android.graphics.Color.red(pixel);
                // Green channel of the sampled pixel.
                int g = android.graphics.Color.green(pixel);
                // Blue channel of the sampled pixel.
                int b = android.graphics.Color.blue(pixel);

                // Counted before the color tests, so every sample is in the denominator.
                total++;

                // The tests are independent, so one pixel can count in several classes. For
                // example, (230, 210, 200) averages 213 and counts only as white, while (200, 130,
                // 50) counts as gold.
                if (r > 140 && g < 100 && b < 100) redCount++;
                // Strong blue with weak red and green counts as blue.
                if (b > 140 && r < 100 && g < 100) blueCount++;
                // Strong red and green with weak blue counts as gold.
                if (r > 160 && g > 120 && b < 100) goldCount++;
                // Integer average of the three channels above 200 counts as white.
                if ((r + g + b) / 3 > 200) whiteCount++;
            }
        }

        // Also covers the case where the guard skipped every sample.
        if (total == 0) return false;

        // Ratios are fractions of the sampled pixels, between 0 and 1.
        float redRatio = redCount / (float) total;
        // Share of blue samples.
        float blueRatio = blueCount / (float) total;
        // Share of gold samples.
        float goldRatio = goldCount / (float) total;
        // Share of white samples.
        float whiteRatio = whiteCount / (float) total;

        // 根据横幅类型使用不同的阈值
        switch (bannerType) {
            // Each banner type combines two ratio thresholds with OR.
            case "red_blue":
                // Either red or blue above 5% matches.
                return redRatio > 0.05f || blueRatio > 0.05f;
            // Gold above 8% or white above 15% matches.
            case "gold_bright":
                // Returns the gold or white test.
                return goldRatio > 0.08f || whiteRatio > 0.15f;
            // Gold above 12% or blue above 10% matches.
            case "victory_defeat":
                // Returns the gold or blue test.
                return goldRatio > 0.12f || blueRatio > 0.10f;
            // Red above 4% or white above 12% matches.
            case "kill_info":
                // Returns the red or white test.
                return redRatio > 0.04f || whiteRatio > 0.12f;
            // Red above 6% or gold above 5% matches.
            case "lol_kill":
                // Returns the red or gold test.
                return redRatio > 0.06f || goldRatio > 0.05f;
            // An unknown type never matches.
            default:
                // Returns false for an unknown type.
                return false;
        }
    }

    // 检测亮度突变（适用于微信小游戏）
    private static boolean detectBrightnessSpike(android.graphics.Bitmap bitmap, int width, int height) {
        // Sampling every eighth pixel in each direction. A 1080x2400 frame gives 135*300 = 40500
        // samples.
        int step = 8; // 采样步长
        // Number of samples brighter than 220.
        int brightCount = 0;
        // long holds the running sum without overflow for large frames.
        long totalBrightness = 0;
        // Number of samples taken.
        int total = 0;

        // Rows advance by the step.
        for (int y = 0; y < height; y += step) {
            // Columns advance by the step.
            for (int x = 0; x < width; x += step) {
                // Skips positions outside the bitmap when the given size is larger.
                if (x >= bitmap.getWidth() || y >= bitmap.getHeight()) continue;
                // Reads the sampled pixel.
                int pixel = bitmap.getPixel(x, y);
                // Brightness is the unweighted integer mean of the three channels.
                int brightness = (android.graphics.Color.red(pixel) +
                                 android.graphics.Color.green(pixel) +
                                 android.graphics.Color.blue(pixel)) / 3;
                // Adds the sample's brightness to the running total.
                totalBrightness += brightness;
                // Counts the sample.
                total++;

                // Threshold for a very bright sample.
                if (brightness > 220) {
                    // Counts the very bright sample.
                    brightCount++;
                }
            }
        }

        // Also covers the case where every sample was skipped.
        if (total == 0) return false;

        // Mean brightness over the samples.
        float avgBrightness = (float)totalBrightness / total;
        // In the 40500-sample example, more than 3240 samples above 220 pass the 8% test.
        float brightRatio = (float)brightCount / total;

        // 如果平均亮度很高或者亮色像素比例大，认为是高光场景
        return avgBrightness > 140 || brightRatio > 0.08f;
    }

    // 检测颜色突变（适用于微信小游戏）
    private static boolean detectColorSpike(android.graphics.Bitmap bitmap, int width, int height) {
        // Sampling every sixth pixel in each direction.
        int step = 6;
        // Number of saturated, bright samples.
        int colorfulCount = 0;
        // Number of samples taken.
        int total = 0;

        // Rows advance by the step.
        for (int y = 0; y < height; y += step) {
            // Columns advance by the step.
            for (int x = 0; x < width; x += step) {
                // Skips positions outside the bitmap.
                if (x >= bitmap.getWidth() || y >= bitmap.getHeight()) continue;
                // Reads the sampled pixel.
                int pixel = bitmap.getPixel(x, y);
                // Red channel.
                int r = android.graphics.Color.red(pixel);
                // Green channel.
                int g = android.graphics.Color.green(pixel);
                // Blue channel.
                int b = android.graphics.Color.blue(pixel);

                // Counts the sample in the denominator.
                total++;

                // 检测颜色饱和度高的像素
                int max = Math.max(r, Math.max(g, b));
                // Smallest channel value.
                int min = Math.min(r, Math.min(g, b));
                // Spread between the largest and smallest channel, used as saturation.
                int saturation = max - min;

                // Example: (200, 60, 40) has a spread of 160 and a maximum of 200, so it counts.
                // (150, 20, 20) fails the brightness condition.
                if (saturation > 80 && max > 160) {
                    // Counts the sample as colorful.
                    colorfulCount++;
                }
            }
        }

        // No samples means no match.
        if (total == 0) return false;

        // Share of colorful samples.
        float colorfulRatio = (float)colorfulCount / total;
        // Matches when more than 6% of samples are saturated and bright.
        return colorfulRatio > 0.06f;
    }

    // 快速估计首个平面前若干像素的平均亮度（RGB加权），作为视觉能量信号
    private static int estimateBrightnessFast(@NonNull Image image) {
        // Any error yields -1, which callers treat as "no estimate".
        try {
            // Planes of the captured image.
            Image.Plane[] planes = image.getPlanes();
            // An image without planes gives no estimate.
            if (planes == null || planes.length == 0) return -1;
            // Only the first plane is read.
            Image.Plane yPlane = planes[0];
            // Buffer of the first plane.
            java.nio.ByteBuffer yBuf = yPlane.getBuffer();
            // A missing buffer gives no estimate.
            if (yBuf == null) return -1;
            // With at most 1599 samples of at most 255 each, the int sum cannot overflow.
            int sum = 0; int count = 0;
            // Reads at most the first 6400 bytes. Absolute get(i) indexes from the buffer start
            // regardless of its position.
            int limit = Math.min(yBuf.remaining(), 80*80);
            // Steps four bytes per sample, taking bytes 0 to 2 of each group as R, G, B. With 6400
            // bytes that gives samples at 0 to 6392, which is 1599 samples.
            for (int i = 0; i < limit - 4; i += 4) {
                // Weights of 299, 587 and 114 per thousand. White (255, 255, 255) gives 255, and
                // (100, 50, 0) gives (29900 + 29350) / 1000 = 59.
                int luma = ((yBuf.get(i) & 0xFF) * 299 + (yBuf.get(i + 1) & 0xFF) * 587
                        + (yBuf.get(i + 2) & 0xFF) * 114) / 1000;
                // Adds the sample's luma and counts it.
                sum += luma; count++;
            }
            // Integer average over the samples, from 0 to 255.
            if (count > 0) return sum / count;
        } catch (Throwable ignore) { }
        // Reached on error, or when too few bytes made the loop empty.
        return -1;
    }

    /**
     * 将Image转换为Bitmap，用于颜色检测
     */
    private static android.graphics.Bitmap imageToBitmap(@NonNull Image image) {
        // Any failure returns null, which callers treat as "no bitmap".
        try {
            // Width of the output bitmap.
            int width = image.getWidth();
            // Height of the output bitmap.
            int height = image.getHeight();
            // Planes of the captured image.
            Image.Plane[] planes = image.getPlanes();
            // An image without planes cannot be converted.
            if (planes == null || planes.length == 0) return null;

            // Only the first plane is read, and it is treated as packed four-byte pixels.
            Image.Plane p0 = planes[0];
            // Buffer of the first plane.
            java.nio.ByteBuffer buf = p0.getBuffer();
            // A missing buffer cannot be converted.
            if (buf == null) return null;

            // Bytes between neighbouring pixels in a row.
            int pixelStride = p0.getPixelStride();
            // Bytes between the starts of neighbouring rows, which can exceed width times
            // pixelStride because of padding.
            int rowStride = p0.getRowStride();

            // 确保有足够的数据
            if (pixelStride <= 0) return null;

            // Pixels not filled below stay 0, which is transparent black.
            int[] colors = new int[width * height];

            // 创建像素数组的副本以做批量读取
            byte[] rowBytes = new byte[rowStride];
            // duplicate shares the bytes but has its own position, so moving it does not change
            // the Image buffer's position.
            java.nio.ByteBuffer bufCopy = buf.duplicate();
            // 自适应探测通道顺序：RGBA 或 BGRA
            boolean detectedBgra = false;
            // Counts up to 256 samples from the first four rows and 64 columns.
            int sampleCount = 0;
            // Sum of the first byte of each sampled pixel.
            int sumRed = 0;
            // Sum of the third byte of each sampled pixel.
            int sumBlue = 0;
            // Each row is read starting from its own offset.
            for (int y = 0; y < height; y++) {
                // 每次处理一行（最后一行可能不含完整的行填充）
                bufCopy.position(y * rowStride);
                // The last row may be shorter than rowStride, so only the remaining bytes are
                // copied.
                bufCopy.get(rowBytes, 0, Math.min(rowBytes.length, bufCopy.remaining()));

                // Walks each pixel of the row.
                for (int x = 0; x < width; x++) {
                    // Byte offset of the pixel within the row.
                    int base = x * pixelStride;
                    // Stops the row once a full four-byte pixel no longer fits in the row buffer.
                    if (base + 3 >= rowBytes.length) break;

                    // 默认按RGBA解析
                    int r = rowBytes[base] & 0xFF;
                    // Second byte read as green.
                    int g = rowBytes[base+1] & 0xFF;
                    // Third byte read as blue.
                    int b = rowBytes[base+2] & 0xFF;
                    // Fourth byte read as alpha.
                    int a = rowBytes[base+3] & 0xFF;

                    // 前4行左侧像素累计红/蓝通道，用于自动判断BGRA
                    if (y < 4 && x < 64) {
                        // Counts the sample used for channel-order detection.
                        sampleCount++;
                        // Adds the first byte to the red sum.
                        sumRed += r;
                        // Adds the third byte to the blue sum.
                        sumBlue += b;
                    }

                    // Packs bytes into ARGB ints in the layout setPixels expects.
                    colors[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
                }

                // 采样行结束后判定：蓝通道累计明显高于红通道则疑似BGRA
                if (y == 3 && sampleCount > 0 && sumBlue > sumRed * 1.3) {
                    // Example: a red sum of 10000 and a blue sum of 13500 exceed 13000, so the
                    // frame is treated as BGRA. The decision is made only at row 3, so frames
                    // shorter than four rows stay RGBA.
                    detectedBgra = true;
                }
            }

            // 若判定为BGRA，重新按BGRA解析一遍
            if (detectedBgra) {
                // clear resets position and limit so every row can be read again from the start.
                bufCopy.clear();
                // Second pass over all rows, reading each pixel as BGRA.
                for (int y = 0; y < height; y++) {
                    // Same row offset as in the first pass.
                    bufCopy.position(y * rowStride);
                    // Same partial-row guard as in the first pass.
                    bufCopy.get(rowBytes, 0, Math.min(rowBytes.length, bufCopy.remaining()));
                    // Walks each pixel of the row again.
                    for (int x = 0; x < width; x++) {
                        // Same byte offset as in the first pass.
                        int base = x * pixelStride;
                        // Same full-pixel guard as in the first pass.
                        if (base + 3 >= rowBytes.length) break;
                        // First and third bytes are swapped compared with the first pass.
                        int b0 = rowBytes[base] & 0xFF;
                        // Second byte read as green.
                        int g0 = rowBytes[base+1] & 0xFF;
                        // Third byte read as red.
                        int r0 = rowBytes[base+2] & 0xFF;
                        // Fourth byte read as alpha.
                        int a0 = rowBytes[base+3] & 0xFF;
                        // Overwrites every pixel that the first pass filled.
                        colors[y * width + x] = (a0 << 24) | (r0 << 16) | (g0 << 8) | b0;
                    }
                }
                // Logged once per frame that is detected as BGRA.
                Log.d("LocalHighlightDetector", "检测到BGRA像素顺序，已自适应切换");
            }

            // Logs the size of the frame being built.
            Log.d("LocalHighlightDetector", "Frame bitmap built w="+width+", h="+height);
            // A new ARGB_8888 bitmap is allocated for every frame, and callers do not recycle it.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height,
                    android.graphics.Bitmap.Config.ARGB_8888);
            // Copies the packed colors into the bitmap with the row stride equal to width.
            bitmap.setPixels(colors, 0, width, 0, 0, width, height);
            // Returns the filled bitmap.
            return bitmap;

        } catch (Throwable t) {
            // Only the message is logged.
            Log.w("LocalHighlightDetector", "Image转Bitmap失败: " + t.getMessage());
            // Callers check for null and skip the color detectors.
            return null;
        }
    }
}
