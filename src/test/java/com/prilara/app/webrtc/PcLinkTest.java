package com.prilara.app.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.prilara.app.R;
import com.prilara.app.service.PcTtsClient;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.utils.PCResultHandler;
import com.prilara.app.utils.PCSyncService;
import com.prilara.stub.PcPeer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class PcLinkTest extends PcLinkTestBase {

    @Test
    public void summarizeOnPcStoresTranscriptionAndSummaryUnderTheFilesPath() throws Exception {
        WebRTCService svc = connected();
        PCResultHandler results = new PCResultHandler(app);
        svc.setPCResultHandler(results);
        File video = new File(app.getCacheDir(), "meeting.mp4");
        String speech = "今天讨论发布计划。下周一完成测试！周三上线。";
        Files.write(video.toPath(), speech.getBytes(StandardCharsets.UTF_8));
        Material m = new Material(0, video.getName(), "", "", "本地", R.mipmap.ic_launcher, null, "video",
                video.getAbsolutePath(), video.length());

        PCSyncService sync = new PCSyncService(app, svc, new FileTransferService(app, svc));
        sync.setResultHandler(results);
        sync.summarizeMaterialOnPC(m);

        MaterialDataManager data = new MaterialDataManager(app);
        await(() -> data.getChapters(video.getAbsolutePath()).size() == 3);
        assertEquals(speech, data.getTranscription(video.getAbsolutePath()));
        assertEquals("摘要：今天讨论发布计划。（全文" + speech.length() + "字）", data.getSummary(video.getAbsolutePath()));
        assertEquals("下周一完成测试！", data.getChapters(video.getAbsolutePath()).get(1).text);
    }

    @Test
    public void ttsFromThePcReturnsPlayableAudio() throws Exception {
        WebRTCService svc = connected();
        JSONObject tts = svc.requestTts("你好", "zh-CN-XiaoxiaoNeural", "zh-CN", null).get(5, TimeUnit.SECONDS);
        byte[] wav = Base64.decode(tts.getString("audioBase64"), Base64.DEFAULT);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(44 + 2 * 2 * 1920, wav.length);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(480, 0));
        assertTrue(PcTtsClient.requestAndPlay(app, "高光时刻"));
    }

    @Test
    public void sendMessageThrowsWhenThereIsNoLink() {
        new com.prilara.app.auth.TokenStore(app).clear();
        WebRTCService svc = WebRTCService.getOrCreate(app, null);
        try {
            svc.sendMessage("{\"type\":\"ping\"}");
            fail("no link, no send");
        } catch (IllegalStateException expected) {
            assertFalse(svc.isConnected());
        }
        assertFalse(svc.sendDataChannelText("{}"));
        assertFalse(svc.sendAsrBinary(new byte[3200]));
    }

    @Test
    public void transferFailsWithItsMessageWhenThePcNeverAcksTheMetadata() throws Exception {
        PcPeer.handle("metadata", (pc, msg) -> { });
        try {
            WebRTCService svc = connected();
            File f = new File(app.getCacheDir(), "clip.mp4");
            Files.write(f.toPath(), new byte[40_000]);
            String[] error = new String[1];
            new FileTransferService(app, svc).sendVideoFile(f.getAbsolutePath(), new FileTransferService.FileTransferCallback() {
                @Override public void onTransferStart(String fileName, long fileSize) { }
                @Override public void onProgress(int sent, int total) { }
                @Override public void onComplete() { error[0] = "completed"; }
                @Override public void onError(String e) { error[0] = e; }
                @Override public void onReplyReceived(String reply) { }
            });
            awaitLong(() -> error[0] != null, 40_000);
            assertEquals("未收到PC端ack-metadata确认", error[0]);
            assertNotNull(PcPeer.of(account.uid));
            assertEquals(null, PcPeer.of(account.uid).received("clip.mp4"));
        } finally {
            PcPeer.handle("metadata", null);
        }
    }
}
