/*
 * Shows a list of questions passed in the "datas" extra as JSON, one per ViewPager page, with a
 * running clock and a favorite button. When an option is tapped, the choice is saved to the local
 * database and the pager moves on. showAnswerCard reads those saved answers back into a grid
 * grouped by subtype, and submitWrite then either shows right or wrong results with a "more"
 * button or hides both buttons. "More" posts getErrHistoryFavoriteItems for the next pagenum, and
 * initData resets the pager and clock for the new list. vp_num, writeMainList and
 * writeSubmitAnswerCardList are shared by the pager listener, the click handlers, the adapters and
 * the network callbacks.
 */
package com.brineria.kaouyu.activity.self.hisandfav;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.brineria.kaouyu.activity.write.WriteResultActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.cache.AsyncImageLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.WriteMain;
import com.brineria.kaouyu.entity.WriteParent;
import com.brineria.kaouyu.entity.WriteSelectedAnswer;
import com.brineria.kaouyu.entity.WriteSubmit;
import com.brineria.kaouyu.entity.WriteSubmitAnswer;
import com.brineria.kaouyu.entity.WriteSubmitAnswerCard;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WriteHisFavActivity extends BaseActivity {
	@ViewInject(R.id.main_vp)
	private ViewPager main_vp;
	@ViewInject(R.id.page_tv)
	private TextView page_tv;
	@ViewInject(R.id.fav_iv)
	private ImageView fav_iv;
	@ViewInject(R.id.fav_ll)
	private LinearLayout fav_ll;
	@ViewInject(R.id.jiexi_tips)
	private TextView jiexi_tips;

	/**
	 * Index of the page currently shown. onPageSelected sets it, and the favorite handlers and
	 * answer clicks read it.
	 */
	private Integer vp_num = 0;
	/**
	 * Number of pages in the current list, so the last page index is vp_sum_num - 1.
	 */
	private Integer vp_sum_num = 0;
	/**
	 * True only while a drag starts on the last page, so onPageScrolled opens the answer card once
	 * per drag past the end.
	 */
	private Boolean canJump = false;
	private Integer mynum = 0;

	/**
	 * showAnswerCard sets this to true, and MyGridViewAdaper clears it whenever it draws an
	 * unanswered cell. The submit click acts only while it stays true.
	 */
	private Boolean if_over = true;
	/**
	 * Tells onBackPressed and cancel_ll2 whether the answer card panel is open.
	 */
	private Boolean if_show_card = false;

	private List<WriteMain> writeMainList;
	private WriteParent writeParent;

	@ViewInject(R.id.answer_ll)
	private LinearLayout answer_ll;

	@ViewInject(R.id.question_ll)
	private LinearLayout question_ll;

	/**
	 * Groups of answers, one group per run of questions with the same subtype name. showAnswerCard
	 * rebuilds it, and the submit click and the result list read it, so it stays null until the
	 * card has been shown once.
	 */
	private List<WriteSubmitAnswerCard> writeSubmitAnswerCardList;
	@ViewInject(R.id.report_tv)
	private TextView report_tv;

	@ViewInject(R.id.submit_tv)
	private TextView submit_tv;

	private List<WriteSubmitAnswer> writeSubmitAnswerList;

	@ViewInject(R.id.answercard_ll)
	private LinearLayout answercard_ll;

	@ViewInject(R.id.listview)
	private ListView listView;

	@ViewInject(R.id.time_tv)
	private TextView time_tv;
	private String timeUsed;
	/**
	 * Seconds elapsed on the current list. initData resets it, each handler tick adds one, and the
	 * submit click copies it into Time_exp.
	 */
	private int timeUsedInsec;
	private int sum_num = 0;
	private int has_submit_num = 0;
	/**
	 * Becomes true once submitWrite shows results. After that, back and cancel_ll2 close the
	 * screen instead of only closing the card.
	 */
	private boolean if_show_submited = false;


	/**
	 * flag and pagesize start from the extras and are then overwritten by each page response.
	 * submitWrite compares the two to decide whether another page can be fetched.
	 */
	private Integer flag;
	private String iserr;
	private String item_type;
	private String level;
	private String exe_time;
	private String topskill;
	private String unionid;
	private Integer pagesize;

	private int c;
	/**
	 * Page index sent to the server. submitWrite increments it, and a failed or empty fetch
	 * decrements it again so the next tap asks for the same page.
	 */
	private int pagenum = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_write_main;
	}

	@ViewInject(R.id.next_tv)
	private TextView next_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both tables are cleared on entry, so answers from an earlier session neither show as
		// selected in instantiateItem nor count as answered on the card.
		LocalApplication.getInstance().dbHelper.drop(WriteSubmitAnswer.class);
		LocalApplication.getInstance().dbHelper.drop(WriteSelectedAnswer.class);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String datas = bundle.getString("datas");
		iserr = bundle.getString("iserr");
		assert iserr != null;
		// iserr "0" hides the favorite button and "2" shows it. getErrHistoryFavoriteItems also
		// uses it to choose between the exe_time and topskill filters.
		if(iserr.equals("0")){
			fav_ll.setVisibility(View.GONE);
		}else if(iserr.equals("2")){
			fav_ll.setVisibility(View.VISIBLE);
		}
		// For iserr "2", initData replaces this icon with the first page's IsFav.
		fav_iv.setImageResource(R.drawable.shoucang_2);
		item_type = bundle.getString("item_type");
		exe_time = bundle.getString("exe_time");
		topskill = bundle.getString("topskill");
		// Bundle.getInt returns 0 for a missing key, so if both keys are absent, flag and pagesize
		// are both 0 and submitWrite treats them as equal.
		pagesize = bundle.getInt("pagesize");
		flag = bundle.getInt("flag");
		c = bundle.getInt("c");
		// If datas is missing or empty, only a toast is shown and writeMainList stays null; the
		// fav_ll click checks for that null.
		if(datas != null && !datas.equals("")){
			writeMainList = JSON.parseArray(datas, WriteMain.class);
			initData(writeMainList);
			next_tv.setText("更多");
		}else{
			ToastMaker.showLongToast("数据错误！");
		}
	}

	@Override
	protected void initParams() {


	}

	/**
	 * 主数据
	 *
	 */

	private void initData(List<WriteMain> writeMains) {
		// initData runs for the first list and again for every later page that is loaded. It
		// therefore resets the page index, the card state and the clock each time.
		vp_num = 0;
		vp_sum_num = 0;
		if_show_card = false;
		writeSubmitAnswerList = new ArrayList<WriteSubmitAnswer>();
		writeMainList = writeMains;
		vp_sum_num = writeMainList.size();
		page_tv.setText("1/" + writeMainList.size());
		//设置头菜单和主题界面
		main_vp.setAdapter(new WriteVPAdapter(this, writeMainList));
		main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Fires when the pager is on the last page, a drag began there, and the offset
				// settles back to zero, which is what an overscroll past the end produces. With 5
				// pages, vp_num is 4 and a drag sets canJump, so the card opens, and clearing
				// canJump stops it from opening again during the same drag.
				if (vp_num == vp_sum_num - 1 && positionOffset == 0 && positionOffsetPixels == 0 && canJump)
				{
					showAnswerCard();
					canJump = false;
				}
			}
			@Override
			public void onPageSelected(int position) {
				vp_num = position;
				page_tv.setText((position + 1) + "/" + writeMainList.size());
				// Only mode "2" shows the button. IsFav "0" gets the shoucang_1 icon and any other
				// value, including null, gets shoucang_2.
				if(iserr.equals("2")){
					String ifFav = writeMainList.get(position).getIsFav();
					fav_iv.setImageResource(R.drawable.shoucang_2);
					if (ifFav != null && ifFav.equals("0")) {
						fav_iv.setImageResource(R.drawable.shoucang_1);
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING, so canJump is true only during a
				// drag that starts on the last page.
				canJump = (state == 1 && vp_num == (vp_sum_num - 1));
			}
		});
		// The first page fires no onPageSelected, so its IsFav is read here.
		if (iserr.equals("2")) {
			String isFav = writeMainList.get(0).getIsFav();
			fav_iv.setImageResource(R.drawable.shoucang_2);
			if (isFav != null && isFav.equals("0")) {
				fav_iv.setImageResource(R.drawable.shoucang_1);
			}
		}
		timeUsedInsec = 0;
		// Any pending tick is removed before the clock starts again; otherwise each later page
		// would add a second one-second chain and the clock would run twice as fast.
		uiHandle.removeMessages(1);
		startTime();
	}
	/**
	 * 开始计时
	 */
	private void startTime() {
		// The first tick comes after one second, and each tick then posts the next one in
		// handleMessage.
		uiHandle.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onDestroy() {
		// Removing message 1 breaks the self-posting chain, so ticks stop once the activity is
		// destroyed.
		uiHandle.removeMessages(1);
		super.onDestroy();
	}
	/**
	 * Created with no looper argument while the activity is built on the main thread, so ticks run
	 * on the UI thread and can update time_tv directly.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					addTimeUsed();
					updateClockUI();
					// Reposting here keeps the clock running until removeMessages(1) is called.
					uiHandle.sendEmptyMessageDelayed(1, 1000);
					break;
			}
		}
	};
	//计时UI
	private void updateClockUI() {
		time_tv.setText(getMin() + ":" + getSec());
	}

	public void addTimeUsed() {
		timeUsedInsec++;
		timeUsed = getMin() + ":" + getSec();
	}

	/**
	 * Whole minutes, with no upper limit. For example, 125 seconds gives "2".
	 */
	public CharSequence getMin() {
		return String.valueOf(timeUsedInsec / 60);
	}

	/**
	 * The seconds part is padded to two digits, so 125 seconds gives "05" and updateClockUI shows
	 * "2:05".
	 */
	public CharSequence getSec() {
		int sec = timeUsedInsec % 60;
		return sec < 10 ? "0" + sec : String.valueOf(sec);
	}

	/**
	 * @param v
	 * 每套题公用部分
	 */
	@OnClick({R.id.answercard_ll, R.id.cancel_ll, R.id.cancel_ll2, R.id.submit_tv, R.id.fav_ll})
	public void viewoOnClick(View v) {
		switch (v.getId()) {
			case R.id.answercard_ll:
				showAnswerCard();
				break;

			case R.id.cancel_ll:
				finish();
				break;

			case R.id.cancel_ll2:
				// While still answering, this closes the card and returns to the questions; after
				// submission it closes the screen.
				if (!if_show_submited) {
					closeAnswerCard();
					if_show_card = false;
				}else{
					finish();
				}
				break;

			case R.id.submit_tv:
				// if_over is still true only if the last drawing of the card found no unanswered
				// cell.
				if (if_over) {
					WriteSubmit writeSubmit = new WriteSubmit();
					writeSubmit.setTime_exp("" + timeUsedInsec);
					List<WriteSubmitAnswer> result = new ArrayList<WriteSubmitAnswer>();
					// Flattens the groups into one list in card order: the groups in sequence, and
					// within each group the questions in page order.
					for (int i = 0; i < writeSubmitAnswerCardList.size(); i++) {
						result.addAll(writeSubmitAnswerCardList.get(i).getWriteSubmitAnswerList());
					}
					writeSubmit.setResult(result);
					submitWrite(writeSubmit);
				}
				break;

			case R.id.fav_ll:
				// writeMainList is null when the extras held no data.
				if (writeMainList == null) {
					break;
				}
				WriteMain writeMain = writeMainList.get(vp_num);
				// IsFav "0" means not yet a favorite, so the tap adds it; any other value,
				// including null, removes it. The add call takes the first New_test_point_id, so
				// that list must not be empty.
				if (writeMain.getIsFav() != null && writeMain.getIsFav().equals("0")) {
					addToFavorite(writeMain.getItem_id(), "0", writeMain.getItem_type(), writeMain.getItem_subtype(), writeMain.getNew_test_point_id().get(0), writeMain.getTest_point());
				} else {
					rmFromFavorite(writeMain.getItem_id(), "0", writeMain.getItem_type(), writeMain.getItem_subtype());
				}
				break;
		}
	}
	void submitWrite(WriteSubmit writeSubmit) {

		// Integer.equals compares the values. When they match, the results are shown and pagenum
		// advances for the next fetch; otherwise both buttons are hidden and no further page can
		// be requested.
		if(flag.equals(pagesize)){
			pagenum++;
			// The same card groups are redrawn with MyGridViewSelectedAdaper, which colors each
			// cell by its Right value.
			listView.setAdapter(new MyItemSelectedAdaper(writeSubmitAnswerCardList, this));
			if_show_submited = true;
			submit_tv.setVisibility(View.GONE);
			next_tv.setVisibility(View.VISIBLE);
			// "More" restores the submit button, returns to the questions and fetches page
			// pagenum. If the fetch fails or comes back empty, the old list stays on screen.
			next_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit_tv.setVisibility(View.VISIBLE);
					next_tv.setVisibility(View.GONE);
					closeAnswerCard();
					getErrHistoryFavoriteItems();
					if_show_submited = false;
				}
			});
		}else{
			next_tv.setVisibility(View.GONE);
			submit_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 收藏某套题
	 */
	public void addToFavorite(String item_id, String item_order, String item_type, String item_subtype, String item_topskill, String item_skill) {
		// The item is captured when the user taps, so the reply updates that question even if the
		// user has swiped to another page by then.
		final WriteMain favMain = writeMainList.get(vp_num);
		dialog = showWaitDialog("加载中", true, null);
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "addToFavorite");
		requestParams.addBodyParameter("item_id", item_id);
		requestParams.addBodyParameter("item_order", item_order);
		requestParams.addBodyParameter("item_type", item_type);
		requestParams.addBodyParameter("item_subtype", item_subtype);
		requestParams.addBodyParameter("topskill", item_topskill);
		requestParams.addBodyParameter("skill", item_skill);
		// Every request in this class sends a random r from 0 to 999 and the current time in
		// milliseconds, plus the passwordCode that HttpUtils.MakeCode builds from those two
		// values.
		int x = (int) (Math.random() * 1000);
		requestParams.addBodyParameter("r", "" + x);
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date", "" + time);
		requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String strMsg) {
						dialog.dismiss();
						ToastMaker.showShortToast("请求超时，稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("-----addToFavorite-----", JSON.parseObject(responseInfo.result).toString());
						// The flag field is cast to Integer; -1 means the server refused, and its
						// err text is shown instead.
						if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == -1) {
							ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
							dialog.dismiss();
						} else {
							dialog.dismiss();
							ToastMaker.showShortToast("收藏成功");
							// The page current at the tap gets the new state; the icon changes
							// only while that page is shown.
							favMain.setIsFav("1");
							// The reference comparison changes the icon only if the user is still
							// on the tapped question. Other pages pick up the new IsFav when
							// onPageSelected runs.
							if (favMain == writeMainList.get(vp_num)) {
								fav_iv.setImageResource(R.drawable.shoucang_2);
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
	 * 取消收藏某套题
	 */
	public void rmFromFavorite(String item_id, String item_order, String item_type, String item_subtype) {
		// Same request shape as addToFavorite with func rmFromFavorite and without the topskill
		// and skill fields. On success IsFav becomes "0".
		final WriteMain favMain = writeMainList.get(vp_num);
		dialog = showWaitDialog("加载中", true, null);
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "rmFromFavorite");
		requestParams.addBodyParameter("item_id", item_id);
		requestParams.addBodyParameter("item_order", item_order);
		requestParams.addBodyParameter("item_type", item_type);
		requestParams.addBodyParameter("item_subtype", item_subtype);
		int x = (int) (Math.random() * 1000);
		requestParams.addBodyParameter("r", "" + x);
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date", "" + time);
		requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String strMsg) {
						WriteHisFavActivity.this.dialog.dismiss();
						ToastMaker.showShortToast("请求超时，稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("-----addToFavorite-----", JSON.parseObject(responseInfo.result).toString());
						if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == -1) {
							ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
							WriteHisFavActivity.this.dialog.dismiss();
						} else {
							WriteHisFavActivity.this.dialog.dismiss();
							ToastMaker.showShortToast("取消收藏成功");
							favMain.setIsFav("0");
							if (favMain == writeMainList.get(vp_num)) {
								fav_iv.setImageResource(R.drawable.shoucang_1);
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
	 * Requests page pagenum for the same iserr and item_type. Mode "0" adds the exe_time filter
	 * and mode "2" adds topskill.
	 */
	public void getErrHistoryFavoriteItems(){
		dialog = showWaitDialog("加载中", true, null);
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("unionid", unionid);
		requestParams.addBodyParameter("func", "getErrHistoryFavoriteItems");
		requestParams.addBodyParameter("iserr", iserr);
		requestParams.addBodyParameter("item_type", item_type);
		requestParams.addBodyParameter("pagenum", pagenum + "");
		if(iserr.equals("0")){
			requestParams.addBodyParameter("exe_time", exe_time);
		}else if(iserr.equals("2")){
			requestParams.addBodyParameter("topskill", topskill);
		}
		int x = (int) (Math.random() * 1000);
		requestParams.addBodyParameter("r", "" + x);
		Long time = System.currentTimeMillis();
		requestParams.addBodyParameter("date", "" + time);
		requestParams.addBodyParameter("passwordCode",HttpUtils.MakeCode(x, time));
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String strMsg) {
						// Undoes the increment made in submitWrite, so the next "more" tap asks
						// for the same page again.
						pagenum--;
						dialog.dismiss();
						ToastMaker.showShortToast("请求超时，稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("getErrOrHistoryItems", responseInfo.result);
						// These replace the values from the extras and decide what the next
						// submitWrite does.
						flag =(Integer) JSON.parseObject(responseInfo.result).get("flag");
						pagesize = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");

						// A flag below 1 means there are no more pages; the list on screen is kept
						// and pagenum is rolled back.
						if(flag < 1){
							pagenum--;
							ToastMaker.showShortToast("没有更多了");
							dialog.dismiss();
						}else{
							dialog.dismiss();
							// The list is replaced only when data is present, is not "[]" and
							// item_type is "3". In every other case, only the dialog is closed.
							if(JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")){
							if(item_type.equals("3")){
								// This local list shadows the field; initData then stores it in
								// the field.
								List<WriteMain> writeMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), WriteMain.class);
								if(writeMainList.size() > 0){
									initData(writeMainList);
								}else{
									ToastMaker.showShortToast("no data find!");
								}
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
	 * 主数据的适配器
	 */
	class WriteVPAdapter extends PagerAdapter {

		private List<WriteMain> datas;
		private Context context;
		private LayoutInflater layoutInflater;

		public WriteVPAdapter(Context context, List<WriteMain> datas) {
			this.datas = datas;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		public void refreshDatas(List<WriteMain> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One page per question in the list handed to the constructor.
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@SuppressLint("InflateParams")
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page shows the subtype name, an optional image, the first test point name, the
			// numbered direction, the stem text and the option list.
			View layout = layoutInflater.inflate(R.layout.item_write_main, null);

			TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);
			item_subtype_name.setText(datas.get(position).getItem_subtype_name());
			//图片资源设置
			final ImageView stem_image = (ImageView) layout.findViewById(R.id.stem_image);
			// The image view is shown only when a file name is present; the name is appended to a
			// fixed image path.
			if (datas.get(position).getStem_image() != null && datas.get(position).getStem_image().length() > 0) {
				AsyncImageLoader.getInstance(getApplicationContext()).loadBitmaps(null, stem_image, "http://source.imagehost.example/item/image/" + datas.get(position).getStem_image());
				stem_image.setVisibility(View.VISIBLE);
			} else {
				stem_image.setVisibility(View.GONE);
			}

			TextView point = (TextView) layout.findViewById(R.id.point);
			if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().size() > 0) {
				point.setText(datas.get(position).getTest_point_name().get(0));
			}

			TextView direction = (TextView) layout.findViewById(R.id.direction);
			if (datas.get(position).getDirection() != null) {
				// Questions are numbered from 1, so position 2 shows as "3. " followed by the
				// direction.
				direction.setText((position + 1) + ". " + datas.get(position).getDirection());
			}

			TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
			ListView listView = (ListView) layout.findViewById(R.id.listview);
			stem_text.setText(datas.get(position).getStem_text());
			// Saved options for this item restore the selected state when a page is rebuilt, for
			// example after refreshDatas or when the pager recreates a page it had dropped.
			List<WriteSelectedAnswer> writeSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(WriteSelectedAnswer.class, "item_id", datas.get(position).getItem_id());

			if (writeSelectedAnswerList != null && writeSelectedAnswerList.size() > 0) {
				listView.setAdapter(new MyAnswerAdaper(writeSelectedAnswerList, WriteHisFavActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0)));
			} else {
				// option_list is split on "|", and only non-empty even-index pieces become
				// options. For example, "A.apple|x|B.pear|y" gives A "apple" and B "pear". A
				// string with no "|" gives a single piece, so the list gets no adapter.
				String[] answer = datas.get(position).getOption_list().split("\\|");
				List<WriteSelectedAnswer> writeAnswers = new ArrayList<WriteSelectedAnswer>();
				String op;
				if (answer.length > 1) {
					for (int j = 0; j < answer.length; j++) {

						if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {

							WriteSelectedAnswer rsa = new WriteSelectedAnswer();
							rsa.setItem_id(datas.get(position).getItem_id());
							rsa.setKeys(datas.get(position).getKeys());
							rsa.setSubpointid(datas.get(position).getTest_point());
							rsa.setItemsubtype(datas.get(position).getItem_subtype());
							// The first character after any one leading space is the option id,
							// and the text starts two characters after it. So " B.pear" gives id
							// "B" and text "pear", and "A.apple" gives "A" and "apple".
							if (answer[j].substring(0, 1).trim().equals("")) {
								rsa.setOption_id(answer[j].substring(1, 2));
								op = answer[j].substring(3, answer[j].length());
							} else {
								rsa.setOption_id(answer[j].substring(0, 1));
								op = answer[j].substring(2, answer[j].length());
							}

							//子类型为3时把数字换成带圈数字
							if (datas.get(position).getItem_subtype().equals("3")) {
								// Spaces are removed and each digit 1 to 9 becomes its circled
								// form, and a 0 right after a 1 turns that ① into ⑩; any other character
								// is dropped, so "2 1 3" becomes "②①③".
								String op2 = op.replaceAll(" ", "");
								StringBuilder sb = new StringBuilder();
								for(int i = 0; i < op2.length(); i++){
									if(op2.substring(i,i + 1).equals("1")){
										sb.append("①");
									}else if(op2.substring(i,i + 1).equals("2")){
										sb.append("②");
									}else if(op2.substring(i,i + 1).equals("3")){
										sb.append("③");
									}else if(op2.substring(i,i + 1).equals("4")){
										sb.append("④");
									}else if(op2.substring(i,i + 1).equals("5")){
										sb.append("⑤");
									}else if(op2.substring(i,i + 1).equals("6")){
										sb.append("⑥");
									}else if(op2.substring(i,i + 1).equals("7")){
										sb.append("⑦");
									}else if(op2.substring(i,i + 1).equals("8")){
										sb.append("⑧");
									}else if(op2.substring(i,i + 1).equals("9")){
										sb.append("⑨");
									}else if(op2.substring(i,i + 1).equals("0") && i > 0 && op2.substring(i - 1, i).equals("1")){
										sb.setCharAt(sb.length() - 1, '⑩');
									}
								}
								rsa.setOption_info(sb.toString());
							} else {
								rsa.setOption_info(op);
							}

							// Freshly parsed options start unselected and unmarked.
							rsa.setIf_right("0");
							rsa.setIf_selected("0");
							rsa.setItem_format(datas.get(position).getItem_format());
							writeAnswers.add(rsa);
						}

					}
					listView.setAdapter(new MyAnswerAdaper(writeAnswers, WriteHisFavActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0)));
				}

			}
			container.addView(layout);
			return layout;
		}

		/**
		 * POSITION_NONE tells the pager that every page has changed, so notifyDataSetChanged
		 * recreates them all instead of keeping stale views.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Returns from the answer card panel to the question pager.
	 */
	private void closeAnswerCard() {
		question_ll.setVisibility(View.VISIBLE);
		answer_ll.setVisibility(View.GONE);
	}

	/**
	 * 展开答题卡
	 */
	private void showAnswerCard() {
		// Rebuilds the card from the database each time, so it always reflects the answers saved
		// so far.
		jiexi_tips.setVisibility(View.GONE);
		if_over = true;
		if_show_card = true;
		question_ll.setVisibility(View.GONE);
		answer_ll.setVisibility(View.VISIBLE);
		/**
		 * 遍历所有题目的答案，做成答题卡
		 */
		writeSubmitAnswerCardList = new ArrayList<WriteSubmitAnswerCard>();
		String item_subtype_name = "未知";
		List<WriteSubmitAnswer> writeSubmitAnswers = null;
		// Consecutive questions with the same subtype name share one group, and a name that comes
		// back after a different one starts a new group. Names [X, X, Y, X] give three groups: X
		// with 2, Y with 1, X with 1.
		for (int i = 0; i < writeMainList.size(); i++) {
			if (!item_subtype_name.equals(writeMainList.get(i).getItem_subtype_name())) {
				WriteSubmitAnswerCard writeSubmitAnswerCard = new WriteSubmitAnswerCard();
				writeSubmitAnswerCard.setName(writeMainList.get(i).getItem_subtype_name());
				writeSubmitAnswers = new ArrayList<WriteSubmitAnswer>();
				writeSubmitAnswerCard.setWriteSubmitAnswerList(writeSubmitAnswers);
				item_subtype_name = writeMainList.get(i).getItem_subtype_name();
				writeSubmitAnswerCardList.add(writeSubmitAnswerCard);
			}
			// A question with a saved answer uses that record. Otherwise a placeholder is created
			// that holds only the question's index, with no item_id, and the grid draws it as
			// unanswered.
			WriteSubmitAnswer writeSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(WriteSubmitAnswer.class, "item_id", writeMainList.get(i).getItem_id());
			if (writeSubmitAnswer == null) {
				writeSubmitAnswer = new WriteSubmitAnswer();
				writeSubmitAnswer.setPassage_id(i);
			}
			assert writeSubmitAnswers != null;
			writeSubmitAnswers.add(writeSubmitAnswer);
		}
		if (writeSubmitAnswerCardList.size() > 0) {
			listView.setAdapter(new MyItemAdaper(writeSubmitAnswerCardList, this));
			// Sizes the ListView to all of its rows, because each row holds a GridView of its own.
			AppUtils.setListViewHeightBasedOnChildren(listView);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open card, unless results are showing, in which case it closes the
		// screen.
		if(if_show_card){
			if(if_show_submited){
				finish();
			}else{
				closeAnswerCard();
				if_show_card = false;
			}
		}else{
			finish();
		}

	}

	/**
	 * 答题卡Item的Grid的适配器Adaper
	 */
	class MyGridViewAdaper extends SimpleBaseAdapter<WriteSubmitAnswer> {

		public MyGridViewAdaper(List<WriteSubmitAnswer> items, Context context) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			// Only answers saved from a tap carry an item_id, so its presence separates answered
			// cells from placeholders.
			if (datas.get(position) != null) {
				if (datas.get(position).getItem_id() != null) {
					viewholder.item_text.setText(datas.get(position).getAnswer());
					viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
					viewholder.item_text.setTextColor(Color.WHITE);
				} else {
					// A placeholder shows its question number, which is its index plus 1.
					viewholder.item_text.setText((datas.get(position).getPassage_id() + 1) + "");
					viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
					viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
					// Drawing an unanswered cell blocks submission until the card is rebuilt with
					// every cell answered.
					if_over = false;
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

	class MyGridViewSelectedAdaper extends SimpleBaseAdapter<WriteSubmitAnswer> {

		public MyGridViewSelectedAdaper(List<WriteSubmitAnswer> items, Context context) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			if (datas.get(position) != null) {
				// A Right value of "1" gets the right-answer background and any other value gets
				// the error background; both show the chosen option.
				if (datas.get(position).getRight().equals("1")) {
					viewholder.item_text.setText(datas.get(position).getAnswer());
					viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
					viewholder.item_text.setTextColor(Color.WHITE);
				} else {
					viewholder.item_text.setText(datas.get(position).getAnswer());
					viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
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
	 * 答题卡Item的适配器Adaper子部分
	 */
	class MyItemAdaper extends SimpleBaseAdapter<WriteSubmitAnswerCard> {

		public MyItemAdaper(List<WriteSubmitAnswerCard> items, Context context) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			viewholder.sub_name.setText(datas.get(position).getName());
			// Each group gets its own grid. Tapping a cell closes the card and moves the pager to
			// that question, because saved answers store vp_num as their passage_id.
			viewholder.gridview.setAdapter(new MyGridViewAdaper(datas.get(position).getWriteSubmitAnswerList(), WriteHisFavActivity.this));
			viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					closeAnswerCard();
					main_vp.setCurrentItem(datas.get(pos).getWriteSubmitAnswerList().get(position).getPassage_id());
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

	class MyItemSelectedAdaper extends SimpleBaseAdapter<WriteSubmitAnswerCard> {

		public MyItemSelectedAdaper(List<WriteSubmitAnswerCard> items, Context context) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			viewholder.sub_name.setText(datas.get(position).getName());
			viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(datas.get(position).getWriteSubmitAnswerList(), WriteHisFavActivity.this));
			viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies each question's saved answer into Tra_answer, then opens
				// WriteResultActivity with the whole list as JSON and the tapped question's index
				// as pitem.
				if (writeMainList != null && writeMainList.size() > 0) {
					for (int i = 0; i < writeMainList.size(); i++) {
						WriteMain writeMain = writeMainList.get(i);
						if (writeMain == null) {
							return;
						}
						WriteSubmitAnswer writeSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(WriteSubmitAnswer.class, "item_id", writeMain.getItem_id());
						writeMainList.get(i).setTra_answer(writeSubmitAnswer.getAnswer());
					}
				}
				Intent intent = new Intent(WriteHisFavActivity.this, WriteResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pitem",datas.get(pos).getWriteSubmitAnswerList().get(position).getPassage_id());
					String data = JSON.toJSONString(writeMainList);
					bundle.putString("datas", data);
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
	 * 答案选项的适配器
	 */
	class MyAnswerAdaper extends SimpleBaseAdapter<WriteSelectedAnswer> {
		/**
		 * Subtype, subtype name and first test point of the page's question, copied onto each
		 * answer saved from this list.
		 */
		private String item_subtype;
		private String item_subtype_name;
		private String point_id;
		public MyAnswerAdaper(List<WriteSelectedAnswer> writeAnswers, Context context, String item_subtype, String item_subtype_name, String point_id) {
			super(context, writeAnswers);
			this.item_subtype = item_subtype;
			this.item_subtype_name = item_subtype_name;
			this.point_id = point_id;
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
		private HashMap<Integer, Boolean> isSelected;
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}
		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
				// The tag is updated on every bind, so a recycled row's click listener reads the
				// position it shows now rather than the one it was first built for.
				viewholder.tv_name.setTag(position);
			} else {
				viewholder = (Viewholder) convertView.getTag();
				viewholder.tv_name.setTag(position);
			}
			viewholder.rb.setText(datas.get(position).getOption_id());
			viewholder.tv_name.setText(datas.get(position).getOption_info().trim());

			if (datas.get(position).getIf_selected().equals("1")) {
				viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
				viewholder.rb.setTextColor(Color.WHITE);
			} else if (datas.get(position).getIf_selected().equals("0")) {
				viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
				viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
			}
			viewholder.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap clears every option's mark and then marks the tapped one, so each
					// question keeps exactly one marked option.
					for (int i = 0; i < datas.size(); i++) {
						datas.get(i).setIf_selected("0");
					}
					final int pos = (int) viewholder.tv_name.getTag();
					WriteSelectedAnswer writeSelectedAnswer = datas.get(pos);
					if (writeSelectedAnswer.getIf_selected().equals("0")) {
						writeSelectedAnswer.setIf_selected("1");
					} else {
						writeSelectedAnswer.setIf_selected("0");
					}
					WriteSubmitAnswer writeSubmitAnswer = new WriteSubmitAnswer();
					// The current page index is stored so that the card can jump back to this
					// question.
					writeSubmitAnswer.setPassage_id(vp_num);
					writeSubmitAnswer.setParent_id(writeSelectedAnswer.getParent_id());
					writeSubmitAnswer.setItemanswer(writeSelectedAnswer.getKeys());
					writeSubmitAnswer.setItem_id(writeSelectedAnswer.getItem_id());
					writeSubmitAnswer.setPointid(point_id);
					// The answer is right when the option id equals the item's keys. With keys
					// "B", tapping "B" stores Right "1" and tapping "C" stores "0".
					if (writeSelectedAnswer.getOption_id().equals(writeSelectedAnswer.getKeys())) {
						writeSubmitAnswer.setRight("1");
					} else {
						writeSubmitAnswer.setRight("0");
					}
					writeSubmitAnswer.setAnswer(writeSelectedAnswer.getOption_id());
					writeSubmitAnswer.setSubpointid(writeSelectedAnswer.getSubpointid());
					writeSubmitAnswer.setItemsubtype(item_subtype);
					writeSubmitAnswer.setItem_subtype_name(item_subtype_name);
					writeSubmitAnswer.setItem_format(writeSelectedAnswer.getItem_format());
					datas.set(pos, writeSelectedAnswer);
					// Deleting by item_id before saving keeps one answer row per question in each
					// table, so a second tap replaces the first.
					LocalApplication.getInstance().dbHelper.deleteCriteria(WriteSubmitAnswer.class, "item_id", writeSubmitAnswer.getItem_id());
					LocalApplication.getInstance().dbHelper.save(writeSubmitAnswer);
					LocalApplication.getInstance().dbHelper.deleteCriteria(WriteSelectedAnswer.class, "item_id", datas.get(pos).getItem_id());
					LocalApplication.getInstance().dbHelper.saveAll(datas);
					refreshDatas(datas);
					// After half a second the pager moves to the next question; on the last
					// question the answer card opens instead.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (vp_num != vp_sum_num - 1) {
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
	}

}
