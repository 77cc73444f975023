package com.prilara.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.app.webrtc.WebRTCService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** T3's recording half: with asr_backend_mode=pc the microphone reaches the PC and its text comes back. */
public class PcAsrRecordingTest extends PcLinkTestBase {

    @org.junit.Before
    public void freshLink() throws Exception {
        TestGrants.dropPcLink();
    }

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void liveSpeechGoesToThePcAndTextComesBack() {
        // the microphone hears a 440 Hz tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n = 0;
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i + 1 < sizeInBytes; i += 2, n++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    audioData[offsetInBytes + i] = (byte) s;
                    audioData[offsetInBytes + i + 1] = (byte) (s >> 8);
                }
                return sizeInBytes;
            }
        });
        WebRTCService link = connected();
        List<String> replies = new CopyOnWriteArrayList<>();
        link.addControlMessageListener(new WebRTCService.ControlMessageListener() {
            @Override public void onAckMetadata() {}
            @Override public void onReply(String reply) { replies.add(reply); }
        });

        // the start TranscribeFragment sends for floating capture
        Intent start = new Intent(app, ScreenRecordService.class).setAction(ScreenRecordService.ACTION_START_RECORD)
                .putExtra("result_data", TestGrants.screenCapture()).putExtra("record_mode", "video")
                .putExtra("record_buffer_sec", 30).putExtra("record_quality", "balanced")
                .putExtra("enable_highlight", false).putExtra("include_mic", true).putExtra("asr_backend_mode", "pc");
        ServiceController<ScreenRecordService> sc = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        awaitLong(() -> replies.stream().anyMatch(r -> r.contains("asr-result") && r.contains("有声音")), 15_000);

        sc.withIntent(new Intent(app, ScreenRecordService.class).setAction(ScreenRecordService.ACTION_STOP_RECORD)).startCommand(0, 2);
        awaitLong(() -> replies.stream().anyMatch(r -> r.contains("识别结束")), 10_000);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }
}
