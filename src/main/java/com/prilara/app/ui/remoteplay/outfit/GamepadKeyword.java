package com.prilara.app.ui.remoteplay.outfit;

/**
 * 虚拟手柄关键词（keyword）→ 手柄按键索引。
 * 见 {@link KeyMapperEntity}。
 */
public final class GamepadKeyword {

    private GamepadKeyword() {
    }

    /** 未识别返回 -1 */
    public static int buttonIndex(String keyword) {
        // Matching ignores case. Null and unknown keywords give -1, which callers treat as "no pad
        // button".
        if (keyword == null) {
            return -1;
        }
        switch (keyword.toLowerCase()) {
            // Indices 0 to 15 are fixed. Changing one changes which pad button every saved layout
            // presses.
            case "sb_a": return 0;
            case "sb_b": return 1;
            case "sb_x": return 2;
            case "sb_y": return 3;
            case "sb_lb": return 4;
            case "sb_rb": return 5;
            case "sb_lt": return 6;
            case "sb_rt": return 7;
            case "sb_back": return 8;
            case "sb_start": return 9;
            case "sb_ls": return 10;
            case "sb_rs": return 11;
            case "sb_up": return 12;
            case "sb_down": return 13;
            case "sb_left": return 14;
            case "sb_right": return 15;
            default: return -1;
        }
    }
}
