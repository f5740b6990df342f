/*
 * Shows the listening-practice task summary and sends the user to the next step of that practice.
 * On each resume, initParams reads a cached flag. A value of "1" makes getTask send a signed POST,
 * and its success callback hands the response's data object to initData to fill the task panel. A
 * value of "0" shows the no-diagnosis tips instead. The click handler routes the start button by a
 * cached progress code, and both the start button and the error-review link check for Wi-Fi first,
 * offering a dialog to open settings or carry on anyway.
 */
package com.brineria.kaouyu.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brineria.kaouyu.activity.diagnose.DiagnoseListenActivity;
import com.brineria.kaouyu.activity.improve.ImproveListenActivity;
import com.brineria.kaouyu.activity.improve.ImproveListenTips4Activity;
import com.brineria.kaouyu.activity.improve.ImproveListenTips5Activity;
import com.brineria.kaouyu.activity.improve.ImproveListenTipsActivity;
import com.brineria.kaouyu.activity.self.error.ErrorsListenActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.NetUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.text.ParseException;

public class ImproveListenFragment extends LazyFragment {

    @ViewInject(R.id.start_task_bt)
    private Button start_task_bt;//开始任务按钮
    @ViewInject(R.id.go_diagnose_bt)
    private Button go_diagnose_bt;//去诊断按钮
    @ViewInject(R.id.task_info_ll)
    private LinearLayout task_info_ll;//任务信息布局
    @ViewInject(R.id.undiagnose_tips_ll)
    private LinearLayout undiagnose_tips_ll;//未开始任务提示语布局
    @ViewInject(R.id.position_tv)
    private TextView position_tv;//距离任务提示
    @ViewInject(R.id.position)
    private TextView position;//位置
    @ViewInject(R.id.unfinish_task_no)
    private TextView unfinish_task_no;//未完成的任务数量
    @ViewInject(R.id.finish_num_tv)
    private TextView finish_num_tv;//已完成的待办任务数量
    @ViewInject(R.id.days)
    private TextView days;//剩余天数
    @ViewInject(R.id.accuracy)
    private TextView accuracy;//正确率
    @ViewInject(R.id.error_tv)
    private TextView error_tv;//错题查看
    /**
     * Filled from SharedUtils when the view is created; no other code in this class reads it.
     */
    String level;//级别

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        level = SharedUtils.getLevel(getActivity().getApplicationContext());//获取级别
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Only the readiness guard runs here; the panel is loaded from onResume through initParams
        // instead.
        if (!isPrepared || !isVisible) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a task or diagnosis screen refetches the task
        // and refreshes the counts.
        initParams();
        Log.e("111","onResume--->ImproveListenFragment");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_improve_listen;
    }

    @Override
    protected void initParams() {
        String ifhsstask = SharedUtils.getIfHasListenTask(getActivity());//缓存是否拥有听力待办任务
        // Any value other than "1" or "0" leaves both layouts as they were.
        if (ifhsstask.equals("1")){
            getTask();
        }else if (ifhsstask.equals("0")){
            task_info_ll.setVisibility(View.GONE);
            undiagnose_tips_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler serves all three views; the branch is picked by the clicked view's id.
     */
    @OnClick({R.id.start_task_bt,R.id.go_diagnose_bt,R.id.error_tv})
    public void viewoOnClick(View v){
        int id=v.getId();//根据id判断按钮，分别做不同的响应
        if(id==R.id.start_task_bt){
            // On Wi-Fi the routing runs at once; on any other network it runs only if the user
            // taps the ignore button in the dialog.
            if (NetUtils.isWifi(getActivity().getApplicationContext())){
                String process= SharedUtils.getImproveListenProcess(getActivity());
                // With no stored progress, the tap does nothing.
                if (process!=null) {
                    if (process.equals("1")) {
                        Intent intent = new Intent(getActivity(), ImproveListenActivity.class);
                        startActivity(intent);
                    } else if (process.equals("6")) {
                        Intent intent = new Intent(getActivity(), ImproveListenTips4Activity.class);
                        startActivity(intent);
                    }  else if (process.equals("7")) {
                        Intent intent = new Intent(getActivity(), ImproveListenTips5Activity.class);
                        startActivity(intent);
                    } else {
                        // Any other code, including "0", is rewritten to "0" before the first tips
                        // screen opens, so an unknown stored value is reset.
                        SharedUtils.putImproveListenProcess(getActivity(), "0");
                        Intent intent = new Intent(getActivity(), ImproveListenTipsActivity.class);
                        startActivity(intent);
                    }
                }
            }else {
                // The first button leads to system settings, and the ignore button goes on to the
                // task anyway.
                BaseDialog.getDialog(context, "建议在wifi环境下使用", null, null, "打开wifi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // API levels above 10 open the general settings screen, and older ones
                        // open the wireless settings screen.
                        if (Build.VERSION.SDK_INT > 10) {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS),0);
                        } else {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS),0);
                        }
                    }
                }, "忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Re-reads the progress when the button is tapped and repeats the same
                        // code-to-screen routing as the Wi-Fi path above.
                        String process= SharedUtils.getImproveListenProcess(getActivity());
                        if (process!=null) {
                            if (process.equals("1")) {
                                Intent intent = new Intent(getActivity(), ImproveListenActivity.class);
                                startActivity(intent);
                            } else if (process.equals("6")) {
                                Intent intent = new Intent(getActivity(), ImproveListenTips4Activity.class);
                                startActivity(intent);
                            }  else if (process.equals("7")) {
                                Intent intent = new Intent(getActivity(), ImproveListenTips5Activity.class);
                                startActivity(intent);
                            } else {
                                SharedUtils.putImproveListenProcess(getActivity(), "0");
                                Intent intent = new Intent(getActivity(), ImproveListenTipsActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }).show();
            }
        }else if(id==R.id.go_diagnose_bt){
            // The diagnosis screen opens with no network check.
            Intent intent = new Intent(getActivity(), DiagnoseListenActivity.class);
            startActivity(intent);
        }else if(id==R.id.error_tv){
            if (NetUtils.isWifi(getActivity().getApplicationContext())){
                Intent intent = new Intent(getActivity(), ErrorsListenActivity.class);
                startActivity(intent);
            }else {
                // Same settings-or-ignore dialog as the start button, but ignoring opens the error
                // review directly.
                BaseDialog.getDialog(context, "建议在wifi环境下使用", null, null, "打开wifi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(Build.VERSION.SDK_INT>10){
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS),0);
                        }else{
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS),0);
                        }
                    }
                }, "忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ErrorsListenActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        }
    }

    /**
     * Builds the request body from the stored unionid, a random r, the current time in
     * milliseconds, and a passwordCode derived by HttpUtils.MakeCode from r and that time. For
     * example, Math.random() returning 0.4567 gives r = 456.
     */
    void getTask() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getTask");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());//获取微信唯一识别码
        params.addBodyParameter("unionid", unionid);
        // Math.random() is in [0, 1), so r is an integer from 0 to 999.
        int x = (int) (1000 * Math.random());
        params.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", "" + time);
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        // The call is asynchronous, so the panel is only updated later in onSuccess; a transport
        // failure just shows the library's message as a long toast.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/item.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastMaker.showLongToast(message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("听力getTask", JSON.parseObject(responseInfo.result).toString());
                        // A flag of -1 in the response marks a server-side failure, and its err
                        // text is shown instead of updating the panel.
                        if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)){//判断请求是否失败
                            ToastMaker.showLongToast(JSON.parseObject(responseInfo.result).get("err").toString());//失败，提示错误信息
                        }else if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)){//判断请求是否失败
                            ToastMaker.showLongToast(JSON.parseObject(responseInfo.result).get("err").toString());//失败，提示错误信息
                        }else {
                            // The data value is turned back into a string and parsed again in
                            // initData; a missing or empty value leaves the panel untouched.
                            if (JSON.parseObject(responseInfo.result).get("data") != null) {
                                String data = JSON.parseObject(responseInfo.result).get("data").toString();
                                if (!data.equals("")) {
                                    initData(data);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    /**
     * Fills the task panel from the data JSON, where each of levelidArr, plan, task and taskNum is
     * optional.
     */
    private void initData(String data){
        // The response can arrive after the fragment has left its activity, and then nothing is
        // updated.
        if (getActivity() == null) {
            return;
        }
        // Getting data at all means a task exists, so the panel replaces the tips.
        task_info_ll.setVisibility(View.VISIBLE);
        undiagnose_tips_ll.setVisibility(View.GONE);
        if (JSON.parseObject(data).get("levelidArr")!=null){
            String levelidArr=JSON.parseObject(data).get("levelidArr").toString();//听力知识点
            JSONObject levelidArr_jb=JSON.parseObject(levelidArr);
            position.setText(levelidArr_jb.get("position").toString());
        }
        if (JSON.parseObject(data).get("plan")!=null){
            String plan=JSON.parseObject(data).get("plan").toString();//计划任务
            JSONObject plan_jb=JSON.parseObject(plan);
            String end_time_str = plan_jb.getString("end_time");//结束时间
            if (end_time_str!=null&&!end_time_str.equals("")){
                Long time=System.currentTimeMillis();//当前时间
                // end_time is taken as seconds and scaled to milliseconds to match
                // currentTimeMillis, so "86400" becomes 86400000.
                Long end_time=Long.parseLong(end_time_str)*1000L;//结束时间转为long
                try {
                    // If JDateKit throws ParseException, the trace is printed and the days label
                    // keeps its earlier text.
                    days.setText(JDateKit.daysBetween(time,end_time)+"天");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                // An empty or missing end_time inside a present plan shows the unknown text.
                days.setText("未知");
            }
        }
        // The defaults of 1 mean that without task and taskNum the panel shows 0 finished, 1
        // unfinished and task NO.1.
        Integer task_no=1;
        Integer task_num=1;
        if (JSON.parseObject(data).get("task")!=null){
            String task=JSON.parseObject(data).get("task").toString();//任务信息
            JSONObject task_jb=JSON.parseObject(task);
            accuracy.setText(task_jb.get("accuracy").toString()+"%");
            task_no=Integer.parseInt(task_jb.get("task_no").toString());//获取待完成任务no
        }
        if (JSON.parseObject(data).get("taskNum")!=null){
            String task_num_str=JSON.parseObject(data).get("taskNum").toString();//任务总数量
            task_num=Integer.parseInt(task_num_str);
        }
        // task_no is the next task to do, so with task_no 3 and taskNum 10 this shows 2 finished,
        // 8 unfinished, and the button reads NO.3.
        finish_num_tv.setText(""+(task_no-1));//已完成的待办任务数量
        unfinish_task_no.setText(""+(task_num-task_no+1));//未完成的任务数量
        start_task_bt.setText("开始任务NO."+task_no);
        // This reads the cached task content, not the fresh response; the sentinel string means
        // nothing is cached.
        String data1=SharedUtils.getIfHasListenTaskContent(getActivity());//缓存听力待办任务
        if (data1!=null&&!data1.equals("暂无信息")) {
            // The cast expects levelidArr to be a JSON object; only the four id values tested
            // below set the distance hint, and other ids leave it unchanged.
            JSONObject jb=(JSONObject)JSON.parseObject(data1).get("levelidArr");
            if (jb!=null){
                if (jb.get("id").toString().equals("12")||jb.get("id").toString().equals("16")){
                    position_tv.setText("距离"+jb.get("position").toString()+"任务");
                }else if (jb.get("id").toString().equals("11")||jb.get("id").toString().equals("15")){
                    position_tv.setText("距离"+jb.get("position").toString()+"任务");
                }
            }
        }
    }

}
