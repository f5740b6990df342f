/*
 * Runs a timed reading-comprehension exercise. It fetches a task from the server and shows one
 * group of passages at a time: an outer ViewPager holds the passages, and each passage page has a
 * WebView for the text plus an inner ViewPager of questions. Each answer tap is written to the
 * local database as ReadSubmitAnswer and ReadSelectedAnswer rows. The answer card and the question
 * pages rebuild their state from those rows, so the database is the shared record between
 * answering, the card and submission. Submitting posts the current group; on success a next button
 * loads the following group by has_submit_num until all sum_num groups are done. vp_num and
 * sub_vp_num track the current passage and question, and the click handlers read them, so the page
 * listeners must keep them current.
 */
package com.brineria.kaouyu.activity.read;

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
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.AndroidHandleForJs;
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

public class ReadMainActivity extends BaseActivity {
    private final String TAG = "ReadMainActivity";
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;
    @ViewInject(R.id.indao_iv)
    private ImageView indao_iv;

    /**
     * Passages of the group being answered. initData replaces it, and the adapters, the favorite
     * button and the auto-advance logic all index it with vp_num.
     */
    private List<ReadMain> readMainList;
    /**
     * Whole task as parsed from getReadList; getResult() is the list of groups, each a
     * List<ReadMain>, indexed by has_submit_num.
     */
    private ReadParent readParent;
    /**
     * Sent as a body parameter with every request; setLoopStart and submitRead read it again from
     * SharedUtils before building their parameters.
     */
    private String unionid;

    private Integer vp_num = 0; // 大的ViewPager 的 Current Item
    private Integer vp_sum_num = 0; // 大的ViewPager 的 items 数量
    private Integer sub_vp_num = 0; // 小的ViewPager 的 Current Item
    private Integer sub_vp_sum_num = 0; // 小的ViewPager 的 items 数量
    /**
     * Set only by onPageScrollStateChanged and consumed by onPageScrolled, so the answer card
     * opens once per drag past the last passage.
     */
    private Boolean canJump = false; // 是否可以curent+1
    private Integer mynum = 0; // 做到第几题
    /**
     * Starts true, but showAnswerCard recomputes it from the stored answers before the submit
     * button reads it.
     */
    private Boolean if_over = true; // 答题 是否完成
    /**
     * True while the answer panel replaces the question panel; the back key and cancel_ll2 use it
     * to decide between closing the card and finishing.
     */
    private Boolean if_show_card = false;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    @ViewInject(R.id.report_tv)
    private TextView report_tv;

    private String level;// 年级 level
    private String date; // 默认当前 date
    /**
     * Incremented in MyAnswerAdaper for each tap on a correct option, including repeated taps;
     * reset only here in onCreate.
     */
    private int num;// 选对题目的数量
    /**
     * Example: a task whose getResult() has 3 groups sets sum_num to 3; after the third successful
     * submit has_submit_num reaches 3 and the report button replaces the next button.
     */
    private int sum_num=0;// 提交零时数量
    private int has_submit_num=0;//已经提交零时数量
     /**
      * Once true, the cancel button and the back key finish the activity instead of returning to
      * the questions; the next button sets it back to false.
      */
     private boolean if_show_submited=false;//是否显示提交后的结果页
    private BaseDialog baseDialog;
    /**
     * Passage captured when the favorite request is sent, so the asynchronous reply marks that
     * passage even if the user has swiped to another one.
     */
    private ReadMain fav_target;

    private List<ReadSubmitAnswer> readSubmitAnswerList;
    /**
     * Built by showAnswerCard with one entry per passage in passage order; the submit button turns
     * it into the request body and submitRead reuses it for the graded card.
     */
    private List<ReadSubmitAnswerCard> readSubmitAnswerCardList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unionid is read before initParams starts the list request that sends it.
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        SharedUtils.putYDReasultBack(getApplicationContext(), "暂无信息"); // 答题结果页回传初始化
        LocalApplication.getInstance().dbHelper.drop(ReadSubmitAnswer.class); //每次进来 初始化 缓存下来的答案
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        this.date = formatter.format(curDate);
        this.num = 0;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_main;
    }

    @Override
    protected void initParams() {
        // getReadList is asynchronous; the pages appear only when its success callback reaches
        // initData.
        level = SharedUtils.getLevel(this);
        getReadList();

    }

    /**
     * One inner question pager per passage, stored by ReadVPAdapter.instantiateItem at the
     * passage's index. Entries stay null until that page has been built, which is why
     * onPageSelected checks for null.
     */
    private ViewPager[] sub_mps;

    /**
     * 初始化数据，阅读列表，默认显示第1篇的第1题
     *
     * @param readMains
     */
    private void initData(List<ReadMain> readMains) {
        // Resets every navigation counter so a group starts at passage 1, question 1. It is called
        // for the first group from getReadList and for later groups from the next button.
        vp_num = 0;
        vp_sum_num = 0;
        sub_vp_num = 0;
        sub_vp_sum_num = 0;
        if_show_card = false;
        readSubmitAnswerList = new ArrayList<>();
        readMainList = readMains;
        vp_sum_num = readMainList.size();
        // Sized to the passage count so its indexes match main_vp positions.
        sub_mps = new ViewPager[vp_sum_num];
        page_tv.setText("1/" + readMainList.size()); // 显示第几篇，
        // A new adapter on each call rebuilds all pages for the new group instead of reusing the
        // previous group's views.
        main_vp.setAdapter(new ReadVPAdapter(this, readMainList)); //设置ViewPager 的适配器
        //当划到 该最后一篇 手指第一次抬起 且 偏移百分比为0 像素为0 即认为在划到最后时第一次 最大偏移量

        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { //ViewPager 滑动状态监听

            @Override
            public void onPageSelected(int arg0) {
                vp_num = arg0; //每到一个新的viewpager ，小的viewpager 的索引取其当前小题
                // Restores the question the user last viewed in that passage, so the favorite
                // button and auto-advance act on the visible question; a passage whose pager is
                // not yet built counts as question 0.
                sub_vp_num = sub_mps[arg0] != null ? sub_mps[arg0].getCurrentItem() : 0;
                page_tv.setText((vp_num + 1) + "/" + readMainList.size());
                //每次划到新文章retrieve「收藏」数据
                String isFav = readMainList.get(arg0).getIsFav();
                // Null or "0" shows the empty icon and "1" the filled one; any other value leaves
                // the icon as it was.
                if (isFav == null || isFav.equals("0")) {
                    fav_iv.setImageResource(R.drawable.shoucang_1);
                } else if (isFav.equals("1")) {
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // On the last passage, a scroll callback with offset fraction 0 and 0 pixels while
                // canJump is set means the user is dragging past the end. Clearing canJump right
                // away stops further callbacks in the same gesture from reopening the card.
                if (vp_num == vp_sum_num - 1 && arg1 == 0f && arg2 == 0) { //定位到最后一号，到数据没完，偏移量都为0 ，为第一次最大偏移量
                    if (canJump) {
                        showAnswerCard();
                        canJump = false;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) { //手势是滚动状态为1
                // True only when a drag starts while the last passage is showing; the settling and
                // idle states reset it to false.
                canJump = ((arg0 == ViewPager.SCROLL_STATE_DRAGGING) && (vp_num == vp_sum_num - 1));
            }
        });
        timeUsedInsec = 0; // 每次获取到新的数据， 重新开始计时
        // 计时器初始化，进去就计时
        uiHandle.removeMessages(UI_CLOCK);
        startTime();

        // 是否为感兴趣的题目标记亮色 0 未选中 1 选中,收藏
        String is_fav = readMainList.get(vp_num).getIsFav();
        if (is_fav != null && is_fav.equals("1")) {
            fav_iv.setImageResource(R.drawable.shoucang_2);
        } else {
            fav_iv.setImageResource(R.drawable.shoucang_1);
        }
        // The guide image is shown only while the stored flag is "0"; tapping it hides it and
        // stores "1".
        if(SharedUtils.getQXYDYD(getApplicationContext()).equals("0")){

            indao_iv.setVisibility(View.VISIBLE);
        }

    }


    private static final int UI_CLOCK = 1;
    private String timeUsed;
    private int timeUsedInsec;
    /**
     * Each UI_CLOCK message adds one second, redraws the clock and posts itself again 1000 ms
     * later. The chain runs until initData or onDestroy removes the pending message.
     */
    private Handler uiHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_CLOCK:
                    addTimeUsed();
                    updateClockUI();
                    uiHandle.sendEmptyMessageDelayed(UI_CLOCK, 1000);


                    break;
            }
        }
    };

    // 打开抽屉并切换到 msg.arg1 对应的小题
    Handler newHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is a HashMap holding the page's drawer under "slidingDrawer" and its inner
            // pager under "vp"; msg.arg1 is the question index to show. This handler is passed to
            // AndroidHandleForJs in instantiateItem.
            if (msg.what == 0) {
                HashMap map = (HashMap) msg.obj;
                SlidingDrawer slidingDrawer = (SlidingDrawer) map.get("slidingDrawer");
                if (slidingDrawer != null && !slidingDrawer.isOpened()) {
                    slidingDrawer.open();
                }
                ((ViewPager) map.get("vp")).setCurrentItem(msg.arg1);
            }
        }
    };

    Handler saveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                HashMap map = (HashMap) msg.obj;
                SlidingDrawer slidingDrawer = (SlidingDrawer) map.get("slidingDrawer");
                if (slidingDrawer != null && !slidingDrawer.isOpened()) {
                    slidingDrawer.open();
                }
                ((ViewPager) map.get("vp")).setCurrentItem(msg.arg1);
            }
        }
    };

    Handler htmlHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                HashMap map = (HashMap) msg.obj;
                SlidingDrawer slidingDrawer = (SlidingDrawer) map.get("slidingDrawer");
                if (slidingDrawer != null && !slidingDrawer.isOpened()) {
                    slidingDrawer.open();
                }
                ((ViewPager) map.get("vp")).setCurrentItem(msg.arg1);
            }
        }
    };

    private void startTime() {
        // The first tick arrives one second after the start, so the clock shows 0:01 after one
        // second.
        uiHandle.sendEmptyMessageDelayed(UI_CLOCK, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps the Handler from running addTimeUsed after the activity
        // is gone.
        uiHandle.removeMessages(UI_CLOCK);
        super.onDestroy();
    }

    private void updateClockUI() {
        time_tv.setText(getMin() + ":" + getSec());
    }

    public void addTimeUsed() {
        timeUsedInsec++;
        timeUsed = getMin() + ":" + getSec();
    }

    /**
     * Whole minutes, without padding; for 125 seconds this gives "2".
     */
    public CharSequence getMin() {
        return String.valueOf(timeUsedInsec / 60);
    }

    public CharSequence getSec() {
        // For 125 seconds the remainder is 5, padded to "05", so the clock reads "2:05".
        int sec = timeUsedInsec % 60;
        return sec < 10 ? ("0" + sec) : String.valueOf(sec);
    }


    // 点击事件的处理
    @OnClick({R.id.answercard_ll, R.id.cancel_ll2, R.id.fav_ll, R.id.cancel_ll, R.id.submit_tv,R.id.indao_iv})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.answercard_ll:
                // The whole passage list goes to AnswerCardActivity as JSON; the chosen passage
                // and question come back as pitem and sitem in onActivityResult.
                Intent card = new Intent(this, AnswerCardActivity.class);
                card.putExtra("datas", JSON.toJSONString(readMainList));
                startActivityForResult(card, FROM_ANSWER_CARD);
                break;
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.cancel_ll2://关闭答题卡
                // Before submission this returns to the questions; after submission the card is
                // the final screen, so the button leaves the activity.
                if(!if_show_submited){
                    closeAnswerCard();
                    if_show_card = false;
                }else{
                    finish();
                }

                break;
            case R.id.submit_tv://提交
                // if_over reflects the card as last built by showAnswerCard, or by
                // MyGridViewAdaper cells for unanswered slots.
                if (if_over) {
                    // The request carries the elapsed seconds, the task number and one
                    // ReadSubmitContent per passage with that passage's answers in question order,
                    // taken from the list built by showAnswerCard.
                    ReadSubmit readSubmit= new ReadSubmit();
                    readSubmit.setTime_exp(timeUsedInsec+"");
                    readSubmit.setTask_no(readParent.getTask_no());
                    List<ReadSubmitContent> readSubmitContents=new ArrayList<>();
                    for(int i=0;i<readSubmitAnswerCardList.size();i++){
                        ReadSubmitContent readSubmitContent=new ReadSubmitContent();
                        readSubmitContent.setParentid(readSubmitAnswerCardList.get(i).getParentid());
                        readSubmitContent.setSon(readSubmitAnswerCardList.get(i).getReadSubmitAnswerList());
                        readSubmitContents.add(readSubmitContent);
                    }
                    readSubmit.setResult(readSubmitContents);
                    submitRead(readSubmit);
                } else {
                    ToastMaker.showShortToast("加油,您还未完成哦!");
                }
                break;
            case R.id.fav_ll:
                // Add or remove is decided by the current passage's isFav flag; the request fields
                // come from the question currently visible in that passage's inner pager.
                ReadMain readMain = readMainList.get(vp_num);
                fav_target = readMain;
                ReadMainAnswer mainAnswer = readMain.getSon().get(sub_vp_num);
                String parent_id_ = mainAnswer.getParent_id();
                String item_type_ = mainAnswer.getItem_type();
                String item_subtype_ = mainAnswer.getItem_subtype();
                if (readMain.getIsFav() == null || readMain.getIsFav().equals("0")) {
                    // Only the first new_test_point_id entry is sent with an add; removal sends no
                    // test-point data.
                    AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid, parent_id_, "0", item_type_, item_subtype_,
                            mainAnswer.getNew_test_point_id().get(0), mainAnswer.getTest_point());
                } else {
                    AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid, parent_id_, "0", item_type_, item_subtype_);
                }
                break;
            case R.id.indao_iv:
                indao_iv.setVisibility(View.GONE);
                SharedUtils.putQXYDYD(getApplicationContext(),"1");
                break;
        }

    }

    /**
     * Receives the favorite result: what 1 marks fav_target as favorited and what 2 clears it. The
     * icon changes only when fav_target is still the passage on screen; other codes are ignored.
     */
    Handler addrmHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1) { //add to fav
                    fav_target.setIsFav("1");
                    if (fav_target == readMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                } else if (msg.what == 2) { // rm favorite
                    fav_target.setIsFav("0");
                    if (fav_target == readMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    }
                }
            }
        }


    };


    /**
     * 请求网络，获取阅读列表
     */
    void getReadList() {
        // The request is signed with a random r and the current millisecond time, which
        // HttpUtils.MakeCode combines into passwordCode. setLoopStart and submitRead use the same
        // scheme.
        dialog = showWaitDialog("加载中", true, null);
        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "getReadList");
        params.addBodyParameter("fr", "1");
        // Math.random() is in [0, 1), so r is an integer from 0 to 999.
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", "" + date);
        String passwordCode = HttpUtils.MakeCode(r, date);
        params.addBodyParameter("passwordCode", passwordCode);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.reading-app.example/read.php?", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("-----获取阅读-----", arg0.result);
                        // Comparing with Integer.valueOf(-1).equals lets a missing flag fall
                        // through to the null check below instead of failing here; flag -1 shows
                        // the server's err text.
                        if (Integer.valueOf(-1).equals(JSON.parseObject(arg0.result).get("flag"))) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // A missing flag gives the empty-data toast. Flag 0 with data other
                            // than "[]" loads the task, flag 0 with "[]" does nothing, and flag 1
                            // offers to restart.
                            if (JSON.parseObject(arg0.result).get("flag") != null) {
                                if ((int) JSON.parseObject(arg0.result).get("flag") == 0) {
                                    if (JSON.parseObject(arg0.result).get("data") != null && !JSON.parseObject(arg0.result).get("data").toString().equals("[]")) {

                                        readParent = JSON.parseObject(JSON.parseObject(arg0.result).get("data").toString(), ReadParent.class);
                                        if (readParent != null && readParent.getResult() != null && readParent.getResult().size() > 0) {
                                            //读取下来任务成功 ，删除数据库查看上次答题的结果，然后重新做一次答案存于本地数据库
                                            LocalApplication.getInstance().dbHelper.drop(ReadSelectedAnswer.class);
                                            // Just before this, the stored option states are
                                            // dropped so every question page starts unselected;
                                            // sum_num counts the groups and the first group is
                                            // loaded.
                                            sum_num=readParent.getResult().size();
                                            has_submit_num=0;
                                            initData(readParent.getResult().get(has_submit_num)); //数据库初始化，以及第一个设定
                                        } else {
                                            ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
                                        }
                                    }
                                } else if ((int) JSON.parseObject(arg0.result).get("flag") == 1) { //已完成全部阅读练习
                                    // Flag 1 means the server has no more reading work, so the
                                    // user is asked whether to start the loop again.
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


    /***
     * 是否重新开始
     */
    public void startAgain() {
        // Any dialog still showing is closed before a new one replaces it. Giving up finishes the
        // activity; starting again calls setLoopStart, whose success fetches the list again.
        if (baseDialog != null && baseDialog.isShowing())
            baseDialog.dismiss();
        baseDialog = null;
        baseDialog = BaseDialog.getDialog(this, null,
                "恭喜您已完成阅读练习部分，是否要重新练习", null, "放弃练习",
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
                        setLoopStart("2");
                    }
                }, false, false);
        baseDialog.show();
    }

    /**
     * 重置阅读 Function:setLoopStart
     */
    public void setLoopStart(String item_type) {
        // Posts to a different server script with the same signing; flag 0 in the reply chains
        // into getReadList, so a restart ends in initData like a normal load.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "setLoopStart");
        params.addBodyParameter("item_type", item_type);
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", "" + date);

        String passwordCode = HttpUtils.MakeCode(r, date);
        params.addBodyParameter("passwordCode", passwordCode);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.reading-app.example/baseData.php?", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("-----setLoopStart-----", arg0.result);
                        if (Integer.valueOf(-1).equals(JSON.parseObject(arg0.result).get("flag"))) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            if (JSON.parseObject(arg0.result).get("flag") != null) {
                                if ((int) JSON.parseObject(arg0.result).get("flag") == 0) {
                                    getReadList();
                                }
                            } else {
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
     * Builds one page per passage: the passage WebView, a drawer and the inner question pager.
     */
    class ReadVPAdapter extends PagerAdapter {
        private Context context;
        private List<ReadMain> datas;
        private LayoutInflater layoutInflater;

        public ReadVPAdapter(Context context, List<ReadMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Only the view is removed; the sub_mps entry still points at the removed pager until
            // the page is built again.
            view.removeView((View) object);
        }

        @Override
        @SuppressLint({"InflateParams", "AddJavascriptInterface"})
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("ReadMainActivity", "ReadVPAdapter"+"-instantiateItem"+position);

            View layout = null;
            // A layout is inflated on every instantiateItem; removed pages are not recycled.
            layout = layoutInflater.inflate(R.layout.activity_siding_drawer, null);
            ScrollView scrollView= (ScrollView) layout.findViewById(R.id.content);
            final WebView webView = (WebView) layout.findViewById(R.id.webview);
            // Returning true consumes the long press, so the WebView's own long-press handling
            // never runs.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            final SlidingDrawer slidingDrawer = (SlidingDrawer) layout.findViewById(R.id.drawer);
            // The drawer starts open on every newly built page.
            slidingDrawer.open();
            ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            // Stored before any navigation so onActivityResult and the answer card can reach this
            // passage's inner pager by index.
            sub_mps[position] = sub_mp;
            // Keeps two question pages on each side alive, so their option state is not rebuilt
            // from the database on every swipe.
            sub_mp.setOffscreenPageLimit(2); // 缓存
            // The inner adapter gets this page's WebView and pager so answer taps can fill blanks
            // in the passage and advance to the next question.
            sub_mp.setAdapter(new ReadSubVPAdapter(context, datas.get(position).getSon(), webView, sub_mp));
            // The format chooses the passage HTML. Formats other than "1", "3" and "8" leave sb
            // empty, so the WebView loads an empty document.
            String item_format = datas.get(position).getItem_format();

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            StringBuilder sb = new StringBuilder();
            // The passage text is inserted raw into #cont, and the asset scripts initialise
            // UyuHuaCi on #page after the content.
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
                sb.append(" </div></div>" +
                        "<!-- /page -->" +
                        "<script src=\"file:///android_asset/js/zepto.min.js\"></script>\n" +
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
                        "<body >\n" +
                        "<div id=\"page\">\n" +
                        "\n" +
                        "    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">\n");
                String htmlcontent_ = datas.get(position).getText();
                // Each "___" becomes a button with id i and label i + 1. Example: "A ___ B ___ C"
                // splits into three pieces and gives buttons id 0 label 1 and id 1 label 2, with
                // "C" appended last. String.split drops trailing empty pieces, so a blank at the
                // very end of the text produces no button.
                String[] htmlcontents = htmlcontent_.split("___");
                for (int i = 0; i < htmlcontents.length; i++) {
                    int num = i + 1;
                    if (i != htmlcontents.length - 1) {
                        sb.append(htmlcontents[i]).append("<input id=\"").append(i).append("\"  type=\"button\" onfocus=\"ff(this);\" onblur=\"bb(this);\"  value=\"").append(num).append("\"  onclick=\"selectOption(this);\" /> ");
                    } else {
                        sb.append(htmlcontents[i]);
                    }
                }
                // init focuses the first blank on load, ff and bb swap the colours on focus and
                // blur, and select(num) focuses blank num. The inner pager calls select(num) when
                // the question changes.
                sb.append(" </div></div>" +
                        "<!-- /page -->" +
                        "<script src=\"file:///android_asset/js/zepto.min.js\"></script>\n" +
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
                        "}");
                // selectOption passes a tapped blank's id to the Java side through jsInterface;
                // setSelectOption(n, op) rewrites blank n's label and is called from
                // MyAnswerAdaper after an answer.
                sb.append("function selectOption(inp){" +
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
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load any navigation itself rather than
                    // passing it to another app.
                    return false;
                }
            });
            // Exposes AndroidHandleForJs to the page as window.jsInterface, wired to this
            // passage's inner pager, its drawer and newHandler.
            webView.addJavascriptInterface(new AndroidHandleForJs(context, sub_mp, newHandler, slidingDrawer), "jsInterface");
            TextView passage = (TextView) (layout != null ? layout.findViewById(R.id.passage) : null);
            passage.setText("Passage " + (position + 1));
            TextView item_name = (TextView) (layout != null ? layout.findViewById(R.id.item_name) : null);
            StringBuilder sb2 = new StringBuilder();
            // For names of at least 9 characters, the first 7 are kept, and characters 7 to 8 are
            // dropped when AppUtils.isNumeric accepts them. Example: "ABCDEFG12XYZ" shows
            // "ABCDEFGXYZ", while "ABCDEFGhiXYZ" shows unchanged. Shorter names leave the TextView
            // as inflated.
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
                    // A new question resets the scroll position and focuses the blank with the
                    // same index, so in a format-8 passage question n lines up with blank n.
                    scrollView.scrollTo(0,-100);
                    // MyAnswerAdaper reads this value to know which question an option tap belongs
                    // to and which blank to fill.
                    sub_vp_num = position;
                    webView.loadUrl("javascript:select(" + sub_vp_num + ")");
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
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public void refreshDatas(List<ReadMain> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so
            // refreshDatas redraws all passages.
            return POSITION_NONE;
        }


    }

    //包裹的小的ViewPager
    class ReadSubVPAdapter extends PagerAdapter {
        /**
         * Builds one page per question of a passage, choosing the layout and option parsing by the
         * question's item_format.
         */
        private Context context;
        private List<ReadMainAnswer> datas;
        private LayoutInflater layoutInflater;
        private WebView webView;
        private ViewPager sub_mp;

        public ReadSubVPAdapter(Context context, List<ReadMainAnswer> datas, WebView webView, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.webView = webView;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            // Each format branch first looks for stored ReadSelectedAnswer rows, so a rebuilt page
            // shows earlier selections; only when none exist is option_list parsed into fresh
            // unselected options.
            Log.e("ReadMainActivity", "ReadSubVPAdapter"+"-instantiateItem"+position);
            View layout = null;
            if (datas.get(position).getItem_format().equals("1")) {//选择
                layout = layoutInflater.inflate(R.layout.item_read_question_xz, null);
                ListView listView = (ListView) layout.findViewById(R.id.listview);

                //从本地查询答题情况进行回显 submit_selected 提交后回显
                List<ReadSelectedAnswer> readSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
                if (readSelectedAnswerList == null || readSelectedAnswerList.size() <= 0) {

                    // Only pieces at even indexes become options; odd pieces and empty ones are
                    // skipped. Example: "A.cat|x|B.dog|y" yields options from "A.cat" and "B.dog".
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                    // An option_list with no "|" splits into one piece, so no adapter is set and
                    // the list stays empty.
                    if(answer.length>1){
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0) {
                                if(answer[j]!=null&&!answer[j].equals("")){

                                ReadSelectedAnswer readSelectedAnswer = new ReadSelectedAnswer();
                                readSelectedAnswer.setItem_id(datas.get(position).getItem_id());
                                readSelectedAnswer.setKeys(datas.get(position).getKeys());
                                readSelectedAnswer.setSubpointid(datas.get(position).getTest_point());
                                readSelectedAnswer.setItemsubtype(datas.get(position).getItem_subtype());
                                //option_id 待重新归类
                                if (answer[j].substring(0, 1).trim().equals("")) {
                                    readSelectedAnswer.setOption_id(answer[j].substring(1, 2));
                                } else {
                                    readSelectedAnswer.setOption_id(answer[j].substring(0, 1));
                                }
                                readSelectedAnswer.setOption_info(answer[j].substring(2, answer[j].length()));
                                readSelectedAnswer.setIf_right("0");//答案正误
                                readSelectedAnswer.setIf_selected("0");//是否选中
                                readSelectedAnswer.setItem_format(datas.get(position).getItem_format());
                                readAnswers.add(readSelectedAnswer);
                                }
                            }
                        }

                        listView.setAdapter(new MyAnswerAdaper(readAnswers, ReadMainActivity.this, webView, sub_mp,datas.get(position).getNew_test_point_id().get(0)));
                    }
                } else {
                    listView.setAdapter(new MyAnswerAdaper(readSelectedAnswerList, ReadMainActivity.this, webView, sub_mp,datas.get(position).getNew_test_point_id().get(0)));
                }
            } else if (datas.get(position).getItem_format().equals("3")) { //排序
                layout = layoutInflater.inflate(R.layout.item_read_question_pp, null);
                GridView pp_gridview = (GridView) layout.findViewById(R.id.pp_gridview);
                //从本地查询答题情况进行回显
                List<ReadSelectedAnswer> readSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class, "item_id", datas.get(position).getItem_id(), "parent_id", datas.get(position).getParent_id());
                if (readSelectedAnswerList == null || readSelectedAnswerList.size() <= 0) {
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                    if(answer.length>1){
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0) {
                                if(answer[j]!=null&&!answer[j].equals("")){
                                    ReadSelectedAnswer readSelectedAnswer = new ReadSelectedAnswer();
                                    readSelectedAnswer.setParent_id(datas.get(position).getParent_id());
                                    readSelectedAnswer.setItem_id(datas.get(position).getItem_id());
                                    readSelectedAnswer.setSubpointid(datas.get(position).getTest_point());
                                    readSelectedAnswer.setItemsubtype(datas.get(position).getItem_subtype());
                                    // An empty answer key is stored as "A", so correctness for
                                    // these questions is judged against "A".
                                    if (datas.get(position).getKeys().equals("")) {
                                        readSelectedAnswer.setKeys("A");
                                    } else {
                                        readSelectedAnswer.setKeys(datas.get(position).getKeys());
                                    }
                                    readSelectedAnswer.setItem_format(datas.get(position).getItem_format());
                                    // The whole piece becomes the option id and no option info is
                                    // set; MyAnswerAdaper hides the text row for format "3".
                                    readSelectedAnswer.setOption_id(answer[j]);
                                    readSelectedAnswer.setIf_right("0");//答案正误
                                    readSelectedAnswer.setIf_selected("0");//是否选中
                                    readAnswers.add(readSelectedAnswer);
                                }
                            }
                        }
                        pp_gridview.setAdapter(new MyAnswerAdaper(readAnswers, ReadMainActivity.this, webView, sub_mp,datas.get(position).getNew_test_point_id().get(0)));
                    }

                } else {
                    Log.e("==position==", position + "------------" + readSelectedAnswerList.size());
                    pp_gridview.setAdapter(new MyAnswerAdaper(readSelectedAnswerList, ReadMainActivity.this, webView, sub_mp,datas.get(position).getNew_test_point_id().get(0)));
                }
            } else if (datas.get(position).getItem_format().equals("8")) {//完型填空
                layout = layoutInflater.inflate(R.layout.item_read_question_tk, null);
                GridView tk_gridview = (GridView) layout.findViewById(R.id.tk_gridview);

                List<ReadSelectedAnswer> readSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class, "item_id", datas.get(position).getItem_id(), "parent_id", datas.get(position).getParent_id());
                if (readSelectedAnswerList == null || readSelectedAnswerList.size() <= 0) {
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                    if(answer.length>1){
                        for (int j = 0; j < answer.length; j++) {
                            if(j%2==0){
                                if(answer[j]!=null&&!answer[j].equals("")){
                                    ReadSelectedAnswer readSelectedAnswer = new ReadSelectedAnswer();
                                    readSelectedAnswer.setParent_id(datas.get(position).getParent_id());
                                    readSelectedAnswer.setItem_id(datas.get(position).getItem_id());
                                    readSelectedAnswer.setSubpointid(datas.get(position).getTest_point());
                                    readSelectedAnswer.setItemsubtype(datas.get(position).getItem_subtype());
                                    if (datas.get(position).getKeys().equals("")) {
                                        readSelectedAnswer.setKeys("A");
                                    } else {
                                        readSelectedAnswer.setKeys(datas.get(position).getKeys());
                                    }
                                    readSelectedAnswer.setItem_format(datas.get(position).getItem_format());
                                    // "(B)text" gives id "B" and info "text"; " (B)text" with one
                                    // leading character gives the same from indexes 2 and 4. A
                                    // piece matching neither pattern is still added with no id or
                                    // info.
                                    if (answer[j].substring(0, 1).equals("(")) {
                                        readSelectedAnswer.setOption_id(answer[j].substring(1, 2));
                                        readSelectedAnswer.setOption_info(answer[j].substring(3, answer[j].length()));
                                    } else if (answer[j].substring(1, 2).equals("(")) {
                                        readSelectedAnswer.setOption_id(answer[j].substring(2, 3));
                                        readSelectedAnswer.setOption_info(answer[j].substring(4, answer[j].length()));
                                    }

                                    readSelectedAnswer.setIf_right("0");//答案正误
                                    readSelectedAnswer.setIf_selected("0");//是否选中
                                    readAnswers.add(readSelectedAnswer);
                                }
                            }

                        }
                        tk_gridview.setAdapter(new MyAnswerAdaper(readAnswers, ReadMainActivity.this, webView, sub_mp,datas.get(position).getNew_test_point_id().get(0),position));
                    }
                } else {

                    tk_gridview.setAdapter(new MyAnswerAdaper(readSelectedAnswerList, ReadMainActivity.this, webView, sub_mp,datas.get(position).getNew_test_point_id().get(0)));
                }
            }
            TextView num_tv = (TextView) (layout != null ? layout.findViewById(R.id.num_tv) : null);
            TextView sum_tv = (TextView) (layout != null ? layout.findViewById(R.id.sum_tv) : null);
            TextView point = (TextView) (layout != null ? layout.findViewById(R.id.point) : null);
            TextView stem_text=(TextView)layout.findViewById(R.id.stem_text);
            assert num_tv != null;
            // Shows the question's position within its passage, for example "2" with "/5" for the
            // second of five questions.
            num_tv.setText((position + 1) + "");

            sum_tv.setText("/" + datas.size());
            if(datas.get(position).getStem_text()!=null){
                stem_text.setText(datas.get(position).getStem_text());
            }
            // The first test-point name is shown. It turns red when the first new_test_point_id
            // appears in the JSON string array stored by SharedUtils.getReadHighLight, unless that
            // store holds the placeholder value.
            if(datas.get(position).getTest_point_name()!=null&&datas.get(position).getTest_point_name().get(0)!=null){

                point.setText(datas.get(position).getTest_point_name().get(0));
                if (!SharedUtils.getReadHighLight(ReadMainActivity.this.getApplicationContext()).equals("暂无信息")) {
                    List<String> slist_ = JSON.parseArray(SharedUtils.getReadHighLight(ReadMainActivity.this.getApplicationContext()), String.class);
                    if (slist_.size() > 0) {
                        for (int i = 0; i < slist_.size(); i++) {
                            if (slist_.get(i).equals(datas.get(position).getNew_test_point_id().get(0))) {
                                point.setTextColor(Color.RED);
                            }
                        }
                    }
                }
            }else{
                point.setText("暂无");
            }


            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return datas.size();
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void refreshDatas(List<ReadMainAnswer> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * Lists the options of one question. A tap marks it selected, records a graded
     * ReadSubmitAnswer in the database, and after a delay moves on to the next question, the next
     * passage or the answer card.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        private ViewPager sub_mp;
        private WebView webView;
        private String pointid;
        private int p_num;
        /**
         * pointid is the question's first new_test_point_id and is copied into every answer this
         * adapter records.
         */
        public MyAnswerAdaper(List<ReadSelectedAnswer> items, Context context, WebView webView, ViewPager sub_mp,String pointid) {
            super(context, items);
            this.sub_mp = sub_mp;
            this.webView = webView;
            this.pointid=pointid;
        }
        public MyAnswerAdaper(List<ReadSelectedAnswer> items, Context context, WebView webView, ViewPager sub_mp,String pointid,int p_num) {
            super(context, items);
            this.sub_mp = sub_mp;
            this.webView = webView;
            this.pointid=pointid;
            this.p_num=p_num;
        }

        private HashMap<Integer, Boolean> isSelected;
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                // The row position is kept in the tag so the click listener reads the row's
                // current position even after the view has been recycled for another row.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id());

            if (((ReadSelectedAnswer) datas.get(position)).getItem_format().equals("3")) {//重新排列
                viewholder.tv_name.setVisibility(View.GONE);
            } else {
                viewholder.tv_name.setText(((ReadSelectedAnswer) datas.get(position)).getOption_info());
                viewholder.tv_name.setVisibility(View.VISIBLE);
            }
            // "1" draws the filled selected style and "0" the outlined one; any other value keeps
            // whatever style the recycled view had.
            if (((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            } else if (((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }
            final Viewholder finalViewholder = viewholder;
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every option is cleared before the toggle, so the tapped option always ends
                    // up "1" and the others "0", making the list single-choice.
                    for (int i = 0; i < datas.size(); i++) {
                        ((ReadSelectedAnswer) datas.get(i)).setIf_selected("0");
                    }
                    int position = (int) finalViewholder.tv_name.getTag();
                    ReadSelectedAnswer wrapper = (ReadSelectedAnswer) datas.get(position);
                    if (wrapper.getIf_selected().equals("0")) {
                        wrapper.setIf_selected("1");
                    } else {
                        wrapper.setIf_selected("0");
                    }
                    // The answer row is built from the tapped option; passage_id is vp_num at tap
                    // time, and the row is graded by comparing the key with the chosen option id.
                    ReadSubmitAnswer readSubmitAnswer = new ReadSubmitAnswer();
                    readSubmitAnswer.setPassage_id(vp_num);
                    readSubmitAnswer.setParent_id(wrapper.getParent_id());
                    readSubmitAnswer.setItemanswer(wrapper.getKeys());
                    readSubmitAnswer.setItem_id(wrapper.getItem_id());
                    readSubmitAnswer.setItemsubtype(wrapper.getItemsubtype());
                    readSubmitAnswer.setSubpointid(wrapper.getSubpointid());
                    if (wrapper.getKeys().equals(wrapper.getOption_id())) {
                        readSubmitAnswer.setRight("1");
                        num++;
                    } else {
                        readSubmitAnswer.setRight("0");
                    }
                    readSubmitAnswer.setAnswer(wrapper.getOption_id());
                    readSubmitAnswer.setPointid(pointid);
                    readSubmitAnswer.setItem_format(wrapper.getItem_format());
                    datas.set(position, wrapper);
                    //先记录到本地 ， 再返回到该题下
                    if(wrapper.getItem_format().equals("1")){
                        // Deleting before saving keeps at most one answer row per question. The
                        // option rows are replaced with the current list so a rebuilt page
                        // restores this selection. Format "1" rows are keyed by item_id alone, the
                        // others by item_id and parent_id.
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class, "item_id", readSubmitAnswer.getItem_id());
                        LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class, "item_id", ((ReadSelectedAnswer) datas.get(position)).getItem_id());
                        LocalApplication.getInstance().dbHelper.saveAll(datas);
                    }else{
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class, "item_id", readSubmitAnswer.getItem_id(), "parent_id", readSubmitAnswer.getParent_id());
                        LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);
                        LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class, "item_id", ((ReadSelectedAnswer) datas.get(position)).getItem_id(), "parent_id", ((ReadSelectedAnswer) datas.get(position)).getParent_id());
                        LocalApplication.getInstance().dbHelper.saveAll(datas);
                    }
                    //如果是填空，设置答案再填空文本
                    if(wrapper.getItem_format().equals("8")){
                        // toJSONString turns the label into a quoted JavaScript string. Example:
                        // sub_vp_num 2 and info "cat" run setSelectOption(2,"3 cat"), relabelling
                        // the third blank.
                        String optionText = JSON.toJSONString((sub_vp_num + 1) + " " + wrapper.getOption_info());
                        webView.loadUrl("javascript:setSelectOption(" + sub_vp_num + "," + optionText + ")");
                    }
                    // 刷新
                    refreshDatas(datas);
                    // After 500 ms the view advances: to the next question, or to the next passage
                    // after the last question of a passage that is not the last, or to the answer
                    // card after the last question of the last passage. Example: with two passages
                    // of three questions, answering question 3 of passage 1 opens passage 2.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The count is read when the delay ends, from the passage current at
                            // that moment.
                            sub_vp_sum_num = readMainList.get(vp_num).getSon().size();
                            if (vp_num != vp_sum_num - 1) {
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                }else{
                                    main_vp.setCurrentItem(vp_num+1);
                                }
                            } else {
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else if (sub_vp_num == sub_vp_sum_num - 1) {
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
                ll=(LinearLayout)view.findViewById(R.id.ll);
            }
        }
    }

    // 隐藏答题卡，显示答题
    private void closeAnswerCard() {
        // Only the panels are swapped; the caller resets if_show_card.
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);

    }

    // 显示答题卡
    private void showAnswerCard() {
        // Rebuilds the card from the database: one entry per passage, one slot per question in
        // order, and a null slot where no answer is stored. Any null slot clears if_over. Example:
        // two passages of three questions with five answers give one null slot, so submitting
        // shows the unfinished toast.
        jiexi_tips.setVisibility(View.GONE);
        if_over=true;
        if_show_card = true;
        question_ll.setVisibility(View.GONE);
        answer_ll.setVisibility(View.VISIBLE);
        readSubmitAnswerCardList = new ArrayList<>();
        for(int i=0;i<readMainList.size();i++){
            ReadSubmitAnswerCard readSubmitAnswerCard=new ReadSubmitAnswerCard();
            readSubmitAnswerCard.setName("Passage "+(i+1));
            readSubmitAnswerCard.setParentid(readMainList.get(i).getParentid());
            List<ReadSubmitAnswer> readSubmitAnswers=new ArrayList<>();
            for(int j=0;j<readMainList.get(i).getSon().size();j++){
                // The lookup uses item_id alone for every format.
                ReadSubmitAnswer readSubmitAnswer=LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class, "item_id", readMainList.get(i).getSon().get(j).getItem_id());
                if (readSubmitAnswer == null) {
                    if_over = false;
                }
                readSubmitAnswers.add(readSubmitAnswer);
            }
            readSubmitAnswerCard.setReadSubmitAnswerList(readSubmitAnswers);
            readSubmitAnswerCardList.add(readSubmitAnswerCard);
        }
        if (readSubmitAnswerCardList.size() > 0) {
            listView.setAdapter(new MyItemAdaper(readSubmitAnswerCardList, this));
        }

    }

    /**
     * Request code that lets onActivityResult recognise results from AnswerCardActivity.
     */
    private static final int FROM_ANSWER_CARD = 1;

    // 答题卡页选中的篇章(pitem)和小题(sitem)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned pitem selects the passage and sitem the question inside it; both default to
        // 0 when absent.
        if (requestCode == FROM_ANSWER_CARD && resultCode == RESULT_OK) {
            main_vp.setCurrentItem(data.getIntExtra("pitem", 0));
            sub_mps[data.getIntExtra("pitem", 0)].setCurrentItem(data.getIntExtra("sitem", 0));
        }
    }
    @Override
    public void onBackPressed() {
        // The card after submission counts as the final screen and leaves the activity; the card
        // before submission goes back to the questions; with no card showing, back leaves the
        // activity.
        if (if_show_card) {
            if(if_show_submited){
                finish();
            }else{
                closeAnswerCard();
                if_show_card = false;
            }
        } else {
            finish();
        }
    }

    //答题卡的gridview
    class MyGridViewAdaper extends SimpleBaseAdapter {
        /**
         * Grid cell for one question on the unsubmitted card. An answered slot shows the chosen
         * option id filled; a null slot shows its question number outlined and clears if_over.
         */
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
                viewholder = (Viewholder) convertView.getTag();
            }
            if (datas.get(position) != null) {

                viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.item_text.setTextColor(Color.WHITE);
            } else {
                viewholder.item_text.setText((position + 1) + "");

                viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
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
    //答题卡的gridview
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter {
        /**
         * Grid cell for the graded card: answers with right "1" use the right style and all other
         * answers the error style. Null slots are not updated and keep whatever the recycled view
         * showed.
         */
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
                viewholder = (Viewholder) convertView.getTag();
            }
            if (datas.get(position) != null) {
                if (((ReadSubmitAnswer) datas.get(position)).getRight().equals("1")) {
                    viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else{
                    viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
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


    class MyItemAdaper extends SimpleBaseAdapter {
        /**
         * One card row per passage with a nested grid of its questions. Tapping a cell closes the
         * card and opens that passage and question.
         */
        public MyItemAdaper(List<ReadSubmitAnswerCard> items, Context context) {
            super(context, items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // pos is captured for the listener because the inner onItemClick has its own position
            // parameter, the question index.
            final int  pos = position;
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((ReadSubmitAnswerCard) datas.get(position)).getName());
            viewholder.gridview.setAdapter(new MyGridViewAdaper(((ReadSubmitAnswerCard) datas.get(position)).getReadSubmitAnswerList(), ReadMainActivity.this));

            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    closeAnswerCard();
                    if_show_card = false;
                    main_vp.setCurrentItem(pos);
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
                gridview=(GridView)view.findViewById(R.id.gridview);
            }
        }
    }

    class MyItemSelectedAdaper extends SimpleBaseAdapter {
        /**
         * Card row after submission. Tapping a cell copies each question's stored answer into
         * tra_answer, then opens ReadMainResultActivity at that passage and question.
         */
        public MyItemSelectedAdaper(List<ReadSubmitAnswerCard> items, Context context) {
            super(context, items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final  int  pos = position;
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.sub_name.setText(((ReadSubmitAnswerCard) datas.get(position)).getName());
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((ReadSubmitAnswerCard) datas.get(position)).getReadSubmitAnswerList(), ReadMainActivity.this));

            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if(readMainList!=null&&readMainList.size()>0){
                        int a = readMainList.size();
                        for(int i=0;i<a;i++){

                        if(readMainList.get(i).getSon().size()>0){
                            for(int j=0;j<readMainList.get(i).getSon().size();j++){

                                ReadMainAnswer readMainAnswer=readMainList.get(i).getSon().get(j);

                                // A null question returns from onItemClick itself, so the
                                // remaining answers are not copied and the result screen is not
                                // opened.
                                if(readMainAnswer==null){
                                    return;
                                }
                                String item_format =readMainAnswer.getItem_format();
                                if (item_format.equals("1")) {//选择
                                    //从本地查询答题情况进行回显
                                    ReadSubmitAnswer readSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class, "item_id", readMainAnswer.getItem_id());
                                    // Questions without a stored answer get an empty string, so
                                    // the result screen receives a value for every question of
                                    // formats "1", "3" and "8".
                                    readMainList.get(i).getSon().get(j).setTra_answer(readSubmitAnswer != null ? readSubmitAnswer.getAnswer() : "");
                                } else if (item_format.equals("3") || item_format.equals("8")) {//排序 完型
                                    //从本地查询答题情况进行回显
                                    ReadSubmitAnswer readSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class, "item_id", readMainAnswer.getItem_id(), "parent_id", readMainAnswer.getParent_id());
                                    readMainList.get(i).getSon().get(j).setTra_answer(readSubmitAnswer != null ? readSubmitAnswer.getAnswer() : "");
                                }
                            }
                        }

                    }
                }
                    //跳转到解析
                        Intent intent=new Intent(ReadMainActivity.this,ReadMainResultActivity.class);
                        Bundle bundle=new Bundle();
                        String datas;
                        // A result string stored through SharedUtils is preferred over the current
                        // list, unless it is still the placeholder written in onCreate.
                        if(!SharedUtils.getYDReasultBack(getApplicationContext()).equals("暂无信息")){
                            datas= SharedUtils.getYDReasultBack(getApplicationContext());
                        }else{
                            datas= JSON.toJSONString(readMainList);// 将存放答题卡的用户对象转换为对象字符串在页面间进行传递
                        }
                        bundle.putInt("pitem", pos);
                bundle.putInt("sitem",position);
              bundle.putString("datas",datas);
                intent.putExtras(bundle);//任务数据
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
                gridview=(GridView)view.findViewById(R.id.gridview);
            }
        }
    }

    /**
     * 请求网络，传回已完成部分 Function:submitRead
     *
     * @param readSubmit
     */
    void submitRead( ReadSubmit readSubmit) {

        // Signed like getReadList. The data parameter holds the ReadSubmit as JSON; with a null
        // argument only a toast is shown and the request is still sent without it.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "submitRead");
        params.addBodyParameter("fr", "1");
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", "" + date);
        String passwordCode = HttpUtils.MakeCode(r, date);
        params.addBodyParameter("passwordCode", passwordCode);
        if (readSubmit != null) {

            params.addBodyParameter("data", JSON.toJSONString(readSubmit));
        } else {
            ToastMaker.showShortToast("提交真题失败");
        }
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.reading-app.example/read.php?", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("-----提交阅读-----", JSON.parseObject(arg0.result).toString());
                        // flag -1 shows the server's err text; any other flag value is handled as
                        // a successful submission.
                        if ((int) JSON.parseObject(arg0.result).get("flag") == -1) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // The card switches to graded cells, whose taps open the result screen
                            // instead of returning to the questions.
                            listView.setAdapter(new MyItemSelectedAdaper(readSubmitAnswerCardList, ReadMainActivity.this));
                            if_show_submited=true;
                            jiexi_tips.setVisibility(View.VISIBLE);
                            // Example: with sum_num 3, the first two successes show the next
                            // button, and the third shows the report button that opens
                            // ReadHomeActivity with come "1".
                            has_submit_num++;
                            if(has_submit_num==sum_num){
                                submit_tv.setVisibility(View.GONE);
                                report_tv.setVisibility(View.VISIBLE);
                                report_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent(ReadMainActivity.this, ReadHomeActivity.class);
                                        intent.putExtra("come","1");
                                        startActivity(intent);
                                    }
                                });
                            }else{
                                submit_tv.setVisibility(View.GONE);
                                next_tv.setVisibility(View.VISIBLE);
                                next_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Restores the submit button and question panel, then
                                        // loads the group at the new has_submit_num, which
                                        // restarts the clock and the page state.
                                        submit_tv.setVisibility(View.VISIBLE);
                                        next_tv.setVisibility(View.GONE);
                                        closeAnswerCard();
                                        initData(readParent.getResult().get(has_submit_num));
                                        if_show_submited=false;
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
}
