/*
 * Translates a layout keyword such as "sb_a" into the gamepad button index that
 * OutfitOverlayHelper passes to PadListener.onPadButton.
 */
package com.prilara.app.ui.remoteplay.outfit;

import com.prilara.app.ui.remoteplay.VirtualGamepadSender;

/**
 * 虚拟手柄关键词（keyword）→ 手柄按键索引。
 * 见 {@link KeyMapperEntity}。
 */
public final class GamepadKeyword {

    private GamepadKeyword() {
    }

    /** 未识别返回 -1 */
    public static int buttonIndex(String keyword) {
        // Null or any unknown keyword yields -1, which callers test with >= 0 to mean no gamepad
        // button.
        if (keyword == null) {
            return -1;
        }
        // Matching is case-insensitive through toLowerCase with the default locale, so "SB_LB"
        // maps to BTN_LB; only the sixteen listed keywords are recognised.
        switch (keyword.toLowerCase()) {
            case "sb_a": return VirtualGamepadSender.BTN_A;
            case "sb_b": return VirtualGamepadSender.BTN_B;
            case "sb_x": return VirtualGamepadSender.BTN_X;
            case "sb_y": return VirtualGamepadSender.BTN_Y;
            case "sb_lb": return VirtualGamepadSender.BTN_LB;
            case "sb_rb": return VirtualGamepadSender.BTN_RB;
            case "sb_lt": return VirtualGamepadSender.BTN_LT;
            case "sb_rt": return VirtualGamepadSender.BTN_RT;
            case "sb_back": return VirtualGamepadSender.BTN_BACK;
            case "sb_start": return VirtualGamepadSender.BTN_START;
            case "sb_ls": return VirtualGamepadSender.BTN_LS;
            case "sb_rs": return VirtualGamepadSender.BTN_RS;
            case "sb_up": return VirtualGamepadSender.BTN_DPAD_UP;
            case "sb_down": return VirtualGamepadSender.BTN_DPAD_DOWN;
            case "sb_left": return VirtualGamepadSender.BTN_DPAD_LEFT;
            case "sb_right": return VirtualGamepadSender.BTN_DPAD_RIGHT;
            default: return -1;
        }
    }
}
