/*
 * ListView whose rows can be dragged sideways, passing each gesture to the SliderView row under
 * the finger. On DOWN it finds that row, closes any other row left open, and forwards the event.
 * Once the row reports a horizontal drag, the list intercepts the gesture and keeps feeding the
 * row from onTouchEvent. After that, the list's own press and scroll tracking is cancelled. When
 * the gesture ends, the row is remembered as open if its holder is shown.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行可左滑删除的ListView：把触摸事件转给手指下的SliderView，
 * 横向拖动时由行自己滑动；按到别的行时收回已展开的行
 */
public class SilderListView extends ListView {
    /**
     * Row under the finger for the current gesture, or null when it is not a SliderView.
     */
    private SliderView focusedView;
    /**
     * Row left open by an earlier gesture; it is shrunk when a different row is pressed.
     */
    private SliderView openedView;
    /**
     * True once the current gesture belongs to the row rather than the list.
     */
    private boolean sliding;

    public SilderListView(Context context) {
        super(context);
    }

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            sliding = false;
            focusedView = null;
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                // Adapter positions count from the top of the data, so the first visible position
                // is subtracted to get the child index.
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SliderView) {
                    focusedView = (SliderView) child;
                }
            }
            if (openedView != null && openedView != focusedView) {
                openedView.shrink();
                openedView = null;
            }
            if (focusedView != null) {
                // DOWN is forwarded so the row records where the gesture started.
                focusedView.onRequireTouchEvent(ev);
            }
        } else if (action == MotionEvent.ACTION_MOVE && focusedView != null
                && focusedView.onRequireTouchEvent(ev)) {
            // 横向拖动：从子view手里接过事件
            sliding = true;
            // Returning true takes over the rest of the gesture from the child views.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // DOWN已在onInterceptTouchEvent里转过
        if (focusedView != null && action != MotionEvent.ACTION_DOWN) {
            boolean handled = focusedView.onRequireTouchEvent(ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Decided on UP or CANCEL, when the row has already picked its settle target.
                openedView = focusedView.isOpen() ? focusedView : null;
            }
            if (handled && !sliding) {
                // 列表自己在跟踪这次按下：取消它的按下/滚动
                sliding = true;
                // A copy of the event changed to CANCEL stops the list's tap, long-press and fling
                // handling for this gesture.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (sliding) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
