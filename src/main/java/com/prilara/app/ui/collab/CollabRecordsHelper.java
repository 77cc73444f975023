package com.prilara.app.ui.collab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.MarketHosts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协作中心的两段真实记录：雇佣记录（Agent Market 上接受投标形成的雇佣）与交付文件
 * （团队协作结果，TeamChatFragment 存于 ai_productions / ai_team_results）。
 */
public final class CollabRecordsHelper {

    /** 加载结果；err 为空表示成功。可能在后台线程回调。 */
    public interface Callback<T> {
        void onResult(List<T> items, String err);
    }

    /** 一条雇佣记录（Agent Market 的 hire）。 */
    public static final class Hire {
        public String id;
        public String taskId;
        public String taskTitle;
        public String agentName;
        public String agentIcon;
        public int priceCentsPerHour;
        public String status;
        public String createdAt;
    }

    /** 一条交付文件（成品库条目）。 */
    public static final class Artifact {
        public String title;
        public String date;
        public String type;
        public String path;
        /** 团队结果的完整记录（ai_team_results），其他类型为 null。 */
        public JSONObject record;
    }

    private static final OkHttpClient HTTP = new OkHttpClient();

    private CollabRecordsHelper() {
    }

    // ══════════════════════════════════════════════════════════════
    // 雇佣记录
    // ══════════════════════════════════════════════════════════════

    public static void loadHires(Context context, Callback<Hire> cb) {
        Context app = context.getApplicationContext();
        String token = new TokenStore(app).getAccessToken();
        if (TextUtils.isEmpty(token)) {
            cb.onResult(new ArrayList<>(), "登录后可查看雇佣记录");
            return;
        }
        String url = MarketHosts.agentMarketApi(app) + "/v1/agent-market/hires/mine";
        new Thread(() -> {
            Request request = new Request.Builder()
                    .url(url)
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer " + token)
                    .build();
            try (Response resp = HTTP.newCall(request).execute()) {
                String body = resp.body() != null ? resp.body().string() : "";
                if (!resp.isSuccessful()) {
                    cb.onResult(new ArrayList<>(), "加载失败 (" + resp.code() + ")");
                    return;
                }
                JSONArray arr = new JSONObject(body).optJSONArray("hires");
                List<Hire> hires = new ArrayList<>();
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    Hire h = new Hire();
                    h.id = o.optString("id");
                    h.taskId = o.optString("taskId");
                    h.taskTitle = o.optString("taskTitle");
                    h.agentName = o.optString("agentName");
                    h.agentIcon = o.optString("agentIcon", "🤖");
                    h.priceCentsPerHour = o.optInt("priceCentsPerHour", 0);
                    h.status = o.optString("status", "active");
                    h.createdAt = o.optString("createdAt");
                    hires.add(h);
                }
                cb.onResult(hires, null);
            } catch (IOException e) {
                cb.onResult(new ArrayList<>(), "网络错误: " + e.getMessage());
            } catch (Exception e) {
                cb.onResult(new ArrayList<>(), "数据解析失败");
            }
        }).start();
    }

    public static void renderHireCards(Context context, LinearLayout container, List<Hire> hires,
                                       Fragment host, Runnable onOpenWorkspace) {
        container.removeAllViews();
        if (hires == null || hires.isEmpty()) {
            container.addView(emptyText(context, "暂无雇佣记录\n在任务市场接受投标后，雇佣记录会显示在这里"));
            return;
        }
        for (Hire h : hires) {
            LinearLayout card = card(context);
            card.addView(line(context, TextUtils.isEmpty(h.taskTitle) ? "未命名任务" : h.taskTitle,
                    R.color.v7_text, 15, true));
            String agent = h.agentIcon + " " + (TextUtils.isEmpty(h.agentName) ? "Agent" : h.agentName)
                    + "  ·  " + Math.round(h.priceCentsPerHour / 10f) + " 币/时";
            card.addView(line(context, agent, R.color.v7_text2, 13, false));
            String date = h.createdAt != null ? h.createdAt.substring(0, Math.min(10, h.createdAt.length())) : "";
            card.addView(line(context, hireStatusLabel(h.status) + (date.isEmpty() ? "" : "  ·  " + date),
                    "completed".equals(h.status) ? R.color.v7_success : R.color.v7_info, 12, false));
            TextView open = line(context, "进入工作台 ›", R.color.v7_primary, 13, true);
            open.setGravity(Gravity.END);
            open.setOnClickListener(v -> {
                if (host == null || host.isAdded()) onOpenWorkspace.run();
            });
            card.addView(open);
            container.addView(card);
        }
    }

    private static String hireStatusLabel(String status) {
        if ("completed".equals(status)) return "已完成";
        if ("cancelled".equals(status)) return "已取消";
        return "进行中";
    }

    // ══════════════════════════════════════════════════════════════
    // 交付文件
    // ══════════════════════════════════════════════════════════════

    public static void loadArtifacts(Context context, Callback<Artifact> cb) {
        List<Artifact> out = new ArrayList<>();
        try {
            SharedPreferences sp = context.getSharedPreferences("ai_productions", Context.MODE_PRIVATE);
            SharedPreferences teamSp = context.getSharedPreferences("ai_team_results", Context.MODE_PRIVATE);
            int count = sp.getInt("count", 0);
            for (int i = 0; i < count; i++) {
                String title = sp.getString("title_" + i, null);
                if (title == null) continue;
                Artifact a = new Artifact();
                a.title = title;
                a.date = sp.getString("date_" + i, "");
                a.type = sp.getString("type_" + i, "chat");
                a.path = sp.getString("path_" + i, "");
                String prefix = "task://team_result?requestId=";
                if (a.path.startsWith(prefix)) {
                    String raw = teamSp.getString(a.path.substring(prefix.length()), null);
                    if (raw != null) a.record = new JSONObject(raw);
                }
                out.add(a);
            }
        } catch (Exception e) {
            cb.onResult(out, "交付记录读取失败");
            return;
        }
        cb.onResult(out, null);
    }

    public static void renderArtifactCards(Context context, LinearLayout container, List<Artifact> arts) {
        container.removeAllViews();
        if (arts == null || arts.isEmpty()) {
            container.addView(emptyText(context, "暂无交付文件\n团队协作完成后，成果会保存在这里"));
            return;
        }
        for (Artifact a : arts) {
            LinearLayout card = card(context);
            card.addView(line(context, a.title, R.color.v7_text, 14, true));
            String kind = "team_result".equals(a.type) ? "团队成果" : "对话成果";
            if (a.record != null && !a.record.optBoolean("ok", true)) kind += " · 失败";
            card.addView(line(context, kind + "  ·  " + a.date, R.color.v7_text3, 12, false));
            card.setOnClickListener(v -> showArtifactDetail(context, a));
            container.addView(card);
        }
    }

    private static void showArtifactDetail(Context context, Artifact a) {
        StringBuilder sb = new StringBuilder();
        JSONObject r = a.record;
        if (r == null) {
            sb.append(a.title);
        } else {
            sb.append("团队: ").append(r.optString("teamName")).append("\n");
            sb.append(r.optString("summary")).append("\n");
            JSONArray tasks = r.optJSONArray("tasks");
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                JSONObject t = tasks.optJSONObject(i);
                if (t == null) continue;
                sb.append("\n• ").append(t.optString("assignee")).append(" — ").append(t.optString("title"));
                if (!t.optString("result").isEmpty()) sb.append("\n  ").append(t.optString("result"));
            }
            if (r.has("tokens")) sb.append("\n\n").append(r.optString("tokens"));
        }
        new AlertDialog.Builder(context)
                .setTitle(a.date)
                .setMessage(sb.toString().trim())
                .setPositiveButton("关闭", null)
                .show();
    }

    // ══════════════════════════════════════════════════════════════
    // 视图
    // ══════════════════════════════════════════════════════════════

    private static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        card.setPadding(dp(context, 16), dp(context, 14), dp(context, 16), dp(context, 14));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, dp(context, 8));
        card.setLayoutParams(lp);
        return card;
    }

    private static TextView line(Context context, String text, int color, int sp, boolean bold) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(context.getResources().getColor(color));
        tv.setTextSize(sp);
        if (bold) tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        tv.setPadding(0, dp(context, 2), 0, dp(context, 2));
        return tv;
    }

    private static TextView emptyText(Context context, String text) {
        TextView tv = line(context, text, R.color.v7_text3, 13, false);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(context, 48), 0, dp(context, 48));
        return tv;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
