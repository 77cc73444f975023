/*
 * Binds a list of Material items into item_material rows showing title, date, duration, tag,
 * thumbnail and either a status label or a "more" button. onBindViewHolder fills each row from the
 * item at that position. The tag string picks a background drawable. The two constructor flags
 * decide whether the status label or the more button may appear. Taps go to an optional
 * OnItemClickListener, which is read when the tap happens.
 */
package com.prilara.app.ui.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.ThumbnailLoader;

import java.util.List;

/**
 * 素材列表适配器
 */
public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.ViewHolder> {

    /**
     * Used for thumbnail loading and for resolving status colours.
     */
    private final Context context;
    /**
     * Held by reference, so changes the caller makes to this list only appear after the matching
     * notify call.
     */
    private final List<Material> materials;
    /**
     * When true, an item with a status shows the status label instead of the more button.
     */
    private final boolean showStatus;
    /**
     * Only matters for rows that show no status label.
     */
    private final boolean showMoreButton;
    /**
     * May stay null. Every tap handler checks it before calling.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Material material, int position);
        void onMoreClick(Material material, int position, View view);
    }

    public MaterialAdapter(Context context, List<Material> materials, boolean showStatus, boolean showMoreButton) {
        this.context = context;
        this.materials = materials;
        this.showStatus = showStatus;
        this.showMoreButton = showMoreButton;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_material, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind rewrites every view's text, image and visibility, so a recycled holder keeps
        // nothing from the item it showed before.
        Material material = materials.get(position);

        holder.tvTitle.setText(material.getTitle());
        holder.tvDate.setText(material.getDate());
        holder.tvDuration.setText(material.getDuration());
        holder.tvTag.setText(material.getTag());

        // 设置缩略图
        if (material.getId() > 0) {
            // A positive id means a stored material whose thumbnail ThumbnailLoader fetches by id.
            // An id of zero or below uses the bundled drawable resource instead.
            ThumbnailLoader.loadThumbnail(context, material.getId(), holder.ivThumbnail);
        } else {
            holder.ivThumbnail.setImageResource(material.getThumbnailResId());
        }

        // 设置标签背景
        switch (material.getTag()) {
            // Known tag strings get their own background, and any other tag gets bg_tag_label. A
            // null tag would throw NullPointerException in this string switch.
            case "生活":
                holder.tvTag.setBackgroundResource(R.drawable.bg_tag_life);
                break;
            case "教学":
                holder.tvTag.setBackgroundResource(R.drawable.bg_tag_tutorial);
                break;
            case "短剧":
                holder.tvTag.setBackgroundResource(R.drawable.bg_tag_drama);
                break;
            case "会议":
                holder.tvTag.setBackgroundResource(R.drawable.bg_tag_meeting);
                break;
            case "游戏":
                holder.tvTag.setBackgroundResource(R.drawable.bg_tag_game);
                break;
            default:
                holder.tvTag.setBackgroundResource(R.drawable.bg_tag_label);
                break;
        }

        // 设置状态
        if (showStatus && material.hasStatus()) {
            // The status label and the more button never show together. Whenever the status label
            // is visible, the button is hidden.
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(material.getStatus());

            // "已处理" is coloured with colorSuccess, "处理中" with colorWarning, and any other status
            // with textSecondary.
            if ("已处理".equals(material.getStatus())) {
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess));
            } else if ("处理中".equals(material.getStatus())) {
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorWarning));
            } else {
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.textSecondary));
            }

            holder.btnMore.setVisibility(View.GONE);
        } else {
            holder.tvStatus.setVisibility(View.GONE);
            // Without a status label, the more button follows the showMoreButton flag alone.
            if (showMoreButton) {
                holder.btnMore.setVisibility(View.VISIBLE);
            } else {
                holder.btnMore.setVisibility(View.GONE);
            }
        }

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // The Material is captured at bind time, but the position is read when the tap
            // happens, so it reflects the row's current adapter position.
            if (listener != null) {
                listener.onItemClick(material, holder.getAdapterPosition());
            }
        });

        // 更多按钮点击
        holder.btnMore.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the tapped button view as well, so the listener can anchor a popup to it.
                listener.onMoreClick(material, holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list's current size.
        return materials.size();
    }

    /**
     * Caches the row's view lookups once, so binding does not search the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;
        TextView tvTitle;
        TextView tvDate;
        TextView tvDuration;
        TextView tvTag;
        TextView tvStatus;
        ImageButton btnMore;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvStatus = itemView.findViewById(R.id.tv_status);
            btnMore = itemView.findViewById(R.id.btn_more);
        }
    }
}
