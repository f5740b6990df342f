/*
 * Shows a listening diagnosis report. onCreate reads the saved level and report JSON through
 * SharedUtils, fills in the title, elapsed time and accuracy, and styles the page by the report's
 * vocname zone. It then calls getReportDetail, whose POST callback parses the returned data array
 * into ListenReportDetail items. initReportDetail turns those items into one averaged-accuracy row
 * per ptid group inside report_detail_ll. The click handler either closes the page or, when no
 * listening task is running, opens DLSetImproveActivity.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.ListenReportDetail;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.SimpleListDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

public class DLReportHomeActivity extends BaseActivity {
	@ViewInject(R.id.report_detail_ll)
	private LinearLayout report_detail_ll;
	@ViewInject(R.id.setplan_bt)
	private Button setplan_bt;
	@ViewInject(R.id.other_bt)
	private Button other_bt;
	@ViewInject(R.id.time_tv)
	TextView time_tv;
	@ViewInject(R.id.num_tv)
	TextView num_tv;
	@ViewInject(R.id.center_rl)
	RelativeLayout center_rl;
	@ViewInject(R.id.level_tv)
	TextView level_tv;
	@ViewInject(R.id.info_tv)
	TextView info_tv;
	@ViewInject(R.id.bottom_ll)
	LinearLayout bottom_ll;
	@ViewInject(R.id.title_tv)
	TextView title_tv;

	@ViewInject(R.id.cancel_ll)
	private TextView cancel_ll;

	private SimpleListDialog mSimpleListDialog;

	private String dL_report;


	private String level;// 等级id 1：cet4 2：cet6
	int time_exp_i;
	String[] cet_L_level_info;
	String[] cet_l_level_range;
	private String[] cet_level;

	/**
	 * The three drawable arrays are indexed in parallel with cet_level, cet_L_level_info and
	 * cet_l_level_range. Index 0 to 3 matches the four vocname branches in onCreate, in the order
	 * they are tested.
	 */
	int[] center_rl_bgs = new int[] { R.drawable.diagnose_center_gw,
			R.drawable.diagnose_center_wx, R.drawable.diagnose_center_aq,
			R.drawable.diagnose_center_sy };

	int[] level_tv_bgs = new int[] { R.drawable.diagnose_center_cir_gw,
			R.drawable.diagnose_center_cir_wx,
			R.drawable.diagnose_center_cir_aq,
			R.drawable.diagnose_center_cir_sy };

	int[] bottom_ll_bgs = new int[] { R.drawable.dw_report_bottom_gw,
			R.drawable.dw_report_bottom_wx, R.drawable.dw_report_bottom_aq,
			R.drawable.dw_report_bottom_sy };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// level and dL_report must be read before anything below, since every later step reads one
		// of them.
		level = SharedUtils.getLevel(this);
		dL_report = SharedUtils.getDLReport(this);

		cet_l_level_range = getResources().getStringArray(R.array.cet_l_level_range);

		// Only level "1" or "2" assigns cet_L_level_info and the title. The zone branches below
		// index that array, so level is expected to be one of these two values.
		if (level.equals("1")) {
			cet_L_level_info = getResources().getStringArray(
					R.array.cet4_l_level_info);
			title_tv.setText("四级听力诊断报告");
		}
		if (level.equals("2")) {
			cet_L_level_info = getResources().getStringArray(
					R.array.cet6_l_level_info);
			title_tv.setText("六级听力诊断报告");
		}

		cet_level = getResources().getStringArray(R.array.cet_level);
		// time_exp is treated as seconds. getMin and getSec split it, so 150 gives "2分钟" and 45
		// gives getMin 0, which falls through to "45秒".
		time_exp_i = Integer.parseInt(JSON.parseObject(dL_report)
				.get("time_exp").toString());
		if (getMin() > 0) {
			time_tv.setText("诊断耗时约：" + getMin() + "分钟");
		} else {
			time_tv.setText("诊断耗时约：" + getSec() + "秒");
		}
		num_tv.setText("正确率："
				+ JSON.parseObject(dL_report).get("accuracy").toString() + "%");

		// The report is parsed again for each test, and vocname is compared against the four zone
		// names. If none matches, no branch runs and the views keep their layout defaults.
		if (JSON.parseObject(dL_report).get("vocname").toString()
				.equals("高危区")) {
			center_rl.setBackgroundResource(center_rl_bgs[0]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[0]);
			level_tv.setBackgroundResource(level_tv_bgs[0]);
			level_tv.setText(cet_level[0]);
			info_tv.setText(cet_L_level_info[0] + cet_l_level_range[0]);
			num_tv.setVisibility(View.VISIBLE);

		} else if (JSON.parseObject(dL_report).get("vocname").toString()
				.equals("危险区")) {
			center_rl.setBackgroundResource(center_rl_bgs[1]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[1]);
			level_tv.setBackgroundResource(level_tv_bgs[1]);
			level_tv.setText(cet_level[1]);
			info_tv.setText(cet_L_level_info[1] + cet_l_level_range[1]);
			num_tv.setVisibility(View.VISIBLE);
		} else if (JSON.parseObject(dL_report).get("vocname").toString()
				.equals("安全区")) {
			center_rl.setBackgroundResource(center_rl_bgs[2]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[2]);
			level_tv.setBackgroundResource(level_tv_bgs[2]);
			level_tv.setText(cet_level[2]);
			info_tv.setText(cet_L_level_info[2] + cet_l_level_range[2]);
			num_tv.setVisibility(View.VISIBLE);
		} else if (JSON.parseObject(dL_report).get("vocname").toString()
				.equals("神鱿区")) {
			center_rl.setBackgroundResource(center_rl_bgs[3]);
			bottom_ll.setBackgroundResource(bottom_ll_bgs[3]);
			level_tv.setBackgroundResource(level_tv_bgs[3]);
			level_tv.setText(cet_level[3]);
			info_tv.setText(cet_L_level_info[3] + cet_l_level_range[3]);
			num_tv.setVisibility(View.VISIBLE);
			// Only the last zone hides the plan button and shows other_bt instead.
			setplan_bt.setVisibility(View.GONE);
			other_bt.setVisibility(View.VISIBLE);
		}
		// The detail request starts only after the header is filled. Its rows are appended later,
		// when the reply arrives.
		getReportDetail();
	}

	/**
	 * Whole minutes by integer division, so any remaining seconds are dropped from the minute
	 * text.
	 */
	public int getMin() {
		return time_exp_i / 60;
	}

	/**
	 * Seconds left after whole minutes, used only when getMin is 0.
	 */
	public int getSec() {
		int sec = time_exp_i % 60;
		return sec;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dl_report_home;
	}

	@Override
	protected void initParams() {

	}

	@OnClick({ R.id.cancel_ll, R.id.setplan_bt, R.id.other_bt })
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.setplan_bt:
			// A flag of "1" blocks a new plan and "0" opens the plan page; any other value does
			// nothing.
			String ifhsstask = SharedUtils.getIfHasListenTask(DLReportHomeActivity.this);
			if (ifhsstask.equals("1")) {
				ToastMaker.showShortToast("抱歉您有提分任务在进行，不能设置新的提分计划！");
			} else if (ifhsstask.equals("0")) {
				Intent intent = new Intent(this,
						DLSetImproveActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.other_bt:
			finish();
			break;
		}
	}

	/**
	 * 获取报告详情
	 */
	void getReportDetail() {
		// The wait dialog is kept in the inherited dialog field, and both callbacks dismiss it.
		dialog = showWaitDialog("", true, null);
		// 请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("func", "getReportDetail");
		String unionid = SharedUtils
				.getWXUnionid(getApplicationContext());
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("level", level);
		// r is a random number from 0 to 999 and date is the current time in milliseconds. Both
		// are sent and both are passed to MakeCode, so passwordCode is tied to these two values.
		int x = (int) (Math.random() * 1000);
		params.addBodyParameter("r", x + "");
		Long time = System.currentTimeMillis();
		params.addBodyParameter("date", time + "");
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example/item.php", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();

						ToastMaker.showShortToast(arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("诊断听力详情返回结果", arg0.result);
						dialog.dismiss();
						// A flag of -1 carries an error text in err. Every other reply is handled
						// as a success.
						if (JSON.parseObject(arg0.result).get("flag") == (Integer) (-1)) {
							// 请求错误
							ToastMaker.showShortToast(JSON.parseObject(arg0.result)
									.get("err").toString());

						} else {
							
							// If data is missing or parses to an empty list, report_detail_ll is
							// left unchanged.
							if (JSON.parseObject(arg0.result).get("data") != null) {
								listenReportDetailList = JSON.parseArray(JSON
										.parseObject(arg0.result).get("data")
										.toString(), ListenReportDetail.class);
								if (listenReportDetailList != null
										&& listenReportDetailList.size() > 0) {
									//显示报告详情
									initReportDetail(listenReportDetailList);
									
								}
							}
						}

					}

					@Override
					public void onLoading(long total, long current,
							final boolean isUploading) {
						super.onLoading(total, current, isUploading);

					}
				});
	}

	private List<ListenReportDetail> listenReportDetailList;

	/**
	 * Splits the items by ptid into three lists for "31", "43" and "47". Items with "28" or "79",
	 * and any other ptid, are dropped. The parameter shadows the field of the same name.
	 */
	void initReportDetail(List<ListenReportDetail> listenReportDetailList) {
		List<ListenReportDetail> listenReportDetailList1 = new ArrayList<ListenReportDetail>();
		List<ListenReportDetail> listenReportDetailList2 = new ArrayList<ListenReportDetail>();
		List<ListenReportDetail> listenReportDetailList3 = new ArrayList<ListenReportDetail>();

		for (int i = 0; i < listenReportDetailList.size(); i++) {
			if (listenReportDetailList.get(i).getPtid().equals("28")
					|| listenReportDetailList.get(i).getPtid().equals("79")) {
				// ptid 28 and 79 are not shown
			}else if (listenReportDetailList.get(i).getPtid().equals("31")) {
				listenReportDetailList1.add(listenReportDetailList.get(i));
			} else if (listenReportDetailList.get(i).getPtid().equals("43")) {
				listenReportDetailList2.add(listenReportDetailList.get(i));
			} else if (listenReportDetailList.get(i).getPtid().equals("47")) {
				listenReportDetailList3.add(listenReportDetailList.get(i));
			}

		}

		LayoutInflater layoutInflater = LayoutInflater
				.from(this);

		// j sums the accuracy strings parsed as ints. A row is added only if the sum is above 0,
		// so an empty group never reaches the division by size. For example, accuracies "80" and
		// "65" give 145 / 2 = 72 by integer division, shown as "72%".
		int j = 0;
		for (int i = 0; i < listenReportDetailList1.size(); i++) {
			j = j + Integer.parseInt(listenReportDetailList1.get(i)
					.getAccuracy());
		}
		if (j > 0) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params; addView below attaches it.
			LinearLayout itemll = (LinearLayout) layoutInflater.inflate(
					R.layout.item_report_listen_detail_, report_detail_ll,
					false);
			TextView t1 = (TextView) itemll.findViewById(R.id.t1);
			TextView t2 = (TextView) itemll.findViewById(R.id.t2);
			// The first item's ptname serves as the label for the whole group.
			t1.setText(listenReportDetailList1.get(0).getPtname());
			t2.setText(j / listenReportDetailList1.size() + "%");
			
			report_detail_ll.addView(itemll);

		}
		// j is reset so the second group's sum starts from zero. Rows are added in group order:
		// 31, 43, then 47.
		j = 0;
		for (int i = 0; i < listenReportDetailList2.size(); i++) {
			j = j + Integer.parseInt(listenReportDetailList2.get(i)
					.getAccuracy());
		}
		if (j > 0) {
			LinearLayout itemll = (LinearLayout) layoutInflater.inflate(
					R.layout.item_report_listen_detail_, report_detail_ll,
					false);
			TextView t1 = (TextView) itemll.findViewById(R.id.t1);
			TextView t2 = (TextView) itemll.findViewById(R.id.t2);
			t1.setText(listenReportDetailList2.get(0).getPtname());
			t2.setText(j / listenReportDetailList2.size() + "%");
			report_detail_ll.addView(itemll);

		}
		// Same steps for the third group, again starting from zero.
		j = 0;
		for (int i = 0; i < listenReportDetailList3.size(); i++) {
			j = j + Integer.parseInt(listenReportDetailList3.get(i)
					.getAccuracy());
		}
		if (j > 0) {
			LinearLayout itemll = (LinearLayout) layoutInflater.inflate(
					R.layout.item_report_listen_detail_, report_detail_ll,
					false);
			TextView t1 = (TextView) itemll.findViewById(R.id.t1);
			TextView t2 = (TextView) itemll.findViewById(R.id.t2);
			t1.setText(listenReportDetailList3.get(0).getPtname());
			t2.setText(j / listenReportDetailList3.size() + "%");
			report_detail_ll.addView(itemll);

		}
	}

}
