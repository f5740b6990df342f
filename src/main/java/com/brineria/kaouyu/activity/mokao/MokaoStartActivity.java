/*
 * Runs one timed mock exam. It reads the paper as JSON from the "data" extra, sizes the listening
 * segment and progress bar, downloads the paper audio to a cache file, then starts
 * CountTimerService; its ticks reach mCodeHandler, which works out the elapsed seconds and wakes
 * uiHandle to redraw the clock and check section deadlines in addTimeUsed. Sections follow a fixed
 * order (writing, listening, reading, translation) tracked by the if_* flags. Each deadline
 * vibrates and opens a dialog that records that section's actual seconds and restarts handler1,
 * which moves the progress bar one step per second. Submitting stops the timer service and wake
 * lock and hands the recorded times to MokaoAnswerCardActivity.
 */
package com.brineria.kaouyu.activity.mokao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.MokaoPaperMain;
import com.brineria.kaouyu.util.JFileKit;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MokaoStartActivity extends BaseActivity {
	public static String TIME_CHANGED_ACTION = "com.brineria.kaouyu.activity.mokao.TIME_CHANGED_ACTION";

	@ViewInject(R.id.notice_tv)
	private TextView notice_tv;

	@ViewInject(R.id.paper_name)
	private TextView paper_name;

	@ViewInject(R.id.jj_ll)
	private LinearLayout jj_ll;

	@ViewInject(R.id.ks_ll)
	private LinearLayout ks_ll;

	@ViewInject(R.id.yphc_tv)
	private TextView yphc_tv;

	/**
	 * 各部分实际用时(s)
	 */
	private int time1 = 0;//作文
	/**
	 * These are filled in order as sections close: each one is the elapsed total at that moment
	 * minus the earlier sections, so after the final dialogs time1 through time4 add up to
	 * timeUsedInsec.
	 */
	private int time2 = 0;//听力
	private int time3 = 0;//阅读
	private int time4 = 0;//翻译

	private String TAG = "MokaoStartActivity";

	@ViewInject(R.id.djs_tv)
	private TextView djs_tv;
	@ViewInject(R.id.sec_tv)
	private TextView sec_tv;

	private Intent mIntent;

	private List<View> list;
	private static final int LOCAL_AUDIO = 1;
	private static final int STREAM_AUDIO = 2;
	private static final int RESOURCES_AUDIO = 3;

	private MediaPlayer mMediaPlayer = null;
	private BaseDialog baseDialog;
	private Vibrator mVibrator;
	/**
	 * Acquired by keepScreenOn(true) and set back to null on release, so a second release request
	 * does nothing.
	 */
	private PowerManager.WakeLock wakeLock;

	private SoundPool soundPool;
	private int hitOkSfx;

	private String paperName;
	private String paperid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keepScreenOn(this, true);
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		// Up to 10 streams on the system stream; hitOkSfx holds the sample id that startVibrato
		// plays.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		hitOkSfx = soundPool.load(this, R.raw.shake, 0);

		Intent intent = getIntent();
		String data = intent.getExtras().getString("data");
		// When data is absent or empty, mokaoPaperMain stays null and the duration fields keep
		// their defaults.
		if (data != null && !data.equals("")) {

			mokaoPaperMain = JSON.parseObject(data, MokaoPaperMain.class);

			if (mokaoPaperMain != null) {
				paper_name.setText(mokaoPaperMain.getPaper_name());

				paperName = mokaoPaperMain.getPaper_name();
				paperid = mokaoPaperMain.getPaperid();

				// Level "1" picks one candidate notice and any other level picks the other.
				if (mokaoPaperMain.getLevel().equals("1"))
					notice_tv.setText(R.string.kaosheng_xuzhi);
				else
					notice_tv.setText(R.string.kaosheng_xuzhi_6);

				String linghDurStr = mokaoPaperMain.getExam_duration();
				if (linghDurStr != null && !linghDurStr.equals("")) {
					// A duration of "125" gives a 25-minute listening section: t2_sec 1500 and bar
					// max 7500 = 1800 + 1500 + 2400 + 1800. The layout weight of 2.5 against 3
					// shrinks the listening segment in proportion.
					if (linghDurStr.equals("125")) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0,
								android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
						params.weight = 2.5f;
						pb.setMax(7500);
						tl_layout.setLayoutParams(params);
						tl_tv.setText("25min");
						t2_sec = 1500;
						tl_time = "25";

					} else {
						// Any other non-empty duration keeps 30 minutes of listening: bar max 7800
						// = 1800 + 1800 + 2400 + 1800. tl_time keeps its default "30".
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0,
								android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
						params.weight = 3f;
						pb.setMax(7800);
						tl_layout.setLayoutParams(params);
						tl_tv.setText("30min");
						t2_sec = 1800;

					}
				}
			}
		}
		//第一次进入，启动pageView
		if (!SharedUtils.getIfOpenMK(this).equals("1")) {
			initViewPager();
		}
	}

	/**
	 * 初始化viewPager
	 */
	public void initViewPager() {
		// While this flag is true, onBackPressed hides the guide overlay instead of finishing the
		// activity.
		if_open_sysm = true;
		vp_rl.setVisibility(View.VISIBLE);
		// The list is rebuilt on every call, and MyPagerAdapter reads pages from it by position.
		list = new ArrayList<View>();

		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.m1);
		list.add(iv);
		ImageView iv1 = new ImageView(this);
		iv1.setImageResource(R.drawable.m2);
		list.add(iv1);
		ImageView iv2 = new ImageView(this);
		iv2.setImageResource(R.drawable.m3);
		list.add(iv2);
		ImageView iv3 = new ImageView(this);
		iv3.setImageResource(R.drawable.m4);
		list.add(iv3);

		vp.setAdapter(new MyPagerAdapter());
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		SharedUtils.putIfOpenMK(this, "1");
	}

	/**
	 * Each page object is the view itself, so isViewFromObject compares by identity and
	 * instantiateItem/destroyItem add or remove the same list entry.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;// 是否是同一组件
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {// 需要创建的view
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

	}

	/**
	 * Each call builds a new player and prepares it synchronously on the main thread. On failure
	 * it only logs and shows a toast; the exam timers keep running.
	 */
	private void playAudio(String url) {
		try {
			if (url == "" || url == null) {
				ToastMaker.showShortToast("音频不存在！");
				return;
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			ToastMaker.showShortToast("音频播放失败！");
		}

	}

	/**
	 * Confirms the audio download. "开始" downloads to target and greys out ks_ll so the exam cannot
	 * be started twice; "取消" restores the button.
	 */
	public void showTips() {
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = null;
		baseDialog = BaseDialog.getDialog(this, null, "开始模考需下载音频文件,音频大小约6MB,确定下载吗！",
				null, "开始", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Log.e("模考音频", "http://download.example/examination"
								+ mokaoPaperMain.getAudio_path());
						download("http://download.example/examination"
								+ mokaoPaperMain.getAudio_path(), target,
								yphc_tv);

						ks_ll.setBackgroundResource(R.drawable.mokao_start_bt1_bg);
						ks_ll.setClickable(false);

					}

				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ks_ll.setBackgroundResource(R.drawable.mokao_start_bt2_bg);
						ks_ll.setClickable(true);

					}
				}, false, false);

		baseDialog.show();
	}

	/**
	 * Runs once the audio file is ready. Both choices hand mCodeHandler to CountTimerService and
	 * then start it, keeping mIntent for later stopService calls.
	 */
	public void skipWrite() {
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = BaseDialog.getDialog(this, null, "开始听力,跳过作文", null, "是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.arg1 = t1_sec;
						handler1.sendMessage(msg1);
						if_writed = true;

						CountTimerService.setHandler(mCodeHandler);
						mIntent = new Intent(MokaoStartActivity.this,
								CountTimerService.class);
						startService(mIntent);
						playAudio(target);

					}
				}, "否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//开始计时
						CountTimerService.setHandler(mCodeHandler);
						mIntent = new Intent(MokaoStartActivity.this,
								CountTimerService.class);
						startService(mIntent);
						dialog.dismiss();
					}
				}, false, false);

		baseDialog.show();
	}

	/**
	 * Reached at the reading deadline, either from addTimeUsed or from onResume when the deadline
	 * has already passed.
	 */
	public void skipTranslation() {
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = null;
		baseDialog = BaseDialog.getDialog(this, null, "开始交卷,跳过翻译", null, "是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// "是" closes reading and translation together, so time4 comes out 0.
						// Example: elapsed 6005, time1 1805, time2 1800 gives time3 2400 and time4
						// 0.
						time3 = timeUsedInsec - time1 - time2;
						if_readed = true;

						time4 = timeUsedInsec - time1 - time2 - time3;
						if_translated = true;
						mCodeHandler.removeMessages(RegisterCodeTimer.IN_RUNNING);
						stopService(mIntent);
						keepScreenOn(MokaoStartActivity.this, false);
						Intent intent = new Intent(MokaoStartActivity.this,
								MokaoAnswerCardActivity.class);
						intent.putExtra("paper_name", paperName);
						intent.putExtra("paperid", paperid);
						intent.putExtra("tl_time", tl_time);
						intent.putExtra("time1", time1);
						intent.putExtra("time2", time2);
						intent.putExtra("time3", time3);
						intent.putExtra("time4", time4);
						intent.putExtra("time", timeUsedInsec);
						startActivity(intent);
					}
				}, "否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// "否" closes reading only and restarts the bar at the translation offset
						// t1_sec + t2_sec + t3_sec; the translation deadline is then t4_sec after
						// this point.
						time3 = timeUsedInsec - time1 - time2;
						if_readed = true;
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.arg1 = t1_sec + t2_sec + t3_sec;
						handler1.sendMessage(msg1);
					}
				}, false, false);

		baseDialog.show();
	}

	/**
		保持屏幕常亮
	 * ***/
	public void keepScreenOn(Context context, boolean on) {
		// Each on-call creates and acquires a new bright-screen lock; ON_AFTER_RELEASE keeps the
		// screen lit briefly after it is released.
		if (on) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
			wakeLock.acquire();
		} else {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	/**
		摇一摇
	 * ***/
	public void startVibrato() {
		// A repeat index of 0 repeats the pattern until cancelled, which is why setShark cancels
		// the vibration after one second.
		mVibrator.vibrate(new long[] { 100, 100, 100, 100 }, 0);  // 延迟100ms 持续震动100ms 延迟100ms 持续震动100ms
		soundPool.play(hitOkSfx, 1, 1, 0, 0, 1);
	}

	/**
	 * Used at every section deadline: vibration plus sound, with the vibration cancelled after
	 * 1000 ms by a main-thread Handler.
	 */
	private void setShark() {
		// 摇一摇
		startVibrato();
		// 删除震动
		Handler deletThread = new Handler();
		deletThread.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 停止震动
				mVibrator.cancel();
			}
		}, 1000 * 1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mokao_start;
	}

	@Override
	protected void initParams() {
		// Resets the bar and the elapsed time and clears any pending clock update.
		pb.setProgress(0);
		timeUsedInsec = 0;

		uiHandle.removeMessages(1);

		// Both the download destination and the playback source. Example: paperid "42" gives
		// <cache dir>/42.mp3.
		target = JFileKit.getDiskCacheDir(getApplicationContext()) + "/"
				+ paperid + ".mp3";
	}

	@OnClick({ R.id.cancel_ll, R.id.ks_ll, R.id.jj_ll, R.id.close_vp_iv,
			R.id.sysm_ll })
	public void viewoOnClick(View view) {

		switch (view.getId()) {
			case R.id.cancel_ll:
				finish();
				break;
			case R.id.ks_ll:

				showTips();
				break;
			// Early submission: clears all three handlers' queues, releases the player, stops the
			// service if the exam started, and cancels any download. Sections not yet closed are
			// sent as 0.
			case R.id.jj_ll:
				if (handler1!=null){
					handler1.removeCallbacksAndMessages(null);
				}
				if(uiHandle!=null){
					uiHandle.removeCallbacksAndMessages(null);
				}
				if(mCodeHandler!=null){
					mCodeHandler.removeCallbacksAndMessages(null);
				}
				if(mMediaPlayer!=null){
					mMediaPlayer.release();
					mMediaPlayer=null;
				}
				if(if_started){
					mCodeHandler.removeMessages(RegisterCodeTimer.IN_RUNNING);
					stopService(mIntent);
				}
				if (downloadHttpHandler != null) {
					downloadHttpHandler.cancel();
				}
				keepScreenOn(this, false);

				Intent intent = new Intent(MokaoStartActivity.this,
						MokaoAnswerCardActivity.class);
				intent.putExtra("paper_name", paperName);
				intent.putExtra("paperid", paperid);
				intent.putExtra("tl_time", tl_time);
				intent.putExtra("time1", time1);
				intent.putExtra("time2", time2);
				intent.putExtra("time3", time3);
				intent.putExtra("time4", time4);
				intent.putExtra("time", timeUsedInsec);
				startActivity(intent);
				break;
			case R.id.close_vp_iv:
				closeVp();
				break;
			case R.id.sysm_ll:
				initViewPager();
				break;

		}
	}

	private void closeVp() {
		vp_rl.setVisibility(View.GONE);
		if_open_sysm = false;
	}

	/**
	 * Kept so submission and onDestroy can cancel a download still in progress.
	 */
	private HttpHandler downloadHttpHandler;

	private void download(String url, String target, final TextView view) {
		Log.e("path", url);

		downloadHttpHandler = LocalApplication
				.getInstance()
				.httpUtils
				.download(url, target, true, true,
						new RequestCallBack<File>() {
							@Override
							public void onStart() {
								view.setText("正在连接...");
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								// current在不断变化...
								view.setText((int) ((current * 100) / total) + "%");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// This exact message is handled as success, so a file already
								// fully downloaded is reused and the exam proceeds to skipWrite.
								if (msg
										.equals("maybe the file has downloaded completely")) {
									view.setText("100%");
									ks_ll.setBackgroundResource(R.drawable.mokao_start_bt1_bg);
									ks_ll.setClickable(false);
									if_started = true;
									skipWrite();
								} else if (msg.contains("Timeout")) {
									view.setText("请求超时");
								} else {
									view.setText("音频下载失败");
								}
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								if_started = true;

								ks_ll.setClickable(false);
								skipWrite();
							}
						});
	}

	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == RegisterCodeTimer.IN_RUNNING) {
				// CountTimerService 计时，这里更新UI
				timeUsedInsec = 10000 - Integer.parseInt(String.valueOf(msg.obj));
				uiHandle.sendEmptyMessage(1);

			} else if (msg.what == RegisterCodeTimer.END_RUNNING) {
				uiHandle.removeMessages(1);
			}
		}
	};
	/**
	 * Makes sure the first writing tick starts the handler1 progress chain only once.
	 */
	private boolean ui_started = false;
	/**
	 * One what=1 message per service tick: redraw the clock, then check the deadlines.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					updateClockUI();
					addTimeUsed();
					break;
			}
		}
	};

	private void updateClockUI() {
		// Shows hh:mm in djs_tv and the seconds separately in sec_tv.
		djs_tv.setText(getHour() + ":" + getMin());
		sec_tv.setText(getSec());
	}

	/**
	 * Set strictly in order; each deadline check in addTimeUsed needs all earlier flags to be
	 * true.
	 */
	private Boolean if_writed = false;//作文
	private Boolean if_translated = false;//翻译
	private Boolean if_listened = false;//听力
	private Boolean if_readed = false;//阅读
	Boolean if_started = false;

	/**
		开始考试，进行更新时间；
	 * **/
	public void addTimeUsed() {
		if (!if_writed) {//1优先完成作文，这里只记录作文时间；

			if (!ui_started) {
				Message msg1 = new Message();
				msg1.what = 1;
				msg1.arg1 = 1;
				handler1.sendMessage(msg1);
			}
			ui_started = true;
		}

		if (!if_writed && timeUsedInsec == t1_sec) {
			handler1.removeMessages(1);//停止进度；
			setShark();
			//作文超过时间，开始下一步；
			Log.e(TAG, "addTimeUsed-showTip1");

			showTip1();
		}

		if (if_writed && !if_listened && timeUsedInsec == (t2_sec + time1)) {
			handler1.removeMessages(1);//停止进度；
			setShark();
			showTip2();
		}

		if (if_writed && if_listened && !if_readed
				&& timeUsedInsec == (t3_sec + time1 + time2)) {
			handler1.removeMessages(1);//停止进度；
			setShark();
			skipTranslation();
		}

		if (if_writed && if_listened && if_readed
				&& !if_translated
				&& timeUsedInsec == (t4_sec + time1 + time2 + time3)) {
			handler1.removeMessages(1);//停止进度；
			setShark();
			showTip4();
		}

	}

	public CharSequence getHour() {
		// Example: 3725 s gives hour 1, min (3725 % 3600) / 60 = 2 and sec 5, shown as 01:02 and
		// 05.
		int hour = timeUsedInsec / 3600;
		return hour < 10 ? ("0" + hour) : String.valueOf(hour);
	}

	public CharSequence getMin() {
		int min = (timeUsedInsec % 3600) / 60;
		return min < 10 ? ("0" + min) : String.valueOf(min);
	}

	public CharSequence getSec() {
		int sec = (timeUsedInsec % 3600) % 60;
		return sec < 10 ? ("0" + sec) : String.valueOf(sec);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");

		super.onResume();

		if (if_started) {
			if (!if_writed) {
				//作文未完成；
				handler1.removeMessages(1);
				if (timeUsedInsec > t1_sec) {
					pb.setProgress(t1_sec);
					Log.e(TAG, "onResume-showTip1");
					showTip1();
				} else {
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.arg1 = timeUsedInsec;
					handler1.sendMessageDelayed(msg1, 1000);
				}
			}
			if (if_writed && !if_listened) {//听力未完成
				handler1.removeMessages(1);
				if (timeUsedInsec > (t2_sec + time1)) {
					pb.setProgress((t1_sec + t2_sec));
					showTip2();
				} else {
					Message msg1 = new Message();
					msg1.what = 1;
					// The bar counts planned seconds: the section's fixed start plus the time
					// spent in it. Example: t1_sec 1800, elapsed 2500, time1 1805 gives 2495.
					msg1.arg1 = (t1_sec + timeUsedInsec - time1);
					handler1.sendMessageDelayed(msg1, 1000);
				}
			}
			if (if_writed && if_listened && !if_readed) {//阅读未完成
				handler1.removeMessages(1);
				if (timeUsedInsec > (t3_sec + time1 + time2)) {
					pb.setProgress((t1_sec + t2_sec + t3_sec));
					skipTranslation();
				} else {
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.arg1 = (t1_sec + t2_sec + timeUsedInsec - time1 - time2);
					handler1.sendMessageDelayed(msg1, 1000);
				}
			}
			if (if_writed && if_listened && if_readed && !if_translated) {//翻译未完成
				handler1.removeMessages(1);
				if (timeUsedInsec > (t4_sec + time1 + time2 + time3)) {
					pb.setProgress((t1_sec + t2_sec + t3_sec + t4_sec));
					showTip4();
				} else {
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.arg1 = (t1_sec + t2_sec + t3_sec + timeUsedInsec
							- time1 - time2 - time3);
					handler1.sendMessageDelayed(msg1, 1000);
				}
			}
		}
	}

	/**
	 * Planned section lengths in seconds (writing, listening, reading, translation). They also
	 * serve as cumulative start offsets on the progress bar; t2_sec becomes 1500 for duration
	 * "125".
	 */
	private int t1_sec = 1800;
	private int t2_sec = 1800;
	private int t3_sec = 2400;
	private int t4_sec = 1800;

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();

	}

	private boolean if_open_sysm = false;

	@Override
	protected synchronized void onDestroy() {
		Log.e(TAG, "onDestroy");

		super.onDestroy();
		if (handler1!=null){
			handler1.removeCallbacksAndMessages(null);
		}
		if(uiHandle!=null){
			uiHandle.removeCallbacksAndMessages(null);
		}
		if(mCodeHandler!=null){
			mCodeHandler.removeCallbacksAndMessages(null);
		}
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
		if(if_started && mIntent != null){
			mCodeHandler.removeMessages(RegisterCodeTimer.IN_RUNNING);
			stopService(mIntent);
		}
		if (downloadHttpHandler != null) {
			downloadHttpHandler.cancel();
		}
		keepScreenOn(this, false);
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Self-rescheduling: each what=1 message sets the bar to arg1 and posts arg1 + 1 one second
	 * later. One message starts a chain and removeMessages(1) ends it.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					pb.setProgress(msg.arg1);
					Message msg1 = new Message();
					msg1.what = msg.what;
					msg1.arg1 = (msg.arg1 + 1);
					handler1.sendMessageDelayed(msg1, 1000);

					break;

			}
		}
	};

	/**
	 * Writing deadline. On confirm, time1 becomes the elapsed time at confirmation, the bar
	 * restarts at t1_sec and the listening audio starts from target.
	 */
	public void showTip1() {

		if (baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = null;
		baseDialog = BaseDialog.getDialog(this, "作文时间已过，开始作答听力", null, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if_writed = true;
						time1 = timeUsedInsec;
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.arg1 = t1_sec;
						handler1.sendMessage(msg1);
						playAudio(target);
					}
				}, null, false, false);

		baseDialog.show();
	}
	/**
	 * Listening deadline. On confirm, time2 = elapsed - time1 and the bar restarts at t1_sec +
	 * t2_sec.
	 */
	public void showTip2() {
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = null;
		baseDialog = BaseDialog.getDialog(this, "听力时间已过，开始作答阅读", null, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						time2 = timeUsedInsec - time1;
						if_listened = true;
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.arg1 = (t1_sec + t2_sec);
						handler1.sendMessage(msg1);
					}
				}, null, false, false);

		baseDialog.show();
	}

	public void showTip3() {//跳过了，该方法不会被调用；
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = null;
		// If used, this would close reading with time3 = elapsed - time1 - time2 and restart the
		// bar at the translation offset.
		baseDialog = BaseDialog.getDialog(this, "阅读时间已过，开始作答翻译", null, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						time3 = timeUsedInsec - time1 - time2;
						if_readed = true;
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.arg1 = (t1_sec + t2_sec + t3_sec);
						handler1.sendMessage(msg1);
					}
				}, null, false, false);

		baseDialog.show();
	}

	/**
	 * Translation deadline. Example: elapsed 7905 with time1 1805, time2 1800, time3 2400 gives
	 * time4 1900.
	 */
	public void showTip4() {
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = null;
		baseDialog = BaseDialog.getDialog(this, "翻译时间已过，要开始交卷吗", null, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						time4 = timeUsedInsec - time1 - time2 - time3;
						if_translated = true;
						// The service and the IN_RUNNING ticks are stopped before handing off, so the
						// times sent below do not change afterwards.
						mCodeHandler.removeMessages(RegisterCodeTimer.IN_RUNNING);
						stopService(mIntent);
						if (mMediaPlayer != null) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
						keepScreenOn(MokaoStartActivity.this, false);
						Intent intent = new Intent(MokaoStartActivity.this,
								MokaoAnswerCardActivity.class);
						intent.putExtra("paper_name", paperName);
						intent.putExtra("paperid", paperid);
						intent.putExtra("tl_time", tl_time);
						intent.putExtra("time1", time1);
						intent.putExtra("time2", time2);
						intent.putExtra("time3", time3);
						intent.putExtra("time4", time4);
						intent.putExtra("time", timeUsedInsec);
						startActivity(intent);
					}

				}, null, false, false);

		baseDialog.show();
	}

	private MokaoPaperMain mokaoPaperMain;
	/**
	 * Whole seconds since the timer service started, derived only in mCodeHandler and reset to 0
	 * in initParams.
	 */
	private int timeUsedInsec;
	/**
	 * Becomes "25" only when exam_duration is "125"; passed to the answer card with the section
	 * times.
	 */
	private String tl_time = "30";

	private String target;
	@ViewInject(R.id.pb)
	private ProgressBar pb;

	@ViewInject(R.id.tl_tv)
	private TextView tl_tv;

	@ViewInject(R.id.tl_layout)
	private LinearLayout tl_layout;

	@ViewInject(R.id.vp_rl)
	private RelativeLayout vp_rl;
	@ViewInject(R.id.vp)
	private ViewPager vp;
	@ViewInject(R.id.close_vp_iv)
	private ImageView close_vp_iv;

	@ViewInject(R.id.sysm_ll)
	private LinearLayout sysm_ll;

	@Override
	public void onBackPressed() {
		Log.e("answercard", "onBackPressed");

		// Back first closes the guide overlay if it is open, and only otherwise finishes the
		// activity.
		if (if_open_sysm) {
			vp_rl.setVisibility(View.GONE);
			if_open_sysm = false;
		} else
			finish();
	}

}
