/*
 * Runs a timed multiple-choice translation practice session. It loads groups of questions from the
 * server, shows one group at a time as swipeable pages, saves each chosen option in the local
 * database, and then shows an answer card that submits the group and switches to a right/wrong
 * review. getTranslationList parses the response into translationParent and passes group
 * has_submit_num to initData. Each page's MyAnswerAdaper saves one TranslationSubmitAnswer per
 * item_id and moves the pager on. showAnswerCard rebuilds the card from those saved rows, and
 * submitTranslation posts them and then offers either the next group or the report. A Handler
 * counts elapsed seconds, and flags such as vp_num, if_show_card, if_over and if_show_submited are
 * shared between the pager listener, the click handlers and the inner adapters.
 */
package com.brineria.kaouyu.activity.translation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.TranslationMain;
import com.brineria.kaouyu.entity.TranslationParent;
import com.brineria.kaouyu.entity.TranslationSelectedAnswer;
import com.brineria.kaouyu.entity.TranslationSubmit;
import com.brineria.kaouyu.entity.TranslationSubmitAnswer;
import com.brineria.kaouyu.entity.TranslationSubmitAnswerCard;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The screen has two views that swap: question_ll holds the pager and answer_ll holds the answer
 * card. showAnswerCard shows the card and closeAnswerCard shows the questions again, and only one
 * of them is visible at a time.
 */
public class TranslationMainActivity extends BaseActivity {

	@ViewInject(R.id.main_vp)
	private ViewPager main_vp;

	@ViewInject(R.id.page_tv)
	private TextView page_tv;

	@ViewInject(R.id.answer_ll)
	private LinearLayout answer_ll;

	@ViewInject(R.id.question_ll)
	private LinearLayout question_ll;

	@ViewInject(R.id.listview)
	private ListView listView;

	@ViewInject(R.id.answercard_ll)
	private LinearLayout answercard_ll;

	@ViewInject(R.id.fav_iv)
	private ImageView fav_iv;

	@ViewInject(R.id.fav_ll)
	private LinearLayout fav_ll;

	@ViewInject(R.id.time_tv)
	private TextView time_tv;

	@ViewInject(R.id.submit_tv)
	private TextView submit_tv;

	@ViewInject(R.id.jiexi_tips)
	private TextView jiexi_tips;

	@ViewInject(R.id.next_tv)
	private TextView next_tv;

	@ViewInject(R.id.report_tv)
	private TextView report_tv;

	/**
	 * Seconds elapsed on the current group; initData resets it to 0, each timer tick adds one, and
	 * submit sends it as time_exp.
	 */
	private int timeUsedInsec;

	/**
	 * The same count as minutes and two-digit seconds, e.g. 75 seconds becomes "1:15".
	 */
	private String timeUsed;

	/**
	 * Today's date, formatted once in onCreate with a year-month-day pattern.
	 */
	private String date;
	private String unionid;
	private String level;

	/**
	 * Questions of the group now shown; the pager, answer card, favorite toggle and review all
	 * index into it by page position.
	 */
	private List<TranslationMain> translationMainList;
	/**
	 * Answer card sections built by showAnswerCard, one per run of consecutive questions with the
	 * same subtype name; submit flattens them back into one list.
	 */
	private List<TranslationSubmitAnswerCard> translationSubmitAnswerCardList;

	/**
	 * Index of the page now selected; the option adapter and favorite click read it to know which
	 * question is current.
	 */
	private Integer vp_num = 0;
	/**
	 * Page count of the current group, used to detect the last page.
	 */
	private Integer vp_sum_num = 0;
	/**
	 * Set only while a drag starts on the last page, so onPageScrolled can open the answer card
	 * when the user swipes past the end.
	 */
	private Boolean canJump = false;
	private Integer mynum = 0;
	/**
	 * showAnswerCard sets this to true, and MyGridViewAdaper clears it while drawing any cell that
	 * has no saved answer; submit only goes ahead while it is still true.
	 */
	private Boolean if_over = true;
	/**
	 * True while the answer card is on screen; the back key and the second close button check it.
	 */
	private Boolean if_show_card = false;

	private List<TranslationSubmitAnswer> translationSubmitAnswerList;

	/**
	 * Number of groups in the loaded data.
	 */
	private int sum_num = 0;
	/**
	 * Index of the group being worked on, which is also the number already submitted; it rises by
	 * one after each successful submit.
	 */
	private int has_submit_num = 0;
	private TranslationParent translationParent;

	private BaseDialog baseDialog;
	/**
	 * Counts taps on a correct option since onCreate; every correct tap counts, including repeats
	 * on the same question.
	 */
	private int num;
	/**
	 * True once a submit has succeeded and the review card is showing; back and close then leave
	 * the screen instead of returning to the questions.
	 */
	private boolean if_show_submited = false;
	/**
	 * The question the last favorite request was sent for, so the async reply updates that item
	 * even if the user has moved to another page.
	 */
	private TranslationMain fav_target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the placeholder value that the review click checks for; while it is unchanged,
		// the review screen receives translationMainList as JSON instead of a stored result
		// string.
		SharedUtils.putFYReasultBack(getApplicationContext(), "暂无信息");
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		// Dropping the saved answer table means the lookups by item_id in showAnswerCard and the
		// review never find answers from an earlier session.
		LocalApplication.getInstance().dbHelper
				.drop(TranslationSubmitAnswer.class);
		// Pattern gives a year-month-day string with literal Chinese unit characters between the
		// fields.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		date = formatter.format(curDate);
		num = 0;

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_translation_main;
	}

	@Override
	protected void initParams() {
		getTranslationList();
	}

	/**
	 * Resets the pager for a new group: counters, adapter, page listener, timer and favorite icon.
	 * The list must not be empty, because index 0 is read below.
	 */
	private void initData(List<TranslationMain> translationMains) {
		vp_num = 0;
		vp_sum_num = 0;
		if_show_card = false;

		translationSubmitAnswerList = new ArrayList<TranslationSubmitAnswer>();
		translationMainList = translationMains;
		vp_sum_num = translationMainList.size();
		page_tv.setText("1/" + translationMainList.size());
		main_vp.setAdapter(new TranslationVPAdapter(this, translationMainList));
		main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// All four conditions together mean the user is on the last page, the pager has
				// settled at zero offset, and a drag began there, i.e. a swipe past the final
				// question. Clearing canJump stops further scroll callbacks from reopening the
				// card.
				if (vp_num == vp_sum_num - 1 && positionOffset == 0 && positionOffsetPixels == 0
						&& canJump) {
					showAnswerCard();
					canJump = false;
				}

			}

			@Override
			public void onPageSelected(int position) {
				vp_num = position;
				page_tv.setText(position + 1 + "/" + translationMainList.size());
				String ifFav = translationMainList.get(position).getIsFav();
				// A null or "0" flag means not favorited; any other value shows the favorited
				// icon.
				if (ifFav == null || ifFav.equals("0")) {
					fav_iv.setImageResource(R.drawable.shoucang_1);
				} else {
					fav_iv.setImageResource(R.drawable.shoucang_2);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// ViewPager reports state 1 while the user is dragging, so canJump is true only
				// for a drag that starts on the last page and is cleared on any other state.
				canJump = (state == 1 && vp_num == vp_sum_num - 1);
			}
		});

		timeUsedInsec = 0;
		// Removes any pending tick before starting a new one; without this, calling initData for
		// the next group would run two tick chains and count two seconds per second.
		uiHandle.removeMessages(1);
		startTime();

		// The icon for page 0 is set here because the page change listener is not called for the
		// first page shown.
		String is_fav = translationMainList.get(0).getIsFav();
		if (is_fav != null && is_fav.equals("1")) {
			fav_iv.setImageResource(R.drawable.shoucang_2);
		} else {
			fav_iv.setImageResource(R.drawable.shoucang_1);
		}

	}

	private void startTime() {
		// Starts the tick chain; the handler re-posts the message each time, so only this first
		// post is needed.
		uiHandle.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onDestroy() {
		// Removing all messages stops the self-reposting tick, so the handler no longer updates
		// views after the activity is destroyed.
		uiHandle.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Message 1 is the clock tick: it adds a second, redraws the clock and schedules the next tick
	 * one second later.
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addTimeUsed();
				updateClockUI();
				uiHandle.sendEmptyMessageDelayed(1, 1000);
				break;

			default:
				break;
			}
		};
	};

	private void updateClockUI() {
		time_tv.setText(getMin() + ":" + getSec());
	}

	public void addTimeUsed() {
		timeUsedInsec++;
		timeUsed = getMin() + ":" + getSec();
	};

	public CharSequence getMin() {
		// Whole minutes with no padding, e.g. 125 seconds gives "2".
		return String.valueOf(timeUsedInsec / 60);
	}

	public CharSequence getSec() {
		// Seconds within the minute, padded to two digits: 125 seconds gives 5, shown as "05", so
		// the clock reads "2:05".
		int sec = (timeUsedInsec) % 60;
		if (sec < 10) {
			return "0" + sec;
		} else {
			return String.valueOf(sec);
		}

	}

	@OnClick(value = {R.id.submit_tv, R.id.answercard_ll, R.id.fav_ll,
			R.id.cancel_ll, R.id.cancel_ll2 })
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.answercard_ll:
			showAnswerCard();
			break;
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.cancel_ll2:
			// Before a submit, closing the card returns to the questions; after a submit the
			// review is the last state, so closing leaves the screen.
			if (!if_show_submited ) {
				closeAnswerCard();
				if_show_card = false;
			} else {
				finish();
			}
			break;
		case R.id.submit_tv:
			// if_over only reflects grid cells that MyGridViewAdaper has actually drawn since
			// showAnswerCard last ran.
			if (if_over) {
				TranslationSubmit translationSubmit = new TranslationSubmit();
				translationSubmit.setTime_exp(timeUsedInsec + "");
				translationSubmit.setTask_no(translationParent.getTask_no());
				List<TranslationSubmitAnswer> result = new ArrayList<TranslationSubmitAnswer>();
				// Flattens the card sections in order, so the answers in result follow the order
				// of the questions in translationMainList.
				for (int i = 0; i < translationSubmitAnswerCardList.size(); i++) {
					result.addAll(translationSubmitAnswerCardList.get(i)
							.getTranslationSubmitAnswerList());
				}
				translationSubmit.setResult(result);
				submitTranslation(translationSubmit);
			} else {
				ToastMaker.showShortToast("加油,您还未完成哦!");
			}

			break;
		case R.id.fav_ll:
			// vp_num selects the question on the current page.
			TranslationMain translationMain = translationMainList.get(vp_num);
			fav_target = translationMain;
			if (translationMain.getIsFav() == null
					|| translationMain.getIsFav().equals("0")) {
				// Adds to favorites using the first entry of new_test_point_id, so that list must
				// have at least one element. The reply comes back through addrmHandler.
				AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid,
						translationMain.getItem_id(), "0",
						translationMain.getItem_type(),
						translationMain.getItem_subtype(),
						translationMain.getNew_test_point_id().get(0),
						translationMain.getTest_point());
			} else {
				AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid,
						translationMain.getItem_id(), "0",
						translationMain.getItem_type(),
						translationMain.getItem_subtype());

			}
		default:
			break;
		}

	}

	Handler addrmHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null) {
				// what 1 means the item was added to favorites and 2 means it was removed. The
				// item updated is the one the request was sent for; the icon changes only if it
				// is still on the current page.
				if (msg.what == 1) {
					fav_target.setIsFav("1");
					// Compared by reference, so once initData has loaded another group the old
					// target never matches and the icon stays as it is.
					if (fav_target == translationMainList.get(vp_num)) {
						fav_iv.setImageResource(R.drawable.shoucang_2);
					}
				} else if (msg.what == 2) {
					fav_target.setIsFav("0");
					if (fav_target == translationMainList.get(vp_num)) {
						fav_iv.setImageResource(R.drawable.shoucang_1);
					}
				}

			}

		};
	};

	/**
	 * Shows a wait dialog and posts func=getList. The request carries a random r, the current time
	 * and a code that HttpUtils.MakeCode builds from both; the response decides what to load or
	 * show.
	 */
	void getTranslationList() {

		dialog = showWaitDialog("加载中", true, null);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "getList");
		requestParams.addBodyParameter("fr", "1");
		// r is a random integer from 0 to 999, sent both on its own and as an input to the code.
		int x = (int) (Math.random() * 1000);
		requestParams.addBodyParameter("r", x + "");
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date", time + "");
		requestParams.addBodyParameter("passwordCode",
				HttpUtils.MakeCode(x, time));

		LocalApplication
				.getInstance()
				.httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://api.translation-app.example/translation.php?", requestParams,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								ToastMaker.showShortToast("请求超时，稍后再试");
								dialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.e("-----获取翻译-----", responseInfo.result);
								Object flag = JSON.parseObject(responseInfo.result)
										.get("flag");
								// Comparing with Integer.valueOf(-1).equals avoids unboxing, so a
								// missing flag does not throw here; flag -1 shows the server's err
								// text.
								if (Integer.valueOf(-1).equals(flag)) {
									ToastMaker.showShortToast(JSON
											.parseObject(responseInfo.result)
											.get("err").toString());
									dialog.dismiss();
								} else {
									dialog.dismiss();
									if (JSON.parseObject(responseInfo.result)
											.get("flag") != null) {
										// flag 0 with non-empty data loads the questions; flag 1
										// means there is nothing left to practise, so startAgain
										// offers a restart.
										if ((int) JSON.parseObject(responseInfo.result)
												.get("flag") == 0) {
											// A data value of "[]" is treated like missing data:
											// the dialog is dismissed and nothing else happens.
											if (JSON.parseObject(responseInfo.result)
													.get("data") != null
													&& !JSON.parseObject(
															responseInfo.result)
															.get("data")
															.toString()
															.equals("[]")) {
												// The data field is serialized back to a string and
												// parsed again, this time into a TranslationParent.
												translationParent = JSON
														.parseObject(
																JSON.parseObject(
																		responseInfo.result)
																		.get("data")
																		.toString(),
																TranslationParent.class);
												if (translationParent != null
														&& translationParent
																.getResult() != null
														&& translationParent
																.getResult()
																.size() > 0) {
													// Clearing the stored option rows makes each page
													// rebuild its options from option_list instead of
													// restoring selections from an earlier load.
													LocalApplication
															.getInstance().dbHelper
															.drop(TranslationSelectedAnswer.class);
													// The result is a list of groups; sum_num holds
													// their count and work starts at group 0.
													sum_num = translationParent
															.getResult()
															.size();
													has_submit_num = 0;
													initData(translationParent
															.getResult()
															.get(has_submit_num));
												} else {
													ToastMaker
															.showShortToast("出题失败,程序猿们拼命修复中");
												}

											}

										} else if ((int) JSON
												.parseObject(responseInfo.result).get(
														"flag") == 1) {
											startAgain();
										}
									} else {
										ToastMaker.showShortToast("数据为空");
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

	public void startAgain() {
		// Dismisses any earlier dialog first, so repeated calls never leave two restart dialogs on
		// screen.
		if (baseDialog != null) {
			if (baseDialog.isShowing()) {
				baseDialog.dismiss();
			}
		}
		baseDialog = null;

		// The negative button closes the screen; the positive button calls setLoopStart with
		// item_type "4", which asks the server to restart and then reloads the list.
		baseDialog = BaseDialog
				.getDialog(
						this,
						null,
						"恭喜您已完成翻译练习部分，是否要重新练习",
						null,
						"放弃练习",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int id) {
								dialogInterface.dismiss();
								finish();

							}
						},
						"开始练习", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int id) {
								dialogInterface.dismiss();
								setLoopStart("4");

							}
						}, false, false);
		baseDialog.show();
	}

	/**
	 * Posts func=setLoopStart with the same random value, time and code scheme as
	 * getTranslationList. If the reply has flag 0, getTranslationList runs again, so the whole
	 * load path starts over.
	 */
	public void setLoopStart(String item_type) {
		dialog = showWaitDialog("加载中", true, null);
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "setLoopStart");
		requestParams.addBodyParameter("item_type", item_type);
		int x = (int) (Math.random() * 1000);
		requestParams.addBodyParameter("r", x + "");
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date", time + "");
		requestParams.addBodyParameter("passwordCode",
				HttpUtils.MakeCode(x, time));

		LocalApplication
				.getInstance()
				.httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://api.translation-app.example/baseData.php?", requestParams,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								ToastMaker.showShortToast("请求超时，稍后再试");
								dialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.e("-----setLoopStart-----", responseInfo.result);
								Object flag = JSON.parseObject(responseInfo.result)
										.get("flag");
								if (Integer.valueOf(-1).equals(flag)) {
									ToastMaker.showShortToast(JSON
											.parseObject(responseInfo.result)
											.get("err").toString());
									dialog.dismiss();
								} else {
									dialog.dismiss();
									if (JSON.parseObject(responseInfo.result)
											.get("flag") != null) {
										if ((int) JSON.parseObject(responseInfo.result)
												.get("flag") == 0) {
											getTranslationList();
										}

									} else {
										ToastMaker.showShortToast("");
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
	 * Shows the questions again; this method does not reset if_show_card, so callers must do that
	 * themselves.
	 */
	private void closeAnswerCard() {
		question_ll.setVisibility(View.VISIBLE);
		answer_ll.setVisibility(View.GONE);
	}

	/**
	 * 答题卡
	 */
	private void showAnswerCard() {
		// Hides the analysis tips and sets if_over to true; drawing the grid cells afterwards
		// clears it if any answer is missing.
		jiexi_tips.setVisibility(View.GONE);
		if_over = true;

		if_show_card = true;
		question_ll.setVisibility(View.GONE);
		answer_ll.setVisibility(View.VISIBLE);
		translationSubmitAnswerCardList = new ArrayList<TranslationSubmitAnswerCard>();
		String item_subtype_name = "未知";
		List<TranslationSubmitAnswer> translationSubmitAnswers = null;
		// Sections follow runs of the same subtype name in list order. For example, subtypes A, A,
		// B, A give the sections A (2), B (1) and A (1), because only a change of name starts a
		// new section.
		for (int i = 0; i < translationMainList.size(); i++) {
			if (!item_subtype_name.equals(translationMainList.get(i)
					.getItem_subtype_name())) {
				TranslationSubmitAnswerCard translationSubmitAnswerCard = new TranslationSubmitAnswerCard();
				translationSubmitAnswerCard.setName(translationMainList.get(i)
						.getItem_subtype_name());

				translationSubmitAnswers = new ArrayList<TranslationSubmitAnswer>();
				translationSubmitAnswerCard
						.setTranslationSubmitAnswerList(translationSubmitAnswers);
				item_subtype_name = translationMainList.get(i)
						.getItem_subtype_name();
				translationSubmitAnswerCardList
						.add(translationSubmitAnswerCard);
			}
			// Looks up the saved answer for each question by item_id. An unanswered question gets
			// a placeholder holding only its page index, which the grid shows as a number and uses
			// to jump back to that page.
			TranslationSubmitAnswer translationSubmitAnswer = LocalApplication
					.getInstance().dbHelper.searchOne(
							TranslationSubmitAnswer.class, "item_id",
							translationMainList.get(i).getItem_id());
			if (translationSubmitAnswer == null) {
				translationSubmitAnswer = new TranslationSubmitAnswer();
				translationSubmitAnswer.setPassage_id(i);
			}
			assert translationSubmitAnswers != null;
			translationSubmitAnswers.add(translationSubmitAnswer);
		}

		if (translationSubmitAnswerCardList.size() > 0) {
			listView.setAdapter(new MyItemAdaper(translationSubmitAnswerCardList,
					this));
			AppUtils.setListViewHeightBasedOnChildren(listView);
		}

	}

	@Override
	public void onBackPressed() {
		// Same rules as the second close button: with the card open before a submit, back returns
		// to the questions; in every other case it leaves the screen.
		if (if_show_card) {
			if (!if_show_submited) {
				closeAnswerCard();
				if_show_card = false;
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Posts func=submitAnswer, with the TranslationSubmit serialized to JSON in the data field,
	 * and shows a wait dialog until the reply arrives.
	 */
	void submitTranslation(TranslationSubmit translationSubmit) {
		dialog = showWaitDialog("加载中", true, null);
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "submitAnswer");
		requestParams.addBodyParameter("fr", "1");
		int x = (int) (Math.random() * 1000);
		requestParams.addBodyParameter("r", x + "");
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date", time + "");
		requestParams.addBodyParameter("passwordCode",
				HttpUtils.MakeCode(x, time));
		if (translationSubmit != null) {
			String data = JSON.toJSONString(translationSubmit);
			requestParams.addBodyParameter("data", data);
			Log.e("-----提交翻译data-----", data);
		} else {
			ToastMaker.showShortToast("提交真题失败");
		}

		LocalApplication
				.getInstance()
				.httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://api.translation-app.example/translation.php?", requestParams,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								ToastMaker.showShortToast("请求超时，稍后再试");
								dialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.e("-----提交翻译-----", JSON
										.parseObject(responseInfo.result).toString());
								int flag = (int) JSON.parseObject(responseInfo.result)
										.get("flag");
								if (flag == -1) {
									ToastMaker.showShortToast(JSON
											.parseObject(responseInfo.result)
											.get("err").toString());
									dialog.dismiss();
								} else {
									dialog.dismiss();
									// After a successful submit the same card list is redrawn with
									// the review adapter, which marks each answer right or wrong
									// and opens the result screen on tap.
									listView.setAdapter(new MyItemSelectedAdaper(
											translationSubmitAnswerCardList,
											TranslationMainActivity.this));
									if_show_submited=true;
									jiexi_tips.setVisibility(View.VISIBLE);
									// For example, with sum_num 3: after the first submit
									// has_submit_num is 1, so the next button appears; after the
									// third it is 3, equal to sum_num, so the report button
									// replaces it.
									has_submit_num++;
									if (has_submit_num == sum_num) {
										submit_tv.setVisibility(View.GONE);
										report_tv.setVisibility(View.VISIBLE);
										report_tv
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Opens TranslationHomeActivity with the extra come
														// set to "1".
														Intent intent = new Intent(
																TranslationMainActivity.this,
																TranslationHomeActivity.class);
														intent.putExtra("come",
																"1");
														startActivity(intent);
													}
												});
									} else {
										submit_tv.setVisibility(View.GONE);
										next_tv.setVisibility(View.VISIBLE);
										next_tv.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												submit_tv
														.setVisibility(View.VISIBLE);
												next_tv.setVisibility(View.GONE);
												closeAnswerCard();

												// has_submit_num was already increased on submit, so
												// this loads the next group that has not been
												// submitted; if_show_submited is then cleared so
												// back and close work on the questions again.
												initData(translationParent
														.getResult().get(
																has_submit_num));
												if_show_submited = false;
											}
										});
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
	 * Shows one card section per row, with a grid of its answers; tapping a cell closes the card
	 * and moves the pager to that question's page.
	 */
	class MyItemAdaper extends SimpleBaseAdapter {
		public MyItemAdaper(List<TranslationSubmitAnswerCard> items,
				Context context) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row position is copied because the click listener's own position parameter is
			// the grid cell, not the row.
			final Integer pos = position;
			Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_answer_card, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			viewholder.sub_name.setText(((TranslationSubmitAnswerCard) datas.get(position)).getName());
			viewholder.gridview.setAdapter(new MyGridViewAdaper(((TranslationSubmitAnswerCard) datas.get(
					position)).getTranslationSubmitAnswerList(),
					TranslationMainActivity.this));
			viewholder.gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							closeAnswerCard();
							if_show_card = false;
							// passage_id holds the page index, set from the loop index for
							// placeholders and from vp_num for saved answers.
							main_vp.setCurrentItem(((TranslationSubmitAnswerCard) datas.get(pos))
									.getTranslationSubmitAnswerList()
									.get(position).getPassage_id());
						}
					});
			return convertView;
		}

		class Viewholder {
			public TextView sub_name;
			public GridView gridview;

			public Viewholder(View view) {
				sub_name = (TextView) view.findViewById(R.id.sub_name);
				gridview = (GridView) view.findViewById(R.id.gridview);
			}
		}
	}

	/**
	 * Review version of the card: same layout, but tapping a cell opens the result screen instead
	 * of jumping to a page.
	 */
	class MyItemSelectedAdaper extends SimpleBaseAdapter {
		public MyItemSelectedAdaper(List<TranslationSubmitAnswerCard> items,
				Context context) {
			super(context, items);
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			final Integer pos =position;
			Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_answer_card, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			viewholder.sub_name.setText(((TranslationSubmitAnswerCard) datas.get(position)).getName());
			viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((TranslationSubmitAnswerCard) datas.get(
					position)).getTranslationSubmitAnswerList(),
					TranslationMainActivity.this));
			viewholder.gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Copies each question's saved answer into its tra_answer before
							// serializing, so the result screen gets the user's choices with the
							// questions.
							if (translationMainList != null
									&& translationMainList.size() > 0) {
								for (int i = 0; i < translationMainList.size(); i++) {
									TranslationMain translationMain = translationMainList
											.get(i);
									// A null entry ends the whole handler, so no later answers are
									// copied and the result screen is not opened.
									if (translationMain == null) {
										return;
									}

									TranslationSubmitAnswer translationSubmitAnswer = LocalApplication
											.getInstance().dbHelper
											.searchOne(
													TranslationSubmitAnswer.class,
													"item_id",
													translationMain.getItem_id());

									if (translationSubmitAnswer != null) {
										translationMainList
												.get(i)
												.setTra_answer(
														translationSubmitAnswer
																.getAnswer());
									}
								}
							}
							Intent intent = new Intent(TranslationMainActivity.this,TranslationResultActivity.class);
							Bundle bundle = new Bundle();
							// pitem is the page index of the tapped question.
							bundle.putInt("pitem", ((TranslationSubmitAnswerCard) datas.get(pos))
									.getTranslationSubmitAnswerList()
									.get(position).getPassage_id());
							String data;
							// While the placeholder value from onCreate is still stored, the list
							// serialized above is sent; otherwise the stored string is passed on
							// unchanged.
							if (SharedUtils.getFYReasultBack(
									getApplicationContext()).equals("暂无信息")) {
								data = JSON.toJSONString(translationMainList);
							} else {
								data = SharedUtils
										.getFYReasultBack(getApplicationContext());
							}
							bundle.putString(
									"datas", data);

							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

			return convertView;
		}

		class Viewholder {
			public TextView sub_name;
			public GridView gridview;

			public Viewholder(View view) {
				sub_name = (TextView) view.findViewById(R.id.sub_name);
				gridview = (GridView) view.findViewById(R.id.gridview);
			}
		}
	}

	/**
	 * Draws one grid cell per question in a section: a number for unanswered questions and the
	 * chosen option for answered ones.
	 */
	class MyGridViewAdaper extends SimpleBaseAdapter {

		public MyGridViewAdaper(
				List<TranslationSubmitAnswer> translationSubmitAnswers,
				Context context) {
			super(context, translationSubmitAnswers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.answer_card_grid_item, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);

			} else {
				viewholder = (Viewholder) convertView.getTag();
			}

			if (datas.get(position) != null) {
				TranslationSubmitAnswer translationSubmitAnswer = (TranslationSubmitAnswer) datas.get(position);
				// A null item_id marks a placeholder made by showAnswerCard. Its cell shows the
				// 1-based question number, e.g. passage_id 4 shows "5", and drawing it clears
				// if_over so submit is refused.
				if (translationSubmitAnswer.getItem_id() == null) {
					viewholder.item_text.setText((translationSubmitAnswer
							.getPassage_id() + 1) + "");
					viewholder.item_text
							.setBackgroundResource(R.drawable.testing_unselected_img_);
					viewholder.item_text.setTextColor(Color
							.parseColor("#19B1F6"));

					if_over = false;
				} else {
					viewholder.item_text.setText(translationSubmitAnswer.getAnswer());
					viewholder.item_text
							.setBackgroundResource(R.drawable.testing_selected_img_);
					viewholder.item_text.setTextColor(Color.WHITE);
				}

			}
			return convertView;
		}

		class Viewholder {
			public TextView item_text;

			public Viewholder(View view) {
				item_text = (TextView) view.findViewById(R.id.item_text);

			}
		}
	}

	/**
	 * Review cell: shows the chosen option, with one background when right equals "1" and another
	 * in every other case.
	 */
	class MyGridViewSelectedAdaper extends SimpleBaseAdapter {

		public MyGridViewSelectedAdaper(
				List<TranslationSubmitAnswer> translationSubmitAnswers,
				Context context) {
			super(context, translationSubmitAnswers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.answer_card_grid_item, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);

			} else {
				viewholder = (Viewholder) convertView.getTag();
			}

			if (datas.get(position) != null) {
				TranslationSubmitAnswer translationSubmitAnswer = (TranslationSubmitAnswer) datas.get(position);
				if (translationSubmitAnswer.getRight().equals("1")) {
					viewholder.item_text.setText((translationSubmitAnswer
							.getAnswer()));
					viewholder.item_text
							.setBackgroundResource(R.drawable.testing_submited_right_img_);
					viewholder.item_text.setTextColor(Color
							.WHITE);
				} else {
					viewholder.item_text.setText((translationSubmitAnswer
							.getAnswer()));
					viewholder.item_text
							.setBackgroundResource(R.drawable.testing_submited_error_img_);
					viewholder.item_text.setTextColor(Color
							.WHITE);
				}

			}
			return convertView;
		}

		class Viewholder {
			public TextView item_text;

			public Viewholder(View view) {
				item_text = (TextView) view.findViewById(R.id.item_text);

			}
		}
	}

	/**
	 * 显示选项;
	 */
	class MyAnswerAdaper extends SimpleBaseAdapter {
		private HashMap<Integer, Boolean> isSelected;
		private String item_subtype;
		private String item_subtype_name;
		private String point_id;

		/**
		 * Holds the options of one question, plus the subtype, subtype name and test point that
		 * are copied into each saved answer.
		 */
		public MyAnswerAdaper(List<TranslationSelectedAnswer> translationAnswers,
				Context context, String item_subtype, String item_subtype_name,
				String point_id) {
			super(context, translationAnswers);
			this.item_subtype = item_subtype;
			this.item_subtype_name = item_subtype_name;
			this.point_id = point_id;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {

			final Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_read_answer,
						parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
				// The row position is stored on tv_name, and the click listener reads it from
				// there, so a recycled row reports the position it is currently bound to.
				viewholder.tv_name.setTag(position);
			} else {
				viewholder = (Viewholder) convertView.getTag();
				viewholder.tv_name.setTag(position);
			}

			TranslationSelectedAnswer current = (TranslationSelectedAnswer) datas.get(position);

			viewholder.rb.setText(current.getOption_id());

			viewholder.tv_name.setText(current.getOption_info().trim());

			if (current.getIf_selected().equals("1")) {
				viewholder.rb
						.setBackgroundResource(R.drawable.testing_selected_img_);
				viewholder.rb.setTextColor(Color.WHITE);
			} else if (current.getIf_selected().equals("0")) {
				viewholder.rb
						.setBackgroundResource(R.drawable.testing_unselected_img_);
				viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
			}

			viewholder.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Every option is cleared first, so the tapped one is always found at "0" and
					// becomes selected, which gives single choice.
					for (int i = 0; i < datas.size(); i++) {
						((TranslationSelectedAnswer) datas.get(i)).setIf_selected("0");
					}
					int pos = (int) viewholder.tv_name.getTag();
					TranslationSelectedAnswer translationSelectedAnswer = (TranslationSelectedAnswer) datas.get(pos);
					if (translationSelectedAnswer.getIf_selected().equals("0")) {
						translationSelectedAnswer.setIf_selected("1");
					} else {
						translationSelectedAnswer.setIf_selected("0");
					}

					// Builds the saved answer for this question; passage_id is the page shown now,
					// which the answer card later uses to jump back.
					final TranslationSubmitAnswer translationSubmitAnswer = new TranslationSubmitAnswer();
					translationSubmitAnswer.setPassage_id(vp_num);
					translationSubmitAnswer.setParent_id(translationSelectedAnswer
							.getParent_id());
					translationSubmitAnswer.setItemanswer(translationSelectedAnswer.getKeys());
					translationSubmitAnswer.setItem_id(translationSelectedAnswer
							.getItem_id());
					translationSubmitAnswer.setPointid(point_id);
					// The answer is right when the question's keys equal the option id, e.g. keys
					// "B" and a tap on B give right "1" and raise num.
					if (translationSelectedAnswer.getKeys()
							.equals(translationSelectedAnswer.getOption_id())) {
						translationSubmitAnswer.setRight("1");
						num++;
					} else {
						translationSubmitAnswer.setRight("0");
					}
					translationSubmitAnswer.setAnswer(translationSelectedAnswer
							.getOption_id());
					translationSubmitAnswer.setSubpointid(translationSelectedAnswer
							.getSubpointid());
					translationSubmitAnswer.setItemsubtype(item_subtype);
					translationSubmitAnswer.setItem_subtype_name(item_subtype_name);
					translationSubmitAnswer.setItem_format(translationSelectedAnswer.getItem_format());

					datas.set(pos, translationSelectedAnswer);
					// Deleting by item_id before saving keeps at most one saved answer per
					// question, so answering again replaces the earlier choice.
					LocalApplication
							.getInstance()
							.dbHelper
							.deleteCriteria(TranslationSubmitAnswer.class,
									"item_id", translationSubmitAnswer.getItem_id());

					LocalApplication.getInstance().dbHelper
							.save(translationSubmitAnswer);
					// The option rows for this question are replaced with their current selection
					// states, so instantiateItem restores the highlight when the page is rebuilt.
					LocalApplication
							.getInstance()
							.dbHelper
							.deleteCriteria(
									TranslationSelectedAnswer.class,
									"item_id", ((TranslationSelectedAnswer) datas.get(pos))
											.getItem_id());

					LocalApplication.getInstance().dbHelper.saveAll(datas);
					refreshDatas(datas);

					// After half a second the pager moves to the next page; on the last page the
					// answer card opens instead.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!(vp_num == vp_sum_num - 1)) {
								main_vp.setCurrentItem(vp_num + 1);
							} else {
								showAnswerCard();
							}
						}
					}, 500);
				}
			});

			return convertView;
		}

		class Viewholder {
			public RadioButton rb;
			public TextView tv_name;
			public LinearLayout ll;

			public Viewholder(View view) {
				rb = (RadioButton) view.findViewById(R.id.rb);
				tv_name = (TextView) view.findViewById(R.id.t2);
				ll = (LinearLayout) view.findViewById(R.id.ll);
			}
		}
	}

	/**
	 * Builds each question page on demand: subtype label, numbered stem or direction, test point
	 * and the list of options.
	 */
	class TranslationVPAdapter extends PagerAdapter {
		private List<TranslationMain> datas;
		private Context context;
		private LayoutInflater layoutInflater;

		public TranslationVPAdapter(Context context,
				List<TranslationMain> translationMains) {
			this.datas = translationMains;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		public void refreshDatas(List<TranslationMain> translationMains) {
			this.datas = translationMains;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's root view is the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = layoutInflater.inflate(
					R.layout.item_translation_main, null);
			final TextView item_subtype_name = (TextView) layout
					.findViewById(R.id.item_subtype_name);
			item_subtype_name.setText(datas.get(position).getItem_subtype_name());
			TextView stem_text = (TextView) layout
					.findViewById(R.id.stem_text);

			ListView listView = (ListView) layout.findViewById(R.id.listview);

			stem_text.setText((position + 1) + ". "
					+ datas.get(position).getStem_text());
			TextView direction = (TextView) layout.findViewById(R.id.direction);

			// When a direction is present it carries the question number and the stem is shown
			// without one; otherwise the stem is numbered.
			if (datas.get(position).getDirection() != null&&!datas.get(position).getDirection().equals("")) {
				direction.setVisibility(View.VISIBLE);
				direction.setText((position + 1) + ". "
						+ datas.get(position).getDirection());
				stem_text.setText(datas.get(position).getStem_text());
			} else {
				stem_text.setText((position + 1) + ". "
						+ datas.get(position).getStem_text());
			}


			// The stored highlight value is a JSON array of subtype codes; when this question's
			// subtype is in it, the subtype label turns red. The placeholder value means there is
			// no list.
			if (!SharedUtils.getTranslationHighLight(getApplicationContext())
					.equals("暂无信息")) {
				List<String> slist_ = JSON.parseArray(SharedUtils
						.getTranslationHighLight(getApplicationContext()), String.class);
				if (slist_.size() > 0) {
					for (int i = 0; i < slist_.size(); i++) {
						if (slist_.get(i).equals(
								datas.get(position).getItem_subtype())) {
							item_subtype_name.setTextColor(Color.RED);

						}
					}
				}
			}

			TextView point = (TextView) layout.findViewById(R.id.point);
			if (datas.get(position).getTest_point_name() != null
					&& datas.get(position).getTest_point_name().size() > 0) {
				point.setText(datas.get(position).getTest_point_name().get(0));
			}

			// Option rows saved earlier for this item_id are reused, which keeps the user's
			// selection; only when there are none are the options parsed from option_list.
			List<TranslationSelectedAnswer> translationSelectedAnswerList = LocalApplication
					.getInstance().dbHelper.searchList(
							TranslationSelectedAnswer.class, "item_id", datas
									.get(position).getItem_id());
			if (translationSelectedAnswerList != null
					&& translationSelectedAnswerList.size() > 0) {
				listView.setAdapter(new MyAnswerAdaper(
						translationSelectedAnswerList, TranslationMainActivity.this,
						datas.get(position).getItem_subtype(), datas.get(
						position).getItem_subtype_name(), datas.get(position)
						.getNew_test_point_id().get(0)));
			} else {
				// option_list is split on "|" and only even-index pieces become options. For
				// example, "A.cat|x|B.dog" gives option A "cat" and option B "dog". A leading
				// space shifts both the id and the text by one character, and with fewer than two
				// pieces no adapter is set.
				String[] answer = datas
						.get(position).getOption_list().split("\\|");
				TranslationSelectedAnswer rsa;
				List<TranslationSelectedAnswer> translationAnswers = new ArrayList<TranslationSelectedAnswer>();
				if (answer.length > 1) {
					int j;
					for ( j = 0; j < answer.length; j++) {
						if (j % 2 == 0) {
							if(answer[j]!=null&&!answer[j].equals("")){
								rsa = new TranslationSelectedAnswer();
								rsa.setSubpointid(datas.get(position).getTest_point());
								rsa.setItemsubtype(datas.get(position).getItem_subtype());
								rsa.setItem_id(datas.get(position).getItem_id());
								rsa.setKeys(datas.get(position).getKeys());
								String op ;
								if( answer[j].substring(0, 1).equals(" ")){
									rsa.setOption_id(answer[j].substring(1,2));
									op = answer[j].substring(3,answer[j].length());
								}else{
									rsa.setOption_id(answer[j].substring(0, 1));
									op = answer[j].substring(2,answer[j].length());
								}
								rsa.setOption_info(op);
								rsa.setIf_right("0");
								rsa.setIf_selected("0");
								rsa.setItem_format(datas.get(position).getItem_format());
								translationAnswers.add(rsa);
							}
						}
					}
					listView.setAdapter(new MyAnswerAdaper(translationAnswers,
							TranslationMainActivity.this, datas.get(position)
							.getItem_subtype(), datas.get(position)
							.getItem_subtype_name(), datas.get(position)
							.getNew_test_point_id().get(0)));

				}

			}

			container.addView(layout);
			return layout;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead
			// of keeping the pages it already has.
			return PagerAdapter.POSITION_NONE;
		}

	}

}
