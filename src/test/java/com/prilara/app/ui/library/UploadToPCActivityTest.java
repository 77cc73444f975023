package com.prilara.app.ui.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.stub.PcPeer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class UploadToPCActivityTest extends PcLinkTestBase {

    @Test
    public void aPickedFileOfSeveralChunksArrivesWholeOnThePc() throws Exception {
        byte[] bytes = new byte[16384 * 40 + 123];
        new Random(7).nextBytes(bytes);
        File video = new File(app.getCacheDir(), "trip.mp4");
        Files.write(video.toPath(), bytes);

        ActivityController<UploadToPCActivity> c = Robolectric.buildActivity(UploadToPCActivity.class,
                UploadToPCActivity.createIntent(app, video.getAbsolutePath())).setup();
        awaitLong(() -> c.get().isFinishing(), 30_000);

        assertEquals("已保存到电脑 D:\\yupal\\FromPhone", ShadowToast.getTextOfLatestToast());
        File received = PcPeer.of(account.uid).received("trip.mp4");
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
        assertEquals("已上传到PC", new MaterialDataManager(app).getMaterialMetadata(video.getAbsolutePath()).status);
    }

    @Test
    public void withThePcOfflineTheUploadTimesOutAndSaysSo() throws Exception {
        account.data.put("pc.offline", true);
        File video = new File(app.getCacheDir(), "x.mp4");
        Files.write(video.toPath(), new byte[100]);
        ActivityController<UploadToPCActivity> c = Robolectric.buildActivity(UploadToPCActivity.class,
                UploadToPCActivity.createIntent(app, video.getAbsolutePath())).setup();
        await(() -> server.events("signaling.join").stream().anyMatch(e -> account.uid.equals(e.optString("uid"))));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(46));
        assertTrue(c.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连接电脑超时"));
    }
}
