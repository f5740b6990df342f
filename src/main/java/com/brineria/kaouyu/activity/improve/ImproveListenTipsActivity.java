/*
 * Start screen for the listening improvement task. The back button finishes. The start button
 * stores process "1", resets the saved part data and part position, then opens
 * ImproveListenActivity and closes itself.
 */
package com.brineria.kaouyu.activity.improve;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.util.SharedUtils;

/**
 * 提示页面，开始听力提分任务
 */
public class ImproveListenTipsActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;//顶部返回键
    @ViewInject(R.id.bt1)
    private Button bt1;//开始听力提分

    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_listen_tips;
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
                // 进入听力练习，从第一题开始（ImproveListenActivity 自己领取任务）
                SharedUtils.putImproveListenProcess(ImproveListenTipsActivity.this, "1");
                // The placeholder text and position "-1" clear any part left over from an earlier
                // run, the same reset values the re-diagnose path in ImproveListenTips5Activity
                // writes.
                SharedUtils.putImproveListenPartData(ImproveListenTipsActivity.this, "暂无信息");
                SharedUtils.putImproveListenPartPostion(ImproveListenTipsActivity.this, "-1");
                Intent intent = new Intent(ImproveListenTipsActivity.this, ImproveListenActivity.class);
                startActivity(intent);
                // Finishing here means backing out of the practice screen skips this tips page.
                finish();
                break;
            default:
                break;
        }
    }
}
