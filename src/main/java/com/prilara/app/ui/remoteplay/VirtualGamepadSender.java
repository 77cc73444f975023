/*
 * Keeps the current state of a touch-screen gamepad and turns it into a "pad_raw" message map.
 * setButton, setTrigger and setAxis clamp their values and store them in two float arrays: buttons
 * by index, where 6 and 7 hold the triggers, and four axes. buildPayload only reads those arrays.
 * Pressed buttons become bits through STD_TO_XUSB, triggers scale to 0–255, and sticks scale to
 * ±32767 with Y negated. While the left stick is centred, the D-pad also drives it. reset zeroes
 * everything. The class has no synchronization of its own.
 */
package com.prilara.app.ui.remoteplay;

import java.util.HashMap;
import java.util.Map;

/**
 * 触屏虚拟手柄 → 服务端协议的 pad_raw（XUSB wButtons bitmask）。
 *
 * <p>按下检测约定: 传入的 buttons / axes / triggers 均为**归一化**浮点值:
 * <ul>
 *   <li>digital button: {@code 1f=按下 / 0f=松开}</li>
 *   <li>trigger: {@code [0,1]}</li>
 *   <li>axis: {@code [-1,1]}</li>
 * </ul>
 * 其他取值范围请在 UI 层自行映射后再调 {@link #setButton} /
 * {@link #setTrigger} / {@link #setAxis}.
 */
public class VirtualGamepadSender {

    /**
     * Indices into buttons, matching positions in STD_TO_XUSB.
     */
    public static final int BTN_DPAD_UP    = 12;
    public static final int BTN_DPAD_DOWN  = 13;
    public static final int BTN_DPAD_LEFT  = 14;
    public static final int BTN_DPAD_RIGHT = 15;

    public static final int BTN_START    = 9;
    public static final int BTN_BACK     = 8;
    public static final int BTN_LS       = 10;
    public static final int BTN_RS       = 11;

    public static final int BTN_LB       = 4;
    public static final int BTN_RB       = 5;
    public static final int BTN_A        = 0;
    public static final int BTN_B        = 1;
    public static final int BTN_X        = 2;
    public static final int BTN_Y        = 3;
    public static final int BTN_LT       = 6;
    public static final int BTN_RT       = 7;

    /**
     * 内部标准索引 → XUSB wButtons 位（LB 0x0100, RB 0x0200, LS 0x0040,
     * RS 0x0080, A 0x1000, B 0x2000, X 0x4000, Y 0x8000, LT/RT 由 leftTrigger/rightTrigger 决定）。
     */
    private static final int[] STD_TO_XUSB = new int[] {
        0x1000, // 0 A
        0x2000, // 1 B
        0x4000, // 2 X
        0x8000, // 3 Y
        0x0100, // 4 LB
        0x0200, // 5 RB
        0,      // 6 LT → 模拟量
        0,      // 7 RT → 模拟量
        0x0020, // 8 BACK
        0x0010, // 9 START
        0x0040, // 10 LS
        0x0080, // 11 RS
        0x0001, // 12 D-pad up
        0x0002, // 13 D-pad down
        0x0004, // 14 D-pad left
        0x0008, // 15 D-pad right
        0x0400  // 16 Guide
    };

    /**
     * 17 slots, one per STD_TO_XUSB entry; index 16 has no named constant, but setButton accepts
     * it.
     */
    private final float[] buttons = new float[17];
    /**
     * Order as read by buildPayload: left X, left Y, right X, right Y.
     */
    private final float[] axes    = new float[4];

    public void setButton(int idx, boolean pressed) {
        if (idx < 0 || idx >= buttons.length) return;
        buttons[idx] = pressed ? 1f : 0f;
    }

    public void setTrigger(int idx, float v) {
        // Writes into the buttons array, so a value above 0.5 on any non-trigger index counts as a
        // press.
        if (idx < 0 || idx >= buttons.length) return;
        buttons[idx] = Math.max(0f, Math.min(1f, v));
    }

    public void setAxis(int idx, float v) {
        if (idx < 0 || idx >= axes.length) return;
        axes[idx] = Math.max(-1f, Math.min(1f, v));
    }

    public Map<String, Object> buildPayload() {
        int wButtons = 0;
        // Only values above 0.5 set a bit; the LT and RT entries are 0, so triggers never add
        // bits.
        final int n = Math.min(buttons.length, STD_TO_XUSB.length);
        for (int i = 0; i < n; i++) {
            if (buttons[i] > 0.5f) wButtons |= STD_TO_XUSB[i];
        }
        // Trigger 0.5 rounds to 128. With 17 slots the length checks always pass, and setTrigger's
        // clamp already keeps results within 0–255.
        int lt_raw = buttons.length > BTN_LT ? Math.round(buttons[BTN_LT] * 255f) : 0;
        int rt_raw = buttons.length > BTN_RT ? Math.round(buttons[BTN_RT] * 255f) : 0;
        if (lt_raw < 0) lt_raw = 0;
        if (lt_raw > 255) lt_raw = 255;
        if (rt_raw < 0) rt_raw = 0;
        if (rt_raw > 255) rt_raw = 255;

        int lx = Math.round(axes[0] * 32767f);
        // Y axes are negated, so a stored 1 sends -32767 and -1 sends 32767.
        int ly = Math.round(axes[1] * -32767f);
        int rx = Math.round(axes[2] * 32767f);
        int ry = Math.round(axes[3] * -32767f);

        // 左摇杆静止时，方向键映射到左摇杆，上/下同时补满对应扳机
        if (Math.abs(axes[0]) < 0.02f && Math.abs(axes[1]) < 0.02f) {
            // The D-pad bits stay in wButtons; this block only adds stick and trigger values.
            boolean dU = buttons.length > BTN_DPAD_UP    && buttons[BTN_DPAD_UP]    > 0.5f;
            boolean dD = buttons.length > BTN_DPAD_DOWN  && buttons[BTN_DPAD_DOWN]  > 0.5f;
            boolean dL = buttons.length > BTN_DPAD_LEFT  && buttons[BTN_DPAD_LEFT]  > 0.5f;
            boolean dR = buttons.length > BTN_DPAD_RIGHT && buttons[BTN_DPAD_RIGHT] > 0.5f;
            // Opposite directions cancel, leaving lx at its axis value.
            if (dL && !dR) lx = -32767;
            else if (dR && !dL) lx = 32767;
            if (dU && !dD) {
                ly = 32767;
                // Up raises the right trigger to 255 unless it is already at least 200: 120
                // becomes 255, while 230 stays.
                rt_raw = rt_raw >= 200 ? rt_raw : 255;
            } else if (dD && !dU) {
                ly = -32767;
                // Down does the same to the left trigger.
                lt_raw = lt_raw >= 200 ? lt_raw : 255;
            }
        }

        // A new HashMap on each call, keyed by the pad_raw field names.
        Map<String, Object> out = new HashMap<>();
        out.put("t", "pad_raw");
        out.put("buttons", wButtons);
        out.put("leftTrigger", lt_raw);
        out.put("rightTrigger", rt_raw);
        out.put("thumbLX", lx);
        out.put("thumbLY", ly);
        out.put("thumbRX", rx);
        out.put("thumbRY", ry);
        return out;
    }

    /**
     * The next buildPayload then reports no buttons, zero triggers and centred sticks.
     */
    public void reset() {
        for (int i = 0; i < buttons.length; i++) buttons[i] = 0f;
        for (int i = 0; i < axes.length; i++)    axes[i]    = 0f;
    }
}
