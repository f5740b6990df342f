/*
 * Shows a writing-practice report: on creation it posts a getReport request, fills the score panel
 * from the returned report, then chains a getScoreHistory request whose list is drawn as a line
 * chart. When the report data is an empty array, a tips panel replaces the main panel, with text
 * chosen by the stored level. Both requests sign their body with a random number and a timestamp
 * and share the dialog field for the wait indicator. Buttons open WriteMainActivity or a popup
 * menu that opens ErrHisFavActivity in one of three modes. The lowest-scoring skills are saved as
 * a code list through SharedUtils.putWriteHighLight.
 */
package com.brineria.kaouyu.activity.write;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.MyMarkerView;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

public class WriteHomeActivity extends BaseActivity {

	@ViewInject(R.id.linechart)
	private LineChart linechart;

	@ViewInject(R.id.start_diagonse_bt)
	private Button start_diagonse_bt;

	@ViewInject(R.id.sectionFull_tv)
	private TextView sectionFull_tv;

	@ViewInject(R.id.score)
	private TextView score;

	@ViewInject(R.id.accuracy)
	private TextView accuracy;

	@ViewInject(R.id.item_num)
	private TextView item_num;

	@ViewInject(R.id.skill1_num)
	private TextView skill1_num;

	@ViewInject(R.id.skill2_num)
	private TextView skill2_num;

	@ViewInject(R.id.skill3_num)
	private TextView skill3_num;

	@ViewInject(R.id.skill4_num)
	private TextView skill4_num;

	@ViewInject(R.id.skill1_correct)
	private TextView skill1_correct;

	@ViewInject(R.id.skill2_correct)
	private TextView skill2_correct;

	@ViewInject(R.id.skill3_correct)
	private TextView skill3_correct;

	@ViewInject(R.id.skill4_correct)
	private TextView skill4_correct;

	@ViewInject(R.id.t1)
	private TextView t1;

	@ViewInject(R.id.t2)
	private TextView t2;

	@ViewInject(R.id.t3)
	private TextView t3;

	@ViewInject(R.id.t4)
	private TextView t4;

	@ViewInject(R.id.tra_time)
	private TextView tra_time;

	@ViewInject(R.id.vocname)
	private TextView vocname;


	@ViewInject(R.id.main_ll)
	private LinearLayout main_ll;

	@ViewInject(R.id.tips_ll)
	private LinearLayout tips_ll;

	@ViewInject(R.id.tips_tv)
	private TextView tips_tv;

	/**
	 * Re-read from SharedUtils before each request, so it always holds the id sent with the latest
	 * call.
	 */
	private String unionid;

	@ViewInject(R.id.more_ll)
	private LinearLayout more_ll;

	/**
	 * Recreated on every showWindow call; the menu item listener dismisses whichever instance is
	 * current.
	 */
	private PopupWindow popupWindow;

	@ViewInject(R.id.left_title_tv)
	private TextView left_title_tv;

	@ViewInject(R.id.start_bt)
	private Button start_bt;
	/**
	 * Set in onCreate before getReport runs; the getReport callback compares it against "1" and
	 * "2" for the tips text, and getScoreHistory sends it as the level parameter.
	 */
	private String level;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_write_home;
	}

	@Override
	protected void initParams() {
			
	}
	
	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Only the value "1" relabels the left title; a missing extra or any other value leaves
        // the layout's text.
        String come=getIntent().getStringExtra("come");

        if(come!=null){
            if(come.equals("1")){
                left_title_tv.setText("返回解析");
            }
        }

		// Must be read before getReport, because both response paths use it.
		level = SharedUtils.getLevel(getApplicationContext());

		getReport();

	}

	/**
	 * Both start buttons close this screen after launching WriteMainActivity, but only start_bt
	 * first asks the application object to finish an existing WriteMainActivity.
	 */
	@OnClick({ R.id.cancel_ll,R.id.start_bt,R.id.more_ll,R.id.start_diagonse_bt })
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.start_bt:
			LocalApplication.getInstance().finishActivity(WriteMainActivity.class);
			Intent intent = new Intent(WriteHomeActivity.this, WriteMainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.more_ll:
			showWindow(more_ll);
			break;
			case R.id.start_diagonse_bt:
				Intent intent2 = new Intent(WriteHomeActivity.this, WriteMainActivity.class);
				startActivity(intent2);
				finish();
				break;
		}
	}

	/**
	 * Runs only after the getReport response holds a parsed report; it fills every report view and
	 * ends by marking the weakest skills.
	 */
	private void initData(ReadReport readReport) {

		// A null total or the string "0" falls back to the fixed label "总分107".
		if(readReport.getSectionFull()!=null&&!readReport.getSectionFull().equals("0")){
			sectionFull_tv.setText("总分"+readReport.getSectionFull());
		}else{
			sectionFull_tv.setText("总分107");
		}

		score.setText(readReport.getScore());

		// A score of "0" still shows in the view; the toast only adds a notice.
		if(readReport.getScore().equals("0")){
			ToastMaker.showShortToast("你太神秘了，小鱿测不出你的过级分数！");
		}

		// Accuracy is passed as the first argument and item_num as the second; the getBFB result
		// is shown with a percent sign appended.
		accuracy.setText(AppUtils.getBFB(Integer.parseInt(readReport.getAccuracy()),Integer.parseInt(readReport.getItem_num()))+"%");

		item_num.setText(readReport.getItem_num());

		// Integer division by 60 truncates, so any value below 60 shows "1min"; e.g. 150 gives
		// 150/60 = 2, shown as "2min".
		if(Integer.parseInt(readReport.getTra_time())/60<1){
				tra_time.setText("1min");
		}else{
				tra_time.setText(Integer.parseInt(readReport.getTra_time())/60+"min");
		}

		if(readReport.getVocname()!=null){
            vocname.setText(readReport.getVocname());
            // Only these two names turn the text red; other names keep the layout colour.
            if(readReport.getVocname().equals("危险区")||readReport.getVocname().equals("高危区")){
                vocname.setTextColor(Color.RED);
            }
        }

		skill1_correct.setText(readReport.getSkill1_correct());
		skill1_num.setText("/"+readReport.getSkill1_num());

		skill2_correct.setText(readReport.getSkill2_correct());
		skill2_num.setText("/"+readReport.getSkill2_num());

		skill3_correct.setText(readReport.getSkill3_correct());
		skill3_num.setText("/"+readReport.getSkill3_num());

		skill4_correct.setText(readReport.getSkill4_correct());
		skill4_num.setText("/"+readReport.getSkill4_num());

		// Task number "1" labels the button as a fresh start and first stores a one-item
		// placeholder list. The weak-skill lists stored below then overwrite it.
		if(readReport.getTask_no().equals("1")){
			start_bt.setText("开始练习");
			List<String> slist=new ArrayList<>();
            slist.add("暂无信息");
            SharedUtils.putWriteHighLight(this, slist);
		}else {
			start_bt.setText("继续练习");
		}

		// Each getBFB string is parsed back to a double so the four values can be compared
		// numerically.
		double skill1_accuracy=Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill1_correct()),Integer.parseInt(readReport.getSkill1_num())));
		double skill2_accuracy=Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill2_correct()),Integer.parseInt(readReport.getSkill2_num())));
		double skill3_accuracy=Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill3_correct()),Integer.parseInt(readReport.getSkill3_num())));
		double skill4_accuracy=Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill4_correct()),Integer.parseInt(readReport.getSkill4_num())));
		double min=AppUtils.getMin(skill1_accuracy,skill2_accuracy,skill3_accuracy,skill4_accuracy);

		// The stored code for each skill is not its index: skill 1 adds "4", skill 2 adds "2",
		// skill 3 adds "1" and skill 4 adds "3". Ties add every matching code. For example, skills
		// 2 and 4 tied at the minimum store ["2","3"]. The list is saved again after each append,
		// so the last save holds all of them.
		List<String> slist=new ArrayList<>();
		if(min==skill1_accuracy){
			slist.add("4");
			SharedUtils.putWriteHighLight(this,slist);
			t1.setTextColor(Color.RED);
			skill1_correct.setTextColor(Color.RED);
		}
		if(min==skill2_accuracy){
			slist.add("2");
			SharedUtils.putWriteHighLight(this,slist);
			t2.setTextColor(Color.RED);
			skill2_correct.setTextColor(Color.RED);
		}
		if(min==skill3_accuracy){
			slist.add("1");
			SharedUtils.putWriteHighLight(this,slist);
			t3.setTextColor(Color.RED);
			skill3_correct.setTextColor(Color.RED);
		}
		if(min==skill4_accuracy){
			slist.add("3");
			SharedUtils.putWriteHighLight(this,slist);
			t4.setTextColor(Color.RED);
			skill4_correct.setTextColor(Color.RED);
		}

	}

    /**
     * Called only with a non-empty history list.
     */
    private void initReportData(List<ScoreHistory> scoreHistoryList) {

		linechart.setDrawGridBackground(false);
		linechart.setDescription("");
		linechart.setHighlightEnabled(true);
		linechart.setTouchEnabled(true);
		linechart.setDragEnabled(false);
		linechart.setScaleEnabled(false);
		linechart.setPinchZoom(true);

		MyMarkerView myMarkerView = new MyMarkerView(this,R.layout.custom_marker_view);
		linechart.setMarkerView(myMarkerView);
		// This overrides the setHighlightEnabled(true) call above, so highlighting ends up off
		// while the marker view stays attached.
		linechart.setHighlightEnabled(false);

		XAxis xAxis = linechart.getXAxis();
		xAxis.setAvoidFirstLastClipping(true);//图表将避免第一个和最后一个标签条目被减掉在图表或屏幕的边缘
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(12f);

		YAxis leftAxis = linechart.getAxisLeft();
		leftAxis.setInverted(false);//禁用轴反向（值从高到低）。
		leftAxis.setTextSize(12f);
		// Pinning the minimum at zero keeps low scores from stretching the axis.
		leftAxis.setAxisMinValue(0f);
		leftAxis.setXOffset(20f);

		YAxis rightAxis = linechart.getAxisRight();
		rightAxis.setEnabled(false);

		// The list size is passed as the point count, so every history entry becomes one point.
		setData(scoreHistoryList, scoreHistoryList.size(), 249);

		// 回执绘画动画.x轴
		linechart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        /**
         * 若想给LineChart的指示图例（legend）更改为相应颜色、形状、大小等。样式大小
         */
		Legend l = linechart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);//图标样式的位置
		l.setForm(Legend.LegendForm.CIRCLE);//图标样式
		l.setTextSize(10f);//图标大小
		// Forces a redraw so the new data and legend settings appear.
		linechart.invalidate();
	}

	/**
	 * Builds labels and values in reverse list order: position i reads element chartDataSize-1-i.
	 * With three items [a, b, c], x positions 0, 1 and 2 show c, b and a.
	 */
	private void setData(List<ScoreHistory> scoreHistoryList, int chartDataSize, float range) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < chartDataSize; i++) {
			xVals.add("第" +scoreHistoryList.get(chartDataSize-1-i).getTaskNoStr() + "次");//设置X轴的显示数值
		}
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < chartDataSize; i++) {
			// Each score is parsed as an integer before widening to float, so the score text must
			// be a whole number.
			int voc=Integer.parseInt(scoreHistoryList.get(chartDataSize-1-i).getScore());
			float val = (float) (voc);
			// The second Entry argument is the x index matching the label added at the same
			// position in xVals.
			yVals.add(new Entry(val, i));
		}//Y轴的数值

		LineDataSet set1 = new LineDataSet(yVals,"得分");
		set1.enableDashedLine(10f,5f, 0f);//设置虚线
		set1.setColor(Color.parseColor("#00c1a1"));
		set1.setCircleColor(Color.parseColor("#00c1a1"));
		set1.setFillColor(Color.parseColor("#00c1a1"));//这里可以进行输入要设置的颜色
		set1.setLineWidth(1f);//线的宽度
		set1.setDrawCircleHole(false);
		set1.setValueTextSize(12f);//描述数值的大小

		set1.setValueTextColor(Color.parseColor("#00c1a1"));//描述数值的颜色。

		LineData data = new LineData(xVals, set1);
		linechart.setData(data);	// 设置数据

	}

	/**
	 * Posts to the write endpoint with func=getReport and shows a wait dialog that every callback
	 * branch dismisses.
	 */
	void getReport() {
		dialog = showWaitDialog("加载中", true, null);

		unionid = SharedUtils.getWXUnionid(getApplicationContext());

		RequestParams params = new RequestParams();
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("func", "getReport");
		params.addBodyParameter("fr", "1");

		// r falls in 0–999 and is sent together with the millisecond timestamp. Both values are
		// passed to HttpUtils.MakeCode, and its result is sent as passwordCode.
		int rand_tokenid = (int)(Math.random()*(1000));
		params.addBodyParameter("r", rand_tokenid + "");
		Long  tsLong  = System.currentTimeMillis();
		params.addBodyParameter("date", tsLong + "");
		String code = HttpUtils.MakeCode(rand_tokenid,tsLong);
		params.addBodyParameter("passwordCode", code);

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/write.php?", params,
                new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastMaker.showShortToast("请求超时，稍后再试");
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("-----获取写作报告-----", JSON.parseObject(responseInfo.result).toString());

						// A present, non-zero flag is treated as a server error, and its err text
						// is shown. Only a missing flag or a flag of 0 reaches the data handling.
						if(JSON.parseObject(responseInfo.result).get("flag")!=null&&(int)JSON.parseObject(responseInfo.result).get("flag")!=0){
							ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
							dialog.dismiss();	
						}else{
							dialog.dismiss();
							// Only a non-empty data value reaches initData, and only then is the
							// score history requested. That keeps the chart request after this
							// dialog is dismissed, so the shared dialog field is reused in order.
							if(JSON.parseObject(responseInfo.result).get("data")!=null&&!JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")){
								ReadReport  readReport=JSON.parseObject(JSON.parseObject(responseInfo.result).get("data").toString(), ReadReport.class);
								if(readReport!=null){
										main_ll.setVisibility(View.VISIBLE);
										tips_ll.setVisibility(View.GONE);
										initData(readReport);
										getScoreHistory();
								}else {
									ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
								}
							}else if(JSON.parseObject(responseInfo.result).get("data")==null){
								ToastMaker.showShortToast("数据为空");
							}else  if(JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
								List<String> slist=new ArrayList<>();
                                slist.add("暂无信息");
                                SharedUtils.putWriteHighLight(WriteHomeActivity.this,slist);
								main_ll.setVisibility(View.GONE);
								tips_ll.setVisibility(View.VISIBLE);
								if(level.equals("1")){
									tips_tv.setText(R.string.improve_write_level4_tips);
								}else if(level.equals("2")){
									tips_tv.setText(R.string.improve_write_level6_tips);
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
	 * Builds a three-item menu popup anchored below the given view each time it is called.
	 */
	private void showWindow(View parent) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.group_list, null);
		ListView lv_group = (ListView) view.findViewById(R.id.lvGroup);
		List<String> groups = new ArrayList<>();
		groups.add("错题本");
		groups.add("收藏夹");
		groups.add("历史任务");
		GroupAdapter groupAdapter = new GroupAdapter(this, groups);
		lv_group.setAdapter(groupAdapter);

		// The width is a fixed 300 pixels; the height wraps the list.
		popupWindow = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// A background drawable is set together with outside-touchable, so taps outside the popup
		// can close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// Centres the popup horizontally. With a 1080-pixel display, 1080/2 − 300/2 = 390, used as
		// the x offset from the anchor. The popup is shown 30 pixels below the anchor.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" +
                windowManager.getDefaultDisplay().getWidth()/2);
		Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth()/2);
		Log.i("coder", "xPos:" + xPos);

		popupWindow.showAsDropDown(parent,xPos, 30);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocalApplication.getInstance().finishActivity(WriteMainActivity.class);
				if (position == 0) {
					Intent intent = new Intent(WriteHomeActivity.this, ErrHisFavActivity.class);
					intent.putExtra("item_type", "3");
					intent.putExtra("iserr", "1");
					startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(WriteHomeActivity.this, ErrHisFavActivity.class);
					intent.putExtra("item_type", "3");
					intent.putExtra("iserr", "2");
					startActivity(intent);
				} else if (position == 2) {
					Intent intent = new Intent(WriteHomeActivity.this, ErrHisFavActivity.class);
					intent.putExtra("item_type", "3");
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
	 * Same signed request as getReport, plus the stored level. The dialog field is replaced here,
	 * so this must run after the report dialog is dismissed.
	 */
	void getScoreHistory() {
		dialog = showWaitDialog("加载中", true, null);

		unionid = SharedUtils.getWXUnionid(getApplicationContext());

		RequestParams params = new RequestParams();
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("func", "getScoreHistory");
		params.addBodyParameter("fr", "1");
		params.addBodyParameter("level", level);

		int rand_tokenid = (int) (Math.random() * (1000));
		params.addBodyParameter("r", rand_tokenid + "");
		Long tsLong = System.currentTimeMillis();
		params.addBodyParameter("date", tsLong + "");
		String code = HttpUtils.MakeCode(rand_tokenid, tsLong);
		params.addBodyParameter("passwordCode", code);

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/write.php?", params,
                new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							ToastMaker.showShortToast("请求超时，稍后再试");
							dialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("-----获取阅读-----", JSON.parseObject(responseInfo.result).toString());

							// The same flag check as getReport: a present, non-zero flag shows err
							// and stops.
							if (JSON.parseObject(responseInfo.result).get("flag") != null && (int) JSON.parseObject(responseInfo.result).get("flag") != 0) {
								ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
								dialog.dismiss();
							} else {
								dialog.dismiss();
								// Only a non-empty list draws the chart. Null data or an empty
								// array leaves the chart untouched after the dialog closes.
								if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
									List<ScoreHistory>  scoreHistorys=JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ScoreHistory.class);
									if (scoreHistorys!=null&&scoreHistorys.size()>0) {
										initReportData(scoreHistorys);
									} else {
										ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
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
