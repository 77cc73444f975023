package com.prilara.app.ui.mypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.MainTestBase;
import com.prilara.app.R;
import com.prilara.app.ui.games.LocalPcAppsPickActivity;
import com.prilara.app.ui.games.QuickAppsPrefs;
import com.prilara.app.ui.games.UnlockTasksActivity;
import com.prilara.app.ui.library.UploadToPCActivity;
import com.prilara.app.ui.mall.GameMallActivity;
import com.prilara.app.ui.mall.RecentGamesActivity;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;
import com.prilara.app.ui.remoteplay.SelfDesktopActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;
import com.prilara.app.webrtc.WebRTCService;
import com.prilara.stub.PcPeer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

/** My PC tab (jobs P1–P9 and its links), from MainActivity, signed in, with the user's PC online. */
public class MyPcTabTest extends MainTestBase {

    private String code;

    /** Signs in, lets the user's PC app register, lands on the tab and waits for discovery. */
    private void onlinePc() {
        signIn();
        code = registerPc(token(), "pc-study", "书房电脑", true);
        launchMain();
        await(() -> "● 在线".equals(text(R.id.pill_online)));
    }

    @After
    public void dropLink() throws Exception {
        WebRTCService svc = WebRTCService.getInstanceOrNull();
        if (svc != null) svc.disconnect();
        Field f = WebRTCService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        if (account != null && PcPeer.of(account.uid) != null) PcPeer.of(account.uid).stop();
    }

    @Test
    public void p1_findsTheOwnPcOnlineAndListsSeveral() {
        signIn();
        launchMain();
        await(() -> "暂未发现在线电脑".equals(text(R.id.text_empty_title)));
        assertEquals("● 离线", text(R.id.pill_online));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_device_empty).getVisibility());

        code = registerPc(token(), "pc-study", "书房电脑", true);
        tap(R.id.btn_refresh);
        await(() -> "● 在线".equals(text(R.id.pill_online)));
        assertEquals("在线 · 可连接 · " + code, text(R.id.text_device_status));
        assertEquals(View.GONE, main.findViewById(R.id.list_devices).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.card_device_empty).getVisibility());

        registerPc(token(), "pc-office", "办公室电脑", false);
        tap(R.id.btn_refresh);
        LinearLayout list = main.findViewById(R.id.list_devices);
        await(() -> list.getChildCount() == 2);
        assertEquals("书房电脑", ((TextView) list.getChildAt(0).findViewById(R.id.pc_name)).getText().toString());
        assertEquals("离线", ((TextView) list.getChildAt(1).findViewById(R.id.pc_status)).getText().toString());
        assertEquals("已发现 2 台电脑", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void p2_p3_enterDeskAndWatchOnlyOpenTheOwnDesktop() {
        onlinePc();
        tap(R.id.btn_enter_desk);
        Intent desk = awaitStarted(SelfDesktopActivity.class);
        assertEquals(code, desk.getStringExtra("SESSION_ID"));
        assertFalse(desk.getBooleanExtra("VIEW_ONLY", true));

        tap(R.id.btn_act_watch);
        Intent watch = awaitStarted(SelfDesktopActivity.class);
        assertEquals(code, watch.getStringExtra("SESSION_ID"));
        assertTrue(watch.getBooleanExtra("VIEW_ONLY", false));
    }

    @Test
    public void p2_aTimedOutEntryLeavesTheDesktopToItsRetry() throws Exception {
        onlinePc();
        tap(R.id.btn_enter_desk);
        SelfDesktopActivity desk = Robolectric.buildActivity(SelfDesktopActivity.class,
                awaitStarted(SelfDesktopActivity.class)).setup().get();
        // The 60 s limit passes while the entry still asks the PC for a fresh desktop; the user retries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("连接超时", ((TextView) desk.findViewById(R.id.text_status)).getText().toString());
        desk.findViewById(R.id.btn_retry).performClick();
        // The desktop opens once, from the retry: the first entry's late answer is dropped.
        int opened = 0;
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (started(RemotePlayActivity.class) != null && ++opened == 1) end = System.currentTimeMillis() + 3_000;
        }
        assertEquals(1, opened);
    }

    @Test
    public void p4_typedCodeIsSavedAndOpensTheDesktop() {
        onlinePc();
        TextView input = main.findViewById(R.id.input_connect_code);
        input.setText("12");
        tap(R.id.btn_connect_code);
        assertEquals("请输入 PC 上显示的连接码", ShadowToast.getTextOfLatestToast());
        assertNull(started(SelfDesktopActivity.class));

        input.setText(RemotePlayCloudClient.formatConnectCode(code));
        tap(R.id.btn_connect_code);
        assertEquals(code, started(SelfDesktopActivity.class).getStringExtra("SESSION_ID"));
        assertEquals(code, app.getSharedPreferences("mypc_connect", 0).getString("last_connect_code", ""));
    }

    @Test
    public void p5_deletingARegisteredPcRemovesItFromTheAccount() {
        signIn();
        code = registerPc(token(), "pc-study", "书房电脑", true);
        registerPc(token(), "pc-old", "旧电脑", false);
        launchMain();
        LinearLayout list = main.findViewById(R.id.list_devices);
        await(() -> list.getChildCount() == 2);

        list.getChildAt(1).findViewById(R.id.pc_delete).performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("「旧电脑」"));
        tapDialog("删除");
        await(() -> list.getVisibility() == View.GONE);
        assertEquals(1, bg(() -> RemotePlayCloudClient.fetchMyMachines(
                RemotePlayActivity.resolveBackendBase(app), token())).size());
    }

    @Test
    public void p6_assistCodeIsShownAndCopied() {
        onlinePc();
        tap(R.id.btn_act_more);
        tapDialog("🔗 生成协助码");
        await(() -> dialogText(ShadowDialog.getLatestDialog()).contains("协助码："));
        String text = dialogText(ShadowDialog.getLatestDialog());
        String assist = text.substring(text.indexOf("协助码：") + 4, text.indexOf("协助码：") + 10);
        tapDialog("复制协助码");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(assist, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The code lets another account into this PC.
        String other = "tok-" + java.util.UUID.randomUUID();
        server.sessions.put(other, new com.prilara.stub.Account("helper-" + other));
        assertEquals(code, bg(() -> RemotePlayCloudClient.joinAssist(
                RemotePlayActivity.resolveBackendBase(app), other, assist)).sessionId);
    }

    @Test
    public void p7_assistingSomeoneByCodeOpensTheirDesktop() {
        String owner = "tok-" + java.util.UUID.randomUUID();
        server.sessions.put(owner, new com.prilara.stub.Account("owner-" + owner));
        String ownerSid = registerPc(owner, "pc-friend", "朋友的电脑", true);
        String base = RemotePlayActivity.resolveBackendBase(app);
        String assist = bg(() -> RemotePlayCloudClient.createAssistGrant(base, owner, ownerSid)).code;

        signIn();
        launchMain();
        tap(R.id.btn_act_more);
        tapDialog("🙋 协助他人");
        editIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("000000");
        tapDialog("连接");
        await(() -> "协助码无效或已过期".equals(ShadowToast.getTextOfLatestToast()));

        tap(R.id.btn_act_more);
        tapDialog("🙋 协助他人");
        editIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(assist);
        tapDialog("连接");
        Intent desk = awaitStarted(SelfDesktopActivity.class);
        assertEquals(ownerSid, desk.getStringExtra("SESSION_ID"));
        assertTrue(desk.getBooleanExtra("ASSIST", false));
        assertEquals("已连接 朋友的电脑", ShadowToast.getTextOfLatestToast());
    }

    /** A document provider as the system file picker hands one out (its streams are registered below). */
    public static class Docs extends ContentProvider {
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{file.getName(), file.length()});
            return c;
        }
        @Override public String getType(Uri u) { return "video/mp4"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void p8_aPickedFileIsSentToThePc() throws Exception {
        onlinePc();
        byte[] bytes = new byte[16384 * 3 + 77];
        new Random(3).nextBytes(bytes);
        Docs.file = new File(app.getCacheDir(), "holiday.mp4");
        Files.write(Docs.file.toPath(), bytes);
        Robolectric.setupContentProvider(Docs.class, "com.test.docs");
        Uri doc = Uri.parse("content://com.test.docs/document/holiday.mp4");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(doc, () -> {
            try {
                return new java.io.FileInputStream(Docs.file);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });

        tap(R.id.btn_act_files);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(doc));
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = started(UploadToPCActivity.class);
        assertEquals("content://com.test.docs/document/holiday.mp4", upload.getStringExtra(UploadToPCActivity.EXTRAS_VIDEO_PATH));

        ActivityController<UploadToPCActivity> c = Robolectric.buildActivity(UploadToPCActivity.class, upload).setup();
        long end = System.currentTimeMillis() + 30_000;
        while (!c.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已保存到电脑"));
        assertTrue(java.util.Arrays.equals(bytes,
                Files.readAllBytes(PcPeer.of(account.uid).received("holiday.mp4").toPath())));
    }

    @Test
    public void p9_anAppInstalledOnThePcIsAddedToQuickLaunch() {
        onlinePc();
        LinearLayout grid = main.findViewById(R.id.grid_quick_apps);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = started(LocalPcAppsPickActivity.class);
        assertNotNull(pick);

        LocalPcAppsPickActivity picker = Robolectric.buildActivity(LocalPcAppsPickActivity.class, pick).setup().get();
        RecyclerView rv = picker.findViewById(R.id.recycler_apps);
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(((TextView) picker.findViewById(R.id.text_hint)).getText().toString().contains("共 1 款"));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getChildAt(0);
        assertEquals("开始菜单", ((TextView) row.findViewById(R.id.text_meta)).getText().toString());
        row.performClick();
        assertTrue(picker.isFinishing());
        QuickAppsPrefs.AppItem added = QuickAppsPrefs.loadMyPc(app).get(0);
        assertEquals("记事本", added.name);
        assertEquals("C:\\Windows\\notepad.exe", added.exePath);

        controller.pause().resume();
        assertEquals(2, grid.getChildCount());
        assertEquals("记事本", ((TextView) grid.getChildAt(0).findViewById(R.id.text_ql_name)).getText().toString());
        grid.getChildAt(0).performClick();
        assertEquals(code, awaitStarted(SelfDesktopActivity.class).getStringExtra("SESSION_ID"));
    }

    @Test
    public void linksOpenMallRecentGamesVouchersAndWallet() {
        onlinePc();
        tap(R.id.text_device_name);
        assertNotNull(started(GameMallActivity.class));
        tap(R.id.btn_recent_played);
        assertNotNull(started(RecentGamesActivity.class));
        tap(R.id.btn_unlock_more);
        assertNotNull(started(UnlockTasksActivity.class));
        tap(R.id.btn_act_more);
        tapDialog("💳 酱币钱包");
        assertNotNull(started(CreatorPointsActivity.class));
        tap(R.id.btn_act_more);
        tapDialog("🎯 赚试玩券");
        assertNotNull(started(UnlockTasksActivity.class));
    }

    @Test
    public void withNoPcOnlineFilesAndAddAppSayNothingIsFound() {
        signIn();
        launchMain();
        await(() -> "暂未发现在线电脑".equals(text(R.id.text_empty_title)));
        tap(R.id.btn_act_files);
        await(() -> "未发现在线电脑，请保持 PC 游伴酱运行后再传文件".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        tap(R.id.btn_enter_desk);
        await(() -> "未发现有效连接码：请确认 PC 游伴酱已登录并显示连接码后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(SelfDesktopActivity.class));
    }
}
