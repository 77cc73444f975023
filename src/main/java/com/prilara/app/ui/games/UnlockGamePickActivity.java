/*
 * Shows a list of games from one of three pools and locks in the game the user taps, then closes
 * the screen. Intent extras pick the mode: a task id gives the wheel layout on a transparent
 * window, hides the pool chips and confirm button, and uses up the task's chance on entry; a quick
 * target sends the pick to one quick-launch list; with neither, the pick only shows a toast.
 * selectPool refills the adapter and clears the selection. A row tap sets the shared selected
 * field and calls lockPick, whose locked flag then blocks any further pool change or tap.
 */
package com.prilara.app.ui.games;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选游戏：号池 Chip + 游戏列表（点选即锁定）。
 * 任务机会来源时，点中某一项即视为确认并写入 SP；锁定后页面 finish。
 */
public class UnlockGamePickActivity extends AppCompatActivity {

    /**
     * Intent extra keys. A non-empty task id takes precedence over the quick target in every
     * branch of this class.
     */
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_QUICK_TARGET = "quick_target";
    public static final String EXTRA_POOL = "pool";

    /**
     * Pool ids for selectPool and mockPool; any other value gets the hot hint and hot list, with
     * no chip highlighted.
     */
    public static final String POOL_HOT = "hot";
    public static final String POOL_VALUE = "value";
    public static final String POOL_STARTER = "starter";

    /**
     * Quick target values matched in lockPick; any other non-empty value still hides the confirm
     * button, but the pick then only shows a toast.
     */
    public static final String QUICK_MY_PC = "my_pc";
    public static final String QUICK_CLOUD = "cloud";

    private TextView chipHot;
    private TextView chipValue;
    private TextView chipStarter;
    private View rowPools;
    private TextView poolHint;
    private TextView btnConfirm;
    private RecyclerView rvWheel;
    private Adapter adapter;

    private String taskId;
    private String quickTarget;
    private String currentPool = POOL_HOT;
    /**
     * Set by a row tap and compared by reference in onBindViewHolder, so only that exact GameItem
     * instance shows the check mark.
     */
    private GameItem selected;
    /**
     * Set once in lockPick; after that, selectPool, row taps and lockPick all return at once.
     */
    private boolean locked;

    /**
     * One list row: the logo string is shown as text (emoji in every pool here), beside the name.
     */
    static final class GameItem {
        final String name;
        final String logo;

        GameItem(String name, String logo) {
            this.name = name;
            this.logo = logo;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent() != null ? getIntent().getStringExtra(EXTRA_TASK_ID) : null;
        quickTarget = getIntent() != null ? getIntent().getStringExtra(EXTRA_QUICK_TARGET) : null;
        // A task already marked used closes before any layout is set, so a second launch with the
        // same id never shows the list.
        if (!TextUtils.isEmpty(taskId) && UnlockTaskPrefs.isUsed(this, taskId)) {
            Toast.makeText(this, "机会已用完", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The chance is marked used on entry, before any pick, so leaving with back still uses it
        // up; lockPick sets the flag again together with the game.
        if (!TextUtils.isEmpty(taskId)) {
            UnlockTaskPrefs.markUsed(this, taskId);
        }
        if (!TextUtils.isEmpty(taskId)) {
            try { getWindow().setBackgroundDrawableResource(android.R.color.transparent); }
            catch (Exception ignored) {}
        }
        // The wheel layout is used only in task mode, matching the transparent window set just
        // above.
        setContentView(!TextUtils.isEmpty(taskId)
                ? R.layout.activity_unlock_game_pick_wheel
                : R.layout.activity_unlock_game_pick);

        // Views from here on are null-checked because either layout may lack them; recycler_games
        // is used without a check, so both layouts must contain it.
        ImageButton btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());

        chipHot = findViewById(R.id.chip_pool_hot);
        chipValue = findViewById(R.id.chip_pool_value);
        chipStarter = findViewById(R.id.chip_pool_starter);
        poolHint = findViewById(R.id.text_pool_hint);
        btnConfirm = findViewById(R.id.btn_confirm);
        rowPools = findViewById(R.id.scroll_pools);

        if (rowPools != null && !TextUtils.isEmpty(taskId)) {
            rowPools.setVisibility(View.GONE);
        }

        // Title precedence: task id first, then quick target, then the plain pick title.
        TextView title = findViewById(R.id.title);
        if (title != null) {
            if (!TextUtils.isEmpty(taskId)) title.setText("领取游戏");
            else if (!TextUtils.isEmpty(quickTarget)) title.setText("添加应用");
            else title.setText("挑选游戏");
        }

        rvWheel = findViewById(R.id.recycler_games);
        final LinearLayoutManager llm = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvWheel.setLayoutManager(llm);
        adapter = new Adapter();
        rvWheel.setAdapter(adapter);

        if (chipHot != null) chipHot.setOnClickListener(v -> selectPool(POOL_HOT));
        if (chipValue != null) chipValue.setOnClickListener(v -> selectPool(POOL_VALUE));
        if (chipStarter != null) chipStarter.setOnClickListener(v -> selectPool(POOL_STARTER));
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(v -> {
                if (selected != null) lockPick(selected);
                else Toast.makeText(this, "请点选一款游戏", Toast.LENGTH_SHORT).show();
            });
            // 任务与快速添加模式：无需额外确认按钮，点游戏即锁定
            if (!TextUtils.isEmpty(taskId) || !TextUtils.isEmpty(quickTarget)) {
                btnConfirm.setVisibility(View.GONE);
            }
        }

        // An explicit pool extra wins; otherwise task "t1" opens in the starter pool and every
        // other case opens in the hot pool, e.g. task "t2" with no extra gets hot.
        String pool = getIntent() != null ? getIntent().getStringExtra(EXTRA_POOL) : null;
        if (pool == null) pool = "t1".equals(taskId) ? POOL_STARTER : POOL_HOT;
        selectPool(pool);
    }

    private void selectPool(String pool) {
        if (locked) return;
        currentPool = pool;
        styleChip(chipHot, POOL_HOT.equals(pool));
        styleChip(chipValue, POOL_VALUE.equals(pool));
        styleChip(chipStarter, POOL_STARTER.equals(pool));
        if (poolHint != null) {
            if (!TextUtils.isEmpty(taskId)) {
                poolHint.setText("大会员库 · 滚轮翻 · 点选即锁定 · 本机会已消耗");
            } else if (POOL_STARTER.equals(pool)) {
                poolHint.setText("新人精选池 · 滚轮翻 · 点选即锁定");
            } else if (POOL_VALUE.equals(pool)) {
                poolHint.setText("精品池 · 滚轮翻 · 点选即锁定");
            } else {
                poolHint.setText("热门池 · 滚轮翻 · 点选即锁定");
            }
        }
        // Each mockPool call builds new GameItem objects, so the old reference could never match a
        // row again; clearing it keeps the button state honest.
        selected = null;
        adapter.setItems(mockPool(pool));
        updateConfirm();
    }

    private void styleChip(TextView chip, boolean active) {
        if (chip == null) return;
        chip.setBackgroundResource(active ? R.drawable.bg_button_primary : R.drawable.bg_button_secondary);
        chip.setTextColor(active ? 0xFFFFFFFF : getColor(R.color.v7_text2));
    }

    /**
     * Saves the pick for the launch mode. Task mode stores the game under the task id and also
     * adds it to the my-PC quick list; the screen closes in every mode.
     */
    private void lockPick(GameItem item) {
        if (locked) return;
        locked = true;
        selected = item;
        if (!TextUtils.isEmpty(taskId)) {
            UnlockTaskPrefs.savePickedGame(this, taskId, item.name, item.logo);
            QuickAppsPrefs.addMyPc(this, item.name, item.logo);
            Toast.makeText(this, "已锁定「" + item.name + "」", Toast.LENGTH_LONG).show();
        } else if (QUICK_CLOUD.equals(quickTarget)) {
            QuickAppsPrefs.addCloud(this, item.name, item.logo);
            Toast.makeText(this, "已添加到云电脑快速启动：「" + item.name + "」", Toast.LENGTH_SHORT).show();
        } else if (QUICK_MY_PC.equals(quickTarget)) {
            QuickAppsPrefs.addMyPc(this, item.name, item.logo);
            Toast.makeText(this, "已添加到快速启动：「" + item.name + "」", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "已选择「" + item.name + "」", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private void updateConfirm() {
        // Only acts while the button is visible, which is only when there is neither a task id nor
        // a quick target.
        if (btnConfirm == null || btnConfirm.getVisibility() != View.VISIBLE) return;
        if (selected == null) {
            btnConfirm.setText("点选上方游戏即可");
            btnConfirm.setAlpha(0.55f);
        } else {
            btnConfirm.setText("确认：「" + selected.name + "」");
            btnConfirm.setAlpha(1f);
        }
    }

    /**
     * Returns a new list on each call: 10 starter games, 6 value games, and 12 for hot or any
     * unknown id. The same name can sit in several pools with a different logo.
     */
    private List<GameItem> mockPool(String pool) {
        List<GameItem> list = new ArrayList<>();
        if (POOL_STARTER.equals(pool)) {
            list.add(new GameItem("Liar's Bar", "🃏"));
            list.add(new GameItem("绝地求生", "🪖"));
            list.add(new GameItem("GTA5", "🚗"));
            list.add(new GameItem("CSGO2", "🔫"));
            list.add(new GameItem("求生之路2", "🧟"));
            list.add(new GameItem("森林之子", "🌲"));
            list.add(new GameItem("战地5", "🎖️"));
            list.add(new GameItem("幻兽帕鲁", "🦙"));
            list.add(new GameItem("Apex 英雄", "🪂"));
            list.add(new GameItem("永劫无间", "⚔️"));
        } else if (POOL_VALUE.equals(pool)) {
            list.add(new GameItem("艾尔登法环", "💍"));
            list.add(new GameItem("博德之门 3", "🐉"));
            list.add(new GameItem("荒野大镖客 2", "🤠"));
            list.add(new GameItem("赛博朋克 2077", "🤖"));
            list.add(new GameItem("霍格沃茨之遗", "🧙"));
            list.add(new GameItem("只狼", "🐺"));
        } else {
            list.add(new GameItem("GTA V", "🚗"));
            list.add(new GameItem("CS2", "🔫"));
            list.add(new GameItem("Dota 2", "🛡️"));
            list.add(new GameItem("Apex 英雄", "🪂"));
            list.add(new GameItem("永劫无间", "⚔️"));
            list.add(new GameItem("双人成行", "🧩"));
            list.add(new GameItem("怪物猎人：世界", "🦖"));
            list.add(new GameItem("生化危机 4", "🧟"));
            list.add(new GameItem("鬼泣 5", "😈"));
            list.add(new GameItem("Liar's Bar", "🃏"));
            list.add(new GameItem("绝地求生", "🪂"));
            list.add(new GameItem("幻兽帕鲁", "🦙"));
        }
        return list;
    }

    /**
     * Inner, non-static class: bind and click code read and write the activity's selected and
     * locked fields directly.
     */
    final class Adapter extends RecyclerView.Adapter<Adapter.VH> {
        private final List<GameItem> items = new ArrayList<>();

        /**
         * Copies into its own list, so later changes to the passed list do not reach the adapter;
         * null leaves it empty.
         */
        void setItems(List<GameItem> list) {
            items.clear();
            if (list != null) items.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_unlock_game_pick, parent, false);
            return new VH(v);
        }

        @Override public void onBindViewHolder(@NonNull VH h, int position) {
            final GameItem item = items.get(position);
            h.logo.setText(item.logo);
            h.name.setText(item.name);
            boolean on = selected == item;
            h.check.setText(on ? "✓" : "");
            // The selected row swaps the card background for the secondary button background and
            // shows a check.
            h.itemView.setBackgroundResource(on ? R.drawable.bg_button_secondary : R.drawable.bg_card);
            h.name.setTextColor(getColor(R.color.v7_text));
            // One tap selects, redraws all rows, updates the button, and then locks at once, so
            // tapping a row both picks and closes.
            h.itemView.setOnClickListener(v -> {
                if (locked) return;
                selected = item;
                notifyDataSetChanged();
                updateConfirm();
                lockPick(item);
            });
        }

        @Override public int getItemCount() { return items.size(); }

        /**
         * Holds the three text views of one row, looked up once when the row view is inflated.
         */
        class VH extends RecyclerView.ViewHolder {
            final TextView logo;
            final TextView name;
            final TextView check;

            VH(View v) {
                super(v);
                logo = v.findViewById(R.id.text_logo);
                name = v.findViewById(R.id.text_name);
                check = v.findViewById(R.id.text_check);
            }
        }
    }
}
