/*
 * Builds the built-in button layouts, both as KeyMapperEntity lists and as their Gson JSON
 * strings, which OutfitStorage stores as layoutJson. Each entry is created by add or addSticky,
 * which give every button a size and a scancode. The default methods delegate to the arrow layout.
 * The JSON is regenerated on every call, so changing any entry in arrowEntities changes
 * defaultGamepadJson. OutfitStorage then sees a mismatch and rewrites the stored built-in Xbox
 * layout on the next start.
 */
package com.prilara.app.ui.remoteplay.outfit;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** 内置穿戴模板 */
public final class OutfitTemplates {

    /**
     * OutfitStorage does not seed ID_WASD or ID_ARROW. Like every built-in id they start with
     * "builtin_", which the storage filters and delete rely on.
     */
    public static final String ID_WASD = "builtin_wasd";
    public static final String ID_ARROW = "builtin_arrow";
    /** FPS 射击模板 */
    public static final String ID_UU_FPS = "builtin_uu_fps";

    private static final Gson GSON = new Gson();

    private OutfitTemplates() {}

    /**
     * Changing this default also changes what OutfitStorage compares against, forcing the built-in
     * Xbox layout to be rewritten.
     */
    public static String defaultGamepadJson() {
        return arrowGamepadJson();
    }

    public static List<KeyMapperEntity> defaultGamepadEntities() {
        return arrowEntities();
    }

    public static String arrowGamepadJson() {
        return GSON.toJson(arrowEntities());
    }

    /** 方向键 + ABXY + 肩键/扳机 + 摇杆 */
    public static List<KeyMapperEntity> arrowEntities() {
        // Every entry uses scancode -1. The shoulder and stick entries sit mirrored around the
        // middle (0.06 against 0.94, 0.12 against 0.88).
        List<KeyMapperEntity> list = new ArrayList<>();
        add(list, "sb_lb", "LB", 0.06f, 0.06f, 1, -1);
        add(list, "sb_lt", "LT", 0.06f, 0.14f, 1, -1);
        add(list, "sb_rb", "RB", 0.94f, 0.06f, 1, -1);
        add(list, "sb_rt", "RT", 0.94f, 0.14f, 1, -1);
        add(list, "sb_up", "▲", 0.12f, 0.38f, 1, -1);
        add(list, "sb_down", "▼", 0.12f, 0.5f, 1, -1);
        add(list, "sb_left", "◀", 0.06f, 0.44f, 1, -1);
        add(list, "sb_right", "▶", 0.18f, 0.44f, 1, -1);
        add(list, "sb_y", "Y", 0.86f, 0.4f, 1, -1);
        add(list, "sb_x", "X", 0.92f, 0.48f, 1, -1);
        add(list, "sb_b", "B", 0.8f, 0.48f, 1, -1);
        add(list, "sb_a", "A", 0.86f, 0.56f, 1, -1);
        add(list, "sb_ls", "LS", 0.12f, 0.72f, 3, -1);
        add(list, "sb_rs", "RS", 0.88f, 0.72f, 3, -1);
        return list;
    }

    /** WASD + 鼠标左右键 + QE */
    public static String wasdGamepadJson() {
        return GSON.toJson(wasdEntities());
    }

    /**
     * Uses the same sb_ ids and positions as arrowEntities for the shoulders and direction pad,
     * but with keyboard labels, other types and real scancodes. The face buttons and sticks are
     * identical to the arrow layout.
     */
    public static List<KeyMapperEntity> wasdEntities() {
        List<KeyMapperEntity> list = new ArrayList<>();
        add(list, "sb_lb", "Q", 0.06f, 0.06f, 2, 81);
        add(list, "sb_lt", "右键", 0.06f, 0.14f, 5, 3);
        add(list, "sb_rb", "E", 0.94f, 0.06f, 2, 69);
        add(list, "sb_rt", "射击", 0.94f, 0.14f, 5, 1);
        add(list, "sb_up", "W", 0.12f, 0.38f, 2, 87);
        add(list, "sb_down", "S", 0.12f, 0.5f, 2, 83);
        add(list, "sb_left", "A", 0.06f, 0.44f, 2, 65);
        add(list, "sb_right", "D", 0.18f, 0.44f, 2, 68);
        add(list, "sb_y", "Y", 0.86f, 0.4f, 1, -1);
        add(list, "sb_x", "X", 0.92f, 0.48f, 1, -1);
        add(list, "sb_b", "B", 0.8f, 0.48f, 1, -1);
        add(list, "sb_a", "A", 0.86f, 0.56f, 1, -1);
        add(list, "sb_ls", "LS", 0.12f, 0.72f, 3, -1);
        add(list, "sb_rs", "RS", 0.88f, 0.72f, 3, -1);
        return list;
    }

    public static String uuFpsGamepadJson() {
        return GSON.toJson(uuFpsEntities());
    }

    /** FPS 射击布局（粘性修饰键 + 数字栏 + 鼠标） */
    public static List<KeyMapperEntity> uuFpsEntities() {
        // Only Shift and Ctrl are sticky, and only they are larger (52 instead of 48). The WASD
        // block reuses the sb_ ids but at slightly shifted positions compared with the other
        // layouts.
        List<KeyMapperEntity> list = new ArrayList<>();
        addSticky(list, "key_shift", "Shift", 0.94f, 0.72f, 2, 16);
        addSticky(list, "key_ctrl", "Ctrl", 0.94f, 0.82f, 2, 17);
        add(list, "key_space", "Space", 0.50f, 0.88f, 2, 32);
        add(list, "key_e", "E", 0.78f, 0.52f, 2, 69);
        add(list, "key_r", "R", 0.86f, 0.44f, 2, 82);
        add(list, "key_f", "F", 0.78f, 0.62f, 2, 70);
        add(list, "key_tab", "Tab", 0.06f, 0.06f, 2, 9);
        add(list, "mouse_l", "左键", 0.86f, 0.58f, 5, 1);
        add(list, "mouse_r", "右键", 0.78f, 0.70f, 5, 3);
        add(list, "sb_up", "W", 0.14f, 0.40f, 2, 87);
        add(list, "sb_down", "S", 0.14f, 0.52f, 2, 83);
        add(list, "sb_left", "A", 0.08f, 0.46f, 2, 65);
        add(list, "sb_right", "D", 0.20f, 0.46f, 2, 68);
        add(list, "slot_1", "1", 0.92f, 0.28f, 2, 49);
        add(list, "slot_2", "2", 0.92f, 0.36f, 2, 50);
        add(list, "slot_3", "3", 0.92f, 0.44f, 2, 51);
        add(list, "slot_4", "4", 0.92f, 0.52f, 2, 52);
        return list;
    }

    /**
     * Same as add, except the entry is marked sticky and sized 52 by 52 instead of 48.
     */
    private static void addSticky(List<KeyMapperEntity> list, String id, String label, float x, float y, int type, int scan) {
        KeyMapperEntity e = new KeyMapperEntity(id, x, y, type, label);
        e.scancode = scan;
        e.sticky = true;
        e.width = 52;
        e.height = 52;
        list.add(e);
    }

    /**
     * Sets the scancode and a fixed 48 by 48 size after construction, then appends. The list order
     * is the order in which entries are serialized.
     */
    private static void add(List<KeyMapperEntity> list, String id, String label, float x, float y, int type, int scan) {
        KeyMapperEntity e = new KeyMapperEntity(id, x, y, type, label);
        e.scancode = scan;
        e.width = 48;
        e.height = 48;
        list.add(e);
    }
}
