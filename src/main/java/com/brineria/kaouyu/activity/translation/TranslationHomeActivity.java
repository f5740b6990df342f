/*
 * Shows the user's translation practice report. On creation it reads the saved level and posts a
 * getReport request. When the reply carries a report object, it fills the score, accuracy, time
 * and per-skill views, then posts a getScoreHistory request whose list is drawn as a line chart.
 * An empty data array instead hides the report panel and shows a level-specific tip. Both requests
 * share the unionid, level and dialog fields and send a random number and the current time with
 * each body.
 */
package com.brineria.kaouyu.activity.translation;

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
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.MyMarkerView;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

public class TranslationHomeActivity extends BaseActivity {

    @ViewInject(R.id.sectionFull_tv)
    private TextView sectionFull_tv;
    @ViewInject(R.id.score)
    private TextView score;
    @ViewInject(R.id.accuracy)
    private TextView accuracy;
    @ViewInject(R.id.item_num)
    private TextView item_num;

    @ViewInject(R.id.tips_tv)
    private TextView tips_tv;

    @ViewInject(R.id.tra_time)
    private TextView tra_time;
    @ViewInject(R.id.vocname)
    private TextView vocname;

    @ViewInject(R.id.skill1_correct)
    private TextView skill1_correct;
    @ViewInject(R.id.skill1_num)
    private TextView skill1_num;
    @ViewInject(R.id.skill2_correct)
    private TextView skill2_correct;
    @ViewInject(R.id.skill2_num)
    private TextView skill2_num;
    @ViewInject(R.id.skill3_correct)
    private TextView skill3_correct;
    @ViewInject(R.id.skill3_num)
    private TextView skill3_num;

    @ViewInject(R.id.linechart)
    private LineChart linechart;
    @ViewInject(R.id.more_ll)
    private LinearLayout more_ll;
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.t2)
    private TextView t2;
    @ViewInject(R.id.t3)
    private TextView t3;
    @ViewInject(R.id.start_bt)
    private Button start_bt;
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;

    @ViewInject(R.id.start_diagonse_bt)
    private Button start_diagonse_bt;

    @ViewInject(R.id.main_ll)
    private LinearLayout main_ll;


    @ViewInject(R.id.tips_ll)
    private LinearLayout tips_ll;


    /**
     * Read from SharedUtils at the start of each request and sent as the unionid body field.
     */
    private String   unionid;

    /**
     * Holds the most recently shown menu popup, so the item listener can dismiss it after a
     * choice.
     */
    private PopupWindow popupWindow;

    /**
     * Read once in onCreate; getScoreHistory sends it, and the empty-report branch compares it
     * with "1" and "2" to pick the tip text.
     */
    private String level;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translation_home;
    }

    @Override
    protected void initParams() {

    }
    /**
     * Handles the close area, both start buttons and the more area; both start buttons open
     * TranslationMainActivity and finish this screen.
     */
    @OnClick({R.id.cancel_ll,R.id.start_bt,R.id.more_ll,R.id.start_diagonse_bt})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.start_bt:
                // Asks LocalApplication to finish TranslationMainActivity before a new one is
                // started; the diagnose button below skips this step.
                LocalApplication.getInstance().finishActivity(TranslationMainActivity.class);
                Intent intent = new Intent(this, TranslationMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.more_ll:
                showWindow(more_ll);
                break;
            case R.id.start_diagonse_bt:
                Intent intent1 = new Intent(this, TranslationMainActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the caller passes come = "1", the back label is changed; any other or missing value
        // keeps the layout's text.
        String come=getIntent().getStringExtra("come");
        if (come!=null&&come.equals("1")){
            left_title_tv.setText("返回解析");
        }
        // level must be set before getReport, because the reply handling and getScoreHistory both
        // read it.
        level = SharedUtils.getLevel(getApplicationContext());

        getReport();
    }

    /**
     * Fills the report views from one ReadReport; numeric fields arrive as strings and go through
     * Integer.parseInt, so each must hold a whole number.
     */
    private void initData(ReadReport readReport) {
        // A null or "0" section total falls back to 107, so the label never shows zero.
        if (readReport.getSectionFull()!=null&&!readReport.getSectionFull().equals("0")) {
            sectionFull_tv.setText("总分" + readReport.getSectionFull());
        }else{
            sectionFull_tv.setText("总分"+107);
        }
        score.setText(readReport.getScore());
        // A score of "0" is still shown, and a toast is raised as well.
        if (readReport.getScore().equals("0")){
            ToastMaker.showShortToast("你太神秘了，小鱿测不出你的过级分数！");
        }
        // Overall accuracy is the AppUtils.getBFB value for correct answers over item count, with
        // a percent sign appended.
        accuracy.setText(AppUtils.getBFB(Integer.parseInt(readReport.getAccuracy()),Integer.parseInt(readReport.getItem_num()))+"%");
        item_num.setText(readReport.getItem_num());
        // tra_time is divided by 60 with integer division: 59 gives 0 and shows 1min, 150 gives 2
        // and shows 2min. The result is rounded down, with 1 as the lowest value shown.
        if (Integer.parseInt(readReport.getTra_time())/60<1){
            tra_time.setText("1min");
        }else {
            tra_time.setText(Integer.parseInt(readReport.getTra_time())/60+"min");
        }
        if (readReport.getVocname() != null) {
            vocname.setText(readReport.getVocname());
            // Only these two zone names turn the label red; other names keep the default color.
            if (readReport.getVocname().equals("危险区") || readReport.getVocname().equals("高危区")) {
                vocname.setTextColor(0xffff0000);
            }
        }
        skill1_correct.setText(readReport.getSkill1_correct());
        skill1_num.setText("/" + readReport.getSkill1_num());
        skill2_correct.setText(readReport.getSkill2_correct());
        skill2_num.setText("/" + readReport.getSkill2_num());
        skill3_correct.setText(readReport.getSkill3_correct());
        skill3_num.setText("/" + readReport.getSkill3_num());
        // Task number "1" labels the button as a fresh start and stores a one-item placeholder
        // highlight list; any other number labels it as continue.
        if (readReport.getTask_no().equals("1")) {
            start_bt.setText("开始练习");
            List<String> slist = new ArrayList<>();
            slist.add("暂无信息");
            SharedUtils.putTranslationHighLight(this, slist);
        } else {
            start_bt.setText("继续练习");
        }
        // Each skill rate is the getBFB string for correct over total, parsed as a double so the
        // three can be compared.
        double skill1_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill1_correct()), Integer.parseInt(readReport.getSkill1_num())));
        double skill2_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill2_correct()), Integer.parseInt(readReport.getSkill2_num())));
        double skill3_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(readReport.getSkill3_correct()), Integer.parseInt(readReport.getSkill3_num())));
        // Every skill whose rate equals the getMin result is turned red and its number added to
        // slist. Ties mark several skills: with rates 50, 50 and 80 and 50 returned, "1" and "2"
        // are added.
        double _accuracy = AppUtils.getMin(skill1_accuracy, skill2_accuracy, skill3_accuracy);
        List<String> slist = new ArrayList<>();
        if (_accuracy == skill1_accuracy) {
            slist.add("1");
            // The list is passed to SharedUtils after each addition, so the last call carries all
            // matched skill numbers.
            SharedUtils.putTranslationHighLight(this, slist);
            t1.setTextColor(0xffff0000);
            skill1_correct.setTextColor(0xffff0000);
        }
        if (_accuracy == skill2_accuracy) {
            slist.add("2");
            SharedUtils.putTranslationHighLight(this, slist);
            t2.setTextColor(0xffff0000);
            skill2_correct.setTextColor(0xffff0000);
        }
        if (_accuracy == skill3_accuracy) {
            slist.add("3");
            SharedUtils.putTranslationHighLight(this, slist);
            t3.setTextColor(0xffff0000);
            skill3_correct.setTextColor(0xffff0000);
        }
    }

    /**
     * Configures the score chart: touch on, dragging and scaling off, a custom marker, bottom X
     * labels, a left Y axis starting at 0 and no right axis. It then loads the data and animates
     * it along X over 2500 ms.
     */
    private void initReportData(List<ScoreHistory> scoreHistoryList) {

        linechart.setDrawGridBackground(false);

        linechart.setDescription("");

        // enable touch gestures
        linechart.setHighlightEnabled(true);
        linechart.setTouchEnabled(true);
        // 禁止拖拽
        linechart.setDragEnabled(false);
        // 禁止缩放
        linechart.setScaleEnabled(false);

        linechart.setPinchZoom(true);

        // set the marker to the chart
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        linechart.setMarkerView(mv);
        linechart.setHighlightEnabled(false);

        XAxis xl = linechart.getXAxis();
        xl.setAvoidFirstLastClipping(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextSize(12f);

        YAxis leftAxis = linechart.getAxisLeft();
        leftAxis.setInverted(false);
        leftAxis.setTextSize(12f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setXOffset(20f);

        YAxis rightAxis = linechart.getAxisRight();
        rightAxis.setEnabled(false);
        // Count comes from the list size; the only caller passes a non-empty list.
        setData(scoreHistoryList, scoreHistoryList.size(), 249f);

        linechart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

        Legend l = linechart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(10f);
        linechart.invalidate();
    }

    /**
     * Builds the X labels and the Y entries from the same reversed index. Position i reads element
     * count-1-i, so three items A, B, C are drawn as C, B, A from left to right.
     */
    private void setData(List<ScoreHistory> scoreHistoryList, int count, float range) {
        //X轴标识
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add("第" + scoreHistoryList.get((count - 1) - i).getTaskNoStr() + "次");
        }

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each score must be an integer string; it is plotted as a float at X index i,
            // matching the label at the same index.
            int voc = Integer.parseInt(scoreHistoryList.get((count - 1) - i).getScore());
            float val = (float) voc;
            yVals.add(new Entry(val, i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "得分");
        // set the line to be drawn like this "- - - - - -"
        set1.enableDashedLine(10f, 5f, 0f);
        set1.setColor(Color.parseColor("#00c1a1"));
        set1.setCircleColor(Color.parseColor("#00c1a1"));
        set1.setFillColor(Color.parseColor("#00c1a1"));
        set1.setLineWidth(1f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(12f);
        set1.setValueTextColor(Color.parseColor("#00c1a1"));

        // LineData pairs labels with the single dataset by index, so both lists hold count
        // elements.
        LineData data = new LineData(xVals, set1);
        linechart.setData(data);
    }


    //获取翻译报告
    void getReport() {
        // Shows a wait dialog stored in dialog; onFailure and both onSuccess branches dismiss it.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getReport");
        requestParams.addBodyParameter("fr", "1");
        // r is a random integer from 0 to 999 and date is the current time in ms. Both are sent
        // and also passed to HttpUtils.MakeCode for passwordCode, so all three fields come from
        // the same x and time.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.langtrainer.example/translation.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Logs the raw reply at error level.
                Log.e("-----获取翻译报告-----",responseInfo.result);
                // A present, non-zero flag means failure and the err text is shown; the cast
                // expects flag to parse as an Integer. A missing flag or 0 goes on to read data.
                if (JSON.parseObject(responseInfo.result).get("flag") != null && (int) JSON.parseObject(responseInfo.result).get("flag") != 0) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Non-empty data is parsed as a ReadReport. Only then is the report panel
                    // shown and filled and the score history requested, so the second request
                    // always follows the first.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        ReadReport readReport = JSON.parseObject(JSON.parseObject(responseInfo.result).get("data").toString(), ReadReport.class);
                        if (readReport != null) {
                            main_ll.setVisibility(View.VISIBLE);
                            tips_ll.setVisibility(View.GONE);
                            initData(readReport);
                            getScoreHistory();
                        } else {
                            ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
                        }
                    } else if (JSON.parseObject(responseInfo.result).get("data") == null) {
                        ToastMaker.showShortToast("数据为空");
                    } else if (JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        List<String> slist = new ArrayList<>();
                        slist.add("暂无信息");
                        SharedUtils.putTranslationHighLight(TranslationHomeActivity.this, slist);
                        main_ll.setVisibility(View.GONE);
                        tips_ll.setVisibility(View.VISIBLE);
                        if (level.equals("1")) {
                            tips_tv.setText(R.string.improve_translation_level4_tips);

                        } else if (level.equals("2")) {
                            tips_tv.setText(R.string.improve_translation_level6_tips);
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
     * Shows a 300 px wide menu below the anchor with three entries, each opening ErrHisFavActivity
     * in a different mode.
     */
    private void showWindow(View parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.group_list, null);
        ListView lv_group = (ListView) view.findViewById(R.id.lvGroup);
        // 加载数据
        List<String> groups = new ArrayList<>();
        groups.add("错题本");
        groups.add("收藏夹");
        groups.add("历史任务");
        GroupAdapter groupAdapter = new GroupAdapter(TranslationHomeActivity.this, groups);
        lv_group.setAdapter(groupAdapter);

        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(view, 300,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        int xPos;
        // Focus, outside touch and a background drawable are set together; on older Android
        // versions a PopupWindow needs a background to close on outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //xPos设置在Activity 中间
        xPos = ((windowManager.getDefaultDisplay().getWidth() / 2) - (popupWindow.getWidth() / 2));
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" + windowManager.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);
        // Drops the popup 30 px below the anchor.
        popupWindow.showAsDropDown(parent, xPos, 30);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Any choice first has LocalApplication finish TranslationMainActivity.
                LocalApplication.getInstance().finishActivity(TranslationMainActivity.class);
                // Positions 0, 1 and 2 open ErrHisFavActivity with item_type "4" and iserr "1",
                // "2" and "0"; this order must match the groups list built above.
                if (position == 0) {
                    Intent intent = new Intent(TranslationHomeActivity.this, ErrHisFavActivity.class);
                    intent.putExtra("item_type", "4");
                    intent.putExtra("iserr", "1");
                    startActivity(intent);
                }else if (position==1){
                    Intent intent = new Intent(TranslationHomeActivity.this, ErrHisFavActivity.class);
                    intent.putExtra("item_type", "4");
                    intent.putExtra("iserr", "2");
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(TranslationHomeActivity.this, ErrHisFavActivity.class);
                    intent.putExtra("item_type", "4");
                    intent.putExtra("iserr", "0");
                    startActivity(intent);
                }
                // The popup is dismissed after every click, including positions outside 0 to 2.
                if (popupWindow != null) {

                    popupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Requests the score history for the current level. It runs only after a report loads and
     * replaces dialog with a new wait dialog.
     */
    void getScoreHistory() {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getScoreHistory");
        requestParams.addBodyParameter("fr", "1");
        // Unlike getReport, this request also carries level.
        requestParams.addBodyParameter("level", level);
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.langtrainer.example/translation.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----获取阅读-----", JSON.parseObject(responseInfo.result).toString());
                if (JSON.parseObject(responseInfo.result).get("flag") != null && (int) JSON.parseObject(responseInfo.result).get("flag") != 0) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Missing data or an empty array is ignored without a message, so the chart
                    // stays empty.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        List<ScoreHistory> scoreHistorys = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ScoreHistory.class);
                        // Only a non-empty parsed list is charted, so setData never runs with
                        // count 0.
                        if (scoreHistorys != null && scoreHistorys.size() > 0) {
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
