/*
 * Shows the summary screen at the end of the word-improvement task. initParams reads the stored
 * task-end JSON, fills the added and total vocabulary counts, and picks buttons from the "taskNum"
 * extra. When taskNum is "4", it first posts a getPlan request; the callback records whether a
 * words task exists, resets the stored process to "0", and compares vocabulary with num to choose
 * the message and which buttons show. Both buttons reset the stored part-3 progress before moving
 * to part 1 or the diagnosis listening screen.
 */
package com.brineria.kaouyu.activity.improve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.diagnose.DiagnoseListenActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

/**
 * 单词提分任务结束后的提示页面
 *
 */
public class ImproveWordsTips5Activity extends BaseActivity {

    /**
     * Receives the "addVoc" value from the stored task-end data.
     */
    @ViewInject(R.id.addVoc)
    private TextView addVoc;

    /**
     * Receives the "vocabulary" value, which is also compared against "num" after the plan
     * request.
     */
    @ViewInject(R.id.vocabulary)
    private TextView vocabulary;

    @ViewInject(R.id.bt1)
    private Button bt1;

    @ViewInject(R.id.bt2)
    private Button bt2;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;



    @ViewInject(R.id.tips_tv)
    private TextView tips_tv;

    /**
     * Read from the intent extras; "4" sends the plan request, and any other non-empty value
     * reveals the restart button.
     */
    private String taskNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records process "7" in shared storage before the base class setup runs.
        SharedUtils.putImproveWordsProcess(this, "7");
        super.onCreate(savedInstanceState);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_start_tips5;
    }

    @Override
    protected void initParams() {

        // When nothing is stored, or only the placeholder "暂无信息", no field is filled and the
        // button visibility is left as in the layout.
        String data = SharedUtils.getImproveWordsTaskEndData(this);
        if(!(data==null||data.equals("暂无信息"))){
            JSONObject jb = JSON.parseObject(data);
            addVoc.setText(jb.get("addVoc").toString());
            vocabulary.setText(jb.get("vocabulary").toString());

            Intent intent = getIntent();
            taskNum = intent.getExtras().getString("taskNum");

            // A null or empty taskNum leaves both buttons untouched; for "4", the server response
            // decides the buttons.
            if(taskNum!=null&&!taskNum.equals("")){
                if(taskNum.equals("4")){
                    getWordPlan(jb);
                } else {
                    bt1.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @OnClick(value = {R.id.cancel_ll, R.id.bt1,R.id.bt2})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            // Restarting sets the process to "1", replaces the part-3 data with the placeholder
            // and the position with "-1", then opens part 1 and closes this screen.
            case R.id.bt1: {//再次开始单词提分任务
                SharedUtils.putImproveWordsProcess(ImproveWordsTips5Activity.this, "1");
                SharedUtils.putImproveWordsPart3Data(ImproveWordsTips5Activity.this, "暂无信息");
                SharedUtils.putImproveWordsPart3Postion(ImproveWordsTips5Activity.this, "-1");
                Intent intent = new Intent(ImproveWordsTips5Activity.this, ImproveWordsPart1Activity.class);
                startActivity(intent);
                finish();
            }
                break;
            case R.id.bt2:{//重新诊断


                    // Re-diagnosing resets the process to "0" and clears the same part-3 state
                    // before opening the listening diagnosis.
                    SharedUtils.putImproveWordsProcess(ImproveWordsTips5Activity.this, "0");
                    SharedUtils.putImproveWordsPart3Data(ImproveWordsTips5Activity.this, "暂无信息");
                    SharedUtils.putImproveWordsPart3Postion(ImproveWordsTips5Activity.this, "-1");

                    Intent intent = new Intent(ImproveWordsTips5Activity.this, DiagnoseListenActivity.class);
                    startActivity(intent);

                finish();

    }
        break;

    }

}

    /**
     * Builds the signed POST body from unionid, a random number r and the current time, with
     * passwordCode derived from both. jb is captured so the callback can compare its vocabulary
     * and num.
     */
    void getWordPlan(final JSONObject jb){
        //params

        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getPlan");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        // Math.random() is in [0,1), so r is an integer from 0 to 999.
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", time + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

//访问网络
        LocalApplication
                .getInstance()
                .httpUtils
                .send(HttpRequest.HttpMethod.POST, "http://api.learning.example/voc.php", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastMaker.showLongToast(arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("词汇getWordPlan", com.alibaba.fastjson.JSON.parseObject(arg0.result).toString());
                       // When flag matches -1, only the err message is shown; the task flag, the
                       // process reset and the tip text are all skipped.
                       if (JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1)) {

                    ToastMaker.showLongToast(JSON.parseObject(arg0.result).get("err").toString());

                } else {
                            if ((JSON.parseObject(arg0.result).get("data") != null)) {

                        // With non-empty data, tag "0" stores the task flag "1" together with the
                        // raw data string, and any other tag stores "0". A null tag leaves the
                        // stored flag unchanged.
                        if ((!JSON.parseObject(arg0.result).get("data").toString().equals("")) && (!JSON.parseObject(arg0.result).get("data").toString().equals("[]"))) {

                            if ((JSON.parseObject(arg0.result).get("tag") != null)) {
//有任务，进入单词提分计划
                                if (JSON.parseObject(arg0.result).get("tag").toString().equals("0")) {

                                    SharedUtils.putIfHasWordsTask(ImproveWordsTips5Activity.this, "1");
                                    SharedUtils.putIfHasWordsTaskContent(ImproveWordsTips5Activity.this, JSON.parseObject(arg0.result).get("data").toString());


                                } else {//无任务


                                    SharedUtils.putIfHasWordsTask(ImproveWordsTips5Activity.this, "0");

                                }
                            }
                        } else {

                            // With empty data, tag "2" also shows the server's err text, and any
                            // non-null tag stores flag "0".
                            if ((JSON.parseObject(arg0.result).get("tag") != null)) {
                                if (JSON.parseObject(arg0.result).get("tag").toString().equals("2")) {

                                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());

                                }

                                SharedUtils.putIfHasWordsTask(ImproveWordsTips5Activity.this, "0");

                            }
                        }
                    }
                    SharedUtils.putImproveWordsProcess(ImproveWordsTips5Activity.this, "0");
                    // Both values must parse as integers. For example, vocabulary 3200 and num
                    // 3500 gives the shortfall tip, shows the re-diagnose button and hides
                    // restart. Vocabulary 3600 gives the congratulation text with both buttons
                    // hidden.
                    if (Integer.parseInt(jb.get("vocabulary").toString()) < Integer.parseInt(jb.get("num").toString())) {

                        tips_tv.setVisibility(View.VISIBLE);
                        tips_tv.setText("小鱿温馨提醒：您在学习的过程中，没有付出十二万分的努力，导致您的任务已经完成，但是目标却没有达到（效果也是杠杠的），建议诊断后，继续提分！");

                        bt2.setVisibility(View.VISIBLE);
                        bt1.setVisibility(View.GONE);


                    } else {
                                tips_tv.setVisibility(View.VISIBLE);
                                tips_tv.setText("恭喜您，您的单词提分任务已经完成，进行其他模块的提分。");

                        bt2.setVisibility(View.GONE);
                                bt1.setVisibility(View.GONE);


                    }

                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }
}
