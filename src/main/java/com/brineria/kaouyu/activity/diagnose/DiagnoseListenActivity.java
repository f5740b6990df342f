/*
 * Runs a timed listening diagnosis: it fetches a set of listening passages from the server, shows
 * one per ViewPager page, plays each page's stem audio and then each question's audio in turn, and
 * collects the chosen options. onCreate calls getListenItemList, whose success calls initData,
 * which builds the pager; the adapter starts page 0 through playAudio, MyDiagnoseHandler plays the
 * downloaded stem file, and playOptions chains the question clips. When a page's audio has ended
 * and every question on it is answered, either playOptions' completion or an answer click files
 * the page and moves on through delayHander, or submits everything after the last page.
 * submitDiaAnswer may receive a second round, which re-enters initData, or a report, which opens
 * DLReportHomeActivity. Most state (listen_item, now_play_option_num, option_num, if_over,
 * diagnoseSubmitListenSons) is shared across these callbacks and reset on each page change.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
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
import com.brineria.kaouyu.entity.DiagnoseListen;
import com.brineria.kaouyu.entity.DiagnoseListenSon;
import com.brineria.kaouyu.entity.DiagnoseSubmitListen;
import com.brineria.kaouyu.entity.DiagnoseSubmitListenSon;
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

/**
 * Screen for the listening diagnosis; the page index, the answers gathered for the current page
 * and one shared MediaPlayer are the state that the network, loader, player and click callbacks
 * all read and write.
 */
public class DiagnoseListenActivity extends BaseActivity {

    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    private DgListenVPAdapter dgListenVPAdapter;
    /***
     * 每页播放ImageView
     */
    private ImageView[] imageViews;
    private SeekBar[] seekbars;
    private TextView[] play_times;
    private ProgressBar[] progress_bars_;
    List<DiagnoseListen> diagnoseListenList;
    private List<DiagnoseSubmitListen> diagnoseSubmitListenList;
    private DiagnoseSubmitListen diagnoseSubmitListen;
    private List<DiagnoseSubmitListenSon> diagnoseSubmitListenSons;
    /**
     * Zero-based index of the page being played; it indexes imageViews, seekbars, play_times,
     * progress_bars_, option_play_ivs and diagnoseListenList, and it changes in onPageSelected, in
     * the MyDiagnoseHandler constructor and at the start of a second round.
     */
    private int listen_item;
    /**
     * Each inner list holds one page's question play icons (and, below, labels), one entry per
     * question, appended in the order pages are instantiated; playOptions reads them by
     * listen_item and now_play_option_num.
     */
    private List<List<ImageView>> option_play_ivs;
    private List<List<TextView>> option_play_tvs;
    private FileInputStream fileInputStream;
    /**
     * True while a question clip rather than the stem audio plays; handleProgress returns early
     * then, so the seekbar and time text show only the stem audio.
     */
    private Boolean if_play_option = false;
    /**
     * Index, within the current page, of the question whose clip plays next or is playing;
     * playOptions' completion increments it, and playAudio and the end of the chain reset it to 0.
     */
    private int now_play_option_num = 0;
    /**
     * Set once the last question clip of the page has finished; an answer click can complete the
     * page only after this, and onPageSelected clears it.
     */
    private Boolean if_over = false;
    /**
     * Number of questions on the current page, taken from getSon().size() in playAudio; the page
     * is complete when diagnoseSubmitListenSons reaches this count.
     */
    private int option_num;
    /**
     * Set after a submission succeeds; both completion checks require it false, and the second
     * round clears it again.
     */
    private boolean if_summit = false;
    /**
     * True once the server has sent a second round; it switches the page label denominator from 9
     * to 4 and makes initData skip rescheduling mTimerTask.
     */
    private Boolean if_second = false;
    /**
     * Report id returned with the second round; submitDiaAnswer sends it only when non-empty, so
     * the first submission goes without it.
     */
    private String report_id = "";
    private MediaPlayer mediaPlayer;
    private MyDiagnoseHandler myHandler;
    private AsyncFileLoader asyncFileLoader;
    /**
     * Dim-screen wake lock held from onCreate; it is not reference counted, so one release undoes
     * any number of acquires.
     */
    PowerManager.WakeLock m_wklk;
    private Timer mTimer = new Timer();
    /**
     * Becomes true when stem audio starts; playAudio loads new audio only while it is false, and
     * delayHander and the final submission path set it back.
     */
    private boolean mPlayState = false;
    private String timeUsed;//计时时间
    private int timeUsedInsec;//计时时间(秒)
    /**
     * Cleared on exit or destroy so that late file-load messages and pending question-clip timers
     * stop instead of touching a released player.
     */
    private boolean if_can_paly = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnose_listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("DiagnoseListenActivity", "66666666666666666666ononCreate");
        PowerManager manager = (PowerManager) this.getSystemService(POWER_SERVICE);
        m_wklk = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        m_wklk.setReferenceCounted(false);
        m_wklk.acquire();
        getListenItemList();
    }

    /**
     * Runs every 500 ms on the Timer thread. It hands the UI update to handleProgress because
     * views may only be touched on the main thread. handleProgress skips while the user holds the
     * seekbar or while question audio plays.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            handleProgress.sendEmptyMessage(0);
        }
    };
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips updates when nothing plays, while the user drags the current seekbar, or
            // during question clips, leaving the bar at its last stem position.
            if (mediaPlayer == null || !mediaPlayer.isPlaying() || seekbars[listen_item].isPressed() || if_play_option)
                return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                play_times[listen_item].setText((position / 1000) + "/" + (duration / 1000) + "(s)");
                // Scales the play position to the seekbar range; with max 100, position 30000 ms
                // and duration 120000 ms the bar gets 25 and the text reads 30/120(s).
                long pos = seekbars[listen_item].getMax() * position / duration;
                seekbars[listen_item].setProgress((int) pos);
            }
        }
    };

    /**
     * Starts the stem audio of page num on a worker thread; the loader delivers the file to
     * myHandler, which does the playing on the main thread.
     */
    void playAudio(final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 3 seconds before loading, giving a pause at the start of each page; it
                    // also resets the option counters for the new page.
                    Thread.sleep(3000);
                    option_num = diagnoseListenList.get(num).getSon().size();
                    if_play_option = false;
                    now_play_option_num = 0;
                    Log.e("=====playAudio", num+"");
                    // When the stem audio has already started and mPlayState was not reset, no new
                    // file is requested.
                    if (!mPlayState) {
                        String url;
                        // Uses the item's stem_audio file name when present, otherwise source_id
                        // plus .mp3 in the same audio folder.
                        if (diagnoseListenList.get(num).getStem_audio()!=null&&!diagnoseListenList.get(num).getStem_audio().equals("")) {
                            url = "http://media.audio-source.example/source/audio/" + diagnoseListenList.get(num).getStem_audio();
                        } else {
                            url = "http://media.audio-source.example/source/audio/" + diagnoseListenList.get(num).getSource_id()+".mp3";
                        }
                        // The loader is fetched on first use and kept so onDestroy and
                        // cancelCenter can cancel its pending tasks.
                        if (asyncFileLoader == null) {
                            asyncFileLoader = AsyncFileLoader.getInstance(DiagnoseListenActivity.this.getApplicationContext());
                            asyncFileLoader.loadFiles(url, myHandler);
                        } else {
                            asyncFileLoader.loadFiles(url, myHandler);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts the one-second clock chain handled by uiHandle with message code 1.
     */
    private void startTime() {
        uiHandle.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * A one-second tick that posts itself again. initData removes pending ticks before starting,
     * so the second round keeps a single chain. submitDiaAnswer and onDestroy stop it.
     */
    private Handler uiHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addTimeUsed();
                    updateClockUI();
                    uiHandle.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };

    private void updateClockUI() {
        time_tv.setText(getMin() + ":" + getSec());
    }

    /**
     * Counts one elapsed second; timeUsedInsec is what submitDiaAnswer sends as time_exp.
     */
    public void addTimeUsed() {
        timeUsedInsec++;
        timeUsed = getMin() + ":" + getSec();
    }

    public CharSequence getMin() {
        return String.valueOf(timeUsedInsec / 60);
    }

    /**
     * Pads seconds to two digits: at 65 seconds getMin gives 1 and getSec gives 05, so the clock
     * reads 1:05.
     */
    public CharSequence getSec() {
        int sec = timeUsedInsec % 60;
        return (sec < 10) ? "0" + sec : String.valueOf(sec);
    }

    @Override
    protected void initParams() {
    }

    /**
     * Builds a fresh round from the fetched list: new answer containers, per-page view arrays
     * sized to the list, a new adapter and page listener; it is called for the first round and
     * again for a second round.
     */
    public void initData(List<DiagnoseListen> diagnoseListens) {
        diagnoseListenList = diagnoseListens;
        myHandler = new MyDiagnoseHandler(diagnoseListenList);
        diagnoseSubmitListenList = new ArrayList<>();
        diagnoseSubmitListen = new DiagnoseSubmitListen();
        // The first page's submission record is created here because no page-change event fires
        // for the initial page; later pages get theirs in onPageSelected.
        diagnoseSubmitListen.setParentid(diagnoseListenList.get(0).getParentid());
        diagnoseSubmitListenSons = new ArrayList<>();
        // The arrays are filled by instantiateItem at each page's position, so they must match the
        // list size before the adapter is attached.
        imageViews = new ImageView[diagnoseListenList.size()];
        seekbars = new SeekBar[diagnoseListenList.size()];
        play_times = new TextView[diagnoseListenList.size()];
        progress_bars_ = new ProgressBar[diagnoseListenList.size()];
        option_play_ivs = new ArrayList<>();
        option_play_tvs = new ArrayList<>();
        dgListenVPAdapter = new DgListenVPAdapter(getApplicationContext(), diagnoseListenList);
        main_vp.setAdapter(dgListenVPAdapter);
        main_vp.setOnPageChangeListener(new MyPageChangeListener());
        main_vp.setOffscreenPageLimit(0);
        // A TimerTask can be scheduled only once on a Timer, so the progress task is scheduled in
        // the first round only and keeps running into the second.
        if (!if_second) {
            page_tv.setText("1/9");
            if (mTimer != null) {
                mTimer.schedule(mTimerTask, 0, 500);
            }
        } else {
            page_tv.setText("1/4");
        }
        // Drops any clock tick still queued from the first round before starting a new chain, so
        // the clock does not advance twice per second.
        uiHandle.removeMessages(1);
        startTime();
    }

    /**
     * Receives the loader's result for a stem audio file and plays it through the shared
     * MediaPlayer, then chains into the question clips.
     */
    class MyDiagnoseHandler extends Handler {
        private List<DiagnoseListen> diagnoseListenList;

        public MyDiagnoseHandler(List<DiagnoseListen> diagnoseListenList) {
            this.diagnoseListenList = diagnoseListenList;
            // Creating the handler in initData also resets the page index to 0 for the new round.
            listen_item = 0;
        }

        public MyDiagnoseHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 carries the downloaded file as a FileInputStream in obj; any other code is
            // treated as a failed load.
            if (msg.what == 0) {
                // Ignored after exit so a late download does not restart playback.
                if (if_can_paly) {
                    fileInputStream = (FileInputStream) msg.obj;
                    if (fileInputStream != null) {
                        // The player is created once with an error listener that resets it, and
                        // reset before each new source so setDataSource is allowed.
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
                            Log.e("bbbbbbbbbbbbbb", fileInputStream.getFD().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            // Plays from the file's descriptor and prepares asynchronously;
                            // playback starts only in onPrepared.
                            mediaPlayer.setDataSource(fileInputStream.getFD());
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Hides the loading bar of the current page and marks its play
                                    // icon as playing once the stem audio is ready.
                                    mediaPlayer.start();
                                    mPlayState = true;
                                    progress_bars_[listen_item].setVisibility(View.INVISIBLE);
                                    mediaPlayer.start();
                                    imageViews[listen_item].setSelected(true);
                                }
                            });

                            // When the stem ends, its stream is closed and the first question clip
                            // (now_play_option_num is 0 here) starts via playOptions.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    try {
                                        fileInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Chooses the question's stem_audio file when set, otherwise
                                    // the item audio named by item_id plus .mp3.
                                    if (diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getStem_audio()!=null&&!diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getStem_audio().equals("")) {
                                        playOptions("http://media.audio-source.example/source/audio/" + diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getStem_audio());
                                    } else {
                                        playOptions("http://media.audio-source.example/item/audio/" + diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getItem_id() + ".mp3");
                                    }
                                    imageViews[listen_item].setSelected(false);
                                }
                            });
                        } catch (IOException e) {
                            // If the source cannot be set, the play icon becomes a retry button
                            // that calls playAudio again and shows the loading bar.
                            e.printStackTrace();
                            e.printStackTrace();
                            ToastMaker.showShortToast("网络异常,点击播放按钮重试");
                            imageViews[listen_item].setSelected(false);
                            imageViews[listen_item].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playAudio(listen_item);
                                    progress_bars_[listen_item].setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        ToastMaker.showShortToast("加载语音失败");
                    }
                }
            } else {
                ToastMaker.showShortToast("加载语音失败");
            }
        }
    }

    /**
     * Streams one question clip by URL through the shared player; its completion either schedules
     * the next clip or, after the last one, ends the page's audio and checks whether the page can
     * be filed.
     */
    void playOptions(String url) {
        // Set first so handleProgress stops moving the seekbar while question audio plays.
        if_play_option = true;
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
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    // Highlights the icon and label of the question now playing; the completion
                    // listener clears them.
                    option_play_ivs.get(listen_item).get(now_play_option_num).setSelected(true);
                    option_play_tvs.get(listen_item).get(now_play_option_num).setSelected(true);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    option_play_ivs.get(listen_item).get(now_play_option_num).setSelected(false);
                    option_play_tvs.get(listen_item).get(now_play_option_num).setSelected(false);
                    // With option_num 3, clips 0 and 1 each schedule the next clip; clip 2 falls
                    // to the else branch.
                    if (now_play_option_num < option_num - 1) {
                        now_play_option_num++;
                        // A new Timer waits 3 seconds between question clips; its task runs on
                        // that timer's thread and calls playOptions from there.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Stops the chain after the user has left the test.
                                if (!if_can_paly)
                                    return;
                                if (diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getStem_audio()!=null&&!diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getStem_audio().equals("")) {
                                    playOptions("http://media.audio-source.example/source/audio/" + diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getStem_audio());
                                } else {
                                    playOptions("http://media.audio-source.example/item/audio/" + diagnoseListenList.get(listen_item).getSon().get(now_play_option_num).getItem_id() + ".mp3");
                                }
                            }
                        }, 3000);

                    } else {
                        // All clips have played: option state resets and if_over lets the answer
                        // clicks complete the page.
                        if_play_option = false;
                        now_play_option_num = 0;
                        if_over = true;
                        // The page is filed here only if every question already has an answer;
                        // otherwise the last answer click files it.
                        if (diagnoseSubmitListenSons != null && diagnoseSubmitListenSons.size() == option_num && !if_summit) {
                            diagnoseSubmitListen.setSon(diagnoseSubmitListenSons);
                            diagnoseSubmitListenList.add(diagnoseSubmitListen);
                            Log.e("listen_item", listen_item+"");
                            Log.e("diagnoseListenList", diagnoseListenList.size()+"");
                            // On the last page the player is released and every page's answers are
                            // sent together; earlier pages advance instead.
                            if (listen_item == diagnoseListenList.size() - 1) {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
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
                                }
                                mPlayState = false;
                                // Serializes the list of per-page records, each holding its
                                // parentid and its answers, into the data field of the submission.
                                String data = JSON.toJSON(diagnoseSubmitListenList).toString();
                                Log.e("提交听力诊断数据", data);
                                submitDiaAnswer(data);
                            } else {
                                // Set to 1 until playAudio on the next page replaces it with that
                                // page's question count after its 3-second wait.
                                option_num = 1;
                                // Waits half a second off the main thread, then delayHander stops
                                // the player and moves the pager.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                            delayHander.sendEmptyMessage(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pager adapter that inflates one page per passage and registers that page's views in the
     * activity's arrays so playback code can reach them by index.
     */
    class DgListenVPAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        private List<DiagnoseListen> datas;
        private MyListenAnswerAdaper myListenAnswerAdaper;
        private Context context;
        private MyListenAnswerAdaper myListenAnswerAdaper2;

        public DgListenVPAdapter(Context context, List<DiagnoseListen> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * With getItemPosition returning POSITION_NONE, notifyDataSetChanged rebuilds every page
         * from the new list.
         */
        public void refreshDatas(List<DiagnoseListen> datas) {
            this.datas = datas;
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

        /**
         * Only the page view is removed; the activity's arrays keep references to its widgets
         * until the position is instantiated again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Builds the page at position: stem player widgets, then one block per question with its
         * label, test point and answer list.
         */
        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View layout = layoutInflater.inflate(R.layout.item_diagnose_listen, null);
            final ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
            // Each widget is stored at the page's position so the handlers can find it later
            // through listen_item.
            imageViews[position] = play_main_iv;
            SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
            seekbars[position] = seekbar;
            ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
            progress_bars_[position] = progress_bar;
            TextView play_time = (TextView) layout.findViewById(R.id.play_time);
            play_times[position] = play_time;
            final LinearLayout options_ll = (LinearLayout) layout.findViewById(R.id.options_ll);
            final TextView view1 = (TextView) layout.findViewById(R.id.item_name_tv);
            // Pages without questions get no entries in option_play_ivs or option_play_tvs.
            if (datas.get(position).getSon() != null) {
                final List<DiagnoseListenSon> listenSons = datas.get(position).getSon();
                List<ImageView> option_play_iv_list = new ArrayList<>();
                List<TextView> option_play_tv_list = new ArrayList<>();
                for (int i = 0; i < listenSons.size(); i++) {
                    View option_layout = layoutInflater.inflate(R.layout.item_diagnose_lisen_op, null);
                    final ImageView option_play_iv = (ImageView) option_layout.findViewById(R.id.option_play_iv);
                    option_play_iv_list.add(option_play_iv);
                    final TextView option_play_tv = (TextView) option_layout.findViewById(R.id.option_play_tv);
                    option_play_tv_list.add(option_play_tv);
                    TextView text_point_tv = (TextView) option_layout.findViewById(R.id.text_point_tv);
                    // Strips brackets and quotes and turns commas into dots, so a stored list such
                    // as ["a","b"] is shown as a.b.
                    if (listenSons.get(i).getTest_point_name() != null) {
                        String t1 = listenSons.get(i).getTest_point_name().replace("[", "");
                        String t2 = t1.replace("]", "");
                        String t3 = t2.replace("\"", "");
                        String t4 = t3.replace(",", ".");
                        // The test point label is shown only when the question's test_point is not
                        // "0".
                        if (!listenSons.get(i).getTest_point().equals("0")) {
                            text_point_tv.setText("考核点：" + t4);
                        }
                    }
                    ListView listView = (ListView) option_layout.findViewById(R.id.answer_content_lv);
                    option_play_tv.setText("Question" + (i + 1));
                    // option_list is split on the pipe character; a list with one part or fewer
                    // shows no answer choices.
                    String[] answer = listenSons.get(i).getOption_list().split("\\|");
                    List<ListenAnswer> listenAnswers = new ArrayList<>();
                    if (answer != null && answer.length > 1) {
                        for (int j = 0; j < answer.length; j++) {
                            // Only even-indexed parts become answer rows, so "A.x|p|B.y|q" gives
                            // rows for "A.x" and "B.y".
                            if (j % 2 == 0) {
                                ListenAnswer la = new ListenAnswer();
                                la.setItem_id(listenSons.get(i).getItem_id());
                                la.setKeys(listenSons.get(i).getKeys());
                                // The option letter is the first character, or the second when the
                                // first is blank, followed by a closing parenthesis, as in A).
                                if (answer[j].substring(0, 1).trim().equals("")) {
                                    la.setOption_id(answer[j].substring(1, 2) + ")");
                                } else {
                                    la.setOption_id(answer[j].substring(0, 1) + ")");
                                }
                                // The option text is everything from index 2 on, so "A.apple"
                                // shows apple.
                                la.setOption_info(answer[j].substring(2, answer[j].length()));
                                la.setTest_point(listenSons.get(i).getTest_point());
                                listenAnswers.add(la);
                            }
                        }
                        myListenAnswerAdaper = new MyListenAnswerAdaper(listenAnswers, DiagnoseListenActivity.this);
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
                // Appended once per instantiated page, so the outer list index matches the page
                // only when pages are built in order.
                option_play_ivs.add(option_play_iv_list);
                option_play_tvs.add(option_play_tv_list);
                Log.e("++++adpter+++++",position+"=========");
            }

            // No page-change event fires for the initial page, so building page 0 starts its
            // audio.
            if (position == 0) {
                playAudio(0);
            }
            ((ViewPager) container).addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /***
     * 切换页面时重置作答状态并播放该页音频
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Also scrolls the page back to the top and creates a new submission record tagged with
         * this page's parentid, so answers from the previous page are not carried over.
         */
        @Override
        public void onPageSelected(int position) {
            scrollView.scrollTo(0, 0);
            Log.e("++++onPageSelected",position+"===========");
            if_over = false;
            listen_item = position;
            diagnoseSubmitListen = new DiagnoseSubmitListen();
            diagnoseSubmitListen.setParentid(diagnoseListenList.get(listen_item).getParentid());
            diagnoseSubmitListenSons = new ArrayList<>();
            playAudio(listen_item);//重新播放

        }
    }

    /**
     * Bound to both cancel views, but only cancel_ll opens the exit dialog.
     */
    @OnClick({R.id.cancel_ll, R.id.cancel_rl})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                cancelCenter();
                break;
        }
    }

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Requests the first round of listening items; a wait dialog stays up until the request ends.
     */
    void getListenItemList() {
        dialog = showWaitDialog("", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("band", "1");
        requestParams.addBodyParameter("func", "getListenItemList");
        requestParams.addBodyParameter("num", "10");
        // r is a random number below 1000 and date the current time in ms; passwordCode is
        // computed from both by HttpUtils.MakeCode.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam-app.example//item.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A flag of -1 marks an error whose text is in err and is shown as a toast.
                if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    Log.e("获取诊断听力结果", responseInfo.result);
                    // A missing, empty or [] data field leaves the screen without pages and shows
                    // nothing.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("") && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        diagnoseListenList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), DiagnoseListen.class);
                        if (diagnoseListenList != null && diagnoseListenList.size() > 0) {
                            initData(diagnoseListenList);
                        } else {
                            ToastMaker.showShortToast("数据初始化错误请稍后再试");
                        }
                    }

                }

            }

            @Override
            public void onFailure(HttpException error, String message) {
                dialog.dismiss();
            }

        });
    }

    /**
     * Moves to the next page after a page is filed; it runs on the main thread because it touches
     * the player and the pager.
     */
    private Handler delayHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The player is released only if still playing; otherwise it is kept and reset by
                // the next load.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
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
                }
                mPlayState = false;
                // The label shows listen_item + 1 out of 9 in the first round and out of 4 in the
                // second.
                if (if_second) {
                    main_vp.setCurrentItem(listen_item + 1);
                    page_tv.setText((listen_item + 1) + "/4");
                } else {
                    main_vp.setCurrentItem(listen_item + 1);
                    page_tv.setText((listen_item + 1) + "/9");
                }
            }
        }
    };

    /**
     * Stops every audio source and timer so no callback runs after the activity is gone, then
     * releases the wake lock.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("DiagnoseListenActivity", "66666666666666666666onDestroy");
        if_can_paly = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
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
        // Cancels the progress timer; the field is set to null, so initData would skip scheduling
        // afterwards.
        mTimer.cancel();
        mTimer = null;
        uiHandle.removeMessages(1);
        m_wklk.release();
    }

    /**
     * Lets the screen dim and sleep while the activity is in the background; onResume takes the
     * lock again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("DiagnoseListenActivity", "66666666666666666666onPause");
        m_wklk.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("DiagnoseListenActivity", "66666666666666666666onResume");
        m_wklk.acquire();
    }

    /**
     * Sends all answers and the elapsed seconds; the reply either starts a second round or carries
     * the final report.
     */
    void submitDiaAnswer(String data) {
        uiHandle.removeMessages(1);
        dialog = showWaitDialog("数据提交中", true, null);
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "submitDiaAnswer");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        // report_id is set only by a previous reply, so it is included only in the second-round
        // submission.
        if (report_id != null && !report_id.equals("")) {
            params.addBodyParameter("report_id", report_id);
        }
        // timeUsedInsec is not reset between rounds, so a second submission carries the seconds of
        // both rounds.
        params.addBodyParameter("time_exp", timeUsedInsec + "");
        params.addBodyParameter("data", data);
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", time + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam-app.example/item.php", params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("诊断听力提交返回结果", responseInfo.result);
                // Marks the answers as sent before reading the reply, blocking another submission
                // until a second round clears it.
                if_summit = true;
                dialog.dismiss();
                if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                } else {
                    // A reply with report_id means a second round: its data holds the new
                    // passages, and all per-page state resets before initData rebuilds the pager.
                    if (JSON.parseObject(responseInfo.result).get("report_id") != null) {
                        ToastMaker.showLongToast("哎呦，看来听力功力不错嘛！烤鱿鱼只能再放4道大显深厚内功的题了，继续挑战吧！");
                        report_id = JSON.parseObject(responseInfo.result).get("report_id").toString();
                        // Clears the list the old adapter still holds before the field is pointed
                        // at the new list.
                        diagnoseListenList.clear();
                        diagnoseListenList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), DiagnoseListen.class);
                        if (diagnoseListenList != null && diagnoseListenList.size() > 0) {
                            if_second = true;
                            listen_item = 0;
                            if_over = false;
                            if_play_option = false;
                            now_play_option_num = 0;
                            if_summit = false;
                            initData(diagnoseListenList);
                        }
                    } else {
                        // Otherwise the data is the report; it is saved with SharedUtils and the
                        // report screen replaces this one.
                        SharedUtils.putDLReport(DiagnoseListenActivity.this, JSON.parseObject(responseInfo.result).get("data").toString());
                        Intent intent = new Intent(DiagnoseListenActivity.this, DLReportHomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String message) {
                dialog.dismiss();
                ToastMaker.showShortToast(message);
            }

        });
    }

    @Override
    public void onBackPressed() {
        cancelCenter();
    }

    /**
     * Answer list for one question; it shows one checked radio button and records the chosen
     * option into the current page's answers.
     */
    class MyListenAnswerAdaper extends SimpleBaseAdapter {

        /**
         * Checked state per row position; every row starts unchecked and a click leaves only one
         * row true.
         */
        private HashMap<Integer, Boolean> isSelected = new HashMap<>();

        public MyListenAnswerAdaper(List<ListenAnswer> answerList, Context context) {
            super(context, answerList);
            //默认全不选
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    isSelected.put(i, false);
                }
            }

        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;

            // The row position is stored on tv_name so the click handler reads the row it belongs
            // to even when the view is recycled.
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
            final Viewholder finalViewholder = viewholder;
            finalViewholder.item_listen_ll.setSelected(false);
            finalViewholder.item_listen_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        //把之前的选择项变为默认
                        for (int i = 0; i < datas.size(); i++) {
                            // Clears every earlier choice in this question before marking the new
                            // one.
                            if (isSelected.get(i)) {
                                isSelected.put(i, false);
                            }
                        }
                    // Redraws the rows so each radio button takes its state from isSelected.
                    notifyDataSetChanged();
                        finalViewholder.item_listen_ll.setSelected(true);
                        //设置当前点击状态
                        int pos = (int) finalViewholder.tv_name.getTag();
                        // The position read back from the tag decides which row becomes the stored
                        // choice.
                        isSelected.put(pos, true);

                        // Each click builds an answer record for this question holding the chosen
                        // letter and its test point.
                        DiagnoseSubmitListenSon diagnoseSubmitListenSon = new DiagnoseSubmitListenSon();
                        diagnoseSubmitListenSon.setItem_id(((ListenAnswer) datas.get(pos)).getItem_id());
                        diagnoseSubmitListenSon.setSelect(((ListenAnswer) datas.get(pos)).getOption_id().substring(0, 1));
                        diagnoseSubmitListenSon.setTest_point(((ListenAnswer) datas.get(pos)).getTest_point());
                        // The first character of option_id is compared with keys: choosing B) when
                        // keys is "B" stores answer 1, otherwise 0.
                        if (((ListenAnswer) datas.get(pos)).getOption_id().substring(0, 1).equals(((ListenAnswer) datas.get(pos)).getKeys())) {
                            diagnoseSubmitListenSon.setAnswer("1");
                        } else {
                            diagnoseSubmitListenSon.setAnswer("0");
                        }
                        // Any earlier answer with the same item_id is removed first, so the list
                        // holds one answer per question and its size counts questions answered.
                        if (diagnoseSubmitListenSons.size() > 0) {
                            for (int k = 0; k < diagnoseSubmitListenSons.size(); k++) {
                                if (diagnoseSubmitListenSons.get(k).getItem_id().equals(diagnoseSubmitListenSon.getItem_id())) {
                                    diagnoseSubmitListenSons.remove(k);
                                }
                            }
                            diagnoseSubmitListenSons.add(diagnoseSubmitListenSon);
                        } else {
                            diagnoseSubmitListenSons.add(diagnoseSubmitListenSon);
                        }
                        // Files the page only after its audio has ended (if_over) and every
                        // question is answered, the same condition playOptions checks when the
                        // last clip ends.
                        if (if_over && diagnoseSubmitListenSons != null && diagnoseSubmitListenSons.size() == option_num && !if_summit) {
                            diagnoseSubmitListen.setSon(diagnoseSubmitListenSons);
                            diagnoseSubmitListenList.add(diagnoseSubmitListen);
                            // Same ending as in playOptions: the last page submits all answers,
                            // any other page advances after half a second.
                            if (listen_item == diagnoseListenList.size() - 1) {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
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
                                }
                                mPlayState = false;
                                String data = JSON.toJSON(diagnoseSubmitListenList).toString();
                                Log.e("提交听力诊断数据", data);
                                submitDiaAnswer(data);
                            } else {
                                option_num = 1;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);

                                            delayHander.sendEmptyMessage(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }

                }
            });
            // The radio button reflects isSelected, so recycled rows show the right state after
            // notifyDataSetChanged.
            viewholder.rb.setChecked(isSelected.get(position));
            return convertView;
        }

        /**
         * Holds a row's radio button, option text and clickable container, found once per inflated
         * view.
         */
        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout item_listen_ll;
            public Viewholder(View view) {
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                item_listen_ll = (LinearLayout) view.findViewById(R.id.item_listen_ll);
            }
        }

    }



    /**
     * Asks before leaving the test; only the confirming choice stops the audio and closes the
     * screen.
     */
    void cancelCenter() {
        BaseDialog.getDialog(this, "亲爱的同学真的不想测测自己的level吗", null, null, "残忍退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cleared before releasing the player so pending load messages and
                        // question timers do nothing afterwards.
                        if_can_paly = false;
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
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
                        // Closing the activity leads to onDestroy, which also stops the timers and
                        // releases the wake lock.
                        finish();
                    }
                }, "继续诊断", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).show();

    }
}
