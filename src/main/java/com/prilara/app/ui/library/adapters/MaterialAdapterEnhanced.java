/*
 * Binds a list of Material items into rich library rows showing thumbnail, tag, content-type icon,
 * size, transcription and summary badges, sync status and processing phase. onBindViewHolder hands
 * each item to the holder's bind, which runs a fixed chain of setup helpers. Click listeners are
 * attached once per holder and look up the item by adapter position when tapped. Status and phase
 * updates write into the shared list and trigger a full rebind. Sync progress travels only as an
 * Integer payload that the payload overload applies without rebinding.
 */
package com.prilara.app.ui.library.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.prilara.app.R;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.StorageManager;

import java.util.List;

/**
 * 素材列表适配器
 * 功能：显示素材信息、同步进度、处理状态
 */
public class MaterialAdapterEnhanced extends RecyclerView.Adapter<MaterialAdapterEnhanced.MaterialViewHolder> {
    
    /**
     * Also used for inflation and by Glide, so it must remain valid for as long as the adapter is
     * attached.
     */
    private Context context;
    /**
     * Held by reference and changed in place by the update methods, so the caller sees those
     * changes too.
     */
    private List<Material> materials;
    private OnItemClickListener onItemClickListener;
    /**
     * Both flags default to true. The two-argument constructor keeps those defaults.
     */
    private boolean showSyncProgress = true;
    private boolean showProcessingBadges = true;
    
    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        void onItemClick(Material material, int position);
        void onMoreClick(Material material, int position, View anchorView);
        /** 点击「有总结」徽标 */
        void onSummaryBadgeClick(Material material, int position);
    }
    
    public MaterialAdapterEnhanced(Context context, List<Material> materials) {
        this.context = context;
        this.materials = materials;
    }
    
    /**
     * The parameter order is badges first, then sync progress, which is the reverse of the field
     * declarations.
     */
    public MaterialAdapterEnhanced(Context context, List<Material> materials, boolean showProcessingBadges, boolean showSyncProgress) {
        this.context = context;
        this.materials = materials;
        this.showProcessingBadges = showProcessingBadges;
        this.showSyncProgress = showSyncProgress;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    
    @NonNull
    @Override
    public MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context)
            .inflate(R.layout.item_material_enhanced, parent, false);
        return new MaterialViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position) {
        Material material = materials.get(position);
        holder.bind(material, position);
    }
    
    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full update. The superclass routes that to the
        // two-argument onBindViewHolder, which calls bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Integer payloads come from updateMaterialSyncProgress and only refresh the progress row.
        // Payloads of any other type are ignored, so such a notify changes nothing on screen.
        for (Object payload : payloads) {
            if (payload instanceof Integer) {
                holder.updateSyncProgress((Integer) payload);
            }
        }
    }
    
    @Override
    public int getItemCount() {
        return materials.size();
    }
    
    /**
     * 素材ViewHolder
     */
    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        // 基础视图
        private ImageView ivThumbnail;
        private ImageView ivContentType;
        private TextView tvDuration;
        private TextView tvTitle;
        private TextView tvTag;
        private TextView tvDate;
        private TextView tvFileSize;
        private TextView tvResolution;
        private TextView badgeTranscription;
        private TextView badgeSummary;
        private ImageButton btnMore;
        
        // 同步状态
        private LinearLayout layoutSyncStatus;
        private ImageView ivSyncIcon;
        private TextView tvSyncStatus;
        private LinearLayout layoutSyncProgress;
        private TextView tvSyncProgress;
        private ProgressBar progressSync;
        
        // 处理状态
        private LinearLayout layoutProcessingStatus;
        private ProgressBar progressProcessing;
        private TextView tvProcessingStatus;
        private LinearLayout layoutProcessBadges;
        
        /**
         * Views are found first because setupClickListeners needs btnMore and badgeSummary to
         * exist.
         */
        public MaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            initViews();
            setupClickListeners();
        }
        
        /**
         * 初始化视图
         */
        private void initViews() {
            // 基础视图
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivContentType = itemView.findViewById(R.id.iv_content_type);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvFileSize = itemView.findViewById(R.id.tv_file_size);
            tvResolution = itemView.findViewById(R.id.tv_resolution);
            badgeTranscription = itemView.findViewById(R.id.badge_transcription);
            badgeSummary = itemView.findViewById(R.id.badge_summary);
            btnMore = itemView.findViewById(R.id.btn_more);
            
            // 同步状态
            layoutSyncStatus = itemView.findViewById(R.id.layout_sync_status);
            ivSyncIcon = itemView.findViewById(R.id.iv_sync_icon);
            tvSyncStatus = itemView.findViewById(R.id.tv_sync_status);
            layoutSyncProgress = itemView.findViewById(R.id.layout_sync_progress);
            tvSyncProgress = itemView.findViewById(R.id.tv_sync_progress);
            progressSync = itemView.findViewById(R.id.progress_sync);
            
            // 处理状态
            layoutProcessingStatus = itemView.findViewById(R.id.layout_processing_status);
            progressProcessing = itemView.findViewById(R.id.progress_processing);
            tvProcessingStatus = itemView.findViewById(R.id.tv_processing_status);
            layoutProcessBadges = itemView.findViewById(R.id.layout_process_badges);
        }
        
        /**
         * 设置点击监听器
         */
        private void setupClickListeners() {
            // Listeners are set once per holder, not per bind. Each one resolves the item from
            // getAdapterPosition when tapped, so a recycled holder always acts on the item it
            // currently shows.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                // A tap during a removal or layout change reports NO_POSITION. Such taps are
                // dropped, so materials.get never receives -1.
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(materials.get(pos), pos);
                }
            });
            
            btnMore.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onMoreClick(materials.get(pos), pos, v);
                }
            });

            // Guarded because the layout may have no summary badge.
            if (badgeSummary != null) {
                badgeSummary.setOnClickListener(v -> {
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        onItemClickListener.onSummaryBadgeClick(materials.get(pos), pos);
                    }
                });
                // 手指抬起时也触发总结徽标点击，并消费触摸事件
                badgeSummary.setOnTouchListener((v, event) -> {
                    if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                        int pos = getAdapterPosition();
                        if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                            onItemClickListener.onSummaryBadgeClick(materials.get(pos), pos);
                        }
                    }
                    return true;
                });
            }
        }
        
        /**
         * The helpers below each set visibility on both branches, so a recycled row is fully reset
         * for the new item. The sync progress row is the exception: only updateSyncProgress
         * touches it.
         */
        public void bind(Material material, int position) {
            // 基础信息
            tvTitle.setText(material.getTitle());
            tvDate.setText(material.getDate());
            // A null duration becomes an empty string, so a recycled row does not keep the
            // previous item's duration.
            tvDuration.setText(material.getDuration() != null ? material.getDuration() : "");
            
            // 格式化文件大小
            if (material.getFileSize() > 0) {
                // Only a positive size is formatted. A size of zero or below shows "未知大小".
                tvFileSize.setText(StorageManager.formatBytes(material.getFileSize()));
            } else {
                tvFileSize.setText("未知大小");
            }
            
            // 分辨率
            tvResolution.setText("1920x1080");
            
            // 标签
            setupTag(material);
            
            // 内容类型图标
            setupContentTypeIcon(material);
            
            // 缩略图
            loadThumbnail(material);
            
            // 处理状态徽章
            setupProcessingBadges(material);
            
            // 同步状态
            setupSyncStatus(material);
            
            // 处理状态
            setupProcessingStatus(material);
        }
        
        /**
         * 设置标签
         */
        private void setupTag(Material material) {
            // Unlike MaterialAdapter, "生活" has no case here and so gets the default bg_tag_label
            // background.
            tvTag.setText(material.getTag());
            
            // 根据标签设置背景颜色
            int backgroundRes = R.drawable.bg_tag_label;
            // A null tag would throw NullPointerException in this string switch.
            switch (material.getTag()) {
                case "教学":
                    backgroundRes = R.drawable.bg_tag_tutorial;
                    break;
                case "短剧":
                    backgroundRes = R.drawable.bg_tag_drama;
                    break;
                case "会议":
                    backgroundRes = R.drawable.bg_tag_meeting;
                    break;
                case "游戏":
                    backgroundRes = R.drawable.bg_tag_game;
                    break;
            }
            tvTag.setBackgroundResource(backgroundRes);
        }
        
        /**
         * 设置内容类型图标
         */
        private void setupContentTypeIcon(Material material) {
            // Unknown content types keep ic_file. A null content type would throw
            // NullPointerException in the switch below.
            int iconRes = R.drawable.ic_file; // 默认图标
            switch (material.getContentType()) {
                case "video":
                    iconRes = R.drawable.ic_video;
                    break;
                case "audio":
                    iconRes = R.drawable.ic_audio;
                    break;
                case "image":
                    iconRes = R.drawable.ic_image;
                    break;
                case "text":
                    iconRes = R.drawable.ic_text;
                    break;
            }
            ivContentType.setImageResource(iconRes);
        }
        
        /**
         * 加载缩略图
         */
        private void loadThumbnail(Material material) {
            // Both null and empty paths skip Glide and show the static ic_video icon.
            if (material.getThumbnailPath() != null && !material.getThumbnailPath().isEmpty()) {
                // The corners are rounded with a 12-pixel radius. The same icon serves as
                // placeholder and as error image, so a failed load looks the same as a material
                // with no thumbnail.
                RequestOptions options = new RequestOptions()
                    .transform(new RoundedCorners(12))
                    .placeholder(R.drawable.ic_video)
                    .error(R.drawable.ic_video);
                
                // The path is parsed as a URI string, so it needs a scheme such as content or file
                // to resolve.
                Glide.with(context)
                    .load(Uri.parse(material.getThumbnailPath()))
                    .apply(options)
                    .into(ivThumbnail);
            } else {
                ivThumbnail.setImageResource(R.drawable.ic_video);
            }
        }
        
        /**
         * 设置处理状态徽章
         */
        private void setupProcessingBadges(Material material) {
            // When badges are disabled, only the container is hidden. The individual badge views
            // keep whatever visibility they had.
            if (!showProcessingBadges) {
                layoutProcessBadges.setVisibility(View.GONE);
                return;
            }
            
            boolean hasBadges = false;
            
            if (material.hasTranscription()) {
                badgeTranscription.setVisibility(View.VISIBLE);
                hasBadges = true;
            } else {
                badgeTranscription.setVisibility(View.GONE);
            }
            
            if (material.hasSummary()) {
                badgeSummary.setVisibility(View.VISIBLE);
                hasBadges = true;
            } else {
                badgeSummary.setVisibility(View.GONE);
            }
            
            // The container is shown only if at least one badge is visible. For example, a
            // material with a transcription and no summary shows the container with one badge.
            layoutProcessBadges.setVisibility(hasBadges ? View.VISIBLE : View.GONE);
        }
        
        /**
         * 设置同步状态
         */
        private void setupSyncStatus(Material material) {
            String status = material.getStatus();
            // Only these three status strings show the sync row. Any other status, including null,
            // hides it.
            if (status != null && (status.equals("同步中") || status.equals("已同步") || status.equals("同步失败"))) {
                layoutSyncStatus.setVisibility(View.VISIBLE);
                tvSyncStatus.setText(status);
                
                // Each status sets a matching icon and background. For example, "同步失败" shows
                // ic_error on bg_status_error.
                switch (status) {
                    case "同步中":
                        ivSyncIcon.setImageResource(R.drawable.ic_sync);
                        layoutSyncStatus.setBackgroundResource(R.drawable.bg_sync_status);
                        break;
                    case "已同步":
                        ivSyncIcon.setImageResource(R.drawable.ic_check);
                        layoutSyncStatus.setBackgroundResource(R.drawable.bg_status_good);
                        break;
                    case "同步失败":
                        ivSyncIcon.setImageResource(R.drawable.ic_error);
                        layoutSyncStatus.setBackgroundResource(R.drawable.bg_status_error);
                        break;
                }
            } else {
                layoutSyncStatus.setVisibility(View.GONE);
            }
        }
        
        /**
         * 设置处理状态
         */
        private void setupProcessingStatus(Material material) {
            String phase = material.getProcessingPhase();
            // Both null and empty phases hide the whole processing row.
            if (phase != null && !phase.isEmpty()) {
                layoutProcessingStatus.setVisibility(View.VISIBLE);
                tvProcessingStatus.setText(getProcessingStatusText(phase));
                
                // 显示进度条
                if (phase.equals("transcribing") || phase.equals("summarizing")) {
                    progressProcessing.setVisibility(View.VISIBLE);
                } else {
                    progressProcessing.setVisibility(View.GONE);
                }
            } else {
                layoutProcessingStatus.setVisibility(View.GONE);
            }
        }
        
        /**
         * 获取处理状态文本
         */
        private String getProcessingStatusText(String phase) {
            // Any phase not listed, such as a misspelled one, falls back to the generic "处理中..."
            // text.
            switch (phase) {
                case "uploading":
                    return "上传中...";
                case "transcribing":
                    return "转录中...";
                case "summarizing":
                    return "摘要中...";
                case "completed":
                    return "处理完成";
                case "failed":
                    return "处理失败";
                default:
                    return "处理中...";
            }
        }
        
        /**
         * 更新同步进度
         */
        public void updateSyncProgress(int progress) {
            // With progress disabled, the row is left in whatever state it already had.
            if (!showSyncProgress) {
                return;
            }
            
            // The bar shows only strictly between 0 and 100. For example, 45 sets the bar to 45
            // and the label to "45%", while 0 or 100 hides the row.
            if (progress > 0 && progress < 100) {
                layoutSyncProgress.setVisibility(View.VISIBLE);
                progressSync.setProgress(progress);
                tvSyncProgress.setText(progress + "%");
            } else {
                layoutSyncProgress.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 更新同步进度
     */
    public void updateMaterialSyncProgress(int position, int progress) {
        // Out-of-range positions are ignored without error. The progress value is not stored in
        // the Material, so it exists only on the visible row until the next payload.
        if (position >= 0 && position < materials.size()) {
            // Passing progress as the payload sends this update to the payload overload of
            // onBindViewHolder instead of a full bind.
            notifyItemChanged(position, progress);
        }
    }
    
    /**
     * 更新素材状态
     */
    public void updateMaterialStatus(int position, String status) {
        if (position >= 0 && position < materials.size()) {
            // Mutates the shared Material first, so the full rebind that follows reads the new
            // status.
            materials.get(position).setStatus(status);
            notifyItemChanged(position);
        }
    }
    
    /**
     * 更新处理阶段
     */
    public void updateMaterialProcessingPhase(int position, String phase) {
        if (position >= 0 && position < materials.size()) {
            // As with status, the phase is written into the model before the rebind, which calls
            // setupProcessingStatus.
            materials.get(position).setProcessingPhase(phase);
            notifyItemChanged(position);
        }
    }
    
    /**
     * 根据素材ID查找位置
     */
    public int findPositionById(long materialId) {
        // A linear scan that returns the first matching index, or -1 when no material has that id.
        for (int i = 0; i < materials.size(); i++) {
            if (materials.get(i).getId() == materialId) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 根据文件路径查找位置
     */
    public int findPositionByPath(String filePath) {
        for (int i = 0; i < materials.size(); i++) {
            // Compares each material's path against the argument. A material whose file path is
            // null would throw NullPointerException here.
            if (materials.get(i).getFilePath().equals(filePath)) {
                return i;
            }
        }
        // -1 means no material in the current list has this path.
        return -1;
    }
}
