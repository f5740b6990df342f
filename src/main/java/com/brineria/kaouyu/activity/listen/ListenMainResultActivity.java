/*
 * Shows the results of a set of answered listening passages that arrive as a JSON array under the
 * "datas" extra. The outer ViewPager has one page per passage, and each page holds an inner
 * ViewPager with one page per sub-question. player1 plays the whole passage's mp3 and player2
 * plays a single question's mp3, and the click handlers pause one before starting the other. The
 * shared fields vp_num and sub_vp_num track the current passage and question: the page listeners
 * write them, and the favourite, audio and auto-advance handlers read them. The per-page view
 * arrays are sized in initData before the adapter is set, and they are filled as pages are
 * instantiated.
 */
package com.brineria.kaouyu.activity.listen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ListenMain;
import com.brineria.kaouyu.entity.ListenMainAnswer;
import com.brineria.kaouyu.entity.ListenSelectedAnswer;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.util.WebWiewTextHtml;
import com.brineria.kaouyu.view.GifView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 执行结果界面
 */
public class ListenMainResultActivity extends BaseActivity {

	@ViewInject(R.id.main_vp)
	private ViewPager main_vp;
	@ViewInject(R.id.page_tv)
	private TextView page_tv;
	@ViewInject(R.id.fav_ll)
	private LinearLayout fav_ll;
	@ViewInject(R.id.fav_iv)
	private ImageView fav_iv;
	@ViewInject(R.id.indao_iv)
	private ImageView indao_iv;

	/**
	 * vp_num is the shown outer page and sub_vp_num is the shown question in that page's inner
	 * pager. vp_sum_num is the passage count, and sub_vp_sum_num is recomputed from the current
	 * passage before each auto-advance.
	 */
	private Integer vp_num = 0;
	private Integer vp_sum_num = 0;
	private Integer sub_vp_num = 0;
	private Integer sub_vp_sum_num = 0;
	private ViewPager[] sub_mps;// 主VP每页内的子VP
	/**
	 * These arrays are indexed by outer page position, and each entry stays null until that page
	 * has been instantiated.
	 */
	private ImageView[] play_ivs;
	private TextView[] play_times;
	private String unionid;
	private List<ListenMain> listenMainList;
	private Player player1, player2;

	private SeekBar[] seekBars;
	/**
	 * These are indexed [passage][question], and every row has max_son slots (see initData), so
	 * the passage with the most questions still fits.
	 */
	private RelativeLayout[][] sub_audio_lls;
	private GifView[][] gifViews;
	private TextView[][] numViews;

	/**
	 * Becomes true only while the user is dragging on the last outer page; any other scroll state
	 * clears it, and so does the last page coming to rest.
	 */
	private Boolean canJump = false;

	private final String TAG = "ListenMainResult";
	/**
	 * pitem is the outer page to open first. It is set to -1 once that page's inner pager has been
	 * moved to sitem, so a rebuilt page does not jump again.
	 */
	private int pitem = 0;
	private int sitem = 0;
	/**
	 * Last playback position in milliseconds, derived from the seek bar. player1 resumes from it,
	 * and every outer page change resets it to 0.
	 */
	private int _progress = 0;
	/**
	 * This is the outer page on which favourite was last tapped.
	 */
	private int fav_num = 0;

	@Override
	protected void initParams() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_read_main_result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent with every favourite add and remove request.
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		player1 = new Player();
		player2 = new Player();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Missing or empty data only shows a toast and leaves main_vp without an adapter.
		String datas = bundle.getString("datas");
		// Both default to 0, which opens the first passage at its first question.
		pitem = bundle.getInt("pitem", 0);
		sitem = bundle.getInt("sitem", 0);
		if (datas != null && !datas.equals("")) {
			listenMainList = JSON.parseArray(datas, ListenMain.class);
			initData(listenMainList, pitem, sitem);
		} else {
			ToastMaker.showLongToast("数据错误！");
		}
	}

	/**
	 * what == 1 means the item was added and 2 means it was removed. The change applies to
	 * the outer page on which favourite was tapped; the icon changes only while that page is current.
	 */
	Handler addrmHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == 1) {
					if (fav_num == vp_num) {
						fav_iv.setImageResource(R.drawable.shoucang_2);
					}
					// The flag is written into the list so that it is kept in the JSON saved on
					// exit.
					listenMainList.get(fav_num).setIsFav("1");
				} else if (msg.what == 2) {
					listenMainList.get(fav_num).setIsFav("0");
					if (fav_num == vp_num) {
						fav_iv.setImageResource(R.drawable.shoucang_1);
					}
				}
			}
		};
	};

	/**
	 * 初始化数据
	 */
	private void initData(final List<ListenMain> listenMains, int pitem, int sitem) {
		// Counters are reset so that a repeated call starts from the first page.
		vp_num = 0;
		vp_sum_num = 0;
		sub_vp_num = 0;
		sub_vp_sum_num = 0;
		listenMainList = listenMains;
		vp_sum_num = listenMainList.size();
		sub_mps = new ViewPager[vp_sum_num];
		play_ivs = new ImageView[vp_sum_num];
		seekBars = new SeekBar[vp_sum_num];
		play_times = new TextView[vp_sum_num];
		// The rows are sized for the passage with the most sub-questions, and at least 5.
		int max_son = 5;
		for (int i = 0; i < vp_sum_num; i++) {
			// getSon must not be null for any passage. For example, passages with 3, 8 and 4
			// questions give rows of 8 slots.
			max_son = Math.max(max_son, listenMainList.get(i).getSon().size());
		}
		sub_audio_lls = new RelativeLayout[vp_sum_num][max_son];
		gifViews = new GifView[vp_sum_num][max_son];
		numViews = new TextView[vp_sum_num][max_son];
		// The label starts at the first page; onPageSelected rewrites it whenever the current page
		// changes.
		page_tv.setText("1" + "/" + listenMainList.size());

		main_vp.setAdapter(new ListenVPAdapter(this, listenMainList));
		main_vp.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(final int position) {
				Log.e(TAG, "main_vp-onPageSelected" + position);
				// Changing pages clears the saved position, so the new passage's audio starts from
				// the beginning. sub_vp_num follows the question shown by the new page's inner
				// pager.
				_progress = 0;
				vp_num = position;
				// The new page's inner pager may be null if that page has not been built yet, and
				// then the question index falls back to 0.
				sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
				page_tv.setText(position + 1 + "/" + listenMainList.size());
				// Both players are paused so that no audio from the previous passage keeps
				// running.
				player1.pause();
				player2.pause();
				if (play_ivs[vp_num] != null) {
					play_ivs[vp_num].setImageResource(R.drawable.listen_play);
				}
				// "1" shows the filled icon and null or "0" shows the empty icon. Any other value
				// leaves the icon as it was.
				String isFav = listenMainList.get(position).getIsFav();
				if (isFav != null && !isFav.equals("0")) {
					if (isFav.equals("1")) {
						fav_iv.setImageResource(R.drawable.shoucang_2);
					}
				} else {
					fav_iv.setImageResource(R.drawable.shoucang_1);
				}
			};

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Offset 0 with 0 pixels on the last page means the pager has settled there, so
				// the drag flag is dropped.
				if (vp_num == vp_sum_num - 1 && arg1 == 0.0 && arg2 == 0) {
					if (canJump) {
						canJump = false;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING && vp_num == vp_sum_num - 1) {
					canJump = true;
				} else {
					canJump = false;
				}
			}
		});
		main_vp.setCurrentItem(pitem);
		// Only "1" sets the filled icon here; any other value keeps the icon from the layout.
		String is_fav = listenMains.get(pitem).getIsFav();
		if (is_fav != null && is_fav.equals("1")) {
			fav_iv.setImageResource(R.drawable.shoucang_2);
		}
		// The guide image stays visible while the stored flag is "0"; tapping it stores "1" so it
		// is not shown again.
		if (SharedUtils.getQXTLYD(getApplicationContext()).equals("0")) {
			indao_iv.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({ R.id.back_ll, R.id.cancel_ll, R.id.indao_iv, R.id.fav_ll, R.id.fav_iv, R.id.fav_tv })
	public void viewoOnClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_ll) {
			// Cancel saves and exits in the same way as onBackPressed.
			String datas = JSON.toJSONString(listenMainList);
			SharedUtils.putTLReasultBack(getApplicationContext(), datas);
			finish();
		} else if (id == R.id.fav_ll) {
			// The request uses the current question's parent id, type and subtype, but the flag
			// lives on the passage. fav_num records that passage so the handler updates the right
			// entry even after a swipe.
			ListenMain listenMain = listenMainList.get(vp_num);
			fav_num = vp_num;
			ListenMainAnswer listenMainAnswer = listenMainList.get(vp_num).getSon()
					.get(sub_vp_num);
			// A flag that is non-null and not "0" counts as favourited and sends a remove;
			// otherwise an add is sent.
			if (listenMain.getIsFav() != null && !listenMain.getIsFav().equals("0")) {
				AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid, listenMainAnswer.getParent_id(), "0",
						listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype());
			} else {
				// A multi-part test point such as "x|y" is cut to "x" before sending, and the
				// shortened value is stored back on the question.
				if (listenMainAnswer.getTest_point().contains("|")) {
					listenMainAnswer.setTest_point(listenMainAnswer.getTest_point().split("\\|")[0]);
				}
				AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid, listenMainAnswer.getParent_id(), "0",
						listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype(),
						listenMainAnswer.getNew_test_point_id().get(0), listenMainAnswer.getTest_point());
			}
		} else if (id == R.id.indao_iv) {
			indao_iv.setVisibility(View.GONE);
			SharedUtils.putQXTLYD(getApplicationContext(), "1");
		}
	}

	/**
	 * VP适配器
	 * 
	 */
	class ListenVPAdapter extends PagerAdapter {

		private List<ListenMain> datas;
		private Context context;
		private LayoutInflater layoutInflater;

		public ListenVPAdapter(Context _context, List<ListenMain> _datas) {
			datas = _datas;
			context = _context;
			layoutInflater = LayoutInflater.from(context);
		}

		public void refreshDatas(List<ListenMain> listenMains) {
			datas = listenMains;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing the
			// current ones.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Log.e(TAG, "ListenVPAdapter-instantiateItem" + position);
			View layout = layoutInflater.inflate(R.layout.item_listen_main, null);

			final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.scrollView);

			SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
			// Registering the page's views by position lets the outer page listener and the seek
			// bar listener reach them through vp_num.
			seekBars[position] = seekbar;

			TextView play_time = (TextView) layout.findViewById(R.id.play_time);
			play_times[position] = play_time;

			ImageView play_iv = (ImageView) layout.findViewById(R.id.play_iv);
			play_ivs[position] = play_iv;
			play_ivs[position].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before toggling, every question indicator on this page is reset to its
					// number, and question audio is paused.
					for (int j = 0; j < datas.get(position).getSon().size(); j++) {
						gifViews[position][j].setVisibility(View.GONE);
						numViews[position][j].setVisibility(View.VISIBLE);
					}
					player2.pause();
					if (player1.mediaPlayer.isPlaying()) {// 如果原来状态为播放、点击之后暂停
						player1.pause();
						play_ivs[position].setImageResource(R.drawable.listen_play);
					} else {// 如果原来状态为不播放、点击之后播放
						// The passage audio path is the source folder plus source_id plus ".mp3".
						// A missing file only shows a toast.
						String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER
								+ listenMainList.get(position).getSource_id() + ".mp3";
						File file = new File(target);
						if (file.exists()) {
							play_ivs[position].setImageResource(R.drawable.listen_pause);
							// A position over 10 ms means player1 has already played something, so
							// after playUrl it seeks to _progress, which is 0 after any page
							// change.
							if (player1.mediaPlayer.getCurrentPosition() > 10) {
								seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
								player1.setSkbProgress(seekBars[position]);
								player1.setTimeView(play_times[position]);
								player1.playUrl(target);
								player1.mediaPlayer.seekTo(_progress);
							} else {
								seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
								player1.setSkbProgress(seekBars[position]);
								player1.setTimeView(play_times[position]);
								player1.playUrl(target);
							}
							// Prepared shows the pause icon, and completion restores the play
							// icon.
							player1.mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									play_ivs[position].setImageResource(R.drawable.listen_pause);
								}
							});
							player1.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									play_ivs[position].setImageResource(R.drawable.listen_play);
								}
							});
						} else {
							ToastMaker.showShortToast("音频加载失败");
						}
					}
				}
			});

			TextView passage = (TextView) layout.findViewById(R.id.passage);
			passage.setText("Passage " + (position + 1));
			TextView item_name = (TextView) layout.findViewById(R.id.item_name);
			LinearLayout sub_audio_ll = (LinearLayout) layout.findViewById(R.id.sub_audio_ll);

			// Each sub-question gets a numbered button; the gif inside it stays hidden until that
			// question's audio is ready.
			for (int i = 0; i < datas.get(position).getSon().size(); i++) {
				final int finalI = i;
				View audio_play_layout = layoutInflater.inflate(R.layout.listen_sub_audio_paly, null);
				GifView gif = (GifView) audio_play_layout.findViewById(R.id.gif);
				gif.setVisibility(View.GONE);
				gif.setMovieResource(R.raw.audio_gif);
				gifViews[position][i] = gif;
				TextView num_tv = (TextView) audio_play_layout.findViewById(R.id.num_tv);
				num_tv.setText((i + 1) + "  ");
				numViews[position][i] = num_tv;
				RelativeLayout rl = (RelativeLayout) audio_play_layout.findViewById(R.id.rl);
				sub_audio_lls[position][i] = rl;
				sub_audio_lls[position][i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a number moves the inner pager to that question, pauses passage
						// audio and plays the question's own mp3, found in the item folder by
						// item_id.
						sub_mps[vp_num].setCurrentItem(finalI);
						player1.pause();
						play_ivs[vp_num].setImageResource(R.drawable.listen_play);
						String target2 = ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER
								+ listenMainList.get(position).getSon().get(finalI).getItem_id() + ".mp3";
						File file = new File(target2);
						if (file.exists()) {
							player2.playUrl2(target2);
							player2.mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// Once the audio is prepared, only the tapped question shows
									// the animation and the others show their numbers.
									for (int j = 0; j < datas.get(position).getSon().size(); j++) {
										gifViews[position][j].setVisibility(View.GONE);
										numViews[position][j].setVisibility(View.VISIBLE);
									}
									gifViews[position][finalI].setVisibility(View.VISIBLE);
									numViews[position][finalI].setVisibility(View.GONE);
								}
							});
							player2.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// When playback ends, the tapped question's number comes back
									// in place of the animation.
									gifViews[position][finalI].setVisibility(View.GONE);
									numViews[position][finalI].setVisibility(View.VISIBLE);
								}
							});
						} else {
							ToastMaker.showShortToast("音频加载失败");
						}
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 15, 15, 15);
				audio_play_layout.setLayoutParams(lp);
				sub_audio_ll.addView(audio_play_layout);
			}
			StringBuilder sb = new StringBuilder();
			// Names of 8 or more characters become chars 0–3 + 年 + chars 4–5 + 月 + the rest. If
			// AppUtils.isNumeric accepts chars 6–7, the rest starts at index 8; otherwise it
			// starts at index 6. E.g. "ABCD12xyz" gives "ABCD年12月xyz". Shorter names leave
			// item_name unchanged.
			if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("") && datas.get(position).getItem_name().length() >= 8) {
				sb.append(datas.get(position).getItem_name().substring(0, 4) + "年");
				sb.append(datas.get(position).getItem_name().substring(4, 6) + "月");
				if (AppUtils.isNumeric(datas.get(position).getItem_name().substring(6, 8))) {
					sb.append(datas.get(position).getItem_name()
							.substring(8, datas.get(position).getItem_name().length()));
				} else {
					sb.append(datas.get(position).getItem_name()
							.substring(6, datas.get(position).getItem_name().length()));
				}
				item_name.setText(sb.toString());
			}
			ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
			sub_mps[position] = sub_mp;
			ListenSubVPAdapter listenSubVPAdapter = new ListenSubVPAdapter(context, datas.get(position).getSon(),
					sub_mp);
			// Set before setAdapter so that each inner page loads the text of its own passage.
			listenSubVPAdapter.passage_num = position;
			sub_mp.setAdapter(listenSubVPAdapter);
			sub_mp.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// Keeps sub_vp_num on the shown question so that favourite and auto-advance
					// use it.
					sub_vp_num = arg0;
					Log.e(TAG, "ListenSubVPAdapter-onPageSelected" + arg0);
					// Scrolls the outer page's ScrollView down by a fixed 1500 px whenever the
					// question changes.
					scrollView.scrollTo(0, 1500);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					switch (arg0) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						break;
					default:
						break;
					}
				}
			});
			// This moves the inner pager of the start page (pitem) to sitem. It runs once, when
			// the page at pitem is first built.
			if (position == pitem) {
				sub_mp.setCurrentItem(sitem);
				pitem = -1;
			}
			container.addView(layout);
			return layout;
		}
	}

	/**
	 * 主VP每页内的子VP适配器
	 * 
	 */
	class ListenSubVPAdapter extends PagerAdapter {

		private List<ListenMainAnswer> datas;
		private Context context;
		private LayoutInflater layoutInflater;
		private ViewPager sub_mp;
		/**
		 * Outer page index of the passage whose questions this adapter shows.
		 */
		private int passage_num;

		public ListenSubVPAdapter(Context _context, List<ListenMainAnswer> _datas, ViewPager sub_mp) {
			datas = _datas;
			context = _context;
			this.sub_mp = sub_mp;
			layoutInflater = LayoutInflater.from(context);
		}

		public void refreshDatas(List<ListenMainAnswer> listenMainDetails) {
			datas = listenMainDetails;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.e(TAG, "ListenSubVPAdapter-instantiateItem" + position);
			View layout = layoutInflater.inflate(R.layout.item_listen_question_answered, null);

			ScrollView view1 = (ScrollView) layout.findViewById(R.id.scrollView);

			ListView listView = (ListView) layout.findViewById(R.id.listview);

			LocalApplication.getInstance().dbHelper.searchList(ListenSelectedAnswer.class, "item_id",
					datas.get(position).getItem_id());
			// Pieces from option_list are split on "|", and only even-indexed, non-empty pieces
			// become options. A piece starts with its letter (after one leading blank, if any),
			// and its text starts at index 2. E.g. "A.red|x|B.blue" gives A "red" and B "blue".
			String[] answer = datas.get(position).getOption_list().split("\\|");
			List<ListenSelectedAnswer> listenAnswers = new ArrayList<>();
			// With fewer than two pieces, no options are listed.
			if (answer.length > 1) {
				for (int j = 0; j < answer.length; j++) {
					if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
						ListenSelectedAnswer rsa = new ListenSelectedAnswer();
						rsa.setItem_id(datas.get(position).getItem_id());
						// An empty key is treated as "A".
						if (datas.get(position).getKeys().equals("")) {
							rsa.setKeys("A");
						} else {
							rsa.setKeys(datas.get(position).getKeys());
						}
						rsa.setSubpointid(datas.get(position).getTest_point());
						rsa.setItemsubtype(datas.get(position).getItem_subtype());
						if (answer[j].substring(0, 1).trim().equals("")) {
							rsa.setOption_id(answer[j].substring(1, 2));
						} else {
							rsa.setOption_id(answer[j].substring(0, 1));
						}
						rsa.setOption_info(answer[j].substring(2, answer[j].length()));
						// if_right is "1" on every option when tra_answer equals the key.
						// if_selected is "1" only on the option whose letter equals tra_answer.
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
						listenAnswers.add(rsa);
					}
				}
				listView.setAdapter(new MyAnswerAdaper(listenAnswers, ListenMainResultActivity.this, sub_mp,
						datas.get(position).getNew_test_point_id().get(0)));
			}

			TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
			TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
			TextView point = (TextView) layout.findViewById(R.id.point);
			TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
			stem_text.setText(datas.get(position).getStem_text());
			num_tv.setText((position + 1) + "");
			sum_tv.setText("/" + datas.size());
			if (datas.get(position).getTest_point_name() != null
					&& datas.get(position).getTest_point_name().get(0) != null) {
				point.setText(datas.get(position).getTest_point_name().get(0));
				// The stored highlight list is a JSON array of ids. The point turns red when the
				// question's first new_test_point_id appears in it.
				List<String> slist_ = JSON.parseArray(SharedUtils.getListenHighLight(getApplicationContext()),
						String.class);
				if (slist_.size() > 0) {
					for (int i = 0; i < slist_.size(); i++) {
						if (slist_.get(i).equals(datas.get(position).getNew_test_point_id().get(0))) {
							point.setTextColor(Color.RED);
						}
					}
				}
			} else {
				point.setText("暂无");
			}

			final TextView yw_tv = (TextView) layout.findViewById(R.id.yw_tv);
			final WebView webView = (WebView) layout.findViewById(R.id.yw_text);
			final LinearLayout jx_ll = (LinearLayout) layout.findViewById(R.id.jx_ll);
			final TextView jx_tv = (TextView) layout.findViewById(R.id.jx_tv);

			// Consuming the long press stops the WebView's own long-press handling.
			webView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					return true;// 屏蔽长按事件
				}
			});
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setDefaultFontSize(16);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setDefaultTextEncodingName("utf-8");
			// The reading text is taken from the outer page this adapter belongs to (passage_num).
			webView.loadDataWithBaseURL(null,
					WebWiewTextHtml.TextToHtml(listenMainList.get(passage_num).getText()).toString(), "text/html", "utf-8",
					null);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
			// Returning false lets the WebView load clicked links itself.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
			});
			// Scripts in the loaded text can call the object exposed as "jsInterface".
			webView.addJavascriptInterface(new AndroidHandleForJs(getApplicationContext()), "jsInterface");
			// Shows the analysis panel, hides the text and swaps the pressed style onto this tab.
			jx_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.setVisibility(View.GONE);
					jx_ll.setVisibility(View.VISIBLE);
					jx_tv.setBackgroundResource(R.drawable.bt_com_blue_press);
					jx_tv.setTextColor(Color.WHITE);
					yw_tv.setBackgroundResource(R.drawable.bt_com_blue);
					yw_tv.setTextColor(getResources().getColor(R.color.com_blue_color));
				}
			});
			yw_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.setVisibility(View.VISIBLE);
					// Reloads the text of vp_num, the current outer page, then swaps the pressed
					// style back to the text tab.
					webView.loadDataWithBaseURL(null,
							WebWiewTextHtml.TextToHtml(listenMainList.get(vp_num).getText()).toString(), "text/html",
							"utf-8", null);
					jx_ll.setVisibility(View.GONE);
					jx_tv.setBackgroundResource(R.drawable.bt_com_blue);
					jx_tv.setTextColor(getResources().getColor(R.color.com_blue_color));
					yw_tv.setBackgroundResource(R.drawable.bt_com_blue_press);
					yw_tv.setTextColor(Color.WHITE);
				}
			});

			// The key and tra_answer are filled in only when both are present.
			if (datas.get(position).getKeys() != null && datas.get(position).getTra_answer() != null) {
				TextView keys = (TextView) layout.findViewById(R.id.keys);
				keys.setText(datas.get(position).getKeys());
				TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
				tra_answer.setText(datas.get(position).getTra_answer());
			}

			TextView feedback = (TextView) layout.findViewById(R.id.feedback);
			if (datas.get(position).getFeedback() != null) {
				feedback.setText(datas.get(position).getFeedback());
			} else {
				feedback.setText("暂无，紧张核对中");
			}

			container.addView(layout);
			return layout;
		}
	}

	/**
	 * Lists one question's options in their submitted state and advances the pagers when any row
	 * is tapped.
	 */
	class MyAnswerAdaper extends SimpleBaseAdapter {

		private ViewPager sub_mp;
		private HashMap<Integer, Boolean> isSelected;
		private String pointid;
		private int p_num;

		public MyAnswerAdaper(List<ListenSelectedAnswer> listenAnswers, Context context, ViewPager sub_mp,
				String pointid) {
			super(context, listenAnswers);
			this.sub_mp = sub_mp;
			this.pointid = pointid;
		}

		public MyAnswerAdaper(List<ListenSelectedAnswer> listenAnswers, Context context, ViewPager sub_mp,
				String pointid, int p_num) {
			super(context, listenAnswers);
			this.sub_mp = sub_mp;
			this.pointid = pointid;
			this.p_num = p_num;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		/**
		 * Uses the view-holder pattern: a recycled view keeps its Viewholder in its tag, and only
		 * the texts and styles are rebound.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
				viewholder.tv_name.setTag(position);
			} else {
				viewholder = (Viewholder) convertView.getTag();
				viewholder.tv_name.setTag(position);
			}
			ListenSelectedAnswer item = (ListenSelectedAnswer) datas.get(position);
			viewholder.rb.setText(item.getOption_id());
			viewholder.tv_name.setText(item.getOption_info());
			// Selected and key gives the right mark, selected and not key gives the error mark,
			// and not selected and key gives the right mark. Anything else is greyed. Values other
			// than "0" and "1" keep the recycled view's style.
			if (item.getIf_selected().equals("1")) {
				if (item.getKeys().equals(item.getOption_id())) {// 用户选对了，且是选的它，那么就给这个个对勾
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				} else {// 用户选错了，且是选的它
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				}
			} else if (item.getIf_selected().equals("0")) {
				if (item.getKeys().equals(item.getOption_id())) {// 这是正确选项
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				} else {// 这不是正确选项
					viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
					viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
				}
			}
			Viewholder finalViewholder = viewholder;
			// 500 ms after a tap, the next question is shown. After the last question, the next
			// passage is shown, but nothing happens on the last question of the last passage. E.g.
			// passage 1 of 3 on question 5 of 5 moves to passage 2.
			finalViewholder.ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sub_vp_sum_num = listenMainList.get(vp_num).getSon().size();
							if (vp_num == vp_sum_num - 1) {
								if (sub_vp_num < sub_vp_sum_num - 1) {
									sub_mp.setCurrentItem(sub_vp_num + 1);
								} else if (sub_vp_num == sub_vp_sum_num - 1) {
								}
							} else {
								if (sub_vp_num < sub_vp_sum_num - 1) {
									sub_mp.setCurrentItem(sub_vp_num + 1);
								} else {
									main_vp.setCurrentItem(vp_num + 1);
								}
							}
						}
					}, 500);
				}
			});
			return convertView;
		}

		class Viewholder {
			public TextView tv_name;
			public LinearLayout ll;
			public RadioButton rb;

			public Viewholder(View view) {
				rb = (RadioButton) view.findViewById(R.id.rb);
				tv_name = (TextView) view.findViewById(R.id.t2);
				ll = (LinearLayout) view.findViewById(R.id.ll);
			}
		}
	}

	/**
	 * Saves the list, with any changed favourite flags, to shared preferences before finishing.
	 */
	@Override
	public void onBackPressed() {
		String datas = JSON.toJSONString(listenMainList);
		SharedUtils.putTLReasultBack(getApplicationContext(), datas);
		finish();
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// This runs for every progress change, whatever fromUser is: question audio is paused
			// and player1 is started if it is idle.
			player2.pause();
			if (!player1.mediaPlayer.isPlaying()) {
				player1.mediaPlayer.start();
			}
			// Converts the bar position to milliseconds. With max 100, progress 25 on a 200000 ms
			// track gives 50000.
			this.progress = progress * player1.mediaPlayer.getDuration() / seekBar.getMax();
			_progress = this.progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release, player1 seeks to the last computed position, the pause icon is set and
			// the current page's question indicators are reset.
			player1.mediaPlayer.seekTo(progress);
			play_ivs[vp_num].setImageResource(R.drawable.listen_pause);
			for (int j = 0; j < listenMainList.get(vp_num).getSon().size(); j++) {// 主VP
				gifViews[vp_num][j].setVisibility(View.GONE);
				numViews[vp_num][j].setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		// Both players are stopped when the activity is destroyed.
		if (player1 != null) {
			player1.stop();
		}
		if (player2 != null) {
			player2.stop();
		}
	}
}
