/*
 * Shows writing questions from the launching Intent's JSON, one per ViewPager page, with the
 * recorded answer marked against the key and the feedback text. onCreate parses the extras into
 * writeMainList and calls initData, which installs a WriteVPAdapter over that list and a page
 * listener. Swiping past the last page calls loadMoreData, which asks the server for the next page
 * through getErrHistoryFavoriteItems, appends the result to the same list and reruns initData.
 * Each page fills its option list through MyAnswerAdaper, and tapping an option moves one page on
 * after a delay. vp_num, vp_sum_num and canJump are shared by the listener, the loader and the
 * option click handler.
 */
package com.brineria.kaouyu.activity.self.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brineria.kaouyu.cache.AsyncImageLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.WriteMain;
import com.brineria.kaouyu.entity.WriteSelectedAnswer;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WriteErrorActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.question_ll)
	private LinearLayout question_ll;
	@ViewInject(R.id.answercard_ll)
	private LinearLayout answercard_ll;

	/**
	 * Questions shown by the pager; the adapter holds this same list, so items appended after a
	 * load become pages once initData rebuilds the adapter.
	 */
	private List<WriteMain> writeMainList;
	@ViewInject(R.id.main_vp)
	private ViewPager main_vp;

	@ViewInject(R.id.page_tv)
	private TextView page_tv;

	/**
	 * Index of the page on screen, set in onPageSelected and read by the scroll listener and the
	 * option click handler.
	 */
	private Integer vp_num = 0;
	/**
	 * Number of questions currently in writeMainList, so vp_sum_num - 1 is the last page index.
	 */
	private Integer vp_sum_num = 0;

	@ViewInject(R.id.fav_ll)
	private LinearLayout fav_ll;
	@ViewInject(R.id.fav_iv)
	private ImageView fav_iv;
	// 判断是否到达最后一页
	private Boolean canJump = false;
	private Integer mynum = 0;
	private int sum_num = 0;

	/**
	 * Page index to open first, taken from the extras and defaulting to 0.
	 */
	private int pitem = 0;
	/**
	 * Zero-based server page already loaded; it is raised before a request and lowered again when
	 * the request fails or the server reports an error.
	 */
	private int pagenum = 0;
	private Integer pagesize;
	private String unionid;
	private String item_type;
	private String topskill;
	private Integer flag;
	private String iserr;
	/**
	 * Used as the total shown after the slash in the page counter and as the upper bound in
	 * loadMoreData.
	 */
	private int c;
	private String exe_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt yields 0 for an absent key, so the int extras below fall back to 0.
		String datas = bundle.getString("datas");
		pitem = bundle.getInt("pitem", 0);
		iserr = bundle.getString("iserr");
		item_type = bundle.getString("item_type");
		topskill = bundle.getString("topskill");
		pagesize = bundle.getInt("pagesize");
		flag = bundle.getInt("flag");
		c = bundle.getInt("c");
		// With no data only a toast is shown, and initData does not run, so the pager gets no
		// adapter.
		if (datas != null && !datas.equals("")) {
			writeMainList = JSON.parseArray(datas, WriteMain.class);
			initData(pitem);
		} else {
			ToastMaker.showLongToast("数据错误！");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_translation_result;
	}

	@Override
	protected void initParams() {

	}

	private void initData(int pitem) {
		// 隐藏收藏按钮
		fav_ll.setVisibility(View.GONE);
		// initData also runs after each successful load, so these counters and the adapter are
		// rebuilt from the grown list each time.
		vp_num = 0;
		vp_sum_num = 0;
		// 一共有多少道题
		vp_sum_num = writeMainList.size();
		// The denominator is c rather than the list size, so the counter can read 1/25 while only
		// the first batch is loaded.
		page_tv.setText(1 + "/" + c);
		main_vp.setAdapter(new WriteVPAdapter(this, writeMainList));
		// 监听页码
		main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 当页面正在滑动的时候
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A load starts only when a drag began on the last page (canJump) and the pager
				// reports it is at rest with zero offset, meaning the user pulled past the end.
				if (vp_num == vp_sum_num - 1) {// 当选中的position为viewPager的最后一项
					if (positionOffset == 0 && positionOffsetPixels == 0 && canJump) {// 当整个页面停住了，选中的position依然是viewPager的最后一项
						loadMoreData();
						canJump = false;// 重设canJump为false，等待下次加载
					}
				}
			}

			// 当页面滚动完毕
			@Override
			public void onPageSelected(int position) {
				vp_num = position;
				page_tv.setText((position + 1) + "/" + c);
			}

			// 当页面状态改变
			@Override
			public void onPageScrollStateChanged(int state) {
				// canJump stays true only from a drag that starts on the last page until the next
				// state change, which clears it.
				if (state == ViewPager.SCROLL_STATE_DRAGGING && vp_num == vp_sum_num - 1) {// viewPager的最后一项开始拖动的时候，让canJump为true
					canJump = true;
				} else {
					canJump = false;
				}

			}

		});
		// After a load this receives pagenum * pagesize. With pagesize 10 and a first batch of 10,
		// pagenum 1 opens index 10, the first appended question.
		main_vp.setCurrentItem(pitem);
	}

	/**
	 * 单击事件监听
	 * 
	 * @param v
	 */
	@OnClick({ R.id.cancel_ll })
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		}
	};

	@Override
	public void onBackPressed() {

		finish();
	}

	/**
	 * 加载后续答案list
	 */
	public void loadMoreData() {
		// Example with pagesize 10 and c 25: pagenum 0 gives 10 < 25 and loads page 1; pagenum 1
		// gives 20 < 25 and loads page 2; pagenum 2 gives 30, which is not below 25, so only the
		// toast appears.
		if ((pagenum + 1) * pagesize < c) {
			pagenum++;
			getErrHistoryFavoriteItems();

		} else {
			ToastMaker.showShortToast("没有更多了");
		}

	}

	/**
	 * 获取错题、历史或收藏的item_list
	 */

	public void getErrHistoryFavoriteItems() {
		// 设置等待框
		dialog = showWaitDialog("加载中", true, null);
		// The request names the same list filters (iserr, item_type, topskill) that came in the
		// extras, plus the new pagenum.
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams params = new RequestParams();
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("func", "getErrHistoryFavoriteItems");
		params.addBodyParameter("iserr", iserr);
		params.addBodyParameter("pagenum", pagenum + "");
		params.addBodyParameter("item_type", item_type);
		params.addBodyParameter("topskill", topskill);
		// 随机数与时间戳生成校验码
		int r = (int) (Math.random() * 1000);
		params.addBodyParameter("r", r + "");
		Long date = System.currentTimeMillis();
		params.addBodyParameter("date", date + "");
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.app.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// Undoes the increment from loadMoreData so a later pull asks for the same
						// page again.
						pagenum--;
						dialog.dismiss();
						ToastMaker.showShortToast("请求超时，稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("getErrOrHistoryItems", responseInfo.result);

						// These locals hide the fields of the same names. The pagesize passed to
						// initData below comes from the response, and the fields keep their
						// values.
						Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
						Integer pagesize = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");
						// A flag below 1 is an error: -3 shows "no more", and any other value
						// shows the server's err text. In both cases pagenum is rolled back.
						if (flag < 1) {
							if (flag == -3) {
								ToastMaker.showShortToast("没有更多了");
							} else {
								ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
							}

							pagenum--;
							dialog.dismiss();
						} else {
							dialog.dismiss();
							String data;
							if (JSON.parseObject(responseInfo.result).get("data") != null
									&& !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
								data = JSON.parseObject(responseInfo.result).get("data").toString();
							} else {
								// A missing or "[]" data value ends here with the dialog already
								// dismissed; pagenum is not decremented on this path.
								return;
							}
							// Only item_type "4" data is parsed as WriteMain. For any other type
							// nothing is appended.
							if (item_type.equals("4")) {
								List<WriteMain> writeMains = JSON.parseArray(data, WriteMain.class);
								if (writeMains.size() > 0) {
									writeMainList.addAll(writeMains);
									initData(pagenum * pagesize);
								} else {
									ToastMaker.showShortToast("no data find!");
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
	 * 写作
	 *
	 */
	class WriteVPAdapter extends PagerAdapter {

		/**
		 * Same list object as writeMainList, not a copy.
		 */
		private List<WriteMain> datas;
		private Context context;
		private LayoutInflater layoutInflater;

		public WriteVPAdapter(Context context, List<WriteMain> datas) {
			this.datas = datas;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in another list and redraws; with POSITION_NONE every page is rebuilt.
		 */
		public void refreshDatas(List<WriteMain> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its inflated layout, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged
			// instead of keeping stale views.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Inflated without a parent; the view is attached by container.addView before it is
			// returned.
			View layout = layoutInflater.inflate(R.layout.item_write_main_result, null);

			TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);
			item_subtype_name.setText(datas.get(position).getItem_subtype_name());

			TextView point = (TextView) layout.findViewById(R.id.point);
			// Only the first test point name is shown.
			if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().size() > 0) {
				point.setText((CharSequence) datas.get(position).getTest_point_name().get(0));
			}

			ImageView stem_image = (ImageView) layout.findViewById(R.id.stem_image);
			if (datas.get(position).getStem_image() != null && datas.get(position).getStem_image().length() > 0) {
				AsyncImageLoader.getInstance(getApplicationContext()).loadBitmaps(null, stem_image,
						"http://source.media.example/item/image/" + datas.get(position).getStem_image());
				stem_image.setVisibility(View.VISIBLE);
			} else {

				stem_image.setVisibility(View.GONE);
			}

			TextView direction = (TextView) layout.findViewById(R.id.direction);
			if (datas.get(position).getDirection() != null) {
				// The direction text is prefixed with the 1-based question number.
				direction.setText((position + 1) + ". " + datas.get(position).getDirection());
			}
			TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
			ListView listView = ((ListView) layout.findViewById(R.id.listview));
			stem_text.setText(datas.get(position).getStem_text());

			// option_list is split on "|", and only even-indexed, non-empty entries become
			// options. For "A.Yes|x|B.No", options A ("Yes") and B ("No") are built and "x" is
			// skipped. With one entry or fewer, no options, key or feedback are filled in.
			String[] answer = datas.get(position).getOption_list().split("\\|");
			List<WriteSelectedAnswer> writeAnswers = new ArrayList<>();
			if (answer.length > 1) {
				for (int j = 0; j < answer.length; j++) {
					if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
						WriteSelectedAnswer rsa = new WriteSelectedAnswer();
						rsa.setItem_id(datas.get(position).getItem_id());
						rsa.setKeys(datas.get(position).getKeys());
						// If the first character is blank, the option letter is taken from the
						// second character; the option text always starts at index 2.
						if (answer[j].substring(0, 1).trim().equals("")) {
							rsa.setOption_id(answer[j].substring(1, 2));
						} else {
							rsa.setOption_id(answer[j].substring(0, 1));
						}
						rsa.setOption_info(answer[j].substring(2, answer[j].length()));
						// if_right is "1" for every option of the question when the recorded
						// answer equals the key. if_selected marks only the option whose letter
						// matches the recorded answer.
						if (datas.get(position).getTra_answer() != null && datas.get(position).getTra_answer().equals(rsa.getKeys())) {
							rsa.setIf_right("1");
						} else {
							rsa.setIf_right("0");
						}
						if (rsa.getOption_id().equals(datas.get(position).getTra_answer())) {
							rsa.setIf_selected("1");
						} else {
							rsa.setIf_selected("0");
						}
						rsa.setItem_format(datas.get(position).getItem_format());
						writeAnswers.add(rsa);
					}

				}
				listView.setAdapter(new MyAnswerAdaper(writeAnswers, WriteErrorActivity.this, datas.get(position).getItem_subtype(),
						datas.get(position).getItem_subtype_name()));

				// The key, the recorded answer and the right-or-wrong verdict are shown only when
				// both values are present.
				if (datas.get(position).getKeys() != null && datas.get(position).getTra_answer() != null) {
					TextView keys = (TextView) layout.findViewById(R.id.keys);
					keys.setText(datas.get(position).getKeys());
					TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
					tra_answer.setText(datas.get(position).getTra_answer());

					TextView desc = (TextView) layout.findViewById(R.id.desc);
					if (datas.get(position).getKeys().equals(datas.get(position).getTra_answer())) {
						desc.setText("答对了");
					} else {
						desc.setText("答错了");
					}
				}
				TextView feedback = (TextView) layout.findViewById(R.id.feedback);
				if (datas.get(position).getFeedback() != null) {
					feedback.setText(datas.get(position).getFeedback());
				} else {
					// Placeholder shown when there is no feedback text.
					feedback.setText("暂无，紧张核对中");
				}

			}
			container.addView(layout);

			// 返回该View
			return layout;
		}

	}

	/** viewpagerlist答案的适配器 */
	class MyAnswerAdaper extends SimpleBaseAdapter {
		private String item_subtype;
		private String item_subtype_name;

		private HashMap<Integer, Boolean> isSelected;

		public MyAnswerAdaper(List<WriteSelectedAnswer> writeAnswers, Context context, String item_subtype,
				String item_subtype_name) {
			super(context, writeAnswers);
			this.item_subtype = item_subtype;
			this.item_subtype_name = item_subtype_name;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Viewholder viewholder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
				// The position tag is reset on every bind because recycled rows arrive with the
				// tag of an earlier position.
				viewholder.tv_name.setTag(Integer.valueOf(position));
			} else {
				viewholder = (Viewholder) convertView.getTag();
				viewholder.tv_name.setTag(Integer.valueOf(position));
			}

			viewholder.rb.setText(((WriteSelectedAnswer) datas.get(position)).getOption_id());
			viewholder.tv_name.setText(((WriteSelectedAnswer) datas.get(position)).getOption_info().trim());

			// A chosen option is drawn right or wrong from if_right. An unchosen option is drawn
			// right only when it is the key, and is greyed out otherwise.
			if (((WriteSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
				if (((WriteSelectedAnswer) datas.get(position)).getIf_right().equals("1")) {
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				} else {
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				}
			} else if (((WriteSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
				if (((WriteSelectedAnswer) datas.get(position)).getKeys()
						.equals(((WriteSelectedAnswer) datas.get(position)).getOption_id())) {
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				} else {
					viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
					viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
				}
			}

			Viewholder finalViewholder = viewholder;
			// Tapping a row does not change the marks. It only schedules a move to the next page
			// 500 ms later.
			finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 延迟跳转
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// vp_num is read when the runnable fires, so a page change during the
							// delay shifts the target. On the last page nothing happens.
							if (vp_num != vp_sum_num - 1) {
								main_vp.setCurrentItem(vp_num + 1);
							}
						}
					}, 500);
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's views in the convertView tag so reused rows skip findViewById.
		 */
		class Viewholder {
			public RadioButton rb;
			public TextView tv_name;

			public Viewholder(View view) {
				rb = (RadioButton) view.findViewById(R.id.rb);
				tv_name = (TextView) view.findViewById(R.id.t2);
				ll = (LinearLayout) view.findViewById(R.id.ll);
			}

			public LinearLayout ll;
		}

	}
}
