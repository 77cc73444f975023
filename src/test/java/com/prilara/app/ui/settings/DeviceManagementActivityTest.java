package com.prilara.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilara.app.R;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.app.webrtc.WebRTCService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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
}
