/*
 * Plays one video URL, passed in the launching intent, inside a VideoView, and offers back, share,
 * save and publish actions on that same URL. onCreate reads the URL and caption extras and closes
 * at once if the URL is blank. It then picks a title, rewrites an http loopback host to a LAN host
 * read from shared preferences, and hands the URI to the VideoView. The videoUrl field holds the
 * final, possibly rewritten, URL that the error fallback, share, save and publish handlers all
 * read later. Once the player is prepared the view is resized to the video's aspect ratio, and on
 * a playback error the URL goes to an external viewer.
 */
package com.prilara.app.ui.companion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;

/**
 * 内嵌的 AI 视频播放页：使用 VideoView 播放，
 * 带有基础控制条，并提供分享/保存/发布按钮。
 */
public class AiVideoPlayerActivity extends AppCompatActivity {

    /**
     * Intent extra keys; the message adapter sets both before starting this activity.
     */
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_CAPTION = "caption";
    private static final String TAG = "AiVideoPlayerActivity";

    /**
     * Assigned from the intent and replaced if the loopback rewrite runs. The listeners read this
     * field, not a local copy, so they all see the rewritten URL.
     */
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_video_player);

        Intent it = getIntent();
        videoUrl = it.getStringExtra(EXTRA_VIDEO_URL);
        String caption = it.getStringExtra(EXTRA_CAPTION);

        try { Log.d(TAG, "onCreate, videoUrl=" + videoUrl + ", caption=" + caption); } catch (Throwable ignored) {}

        // A null, empty or whitespace-only URL finishes the activity before any view lookup or
        // listener setup happens.
        if (videoUrl == null || videoUrl.trim().isEmpty()) {
            Toast.makeText(this, "未找到视频地址", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ImageButton btnBack = findViewById(R.id.btn_back);
        ImageButton btnShare = findViewById(R.id.btn_share);
        TextView tvTitle = findViewById(R.id.tv_title);
        VideoView videoView = findViewById(R.id.video_player);
        Button btnSave = findViewById(R.id.btn_save);
        Button btnPublish = findViewById(R.id.btn_publish);

        // 标题：如果提示词是 URL，就用更友好的兜底文案
        if (caption != null) {
            String trimmed = caption.trim();
            // A caption that is blank or starts with "http" or "file:" gets the fallback title; a
            // caption such as "  a cat dancing " is shown as "a cat dancing".
            if (trimmed.isEmpty() || trimmed.startsWith("http") || trimmed.startsWith("file:")) {
                tvTitle.setText("AI 生成视频");
            } else {
                tvTitle.setText(trimmed);
            }
        } else {
            tvTitle.setText("AI 生成视频");
        }

        // If the URL points to a loopback address (127.0.0.1 or localhost), rewrite it
        // to the LAN host of the setting backend_settings/video_lan_host, keeping the port.
        Uri uri = Uri.parse(videoUrl);
        // Any exception while rewriting is swallowed, which leaves both uri and videoUrl as
        // originally parsed.
        try {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            if ("http".equalsIgnoreCase(scheme) && host != null && ("127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host))) {
                Uri.Builder b = uri.buildUpon();
                // The built-in default host is used when the preference has never been stored.
                String lan = getSharedPreferences("backend_settings", MODE_PRIVATE).getString("video_lan_host", "192.168.2.161");
                // getPort returns -1 when the URL has no explicit port, so only the host is used;
                // a loopback URL on port 8000 keeps ":8000" after the new host.
                String auth = (port > 0) ? (lan + ":" + port) : lan;
                // Replacing the encoded authority swaps host and port together while the path and
                // query stay as they were.
                b.encodedAuthority(auth);
                uri = b.build();
                videoUrl = uri.toString();
                Log.d(TAG, "Rewritten loopback URL to LAN: " + videoUrl);
            }
        } catch (Throwable ignored) {}

        // 简易 MediaController（带进度与音量）
        MediaController mc = new MediaController(this);
        // Anchoring positions the progress and volume bar over the video view.
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);

        try { Log.d(TAG, "setVideoURI: " + uri); } catch (Throwable ignored) {}
        videoView.setVideoURI(uri);
        // 尝试直接启动播放
        try {
            videoView.start();
        } catch (Throwable ignored) {}

        // On prepare, looping is turned off, the background is cleared, the view is given the
        // video's aspect ratio, and playback is started again.
        videoView.setOnPreparedListener(mp -> {
            try { Log.d(TAG, "onPrepared, duration=" + mp.getDuration()); } catch (Throwable ignored) {}
            mp.setLooping(false);
            // 清除 VideoView 的背景色
            videoView.setBackgroundColor(0x00000000);
            // 将视频窗口大小设置为与媒体文件大小一致（保持长宽比），避免拉伸
            try {
                int vw = mp.getVideoWidth();
                int vh = mp.getVideoHeight();
                // MediaPlayer reports 0 when the size is unknown or there is no video track, and
                // in that case the layout is left untouched.
                if (vw > 0 && vh > 0) {
                    ViewGroup.LayoutParams lpVp = videoView.getLayoutParams();
                    if (lpVp instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
                        // The ratio is applied only when the parent is a ConstraintLayout; a
                        // 1920x1080 video sets "1920:1080". With any other parent the view keeps
                        // its layout size.
                        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams clp = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) lpVp;
                        // 使用宽高比来维持原生长宽比，不拉伸
                        clp.dimensionRatio = vw + ":" + vh;
                        // 确保 ConstraintLayout 在 match_constraint 下按 ratio 计算
                        clp.matchConstraintDefaultWidth = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
                        clp.matchConstraintDefaultHeight = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
                        videoView.setLayoutParams(clp);
                        videoView.requestLayout();
                    }
                }
            } catch (Throwable ignored) {}
            videoView.requestFocus();
            try {
                videoView.start();
            } catch (Throwable t) {
                // 若 start 失败提示用户
                Toast.makeText(this, "启动播放失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Returning true marks the error as handled, so VideoView shows no default error dialog.
        videoView.setOnErrorListener((mp, what, extra) -> {
            try { Log.e(TAG, "onError what=" + what + ", extra=" + extra + ", url=" + videoUrl); } catch (Throwable ignored) {}
            // 播放失败时提示并尝试系统外部播放
            Toast.makeText(this, "视频播放失败，尝试系统播放器", Toast.LENGTH_SHORT).show();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the field, so the external player receives the rewritten LAN URL when a
                // rewrite happened.
                intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                startActivity(intent);
            } catch (Exception ignored) {
                Toast.makeText(this, "系统播放器也无法播放", Toast.LENGTH_SHORT).show();
            }
            return true;
        });

        // 返回
        btnBack.setOnClickListener(v -> finish());

        // 分享：直接把 URL 交给系统分享
        btnShare.setOnClickListener(v -> {
            // Shares the URL as plain text rather than the video file; publish below builds the
            // same intent and differs only in the chooser title.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, videoUrl);
            startActivity(Intent.createChooser(share, "分享视频"));
        });

        // 保存：直接下载到公共 Movies 目录
        btnSave.setOnClickListener(v -> {
            try {
                android.app.DownloadManager dm = (android.app.DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // A null DownloadManager service ends the click with a toast.
                if (dm == null) {
                    Toast.makeText(this, "暂不支持保存", Toast.LENGTH_SHORT).show();
                    return;
                }
                // DownloadManager.Request accepts only http and https URIs; any other scheme
                // throws, and the catch below turns that into a toast.
                Uri dlUri = Uri.parse(videoUrl);
                android.app.DownloadManager.Request req = new android.app.DownloadManager.Request(dlUri);
                req.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The millisecond timestamp keeps repeated saves from sharing a name; the
                // extension is always .mp4 whatever the server returns.
                String fileName = "app_ai_" + System.currentTimeMillis() + ".mp4";
                req.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, fileName);
                dm.enqueue(req);
                Toast.makeText(this, "已开始下载视频", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // 发布：通过系统分享把 URL 发送到其他应用
        btnPublish.setOnClickListener(v -> {
            // Publishing hands over the URL text through the system chooser, the same way the
            // share button does.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, videoUrl);
            startActivity(Intent.createChooser(share, "发布到其他应用"));
        });
    }
}
