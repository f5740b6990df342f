/*
 * Shows a listening-practice tip screen and keeps listening progress in shared preferences through
 * SharedUtils. Opening the screen stores the process value "6". Pressing bt1 resets the process to
 * "1", the part data to a placeholder text and the part position to "-1", then starts
 * ImproveListenActivity and closes; the back button only closes.
 */
package com.brineria.kaouyu.activity.improve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.util.SharedUtils;

/**
 * 听力练习提示类
 */
public class ImproveListenTips4Activity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;//顶部返回键
    @ViewInject(R.id.bt1)
    private Button bt1;//进入听力练习

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, so the value is saved as soon as the screen is created,
        // even if the user leaves without pressing bt1.
        SharedUtils.putImproveListenProcess(ImproveListenTips4Activity.this,"6");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_listen_start_tips4;
    }

    @Override
    protected void initParams() {

    }

    @OnClick({R.id.cancel_ll, R.id.bt1})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.bt1:
                // All three values are written before ImproveListenActivity starts, so the reset
                // is already in place when it opens.
                SharedUtils.putImproveListenProcess(ImproveListenTips4Activity.this,"1");
                SharedUtils.putImproveListenPartData(ImproveListenTips4Activity.this,"暂无信息");
                SharedUtils.putImproveListenPartPostion(ImproveListenTips4Activity.this,"-1");
                Intent intent = new Intent(ImproveListenTips4Activity.this, ImproveListenActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
