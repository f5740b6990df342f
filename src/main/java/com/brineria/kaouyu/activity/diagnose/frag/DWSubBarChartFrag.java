/*
 * Shows a stacked bar chart of mastered and unmastered words in three difficulty groups: hard to
 * learn, hard to understand and hard to use. The counts come from the stored vocabulary report
 * JSON. initParams loads the report, parses nx, nd and ny and their base totals into fields,
 * derives each unmastered count, configures the axes and legend, and only then builds the data,
 * because generateMyPieData reads those fields. Selecting a bar segment logs its value. The first
 * button opens the improvement-setup screen unless a task is already running.
 */
package com.brineria.kaouyu.activity.diagnose.frag;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.diagnose.DWSetImproveActivity;
import com.brineria.kaouyu.fragment.BaseFragment;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.MyValueFormatter;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;

public class DWSubBarChartFrag extends BaseFragment implements OnChartValueSelectedListener {

    @ViewInject(R.id.chart1)
    private BarChart mChart;

    /**
     * Static, so every instance shares it, and each run of initParams overwrites it.
     */
    private static String dw_report_detail;//存储词汇量分析报告详情内容

    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    private String level;


    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.bt2)
    private Button bt2;

    /**
     * Per group there is a mastered count, an unmastered count (base minus mastered) and a total.
     * The nx fields feed the first bar, nd the second and ny the third. Each stays 0 when its key
     * is absent or blank.
     */
    private int nx = 0;
    private int nx_wzw = 0;
    private int nx_base = 0;

    private int nd = 0;
    private int nd_wzw = 0;
    private int nd_base = 0;

    private int ny = 0;
    private int ny_wzw = 0;
    private int ny_base = 0;

    public static Fragment newInstance() {
        return new DWSubBarChartFrag();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_dw_sub4_bar_report;
    }

    @Override
    protected void initParams() {
        level = SharedUtils.getLevel(getActivity());
        dw_report_detail = SharedUtils.getDWReportDetial(getActivity());//获取到词汇量分析详情

        // A null or empty value keeps the default 0. A non-numeric string makes Integer.parseInt
        // throw NumberFormatException. The same parse-and-check pattern repeats for all six keys.
        String nx_str =  JSON.parseObject(dw_report_detail).getString("nx");
        if(nx_str!= null && (! nx_str.equals("")))
        {
            nx = Integer.parseInt(nx_str);
        }

        String nx_base_str =  JSON.parseObject(dw_report_detail).getString("nx_base");
        if(nx_base_str!= null && (! nx_base_str.equals("")))
        {
            nx_base = Integer.parseInt(nx_base_str);
        }
        // Example: nx_base 200 and nx 150 give 50 unmastered words, the upper segment of the first
        // bar.
        nx_wzw = nx_base - nx;


        String nd_str =  JSON.parseObject(dw_report_detail).getString("nd");
        if(nd_str!= null && (! nd_str.equals("")))
        {
            nd = Integer.parseInt(nd_str);
        }
        String nd_base_str =  JSON.parseObject(dw_report_detail).getString("nd_base");
        if(nd_base_str!= null && (! nd_base_str.equals("")))
        {
            nd_base = Integer.parseInt(nd_base_str);
        }
        nd_wzw = nd_base - nd;

        String ny_str =  JSON.parseObject(dw_report_detail).getString("ny");
        if(ny_str!= null && (! ny_str.equals("")))
        {
            ny = Integer.parseInt(ny_str);
        }
        String ny_base_str =  JSON.parseObject(dw_report_detail).getString("ny_base");
        if(ny_base_str!= null && (! ny_base_str.equals("")))
        {
            ny_base = Integer.parseInt(ny_base_str);
        }
        ny_wzw = ny_base - ny;

        //设置标题
        title_tv.setText("四级备考难学难懂难用词");

        //图表处理
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDescription("");

        // When more than 60 values are visible, the chart stops drawing value labels.
        mChart.setMaxVisibleValueCount(60);

        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);

        // Value labels are drawn inside the bar segments instead of above them.
        mChart.setDrawValueAboveBar(false);

        YAxis yLabels = mChart.getAxisLeft();
        yLabels.setValueFormatter(new MyValueFormatter());

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis is shown, with labels formatted by MyValueFormatter.
        rightAxis.setEnabled(false);

        XAxis xLabels = mChart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend l = mChart.getLegend();

        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
        // This call comes last because the bars read the counts computed above.
        mChart.setData(generateMyPieData());
    }

    private BarData generateMyPieData() {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        xVals.add("难学");
        xVals.add("难懂");
        xVals.add("难用");

        // Each float array stacks two segments in one bar, mastered first and unmastered second.
        // The second argument is the x index that matches xVals. Example: nx 150 and nx_wzw 50
        // make a first bar 200 high.
        yVals.add(new BarEntry(new float[]{nx, nx_wzw}, 0));
        yVals.add(new BarEntry(new float[]{nd, nd_wzw}, 1));
        yVals.add(new BarEntry(new float[]{ny, ny_wzw}, 2));

        BarDataSet set1;

        set1 = new BarDataSet(yVals, "");
        // getColors supplies one color per stack segment. setStackLabels names the segments in the
        // same order so the legend pairs each color with its label.
        set1.setColors(getColors());
        set1.setStackLabels(new String[]{"已掌握", "未掌握",});

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueFormatter(new MyValueFormatter());

        return data;
    }

    @OnClick({R.id.bt1, R.id.bt2,R.id.bt3})
    public void viewoOnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt1://开始提分
                // "1" means an improvement task is running, and no second plan may be set. Otherwise
                // the setup screen opens and the host activity stays open, so back returns here.
                if (SharedUtils.getIfHasWordsTask(getActivity()).equals("1")) {
                    ToastMaker.showShortToast("抱歉您有提分任务在进行，不能设置新的提分计划！");
                } else {
                    intent = new Intent(getActivity(), DWSetImproveActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // The cast holds because this listener is attached only to this bar chart, and all of its
        // entries are BarEntry. For a stacked entry getVals is non-null, and h.getStackIndex picks
        // the touched segment: index 1 logs the unmastered count. A plain entry logs its single
        // value.
        BarEntry entry = (BarEntry) e;

        if (entry.getVals() != null)
            Log.i("VAL SELECTED", "Value: " + entry.getVals()[h.getStackIndex()]);
        else
            Log.i("VAL SELECTED", "Value: " + entry.getVal());
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Copies the first two template colors, one per stack segment. The array length must match the
     * two values in each BarEntry, or segments and colors no longer pair up.
     */
    private int[] getColors() {

        // have as many colors as stack-values per entry
        int[] colors = new int[2];//这里的2代表每个柱子分为几个区域，即 已掌握和未掌握
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ColorTemplate.VORDIPLOM_COLORS[i];
        }

        return colors;
    }


}
