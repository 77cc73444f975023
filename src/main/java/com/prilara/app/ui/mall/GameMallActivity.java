/*
 * Shows a paged game catalog that can be searched and sorted, with a row of tag chips that filter
 * the list on the device. `reload` resets all paging state and bumps a generation counter.
 * `loadPage` then fetches one page on a background thread and applies it on the main thread,
 * dropping results from an older generation. Each page is deduplicated by id, its tags are counted
 * before chip filtering, and the chip row is rebuilt from those counts. When a chip is active,
 * pages are fetched automatically until enough matches exist. Scrolling near the end requests the
 * next page. Every request first checks for an access token and opens login when it is missing.
 */
package com.prilara.app.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.orders.OrdersActivity;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GameMallActivity extends AppCompatActivity {

    /**
     * Items requested per page. The same value is the list length below which a chip-filtered list
     * keeps fetching more pages.
     */
    private static final int PAGE_SIZE = 8;

    private EditText searchInput;
    private RecyclerView recycler;
    private TextView emptyView;
    private TextView footerHint;
    private GamesAdapter adapter;

    /**
     * Runs on the main looper; used only to delay the debounced search reload.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private Runnable searchDebounce;

    /**
     * The filtered, displayed list. The adapter reads it directly, so every change must be
     * followed by a notify call on the main thread.
     */
    private final List<GameStoreClient.GameItem> games = new ArrayList<>();
    /**
     * Ids already placed in `games`, so an id returned on two pages is shown once. Cleared
     * together with `games` on reload.
     */
    private final Set<String> seenIds = new HashSet<>();
    /** 标签 -> 出现次数（已加载的全部结果，过滤前统计） */
    private final LinkedHashMap<String, Integer> tagCounts = new LinkedHashMap<>();

    /**
     * Sent to the server as the sort order; set from the spinner position.
     */
    private String sortKey = "hot";
    /** 当前分类标签，用于本地过滤；为空表示全部 */
    private String chip = "";

    /**
     * Paging state. `loading` blocks a second request while one is running, `hasMore` stops paging
     * after the server's last page, and only `reload` resets all three.
     */
    private int nextPage = 1;
    private boolean hasMore = true;
    private boolean loading = false;
    /** 重载时递增，丢弃旧线程返回 */
    private int loadGen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_mall);

        ImageButton back = findViewById(R.id.btn_back);
        if (back != null) back.setOnClickListener(v -> finish());

        TextView btnRecent = findViewById(R.id.btn_recent);
        if (btnRecent != null) btnRecent.setOnClickListener(v ->
                startActivity(new Intent(this, RecentGamesActivity.class)));

        TextView btnOrders = findViewById(R.id.btn_orders);
        if (btnOrders != null) btnOrders.setOnClickListener(v -> {
            Intent i = new Intent(this, OrdersActivity.class);
            i.putExtra("tab", "games");
            startActivity(i);
        });

        emptyView = findViewById(R.id.text_empty);
        footerHint = findViewById(R.id.text_footer);
        searchInput = findViewById(R.id.input_search);

        Spinner sort = findViewById(R.id.spinner_sort);
        if (sort != null) {
            // The label order must match the key array in `onItemSelected`, because positions are
            // mapped to keys by index.
            sort.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                    new String[]{"最热", "独享价↑", "评分", "最新"}));
            sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String[] keys = {"hot", "price", "score", "new"};
                    // Clamps the position so a position past the key array still maps to the last
                    // key, "new".
                    sortKey = keys[Math.min(position, keys.length - 1)];
                    reload(true);
                }
                @Override public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        if (searchInput != null) {
            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                // Pressing the keyboard's search action reloads at once and shows the loading
                // hint.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    reload(true);
                    return true;
                }
                return false;
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                // Each edit cancels the pending reload and schedules a new one 400 ms later.
                // Typing "abc" quickly therefore causes one reload after the pause, and that
                // reload passes false so the empty view text is not replaced.
                @Override public void afterTextChanged(Editable s) {
                    if (searchDebounce != null) ui.removeCallbacks(searchDebounce);
                    searchDebounce = () -> reload(false);
                    ui.postDelayed(searchDebounce, 400);
                }
            });
        }

        // Only the "全部" chip exists until the first page arrives and `rebuildChipsFromGames` fills
        // the row.
        buildChips(); // 占位：仅显示全部
        recycler = findViewById(R.id.recycler_games);
        adapter = new GamesAdapter();
        if (recycler != null) {
            LinearLayoutManager lm = new LinearLayoutManager(this);
            recycler.setLayoutManager(lm);
            recycler.setHasFixedSize(true);
            recycler.setAdapter(adapter);
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    // Ignores upward scrolls and does nothing while a request is in flight or
                    // after the last page.
                    if (dy <= 0 || loading || !hasMore) return;
                    int last = lm.findLastVisibleItemPosition();
                    // Prefetches when the last visible row is within four of the end. With 8
                    // loaded items, seeing position 4 triggers the next page.
                    if (last >= games.size() - 4) loadPage(false);
                }
            });
        }

        reload(true);
    }

    private String buildQuery() {
        // Trimmed search text, or "" when the layout has no search field.
        String q = searchInput != null ? searchInput.getText().toString().trim() : "";
        return q != null ? q : "";
    }

    /** 本地分类过滤：tags 精确匹配、平台 Steam */
    private boolean passChip(GameStoreClient.GameItem g) {
        // An empty chip accepts every game. The "Steam" chip matches any platform containing
        // "steam" in any case, for example "Steam Deck". Other chips need an exact, case-sensitive
        // match with a trimmed tag.
        if (TextUtils.isEmpty(chip)) return true;
        if ("Steam".equalsIgnoreCase(chip)) {
            if (g.platform == null) return false;
            return g.platform.toLowerCase().contains("steam");
        }
        if (g.tags != null) {
            for (String t : g.tags) {
                if (t != null && chip.equals(t.trim())) return true;
            }
        }
        return false;
    }

    private void rebuildChipsFromGames() {
        LinearLayout row = findViewById(R.id.chips_row);
        if (row == null) return;
        // 优先常用分类，再按出现次数补其它标签，最多 12 个
        String[] preferred = {"动作", "冒险", "模拟", "角色扮演", "策略", "射击", "体育", "休闲", "独立", "合作", "多人", "恐怖"};
        List<String> order = new ArrayList<>();
        for (String p : preferred) {
            if (tagCounts.containsKey(p)) order.add(p);
        }
        List<String> tagRank = new ArrayList<>(tagCounts.keySet());
        // Sorts by count, highest first. `List.sort` is stable, so tags with equal counts keep
        // their first-seen order from the `LinkedHashMap`.
        tagRank.sort((a, b) -> Integer.compare(
                tagCounts.get(b) != null ? tagCounts.get(b) : 0,
                tagCounts.get(a) != null ? tagCounts.get(a) : 0));
        for (String t : tagRank) {
            if (!order.contains(t) && order.size() < 12) order.add(t);
        }
        // The views are recreated rather than updated so that the highlight follows the current
        // `chip` value.
        row.removeAllViews();
        int idx = 0;
        addChipView(row, "全部", "", idx++);
        for (String tag : order) {
            addChipView(row, tag, tag, idx++);
        }
    }

    private void noteTags(GameStoreClient.GameItem g) {
        // Counts every trimmed, non-empty tag of every loaded game, including games the chip later
        // filters out. `reload` clears the counts.
        if (g == null || g.tags == null) return;
        for (String t : g.tags) {
            if (TextUtils.isEmpty(t)) continue;
            String k = t.trim();
            Integer c = tagCounts.get(k);
            tagCounts.put(k, c == null ? 1 : c + 1);
        }
    }

    private void addChipView(LinearLayout chips, String text, String value, int index) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(12);
        tv.setPadding(dp(12), dp(6), dp(12), dp(6));
        String currentChip = chip != null ? chip : "";
        // The chip whose value equals the current `chip` is drawn as active. The first chip gets
        // no start margin.
        boolean active = currentChip.equals(value);
        tv.setBackgroundResource(active ? R.drawable.bg_button_primary : R.drawable.bg_button_secondary);
        tv.setTextColor(getColor(active ? android.R.color.white : R.color.v7_text2));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (index > 0) lp.setMarginStart(dp(8));
        tv.setLayoutParams(lp);
        tv.setOnClickListener(v -> {
            // The row is redrawn before the reload so the highlight moves at once. The old chips
            // stay visible while `tagCounts` is empty, until page 1 triggers a rebuild.
            chip = value;
            rebuildChipsFromGames();
            filterLoadedOrReload();
        });
        chips.addView(tv);
    }

    private void filterLoadedOrReload() {
        // 切换 chip 时整列重载，由本地过滤保证数据正确
        reload(true);
    }

    private void buildChips() {
        LinearLayout row = findViewById(R.id.chips_row);
        if (row == null) return;
        row.removeAllViews();
        addChipView(row, "全部", "", 0);
        // 之后由 rebuildChipsFromGames 填充；首帧先显示全部
    }

    private void reload(boolean showLoadingHint) {
        // The login check comes before any state change, so without a token the current list stays
        // as it is.
        if (!ensureLogin()) return;
        // Bumping the generation makes any in-flight page result be dropped. Resetting `loading`
        // lets `loadPage` start even though the old thread may still be running.
        loadGen++;
        nextPage = 1;
        hasMore = true;
        loading = false;
        games.clear();
        seenIds.clear();
        tagCounts.clear();
        // Notifies right after clearing so the RecyclerView does not bind positions that no longer
        // exist.
        adapter.notifyDataSetChanged();
        if (showLoadingHint && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("加载游戏库…");
        }
        if (footerHint != null) footerHint.setVisibility(View.GONE);
        loadPage(true);
    }

    private void loadPage(boolean isFirst) {
        if (loading || !hasMore) return;
        if (!ensureLogin()) return;
        loading = true;
        // The generation and page number are captured before the thread starts so the callback can
        // tell whether its result is still wanted.
        final int gen = loadGen;
        final int page = nextPage;
        if (footerHint != null && !isFirst) {
            footerHint.setVisibility(View.VISIBLE);
            footerHint.setText("加载更多…");
        }
        // The backend address, token and query are read on the main thread before the background
        // work begins.
        String backend = RemotePlayActivity.resolveBackendBase(this);
        String token = new TokenStore(this).getAccessToken();
        String q = buildQuery();
        new Thread(() -> {
            GameStoreClient.PageResult res;
            try {
                res = GameStoreClient.fetchGamesPage(backend, token, page, PAGE_SIZE, sortKey, q);
            } catch (Exception ex) {
                // An exception becomes an empty result carrying the error message, so thrown
                // errors and server errors go through the same handling below.
                res = new GameStoreClient.PageResult(new ArrayList<>(), 0, page, PAGE_SIZE, ex.getMessage());
            }
            GameStoreClient.PageResult finalRes = res;
            runOnUiThread(() -> {
                // A stale result returns without touching `loading`, because `reload` has already
                // reset it for the new generation.
                if (gen != loadGen) return;
                loading = false;
                // The error is shown in the empty view when nothing is listed. With items already
                // shown, the list is kept, the footer tells of the failure, and hasMore and
                // nextPage stay, so the next scroll asks for the same page again.
                if (finalRes.error != null && games.isEmpty()) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("加载失败：" + finalRes.error);
                    }
                    if (footerHint != null) footerHint.setVisibility(View.GONE);
                    return;
                }
                if (finalRes.error != null) {
                    if (footerHint != null) footerHint.setText("加载失败：" + finalRes.error + "，上拉重试");
                    return;
                }
                int added = 0;
                for (GameStoreClient.GameItem g : finalRes.games) {
                    // Items without an id are skipped. Tags are counted before `passChip`, so the
                    // chip row still lists tags whose games are hidden by the current filter.
                    if (g == null || TextUtils.isEmpty(g.id)) continue;
                    noteTags(g); // 过滤前统计，避免过滤后标签条被清空
                    if (!passChip(g)) continue;
                    if (seenIds.add(g.id)) {
                        games.add(g);
                        added++;
                    }
                }
                // `nextPage` only advances on success, so a failed page is requested again on the
                // next attempt.
                hasMore = finalRes.hasMore();
                nextPage = page + 1;
                adapter.notifyDataSetChanged();
                // The chip row is rebuilt after page 1 and after any later page once at least one
                // tag has been counted.
                if (page == 1 || tagCounts.size() > 0) {
                    rebuildChipsFromGames();
                }
                // 过滤后本页全无，或列表不足一页（无法滚动触发加载）：若服务端还有更多则继续翻页，最多翻 30 页
                if ((added == 0 || games.size() < PAGE_SIZE) && hasMore && !TextUtils.isEmpty(chip) && page < 30) {
                    loadPage(false);
                    return;
                }
                if (emptyView != null) {
                    if (games.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        // The empty message names the active chip so an empty filter result reads
                        // differently from an empty catalog.
                        emptyView.setText(TextUtils.isEmpty(chip) ? "暂无游戏" : "「" + chip + "」暂无匹配，试试其它分类");
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                if (footerHint != null) {
                    // The footer shows one of three states: more pages can be loaded, the total
                    // count once the last page is in, or hidden when nothing matched.
                    if (hasMore) {
                        footerHint.setVisibility(View.VISIBLE);
                        footerHint.setText("上拉加载更多");
                    } else if (!games.isEmpty()) {
                        footerHint.setVisibility(View.VISIBLE);
                        footerHint.setText("已显示全部 · 共 " + games.size() + " 款");
                    } else {
                        footerHint.setVisibility(View.GONE);
                    }
                }
            });
        }).start();
    }

    private boolean ensureLogin() {
        // A null or empty token opens login and shows a toast. Both `reload` and `loadPage` call
        // this, so every request checks for a token.
        String token = new TokenStore(this).getAccessToken();
        if (!TextUtils.isEmpty(token)) return true;
        LoginEntry.start(this);
        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        return false;
    }

    private int dp(int v) {
        // Converts dp to pixels with rounding. At density 3.0, dp(12) gives 36.
        float d = getResources().getDisplayMetrics().density;
        return Math.round(v * d);
    }

    /**
     * Binds rows straight from `games`, so adapter positions are positions in the filtered list.
     */
    private class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.VH> {

        class VH extends RecyclerView.ViewHolder {
            final ImageView cover;
            final TextView name;
            final TextView tags;
            final TextView plat;
            final TextView price;
            final TextView official;
            VH(View v) {
                super(v);
                cover = v.findViewById(R.id.img_cover);
                name = v.findViewById(R.id.text_name);
                tags = v.findViewById(R.id.text_tags);
                plat = v.findViewById(R.id.text_plat);
                price = v.findViewById(R.id.text_price);
                official = v.findViewById(R.id.text_official_price);
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_mall_row, parent, false);
            // Replaces the inflated row's layout params to get full width and a 10 dp gap below
            // each row.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(10);
            v.setLayoutParams(lp);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            GameStoreClient.GameItem g = games.get(position);
            h.name.setText(g.name);
            String tagLine = g.tags.isEmpty() ? "" : TextUtils.join(" · ", g.tags);
            h.tags.setText(tagLine);
            // An empty platform is shown as "Steam".
            h.plat.setText(TextUtils.isEmpty(g.platform) ? "Steam" : g.platform);
            try {
                // A numeric price such as "12.5" shows as "¥12.50". A price that does not parse is
                // shown as the raw string after "¥".
                double p = Double.parseDouble(g.price);
                h.price.setText(String.format(Locale.getDefault(), "¥%.2f", p));
            } catch (Exception e) {
                h.price.setText("¥" + g.price);
            }
            if (h.official != null) {
                double curr = 0, off = 0;
                // Either price that fails to parse counts as 0. The struck-through official price
                // shows only when it exceeds a positive current price, for example price "30" with
                // official "60" shows "¥60". Otherwise the view is hidden, which also resets
                // recycled rows.
                try { curr = Double.parseDouble(g.price); } catch (Exception ignore) {}
                try { off = Double.parseDouble(g.officialPrice); } catch (Exception ignore) {}
                if (off > curr && curr > 0) {
                    h.official.setVisibility(View.VISIBLE);
                    h.official.setPaintFlags(h.official.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                    h.official.setText(String.format(Locale.getDefault(), "¥%.0f", off));
                } else {
                    h.official.setVisibility(View.GONE);
                }
            }
            // The icon address is normalized before loading. Glide decodes it at 112×148 with a
            // center crop and caches it on disk. Without an icon the cover is cleared so a
            // recycled row does not keep the previous image.
            String iconUrl = MallMediaUrl.normalize(g.icon);
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(h.cover)
                        .load(iconUrl)
                        .override(112, 148)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(h.cover);
            } else {
                h.cover.setImageDrawable(null);
            }
            // The detail screen receives the icon value as stored, not the normalized address used
            // for the cover.
            h.itemView.setOnClickListener(v ->
                    GameDetailActivity.open(GameMallActivity.this, g.id, g.name, g.icon, g.price));
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }
}
