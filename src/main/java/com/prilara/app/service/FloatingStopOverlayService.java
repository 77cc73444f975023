package com.prilara.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * 悬浮“停止录制”按钮与其旁的悬浮字幕：FLT_SHOW 显示（需悬浮窗权限），可拖动；点按后向 ScreenRecordService
 * 发送 STOP_RECORD 并收起。字幕由 RT_SUB_UPDATE_TEXT（实时文字，替换上一句）与 RT_SUB_SET_FINAL（转写结果）
 * 的 text 设置。其他动作或服务停止时收起。
 */
public class FloatingStopOverlayService extends Service {
    private static final String TAG = "FloatingStopOverlay";
    public static final String ACTION_SHOW = "com.prilara.app.FLT_SHOW";

    private WindowManager windowManager;
    /** The window's view: the subtitle and the stop button. */
    private View overlay;
    private TextView subtitle;

    private final BroadcastReceiver subtitleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("text");
            if (subtitle == null || text == null) return;
            subtitle.setText(text);
            subtitle.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_SHOW.equals(action)) {
            if (!showButton()) stopSelf();
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private boolean showButton() {
        if (overlay != null) return true;
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "未授予悬浮窗权限，无法显示停止按钮", Toast.LENGTH_SHORT).show();
            return false;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager == null) return false;

        float d = getResources().getDisplayMetrics().density;
        TextView tv = new TextView(this);
        tv.setText("停止");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xE6E53935);
        tv.setBackground(bg);
        tv.setContentDescription("停止录制");

        TextView sub = new TextView(this);
        sub.setTextColor(Color.WHITE);
        sub.setTextSize(14);
        sub.setMaxWidth((int) (240 * d));
        sub.setPadding((int) (10 * d), (int) (6 * d), (int) (10 * d), (int) (6 * d));
        GradientDrawable subBg = new GradientDrawable();
        subBg.setCornerRadius(8 * d);
        subBg.setColor(0xCC000000);
        sub.setBackground(subBg);
        sub.setVisibility(View.GONE);

        int size = (int) (56 * d);
        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLp.setMarginEnd((int) (8 * d));
        root.addView(sub, subLp);
        root.addView(tv, new LinearLayout.LayoutParams(size, size));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.x = (int) (16 * d);
        lp.y = (int) (160 * d);
        tv.setOnTouchListener(new DragListener(lp, (int) (8 * d)));
        tv.setOnClickListener(v -> stopRecording());
        try {
            windowManager.addView(root, lp);
            overlay = root;
            subtitle = sub;
            IntentFilter filter = new IntentFilter("com.prilara.app.RT_SUB_UPDATE_TEXT");
            filter.addAction("com.prilara.app.RT_SUB_SET_FINAL");
            ContextCompat.registerReceiver(this, subtitleReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "显示悬浮按钮失败: " + t.getMessage());
            return false;
        }
    }

    private void stopRecording() {
        Intent stop = new Intent(this, ScreenRecordService.class);
        stop.setAction(ScreenRecordService.ACTION_STOP_RECORD);
        try {
            startService(stop);
        } catch (Throwable t) {
            Log.w(TAG, "发送停止录制失败: " + t.getMessage());
        }
        stopSelf();
    }

    private void removeButton() {
        if (overlay != null) {
            try { unregisterReceiver(subtitleReceiver); } catch (Throwable ignored) {}
            if (windowManager != null) {
                try { windowManager.removeView(overlay); } catch (Throwable ignored) {}
            }
        }
        overlay = null;
        subtitle = null;
    }

    /** 拖动按钮；移动不超过 slop 时视为点按。 */
    private class DragListener implements View.OnTouchListener {
        private final WindowManager.LayoutParams lp;
        private final int slop;
        private float downX, downY;
        private int startX, startY;
        private boolean moved;

        DragListener(WindowManager.LayoutParams lp, int slop) {
            this.lp = lp;
            this.slop = slop;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getRawX();
                    downY = e.getRawY();
                    startX = lp.x;
                    startY = lp.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                    if (Math.abs(dx) > slop || Math.abs(dy) > slop) moved = true;
                    if (moved) {
                        // 靠右对齐：x 向左增大
                        lp.x = startX - (int) dx;
                        lp.y = startY + (int) dy;
                        try { windowManager.updateViewLayout(overlay, lp); } catch (Throwable ignored) {}
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) v.performClick();
                    return true;
                default:
                    return false;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        removeButton();
        super.onDestroy();
    }
}
