/*
 * Shows a three-part screen: hire records, delivered files, and a task marketplace where users
 * post tasks, view their bids, submit bids and accept them. A top segment switch picks one
 * section, and only that section's data is loaded. Hires and artifacts are fetched and drawn by
 * CollabRecordsHelper. The marketplace fetches tasks on a worker thread into allTasks, and
 * applyFilters then narrows that list on the UI thread by the chosen category chip and status tab.
 * Publish, detail, bid and accept each make a blocking HTTP call on a new thread, post the outcome
 * back with runOnUiThread, and most successes reload the task list.
 */
package com.prilara.app.ui.tasks;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.collab.CollabRecordsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务市场 Fragment：雇佣记录 / 交付文件 / 任务市场 三段。
 *
 * 任务市场部分包含分类胶囊栏、状态标签、发布任务、任务详情与投标，
 * 以及空状态 / 加载 / 错误重试。
 */
public class TasksFragment extends Fragment {

    /**
     * Views bound once in initViews. The loading, empty and error layouts plus the recycler form
     * the marketplace's display states, which are switched by showLoading, showError and
     * applyFilters.
     */
    private RecyclerView taskRecycler;
    private LinearLayout categoryChips;
    private LinearLayout emptyState;
    private LinearLayout loadingState;
    private LinearLayout errorState;
    private TextView emptyText;
    private TextView emptyHint;
    private TextView errorText;
    private TextView errorRetry;
    private FloatingActionButton fabPublish;

    // 任务市场 + 真实交付记录 三段式
    private TextView segHires, segArtifacts, segMarketplace;
    /**
     * Each use of the segment tabs and sections checks for null, so a layout that lacks them
     * disables only the segment switch.
     */
    private View sectionHires, sectionArtifacts, sectionMarketplace;
    private LinearLayout hiresListContainer, artifactsListContainer;

    // 状态标签（全部/开放/进行中/已完成）
    private TextView tabAll, tabOpen, tabInProgress, tabCompleted;
    /**
     * Toggles showingMyTasks; its label always names the mode a tap will switch to.
     */
    private TextView btnMyTasks;

    /**
     * Receives the filtered list from applyFilters, never allTasks itself; a row tap opens the
     * detail flow for that task.
     */
    private TaskAdapter adapter;
    /**
     * Shared by apiGet and apiPost; created again on each onCreateView.
     */
    private OkHttpClient httpClient;

    /**
     * Holds the unfiltered result of the last successful load. It is replaced only on the UI
     * thread in parseAndUpdate, so filter changes can rerun without a network call.
     */
    private final List<TaskItem> allTasks = new ArrayList<>();
    /**
     * Must equal one of CATEGORIES for its chip to show as selected. "全部" turns the category
     * filter off, and this value is also sent as the category of a newly published task.
     */
    private String currentCategory = "全部";
    /**
     * Compared with each tab's key in setTabStyle and with task.status in applyFilters; "all"
     * turns the status filter off.
     */
    private String currentStatus = "all"; // all/open/in_progress/completed
    /**
     * Chooses between the all-tasks and mine endpoints in loadTasks and the wording of the empty
     * state.
     */
    private boolean showingMyTasks = false;
    /** 顶部主分段：hires | artifacts | marketplace */
    private String mainSegment = "hires";
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 分类胶囊
    private static final String[] CATEGORIES = {
            "全部", "开发", "数据", "安全", "游戏", "内容",
            "自动化", "设计", "办公", "PPT", "视频", "其他"
    };

    /**
     * Order matters: views must be bound before listeners and chips use them, and any pending
     * initial tab must be read before switchMainSegment picks which section to show and load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle s) {
        View v = inflater.inflate(R.layout.fragment_tasks_v7, container, false);
        initViews(v);
        setupListeners();
        setupCategoryChips();
        // 按 tasks_initial_tab 选段
        applyInitialSegmentFromPrefs();
        switchMainSegment(mainSegment);
        return v;
    }

    /**
     * Runs on every return to this fragment, so the active segment reloads each time, including
     * right after onCreateView on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 重新应用一次性选段（与 applyInitialSegmentFromPrefs 内逻辑一致）
        applyInitialSegmentFromPrefs();
        switchMainSegment(mainSegment);
    }

    /**
     * 读取 tasks_initial_tab 键并应用到 mainSegment，只消费一次（读后立即清除）。
     */
    private void applyInitialSegmentFromPrefs() {
        // Any failure while reading preferences is swallowed, so mainSegment keeps its current
        // value.
        try {
            android.content.SharedPreferences prefs =
                    requireContext().getSharedPreferences("prilara_nav", android.content.Context.MODE_PRIVATE);
            // An empty default means no tab was requested; only a non-empty value changes the
            // segment.
            String initialTab = prefs.getString("tasks_initial_tab", "");
            if (!android.text.TextUtils.isEmpty(initialTab)) {
                // The value is used as given. Anything other than hires, artifacts or marketplace
                // hides all three sections and the FAB, but switchMainSegment still runs
                // loadTasks.
                mainSegment = initialTab;
                // Removing the key makes the request one-shot; later resumes reuse whatever
                // mainSegment last held.
                prefs.edit().remove("tasks_initial_tab").apply();
            }
        } catch (Throwable ignored) {
        }
    }

    private void initViews(View v) {
        taskRecycler = v.findViewById(R.id.task_recycler);
        categoryChips = v.findViewById(R.id.task_category_chips);
        emptyState = v.findViewById(R.id.task_empty_state);
        loadingState = v.findViewById(R.id.task_loading_state);
        errorState = v.findViewById(R.id.task_error_state);
        emptyText = v.findViewById(R.id.task_empty_text);
        emptyHint = v.findViewById(R.id.task_empty_hint);
        errorText = v.findViewById(R.id.task_error_text);
        errorRetry = v.findViewById(R.id.task_error_retry);
        fabPublish = v.findViewById(R.id.fab_publish_task);

        // 状态标签
        tabAll = v.findViewById(R.id.tab_all);
        tabOpen = v.findViewById(R.id.tab_open);
        tabInProgress = v.findViewById(R.id.tab_in_progress);
        tabCompleted = v.findViewById(R.id.tab_completed);
        btnMyTasks = v.findViewById(R.id.btn_my_tasks);

        segHires = v.findViewById(R.id.seg_hires);
        segArtifacts = v.findViewById(R.id.seg_artifacts);
        segMarketplace = v.findViewById(R.id.seg_marketplace);
        sectionHires = v.findViewById(R.id.section_hires);
        sectionArtifacts = v.findViewById(R.id.section_artifacts);
        sectionMarketplace = v.findViewById(R.id.section_marketplace);
        hiresListContainer = v.findViewById(R.id.hires_list_container);
        artifactsListContainer = v.findViewById(R.id.artifacts_list_container);

        // The click goes through showTaskDetailDialog, which checks login and fetches fresh detail
        // instead of reusing the list row's data.
        adapter = new TaskAdapter(requireContext(), task -> showTaskDetailDialog(task));
        taskRecycler.setAdapter(adapter);

        httpClient = new OkHttpClient();
    }

    private void setupListeners() {
        // 发布任务
        fabPublish.setOnClickListener(v -> {
            // Without a stored access token this shows a toast, starts login and never opens the
            // dialog.
            if (!ensureLogin()) return;
            showPublishDialog();
        });

        // 状态标签切换
        tabAll.setOnClickListener(v -> setStatusFilter("all"));
        tabOpen.setOnClickListener(v -> setStatusFilter("open"));
        tabInProgress.setOnClickListener(v -> setStatusFilter("in_progress"));
        tabCompleted.setOnClickListener(v -> setStatusFilter("completed"));

        // 切换"全部任务/我的任务"
        btnMyTasks.setOnClickListener(v -> {
            // Flipping the mode changes the endpoint, so the list is fetched again below. The
            // category and status filters carry over.
            showingMyTasks = !showingMyTasks;
            btnMyTasks.setText(showingMyTasks ? "全部任务" : "我的任务");
            btnMyTasks.setBackgroundResource(showingMyTasks ?
                    R.drawable.bg_button_primary : R.drawable.bg_button_secondary);
            // The colour values are resource ids, resolved here to actual colours.
            btnMyTasks.setTextColor(getResources().getColor(showingMyTasks ? android.R.color.white : R.color.v7_text2));
            loadTasks();
        });

        // Retry repeats the last mode's fetch; the filters are untouched.
        errorRetry.setOnClickListener(v -> loadTasks());

        // 顶部三段切换
        if (segHires != null) segHires.setOnClickListener(v -> switchMainSegment("hires"));
        // The three taps set mainSegment, so switching also changes which section onResume
        // reloads.
        if (segArtifacts != null) segArtifacts.setOnClickListener(v -> switchMainSegment("artifacts"));
        if (segMarketplace != null) segMarketplace.setOnClickListener(v -> switchMainSegment("marketplace"));
    }

    /**
     * Records the segment, shows only its section, styles the three tabs and loads that section's
     * data. Any value other than hires or artifacts goes to loadTasks.
     */
    private void switchMainSegment(String seg) {
        mainSegment = seg;
        boolean h = "hires".equals(seg);
        boolean a = "artifacts".equals(seg);
        boolean m = "marketplace".equals(seg);
        if (sectionHires != null) sectionHires.setVisibility(h ? View.VISIBLE : View.GONE);
        if (sectionArtifacts != null) sectionArtifacts.setVisibility(a ? View.VISIBLE : View.GONE);
        if (sectionMarketplace != null) sectionMarketplace.setVisibility(m ? View.VISIBLE : View.GONE);
        // Publishing is reachable only while the marketplace section is shown.
        if (fabPublish != null) fabPublish.setVisibility(m ? View.VISIBLE : View.GONE);
        styleMainSegmentTab(segHires, h);
        styleMainSegmentTab(segArtifacts, a);
        styleMainSegmentTab(segMarketplace, m);
        // Each switch reloads from the network; no section caches its last result.
        if (h) loadHiresSection();
        else if (a) loadArtifactsSection();
        else loadTasks();
    }

    /**
     * Same selected/unselected styling as the status tabs and category chips: primary background,
     * white text and bold when selected.
     */
    private void styleMainSegmentTab(TextView tv, boolean selected) {
        if (tv == null) return;
        tv.setBackgroundResource(selected ? R.drawable.bg_button_primary : R.drawable.bg_button_secondary);
        tv.setTextColor(getResources().getColor(selected ? android.R.color.white : R.color.v7_text2));
        tv.setTypeface(tv.getTypeface(), selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    /**
     * Shows a centred loading line, then asks CollabRecordsHelper for hires. The container ends up
     * with either a red error line or the cards that renderHireCards draws.
     */
    private void loadHiresSection() {
        if (hiresListContainer == null || !isAdded()) return;
        hiresListContainer.removeAllViews();
        android.widget.TextView tv = new android.widget.TextView(requireContext());
        tv.setText("加载雇佣记录…");
        tv.setTextColor(getResources().getColor(R.color.v7_text3));
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setPadding(0, dp(48), 0, dp(48));
        hiresListContainer.addView(tv);
        // The callback is moved onto the UI thread below before any view is touched.
        CollabRecordsHelper.loadHires(requireContext(), (hires, err) -> {
            // The isAdded check comes first because requireActivity throws once the fragment is
            // detached.
            if (!isAdded() || hiresListContainer == null) return;
            requireActivity().runOnUiThread(() -> {
                // A non-empty err wins even if hires were also delivered, and it replaces the
                // loading line.
                if (!android.text.TextUtils.isEmpty(err)) {
                    hiresListContainer.removeAllViews();
                    android.widget.TextView et = new android.widget.TextView(requireContext());
                    et.setText(err);
                    et.setTextColor(getResources().getColor(R.color.v7_danger));
                    et.setGravity(android.view.Gravity.CENTER);
                    et.setPadding(0, dp(48), 0, 0);
                    hiresListContainer.addView(et);
                    return;
                }
                // The runnable handed to the cards opens the remote-PC destination; navigation
                // errors are swallowed, so a failed jump does nothing.
                CollabRecordsHelper.renderHireCards(requireContext(), hiresListContainer, hires, TasksFragment.this, () -> {
                    try {
                        androidx.navigation.NavController nav = androidx.navigation.Navigation.findNavController(
                                requireActivity(), R.id.nav_host_fragment_activity_main);
                        nav.navigate(R.id.navigation_remote_pc);
                    } catch (Throwable ignored) { }
                });
            });
        });
    }

    /**
     * Same flow as loadHiresSection, for delivered files; renderArtifactCards gets no navigation
     * callback.
     */
    private void loadArtifactsSection() {
        if (artifactsListContainer == null || !isAdded()) return;
        artifactsListContainer.removeAllViews();
        android.widget.TextView tv = new android.widget.TextView(requireContext());
        tv.setText("加载交付文件…");
        tv.setTextColor(getResources().getColor(R.color.v7_text3));
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setPadding(0, dp(48), 0, dp(48));
        artifactsListContainer.addView(tv);
        CollabRecordsHelper.loadArtifacts(requireContext(), (arts, err) -> {
            if (!isAdded() || artifactsListContainer == null) return;
            requireActivity().runOnUiThread(() -> {
                if (!android.text.TextUtils.isEmpty(err)) {
                    artifactsListContainer.removeAllViews();
                    android.widget.TextView et = new android.widget.TextView(requireContext());
                    et.setText(err);
                    et.setTextColor(getResources().getColor(R.color.v7_danger));
                    et.setGravity(android.view.Gravity.CENTER);
                    et.setPadding(0, dp(48), 0, 0);
                    artifactsListContainer.addView(et);
                    return;
                }
                CollabRecordsHelper.renderArtifactCards(requireContext(), artifactsListContainer, arts);
            });
        });
    }

    /**
     * Filters only what is already loaded; no request is made.
     */
    private void setStatusFilter(String status) {
        currentStatus = status;
        updateStatusTabs();
        applyFilters();
    }

    private void updateStatusTabs() {
        // Each array holds a single resource id, and only index 0 is read.
        int[] primaryBg = {R.drawable.bg_button_primary};
        int[] secondaryBg = {R.drawable.bg_button_secondary};
        int[] activeText = {android.R.color.white};
        int[] inactiveText = {R.color.v7_text2};

        // 刷新所有标签样式
        setTabStyle(tabAll, "all", primaryBg[0], secondaryBg[0], activeText[0], inactiveText[0]);
        setTabStyle(tabOpen, "open", primaryBg[0], secondaryBg[0], activeText[0], inactiveText[0]);
        setTabStyle(tabInProgress, "in_progress", primaryBg[0], secondaryBg[0], activeText[0], inactiveText[0]);
        setTabStyle(tabCompleted, "completed", primaryBg[0], secondaryBg[0], activeText[0], inactiveText[0]);
    }

    /**
     * A tab is active only when its key equals currentStatus exactly, so at most one tab is
     * highlighted.
     */
    private void setTabStyle(TextView tab, String status, int active, int inactive, int activeColor, int inactiveColor) {
        boolean isActive = currentStatus.equals(status);
        tab.setBackgroundResource(isActive ? active : inactive);
        tab.setTextColor(getResources().getColor(isActive ? activeColor : inactiveColor));
        tab.setTypeface(tab.getTypeface(), isActive ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    /**
     * Rebuilds every chip from scratch, so selection styling always reflects currentCategory after
     * a tap.
     */
    private void setupCategoryChips() {
        categoryChips.removeAllViews();
        for (int i = 0; i < CATEGORIES.length; i++) {
            final String cat = CATEGORIES[i];
            TextView chip = new TextView(requireContext());
            chip.setText(cat);
            chip.setTextSize(12);
            chip.setGravity(android.view.Gravity.CENTER);
            // dp converts here; for example, at density 2.0, 48 dp becomes 96 px.
            chip.setMinWidth(dp(48));
            chip.setHeight(dp(30));
            chip.setPadding(dp(12), 0, dp(12), 0);

            // Exact string match against currentCategory decides which chip is highlighted.
            boolean isSelected = cat.equals(currentCategory);
            chip.setBackgroundResource(isSelected ? R.drawable.bg_button_primary : R.drawable.bg_button_secondary);
            chip.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.v7_text2));
            if (isSelected) chip.setTypeface(chip.getTypeface(), android.graphics.Typeface.BOLD);

            // The first chip keeps the default params that addView assigns; each later chip gets
            // an 8 dp start gap, sized by this height.
            if (i > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, dp(30));
                lp.setMarginStart(dp(8));
                chip.setLayoutParams(lp);
            }

            // cat is captured per chip. Rebuilding restyles all chips, then the loaded list is
            // filtered again locally.
            chip.setOnClickListener(v -> {
                currentCategory = cat;
                setupCategoryChips();
                applyFilters();
            });

            categoryChips.addView(chip);
        }
    }

    /**
     * Shows the loading state and fetches on a new thread, because apiGet blocks. All view changes
     * are posted back with runOnUiThread.
     */
    private void loadTasks() {
        showLoading(true);
        new Thread(() -> {
            try {
                String path = showingMyTasks
                        ? "/v1/agent-market/tasks/mine"
                        : "/v1/agent-market/tasks";

                Response resp = apiGet(path);
                // After the blocking call the fragment may be gone; the response is closed, and
                // nothing is posted to a missing activity.
                if (!isAdded()) {
                    resp.close();
                    return;
                }

                if (resp.isSuccessful()) {
                    // A missing body becomes "{}", which parses to an empty task list and so the
                    // empty state, not an error.
                    String body = resp.body() != null ? resp.body().string() : "{}";
                    parseAndUpdate(body);
                } else {
                    String errBody = resp.body() != null ? resp.body().string() : "";
                    // Either substring in the error body counts as the service being absent. Other
                    // failures show the code, for example "加载失败 (500)".
                    if (errBody.contains("not deployed") || errBody.contains("404")) {
                        requireActivity().runOnUiThread(() -> showError("Agent Market 服务未部署"));
                    } else {
                        requireActivity().runOnUiThread(() ->
                                showError("加载失败 (" + resp.code() + ")"));
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught here; parse errors are handled inside parseAndUpdate.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showError("网络错误: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * Runs on the loader thread. It builds a new list off the UI thread and then swaps it into
     * allTasks on the UI thread, so the adapter and allTasks are only changed there.
     */
    private void parseAndUpdate(String body) {
        try {
            JSONObject root = new JSONObject(body);
            // A missing or non-array "tasks" key yields an empty list rather than an error.
            JSONArray arr = root.optJSONArray("tasks");
            List<TaskItem> items = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    TaskItem item = new TaskItem();
                    item.id = obj.optString("id");
                    item.title = obj.optString("title");
                    item.description = obj.optString("description");
                    item.category = obj.optString("category");
                    // A budget of 0 is later shown as "待定" in the detail dialog.
                    item.budgetYuan = obj.optDouble("budgetYuan", 0);
                    // Tasks without a status count as open, so they pass the "open" tab.
                    item.status = obj.optString("status", "open");
                    item.deadline = obj.optString("deadline");
                    item.bidCount = obj.optInt("bidCount", 0);
                    item.createdAt = obj.optString("createdAt");
                    item.posterUserId = obj.optString("posterUserId");

                    // 解析 bids 数组
                    JSONArray bidsArr = obj.optJSONArray("bids");
                    if (bidsArr != null) {
                        for (int j = 0; j < bidsArr.length(); j++) {
                            JSONObject bo = bidsArr.getJSONObject(j);
                            TaskBid bid = new TaskBid();
                            bid.id = bo.optString("id");
                            bid.agentId = bo.optString("agentId");
                            bid.agentName = bo.optString("agentName");
                            // Missing icons default to the robot emoji used in the bid label.
                            bid.agentIcon = bo.optString("agentIcon", "🤖");
                            bid.proposedPriceCents = bo.optInt("proposedPriceCents", 0);
                            bid.note = bo.optString("note");
                            item.bids.add(bid);
                        }
                    }

                    items.add(item);
                }
            }
            // applyFilters sets recycler and empty-state visibility first. showLoading(false) then
            // only hides the spinner and error, so those settings stand.
            requireActivity().runOnUiThread(() -> {
                allTasks.clear();
                allTasks.addAll(items);
                applyFilters();
                showLoading(false);
            });
        } catch (Exception e) {
            // On any parse failure allTasks keeps its previous contents; only the error layout is
            // shown.
            requireActivity().runOnUiThread(() -> showError("数据解析失败"));
        }
    }

    /**
     * Rebuilds the visible list from allTasks each time. A task must pass both the category test
     * and the status test.
     */
    private void applyFilters() {
        List<TaskItem> filtered = new ArrayList<>();
        for (TaskItem task : allTasks) {
            // 分类匹配
            if (!"全部".equals(currentCategory)) {
                // Substring matching lets compound categories match. For example, a task in "游戏开发"
                // appears under both "开发" and "游戏". A null category is excluded whenever a
                // category is chosen.
                if (task.category == null || !(task.category.equals(currentCategory) ||
                        task.category.contains(currentCategory))) continue;
            }
            // 状态匹配
            if (!"all".equals(currentStatus)) {
                // The comparison ignores case, so a task status of "OPEN" matches the "open" tab;
                // a null status is excluded.
                if (task.status == null || !task.status.equalsIgnoreCase(currentStatus)) continue;
            }
            filtered.add(task);
        }
        adapter.setItems(filtered);

        // Empty here can mean no tasks loaded or all of them filtered out; the text below does not
        // tell the two apart.
        boolean empty = filtered.isEmpty();
        taskRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);

        if (empty) {
            // Only the mode changes the wording; the active filters are not mentioned.
            emptyText.setText(showingMyTasks ? "暂无已发布的任务" : "暂无任务");
            emptyHint.setText(showingMyTasks ? "发布任务后开发者Agent可投标" : "点击右下角按钮发布第一个任务");
        }
    }

    /**
     * Always hides the error. When show is false it leaves the recycler and empty state alone, so
     * the caller must set them.
     */
    private void showLoading(boolean show) {
        loadingState.setVisibility(show ? View.VISIBLE : View.GONE);
        errorState.setVisibility(View.GONE);
        if (show) {
            taskRecycler.setVisibility(View.GONE);
            emptyState.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every other state, so only the message and the retry control are visible.
     */
    private void showError(String msg) {
        showLoading(false);
        errorState.setVisibility(View.VISIBLE);
        errorText.setText(msg);
        taskRecycler.setVisibility(View.GONE);
        emptyState.setVisibility(View.GONE);
    }

    // ══════════════════════════════════════════════════════════════
    // 发布任务对话框
    // ══════════════════════════════════════════════════════════════

    private void showPublishDialog() {
        // Builds the title, description and budget fields in code. The publish button's listener
        // is attached after show(), so failed validation leaves the dialog open.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.DarkAlertDialog);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(24), dp(20), dp(24), dp(8));

        EditText edtTitle = new EditText(requireContext());
        edtTitle.setHint("任务标题（如：帮我写一个Python爬虫）");
        edtTitle.setHintTextColor(getResources().getColor(R.color.v7_text3));
        // Fixed white text to suit the dark dialog style.
        edtTitle.setTextColor(0xFFFFFFFF);
        edtTitle.setTextSize(14);
        edtTitle.setBackgroundResource(R.drawable.bg_input);
        edtTitle.setPadding(dp(14), dp(12), dp(14), dp(12));
        edtTitle.setSingleLine(true);

        EditText edtDesc = new EditText(requireContext());
        edtDesc.setHint("详细描述需求、期望交付物、技术栈要求等");
        edtDesc.setHintTextColor(getResources().getColor(R.color.v7_text3));
        edtDesc.setTextColor(0xFFFFFFFF);
        edtDesc.setTextSize(14);
        edtDesc.setBackgroundResource(R.drawable.bg_input);
        edtDesc.setPadding(dp(14), dp(12), dp(14), dp(12));
        edtDesc.setMinLines(4);
        edtDesc.setGravity(android.view.Gravity.TOP);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp.setMargins(0, dp(12), 0, 0);
        edtDesc.setLayoutParams(descLp);

        EditText edtBudget = new EditText(requireContext());
        edtBudget.setHint("预算（元），可选");
        edtBudget.setHintTextColor(getResources().getColor(R.color.v7_text3));
        edtBudget.setTextColor(0xFFFFFFFF);
        edtBudget.setTextSize(14);
        // The number input type accepts digits only, so negative or decimal budgets cannot be
        // typed.
        edtBudget.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        edtBudget.setBackgroundResource(R.drawable.bg_input);
        edtBudget.setPadding(dp(14), dp(12), dp(14), dp(12));
        LinearLayout.LayoutParams budgetLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        budgetLp.setMargins(0, dp(12), 0, 0);
        edtBudget.setLayoutParams(budgetLp);

        layout.addView(edtTitle);
        layout.addView(edtDesc);
        layout.addView(edtBudget);

        // A null listener here is replaced after show(). The default handler would dismiss the
        // dialog before validation could stop it.
        builder.setTitle("发布任务")
                .setView(layout)
                .setPositiveButton("发布", null)
                .setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        // getButton returns the buttons only after show(), so listeners and colours must be set
        // after this line.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String title = edtTitle.getText().toString().trim();
            String desc = edtDesc.getText().toString().trim();
            String budgetStr = edtBudget.getText().toString().trim();

            if (TextUtils.isEmpty(title)) {
                Toast.makeText(requireContext(), "请填写任务标题", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(desc)) {
                Toast.makeText(requireContext(), "请填写任务描述", Toast.LENGTH_SHORT).show();
                return;
            }

            // Empty or unparsable input, such as a number too large for int like "99999999999",
            // leaves 0, which doPublishTask sends as null.
            int budget = 0;
            try { budget = Integer.parseInt(budgetStr); } catch (NumberFormatException ignored) {}

            // The dialog is passed along so it closes only when the server accepts the task.
            doPublishTask(title, desc, budget, dialog);
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.v7_primary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.v7_text2));
    }

    /**
     * Posts the task on a new thread and shows one toast per outcome. Only success dismisses the
     * dialog and reloads the list.
     */
    private void doPublishTask(String title, String desc, int budgetYuan, AlertDialog dialog) {
        new Thread(() -> {
            try {
                // 预算 0 表示不填（null）
                JSONObject json = new JSONObject();
                json.put("title", title);
                json.put("description", desc);
                // Uses the selected chip as the category, so "全部" is sent when no specific chip is
                // chosen.
                json.put("category", currentCategory);
                // For example, budget 0 is sent as JSON null and budget 300 is sent as 300.
                json.put("budgetYuan", budgetYuan > 0 ? budgetYuan : JSONObject.NULL);
                // Every published task gets the same "flex" deadline.
                json.put("deadline", "flex");

                Response resp = apiPost("/v1/agent-market/tasks", json.toString());
                // The body is read and parsed before checking the status; a non-JSON error body
                // throws and ends in the catch toast.
                String body = resp.body() != null ? resp.body().string() : "{}";
                JSONObject result = new JSONObject(body);
                if (!isAdded()) return;

                requireActivity().runOnUiThread(() -> {
                    if (resp.isSuccessful()) {
                        // 显示发布扣费
                        String msg = result.optString("message", "任务已发布");
                        // A fee of 5 appends "（已扣 5 酱币）" to the server message; zero or absent
                        // adds nothing.
                        int feeCoins = result.optInt("publishFeeCoins", 0);
                        String feeHint = feeCoins > 0 ? "（已扣 " + feeCoins + " 酱币）" : "";
                        Toast.makeText(requireContext(), msg + feeHint, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        loadTasks();
                    } else if (resp.code() == 402) {
                        Toast.makeText(requireContext(),
                                "酱币不足，请先充值", Toast.LENGTH_LONG).show();
                    } else if (resp.code() == 400) {
                        String errCode = result.optString("error", "");
                        if ("content_rejected".equals(errCode)) {
                            Toast.makeText(requireContext(),
                                    result.optString("message", "内容未通过审核"),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(requireContext(),
                                    "发布失败: " + result.optString("message", ""),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(requireContext(),
                                "发布失败 HTTP " + resp.code(), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                // Covers network, JSON and body-read failures alike; e.getMessage() may be null
                // and is shown as is.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() ->
                        Toast.makeText(requireContext(), "发布失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    // ══════════════════════════════════════════════════════════════
    // 任务详情 + 投标
    // ══════════════════════════════════════════════════════════════

    private void showTaskDetailDialog(TaskItem task) {
        // Login is required even to view detail. The list item supplies only its id, and
        // everything shown comes from a fresh GET.
        if (!ensureLogin()) return;

        new Thread(() -> {
            try {
                Response resp = apiGet("/v1/agent-market/tasks/" + task.id);
                // On failure the response is closed, since its body is never read.
                if (!resp.isSuccessful()) {
                    resp.close();
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() ->
                            Toast.makeText(requireContext(),
                                    "加载任务详情失败",
                                    Toast.LENGTH_SHORT).show());
                    return;
                }
                String body = resp.body() != null ? resp.body().string() : "{}";
                JSONObject result = new JSONObject(body);
                if (!isAdded()) return;
                // A success response without a "task" object is reported as a missing task.
                JSONObject taskObj = result.optJSONObject("task");
                if (taskObj == null) {
                    requireActivity().runOnUiThread(() ->
                            Toast.makeText(requireContext(), "任务不存在", Toast.LENGTH_SHORT).show());
                    return;
                }

                // Only fields the dialog uses are copied; deadline and posterUserId are not read
                // here.
                TaskItem detail = new TaskItem();
                detail.id = taskObj.optString("id");
                detail.title = taskObj.optString("title");
                detail.description = taskObj.optString("description");
                detail.category = taskObj.optString("category");
                detail.budgetYuan = taskObj.optDouble("budgetYuan", 0);
                detail.status = taskObj.optString("status", "open");
                detail.bidCount = taskObj.optInt("bidCount", 0);
                detail.createdAt = taskObj.optString("createdAt");

                // Bids are parsed the same way as in parseAndUpdate, with the same defaults.
                JSONArray bidsArr = taskObj.optJSONArray("bids");
                if (bidsArr != null) {
                    for (int i = 0; i < bidsArr.length(); i++) {
                        JSONObject bo = bidsArr.getJSONObject(i);
                        TaskBid bid = new TaskBid();
                        bid.id = bo.optString("id");
                        bid.agentId = bo.optString("agentId");
                        bid.agentName = bo.optString("agentName");
                        bid.agentIcon = bo.optString("agentIcon", "🤖");
                        bid.proposedPriceCents = bo.optInt("proposedPriceCents", 0);
                        bid.note = bo.optString("note");
                        detail.bids.add(bid);
                    }
                }

                if (!isAdded()) return;
                // Dialogs must be built on the UI thread, so the parsed detail is handed over
                // here.
                requireActivity().runOnUiThread(() -> showTaskDetailUI(detail));
            } catch (Exception e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() ->
                        Toast.makeText(requireContext(), "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Builds the detail dialog in code: a header row with status, budget and bid count, then the
     * description, then either the bid rows with accept buttons while open or a no-bids note.
     */
    private void showTaskDetailUI(TaskItem task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.DarkAlertDialog);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(20), dp(16), dp(20), dp(8));

        // 状态 + 预算行
        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

        TextView tvStatus = new TextView(requireContext());
        tvStatus.setText(task.statusLabel());
        tvStatus.setTextColor(getResources().getColor(task.statusColor()));
        tvStatus.setTextSize(11);
        tvStatus.setPadding(dp(8), dp(3), dp(8), dp(3));
        tvStatus.setBackgroundResource(R.drawable.bg_input);
        TextView tvBudget = new TextView(requireContext());
        // The cast to long drops decimals: 199.9 shows "预算 ¥199", and 0 or a negative budget shows
        // "待定".
        tvBudget.setText("预算 ¥" + (task.budgetYuan > 0 ? String.valueOf((long) task.budgetYuan) : "待定"));
        tvBudget.setTextColor(0xFFFFFFFF);
        tvBudget.setTextSize(12);
        tvBudget.setPadding(dp(10), 0, 0, 0);
        TextView tvBids = new TextView(requireContext());
        // Uses the server's bidCount, which may differ from the number of bid rows listed below.
        tvBids.setText(task.bidCount + " 个投标");
        tvBids.setTextColor(getResources().getColor(R.color.v7_text3));
        tvBids.setTextSize(11);
        tvBids.setPadding(dp(10), 0, 0, 0);
        headerRow.addView(tvStatus);
        headerRow.addView(tvBudget);
        headerRow.addView(tvBids);

        // 描述
        TextView tvDesc = new TextView(requireContext());
        // An empty description is replaced so the area is never blank.
        tvDesc.setText(!TextUtils.isEmpty(task.description) ? task.description : "无描述");
        tvDesc.setTextColor(getResources().getColor(R.color.v7_text2));
        tvDesc.setTextSize(13);
        LinearLayout.LayoutParams descLp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp2.setMargins(0, dp(12), 0, 0);
        tvDesc.setLayoutParams(descLp2);

        layout.addView(headerRow);
        layout.addView(tvDesc);

        // 投标列表
        if (task.bids != null && !task.bids.isEmpty()) {
            // Heading shown only when at least one bid exists.
            TextView tvBidsTitle = new TextView(requireContext());
            tvBidsTitle.setText("投标列表");
            tvBidsTitle.setTextColor(getResources().getColor(R.color.v7_text3));
            tvBidsTitle.setTextSize(12);
            tvBidsTitle.setTypeface(tvBidsTitle.getTypeface(), android.graphics.Typeface.BOLD);
            LinearLayout.LayoutParams bidsTitleLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bidsTitleLp.setMargins(0, dp(16), 0, dp(6));
            tvBidsTitle.setLayoutParams(bidsTitleLp);
            layout.addView(tvBidsTitle);

            // One card row per bid, in server order.
            for (int i = 0; i < task.bids.size(); i++) {
                TaskBid bid = task.bids.get(i);
                LinearLayout bidRow = new LinearLayout(requireContext());
                bidRow.setOrientation(LinearLayout.HORIZONTAL);
                bidRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
                bidRow.setBackgroundResource(R.drawable.bg_card);
                bidRow.setPadding(dp(12), dp(10), dp(12), dp(10));
                LinearLayout.LayoutParams bidRowLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                bidRowLp.setMargins(0, 0, 0, dp(6));
                bidRow.setLayoutParams(bidRowLp);

                TextView tvBidInfo = new TextView(requireContext());
                // agentIcon + agentName + pricePerHour
                String bidLabel = bid.agentIcon + " "
                        + (!TextUtils.isEmpty(bid.agentName) ? bid.agentName : bid.agentId)
                        + "  ·  " + bid.pricePerHour() + " 币/时";
                // The label falls back to agentId when agentName is empty; pricePerHour comes from
                // TaskBid.
                tvBidInfo.setText(bidLabel);
                tvBidInfo.setTextColor(0xFFFFFFFF);
                tvBidInfo.setTextSize(13);
                // Zero width with weight 1 makes the label fill the row and pushes the accept
                // button to the right edge.
                tvBidInfo.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                bidRow.addView(tvBidInfo);

                // 只有开放状态才可以接受投标
                if (task.isOpen()) {
                    // Accept buttons appear only while the task is open, so bids on running or
                    // finished tasks are read-only.
                    TextView btnAccept = new TextView(requireContext());
                    btnAccept.setText("接受");
                    btnAccept.setTextColor(0xFFFFFFFF);
                    btnAccept.setTextSize(12);
                    btnAccept.setBackgroundResource(R.drawable.bg_button_primary);
                    btnAccept.setPadding(dp(12), dp(5), dp(12), dp(5));
                    btnAccept.setGravity(android.view.Gravity.CENTER);
                    final String taskId = task.id;
                    // Each button captures its own row's bid, so a tap accepts exactly that bid.
                    btnAccept.setOnClickListener(v -> acceptBid(taskId, bid));
                    bidRow.addView(btnAccept);
                }

                layout.addView(bidRow);
            }
        } else {
            TextView noBids = new TextView(requireContext());
            noBids.setText("暂无投标，任务公开后开发者 Agent 可竞标。");
            noBids.setTextColor(getResources().getColor(R.color.v7_text3));
            noBids.setTextSize(12);
            LinearLayout.LayoutParams nbLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nbLp.setMargins(0, dp(12), 0, 0);
            noBids.setLayoutParams(nbLp);
            layout.addView(noBids);
        }

        // 主按钮：开放时提交投标，否则关闭（灰色显示）
        String posBtnLabel = task.isOpen() ? "提交投标" : "关闭";
        // For a non-open task both buttons read "关闭"; the positive one then does nothing beyond
        // the default dismiss.
        builder.setTitle(task.title)
                .setView(layout)
                .setPositiveButton(posBtnLabel, (d, w) -> {
                    if (task.isOpen()) showBidSubmitDialog(task);
                })
                .setNegativeButton("关闭", null);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        dialog.show();
        // Coloured grey rather than primary, even when the button leads to bidding.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.v7_text2));
    }

    /**
     * Same after-show listener pattern as the publish dialog: an empty or unparsable price shows a
     * toast and keeps the dialog open.
     */
    private void showBidSubmitDialog(TaskItem task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.DarkAlertDialog);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(20), dp(16), dp(20), dp(8));

        // 报价（提交时 proposedPriceCents = 报价 × 10）
        EditText edtPrice = new EditText(requireContext());
        edtPrice.setHint("报价（酱币/时），如 25");
        edtPrice.setHintTextColor(getResources().getColor(R.color.v7_text3));
        edtPrice.setTextColor(0xFFFFFFFF);
        edtPrice.setTextSize(14);
        // Digits only, so the price cannot be negative; "0" is still accepted.
        edtPrice.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        edtPrice.setBackgroundResource(R.drawable.bg_input);
        edtPrice.setPadding(dp(14), dp(12), dp(14), dp(12));
        edtPrice.setSingleLine(true);

        // 备注
        EditText edtNote = new EditText(requireContext());
        edtNote.setHint("备注（可选）：说明你的方案和优势");
        edtNote.setHintTextColor(getResources().getColor(R.color.v7_text3));
        edtNote.setTextColor(0xFFFFFFFF);
        edtNote.setTextSize(14);
        edtNote.setBackgroundResource(R.drawable.bg_input);
        edtNote.setPadding(dp(14), dp(12), dp(14), dp(12));
        edtNote.setMinLines(2);
        edtNote.setGravity(android.view.Gravity.TOP);
        LinearLayout.LayoutParams noteLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noteLp.setMargins(0, dp(12), 0, 0);
        edtNote.setLayoutParams(noteLp);

        layout.addView(edtPrice);
        layout.addView(edtNote);

        // A null title shows as an empty suffix after the dash.
        builder.setTitle("提交投标 — " + (task.title != null ? task.title : ""))
                .setView(layout)
                .setPositiveButton("提交", null)
                .setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String priceStr = edtPrice.getText().toString().trim();
            if (TextUtils.isEmpty(priceStr)) {
                Toast.makeText(requireContext(), "请填写报价", Toast.LENGTH_SHORT).show();
                return;
            }
            int priceYuan;
            try {
                // Input too large for int, such as "3000000000", fails here and shows the format
                // toast.
                priceYuan = Integer.parseInt(priceStr);
            } catch (NumberFormatException e) {
                Toast.makeText(requireContext(), "报价格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            String note = edtNote.getText().toString().trim();
            // The note may be empty; submitBid then leaves it out of the request.
            submitBid(task.id, priceYuan, note, dialog);
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.v7_primary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.v7_text2));
    }

    /**
     * Sends the bid on a new thread; success closes the dialog and reloads the list, and failure
     * keeps it open with a toast.
     */
    private void submitBid(String taskId, int priceYuan, String note, AlertDialog dialog) {
        new Thread(() -> {
            try {
                // proposedPriceCents = 报价 × 10
                JSONObject json = new JSONObject();
                // The entered number is multiplied by 10: an entry of 25 is sent as 250.
                json.put("proposedPriceCents", priceYuan * 10);
                // A non-empty note is sent under both "note" and "message".
                if (!TextUtils.isEmpty(note)) {
                    json.put("note", note);
                    json.put("message", note);
                }
                // machineId 使用客户端持久化的 session id
                json.put("machineId", getEffectiveMachineId());

                // machineId falls back to "" when no session id is stored, and is sent anyway.
                Response resp = apiPost("/v1/agent-market/tasks/" + taskId + "/bids", json.toString());
                String body = resp.body() != null ? resp.body().string() : "{}";
                JSONObject result = new JSONObject(body);
                if (!isAdded()) return;

                requireActivity().runOnUiThread(() -> {
                    if (resp.isSuccessful()) {
                        Toast.makeText(requireContext(), "投标已提交，等待发布者接受", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        loadTasks();
                    } else {
                        // A content_rejected error shows the server message. Any other failure
                        // shows the error field, falling back to message, then "投标失败".
                        String errCode = result.optString("error", "");
                        String msg = "content_rejected".equals(errCode)
                                ? result.optString("message", "内容未通过安全审核")
                                : result.optString("error", result.optString("message", "投标失败"));
                        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() ->
                        Toast.makeText(requireContext(), "投标失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    // ══════════════════════════════════════════════════════════════
    // 接受投标 → 跳转工作台
    // ══════════════════════════════════════════════════════════════

    private void acceptBid(String taskId, TaskBid bid) {
        // Accepts one bid on a new thread. On success, if the reply has a hire, it stores a
        // prefill text and opens the remote-PC destination.
        new Thread(() -> {
            try {
                // Written to the prefill preferences below before navigating.
                String autoAction = "我已接受投标，请开始处理这个任务。";
                JSONObject json = new JSONObject();
                // The accept request names the chosen bid and this device's stored session id.
                json.put("bidId", bid.id);
                json.put("machineId", getEffectiveMachineId());

                Response resp = apiPost("/v1/agent-market/tasks/" + taskId + "/accept", json.toString());
                String body = resp.body() != null ? resp.body().string() : "{}";
                JSONObject result = new JSONObject(body);
                if (!isAdded()) return;

                requireActivity().runOnUiThread(() -> {
                    if (resp.isSuccessful()) {
                        // Navigation happens only when the success reply contains a "hire" object;
                        // otherwise the user stays here.
                        JSONObject hire = result.optJSONObject("hire");
                        if (hire != null) {
                            try {
                                hire.optString("id");
                                android.content.SharedPreferences prefs =
                                        requireContext().getSharedPreferences("ai_companion_prefill",
                                                android.content.Context.MODE_PRIVATE);
                                // The prefill text is committed before navigate() so it is already
                                // stored when the destination starts.
                                prefs.edit()
                                        .putString("text", autoAction)
                                        .apply();
                                // 切换到工作台
                                androidx.navigation.NavController nav =
                                        androidx.navigation.Navigation.findNavController(
                                                requireActivity(), R.id.nav_host_fragment_activity_main);
                                nav.navigate(R.id.navigation_remote_pc);
                            } catch (Throwable ignored) {
                                // Any failure while storing or navigating falls back to a hint
                                // toast.
                                Toast.makeText(requireContext(), "已接受投标，请在工作台查看", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Shown on every success, including after navigating away; the list reload
                        // follows as well.
                        Toast.makeText(requireContext(), "投标已接受", Toast.LENGTH_SHORT).show();
                        loadTasks();
                    } else {
                        // Shows the raw server error field, or "接受失败" when it is absent.
                        String err = result.optString("error", "接受失败");
                        Toast.makeText(requireContext(), err, Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() ->
                        Toast.makeText(requireContext(), "操作失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    // ══════════════════════════════════════════════════════════════
    // HTTP / Auth helpers
    // ══════════════════════════════════════════════════════════════

    private Response apiGet(String path) throws IOException {
        // A new TokenStore is read on each call, so a login completed since the last call is
        // picked up without reopening the screen.
        TokenStore tokenStore = new TokenStore(requireContext().getApplicationContext());
        String token = tokenStore.getAccessToken();
        // The base address comes from MarketHosts and is joined directly with path, so path must
        // start with "/".
        Request request = new Request.Builder()
                .url(com.prilara.app.config.MarketHosts.agentMarketApi(requireContext()) + path)
                .header("Accept", "application/json")
                .build();
        // Without a token the request goes out with no Authorization header rather than failing
        // locally.
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        // execute() blocks, so this must run off the main thread. The caller owns the Response and
        // must read or close it.
        return httpClient.newCall(request).execute();
    }

    /**
     * Same token and address handling as apiGet, with a JSON body sent as POST.
     */
    private Response apiPost(String path, String bodyStr) throws IOException {
        TokenStore tokenStore = new TokenStore(requireContext().getApplicationContext());
        String token = tokenStore.getAccessToken();
        Request request = new Request.Builder()
                .url(com.prilara.app.config.MarketHosts.agentMarketApi(requireContext()) + path)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .method("POST", RequestBody.create(bodyStr, MediaType.parse("application/json")))
                .build();
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        return httpClient.newCall(request).execute();
    }

    /**
     * Only checks that a token string is non-empty, not that it is still valid. On false it has
     * already started login, so callers just return.
     */
    private boolean ensureLogin() {
        TokenStore tokenStore = new TokenStore(requireContext().getApplicationContext());
        String token = tokenStore.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show();
            LoginEntry.start(this);
            return false;
        }
        return true;
    }

    /** 客户端持久化的 session/machine ID。 */
    private String getEffectiveMachineId() {
        // Returns "" when the key is missing or the preferences cannot be read.
        try {
            android.content.SharedPreferences prefs =
                    requireContext().getSharedPreferences("remote_pc",
                            android.content.Context.MODE_PRIVATE);
            return prefs.getString("last_session_id", "");
        } catch (Throwable ignored) {
            return "";
        }
    }

    private int dp(int dp) {
        // The cast truncates: 12 dp at density 2.75 is 33.0, giving 33 px, and 11 dp gives 30.25,
        // which becomes 30 px.
        return (int) (dp * requireContext().getResources().getDisplayMetrics().density);
    }
}
