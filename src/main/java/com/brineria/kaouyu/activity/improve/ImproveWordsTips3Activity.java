/*
 * Shows the tips screen that ImproveWordsPart2Activity opens after its last word is answered. Its
 * button sets the stage marker to "5", writes the placeholder value over the second stage's saved
 * word list and sets that stage's position to -1. A later second stage therefore rebuilds its list
 * from the database and starts on the first page. The button then opens ImproveWordsPart3Activity
 * and closes this screen, while cancel only closes it and leaves the marker unchanged.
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

public class ImproveWordsTips3Activity extends BaseActivity
{
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.bt1)
    private Button bt1;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_improve_start_tips3;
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
    @OnClick({R.id.cancel_ll,R.id.bt1})
    public void viewoOnClick(View view)
    {

        switch (view.getId())
        {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.bt1:
                SharedUtils.putImproveWordsProcess(this, "5");
                SharedUtils.putImproveWordsPart2Data(this,"暂无信息");
                SharedUtils.putImproveWordsPart2Postion(this,"-1");
                Intent intent = new Intent(this,ImproveWordsPart3Activity.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
