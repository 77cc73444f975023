/*
 * Shows one row per drive in a RecyclerView. submit replaces the held list and redraws every row.
 * onBindViewHolder turns each DriveInfo into a title, a free/total size line and a used-space
 * percentage bar. VH looks up the three row views once per inflated row, so binding only has to
 * set their contents.
 */
package com.prilara.app.ui.storage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.model.DriveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DriveAdapter extends RecyclerView.Adapter<DriveAdapter.VH> {

    /**
     * Holds its own list, which submit refills. Later changes to the caller's list don't appear
     * until submit runs again.
     */
    private final List<DriveInfo> items = new ArrayList<>();

    /**
     * A null list clears all rows. notifyDataSetChanged makes every visible row rebind.
     */
    public void submit(List<DriveInfo> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drive, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        DriveInfo d = items.get(position);
        // The title is the upper-cased drive plus ": " and then the label, or the fixed fallback
        // text when the label is null or empty. For example, drive "c" with label "Data" gives "C:
        // Data".
        String title = (d.drive != null && !d.drive.isEmpty() ? (d.drive.toUpperCase(Locale.getDefault()) + ": ") : "") + (d.label != null && !d.label.isEmpty() ? d.label : "磁盘");
        h.txtTitle.setText(title);
        String stats = formatBytes(d.freeBytes) + " / " + formatBytes(d.totalBytes);
        h.txtStats.setText(stats);
        // The bar shows used as a share of total, rounded and clamped to 0–100, and stays 0 when
        // total is not positive. For example, 75 used of 300 gives 25.
        int pct = 0;
        if (d.totalBytes > 0) {
            pct = Math.min(100, Math.max(0, Math.round(d.usedBytes * 100f / d.totalBytes)));
        }
        h.progress.setProgress(pct);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtStats;
        final ProgressBar progress;
        VH(@NonNull View v) {
            super(v);
            txtTitle = v.findViewById(R.id.txtDriveTitle);
            txtStats = v.findViewById(R.id.txtDriveStats);
            progress = v.findViewById(R.id.progressDrive);
        }
    }

    /**
     * Divides by 1024 at each step and stops at the first unit below 1024, with one decimal for KB
     * and MB and two for GB and TB. For example, 1536 gives 1.5KB. Negative sizes show as "-", and
     * the decimal separator follows the default locale.
     */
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
}
