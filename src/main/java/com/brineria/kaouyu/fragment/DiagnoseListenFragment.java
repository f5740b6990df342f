/*
 * Shows the user's listening diagnosis: either a first-run panel with a start button, or the
 * latest report plus a line chart of past accuracy scores. initParams calls getReport, which POSTs
 * to the server. A non-empty report is cached through SharedUtils and mapped to one of four zone
 * images and text pairs, and then getReportList runs; its records feed initReportData and setData
 * to draw the chart. An empty report switches to initFirstData instead. Starting a diagnosis
 * checks for Wi-Fi first and otherwise offers a settings shortcut. onResume re-runs initParams, so
 * every return to the foreground fetches the report again.
 */
package com.brineria.kaouyu.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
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
import com.brineria.kaouyu.activity.diagnose.DLSetImproveActivity;
import com.brineria.kaouyu.activity.diagnose.DiagnoseListenActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.DLReportListItem;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.NetUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.MyMarkerView;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseListenFragment extends LazyFragment implements OnChartValueSelectedListener {

    @ViewInject(R.id.chart1)
    private LineChart mChart;
    @ViewInject(R.id.level_iv)
    private ImageView level_iv;
    @ViewInject(R.id.find_bug_button)
    Button find_bug_button;
    @ViewInject(R.id.cet_l_level_range_tv)
    private TextView cet_l_level_range_tv;
    /**
     * Zone range texts loaded from the cet_l_level_range array; indexes 0–3 must line up with
     * level_ivs and cet_L_level_info.
     */
    String[] cet_l_level_range;
    @ViewInject(R.id.cet_l_level_info_tv)
    private TextView cet_l_level_info_tv;
    String[] cet_L_level_info;
    public Typeface tf;// 字体
    String level;
    /**
     * Zone images in the same index order as the vocname checks in getReport, from index 0 for the
     * first zone name through index 3 for the fourth.
     */
    int[] level_ivs = {R.drawable.touxiang_gaoweiqu, R.drawable.touxiang_weixianqu, R.drawable.touxiang_anquanqu, R.drawable.touxiang_shenyouqu};
    @ViewInject(R.id.report_ll)
    LinearLayout report_ll;
    @ViewInject(R.id.first_ll)
    LinearLayout first_ll;
    @ViewInject(R.id.bt1)
    Button bt1;
    @ViewInject(R.id.bt2)
    Button bt2;

    /**
     * Report records from getReportList. setData reads entry i for both the x-axis label and the y
     * value, so the chart has one point per record.
     */
    List<DLReportListItem> dlReportListItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // level is read before the view is built. getReport and getReportList send it, and
        // getReport and initFirstData compare it, with "1" and "2" choosing between the cet4 and
        // cet6 texts.
        level = SharedUtils.getLevel(getActivity().getApplicationContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Even when both flags hold, the method does nothing further; data loading is driven by
        // initParams.
        if (!isPrepared || !isVisible) {
            return;
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diagnose_listen;
    }

    @Override
    protected void initParams() {
        // The request is asynchronous, so the bt1 check below runs before any report arrives.
        getReport();

        String ifhsstask = SharedUtils.getIfHasListenTask(getActivity());
        // A stored "1" hides bt1 and "0" shows it; any other value leaves its current visibility.
        if(ifhsstask.equals("1"))
        {
            bt1.setVisibility(View.GONE);
        }
        else if(ifhsstask.equals("0"))
        {
            bt1.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Called only after getReportList has returned at least one record. It swaps the first-run
     * panel for the report panel and configures the chart before filling it.
     */
    private void initReportData() {

        first_ll.setVisibility(View.GONE);
        report_ll.setVisibility(View.VISIBLE);
        // set on chart value selected listener
        mChart.setOnChartValueSelectedListener(this);
        // no description text
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setHighlightEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        // set the marker to the chart
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mChart.setMarkerView(mv);

        mChart.setHighlightEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setInverted(false);
        leftAxis.setTextSize(12f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // One x-axis slot per record: with 5 records, setData builds 5 date labels and 5 points.
        setData(dlReportListItemList.size(), 100);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(15f);

        // Redraws the chart so the new data and legend settings show.
        mChart.invalidate();
    }

    @OnClick({R.id.find_bug_button, R.id.bt1, R.id.bt2})
    public void viewoOnClick(View v) {
        switch (v.getId()) {

            // bt1 opens DLSetImproveActivity directly, with no network check.
            case R.id.bt1:
                Intent mintent1 = new Intent(getActivity(), DLSetImproveActivity.class);
                startActivity(mintent1);
                break;
            case R.id.find_bug_button:
            case R.id.bt2:
                // 判断wifi
                if (NetUtils.isWifi(getActivity().getApplicationContext())) {
                    Intent intent = new Intent(getActivity(), DiagnoseListenActivity.class);
                    startActivity(intent);
                } else {
                    BaseDialog.getDialog(context, "建议在wifi环境下使用", null, null, "打开wifi",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    // Above API level 10 the general settings screen opens; older
                                    // versions open the wireless settings screen. Request code 0
                                    // is passed in both cases.
                                    if (Build.VERSION.SDK_INT > 10) {
                                        startActivityForResult(
                                                new Intent(
                                                        android.provider.Settings.ACTION_SETTINGS),
                                                0);
                                    } else {
                                        startActivityForResult(
                                                new Intent(
                                                        android.provider.Settings.ACTION_WIRELESS_SETTINGS),
                                                0);
                                    }
                                }
                            }, "忽略", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    // Ignoring the warning starts the same DiagnoseListenActivity
                                    // as the Wi-Fi branch.
                                    Intent intent = new Intent(getActivity(), DiagnoseListenActivity.class);
                                    startActivity(intent);
                                }
                            }
                    ).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e("listen", "news onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("listen", "news onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("111", "onResume--->DiagnoseListenFragment");
        // Calling initParams on every resume sends getReport again and re-reads the task flag, so
        // the panels reflect changes made while another activity was in front.
        initParams();
    }


    /**
     * Builds parallel lists from dlReportListItemList: x labels from each record's dia_time and y
     * values from its accuracy, both at index i. count must not exceed the list size.
     */
    private void setData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // x轴显示诊断日期
            String datestr = JDateKit.convert2String(Long.parseLong(dlReportListItemList.get(i).getDia_time()) * 1000, "MM/dd");
            xVals.add(datestr);
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            // accuracy is parsed as a whole number, so "85" plots at 85, while a value such as
            // "85.5" throws NumberFormatException.
            int voc = Integer.parseInt(dlReportListItemList.get(i).getAccuracy());
            float val = (float) (voc);
            // Entry takes the value first and the x index second, which ties point i to label i.
            yVals.add(new Entry(val, i));
        }
        // create a dataset and give it a type

        LineDataSet set1 = new LineDataSet(yVals, "听力诊断记录");

        set1.setLineWidth(1.5f);
        set1.setCircleSize(4f);

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        // set data
        mChart.setData(data);
    }


    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {

        Log.i("VAL SELECTED",
                "Value: " + entry.getVal() + ", xIndex: " + entry.getXIndex()
                        + ", DataSet index: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {

    }


    /**
     * Fetches every listening report for this user and level. It is called only from getReport,
     * after the latest report has been shown.
     */
    void getReportList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getReportList");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("level", level);
        // r is a random whole number from 0 to 999. It and the current time in milliseconds are
        // sent as r and date, and both are also passed to HttpUtils.MakeCode to build
        // passwordCode.
        int random = (int) (Math.random() * 1000);
        params.addBodyParameter("r", random + "");
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", time + "");
        String passwordCode = HttpUtils.MakeCode(random, time);
        params.addBodyParameter("passwordCode", passwordCode);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam-app.example/item.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure only shows the library's message; the panels keep whatever
                // state they had.
                ToastMaker.showShortToast(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The callback can arrive after the fragment has left its activity; returning here
                // avoids touching views and resources in that state.
                if (getActivity() == null) {
                    return;
                }
                Log.e("听力getReportList", JSON.parseObject(responseInfo.result).toString());

                // A flag of -1 is treated as a server error and its err text is shown; otherwise
                // the data field is examined.
                if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                } else {
                    // Data that is missing, an empty string or an empty JSON array "[]" is skipped
                    // with no message. Only a non-empty array is parsed into DLReportListItem
                    // records.
                    if ((JSON.parseObject(responseInfo.result).get("data") != null &&
                            !JSON.parseObject(responseInfo.result).get("data").toString().equals("")) &&
                            !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        dlReportListItemList = JSON.parseArray
                                (JSON.parseObject(responseInfo.result).get("data").toString()
                                        , DLReportListItem.class);
                        if (dlReportListItemList != null && dlReportListItemList.size() > 0) {
                            initReportData();
                        } else {
                            ToastMaker.showShortToast("获取听力诊断记录失败");
                        }

                    }
                    Log.e("诊断听力报告列表返回结果", responseInfo.result);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }


    /**
     * Fetches the latest listening report; its outcome decides between the report view and the
     * first-run view.
     */
    void getReport() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getReport");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("level", level);
        int random = (int) (Math.random() * 1000);
        params.addBodyParameter("r", random + "");
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", time + "");
        String passwordCode = HttpUtils.MakeCode(random, time);
        params.addBodyParameter("passwordCode", passwordCode);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam-app.example/item.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure only shows the message, so neither panel is switched.
                ToastMaker.showShortToast(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    return;
                }
                Log.e("诊断听力getReport", responseInfo.result);

                if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                } else {
                    // A missing or empty data field means there is no diagnosis yet, which leads
                    // to initFirstData in the else branch.
                    if ((JSON.parseObject(responseInfo.result).get("data") != null &&
                            !JSON.parseObject(responseInfo.result).get("data").toString().equals("")) &&
                            !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        // 先显示最新一次的诊断报告，再通过getReportList接口获取报告列表
                        String dl_report = JSON.parseObject(responseInfo.result).get("data").toString();
                        if (dl_report != null && !dl_report.equals("[]")) {
                            // The raw report JSON is cached through SharedUtils.putDLReport before
                            // the views use it.
                            SharedUtils.putDLReport(getActivity(), dl_report);
                            cet_l_level_range = getResources().getStringArray(R.array.cet_l_level_range);

                            // level "1" picks cet4_l_level_info and "2" picks cet6_l_level_info;
                            // the chosen array is indexed by the zone below.
                            if (level.equals("1")) {
                                cet_L_level_info = getResources().getStringArray(R.array.cet4_l_level_info);
                            }
                            if (level.equals("2")) {
                                cet_L_level_info = getResources().getStringArray(R.array.cet6_l_level_info);
                            }

                            // vocname is matched against four zone names in turn, and each match
                            // picks the same index (0 to 3) into level_ivs, cet_L_level_info and
                            // cet_l_level_range. An unmatched name leaves those views unchanged,
                            // but the report list is still fetched.
                            if (JSON.parseObject(dl_report).get("vocname").toString().equals("高危区")) {
                                level_iv.setImageResource(level_ivs[0]);
                                cet_l_level_info_tv.setText(cet_L_level_info[0]);
                                cet_l_level_range_tv.setText(cet_l_level_range[0]);
                            } else if (JSON.parseObject(dl_report).get("vocname").toString().equals("危险区")) {
                                level_iv.setImageResource(level_ivs[1]);
                                cet_l_level_info_tv.setText(cet_L_level_info[1]);
                                cet_l_level_range_tv.setText(cet_l_level_range[1]);
                            } else if (JSON.parseObject(dl_report).get("vocname").toString().equals("安全区")) {
                                level_iv.setImageResource(level_ivs[2]);
                                cet_l_level_info_tv.setText(cet_L_level_info[2]);
                                cet_l_level_range_tv.setText(cet_l_level_range[2]);
                            } else if (JSON.parseObject(dl_report).get("vocname").toString().equals("\u795e\u9c7f\u533a")) {
                                level_iv.setImageResource(level_ivs[3]);
                                cet_l_level_info_tv.setText(cet_L_level_info[3]);
                                cet_l_level_range_tv.setText(cet_l_level_range[3]);
                            }
                            // 获得所有听力诊断列表
                            getReportList();
                        }
                    } else {
                        initFirstData();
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
     * Shows the first-run panel and hides the report panel. The start button text names the level;
     * for any level other than "1" or "2", the button keeps its layout text.
     */
    private void initFirstData() {
        first_ll.setVisibility(View.VISIBLE);
        report_ll.setVisibility(View.GONE);
        if (level.equals("1")) {
            find_bug_button.setText("我的四级听力痛点");
        } else if (level.equals("2")) {
            find_bug_button.setText("我的六级听力痛点");
        }

    }


}
