package com.prilara.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prilara.app.MainTestBase;
import com.prilara.app.R;
import com.prilara.app.ui.cloudpc.CloudPcFragment;
import com.prilara.app.ui.mypc.MyPcFragment;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.app.ui.agents.MyAgentsActivity;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.developer.DeveloperActivity;
import com.prilara.app.ui.games.UnlockTasksActivity;
import com.prilara.app.ui.library.LibraryFragment;
import com.prilara.app.ui.orders.OrdersActivity;
import com.prilara.app.ui.profile.ProfileFragment;
import com.prilara.app.ui.settings.AccountSecurityActivity;
import com.prilara.app.ui.settings.DeviceManagementActivity;
import com.prilara.app.ui.settings.FeedbackActivity;
import com.prilara.app.ui.settings.NotificationsPermissionsActivity;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;
import com.prilara.app.util.LlmUpstreamStore;
import com.prilara.app.util.OfficialAuthStatusHelper;
import com.prilara.stub.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The profile tab, opened from MainActivity's bottom navigation, against the stand-in. */
public class ProfileTest extends MainTestBase {

    /** Signs in; the avatar points at the stand-in so no test loads the public avatar host. */
    private Account signedIn() {
        Account acc = signIn();
        new UserIdentityManager(app).setAvatarUrl(server.origin() + "/avatar/" + acc.uid + ".png");
        return acc;
    }

    /** Lands on MainActivity and taps the profile tab (navigation_profile of the graph). */
    private View openProfile() {
        launchMain();
        tapTab(R.id.navigation_profile);
        assertTrue(currentTab() instanceof ProfileFragment);
        return currentTab().requireView();
    }

    private void resume() {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void awaitText(View root, int id, String expected) {
        await(() -> expected.equals(text(root, id)));
    }

    private void awaitToast(String expected) {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent started() {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertTrue("no screen started", i != null);
        return i;
    }

    private long grants(Account acc, String note) {
        return server.events("vouchers.grant").stream()
                .filter(e -> acc.uid.equals(e.optString("uid")) && note.equals(e.optString("note")) && e.optBoolean("ok"))
                .count();
    }

    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }

    @Test
    public void a8_headerAndCloudTimeComeFromTheProfileAndAboutShowsTheVersion() {
        Account acc = signedIn();
        acc.nickname = "服务端昵称";
        acc.cloudPcBalanceSeconds = 5400;
        View v = openProfile();

        awaitText(v, R.id.text_nickname, "服务端昵称");
        assertEquals("ID: " + new UserIdentityManager(app).getShortId(), text(v, R.id.text_uid));
        awaitText(v, R.id.text_cloud_pc_balance, "1.5 小时");
        assertEquals(5400, app.getSharedPreferences("cloud_pc_wallet_v1", 0).getInt("balance_seconds", 0));
        assertEquals(View.VISIBLE, v.findViewById(R.id.row_logout).getVisibility());

        v.findViewById(R.id.v7_about_btn).performClick();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(msg.getText().toString().startsWith("游伴酱 v2.05\n"));

        v.findViewById(R.id.btn_cloud_pc_wallet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentTab() instanceof CloudPcFragment);
    }

    @Test
    public void cloudTimeCardPrefersEffectiveSecondsElseBalancePlusFree() {
        Account acc = signedIn();
        acc.data.put("profile.cloudPcBalanceSeconds", 100);
        acc.data.put("profile.cloudPcEffectiveSeconds", 7300);
        View v = openProfile();
        awaitText(v, R.id.text_cloud_pc_balance, "2 小时");

        acc.data.put("profile.cloudPcBalanceSeconds", 1000);
        acc.data.put("profile.cloudPcFreeSecondsRemaining", 800);
        acc.data.put("profile.cloudPcEffectiveSeconds", 0);
        resume();
        awaitText(v, R.id.text_cloud_pc_balance, "30 分钟");

        acc.data.put("profile.cloudPcBalanceSeconds", 0);
        acc.data.put("profile.cloudPcFreeSecondsRemaining", 0);
        resume();
        awaitText(v, R.id.text_cloud_pc_balance, "0 小时");
    }

    @Test
    public void a8_newbiePackGrantsOneVoucherOnceAndCheckInCountsTheDay() {
        Account acc = signedIn();
        View v = openProfile();
        awaitText(v, R.id.text_trial_balance, "0 张");
        assertEquals(View.GONE, v.findViewById(R.id.badge_trial_gift).getVisibility());

        v.findViewById(R.id.btn_trial_claim).performClick();
        awaitToast("已领取 1 张试玩券");
        awaitText(v, R.id.text_trial_balance, "1 张");
        assertEquals(View.VISIBLE, v.findViewById(R.id.badge_trial_gift).getVisibility());
        TextView claim = v.findViewById(R.id.btn_trial_claim);
        assertEquals("已领", claim.getText().toString());
        assertFalse(claim.isEnabled());
        assertEquals(1, grants(acc, "newbie_pack"));

        v.findViewById(R.id.btn_trial_checkin).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("签到成功 · 已连续 1/7 天"));
        assertEquals("已签", text(v, R.id.btn_trial_checkin));
        v.findViewById(R.id.btn_trial_checkin).performClick();
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInStreakGoesOnOnlyFromYesterdayAndTheSeventhDayGrantsAVoucher() {
        Account acc = signedIn();
        SharedPreferences sp = app.getSharedPreferences("trial_voucher_v1", 0);
        sp.edit().putString("checkin_day", day(-2)).putInt("checkin_streak", 5).commit();
        View v = openProfile();
        v.findViewById(R.id.btn_trial_checkin).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("签到成功 · 已连续 1/7 天"));

        sp.edit().putString("checkin_day", day(-1)).putInt("checkin_streak", 6).commit();
        v.findViewById(R.id.btn_trial_checkin).performClick();
        awaitToast("连续签到 7 天，已到账 +1 张试玩券");
        awaitText(v, R.id.text_trial_balance, "1 张");
        assertEquals(0, sp.getInt("checkin_streak", -1));
        assertEquals(day(0), sp.getString("checkin_day", ""));
        assertEquals(1, grants(acc, "checkin_7days"));
    }

    @Test
    public void a9_nicknameIsSavedOnTheServerAndARejectedOneKeepsTheOld() {
        Account acc = signedIn();
        View v = openProfile();
        awaitText(v, R.id.text_nickname, "测试用户");

        editNickname(v, "新昵称");
        awaitToast("个人资料已更新");
        assertEquals("新昵称", text(v, R.id.text_nickname));
        assertEquals("新昵称", acc.nickname);
        assertEquals("新昵称", new UserIdentityManager(app).getNickname());

        editNickname(v, "一二三四五六七八九十一二三四五六七八九十一");
        awaitToast("昵称需为 1-20 个字符");
        assertEquals("新昵称", text(v, R.id.text_nickname));
        assertEquals("新昵称", acc.nickname);
    }

    private void editNickname(View v, String name) {
        v.findViewById(R.id.btn_edit_profile).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEdit(d.getWindow().getDecorView());
        input.setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEdit(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) root).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void a10_authCardShowsTheOfficialAuthorisationOrTheOwnKey() {
        Account acc = signedIn();
        View v = openProfile();
        assertEquals(View.VISIBLE, v.findViewById(R.id.card_auth_status).getVisibility());
        awaitText(v, R.id.text_auth_status, "● 未授权 · 点击前往首页授权");

        acc.data.put("official.deepseek", true);
        resume();
        awaitText(v, R.id.text_auth_status, "● 已授权 · 游伴酱官网");
        assertTrue(OfficialAuthStatusHelper.isDeepSeekAuthorizedCached(app));

        LlmUpstreamStore.setMode(app, LlmUpstreamStore.MODE_OWN);
        LlmUpstreamStore.setOwnApiKey(app, "sk-own");
        resume();
        assertEquals("● 已配置 自有 API · 无需官网授权", text(v, R.id.text_auth_status));

        v.findViewById(R.id.card_auth_status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentTab() instanceof MyPcFragment);
    }

    @Test
    public void a7_signedOutHeaderAndEverySignInGateOpenTheLoginScreen() {
        View v = openProfile();
        assertEquals("未登录", text(v, R.id.text_nickname));
        assertEquals("ID: -", text(v, R.id.text_uid));
        assertEquals(View.GONE, v.findViewById(R.id.row_logout).getVisibility());
        assertEquals("● 未登录", text(v, R.id.text_auth_status));

        v.findViewById(R.id.btn_edit_profile).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        v.findViewById(R.id.card_auth_status).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void a7_logoutClearsTheSessionAndOpensLoginAsANewTask() {
        signedIn();
        OfficialAuthStatusHelper.saveCached(app, true);
        View v = openProfile();
        v.findViewById(R.id.row_logout).performClick();

        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, login.getFlags() & flags);
        assertTrue(main.isFinishing());
        assertNull(new TokenStore(app).getAccessToken());
        assertFalse(OfficialAuthStatusHelper.isDeepSeekAuthorizedCached(app));
        assertTrue(app.getSharedPreferences("user_profile", 0).getAll().isEmpty());
    }

    @Test
    public void everyRowOpensTheScreenItNames() {
        signedIn();
        View v = openProfile();
        Object[][] rows = {
                {R.id.row_creator_points, CreatorPointsActivity.class},
                {R.id.row_my_orders, OrdersActivity.class},
                {R.id.row_device_management, DeviceManagementActivity.class},
                {R.id.row_account_security, AccountSecurityActivity.class},
                {R.id.btn_settings, AccountSecurityActivity.class},
                {R.id.row_feedback, FeedbackActivity.class},
                {R.id.row_notifications_permissions, NotificationsPermissionsActivity.class},
                {R.id.row_privacy_policy, PrivacyPolicyActivity.class},
                {R.id.row_unlock_starter, UnlockTasksActivity.class},
        };
        for (Object[] row : rows) {
            v.findViewById((Integer) row[0]).performClick();
            Intent i = started();
            assertEquals(((Class<?>) row[1]).getName(), i.getComponent().getClassName());
            if (row[1] == OrdersActivity.class) assertEquals("games", i.getStringExtra("tab"));
            if (row[1] == PrivacyPolicyActivity.class) assertEquals("privacy", i.getStringExtra("page_type"));
        }
        v.findViewById(R.id.row_remote_play).performClick();
        assertEquals("policies", started().getStringExtra("page_type"));
        v.findViewById(R.id.btn_notifications).performClick();
        Intent settings = started();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void a20_mySkillsAndMaterialLibraryRowsOpenTheirScreens() {
        signedIn();
        View v = openProfile();
        // Both rows are hidden in the tab (compliance), their taps still lead to their screens.
        assertEquals(View.GONE, v.findViewById(R.id.row_my_skills).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.row_material_library).getVisibility());

        v.findViewById(R.id.row_my_skills).performClick();
        Intent skills = started();
        assertEquals(MyAgentsActivity.class.getName(), skills.getComponent().getClassName());
        View skillsRoot = Robolectric.buildActivity(MyAgentsActivity.class, skills).setup().get()
                .getWindow().getDecorView();
        assertTrue(findText(skillsRoot, "我的技能") != null);

        v.findViewById(R.id.row_material_library).performClick();
        Intent library = started();
        assertEquals(DeveloperActivity.class.getName(), library.getComponent().getClassName());
        // Turning the phone keeps the library shown.
        DeveloperActivity dev = Robolectric.buildActivity(DeveloperActivity.class, library).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = dev.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof LibraryFragment);
        assertTrue(shown.requireView().findViewById(R.id.view_pager) != null);
        assertTrue(dev.findViewById(R.id.view_pager).isShown());
        assertTrue(findText(dev.getWindow().getDecorView(), "素材库") != null);
    }
}
