package com.prilara.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.mall.GameDetailActivity;
import com.prilara.app.ui.mall.GameMallActivity;
import com.prilara.app.ui.mall.MallFragment;
import com.prilara.app.ui.mall.RecentGamesActivity;
import com.prilara.app.ui.mall.RecentGamesStore;
import com.prilara.app.ui.mall.TrialVoucherStore;
import com.prilara.app.ui.orders.OrdersActivity;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;
import com.prilara.app.ui.remoteplay.SelfDesktopActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;
import com.prilara.stub.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The game mall (jobs M1–M7), started from the screens that open it, against the stand-in. */
public class GameMallTest extends MallTestBase {

    @Test
    public void m1_browsePagesSortsSearchesAndFiltersByTag() {
        signInMall();
        GameMallActivity a = Robolectric.buildActivity(GameMallActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_games);
        await(() -> rv.getAdapter().getItemCount() == 8);
        // Hottest first; the chips come from the loaded tags, the common genres first.
        assertEquals("绝地求生", rows(rv).get(0));
        assertEquals("上拉加载更多", text(a, R.id.text_footer));
        LinearLayout chips = a.findViewById(R.id.chips_row);
        assertEquals("全部", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("动作", ((TextView) chips.getChildAt(1)).getText().toString());

        // A chip that keeps too few games to scroll goes on to the next pages by itself.
        findText(chips, "独立").performClick();
        await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("已显示全部 · 共 3 款", text(a, R.id.text_footer));
        findText(chips, "全部").performClick();
        await(() -> rv.getAdapter().getItemCount() == 8);

        // Scrolling near the end loads the next page; a page that failed is asked for again.
        Account me = server.sessions.remove(token);
        rows(rv);
        rv.scrollBy(0, 5000);
        await(() -> text(a, R.id.text_footer).startsWith("加载失败"));
        server.sessions.put(token, me);
        rows(rv);
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 5000);
        await(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("已显示全部 · 共 12 款", text(a, R.id.text_footer));

        // Sort by exclusive price, ascending.
        Spinner sort = a.findViewById(R.id.spinner_sort);
        sort.setSelection(1);
        await(() -> rv.getAdapter().getItemCount() > 0 && "像素农场".equals(rows(rv).get(0)));
        assertEquals("¥9.90", ((TextView) rv.getChildAt(0).findViewById(R.id.text_price)).getText().toString());
        TextView official = rv.getChildAt(0).findViewById(R.id.text_official_price);
        assertEquals("¥36", official.getText().toString());

        // A tag chip filters locally across pages.
        TextView indie = findText(chips, "独立");
        indie.performClick();
        await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(List.of("像素农场", "暗夜回廊", "雾岛迷踪"), rows(rv));
        findText(chips, "全部").performClick();

        // Search waits until typing stops.
        EditText search = a.findViewById(R.id.input_search);
        search.setText("星");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        search.setText("星际");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("星际足球", rows(rv).get(0));

        // A row opens the game's detail; the bar opens recent games and the game orders.
        rows(rv);
        rv.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g1012", detail.getStringExtra("game_id"));
        a.findViewById(R.id.btn_orders).performClick();
        assertEquals("games", shadowOf(a).getNextStartedActivity().getStringExtra("tab"));
    }

    @Test
    public void m2_detailShowsPricesMediaRequirementsAndTrial() {
        signInMall();
        GameDetailActivity a = openDetail("g1001", "星海远征");
        assertEquals("¥39.90", text(a, R.id.text_price));
        assertEquals("= 399 酱币", text(a, R.id.text_price_coins));
        assertEquals("原价 ¥128  ·  省 69%", text(a, R.id.text_official_price));
        assertTrue(text(a, R.id.text_meta).startsWith("Steam · ★9.2 · 星海远征工作室 · 简体中文 / English"));
        assertTrue(text(a, R.id.text_summary).contains("《星海远征》是一款动作、冒险、开放世界游戏。"));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.row_gallery)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_hero).getVisibility());
        assertTrue(text(a, R.id.text_sysreq).contains("显卡：GTX 960"));
        a.findViewById(R.id.tab_sys_rec).performClick();
        assertTrue(text(a, R.id.text_sysreq).contains("显卡：GTX 1060"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_trial).getVisibility());
        assertEquals("剩余 0 张试玩券", text(a, R.id.text_trial_quota));
        assertEquals("购买独享", text(a, R.id.btn_primary));
        assertEquals(View.GONE, a.findViewById(R.id.badge_owned).getVisibility());
    }

    @Test
    public void m3_buyingWithAnEmptyWalletLeadsToTopUp() {
        signInMall();
        GameDetailActivity a = openDetail("g1002", "雾岛迷踪");
        a.findViewById(R.id.btn_primary).performClick();
        // Not agreed yet: the purchase agreement comes first.
        assertTrue(dialogText().contains("购买协议"));
        tap("同意并购买");
        assertTrue(((CheckBox) a.findViewById(R.id.check_agree)).isChecked());
        await(() -> dialogText().contains("创作币不足，请先充值"));
        tap("去充值");
        assertEquals(CreatorPointsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.gameOrders.isEmpty());
        assertEquals(0, account.coins);
    }

    @Test
    public void m3_withCoinsThePurchaseGoesThroughAndShowsTheAccount() throws Exception {
        signInMall();
        account.coins = 500; // test-only: a top-up paid
        GameDetailActivity a = openDetail("g1001", "星海远征");
        ((CheckBox) a.findViewById(R.id.check_agree)).setChecked(true);
        a.findViewById(R.id.btn_primary).performClick();
        await(() -> dialogText().contains("购买成功 · 账号已绑定"));
        JSONObject order = account.gameOrders.get(0);
        String user = order.getJSONObject("accountInfo").getString("username");
        String pwd = order.getJSONObject("accountInfo").getString("password");
        assertTrue(dialogText().contains("账号：" + user));
        assertTrue(dialogText().contains("来源：云即玩库存"));
        assertEquals(101, account.coins);
        assertEquals("yjw_" + account.uid, order.getString("yjwUserId"));
        tap("复制帐密");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("账号: " + user + "\n密码: " + pwd, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("开始游戏", text(a, R.id.btn_primary));
        assertEquals(View.VISIBLE, a.findViewById(R.id.badge_owned).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.block_agree).getVisibility());
    }

    @Test
    public void m4_ownedGameStartsOnOwnPcOrCloud() throws Exception {
        signInMall();
        account.gameOrders.add(0, new JSONObject().put("id", "GO-1").put("gameId", "g1003").put("gameName", "钢铁前线")
                .put("status", "paid").put("accountInfo", new JSONObject().put("username", "steel_u").put("password", "pw")));
        String code = registerOwnPc();
        GameDetailActivity a = openDetail("g1003", "钢铁前线");
        assertEquals("开始游戏", text(a, R.id.btn_primary));

        a.findViewById(R.id.btn_primary).performClick();
        tap("自己的电脑");
        await(() -> "正在进入远程，连上后自动上号…".equals(ShadowToast.getTextOfLatestToast()));
        Intent self = shadowOf(a).getNextStartedActivity();
        assertEquals(SelfDesktopActivity.class.getName(), self.getComponent().getClassName());
        assertEquals(code, self.getStringExtra("SESSION_ID"));
        assertEquals("GO-1", self.getStringExtra("PENDING_START_ORDER_ID"));
        assertTrue(RecentGamesStore.hasPlayed(app, "g1003"));

        account.cloudPcBalanceSeconds = 3600; // test-only: cloud time bought
        a.findViewById(R.id.btn_primary).performClick();
        tap("云电脑");
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent cloud = shadowOf(a).getNextStartedActivity();
        assertEquals(RemotePlayActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals("GO-1", cloud.getStringExtra("PENDING_START_ORDER_ID"));
        assertEquals("钢铁前线", cloud.getStringExtra("PENDING_START_GAME_NAME"));
        String sid = cloud.getStringExtra("SESSION_ID");
        String base = RemotePlayActivity.resolveBackendBase(app);
        bg(() -> RemotePlayCloudClient.endSession(base, token, sid, true));
    }

    @Test
    public void m5_trialSpendsAVoucherOnOwnPcAndIsFreeOnCloud() {
        signInMall();
        TrialVoucherStore.grantOnServerAsync(app, 1, "newbie_pack", null);
        await(() -> TrialVoucherStore.getBalance(app) == 1);
        String code = registerOwnPc();
        GameDetailActivity a = openDetail("g1001", "星海远征");
        a.findViewById(R.id.btn_trial).performClick();
        tap("自己的电脑");
        tap("4 小时 · 1 张");
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent self = shadowOf(a).getNextStartedActivity();
        assertEquals(SelfDesktopActivity.class.getName(), self.getComponent().getClassName());
        assertEquals(code, self.getStringExtra("SESSION_ID"));
        assertEquals("pool-g1001", self.getStringExtra("PENDING_TRIAL_PRODUCT_ID"));
        assertEquals(4, self.getIntExtra("PENDING_TRIAL_HOURS", 0));
        assertEquals("已扣 1 张券，进入远程后自动试玩上号…", ShadowToast.getTextOfLatestToast());
        assertEquals("剩余 0 张试玩券", text(a, R.id.text_trial_quota));
        assertTrue(RecentGamesStore.hasPlayed(app, "pool-g1001") && RecentGamesStore.hasPlayed(app, "g1001"));

        account.cloudPcBalanceSeconds = 3600;
        a.findViewById(R.id.btn_trial).performClick();
        tap("云电脑");
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent cloud = shadowOf(a).getNextStartedActivity();
        assertEquals(RemotePlayActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals("pool-g1001", cloud.getStringExtra("PENDING_TRIAL_PRODUCT_ID"));
        assertEquals(4, cloud.getIntExtra("PENDING_TRIAL_HOURS", 0));
        String sid = cloud.getStringExtra("SESSION_ID");
        String base = RemotePlayActivity.resolveBackendBase(app);
        bg(() -> RemotePlayCloudClient.endSession(base, token, sid, true));
        assertEquals(0, TrialVoucherStore.getBalance(app));
    }

    @Test
    public void m6_recentGamesOpenTheirDetailAndCanBeRemoved() {
        signInMall();
        RecentGamesStore.record(app, "g1001", "星海远征", "", "39.9");
        RecentGamesStore.record(app, "g1003", "钢铁前线", "", "29.9");
        GameMallActivity mall = Robolectric.buildActivity(GameMallActivity.class).setup().get();
        mall.findViewById(R.id.btn_recent).performClick();
        Intent i = shadowOf(mall).getNextStartedActivity();
        RecentGamesActivity a = Robolectric.buildActivity(RecentGamesActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_recent);
        assertEquals(List.of("钢铁前线", "星海远征"), rows(rv));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.text_official_price).getVisibility());

        rv.getChildAt(1).performClick();
        assertEquals("g1001", shadowOf(a).getNextStartedActivity().getStringExtra("game_id"));

        rv.getChildAt(1).performLongClick();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("钢铁前线"), rows(rv));

        rv.getChildAt(0).findViewById(R.id.text_price).performClick();
        assertTrue(rows(rv).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_empty).getVisibility());
        assertFalse(RecentGamesStore.hasPlayed(app, "g1003"));
    }

    @Test
    public void m7_mallDestinationOpensTheMallOnceAndLinksRecentAndOrders() {
        signInMall();
        org.robolectric.android.controller.ActivityController<FragmentActivity> c =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = c.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MallFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameMallActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Only once per visit: coming back to it does not reopen the mall.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        host.findViewById(R.id.btn_mall_recent).performClick();
        assertEquals(RecentGamesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.btn_mall_orders).performClick();
        Intent orders = shadowOf(host).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("games", orders.getStringExtra("tab"));
        host.findViewById(R.id.btn_open_mall).performClick();
        assertEquals(GameMallActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
