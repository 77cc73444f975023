package com.prilara.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilara.app.R;

/**
 * 按媒体库视频 ID 加载缩略图（取视频帧），失败时显示占位图。
 */
public final class ThumbnailLoader {

    private ThumbnailLoader() {
    }

    public static void loadThumbnail(Context context, long mediaId, ImageView target) {
        if (context == null || target == null) return;
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
        Glide.with(context)
                .load(uri)
                .placeholder(R.drawable.ic_video_placeholder)
                .error(R.drawable.ic_video_placeholder)
                .centerCrop()
                .into(target);
    }
}
