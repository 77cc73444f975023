package com.prilara.app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilara.app.R;
import com.prilara.app.ui.games.UnlockTasksActivity;
import com.prilara.app.ui.mall.TrialVoucherStore;
import com.prilara.app.wallet.SignedInTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** P10: earning trial vouchers. */
public class UnlockTasksTest extends SignedInTestBase {

    private void claimNewbiePack(UnlockTasksActivity a) {
        a.findViewById(R.id.task_t1_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newbiePackGrantsOneVoucherOncePerAccount() {
        signIn();
        ActivityController<UnlockTasksActivity> c = Robolectric.buildActivity(UnlockTasksActivity.class).setup();
        UnlockTasksActivity a = c.get();
        TextView t2Sub = a.findViewById(R.id.task_t2_sub);
        await(() -> t2Sub.getText().toString().equals("已注册 0/7 天 · 满 7 天可领"));
        assertEquals(0, TrialVoucherStore.getBalance(a));

        claimNewbiePack(a);
        await(() -> "已领取 1 张试玩券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TrialVoucherStore.getBalance(a));
        assertEquals("已领", ((TextView) a.findViewById(R.id.task_t1_btn)).getText().toString());
        assertFalse(a.findViewById(R.id.task_t1_btn).isEnabled());

        // The same account on a fresh install: the app offers the pack again, the server grants nothing.
        app.getSharedPreferences("trial_voucher_v1", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("ybj_unlock_tasks", Context.MODE_PRIVATE).edit().clear().commit();
        c.pause().resume();
        await(() -> TrialVoucherStore.getBalance(a) == 1);
        claimNewbiePack(a);
        await(() -> server.events("vouchers.grant").stream().filter(e -> account.uid.equals(e.optString("uid"))).count() == 2);
        List<JSONObject> grants = server.events("vouchers.grant");
        JSONObject second = grants.get(grants.size() - 1);
        assertFalse(second.optBoolean("ok"));
        assertEquals(1, second.optInt("balance"));
        await(() -> TrialVoucherStore.getBalance(a) == 1);
    }
}
