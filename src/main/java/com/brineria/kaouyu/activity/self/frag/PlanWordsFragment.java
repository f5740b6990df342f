/*
 * Shows a stored word-study plan once the fragment first becomes visible. The base class's
 * lazy-load hook calls initParams, which reads a cached JSON string through SharedUtils. From it,
 * initParams fills the exam date, the end date, three word-count labels, the level range and the
 * task count. When the cache holds the placeholder text instead of JSON, the detail layout is
 * hidden and a tip view is shown. The prepared flag is cleared after the first fill, so later
 * visibility changes return before reaching initParams.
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
import com.brineria.kaouyu.fragment.LazyFragment;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.SharedUtils;

public class PlanWordsFragment extends LazyFragment {


    private String level_info;
    private String task_num_info;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;

    //级别
    @ViewInject(R.id.level_tv)
    private TextView level_tv;
    private String level;

    //任务时间表
    @ViewInject(R.id.exm_time_tv)
    private TextView exm_time_tv;
    private String exm_time;
    @ViewInject(R.id.end_time_tv)
    private TextView end_time_tv;
    private String end_time;

    @ViewInject(R.id.task_num_tv)
    private TextView task_num_tv;

    @ViewInject(R.id.bx_tv)
    private TextView bx_tv;
    @ViewInject(R.id.tf_tv)
    private TextView tf_tv;
    @ViewInject(R.id.gf_tv)
    private TextView gf_tv;

    @ViewInject(R.id.start_improve_bt)
    private Button start_improve_bt;
    @ViewInject(R.id.main_ll)
    private LinearLayout main_ll;

    @ViewInject(R.id.tips_tv)
    private TextView tips_tv;

    private String[] cet4_w_level_range;
    private String[] cet6_w_level_range;

    private String[] cet_level;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 懒加载，仅当用户可见切view初始化结束后才会执行
     */
    @Override
    protected void lazyLoad() {
        // Both flags come from LazyFragment. The fill runs only when the view is prepared and the
        // page is visible; otherwise the call returns at once.
        if (!isPrepared || !isVisible) {
            return;
        }
        // After initParams runs, isPrepared is reset to false, so a later visibility change stops
        // at the check above instead of reading and parsing the cache again.
        initParams();
        //防止重复加载数据
        isPrepared = false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dw_improve_tips;
    }

    @Override
    protected void initParams() {

        level = SharedUtils.getLevel(getActivity());
        String data = SharedUtils.getIfHasWordsTaskContent(getActivity());
        // The placeholder string marks a missing plan. Any other value is parsed as a JSON object
        // carrying exm_time, end_time, bx, gp, gf, levelidArr and taskNum.
        if (!data.equals("暂无信息")) {
            exm_time = JSON.parseObject(data).getString("exm_time");
            // The stored time is in seconds, and multiplying by 1000 gives the milliseconds
            // JDateKit formats. For example, "1500" becomes 1500000 ms before it is formatted as
            // yyyy-MM-dd.
            exm_time = JDateKit.convert2String((Long.parseLong(exm_time)) * 1000, "yyyy-MM-dd");
            exm_time_tv.setText(exm_time);

            end_time = JSON.parseObject(data).getString("end_time");
            end_time = JDateKit.convert2String((Long.parseLong(end_time)) * 1000, "yyyy-MM-dd");
            end_time_tv.setText(end_time);

            bx_tv.setText(((JSON.parseObject(data)).get("bx")).toString() + "必修词");
            tf_tv.setText((((JSON.parseObject(data)).get("gp")).toString()) + "提分词");
            gf_tv.setText(((JSON.parseObject(data)).get("gf")).toString() + "高分词");

            JSONObject jb = (JSONObject) (JSON.parseObject(data)).get("levelidArr");

            if (jb !=null) {
                // Ids 4 and 8 show only a lower bound: position P with low_num 500 gives
                // "P(500以上)". Ids 3 and 7 show a range such as "P(500-550)". Any other id leaves
                // level_tv with its layout text.
                if (jb.get("id").toString().equals("4") || jb.get("id").toString().equals("8")) {
                    level_tv.setText(jb.get("position").toString() + "(" + jb.get("low_num").toString() + "以上)");
                } else if (jb.get("id").toString().equals("3") || jb.get("id").toString().equals("7"))
                    level_tv.setText(jb.get("position").toString() + "(" + jb.get("low_num").toString() + "-" + jb.get("up_num").toString() + ")");

            }
            task_num_info = JSON.parseObject(data).getString("taskNum");
            task_num_tv.setText(task_num_info);
        } else {
            main_ll.setVisibility(View.GONE);
            tips_tv.setVisibility(View.VISIBLE);
        }

    }


}
