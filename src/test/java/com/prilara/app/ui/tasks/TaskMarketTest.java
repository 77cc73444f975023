package com.prilara.app.ui.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.stub.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** K1 task market and K2 hire records, from the destination navigation_skills_store. */
public class TaskMarketTest extends MarketTestBase {

    private MarketNavHost openMarket(String tab) {
        app.getSharedPreferences("prilara_nav", Context.MODE_PRIVATE).edit().putString("tasks_initial_tab", tab).commit();
        return open(R.id.navigation_skills_store, null);
    }

    private static RecyclerView recycler(MarketNavHost host) {
        return host.findViewById(R.id.task_recycler);
    }

    private void awaitLoaded(MarketNavHost host) {
        await(() -> host.findViewById(R.id.task_loading_state).getVisibility() != View.VISIBLE);
    }

    private String publishFrom(Account poster, String title, String category) throws Exception {
        poster.coins += 10;
        return call("POST", "/tasks", useAccount(poster), new JSONObject().put("title", title)
                .put("description", title + "，详见附件").put("category", category).put("budgetYuan", 200))
                .getJSONObject("task").getString("id");
    }

    @Test
    public void publishNeedsLoginAndTheFeeThenListsTheTask() {
        new TokenStore(app).clear();
        MarketNavHost host = openMarket("marketplace");
        awaitLoaded(host);
        int before = recycler(host).getAdapter().getItemCount();

        host.findViewById(R.id.fab_publish_task).performClick();
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        useAccount(account); // a new user: empty wallet
        host.findViewById(R.id.fab_publish_task).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("整理销售数据");
        fields.get(1).setText("把三个月的销售表汇总成周报");
        fields.get(2).setText("300");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "酱币不足，请先充值".equals(toast()));
        assertTrue(dialog.isShowing());
        assertEquals(0, account.coins);

        account.coins = 25; // test-only top-up
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "任务已发布（已扣 10 酱币）".equals(toast()));
        assertEquals(15, account.coins);
        await(() -> recycler(host).getAdapter().getItemCount() == before + 1);
        await(() -> allText(recycler(host)).contains("整理销售数据"));
        assertTrue(allText(recycler(host)).contains("¥300"));
        assertTrue(allText(recycler(host)).contains("招标中"));
    }

    @Test
    public void bidThenPosterAcceptsAndLandsInTheWorkspaceWithAHire() throws Exception {
        Account poster = newAccount("发布者");
        String taskId = publishFrom(poster, "做一个小程序商城", "开发");

        // Another user bids on it from the detail dialog.
        Account bidder = newAccount("小码");
        useAccount(bidder);
        MarketNavHost host = openMarket("marketplace");
        awaitLoaded(host);
        RecyclerView list = recycler(host);
        await(() -> list.getChildCount() > 0 && allText(list.getChildAt(0)).startsWith("做一个小程序商城"));
        list.getChildAt(0).performClick();
        await(() -> dialogView() != null && textView(dialogView(), "暂无投标") != null);
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog bid = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = views(bid.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("25");
        fields.get(1).setText("三天交付");
        bid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "投标已提交，等待发布者接受".equals(toast()));
        JSONObject saved = call("GET", "/tasks/" + taskId, useAccount(bidder), null).getJSONObject("task");
        assertEquals(250, saved.getJSONArray("bids").getJSONObject(0).getInt("proposedPriceCents"));
        assertEquals("三天交付", saved.getJSONArray("bids").getJSONObject(0).getString("note"));

        // The bidder cannot accept; the poster can, and lands in the workspace with a prefill.
        list.getChildAt(0).performClick();
        await(() -> dialogView() != null && textView(dialogView(), "🤖 小码  ·  25 币/时") != null);
        textView(dialogView(), "接受").performClick();
        await(() -> "仅发布者可接受投标".equals(toast()));

        useAccount(poster);
        list.getChildAt(0).performClick();
        await(() -> dialogView() != null && textView(dialogView(), "接受") != null);
        textView(dialogView(), "接受").performClick();
        await(() -> host.nav().getCurrentDestination().getId() == R.id.navigation_remote_pc);
        assertEquals("我已接受投标，请开始处理这个任务。",
                app.getSharedPreferences("ai_companion_prefill", Context.MODE_PRIVATE).getString("text", null));
        assertEquals("in_progress", call("GET", "/tasks/" + taskId, useAccount(poster), null)
                .getJSONObject("task").getString("status"));

        // K2: the hire is listed under 雇佣记录 (the default segment) and leads to the workspace.
        MarketNavHost again = open(R.id.navigation_skills_store, null);
        LinearLayout hires = again.findViewById(R.id.hires_list_container);
        await(() -> allText(hires).contains("做一个小程序商城"));
        assertTrue(allText(hires).contains("小码  ·  25 币/时"));
        textView(hires, "进入工作台").performClick();
        assertEquals(R.id.navigation_remote_pc, again.nav().getCurrentDestination().getId());
    }

    @Test
    public void filtersAndMyTasks() throws Exception {
        publishFrom(newAccount("别人"), "修复登录漏洞", "安全");
        publishFrom(account, "清洗客户数据", "数据分析");
        publishFrom(account, "修复支付漏洞", "安全");
        publishFrom(account, "做年终总结PPT", "PPT");
        useAccount(account);
        MarketNavHost host = openMarket("marketplace");
        awaitLoaded(host);
        RecyclerView list = recycler(host);
        // The tab opens with two loads of the whole market in flight; both land before switching.
        int all = call("GET", "/tasks", useAccount(account), null).getInt("total");
        await(() -> list.getAdapter().getItemCount() == all);
        host.findViewById(R.id.btn_my_tasks).performClick();
        assertEquals("全部任务", ((TextView) host.findViewById(R.id.btn_my_tasks)).getText().toString());
        await(() -> list.getAdapter().getItemCount() == 3);

        textView(host.findViewById(R.id.task_category_chips), "数据").performClick(); // contains-match
        assertEquals(1, list.getAdapter().getItemCount());
        textView(host.findViewById(R.id.task_category_chips), "全部").performClick();
        host.findViewById(R.id.tab_in_progress).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.task_empty_state).getVisibility());
        host.findViewById(R.id.tab_open).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        textView(host.findViewById(R.id.task_category_chips), "安全").performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        await(() -> allText(list).contains("修复支付漏洞"));
    }

    @Test
    public void rejectedContentAndUnreachableMarket() {
        useAccount(account);
        account.coins = 50;
        MarketNavHost host = openMarket("marketplace");
        awaitLoaded(host);
        host.findViewById(R.id.fab_publish_task).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("游戏外挂定制");
        fields.get(1).setText("需要一个外挂");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "内容包含违规信息，未通过安全审核".equals(toast()));
        assertEquals(50, account.coins);

        // Hires need a sign-in; a market that does not answer shows the network error with retry.
        new TokenStore(app).clear();
        MarketNavHost hiresHost = openMarket("hires");
        assertEquals("登录后可查看雇佣记录", allText(hiresHost.findViewById(R.id.hires_list_container)).trim());
        app.getSharedPreferences("backend_settings", Context.MODE_PRIVATE).edit()
                .putString("agent_market_api_base", "http://127.0.0.1:1/api").commit();
        MarketNavHost down = openMarket("marketplace");
        awaitLoaded(down);
        assertEquals(View.VISIBLE, down.findViewById(R.id.task_error_state).getVisibility());
        assertTrue(((TextView) down.findViewById(R.id.task_error_text)).getText().toString().startsWith("网络错误"));
    }
}
