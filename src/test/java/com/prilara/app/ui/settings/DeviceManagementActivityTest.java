package com.prilara.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.app.webrtc.WebRTCService;
import com.prilara.stub.Account;
import com.prilara.stub.PcPeer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

public class DeviceManagementActivityTest extends PcLinkTestBase {

    @Test
    public void showsTheLinkStatusReconnectsAndDiagnoses() {
        DeviceManagementActivity a = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        TextView status = a.findViewById(R.id.text_pc_connection_status);
        await(() -> "已连接".contentEquals(status.getText()));

        a.findViewById(R.id.btn_reconnect).performClick();
        assertEquals("未连接", status.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        await(() -> "已连接".contentEquals(status.getText()));
        assertTrue(WebRTCService.getInstanceOrNull().isConnected());

        a.findViewById(R.id.btn_diagnostics).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView msg = d.findViewById(android.R.id.message);
        assertTrue(msg.getText().toString().startsWith("信令连接：已连接\n数据通道：已打开\n"));
    }

    /** Signed in as one account and linked, logged out on the profile tab, signed in as another: the link is the new account's. */
    @Test
    public void theLinkFollowsTheSignedInAccount() {
        TextView status = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get()
                .findViewById(R.id.text_pc_connection_status);
        await(() -> "已连接".contentEquals(status.getText()));
        WebRTCService link = WebRTCService.getInstanceOrNull();
        assertEquals("acct-" + account.uid, link.getRoomId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.row_logout).performClick();
        assertFalse(link.isSignalingConnected());
        await(() -> server.events("signaling.leave").stream()
                .anyMatch(e -> account.uid.equals(e.optString("uid")) && "phone".equals(e.optString("role"))));

        Account other = new Account("u" + UUID.randomUUID().toString().substring(0, 8));
        other.phone = String.format("139%08d", Math.floorMod(other.uid.hashCode(), 100_000_000));
        other.password = "secret66";
        server.accounts.put(other.uid, other);
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.tab_pwd).performClick();
        ((TextView) login.findViewById(R.id.et_phone)).setText(other.phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(other.password);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login_pwd).performClick();
        await(login::isFinishing);

        TextView again = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get()
                .findViewById(R.id.text_pc_connection_status);
        try {
            await(() -> "已连接".contentEquals(again.getText()));
            assertEquals("acct-" + other.uid, link.getRoomId());
        } finally {
            PcPeer pc = PcPeer.of(other.uid);
            if (pc != null) pc.stop();
        }
    }
}
