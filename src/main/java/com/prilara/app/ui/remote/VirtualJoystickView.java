package com.prilara.app.ui.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触屏虚拟摇杆：圆形底盘 + 摇杆头，拖动时回调归一化位置（x、y 均在 -1~1，右 / 下为正），松手回中。
 */
public class VirtualJoystickView extends View {

    public interface OnMoveListener {
        void onMove(float x, float y);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float knobX;
    private float knobY;
    private OnMoveListener listener;

    public VirtualJoystickView(Context context) {
        this(context, null);
    }

    public VirtualJoystickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualJoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x88FFFFFF);
        knobPaint.setColor(0xCCFFFFFF);
    }

    public void setOnMoveListener(OnMoveListener l) {
        listener = l;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r - ringPaint.getStrokeWidth(), ringPaint);
        canvas.drawCircle(cx + knobX * r * 0.6f, cy + knobY * r * 0.6f, r * 0.4f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float r = radius();
        if (r <= 0) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = (e.getX() - getWidth() / 2f) / r;
                float dy = (e.getY() - getHeight() / 2f) / r;
                float len = (float) Math.hypot(dx, dy);
                // 超出底盘时按方向截到单位圆上。
                if (len > 1f) {
                    dx /= len;
                    dy /= len;
                }
                update(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                update(0f, 0f);
                return true;
            default:
                return true;
        }
    }

    private void update(float x, float y) {
        knobX = x;
        knobY = y;
        invalidate();
        if (listener != null) listener.onMove(x, y);
    }
}
