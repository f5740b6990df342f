/*
 * Runs a timed quiz over a page of translation multiple-choice items that arrive as a JSON extra,
 * with one ViewPager page per item. Each option tap saves the item's options
 * (TranslationSelectedAnswer) and one answer row (TranslationSubmitAnswer) to the local dbHelper
 * database, keyed by item_id. showAnswerCard reads those rows back into groups for the answer
 * card. Submitting switches the card to right/wrong colouring. When the server-reported flag
 * equals pagesize, a next button fetches another page through getErrHistoryFavoriteItems, which
 * feeds initData again. The iserr extra ("0" or "2") controls whether the favourite toggle is
 * shown and which filter field each page request sends.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.brineria.kaouyu.activity.translation.TranslationResultActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.TranslationMain;
import com.brineria.kaouyu.entity.TranslationParent;
import com.brineria.kaouyu.entity.TranslationSelectedAnswer;
import com.brineria.kaouyu.entity.TranslationSubmit;
import com.brineria.kaouyu.entity.TranslationSubmitAnswer;
import com.brineria.kaouyu.entity.TranslationSubmitAnswerCard;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns the pager, the answer-card panel (answer_ll) and the one-second timer, and shares vp_num
 * and translationMainList with its inner adapters, which read and change them directly.
 */
public class TranslationHisFavActivity extends BaseActivity {
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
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
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;
    /**
     * Items of the current page; list indexes equal pager positions and vp_num, and initData
     * replaces the list whenever a new page arrives.
     */
    private List<TranslationMain> translationMainList;
    /**
     * Index of the page on screen, set in onPageSelected; favourite calls, answer rows
     * (passage_id) and the auto-advance after a tap all read it.
     */
    private Integer vp_num = 0;
    /**
     * Page count of the current list, used to tell when vp_num is on the last page.
     */
    private Integer vp_sum_num = 0;
    private String unionid;
    /**
     * Set when a drag begins on the last page; onPageScrolled then opens the answer card once the
     * pager comes to rest, and clears the flag so it fires once per drag.
     */
    private Boolean canJump = false;
    private Integer mynum = 0;
    /**
     * showAnswerCard resets this to true, and MyGridViewAdaper sets it to false whenever it draws
     * an unanswered cell, so the submit button does nothing while any drawn cell lacks an answer.
     */
    private Boolean if_over = true;
    /**
     * True while the answer-card panel is showing; the back key then closes the panel instead of
     * leaving the screen.
     */
    private Boolean if_show_card = false;
    private int sum_num = 0;
    private int has_submit_num = 0;
    private String timeUsed;
    /**
     * Seconds counted by uiHandle since the last initData; it is sent as time_exp on submit and
     * formatted as m:ss for time_tv.
     */
    private int timeUsedInsec;
    /**
     * Becomes true after submit; from then on, closing the card or pressing back finishes the
     * activity, until the next button fetches a new page.
     */
    private boolean if_show_submited = false;
    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    private TranslationParent translationParent;
    private List<TranslationSubmitAnswer> translationSubmitAnswerList;
    private List<TranslationSubmitAnswerCard> translationSubmitAnswerCardList;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    /**
     * pagesize and flag start from the extras and are overwritten by each page response;
     * submitTranslation compares them by value to decide whether another page is offered.
     */
    private Integer pagesize;
    private Integer flag;
    private String item_type;
    private String exe_time;
    private String iserr;
    /**
     * Sent as the topskill filter only when iserr is "2"; exe_time is sent only when iserr is "0".
     */
    private String topskill;
    private int c;
    /**
     * Zero-based page index sent to the server; submitTranslation increments it when a next page
     * is offered, and the request rolls it back on failure or when no more items exist.
     */
    private int pagenum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing both tables means any answer restored in instantiateItem or showAnswerCard
        // comes only from taps made on this screen.
        LocalApplication.getInstance().dbHelper.drop(TranslationSubmitAnswer.class);
        LocalApplication.getInstance().dbHelper.drop(TranslationSelectedAnswer.class);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String datas = bundle.getString("datas");
        // iserr drives three things: fav_ll visibility here, the favourite icon in the page
        // listener, and the filter field in the page request. Any value other than "0" or "2"
        // leaves fav_ll as the layout sets it.
        iserr=bundle.getString("iserr");
        assert iserr != null;
        if (iserr.equals("0")){
            fav_ll.setVisibility(View.GONE);
        }else if(iserr.equals("2")){
            fav_ll.setVisibility(View.VISIBLE);
        }
        item_type=bundle.getString("item_type");
        exe_time=bundle.getString("exe_time");
        topskill=bundle.getString("topskill");
        // Bundle.getInt yields 0 for a missing key, so with neither extra present, flag and
        // pagesize are both 0 and compare equal in submitTranslation.
        pagesize=bundle.getInt("pagesize");
        flag=bundle.getInt("flag");
        c=bundle.getInt("c");

        // Without item data a toast is shown and nothing else happens: no adapter is set and the
        // timer never starts.
        if (datas != null && !datas.equals("")) {
            translationMainList = JSON.parseArray(datas, TranslationMain.class);
            initData(translationMainList);
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translation_main;
    }

    @Override
    protected void initParams() {

    }

    /**
     * Resets paging and card state for a fresh list, installs a new pager adapter and page
     * listener, sets the first page's favourite icon and restarts the clock. onCreate calls it,
     * and so does every successful page fetch.
     */
    private void initData(List<TranslationMain> translationMains) {
        vp_num = 0;
        vp_sum_num = 0;
        if_show_card = false;
        translationSubmitAnswerList = new ArrayList<>();
        translationMainList = translationMains;
        vp_sum_num = translationMainList.size();
        // Pages are shown one-based, for example "1/12" for the first of twelve items.
        page_tv.setText(1 + "/" + translationMainList.size());
        main_vp.setAdapter(new TranslationVPAdapter(this, translationMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager reports offset 0 when it settles. Combined with canJump, which is only
                // set for a drag that began on the last page, an attempted swipe past the last
                // item opens the answer card.
                if (vp_num == vp_sum_num - 1 && positionOffset == 0 && positionOffsetPixels == 0) {
                    if (canJump) {
                        showAnswerCard();
                        canJump = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                vp_num = position;
                page_tv.setText(position + 1 + "/" + translationMainList.size());
                if(iserr.equals("2")){
                    // The icon defaults to shoucang_2 and switches to shoucang_1 only when IsFav
                    // is "0" (not yet favourited), so a null IsFav also shows shoucang_2.
                    String ifFav = translationMainList.get(position).getIsFav();
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                    if (ifFav!=null){
                        if (ifFav.equals("0")) {
                            fav_iv.setImageResource(R.drawable.shoucang_1);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so canJump is true only while the
                // user drags from the last page.
                canJump = state == 1 && vp_num == vp_sum_num - 1;
            }
        });
        // The first page fires no onPageSelected, so its IsFav is read here.
        fav_iv.setImageResource(R.drawable.shoucang_2);
        if (iserr.equals("2")) {
            String isFav = translationMainList.get(0).getIsFav();
            if (isFav != null && isFav.equals("0")) {
                fav_iv.setImageResource(R.drawable.shoucang_1);
            }
        }

        // Removing any pending tick before starting a new one keeps a single timer chain, so
        // reloading a page does not make the clock count twice per second.
        timeUsedInsec = 0;
        uiHandle.removeMessages(1);
        startTime();
        next_tv.setText("更多");
    }

    /**
     * Posts only the first tick; each tick handled in uiHandle reposts the next one a second
     * later.
     */
    private void startTime() {
        uiHandle.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed first so the self-reposting chain stops and no tick touches
        // views after the activity is gone.
        uiHandle.removeMessages(1);
        super.onDestroy();
    }

    private void updateClockUI() {
        time_tv.setText(getMin() + ":" + getSec());
    }

    /**
     * Called once per tick, so timeUsedInsec counts whole seconds since the last initData.
     */
    public void addTimeUsed() {
        timeUsedInsec++;
        timeUsed = getMin() + ":" + getSec();
    }

    /**
     * Whole minutes, with no padding or hour rollover: 125 seconds gives "2" and 3700 seconds
     * gives "61".
     */
    public CharSequence getMin() {
        return String.valueOf(timeUsedInsec / 60);
    }

    /**
     * Seconds are zero-padded to two digits; for example, 125 seconds gives "05", so the clock
     * reads "2:05".
     */
    public CharSequence getSec() {
        int sec = timeUsedInsec % 60;
        return sec < 10 ? "0" + sec : String.valueOf(sec);
    }

    /**
     * Single click handler for opening and closing the answer card, leaving the screen, submitting
     * and toggling the favourite.
     */
    @OnClick({R.id.answercard_ll, R.id.cancel_ll2,R.id.submit_tv, R.id.cancel_ll, R.id.fav_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.answercard_ll://答题卡确定
                showAnswerCard();
                break;
            case R.id.cancel_ll://关闭
                this.finish();
                break;
            case R.id.cancel_ll2://答题卡关闭
                // Before submit, closing the card returns to the questions; after submit, it
                // leaves the screen.
                if (!if_show_submited) {
                    closeAnswerCard();
                    if_show_card = false;
                } else {
                    finish();
                }
                break;
            case R.id.submit_tv:
                // Submit is ignored while if_over is false, meaning the card drew an unanswered
                // cell. The result joins each group's answer rows in card order, with elapsed
                // seconds as time_exp.
                if (if_over) {
                    TranslationSubmit translationSubmit = new TranslationSubmit();
                    translationSubmit.setTime_exp(""+timeUsedInsec);
                    List<TranslationSubmitAnswer> result = new ArrayList<>();
                    // translationSubmitAnswerCardList is built by showAnswerCard, so this loop
                    // depends on the card having been opened first.
                    for (int i = 0; i < translationSubmitAnswerCardList.size(); i++) {
                       result.addAll(translationSubmitAnswerCardList.get(i).getTranslationSubmitAnswerList());
                    }
                    translationSubmit.setResult(result);
                    submitTranslation(translationSubmit);
                }
                break;
            case R.id.fav_ll:
                if (translationMainList == null) {
                    break;
                }
                TranslationMain translationMain = translationMainList.get(vp_num);
                // IsFav "0" means the item is not a favourite, so the tap adds it; any other
                // value, including null, removes it. The first entry of new_test_point_id is sent
                // as topskill.
                if (translationMain.getIsFav() != null && translationMain.getIsFav().equals("0")) {
                    addToFavorite(translationMain.getItem_id(), "0", translationMain.getItem_type(),
                            translationMain.getItem_subtype(), translationMain.getNew_test_point_id().get(0), translationMain.getTest_point());
                } else {
                    rmFromFavorite(translationMain.getItem_id(), "0", translationMain.getItem_type(),
                            translationMain.getItem_subtype());
                }
                break;
        }

    }

    /**=================================================================================================================
     * 获取下一页错题、历史或收藏的试题
     * */
    public void getErrHistoryFavoriteItems() {
        // Requests the page at pagenum, which submitTranslation has already advanced. Like the
        // favourite calls, it sends a random number r and the current time, and also passes both
        // to HttpUtils.MakeCode to produce passwordCode.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteItems");
        requestParams.addBodyParameter("iserr",iserr);
        requestParams.addBodyParameter("pagenum",""+pagenum);
        requestParams.addBodyParameter("item_type",item_type);
        if (iserr.equals("0")){
            requestParams.addBodyParameter("exe_time",exe_time);
        }else if (iserr.equals("2")){
            requestParams.addBodyParameter("topskill",topskill);
        }
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String message) {
                        // Rolls pagenum back so a later request asks for the same page again.
                        pagenum--;
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("getErrOrHistoryItems", response.result);
                        // The response's flag and pagesize overwrite the fields, so the next
                        // submit compares the values for this page. A flag below 1 means no more
                        // items, and pagenum is rolled back.
                        flag=(Integer)JSON.parseObject(response.result).get("flag");
                        pagesize=(Integer)JSON.parseObject(response.result).get("pagesize");
                        if (flag<1) {//没有更多的题
                            pagenum--;
                            ToastMaker.showShortToast("没有更多了");
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // Only a non-empty data array with item_type "4" replaces the pages;
                            // anything else closes the dialog and leaves the current list in
                            // place.
                            if (JSON.parseObject(response.result).get("data") != null && !JSON.parseObject(response.result).get("data").toString().equals("[]")) {
                                if (TranslationHisFavActivity.this.item_type.equals("4")){
                                    List<TranslationMain> translationMainList = JSON.parseArray(JSON.parseObject(response.result).get("data").toString(), TranslationMain.class);
                                    if (translationMainList.size() > 0) {
                                        initData(translationMainList);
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

                });
    }
    /**=================================================================================================================
     * 关闭答题卡
     * */
    private void closeAnswerCard() {
        // Only swaps which panel is visible; callers update if_show_card themselves.
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);
    }

    /**=================================================================================================================
     * 弹出答题卡
     * */
    private void showAnswerCard() {
        // Rebuilds the answer card from scratch each time it opens. A new group starts whenever an
        // item's subtype name differs from the previous item's, so only consecutive runs are
        // merged: names A, A, B, A give the groups A(2), B(1) and A(1).
        jiexi_tips.setVisibility(View.GONE);
        // if_over starts true and is cleared by MyGridViewAdaper as it draws any unanswered cell.
        if_over = true;
        if_show_card = true;
        question_ll.setVisibility(View.GONE);
        answer_ll.setVisibility(View.VISIBLE);
        translationSubmitAnswerCardList = new ArrayList<>();
        String item_subtype_name="未知";
        List<TranslationSubmitAnswer> translationSubmitAnswers = null;
        for (int i = 0; i < translationMainList.size(); i++) {
            if (!item_subtype_name.equals(translationMainList.get(i).getItem_subtype_name())){
                TranslationSubmitAnswerCard translationSubmitAnswerCard = new TranslationSubmitAnswerCard();
                translationSubmitAnswerCard.setName(translationMainList.get(i).getItem_subtype_name());
                translationSubmitAnswers = new ArrayList<>();
                translationSubmitAnswerCard.setTranslationSubmitAnswerList(translationSubmitAnswers);
                item_subtype_name=translationMainList.get(i).getItem_subtype_name();
                translationSubmitAnswerCardList.add(translationSubmitAnswerCard);
            }
            // A saved row exists only if an option of this item was tapped. Otherwise a
            // placeholder with passage_id i and no item_id is used, which the grid shows as number
            // i+1 and which jumps to page i when tapped.
            TranslationSubmitAnswer translationSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(TranslationSubmitAnswer.class, "item_id", translationMainList.get(i).getItem_id());
            if (translationSubmitAnswer == null) {
                translationSubmitAnswer = new TranslationSubmitAnswer();
                translationSubmitAnswer.setPassage_id(i);
            }
            assert translationSubmitAnswers != null;
            translationSubmitAnswers.add(translationSubmitAnswer);
        }
        if (translationSubmitAnswerCardList.size() > 0) {
            listView.setAdapter(new MyItemAdaper(translationSubmitAnswerCardList, this));
            AppUtils.setListViewHeightBasedOnChildren(listView);
        }
    }


    @Override
    public void onBackPressed() {
        // While the card is open, back closes it before submit and leaves the screen after submit;
        // with the card closed, back always leaves.
        if (if_show_card) {
            if (if_show_submited) {
                this.finish();
            } else {
                closeAnswerCard();
                if_show_card = false;
            }
        } else {
            this.finish();
        }
    }

    /**=================================================================================================================
     * 提交试卷
     */
    void submitTranslation(TranslationSubmit translationSubmit) {
        // Swaps the card grids to right/wrong colouring and marks the page as submitted.
        // Integer.equals compares values: flag 10 with pagesize 10 offers the next page, while
        // flag 7 with pagesize 10 hides both buttons.
        listView.setAdapter(new MyItemSelectedAdaper(translationSubmitAnswerCardList, this));
        if_show_submited = true;
        if(flag.equals(pagesize)){
            // pagenum is advanced here, before the user taps next, and the request rolls it back
            // if it fails or finds nothing.
            pagenum++;
            submit_tv.setVisibility(View.GONE);
            next_tv.setVisibility(View.VISIBLE);
            next_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next button restores the submit button, returns to the questions,
                    // requests the next page and clears the submitted state, so back and close act
                    // on the questions again.
                    submit_tv.setVisibility(View.VISIBLE);
                    next_tv.setVisibility(View.GONE);
                    closeAnswerCard();
                    getErrHistoryFavoriteItems();
                    if_show_submited=false;
                }
            });
        }else {
            next_tv.setVisibility(View.GONE);
            submit_tv.setVisibility(View.GONE);
        }
    }

    /*=================================================================================================================
     * 收藏
     */
    public void addToFavorite(String item_id,String item_order,String item_type, String item_subtype,String item_topskill,String item_skill) {
        // The current item is captured before the request because the user may swipe while it
        // runs. The icon changes only if that item is still on screen, but IsFav is updated either
        // way. A response flag of 1 means success; otherwise its err text is shown.
        final TranslationMain favMain = translationMainList.get(vp_num);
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
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String message) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("-----addToFavorite-----", JSON.parseObject(response.result).toString());
                        Integer flag = (Integer) JSON.parseObject(response.result).get("flag");
                        if (flag != 1) {
                            ToastMaker.showShortToast(JSON.parseObject(response.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("收藏成功");
                            if (favMain == translationMainList.get(vp_num)) {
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

    /**
     * Mirror of addToFavorite: it sends rmFromFavorite without topskill or skill and, on success,
     * sets IsFav to "0" and shows shoucang_1 if the item is still on screen.
     */
    public void rmFromFavorite(String item_id,String item_order,String item_type, String item_subtype) {
        final TranslationMain favMain = translationMainList.get(vp_num);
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
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String message) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("-----addToFavorite-----", JSON.parseObject(response.result).toString());
                        Integer flag = (Integer) JSON.parseObject(response.result).get("flag");
                        if (flag != 1) {
                            ToastMaker.showShortToast(JSON.parseObject(response.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("取消收藏成功");
                            favMain.setIsFav("0");
                            if (favMain == translationMainList.get(vp_num)) {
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

    /**
     * Clock driver: each message 1 adds a second, redraws time_tv and posts the next message one
     * second later. The chain ends only through removeMessages(1) in initData or onDestroy.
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

    /**
     * Builds one page per item: subtype name, optional direction, numbered stem, first test point
     * name and a list of option rows.
     */
    class TranslationVPAdapter extends PagerAdapter {
        private List<TranslationMain> datas;
        private LayoutInflater layoutInflater;
        private Context context;

        public TranslationVPAdapter(Context context, List<TranslationMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list and notifies the pager; because getItemPosition returns POSITION_NONE,
         * every page is rebuilt from the new data.
         */
        public void refreshDatas(List<TranslationMain> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key object, so identity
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
            // Inflated without a parent and then added to the container by hand below, which
            // destroyItem later removes.
            View layout = layoutInflater.inflate(R.layout.item_translation_main, null);
            TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);
            item_subtype_name.setText(datas.get(position).getItem_subtype_name());
            final TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            final ListView listView = (ListView) layout.findViewById(R.id.listview);
            stem_text.setText((position + 1) + ". " + datas.get(position).getStem_text());
            TextView direction = layout.findViewById(R.id.direction);
            // With a direction, the number goes on the direction and the stem is shown bare;
            // without one, the stem carries the number. Position 0 gives "1. ".
            if (datas.get(position).getDirection() != null && !datas.get(position).getDirection().equals("")) {
                direction.setVisibility(View.VISIBLE);
                direction.setText((position + 1) + ". " + datas.get(position).getDirection());
                stem_text.setText(datas.get(position).getStem_text());
            } else {
                stem_text.setText((position + 1) + ". " + datas.get(position).getStem_text());
            }
            TextView point = layout.findViewById(R.id.point);
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().size() > 0) {
                point.setText(datas.get(position).getTest_point_name().get(0));
            }
            // Saved options for this item are reused, so a revisited or rebuilt page shows the
            // earlier choice highlighted; otherwise the options are parsed from option_list.
            List<TranslationSelectedAnswer> translationSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(TranslationSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
            if (translationSelectedAnswerList != null && translationSelectedAnswerList.size() > 0) {
                listView.setAdapter(new MyAnswerAdaper(translationSelectedAnswerList, TranslationHisFavActivity.this, datas.get(position).getItem_subtype(),datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0)));
            } else {
                // option_list is split on "|" and only even indexes become options, so
                // "A.cat|1|B.dog|2" yields two rows. A list with no "|" yields no option list at
                // all.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<TranslationSelectedAnswer> translationAnswers = new ArrayList<>();
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0 && answer[j] !=null && !answer[j].equals("")){
                            TranslationSelectedAnswer rsa = new TranslationSelectedAnswer();
                            rsa.setSubpointid(datas.get(position).getTest_point());
                            rsa.setItemsubtype(datas.get(position).getItem_subtype());
                            rsa.setItem_id(datas.get(position).getItem_id());
                            rsa.setKeys(datas.get(position).getKeys());
                            String op;
                            // An option starts with a one-character id, optionally preceded by a
                            // space, then one separator character and the text. " A.cat" gives id
                            // "A" and text "cat"; "B.dog" gives "B" and "dog".
                            if (answer[j].substring(0,1).trim().equals("")){
                                rsa.setOption_id(answer[j].substring(1,2));
                                op= answer[j].substring(3,answer[j].length());
                            }else{
                                rsa.setOption_id(answer[j].substring(0,1));
                                op= answer[j].substring(2,answer[j].length());
                            }
                            rsa.setOption_info(op);
                            // Parsed options start unselected and not marked right.
                            rsa.setIf_right("0");
                            rsa.setIf_selected("0");
                            rsa.setItem_format(datas.get(position).getItem_format());
                            translationAnswers.add(rsa);
                        }
                    }
                    listView.setAdapter(new MyAnswerAdaper(translationAnswers, TranslationHisFavActivity.this, datas.get(position).getItem_subtype(),datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0)));
                }
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every existing page is stale, so
            // notifyDataSetChanged recreates them all.
            return POSITION_NONE;
        }
    }


    /**=================================================================================================================
     *做题
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        private String item_subtype;
        private String item_subtype_name;
        private String point_id;

        private HashMap<Integer, Boolean> isSelected;
        public MyAnswerAdaper(List<TranslationSelectedAnswer> translationAnswers, Context context, String item_subtype,String item_subtype_name,String point_id) {
            super(context, translationAnswers);
            this.item_subtype = item_subtype;
            this.item_subtype_name = item_subtype_name;
            this.point_id = point_id;

        }


        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                // The row's current position is kept in the tag of tv_name and refreshed when the
                // view is reused, so the click listener acts on the row that is now shown.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }

            viewholder.rb.setText(((TranslationSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((TranslationSelectedAnswer) datas.get(position)).getOption_info().trim());
            // "1" draws the filled option background with white text and "0" draws the outline
            // with blue text.
            if (((TranslationSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            } else if(((TranslationSelectedAnswer) datas.get(position)).getIf_selected().equals("0")){
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }
            final Viewholder finalViewholder = viewholder;
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every option is cleared first, so at most one is selected; the check below
                    // then always sees "0", and tapping a selected option keeps it selected.
                    for (int i = 0; i < datas.size(); i++) {
                        ((TranslationSelectedAnswer) datas.get(i)).setIf_selected("0");
                    }
                    int pos = (int) finalViewholder.tv_name.getTag();
                    TranslationSelectedAnswer translationSelectedAnswer = (TranslationSelectedAnswer) datas.get(pos);
                    if (translationSelectedAnswer.getIf_selected().equals("0")) {
                        translationSelectedAnswer.setIf_selected("1");
                    } else {
                        translationSelectedAnswer.setIf_selected("0");
                    }

                    // The answer row ties the choice to the current page through passage_id =
                    // vp_num. Right is "1" when the option id equals keys: with keys "B", tapping
                    // B stores "1" and tapping C stores "0".
                    TranslationSubmitAnswer translationSubmitAnswer = new TranslationSubmitAnswer();
                    translationSubmitAnswer.setPassage_id(vp_num);
                    translationSubmitAnswer.setParent_id(translationSelectedAnswer.getParent_id());
                    translationSubmitAnswer.setItemanswer(translationSelectedAnswer.getKeys());
                    translationSubmitAnswer.setItem_id(translationSelectedAnswer.getItem_id());
                    translationSubmitAnswer.setPointid(point_id);
                    if (translationSelectedAnswer.getOption_id().equals(translationSelectedAnswer.getKeys())) {
                        translationSubmitAnswer.setRight("1");
                    } else {
                        translationSubmitAnswer.setRight("0");
                    }
                    translationSubmitAnswer.setAnswer(translationSelectedAnswer.getOption_id());
                    translationSubmitAnswer.setSubpointid(translationSelectedAnswer.getSubpointid());
                    translationSubmitAnswer.setItemsubtype(item_subtype);
                    translationSubmitAnswer.setItem_subtype_name(item_subtype_name);
                    translationSubmitAnswer.setItem_format(translationSelectedAnswer.getItem_format());
                    datas.set(pos, translationSelectedAnswer);
                    // Deleting by item_id before saving keeps one answer row per item. The item's
                    // option rows are replaced with the full list and its flags, which
                    // instantiateItem restores on later visits.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(TranslationSubmitAnswer.class, "item_id", translationSubmitAnswer.getItem_id());
                    LocalApplication.getInstance().dbHelper.save(translationSubmitAnswer);
                    LocalApplication.getInstance().dbHelper.deleteCriteria(TranslationSelectedAnswer.class, "item_id", ((TranslationSelectedAnswer) datas.get(pos)).getItem_id());
                    LocalApplication.getInstance().dbHelper.saveAll(datas);
                    refreshDatas(datas);
                    // After 500 ms the pager moves to the next item, or the answer card opens if
                    // this was the last one. vp_num is read when the delay ends.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vp_num != vp_sum_num - 1) {
                                    main_vp.setCurrentItem(vp_num + 1);
                            } else {
                                showAnswerCard();
                            }
                        }
                    }, 500);
                }
            });
            return convertView;
        }
    }

    /**
     * Answer-card cell before submit. A row with an item_id shows the chosen option filled; a
     * placeholder shows its question number passage_id+1 (passage_id 4 shows "5") in outline and
     * clears if_over.
     */
    class MyGridViewAdaper extends SimpleBaseAdapter {
        public MyGridViewAdaper(List<TranslationSubmitAnswer> items, Context context) {
            super(context, items);
        }

         class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = view.findViewById(R.id.item_text);
            }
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
                if(((TranslationSubmitAnswer) datas.get(position)).getItem_id()!=null){
                    viewholder.item_text.setText(((TranslationSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }else {
                    viewholder.item_text.setText((((TranslationSubmitAnswer) datas.get(position)).getPassage_id()+1)+ "");
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                    viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                    if_over = false;
                }
            }
            return convertView;
        }
    }

    /**
     * Answer-card cell after submit: each cell shows the chosen option, drawn with the right
     * background when Right is "1" and the error background otherwise.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter {
        public MyGridViewSelectedAdaper(List<TranslationSubmitAnswer> items, Context context) {
            super(context, items);
        }

         class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = view.findViewById(R.id.item_text);
            }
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
                if (((TranslationSubmitAnswer) datas.get(position)).getRight().equals("1")) {
                    viewholder.item_text.setText(((TranslationSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
                    viewholder.item_text.setText(((TranslationSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);

                }
            }
            return convertView;
        }
    }

    /**
     * One card row per subtype group, with its name and a grid of answer cells. Tapping a cell
     * closes the card and moves the pager to that cell's passage_id.
     */
    class MyItemAdaper extends SimpleBaseAdapter {
        public MyItemAdaper(List<TranslationSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // pos keeps the group index because the click callback's own position parameter is the
            // cell index within the group.
            final int pos=position;
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((TranslationSubmitAnswerCard) datas.get(position)).getName());
            viewholder.gridview.setAdapter(new MyGridViewAdaper(((TranslationSubmitAnswerCard) datas.get(position)).getTranslationSubmitAnswerList(), TranslationHisFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closeAnswerCard();
                    main_vp.setCurrentItem(((TranslationSubmitAnswerCard) datas.get(pos)).getTranslationSubmitAnswerList().get(position).getPassage_id());
                }
            });
            return convertView;
        }
    }

    /**
     * Card row after submit. Tapping a cell copies each item's saved answer into tra_answer, then
     * opens TranslationResultActivity with the whole list as JSON and the tapped item's page index
     * as pitem.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter {
        public MyItemSelectedAdaper(List<TranslationSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos=position;
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((TranslationSubmitAnswerCard) datas.get(position)).getName());
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((TranslationSubmitAnswerCard) datas.get(position)).getTranslationSubmitAnswerList(), TranslationHisFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (translationMainList != null && translationMainList.size() > 0) {
                        for (int i = 0; i < translationMainList.size(); i++) {
                            TranslationMain translationMain = translationMainList.get(i);
                            // A null item ends the click handler at once, so no result screen
                            // opens.
                            if (translationMain == null) {
                                return;
                            }
                            TranslationSubmitAnswer translationSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(TranslationSubmitAnswer.class, "item_id", translationMain.getItem_id());
                            translationMainList.get(i).setTra_answer(translationSubmitAnswer.getAnswer());
                        }
                    }
                    Intent intent = new Intent(TranslationHisFavActivity.this, TranslationResultActivity.class);
                    Bundle bundle = new Bundle();
                    // pitem is the passage_id of the tapped cell, which is the pager index of its
                    // item.
                    bundle.putInt("pitem", ((TranslationSubmitAnswerCard) datas.get(pos)).getTranslationSubmitAnswerList().get(position).getPassage_id());
                    String data = JSON.toJSONString(translationMainList);
                    bundle.putString("datas", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
