/*
 * Shows one server page of reading passages, passed in as a JSON extra, in nested pagers. Mode "0"
 * hides the favorite toggle and filters requests by exe_time; mode "2" shows it and filters by
 * topskill. Each outer page is a passage rendered as HTML in a WebView above an inner pager of its
 * sub-questions. The arrows reload the outer pager with another page from the server through
 * initData. Option clicks write ReadSelectedAnswer and ReadSubmitAnswer rows to dbHelper, and the
 * shared indices vp_num and sub_vp_num tell the favorite and answer code which passage and
 * sub-question are in view.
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
import com.brineria.kaouyu.entity.ReadSubmitAnswer;
import com.brineria.kaouyu.entity.ReadSubmitAnswerCard;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 阅读错题历史及收藏主界面
 */

public class ReadFavActivity extends BaseActivity {
    private static final int FROM_ANSWER_CARD = 0x001;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;
    /**
     * Outer pager with one page per passage of the current server page; its adapter is replaced on
     * every initData call.
     */
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    /**
     * Favorite toggle container; onCreate shows it for mode "2" and hides it for mode "0".
     */
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;

    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;

    /**
     * Passages of the page on screen; each ReadMain carries its sub-questions in getSon().
     * initData replaces it, and the favorite callbacks update isFav on its entries in place.
     */
    private List<ReadMain> readMainList;
    /**
     * Index of the visible passage, set in onPageSelected. The favorite click reads it, and each
     * recorded answer stores it as passage_id.
     */
    private Integer vp_num = 0;
    /**
     * Number of passages on the current page, used to detect the last passage.
     */
    private Integer vp_sum_num = 0;
    /**
     * Index of the visible sub-question inside the visible passage. The inner pager listener
     * writes it, and so does the outer onPageSelected, which reads the new passage's inner pager.
     */
    private Integer sub_vp_num = 0;
    private Integer sub_vp_sum_num = 0;
    /**
     * True only while the user is dragging the outer pager on its last passage;
     * onPageScrollStateChanged recomputes it on every state change.
     */
    private Boolean canJump = false;
    private Integer mynum = 0;
    /**
     * Starts true and is set to false by MyGridViewAdaper whenever it draws a card cell with no
     * recorded answer.
     */
    private Boolean if_over = true;
    /**
     * Read by onBackPressed to decide between finishing and only clearing the flag; initData
     * resets it to false.
     */
    private Boolean if_show_card = false;

    private int sum_num = 0;
    private int has_submit_num = 0;
    private List<ReadSubmitAnswer> readSubmitAnswerList;
    private List<ReadSubmitAnswerCard> readSubmitAnswerCardList;
    private boolean if_show_submited = false;
    /**
     * Inner pagers indexed by passage position, sized in initData and filled in
     * ReadVPAdapter.instantiateItem. An entry stays null until its passage page has been built.
     */
    private ViewPager[] sub_mps;
    /**
     * Mode string from the intent; it decides fav_ll visibility, which filter parameter is sent,
     * and whether favorite icons are updated on page change.
     */
    private String iserr;
    private String exe_time;
    private String topskill;
    private String item_type;
    private String unionid;
    /**
     * Zero-based server page being requested. submitAnswer moves it before the request, and a
     * failed or empty reply copies loaded_pagenum back into it.
     */
    private int pagenum = 0;
    /**
     * Last page number that actually replaced the pager contents; the rollback target for failed
     * or empty requests.
     */
    private int loaded_pagenum = 0;
    /**
     * Page size, first from the intent and then from each response. submitAnswer compares it with
     * flag to decide whether a next page may exist.
     */
    private Integer pagesize;

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.right_iv)
    private ImageView right_iv;
    @ViewInject(R.id.left_iv)
    private ImageView left_iv;

    /**
     * Total page count from the intent, shown as the denominator of page_tv and used to choose
     * which arrows are visible.
     */
    private int c;
    private String level;
    /**
     * Server flag, first from the intent and then overwritten by each page response; values below
     * 1 mean the requested page had no data.
     */
    private Integer flag;
    private ReadParent readParent;

    /**
     * Clears the local answer tables, reads the mode and paging extras, and builds the pagers from
     * the "datas" JSON array.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Dropping both tables means ReadSubVPAdapter's database lookups find nothing until the
        // user answers in this session, so every sub-question starts with a fresh, unanswered
        // option list.
        LocalApplication.getInstance().dbHelper.drop(ReadSubmitAnswer.class);
        LocalApplication.getInstance().dbHelper.drop(ReadSelectedAnswer.class);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        String datas=bundle.getString("datas");
        // Only the values "0" and "2" change fav_ll; any other value leaves its visibility as the
        // layout sets it. Later code calls iserr.equals, so the extra must be present.
        iserr=bundle.getString("iserr");
        assert iserr!=null;
        if(iserr.equals("0")){
            fav_ll.setVisibility(View.GONE);
        }else if(iserr.equals("2")){
            fav_ll.setVisibility(View.VISIBLE);
        }
        item_type=bundle.getString("item_type");
        exe_time=bundle.getString("exe_time");
        topskill=bundle.getString("topskill");
        // Bundle.getInt yields 0 for a missing key, so pagesize, flag and c all default to 0.
        pagesize=bundle.getInt("pagesize");
        flag=bundle.getInt("flag");
        c=bundle.getInt("c");
        // Every passage in the initial data is marked as favorited ("1"), so the favorite icon
        // starts in the favorited state until a toggle changes it.
        if(datas!=null&&!datas.equals("")){
            readMainList=JSON.parseArray(datas,ReadMain.class);
            for(int i=0;i<readMainList.size();i++){
                readMainList.get(i).setIsFav("1");
            }
            // pagenum is still 0 here, so the indicator reads "1/c" and the left arrow is hidden.
            initData(readMainList);
            next_tv.setText("更多");
        }else{
            // With missing or empty data, only a toast is shown and the pagers get no adapter.
            ToastMaker.showLongToast("数据错误！");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_fav_main;
    }

    @Override
    protected void initParams() {
        level = SharedUtils.getLevel(this);
    }

    /*
    初始化Viewpage数据
     */
    private void initData(List<ReadMain> readMains){
        // Called once from onCreate and again for every page loaded from the server, so all
        // per-page indices and the answer-card flag are reset before the new list is installed.
        vp_num = 0;
        vp_sum_num = 0;

        sub_vp_num = 0;
        sub_vp_sum_num = 0;

        if_show_card=false;

        readSubmitAnswerList=new ArrayList<>();

        readMainList=readMains;

        vp_sum_num = readMainList.size();

        // A fresh array drops references to the previous page's inner pagers; the slots are filled
        // again as ReadVPAdapter builds each passage.
        sub_mps=new ViewPager[vp_sum_num];

        // Arrow rule, traced for c = 3: pagenum 0 shows only the right arrow, pagenum 1 shows
        // both, pagenum 2 shows only the left arrow. With c of 1 or 0, the first branch hides both
        // arrows.
        page_tv.setText((pagenum+1)+"/"+c);
        if(pagenum==0){
            if(c>1){
                left_iv.setVisibility(View.GONE);
                right_iv.setVisibility(View.VISIBLE);
            }else{
                left_iv.setVisibility(View.GONE);
                right_iv.setVisibility(View.GONE);
            }
        }else if(pagenum<c-1&&pagenum>0){
            left_iv.setVisibility(View.VISIBLE);
            right_iv.setVisibility(View.VISIBLE);
        }else{
            left_iv.setVisibility(View.VISIBLE);
            right_iv.setVisibility(View.GONE);
        }
        // A new adapter on every load; together with the new sub_mps array, this makes the pager
        // rebuild all passage pages from readMainList.
        main_vp.setAdapter(new ReadVPAdapter(ReadFavActivity.this,readMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The newly shown passage's inner pager decides sub_vp_num, so the favorite click
                // and answer recording target its visible sub-question. If that pager has not been
                // built yet, the index falls back to 0.
                vp_num = position;
                sub_vp_num=sub_mps[position]!=null?sub_mps[position].getCurrentItem():0;
                // Swiping between passages does not change pagenum, so the indicator text stays
                // the same; it is refreshed here anyway.
                page_tv.setText((pagenum+1)+"/"+c);
                // Only mode "2" shows the favorite toggle. An isFav of "0" selects shoucang_1;
                // "1", null or anything else selects shoucang_2.
                if(iserr.equals("2")){
                    String isFav=readMainList.get(position).getIsFav();
                    if(isFav!=null&&isFav.equals("0")){
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    }else{
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state. Because == binds tighter than &, the flag
                // ends up as "dragging AND on the last passage". For example, with 5 passages the
                // flag is true while dragging on index 4 and false on index 3.
                canJump = false;
                switch (state) {
                    case 1:// 手势滑动中
                        canJump=true;
                        break;
                }

                // 判断是否到了最后一屏
                canJump = canJump & vp_num == vp_sum_num - 1;
            }
        });
        // onPageSelected is not called for the first page the pager shows, so the icon for passage
        // 0 is set here. This needs a non-empty list; the server path checks size > 0 before
        // calling initData.
        if(iserr.equals("2")){
            String isFav=readMainList.get(0).getIsFav();
            fav_iv.setImageResource(R.drawable.shoucang_2);
            if(isFav!=null&&isFav.equals("0")){
                fav_iv.setImageResource(R.drawable.shoucang_1);
            }
        }
    }
    /**
     * Left and right arrows page through server results via submitAnswer; cancel_ll closes the
     * screen; cancel_ll2 and submit_tv do nothing here.
     */
    @OnClick({R.id.left_iv,R.id.right_iv,R.id.cancel_ll,R.id.cancel_ll2,R.id.submit_tv,R.id.fav_ll})
    public void viewoOnClick(View v){
        switch (v.getId()){
            case R.id.left_iv:
                submitAnswer("left");
                break;
            case R.id.right_iv:
                submitAnswer("right");
                break;
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.cancel_ll2:
                break;
            case R.id.submit_tv:
                break;
            case R.id.fav_ll:
                // The favorite toggle is ignored when no data was loaded in onCreate.
                if(readMainList==null){
                    break;
                }
                // The request uses the passage's parentid together with the type and subtype of
                // the visible sub-question, so the passage's son list must hold an entry at
                // sub_vp_num. item_order is always sent as "0".
                ReadMain readMain=readMainList.get(vp_num);
                ReadMainAnswer readMainAnswer=readMain.getSon().get(sub_vp_num);
                if(readMain.getIsFav()!=null&&readMain.getIsFav().equals("0")){
                    // An isFav of "0" adds the favorite. Adding also sends the first
                    // new_test_point_id as topskill and test_point as skill.
                    addToFavorite(readMain.getParentid(),"0",readMainAnswer.getItem_type(),readMainAnswer.getItem_subtype(),readMainAnswer.getNew_test_point_id().get(0),readMainAnswer.getTest_point());
                }else{
                    //删除收藏
                    rmFromFavorite(readMain.getParentid(),"0",readMainAnswer.getItem_type(),readMainAnswer.getItem_subtype());
                }
                break;
        }
    }

    //获取收藏或者历史数据
    public void getErrHistoryFavoriteItems(){
        // Fetches page pagenum for the current mode and, on success, swaps it into the pagers. The
        // modal wait dialog stays up until either callback dismisses it.
        dialog = showWaitDialog("加载中", true,null);
        //获取个人信息
        unionid= SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams params=new RequestParams();
        params.addBodyParameter("unionid",unionid);
        params.addBodyParameter("func","getErrHistoryFavoriteItems");
        params.addBodyParameter("iserr",iserr);
        params.addBodyParameter("item_type",item_type);
        // pagenum has already been moved by submitAnswer, so this requests the target page rather
        // than the one on screen.
        params.addBodyParameter("pagenum",""+pagenum);

        // The mode decides the extra filter: exe_time for "0", topskill for "2", neither for other
        // values.
        if(iserr.equals("0")){
            params.addBodyParameter("exe_time",exe_time);
        }else if(iserr.equals("2")){
            params.addBodyParameter("topskill",topskill);
        }

        // All three requests in this class add the same trio: a random r from 0 to 999, the
        // current time in milliseconds, and a passwordCode computed from those two by
        // HttpUtils.MakeCode.
        int x=(int)(Math.random()*1000);
        params.addBodyParameter("r",""+x);
        Long time=System.currentTimeMillis();
        params.addBodyParameter("date",""+time);
        params.addBodyParameter("passwordCode",HttpUtils.MakeCode(x,time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizhub.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Restores the page number so the arrows and the indicator match the page still on
                // screen.
                pagenum=loaded_pagenum;
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("getErrOrHistoryItems",arg0.result);
                // The response's flag and pagesize overwrite the fields before any check; the next
                // submitAnswer("right") compares these new values.
                flag=(Integer)JSON.parseObject(arg0.result).get("flag");
                pagesize=(Integer)JSON.parseObject(arg0.result).get("pagesize");
                // A flag below 1 means the requested page is empty; the displayed page stays and
                // pagenum is rolled back.
                if(flag<1){
                    //没有更多了
                    pagenum=loaded_pagenum;
                    ToastMaker.showShortToast("没有更多了");
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                    //初始化setpager adater
                    if(JSON.parseObject(arg0.result).get("data")!=null&&!JSON.parseObject(arg0.result).get("data").toString().equals("[]")){
                        if(item_type.equals("2")){

                            // This local list shadows the field; initData assigns it to
                            // readMainList.
                            List<ReadMain> readMainList=JSON.parseArray(JSON.parseObject(arg0.result).get("data").toString(),ReadMain.class);
                            if(readMainList.size()>0){
                                // The page number is committed as loaded only when a non-empty
                                // page actually replaces the view.
                                loaded_pagenum=pagenum;
                                initData(readMainList);
                            }else{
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

    /**
     * super.onBackPressed is not called. With the answer card flag set and nothing submitted, Back
     * only clears the flag and stays on this screen; in every other case it finishes.
     */
    public void onBackPressed(){
        if(if_show_card){
            if(if_show_submited){
                finish();
            }else{
                if_show_card = false;
            }
        }else{
            finish();
        }
    }

    /**
     * Despite the name, this pages through server results. "left" goes back one page unless
     * already on page 0; any other argument goes forward only when flag equals pagesize.
     */
    void submitAnswer(String left){
        if(left.equals("left")){
            if(pagenum>0){
                pagenum--;
                getErrHistoryFavoriteItems();
            }
        }else{
            // flag and pagesize are Integer objects, so equals compares their values. For example,
            // pagesize 5 with flag 5 requests the next page, while flag 3 does nothing. Both
            // default to 0 when the intent lacks them, which also counts as equal.
            if(flag.equals(pagesize)){
                //当前页已满，可能还有下一页
                pagenum++;
                getErrHistoryFavoriteItems();
            }
        }
    }
    /**
     * Marks the visible passage as a favorite on the server. On flag 1, it sets isFav "1" on
     * readMainList[vp_num] and shows the shoucang_2 icon.
     */
    public void addToFavorite(String item_id,String item_order,String item_type,String item_subtype,String item_topskill,String item_skill){
        dialog = showWaitDialog("加载中", true,null);
        //获取个人信息
        unionid= SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams params=new RequestParams();
        params.addBodyParameter("unionid",unionid);
        params.addBodyParameter("func","addToFavorite");
        params.addBodyParameter("item_id",item_id);
        params.addBodyParameter("item_order",item_order);
        params.addBodyParameter("item_type",item_type);
        params.addBodyParameter("item_subtype",item_subtype);
        params.addBodyParameter("topskill",item_topskill);
        params.addBodyParameter("skill",item_skill);

        int x=(int)(Math.random()*1000);
        params.addBodyParameter("r",""+x);
        Long time=System.currentTimeMillis();
        params.addBodyParameter("date",""+time);
        params.addBodyParameter("passwordCode",HttpUtils.MakeCode(x,time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizhub.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("-----addToFavorite-----",arg0.result);
                // This local flag shadows the field, so favorite responses do not affect paging.
                Integer flag=(Integer)JSON.parseObject(arg0.result).get("flag");
                // Any flag other than exactly 1 is treated as failure, and the response's "err"
                // text is shown as a toast.
                if(flag!=1){
                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                    ToastMaker.showShortToast("收藏成功");
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                    readMainList.get(vp_num).setIsFav("1");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }
    /**
     * Removes the visible passage from favorites; item_order is sent as "0" by the caller.
     */
    public void rmFromFavorite(String item_id,String item_order,String item_type,String item_subtype){
        dialog = showWaitDialog("加载中", true,null);
        //获取个人信息
        unionid= SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams params=new RequestParams();
        params.addBodyParameter("unionid",unionid);
        params.addBodyParameter("func","rmFromFavorite");
        params.addBodyParameter("item_id",item_id);
        params.addBodyParameter("item_order",item_order);
        params.addBodyParameter("item_type",item_type);
        params.addBodyParameter("item_subtype",item_subtype);

        int x=(int)(Math.random()*1000);
        params.addBodyParameter("r",""+x);
        Long time=System.currentTimeMillis();
        params.addBodyParameter("date",""+time);
        params.addBodyParameter("passwordCode",HttpUtils.MakeCode(x,time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quizhub.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("-----addToFavorite-----", JSON.parseObject(arg0.result).toString());
                // Unlike addToFavorite, only a flag of -1 counts as failure; any other value marks
                // the passage isFav "0" and switches to the shoucang_1 icon.
                Integer flag=(Integer)JSON.parseObject(arg0.result).get("flag");
                if(flag==-1){
                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                    ToastMaker.showShortToast("取消收藏");
                    readMainList.get(vp_num).setIsFav("0");
                    fav_iv.setImageResource(R.drawable.shoucang_1);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }
    /**
     * 小题ViewPager适配器
     */
    class ReadSubVPAdapter extends PagerAdapter {

        /**
         * Sub-questions of a single passage, one inner page each.
         */
        private List<ReadMainAnswer> datas;
        private LayoutInflater layoutInflater;
        private Context context;
        /**
         * The WebView of the owning passage page, passed to each answer adapter so fill-in answers
         * can be written into the passage HTML.
         */
        private WebView webView;
        private ViewPager sub_mp;
        /**
         * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every inner
         * page from the new list.
         */
        public void refreshDatas(List<ReadMainAnswer> datas){
            this.datas = datas;
            notifyDataSetChanged();
        }

        public ReadSubVPAdapter(Context context,List<ReadMainAnswer>datas,WebView webView,ViewPager sub_mp){
            this.datas = datas;
            this.context = context;
            this.webView = webView;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its root view, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Builds one sub-question page in one of three layouts chosen by item_format ("1" list,
         * "3" grid, "8" grid). Saved answers from the database are restored when present;
         * otherwise fresh option rows are parsed from option_list. item_format must be one of
         * these three, because the shared header code below needs a layout.
         */
        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, final int position) {

            View layout = null;

            // Format "1" (choice) lists options in a ListView with their text.
            if(datas.get(position).getItem_format().equals("1")){   //选择题
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_xz, null);
                ListView listView = (ListView) layout.findViewById(R.id.listview);

                assert layout != null;
                final LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll);
                // The explanation block starts hidden; MyAnswerAdaper shows it once the
                // sub-question is answered.
                ll.setVisibility(View.GONE);
                final TextView keys = (TextView) layout.findViewById(R.id.keys);
                final TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                final TextView feedback = (TextView) layout.findViewById(R.id.feedback);
                // Without server feedback, a placeholder text is shown.
                if(datas.get(position).getFeedback()!=null){
                    feedback.setText(datas.get(position).getFeedback());
                }else{
                    feedback.setText("暂无，紧张核对中");
                }

                // Format "1" saved rows are looked up by item_id alone, the same key
                // MyAnswerAdaper uses when saving them. Finding rows means the sub-question was
                // answered earlier in this session, so the adapter starts in answered mode
                // (if_show_jx true).
                List<ReadSelectedAnswer> readSelectedAnswerList=LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class,"item_id",datas.get(position).getItem_id());
                if(readSelectedAnswerList!=null&&readSelectedAnswerList.size()>0){
                    listView.setAdapter(new MyAnswerAdaper(readSelectedAnswerList,ReadFavActivity.this,webView,sub_mp,datas.get(position).getNew_test_point_id().get(0), null,ll,true,keys,tra_answer));
                    // The ListView is sized to all its rows only on the restored branch.
                    AppUtils.setListViewHeightBasedOnChildren(listView); //修正listview中的滞留空白
                }else{
                    // option_list is split on "|", and only the non-empty even-indexed pieces
                    // become options. For "A.cat|x|B.dog|y", pieces 0 and 2 are kept. A single
                    // piece with no "|" builds no adapter, so the list stays empty.
                    String []answer=datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers=new ArrayList<>();
                    if(answer.length>1){
                        for(int j=0;j<answer.length;j++){
                            if(j%2==0&&answer[j]!=null&&!answer[j].equals("")){
                                ReadSelectedAnswer rsa=new ReadSelectedAnswer();
                                rsa.setItem_id(datas.get(position).getItem_id());
                                rsa.setKeys(datas.get(position).getKeys());
                                rsa.setSubpointid(datas.get(position).getTest_point());
                                rsa.setItemsubtype(datas.get(position).getItem_subtype());

                                // The option id is the first character, or the second when the
                                // first is blank. For "A.cat", the id is "A". Each kept piece must
                                // be at least two characters long.
                                if(answer[j].substring(0,1).trim().equals("")){
                                    rsa.setOption_id(answer[j].substring(1,2));
                                }else{
                                    rsa.setOption_id(answer[j].substring(0,1));
                                }
                                // The option text always starts at index 2, so "A.cat" gives
                                // "cat".
                                rsa.setOption_info(answer[j].substring(2,answer[j].length()));


                                // New rows start unselected, marked not right, and clickable; the
                                // first click in MyAnswerAdaper locks them all.
                                rsa.setIf_right("0");
                                rsa.setIf_selected("0");
                                rsa.setItem_format(datas.get(position).getItem_format());
                                rsa.setIf_can_oper(true);
                                readAnswers.add(rsa);
                            }
                        }
                        // Fresh options start with if_show_jx false, so no answer colouring or
                        // explanation is shown until a click.
                        listView.setAdapter(new MyAnswerAdaper(readAnswers,ReadFavActivity.this,webView,sub_mp,datas.get(position).getNew_test_point_id().get(0), null,ll,false,keys,tra_answer));
                    }
                }
            }else if(datas.get(position).getItem_format().equals("3")){
                // Format "3" uses a grid; MyAnswerAdaper hides the option text for this format and
                // shows only the id.
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_pp, null);
                GridView pp_gridview = (GridView) layout.findViewById(R.id.pp_gridview);
                assert layout != null;
                final LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll);
                ll.setVisibility(View.GONE);
                final TextView keys = (TextView) layout.findViewById(R.id.keys);
                final TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                final TextView feedback = (TextView) layout.findViewById(R.id.feedback);
                if(datas.get(position).getFeedback()!=null){
                    feedback.setText(datas.get(position).getFeedback());
                }else{
                    feedback.setText("暂无，紧张核对中");
                }

                // Formats "3" and "8" key saved rows by both item_id and parent_id, matching how
                // MyAnswerAdaper deletes and saves them.
                List<ReadSelectedAnswer> readSelectedAnswerList=LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class,"item_id",datas.get(position).getItem_id(),"parent_id",datas.get(position).getParent_id());
                if(readSelectedAnswerList!=null&&readSelectedAnswerList.size()>0){
                    Log.e("==position==",position+"------------"+readSelectedAnswerList.size());
                    pp_gridview.setAdapter(new MyAnswerAdaper(readSelectedAnswerList,ReadFavActivity.this,webView,sub_mp,datas.get(position).getNew_test_point_id().get(0), pp_gridview,ll,true,keys,tra_answer));
                }else{
                    String []answer=datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers=new ArrayList<>();
                    if(answer.length>1){
                        for(int j=0;j<answer.length;j++){
                            if(j%2==0&&answer[j]!=null&&!answer[j].equals("")){
                                ReadSelectedAnswer rsa=new ReadSelectedAnswer();
                                rsa.setParent_id(datas.get(position).getParent_id());
                                rsa.setItem_id(datas.get(position).getItem_id());
                                rsa.setSubpointid(datas.get(position).getTest_point());
                                rsa.setItemsubtype(datas.get(position).getItem_subtype());

                                // For formats "3" and "8", an empty key is replaced by "A" before
                                // being stored on each option; format "1" keeps the key as given.
                                if(datas.get(position).getKeys().equals("")){
                                    rsa.setKeys("A");
                                }else{
                                    rsa.setKeys(datas.get(position).getKeys());
                                }

                                rsa.setItem_format(datas.get(position).getItem_format());

                                // In this format, the whole piece is the option id.
                                rsa.setOption_id(answer[j]);


                                rsa.setIf_right("0");
                                rsa.setIf_selected("0");
                                rsa.setIf_can_oper(true);
                                readAnswers.add(rsa);
                            }
                        }
                        pp_gridview.setAdapter(new MyAnswerAdaper(readAnswers,ReadFavActivity.this,webView,sub_mp,datas.get(position).getNew_test_point_id().get(0), pp_gridview,ll,false,keys,tra_answer));
                    }
                }
            }else if(datas.get(position).getItem_format().equals("8")){
                // Format "8" (fill-in) pieces carry the id in parentheses. "(B)went" gives id "B"
                // and text "went", and " (B)went" gives the same because the parenthesis is at
                // index 1. A piece matching neither pattern keeps a null id and text.
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_tk, null);
                GridView tk_gridview = (GridView) layout.findViewById(R.id.tk_gridview);
                assert layout != null;
                final LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll);
                ll.setVisibility(View.GONE);
                final TextView keys = (TextView) layout.findViewById(R.id.keys);
                final TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                final TextView feedback = (TextView) layout.findViewById(R.id.feedback);
                if(datas.get(position).getFeedback()!=null){
                    feedback.setText(datas.get(position).getFeedback());
                }else{
                    feedback.setText("暂无，紧张核对中");
                }
                List<ReadSelectedAnswer> readSelectedAnswerList=LocalApplication.getInstance().dbHelper.searchList(ReadSelectedAnswer.class,"item_id",datas.get(position).getItem_id(),"parent_id",datas.get(position).getParent_id());
                if(readSelectedAnswerList!=null&&readSelectedAnswerList.size()>0){
                    Log.e("==position==",position+"------------"+readSelectedAnswerList.get(0).getOption_info());
                    tk_gridview.setAdapter(new MyAnswerAdaper(readSelectedAnswerList,ReadFavActivity.this,webView,sub_mp,datas.get(position).getNew_test_point_id().get(0), tk_gridview,ll,true,keys,tra_answer));
                }else{
                    String []answer=datas.get(position).getOption_list().split("\\|");
                    List<ReadSelectedAnswer> readAnswers=new ArrayList<>();
                    if(answer.length>1){
                        for(int j=0;j<answer.length;j++){
                            if(j%2==0&&answer[j]!=null&&!answer[j].equals("")){
                                ReadSelectedAnswer rsa=new ReadSelectedAnswer();
                                rsa.setParent_id(datas.get(position).getParent_id());
                                rsa.setItem_id(datas.get(position).getItem_id());
                                rsa.setSubpointid(datas.get(position).getTest_point());
                                rsa.setItemsubtype(datas.get(position).getItem_subtype());

                                if(datas.get(position).getKeys().equals("")){
                                    rsa.setKeys("A");
                                }else{
                                    rsa.setKeys(datas.get(position).getKeys());
                                }

                                rsa.setItem_format(datas.get(position).getItem_format());
                                if(answer[j].substring(0,1).equals("(")){
                                    rsa.setOption_id(answer[j].substring(1,2));
                                    rsa.setOption_info(answer[j].substring(3,answer[j].length()));
                                }else if(answer[j].substring(1,2).equals("(")){
                                    rsa.setOption_id(answer[j].substring(2,3));
                                    rsa.setOption_info(answer[j].substring(4,answer[j].length()));
                                }
                                rsa.setIf_right("0");
                                rsa.setIf_selected("0");
                                rsa.setIf_can_oper(true);
                                readAnswers.add(rsa);
                            }
                        }
                        // Logging the first built row requires at least one kept piece here.
                        Log.e("==position2==",position+"------------"+readAnswers.get(0).getOption_info());
                        tk_gridview.setAdapter(new MyAnswerAdaper(readAnswers,ReadFavActivity.this,webView,sub_mp,datas.get(position).getNew_test_point_id().get(0), tk_gridview,ll,false,keys,tra_answer));
                    }
                }
            }
            // Shared header for all three formats. For the third of five sub-questions, num_tv
            // shows "3" and sum_tv shows "/5".
            assert layout != null;
            TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            num_tv.setText(""+(position+1));
            sum_tv.setText("/"+datas.size());

            TextView point = (TextView) layout.findViewById(R.id.point);
            final TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            if(datas.get(position).getStem_text()!=null){
                stem_text.setText(datas.get(position).getStem_text());
            }
            // Only the first test point name is shown; without names the label says none is
            // available yet.
            if(datas.get(position).getTest_point_name()!=null){
                point.setText("考核点："+datas.get(position).getTest_point_name().get(0));
            }else{
                point.setText("考核点："+"暂无");
            }
            container.addView(layout);
            return layout;
        }

        /**
         * Returning POSITION_NONE makes the pager destroy and rebuild pages on every data change
         * instead of reusing them.
         */
        @Override
        public int getItemPosition(Object object)   {
            return POSITION_NONE;
        }
    }
    /**
     * 文章ViewPager适配器
     */
    class ReadVPAdapter extends PagerAdapter {

        /**
         * Passages of the page being shown; the same list object initData installs in
         * readMainList.
         */
        private List<ReadMain> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        /**
         * With POSITION_NONE in getItemPosition, this rebuilds every passage page.
         */
        public void refreshDatas(List<ReadMain> datas){
            this.datas = datas;
            notifyDataSetChanged();
        }

        public ReadVPAdapter(Context context,List<ReadMain>datas){
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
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
            container.removeView((View)object);
        }

        /**
         * Builds a passage page: it registers the page's inner pager in sub_mps, renders the
         * passage as HTML in a WebView with a JavaScript bridge, and formats the title. The
         * sub-question adapter shares this page's WebView and inner pager.
         */
        @Override
        @SuppressLint({"InflateParams", "AddJavascriptInterface"})
        public Object instantiateItem(ViewGroup container, final int position) {
            final View layout = layoutInflater.inflate(R.layout.activity_siding_drawer, null);
            final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.content);
            final WebView webView = (WebView) layout.findViewById(R.id.webview);

            // Returning true consumes long presses, so the WebView's own long-press handling does
            // not start.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            final SlidingDrawer slidingDrawer = (SlidingDrawer) layout.findViewById(R.id.drawer);
            // The drawer holding the sub-questions starts open; newHandler reopens it when the
            // bridge moves to a question.
            slidingDrawer.open();
            final ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            // The outer onPageSelected and the answer card read this slot to reach this passage's
            // inner pager.
            sub_mps[position]=sub_mp;

            // Keeps two sub-question pages on each side alive; pages further away are destroyed
            // and later rebuilt from the database.
            sub_mp.setOffscreenPageLimit(2);
            sub_mp.setAdapter(new ReadSubVPAdapter(context,datas.get(position).getSon(),webView,sub_mp));

            String item_format=datas.get(position).getItem_format();

            //初始化数据(html文本和js交互)
            WebSettings settings = webView.getSettings();

            // JavaScript is required by the bundled asset scripts, the inline functions in the
            // format "8" template, and the jsInterface bridge.
            settings.setJavaScriptEnabled(true);//激活JS

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            StringBuilder sb = new StringBuilder();

            // Formats "1" and "3" share one template: the passage text goes into #cont as raw
            // HTML, followed by the asset scripts that initialize on #page. Formats other than
            // "1", "3" and "8" leave the builder empty, so a blank page is loaded.
            if(item_format.equals("1")||item_format.equals("3")){
                //选择和片段的式子都是一样的；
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
                        "        }\n"+
                        "\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "<body >\n" +
                        "<div id=\"page\">\n" +
                        "\n" +
                        "    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">\n");

                sb.append(datas.get(position).getText());
                sb.append(" </div>" +
                        "</div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>\n" +
                        "<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>\n<script>\n" +
                        "  var huaci = new UyuHuaCi();\n" +
                        "  huaci.Init('#page');  " +
                        "\n" +
                        "</script>\n" +
                        "</body></html>");

            }else if(item_format.equals("8")){
                // Splitting on "___" turns each blank into a gap between pieces. For "I ___ home
                // ___ ." there are three pieces, and buttons are added after pieces 0 and 1.
                String []htmlcontents=datas.get(position).getText().split("___");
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
                        "        }\n"+
                        "\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "<body >\n" +
                        "<div id=\"page\">\n" +
                        "\n" +
                        "    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">\n");

                // 每个空白处插入一个可点击的按钮
                for(int i=0;i<htmlcontents.length;i++){
                    // Button ids are zero-based and their labels one-based. The first blank is id
                    // "0" with label "1", which matches the index that select(n) and
                    // setSelectOption(n, ...) use.
                    int num=i+1;

                    // No button follows the last piece, so n blanks give exactly n buttons.
                    if(i!=htmlcontents.length-1){
                        sb.append(htmlcontents[i])
                                .append("" +
                                        "<input id=\"")
                                .append(i)
                                .append("\"  type=\"button\" onfocus=\"ff(this);\" onblur=\"bb(this);\"  value=\"")
                                .append(num)
                                .append("\"  onclick=\"selectOption(this);\" /> ");
                    }else{
                        sb.append(htmlcontents[i]);
                    }
                }

                // The inline script defines the bridge-facing functions. On load it focuses the
                // first blank. ff and bb recolour a button on focus and blur. select(n) focuses
                // blank n and is called by the inner pager listener. selectOption sends a button
                // id to jsInterface.selectOp. setSelectOption(n, op) changes a button's label and
                // is called after a fill-in answer.
                sb.append(" </div>" +
                        "</div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>\n" +
                        "<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>\n<script>\n" +
                        "  var huaci = new UyuHuaCi();\n" +
                        "  huaci.Init('#page');  " +
                        "\n" +
                        "</script>\n" +
                        "</body>\n" +

                        "<script>\n" +
                        "    window.onload=init;\n" +
                        "    function init(){\n" +
                        "        var divs=document.getElementById(\"cont\");\n" +
                        "        var input=divs.getElementsByTagName(\"input\");\n" +
                        "            input[0].focus();\n }\n").append("\n" +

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
                        "}").append("function selectOption(inp){" +
                        "    jsInterface.selectOp(inp.id);" +
                        "}" +
                        "function setSelectOption(n,op){" +
                        "  var divs=document.getElementById(\"cont\");\n" +
                        "  var input=divs.getElementsByTagName(\"input\");\n" +
                        "  input[n].value=op;" +
                        "}" +
                        "</script>\n</html>\n");

            }
            settings.setDefaultTextEncodingName("utf-8"); //设置文本编码

            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load navigated URLs itself instead of
                    // handing them to another app.
                    return false;
                }

            });

            // The name "jsInterface" must match the calls in the page script. The bridge gets this
            // passage's inner pager, its drawer and newHandler, whose message format is described
            // at newHandler.
            webView.addJavascriptInterface(new AndroidHandleForJs(context,sub_mp,newHandler,slidingDrawer),"jsInterface");

            TextView passage = (TextView) layout.findViewById(R.id.passage);
            // Passage titles are numbered from 1 within the current server page.
            passage.setText("Passage "+(position+1));
            final TextView item_name = (TextView) layout.findViewById(R.id.item_name);

            StringBuilder sb2=new StringBuilder();

            // For names of at least 9 characters, the first 7 are kept, and characters 7–8 are
            // dropped when AppUtils.isNumeric accepts them. For example, "ABCDEFG12Title" becomes
            // "ABCDEFGTitle" and "ABCDEFGxyTitle" stays whole. Shorter names leave the layout's
            // text.
            if(datas.get(position).getItem_name()!=null&&!datas.get(position).getItem_name().equals("")&&datas.get(position).getItem_name().length()>=9){
                sb2.append(datas.get(position).getItem_name().substring(0,7));
                if(AppUtils.isNumeric(datas.get(position).getItem_name().substring(7,9))){
                    sb2.append(datas.get(position).getItem_name().substring(9,datas.get(position).getItem_name().length()));
                }else{
                    sb2.append(datas.get(position).getItem_name().substring(7,datas.get(position).getItem_name().length()));
                }
                item_name.setText(sb2.toString());
            }


            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Scrolls the passage back to the top; ScrollView clamps the negative y to 0.
                    scrollView.scrollTo(0, -100);
                    // The inner listener's position shadows the adapter's passage position; this
                    // is the sub-question index and is shared across the whole activity.
                    sub_vp_num = position;

                    // Focuses the matching blank button in the passage. select is defined only in
                    // the format "8" template, so for other formats the call finds no function.
                    webView.loadUrl("javascript:select("+sub_vp_num+")");
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch(state)
                    {
                        case 0:

                            break;
                        case 1:
                            break;
                    }

                }
            });

            // The view is attached before being returned, as PagerAdapter requires; destroyItem
            // removes it.
            container.addView(layout);

            return layout;
        }

        @Override
        public int getItemPosition(Object object)   {
            return POSITION_NONE;
        }
    }
    /**
     * 答题
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        /**
         * Held only through its getter and setter; getView reads selection state from each row's
         * if_selected instead.
         */
        private HashMap<Integer,Boolean> isSelected;
        private WebView webView;
        private ViewPager sub_mp;
        /**
         * First new_test_point_id of the sub-question, stored as pointid on every recorded answer.
         */
        private String pointid;
        /**
         * The GridView hosting the options for formats "3" and "8", null for format "1".
         */
        private View view;
        /**
         * Explanation block of the sub-question page, revealed once the question is answered.
         */
        private LinearLayout ll;
        /**
         * Answered mode: true for rows restored from the database, and set to true after the first
         * click. It drives the right and error colouring and the explanation display.
         */
        private boolean if_show_jx;
        /**
         * Text views in the explanation block; keys shows the correct key and tra_answer shows the
         * chosen option id.
         */
        private TextView keys;
        private TextView tra_answer;

        public MyAnswerAdaper(List<ReadSelectedAnswer> readAnswers, Context context, WebView webView, ViewPager sub_mp, String pointid,View view,LinearLayout ll,boolean if_show_jx,TextView keys,TextView tra_answer) {
            super(context, readAnswers);
            this.sub_mp=sub_mp;
            this.webView=webView;
            this.pointid=pointid;
            this.view=view;
            this.ll=ll;
            this.if_show_jx=if_show_jx;
            this.keys=keys;
            this.tra_answer=tra_answer;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            MyAnswerAdaper.this.isSelected = isSelected;
        }


        /**
         * Colours each option from its row state and attaches a click handler that records the
         * answer once per sub-question. The tag on tv_name holds the row's current position, so a
         * recycled view's handler reads the right row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer,parent,false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            }else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id());
            // Format "3" options show only their id; the text line is hidden.
            if(((ReadSelectedAnswer) datas.get(position)).getItem_format().equals("3")){
                viewholder.tv_name.setVisibility(View.GONE);
            }else{
                viewholder.tv_name.setText(((ReadSelectedAnswer) datas.get(position)).getOption_info());
                viewholder.tv_name.setVisibility(View.VISIBLE);
            }
            final ReadSelectedAnswer rsa=(ReadSelectedAnswer) datas.get(position);
            Log.e("rsa",""+rsa.getIf_selected());
            //如果选中答案，通过点击，showjx;
            if(rsa.getIf_selected().equals("1")){       //表示选中该答案
                // Colouring, traced for key "B" with "A" selected: the A row uses the error
                // drawable, the B row uses the right drawable because if_show_jx is set, and the
                // other rows stay unselected. Before answering, every row is unselected.
                if(rsa.getKeys().equals(rsa.getOption_id())){
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }else{
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
                if(if_show_jx){
                    Log.e("readfav",rsa.getOption_id()+"--"+rsa.getKeys());
                    // Only the selected row writes to these views, so they show the chosen option
                    // and the correct key.
                    tra_answer.setText(rsa.getOption_id());
                    keys.setText(rsa.getKeys());
                }

            }else if(rsa.getIf_selected().equals("0")){//表示未选中答案
                // For unselected rows, the correct option is highlighted only in answered mode.
                if(if_show_jx){
                    if(rsa.getKeys().equals(rsa.getOption_id())){
                        viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                        viewholder.rb.setTextColor(Color.WHITE);
                    }
                    else{
                        viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                        viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
                    }
                }else{
                    viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                    viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
                }
            }
            // The block is made visible on any bind in answered mode, so restored pages show it
            // without a click.
            if(if_show_jx){
                ll.setVisibility(View.VISIBLE);
            }
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos=(int)viewholder.tv_name.getTag();
                    final ReadSelectedAnswer readSelectedAnswer=(ReadSelectedAnswer) datas.get(pos);
                    // Every row is locked before the answer is recorded, and the locked rows are
                    // saved below, so a sub-question accepts one answer. Pages rebuilt from the
                    // database stay locked as well.
                    if(readSelectedAnswer.getIf_can_oper()){
                        // 作答后该题所有选项都不可再操作
                        for(int i=0;i<datas.size();i++){
                            ReadSelectedAnswer readSelectedAnswer2=(ReadSelectedAnswer) datas.get(i);
                            readSelectedAnswer2.setIf_can_oper(false);
                            datas.set(i,readSelectedAnswer2);
                        }

                        // On a fresh row, if_selected is "0", so the clicked option becomes
                        // selected.
                        if(readSelectedAnswer.getIf_selected().equals("0")){
                            readSelectedAnswer.setIf_selected("1");
                        }else{
                            readSelectedAnswer.setIf_selected("0");
                        }
                        readSelectedAnswer.setIf_can_oper(false);
                        ReadSubmitAnswer readSubmitAnswer=new ReadSubmitAnswer();
                        // vp_num is the visible passage at click time; the answer card and the
                        // result screen read it as passage_id.
                        readSubmitAnswer.setPassage_id(vp_num);
                        readSubmitAnswer.setParent_id(readSelectedAnswer.getParent_id());
                        readSubmitAnswer.setItemanswer(readSelectedAnswer.getKeys());
                        readSubmitAnswer.setItem_id(readSelectedAnswer.getItem_id());
                        readSubmitAnswer.setItemsubtype(readSelectedAnswer.getItemsubtype());
                        readSubmitAnswer.setSubpointid(readSelectedAnswer.getSubpointid());
                        //判断答案是不是正确
                        if(readSelectedAnswer.getKeys().equals(readSelectedAnswer.getOption_id())){
                            // Correctness is a plain string comparison of key and option id; for
                            // example, key "B" and option "B" gives right "1".
                            readSubmitAnswer.setRight("1");
                        }else{
                            readSubmitAnswer.setRight("0");
                        }
                        readSubmitAnswer.setAnswer(readSelectedAnswer.getOption_id());
                        readSubmitAnswer.setPointid(pointid);
                        readSubmitAnswer.setItem_format(readSelectedAnswer.getItem_format());
                        datas.set(pos,readSelectedAnswer);


                        // Format "1" saves and deletes by item_id alone; other formats add
                        // parent_id. These keys match the lookups in ReadSubVPAdapter. Deleting
                        // before saving keeps one submit row per sub-question and replaces the
                        // whole option list with the locked, updated rows.
                        if(readSelectedAnswer.getItem_format().equals("1")){
                            LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class,"item_id",readSubmitAnswer.getItem_id());
                            LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);
                            LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class,"item_id",((ReadSelectedAnswer) datas.get(pos)).getItem_id());
                            LocalApplication.getInstance().dbHelper.saveAll(datas);
                        }else{
                            LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class,"item_id",readSubmitAnswer.getItem_id(),"parent_id",readSubmitAnswer.getParent_id());
                            LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);
                            LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class,"item_id",((ReadSelectedAnswer) datas.get(pos)).getItem_id(),"parent_id",((ReadSelectedAnswer) datas.get(pos)).getParent_id());
                            LocalApplication.getInstance().dbHelper.saveAll(datas);
                        }

                        // For a fill-in question, the chosen text is written into blank sub_vp_num
                        // of the passage, labelled with its one-based number. For example,
                        // sub_vp_num 2 with "went" sets the third button to "3 went".
                        if(readSelectedAnswer.getItem_format().equals("8")){
                            // 转义后写入JS字符串字面量
                            String optionInfo=String.valueOf(readSelectedAnswer.getOption_info()).replace("\\","\\\\").replace("'","\\'");
                            // Backslashes are escaped before quotes so the backslashes added for
                            // quotes are not doubled; the text sits inside a single-quoted
                            // JavaScript string.
                            webView.loadUrl("javascript:setSelectOption("+String.valueOf(sub_vp_num)+",'"+(sub_vp_num+1)+" "+optionInfo+"')");


                        }

                        // Switching to answered mode and refreshing redraws every row with right
                        // and error colours and shows the explanation.
                        ll.setVisibility(View.VISIBLE);
                        if_show_jx=true;

                        refreshDatas(datas);
                        Log.e("refreshdata","refdafadfsadfasdasdfdasf");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, 500);
                    }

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
     * 答题
     */
    class MyAnswerAdaper2 extends SimpleBaseAdapter {
        /**
         * Selection state is read from each row's if_selected; this map is only exposed through
         * the accessors.
         */
        private HashMap<Integer,Boolean> isSelected;
        private WebView webView;
        private ViewPager sub_mp;
        public MyAnswerAdaper2(List<ReadSelectedAnswer> readAnswers, Context context, WebView webView, ViewPager sub_mp) {
            super(context, readAnswers);
            this.sub_mp=sub_mp;
            this.webView=webView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            MyAnswerAdaper2.this.isSelected = isSelected;
        }


        /**
         * Single-choice option list whose click replaces the previous selection and, after 500 ms,
         * moves to the next sub-question or the next passage.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer2,parent,false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            }else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id());


            final ReadSelectedAnswer rsa=(ReadSelectedAnswer) datas.get(position);
            if(rsa.getIf_selected().equals("1")){
                // Selected rows use the plain selected drawable, with no right or error colouring.
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            }else if(rsa.getIf_selected().equals("0")){
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }

            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row is cleared first, so the check below always sees "0" and the
                    // clicked row always ends up selected.
                    for(int i=0;i<datas.size();i++){
                        ReadSelectedAnswer readSelectedAnswer2=(ReadSelectedAnswer) datas.get(i);
                        readSelectedAnswer2.setIf_selected("0");
                    }
                    int pos=(int)viewholder.tv_name.getTag();
                    final ReadSelectedAnswer readSelectedAnswer=(ReadSelectedAnswer) datas.get(pos);
                    if(readSelectedAnswer.getIf_selected().equals("0")){
                        readSelectedAnswer.setIf_selected("1");
                    }else{
                        readSelectedAnswer.setIf_selected("0");
                    }
                    ReadSubmitAnswer readSubmitAnswer=new ReadSubmitAnswer();
                    readSubmitAnswer.setItemanswer(readSelectedAnswer.getKeys());
                    readSubmitAnswer.setPassage_id(vp_num);
                    readSubmitAnswer.setItem_id(readSelectedAnswer.getItem_id());
                    //判断答案是不是正确
                    if(readSelectedAnswer.getKeys().equals(readSelectedAnswer.getOption_id())){
                        // As in MyAnswerAdaper, correctness compares key and option id as strings.
                        readSubmitAnswer.setRight("1");
                    }else{
                        readSubmitAnswer.setRight("0");
                    }
                    readSubmitAnswer.setAnswer(readSelectedAnswer.getOption_id());
                    readSubmitAnswer.setPointid("55");
                    // One submit row per item_id: any earlier answer for this sub-question is
                    // deleted before the new one is saved.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSubmitAnswer.class,"item_id",readSubmitAnswer.getItem_id());
                    LocalApplication.getInstance().dbHelper.save(readSubmitAnswer);

                    datas.set(pos,readSelectedAnswer);
                    // The selected-answer rows are replaced as a whole list, matching the item_id
                    // lookup.
                    LocalApplication.getInstance().dbHelper.deleteCriteria(ReadSelectedAnswer.class,"item_id",((ReadSelectedAnswer) datas.get(pos)).getItem_id());
                    LocalApplication.getInstance().dbHelper.saveAll(datas);


                    refreshDatas(datas);
                    // 延时跳到下一小题，本篇最后一题则跳到下一篇
                    new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Trace with 3 passages: on passage 0 with 4 sub-questions, index 2 moves
                        // to sub-question 3, and index 3 moves the outer pager to passage 1. On
                        // the last passage, the last sub-question stays put.
                        sub_vp_sum_num =readMainList.get(vp_num).getSon().size();
                        if(vp_num !=vp_sum_num -1){
                            if(sub_vp_num <sub_vp_sum_num-1){
                                sub_mp.setCurrentItem(sub_vp_num +1);
                            }else{
                                main_vp.setCurrentItem(vp_num +1);
                            }
                        }else{
                            if(sub_vp_num <sub_vp_sum_num-1){
                                sub_mp.setCurrentItem(sub_vp_num +1);

                            }else if(sub_vp_num ==sub_vp_sum_num-1){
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
     * Message format used with the JavaScript bridge: what 0, obj a HashMap with "slidingDrawer"
     * (opened if closed, skipped if null) and "vp" (a ViewPager moved to arg1). Created during
     * activity construction, it handles messages on the main thread.
     */
    Handler newHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SlidingDrawer slidingDrawer = (SlidingDrawer)((HashMap)msg.obj).get("slidingDrawer");
                    if(slidingDrawer!=null){
                        if(!slidingDrawer.isOpened()){
                            slidingDrawer.open();
                        }
                    }

                    ((ViewPager)((HashMap)msg.obj).get("vp")).setCurrentItem(msg.arg1);
                    break;
            }
        }
    };
    /**
     * Same message format and handling as newHandler: open the drawer if closed, then move "vp" to
     * arg1.
     */
    Handler saveHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SlidingDrawer slidingDrawer = (SlidingDrawer)((HashMap)msg.obj).get("slidingDrawer");
                    if(slidingDrawer!=null){
                        if(!slidingDrawer.isOpened()){
                            slidingDrawer.open();
                        }
                    }

                    ((ViewPager)((HashMap)msg.obj).get("vp")).setCurrentItem(msg.arg1);
                    break;
            }
        }
    };
    /**
     * Same message format and handling as newHandler.
     */
    Handler htmlHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SlidingDrawer slidingDrawer = (SlidingDrawer)((HashMap)msg.obj).get("slidingDrawer");
                    if(slidingDrawer!=null){
                        if(!slidingDrawer.isOpened()){
                            slidingDrawer.open();
                        }
                    }

                    ((ViewPager)((HashMap)msg.obj).get("vp")).setCurrentItem(msg.arg1);
                    break;
            }
        }
    };
    /**
     * 答题卡列表Item数据
     */
    class MyItemAdaper  extends SimpleBaseAdapter {

        /**
         * Answer-card rows: each row is a named group with a grid of its ReadSubmitAnswer entries;
         * a row's position is treated as a passage index.
         */
        public MyItemAdaper(List<ReadSubmitAnswerCard> items, Context context) {
            super(context,items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos=position;
            final Viewholder viewholder;
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.item_answer_card,parent,false);
                viewholder=new Viewholder(convertView);
                convertView.setTag(viewholder);
            }
            else{
                viewholder=(Viewholder)convertView.getTag();
            }
            viewholder.sub_name.setText(((ReadSubmitAnswerCard) datas.get(position)).getName());

            // A new grid adapter is created on every bind, so the cells always reflect the row's
            // current list.
            viewholder.gridview.setAdapter(new MyGridViewAdaper(((ReadSubmitAnswerCard) datas.get(position)).getReadSubmitAnswerList(),ReadFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Jumps to passage pos, then to the clicked cell's sub-question. sub_mps[pos]
                    // must already hold that passage's inner pager.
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
                sub_name=(TextView)view.findViewById(R.id.sub_name);
                gridview=(GridView)view.findViewById(R.id.gridview);
            }
        }
    }
    //点击后跳到结果界面
    /**
     * 答题卡列表Item数据
     */
    class MyItemSelectedAdaper  extends SimpleBaseAdapter {

        /**
         * Answer-card rows for the reviewed state: clicking a cell copies stored answers onto the
         * passages and opens the result screen at that cell.
         */
        public MyItemSelectedAdaper(List<ReadSubmitAnswerCard> items, Context context) {
            super(context,items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos=position;
            final Viewholder viewholder;
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.item_answer_card,parent,false);
                viewholder=new Viewholder(convertView);
                convertView.setTag(viewholder);
            }
            else{
                viewholder=(Viewholder)convertView.getTag();
            }
            viewholder.sub_name.setText(((ReadSubmitAnswerCard) datas.get(position)).getName());

            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((ReadSubmitAnswerCard) datas.get(position)).getReadSubmitAnswerList(),ReadFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击，跳转到结果页面，从数据库中读取，然后通过parent.position值展现

                    //遍历readMainList，按item_id从数据库中取出作答结果，写入tra_answer
                    if(readMainList!=null&&readMainList.size()>0){
                        // Each sub-question's tra_answer is filled from its stored submit row,
                        // looked up with the same keys used when saving: item_id alone for format
                        // "1", plus parent_id for "3" and "8".
                        for (int i=0;i<readMainList.size();i++){
                            if(readMainList.get(i).getSon().size()>0){
                                for(int j=0;j<readMainList.get(i).getSon().size();j++){
                                    ReadMainAnswer readMainAnswer=readMainList.get(i).getSon().get(j);
                                    // A null sub-question ends the click handler before the result
                                    // screen is started.
                                    if(readMainAnswer==null){
                                        return ;
                                    }
                                    String item_format=readMainAnswer.getItem_format();
                                    if(item_format.equals("1")){//选择题,只按item_id查询
                                        ReadSubmitAnswer readSubmitAnswer=LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class,"item_id",readMainAnswer.getItem_id());
                                        readMainList.get(i).getSon().get(j).setTra_answer(readSubmitAnswer.getAnswer());
                                    }else if(item_format.equals("3")||item_format.equals("8")){
                                        ReadSubmitAnswer readSubmitAnswer=LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class,"item_id",readMainAnswer.getItem_id(),"parent_id",readMainAnswer.getParent_id());
                                        readMainList.get(i).getSon().get(j).setTra_answer(readSubmitAnswer.getAnswer());
                                    }

                                }
                            }
                        }
                    }
                    // The result screen receives the whole passage list as JSON plus the row index
                    // as "pitem" and the cell index as "sitem".
                    Intent intent=new Intent(ReadFavActivity.this, ReadMainResultActivity.class);
                    Bundle bundle=new Bundle();
                    String datas= JSON.toJSONString(readMainList);
                    bundle.putInt("pitem",pos);
                    bundle.putInt("sitem",position);

                    bundle.putString("datas",datas);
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
                sub_name=(TextView)view.findViewById(R.id.sub_name);
                gridview=(GridView)view.findViewById(R.id.gridview);
            }
        }
    }

    /**
     * 答题卡GridView Adapter
     */
    class MyGridViewAdaper extends SimpleBaseAdapter {

        /**
         * Answer-card cells: a recorded answer shows its chosen option on the selected drawable,
         * while a null entry shows its one-based number and clears if_over.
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

            if (datas.get(position) != null) {      //该已经做过的试题
                viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.item_text.setTextColor(Color.WHITE);
            } else {
                viewholder.item_text.setText((position+1)+"");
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

    /**
     * 答题卡GridView Adapter
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter {
        /**
         * Reviewed answer-card cells: each recorded answer shows its chosen option on the right or
         * error drawable, chosen by its right flag being "1"; null entries get no styling here.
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

            if (datas.get(position) != null) {      //该已经做过的试题
                // Only the exact string "1" counts as correct; any other value uses the error
                // drawable.
                if (((ReadSubmitAnswer) datas.get(position)).getRight().equals("1")) {     //答对与答错使用不同背景

                    viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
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

}
