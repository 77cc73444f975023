package com.prilara.app.ui.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.AppTestBase;
import com.prilara.app.R;
import com.prilara.app.service.HighlightDetectionService;
import com.prilara.app.service.ScreenRecordService;
import com.prilara.app.service.TestGrants;
import com.prilara.app.ui.dialog.DatasetConsentDialog;
import com.prilara.app.ui.record.HighlightModeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The creation screen (H1), highlight detection of a recording and its review (H3), dataset consent (H4). */
public class CreationFragmentTest extends AppTestBase {

    private AppCompatActivity host;
    private CreationFragment fragment;

    @Before
    public void open() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new CreationFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @org.junit.After
    public void dropLink() throws Exception {
        TestGrants.dropPcLink();
    }

    private Dialog consentDialog() {
        DialogFragment d = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("DatasetConsentDialog");
        return d == null ? null : d.getDialog();
    }

    @Test
    public void consentIsAskedOnceAndStored() {
        AlertDialog dialog = (AlertDialog) consentDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.SharedPreferences sp = app.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("enable_dataset_capture", false));
        assertFalse(sp.getBoolean("enable_dataset_upload", true));
        assertFalse(DatasetConsentDialog.shouldShowConsent(app));
        assertEquals("已开启本地数据采集", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioTranscriptionRecordsAndToastsOnCompletion() {
        ((AlertDialog) consentDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        fragment.requireView().findViewById(R.id.btn_audio_transcribe).performClick();

        ShadowActivity sa = shadowOf(host);
        ShadowActivity.IntentForResult req;
        do {
            req = sa.getNextStartedActivityForResult();
        } while (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(req.intent.getAction()));
        sa.receiveResult(req.intent, Activity.RESULT_OK, TestGrants.screenCapture());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("audio", start.getStringExtra("record_mode"));
        assertTrue(start.getBooleanExtra("include_mic", false));
        ServiceController<ScreenRecordService> sc = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        sc.withIntent(new Intent(app, ScreenRecordService.class).setAction(ScreenRecordService.ACTION_STOP_RECORD)).startCommand(0, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.recording_completed), ShadowToast.getTextOfLatestToast());

        fragment.requireView().findViewById(R.id.btn_go_highlight).performClick();
        assertEquals(HighlightModeActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detectionResultShowsTheCardAndTheReviewDialog() throws Exception {
        app.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE).edit().putString("current_game", "minecraft").apply();
        File video = new File(app.getCacheDir(), "rec.mp4");
        try (FileOutputStream o = new FileOutputStream(video)) { o.write(new byte[2048]); }
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        for (int s = 0; s <= 4; s++) {
            Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(30, 60, 30));
            if (s == 2 || s == 3) for (int y = 20; y < 40; y++) for (int x = 60; x < 140; x++) b.setPixel(x, y, Color.rgb(255, 255, 85));
            ShadowMediaMetadataRetriever.addFrame(path, s * 1_000_000L, b);
        }

        Intent detect = new Intent(app, HighlightDetectionService.class).setAction("com.prilara.app.action.DETECT_HIGHLIGHTS")
                .putExtra("video_path", path).putExtra("use_pc_detection", false);
        Robolectric.buildService(HighlightDetectionService.class, detect).create().startCommand(0, 1);
        View card = fragment.requireView().findViewById(R.id.card_recording_result);
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("高光: 1个精彩时刻", ((TextView) fragment.requireView().findViewById(R.id.tv_highlight_count)).getText().toString());

        fragment.requireView().findViewById(R.id.btn_view_highlights).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment review = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("HighlightResultsDialog");
        RecyclerView list = review.requireDialog().findViewById(R.id.highlightsRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        // the result JSON: time in seconds (the dialog) and timestamp (the card's count)
        Intent done = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (HighlightDetectionService.ACTION_DETECTION_COMPLETED.equals(i.getAction())) done = i;
        JSONObject h = new JSONObject(done.getStringExtra("highlights_result")).getJSONArray("highlights").getJSONObject(0);
        assertEquals(2, h.getInt("time"));
        assertEquals(0.75, h.getDouble("score"), 1e-9);
        assertEquals("achievement_unlocked", h.getString("label"));

        // a missing file comes back as an error
        Robolectric.buildService(HighlightDetectionService.class, new Intent(detect).putExtra("video_path", path + ".gone")).create().startCommand(0, 2);
        await(() -> "高光检测失败: 视频文件不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
