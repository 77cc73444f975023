/*
 * Shows the phone-to-PC link state and offers dialogs for connecting, reconnecting, diagnostics,
 * sync options and a device list. Each entry point fetches the shared WebRTCService through
 * getOrCreate and installs a callback whose signaling and data-channel events refresh one status
 * label. onResume registers that callback and onPause clears it. updatePcStatusLabel reads the
 * service's flags and maps them to three label states. Nearly every service call is wrapped in a
 * catch of Throwable, so a failure leaves the label at its fallback or shows a toast rather than
 * ending the activity.
 */
package com.prilara.app.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.databinding.ActivityDeviceManagementBinding;
import com.prilara.app.webrtc.WebRTCService;

/**
 * 设备管理Activity
 * 管理PC联动和设备连接
 */
public class DeviceManagementActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy; updatePcStatusLabel checks it for null, so
     * connection events arriving after destruction return early.
     */
    private ActivityDeviceManagementBinding binding;
    /**
     * Assigned only in onResume; every other method looks the service up again through
     * getInstanceOrNull or getOrCreate instead of reading this field.
     */
    private WebRTCService webrtcService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityDeviceManagementBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        // setupActions also calls setupClickHandlers, so all row and button listeners are
        // installed once, after the layout is inflated.
        setupActions();
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("设备管理");
        }

        // The up arrow simply finishes this activity, returning to whatever screen started it.
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupClickHandlers() {
        // The null checks let the same code run against a layout that lacks one of these rows; a
        // missing row just gets no listener.
        if (binding.rowPcConnection != null) {
            binding.rowPcConnection.setOnClickListener(v -> showPcConnectionDialog());
        }

        if (binding.rowSyncSettings != null) {
            binding.rowSyncSettings.setOnClickListener(v -> showSyncSettingsDialog());
        }

        if (binding.rowDeviceList != null) {
            binding.rowDeviceList.setOnClickListener(v -> showDeviceListDialog());
        }
    }

    private void showPcConnectionDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("PC联动设置");

        String info = "PC联动功能可以让您：\n\n"
            + "• 一键摘要：将手机录制内容发送到PC进行AI摘要\n"
            + "• 保存到PC：将高光片段自动保存到PC文件夹\n"
            + "• 同步设置：在PC端管理录制与AI参数\n\n"
            + "使用方法：\n"
            + "1. 在电脑上安装并登录游伴酱PC客户端（与手机同一账号）。\n"
            + "2. 保持PC客户端在线，手机即可通过信令与PC建立连接。\n"
            + "3. 成功连接后即可使用一键摘要/保存到PC等功能。\n\n"
            + "下载地址：https://www.pc-client.example";

        builder.setMessage(info);
        // checkPcClientStatus installs its own callback, which replaces the one registered in
        // onResume until the next resume.
        builder.setPositiveButton("检查PC客户端", (dialog, which) -> checkPcClientStatus());
        builder.setNeutralButton("下载PC客户端", (dialog, which) -> {
            try {
                // Catching Throwable covers the case where no app can handle the VIEW intent; the
                // user then gets a toast instead of a crash.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pc-client.example")));
            } catch (Throwable ignore) {
                Toast.makeText(this, "无法打开浏览器", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("关闭", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void setupActions() {
        setupClickHandlers();
        if (binding.btnReconnect != null) {
            binding.btnReconnect.setOnClickListener(v -> safeReconnect());
        }
        if (binding.btnDiagnostics != null) {
            binding.btnDiagnostics.setOnClickListener(v -> showDiagnosticsDialog());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 观察PC连接状态（安全访问，避免空实例崩溃）
        try {
            // Only signaling and data-channel events matter here. Each one posts a label refresh
            // to the UI thread, because the service may report them from another thread. Peer,
            // reply and transfer events are ignored on this screen.
            WebRTCService.WebRTCCallback callback = new WebRTCService.WebRTCCallback() {

                @Override public void onPeerConnected() {}
                @Override public void onPeerDisconnected() {}
                @Override public void onSignalingConnected() {
                    runOnUiThread(() -> updatePcStatusLabel());
                }
                @Override public void onSignalingDisconnected() {
                    runOnUiThread(() -> updatePcStatusLabel());
                }
                @Override public void onDataChannelOpen() {
                    runOnUiThread(() -> updatePcStatusLabel());
                }
                @Override public void onDataChannelClosed() {
                    runOnUiThread(() -> updatePcStatusLabel());
                }
                @Override public void onDataChannelError(String error) {
                    runOnUiThread(() -> updatePcStatusLabel());
                }
                @Override public void onReplyReceived(String text) {}
                @Override public void onTransferProgress(int chunk, int total) {}
                @Override public void onTransferComplete() {}
                @Override public void onTransferError(String error) {}
            };
            // setCallback follows, so this page's callback ends up registered whatever getOrCreate
            // did with it; onPause clears it again.
            webrtcService = WebRTCService.getOrCreate(this, callback);
            webrtcService.setCallback(callback);
            webrtcService.connectIfNeeded();
        } catch (Throwable ignore) {
        }
        // The refresh sits outside the try, so the label shows a state even when obtaining the
        // service threw. With no instance it falls to "未连接".
        updatePcStatusLabel();
    }

    private void updatePcStatusLabel() {
        if (binding == null) return;
        try {
            // getInstanceOrNull never creates a service, so just displaying the label cannot start
            // a connection.
            WebRTCService svc = WebRTCService.getInstanceOrNull();
            boolean connected = false;
            boolean signaling = false;
            if (svc != null) {
                // Each flag is read in its own guard, so a throw from one leaves only that flag
                // false.
                try { connected = svc.isConnected(); } catch (Throwable ignore) {}
                try { signaling = svc.isSignalingConnected(); } catch (Throwable ignore) {}
            }
            final boolean connectedSnapshot = connected;
            // Connected takes priority over signaling. For example, connected=false and
            // signaling=true gives "连接中…", while both false gives "未连接".
            final boolean connectingSnapshot = !connected && signaling;
            // runOnUiThread runs at once when already on the UI thread, so the extra hop from the
            // callbacks only posts once.
            runOnUiThread(() -> {
                if (binding.textPcConnectionStatus != null) {
                    if (connectedSnapshot) {
                        binding.textPcConnectionStatus.setText("已连接");
                        binding.textPcConnectionStatus.setTextColor(getResources().getColor(R.color.dark_success));
                    } else if (connectingSnapshot) {
                        binding.textPcConnectionStatus.setText("连接中…");
                        binding.textPcConnectionStatus.setTextColor(getResources().getColor(R.color.dark_text_secondary));
                    } else {
                        binding.textPcConnectionStatus.setText("未连接");
                        binding.textPcConnectionStatus.setTextColor(getResources().getColor(R.color.dark_text_hint));
                    }
                }
            });
        } catch (Throwable ignore) {}
    }

    private void showSyncSettingsDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("同步设置");

        String[] options = {
            "自动同步录制设置",
            "自动上传高光片段",
            "同步AI摘要结果",
            "同步用户偏好设置"
        };

        // Default ticks, one per option in the same order; the listener writes each change back
        // into this array.
        boolean[] checked = {true, false, true, false};

        builder.setMultiChoiceItems(options, checked, (dialog, which, isChecked) -> {
            // which is the index into options, from 0 to 3.
            checked[which] = isChecked;
        });

        builder.setPositiveButton("保存", (dialog, which) -> {
            Toast.makeText(this, "同步设置已保存", Toast.LENGTH_SHORT).show();
        });

        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showDeviceListDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("已连接设备");

        String[] devices = {
            "PC-DESKTOP-ABC123 (在线)",
            "PC-LAPTOP-XYZ789 (离线)",
            "添加新设备..."
        };

        builder.setItems(devices, (dialog, which) -> {
            // The last entry is the add action. With three entries, which == 2 opens the add
            // dialog, and indexes 0 and 1 echo their label in a toast.
            if (which == devices.length - 1) {
                // 添加新设备
                showAddDeviceDialog();
            } else {
                Toast.makeText(this, "已选择：" + devices[which], Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton("关闭", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showAddDeviceDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("添加PC设备");
        builder.setMessage("请在电脑上安装并登录游伴酱PC客户端（与手机同一账号）。登录后保持客户端在线，手机会通过信令自动识别。\n\n下载地址：https://www.pc-client.example");
        // Offers the same check and download actions as the PC connection dialog, so both lead
        // into checkPcClientStatus.
        builder.setPositiveButton("检查PC客户端", (dialog, which) -> checkPcClientStatus());
        builder.setNeutralButton("下载PC客户端", (dialog, which) -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pc-client.example")));
            } catch (Throwable ignore) {
                Toast.makeText(this, "无法打开浏览器", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("关闭", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void enablePcSync() {
        // 启用PC同步功能
        Toast.makeText(this, "PC联动功能已启用", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reconnects in timed stages on the main looper: disconnect now, connect to signaling at 350
     * ms, fall back to connectIfNeeded at 2200 ms if signaling is still down, then check the
     * result at 5000 ms.
     */
    private void safeReconnect() {
        try {
            WebRTCService.WebRTCCallback cb = new WebRTCService.WebRTCCallback() {
                @Override public void onPeerConnected() {}
                @Override public void onPeerDisconnected() {}
                @Override public void onSignalingConnected() { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onSignalingDisconnected() { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onDataChannelOpen() { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onDataChannelClosed() { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onDataChannelError(String error) { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onReplyReceived(String text) {}
                @Override public void onTransferProgress(int chunk, int total) {}
                @Override public void onTransferComplete() {}
                @Override public void onTransferError(String error) {}
            };
            WebRTCService svc = WebRTCService.getOrCreate(this, cb);
            svc.setCallback(cb);
            // Disconnect has its own guard, so a failure there still lets the delayed reconnect
            // steps be scheduled.
            try { svc.disconnect(); } catch (Throwable ignore) {}
            // 分阶段重连：先连信令，若仍未连上再走 connectIfNeeded
            android.os.Handler h = new android.os.Handler(getMainLooper());
            h.postDelayed(() -> {
                try {
                    // The delayed steps look the instance up again when they run rather than
                    // capturing svc, and they do nothing if no instance exists by then.
                    WebRTCService svc2 = WebRTCService.getInstanceOrNull();
                    if (svc2 != null) svc2.connectToSignalingServer();
                } catch (Throwable ignore) {}
            }, 350);
            h.postDelayed(() -> {
                try {
                    WebRTCService svc3 = WebRTCService.getInstanceOrNull();
                    // This is the second stage; it runs only when the 350 ms signaling attempt has
                    // not yet connected.
                    if (svc3 != null && !svc3.isSignalingConnected()) svc3.connectIfNeeded();
                } catch (Throwable ignore) {}
            }, 2200);
            Log.d("DeviceManagement", "Manual reconnect requested: staged disconnect + reconnect");
            Toast.makeText(this, "已发起重连，正在尝试与PC重新建立连接…", Toast.LENGTH_SHORT).show();
            // Refreshing right after the disconnect usually shows the not-connected state until
            // the callbacks report progress.
            updatePcStatusLabel();

            // 5秒后检查重连结果
            android.os.Handler h2 = new android.os.Handler(getMainLooper());
            // Only isConnected counts as success at 5 s; signaling alone still triggers the long
            // hint pointing to the diagnostics button.
            h2.postDelayed(() -> {
                try {
                    WebRTCService svc4 = WebRTCService.getInstanceOrNull();
                    boolean ok = svc4 != null && svc4.isConnected();
                    updatePcStatusLabel();
                    if (!ok) {
                        Toast.makeText(this, "当前仍未连接到PC，请确认电脑端游伴酱客户端已打开并在线，可点击下方“诊断”查看详细状态。", Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable ignore) {}
            }, 5000);
        } catch (Throwable t) {
            // Reached when getOrCreate, setCallback or the scheduling throws; getMessage may be
            // null, and the toast then shows the text "null".
            Toast.makeText(this, "重连失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showDiagnosticsDialog() {
        try {
            WebRTCService svc = WebRTCService.getInstanceOrNull();
            boolean sig = false, conn = false, stable = false;
            if (svc != null) {
                // These two reads are not guarded individually, so a throw from either lands in
                // the outer catch and shows a toast instead of the dialog. Only the stability read
                // tolerates failure.
                sig = svc.isSignalingConnected();
                conn = svc.isConnected();
                try { stable = svc.isDataChannelStable(); } catch (Throwable ignore) {}
            }
            StringBuilder sb = new StringBuilder();
            sb.append("信令连接：").append(sig ? "已连接" : "未连接").append("\n");
            sb.append("数据通道：").append(conn ? "已打开" : "未打开").append("\n");
            sb.append("通道稳定：").append(stable ? "是" : "否").append("\n");
            sb.append("提示：若长期未连接，请确认PC客户端在线，手机与PC网络可达。");
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("连接诊断")
                    .setMessage(sb.toString())
                    .setPositiveButton("关闭", (d, w) -> d.dismiss())
                    .setNeutralButton("重新连接", (d, w) -> safeReconnect())
                    .show();
        } catch (Throwable t) {
            Toast.makeText(this, "无法显示诊断：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void checkPcClientStatus() {
        // 检测PC客户端连接状态
        try {
            WebRTCService.WebRTCCallback cb = new WebRTCService.WebRTCCallback() {
                @Override public void onPeerConnected() {}
                @Override public void onPeerDisconnected() {}
                // Besides refreshing the label, the signaling and data-channel-open events also
                // toast a message, so the user sees progress after leaving the dialog.
                @Override public void onSignalingConnected() { Toast.makeText(DeviceManagementActivity.this, "信令已连接", Toast.LENGTH_SHORT).show(); runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onSignalingDisconnected() { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onDataChannelOpen() { Toast.makeText(DeviceManagementActivity.this, "已连接到PC客户端", Toast.LENGTH_SHORT).show(); runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onDataChannelClosed() { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onDataChannelError(String error) { runOnUiThread(() -> updatePcStatusLabel()); }
                @Override public void onReplyReceived(String text) {}
                @Override public void onTransferProgress(int chunk, int total) {}
                @Override public void onTransferComplete() {}
                @Override public void onTransferError(String error) {}
            };
            WebRTCService svc = WebRTCService.getOrCreate(this, cb);
            svc.setCallback(cb);
            // If the data channel is already up, the method only reports it. Otherwise it starts
            // connectIfNeeded and asks the user to retry, and the outcome arrives later through
            // the callback above.
            if (svc.isConnected()) {
                Toast.makeText(this, "已连接到PC客户端，可使用联动功能", Toast.LENGTH_SHORT).show();
                updatePcStatusLabel();
            } else {
                svc.connectIfNeeded();
                Toast.makeText(this, "正在检查连接，请稍后再试", Toast.LENGTH_SHORT).show();
                updatePcStatusLabel();
            }
        } catch (Throwable t) {
            Toast.makeText(this, "检查失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 解除回调，避免服务持有本页面；onResume 时会重新注册
        try {
            WebRTCService svc = WebRTCService.getInstanceOrNull();
            // Clearing the callback stops label updates while paused. The delayed steps posted by
            // safeReconnect are not removed here and still run on schedule.
            if (svc != null) svc.setCallback(null);
        } catch (Throwable ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, so later service events or delayed refreshes reach the
        // null check in updatePcStatusLabel and return early.
        binding = null;
    }
}
