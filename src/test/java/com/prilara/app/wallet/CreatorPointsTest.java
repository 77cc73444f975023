package com.prilara.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilara.app.R;
import com.prilara.app.ui.pay.WebPayActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;
import com.prilara.stub.PaymentDesk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A16 wallet and A15 web payment of a recharge. */
public class CreatorPointsTest extends SignedInTestBase {

    private String lastOrderId() {
        return app.getSharedPreferences("pay", Context.MODE_PRIVATE).getString("last_order_id", null);
    }

    @Test
    public void rechargeIsCreditedOnlyWhenThePaymentIsConfirmed() throws Exception {
        signIn();
        ActivityController<CreatorPointsActivity> wallet = Robolectric.buildActivity(CreatorPointsActivity.class).setup();
        CreatorPointsActivity a = wallet.get();
        TextView balance = a.findViewById(R.id.text_balance);
        LinearLayout txns = a.findViewById(R.id.txn_list_container);
        await(() -> "0".contentEquals(balance.getText()) && findText(txns, "暂无交易记录") != null);

        ((LinearLayout) a.findViewById(R.id.recharge_packages_container)).getChildAt(0).performClick();
        tapInLatestDialog("微信支付");
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("coins_60", pay.getStringExtra("PLAN_ID"));
        assertEquals(60, pay.getIntExtra("coins", 0));

        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, pay).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.origin() + "/pay/page/"));
        String orderId = lastOrderId();
        assertNotNull(orderId);
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("待支付") && page.contains("¥6.00"));
        }

        // Back from the provider without paying: the app keeps asking, then gives up; nothing is credited.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("prilara://pay/finish"));
        WebPayActivity unpaid = Robolectric.buildActivity(WebPayActivity.class, back).setup().get();
        runUntil(unpaid::isFinishing, 120_000);
        assertEquals("支付结果确认中，请稍后打开钱包查看", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account.coins);
        assertEquals(orderId, lastOrderId());

        PaymentDesk.markPaid(account, orderId);
        WebPayActivity paid = Robolectric.buildActivity(WebPayActivity.class, back).setup().get();
        await(paid::isFinishing);
        assertEquals("充值成功，到账 60 酱币", ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastOrderId());

        wallet.pause().resume();
        await(() -> "60".contentEquals(balance.getText()) && findText(txns, "+60") != null);
        assertEquals(60, account.coins);
    }

    @Test
    public void cloudMonthFocusShowsMonthlyPackagesPaidAsPlanOrders() {
        signIn();
        Intent focus = new Intent(app, CreatorPointsActivity.class).putExtra("focus", "cloud_month");
        CreatorPointsActivity a = Robolectric.buildActivity(CreatorPointsActivity.class, focus).setup().get();
        ScrollView scroll = a.findViewById(R.id.scroll_wallet);
        View title = a.findViewById(R.id.title_cloud_membership);
        await(() -> scroll.getScrollY() > 0);
        assertEquals(Math.min(title.getTop(), scroll.getChildAt(0).getHeight() - scroll.getHeight()), scroll.getScrollY());

        ((LinearLayout) a.findViewById(R.id.membership_packages_container)).getChildAt(0).performClick();
        tapInLatestDialog("支付宝");
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("cloud_month_lite", pay.getStringExtra("PLAN_ID"));
        assertEquals("alipay", pay.getStringExtra("PROVIDER"));
        // Not a coin recharge: the payment page polls it as a plan order.
        assertFalse(pay.hasExtra("coins"));
    }

    @Test
    public void unreachableWalletShowsNetworkError() {
        signIn();
        app.getSharedPreferences("backend_settings", Context.MODE_PRIVATE).edit()
                .putString("backend_api_base", "http://127.0.0.1:1/").commit();
        CreatorPointsActivity a = Robolectric.buildActivity(CreatorPointsActivity.class).setup().get();
        TextView error = a.findViewById(R.id.text_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.wallet_network_error), error.getText().toString());
    }
}
