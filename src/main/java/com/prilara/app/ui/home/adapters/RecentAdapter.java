/*
 * Renders RecentItem entries as rows with a type emoji, title, date and status label, and routes
 * row taps to an optional OnItemActionListener. The holder's constructor wires the tap handler.
 * That handler reads the item from the shared list at the current position and shows a toast when
 * no listener is set. bind derives the emoji from the status string and relabels the status for
 * link-like file paths. The more button in each row is hidden and disabled, and nothing in this
 * adapter calls onMore.
 */
package com.prilara.app.ui.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.home.models.RecentItem;

import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {

    /**
     * Row callbacks. Only onOpen is used here, for taps on the whole row.
     */
    public interface OnItemActionListener {
        void onOpen(RecentItem item);
        void onMore(View anchor, RecentItem item);
    }

    /**
     * Kept by reference. getItemCount calls size() on it directly, so it must not be null.
     */
    private List<RecentItem> recentItems;
    private final OnItemActionListener listener;

    public RecentAdapter(List<RecentItem> recentItems) {
        this(recentItems, null);
    }

    public RecentAdapter(List<RecentItem> recentItems, OnItemActionListener listener) {
        this.recentItems = recentItems;
        this.listener = listener;
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_video, parent, false);
        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {
        RecentItem item = recentItems.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return recentItems.size();
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Typed as a plain View. bind checks whether it is a TextView before putting an emoji in
         * it.
         */
        private View imgThumbnail;
        private TextView textTitle;
        private TextView textDate;
        private TextView textStatus;

        public RecentViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            textTitle = itemView.findViewById(R.id.tv_video_title);
            textDate = itemView.findViewById(R.id.tv_date);
            textStatus = itemView.findViewById(R.id.tv_status);
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                RecentItem item = recentItems.get(pos);
                if (listener != null) {
                    listener.onOpen(item);
                } else {
                    Toast.makeText(itemView.getContext(), "打开 " + item.getTitle(), Toast.LENGTH_SHORT).show();
                }
            });

            // The more button is looked up only to hide it, clear its listener and make it
            // unclickable, so a row offers just the open action.
            View btnMore = itemView.findViewById(R.id.iv_more);
            if (btnMore != null) {
                btnMore.setVisibility(View.GONE);
                btnMore.setOnClickListener(null);
                btnMore.setClickable(false);
            }
        }

        public void bind(RecentItem item) {
            String status = item.getStatus();
            // The status doubles as a type key. "video" yields an emoji and shows the view, while
            // a state such as "已完成" has no emoji and hides it.
            String emoji = getTypeEmoji(status);
            String filePath = item.getFilePath();

            // A non-TextView thumbnail is hidden even when an emoji exists, keeping the row from
            // showing an empty slot.
            if (emoji != null && imgThumbnail instanceof TextView) {
                ((TextView) imgThumbnail).setText(emoji);
                imgThumbnail.setVisibility(View.VISIBLE);
            } else {
                imgThumbnail.setVisibility(View.GONE);
            }

            textTitle.setText(item.getTitle());
            textDate.setText(item.getDate());

            // The label reads the same status, so a type key such as "video" on a local path is
            // shown as the plain text "video".
            String statusText = getStatusLabel(status, filePath);
            textStatus.setText(statusText);
        }

        /**
         * Maps a fixed set of lowercase keys to emoji. The match is case-sensitive, so "Video",
         * null or any unknown value returns null, and bind then hides the thumbnail.
         */
        private String getTypeEmoji(String status) {
            if (status == null) return null;
            switch (status) {
                case "video":
                    return "🎬";
                case "audio":
                    return "🎧";
                case "image":
                    return "🖼️";
                case "doc":
                    return "📄";
                case "chat":
                    return "💬";
                case "code":
                    return "💻";
                case "team":
                    return "👥";
                case "task":
                    return "✅";
                default:
                    return null;
            }
        }

        private String getStatusLabel(String status, String filePath) {
            if (status == null) return "";
            // Only map URL/virtual paths to 链接/链接处理中/链接已完成
            boolean isLink = filePath != null && (
                filePath.startsWith("http://") || filePath.startsWith("https://") ||
                filePath.startsWith("task://") || filePath.startsWith("url://") || filePath.startsWith("virtual://")
            );
            if (isLink) {
                // 原状态为“处理中”显示链接处理中；为“已完成”显示链接已完成；其余显示链接
                switch (status) {
                    case "处理中":
                        return "链接处理中";
                    case "已完成":
                        return "链接已完成";
                    default:
                        return "链接";
                }
            }
            return status;
        }

    }
}
