/*
 * Screen that shows the installed version name, read from the package manager for this app's own
 * package. It has a close control that finishes the activity.
 */
package com.brineria.kaouyu.upgrade.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;

/**
 * 版本信息：显示当前安装的版本名
 */
public class UpdateVersionActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;//版本名

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_version;
    }

    @Override
    protected void initParams() {
        try {
            // Flag 0 requests no extra package data. A NameNotFoundException leaves version_tv
            // with its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version_tv.setText("当前版本：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            default:
                break;
        }
    }
}
