/*
 * Shows the details of a score-improvement plan that arrives as a JSON string in the "data" intent
 * extra, then asks the server for the user's current word plan. initParams fills the date,
 * word-count, level and task views from that JSON. Only when the JSON is non-empty does it call
 * getWordPlan, whose callback records in SharedUtils whether a words task exists and stores its
 * content. The start button writes "0" as the improve-words progress before opening the tips
 * screen.
 */
package com.brineria.kaouyu.activity.diagnose;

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
import com.brineria.kaouyu.activity.improve.ImproveWordsTipsActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

public class DWImproveInfoActivity extends BaseActivity {
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll; 
	@ViewInject(R.id.exm_time_tv)
	private TextView exm_time_tv;
	@ViewInject(R.id.end_time_tv)
	private TextView end_time_tv; 
	@ViewInject(R.id.bx_tv)
	private TextView bx_tv;
	@ViewInject(R.id.tf_tv)
	private TextView tf_tv;
	@ViewInject(R.id.gf_tv)
	private TextView gf_tv;
	@ViewInject(R.id.level_tv)
	private TextView level_tv;
	@ViewInject(R.id.task_num_tv)
	private TextView task_num_tv;
	
	@ViewInject(R.id.start_improve_bt)
	private Button start_improve_bt;
	
	private String level_info;
	private String task_num_info;
	
	private String level;
	
	private String[] cet4_w_level_range; 
	private String[] cet6_w_level_range; 
	private String[] cet_level;
	private String exm_time; 
	private String end_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_dw_improve_tips;
	}
	@Override
	protected void initParams() {
		this.level = SharedUtils.getLevel(DWImproveInfoActivity.this);
		
		Intent intent = DWImproveInfoActivity.this.getIntent();
		// Each field below re-parses this string with JSON.parseObject rather than reusing one
		// parsed object.
		String data = intent.getExtras().getString("data"); 
		// A null or empty string only shows a failure toast: no view is filled and getWordPlan is
		// not called.
		if(data==null || data.equals("")){
			 ToastMaker.showShortToast("获取提分计划详情失败");
		}else{
			this.exm_time=  JSON.parseObject(data).getString("exm_time");
			// The value is treated as seconds and multiplied by 1000 before formatting as
			// yyyy-MM-dd; for example "1500000000" becomes 1500000000000.
			this.exm_time= JDateKit.convert2String(Long.parseLong(exm_time)*1000, "yyyy-MM-dd");
			exm_time_tv.setText(exm_time);	


			this.end_time= JSON.parseObject(data).getString("end_time");
			this.end_time= JDateKit.convert2String(Long.parseLong(end_time)*1000, "yyyy-MM-dd");
			end_time_tv.setText(end_time);
			
			
			// Each count is the raw JSON value followed by a fixed suffix; the tf_tv view shows
			// the "gp" field.
			bx_tv.setText(JSON.parseObject(data).get("bx").toString()+"必修词");
			tf_tv.setText(JSON.parseObject(data).get("gp").toString()+"提分词");
			gf_tv.setText(JSON.parseObject(data).get("gf").toString()+"高分词");
			
			 
			// levelidArr is optional; when it is present, its id picks the label format.
			JSONObject jb = (JSONObject) JSON.parseObject(data).get("levelidArr");
			if(jb!=null){
				// Ids "4" and "8" show only the lower bound, so position "X" with low_num 500
				// gives "X(500以上)". Ids "3" and "7" show "low_num-up_num". Any other id leaves
				// level_tv unchanged.
				if(jb.get("id").toString().equals("4")||jb.get("id").toString().equals("8"))
					level_tv.setText(jb.get("position").toString()+"("+jb.get("low_num").toString()+"以上)");
				else if(jb.get("id").toString().equals("3")||jb.get("id").toString().equals("7"))
					level_tv.setText(jb.get("position").toString()+"("+jb.get("low_num").toString()+"-"+jb.get("up_num").toString()+")");
			}
			task_num_info = JSON.parseObject(data).getString("taskNum");
			task_num_tv.setText(task_num_info);
			
			getWordPlan();
		}
	}
	/**
	 * Bound by xUtils to both views. The close view finishes this screen. The start button opens
	 * the tips screen while this one stays on the back stack.
	 */
	@OnClick({R.id.cancel_ll,R.id.start_improve_bt})
	public void viewoOnClick(View v){
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.start_improve_bt:
			// The progress is written before startActivity, so the next screen reads "0" from the
			// start.
			SharedUtils.putImproveWordsProcess(DWImproveInfoActivity.this, "0");
			Intent intent = new Intent(DWImproveInfoActivity.this,ImproveWordsTipsActivity.class);
			startActivity(intent);
			break; 
		}
	}
	
	/**
	 * Posts func=getPlan with the unionid from SharedUtils, a random r in 0..999, and the current
	 * time in milliseconds as date. It also sends a passwordCode that HttpUtils.MakeCode derives
	 * from that same r and time, so all three fields must come from the same values.
	 */
	void getWordPlan(){
		RequestParams  params=new RequestParams();
		params.addBodyParameter("func","getPlan");
		String unionid=SharedUtils.getWXUnionid(DWImproveInfoActivity.this);
		params.addBodyParameter("unionid",unionid);
		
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
						// The xUtils error message is shown as is.
						ToastMaker.showShortToast(arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("词汇getWordPlan",JSON.parseObject(arg0.result).toString());
					
						
						// A flag of -1 is an error, and its "err" text is shown. Any other flag
						// goes on to inspect "data" and "tag", and a missing "data" stores
						// nothing.
						if ((JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1))) {
							ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
						} else {
							if(JSON.parseObject(arg0.result).get("data")!=null){
								// Empty data ("" or "[]") records "0" only when a tag is present;
								// with no tag nothing is stored.
								if (JSON.parseObject(arg0.result).get("data").toString().equals("")
										|| JSON.parseObject(arg0.result).get("data").toString().equals("[]")) {
									if (JSON.parseObject(arg0.result).get("tag") != null)
										SharedUtils.putIfHasWordsTask(DWImproveInfoActivity.this, "0");
								} else {
									if (JSON.parseObject(arg0.result).get("tag") != null) {
										// Only tag "0" with non-empty data marks a task as present
										// ("1") and saves the data string; any other tag records
										// "0". DWReportHomeActivity reads this flag to decide
										// whether a new plan may be set.
										if (JSON.parseObject(arg0.result).get("tag").toString().equals("0")) {
											SharedUtils.putIfHasWordsTask(DWImproveInfoActivity.this, "1");
											SharedUtils.putIfHasWordsTaskContent(DWImproveInfoActivity.this, JSON.parseObject(arg0.result).get("data").toString());
										}else{
											SharedUtils.putIfHasWordsTask(DWImproveInfoActivity.this, "0");
										}
									}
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
	
	 
}
