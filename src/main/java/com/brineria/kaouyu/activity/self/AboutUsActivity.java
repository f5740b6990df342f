/*
 * Shows a static about page from its layout, and closes itself when the cancel area is tapped.
 */
package com.brineria.kaouyu.activity.self;

import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;

/**
 * @desc 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initParams() {

    }


    /**
     * xUtils binds this handler to cancel_ll, and the id check keeps finish() tied to that view
     * alone.
     */
    @OnClick(R.id.cancel_ll)
    public void viewOnClick(View view){
        if(view.getId() == R.id.cancel_ll)
          finish();
    }


}
