/*
 * Asks once whether anonymous gameplay data may be captured locally and uploaded, and records the
 * answer in shared preferences. Either button writes the shown flag that shouldShowConsent reads,
 * so the dialog keeps qualifying until the user presses one of them. The chosen settings then go
 * to the ConsentListener.
 */
package com.prilara.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilara.app.R;

/**
 * 数据收集授权提示对话框
 * 询问用户是否同意收集匿名数据用于算法优化
 */
public class DatasetConsentDialog extends DialogFragment {
    
    /**
     * The shown flag and both setting keys live in this preferences file, which other code must
     * read to honour the user's choice.
     */
    private static final String PREFS_NAME = "vidspark_prefs";
    private static final String KEY_CONSENT_SHOWN = "dataset_consent_shown";
    
    /**
     * Kept only in this field, not in the arguments or saved state, so it must be set again on a
     * recreated fragment; otherwise the callback is skipped, although the preferences are still
     * written.
     */
    private ConsentListener listener;
    
    public interface ConsentListener {
        void onConsentGiven(boolean enableCapture, boolean enableUpload);
        void onConsentDeclined();
    }
    
    /**
     * 创建新实例
     */
    public static DatasetConsentDialog newInstance() {
        return new DatasetConsentDialog();
    }
    
    /**
     * 设置监听器
     */
    public void setConsentListener(ConsentListener listener) {
        this.listener = listener;
    }
    
    /**
     * 检查是否需要显示授权对话框
     */
    public static boolean shouldShowConsent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is false, so on a fresh install this returns true.
        return !prefs.getBoolean(KEY_CONSENT_SHOWN, false);
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_dataset_consent, null);
        
        // 初始化视图
        TextView tvTitle = dialogView.findViewById(R.id.tv_consent_title);
        TextView tvContent = dialogView.findViewById(R.id.tv_consent_content);
        CheckBox cbEnableCapture = dialogView.findViewById(R.id.cb_enable_capture);
        CheckBox cbEnableUpload = dialogView.findViewById(R.id.cb_enable_upload);
        
        // 设置标题
        tvTitle.setText("帮助改进高光检测");
        
        // 设置内容
        tvContent.setText(
            "为了提升游戏高光检测的准确性，我们希望收集一些匿名的游戏画面和音频数据用于算法优化。\n\n" +
            "• 所有数据仅用于改进检测算法\n" +
            "• 数据经过匿名化处理，不包含个人信息\n" +
            "• 您可以随时在设置中修改或关闭此功能\n" +
            "• 手机端高光检测完全免费，无需PC端会员权益\n\n" +
            "您的参与将帮助我们为所有用户提供更好的体验！"
        );
        
        cbEnableCapture.setText("允许本地采集数据（用于离线分析）");
        cbEnableUpload.setText("允许上传数据（仅在Wi-Fi和充电时）");
        
        // 默认勾选本地采集
        cbEnableCapture.setChecked(true);
        // Capture is opt-out and upload opt-in: pressing 确定 without touching the boxes stores
        // capture true and upload false.
        cbEnableUpload.setChecked(false);  // 上传默认不勾选
        
        // 构建对话框
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setPositiveButton("确定", (dialog1, which) -> {
                boolean enableCapture = cbEnableCapture.isChecked();
                boolean enableUpload = cbEnableUpload.isChecked();
                
                // 保存授权状态
                requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_CONSENT_SHOWN, true)
                    .putBoolean("enable_dataset_capture", enableCapture)
                    .putBoolean("enable_dataset_upload", enableUpload)
                    .apply();
                
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so a listener that reads them back here sees the new values.
                if (listener != null) {
                    listener.onConsentGiven(enableCapture, enableUpload);
                }
            })
            .setNegativeButton("暂不参与", (dialog1, which) -> {
                // 记录用户拒绝
                requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_CONSENT_SHOWN, true)
                    .putBoolean("enable_dataset_capture", false)
                    .putBoolean("enable_dataset_upload", false)
                    .apply();
                
                // Declining also sets the shown flag, so shouldShowConsent returns false
                // afterwards, and both settings are forced off.
                if (listener != null) {
                    listener.onConsentDeclined();
                }
            })
            .setCancelable(false)
            .create();
        
        // For a DialogFragment, the fragment's own cancelable flag is what blocks back presses and
        // outside touches, so the user must pick one of the two buttons.
        setCancelable(false);
        return dialog;
    }
}
