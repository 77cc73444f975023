package com.prilara.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.prilara.app.BuildConfig;
import com.prilara.app.R;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.auth.OneClickLoginActivity;
import com.prilara.app.ui.games.UnlockTasksActivity;
import com.prilara.app.ui.mall.GameDetailActivity;
import com.prilara.app.ui.mall.GameMallActivity;
import com.prilara.app.ui.mall.RecentGamesStore;
import com.prilara.app.ui.mall.TrialVoucherStore;
import com.prilara.stub.MallRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules the mall jobs rest on: sign-in gate, stock, delivery, vouchers and their refund. */
public class MallRulesTest extends MallTestBase {

    @Test
    public void mallWithoutSignInOpensLogin() {
        GameMallActivity a = Robolectric.buildActivity(GameMallActivity.class).setup().get();
        String login = (BuildConfig.ENABLE_ONE_CLICK_LOGIN ? OneClickLoginActivity.class : LoginActivity.class).getName();
        assertEquals(login, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soldOutGameIsRefusedWithoutCharging() {
        signInMall();
        account.coins = 1000;
        GameDetailActivity a = openDetail("g1011", "远古文明");
        ((CheckBox) a.findViewById(R.id.check_agree)).setChecked(true);
        a.findViewById(R.id.btn_primary).performClick();
        await(() -> dialogText().contains("购买失败"));
        assertTrue(dialogText().contains("暂无库存"));
        assertEquals(1000, account.coins);
        assertEquals("购买独享", text(a, R.id.btn_primary));
    }

    @Test
    public void pendingDeliveryIsRefreshedUntilTheAccountArrives() throws Exception {
        signInMall();
        account.coins = 590;
        GameDetailActivity a = openDetail("g1008", "深渊勇者");
        ((CheckBox) a.findViewById(R.id.check_agree)).setChecked(true);
        a.findViewById(R.id.btn_primary).performClick();
        await(() -> dialogText().contains("订单已支付 · 账号发放中"));
        assertEquals(0, account.coins);
        assertEquals("刷新发号", text(a, R.id.btn_primary));
        a.findViewById(R.id.btn_primary).performClick();
        await(() -> "账号仍在发放中，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        MallRoutes.deliverPendingNow(account); // the supplier hands the account over
        a.findViewById(R.id.btn_primary).performClick();
        await(() -> dialogText().contains("购买成功 · 账号已绑定"));
        String user = account.gameOrders.get(0).getJSONObject("accountInfo").getString("username");
        assertTrue(dialogText().contains("账号：" + user));
        assertTrue(dialogText().contains("来源：GOGO"));
        assertEquals("开始游戏", text(a, R.id.btn_primary));
    }

    @Test
    public void trialWithoutVouchersIsRefused() {
        signInMall();
        registerOwnPc();
        GameDetailActivity a = openDetail("g1003", "钢铁前线");
        // First time, no voucher: the local count refuses before any charge.
        a.findViewById(R.id.btn_trial).performClick();
        tap("自己的电脑");
        tap("4 小时 · 1 张");
        assertTrue(dialogText().contains("试玩券不足"));
        // A stale local count does not get past the server.
        TrialVoucherStore.setBalance(app, 1);
        a.findViewById(R.id.btn_trial).performClick();
        tap("自己的电脑");
        tap("4 小时 · 1 张");
        await(() -> dialogText().contains("需要 1 张，当前剩余 1 张"));
        List<JSONObject> consumed = server.events("vouchers.consume");
        consumed.removeIf(e -> !e.optString("uid").equals(account.uid));
        assertEquals(1, consumed.size());
        assertEquals(false, consumed.get(0).optBoolean("ok"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Played before and no vouchers left: earn some by tasks, or buy.
        TrialVoucherStore.setBalance(app, 0);
        RecentGamesStore.record(app, "g1003", "钢铁前线", "", "29.9");
        a.findViewById(R.id.btn_trial).performClick();
        tap("自己的电脑");
        assertTrue(dialogText().contains("已试玩过此游戏"));
        tap("去做任务");
        assertEquals(UnlockTasksActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLaunchRefundsTheVoucher() {
        signInMall();
        TrialVoucherStore.grantOnServerAsync(app, 1, "newbie_pack", null);
        await(() -> TrialVoucherStore.getBalance(app) == 1);
        // No PC of this account is online.
        GameDetailActivity a = openDetail("g1001", "星海远征");
        a.findViewById(R.id.btn_trial).performClick();
        tap("自己的电脑");
        tap("4 小时 · 1 张");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("未发现电脑连接码"));
        List<JSONObject> refunds = server.events("vouchers.refund");
        assertTrue(refunds.stream().anyMatch(e -> e.optString("uid").equals(account.uid)
                && e.optString("note").equals("launch_failed:pool-g1001") && e.optInt("balance") == 1));
        assertEquals(1, TrialVoucherStore.getBalance(app));
        assertEquals("剩余 1 张试玩券", text(a, R.id.text_trial_quota));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cloudPlayNeedsCloudTime() {
        signInMall();
        GameDetailActivity a = openDetail("g1001", "星海远征");
        a.findViewById(R.id.btn_trial).performClick();
        tap("云电脑");
        await(() -> "云电脑时长不足，请先充值酱币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
