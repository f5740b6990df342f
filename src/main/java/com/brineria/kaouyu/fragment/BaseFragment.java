/*
 * Base for fragments that inflate the layout from getLayoutId() and let xUtils ViewUtils fill
 * annotated fields and click handlers. It then runs a setup hook, which by default calls
 * initParams.
 */
package com.brineria.kaouyu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.brineria.kaouyu.activity.BaseActivity;

/**
 * 碎片基类：加载getLayoutId()的布局，注入控件和事件，再调用initParams()
 */
public abstract class BaseFragment extends Fragment {
    protected Dialog dialog;
    protected Context context;
    protected Typeface tf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        // Injection must run before onViewInjected, so that initParams can use the annotated view
        // fields without them being null.
        ViewUtils.inject(this, view);
        onViewInjected();
        return view;
    }

    /**
     * Package-private hook so that LazyFragment can replace the initParams step with its own
     * loading.
     */
    void onViewInjected() {
        initParams();
    }

    protected abstract int getLayoutId();

    protected abstract void initParams();

    public Dialog showWaitDialog(String msg, boolean cancelable, Object tag) {
        // Delegates to the host activity. Throws ClassCastException if the fragment is attached to
        // an activity that is not a BaseActivity.
        return ((BaseActivity) getActivity()).showWaitDialog(msg, cancelable, tag);
    }
}
