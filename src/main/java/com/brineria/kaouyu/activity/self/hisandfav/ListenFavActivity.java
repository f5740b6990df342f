/*
 * Shows a paged set of favorited listening passages. Each passage is a page in an outer ViewPager
 * with its own audio player and an inner ViewPager of sub-questions; each sub-question's options
 * can be answered once, which reveals the key and the explanation. onCreate clears the locally
 * stored answer tables and parses the passages passed in the intent extras. initData then builds
 * the per-passage view arrays and adapters and starts caching the current passage's audio on disk.
 * The left and right arrows fetch another server page through getErrHistoryFavoriteItems, which
 * replaces listenMainList and runs initData again. player1 plays the whole passage under the play
 * button and seek bar, player2 plays one sub-question clip, and each entry point pauses the other
 * first.
 */
package com.brineria.kaouyu.activity.self.hisandfav;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.brineria.kaouyu.activity.listen.ListenMainResultActivity;
import com.brineria.kaouyu.activity.listen.Player;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ListenMain;
import com.brineria.kaouyu.entity.ListenMainAnswer;
import com.brineria.kaouyu.entity.ListenParent;
import com.brineria.kaouyu.entity.ListenSelectedAnswer;
import com.brineria.kaouyu.entity.ListenSubmitAnswer;
import com.brineria.kaouyu.entity.ListenSubmitAnswerCard;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JFileKit;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.util.WebWiewTextHtml;
import com.brineria.kaouyu.view.GifView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListenFavActivity extends BaseActivity {
    private final static int FROM_ANSWER_CARD = 1;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.left_iv)
    private ImageView left_iv;
    @ViewInject(R.id.right_iv)
    private ImageView right_iv;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    /**
     * 大题当前位置和总数
     */
    private Integer vp_num = 0;
    /**
     * vp_sum_num is set to listenMainList.size() in initData and sizes every per-passage array
     * below. vp_num, above, indexes those arrays and listenMainList, and it moves only when the
     * outer pager's onPageSelected runs.
     */
    private Integer vp_sum_num = 0;
    /**
     * 小题当前位置和总数
     */
    private Integer sub_vp_num = 0;
    /**
     * sub_vp_num, above, is written by whichever inner pager last changed page. The outer pager
     * reloads it from the newly selected passage's inner pager, and the favorite toggle reads it
     * to choose the sub-question whose parent id is sent.
     */
    private Integer sub_vp_sum_num = 0;

    /**
     * True only while the outer pager is being dragged on its last page, as computed in
     * onPageScrollStateChanged.
     */
    private Boolean canJump = false;
    private Integer mynum = 0;
    /**
     * showAnswerCard sets this to true, and MyGridViewAdaper sets it back to false as soon as it
     * draws a cell for an unanswered sub-question.
     */
    private Boolean if_over = true;
    /**
     * True while the answer card panel is visible; onBackPressed uses it to decide between closing
     * the card and finishing.
     */
    private Boolean if_show_card = false;
    private int sum_num = 0;
    private int has_submit_num = 0;
    /**
     * When true, cancel_ll2 and the back key finish the activity instead of just closing the
     * answer card.
     */
    private boolean if_show_submited = false;
    private final static String TAG=ListenFavActivity.class.getSimpleName();
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;

    private List<ListenSubmitAnswer> listenSubmitAnswerList;
    private List<ListenSubmitAnswerCard> listenSubmitAnswerCardList;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    @ViewInject(R.id.submit_main_bt)
    private TextView submit_main_bt;
    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    /**
     * Passages of the server page now on screen; each ListenMain carries its sub-questions in
     * getSon(), and every per-passage array is indexed in the same order.
     */
    private List<ListenMain> listenMainList;
    private ListenParent listenParent;
    /**
     * player1 plays the whole-passage file and drives the seek bar and time label; player2 plays
     * one sub-question clip at a time.
     */
    private Player player1;
    private Player player2;
    private String level;
    private String exe_time;
    private String topskill;
    private String unionid;
    /**
     * pagesize and flag start from the intent extras and are replaced by each paging response;
     * submitAnswer asks for the next page only while the two are equal.
     */
    private Integer pagesize;
    private Integer flag;
    /**
     * Sent unchanged in every paging request; "0" adds exe_time to the request and hides the
     * favorite toggle, while "2" adds topskill and shows it.
     */
    private String iserr;
    private String item_type;
    /**
     * Inner pagers indexed by passage; an entry stays null until the outer adapter instantiates
     * that passage's page.
     */
    private ViewPager[] sub_mps;
    /**
     * Indexed [passage][sub-question]; initData makes the second dimension at least 5, or the
     * largest sub-question count if that is bigger.
     */
    private GifView[][] gifViews;
    private TextView[][] numViews;
    /**
     * Set to true once every download started for a passage has reported back, whether it
     * succeeded or failed, so re-selecting that passage does not download again.
     */
    private Boolean[] if_audio_loaded;
    private Boolean[] if_play_over;
    private ImageView[] play_ivs;
    private TextView[] djs_tvs;
    private SeekBar[] seekBars;
    private TextView[] play_times;
    private RelativeLayout[][] sub_audio_lls;
    /**
     * Each download call overwrites this handle, so cancel() reaches only the most recently
     * started request.
     */
    private HttpHandler downloadHttpHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_fav_main;
    }

    @Override
    protected void initParams() {

    }

    /**
     * Both local answer tables are dropped first, so selections saved earlier do not show up as
     * already answered. The extras are read and the screen is built only when both drops return
     * true. A missing or empty "datas" extra shows an error toast and builds no pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Boolean if_delete = LocalApplication.getInstance().dbHelper.drop(ListenSubmitAnswer.class);
        Boolean if_delete2 = LocalApplication.getInstance().dbHelper.drop(ListenSelectedAnswer.class);
        if (if_delete && if_delete2) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String datas = bundle.getString("datas");
            iserr = bundle.getString("iserr");
            assert iserr != null;
            // Any value other than "0" or "2" leaves fav_ll at its layout visibility.
            if (iserr.equals("0")) {
                fav_ll.setVisibility(View.GONE);
            } else if (iserr.equals("2")) {
                fav_ll.setVisibility(View.VISIBLE);
            }
            item_type = bundle.getString("item_type");
            exe_time = bundle.getString("exe_time");
            topskill = bundle.getString("topskill");
            // Bundle.getInt yields 0 for an absent key, so pagesize, flag and c default to 0.
            pagesize = bundle.getInt("pagesize");
            flag = bundle.getInt("flag");
            // c is the total page count; it is the denominator of the page label and decides which
            // arrows initData shows.
            c = bundle.getInt("c");
            if (datas != null && !datas.equals("")) {
                listenMainList = JSON.parseArray(datas, ListenMain.class);
                // Every passage passed in is marked as favorited ("1"). initData therefore shows
                // the filled icon, and the first tap on the toggle sends a remove request.
                for (int i = 0; i < listenMainList.size(); i++) {
                    listenMainList.get(i).setIsFav("1");
                }
                // The players are created after initData; nothing built there touches them until a
                // page change or a user tap.
                initData();
                next_tv.setText("更多");
                player1 = new Player();
                player2 = new Player();
                level = SharedUtils.getLevel(this);
            } else {
                ToastMaker.showLongToast("数据错误！");
            }
        }
    }
    private int c;

    /**
     * The URL list only counts the files: one passage file plus one per sub-question, and that
     * count goes to every download. For a passage with 3 sub-questions the size is 4, so the wait
     * dialog closes when downloaded_num reaches 4. The passage audio is saved as
     * "<source_id>_.mp3" and each clip as "<item_id>.mp3" in the disk cache directory. These are
     * the same names the play handlers look up.
     */
    public void downloadAudio(ListenMain listenMain) {
        dialog = showWaitDialog("音频加载中", true, null);
        List<String> audio_url_list = new ArrayList<String>();
        if (listenMain != null){
            audio_url_list.add("http://media.example/source/audio/" + listenMain.getSource_id() + ".mp3");
            for (int j = 0; j < listenMain.getSon().size(); j++) {
                audio_url_list.add("http://media.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3");
            }
            download("http://media.example/source/audio/" + listenMain.getSource_id() + ".mp3", JFileKit.getDiskCacheDir(this) + "/" + listenMain.getSource_id() + "_.mp3", audio_url_list.size());
            for (int j = 0; j < listenMain.getSon().size(); j++) {
                download("http://media.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3", JFileKit.getDiskCacheDir(this) + "/" + listenMain.getSon().get(j).getItem_id() + ".mp3", audio_url_list.size());
            }
        }
    }
    /**
     * Completion counter shared by every download callback; initData and the outer onPageSelected
     * reset it to 0.
     */
    private int downloaded_num;
    private void download(String path, String target, final int size) {
        downloadHttpHandler = LocalApplication.getInstance().httpUtils.download(path, target, true, true, new RequestCallBack<File>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures count toward completion too, so the dialog closes even when some files
                // fail. Only whether the passage file exists decides the failure toast.
                downloaded_num++;
                if (downloaded_num == size) {
                    dialog.dismiss();
                    // The check uses whichever passage is current when the last callback arrives.
                    String target = JFileKit.getDiskCacheDir(ListenFavActivity.this) + "/" + listenMainList.get(vp_num).getSource_id() + "_.mp3";
                    File file = new File(target);
                    if(!file.exists()){
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    // The passage is marked loaded even after a failure. Later selections do not
                    // retry, and the play button reports the missing file instead.
                    if_audio_loaded[vp_num] = true;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Same completion rule as onFailure: the last callback of the batch closes the
                // dialog and marks the current passage loaded.
                downloaded_num++;
                if (downloaded_num == size) {
                    dialog.dismiss();
                    String target = JFileKit.getDiskCacheDir(ListenFavActivity.this) + "/" + listenMainList.get(vp_num).getSource_id() + "_.mp3";
                    File file = new File(target);
                    if(!file.exists()){
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    if_audio_loaded[vp_num] = true;
                }
            }
        });
    }

    /**
     * Runs on first display and after every page load. It resets the counters and reallocates all
     * per-passage arrays, because the new list can differ in size. Every array must exist before
     * setAdapter, since the adapter fills them by position.
     */
    private void initData() {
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
        if_play_over = new Boolean[vp_sum_num];
        // Example: sub-question counts of 3 and 7 give a second dimension of 7, while counts of 2
        // and 4 still give 5.
        int max_son = 5;
        for (int i = 0; i < vp_sum_num; i++) {
            max_son = Math.max(max_son, listenMainList.get(i).getSon().size());
        }
        sub_audio_lls = new RelativeLayout[vp_sum_num][max_son];
        gifViews = new GifView[vp_sum_num][max_son];
        numViews = new TextView[vp_sum_num][max_son];
        // pagenum is zero-based, so with pagenum 0 and c 3 the label reads "1/3".
        page_tv.setText((pagenum + 1) + "/" + c);
        // With c = 3: pagenum 0 shows only the right arrow, 1 shows both, and 2 shows only the
        // left. On a single page, where c ≤ 1, neither arrow shows.
        if (pagenum == 0) {
            if (c > 1) {
                left_iv.setVisibility(View.GONE);
                right_iv.setVisibility(View.VISIBLE);
            } else {
                left_iv.setVisibility(View.GONE);
                right_iv.setVisibility(View.GONE);
            }
        } else if (pagenum < c - 1 && pagenum > 0) {
            left_iv.setVisibility(View.VISIBLE);
            right_iv.setVisibility(View.VISIBLE);
        } else {
            left_iv.setVisibility(View.VISIBLE);
            right_iv.setVisibility(View.GONE);
        }
        // All entries start false, so onPageSelected requests each passage's audio the first time
        // it is shown.
        if_audio_loaded = new Boolean[vp_sum_num];
        for (int i = 0; i < if_audio_loaded.length; i++) {
            if_audio_loaded[i] = false;
        }
        main_vp.setAdapter(new ListenVPAdapter(this, listenMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.e(TAG, "onPageSelected" + i);
                // Per-passage state is restarted: downloaded_num begins a new count for the next
                // batch, and _progress returns to 0 so a resume does not seek into the previous
                // passage's audio.
                downloaded_num = 0;
                now_play_option_num = 0;
                _progress = 0;
                player1.pause();
                player2.pause();
                vp_num = i;
                // Falls back to 0 when that passage's inner pager has not been instantiated yet.
                sub_vp_num = sub_mps[i] != null ? sub_mps[i].getCurrentItem() : 0;
                // The label shows the server page rather than the passage index, so swiping
                // passages leaves it unchanged.
                page_tv.setText((pagenum + 1) + "/" + c);
                // Both players were just paused, so the new page's button is reset to the play
                // icon.
                play_ivs[i].setImageResource(R.drawable.listen_play);
                if (if_audio_loaded[vp_num] == false) {
                    downloadAudio(listenMainList.get(vp_num));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // canJump is true only while dragging (not settling or idle) on the last passage.
                canJump = (i == ViewPager.SCROLL_STATE_DRAGGING && (vp_num == vp_sum_num - 1));
            }
        });
        // Only the first passage's flag sets the icon here; if it is not "1", the icon keeps its
        // current drawable.
        String is_fav = listenMainList.get(0).getIsFav();
        if (is_fav != null && is_fav.equals("1")) {
            fav_iv.setImageResource(R.drawable.shoucang_2);
        }
        // The first passage's audio is requested here; other passages are requested from
        // onPageSelected when they are shown.
        downloadAudio(listenMainList.get(0));
    }

    /**
     * The xUtils OnClick annotation routes all the listed view ids into this one method.
     */
    @OnClick({
            R.id.left_iv, R.id.right_iv,
            R.id.cancel_ll, R.id.cancel_ll2,
            R.id.answercard_ll, R.id.fav_ll
    })
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                // Both players are paused before paging, because initData replaces the pages they
                // were bound to.
                player1.pause();
                player2.pause();
                submitAnswer("left");
                break;
            case R.id.right_iv:
                player1.pause();
                player2.pause();
                submitAnswer("right");
                break;
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.cancel_ll2:
                // Before submission this closes only the card panel and stays on the screen; once
                // submitted it finishes.
                if (!if_show_submited) {
                    closeAnswerCard();
                } else {
                    finish();
                }
                break;
            case R.id.fav_ll:
                if (listenMainList == null) {
                    break;
                }
                // Acts on the current passage and the sub-question its inner pager shows. The id
                // sent is that sub-question's parent_id, with item_order fixed at "0".
                ListenMain listenMain = listenMainList.get(vp_num);
                ListenMainAnswer listenMainAnswer = listenMain.getSon().get(sub_vp_num);
                Log.e(TAG, "listenMainAnswer.getParent_id()" + listenMainAnswer.getParent_id());
                // A null flag or "0" counts as not favorited and leads to an add; any other value
                // leads to a remove.
                if (listenMain.getIsFav() != null && !listenMain.getIsFav().equals("0")) {
                    rmFromFavorite(listenMainAnswer.getParent_id(), "0", listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype());
                } else {
                    // The stored test_point is cut to the text before its first "|" (for example
                    // "a|b" becomes "a") and written back to the model before it is sent as the
                    // skill. The topskill sent is the first entry of new_test_point_id.
                    if (listenMainAnswer.getTest_point().contains("|")) {
                        listenMainAnswer.setTest_point(listenMainAnswer.getTest_point().split("\\|")[0]);
                    }
                    addToFavorite(listenMainAnswer.getParent_id(), "0", listenMainAnswer.getItem_type(), listenMainAnswer.getItem_subtype(), listenMainAnswer.getNew_test_point_id().get(0), listenMainAnswer.getTest_point());
                }
                break;
            default:
                break;
        }
    }

    /**
     * if_show_card is not reset here; onBackPressed clears it after calling this.
     */
    private void closeAnswerCard() {
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);
    }

    /**
     * Builds one card per passage, named "Passage n". For each sub-question it looks up the saved
     * submit record by item_id, keeping list positions aligned with the sub-questions. Entries for
     * which the lookup yields null are drawn by MyGridViewAdaper as unanswered number cells.
     */
    private void showAnswerCard() {
        jiexi_tips.setVisibility(View.GONE);
        // if_over starts true here and is cleared by the grid adapter if any unanswered cell is
        // drawn.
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
                ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ListenSubmitAnswer.class, "item_id", listenMainList.get(i).getSon().get(j).getItem_id());
                listenSubmitAnswers.add(listenSubmitAnswer);
            }
            listenSubmitAnswerCard.setListenSubmitAnswerList(listenSubmitAnswers);
            listenSubmitAnswerCardList.add(listenSubmitAnswerCard);
        }
        if (listenSubmitAnswerCardList.size() > 0) {
            listView.setAdapter(new MyItemAdaper(listenSubmitAnswerCardList, ListenFavActivity.this));
            AppUtils.setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * While the card is open, back either finishes (after submission) or closes the card and
     * clears if_show_card; otherwise it finishes the activity.
     */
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
     * pagenum is the zero-based page being requested. loaded_pagenum is the last page that loaded
     * successfully, and pagenum is rolled back to it after a failed or empty request.
     */
    private int pagenum = 0;
    private int loaded_pagenum = 0;
    private int now_play_option_num = 0;

    /**
     * Cancels the latest audio download, then pages. "left" steps back one page and does nothing
     * on page 0. Any other type asks for the next page only when flag equals pagesize. For
     * example, flag 10 with pagesize 10 requests the next page, while flag 4 with pagesize 10 does
     * nothing. Integer.equals compares the values.
     */
    void submitAnswer(String type) {
        if (downloadHttpHandler != null) {
            downloadHttpHandler.cancel();
        }
        if (type.equals("left")) {
            if (pagenum > 0) {
                pagenum--;
                getErrHistoryFavoriteItems();
            }
        } else if (flag.equals(pagesize)) {
            // 获取更多
            pagenum++;
            getErrHistoryFavoriteItems();
        }
    }

    /**
     * Posts a signed paging request built from pagenum, iserr and item_type, plus exe_time or
     * topskill depending on iserr. A flag below 1 rolls pagenum back and toasts that there is no
     * more. Otherwise, non-empty data for item_type "1" replaces listenMainList and reruns
     * initData. loaded_pagenum advances only in that case.
     */
    public void getErrHistoryFavoriteItems() {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteItems");
        requestParams.addBodyParameter("iserr", iserr);
        requestParams.addBodyParameter("item_type", item_type);
        requestParams.addBodyParameter("pagenum", "" + pagenum);
        if (iserr.equals("0")) {
            requestParams.addBodyParameter("exe_time", exe_time);
        } else if (iserr.equals("2")) {
            requestParams.addBodyParameter("topskill", topskill);
        }
        // r is a random integer from 0 to 999. passwordCode is derived from it and the millisecond
        // timestamp sent as "date", so all three fields travel together.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.example/itemErrHistoryFavorite.php?",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request restores the last page that loaded, so the next arrow
                        // press starts from it again.
                        pagenum = loaded_pagenum;
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("getErrOrHistoryItems", responseInfo.result);
                        // fastjson gives small JSON integers as Integer, which the casts rely on.
                        // Both values overwrite the fields that submitAnswer compares.
                        flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                        pagesize = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");
                        if (flag < 1) {
                            pagenum = loaded_pagenum;
                            ToastMaker.showShortToast("没有更多了");
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // The payload must exist and must not be the empty array "[]" before
                            // it is parsed.
                            if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                                // Only item_type "1" is parsed into ListenMain objects here.
                                if (item_type.equals("1")) {//听力
                                    listenMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ListenMain.class);
                                    if (listenMainList.size() > 0) {
                                        loaded_pagenum = pagenum;
                                        // Unlike onCreate, passages from a paging response keep
                                        // the isFav value the server sent, so the icon depends on
                                        // the first passage's flag.
                                        initData();
                                    } else {
                                        ToastMaker.showShortToast("no data find!");
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                }
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 结束页面时，应该停止所正在连接的下载
        if (downloadHttpHandler != null) {
            downloadHttpHandler.cancel();
        }
    }

    @Override
    synchronized protected void onDestroy() {
        super.onDestroy();
        // Both players are stopped when the screen is destroyed, so no clip keeps playing after it
        // closes.
        player1.stop();
        player2.stop();
    }

    /*
     * 加入收藏
     */
    public void addToFavorite(String item_id, String item_order, String item_type, String item_subtype, String item_topskill, String item_skill) {
        // Uses the same signed request fields as paging, plus the item, order, type, subtype,
        // topskill and skill. Only a flag of exactly 1 counts as success: the icon is filled and
        // the passage current when the response arrives is marked "1". Any other flag shows the
        // server's "err" text.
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
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/itemErrHistoryFavorite.php?",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("-----addToFavorite-----", responseInfo.result);
                        Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                        if (flag != 1) {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("收藏成功");
                            fav_iv.setImageResource(R.drawable.shoucang_2);
                            listenMainList.get(vp_num).setIsFav("1");
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                }
        );
    }

    /**
     * 取消收藏
     */
    public void rmFromFavorite(String item_id, String item_order, String item_type, String item_subtype) {
        // Only a flag of -1 is treated as failure and shows the server's "err" text. Any other
        // value, 0 for example, counts as removed: the passage current when the response arrives
        // is marked "0" and the icon is emptied.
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
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/itemErrHistoryFavorite.php?",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("-----addToFavorite-----", JSON.parseObject(responseInfo.result).toString());
                        Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                        if (flag == -1) {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("取消收藏");
                            listenMainList.get(vp_num).setIsFav("0");
                            fav_iv.setImageResource(R.drawable.shoucang_1);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                }
        );
    }


    /**
     * 小题选项已点击的选项
     */
    class MyAnswerAdaper extends SimpleBaseAdapter<ListenSelectedAnswer> {
        /**
         * pointid is copied into every submit record this adapter saves. p_num is set only by the
         * first constructor, and home_jx_ll, keys and tra_answer only by the second, which is the
         * one ListenSubVPAdapter calls.
         */
        private String pointid;
        private ViewPager sub_mp;
        private int p_num;
        private HashMap<Integer, Boolean> isSelected;
        private boolean if_show_jx;
        private LinearLayout home_jx_ll;
        private TextView tra_answer;
        private TextView keys;

        public MyAnswerAdaper(List<ListenSelectedAnswer> listenAnswers, Context context, ViewPager sub_mp, String pointid, int p_num) {
            super(context, listenAnswers);
            this.sub_mp = sub_mp;
            this.pointid = pointid;
            this.p_num = p_num;
        }

        /**
         * if_show_jx is true when the options were loaded from stored selections, so the
         * explanation and correct option are shown at once.
         */
        public MyAnswerAdaper(List<ListenSelectedAnswer> listenAnswers, Context context, ViewPager sub_mp, String pointid, LinearLayout home_jx_ll, boolean if_show_jx, TextView keys, TextView tra_answer) {
            super(context, listenAnswers);
            this.sub_mp = sub_mp;
            this.pointid = pointid;
            this.home_jx_ll = home_jx_ll;
            this.if_show_jx = if_show_jx;
            this.keys = keys;
            this.tra_answer = tra_answer;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Rows are recycled through a tag on convertView. The row's current position is stored on
         * tv_name so the click listener reads the right item after recycling. A selected option is
         * drawn with the right or error image depending on whether it equals the key. An
         * unselected one is drawn plain, unless the explanation is showing and it is the key.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(datas.get(position).getOption_id());
            viewholder.tv_name.setText(datas.get(position).getOption_info().trim());
            ListenSelectedAnswer lsa = datas.get(position);
            // If_selected is compared as the strings "1" and "0"; other values leave the recycled
            // row's colors unchanged.
            if (lsa.getIf_selected().equals("1")) {
                if (lsa.getKeys().equals(lsa.getOption_id())) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
                if (if_show_jx) {
                    // The option id of the selected row is written as the user's answer in the
                    // explanation panel.
                    tra_answer.setText(lsa.getOption_id());
                }
            } else {
                if (lsa.getIf_selected().equals("0")) {
                    if (if_show_jx) {
                        if (lsa.getKeys().equals(lsa.getOption_id())) {
                            viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                            viewholder.rb.setTextColor(Color.WHITE);
                        } else {
                            viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                            viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
                        }
                    } else {
                        viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                        viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
                    }
                }
            }
            // Every row redraw with the explanation on shows the panel again and writes the key,
            // so the last row drawn sets the key text.
            if (if_show_jx) {
                home_jx_ll.setVisibility(View.VISIBLE);
                keys.setText(lsa.getKeys());
            }
            final Viewholder finalViewholder = viewholder;
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) finalViewholder.tv_name.getTag();
                    ListenSelectedAnswer listenSelectedAnswer = datas.get(pos);
                    // If_can_oper starts true only on options freshly built from option_list. The
                    // first click turns it off on every option, so each sub-question is answered
                    // once. The saved copies keep the flag off, so an answered item reloaded from
                    // the database cannot be changed.
                    if (listenSelectedAnswer.isIf_can_oper()) {
                        for (int i = 0; i < datas.size(); i++) {
                            ListenSelectedAnswer listenSelectedAnswer2 = datas.get(i);
                            listenSelectedAnswer2.setIf_can_oper(false);
                            datas.set(i, listenSelectedAnswer2);
                        }
                        // The tapped option's selection flag flips between "1" and "0".
                        if (listenSelectedAnswer.getIf_selected().equals("0")) {
                            listenSelectedAnswer.setIf_selected("1");
                        } else {
                            listenSelectedAnswer.setIf_selected("0");
                        }
                        listenSelectedAnswer.setIf_can_oper(false);
                        // Builds the submit record for this sub-question. right is "1" only when
                        // the key equals the tapped option id: key "B" with a tap on "B" gives
                        // "1", and a tap on "C" gives "0". passage_id is the current outer
                        // position vp_num.
                        ListenSubmitAnswer listenSubmitAnswer = new ListenSubmitAnswer();
                        listenSubmitAnswer.setPassage_id(vp_num);
                        listenSubmitAnswer.setParent_id(listenSelectedAnswer.getParent_id());
                        listenSubmitAnswer.setItemanswer(listenSelectedAnswer.getKeys());
                        listenSubmitAnswer.setItem_id(listenSelectedAnswer.getItem_id());
                        listenSubmitAnswer.setItemsubtype(listenSelectedAnswer.getItemsubtype());
                        listenSubmitAnswer.setSubpointid(listenSelectedAnswer.getSubpointid());
                        if (listenSelectedAnswer.getKeys().equals(listenSelectedAnswer.getOption_id())) {
                            listenSubmitAnswer.setRight("1");
                        } else {
                            listenSubmitAnswer.setRight("0");
                        }
                        listenSubmitAnswer.setAnswer(listenSelectedAnswer.getOption_id());
                        listenSubmitAnswer.setPointid(pointid);
                        listenSubmitAnswer.setItem_format(listenSelectedAnswer.getItem_format());
                        datas.set(pos, listenSelectedAnswer);
                        // Delete-then-save keeps one submit record per item_id and exactly one set
                        // of option rows per item. For a four-option item, all four stored options
                        // are removed and the four current ones are written back with their new
                        // flags.
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ListenSubmitAnswer.class, "item_id", listenSubmitAnswer.getItem_id());
                        LocalApplication.getInstance().dbHelper.save(listenSubmitAnswer);
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ListenSelectedAnswer.class, "item_id", datas.get(pos).getItem_id());
                        LocalApplication.getInstance().dbHelper.saveAll(datas);
                        refreshDatas(datas);
                        home_jx_ll.setVisibility(View.VISIBLE);
                        // With if_show_jx on, later redraws also mark the correct option and fill
                        // in the explanation fields.
                        if_show_jx = true;
                    }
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
     * One page per sub-question of a single passage. main_position is assigned by the outer
     * adapter right after construction and selects the passage whose text appears on first
     * display.
     */
    class ListenSubVPAdapter extends PagerAdapter {
        private Context context;
        private List<ListenMainAnswer> datas;
        private LayoutInflater layoutInflater;
        private ViewPager sub_mp;
        private int main_position;

        public ListenSubVPAdapter(Context context, List<ListenMainAnswer> datas, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates one sub-question page: its number out of the total, the first test point name
         * or a placeholder, the passage text in a WebView, and a pair of tabs that switch between
         * the text and the explanation. The options come from stored selections when this item was
         * already answered, otherwise from parsing option_list.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Log.e(TAG, "ListenSubVPAdapter-instantiateItem" + position);
            View layout = layoutInflater.inflate(R.layout.item_listen_question_answered, null);
            final ListView listView = (ListView) layout.findViewById(R.id.listview);
            TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            TextView point = (TextView) layout.findViewById(R.id.point);
            final TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            stem_text.setVisibility(View.GONE);
            num_tv.setText("" + (position + 1));
            sum_tv.setText("/" + datas.size());
            // A null name list or a null first entry shows the placeholder text instead.
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().get(0) != null) {
                point.setText(datas.get(position).getTest_point_name().get(0));
            } else {
                point.setText("暂无");
            }
            final LinearLayout home_jx_ll = (LinearLayout) layout.findViewById(R.id.home_jx_ll);
            home_jx_ll.setVisibility(View.GONE);
            final TextView yw_tv = (TextView) layout.findViewById(R.id.yw_tv);
            final WebView webView = (WebView) layout.findViewById(R.id.yw_text);
            final LinearLayout jx_ll = (LinearLayout) layout.findViewById(R.id.jx_ll);
            final TextView jx_tv = (TextView) layout.findViewById(R.id.jx_tv);
            // Returning true consumes long presses, so the WebView's default long-press handling,
            // such as text selection, does not start.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // JavaScript is enabled and content is fitted to the screen width as a single column,
            // with a 16 default font size.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setDefaultTextEncodingName("utf-8");
            // On first display the text comes from main_position; the text tab below reloads it
            // from vp_num, the passage currently selected.
            webView.loadDataWithBaseURL(null, WebWiewTextHtml.TextToHtml(listenMainList.get(main_position).getText()).toString(), "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            //注册js接口
            webView.addJavascriptInterface(new AndroidHandleForJs(getApplicationContext()), "jsInterface");
            // The explanation tab hides the WebView, shows the explanation block and swaps the
            // pressed and unpressed tab styles.
            jx_tv.setOnClickListener(new View.OnClickListener() {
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
            // The text tab reloads the current passage text each time it is tapped and restores
            // the styles the explanation tab changed.
            yw_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadDataWithBaseURL(null, WebWiewTextHtml.TextToHtml(listenMainList.get(vp_num).getText()).toString(), "text/html", "utf-8", null);
                    jx_ll.setVisibility(View.GONE);
                    jx_tv.setBackgroundResource(R.drawable.bt_com_blue);
                    jx_tv.setTextColor(getResources().getColor(R.color.com_blue_color));
                    yw_tv.setBackgroundResource(R.drawable.bt_com_blue_press);
                    yw_tv.setTextColor(Color.WHITE);
                }
            });
            final TextView keys = (TextView) layout.findViewById(R.id.keys);
            final TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
            final TextView feedback = (TextView) layout.findViewById(R.id.feedback);
            // A sub-question without feedback shows a placeholder message.
            if (datas.get(position).getFeedback() != null) {
                feedback.setText(datas.get(position).getFeedback());
            } else {
                feedback.setText("暂无，紧张核对中");
            }
            // Stored selections exist only after an answer click saved them, because onCreate
            // drops this table at startup.
            List<ListenSelectedAnswer> listenSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ListenSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
            if (listenSelectedAnswerList != null && listenSelectedAnswerList.size() > 0) {
                listView.setAdapter(new MyAnswerAdaper(listenSelectedAnswerList, ListenFavActivity.this, sub_mp, datas.get(position).getNew_test_point_id().get(0), home_jx_ll, true, keys, tra_answer));
                AppUtils.setListViewHeightBasedOnChildren(listView);
            } else {
                // option_list is split on "|" and only even indices become options. The option id
                // is the first character, or the second when the first is blank; the text always
                // starts at index 2. Example: "A.cat|1|B.dog" gives id "A" with text "cat" and id
                // "B" with text "dog". An entry " C.x" gives id "C" with text ".x".
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ListenSelectedAnswer> listenAnswers = new ArrayList<ListenSelectedAnswer>();
                // When the split yields a single piece, no options are built and no adapter is set
                // on the list.
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
                            ListenSelectedAnswer rsa = new ListenSelectedAnswer();
                            rsa.setItem_id(datas.get(position).getItem_id());
                            rsa.setKeys(datas.get(position).getKeys());
                            rsa.setSubpointid(datas.get(position).getTest_point());
                            rsa.setItemsubtype(datas.get(position).getItem_subtype());
                            if (answer[j].substring(0, 1).trim().equals("")) {
                                rsa.setOption_id(answer[j].substring(1, 2));
                            } else {
                                rsa.setOption_id(answer[j].substring(0, 1));
                            }
                            rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                            rsa.setIf_right("0");
                            rsa.setIf_selected("0");
                            rsa.setItem_format(datas.get(position).getItem_format());
                            rsa.setIf_can_oper(true);
                            listenAnswers.add(rsa);
                        }
                    }

                    listView.setAdapter(new MyAnswerAdaper(listenAnswers, ListenFavActivity.this, sub_mp, datas.get(position).getNew_test_point_id().get(0), home_jx_ll, false, keys, tra_answer));
                    AppUtils.setListViewHeightBasedOnChildren(listView);
                }
            }
            // The page must be added to the container and returned, since isViewFromObject matches
            // by identity.
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * One page per passage. instantiateItem stores its views into the activity's arrays at index
     * position, and the other handlers read those arrays by vp_num or by the captured position.
     */
    class ListenVPAdapter extends PagerAdapter {
        private Context context;
        private List<ListenMain> datas;
        private LayoutInflater layoutInflater;

        public ListenVPAdapter(Context context, List<ListenMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds the play button, seek bar and time label, one clip button per sub-question, the
         * formatted item name and the inner sub-question pager, registering each in the arrays for
         * this position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e(TAG, "instantiateItem" + position);
            View layout = layoutInflater.inflate(R.layout.item_listen_main, null);
            ImageView play_iv = (ImageView) layout.findViewById(R.id.play_iv);
            play_ivs[position] = play_iv;
            final TextView djs_tv = (TextView) layout.findViewById(R.id.djs_tv);
            djs_tvs[position] = djs_tv;
            djs_tv.setVisibility(View.GONE);
            // Every clip indicator is reset and player2 paused. Then player1 toggles: a press
            // while playing pauses it; otherwise the cached passage file starts, provided it
            // exists.
            play_ivs[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < datas.get(position).getSon().size(); j++) {
                        gifViews[position][j].setVisibility(View.GONE);
                        numViews[position][j].setVisibility(View.VISIBLE);
                    }
                    player2.pause();
                    if (player1.mediaPlayer.isPlaying()) {
                        player1.pause();
                        play_ivs[position].setImageResource(R.drawable.listen_play);
                    } else {
                        String target = JFileKit.getDiskCacheDir(ListenFavActivity.this) + "/" + listenMainList.get(position).getSource_id() + "_.mp3";
                        File file = new File(target);
                        if (file.exists()) {
                            play_ivs[position].setImageResource(R.drawable.listen_pause);
                            // A position above 10 ms counts as a resume: the file is replayed and
                            // then sought to _progress, the last seek-bar value, which is 0 after
                            // a page change.
                            if (player1.mediaPlayer.getCurrentPosition() > 10) {//是暂停后继续播放
                                // The seek listener is attached to the bar at vp_num, while the
                                // player is bound to the bar at position.
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[position]);
                                player1.setTimeView(play_times[position]);
                                player1.playUrl(target);
                                player1.mediaPlayer.seekTo(_progress);
                            } else {//第一次点击播放
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[position]);
                                player1.setTimeView(play_times[position]);
                                player1.playUrl(target);
                            }
                            // The listeners are set after playUrl and switch the icon to pause
                            // when playback is prepared and back to play when it completes.
                            player1.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    play_ivs[position].setImageResource(R.drawable.listen_pause);
                                }
                            });
                            player1.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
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
            // One button per sub-question; its index must stay below the second array dimension,
            // which initData sizes from the largest sub-question count.
            for (int i = 0; i < datas.get(position).getSon().size(); i++) {
                View audio_play_layout = layoutInflater.inflate(R.layout.listen_sub_audio_paly, null);
                GifView gif = (GifView) audio_play_layout.findViewById(R.id.gif);
                gif.setVisibility(View.GONE);
                gif.setMovieResource(R.raw.audio_gif);
                gifViews[position][i] = gif;
                TextView num_tv = (TextView) audio_play_layout.findViewById(R.id.num_tv);
                // The label is the 1-based sub-question number followed by two spaces.
                num_tv.setText(i + 1 + "  ");
                numViews[position][i] = num_tv;
                RelativeLayout rl = (RelativeLayout) audio_play_layout.findViewById(R.id.rl);
                sub_audio_lls[position][i] = rl;
                final int finalI = i;
                sub_audio_lls[position][i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A clip button moves the current passage's inner pager to that
                        // sub-question, pauses the passage audio, and plays the clip cached as
                        // "<item_id>.mp3" through player2.
                        sub_mps[vp_num].setCurrentItem(finalI);
                        player1.pause();
                        play_ivs[vp_num].setImageResource(R.drawable.listen_play);
                        String target = JFileKit.getDiskCacheDir(ListenFavActivity.this) + "/" + datas.get(position).getSon().get(finalI).getItem_id() + ".mp3";
                        player2.playUrl2(target);
                        // When the clip is prepared, only this button shows the animated
                        // indicator; every other number is restored.
                        player2.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                for (int j = 0; j < datas.get(position).getSon().size(); j++) {
                                    gifViews[position][j].setVisibility(View.GONE);
                                    numViews[position][j].setVisibility(View.VISIBLE);
                                }
                                gifViews[position][finalI].setVisibility(View.VISIBLE);
                                numViews[position][finalI].setVisibility(View.GONE);
                            }
                        });
                        // When the clip ends, this button shows its number again.
                        player2.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                gifViews[position][finalI].setVisibility(View.GONE);
                                numViews[position][finalI].setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 15 on each side is not density-scaled.
                lp.setMargins(15, 15, 15, 15);
                audio_play_layout.setLayoutParams(lp);
                sub_audio_ll.addView(audio_play_layout);
            }
            // Needs at least 8 characters. The first four are followed by 年 and the next two by 月.
            // If characters 6–7 are numeric they are dropped and the rest is appended; otherwise
            // everything from index 6 is appended. Example: "12345678Name" becomes "1234年56月Name".
            // A shorter or empty name leaves item_name as inflated.
            StringBuilder sb = new StringBuilder();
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
            sub_mps[position] = sub_mp;
            // main_position is set before setAdapter, so the inner pages built during layout
            // already see the right passage.
            ListenSubVPAdapter listenSubVPAdapter = new ListenSubVPAdapter(context, datas.get(position).getSon(), sub_mp);
            listenSubVPAdapter.main_position = position;
            sub_mp.setAdapter(listenSubVPAdapter);
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // sub_vp_num is a single field shared by all inner pagers, so the last one to
                    // change page decides its value.
                    sub_vp_num = position;
                    Log.e(TAG,"ListenSubVPAdapter-onPageSelected" + position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:

                            break;

                    }
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * One answer-card row per passage with a grid of its sub-questions. Tapping a cell closes the
     * card, moves the outer pager to that passage and its inner pager to that sub-question.
     */
    class MyItemAdaper extends SimpleBaseAdapter<ListenSubmitAnswerCard> {

        public MyItemAdaper(List<ListenSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row position is copied because the click callback's own position parameter, the
            // cell index, hides it.
            final int pos = position;
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(datas.get(position).getName());
            // A new grid adapter is built on every row redraw, so the grid always reflects the
            // card list it was given.
            MyGridViewAdaper myGVAdaper = new MyGridViewAdaper(datas.get(position).getListenSubmitAnswerList(), ListenFavActivity.this);
            viewholder.gridview.setAdapter(myGVAdaper);
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    closeAnswerCard();
                    main_vp.setCurrentItem(pos);
                    sub_mps[pos].setCurrentItem(position);
                }
            });
            return convertView;
        }

        /**
         * item
         */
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
     * Same card layout, but each cell shows right or wrong. Tapping a cell copies each saved
     * answer into tra_answer on sub-questions whose item_format is "1", "3" or "8". It then stops
     * both players and opens ListenMainResultActivity with the whole list as JSON, plus pitem (the
     * passage) and sitem (the cell).
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter<ListenSubmitAnswerCard> {

        public MyItemSelectedAdaper(List<ListenSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {

                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(datas.get(position).getName());
            MyGridViewSelectedAdaper myGVAdaper = new MyGridViewSelectedAdaper(datas.get(position).getListenSubmitAnswerList(), ListenFavActivity.this);
            viewholder.gridview.setAdapter(myGVAdaper);
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (listenMainList != null && listenMainList.size() > 0) {
                        for (int i = 0; i < listenMainList.size(); i++) {
                            if (listenMainList.get(i).getSon().size() > 0) {
                                for (int j = 0; j < listenMainList.get(i).getSon().size(); j++) {
                                    //判断子题是什么类型
                                    ListenMainAnswer listenMainAnswer = listenMainList.get(i).getSon().get(j);
                                    // A null sub-question ends the handler early, without copying
                                    // the rest or opening the result screen.
                                    if (listenMainAnswer == null) {
                                        return;
                                    } else {
                                        String item_format = listenMainAnswer.getItem_format();
                                        if (item_format.equals("1")) {
                                            ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ListenSubmitAnswer.class, "item_id", listenMainAnswer.getItem_id());
                                            listenMainList.get(i).getSon().get(j).setTra_answer(listenSubmitAnswer.getAnswer());
                                        } else if (item_format.equals("3") || item_format.equals("8")) {
                                            ListenSubmitAnswer listenSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ListenSubmitAnswer.class, "item_id", listenMainAnswer.getItem_id());
                                            listenMainList.get(i).getSon().get(j).setTra_answer(listenSubmitAnswer.getAnswer());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Both players are stopped before the result screen opens, so no audio carries
                    // over into it.
                    player1.stop();
                    player2.stop();
                    Intent intent = new Intent(ListenFavActivity.this, ListenMainResultActivity.class);
                    Bundle bundle = new Bundle();
                    // This local string holds the serialized passages and hides the adapter's own
                    // datas field inside the callback.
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

        /**
         * item
         */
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
     * A null entry is drawn as an unanswered cell labelled with its 1-based number and clears
     * if_over; otherwise the cell shows the chosen option id on the selected background.
     */
    class MyGridViewAdaper extends SimpleBaseAdapter<ListenSubmitAnswer> {
        public MyGridViewAdaper(List<ListenSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {

                viewholder = (Viewholder) convertView.getTag();
            }
            if (datas.get(position) != null) {
                viewholder.item_text.setText(datas.get(position).getAnswer());
                viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.item_text.setTextColor(Color.WHITE);
            } else {
                viewholder.item_text.setText(position + 1 + "");
                viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                if_over = false;
            }
            return convertView;
        }

        /**
         * item
         */
        class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
            }
        }
    }

    /**
     * A right value of "1" uses the right background and anything else the error one, with the
     * chosen option id in both cases. A null entry leaves the cell as inflated or recycled.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter<ListenSubmitAnswer> {
        public MyGridViewSelectedAdaper(List<ListenSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {

                viewholder = (Viewholder) convertView.getTag();
            }
            if (datas.get(position) != null) {
                if (datas.get(position).getRight().equals("1")) {
                    viewholder.item_text.setText(datas.get(position).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
                    viewholder.item_text.setText(datas.get(position).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }
            }
            return convertView;
        }

        /**
         * item
         */
        class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
            }
        }
    }

    /**
     * Converts seek-bar steps into player1 milliseconds. Example: max 100, duration 200000 ms and
     * progress 25 give 50000 ms, which is stored in _progress for later resumes.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // fromUser is not checked, so every progress change pauses player2 and starts player1
            // if it is stopped.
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
            // The seek happens only when the touch ends, using the last position computed in
            // onProgressChanged. The current passage's icon then shows pause and every clip
            // indicator reverts to its number.
            player1.mediaPlayer.seekTo(progress);
            play_ivs[vp_num].setImageResource(R.drawable.listen_pause);
            for (int j = 0; j < listenMainList.get(vp_num).getSon().size(); j++) {
                gifViews[vp_num][j].setVisibility(View.GONE);
                numViews[vp_num][j].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Last seek position of player1 in milliseconds, set by SeekBarChangeEvent. The play button
     * seeks to it on resume, and the outer onPageSelected resets it to 0.
     */
    private int _progress = 0;
}
