/*
 * Routes each touch by hand instead of using FrameLayout's default dispatch. Visible children are
 * hit-tested from topmost to bottom, skipping the cursor view and any child that is neither
 * clickable nor one of four fixed overlay ids. The first hit child that handles the event wins;
 * otherwise the layout runs its own onTouchEvent. Every event is reported as consumed, so touches
 * never fall through to views beneath this layout.
 */
package com.prilara.app.ui.remoteplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilara.app.R;

/**
 * 透传触摸：不拦截任何事件，只把触摸分发给可交互的子视图。
 */
public class PassThroughFrameLayout extends FrameLayout {

    public PassThroughFrameLayout(Context context) {
        super(context);
        init();
    }

    public PassThroughFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PassThroughFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 不获取焦点
        setFocusable(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不拦截，让触摸事件传播到子视图
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 从最上层的子视图开始，把事件分发给命中的可交互子视图
        float x = event.getX();
        float y = event.getY();
        
        int childCount = getChildCount();

        // Each event is hit-tested on its own, so once a gesture's pointer leaves a child's
        // bounds, its later events no longer reach that child.
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // 鼠标指针视图不参与触摸分发
                if (child.getId() == R.id.native_mouse_cursor) {
                     continue;
                }

                if (!isInteractiveOverlayChild(child)) {
                    continue;
                }

                if (x >= child.getLeft() && x < child.getRight() &&
                    y >= child.getTop() && y < child.getBottom()) {
                    
                    // 转换坐标进行分发，分发后还原
                    float offsetX = getScrollX() - child.getLeft();
                    float offsetY = getScrollY() - child.getTop();
                    
                    event.offsetLocation(offsetX, offsetY);
                    boolean childHandled = child.dispatchTouchEvent(event);
                    event.offsetLocation(-offsetX, -offsetY);
                    if (childHandled) {
                        return true;
                    }
                }
            }
        }

        // The layout is made clickable before its own onTouchEvent runs; that call's result is
        // ignored because the method returns true regardless.
        if (!isClickable()) {
            setClickable(true);
        }
        onTouchEvent(event);

        // 无论自身是否处理，都消费该事件
        return true;
    }

    /**
     * The four listed overlay ids count as interactive whatever their clickable flag; any other
     * child counts only when it is clickable.
     */
    private static boolean isInteractiveOverlayChild(View child) {
        int id = child.getId();
        if (id == R.id.btn_show_controls || id == R.id.sidebar_controls
                || id == R.id.gamepad_overlay || id == R.id.settings_panel) {
            return true;
        }
        return child.isClickable();
    }
}
