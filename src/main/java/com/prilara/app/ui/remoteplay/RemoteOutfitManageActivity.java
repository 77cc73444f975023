/*
 * Lists outfit presets, either the user's own set or the public hall, in a single RecyclerView
 * backed by one shared list. EXTRA_MODE "mine" or "hall" fixes the list and hides the tab bar; any
 * other value gives a tabbed page whose first tab comes from the boolean "mine" extra, with the
 * hall as default. reload fetches the list that showMine selects through OutfitRepository and
 * refills the adapter's data. It runs on every onResume, so edits made in the editor activity
 * appear on return, and again after a publish or delete completes. Rows offer "use", and rows the
 * user may manage also offer edit plus a long-press menu.
 */
package com.prilara.app.ui.remoteplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.remoteplay.outfit.OutfitPreset;
import com.prilara.app.ui.remoteplay.outfit.OutfitRepository;
import com.prilara.app.ui.remoteplay.outfit.OutfitStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅战备 / 我的战备 — Tab：我的战备（可编辑）| 战备大厅（只浏览）。
 */
public class RemoteOutfitManageActivity extends AppCompatActivity {

    /**
     * "mine" or "hall" selects a single fixed list; an absent or other value gives the tabbed
     * page.
     */
    public static final String EXTRA_MODE = "mode";

    /**
     * Local store taken from the repository; it is read only to find the active preset id when
     * rows are bound.
     */
    private OutfitStorage storage;
    private OutfitRepository repository;

    private TextView tvTitle;
    private LinearLayout tabBar;
    private TextView tabHall;
    private TextView tabMine;
    private View mineActions;
    private TextView tvEmpty;
    private RecyclerView rv;
    private View loading;
    /**
     * Chooses which list reload fetches, and gates the create actions and the per-row manage
     * actions.
     */
    private boolean showMine;
    /**
     * Owned by the activity: reload clears and refills it, and the adapter reads it by position.
     */
    private final List<OutfitPreset> data = new ArrayList<>();
    private OutfitAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_outfit_manage);

        repository = new OutfitRepository(this);
        storage = repository.local();
        tvTitle = findViewById(R.id.tv_page_title);
        tabBar = findViewById(R.id.tab_bar);
        tabHall = findViewById(R.id.tab_hall);
        tabMine = findViewById(R.id.tab_mine);
        mineActions = findViewById(R.id.mine_actions);
        tvEmpty = findViewById(R.id.tv_empty);
        rv = findViewById(R.id.rv_outfits);
        loading = findViewById(R.id.loading);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_create_outfit).setOnClickListener(v -> openEditor(null));
        String mode = getIntent().getStringExtra(EXTRA_MODE);
        if ("mine".equals(mode)) {
            showMine = true;
            if (tabBar != null) {
                tabBar.setVisibility(View.GONE);
            }
            if (tvTitle != null) {
                tvTitle.setText("我的战备");
            }
            mineActions.setVisibility(View.VISIBLE);
        } else if ("hall".equals(mode)) {
            showMine = false;
            if (tabBar != null) {
                tabBar.setVisibility(View.GONE);
            }
            if (tvTitle != null) {
                tvTitle.setText("战备大厅");
            }
            mineActions.setVisibility(View.GONE);
        } else {
            tabHall.setOnClickListener(v -> switchTab(false));
            tabMine.setOnClickListener(v -> switchTab(true));
            switchTab(getIntent().getBooleanExtra("mine", false));
        }

        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OutfitAdapter();
        rv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    private void switchTab(boolean mine) {
        showMine = mine;
        // The selected tab gets opaque blue, the other gets white with 0x99 alpha.
        tabHall.setTextColor(mine ? 0x99FFFFFF : 0xFF4F7CFF);
        tabMine.setTextColor(mine ? 0xFF4F7CFF : 0x99FFFFFF);
        applyTabUi();
        reload();
    }

    private void applyTabUi() {
        // With the tab bar hidden, the title set in onCreate is kept and only the create actions
        // are toggled; on the tabbed page the title is reset to a shared one.
        if (tvTitle != null && (tabBar == null || tabBar.getVisibility() != View.VISIBLE)) {
            mineActions.setVisibility(showMine ? View.VISIBLE : View.GONE);
            return;
        }
        if (tvTitle != null) {
            tvTitle.setText("游戏战备");
        }
        mineActions.setVisibility(showMine ? View.VISIBLE : View.GONE);
    }

    private void showMineItemActions(OutfitPreset preset) {
        // Published presets have no publish entry, so menu indices shift: unpublished is 0 edit, 1
        // publish, 2 delete; published is 0 edit, 1 delete.
        String[] items = preset.published
                ? new String[]{"编辑布局", "删除"}
                : new String[]{"编辑布局", "发布到战备大厅", "删除"};
        new AlertDialog.Builder(this)
                .setTitle(preset.title)
                .setItems(items, (d, which) -> {
                    if (which == 0) {
                        openEditor(preset);
                    } else if (!preset.published && which == 1) {
                        repository.publish(preset.id, () -> {
                            Toast.makeText(this, "已发布到战备大厅", Toast.LENGTH_SHORT).show();
                            reload();
                        });
                    } else {
                        repository.delete(preset.id, () -> {
                            Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                            reload();
                        });
                    }
                })
                .show();
    }

    private void openEditor(OutfitPreset preset) {
        Intent intent = new Intent(this, RemoteOutfitEditorActivity.class);
        // Only user-owned presets that are not system ones and whose id lacks the "builtin_"
        // prefix pass their fields; otherwise the editor opens without extras, exactly as it does
        // from the create button.
        if (preset != null && preset.id != null && !preset.isSystem && !preset.id.startsWith("builtin_")) {
            intent.putExtra("edit_outfit_id", preset.id);
            intent.putExtra("edit_title", preset.title);
            intent.putExtra("edit_equip", preset.equipType);
            intent.putExtra("edit_layout", preset.layoutJson);
        }
        startActivity(intent);
    }

    /**
     * The loading view stays visible until the repository callback arrives.
     */
    private void reload() {
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        repository.fetchList(showMine, 0, (list, err) -> {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            data.clear();
            // A null list is treated as empty, so the empty message shows instead of the list.
            if (list != null) {
                data.addAll(list);
            }
            adapter.notifyDataSetChanged();
            boolean empty = data.isEmpty();
            tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
            rv.setVisibility(empty ? View.GONE : View.VISIBLE);
            tvEmpty.setText(showMine
                    ? "暂无自定义战备，点击「立即创建」"
                    : "暂无公开战备方案");
            // An error that still comes with rows means the list came from local cache, which the
            // toast reports; an error with no rows only shows the empty message.
            if (err != null && !data.isEmpty()) {
                Toast.makeText(this, "已显示本地缓存", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class OutfitAdapter extends RecyclerView.Adapter<OutfitAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_outfit_preset, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH h, int position) {
            OutfitPreset p = data.get(position);
            h.title.setText(p.title);
            // Equip type 2 is labelled gamepad; every other value is labelled keyboard and mouse.
            String equip = p.equipType == 2 ? "游戏手柄" : "键鼠";
            String author = p.author != null && !p.author.isEmpty() ? " · " + p.author : "";
            h.sub.setText(equip + author + (p.published ? " · 已发布" : ""));
            // The active id is read at bind time, so the "in use" label is only as fresh as the
            // last rebind.
            String activeId = storage.getActiveId();
            boolean active = p.id != null && p.id.equals(activeId);
            h.use.setText(active ? "使用中" : "立即使用");
            h.use.setEnabled(!active);
            // After "use" completes, every row is rebound so the old active row re-enables its
            // button and the new one disables it.
            h.use.setOnClickListener(v -> repository.use(p.id, (entity, msg) -> {
                Toast.makeText(RemoteOutfitManageActivity.this,
                        msg != null ? "应用失败：" + msg
                                : "已应用：" + (entity != null ? entity.title : p.title), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }));
            // Same ownership rule as openEditor, and also limited to the user's own list.
            final boolean canManage = showMine && p.id != null && !p.isSystem
                    && !p.id.startsWith("builtin_");
            if (h.edit != null) {
                h.edit.setVisibility(canManage ? View.VISIBLE : View.GONE);
                h.edit.setOnClickListener(v -> openEditor(p));
            }
            h.itemView.setOnLongClickListener(v -> {
                if (!canManage) {
                    // Returning false leaves the long press unconsumed for rows that cannot be
                    // managed.
                    return false;
                }
                showMineItemActions(p);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * edit may be null when the item layout has no btn_edit, so binding checks for it.
         */
        class VH extends RecyclerView.ViewHolder {
            TextView title;
            TextView sub;
            Button use;
            Button edit;

            VH(View v) {
                super(v);
                title = v.findViewById(R.id.tv_title);
                sub = v.findViewById(R.id.tv_sub);
                use = v.findViewById(R.id.btn_use);
                edit = v.findViewById(R.id.btn_edit);
            }
        }
    }
}
