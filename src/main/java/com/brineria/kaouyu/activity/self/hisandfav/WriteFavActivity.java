/*
 * Shows one page of saved writing questions, one question per ViewPager page, and lets the user
 * move between server pages, answer each question once and add or remove favorites. onCreate
 * clears both local answer tables, reads the paging and filter extras, and parses the first page.
 * It then hands that page to initData, which resets per-page counters and arrow visibility and
 * installs a fresh WriteVPAdapter. The arrows go through submitAnswer, which moves pagenum first
 * and then calls getErrHistoryFavoriteItems; a failed or empty response rolls pagenum back to
 * loaded_pagenum. vp_num, the index of the visible question, is shared by the page listener, the
 * answer click handler and both favorite requests.
 */
package com.brineria.kaouyu.activity.self.hisandfav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.brineria.kaouyu.activity.write.WriteResultActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.cache.AsyncImageLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.WriteMain;
import com.brineria.kaouyu.entity.WriteParent;
import com.brineria.kaouyu.entity.WriteSelectedAnswer;
import com.brineria.kaouyu.entity.WriteSubmitAnswer;
import com.brineria.kaouyu.entity.WriteSubmitAnswerCard;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WriteFavActivity extends BaseActivity {
    /**
     * Questions of the loaded page, indexed by vp_num; initData replaces the whole list whenever a
     * new page arrives.
     */
    private List<WriteMain> writeMainList;//当前页的题目
    @ViewInject(R.id.left_iv)
    private ImageView left_iv;//上一页
    @ViewInject(R.id.right_iv)
    private ImageView right_iv;//下一页
    @ViewInject(R.id.fav_ll)//收藏
    private LinearLayout fav_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;//收藏
    /**
     * Set by onPageSelected and reset to 0 by initData. The favorite requests, the answer click
     * handler and the delayed auto-advance all read it to find the current question.
     */
    private Integer vp_num = 0;//左右滑动当前次数
    /**
     * Question count of the loaded page; a position equal to vp_sum_num - 1 is the last question.
     */
    private Integer vp_sum_num = 0;//左右滑动次数总和
    /*答题卡*/
    @ViewInject(R.id.listview)
    private ListView listView;
    /**
     * True only while a drag starts on the last question of the page; set in
     * onPageScrollStateChanged.
     */
    private Boolean canJump = false;
    private Integer mynum = 0;

    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;

    /**
     * Cleared by MyGridViewAdaper as soon as it renders an entry that has no item_id.
     */
    private Boolean if_over = true;//是否可提交
    /**
     * initData resets this to false, and onBackPressed reads it to choose between hiding the card
     * and finishing.
     */
    private Boolean if_show_card = false;//是否显示答题卡
    private int sum_num = 0;//总共多少题
    private int has_submit_num = 0;//已答多少题
    private boolean if_show_submited = false;//是否显示提交后的答案
    private List<WriteSubmitAnswer> writeSubmitAnswerList;//所有提交答案
    @ViewInject(R.id.report_tv)
    private TextView report_tv;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;

    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    private List<WriteSubmitAnswerCard> writeSubmitAnswerCardList;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;
    private WriteParent writeParent;

    private String item_type;
    private String unionid;
    /**
     * Mode from the extras: "0" hides the favorite button and filters requests by exe_time, "2"
     * shows it and filters by topskill. It must be present, because onCreate calls equals on it.
     */
    private String iserr;
    private String exe_time;
    private String topskill;
    /**
     * Page size from the extras; submitAnswer compares it with flag to decide whether a next page
     * can exist.
     */
    private Integer pagesize;
    /**
     * Starts as the "flag" extra, and each successful page response overwrites it with the
     * response's "flag" value.
     */
    private Integer flag;
    /**
     * Zero-based page to request. The arrows change it before the request is sent, so it runs
     * ahead of the screen until the response arrives.
     */
    private int pagenum = 0;
    /**
     * Page that is actually on screen; the failure and empty paths copy it back into pagenum.
     */
    private int loaded_pagenum = 0;//当前已加载的页
    /**
     * Total page count from the "c" extra; it is used only for the "n/total" label and the arrow
     * visibility.
     */
    private int pageCount;
    private String level;

    @Override
    protected void initParams() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_fav_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears both answer tables for a fresh session. WriteVPAdapter treats any stored
        // WriteSelectedAnswer row for an item as already answered, so rows left from an earlier
        // visit would show questions as answered.
        LocalApplication.getInstance().dbHelper.drop(WriteSubmitAnswer.class);
        LocalApplication.getInstance().dbHelper.drop(WriteSelectedAnswer.class);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String datas = bundle.getString("datas");
        iserr = bundle.getString("iserr");
        // iserr is a precondition: without the extra, the equals call below would fail with a
        // NullPointerException whether or not assertions are enabled.
        assert iserr != null;
        if(iserr.equals("0")){
           fav_ll.setVisibility(View.GONE);
        }else if(iserr.equals("2")){
            fav_ll.setVisibility(View.VISIBLE);
        }
        // Default icon is shoucang_2, the same image addToFavorite sets after a successful add.
        // onPageSelected only runs after a swipe, so the first question keeps this icon until the
        // user changes page.
        fav_iv.setImageResource(R.drawable.shoucang_2);
        item_type = bundle.getString("item_type");
        exe_time = bundle.getString("exe_time");
        topskill = bundle.getString("topskill");
        // Bundle.getInt returns 0 for a missing key, so absent paging extras become zero rather
        // than null.
        pagesize = bundle.getInt("pagesize");
        flag = bundle.getInt("flag");
        pageCount = bundle.getInt("c");

        // On a missing or empty payload only a toast is shown and writeMainList stays null; the
        // favorite click checks for that null.
        if (datas == null || datas.equals("")) {
            ToastMaker.showLongToast("数据错误！");
        } else {
            writeMainList = JSON.parseArray(datas, WriteMain.class);
            initData(writeMainList);
            next_tv.setText("更多");
        }
    }

    /**
     * Installs a page of questions and resets all per-page state. It is called by onCreate and by
     * a successful page response, and pagenum must already hold the page being shown.
     */
    private void initData(List<WriteMain> writeMains) {
        vp_num = 0;
        vp_sum_num = 0;
        // Records the page now on screen so later failed requests have a page to roll back to.
        loaded_pagenum = pagenum;
        if_show_card = false;
        writeSubmitAnswerList = new ArrayList<>();
        writeMainList = writeMains;
        vp_sum_num = writeMainList.size();
        // The label is one-based, for example pagenum 2 with pageCount 5 shows "3/5".
        int num = pagenum + 1;
        page_tv.setText(num + "/" + pageCount);
        // With pageCount 5: page 0 shows only the right arrow, pages 1 to 3 show both, and page 4
        // shows only the left. If pageCount is 0 or 1, page 0 shows no arrows.
        if (pagenum == 0) {//一页都没有或者只有第一页
            if (pageCount > 1) {//两页以上
                left_iv.setVisibility(View.GONE);
                right_iv.setVisibility(View.VISIBLE);
            } else {
                left_iv.setVisibility(View.GONE);
                right_iv.setVisibility(View.GONE);
            }
        } else if (pagenum < pageCount - 1 && pagenum > 0) {//正在看中间页
            left_iv.setVisibility(View.VISIBLE);
            right_iv.setVisibility(View.VISIBLE);
        } else {//正在看最后一页
            left_iv.setVisibility(View.VISIBLE);
            right_iv.setVisibility(View.GONE);
        }

        // A new adapter resets the pager to its first item, which matches vp_num having been set
        // to 0 above.
        main_vp.setAdapter(new WriteVPAdapter(WriteFavActivity.this, writeMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The label keeps the page number, not the question number, so it does not change
                // between questions of one page.
                vp_num = position;
                page_tv.setText((pagenum + 1) + "/" + pageCount);
                // Only mode "2" shows the favorite button. isFav "0" means not yet favorited
                // (shoucang_1); null or any other value keeps shoucang_2.
                if (iserr.equals("2")) {
                    String ifFav = writeMainList.get(position).getIsFav();
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                    if (ifFav != null && ifFav.equals("0")) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state, so canJump marks a drag that begins on
                // the final question.
                canJump = state == 1 && vp_num == vp_sum_num - 1;
            }

        });
    }

    @OnClick({R.id.left_iv, R.id.right_iv, R.id.cancel_ll, R.id.cancel_ll2, R.id.submit_tv, R.id.fav_ll})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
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
            case R.id.fav_ll://收藏
                if (writeMainList == null) {
                    break;
                }
                // Acts on the question currently visible, as tracked by vp_num.
                WriteMain writeMain = writeMainList.get(vp_num);
                // isFav "0" adds the item, and anything else, including null, removes it. The add
                // call sends "0" as item_order, the first new_test_point_id as topskill and
                // test_point as skill.
                if (writeMain.getIsFav() != null && writeMain.getIsFav().equals("0")) {//收藏
                    addToFavorite(writeMain.getItem_id(), "0", writeMain.getItem_type(), writeMain.getItem_subtype(), writeMain.getNew_test_point_id().get(0), writeMain.getTest_point());
                }else{
                    rmFromFavorite(writeMain.getItem_id(), "0", writeMain.getItem_type(), writeMain.getItem_subtype());
                }
                break;
        }
    }

    /**
     * Requests page pagenum for the current mode and item_type. On success it hands the questions
     * to initData, and on any failure or empty result it restores pagenum from loaded_pagenum. The
     * wait dialog shown here is dismissed on the failure path and on both response branches.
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
        // Only one filter is sent: exe_time for mode "0" or topskill for mode "2"; other modes
        // send neither.
        if (iserr.equals("0")) {
            requestParams.addBodyParameter("exe_time", exe_time);
        } else if (iserr.equals("2")) {
            requestParams.addBodyParameter("topskill", topskill);
        }

        // x is in 0 to 999. The r, date and passwordCode fields must all come from the same x and
        // y, because the code is derived from both by HttpUtils.MakeCode.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long y = System.currentTimeMillis();
        requestParams.addBodyParameter("date", y + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, y));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request leaves the screen unchanged, so pagenum goes back to the page
                // still shown.
                pagenum = loaded_pagenum;
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("getErrOrHistoryItems", responseInfo.result);
                // The response's flag replaces the field, so the next right-arrow press compares
                // this page's flag with pagesize.
                flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                Integer integer = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");
                // A flag below 1 means the server returned nothing for this page, so the old page
                // stays and pagenum is rolled back.
                if (flag < 1) {
                    pagenum = loaded_pagenum;
                    ToastMaker.showShortToast("没有更多了");
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // The page is accepted only when "data" exists, is not an empty JSON array,
                    // and item_type is "3"; otherwise pagenum is rolled back without a message.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]") && item_type.equals("3")) {
                        // This local list shadows the field; initData then assigns it to
                        // writeMainList.
                        List<WriteMain> writeMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), WriteMain.class);
                        if (writeMainList.size() > 0) {
                            initData(writeMainList);
                        } else {
                            pagenum = loaded_pagenum;
                            ToastMaker.showShortToast("no data find!");
                        }
                    } else {
                        pagenum = loaded_pagenum;
                    }
                }
            }

            // Progress is passed to the base callback unchanged.
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total,current,isUploading);
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (if_show_card) {//答题卡已经显示
            if (if_show_submited) {//答题卡已经提交
                finish();
            } else {//答题卡未提交
                if_show_card = false;
            }
        } else {//答题卡未显示
            finish();
        }
    }

    /**
     * Only moves between pages: "left" steps back when pagenum is above 0, and any other value
     * steps forward only when the last response was a full page.
     */
    void submitAnswer(String str) {
        if (str.equals("left")) {
            if (pagenum > 0) {
                pagenum--;
                getErrHistoryFavoriteItems();
            }
        } else {                     //  flag  页面返回数据条数    pagesize  页面传递过来的条数
            // Integer.equals compares values. For example, with pagesize 10, flag 10 requests the
            // next page, while flag 7 means the last page was short and nothing happens.
            if (flag.equals(pagesize)) {
                pagenum++;
                getErrHistoryFavoriteItems();
            }
        }
    }

    /**
     * Answer-card list in which each row is a named section with a grid of WriteSubmitAnswer
     * entries. Tapping a cell treats that entry's passage_id as a pager index and jumps to it.
     */
    class MyItemAdaper extends SimpleBaseAdapter {

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View itemView) {
                sub_name = (TextView) itemView.findViewById(R.id.sub_name);
                gridview = (GridView) itemView.findViewById(R.id.gridview);
            }
        }

        public MyItemAdaper(List<WriteSubmitAnswerCard> list, Context context) {
            super(context, list);
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            final Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_answer_card, viewGroup, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (Viewholder) view.getTag();
            }
            // SimpleBaseAdapter is used raw here, so each datas entry is cast to
            // WriteSubmitAnswerCard.
            viewholder.sub_name.setText(((WriteSubmitAnswerCard) (datas.get(pos))).getName());
            viewholder.gridview.setAdapter(new MyGridViewAdaper(((WriteSubmitAnswerCard) datas.get(pos)).getWriteSubmitAnswerList(), WriteFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    main_vp.setCurrentItem((((WriteSubmitAnswerCard) datas.get(pos)).getWriteSubmitAnswerList().get(i)).getPassage_id());
                }
            });
            return view;
        }


    }

    /**
     * Same section layout as MyItemSelectedAdaper's sibling above, but its cells use the
     * right/wrong grid. Tapping a cell opens WriteResultActivity at that entry's passage_id.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter {

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View itemView) {
                sub_name = (TextView) itemView.findViewById(R.id.sub_name);
                gridview = (GridView) itemView.findViewById(R.id.gridview);
            }
        }

        public MyItemSelectedAdaper(List<WriteSubmitAnswerCard> list, Context context) {
            super(context, list);
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            final Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_answer_card, viewGroup, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (Viewholder) view.getTag();
            }
            viewholder.sub_name.setText(((WriteSubmitAnswerCard) (datas.get(pos))).getName());
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((WriteSubmitAnswerCard) datas.get(pos)).getWriteSubmitAnswerList(), WriteFavActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Copies each question's stored answer into tra_answer before the list is
                    // serialized for the result screen.
                    if (writeMainList != null && writeMainList.size() > 0) {
                        for (int j = 0; j < writeMainList.size(); j++) {
                            WriteMain writeMain = writeMainList.get(j);
                            // A null question aborts the whole tap, so the result screen is not
                            // opened.
                            if (writeMain == null) {
                                return;
                            }
                            // Looks up the single stored WriteSubmitAnswer for the item, keyed by
                            // item_id.
                            WriteSubmitAnswer writeSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(WriteSubmitAnswer.class, "item_id", writeMain.getItem_id());
                            writeMainList.get(j).setTra_answer(writeSubmitAnswer.getAnswer());
                        }
                    }
                    Intent intent = new Intent(WriteFavActivity.this, WriteResultActivity.class);
                    Bundle bundle = new Bundle();
                    // pitem is the entry's passage_id, which MyAnswerAdaper set from vp_num, so it
                    // indexes the serialized list.
                    bundle.putInt("pitem", ((WriteSubmitAnswerCard) datas.get(pos)).getWriteSubmitAnswerList().get(i).getPassage_id());
                    String data = JSON.toJSONString(writeMainList);
                    bundle.putString("datas", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Grid cell for one answer-card entry. Entries with an item_id are submitted and show the
     * chosen answer on the filled style; others show their one-based number and clear if_over.
     */
    class MyGridViewAdaper extends SimpleBaseAdapter<WriteSubmitAnswer> {

        class Viewholder {
            public TextView item_text;

            public Viewholder(View itemView) {
                item_text = (TextView) itemView.findViewById(R.id.item_text);
            }
        }

        public MyGridViewAdaper(List<WriteSubmitAnswer> list, Context context) {
            super(context, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.answer_card_grid_item, viewGroup, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (Viewholder) view.getTag();
            }
            // A null entry leaves the recycled cell exactly as it was last bound.
            if (datas.get(i) == null) {//没有提交
            } else {
                if (datas.get(i).getItem_id() != null) {//已经提交
                    viewholder.item_text.setText((datas.get(i).getAnswer()) + "");
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {//没有提交
                    // The number is one-based, for example passage_id 0 is shown as "1".
                    viewholder.item_text.setText((datas.get(i).getPassage_id() + 1) + "");
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                    viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                    if_over = false;
                }
            }
            return view;
        }


    }

    /**
     * Grid cell after submission: right "1" uses the right style and any other value uses the
     * error style, both showing the chosen answer.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter<WriteSubmitAnswer> {

        class Viewholder {
            public TextView item_text;

            public Viewholder(View itemView) {
                item_text = (TextView) itemView.findViewById(R.id.item_text);
            }
        }

        public MyGridViewSelectedAdaper(List<WriteSubmitAnswer> list, Context context) {
            super(context, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.answer_card_grid_item, viewGroup, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (Viewholder) view.getTag();
            }
            if (datas.get(i) == null) {//没有提交
            } else {
                if (datas.get(i).getRight().equals("1")) {//答案正确
                    viewholder.item_text.setText((datas.get(i).getAnswer()) + "");
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {//答案错误
                    viewholder.item_text.setText((datas.get(i).getAnswer()) + "");
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }
            }
            return view;
        }


    }

    /**
     * Builds one pager page per WriteMain, including its stem, image, test point, option list and
     * hidden analysis area.
     */
    class WriteVPAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        private List<WriteMain> datas;
        private Context context;

        public WriteVPAdapter(Context context, List<WriteMain> readMains) {
            datas = readMains;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }


        /**
         * Replaces the list and asks the pager to rebuild its pages.
         */
        public void refreshDatas(List<WriteMain> list) {
            datas = list;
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
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
            // keeping cached views.
            return POSITION_NONE;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent; the page is attached by container.addView before it is
            // returned.
            View layout = layoutInflater.inflate(R.layout.item_write_main_result, null);

            TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);
            item_subtype_name.setText(datas.get(position).getItem_subtype_name());

            ImageView stem_image = (ImageView) layout.findViewById(R.id.stem_image);
            // The stem image is loaded only for a non-empty file name, which is appended to a
            // fixed image base address; otherwise the view is hidden.
            if (datas.get(position).getStem_image() != null && datas.get(position).getStem_image().length() > 0) {
                AsyncImageLoader.getInstance(getApplicationContext()).loadBitmaps(null, stem_image, "http://img.quizapp.example/item/image/" + datas.get(position).getStem_image());
                stem_image.setVisibility(View.VISIBLE);
            } else {
                stem_image.setVisibility(View.GONE);
            }

            TextView point = (TextView) layout.findViewById(R.id.point);
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().size() > 0) {
                // Only the first test point name is shown.
                point.setText((CharSequence) datas.get(position).getTest_point_name().get(0));
            }
            TextView direction = (TextView) layout.findViewById(R.id.direction);
            if (datas.get(position).getDirection() != null) {
                // Direction is numbered from the page position, for example position 0 gives "1.
                // ".
                direction.setText((position + 1) + ". " + datas.get(position).getDirection());
            }

            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            stem_text.setText(datas.get(position).getStem_text());
            //解析的相关
            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll);
            // The analysis area starts hidden; MyAnswerAdaper shows it once the question has been
            // answered.
            ll.setVisibility(View.GONE);
            TextView keys = (TextView) layout.findViewById(R.id.keys);
            TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
            TextView feedback = (TextView) layout.findViewById(R.id.feedback);
            if (datas.get(position).getFeedback() != null) {
                feedback.setText(datas.get(position).getFeedback());
            } else {
                feedback.setText("暂无，紧张核对中");
            }
            // Stored selected-answer rows mean the question was answered earlier in this session,
            // so they are shown with if_show_jx true and the options locked as saved.
            List<WriteSelectedAnswer> writeSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(WriteSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
            if (writeSelectedAnswerList != null && writeSelectedAnswerList.size() > 0) {
                listView.setAdapter(new MyAnswerAdaper(writeSelectedAnswerList, WriteFavActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0), true, ll, keys, tra_answer));
            } else {
                // option_list is split on "|", and only the even-indexed pieces are options. Fewer
                // than two pieces leaves the option list without an adapter.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<WriteSelectedAnswer> writeAnswers = new ArrayList<>();
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0) {
                            // Empty option pieces are skipped and produce no row.
                            if (answer[j] == null || answer[j].equals("")) {
                                continue;
                            }
                            WriteSelectedAnswer rsa = new WriteSelectedAnswer();
                            rsa.setItem_id(datas.get(position).getItem_id());
                            rsa.setKeys(datas.get(position).getKeys());
                            rsa.setSubpointid(datas.get(position).getTest_point());
                            rsa.setItemsubtype(datas.get(position).getItem_subtype());
                            String op;
                            // A piece starting with a blank has its id at index 1 and text from
                            // index 3, for example " B.bar" gives id "B" and text "bar"; otherwise
                            // "A.foo" gives "A" and "foo". Each used piece therefore needs at
                            // least two characters, or three with a leading blank.
                            if (answer[j].substring(0, 1).trim().equals("")) {
                                rsa.setOption_id(answer[j].substring(1, 2));
                                op = answer[j].substring(3, answer[j].length());
                            } else {
                                rsa.setOption_id(answer[j].substring(0, 1));
                                op = answer[j].substring(2, answer[j].length());
                            }
                            // For subtype "3", spaces are removed and digits 1 to 9 become circled
                            // numbers. A "0" right after a "1" turns the last circled one into
                            // circled ten, and other characters are dropped; for example "1 3 10"
                            // gives circled one, three, ten.
                            if (datas.get(position).getItem_subtype().equals("3")) {//数字转成带圈序号
                                String op2 = op.replaceAll(" ", "");
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < op2.length(); i++) {
                                    if (op2.substring(i, i + 1).equals("1")) {
                                        sb.append("\u2460");
                                    } else if (op2.substring(i, i + 1).equals("2")) {
                                        sb.append("\u2461");
                                    } else if (op2.substring(i, i + 1).equals("3")) {
                                        sb.append("\u2462");
                                    } else if (op2.substring(i, i + 1).equals("4")) {
                                        sb.append("\u2463");
                                    } else if (op2.substring(i, i + 1).equals("5")) {
                                        sb.append("\u2464");
                                    } else if (op2.substring(i, i + 1).equals("6")) {
                                        sb.append("\u2465");
                                    } else if (op2.substring(i, i + 1).equals("7")) {
                                        sb.append("\u2466");
                                    } else if (op2.substring(i, i + 1).equals("8")) {
                                        sb.append("\u2467");
                                    } else if (op2.substring(i, i + 1).equals("9")) {
                                        sb.append("\u2468");
                                    } else if (op2.substring(i, i + 1).equals("0") && i > 0 && op2.substring(i - 1, i).equals("1")) {
                                        sb.setCharAt(sb.length() - 1, '\u2469');
                                    }
                                }
                                rsa.setOption_info(sb.toString());
                            } else {
                                rsa.setOption_info(op);
                            }
                            // New option rows start unselected, not right and still tappable.
                            rsa.setIf_right("0");
                            rsa.setIf_selected("0");
                            rsa.setItem_format(datas.get(position).getItem_format());
                            rsa.setIf_can_oper(true);
                            writeAnswers.add(rsa);
                        }
                    }
                    listView.setAdapter(new MyAnswerAdaper(writeAnswers, WriteFavActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0), false, ll, keys, tra_answer));
                }
            }
            container.addView(layout);
            return layout;
        }


    }

    /**
     * Option list for one question. if_show_jx marks the question as answered, which colors the
     * key as right, fills tra_answer and shows the analysis. The first tap on an option records
     * the answer and locks every option.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter<WriteSelectedAnswer> {

        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout ll;

            public Viewholder(View itemView) {
                rb = (RadioButton) itemView.findViewById(R.id.rb);
                tv_name = (TextView) itemView.findViewById(R.id.t2);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
            }
        }

        private String item_subtype;
        private String item_subtype_name;
        private String point_id;
        private boolean if_show_jx;
        private LinearLayout ll;
        private TextView keys;
        private TextView tra_answer;
        private HashMap<Integer, Boolean> isSelected;

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;

        }

        public MyAnswerAdaper(List<WriteSelectedAnswer> list, Context context, String item_subtype, String item_subtype_name, String point_id, Boolean if_show_jx, LinearLayout ll, TextView keys, TextView tra_answer) {
            super(context, list);
            this.item_subtype = item_subtype;
            this.item_subtype_name = item_subtype_name;
            this.point_id = point_id;
            this.ll = ll;
            this.keys = keys;
            this.tra_answer = tra_answer;
            this.if_show_jx = if_show_jx;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_read_answer, viewGroup, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
                // The row's current position is kept in a tag because rows are recycled, so the
                // click handler reads the position that is bound now.
                viewholder.tv_name.setTag(i);

            } else {
                viewholder = (Viewholder) view.getTag();
                viewholder.tv_name.setTag(i);
            }
            viewholder.rb.setText(datas.get(i).getOption_id());
            viewholder.tv_name.setText(datas.get(i).getOption_info().trim());
            WriteSelectedAnswer wsa = datas.get(i);
            // Selected options are drawn as right when option_id equals keys and as error
            // otherwise; after answering, tra_answer shows the chosen option.
            if (wsa.getIf_selected().equals("1")) {//被选中
                if (wsa.getOption_id().equals(wsa.getKeys())) {//选中且正确
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {//选中但不正确
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
                if (if_show_jx) {
                    tra_answer.setText(wsa.getOption_id());
                }
            } else if (wsa.getIf_selected().equals("0")) {//未被选中
                // Once answered, the unselected key option is also drawn as right, so the correct
                // answer stays visible.
                if (if_show_jx) {//已提交
                    if (wsa.getOption_id().equals(wsa.getKeys())) {//未选中但正确
                        viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                        viewholder.rb.setTextColor(Color.WHITE);
                    } else {//未选中且不正确
                        viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                        viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
                    }
                } else {//尚可修改
                    viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                    viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
                }
            }
            // Shows the analysis area with the key text whenever any row is bound in the answered
            // state.
            if (if_show_jx) {//显示解析
                ll.setVisibility(View.VISIBLE);
                keys.setText(wsa.getKeys());
            }
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) viewholder.tv_name.getTag();
                    WriteSelectedAnswer writeSelectedAnswer = datas.get(pos);
                    // Only the first tap counts, because it clears if_can_oper on every option,
                    // which makes each question answerable once.
                    if (writeSelectedAnswer.getIf_can_oper()) {//当前可操作
                        for (int i = 0; i < datas.size(); i++) {
                            WriteSelectedAnswer writeSelectedAnswer2 = datas.get(i);
                            writeSelectedAnswer2.setIf_can_oper(false);
                            datas.set(i, writeSelectedAnswer2);
                        }
                        if (writeSelectedAnswer.getIf_selected().equals("0")) {//未被选中
                            writeSelectedAnswer.setIf_selected("1");
                        } else {//选中
                            writeSelectedAnswer.setIf_selected("0");
                        }
                        writeSelectedAnswer.setIf_can_oper(false);
                        WriteSubmitAnswer writeSubmitAnswer = new WriteSubmitAnswer();
                        // passage_id records the visible question index; answer-card taps later
                        // use it to reopen that question.
                        writeSubmitAnswer.setPassage_id(vp_num);
                        writeSubmitAnswer.setParent_id(writeSelectedAnswer.getParent_id());
                        writeSubmitAnswer.setItemanswer(writeSelectedAnswer.getKeys());
                        writeSubmitAnswer.setItem_id(writeSelectedAnswer.getItem_id());
                        writeSubmitAnswer.setPointid(point_id);
                        // The answer is right only when the chosen option_id equals keys exactly.
                        if (writeSelectedAnswer.getKeys().equals(writeSelectedAnswer.getOption_id())) {
                            writeSubmitAnswer.setRight("1");
                        } else {
                            writeSubmitAnswer.setRight("0");
                        }
                        writeSubmitAnswer.setAnswer(writeSelectedAnswer.getOption_id());
                        writeSubmitAnswer.setSubpointid(writeSelectedAnswer.getSubpointid());
                        writeSubmitAnswer.setItemsubtype(item_subtype);
                        writeSubmitAnswer.setItem_subtype_name(item_subtype_name);
                        writeSubmitAnswer.setItem_format(writeSelectedAnswer.getItem_format());
                        datas.set(pos, writeSelectedAnswer);
                        // Delete-then-save keeps one WriteSubmitAnswer per item_id, and the
                        // selected rows are rewritten so the page shows this answer when it is
                        // rebuilt.
                        LocalApplication.getInstance().dbHelper.deleteCriteria(WriteSubmitAnswer.class, "item_id", writeSubmitAnswer.getItem_id());
                        LocalApplication.getInstance().dbHelper.save(writeSubmitAnswer);
                        LocalApplication.getInstance().dbHelper.deleteCriteria(WriteSelectedAnswer.class, "item_id", datas.get(pos).getItem_id());
                        LocalApplication.getInstance().dbHelper.saveAll(datas);
                        // Rebinds the rows so the new colors and locked state are drawn.
                        refreshDatas(datas);
                        ll.setVisibility(View.VISIBLE);
                        if_show_jx = true;
                        //延时半秒跳到下一题
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (vp_num != vp_sum_num - 1) {//不是最后一题就跳到下一题
                                    main_vp.setCurrentItem(vp_num + 1);
                                }
                            }
                        }, 500);
                    }
                }
            });

            return view;
        }

    }

    /**
     * Adds the visible question to favorites. favMain is captured before the request, so a success
     * marks that question even if the user has swiped away, and the icon changes only if it is
     * still visible.
     */
    public void addToFavorite(String item_id, String item_order, String item_type, String item_subtype, String item_topskill, String item_skill){
        final WriteMain favMain = writeMainList.get(vp_num);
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
        Long y = System.currentTimeMillis();
        requestParams.addBodyParameter("date", y + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, y));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----addToFavorite-----", JSON.parseObject(responseInfo.result).toString());
                // This local flag shadows the field, so favorite responses never affect page
                // navigation.
                Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                // A flag of -1 shows the server's "err" text; any other value counts as success.
                if (flag == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    ToastMaker.showShortToast("收藏成功");
                    favMain.setIsFav("1");//1表示收藏
                    if (favMain == writeMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                }

            }
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total,current,isUploading);
            }
        });
    }

    /**
     * Removes the visible question from favorites, using the same capture and visibility check as
     * addToFavorite. No topskill or skill fields are sent.
     */
    public void rmFromFavorite(String item_id, String item_order, String item_type, String item_subtype){
        final WriteMain favMain = writeMainList.get(vp_num);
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
        Long y = System.currentTimeMillis();
        requestParams.addBodyParameter("date", y + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, y));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.quizapp.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----addToFavorite-----", JSON.parseObject(responseInfo.result).toString());
                Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                // As with adding, only a flag of -1 is treated as an error; success sets isFav to
                // "0" and the icon to shoucang_1.
                if (flag == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    ToastMaker.showShortToast("取消收藏成功");
                    favMain.setIsFav("0");//1表示收藏
                    if (favMain == writeMainList.get(vp_num)) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    }
                }

            }
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total,current,isUploading);
            }
        });
    }
}
