/*
 * Runs a guest vocabulary diagnosis. On create it takes the device ID as the guest identity and
 * reads the stored level, then fetches a word list and shows one word per ViewPager page while a
 * one-second handler loop counts elapsed time. Each of five option buttons records an answer for
 * the current page and moves on; the answer on the last page registers the guest if needed and
 * then submits all answers. The server reply either starts a second round with a report id or
 * carries the final report, which is stored before the end screen opens. Word audio is fetched
 * through a file loader and played by one MediaPlayer kept in activity fields.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.brineria.kaouyu.entity.DiagnoseWords;
import com.brineria.kaouyu.entity.SubmitWords;
import com.brineria.kaouyu.entity.Words;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.NetUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.FlowLayout;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiagnoseWordsGuestActivity extends BaseActivity {
    /**
     * Words being paged; the first-round list is replaced by the second-round list from the submit
     * reply.
     */
    private List<Words> wordsList;
    /**
     * Index of the page on screen, updated only by MyPageChangeListener.onPageSelected;
     * save_diagnose_option uses it to choose which word an answer belongs to.
     */
    private int words_item;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    private DgWordsVPAdapter dgWordsVPAdapter;

    //五个按钮
    @ViewInject(R.id.bt1)
    Button bt1;
    @ViewInject(R.id.bt2)
    Button bt2;
    @ViewInject(R.id.bt3)
    Button bt3;
    @ViewInject(R.id.bt4)
    Button bt4;
    @ViewInject(R.id.bt5)
    Button bt5;
    List<DiagnoseWords> diagnoseWordsList = null;
    /**
     * Set once the last page's answer is recorded, so further taps on that page do not start
     * another register or submit; cleared by resetLastAnswer and at the start of a second round.
     */
    Boolean if_over = false;

    /**
     * Equal to the device ID read in onCreate; sent as the guest identity on both register and
     * submit.
     */
    private String unionid;
    private String IMEI;
    private String level;

    /**
     * One player shared by all pages, created lazily in MyLoadHandler and released on completion
     * or in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private FileInputStream fileInputStream;
    /**
     * True from playback start until completion; while true, audio taps do not start another load.
     */
    private boolean mPlayState;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;

    @ViewInject(R.id.page_tv)
    private TextView page_tv;//按钮下面序号

    /**
     * Holds at most one answer per word id (see addAnswer); submitDiaAnswer only sends when its
     * size equals wordsList's size.
     */
    private List<SubmitWords> submitWordses = new ArrayList<SubmitWords>();

    /**
     * True after the server sends a second round; switches the page counter's total from 50 to 30.
     */
    private Boolean if_second = false;

    /**
     * Empty in the first round; filled from the submit reply and sent back with the second-round
     * submission.
     */
    private String report_id = "";


    /**
     * Set after a successful register call so later submissions skip registering again.
     */
    private Boolean if_register = false;


    //计时
    @ViewInject(R.id.time_tv)
    private TextView time_tv;//时间头

    /**
     * Seconds counted by uiHandle; sent to the server as time_exp.
     */
    private int timeUsedInsec;//暂用时间

    private String timeUsed;//暂用时间显示

    private int sum = 160;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDeviceId needs the phone-state permission; its value becomes both IMEI and unionid.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        unionid = IMEI;
        level = SharedUtils.getLevel(this);
        // Without a level no word list is requested, so wordsList stays null and every option
        // button returns early.
        if (level == null || level.equals("")) {
            ToastMaker.showShortToast("四六级选择错误");
        } else {
            getWordList(level);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnose_words;
    }


    @Override
    protected void initParams() {


    }
    @OnClick({R.id.cancel_ll,R.id.bt1,R.id.bt2,R.id.bt3,R.id.bt4,R.id.bt5})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                cancelCenter();
                break;
            case R.id.bt1:
                save_diagnose_option("1");
                break;
            case R.id.bt2:
                save_diagnose_option("2");
                break;
            case R.id.bt3:
                save_diagnose_option("3");
                break;
            case R.id.bt4:
                save_diagnose_option("4");
                break;
            case R.id.bt5:
                save_diagnose_option("5");
                break;
        }
    }

    /**
     * Example with 50 words: on index 10 the answer is recorded and the pager moves to index 11;
     * on index 49 with if_over false the answer is recorded, if_over is set, and register or
     * submit starts. On index 49 with if_over already true nothing happens.
     */
    void save_diagnose_option(String option) {

        if (wordsList == null) {
            return;
        }
        // if_over is set before the network call so quick repeated taps on the last page cannot
        // send twice.
        if (words_item == wordsList.size() - 1 && if_over == false) {
            SubmitWords submitWords = new SubmitWords();
            submitWords.setOption(option);
            submitWords.setWid(wordsList.get(words_item).getWid());
            submitWords.setBand2(wordsList.get(words_item).getBand2());
            addAnswer(submitWords);
            if_over = true;
            if (if_register) {
                submitDiaAnswer();
            } else {
                doRegister();
            }
        } else if (words_item < wordsList.size() - 1) {
            SubmitWords submitWords = new SubmitWords();
            submitWords.setOption(option);
            submitWords.setWid(wordsList.get(words_item).getWid());
            submitWords.setBand2(wordsList.get(words_item).getBand2());
            addAnswer(submitWords);
            if (if_second) {
                // The counter text is built from words_item after the page change, with the
                // round's total of 30 or 50.
                main_vp.setCurrentItem(words_item + 1);
                page_tv.setText((words_item + 1) + "/30");
            } else {
                main_vp.setCurrentItem(words_item + 1);
                page_tv.setText((words_item + 1) + "/50");
            }

        }
    }

    /**
     * Removes any earlier answer for the same word id, comparing ids as strings, then appends;
     * e.g. answering word 7, going back and answering it again leaves one entry for 7, now last.
     * Because new answers always go to the end, resetLastAnswer can undo the latest one by
     * removing the tail.
     */
    private void addAnswer(SubmitWords submitWords) {
        for (int i = submitWordses.size() - 1; i >= 0; i--) {
            if (String.valueOf(submitWordses.get(i).getWid())
                    .equals(String.valueOf(submitWords.getWid()))) {
                submitWordses.remove(i);
            }
        }
        submitWordses.add(submitWords);
    }

    /**
     * Sends the whole answer set. A count mismatch (e.g. pages swiped past without an answer)
     * fails at once and undoes the last answer, so the user can tap the final page again.
     */
    void submitDiaAnswer() {
        dialog = showWaitDialog("数据提交中", true,null);
        if (wordsList.size() != submitWordses.size()) {
            dialog.dismiss();
            ToastMaker.showShortToast("诊断提交失败");
            resetLastAnswer();
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("func", "submitDiaAnswer");
            params.addBodyParameter("unionid", unionid);
            if (report_id != null && !report_id.equals("")) {
                params.addBodyParameter("report_id", report_id);
            }
            if (submitWordses != null && submitWordses.size() > 0) {
                String data = JSON.toJSON(submitWordses).toString();
                params.addBodyParameter("data", data);
                Log.e("诊断词汇提交", data);
            }
            params.addBodyParameter("time_exp", timeUsedInsec + "");
            // A random number from 0 to 999 and the current time in milliseconds are each sent and
            // also fed to HttpUtils.MakeCode, whose result is sent as passwordCode.
            int x = (int) (Math.random() * 1000);
            params.addBodyParameter("r", x + "");
            Long time = System.currentTimeMillis();
            params.addBodyParameter("date", time + "");
            params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
            LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.vocab.example/voc.php", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String message) {
                    dialog.dismiss();
                    ToastMaker.showShortToast(message);
                    resetLastAnswer();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    // A flag of -1 marks a rejected request: the server's err text is shown and
                    // the last answer is undone so the final tap can be retried.
                    if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                        ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                        resetLastAnswer();
                    } else {
                        Log.e("诊断词汇提交返回结果", responseInfo.result);
                        // A report_id in the reply means a second round: its words arrive in data,
                        // and paging state, if_over and the answer list are reset before initData
                        // rebuilds the pager. timeUsedInsec is not reset, so the clock continues
                        // from the first round's total.
                        if (JSON.parseObject(responseInfo.result).get("report_id") != null) {
                            ToastMaker.showLongToast("哎呦，看来词汇功力不错嘛！烤鱿鱼只能再放30道大显深厚内功的词了，继续挑战吧");
                            report_id = JSON.parseObject(responseInfo.result).get("report_id").toString();
                            wordsList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), Words.class);
                            if (wordsList != null && wordsList.size() > 0) {
                                if_second = true;
                                words_item = 0;
                                if_over = false;
                                submitWordses.clear();
                                initData(wordsList);
                            } else {
                                ToastMaker.showShortToast("数据异常请稍后再试");
                            }
                        } else {
                            // No report_id means the diagnosis is finished: the tick loop is
                            // stopped, the report JSON from data is stored for the end screen, and
                            // this activity closes.
                            uiHandle.removeMessages(1);
                            SharedUtils.putDWReport(DiagnoseWordsGuestActivity.this, JSON.parseObject(responseInfo.result).get("data").toString());
                            Intent intent = new Intent(DiagnoseWordsGuestActivity.this, GuestEndActivity.class);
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
    }


    /**
     * Requests the word list for the given level with the same random-number and timestamp signing
     * as the other calls.
     */
    void getWordList(String level) {
        dialog = showWaitDialog("加载中", true,null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("band", level);
        requestParams.addBodyParameter("func", "getWordList");
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.vocab.example/voc.php?", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastMaker.showShortToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // A missing, empty or "[]" data value shows a failure toast and leaves
                    // wordsList null, so option buttons stay inert.
                    if (JSON.parseObject(responseInfo.result).get("data") == null
                            || JSON.parseObject(responseInfo.result).get("data").toString().equals("")
                            || JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        ToastMaker.showShortToast("获取失败");
                        return;
                    }
                    wordsList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), Words.class);
                    initData(wordsList);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Message 1 is one clock tick: it adds a second, redraws the label and reschedules itself one
     * second later. Removing message 1 stops the loop. The handler is built without a Looper, so
     * it runs on the thread that created the activity.
     */
    private Handler uiHandle = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    addTimeUsed();
                    updateClockUI();
                    uiHandle.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };

    /**
     * The first tick arrives after one second, so the label first changes from its initial text at
     * 0:01.
     */
    private void startTime() {
        uiHandle.sendEmptyMessageDelayed(1, 1000);
    }

    private void updateClockUI() {
        time_tv.setText(getMin() + ":" + getSec());
    }

    public void addTimeUsed() {
        timeUsedInsec++;
        timeUsed = getMin() + ":" + getSec();
    }

    /**
     * Minutes are not capped at 60; e.g. 3725 seconds gives "62".
     */
    public CharSequence getMin() {
        return String.valueOf(timeUsedInsec / 60);
    }

    /**
     * Pads single digits; e.g. 65 seconds gives minutes "1" and seconds "05", shown as "1:05".
     */
    public CharSequence getSec() {
        int sec = timeUsedInsec % 60;
        if (sec < 10) {
            return "0" + String.valueOf(sec);
        } else {
            return String.valueOf(sec);
        }
    }

    /**
     * Called once per round. A new adapter is set, the counter restarts at 1, and pending ticks
     * are removed before startTime so only one tick loop runs; two loops would make the clock
     * advance two seconds per second.
     */
    public void initData(List<Words> wordsList) {
        dgWordsVPAdapter = new DgWordsVPAdapter(getApplicationContext(), wordsList);
        main_vp.setAdapter(dgWordsVPAdapter);
        main_vp.setOnPageChangeListener(new MyPageChangeListener());
        if (if_second) {
            page_tv.setText("1/30");
        } else {
            page_tv.setText("1/50");
        }
        uiHandle.removeMessages(1);
        startTime();

    }


    /**
     * Builds one page per word. getItemPosition returns POSITION_NONE so that after refreshDatas
     * every page is recreated from the new list.
     */
    class DgWordsVPAdapter extends PagerAdapter {

        private List<Words> datas;
        private Context context;
        private LayoutInflater layoutInflater;
        private MediaPlayer mediaPlayer;


        public DgWordsVPAdapter(Context context, List<Words> datas) {

            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<Words> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent, then added to the container by hand; the page view itself
            // is returned as the key, which is why isViewFromObject compares identity and
            // destroyItem removes the view.
            View layout = layoutInflater.inflate(R.layout.item_diagnose_words, null);

            ImageView audio_play_iv = (ImageView) layout.findViewById(R.id.audio_play_iv);
            audio_play_iv.setOnClickListener(new MyAudioClickListener(audio_play_iv));

            TextView t1 = (TextView) layout.findViewById(R.id.t1);
            t1.setText(datas.get(position).getWord());

            FlowLayout property_fl = (FlowLayout) layout.findViewById(R.id.property_fl);
            // band2 values "1"/"4", "2"/"5" and "3"/"6" each add one of three tag buttons; any
            // other value, or an empty or null one, adds no tag.
            String band2 = datas.get(position).getBand2();
            if (band2 != null && !band2.equals("")) {
                if (band2.equals("1") || band2.equals("4")) {
                    Button bt = (Button) layoutInflater.inflate(R.layout.property_bt,property_fl,false);
                    bt.setText("必修词");
                    property_fl.addView(bt);
                } else if (band2.equals("2") || band2.equals("5")) {
                    Button bt = (Button) layoutInflater.inflate(R.layout.property_bt,property_fl,false);
                    bt.setText("提分词");
                    property_fl.addView(bt);
                } else if (band2.equals("3") || band2.equals("6")) {
                    Button bt = (Button) layoutInflater.inflate(R.layout.property_bt,property_fl,false);
                    bt.setText("高分词");
                    property_fl.addView(bt);
                }
            }

            // getStar must hold an integer string; Integer.parseInt throws NumberFormatException
            // otherwise, which would fail while the page is built.
            int start = Integer.parseInt(datas.get(position).getStar());
            RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.ratingbar);
            ratingBar.setRating(start);

            Log.e("++++adpter+++++", position + "=========");
            container.addView(layout);
            return layout;
        }

        /**
         * Starts an audio load when the page's play icon is tapped, passing the icon to
         * MyLoadHandler so it can show the playing state.
         */
        class MyAudioClickListener implements View.OnClickListener {

            private ImageView imageView;

            public MyAudioClickListener(ImageView imageView) {
                this.imageView = imageView;
            }

            @Override
            public void onClick(View v) {
                // The URL is fixed here, so the same file is requested whichever page's icon is
                // tapped.
                String mAudioUrl = "http://source.audio.example/word/wordaudious/a.wav";
                if (mPlayState == false) {
                    AsyncFileLoader.getInstance(getApplicationContext()).loadFiles(mAudioUrl, new MyLoadHandler(imageView));
                }

            }
        }

        private Handler playAudioHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    FileDescriptor fd = (FileDescriptor) msg.obj;
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(fd);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mPlayState = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastMaker.showShortToast("加载语音失败");
                }
            }
        };

        /**
         * Forces every existing page to be treated as gone whenever the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }
    }

    /**
     * Receives AsyncFileLoader's result: what 0 carries an opened FileInputStream in obj, any
     * other value shows a load-failure toast.
     */
    class MyLoadHandler extends Handler {

        private ImageView imageview;

        public MyLoadHandler(Looper looper) {
            super(looper);
        }

        public MyLoadHandler(ImageView imageview) {
            this.imageview = imageview;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The previous stream is closed before the new one replaces it in the shared
                // field.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fileInputStream = (FileInputStream) msg.obj;
                // A new player starts idle; an existing one is reset so setDataSource is called
                // from the idle state, which MediaPlayer requires.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Resetting returns the player to idle; returning false lets
                            // MediaPlayer also call the completion listener.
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
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    // Preparation runs in the background; onPrepared starts playback, sets
                    // mPlayState and marks the icon selected.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            mPlayState = true;
                            imageview.setSelected(true);
                        }
                    });

                    // On completion the stream is closed and the player released and set to null,
                    // so the next tap creates a fresh player; clearing mPlayState lets new loads
                    // start.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                fileInputStream.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            imageview.setSelected(false);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            mPlayState = false;
                        }
                    });
                } catch (IOException e) {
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
     * Keeps words_item equal to the visible page, including after swipes, so an answer always
     * applies to the word on screen.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            words_item = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    private String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Registers the guest and then submits. The IP sent is the Wi-Fi address when on Wi-Fi
     * (turning Wi-Fi on if it was off), the NetUtils phone IP otherwise, or a placeholder text
     * when offline or none is found.
     */
    void doRegister() {

        String ip = "未获取到ip";
        if (NetUtils.isConnected(getApplicationContext())) {
            if (NetUtils.isWifi(getApplicationContext())) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ip = intToIp(ipAddress);
            } else {
                if (NetUtils.getLocalIpAddress() != null) {
                    ip = NetUtils.getPhoneIp();
                }
            }
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "register");
        params.addBodyParameter("level", level);

        // With no unionid nothing is sent; the last answer is undone so the user can retry.
        if (unionid != null && !unionid.equals("")) {

            params.addBodyParameter("unionid", unionid);

            params.addBodyParameter("comeFrom", "1");
            params.addBodyParameter("clientId", SharedUtils.getIMEI(getApplicationContext()));
            params.addBodyParameter("model", SharedUtils.getDeviceModel(getApplicationContext()));
            params.addBodyParameter("regIp", ip);
            int x = (int) (Math.random() * 1000);
            params.addBodyParameter("r", x + "");
            Long time = System.currentTimeMillis();
            params.addBodyParameter("date", time + "");
            params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
            dialog = showWaitDialog("加载中", true,null);
            LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.vocab.example/userinfo.php", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastMaker.showShortToast(msg);
                    dialog.dismiss();
                    resetLastAnswer();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("aaaaaaa", responseInfo.result);
                    // A rejection saying the username already exists means this device is already
                    // registered, so submission goes ahead; any other rejection undoes the last
                    // answer.
                    if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                        String rejectReason = JSON.parseObject(responseInfo.result).get("err").toString();
                        if (rejectReason.equals("用户名已经存在")) {
                            submitDiaAnswer();
                        } else {
                            resetLastAnswer();
                        }
                        dialog.dismiss();

                    } else {
                        // On success the guest unionid is stored in shared preferences and
                        // if_register is set, so the next submission goes straight to
                        // submitDiaAnswer.
                        dialog.dismiss();
                        if_register = true;
                        SharedUtils.putGuestUnionid(DiagnoseWordsGuestActivity.this, unionid);
                        submitDiaAnswer();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    dialog = showWaitDialog("努力加载中", true,1);
                }
            });
        } else {
            ToastMaker.showShortToast("提交诊断失败");
            resetLastAnswer();
        }


    }

    /**
     * Undoes a failed final tap: clears if_over and drops the newest answer, which is the last
     * page's answer because addAnswer appends. On an empty list only if_over changes.
     */
    private void resetLastAnswer() {
        if_over = false;
        if (!submitWordses.isEmpty()) {
            submitWordses.remove(submitWordses.size() - 1);
        }
    }

    /**
     * Stops the tick loop so no further clock updates are scheduled after the activity is gone,
     * then frees the player and the audio stream.
     */
    @Override
    protected void onDestroy() {
        uiHandle.removeMessages(1);
        if (mediaPlayer != null) {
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
        super.onDestroy();
    }

    /**
     * Back does not close the screen directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        cancelCenter();
    }

    /**
     * Two-button dialog: the exit button finishes the activity without submitting anything, and
     * the continue button only dismisses the dialog.
     */
    void cancelCenter() {
        BaseDialog.getDialog(this, "亲爱的同学真的不想测测自己的level吗", null, null, "残忍退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, "继续诊断", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

}
