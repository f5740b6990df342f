/*
 * Runs a reading-practice session over passages passed in as JSON: each outer page holds a passage
 * rendered in a WebView with an inner pager of its questions. Option taps save the choice to the
 * local database and advance automatically, while a handler ticks an elapsed-time clock.
 * showAnswerCard rebuilds the answer card from those saved rows. submitRead swaps in a marked card
 * and, when flag equals pagesize, offers a reload through getErrHistoryFavoriteItems, which calls
 * initData again. vp_num and sub_vp_num hold the current passage and question; page listeners
 * update them, and click handlers, the favorite toggle and the auto-advance read them.
 */
package com.brineria.kaouyu.activity.self.hisandfav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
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
import com.brineria.kaouyu.activity.read.ReadMainResultActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ReadMain;
import com.brineria.kaouyu.entity.ReadMainAnswer;
import com.brineria.kaouyu.entity.ReadParent;
import com.brineria.kaouyu.entity.ReadSelectedAnswer;
import com.brineria.kaouyu.entity.ReadSubmit;
import com.brineria.kaouyu.entity.ReadSubmitAnswer;
import com.brineria.kaouyu.entity.ReadSubmitAnswerCard;
import com.brineria.kaouyu.entity.ReadSubmitContent;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadHisFavActivity extends BaseActivity {
    /**
     * Passages currently on screen; each ReadMain keeps its questions in getSon(). onCreate sets
     * it from the intent, and initData replaces it after a successful reload.
     */
    private List<ReadMain> readMainList;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;
    private List<ReadSubmitAnswer> readSubmitAnswerList;
    /**
     * Built by showAnswerCard with one entry per passage, holding the stored answer for each
     * question in order, or null for an unanswered one. The submit click and both card adapters
     * read it.
     */
    private List<ReadSubmitAnswerCard> readSubmitAnswerCardList;
    /**
     * Index of the passage selected in main_vp. onPageSelected sets it, and initData resets it to
     * 0.
     */
    private Integer vp_num = 0;
    /**
     * Number of passages in readMainList; used to detect the last passage.
     */
    private Integer vp_sum_num = 0;
    /**
     * Index of the current question inside the current passage. Every inner pager's listener
     * writes this one field, and onPageSelected restores it from that passage's pager.
     */
    private Integer sub_vp_num = 0;
    /**
     * Question count of the current passage; the auto-advance runnables recompute it just before
     * they use it.
     */
    private Integer sub_vp_sum_num = 0;
    /**
     * True only while a drag is in progress on the last passage. onPageScrolled reads it to turn
     * an over-swipe past the end into opening the answer card.
     */
    private Boolean canJump = false;
    private Integer mynum = 0;
    private ReadParent readParent;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    /**
     * Mode string from the intent. With "0" the favorite button is hidden and reloads send
     * exe_time; with "2" the button is shown, its icon follows isFav, and reloads send topskill.
     */
    private String iserr;
    /**
     * True when every question had a stored answer the last time the card was built; the submit
     * click does nothing while it is false. Rendering an empty grid cell also sets it to false.
     */
    private Boolean if_over = true;
    /**
     * Whether the answer-card panel is showing; onBackPressed and cancel_ll2 use it to choose
     * between closing the card and finishing.
     */
    private Boolean if_show_card = false;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;
    private int sum_num = 0;
    private int has_submit_num = 0;
    /**
     * Inner question pager of each passage, indexed by passage position.
     * ReadVPAdapter.instantiateItem fills an entry when that page is built, so an entry is null
     * until then.
     */
    private ViewPager[] sub_mps;
    private String exe_time;
    private String topskill;
    private String item_type;
    /**
     * pagesize and flag start from the intent and are overwritten by each reload response;
     * submitRead offers another page only when they are equal.
     */
    private Integer pagesize;
    private String unionid;
    private String level;
    private Integer flag;
    /**
     * Set once the marked card is showing after submitRead. While it is true, back and cancel_ll2
     * finish the screen instead of returning to the questions.
     */
    private boolean if_show_submited = false;
    /**
     * Page index sent on reload. submitRead increments it before offering the next page, and a
     * failed or empty response decrements it so a retry asks for the same page.
     */
    private int pagenum = 0;
    private int c;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_main;
    }

    @Override
    protected void initParams() {
        level = SharedUtils.getLevel(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops both answer tables before anything is read, so no question page or answer card
        // starts with choices from an earlier session.
        LocalApplication.getInstance().dbHelper.drop(ReadSubmitAnswer.class);
        LocalApplication.getInstance().dbHelper.drop(ReadSelectedAnswer.class);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // datas is expected to be a JSON array of ReadMain objects; when it is null or empty, only
        // a toast is shown and no pager is built.
        String datas = bundle.getString("datas");
        iserr = bundle.getString("iserr");
        assert iserr != null;
        // An iserr value other than "0" or "2" leaves fav_ll as the layout declares it.
        if (iserr.equals("0")) {
            fav_ll.setVisibility(View.GONE);
        } else if (iserr.equals("2")) {
            fav_ll.setVisibility(View.VISIBLE);
        }
        item_type = bundle.getString("item_type");
        exe_time = bundle.getString("exe_time");
        topskill = bundle.getString("topskill");
        // Bundle.getInt returns 0 for a missing key, so pagesize, flag and c default to 0 here.
        pagesize = bundle.getInt("pagesize");
        flag = bundle.getInt("flag");
        c = bundle.getInt("c");
        if (datas != null && !datas.equals("")) {
            readMainList = JSON.parseArray(datas, ReadMain.class);
            // Every passage loaded from the intent starts as a favorite ("1"), so the icon shows
            // shoucang_2 until the user removes one.
            for (int i = 0; i < readMainList.size(); i++) {
                readMainList.get(i).setIsFav("1");
            }
            initData(readMainList);
            // Sets the label of the button that submitRead later shows to load more.
            next_tv.setText("更多");
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    /**
     * Resets per-page state, installs the passage pager and its listener, sets the initial
     * favorite icon and restarts the clock. onCreate calls it first, and a successful reload calls
     * it again with the new passages.
     */
    private void initData(List<ReadMain> readMains) {
        vp_num = 0;
        vp_sum_num = 0;
        sub_vp_num = 0;
        sub_vp_sum_num = 0;
        if_show_card = false;
        readSubmitAnswerList = new ArrayList<>();
        readMainList = readMains;
        vp_sum_num = readMainList.size();
        // Sized to the new passage count; entries stay null until ReadVPAdapter builds each page.
        sub_mps = new ViewPager[vp_sum_num];
        page_tv.setText("1/" + readMainList.size());
        main_vp.setAdapter(new ReadVPAdapter(ReadHisFavActivity.this, readMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: with 3 passages and vp_num 2, a drag past the last page cannot move, so
                // the pager reports offset 0 and 0 pixels. Because canJump was set when that drag
                // began, the card opens once, and clearing canJump stops repeat calls.
                if (vp_num == vp_sum_num - 1 && positionOffset == 0 && positionOffsetPixels == 0 && canJump) {
                    showAnswerCard();
                    canJump = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                vp_num = position;
                // Restores the question index from the selected passage's inner pager, or 0 if
                // that page is not built yet, so the favorite toggle and auto-advance act on the
                // right question.
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                page_tv.setText((1 + position) + "/" + readMainList.size());
                if (iserr.equals("2")) {
                    // A null isFav counts as favorite here; only "0" shows the empty icon
                    // shoucang_1.
                    String isFav = readMainList.get(position).getIsFav();
                    if (isFav != null && isFav.equals("0")) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    } else {
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Becomes true only when a drag starts while the last passage is showing; any
                // other state change clears it.
                canJump = state == ViewPager.SCROLL_STATE_DRAGGING && vp_num == vp_sum_num - 1;
            }
        });

        // ViewPager does not call onPageSelected for the first page after setAdapter, so the icon
        // for passage 0 is set here directly.
        if (iserr.equals("2")) {
            String isFav = readMainList.get(0).getIsFav();
            fav_iv.setImageResource(R.drawable.shoucang_2);
            if (isFav != null && isFav.equals("0")) {
                fav_iv.setImageResource(R.drawable.shoucang_1);
            }
        }


        // removeMessages runs before startTime so that a reload does not leave two tick chains
        // running, which would add two seconds per second.
        timeUsedInsec = 0;
        uiHandle.removeMessages(FROM_ANSWER_CARD);
        startTime();
    }

    private void startTime() {
        // Queues the first tick one second from now; each tick then queues the next.
        uiHandle.sendEmptyMessageDelayed(FROM_ANSWER_CARD, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-rescheduling tick chain; without this the handler would keep posting to
        // itself after the screen closes.
        uiHandle.removeMessages(FROM_ANSWER_CARD);
        super.onDestroy();
    }

    // 反映计时器的保持秒数
    private int timeUsedInsec;
    /**
     * Elapsed time as "m:ss", refreshed on every tick.
     */
    private String timeUsed;

    // 用来更新时钟显示的消息代码
    private static final int FROM_ANSWER_CARD = 1;

    @SuppressLint("HandlerLeak")
    private Handler uiHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FROM_ANSWER_CARD:
                    addTimeUsed();
                    updateClockUI();
                    uiHandle.sendEmptyMessageDelayed(FROM_ANSWER_CARD, 1000);
                    break;
            }
        }
    };

    private void updateClockUI() {
        // Shows minutes and zero-padded seconds, for example 65 seconds as "1:05".
        time_tv.setText(getMin() + ":" + getSec());
    }

    public void addTimeUsed() {
        timeUsedInsec++;
        timeUsed = getMin() + ":" + getSec();
    }

    public CharSequence getMin() {
        // Whole minutes with no hour rollover: 3725 seconds gives "62".
        return String.valueOf(timeUsedInsec / 60);
    }

    public CharSequence getSec() {
        // Seconds within the minute, padded to two digits: 65 gives 5, which shows as "05".
        int tmp = timeUsedInsec % 60;
        return (tmp < 10) ? ("0" + tmp) : String.valueOf(tmp);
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
                // Before submission this returns from the card to the questions; after submission
                // it closes the screen.
                if (!if_show_submited) {
                    closeAnswerCard();
                    if_show_card = false;
                } else {
                    finish();
                }
                break;
            case R.id.submit_tv:
                // Submit works only when showAnswerCard found an answer for every question. It
                // packs the elapsed seconds and, for each passage, its parent id and stored
                // answers into a ReadSubmit.
                if (if_over) {
                    ReadSubmit readSubmit = new ReadSubmit();
                    readSubmit.setTime_exp(timeUsedInsec + "");
                    List<ReadSubmitContent> readSubmitContents = new ArrayList<>();
                    for (int i = 0; i < readSubmitAnswerCardList.size(); i++) {
                        ReadSubmitContent readSubmitContent = new ReadSubmitContent();
                        readSubmitContent.setParentid(readSubmitAnswerCardList.get(i).getParentid());
                        readSubmitContent.setSon(readSubmitAnswerCardList.get(i).getReadSubmitAnswerList());
                        readSubmitContents.add(readSubmitContent);
                    }
                    readSubmit.setResult(readSubmitContents);
                    submitRead(readSubmit);
                }
                break;
            case R.id.fav_ll:
                if (readMainList == null) {
                    break;
                }
                // Acts on the passage and question currently shown. Only an isFav of "0" counts as
                // not yet a favorite, so null also takes the remove branch.
                ReadMain readMain = readMainList.get(vp_num);
                ReadMainAnswer readMainAnswer = readMain.getSon().get(sub_vp_num);
                if (readMain.getIsFav() != null && readMain.getIsFav().equals("0")) {
                    // Passes the passage parentid as item_id and "0" as item_order. The first
                    // new_test_point_id of the current question goes as topskill and its
                    // test_point as skill.
                    addToFavorite(readMain.getParentid(), "0", readMainAnswer.getItem_type(),
                            readMainAnswer.getItem_subtype(), readMainAnswer.getNew_test_point_id().get(0)
                            , readMainAnswer.getTest_point());
                } else {
                    rmFromFavorite(readMain.getParentid(), "0", readMainAnswer.getItem_type(),
                            readMainAnswer.getItem_subtype());
                }
                break;
        }
    }

    /**
     * Requests the page given by pagenum for the current iserr and item_type filters. A response
     * with flag below 1 means no more data. Otherwise, when item_type is "2", its data array
     * replaces the passages through initData.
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
        // Adds the filter that matches the mode: exe_time for "0", topskill for "2".
        if (iserr.equals("0")) {
            requestParams.addBodyParameter("exe_time", exe_time);
        } else if (iserr.equals("2")) {
            requestParams.addBodyParameter("topskill", topskill);
        }
        // x falls in 0 to 999; together with the millisecond timestamp it is passed to
        // HttpUtils.MakeCode, and all three values are sent.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.service.example/itemErrHistoryFavorite.php?",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Undoes the increment made in submitRead, so the next attempt asks for
                        // the same page.
                        pagenum--;
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("getErrOrHistoryItems", responseInfo.result);
                        // These values replace the intent values; submitRead compares them again
                        // after the next submission.
                        flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                        pagesize = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");
                        if (flag < 1) {
                            pagenum--;
                            ToastMaker.showShortToast("没有更多了");
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // A missing or empty "[]" data array, or an item_type other than "2",
                            // closes the dialog and leaves the current passages on screen.
                            if (JSON.parseObject(responseInfo.result).get("data") != null &&
                                    !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]") &&
                                    item_type.equals("2")) {
                                List<ReadMain> readMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ReadMain.class);
                                if (readMainList.size() > 0) {
                                    initData(readMainList);
                                } else {
                                    ToastMaker.showShortToast("no data find!");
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


    private void closeAnswerCard() {
        // Shows the question panel again; callers reset if_show_card themselves.
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the card from the database each time it opens, naming passage i as "Passage i+1"
     * and looking up each question's stored answer by item_id. Example: passages with 3 and 2
     * questions and one of them unanswered give lists of 3 and 2 with one null entry, and if_over
     * ends false.
     */
    private void showAnswerCard() {
        jiexi_tips.setVisibility(View.GONE);
        if_over = true;
        if_show_card = true;
        question_ll.setVisibility(View.GONE);
        answer_ll.setVisibility(View.VISIBLE);
        readSubmitAnswerCardList = new ArrayList<>();
        for (int i = 0; i < readMainList.size(); i++) {
            ReadSubmitAnswerCard readSubmitAnswerCard = new ReadSubmitAnswerCard();
            readSubmitAnswerCard.setName("Passage " + (i + 1));
            readSubmitAnswerCard.setParentid(readMainList.get(i).getParentid());
            List<ReadSubmitAnswer> readSubmitAnswers = new ArrayList<>();
            for (int j = 0; j < readMainList.get(i).getSon().size(); j++) {
                ReadSubmitAnswer readSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class, "item_id", readMainList.get(i).getSon().get(j).getItem_id());
                if (readSubmitAnswer == null) {
                    if_over = false;
                }
                // Null entries are kept, so each list lines up by index with the passage's
                // questions and the grid shows the unanswered slot.
                readSubmitAnswers.add(readSubmitAnswer);
            }
            readSubmitAnswerCard.setReadSubmitAnswerList(readSubmitAnswers);
            readSubmitAnswerCardList.add(readSubmitAnswerCard);
        }
        if (readSubmitAnswerCardList.size() > 0) {
            listView.setAdapter(new MyItemAdaper(readSubmitAnswerCardList, ReadHisFavActivity.this));
            // Resizes the list to the total height of its rows after the adapter is set.
            AppUtils.setListViewHeightBasedOnChildren(listView);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the card before submission, and closes the screen once results are showing
        // or no card is open.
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
     * Marks the card from the right flag stored with each answer, without sending anything. When
     * flag equals pagesize it offers the next page; otherwise it hides both buttons.
     */
    void submitRead(ReadSubmit readSubmit) {
        //模拟一个提交结果返回检查答案的效果
        listView.setAdapter(new MyItemSelectedAdaper(readSubmitAnswerCardList, ReadHisFavActivity.this));
        if_show_submited = true;
        // Integer.equals compares the boxed values, so the test holds whenever the two counts
        // match.
        if (flag.equals(pagesize)) {
            // Advances to the page that the next button will request; a failed or empty response
            // moves it back.
            pagenum++;
            submit_tv.setVisibility(View.GONE);
            next_tv.setVisibility(View.VISIBLE);
            next_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit_tv.setVisibility(View.VISIBLE);
                    next_tv.setVisibility(View.GONE);
                    closeAnswerCard();
                    getErrHistoryFavoriteItems();
                    // Cleared right after the request is sent; if_show_card and the counters are
                    // reset in initData when the response loads.
                    if_show_submited = false;
                }
            });

        } else {
            next_tv.setVisibility(View.GONE);
            submit_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Card rows before submission: one row per passage with a grid of its questions. Tapping a
     * cell jumps to that passage and question.
     */
    class MyItemAdaper extends SimpleBaseAdapter<ReadSubmitAnswerCard> {

        public MyItemAdaper(List<ReadSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Copied because the click callback's own position parameter, the grid cell, shadows
            // the row position.
            final int pos = position;
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) (convertView.getTag());
            }
            viewholder.sub_name.setText(datas.get(position).getName());
            // A new grid adapter is set on every bind because row views are recycled between
            // passages.
            viewholder.gridview.setAdapter(new MyGridViewAdaper(datas.get(position).getReadSubmitAnswerList(), ReadHisFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    closeAnswerCard();
                    // The outer pager moves first, and then the inner pager that sub_mps holds for
                    // that passage moves to the tapped question.
                    main_vp.setCurrentItem(pos);
                    sub_mps[pos].setCurrentItem(position);
                }
            });
            return convertView;
        }


        /**
         * Holds the views of a recycled card row so findViewById runs only when the row is
         * inflated.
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
     * Card rows after submission. Tapping any cell first copies every stored answer into its
     * question as tra_answer, then opens ReadMainResultActivity with the whole passage list.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter<ReadSubmitAnswerCard> {

        public MyItemSelectedAdaper(List<ReadSubmitAnswerCard> items, Context context) {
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
                viewholder = (Viewholder) (convertView.getTag());
            }
            viewholder.sub_name.setText(datas.get(position).getName());
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(datas.get(position).getReadSubmitAnswerList(), ReadHisFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (readMainList != null && readMainList.size() > 0) {
                        for (int i = 0; i < readMainList.size(); i++) {
                            if (readMainList.get(i).getSon().size() > 0) {
                                for (int j = 0; j < readMainList.get(i).getSon().size(); j++) {
                                    ReadMainAnswer readMainAnswer = readMainList.get(i).getSon().get(j);
                                    // A null question ends the handler without opening the results
                                    // screen.
                                    if (readMainAnswer == null) return;
                                    String item_format = readMainAnswer.getItem_format();
                                    // Format "1" answers are found by item_id alone; formats "3"
                                    // and "8" use item_id plus parent_id, which are the same keys
                                    // MyAnswerAdaper deletes and saves by.
                                    if (item_format.equals("1")) {
                                        ReadSubmitAnswer readSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class, "item_id", readMainAnswer.getItem_id());
                                        readMainList.get(i).getSon().get(j).setTra_answer(readSubmitAnswer.getAnswer());
                                    } else if (item_format.equals("3") || item_format.equals("8")) {
                                        ReadSubmitAnswer readSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class, "item_id", readMainAnswer.getItem_id(), "parent_id", readMainAnswer.getParent_id());
                                        readMainList.get(i).getSon().get(j).setTra_answer(readSubmitAnswer.getAnswer());
                                    }
                                }
                            }
                        }
                    }
                    Intent intent = new Intent(ReadHisFavActivity.this, ReadMainResultActivity.class);
                    Bundle bundle = new Bundle();
                    String datas = JSON.toJSONString(readMainList);
                    // pitem is the tapped passage row and sitem is the question cell inside it.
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

    //gridview适配器
    class MyGridViewAdaper extends SimpleBaseAdapter<ReadSubmitAnswer> {

        public MyGridViewAdaper(List<ReadSubmitAnswer> items, Context context) {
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
                viewholder = (Viewholder) (convertView.getTag());
            }

            if (datas.get(position) != null) {
                viewholder.item_text.setText(datas.get(position).getAnswer());
                viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.item_text.setTextColor(0xFFFFFFFF);
            } else {
                viewholder.item_text.setText((position + 1)+"");
                viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                // Drawing an empty cell also clears if_over, the same rule showAnswerCard applies.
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

    //selected gridview适配器
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter<ReadSubmitAnswer> {

        public MyGridViewSelectedAdaper(List<ReadSubmitAnswer> items, Context context) {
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
                viewholder = (Viewholder) (convertView.getTag());
            }
            if (datas.get(position) != null) {
                if (datas.get(position).getRight().equals("1")) {
                    viewholder.item_text.setText(datas.get(position).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(0xFFFFFFFF);
                } else {
                    viewholder.item_text.setText(datas.get(position).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.item_text.setTextColor(0xFFFFFFFF);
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

    //主viewpager适配器
    class ReadVPAdapter extends PagerAdapter {
        private List<ReadMain> datas;
        private LayoutInflater layoutInflater;
        private Context context;

        public ReadVPAdapter(Context context, List<ReadMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list and notifies the pager; getItemPosition returning POSITION_NONE makes
         * every page rebuild.
         */
        public void refreshDatas(List<ReadMain> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key returned by instantiateItem is the inflated root view itself.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint({"InflateParams", "AddJavascriptInterface"})
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View layout = layoutInflater.inflate(R.layout.activity_siding_drawer, null);
            final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.content);
            final WebView webView = (WebView) layout.findViewById(R.id.webview);
            // Returning true consumes the long press, so the WebView's own long-press handling
            // does not run.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            final SlidingDrawer slidingDrawer = (SlidingDrawer) layout.findViewById(R.id.drawer);
            slidingDrawer.open();
            ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            // Registered before anything else reads it; the card grid and onPageSelected look up
            // the inner pager here.
            sub_mps[position] = sub_mp;
            // Keeps two question pages on each side of the current one alive.
            sub_mp.setOffscreenPageLimit(2);
            sub_mp.setAdapter(new ReadSubVPAdapter(context, datas.get(position).getSon(), webView, sub_mp));

            String item_format = datas.get(position).getItem_format();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            StringBuilder sb = new StringBuilder();
            // Formats "1" and "3" embed the passage text as is; "8" turns blanks into buttons; any
            // other format leaves sb empty and loads a blank page.
            if (item_format.equals("1") || item_format.equals("3")) {
                sb.append("<!DOCTYPE HTML>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "    <title>Example</title>\n" +
                        "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, minimal-ui\">\n" +
                        "  <link rel=\"stylesheet\" href=\"file:///android_asset/css/huaci.css\" charset=\"utf-8\">\n" +
                        "    <style>\n" +
                        "    #result {text-align:left;}\n" +
                        "    w {color:red;}\n" +
                        "\n" +
                        "        #cont input[type=\"button\"]{\n" +
                        "        border: 1px solid #00c1a1;\n" +
                        "        outline: none;\n" +
                        "        text-align:center;\n" +
                        "        width:120px;\n" +
                        "        height:25px;\n" +
                        "        border-radius:5px;\n" +
                        "        background:#fff;\n" +
                        "        color:#00c1a1;\n" +
                        "        }\n" +
                        "\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "<body >\n" +
                        "<div id=\"page\">\n" +
                        "\n" +
                        "    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">\n");
                sb.append(datas.get(position).getText());
                sb.append(" </div></div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>\n" +
                        "<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>\n" +
                        "<script>\n" +
                        "  var huaci = new UyuHuaCi();\n" +
                        "  huaci.Init('#page');  \n" +
                        "</script>\n" +
                        "</body></html>");
            } else if (item_format.equals("8")) {
                sb.append("<!DOCTYPE HTML>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "    <title>Example</title>\n" +
                        "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, minimal-ui\">\n" +
                        "  <link rel=\"stylesheet\" href=\"file:///android_asset/css/huaci.css\" charset=\"utf-8\">\n" +
                        "    <style>\n" +
                        "    #result {text-align:left;}\n" +
                        "    w {color:red;}\n" +
                        "\n" +
                        "\n" +
                        "        #cont input[type=\"button\"]{\n" +
                        "        border: 1px solid #00c1a1;\n" +
                        "        outline: none;\n" +
                        "        text-align:center;\n" +
                        "        width:120px;\n" +
                        "        height:25px;\n" +
                        "        border-radius:5px;\n" +
                        "        background:#fff;\n" +
                        "        color:#00c1a1;\n" +
                        "        }\n" +
                        "\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "<div id=\"page\">\n" +
                        "<div >\n" +
                        "\n" +
                        "    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">\n");
                // Each "___" becomes a numbered button. Example: "A ___ B ___ C" splits into three
                // parts and gives "A", button id 0 labelled 1, "B", button id 1 labelled 2, then
                // "C". String.split drops trailing empty parts, so text ending in "___" gives no
                // button for that last blank.
                String[] htmlcontents = datas.get(position).getText().split("___");
                for (int i = 0; i < htmlcontents.length; i++) {
                    int num = i + 1;
                    if (i != htmlcontents.length - 1) {
                        sb.append(htmlcontents[i] + "<input id=\"" + i + "\"  type=\"button\" onfocus=\"ff(this);\" " +
                                "onblur=\"bb(this);\"  value=\"" + num + "\"  onclick=\"selectOption(this);\" /> ");
                    } else {
                        sb.append(htmlcontents[i]);
                    }
                }
                // The script focuses the first button on load. select(n) focuses button n and is
                // called from the inner pager listener; selectOption forwards a tapped button's id
                // to jsInterface.selectOp; setSelectOption(n, text) relabels button n and is
                // called from MyAnswerAdaper.
                sb.append(" </div></div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>\n" +
                        "<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>\n" +
                        "<script>\n" +
                        "  var huaci = new UyuHuaCi();\n" +
                        "  huaci.Init('#page');  \n" +
                        "</script>\n" +
                        "</body>\n" +
                        "<script>\n" +
                        "    window.onload=init;\n" +
                        "    function init(){\n" +
                        "        var divs=document.getElementById(\"cont\");\n" +
                        "        var input=divs.getElementsByTagName(\"input\");\n" +
                        "            input[0].focus();\n" +
                        " }\n" +
                        "\n" +
                        "    function bb(e){\n" +
                        "        e.style.background=\"#fff\";\n" +
                        "        e.style.color=\"#00c1a1\";\n" +
                        "    }\n" +
                        "    function ff(e){\n" +
                        "        e.style.background=\"#00c1a1\";\n" +
                        "        e.style.color=\"#fff\";\n" +
                        "    }\n" +
                        "  function select(num){" +
                        "  var divs=document.getElementById(\"cont\");\n" +
                        "  var input=divs.getElementsByTagName(\"input\");\n" +
                        "  input[num].focus();\n" +
                        "}" +
                        "function selectOption(inp){" +
                        "    jsInterface.selectOp(inp.id);" +
                        "}" +
                        "function setSelectOption(n,op){" +
                        "  var divs=document.getElementById(\"cont\");\n" +
                        "  var input=divs.getElementsByTagName(\"input\");\n" +
                        "  input[n].value=op;" +
                        "}" +
                        "</script>\n" +
                        "</html>\n");
            }
            settings.setDefaultTextEncodingName("utf-8");
            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            // Returning false lets the WebView load any navigation itself instead of handing it
            // elsewhere.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            // The name "jsInterface" must match the object that selectOption calls in the injected
            // script. The bridge receives this passage's inner pager, newHandler and the drawer.
            webView.addJavascriptInterface(new AndroidHandleForJs(context, sub_mp, newHandler, slidingDrawer), "jsInterface");
            TextView passage = (TextView) layout.findViewById(R.id.passage);
            passage.setText("Passage " + (position + 1));
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);
            StringBuilder sb2 = new StringBuilder();
            // Names of 9 or more characters keep their first 7; if characters 7 and 8 are numeric
            // they are dropped. Example: "ABCDEFG12XYZ" shows "ABCDEFGXYZ", while "ABCDEFGhiXYZ"
            // shows unchanged. Shorter names leave the text view as inflated.
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("") && datas.get(position).getItem_name().length() >= 9) {
                sb2.append(datas.get(position).getItem_name().substring(0, 7));
                if (AppUtils.isNumeric(datas.get(position).getItem_name().substring(7, 9))) {
                    sb2.append(datas.get(position).getItem_name().substring(9, datas.get(position).getItem_name().length()));
                } else {
                    sb2.append(datas.get(position).getItem_name().substring(7, datas.get(position).getItem_name().length()));
                }
                item_name.setText(sb2.toString());
            }
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // ScrollView clamps scrollTo, so the negative offset resets the passage view
                    // to its top.
                    scrollView.scrollTo(0, -100);
                    // Writes the shared question index; onPageSelected and the auto-advance read
                    // it.
                    sub_vp_num = position;
                    // Moves focus in the passage to the blank that matches the new question; only
                    // the format "8" page defines select.
                    webView.loadUrl("javascript:select(" + String.valueOf(sub_vp_num) + ")");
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
            return POSITION_NONE;
        }
    }


    /**
     * Handles what 0 with a HashMap obj holding "slidingDrawer" and "vp": it opens the drawer if
     * it is closed and moves vp to arg1. This instance is the one passed to the JavaScript bridge.
     */
    Handler newHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                final SlidingDrawer slidingDrawer = (SlidingDrawer) ((HashMap<String, Object>) msg.obj).get("slidingDrawer");
                if (slidingDrawer != null) {
                    if (!slidingDrawer.isOpened()) {
                        slidingDrawer.open();
                    }
                }
                ViewPager vp = (ViewPager) ((HashMap<String, Object>) msg.obj).get("vp");
                vp.setCurrentItem(msg.arg1);
            }
        }
    };

    /**
     * Same handling as newHandler: opens the drawer from obj if it is closed and moves the pager
     * in obj to arg1.
     */
    Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                final SlidingDrawer slidingDrawer = (SlidingDrawer) ((HashMap<String, Object>) msg.obj).get("slidingDrawer");
                if (slidingDrawer != null) {
                    if (!slidingDrawer.isOpened()) {
                        slidingDrawer.open();
                    }
                }
                ViewPager vp = (ViewPager) ((HashMap<String, Object>) msg.obj).get("vp");
                vp.setCurrentItem(msg.arg1);
            }
        }
    };

    /**
     * Same handling as newHandler, with the same keys in obj and arg1 as the page index.
     */
    Handler htmlHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                final SlidingDrawer slidingDrawer = (SlidingDrawer) ((HashMap<String, Object>) msg.obj).get("slidingDrawer");
                if (slidingDrawer != null) {
                    if (!slidingDrawer.isOpened()) {
                        slidingDrawer.open();
                    }
                }
                ViewPager vp = (ViewPager) ((HashMap<String, Object>) msg.obj).get("vp");
                vp.setCurrentItem(msg.arg1);
            }
        }
    };

    //子viewpager适配器
    class ReadSubVPAdapter extends PagerAdapter {
        private List<ReadMainAnswer> datas;
        private Context context;
        private LayoutInflater layoutInflater;
        private WebView webView;
        private ViewPager sub_mp;

        /**
         * The WebView and inner pager of the owning passage are passed on to each option adapter,
         * which updates the blank text and advances through them.
         */
        public ReadSubVPAdapter(Context context, List<ReadMainAnswer> datas, WebView webView, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.webView = webView;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ReadMainAnswer> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View layout = null;
            // Saved options for format "1" are found by item_id alone; the other formats also
            // match parent_id.
            if (datas.get(position).getItem_format().equals("1")) {
                layout = layoutInflater.inflate(R.layout.item_read_question_xz, null);
                ListView listView = (ListView) layout.findViewById(R.id.listview);

                List<ReadSelectedAnswer> readSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
                if (readSelectedAnswerList != null && readSelectedAnswerList.size() > 0) {
                    listView.setAdapter(new MyAnswerAdaper(readSelectedAnswerList, ReadHisFavActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                    AppUtils.setListViewHeightBasedOnChildren(listView);
                } else {
                    // option_list is split on "|" and only even-indexed parts become options.
                    // Example: "A.apple|x|B.pear|y" gives option A with info "apple" and option B
                    // with info "pear". A list with no "|" yields no adapter.
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                    if (answer.length > 1) {
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0) {
                                if (answer[j] != null && !answer[j].equals("")) {
                                    ReadSelectedAnswer rsa = new ReadSelectedAnswer();
                                    rsa.setItem_id(datas.get(position).getItem_id());
                                    rsa.setKeys(datas.get(position).getKeys());
                                    rsa.setSubpointid(datas.get(position).getTest_point());
                                    rsa.setItemsubtype(datas.get(position).getItem_subtype());
                                    // A leading blank moves the option letter to index 1; the info
                                    // text always starts at index 2.
                                    if (answer[j].substring(0, 1).trim().equals("")) {
                                        rsa.setOption_id(answer[j].substring(1, 2));
                                    } else {
                                        rsa.setOption_id(answer[j].substring(0, 1));
                                    }
                                    rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                                    rsa.setIf_right("0");
                                    rsa.setIf_selected("0");
                                    rsa.setItem_format(datas.get(position).getItem_format());
                                    readAnswers.add(rsa);
                                }
                            }
                        }
                        listView.setAdapter(new MyAnswerAdaper(readAnswers, ReadHisFavActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                    }
                }
            } else if (datas.get(position).getItem_format().equals("3")) {
                layout = layoutInflater.inflate(R.layout.item_read_question_pp, null);
                GridView pp_gridview = (GridView) layout.findViewById(R.id.pp_gridview);
                List<ReadSelectedAnswer> readSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class, "item_id", datas.get(position).getItem_id(), "parent_id", datas.get(position).getParent_id());
                if (readSelectedAnswerList != null && readSelectedAnswerList.size() > 0) {
                    Log.e("==position==", position + "------------" + readSelectedAnswerList.size());
                    pp_gridview.setAdapter(new MyAnswerAdaper(readSelectedAnswerList, ReadHisFavActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                } else {
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                    if (answer.length > 1) {
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0) {
                                if (answer[j] != null && !answer[j].equals("")) {
                                    ReadSelectedAnswer rsa = new ReadSelectedAnswer();
                                    rsa.setParent_id(datas.get(position).getParent_id());
                                    rsa.setItem_id(datas.get(position).getItem_id());
                                    rsa.setSubpointid(datas.get(position).getTest_point());
                                    rsa.setItemsubtype(datas.get(position).getItem_subtype());
                                    // An empty key is stored as "A" for this format.
                                    if (datas.get(position).getKeys().equals("")) {
                                        rsa.setKeys("A");
                                    } else {
                                        rsa.setKeys(datas.get(position).getKeys());
                                    }
                                    rsa.setItem_format(datas.get(position).getItem_format());
                                    // For format "3" the whole part is the option id and no info
                                    // text is set; MyAnswerAdaper hides the info column for this
                                    // format.
                                    rsa.setOption_id(answer[j]);
                                    rsa.setIf_right("0");
                                    rsa.setIf_selected("0");
                                    readAnswers.add(rsa);
                                }
                            }
                        }
                        pp_gridview.setAdapter(new MyAnswerAdaper(readAnswers, ReadHisFavActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                    }
                }
            } else if (datas.get(position).getItem_format().equals("8")) {
                layout = layoutInflater.inflate(R.layout.item_read_question_tk, null);
                GridView tk_gridview = (GridView) layout.findViewById(R.id.tk_gridview);
                List<ReadSelectedAnswer> readSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class, "item_id", datas.get(position).getItem_id(), "parent_id", datas.get(position).getParent_id());
                if (readSelectedAnswerList != null && readSelectedAnswerList.size() > 0) {
                    Log.e("==position==", position + "------------" + readSelectedAnswerList.get(0).getOption_info());
                    tk_gridview.setAdapter(new MyAnswerAdaper(readSelectedAnswerList, ReadHisFavActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                } else {
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                    if (answer.length > 1) {
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0) {
                                if (answer[j] != null && !answer[j].equals("")) {
                                    ReadSelectedAnswer rsa = new ReadSelectedAnswer();
                                    rsa.setParent_id(datas.get(position).getParent_id());
                                    rsa.setItem_id(datas.get(position).getItem_id());
                                    rsa.setSubpointid(datas.get(position).getTest_point());
                                    rsa.setItemsubtype(datas.get(position).getItem_subtype());
                                    if (datas.get(position).getKeys().equals("")) {
                                        rsa.setKeys("A");
                                    } else {
                                        rsa.setKeys(datas.get(position).getKeys());
                                    }
                                    rsa.setItem_format(datas.get(position).getItem_format());
                                    // "(B)text" gives id "B" and info "text"; " (B)text" gives id
                                    // "B" and info from index 4. Other shapes leave id and info
                                    // unset.
                                    if (answer[j].substring(0, 1).equals("(")) {
                                        rsa.setOption_id(answer[j].substring(1, 2));
                                        rsa.setOption_info(answer[j].substring(3, answer[j].length()));
                                    } else if (answer[j].substring(1, 2).equals("(")) {
                                        rsa.setOption_id(answer[j].substring(2, 3));
                                        rsa.setOption_info(answer[j].substring(4, answer[j].length()));
                                    }

                                    rsa.setIf_right("0");
                                    rsa.setIf_selected("0");
                                    readAnswers.add(rsa);
                                }
                            }
                        }
                        Log.e("==position2==", position + "------------" + readAnswers.get(0).getOption_info());
                        // Uses the constructor that also records the question position as p_num.
                        tk_gridview.setAdapter(new MyAnswerAdaper(readAnswers, ReadHisFavActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0), position));
                    }
                }
            }

            assert layout != null;
            TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            TextView point = (TextView) layout.findViewById(R.id.point);
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            // Shows the question position and count, for example "2" and "/5".
            num_tv.setText((position + 1) + "");
            sum_tv.setText("/" + datas.size());
            if(datas.get(position).getStem_text()!=null) {
                stem_text.setText(datas.get(position).getStem_text());
            }
            // Shows the first test point name, or a placeholder text when the list or its first
            // entry is null.
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().get(0) != null) {
                point.setText(datas.get(position).getTest_point_name().get(0));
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

    //选择器适配器
    class MyAnswerAdaper extends SimpleBaseAdapter<ReadSelectedAnswer> {

        private HashMap<Integer, Boolean> isSelected;
        private WebView webView;
        private ViewPager sub_mp;
        /**
         * Set only by the six-argument constructor; it stays 0 otherwise.
         */
        private int p_num;
        /**
         * First new_test_point_id of the question; saved as the pointid of each answer.
         */
        private String pointid;

        public MyAnswerAdaper(List<ReadSelectedAnswer> readAnswers, Context context, WebView webView, ViewPager sub_mp, String pointid) {
            super(context, readAnswers);
            this.sub_mp = sub_mp;
            this.webView = webView;
            this.pointid = pointid;
        }

        public MyAnswerAdaper(List<ReadSelectedAnswer> readAnswers, Context context, WebView webView, ViewPager sub_mp, String pointid, int p_num) {
            super(context, readAnswers);
            this.sub_mp = sub_mp;
            this.webView = webView;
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
                // The row position is stored on tv_name so the click handler reads the current
                // position even after the row view is recycled.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) (convertView.getTag());
                viewholder.tv_name.setTag(position);
            }

            viewholder.rb.setText(datas.get(position).getOption_id());
            // Format "3" options have no info text, so only the option letter shows.
            if (datas.get(position).getItem_format().equals("3")) {
                viewholder.tv_name.setVisibility(View.GONE);
            } else {
                viewholder.tv_name.setText(datas.get(position).getOption_info());
                viewholder.tv_name.setVisibility(View.VISIBLE);
            }

            if (datas.get(position).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(0xFFFFFFFF);
            } else if (datas.get(position).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }

            final Viewholder finalViewholder = viewholder;
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every option is cleared first, so the check below always finds "0" and
                    // selects the tapped one; tapping it again keeps it selected.
                    for (int j = 0; j < datas.size(); j++) {
                        datas.get(j).setIf_selected("0");
                    }
                    int pos = (int) finalViewholder.tv_name.getTag();
                    ReadSelectedAnswer readSelectedAnswer = datas.get(pos);
                    if (readSelectedAnswer.getIf_selected().equals("0")) {
                        readSelectedAnswer.setIf_selected("1");
                    } else {
                        readSelectedAnswer.setIf_selected("0");
                    }

                    ReadSubmitAnswer readSubmitAnswer = new ReadSubmitAnswer();
                    // Tags the answer with the current passage index.
                    readSubmitAnswer.setPassage_id(vp_num);
                    readSubmitAnswer.setParent_id(readSelectedAnswer.getParent_id());
                    readSubmitAnswer.setItemanswer(readSelectedAnswer.getKeys());
                    readSubmitAnswer.setItem_id(readSelectedAnswer.getItem_id());
                    readSubmitAnswer.setItemsubtype(readSelectedAnswer.getItemsubtype());
                    readSubmitAnswer.setSubpointid(readSelectedAnswer.getSubpointid());
                    // The answer counts as right when the question key equals the chosen option
                    // id; for example key "C" with "C" chosen stores "1".
                    if (readSelectedAnswer.getKeys().equals(readSelectedAnswer.getOption_id())) {
                        readSubmitAnswer.setRight("1");
                    } else {
                        readSubmitAnswer.setRight("0");
                    }
                    readSubmitAnswer.setAnswer(readSelectedAnswer.getOption_id());
                    readSubmitAnswer.setPointid(pointid);
                    readSubmitAnswer.setItem_format(readSelectedAnswer.getItem_format());
                    datas.set(pos, readSelectedAnswer);
                    // Deleting before saving keeps a single stored answer and a single option list
                    // per question. The keys are item_id for format "1" and item_id plus parent_id
                    // otherwise.
                    if (readSelectedAnswer.getItem_format().equals("1")) {
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class, "item_id", readSubmitAnswer.getItem_id());
                        LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class, "item_id", datas.get(pos).getItem_id());
                        LocalApplication.getInstance().dbHelper.saveAll(datas);
                    } else {
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class, "item_id", readSubmitAnswer.getItem_id(), "parent_id", readSubmitAnswer.getParent_id());
                        LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class, "item_id", datas.get(pos).getItem_id(), "parent_id", datas.get(pos).getParent_id());
                        LocalApplication.getInstance().dbHelper.saveAll(datas);
                    }

                    // Example: at question index 1 with option info "pear", this runs
                    // setSelectOption(1,'2 pear'), so blank button 1 reads "2 pear".
                    if (readSelectedAnswer.getItem_format().equals("8")) {
                        webView.loadUrl("javascript:setSelectOption(" + String.valueOf(sub_vp_num) + ",'" + (sub_vp_num + 1) + " " +
                                readSelectedAnswer.getOption_info() + "')");
                    }
                    refreshDatas(datas);
                    // Runs 500 ms later. Example: on passage 0 of 2 with 3 questions, choosing on
                    // question index 2 moves main_vp to passage 1; the same choice on the last
                    // passage opens the answer card instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sub_vp_sum_num = readMainList.get(vp_num).getSon().size();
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

        /**
         * Holds the option letter, info text and clickable row of a recycled option view.
         */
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
     * Variant option adapter using item_read_answer2: it has no format-specific handling, always
     * sends pointid "55", keys storage by item_id alone and does not update the WebView. It uses
     * the same selection rule and 500 ms advance as MyAnswerAdaper.
     */
    class MyAnswerAdaper2 extends SimpleBaseAdapter<ReadSelectedAnswer> {

        private HashMap<Integer, Boolean> isSelected;
        private WebView webView;
        private ViewPager sub_mp;

        public MyAnswerAdaper2(List<ReadSelectedAnswer> readAnswers, Context context, WebView webView, ViewPager sub_mp) {
            super(context, readAnswers);
            this.sub_mp = sub_mp;
            this.webView = webView;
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
                convertView = layoutInflater.inflate(R.layout.item_read_answer2, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);

            } else {
                viewholder = (Viewholder) (convertView.getTag());
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(datas.get(position).getOption_id());
            if (datas.get(position).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(0xFFFFFFFF);
            } else if (datas.get(position).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }

            final Viewholder finalViewholder = viewholder;
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < datas.size(); j++) {
                        datas.get(j).setIf_selected("0");
                    }
                    // Reads the row position from the tag, as in MyAnswerAdaper, so recycled rows
                    // update the right option.
                    int pos = (int) finalViewholder.tv_name.getTag();
                    ReadSelectedAnswer readSelectedAnswer = datas.get(pos);
                    if (readSelectedAnswer.getIf_selected().equals("0")) {
                        readSelectedAnswer.setIf_selected("1");
                    } else {
                        readSelectedAnswer.setIf_selected("0");
                    }

                    ReadSubmitAnswer readSubmitAnswer = new ReadSubmitAnswer();
                    readSubmitAnswer.setItemanswer(readSelectedAnswer.getKeys());
                    readSubmitAnswer.setPassage_id(vp_num);
                    readSubmitAnswer.setItem_id(readSelectedAnswer.getItem_id());
                    if (readSelectedAnswer.getKeys().equals(readSelectedAnswer.getOption_id())) {
                        readSubmitAnswer.setRight("1");
                    } else {
                        readSubmitAnswer.setRight("0");
                    }
                    readSubmitAnswer.setAnswer(readSelectedAnswer.getOption_id());
                    readSubmitAnswer.setPointid("55");
                    // Delete-then-save by item_id keeps one stored answer per question.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class, "item_id", readSubmitAnswer.getItem_id());
                    LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);
                    datas.set(pos, readSelectedAnswer);
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class, "item_id", datas.get(pos).getItem_id());
                    LocalApplication.getInstance().dbHelper.saveAll(datas);
                    refreshDatas(datas);
                    // Same advance rule as MyAnswerAdaper: next question, then next passage, then
                    // the answer card after the last question of the last passage.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sub_vp_sum_num = readMainList.get(vp_num).getSon().size();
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

    //收藏
    public void addToFavorite(String item_id, String item_order, String item_type, String item_subtype,String item_topskill,String item_skill) {
        // The passage is captured before the request, so the response marks the passage that was
        // tapped even if the user has swiped since. The icon changes only if that passage is still
        // showing.
        final ReadMain favMain = readMainList.get(vp_num);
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
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.service.example/itemErrHistoryFavorite.php?",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("-----addToFavorite-----", responseInfo.result);
                        Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                        // Only a flag of 1 counts as success; any other value shows the response's
                        // err text.
                        if (flag != 1) {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("收藏成功");
                            if (favMain == readMainList.get(vp_num)) {
                                fav_iv.setImageResource(R.drawable.shoucang_2);
                            }
                            favMain.setIsFav("1");
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    //取消收藏
    public void rmFromFavorite(String item_id, String item_order, String item_type, String item_subtype) {
        // As in addToFavorite, the passage is captured so a late response updates the passage that
        // was tapped.
        final ReadMain favMain = readMainList.get(vp_num);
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
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.service.example/itemErrHistoryFavorite.php?",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("-----addToFavorite-----", JSON.parseObject(responseInfo.result).toString());
                        Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                        // Here only a flag of -1 counts as failure; any other flag clears the
                        // favorite mark.
                        if (flag == -1) {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("取消收藏");
                            favMain.setIsFav("0");
                            if (favMain == readMainList.get(vp_num)) {
                                fav_iv.setImageResource(R.drawable.shoucang_1);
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
