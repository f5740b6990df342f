/*
 * Shows a listening improvement plan built from task data kept in SharedUtils, not fetched here.
 * initParams is run once by lazyLoad and reads the stored JSON string. The placeholder value hides
 * the main layout and shows a tip instead. Real data fills the exam and end dates, a level label,
 * the task count and a set of improvement rows. Parsing levelidArr stores low_num, the target
 * percentage that initImproveDetail compares with each category's average accuracy to decide which
 * rows to add.
 */
package com.brineria.kaouyu.activity.self.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.entity.ListenReportDetail;
import com.brineria.kaouyu.fragment.LazyFragment;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.SharedUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanListensFragment extends LazyFragment {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.start_improve_bt)
    private Button start_improve_bt;
    @ViewInject(R.id.level_tv)
    private TextView level_tv;
    @ViewInject(R.id.exm_time_tv)
    private TextView exm_time_tv;
    @ViewInject(R.id.end_time_tv)
    private TextView end_time_tv;
    @ViewInject(R.id.task_num_tv)
    private TextView task_num_tv;
    @ViewInject(R.id.improve_detail_ll)
    private LinearLayout improve_detail_ll;

    /**
     * Target percentage read from levelidArr. If that object is absent it stays 0, every measured
     * gap is then non-positive, and only the fallback rows appear, each showing 0.
     */
    private int    low_num;
    private String task_num_info;
    private String level_info;
    private String level;
    private String exm_time;
    private String end_time;


    @ViewInject(R.id.main_ll)
    private LinearLayout main_ll;
    @ViewInject(R.id.tips_tv)
    private TextView tips_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        initParams();
        // Clearing isPrepared makes the load run once, so the improvement rows are not appended a
        // second time.
        isPrepared = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dl_improve_tips;
    }

    @Override
    protected void initParams() {
        level = SharedUtils.getLevel(getActivity());

        String data = SharedUtils.getIfHasListenTaskContent(getActivity());
        // The stored string equals this placeholder when no task content exists; in that case the
        // tip replaces the whole layout.
        if (!data.equals("暂无信息")) {
            exm_time = JSON.parseObject(data).getString("exm_time");
            // The stored times are in seconds; multiplying by 1000 gives the milliseconds
            // convert2String expects, e.g. 86400 becomes 86400000.
            exm_time = JDateKit.convert2String(Long.parseLong(exm_time) * 1000, "yyyy-MM-dd");
            exm_time_tv.setText(exm_time);

            end_time = JSON.parseObject(data).getString("end_time");
            end_time = JDateKit.convert2String(Long.parseLong(end_time) * 1000, "yyyy-MM-dd");
            end_time_tv.setText(end_time);


            JSONObject jb = (JSONObject) JSON.parseObject(data).get("levelidArr");
            if (jb != null) {
                // Ids 12 and 16 show only a lower bound, e.g. low_num 60 gives "(60%以上)". Ids 11
                // and 15 show a range, e.g. 60 and 80 give "(60%-80%)". Any other id leaves
                // level_tv unchanged.
                if (jb.get("id").toString().equals("12") || jb.get("id").toString().equals("16")) {
                    level_tv.setText(jb.get("position").toString() + "(" + jb.get("low_num").toString() + "%以上)");
                } else if (jb.get("id").toString().equals("11") || jb.get("id").toString().equals("15")) {
                    level_tv.setText(jb.get("position").toString() + "(" + jb.get("low_num").toString() + "%-" + jb.get("up_num").toString() + "%)");
                }
                // low_num is parsed for any id and must be set before the pos list is processed
                // below, because initImproveDetail reads it.
                low_num = Integer.parseInt(jb.get("low_num").toString());
            }

            // Without a pos field no improvement rows are added.
            if (JSON.parseObject(data).get("pos") != null) {
                List<ListenReportDetail> listenReportDetailList = JSON.parseArray(JSON.parseObject(data).get("pos").toString(), ListenReportDetail.class);
                if (listenReportDetailList != null && listenReportDetailList.size() > 0) {
                    initImproveDetail(listenReportDetailList);
                }
            }

            // The task count is shown exactly as stored.
            task_num_info = JSON.parseObject(data).getString("taskNum");
            task_num_tv.setText(task_num_info);
        } else{
            main_ll.setVisibility(View.GONE);
            tips_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries are bucketed by ptid. 28 and 79 are skipped, 31, 43 and 47 each get a list, and any
     * other ptid is ignored. One row per bucket is then appended in that fixed order.
     */
    void initImproveDetail(List<ListenReportDetail> listenReportDetailList) {
        List<ListenReportDetail> listenReportDetailList1 = new ArrayList<>();
        List<ListenReportDetail> listenReportDetailList2 = new ArrayList<>();
        List<ListenReportDetail> listenReportDetailList3 = new ArrayList<>();
        for (int i = 0; i < listenReportDetailList.size(); i++) {
            if (listenReportDetailList.get(i).getPtid().equals("28") || listenReportDetailList.get(i).getPtid().equals("79")) {
                // 这两类不计入统计
            } else if (listenReportDetailList.get(i).getPtid().equals("31")) {
                listenReportDetailList1.add(listenReportDetailList.get(i));
            } else if (listenReportDetailList.get(i).getPtid().equals("43")) {
                //短文理解
                listenReportDetailList2.add(listenReportDetailList.get(i));
            } else if (listenReportDetailList.get(i).getPtid().equals("47")) {
                //推理分析
                listenReportDetailList3.add(listenReportDetailList.get(i));
            }
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Accuracies are summed and averaged with integer division. The gap to low_num becomes a
        // row named after the bucket's first entry. For example, low_num 60 with accuracies 40 and
        // 55 gives 95 / 2 = 47 and a row reading "提高13%". No row is added once the average reaches
        // low_num.
        int total1 = 0;
        for (int i = 0; i < listenReportDetailList1.size(); i++) {
            total1 += Integer.parseInt(listenReportDetailList1.get(i).getAccuracy());
        }
        if (total1 > 0) {
            if (low_num - total1 / listenReportDetailList1.size() > 0) {
                LinearLayout itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
                TextView t1 = (TextView) itemll.findViewById(R.id.t1);
                t1.setText(listenReportDetailList1.get(0).getPtname() + "提高" + (low_num - total1 / listenReportDetailList1.size()) + "%");
                improve_detail_ll.addView(itemll);
            }
        } else {
            // A zero total, from an empty bucket or all-zero accuracies, adds a fallback row with
            // a fixed category name and the full low_num as the gap.
            LinearLayout itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
            TextView t1 = (TextView) itemll.findViewById(R.id.t1);
            t1.setText("细节理解提高" + low_num + "%");
            improve_detail_ll.addView(itemll);
        }
        // The second bucket follows the same averaging and fallback rules as the first.
        int total2 = 0;
        for (int i = 0; i < listenReportDetailList2.size(); i++) {
            total2 += Integer.parseInt(listenReportDetailList2.get(i).getAccuracy());
        }
        if (total2 > 0) {
            if (low_num - total2 / listenReportDetailList2.size() > 0) {
                LinearLayout itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
                TextView t1 = (TextView) itemll.findViewById(R.id.t1);
                t1.setText(listenReportDetailList2.get(0).getPtname() + "提高" + (low_num - total2 / listenReportDetailList2.size()) + "%");
                improve_detail_ll.addView(itemll);
            }

        } else {
            LinearLayout itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
            TextView t1 = (TextView) itemll.findViewById(R.id.t1);
            t1.setText("篇章理解提高" + low_num + "%");
            improve_detail_ll.addView(itemll);
        }
        // The third bucket follows the same averaging and fallback rules as the first.
        int total3 = 0;
        for (int i = 0; i < listenReportDetailList3.size(); i++) {
            total3 += Integer.parseInt(listenReportDetailList3.get(i).getAccuracy());
        }
        if (total3 > 0) {
            if (low_num - total3 / listenReportDetailList3.size() > 0) {
                LinearLayout itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
                TextView t1 = (TextView) itemll.findViewById(R.id.t1);
                t1.setText(listenReportDetailList3.get(0).getPtname() + "提高" + (low_num - total3 / listenReportDetailList3.size()) + "%");
                improve_detail_ll.addView(itemll);
            }
        } else {
            LinearLayout itemll = (LinearLayout) layoutInflater.inflate(R.layout.item_improve_listen_detail_, improve_detail_ll, false);
            TextView t1 = (TextView) itemll.findViewById(R.id.t1);
            t1.setText("推理分析提高" + low_num + "%");
            improve_detail_ll.addView(itemll);
        }
    }
}
