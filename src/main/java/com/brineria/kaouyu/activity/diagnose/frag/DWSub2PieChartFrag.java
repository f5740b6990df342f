/*
 * Shows mastery of high-scoring words as a two-slice pie chart with a level-specific title and
 * fixed tips text. initParams reads the level and a stored JSON report through SharedUtils, then
 * parses gf and gf_base. It derives the unmastered count, configures the chart and sets the data
 * from generateMyPieData, so the counts must be set first.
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
 * 高分词学习诊断
 * 
 */
public class DWSub2PieChartFrag extends BaseFragment {
	@ViewInject(R.id.pieChart1)
	private PieChart mChart;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.tips_tv)
	private TextView tips_tv;
	
	
	private Typeface tf;
	/**
	 * Parsed from the report's "gf" key; 0 unless a non-empty value is present.
	 */
	private int gf = 0;// 已经掌握
	private int gf_wzw = 0;// 未掌握
	/**
	 * Parsed from "gf_base", and it is also the number shown in the title.
	 */
	private int gf_base = 0;// 高分词总量
	private String level;

	/**
	 * Static, so it is shared across instances and replaced on each initParams call.
	 */
	private static String dw_report_detail;// 诊断报告的详细内容

	public static Fragment newInstance() {
		return new DWSub2PieChartFrag();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_dw_sub1_pie_report;
	}

	@Override
	protected void initParams() {
		level = SharedUtils.getLevel(getActivity());
		// Unlike the title, the tips text does not depend on the level.
		tips_tv.setText("高分词:高分词是示例词典肢解历年真题数据得出的考核频率较高的词汇，也就是说这些词几乎年年考，你说我们背还是不背？");
		dw_report_detail = SharedUtils.getDWReportDetial(getActivity());
		JSONObject report = JSON.parseObject(dw_report_detail);
		String gf_str = report == null ? null : report.getString("gf");
		// An empty value leaves gf at 0.
		if (gf_str != null && !gf_str.equals("")) {
			gf = Integer.parseInt(gf_str);
		}
		
		// Integer.parseInt throws NumberFormatException on non-numeric text, and a missing key
		// leaves gf_base at 0.
		String gf_base_str = report == null ? null : report.getString("gf_base");
		if (gf_base_str != null && !gf_base_str.equals("")) {
			gf_base = Integer.parseInt(gf_base_str);
		}
		// Example: gf_base 800 and gf 200 give 600 still to learn, and the result is negative if
		// gf exceeds gf_base.
		gf_wzw = gf_base - gf;
		//设置不同等级的标题信息
		if(level.equals("1")){
			title_tv.setText("四级备考"+gf_base+"个高分词");
		}else if(level.equals("2")){
			title_tv.setText("六级备考"+gf_base+"个高分词");
		}
				
		mChart.setDescription("");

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
	 * Entry x indices 0 and 1 line up with the labels in xVals, mastered then still to learn, so
	 * the two lists must stay in the same order.
	 */
	private PieData generateMyPieData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();

		xVals.add("已掌握");
		xVals.add("待掌握");
		entries.add(new Entry(gf, 0));
		entries.add(new Entry(gf_wzw, 1));

		// The label becomes the legend entry placed below the chart at the left.
		PieDataSet ds1 = new PieDataSet(entries, "高分词掌握情况");
		ds1.setColors(ColorTemplate.VORDIPLOM_COLORS);
		ds1.setSliceSpace(2f);
		ds1.setValueTextColor(Color.BLACK);
		ds1.setValueTextSize(12f);

		PieData d = new PieData(xVals, ds1);
		d.setValueTypeface(tf);
		return d;
	}

}
