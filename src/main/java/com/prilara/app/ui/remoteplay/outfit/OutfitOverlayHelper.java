/*
 * Builds the on-screen virtual controls for a remote play overlay from a JSON layout and turns
 * touches on them into PadListener calls. apply parses the layout, using the default template when
 * it is empty, then posts a build that waits for the overlay to be measured and places one view
 * per KeyMapperEntity at its fractional centre. createControl picks the touch behaviour from
 * keyType and the resolved action mode. In edit mode attachDrag swaps that behaviour for a drag
 * handler that writes new centres back into the shared list, and LATEST_APPLY makes a newer apply
 * cancel any build still pending for the same overlay.
 */
package com.prilara.app.ui.remoteplay.outfit;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilara.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按 layoutJson / 默认模板在覆盖层上按比例坐标渲染虚拟按钮。
 * keyType：1 盒子、2 按键、3 摇杆、4 方向键组、5 鼠标键 → 见 GamepadKeyword 映射手柄索引。
 */
public class OutfitOverlayHelper {

    private static final Gson GSON = new Gson();
    private static final Type LIST_TYPE = new TypeToken<List<KeyMapperEntity>>() {}.getType();
    /** Latest apply token per overlay; an older posted build sees a different token and stops. */
    private static final Map<FrameLayout, Object> LATEST_APPLY = new WeakHashMap<>();

    /** 编辑模式下拖动完成后的回调 */
    public interface LayoutChangeListener {
        void onLayoutChanged(List<KeyMapperEntity> layout);
    }

    /** 虚拟键按下/抬起回调 */
    @FunctionalInterface
    public interface PadListener {
        void onPadButton(int buttonIndex, boolean down);

        /** 键盘类按键（空格/WASD 等） */
        default void onKey(int scancode, boolean down) {
        }

        /** 鼠标键按下/抬起 */
        default void onMouseButton(int button, boolean down) {
        }

        /** 鼠标相对移动（按屏幕尺寸归一化），用于移动视角 */
        default void onMouseMoveDelta(float dxNorm, float dyNorm) {
        }

        /** 触屏摇杆写入（归一化 -1~1） */
        default void onPadAxis(int axis, float value) {
        }
    }

    public static List<KeyMapperEntity> parse(String json) {
        if (json == null || json.isEmpty()) return new ArrayList<>();
        // Gson returns null for a JSON null literal, which becomes an empty list; malformed JSON
        // throws from fromJson and is not caught here.
        List<KeyMapperEntity> list = GSON.fromJson(json, LIST_TYPE);
        return list != null ? list : new ArrayList<>();
    }

    public static void apply(FrameLayout overlay, String layoutJson, PadListener listener) {
        apply(overlay, layoutJson, listener, false);
    }

    public static void apply(FrameLayout overlay, String layoutJson, PadListener listener, boolean editMode) {
        apply(overlay, layoutJson, listener, editMode, null);
    }

    public static void apply(FrameLayout overlay, String layoutJson, PadListener listener,
                             boolean editMode, LayoutChangeListener layoutChangeListener) {
        // Clear at once so old controls vanish while the post waits. The run clears again in case
        // views were added while it waited.
        overlay.removeAllViews();
        List<KeyMapperEntity> entities = parse(layoutJson);
        // A layout that parses to no entries is treated the same as no layout and gets the default
        // template.
        if (entities.isEmpty()) {
            entities = OutfitTemplates.defaultGamepadEntities();
        }
        final List<KeyMapperEntity> finalList = entities;
        // A fresh identity object per call; storing it before posting lets the pending build
        // compare by reference and quit if another apply has run on this overlay since.
        final Object token = new Object();
        LATEST_APPLY.put(overlay, token);
        overlay.post(new Runnable() {
            private int tries;

            @Override
            public void run() {
                if (LATEST_APPLY.get(overlay) != token) return;
                int w = overlay.getWidth();
                int h = overlay.getHeight();
                // Before its first layout pass the overlay reports 0, and the display size
                // replaces any missing dimension. The build is still retried every 50 ms while the
                // overlay is unmeasured, and after eight retries it goes ahead with the display
                // size. The counter belongs to this Runnable, so each apply gets its own eight
                // retries.
                if (w <= 0 || h <= 0) {
                    DisplayMetrics dm = overlay.getResources().getDisplayMetrics();
                    w = Math.max(w, dm.widthPixels);
                    h = Math.max(h, dm.heightPixels);
                    if (overlay.getWidth() <= 0 || overlay.getHeight() <= 0) {
                        if (tries++ < 8) {
                            overlay.postDelayed(this, 50);
                            return;
                        }
                    }
                }
                overlay.removeAllViews();
                for (KeyMapperEntity e : finalList) {
                    View v = createControl(overlay.getContext(), e, listener);
                    boolean isRocker = e.keyType == KeyMapperEntity.TYPE_ROCKER;
                    int baseDp = isRocker ? 96 : 56;
                    int minDp = isRocker ? 72 : 44;
                    int maxDp = isRocker ? 120 : 72;
                    // Size in dp: a positive width is raised to the minimum, a width of 0 uses the
                    // base, then the result is clamped. A key with width 100 is capped to 72 dp,
                    // width 0 gives 56 dp, and a rocker with width 50 is raised to 72 dp.
                    int pick = e.width > 0 ? Math.max(e.width, isRocker ? 72 : 44) : baseDp;
                    int size = dp(overlay, Math.max(minDp, Math.min(maxDp, pick)));
                    float cx = e.centerX > 0 ? e.centerX : 0.5f;
                    float cy = e.centerY > 0 ? e.centerY : 0.5f;
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
                    // Margins put the control's centre at the fractional position, measured from
                    // the top-left because of the gravity below. With w = 2400, cx = 0.25 and size
                    // 154 px, leftMargin is 600 - 77 = 523. Positions are not clamped here, so a
                    // centre near an edge can leave part of the control off the overlay.
                    lp.leftMargin = (int) (cx * w - size / 2f);
                    lp.topMargin = (int) (cy * h - size / 2f);
                    lp.gravity = Gravity.TOP | Gravity.START;
                    // Must run after createControl: a view keeps one OnTouchListener, so the drag
                    // handler replaces the input handler and edited controls send no pad input.
                    if (editMode) {
                        attachDrag(overlay, v, lp, w, h, size, e, finalList, layoutChangeListener);
                    }
                    overlay.addView(v, lp);
                }
            }
        });
    }

    /** 编辑模式：触摸拖动 centerX/centerY */
    private static void attachDrag(FrameLayout overlay, View v, FrameLayout.LayoutParams lp,
                                   int w, int h, int size, KeyMapperEntity e,
                                   List<KeyMapperEntity> all, LayoutChangeListener listener) {
        final float[] down = new float[2];
        final int[] startMargin = new int[2];
        v.setOnTouchListener((view, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because view-relative ones shift as the view
                    // itself moves under the finger.
                    down[0] = event.getRawX();
                    down[1] = event.getRawY();
                    startMargin[0] = lp.leftMargin;
                    startMargin[1] = lp.topMargin;
                    view.setAlpha(0.95f);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - down[0];
                    float dy = event.getRawY() - down[1];
                    // Each move is measured from the down point, not from the previous event, and
                    // the margins are clamped so the control stays fully inside the w by h area
                    // captured when the layout was built.
                    lp.leftMargin = Math.max(0, Math.min(w - size, startMargin[0] + (int) dx));
                    lp.topMargin = Math.max(0, Math.min(h - size, startMargin[1] + (int) dy));
                    view.setLayoutParams(lp);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(0.82f);
                    // Converts the final margins back to a centre fraction clamped to 0.04..0.96,
                    // with a w or h of 0 replaced by 1 to avoid dividing by zero. With w = 2000,
                    // size 150 and leftMargin 1850, cx = 1925 / 2000 = 0.9625, which is stored as
                    // 0.96.
                    float cx = (lp.leftMargin + size * 0.5f) / Math.max(1, w);
                    float cy = (lp.topMargin + size * 0.5f) / Math.max(1, h);
                    e.centerX = Math.max(0.04f, Math.min(0.96f, cx));
                    e.centerY = Math.max(0.04f, Math.min(0.96f, cy));
                    // The entity was changed in place, so the whole shared list, including
                    // untouched controls, is handed over.
                    if (listener != null) listener.onLayoutChanged(all);
                    return true;
                default:
                    return false;
            }
        });
    }

    private static View createControl(Context ctx, KeyMapperEntity e, PadListener listener) {
        String keyword = e.keyword;
        int type = e.keyType;
        int scancode = e.scancode;
        // -1 when the keyword maps to no gamepad button; each handler below checks this before
        // calling onPadButton.
        int buttonIdx = GamepadKeyword.buttonIndex(keyword);

        if (type == KeyMapperEntity.TYPE_ROCKER) {
            return createRockerControl(ctx, e, listener, buttonIdx);
        }

        Button btn = new Button(ctx);
        btn.setAllCaps(false);
        String label = e.label != null ? e.label : labelFromKeyword(keyword);
        if (type == KeyMapperEntity.TYPE_KEY) {
            int mode = e.resolvedActionMode();
            if (mode == KeyMapperEntity.ACTION_STICKY) {
                label += "·锁";
            } else if (mode == KeyMapperEntity.ACTION_TAP) {
                label += "·点";
            } else if (mode == KeyMapperEntity.ACTION_PRESS_MOVE) {
                label += "·移";
            }
            btn.setBackgroundResource(R.drawable.bg_outfit_key_btn);
        } else if (type == KeyMapperEntity.TYPE_MOUSE) {
            btn.setBackgroundResource(R.drawable.bg_sidebar_btn);
        } else {
            btn.setBackgroundResource(R.drawable.bg_remote_control_btn);
        }
        btn.setText(label);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(11f);
        btn.setAlpha(0.9f);
        btn.setPadding(0, 0, 0, 0);
        btn.setMinWidth(0);
        btn.setMinHeight(0);

        // Without a listener the button is display-only and gets no touch handler.
        if (listener == null) {
            return btn;
        }

        if (type == KeyMapperEntity.TYPE_MOUSE) {
            // Resolved once at build time, so later changes to the entity do not affect this
            // button.
            int mb = mouseButtonFromEntity(e);
            btn.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onMouseButton(mb, true);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listener.onMouseButton(mb, false);
                        return true;
                    default:
                        return false;
                }
            });
            return btn;
        }

        // Key controls need a positive scancode to send keys; one with scancode 0 or less falls
        // through to the gamepad-only handling below.
        if (type == KeyMapperEntity.TYPE_KEY && scancode > 0) {
            int mode = e.resolvedActionMode();
            String baseLabel = e.label != null ? e.label : labelFromKeyword(keyword);
            if (mode == KeyMapperEntity.ACTION_STICKY) {
                final boolean[] latched = {false};
                btn.setOnTouchListener((v, event) -> {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Each press flips the latch and sends the new state, so the first touch
                        // presses and the second releases. ACTION_UP is consumed but ignored,
                        // which leaves the key held between touches.
                        latched[0] = !latched[0];
                        listener.onKey(scancode, latched[0]);
                        if (buttonIdx >= 0) {
                            listener.onPadButton(buttonIdx, latched[0]);
                        }
                        v.setAlpha(latched[0] ? 1f : 0.9f);
                        v.setScaleX(latched[0] ? 1.06f : 1f);
                        v.setScaleY(latched[0] ? 1.06f : 1f);
                        btn.setText(baseLabel + "·锁");
                    }
                    return true;
                });
                return btn;
            }
            if (mode == KeyMapperEntity.ACTION_TAP) {
                btn.setOnTouchListener((v, event) -> {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Press and release are sent together on touch down with no delay between
                        // them; the 80 ms alpha flash is only visual.
                        listener.onKey(scancode, true);
                        if (buttonIdx >= 0) {
                            listener.onPadButton(buttonIdx, true);
                        }
                        listener.onKey(scancode, false);
                        if (buttonIdx >= 0) {
                            listener.onPadButton(buttonIdx, false);
                        }
                        v.setAlpha(1f);
                        v.postDelayed(() -> v.setAlpha(0.9f), 80);
                    }
                    return true;
                });
                return btn;
            }
            if (mode == KeyMapperEntity.ACTION_PRESS_MOVE) {
                final float[] last = new float[2];
                final int[] rootSize = new int[2];
                btn.setOnTouchListener((v, event) -> {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            last[0] = event.getRawX();
                            last[1] = event.getRawY();
                            // The root view size is read at press time and floored at 1, so deltas
                            // are fractions of the root view's size and never divide by zero.
                            rootSize[0] = Math.max(1, v.getRootView().getWidth());
                            rootSize[1] = Math.max(1, v.getRootView().getHeight());
                            listener.onKey(scancode, true);
                            if (buttonIdx >= 0) {
                                listener.onPadButton(buttonIdx, true);
                            }
                            v.setAlpha(1f);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Deltas are incremental from the previous event: on a 2400 px wide
                            // root, a 12 px move gives dx = 0.005. Moves below 0.0002 on both axes
                            // are dropped, but last is updated anyway, so those moves are not
                            // accumulated.
                            float dx = (event.getRawX() - last[0]) / rootSize[0];
                            float dy = (event.getRawY() - last[1]) / rootSize[1];
                            last[0] = event.getRawX();
                            last[1] = event.getRawY();
                            if (Math.abs(dx) > 0.0002f || Math.abs(dy) > 0.0002f) {
                                listener.onMouseMoveDelta(dx, dy);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            listener.onKey(scancode, false);
                            if (buttonIdx >= 0) {
                                listener.onPadButton(buttonIdx, false);
                            }
                            v.setAlpha(0.9f);
                            return true;
                        default:
                            return false;
                    }
                });
                return btn;
            }
            // Hold mode, the result for any unrecognised mode: key down on press, key up on
            // release or cancel.
            btn.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onKey(scancode, true);
                        if (buttonIdx >= 0) {
                            listener.onPadButton(buttonIdx, true);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listener.onKey(scancode, false);
                        if (buttonIdx >= 0) {
                            listener.onPadButton(buttonIdx, false);
                        }
                        return true;
                    default:
                        return false;
                }
            });
            return btn;
        }

        // Box and direction types and keys without a scancode send only gamepad buttons; if the
        // keyword is unknown too, the button gets no touch handler.
        if (buttonIdx >= 0) {
            btn.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onPadButton(buttonIdx, true);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listener.onPadButton(buttonIdx, false);
                        return true;
                    default:
                        return false;
                }
            });
        }
        return btn;
    }

    /** 摇杆：外圈 + 可拖拽旋钮（通过 onPadAxis 回调） */
    private static View createRockerControl(Context ctx, KeyMapperEntity e, PadListener listener, int fallbackButton) {
        FrameLayout root = new FrameLayout(ctx);
        root.setBackgroundResource(R.drawable.bg_outfit_rocker_ring);
        root.setAlpha(0.92f);
        View knob = new View(ctx);
        float density = ctx.getResources().getDisplayMetrics().density;
        int knobSize = (int) (36 * density);
        FrameLayout.LayoutParams knobLp = new FrameLayout.LayoutParams(knobSize, knobSize);
        knobLp.gravity = Gravity.CENTER;
        knob.setBackgroundResource(R.drawable.bg_outfit_rocker_knob);
        root.addView(knob, knobLp);

        TextView label = new TextView(ctx);
        String tag = e.label != null ? e.label : "摇杆";
        label.setText(tag);
        label.setTextColor(0xCCFFFFFF);
        label.setTextSize(9f);
        label.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lblLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lblLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lblLp.bottomMargin = (int) (4 * density);
        root.addView(label, lblLp);

        if (listener == null) {
            return root;
        }

        // "sb_rs" drives axes 2 and 3; every other keyword, including null, drives axes 0 and 1.
        int axisX = "sb_rs".equalsIgnoreCase(e.keyword) ? 2 : 0;
        int axisY = axisX + 1;

        root.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            float cx = v.getWidth() * 0.5f;
            float cy = v.getHeight() * 0.5f;
            // The travel radius leaves room for part of the knob and never drops below 8 px. For a
            // 264 px control with a 99 px knob, radius = 132 - 34.65 = 97.35.
            float radius = Math.max(8f, Math.min(cx, cy) - knobSize * 0.35f);
            if (action == MotionEvent.ACTION_DOWN) {
                // Pressing the stick also holds a button, either the keyword's mapped button or
                // index 10 when it has none, and that button is released again on up or cancel.
                listener.onPadButton(fallbackButton >= 0 ? fallbackButton : 10, true);
            }
            // ACTION_DOWN also reaches this branch, so the first touch already sets the axes.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // Touches beyond the radius are pulled back onto the circle: a touch at dx = 150,
                // dy = 0 with radius 97.35 becomes dx = 97.35 and nx = 1. Values stay in -1..1,
                // with y positive downward.
                if (dist > radius) {
                    dx = dx / dist * radius;
                    dy = dy / dist * radius;
                }
                float nx = dx / radius;
                float ny = dy / radius;
                listener.onPadAxis(axisX, nx);
                listener.onPadAxis(axisY, ny);
                knob.setTranslationX(dx);
                knob.setTranslationY(dy);
                return true;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Release recentres the stick: both axes return to 0 before the button is
                // released, and the knob snaps back.
                listener.onPadAxis(axisX, 0f);
                listener.onPadAxis(axisY, 0f);
                listener.onPadButton(fallbackButton >= 0 ? fallbackButton : 10, false);
                knob.setTranslationX(0f);
                knob.setTranslationY(0f);
                return true;
            }
            return false;
        });
        return root;
    }

    /** scancode 1/2/3 → 鼠标键 0/1/2，否则按 keyword 推断 */
    private static int mouseButtonFromEntity(KeyMapperEntity e) {
        // Scancodes 1 to 3 take precedence over the keyword. Otherwise a keyword containing "lt"
        // or "right" maps to 2 unless it contains "rt" or "left" or is "shoot": "sb_lt" gives 2,
        // "sb_rt" gives 0, and anything else, including null, gives 0.
        if (e.scancode == 1) return 0;
        if (e.scancode == 2) return 1;
        if (e.scancode == 3) return 2;
        if (e.keyword != null) {
            String kw = e.keyword.toLowerCase();
            if (!kw.contains("rt") && !kw.contains("left") && !"shoot".equals(kw)
                    && (kw.contains("lt") || kw.contains("right"))) {
                return 2;
            }
        }
        return 0;
    }

    private static String labelFromKeyword(String keyword) {
        if (keyword == null) {
            return "?";
        }
        if (keyword.startsWith("sb_")) {
            // Strips the "sb_" prefix and upper-cases the rest, so "sb_lb" shows "LB"; other
            // keywords show as written, and null shows "?".
            return keyword.substring(3).toUpperCase();
        }
        return keyword;
    }

    private static int dp(FrameLayout overlay, int v) {
        float d = overlay.getResources().getDisplayMetrics().density;
        // Converts dp to pixels by display density and truncates; at density 2.75, 56 dp becomes
        // 154 px.
        return (int) (v * d);
    }
}
