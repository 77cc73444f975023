package com.prilara.app.webrtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * ASR流式客户端（基于 WebRTCService 的 asr 通道）。
 * - 采集麦克风PCM16（16kHz 单声道）并通过二进制帧上传
 * - 发送控制消息 asr-control（start/stop）
 */
public class AsrStreamClient {

    private static final String TAG = "AsrStreamClient";

    private final Context appCtx;
    private final WebRTCService webrtc;

    private Thread worker;
    private NoiseSuppressor ns;
    private AutomaticGainControl agc;
    private AcousticEchoCanceler aec;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private String taskId = null;

    public AsrStreamClient(Context context, WebRTCService webrtcService) {
        this.appCtx = context.getApplicationContext();
        this.webrtc = webrtcService;
    }

    /**
     * Synchronized with stop(), so a start cannot interleave with a stop. A call while already
     * running is ignored. A null or empty id becomes "asr-" plus the current millis.
     */
    public synchronized void start(String taskId) {
        if (running.get()) return;
        this.taskId = (taskId == null || taskId.isEmpty()) ? ("asr-" + System.currentTimeMillis()) : taskId;
        running.set(true);
        worker = new Thread(this::loop, "asr-stream-worker");
        worker.start();
    }

    /**
     * Waits at most 600 ms for the worker. If the worker is still blocked in a read, it may
     * outlive this call even though the reference is cleared.
     */
    public synchronized void stop() {
        running.set(false);
        if (worker != null) {
            try { worker.join(600); } catch (InterruptedException ignored) {}
            worker = null;
        }
    }

    private void loop() {
        final int sampleRate = 16000;
        final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        AudioRecord recorder = null;
        boolean started = false;
        String mode = "balanced";
        // 简单等待 asr 通道打开（最多5秒）
        long t0 = System.currentTimeMillis();
        // Polls every 100 ms for up to 5 s, then continues whether or not the channel opened.
        while (System.currentTimeMillis() - t0 < 5000) {
            try { if (webrtc.isAsrOpen()) break; } catch (Throwable ignored) {}
            try { Thread.sleep(100); } catch (InterruptedException ignored) {}
        }

        // 最小缓冲与倍率
        int minBuf = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // 质量档位与分片（准确模式采用更大帧减小上传频率）
        try { mode = appCtx.getSharedPreferences("vidspark_prefs", android.content.Context.MODE_PRIVATE)
                .getString("asr_quality_mode", "balanced"); } catch (Throwable ignored) {}
        // 16 kHz mono PCM16 is 32000 bytes/s, so 3200 bytes is 100 ms and 4800 bytes is 150 ms.
        // Keep the size even so no sample is split across frames.
        final int bytesPerFrame = "accurate".equalsIgnoreCase(mode) ? 4800 : 3200; // 150ms or 100ms
        // At least two frames of buffer, so the device can fill one while the loop sends the
        // other. A larger platform minimum wins.
        int baseBuf = Math.max(minBuf, bytesPerFrame * 2);
        try {
            // 组合源+缓冲的初始化策略
            int[] sources = new int[] {
                    MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    MediaRecorder.AudioSource.MIC,
                    MediaRecorder.AudioSource.CAMCORDER,
                    MediaRecorder.AudioSource.DEFAULT
            };
            // Each source is tried with 1x, 2x and 4x the base buffer, and the first initialized
            // combination is used. Every rejected instance is released so no native recorder is
            // left open.
            int[] mults = new int[] { 1, 2, 4 };

            boolean init = false;
            for (int src : sources) {
                for (int m : mults) {
                    int cap = baseBuf * m;
                    try {
                        recorder = new AudioRecord(src, sampleRate, channelConfig, audioFormat, cap);
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            init = true;
                            Log.d(TAG, "AudioRecord 初始化成功, source=" + src + ", buf=" + cap);
                            break;
                        } else {
                            try { recorder.release(); } catch (Throwable ignored) {}
                            recorder = null;
                            Log.w(TAG, "AudioRecord 初始化未就绪, source=" + src + ", buf=" + cap);
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, "AudioRecord 初始化异常, source=" + src + ", buf=" + cap + ": " + t.getMessage());
                        if (recorder != null) { try { recorder.release(); } catch (Throwable ignored) {} }
                        recorder = null;
                    }
                }
                if (init) break;
            }
            // Returns before any start message is sent, so finally sends no stop.
            if (!init || recorder == null) {
                Log.e(TAG, "AudioRecord 初始化失败(所有源/缓冲均失败)，放弃本次ASR");
                return;
            }
            // Effects attach to the recorder's session before recording begins. A failure here
            // only loses the effect, not the session.
            try {
                int sessionId = recorder.getAudioSessionId();
                if (NoiseSuppressor.isAvailable()) { ns = NoiseSuppressor.create(sessionId); }
                if (AutomaticGainControl.isAvailable()) { agc = AutomaticGainControl.create(sessionId); }
                if (AcousticEchoCanceler.isAvailable()) { aec = AcousticEchoCanceler.create(sessionId); }
            } catch (Throwable t) { Log.w(TAG, "初始化音频效果器失败: " + t.getMessage()); }
            recorder.startRecording();

            try {
                JSONObject start = new JSONObject();
                start.put("type", "asr-control");
                start.put("action", "start");
                start.put("taskId", taskId);
                start.put("lang", "zh-CN");
                start.put("sampleRate", sampleRate);
                start.put("codec", "pcm16");
                try { start.put("source", "mic"); } catch (Throwable ignored) {}
                // 后端增强提示（若后端支持）：标点/ITN/分句/候选模型/回退
                start.put("enable_punct", true);
                start.put("enable_itn", true);
                start.put("split_sentences", true);
                if ("accurate".equalsIgnoreCase(mode)) {
                    try { start.put("model_preference", "large-v3"); } catch (Throwable ignored) {}
                    try { start.put("model_candidates", "large-v3,large-v3-turbo,base"); } catch (Throwable ignored) {}
                    try { start.put("allow_fallback", true); } catch (Throwable ignored) {}
                    try { start.put("require_partials", true); } catch (Throwable ignored) {}
                    try { start.put("emit_interval_ms", 350); } catch (Throwable ignored) {}
                } else {
                    try { start.put("model_preference", "large-v3-turbo"); } catch (Throwable ignored) {}
                    try { start.put("model_candidates", "large-v3-turbo,large-v3,base"); } catch (Throwable ignored) {}
                    try { start.put("allow_fallback", true); } catch (Throwable ignored) {}
                    try { start.put("require_partials", true); } catch (Throwable ignored) {}
                    try { start.put("emit_interval_ms", 200); } catch (Throwable ignored) {}
                }
                try { start.put("return_channel", "asr"); } catch (Throwable ignored) {}
                webrtc.sendAsrControl(start);
                // Set only after the start message went out, so a stop is sent only for a started
                // task.
                started = true;
            } catch (Throwable t) { Log.w(TAG, "发送 asr start 失败: " + t.getMessage()); }

            byte[] pcm = new byte[bytesPerFrame];
            long lastTs = System.currentTimeMillis();
            long lastRmsLog = 0L;
            int zeroLikeCount = 0;
            while (running.get()) {
                // While recording is inactive the microphone is not read, and audio from that time
                // is never uploaded.
                if (!WebRTCService.isRecordingActive()) {
                    // 未在录音时降低CPU占用并等待
                    try { Thread.sleep(50); } catch (InterruptedException ignored) {}
                    continue;
                }
                int read = recorder.read(pcm, 0, pcm.length);
                if (read > 0) {
                    // 简单电平监控（每秒打印一次）
                    int samples = read / 2;
                    long sum = 0; int peak = 0;
                    // Little-endian PCM16. The low byte is masked unsigned and the high byte keeps
                    // its sign, so bytes 0x00,0x80 give -32768.
                    for (int i = 0; i + 1 < read; i += 2) {
                        int lo = pcm[i] & 0xFF;
                        int hi = pcm[i + 1];
                        short s = (short) ((hi << 8) | lo);
                        int a = Math.abs(s);
                        if (a > peak) peak = a;
                        // Kept in a long because 2400 samples at 32768² is about 2.6e12, far past
                        // int range.
                        sum += (long) s * (long) s;
                    }
                    double rms = samples > 0 ? Math.sqrt((double) sum / (double) samples) : 0.0;
                    long now2 = System.currentTimeMillis();
                    if (now2 - lastRmsLog > 1000) {
                        try { Log.d(TAG, "[mic] rms=" + (int) rms + ", peak=" + peak + (rms < 180 ? " (low)" : "")); } catch (Throwable ignored) {}
                        lastRmsLog = now2;
                    }
                    // 近似静音提示：RMS 长时间低
                    if (rms < 150.0) {
                        // Capped so a long silence cannot wrap the counter to negative.
                        if (zeroLikeCount < Integer.MAX_VALUE) zeroLikeCount++;
                    } else {
                        zeroLikeCount = 0;
                    }
                    // The whole buffer is sent only for a full read. A short read is copied to its
                    // exact length. The buffer is overwritten by the next read.
                    boolean sent = webrtc.sendAsrBinary(read == pcm.length ? pcm : slice(pcm, read));
                    if (!sent) {
                        // 发送失败，稍作等待，避免忙等
                        try { Thread.sleep(20); } catch (InterruptedException ignored) {}
                    }
                } else {
                    // 无数据可读，短暂休眠释放CPU
                    try { Thread.sleep(10); } catch (InterruptedException ignored) {}
                }
                // 虽然录音采集默认节奏为 ~100ms/帧，这里轻微sleep防止回环忙等
                long now = System.currentTimeMillis();
                // Adds 5 ms only when an iteration finished in under 5 ms since the last one.
                if (now - lastTs < 5) {
                    try { Thread.sleep(5); } catch (InterruptedException ignored) {}
                }
                lastTs = System.currentTimeMillis();
            }
        } catch (Throwable t) {
            Log.w(TAG, "ASR采集/发送异常: " + t.getMessage());
        } finally {
            // The stop message goes out before the recorder and effects are released, and each
            // release is guarded so one failure does not skip the rest.
            if (started) {
                try {
                    JSONObject stop = new JSONObject();
                    stop.put("type", "asr-control");
                    stop.put("action", "stop");
                    stop.put("taskId", taskId);
                    webrtc.sendAsrControl(stop);
                } catch (Throwable t) { Log.w(TAG, "发送 asr stop 失败: " + t.getMessage()); }
            }
            if (recorder != null) {
                try { recorder.stop(); } catch (Throwable ignored) {}
                try { recorder.release(); } catch (Throwable ignored) {}
            }
            try {
                if (ns != null) { ns.release(); }
            } catch (Throwable ignored) {}
            try {
                if (agc != null) { agc.release(); }
            } catch (Throwable ignored) {}
            try {
                if (aec != null) { aec.release(); }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns the same array when n covers it, and an empty array for n <= 0.
     */
    private static byte[] slice(byte[] src, int n) {
        if (n <= 0) return new byte[0];
        if (n >= src.length) return src;
        byte[] out = new byte[n];
        System.arraycopy(src, 0, out, 0, n);
        return out;
    }
}
