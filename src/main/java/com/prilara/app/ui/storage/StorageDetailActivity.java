/*
 * Shows the PC's disk space, read from values cached on the shared WebRTCService. onCreate
 * registers a listener, draws whatever is cached and asks the service for fresh data. Each time
 * onDiskSpaceInfo fires, render redraws the aggregate header and renderDrives refills the
 * DriveAdapter from the service's latest drive list. The listener is removed in onDestroy. Without
 * a service instance the screen stays on its placeholder and the refresh button does nothing.
 */
package com.prilara.app.ui.storage;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.model.DriveInfo;
import com.prilara.app.webrtc.WebRTCService;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StorageDetailActivity extends AppCompatActivity {

    private TextView txtTitle;
    private TextView txtAggregate;
    private ProgressBar progress;
    private TextView txtUpdated;
    private Button btnRefresh;
    private RecyclerView recyclerDrives;

    private DriveAdapter driveAdapter;

    private WebRTCService webrtcService;

    /**
     * Ignores the callback's three numbers and re-reads everything from the service, so the header
     * and the list come from the same cached snapshot. runOnUiThread keeps view updates on the UI
     * thread whichever thread delivers the callback.
     */
    private final WebRTCService.ControlMessageListener listener = new WebRTCService.ControlMessageListener() {
        @Override public void onDiskSpaceInfo(long totalSpace, long freeSpace, long usedSpace) {
            runOnUiThread(() -> {
                render();
                renderDrives();
            });
        }
        @Override public void onAckMetadata() { }
        @Override public void onReply(String message) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_detail);

        txtTitle = findViewById(R.id.txtTitle);
        txtAggregate = findViewById(R.id.txtAggregate);
        progress = findViewById(R.id.progress);
        txtUpdated = findViewById(R.id.txtUpdated);
        btnRefresh = findViewById(R.id.btnRefresh);

        recyclerDrives = findViewById(R.id.recyclerDrives);
        recyclerDrives.setLayoutManager(new LinearLayoutManager(this));
        driveAdapter = new DriveAdapter();
        recyclerDrives.setAdapter(driveAdapter);

        // This may be null, and every later use checks for that. Registration errors are swallowed
        // so the screen still opens.
        webrtcService = WebRTCService.getInstanceOrNull();
        if (webrtcService != null) {
            try { webrtcService.addControlMessageListener(listener); } catch (Throwable ignored) {}
        }

        btnRefresh.setOnClickListener(v -> {
            if (webrtcService != null) {
                webrtcService.requestDiskSpaceThrottled();
            }
        });

        // Draws the cached data first so the page is not empty while a new request is pending.
        render();
        renderDrives();

        // 进入详细页时，主动请求一次磁盘信息
        if (webrtcService != null) {
            webrtcService.requestDiskSpaceThrottled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webrtcService != null) {
            // Unregisters so the service stops calling back into this destroyed activity.
            try { webrtcService.removeControlMessageListener(listener); } catch (Throwable ignored) {}
        }
    }

    /**
     * Picks one of three displays. If the drive list has entries, it shows totals summed over it.
     * Otherwise, if total is positive and free is not negative, it shows the single-drive fields.
     * Failing both, it shows a loading placeholder. Without a service every value is -1 or null,
     * which always lands in the placeholder.
     */
    private void render() {
        String letter = webrtcService != null ? webrtcService.getLastPrimaryDriveLetter() : null;
        long total = webrtcService != null ? webrtcService.getLastTotalBytes() : -1;
        long free = webrtcService != null ? webrtcService.getLastFreeBytes() : -1;
        long used = webrtcService != null ? webrtcService.getLastUsedBytes() : -1;

        List<DriveInfo> drives = webrtcService != null ? webrtcService.getLastDrives() : null;

        if (drives != null && !drives.isEmpty()) {
            // 聚合所有驱动器
            long aggTotal = 0, aggFree = 0;
            // Null entries are skipped and negative sizes count as 0. For example, drives of 100
            // GB total with 40 free and 200 with 60 free sum to 300 total, 100 free and 200 used,
            // so the bar shows round(66.67) = 67.
            for (DriveInfo d : drives) {
                if (d == null) continue;
                aggTotal += Math.max(0, d.totalBytes);
                aggFree += Math.max(0, d.freeBytes);
            }
            long aggUsed = Math.max(0, aggTotal - aggFree);

            String line = "总空闲 " + formatBytes(aggFree) + " / 总容量 " + formatBytes(aggTotal);
            txtAggregate.setText(line);
            int pct = 0;
            if (aggTotal > 0) pct = Math.min(100, Math.max(0, Math.round(aggUsed * 100f / aggTotal)));
            progress.setProgress(pct);
            txtTitle.setText("PC 存储空间（全部驱动器）");
            txtUpdated.setText("");
        } else if (total > 0 && free >= 0) {
            // 无驱动器列表时使用单驱信息
            if (used < 0) used = Math.max(0, total - free);
            String head = (letter != null && !letter.trim().isEmpty()) ? (letter.toUpperCase(Locale.getDefault()) + ": ") : "";
            String line = head + formatBytes(free) + " / " + formatBytes(total);
            txtAggregate.setText(line);
            int pct = 0;
            if (total > 0) pct = Math.min(100, Math.max(0, Math.round(used * 100f / total)));
            progress.setProgress(pct);
            txtTitle.setText("PC 存储空间");
            txtUpdated.setText("");
        } else {
            txtAggregate.setText("获取中…");
            progress.setProgress(0);
            txtTitle.setText("PC 存储空间");
            txtUpdated.setText("");
        }
    }

    private String formatBytes(long bytes) {
        if (bytes < 0) return "-";
        if (bytes < 1024) return bytes + "B";
        double k = bytes / 1024.0;
        if (k < 1024) return String.format(Locale.getDefault(), "%.1fKB", k);
        double m = k / 1024.0;
        if (m < 1024) return String.format(Locale.getDefault(), "%.1fMB", m);
        double g = m / 1024.0;
        if (g < 1024) return String.format(Locale.getDefault(), "%.2fGB", g);
        return String.format(Locale.getDefault(), "%.2fTB", g / 1024.0);
    }

    /**
     * A null list from the service becomes no rows, because DriveAdapter.submit treats null as
     * empty.
     */
    private void renderDrives() {
        if (webrtcService == null) {
            driveAdapter.submit(Collections.emptyList());
            return;
        }
        List<DriveInfo> list = webrtcService.getLastDrives();
        driveAdapter.submit(list);
    }
}
