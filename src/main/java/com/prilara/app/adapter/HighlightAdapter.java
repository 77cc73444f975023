/*
 * RecyclerView adapter that shows one row per HighlightItem with its formatted time, label and
 * score, and passes row taps to an optional listener. The list is held by reference and replaced
 * wholesale by updateData. A null list shows zero rows.
 */
package com.prilara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.model.HighlightItem;

import java.util.List;

public class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.ViewHolder> {
    
    private List<HighlightItem> highlightItems;
    private OnHighlightItemClickListener listener;

    public interface OnHighlightItemClickListener {
        void onHighlightItemClick(HighlightItem item, int position);
    }

    public HighlightAdapter(List<HighlightItem> highlightItems) {
        this.highlightItems = highlightItems;
    }

    public void setOnHighlightItemClickListener(OnHighlightItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_highlight, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HighlightItem item = highlightItems.get(position);
        
        holder.timeText.setText(item.getFormattedTime());
        holder.labelText.setText(item.getLabel());
        // String.format uses the default locale with one decimal, so 7.25 shows as "7.3", and some
        // locales print a comma.
        holder.scoreText.setText(String.format("%.1f", item.getScore()));
        
        // The listener field is read at tap time, so a listener set after binding still gets
        // clicks; with none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHighlightItemClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return highlightItems != null ? highlightItems.size() : 0;
    }

    public void updateData(List<HighlightItem> newItems) {
        this.highlightItems = newItems;
        // Every row is rebound, because no per-item change is reported.
        notifyDataSetChanged();
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView labelText;
        TextView scoreText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.timeText);
            labelText = itemView.findViewById(R.id.labelText);
            scoreText = itemView.findViewById(R.id.scoreText);
        }
    }
}
