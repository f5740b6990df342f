/*
 * ListView with pull-to-refresh and pull-up or tap-to-load-more, built from a header and a footer
 * it adds to itself. Dragging down at the top grows the header's height, and dragging up at the
 * end grows the footer's bottom padding. Each drag is divided by a damping ratio. Releasing past
 * the pull distance starts the refresh or load and calls IXListViewListener. The mPullRefreshing
 * and mPullLoading flags then block another start until the caller calls stopRefresh or
 * stopLoadMore. The footer is shown only when loading is enabled and setIsShowFoot is true.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新、上拉（或点底部）加载更多的ListView。
 * 刷新/加载时回调IXListViewListener，完成后由调用方调用stopRefresh/stopLoadMore
 */
public class XListView extends ListView {
    /**
     * Finger travel is divided by this: a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;   // 拖动阻尼
    private static final int PULL_DISTANCE_DP = 50;   // 超过此距离松手即触发

    private IXListViewListener mListViewListener;
    /**
     * Last raw Y of the gesture; -1 marks that no gesture is in progress.
     */
    private float mLastY = -1;
    /**
     * Pull threshold in pixels, scaled from 50 dp by screen density.
     */
    private int mPullDistance;

    // 头部：高度随下拉变化
    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // 底部：上拉时增加底部留白
    private LinearLayout mFooterView;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    private boolean mShowFoot = true;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // On a density-3 screen the threshold is 150 px.
        mPullDistance = (int) (PULL_DISTANCE_DP * density);
        int pad = (int) (10 * density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // The header starts at height 0, so it is hidden until pulled.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = new TextView(context);
        mHeaderHint.setPadding(pad, pad, pad, pad);
        mHeaderHint.setTextColor(Color.GRAY);
        mHeaderHint.setText("下拉刷新");
        mHeaderView.addView(mHeaderHint);
        // Added as non-selectable, and before any adapter, so it is always list position 0.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER_HORIZONTAL);
        mFooterHint = new TextView(context);
        mFooterHint.setPadding(pad, pad, pad, pad);
        mFooterHint.setTextColor(Color.GRAY);
        mFooterHint.setText("查看更多");
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterHint);
        addFooterView(mFooterView, null, false);
        // Loading starts disabled, so the footer hint is hidden until setPullLoadEnable(true) is
        // called.
        updateFooterVisible();
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses a header that is already pulled out when refresh is turned off.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        updateFooterVisible();
    }

    /**
     * 是否显示底部的“查看更多”（没有更多数据时隐藏）
     */
    public void setIsShowFoot(boolean show) {
        mShowFoot = show;
        updateFooterVisible();
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls are harmless.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    private boolean footerEnabled() {
        return mEnablePullLoad && mShowFoot;
    }

    private void updateFooterVisible() {
        mFooterHint.setVisibility(footerEnabled() ? View.VISIBLE : View.GONE);
        // Any pull in progress is also reset whenever footer visibility is recomputed.
        setFooterPull(0);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        // Clamped at 0, because an upward drag on the header gives a negative height.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void setFooterPull(int pull) {
        // The footer pull is shown as bottom padding, so it leaves empty space below the hint.
        mFooterView.setPadding(0, 0, 0, Math.max(0, pull));
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHint.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Blocks a second load while one is running, and blocks loading while the footer is
        // hidden; both taps and pulls go through this guard.
        if (!footerEnabled() || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Picks up a gesture whose DOWN never reached this method, so the first delta is not taken
        // from a stale value.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int headerHeight = mHeaderView.getLayoutParams().height;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RATIO));
                    mHeaderHint.setText(mHeaderView.getLayoutParams().height > mPullDistance ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to the top while the header resizes.
                    setSelection(0);
                    // Consumes the move, so the list does not also scroll.
                    return true;
                }
                int footerPull = mFooterView.getPaddingBottom();
                if (footerEnabled() && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    setFooterPull((int) (footerPull - deltaY / OFFSET_RATIO));
                    mFooterHint.setText(mFooterView.getPaddingBottom() > mPullDistance ? "松开载入更多" : "查看更多");
                }
                break;
            // Handles UP, CANCEL and any other action as a release.
            default:
                // 松手
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
                    if (mHeaderView.getLayoutParams().height > mPullDistance) {
                        // Holds the header at the threshold height while the refresh runs;
                        // stopRefresh collapses it.
                        setHeaderHeight(mPullDistance);
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mFooterView.getPaddingBottom() > 0) {
                    // Read before the padding is reset, since the reset would erase the pulled
                    // distance.
                    boolean load = mFooterView.getPaddingBottom() > mPullDistance;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Every event still reaches ListView except header drags, which returned early.
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新/加载更多回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
