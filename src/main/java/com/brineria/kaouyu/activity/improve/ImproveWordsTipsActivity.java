/*
 * Shows the start tip for the word-improvement task. The start button stores process "1", then
 * opens part 1 and closes this screen, while the cancel area only closes it.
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
 * 提示页面，开始单词提分任务
 *
 */
public class ImproveWordsTipsActivity extends BaseActivity {

    @ViewInject(R.id.start_bt)
    private Button start_bt;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_start_tips;
    }

    /**
     * Nothing to load, because the screen is static layout plus two click targets.
     */
    @Override
    protected void initParams() {

    }

    @OnClick(value = {R.id.cancel_ll, R.id.start_bt})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.start_bt:
                // Writes the process step before starting part 1, so the value is already stored
                // when that screen opens.
                SharedUtils.putImproveWordsProcess(ImproveWordsTipsActivity.this, "1");
                Intent intent = new Intent(ImproveWordsTipsActivity.this, ImproveWordsPart1Activity.class);
                startActivity(intent);
                finish();
                break;
        }
    }


}
