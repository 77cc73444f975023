package com.prilara.app.ui.player;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prilara.app.databinding.ActivityVideoSwipeBinding;
import com.prilara.app.databinding.ItemVideoPageBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动播放一组视频：extra_video_paths（文件路径或 content:// 地址），从 extra_start_index 开始。
 * 只播放当前页，翻页时暂停其他页。
 */
public class VideoSwipeActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO_PATHS = "extra_video_paths";
    public static final String EXTRA_START_INDEX = "extra_start_index";

    private ActivityVideoSwipeBinding binding;
    private final List<String> paths = new ArrayList<>();
    private final List<PageHolder> holders = new ArrayList<>();
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoSwipeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_VIDEO_PATHS);
        if (given != null) paths.addAll(given);
        if (paths.isEmpty()) {
            Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int start = getIntent().getIntExtra(EXTRA_START_INDEX, 0);
        if (start < 0 || start >= paths.size()) start = 0;

        binding.btnClose.setOnClickListener(v -> finish());
        binding.viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        binding.viewPager.setAdapter(new PageAdapter());
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                updatePlayback();
            }
        });
        binding.viewPager.setCurrentItem(start, false);
        current = start;
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (PageHolder h : holders) h.page.videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePlayback();
    }

    @Override
    protected void onDestroy() {
        for (PageHolder h : holders) h.page.videoView.stopPlayback();
        super.onDestroy();
    }

    private void updatePlayback() {
        for (PageHolder h : holders) {
            if (h.getBindingAdapterPosition() == current) {
                h.page.videoView.start();
            } else if (h.page.videoView.isPlaying()) {
                h.page.videoView.pause();
            }
        }
    }

    private static Uri toUri(String path) {
        if (path.contains("://")) return Uri.parse(path);
        return Uri.fromFile(new File(path));
    }

    private final class PageHolder extends RecyclerView.ViewHolder {
        final ItemVideoPageBinding page;

        PageHolder(ItemVideoPageBinding page) {
            super(page.getRoot());
            this.page = page;
        }
    }

    private final class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemVideoPageBinding page = ItemVideoPageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            PageHolder h = new PageHolder(page);
            holders.add(h);
            page.videoView.setOnPreparedListener(mp -> mp.setLooping(true));
            page.videoView.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(VideoSwipeActivity.this, "无法播放此视频", Toast.LENGTH_SHORT).show();
                return true;
            });
            page.getRoot().setOnClickListener(v -> {
                if (page.videoView.isPlaying()) page.videoView.pause();
                else page.videoView.start();
            });
            return h;
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            holder.page.videoView.setVideoURI(toUri(paths.get(position)));
            if (position == current) holder.page.videoView.start();
        }

        @Override
        public void onViewRecycled(@NonNull PageHolder holder) {
            holder.page.videoView.stopPlayback();
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
