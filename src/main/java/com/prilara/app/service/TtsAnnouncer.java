package com.prilara.app.service;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * 语音播报（单例）：init 之后用系统 TTS 朗读；未初始化或引擎未就绪时 speak 只记日志，不抛异常。
 */
public final class TtsAnnouncer {
    private static final String TAG = "TtsAnnouncer";
    private static final TtsAnnouncer INSTANCE = new TtsAnnouncer();

    private TextToSpeech tts;
    private volatile boolean ready = false;

    private TtsAnnouncer() {
    }

    public static TtsAnnouncer getInstance() {
        return INSTANCE;
    }

    /** 创建 TTS 引擎（重复调用无副作用）。 */
    public synchronized void init(Context context) {
        if (tts != null || context == null) return;
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                try {
                    tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
                } catch (Throwable ignored) {
                }
                ready = true;
            } else {
                Log.w(TAG, "TTS 初始化失败: " + status);
            }
        });
    }

    public void speak(String text) {
        if (text == null || text.trim().isEmpty()) return;
        TextToSpeech engine;
        synchronized (this) {
            engine = tts;
        }
        if (engine == null || !ready) {
            Log.d(TAG, "TTS 未就绪，跳过播报: " + text);
            return;
        }
        try {
            engine.speak(text, TextToSpeech.QUEUE_ADD, null, "announce-" + System.nanoTime());
        } catch (Throwable e) {
            Log.w(TAG, "播报失败", e);
        }
    }
}
