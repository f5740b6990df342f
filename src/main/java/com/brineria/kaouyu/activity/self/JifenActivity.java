/*
 * Shows the point value passed in the point Intent extra. When that extra is missing, the text
 * view keeps its layout default. The close button only finishes the activity.
 */
package com.brineria.kaouyu.activity.self;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;

/**
 * 我的积分：显示 SelfFragment 传入的积分 point
 */
public class JifenActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.point_tv)
    private TextView point_tv;//积分

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jifen;
    }

    @Override
    protected void initParams() {
        // Read as a String extra, so a sender that stores the point as a number yields null here.
        String point = getIntent().getStringExtra("point");
        if (point != null) {
            point_tv.setText(point);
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
