package com.prilara.app.ui.remoteplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.prilara.app.AppTestBase;
import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.remoteplay.outfit.OutfitPreset;
import com.prilara.app.ui.remoteplay.outfit.OutfitRepository;
import com.prilara.stub.Account;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** The remote session screen (jobs R1–R9), started by the intents its callers send. */
public class RemotePlayActivityTest extends AppTestBase {

    private final List<String> rented = new java.util.ArrayList<>();
    private Account user;
    private String token;
    private String base;

    @Before
    public void signIn() {
        user = new Account("u-" + UUID.randomUUID());
        token = "tok-" + UUID.randomUUID();
        server.sessions.put(token, user);
        server.accounts.put(user.uid, user);
        new TokenStore(app).saveTokens(token, null);
        base = RemotePlayActivity.resolveBackendBase(app);
    }

    /** A cloud session as CloudPcFragment gets one: time bought (test-only), then enqueue. */
    private String rentSession() {
        user.cloudPcBalanceSeconds = 3600;
        String sid = bg(() -> RemotePlayCloudClient.enqueueCloud(base, token, "tier_1060", "ai", null).data.sessionId);
        rented.add(sid);
        return sid;
    }

    @After
    public void releaseMachines() {
        for (String sid : rented) bg(() -> RemotePlayCloudClient.endSession(base, token, sid, true));
    }

    private ActivityController<RemotePlayActivity> launch(Intent i) {
        return Robolectric.buildActivity(RemotePlayActivity.class, i).setup();
    }

    /** The intent openRentCloudSession sends, as CloudPcFragment calls it. */
    private Intent rentIntent(String sid, boolean offerReady, Bundle extras) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (extras == null) {
            RemotePlayActivity.openRentCloudSession(caller, sid, offerReady);
        } else {
            RemotePlayActivity.openRentCloudSession(caller, sid, true, offerReady, extras);
        }
        return shadowOf(caller).getNextStartedActivity();
    }

    private WebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    private ShadowWebView sweb(Activity a) {
        return shadowOf(web(a));
    }

    private String lastJs(Activity a) {
        return String.valueOf(sweb(a).getLastEvaluatedJavascript());
    }

    /** Plays the viewer page: loads, reads the signals through the bridge, answers, reports "ok". */
    private RemotePlayActivity connect(Intent i) {
        RemotePlayActivity a = launch(i).get();
        String sid = i.getStringExtra("SESSION_ID");
        await(() -> sweb(a).getLastLoadedUrl() != null && sweb(a).getLastLoadedUrl().contains("session=" + sid));
        sweb(a).getWebViewClient().onPageFinished(web(a), sweb(a).getLastLoadedUrl());
        RemotePlayActivity.NativeBridge bridge =
                (RemotePlayActivity.NativeBridge) sweb(a).getJavascriptInterface("YBJNative");
        String signals = bg(() -> bridge.fetchSignals(sid, -1));
        assertTrue(signals, signals.contains("\"role\":\"pc\"") && signals.contains("\"offer\""));
        bg(() -> bridge.postSignal(sid, "{\"role\":\"phone\",\"type\":\"answer\",\"payload\":{\"sdp\":\"v=0\"}}"));
        bridge.onConnState("ok");
        await(() -> a.findViewById(R.id.connecting_overlay).getVisibility() == View.GONE);
        return a;
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 5, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = findEdit(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private boolean signalSeen(String sid, String reason) {
        for (JSONObject e : server.events("remoteplay.signal")) {
            if (!sid.equals(e.optString("sessionId"))) continue;
            JSONObject p = e.optJSONObject("payload");
            if (p != null && reason.equals(p.optString("reason"))) return true;
        }
        return false;
    }

    @Test
    public void r1_rentSessionConnectsThroughBridgeAndRemembersSession() {
        String sid = rentSession();
        RemotePlayActivity a = connect(rentIntent(sid, false, null));

        String url = sweb(a).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "remote-play/viewer.html?session=" + sid + "&intent=rent"));
        assertTrue("no fresh offer: the PC was asked for one", signalSeen(sid, "android-reenter"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sidebar_controls).getVisibility());
        assertEquals(sid, app.getSharedPreferences("remote_play_pref", 0).getString("last_session_id", ""));
        assertEquals(sid, app.getSharedPreferences("remote_pc", 0).getString("last_session_id", ""));
    }

    @Test
    public void r1_lostConnectionShowsRetryWhichAsksForANewOffer() {
        String sid = rentSession();
        RemotePlayActivity a = connect(rentIntent(sid, true, null));
        ((RemotePlayActivity.NativeBridge) sweb(a).getJavascriptInterface("YBJNative")).onConnState("failed");
        shadowOf(Looper.getMainLooper()).idle();
        View retry = a.findViewById(R.id.connecting_retry_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        web(a).loadUrl("about:blank");
        retry.performClick();
        await(() -> sweb(a).getLastLoadedUrl().contains("session=" + sid));
        assertTrue(signalSeen(sid, "android-reenter"));
    }

    @Test
    public void r2_mouseTouchModesAndFloatingMouseReachThePage() {
        RemotePlayActivity a = connect(rentIntent(rentSession(), true, null));
        a.findViewById(R.id.sb_mode_touch).performClick();
        assertTrue(lastJs(a).contains("__ybjSetMode('touch')"));
        a.findViewById(R.id.sb_mode_mouse).performClick();
        assertTrue(lastJs(a).contains("__ybjSetMode('mouse')"));

        a.findViewById(R.id.sb_operation).performClick();
        ((android.widget.CompoundButton) a.findViewById(R.id.op_switch_mouse)).setChecked(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mouse_overlay).getVisibility());
        touch(a.findViewById(R.id.btn_mouse_right), MotionEvent.ACTION_DOWN);
        assertTrue(lastJs(a), lastJs(a).contains("{\"t\":\"mouse\",\"a\":\"down\",\"b\":2}"));
    }

    @Test
    public void r3_keyboardTextShortcutAndPcKeysWithModifiers() {
        RemotePlayActivity a = connect(rentIntent(rentSession(), true, null));
        a.findViewById(R.id.sb_keyboard).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.keyboard_panel).getVisibility());

        RemotePlayImeEditText input = a.findViewById(R.id.native_text_input);
        input.onCreateInputConnection(new EditorInfo()).commitText("你好", 1);
        assertTrue(lastJs(a), lastJs(a).contains("\"t\":\"text\"") && lastJs(a).contains("你好"));

        a.findViewById(R.id.kb_tab_shortcuts).performClick();
        GridLayout grid = a.findViewById(R.id.kb_shortcuts_grid);
        grid.getChildAt(0).performClick(); // 复制 = Ctrl+C: ends with Ctrl released
        assertTrue(lastJs(a), lastJs(a).contains("{\"t\":\"key\",\"a\":\"up\",\"code\":17}"));
        assertEquals("已发送「复制」", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.kb_tab_pc).performClick();
        a.findViewById(R.id.kb_mod_shift).performClick();
        assertTrue(a.findViewById(R.id.kb_mod_shift).isSelected());
        View pager = a.findViewById(R.id.kb_pc_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 600);
        View keyQ = findByText(pager, "Q");
        assertNotNull(keyQ);
        keyQ.performClick();
        assertTrue(lastJs(a), lastJs(a).contains("{\"t\":\"key\",\"a\":\"up\",\"code\":16}"));
        assertFalse("modifiers reset outside combo mode", a.findViewById(R.id.kb_mod_shift).isSelected());
    }

    @Test
    public void r4_gamepadUsesTheActiveOutfitAndSendsPadFrames() {
        OutfitRepository repo = new OutfitRepository(app);
        String layout = "[{\"keyword\":\"sb_a\",\"centerX\":0.8,\"centerY\":0.6,\"keyType\":1,\"label\":\"跳\"},"
                + "{\"keyword\":\"sb_b\",\"centerX\":0.9,\"centerY\":0.5,\"keyType\":1,\"label\":\"蹲\"}]";
        AtomicReference<OutfitPreset> saved = new AtomicReference<>();
        repo.save(new OutfitPreset(null, "我的两键", 1, layout), false, (p, e) -> saved.set(p));
        await(() -> saved.get() != null);
        AtomicReference<OutfitPreset> used = new AtomicReference<>();
        repo.use(saved.get().id, (p, e) -> used.set(p));
        await(() -> used.get() != null);

        RemotePlayActivity a = connect(rentIntent(rentSession(), true, null));
        a.findViewById(R.id.sb_gamepad).performClick();
        ViewGroup overlay = a.findViewById(R.id.gamepad_overlay);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return findByText(overlay, "跳") != null;
        });
        assertEquals(2, overlay.getChildCount());
        touch(findByText(overlay, "跳"), MotionEvent.ACTION_DOWN);
        assertTrue(lastJs(a), lastJs(a).contains("\"t\":\"pad_raw\"") && lastJs(a).contains("\"buttons\":4096"));
    }

    @Test
    public void r5_operationPanelButtonsAndOutfitLink() {
        RemotePlayActivity a = connect(rentIntent(rentSession(), true, null));
        a.findViewById(R.id.sb_operation).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.operation_panel).getVisibility());
        a.findViewById(R.id.op_btn_right).performClick();
        assertTrue(lastJs(a).contains("rightclick"));
        a.findViewById(R.id.op_btn_wheel_up).performClick();
        assertTrue(lastJs(a), lastJs(a).contains("\"a\":\"wheel\",\"dy\":120"));
        ((android.widget.CompoundButton) a.findViewById(R.id.op_switch_pad)).setChecked(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.gamepad_overlay).getVisibility());
        a.findViewById(R.id.op_link_outfit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RemoteOutfitManageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mine", next.getStringExtra("mode"));
    }

    @Test
    public void r6_streamSettingsResultIsAppliedAndOutfitScreensOpen() {
        RemotePlayActivity a = connect(rentIntent(rentSession(), true, null));
        a.findViewById(R.id.sb_settings).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.settings_panel).getVisibility());
        a.findViewById(R.id.menu_basic_settings).performClick();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RemotePlayBasicSettingsActivity.class.getName(), settings.getComponent().getClassName());

        RemotePlayPrefs.setWheelInvert(app, true);
        RemotePlayPrefs.setVideoBitrate(app, 35);
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(lastJs(a), lastJs(a).contains("__ybjSetBitrate(35000)"));
        a.findViewById(R.id.sb_operation).performClick();
        a.findViewById(R.id.op_btn_wheel_up).performClick();
        assertTrue(lastJs(a), lastJs(a).contains("\"dy\":-120"));

        a.findViewById(R.id.menu_outfit_hall).performClick();
        Intent hall = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("hall", hall.getStringExtra("mode"));
    }

    @Test
    public void r7_agentTaskIsPostedAndTheAgentReplyShown() {
        String sid = rentSession();
        RemotePlayActivity a = connect(rentIntent(sid, true, null));
        a.findViewById(R.id.sb_agent_chat).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        findEdit(root).setText("打开记事本");
        findByText(root, "发送").performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("智能体："));
        assertEquals("智能体：已在电脑上开始执行：打开记事本", ShadowToast.getTextOfLatestToast());
        List<JSONObject> chat = server.events("remoteplay.chat");
        assertEquals("task_request", chat.get(chat.size() - 1).optString("type"));
    }

    @Test
    public void r8_parkThenSoftResumeThenExitReleasesTheMachine() {
        String sid = rentSession();
        RemotePlayActivity a = connect(rentIntent(sid, true, null));

        a.findViewById(R.id.sb_disconnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_park).performClick();
        await(() -> a.findViewById(R.id.soft_park_root) != null
                && a.findViewById(R.id.soft_park_root).getVisibility() == View.VISIBLE);
        assertTrue(RemotePlaySoftPark.isSoftParkAlive(sid));
        assertTrue(RemotePlayActivity.getParkedCloudSessions(app).contains(sid));
        assertEquals(List.of(sid), bg(() -> RemotePlayCloudClient.fetchParkedRentSessions(base, token)));

        a.findViewById(R.id.btn_soft_park_home).performClick();
        assertEquals("remote_pc", app.getSharedPreferences("prilara_nav", 0).getString("pending_bottom_nav", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // CloudPcFragment's "resume" for a soft-parked session reaches the same instance.
        Intent resume = new Intent(app, RemotePlayActivity.class).putExtra("SESSION_ID", sid)
                .putExtra("VIEWER_INTENT", "rent").putExtra("SOFT_PARK_RESUME", true);
        a.onNewIntent(resume);
        assertEquals(View.GONE, a.findViewById(R.id.soft_park_root).getVisibility());
        await(() -> signalSeen(sid, "park-resume"));
        assertTrue(bg(() -> RemotePlayCloudClient.fetchParkedRentSessions(base, token)).isEmpty());

        a.findViewById(R.id.sb_disconnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_exit).performClick();
        await(a::isFinishing);
        assertFalse(bg(() -> RemotePlayCloudClient.isSessionActive(base, token, sid).data));
        assertFalse(RemotePlayActivity.getParkedCloudSessions(app).contains(sid));
    }

    @Test
    public void r8_releasingAParkedSessionElsewhereClosesTheHiddenScreen() {
        String sid = rentSession();
        RemotePlayActivity a = connect(rentIntent(sid, true, null));
        a.findViewById(R.id.sb_disconnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_park).performClick();
        await(() -> RemotePlaySoftPark.isSoftParkAlive(sid));
        RemotePlaySoftPark.discardAlive(sid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void r8_ownPcDisconnectLeavesWithoutTheCloudDialog() {
        Intent i = new Intent(app, RemotePlayActivity.class).putExtra("SESSION_ID", "123456")
                .putExtra("VIEWER_INTENT", "self").putExtra("VIEW_ONLY", true).putExtra("OFFER_READY", true);
        RemotePlayActivity a = launch(i).get();
        assertEquals(View.GONE, a.findViewById(R.id.sb_keyboard).getVisibility());
        a.findViewById(R.id.sb_disconnect).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void r9_boughtGameIsStartedOnTheSessionAfterConnecting() throws Exception {
        // The order as the mall's purchase leaves it: paid, account delivered.
        user.gameOrders.add(0, new JSONObject().put("id", "order-9").put("gameId", "g-9").put("gameName", "星际远征")
                .put("status", "paid").put("accountInfo", new JSONObject().put("username", "u9").put("password", "p9")));
        String sid = rentSession();
        Bundle extras = new Bundle();
        extras.putString("PENDING_START_ORDER_ID", "order-9");
        extras.putString("PENDING_START_GAME_ID", "g-9");
        extras.putString("PENDING_START_GAME_NAME", "星际远征");
        connect(rentIntent(sid, false, extras));
        await(() -> "已在电脑启动「星际远征」".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.events("mall.start-game").stream().anyMatch(e ->
                e.optString("orderId").equals("order-9") && e.optString("sessionId").equals(sid)));
    }

    @Test
    public void r9_trialIsLaunchedAndQueuedForThePcAfterConnecting() {
        String sid = rentSession();
        Bundle extras = new Bundle();
        extras.putString("PENDING_TRIAL_PRODUCT_ID", "pool-g1003");
        extras.putString("PENDING_TRIAL_GAME_NAME", "钢铁前线");
        extras.putInt("PENDING_TRIAL_HOURS", 8);
        connect(rentIntent(sid, false, extras));
        await(() -> "试玩已开始，正在电脑上号「钢铁前线」".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.events("mall.rungg").stream().anyMatch(e -> e.optString("uid").equals(user.uid)
                && e.optString("productId").equals("pool-g1003") && e.optInt("hours") == 8
                && e.optString("sessionId").equals(sid)));
    }
}
