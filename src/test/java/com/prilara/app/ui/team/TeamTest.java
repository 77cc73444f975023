package com.prilara.app.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.tasks.MarketNavHost;
import com.prilara.app.ui.tasks.MarketTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** K3 pick or create a team (navigation_ai_team), K4 run it on the PC (navigation_team_chat), K2 files. */
public class TeamTest extends MarketTestBase {

    @Test
    public void pickAPresetOrCreateATeam() throws Exception {
        MarketNavHost host = open(R.id.navigation_ai_team, null);
        LinearLayout presets = host.findViewById(R.id.presets_container);
        assertNotNull(textView(presets, "全栈Web开发"));
        assertEquals(null, textView(presets, "安全审计团队")); // hidden by FeatureFlags

        EditText search = host.findViewById(R.id.et_team_search);
        search.setText("安全");
        assertEquals("", allText(presets).trim());
        search.setText("视频");
        assertEquals("设计与创意\n🎬\n视频制作团队\n›", allText(presets).split("\n从脚本")[0].trim());

        tap(textView(presets, "视频制作团队"));
        assertEquals(R.id.navigation_team_chat, host.nav().getCurrentDestination().getId());
        assertEquals("视频制作团队", ((TextView) host.findViewById(R.id.tv_team_name)).getText().toString());
        assertEquals(5, ((LinearLayout) host.findViewById(R.id.agent_chips_row)).getChildCount());

        host.nav().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.btn_create_team).performClick();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        views(create.getWindow().getDecorView(), EditText.class).get(0).setText("周报小队");
        press(create, AlertDialog.BUTTON_POSITIVE);
        assertEquals("周报小队", ((TextView) host.findViewById(R.id.tv_team_name)).getText().toString());
        assertEquals("🤖 通用Agent", ((TextView) ((LinearLayout) host.findViewById(R.id.agent_chips_row)).getChildAt(0)).getText().toString());
        assertEquals(new JSONArray().put("周报小队").put("视频制作团队").toString(),
                app.getSharedPreferences("team_history", 0).getString("list", ""));

        // Recent teams reopen by name.
        host.nav().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        tap(textView(host.findViewById(R.id.recent_teams_container), "👥  视频制作团队"));
        assertEquals("视频制作团队", ((TextView) host.findViewById(R.id.tv_team_name)).getText().toString());
    }

    private MarketNavHost openChat() {
        Bundle args = new Bundle();
        args.putString("presetId", "content-marketing");
        args.putString("teamName", "内容营销团队");
        args.putString("teamEmoji", "📝");
        args.putString("teamDescription", "全平台内容创作与分发");
        args.putStringArray("agentNames", new String[]{"内容", "SEO"});
        args.putStringArray("agentEmojis", new String[]{"📝", "🔎"});
        return open(R.id.navigation_team_chat, args);
    }

    @Test
    public void runOnThePcShowsAgentStreamsAndTheResultCard() throws Exception {
        connected();
        MarketNavHost host = openChat();
        RecyclerView chat = host.findViewById(R.id.recycler_team_chat);
        // A voice note recorded first goes with the goal.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = host.findViewById(R.id.btn_record_voice);
        mic.performLongClick();
        File note = app.getCacheDir().listFiles((dir, name) -> name.startsWith("team_chat_voice_"))[0];
        Files.write(note.toPath(), new byte[]{1, 2, 3}); // what the microphone wrote
        mic.performClick();
        ((EditText) host.findViewById(R.id.et_team_goal)).setText("写一篇新品发布的小红书笔记");
        host.findViewById(R.id.btn_send_goal).performClick();
        assertFalse(host.findViewById(R.id.btn_send_goal).isEnabled());
        await(() -> server.events("pc.team_chat_request").stream()
                .anyMatch(e -> note.getAbsolutePath().equals(e.optString("audioAttachment"))));

        await(() -> allText(chat).contains("Tokens:"));
        assertEquals("执行完成", ((TextView) host.findViewById(R.id.tv_team_status)).getText().toString());
        assertTrue(host.findViewById(R.id.btn_send_goal).isEnabled());
        // Each agent's card ends done with its part of the goal; then the result card with its tasks.
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < chat.getAdapter().getItemCount(); i++) {
            chat.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = chat.getLayoutManager().findViewByPosition(i);
            if (item != null && item.findViewById(R.id.tv_agent_name) != null) cards.append(allText(item)).append('|');
        }
        assertEquals("📝\n内容\n✓\n已完成\n内容 已完成「写一篇新品发」（第 1/2 部分）\n|🔎\nSEO\n✓\n已完成\nSEO 已完成「布的小红书笔记」（第 2/2 部分）\n|",
                cards.toString().replace("等待任务分配\n", ""));
        String result = allText(chat);
        assertTrue(result, result.startsWith("「内容营销团队」完成目标：写一篇新品发布的小红书笔记（2 个子任务）"));

        // Saved as a delivered file, which the collaboration centre lists (K2).
        assertTrue(app.getSharedPreferences("ai_productions", Context.MODE_PRIVATE).getString("title_0", "")
                .startsWith("📝 内容营销团队: "));
        String rid = app.getSharedPreferences("ai_productions", Context.MODE_PRIVATE).getString("path_0", "")
                .replace("task://team_result?requestId=", "");
        JSONObject record = new JSONObject(app.getSharedPreferences("ai_team_results", Context.MODE_PRIVATE).getString(rid, "{}"));
        assertTrue(record.getBoolean("ok"));
        app.getSharedPreferences("prilara_nav", Context.MODE_PRIVATE).edit().putString("tasks_initial_tab", "artifacts").commit();
        MarketNavHost centre = open(R.id.navigation_skills_store, null);
        LinearLayout files = centre.findViewById(R.id.artifacts_list_container);
        TextView card = textView(files, "📝 内容营销团队: ");
        assertNotNull(allText(files), card);
        ((View) card.getParent()).performClick();
        assertTrue(allText(dialogView()).contains("团队: 内容营销团队"));
    }

    @Test
    public void sendWithoutAPcLinkReportsIt() {
        MarketNavHost host = openChat();
        host.findViewById(R.id.btn_send_goal).performClick();
        assertEquals("请输入任务目标", toast());
        ((EditText) host.findViewById(R.id.et_team_goal)).setText("调研竞品");
        host.findViewById(R.id.btn_send_goal).performClick();
        assertEquals("未连接到PC，请确认PC客户端已打开并互联", toast());
        assertEquals("错误", ((TextView) host.findViewById(R.id.tv_team_status)).getText().toString());
        assertTrue(host.findViewById(R.id.btn_send_goal).isEnabled());
    }
}
