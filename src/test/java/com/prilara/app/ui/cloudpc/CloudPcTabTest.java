package com.prilara.app.ui.cloudpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.prilara.app.MainTestBase;
import com.prilara.app.R;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;
import com.prilara.app.ui.remoteplay.RemotePlaySoftPark;
import com.prilara.app.ui.wallet.CreatorPointsActivity;
import com.prilara.stub.Account;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Cloud PC tab (jobs C1–C4), from MainActivity, signed in against the stand-in's cloud pool. */
public class CloudPcTabTest extends MainTestBase {

    private final List<String> rented = new ArrayList<>();
    private final List<String> held = new ArrayList<>();
    private final String holder = "tok-" + UUID.randomUUID();
    private String base;

    /** Signs in with cloud time given by test-only code (a new user has none), on the cloud tab. */
    private void cloudTab(long cloudSeconds) {
        signIn();
        account.cloudPcBalanceSeconds = cloudSeconds;
        base = RemotePlayActivity.resolveBackendBase(app);
        launchMain();
        tapTab(R.id.navigation_cloud_pc);
    }

    private String rent() {
        String sid = bg(() -> RemotePlayCloudClient.enqueueCloud(base, token(), "tier_1060", "ai", null)).data.sessionId;
        rented.add(sid);
        return sid;
    }

    /** Another account takes every idle machine of the pool. */
    private void fillPool() {
        Account other = new Account("busy-" + UUID.randomUUID());
        other.cloudPcBalanceSeconds = 36_000;
        server.sessions.put(holder, other);
        int idle = bg(() -> RemotePlayCloudClient.fetchPoolCapacity(base, holder, "ai", true)).capacity.idle;
        for (int i = 0; i < idle; i++) {
            held.add(bg(() -> RemotePlayCloudClient.enqueueCloud(base, holder, "tier_1060", "ai", null)).data.sessionId);
        }
    }

    @After
    public void releaseMachines() {
        RemotePlaySoftPark.clear();
        if (base == null) return;
        for (String sid : held) bg(() -> RemotePlayCloudClient.endSession(base, holder, sid, true));
        for (String sid : rented) bg(() -> RemotePlayCloudClient.endSession(base, token(), sid, true));
    }

    private Intent awaitSession() {
        Intent it = awaitStarted(RemotePlayActivity.class);
        rented.add(it.getStringExtra("SESSION_ID"));
        return it;
    }

    private boolean queueShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && dialogText(d).contains(text);
    }

    @Test
    public void c1_remainingCloudTimeIsShownAndCached() {
        cloudTab(5400);
        await(() -> "1.5 小时".equals(text(R.id.text_cloud_duration)));
        assertEquals(5400, app.getSharedPreferences("cloud_pc_wallet_v1", 0).getInt("effective_seconds", 0));
        assertEquals("● 排队就绪", text(R.id.pill_cloud));
    }

    @Test
    public void withNoCloudTimeEnteringSendsTheUserToTopUp() {
        cloudTab(0);
        int enqueued = server.events("remoteplay.enqueue").size();
        tap(R.id.btn_cloud_enter);
        assertNotNull(awaitStarted(CreatorPointsActivity.class));
        assertEquals("远程时长不足，请先充值酱币", text(R.id.text_cloud_status));
        assertEquals("0 小时", text(R.id.text_cloud_duration));
        assertEquals(enqueued, server.events("remoteplay.enqueue").size());
    }

    @Test
    public void c2_c3_queueThenSessionThenParkHomeAndResume() throws Exception {
        cloudTab(7200);
        fillPool();
        tap(R.id.btn_cloud_enter);
        // the dialog opens with the ticket's rank; the status line follows with the first poll
        await(() -> queueShows("当前第 1 位") && "排队中第 1 位…".equals(text(R.id.text_cloud_status)));

        // A machine is released; a later poll of the ticket assigns it.
        bg(() -> RemotePlayCloudClient.endSession(base, holder, held.remove(0), true));
        Intent it = awaitSession();
        String sid = it.getStringExtra("SESSION_ID");
        assertEquals("rent", it.getStringExtra("VIEWER_INTENT"));
        assertTrue(it.getBooleanExtra("OFFER_READY", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ActivityController<RemotePlayActivity> rc = Robolectric.buildActivity(RemotePlayActivity.class, it).setup();
        RemotePlayActivity rp = rc.get();
        connect(rp, sid);
        rp.findViewById(R.id.sb_disconnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_park).performClick();
        await(() -> RemotePlaySoftPark.isSoftParkAlive(sid));

        // "Home" lands on MainActivity's cloud tab, whatever tab it showed.
        tapTab(R.id.navigation_my_pc);
        rp.findViewById(R.id.btn_soft_park_home).performClick();
        controller.pause().resume();
        assertTrue(currentTab() instanceof CloudPcFragment);

        tap(R.id.btn_cloud_enter);
        await(() -> queueShows("检测到一台挂机保留的云电脑"));
        tapDialog("▶️ 恢复此云电脑");
        Intent resume = started(RemotePlayActivity.class);
        assertEquals(sid, resume.getStringExtra("SESSION_ID"));
        assertTrue(resume.getBooleanExtra("SOFT_PARK_RESUME", false));
        assertTrue((resume.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals("已秒恢复挂机云电脑", text(R.id.text_cloud_status));
        rc.newIntent(resume);
        assertEquals(View.GONE, rp.findViewById(R.id.soft_park_root).getVisibility());
        await(() -> bg(() -> RemotePlayCloudClient.fetchParkedRentSessions(base, token())).isEmpty());
    }

    /** Plays the viewer page: loaded, answered through the bridge, connected. */
    private void connect(RemotePlayActivity rp, String sid) throws Exception {
        WebView web = rp.findViewById(R.id.webview);
        ShadowWebView sw = shadowOf(web);
        await(() -> sw.getLastLoadedUrl() != null);
        sw.getWebViewClient().onPageFinished(web, sw.getLastLoadedUrl());
        Object bridge = sw.getJavascriptInterface("YBJNative");
        Method post = bridge.getClass().getMethod("postSignal", String.class, String.class);
        Method state = bridge.getClass().getMethod("onConnState", String.class);
        post.setAccessible(true);
        state.setAccessible(true);
        bg(() -> post.invoke(bridge, sid, "{\"role\":\"phone\",\"type\":\"answer\",\"payload\":{\"sdp\":\"v=0\"}}"));
        state.invoke(bridge, "ok");
        await(() -> rp.findViewById(R.id.connecting_overlay).getVisibility() == View.GONE);
    }

    @Test
    public void c2_cancellingTheQueueCancelsTheTicket() {
        cloudTab(7200);
        fillPool();
        tap(R.id.btn_cloud_enter);
        await(() -> queueShows("当前第 1 位"));
        tapDialog("取消排队");
        await(() -> "已取消排队".equals(text(R.id.text_cloud_status)));
        assertEquals(0, bg(() -> RemotePlayCloudClient.fetchPoolCapacity(base, token(), "ai", true)).capacity.queued);
    }

    @Test
    public void c3_aServerParkedPcIsReconnected() {
        cloudTab(7200);
        String sid = rent();
        bg(() -> RemotePlayCloudClient.parkSession(base, token(), sid));
        tap(R.id.btn_cloud_enter);
        await(() -> queueShows("检测到一台挂机保留的云电脑"));
        tapDialog("▶️ 恢复此云电脑");
        Intent it = awaitStarted(RemotePlayActivity.class);
        assertEquals(sid, it.getStringExtra("SESSION_ID"));
        assertTrue(it.getBooleanExtra("FORCE_RECONNECT", false));
        assertTrue(it.getBooleanExtra("RESUME_PARK", false));
    }

    @Test
    public void c3_aParkedRecordThatEndedIsDroppedAndANewPcIsGiven() {
        cloudTab(7200);
        String sid = rent();
        bg(() -> RemotePlayCloudClient.endSession(base, token(), sid, true));
        RemotePlayActivity.addParkedCloudSession(app, sid);
        tap(R.id.btn_cloud_enter);
        await(() -> queueShows("检测到一台挂机保留的云电脑"));
        tapDialog("▶️ 恢复此云电脑");
        Intent it = awaitSession();
        assertNotEquals(sid, it.getStringExtra("SESSION_ID"));
        assertFalse(RemotePlayActivity.getParkedCloudSessions(app).contains(sid));
    }

    @Test
    public void c4_releasingTheParkedPcThenEnteringANewOne() {
        cloudTab(7200);
        String sid = rent();
        bg(() -> RemotePlayCloudClient.parkSession(base, token(), sid));
        tap(R.id.btn_cloud_enter);
        await(() -> queueShows("检测到一台挂机保留的云电脑"));
        tapDialog("🖥️ 进入新云电脑");
        Intent it = awaitSession();
        assertNotEquals(sid, it.getStringExtra("SESSION_ID"));
        assertFalse(bg(() -> RemotePlayCloudClient.isSessionActive(base, token(), sid)).data);
        assertTrue(RemotePlayActivity.getParkedCloudSessions(app).isEmpty());
    }

    @Test
    public void c4_releasingAllParkedPcs() {
        cloudTab(7200);
        String a = rent();
        String b = rent();
        bg(() -> RemotePlayCloudClient.parkSession(base, token(), a));
        bg(() -> RemotePlayCloudClient.parkSession(base, token(), b));
        tap(R.id.btn_cloud_enter);
        await(() -> queueShows("检测到 2 台挂机保留的云电脑"));
        tapDialog("🗑️ 放弃全部挂机");
        await(() -> "已放弃全部挂机".equals(text(R.id.text_cloud_status)));
        assertFalse(bg(() -> RemotePlayCloudClient.isSessionActive(base, token(), a)).data);
        assertFalse(bg(() -> RemotePlayCloudClient.isSessionActive(base, token(), b)).data);
        assertTrue(bg(() -> RemotePlayCloudClient.fetchParkedRentSessions(base, token())).isEmpty());
    }
}
