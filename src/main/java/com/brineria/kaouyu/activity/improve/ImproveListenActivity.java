/*
 * Runs a paged listening drill. On start it reads the item list from the local database; if that
 * list is empty, startTask fetches items from the server, saves them and reads them back. initData
 * then sizes the per-page view arrays and gives the list to a ViewPager, whose adapter builds one
 * of two page kinds: choice items with an option list, or fill-in items shown in a WebView with
 * input boxes. Each page shown calls playAudio, which waits three seconds and asks AsyncFileLoader
 * for the clip; MyHandler plays the returned stream on the single shared MediaPlayer, and for
 * choice items playOptions then plays a second clip. The answer for the current page collects in
 * listenAnswerListen and is stored per item_id before moving on; on the last page all stored
 * answers go to submitTask, whose reply picks the next screen. A Timer ticks every 500 ms so that
 * handleProgress can update the current page's seek bar and time text.
 */
package com.brineria.kaouyu.activity.improve;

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
import com.brineria.kaouyu.activity.self.CardActiveActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.cache.AsyncFileLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ImproveListen;
import com.brineria.kaouyu.entity.ListenAnswer;
import com.brineria.kaouyu.entity.ListenAnswerListen;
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

public class ImproveListenActivity extends BaseActivity {

    /**
     * Scheduled in initData to run mTimerTask every 500 ms; onDestroy cancels it and sets it to
     * null.
     */
    private Timer mTimer = new Timer();
    /**
     * Previous-question buttons, indexed by page position and filled in instantiateItem; only
     * choice pages set an entry, so entries for fill-in pages stay null.
     */
    private Button[] bt4s;
    /**
     * Replay buttons per page. playAudio and MyHandler null-check them because a page's views may
     * not be built yet when audio is requested.
     */
    private Button[] bt5s;
    private Button[] bt6s;
    /**
     * Analysis panel per page. A choice page reveals it after the first option click; a fill-in
     * page shows it at once.
     */
    private LinearLayout[] jx_lls;
    private WebView[] webViews;
    private ImageView[] option_play_ivs;
    private TextView[] option_play_tvs;
    /**
     * True while the option clip from playOptions plays, so handleProgress skips updates and the
     * seek bar reflects only the main clip.
     */
    private Boolean if_play_option = false;
    private int now_play_option_num = 0;
    private SeekBar[] seekbars;
    private TextView[] play_times;
    private String timeUsed;
    /**
     * Set when the last page starts its submission so a second tap does not submit again;
     * submitTask's onFailure clears it so the user can retry.
     */
    private Boolean if_over = false;
    private int timeUsedInsec;
    private String unionid;
    private ImListenVPAdapter imListenVPAdapter;
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    /**
     * Screen-dim wake lock taken in onCreate and onResume and released in onPause and onDestroy.
     */
    PowerManager.WakeLock m_wklk;
    private ImageView[] play_main_ivs;
    private ProgressBar[] progress_bars;
    private MediaPlayer mediaPlayer;
    private int option_num;
    private List<Button> tk_tbs;
    private List<EditText> tk_ets;
    private boolean if_summit = false;
    List<ImproveListen> improveListenList;
    private AsyncFileLoader asyncFileLoader;
    /**
     * True from the main clip's onPrepared until it completes or a navigation button stops it;
     * playAudio's worker thread skips loading while it is true.
     */
    private boolean mPlayState = false;
    /**
     * Stream for the current clip, delivered by MyHandler; its file descriptor is the MediaPlayer
     * data source, so every stop and exit path closes it.
     */
    private FileInputStream fileInputStream = null;
    /**
     * Index of the page on screen. onPageSelected sets it, while MyHandler's constructor and a
     * successful submitTask reset it to 0. Every per-page array, button handler and the progress
     * timer index by it.
     */
    public int listen_item;
    /**
     * Answer for the page on screen. onPageSelected replaces it with an empty instance, so a null
     * answer or itemanswer at a next-button tap means the current page is unanswered.
     */
    private ListenAnswerListen listenAnswerListen;
    private MyHandler myHandler;
    private int temp_repeat = 0;
    /**
     * Locks the choice answer after the first option tap on a page; onPageSelected clears it.
     */
    private Boolean if_click = false;
    /**
     * Cleared when the user leaves, so a download that finishes afterwards is not played by
     * MyHandler.
     */
    private boolean if_can_paly = true;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate","qqqqqqqqqqqqqqqqqqqqqqqqqqonCreate");
        // The lock is made non-reference-counted, so one release undoes any number of acquire
        // calls from onCreate and onResume.
        PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
        m_wklk = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        m_wklk.setReferenceCounted(false);
        m_wklk.acquire();
        // A cached list from an earlier session is shown at once; with no rows, the list comes
        // from the server in startTask and reaches initData from its callback.
        improveListenList = LocalApplication.getInstance().dbHelper.searchDesc(ImproveListen.class);
        if (improveListenList != null && improveListenList.size() > 0) {
            initData(improveListenList);
        } else {
            startTask();
        }
    }

    @Override
    protected void initParams() {

    }

    /**
     * Builds the pager for a list. The per-page arrays must be sized to the item count before
     * setAdapter, because instantiateItem writes into them by position as soon as pages are
     * created.
     */
    public void initData(List<ImproveListen> improveListenList) {
        // Creating the handler also resets listen_item to 0, so the position restore below starts
        // from the first page.
        myHandler = new MyHandler(improveListenList);
        play_main_ivs = new ImageView[improveListenList.size()];//音频播放按钮
        progress_bars = new ProgressBar[improveListenList.size()];//加载进度
        jx_lls = new LinearLayout[improveListenList.size()];//解析区域
        webViews = new WebView[improveListenList.size()];
        option_play_ivs = new ImageView[improveListenList.size()];//选择题选项播放按钮
        option_play_tvs = new TextView[improveListenList.size()];//选择题选项
        seekbars = new SeekBar[improveListenList.size()];
        play_times = new TextView[improveListenList.size()];
        bt4s = new Button[improveListenList.size()];//上一题
        bt5s = new Button[improveListenList.size()];//重播
        bt6s = new Button[improveListenList.size()];//下一题
        imListenVPAdapter = new ImListenVPAdapter(this, improveListenList);
        main_vp.setAdapter(imListenVPAdapter);
        main_vp.setOnPageChangeListener(new MyPageChangeListener());
        // Keeps only the neighbouring pages alive; pages further away are destroyed and rebuilt,
        // which refills their array slots.
        main_vp.setOffscreenPageLimit(1);
        // The saved position is a decimal string and "-1" means start at the first page.
        // Integer.parseInt throws if the stored value is not a number.
        String postion = SharedUtils.getImproveListenPartPostion(this);
        int p = Integer.parseInt(postion);
        if (p == -1) {
            page_tv.setText("1/" + improveListenList.size());
        } else {
            // Both branches restore the page and its label; for example, a saved 2 with 5 items
            // shows "3/5". Moving to a page other than 0 fires onPageSelected, which starts that
            // page's audio.
            if (p == improveListenList.size() - 1) {
                main_vp.setCurrentItem(p);
                page_tv.setText((p + 1) + "/" + improveListenList.size());
            } else {
                main_vp.setCurrentItem(p);
                page_tv.setText((p + 1) + "/" + improveListenList.size());
            }
        }
        // The timer is null only after onDestroy has run.
        if (mTimer != null) {
            mTimer.schedule(mTimerTask, 0, 500);
        }
        listenAnswerListen = new ListenAnswerListen();

    }

    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                // Stores the current index so the next launch of initData resumes on this page.
                SharedUtils.putImproveListenPartPostion(this, listen_item + "");
                // Stops MyHandler from starting playback for any load still in flight.
                if_can_paly = false;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    // Reset and release free the native player; nulling the field makes the next
                    // playback create a new one.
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
                    // Cancels pending audio downloads so they do not post to myHandler after
                    // finish.
                    asyncFileLoader.cancelAllTasks();
                }
                finish();
                break;
        }
    }

    /**
     * Option list adapter for a choice page. isSelected maps each row index to whether its radio
     * button is shown checked; both constructors start every row at false.
     */
    class MyListenAnswerAdaper extends SimpleBaseAdapter {
        private HashMap<Integer, Boolean> isSelected;

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }
        private ListView listView;

        public MyListenAnswerAdaper(List<ListenAnswer> answerList,
                                    Context context) {
            super(context, answerList);
            isSelected = new HashMap<>();
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    isSelected.put(i, false);
                }
            }
        }

        public MyListenAnswerAdaper(List<ListenAnswer> answerList,
                                    Context context, ListView listView) {
            super(context, answerList);
            this.listView = listView;
            isSelected = new HashMap<>();
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    isSelected.put(i, false);
                }
            }


        }

        /**
         * Reuses the row's holder and re-tags tv_name with the row's current position, so the
         * click listener reads the row it now shows rather than the one it was first built for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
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
            // A checked row is coloured by comparing the item's keys with the first letter of its
            // option_id. For example, with keys "B", row "B)" gets the normal selector and a
            // chosen "A)" gets the red one.
            if (isSelected.get(position)) {
                viewholder.rb.setChecked(true);
                if (((ListenAnswer) datas.get(position)).getKeys().equals(((ListenAnswer) datas.get(position)).getOption_id().substring(0, 1))) {
                    viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.listen_item_selector_red);
                }
            }
            viewholder.item_listen_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap on a page counts; later taps just make the tapped row
                    // non-clickable.
                    if (!if_click) {
                        int pos = (Integer) viewholder.tv_name.getTag();
                        // Marks the correct option first and then the tapped one, so after a wrong
                        // choice both the correct row and the red chosen row show as checked.
                        for (int i = 0; i < datas.size(); i++) {
                            if (((ListenAnswer) datas.get(i)).getKeys().equals(((ListenAnswer) datas.get(i)).getOption_id().substring(0, 1))) {
                                isSelected.put(i, true);
                            } else {
                                isSelected.put(i, false);
                            }
                        }
                        isSelected.put(pos, true);
                        // Fills the page's answer holder. The item comes from listen_item because
                        // the adapter only sees the options, and the tapped list is always on the
                        // current page.
                        listenAnswerListen.setItem_id(improveListenList.get(listen_item).getItem_id());
                        listenAnswerListen.setTest_point(improveListenList.get(listen_item).getTest_point());
                        // Answer "1" means the chosen option's letter equals the keys and "0"
                        // means it does not; itemanswer keeps the full option_id, such as "A)".
                        if (((ListenAnswer) datas.get(pos)).getKeys().equals(((ListenAnswer) datas.get(pos)).getOption_id().substring(0, 1))) {
                            listenAnswerListen.setAnswer("1");
                        } else {
                            listenAnswerListen.setAnswer("0");
                        }
                        // Reveals the analysis panel once the question has been answered.
                        jx_lls[listen_item].setVisibility(View.VISIBLE);
                        listenAnswerListen.setItemanswer(((ListenAnswer) datas.get(pos)).getOption_id());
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
     * Builds one page per item. getItemPosition returns POSITION_NONE, so refreshDatas and any
     * notifyDataSetChanged call rebuild every live page.
     */
    class ImListenVPAdapter extends PagerAdapter {
        private List<ImproveListen> datas;
        private LayoutInflater layoutInflater;
        private Context context;

        public ImListenVPAdapter(Context context, List<ImproveListen> improveListenList) {
            this.datas = improveListenList;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ImproveListen> improveListenList) {
            this.datas = improveListenList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Only subtype 1–3 with format 1 and subtype 4 with format 2 inflate a layout. The shared
         * code after the branches reads views from that layout and stores them by position.
         */
        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View layout = null;
            String item_suntype = datas.get(position).getItem_subtype();
            String item_format = datas.get(position).getItem_format();
            Log.e("---instantiateItem---", position + "");
            if (item_suntype.equals("1") || item_suntype.equals("2") || item_suntype.equals("3")) {
                if (item_format.equals("1")) {
                    layout = layoutInflater.inflate(R.layout.item_improve_listen1, null);
                    LinearLayout options_ll = (LinearLayout) layout.findViewById(R.id.options_ll);
                    View option_layout = layoutInflater.inflate(R.layout.item_diagnose_lisen_op, null);
                    final ImageView option_play_iv = (ImageView) option_layout.findViewById(R.id.option_play_iv);
                    ImproveListenActivity.this.option_play_ivs[position] = option_play_iv;
                    TextView option_play_tv = (TextView) option_layout.findViewById(R.id.option_play_tv);
                    ImproveListenActivity.this.option_play_tvs[position] = option_play_tv;
                    option_play_tv.setText("Question" + 1);
                    TextView text_point_tv = (TextView) option_layout.findViewById(R.id.text_point_tv);
                    // Strips brackets and quotes and turns commas into dots. For example,
                    // ["a","b"] becomes a.b. The label is shown only when test_point is not "0".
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
                    // option_list is split on '|', and only even-indexed parts become options. For
                    // example, "A)red|x|B)blue|y" gives two rows. A list with a single part builds
                    // no adapter.
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    List<ListenAnswer> listenAnswers = new ArrayList<>();
                    if (answer != null && answer.length > 1) {
                        //deal with options of listen question
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0) {
                                ListenAnswer la = new ListenAnswer();
                                la.setItem_id(datas.get(position).getItem_id());
                                la.setKeys(datas.get(position).getKeys());
                                // Three option shapes are accepted. "A)red" gives id "A)" and info
                                // "red". " A.red" (leading space) takes the letter at index 1. "A.
                                // red" takes the letter at index 0. The last two take info from
                                // index 3. Each part needs at least two characters, or substring
                                // throws.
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
                        MyListenAnswerAdaper myListenAnswerAdaper = new MyListenAnswerAdaper(listenAnswers, ImproveListenActivity.this, listView);
                        listView.setAdapter(myListenAnswerAdaper);
                        AppUtils.setListViewHeightBasedOnChildren(listView);
                    }
                    options_ll.addView(option_layout);
                    Button bt4 = (Button) layout.findViewById(R.id.bt4);
                    bt4s[position] = bt4;
                    bt4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops the player without releasing it and closes its stream, so the
                            // shared player can be reset for the previous page.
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
                            // Nothing happens on the first page. The label uses listen_item before
                            // the move, which is already the 1-based number of the previous page:
                            // on index 3 it shows "3/N". onPageSelected then updates listen_item.
                            if (listen_item != 0) {
                                page_tv.setText(listen_item + "/" + datas.size());
                                main_vp.setCurrentItem(listen_item - 1);
                                ToastMaker.showLongToast(listen_item + "");
                                SharedUtils.putImproveListenPartPostion(ImproveListenActivity.this, listen_item + "");
                            }
                        }
                    });
                    Button bt5 = (Button) layout.findViewById(R.id.bt5);
                    bt5s[position] = bt5;
                    bt5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playAudio(listen_item);
                        }
                    });
                    Button bt6 = (Button) layout.findViewById(R.id.next_bt);
                    bt6s[position] = bt6;
                    bt6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops and releases the current clip before any navigation check, so
                            // tapping next on an unanswered page still ends playback.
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
                            Log.e("----listen_item--", listen_item + "");
                            // The last page, with no submission yet under way, sends everything.
                            // Any other page stores its answer and advances.
                            if (listen_item == improveListenList.size() - 1 && if_over == false) {
                                //已经是最后一题
                                if (listenAnswerListen.getAnswer() == null || listenAnswerListen.getItemanswer() == null) {
                                    ToastMaker.showShortToast("您当前页面操作还未完成，不能进入下一题");
                                } else {
                                    // Deletes any stored row with the same item_id before saving,
                                    // so each item keeps exactly one answer row even after
                                    // re-answering.
                                    ListenAnswerListen lal = LocalApplication.getInstance().dbHelper.searchOne(ListenAnswerListen.class, "item_id", listenAnswerListen.getItem_id());
                                    if (lal != null) {
                                        LocalApplication.getInstance().dbHelper.delete(lal);
                                    }
                                    LocalApplication.getInstance().dbHelper.save(listenAnswerListen);
                                    if_over = true;
                                    SharedUtils.putImproveListenPartPostion(ImproveListenActivity.this, listen_item + "");
                                    // Sends every stored answer row, including those saved in
                                    // earlier sessions, since rows persist until submitTask drops
                                    // the table.
                                    final List<ListenAnswerListen> listenAnswerListenList = LocalApplication.getInstance().dbHelper.search(ListenAnswerListen.class);
                                    submitTask(listenAnswerListenList);
                                }

                            } else {
                                if (listenAnswerListen.getAnswer() == null || listenAnswerListen.getItemanswer() == null) {
                                    ToastMaker.showShortToast("您当前页面操作还未完成，不能进入下一题");
                                } else {
                                    ListenAnswerListen lal = LocalApplication.getInstance().dbHelper.searchOne(ListenAnswerListen.class, "item_id", listenAnswerListen.getItem_id());
                                    if (lal != null) {
                                        LocalApplication.getInstance().dbHelper.delete(lal);
                                    }
                                    LocalApplication.getInstance().dbHelper.save(listenAnswerListen);
                                    SharedUtils.putImproveListenPartPostion(ImproveListenActivity.this, listen_item + "");
                                    main_vp.setCurrentItem(listen_item + 1);
                                    page_tv.setText((listen_item + 1) + "/" + datas.size());
                                }
                            }
                        }
                    });
                    LinearLayout jx_ll = (LinearLayout) layout.findViewById(R.id.jx_ll);
                    LinearLayout layout1 = (LinearLayout) jx_ll.findViewById(R.id.jx_title_tab_ll);
                    final TextView content_tv = (TextView) jx_ll.findViewById(R.id.content_tv);
                    final TextView jx_tv = (TextView) jx_ll.findViewById(R.id.jx_tv);
                    final TextView fy_tv = (TextView) jx_ll.findViewById(R.id.fy_tv);
                    // The two tabs switch the shared content text between feedback and source
                    // text, showing "暂无内容" when the field is null; the title colour marks the
                    // active tab.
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
                    if (datas.get(position).getFeedback() != null) {
                        content_tv.setText(datas.get(position).getSource_text());
                    } else {
                        content_tv.setText("暂无内容");
                    }
                    ImproveListenActivity.this.jx_lls[position] = jx_ll;
                }
            } else if (item_suntype.equals("4")) {
                if (item_format.equals("2")) {
                    //填空题
                    layout = layoutInflater.inflate(R.layout.item_improve_listen3, null);
                    WebView webView = (WebView) layout.findViewById(R.id.webview);
                    webViews[position] = webView;
                    StringBuffer sb = new StringBuffer();
                    sb.append("<!DOCTYPE HTML>\n" +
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

                    String htmlcontent = datas.get(position).getStem_text();
                    // Each "___" in the stem becomes one input box, so "I ___ to ___" yields two
                    // inputs, in document order.
                    String newhtmlcontent = htmlcontent.replaceAll("___", "<input type=\"text\" size=\"8\" style=\"font-size:16px;\" >");
                    sb.append("<div>");
                    sb.append(newhtmlcontent);
                    sb.append("</div>");
                    // funFromjs joins the input values with '#'. For example, inputs "go" and
                    // "school" give "go#school", which is passed to the bridge's verifyContent.
                    sb.append("</body><script type=\"text/javascript\">\n" +
                            "    function funFromjs(){\n" +
                            "      var k=document.getElementsByTagName(\"input\");\n" +
                            "      var content ='';\n" +
                            "       for(l=0;l<k.length;l++){\n" +
                            "           if(l!=k.length-1) {" +
                            "             content = content+ k[l].value+'#';\n" +
                            "           }else{ \n" +
                            "             content = content+ k[l].value;\n" +
                            "           }  \n" +
                            "       }\n" +
                            "      JavaScriptInterface.verifyContent(content); \n" +
                            "    }\n" +
                            "   </script>\n");
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setDefaultFontSize(20);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    settings.setDefaultTextEncodingName("utf-8");
                    // The asset base URL lets the relative css and js paths in the page resolve
                    // from the app's assets.
                    webView.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", null);
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                        }
                    });
                    // Returning true consumes long presses, so the WebView's default long-press
                    // handling never runs.
                    webView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {

                            return true;
                        }
                    });
                    // Registers this page's keys under the name the page script calls; checking
                    // the answers happens in AndroidToastForJs.
                    webView.addJavascriptInterface(new AndroidToastForJs(context, datas.get(position).getKeys()), "JavaScriptInterface");
                    Button bt5 = (Button) layout.findViewById(R.id.bt5);
                    bt5s[position] = bt5;
                    bt5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playAudio(listen_item);
                        }
                    });

                    Button bt6 = (Button) layout.findViewById(R.id.next_bt);
                    bt6s[position] = bt6;
                    bt6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //先验证再跳转
                            webViews[position].loadUrl("javascript:funFromjs()");
                        }
                    });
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
                    ImproveListenActivity.this.jx_lls[position] = jx_ll;
                }
            }
            // These views exist in both layouts. Storing them by position lets handleProgress and
            // MyHandler update whichever page listen_item names.
            ImageView play_main_iv = (ImageView) layout.findViewById(R.id.play_main_iv);
            ImproveListenActivity.this.play_main_ivs[position] = play_main_iv;
            ProgressBar progress_bar = (ProgressBar) layout.findViewById(R.id.progress_bar);
            ImproveListenActivity.this.progress_bars[position] = progress_bar;
            SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
            ImproveListenActivity.this.seekbars[position] = seekbar;
            TextView play_time = (TextView) layout.findViewById(R.id.play_time);
            ImproveListenActivity.this.play_times[position] = play_time;
            TextView item_name_tv = (TextView) layout.findViewById(R.id.item_name_tv);
            StringBuilder sb = new StringBuilder();
            // Formats item_name. "20180615Test1" becomes "2018年06月Test1", with the digits at index
            // 6–7 dropped. "201806Test1" keeps everything from index 6. Names must have at least
            // eight characters.
            if(datas.get(position).getItem_name()!=null&&!datas.get(position).getItem_name().equals("")) {
                sb.append(datas.get(position).getItem_name().substring(0, 4)+"年");
                sb.append(datas.get(position).getItem_name().substring(4, 6)+"月");
                if(isNumeric(datas.get(position).getItem_name().substring(6, 8))){
                    sb.append(datas.get(position).getItem_name().substring(8, datas.get(position).getItem_name().length()));
                }else{
                    sb.append(datas.get(position).getItem_name().substring(6, datas.get(position).getItem_name().length()));
                }
                item_name_tv.setText(sb.toString());
            }
            ((ViewPager) container).addView(layout);
            // Starts audio for the first page when it is built, because the pager's initial page
            // does not fire onPageSelected.
            if (position == 0) {
                playAudio(0);
            }
            return layout;
        }

    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.e("---onPageSelected---", position + "");
            if_click = false;
            listenAnswerListen = new ListenAnswerListen();
            listen_item = position;
            page_tv.setText((position + 1) + "/" + improveListenList.size());
            playAudio(listen_item);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Runs on the Timer's thread and only posts a message, so the seek bar is updated on the main
     * thread.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            handleProgress.sendEmptyMessage(0);
        }
    };
    /**
     * Created during field initialisation on the main thread, so it handles messages on the main
     * looper.
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null || !mediaPlayer.isPlaying() || if_play_option)
                return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                play_times[listen_item].setText((position / 1000) + "/" + (duration / 1000) + "(s)");
                // Scales the playback position to the bar's maximum. With max 100, position 45000
                // ms and duration 180000 ms, progress is 25 and the text reads "45/180(s)".
                long pos = seekbars[listen_item].getMax() * position / duration;
                seekbars[listen_item].setProgress((int) pos);
            }
        }
    };

    /**
     * Streams a second clip from a URL into the shared player, reusing it if one exists. Its
     * completion listener is what re-enables replay and next on choice pages.
     */
    void playOptions(String url) {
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
            mediaPlayer.prepareAsync();  // 准备开始播放
            //开始播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    option_play_ivs[listen_item].setSelected(true);
                    option_play_tvs[listen_item].setSelected(true);

                }
            });
            //结束播放
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released here; replay and next become tappable only now, after
                    // both clips have finished.
                    if_play_option = false;
                    option_play_ivs[listen_item].setSelected(false);
                    option_play_tvs[listen_item].setSelected(false);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mPlayState = false;
                    bt5s[listen_item].setClickable(true);
                    bt5s[listen_item].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                    bt6s[listen_item].setClickable(true);
                    bt6s[listen_item].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the fill-in result that the bridge posted, because the JavaScript bridge runs off
     * the main thread while the database, toasts and pager calls need the main thread.
     */
    Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // On the last page the holder is stored before the completeness check, so a
                // partial answer row may be saved and the toast still shown.
                if (listen_item == improveListenList.size() - 1 && if_over == false) {
                    //已经是最后一题
                    ListenAnswerListen lal = LocalApplication.getInstance().dbHelper.searchOne(ListenAnswerListen.class, "item_id", listenAnswerListen.getItem_id());
                    if (lal != null) {
                        LocalApplication.getInstance().dbHelper.delete(lal);
                    }
                    LocalApplication.getInstance().dbHelper.save(listenAnswerListen);
                    if (listenAnswerListen.getAnswer() == null || listenAnswerListen.getItemanswer() == null) {
                        ToastMaker.showShortToast("您当前页面操作还未完成，不能进入下一题");
                    } else {
                        //填充数据，进入提交试题流程
                        if_over = true;
                        SharedUtils.putImproveListenPartPostion(ImproveListenActivity.this, listen_item + "");
                        final List<ListenAnswerListen> listenAnswerListenList = LocalApplication.getInstance().dbHelper.search(ListenAnswerListen.class);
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
                        // The page's WebView is destroyed before moving on or submitting, after
                        // its answer has been read.
                        if (webViews[listen_item] != null) {
                            webViews[listen_item].destroy();
                        }
                        submitTask(listenAnswerListenList);
                    }

                } else {
                    if (listenAnswerListen.getAnswer() == null || listenAnswerListen.getItemanswer() == null) {
                        ToastMaker.showShortToast("您当前页面操作还未完成，不能进入下一题");
                    } else {
                        ListenAnswerListen lal = LocalApplication.getInstance().dbHelper.searchOne(ListenAnswerListen.class, "item_id", listenAnswerListen.getItem_id());
                        if (lal != null) {
                            LocalApplication.getInstance().dbHelper.delete(lal);
                        }
                        LocalApplication.getInstance().dbHelper.save(listenAnswerListen);
                        SharedUtils.putImproveListenPartPostion(ImproveListenActivity.this, listen_item + "");
                        if (webViews[listen_item] != null) {
                            webViews[listen_item].destroy();
                        }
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
                        main_vp.setCurrentItem(listen_item + 1);
                        page_tv.setText((listen_item + 1) + "/" + improveListenList.size());
                    }
                }

            }
        }
    };

    void playAudio(final int num) {
        // Replay and next stay disabled until playback ends or loading fails; the null check
        // covers a page whose views are not built yet.
        if (bt5s[num] != null && bt6s[num] != null) {
            bt5s[num].setClickable(false);//设置不可点击
            bt5s[num].setBackgroundResource(R.drawable.bt_com_white_press);
            bt6s[num].setClickable(false);//设置不可点击
            bt6s[num].setBackgroundResource(R.drawable.bt_com_white_press);
        }
        new Thread(new Runnable() {  //开启一个新的线程进行网络请求
            @Override
            public void run() {
                try {
                    // The worker waits three seconds and loads nothing if a clip is already
                    // playing.
                    Thread.sleep(3000);
                    if (!mPlayState) {
                        String url;
                        // Fill-in items play audio named by item_id, and the others play source
                        // audio named by source_id. The choice item's own clip follows later
                        // through playOptions.
                        if (improveListenList.get(num).getItem_subtype().equals("4")) {
                            url = "http://audio.listenapp.example/item/audio/" + improveListenList.get(num).getItem_id() + ".mp3";
                        } else {
                            url = "http://audio.listenapp.example/source/audio/" + improveListenList.get(num).getSource_id() + ".mp3";
                        }
                        // The loader is created on first use. MyHandler treats what -1 as a
                        // failure and any other what as the page index the result belongs to.
                        if (asyncFileLoader == null) {
                            asyncFileLoader = AsyncFileLoader.getInstance(getApplicationContext());
                            asyncFileLoader.loadFiles2(url, num, myHandler);
                        } else {
                            asyncFileLoader.loadFiles2(url, num, myHandler);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Requests a new task. The body carries unionid, a random r between 0 and 999, the current
     * time, and a passwordCode made by HttpUtils.MakeCode from r and the time.
     */
    void startTask() {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "startTask");
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.listenapp.example/item.php?", requestParams, new RequestCallBack<String>() {


                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);


                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("加载数据失败！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // flag -1 means an error whose text is in err. Otherwise, an empty or
                        // missing tag means the data arrived, and tag "1" means access must be
                        // verified first.
                        if (JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1)) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            if (JSON.parseObject(arg0.result).get("tag") == null || JSON.parseObject(arg0.result).get("tag").toString().equals("")) {
                                String result = JSON.parseObject(arg0.result).get("data").toString();
                                if (JSON.parseObject(arg0.result).get("taskData") != null && !JSON.parseObject(arg0.result).get("taskData").equals("")) {
                                    // taskData is kept in preferences because submitTask reads
                                    // task_no and group_no from it.
                                    String taskData = JSON.parseObject(arg0.result).get("taskData").toString();
                                    SharedUtils.putImproveListenTaskinfo(getApplicationContext(), taskData);
                                }
                                Log.e("-----获取提分听力任务-----", JSON.parseObject(arg0.result).get("data").toString());
                                improveListenList = JSON.parseArray((JSON.parseObject(arg0.result).get("data")).toString(), ImproveListen.class);
                                if (improveListenList != null && improveListenList.size() > 0) {
                                    // Items are saved and then read back with searchDesc, so they
                                    // come in the same order as the cached path in onCreate.
                                    boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveListenList);
                                    if (if_save) {
                                        improveListenList = LocalApplication.getInstance().dbHelper.searchDesc(ImproveListen.class);
                                        initData(improveListenList);
                                    } else {
                                        ToastMaker.showShortToast("数据初始化错误");
                                    }
                                }
                            } else if (JSON.parseObject(arg0.result).get("tag").toString().equals("1")) {
                                //抱歉，请验证后在使用
                                BaseDialog.getDialog(ImproveListenActivity.this, "尊敬的烤鱿鱼用户，您好！" + "\n您的" + "的烤鱿鱼智能备考体验期已经悄悄过期了，经过两个任务，明显看到了你的成长，" +
                                        "继续使用需要验证烤鱿鱼学习卡！", null, null, "去验证", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(ImproveListenActivity.this, CardActiveActivity.class);
                                        startActivity(intent);
                                        ImproveListenActivity.this.finish();
                                    }
                                }, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ImproveListenActivity.this.finish();
                                    }
                                }).show();
                            }
                        }
                    }
                });
    }

    /**
     * Sends all stored answers as a JSON array in data, signed the same way as startTask. With no
     * rows it shows a toast but still sends the request without data.
     */
    void submitTask(final List<ListenAnswerListen> listenAnswerListenList) {
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "submitTask");
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        if (listenAnswerListenList == null || listenAnswerListenList.size() <= 0) {
            ToastMaker.showShortToast("提交真题失败");
        } else {
            String data = JSON.toJSONString(listenAnswerListenList);
            requestParams.addBodyParameter("data", data);
        }
        String taskData = SharedUtils.getImproveListenTaskinfo(getApplicationContext());
        // "暂无信息" is the stored marker for no task info; the other branch requires both task_no and
        // group_no to be non-empty.
        if (taskData == null || taskData.equals("暂无信息")) {

        } else {
            Log.e("--taskData---", taskData);
            String task_no = (JSON.parseObject(taskData)).get("task_no").toString();
            String group_no = (JSON.parseObject(taskData)).get("group_no").toString();
            if (!task_no.equals("") && !group_no.equals("")) {
                requestParams.addBodyParameter("task_no", task_no);
                requestParams.addBodyParameter("group_no", group_no);
            }
        }
        dialog = showWaitDialog("加载中", true, null);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.listenapp.example/item.php?", requestParams, new RequestCallBack<String>() {


                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);


                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        // Clears if_over so the last page's next button can submit again.
                        if_over = false;
                        ToastMaker.showShortToast("提交真题失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        listen_item = 0;
                        if (JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(-1)) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // taskNum 1 means another task follows: the tables are cleared, the
                            // new items are saved and ImproveListenTips4Activity opens.
                            if (JSON.parseObject(arg0.result).get("taskNum") == Integer.valueOf(1)) {//完成提分训练任务
                                LocalApplication.getInstance().dbHelper.drop(ImproveListen.class);
                                LocalApplication.getInstance().dbHelper.drop(ListenAnswerListen.class);
                                if (JSON.parseObject(arg0.result).get("taskData") != null && !JSON.parseObject(arg0.result).get("taskData").equals("")) {
                                    String taskData = JSON.parseObject(arg0.result).get("taskData").toString();
                                    if (taskData != null && !taskData.equals("")) {
                                        SharedUtils.putImproveListenTaskinfo(getApplicationContext(), taskData);
                                    }
                                }
                                String data = JSON.parseObject(arg0.result).get("data").toString();
                                Log.e("-----提交真题返回数据-----", JSON.parseObject(arg0.result).get("data").toString());
                                if (data != null && !data.equals("") && !data.equals("[]")) {
                                    List improveListenList = JSON.parseArray((JSON.parseObject(arg0.result).get("data")).toString(), ImproveListen.class);
                                    if (improveListenList != null && improveListenList.size() > 0) {
                                        boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveListenList);
                                        if (!if_save) {
                                            ToastMaker.showShortToast("初始化数据失败");
                                        } else {
                                            Intent intent = new Intent(ImproveListenActivity.this, ImproveListenTips4Activity.class);
                                            startActivity(intent);
                                            ImproveListenActivity.this.finish();
                                        }
                                    }
                                } else {
                                    ToastMaker.showShortToast("加载数据失败！");
                                }
                            } else if (JSON.parseObject(arg0.result).get("taskNum") == Integer.valueOf(0)) {//完成提分训练计划
                                LocalApplication.getInstance().dbHelper.drop(ImproveListen.class);
                                LocalApplication.getInstance().dbHelper.drop(ListenAnswerListen.class);
                                Intent intent = new Intent(ImproveListenActivity.this, ImproveListenTips5Activity.class);
                                String data = JSON.parseObject(arg0.result).get("data").toString();
                                Log.e("-----提交真题返回数据-----", JSON.parseObject(arg0.result).get("data").toString());
                                if (data != null && !data.equals("") && !data.equals("[]")) {
                                    SharedUtils.putImproveListenTaskEndData(ImproveListenActivity.this, data);
                                    startActivity(intent);
                                    ImproveListenActivity.this.finish();
                                } else {
                                    ToastMaker.showShortToast("真题提交失败");
                                }
                            } else if (JSON.parseObject(arg0.result).get("taskNum") == Integer.valueOf(2)) {
                                //小组任务内容已提交，进入下一个任务
                                LocalApplication.getInstance().dbHelper.drop(ImproveListen.class);
                                LocalApplication.getInstance().dbHelper.drop(ListenAnswerListen.class);
                                ToastMaker.showShortToast("此组任务已提交，自动进入下一组任务");
                                SharedUtils.putImproveListenPartData(getApplicationContext(), "暂无信息");
                                SharedUtils.putImproveListenPartPostion(getApplicationContext(), "-1");
                                Intent intent = new Intent(ImproveListenActivity.this, ImproveListenActivity.class);
                                startActivity(intent);
                                ImproveListenActivity.this.finish();
                            }
                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        SharedUtils.putImproveListenPartPostion(this, listen_item + "");
        if_can_paly = false;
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

    @Override
    protected void onDestroy() {
        // Releases the lock and stops the timer, so no more progress ticks post after the activity
        // is gone.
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

    @Override
    protected void onPause() {
        // Releases the wake lock while the screen is not in front; onResume takes it again.
        super.onPause();
        m_wklk.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_wklk.acquire();
    }

    /**
     * Receives audio load results from AsyncFileLoader. The list is kept so completion can tell
     * choice items from fill-in items.
     */
    class MyHandler extends Handler {
        private List<ImproveListen> improveListenList;

        public MyHandler(List<ImproveListen> improveListenList) {
            this.improveListenList = improveListenList;
            // Constructing a handler for a new list resets the page index to the first page.
            listen_item = 0;
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On failure the buttons are re-enabled so the user can retry with replay or move on.
            if (msg.what == -1) {
                ToastMaker.showShortToast("加载语音失败");
                if (bt5s[listen_item] != null && bt6s[listen_item] != null) {
                    bt5s[listen_item].setClickable(true);
                    bt5s[listen_item].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                    bt6s[listen_item].setClickable(true);
                    bt6s[listen_item].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                }
            } else {
                // Results for another page are dropped. If the user swipes from page 2 to 3 while
                // page 2's clip loads, a message with what 2 is ignored.
                if (listen_item != msg.what) {
                    //无操作
                } else {
                    if (if_can_paly) {
                        // The stream is kept in the field so that stop, exit and completion paths
                        // can close it.
                        fileInputStream = (FileInputStream) msg.obj;
                        if (fileInputStream != null) {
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
                                // The file descriptor is the data source, so the stream must stay
                                // open until playback completes.
                                mediaPlayer.setDataSource(fileInputStream.getFD());
                                mediaPlayer.prepareAsync();  // 准备开始播放
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    // mPlayState becomes true only once playback starts, so a
                                    // replay tap during the load still reaches the loader.
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        mPlayState = true;
                                        progress_bars[listen_item].setVisibility(View.GONE);
                                        play_main_ivs[listen_item].setSelected(true);

                                    }
                                });

                                //结束播放
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        try {
                                            fileInputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        play_main_ivs[listen_item].setSelected(false);//重播结束改变按钮图片（选择类）
                                        // Choice items chain into their second clip. Fill-in items
                                        // free the player and re-enable the buttons here.
                                        if (!improveListenList.get(listen_item).getItem_subtype().equals("4")) {
                                            //选择题会播放选项音频
                                            String url = "http://audio.listenapp.example/item/audio/" + improveListenList.get(listen_item).getItem_id() + ".mp3";
                                            playOptions(url);//播放结束自动播放选项音频
                                        } else {
                                            //填空题不需要播放选项音频
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                            mPlayState = false;
                                            bt5s[listen_item].setClickable(true);
                                            bt5s[listen_item].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                                            bt6s[listen_item].setClickable(true);
                                            bt6s[listen_item].setBackgroundResource(R.drawable.bt_common_green_f_bg);
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If the data source cannot be set, the stream is closed and a
                                // failure toast is shown.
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
            }

        }
    }


    //验证是否为数字
    public static boolean isNumeric(String str) {
        // Returns true only when every character is a digit; an empty string returns true.
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }



    /**
     * Bridge object exposed to a fill-in page's script, holding that page's answer keys.
     */
    private class AndroidToastForJs {

        private Context mContext;
        private String keys;

        public AndroidToastForJs(Context context, String keys) {
            this.mContext = context;
            this.keys = keys;
        }

        //pick keys out from String keys
        @JavascriptInterface
        public void verifyContent(String content) {//content1#content2#content3
            // keys is split on '|' and only the even-indexed parts are kept as expected answers.
            // For example, "go|x|school|y" gives [go, school].
            List<String> keysList = new ArrayList<>();
            String[] keyss = keys.split("\\|");
            Boolean if_right = true;
            for (int i = 0; i < keyss.length; i++) {
                if (i % 2 == 0) {
                    keysList.add(keyss[i]);
                }
            }
            // split("#") drops trailing empty parts, so "go#" gives ["go"] and counts as an
            // unfilled blank, while "#school" gives two parts and is compared.
            String[] contents = content.split("#");
            if (contents.length < keysList.size()) {
                ToastMaker.showShortToast("您的题目有未填写项，请仔细核对后提交！");
            } else if (contents.length == keysList.size()) {
                // Each blank must equal its key exactly, case included. "go#school" against [go,
                // school] gives answer "1"; any mismatch gives "0".
                for (int j = 0; j < keysList.size(); j++) {
                    if (!keysList.get(j).equals(contents[j])) {
                        if_right = false;
                        break;
                    }
                }
                listenAnswerListen.setItem_id(improveListenList.get(listen_item).getItem_id());
                if (if_right) {
                    listenAnswerListen.setAnswer("1");
                } else {
                    listenAnswerListen.setAnswer("0");
                }

                // The stored answer uses "||" between blanks, so "go#school" is saved as
                // "go||school".
                content = content.replaceAll("#", "||");
                listenAnswerListen.setItemanswer(content);
                // Hands off to newHandler because this method does not run on the main thread.
                newHandler.sendEmptyMessage(0);
            } else {
                ToastMaker.showShortToast("答题异常！");
            }

        }

        @JavascriptInterface
        public int sum(int a, int b) {
            return a + b;
        }

        //JSONArray(JSON 数组)
        @JavascriptInterface
        public String jsontoHtml() {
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
                map2.put("phone", "10000000000");
                array.put(map2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array.toString();

        }
    }

}
