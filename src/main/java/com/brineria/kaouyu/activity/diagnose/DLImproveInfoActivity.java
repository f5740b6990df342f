/*
 * Shows a listening score-improvement plan built from a JSON string passed in the intent extra
 * "data", then asks the server for the current plan. initParams fills the exam and end dates, the
 * target level text and the task count, and parses low_num. Only after that does initImproveDetail
 * build improvement rows, using low_num as the target percentage. getItemPlan then posts a getPlan
 * request and records in SharedUtils whether a listening task exists and, if so, its content. The
 * start button opens ImproveListenActivity and cancel closes the screen.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.brineria.kaouyu.activity.improve.ImproveListenActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.ListenReportDetail;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

public class DLImproveInfoActivity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;

    @ViewInject(R.id.improve_detail_ll)
    private LinearLayout improve_detail_ll;
    @ViewInject(R.id.start_improve_bt)
    private Button start_improve_bt;

    private String level;
    private String exm_time;
    @ViewInject(R.id.exm_time_tv)
    private TextView exm_time_tv;
    private String end_time;
    @ViewInject(R.id.end_time_tv)
    private TextView end_time_tv;
    @ViewInject(R.id.task_num_tv)
    private TextView task_num_tv;
    @ViewInject(R.id.level_tv)
    private TextView level_tv;

    private String task_num_info;
    private String level_info;
    /**
     * Target percentage parsed from levelidArr.low_num. It stays 0 when levelidArr is missing;
     * then initImproveDetail adds no row for categories with a positive accuracy sum and shows 0%
     * for the others.
     */
    private int low_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dl_improve_tips;
    }

    @Override
    protected void initParams() {
        level = SharedUtils.getLevel(DLImproveInfoActivity.this);

        Intent intent = getIntent();
        // getExtras() is null when the launching intent carries no extras, so callers must put a
        // "data" extra; a null or empty string only shows the failure toast.
        String data = intent.getExtras().getString("data");
        if(data!=null && !data.equals("") ){
            exm_time = JSON.parseObject(data).getString("exm_time");
            // Timestamps arrive as seconds and are multiplied by 1000 to get milliseconds before
            // formatting; a missing or non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            exm_time= JDateKit.convert2String(Long.parseLong(exm_time)*1000,"yyyy-MM-dd");
            exm_time_tv.setText(exm_time);

            end_time = JSON.parseObject(data).getString("end_time");
            end_time= JDateKit.convert2String(Long.parseLong(end_time)*1000,"yyyy-MM-dd");
            end_time_tv.setText(end_time);

            JSONObject jb = (JSONObject) JSON.parseObject(data).get("levelidArr");
            if(jb!=null){
                // Ids "12" and "16" show an open range, e.g. position P with low_num 70 gives
                // "P(70%以上)". Ids "11" and "15" show a span from low_num to up_num, e.g.
                // "P(60%-70%)". Any other id leaves level_tv as laid out.
                if(jb.get("id").toString().equals("12") || jb.get("id").toString().equals("16")){
                    level_tv.setText(jb.get("position").toString()+"("+jb.get("low_num").toString()+"%以上)");
                }else if(jb.get("id").toString().equals("11") || jb.get("id").toString().equals("15")){
                    level_tv.setText(jb.get("position").toString()+"("+jb.get("low_num").toString()+"%-"+jb.get("up_num").toString()+"%)");
                }
                // low_num is taken for every id and must be set before initImproveDetail below,
                // since it is the target each category is compared with.
                low_num = Integer.parseInt(jb.get("low_num").toString());
            }


            if(JSON.parseObject(data).get("pos")!=null){
                // Rows are built only when pos parses to a non-empty list; otherwise
                // improve_detail_ll gets no rows.
                List<ListenReportDetail> listenReportDetailList = JSON.parseArray(JSON.parseObject(data).get("pos").toString(),ListenReportDetail.class);
                if(listenReportDetailList!=null && listenReportDetailList.size()>0){
                    this.initImproveDetail(listenReportDetailList);
                }
            }


            task_num_info = JSON.parseObject(data).getString("taskNum");
            task_num_tv.setText(task_num_info);

            // The plan request runs after the screen is filled and does not touch the views set
            // above; its callback only updates SharedUtils or shows a toast.
            getItemPlan();

        }else{
            ToastMaker.showShortToast("获取提分计划详情失败");
        }


    }


    @OnClick({R.id.cancel_ll,R.id.start_improve_bt})
    public void viewoOnClick(View view) {

        switch (view.getId()) {
            case R.id.cancel_ll:
                finish();
                break;

            // Opens ImproveListenActivity and finishes this screen, so Back skips it.
            case R.id.start_improve_bt:
                Intent intent  = new Intent(DLImproveInfoActivity.this,ImproveListenActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }


    /**
     * Sorts the items by ptid into three categories, "31", "43" and "47", dropping "28", "79" and
     * any other id, then adds at most one row per category. Each category's accuracy is averaged
     * with integer division. When low_num is above that average, a row shows the first item's
     * ptname with the gap. A category whose sum is 0, empty ones included, shows its fixed name
     * with the full low_num. The sum check also keeps the division away from a size of 0.
     */
    void initImproveDetail(List<ListenReportDetail> listenReportDetailList){
        List<ListenReportDetail> listenReportDetailList1 = new ArrayList<>();//细节理解
        List<ListenReportDetail> listenReportDetailList2 = new ArrayList<>();//篇章理解
        List<ListenReportDetail> listenReportDetailList3 = new ArrayList<>();//推理分析
        for(int i=0;i<listenReportDetailList.size();i++){
            if(listenReportDetailList.get(i).getPtid().equals("28") || listenReportDetailList.get(i).getPtid().equals("79")){

            }else if(listenReportDetailList.get(i).getPtid().equals("31")){
                listenReportDetailList1.add(listenReportDetailList.get(i));
            }else if(listenReportDetailList.get(i).getPtid().equals("43")){
                listenReportDetailList2.add(listenReportDetailList.get(i));
            }else if(listenReportDetailList.get(i).getPtid().equals("47")){
                listenReportDetailList3.add(listenReportDetailList.get(i));
            }
        }
        int sum1=0;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for(int i=0;i<listenReportDetailList1.size();i++){
            // Accuracy strings must be integers, or Integer.parseInt throws NumberFormatException.
            sum1+=Integer.parseInt(listenReportDetailList1.get(i).getAccuracy());
        }

        LinearLayout itemll;
        TextView t1_tv;
        if(sum1>0){
            // Example: low_num 60 and accuracies "40" and "55" give sum1 95 and an average of 95/2
            // = 47, so the row reads ptname + 提高13%. An average of 60 or more adds no row.
            if(low_num-sum1/listenReportDetailList1.size()>0){
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params; addView then attaches it.
                itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
                t1_tv = (TextView)itemll.findViewById(R.id.t1);
                t1_tv.setText(listenReportDetailList1.get(0).getPtname()+"提高"
                        +(low_num-sum1/listenReportDetailList1.size())+"%");
                improve_detail_ll.addView(itemll);
            }
        }else{
            // Reached when sum1 is 0, meaning there are no "31" items or all of them scored 0, so
            // the full target is shown under a fixed name.
            itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
            t1_tv = (TextView)itemll.findViewById(R.id.t1);
            t1_tv.setText("细节理解提高"
                    +(low_num)+"%");
            improve_detail_ll.addView(itemll);
        }



        // Same rule as the first category, applied to ptid "43" items.
        int sum2=0;
        for(int i=0;i<listenReportDetailList2.size();i++){
            sum2+=Integer.parseInt(listenReportDetailList2.get(i).getAccuracy());
        }
        if(sum2>0){
            if(low_num-sum2/listenReportDetailList2.size()>0){
                itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
                t1_tv = (TextView)itemll.findViewById(R.id.t1);
                t1_tv.setText(listenReportDetailList2.get(0).getPtname()+"提高"
                        +(low_num-sum2/listenReportDetailList2.size())+"%");
                improve_detail_ll.addView(itemll);
            }
        }else{
            itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
            t1_tv = (TextView)itemll.findViewById(R.id.t1);
            t1_tv.setText("篇章理解提高"
                    +(low_num)+"%");
            improve_detail_ll.addView(itemll);
        }



        int sum3=0;
        for(int i=0;i<listenReportDetailList3.size();i++){
            sum3+=Integer.parseInt(listenReportDetailList3.get(i).getAccuracy());
        }
        if(sum3>0){
            if(low_num-sum3/listenReportDetailList3.size()>0){
                itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
                t1_tv = (TextView)itemll.findViewById(R.id.t1);
                t1_tv.setText(listenReportDetailList3.get(0).getPtname()+"提高"
                        +(low_num-sum3/listenReportDetailList3.size())+"%");
                improve_detail_ll.addView(itemll);
            }
        }else{
            itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
            t1_tv = (TextView)itemll.findViewById(R.id.t1);
            t1_tv.setText("推理分析提高"
                    +(low_num)+"%");
            improve_detail_ll.addView(itemll);
        }
    }







    /**
     * 获取听力提分计划/接口查询
     */
    void getItemPlan(){
        // The form body carries func, the stored unionid, a random r from 0 to 999 and the current
        // time in milliseconds. passwordCode is computed by HttpUtils.MakeCode from that same r
        // and date.
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getPlan");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid", unionid);

        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", "" + r);
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", "" + date);
        String passwordCode = HttpUtils.MakeCode(r, date);
        params.addBodyParameter("passwordCode", passwordCode);
        // Sent as an asynchronous POST through the application's shared xUtils HttpUtils instance;
        // results arrive in the callback below.
        LocalApplication.getInstance().httpUtils.send(
                HttpRequest.HttpMethod.POST, "https://api.app.example/item.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure only the library's message is shown, and the stored task
                        // state is left unchanged.
                        ToastMaker.showShortToast(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("听力getPlan", JSON.parseObject(response.result).toString());
                        if(JSON.parseObject(response.result).get("flag") == Integer.valueOf(-1)){
                            ToastMaker.showShortToast(JSON.parseObject(response.result).get("err").toString());
                        }else {
                            // A missing data field stores nothing. An empty string or "[]" stores
                            // "0" only when tag is present. Otherwise tag "0" stores "1" plus the
                            // raw data string as task content, any other tag stores "0", and a
                            // missing tag stores nothing.
                            if(JSON.parseObject(response.result).get("data")!=null ) {
                                if (JSON.parseObject(response.result).get("data").toString().equals("") || JSON.parseObject(response.result).get("data").toString().equals("[]") ) {
                                    if(JSON.parseObject(response.result).get("tag")!=null){
                                        SharedUtils.putIfHasListenTask(DLImproveInfoActivity.this, "0");//没有听力任务
                                    }
                                } else {
                                    if(JSON.parseObject(response.result).get("tag")!=null) {
                                        if (JSON.parseObject(response.result).get("tag").toString().equals("0")) {
                                            SharedUtils.putIfHasListenTask(DLImproveInfoActivity.this, "1");//有听力任务
                                            SharedUtils.putIfHasListenTaskContent(DLImproveInfoActivity.this, JSON.parseObject(response.result).get("data").toString());//听力任务内容
                                        }else{
                                            SharedUtils.putIfHasListenTask(DLImproveInfoActivity.this, "0");//没有听力任务
                                        }
                                    }

                                }
                            }

                        }
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);}
                });
    }





}
