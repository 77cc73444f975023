package com.prilara.app.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;
import com.prilara.app.network.PCSyncService;
import com.prilara.app.ui.dialog.BatchSyncDialog;
import com.prilara.app.ui.dialog.PCConnectionDialog;
import com.prilara.app.ui.dialog.TextResultsDialog;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.ui.player.VideoSwipeActivity;
import com.prilara.app.utils.BatchSyncManager;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.webrtc.FileTransferService;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.app.webrtc.WebRTCKeepAliveService;
import com.prilara.app.webrtc.WebRTCService;
import com.prilara.stub.LibraryRoutes;
import com.prilara.stub.PcPeer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Material detail, transcript viewer, PC address link and upload, batch sync, swipe player, result dialog. */
public class MaterialToolsTest extends PcLinkTestBase {

    private MaterialDataManager dm;

    @Before
    public void media() {
        FakeMediaStore.reset();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        dm = new MaterialDataManager(app);
    }

    private MaterialDetailActivity detail(Material m, int tab) {
        Intent i = MaterialDetailActivity.createIntent(app, m);
        if (tab >= 0) i.putExtra("default_tab_index", tab);
        return Robolectric.buildActivity(MaterialDetailActivity.class, i).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailFindsTextsByNameShowsChaptersCopiesAndExportsSubtitles() throws Exception {
        String real = "/sdcard/DCIM/访谈.mp4";
        dm.saveTranscription(real, "第一句话。第二句话！");
        dm.saveSummary(real, "一次访谈");
        dm.setChapters(real, Arrays.asList(new MaterialDataManager.Chapter(0, "开场"), new MaterialDataManager.Chapter(65_000, "正题")));
        MaterialDetailActivity d = detail(new Material(0, "访谈.mp4", null, null, null, 0, null, "video", "nameonly://访谈.mp4", 0L), 1);

        assertEquals(1, ((TabLayout) d.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_summary).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.layout_transcription).getVisibility());
        assertEquals("一次访谈", text(d, R.id.tv_summary_content));
        assertEquals("章节 2", text(d, R.id.tv_chapter_count));
        assertEquals("01:05  正题", ((TextView) ((android.view.ViewGroup) d.findViewById(R.id.ll_chapters_container)).getChildAt(1)).getText().toString());

        d.findViewById(R.id.btn_copy_transcription).performClick();
        assertEquals("第一句话。第二句话！", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        d.findViewById(R.id.btn_export_srt).performClick();
        String srt = FakeMediaStore.download(".srt");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已导出到下载"));
        assertTrue(srt, srt.startsWith("1\n00:00:00,000 --> 00:00:"));
        assertTrue(srt.contains("\n2\n") && srt.contains("第二句话！"));
        d.findViewById(R.id.btn_export_ass).performClick();
        assertTrue(FakeMediaStore.download(".ass").contains("Dialogue: 0,0:00:00.00,"));

        d.findViewById(R.id.tv_transcription_content).performClick();
        Intent viewer = shadowOf(d).getNextStartedActivity();
        TranscriptViewerActivity v = Robolectric.buildActivity(TranscriptViewerActivity.class, viewer).setup().get();
        assertEquals("第一句话。第二句话！", firstText(v).getText().toString());
    }

    private static TextView firstText(android.app.Activity a) {
        return (TextView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void detailAsksThePcToTranslatePolishAndOptimizeAndShowsTheReplies() {
        connected();
        String path = "task://t42";
        dm.saveTranscription(path, "嗯，今天 讲  三件事，第一是预算，第二是人员");
        MaterialDetailActivity d = detail(new Material(7, "链接导入", null, null, null, 0, null, "video", path, 0L), 0);

        d.findViewById(R.id.btn_translate_transcription).performClick();
        await(() -> text(d, R.id.tv_transcription_translated).startsWith("[en] "));

        d.findViewById(R.id.btn_polish_request).performClick();
        await(() -> text(d, R.id.tv_polish_content).equals("今天 讲 三件事，第一是预算，第二是人员。"));
        await(() -> "今天 讲 三件事，第一是预算，第二是人员。".equals(dm.getPolish(path)));

        d.findViewById(R.id.btn_optimize_subtitle).performClick();
        await(() -> text(d, R.id.tv_transcription_content).contains("\n"));

        d.findViewById(R.id.btn_reprocess).performClick();
        assertEquals("该素材没有本地文件，无法重新处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePcATranslateRequestSaysSoAndStartsConnecting() {
        account.data.put("pc.offline", true);
        dm.saveTranscription("task://t1", "你好。");
        MaterialDetailActivity d = detail(new Material(1, "x", null, null, null, 0, null, "video", "task://t1", 0L), -1);
        d.findViewById(R.id.btn_translate_transcription).performClick();
        assertEquals("未连接到PC，正在连接，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(d.findViewById(R.id.btn_translate_transcription).isEnabled());
    }

    @Test
    public void pcAddressDialogLinksToThePcAndTheUploadServiceSendsAFileThere() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PCConnectionDialog dialog = new PCConnectionDialog();
        dialog.show(host.getSupportFragmentManager(), "pc");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog shown = dialog.getDialog();
        ((TextView) shown.findViewById(R.id.et_server_address)).setText("127.0.0.1:1/");
        shown.findViewById(R.id.btn_connect).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("连接失败"));
        assertEquals(app.getString(R.string.pc_status_disconnected), ((TextView) shown.findViewById(R.id.tv_connection_status)).getText().toString());

        ((TextView) shown.findViewById(R.id.et_server_address)).setText(server.origin() + "/pc");
        shown.findViewById(R.id.btn_connect).performClick();
        await(() -> app.getString(R.string.pc_status_connected).equals(((TextView) shown.findViewById(R.id.tv_connection_status)).getText().toString()));

        File clip = new File(app.getCacheDir(), "clip.mp4");
        byte[] bytes = new byte[1024 * 1024 + 5000];
        new java.util.Random(3).nextBytes(bytes);
        Files.write(clip.toPath(), bytes);
        Robolectric.buildService(PCSyncService.class, new Intent(PCSyncService.ACTION_UPLOAD_VIDEO)
                .putExtra(PCSyncService.EXTRA_VIDEO_PATH, clip.getAbsolutePath())).create().startCommand(0, 1);
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> PCSyncService.ACTION_UPLOAD_COMPLETED.equals(i.getAction())));
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(LibraryRoutes.UPLOADED.get("clip.mp4").toPath())));

        File named = new File(app.getCacheDir(), "片段.mp4");
        Files.write(named.toPath(), bytes);
        Robolectric.buildService(PCSyncService.class, new Intent(PCSyncService.ACTION_UPLOAD_VIDEO)
                .putExtra(PCSyncService.EXTRA_VIDEO_PATH, named.getAbsolutePath())).create().startCommand(0, 2);
        await(() -> LibraryRoutes.UPLOADED.containsKey("片段.mp4"));
    }

    @Test
    public void batchSyncDialogStartsTheManagerWhichSendsEachFile() throws Exception {
        WebRTCService link = connected();
        File a = new File(app.getCacheDir(), "a.mp4");
        File b = new File(app.getCacheDir(), "b.mp4");
        Files.write(a.toPath(), "甲".getBytes("UTF-8"));
        Files.write(b.toPath(), "乙".getBytes("UTF-8"));
        List<Material> list = new ArrayList<>();
        list.add(new Material(1, "a.mp4", null, null, "视频", 0, null, "video", a.getAbsolutePath(), a.length()));
        list.add(new Material(2, "b.mp4", null, null, "视频", 0, null, "video", b.getAbsolutePath(), b.length()));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BatchSyncDialog dialog = new BatchSyncDialog(host, link);
        BatchSyncManager manager = new BatchSyncManager(host, link, new FileTransferService(host, link));
        AtomicReference<List<BatchSyncManager.SyncTask>> done = new AtomicReference<>();
        manager.setOnBatchSyncListener(new BatchSyncManager.OnBatchSyncListener() {
            public void onBatchStarted(int totalTasks, long totalSize) {}
            public void onTaskStarted(BatchSyncManager.SyncTask task, int currentIndex, int totalTasks) {}
            public void onTaskProgress(BatchSyncManager.SyncTask task, int progress) {}
            public void onTaskCompleted(BatchSyncManager.SyncTask task) {}
            public void onTaskFailed(BatchSyncManager.SyncTask task, String error) {}
            public void onBatchProgress(int completedTasks, int totalTasks, long transferredSize, long totalSize) {}
            public void onBatchCompleted(List<BatchSyncManager.SyncTask> completed, List<BatchSyncManager.SyncTask> failed) {
                done.set(new ArrayList<>(completed));
            }
            public void onBatchCancelled() {}
            public void onBatchPaused() {}
            public void onBatchResumed() {}
        });
        dialog.setOnSyncActionListener(new BatchSyncDialog.OnSyncActionListener() {
            public void onStartSync(List<Material> materials, boolean deleteLocalAfterSync) {
                manager.startBatchSync(materials, deleteLocalAfterSync);
            }
            public void onPauseSync() {}
            public void onResumeSync() {}
            public void onCancelSync() {}
        });
        dialog.showBatchSyncDialog(list);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) shown.findViewById(R.id.tv_material_count)).getText().toString().contains("2"));
        shown.findViewById(R.id.btn_start_sync).performClick();
        awaitLong(() -> done.get() != null, 60_000);
        assertEquals(2, done.get().size());
        assertEquals("乙", new String(Files.readAllBytes(PcPeer.of(account.uid).received("b.mp4").toPath()), "UTF-8"));
    }

    @Test
    public void swipePlayerStartsAtTheTappedVideoAndClosesWithItsButton() {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/v/1.mp4", "/v/2.mp4", "/v/3.mp4"));
        VideoSwipeActivity a = Robolectric.buildActivity(VideoSwipeActivity.class, new Intent(app, VideoSwipeActivity.class)
                .putStringArrayListExtra("extra_video_paths", paths).putExtra("extra_start_index", 1)).setup().get();
        ViewPager2 pager = a.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getItemCount());
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());

        VideoSwipeActivity empty = Robolectric.buildActivity(VideoSwipeActivity.class, new Intent(app, VideoSwipeActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void textResultsDialogShowsBothTextsAndCopies() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextResultsDialog.newInstance(null, "全文内容", "要点").show(host.getSupportFragmentManager(), "r");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("全文内容", ((TextView) shown.findViewById(R.id.tv_transcription)).getText().toString());
        assertEquals("要点", ((TextView) shown.findViewById(R.id.tv_summary)).getText().toString());
        shown.findViewById(R.id.btn_copy).performClick();
        assertTrue(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().length() > 0);
    }

    @Test
    public void keepAliveServiceRunsInTheForegroundWithItsNotification() {
        WebRTCKeepAliveService s = Robolectric.buildService(WebRTCKeepAliveService.class).create().startCommand(0, 1).get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("webrtc_keep_alive", n.getChannelId());
    }
}
