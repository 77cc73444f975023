/*
 * Keeps outfit presets as one Gson JSON array in a private SharedPreferences file, next to the
 * active preset id and a revision number for built-in layouts. The constructor runs
 * ensureBuiltins, so both built-in presets exist before any read. Every read deserializes the
 * whole array and every write re-serializes it with apply(). Lists returned here are therefore
 * fresh objects, and changes persist only through save, replaceAll or delete. Ids starting with
 * "builtin_" mark built-in presets for the mine and hall filters.
 */
package com.prilara.app.ui.remoteplay.outfit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** 穿戴布局 SharedPreferences 存储 */
public class OutfitStorage {
    private static final String PREF = "remote_play_outfit";
    private static final String KEY_LIST = "presets";
    private static final String KEY_ACTIVE = "active_id";
    /** 内置布局版本号，低于当前版本时覆盖已保存的内置 JSON */
    private static final String KEY_BUILTIN_REV = "builtin_layout_rev";
    /**
     * When the stored revision is below this value, the built-in Xbox layout is rewritten from
     * OutfitTemplates.
     */
    private static final int BUILTIN_LAYOUT_REV = 4;

    private static final Gson GSON = new Gson();
    private static final Type LIST_TYPE = new TypeToken<List<OutfitPreset>>() {}.getType();

    private final SharedPreferences sp;

    public OutfitStorage(Context ctx) {
        sp = ctx.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        ensureBuiltins();
    }

    /**
     * Three cases. If the Xbox preset is missing, both built-ins are inserted at the front. If the
     * revision is current and the stored JSON matches the template, only the FPS preset is added
     * or its old title renamed. Otherwise the Xbox preset is rewritten. Example: revision 3 with
     * matching JSON takes the last branch, the layout is rewritten and revision 4 is stored.
     */
    private void ensureBuiltins() {
        List<OutfitPreset> list = loadAll();
        String builtinJson = OutfitTemplates.defaultGamepadJson();
        OutfitPreset builtinXbox = null;
        for (OutfitPreset p : list) {
            if ("builtin_xbox".equals(p.id)) {
                builtinXbox = p;
                break;
            }
        }
        int savedRev = sp.getInt(KEY_BUILTIN_REV, 0);
        if (builtinXbox == null) {
            list.add(0, new OutfitPreset("builtin_xbox", "默认 Xbox 手柄", 2, builtinJson));
            list.add(1, new OutfitPreset(OutfitTemplates.ID_UU_FPS, "FPS 射击模板", 2,
                    OutfitTemplates.uuFpsGamepadJson()));
            saveAll(list);
            sp.edit().putInt(KEY_BUILTIN_REV, BUILTIN_LAYOUT_REV).apply();
        } else if (savedRev >= BUILTIN_LAYOUT_REV
                && !TextUtils.isEmpty(builtinXbox.layoutJson)
                && builtinJson.equals(builtinXbox.layoutJson)) {
            // The FPS preset can be missing even when the Xbox one exists, so it is appended at
            // the end of the list.
            boolean hasFps = false;
            for (OutfitPreset p : list) {
                if (OutfitTemplates.ID_UU_FPS.equals(p.id)) {
                    hasFps = true;
                    break;
                }
            }
            if (!hasFps) {
                list.add(new OutfitPreset(OutfitTemplates.ID_UU_FPS, "FPS 射击模板", 2,
                        OutfitTemplates.uuFpsGamepadJson()));
                saveAll(list);
            } else {
                // 旧版标题改为当前标题
                for (OutfitPreset p : list) {
                    if (OutfitTemplates.ID_UU_FPS.equals(p.id)
                            && ("UU · FPS 战备".equals(p.title) || "UU FPS 战备".equals(p.title))) {
                        p.title = "FPS 射击模板";
                        saveAll(list);
                        break;
                    }
                }
            }
            if (savedRev < BUILTIN_LAYOUT_REV) {
                sp.edit().putInt(KEY_BUILTIN_REV, BUILTIN_LAYOUT_REV).apply();
            }
        } else {
            // Resets the title, equipType and layout and stamps the time, discarding any edits the
            // user made to the built-in Xbox preset.
            builtinXbox.layoutJson = builtinJson;
            builtinXbox.title = "默认 Xbox 手柄";
            builtinXbox.equipType = 2;
            builtinXbox.updatedAt = System.currentTimeMillis();
            saveAll(list);
            sp.edit().putInt(KEY_BUILTIN_REV, BUILTIN_LAYOUT_REV).apply();
        }
        if (TextUtils.isEmpty(getActiveId())) {
            setActiveId("builtin_xbox");
        }
    }

    /**
     * A missing key parses as an empty array. The null check covers stored JSON that deserializes
     * to null.
     */
    public List<OutfitPreset> loadAll() {
        String json = sp.getString(KEY_LIST, "[]");
        List<OutfitPreset> list = GSON.fromJson(json, LIST_TYPE);
        return list != null ? list : new ArrayList<>();
    }

    /** 我的布局：非内置预设 */
    public List<OutfitPreset> loadMine() {
        // Keeps every preset whose id lacks the "builtin_" prefix, whether published or not.
        List<OutfitPreset> out = new ArrayList<>();
        for (OutfitPreset p : loadAll()) {
            if (!p.id.startsWith("builtin_")) out.add(p);
        }
        return out;
    }

    /** 大厅：内置预设 + 已发布布局 */
    public List<OutfitPreset> loadHall() {
        List<OutfitPreset> out = new ArrayList<>();
        for (OutfitPreset p : loadAll()) {
            if (p.published || p.id.startsWith("builtin_")) out.add(p);
        }
        return out;
    }

    /**
     * A preset with no id gets a random UUID, so it is appended as a new entry. Otherwise it
     * replaces the entry with the same id. updatedAt is always overwritten with the current time.
     */
    public void save(OutfitPreset preset) {
        if (TextUtils.isEmpty(preset.id)) {
            preset.id = UUID.randomUUID().toString();
        }
        preset.updatedAt = System.currentTimeMillis();
        List<OutfitPreset> list = loadAll();
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (preset.id.equals(list.get(i).id)) {
                list.set(i, preset);
                found = true;
                break;
            }
        }
        if (!found) list.add(preset);
        saveAll(list);
    }

    /**
     * Built-in ids are ignored. Deleting the active preset makes "builtin_xbox" active again.
     */
    public void delete(String id) {
        if (id.startsWith("builtin_")) return;
        List<OutfitPreset> list = loadAll();
        list.removeIf(p -> id.equals(p.id));
        saveAll(list);
        if (id.equals(getActiveId())) setActiveId("builtin_xbox");
    }

    /**
     * Overwrites the whole stored list. A null argument clears it.
     */
    public void replaceAll(List<OutfitPreset> presets) {
        saveAll(presets != null ? presets : new ArrayList<>());
    }

    private void saveAll(List<OutfitPreset> list) {
        sp.edit().putString(KEY_LIST, GSON.toJson(list)).apply();
    }

    /**
     * Falls back to "builtin_xbox" when no active id has been stored.
     */
    public String getActiveId() {
        return sp.getString(KEY_ACTIVE, "builtin_xbox");
    }

    public void setActiveId(String id) {
        sp.edit().putString(KEY_ACTIVE, id).apply();
    }

    /**
     * Returns null when the active id matches no stored preset.
     */
    public OutfitPreset getActive() {
        String id = getActiveId();
        for (OutfitPreset p : loadAll()) {
            if (id.equals(p.id)) return p;
        }
        return null;
    }

}
