package com.prilara.app.ui.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.prilara.app.R;
import com.prilara.app.ui.companion.model.AiCompanionMessage;
import com.prilara.app.ui.viewer.ResultViewerActivity;
import com.prilara.app.webrtc.WebRTCService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class AiCompanionChatTest extends CompanionTestBase {

    private static final String THINKING = "Claude Code 正在思考…";

    @Test
    public void pcTaskStreamsEachDeltaOnceAndItsArtifactOpensInTheResultViewer() throws Exception {
        open();
        awaitLink();
        send("整理桌面文件");
        // onStart, the link checks and each send register the listener again: the deltas still land once
        String streamed = THINKING + "已在电脑上执行：整理桌面文件\n结果已保存为 result.html";
        await(() -> streamed.equals(last().text));
        await(() -> last().hasArtifact);
        AiCompanionMessage done = last();
        assertEquals("已在电脑上执行：整理桌面文件\n结果已保存为 result.html", done.text);
        assertEquals("Claude Code · 电脑已连接", text(R.id.tv_status));

        row(messages().size() - 1).findViewById(R.id.btn_view_artifact).performClick();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(ResultViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertFalse(viewer.hasExtra("artifact_json"));
        ResultViewerActivity rv = Robolectric.buildActivity(ResultViewerActivity.class, viewer).setup().get();
        TextView file = findText(rv.findViewById(R.id.file_list_container), "result.html");
        file.performClick();
        ShadowWebView web = shadowOf((android.webkit.WebView) rv.findViewById(R.id.webview));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>整理桌面文件</h1>"));
    }

    @Test
    public void withThePcLinkDownTheChatSaysSo() {
        account.data.put("pc.offline", true);
        open();
        awaitSession();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Claude Code · 未连接电脑（请打开PC客户端）", text(R.id.tv_status));
        // signaling is up, so the task goes out through it and nobody answers
        await(() -> WebRTCService.getInstanceOrNull().isSignalingConnected());
        send("打开记事本");
        assertEquals(THINKING, last().text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("PC任务执行时间较长，正在继续等待结果（请勿重复发送）。", last().text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(540));
        assertEquals("PC任务超时：等待过久仍未收到结果，请检查PC端后重试。", last().text);
        assertEquals("PC任务超时", text(R.id.tv_status));

        // the group task asks for the link before it opens its dialog
        view(R.id.btn_text_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.action_pc_group_chat).performClick();
        assertEquals("尚未连接电脑", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void cloudChatAnswersThroughTheSession() {
        setPcMode(false);
        open();
        awaitSession();
        assertEquals("游小酱", text(R.id.tv_role_name));
        send("明天会下雨吗？");
        await(() -> "assistant".equals(last().role));
        assertEquals("关于「明天会下雨吗？」：我的建议是先把目标写清楚，再一步步来，有需要随时问我。", last().text);
        send("你好");
        await(() -> last().text.startsWith("你好！"));
    }

    @Test
    public void voiceMessageIsRecognisedAndAnswered() throws Exception {
        setPcMode(false);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        awaitSession();
        view(R.id.btn_click_talk).performClick();
        assertEquals("点击结束", text(R.id.btn_click_talk));
        File rec = recording();
        view(R.id.btn_click_talk).performClick();
        assertEquals("录音文件无效，已取消发送", ShadowToast.getTextOfLatestToast());
        assertFalse(rec.exists());

        view(R.id.btn_click_talk).performClick();
        Files.write(recording().toPath(), "你好呀".getBytes(StandardCharsets.UTF_8));
        view(R.id.btn_click_talk).performClick();
        await(() -> last().text.startsWith("你好！"));
        assertEquals("你好呀", messages().get(messages().size() - 2).text);
    }

    @Test
    public void voiceInPcModeGoesToThePcAsText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        awaitSession();
        awaitLink();
        view(R.id.btn_call_mode).performClick();
        Files.write(recording().toPath(), "备份照片".getBytes(StandardCharsets.UTF_8));
        view(R.id.btn_call_mode).performClick();
        await(() -> last().hasArtifact);
        assertEquals("已在电脑上执行：备份照片\n结果已保存为 result.html", last().text);
    }

    @Test
    public void groupTaskNamesTheChosenAgents() {
        open();
        awaitLink();
        view(R.id.btn_text_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.action_multi_agent).performClick();
        AlertDialog roles = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(roles).clickOnItem(2);
        roles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        view(R.id.btn_text_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.action_pc_group_chat).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_text_message)).setText("写周报");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> last().hasArtifact);
        assertEquals("【分析助手】需求分析与拆解：写周报\n【执行助手】执行与落地：写周报\n【创意助手】方案发散：写周报", last().text);
    }

    @Test
    public void pcModeSwitchesOffAndReconnectsWhenOn() {
        open();
        awaitLink();
        view(R.id.btn_pc_toggle).performClick();
        assertEquals("Claude Code 未启用 · 使用云端对话", text(R.id.tv_status));
        assertFalse(app.getSharedPreferences("ai_companion_prefs", Context.MODE_PRIVATE).getBoolean("pc_agent_enabled", true));

        WebRTCService.getInstanceOrNull().disconnect();
        view(R.id.btn_pc_toggle).performClick();
        assertEquals("正在连接电脑…", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        awaitLink();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertEquals("Claude Code · 电脑已连接", text(R.id.tv_status));
    }

    @Test
    public void photoFromTheCameraJoinsTheChat() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        open();
        view(R.id.btn_camera).performClick();
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, data);
        assertEquals("image", last().type);
        assertTrue(new File(last().text).length() > 0);
    }

    @Test
    public void pickedImageIsUploadedIntoTheChat() throws Exception {
        open();
        view(R.id.btn_text_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.action_send_image).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File img = new File(app.getCacheDir(), "cat.jpg");
        Files.write(img.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        await(() -> "image".equals(last().type));
        assertTrue(last().text.startsWith(server.origin() + "/media/"));
    }

    @Test
    public void historyCanBeViewedCopiedDeletedAndCleared() throws Exception {
        setPcMode(false);
        open();
        awaitSession();
        send("第一条");
        await(() -> last().text.startsWith("收到"));
        int before = messages().size();

        View r = row(before - 1);
        r.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(last().text, cm.getPrimaryClip().getItemAt(0).getText().toString());
        r.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(before - 1, messages().size());
        assertEquals(before - 1, savedHistory().length());

        view(R.id.btn_header_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(3, 0);
        AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(findText(log.getWindow().getDecorView(), "👤 你: 第一条") != null);
        log.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, messages().size());
        assertEquals(null, app.getSharedPreferences("ai_companion_chat", Context.MODE_PRIVATE).getString("history_v1", null));

        controller.pause().stop().destroy();
        setPcMode(true);
        open();
        assertEquals(0, messages().size()); // the welcome is shown once only
    }

    @Test
    public void generatedVideosArriveByQueueAndBroadcastAndPlay() throws Exception {
        JSONArray queued = new JSONArray().put(new JSONObject().put("videoUrl", server.origin() + "/media/a.mp4")
                .put("thumbUrl", "").put("caption", "海边日落").put("ts", 1L));
        app.getSharedPreferences("ai_video_delivery", Context.MODE_PRIVATE).edit()
                .putString("pending_list_v1", queued.toString()).commit();
        open();
        assertEquals("video", last().type);
        awaitSession();
        assertFalse(app.getSharedPreferences("ai_video_delivery", Context.MODE_PRIVATE).contains("pending_list_v1"));

        app.sendBroadcast(new Intent("com.prilara.app.AI_VIDEO_GENERATED").setPackage(app.getPackageName())
                .putExtra("videoUrl", " http://localhost:8/b.mp4 ").putExtra("caption", "城市夜景"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8/b.mp4", last().text);
        assertEquals("已生成视频：城市夜景", text(R.id.tv_status));

        row(messages().size() - 1).performClick();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(AiVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        AiVideoPlayerActivity player = Robolectric.buildActivity(AiVideoPlayerActivity.class, play).setup().get();
        assertEquals("AI 生成视频", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        player.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // loopback is rewritten to the LAN host of the setting (the stand-in's: 127.0.0.1)
        assertEquals("http://127.0.0.1:8/b.mp4", share.getStringExtra(Intent.EXTRA_TEXT));
        player.findViewById(R.id.btn_save).performClick();
        assertEquals(1, shadowOf((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void prefillFromTheTaskMarketIsConsumedOnce() {
        app.getSharedPreferences("ai_companion_prefill", Context.MODE_PRIVATE).edit().putString("text", " 帮我做海报 ").commit();
        open();
        assertEquals("帮我做海报", text(R.id.et_text_input));
        assertFalse(app.getSharedPreferences("ai_companion_prefill", Context.MODE_PRIVATE).contains("text"));
    }

    @Test
    public void signedOutUsersAreSentToLogin() {
        new com.prilara.app.auth.TokenStore(app).clear();
        open();
        send("你好");
        assertEquals("请先登录后再使用 AI 伙伴功能", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    private File recording() {
        File[] f = app.getCacheDir().listFiles((d, n) -> n.startsWith("ai_companion_") && n.endsWith(".m4a"));
        assertEquals(1, f.length);
        return f[0];
    }

    private JSONArray savedHistory() throws Exception {
        return new JSONArray(app.getSharedPreferences("ai_companion_chat", Context.MODE_PRIVATE).getString("history_v1", "[]"));
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
