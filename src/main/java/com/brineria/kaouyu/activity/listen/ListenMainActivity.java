/*
 * Runs a listening exercise: it fetches a task of passage groups from the server and shows one
 * group at a time. Each passage is a page of main_vp with its own nested question pager, a play
 * button and seek bar, and per-question audio tiles. Control flows from onCreate through
 * getListenList to initData. ListenVPAdapter and ListenSubVPAdapter build the pages, and
 * MyAnswerAdaper saves each chosen option to the local database and advances. showAnswerCard reads
 * those rows back, and submitAnswer posts them before the next group is loaded or the report is
 * offered. The pager positions, the per-passage view arrays, the two players and the completion
 * flags are activity fields shared by all the inner adapters, and initData must allocate the
 * arrays before any page is built.
 */
package com.brineria.kaouyu.activity.listen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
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
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.listen.adpter.MyGridViewSelectedAdaper;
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
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.GifView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ListenMainActivity extends BaseActivity {

    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    /**
     * Shows the current passage as "n/total"; initData writes "1/total" and onPageSelected updates
     * it on every page change.
     */
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    /**
     * answer_ll holds the answer card and question_ll the question pagers; showAnswerCard and
     * closeAnswerCard switch which of the two is visible.
     */
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    /**
     * Starts a submission; after a successful one it is hidden, and next_tv or report_tv is shown
     * in its place depending on whether groups remain.
     */
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    /**
     * Reflects the isFav value of the passage shown in main_vp, set on page change, on group load
     * and by addrmHandler.
     */
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    /**
     * Lists one answer-card row per passage; its adapter is MyItemAdaper before submission and
     * MyItemSelectedAdaper after a successful submission.
     */
    @ViewInject(R.id.listview)
    private ListView listView;
    /**
     * Shows the elapsed time of the current group as minutes and two-digit seconds, rewritten on
     * every timer tick.
     */
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    /**
     * Shown only after a successful submission; showAnswerCard hides it again.
     */
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;

    /**
     * Seconds spent on the current group; initData sets it to 0, each uiHandle tick adds one, and
     * the submit handler sends it as time_exp.
     */
    private int timeUsedInsec;
    private String timeUsed;
    /**
     * Passages of the group being answered, replaced by initData; every per-passage array below is
     * indexed by position in this list.
     */
    private List<ListenMain> listenMainList;

    /**
     * Views of each passage page, indexed by passage position. instantiateItem fills an entry when
     * it builds that page, so entries stay null for pages not yet built; initData reallocates them
     * for each group.
     */
    private ViewPager[] sub_mps;
    private ImageView[] play_ivs;
    private TextView[] djs_tvs;
    private SeekBar[] seekBars;
    private TextView[] play_times;
    /**
     * Rows are passages and columns are question indexes within that passage, sized in initData.
     */
    private RelativeLayout[][] sub_audio_lls;
    private GifView[][] gifViews;
    private TextView[][] numViews;

    /**
     * The restart prompt built by startAgain; kept so a second call can dismiss the one already
     * showing.
     */
    private BaseDialog baseDialog;
    /**
     * The whole task from getListenList; getResult() holds the groups, and has_submit_num selects
     * which one is being answered.
     */
    private ListenParent listenParent;

    /**
     * vp_num is the passage shown in main_vp and sub_vp_num the question shown in that passage's
     * nested pager; the favourite button, the seek bar and the auto-advance all read them.
     */
    private Integer vp_num = 0;
    /**
     * Number of passages in the current group; sub_vp_sum_num is recomputed from the current
     * passage before each auto-advance.
     */
    private Integer vp_sum_num = 0;
    private Integer sub_vp_num = 0;
    private Integer sub_vp_sum_num = 0;
    /**
     * Set while the user is dragging on the last passage; onPageScrolled then opens the answer
     * card once, so swiping past the last page shows it.
     */
    private Boolean canJump = false;

    private String date;
    /**
     * The user id sent in every request body, read again before requests that may run after a
     * restart.
     */
    private String unionid;
    /**
     * Counts taps on a correct option; each such tap adds one, including repeated taps on the same
     * question.
     */
    private int num;
    private Integer mynum = 0;
    /**
     * True only when every question of the group has a saved answer; showAnswerCard recomputes it
     * and the submit button refuses to send while it is false.
     */
    private Boolean if_over = true;
    /**
     * True while the answer card is visible; back and cancel presses use it to close the card
     * instead of leaving the screen.
     */
    private Boolean if_show_card = false;
    /**
     * player1 plays the passage recording and player2 the recording of one question; each handler
     * that starts one pauses the other. onResume replaces both.
     */
    private Player player1;
    private Player player2;
    private List<ListenSubmitAnswer> listenSubmitAnswerList;
    /**
     * Built by showAnswerCard with one card per passage; read by the submit handler and by the
     * adapters of the card.
     */
    private List<ListenSubmitAnswerCard> listenSubmitAnswerCardList;
    private String level;
    /**
     * sum_num is the number of groups in the task; has_submit_num is both the index of the group
     * being answered and the count of groups already submitted.
     */
    private int sum_num = 0;
    private int has_submit_num = 0;
    /**
     * True between a successful submission and the next group being loaded; back and cancel
     * presses then leave the screen.
     */
    private boolean if_show_submited = false;
    /**
     * The passage the last favourite request was sent for, so addrmHandler updates that passage
     * even if the user has paged away.
     */
    private ListenMain fav_target;
    private final String TAG = "ListenMainActivity";
    /**
     * Number of download callbacks received for the current batch; initData and onPageSelected
     * reset it to zero before a batch starts.
     */
    private int downloaded_num;
    private static final int FROM_ANSWER_CARD = 1;
    /**
     * Holds only the handler of the download started last, because each download call overwrites
     * it, so onStop cancels just that one.
     */
    private HttpHandler downloadHttpHandler;

    /**
     * Passage audio is stored as source_id plus ".mp3" under source/audio and question audio as
     * item_id plus ".mp3" under item/audio; the two longer paths end with a separator so an id can
     * be appended directly.
     */
    public static final String AUDIO_TARGET_FOLDER = Environment.getExternalStorageDirectory() + File.separator
            + "kaouyu_audio";
    public static final String SOURCE_AUDIO_TARGET_FOLDER = Environment.getExternalStorageDirectory()
            + File.separator + "kaouyu_audio" + File.separator + "source" + File.separator + "audio" + File.separator;
    public static final String ITEM_AUDIO_TARGET_FOLDER = Environment.getExternalStorageDirectory()
            + File.separator + "kaouyu_audio" + File.separator + "item" + File.separator + "audio" + File.separator;
    /**
     * One flag per passage, set when the last callback of a download batch arrives; onPageSelected
     * starts a download only while the flag is false.
     */
    private Boolean if_audio_loaded[];
    /**
     * Reset to 0 by onPageSelected and by every seek-bar change.
     */
    private int now_play_option_num = 0;
    private Boolean if_error = false;
    /**
     * Last seek target in milliseconds from SeekBarChangeEvent; the play button seeks to it when
     * player1 is past the start, and onPageSelected resets it to 0.
     */
    private int _progress = 0;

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
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        SharedUtils.putTLReasultBack(getApplicationContext(), "暂无信息");
        // Clears answers saved by an earlier session, so the answer card's lookups by item_id find
        // only answers given on this screen.
        LocalApplication.getInstance().dbHelper.drop(ListenSubmitAnswer.class);
        level = SharedUtils.getLevel(this);
        getListenList();
        // The date text is formatted once per creation and kept in the field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        date = formatter.format(curDate);
        num = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New players are created on every resume. The previous pair is stopped first, and
        // onDestroy stops whichever pair is current.
        if (player1 != null) {
            player1.stop();
        }
        if (player2 != null) {
            player2.stop();
        }
        player1 = new Player();
        player2 = new Player();
    }

    /**
     * Shows a wait dialog and fetches every missing audio file of one passage. The first pass only
     * counts the missing files, and the second pass starts the downloads, passing that count as
     * size so the last callback closes the dialog. For example, with the source file present and
     * two of four item files missing, the count is 2, two downloads start, and the second callback
     * dismisses the dialog.
     */
    public void downloadAudio(ListenMain listenMain) {
        dialog = showWaitDialog("音频加载中", false, null);
        List<String> audio_url_list = new ArrayList<>();
        if (listenMain != null) {
            File file = new File(SOURCE_AUDIO_TARGET_FOLDER + listenMain.getSource_id() + ".mp3");
            // A file is counted only when it is absent and its canonical path stays inside the
            // target folder; the same test is repeated in the second pass so the count and the
            // calls agree.
            if (!file.exists() && isInsideFolder(SOURCE_AUDIO_TARGET_FOLDER, file)) {
                audio_url_list.add("http://audio.example/source/audio/" + listenMain.getSource_id() + ".mp3");
            }
            for (int j = 0; j < listenMain.getSon().size(); j++) {
                File file2 = new File(ITEM_AUDIO_TARGET_FOLDER + listenMain.getSon().get(j).getItem_id() + ".mp3");
                if (!file2.exists() && isInsideFolder(ITEM_AUDIO_TARGET_FOLDER, file2)) {
                    audio_url_list.add("http://audio.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3");
                }
            }
            // Second pass: the same files in the same order, each now downloaded with the total
            // from the first pass.
            if (listenMain != null) {
                File file1 = new File(SOURCE_AUDIO_TARGET_FOLDER + listenMain.getSource_id() + ".mp3");
                if (!file1.exists() && isInsideFolder(SOURCE_AUDIO_TARGET_FOLDER, file1)) {
                    download(
                            "http://audio.example/source/audio/" + listenMain.getSource_id() + ".mp3",
                            SOURCE_AUDIO_TARGET_FOLDER + listenMain.getSource_id() + ".mp3",
                            audio_url_list.size());
                }
                for (int j = 0; j < listenMain.getSon().size(); j++) {
                    File file2 = new File(ITEM_AUDIO_TARGET_FOLDER + listenMain.getSon().get(j).getItem_id() + ".mp3");
                    if (!file2.exists() && isInsideFolder(ITEM_AUDIO_TARGET_FOLDER, file2)) {
                        download(
                                "http://audio.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3",
                                ITEM_AUDIO_TARGET_FOLDER + listenMain.getSon().get(j).getItem_id() + ".mp3",
                                audio_url_list.size());
                    }
                }
            }
            // Nothing was missing, so no callback will arrive to close the dialog; it is closed
            // here instead.
            if (audio_url_list.size() == 0) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Tells whether a file resolves to a location below the folder. Canonical paths resolve ".."
     * and links, so an id such as "../x" gives a path outside source/audio and is rejected.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The added separator means a sibling folder whose name only begins with the base name
            // does not pass as inside it.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            // If the path cannot be resolved, the file is treated as outside, so it is neither
            // counted nor downloaded.
            return false;
        }
    }

    /**
     * Starts one file download and keeps its handler. onSuccess, onFailure and onCancelled each
     * add one to downloaded_num, so the wait dialog closes after exactly size callbacks, whatever
     * their outcome. size must be the number of download calls made for this passage. For example, if
     * the source file and two item files are missing, size is 3 and the third callback closes it.
     */
    private void download(String path, String target, final int size) {

        downloadHttpHandler = LocalApplication.getInstance().httpUtils.download(
                path,
                target,
                true,
                true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("ListenMainActivity", "download_info:" + msg);
                        downloaded_num = downloaded_num + 1;
                        if (downloaded_num == size) {
                            dialog.dismiss();
                            String target = SOURCE_AUDIO_TARGET_FOLDER + listenMainList.get(vp_num).getSource_id() + ".mp3";
                            Log.e("ListenMainActivity", target);
                            File file = new File(target);
                            if (!file.exists()) {
                                ToastMaker.showShortToast("音频加载失败");
                            }
                            // The flag is set even when files failed, so returning to this passage
                            // does not retry; the play button then reports the missing file with
                            // its own toast.
                            if_audio_loaded[vp_num] = true;
                        }
                    }

                    @Override
                    public void onCancelled() {
                        downloaded_num = downloaded_num + 1;
                        if (downloaded_num == size) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Log.e("ListenMainActivity", "download_info_onSuccess:" + responseInfo.toString());
                        downloaded_num = downloaded_num + 1;
                        if (downloaded_num == size) {
                            dialog.dismiss();
                            String target = SOURCE_AUDIO_TARGET_FOLDER + listenMainList.get(vp_num).getSource_id() + ".mp3";
                            File file = new File(target);
                            if (!file.exists()) {
                                ToastMaker.showShortToast("音频加载失败");
                            }
                            if_audio_loaded[vp_num] = true;
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (downloadHttpHandler != null)
            downloadHttpHandler.cancel();
    }

    /**
     * Prepares the screen for one group of passages: it resets the pager positions and counters,
     * allocates the per-passage view arrays, installs the passage adapter and page listener,
     * restarts the timer and starts the audio download for the first passage. submitAnswer calls
     * it again for each later group.
     */
    private void initData(List<ListenMain> listenMains) {
        listenMainList = listenMains;
        vp_num = 0;
        vp_sum_num = 0;
        sub_vp_num = 0;
        sub_vp_sum_num = 0;
        downloaded_num = 0;
        if_show_card = false;
        listenSubmitAnswerList = new ArrayList<>();
        vp_sum_num = listenMainList.size();
        sub_mps = new ViewPager[vp_sum_num];
        play_ivs = new ImageView[vp_sum_num];
        djs_tvs = new TextView[vp_sum_num];
        seekBars = new SeekBar[vp_sum_num];
        play_times = new TextView[vp_sum_num];
        // The rows are sized for the passage with the most questions, and at least 5.
        // instantiateItem writes gifViews, numViews and sub_audio_lls at [position][i] for every
        // entry in getSon().
        int max_son = 5;
        for (int i = 0; i < vp_sum_num; i++) {
            max_son = Math.max(max_son, listenMainList.get(i).getSon().size());
        }
        // Example: passages with 4, 6 and 3 questions give arrays of 3 rows by 6 columns; with at
        // most 3 questions each, the rows still have 5 columns.
        sub_audio_lls = new RelativeLayout[vp_sum_num][max_son];
        gifViews = new GifView[vp_sum_num][max_son];
        numViews = new TextView[vp_sum_num][max_son];
        page_tv.setText("1/" + listenMainList.size());
        // A new Boolean array holds nulls, and onPageSelected unboxes these entries, so each is
        // set to false first.
        if_audio_loaded = new Boolean[vp_sum_num];
        for (int i = 0; i < if_audio_loaded.length; i++) {
            if_audio_loaded[i] = false;
        }
        // The adapter fills the arrays allocated above as it builds pages, so it must be installed
        // after they exist.
        main_vp.setAdapter(new ListenVPAdapter(this, listenMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires when the last passage is at rest with no offset after a drag started
                // there, which is what a swipe beyond the last page produces.
                if (vp_num == vp_sum_num - 1 && positionOffset == 0.0f
                        && positionOffsetPixels == 0 && canJump) {
                    showAnswerCard();
                    canJump = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("ListenMainActivity", "onPageSelected" + position);
                // Resets the download counter and playback offsets for the new passage, pauses
                // both players and restores the play icon of the new page.
                downloaded_num = 0;
                _progress = 0;
                now_play_option_num = 0;
                player1.pause();
                player2.pause();
                vp_num = position;
                // The nested pager of the new passage keeps its own position, so sub_vp_num is
                // read back from it; a page not built yet counts as question 0.
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                page_tv.setText((position + 1) + "/" + listenMainList.size());
                play_ivs[position].setImageResource(R.drawable.listen_play);
                String isFav = listenMainList.get(position).getIsFav();
                // A missing or "0" isFav means not a favourite and "1" means a favourite; any
                // other value leaves the icon unchanged.
                if (isFav == null || isFav.equals("0")) {
                    fav_iv.setImageResource(R.drawable.shoucang_1);
                } else if (isFav.equals("1")) {
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                }
                // Downloads only for passages whose batch has not yet finished with success or
                // failure.
                if (!if_audio_loaded[vp_num]) {
                    downloadAudio(listenMainList.get(vp_num));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so canJump holds only while the user
                // drags on the last passage and clears on any other state.
                canJump = state == 1 && vp_num == vp_sum_num - 1;
            }
        });
        timeUsedInsec = 0;
        // Removing pending ticks before starting keeps a single tick chain when a new group is
        // loaded while the timer is already running.
        uiHandle.removeMessages(1);
        startTime();

        // onPageSelected does not fire for the first page, so its favourite icon and its download
        // are handled here.
        String is_fav = listenMainList.get(0).getIsFav();
        if (is_fav != null && is_fav.equals("1")) {
            fav_iv.setImageResource(R.drawable.shoucang_2);
        } else {
            fav_iv.setImageResource(R.drawable.shoucang_1);
        }

        downloadAudio(listenMainList.get(0));

    }

    /**
     * The first tick comes one second after the call; each tick schedules the next.
     */
    private void startTime() {
        uiHandle.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Message 1 is the one-second clock tick; it repeats until initData or onDestroy removes
     * pending messages with that code.
     */
    private Handler uiHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addTimeUsed();
                    updateClockUI();
                    // Rescheduling after the update keeps the clock running; without this line the
                    // time would stop after one second.
                    uiHandle.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };

    private void updateClockUI() {
        time_tv.setText(getMin() + ":" + getSec());
    }

    /**
     * Advances the clock by one second and keeps the same minutes and seconds text in timeUsed.
     */
    public void addTimeUsed() {
        timeUsedInsec++;
        timeUsed = "" + getMin() + ":" + getSec();
    }

    /**
     * Whole minutes, not capped at 59: 125 seconds gives "2".
     */
    public CharSequence getMin() {
        return String.valueOf(timeUsedInsec / 60);
    }

    /**
     * Seconds padded to two digits: 125 seconds gives 5, padded to "05", so the clock reads
     * "2:05".
     */
    public CharSequence getSec() {
        if (timeUsedInsec % 60 < 10) {
            return "0" + (timeUsedInsec % 60);
        }
        return String.valueOf(timeUsedInsec % 60);
    }

    @OnClick({R.id.answercard_ll, R.id.cancel_ll, R.id.cancel_ll2, R.id.submit_tv, R.id.fav_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.answercard_ll:
                showAnswerCard();
                break;
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.cancel_ll2:
                // Before submission this only closes the card; after submission it leaves the
                // screen.
                if (!if_show_submited) {
                    closeAnswerCard();
                    if_show_card = false;
                } else {
                    finish();
                }
                break;
            case R.id.submit_tv:
                // if_over comes from the last showAnswerCard, which also built
                // listenSubmitAnswerCardList, so the card must have been shown before a submission
                // can be sent.
                if (if_over) {
                    ListenSubmit listenSubmit = new ListenSubmit();
                    listenSubmit.setTime_exp("" + timeUsedInsec);
                    listenSubmit.setTask_no(listenParent.getTask_no());
                    List<ListenSubmitContent> listenSubmitContents = new ArrayList<>();
                    // Each passage becomes one ListenSubmitContent holding its parent id and its
                    // saved answers in question order.
                    for (int i = 0; i < listenSubmitAnswerCardList.size(); i++) {
                        ListenSubmitContent listenSubmitContent = new ListenSubmitContent();
                        listenSubmitContent.setParentid(listenSubmitAnswerCardList.get(i).getParentid());
                        listenSubmitContent.setSon(listenSubmitAnswerCardList.get(i).getListenSubmitAnswerList());
                        listenSubmitContents.add(listenSubmitContent);
                    }
                    listenSubmit.setResult(listenSubmitContents);
                    // Both recordings are paused before the request so none keeps playing behind
                    // the submitted card.
                    player1.pause();
                    player2.pause();
                    submitAnswer(listenSubmit);
                } else {
                    ToastMaker.showShortToast("加油,您还未完成哦!");
                }
                break;
            case R.id.fav_ll:
                // The favourite request is sent for the question shown in the passage's nested
                // pager, and fav_target remembers the passage for addrmHandler.
                ListenMain listenMain = listenMainList.get(vp_num);
                fav_target = listenMain;
                ListenMainAnswer listenMainAnswer = listenMainList.get(vp_num).getSon().get(sub_vp_num);
                if (listenMain.getIsFav() == null || listenMain.getIsFav().equals("0")) {
                    // Only the part before the first "|" is sent; for example "12|34" becomes
                    // "12". The shortened value is written back into the question object.
                    if (listenMainAnswer.getTest_point().contains("|")) {
                        listenMainAnswer.setTest_point(listenMainAnswer.getTest_point().split("\\|")[0]);
                    }
                    // The result of this request reaches addrmHandler, which updates isFav and the
                    // icon; only the first new test point id is sent.
                    AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid, listenMainAnswer.getParent_id(), "0", listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype(), listenMainAnswer.getNew_test_point_id().get(0), listenMainAnswer.getTest_point());
                } else {
                    // Removal sends the same ids without the test point fields.
                    AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid, listenMainAnswer.getParent_id(), "0", listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype());
                }
                break;
        }
    }

    /**
     * Requests the listening task for the user. Flag 0 with data loads the first group through
     * initData, flag 1 leads to the restart prompt, and flag -1 shows the server's error text.
     */
    void getListenList() {
        dialog = showWaitDialog("加载中", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getList");
        requestParams.addBodyParameter("fr", "1");
        // r is a random number from 0 to 999 and date the current time in milliseconds;
        // passwordCode is computed from both by HttpUtils.MakeCode.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/listening.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException error, String message) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Comparing through Integer.valueOf(-1).equals stays false when the flag is
                // missing, so a missing flag reaches the branch below.
                if (Integer.valueOf(-1).equals(JSON.parseObject(responseInfo.result).get("flag"))) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    if (JSON.parseObject(responseInfo.result).get("flag") != null) {
                        if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                            if (JSON.parseObject(responseInfo.result).get("data") != null
                                    && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                                // The data field is parsed a second time, from its JSON text, into
                                // ListenParent.
                                listenParent = JSON.parseObject(JSON.parseObject(responseInfo.result).get("data").toString(), ListenParent.class);
                                if (listenParent != null && listenParent.getResult() != null && listenParent.getResult().size() > 0) {
                                    // Selection rows from an earlier load are removed, so the
                                    // question pages show no option as chosen.
                                    LocalApplication.getInstance().dbHelper.drop(ListenSelectedAnswer.class);
                                    sum_num = listenParent.getResult().size();
                                    has_submit_num = 0;
                                    // has_submit_num is 0 here, so the first group of the task is
                                    // shown.
                                    initData(listenParent.getResult().get(has_submit_num));
                                } else {
                                    ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
                                }
                            }
                        } else if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == 1) {
                            // Flag 1 leads to the prompt that offers to restart the exercise.
                            startAgain();
                        }
                    } else {
                        // A response without a flag shows a toast, and nothing is loaded.
                        ToastMaker.showShortToast("数据为空");
                    }
                }
            }
        });
    }

    /**
     * Asks whether to practise again. Leaving finishes the activity, and starting calls
     * setLoopStart, which reloads the task on success.
     */
    public void startAgain() {
        // Only one prompt is kept: a prompt already showing is closed before a new one is built.
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }
        baseDialog = null;
        baseDialog = BaseDialog.getDialog(this,
                null,
                "恭喜您已完成听力练习部分，是否要重新练习",
                null,
                "放弃练习",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                },
                "开始练习",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item type "1" is the value this screen sends for the restart request.
                        setLoopStart("1");
                    }
                },
                false,
                false);
        baseDialog.show();
    }

    /**
     * Asks the server to restart the loop for an item type and, on flag 0, fetches the task again.
     * Together with getListenList this can cycle: flag 1 leads to the prompt, the prompt to this
     * call, and this call to a fresh list.
     */
    public void setLoopStart(String item_type) {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "setLoopStart");
        requestParams.addBodyParameter("item_type", item_type);
        // Signed the same way as getListenList: a random r, the time in milliseconds and a
        // passwordCode made from both.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/baseData.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException error, String message) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----setLoopStart-----", responseInfo.result);
                if (Integer.valueOf(-1).equals(JSON.parseObject(responseInfo.result).get("flag"))) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    if (JSON.parseObject(responseInfo.result).get("flag") != null) {
                        if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                            // Other flags other than -1 only close the dialog.
                            getListenList();
                        }
                    } else {
                        ToastMaker.showShortToast("");
                    }
                }
            }
        });
    }

    /**
     * Shows the question area again; callers clear if_show_card themselves.
     */
    private void closeAnswerCard() {
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the answer card from the local database. For every question of every passage in the
     * current group it looks up the saved ListenSubmitAnswer by item_id and clears if_over when
     * one is missing. Example: two passages of five questions with nine answered give one null
     * entry, so if_over is false and the submit button only shows a toast.
     */
    private void showAnswerCard() {
        jiexi_tips.setVisibility(View.GONE);
        // Starts as true and is cleared by any unanswered question below.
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
                ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(
                        ListenSubmitAnswer.class,
                        "item_id",
                        listenMainList.get(i).getSon().get(j).getItem_id());
                if (listenSubmitAnswer == null) {
                    if_over = false;
                }
                // Unanswered questions are added as null so that grid cell j still matches
                // question j; MyGridViewAdaper draws a null as an unanswered number.
                listenSubmitAnswers.add(listenSubmitAnswer);
            }
            listenSubmitAnswerCard.setListenSubmitAnswerList(listenSubmitAnswers);
            listenSubmitAnswerCardList.add(listenSubmitAnswerCard);
        }
        // An empty group gets no adapter, so the list keeps whatever it showed before.
        if (listenSubmitAnswerCardList.size() > 0) {
            listView.setAdapter(new MyItemAdaper(listenSubmitAnswerCardList, this));
        }
    }

    @Override
    public void onBackPressed() {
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
     * Posts one group's answers. On success the card switches to the submitted adapter, where
     * tapping a cell opens the results, and has_submit_num advances. Example with three groups:
     * after the first submission has_submit_num is 1 and next_tv loads group 1; after the third it
     * equals sum_num and the report button appears.
     */
    void submitAnswer(ListenSubmit listenSubmit) {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "submitAnswer");
        requestParams.addBodyParameter("fr", "1");
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        // A null submission is still sent, without a data field, after the toast.
        if (listenSubmit != null) {
            String data = JSON.toJSONString(listenSubmit);
            requestParams.addBodyParameter("data", data);
        } else {
            ToastMaker.showShortToast("提交真题失败");
        }
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/listening.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException error, String message) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----提交听力-----", JSON.parseObject(responseInfo.result).toString());
                // The flag is cast straight to Integer here, unlike getListenList, which compares
                // it through Integer.valueOf.
                if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // From now on a tap on the card opens the result screen instead of returning
                    // to a question.
                    listView.setAdapter(new MyItemSelectedAdaper(listenSubmitAnswerCardList, ListenMainActivity.this));
                    if_show_submited = true;
                    jiexi_tips.setVisibility(View.VISIBLE);
                    has_submit_num = has_submit_num + 1;
                    if (has_submit_num == sum_num) {
                        submit_tv.setVisibility(View.GONE);
                        report_tv.setVisibility(View.VISIBLE);
                        report_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens ListenHomeActivity with come set to "1"; this activity
                                // stays on the stack.
                                Intent intent = new Intent(ListenMainActivity.this, ListenHomeActivity.class);
                                intent.putExtra("come", "1");
                                startActivity(intent);

                            }
                        });
                    } else {
                        submit_tv.setVisibility(View.GONE);
                        next_tv.setVisibility(View.VISIBLE);
                        next_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit_tv.setVisibility(View.VISIBLE);
                                next_tv.setVisibility(View.GONE);
                                // The card is closed before initData, which installs new pages and
                                // restarts the clock for the next group.
                                closeAnswerCard();
                                initData(listenParent.getResult().get(has_submit_num));
                                if_show_submited = false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds one page per passage: a play button for the passage recording, a seek bar and time
     * label, a tile per question that plays that question's recording, a formatted title and a
     * nested pager of questions. Each view is also stored in the activity arrays at the page's
     * position so listeners elsewhere can reach it.
     */
    class ListenVPAdapter extends PagerAdapter {
        private Context context;
        private List<ListenMain> datas;
        private LayoutInflater layoutInflater;

        public ListenVPAdapter(Context context, List<ListenMain> datas) {
            this.datas = datas;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ListenMain> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the inflated layout itself as the page key, so identity is
            // the test.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e("ListenMainActivity", "instantiateItem" + position);
            View layout = layoutInflater.inflate(R.layout.item_listen_main, null);
            ImageView play_iv = (ImageView) layout.findViewById(R.id.play_iv);
            play_ivs[position] = play_iv;
            TextView djs_tv = (TextView) layout.findViewById(R.id.djs_tv);
            djs_tvs[position] = djs_tv;
            // The countdown label is always hidden.
            djs_tv.setVisibility(View.GONE);
            play_ivs[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player2 == null) {
                        player2 = new Player();
                    } else {
                        player2.pause();
                    }
                    if (player1 == null) {
                        player1 = new Player();
                    }
                    for (int j = 0; j < datas.get(position).getSon().size(); j++) {
                        gifViews[position][j].setVisibility(View.GONE);
                        numViews[position][j].setVisibility(View.VISIBLE);
                    }
                    // Both players are non-null at this point, so their mediaPlayer is read
                    // directly.
                    if (player1.mediaPlayer.isPlaying()) {
                        play_ivs[position].setImageResource(R.drawable.listen_play);
                        player1.pause();
                    } else {
                        String target = SOURCE_AUDIO_TARGET_FOLDER + listenMainList.get(position).getSource_id() + ".mp3";
                        File file = new File(target);
                        if (file.exists()) {
                            play_ivs[position].setImageResource(R.drawable.listen_pause);
                            // A player already past 10 ms of this recording is restarted with
                            // playUrl and then moved to _progress, the last seek-bar target; a
                            // fresh player simply starts from the beginning.
                            if (player1.mediaPlayer.getCurrentPosition() > 10) {
                                // The seek listener is attached to the bar of vp_num, which
                                // matches position when the button pressed is on the page being
                                // shown.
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
                            // The listeners keep the play button icon in step with preparation and
                            // the end of playback.
                            player1.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    play_ivs[position].setImageResource(R.drawable.listen_pause);
                                }
                            });
                            player1.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
            SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
            seekBars[position] = seekbar;
            TextView play_time = (TextView) layout.findViewById(R.id.play_time);
            play_times[position] = play_time;
            TextView passage = (TextView) layout.findViewById(R.id.passage);
            passage.setText("Passage " + (position + 1));
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);
            LinearLayout sub_audio_ll = (LinearLayout) layout.findViewById(R.id.sub_audio_ll);
            // One tile per question, in question order; its number label reads i + 1.
            for (int i = 0; i < datas.get(position).getSon().size(); i++) {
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
                final int finalI = i;
                sub_audio_lls[position][i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sub_mps[vp_num].setCurrentItem(finalI);
                        if (player1 == null) {
                            player1 = new Player();
                        } else {
                            player1.pause();
                        }
                        if (player2 == null) {
                            player2 = new Player();
                        }
                        play_ivs[vp_num].setImageResource(R.drawable.listen_play);
                        String target2 = ITEM_AUDIO_TARGET_FOLDER + datas.get(position).getSon().get(finalI).getItem_id() + ".mp3";
                        File file = new File(target2);
                        if (file.exists()) {
                            player2.playUrl2(target2);
                        } else {
                            // Without a downloaded file, only the item id is handed to playUrl2.
                            player2.playUrl2(datas.get(position).getSon().get(finalI).getItem_id());
                        }
                        // Once ready, only the tapped tile shows the animation and every other
                        // tile shows its number; when it finishes, that tile shows its number
                        // again.
                        player2.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                for (int j = 0; j < datas.get(position).getSon().size(); j++) {
                                    gifViews[position][j].setVisibility(View.GONE);
                                    numViews[position][j].setVisibility(View.VISIBLE);
                                }
                                gifViews[position][finalI].setVisibility(View.VISIBLE);
                                numViews[position][finalI].setVisibility(View.GONE);
                            }
                        });
                        player2.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                gifViews[position][finalI].setVisibility(View.GONE);
                                numViews[position][finalI].setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are given in pixels, not scaled for screen density.
                lp.setMargins(15, 15, 15, 15);
                audio_play_layout.setLayoutParams(lp);
                sub_audio_ll.addView(audio_play_layout);
            }
            StringBuilder sb = new StringBuilder();
            // Only names of at least eight characters are formatted: the first four characters,
            // the year mark, characters 4–5, the month mark, and then the rest. When characters
            // 6–7 are digits they are dropped, otherwise they are kept. For example, a
            // twelve-character name with digits at 6–7 shows characters 0–3, the year mark, 4–5,
            // the month mark and 8–11.
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("") && datas.get(position).getItem_name().length() >= 8) {
                sb.append(datas.get(position).getItem_name().substring(0, 4)).append("年");
                sb.append(datas.get(position).getItem_name().substring(4, 6)).append("月");
                if (AppUtils.isNumeric(datas.get(position).getItem_name().substring(6, 8))) {
                    sb.append(datas.get(position).getItem_name().substring(8, datas.get(position).getItem_name().length()));
                } else {
                    sb.append(datas.get(position).getItem_name().substring(6, datas.get(position).getItem_name().length()));
                }
                item_name.setText(sb.toString());
            }
            ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            // The nested pager is stored so that the card, the tiles and onPageSelected can move
            // it or read its position.
            sub_mps[position] = sub_mp;
            ListenSubVPAdapter listenSubVPAdapter = new ListenSubVPAdapter(context, datas.get(position).getSon(), sub_mp);
            sub_mp.setAdapter(listenSubVPAdapter);
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Every passage's nested pager writes the same sub_vp_num, which is why
                    // onPageSelected reads it back from the new passage's pager.
                    sub_vp_num = position;
                    Log.e("ListenMainActivity", "ListenSubVPAdapter-onPageSelected" + position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {

                    }
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes any notifyDataSetChanged rebuild every page, which refills the
            // arrays for the rebuilt pages.
            return POSITION_NONE;
        }
    }

    /**
     * Builds one page per question of a passage: the option list, the question number out of the
     * total, and the test point name, which turns red when its id is in the stored highlight list.
     */
    class ListenSubVPAdapter extends PagerAdapter {
        private Context context;
        private List<ListenMainAnswer> datas;
        private LayoutInflater layoutInflater;
        private ViewPager sub_mp;

        public ListenSubVPAdapter(Context context, List<ListenMainAnswer> datas, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.sub_mp = sub_mp;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ListenMainAnswer> datas) {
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e("ListenMainActivity", "ListenSubVPAdapter-instantiateItem" + position);
            View layout = layoutInflater.inflate(R.layout.item_listen_question, null);
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            List<ListenSelectedAnswer> listenSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(
                    ListenSelectedAnswer.class,
                    "item_id", datas.get(position).getItem_id());
            // Saved rows come from MyAnswerAdaper, which rewrites them on every selection.
            if (listenSelectedAnswerList != null && listenSelectedAnswerList.size() > 0) {
                listView.setAdapter(new MyAnswerAdaper(listenSelectedAnswerList, ListenMainActivity.this, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
            } else if (datas.get(position).getOption_list() != null && !datas.get(position).getOption_list().equals(" ")) {
                // Example: "A.apple|x|B.pear|y" splits into four parts; parts 0 and 2 become
                // options with ids "A" and "B" and texts "apple" and "pear". A list with no "|"
                // gives one part, so no adapter is set.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ListenSelectedAnswer> listenAnswers = new ArrayList<>();
                if (answer.length > 1) {
                    // Options sit at the even indexes of the '|'-separated list
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0) {
                            if (answer[j] == null || answer[j].equals("")) {

                            } else {
                                ListenSelectedAnswer rsa = new ListenSelectedAnswer();
                                rsa.setItem_id(datas.get(position).getItem_id());
                                rsa.setKeys(datas.get(position).getKeys());
                                rsa.setSubpointid(datas.get(position).getTest_point());
                                rsa.setItemsubtype(datas.get(position).getItem_subtype());
                                // A part that starts with a blank takes its id from the second
                                // character; in both cases the text starts at the third character.
                                if (answer[j].substring(0, 1).trim().equals("")) {
                                    rsa.setOption_id(answer[j].substring(1, 2));
                                } else {
                                    rsa.setOption_id(answer[j].substring(0, 1));
                                }
                                rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                                // New options start neither correct nor selected.
                                rsa.setIf_right("0");
                                rsa.setIf_selected("0");
                                rsa.setItem_format(datas.get(position).getItem_format());
                                listenAnswers.add(rsa);
                            }
                        }
                    }
                    Log.e("info", listenAnswers.toString());
                    // Only the first new test point id is passed on; it is stored with each saved
                    // answer.
                    listView.setAdapter(new MyAnswerAdaper(listenAnswers, ListenMainActivity.this, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                }
            } else {
                ToastMaker.showShortToast("选项错误！");
            }
            TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            TextView point = (TextView) layout.findViewById(R.id.point);
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            stem_text.setVisibility(View.GONE);
            num_tv.setText((position + 1) + "");
            // Shown as "/total" after the question number, for example "3" and "/5".
            sum_tv.setText("/" + datas.size());
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().get(0) != null) {
                point.setText(datas.get(position).getTest_point_name().get(0));
                // The stored highlight value is a JSON array of test point ids unless it still
                // holds the placeholder text that onCreate writes for the other key.
                if (!SharedUtils.getListenHighLight(getApplicationContext()).equals("暂无信息")) {
                    List<String> slist_ = JSON.parseArray(SharedUtils.getListenHighLight(getApplicationContext()), String.class);
                    if (slist_.size() > 0) {
                        for (int i = 0; i < slist_.size(); i++) {
                            if (slist_.get(i).equals(datas.get(position).getNew_test_point_id().get(0))) {
                                point.setTextColor(Color.RED);
                            }
                        }
                    }
                }
            } else {
                point.setText("暂无");
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Option list of one question. A tap marks that option as the only selected one, records the
     * answer and whether it matches keys, saves both to the database and after a short delay moves
     * to the next question.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {

        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private String pointid;
        private int p_num;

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
                // The row position is kept in the text view's tag so the click handler of a
                // recycled row reads the row it now shows.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ListenSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((ListenSelectedAnswer) datas.get(position)).getOption_info());

            if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            } else if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }

            final Viewholder finalViewholder = viewholder;

            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < datas.size(); i++) {
                        ((ListenSelectedAnswer) datas.get(i)).setIf_selected("0");
                    }
                    int pos = (int) finalViewholder.tv_name.getTag();
                    ListenSelectedAnswer listenSelectedAnswer = (ListenSelectedAnswer) datas.get(pos);
                    if (listenSelectedAnswer.getIf_selected().equals("0")) {
                        listenSelectedAnswer.setIf_selected("1");
                    } else {
                        listenSelectedAnswer.setIf_selected("0");
                    }
                    ListenSubmitAnswer listenSubmitAnswer = new ListenSubmitAnswer();
                    // The passage index is the one shown in main_vp when the option is tapped.
                    listenSubmitAnswer.setPassage_id(vp_num);
                    listenSubmitAnswer.setParent_id(listenSelectedAnswer.getParent_id());
                    listenSubmitAnswer.setItemanswer(listenSelectedAnswer.getKeys());
                    listenSubmitAnswer.setItem_id(listenSelectedAnswer.getItem_id());
                    listenSubmitAnswer.setItemsubtype(listenSelectedAnswer.getItemsubtype());
                    listenSubmitAnswer.setSubpointid(listenSelectedAnswer.getSubpointid());
                    // The answer is right when the option id equals the question's keys value; for
                    // example keys "B" and a tap on "B" store right as "1".
                    if (listenSelectedAnswer.getKeys().equals(listenSelectedAnswer.getOption_id())) {
                        listenSubmitAnswer.setRight("1");
                        num = num + 1;
                    } else {
                        listenSubmitAnswer.setRight("0");
                    }
                    listenSubmitAnswer.setAnswer(listenSelectedAnswer.getOption_id());
                    listenSubmitAnswer.setPointid(pointid);
                    listenSubmitAnswer.setItem_format(listenSelectedAnswer.getItem_format());
                    datas.set(pos, listenSelectedAnswer);
                    // Deleting by item_id before saving keeps at most one answer row per question,
                    // which showAnswerCard's searchOne relies on.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ListenSubmitAnswer.class, "item_id", listenSubmitAnswer.getItem_id());
                    LocalApplication.getInstance().dbHelper.save(listenSubmitAnswer);
                    // The option rows of this question are replaced as well, so ListenSubVPAdapter
                    // finds the new choice when it rebuilds the page.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ListenSelectedAnswer.class, "item_id", ((ListenSelectedAnswer) datas.get(pos)).getItem_id());
                    LocalApplication.getInstance().dbHelper.saveAll(datas);
                    refreshDatas(datas);
                    // The 500 ms delay lets the refreshed selection show before the pager moves.
                    // After the delay, the pager goes to the next question, or to the next
                    // passage, or opens the answer card after the last question of the last
                    // passage.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: passage 1 of 3 with four questions; answering question 4
                            // leaves sub_vp_num at 3, which is not below 3, so main_vp moves to
                            // passage 2.
                            sub_vp_sum_num = listenMainList.get(vp_num).getSon().size();
                            if (vp_num != vp_sum_num - 1) {
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else {
                                    main_vp.setCurrentItem(vp_num + 1);
                                }
                            } else {
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else {
                                    if (sub_vp_num == sub_vp_sum_num - 1) {
                                        showAnswerCard();
                                    }
                                }
                            }
                        }
                    }, 500);
                }
            });
            return convertView;
        }

        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout ll;

            public Viewholder(View view) {
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }
    }

    /**
     * Answer-card rows before submission: one per passage, with a grid of its questions. A tap on
     * a cell closes the card and jumps to that passage and question.
     */
    class MyItemAdaper extends SimpleBaseAdapter {

        public MyItemAdaper(List<ListenSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // pos is the passage row; the position passed to onItemClick is the question cell
            // within it.
            final int pos = position;
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((ListenSubmitAnswerCard) datas.get(position)).getName());
            viewholder.gridview.setAdapter(new MyGridViewAdaper(((ListenSubmitAnswerCard) datas.get(position)).getListenSubmitAnswerList(), ListenMainActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closeAnswerCard();
                    if_show_card = false;
                    main_vp.setCurrentItem(pos);
                    // Relies on that passage's page having been built, since sub_mps holds only
                    // built pages.
                    sub_mps[pos].setCurrentItem(position);
                }
            });
            return convertView;
        }

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);
            }
        }
    }

    /**
     * Answer-card rows after submission. A tap on a cell copies each saved answer into the
     * questions as tra_answer and opens ListenMainResultActivity on that passage and question.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter {

        public MyItemSelectedAdaper(List<ListenSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((ListenSubmitAnswerCard) datas.get(position)).getName());
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((ListenSubmitAnswerCard) datas.get(position)).getListenSubmitAnswerList(), ListenMainActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listenMainList != null && listenMainList.size() > 0) {
                        for (int i = 0; i < listenMainList.size(); i++) {
                            if (listenMainList.get(i).getSon().size() > 0) {
                                for (int j = 0; j < listenMainList.get(i).getSon().size(); j++) {
                                    ListenMainAnswer listenMainAnswer = listenMainList.get(i).getSon().get(j);
                                    if (listenMainAnswer == null) {
                                        // A null question entry ends the handler here, and the
                                        // result screen is not opened.
                                        return;
                                    }
                                    String item_format = listenMainAnswer.getItem_format();
                                    // Format "1" looks up the saved answer by item_id alone.
                                    // Formats "3" and "8" use the same lookup. Other formats get
                                    // no tra_answer.
                                    if (item_format.equals("1")) {
                                        ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(
                                                ListenSubmitAnswer.class, "item_id", listenMainAnswer.getItem_id());
                                        if (listenSubmitAnswer != null) {
                                            listenMainList.get(i).getSon().get(j).setTra_answer(listenSubmitAnswer.getAnswer());
                                        }
                                    } else if (item_format.equals("3") || item_format.equals("8")) {
                                        ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(
                                                ListenSubmitAnswer.class, "item_id", listenMainAnswer.getItem_id());
                                        if (listenSubmitAnswer != null) {
                                            listenMainList.get(i).getSon().get(j).setTra_answer(listenSubmitAnswer.getAnswer());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Both recordings stop before the result screen opens.
                    player1.stop();
                    player2.stop();
                    Intent intent = new Intent(ListenMainActivity.this, ListenMainResultActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole group, including the copied answers, travels as JSON together with
                    // the tapped passage and question indexes.
                    String datas = JSON.toJSONString(listenMainList);
                    bundle.putInt("pitem", pos);
                    bundle.putInt("sitem", position);
                    bundle.putString("datas", datas);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);
            }
        }
    }

    /**
     * One cell per question of a passage: an answered question shows its chosen option with the
     * selected style, and an unanswered one shows its number with the unselected style.
     */
    class MyGridViewAdaper extends SimpleBaseAdapter {
        public MyGridViewAdaper(List<ListenSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            if (datas.get(position) != null) {
                viewholder.item_text.setText(((ListenSubmitAnswer) datas.get(position)).getAnswer());
                viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.item_text.setTextColor(Color.WHITE);
            } else {
                viewholder.item_text.setText((position + 1) + "");
                viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                // if_over is set back to true by showAnswerCard, which clears it again for any
                // unanswered item; a cell drawn for an unanswered (null) item clears it too.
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
     * Seek-bar listener for the passage recording: it converts bar progress into milliseconds and
     * seeks when the user lets go.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress2, boolean fromUser) {
            player2.pause();
            now_play_option_num = 0;
            if (!player1.mediaPlayer.isPlaying()) {
                player1.mediaPlayer.start();
            }
            // Example: progress 50 on a bar with max 100 and a duration of 200000 ms gives 100000
            // ms.
            progress = progress2 * player1.mediaPlayer.getDuration()
                    / seekBar.getMax();
            _progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens only on release, to the last value computed in onProgressChanged;
            // the tiles of the shown passage are reset to their numbers.
            player1.mediaPlayer.seekTo(progress);
            play_ivs[vp_num].setImageResource(R.drawable.listen_pause);
            for (int j = 0; j < listenMainList.get(vp_num).getSon().size(); j++) {
                gifViews[vp_num][j].setVisibility(View.GONE);
                numViews[vp_num][j].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        Log.e("ListenMainActivity", "onDestroy");
        uiHandle.removeMessages(1);
        if (player1 != null) {
            player1.stop();
        }
        if (player2 != null) {
            player2.stop();
        }
    }

    /**
     * Result of the favourite calls: what 1 marks the passage the request was sent for as a
     * favourite, what 2 removes it. The icon changes only if that passage is still shown, and
     * onPageSelected reads isFav.
     */
    Handler addrmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1) {
                    fav_target.setIsFav("1");
                    if (fav_target == listenMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                } else if (msg.what == 2) {
                    fav_target.setIsFav("0");
                    if (fav_target == listenMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    }
                }
            }
        }
    };
}
