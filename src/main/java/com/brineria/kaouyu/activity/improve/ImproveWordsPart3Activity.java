/*
 * Shows a pager of exam items for a vocabulary task, one page per ImproveWordsOldExam record, and
 * collects one answer per page. onCreate uses the items cached in the local database; when none
 * are cached it posts the stored word ids to the server and caches the items that come back before
 * calling initData. Selecting a page resets the shared listenAnswerWords record and starts the
 * audio download through AsyncFileLoader. MyLoadHandler then drives the single shared
 * mediaPlayer_, while mTimerTask and handleProgress refresh the seek bar every 500 ms. The next
 * button saves the page's answer and the page index; on the last page it submits every saved
 * answer, and the server's taskNum reply decides which screen opens next. The per-page view arrays
 * are sized in initData, filled in instantiateItem and read through listen_item_.
 */
package com.brineria.kaouyu.activity.improve;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.brineria.kaouyu.cache.AsyncFileLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ImproveWords;
import com.brineria.kaouyu.entity.ImproveWordsExpl;
import com.brineria.kaouyu.entity.ImproveWordsOldExam;
import com.brineria.kaouyu.entity.ListenAnswer;
import com.brineria.kaouyu.entity.ListenAnswerWords;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.FlowLayout;
import com.brineria.kaouyu.view.MyDrawImageView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImproveWordsPart3Activity extends BaseActivity {
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	@ViewInject(R.id.main_vp)
	private ViewPager main_vp;
	@ViewInject(R.id.page_tv)
	private TextView page_tv;	
	@ViewInject(R.id.time_tv)
	private TextView time_tv;	
	/**
	 * Word records, loaded only when no exam items are cached; their wid values form the request
	 * body of getTrueExamTask.
	 */
	private List<ImproveWords> improveWordsList=null;
	private int option_num;
	private List<List<TextView>> option_play_tvs;	
	private List<List<ImageView>> option_play_ivs;
	private ImListenVPAdapter imListenVPAdapter;
	/**
	 * Per-page view arrays, indexed by pager position and filled as pages are built. An entry
	 * stays null until its page is built, or when that page's layout type does not set it.
	 */
	private ImageView[] play_main_ivs_;
	private ProgressBar[] progress_bars_;
	private SeekBar[] seekbars_;
	private TextView[] play_times_;
	/**
	 * Created with the activity, scheduled in initData, then cancelled and set to null in
	 * onDestroy.
	 */
	private Timer mTimer = new Timer();
	private MyLoadHandler myLoadHandler;
	private Button[] bt5s_;
	private Button[] bt6s_;
	/**
	 * One player is shared by all pages. MyLoadHandler creates it; completion, the next button,
	 * back and cancel release it and set it to null.
	 */
	private MediaPlayer mediaPlayer_;
	/**
	 * Index of the current page. The MyLoadHandler constructor sets it to 0 and onPageSelected
	 * updates it; every array lookup and answer write for "this page" uses it.
	 */
	public int listen_item_;
	private Boolean if_play_option=false;
	private int now_play_option_num = 0;
	/**
	 * Set when the final submit starts, so repeated taps on the last page's next button do not
	 * submit twice; a failed request clears it again.
	 */
	private Boolean if_over=false;
	
	/**
	 * Answer for the current page only; onPageSelected replaces it with a fresh object. The next
	 * button accepts the page only when both answer and itemanswer have been set.
	 */
	private ListenAnswerWords listenAnswerWords;
	private boolean if_summit=false;
	
	private String unionid;
	private String timeUsed;
	private int timeUsedInsec;
	/**
	 * True from onPrepared until the clip ends or the next button releases the player; playAudio
	 * does nothing while it is true.
	 */
	private boolean mPlayState = false;
	/**
	 * Stream handed over by the loader. It is closed when the clip ends or fails, or when the
	 * activity leaves through next, back or cancel.
	 */
	private FileInputStream fileInputStream = null;
	/**
	 * Only scratch pages (subtype 3, format 9) fill this array. The completion handler treats a
	 * non-null entry as the sign that the current page is a scratch page.
	 */
	private FlowLayout[] mflowLayouts;
	private MyDrawImageView[] myDrawImageViews;
	private Button[] tips_tbs;
	/**
	 * Number of completed plays on the current page; reset in onPageSelected.
	 */
	private int temp_repeat = 0;
	/**
	 * Locks the option list after the first pick on a page; onPageSelected clears it.
	 */
	private Boolean if_click=false;
	/**
	 * Created on the first playAudio call and reused for every later download.
	 */
	private AsyncFileLoader asyncFileLoader;

	/**
	 * Exam items shown by the pager. The field is replaced when the server returns items, and the
	 * handlers read it through listen_item_.
	 */
	List<ImproveWordsOldExam> improveWordsOldExamList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("onCreate","qqqqqqqqqqqqqqqqqqqqqqqqqqonCreate");

		// Cached items take priority and the server is only asked when the cache is empty. When
		// both tables are empty neither branch runs: the pager gets no adapter and the timer is
		// never scheduled.
		improveWordsOldExamList = LocalApplication.getInstance().dbHelper.searchDesc(ImproveWordsOldExam.class);
		if(improveWordsOldExamList!=null&&improveWordsOldExamList.size()>0){
			initData(improveWordsOldExamList);
		}else{
            improveWordsList = LocalApplication.getInstance().dbHelper.search(ImproveWords.class);
            if(improveWordsList!=null&&improveWordsList.size()>0) {
                getTrueExamTask(improveWordsList);
            }
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume","onResume");
	}
	/**
	 * Cancelling the timer stops mTimerTask from posting progress messages after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		mTimer.cancel();
		mTimer = null;
		super.onDestroy();
	}


	public void initData(List<ImproveWordsOldExam> improveWordsOldExamList){
		// Building the handler also resets listen_item_ to 0. The arrays must be sized before the
		// adapter is set, because instantiateItem writes into them at each page's position.
		myLoadHandler = new MyLoadHandler(improveWordsOldExamList);
		play_main_ivs_ = new ImageView[improveWordsOldExamList.size()];
		progress_bars_ = new ProgressBar[improveWordsOldExamList.size()];
		seekbars_ = new SeekBar[improveWordsOldExamList.size()];
		play_times_ = new TextView[improveWordsOldExamList.size()];
		bt5s_ = new Button[improveWordsOldExamList.size()];
		bt6s_ = new Button[improveWordsOldExamList.size()];
		tips_tbs = new Button[improveWordsOldExamList.size()];
		mflowLayouts = new FlowLayout[improveWordsOldExamList.size()];
		myDrawImageViews = new MyDrawImageView[improveWordsOldExamList.size()];


		imListenVPAdapter = new ImListenVPAdapter(getApplicationContext(), improveWordsOldExamList);
		main_vp.setAdapter(imListenVPAdapter);
		main_vp.setOnPageChangeListener(new MyPageChangeListener());
		// Keeps the neighbouring pages built, so their views are already in the arrays when
		// playback callbacks look them up.
		main_vp.setOffscreenPageLimit(1);

		// The stored value is the index of the last page whose answer was saved, and "-1" means
		// none; Integer.parseInt throws if it is not numeric. With 5 items and a saved 2, the
		// pager moves to index 3 and the label reads 4/5. With a saved 4, index 5 is past the end,
		// ViewPager clamps it to the last page, and the label reads 5/5.
		String postion = SharedUtils.getImproveWordsPart3Postion(ImproveWordsPart3Activity.this);
		int p = Integer.parseInt(postion);
		if(p==-1){
			page_tv.setText("1/"+improveWordsOldExamList.size());
		}else if (p == improveWordsOldExamList.size() - 1) {
			main_vp.setCurrentItem(p + 1);
			page_tv.setText((p + 1) + "/" + improveWordsOldExamList.size());
		}else{
			main_vp.setCurrentItem(p + 1);
			page_tv.setText((p + 2) + "/" + improveWordsOldExamList.size());
		}

		if (mTimer != null) {
			// Runs now and then every 500 ms; the task itself checks whether anything is playing.
			mTimer.schedule(mTimerTask, 0, 500);
		}
		listenAnswerWords=new ListenAnswerWords();

	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_improve_words_p3;
	}

	@Override
	protected void initParams() {

	}

	@OnClick({R.id.cancel_ll})
	public void viewoOnClick(View v) {
		if (v.getId() == R.id.cancel_ll) {
			if (mediaPlayer_ != null) {
				mediaPlayer_.stop();
				mediaPlayer_.reset();
				mediaPlayer_.release();
				mediaPlayer_ = null;
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (asyncFileLoader != null) {
				asyncFileLoader.cancelAllTasks();
			}
			finish();

		}
	}

	/**
	 * Loads and plays the audio of page num. The call is ignored while a clip plays; playback
	 * itself starts later, in MyLoadHandler, once the file arrives.
	 */
	void playAudio(int num){
		if (!mPlayState) {
			// Pages with subtype 4 and format 1 have no audio, so nothing is loaded for them. This
			// check reads the current page listen_item_, while the address below uses num.
			if(improveWordsOldExamList.get(listen_item_).getItem_subtype().equals("4")&&improveWordsOldExamList.get(listen_item_).getItem_format().equals("1")){

			}else{
				// The audio address is built from the item id with an .mp3 suffix.
				String url = "http://source.media.example/item/audio/" + improveWordsOldExamList.get(num).getItem_id() + ".mp3";
				// Either way the loaded stream or a failure arrives as a message on myLoadHandler.
				if (asyncFileLoader == null) {
					// 初次下载资源
					asyncFileLoader = AsyncFileLoader.getInstance(
							getApplicationContext());
					asyncFileLoader.loadFiles(url, myLoadHandler);
				} else {
					// 再次下载资源
					asyncFileLoader.loadFiles(url, myLoadHandler);
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts a message and leaves the views to the main-thread
	 * handler. Nothing is posted while the user holds the seek bar, so the thumb does not jump
	 * under the finger.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			MediaPlayer mp = mediaPlayer_;
			try {
				// The player is read into a local variable once. isPlaying throws
				// IllegalStateException if the player was released in the meantime, and that
				// exception is caught below.
				if (mp != null && mp.isPlaying()&& !seekbars_[listen_item_].isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs on the main thread and maps the player position onto the current page's seek bar and
	 * time label.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mediaPlayer_ == null) {
				return;
			}
			int position = mediaPlayer_.getCurrentPosition();
			int duration = mediaPlayer_.getDuration();
			// The duration is not known until the clip is prepared; this guard also avoids
			// dividing by zero.
			if (duration > 0) {
				play_times_[listen_item_].setText(position/1000+"/"+duration/1000+"("+"s)");
				// Example: with a max of 100, a position of 12500 ms and a duration of 60000 ms,
				// progress is 100*12500/60000 = 20 in integer arithmetic, and the label reads
				// 12/60(s).
				long pos = seekbars_[listen_item_].getMax() * position / duration;
				seekbars_[listen_item_].setProgress((int) pos);
			}
		};
	};

    /**
     * Asks the server for the exam items that belong to the cached words, saves them and builds
     * the pager from them.
     */
    void getTrueExamTask(List<ImproveWords> improveWordsList){
        List<Wid> widList = new ArrayList<>();
        for (int i = 0; i < improveWordsList.size(); i++) {
            Wid wid=new Wid();
            wid.setWid(improveWordsList.get(i).getWid());
            widList.add(wid);
        }

        // Each word id is wrapped in a Wid, so the body is a JSON array of objects that each hold
        // a wid field.
        String data = JSON.toJSON(widList).toString();
        dialog=showWaitDialog("加载中",true,null);
        unionid=SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams=new RequestParams();
        requestParams.addBodyParameter("unionid",unionid);
        requestParams.addBodyParameter("func","getTrueExamTask");
        requestParams.addBodyParameter("data",data);
        // r is a random value from 0 to 999; it and the millisecond time are sent alongside the
        // code HttpUtils.MakeCode computes from them.
        int  x =(int) (Math.random()*1000);
        requestParams.addBodyParameter("r",x+"");
        Long time=System.currentTimeMillis();
        requestParams.addBodyParameter("date",time+"");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x,time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/voc.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastMaker.showShortToast("加载数据失败！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)){
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                    if(JSON.parseObject(responseInfo.result).get("data") != null
                            && !JSON.parseObject(responseInfo.result).get("data").toString().equals("")
                            && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")){

                        String data = JSON.parseObject(responseInfo.result).get("data").toString();
                        Log.e("-----获取提分任务真题真题-----",JSON.parseObject(responseInfo.result).get("data").toString());
                        // A flag of -1 means an error message in err. Any other reply is used only
                        // when data is present and neither empty nor "[]".
                        improveWordsOldExamList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ImproveWordsOldExam.class);
                        boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveWordsOldExamList);
                        if(if_save){
                            // Reloads with searchDesc, the query onCreate uses, so the page order
                            // now matches later launches and the saved page index keeps pointing
                            // at the same item.
                            improveWordsOldExamList=LocalApplication.getInstance().dbHelper.searchDesc(ImproveWordsOldExam.class);
                            initData(improveWordsOldExamList);
                        }else{
                            ToastMaker.showShortToast("数据初始化错误");
                        }
                    }else{
                        ToastMaker.showShortToast("数据初始化错误");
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
     * Sends every saved answer along with the stored task and group numbers. The taskNum in the
     * reply selects the next screen.
     */
    void submitTrueExamTask(List<ListenAnswerWords> listenAnswerWordsList){
		unionid=SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams requestParams=new RequestParams();
		requestParams.addBodyParameter("unionid",unionid);
		requestParams.addBodyParameter("func","submitTrueExamTask");
		int  x =(int) (Math.random()*1000);
		requestParams.addBodyParameter("r",x+"");
		Long time=System.currentTimeMillis();
		requestParams.addBodyParameter("date",time+"");
		requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x,time));
		// An empty list adds no data field and only shows a toast; the request below is still
		// sent.
		if(listenAnswerWordsList!=null&&listenAnswerWordsList.size()>0){
			String data = JSON.toJSONString(listenAnswerWordsList);
			requestParams.addBodyParameter("data",data);
		}else{
			ToastMaker.showShortToast("提交真题失败");
		}
		// Task and group numbers come from the stored task info JSON. The check skips the
		// placeholder text this class also writes to reset stored data, and both fields are added
		// only when both are non-empty.
		String taskData = SharedUtils.getImproveWordsTaskinfo(getApplicationContext());
		if(taskData!=null&&!taskData.equals("暂无信息")){
			Log.e("--taskData---",taskData);
			String task_no = JSON.parseObject(taskData).get("task_no").toString();
			String group_no = JSON.parseObject(taskData).get("group_no").toString();
			if(!task_no.equals("")&&!group_no.equals("")){
				requestParams.addBodyParameter("task_no",task_no);
				requestParams.addBodyParameter("group_no",group_no);
			}
		}

		dialog=showWaitDialog("加载中",true,null);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/voc.php?", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				// Clearing the flag lets the last page's next button try the submit again.
				if_over=false;
				ToastMaker.showShortToast("真题提交失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)){
					ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
					dialog.dismiss();
				}else {
					dialog.dismiss();
					// taskNum 1: more vocabulary remains. The new task info is stored, the local
					// tables are replaced with the returned words and their explanation records,
					// and the next tips screen opens. A taskNum outside 0, 1, 2 and 4 only
					// dismisses the dialog.
					if(JSON.parseObject(responseInfo.result).get("taskNum") == Integer.valueOf(1)){ //提分任务词汇还没完成

						if(JSON.parseObject(responseInfo.result).get("taskData") != null){
							String taskData = JSON.parseObject(responseInfo.result).get("taskData").toString();

							if(taskData!=null&&!taskData.equals("")){
								SharedUtils.putImproveWordsTaskinfo(getApplicationContext(), taskData);
							}
						}

						String data = JSON.parseObject(responseInfo.result).get("data").toString();
						Log.e("-----提交真题返回数据-----",JSON.parseObject(responseInfo.result).get("data").toString());
						if(data != null && !data.equals("") && !data.equals("[]")){
							List<ImproveWords> improveWordsList = JSON.parseArray(data, ImproveWords.class);

							if(improveWordsList!=null&&improveWordsList.size()>0){
								// All four tables are dropped first, so old answers and items from
								// the finished round do not mix with the new words.
								LocalApplication.getInstance().dbHelper.drop(ImproveWords.class);
								LocalApplication.getInstance().dbHelper.drop(ListenAnswerWords.class);
								LocalApplication.getInstance().dbHelper.drop(ImproveWordsOldExam.class);
								LocalApplication.getInstance().dbHelper.drop(ImproveWordsExpl.class);

								boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveWordsList);

								if(if_save){
									List<ImproveWordsExpl> improveWordsExplList=new ArrayList<>();
									for (int i = 0; i < improveWordsList.size(); i++) {
										if(improveWordsList.get(i).getExpl()!=null){
											improveWordsExplList.addAll(improveWordsList.get(i).getExpl());
										}
									}
									if(improveWordsExplList.size()>0){
										LocalApplication.getInstance().dbHelper.saveAll(improveWordsExplList);
									}
									if(!if_save){
										ToastMaker.showShortToast("初始化数据失败");
									}else{
										Intent intent = new Intent(ImproveWordsPart3Activity.this, ImproveWordsTips4Activity.class);
										startActivity(intent);
										finish();
									}
								}
							}
						}else{
							ToastMaker.showShortToast("加载数据失败！");
						}
					}else if(JSON.parseObject(responseInfo.result).get("taskNum") == Integer.valueOf(0)){ //词汇提交真题完毕
						LocalApplication.getInstance().dbHelper.drop(ImproveWords.class);
						LocalApplication.getInstance().dbHelper.drop(ListenAnswerWords.class);
						LocalApplication.getInstance().dbHelper.drop(ImproveWordsOldExam.class);

						Intent intent = new Intent(ImproveWordsPart3Activity.this, ImproveWordsTips5Activity.class);
						String data = JSON.parseObject(responseInfo.result).get("data").toString();
						Log.e("-----词汇提交真题返回数据-----",JSON.parseObject(responseInfo.result).toString());
						if(data != null && !data.equals("") && !data.equals("[]")){
							SharedUtils.putImproveWordsTaskEndData(ImproveWordsPart3Activity.this,data);
							Bundle bundle = new Bundle();
							bundle.putString("taskNum", "0");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}else{
							ToastMaker.showShortToast("真题提交失败");
						}

					}else if(JSON.parseObject(responseInfo.result).get("taskNum") == Integer.valueOf(4)){ //词汇提交真题完全结束完毕

						LocalApplication.getInstance().dbHelper.drop(ImproveWords.class);
						LocalApplication.getInstance().dbHelper.drop(ListenAnswerWords.class);
						LocalApplication.getInstance().dbHelper.drop(ImproveWordsOldExam.class);
						Intent intent = new Intent(ImproveWordsPart3Activity.this, ImproveWordsTips5Activity.class);
						String data = JSON.parseObject(responseInfo.result).get("data").toString();
						Log.e("-----词汇提交真题返回数据-----",JSON.parseObject(responseInfo.result).toString());
						if(data != null && !data.equals("") && !data.equals("[]")){
							SharedUtils.putImproveWordsTaskEndData(ImproveWordsPart3Activity.this,data);
							Bundle bundle = new Bundle();
							bundle.putString("taskNum", "4");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}else{
							ToastMaker.showShortToast("真题提交失败");
						}

					}else if(JSON.parseObject(responseInfo.result).get("taskNum") == Integer.valueOf(2)){ //本组任务已提交完毕
						// taskNum 2: the group was already submitted. The process is reset to part
						// 1, part 3's stored data is set to the placeholder and its position to
						// -1, so the next part 3 starts at the first page.
						LocalApplication.getInstance().dbHelper.drop(ImproveWords.class);
						LocalApplication.getInstance().dbHelper.drop(ListenAnswerWords.class);
						LocalApplication.getInstance().dbHelper.drop(ImproveWordsOldExam.class);
						ToastMaker.showShortToast("此组任务已提交，自动进入下一组任务");
						SharedUtils.putImproveWordsProcess(getApplicationContext(),"1");
						SharedUtils.putImproveWordsPart3Data(getApplicationContext(),"暂无信息");
						SharedUtils.putImproveWordsPart3Postion(getApplicationContext(),"-1");
						Intent intent = new Intent(ImproveWordsPart3Activity.this,ImproveWordsPart1Activity.class);
						startActivity(intent);
						finish();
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
     * Builds one page per exam item. The layout and the way the answer is captured are chosen by
     * each item's subtype and format.
     */
    class ImListenVPAdapter extends PagerAdapter {
		private LayoutInflater layoutInflater;
		private List<ImproveWordsOldExam> datas;
		private Context context;

		public ImListenVPAdapter(Context context,List<ImproveWordsOldExam> improveWordsOldExamList) {
			datas=improveWordsOldExamList;
			this.context=context;
			layoutInflater = LayoutInflater.from(context);
		}
		/**
		 * Replaces the list and redraws; getItemPosition returns POSITION_NONE, so every page is
		 * rebuilt.
		 */
		public void refreshDatas(List<ImproveWordsOldExam> improveWordsOldExamList){
			this.datas = improveWordsOldExamList;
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
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager vp = (ViewPager) container;
			View view = (View) object;
			vp.removeView(view);
		}
		@SuppressLint("InflateParams")
        @Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = null;
			if(datas.get(position).getItem_subtype().equals("1")&&datas.get(position).getItem_format().equals("1")){
				layout = layoutInflater.inflate(R.layout.item_improve_words_p3_1, null);
				LinearLayout options_ll = (LinearLayout) layout.findViewById(R.id.options_ll);
				ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
				play_main_ivs_[position] = play_main_iv;
				ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
				progress_bars_[position] = progress_bar;
				SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
				seekbars_[position] = seekbar;
				TextView play_time = (TextView) layout.findViewById(R.id.play_time);
				play_times_[position] = play_time;
				TextView stem_text=(TextView)layout.findViewById(R.id.stem_text);
				stem_text.setText(datas.get(position).getStem_text());

				View option_layout = layoutInflater.inflate(R.layout.item_diagnose_lisen_op, null);

				RelativeLayout option_title_rl = (RelativeLayout) option_layout.findViewById(R.id.option_title_rl);
				option_title_rl.setVisibility(View.GONE);
				ListView listView = (ListView) option_layout.findViewById(R.id.answer_content_lv);
				// The option list is split on '|' and only even-indexed entries become options. A
				// string without '|' gives one element, and then no list adapter is set.
				String answer[] = datas.get(position).getOption_list().split("\\|");
				List<ListenAnswer> listenAnswers=new ArrayList<>();
				if(answer!=null&&answer.length>1){
					for (int j = 0; j < answer.length; j++) {
						if(j%2==0){
							ListenAnswer la=new ListenAnswer();
							la.setItem_id(datas.get(position).getItem_id());
							la.setKeys(datas.get(position).getKeys());
							// Three option shapes are accepted. "A)apple" gives id "A)" and text
							// "apple". " A) pear" starts with a space and gives id "A)" and text "
							// pear". "A. apple" gives id "A)" and text "apple". The last two
							// shapes need at least three characters.
							if(answer[j].substring(0,2).contains(")")){ //A) 部分选项
								la.setOption_id(answer[j].substring(0,2));
								la.setOption_info(answer[j].substring(2,answer[j].length()));
							}else if(answer[j].substring(0,1).equals(" ")){ // A)
								la.setOption_id(answer[j].substring(1,2)+")");
								la.setOption_info(answer[j].substring(3,answer[j].length()));
							}else if(!answer[j].substring(0,1).equals(" ")){ // A)
								la.setOption_id(answer[j].substring(0,1)+")");
								la.setOption_info(answer[j].substring(3,answer[j].length()));
							}

							listenAnswers.add(la);
						}

					}
					MyListenAnswerAdaper myListenAnswerAdaper=new MyListenAnswerAdaper(listenAnswers,ImproveWordsPart3Activity.this);
					listView.setAdapter(myListenAnswerAdaper);
					AppUtils.setListViewHeightBasedOnChildren(listView);
				}
				options_ll.addView(option_layout);

				Button bt5 = (Button) layout.findViewById(R.id.bt5);
				bt5s_[position] = bt5;
				// Replays the current page's audio; onPrepared makes this button unclickable while
				// a clip plays.
				bt5.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playAudio(listen_item_);
					}
				});
			}else if(datas.get(position).getItem_subtype().equals("2")&&datas.get(position).getItem_format().equals("2")){
				layout = layoutInflater.inflate(R.layout.item_improve_words_p3_2, null);
				ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
				play_main_ivs_[position] = play_main_iv;
				ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
				progress_bars_[position] = progress_bar;
				SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
				seekbars_[position] = seekbar;
				TextView play_time = (TextView) layout.findViewById(R.id.play_time);
				play_times_[position] = play_time;

				final TextView key_tv=(TextView)layout.findViewById(R.id.key_tv);
				key_tv.setText("答案："+datas.get(position).getKeys());

				FlowLayout mFlowLayout = (FlowLayout)layout.findViewById(R.id.id_flowlayout);
				// Pads each blank with spaces so split(" ") yields it as its own token: "go___now"
				// becomes "go ___ now", giving go, ___, now. The padded text is written back into
				// the item.
				if(datas.get(position).getStem_text().contains("___")){
					datas.get(position).setStem_text(datas.get(position).getStem_text().replace("___", " ___ "));
				}
				String mVals[] =datas.get(position).getStem_text().split(" ");
				final List<EditText> editTexts = new ArrayList<>();
				for (int i = 0; i < mVals.length; i++) {
					// Each blank token becomes an input box and every other token a plain word,
					// laid out in order.
					if (mVals[i].equals("___") || mVals[i].equals("___,")) {
						final EditText et = (EditText) layoutInflater.inflate(R.layout.eidt_tv, mFlowLayout, false);
						et.setSelection(0);
						// Input is capped at the key's length, so a full-length entry is the one
						// that gets graded.
						et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(datas.get(position).getKeys().length())});
						et.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Each change first resets the text to the neutral colour;
								// afterTextChanged may then recolour it.
								et.setTextColor(Color.parseColor("#4E4E50"));
							}
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}
							@Override
							public void afterTextChanged(android.text.Editable s) {
								android.text.Editable editable = et.getText();
								int len = editable.length();
								// A full-length entry is lower-cased and compared with the key as
								// stored, so a match needs a lower-case key. A wrong answer turns
								// red and reveals the key. All blanks on a page write to the same
								// record, so the last one edited is what gets stored.
								if (len == datas.get(position).getKeys().length()) {
									if(editable.toString().toLowerCase().equals(datas.get(position).getKeys())){
										et.setTextColor(Color.parseColor("#0FC1A1"));
										listenAnswerWords.setAnswer("1");
									}else{
										et.setTextColor(Color.parseColor("#E77B7D"));
										listenAnswerWords.setAnswer("0");
										key_tv.setVisibility(View.VISIBLE);
									}
									listenAnswerWords.setItem_id(improveWordsOldExamList.get(listen_item_).getItem_id());
									listenAnswerWords.setWid(improveWordsOldExamList.get(listen_item_).getWid());
									listenAnswerWords.setItemanswer(editable.toString());
								} else if (len > 0) {
									listenAnswerWords.setAnswer("0");
									listenAnswerWords.setItem_id(improveWordsOldExamList.get(listen_item_).getItem_id());
									listenAnswerWords.setWid(improveWordsOldExamList.get(listen_item_).getWid());
									listenAnswerWords.setItemanswer(editable.toString());
								}
							}
						});
						editTexts.add(et);
						mFlowLayout.addView(et);
					} else {
						TextView tv = (TextView) layoutInflater.inflate(R.layout.tv, mFlowLayout, false);
						tv.setText(mVals[i]);
						mFlowLayout.addView(tv);
					}
				}
				Button bt5 = (Button) layout.findViewById(R.id.bt5);
				bt5s_[position] = bt5;
				bt5.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playAudio(listen_item_);
					}
				});
			}else if(datas.get(position).getItem_subtype().equals("3")&&datas.get(position).getItem_format().equals("9")){
				layout = layoutInflater.inflate(R.layout.item_improve_words_p3_3, null);
				ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
				play_main_ivs_[position] = play_main_iv;
				ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
				progress_bars_[position] = progress_bar;
				SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
				seekbars_[position] = seekbar;
				TextView play_time = (TextView) layout.findViewById(R.id.play_time);
				play_times_[position] = play_time;
				FlowLayout mFlowLayout = (FlowLayout)layout.findViewById(R.id.id_flowlayout);
				mflowLayouts[position] = mFlowLayout;
				MyDrawImageView my_div= (MyDrawImageView) layout.findViewById(R.id.my_div);
				myDrawImageViews[position] =my_div;
				final Button tips_tb= (Button) layout.findViewById(R.id.tips_bt);
				tips_tbs[position]=tips_tb;
				String mVals[] =datas.get(position).getStem_text().split(" ");
				for (int i = 0; i < mVals.length; i++) {
					TextView tv = (TextView) layoutInflater.inflate(R.layout.tv, mFlowLayout, false);
					tv.setText(mVals[i]);
					mFlowLayout.addView(tv);
				}
				// Consuming every touch blocks scratching until the second completed listen
				// removes this listener.
				my_div.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				// MySelfDrawBitmap forwards the bitmap the FlowLayout produces to my_div.
				mFlowLayout.setMyDrawBitmap(new MySelfDrawBitmap(my_div));

				Button bt5 = (Button) layout.findViewById(R.id.bt5);
				bt5s_[position] = bt5;
				bt5.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						playAudio(listen_item_);
					}
				});
			}else if(datas.get(position).getItem_subtype().equals("4")&&datas.get(position).getItem_format().equals("1")){
				// Reading item with options and no audio: no replay listener is set here, and
				// playAudio skips this pair.
				layout = layoutInflater.inflate(R.layout.item_improve_words_p3_4, null);

				TextView stem_text=(TextView)layout.findViewById(R.id.stem_text);
				stem_text.setText(datas.get(position).getStem_text());
				LinearLayout options_ll = (LinearLayout) layout.findViewById(R.id.options_ll);
				View option_layout = layoutInflater.inflate(R.layout.item_diagnose_lisen_op, null);

				RelativeLayout option_title_rl = (RelativeLayout) option_layout.findViewById(R.id.option_title_rl);
				option_title_rl.setVisibility(View.GONE);
				ListView listView = (ListView) option_layout.findViewById(R.id.answer_content_lv);
				String answer[] = datas.get(position).getOption_list().split("\\|");
				List<ListenAnswer> listenAnswers=new ArrayList<>();
				if(answer!=null&&answer.length>1){
					for (int j = 0; j < answer.length; j++) {
						if(j%2==0){
							ListenAnswer la=new ListenAnswer();
							la.setItem_id(datas.get(position).getItem_id());
							la.setKeys(datas.get(position).getKeys());
							if(answer[j].substring(0,2).contains(")")){ //A) 部分选项
								la.setOption_id(answer[j].substring(0,2));
								la.setOption_info(answer[j].substring(2,answer[j].length()));
							}else if(answer[j].substring(0,1).equals(" ")){ // A)
								la.setOption_id(answer[j].substring(1,2)+")");
								la.setOption_info(answer[j].substring(3,answer[j].length()));
							}else if(!answer[j].substring(0,1).equals(" ")){ // A)
								la.setOption_id(answer[j].substring(0,1)+")");
								la.setOption_info(answer[j].substring(3,answer[j].length()));
							}

							listenAnswers.add(la);
						}

					}
					MyListenAnswerAdaper myListenAnswerAdaper=new MyListenAnswerAdaper(listenAnswers,ImproveWordsPart3Activity.this);
					listView.setAdapter(myListenAnswerAdaper);
					AppUtils.setListViewHeightBasedOnChildren(listView);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						}
					});
				}

				options_ll.addView(option_layout);
			}

			// Every layout has to contain bt6. It stops any player, saves the page's answer,
			// records the index, and then moves on or submits.
			Button bt6 = (Button) layout.findViewById(R.id.bt6);
			bt6s_[position] = bt6;
			bt6.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mediaPlayer_ != null) {
						mediaPlayer_.stop();
						mediaPlayer_.release();
						mediaPlayer_ = null;
						if (fileInputStream != null) {
							try {
								fileInputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mPlayState =false;
					}
					// On the last page, and only before a submit is in flight, the answer is saved
					// and every saved answer is sent.
					if(listen_item_==(improveWordsOldExamList.size()-1)&&!if_over){
						if(listenAnswerWords.getAnswer()!=null&&listenAnswerWords.getItemanswer()!=null){
							// Any earlier row for the same item is deleted first, so each item
							// keeps one saved answer.
							ListenAnswerWords law = LocalApplication.getInstance().dbHelper.searchOne(ListenAnswerWords.class, "item_id", listenAnswerWords.getItem_id());
							if (law != null) {
								LocalApplication.getInstance().dbHelper.delete(law);
							}
							LocalApplication.getInstance().dbHelper.save(listenAnswerWords);
							SharedUtils.putImproveWordsPart3Postion(ImproveWordsPart3Activity.this, listen_item_ + "");

							if_over=true;
							List<ListenAnswerWords> listenAnswerWordsList = LocalApplication.getInstance().dbHelper.search(ListenAnswerWords.class);
							submitTrueExamTask(listenAnswerWordsList);
						}else{
							ToastMaker.showShortToast("您当前页面操作还未完成，不能进入下一题");
						}
					}else{
						if(listenAnswerWords.getAnswer()!=null&&listenAnswerWords.getItemanswer()!=null){
							ListenAnswerWords law = LocalApplication.getInstance().dbHelper.searchOne(ListenAnswerWords.class, "item_id", listenAnswerWords.getItem_id());
							if (law != null) {
								LocalApplication.getInstance().dbHelper.delete(law);
							}
							LocalApplication.getInstance().dbHelper.save(listenAnswerWords);
							SharedUtils.putImproveWordsPart3Postion(ImproveWordsPart3Activity.this, listen_item_ + "");
							// Moving the pager fires onPageSelected, which resets the answer
							// record and starts the next page's audio.
							main_vp.setCurrentItem(listen_item_ + 1);
							page_tv.setText((listen_item_ + 1) + "/" + datas.size());
						}else{
							ToastMaker.showShortToast("您当前页面操作还未完成，不能进入下一题");
						}
					}
				}
			});
			((ViewPager) container).addView(layout);
			// Auto-play happens only on a fresh start (-1). Page 1 is built after page 0, so page
			// 0's views are already in the arrays when playback for item 0 begins. With a single
			// item, page 1 is never built and nothing starts automatically.
			int p = Integer.parseInt(SharedUtils.getImproveWordsPart3Postion(ImproveWordsPart3Activity.this));
			if (position == 1&&p==-1) {
				playAudio(0);
			}
			Log.e("dasfsdddddddddddddd","1111");
			return layout;
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page rather than keep
		 * the old views.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	class MyPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Any unsaved answer from the previous page is discarded, and the repeat counter and
			// option lock start over for the new page.
			listenAnswerWords = new ListenAnswerWords();
			temp_repeat = 0;
			listen_item_ = position;
			page_tv.setText((position + 1) + "/" + improveWordsOldExamList.size());
			if_click=false;
			Log.e("dasfsdddddddddddddd","ddddddddd"+listen_item_);
			playAudio(listen_item_);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
	/**
	 * Option list for the multiple-choice pages. The first tap shows the chosen row together with
	 * the key row and records the pick.
	 */
	class MyListenAnswerAdaper extends SimpleBaseAdapter<ListenAnswer> {
		/**
		 * Maps row index to "show as selected". The constructor fills every index with false, so
		 * the get in getView never unboxes null.
		 */
		private HashMap<Integer, Boolean> isSelected;
		public MyListenAnswerAdaper(List<ListenAnswer> datas, Context context) {
			super(context, datas);
			isSelected = new HashMap<>();
			if(datas!=null){
				for (int i = 0; i < datas.size(); i++) {
					isSelected.put(i, false);
				}
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Viewholder viewholder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_listen_answer, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
				viewholder.tv_name.setTag(position);
			}else {
				viewholder = (Viewholder) convertView.getTag();
				viewholder.tv_name.setTag(position);
			}
			viewholder.rb.setText(datas.get(position).getOption_id());
			viewholder.tv_name.setText(datas.get(position).getOption_info());

			// A selected row is green when its option letter equals the key, and red otherwise.
			if(isSelected.get(position)){
				viewholder.rb.setChecked(isSelected.get(position));
				if(datas.get(position).getKeys().equals(datas.get(position).getOption_id().substring(0,1))){
					viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector);
				}else{
					viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector_red);
				}
			}

			viewholder.item_listen_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!if_click){
						// Keys are compared with the first character of the option id; for example
						// key "B" matches "B)". Every key row is selected, so the correct answer
						// appears next to a wrong pick.
						final int pos = (int) viewholder.tv_name.getTag();
						for (int i = 0; i < datas.size(); i++) {
							if(datas.get(i).getKeys().equals(datas.get(i).getOption_id().substring(0,1))){
								isSelected.put(i, true);
							}else{
								isSelected.put(i, false);
							}
						}
						isSelected.put(pos, true);
						listenAnswerWords.setItem_id(improveWordsOldExamList.get(listen_item_).getItem_id());
						listenAnswerWords.setWid(improveWordsOldExamList.get(listen_item_).getWid());
						if(datas.get(pos).getKeys().equals(datas.get(pos).getOption_id().substring(0,1))){
							listenAnswerWords.setAnswer("1");
						}else{
							listenAnswerWords.setAnswer("0");
						}
						listenAnswerWords.setItemanswer(datas.get(pos).getOption_id());
						setIsSelected(isSelected);
						notifyDataSetChanged();
						// The lock is shared across the activity and cleared only by
						// onPageSelected, so a page accepts one pick.
						if_click=true;
					}else{
						// After the pick, tapping a row turns its clicks off instead of changing
						// the answer.
						viewholder.item_listen_ll.setFocusable(false);
						viewholder.item_listen_ll.setClickable(false);

					}
				}
			});

			return convertView;
		}

		class Viewholder {
			public RadioButton rb;
			public TextView tv_name;
			public LinearLayout item_listen_ll;
			public Viewholder(View view) {
				rb = (RadioButton) view.findViewById(R.id.rb);
				tv_name=(TextView)view.findViewById(R.id.t2);
				item_listen_ll= (LinearLayout) view.findViewById(R.id.item_listen_ll);
			}
		}
	}

	/**
	 * Hands the bitmap made by a FlowLayout to the MyDrawImageView it was built with.
	 */
	class MySelfDrawBitmap implements FlowLayout.MyDrawBitmap{
		private MyDrawImageView my_iv;
		public MySelfDrawBitmap(MyDrawImageView my_iv){
			this.my_iv=my_iv;
		}
		@Override
		public void onMakedBitmap(Bitmap bitmap) {
			my_iv.setMyPicBitmap(bitmap);
		}
	}
	/**
	 * Receives loader results on the main thread and runs playback for the current page.
	 */
	class MyLoadHandler extends Handler {
		private List<ImproveWordsOldExam> improveWordsOldExamList;

		/**
		 * Also sets listen_item_ back to 0, because initData builds the handler before any page is
		 * selected.
		 */
		public MyLoadHandler(List<ImproveWordsOldExam> improveWordsOldExamList) {
			this.improveWordsOldExamList=improveWordsOldExamList;
			listen_item_ = 0;
		}

		public MyLoadHandler(Looper l) {
			super(l);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what == 0 carries an opened FileInputStream in obj; any other message is treated as
			// a failed download.
			if (msg.what == 0) {
				fileInputStream = (FileInputStream) msg.obj;
				// An existing player is reset and reused. A new one gets an error listener that
				// resets it.
				if (mediaPlayer_ == null) {
					mediaPlayer_ = new MediaPlayer();
					mediaPlayer_.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mediaPlayer_.reset();
							return false;
						}
					});
				} else {
					mediaPlayer_.reset();
				}
				try {
					Log.e("bbbbbbbbbbbbbb",fileInputStream.getFD().toString());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mediaPlayer_.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {

					// The prepared callback reaches this main-thread handler only after it
					// returns, so the listeners set after prepareAsync are in place in time.
					mediaPlayer_.setDataSource(fileInputStream.getFD());
					mediaPlayer_.prepareAsync();
					mediaPlayer_
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// While a clip plays, the spinner is hidden and replay and
									// next are both locked.
									mediaPlayer_.start();
									mPlayState =true;
									progress_bars_[listen_item_]
											.setVisibility(View.GONE);
									play_main_ivs_[listen_item_]
											.setSelected(true);
									bt5s_[listen_item_].setClickable(false);
									bt5s_[listen_item_].setBackgroundResource(R.drawable.bt_com_white_press);
									bt6s_[listen_item_].setClickable(false);
									bt6s_[listen_item_].setBackgroundResource(R.drawable.bt_com_white_press);
								}
							});
					mediaPlayer_
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// After a clip ends the player is released and set to null, so
									// the next playAudio builds a fresh one; replay and next are
									// unlocked again.
									try {
										fileInputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									play_main_ivs_[listen_item_]
											.setSelected(false);
									mediaPlayer_.stop();
									mediaPlayer_.release();
									mediaPlayer_ = null;
									mPlayState =false;
									bt5s_[listen_item_].setClickable(true);
									bt5s_[listen_item_].setBackgroundResource(R.drawable.bt_common_green_f_bg);
									bt6s_[listen_item_].setClickable(true);
									bt6s_[listen_item_].setBackgroundResource(R.drawable.bt_common_green_f_bg);

									// scratch items: show the tip after the first listen, unlock scratching and count as answered after the second
									if(mflowLayouts[listen_item_]!=null){
										// temp_repeat is reset on every page change, so the count
										// is per visit. A third or later listen changes nothing.
										temp_repeat++;
										if(temp_repeat==1){
											tips_tbs[listen_item_].setVisibility(View.VISIBLE);
										}
										if(temp_repeat==2){
											tips_tbs[listen_item_].setText("可以刮开");
											tips_tbs[listen_item_].setVisibility(View.VISIBLE);
											myDrawImageViews[listen_item_].setOnTouchListener(null);
											mflowLayouts[listen_item_].setMyDrawBitmap(new MySelfDrawBitmap(myDrawImageViews[listen_item_]));
											listenAnswerWords.setItem_id(improveWordsOldExamList.get(listen_item_).getItem_id());
											listenAnswerWords.setWid(improveWordsOldExamList.get(listen_item_).getWid());
											listenAnswerWords.setAnswer("1");
											listenAnswerWords.setItemanswer(improveWordsOldExamList.get(listen_item_).getStem_text());

										}

									}
									Log.e("dsafdsafdsa","d4444444444444444444444");
								}
							});
				} catch (IOException e) {
					// When the stream cannot be read, it is closed and a failure toast is shown;
					// no playback starts.
					e.printStackTrace();
					try {
						fileInputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					ToastMaker.showShortToast("加载语音失败");
				}
			} else {
				ToastMaker.showShortToast("加载语音失败");
			}
		}
	}

	/**
	 * Same cleanup as the cancel button; it finishes the activity directly instead of calling
	 * super.
	 */
	@Override
	public void onBackPressed() {
		if (mediaPlayer_ != null) {
			mediaPlayer_.stop();
			mediaPlayer_.reset();
			mediaPlayer_.release();
			mediaPlayer_ = null;
		}
		if (fileInputStream != null) {
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (asyncFileLoader != null) {
			asyncFileLoader.cancelAllTasks();
		}
		finish();
	}
	/**
	 * Request body element for getTrueExamTask, serialized through its getter as an object with a
	 * wid field.
	 */
	private class Wid{
		private String wid;

		public String getWid() {
			return wid;
		}

		public void setWid(String wid) {
			this.wid = wid;
		}
	}
}
