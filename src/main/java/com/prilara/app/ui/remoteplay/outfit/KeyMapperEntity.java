/*
 * Holds one virtual control of an overlay layout, stored as a JSON list and rebuilt by
 * OutfitOverlayHelper. The action mode lives in two fields, actionMode and the older sticky flag:
 * resolvedActionMode reconciles them on read, and applyActionMode keeps them in step on write.
 */
package com.prilara.app.ui.remoteplay.outfit;

/**
 * 虚拟按键布局数据类（Gson 序列化）。
 */
public class KeyMapperEntity {

    /** 单格按钮 */
    public static final int TYPE_BOX = 1;
    /** 按键 */
    public static final int TYPE_KEY = 2;
    /** 摇杆 */
    public static final int TYPE_ROCKER = 3;
    /** 方向键组 */
    public static final int TYPE_DIRECTION = 4;
    /** 鼠标键 */
    public static final int TYPE_MOUSE = 5;

    /** 按下按住（默认） */
    public static final int ACTION_HOLD = 0;
    /** 单击 */
    public static final int ACTION_TAP = 1;
    /** 锁定/粘滞（兼容旧 sticky=true） */
    public static final int ACTION_STICKY = 2;
    /** 按下并按住，随手指移动推送屏幕比例增量 */
    public static final int ACTION_PRESS_MOVE = 3;

    public String keyword;
    /**
     * Centre as a fraction of the overlay size; OutfitOverlayHelper multiplies it by the overlay's
     * width and height and treats 0 or less as 0.5.
     */
    public float centerX;
    public float centerY;
    public int keyType;
    public int scancode;
    /** 编辑器自定义显示标题 */
    public String label;
    /** 控件尺寸（dp，0=默认） */
    public int width;
    public int height;
    /** 兼容：等价 actionMode==ACTION_STICKY */
    public boolean sticky;
    /** 动作模式，见 ACTION_* */
    public int actionMode;
    public int top;
    public int left;

    public KeyMapperEntity() {
    }

    public KeyMapperEntity(String keyword, float centerX, float centerY, int keyType, String label) {
        this.keyword = keyword;
        this.centerX = centerX;
        this.centerY = centerY;
        this.keyType = keyType;
        this.label = label;
        // 96 dp exceeds the overlay's cap for keys, so a key built here is drawn at 72 dp, while a
        // rocker is drawn at 96 dp.
        this.width = 96;
        this.height = 96;
        this.actionMode = ACTION_HOLD;
    }

    /** 有效动作模式（actionMode 优先） */
    public int resolvedActionMode() {
        // A recognised actionMode wins, and otherwise sticky decides. For example, actionMode 0
        // with sticky true gives ACTION_STICKY, and an unknown actionMode 9 with sticky false
        // gives ACTION_HOLD.
        if (actionMode == ACTION_TAP || actionMode == ACTION_STICKY || actionMode == ACTION_PRESS_MOVE) {
            return actionMode;
        }
        if (sticky) return ACTION_STICKY;
        return ACTION_HOLD;
    }

    /** 设置动作模式并同步 sticky 兼容字段 */
    public void applyActionMode(int mode) {
        // Out-of-range modes fall back to hold, and sticky is rewritten so that older readers of
        // the flag see the same choice.
        if (mode < ACTION_HOLD || mode > ACTION_PRESS_MOVE) {
            mode = ACTION_HOLD;
        }
        this.actionMode = mode;
        this.sticky = mode == ACTION_STICKY;
    }

    public static String actionModeLabel(int mode) {
        switch (mode) {
            case ACTION_TAP: return "点击";
            case ACTION_STICKY: return "按下锁定";
            case ACTION_PRESS_MOVE: return "按下移动";
            default: return "按下弹起";
        }
    }
}
