/*
 * Drives the "my PC" screen: each resume asks the backend for the signed-in account's registered
 * computers, deduplicates them, and switches the header, empty card and device list between an
 * online and an offline state. Discovery, deletion, desktop connection and the assist-code actions
 * all follow one pattern: read the token and backend base on the UI thread, run the network call
 * on a plain background thread, then post back with runOnUiThread once isAdded confirms the
 * fragment is still attached. The field activeSelfSessionId is the shared state. Refresh, connect
 * and discovery set or clear it, and later actions reuse it as a hint so they can skip discovery.
 * Nearly every action goes through ensureLogin first, which opens login when no access token is
 * stored.
 */
package com.prilara.app.ui.mypc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.common.V7Dialogs;
import com.prilara.app.ui.games.AppLogoBinder;
import com.prilara.app.ui.games.LocalPcAppsPickActivity;
import com.prilara.app.ui.games.QuickAppsPrefs;
import com.prilara.app.ui.games.UnlockTasksActivity;
import com.prilara.app.ui.library.UploadToPCActivity;
import com.prilara.app.ui.mall.GameMallActivity;
import com.prilara.app.ui.mall.RecentGamesActivity;
import com.prilara.app.ui.mall.TrialVoucherStore;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;
import com.prilara.app.ui.remoteplay.SelfDesktopActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 「我的电脑」页
 */
public class MyPcFragment extends Fragment {

    /**
     * Log tag for the warnings written when discovery or a desktop connection fails.
     */
    private static final String TAG = "MyPcFragment";
    /**
     * Address that copyDownloadUrl puts on the clipboard and that the install dialog opens in a
     * browser.
     */
    private static final String PC_DOWNLOAD_URL = "https://www.gamepal.example/";
    /**
     * Private preferences file holding the last manually entered connect code. onViewCreated reads
     * it back into the input, and connectByManualCode writes it only after the code passes
     * validation.
     */
    private static final String PREFS_NAME = "mypc_connect";
    private static final String KEY_LAST_CODE = "last_connect_code";

    /**
     * registerForActivityResult must run before the fragment reaches the started state, so the
     * launcher is created as a field rather than inside the click path. openFileTransfer launches
     * it only after a session id is known.
     */
    private final ActivityResultLauncher<Intent> filePickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled or failed pick is dropped silently.
                if (result.getResultCode() != Activity.RESULT_OK) return;
                Intent data = result.getData();
                // A missing result intent, an empty URI or a detached fragment ends the flow,
                // because requireContext below would throw when detached.
                if (data == null || data.getData() == null || getContext() == null) return;
                try {
                    // The picked document URI is handed on as a string. Any failure to start the
                    // upload screen becomes a toast, so the fragment does not crash.
                    startActivity(UploadToPCActivity.createIntent(
                            requireContext(),
                            data.getData().toString()));
                } catch (Throwable e) {
                    Toast.makeText(requireContext(), "无法打开上传", Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Header and status views that showOnline and showOffline rewrite. They are looked up once per
     * view creation.
     */
    private TextView pillOnline;
    private TextView textDeviceName;
    private TextView textDeviceStatus;
    private TextView textEmptyTitle;
    private TextView textEmptyHint;
    private TextView btnRefresh;

    /**
     * Views that the layout may not contain. Every use checks them for null first.
     */
    @Nullable
    private View bannerInstall;
    @Nullable
    private View cardDeviceEmpty;
    @Nullable
    private TextView hintGift;
    @Nullable
    private LinearLayout gridQuickApps;
    @Nullable
    private LinearLayout listDevices;
    @Nullable
    private EditText inputConnectCode;

    /**
     * Session id of the computer chosen as current: the first online one found, a resolved desktop
     * session, or a manually typed code. It is null while offline. connectSelf and
     * generateAssistCode pass it as a hint, and openFileTransfer and onAddQuickApp skip discovery
     * when it is set.
     */
    private String activeSelfSessionId;
    /** Set once the automatic refresh has opened login. */
    private boolean autoLoginShown;
    /**
     * Deduplicated result of the last refresh, replaced only on the UI thread. It feeds the device
     * list, the delete entry in the More sheet, and the delete picker.
     */
    private List<com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc> selfPcList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_my_pc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lookups run on every view creation, so the fields always point at the current view
        // hierarchy.
        pillOnline = view.findViewById(R.id.pill_online);
        textDeviceName = view.findViewById(R.id.text_device_name);
        textDeviceStatus = view.findViewById(R.id.text_device_status);
        textEmptyTitle = view.findViewById(R.id.text_empty_title);
        textEmptyHint = view.findViewById(R.id.text_empty_hint);
        btnRefresh = view.findViewById(R.id.btn_refresh);
        bannerInstall = view.findViewById(R.id.banner_install);
        cardDeviceEmpty = view.findViewById(R.id.card_device_empty);
        hintGift = view.findViewById(R.id.hint_gift);
        gridQuickApps = view.findViewById(R.id.grid_quick_apps);
        listDevices = view.findViewById(R.id.list_devices);
        inputConnectCode = view.findViewById(R.id.input_connect_code);

        // Mode 0 is MODE_PRIVATE. The restore sits in a try block so that a preferences failure
        // never stops the rest of the screen from wiring up.
        try {
            String last = requireContext().getSharedPreferences(PREFS_NAME, 0).getString(KEY_LAST_CODE, "");
            if (inputConnectCode != null && !TextUtils.isEmpty(last)) {
                inputConnectCode.setText(last);
            }
        } catch (Throwable ignored) {
        }

        // Both install buttons open the same dialog.
        view.findViewById(R.id.btn_how_install).setOnClickListener(v -> showInstallDialog());
        view.findViewById(R.id.btn_install_steps).setOnClickListener(v -> showInstallDialog());
        view.findViewById(R.id.btn_copy_url).setOnClickListener(v -> copyDownloadUrl());

        if (btnRefresh != null) {
            // A manual refresh shows progress text and result toasts, and it is not subject to the
            // once-only automatic login rule in refreshSelfDevice.
            btnRefresh.setOnClickListener(v -> refreshSelfDevice(true));
        }
        View btnConnect = view.findViewById(R.id.btn_connect_code);
        if (btnConnect != null) btnConnect.setOnClickListener(v -> connectByManualCode());

        View btnEnter = view.findViewById(R.id.btn_enter_desk);
        // The enter button asks for full control; the watch button below calls the same method
        // with watchOnly true.
        if (btnEnter != null) btnEnter.setOnClickListener(v -> connectSelf(false));

        View actFiles = view.findViewById(R.id.btn_act_files);
        if (actFiles != null) actFiles.setOnClickListener(v -> openFileTransfer());

        View actScreen = view.findViewById(R.id.btn_act_watch);
        if (actScreen != null) actScreen.setOnClickListener(v -> connectSelf(true));

        View actMore = view.findViewById(R.id.btn_act_more);
        if (actMore != null) actMore.setOnClickListener(v -> showMoreSheet());

        View unlockMore = view.findViewById(R.id.btn_unlock_more);
        if (unlockMore != null) {
            // Opens the task screen without a login check, unlike the shop and recent-games
            // entries.
            unlockMore.setOnClickListener(v ->
                    startActivity(new Intent(requireContext(), UnlockTasksActivity.class)));
        }

        // 设备名位置作为「商城」入口
        if (textDeviceName != null) {
            // The device-name slot becomes the shop entry. showOnline and showOffline write the
            // same text back, so the label survives every state change.
            textDeviceName.setText("商城 ›");
            textDeviceName.setOnClickListener(v -> {
                // The shop requires a token. Without one, login opens and navigation stops.
                if (!ensureLogin()) return;
                startActivity(new Intent(requireContext(), GameMallActivity.class));
            });
        }

        View recentPlayed = view.findViewById(R.id.btn_recent_played);
        if (recentPlayed != null) {
            recentPlayed.setOnClickListener(v -> {
                if (!ensureLogin()) return;
                startActivity(new Intent(requireContext(), RecentGamesActivity.class));
            });
        }
    }

    /** 需要真实账号的操作（刷新、连接等）。未登录跳转 LoginEntry。 */
    private boolean ensureLogin() {
        // Returns false without a prompt when detached; otherwise a missing token opens login.
        // The automatic refresh on resume opens login only once, so backing out of it stays here.
        if (getContext() == null) return false;
        // A fresh TokenStore is built on every call, so a token saved by the login screen is seen
        // as soon as the user comes back.
        TokenStore tokens = new TokenStore(requireContext());
        if (!TextUtils.isEmpty(tokens.getAccessToken())) return true;
        // Opening login with this fragment as the caller lets onResume run again when the user
        // returns.
        LoginEntry.start(this);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order on resume: automatic discovery (non-manual), then quick-app tiles, then the
        // voucher hint. Because this runs on each return, apps added in the picker or a login just
        // completed show up right away.
        refreshSelfDevice(false);
        renderQuickApps();
        refreshGiftHint();
    }

    private void refreshSelfDevice(boolean manual) {
        // Once automatic login has been shown and the user came back still signed out, the offline
        // state is shown without calling ensureLogin again, which would reopen login on every
        // resume.
        if (!manual && autoLoginShown && getContext() != null
                && TextUtils.isEmpty(new TokenStore(requireContext()).getAccessToken())) {
            showOffline("请先登录", "登录后将自动识别同一账号下的电脑。");
            return;
        }
        // First automatic pass without a token: ensureLogin has already opened login, and the flag
        // is set so the guard above takes over next time.
        if (!ensureLogin()) {
            autoLoginShown = true;
            showOffline("请先登录", "登录后将自动识别同一账号下的电脑。");
            return;
        }
        // Only a manual refresh replaces the hint with progress text. An automatic pass leaves the
        // previous message in place until the result arrives.
        if (manual && textEmptyHint != null) {
            textEmptyHint.setText("正在检测本机…");
        }
        // Token and base URL are read here on the UI thread. The worker uses only these captured
        // values and the application context.
        Context appCtx = requireContext().getApplicationContext();
        String accessToken = new TokenStore(appCtx).getAccessToken();
        String baseUrl = RemotePlayActivity.resolveBackendBase(appCtx);
        // Three sources are tried in turn: registered machines; if that list is empty, the
        // self-session list; if still empty, the single active self session. Only that last step
        // records an HTTP status and an error message.
        new Thread(() -> {
            List<com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc> pcs = null;
            String err = null;
            int status = 0;
            try {
                pcs = com.prilara.app.ui.remoteplay.RemotePlayCloudClient
                        .fetchMyMachines(baseUrl, accessToken);
                if (pcs.isEmpty()) {
                    pcs = com.prilara.app.ui.remoteplay.RemotePlayCloudClient
                            .fetchSelfSessionList(baseUrl, accessToken);
                }
                if (pcs.isEmpty()) {
                    com.prilara.app.ui.remoteplay.RemotePlayCloudClient.MineResult mine =
                            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.fetchActiveSelfSessionFresh(
                                    appCtx, baseUrl, accessToken);
                    // status stays 0 when the third call never ran. The hint text below uses 0 to
                    // mean no status to report.
                    status = mine.httpStatus;
                    err = mine.error;
                    if (!TextUtils.isEmpty(mine.sessionId)) {
                        pcs = new ArrayList<>();
                        // A session found only through the active-session call has no label and no
                        // machine id. It is shown as "电脑 1", and confirmDeleteSelfPc refuses it
                        // because the machine id is missing.
                        pcs.add(new com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc(
                                mine.sessionId, null, null, mine.machineOnline));
                    }
                }
            } catch (Exception e) {
                // On an exception pcs keeps whatever it held before the throw, possibly null.
                // dedupSelfPcs turns null into an empty list.
                err = e.getMessage();
                Log.w(TAG, "refreshSelfDevice fail", e);
            }
            // requireActivity would throw once the fragment is detached, so attachment is checked
            // before posting. It is checked again inside the posted task because detachment can
            // happen in between.
            if (!isAdded()) return;
            // Effectively final copies, needed for capture by the UI-thread lambda.
            List<com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc> resultPcs = pcs;
            int resultStatus = status;
            String resultErr = err;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                selfPcList = dedupSelfPcs(resultPcs);
                boolean anyOnline = false;
                String sid2 = null;
                // The first online entry, in dedup order, becomes the current session. anyOnline
                // keeps counting past it, but only the first id is kept.
                for (com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc : selfPcList) {
                    if (pc.online) {
                        if (sid2 == null) sid2 = pc.sessionId;
                        anyOnline = true;
                    }
                }
                if (anyOnline) {
                    activeSelfSessionId = sid2;
                    showOnline(sid2);
                    renderDeviceList();
                    // The count in the toast is the deduplicated total, offline machines included.
                    if (manual) {
                        Toast.makeText(requireContext(),
                                "已发现 " + selfPcList.size() + " 台电脑", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The offline branch still rebuilds the list, so registered but offline
                    // machines stay visible with their delete buttons.
                    activeSelfSessionId = null;
                    renderDeviceList();
                    String hint;
                    // Hint choice: a 401 means an expired login; otherwise a non-empty error
                    // message is appended to the base hint; otherwise a positive status is
                    // appended (for example 200 with no session gives "接口 HTTP 200"); otherwise
                    // only the base hint is shown.
                    if (resultStatus == 401) {
                        hint = "登录已过期，请重新登录后再刷新。";
                    } else if (!TextUtils.isEmpty(resultErr)) {
                        hint = "请保持电脑已登录并运行游伴酱（任意页面即可，无需打开「远程电脑」）。\n必须与手机登录同一账号。也可在下方手动输入 6 位连接码。\n下载：https://www.gamepal.example/\n（检测信息: " + resultErr + "）";
                    } else if (resultStatus > 0) {
                        hint = "请保持电脑已登录并运行游伴酱（任意页面即可，无需打开「远程电脑」）。\n必须与手机登录同一账号。也可在下方手动输入 6 位连接码。\n下载：https://www.gamepal.example/\n（接口 HTTP " + resultStatus + "，暂无 active self 会话）";
                    } else {
                        hint = "请保持电脑已登录并运行游伴酱（任意页面即可，无需打开「远程电脑」）。\n必须与手机登录同一账号。也可在下方手动输入 6 位连接码。\n下载：https://www.gamepal.example/";
                    }
                    String title = "暂未发现在线电脑";
                    // With registered but offline machines the count is put in front of the hint.
                    // For example, two offline machines give "检测到 2 台已注册电脑…" followed by the
                    // chosen hint.
                    if (!selfPcList.isEmpty()) {
                        hint = "检测到 " + selfPcList.size() + " 台已注册电脑，当前均离线。可点「删除」清理测试残留。\n" + hint;
                    }
                    // showOffline clears activeSelfSessionId again. Later file transfer, add-app
                    // and assist actions then run discovery before acting.
                    showOffline(title, hint);
                    if (manual) {
                        Toast.makeText(requireContext(), "未检测到本机会话，请看 PC 连接码或手动输入",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }).start();
    }

    /** 注册电脑列表（多台时展示，可选「进入桌面」） */
    private void renderDeviceList() {
        // Rebuilds the rows from scratch on every call, so stale rows from an earlier refresh
        // never remain.
        if (listDevices == null || getContext() == null) return;
        listDevices.removeAllViews();
        if (selfPcList == null || selfPcList.isEmpty()) {
            listDevices.setVisibility(View.GONE);
            return;
        }
        boolean hasOnline = false;
        for (com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc : selfPcList) {
            if (pc != null && pc.online) {
                hasOnline = true;
                break;
            }
        }
        // 仅一台且在线时不展示列表
        if (selfPcList.size() <= 1 && hasOnline) {
            listDevices.setVisibility(View.GONE);
            return;
        }
        listDevices.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (int i = 0; i < selfPcList.size(); i++) {
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc = selfPcList.get(i);
            // Inflated without attaching, then added with explicit layout params below.
            View row = inflater.inflate(R.layout.item_self_pc, listDevices, false);
            TextView nameView = row.findViewById(R.id.pc_name);
            TextView statusView = row.findViewById(R.id.pc_status);
            TextView deleteBtn = row.findViewById(R.id.pc_delete);
            TextView enterBtn = row.findViewById(R.id.pc_enter);
            // The label is computed once and reused in the delete confirmation, so the dialog
            // names the machine exactly as the row does.
            String label = displayPcLabel(pc, i);
            if (nameView != null) nameView.setText(label);
            if (statusView != null) {
                statusView.setText(pc.online ? "在线 · 可连接" : "离线");
            }
            // The row and its enter button share one listener. connectToSelfPc rejects offline
            // machines with a toast.
            View.OnClickListener enter = v -> connectToSelfPc(pc);
            row.setOnClickListener(enter);
            if (enterBtn != null) enterBtn.setOnClickListener(enter);
            if (deleteBtn != null) {
                deleteBtn.setOnClickListener(v -> confirmDeleteSelfPc(pc, label));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows after the first get an 8 dp top gap.
            if (i > 0) lp.topMargin = dp(8);
            listDevices.addView(row, lp);
        }
    }

    /**
     * Builds a label in this order: the trimmed label, unless it is "null" in any case or made
     * only of question marks; then the 1-based position plus at most 8 characters of the trimmed
     * machine id; then the position alone. For example, index 1 with machine id "a1b2c3d4e5" gives
     * "电脑 2 · a1b2c3d4".
     */
    private String displayPcLabel(
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc, int index) {
        String label = pc != null ? pc.label : null;
        if (!TextUtils.isEmpty(label)) {
            String t = label.trim();
            if (!"null".equalsIgnoreCase(t) && !t.matches("^\\?+$")) {
                return t;
            }
        }
        if (pc != null && !TextUtils.isEmpty(pc.machineId)) {
            String mid = pc.machineId.trim();
            return "电脑 " + (index + 1) + " · " + (mid.length() > 8 ? mid.substring(0, 8) : mid);
        }
        return "电脑 " + (index + 1);
    }

    private void confirmDeleteSelfPc(
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc, String name) {
        // Deletion is keyed by machine id, so entries that carry only a session id cannot be
        // removed from here.
        if (pc == null || TextUtils.isEmpty(pc.machineId)) {
            Toast.makeText(requireContext(), "无法删除：缺少机器 ID", Toast.LENGTH_SHORT).show();
            return;
        }
        // The 删除 button runs deleteSelfPc. Cancelling does nothing.
        V7Dialogs.show(requireContext(),
                "删除此电脑入口",
                "将从本账号移除「" + name + "」的注册记录。\n不影响电脑上的游伴酱；该 PC 重新登录后仍可再出现。\n若该机正在连接，相关会话会一并结束。",
                "删除", () -> deleteSelfPc(pc), null,
                null, "取消", null);
    }

    private void deleteSelfPc(com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc) {
        // Login and the machine id are checked again because this runs later, from the dialog
        // button.
        if (!ensureLogin() || pc == null || TextUtils.isEmpty(pc.machineId)) return;
        final Context appCtx = requireContext().getApplicationContext();
        final String accessToken = new TokenStore(appCtx).getAccessToken();
        final String baseUrl = RemotePlayActivity.resolveBackendBase(appCtx);
        final String machineId = pc.machineId;
        Toast.makeText(requireContext(), "正在删除…", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            boolean ok = false;
            String err = null;
            try {
                com.prilara.app.ui.remoteplay.RemotePlayCloudClient.HttpOutcome r =
                        com.prilara.app.ui.remoteplay.RemotePlayCloudClient
                                .deleteMyMachine(baseUrl, accessToken, machineId);
                // Success needs a transport-level ok and a data value of exactly Boolean.TRUE. Any
                // other outcome counts as failure, and the server's error message is preferred
                // over the generic text.
                ok = r != null && r.ok && Boolean.TRUE.equals(r.data);
                if (!ok && r != null && !TextUtils.isEmpty(r.errorMessage)) {
                    err = r.errorMessage;
                } else if (!ok) {
                    err = "删除失败";
                }
            } catch (Exception e) {
                err = e.getMessage();
            }
            if (!isAdded()) return;
            boolean finalOk = ok;
            String finalErr = err;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                if (finalOk) {
                    Toast.makeText(requireContext(), "已删除", Toast.LENGTH_SHORT).show();
                    // After a successful delete a non-manual refresh rebuilds the header and the
                    // list without a second toast.
                    refreshSelfDevice(false);
                } else {
                    Toast.makeText(requireContext(),
                            finalErr != null ? finalErr : "删除失败", Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    /** 按机器名、机器 ID、会话 ID 去重，同一键优先保留在线项 */
    private List<com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc> dedupSelfPcs(
            List<com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc> raw) {
        // Null becomes a new empty list. A list of zero or one entries is returned as the same
        // instance, not a copy.
        if (raw == null || raw.size() <= 1) {
            return raw == null ? new ArrayList<>() : raw;
        }
        Map<String, com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc> map = new LinkedHashMap<>();
        for (com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc : raw) {
            String key;
            // Key priority is label, then machine id, then session id. The label test matches
            // displayPcLabel, but the key uses the untrimmed label, so labels that differ only in
            // surrounding spaces stay separate.
            if (!TextUtils.isEmpty(pc.label) && !"null".equalsIgnoreCase(pc.label.trim())
                    && !pc.label.trim().matches("^\\?+$")) {
                key = "L:" + pc.label;
            } else if (!TextUtils.isEmpty(pc.machineId)) {
                key = "M:" + pc.machineId;
            } else if (!TextUtils.isEmpty(pc.sessionId)) {
                key = "S:" + pc.sessionId;
            } else {
                // The map size grows by one with each new key, and every earlier X key used a
                // smaller number. This key therefore never collides, and entries with no
                // identifier are never merged.
                key = "X:" + map.size();
            }
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc prev = map.get(key);
            // For a repeated key the first entry is kept unless a later one is online and the kept
            // one is not. LinkedHashMap keeps the first key's position, so [A offline, B, A
            // online] becomes [A online, B].
            if (prev == null || (pc.online && !prev.online)) {
                map.put(key, pc);
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Opens the desktop for a list entry. A null entry falls back to plain connectSelf. An offline
     * entry stops with a toast. An online entry's session id becomes the hint for connectSelf.
     */
    private void connectToSelfPc(com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc) {
        if (!ensureLogin()) return;
        if (pc == null) {
            connectSelf(false);
            return;
        }
        if (!pc.online) {
            Toast.makeText(requireContext(), "该电脑当前离线，请先在 PC 打开游伴酱", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(pc.sessionId)) {
            activeSelfSessionId = pc.sessionId;
        }
        connectSelf(false);
    }

    /**
     * Same as the entry version, but takes a bare session id, and an empty id leaves the current
     * hint as it is.
     */
    private void connectToSelfPc(String sessionId) {
        if (!ensureLogin()) return;
        if (!TextUtils.isEmpty(sessionId)) activeSelfSessionId = sessionId;
        connectSelf(false);
    }

    /**
     * Switches the header to the online look and hides the install banner and the empty card. It
     * does not set activeSelfSessionId; callers do that.
     */
    private void showOnline(String sessionId) {
        if (pillOnline != null) {
            pillOnline.setText("● 在线");
            pillOnline.setTextColor(requireContext().getColor(R.color.v7_success));
            pillOnline.setBackgroundResource(R.drawable.bg_online_pill);
        }
        if (textDeviceName != null) {
            textDeviceName.setText("商城 ›");
        }
        if (textDeviceStatus != null) {
            // The session id, when known, is appended to the status line, for example "在线 · 可连接 ·
            // abc".
            textDeviceStatus.setText(TextUtils.isEmpty(sessionId)
                    ? "在线 · 可连接" : "在线 · 可连接 · " + sessionId);
        }
        if (bannerInstall != null) bannerInstall.setVisibility(View.GONE);
        if (cardDeviceEmpty != null) cardDeviceEmpty.setVisibility(View.GONE);
    }

    /**
     * Switches to the offline look and clears the current session, so every action that needs a
     * computer rediscovers one first.
     */
    private void showOffline(String name, String statusOrHint) {
        activeSelfSessionId = null;
        if (pillOnline != null) {
            pillOnline.setText("● 离线");
            pillOnline.setTextColor(requireContext().getColor(R.color.v7_text3));
            pillOnline.setBackgroundResource(R.drawable.bg_offline_pill);
        }
        if (textDeviceName != null) textDeviceName.setText("商城 ›");
        // A null title falls back to the default text only in the status line; the empty-card
        // title receives the value as passed.
        if (textDeviceStatus != null) textDeviceStatus.setText(name != null ? name : "暂未发现在线电脑");
        if (bannerInstall != null) bannerInstall.setVisibility(View.VISIBLE);
        if (cardDeviceEmpty != null) cardDeviceEmpty.setVisibility(View.VISIBLE);
        if (textEmptyTitle != null) textEmptyTitle.setText(name);
        if (textEmptyHint != null) textEmptyHint.setText(statusOrHint);
        if (btnRefresh != null) btnRefresh.setText("刷新自动发现");
    }

    private void refreshGiftHint() {
        if (hintGift == null || getContext() == null) return;
        // The balance is read even when the newbie voucher is unclaimed, although only the claimed
        // branch shows it.
        int balance = TrialVoucherStore.getBalance(requireContext());
        if (!TrialVoucherStore.isNewbieClaimed(requireContext())) {
            hintGift.setText("点「赚试玩券」领取新手 1 张；后续做任务再赚。");
        } else {
            hintGift.setText("试玩券剩余 " + balance + " 张（1 张=4 小时）。"
                    + "去商城点「免费试玩」；独享账号点顶部「商城」购买。");
        }
    }

    /**
     * A file pick needs a known online computer. With a current session the picker opens at once.
     * Otherwise discovery runs on a worker thread, the found id is stored, and the picker opens on
     * the UI thread.
     */
    private void openFileTransfer() {
        if (!ensureLogin()) return;
        Runnable open = () -> {
            try {
                Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                picker.addCategory(Intent.CATEGORY_OPENABLE);
                picker.setType("*/*");
                filePickLauncher.launch(picker);
            } catch (Throwable e) {
                Toast.makeText(requireContext(), "无法打开文件选择器", Toast.LENGTH_SHORT).show();
            }
        };
        if (!TextUtils.isEmpty(activeSelfSessionId)) {
            open.run();
            return;
        }
        Toast.makeText(requireContext(), "正在识别电脑…", Toast.LENGTH_SHORT).show();
        Context appCtx = requireContext().getApplicationContext();
        String token = new TokenStore(appCtx).getAccessToken();
        String baseUrl = RemotePlayActivity.resolveBackendBase(appCtx);
        new Thread(() -> {
            String sid = null;
            try {
                com.prilara.app.ui.remoteplay.RemotePlayCloudClient.MineResult discover =
                        com.prilara.app.ui.remoteplay.RemotePlayCloudClient.fetchActiveSelfSessionFresh(
                                appCtx, baseUrl, token);
                // A null result or any exception is treated the same as no computer found.
                if (discover != null) sid = discover.sessionId;
            } catch (Exception ignored) {
            }
            if (!isAdded()) return;
            String resolved = sid;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                if (TextUtils.isEmpty(resolved)) {
                    Toast.makeText(requireContext(), "未发现在线电脑，请保持 PC 游伴酱运行后再传文件",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                activeSelfSessionId = resolved;
                open.run();
            });
        }).start();
    }

    /**
     * Rebuilds the quick-app row: one tile per saved app, each opening the desktop, then a
     * trailing "+" tile. Because onResume calls it, apps picked in LocalPcAppsPickActivity appear
     * on return.
     */
    private void renderQuickApps() {
        if (gridQuickApps == null || getContext() == null) return;
        gridQuickApps.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (QuickAppsPrefs.AppItem app : QuickAppsPrefs.loadMyPc(requireContext())) {
            addQlItem(inflater, app.logo, app.name, v -> {
                Toast.makeText(requireContext(),
                        "将打开桌面以使用「" + app.name + "」", Toast.LENGTH_SHORT).show();
                connectSelf(false);
            });
        }
        // The add tile reuses the app tile layout but is styled by hand instead of going through
        // AppLogoBinder.
        View add = inflater.inflate(R.layout.item_quick_app, gridQuickApps, false);
        TextView icon = add.findViewById(R.id.text_ql_icon);
        TextView name = add.findViewById(R.id.text_ql_name);
        if (icon != null) {
            icon.setText("+");
            icon.setBackgroundResource(R.drawable.bg_ql_add);
            icon.setTextColor(requireContext().getColor(R.color.v7_text2));
        }
        if (name != null) name.setText("添加");
        add.setOnClickListener(v -> onAddQuickApp());
        // Same 72 dp width and 12 dp end margin as the app tiles, so the row stays evenly spaced.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(72), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(dp(12));
        gridQuickApps.addView(add, lp);
    }

    /**
     * Passes the logo, both icon views and an emoji string to AppLogoBinder, then adds the tile
     * with fixed width and margin.
     */
    private void addQlItem(LayoutInflater inflater, String logo, String name, View.OnClickListener click) {
        View item = inflater.inflate(R.layout.item_quick_app, gridQuickApps, false);
        TextView icon = item.findViewById(R.id.text_ql_icon);
        ImageView logoImg = item.findViewById(R.id.img_ql_icon);
        TextView nameView = item.findViewById(R.id.text_ql_name);
        AppLogoBinder.bind(icon, logoImg, logo, "🎮");
        if (nameView != null) nameView.setText(name);
        item.setOnClickListener(click);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(72), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(dp(12));
        gridQuickApps.addView(item, lp);
    }

    private int dp(int dp) {
        // Rounds density-scaled pixels. At a density of 2.75, 72 dp becomes 198 px and 8 dp
        // becomes 22 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Follows the same discovery pattern as openFileTransfer: the app picker opens only once a
     * session id is known, either already stored or freshly resolved.
     */
    private void onAddQuickApp() {
        if (!ensureLogin()) return;
        if (TextUtils.isEmpty(activeSelfSessionId)) {
            Toast.makeText(requireContext(), "正在识别电脑…", Toast.LENGTH_SHORT).show();
            Context appCtx = requireContext().getApplicationContext();
            String token = new TokenStore(appCtx).getAccessToken();
            String baseUrl = RemotePlayActivity.resolveBackendBase(appCtx);
            new Thread(() -> {
                String sid = null;
                try {
                    com.prilara.app.ui.remoteplay.RemotePlayCloudClient.MineResult discover =
                            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.fetchActiveSelfSessionFresh(
                                    appCtx, baseUrl, token);
                    if (discover != null) sid = discover.sessionId;
                } catch (Exception ignored) {
                }
                if (!isAdded()) return;
                String resolved = sid;
                requireActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;
                    if (TextUtils.isEmpty(resolved)) {
                        Toast.makeText(requireContext(), "未发现在线电脑，请保持 PC 游伴酱运行后再添加本机应用",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    activeSelfSessionId = resolved;
                    startActivity(new Intent(requireContext(), LocalPcAppsPickActivity.class));
                });
            }).start();
            return;
        }
        startActivity(new Intent(requireContext(), LocalPcAppsPickActivity.class));
    }

    private void showMoreSheet() {
        // The delete entry appears only when at least one registered machine is known.
        boolean canDeleteMachine = selfPcList != null && !selfPcList.isEmpty();
        // With the delete entry, every item from "酱币钱包" on moves down one index. The two switches
        // below must stay in step with these arrays.
        final String[] items = canDeleteMachine
                ? new String[]{
                "🔄 刷新状态",
                "🔢 查看连接码提示",
                "🔗 生成协助码",
                "🙋 协助他人",
                "🗑 删除电脑入口",
                "💳 酱币钱包",
                "🎯 赚试玩券",
                "ℹ️ 如何安装 PC 端"
        } : new String[]{
                "🔄 刷新状态",
                "🔢 查看连接码提示",
                "🔗 生成协助码",
                "🙋 协助他人",
                "💳 酱币钱包",
                "🎯 赚试玩券",
                "ℹ️ 如何安装 PC 端"
        };
        // The layout choice is captured when the sheet opens. A refresh that empties the list
        // while the sheet is showing still maps taps with the layout that was displayed.
        final boolean withDelete = canDeleteMachine;
        V7Dialogs.list(requireContext(), "我的电脑 · 更多", null, items, which -> {
            // Without delete, index 6 is the install dialog. With delete, the same item sits at
            // index 7.
            if (!withDelete) {
                switch (which) {
                    case 0: refreshSelfDevice(true); break;
                    case 1:
                        Toast.makeText(requireContext(),
                                "请在电脑端游伴酱查看 6 位连接码，也可在下方手动输入。",
                                Toast.LENGTH_LONG).show();
                        break;
                    case 2: generateAssistCode(); break;
                    case 3: promptJoinAssist(); break;
                    case 4:
                        startActivity(new Intent(requireContext(), CreatorPointsActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(requireContext(), UnlockTasksActivity.class));
                        break;
                    case 6: showInstallDialog(); break;
                    default: break;
                }
                return;
            }
            switch (which) {
                case 0: refreshSelfDevice(true); break;
                case 1:
                    Toast.makeText(requireContext(),
                            "请在电脑端游伴酱查看 6 位连接码，也可在下方手动输入。",
                            Toast.LENGTH_LONG).show();
                    break;
                case 2: generateAssistCode(); break;
                case 3: promptJoinAssist(); break;
                case 4: promptDeleteMachineFromMore(); break;
                case 5:
                    startActivity(new Intent(requireContext(), CreatorPointsActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(requireContext(), UnlockTasksActivity.class));
                    break;
                case 7: showInstallDialog(); break;
                default: break;
            }
        }, "关闭", null);
    }

    /** 从「更多」选择要删除的注册电脑（单台直接确认，多台先选） */
    private void promptDeleteMachineFromMore() {
        // One machine goes straight to confirmation. Several open a picker first, each line
        // showing its label and online state.
        if (selfPcList == null || selfPcList.isEmpty()) {
            Toast.makeText(requireContext(), "暂无已注册电脑可删除", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selfPcList.size() == 1) {
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc only = selfPcList.get(0);
            confirmDeleteSelfPc(only, displayPcLabel(only, 0));
            return;
        }
        String[] names = new String[selfPcList.size()];
        for (int i = 0; i < selfPcList.size(); i++) {
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc = selfPcList.get(i);
            String st = pc.online ? "在线" : "离线";
            names[i] = displayPcLabel(pc, i) + "（" + st + "）";
        }
        V7Dialogs.list(requireContext(),
                "选择要删除的电脑",
                "删除后仅移除本账号下的入口记录，不影响 PC 端软件。",
                names,
                which -> {
                    // The tapped index is bounds-checked against the current list, which a refresh
                    // may have replaced while the picker was open.
                    if (which < 0 || which >= selfPcList.size()) return;
                    com.prilara.app.ui.remoteplay.RemotePlayCloudClient.SelfPc pc =
                            selfPcList.get(which);
                    confirmDeleteSelfPc(pc, displayPcLabel(pc, which));
                },
                "取消", null);
    }

    /** 确认会话后进入本机桌面 */
    private void connectSelf(boolean watchOnly) {
        // Resolves a desktop session on the backend, using the current session as a hint (possibly
        // null). On success it stores the id, switches to online and opens the desktop. On failure
        // it clears the id, warns, and runs an automatic refresh.
        if (!ensureLogin()) return;
        Toast.makeText(requireContext(), "正在确认连接码…", Toast.LENGTH_SHORT).show();
        Context appCtx = requireContext().getApplicationContext();
        String token = new TokenStore(appCtx).getAccessToken();
        String baseUrl = RemotePlayActivity.resolveBackendBase(appCtx);
        String hint = activeSelfSessionId;
        new Thread(() -> {
            String sid = null;
            try {
                sid = com.prilara.app.ui.remoteplay.RemotePlayCloudClient
                        .resolveSelfDesktopSession(baseUrl, token, hint);
            } catch (Exception e) {
                Log.w(TAG, "connectSelf discover fail", e);
            }
            if (!isAdded()) return;
            String finalSid = sid;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                if (!TextUtils.isEmpty(finalSid)) {
                    activeSelfSessionId = finalSid;
                    showOnline(finalSid);
                    openDesktop(finalSid, watchOnly);
                } else {
                    activeSelfSessionId = null;
                    Toast.makeText(requireContext(),
                            "未发现有效连接码：请确认 PC 游伴酱已登录并显示连接码后重试",
                            Toast.LENGTH_LONG).show();
                    // A non-manual refresh, so a signed-out user is not sent to login again and no
                    // extra toast appears.
                    refreshSelfDevice(false);
                }
            });
        }).start();
    }

    /** 手动输入连接码直入桌面 */
    private void connectByManualCode() {
        if (!ensureLogin()) return;
        String code = inputConnectCode != null
                ? inputConnectCode.getText().toString() : "";
        if (code == null) code = "";
        // Removes all whitespace. For example " 12 34 56 " becomes "123456". Anything shorter than
        // 4 characters is rejected.
        code = code.replaceAll("\\s+", "").trim();
        if (code.length() < 4) {
            Toast.makeText(requireContext(), "请输入 PC 上显示的连接码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code is saved before opening, so it is pre-filled next time even if the desktop
        // screen fails.
        try {
            requireContext().getSharedPreferences(PREFS_NAME, 0)
                    .edit().putString(KEY_LAST_CODE, code).apply();
        } catch (Throwable ignored) {
        }
        // The typed code is passed straight through as the session id, with no backend check here.
        openDesktop(code, false);
    }

    private void openDesktop(String sid, boolean watchOnly) {
        // Stored first so that later actions reuse the same session as their hint.
        activeSelfSessionId = sid;
        SelfDesktopActivity.open(requireContext(), sid, watchOnly);
    }

    // ---- 协助 ----

    private void generateAssistCode() {
        // Creates an assist grant for this account's own desktop session: the stored session
        // first, otherwise a fresh discovery. On success the grant code is shown in a dialog.
        if (!ensureLogin()) return;
        Context appCtx = requireContext().getApplicationContext();
        String token = new TokenStore(appCtx).getAccessToken();
        String baseUrl = RemotePlayActivity.resolveBackendBase(appCtx);
        String hint = activeSelfSessionId;
        Toast.makeText(requireContext(), "正在生成协助码…", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            String sid = hint;
            String err;
            try {
                if (TextUtils.isEmpty(sid)) {
                    com.prilara.app.ui.remoteplay.RemotePlayCloudClient.MineResult d =
                            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.fetchActiveSelfSessionFresh(
                                    appCtx, baseUrl, token);
                    sid = d != null ? d.sessionId : null;
                }
                if (TextUtils.isEmpty(sid)) {
                    err = "未检测到本机桌面会话，请先确认电脑端游伴酱在线并显示连接码";
                } else {
                    com.prilara.app.ui.remoteplay.RemotePlayCloudClient.AssistGrantResult r =
                            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.createAssistGrant(
                                    baseUrl, token, sid);
                    if (r.ok) {
                        // This assignment runs on the worker thread, before the dialog is posted.
                        activeSelfSessionId = sid;
                        String code = r.code;
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> showAssistCode(code));
                        return;
                    }
                    // Prefers the server message. Otherwise the status is shown, for example
                    // "生成失败（HTTP 403）".
                    err = r.error != null ? r.error : ("生成失败（HTTP " + r.status + "）");
                }
            } catch (Exception e) {
                err = e.getMessage();
            }
            String finalErr = err;
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                Toast.makeText(requireContext(), finalErr != null ? finalErr : "生成协助码失败",
                        Toast.LENGTH_LONG).show();
            });
        }).start();
    }

    private void showAssistCode(String code) {
        // Checked again because the posted dialog may run after the fragment has detached.
        if (!isAdded()) return;
        V7Dialogs.show(requireContext(), "远程协助码",
                "把下面这 6 位协助码发给需要协助你的人，对方在「我的电脑 → 更多 → 协助他人」输入后即可远程操控你的电脑（2 小时内有效）。\n\n协助码：" + code,
                "复制协助码", () -> {
                    if (getContext() == null) return;
                    android.content.ClipboardManager cm = (android.content.ClipboardManager)
                            requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        // The copy button puts the code on the clipboard with the label
                        // "assist_code".
                        cm.setPrimaryClip(android.content.ClipData.newPlainText("assist_code", code));
                    }
                    Toast.makeText(requireContext(), "已复制协助码 " + code, Toast.LENGTH_SHORT).show();
                }, null, null, "关闭", null);
    }

    private void promptJoinAssist() {
        if (!ensureLogin()) return;
        V7Dialogs.input(requireContext(), "协助他人",
                "输入对方电脑生成的 6 位协助码，即可远程操控对方的本地电脑。",
                "6 位协助码", "连接", input -> {
                    // Only empty input or input shorter than 4 characters is rejected. The text is
                    // passed on as entered, untrimmed.
                    if (TextUtils.isEmpty(input) || input.length() < 4) {
                        Toast.makeText(requireContext(), "请输入有效的协助码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    joinAssist(input);
                }, "取消", null);
    }

    /**
     * No login check of its own; promptJoinAssist performs it before the input dialog opens.
     */
    private void joinAssist(String code) {
        Context appCtx = requireContext().getApplicationContext();
        String token = new TokenStore(appCtx).getAccessToken();
        String baseUrl = RemotePlayActivity.resolveBackendBase(appCtx);
        Toast.makeText(requireContext(), "正在连接对方电脑…", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.AssistJoinResult outcome = null;
            String err = null;
            try {
                outcome = com.prilara.app.ui.remoteplay.RemotePlayCloudClient.joinAssist(baseUrl, token, code);
                if (!outcome.ok) {
                    // Prefers the server's error. Otherwise the HTTP status is included, for
                    // example "连接失败（HTTP 404）".
                    err = outcome.error != null ? outcome.error : ("连接失败（HTTP " + outcome.status + "）");
                }
            } catch (Exception e) {
                err = e.getMessage();
            }
            com.prilara.app.ui.remoteplay.RemotePlayCloudClient.AssistJoinResult finalOutcome = outcome;
            String finalErr = err;
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                // Success needs both ok and a non-empty session id. A missing machine name falls
                // back to a generic label in the toast.
                if (finalOutcome != null && finalOutcome.ok
                        && !TextUtils.isEmpty(finalOutcome.sessionId)) {
                    String name = TextUtils.isEmpty(finalOutcome.machineName)
                            ? "对方电脑" : finalOutcome.machineName;
                    Toast.makeText(requireContext(), "已连接 " + name, Toast.LENGTH_SHORT).show();
                    // Assist sessions open through openAssist instead of the own-desktop path used
                    // by openDesktop.
                    SelfDesktopActivity.openAssist(requireContext(), finalOutcome.sessionId, false);
                } else {
                    Toast.makeText(requireContext(),
                            finalErr != null ? finalErr : "连接失败，请确认协助码是否正确",
                            Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    private void copyDownloadUrl() {
        // Returns quietly when detached. A missing clipboard service skips the copy, but the
        // confirmation toast still shows.
        if (getContext() == null) return;
        android.content.ClipboardManager cm = (android.content.ClipboardManager)
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(android.content.ClipData.newPlainText("pc_download", PC_DOWNLOAD_URL));
        }
        Toast.makeText(requireContext(), "已复制 " + PC_DOWNLOAD_URL, Toast.LENGTH_SHORT).show();
    }

    private void showInstallDialog() {
        if (getContext() == null) return;
        // Three actions: copy the address, open it in a browser, or go to the voucher tasks.
        V7Dialogs.show(requireContext(), "安装 PC 端",
                "1. 电脑浏览器打开 www.gamepal.example\n"
                        + "2. 下载并安装游伴酱 PC 端\n"
                        + "3. 登录与手机相同的账号（启动后自动就绪，无需打开远程电脑页）\n"
                        + "4. 回到本页点「进入桌面」；也可手动输入连接码\n"
                        + "5. 点「赚试玩券」领新手券；商城共享档游戏可免费试玩；点「添加」加入本机已装应用",
                "复制地址", () -> copyDownloadUrl(),
                "打开官网", () -> {
                    try {
                        // Starting ACTION_VIEW fails when no app can handle the link, so the
                        // exception becomes a toast.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PC_DOWNLOAD_URL)));
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "无法打开浏览器", Toast.LENGTH_SHORT).show();
                    }
                },
                "赚试玩券",
                () -> startActivity(new Intent(requireContext(), UnlockTasksActivity.class)));
    }
}
