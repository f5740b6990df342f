/*
 * Loads the user's paged list of wrongly answered vocabulary items from a POST endpoint and shows
 * each item as a page in a ViewPager, with audio playback, choice or fill-in exercises, a word
 * card, and controls to step between items or remove one. getErrorListData fetches a server page:
 * the first page goes to initData, which sizes the per-item view arrays and installs the adapter,
 * while later pages are appended and the arrays are recreated. The adapter's instantiateItem fills
 * those arrays by position. playAudio asks AsyncFileLoader for the clip, and MyLoadHandler
 * receives the stream and drives one shared MediaPlayer. A Timer posts a tick every 500 ms to
 * handleProgress, which updates the current page's seek bar and time text. listen_item_ holds the
 * selected page index, and the player code, button handlers and removal logic all read it.
 */
package com.brineria.kaouyu.activity.self.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.brineria.kaouyu.entity.ErrorWords;
import com.brineria.kaouyu.entity.ListenAnswer;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ExpandableTextView;
import com.brineria.kaouyu.view.FlowLayout;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Per-item views (play icon, progress bar, seek bar, time text, buttons) are kept in arrays
 * indexed by page position so that the player callbacks and the timer can reach the current page's
 * widgets through listen_item_.
 */
public class ErrorsWordsActivity extends BaseActivity {
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.remove_ll)
    private LinearLayout remove_ll;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    private ImListenVPAdapter imListenVPAdapter;
    /**
     * Set to true after the first answer tap on a choice list, which blocks further taps; cleared
     * on page change, on a successful load and on removal, so each page visit allows one answer.
     */
    private Boolean if_click = false;
    /**
     * Stays null until the first server page arrives; the per-item arrays are sized to its length
     * whenever they are rebuilt.
     */
    private List<ErrorWords> errorWordsList = null;
    private String unionid;
    private String timeUsed;
    private int timeUsedInsec;
    /**
     * Total item count taken from the response's "sum" field; it is the denominator of the page
     * indicator and drops by one on each successful removal.
     */
    private int SumNum;
    private int option_num;
    private Button[] bt4s_;
    private Button[] bt5s_;
    private Button[] bt6s_;
    private Button[] tips_tbs;
    /**
     * Scheduled once in initData and cancelled and nulled in onDestroy.
     */
    private Timer mTimer = new Timer();
    private List<List<TextView>> option_play_tvs;
    private List<List<ImageView>> option_play_ivs;
    private Boolean if_play_option = false;
    private int now_play_option_num = 0;
    /**
     * True from onPrepared until completion or a manual stop; playAudio returns early while it is
     * set, so a new request cannot interrupt running playback.
     */
    private boolean mPlayState = false;
    /**
     * Stream of the clip currently handed to the player; it is closed on completion, manual stop,
     * back press or a failed setDataSource.
     */
    private FileInputStream fileInputStream = null;
    private int temp_repeat = 0;
    /**
     * Number of server pages, read from the response's "pageNum" field; compared with page_Num to
     * decide whether another page can be fetched.
     */
    private Integer SumPageNum = 1;
    /**
     * Index of the last server page appended; getErrorListData updates it only for pages after the
     * first.
     */
    private Integer page_Num = 1;
    /**
     * Created on the main thread, so ticks from mTimerTask's background thread are handled here
     * where views may be touched.
     */
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips the tick when nothing is playing, when the current page has no seek bar
            // (choice-only pages never fill seekbars_), or while the user is dragging the bar.
            if (mediaPlayer_ == null || !mediaPlayer_.isPlaying() || seekbars_[listen_item_] == null || seekbars_[listen_item_].isPressed()) {
                return;
            }
            int position = mediaPlayer_.getCurrentPosition();
            int duration = mediaPlayer_.getDuration();

            // A zero duration would divide by zero below, and a clip whose length is unknown may
            // report a negative one, so both cases are skipped.
            if (duration > 0) {
                // Shows whole seconds, e.g. position 12500 ms of 30000 ms gives "12/30(s)".
                play_times_[listen_item_].setText(position / 1000 + "/" + duration / 1000 + "(s)");

                // Scales the position to the bar's range: with max 100, 100 * 12500 / 30000 = 41.
                long pos = seekbars_[listen_item_].getMax() * position / duration;
                seekbars_[listen_item_].setProgress((int) pos);
            }
        }
    };
    /**
     * One player for the whole activity; null while idle, created or reset by MyLoadHandler and
     * released on completion or on any manual stop.
     */
    private MediaPlayer mediaPlayer_;
    private ProgressBar[] progress_bars_;
    private SeekBar[] seekbars_;
    private TextView[] play_times_;
    /**
     * Position of the selected page; every player callback, button handler and the removal code
     * act on this index, not on the position a view was built for.
     */
    public int listen_item_;
    /**
     * Lets the first page's automatic playback in instantiateItem run only once per load;
     * getErrorListData resets it before new data is shown.
     */
    private Boolean if_play = false;
    /**
     * A TimerTask can be scheduled only once, so this guard keeps initData from scheduling
     * mTimerTask again when the first page is reloaded.
     */
    private Boolean if_start = false;
    private ImageView[] play_main_ivs_;
    private MyLoadHandler myLoadHandler;

    /**
     * Called only for server page 1. It replaces the list, creates a loader handler and the
     * per-item arrays at the list's size, and installs a new adapter and page listener before the
     * pager builds any page.
     */
    public void initData(List<ErrorWords> errorWordsList) {
        this.errorWordsList = errorWordsList;
        myLoadHandler = new MyLoadHandler(this.errorWordsList);
        play_main_ivs_ = new ImageView[this.errorWordsList.size()];
        progress_bars_ = new ProgressBar[this.errorWordsList.size()];
        seekbars_ = new SeekBar[this.errorWordsList.size()];
        play_times_ = new TextView[this.errorWordsList.size()];
        bt4s_ = new Button[this.errorWordsList.size()];
        bt5s_ = new Button[this.errorWordsList.size()];
        bt6s_ = new Button[this.errorWordsList.size()];
        tips_tbs = new Button[this.errorWordsList.size()];
        // The arrays must exist before the adapter is set, because instantiateItem writes into
        // them by position as soon as the pager lays out pages.
        imListenVPAdapter = new ImListenVPAdapter(getApplicationContext(), this.errorWordsList);
        main_vp.setAdapter(imListenVPAdapter);
        main_vp.setOnPageChangeListener(new MyPageChangeListener());
        // With a limit of 1 the pager keeps the neighbours of the current page built, so the
        // arrays can hold views for up to three pages; destroyItem does not clear entries for
        // removed pages.
        main_vp.setOffscreenPageLimit(1);
        // Starts the indicator at the first item over the server total, e.g. "1/15".
        page_tv.setText("1/" + SumNum);
        if (!if_start) {
            if_start = true;
            if (mTimer != null) {
                // No initial delay, then one tick every 500 ms for the life of the activity.
                mTimer.schedule(mTimerTask, 0, 500);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error_wl;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        left_title_tv.setText("错题本");

        // Requests the first server page; everything else starts from its response.
        getErrorListData(page_Num);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "onResume");
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops new ticks, and removing queued messages keeps a pending tick
        // from running handleProgress after destruction.
        mTimer.cancel();
        mTimer = null;
        handleProgress.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick({R.id.cancel_ll, R.id.remove_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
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
                    mPlayState = false;
                }
                finish();
                break;
            case R.id.remove_ll:
                cancel();
                break;

        }
    }

    /**
     * Shows a confirm/cancel dialog. On confirm it stops playback and sends the current item's id
     * to cancelErrorList; Integer.parseInt throws NumberFormatException if the id is not a decimal
     * integer.
     */
    void cancel() {
        BaseDialog.getDialog(ErrorsWordsActivity.this, "确定要移除本题吗？", null, null, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Playback is stopped before removal because the page it belongs to is about to
                // leave the list.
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
                    mPlayState = false;
                }
                // Guards against a missing list, a stale index past the end, or a null entry
                // before reading the id.
                if ((errorWordsList != null) && (listen_item_ < errorWordsList.size()) && (errorWordsList.get(listen_item_) != null)) {
                    cancelErrorList(Integer.parseInt(errorWordsList.get(listen_item_).getId()));
                }
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Starts loading the clip for item num. The guard proceeds only when nothing is playing and
     * the current item is not subtype "4" with format "1" (the text-only choice pages); e.g.
     * subtype "2", format "2" plays, while subtype "4", format "1" returns at once.
     */
    void playAudio(int num) {
        final String url;
        // The type check reads listen_item_, not num; the two are equal when called from the page
        // listener and the replay buttons, and both are 0 during the first-page autoplay.
        if (!(!mPlayState && (!errorWordsList.get(listen_item_).getItem_subtype().equals("4") || !errorWordsList.get(listen_item_).getItem_format().equals("1")))) {
            return;
        }
        // The clip address is the audio base path followed by the item id and ".mp3".
        url = "http://audio.quizsource.example/item/audio/" + errorWordsList.get(num).getItem_id() + ".mp3";
        // The loader reports back through myLoadHandler: what 0 with a FileInputStream in obj on
        // success, any other value on failure.
        AsyncFileLoader.getInstance(getApplicationContext()).loadFiles(url, myLoadHandler);
    }

    /**
     * Receives the loader's result and plays the stream on the shared player, switching the page's
     * controls while a clip is running.
     */
    class MyLoadHandler extends Handler {
        private List<ErrorWords> errorWordsList;

        public MyLoadHandler(List<ErrorWords> errorWordsList) {
            this.errorWordsList = errorWordsList;
        }

        public MyLoadHandler(Looper looper) {
            super(looper);
        }

        /**
         * On success it reuses or creates the player, points it at the file descriptor and
         * prepares asynchronously; playback and button locking happen in onPrepared and unlock in
         * onCompletion.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                fileInputStream = (FileInputStream) msg.obj;
                // A released player is null and needs a new instance; an existing one is reset to
                // the idle state, because setDataSource is only accepted there.
                if (mediaPlayer_ == null) {
                    mediaPlayer_ = new MediaPlayer();
                    mediaPlayer_.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Resetting puts the player back in idle after an error; returning
                            // false tells MediaPlayer the error was not handled, so the completion
                            // listener is also called.
                            mediaPlayer_.reset();
                            return false;
                        }
                    });
                } else {
                    mediaPlayer_.reset();
                }
                try {
                    Log.e("bbbbbbbbbbbbbb", fileInputStream.getFD().toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Must be set before preparation for the stream type to take effect.
                mediaPlayer_.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // Uses the descriptor of the opened file, so the stream has to stay open until
                    // playback finishes; onCompletion closes it.
                    mediaPlayer_.setDataSource(fileInputStream.getFD());
                    mediaPlayer_.prepareAsync();
                    mediaPlayer_.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Once ready, playback starts and mPlayState blocks further playAudio
                            // calls until completion or a manual stop.
                            mediaPlayer_.start();
                            mPlayState = true;
                            // Only audio pages fill progress_bars_, so the null check limits the
                            // spinner, play icon and replay button changes to those pages.
                            if (progress_bars_[listen_item_] != null) {
                                progress_bars_[listen_item_].setVisibility(View.GONE);
                                play_main_ivs_[listen_item_].setSelected(true);

                                bt4s_[listen_item_].setClickable(false);
                                bt4s_[listen_item_].setBackgroundResource(R.drawable.bt_com_white_press);
                            }
                            // Previous and next are disabled during playback on every page type;
                            // they are re-enabled in onCompletion or stay disabled if playback is
                            // stopped by hand.
                            bt5s_[listen_item_].setClickable(false);
                            bt5s_[listen_item_].setBackgroundResource(R.drawable.bt_com_white_press);
                            bt6s_[listen_item_].setClickable(false);
                            bt6s_[listen_item_].setBackgroundResource(R.drawable.bt_com_white_press);
                        }
                    });
                    mediaPlayer_.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Closes the clip stream, resets the play icon and releases the
                            // player; nulling it makes the next playAudio build a fresh instance.
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (play_main_ivs_[listen_item_] != null) {
                                play_main_ivs_[listen_item_].setSelected(false);
                            }
                            mediaPlayer_.stop();
                            mediaPlayer_.release();
                            mediaPlayer_ = null;
                            mPlayState = false;

                            // Restores the replay, previous and next buttons to clickable with
                            // their normal background.
                            if (bt4s_[listen_item_] != null) {
                                bt4s_[listen_item_].setClickable(true);
                                bt4s_[listen_item_].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                            }
                            bt5s_[listen_item_].setClickable(true);
                            bt5s_[listen_item_].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                            bt6s_[listen_item_].setClickable(true);
                            bt6s_[listen_item_].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                        }
                    });
                } catch (IOException e1) {
                    // If the descriptor cannot be set, the stream is closed and a failure toast is
                    // shown; the player stays in idle with no data source.
                    e1.printStackTrace();
                    try {
                        fileInputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    ToastMaker.showShortToast("加载语音失败");
                }
            } else {
                ToastMaker.showShortToast("加载语音失败");
            }
        }
    }

    /**
     * Runs on the Timer's own thread and only posts an empty message, so all view work happens in
     * handleProgress on the main thread.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            handleProgress.sendEmptyMessage(0);
        }
    };

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if_click = false;
            // ScrollView clamps scroll offsets to its content, so a negative y lands at the top.
            scrollView.scrollTo(0, -100);
            listen_item_ = position;
            page_tv.setText(listen_item_ + 1 + "/" + SumNum);
            Log.e("dasfsdddddddddddddd", "ddddddddd" + listen_item_);
            // The first item has no previous item, so its previous button is hidden.
            if (listen_item_ == 0) {
                bt5s_[listen_item_].setVisibility(View.GONE);
            }
            // Starts playback for every page type except subtype "4" with format "1", the same
            // rule playAudio checks.
            if (!errorWordsList.get(listen_item_).getItem_subtype().equals("4") || !errorWordsList.get(listen_item_).getItem_format().equals("1")) {
                playAudio(listen_item_);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Builds one page per item, choosing the layout by subtype and format: "1"/"1" audio with
     * choices, "2"/"2" audio with fill-in blanks, "4"/"1" text stem with choices; all three then
     * get the same word card and navigation buttons.
     */
    class ImListenVPAdapter extends PagerAdapter {
        private Context context;
        private List<ErrorWords> datas;
        private LayoutInflater layoutInflater;

        public ImListenVPAdapter(Context context, List<ErrorWords> errorWordsList) {
            this.datas = errorWordsList;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Together with getItemPosition returning POSITION_NONE, notifying causes every built page
         * to be destroyed and rebuilt, which refills the per-position arrays after they have been
         * recreated or the list has shrunk.
         */
        public void refreshDatas(List<ErrorWords> errorWordsList) {
            this.datas = errorWordsList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            Log.e("ImListenVPAdapter", "instantiateItem" + position);
            if (datas.get(position).getItem_subtype().equals("1") && datas.get(position).getItem_format().equals("1")) {
                layout = layoutInflater.inflate(R.layout.item_error_words_p3_1, null);
                LinearLayout options_ll = (LinearLayout) layout.findViewById(R.id.options_ll);

                //播放
                ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
                play_main_ivs_[position] = play_main_iv;

                ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
                progress_bars_[position] = progress_bar;
                SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
                seekbars_[position] = seekbar;
                TextView play_time = (TextView) layout.findViewById(R.id.play_time);
                play_times_[position] = play_time;

                View option_layout = layoutInflater.inflate(R.layout.item_diagnose_lisen_op, null);
                RelativeLayout option_title_rl = (RelativeLayout) option_layout.findViewById(R.id.option_title_rl);
                option_title_rl.setVisibility(View.GONE);
                ListView listView = (ListView) option_layout.findViewById(R.id.answer_content_lv);
                // Options are separated by "|" and only entries at even indexes are used, e.g.
                // "A)cat|x|B)dog|y" yields "A)cat" and "B)dog"; a list with a single entry
                // produces no option rows.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ListenAnswer> listenAnswers = new ArrayList<>();
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if ((j % 2) == 0) {
                            if ((answer[j] != null) && (!answer[j].equals(""))) {
                                ListenAnswer la = new ListenAnswer();
                                la.setItem_id(datas.get(position).getItem_id());
                                la.setKeys(datas.get(position).getKeys());
                                // Three forms are accepted: "A)cat" gives id "A)" and text "cat";
                                // a leading space as in " C.pear" gives id "C)" and text from
                                // index 3, "pear"; otherwise "B. pear" gives id "B)" and text
                                // "pear". Each non-empty entry needs at least two characters, or
                                // three for the latter forms, or substring throws.
                                if ((answer[j].substring(0, 2).contains(")"))) {
                                    la.setOption_id(answer[j].substring(0, 2));
                                    la.setOption_info(answer[j].substring(2, answer[j].length()));
                                } else if ((answer[j].substring(0, 1).equals(" "))) {
                                    la.setOption_id(answer[j].substring(1, 2) + ")");
                                    la.setOption_info(answer[j].substring(3, answer[j].length()));
                                } else {
                                    if (!answer[j].substring(0, 1).equals(" ")) {
                                        la.setOption_id(answer[j].substring(0, 1) + ")");
                                        la.setOption_info(answer[j].substring(3, answer[j].length()));
                                    }
                                }
                                listenAnswers.add(la);
                            }

                        }
                    }
                    MyListenAnswerAdaper myListenAnswerAdaper = new MyListenAnswerAdaper(listenAnswers, ErrorsWordsActivity.this);
                    listView.setAdapter(myListenAnswerAdaper);
                    AppUtils.setListViewHeightBasedOnChildren(listView);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    });
                }
                options_ll.addView(option_layout);


                Button bt4 = (Button) layout.findViewById(R.id.bt4);
                bt4.setVisibility(View.VISIBLE);
                bt4s_[position] = bt4;
                // Replay stops any running clip and plays the selected page's audio again; it acts
                // on listen_item_, which matches this page whenever it is the visible one.
                bt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                            mPlayState = false;
                        }
                        playAudio(listen_item_);
                    }
                });

            } else if (datas.get(position).getItem_subtype().equals("2") && datas.get(position).getItem_format().equals("2")) {
                layout = layoutInflater.inflate(R.layout.item_error_words_p3_2, null);
                //播放
                ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
                play_main_ivs_[position] = play_main_iv;

                ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
                progress_bars_[position] = progress_bar;
                SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
                seekbars_[position] = seekbar;
                TextView play_time = (TextView) layout.findViewById(R.id.play_time);
                play_times_[position] = play_time;

                FlowLayout mFlowLayout = (FlowLayout) layout.findViewById(R.id.id_flowlayout);

                String stem_str = datas.get(position).getStem_text();
                // Padding blanks with spaces lets the split isolate them, e.g. "I ___ it." and
                // "I___it." both become the tokens "I", "___", "it.".
                if (stem_str.contains("___")) {
                    stem_str = stem_str.replace("___", " ___ ");
                }
                String[] mVals = stem_str.trim().split(" +");
                // Word tokens become plain text views in the flow layout, and each blank becomes
                // an input field, so the sentence keeps its word order.
                for (final String mVal : mVals) {
                    if (!(mVal.equals("___")) && !(mVal.equals("___,"))) {
                        TextView tv = (TextView) layoutInflater.inflate(R.layout.tv, mFlowLayout, false);
                        tv.setText(mVal);
                        mFlowLayout.addView(tv);
                    } else {
                        final EditText tv = (EditText) layoutInflater.inflate(R.layout.eidt_tv, mFlowLayout, false);
                        tv.setSelection(0);
                        // Input is capped at the key's length, so a blank cannot take more
                        // characters than the answer.
                        tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(datas.get(position).getKeys().length())});
                        tv.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Any edit first resets the text to the neutral colour, clearing
                                // an earlier right or wrong mark.
                                tv.setTextColor(Color.parseColor("#4E4E50"));
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                Editable editable = tv.getText();
                                int len = editable.length();
                                // The answer is judged only once the length equals the key; the
                                // input is lowercased before comparing with the key, and the text
                                // gets one colour for a match and another otherwise. Every blank
                                // on a page is checked against the same key.
                                if (len == datas.get(position).getKeys().length()) {
                                    if (editable.toString().toLowerCase().equals(datas.get(position).getKeys())) {
                                        tv.setTextColor(Color.parseColor("#00FFFF"));
                                    } else {
                                        tv.setTextColor(Color.parseColor("#FFB6C1"));
                                    }
                                }
                            }
                        });
                        mFlowLayout.addView(tv);

                    }
                }
                Button bt4 = (Button) layout.findViewById(R.id.bt4);
                bt4.setVisibility(View.VISIBLE);
                bt4s_[position] = bt4;
                bt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                            mPlayState = false;
                        }
                        playAudio(listen_item_);
                    }
                });

            } else if (datas.get(position).getItem_subtype().equals("4") && datas.get(position).getItem_format().equals("1")) {
                layout = layoutInflater.inflate(R.layout.item_error_words_p3_4, null);
                TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
                stem_text.setText(datas.get(position).getStem_text());
                LinearLayout options_ll = (LinearLayout) layout.findViewById(R.id.options_ll);
                View option_layout = layoutInflater.inflate(R.layout.item_diagnose_lisen_op, null);
                RelativeLayout option_title_rl = (RelativeLayout) option_layout.findViewById(R.id.option_title_rl);
                option_title_rl.setVisibility(View.GONE);
                ListView listView = (ListView) option_layout.findViewById(R.id.answer_content_lv);
                // Options are parsed with the same even-index and prefix rules as the audio choice
                // page.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ListenAnswer> listenAnswers = new ArrayList<>();
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if ((j % 2) == 0) {
                            if ((answer[j] != null) && (!answer[j].equals(""))) {
                                ListenAnswer la = new ListenAnswer();
                                la.setItem_id(datas.get(position).getItem_id());
                                la.setKeys(datas.get(position).getKeys());
                                if ((answer[j].substring(0, 2).contains(")"))) {
                                    la.setOption_id(answer[j].substring(0, 2));
                                    la.setOption_info(answer[j].substring(2, answer[j].length()));
                                } else if ((answer[j].substring(0, 1).equals(" "))) {
                                    la.setOption_id(answer[j].substring(1, 2) + ")");
                                    la.setOption_info(answer[j].substring(3, answer[j].length()));
                                } else {
                                    if (!answer[j].substring(0, 1).equals(" ")) {
                                        la.setOption_id(answer[j].substring(0, 1) + ")");
                                        la.setOption_info(answer[j].substring(3, answer[j].length()));
                                    }
                                }
                                listenAnswers.add(la);
                            }
                        }
                    }
                    MyListenAnswerAdaper myListenAnswerAdaper = new MyListenAnswerAdaper(listenAnswers, ErrorsWordsActivity.this);
                    listView.setAdapter(myListenAnswerAdaper);
                    AppUtils.setListViewHeightBasedOnChildren(listView);
                }
                options_ll.addView(option_layout);
            }
            // Word card text: the word, its US pronunciation in brackets, the definitions with
            // "##" removed and joined with no separator, then each example sentence in English
            // followed by its Chinese line.
            StringBuilder sb = new StringBuilder();
            sb.append(datas.get(position).getWordBase().getWord());
            sb.append("   [").append(datas.get(position).getWordBase().getPron_us()).append("]").append("\n");
            sb.append("\n");
            String[] def_cns = datas.get(position).getWordBase().getDef_cn().split("\\|");
            if (def_cns.length > 0) {
                for (String def_cn : def_cns) {
                    if (!def_cn.equals("")) {
                        sb.append(def_cn.replace("##", ""));
                    }
                }
                sb.append("\n");
            }
            sb.append("\n");

            sb.append("例句：");
            sb.append("\n");

            // Items without examples still get the heading, just with nothing under it.
            if (datas.get(position).getWordBase().getExpl() != null && datas.get(position).getWordBase().getExpl().size() > 0) {
                for (int i = 0; i < datas.get(position).getWordBase().getExpl().size(); i++) {
                    sb.append(datas.get(position).getWordBase().getExpl().get(i).getExpl_en()).append("\n");
                    sb.append(datas.get(position).getWordBase().getExpl().get(i).getExpl_cn()).append("\n");
                    sb.append("\n");
                }
            }
            assert layout != null;
            ExpandableTextView expTv1 = (ExpandableTextView) layout.findViewById(R.id.expand_text_view);
            expTv1.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                }
            });
            expTv1.setText(sb.toString());

            // Previous stops playback and moves back one item; setCurrentItem triggers
            // onPageSelected, which updates listen_item_ and the indicator before the next line
            // runs.
            Button bt5 = (Button) layout.findViewById(R.id.bt5);
            bt5s_[position] = bt5;
            bt5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                        mPlayState = false;
                    }

                    // On the first item nothing moves.
                    if (listen_item_ != 0) {
                        main_vp.setCurrentItem(listen_item_ - 1);
                        page_tv.setText(listen_item_ + 1 + "/" + SumNum);
                    }
                }
            });
            // Next stops playback and moves forward; on the last loaded item it fetches the
            // following server page if one exists, otherwise it shows a no-more-data toast.
            Button bt6 = (Button) layout.findViewById(R.id.bt6);
            bt6s_[position] = bt6;
            bt6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("dddddddddddddd", listen_item_ + "----------------------");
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
                        mPlayState = false;
                    }
                    if (listen_item_ != errorWordsList.size() - 1) {
                        main_vp.setCurrentItem(listen_item_ + 1);
                        page_tv.setText(listen_item_ + 1 + "/" + SumNum);
                    } else {
                        if (page_Num < SumPageNum) {
                            getErrorListData(page_Num + 1);
                        } else {
                            ToastMaker.showShortToast("没有更多数据了哦");
                        }
                    }
                }
            });
            container.addView(layout);
            // Position 0 is built at startup and after each first-page load, so the first item
            // starts playing without a page change, guarded by if_play, and its previous button is
            // hidden.
            if (position == 0) {
                if (!if_play) {
                    if_play = true;
                    playAudio(0);
                    bt5s_[0].setVisibility(View.GONE);
                }
            }
            return layout;
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
         * keeping stale views for shifted items.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        if (mediaPlayer_ != null) {
            if (mediaPlayer_.isPlaying()) {
                mediaPlayer_.stop();
            }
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
        finish();
    }

    /**
     * Posts a page request with the user's unionid, the function name, the page number, a random r
     * from 0 to 999, the current millisecond time and a passwordCode derived from r and that time
     * by HttpUtils.MakeCode.
     */
    void getErrorListData(final Integer pageNum) {
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrorListData");
        requestParams.addBodyParameter("page", pageNum + "");
        // Math.random() is below 1, so the cast gives 0 through 999.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizapp.example/voc.php?", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response's "flag" must be present as an integer, or the unboxing cast
                // throws; -1 means an error, whose "err" text is shown.
                if ((int) JSON.parseObject(responseInfo.result).get("flag") == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                } else {
                    // Both a missing and an empty "data" value count as no data.
                    if (JSON.parseObject(responseInfo.result).get("data") == null || JSON.parseObject(responseInfo.result).get("data").equals("")) {
                        ToastMaker.showShortToast("没有数据哦");
                    } else {
                        if_play = false;
                        if_click = false;
                        // "pageNum" and "sum" are optional; when absent the previous SumPageNum
                        // and SumNum stay.
                        if (JSON.parseObject(responseInfo.result).get("pageNum") != null) {
                            SumPageNum = Integer.parseInt(JSON.parseObject(responseInfo.result).get("pageNum").toString());
                        }
                        if (JSON.parseObject(responseInfo.result).get("sum") != null) {
                            SumNum = Integer.parseInt(JSON.parseObject(responseInfo.result).get("sum").toString());
                        }

                        JSON.parseObject(responseInfo.result).get("data").toString();
                        Log.e("--词汇getErrorList--", JSON.parseObject(responseInfo.result).get("data").toString());
                        List<ErrorWords> errorWordsList1 = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ErrorWords.class);


                        if (errorWordsList1 != null && errorWordsList1.size() > 0) {
                            // Page 1 replaces everything through initData; later pages are
                            // appended to the existing list and the arrays are recreated at the
                            // new size, dropping old view references, before refreshDatas rebuilds
                            // every page to fill them again.
                            if (pageNum == 1) {
                                initData(errorWordsList1);
                            } else {
                                page_Num = pageNum;
                                errorWordsList.addAll(errorWordsList1);
                                myLoadHandler = new MyLoadHandler(errorWordsList);
                                play_main_ivs_ = new ImageView[errorWordsList.size()];
                                progress_bars_ = new ProgressBar[errorWordsList.size()];
                                seekbars_ = new SeekBar[errorWordsList.size()];
                                play_times_ = new TextView[errorWordsList.size()];
                                bt4s_ = new Button[errorWordsList.size()];
                                bt5s_ = new Button[errorWordsList.size()];
                                bt6s_ = new Button[errorWordsList.size()];
                                tips_tbs = new Button[errorWordsList.size()];
                                imListenVPAdapter.refreshDatas(errorWordsList);
                            }
                        } else {
                            ToastMaker.showShortToast("没有数据哦");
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
     * Choice list for one item. isSelected maps row position to whether that row is shown as
     * chosen; all rows start unchosen.
     */
    class MyListenAnswerAdaper extends SimpleBaseAdapter<ListenAnswer> {
        private HashMap<Integer, Boolean> isSelected;

        public MyListenAnswerAdaper(List<ListenAnswer> answerList, Context context) {
            super(context, answerList);
            isSelected = new HashMap<>();
            // datas is the list held by SimpleBaseAdapter; it is filled by the super call above.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            // Rows are reused, so the row position is stored on tv_name each time; the click
            // handler reads it back to know which option was tapped.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_listen_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(datas.get(position).getOption_id());
            viewholder.tv_name.setText(datas.get(position).getOption_info());
            // Only chosen rows are styled: a row whose option letter equals the key, e.g. key "B"
            // and id "B)", gets the normal selector, any other chosen row gets the red one.
            if (isSelected.get(position)) {
                viewholder.rb.setChecked(isSelected.get(position));
                if (datas.get(position).getKeys().equals(datas.get(position).getOption_id().substring(0, 1))) {
                    viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector_red);
                }
            }
            final Viewholder finalViewholder = viewholder;
            finalViewholder.item_listen_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap marks the correct option(s) and the tapped row as chosen,
                    // everything else as not chosen, then redraws; e.g. with key "B" and a tap on
                    // row 0 ("A)"), rows 0 and 1 are chosen, row 0 red and row 1 normal.
                    if (!if_click) {
                        int pos = (Integer) finalViewholder.tv_name.getTag();
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i).getKeys().equals(datas.get(i).getOption_id().substring(0, 1))) {
                                isSelected.put(i, true);
                            } else {
                                isSelected.put(i, false);
                            }
                        }
                        isSelected.put(pos, true);
                        setIsSelected(isSelected);

                        notifyDataSetChanged();

                        // if_click belongs to the activity, so after one answer every choice row
                        // on this page is locked until the page changes or data reloads.
                        if_click = true;
                    } else {
                        // Later taps make the tapped row unfocusable and unclickable.
                        finalViewholder.item_listen_ll.setFocusable(false);
                        finalViewholder.item_listen_ll.setClickable(false);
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
                tv_name = (TextView) view.findViewById(R.id.t2);
                item_listen_ll = (LinearLayout) view.findViewById(R.id.item_listen_ll);
            }
        }
    }

    /**
     * Shows a wait dialog, then posts a removal request with the same signed parameter scheme as
     * getErrorListData plus the item id; every response path dismisses the dialog.
     */
    void cancelErrorList(Integer id) {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "cancelErrorList");
        requestParams.addBodyParameter("id", id + "");
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizapp.example/voc.php?", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if ((int) JSON.parseObject(responseInfo.result).get("flag") == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else if ((int) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                    dialog.dismiss();
                    if_click = false;
                    if (SumNum >= 1) {
                        SumNum = SumNum - 1;
                    }
                    // Removing the last item of several moves the pager back by one, so the
                    // indicator shows the old index, e.g. 5 items at index 4 gives "4/SumNum".
                    if (listen_item_ == errorWordsList.size() - 1 && listen_item_ != 0) {
                        errorWordsList.remove(listen_item_);
                        page_tv.setText(listen_item_ + "/" + SumNum);
                        imListenVPAdapter.refreshDatas(errorWordsList);
                    } else if (listen_item_ > 0 && listen_item_ < (errorWordsList.size() - 1)) {
                        errorWordsList.remove(listen_item_);
                        page_tv.setText((listen_item_ + 1) + "/" + SumNum);
                        imListenVPAdapter.refreshDatas(errorWordsList);
                    } else {
                        errorWordsList.remove(listen_item_);
                        if (errorWordsList.size() == 0) {
                            page_tv.setText("0/0");
                            imListenVPAdapter.refreshDatas(errorWordsList);
                        } else {
                            page_tv.setText("1/" + SumNum);
                            imListenVPAdapter.refreshDatas(errorWordsList);
                        }
                        if (page_Num < SumPageNum) {
                            getErrorListData(page_Num + 1);
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });

    }


    private class Wid {
        private String wid;

        public String getWid() {
            return wid;
        }

        public void setWid(String wid) {
            this.wid = wid;
        }
    }
}
