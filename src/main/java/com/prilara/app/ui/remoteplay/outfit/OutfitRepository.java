/*
 * Gives the remote-play outfit screens one entry point for listing, saving, activating, deleting,
 * publishing and syncing outfit presets, with an OutfitStorage copy kept on the device. Each
 * public method first checks for a stored access token. Without one it answers from local storage
 * alone. With one it runs the matching Retrofit call synchronously on a new thread, writes usable
 * server results back into local storage and falls back to local data when the call throws or the
 * reply is unusable. Results are posted to the main looper, so callers can update UI inside their
 * callbacks.
 */
package com.prilara.app.ui.remoteplay.outfit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.RemotePlayOutfitApi;
import com.prilara.app.network.model.RemotePlayOutfitModels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 远程穿戴布局：优先服务端同步，失败时回退本地。
 */
public class OutfitRepository {

    /**
     * One callback carries both outcomes: data is whatever was available (server result or local
     * fallback), and errorMessage is null on success or holds an exception message or
     * "sync_failed".
     */
    public interface Callback<T> {
        void onResult(T data, String errorMessage);
    }

    private final Context appCtx;
    private final OutfitStorage local;
    /**
     * Every callback is posted through this main-looper handler, so listeners run on the UI thread
     * even when the work happened on a background thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public OutfitRepository(Context context) {
        this.appCtx = context.getApplicationContext();
        this.local = new OutfitStorage(appCtx);
    }

    public OutfitStorage local() {
        return local;
    }

    /**
     * The token is read again on every call, so logging in or out switches between local-only and
     * synced behaviour without creating a new repository.
     */
    private boolean canSync() {
        return !TextUtils.isEmpty(new TokenStore(appCtx).getAccessToken());
    }

    /**
     * Re-reads the token and asks ApiClient for a service on each call, so a token that changed
     * since the last request is used.
     */
    private RemotePlayOutfitApi api() {
        TokenStore tokens = new TokenStore(appCtx);
        return ApiClient.get(appCtx, tokens.getAccessToken()).create(RemotePlayOutfitApi.class);
    }

    /**
     * For page 0 it requests server pages 1 and 2 and combines them; any other page is requested
     * directly. For mine, server items are merged into storage and the full local non-built-in
     * list is returned, not just that page. For the hall, server items are overlaid on local hall
     * entries.
     */
    public void fetchList(boolean mine, int page, Callback<List<OutfitPreset>> cb) {
        if (!canSync()) {
            main.post(() -> cb.onResult(mine ? local.loadMine() : local.loadHall(), null));
            return;
        }
        new Thread(() -> {
            try {
                List<OutfitPreset> merged = new ArrayList<>();
                // Both requests are sent before either is checked. If the first throws, the second
                // is never sent and the catch falls back to local data.
                if (page == 0) {
                    Response<RemotePlayOutfitModels.OutfitListResponse> builtinResp =
                            api().listOutfits(mine ? "mine" : "hall", 1, "").execute();
                    Response<RemotePlayOutfitModels.OutfitListResponse> userResp =
                            api().listOutfits(mine ? "mine" : "hall", 2, "").execute();
                    // The second response's activeId is written after the first, so it wins when
                    // both are non-empty. Example: hall, request 1 returns 3 items and request 2
                    // fails: merged holds 3 items and the check below still passes.
                    if (builtinResp.isSuccessful() && builtinResp.body() != null) {
                        merged.addAll(fromApiItems(builtinResp.body().items));
                        if (!TextUtils.isEmpty(builtinResp.body().activeId)) {
                            local.setActiveId(builtinResp.body().activeId);
                        }
                    }
                    if (userResp.isSuccessful() && userResp.body() != null) {
                        merged.addAll(fromApiItems(userResp.body().items));
                        if (!TextUtils.isEmpty(userResp.body().activeId)) {
                            local.setActiveId(userResp.body().activeId);
                        }
                    }
                    // Only when neither response is usable does control fall through to the
                    // "sync_failed" fallback.
                    if ((builtinResp.isSuccessful() && builtinResp.body() != null)
                            || (userResp.isSuccessful() && userResp.body() != null)) {
                        // mergeLocal must write server items into storage before loadMine reads
                        // them back on the next line.
                        mergeLocal(mine, merged);
                        List<OutfitPreset> out = mine ? local.loadMine() : mergeHallView(merged);
                        main.post(() -> cb.onResult(out, null));
                        return;
                    }
                } else {
                    Response<RemotePlayOutfitModels.OutfitListResponse> resp =
                            api().listOutfits(mine ? "mine" : "hall", page, "").execute();
                    if (resp.isSuccessful() && resp.body() != null) {
                        List<OutfitPreset> items = fromApiItems(resp.body().items);
                        mergeLocal(mine, items);
                        if (!TextUtils.isEmpty(resp.body().activeId)) {
                            local.setActiveId(resp.body().activeId);
                        }
                        List<OutfitPreset> out = mine ? local.loadMine() : mergeHallView(items);
                        main.post(() -> cb.onResult(out, null));
                        return;
                    }
                }
            } catch (IOException e) {
                fallbackList(mine, cb, e.getMessage());
                return;
            }
            // Reached when the server answered but no response was successful with a body.
            fallbackList(mine, cb, "sync_failed");
        }).start();
    }

    private void fallbackList(boolean mine, Callback<List<OutfitPreset>> cb, String err) {
        main.post(() -> cb.onResult(mine ? local.loadMine() : local.loadHall(), err));
    }

    /**
     * The published flag is set on the caller's object first, so even the offline path stores it
     * as published. The callback always receives a preset: the server's copy on success, otherwise
     * the local one with an error.
     */
    public void save(OutfitPreset preset, boolean publish, Callback<OutfitPreset> cb) {
        if (publish) preset.published = true;
        if (!canSync()) {
            local.save(preset);
            main.post(() -> cb.onResult(preset, null));
            return;
        }
        new Thread(() -> {
            try {
                RemotePlayOutfitModels.SaveOutfitRequest body = new RemotePlayOutfitModels.SaveOutfitRequest(
                        preset.id, preset.title, preset.equipType, preset.layoutJson, publish);
                Response<RemotePlayOutfitModels.OutfitItemResponse> resp =
                        api().saveOutfit(body).execute();
                if (resp.isSuccessful() && resp.body() != null && resp.body().item != null) {
                    OutfitPreset saved = fromApiItem(resp.body().item);
                    // OutfitStorage.save restamps updatedAt with device time, replacing the value
                    // the server sent.
                    local.save(saved);
                    main.post(() -> cb.onResult(saved, null));
                    return;
                }
            } catch (IOException e) {
                // Saving locally on failure keeps the edit on the device even though the server
                // never received it.
                local.save(preset);
                main.post(() -> cb.onResult(preset, e.getMessage()));
                return;
            }
            local.save(preset);
            main.post(() -> cb.onResult(preset, "sync_failed"));
        }).start();
    }

    public void use(String id, Callback<OutfitPreset> cb) {
        // The active id changes locally before any request, so it stays set even if the server
        // call fails. On success the server's id replaces it.
        local.setActiveId(id);
        if (!canSync()) {
            main.post(() -> cb.onResult(local.getActive(), null));
            return;
        }
        new Thread(() -> {
            try {
                Response<RemotePlayOutfitModels.OutfitItemResponse> resp =
                        api().useOutfit(id).execute();
                if (resp.isSuccessful() && resp.body() != null && resp.body().item != null) {
                    OutfitPreset active = fromApiItem(resp.body().item);
                    local.setActiveId(active.id);
                    main.post(() -> cb.onResult(active, null));
                    return;
                }
            } catch (IOException e) {
                // local.getActive can return null when the active id has no matching stored
                // preset.
                main.post(() -> cb.onResult(local.getActive(), e.getMessage()));
                return;
            }
            main.post(() -> cb.onResult(local.getActive(), "sync_failed"));
        }).start();
    }

    /**
     * The local delete always happens first. The server result is ignored, and onDone runs whether
     * the request succeeds, fails or throws, so no error reaches the caller.
     */
    public void delete(String id, Runnable onDone) {
        local.delete(id);
        if (!canSync()) {
            main.post(onDone);
            return;
        }
        new Thread(() -> {
            try {
                api().deleteOutfit(id).execute();
            } catch (IOException ignored) {
            }
            main.post(onDone);
        }).start();
    }

    /**
     * cb may be null. The server's active preset is stored and made active. An unusable reply
     * reports no error, unlike the other methods.
     */
    public void syncActive(Callback<OutfitPreset> cb) {
        if (!canSync()) {
            if (cb != null) main.post(() -> cb.onResult(local.getActive(), null));
            return;
        }
        new Thread(() -> {
            try {
                Response<RemotePlayOutfitModels.OutfitItemResponse> resp = api().getActive().execute();
                if (resp.isSuccessful() && resp.body() != null && resp.body().item != null) {
                    OutfitPreset active = fromApiItem(resp.body().item);
                    local.save(active);
                    local.setActiveId(active.id);
                    if (cb != null) main.post(() -> cb.onResult(active, null));
                    return;
                }
            } catch (IOException e) {
                if (cb != null) main.post(() -> cb.onResult(local.getActive(), e.getMessage()));
                return;
            }
            if (cb != null) main.post(() -> cb.onResult(local.getActive(), null));
        }).start();
    }

    public void publish(String id, Runnable onDone) {
        if (!canSync()) {
            // Offline, the flag is set on the stored copy when one exists. Otherwise nothing
            // changes and onDone still runs.
            OutfitPreset p = findLocal(id);
            if (p != null) {
                p.published = true;
                local.save(p);
            }
            main.post(onDone);
            return;
        }
        new Thread(() -> {
            try {
                Response<RemotePlayOutfitModels.OutfitItemResponse> resp =
                        api().publishOutfit(id).execute();
                if (resp.isSuccessful() && resp.body() != null && resp.body().item != null) {
                    // Local data changes only when the server returns the item. Failures are
                    // silent apart from onDone.
                    local.save(fromApiItem(resp.body().item));
                }
            } catch (IOException ignored) {
            }
            main.post(onDone);
        }).start();
    }

    /**
     * Union by id where server items replace local ones. Presets with a null id are dropped, and
     * local presets absent from the server are kept. Example: local {A, B} plus server {B', C} is
     * stored as {A, B', C} in HashMap order. The hall list is never written back.
     */
    private void mergeLocal(boolean mine, List<OutfitPreset> items) {
        if (!mine) return;
        Map<String, OutfitPreset> map = new HashMap<>();
        for (OutfitPreset p : local.loadAll()) {
            if (p.id != null) map.put(p.id, p);
        }
        for (OutfitPreset p : items) {
            if (p.id != null) map.put(p.id, p);
        }
        local.replaceAll(new ArrayList<>(map.values()));
    }

    /** 合并服务端列表与本地大厅布局，同 id 以服务端为准 */
    private List<OutfitPreset> mergeHallView(List<OutfitPreset> remote) {
        // Example: remote {X, Y} and local hall {Y', Z} give {X, Y, Z}. Server entries win and
        // local ones only fill missing ids. Order follows HashMap iteration.
        Map<String, OutfitPreset> map = new HashMap<>();
        for (OutfitPreset p : remote) {
            if (p.id != null) map.put(p.id, p);
        }
        for (OutfitPreset p : local.loadHall()) {
            if (p.id != null && !map.containsKey(p.id)) map.put(p.id, p);
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Linear scan over a fresh copy. The id must be non-null because equals is called on it.
     */
    private OutfitPreset findLocal(String id) {
        for (OutfitPreset p : local.loadAll()) {
            if (id.equals(p.id)) return p;
        }
        return null;
    }

    private static List<OutfitPreset> fromApiItems(List<RemotePlayOutfitModels.OutfitItem> items) {
        List<OutfitPreset> out = new ArrayList<>();
        // A null item list from the server yields an empty list, so callers can always addAll.
        if (items == null) return out;
        for (RemotePlayOutfitModels.OutfitItem item : items) out.add(fromApiItem(item));
        return out;
    }

    /**
     * Field-by-field copy of the server item into a new preset. No field is defaulted or validated
     * here.
     */
    private static OutfitPreset fromApiItem(RemotePlayOutfitModels.OutfitItem item) {
        OutfitPreset p = new OutfitPreset();
        p.id = item.id;
        p.title = item.title;
        p.equipType = item.equipType;
        p.layoutJson = item.layoutJson;
        p.published = item.published;
        p.isSystem = item.isSystem;
        p.author = item.author;
        p.updatedAt = item.updatedAt;
        return p;
    }
}
