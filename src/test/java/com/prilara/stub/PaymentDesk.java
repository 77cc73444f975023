/*
 * Test-only: the payment provider's confirmation that an order was paid. The stand-in server never
 * marks an order paid by itself; only tests do, through this class.
 */
package com.prilara.stub;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentDesk {
    private PaymentDesk() {
    }

    public static void markPaid(Account account, String orderId) throws JSONException {
        JSONObject order = WalletRoutes.orders(account).get(orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        order.put("status", 1);
    }
}
