/*
 * Runs the cloud PC tab: it shows the remaining remote time, a quick-launch row, and the entry
 * buttons that all lead into one start flow. The remaining time is read from a SharedPreferences
 * cache first and then replaced by the server profile, which is written back to the same cache.
 * The start flow goes startCloud, then either a parked-session dialog (resume or release) or
 * enterNewCloud, then doAssignCloud, which checks capacity, enqueues, polls any queue ticket and
 * waits for the session offer before opening RemotePlayActivity. Network steps run on plain
 * threads and post back through ui(), which drops work once the fragment is detached. The busy
 * flag is shared by these flows so that a second tap cannot start an overlapping one.
 */
package com.prilara.app.ui.cloudpc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.UserApi;
import com.prilara.app.network.model.UserProfile;
import com.prilara.app.ui.common.V7Dialogs;
import com.prilara.app.ui.games.AppLogoBinder;
import com.prilara.app.ui.games.QuickAppsPrefs;
import com.prilara.app.ui.mall.GameMallActivity;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;
import com.prilara.app.ui.remoteplay.RemotePlaySoftPark;
import com.prilara.app.ui.wallet.CreatorPointsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 云电脑 Tab：远程时长、包月入口、挂机恢复与排队分配、快捷启动。 */
public class CloudPcFragment extends Fragment {

    private TextView textStatus;
    private TextView pillCloud;
    private TextView textCloudName;
    private TextView textCloudDuration;
    private TextView badgeCloudDuration;
    private LinearLayout gridQuick;
    private View panelDrive;
    /**
     * Set while a start, release or assignment flow is running and cleared on every exit path
     * before the UI is updated; startCloud and the release methods return at once while it is
     * true, and refreshIdleMachines leaves the status text alone so it does not overwrite progress
     * messages.
     */
    private boolean busy;
    private long capacityReqSeq;
    /**
     * Last successful queue poll result, written by waitQueueAssigned on the worker thread and
     * read by doAssignCloud right after, so the assigned session's fields, such as machineLabel,
     * come from the poll and not from the first enqueue reply.
     */
    private RemotePlayCloudClient.QueueResult lastQueueResult;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_pc, container, false);
    }

    /**
     * Binds the card views and wires every entry point; each lookup is null-checked, so a view
     * that is not found simply gets no listener.
     */
    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textStatus = view.findViewById(R.id.text_cloud_status);
        pillCloud = view.findViewById(R.id.pill_cloud);
        textCloudName = view.findViewById(R.id.text_cloud_name);
        textCloudDuration = view.findViewById(R.id.text_cloud_duration);
        badgeCloudDuration = view.findViewById(R.id.badge_cloud_duration);
        gridQuick = view.findViewById(R.id.grid_cloud_quick);
        panelDrive = view.findViewById(R.id.panel_drive);
        // Filled from the cache at once so the time card is not blank while onResume's server
        // request is in flight.
        applyCachedCloudDuration();

        view.findViewById(R.id.btn_wallet).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), CreatorPointsActivity.class)));

        View btnEnter = view.findViewById(R.id.btn_cloud_enter);
        // The enter button, the hourly boot button, the 1060 card and the quick-launch items all
        // go through startCloud with the same "tier_1060" tier, so the parked-session check always
        // runs first.
        if (btnEnter != null) btnEnter.setOnClickListener(v -> startCloud("tier_1060"));
        // Tapping the status pill or the machine name only re-reads login state; it does not query
        // machines.
        if (pillCloud != null) pillCloud.setOnClickListener(v -> refreshIdleMachines());
        if (textCloudName != null) textCloudName.setOnClickListener(v -> refreshIdleMachines());

        View btnAlt = view.findViewById(R.id.btn_boot_hourly);
        if (btnAlt != null) btnAlt.setOnClickListener(v -> startCloud("tier_1060"));
        View btnMonth = view.findViewById(R.id.btn_boot_monthly);
        if (btnMonth != null) btnMonth.setOnClickListener(v -> openMonthlyMembership());
        View btnFiles = view.findViewById(R.id.btn_cloud_files);
        if (btnFiles != null) btnFiles.setOnClickListener(v ->
                Toast.makeText(requireContext(),
                        "文件传输 / 云硬盘：开机后可用", Toast.LENGTH_SHORT).show());
        View btnWatch = view.findViewById(R.id.btn_cloud_watch);
        if (btnWatch != null) btnWatch.setOnClickListener(v ->
                Toast.makeText(requireContext(),
                        "观看模式：开机进入后可只看不操控", Toast.LENGTH_SHORT).show());
        View btnMore = view.findViewById(R.id.btn_cloud_more);
        if (btnMore != null) btnMore.setOnClickListener(v -> showMoreSheet());

        View btnManage = view.findViewById(R.id.btn_cloud_manage);
        if (btnManage != null) btnManage.setOnClickListener(v -> openCloudPickAdd());

        View card1060 = view.findViewById(R.id.card_tier_1060);
        if (card1060 != null) card1060.setOnClickListener(v -> startCloud("tier_1060"));
        View card5060 = view.findViewById(R.id.card_tier_5060);
        // The 5060 tier card is always hidden here, so only the 1060 and monthly cards are
        // reachable.
        if (card5060 != null) card5060.setVisibility(View.GONE);
        View cardMonth = view.findViewById(R.id.card_tier_monthly);
        if (cardMonth != null) cardMonth.setOnClickListener(v -> openMonthlyMembership());
    }

    /**
     * Runs on every return to the tab, so a login, a change to the quick apps or a recharge made
     * in another screen shows up without reopening the fragment.
     */
    @Override public void onResume() {
        super.onResume();
        renderQuickApps();
        refreshIdleMachines();
        refreshCloudDurationFromServer();
    }

    /** 首屏用缓存时长，避免等网络请求才显示。 */
    private void applyCachedCloudDuration() {
        // The isAdded check matters because this is also called from the Retrofit failure
        // callback, which can fire after the fragment has been detached.
        if (!isAdded() || textCloudDuration == null) return;
        int balance = 0;
        int free = 0;
        int effective = 0;
        try {
            // Mode 0 is MODE_PRIVATE; the file name and the three keys must match the ones written
            // in refreshCloudDurationFromServer. Missing keys or any exception leave all three
            // values at 0, and the card then shows "0 小时".
            SharedPreferences sp = requireContext().getSharedPreferences("cloud_pc_wallet_v1", 0);
            balance = sp.getInt("balance_seconds", 0);
            free = sp.getInt("free_seconds", 0);
            effective = sp.getInt("effective_seconds", 0);
        } catch (Throwable ignore) { }
        setCloudDurationUi(balance, free, effective);
    }

    /**
     * Formats the remaining time. A positive effective value wins; otherwise balance and free
     * seconds are summed with negatives clamped to 0. For example, effective 0, balance 5400 and
     * free -10 give 5400 s, which is 1.5 h, shown as "1.5 小时". 1800 s shows "30 分钟", and 59 s
     * shows "0 分钟" because of integer division.
     */
    private void setCloudDurationUi(int balanceSeconds, int freeSeconds, int effectiveSeconds) {
        if (textCloudDuration == null) return;
        int totalSeconds = effectiveSeconds > 0
                ? effectiveSeconds
                : Math.max(0, balanceSeconds) + Math.max(0, freeSeconds);
        if (totalSeconds <= 0) {
            textCloudDuration.setText("0 小时");
        } else if (totalSeconds < 3600) {
            textCloudDuration.setText((totalSeconds / 60) + " 分钟");
        } else {
            double hours = totalSeconds / 3600.0;
            // Rounds to a whole hour when within 0.05 h: 7320 s is 2.033 h, shown as "2 小时", while
            // 5400 s keeps one decimal. Locale.US keeps the decimal point a dot.
            String hourLabel = Math.abs(hours - Math.round(hours)) < 0.05
                    ? Math.round(hours) + " 小时"
                    : String.format(Locale.US, "%.1f 小时", hours);
            textCloudDuration.setText(hourLabel);
        }
        // The badge is always hidden whatever the amount.
        if (badgeCloudDuration != null) {
            badgeCloudDuration.setVisibility(View.GONE);
        }
    }

    /** 已登录则拉取远程时长、写入缓存并更新卡片；未登录显示 0。 */
    private void refreshCloudDurationFromServer() {
        if (!isAdded()) return;
        try {
            // With no stored access token the card is set to zero and no request is made; the
            // cache is left untouched.
            String token = new TokenStore(requireContext()).getAccessToken();
            if (TextUtils.isEmpty(token)) {
                setCloudDurationUi(0, 0, 0);
                return;
            }
            ApiClient.get(requireContext(), token).create(UserApi.class)
                    .getUserProfile()
                    .enqueue(new Callback<UserProfile>() {
                        @Override
                        public void onResponse(Call<UserProfile> call,
                                               Response<UserProfile> response) {
                            // Retrofit on Android delivers this callback on the main thread, but
                            // the fragment may have left in the meantime, so detached or
                            // empty-body responses are dropped.
                            if (!isAdded() || response.body() == null) return;
                            UserProfile p = response.body();
                            // Prefers the cloud PC balance and falls back to the remote play
                            // balance when the former is null; each field is clamped to at least 0
                            // so that negative server values never reach the UI or the cache.
                            Integer bal = p.cloudPcBalanceSeconds != null
                                    ? p.cloudPcBalanceSeconds : p.remotePlayBalanceSeconds;
                            int balance = bal != null ? Math.max(0, bal) : 0;
                            int free = p.cloudPcFreeSecondsRemaining != null
                                    ? Math.max(0, p.cloudPcFreeSecondsRemaining) : 0;
                            int effective = p.cloudPcEffectiveSeconds != null
                                    ? Math.max(0, p.cloudPcEffectiveSeconds) : 0;
                            try {
                                // The clamped values are cached before display so the next
                                // applyCachedCloudDuration (first paint or a network failure)
                                // shows the same numbers.
                                requireContext().getSharedPreferences("cloud_pc_wallet_v1", 0).edit()
                                        .putInt("balance_seconds", balance)
                                        .putInt("free_seconds", free)
                                        .putInt("effective_seconds", effective)
                                        .apply();
                            } catch (Throwable ignore) { }
                            setCloudDurationUi(balance, free, effective);
                        }

                        @Override
                        public void onFailure(Call<UserProfile> call, Throwable t) {
                            // On network failure the last cached values stay on screen instead of
                            // being reset to zero.
                            applyCachedCloudDuration();
                        }
                    });
        } catch (Throwable ignore) {
            // Errors thrown while building the request, for example by requireContext, also fall
            // back to the cache.
            applyCachedCloudDuration();
        }
    }

    /** 刷新登录状态提示（busy 时跳过状态文字以免覆盖按钮反馈）。 */
    private void refreshIdleMachines() {
        // Despite its name, this only updates the login pill and the idle status text from whether
        // a token is stored; it makes no network call.
        if (!isAdded()) return;
        if (pillCloud != null) {
            boolean loggedIn = !TextUtils.isEmpty(new TokenStore(requireContext()).getAccessToken());
            pillCloud.setText(loggedIn ? "● 排队就绪" : "● 未登录");
            pillCloud.setTextColor(requireContext().getColor(
                    loggedIn ? R.color.v7_success : R.color.v7_text3));
        }
        // Skipped while busy so progress messages such as "正在排队分配云电脑…" are not replaced.
        if (textStatus != null && !busy) {
            textStatus.setText("点上方进入云电脑 · 忙时自动排队");
        }
    }

    /**
     * Rebuilds the quick-launch row from scratch on each call (removeAllViews first), so repeated
     * onResume calls never duplicate items. Saved cloud apps come first, each followed in order,
     * and a fixed "+" tile is appended last.
     */
    private void renderQuickApps() {
        if (gridQuick == null || getContext() == null) return;
        gridQuick.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(requireContext());
        for (QuickAppsPrefs.AppItem app : QuickAppsPrefs.loadCloud(requireContext())) {
            // A quick-launch item cannot start its app directly; it shows a toast and runs the
            // normal start flow for the 1060 tier.
            addQlItem(inf, app.logo, app.name, v -> {
                Toast.makeText(requireContext(),
                        "启动「" + app.name + "」需先开机", Toast.LENGTH_SHORT).show();
                startCloud("tier_1060");
            });
        }
        // The add tile reuses the quick app layout with a "+" glyph instead of a logo and opens
        // the same picker as the manage button, which requires login.
        View add = inf.inflate(R.layout.item_quick_app, gridQuick, false);
        TextView icon = add.findViewById(R.id.text_ql_icon);
        TextView name = add.findViewById(R.id.text_ql_name);
        if (icon != null) {
            icon.setText("+");
            icon.setBackgroundResource(R.drawable.bg_ql_add);
            icon.setTextColor(requireContext().getColor(R.color.v7_text2));
        }
        if (name != null) name.setText("添加");
        add.setOnClickListener(v -> openCloudPickAdd());
        // Same 72dp width and 12dp end margin as addQlItem, so the add tile lines up with the app
        // tiles.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                dp(72), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(dp(12));
        gridQuick.addView(add, lp);
    }

    /**
     * Inflates one tile without attaching it (attachToRoot false) and then adds it with explicit
     * LinearLayout params. AppLogoBinder receives both the text and the image view plus "☁️" as
     * the fallback glyph.
     */
    private void addQlItem(LayoutInflater inf, String logo, String name, View.OnClickListener click) {
        View item = inf.inflate(R.layout.item_quick_app, gridQuick, false);
        TextView icon = item.findViewById(R.id.text_ql_icon);
        ImageView img = item.findViewById(R.id.img_ql_icon);
        TextView n = item.findViewById(R.id.text_ql_name);
        AppLogoBinder.bind(icon, img, logo, "☁️");
        if (n != null) n.setText(name);
        item.setOnClickListener(click);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                dp(72), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(dp(12));
        gridQuick.addView(item, lp);
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(72) is 198 px and dp(12) is 33 px.
     */
    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the game mall only when logged in; otherwise ensureLogin has already launched the
     * login screen.
     */
    private void openCloudPickAdd() {
        if (!ensureLogin()) return;
        startActivity(new Intent(requireContext(), GameMallActivity.class));
    }

    private void showHourlyPicker() {
        startCloud("tier_1060");
    }

    /**
     * Opens the wallet with the extra focus=cloud_month so that screen can point at the monthly
     * option; login is required first.
     */
    private void openMonthlyMembership() {
        if (!ensureLogin()) return;
        startActivity(new Intent(requireContext(), CreatorPointsActivity.class)
                .putExtra("focus", "cloud_month"));
    }

    /** 更多：云硬盘说明、钱包、刷新状态、进入云电脑 */
    private void showMoreSheet() {
        // The order of these entries defines the which indices handled below: 0 toggles the drive
        // panel, 1 opens the wallet, 2 refreshes status, 3 starts the cloud.
        String[] items = {
                "☁️ 云硬盘（全员 5G）",
                "💳 钱包：按量 / 包月 / 会员",
                "🔄 刷新状态",
                "▶️ 进入云电脑"
        };
        V7Dialogs.list(requireContext(), "云电脑 · 更多", null, items, which -> {
            if (which == 1) {
                startActivity(new Intent(requireContext(), CreatorPointsActivity.class));
            } else if (which == 2) {
                refreshIdleMachines();
            } else if (which == 3) {
                startCloud("tier_1060");
            } else if (which == 0 && panelDrive != null) {
                boolean show = panelDrive.getVisibility() != View.VISIBLE;
                panelDrive.setVisibility(show ? View.VISIBLE : View.GONE);
                Toast.makeText(requireContext(),
                        show ? "已展开云硬盘说明" : "已收起云硬盘", Toast.LENGTH_SHORT).show();
            }
        }, "关闭", null);
    }

    /**
     * Returns true only when a non-empty access token is stored. Otherwise it starts the login
     * flow for this fragment and returns false, so callers stop.
     */
    private boolean ensureLogin() {
        if (!TextUtils.isEmpty(new TokenStore(requireContext()).getAccessToken())) {
            return true;
        }
        LoginEntry.start(this);
        return false;
    }

    /**
     * 检测到一台挂机保留的云电脑，让用户选择：恢复它 / 释放后进入新云电脑 / 放弃挂机。
     */
    private void promptResumeParked(String parkSid, String tier) {
        // The token and backend base are captured when the dialog opens and reused by both release
        // choices.
        String token = new TokenStore(requireContext()).getAccessToken();
        String base = RemotePlayActivity.resolveBackendBase(requireContext().getApplicationContext());
        String[] items = {
                "▶️ 恢复此云电脑",
                "🖥️ 进入新云电脑",
                "🗑️ 放弃挂机"
        };
        V7Dialogs.list(requireContext(), "恢复挂机的云电脑",
                "检测到一台挂机保留的云电脑（持续计费中），可选择恢复或进入一台新云电脑：",
                items, which -> {
                    // Index 0 resumes the parked machine. Index 1 releases it and then assigns a
                    // new one. Any other index, which is the third item, releases it without
                    // entering.
                    if (which == 0) {
                        openParkedSessionInActivity(parkSid, tier);
                    } else if (which == 1) {
                        releaseParkedThen(parkSid, token, base, true, tier);
                    } else {
                        releaseParkedThen(parkSid, token, base, false, tier);
                    }
                }, "取消", null);
    }

    /** 释放一台挂机机（失败则先取消挂机再重试），成功后可选排队进新机。 */
    private void releaseParkedThen(String parkSid, String token, String base,
                                   boolean andEnterNew, String tier) {
        // Ignored while another flow is running, so a double tap cannot send two release
        // sequences.
        if (busy) return;
        busy = true;
        if (textStatus != null) {
            textStatus.setText(andEnterNew ? "正在释放旧挂机并分配新机…" : "正在放弃挂机…");
        }
        Context appCtx = requireContext().getApplicationContext();
        new Thread(() -> {
            boolean freed = false;
            String err = null;
            try {
                // A release counts as done only when the outcome is ok and its data is Boolean
                // TRUE. If not, the session is unparked (errors ignored) and ended once more. The
                // first error message is kept unless the second attempt returns its own.
                RemotePlayCloudClient.HttpOutcome r =
                        RemotePlayCloudClient.endSession(base, token, parkSid, true);
                freed = r != null && r.ok && Boolean.TRUE.equals(r.data);
                if (!freed) {
                    err = r != null && !TextUtils.isEmpty(r.errorMessage) ? r.errorMessage : "释放失败";
                    try { RemotePlayCloudClient.unparkSession(base, token, parkSid); } catch (Throwable ignore2) { }
                    r = RemotePlayCloudClient.endSession(base, token, parkSid, true);
                    freed = r != null && r.ok && Boolean.TRUE.equals(r.data);
                    if (!freed && r != null && !TextUtils.isEmpty(r.errorMessage)) err = r.errorMessage;
                }
            } catch (Throwable e) {
                err = e.getMessage();
            } finally {
                // The local parked record is removed in finally, so it is dropped even when the
                // server release failed; a later startCloud can still bring the session back from
                // the server list.
                try { RemotePlayActivity.removeParkedCloudSession(appCtx, parkSid); } catch (Throwable ignore) { }
            }
            boolean freedFinal = freed;
            String errFinal = err;
            ui(() -> {
                // The soft-park entry is discarded before the outcome is checked, whether or not
                // the release succeeded.
                RemotePlaySoftPark.discardAlive(parkSid);
                if (!isAdded()) { busy = false; return; }
                if (!freedFinal) {
                    busy = false;
                    if (textStatus != null) {
                        textStatus.setText("放弃挂机失败" + (errFinal != null ? "：" + errFinal : ""));
                    }
                    Toast.makeText(requireContext(),
                            "未能释放挂机节点，请重试" + (errFinal != null ? "（" + errFinal + "）" : ""),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // busy is cleared before enterNewCloud, which sets it again itself, because
                // enterNewCloud does not check the flag.
                if (andEnterNew) {
                    busy = false;
                    enterNewCloud(tier);
                } else {
                    busy = false;
                    if (textStatus != null) textStatus.setText("已放弃挂机");
                    Toast.makeText(requireContext(), "已放弃挂机，节点已释放", Toast.LENGTH_SHORT).show();
                }
            });
        }, "ybj-release-park").start();
    }

    /** 进入用户自己那台挂机云电脑；软挂机仍存活时直接切回，否则确认会话有效后重连。 */
    private void openParkedSessionInActivity(String parkSid, String tier) {
        // When a soft-parked activity is still alive, it is brought back to the front with
        // SOFT_PARK_RESUME, without any network check.
        if (RemotePlaySoftPark.isSoftParkAlive(parkSid)) {
            Intent it = new Intent(requireContext(), RemotePlayActivity.class);
            it.putExtra("SESSION_ID", parkSid);
            it.putExtra("VIEWER_INTENT", "rent");
            it.putExtra("SOFT_PARK_RESUME", true);
            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            if (textStatus != null) textStatus.setText("已秒恢复挂机云电脑");
            return;
        }
        final String token = new TokenStore(requireContext()).getAccessToken();
        final String base = RemotePlayActivity.resolveBackendBase(requireContext().getApplicationContext());
        // Posted through ui() even on the main thread; the text is applied on the next loop pass
        // and only if the fragment is still added.
        ui(() -> {
            if (textStatus != null) textStatus.setText("正在恢复挂机云电脑…");
        });
        new Thread(() -> {
            boolean ok = false;
            try {
                // Checks the session up to 3 times and sleeps 700 ms only between attempts, so a
                // dead session costs about 1.4 s of waiting plus three requests. A null outcome
                // throws inside the try, which leaves ok false. An interrupt stops the retries.
                for (int i = 0; i < 3 && !ok; i++) {
                    RemotePlayCloudClient.HttpOutcome o =
                            RemotePlayCloudClient.isSessionActive(base, token, parkSid);
                    ok = o.ok && Boolean.TRUE.equals(o.data);
                    if (!ok && i < 2) {
                        try {
                            Thread.sleep(700L);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            } catch (Throwable ignore) { }
            boolean finalOk = ok;
            ui(() -> {
                if (finalOk) {
                    Intent it = new Intent(requireContext(), RemotePlayActivity.class);
                    it.putExtra("SESSION_ID", parkSid);
                    it.putExtra("VIEWER_INTENT", "rent");
                    // A session confirmed on the server is reopened with FORCE_RECONNECT and
                    // RESUME_PARK, because no live soft-parked activity exists.
                    it.putExtra("FORCE_RECONNECT", true);
                    it.putExtra("RESUME_PARK", true);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } else {
                    // An invalid session is removed from the local list before startCloud runs
                    // again, so the merge there does not offer it a second time unless the server
                    // still lists it.
                    RemotePlayActivity.removeParkedCloudSession(
                            requireContext().getApplicationContext(), parkSid);
                    Toast.makeText(requireContext(),
                            "挂机会话已失效，将重新分配", Toast.LENGTH_SHORT).show();
                    startCloud(tier);
                }
            });
        }).start();
    }

    /** 多台挂机机时弹列表：点进某台、进新机、或放弃全部挂机。 */
    private void promptPickParkedCloud(List<String> parkSessions, String tier) {
        // The list holds one entry per parked session plus two actions. With 2 sessions the
        // indices are 0 and 1 for the machines, 2 for "release all and enter new" and 3 for
        // "release all only".
        String[] items = new String[parkSessions.size() + 2];
        for (int i = 0; i < parkSessions.size(); i++) {
            items[i] = "🖥️ 挂机云电脑 " + (i + 1);
        }
        items[parkSessions.size()] = "🖥️ 进入新云电脑（先释放全部挂机）";
        items[parkSessions.size() + 1] = "🗑️ 放弃全部挂机";
        final String token = new TokenStore(requireContext()).getAccessToken();
        final String base = RemotePlayActivity.resolveBackendBase(requireContext().getApplicationContext());
        // An empty tier falls back to "tier_1060", the same default used by startCloud and
        // enterNewCloud.
        String t = TextUtils.isEmpty(tier) ? "tier_1060" : tier;
        V7Dialogs.list(requireContext(), "恢复挂机的云电脑",
                "检测到 " + parkSessions.size() + " 台挂机保留的云电脑（持续计费中），选择恢复一台、进新机或全部放弃：",
                items, which -> {
                    if (which < parkSessions.size()) {
                        openParkedSessionInActivity(parkSessions.get(which), t);
                    } else if (which == parkSessions.size()) {
                        releaseAllParkedThen(parkSessions, token, base, true, t);
                    } else {
                        releaseAllParkedThen(parkSessions, token, base, false, t);
                    }
                }, "取消", null);
    }

    /** 释放全部挂机 sessionId，成功后可选进新机。 */
    private void releaseAllParkedThen(List<String> parkSessions, String token, String base,
                                      boolean andEnterNew, String tier) {
        // Does nothing for a null or empty list or while busy, and then busy stays unchanged.
        if (busy || parkSessions == null || parkSessions.isEmpty()) return;
        busy = true;
        if (textStatus != null) {
            textStatus.setText(andEnterNew ? "正在释放全部挂机并分配新机…" : "正在放弃全部挂机…");
        }
        Context appCtx = requireContext().getApplicationContext();
        new Thread(() -> {
            int failed = 0;
            // Releases sessions one after another on this single thread, using the same end,
            // unpark and end-again sequence as releaseParkedThen. Empty ids are skipped without
            // counting as failures. Each local record is removed whatever the result.
            for (String sid : parkSessions) {
                if (TextUtils.isEmpty(sid)) continue;
                boolean freed = false;
                try {
                    RemotePlayCloudClient.HttpOutcome r =
                            RemotePlayCloudClient.endSession(base, token, sid, true);
                    freed = r != null && r.ok && Boolean.TRUE.equals(r.data);
                    if (!freed) {
                        try { RemotePlayCloudClient.unparkSession(base, token, sid); } catch (Throwable ignore2) { }
                        r = RemotePlayCloudClient.endSession(base, token, sid, true);
                        freed = r != null && r.ok && Boolean.TRUE.equals(r.data);
                    }
                } catch (Throwable ignore) { }
                try { RemotePlayActivity.removeParkedCloudSession(appCtx, sid); } catch (Throwable ignore3) { }
                if (!freed) failed++;
            }
            int failedFinal = failed;
            // All soft-park entries are discarded first. A single failed release blocks entering a
            // new machine, and the toast gives the failure count, for example "有 1 台挂机未能释放".
            ui(() -> {
                for (String sid : parkSessions) {
                    if (!TextUtils.isEmpty(sid)) RemotePlaySoftPark.discardAlive(sid);
                }
                if (!isAdded()) { busy = false; return; }
                if (failedFinal > 0) {
                    busy = false;
                    Toast.makeText(requireContext(),
                            "有 " + failedFinal + " 台挂机未能释放，请重试",
                            Toast.LENGTH_LONG).show();
                    if (textStatus != null) textStatus.setText("部分挂机释放失败");
                    return;
                }
                if (andEnterNew) {
                    busy = false;
                    enterNewCloud(tier);
                } else {
                    busy = false;
                    if (textStatus != null) textStatus.setText("已放弃全部挂机");
                    Toast.makeText(requireContext(), "已放弃全部挂机", Toast.LENGTH_SHORT).show();
                }
            });
        }, "ybj-release-all-park").start();
    }

    /** 进入云电脑：先合并本地与服务端的挂机会话，有则询问续接 / 进新机；无则直接进新机。 */
    private void startCloud(String tier) {
        // Requires login and no running flow. busy covers only the parked-session lookup here and
        // is cleared in the posted callback before any dialog or assignment starts.
        if (!ensureLogin() || busy) return;
        busy = true;
        if (textStatus != null) textStatus.setText("正在检查挂机云电脑…");
        Context appCtx = requireContext().getApplicationContext();
        String token = new TokenStore(appCtx).getAccessToken();
        String base = RemotePlayActivity.resolveBackendBase(appCtx);
        String t = TextUtils.isEmpty(tier) ? "tier_1060" : tier;
        new Thread(() -> {
            // Merges locally recorded parked sessions with the server's parked rent sessions,
            // without duplicates. Each server id is also stored locally. If the server fetch
            // fails, only the local list is used.
            List<String> parkSessions = new ArrayList<>(RemotePlayActivity.getParkedCloudSessions(appCtx));
            try {
                for (String sid : RemotePlayCloudClient.fetchParkedRentSessions(base, token)) {
                    if (!parkSessions.contains(sid)) parkSessions.add(sid);
                    RemotePlayActivity.addParkedCloudSession(appCtx, sid);
                }
            } catch (Throwable ignore) { }
            ui(() -> {
                busy = false;
                if (!isAdded()) return;
                // One parked session gives the three-option resume dialog, several give the
                // picker, and none goes straight to assigning a new machine.
                if (parkSessions.size() == 1) {
                    promptResumeParked(parkSessions.get(0), t);
                } else if (parkSessions.size() > 1) {
                    promptPickParkedCloud(parkSessions, t);
                } else {
                    enterNewCloud(t);
                }
            });
        }).start();
    }

    /** 进入新的云电脑：刷新登录、检查远程时长后分配。 */
    private void enterNewCloud(String tier) {
        // Sets busy without checking it, so callers must have cleared it; every failure path below
        // resets it through ui().
        busy = true;
        if (textStatus != null) textStatus.setText("正在排队分配云电脑…");
        Context appCtx = requireContext().getApplicationContext();
        final String base = RemotePlayActivity.resolveBackendBase(appCtx);
        final String t = TextUtils.isEmpty(tier) ? "tier_1060" : tier;

        new Thread(() -> {
            try {
                String token = new TokenStore(appCtx).getAccessToken();
                // Tries a token refresh first and falls back to the stored token. Only when both
                // are empty is the user sent to login.
                String fresh = RemotePlayCloudClient.refreshAccessToken(appCtx, base);
                if (!TextUtils.isEmpty(fresh)) token = fresh;
                if (TextUtils.isEmpty(token)) {
                    ui(() -> {
                        busy = false;
                        showAuthExpiredAndLogin("登录已过期，请重新登录");
                    });
                    return;
                }
                // 时长不足一分钟时引导充值，不再分配。
                RemotePlayCloudClient.WalletInfo w = RemotePlayCloudClient.fetchWallet(base, token);
                // Fewer than 60 effective seconds stops assignment and opens the wallet. A null
                // wallet result is not treated as a shortage, and assignment goes ahead.
                if (w != null && w.effectiveSeconds < 60L) {
                    ui(() -> {
                        busy = false;
                        if (textStatus != null) textStatus.setText("远程时长不足，请先充值酱币");
                        Toast.makeText(requireContext(), "时长不足，请充值", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(requireContext(), CreatorPointsActivity.class));
                    });
                    return;
                }
                // 以 poolType=ai 分配云节点
                doAssignCloud(t, "ai", null, token, base, appCtx);
            } catch (Exception e) {
                ui(() -> {
                    busy = false;
                    String msg = friendlyCloudError(e.getMessage());
                    if (RemotePlayCloudClient.isAuthExpiredMessage(msg)) {
                        showAuthExpiredAndLogin(msg);
                        return;
                    }
                    if (textStatus != null) textStatus.setText(msg);
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /** 无挂机会话 → 分配云电脑（必要时排队）并进入会话页。 */
    private void doAssignCloud(String tier, String machineType, String machineTypeLabel,
                               String token, String base, Context appCtx) {
        // Runs on a worker thread and blocks through capacity check, enqueue, optional queue
        // polling and the offer wait. Each exit posts a UI update that clears busy.
        try {
            String useToken = token;
            RemotePlayCloudClient.CapacityFetchResult capRes =
                    RemotePlayCloudClient.fetchPoolCapacity(base, useToken, machineType, true);
            // A 401 triggers one token refresh and one retry; if the refresh returns nothing, the
            // 401 stands and the user is sent to login below.
            if (capRes != null && capRes.httpCode == 401) {
                String fresh = RemotePlayCloudClient.refreshAccessToken(appCtx, base);
                if (!TextUtils.isEmpty(fresh)) {
                    useToken = fresh;
                    capRes = RemotePlayCloudClient.fetchPoolCapacity(base, useToken, machineType, true);
                }
            }
            if (capRes != null && capRes.httpCode == 401) {
                ui(() -> {
                    busy = false;
                    showAuthExpiredAndLogin("登录已过期，请重新登录");
                });
                return;
            }
            // Stops only when the capacity is known and its total is 0 or less. A null result or a
            // null capacity lets the enqueue go ahead.
            if (capRes != null && capRes.capacity != null && capRes.capacity.total <= 0) {
                ui(() -> {
                    busy = false;
                    String msg = "暂无在线云节点。请确认云电脑已用「云节点模式」启动（REMOTE_PLAY_NODE_AGENT=1，poolType=ai），并保持心跳。";
                    if (textStatus != null) textStatus.setText(msg);
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                });
                return;
            }
            RemotePlayCloudClient.HttpOutcome out =
                    RemotePlayCloudClient.enqueueCloud(base, useToken, tier, machineType,
                            machineTypeLabel);
            // Same single refresh-and-retry for the enqueue. useToken then carries the fresh token
            // into queue polling and the offer wait.
            if (out != null && out.status == 401) {
                String fresh = RemotePlayCloudClient.refreshAccessToken(appCtx, base);
                if (!TextUtils.isEmpty(fresh)) {
                    out = RemotePlayCloudClient.enqueueCloud(base, fresh, tier, machineType,
                            machineTypeLabel);
                    useToken = fresh;
                }
            }
            if (out == null || !out.ok || out.data == null) {
                // With no server message the fallback names the HTTP status, or -1 when there is
                // no outcome at all, for example "分配失败（HTTP 503）". A 401 or an auth-expired
                // message goes to the login flow instead of a toast.
                String em = out != null && !TextUtils.isEmpty(out.errorMessage)
                        ? out.errorMessage
                        : "分配失败（HTTP " + (out != null ? out.status : -1) + "）";
                final String failMsg = friendlyCloudError(em);
                final boolean authFailed = out != null && out.status == 401
                        || RemotePlayCloudClient.isAuthExpiredMessage(failMsg);
                ui(() -> {
                    busy = false;
                    if (authFailed) {
                        showAuthExpiredAndLogin(failMsg);
                        return;
                    }
                    if (textStatus != null) textStatus.setText(failMsg);
                    Toast.makeText(requireContext(), failMsg, Toast.LENGTH_LONG).show();
                });
                return;
            }
            RemotePlayCloudClient.QueueResult data = (RemotePlayCloudClient.QueueResult) out.data;
            String sid = data.sessionId;
            // Queue polling starts only when there is no session id and the reply is queued with a
            // ticket; a queued reply without a ticket falls through to the "not assigned" error.
            if (TextUtils.isEmpty(sid) && data.queued && !TextUtils.isEmpty(data.queueTicket)) {
                String ticket = data.queueTicket;
                Integer qRank = data.queueRank;
                // cancelled is set from dialog callbacks on the main thread and read by the
                // polling loop on this thread, hence the AtomicBoolean. The one-slot arrays let
                // the lambdas publish the dialog and the error message.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                AlertDialog[] dialogs = new AlertDialog[1];
                String[] queueErr = new String[1];
                ui(() -> {
                    if (textStatus != null) textStatus.setText("排队中…");
                    // Every way of leaving the dialog (the member button, cancel, back or outside
                    // tap) marks the queue cancelled; the member button also opens the wallet.
                    dialogs[0] = new AlertDialog.Builder(requireContext())
                            .setTitle("排队中")
                            .setMessage(queueMsg(qRank))
                            .setPositiveButton("开通会员 · 优先",
                                    (d, w) -> {
                                        cancelled.set(true);
                                        d.dismiss();
                                        startActivity(new Intent(requireContext(),
                                                CreatorPointsActivity.class));
                                    })
                            .setNegativeButton("取消排队",
                                    (d, w) -> { cancelled.set(true); d.dismiss(); })
                            .setCancelable(true)
                            .setOnCancelListener(d -> cancelled.set(true))
                            .create();
                    dialogs[0].show();
                });
                // Blocks here until assigned, cancelled, timed out, ended by the server or
                // detached. The dialog is built asynchronously, so early polls may see dialogs[0]
                // still null.
                sid = waitQueueAssigned(base, useToken, ticket, cancelled, dialogs, queueErr);
                if (!TextUtils.isEmpty(sid) && lastQueueResult != null) data = lastQueueResult;
                ui(() -> { if (dialogs[0] != null && dialogs[0].isShowing()) dialogs[0].dismiss(); });
                if (TextUtils.isEmpty(sid)) {
                    // An unassigned ticket is always cancelled on the server, including after a
                    // timeout or detach. The status then tells apart a user cancel, a polling
                    // error and any other exit.
                    RemotePlayCloudClient.cancelQueueTicket(base, useToken, ticket);
                    ui(() -> {
                        busy = false;
                        if (cancelled.get()) {
                            if (textStatus != null) textStatus.setText("已取消排队");
                        } else if (queueErr[0] != null) {
                            if (textStatus != null) textStatus.setText(queueErr[0]);
                            Toast.makeText(requireContext(), queueErr[0], Toast.LENGTH_LONG).show();
                        } else {
                            if (textStatus != null) textStatus.setText("已退出排队");
                        }
                    });
                    return;
                }
            }
            String assignedSid = sid;
            if (TextUtils.isEmpty(assignedSid)) {
                final String err = "未分配到云电脑：当前排队未匹配到空闲机器，请稍后重试";
                ui(() -> {
                    busy = false;
                    if (textStatus != null) textStatus.setText(err);
                    Toast.makeText(requireContext(), err, Toast.LENGTH_LONG).show();
                });
                return;
            }
            // An assignment whose machine label counts as sandbox is not entered; the user is
            // asked to retry.
            if (RemotePlayCloudClient.isSandboxMachineLabel(data.machineLabel)) {
                ui(() -> {
                    busy = false;
                    Toast.makeText(requireContext(), "当前仅测试节点空闲，请稍后再试", Toast.LENGTH_LONG).show();
                });
                return;
            }
            long offerStart = System.currentTimeMillis();
            boolean offerReadyTmp = false;
            try {
                // Waits up to 30 s for a fresh PC offer on the session; an exception counts as not
                // ready. The elapsed time is logged either way.
                offerReadyTmp = RemotePlayCloudClient.waitForFreshSessionPcOffer(
                        base, useToken, assignedSid,
                        30_000L, 30_000L);
            } catch (Throwable ignore) { }
            long offerMs = System.currentTimeMillis() - offerStart;
            Log.i("CloudPcFragment",
                    "offer wait done ms=" + offerMs + " offerReady=" + offerReadyTmp + " sid=" + assignedSid);
            final boolean offerReady = offerReadyTmp;
            ui(() -> {
                busy = false;
                // The session opens whether or not the offer arrived; offerReady is passed along
                // and also picks the status text.
                RemotePlayActivity.openRentCloudSession(requireContext(), assignedSid, offerReady);
                if (textStatus != null) {
                    textStatus.setText(offerReady ? "正在进入云电脑…" : "正在连接云电脑…");
                }
            });
        } catch (Exception e) {
            ui(() -> {
                busy = false;
                String msg = friendlyCloudError(e.getMessage());
                if (RemotePlayCloudClient.isAuthExpiredMessage(msg)) {
                    showAuthExpiredAndLogin(msg);
                    return;
                }
                if (textStatus != null) textStatus.setText(msg);
                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Turns raw error text into a user message. Null or blank text gives "网络错误". Auth-expired text
     * gives the re-login message. Text that is not a JSON object with a "msg" key is returned
     * trimmed. For {"msg":"no node"} it returns "no node". An empty msg, or JSON that fails to
     * parse, gives the generic retry message.
     */
    private static String friendlyCloudError(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "网络错误";
        String msg = raw.trim();
        if (RemotePlayCloudClient.isAuthExpiredMessage(msg)
                || msg.toLowerCase(Locale.ROOT).contains("token has expired")) {
            return "登录已过期，请重新登录";
        }
        if (!msg.startsWith("{") || !msg.contains("\"msg\"")) return msg;
        try {
            JSONObject o = new JSONObject(msg);
            String wireMsg = o.optString("msg", "").trim();
            if (!wireMsg.isEmpty()) {
                // Any msg mentioning "token", in any letter case, is treated as an expired login.
                if (wireMsg.toLowerCase(Locale.ROOT).contains("token")) return "登录已过期，请重新登录";
                return wireMsg;
            }
        } catch (Exception ignore) { }
        return "请求失败，请稍后重试";
    }

    /**
     * Shows the message, clears the stored tokens, sets the pill to logged out and starts login,
     * so the next onResume and ensureLogin both see a signed-out state.
     */
    private void showAuthExpiredAndLogin(String msg) {
        if (TextUtils.isEmpty(msg)) msg = "登录已过期，请重新登录";
        if (textStatus != null) textStatus.setText(msg);
        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
        try {
            new TokenStore(requireContext()).clear();
        } catch (Throwable ignore) { }
        if (pillCloud != null) {
            pillCloud.setText("● 未登录");
            pillCloud.setTextColor(requireContext().getColor(R.color.v7_text3));
        }
        LoginEntry.start(this);
    }

    /** 阻塞轮询排队 ticket，直到分配到 sessionId 或取消/结束。 */
    private String waitQueueAssigned(String base, String token, String ticket,
                                     AtomicBoolean cancelled,
                                     AlertDialog[] dialogs,
                                     String[] errOut) {
        // The loop ends when cancelled, when the fragment detaches (returning null) or after 180 s
        // in total. Each pass sleeps about 1 s, so at most around 180 polls are made.
        long started = System.currentTimeMillis();
        while (!cancelled.get() && isAdded()) {
            if (System.currentTimeMillis() - started > 180_000) {
                errOut[0] = "排队超时，请稍后重试或开通会员优先";
                return null;
            }
            try {
                RemotePlayCloudClient.HttpOutcome p =
                        RemotePlayCloudClient.pollQueueTicket(base, token, ticket);
                // Success requires an ok outcome whose QueueResult has a session id; that result
                // is kept in lastQueueResult for the caller.
                if (p != null && p.ok && p.data != null
                        && !TextUtils.isEmpty(((RemotePlayCloudClient.QueueResult) p.data).sessionId)) {
                    lastQueueResult = (RemotePlayCloudClient.QueueResult) p.data;
                    return ((RemotePlayCloudClient.QueueResult) p.data).sessionId;
                }
                if (p != null && !p.ok) {
                    // A not-ok outcome with status 200, 403 or 404 ends the queue at once with the
                    // server message or "排队已结束". Other not-ok statuses are treated as network
                    // trouble and retried after 1 s.
                    boolean terminal = p.status == 200 || p.status == 404 || p.status == 403;
                    if (terminal) {
                        errOut[0] = TextUtils.isEmpty(p.errorMessage) ? "排队已结束" : p.errorMessage;
                        return null;
                    }
                    ui(() -> {
                        if (dialogs[0] != null && dialogs[0].isShowing()) {
                            dialogs[0].setMessage(queueMsg(null) + "\n\n网络波动，正在重试…");
                        }
                        if (textStatus != null) textStatus.setText("排队中 · 网络重试…");
                    });
                    Thread.sleep(1000L);
                    continue;
                }
                // A pending ticket updates the rank in both the dialog and the status line; an
                // unknown rank shows "—".
                final Integer rank = p != null && p.data != null
                        ? ((RemotePlayCloudClient.QueueResult) p.data).queueRank : null;
                ui(() -> {
                    if (dialogs[0] != null && dialogs[0].isShowing()) {
                        dialogs[0].setMessage(queueMsg(rank));
                    }
                    if (textStatus != null) {
                        textStatus.setText("排队中第 " + (rank == null ? "—" : rank) + " 位…");
                    }
                });
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return null;
            } catch (Exception e) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignore2) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds the queue dialog text. Null gives a generic waiting text, 1 or less gives "next up".
     * For example, rank 3 gives "当前第 3 位" with 2 people ahead.
     */
    private String queueMsg(Integer rank) {
        if (rank == null) {
            return "正在为你排队…\n\n开通会员可优先进入会员区，更快上机。";
        }
        int r = rank;
        if (r <= 1) {
            return "当前第 1 位 · 马上轮到您\n\n正在为您分配云电脑…";
        }
        return "当前第 " + r + " 位\n前方还有 " + (r - 1) + " 人\n\n开通会员可优先进入会员区，更快上机。";
    }

    /**
     * Posts to the main thread only while the fragment is added and checks again before running,
     * because it may detach between posting and execution; in that case the runnable is silently
     * dropped.
     */
    private void ui(Runnable r) {
        if (!isAdded()) return;
        requireActivity().runOnUiThread(() -> {
            if (isAdded()) r.run();
        });
    }
}
