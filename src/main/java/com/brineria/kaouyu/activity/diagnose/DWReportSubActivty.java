/*
 * Shows the vocabulary diagnosis detail as four swipeable pages in a ViewPager: three pie-chart
 * fragments followed by one bar-chart fragment. initParams builds them in that order. A
 * FragmentStatePagerAdapter serves them from fragmentList by position and takes its page count
 * from the list size. The close button only finishes the activity.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.diagnose.frag.DWSub1PieChartFrag;
import com.brineria.kaouyu.activity.diagnose.frag.DWSub2PieChartFrag;
import com.brineria.kaouyu.activity.diagnose.frag.DWSub3PieChartFrag;
import com.brineria.kaouyu.activity.diagnose.frag.DWSubBarChartFrag;
import com.brineria.kaouyu.util.JListKit;

import java.util.List;

/**
 * 词汇诊断报告详情：四页（必修词、高分词、提分词、难词柱状图），
 * 各页从 SharedUtils.getDWReportDetial 读取 DWReportHomeActivity 存好的详情
 */
public class DWReportSubActivty extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.vp)
    private ViewPager vp;

    /**
     * Filled once in initParams; the adapter's page order and page count come straight from this
     * list.
     */
    private List<Fragment> fragmentList = JListKit.newArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dw_report_sub;
    }

    @Override
    protected void initParams() {
        // The add order sets the page order: index 0 is the first page shown and index 3 is the
        // bar chart.
        fragmentList.add(DWSub1PieChartFrag.newInstance());
        fragmentList.add(DWSub2PieChartFrag.newInstance());
        fragmentList.add(DWSub3PieChartFrag.newInstance());
        fragmentList.add(DWSubBarChartFrag.newInstance());
        // getItem hands back the instances already held in fragmentList rather than creating new
        // ones, so each page fragment is built once per initParams call.
        vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
    }

    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        // Only cancel_ll is bound by the @OnClick above, so any other id falls to the default
        // branch and does nothing.
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            default:
                break;
        }
    }
}
