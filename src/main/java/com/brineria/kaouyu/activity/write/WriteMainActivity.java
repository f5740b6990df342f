/*
 * Runs a timed, multiple-choice writing practice session. getWriteList fetches a WriteParent whose
 * result holds several groups of WriteMain items. initData shows one group in a ViewPager, one
 * item per page, and starts a one-second clock. Tapping an option in MyAnswerAdaper saves a
 * WriteSubmitAnswer to the local database and moves to the next page; after the last item,
 * showAnswerCard builds per-subtype cards from those saved rows. Submitting posts every card's
 * answers, switches the card to graded cells, and offers either the next group or a report screen.
 * The fields vp_num, writeMainList, writeSubmitAnswerCardList and the if_ flags are shared by all
 * of these steps.
 */
package com.brineria.kaouyu.activity.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.cache.AsyncImageLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.WriteMain;
import com.brineria.kaouyu.entity.WriteParent;
import com.brineria.kaouyu.entity.WriteSelectedAnswer;
import com.brineria.kaouyu.entity.WriteSubmit;
import com.brineria.kaouyu.entity.WriteSubmitAnswer;
import com.brineria.kaouyu.entity.WriteSubmitAnswerCard;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for a set of question groups that are answered and submitted one group at a time;
 * has_submit_num tracks which group is shown.
 */
public class WriteMainActivity extends BaseActivity {

    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;


    /**
     * Account id sent as the unionid body parameter; it is read again from SharedUtils before
     * setLoopStart and submitWrite.
     */
    private String unionid;
    /**
     * Index of the page being shown, kept in step by onPageSelected; it is used for favorites, as
     * each saved answer's passage_id, and to decide between auto-advance and the answer card.
     */
    private Integer vp_num=0;
    private int sum_num;
    /**
     * Number of groups submitted so far, which is also the index of the next group in
     * writeParent.getResult(); when it reaches sum_num the report button replaces the next button.
     */
    private int has_submit_num;
    private Integer vp_sum_num=0;
    /**
     * True only while a drag has started on the last page; onPageScrolled uses it to open the
     * answer card once.
     */
    private Boolean canJump = false;
    private Integer mynum = 0;
    /**
     * Set to true by showAnswerCard and back to false by MyGridViewAdaper for each unanswered cell
     * it draws, so it reflects the cells rendered so far; submit is refused while it is false.
     */
    private Boolean if_over=true;
    private Boolean if_show_card=false;
    /**
     * True after a successful submit; back and cancel_ll2 then finish the screen instead of
     * returning to the questions.
     */
    private boolean if_show_submited = false;
    /**
     * Seconds spent on the current group; it is reset in initData, advanced by the clock handler
     * and sent as time_exp.
     */
    private int timeUsedInsec;
    private String timeUsed;
    private List<WriteMain> writeMainList;
    private List<WriteSubmitAnswer> writeSubmitAnswerList;
    private WriteParent writeParent;
    /**
     * Answer card groups rebuilt by each showAnswerCard call; submit flattens it and the graded
     * adapter reads it.
     */
    private List<WriteSubmitAnswerCard> writeSubmitAnswerCardList;
    private BaseDialog baseDialog;
    /**
     * Item whose add or remove favorite request is in flight; addrmHandler updates it when the
     * result arrives.
     */
    private WriteMain fav_target;

    private String date;
    private String level;
    /**
     * Count of taps on a correct option; it is incremented in MyAnswerAdaper.
     */
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unionid= SharedUtils.getWXUnionid(getApplicationContext());
        // Resets the stored result string to the sentinel text, so MyItemSelectedAdaper serializes
        // the live writeMainList unless something stores a different value later.
        SharedUtils.putXZReasultBack(getApplicationContext(), "暂无信息");
        // Clears answers saved in a previous session, so showAnswerCard finds only answers given
        // on this screen.
        LocalApplication.getInstance().dbHelper.drop(WriteSubmitAnswer.class);
        // Yields the current day as a year, month and day string kept in date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        date = formatter.format(curDate);
        num = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_main;
    }

    @Override
    protected void initParams() {
        // Loading starts here; the data arrives asynchronously in getWriteList's callback, which
        // calls initData.
        getWriteList();
    }

    @Override
    protected void onDestroy() {
        // Stops the clock chain; otherwise the handler would keep posting message 1 to itself
        // every second after the screen is gone.
        uiHandle.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Resets paging, the clock and the favorite icon for a new group. The list must not be empty,
     * because the first item's favorite flag is read below.
     */
    private void initData(List<WriteMain> writeMains){
        vp_num = 0;
        vp_sum_num = 0;
        if_show_card=false;
        writeSubmitAnswerList = new ArrayList<>();
        writeMainList=writeMains;
        vp_sum_num=writeMainList.size();
        // Page label starts at "1/n"; for a group of 5 items it reads "1/5".
        page_tv.setText("1" + "/" + writeMainList.size());
        main_vp.setAdapter(new WriteVPAdapter(this, writeMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Once a drag has begun on the last page, the pager reports offset 0 because it
                // cannot move further; the card opens then, and canJump is cleared so the
                // following scroll callbacks do not open it again.
                if (vp_num == vp_sum_num -1 && positionOffset == 0 && positionOffsetPixels == 0&&canJump) {
                    showAnswerCard();
                    canJump=false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                vp_num = position;
                page_tv.setText((position + 1) + "/" + writeMainList.size());
                // Here any flag other than null or "0" shows the favorited icon, while the
                // first-page check below requires exactly "1".
                String ifFav = writeMainList.get(position).getIsFav();
                if (ifFav != null && !ifFav.equals("0")) {
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                } else {
                    fav_iv.setImageResource(R.drawable.shoucang_1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the flag is true only while the
                // user drags on the last page.
                canJump = state == 1 && vp_num == vp_sum_num -1;
            }
        });
        timeUsedInsec=0;
        // Removing the pending tick before starting keeps a single chain of clock messages;
        // without it, loading the next group would add a second chain and the clock would count
        // twice as fast.
        uiHandle.removeMessages(1);
        startTime();

        String is_fav = writeMainList.get(0).getIsFav();
        if (is_fav!=null&&is_fav.equals("1")){
            fav_iv.setImageResource(R.drawable.shoucang_2);
        } else {
            fav_iv.setImageResource(R.drawable.shoucang_1);
        }
    }

    private void startTime() {
        uiHandle.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Each message 1 adds a second, redraws the clock and posts the next tick, so the chain runs
     * until removeMessages(1) is called.
     */
    private Handler uiHandle = new Handler() {
        @Override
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

    public void addTimeUsed() {
        timeUsedInsec++;
        // Same m:ss text that updateClockUI shows.
        timeUsed = getMin() + ":" + getSec();
    }

    public CharSequence getMin() {
        // Whole minutes; 125 seconds gives "2".
        return String.valueOf(timeUsedInsec / 60);
    }

    /**
     * Seconds padded to two digits; 125 seconds gives 5 and then "05", so the clock shows "2:05".
     */
    public CharSequence getSec() {
        int sec = timeUsedInsec % 60;
        return sec < 10 ? "0" + sec : String.valueOf(sec);
    }

    /**
     * One click handler for all the bound views; cancel_ll2 acts like back, closing the card
     * before submit and finishing the screen after it.
     */
    @OnClick({R.id.fav_ll, R.id.cancel_ll,R.id.submit_tv,R.id.answercard_ll,R.id.cancel_ll2})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.answercard_ll:
                showAnswerCard();
                break;
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.cancel_ll2:
                if (!if_show_submited) {
                    closeAnswerCard();
                    if_show_card = false;
                } else {
                    finish();
                }
                break;
            case R.id.submit_tv:
                // if_over is refreshed by showAnswerCard and the grid adapter, so it depends on
                // the answer card having been built and drawn.
                if (if_over) {
                    WriteSubmit writeSubmit = new WriteSubmit();
                    writeSubmit.setTime_exp(timeUsedInsec+"");
                    // writeParent comes from the latest getWriteList response.
                    writeSubmit.setTask_no(writeParent.getTask_no());
                    // Answers are flattened in card order, which follows page order because the
                    // cards are built by walking writeMainList.
                    List<WriteSubmitAnswer> result = new ArrayList<>();
                    for (int i = 0;i< writeSubmitAnswerCardList.size();i++){
                        result.addAll(writeSubmitAnswerCardList.get(i).getWriteSubmitAnswerList());
                    }
                    writeSubmit.setResult(result);
                    submitWrite(writeSubmit);
                }else {
                    ToastMaker.showShortToast("加油,您还未完成哦!");
                }
                break;
            case R.id.fav_ll:
                // Item on the current page; fav_target remembers it because the result arrives
                // later, possibly after the user has paged away.
                WriteMain writeMain = writeMainList.get(vp_num);
                fav_target = writeMain;
                if (writeMain.getIsFav() == null || writeMain.getIsFav().equals("0")) {
                    // The favorite request uses the item's first new_test_point_id entry, so that
                    // list must not be empty.
                    AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid, writeMain.getItem_id(), "0", writeMain.getItem_type(), writeMain.getItem_subtype(),writeMain.getNew_test_point_id().get(0),writeMain.getTest_point());
                } else {
                    AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid, writeMain.getItem_id(), "0", writeMain.getItem_type(), writeMain.getItem_subtype());
                }
                break;
        }
    }


    /**
     * Result of the favorite requests: what 1 marks the target as favorited and what 2 clears it.
     * The icon is redrawn only when the target is still the item on screen, compared by reference.
     */
    Handler addrmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1) {
                    fav_target.setIsFav("1");
                    if (fav_target == writeMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                } else if (msg.what == 2) {
                    fav_target.setIsFav("0");
                    if (fav_target == writeMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    }
                }

            }
        }
    };



    /**
     * Loads the question groups. Flag -1 shows the server's err text, flag 0 with non-empty data
     * starts the first group, and flag 1 offers to restart through startAgain.
     */
    void getWriteList() {
        dialog = showWaitDialog("加载中", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getList");
        requestParams.addBodyParameter("fr", "1");

        // r is a random value from 0 to 999, and date is the current time in milliseconds; both
        // are sent and also passed to HttpUtils.MakeCode for passwordCode.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        String passwordCode = HttpUtils.MakeCode(x, time);
        requestParams.addBodyParameter("passwordCode", passwordCode);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quiz.example/write.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----获取写作-----", responseInfo.result);
                // Comparing through Integer.valueOf(-1).equals avoids a cast when flag is missing;
                // the later casts need flag to parse as an integer.
                if (Integer.valueOf(-1).equals(JSON.parseObject(responseInfo.result).get("flag"))) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    if (JSON.parseObject(responseInfo.result).get("flag") != null) {
                        if ((int) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                            // An empty array or a missing data field is treated as no work: the
                            // dialog is already closed, so nothing else happens.
                            if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                                writeParent = JSON.parseObject(JSON.parseObject(responseInfo.result).get("data").toString(), WriteParent.class);
                                if (writeParent!=null&&writeParent.getResult()!=null&&writeParent.getResult().size()>0) {
                                    // Clears option selections from earlier fetches so the pages
                                    // are built from each item's option_list.
                                    LocalApplication.getInstance().dbHelper.drop(WriteSelectedAnswer.class);
                                    sum_num = writeParent.getResult().size();
                                    has_submit_num = 0;
                                    // has_submit_num is 0 here, so the first group is shown.
                                    initData(writeParent.getResult().get(has_submit_num));
                                } else {
                                    ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
                                }
                            }
                        } else if ((int) JSON.parseObject(responseInfo.result).get("flag") == 1) {
                            startAgain();
                        }
                    } else {
                        ToastMaker.showShortToast("数据为空");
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
     * Asks whether to practice again. The negative button finishes the screen; the positive one
     * calls setLoopStart, which on success calls getWriteList again.
     */
    public void startAgain() {

        // Closes any dialog already open before replacing it, so repeated calls do not stack
        // dialogs.
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }
        baseDialog = null;
        baseDialog = BaseDialog.getDialog(this, null, "恭喜您已完成写作练习部分，是否要重新练习", null, "放弃练习",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        finish();
                    }
                }, "开始练习", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes "3" as item_type to the server's setLoopStart function.
                setLoopStart("3");
            }
        }, false, false);
        baseDialog.show();
    }

    /**
     * Asks the server to restart the loop for item_type, signed the same way as getWriteList; on
     * flag 0 it reloads the list.
     */
    public void setLoopStart(String item_type) {
        dialog = showWaitDialog("加载中", true, null);

        unionid = SharedUtils.getWXUnionid(getApplicationContext());

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "setLoopStart");
        requestParams.addBodyParameter("item_type", item_type);
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        String passwordCode = HttpUtils.MakeCode(x, time);
        requestParams.addBodyParameter("passwordCode", passwordCode);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quiz.example/baseData.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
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
                        if ((int) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                            getWriteList();
                        }
                    } else {
                        // A null flag only shows an empty toast.
                        ToastMaker.showShortToast("");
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
     * Shows the question pager again and hides the card; callers reset if_show_card themselves.
     */
    private void closeAnswerCard(){
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);
    }

    /**
     * Builds the answer card from the answers saved in the database. if_over starts as true and is
     * cleared by MyGridViewAdaper for any item with no saved answer.
     */
    private void showAnswerCard(){
        jiexi_tips.setVisibility(View.GONE);
        if_over = true;
        if_show_card = true;
        question_ll.setVisibility(View.GONE);
        answer_ll.setVisibility(View.VISIBLE);
        WriteSubmitAnswerCard writeSubmitAnswerCard;
        // Starting placeholder name, so that on the first item a new card opens whenever its
        // subtype name differs from it.
        String item_subtype_name = "未知";
        List<WriteSubmitAnswer> writeSubmitAnswers = null;
        WriteSubmitAnswer writeSubmitAnswer;
        writeSubmitAnswerCardList = new ArrayList<>();
        // A new card opens each time an item's subtype name differs from the previous item's, so
        // only neighbouring items are merged; names A, A, B, A give three cards: A with 2, B with
        // 1, A with 1.
        for (int i = 0;i< writeMainList.size();i++){
            if (!item_subtype_name.equals(writeMainList.get(i).getItem_subtype_name())){
                writeSubmitAnswerCard = new WriteSubmitAnswerCard();
                writeSubmitAnswerCard.setName(writeMainList.get(i).getItem_subtype_name());
                writeSubmitAnswers = new ArrayList<>();
                writeSubmitAnswerCard.setWriteSubmitAnswerList(writeSubmitAnswers);
                item_subtype_name = writeMainList.get(i).getItem_subtype_name();
                writeSubmitAnswerCardList.add(writeSubmitAnswerCard);
            }
            // Finds the answer saved when an option was tapped; it is looked up by item_id, and
            // the delete-then-save in MyAnswerAdaper keeps one row per item.
            writeSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(WriteSubmitAnswer.class, "item_id", writeMainList.get(i).getItem_id());
            if (writeSubmitAnswer==null){
                // Unanswered items get a blank entry with no item_id and passage_id set to the
                // page index, so the grid shows the number and a tap can jump to that page.
                writeSubmitAnswer = new WriteSubmitAnswer();
                writeSubmitAnswer.setPassage_id(i);
            }
            // writeSubmitAnswers is set on the first pass whenever the first item's subtype name
            // differs from the placeholder.
            assert writeSubmitAnswers != null;
            writeSubmitAnswers.add(writeSubmitAnswer);
        }
        if (writeSubmitAnswerCardList.size()>0){
            listView.setAdapter(new MyItemAdaper(writeSubmitAnswerCardList,this));
        }
    }

    /**
     * Back closes the card if it is open and answers are not yet submitted; otherwise it leaves
     * the screen.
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
     * Posts the answers for the current group. On success it shows the graded card and then offers
     * either the next group or, after the last group, a report screen.
     */
    void submitWrite(WriteSubmit writeSubmit) {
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
        String passwordCode = HttpUtils.MakeCode(x, time);
        requestParams.addBodyParameter("passwordCode", passwordCode);

        if (writeSubmit != null) {
            // The whole WriteSubmit (time_exp, task_no and the flattened result) is sent as one
            // JSON field named data.
            String data = JSON.toJSONString(writeSubmit);
            requestParams.addBodyParameter("data", data);
            Log.e("-----提交写作data-----", data+"");
        } else {
            ToastMaker.showShortToast("提交真题失败");
        }


        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quiz.example/write.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----提交作文-----", responseInfo.result);
                if ((int) JSON.parseObject(responseInfo.result).get("flag") == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Swaps in the graded card, which colors each cell by its right flag instead
                    // of showing answered or unanswered.
                    listView.setAdapter(new MyItemSelectedAdaper(writeSubmitAnswerCardList,WriteMainActivity.this));
                    if_show_submited = true;
                    jiexi_tips.setVisibility(View.VISIBLE);
                    has_submit_num++;
                    // With sum_num 3, the first submit makes has_submit_num 1 and shows next,
                    // which loads result.get(1); the third submit makes it 3, equal to sum_num, so
                    // the report button appears.
                    if (has_submit_num == sum_num){
                        submit_tv.setVisibility(View.GONE);
                        report_tv.setVisibility(View.VISIBLE);
                        report_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WriteMainActivity.this,WriteHomeActivity.class);
                                // Opens WriteHomeActivity with the extra come set to "1".
                                intent.putExtra("come","1");
                                startActivity(intent);
                            }
                        });
                    }else {
                        submit_tv.setVisibility(View.GONE);
                        next_tv.setVisibility(View.VISIBLE);
                        next_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit_tv.setVisibility(View.VISIBLE);
                                next_tv.setVisibility(View.GONE);
                                closeAnswerCard();
                                // initData resets the page, the timer and the listener for the
                                // next group; if_show_submited is cleared afterwards so back
                                // closes the card again.
                                initData(writeParent.getResult().get(has_submit_num));
                                if_show_submited = false;
                            }
                        });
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
     * Builds one page per WriteMain on demand. Returning POSITION_NONE from getItemPosition makes
     * the pager rebuild every page after notifyDataSetChanged, so refreshDatas shows new data at
     * once.
     */
    class WriteVPAdapter extends PagerAdapter {

        private List<WriteMain> datas;
        private LayoutInflater layoutInflater;
        private Context context;

        public WriteVPAdapter(Context context, List<WriteMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list and rebuilds the pages.
         */
        public void refreshDatas(List<WriteMain> datas) {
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

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is a new view that is added to the container and removed again in
            // destroyItem; isViewFromObject compares by identity because the view itself is the
            // key.
            View layout = layoutInflater.inflate(R.layout.item_write_main, null);
            TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);
            item_subtype_name.setText(datas.get(position).getItem_subtype_name());
            // The highlight setting is a JSON array of subtype codes; a page whose item_subtype is
            // in it shows its subtype name in red.
            if (!SharedUtils.getWriteHighLight(getApplicationContext()).equals("暂无信息")) {
                String writeHighLight = SharedUtils.getWriteHighLight(getApplicationContext());
                List<String> slist_ = JSON.parseArray(writeHighLight, String.class);
                if (slist_.size() > 0) {
                    for (int i = 0; i < slist_.size(); i++) {
                        if (slist_.get(i).equals(datas.get(position).getItem_subtype())) {
                            item_subtype_name.setTextColor(Color.RED);
                        }
                    }
                }
            }
            ImageView stem_image = (ImageView) layout.findViewById(R.id.stem_image);
            if (datas.get(position).getStem_image() != null && datas.get(position).getStem_image().length() > 0) {
                // The stem image is loaded from the media server's item image path plus the file
                // name; a page without a file name hides the view.
                AsyncImageLoader.getInstance(getApplicationContext()).loadBitmaps(null, stem_image,"http://source.media.example/item/image/" + datas.get(position).getStem_image());
                stem_image.setVisibility(View.VISIBLE);
            } else {
                stem_image.setVisibility(View.GONE);
            }
            TextView point = (TextView) layout.findViewById(R.id.point);
            // Only the first test point name is shown.
            if (datas.get(position).getTest_point_name()!=null&&datas.get(position).getTest_point_name().size()>0){
                point.setText((CharSequence) datas.get(position).getTest_point_name().get(0));
            }
            TextView direction = (TextView) layout.findViewById(R.id.direction);
            if (datas.get(position).getDirection() != null) {
                // Questions are numbered from 1 by page position.
                direction.setText(((position + 1) + ". " + datas.get(position).getDirection()));
            }
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            ListView listView = (ListView) layout.findViewById(R.id.listview);

            stem_text.setText(datas.get(position).getStem_text());
            // Selections saved by earlier taps take precedence, so a page rebuilt after paging
            // keeps its highlighted option.
            List<WriteSelectedAnswer> writeSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(WriteSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
            if (writeSelectedAnswerList != null && writeSelectedAnswerList.size() > 0) {
                // Uses the item's first new_test_point_id entry, so that list must not be empty.
                listView.setAdapter(new MyAnswerAdaper(writeSelectedAnswerList,WriteMainActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(),datas.get(position).getNew_test_point_id().get(0)));
                AppUtils.setListViewHeightBasedOnChildren(listView);
            }else {
                // option_list is split on "|", and only the even-indexed, non-empty parts become
                // options. "A.apple|x|B.pear" gives options A with "apple" and B with "pear"; a
                // list without "|" gives no adapter.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<WriteSelectedAnswer> writeAnswers = new ArrayList<>();
                WriteSelectedAnswer rsa;
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0&&answer[j]!=null&&!answer[j].equals("")) {
                            rsa = new WriteSelectedAnswer();
                            rsa.setItem_id(datas.get(position).getItem_id());
                            rsa.setKeys(datas.get(position).getKeys());
                            rsa.setSubpointid(datas.get(position).getTest_point());
                            rsa.setItemsubtype(datas.get(position).getItem_subtype());
                            String op;
                            // The first character, or the second when a space leads, is the option
                            // id; the character after the id is skipped. " A.foo" gives id A and
                            // text "foo", and "B.bar" gives id B and text "bar".
                            if (answer[j].substring(0, 1).equals(" ") ) {
                                rsa.setOption_id(answer[j].substring(1, 2));
                                op = answer[j].substring(3, answer[j].length());
                            } else {
                                rsa.setOption_id(answer[j].substring(0, 1));
                                op = answer[j].substring(2, answer[j].length());
                            }
                            // For subtype "3", spaces are removed and each digit becomes a circled
                            // numeral, with "10" checked first and its second character skipped;
                            // "1 3 10" becomes "1310" and then ①③⑩. Other characters are dropped.
                            if (datas.get(position).getItem_subtype().equals("3")) {
                                String op2 = op.replaceAll(" ","");
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0;i<op2.length();i++){
                                    if (op2.startsWith("10", i)){
                                        sb.append("⑩");
                                        i++;
                                    }else if (op2.substring(i,i+1).equals("1")){
                                        sb.append("①");
                                    }else if (op2.substring(i, i+1).equals("2")){
                                        sb.append("②");
                                    }else if (op2.substring(i, i+1).equals("3")){
                                        sb.append("③");
                                    }else if (op2.substring(i, i+1).equals("4")){
                                        sb.append("④");
                                    }else if (op2.substring(i, i+1).equals("5")){
                                        sb.append("⑤");
                                    }else if (op2.substring(i, i+1).equals("6")){
                                        sb.append("⑥");
                                    }else if (op2.substring(i, i+1).equals("7")){
                                        sb.append("⑦");
                                    }else if (op2.substring(i, i+1).equals("8")){
                                        sb.append("⑧");
                                    }else if (op2.substring(i, i+1).equals("9")){
                                        sb.append("⑨");
                                    }else if (op2.substring(i, i+1).equals("10")){
                                        sb.append("⑩");
                                    }
                                }
                                rsa.setOption_info(sb.toString());

                            } else {
                                rsa.setOption_info(op);
                            }
                            // New options start neither selected nor marked right.
                            rsa.setIf_right("0");
                            rsa.setIf_selected("0");
                            rsa.setItem_format(datas.get(position).getItem_format());
                            writeAnswers.add(rsa);
                        }
                    }
                    listView.setAdapter(new MyAnswerAdaper(writeAnswers,WriteMainActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(),datas.get(position).getNew_test_point_id().get(0)));
                }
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
     * Option rows for one question. A tap records a single choice, saves the answer and the
     * selection state, and then moves the pager on.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {

        private HashMap<Integer, Boolean> isSelected;
        private String item_subtype;
        private String item_subtype_name;
        /**
         * The item's first test point id, stored as pointid on each saved answer.
         */
        private String point_id;

        public MyAnswerAdaper(List<WriteSelectedAnswer> writeAnswers,Context context, String item_subtype,String item_subtype_name,String point_id) {
            super(context, writeAnswers);
            this.item_subtype =item_subtype;
            this.item_subtype_name =item_subtype_name;
            this.point_id =point_id;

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
                // The row position is kept on tv_name so the click listener reads the position the
                // recycled view now shows, not the one it was first built for.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((WriteSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((WriteSelectedAnswer) datas.get(position)).getOption_info().trim());
            // Selected rows use the filled style; unselected rows use the outlined style with blue
            // text.
            if (((WriteSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            } else if (((WriteSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }

            final Viewholder finalViewholder = viewholder;
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every option first makes the choice single; because all are "0"
                    // afterwards, the check below always marks the tapped option as the only
                    // selected one.
                    for (int i = 0;i<datas.size();i++){
                        ((WriteSelectedAnswer) datas.get(i)).setIf_selected("0");
                    }
                    int pos = (int) finalViewholder.tv_name.getTag();
                    WriteSelectedAnswer rsa = (WriteSelectedAnswer) datas.get(pos);
                    if (rsa.getIf_selected().equals("0")) {
                        rsa.setIf_selected("1");
                    } else {
                        rsa.setIf_selected("0");
                    }

                    // passage_id is the current page index, which the answer card uses to jump
                    // back to this question.
                    WriteSubmitAnswer writeSubmitAnswer = new WriteSubmitAnswer();
                    writeSubmitAnswer.setPassage_id(vp_num);
                    writeSubmitAnswer.setParent_id(rsa.getParent_id());
                    writeSubmitAnswer.setItemanswer(rsa.getKeys());
                    writeSubmitAnswer.setItem_id(rsa.getItem_id());
                    writeSubmitAnswer.setPointid(point_id);
                    // An answer is right when the item's keys equal the chosen option id; each tap
                    // on the right option adds 1 to num, so tapping it again counts again.
                    if (rsa.getKeys().equals(rsa.getOption_id())) {
                        writeSubmitAnswer.setRight("1");
                        num++;
                    } else {
                        writeSubmitAnswer.setRight("0");
                    }
                    writeSubmitAnswer.setAnswer(rsa.getOption_id());
                    writeSubmitAnswer.setSubpointid(rsa.getSubpointid());
                    writeSubmitAnswer.setItemsubtype(item_subtype);
                    writeSubmitAnswer.setItem_subtype_name(item_subtype_name);
                    writeSubmitAnswer.setItem_format(rsa.getItem_format());
                    datas.set(pos,rsa);
                    // Delete then save keeps exactly one answer row per item_id for
                    // showAnswerCard's lookup.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(WriteSubmitAnswer.class,"item_id",writeSubmitAnswer.getItem_id());
                    LocalApplication.getInstance().dbHelper.save(writeSubmitAnswer);
                    // Replaces the stored selections for this item with the current list, so
                    // WriteVPAdapter restores them when the page is rebuilt.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(WriteSelectedAnswer.class,"item_id",((WriteSelectedAnswer) datas.get(pos)).getItem_id());
                    LocalApplication.getInstance().dbHelper.saveAll(datas);
                    refreshDatas(datas);
                    // After 500 ms the pager moves to the next page, or the card opens on the last
                    // page, so the new highlight is visible before the page changes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vp_num != vp_sum_num -1) {
                                main_vp.setCurrentItem(vp_num + 1);
                            }else {
                                showAnswerCard();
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
     * One row per card group, holding a grid of answered and unanswered cells; tapping a cell
     * closes the card and shows that question's page.
     */
    class MyItemAdaper extends SimpleBaseAdapter{

        public MyItemAdaper(List<WriteSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            viewholder.sub_name.setText(((WriteSubmitAnswerCard) datas.get(position)).getName());

            viewholder.gridview.setAdapter(new MyGridViewAdaper(((WriteSubmitAnswerCard) datas.get(position)).getWriteSubmitAnswerList(),WriteMainActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    closeAnswerCard();
                    if_show_card = false;
                    // position is the group row and position1 is the cell, and the cell's
                    // passage_id is the page index.
                    main_vp.setCurrentItem(((WriteSubmitAnswerCard) datas.get(position)).getWriteSubmitAnswerList().get(position1).getPassage_id());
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
     * Graded version of the card rows, used after submit; tapping a cell opens WriteResultActivity
     * on that question.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter{


        public MyItemSelectedAdaper(List<WriteSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            viewholder.sub_name.setText(((WriteSubmitAnswerCard) datas.get(position)).getName());

            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((WriteSubmitAnswerCard) datas.get(position)).getWriteSubmitAnswerList(),WriteMainActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // Copies each item's saved answer into tra_answer before serializing the list;
                    // a null item ends the handler without opening the result screen.
                    if (writeMainList!=null&&writeMainList.size()>0) {
                        for (int is = 0; is < writeMainList.size(); is++) {
                            WriteMain writeMain = writeMainList.get(is);
                            if (writeMain==null) {
                                return;
                            }
                            WriteSubmitAnswer writeSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(WriteSubmitAnswer.class, "item_id", writeMain.getItem_id());
                            if (writeSubmitAnswer != null) {
                                writeMainList.get(is).setTra_answer(writeSubmitAnswer.getAnswer());
                            }
                        }
                    }
                    Intent intent = new Intent(WriteMainActivity.this,WriteResultActivity.class);
                    Bundle bundle = new Bundle();
                    // pitem is the page index of the tapped question.
                    bundle.putInt("pitem",((WriteSubmitAnswerCard) datas.get(position)).getWriteSubmitAnswerList().get(i).getPassage_id());
                    String data;
                    // While the stored result string is still the sentinel set in onCreate, the
                    // live list with its tra_answer values is sent; otherwise the stored string is
                    // sent instead.
                    if (SharedUtils.getXZReasultBack(getApplicationContext()).equals("暂无信息")){
                        data= JSON.toJSONString(writeMainList);
                    }else {
                        data = SharedUtils.getXZReasultBack(getApplicationContext());
                    }
                    bundle.putString("datas",data);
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
     * Cells for the unsubmitted card. An entry with an item_id is a saved answer and shows the
     * chosen option; a blank entry shows its 1-based number, so passage_id 4 shows "5".
     */
    class MyGridViewAdaper extends SimpleBaseAdapter {

        public MyGridViewAdaper(List<WriteSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            if (datas.get(position) !=null){
                if (((WriteSubmitAnswer) datas.get(position)).getItem_id()!=null) {
                    viewholder.item_text.setText(((WriteSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }else {
                    viewholder.item_text.setText(((WriteSubmitAnswer) datas.get(position)).getPassage_id()+1+"");
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                    viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                    // Clearing if_over while drawing is what blocks submit when any question is
                    // unanswered; it only takes effect for cells that have been drawn.
                    if_over=false;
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


    /**
     * Cells for the graded card; the right flag "1" picks the right style and any other value
     * picks the error style, and both show the chosen option. getRight must not be null.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter {


        public MyGridViewSelectedAdaper(List<WriteSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            if (datas.get(position) !=null){
                if (((WriteSubmitAnswer) datas.get(position)).getRight().equals("1")) {
                    viewholder.item_text.setText(((WriteSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }else {
                    viewholder.item_text.setText(((WriteSubmitAnswer) datas.get(position)).getAnswer());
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
