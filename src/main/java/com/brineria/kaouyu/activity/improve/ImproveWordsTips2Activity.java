/*
 * Shows the tips screen that opens the second word stage. Its start button sets the stage marker
 * to "3", writes the placeholder value over the first stage's saved data and sets its position to
 * -1. It then opens ImproveWordsPart2Activity and closes itself. The marker must be written before
 * the launch, because ImproveWordsPart2Activity builds its quiz only when it reads "3". Cancel
 * only closes the screen and leaves the marker unchanged.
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

public class ImproveWordsTips2Activity extends BaseActivity
{
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.bt2)
    private Button bt2;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_improve_start_tips2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initParams()
    {

    }
    @OnClick({R.id.cancel_ll,R.id.bt2})
    public void viewoOnClick(View view)
    {

        switch (view.getId())
        {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.bt2:
                SharedUtils.putImproveWordsProcess(this, "3");
                SharedUtils.putImproveWordsPart1Data(this,"暂无信息");
                SharedUtils.putImproveWordsPart1Postion(this,"-1");
                Intent intent = new Intent(this,ImproveWordsPart2Activity.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
