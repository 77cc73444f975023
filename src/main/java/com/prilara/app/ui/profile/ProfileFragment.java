/*
 * Builds the profile tab: it inflates the layout, binds views that may be missing and checks each
 * for null, wires the menu rows to other screens, and shows the nickname, avatar, trial-voucher
 * count, daily check-in progress and cloud-PC time balance. Each onResume first reloads the cached
 * cloud-PC seconds from shared preferences. It then queues a network profile fetch and redraws the
 * locally stored identity, the authorization card and the voucher wallet. When the fetch succeeds
 * it writes the server values into the voucher store, the identity manager and the cloud-PC
 * preferences, then redraws the same views, so cached values show first and server values replace
 * them. Async callbacks check isAdded before touching views or requireContext, because the
 * fragment may be detached by the time they run.
 */
package com.prilara.app.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.model.UserProfile;
import com.prilara.app.ui.agents.MyAgentsActivity;
import com.prilara.app.ui.developer.DeveloperActivity;
import com.prilara.app.ui.mall.TrialVoucherStore;
import com.prilara.app.ui.orders.OrdersActivity;
import com.prilara.app.ui.settings.AccountSecurityActivity;
import com.prilara.app.ui.settings.FeedbackActivity;
import com.prilara.app.ui.settings.NotificationsPermissionsActivity;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;
import com.prilara.app.util.LlmUpstreamStore;
import com.prilara.app.util.OfficialAuthStatusHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 「我的」页：个人资料、试玩券、云电脑余额与设置入口。
 */
public class ProfileFragment extends Fragment {

    /**
     * Top-bar buttons. Notifications opens the system notification settings for this app package;
     * settings opens the account security screen.
     */
    private ImageButton btnNotifications;
    private ImageButton btnSettings;

    /**
     * Profile header views. Any of them may be null if the layout lacks the id, so every use below
     * checks for null first.
     */
    private ImageView imgAvatar;
    private TextView textNickname;
    private TextView textUid;
    private TextView textAuthStatus;
    private View btnEditProfile;
    private View cardProfile;
    private View cardAuthStatus;

    /**
     * Menu rows bound in bindViews and wired in setupClickListeners. Some are hidden right after
     * wiring by hideComplianceSensitiveRows.
     */
    private View rowCreatorPoints;
    private View rowMyOrders;
    private View rowMySkills;
    private View rowMaterialLibrary;
    private View rowDeviceManagement;
    private View rowRemotePlay;
    private View rowAccountSecurity;
    private View rowFeedback;
    private View rowNotificationsPermissions;
    private View rowPrivacyPolicy;
    private View rowLogout;

    /**
     * Trial voucher card views. They are bound in setupTrialWallet rather than bindViews and
     * redrawn by refreshTrialWallet and refreshCheckinUi.
     */
    private TextView textTrialBalance;
    private TextView btnTrialClaim;
    private TextView btnTrialCheckin;
    private TextView btnTrialDetail;

    /** 云电脑余额（秒；展示时换算为分钟/小时） */
    private int cloudPcBalanceSeconds = 0;
    /**
     * Free seconds still left, cached under "free_seconds". They are added to the paid balance
     * only when no positive effective total is known.
     */
    private int cloudPcFreeSeconds = 0;
    /**
     * Server-computed total seconds, cached under "effective_seconds". When above zero, this value
     * alone decides the shown balance.
     */
    private int cloudPcEffectiveSeconds = 0;
    private TextView textCloudPcBalance;
    /**
     * Button that switches the host activity's bottom navigation to the cloud-PC tab.
     */
    private android.view.View btnCloudPcWallet;

    /** 礼物角标与新手礼包卡片 */
    private TextView badgeTrialGift, badgeCloudGift;
    /**
     * Newbie-pack card, dimmed to alpha 0.72 once the pack has been claimed.
     */
    private View cardTrialClaim;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework attaches the returned root to the
        // container.
        View root = inflater.inflate(R.layout.fragment_profile_v7, container, false);
        // Views must be bound before listeners are set, since setupClickListeners only wires
        // non-null fields and hides rows through those same fields.
        bindViews(root);
        setupClickListeners();
        // Finds the voucher views here so they are ready when onResume calls refreshTrialWallet;
        // onCreateView runs before onResume in the fragment lifecycle.
        setupTrialWallet(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从本地缓存恢复云电脑余额
        try {
            // Restores the cloud-PC seconds last saved by fetchAndApplyUserProfile, so
            // refreshTrialWallet below can show a value before the network answers. On any error
            // all three fall back to zero, which the balance text shows as "0 小时".
            android.content.SharedPreferences sp = requireContext().getSharedPreferences("cloud_pc_wallet_v1", android.content.Context.MODE_PRIVATE);
            cloudPcBalanceSeconds = sp.getInt("balance_seconds", 0);
            cloudPcFreeSeconds = sp.getInt("free_seconds", 0);
            cloudPcEffectiveSeconds = sp.getInt("effective_seconds", 0);
        } catch (Throwable ignored) {
            cloudPcBalanceSeconds = 0;
            cloudPcFreeSeconds = 0;
            cloudPcEffectiveSeconds = 0;
        }
        // Queues the async profile fetch and draws the locally stored identity at once. The
        // fetch's success path later redraws both the profile and the wallet.
        refreshUserProfile();
        refreshAuthStatusCard();
        refreshTrialWallet();
    }

    private void bindViews(@NonNull View root) {
        btnNotifications = root.findViewById(R.id.btn_notifications);
        btnSettings = root.findViewById(R.id.btn_settings);

        imgAvatar = root.findViewById(R.id.img_avatar);
        textNickname = root.findViewById(R.id.text_nickname);
        textUid = root.findViewById(R.id.text_uid);
        textAuthStatus = root.findViewById(R.id.text_auth_status);
        btnEditProfile = root.findViewById(R.id.btn_edit_profile);
        cardProfile = root.findViewById(R.id.card_profile);
        cardAuthStatus = root.findViewById(R.id.card_auth_status);

        rowCreatorPoints = root.findViewById(R.id.row_creator_points);
        rowMyOrders = root.findViewById(R.id.row_my_orders);
        rowMySkills = root.findViewById(R.id.row_my_skills);
        rowMaterialLibrary = root.findViewById(R.id.row_material_library);
        rowDeviceManagement = root.findViewById(R.id.row_device_management);
        rowRemotePlay = root.findViewById(R.id.row_remote_play);
        rowAccountSecurity = root.findViewById(R.id.row_account_security);
        rowFeedback = root.findViewById(R.id.row_feedback);
        rowNotificationsPermissions = root.findViewById(R.id.row_notifications_permissions);
        rowPrivacyPolicy = root.findViewById(R.id.row_privacy_policy);
        rowLogout = root.findViewById(R.id.row_logout);

        // The about button and the three unlock rows may be absent from the layout, so each is
        // null-checked before a listener is attached.
        View aboutBtn = root.findViewById(R.id.v7_about_btn);
        if (aboutBtn != null) {
            aboutBtn.setOnClickListener(v -> showAboutDialog());
        }

        @androidx.annotation.Nullable View tStarter = root.findViewById(R.id.row_unlock_starter);
        @androidx.annotation.Nullable View tMonthly = root.findViewById(R.id.row_unlock_monthly);
        @androidx.annotation.Nullable View tHot = root.findViewById(R.id.row_unlock_hot);
        // One listener shared by all three unlock rows; each opens the same unlock tasks screen
        // with no extras.
        android.view.View.OnClickListener toUnlock = v -> startActivity(new Intent(requireContext(), com.prilara.app.ui.games.UnlockTasksActivity.class));
        if (tStarter != null) tStarter.setOnClickListener(toUnlock);
        if (tMonthly != null) tMonthly.setOnClickListener(toUnlock);
        if (tHot != null) tHot.setOnClickListener(toUnlock);

    }

    private void setupTrialWallet(@NonNull View root) {
        textTrialBalance = root.findViewById(R.id.text_trial_balance);
        btnTrialClaim = root.findViewById(R.id.btn_trial_claim);
        btnTrialCheckin = root.findViewById(R.id.btn_trial_checkin);
        btnTrialDetail = root.findViewById(R.id.btn_trial_detail);
        cardTrialClaim = root.findViewById(R.id.card_trial_claim);
        badgeTrialGift = root.findViewById(R.id.badge_trial_gift);
        textCloudPcBalance = root.findViewById(R.id.text_cloud_pc_balance);
        badgeCloudGift = root.findViewById(R.id.badge_cloud_gift);
        btnCloudPcWallet = root.findViewById(R.id.btn_cloud_pc_wallet);
        if (btnCloudPcWallet != null) {
            // Selecting the cloud-PC item by id lets the bottom navigation perform the tab switch.
            // If the host has no nav_view, the view is not a BottomNavigationView, or selection
            // throws, a toast asks the user to switch tabs by hand.
            btnCloudPcWallet.setOnClickListener(v -> {
                try {
                    View bnv = requireActivity().findViewById(R.id.nav_view);
                    if (bnv instanceof com.google.android.material.bottomnavigation.BottomNavigationView) {
                        ((com.google.android.material.bottomnavigation.BottomNavigationView) bnv)
                                .setSelectedItemId(R.id.navigation_cloud_pc);
                    } else {
                        android.widget.Toast.makeText(requireContext(), "请切换到「云电脑」页使用", android.widget.Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable t) {
                    android.widget.Toast.makeText(requireContext(), "请切换到「云电脑」页使用", android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (btnTrialDetail != null) {
            // Static rules dialog; its text is display only, and nothing in this class reads the
            // numbers it states.
            btnTrialDetail.setOnClickListener(v -> new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setTitle("试玩券规则")
                    .setMessage("1 张 = 4 小时试玩；选 8 小时扣 2 张。\n确认上号即扣券，中途退出不退还。\n券通用于所有带「免费试玩」的游戏。\n管理后台赠送会写入服务端，打开本页自动同步。")
                    .setPositiveButton("知道了", null)
                    .show());
        }

        if (btnTrialClaim != null) {
            btnTrialClaim.setOnClickListener(v -> {
                // claimNewbiePack returns false when the pack was already claimed. The wallet is
                // then redrawn so the button shows the claimed state.
                if (!TrialVoucherStore.claimNewbiePack(requireContext())) {
                    Toast.makeText(requireContext(), "新手礼包已领取过", Toast.LENGTH_SHORT).show();
                    refreshTrialWallet();
                    return;
                }
                // After the local claim, one voucher is granted on the server with reason
                // "newbie_pack". The UI work is posted through runOnUiThread, and isAdded is
                // checked both before posting and when the posted code runs, since the fragment
                // can detach in between.
                TrialVoucherStore.grantOnServerAsync(requireContext(), 1, "newbie_pack", () -> {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "已领取 1 张试玩券", Toast.LENGTH_SHORT).show();
                        refreshTrialWallet();
                    });
                });
            });
        }

        if (btnTrialCheckin != null) {
            btnTrialCheckin.setOnClickListener(v -> doDailyCheckin());
        }
    }

    /** 每日签到：连续 7 天自动送 1 张试玩券 */
    private void doDailyCheckin() {
        // Check-in state lives in "trial_voucher_v1" under "checkin_day" and "checkin_streak", the
        // same keys refreshCheckinUi reads. Days are compared as yyyyMMdd strings built in the
        // device's default time zone.
        android.content.SharedPreferences sp = requireContext()
                .getSharedPreferences("trial_voucher_v1", android.content.Context.MODE_PRIVATE);
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        String today = fmt.format(cal.getTime());
        String last = sp.getString("checkin_day", "");
        // A second tap on the same day changes nothing; it only redraws the button as already
        // checked.
        if (today.equals(last)) {
            Toast.makeText(requireContext(), "今日已签到", Toast.LENGTH_SHORT).show();
            refreshCheckinUi();
            return;
        }
        // Moves the calendar back one day to build yesterday's key, so month and year boundaries
        // are handled by Calendar.
        cal.add(java.util.Calendar.DATE, -1);
        String yesterday = fmt.format(cal.getTime());
        // The streak continues only when the last check-in was exactly yesterday. For example, a
        // stored streak of 3 with last equal to yesterday gives 4. A gap of two or more days, or
        // no previous check-in (last is ""), restarts the streak at 1.
        int streak = yesterday.equals(last) ? Math.max(1, sp.getInt("checkin_streak", 0)) + 1 : 1;
        // Today's date and the new streak are saved before any reward, so a repeat tap the same
        // day takes the early return above.
        sp.edit().putString("checkin_day", today).putInt("checkin_streak", streak).apply();
        // On reaching 7, the stored streak is written back as 0 and one voucher is granted on the
        // server with reason "checkin_7days". The toast and wallet redraw wait for the grant
        // callback.
        if (streak >= 7) {
            sp.edit().putInt("checkin_streak", 0).apply();
            TrialVoucherStore.grantOnServerAsync(requireContext(), 1, "checkin_7days", () -> {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;
                    Toast.makeText(requireContext(), "连续签到 7 天，已到账 +1 张试玩券",
                            Toast.LENGTH_LONG).show();
                    refreshTrialWallet();
                });
            });
        } else {
            // Below 7, the toast shows progress such as "3/7" and only the check-in row is
            // redrawn.
            Toast.makeText(requireContext(), "签到成功 · 已连续 " + streak + "/7 天（满 7 天送 1 张）",
                    Toast.LENGTH_SHORT).show();
            refreshCheckinUi();
        }
    }

    /**
     * Redraws the check-in row from stored preferences; it is also reached from async paths, hence
     * the isAdded guard. The row counts as checked when the stored day equals today's key. The
     * button then reads 已签, is disabled and dims to 0.55.
     */
    private void refreshCheckinUi() {
        if (!isAdded()) return;
        android.content.SharedPreferences sp = requireContext()
                .getSharedPreferences("trial_voucher_v1", android.content.Context.MODE_PRIVATE);
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
                .format(new Date());
        boolean checked = today.equals(sp.getString("checkin_day", ""));
        int streak = sp.getInt("checkin_streak", 0);
        // The subtitle view is looked up through getView on each call instead of a field. If the
        // view or the id is absent, the subtitle is skipped.
        android.view.View sub = getView() != null ? getView().findViewById(R.id.text_trial_checkin_sub) : null;
        if (sub instanceof TextView) {
            ((TextView) sub).setText("连续签到满 7 天送 1 张 · 当前 " + streak + "/7 天");
        }
        if (btnTrialCheckin != null) {
            btnTrialCheckin.setText(checked ? "已签" : "签到");
            btnTrialCheckin.setEnabled(!checked);
            btnTrialCheckin.setAlpha(checked ? 0.55f : 1f);
        }
    }

    /**
     * Draws the local voucher count, badge, cloud-PC balance, claim button and check-in row in
     * that order. If an access token is stored, it then asks the voucher store to sync from the
     * server. The sync callback redraws only the count and the badge.
     */
    private void refreshTrialWallet() {
        if (!isAdded()) return;
        int balance = TrialVoucherStore.getBalance(requireContext());
        if (textTrialBalance != null) {
            textTrialBalance.setText(balance + " 张");
        }
        // 有券才显示礼物角标
        if (badgeTrialGift != null) {
            badgeTrialGift.setVisibility(balance > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        refreshCloudPcBalanceUi();

        // Once the newbie pack is claimed, the claim button reads 已领, is disabled and dims to 0.5.
        boolean claimed = TrialVoucherStore.isNewbieClaimed(requireContext());
        if (btnTrialClaim != null) {
            btnTrialClaim.setText(claimed ? "已领" : "领取");
            btnTrialClaim.setEnabled(!claimed);
            btnTrialClaim.setAlpha(claimed ? 0.5f : 1f);
        }
        if (cardTrialClaim != null) {
            cardTrialClaim.setAlpha(claimed ? 0.72f : 1f);
        }
        refreshCheckinUi();

        // 已登录时静默从服务端同步余额并展示
        try {
            // Sync runs only with a non-empty access token. Any exception while starting it is
            // swallowed, so the locally drawn values stay on screen.
            String token = new TokenStore(requireContext()).getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                TrialVoucherStore.syncFromServerAsync(requireContext(), ApiConfig.getWebOrigin(requireContext()),
                        token, () -> {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        // The balance is read from the store again after sync, so it shows
                        // whatever the sync wrote locally.
                        int b = TrialVoucherStore.getBalance(requireContext());
                        if (textTrialBalance != null) {
                            textTrialBalance.setText(b + " 张");
                        }
                        if (badgeTrialGift != null) {
                            badgeTrialGift.setVisibility(b > 0 ? android.view.View.VISIBLE
                                    : android.view.View.GONE);
                        }
                    });
                });
            }
        } catch (Throwable ignored) {
        }
    }

    /** 刷新云电脑余额显示（秒换算为分钟/小时） */
    private void refreshCloudPcBalanceUi() {
        if (textCloudPcBalance == null) return;
        // A positive effective total wins. Otherwise paid and free seconds are each clamped at
        // zero and added. For example, effective 0, balance 3000 and free 1200 give 4200.
        int total = cloudPcEffectiveSeconds > 0 ? cloudPcEffectiveSeconds
                : Math.max(0, cloudPcBalanceSeconds) + Math.max(0, cloudPcFreeSeconds);
        if (total <= 0) {
            textCloudPcBalance.setText("0 小时");
        } else if (total < 3600) {
            // Under an hour, integer division truncates to whole minutes: 1799 seconds shows "29
            // 分钟", and 59 seconds shows "0 分钟".
            int minutes = total / 60;
            textCloudPcBalance.setText(minutes + " 分钟");
        } else {
            // Hours within 0.05 of a whole number show as an integer, otherwise with one decimal.
            // For example, 7300 seconds is 2.028 h and shows "2 小时". 4200 seconds is 1.167 h,
            // which is 0.167 from 1, so it shows "1.2 小时".
            double hours = total / 3600.0;
            String s = Math.abs(hours - Math.round(hours)) < 0.05
                    ? (Math.round(hours) + " 小时")
                    : (String.format(java.util.Locale.US, "%.1f 小时", hours));
            textCloudPcBalance.setText(s);
        }
        // 统一 22sp
        textCloudPcBalance.setTextSize(22);
        if (badgeCloudGift != null) {
            // 角标常驻隐藏
            badgeCloudGift.setVisibility(android.view.View.GONE);
        }
    }

    private void setupClickListeners() {
        // Each listener is attached only when its view exists, so layouts without some rows still
        // work.
        if (btnNotifications != null) {
            btnNotifications.setOnClickListener(v -> openAppNotificationSettings());
        }
        if (btnSettings != null) {
            btnSettings.setOnClickListener(v -> start(AccountSecurityActivity.class));
        }
        if (btnEditProfile != null) {
            btnEditProfile.setOnClickListener(v -> onEditProfileClick());
        }
        if (cardAuthStatus != null) {
            cardAuthStatus.setOnClickListener(v -> {
                if (!ensureLoggedInForAuth()) {
                    return;
                }
                navigateToHome();
            });
        }
        if (rowCreatorPoints != null) {
            rowCreatorPoints.setOnClickListener(v -> start(CreatorPointsActivity.class));
        }
        if (rowMyOrders != null) {
            // The orders row is forced visible, and it opens the orders screen with extra "tab"
            // set to "games".
            rowMyOrders.setVisibility(View.VISIBLE);
            rowMyOrders.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), OrdersActivity.class);
                intent.putExtra("tab", "games");
                startActivity(intent);
            });
        }
        if (rowMySkills != null) {
            rowMySkills.setOnClickListener(v -> start(MyAgentsActivity.class));
        }
        if (rowMaterialLibrary != null) {
            rowMaterialLibrary.setOnClickListener(v -> start(DeveloperActivity.class));
        }
        if (rowDeviceManagement != null) {
            rowDeviceManagement.setOnClickListener(v -> start(com.prilara.app.ui.settings.DeviceManagementActivity.class));
        }
        if (rowRemotePlay != null) {
            // This row opens the same policy activity as the privacy row, but with page_type
            // "policies" instead of "privacy".
            rowRemotePlay.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), PrivacyPolicyActivity.class);
                intent.putExtra("page_type", "policies");
                startActivity(intent);
            });
        }
        if (rowAccountSecurity != null) {
            rowAccountSecurity.setOnClickListener(v -> start(AccountSecurityActivity.class));
        }
        if (rowFeedback != null) {
            rowFeedback.setOnClickListener(v -> start(FeedbackActivity.class));
        }
        if (rowNotificationsPermissions != null) {
            rowNotificationsPermissions.setOnClickListener(v -> start(NotificationsPermissionsActivity.class));
        }
        if (rowPrivacyPolicy != null) {
            rowPrivacyPolicy.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), PrivacyPolicyActivity.class);
                intent.putExtra("page_type", "privacy");
                startActivity(intent);
            });
        }
        if (rowLogout != null) {
            rowLogout.setOnClickListener(v -> doLogout());
        }

        // Hiding runs after wiring, so the hidden rows keep their listeners but cannot be tapped
        // while GONE.
        hideComplianceSensitiveRows();
    }

    /**
     * 隐藏合规敏感入口：我的技能、授权状态卡片、素材库、远程游玩。
     */
    private void hideComplianceSensitiveRows() {
        if (rowMySkills != null) {
            rowMySkills.setVisibility(View.GONE);
        }
        if (cardAuthStatus != null) {
            cardAuthStatus.setVisibility(View.GONE);
        }
        if (rowMaterialLibrary != null) {
            rowMaterialLibrary.setVisibility(View.GONE);
        }
        if (rowRemotePlay != null) {
            rowRemotePlay.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the given activity with a plain intent and no extras. It is called only from click
     * handlers, while the fragment is attached.
     */
    private void start(Class<?> activityClass) {
        startActivity(new Intent(requireContext(), activityClass));
    }

    /** 打开协作中心，并记录要显示的初始标签页。 */
    private void openCollaborationTab(String tab) {
        try {
            android.content.SharedPreferences sp = requireContext().getSharedPreferences("prilara_nav", android.content.Context.MODE_PRIVATE);
            sp.edit().putString("tasks_initial_tab", tab).apply();
            androidx.navigation.Navigation
                    .findNavController(requireActivity(), R.id.nav_host_fragment_activity_main)
                    .navigate(R.id.navigation_skills_store);
        } catch (Throwable ignored) {
            Toast.makeText(requireContext(), "无法打开协作中心", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any non-empty stored token counts as logged in; the token is not validated here. Otherwise
     * it opens the login entry and returns false, so the caller stops.
     */
    private boolean ensureLoggedInForAuth() {
        String token = new TokenStore(requireContext()).getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            return true;
        }
        LoginEntry.start(this);
        return false;
    }

    /**
     * 刷新授权状态卡片：先显示缓存状态，再异步刷新。
     */
    private void refreshAuthStatusCard() {
        // Checks run in this order. No token shows 未登录. A ready upstream key, or a mode that needs
        // no official flow, shows the configured mode label. Otherwise the cached official status
        // shows at once and the async refresh replaces it. The card is set visible on both the
        // logged-out and logged-in paths.
        if (textAuthStatus == null || !isAdded()) {
            return;
        }
        Context app = requireContext().getApplicationContext();
        String tk = new TokenStore(app).getAccessToken();
        if (TextUtils.isEmpty(tk)) {
            textAuthStatus.setText("● 未登录");
            if (cardAuthStatus != null) {
                cardAuthStatus.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (cardAuthStatus != null) {
            cardAuthStatus.setVisibility(View.VISIBLE);
        }
        if (LlmUpstreamStore.hasReadyKey(app)) {
            textAuthStatus.setText("● 已配置 " + LlmUpstreamStore.modeLabel(app) + " · 无需官网授权");
            return;
        }
        if (!LlmUpstreamStore.needsOfficialAuthFlow(app)) {
            textAuthStatus.setText("● 已配置 " + LlmUpstreamStore.modeLabel(app));
            return;
        }
        if (OfficialAuthStatusHelper.isDeepSeekAuthorizedCached(app)) {
            textAuthStatus.setText("● 已授权 · 游伴酱官网");
        } else {
            textAuthStatus.setText("● 未授权 · 点击前往首页授权");
        }
        // In the refresh callback, shouldHideAuthBanner takes precedence over ok. Only when it is
        // false does ok choose between the authorized and unauthorized text.
        OfficialAuthStatusHelper.refreshAsync(app, ok -> {
            if (!isAdded() || textAuthStatus == null) {
                return;
            }
            if (OfficialAuthStatusHelper.shouldHideAuthBanner(app)) {
                textAuthStatus.setText("● 已配置 "
                        + LlmUpstreamStore.modeLabel(app) + " · 无需官网授权");
            } else if (ok) {
                textAuthStatus.setText("● 已授权 · 游伴酱官网");
            } else {
                textAuthStatus.setText("● 未授权 · 点击前往首页授权");
            }
        });
    }

    /**
     * Navigates by destination id through the main nav host. Any exception, such as a missing
     * controller or destination, shows a toast instead.
     */
    private void navigateToHome() {
        try {
            androidx.navigation.Navigation
                    .findNavController(requireActivity(), R.id.nav_host_fragment_activity_main)
                    .navigate(R.id.navigation_my_pc);
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "请返回首页后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshUserProfile() {
        // The fetch is only queued here and its callback comes later. setupDefaultProfile
        // therefore draws the cached identity immediately, and runs again after a successful
        // fetch.
        fetchAndApplyUserProfile();
        setupDefaultProfile();
    }

    private void setupDefaultProfile() {
        String token = new TokenStore(requireContext()).getAccessToken();
        // A null, empty or whitespace-only token counts as logged out. The header then shows a
        // placeholder nickname, "ID: -" and a gray avatar background; the edit button is visible
        // and the logout row is hidden.
        if (token == null || token.trim().isEmpty()) {
            if (textNickname != null) textNickname.setText("未登录");
            if (textUid != null) textUid.setText("ID: -");
            if (imgAvatar != null) {
                imgAvatar.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
            }
            if (btnEditProfile != null) {
                btnEditProfile.setVisibility(View.VISIBLE);
            }
            if (rowLogout != null) {
                rowLogout.setVisibility(View.GONE);
            }
            return;
        }
        if (rowLogout != null) rowLogout.setVisibility(View.VISIBLE);

        // The logged-in header reads the nickname, short id and avatar URL from the identity
        // manager, which fetchAndApplyUserProfile updates through updateFromServer.
        UserIdentityManager identityManager = new UserIdentityManager(requireContext());
        String nickname = identityManager.getNickname();
        String uid = identityManager.getShortId();

        if (textNickname != null) textNickname.setText(nickname);
        if (textUid != null) textUid.setText("ID: " + uid);

        if (imgAvatar != null) {
            String avatarUrl = identityManager.getAvatarUrl();
            // A stored avatar URL wins. Otherwise a generated avatar from a public avatar service
            // is loaded, seeded with the full uid rather than the short id. With neither value,
            // the image view is left unchanged.
            if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
                Glide.with(this)
                        .load(avatarUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgAvatar);
                return;
            }

            String uid2 = identityManager.getUid();
            if (uid2 != null && !uid2.isEmpty()) {
                String dicebearUrl = "https://api.dicebear.com/7.x/avataaars/png?seed=" + uid2;
                Glide.with(this)
                        .load(dicebearUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgAvatar);
            }
        }
    }

    private void onEditProfileClick() {
        // Uses the same blank-token test as setupDefaultProfile; when logged out it opens login
        // instead of the dialog.
        TokenStore tokenStore = new TokenStore(requireContext());
        String token = tokenStore.getAccessToken();
        if (token == null || token.trim().isEmpty()) {
            LoginEntry.start(this);
            return;
        }
        showEditProfileDialog();
    }

    private void showEditProfileDialog() {
        UserIdentityManager identityManager = new UserIdentityManager(requireContext());
        String currentNickname = identityManager.getNickname();

        // The text field is prefilled with the current nickname. Save sends the trimmed text, and
        // an empty result closes the dialog without any request.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.DarkAlertDialog);

        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(currentNickname);
        input.setHint("请输入用户名");
        input.setTextColor(android.graphics.Color.WHITE);
        input.setHintTextColor(getResources().getColor(R.color.v7_text3));

        builder.setTitle("编辑个人资料")
                .setView(input)
                .setPositiveButton("保存", (dialog, which) -> {
                    String newUsername = input.getText().toString().trim();
                    if (newUsername.isEmpty()) return;

                    // The token is read again at save time, because it may have been cleared while
                    // the dialog was open.
                    String token = new TokenStore(requireContext()).getAccessToken();
                    if (TextUtils.isEmpty(token)) {
                        Toast.makeText(requireContext(), "请先登录后再修改昵称", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        com.prilara.app.network.api.UserApi userApi = ApiClient
                                .get(requireContext(), token)
                                .create(com.prilara.app.network.api.UserApi.class);

                        // The same trimmed value is sent as both "nickname" and "username".
                        Map<String, Object> body = new HashMap<>();
                        body.put("nickname", newUsername);
                        body.put("username", newUsername);

                        // Retrofit on Android delivers these callbacks on the main thread, so
                        // views are updated directly. The local nickname changes only after a
                        // successful response.
                        userApi.updateUserProfile(body).enqueue(new Callback<UserProfile>() {
                            @Override
                            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                                if (!isAdded()) return;
                                if (response.isSuccessful()) {
                                    identityManager.setNickname(newUsername);
                                    if (textNickname != null) textNickname.setText(newUsername);
                                    Toast.makeText(requireContext(), "个人资料已更新", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The default failure text is kept unless the error body
                                    // contains "message", parses as JSON and has a non-empty
                                    // message field. Any parsing error also keeps the default.
                                    String msg = "昵称未通过安全审核或保存失败";
                                    try {
                                        if (response.errorBody() != null) {
                                            String raw = response.errorBody().string();
                                            if (raw != null && raw.contains("message")) {
                                                JSONObject obj = new JSONObject(raw);
                                                String serverMsg = obj.optString("message", "");
                                                if (!TextUtils.isEmpty(serverMsg)) msg = serverMsg;
                                            }
                                        }
                                    } catch (Throwable ignored) { }
                                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<UserProfile> call, Throwable t) {
                                if (!isAdded()) return;
                                Toast.makeText(requireContext(), "网络错误，昵称未保存", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Throwable t) {
                        // Reached when building the client or the request throws; the user then
                        // sees a generic failure toast.
                        Toast.makeText(requireContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void fetchAndApplyUserProfile() {
        try {
            String token = new TokenStore(requireContext()).getAccessToken();
            if (TextUtils.isEmpty(token)) return;

            com.prilara.app.network.api.UserApi userApi = ApiClient.get(requireContext(), token)
                    .create(com.prilara.app.network.api.UserApi.class);

            userApi.getUserProfile().enqueue(new Callback<UserProfile>() {
                @Override
                public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                    if (!isAdded()) return;
                    // Only a non-null body is applied. An unsuccessful response has a null body
                    // and is ignored, just like a network failure.
                    if (response.body() != null) {
                        UserProfile profile = response.body();

                        UserIdentityManager identityManager = new UserIdentityManager(requireContext());
                        // The identity is updated from the server's id, nickname and avatar before
                        // the header is redrawn below.
                        identityManager.updateFromServer(profile.id, profile.nickname, profile.avatar);

                        // 试玩券/云电脑余额以服务端为准
                        if (profile.trialVoucherBalance != null) {
                            TrialVoucherStore.applyServerBalance(requireContext(), profile.trialVoucherBalance);
                        }
                        // The cloud balance prefers cloudPcBalanceSeconds and falls back to
                        // remotePlayBalanceSeconds. Negative values clamp to 0, so -30 becomes 0.
                        // Each of the three values is stored only when present, so a missing field
                        // keeps its previously cached value.
                        Integer cloudBal = profile.cloudPcBalanceSeconds != null
                                ? profile.cloudPcBalanceSeconds
                                : profile.remotePlayBalanceSeconds;
                        if (cloudBal != null) {
                            cloudPcBalanceSeconds = Math.max(0, cloudBal);
                            try {
                                requireContext().getSharedPreferences("cloud_pc_wallet_v1", android.content.Context.MODE_PRIVATE)
                                        .edit()
                                        .putInt("balance_seconds", cloudPcBalanceSeconds)
                                        .apply();
                            } catch (Throwable ignored) { }
                        }
                        if (profile.cloudPcFreeSecondsRemaining != null) {
                            cloudPcFreeSeconds = Math.max(0, profile.cloudPcFreeSecondsRemaining);
                            try {
                                requireContext().getSharedPreferences("cloud_pc_wallet_v1", android.content.Context.MODE_PRIVATE)
                                        .edit()
                                        .putInt("free_seconds", cloudPcFreeSeconds)
                                        .apply();
                            } catch (Throwable ignored) { }
                        }
                        if (profile.cloudPcEffectiveSeconds != null) {
                            cloudPcEffectiveSeconds = Math.max(0, profile.cloudPcEffectiveSeconds);
                            try {
                                requireContext().getSharedPreferences("cloud_pc_wallet_v1", android.content.Context.MODE_PRIVATE)
                                        .edit()
                                        .putInt("effective_seconds", cloudPcEffectiveSeconds)
                                        .apply();
                            } catch (Throwable ignored) { }
                        }

                        // Redraws the profile and the wallet from the stored server values.
                        // refreshTrialWallet also starts another voucher sync when a token exists.
                        setupDefaultProfile();
                        refreshTrialWallet();
                    }
                }

                @Override
                public void onFailure(Call<UserProfile> call, Throwable t) {
                    // 静默失败，使用本地兜底数据
                }
            });
        } catch (Throwable ignored) { }
    }

    /**
     * Clears the stored tokens, the cached official auth status and the "user_profile"
     * preferences, then opens login and finishes the host activity. Any exception along the way
     * shows its message in a toast.
     */
    private void doLogout() {
        try {
            new TokenStore(requireContext()).clear();
            OfficialAuthStatusHelper.clearAll(requireContext());
            requireContext().getSharedPreferences("user_profile", android.content.Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply();

            Toast.makeText(requireContext(), "已退出登录", Toast.LENGTH_SHORT).show();
            // Login is started before the host activity is finished, so there is a screen to show
            // after the profile screen closes.
            LoginEntry.startClearTask(requireContext());
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "退出失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private String formatExpire(String s) {
        if (s == null) return "";
        try {
            String t = s.trim().replace('T', ' ');
            if (t.endsWith("Z")) t = t.substring(0, t.length() - 1);
            int dot = t.indexOf('.');
            if (dot > 0) t = t.substring(0, dot);
            int plus = t.indexOf('+');
            int minus = t.indexOf('-', 10);
            int cut = plus > 0 ? plus : (minus > 0 ? minus : -1);
            if (cut > 0) t = t.substring(0, cut).trim();
            if (t.length() >= 10) return t.substring(0, 10);
            return t;
        } catch (Throwable ignored) {
            return s;
        }
    }

    private void openAppNotificationSettings() {
        try {
            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", requireContext().getPackageName());
            startActivity(intent);
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "无法打开通知设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void openAppDetailsSettings() {
        try {
            startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    .setData(Uri.parse("package:" + requireContext().getPackageName())));
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "无法打开设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCustomerServiceDialog() {
        new AlertDialog.Builder(requireContext(), R.style.DarkAlertDialog)
                .setTitle("客服与帮助")
                .setMessage("如需帮助，请通过邮箱联系我们：\nsupport@mail.example\n\n或添加客服 QQ：12345678")
                .setPositiveButton("复制邮箱", (dialog, which) -> {
                    try {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager)
                                requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            cm.setPrimaryClip(android.content.ClipData.newPlainText("email", "support@mail.example"));
                            Toast.makeText(requireContext(), "已复制邮箱", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable t) {
                        Toast.makeText(requireContext(), "复制失败", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton("复制QQ", (dialog, which) -> {
                    try {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager)
                                requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            cm.setPrimaryClip(android.content.ClipData.newPlainText("qq", "12345678"));
                            Toast.makeText(requireContext(), "已复制 QQ", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    private void showAboutDialog() {
        // The version name comes from AppDisplayInfo and is shown with a "v" prefix in the dialog
        // message.
        String versionName = com.prilara.app.util.AppDisplayInfo.displayVersionName(requireContext());
        new AlertDialog.Builder(requireContext(), R.style.DarkAlertDialog)
                .setTitle("关于游伴酱")
                .setMessage("游伴酱 v" + versionName + "\n\n"
                        + "云电脑 · 本机远程 · 云游戏"
                        + "\n\nPC 下载：https://www.app.example/download.html")
                .setPositiveButton("确定", null)
                .show();
    }

    private void openMembership() {
    }
}
