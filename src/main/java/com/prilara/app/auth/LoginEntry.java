package com.prilara.app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prilara.app.BuildConfig;
import com.prilara.app.R;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.auth.OneClickLoginActivity;

/**
 * 登录入口：开启一键登录时先进本机号码一键登录页，否则进账号/验证码登录页。
 */
public final class LoginEntry {

    private LoginEntry() {
    }

    private static Intent loginIntent(Context context) {
        Class<?> target = BuildConfig.ENABLE_ONE_CLICK_LOGIN ? OneClickLoginActivity.class : LoginActivity.class;
        return new Intent(context, target);
    }

    public static void start(Activity activity) {
        activity.startActivity(loginIntent(activity));
    }

    public static void start(Fragment fragment) {
        fragment.startActivity(loginIntent(fragment.requireContext()));
    }

    /** 退出登录或注销后：登录页作为新任务打开，清掉原有页面栈。 */
    public static void startClearTask(Context context) {
        Intent intent = loginIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** 从登录页切到一键登录页；电话权限的说明在一键登录页申请权限前弹出。 */
    public static void startOneClickWithConfirm(Activity activity) {
        activity.startActivity(new Intent(activity, OneClickLoginActivity.class));
    }

    /** 申请电话权限前先说明用途，用户确认后才弹系统授权框。 */
    public static void confirmBeforePhonePermission(Activity activity, Runnable onConfirm, Runnable onCancel) {
        new AlertDialog.Builder(activity, R.style.DarkAlertDialog)
                .setTitle("申请电话权限")
                .setMessage("本机号码一键登录需要读取手机状态（电话权限），用于运营商校验本机号码。"
                        + "我们不会拨打电话，也不会读取通话记录。拒绝后可使用验证码登录。")
                .setCancelable(false)
                .setPositiveButton("继续", (d, w) -> {
                    if (onConfirm != null) onConfirm.run();
                })
                .setNegativeButton("暂不", (d, w) -> {
                    if (onCancel != null) onCancel.run();
                })
                .show();
    }
}
