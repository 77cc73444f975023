/*
 * Lists the locally recorded recently played games. It reloads them from RecentGamesStore on every
 * resume and shows an empty-state text when there are none. Tapping a row opens the game detail. A
 * long press removes the row after a confirmation dialog, and tapping the price label removes it
 * at once; both reload the list from the store afterwards.
 */
package com.prilara.app.ui.mall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilara.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecentGamesActivity extends AppCompatActivity {

    /**
     * Shared with the adapter, which reads it directly. Every change must be followed by
     * notifyDataSetChanged.
     */
    private final List<RecentGamesStore.Item> items = new ArrayList<>();
    private Adapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_games);

        ImageButton btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> finish());
        }

        emptyView = findViewById(R.id.text_empty);
        RecyclerView rv = findViewById(R.id.recycler_recent);
        // Created even when the RecyclerView is missing, so onResume can always notify it.
        adapter = new Adapter();
        if (rv != null) {
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume so records added elsewhere, for example from a game detail
        // screen, show up on return.
        items.clear();
        items.addAll(RecentGamesStore.load(this));
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Converts dp to pixels with rounding. For example, at density 2.75, 10 dp gives 27.5, which
     * rounds to 28 px.
     */
    private int dp(int d) {
        return Math.round(d * getResources().getDisplayMetrics().density);
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.VH> {

        /**
         * Month-day hour:minute in the default locale, with one formatter per adapter.
         */
        private final SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game_mall_row, parent, false);
            // Replaces the inflated params with margin params to get a 10 dp gap below each row.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(10);
            v.setLayoutParams(lp);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            final RecentGamesStore.Item g = items.get(position);
            holder.name.setText(TextUtils.isEmpty(g.name) ? "游戏" : g.name);
            // A playedAt of 0, the default for a missing stored value, gives an empty time and the
            // hint text instead.
            String timeStr = g.playedAt > 0 ? fmt.format(new Date(g.playedAt)) : "";
            holder.tags.setText(TextUtils.isEmpty(timeStr) ? "点进详情可开始游戏" : "最近：" + timeStr);
            holder.plat.setText("最近玩过");
            if (!TextUtils.isEmpty(g.price)) {
                // A numeric price such as "12.5" shows as "¥12.50". A non-numeric one is shown raw
                // after "¥".
                try {
                    double d = Double.parseDouble(g.price);
                    holder.price.setText(String.format(Locale.getDefault(), "¥%.2f", d));
                } catch (Exception e) {
                    holder.price.setText("¥" + g.price);
                }
            } else {
                holder.price.setText("开玩");
            }
            if (!TextUtils.isEmpty(g.icon)) {
                // A relative path starting with "/" normalizes to null, and that null is passed to
                // Glide as is.
                String iconUrl = MallMediaUrl.normalize(g.icon);
                Glide.with(holder.cover).load(iconUrl).centerCrop().into(holder.cover);
            } else {
                holder.cover.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(v ->
                    GameDetailActivity.open(RecentGamesActivity.this, g.id, g.name, g.icon, g.price));
            holder.itemView.setOnLongClickListener(v -> {
                new AlertDialog.Builder(RecentGamesActivity.this)
                        .setTitle("删除记录")
                        .setMessage("从「最近玩过」移除「" + g.name + "」？不影响已购独享。")
                        .setPositiveButton("删除", (d, w) -> {
                            // Re-reads the store instead of removing by position, so the list
                            // matches the stored order.
                            RecentGamesStore.remove(RecentGamesActivity.this, g.id);
                            items.clear();
                            items.addAll(RecentGamesStore.load(RecentGamesActivity.this));
                            notifyDataSetChanged();
                            if (emptyView != null) {
                                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning true consumes the long press, so no click follows.
                return true;
            });
            holder.price.setText("删除");
            // This path removes the entry without the confirmation dialog that the long press
            // shows.
            holder.price.setOnClickListener(v -> {
                RecentGamesStore.remove(RecentGamesActivity.this, g.id);
                items.clear();
                items.addAll(RecentGamesStore.load(RecentGamesActivity.this));
                notifyDataSetChanged();
                if (emptyView != null) {
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row's child views so binding avoids repeated lookups.
         */
        class VH extends RecyclerView.ViewHolder {
            final ImageView cover;
            final TextView name;
            final TextView tags;
            final TextView plat;
            final TextView price;

            VH(@NonNull View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.img_cover);
                name = itemView.findViewById(R.id.text_name);
                tags = itemView.findViewById(R.id.text_tags);
                plat = itemView.findViewById(R.id.text_plat);
                price = itemView.findViewById(R.id.text_price);
            }
        }
    }
}
