/*
 * Sets up a score-improvement plan after a listening diagnosis. onCreate shows a confirmation
 * notice, reads the saved report and level, and preselects a target by the report's zone, which
 * sets levelid. The exam date shown in time_tv starts as the first entry of times. It is replaced
 * by the word task's date when one exists, or can be picked from a list dialog through selectTime
 * and OnCommonItemClickListener. setPlan posts levelid, the date currently shown and a fixed count
 * of 10, then opens DLImproveInfoActivity with the returned data.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.brineria.kaouyu.dapter.SimpleListDialogAdapter;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.SimpleListDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.HashMap;
import java.util.Map;

public class DLSetImproveActivity extends BaseActivity {
	@ViewInject(R.id.time_ll)
	LinearLayout time_ll;
	@ViewInject(R.id.time_tv)
	private TextView time_tv;
	@ViewInject(R.id.get_improve_bt)
	private Button get_improve_bt;
	@ViewInject(R.id.sy_ll)
	LinearLayout sy_ll;
	@ViewInject(R.id.aq_ll)
	LinearLayout aq_ll;
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;

	@ViewInject(R.id.sy_iv)
	private ImageView sy_iv;
	@ViewInject(R.id.aq_iv)
	private ImageView aq_iv;

	private SimpleListDialog mSimpleListDialog;
	/**
	 * Only the first entry is read, as the default date; selectTime builds its own longer list.
	 */
	String[] times = new String[] {
			"2015-12-19",
			"2016-06-18",
			"2016-12-17" };

	private String dl_report;
	private String level;// 等级id 1：cet4 2：cet6
	private String exm_time;
	/**
	 * levelid is the target code that setPlan sends. It is set in onCreate and by the aq_ll and
	 * sy_ll clicks: level "1" maps to "11" or "12", and level "2" maps to "15" or "16". Any other
	 * level leaves it null.
	 */
	private String levelid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog's only button just dismisses it, and the page stays open.
		BaseDialog
		.getDialog(
				this,
				"确认本次诊断结果为你的真实表现，提分计划设定后，将不可更改！",
				null,
				null,
				"确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}, null, null, null, null, false, false).show();
		dl_report = SharedUtils.getDLReport(this);
		 level = SharedUtils.getLevel(this);
		// 根据诊断区间决定是否显示安全区选项
		if (JSON.parseObject(dl_report).get("vocname").toString()
				.equals("高危区")
				|| JSON.parseObject(dl_report).get("vocname").toString()
						.equals("危险区")) {
			// For the first two zones the aq option is shown and preselected, with levelid "11" or
			// "15".
			aq_ll.setVisibility(View.VISIBLE);
			aq_iv.setSelected(true);
			sy_iv.setSelected(false);
			if (level.equals("1")) {
				levelid = "11";//安全区
			} else if (level.equals("2")) {
				levelid = "15";
			}
		} else {
			// Every other zone hides the aq option and preselects sy, with levelid "12" or "16".
			aq_ll.setVisibility(View.GONE);
			sy_iv.setSelected(true);
			if (level.equals("1")) {
				levelid = "12";//神鱿区
			} else if (level.equals("2")) {
				levelid = "16";
			}
		}

		// This is the default date, which the word-task block below may overwrite.
		time_tv.setText(times[0]);
		
		// Runs only when the word-task flag is "1" and its content is not the placeholder text.
		// exm_time is in seconds, so it is multiplied by 1000 before being formatted as
		// yyyy-MM-dd.
		String ifhastask = SharedUtils.getIfHasWordsTask(this);
		if (ifhastask.equals("1")) {
			String content = SharedUtils
					.getIfHasWordsTaskContent(this);
			if (content != null && !content.equals("暂无信息")) {
				JSONObject jb = JSON.parseObject(content);
				if (jb != null && jb.get("exm_time") != null) {
					String datestr = JDateKit.convert2String(
							Long.parseLong(jb.get("exm_time").toString()) * 1000L,
							"yyyy-MM-dd");
					time_tv.setText(datestr);
					// The row is marked not clickable and not focusable, so the task's date is
					// kept.
					time_ll.setClickable(false);
					time_ll.setFocusable(false);
				}
			}
		}
		
		
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dl_set_improve;
	}

	@Override
	protected void initParams() {

	}

	@OnClick({ R.id.cancel_ll, R.id.time_ll, R.id.aq_ll, R.id.sy_ll,
			R.id.get_improve_bt })
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.time_ll:
			selectTime();
			break;
		// The selection icons and levelid change together, so the value sent matches the icon
		// shown.
		case R.id.aq_ll:
			sy_iv.setSelected(false);
			aq_iv.setSelected(true);

			if (level.equals("1")) {
				levelid = "11";//安全区
			} else if (level.equals("2")) {
				levelid = "15";
			}
			break;
		case R.id.sy_ll:

			sy_iv.setSelected(true);
			aq_iv.setSelected(false);
			if (level.equals("1")) {
				levelid = "12";//神鱿区
			} else if (level.equals("2")) {
				levelid = "16";
			}
			break;
		case R.id.get_improve_bt:

			setPlan();

			break;
		}
	}

	/**
	 * 选择考试时间
	 */
	void selectTime() {
		// This local list has four entries and shadows the three-entry field. The adapter and the
		// listener both get this same array, so click positions match the labels.
		String[] times = new String[] {
				"2015-12-19",
				"2016-06-18",
				"2016-12-17", "2017-06-17" };
		// The null check stops a second dialog from opening. The dismiss listener resets the
		// reference so a later tap builds a new dialog.
		if (mSimpleListDialog == null) {
			mSimpleListDialog = new SimpleListDialog(
					this);
			mSimpleListDialog.setTitle("请选择您的备考时间");
			mSimpleListDialog.setContentVisible();
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(this,
					times));
			mSimpleListDialog.setOnSimpleListItemClickListener(new OnCommonItemClickListener(
					R.id.time_tv, time_tv, times));
			mSimpleListDialog.show();
			mSimpleListDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {

							mSimpleListDialog.dismiss();
							mSimpleListDialog = null;
						}

					});
		}
	}

	private class OnCommonItemClickListener implements
			SimpleListDialog.OnSimpleListItemClickListener {
		private Integer viewId;
		private TextView textView;
		private String[] commonList;

		public OnCommonItemClickListener(Integer viewId, TextView textView,
				String[] commonList) {
			this.viewId = viewId;
			this.textView = textView;
			this.commonList = commonList;
		}

		@Override
		public void onItemClick(int position) {
			// position indexes the same array the adapter shows. Only the text changes, and
			// setPlan reads it later.
			textView.setText(commonList[position]);

		}
	}

	/**
	 * 设置提分计划
	 */
	void setPlan() {
		dialog = showWaitDialog("", true, null);
		
		// The date sent is whatever time_tv shows at this moment: the default, the task's date or
		// the picked one.
		exm_time = time_tv.getText().toString();
		
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("levelid", levelid);
		myMap.put("exm_time", exm_time);
		myMap.put("num", "10");
		// data is a JSON object string with levelid, exm_time and num. Since the map is a HashMap,
		// key order is not fixed.
		String data = JSON.toJSON(myMap).toString();
		// 请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("func", "setPlan");
		String unionid = SharedUtils
				.getWXUnionid(DLSetImproveActivity.this);
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("data", data);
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
						dialog.dismiss();
						// A flag of -1 carries an error text in err. Every other reply goes to the
						// data check.
						if (JSON.parseObject(arg0.result).get("flag") == (Integer) (-1)) {
							// 请求错误
							ToastMaker.showShortToast(JSON
									.parseObject(arg0.result).get("err")
									.toString());

						} else {

							// data must be present and its string must not be "" or "[]". That
							// string is then forwarded unchanged under the extra key "data";
							// otherwise a toast is shown.
							if (JSON.parseObject(arg0.result).get("data") != null
									&& !JSON.parseObject(arg0.result)
											.get("data").toString().equals("")
									&& !JSON.parseObject(arg0.result)
											.get("data").toString().equals("[]")) {
								Log.e("诊断听力设置提分计划返回结果", arg0.result);
								Intent intent = new Intent(
										DLSetImproveActivity.this,
										DLImproveInfoActivity.class);

								Bundle bundle = new Bundle();
								bundle.putString(
										"data",
										JSON.parseObject(arg0.result).get("data").toString());
								intent.putExtras(bundle);
								startActivity(intent);


							} else {
								ToastMaker.showShortToast("设置提分计划异常");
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
}
