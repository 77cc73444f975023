/*
 * Shows a browsable store of skills read from a JSON catalog bundled in the app's assets, with
 * category tabs, a text search and one card per skill. The catalog is parsed on a background
 * thread into allSkills, and applyFilters then rebuilds the card list on the UI thread from
 * allSkills, currentCategory and currentSearch. Those three fields are shared by the tab clicks,
 * the search watcher and the install path, and each change ends in another applyFilters call.
 * Installing a skill records its name in installedSkills and SharedPreferences. It also sends a
 * request to the cloud node over the WebRTC signaling socket, when connected, and an authenticated
 * HTTP POST when an access token exists. onCreateView loads the installed set before building tabs
 * and starting the catalog load, so the first cards already show the right install state.
 */
package com.prilara.app.ui.skills;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.webrtc.WebRTCService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillsStoreFragment extends Fragment {

    /**
     * Each row is {id, label}. The id is compared with SkillItem.category in applyFilters, and
     * "all" matches every skill. Row order is tab order, and the first row gets no left margin.
     */
    private static final String[][] CATEGORIES = {
        {"all", "全部"},
        {"assistant", "办公助手"},
        {"docs_ppt", "PPT演示"},
        {"media_short", "短视频"},
        {"media_video", "视频工具"},
        {"media_ai", "AI创作"},
        {"automation", "开发自动化"},
        {"knowledge", "模型与知识库"},
        {"infra", "云与部署"},
        {"github_pick", "今日开源"}
    };

    /**
     * Replaced as a whole by loadSkillCatalog, never appended to. Until the load finishes it is
     * empty, so an early applyFilters shows the empty-category message.
     */
    private List<SkillItem> allSkills = new ArrayList<>();
    /**
     * Starts as "all", the first CATEGORIES id, so the first tab is highlighted when the view is
     * built.
     */
    private String currentCategory = "all";
    /**
     * Kept trimmed and lowercased with the default locale, because applyFilters lowercases the
     * skill fields the same way before a substring test.
     */
    private String currentSearch = "";
    /**
     * Names of skills marked installed. onCreateView fills it from preferences, installSkill adds
     * to it, and the card and dialog labels read it.
     */
    private Set<String> installedSkills = new HashSet<>();
    /**
     * Stays null when getOrCreate throws. installSkill checks for null and then falls back to the
     * HTTP request alone.
     */
    private WebRTCService webrtcService;

    private LinearLayout categoryContainer;
    private LinearLayout skillsListContainer;
    private EditText searchInput;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_skills_store, container, false);

        // 初始化WebRTCService（用于同步安装到云电脑）
        try {
            // Any failure is swallowed, so the store still works without the signaling path.
            webrtcService = WebRTCService.getOrCreate(requireContext(), null);
        } catch (Throwable e) { /* ignore */ }

        categoryContainer = root.findViewById(R.id.skills_category_container);
        skillsListContainer = root.findViewById(R.id.skills_list_container);
        searchInput = root.findViewById(R.id.v7_skills_search_input);

        // Every view looked up here is null-checked before use, so a layout without one of these
        // ids still inflates without a crash.
        if (searchInput != null) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) {
                    // Re-filters on every edit. For example, typing "  PPT " stores "ppt" and
                    // matches a title containing "PPT".
                    currentSearch = s.toString().trim().toLowerCase(Locale.getDefault());
                    applyFilters();
                }
            });
        }

        // 隐藏工具箱标题/描述区域
        View toolsContainer = root.findViewById(R.id.assistant_tools_container);
        View toolsSectionTitle = root.findViewById(R.id.section_assistant_tools_title);
        View toolsSectionDesc = root.findViewById(R.id.section_assistant_tools_desc);
        TextView skillsSectionTitle = root.findViewById(R.id.section_skills_title);
        TextView skillsSectionDesc = root.findViewById(R.id.section_skills_desc);

        // The assistant-tools section from the shared layout is hidden, leaving only the skills
        // list.
        if (toolsContainer != null) toolsContainer.setVisibility(View.GONE);
        if (toolsSectionTitle != null) toolsSectionTitle.setVisibility(View.GONE);
        if (toolsSectionDesc != null) toolsSectionDesc.setVisibility(View.GONE);

        // 重写标题描述
        if (skillsSectionTitle != null) skillsSectionTitle.setText("技能市场");
        if (skillsSectionDesc != null) skillsSectionDesc.setText("163 个技能可用 · 点击安装到云节点");

        // 跳转到工作台按钮
        Button btnManage = root.findViewById(R.id.btn_manage_skills);
        if (btnManage != null) {
            btnManage.setOnClickListener(v -> navigateToWorkspace());
        }

        // 从SharedPreferences读取已安装列表
        SharedPreferences prefs = requireContext().getSharedPreferences("ybj_skills", 0);
        // The returned set is copied, because a set returned by getStringSet must not be modified,
        // and installSkill adds to this copy. A missing key yields an empty set.
        installedSkills = new HashSet<>(prefs.getStringSet("installed", new HashSet<>()));

        // 构建分类标签
        setupCategoryTabs();

        // 加载技能目录
        loadSkillCatalog();

        return root;
    }

    /**
     * Rebuilds every tab from scratch rather than restyling the existing ones. A tab click calls
     * it again so that the highlight moves to the newly chosen category.
     */
    private void setupCategoryTabs() {
        if (categoryContainer == null) return;
        categoryContainer.removeAllViews();

        for (int i = 0; i < CATEGORIES.length; i++) {
            final String catId = CATEGORIES[i][0];
            final String catTitle = CATEGORIES[i][1];

            TextView tab = new TextView(requireContext());
            tab.setText(catTitle);
            tab.setTextSize(12);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(14), dp(8), dp(14), dp(8));
            tab.setMinWidth(dp(52));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gives a 6dp gap between tabs without leading space before the first one.
            lp.setMargins(i == 0 ? 0 : dp(6), 0, 0, 0);
            tab.setLayoutParams(lp);

            boolean isActive = catId.equals(currentCategory);
            // Only the tab whose id equals currentCategory gets the primary background and white
            // text; the others use the secondary style.
            tab.setBackgroundResource(isActive ? R.drawable.bg_button_primary : R.drawable.bg_button_secondary);
            tab.setTextColor(getResources().getColor(isActive ? android.R.color.white : R.color.v7_text2));

            // Changing the category keeps currentSearch, so the category and the search narrow the
            // list together.
            tab.setOnClickListener(v -> {
                currentCategory = catId;
                setupCategoryTabs(); // 刷新高亮
                applyFilters();
            });

            categoryContainer.addView(tab);
        }
    }

    /**
     * Asset reading and JSON parsing run on a new thread to keep them off the UI thread. The
     * result is handed back through runOnUiThread, where applyFilters touches views.
     */
    private void loadSkillCatalog() {
        new Thread(() -> {
            try {
                InputStream is = requireContext().getAssets().open("skills-catalog.json");
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close();

                JSONObject root = new JSONObject(sb.toString());
                // A missing or non-array "skills" key gives null here, which leaves the list empty
                // instead of failing.
                JSONArray skillsArr = root.optJSONArray("skills");
                List<SkillItem> items = new ArrayList<>();

                if (skillsArr != null) {
                    for (int i = 0; i < skillsArr.length(); i++) {
                        // getJSONObject throws if an element is not an object. The exception
                        // aborts the whole load into the catch below, so no partial list is kept.
                        JSONObject obj = skillsArr.getJSONObject(i);
                        SkillItem item = new SkillItem();
                        // optString returns "" for absent keys, so these fields are never null.
                        // pricing defaults to "free", which makes an absent price show as free.
                        item.name = obj.optString("name");
                        item.title = obj.optString("title");
                        item.tagline = obj.optString("tagline");
                        item.description = obj.optString("description");
                        item.category = obj.optString("category");
                        item.pricing = obj.optString("pricing", "free");
                        item.version = obj.optString("version");
                        item.source = obj.optString("source");
                        item.installMethod = obj.optString("installMethod");
                        item.installCommand = obj.optString("installCommand");
                        items.add(item);
                    }
                }

                allSkills = items;
                android.app.Activity activity = getActivity();
                // isAdded is checked because the fragment may have been removed while the thread
                // was parsing. requireContext in applyFilters would throw in that case.
                if (activity != null) activity.runOnUiThread(() -> { if (isAdded()) applyFilters(); });

            } catch (Exception e) {
                // A store left before the catalog loaded has no activity any more; nothing is shown.
                android.app.Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(() -> {
                    // The message shows the exception text, such as a missing asset or malformed
                    // JSON.
                    if (isAdded()) Toast.makeText(requireContext(), "技能目录加载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * A skill passes when the category is "all" or equals its category, and when the search is
     * empty or appears in its lowercased title, tagline or description. For example, category
     * "media_ai" with search "poster" keeps only media_ai skills mentioning "poster" in one of
     * those three fields.
     */
    private void applyFilters() {
        if (skillsListContainer == null) return;
        skillsListContainer.removeAllViews();

        List<SkillItem> filtered = new ArrayList<>();
        for (SkillItem skill : allSkills) {
            // A skill whose category matches no tab id is reachable only through the "all" tab.
            if (!"all".equals(currentCategory) && !currentCategory.equals(skill.category)) continue;
            if (!currentSearch.isEmpty()) {
                boolean match = (skill.title != null && skill.title.toLowerCase(Locale.getDefault()).contains(currentSearch))
                        || (skill.tagline != null && skill.tagline.toLowerCase(Locale.getDefault()).contains(currentSearch))
                        || (skill.description != null && skill.description.toLowerCase(Locale.getDefault()).contains(currentSearch));
                if (!match) continue;
            }
            filtered.add(skill);
        }

        // At most 50 cards are built. With 80 matches only the first 50 in catalog order appear,
        // and no note says that more exist.
        int count = 0;
        for (SkillItem skill : filtered) {
            addSkillCard(skill);
            if (++count >= 50) break; // 最多显示50个
        }

        // The message depends on whether a search is active: a search gives a "no match" text,
        // otherwise an "empty category" text.
        if (filtered.isEmpty()) {
            TextView empty = new TextView(requireContext());
            empty.setText(currentSearch.isEmpty() ? "该分类暂无技能" : "未找到匹配的技能");
            empty.setTextColor(getResources().getColor(R.color.v7_text3));
            empty.setTextSize(13);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, dp(24), 0, 0);
            skillsListContainer.addView(empty);
        }
    }

    /**
     * Builds a card entirely in code: a header with the title and a price badge, the tagline, a
     * two-line description, and a footer with version info and the install button.
     */
    private void addSkillCard(SkillItem skill) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));

        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.setMargins(0, 0, 0, dp(8));
        card.setLayoutParams(cardLp);

        // 头部行：名称 + 定价标签
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(requireContext());
        // Falls back to the internal name when the catalog gives no title.
        title.setText(!TextUtils.isEmpty(skill.title) ? skill.title : skill.name);
        title.setTextColor(Color.WHITE);
        title.setTextSize(14);
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView pricing = new TextView(requireContext());
        // Any pricing value other than "free", ignoring case, shows the paid badge. "FREE" counts
        // as free, while "coin" or "" counts as paid.
        boolean isFree = "free".equalsIgnoreCase(skill.pricing);
        pricing.setText(isFree ? "免费" : "付费");
        pricing.setTextSize(10);
        pricing.setPadding(dp(8), dp(3), dp(8), dp(3));
        pricing.setTextColor(getResources().getColor(isFree ? R.color.v7_success : R.color.v7_warn));
        pricing.setBackgroundResource(isFree ? R.drawable.bg_badge_free : R.drawable.bg_badge_coin);

        header.addView(title);
        header.addView(pricing);

        // tagline
        TextView sub = new TextView(requireContext());
        sub.setText(skill.tagline != null ? skill.tagline : "");
        sub.setTextColor(getResources().getColor(R.color.v7_text3));
        sub.setTextSize(11);
        sub.setPadding(0, dp(4), 0, dp(2));

        // description
        TextView desc = new TextView(requireContext());
        desc.setText(skill.description != null ? skill.description : "");
        desc.setTextColor(getResources().getColor(R.color.v7_text2));
        desc.setTextSize(12);
        // The description is cut to two lines with an ellipsis; the full text is in the detail
        // dialog.
        desc.setMaxLines(2);
        desc.setEllipsize(TextUtils.TruncateAt.END);

        // footer：版本 + 安装按钮
        LinearLayout footer = new LinearLayout(requireContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setPadding(0, dp(6), 0, dp(4));

        StringBuilder verInfo = new StringBuilder();
        if (!TextUtils.isEmpty(skill.version)) verInfo.append("v").append(skill.version);
        if (!TextUtils.isEmpty(skill.source)) verInfo.append(" · ").append(skill.source);
        if (!TextUtils.isEmpty(skill.installMethod)) verInfo.append(" · ").append(skill.installMethod);

        TextView ver = new TextView(requireContext());
        // Strips the separator left when version is empty, e.g. source "github" alone gives " ·
        // github", trimmed to "· github", shown as "github"; with all three set it reads "v1.2 ·
        // github · npm".
        ver.setText(verInfo.toString().trim().replaceFirst("^· ", ""));
        ver.setTextColor(getResources().getColor(R.color.v7_text3));
        ver.setTextSize(10);
        ver.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // 安装按钮
        boolean isInstalled = installedSkills.contains(skill.name);
        Button installBtn = new Button(requireContext());
        installBtn.setText(isInstalled ? "已安装" : "安装");
        installBtn.setTextSize(11);
        installBtn.setAllCaps(false);
        installBtn.setPadding(dp(12), dp(4), dp(12), dp(4));
        installBtn.setStateListAnimator(null);
        if (isInstalled) {
            installBtn.setTextColor(getResources().getColor(R.color.v7_success));
            installBtn.setBackgroundResource(R.drawable.bg_button_secondary);
        } else {
            installBtn.setTextColor(Color.WHITE);
            installBtn.setBackgroundResource(R.drawable.bg_button_primary);
        }
        final String skillName = skill.name;
        final String skillTitle = skill.title;
        // The set is checked again at click time rather than relying on isInstalled. A repeat tap
        // then only shows a toast and sends nothing.
        installBtn.setOnClickListener(v -> {
            if (installedSkills.contains(skillName)) {
                Toast.makeText(requireContext(), skillTitle + " 已安装", Toast.LENGTH_SHORT).show();
                return;
            }
            installSkill(skill);
        });

        footer.addView(ver);
        footer.addView(installBtn);

        card.addView(header);
        card.addView(sub);
        card.addView(desc);
        card.addView(footer);

        // 点击打开详情
        card.setClickable(true);
        card.setFocusable(true);
        // The install button handles its own taps, so only taps elsewhere on the card open the
        // detail dialog.
        card.setOnClickListener(v -> showSkillDetailDialog(skill));

        skillsListContainer.addView(card);
    }

    /**
     * 安装技能 — 同时往云节点发送消息
     */
    private void installSkill(SkillItem skill) {
        // WebRTC信令同步
        try {
            // Signaling is attempted only while connected. The request is nested three levels
            // deep: the skill fields with the install command, a wrapper adding room id and
            // timestamp, and an "oob-message" envelope emitted as "signaling-message".
            if (webrtcService != null && webrtcService.isSignalingConnected()) {
                JSONObject installMsg = new JSONObject();
                installMsg.put("type", "skill_install_request");
                installMsg.put("skillName", skill.name);
                installMsg.put("skillTitle", skill.title);
                installMsg.put("installCommand", skill.installCommand);
                installMsg.put("installMethod", skill.installMethod);

                JSONObject wrapper = new JSONObject();
                wrapper.put("type", "skill_install_request");
                wrapper.put("data", installMsg);
                wrapper.put("roomId", webrtcService.getRoomId());
                wrapper.put("timestamp", System.currentTimeMillis());

                JSONObject envelope = new JSONObject();
                envelope.put("type", "oob-message");
                envelope.put("data", wrapper);
                envelope.put("roomId", webrtcService.getRoomId());

                webrtcService.getSocket().emit("signaling-message", envelope);
            }
        } catch (Throwable e) { /* WebRTC不可用时不影响本地安装 */ }

        // 后台线程：往云节点发送安装请求
        new Thread(() -> {
            // The HTTP request runs on its own thread and is skipped when there is no access
            // token. Its outcome never reaches the UI, because the local mark below happens right
            // away without waiting for it.
            try {
                TokenStore tokenStore = new TokenStore(requireContext().getApplicationContext());
                String token = tokenStore.getAccessToken();
                if (token != null && !token.isEmpty()) {
                    OkHttpClient client = new OkHttpClient();
                    JSONObject body = new JSONObject();
                    body.put("skillName", skill.name);
                    body.put("skillTitle", skill.title);

                    Request req = new Request.Builder()
                            .url(com.prilara.app.config.MarketHosts.skillsBackend(requireContext()) + "/api/v1/skills/install-to-node")
                            .header("Content-Type", "application/json")
                            .header("Authorization", "Bearer " + token)
                            .post(RequestBody.create(
                                body.toString(),
                                MediaType.parse("application/json")
                            ))
                            .build();
                    client.newCall(req).execute();
                }
            } catch (Throwable e) { /* 云节点安装失败不影响本地 */ }
        }).start();

        // 本地标记
        installedSkills.add(skill.name);
        // The skill is marked installed locally whether or not either remote request succeeded.
        // apply() writes the preference asynchronously.
        SharedPreferences prefs = requireContext().getSharedPreferences("ybj_skills", 0);
        prefs.edit().putStringSet("installed", installedSkills).apply();

        Toast.makeText(requireContext(), "安装请求已发送: " + skill.title, Toast.LENGTH_SHORT).show();

        // 刷新UI
        applyFilters();
    }

    /**
     * Missing version, source and install method show "-". The install command is appended only
     * when it is non-empty, and the price label follows the same "free" rule as the card badge.
     */
    private void showSkillDetailDialog(SkillItem skill) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(skill.title)) sb.append(skill.title).append("\n\n");
        if (!TextUtils.isEmpty(skill.description)) sb.append(skill.description).append("\n\n");
        sb.append("版本: ").append(!TextUtils.isEmpty(skill.version) ? skill.version : "-").append("\n");
        sb.append("来源: ").append(!TextUtils.isEmpty(skill.source) ? skill.source : "-").append("\n");
        sb.append("安装方式: ").append(!TextUtils.isEmpty(skill.installMethod) ? skill.installMethod : "-").append("\n");
        sb.append("价格: ").append("free".equalsIgnoreCase(skill.pricing) ? "免费" : "付费").append("\n");
        if (skill.installCommand != null && !skill.installCommand.isEmpty()) {
            sb.append("\n安装命令:\n").append(skill.installCommand);
        }

        // Captured when the dialog opens, so the positive button does nothing for a skill that was
        // already installed at that moment.
        boolean isInstalled = installedSkills.contains(skill.name);
        new AlertDialog.Builder(requireContext(), R.style.DarkAlertDialog)
                .setTitle(skill.title)
                .setMessage(sb.toString())
                .setPositiveButton(isInstalled ? "已安装" : "安装", (d, w) -> {
                    if (!isInstalled) installSkill(skill);
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    /**
     * Any navigation failure, such as a missing nav host or destination, is caught, and only a
     * toast is shown.
     */
    private void navigateToWorkspace() {
        try {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment_activity_main)
                    .navigate(R.id.navigation_remote_pc);
        } catch (Throwable e) {
            Toast.makeText(requireContext(), "正在打开工作台...", Toast.LENGTH_SHORT).show();
        }
    }

    private int dp(int px) {
        // Multiplies by screen density and truncates. For example, 14 at density 2.75 gives 38.5,
        // which becomes 38 pixels.
        return (int) (px * requireContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Plain holder filled once per catalog entry by loadSkillCatalog. Each field takes the JSON
     * key of the same name.
     */
    private static class SkillItem {
        String name, title, tagline, description, category, pricing;
        String version, source, installMethod, installCommand;
    }
}
