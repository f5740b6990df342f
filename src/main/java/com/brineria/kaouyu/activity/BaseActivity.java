/*
 * Base for every screen. onCreate registers the activity with LocalApplication, sets the layout
 * from getLayoutId and lets xUtils ViewUtils inject the annotated views and click handlers.
 * onPostCreate then calls initParams, after the subclass's own onCreate has finished. onDestroy
 * unregisters the activity. showWaitDialog builds and shows a progress dialog and routes its
 * cancel to the overridable onCancelDialog hook, along with the caller's tag.
 */
package com.brineria.kaouyu.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;
import com.brineria.kaouyu.application.LocalApplication;

/**
 * 所有界面的基类：加载getLayoutId()的布局，注入@ViewInject控件和@OnClick事件；
 * 子类onCreate执行完后（onPostCreate）再调用initParams()，它可读子类onCreate里取的Intent参数
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalApplication.getInstance().addActivity(this);
        // Injection looks up the annotated view ids in the content view, so the layout has to be
        // set before inject runs.
        setContentView(getLayoutId());
        ViewUtils.inject(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalApplication.getInstance().removeActivity(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initParams();

    /**
     * 显示等待框；可取消时，取消后回调onCancelDialog(dialog, tag)
     */
    public Dialog showWaitDialog(String msg, boolean cancelable, final Object tag) {
        final ProgressDialog waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(msg);
        waitDialog.setCancelable(cancelable);
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // The tag the caller passed comes back here, so a subclass can tell which wait
                // dialog was cancelled.
                onCancelDialog(waitDialog, tag);
            }
        });
        waitDialog.show();
        // The dialog field is not assigned here; callers such as FirmOrderActivity store the
        // returned dialog themselves so they can dismiss it later.
        return waitDialog;
    }

    /**
     * Empty default; subclasses override it to react to a cancelled wait dialog.
     */
    public void onCancelDialog(Dialog dialog, Object tag) {
    }

    /**
     * Empty default hook; nothing in this class calls it.
     */
    public void onButtonClicked(Dialog dialog, int position, Object tag) {
    }
}
