/*
 * Lists saved summary records, each row showing the file name, creation time, a text preview and a
 * type label. The preview source is chosen per record from the transcription, summary or short
 * summary. Taps and long presses are passed, together with the bound record, to the
 * OnItemClickListener given at construction. update swaps in a new list and redraws all rows.
 */
package com.prilara.app.ui.summary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.data.SummaryRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SummaryHistoryAdapter extends RecyclerView.Adapter<SummaryHistoryAdapter.VH> {
    public interface OnItemClickListener {
        void onItemClick(SummaryRecord record);
        void onItemLongClick(SummaryRecord record);
    }

    /**
     * This may be null, in which case getItemCount reports 0 and no row is bound.
     */
    private List<SummaryRecord> data;
    private final OnItemClickListener listener;
    /**
     * One formatter is reused for every row, and Date reads createdAt as epoch milliseconds.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public SummaryHistoryAdapter(List<SummaryRecord> data, OnItemClickListener l) {
        this.data = data;
        this.listener = l;
    }

    public void update(List<SummaryRecord> newData) {
        this.data = newData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_record, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        SummaryRecord r = data.get(position);
        h.title.setText(r.fileName != null && !r.fileName.isEmpty() ? r.fileName : "未命名视频");
        h.time.setText(sdf.format(new Date(r.createdAt)));
        String text = null;
        String typeLabel;
        // The preview is chosen in this order: a non-blank transcription; then summary when
        // shortSummary is exactly the [润色] tag; then shortSummary if it is non-empty; otherwise
        // summary.
        if (r.transcription != null && !r.transcription.trim().isEmpty()) {
            text = r.transcription;
            typeLabel = "转录";
        } else if ("[润色]".equals(r.shortSummary)) {
            // 写死逻辑：当 shortSummary 为 [润色] 时，预览摘要字段 summary
            text = r.summary;
            typeLabel = "润色";
        } else {
            // 仅摘要类型：优先展示生成的简短摘要，如果不存在则回退完整摘要
            if (r.shortSummary != null && !r.shortSummary.isEmpty()) {
                text = r.shortSummary;
            } else {
                text = r.summary;
            }
            typeLabel = "摘要";
        }
        if (text == null) text = "";
        String preview = text;
        // Text longer than 80 characters is cut to 80 and followed by "...", so a 100-character
        // text shows as 83 characters.
        if (preview.length() > 80) preview = preview.substring(0, 80) + "...";
        h.preview.setText(preview);
        try { h.type.setText(typeLabel); h.type.setVisibility(View.VISIBLE); } catch (Throwable ignored) {}

        // Listeners are set on every bind so a recycled row reports the record it now shows. The
        // long press returns true to consume the event.
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(r);
        });
        h.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(r);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView preview;
        TextView type; // 显示类型（转录/润色/摘要）

        VH(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            preview = itemView.findViewById(R.id.tv_preview);
            try { type = itemView.findViewById(R.id.tv_type); } catch (Throwable ignored) { type = null; }
        }
    }
}
