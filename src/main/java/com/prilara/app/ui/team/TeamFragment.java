/*
 * Builds a team-picker screen with three parts: preset team cards grouped under category headers
 * and filtered by a search box, a dialog for naming a custom team, and a list of recently opened
 * team names. Each of the three paths (preset card click, the custom dialog's confirm button,
 * recent entry click) ends in startTeamChat. startTeamChat packs the team into a Bundle,
 * navigates, then records the name in a JSON array held in SharedPreferences. onCreateView wires
 * the screen once. Each search keystroke rebuilds every preset card from scratch, while the recent
 * list is read only when the view is created.
 */
package com.prilara.app.ui.team;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.prilara.app.R;
import com.prilara.app.config.FeatureFlags;
import com.prilara.app.webrtc.WebRTCService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Holds no state beyond view references and the service handle; the preset catalog and category
 * order are static and shared by every instance.
 */
public class TeamFragment extends Fragment {

    /**
     * Cleared and refilled by buildPresetCards on every rebuild, and used without a null check, so
     * the layout must contain presets_container.
     */
    private LinearLayout presetsContainer;
    private EditText etSearch;

    /** 预设团队数据 - 每个团队有一组代表性 agents */
    private static final List<PresetInfo> ALL_PRESETS = Arrays.asList(
        // ── Web & App 开发 ──
        new PresetInfo("fullstack-web", "全栈Web开发", "🏗️", "Web & App开发",
            "React+Node.js+DB完整Web应用",
            new String[]{"前端", "后端架构", "全栈", "API", "数据库", "UI", "测试"},
            new String[]{"⚛️", "🗄️", "🚀", "🔗", "🗃️", "🎨", "🧪"}),
        new PresetInfo("mobile-app", "移动App开发", "📱", "Web & App开发",
            "React Native/Flutter跨平台App",
            new String[]{"移动开发", "UI设计", "后端", "API", "测试", "产品"},
            new String[]{"📱", "🎨", "🗄️", "🔗", "🧪", "📋"}),
        new PresetInfo("desktop-app", "桌面应用开发", "💻", "Web & App开发",
            "Electron跨平台桌面应用",
            new String[]{"Electron", "前端", "后端", "UI", "测试"},
            new String[]{"💻", "⚛️", "🗄️", "🎨", "🧪"}),
        new PresetInfo("miniapp", "小程序开发", "🟢", "Web & App开发",
            "微信/支付宝小程序",
            new String[]{"前端", "后端", "API", "UI", "产品"},
            new String[]{"⚛️", "🗄️", "🔗", "🎨", "📋"}),
        new PresetInfo("api-backend", "后端服务开发", "🔧", "Web & App开发",
            "API/微服务/数据库架构",
            new String[]{"后端架构", "API", "数据库", "Go", "DevOps", "安全", "云架构"},
            new String[]{"🗄️", "🔗", "🗃️", "🔷", "📦", "🔒", "☁️"}),

        // ── AI & 数据 ──
        new PresetInfo("ai-app", "AI应用开发", "🤖", "AI与数据",
            "LLM/RAG/智能助手开发",
            new String[]{"AI工程", "ML工程", "NLP", "提示词", "向量DB", "评估", "AI产品"},
            new String[]{"🤖", "🧠", "💬", "🖼️", "🔍", "📝", "📋"}),
        new PresetInfo("data-science", "数据科学项目", "📊", "AI与数据",
            "数据分析+ML模型全链路",
            new String[]{"数据分析", "数据工程", "ML", "统计", "BI", "特征工程"},
            new String[]{"📊", "⚙️", "🧠", "📐", "📋", "🔬"}),
        new PresetInfo("cv-project", "计算机视觉", "👁️", "AI与数据",
            "图像识别/目标检测项目",
            new String[]{"CV工程", "深度学习", "MLOps", "数据工程", "ML"},
            new String[]{"👁️", "🧬", "🔮", "⚙️", "🧠"}),
        new PresetInfo("nlp-project", "NLP文本处理", "💬", "AI与数据",
            "文本分析/语义理解/对话系统",
            new String[]{"NLP", "深度学习", "评估", "数据工程", "AI"},
            new String[]{"💬", "🧬", "📝", "⚙️", "🤖"}),

        // ── 游戏开发 ──
        new PresetInfo("game-full", "游戏开发全流程", "🎮", "游戏开发",
            "从概念到发布完整团队",
            new String[]{"游戏开发", "游戏UI", "3D", "音效", "图形学", "后端", "产品"},
            new String[]{"🎮", "🕹️", "🧊", "🎧", "🖥️", "🗄️", "📋"}),
        new PresetInfo("game-casual", "休闲小游戏", "👾", "游戏开发",
            "轻量级2D/小游戏快速开发",
            new String[]{"游戏开发", "UI", "音效", "前端"},
            new String[]{"🎮", "🎨", "🎧", "⚛️"}),

        // ── 设计与创意 ──
        new PresetInfo("brand-design", "品牌全案设计", "🏷️", "设计与创意",
            "Logo+VI+品牌手册+视觉系统",
            new String[]{"品牌", "UI", "插画", "色彩", "字体", "设计系统"},
            new String[]{"🏷️", "🎨", "🖌️", "🎨", "🔤", "📐"}),
        new PresetInfo("video-production", "视频制作团队", "🎬", "设计与创意",
            "从脚本到成片全流程",
            new String[]{"视频创作", "音效", "分镜", "动效", "内容"},
            new String[]{"🎬", "🎧", "📋", "🎞️", "📝"}),
        new PresetInfo("ui-redesign", "UI改版升级", "✨", "设计与创意",
            "产品界面全面升级 redesign",
            new String[]{"UI", "UX", "交互", "设计系统", "无障碍", "前端"},
            new String[]{"🎨", "🔍", "👆", "📐", "♿", "⚛️"}),

        // ── 营销与增长 ──
        new PresetInfo("content-marketing", "内容营销团队", "📝", "营销与增长",
            "全平台内容创作与分发",
            new String[]{"内容", "SEO", "抖音", "小红书", "B站", "社媒聆听"},
            new String[]{"📝", "🔎", "🎵", "📕", "🎮", "👂"}),
        new PresetInfo("growth-team", "增长黑客团队", "📈", "营销与增长",
            "数据驱动用户增长引擎",
            new String[]{"增长", "数据分析", "A/B测试", "落地页", "付费广告", "CRM"},
            new String[]{"📈", "📊", "🧪", "🎯", "💰", "👥"}),
        new PresetInfo("overseas-marketing", "出海营销", "🌍", "营销与增长",
            "海外市场拓展与本地化",
            new String[]{"TikTok", "本地化", "SEO", "邮件", "达人", "内容"},
            new String[]{"🌍", "🌐", "🔎", "📧", "⭐", "📝"}),

        // ── 商业与策略 ──
        new PresetInfo("startup-launch", "创业启动团队", "🚀", "商业与策略",
            "从0到1启动创业项目",
            new String[]{"策略", "商业分析", "架构", "技术顾问", "法务", "变现", "增长"},
            new String[]{"🎯", "💼", "🏗️", "💻", "⚖️", "💰", "📈"}),
        new PresetInfo("devops-automation", "DevOps自动化", "📦", "商业与策略",
            "CI/CD+监控+容器化+云部署",
            new String[]{"DevOps", "SRE", "云架构", "Linux", "构建", "性能"},
            new String[]{"📦", "🛡️", "☁️", "🐧", "🏗️", "⚡"}),
        new PresetInfo("security-audit", "安全审计团队", "🔒", "商业与策略",
            "渗透测试+安全评审+合规",
            new String[]{"安全", "密码学", "网络", "测试", "区块链"},
            new String[]{"🔒", "🔐", "🌐", "🧪", "⛓️"})
    );

    /** 分类标签顺序 */
    private static final List<String> CATEGORY_ORDER = Arrays.asList(
        "Web & App开发", "AI与数据", "游戏开发", "设计与创意", "营销与增长", "商业与策略"
    );

    /**
     * Immutable description of one team; agentNames and agentEmojis are paired by index, and the
     * emoji array may be shorter, in which case unmatched names are shown without an emoji.
     */
    private static class PresetInfo {
        final String id;
        final String name;
        final String emoji;
        final String category;
        final String description;
        final String[] agentNames;
        final String[] agentEmojis;

        PresetInfo(String id, String name, String emoji, String category,
                   String description, String[] agentNames, String[] agentEmojis) {
            this.id = id; this.name = name; this.emoji = emoji;
            this.category = category; this.description = description;
            this.agentNames = agentNames; this.agentEmojis = agentEmojis;
        }
    }

    /**
     * SharedPreferences file name; the history itself lives under the key "list" as a JSON array
     * string of team names, newest first.
     */
    private static final String PREF_TEAMS = "team_history";
    private WebRTCService webrtcService;
    private LinearLayout recentTeamsContainer;
    private LinearLayout recentTeamsHeader;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_team, container, false);
        // Any failure here is swallowed and leaves webrtcService null, so the screen still builds
        // even when the service cannot be obtained.
        try { webrtcService = WebRTCService.getOrCreate(requireContext(), null); } catch (Throwable ignored) {}
        recentTeamsContainer = root.findViewById(R.id.recent_teams_container);
        recentTeamsHeader = root.findViewById(R.id.recent_teams_header);
        presetsContainer = root.findViewById(R.id.presets_container);
        etSearch = root.findViewById(R.id.et_team_search);

        // 创建团队按钮
        Button btnCreate = root.findViewById(R.id.btn_create_team);
        // Unlike presetsContainer, the button, search box and recent-teams views are null-checked,
        // so the layout may omit them.
        if (btnCreate != null) {
            btnCreate.setOnClickListener(v -> showCreateTeamDialog());
        }

        // 按分类展示预设团队
        buildPresetCards(getVisiblePresets(ALL_PRESETS));

        // 搜索过滤
        if (etSearch != null) {
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The query is trimmed and lowercased once here; filterPresets lowercases the
                    // preset fields itself, so matching is case-insensitive on both sides.
                    filterPresets(s.toString().trim().toLowerCase());
                }
                @Override public void afterTextChanged(Editable s) {}
            });
        }

        // The recent list is only populated here, so names saved by startTeamChat appear only
        // after the view is recreated.
        loadRecentTeams();
        return root;
    }

    /**
     * Rebuilds the whole list each call, so repeated searches never stack duplicate cards.
     */
    private void buildPresetCards(List<PresetInfo> presets) {
        presetsContainer.removeAllViews();
        // 按分类分组
        Map<String, List<PresetInfo>> grouped = new LinkedHashMap<>();
        // Seeding the LinkedHashMap with CATEGORY_ORDER fixes the order of headers regardless of
        // preset order. Presets keep their list order inside a category.
        for (String cat : CATEGORY_ORDER) grouped.put(cat, new ArrayList<>());
        for (PresetInfo p : presets) {
            List<PresetInfo> list = grouped.get(p.category);
            // A category missing from CATEGORY_ORDER still gets shown, appended after the known
            // ones in the order it is first met.
            if (list == null) { list = new ArrayList<>(); grouped.put(p.category, list); }
            list.add(p);
        }

        for (Map.Entry<String, List<PresetInfo>> entry : grouped.entrySet()) {
            // Categories left empty by the visibility flag or by a search get no header at all.
            if (entry.getValue().isEmpty()) continue;
            // 分类标题
            TextView header = new TextView(requireContext());
            header.setText(entry.getKey());
            header.setTextColor(Color.WHITE);
            header.setTextSize(15f);
            header.setTypeface(null, Typeface.BOLD);
            header.setPadding(0, 20, 0, 12);
            presetsContainer.addView(header);

            for (PresetInfo p : entry.getValue()) {
                View card = createPresetCard(p);
                presetsContainer.addView(card);
            }
        }
    }

    /**
     * Builds a three-row card: emoji, name and arrow; the description; then one chip per agent.
     * Tapping anywhere on it starts the chat for this preset.
     */
    private View createPresetCard(PresetInfo p) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.dialog_background);
        card.setPadding(28, 20, 28, 20);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.setMargins(0, 0, 0, 12);
        card.setLayoutParams(cardLp);

        // 第一行: emoji + 名称 + 箭头
        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

        TextView emoji = new TextView(requireContext());
        emoji.setText(p.emoji);
        emoji.setTextSize(24f);
        headerRow.addView(emoji);

        LinearLayout nameCol = new LinearLayout(requireContext());
        nameCol.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the name column take all space left between the emoji and
        // the arrow, pushing the arrow to the right edge.
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        nameLp.setMargins(12, 0, 0, 0);
        nameCol.setLayoutParams(nameLp);

        TextView nameText = new TextView(requireContext());
        nameText.setText(p.name);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(15f);
        nameText.setTypeface(null, Typeface.BOLD);
        nameCol.addView(nameText);

        headerRow.addView(nameCol);

        TextView arrow = new TextView(requireContext());
        arrow.setText("›");
        arrow.setTextColor(Color.parseColor("#6B6E75"));
        arrow.setTextSize(22f);
        headerRow.addView(arrow);
        card.addView(headerRow);

        // 第二行: 描述
        TextView desc = new TextView(requireContext());
        desc.setText(p.description);
        desc.setTextColor(Color.parseColor("#B0B3B8"));
        desc.setTextSize(12f);
        desc.setPadding(0, 8, 0, 10);
        card.addView(desc);

        // 第三行: Agent标签行
        LinearLayout tagsRow = new LinearLayout(requireContext());
        tagsRow.setOrientation(LinearLayout.HORIZONTAL);
        tagsRow.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Chip text colors cycle by index. With at most seven chips and seven colors, each chip on
        // a card gets a different color, in this order.
        String[] colors = {"#8BB8FF", "#B89EFF", "#FF8BB8", "#5EEAD4", "#FFC070", "#C9A0FF", "#7DD3A8"};
        // At most seven chips are drawn. No preset defined here has more than seven agents, so the
        // "+N more" label stays hidden for the current catalog.
        int maxShow = Math.min(p.agentNames.length, 7);
        for (int i = 0; i < maxShow; i++) {
            // Example: index 0 of the fullstack-web preset gives "⚛️ 前端". If agentEmojis had no
            // entry at that index, the chip would read just "前端".
            String tag = (i < p.agentEmojis.length ? p.agentEmojis[i] + " " : "") + p.agentNames[i];
            TextView chip = new TextView(requireContext());
            chip.setText(tag);
            chip.setTextSize(11f);
            chip.setTextColor(Color.parseColor(colors[i % colors.length]));
            chip.setBackgroundResource(R.drawable.bg_agent_chip);
            chip.setPadding(12, 6, 12, 6);
            LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chipLp.setMargins(0, 0, 6, 6);
            chip.setLayoutParams(chipLp);
            tagsRow.addView(chip);
        }
        // Example: ten agent names would give seven chips followed by "+3 more".
        if (p.agentNames.length > maxShow) {
            TextView more = new TextView(requireContext());
            more.setText("+" + (p.agentNames.length - maxShow) + " more");
            more.setTextSize(10f);
            more.setTextColor(Color.parseColor("#8B92A0"));
            more.setPadding(6, 6, 6, 6);
            tagsRow.addView(more);
        }
        card.addView(tagsRow);

        card.setOnClickListener(v -> startTeamChat(p));
        return card;
    }

    /**
     * Keeps the input order and drops any preset whose id FeatureFlags.isTeamPresetVisible
     * rejects. Static because it depends only on its argument and the flags.
     */
    private static List<PresetInfo> getVisiblePresets(List<PresetInfo> presets) {
        List<PresetInfo> visible = new ArrayList<>();
        for (PresetInfo p : presets) {
            if (FeatureFlags.isTeamPresetVisible(p.id)) visible.add(p);
        }
        return visible;
    }

    /**
     * Recomputes visibility on each call instead of caching it, so a flag change is picked up on
     * the next keystroke.
     */
    private void filterPresets(String query) {
        List<PresetInfo> visible = getVisiblePresets(ALL_PRESETS);
        // An empty query, including one made only of spaces since the caller trims, restores every
        // visible preset.
        if (query.isEmpty()) { buildPresetCards(visible); return; }
        List<PresetInfo> filtered = new ArrayList<>();
        for (PresetInfo p : visible) {
            // Agent names are not searched. Example: "ai" matches all four presets in the "AI与数据"
            // category through their category text, and matches no other preset, leaving one
            // header with four cards.
            if (p.name.toLowerCase().contains(query) ||
                p.description.toLowerCase().contains(query) ||
                p.category.toLowerCase().contains(query)) {
                filtered.add(p);
            }
        }
        buildPresetCards(filtered);
    }

    /**
     * The dialog's EditText is wrapped in a padded LinearLayout so the margins set on the input
     * take effect inside the dialog.
     */
    private void showCreateTeamDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("创建自定义团队");
        EditText input = new EditText(requireContext());
        input.setHint("输入团队名称...");
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(Color.parseColor("#6B6E75"));
        input.setBackgroundResource(R.drawable.bg_search_box);
        input.setPadding(32, 24, 32, 24);
        LinearLayout.LayoutParams ipLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ipLp.setMargins(32, 16, 32, 16);
        input.setLayoutParams(ipLp);
        LinearLayout frame = new LinearLayout(requireContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setPadding(16, 24, 16, 8);
        frame.addView(input);
        builder.setView(frame);
        builder.setPositiveButton("创建", (d, w) -> {
            String name = input.getText().toString().trim();
            // The positive button closes the dialog even on this early return, so the user has to
            // reopen it after the toast.
            if (name.isEmpty()) { Toast.makeText(requireContext(), "请输入团队名称", Toast.LENGTH_SHORT).show(); return; }
            // A custom team carries the fixed id "custom" and a single generic agent; only the
            // typed name comes from the user.
            startTeamChat(new PresetInfo("custom", name, "👥", "自定义", "自定义团队",
                new String[]{"通用Agent"}, new String[]{"🤖"}));
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void startTeamChat(PresetInfo preset) {
        // History is written only after navigation succeeds. The recent list is only redrawn
        // when this view is created again.
        // These keys are read by the team-chat destination. The two arrays are passed in full, not
        // limited to the 7 chips shown on the card.
        Bundle args = new Bundle();
        args.putString("presetId", preset.id);
        args.putString("teamName", preset.name);
        args.putString("teamEmoji", preset.emoji);
        args.putString("teamDescription", preset.description);
        args.putStringArray("agentNames", preset.agentNames);
        args.putStringArray("agentEmojis", preset.agentEmojis);
        try {
            // Single-top is turned off, so each call pushes a new team-chat entry even when that
            // destination is already on top of the back stack.
            NavOptions opts = new NavOptions.Builder().setLaunchSingleTop(false).build();
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment_activity_main)
                .navigate(R.id.navigation_team_chat, args, opts);
            saveTeamToHistory(preset.name);
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "无法打开团队「" + preset.name + "」", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps at most eight unique names, most recent first. Example: with stored ["A","B","C"],
     * saving "B" gives ["B","A","C"]. Saving a new "D" when eight are stored puts "D" first and
     * drops the oldest.
     */
    private void saveTeamToHistory(String teamName) {
        try {
            // Mode 0 is the private mode: only this app can read the file.
            SharedPreferences sp = requireContext().getSharedPreferences(PREF_TEAMS, 0);
            String json = sp.getString("list", "[]");
            JSONArray arr = new JSONArray(json);
            JSONArray newArr = new JSONArray();
            newArr.put(teamName);
            for (int i = 0; i < arr.length(); i++) {
                String t = arr.optString(i, "");
                // Skips the name being saved, so a repeat moves to the front instead of appearing
                // twice. Also drops empty entries left by non-string items.
                if (!t.equals(teamName) && !t.isEmpty()) newArr.put(t);
            }
            while (newArr.length() > 8) newArr.remove(newArr.length() - 1);
            // If the stored text is not valid JSON, the constructor above throws, the catch below
            // swallows it, and history is left unchanged.
            sp.edit().putString("list", newArr.toString()).apply();
        } catch (Throwable ignore) {}
    }

    /**
     * Reads the same JSON array that saveTeamToHistory writes and shows one tappable row per
     * non-empty name, in stored order.
     */
    private void loadRecentTeams() {
        if (recentTeamsContainer == null) return;
        recentTeamsContainer.removeAllViews();
        try {
            SharedPreferences sp = requireContext().getSharedPreferences(PREF_TEAMS, 0);
            String json = sp.getString("list", "[]");
            JSONArray arr = new JSONArray(json);
            List<String> teams = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                String t = arr.optString(i, "");
                if (!t.isEmpty()) teams.add(t);
            }
            // With no saved names the header is hidden, so the section takes no space on first
            // use.
            if (teams.isEmpty()) {
                if (recentTeamsHeader != null) recentTeamsHeader.setVisibility(View.GONE);
                return;
            }
            if (recentTeamsHeader != null) recentTeamsHeader.setVisibility(View.VISIBLE);
            for (String name : teams) {
                TextView card = new TextView(requireContext());
                card.setText("👥  " + name);
                card.setTextColor(Color.parseColor("#E0E7FF"));
                card.setTextSize(14f);
                card.setBackgroundResource(R.drawable.dialog_background);
                card.setPadding(28, 18, 28, 18);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 8);
                card.setLayoutParams(lp);
                // History stores only names, so reopening a recent team always sends the id
                // "recent" and one generic agent, whatever preset the name first came from.
                card.setOnClickListener(v -> startTeamChat(new PresetInfo("recent", name, "👥", "最近", "最近使用的团队",
                    new String[]{"通用Agent"}, new String[]{"🤖"})));
                recentTeamsContainer.addView(card);
            }
        } catch (Throwable ignore) {}
    }
}
