/*
 * Shows a learner's saved wrong listening questions one page at a time in a ViewPager. For each
 * question it plays the audio and lets the learner answer, move between pages or remove the
 * question. getErrorListData either reuses the local database copy, when its row count matches the
 * server total, or fetches every server page in turn; then initData builds the pager and starts a
 * 500 ms timer that drives the seek bar. Page selection sets listen_item, which the click
 * handlers, audio callbacks and timer all read, and calls playAudio. The file loader replies
 * through MyHandler, which starts the shared MediaPlayer, and for choice questions the end of the
 * main clip leads into playOptions. cancelErrorList removes the current question on the server and
 * rebuilds every page.
 */
package com.brineria.kaouyu.activity.self.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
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
import com.brineria.kaouyu.entity.ErrorImproveListen;
import com.brineria.kaouyu.entity.ErrorImproveListen2;
import com.brineria.kaouyu.entity.ListenAnswer;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the pager, one shared MediaPlayer and per-page view arrays. The timer task only
 * posts a message, so progress updates, player callbacks and view changes all run on the main
 * looper.
 */
public class ErrorsListenActivity extends BaseActivity {
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.remove_ll)
    private LinearLayout remove_ll;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;

    /**
     * Created in initData from the full question list; refreshDatas swaps its list after a
     * removal.
     */
    private ImListenVPAdapter imListenVPAdapter;
    /**
     * Questions in page order. getErrorListData appends each server page to this list, initData
     * replaces it with its argument, and cancelErrorList removes items from it in place.
     */
    List<ErrorImproveListen2> improveListenList = new ArrayList<>();
    /**
     * Fires mTimerTask every 500 ms once initData runs. onDestroy cancels it and sets it to null,
     * which is why initData checks it for null.
     */
    private Timer mTimer = new Timer();
    /**
     * True from playOptions until the option clip completes. While it is set, handleProgress
     * leaves the seek bar alone, so the bar keeps showing the main clip.
     */
    private Boolean if_play_option = false;
    private int now_play_option_num = 0;
    private Boolean if_over = false;
    private boolean if_summit = false;
    /**
     * True once the main clip is prepared and started. playAudio does nothing while this is set,
     * so every stop path clears it before asking for new audio.
     */
    private boolean mPlayState = false;
    /**
     * Stream of the cached audio file handed over by the loader. The player reads from its
     * descriptor, so it is closed only when playback ends, stops or the screen closes.
     */
    private FileInputStream fileInputStream = null;
    /**
     * Dim-screen wake lock taken in onCreate and onResume and dropped in onPause and onDestroy.
     */
    PowerManager.WakeLock m_wklk;
    private int temp_repeat = 0;
    private int option_num;
    /**
     * Number of server pages, read from the pageNum field of the response.
     */
    private Integer SumPageNum = 1;
    /**
     * Total question count from the sum field of the response. It is the denominator of page_tv
     * and drops by one on each removal.
     */
    private Integer SumNum = 1;
    /**
     * Next page to request. It starts at 1 and is incremented before each follow-up request.
     */
    private Integer page_Num = 1;
    /**
     * Makes page 0 start its audio on its own only once per data load; each successful fetch
     * resets it.
     */
    private Boolean if_play = false;
    /**
     * Locks the choice list after the first tap on a page. A page change or a removal clears it.
     */
    private Boolean if_click = false;

    /**
     * The single player shared by main clips and option clips. It is null whenever a completion or
     * teardown path has released it.
     */
    private MediaPlayer mediaPlayer;
    private int timeUsedInsec;
    private String timeUsed;
    private AsyncFileLoader asyncFileLoader;
    /**
     * Receives loader results; initData builds a new one each time the list is replaced.
     */
    private MyHandler myHandler;

    /**
     * Index of the page currently shown, set by onPageSelected. It stays 0 until the first
     * selection event.
     */
    public int listen_item;
    /**
     * Per-page views, indexed by pager position and filled in instantiateItem. They are sized to
     * the whole list and reallocated whenever its length changes; only pages the pager has built
     * have entries.
     */
    private ImageView[] play_main_ivs, option_play_ivs;
    private TextView[] option_play_tvs, play_times;
    private ProgressBar[] progress_bars;
    private LinearLayout[] jx_lls;
    private SeekBar[] seekbars;

    /**
     * bt4s go back a page and bt5s replay the main clip. bt6s go forward on choice pages and read
     * the blanks on fill-in pages.
     */
    private Button[] bt4s, bt5s, bt6s;
    private WebView[] webViews;
    private List<EditText> tk_ets;
    private List<Button> tk_tbs;

    private String unionid;

    /**
     * Takes the wake lock, which is held while the activity is in the foreground, then starts the
     * fetch with page_Num, which is 1 here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "qqqqqqqqqqqqqqqqqqqqqqqqqqonCreate");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_wklk = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        // The lock is not reference-counted. The acquire here and the one in onResume are
        // therefore both undone by the single release in onPause.
        m_wklk.setReferenceCounted(false);
        m_wklk.acquire();
        getErrorListData(page_Num);
    }

    /**
     * Called once the full list is ready, either from the database or after the last server page.
     * It sizes every per-page array to the list, so it has to run before the adapter builds any
     * page.
     */
    public void initData(List<ErrorImproveListen2> improveListenList2) {
        improveListenList = improveListenList2;
        myHandler = new MyHandler(improveListenList);
        play_main_ivs = new ImageView[improveListenList.size()];
        progress_bars = new ProgressBar[improveListenList.size()];
        jx_lls = new LinearLayout[improveListenList.size()];
        webViews = new WebView[improveListenList.size()];
        option_play_ivs = new ImageView[improveListenList.size()];
        option_play_tvs = new TextView[improveListenList.size()];
        seekbars = new SeekBar[improveListenList.size()];
        play_times = new TextView[improveListenList.size()];
        bt4s = new Button[improveListenList.size()];
        bt5s = new Button[improveListenList.size()];
        bt6s = new Button[improveListenList.size()];
        imListenVPAdapter = new ImListenVPAdapter(this, improveListenList);
        main_vp.setAdapter(imListenVPAdapter);
        main_vp.setOnPageChangeListener(new MyPageChangeListener());
        // One page on each side stays built, so neighbours are instantiated early. That is why
        // instantiateItem starts audio only for position 0, and later pages start theirs from
        // onPageSelected.
        main_vp.setOffscreenPageLimit(1);
        // The first page is shown first, so the counter starts at 1 over the server's total.
        page_tv.setText("1/" + String.valueOf(SumNum));
        //每0.5s在主线程发送一个更新进度条的message
        if (mTimer != null) {
            // The first tick fires at once, then every 500 ms.
            mTimer.schedule(mTimerTask, 0, 500);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error_wl;
    }

    @Override
    protected void initParams() {

    }

    @OnClick({R.id.cancel_ll, R.id.remove_ll})
    public void viewoOnClick(View v){
        int id = v.getId();
        // Close: stops and releases the player, closes the audio file and cancels pending
        // downloads before finishing, the same steps as onBackPressed.
        if (id == R.id.cancel_ll) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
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
        } else if (id == R.id.remove_ll) {
            cancel();
        }
    }

    /**
     * Confirms removal of the current question. On confirm it stops playback and, when listen_item
     * is a valid index, sends that question's eid to cancelErrorList. The local list changes only
     * after the server answers.
     */
    void cancel() {
        BaseDialog.getDialog(this, "确定要移除本题吗？", null, null, "确定", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            mPlayState = false;
                        }
                        // The bounds and null checks skip the request when listen_item no longer
                        // points into the list.
                        if (improveListenList != null && listen_item < improveListenList.size() && improveListenList.get(listen_item) != null)
                            cancelErrorList(improveListenList.get(listen_item).getEid());
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // 播放主音频时定时通知进度条更新
    TimerTask mTimerTask = new TimerTask() {
        // Runs on the Timer's own thread, so it only posts an empty message and leaves the view
        // work to handleProgress on the main looper.
        public void run() {
            handleProgress.sendEmptyMessage(0);
        }
    };

    //跟新进度条
    Handler handleProgress = new Handler() {
        // Skips when nothing plays or an option clip plays. Otherwise it shows elapsed and total
        // seconds and scales the seek bar: with max 100, position 30000 ms and duration 120000 ms,
        // the text reads 30/120(s) and progress is 100 × 30000 / 120000 = 25.
        public void handleMessage(android.os.Message msg) {
            if (mediaPlayer == null || !mediaPlayer.isPlaying() || if_play_option) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // Duration is 0 or negative until the length is known; the check avoids dividing by
            // it.
            if (duration > 0) {
                play_times[listen_item].setText(position / 1000 + "/" + duration / 1000 + "(s)");
                long pos = seekbars[listen_item].getMax() * position / duration;

                seekbars[listen_item].setProgress((int) pos);
            }
        }

        ;
    };

    /**
     * Plays the clip at url on the shared player, creating the player or resetting the existing
     * one. if_play_option is set first so the progress timer ignores this clip. On completion the
     * flag is cleared, the option controls lose their highlight and the player is released, so
     * mediaPlayer is null for the next load.
     */
    void playOptions(String url) {
        if_play_option = true;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // A playback error puts the player back to idle; returning false lets the
                    // player also report completion.
                    mediaPlayer.reset();
                    return false;
                }
            });
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins only when async preparation finishes; the highlighted
                    // controls are those of the page shown at that moment.
                    mediaPlayer.start();
                    option_play_ivs[listen_item].setSelected(true);
                    option_play_tvs[listen_item].setSelected(true);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if_play_option = false;
                    option_play_ivs[listen_item].setSelected(false);
                    option_play_tvs[listen_item].setSelected(false);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mPlayState = false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when every character is a digit, so an empty string gives true. Each character is also
     * printed to standard output.
     */
    public static boolean isNumeric(String str) {

        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // 使用异步载入音频文件播放
    void playAudio(int num) {
        Log.e("=====playAudio", "" + num);
        // Does nothing while main audio is marked playing. Otherwise it builds the clip address:
        // subtype "4" uses the item's own audio keyed by item_id, and the other subtypes use the
        // source audio keyed by source_id.
        if (!mPlayState) {
            String url = "";
            if (improveListenList.get(num).getItem_subtype().equals("4")) {
                url = "http://source.audio-cdn.example/item/audio/" + improveListenList.get(num).getItem_id() + ".mp3";
            } else {
                url = "http://source.audio-cdn.example/source/audio/" + improveListenList.get(num).getSource_id() + ".mp3";
            }

            // The loader is created on first use and kept, so the teardown paths can call
            // cancelAllTasks on it. The request is tagged with listen_item, which MyHandler
            // compares with the current page when the file arrives.
            if (asyncFileLoader == null) {
                asyncFileLoader = AsyncFileLoader.getInstance(getApplicationContext());
                asyncFileLoader.loadFiles2(url, listen_item, myHandler);
            } else {
                asyncFileLoader.loadFiles2(url, listen_item, myHandler);
            }
        }
    }

    /**
     * Receives the loader's result on the main looper. A what of -1 reports a failed load. Any
     * other what is taken as the page index, with obj as the opened FileInputStream.
     */
    class MyHandler extends Handler {
        /**
         * The list given to initData. Removals in cancelErrorList change that same list object, so
         * the indexes used in the completion callback stay in step with the pager.
         */
        private List<ErrorImproveListen2> improveListenList;

        public MyHandler(List<ErrorImproveListen2> improveListenList) {
            this.improveListenList = improveListenList;
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != -1) {
                Log.e("listen_item:", "listen_item-----" + listen_item + "---" + msg.what);
                // Drops the result when the user has moved to another page since the download
                // started, so the old clip does not start.
                if (listen_item == msg.what) {
                    fileInputStream = (FileInputStream) msg.obj;
                    if (fileInputStream != null) {
                        // The player may have been released to null by an option clip or a stop
                        // path, so it is created on demand. Otherwise reset returns it to the idle
                        // state that setDataSource needs.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    mediaPlayer.reset();
                                    return false;
                                }
                            });
                        } else {
                            mediaPlayer.reset();
                        }

                        try {
                            Log.e("bbbbbbbbbbbbbb", fileInputStream.getFD() + "");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            // Reading from the descriptor means fileInputStream has to stay open
                            // until playback ends; the completion callback closes it.
                            mediaPlayer.setDataSource(fileInputStream.getFD());
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Marks main playback as active, hides the loading spinner and
                                    // highlights the play icon of the current page.
                                    mediaPlayer.start();
                                    mPlayState = true;
                                    progress_bars[listen_item].setVisibility(View.GONE);
                                    play_main_ivs[listen_item].setSelected(true);
                                }
                            });

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // After the main clip ends, subtypes other than "4" go on to
                                    // the item's own clip through playOptions, which reuses this
                                    // player, and mPlayState stays true until that clip completes.
                                    // For subtype "4" the player stops and mPlayState is cleared
                                    // so replay works.
                                    try {
                                        fileInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    play_main_ivs[listen_item].setSelected(false);
                                    if (!improveListenList.get(listen_item).getItem_subtype().equals("4")) {
                                        playOptions("http://source.audio-cdn.example/item/audio/" + improveListenList.get(listen_item).getItem_id() + ".mp3");
                                    } else {
                                        mediaPlayer.stop();
                                        mPlayState = false;
                                        Log.e("dsafdsafdsa", "d4444444444444444444444");
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // When the data source cannot be set, the file is closed and a toast
                            // reports that the audio failed to load.
                            e.printStackTrace();
                            try {
                                fileInputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            ToastMaker.showShortToast("加载语音失败");
                        }
                    } else {
                        // The loader sent no stream for the current page.
                        ToastMaker.showShortToast("加载语音失败");
                    }
                }
            } else {
                // The loader reported a failure with what set to -1.
                ToastMaker.showShortToast("加载语音失败");
            }
        }
    }

    /**
     * Same teardown as the close button, then finish, without calling the base implementation.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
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
     * Releases the wake lock, stops the progress timer and frees the player, file and downloads.
     * The timer is set to null after cancel, so initData will not schedule on it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_wklk.release();
        mTimer.cancel();
        mTimer = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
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
    }

    /**
     * Drops the wake lock whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        m_wklk.release();
    }

    /**
     * Takes the lock again on return; because it is not reference-counted, this does not stack
     * with the acquire in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_wklk.acquire();
    }

    private class AndroidToastForJs {
        private Context mContext;
        /**
         * The page's answer key as stored on the question, in pipe-separated parts.
         */
        private String keys;

        public AndroidToastForJs(Context context, String keys) {
            mContext = context;
            this.keys = keys;

        }

        /**
         * Called by the page's funFromjs with the blank values joined by '#', for example cat#dog
         * for two blanks. It keeps the even-indexed pipe-separated parts of keys, the same layout
         * option_list uses, and returns no result to the script.
         */
        @JavascriptInterface
        public void verifyContent(String content) {
            List<String> keysList = new ArrayList<>();
            String[] keyss = keys.split("\\|");
            Boolean if_right = true;
            for (int i = 0; i < keyss.length; i++) {
                if (i % 2 == 0) {
                    keysList.add(keyss[i]);//获取正确答案
                }
            }

            String[] answers = content.split("#");
        }

        @JavascriptInterface
        public int sum(int a, int b) {
            return a + b;
        }

        @JavascriptInterface
        public String jsontoHtml() {
            //html 解析后，去加载Android 的json data
            JSONArray array = new JSONArray();
            try {
                JSONObject map = new JSONObject();
                map.put("name", "aaron");
                map.put("age", 25);
                map.put("address", "中国上海");
                array.put(map);
                JSONObject map1 = new JSONObject();
                map1.put("name", "jacky");
                map1.put("age", 22);
                map1.put("address", "中国北京");
                array.put(map1);
                JSONObject map2 = new JSONObject();
                map2.put("name", "vans");
                map2.put("age", 26);
                map2.put("address", "中国深圳");
                map2.put("phone", "13888888888");
                array.put(map2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array.toString();
        }
    }

    /**
     * Builds one page per question. instantiateItem registers each page's views in the activity's
     * arrays and wires its buttons to the shared player state.
     */
    class ImListenVPAdapter extends PagerAdapter {
        private List<ErrorImproveListen2> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        public ImListenVPAdapter(Context context, List<ErrorImproveListen2> improveListenList) {
            this.datas = improveListenList;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list and notifies the pager. Because getItemPosition returns POSITION_NONE,
         * every existing page is destroyed and rebuilt, which refills the arrays that
         * cancelErrorList has just reallocated.
         */
        public void refreshDatas(List<ErrorImproveListen2> improveListenList) {
            this.datas = improveListenList;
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
            container.removeView((View) object);
        }

        /**
         * Picks the layout from subtype and format: subtypes 1–3 with format 1 give a choice page,
         * and subtype 4 with format 2 gives a fill-in page. Any other pair leaves layout null,
         * while the code after the branches needs it. Every page also gets a previous button, play
         * icon, spinner, seek bar, time label and formatted title.
         */
        @SuppressLint({"InflateParams", "AddJavascriptInterface"})
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            String item_suntype = datas.get(position).getItem_subtype();
            String item_format = datas.get(position).getItem_format();
            Log.e("---instantiateItem---", "" + position);
            if ((item_suntype.equals("1") || item_suntype.equals("2") || item_suntype.equals("3")) && item_format.equals("1")) {  //选择
                layout = layoutInflater.inflate(R.layout.item_error_listen1, null);
                LinearLayout options_ll = (LinearLayout) layout.findViewById(R.id.options_ll);

                View option_layout = layoutInflater.inflate(R.layout.item_diagnose_lisen_op, null);
                ImageView option_play_iv = (ImageView) option_layout.findViewById(R.id.option_play_iv);
                // Registered by position so that playOptions can highlight the option controls
                // through listen_item.
                option_play_ivs[position] = option_play_iv;
                TextView option_play_tv = (TextView) option_layout.findViewById(R.id.option_play_tv);
                option_play_tvs[position] = option_play_tv;
                // The label always reads Question1.
                option_play_tv.setText("Question" + 1);

                TextView text_point_tv = (TextView) option_layout.findViewById(R.id.text_point_tv);
                // Strips brackets and quotes and turns commas into dots: ["a","b"] becomes a.b.
                // The text is shown only when test_point is not "0".
                if (datas.get(position).getTest_point_name() != null) {
                    String t1 = datas.get(position).getTest_point_name().replace("[", "");
                    String t2 = t1.replace("]", "");
                    String t3 = t2.replace("\"", "");
                    String t4 = t3.replace(",", ".");
                    if (!datas.get(position).getTest_point().equals("0")) {
                        text_point_tv.setText("考核点：" + t4);
                    }
                }

                ListView listView = (ListView) option_layout.findViewById(R.id.answer_content_lv);

                // option_list is pipe-separated with options at even indexes: "A) red|x|B) blue|y"
                // keeps "A) red" and "B) blue". The rows are built only when splitting gives more
                // than one part, and empty parts are skipped.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ListenAnswer> listenAnswers = new ArrayList<>();
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
                            ListenAnswer la = new ListenAnswer();
                            la.setItem_id(datas.get(position).getItem_id());
                            // Each option carries the question's keys, so the row adapter can
                            // compare the key with the option's letter.
                            la.setKeys(datas.get(position).getKeys());
                            // The id is taken three ways: "A) red" has ')' in its first two
                            // characters, giving "A)" and " red". " B. blue" starts with a space,
                            // giving "B)" and the text from index 3, " blue". "C. cat" gives "C)"
                            // and "cat".
                            if (answer[j].substring(0, 2).contains(")")) {
                                la.setOption_id(answer[j].substring(0, 2));
                                la.setOption_info(answer[j].substring(2, answer[j].length()));
                            } else if (answer[j].substring(0, 1).equals(" ")) {
                                la.setOption_id(answer[j].substring(1, 2) + ")");
                                la.setOption_info(answer[j].substring(3, answer[j].length()));
                            } else if (!answer[j].substring(0, 1).equals(" ")) {
                                la.setOption_id(answer[j].substring(0, 1) + ")");
                                la.setOption_info(answer[j].substring(3, answer[j].length()));
                            }
                            listenAnswers.add(la);
                        }
                    }
                    MyListenAnswerAdaper myListenAnswerAdaper = new MyListenAnswerAdaper(listenAnswers, ErrorsListenActivity.this);
                    listView.setAdapter(myListenAnswerAdaper);
                    AppUtils.setListViewHeightBasedOnChildren(listView);
                }

                options_ll.addView(option_layout);

                // Replay: stops the current clip and clears mPlayState so playAudio fetches and
                // starts the main clip again. The player is kept, and MyHandler resets it before
                // reuse.
                Button bt5 = (Button) layout.findViewById(R.id.bt5);
                bt5s[position] = bt5;
                bt5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            mPlayState = false;
                        }

                        playAudio(listen_item);
                    }
                });

                // Next: stops playback, then moves forward a page. On the last page a toast says
                // there is no more data unless if_over is set. onPageSelected also sets the
                // counter from the new index.
                Button bt6 = (Button) layout.findViewById(R.id.next_bt);
                bt6s[position] = bt6;
                bt6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            mPlayState = false;
                        }
                        Log.e("----listen_item--", "" + listen_item);
                        if (listen_item == improveListenList.size() - 1) {
                            if (!if_over) {
                                ToastMaker.showShortToast("没有更多数据了哦");
                            } else {
                                main_vp.setCurrentItem(listen_item + 1);
                                page_tv.setText(listen_item + 1 + "/" + String.valueOf(SumNum));
                            }
                        } else {
                            main_vp.setCurrentItem(listen_item + 1);
                            page_tv.setText(listen_item + 1 + "/" + String.valueOf(SumNum));
                        }
                    }
                });

                // Two tabs share content_tv: jx_tv shows the feedback and fy_tv the source text,
                // each with a placeholder when the value is null. The tapped tab takes the title
                // colour and the other the normal text colour.
                LinearLayout jx_ll = (LinearLayout) layout.findViewById(R.id.jx_ll);
                LinearLayout layout1 = (LinearLayout) jx_ll.findViewById(R.id.jx_title_tab_ll);

                final TextView content_tv = (TextView) jx_ll.findViewById(R.id.content_tv);
                final TextView jx_tv = (TextView) jx_ll.findViewById(R.id.jx_tv);
                final TextView fy_tv = (TextView) jx_ll.findViewById(R.id.fy_tv);
                jx_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jx_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                        fy_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                        if (datas.get(position).getFeedback() != null) {
                            content_tv.setText(datas.get(position).getFeedback());
                        } else {
                            content_tv.setText("暂无内容");
                        }
                    }
                });
                fy_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (datas.get(position).getSource_text() != null) {
                            content_tv.setText(datas.get(position).getSource_text());
                        } else {
                            content_tv.setText("暂无内容");
                        }
                        fy_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                        jx_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                    }
                });

                jx_ll.setVisibility(View.VISIBLE);
                jx_lls[position] = jx_ll;
            } else if (item_suntype.equals("4") && item_format.equals("2")) {   //填空
                layout = layoutInflater.inflate(R.layout.item_error_listen3, null);
                WebView webView = (WebView) layout.findViewById(R.id.webview);
                webViews[position] = webView;
                StringBuilder sb = new StringBuilder();

                //    创建html正文

                sb.append(
                        "<!DOCTYPE HTML>\n" +
                                "<html>\n" +
                                "<head>\n" +
                                "    <title>Example</title>\n" +
                                "    <meta name=\"viewport\"  content=\"width=device-width,target-densitydpi=high-dpi,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                                "\n" +
                                "    <link rel=\"stylesheet\" href=\"css/jquery.mobile-1.4.5.min.css\" />\n" +
                                "   \n" +
                                "<style type=\"text/css\">input[type=\"text\"]{\n" +
                                "                border: none;\n" +
                                "                border-bottom: 1px solid red;\n" +
                                "                outline: none;\n" +
                                "                text-align：center\n" +
                                "            }\n" +
                                "</style>\n" +
                                "    <script src=\"js/jquery.js\"></script>\n" +
                                "    <script src=\"js/jquery.mobile-1.4.5.min.js\"></script>\n" +
                                "</head>\n" +
                                "<body>");
                // replaceAll works left to right on runs of three underscores, so "I ___ it" gets
                // one input and six underscores in a row give two. The script below reads the
                // inputs in document order.
                String htmlcontent = datas.get(position).getStem_text();
                String newhtmlcontent = htmlcontent.replaceAll("___", "<input type=\"text\" size=\"8\" style=\"font-size:16px;\" >");
                sb.append("<div>");
                sb.append(newhtmlcontent);
                sb.append("</div>");

                //    拼接js的写入
                sb.append(
                        "</body><script type=\"text/javascript\">\n" +
                                "    function funFromjs(){\n" +
                                "      var k=document.getElementsByTagName(\"input\");\n" +
                                "      var content ='';\n" +
                                "       for(l=0;l<k.length;l++){\n" +
                                "           if(l!=k.length-1) {             content = content+ k[l].value+'#';\n" +
                                "           }else{ \n" +
                                "             content = content+ k[l].value;\n" +
                                "           }  \n" +
                                "       }\n" +
                                "      JavaScriptInterface.verifyContent(content); \n" +
                                "    }\n" +
                                "   </script>\n");
                //    设置是否支持JavaScript
                WebSettings settings = webView.getSettings();
                // JavaScript has to be on for funFromjs and for the JavaScriptInterface bridge to
                // work.
                settings.setJavaScriptEnabled(true);
                settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
                settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                settings.setDefaultFontSize(20);

                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                settings.setDefaultTextEncodingName("utf-8");//设置编码格式
                // The asset base URL lets the relative css/ and js/ paths in the head load from
                // the app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", null);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                    }
                });

                // Returning true consumes long presses, so the WebView's own long-press handling
                // does not run.
                webView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                //    添加与js交互的类，这样在js中直接使用JavaScriptInterface这个对象调用里面的方法
                webView.addJavascriptInterface(new AndroidToastForJs(context, datas.get(position).getKeys()), "JavaScriptInterface");

                // Replay on a fill-in page also releases the player and cancels pending downloads
                // before it requests the main clip again.
                Button bt5 = (Button) layout.findViewById(R.id.bt5);
                bt5s[position] = bt5;
                bt5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            mPlayState = false;
                        }

                        //停止下载音频资源
                        if (asyncFileLoader != null) {
                            asyncFileLoader.cancelAllTasks();
                        }
                        playAudio(listen_item);
                    }
                });

                // Next on a fill-in page only runs funFromjs, which hands the entered text to
                // verifyContent; it does not move the pager.
                Button bt6 = (Button) layout.findViewById(R.id.next_bt);
                bt6s[position] = bt6;
                bt6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webViews[position].loadUrl("javascript:funFromjs()");
                    }
                });

                // Same two-tab panel as on choice pages: feedback or source text in content_tv,
                // with the tapped tab highlighted.
                LinearLayout jx_ll = (LinearLayout) layout.findViewById(R.id.jx_ll);
                LinearLayout layout1 = (LinearLayout) jx_ll.findViewById(R.id.jx_title_tab_ll);

                final TextView content_tv = (TextView) jx_ll.findViewById(R.id.content_tv);
                final TextView jx_tv = (TextView) jx_ll.findViewById(R.id.jx_tv);
                final TextView fy_tv = (TextView) jx_ll.findViewById(R.id.fy_tv);
                jx_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jx_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                        fy_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                        if (datas.get(position).getFeedback() != null) {
                            content_tv.setText(datas.get(position).getFeedback());
                        } else {
                            content_tv.setText("暂无内容");
                        }
                    }
                });
                fy_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (datas.get(position).getSource_text() != null) {
                            content_tv.setText(datas.get(position).getSource_text());
                        } else {
                            content_tv.setText("暂无内容");
                        }
                        fy_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                        jx_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                    }
                });

                jx_ll.setVisibility(View.VISIBLE);
                jx_lls[position] = jx_ll;
            }
            assert layout != null;
            // Shared by both page types: the previous button, the play controls and the title.
            Button bt4 = (Button) layout.findViewById(R.id.bt4);
            bt4s[position] = bt4;
            // Previous: stops playback and moves back one page. It does nothing on page 0, where
            // the button is hidden.
            bt4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        mPlayState = false;
                    }

                    if (listen_item != 0) {
                        main_vp.setCurrentItem(listen_item - 1);
                        page_tv.setText(listen_item + 1 + "/" + String.valueOf(SumNum));
                    }
                }
            });

            ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
            play_main_ivs[position] = play_main_iv;

            ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
            progress_bars[position] = progress_bar;
            SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
            seekbars[position] = seekbar;

            TextView play_time = (TextView) layout.findViewById(R.id.play_time);
            play_times[position] = play_time;

            // Item names are read as four digits and two digits, followed either by two more
            // digits, which are skipped, or by text. "12345678abc" gives 1234年56月abc, and
            // "123456abc" also gives 1234年56月abc because "ab" is not numeric. Names need at least
            // eight characters.
            TextView item_name_tv = (TextView) layout.findViewById(R.id.item_name_tv);
            StringBuilder sb = new StringBuilder();
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("")) {
                sb.append(datas.get(position).getItem_name().substring(0, 4)).append("年");
                sb.append(datas.get(position).getItem_name().substring(4, 6)).append("月");
                if (isNumeric(datas.get(position).getItem_name().substring(6, 8))) {
                    sb.append(datas.get(position).getItem_name().substring(8, datas.get(position).getItem_name().length()));
                } else {
                    sb.append(datas.get(position).getItem_name().substring(6, datas.get(position).getItem_name().length()));
                }

                item_name_tv.setText(sb.toString());
            }

            container.addView(layout);
            // Page 0 starts playing only once per data load. if_play stops later rebuilds of page
            // 0 from starting again, and the previous button is hidden there.
            if (position == 0 && !if_play) {
                if_play = true;
                playAudio(0);
                bt4s[0].setVisibility(View.GONE);
            }
            Log.e("dasfsdddddddddddddd", "1111");
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Rows of answer options for one choice page. isSelected maps a row index to whether the row
     * is drawn checked.
     */
    class MyListenAnswerAdaper extends SimpleBaseAdapter {
        private HashMap<Integer, Boolean> isSelected;
        private ListView listView;

        /**
         * Starts with every row unchecked, using the inherited datas list.
         */
        public MyListenAnswerAdaper(List<ListenAnswer> answerList, Context context) {
            super(context, answerList);
            this.isSelected = new HashMap<Integer, Boolean>();
            if (datas != null) {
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

        /**
         * Same as the two-argument constructor, but also keeps the given ListView.
         */
        public MyListenAnswerAdaper(List<ListenAnswer> answerList, Context context, ListView listView) {
            super(context, answerList);
            this.listView = listView;
            this.isSelected = new HashMap<Integer, Boolean>();
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    isSelected.put(i, false);
                }
            }
        }

        /**
         * Reuses rows through the Viewholder tag. tv_name carries the row's position as its tag,
         * so the listener set on each bind reads the row currently shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_listen_answer, parent, false);

                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }

            viewholder.rb.setText(((ListenAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((ListenAnswer) datas.get(position)).getOption_info());

            if (isSelected.get(position)) {
                viewholder.rb.setChecked(true);
                // An option counts as correct when its first letter equals keys, for example keys
                // B and option id B). Correct rows get the normal selector and wrong ones the red
                // selector.
                if (((ListenAnswer) datas.get(position)).getKeys().equals(((ListenAnswer) datas.get(position)).getOption_id().substring(0, 1))) {
                    viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector_red);
                }
            }

            viewholder.item_listen_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap on the page checks every correct row plus the tapped one; with
                    // keys B and a tap on A, rows A and B are checked, A drawn red and B normal.
                    // Later taps only make the row unclickable until if_click is cleared.
                    if (!if_click) {
                        int pos = (Integer) viewholder.tv_name.getTag();
                        for (int i = 0; i < datas.size(); i++) {
                            if (((ListenAnswer) datas.get(i)).getKeys().equals(((ListenAnswer) datas.get(i)).getOption_id().substring(0, 1))) {
                                isSelected.put(i, true);
                            } else {
                                isSelected.put(i, false);
                            }
                        }
                        isSelected.put(pos, true);
                        setIsSelected(isSelected);
                        notifyDataSetChanged();
                        if_click = true;
                    } else {
                        viewholder.item_listen_ll.setFocusable(false);
                        viewholder.item_listen_ll.setClickable(false);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the radio button, text and clickable row of one option view.
         */
        class Viewholder {
            public RadioButton rb;
            public LinearLayout item_listen_ll;
            public TextView tv_name;

            public Viewholder(View view) {
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                item_listen_ll = (LinearLayout) view.findViewById(R.id.item_listen_ll);
            }
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * On every page change: scroll to the top, allow answering again, record the index in
         * listen_item, update the counter and request the new page's audio.
         */
        @Override
        public void onPageSelected(int position) {
            // ScrollView clamps the negative offset, so this returns the view to its top.
            scrollView.scrollTo(0, -100);
            Log.e("---onPageSelected---", "" + position);

            if_click = false;

            listen_item = position;
            page_tv.setText(listen_item + 1 + "/" + String.valueOf(SumNum));
            if (listen_item == 0) {
                bt4s[listen_item].setVisibility(View.GONE);
            }
            playAudio(listen_item);
        }
    }

    /**
     * Fetches one page of saved wrong questions. While pageNum is below the server's page count,
     * the success callback calls this method for the next page, so pages are requested one after
     * another and appended to improveListenList. After the last page, the list is saved to the
     * database and passed to initData. A network failure only shows a toast.
     */
    void getErrorListData(final Integer pageNum) {
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrorListData");

        requestParams.addBodyParameter("page", "" + pageNum);

        // r is a random integer from 0 to 999 and date is the current time in milliseconds.
        // passwordCode is computed from both by HttpUtils.MakeCode and sent with them.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.learning-app.example/item.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A flag of -1 is an error whose message is in err. The cast expects flag to be
                // parsed as an Integer.
                if ((Integer) JSON.parseObject((responseInfo.result)).get("flag") == -1) {
                    ToastMaker.showShortToast(JSON.parseObject((responseInfo.result)).get("err").toString());
                } else {
                    // data counts as empty when it is missing, an empty string or the text [].
                    if (JSON.parseObject((responseInfo.result)).get("data") != null && !(JSON.parseObject((responseInfo.result)).get("data").equals("")) && !(JSON.parseObject((responseInfo.result)).get("data").equals("[]"))) {
                        // Reset so the newly loaded first page starts its audio and accepts a tap.
                        if_play = false;
                        if_click = false;
                        if (JSON.parseObject((responseInfo.result)).get("pageNum") != null) {
                            SumPageNum = Integer.parseInt(JSON.parseObject((responseInfo.result)).get("pageNum").toString());
                        }
                        if (JSON.parseObject((responseInfo.result)).get("sum") != null) {
                            SumNum = Integer.parseInt(JSON.parseObject((responseInfo.result)).get("sum").toString());
                        }

                        // A non-empty local copy is used as is only when its row count equals the
                        // server's sum: 12 saved rows with sum 12 skip the download, while 12 with
                        // 11 reload. The table is cleared before the first page is read, so
                        // follow-up pages take the bottom branch.
                        List<ErrorImproveListen2> errorImproveListens = LocalApplication.getInstance().dbHelper.search(ErrorImproveListen2.class);
                        if (errorImproveListens != null && errorImproveListens.size() > 0) {
                            if (errorImproveListens.size() == SumNum) {
                                initData(errorImproveListens);
                            } else {
                                LocalApplication.getInstance().dbHelper.delete(ErrorImproveListen2.class);

                                Log.e("--词汇getErrorList--", JSON.parseObject((responseInfo.result)).get("data").toString());

                                // Server rows are copied field by field into ErrorImproveListen2,
                                // the type stored in the database. The server id becomes eid,
                                // which cancelErrorList sends back.
                                List<ErrorImproveListen> improveListenList2 = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ErrorImproveListen.class);

                                if (improveListenList2 != null && improveListenList2.size() > 0) {
                                    List<ErrorImproveListen2> improveListenList3 = new ArrayList<>();
                                    for (int i = 0; i < improveListenList2.size(); i++) {
                                        ErrorImproveListen2 errorImproveListen2 = new ErrorImproveListen2();
                                        errorImproveListen2.setEid(improveListenList2.get(i).getId());
                                        errorImproveListen2.setFeedback(improveListenList2.get(i).getFeedback());
                                        errorImproveListen2.setItem_format(improveListenList2.get(i).getItem_format());
                                        errorImproveListen2.setItem_id(improveListenList2.get(i).getItem_id());
                                        errorImproveListen2.setItem_name(improveListenList2.get(i).getItem_name());
                                        errorImproveListen2.setItem_subtype(improveListenList2.get(i).getItem_subtype());
                                        errorImproveListen2.setItem_type(improveListenList2.get(i).getItem_type());
                                        errorImproveListen2.setKeys(improveListenList2.get(i).getKeys());
                                        errorImproveListen2.setOption_list(improveListenList2.get(i).getOption_list());
                                        errorImproveListen2.setParent_id(improveListenList2.get(i).getParent_id());
                                        errorImproveListen2.setSource_id(improveListenList2.get(i).getSource_id());
                                        errorImproveListen2.setSource_text(improveListenList2.get(i).getSource_text());
                                        errorImproveListen2.setStem_audio(improveListenList2.get(i).getStem_audio());
                                        errorImproveListen2.setStem_text(improveListenList2.get(i).getStem_text());
                                        errorImproveListen2.setTest_point(improveListenList2.get(i).getTest_point());
                                        errorImproveListen2.setTest_point_name(improveListenList2.get(i).getTest_point_name());

                                        improveListenList3.add(errorImproveListen2);
                                    }

                                    improveListenList.addAll(improveListenList3);
                                    // pageNum is the page just received and page_Num the field.
                                    // Both start at 1 and move together, so with 3 server pages
                                    // the calls go 1, 2, 3 and only the third saves and shows the
                                    // list.
                                    if (pageNum < SumPageNum) {
                                        page_Num = page_Num + 1;
                                        getErrorListData(page_Num);
                                    } else {
                                        // saveAll stores the whole accumulated list, and the list
                                        // is shown only when saving succeeds.
                                        Boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveListenList);
                                        if (if_save) {
                                            initData(improveListenList);
                                        } else {
                                            ToastMaker.showShortToast("数据初始化失败");
                                        }
                                    }
                                } else {
                                    ToastMaker.showShortToast("没有数据哦");
                                }
                            }
                        } else {
                            // No usable local copy: the same download and accumulation path as the
                            // branch above.
                            Log.e("--词汇getErrorList--", JSON.parseObject((responseInfo.result)).get("data").toString());
                            List<ErrorImproveListen> improveListenList2 = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ErrorImproveListen.class);

                            if (improveListenList2 != null && improveListenList2.size() > 0) {
                                List<ErrorImproveListen2> improveListenList3 = new ArrayList<>();
                                for (int i = 0; i < improveListenList2.size(); i++) {
                                    ErrorImproveListen2 errorImproveListen2 = new ErrorImproveListen2();
                                    errorImproveListen2.setEid(improveListenList2.get(i).getId());
                                    errorImproveListen2.setFeedback(improveListenList2.get(i).getFeedback());
                                    errorImproveListen2.setItem_format(improveListenList2.get(i).getItem_format());
                                    errorImproveListen2.setItem_id(improveListenList2.get(i).getItem_id());
                                    errorImproveListen2.setItem_name(improveListenList2.get(i).getItem_name());
                                    errorImproveListen2.setItem_subtype(improveListenList2.get(i).getItem_subtype());
                                    errorImproveListen2.setItem_type(improveListenList2.get(i).getItem_type());
                                    errorImproveListen2.setKeys(improveListenList2.get(i).getKeys());
                                    errorImproveListen2.setOption_list(improveListenList2.get(i).getOption_list());
                                    errorImproveListen2.setParent_id(improveListenList2.get(i).getParent_id());
                                    errorImproveListen2.setSource_id(improveListenList2.get(i).getSource_id());
                                    errorImproveListen2.setSource_text(improveListenList2.get(i).getSource_text());
                                    errorImproveListen2.setStem_audio(improveListenList2.get(i).getStem_audio());
                                    errorImproveListen2.setStem_text(improveListenList2.get(i).getStem_text());
                                    errorImproveListen2.setTest_point(improveListenList2.get(i).getTest_point());
                                    errorImproveListen2.setTest_point_name(improveListenList2.get(i).getTest_point_name());

                                    improveListenList3.add(errorImproveListen2);
                                }

                                improveListenList.addAll(improveListenList3);
                                if (pageNum < SumPageNum) {
                                    page_Num = page_Num + 1;
                                    getErrorListData(page_Num);
                                } else {
                                    Boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveListenList);
                                    if (if_save) {
                                        initData(improveListenList);
                                    } else {
                                        ToastMaker.showShortToast("数据初始化失败");
                                    }
                                }
                            } else {
                                ToastMaker.showShortToast("没有数据哦");
                            }
                        }
                    } else {
                        ToastMaker.showShortToast("没有数据哦");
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
     * Asks the server to remove the question with this eid, behind a wait dialog. On flag 0 it
     * removes the current item locally and decreases SumNum. It then reallocates every per-page
     * array to the new size and refreshes the adapter, so all pages are rebuilt into the new
     * arrays.
     */
    void cancelErrorList(final Integer id) {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "cancelErrorList");
        requestParams.addBodyParameter("id", "" + id);
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.learning-app.example/item.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Any flag other than -1 or 0 changes nothing and leaves the dialog open.
                if ((Integer) JSON.parseObject((responseInfo.result)).get("flag") == -1) {
                    ToastMaker.showShortToast(JSON.parseObject((responseInfo.result)).get("err").toString());
                    dialog.dismiss();
                } else if ((Integer) JSON.parseObject((responseInfo.result)).get("flag") == 0) {
                    dialog.dismiss();
                    if_click = false;
                    // Keeps SumNum from going below 0.
                    if (SumNum >= 1) {
                        SumNum = SumNum - 1;
                    }

                    //移除的是最后一项或者整个数组就移除这一项
                    if (listen_item == improveListenList.size() - 1 && listen_item != 0) {
                        improveListenList.remove(listen_item);

                        play_main_ivs = new ImageView[improveListenList.size()];
                        progress_bars = new ProgressBar[improveListenList.size()];
                        jx_lls = new LinearLayout[improveListenList.size()];
                        webViews = new WebView[improveListenList.size()];
                        option_play_ivs = new ImageView[improveListenList.size()];
                        option_play_tvs = new TextView[improveListenList.size()];
                        seekbars = new SeekBar[improveListenList.size()];
                        play_times = new TextView[improveListenList.size()];
                        bt4s = new Button[improveListenList.size()];
                        bt5s = new Button[improveListenList.size()];
                        bt6s = new Button[improveListenList.size()];
                        page_tv.setText(listen_item + "/" + String.valueOf(SumNum));
                        imListenVPAdapter.refreshDatas(improveListenList);
                        playAudio(listen_item);
                        //如果移除的除了第一项都不是最后一项的话，那么就移除数据的同时然后再加一，然后播放
                    } else if (listen_item > 0 && listen_item < improveListenList.size() - 1) {
                        improveListenList.remove(listen_item);

                        play_main_ivs = new ImageView[improveListenList.size()];
                        progress_bars = new ProgressBar[improveListenList.size()];
                        jx_lls = new LinearLayout[improveListenList.size()];
                        webViews = new WebView[improveListenList.size()];
                        option_play_ivs = new ImageView[improveListenList.size()];
                        option_play_tvs = new TextView[improveListenList.size()];
                        seekbars = new SeekBar[improveListenList.size()];
                        play_times = new TextView[improveListenList.size()];
                        bt4s = new Button[improveListenList.size()];
                        bt5s = new Button[improveListenList.size()];
                        bt6s = new Button[improveListenList.size()];
                        page_tv.setText(listen_item + 1 + "/" + String.valueOf(SumNum));
                        imListenVPAdapter.refreshDatas(improveListenList);
                        playAudio(listen_item);
                    } else {  //否则移除数据刷新界面，列表为空时不播放
                        improveListenList.remove(listen_item);

                        play_main_ivs = new ImageView[improveListenList.size()];
                        progress_bars = new ProgressBar[improveListenList.size()];
                        jx_lls = new LinearLayout[improveListenList.size()];
                        webViews = new WebView[improveListenList.size()];
                        option_play_ivs = new ImageView[improveListenList.size()];
                        option_play_tvs = new TextView[improveListenList.size()];
                        seekbars = new SeekBar[improveListenList.size()];
                        play_times = new TextView[improveListenList.size()];
                        bt4s = new Button[improveListenList.size()];
                        bt5s = new Button[improveListenList.size()];
                        bt6s = new Button[improveListenList.size()];
                        if (improveListenList.size() == 0) {
                            page_tv.setText("0/0");
                            imListenVPAdapter.refreshDatas(improveListenList);
                        } else {
                            page_tv.setText("1/" + String.valueOf(SumNum));
                            imListenVPAdapter.refreshDatas(improveListenList);
                            playAudio(listen_item);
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
}
