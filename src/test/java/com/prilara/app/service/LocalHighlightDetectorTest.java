package com.prilara.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.prilara.app.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Live detection (H2): a frame that matches the current game's rule raises a highlight event. */
public class LocalHighlightDetectorTest extends AppTestBase {

    private SharedPreferences sp;
    private long now = 1_000_000L;

    @Before
    public void prefs() {
        sp = app.getSharedPreferences("vidspark_prefs", Context.MODE_PRIVATE);
        AudioSignalBus.reset();
    }

    private String lastLabel() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (LocalHighlightDetector.ACTION_HIGHLIGHT_EVENT.equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra(LocalHighlightDetector.EXTRA_LABEL);
            }
        }
        return null;
    }

    private boolean analyze(FrameImage frame) {
        now += 10_000;
        return LocalHighlightDetector.analyzeAndBroadcast(app, frame, now);
    }

    @Test
    public void matchingFramesRaiseEventsForEachGame() {
        sp.edit().putString("current_game", "minecraft").apply();
        assertTrue(analyze(new FrameImage(200, 120).fill(0.3f, 0.15f, 0.7f, 0.35f, Color.rgb(255, 255, 85))));
        assertEquals("我的世界：achievement_unlocked", lastLabel());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("highlights", shadowOf(nm).getAllNotifications().get(0).getChannelId());

        // the Genshin rules come from assets/detectors/genshin.json
        sp.edit().putString("current_game", "genshin").apply();
        assertTrue(analyze(new FrameImage(200, 120).fill(0.2f, 0.2f, 0.8f, 0.8f, Color.rgb(255, 200, 80))));
        assertEquals("原神：五星出货", lastLabel());

        // the default game has its detector too; a quiet frame raises nothing
        sp.edit().putString("current_game", "wzry").apply();
        int before = shadowOf(app).getBroadcastIntents().size();
        assertFalse(analyze(new FrameImage(200, 120)));
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void audioComboNeedsARecentSpike() {
        sp.edit().putString("current_game", "minecraft").putBoolean("require_audio_combo", true).apply();
        FrameImage frame = new FrameImage(200, 120).fill(0.3f, 0.15f, 0.7f, 0.35f, Color.rgb(255, 255, 85));
        assertFalse(analyze(frame));

        AudioSignalBus.reportLevel(1000, now);
        assertFalse(AudioSignalBus.reportLevel(1500, now));
        assertTrue(AudioSignalBus.reportLevel(20000, now + 9_000));
        assertTrue(analyze(frame));
        assertEquals("我的世界：achievement_unlocked", lastLabel());
    }

    @Test
    public void hitFramesAreCollectedOnlyWithConsent() throws Exception {
        sp.edit().putString("current_game", "minecraft").apply();
        FrameImage frame = new FrameImage(200, 120).fill(0.3f, 0.15f, 0.7f, 0.35f, Color.rgb(255, 255, 85));
        File dir = DatasetCollector.datasetDir(app);
        assertTrue(analyze(frame));
        assertFalse(dir.exists());

        sp.edit().putBoolean("enable_dataset_capture", true).putBoolean("enable_dataset_upload", false).apply();
        assertTrue(analyze(frame));
        assertEquals(1, new File(dir, "images").list().length);
        String labels = new String(Files.readAllBytes(new File(dir, "labels.jsonl").toPath()), "UTF-8");
        assertTrue(labels, labels.contains("\"label\":\"achievement_unlocked\"") && labels.contains("\"upload_allowed\":false"));

        DatasetCollector.clearDataset(app);
        assertFalse(dir.exists());
    }
}
