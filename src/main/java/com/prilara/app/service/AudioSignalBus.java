package com.prilara.app.service;

/**
 * 音频峰值信号总线：录制服务上报麦克风电平，检测到突增（爆炸、欢呼等）时记下时间，
 * LocalHighlightDetector 用它做“视觉 + 音频”组合确认。
 */
public final class AudioSignalBus {

    /** 低于此振幅（0–32767）不算峰值，避免安静环境下的小波动触发。 */
    private static final int MIN_SPIKE_AMPLITUDE = 8000;
    /** 振幅需达到近期平均值的倍数。 */
    private static final float SPIKE_FACTOR = 2.5f;

    private static volatile long sLastSpikeMs = 0L;
    private static float sAvgLevel = -1f;

    private AudioSignalBus() {}

    /** 最近一次音频峰值的时间（毫秒）；<=0 表示还没有峰值。 */
    public static long lastSpikeMs() {
        return sLastSpikeMs;
    }

    /**
     * 上报一次电平采样（如 MediaRecorder.getMaxAmplitude 或 PCM 峰值）。
     * 振幅明显高于滑动平均时记为峰值，返回 true。
     */
    public static synchronized boolean reportLevel(int amplitude, long nowMs) {
        if (amplitude < 0) return false;
        boolean spike = sAvgLevel >= 0 && amplitude >= MIN_SPIKE_AMPLITUDE && amplitude >= sAvgLevel * SPIKE_FACTOR;
        // 峰值同样计入滑动平均，持续的高电平会逐步抬高基线
        sAvgLevel = sAvgLevel < 0 ? amplitude : sAvgLevel * 0.9f + amplitude * 0.1f;
        if (spike) sLastSpikeMs = nowMs;
        return spike;
    }

    /** 新录制开始时清空基线与峰值。 */
    public static synchronized void reset() {
        sAvgLevel = -1f;
        sLastSpikeMs = 0L;
    }
}
