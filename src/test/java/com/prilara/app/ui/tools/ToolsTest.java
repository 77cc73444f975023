package com.prilara.app.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.service.ScreenRecordService;
import com.prilara.app.service.FloatingStopOverlayService;
import com.prilara.app.service.TestGrants;
import com.prilara.app.ui.library.MaterialDetailActivity;
import com.prilara.app.ui.library.UploadToPCActivity;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.settings.AccountSecurityActivity;
import com.prilara.app.ui.storage.StorageDetailActivity;
import com.prilara.app.ui.transcribe.LinkExtractActivity;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.stub.LibraryRoutes;
import com.prilara.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The tools tab (navigation_tools) of the main screen, each tool opened from its card. */
public class ToolsTest extends PcLinkTestBase {

    private AppCompatActivity hub;

    @Before
    public void openHub() {
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        hub.findViewById(R.id.navigation_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start screens opened before the tools tab
        }
    }

    /** The next picker or consent started for a result (its twin in the started list is dropped). */
    private ShadowActivity.IntentForResult nextForResult(Activity a) {
        ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
        await(() -> (got[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        shadowOf(app).getNextStartedActivity();
        return got[0];
    }

    private Intent nextActivity() {
        Intent[] got = new Intent[1];
        await(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        return got[0];
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps a tool card and starts the workspace it asked for. */
    private ToolWorkspaceActivity open(int card, String tool) {
        hub.findViewById(card).performClick();
        Intent i = nextActivity();
        assertOpens(ToolWorkspaceActivity.class, i);
        assertEquals(tool, i.getStringExtra(ToolWorkspaceActivity.EXTRA_TOOL));
        return Robolectric.buildActivity(ToolWorkspaceActivity.class, i).setup().get();
    }

    private static TextView findText(View root, String text, boolean exact) {
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text, exact);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits for the dialog with this text, then taps the button named. */
    private void tapInDialog(String text, String button) {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text, false) != null;
        });
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button, true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the cloud session a test allocated, so that its node is free for the next one. */
    private void end(Intent play) throws Exception {
        String sid = play.getStringExtra("SESSION_ID");
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/api/v1/remote-play/sessions/" + sid + "/end").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + new com.prilara.app.auth.TokenStore(app).getAccessToken());
        assertEquals(200, c.getResponseCode());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String shownTranscription(AppCompatActivity a) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("text_results");
        return d == null ? null : d.requireArguments().getString("arg_transcription");
    }

    private static void serve(String path, String body) {
        StubServer.get().route("GET", path.replace(".", "\\."), req -> new StubServer.Reply(200, "video/mp4",
                body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void llmToolsAreGatedUntilTheCloudDesktopSignInThenOpen() throws Exception {
        account.cloudPcBalanceSeconds = 3600;
        hub.findViewById(R.id.tool_float).performClick();
        tapInDialog("需要 DeepSeek 官网授权", "账号设置");
        assertOpens(AccountSecurityActivity.class, nextActivity());

        hub.findViewById(R.id.tool_translate).performClick();
        tapInDialog("需要 DeepSeek 官网授权", "打开云电脑授权");
        Intent play = nextActivity();
        assertOpens(RemotePlayActivity.class, play);
        assertEquals("rent", play.getStringExtra("VIEWER_INTENT"));
        JSONObject auth = server.events("official.webauth").get(server.events("official.webauth").size() - 1);
        assertEquals(play.getStringExtra("SESSION_ID"), auth.getString("sessionId"));
        assertEquals(true, account.data.get("official.deepseek"));
        end(play);

        open(R.id.tool_float, "float");
    }

    @Test
    public void videoToolTranscribesAPickedVideoOnThePcAndOpensTheMaterial() throws Exception {
        connected();
        ToolWorkspaceActivity ws = open(R.id.tool_video, "video");
        assertEquals("视频转文字", text(ws, R.id.text_title));
        assertEquals("PC已连接", text(ws, R.id.text_pc_status_desc));
        Uri picked = PickedFiles.add(app, "例会.mp4", "今天确定了发布日期。下周开始测试。");

        ws.findViewById(R.id.btn_video_to_text).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(ws);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        shadowOf(ws).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent detail = nextActivity();
        assertOpens(MaterialDetailActivity.class, detail);
        assertEquals(0, detail.getIntExtra("default_tab_index", -1));
        assertEquals("今天确定了发布日期。下周开始测试。", new MaterialDataManager(app).getTranscription(picked.toString()));
    }

    @Test
    public void pcTranscriptionNeedsTheLinkAndSignIn() {
        ToolWorkspaceActivity ws = open(R.id.tool_video, "video");
        ws.findViewById(R.id.btn_link_extract).performClick();
        assertOpens(LinkExtractActivity.class, nextActivity());

        new com.prilara.app.auth.TokenStore(app).clear();
        ws.findViewById(R.id.btn_audio_to_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(nextActivity().getComponent().getClassName().contains("Login"));
    }

    @Test
    public void floatToolStartsTheCaptureWithPcSpeechRecognition() {
        account.data.put("official.deepseek", true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        ToolWorkspaceActivity ws = open(R.id.tool_float, "float");

        ws.findViewById(R.id.btn_primary).performClick();
        shadowOf(ws).receiveResult(nextForResult(ws).intent, Activity.RESULT_OK, TestGrants.screenCapture());

        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), record.getComponent().getClassName());
        assertEquals("com.prilara.app.action.START_RECORD", record.getAction());
        assertEquals("pc", record.getStringExtra("asr_backend_mode"));
        assertNotNull(record.getParcelableExtra("result_data"));
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(FloatingStopOverlayService.class.getName(), overlay.getComponent().getClassName());
        assertEquals("com.prilara.app.FLT_SHOW", overlay.getAction());
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));

        // the capture runs (the microphone hears silence); the PC's live text shows beside the stop button
        ServiceController<FloatingStopOverlayService> flt = Robolectric.buildService(FloatingStopOverlayService.class, overlay).create().startCommand(0, 1);
        ServiceController<ScreenRecordService> rec = Robolectric.buildService(ScreenRecordService.class, record).create().startCommand(0, 1);
        ViewGroup window = (ViewGroup) ((ShadowWindowManagerImpl) Shadow.extract(flt.get().getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().filter(v -> findText(v, "停止", true) != null).findFirst().get();
        awaitLong(() -> findText(window, "（静音）", true) != null, 15_000);
        rec.withIntent(new Intent(app, ScreenRecordService.class).setAction(ScreenRecordService.ACTION_STOP_RECORD)).startCommand(0, 2);
        flt.destroy();
    }

    @Test
    public void translateToolTranslatesOnThePc() {
        account.data.put("official.deepseek", true);
        connected();
        ToolWorkspaceActivity ws = open(R.id.tool_translate, "translate");
        ws.findViewById(R.id.btn_primary).performClick();
        assertEquals("就绪", text(ws, R.id.text_status));

        ((TextView) ws.findViewById(R.id.input_main)).setText("今天天气很好，我们去公园。");
        ws.findViewById(R.id.btn_primary).performClick();
        assertEquals("翻译中…", text(ws, R.id.text_status));
        await(() -> "翻译完成".equals(text(ws, R.id.text_status)));
        assertEquals("[en] 今天天气很好，\n[en] 我们去公园。", text(ws, R.id.text_result));
    }

    @Test
    public void linkToolSendsADirectVideoLinkToTheCloudTranscription() {
        serve("/shared-links/talk.mp4", "云端转写的内容。");
        ToolWorkspaceActivity ws = open(R.id.tool_link, "link");
        ws.findViewById(R.id.btn_primary).performClick();
        Intent i = nextActivity();
        assertOpens(LinkExtractActivity.class, i);

        String url = server.origin() + "/shared-links/talk.mp4";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("u", url));
        LinkExtractActivity le = Robolectric.buildActivity(LinkExtractActivity.class, i).setup().get();
        assertEquals(url, text(le, R.id.inputUrl));
        le.findViewById(R.id.btnSubmit).performClick();
        await(() -> shownTranscription(le) != null);
        assertEquals("云端转写的内容。", shownTranscription(le));
        assertEquals(url, server.events("transcribe.url").get(server.events("transcribe.url").size() - 1).optString("url"));
    }

    @Test
    public void linkExtractionRunsOnThePcInPcModeAndAfterACloudFailure() {
        serve("/shared-links/pc-only.mp4", "电脑下载后转写。");
        connected();
        LinkExtractActivity le = Robolectric.buildActivity(LinkExtractActivity.class).setup().get();
        // cloud first (default mode): the link cannot be fetched, the PC is asked next and fails too
        ((TextView) le.findViewById(R.id.inputUrl)).setText(server.origin() + "/shared-links/missing.mp4");
        le.findViewById(R.id.btnSubmit).performClick();
        await(() -> text(le, R.id.txtResult).startsWith("失败: 下载失败"));

        app.getSharedPreferences("transcribe_prefs", Context.MODE_PRIVATE).edit().putInt("mode", 0).apply();
        ((TextView) le.findViewById(R.id.inputUrl)).setText(server.origin() + "/shared-links/pc-only.mp4");
        int cloudCalls = server.events("transcribe.url").size();
        le.findViewById(R.id.btnSubmit).performClick();
        await(() -> "电脑下载后转写。".equals(shownTranscription(le)));
        assertEquals(cloudCalls, server.events("transcribe.url").size());
    }

    @Test
    public void aLinkThatNeedsSiteLoginOffersTheCloudDesktop() throws Exception {
        account.cloudPcBalanceSeconds = 3600;
        LinkExtractActivity le = Robolectric.buildActivity(LinkExtractActivity.class).setup().get();
        ((TextView) le.findViewById(R.id.inputUrl)).setText("https://v.douyin.com/AbC123/");
        le.findViewById(R.id.btnSubmit).performClick();
        tapInDialog("需要登录抖音", "打开云电脑登录");
        Intent play = nextActivity();
        assertOpens(RemotePlayActivity.class, play);
        assertTrue(play.getBooleanExtra("FORCE_RECONNECT", false));
        end(play);
    }

    @Test
    public void transferAndDiskToolsHandOnToTheirScreens() throws Exception {
        ToolWorkspaceActivity transfer = open(R.id.tool_transfer, "transfer");
        transfer.findViewById(R.id.btn_primary).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(transfer);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Uri picked = PickedFiles.add(app, "合同.pdf", "pdf");
        shadowOf(transfer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent upload = nextActivity();
        assertOpens(UploadToPCActivity.class, upload);
        assertEquals(picked.toString(), upload.getStringExtra(UploadToPCActivity.EXTRAS_VIDEO_PATH));

        ToolWorkspaceActivity disk = open(R.id.tool_disk, "disk");
        disk.findViewById(R.id.btn_primary).performClick();
        assertOpens(StorageDetailActivity.class, nextActivity());
    }

    @Test
    public void processToolListsTheVideoTasks() throws Exception {
        ToolWorkspaceActivity empty = open(R.id.tool_video_process, "process");
        await(() -> "暂无视频处理任务".equals(text(empty, R.id.text_status)));

        LibraryRoutes.addRecord(account, "video.tasks", new JSONObject().put("id", "v1").put("feature", "压缩")
                .put("status", "done").put("seconds", 12).put("output_url", "https://cdn.example/v1.mp4")
                .put("created_at", "2025-01-02T03:04:05Z"));
        empty.findViewById(R.id.btn_primary).performClick();
        await(() -> "共 1 个任务".equals(text(empty, R.id.text_status)));
        assertEquals("压缩 · 已完成 · 12秒\n创建于 2025-01-02T03:04:05Z\n结果 https://cdn.example/v1.mp4",
                text(empty, R.id.text_result));
    }

    /** A document provider for the pickers: files by name in a temporary folder. */
    public static class PickedFiles extends android.content.ContentProvider {
        static final String AUTHORITY = "picked.docs";
        private static File dir;

        /** Streams are served through the resolver's registry (closing a provider's descriptor fails on this JVM). */
        static Uri add(Context context, String name, String content) throws Exception {
            if (dir == null) dir = Files.createTempDirectory("picked").toFile();
            File f = new File(dir, name);
            Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(name));
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new java.io.FileInputStream(f);
                } catch (java.io.FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        private static File file(Uri uri) {
            return new File(dir, uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            c.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getLastPathSegment().endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String sel, String[] args) {
            return 0;
        }
    }
}
