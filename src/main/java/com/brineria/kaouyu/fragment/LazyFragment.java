/*
 * Calls lazyLoad after view injection and again each time the fragment becomes visible. It records
 * isPrepared and isVisible for lazyLoad to check.
 */
package com.brineria.kaouyu.fragment;

/**
 * 懒加载碎片：视图注入完成(isPrepared)且对用户可见(isVisible)时才调用lazyLoad()加载数据
 */
public abstract class LazyFragment extends BaseFragment {
    protected boolean isVisible;
    protected boolean isPrepared;

    @Override
    void onViewInjected() {
        isPrepared = true;
        isVisible = getUserVisibleHint();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // This can run before onCreateView, while isPrepared is still false, and can run
            // several times. Because of this, lazyLoad must check both flags itself.
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
