/*
 * Final screen of the listening improvement plan. Before the base onCreate runs, it records
 * process "7" through SharedUtils. The back button just finishes. The re-diagnose button resets
 * the stored process to "0", the part data to the placeholder text and the part position to "-1",
 * then opens DiagnoseListenActivity and finishes.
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
import com.brineria.kaouyu.activity.diagnose.DiagnoseListenActivity;
import com.brineria.kaouyu.util.SharedUtils;

/**
 * 听力提分计划完成后的提示页面
 */
public class ImproveListenTips5Activity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;//顶部返回键
    @ViewInject(R.id.bt1)
    private Button bt1;//重新诊断

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 记录进程：计划已完成，再次进入提分时回到本页
        SharedUtils.putImproveListenProcess(ImproveListenTips5Activity.this, "7");
        // Because the write comes before super.onCreate, the process value is stored before the
        // layout is loaded and the views are injected.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_listen_tips5;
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
                // These three writes clear the stored plan state together, so a later entry no
                // longer lands on this completed page.
                SharedUtils.putImproveListenProcess(ImproveListenTips5Activity.this, "0");
                SharedUtils.putImproveListenPartData(ImproveListenTips5Activity.this, "暂无信息");
                SharedUtils.putImproveListenPartPostion(ImproveListenTips5Activity.this, "-1");
                Intent intent = new Intent(ImproveListenTips5Activity.this, DiagnoseListenActivity.class);
                startActivity(intent);
                // Finishing drops this page from the back stack, so pressing back from the
                // diagnosis screen does not return here.
                finish();
                break;
            default:
                break;
        }
    }
}
