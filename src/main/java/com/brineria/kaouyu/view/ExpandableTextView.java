/*
 * A text view that switches between a six-line limit and no limit on each click, and passes the
 * new state to an optional listener. Both constructors install the toggle as the view's click
 * listener.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可折叠的文本：默认只显示前几行，点击展开全部，再点收起
 */
public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 6;

    /**
     * Starts collapsed, matching the maxLines that init sets.
     */
    private boolean expanded = false;
    private OnExpandStateChangeListener listener;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_LINES);
        // Calling setOnClickListener from outside replaces this listener and disables the toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Integer.MAX_VALUE removes the line cap.
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                if (listener != null) {
                    listener.onExpandStateChanged(ExpandableTextView.this, expanded);
                }
            }
        });
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 展开/收起时回调
     */
    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
