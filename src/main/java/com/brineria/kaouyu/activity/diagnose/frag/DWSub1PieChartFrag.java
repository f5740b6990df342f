/*
 * Shows how many required words the learner has mastered as a two-slice pie chart with a
 * level-specific title and tips text. initParams reads the level and a stored JSON report through
 * SharedUtils, then parses bx and bx_base into counts. It derives the unmastered count from those
 * two values, styles the chart, and sets the data built by generateMyPieData from those fields, so
 * the counts must be filled before that call.
 */
package com.brineria.kaouyu.activity.diagnose.frag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.fragment.BaseFragment;
import com.brineria.kaouyu.util.SharedUtils;

import java.util.ArrayList;

/**
 * 词汇学习诊断
 * 
 */
public class DWSub1PieChartFrag extends BaseFragment {
	@ViewInject(R.id.pieChart1)
	private PieChart mChart;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.tips_tv)
	private TextView tips_tv;
	
	
	private Typeface tf;
	/**
	 * Count parsed from the report's "bx" key; it stays 0 when the report or the key is missing or
	 * empty.
	 */
	private int bx = 0;// 已经掌握
	private int bx_wzw = 0;// 未掌握
	/**
	 * Count parsed from "bx_base", and it also supplies the number in the title.
	 */
	private int bx_base = 0;// 必修词总量
	
	private String level;

	/**
	 * Static, so every instance shares it and each initParams call overwrites it.
	 */
	private static String dw_report_detail;// 诊断报告的详细内容

	public static Fragment newInstance() {
		return new DWSub1PieChartFrag();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_dw_sub1_pie_report;
	}

	@Override
	protected void initParams() {
		//设置不同等级的介绍信息，展示不同Tips
		level = SharedUtils.getLevel(getActivity());
		// Only levels "1" and "2" set tips text, and any other level leaves tips_tv as the layout
		// defines it.
		if(level.equals("1")){
			tips_tv.setText("必修词 : 必修词是参加四级考试的必备词汇，如果不学会这1970个词汇，我们看题目说明、听力提问都应付不来的哟");
		}else if(level.equals("2")){
			tips_tv.setText("必修词：必修词是参加六级考试的必备词汇，如果不学会这1341个词汇，我们看题目说明、听力提问都应付不来的哟");
		}
		dw_report_detail = SharedUtils.getDWReportDetial(getActivity());
		
		JSONObject report = JSON.parseObject(dw_report_detail);
		String bx_str = report == null ? null : report.getString("bx");
		if (bx_str != null && !bx_str.equals("")) {
			// Integer.parseInt throws NumberFormatException if the value is present but not a
			// whole number.
			bx = Integer.parseInt(bx_str);
		}

		String bx_base_str = report == null ? null : report.getString("bx_base");
		if (bx_base_str != null && !bx_base_str.equals("")) {
			bx_base = Integer.parseInt(bx_base_str);
		}
		// Nothing bounds the difference: with bx_base 1970 and bx 500 it gives 1470, and it goes
		// negative if bx exceeds bx_base.
		bx_wzw = bx_base - bx;
		
		//设置不同等级的标题信息
		if(level.equals("1")){
			title_tv.setText("四级备考"+bx_base+"个必修词");
		}else if(level.equals("2")){
			title_tv.setText("六级备考"+bx_base+"个必修词");
		}
		
		mChart.setDescription("");
		// Loaded from the app's assets before being applied to the center text here and to the
		// slice value labels in generateMyPieData.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Light.ttf");

		mChart.setCenterTextTypeface(tf);
		mChart.setCenterText("数量饼图");
		mChart.setCenterTextSize(12f);
		mChart.setCenterTextTypeface(tf);

		// radius of the center hole in percent of maximum radius
		mChart.setHoleRadius(45f);
		mChart.setTransparentCircleRadius(50f);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

		mChart.setData(generateMyPieData());

	}

	/**
	 * Builds two entries whose x indices 0 and 1 match the order of the labels in xVals: mastered
	 * first, then still to learn. For example, 500 and 1470 give two slices of roughly 25% and
	 * 75%.
	 */
	private PieData generateMyPieData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();

		xVals.add("已掌握");
		xVals.add("待掌握");
		entries.add(new Entry(bx, 0));
		entries.add(new Entry(bx_wzw, 1));

		// The label string becomes the legend entry for this data set.
		PieDataSet ds1 = new PieDataSet(entries, "必修词掌握情况");
		ds1.setColors(ColorTemplate.VORDIPLOM_COLORS);
		ds1.setSliceSpace(2f);
		ds1.setValueTextColor(Color.BLACK);
		ds1.setValueTextSize(12f);

		PieData d = new PieData(xVals, ds1);
		d.setValueTypeface(tf);
		return d;
	}

}
