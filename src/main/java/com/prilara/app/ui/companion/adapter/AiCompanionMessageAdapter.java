/*
 * Renders companion chat messages in a RecyclerView, choosing one of three row layouts from each
 * message's type string. Text rows become bubbles aligned by role, may show a view-result button,
 * and on long press offer copy, view result and delete. Video rows show a thumbnail and open the
 * URL either in an external viewer or in AiVideoPlayerActivity, and image rows load the picture
 * with Glide. The adapter owns the items list: addMessage, addMessages and removeMessageAt change
 * it and send the matching insert or remove notification, and getItems hands out a copy. Artifact
 * actions are forwarded to a single listener that the host sets.
 */
package com.prilara.app.ui.companion.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilara.app.R;
import com.prilara.app.ui.companion.AiVideoPlayerActivity;
import com.prilara.app.ui.companion.model.AiCompanionMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * AI 数字人消息列表适配器，支持文本 / 视频 / 图片三种渲染。
 */
public class AiCompanionMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any type
     * string other than "video" or "image", null included, maps to TYPE_TEXT.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_IMAGE = 2;

    static class TextVH extends RecyclerView.ViewHolder {
        final TextView tvMessage;
        final ViewGroup container;
        /**
         * Not final because findViewById returns null when the layout lacks this button, and
         * onBindViewHolder checks for that.
         */
        TextView btnViewArtifact;

        TextVH(@NonNull View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_message);
            container = itemView.findViewById(R.id.message_container);
            btnViewArtifact = itemView.findViewById(R.id.btn_view_artifact);
        }
    }

    static class VideoVH extends RecyclerView.ViewHolder {
        final TextView tvCaption;
        final ImageView ivThumb;

        VideoVH(@NonNull View itemView) {
            super(itemView);
            tvCaption = itemView.findViewById(R.id.tv_video_caption);
            ivThumb = itemView.findViewById(R.id.img_video_thumb);
        }
    }

    static class ImageVH extends RecyclerView.ViewHolder {
        final TextView tvCaption;
        final ImageView ivImage;

        ImageVH(@NonNull View itemView) {
            super(itemView);
            tvCaption = itemView.findViewById(R.id.tv_image_caption);
            ivImage = itemView.findViewById(R.id.img_image);
        }
    }

    /**
     * Backing list, changed only through the methods below so that each change is paired with its
     * RecyclerView notification.
     */
    private final List<AiCompanionMessage> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        AiCompanionMessage m = items.get(position);
        // "video".equals(null) is false, so a message with a null type renders as text.
        if ("video".equals(m.type)) {
            return TYPE_VIDEO;
        }
        if ("image".equals(m.type)) {
            return TYPE_IMAGE;
        }
        return TYPE_TEXT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_VIDEO) {
            View view = inflater.inflate(R.layout.item_ai_companion_video_message, parent, false);
            return new VideoVH(view);
        }
        if (viewType == TYPE_IMAGE) {
            View view = inflater.inflate(R.layout.item_ai_companion_image_message, parent, false);
            return new ImageVH(view);
        }
        View view = inflater.inflate(R.layout.item_ai_companion_message, parent, false);
        return new TextVH(view);
    }

    /**
     * Null until the host sets it; both the button click and the long-press menu check for null,
     * so without a listener the action does nothing.
     */
    private OnArtifactClickListener artifactClickListener;
    
    public interface OnArtifactClickListener {
        void onViewArtifact(AiCompanionMessage message);
    }
    
    public void setOnArtifactClickListener(OnArtifactClickListener listener) {
        this.artifactClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AiCompanionMessage m = items.get(position);
        if (holder instanceof TextVH) {
            TextVH th = (TextVH) holder;
            // A null text is shown as an empty bubble rather than the string "null".
            String text = m.text == null ? "" : m.text;
            th.tvMessage.setText(text);

            // 根据发送方设置对齐和样式：assistant 为左（ai），user 为右（用户）
            ViewGroup.LayoutParams lp = th.tvMessage.getLayoutParams();
            Context ctx = th.itemView.getContext();
            // Margins are given in dp and converted per bind; at density 2.0 the 56dp gap is
            // 112px, on the right for assistant bubbles and on the left for user bubbles.
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                // Any role other than "assistant", including null, is drawn as a user bubble on
                // the right.
                if ("assistant".equals(m.role)) {
                    llp.gravity = Gravity.START;
                    llp.setMarginStart(dpToPx(ctx, 0));
                    llp.setMarginEnd(dpToPx(ctx, 56));
                    th.tvMessage.setBackgroundResource(R.drawable.bg_chat_bubble_ai);
                } else {
                    llp.gravity = Gravity.END;
                    llp.setMarginStart(dpToPx(ctx, 56));
                    llp.setMarginEnd(dpToPx(ctx, 0));
                    th.tvMessage.setBackgroundResource(R.drawable.bg_chat_bubble_user);
                }
                // Rows are recycled, so both branches set gravity, both margins and the
                // background; setLayoutParams makes the changed params take effect.
                th.tvMessage.setLayoutParams(llp);
            } else {
                // fallback: set drawable only
                th.tvMessage.setBackgroundResource("assistant".equals(m.role) ? R.drawable.bg_chat_bubble_ai : R.drawable.bg_chat_bubble_user);
            }

            // 显示/隐藏查看结果按钮
            if (th.btnViewArtifact != null) {
                if (m.hasArtifact) {
                    th.btnViewArtifact.setVisibility(View.VISIBLE);
                    th.btnViewArtifact.setOnClickListener(v -> {
                        if (artifactClickListener != null) {
                            artifactClickListener.onViewArtifact(m);
                        }
                    });
                } else {
                    th.btnViewArtifact.setVisibility(View.GONE);
                }
            }

            // 长按操作: 复制 / 查看结果 / 删除
            th.itemView.setOnLongClickListener(v -> {
                // The position is read when the long press happens, because inserts and removals
                // since binding may have shifted the row. NO_POSITION still consumes the press but
                // shows no menu.
                int pos = th.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return true;
                Context context = v.getContext();
                // The option list changes with hasArtifact, so the click handler matches on labels
                // rather than on indexes.
                List<CharSequence> opts = new ArrayList<>();
                opts.add("复制");
                if (m.hasArtifact) {
                    opts.add("查看结果");
                }
                opts.add("删除");
                
                new AlertDialog.Builder(context)
                        .setItems(opts.toArray(new CharSequence[0]), (dialog, which) -> {
                            // Without an artifact the options are copy and delete, so which=1 maps
                            // to the label for delete and removes the row.
                            CharSequence choice = opts.get(which);
                            if ("复制".equals(choice)) {
                                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                if (cm != null) {
                                    // Text is read from items at the long-press position rather
                                    // than from the message captured at bind time.
                                    String t = items.get(pos).text;
                                    cm.setPrimaryClip(ClipData.newPlainText("ai_companion", t == null ? "" : t.toString()));
                                }
                            } else if ("查看结果".equals(choice)) {
                                if (artifactClickListener != null) {
                                    artifactClickListener.onViewArtifact(items.get(pos));
                                }
                            } else {
                                // 删除该消息
                                removeMessageAt(pos);
                            }
                        }).show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });
        } else if (holder instanceof VideoVH) {
            VideoVH vh = (VideoVH) holder;
            // For video messages the text field carries the playable URL.
            String url = m.text;
            // A blank URL clears the click listener and any pending Glide load, so a recycled row
            // neither keeps an old click target nor gets an old thumbnail later.
            if (url == null || url.trim().isEmpty()) {
                vh.tvCaption.setText("视频已生成，但未返回可播放链接");
                vh.itemView.setOnClickListener(null);
                Glide.with(vh.itemView.getContext()).clear(vh.ivThumb);
                vh.ivThumb.setImageResource(R.drawable.ic_video);
            } else {
                // 文案强制为“根据你的提示生成的视频”
                vh.tvCaption.setText("根据你的提示生成的视频");
                try {
                    Uri uri = Uri.parse(url);
                    // 若服务端给了缩略图 URL，则用 Glide 加载封面
                    String thumb = m.thumbUrl;
                    if (thumb != null && !thumb.trim().isEmpty()) {
                        Glide.with(vh.itemView.getContext())
                                .load(thumb)
                                .placeholder(R.drawable.ic_ai_companion_avatar)
                                .error(R.drawable.ic_ai_companion_avatar)
                                .into(vh.ivThumb);
                    } else {
                        // Clearing first stops an earlier Glide request for this recycled view
                        // from replacing the fallback image afterwards.
                        Glide.with(vh.itemView.getContext()).clear(vh.ivThumb);
                        vh.ivThumb.setImageResource(R.drawable.ic_ai_companion_avatar);
                    }
                    vh.itemView.setOnClickListener(v -> {
                        try {
                            Context ctx = v.getContext();
                            String u = uri.toString();
                            String scheme = uri.getScheme();
                            // Only the fixed http(s) endpoint goes to the external player; everything else uses the in-app player
                            boolean shouldExternal = "https://app.example/api/mobile/chat/avatar/video".equals(u) && scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
                            if (shouldExternal) {
                                Intent outer = new Intent(Intent.ACTION_VIEW);
                                outer.setDataAndType(uri, "video/*");
                                ctx.startActivity(outer);
                            } else {
                                Intent intent = new Intent(ctx, AiVideoPlayerActivity.class);
                                intent.putExtra(AiVideoPlayerActivity.EXTRA_VIDEO_URL, u);
                                // The caption passed is the URL itself, so the player, which falls
                                // back for captions starting with "http" or "file:", shows its
                                // default title for such URLs.
                                intent.putExtra(AiVideoPlayerActivity.EXTRA_CAPTION, m.text);
                                ctx.startActivity(intent);
                            }
                        } catch (Exception ignored) { }
                    });
                } catch (Exception e) {
                    // ignore binding issues; item click will not start intent
                }
            }
        } else if (holder instanceof ImageVH) {
            ImageVH vh = (ImageVH) holder;
            // 对于图片消息，固定文案为：你发送了一张图片
            String uri = m.text;
            vh.tvCaption.setText("你发送了一张图片");
            if (uri != null && !uri.trim().isEmpty()) {
                try {
                    // The same placeholder is used while loading and on failure, so a broken link
                    // still shows an image icon.
                    Glide.with(vh.itemView.getContext()).load(uri).placeholder(R.drawable.ic_image).error(R.drawable.ic_image).into(vh.ivImage);
                } catch (Exception e) {
                    vh.ivImage.setImageResource(R.drawable.ic_image);
                }
            } else {
                // A blank URI cancels any earlier load on this recycled view before the default
                // icon is set.
                Glide.with(vh.itemView.getContext()).clear(vh.ivImage);
                vh.ivImage.setImageResource(R.drawable.ic_image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addMessage(AiCompanionMessage message) {
        items.add(message);
        // Messages are appended at the end, so the notified index is the new last position.
        notifyItemInserted(items.size() - 1);
    }

    public void addMessages(List<AiCompanionMessage> data) {
        // An empty list returns without a zero-length notification; a null list throws from
        // isEmpty.
        if (data.isEmpty()) return;
        // The start index is captured before addAll; with 5 existing items and 3 new ones this
        // notifies an insert of 3 items at position 5.
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    private void removeMessageAt(int pos) {
        // Out-of-range positions are ignored rather than throwing.
        if (pos < 0 || pos >= items.size()) return;
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    private int dpToPx(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5, where truncation alone would give 4.
        return (int) (dp * density + 0.5f);
    }

    public List<AiCompanionMessage> getItems() {
        // Returns a new list, so callers cannot change the adapter's list without notifications;
        // the message objects in it are the same instances.
        return new ArrayList<>(items);
    }
}
