/*
 * Draws a section header across the top of the list that follows the first visible item, sliding
 * up and fading as the next section arrives. The header view is not added as a child here.
 * onMeasure measures it, onLayout places it at the top, and dispatchDraw paints it after the items
 * so it sits above them. An adapter that implements PinnedHeaderAdapter picks the header's state
 * for each position and fills in its content. configureHeaderView must be called again on each
 * scroll for the header to follow.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 吸顶ListView：把当前分组的标题固定画在列表顶部，下一组标题到来时把它顶上去。
 * 分组信息由实现PinnedHeaderAdapter的适配器提供，滚动时调用configureHeaderView
 */
public class PinnedHeaderListView extends ListView {

    /**
     * 吸顶列表的适配器
     */
    public interface PinnedHeaderAdapter {
        /**
         * Values of getPinnedHeaderState: hide the header, show it at the top, or let the next
         * section push it up.
         */
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /** 第一个可见项为position时标题的状态 */
        int getPinnedHeaderState(int position);

        /** 按position所在分组填写标题，alpha为0~255 */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Read by dispatchDraw; an unrecognised state leaves it unchanged.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves mAdapter null, which turns configureHeaderView into a no-op.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so the header can be as wide as the list.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按第一个可见项更新吸顶标题
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        switch (mAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, 255);
                // The header is laid out again only when it was pushed up before, which avoids
                // that work on every scroll.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int y = 0;
                int alpha = 255;
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    // With a 60 px header and the first item's bottom at 45, y = -15 and alpha =
                    // 255 * 45 / 60 = 191 in integer arithmetic.
                    if (bottom < mHeaderViewHeight) {
                        // 被下一组顶上去
                        y = bottom - mHeaderViewHeight;
                        alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
                    }
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                break;
        }
        // Invalidating makes dispatchDraw repaint the header in its new position.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
