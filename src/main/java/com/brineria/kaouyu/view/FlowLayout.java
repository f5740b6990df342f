/*
 * Places children left to right, honouring their margins, and starts a new row when the next child
 * would pass the right padding edge. onMeasure and onLayout use the same wrap test, so the
 * measured size matches the placement. When a MyDrawBitmap receiver is set, the laid-out view is
 * rendered into a new bitmap after layout changes. bitmapPending ties setMyDrawBitmap, onLayout
 * and the posted makeBitmap together, so one request yields one bitmap.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子view从左到右排列，一行放不下时换行。
 * 设置了MyDrawBitmap时，每次布局变化后把自身画成一张图交给它（刮刮卡用）
 */
public class FlowLayout extends ViewGroup {
    private MyDrawBitmap myDrawBitmap;
    /**
     * True while a bitmap is still owed to the receiver. setMyDrawBitmap and changed layouts set
     * it; it is cleared only when makeBitmap actually draws.
     */
    private boolean bitmapPending = false;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The row width available inside the padding; under UNSPECIFIED it goes unused because
        // rows never wrap.
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 换行
            if (widthMode != MeasureSpec.UNSPECIFIED && lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                // Reached only when the row already holds a child and this one would overflow it,
                // so a too-wide first child keeps its row. With 300 px of room and children 120,
                // 120 and 100 wide, the third gives 340 > 300: the row closes at width 240 and its
                // tallest height is added.
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // post delays the drawing until this layout pass completes, so the snapshot shows the
        // children in their positions.
        if (myDrawBitmap != null && (changed || bitmapPending)) {
            bitmapPending = true;
            post(makeBitmap);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Margin params are required because measure and layout cast every child's params to
        // MarginLayoutParams. checkLayoutParams makes the framework convert other param types
        // through generateLayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * 布局完成后（已布局则马上）把当前内容画成Bitmap交给myDrawBitmap
     */
    public void setMyDrawBitmap(MyDrawBitmap myDrawBitmap) {
        this.myDrawBitmap = myDrawBitmap;
        bitmapPending = true;
        // If the view is already laid out, no onLayout may follow, so the bitmap is posted now;
        // otherwise the next onLayout posts it.
        if (getWidth() > 0 && !isLayoutRequested()) {
            post(makeBitmap);
        }
    }

    private final Runnable makeBitmap = new Runnable() {
        @Override
        public void run() {
            // Duplicate posts do no harm: the first run clears bitmapPending and later runs return
            // early.
            if (!bitmapPending || myDrawBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            bitmapPending = false;
            // Each run makes a new ARGB_8888 bitmap and hands it over; this class keeps no
            // reference to it.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            myDrawBitmap.onMakedBitmap(bitmap);
        }
    };

    /**
     * 接收布局内容生成的图片
     */
    public interface MyDrawBitmap {
        void onMakedBitmap(Bitmap bitmap);
    }
}
