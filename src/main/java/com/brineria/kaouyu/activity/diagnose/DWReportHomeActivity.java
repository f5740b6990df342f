/*
 * Displays the stored vocabulary diagnosis report and routes the user to a next step. onCreate
 * reads the level ("1" or "2") and the report JSON from SharedUtils, then picks the matching
 * string arrays. It shows the estimated vocabulary and the time taken, and styles the page by the
 * report's "vocname" value. The buttons close the screen, open plan setup when no words task is
 * recorded, or fetch the detailed report, store it and replace this screen with the detail screen.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

public class DWReportHomeActivity extends BaseActivity {
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	@ViewInject(R.id.setplan_bt)
	private Button setplan_bt;
	
	@ViewInject(R.id.find_bug_button)
	private Button find_bug_button;
	
	@ViewInject(R.id.other_bt)
	private Button other_bt;
	
	@ViewInject(R.id.title_tv)
	TextView title_tv;
	@ViewInject(R.id.num_tv)
	TextView num_tv;
	@ViewInject(R.id.time_tv)
	TextView time_tv;
	@ViewInject(R.id.info_tv)
	TextView info_tv;
	@ViewInject(R.id.level_tv)
	TextView level_tv;
	
	@ViewInject(R.id.center_rl)
	RelativeLayout center_rl;
	@ViewInject(R.id.bottom_ll)
	LinearLayout bottom_ll;

	
	/**
	 * Duration from the report's "time_exp", read as seconds; getMin and getSec split it for
	 * display.
	 */
	int time_exp_i;
	private String dw_report;
	private String level;
	private String[] cet_level;

	String[] cet_w_level_info;
	String[] cet_w_level_range;
	
	
	/**
	 * The three background arrays are indexed in parallel: indexes 0 to 3 match the four vocname
	 * branches in onCreate, in order.
	 */
	int [] center_rl_bgs={R.drawable.diagnose_center_gw,
			R.drawable.diagnose_center_wx,
			R.drawable.diagnose_center_aq,
			R.drawable.diagnose_center_sy};
	int [] level_tv_bgs={R.drawable.diagnose_center_cir_gw,
			R.drawable.diagnose_center_cir_wx,R.drawable.diagnose_center_cir_aq,
			R.drawable.diagnose_center_cir_sy};
	int [] bottom_ll_bgs={R.drawable.dw_report_bottom_gw,
			R.drawable.dw_report_bottom_wx,
			R.drawable.dw_report_bottom_aq,
			R.drawable.dw_report_bottom_sy};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.level= SharedUtils.getLevel(DWReportHomeActivity.this);
		this.dw_report = SharedUtils.getDWReport(DWReportHomeActivity.this);
 
    
		// Level "1" selects the cet4 arrays and "2" the cet6 arrays; for any other level both
		// arrays stay null.
		if(level.equals("1")){ 
			cet_w_level_info = getResources().getStringArray(R.array.cet4_w_level_info);
			cet_w_level_range = getResources().getStringArray(R.array.cet4_w_level_range);
		}
		if(level.equals("2")){
			cet_w_level_info = getResources().getStringArray(R.array.cet6_w_level_info);
			cet_w_level_range = getResources().getStringArray(R.array.cet6_w_level_range);
		}
		
		
		// The vocabulary label depends on level; for other levels num_tv keeps its layout text.
		if(level.equals("1")){
			num_tv.setText("四级词汇量约："+JSON.parseObject(dw_report).get("vocabulary").toString());
		}else  if(level.equals("2")){
			num_tv.setText("六级词汇量约："+JSON.parseObject(dw_report).get("vocabulary").toString());
		}  
		cet_level = getResources().getStringArray(R.array.cet_level);
		
		// time_exp_i must be set here before getMin and getSec are called below, since both read
		// it.
		time_exp_i=Integer.parseInt(JSON.parseObject(dw_report).get("time_exp").toString()); 
		
		// For example, 150 seconds gives getMin() 2 and shows minutes. 45 seconds gives 0 minutes,
		// so getSec() shows 45 seconds instead.
		if(getMin()>0){
			time_tv.setText("诊断耗时约："+getMin()+"分钟") ;
		}else{
			time_tv.setText("诊断耗时约："+getSec()+"秒") ;
		}
		 
		// Besides the index-0 backgrounds and texts, this branch hides the vocabulary count while
		// keeping its space (INVISIBLE). It also removes the detail button and shows the plan
		// button.
		if(JSON.parseObject(dw_report).get("vocname").toString().equals("高危区")) {
			center_rl.setBackgroundResource(center_rl_bgs[0]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[0]);
			level_tv.setBackgroundResource(level_tv_bgs[0]);
			level_tv.setText(cet_level[0]);
			
			info_tv.setText(cet_w_level_info[0]+cet_w_level_range[0]);
			 
			num_tv.setVisibility(View.INVISIBLE);
			find_bug_button.setVisibility(View.GONE);
			setplan_bt.setVisibility(View.VISIBLE); 
		}else if(JSON.parseObject(dw_report).get("vocname").toString().equals("危险区")){
			center_rl.setBackgroundResource(center_rl_bgs[1]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[1]);
			level_tv.setBackgroundResource(level_tv_bgs[1]);
			level_tv.setText(cet_level[1]);
			
			info_tv.setText(cet_w_level_info[1]+cet_w_level_range[1]);
			
			num_tv.setVisibility(View.VISIBLE);
		}else if(JSON.parseObject(dw_report).get("vocname").toString().equals("安全区")){
			center_rl.setBackgroundResource(center_rl_bgs[2]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[2]);
			level_tv.setBackgroundResource(level_tv_bgs[2]);
			level_tv.setText(cet_level[2]);
			
			info_tv.setText(cet_w_level_info[2]+cet_w_level_range[2]);
			
			num_tv.setVisibility(View.VISIBLE);
		}else if(JSON.parseObject(dw_report).get("vocname").toString().equals("神鱿区")){
			center_rl.setBackgroundResource(center_rl_bgs[3]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[3]);
			level_tv.setBackgroundResource(level_tv_bgs[3]);
			level_tv.setText(cet_level[3]);
			 
			num_tv.setVisibility(View.VISIBLE);
			
			find_bug_button.setVisibility(View.GONE); 
			other_bt.setVisibility(View.VISIBLE);
		}
		
	}
	
	public int getMin(){ 
		// Integer division drops the leftover seconds: 119 gives 1.
		return time_exp_i / 60;  
	} 

	public int getSec(){
		// Remainder after whole minutes: 119 gives 59. It is shown only when getMin() is 0, when
		// it equals the whole duration.
		int second = time_exp_i % 60;
		return  second; 
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_dw_report_home;
	}


	@Override
	protected void initParams() {
	
	}
	 
	@OnClick({R.id.cancel_ll,R.id.other_bt,R.id.find_bug_button,R.id.setplan_bt})
	public void viewoOnClick(View v){
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
       case R.id.find_bug_button:
    	   getReportDetail();
			break; 
       case R.id.setplan_bt:
    	   // The flag is written by DWImproveInfoActivity.getWordPlan. "1" blocks a new plan with
    	   // a toast, "0" opens DWSetImproveActivity, and any other value does nothing.
    	   String ifhastask=SharedUtils.getIfHasWordsTask(DWReportHomeActivity.this);
    		
  		if(ifhastask.equals("1")){
  			ToastMaker.showShortToast("抱歉您有提分任务在进行，不能设置新的提分计划！");
  		}else if(ifhastask.equals("0")){ 
  			Intent intent =new  Intent(DWReportHomeActivity.this,DWSetImproveActivity.class);
  			startActivity(intent);
  		} 
			
			break; 
       case R.id.other_bt:
    	   finish();
			break;
		}
	}
	
	/**
	 * Shows a wait dialog, then posts func=getReportDetail with the unionid, the current level and
	 * the same r/date/passwordCode triple as the plan request. Both callbacks dismiss the dialog
	 * before anything else.
	 */
	void getReportDetail(){
		dialog = showWaitDialog("",true,null);	
		
		RequestParams  params=new RequestParams();
		params.addBodyParameter("func","getReportDetail");
		String unionid=SharedUtils.getWXUnionid(DWReportHomeActivity.this.getApplicationContext());
		params.addBodyParameter("unionid",unionid);
		
		
		 params.addBodyParameter("level",level);
		int x=(int)(Math.random()*1000);
		params.addBodyParameter("r",x+"");
		Long time = System.currentTimeMillis();
		params.addBodyParameter("date", time+"");
		params.addBodyParameter("passwordCode",HttpUtils.MakeCode(x, time));
		
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
			    "http://api.studyapp.example/voc.php",
			    params,
			    new RequestCallBack<String>(){
    
					@Override
					public void onFailure(HttpException arg0, String arg1) { 
						dialog.dismiss();
						ToastMaker.showShortToast(arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						
						// On any flag other than -1, the "data" field is stored as the report
						// detail and the detail screen is started. This screen then finishes, so
						// Back does not return to it.
						if ((JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1))) {
							ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
						} else {
							Log.e("诊断词汇详情返回结果",arg0.result);
							SharedUtils.putDWReportDetial(DWReportHomeActivity.this,JSON.parseObject(arg0.result).get("data").toString());
							 
							Intent  intent =new  Intent(DWReportHomeActivity.this,DWReportSubActivty.class);
							startActivity(intent);
							
							DWReportHomeActivity.this.finish();
						}
					}
					@Override
			    	        public void onLoading(long total, long current, boolean isUploading) {
					            super.onLoading(total, current, isUploading);
					    	    
					        } 
			    });
	}
	
	 
}
