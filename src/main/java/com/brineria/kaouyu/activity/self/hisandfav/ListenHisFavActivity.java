/*
 * Runs a paged listening exercise built from passages passed in as JSON. The user picks options
 * per sub-question, then submits and sees a right/wrong answer card that opens the result screen.
 * The outer ViewPager has one page per ListenMain passage, and each page holds an inner ViewPager
 * with one page per ListenMainAnswer sub-question. The shared counters vp_num and sub_vp_num say
 * which pages are on screen; the favourite, seek-bar and auto-advance code all read them. Choices
 * are written to the local database as ListenSelectedAnswer rows, which restore option state, and
 * ListenSubmitAnswer rows, which showAnswerCard reads back to build the card. Audio is downloaded
 * on demand per passage and played by two Player instances, and getErrHistoryFavoriteItems
 * replaces the list and reruns initData to load a further page.
 */
package com.brineria.kaouyu.activity.self.hisandfav;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import com.brineria.kaouyu.activity.listen.ListenMainActivity;
import com.brineria.kaouyu.activity.listen.ListenMainResultActivity;
import com.brineria.kaouyu.activity.listen.Player;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ListenMain;
import com.brineria.kaouyu.entity.ListenMainAnswer;
import com.brineria.kaouyu.entity.ListenParent;
import com.brineria.kaouyu.entity.ListenSelectedAnswer;
import com.brineria.kaouyu.entity.ListenSubmit;
import com.brineria.kaouyu.entity.ListenSubmitAnswer;
import com.brineria.kaouyu.entity.ListenSubmitAnswerCard;
import com.brineria.kaouyu.entity.ListenSubmitContent;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.GifView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most views are held in arrays indexed by outer page position (and sub-question index for the
 * two-dimensional ones), filled as the pagers build pages and read back through vp_num and
 * sub_vp_num.
 */
public class ListenHisFavActivity extends BaseActivity {

    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;
    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;

    /**
     * Indexed by outer position and filled in ListenVPAdapter.instantiateItem, so an entry is null
     * until that page has been built; onPageSelected checks for that before reading the inner
     * page.
     */
    private ViewPager[] sub_mps;
    /**
     * Rows are [passage][sub-question]; for each item button either the animated gif or its number
     * is visible, and the code swaps the two as player2 starts and finishes that item's audio.
     */
    private GifView[][] gifViews;
    private TextView[][] numViews;
    private ImageView[] play_ivs;
    private TextView[] djs_tvs;
    private SeekBar[] seekBars;
    private TextView[] play_times;
    private Boolean[] if_play_over;
    private RelativeLayout[][] sub_audio_lls;
    /**
     * player1 plays the passage audio and player2 a single sub-question's audio; starting one
     * pauses the other, so the two are not heard together.
     */
    private Player player1;
    private Player player2;

    private List<ListenMain> listenMainList;//原始数据
    private ListenParent listenParent;
    private List<ListenSubmitAnswer> listenSubmitAnswerList;//用于保存用户选过的答案结构
    private List<ListenSubmitAnswerCard> listenSubmitAnswerCardList;//用于保存用户选过的答案选中的记录到工具表

    private Integer vp_num = 0;//记录当前主页卡编号
    private Integer vp_sum_num = 0;//记录有多少主页
    private Integer sub_vp_num = 0;//记录当前子页卡编号
    private Integer sub_vp_sum_num = 0;//记录有多少子页

    private Boolean canJump = false;//是否可以跳至答题卡，注意这是主卡片的跳转
    private Integer mynum = 0;
    private Boolean if_over = true;//提交前判断是否全部做完；
    private Boolean if_show_card = false;//答题卡是否显示弹窗
    private int sum_num;//题目总数
    private int has_submit_num = 0;//以提交次数统计
    private boolean if_show_submited = false;

    private String level;

    private final String TAG = "ListenHisFavActivity";
    /**
     * Page index sent to the server; submitAnswer increments it when another page may follow, and
     * a failed or empty response decrements it so the next request asks for the same page again.
     */
    private int pagenum = 0;
    private int now_play_option_num = 0;
    /**
     * Each FROM_ANSWER_CARD message advances the clock by one second and posts the next one, so
     * the chain runs until removeMessages is called in initData or onDestroy.
     */
    private Handler uiHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FROM_ANSWER_CARD: {
                    addTimeUsed();
                    updateClockUI();
                    uiHandle.sendEmptyMessageDelayed(FROM_ANSWER_CARD, 1000);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private String iserr;
    private String item_type;
    private String exe_time;
    private String topskill;
    private String unionid;
    private Integer pagesize;
    private Integer flag;
    private int count;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_main;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both tables are emptied before any page is built, because ListenSubVPAdapter restores
        // option state and showAnswerCard counts answered items from them by item_id; rows left
        // from an earlier session would make new items look answered.
        LocalApplication.getInstance().dbHelper.drop(ListenSubmitAnswer.class);
        LocalApplication.getInstance().dbHelper.drop(ListenSelectedAnswer.class);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String datas = bundle.getString("datas");
        iserr = bundle.getString("iserr");
        assert iserr != null;
        // iserr selects the mode: "0" hides the favourite button and later sends exe_time with
        // paging requests, "2" shows it and sends topskill. Any other value leaves the button as
        // laid out, and a missing extra makes the equals call throw.
        if (iserr.equals("0")) {
            fav_ll.setVisibility(View.GONE);
        } else if (iserr.equals("2")) {
            fav_ll.setVisibility(View.VISIBLE);
        }
        item_type = bundle.getString("item_type");
        exe_time = bundle.getString("exe_time");
        topskill = bundle.getString("topskill");
        // getInt yields 0 for a missing key, so missing pagesize and flag compare equal in
        // submitAnswer and a next page is offered.
        pagesize = bundle.getInt("pagesize");
        flag = bundle.getInt("flag");
        count = bundle.getInt("c");

        // An empty or missing payload only shows a toast; nothing is built and the players stay
        // unset.
        if (datas != null && !datas.equals("")) {
            listenMainList = JSON.parseArray(datas, ListenMain.class);
            for (int i = 0; i < listenMainList.size(); i++) {
                // Every passage opened here is marked favourite ("1"), so the star starts filled
                // and the first press of fav_ll takes the remove branch.
                listenMainList.get(i).setIsFav("1");
            }
            initData();
            next_tv.setText("更多");
            player1 = new Player();
            player2 = new Player();
            level = SharedUtils.getLevel(this);
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    /**
     * Count of finished download callbacks, success or failure, for the current batch; it is reset
     * to 0 before each batch, and the wait dialog closes when it reaches the batch size.
     */
    private int downloaded_num;

    /**
     * 下载音频到本地
     */
    public void downloadAudio(ListenMain listenMain) {
        // Missing files are collected first so that every download call gets the batch total,
        // which the callbacks compare with downloaded_num to spot the last one. For a passage with
        // three sub-questions where only the source file exists, the list holds 3 URLs and the
        // dialog closes on the third callback.
        dialog = showWaitDialog("音频加载中", false, null);
        List<String> audio_url_list = new ArrayList<>();
        if (listenMain == null) {
            return;
        }
        // Files are cached as <source id>.mp3 in SOURCE_AUDIO_TARGET_FOLDER and <item id>.mp3 in
        // ITEM_AUDIO_TARGET_FOLDER; a file already on disk is not fetched again.
        File file = new File(ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenMain.getSource_id() + ".mp3");
        if (!file.exists()) {
            audio_url_list.add("http://media.example/source/audio/" + listenMain.getSource_id() + ".mp3");
        }
        for (int j = 0; j < listenMain.getSon().size(); j++) {
            File file2 = new File(ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + listenMain.getSon().get(j).getItem_id() + ".mp3");
            if (!file2.exists()) {
                audio_url_list.add("http://media.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3");
            }
        }

        if (listenMain == null) {
            return;
        }

        // This second pass starts the downloads, testing existence with the same paths as the
        // first pass so the number of calls matches the count passed to each.
        File file1 = new File(ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenMain.getSource_id() + ".mp3");
        if (!file1.exists()) {
            download("http://media.example/source/audio/" + listenMain.getSource_id() + ".mp3", ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenMain.getSource_id() + ".mp3", audio_url_list.size());
        }
        for (int j = 0; j < listenMain.getSon().size(); j++) {
            File file2 = new File(ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + listenMain.getSon().get(j).getItem_id() + ".mp3");
            if (!file2.exists()) {
                download("http://media.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3",
                        ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + listenMain.getSon().get(j).getItem_id() + ".mp3", audio_url_list.size());
            }
        }
        // With nothing missing no callback fires, so the dialog is closed here; if_audio_loaded
        // stays false in that case, so selecting the page again repeats this check.
        if (audio_url_list.size() == 0) {
            dialog.dismiss();
        }
    }

    /**
     * Starts one asynchronous download through the application's shared xUtils HttpUtils; size is
     * the total of the batch this file belongs to.
     */
    private void download(String path, String target, final int size) {
        LocalApplication.getInstance().httpUtils.download(path, target, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure counts toward the total just like a success, so one failed file does
                // not keep the dialog open.
                downloaded_num = downloaded_num + 1;
                if (downloaded_num == size) {
                    dialog.dismiss();
                    // Only the source audio of the page now at vp_num is checked; a missing
                    // sub-question file produces no toast.
                    String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenMainList.get(vp_num).getSource_id() + ".mp3";
                    File file = new File(target);
                    if (!file.exists()) {
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    // The page is marked loaded whether or not the file arrived, so onPageSelected
                    // does not download for it again.
                    if_audio_loaded[vp_num] = true;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Same completion handling as onFailure: the last callback of the batch closes the
                // dialog and marks the page loaded.
                downloaded_num = downloaded_num + 1;
                if (downloaded_num == size) {
                    dialog.dismiss();
                    String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenMainList.get(vp_num).getSource_id() + ".mp3";
                    File file = new File(target);
                    if (!file.exists()) {
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    if_audio_loaded[vp_num] = true;
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * One flag per passage, set false by initData and true when a download batch for the current
     * page finishes.
     */
    private Boolean[] if_audio_loaded;

    /**
     * Resets paging state and sizes all per-passage arrays to the current listenMainList, so it
     * can run again when getErrHistoryFavoriteItems brings in a new page of passages.
     */
    private void initData() {
        vp_num = 0;
        vp_sum_num = 0;
        sub_vp_num = 0;
        sub_vp_sum_num = 0;
        if_show_card = false;
        // Cleared on every call; this list is not filled anywhere in this class.
        listenSubmitAnswerList = new ArrayList<>();
        vp_sum_num = listenMainList.size();
        sub_mps = new ViewPager[vp_sum_num];
        play_ivs = new ImageView[vp_sum_num];
        djs_tvs = new TextView[vp_sum_num];
        seekBars = new SeekBar[vp_sum_num];
        play_times = new TextView[vp_sum_num];
        if_play_over = new Boolean[vp_sum_num];
        // The rows are sized for the passage with the most sub-questions, and at least 5.
        int max_son = 5;
        for (int i = 0; i < vp_sum_num; i++) {
            max_son = Math.max(max_son, listenMainList.get(i).getSon().size());
        }
        sub_audio_lls = new RelativeLayout[vp_sum_num][max_son];
        gifViews = new GifView[vp_sum_num][max_son];
        numViews = new TextView[vp_sum_num][max_son];
        page_tv.setText("1/" + listenMainList.size());
        if_audio_loaded = new Boolean[vp_sum_num];
        for (int i = 0; i < if_audio_loaded.length; i++) {
            if_audio_loaded[i] = false;
        }
        // A new adapter is set each time so pages from the previous list are discarded with their
        // array entries.
        main_vp.setAdapter(new ListenVPAdapter(this, listenMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With onPageScrollStateChanged this opens the answer card when the user drags
                // past the last passage: dragging (state 1) on the last page sets canJump, and a
                // settled zero offset there then shows the card once and clears the flag.
                if (vp_num == (vp_sum_num - 1) && positionOffset == 0 && positionOffsetPixels == 0 && canJump) {
                    showAnswerCard();
                    canJump = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected" + position);
                // A new passage starts its download count, and the seek position used by the play
                // button, from zero; both players are paused so audio from the previous page
                // stops.
                downloaded_num = 0;
                now_play_option_num = 0;
                _progress = 0;
                player1.pause();
                player2.pause();
                vp_num = position;
                // Picks up the inner page already shown on this passage, or 0 when its inner pager
                // has not been built yet.
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                page_tv.setText((position + 1) + "/" + listenMainList.size());
                // The icon goes back to play because both players were just paused.
                play_ivs[position].setImageResource(R.drawable.listen_play);
                //动态加载音频
                if (!if_audio_loaded[vp_num]) {
                    downloadAudio(listenMainList.get(vp_num));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1 is ViewPager.SCROLL_STATE_DRAGGING; any other state, or another page, clears
                // canJump.
                canJump = state == 1 && vp_num == (vp_sum_num - 1);
            }
        });
        // removeMessages comes before startTime so a repeated initData does not run two
        // self-posting chains, which would make the clock tick twice per second.
        timeUsedInsec = 0;
        uiHandle.removeMessages(FROM_ANSWER_CARD);
        startTime();
        // Sets the star for the first passage only; other pages update it when their inner pages
        // change, and only for item_format "1".
        String is_fav = listenMainList.get(0).getIsFav();
        if (is_fav != null) {
            if (is_fav.equals("1")) {
                fav_iv.setImageResource(R.drawable.shoucang_2);
            }
        }

        // Page 0 is loaded here; the page listener downloads the others as they are selected.
        downloaded_num = 0;
        downloadAudio(listenMainList.get(0));
    }

    private int timeUsedInsec;
    /**
     * The only message code uiHandle acts on; it drives the one-second clock.
     */
    private static final int FROM_ANSWER_CARD = 0x01;

    private void startTime() {
        uiHandle.sendEmptyMessageDelayed(FROM_ANSWER_CARD, 1000);
    }

    private void updateClockUI() {
        // Shows minutes and zero-padded seconds from getMin and getSec.
        time_tv.setText(getMin() + ":" + getSec());
    }

    private String timeUsed;

    public void addTimeUsed() {
        timeUsedInsec++;
        timeUsed = getMin() + ":" + getSec();
    }

    public CharSequence getMin() {
        return String.valueOf(timeUsedInsec / 60);
    }

    /**
     * timeUsedInsec = 125 gives minutes "2" and seconds "05", shown as "2:05". Minutes are not
     * padded and keep growing past 59, so 3725 seconds shows as "62:05".
     */
    public CharSequence getSec() {
        int sec = timeUsedInsec % 60;
        return sec < 10 ? "0" + sec : String.valueOf(sec);
    }

    @OnClick({R.id.answercard_ll, R.id.cancel_ll, R.id.cancel_ll2, R.id.submit_tv, R.id.fav_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.answercard_ll://答题卡
                showAnswerCard();
                break;
            // cancel_ll leaves the screen at once, while cancel_ll2 follows the same rule as
            // onBackPressed: before submitting it only closes the card, after submitting it
            // leaves.
            case R.id.cancel_ll://弹窗里的关闭
                finish();
                break;
            case R.id.cancel_ll2://弹窗里的关闭
                if (!if_show_submited) {
                    closeAnswerCard();
                    if_show_card = false;
                } else {
                    finish();
                }
                break;
            case R.id.submit_tv:
                // showAnswerCard sets if_over to true and clears it again for any unanswered item,
                // so submitting only goes ahead when every item has an answer.
                if (if_over) {
                    // The payload is built from listenSubmitAnswerCardList, which showAnswerCard
                    // fills, with time_exp set to the clock's elapsed seconds.
                    ListenSubmit listenSubmit = new ListenSubmit();
                    listenSubmit.setTime_exp(timeUsedInsec + "");
                    List<ListenSubmitContent> listenSubmitContents = new ArrayList<>();
                    for (int i = 0; i < listenSubmitAnswerCardList.size(); i++) {
                        ListenSubmitContent listenSubmitContent = new ListenSubmitContent();
                        listenSubmitContent.setParentid(listenSubmitAnswerCardList.get(i).getParentid());
                        // Each passage contributes its parent id and its stored answers in
                        // sub-question order, matching the card rows.
                        listenSubmitContent.setSon(listenSubmitAnswerCardList.get(i).getListenSubmitAnswerList());
                        listenSubmitContents.add(listenSubmitContent);
                    }
                    listenSubmit.setResult(listenSubmitContents);
                    if (player1 != null) {
                        player1.pause();
                    }
                    if (player2 != null) {
                        player2.pause();
                    }
                    // Both players are paused first so no audio runs behind the marked card.
                    submitAnswer(listenSubmit);
                }
                break;
            case R.id.fav_ll:
                if (listenMainList == null) {
                    break;
                }
                // The request uses the sub-question at sub_vp_num of the passage at vp_num, but
                // the add/remove choice is made from the passage's own isFav: "0" adds, any other
                // value removes, and null adds.
                ListenMain listenMain = listenMainList.get(vp_num);
                ListenMainAnswer listenMainAnswer = listenMain.getSon().get(sub_vp_num);
                Log.e(TAG, "listenMainAnswer.getParent_id()" + listenMainAnswer.getParent_id());
                if (listenMain.getIsFav() != null) {
                    if (listenMain.getIsFav().equals("0")) {
                        // item_order is sent as "0"; topskill is the first entry of
                        // new_test_point_id and skill is the test point.
                        addToFavorite(listenMainAnswer.getParent_id(), "0",
                                listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype(),
                                listenMainAnswer.getNew_test_point_id().get(0), listenMainAnswer.getTest_point());
                    } else {
                        rmFromFavorite(listenMainAnswer.getParent_id(), "0",
                                listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype());
                    }
                } else {
                    addToFavorite(listenMainAnswer.getParent_id(), "0",
                            listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype(),
                            listenMainAnswer.getNew_test_point_id().get(0), listenMainAnswer.getTest_point());
                }

                break;
        }
    }

    /**
     * Brings back the question panel and hides the card; if_show_card is left to the callers.
     */
    private void closeAnswerCard() {
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the card from the database each time it opens: one ListenSubmitAnswerCard per
     * passage named "Passage n", holding for each sub-question its stored ListenSubmitAnswer or
     * null. For two passages with 3 and 2 items where only the second item of passage 1 was
     * answered, the lists are [null, answer, null] and [null, null], and if_over ends false.
     */
    private void showAnswerCard() {
        jiexi_tips.setVisibility(View.GONE);
        if_over = true;
        if_show_card = true;
        question_ll.setVisibility(View.GONE);
        answer_ll.setVisibility(View.VISIBLE);
        listenSubmitAnswerCardList = new ArrayList<>();
        for (int i = 0; i < listenMainList.size(); i++) {
            ListenSubmitAnswerCard listenSubmitAnswerCard = new ListenSubmitAnswerCard();
            listenSubmitAnswerCard.setName("Passage " + (i + 1));
            listenSubmitAnswerCard.setParentid(listenMainList.get(i).getParentid());
            List<ListenSubmitAnswer> listenSubmitAnswers = new ArrayList<>();
            for (int j = 0; j < listenMainList.get(i).getSon().size(); j++) {
                // Looked up by item_id alone; MyAnswerAdaper keeps one row per item_id by deleting
                // before saving.
                ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ListenSubmitAnswer.class, "item_id", listenMainList.get(i).getSon().get(j).getItem_id());
                if (listenSubmitAnswer == null) {
                    if_over = false;
                }
                // Unanswered items are still added as null so grid positions stay aligned with
                // sub-question indexes, which MyItemAdaper uses to jump back to them.
                listenSubmitAnswers.add(listenSubmitAnswer);
            }
            listenSubmitAnswerCard.setListenSubmitAnswerList(listenSubmitAnswers);
            listenSubmitAnswerCardList.add(listenSubmitAnswerCard);
        }
        if (listenSubmitAnswerCardList.size() > 0) {
            // The editable grid adapter is used here; submitAnswer later swaps in the marked one.
            listView.setAdapter(new MyItemAdaper(listenSubmitAnswerCardList, this));
            AppUtils.setListViewHeightBasedOnChildren(listView);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open card before submission; after submission, or with no card open, it
        // leaves the activity.
        if (if_show_card) {
            if (if_show_submited) {
                finish();
            } else {
                closeAnswerCard();
                if_show_card = false;
            }
        } else {
            finish();
        }
    }

    /**
     * 提交答案
     *
     * @param listenSubmit
     */
    void submitAnswer(ListenSubmit listenSubmit) {
        // The card switches to MyItemSelectedAdaper, which colours answers right or wrong and
        // opens the result screen on tap; from here on, close and back leave the activity.
        listView.setAdapter(new MyItemSelectedAdaper(listenSubmitAnswerCardList, this));
        if_show_submited = true;
        // When the server's flag equals its pagesize, submit is replaced by next_tv and pagenum
        // advances for the request next_tv makes; with, say, pagesize 10 and flag 7, both buttons
        // are hidden instead.
        if (flag.equals(pagesize)) {
            pagenum++;
            submit_tv.setVisibility(View.GONE);
            next_tv.setVisibility(View.VISIBLE);
            // Set anew on each submit; it restores the submit button, closes the card, requests
            // the next page and clears if_show_submited so back and close behave as before
            // submission again.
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
        } else {
            next_tv.setVisibility(View.GONE);
            submit_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the filter the screen was opened with (iserr, item_type and exe_time or topskill) plus
     * pagenum, and on success rebuilds all pages from the returned passages.
     */
    public void getErrHistoryFavoriteItems() {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteItems");
        requestParams.addBodyParameter("iserr", iserr);
        requestParams.addBodyParameter("item_type", item_type);
        requestParams.addBodyParameter("pagenum", pagenum + "");
        if (iserr.equals("0")) {
            requestParams.addBodyParameter("exe_time", exe_time);
        } else if (iserr.equals("2")) {
            requestParams.addBodyParameter("topskill", topskill);
        }
        // r is a random integer from 0 to 999 and date the current time in milliseconds; both are
        // sent and both feed HttpUtils.MakeCode for passwordCode, so all three must come from the
        // same x and time.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("getErrOrHistoryItems", responseInfo.result);
                // The local flag shadows the field; both flag and pagesize from the response
                // overwrite the fields, so the next submit compares the new pair.
                Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                Integer integer = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");
                ListenHisFavActivity.this.flag = flag;
                pagesize = integer;
                // flag below 1 undoes the increment made in submitAnswer, so pressing next again
                // asks for the same page.
                if (flag < 1) {
                    pagenum--;
                    ToastMaker.showShortToast("没有更多了");
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    if (JSON.parseObject(responseInfo.result).get("data") != null) {
                        if (!JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                            // Only item_type "1" responses replace the passages and rerun
                            // initData; other types just close the dialog and leave the screen as
                            // it was.
                            if (item_type.equals("1")) {
                                // Unlike onCreate, these passages keep the isFav value from the
                                // response instead of being forced to "1".
                                listenMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ListenMain.class);
                                if (listenMainList.size() > 0) {
                                    initData();//初始化数据
                                } else {
                                    ToastMaker.showShortToast("no data find!");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request also rolls pagenum back so it can be retried.
                pagenum--;
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Stops the self-posting clock so it does not keep running after the activity is
        // destroyed.
        uiHandle.removeMessages(FROM_ANSWER_CARD);
        if (player1 != null) {
            player1.stop();
        }
        if (player2 != null) {
            player2.stop();
        }
    }

    /**
     * 加入收藏
     */
    public void addToFavorite(final String item_id, String item_order, String item_type, String item_subtype,String item_topskill, String item_skill) {
        // favMain is captured before the request so the result updates the passage that was on
        // screen when pressed; the icon changes only if that passage is still current when the
        // response arrives.
        final ListenMain favMain = listenMainList.get(vp_num);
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
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----addToFavorite-----", responseInfo.result);
                Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                // Any flag other than 1 is treated as an error and the server's err text is shown.
                if (flag != 1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    ToastMaker.showShortToast("收藏成功");
                    if (favMain == listenMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                    favMain.setIsFav("1");
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * 取消收藏
     */
    public void rmFromFavorite(String item_id, String item_order, String item_type, String item_subtype) {
        final ListenMain favMain = listenMainList.get(vp_num);
        // Same request shape as addToFavorite without topskill and skill.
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
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----addToFavorite-----", JSON.parseObject(responseInfo.result).toString());
                Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                // Here only flag -1 counts as an error; any other value is taken as removed.
                if (flag == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    ToastMaker.showShortToast("取消收藏");
                    favMain.setIsFav("0");
                    if (favMain == listenMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Builds one page per passage: the play button, seek bar and time for passage audio, a row of
     * numbered buttons for sub-question audio, a formatted title and the inner ViewPager of
     * questions. Each page stores its views in the activity arrays at its position.
     */
    class ListenVPAdapter extends PagerAdapter {

        private Context context;
        private List<ListenMain> datas;
        private LayoutInflater layoutInflater;

        public void refreshDatas(List<ListenMain> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        public ListenVPAdapter(Context context, List<ListenMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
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

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged, so refreshDatas shows the new list instead of reusing old
            // views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int ppostion) {
            Log.e(TAG, "" + "instantiateItem" + ppostion);
            View layout = layoutInflater.inflate(R.layout.item_listen_main, null);
            ImageView play_iv = (ImageView) layout.findViewById(R.id.play_iv);
            play_ivs[ppostion] = play_iv;
            TextView djs_tv = (TextView) layout.findViewById(R.id.djs_tv);
            djs_tvs[ppostion] = djs_tv;
            djs_tv.setVisibility(View.GONE);
            play_ivs[ppostion].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing the passage button first resets all item buttons of this page to
                    // numbers and pauses player2, so only the passage plays.
                    for (int j = 0; j < datas.get(ppostion).getSon().size(); j++) {
                        gifViews[ppostion][j].setVisibility(View.GONE);
                        numViews[ppostion][j].setVisibility(View.VISIBLE);
                    }

                    player2.pause();
                    // A playing passage is paused; otherwise the local file is started, or the
                    // failure toast shown when it is not on disk.
                    if (player1.mediaPlayer.isPlaying()) {
                        player1.pause();
                        play_ivs[ppostion].setImageResource(R.drawable.listen_play);
                    } else {
                        String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenMainList.get(ppostion).getSource_id() + ".mp3";
                        File file = new File(target);
                        if (file.exists()) {
                            play_ivs[ppostion].setImageResource(R.drawable.listen_pause);
                            // A current position over 10 ms means this player had already played;
                            // the file is loaded again with playUrl and then moved to _progress,
                            // the last seek-bar position. Otherwise playback starts from the
                            // beginning.
                            if (player1.mediaPlayer.getCurrentPosition() > 10) {
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[ppostion]);
                                player1.setTimeView(play_times[ppostion]);
                                player1.playUrl(target);
                                player1.mediaPlayer.seekTo(_progress);
                            } else {
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[ppostion]);
                                player1.setTimeView(play_times[ppostion]);
                                player1.playUrl(target);
                            }
                            // The listeners are set again on each start so the icon of the page
                            // that started playback turns to pause when ready and back to play
                            // when the audio ends.
                            player1.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    play_ivs[ppostion].setImageResource(R.drawable.listen_pause);
                                }
                            });

                            player1.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    play_ivs[ppostion].setImageResource(R.drawable.listen_play);
                                }
                            });
                        } else {
                            ToastMaker.showShortToast("音频加载失败");
                        }
                    }
                }
            });
            SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
            seekBars[ppostion] = seekbar;
            TextView play_time = (TextView) layout.findViewById(R.id.play_time);
            play_times[ppostion] = play_time;
            TextView passage = (TextView) layout.findViewById(R.id.passage);
            passage.setText("Passage " + (ppostion + 1));
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);
            LinearLayout sub_audio_ll = (LinearLayout) layout.findViewById(R.id.sub_audio_ll);
            // One numbered button per sub-question fills row ppostion of gifViews, numViews and
            // sub_audio_lls; the row length is the max_son computed in initData.
            for (int i = 0; i < datas.get(ppostion).getSon().size(); i++) {
                View audio_play_layout = layoutInflater.inflate(R.layout.listen_sub_audio_paly, null);
                GifView gif = (GifView) audio_play_layout.findViewById(R.id.gif);
                gif.setVisibility(View.GONE);
                gif.setMovieResource(R.raw.audio_gif);
                gifViews[ppostion][i] = gif;
                TextView num_tv = (TextView) audio_play_layout.findViewById(R.id.num_tv);
                num_tv.setText((i + 1) + "  ");
                numViews[ppostion][i] = num_tv;
                RelativeLayout rl = (RelativeLayout) audio_play_layout.findViewById(R.id.rl);
                sub_audio_lls[ppostion][i] = rl;
                final int finalI = i;
                sub_audio_lls[ppostion][i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an item button jumps the current page's inner pager to that
                        // question, pauses the passage and plays the item's audio with player2.
                        sub_mps[vp_num].setCurrentItem(finalI);
                        player1.pause();
                        play_ivs[vp_num].setImageResource(R.drawable.listen_play);
                        String target = ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + datas.get(ppostion).getSon().get(finalI).getItem_id() + ".mp3";
                        player2.playUrl2(target);
                        player2.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // All gifs of the page are hidden first so only the item now
                                // playing shows its gif instead of its number.
                                for (int j = 0; j < datas.get(ppostion).getSon().size(); j++) {
                                    gifViews[ppostion][j].setVisibility(View.GONE);
                                    numViews[ppostion][j].setVisibility(View.VISIBLE);
                                }
                                gifViews[ppostion][finalI].setVisibility(View.VISIBLE);
                                numViews[ppostion][finalI].setVisibility(View.GONE);
                            }
                        });

                        player2.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When the item audio ends its number comes back.
                                gifViews[ppostion][finalI].setVisibility(View.GONE);
                                numViews[ppostion][finalI].setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 15 here is not scaled by screen density.
                lp.setMargins(15, 15, 15, 15);
                audio_play_layout.setLayoutParams(lp);
                sub_audio_ll.addView(audio_play_layout);
            }
            StringBuilder sb = new StringBuilder();
            // Takes the first four characters as the year and the next two as the month. Two
            // numeric characters after that are dropped and anything else is kept. For example,
            // "20180615Test" gives "2018年06月Test" and "201806 Test" gives "2018年06月 Test". A
            // name shorter than 8 characters is not shown.
            if (datas.get(ppostion).getItem_name() != null && !datas.get(ppostion).getItem_name().equals("") && datas.get(ppostion).getItem_name().length() >= 8) {
                sb.append(datas.get(ppostion).getItem_name().substring(0, 4)).append("年");
                sb.append(datas.get(ppostion).getItem_name().substring(4, 6)).append("月");
                if (AppUtils.isNumeric(datas.get(ppostion).getItem_name().substring(6, 8))) {
                    sb.append(datas.get(ppostion).getItem_name().substring(8, datas.get(ppostion).getItem_name().length()));
                } else {
                    sb.append(datas.get(ppostion).getItem_name().substring(6, datas.get(ppostion).getItem_name().length()));
                }
                item_name.setText(sb.toString());
            }

            // Registered at the same position as the other arrays so sub_mps[vp_num] is the inner
            // pager of the page on screen.
            ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            sub_mps[ppostion] = sub_mp;
            ListenSubVPAdapter listenSubVPAdapter = new ListenSubVPAdapter(context, datas.get(ppostion).getSon(), sub_mp);
            sub_mp.setAdapter(listenSubVPAdapter);
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // sub_vp_num follows the inner pager on screen; the favourite button and the
                    // auto-advance in MyAnswerAdaper read it.
                    sub_vp_num = position;

                    Log.e(TAG, "ListenSubVPAdapter-onPageSelected" + position);

                    //不同样式主页卡下的不同收藏功能
                    switch (listenMainList.get(ppostion).getItem_format()){
                        case "1":
                            String isFav = datas.get(ppostion).getSon().get(position).getIsFav();
                            if (isFav != null) {
                                switch (isFav) {
                                    case "0":
                                        fav_iv.setImageResource(R.drawable.shoucang_1);
                                        break;
                                    case "1":
                                        fav_iv.setImageResource(R.drawable.shoucang_2);
                                        break;
                                }
                            } else {
                                fav_iv.setImageResource(R.drawable.shoucang_1);
                            }
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            container.addView(layout);
            return layout;
        }
    }

    private int _progress = 0;

    /**
     * Maps bar progress to a millisecond position as progress * duration / max: with max 100,
     * progress 25 and a 200000 ms track, the target is 50000 ms.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // fromUser is not checked, so progress changes made from code also pause player2,
            // start player1 if idle and update _progress, the position the play button resumes at.
            player2.pause();
            now_play_option_num = 0;
            if (!player1.mediaPlayer.isPlaying()) {
                player1.mediaPlayer.start();
            }
            this.progress = progress * player1.mediaPlayer.getDuration()
                    / seekBar.getMax();
            _progress = this.progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The actual seek happens only when the finger lifts; the passage is playing then, so
            // the pause icon is shown and the page's item gifs are reset to numbers.
            player1.mediaPlayer.seekTo(progress);
            play_ivs[vp_num].setImageResource(R.drawable.listen_pause);
            for (int j = 0; j < listenMainList.get(vp_num).getSon().size(); j++) {
                gifViews[vp_num][j].setVisibility(View.GONE);
                numViews[vp_num][j].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one page per sub-question with its option list, test point and "n/total" counter;
     * sub_mp is passed on so option taps can move this pager.
     */
    class ListenSubVPAdapter extends PagerAdapter {

        private Context context;
        private List<ListenMainAnswer> datas;
        private ViewPager sub_mp;
        private LayoutInflater layoutInflater;

        public void refreshDatas(List<ListenMainAnswer> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        public ListenSubVPAdapter(Context context, List<ListenMainAnswer> datas, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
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

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e(TAG, "" + "ListenSubVPAdapter" + "-instantiateItem" + position);
            View layout = layoutInflater.inflate(R.layout.item_listen_question, null);
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            // Saved ListenSelectedAnswer rows for this item, when any exist, rebuild the options
            // with their selection state, so choices survive the page being rebuilt.
            List<ListenSelectedAnswer> listenSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ListenSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
            if (listenSelectedAnswerList != null && listenSelectedAnswerList.size() > 0) {
                listView.setAdapter(new MyAnswerAdaper(listenSelectedAnswerList, ListenHisFavActivity.this, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                AppUtils.setListViewHeightBasedOnChildren(listView);
            } else {
                // option_list is split on "|" and only even-indexed parts become options: the
                // option id is the first character, or the second when the first is blank, and
                // option_info is from index 2 on. "A.red|x|B.blue" gives A with "red" and B with
                // "blue".
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ListenSelectedAnswer> listenAnswers = new ArrayList<>();
                // A list with no "|" gives one part, and then no adapter is set and the page shows
                // no options.
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
                            ListenSelectedAnswer rsa = new ListenSelectedAnswer();
                            rsa.setItem_id(datas.get(position).getItem_id());
                            rsa.setKeys(datas.get(position).getKeys());
                            rsa.setSubpointid(datas.get(position).getTest_point());
                            rsa.setItemsubtype(datas.get(position).getItem_subtype());
                            if (answer[j].substring(0, 1).trim().equals("")) {
                                rsa.setOption_id((answer[j].substring(1, 2)));
                            } else {
                                rsa.setOption_id(answer[j].substring(0, 1));
                            }
                            rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                            // Fresh options start unselected and unmarked; keys, test point and
                            // subtype are copied so a tap can build the submit record.
                            rsa.setIf_right("0");
                            rsa.setIf_selected("0");
                            rsa.setItem_format(datas.get(position).getItem_format());
                            listenAnswers.add(rsa);
                        }
                    }
                    listView.setAdapter(new MyAnswerAdaper(listenAnswers, ListenHisFavActivity.this, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                    AppUtils.setListViewHeightBasedOnChildren(listView);
                }
            }
            TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            TextView point = (TextView) layout.findViewById(R.id.point);
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            stem_text.setVisibility(View.GONE);
            num_tv.setText(position + 1 + "");
            sum_tv.setText("/" + datas.size());
            // Shows the first test point name, or the placeholder text when it is missing.
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().get(0) != null) {
                point.setText(datas.get(position).getTest_point_name().get(0));
            } else {
                point.setText("暂无");
            }
            container.addView(layout);
            return layout;
        }


    }

    /**
     * Option list of one sub-question: a tap toggles the option, saves the item's answer and
     * selection state, then after 500 ms moves on to the next question, the next passage or the
     * answer card.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        private int p_num;
        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private String pointid;

        public MyAnswerAdaper(List<ListenSelectedAnswer> listenAnswers, Context context, ViewPager sub_mp, String pointid) {
            super(context, listenAnswers);
            this.sub_mp = sub_mp;
            this.pointid = pointid;
        }

        public MyAnswerAdaper(List<ListenSelectedAnswer> listenAnswers, Context context, ViewPager sub_mp, String pointid, int p_num) {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                // The row's position is stored on tv_name, so the click handler reads the row's
                // current position even after the view is recycled.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ListenSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((ListenSelectedAnswer) datas.get(position)).getOption_info().trim());
            // "1" draws the selected style and "0" the unselected one; any other value keeps
            // whatever style the recycled view had.
            if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            } else if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }
            final Viewholder finalViewholder = viewholder;
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) finalViewholder.tv_name.getTag();
                    ListenSelectedAnswer listenSelectedAnswer = (ListenSelectedAnswer) datas.get(pos);
                    if (listenSelectedAnswer.isIf_can_oper()) {
                        for (int i = 0; i < datas.size(); i++) {
                            ((ListenSelectedAnswer) datas.get(i)).setIf_can_oper(false);
                            datas.set(i, listenSelectedAnswer);
                        }
                    }
                    // Toggles the tapped option; the record below is saved in both cases, with
                    // this option as the answer.
                    if (listenSelectedAnswer.getIf_selected().equals("0")) {
                        listenSelectedAnswer.setIf_selected("1");
                    } else {
                        listenSelectedAnswer.setIf_selected("0");
                    }
                    ListenSubmitAnswer listenSubmitAnswer = new ListenSubmitAnswer();
                    listenSubmitAnswer.setPassage_id(vp_num);
                    listenSubmitAnswer.setParent_id(listenSelectedAnswer.getParent_id());
                    // parent_id is taken from the sub-question whose item_id matches, comparing as
                    // strings so differing id types still match; the last match in list order
                    // wins.
                    for (ListenMain listenMain : listenMainList) {
                        for (ListenMainAnswer son : listenMain.getSon()) {
                            if (String.valueOf(son.getItem_id()).equals(String.valueOf(listenSelectedAnswer.getItem_id()))) {
                                listenSubmitAnswer.setParent_id(son.getParent_id());
                            }
                        }
                    }
                    listenSubmitAnswer.setItemanswer(listenSelectedAnswer.getKeys());
                    listenSubmitAnswer.setItem_id(listenSelectedAnswer.getItem_id());
                    listenSubmitAnswer.setItemsubtype(listenSelectedAnswer.getItemsubtype());
                    listenSubmitAnswer.setSubpointid(listenSelectedAnswer.getSubpointid());
                    // right is "1" when keys equals the chosen option id, e.g. keys "B" and option
                    // "B", otherwise "0".
                    if (listenSelectedAnswer.getKeys().equals(listenSelectedAnswer.getOption_id())) {
                        listenSubmitAnswer.setRight("1");
                    } else {
                        listenSubmitAnswer.setRight("0");
                    }
                    listenSubmitAnswer.setAnswer(listenSelectedAnswer.getOption_id());
                    listenSubmitAnswer.setPointid(pointid);
                    listenSubmitAnswer.setItem_format(listenSelectedAnswer.getItem_format());
                    datas.set(pos, listenSelectedAnswer);
                    // Deleting by item_id before saving keeps one ListenSubmitAnswer per item,
                    // which showAnswerCard reads with searchOne.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ListenSubmitAnswer.class, "item_id", listenSubmitAnswer.getItem_id());//将listenSubmitAnswerList添加到数据库
                    LocalApplication.getInstance().dbHelper.save(listenSubmitAnswer);
                    // The item's selection rows are replaced by the whole current list so a
                    // rebuilt page restores these option states.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ListenSelectedAnswer.class, "item_id", ((ListenSelectedAnswer) datas.get(pos)).getItem_id());
                    LocalApplication.getInstance().dbHelper.saveAll(datas);
                    refreshDatas(datas);

                    // After 500 ms the next question is shown, or the next passage after a
                    // passage's last question; on the last question of the last passage the answer
                    // card opens. With two passages where the second has 3 items, answering its
                    // third item (sub_vp_num 2) opens the card.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The total is taken from the passage on screen, since passages can
                            // differ in question count.
                            sub_vp_sum_num = listenMainList.get(vp_num).getSon().size();
                            if (vp_num != (vp_sum_num - 1)) {
                                if (sub_vp_num < (sub_vp_sum_num - 1)) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else {
                                    main_vp.setCurrentItem(vp_num + 1);
                                }
                            } else {
                                if (sub_vp_num < (sub_vp_sum_num - 1)) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else if (sub_vp_num == (sub_vp_sum_num - 1)) {
                                    showAnswerCard();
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
            public RadioButton rb;
            public LinearLayout ll;

            public Viewholder(View view) {
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }
    }


    /**
     * One card row per passage with a grid of its answers; tapping a cell closes the card and
     * jumps to that passage and question.
     */
    class MyItemAdaper extends SimpleBaseAdapter {

        public MyItemAdaper(List<ListenSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((ListenSubmitAnswerCard) datas.get(pos)).getName());
            viewholder.gridview.setAdapter(new MyGridViewAdaper(((ListenSubmitAnswerCard) datas.get(pos)).getListenSubmitAnswerList(), ListenHisFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closeAnswerCard();
                    // The outer page is switched first, then the inner pager of that passage is
                    // moved to the tapped question.
                    main_vp.setCurrentItem(pos);
                    sub_mps[pos].setCurrentItem(position);
                }
            });

            return convertView;
        }

        class Viewholder {
            public GridView gridview;
            public TextView sub_name;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);

            }
        }
    }


    /**
     * Card shown after submitting: the grid is marked right or wrong, and tapping a cell opens
     * ListenMainResultActivity at that passage and question.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter {

        public MyItemSelectedAdaper(List<ListenSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((ListenSubmitAnswerCard) datas.get(pos)).getName());
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((ListenSubmitAnswerCard) datas.get(pos)).getListenSubmitAnswerList(), ListenHisFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listenMainList != null && listenMainList.size() > 0) {
                        for (int i = 0; i < listenMainList.size(); i++) {
                            if (listenMainList.get(i).getSon().size() > 0) {
                                for (int j = 0; j < listenMainList.get(i).getSon().size(); j++) {
                                    ListenMainAnswer listenMainAnswer = listenMainList.get(i).getSon().get(j);
                                    if (listenMainAnswer == null) {
                                        // A null sub-question ends the handler at once, so the
                                        // result screen is not opened.
                                        return;
                                    }
                                    String item_format = listenMainAnswer.getItem_format();
                                    // Stored answers are copied into tra_answer so the result
                                    // screen gets them inside the JSON: format "1" is looked up by
                                    // item_id, "3" and "8" also by parent_id, and other formats
                                    // are left unchanged.
                                    if (item_format.equals("1")) {
                                        ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ListenSubmitAnswer.class, "item_id", listenMainAnswer.getItem_id());
                                        listenMainList.get(i).getSon().get(j).setTra_answer(listenSubmitAnswer.getAnswer());
                                    } else if (item_format.equals("3") || item_format.equals("8")) {
                                        ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ListenSubmitAnswer.class, "item_id", listenMainAnswer.getItem_id(), "parent_id", listenMainAnswer.getParent_id());
                                        listenMainList.get(i).getSon().get(j).setTra_answer(listenSubmitAnswer.getAnswer());
                                    }
                                }
                            }
                        }
                    }
                    // Both players are stopped before leaving so no audio continues behind the
                    // result screen.
                    player1.stop();
                    player2.stop();
                    Intent intent = new Intent(ListenHisFavActivity.this, ListenMainResultActivity.class);
                    Bundle b = new Bundle();
                    // The whole passage list, with answers attached, goes as JSON; pitem and sitem
                    // are the passage and question indexes tapped.
                    String datas = JSON.toJSONString(listenMainList);
                    b.putInt("pitem", pos);
                    b.putInt("sitem", position);
                    b.putString("datas", datas);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class Viewholder {
            public GridView gridview;
            public TextView sub_name;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);
            }
        }
    }

    /**
     * Draws a grid cell per sub-question: an answered item shows its chosen option in the selected
     * style, an unanswered (null) one its 1-based number in the unselected style.
     */
    class MyGridViewAdaper extends SimpleBaseAdapter {
        public MyGridViewAdaper(List<ListenSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyGridViewAdaper.Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new MyGridViewAdaper.Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (MyGridViewAdaper.Viewholder) convertView.getTag();
            }
            if (datas.get(position) != null) {
                viewholder.item_text.setText(((ListenSubmitAnswer) datas.get(position)).getAnswer());
                viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.item_text.setTextColor(Color.WHITE);
            } else {
                viewholder.item_text.setText((position + 1) + "");
                viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                // showAnswerCard already clears if_over for any unanswered item; the grid clears
                // it too.
                if_over = false;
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
     * Marked grid after submitting: right "1" draws the answer in the right style, any other value
     * in the error style; null entries are not restyled, so a recycled cell keeps its old look.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter {
        public MyGridViewSelectedAdaper(List<ListenSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyGridViewSelectedAdaper.Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new MyGridViewSelectedAdaper.Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (MyGridViewSelectedAdaper.Viewholder) convertView.getTag();
            }
            if (datas.get(position) != null) {
                if (((ListenSubmitAnswer) datas.get(position)).getRight().equals("1")) {
                    viewholder.item_text.setText(((ListenSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
                    viewholder.item_text.setText(((ListenSubmitAnswer) datas.get(position)).getAnswer());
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

}
