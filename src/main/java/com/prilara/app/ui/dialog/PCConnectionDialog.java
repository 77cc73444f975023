/*
 * Lets the user enter a local PC server address and connect to it or disconnect from it through
 * the shared PCConnectionManager instance. onCreateDialog gets the manager, pre-fills the saved
 * address and wires a single toggle button. The dialog listens for connection events only between
 * onResume and onPause. updateConnectionStatusUI turns the manager's isConnected state into the
 * indicator colour, status text and button label, and it also re-enables the button, which ends
 * the disabled "connecting" state set after a connect attempt starts.
 */
package com.prilara.app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.prilara.app.R;
import com.prilara.app.utils.PCConnectionManager;

/**
 * 本地 PC 连接弹窗：输入服务器地址并连接或断开。
 */
public class PCConnectionDialog extends DialogFragment implements PCConnectionManager.ConnectionCallback {

    private View statusIndicator;
    private TextView tvStatus;
    private Button btnConnect;
    private TextInputEditText etServerAddress;

    private PCConnectionManager connectionManager;
    /**
     * The same constant key is passed to register and unregister, so onPause removes the
     * registration made in onResume.
     */
    private final String callbackId = "PCConnectionDialog";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Set here because requireContext needs an attached fragment; onResume and onPause depend
        // on this field, and onCreateDialog runs before them in the DialogFragment lifecycle.
        connectionManager = PCConnectionManager.getInstance(requireContext());

        // 使用自定义布局的对话框
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_pc_connection, null);

        // 初始化界面元素
        statusIndicator = dialogView.findViewById(R.id.view_status_indicator);
        tvStatus = dialogView.findViewById(R.id.tv_connection_status);
        btnConnect = dialogView.findViewById(R.id.btn_connect);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        // 初始化服务器地址输入框
        etServerAddress = dialogView.findViewById(R.id.et_server_address);
        String currentAddress = connectionManager.getServerAddress();
        // Only a non-empty saved address replaces the field's content, so an empty or null address
        // leaves the layout's default in place.
        if (currentAddress != null && !currentAddress.isEmpty()) {
            etServerAddress.setText(currentAddress);
        }

        // 更新连接状态UI
        updateConnectionStatusUI();

        // 连接按钮点击事件
        btnConnect.setOnClickListener(v -> {
            // The button acts as a toggle, and its label comes from the same isConnected check in
            // updateConnectionStatusUI.
            if (connectionManager.isConnected()) {
                // 断开连接
                connectionManager.disconnect();
                updateConnectionStatusUI();
            } else {
                // 获取输入的服务器地址
                String serverAddress = etServerAddress.getText().toString().trim();
                // The input is trimmed first, so whitespace-only input is rejected here before the
                // manager's address is changed.
                if (serverAddress.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入服务器地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 设置服务器地址
                connectionManager.setServerAddress(serverAddress);

                // 更新UI显示
                updateConnectionStatusUI();

                // 开始连接
                boolean connectStarted = connectionManager.connect();
                // A true result only means the attempt started; the button stays disabled until
                // onConnected, onDisconnected or onError calls updateConnectionStatusUI. These
                // lines must come after the earlier updateConnectionStatusUI call, which would
                // otherwise overwrite them.
                if (connectStarted) {
                    tvStatus.setText(R.string.pc_status_connecting);
                    btnConnect.setEnabled(false);
                } else {
                    // The button is still enabled here because updateConnectionStatusUI ran just
                    // before connect().
                    Toast.makeText(requireContext(), R.string.pc_connection_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 取消按钮点击事件
        btnCancel.setOnClickListener(v -> dismiss());

        // 构建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // The custom view supplies its own buttons, so the builder adds no positive or negative
        // buttons.
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onResume() {
        // Callbacks are registered only while the fragment is resumed, so events while paused do
        // not touch these views.
        super.onResume();
        // 注册连接状态回调
        connectionManager.registerCallback(callbackId, this);
    }

    @Override
    public void onPause() {
        // Matching removal for the registration made in onResume.
        super.onPause();
        // 移除连接状态回调
        connectionManager.unregisterCallback(callbackId);
    }

    /**
     * 更新连接状态UI
     */
    private void updateConnectionStatusUI() {
        if (connectionManager.isConnected()) {
            // 已连接
            statusIndicator.setBackgroundResource(R.drawable.bg_circle_green);
            tvStatus.setText(R.string.pc_status_connected);
            btnConnect.setText(R.string.disconnect);
        } else {
            // 未连接
            statusIndicator.setBackgroundResource(R.drawable.bg_circle_red);
            tvStatus.setText(R.string.pc_status_disconnected);
            btnConnect.setText(R.string.connect);
        }
        // Runs in both branches, which clears the disabled state set while a connect attempt was
        // pending.
        btnConnect.setEnabled(true);
    }

    /**
     * Refreshes the views first so the button shows the disconnect label, then reports success.
     */
    @Override
    public void onConnected() {
        // 连接成功
        updateConnectionStatusUI();
        Toast.makeText(requireContext(), R.string.pc_connection_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnected() {
        // 连接断开
        updateConnectionStatusUI();
    }

    @Override
    public void onError(String errorMessage) {
        // 连接错误
        Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
        // The error toast comes first; the refresh then returns the button and status from
        // "connecting" to the manager's current state.
        updateConnectionStatusUI();
    }

    /**
     * Server messages are not used by this dialog.
     */
    @Override
    public void onMessage(String message) {
        // 接收到服务器消息（可选实现）
    }
}
