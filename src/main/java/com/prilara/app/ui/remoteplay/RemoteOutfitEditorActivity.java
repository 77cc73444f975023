/*
 * Runs a drag-and-drop editor in which the user places keyboard keys, mouse buttons and joystick
 * rings on a canvas, picks a press behaviour for each key, and saves the result as a named preset.
 * The entities list is the single source of truth: every add, load or delete changes it and then
 * calls buildViews, which throws away and recreates every on-screen control from it. Positions
 * flow back the other way as fractions of the canvas size, written whenever a drag ends and again
 * before saving. Saving serializes the list with Gson, stores it through the repository, activates
 * it, and closes the activity.
 */
package com.prilara.app.ui.remoteplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.prilara.app.R;
import com.prilara.app.ui.remoteplay.outfit.DragLayout;
import com.prilara.app.ui.remoteplay.outfit.KeyMapperEntity;
import com.prilara.app.ui.remoteplay.outfit.OutfitPreset;
import com.prilara.app.ui.remoteplay.outfit.OutfitRepository;
import com.prilara.app.ui.remoteplay.outfit.OutfitTemplates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拖拽式虚拟键盘编辑器
 */
public class RemoteOutfitEditorActivity extends AppCompatActivity {

    /**
     * Intent extras read by loadEditIntent; supplying either the outfit id or the layout JSON
     * switches the editor into edit mode.
     */
    public static final String EXTRA_EDIT_OUTFIT_ID = "edit_outfit_id";
    public static final String EXTRA_EDIT_LAYOUT = "edit_layout";
    public static final String EXTRA_EDIT_TITLE = "edit_title";
    /**
     * Equip type extra: 2 opens the gamepad tab, and any other value, including the default of 1
     * when absent, opens the keyboard-and-mouse tab.
     */
    public static final String EXTRA_EDIT_EQUIP = "edit_equip";

    private DragLayout dragLayout;
    private LinearLayout llKeyboardRoot;
    private LinearLayout llMousePanel;
    private LinearLayout llRockerPanel;
    private LinearLayout llGamepadPanel;
    private LinearLayout llSubTabs;
    private GridView gvKeyboard;
    private TextView tvKeymouseTab;
    private TextView tvGamepadTab;
    private TextView tvSubKeyboard;
    private TextView tvSubMouse;
    private TextView tvSubRocker;

    /**
     * Ordered model of every placed control. controlViews holds the views built from it in the
     * same pass, and both are rebuilt together by buildViews.
     */
    private final List<KeyMapperEntity> entities = new ArrayList<>();
    private final List<View> controlViews = new ArrayList<>();
    /**
     * Current top tab, 2 for gamepad and 1 for keyboard and mouse; it is saved as the preset's
     * equip type.
     */
    private int outfitValue = 2;
    /**
     * Last keyboard-and-mouse sub tab (0 keyboard, 1 mouse, 2 rocker), kept so returning to that
     * top tab restores it.
     */
    private int keymouseSubTab = 0;

    /**
     * Grid labels in display order, some containing a line break so they show on two lines.
     */
    private List<String> keyboardKeyList;
    /**
     * Lookup from a label with its line break removed to its key code, which is stored in both
     * slots of the array.
     */
    private Map<String, int[]> keyboardKeyMap;

    private OutfitRepository repository;
    private String editingOutfitId;
    private String editingTitle;

    /**
     * Setup runs in the order layout, repository, key table, view wiring, then intent loading,
     * because loading uses the repository and the wired panels. Any exception during setup is
     * logged, shown in a toast and ends the activity. When no edit data arrives, the gamepad tab
     * is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_remote_outfit_editor);
            repository = new OutfitRepository(this);
            buildKeyboardData();
            initViews();
            if (!loadEditIntent()) {
                setOutfitStatus(2);
            }
            Toast.makeText(this, "可拖动按键调整位置，完成后点右上角保存", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("OutfitEditor", "init error", e);
            Toast.makeText(this, "初始化失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Builds the key grid data by pairing each label with the code at the same index. The two
     * arrays must stay the same length and order: the loop runs over the label array, so a shorter
     * code array would throw and a shifted one would map keys to wrong codes.
     */
    private void buildKeyboardData() {
        keyboardKeyList = new ArrayList<>();
        keyboardKeyMap = new HashMap<>();
        String[] keys = {
                "Esc", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",
                "~\n`", "1!", "2@", "3#", "4$", "5%", "6^", "7&", "8*", "9(", "0)", "-\n_", "=\n+",
                "Tab", "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "[\n{", "]\n}", "\\\n|",
                "Caps", "A", "S", "D", "F", "G", "H", "J", "K", "L", ":\n;", "\"\n'",
                "Shift", "Z", "X", "C", "V", "B", "N", "M", "<\n,", ">\n.", "?\n/",
                "Ctrl", "Alt", "Space", "Enter", "← Back"
        };
        int[] codes = {
                27, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123,
                192, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 189, 187,
                9, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 219, 221, 220,
                20, 65, 83, 68, 70, 71, 72, 74, 75, 76, 186, 222,
                16, 90, 88, 67, 86, 66, 78, 77, 188, 190, 191,
                17, 18, 32, 13, 8
        };
        for (int i = 0; i < keys.length; i++) {
            // Map keys drop the line break, so "~\n`" is stored as "~`"; the grid click handler
            // strips it the same way before looking it up.
            String label = keys[i].replace("\n", "");
            keyboardKeyList.add(keys[i]);
            keyboardKeyMap.put(label, new int[]{codes[i], codes[i]});
        }
    }

    /**
     * Finds the panels and wires every click target. Each add action ends in addEntity or
     * buildViews, so the canvas always reflects the entities list.
     */
    private void initViews() {
        dragLayout = findViewById(R.id.dvl_layout);
        llKeyboardRoot = findViewById(R.id.ll_keyboard_root);
        llMousePanel = findViewById(R.id.ll_mouse_panel);
        llRockerPanel = findViewById(R.id.ll_rocker_panel);
        llGamepadPanel = findViewById(R.id.ll_gamepad_panel);
        llSubTabs = findViewById(R.id.ll_sub_tabs);
        gvKeyboard = findViewById(R.id.gv_keyboard);

        tvKeymouseTab = findViewById(R.id.tv_keymouse_tab);
        tvGamepadTab = findViewById(R.id.tv_gamepad_tab);
        tvSubKeyboard = findViewById(R.id.tv_sub_keyboard);
        tvSubMouse = findViewById(R.id.tv_sub_mouse);
        tvSubRocker = findViewById(R.id.tv_sub_rocker);

        TextView btnSave = findViewById(R.id.tv_baocun);
        View btnClose = findViewById(R.id.ll_guanbi);

        findViewById(R.id.tv_keymouse_tab).setOnClickListener(v -> setOutfitStatus(1));
        findViewById(R.id.tv_gamepad_tab).setOnClickListener(v -> setOutfitStatus(2));
        btnClose.setOnClickListener(v -> finish());
        btnSave.setOnClickListener(v -> promptSave());

        tvSubKeyboard.setOnClickListener(v -> switchKeymouseSubTab(0));
        tvSubMouse.setOnClickListener(v -> switchKeymouseSubTab(1));
        tvSubRocker.setOnClickListener(v -> switchKeymouseSubTab(2));

        // A grid tap spawns a 48-unit key at the next spawn slot with id "kb_" plus the stripped
        // label. Tapping the same key again adds a second entity with the same id.
        gvKeyboard.setOnItemClickListener((parent, view, position, id) -> {
            String label = keyboardKeyList.get(position);
            String key2 = label.replace("\n", "");
            int[] c = keyboardKeyMap.get(key2);
            if (c == null) return;
            float[] spawn = nextSpawnPos();
            KeyMapperEntity e = new KeyMapperEntity("kb_" + key2, spawn[0], spawn[1],
                    KeyMapperEntity.TYPE_KEY, label.replace("\n", ""));
            e.scancode = c[0];
            e.width = 48;
            e.height = 48;
            addEntity(e, label.replace("\n", ""));
        });

        // Direction presets pass 2 for the WASD layout and 1 for the arrow layout; rocker variants
        // store that number as the ring's scancode.
        addPresetClick(R.id.rl_add_wsad_key, () -> addDirectionPreset("wsad", KeyMapperEntity.TYPE_KEY, 2, "WASD"));
        addPresetClick(R.id.rl_add_arrow_key, () -> addDirectionPreset("sxzy", KeyMapperEntity.TYPE_KEY, 1, "方向键"));
        addPresetClick(R.id.rl_add_wsad_rocker, () -> addDirectionPreset("wsad", KeyMapperEntity.TYPE_ROCKER, 2, "W摇杆"));
        addPresetClick(R.id.rl_add_arrow_rocker, () -> addDirectionPreset("sxzy", KeyMapperEntity.TYPE_ROCKER, 1, "方向摇杆"));
        // Mouse scancodes are 1 for the left button, 3 for the right, 4 for wheel up and 5 for
        // wheel down.
        addPresetClick(R.id.rl_add_mouse_left, () -> addMousePreset("left", 1, "鼠标左键"));
        addPresetClick(R.id.rl_add_mouse_right, () -> addMousePreset("right", 3, "鼠标右键"));
        addPresetClick(R.id.rl_add_mouse_up, () -> addMousePreset("up", 4, "上滚轮"));
        addPresetClick(R.id.rl_add_mouse_down, () -> addMousePreset("down", 5, "下滚轮"));

        addPresetClick(R.id.rl_add_xbox, () -> loadBuiltinPreset(OutfitTemplates.arrowEntities(), "标准手柄"));
        addPresetClick(R.id.rl_add_fps, () -> loadBuiltinPreset(OutfitTemplates.wasdEntities(), "FPS射击"));
        addPresetClick(R.id.rl_add_racing, () -> loadBuiltinPreset(OutfitTemplates.arrowEntities(), "赛车模式"));
        // Clearing only needs removeAllViews, without buildViews, because the entities list is now
        // empty too.
        addPresetClick(R.id.rl_add_custom, () -> {
            entities.clear();
            controlViews.clear();
            dragLayout.removeAllViews();
            addToast("已清空");
        });
        addPresetClick(R.id.rl_rock_wsad, () -> addRockerPreset("wsad", 2, "WASD摇杆"));
        addPresetClick(R.id.rl_rock_arrow, () -> addRockerPreset("sxzy", 1, "方向摇杆"));
        addPresetClick(R.id.rl_rock_free, () -> addRockerPreset("free", 0, "自由摇杆"));

        // When the drag layout reports a released view, its new position is written back into the
        // tagged entity.
        dragLayout.addDragListener(new DragLayout.DragListener() {
            @Override
            public void onReleased(View view) {
                syncEntityPositionFromView(view);
            }
        });
    }

    /** 从保存的布局 JSON 恢复拖拽编辑器 */
    private boolean loadEditIntent() {
        // Returns false only when there is no intent or when both the id and the JSON are empty,
        // so onCreate can pick the default tab. If only an id arrives, the layout, title and equip
        // type are taken from the locally stored preset with that id; a title passed in the intent
        // is kept. It returns true even when nothing could be parsed.
        Intent intent = getIntent();
        if (intent == null) return false;
        String id = intent.getStringExtra(EXTRA_EDIT_OUTFIT_ID);
        String json = intent.getStringExtra(EXTRA_EDIT_LAYOUT);
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(json)) return false;

        editingOutfitId = id;
        editingTitle = intent.getStringExtra(EXTRA_EDIT_TITLE);
        int equip = intent.getIntExtra(EXTRA_EDIT_EQUIP, 1);

        if (TextUtils.isEmpty(json) && !TextUtils.isEmpty(id)) {
            for (OutfitPreset p : repository.local().loadMine()) {
                if (id.equals(p.id)) {
                    json = p.layoutJson;
                    if (TextUtils.isEmpty(editingTitle)) editingTitle = p.title;
                    equip = p.equipType;
                    break;
                }
            }
        }

        setOutfitStatus(equip == 2 ? 2 : 1);

        entities.clear();
        // Malformed JSON is swallowed and leaves the canvas empty; null array elements are
        // skipped.
        if (!TextUtils.isEmpty(json)) {
            try {
                KeyMapperEntity[] arr = new Gson().fromJson(json, KeyMapperEntity[].class);
                if (arr != null) {
                    for (KeyMapperEntity e : arr) {
                        if (e != null) entities.add(e);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Views are built after a layout pass, so the canvas size is known when fractions are
        // turned into pixel margins.
        dragLayout.post(this::buildViews);

        TextView btnSave = findViewById(R.id.tv_baocun);
        if (btnSave != null && !TextUtils.isEmpty(editingTitle)) {
            btnSave.setText("保存修改");
        }
        return true;
    }

    /**
     * Converts a view's pixel centre into fractions of the canvas and clamps them to 0.05–0.95.
     * For example, on a 1000 px wide canvas a 132 px view at left 900 has its centre at 966,
     * giving 0.966, which is stored as 0.95. Views without an entity tag, or a canvas not yet
     * measured, leave the entity untouched.
     */
    private void syncEntityPositionFromView(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof KeyMapperEntity)) {
            return;
        }
        KeyMapperEntity e = (KeyMapperEntity) tag;
        int dw = dragLayout.getWidth();
        int dh = dragLayout.getHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        e.centerX = (v.getLeft() + v.getWidth() / 2f) / dw;
        e.centerY = (v.getTop() + v.getHeight() / 2f) / dh;
        e.centerX = Math.max(0.05f, Math.min(0.95f, e.centerX));
        e.centerY = Math.max(0.05f, Math.min(0.95f, e.centerY));
    }

    /**
     * Chooses a spawn point from the current entity count: five columns 0.07 apart from x 0.42 and
     * four rows 0.12 apart from y 0.35, repeating every 20. With 7 entities, x = 0.42 + 2·0.07 =
     * 0.56 and y = 0.35 + 1·0.12 = 0.47.
     */
    private float[] nextSpawnPos() {
        int n = entities.size();
        float baseX = 0.42f + (n % 5) * 0.07f;
        float baseY = 0.35f + ((n / 5) % 4) * 0.12f;
        return new float[]{baseX, baseY};
    }

    /**
     * A view id missing from the layout is skipped quietly, so that button has no action.
     */
    private void addPresetClick(int resId, Runnable action) {
        View v = findViewById(resId);
        if (v != null) v.setOnClickListener(x -> action.run());
    }

    private void addToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tab 2 hides all keyboard-and-mouse panels and shows the gamepad panel. Any other value shows
     * the sub tabs and lets switchKeymouseSubTab choose which of the three panels is visible.
     */
    private void setOutfitStatus(int i) {
        outfitValue = i;
        if (i == 2) {
            tvKeymouseTab.setTextColor(0x99FFFFFF);
            tvGamepadTab.setTextColor(0xFF4F7CFF);
            llSubTabs.setVisibility(View.GONE);
            llKeyboardRoot.setVisibility(View.GONE);
            llMousePanel.setVisibility(View.GONE);
            llRockerPanel.setVisibility(View.GONE);
            llGamepadPanel.setVisibility(View.VISIBLE);
        } else {
            tvKeymouseTab.setTextColor(0xFF4F7CFF);
            tvGamepadTab.setTextColor(0x99FFFFFF);
            llSubTabs.setVisibility(View.VISIBLE);
            llGamepadPanel.setVisibility(View.GONE);
            switchKeymouseSubTab(keymouseSubTab);
        }
    }

    /**
     * Highlights the chosen sub tab and shows only its panel. The grid adapter is attached the
     * first time the keyboard tab appears and then kept.
     */
    private void switchKeymouseSubTab(int sub) {
        keymouseSubTab = sub;
        tvSubKeyboard.setTextColor(sub == 0 ? 0xFF4F7CFF : 0x99FFFFFF);
        tvSubMouse.setTextColor(sub == 1 ? 0xFF4F7CFF : 0x99FFFFFF);
        tvSubRocker.setTextColor(sub == 2 ? 0xFF4F7CFF : 0x99FFFFFF);
        llKeyboardRoot.setVisibility(sub == 0 ? View.VISIBLE : View.GONE);
        llMousePanel.setVisibility(sub == 1 ? View.VISIBLE : View.GONE);
        llRockerPanel.setVisibility(sub == 2 ? View.VISIBLE : View.GONE);
        if (sub == 0 && gvKeyboard.getAdapter() == null) {
            gvKeyboard.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, keyboardKeyList));
        }
    }

    /**
     * Builds one group of controls and adds them one by one through addEntity. A rocker becomes a
     * single 96-unit ring whose scancode is the layout number. The key layouts place four 48-unit
     * keys in a cross, with up above down and left and right to either side.
     */
    private void addDirectionPreset(String key, int keyType, int dirLayout, String prefixLabel) {
        List<KeyMapperEntity> group = new ArrayList<>();
        if (keyType == KeyMapperEntity.TYPE_ROCKER) {
            KeyMapperEntity e = new KeyMapperEntity("sb_ls", 0.18f, 0.58f, KeyMapperEntity.TYPE_ROCKER, prefixLabel);
            e.scancode = dirLayout;
            e.width = 96;
            e.height = 96;
            group.add(e);
        } else if (dirLayout == 2) {
            String[] ks = {"W", "S", "A", "D"};
            int[] cs = {87, 83, 65, 68};
            float[][] pos = {{0.12f, 0.38f}, {0.12f, 0.5f}, {0.06f, 0.44f}, {0.18f, 0.44f}};
            for (int i = 0; i < 4; i++) {
                KeyMapperEntity e = new KeyMapperEntity("w" + i, pos[i][0], pos[i][1],
                        KeyMapperEntity.TYPE_KEY, ks[i]);
                e.scancode = cs[i];
                e.width = 48;
                e.height = 48;
                group.add(e);
            }
        } else {
            String[] ks = {"▲", "▼", "◀", "▶"};
            int[] cs = {38, 40, 37, 39};
            float[][] pos = {{0.15f, 0.38f}, {0.15f, 0.5f}, {0.08f, 0.44f}, {0.22f, 0.44f}};
            for (int i = 0; i < 4; i++) {
                KeyMapperEntity e = new KeyMapperEntity("d" + i, pos[i][0], pos[i][1],
                        KeyMapperEntity.TYPE_KEY, ks[i]);
                e.scancode = cs[i];
                e.width = 48;
                e.height = 48;
                group.add(e);
            }
        }
        // Each key goes through addEntity separately, so adding the four keys opens four
        // action-mode dialogs.
        for (KeyMapperEntity e : group) {
            addEntity(e, prefixLabel);
        }
    }

    /**
     * Every variant builds the same ring with id "sb_ls" at (0.22, 0.62); only the scancode passed
     * in differs (2, 1 or 0 from the callers).
     */
    private void addRockerPreset(String key, int scancode, String label) {
        KeyMapperEntity e;
        if ("wsad".equals(key)) {
            e = new KeyMapperEntity("sb_ls", 0.22f, 0.62f, KeyMapperEntity.TYPE_ROCKER, label);
            e.scancode = scancode;
        } else if ("sxzy".equals(key)) {
            e = new KeyMapperEntity("sb_ls", 0.22f, 0.62f, KeyMapperEntity.TYPE_ROCKER, label);
            e.scancode = scancode;
        } else {
            e = new KeyMapperEntity("sb_ls", 0.22f, 0.62f, KeyMapperEntity.TYPE_ROCKER, label);
            e.scancode = scancode;
        }
        e.width = 96;
        e.height = 96;
        addEntity(e, label);
    }

    /**
     * Mouse buttons spawn at the next spawn slot as 64-unit controls, and the caller's key string
     * becomes the entity id.
     */
    private void addMousePreset(String key, int scancode, String label) {
        float[] spawn = nextSpawnPos();
        KeyMapperEntity e = new KeyMapperEntity(key, spawn[0], spawn[1],
                KeyMapperEntity.TYPE_MOUSE, label);
        e.scancode = scancode;
        e.width = 64;
        e.height = 64;
        addEntity(e, label);
    }

    /**
     * Replaces the whole layout with a template list, keeping only its KeyMapperEntity items, then
     * rebuilds the canvas.
     */
    private void loadBuiltinPreset(List<?> list, String name) {
        entities.clear();
        controlViews.clear();
        dragLayout.removeAllViews();
        for (Object o : list) {
            if (o instanceof KeyMapperEntity) entities.add((KeyMapperEntity) o);
        }
        buildViews();
        addToast("已加载: " + name);
    }

    /**
     * After the canvas is rebuilt, a keyboard key immediately asks for its press behaviour; other
     * control types only show a toast.
     */
    private void addEntity(KeyMapperEntity e, String toastLabel) {
        entities.add(e);
        buildViews();
        if (e.keyType == KeyMapperEntity.TYPE_KEY) {
            promptKeyActionMode(e, true);
        } else {
            addToast("已添加: " + toastLabel);
        }
    }

    /** 为键盘类按键选择控制器指令 */
    private void promptKeyActionMode(KeyMapperEntity e, boolean fromAdd) {
        // The first four choices line up with the mode constants, since the selected index is
        // passed straight to applyActionMode and the current mode is used as the checked index.
        // The fifth choice deletes the key.
        String[] items = {
                KeyMapperEntity.actionModeLabel(KeyMapperEntity.ACTION_HOLD),
                KeyMapperEntity.actionModeLabel(KeyMapperEntity.ACTION_TAP),
                KeyMapperEntity.actionModeLabel(KeyMapperEntity.ACTION_STICKY),
                KeyMapperEntity.actionModeLabel(KeyMapperEntity.ACTION_PRESS_MOVE),
                "删除此键"
        };
        int current = e.resolvedActionMode();
        new AlertDialog.Builder(this)
                .setTitle((e.label != null ? e.label : "按键") + " · 指令")
                .setSingleChoiceItems(items, current, (d, which) -> {
                    if (which == 4) {
                        entities.remove(e);
                        buildViews();
                        addToast("已删除");
                        d.dismiss();
                        return;
                    }
                    e.applyActionMode(which);
                    buildViews();
                    addToast((fromAdd ? "已添加 · " : "") + KeyMapperEntity.actionModeLabel(which));
                    d.dismiss();
                })
                .setNegativeButton(fromAdd ? "默认·按下弹起" : "取消", (d, w) -> {
                    if (fromAdd) {
                        e.applyActionMode(KeyMapperEntity.ACTION_HOLD);
                        addToast("已添加 · 按下弹起");
                    }
                })
                .show();
    }

    /** 渲染拖拽控件 */
    private void buildViews() {
        // Rebuilds every control from scratch, so listeners and tags always point at current
        // entities. If the canvas is not yet measured, screen size stands in for its width and
        // height.
        dragLayout.removeAllViews();
        controlViews.clear();
        int w = dragLayout.getWidth();
        int h = dragLayout.getHeight();
        if (w <= 0) w = getResources().getDisplayMetrics().widthPixels;
        if (h <= 0) h = getResources().getDisplayMetrics().heightPixels;
        float density = getResources().getDisplayMetrics().density;

        for (KeyMapperEntity e : entities) {
            // The label is preferred, then the keyword, then "?". Keys in a mode other than hold
            // get a one-character suffix so their mode is visible on the canvas.
            String text = e.label != null ? e.label : (e.keyword != null ? e.keyword : "?");
            if (e.keyType == KeyMapperEntity.TYPE_KEY) {
                int mode = e.resolvedActionMode();
                if (mode == KeyMapperEntity.ACTION_STICKY) {
                    text = text + "·锁";
                } else if (mode == KeyMapperEntity.ACTION_TAP) {
                    text = text + "·点";
                } else if (mode == KeyMapperEntity.ACTION_PRESS_MOVE) {
                    text = text + "·移";
                }
            }
            boolean isRocker = e.keyType == KeyMapperEntity.TYPE_ROCKER;
            View child;
            // A rocker is drawn as a ring holding a centred 34 dp knob, with its label near the
            // bottom; other types are plain buttons whose background depends on type.
            if (isRocker) {
                FrameLayout ring = new FrameLayout(this);
                ring.setBackgroundResource(R.drawable.bg_outfit_rocker_ring);
                View knob = new View(this);
                int knobSz = (int) (34 * density);
                FrameLayout.LayoutParams knobLp = new FrameLayout.LayoutParams(knobSz, knobSz);
                knobLp.gravity = Gravity.CENTER;
                knob.setBackgroundResource(R.drawable.bg_outfit_rocker_knob);
                ring.addView(knob, knobLp);
                TextView lbl = new TextView(this);
                lbl.setText(text);
                lbl.setTextColor(0xCCFFFFFF);
                lbl.setTextSize(9);
                lbl.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams lbLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lbLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lbLp.bottomMargin = (int) (4 * density);
                ring.addView(lbl, lbLp);
                ring.setAlpha(0.92f);
                child = ring;
            } else {
                Button btn = new Button(this);
                btn.setAllCaps(false);
                btn.setText(text);
                btn.setTextColor(0xFFFFFFFF);
                btn.setTextSize(9);
                btn.setPadding(0, 0, 0, 0);
                btn.setMinWidth(0);
                btn.setMinHeight(0);
                btn.setBackgroundResource(
                        e.keyType == KeyMapperEntity.TYPE_KEY ? R.drawable.bg_outfit_key_btn
                                : (e.keyType == KeyMapperEntity.TYPE_MOUSE ? R.drawable.bg_sidebar_btn : R.drawable.bg_remote_control_btn));
                btn.setAlpha(0.9f);
                child = btn;
            }
            // Controls are square and use only the entity width. It is clamped to 80–110 dp for
            // rockers and 40–64 dp for others, and a width of zero or less falls back to 96 or 44.
            // A 48-unit key at density 2 becomes 96 px.
            int capDp = isRocker ? 110 : 64;
            int defDp = isRocker ? 96 : 44;
            int wd = e.width > 0 ? Math.min(Math.max(e.width, isRocker ? 80 : 40), capDp) : defDp;
            int sizePx = (int) (wd * density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sizePx, sizePx);
            // Margins place the centre at its fraction and keep the view inside the canvas. On a
            // 1000 px canvas, centerX 0.12 with a 96 px view gives 120 − 48 = 72.
            lp.leftMargin = Math.max(0, Math.min(w - sizePx, (int) (e.centerX * w - sizePx / 2f)));
            lp.topMargin = Math.max(0, Math.min(h - sizePx, (int) (e.centerY * h - sizePx / 2f)));
            lp.gravity = Gravity.TOP | Gravity.START;
            dragLayout.addView(child, lp);
            // The tag is what syncEntityPositionFromView and the release listener use to find the
            // entity behind a view.
            child.setTag(e);
            controlViews.add(child);

            // Per-view arrays let the touch and click lambdas share the press point and whether
            // the finger moved.
            final float[] down = new float[2];
            final boolean[] moved = {false};
            // The listener returns false, so the canvas, click and long-click handling still
            // receive the touch. Movement of more than 12 px on either axis marks the press as a
            // drag, and lifting or cancelling writes the position back.
            child.setOnTouchListener((v, ev) -> {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.bringToFront();
                        down[0] = ev.getRawX();
                        down[1] = ev.getRawY();
                        moved[0] = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(ev.getRawX() - down[0]) > 12 || Math.abs(ev.getRawY() - down[1]) > 12) {
                            moved[0] = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        syncEntityPositionFromView(v);
                        break;
                    default:
                        break;
                }
                return false;
            });

            // A long press on a key opens its mode dialog, while any other control is deleted at
            // once.
            child.setOnLongClickListener(v -> {
                if (e.keyType == KeyMapperEntity.TYPE_KEY) {
                    promptKeyActionMode(e, false);
                } else {
                    entities.remove(e);
                    buildViews();
                    addToast("已删除");
                }
                return true;
            });
            // A tap that followed a drag is ignored, so moving a key does not open its dialog.
            child.setOnClickListener(v -> {
                if (moved[0]) {
                    return;
                }
                if (e.keyType == KeyMapperEntity.TYPE_KEY) {
                    promptKeyActionMode(e, false);
                }
            });
        }
    }

    /**
     * Positions are synced first so the saved layout matches the screen. In edit mode the positive
     * button overwrites the preset and the neutral one saves a copy; otherwise the neutral button
     * saves and publishes.
     */
    private void promptSave() {
        for (View v : controlViews) {
            syncEntityPositionFromView(v);
        }
        final EditText et = new EditText(this);
        et.setHint("战备名称");
        String defName = !TextUtils.isEmpty(editingTitle) ? editingTitle
                : (TextUtils.isEmpty(editingOutfitId) ? "我的方案" : "我的方案");
        et.setText(defName);
        boolean editing = !TextUtils.isEmpty(editingOutfitId);
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(editing
                        ? "保存修改 · " + (outfitValue == 2 ? "手柄" : "键鼠")
                        : "保存" + (outfitValue == 2 ? "手柄" : "键鼠") + "战备")
                .setView(et)
                .setPositiveButton(editing ? "覆盖保存" : "保存",
                        (x, y) -> doSave(et.getText().toString().trim(), false, false));
        if (editing) {
            b.setNeutralButton("另存为新方案", (x, y) -> doSave(et.getText().toString().trim(), false, true));
        } else {
            b.setNeutralButton("保存并发布", (x, y) -> doSave(et.getText().toString().trim(), true, false));
        }
        b.setNegativeButton("取消", null)
                .show();
    }

    /**
     * Drops entities whose keyword is null and writes each resolved action mode back before
     * serializing. The pruned list also replaces the editor's own list, so dropped entries vanish
     * from memory even if nothing is saved. An empty result stops with a toast.
     */
    private void doSave(String title, boolean share, boolean asCopy) {
        String name = TextUtils.isEmpty(title) ? "我的方案" : title;
        for (View v : controlViews) {
            syncEntityPositionFromView(v);
        }
        List<KeyMapperEntity> export = new ArrayList<>();
        for (KeyMapperEntity e : entities) {
            if (e.keyword == null) continue;
            e.applyActionMode(e.resolvedActionMode());
            export.add(e);
        }
        entities.clear();
        entities.addAll(export);
        if (entities.isEmpty()) {
            Toast.makeText(this, "请先添加至少一个按键", Toast.LENGTH_SHORT).show();
            return;
        }
        // Overwriting needs an existing id and no copy request; a copy or a new preset passes a
        // null id. Publishing is requested only for presets that are not overwrites.
        boolean isEdit = !TextUtils.isEmpty(editingOutfitId) && !asCopy;
        String outfitId = isEdit ? editingOutfitId : null;
        String layoutJson = new Gson().toJson(entities);
        OutfitPreset preset = new OutfitPreset(
                outfitId,
                name,
                outfitValue,
                layoutJson);
        // The callback falls back to the locally built preset when the service returns none, and
        // keeps the edited id when overwriting. The preset is stored locally before the id is
        // checked. Without an id the save is reported as failed and the activity stays open.
        repository.save(preset, share && !isEdit, (saved, err) -> {
            OutfitPreset result = saved != null ? saved : preset;
            if (isEdit && TextUtils.isEmpty(result.id)) {
                result.id = editingOutfitId;
            }
            repository.local().save(result);
            if (TextUtils.isEmpty(result.id)) {
                Toast.makeText(this, "保存失败" + (err != null ? "：" + err : ""), Toast.LENGTH_SHORT).show();
                return;
            }
            // Activation is attempted only after a preset has an id. The activity returns
            // RESULT_OK and closes whether or not activation reports an error, and a save error
            // from the repository adds a local-only note to the message.
            repository.use(result.id, (o, e2) -> {
                String msg  = isEdit ? "已更新方案位置"
                        : (share ? "已保存并发布" : (asCopy ? "已另存为新方案" : "已保存"));
                if (e2 != null) {
                    Toast.makeText(this, "已保存，但应用失败：" + e2, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,
                            (err != null ? msg + "（本地）" : msg) + " · 可在云电脑中使用",
                            Toast.LENGTH_SHORT).show();
                }
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
