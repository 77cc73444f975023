/*
 * Reads and writes remote play settings in one private SharedPreferences file, reached through the
 * application context so any Context works. Each getter supplies its own default when a key is
 * missing. Setters save with apply(), which writes to disk asynchronously. Two helpers that do no
 * storage work turn stored progress values into an alpha and a sensitivity factor.
 */
package com.prilara.app.ui.remoteplay;

import android.content.Context;
import android.content.SharedPreferences;

/** 远控会话内偏好（码率、透明度、灵敏度等）。 */
public final class RemotePlayPrefs {

    public static final String PREF = "remote_play_pref";
    public static final String KEY_VIDEO_BITRATE = "video_bitrate";
    public static final String KEY_CONTROLS_ALPHA = "controls_alpha";
    public static final String KEY_MOUSE_SENSITIVITY = "mouse_sensitivity";
    public static final String KEY_WHEEL_INVERT = "wheel_invert";
    public static final String KEY_PAD_EDITABLE = "pad_editable";

    private RemotePlayPrefs() {}

    public static SharedPreferences sp(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static int getVideoBitrate(Context c) {
        // Returns 20 when no value has been stored.
        return sp(c).getInt(KEY_VIDEO_BITRATE, 20);
    }

    public static void setVideoBitrate(Context c, int mbps) {
        sp(c).edit().putInt(KEY_VIDEO_BITRATE, mbps).apply();
    }

    public static int getControlsAlphaProgress(Context c) {
        return sp(c).getInt(KEY_CONTROLS_ALPHA, 80);
    }

    public static void setControlsAlphaProgress(Context c, int progress) {
        sp(c).edit().putInt(KEY_CONTROLS_ALPHA, progress).apply();
    }

    public static float alphaFromProgress(int progress) {
        // Floors opacity at 0.25 so the controls stay visible: progress 10 gives 0.25 and 80 gives
        // 0.8. There is no upper clamp, so 150 gives 1.5.
        return Math.max(0.25f, progress / 100f);
    }

    public static int getMouseSensitivityProgress(Context c) {
        return sp(c).getInt(KEY_MOUSE_SENSITIVITY, 60);
    }

    public static void setMouseSensitivityProgress(Context c, int progress) {
        sp(c).edit().putInt(KEY_MOUSE_SENSITIVITY, progress).apply();
    }

    public static boolean getWheelInvert(Context c) {
        return sp(c).getBoolean(KEY_WHEEL_INVERT, false);
    }

    public static void setWheelInvert(Context c, boolean invert) {
        sp(c).edit().putBoolean(KEY_WHEEL_INVERT, invert).apply();
    }

    public static boolean getPadEditable(Context c) {
        return sp(c).getBoolean(KEY_PAD_EDITABLE, false);
    }

    public static void setPadEditable(Context c, boolean editable) {
        sp(c).edit().putBoolean(KEY_PAD_EDITABLE, editable).apply();
    }

    public static float sensitivityFromProgress(int progress) {
        // Linear mapping: progress 0 gives 0.4, the default 60 gives 1.6, and 100 gives 2.4. The
        // value is not clamped.
        return 0.4f + (progress / 100f) * 2f;
    }
}
