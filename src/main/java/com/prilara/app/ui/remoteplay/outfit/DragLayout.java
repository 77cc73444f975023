/*
 * Lets the user drag any child of this frame around with ViewDragHelper and keeps it inside the
 * frame once released. Touch events go to the helper, but they are intercepted or consumed only
 * when they land on a visible child. Capturing a child notifies the registered DragListeners, and
 * the child follows the finger freely while dragged. On release the position is clamped, animated
 * there through computeScroll, then stored as margins so later layouts keep it.
 */
package com.prilara.app.ui.remoteplay.outfit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动布局
 */

public class DragLayout extends FrameLayout {
    private boolean onDragging;
    /**
     * Checked on each capture attempt, so turning it off stops new drags but does not cancel a
     * drag already in progress.
     */
    private boolean isEnableDrag = true;
    private ViewDragHelper dragHelper;
    private int screenWidth;
    private List<DragListener> dragListenerList = new ArrayList<>();

    public DragLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /* 初始化 */
    private void init() {
        screenWidth = getScreenWidth();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Any child may be captured while dragging is enabled; the pointer id is not
                // checked.
                return isEnableDrag;
            }

            /* 水平方向 */
            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            /* 竖直方向 */
            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            /* 拖动 */
            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                onDragging(capturedChild);
            }

            /* 释放 */
            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                DragLayout.this.onReleased(releasedChild);
                int width = releasedChild.getWidth();
                int height = releasedChild.getHeight();
                int left = releasedChild.getLeft();
                int top = releasedChild.getTop();
                // Clamp to the frame: first the top-left edge, then the bottom-right. For a 1080
                // px wide frame and a 200 px child released at left 950, 950 + 200 > 1080 so left
                // becomes 880, and a left of -30 becomes 0. A child larger than the frame ends
                // with a negative offset because the second clamp wins.
                left = Math.max(0, left);
                top = Math.max(0, top);
                if (top + height > getHeight()) {
                    top = getHeight() - height;
                }
                if (left + width > getWidth()) {
                    left = getWidth() - width;
                }
                dragHelper.settleCapturedViewAt(left, top);
                int finalLeft = left;
                int finalTop = top;
                // The helper moves the view only by offsets, which the next layout pass would
                // undo, so the final spot is written into the layout params as top-left margins
                // with gravity cleared. It is posted so it runs after the current event has been
                // handled.
                releasedChild.post(() -> {
                    LayoutParams params = (LayoutParams) releasedChild.getLayoutParams();
                    params.gravity = Gravity.NO_GRAVITY;
                    params.leftMargin = finalLeft;
                    params.topMargin = finalTop;
                    releasedChild.setLayoutParams(params);
                });
                invalidate();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // No clamping while the finger moves, so a child can be dragged partly outside the
                // frame; bounds apply only on release.
                return left;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                return top;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Claims the gesture only when it lands on a visible child; touches on empty space return
        // false and go back up to the parent.
        return isTouchChildView(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Steals events from children only once the helper decides a drag has begun and the touch
        // is over a visible child, so a touch that never becomes a drag stays with the child.
        return dragHelper.shouldInterceptTouchEvent(ev) && isTouchChildView(ev);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling returns true while the animation has more steps; each invalidate leads
        // to another computeScroll until it ends.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    /* 触碰的是不是可拖动控件 */
    private boolean isTouchChildView(MotionEvent event) {
        Rect rect = new Rect();
        // Hit test against each visible child's current bounds, where getX and getY include
        // translation, and the first hit wins. With no visible children the result is false.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == VISIBLE) {
                rect.set((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getWidth(), (int) view.getY() + view.getHeight());
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /* 获取屏幕宽度 */
    private int getScreenWidth() {
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    /* 开始拖拽 */
    private void onDragging(View child) {
        onDragging = true;
        for (DragListener listener : dragListenerList) {
            listener.onDragging(child);
        }
    }

    /* 停止拖拽 */
    private void onReleased(View child) {
        onDragging = false;
        for (DragListener listener : dragListenerList) {
            listener.onReleased(child);
        }
    }

    /* 设置是否允许拖动 */
    public void setEnableDrag(boolean enableDrag) {
        isEnableDrag = enableDrag;
    }

    /* 添加拖拽监听 */
    public void addDragListener(DragListener dragListener) {
        // Duplicates are detected with contains, which uses equals, so adding the same listener
        // twice still notifies it once.
        if (!dragListenerList.contains(dragListener)) {
            dragListenerList.add(dragListener);
        }
    }

    /* 移除拖拽监听 */
    public void removeDragListener(DragListener dragListener) {
        dragListenerList.remove(dragListener);
    }

    public interface DragListener {
        default void onDragging(View movingView) {
        }

        default void onSettling(View settleView, int left) {
        }

        default void onReleased(View releasedView) {
        }
    }
}
