package com.prilara.app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilara.app.ui.orders.OrdersActivity;
import com.prilara.app.wallet.SignedInTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A17: the user's game orders with their delivered account cards. */
public class OrdersTest extends SignedInTestBase {

    @Test
    public void ordersShowDeliveredAccountsToCopyAndPendingOnesToRefresh() throws Exception {
        signIn();
        // Orders as the mall's purchase leaves them: one delivered, one still being delivered.
        account.gameOrders.add(new JSONObject().put("id", "G100").put("gameId", "g1").put("gameName", "星海远征")
                .put("amount", "39.9").put("status", "paid").put("createdAt", "2025-03-01T10:00:00+08:00")
                .put("accountInfo", new JSONObject().put("username", "star_user").put("password", "pw123")));
        account.gameOrders.add(new JSONObject().put("id", "G101").put("gameId", "g2").put("gameName", "雾岛迷踪")
                .put("amount", "19.9").put("status", "paid")
                .put("accountInfo", new JSONObject().put("pending", true)));

        Intent i = new Intent(app, OrdersActivity.class).putExtra("tab", "games");
        OrdersActivity a = Robolectric.buildActivity(OrdersActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        await(() -> findText(root, "雾岛迷踪") != null);

        TextView card = findText(root, "账号：star_user");
        assertNotNull(card);
        assertTrue(card.getText().toString().contains("密码：pw123"));
        assertNotNull(findText(root, "账号发放中"));

        findText(root, "复制账号信息").performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(card.getText().toString(), cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The second order's account arrives; refreshing shows it.
        account.gameOrders.get(1).put("accountInfo", new JSONObject().put("username", "fog_user").put("password", "pw9"));
        findText(root, "刷新发放状态").performClick();
        await(() -> findText(root, "账号：fog_user") != null);
    }
}
