/*
 * List row that slides left to show a holder area kept at the right end of its single content
 * view. Measuring makes the content a row width plus the holder width, and laying it out at x = 0
 * leaves the holder just past the row's right edge. Horizontal scroll then shows it.
 * SilderListView forwards touch events to onRequireTouchEvent, which drags scrollX between 0 and
 * the holder width. On release it starts a Scroller that computeScroll plays out. isOpen and
 * shrink let the list close one row when another is pressed.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.brineria.kaouyu.R;

/**
 * 可左滑的列表行：内容view右端的删除区（id为holder）平时藏在屏幕外，
 * 左滑露出，shrink收回。滑动由SilderListView转交的触摸事件驱动
 */
public class SliderView extends ViewGroup {
    /**
     * The only child; setContentView replaces any earlier one.
     */
    private View contentView;
    private final Scroller scroller;
    /**
     * Minimum horizontal travel, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * X of the previous event, used to scroll by each step's delta.
     */
    private float lastX;
    private boolean dragging;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        removeAllViews();
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 收回删除区
     */
    public void shrink() {
        // Stops any running settle animation, so computeScroll does not scroll the row back open.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    // 删除区宽度
    private int holderWidth() {
        if (contentView == null) {
            return 0;
        }
        View holder = contentView.findViewById(R.id.holder);
        // Uses the measured width, so it reads 0 before the first measure; a missing or GONE
        // holder also gives 0, which disables sliding.
        return holder == null || holder.getVisibility() == GONE ? 0 : holder.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            // 先量出删除区，再把内容量成 行宽 + 删除区宽
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            // For example, a 1080 px row with a 200 px holder lays the content out 1280 px wide.
            int contentWidth = width + holderWidth();
            contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
            height = contentView.getMeasuredHeight();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (contentView != null) {
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
    }

    /**
     * 处理列表转来的触摸事件；正在横向拖动时返回true
     */
    boolean onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int max = holderWidth();
        // getAction is compared without masking, so multi-touch pointer actions fall through to
        // default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = x;
                downY = y;
                lastX = x;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Drag begins once horizontal travel passes the slop and exceeds vertical travel;
                // otherwise the list keeps scrolling vertically.
                if (!dragging && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger 30 px left raises scrollX by 30; the clamp keeps it within
                    // [0, holder width].
                    int newScrollX = (int) (getScrollX() + lastX - x);
                    scrollTo(Math.max(0, Math.min(max, newScrollX)), 0);
                }
                lastX = x;
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                // 过半则展开，否则收回
                int target = getScrollX() > max / 2 ? max : 0;
                scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
                invalidate();
                // Reports whether this gesture was a drag, which the list uses to decide whether
                // it keeps the event.
                return wasDragging;
            default:
                return dragging;
        }
    }

    /**
     * 删除区是否露出
     */
    boolean isOpen() {
        // Also counts an animation still heading to a non-zero position, so a row settling open is
        // remembered even before it arrives.
        return getScrollX() != 0 || (!scroller.isFinished() && scroller.getFinalX() != 0);
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current x and posts another redraw until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
