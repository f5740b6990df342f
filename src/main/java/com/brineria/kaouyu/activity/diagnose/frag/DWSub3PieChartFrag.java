/*
 * Shows, as a pie chart, how many of the level's score-raising words the user has mastered and how
 * many remain, using counts read from a stored vocabulary report in JSON. initParams reads the
 * level and the report through SharedUtils, parses gp and gp_base into fields, derives the
 * remaining count, sets the tip and title text, and then builds the chart. generateMyPieData reads
 * those fields, so they must be filled first. The click handler opens either the improvement-setup
 * screen or the word diagnosis screen, then closes the hosting activity.
 */
package com.brineria.kaouyu.activity.diagnose.frag;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.diagnose.DWSetImproveActivity;
import com.brineria.kaouyu.activity.diagnose.DiagnoseWordsActivity;
import com.brineria.kaouyu.fragment.BaseFragment;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;

public class DWSub3PieChartFrag extends BaseFragment {

    @ViewInject(R.id.pieChart1)
    private PieChart mChart;
    /**
     * Static, so every instance of this fragment shares it, and each run of initParams replaces
     * it.
     */
    private static String dw_report_detail;//存储词汇量分析报告详情内容

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.tips_tv)
    private TextView tips_tv;
    private String level;

    @ViewInject(R.id.button_lab_ll)
    private LinearLayout button_lab_ll;

    /**
     * Counts taken from the report: gp is the mastered count, gp_base the total and gp_wzw the
     * difference. Each stays 0 when its key is missing or blank.
     */
    private int gp = 0;
    private int gp_wzw = 0;
    private int gp_base = 0;
    public static Fragment newInstance() {
        return new DWSub3PieChartFrag();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_dw_sub1_pie_report;
    }

    @Override
    protected void initParams() {
        // Level "1" and "2" select between the two exam word lists for the tip and the title. Any
        // other value leaves both texts as the layout sets them.
        level = SharedUtils.getLevel(getActivity());
        //设置顶部提示文字
        if(level.equals("1"))
        {
            tips_tv.setText("提分词：提分词是烤鱿鱼是结合历年真题数据和四级词汇大纲预测下次考试很可能会考到的单词，猜题神器猜得很准哦！");
        }
        else if(level.equals("2"))
        {
            tips_tv.setText("提分词：提分词是烤鱿鱼是结合历年真题数据和六级词汇大纲预测下次考试很可能会考到的单词，猜题神器猜得很准哦！");
        }
        button_lab_ll.setVisibility(View.VISIBLE);

        dw_report_detail = SharedUtils.getDWReportDetial(getActivity());//获取到词汇量分析详情

        // A missing key gives null and an empty string is skipped, so the count keeps 0. A
        // non-numeric string makes Integer.parseInt throw NumberFormatException. The report is
        // parsed again for each key.
        String gp_str =  JSON.parseObject(dw_report_detail).getString("gp");//已掌握提分词个数
        if(gp_str!= null && (! gp_str.equals("")))
        {
            gp = Integer.parseInt(gp_str);
        }

        String gp_base_str =  JSON.parseObject(dw_report_detail).getString("gp_base");//共计包含了几个提分词
        if(gp_base_str!= null && (! gp_base_str.equals("")))
        {
            gp_base = Integer.parseInt(gp_base_str);
        }

        // Example: gp_base 120 and gp 45 give 75 words still to master, which becomes the second
        // slice.
        gp_wzw = gp_base - gp;//待掌握提分词个数

        if(level.equals("1"))
        {
            title_tv.setText("四级备考"+gp_base+"个提分词");
        }
        else if(level.equals("2"))
        {
            title_tv.setText("六级备考"+gp_base+"个提分词");
        }


        //图表处理
        mChart.setDescription("");//描述信息
        mChart.setCenterTextTypeface(tf);
        mChart.setCenterText("数量饼图");//中间显示的文字
        mChart.setCenterTextSize(12f);
        mChart.setCenterTextTypeface(tf);

        // radius of the center hole in percent of maximum radius
        mChart.setHoleRadius(45f);
        // This ring is drawn just outside the 45 percent hole, leaving a thin translucent band.
        mChart.setTransparentCircleRadius(50f);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        // This call must come after the counts are computed, because generateMyPieData reads the
        // fields when it runs.
        mChart.setData(generateMyPieData());
    }

    private PieData generateMyPieData() {

        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("已掌握");
        xVals.add("待掌握");

        // The second Entry argument is the x index, which ties each value to the label at the same
        // position in xVals: 0 is mastered and 1 is still to master.
        entries.add(new Entry(gp, 0));
        entries.add(new Entry(gp_wzw, 1));

        PieDataSet ds1 = new PieDataSet(entries, "提分词掌握情况");
        ds1.setColors(ColorTemplate.VORDIPLOM_COLORS);
        ds1.setSliceSpace(2f);
        ds1.setValueTextColor(Color.BLACK);
        ds1.setValueTextSize(12f);

        PieData d = new PieData(xVals, ds1);
        d.setValueTypeface(tf);

        return d;
    }

    @OnClick({R.id.bt1,R.id.bt2,R.id.bt3})
    public void viewoOnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt1://开始提分
                // Only "0" and "1" are handled, so any other stored value makes this button do
                // nothing.
                String ifhasktask = SharedUtils.getIfHasWordsTask(getActivity());//是否有提分任务-----0表示无，可以进去设置提分任务 1 表示有 不能设置 ，
                if (ifhasktask.equals("0"))//没有提分任务
                {
                    intent = new Intent(getActivity(), DWSetImproveActivity.class);
                    startActivity(intent);
                    // Finishing the host activity means pressing back on the next screen does not
                    // return to this report.
                    getActivity().finish();
                } else if (ifhasktask.equals("1"))//有提分任务
                {
                    ToastMaker.showShortToast("抱歉您有提分任务在进行，不能设置新的提分计划！");
                }
                break;
            case R.id.bt2:
                intent = new Intent(getActivity(), DiagnoseWordsActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
        }

    }


}
