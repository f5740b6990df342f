/*
 * Shows a tips screen that records stage marker "6" as soon as it is created. Its button sets the
 * marker back to "1", writes the placeholder value over the third stage's saved data and sets that
 * stage's position to -1. It then opens ImproveWordsPart1Activity and closes itself, so the cycle
 * of stages starts again. Cancel only closes the screen.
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

public class ImproveWordsTips4Activity extends BaseActivity
{
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_improve_start_tips4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Written before super.onCreate, so the marker is stored even if the user leaves straight
        // away with cancel.
        SharedUtils.putImproveWordsProcess(ImproveWordsTips4Activity.this, "6");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initParams()
    {

    }
    @OnClick({R.id.cancel_ll,R.id.bt1})
    public void viewoOnClick(View view)
    {

        switch (view.getId())
        {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.bt1:
                SharedUtils.putImproveWordsProcess(this, "1");
                SharedUtils.putImproveWordsPart3Data(this,"暂无信息");
                SharedUtils.putImproveWordsPart3Postion(this,"-1");
                Intent intent = new Intent(this,ImproveWordsPart1Activity.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
