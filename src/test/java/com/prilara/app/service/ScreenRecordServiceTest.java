package com.prilara.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prilara.app.AppTestBase;
import com.prilara.app.R;
import com.prilara.app.ui.record.HighlightModeActivity;
import com.prilara.app.ui.record.RecordingActivity;
import com.prilara.app.webrtc.WebRTCService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/** Recording (H2, T3's recording half): start and stop through the screens, state, completion broadcast. */
public class ScreenRecordServiceTest extends AppTestBase {

    private boolean isRecordingPref() {
        return app.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).getBoolean("is_recording", false);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    private static android.speech.tts.TextToSpeech announcerEngine() {
        try {
            java.lang.reflect.Field f = TtsAnnouncer.class.getDeclaredField("tts");
            f.setAccessible(true);
            return (android.speech.tts.TextToSpeech) f.get(TtsAnnouncer.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the screen-capture consent the activity asked for with a grant. */
    private static void grantCapture(Activity a) {
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
        assertNotNull("capture consent requested", req);
        sa.receiveResult(req.intent, Activity.RESULT_OK, TestGrants.screenCapture());
    }

    @Test
    public void highlightModeRecordsWithLiveDetectionAndCompletes() {
        app.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).edit().putString("current_game", "minecraft").apply();
        HighlightModeActivity a = Robolectric.buildActivity(HighlightModeActivity.class).setup().get();
        a.findViewById(R.id.btn_start_highlight).performClick();
        grantCapture(a);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.ACTION_START_RECORD, start.getAction());
        assertTrue(start.getBooleanExtra("enable_highlight", false));
        ServiceController<ScreenRecordService> sc = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        // the speech engine finishes binding (the system's part)
        shadowOf(announcerEngine()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertNotNull(shadowOf(sc.get()).getLastForegroundNotification());
        assertTrue(isRecordingPref());
        assertTrue(WebRTCService.isRecordingActive());

        // a frame that matches the game's rule, as the service's frame reader hands it on
        LocalHighlightDetector.analyzeAndBroadcast(app, new FrameImage(200, 120).fill(0.3f, 0.15f, 0.7f, 0.35f, Color.rgb(255, 255, 85)), System.currentTimeMillis());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // H5: the recorder set up the announcer, which speaks the highlight
        assertEquals("我的世界：achievement_unlocked", shadowOf(announcerEngine()).getLastSpokenText());

        a.findViewById(R.id.btn_stop_highlight).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.ACTION_STOP_RECORD, stop.getAction());
        sc.withIntent(stop).startCommand(0, 2);

        assertFalse(isRecordingPref());
        assertFalse(WebRTCService.isRecordingActive());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        Intent done = lastBroadcast(ScreenRecordService.ACTION_RECORDING_COMPLETED);
        assertTrue(done.getStringExtra("video_path").endsWith(".mp4"));
        assertTrue(done.getStringExtra("highlights_result").contains("我的世界：achievement_unlocked"));
    }

    @Test
    public void recordingScreenStartsVideoModeAndRefusesAMissingGrant() throws Exception {
        RecordingActivity a = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        a.findViewById(R.id.btn_video_transcribe).performClick();
        grantCapture(a);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("video", start.getStringExtra("record_mode"));
        assertTrue(start.getBooleanExtra("include_mic", false));

        // the same start without a usable grant records nothing and leaves the state clear
        Intent noGrant = new Intent(start).putExtra("result_data", new Intent());
        ServiceController<ScreenRecordService> sc = Robolectric.buildService(ScreenRecordService.class, noGrant).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(isRecordingPref());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertEquals("录屏授权无效，请重新开始录制", ShadowToast.getTextOfLatestToast());
        assertNull(lastBroadcast(ScreenRecordService.ACTION_RECORDING_COMPLETED));

        // a stop while idle only clears the state: no completion broadcast
        Robolectric.buildService(ScreenRecordService.class, new Intent(ScreenRecordService.ACTION_STOP_RECORD)).create().startCommand(0, 1);
        assertNull(lastBroadcast(ScreenRecordService.ACTION_RECORDING_COMPLETED));
    }

    @Test
    public void floatingStopButtonStopsTheRecording() {
        Intent show = new Intent(FloatingStopOverlayService.ACTION_SHOW);
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<FloatingStopOverlayService> denied = Robolectric.buildService(FloatingStopOverlayService.class, show).create().startCommand(0, 1);
        assertTrue(shadowOf(denied.get()).isStoppedBySelf());

        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatingStopOverlayService> sc = Robolectric.buildService(FloatingStopOverlayService.class, show).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) sc.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(1, views.size());
        ((ViewGroup) views.get(0)).getChildAt(1).performClick(); // the stop button beside the subtitle
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.ACTION_STOP_RECORD, stop.getAction());
        sc.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }
}
