package com.prilara.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilara.app.R;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.membership.MembershipActivity;
import com.prilara.app.ui.orders.OrdersActivity;
import com.prilara.app.ui.pay.WebPayActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;
import com.prilara.app.wallet.SignedInTestBase;
import com.prilara.stub.PaymentDesk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A14 membership and A15 web payment by provider. */
public class MembershipPayTest extends SignedInTestBase {

    private String lastOrderId() {
        return app.getSharedPreferences("pay", Context.MODE_PRIVATE).getString("last_order_id", null);
    }

    @Test
    public void membershipOpensOnlyAfterThePaymentIsConfirmed() throws Exception {
        signIn();
        CreatorPointsActivity wallet = Robolectric.buildActivity(CreatorPointsActivity.class).setup().get();
        LinearLayout packs = wallet.findViewById(R.id.membership_packages_container);
        View memberRow = packs.getChildAt(packs.getChildCount() - 1);
        assertNotNull(findText(memberRow, "会员中心"));
        memberRow.performClick();
        Intent open = shadowOf(wallet).getNextStartedActivity();
        ActivityController<MembershipActivity> c = Robolectric.buildActivity(MembershipActivity.class, open).setup();
        MembershipActivity m = c.get();
        TextView status = m.findViewById(R.id.text_membership_status);
        await(() -> "-".contentEquals(status.getText()));

        m.findViewById(R.id.btn_pay_wechat).performClick();
        assertEquals("请先选择一个会员方案", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.plan_standard).performClick();
        m.findViewById(R.id.btn_pay_wechat).performClick();
        Intent pay = shadowOf(m).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("std_month", pay.getStringExtra("PLAN_ID"));
        assertEquals("prilara://pay/finish", pay.getStringExtra("REDIRECT_URL"));

        Robolectric.buildActivity(WebPayActivity.class, pay).setup();
        await(() -> lastOrderId() != null);
        String orderId = lastOrderId();

        // Back in the app, unpaid: the screen keeps polling and reports nothing.
        c.pause().resume();
        runFor(6_000);
        assertNotEquals("支付成功，会员已开通", ShadowToast.getTextOfLatestToast());
        assertEquals("-", status.getText().toString());

        PaymentDesk.markPaid(account, orderId);
        runUntil(() -> "支付成功，会员已开通".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        await(() -> status.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void providersCreateTheirOrdersAndUnknownPlansAreRefused() {
        signIn();
        for (String provider : new String[]{"alipay", "paypal"}) {
            Intent i = new Intent(app, WebPayActivity.class).putExtra("PLAN_ID", "exp_month")
                    .putExtra("PROVIDER", provider);
            WebView web = Robolectric.buildActivity(WebPayActivity.class, i).setup().get().findViewById(R.id.webview);
            runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10_000);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.origin() + "/pay/page/"));
        }

        Intent bad = new Intent(app, WebPayActivity.class).putExtra("PLAN_ID", "free_forever");
        Robolectric.buildActivity(WebPayActivity.class, bad).setup();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("创建H5订单失败(400)"));
    }

    @Test
    public void otherAppsReachOnlyThePaymentReturn() throws Exception {
        assertFalse(app.getPackageManager().getActivityInfo(new ComponentName(app, WebPayActivity.class), 0).exported);
        ActivityInfo entry = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("prilara://pay/finish")), 0).activityInfo;
        assertTrue(entry.exported);

        // The browser's return still lands; with no open order it points to the wallet.
        Robolectric.buildActivity(WebPayActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("prilara://pay/finish"))
                .setClassName(app, entry.name)).setup();
        assertEquals("已从支付页返回，请打开钱包查看余额", ShadowToast.getTextOfLatestToast());

        // A page or a backend handed in through that entry is refused.
        Intent outside = new Intent().setClassName(app, entry.name)
                .putExtra("extra_url", "https://elsewhere.example/pay").putExtra("BASE_URL", "https://elsewhere.example/");
        WebPayActivity a = Robolectric.buildActivity(WebPayActivity.class, outside).setup().get();
        assertTrue(a.isFinishing());
        assertNull(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(server.origin() + "/", app.getSharedPreferences("backend_settings", Context.MODE_PRIVATE)
                .getString("backend_api_base", null));
    }

    @Test
    public void signedOutMoneyScreensOpenSignIn() {
        for (Class<? extends Activity> screen : new Class[]{MembershipActivity.class,
                CreatorPointsActivity.class, OrdersActivity.class}) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}
