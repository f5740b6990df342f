/*
 * Shows the user's vocabulary diagnosis. On each resume it posts a getReport request for the
 * stored unionid and exam level, then shows either a first-time panel or a report panel. When a
 * report comes back, it is saved through SharedUtils. Its vocname then picks one of four zone
 * images, plus matching info and range strings from level-specific arrays, and getReportList is
 * requested. That second reply fills dwReportListItemList, which initReportData and setData turn
 * into a line chart of vocabulary counts per diagnosis date. Both requests send a random r and the
 * current millis as date, with passwordCode computed from those two by HttpUtils.MakeCode.
 */
package com.brineria.kaouyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.diagnose.DWSetImproveActivity;
import com.brineria.kaouyu.activity.diagnose.DiagnoseWordsActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.DWReportListItem;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.MyMarkerView;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the chart's value-selected listener in initReportData; both chart callbacks
 * only log or do nothing.
 */
public class DiagnoseWordsFragment extends LazyFragment implements OnChartValueSelectedListener {

	@ViewInject(R.id.bt1)
	Button bt1;
	@ViewInject(R.id.bt2)
	Button bt2;
	@ViewInject(R.id.find_bug_button)
	private Button find_bug_button;
	@ViewInject(R.id.chart1)
	private LineChart mChart;
	@ViewInject(R.id.cet_w_level_info_tv)
	private TextView cet_w_level_info_tv;
	@ViewInject(R.id.cet_w_level_range_tv)
	private TextView cet_w_level_range_tv;
	@ViewInject(R.id.first_ll)
	LinearLayout first_ll;
	@ViewInject(R.id.report_ll)
	LinearLayout report_ll;
	@ViewInject(R.id.level_iv)
	private ImageView level_iv;

	/**
	 * Filled in getReport from the CET-4 arrays when level is "1" or the CET-6 arrays when it is
	 * "2"; indexed 0 to 3 in the same order as level_ivs.
	 */
	String[] cet_w_level_info;
	/**
	 * Loaded alongside cet_w_level_info from the same level, and read with the same zone index.
	 */
	String[] cet_w_level_range;
	/**
	 * Zone images indexed 0 to 3 in the order of the four vocname comparisons in getReport.
	 */
	int[] level_ivs = { R.drawable.touxiang_gaoweiqu, R.drawable.touxiang_weixianqu, R.drawable.touxiang_anquanqu,
			R.drawable.touxiang_shenyouqu, };
	/**
	 * Exam level read from SharedUtils; sent as the level parameter and compared against "1" and
	 * "2" to choose the arrays and the button text.
	 */
	String level;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("Words", "news onCreateView");
		// Read here, ahead of onResume, where initParams sends getReport with this value.
		level = SharedUtils.getLevel(getActivity().getApplicationContext());

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void lazyLoad() {
		// The method returns whether or not the guard passes, so visibility changes load nothing;
		// loading happens from onResume instead.
		if (!isPrepared || !isVisible) {
			return;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_diagnose_words;
	}

	@Override
	protected void initParams() {
		// The reply arrives asynchronously, so the button visibility below is set before any
		// report view changes.
		getReport();
		String ifhsstask = SharedUtils.getIfHasWordsTask(getActivity());
		// Value "1" hides the improvement-plan button and "0" shows it; any other value leaves its
		// visibility as it was.
		if (ifhsstask.equals("1")) {
			bt1.setVisibility(View.GONE);
		} else if (ifhsstask.equals("0")) {
			bt1.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({ R.id.bt1, R.id.bt2, R.id.find_bug_button })
	public void viewoOnClick(View v) {

		// bt1 opens the improvement-plan setup; bt2 and find_bug_button both start
		// DiagnoseWordsActivity.
		switch (v.getId()) {
		case R.id.bt1:
			Intent intent = new Intent(getActivity(), DWSetImproveActivity.class);
			startActivity(intent);
			break;
		case R.id.bt2:
			intent = new Intent(getActivity(), DiagnoseWordsActivity.class);
			startActivity(intent);
			break;
		case R.id.find_bug_button:
			intent = new Intent(getActivity(), DiagnoseWordsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("Words", "news onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Words", "news onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("111", "onResume--->DiagnoseWordsFragment");
		// Calling initParams here re-sends getReport every time the fragment resumes, for example
		// on return from DiagnoseWordsActivity, so a new diagnosis shows without recreating the
		// fragment.
		initParams();
	}

	// 详细报告数据
	public Typeface tf;

	/**
	 * Builds one x label and one y entry for each of the first count items in
	 * dwReportListItemList, so count must not exceed the list size. dia_time holds seconds and is
	 * multiplied by 1000 before MM/dd formatting: "1000" becomes 1000000 ms. vocabulary is parsed
	 * as an int and plotted as a float. A non-numeric dia_time or vocabulary throws
	 * NumberFormatException out of the chart setup.
	 */
	private void setData(int count, float range) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String datestr = JDateKit.convert2String((Long.parseLong(dwReportListItemList.get(i).getDia_time()) * 1000), "MM/dd");
			xVals.add(datestr);
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			int voc = Integer.parseInt(dwReportListItemList.get(i).getVocabulary());
			float val = voc;

			// The second argument is the x index, which pairs this entry with the xVals label at
			// the same position.
			yVals.add(new Entry(val, i));
		}
		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "词汇诊断记录");
		set1.setLineWidth(1.5f);
		set1.setCircleSize(4f);
		// create a data object with the datasets
		LineData data = new LineData(xVals, set1);

		// set data
		mChart.setData(data);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: " + e.getXIndex() + ", DataSet index: " + dataSetIndex);
	}

	@Override
	public void onNothingSelected() {
	}

	/**
	 * Swaps the first-time panel for the report panel and configures the chart before setData. It
	 * reads dwReportListItemList, so it is only called after getReportList has filled that list
	 * with at least one item.
	 */
	private void initReportData() {
		first_ll.setVisibility(View.GONE);
		report_ll.setVisibility(View.VISIBLE);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setDrawGridBackground(false);

		// no description text
		mChart.setDescription("");

		mChart.setHighlightEnabled(true);

		mChart.setTouchEnabled(true);
		// Dragging and scaling are off, so the whole series stays in view; touch stays on so taps
		// can select values and reach onValueSelected.
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setPinchZoom(true);

		MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
		mChart.setMarkerView(mv);
		mChart.setHighlightEnabled(false);
		XAxis xl = mChart.getXAxis();
		xl.setAvoidFirstLastClipping(true);
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setTextSize(12f);

		YAxis leftAxis = mChart.getAxisLeft();

		leftAxis.setInverted(false);
		leftAxis.setTextSize(12f);
		YAxis rightAxis = mChart.getAxisRight();
		// Only the left axis shows values.
		rightAxis.setEnabled(false);
		rightAxis.setTextSize(81f);

		// Plots every item of the list.
		setData(dwReportListItemList.size(), 6000);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setTextSize(15f);

		// Redraws the chart with the new data and settings.
		mChart.invalidate();
	}

	/**
	 * Set only by getReportList's success callback; null until then.
	 */
	private List<DWReportListItem> dwReportListItemList = null;

	/** 获取诊断报告列表 */
	void getReportList() {
		// Same signing fields as getReport but without level: r is 0 to 999, date is the current
		// millis, and passwordCode is computed from both.
		RequestParams params = new RequestParams();
		params.addBodyParameter("func", "getReportList");
		String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
		params.addBodyParameter("unionid", unionid);
		int x = (int) (Math.random() * 1000);
		params.addBodyParameter("r", x + "");
		Long time = System.currentTimeMillis();
		params.addBodyParameter("date", time + "");
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/voc.php", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastMaker.showShortToast(arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The callback can fire after the fragment is detached; returning here
						// keeps the code below away from getActivity, the resources and the views.
						if (getActivity() == null) {
							return;
						}
						Log.e("诊断词汇getReportList", JSON.parseObject(arg0.result).toString());
						if (JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1)) {
							ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
						} else {
							// A missing, empty or "[]" data field is skipped with no message; only
							// a parsed list that turns out empty shows the failure toast.
							if (JSON.parseObject(arg0.result).get("data") != null
									&& !JSON.parseObject(arg0.result).get("data").toString().equals("")
									&& !JSON.parseObject(arg0.result).get("data").toString().equals("[]")) {

								// Each element of data is mapped to a DWReportListItem, and the
								// list then drives initReportData.
								dwReportListItemList = JSON.parseArray(
										JSON.parseObject(arg0.result).get("data").toString(), DWReportListItem.class);
								if (dwReportListItemList != null && dwReportListItemList.size() > 0) {
									initReportData();
								} else {
									ToastMaker.showShortToast("获取词汇诊断记录失败");
								}
							}

						}
					};

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					};
				});
	}

	void getReport() {
		// 诊断报告
		RequestParams params = new RequestParams();
		params.addBodyParameter("func", "getReport");
		String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
		params.addBodyParameter("unionid", unionid);
		// level decides which CET arrays are loaded when the report comes back.
		params.addBodyParameter("level", level);
		int x = (int) (Math.random() * 1000);
		params.addBodyParameter("r", x + "");
		Long time = System.currentTimeMillis();
		params.addBodyParameter("date", time + "");
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/voc.php", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastMaker.showShortToast(arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (getActivity() == null) {
							return;
						}
						// A flag of -1 shows the server's err text; any other reply is treated as
						// a result.
						if (JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1)) {
							ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
						} else {
							Log.e("诊断词汇报告返回结果", arg0.result);
							// A non-empty data field means a report exists; otherwise
							// initFirstData shows the first-time panel.
							if (JSON.parseObject(arg0.result).get("data") != null
									&& !JSON.parseObject(arg0.result).get("data").toString().equals("")
									&& !JSON.parseObject(arg0.result).get("data").toString().equals("[]")) {
								// 有报告
								String dw_report = JSON.parseObject(arg0.result).get("data").toString();
								if (dw_report != null && !dw_report.equals("[]")) {
									// Stores the raw report JSON string through SharedUtils before
									// it is shown.
									SharedUtils.putDWReport(getActivity(), dw_report);
								} else {
									return;
								}
								// Only levels "1" and "2" load arrays, and each array needs at
								// least four entries to match the zone indexes below.
								if (level.equals("1")) {
									cet_w_level_info = getResources().getStringArray(R.array.cet4_w_level_info);
									cet_w_level_range = getResources().getStringArray(R.array.cet4_w_level_range);
								}
								if (level.equals("2")) {
									cet_w_level_info = getResources().getStringArray(R.array.cet6_w_level_info);
									cet_w_level_range = getResources().getStringArray(R.array.cet6_w_level_range);
								}
								// vocname is compared with four zone names, mapped in order to
								// index 0 to 3 of level_ivs and both string arrays; an unmatched
								// name changes none of the three views.
								if (JSON.parseObject(dw_report).get("vocname").toString().equals("高危区")) {
									level_iv.setImageResource(level_ivs[0]);
									cet_w_level_info_tv.setText(cet_w_level_info[0]);
									cet_w_level_range_tv.setText(cet_w_level_range[0]);
								} else if (JSON.parseObject(dw_report).get("vocname").toString().equals("危险区")) {
									level_iv.setImageResource(level_ivs[1]);
									cet_w_level_info_tv.setText(cet_w_level_info[1]);
									cet_w_level_range_tv.setText(cet_w_level_range[1]);
								} else if (JSON.parseObject(dw_report).get("vocname").toString().equals("安全区")) {
									level_iv.setImageResource(level_ivs[2]);
									cet_w_level_info_tv.setText(cet_w_level_info[2]);
									cet_w_level_range_tv.setText(cet_w_level_range[2]);
								} else if (JSON.parseObject(dw_report).get("vocname").toString().equals("神鱿区")) {
									level_iv.setImageResource(level_ivs[3]);
									cet_w_level_info_tv.setText(cet_w_level_info[3]);
									cet_w_level_range_tv.setText(cet_w_level_range[3]);
								}
								// The chart list is requested only after a report was found, so a
								// user with no report never reaches initReportData.
								getReportList();
							} else {
								// 无报告
								initFirstData();
							}

						}
					};

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					};
				});
	}

	/**
	 * Shows the first-time panel instead of the report. The button names the CET-4 vocabulary pain
	 * points for level "1" and CET-6 for "2"; other levels keep the layout's text.
	 */
	private void initFirstData() {
		first_ll.setVisibility(View.VISIBLE);
		report_ll.setVisibility(View.GONE);
		if (level.equals("1")) {
			find_bug_button.setText("我的四级词汇痛点");
		} else if (level.equals("2")) {
			find_bug_button.setText("我的六级词汇痛点");
		}
	}
}
