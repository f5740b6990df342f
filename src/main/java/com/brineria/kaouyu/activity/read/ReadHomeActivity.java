/*
 * Shows the reading practice report screen. On create it reads the saved level and posts a
 * getReport request. A non-empty report fills the score, time, accuracy and four skill counters
 * through initData, marks the weakest skills red and stores their highlight codes. It then chains
 * a getScoreHistory request, whose entries are grouped by task number, averaged and drawn as a
 * line chart by initReportData and setData. An empty report hides the main layout and shows
 * level-specific tips, while the buttons and the popup menu lead to the practice screen or to the
 * wrong-answer, favourites and history lists.
 */
package com.brineria.kaouyu.activity.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.self.ErrHisFavActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.GroupAdapter;
import com.brineria.kaouyu.entity.ReadReport;
import com.brineria.kaouyu.entity.ScoreHistory;
import com.brineria.kaouyu.entity.ScoreHistoryParent;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.MyMarkerView;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读
 */
public class ReadHomeActivity extends BaseActivity {
	/**
	 * First of four skill rows: initData fills the correct and num counters and turns t1 and
	 * skill1_correct red when this skill ties for the lowest accuracy; t2 to t4 follow the same
	 * pattern.
	 */
	@ViewInject(R.id.t1)
	private TextView t1;
	@ViewInject(R.id.skill1_correct)
	private TextView skill1_correct;
	@ViewInject(R.id.skill1_num)
	private TextView skill1_num;
	
	@ViewInject(R.id.t2)
	private TextView t2;
	@ViewInject(R.id.skill2_correct)
	private TextView skill2_correct;
	@ViewInject(R.id.skill2_num)
	private TextView skill2_num;
	
	@ViewInject(R.id.t3)
	private TextView t3;
	@ViewInject(R.id.skill3_correct)
	private TextView skill3_correct;
	@ViewInject(R.id.skill3_num)
	private TextView skill3_num;
	
	@ViewInject(R.id.t4)
	private TextView t4;
	@ViewInject(R.id.skill4_correct)
	private TextView skill4_correct;
	@ViewInject(R.id.skill4_num)
	private TextView skill4_num;
	
	/**
	 * level is read once in onCreate, sent with getScoreHistory and compared with "1" and "2" to
	 * pick tips; unionid is reread from SharedUtils before each request.
	 */
	private String level,unionid;
	/**
	 * Holds the most recently built menu popup so the item click listener can dismiss it.
	 */
	private PopupWindow popupWindow;
	
	@ViewInject(R.id.left_title_tv)
	private TextView left_title_tv;
	
	@ViewInject(R.id.tra_time)
	private TextView tra_time;  //练习用时
	@ViewInject(R.id.item_num)
	private TextView item_num;  //题目数量
	@ViewInject(R.id.accuracy)
	private TextView accuracy;  //准确率
	@ViewInject(R.id.score)
	private TextView score;  //分数
	@ViewInject(R.id.vocname)
	private TextView vocname;
	@ViewInject(R.id.sectionFull_tv)
	private TextView sectionFull_tv; //总分
	
	@ViewInject(R.id.start_bt)
	private Button start_bt; 
	@ViewInject(R.id.main_ll)
	private LinearLayout main_ll;
	
	@ViewInject(R.id.more_ll)
	private LinearLayout more_ll;
	
	@ViewInject(R.id.linechart)
	private LineChart linechart;
	
	@ViewInject(R.id.tips_tv)
	private TextView tips_tv;
	@ViewInject(R.id.tips_ll)
	private LinearLayout tips_ll;
	
	@ViewInject(R.id.start_diagonse_bt)
	private Button start_diagonse_bt;  //开启诊断
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_read_home;
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Only the extra "come" equal to "1" changes the back label; a missing or different value
		// keeps the layout's text.
		String come = getIntent().getStringExtra("come");
		if(come!=null && come.equals("1")){
			left_title_tv.setText("返回解析");
		}
		
		// level must be set before getReport, because its empty-report branch calls level.equals
		// and getScoreHistory sends it as a parameter.
		level = SharedUtils.getLevel(getApplicationContext());
		getReport();
	}
	
	@OnClick(value={R.id.cancel_ll,R.id.start_bt,R.id.more_ll,R.id.start_diagonse_bt})
	public void viewoOnClick(View view){
		// Dispatches the four views bound by @OnClick; any other id does nothing.
		switch (view.getId()) {
		case R.id.cancel_ll:
			this.finish();
			break;
		case R.id.start_bt:
			// Asks LocalApplication to finish any open ReadMainActivity before starting a fresh
			// one, then finishes this screen so Back does not return here.
			LocalApplication.getInstance().finishActivity(ReadMainActivity.class);
			Intent intent = new Intent(ReadHomeActivity.this,ReadMainActivity.class);
			startActivity(intent);
			finish();
		    break;
		case R.id.start_diagonse_bt:
			//开启诊断
			Intent in = new Intent(ReadHomeActivity.this,ReadMainActivity.class);
			startActivity(in);
			finish();
		    break;
		case R.id.more_ll:
			// The popup is positioned relative to more_ll as its anchor.
			showWindow(more_ll);
		    break;
		}
	}
	
	/**
	 * Every numeric field of the report arrives as a String and is read with Integer.parseInt, so
	 * each must hold a plain integer or parsing throws NumberFormatException.
	 */
	private void initData(ReadReport readReport){
		// A null or "0" full score falls back to the fixed label for 249.
		if(readReport.getSectionFull()!=null && !readReport.getSectionFull().equals("0")){
			sectionFull_tv.setText("总分"+readReport.getSectionFull());
		}else{
			sectionFull_tv.setText("总分249");
		}
		score.setText(readReport.getScore());
		// A score of "0" still shows 0; the toast only adds a message on top.
		if(readReport.getScore().equals("0")){
			ToastMaker.showShortToast("你太神秘了，小鱿测不出你的过级分数！");
		}
		// getAccuracy and getItem_num are passed to AppUtils.getBFB and a percent sign is appended
		// to its result.
		accuracy.setText(AppUtils.getBFB(Integer.parseInt(readReport.getAccuracy()), Integer.parseInt(readReport.getItem_num()))+"%");
		item_num.setText(readReport.getItem_num());
		// tra_time is divided by 60 with integer division, so values under 60 show "1min" (45
		// gives 0, shown as 1min) and others are truncated (150 gives 2min).
		if((Integer.parseInt(readReport.getTra_time())/60)<1){
			tra_time.setText("1min");
		}else{
			tra_time.setText((Integer.parseInt(readReport.getTra_time())/60)+"min");
		}
		vocname.setText(readReport.getVocname());
		// Only these two zone names turn the label red; any other name keeps the layout colour.
		if(readReport.getVocname().equals("危险区")||readReport.getVocname().equals("高危区")){
			vocname.setTextColor(Color.RED);
		}
		skill1_correct.setText(readReport.getSkill1_correct());
		skill1_num.setText("/"+readReport.getSkill1_num());
		skill2_correct.setText(readReport.getSkill2_correct());
		skill2_num.setText("/"+readReport.getSkill2_num());
		skill3_correct.setText(readReport.getSkill3_correct());
		skill3_num.setText("/"+readReport.getSkill3_num());
		skill4_correct.setText(readReport.getSkill4_correct());
		skill4_num.setText("/"+readReport.getSkill4_num());
		
		// Task "1" labels the button as starting and stores the placeholder highlight list; the
		// skill block below stores the list again whenever a skill matches the minimum, replacing
		// this placeholder.
		if(readReport.getTask_no().equals("1")){
			start_bt.setText("开始练习");
			List<String> slist = new ArrayList<String>();
			slist.add("暂无信息");
			SharedUtils.putReadHighLight(ReadHomeActivity.this, slist);
		}else{
			start_bt.setText("继续练习");
		}
		 
		// Each skill's correct/num pair goes through getBFB and back to a double so the four rates
		// can be compared numerically.
		double skill1_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill1_correct()), Integer.parseInt(readReport.getSkill1_num())));
		double skill2_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill2_correct()), Integer.parseInt(readReport.getSkill2_num()))); 
		double skill3_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill3_correct()), Integer.parseInt(readReport.getSkill3_num())));
		double skill4_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill4_correct()), Integer.parseInt(readReport.getSkill4_num())));
        
		// 正确率最低的技能标红并记录高亮
		double minAccuracy = AppUtils.getMin(skill1_accuracy,skill2_accuracy,skill3_accuracy,skill4_accuracy);
        // Ties are all marked: every skill equal to the minimum appends its code and the list is
        // stored after each append, so if skills 1 and 3 tie the final stored list is ["55","71"].
        List<String> slist = new ArrayList<String>();
		if(minAccuracy==skill1_accuracy){
			slist.add("55");
			SharedUtils.putReadHighLight(ReadHomeActivity.this, slist);
			t1.setTextColor(Color.RED);
			skill1_correct.setTextColor(Color.RED);
		}
		if(minAccuracy==skill2_accuracy){
			slist.add("67");
			SharedUtils.putReadHighLight(ReadHomeActivity.this, slist);
			t2.setTextColor(Color.RED);
			skill2_correct.setTextColor(Color.RED);
		}
		if(minAccuracy==skill3_accuracy){
			slist.add("71");
			SharedUtils.putReadHighLight(ReadHomeActivity.this, slist);
			t3.setTextColor(Color.RED);
			skill3_correct.setTextColor(Color.RED);
		}
		if(minAccuracy==skill4_accuracy){
			slist.add("82");
			SharedUtils.putReadHighLight(ReadHomeActivity.this, slist);
			t4.setTextColor(Color.RED);
			skill4_correct.setTextColor(Color.RED);
		}
	}
	
	/**
	 * Expects the history newest first, per setData's note; the first entry's score overwrites the
	 * score initData set, then the chart is configured and filled.
	 */
	private void initReportData(List<ScoreHistory> scoreHistoryList){
		// An empty list leaves the score text as is, and the chart is still configured with zero
		// points.
		if(scoreHistoryList.size()>0 && scoreHistoryList.get(0)!=null){
			score.setText(scoreHistoryList.get(0).getScore());
		}
		
		linechart.setDrawGridBackground(false);
		linechart.setDescription("");
		linechart.setHighlightEnabled(true);
		// enable touch gestures
		linechart.setTouchEnabled(true);
		// Dragging and scaling are off, so the chart stays fixed at its initial view.
		linechart.setDragEnabled(false);
		linechart.setScaleEnabled(false);
		linechart.setPinchZoom(true);

		// create a custom MarkerView (extend MarkerView) and specify the layout
		// to use for it
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

		// set the marker to the chart
		linechart.setMarkerView(mv);
		linechart.setHighlightEnabled(false);

		XAxis xl = linechart.getXAxis();
		xl.setAvoidFirstLastClipping(true);
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setTextSize(12);

		YAxis leftAxis = linechart.getAxisLeft();
		leftAxis.setInverted(false);
		leftAxis.setTextSize(12);
		// The left axis starts at zero so scores are drawn from a zero baseline; the right axis is
		// hidden.
		leftAxis.setAxisMinValue(0f);
		leftAxis.setXOffset(20f);

		YAxis rightAxis = linechart.getAxisRight();
		rightAxis.setEnabled(false);

		// count is the full list size, so setData reads every entry.
		setData(scoreHistoryList,scoreHistoryList.size(),249);

		// Animates the line from left to right over 2500 ms.
		linechart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

		// get the legend (only possible after setting data)
		Legend l = linechart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setTextSize(10f);
		linechart.invalidate();
	}
	
	/**
	 * Both loops map index i to list position count-1-i, reversing the newest-first list so the
	 * oldest task is at the left and label i matches entry i; for tasks [3,2,1] the labels are
	 * 第1次, 第2次, 第3次 at x 0, 1, 2.
	 */
	private void setData(List<ScoreHistory> scoreHistoryList,int count, float range) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xVals.add("第"+scoreHistoryList.get(count-1-i).getTaskNoStr()+"次"); //标注类型
		}
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
				// 列表为降序，逆向取值
				String voc = scoreHistoryList.get(count-1-i).getScore();
				// Scores are parsed as int and widened to float, so a decimal score string throws
				// here.
				float val = Integer.parseInt(voc);
			yVals.add(new Entry(val, i));
		}

		// create a dataset and give it a type
			LineDataSet set1 = new LineDataSet(yVals, "得分");
		set1.enableDashedLine(10, 5, 0);
	    set1.setColor(Color.parseColor("#00c1a1"));
		set1.setCircleColor(Color.parseColor("#00c1a1"));
	    set1.setFillColor(Color.parseColor("#00c1a1"));
	    set1.setLineWidth(1f);
	
		set1.setDrawCircleHole(false);
		set1.setValueTextSize(12f);
		set1.setValueTextColor(Color.parseColor("#00c1a1"));

		// One dataset is paired with the x labels; the chart draws only after invalidate in
		// initReportData.
		LineData data = new LineData(xVals, set1);
		linechart.setData(data);
	}
	
    /**
     * Posts the getReport call with the user's unionid and a signature, showing a wait dialog that
     * every callback path dismisses.
     */
    void getReport(){
    	dialog = showWaitDialog("加载中", true, null);
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "getReport");
		requestParams.addBodyParameter("fr", "1");
		
		// A random r in 0 to 999 and the current millisecond time are both sent and fed to
		// HttpUtils.MakeCode, so each request carries a fresh passwordCode.
		int x = (int)(Math.random()*1000); 
		requestParams.addBodyParameter("r", x+"");
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date",time+"");
		String passwordCode = HttpUtils.MakeCode(x, time);
		requestParams.addBodyParameter("passwordCode", passwordCode);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.reading-app.example/read.php?", requestParams, new RequestCallBack<String>() {
		    
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastMaker.showShortToast("请求超时，稍后再试");
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("-----获取阅读报告-----", JSON.parseObject(responseInfo.result).toString());
				// A missing flag or a flag of 0 counts as success; any other flag shows the
				// server's err text, and flag must be an Integer or the cast throws.
				if(JSON.parseObject(responseInfo.result).get("flag")==null || ((Integer)JSON.parseObject(responseInfo.result).get("flag"))==0){
				    dialog.dismiss();
				    // Any data other than null or the literal "[]" is parsed as a single
				    // ReadReport object.
				    if(JSON.parseObject(responseInfo.result).get("data")!=null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")){
				      ReadReport myData = JSON.parseObject(JSON.parseObject(responseInfo.result).get("data").toString(), ReadReport.class);
 					  if(myData!=null){
 						  // The history request starts only after a report has been shown, so the
 						  // chart never loads for users without a report.
 						  main_ll.setVisibility(View.VISIBLE);
						  tips_ll.setVisibility(View.GONE);
					      initData(myData);
					      getScoreHistory();
 					  }else{
 						 ToastMaker.showShortToast("出题失败,程序猿们拼命修复中"); 
 					  }
				    }else{
				    	// Missing data only shows a toast and leaves both layouts as they were.
				    	if(JSON.parseObject(responseInfo.result).get("data")==null){
				    		ToastMaker.showShortToast("数据为空"); 
				    	}else if(JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")){
							// An empty array means no report yet: the placeholder highlight is
							// stored, the tips panel replaces the main layout, and levels "1" and
							// "2" choose the tip text while other levels keep the layout text.
							List<String> slist = new ArrayList<String>();
							slist.add("暂无信息");
							SharedUtils.putReadHighLight(ReadHomeActivity.this, slist);
				    		main_ll.setVisibility(View.GONE);
				    		tips_ll.setVisibility(View.VISIBLE);
				    		if(level.equals("1")){
				    			tips_tv.setText(R.string.improve_read_level4_tips);
				    		}else if(level.equals("2")){
				    			tips_tv.setText(R.string.improve_read_level6_tips);
				    		}
				    	}
				    }
				}else{
					ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
					dialog.dismiss();
				}
                
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is passed straight to the base callback; this screen shows no progress
				// of its own.
				super.onLoading(total, current, isUploading);
			}
		});
    
    }

	/**
	 * 显示弹出菜单
	 *
	 * @param parent
	 */
	 private void showWindow( View parent) {

		// 一个自定义的布局，作为显示的内容
		View contentView = ( (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.group_list, null);
		ListView lv_group = (ListView) contentView.findViewById(R.id.lvGroup);
		List<String> groups = new ArrayList<String>();
		groups.add("错题本");
		groups.add("收藏夹");
		groups.add("历史任务");
		GroupAdapter groupAdapter = new GroupAdapter(ReadHomeActivity.this, groups);
		lv_group.setAdapter(groupAdapter);

		// Width is a fixed 300 pixels; height wraps the list.
		popupWindow = new PopupWindow(contentView,
				300, LinearLayout.LayoutParams.WRAP_CONTENT);
	
		// Focusable, outside-touchable and a background drawable together let a tap outside the
		// popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// On a 1080-pixel-wide display, xPos is 540 - 150 = 390; showAsDropDown applies it as an x
		// offset from the anchor's left edge, with 30 pixels down.
		int  xPos = windowManager.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth()/2;
		Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"+windowManager.getDefaultDisplay().getWidth()/2);
		Log.i("coder", "popupWindow.getWidth()/2:"+popupWindow.getWidth()/2);
		Log.i("coder", "xPos:"+xPos);
		popupWindow.showAsDropDown (parent, xPos, 30);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {
				// Positions 0, 1 and 2 open the same list screen with item_type "2" and iserr "1",
				// "2" and "0"; each first finishes ReadMainActivity, and any tap dismisses the
				// popup.
				if(position==0){
					LocalApplication.getInstance().finishActivity(ReadMainActivity.class);
					Intent intent = new Intent(ReadHomeActivity.this, ErrHisFavActivity.class);
					intent.putExtra("item_type", "2");
					intent.putExtra("iserr", "1");
					startActivity(intent);
				}else if(position==1){
					LocalApplication.getInstance().finishActivity(ReadMainActivity.class);
					Intent intent = new Intent(ReadHomeActivity.this, ErrHisFavActivity.class);
					intent.putExtra("item_type", "2");
					intent.putExtra("iserr", "2");
					startActivity(intent);
				}else if(position==2){
					LocalApplication.getInstance().finishActivity(ReadMainActivity.class);
					Intent intent = new Intent(ReadHomeActivity.this, ErrHisFavActivity.class);
					intent.putExtra("item_type", "2");
					intent.putExtra("iserr", "0");
					startActivity(intent);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Same signed POST as getReport, adding the saved level so the history matches the current
	 * level.
	 */
	void getScoreHistory(){
    	dialog = showWaitDialog("加载中", true, null);
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "getScoreHistory");
		requestParams.addBodyParameter("fr", "1");
		requestParams.addBodyParameter("level", level);
		
		int x = (int)(Math.random()*1000); 
		requestParams.addBodyParameter("r", x+"");
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date",time+"");
		String passwordCode = HttpUtils.MakeCode(x, time);
		requestParams.addBodyParameter("passwordCode", passwordCode);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.reading-app.example/read.php?", requestParams, new RequestCallBack<String>() {
		    
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastMaker.showShortToast("请求超时，稍后再试");
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("-----获取阅读-----", JSON.parseObject(responseInfo.result).toString());
				if(JSON.parseObject(responseInfo.result).get("flag")==null || ((Integer)JSON.parseObject(responseInfo.result).get("flag"))==0){
				    dialog.dismiss();
				    // When data is null or "[]", the dialog is dismissed and the chart is left
				    // unset with no message.
				    if(JSON.parseObject(responseInfo.result).get("data")!=null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")){
 					  List<ScoreHistory> scoreHistorys = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ScoreHistory.class);
 					  if(scoreHistorys!=null && scoreHistorys.size()>0){
 						 // A single entry is charted directly; two or more are grouped and
 						 // averaged first.
 						 if(scoreHistorys.size()>1){
							 // 按task_no_str分组
							 List<ScoreHistoryParent> scoreHistoryParentList = new ArrayList<ScoreHistoryParent>();
							 ScoreHistoryParent scoreHistoryParent = null;
							 List<ScoreHistory> scoreHistoryList = null;  //封装相同task_no_str的List
							 // Groups form from consecutive entries: a new group starts whenever
							 // the task number differs from the previous one, so [3,3,2,2,2,1]
							 // yields groups 3 (2 items), 2 (3) and 1 (1), while equal numbers
							 // that are not adjacent become separate groups.
							 String task = "0";
							 for(int i=0;i<scoreHistorys.size();i++){
								 if(!scoreHistorys.get(i).getTaskNoStr().equals(task)){
									 task = scoreHistorys.get(i).getTaskNoStr();
									 scoreHistoryParent = new ScoreHistoryParent();
									 scoreHistoryParent.setTaskNoStr(task);
									 scoreHistoryList = new ArrayList<ScoreHistory>();
									 scoreHistoryParent.setScoreHistorieList(scoreHistoryList);
									 scoreHistoryParentList.add(scoreHistoryParent);
								 }
								 // If the first entry's task number is "0", no group exists yet
								 // and scoreHistoryList is still null, so that entry is skipped.
								 if(scoreHistorys.get(i)!=null && scoreHistoryList!=null){
									 scoreHistoryList.add(scoreHistorys.get(i));
								 }
							 }
							 if(scoreHistoryParentList!=null && scoreHistoryParentList.size()>0){
								 // 将分组好的数组重新合并，每组取平均分
								 List<ScoreHistory> scoreHistoryList2 = new ArrayList<ScoreHistory>();
								 ScoreHistory scoreHistory = null;
								 for(int j=0;j<scoreHistoryParentList.size();j++){
									 // Each group becomes one entry whose score is the integer
									 // average (150 and 161 give 311/2 = 155), set on the last
									 // pass; item type and time come from the group's first entry.
									 scoreHistory = new ScoreHistory();  //重置
									 scoreHistory.setTaskNoStr(scoreHistoryParentList.get(j).getTaskNoStr());
									 int score = 0;
									 for(int k=0;k<scoreHistoryParentList.get(j).getScoreHistorieList().size();k++){
										 score = score + Integer.parseInt(scoreHistoryParentList.get(j).getScoreHistorieList().get(k).getScore());
										 if(k==0){
											 scoreHistory.setItemType(scoreHistoryParentList.get(j).getScoreHistorieList().get(k).getItemType());
											 scoreHistory.setTime(scoreHistoryParentList.get(j).getScoreHistorieList().get(k).getTime());
										 }
										 if(k==scoreHistoryParentList.get(j).getScoreHistorieList().size()-1){
											 scoreHistory.setScore(score/scoreHistoryParentList.get(j).getScoreHistorieList().size()+"");
										 }
									 }
									 scoreHistoryList2.add(scoreHistory);
								 }
								 
								 // The averaged list keeps the server's order, one entry per
								 // group, which setData then reverses for display.
								 initReportData(scoreHistoryList2);
							 }
						 }else{
							 initReportData(scoreHistorys);
						 }
						 
 					  }else{
 						 // Data that parses to an empty list shows a toast instead of a chart.
 						 ToastMaker.showShortToast("出题失败,程序猿们拼命修复中"); 
 					  }
				    }
				}else{
					ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
					dialog.dismiss();
				}
                
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
		});
    
    }
	
}
