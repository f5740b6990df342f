/*
 * Lets the user confirm a vocabulary score-improvement plan after a diagnosis and send it to the
 * server. On creation it reads the stored level, diagnosis report and listening-task record from
 * SharedUtils. From these it picks the default target zone, levelid, exam date and range labels.
 * Taps on the rows open one shared list dialog or switch the target zone, which updates levelid.
 * The submit button posts levelid, exam date and daily word count, and a reply with non-empty data
 * is handed to DWImproveInfoActivity.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 设置备考计划/提分计划完善
 * */
public class DWSetImproveActivity extends BaseActivity {
	@ViewInject(R.id.get_improve_bt)
	private Button get_improve_bt;
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	/**
	 * Shared by both picker dialogs; it is non-null while one of them is showing, and that blocks
	 * opening another.
	 */
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Exam dates offered in the picker; times[0] is shown by default on creation unless a
	 * listening-task date replaces it.
	 */
	String[] times = { "2015-12-19", "2016-06-18", "2016-12-17" };
	/**
	 * Daily word-count choices; setPlan sends only the first two characters, so each entry must
	 * begin with a two-digit number.
	 */
	String[] words_num = { "30个单词", "40个单词", "50个单词", "60个单词", "70个单词" };
	@ViewInject(R.id.time_ll)
	LinearLayout time_ll;
	@ViewInject(R.id.words_num_ll)
	LinearLayout words_num_ll;
	@ViewInject(R.id.time_tv)
	private TextView time_tv;
	@ViewInject(R.id.words_num_tv)
	private TextView words_num_tv;
	@ViewInject(R.id.aq_ll)
	LinearLayout aq_ll;
	@ViewInject(R.id.sy_ll)
	LinearLayout sy_ll;
	@ViewInject(R.id.aq_iv)
	private ImageView aq_iv;
	@ViewInject(R.id.sy_iv)
	private ImageView sy_iv;
	@ViewInject(R.id.aqq_tv)
	private TextView aqq_tv;
	@ViewInject(R.id.syq_tv)
	private TextView syq_tv;
	private String level;// 等级
	/**
	 * Plan level id sent to the server, set from level and the selected zone: level "1" gives 3 or
	 * 4, level "2" gives 7 or 8. It stays null for any other level.
	 */
	private String levelid;// 等级id
	private String[] cet_level;
	private String[] cet_w_level_range;
	private String dw_report;
	private String exm_time;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_dw_set_improve;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseDialog
				.getDialog(this,
						"确认本次诊断结果为你的真实表现，提分计划设定后，将不可更改！", null, null, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, null, null, null, null, false, false).show();
		//等级
		level = SharedUtils.getLevel(DWSetImproveActivity.this);
		//诊断结果
		dw_report = SharedUtils.getDWReport(DWSetImproveActivity.this);
		// The report's vocname picks the default zone. For either of the two named zones the aq
		// row is shown and preselected; otherwise that row is hidden and the sy option is
		// selected.
		if(JSON.parseObject(dw_report).get("vocname").toString().equals("高危区")||JSON.parseObject(dw_report).get("vocname").toString().equals("危险区")){
			aq_ll.setVisibility(View.VISIBLE);
			aq_iv.setSelected(true);
			sy_iv.setSelected(false);
			if (level.equals("1")){
				levelid = "3";
			}else if(level.equals("2")){
				levelid = "7";
			}
		}else{
			aq_ll.setVisibility(View.GONE);
			sy_iv.setSelected(true);
			if (level.equals("1")) {
				levelid = "4";
			} else if (level.equals("2")) {
				levelid = "8";
			}
		}		
		time_tv.setText(times[0]);
		words_num_tv.setText(words_num[1]);
		cet_level=getResources().getStringArray(R.array.cet_level);
		// level must be "1" or "2"; for any other value cet_w_level_range stays null and the two
		// setText calls below fail with a NullPointerException.
		if(level.equals("1")){//4级
			cet_w_level_range = getResources().getStringArray(R.array.cet4_w_level_range);
		}else if(level.equals("2")){//6级
			cet_w_level_range = getResources().getStringArray(R.array.cet6_w_level_range);
		}
		// Each label joins entry 2 or 3 of the level names with the matching range entry, so both
		// arrays need at least four items.
		aqq_tv.setText(cet_level[2]+cet_w_level_range[2]);
		syq_tv.setText(cet_level[3]+cet_w_level_range[3]);
		//本地记录的是否有听力报告单
		String ifhastask = SharedUtils.getIfHasListenTask(DWSetImproveActivity.this);
		if(ifhastask.equals("1")){//有听力报告单
			String content = SharedUtils.getIfHasListenTaskContent(DWSetImproveActivity.this);
			if(content!=null && !content.equals("暂无信息")){
				JSONObject jb = JSON.parseObject(content);
				if (jb!=null && jb.get("exm_time")!=null) {
					// The stored exm_time is in seconds, so it is multiplied by 1000 to give the
					// milliseconds JDateKit formats. The time row is then made non-clickable and
					// non-focusable, so this date stays in place of the picker.
					String datestr = JDateKit.convert2String(Long.parseLong(jb.get("exm_time").toString())*1000, "yyyy-MM-dd");
					time_tv.setText(datestr);//显示备考时间
					time_ll.setClickable(false);
					time_ll.setFocusable(false);
				}
			}
		}
	}
	/**
	 * 按给定格式解析日期字符串，并转成毫秒数
	 */
	private static Long transferStringDateToLong(String formatDate, String date)
			throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);

		Date dt = sdf.parse(date);

		return dt.getTime();

	}
	@Override
	protected void initParams() {

	}

	@OnClick({ R.id.cancel_ll, R.id.time_ll, R.id.words_num_ll, R.id.aq_ll, R.id.sy_ll,
		R.id.get_improve_bt})
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.time_ll:
			selectTime();
			break;
		case R.id.words_num_ll:
			setWords_num();
			break;
		// Mirrors the defaults in onCreate: choosing a zone flips both selection marks and
		// recomputes levelid from level.
		case R.id.aq_ll:
			aq_iv.setSelected(true);
			sy_iv.setSelected(false);
			if (level.equals("1")){
				levelid = "3";
			}else if(level.equals("2")){
				levelid = "7";
			}
			break;
		case R.id.sy_ll:
			sy_iv.setSelected(true);
			aq_iv.setSelected(false);
			if (level.equals("1")) {
				levelid = "4";
			} else if (level.equals("2")) {
				levelid = "8";
			}
			break;
		case R.id.get_improve_bt:
			setPlan();
			break;
		}
	}

	/**
	 * 弹出选择考试时间对话框
	 */
	void selectTime() {
		// The null check stops a second dialog from opening while one is up. The dismiss listener
		// clears the field so the next tap builds a fresh dialog.
		if (mSimpleListDialog == null) {
			mSimpleListDialog = new SimpleListDialog(this);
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
	/**
	 * 弹出每次学习任务设置对话框
	 */
	void setWords_num() {
		// Same lifecycle as selectTime and the same shared field, so only one of the two pickers
		// can be open at a time.
		if (mSimpleListDialog == null) {
			mSimpleListDialog = new SimpleListDialog(this);
			mSimpleListDialog.setTitle("设定每次学习任务");
			mSimpleListDialog.setContentVisible();
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(this,
					words_num));
			mSimpleListDialog.setOnSimpleListItemClickListener(new OnCommonItemClickListener2(
					R.id.words_num_tv, words_num_tv, words_num));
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
	/**
	 * 设置提分计划
	 */
	void setPlan() {
		dialog = showWaitDialog("", true, null);
		
		// The plan uses whatever the text views currently show, so the defaults from onCreate
		// apply if the user never opens a picker.
		exm_time = time_tv.getText().toString();
		
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("levelid", levelid);
		myMap.put("exm_time", exm_time);
		// Takes the leading digits of the word-count label, for example "40个单词" becomes "40".
		myMap.put("num", words_num_tv.getText().toString().substring(0, 2));
		String data = JSON.toJSON(myMap).toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("func", "setPlan");
		String unionid = SharedUtils.getWXUnionid(DWSetImproveActivity.this);
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("data", data);
		// r is a random value from 0 to 999. Together with the current time in milliseconds it
		// feeds HttpUtils.MakeCode, and r, the time and the resulting code are all sent in the
		// body.
		int x = (int) (Math.random() * 1000);
		params.addBodyParameter("r", x + "");
		// time ms
		Long time = System.currentTimeMillis();
		params.addBodyParameter("date", time + "");
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));	
		LocalApplication
				.getInstance()
				.httpUtils
				.send(HttpRequest.HttpMethod.POST, "http://api.quizapp.example/voc.php", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								dialog.dismiss();
								ToastMaker.showShortToast(arg1);
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								dialog.dismiss();
								// A flag of -1 marks a server-side error, and the reply's err text
								// is shown to the user.
								if(JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1)){
									ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
								}else{
									// A missing, empty or "[]" data field is treated as a failed
									// setup, and no navigation happens.
									if(JSON.parseObject(arg0.result).get("data")==null || JSON.parseObject(arg0.result).get("data").toString().equals("") || JSON.parseObject(arg0.result).get("data").toString().equals("[]")){
										ToastMaker.showShortToast("设置提分计划异常");
									}else{
										Log.e("诊断词汇设置提分计划返回结果", arg0.result);
										//提分计划信息通过Intent传给下个页面
										Intent intent = new Intent(DWSetImproveActivity.this, DWImproveInfoActivity.class);
										Bundle bundle = new Bundle();
										// The data field is passed on as a JSON string under the
										// "data" key. This activity is not finished, so it stays
										// beneath the next screen.
										bundle.putString("data",JSON.parseObject(arg0.result).get("data").toString());
										intent.putExtras(bundle);
										startActivity(intent);
									}
								}
							}
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}
						});
	}
	/**
	 * Writes the tapped entry of commonList into textView, so the position must index the same
	 * array the dialog's adapter was built from.
	 */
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
			textView.setText(commonList[position]);
		}
	}
	/**
	 * Behaves the same as OnCommonItemClickListener; the word-count picker uses this one.
	 */
	private class OnCommonItemClickListener2 implements
			SimpleListDialog.OnSimpleListItemClickListener {
		private Integer viewId;
		private TextView textView;
		private String[] commonList;

		public OnCommonItemClickListener2(Integer viewId, TextView textView,
				String[] commonList) {
			this.viewId = viewId;
			this.textView = textView;
			this.commonList = commonList;
		}

		@Override
		public void onItemClick(int position) {
			textView.setText(commonList[position]);
		}
	}
}
