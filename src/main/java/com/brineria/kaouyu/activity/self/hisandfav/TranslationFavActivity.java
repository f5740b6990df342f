/*
 * Shows translation questions from the user's history or favorites in a ViewPager, one question
 * per page, and lets the user answer each one, favorite or unfavorite it, and load other server
 * pages. The launching Intent supplies the first page as JSON plus filter values. Later pages come
 * from getErrHistoryFavoriteItems, whose result goes back through initData to rebuild the pager.
 * When an option is tapped, MyAnswerAdaper writes the answer to the local database, and
 * instantiateItem reads that data back when a page is recreated. The fields vp_num and pagenum are
 * shared by the pager listener, the favorite calls and the paging buttons.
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
import com.brineria.kaouyu.activity.translation.TranslationResultActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.TranslationMain;
import com.brineria.kaouyu.entity.TranslationParent;
import com.brineria.kaouyu.entity.TranslationSelectedAnswer;
import com.brineria.kaouyu.entity.TranslationSubmitAnswer;
import com.brineria.kaouyu.entity.TranslationSubmitAnswerCard;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TranslationFavActivity extends BaseActivity {
    @ViewInject(R.id.report_tv)
    private TextView report_tv;

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.answer_ll)
    private LinearLayout answer_ll;
    @ViewInject(R.id.question_ll)
    private LinearLayout question_ll;
    @ViewInject(R.id.answercard_ll)
    private LinearLayout answercard_ll;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.jiexi_tips)
    private TextView jiexi_tips;

    @ViewInject(R.id.left_iv)
    private ImageView left_iv;
    @ViewInject(R.id.right_iv)
    private ImageView right_iv;
    @ViewInject(R.id.next_tv)
    private TextView next_tv;
    /**
     * Index of the pager item on screen, read by the favorite handlers and the auto-advance after
     * an answer; vp_sum_num holds the number of items on the current server page.
     */
    private Integer vp_num = 0;
    private Integer vp_sum_num = 0;
    private Boolean canJump = false;
    private Integer mynum = 0;
    /**
     * Cleared by MyGridViewAdaper whenever it draws an unanswered cell.
     */
    private Boolean if_over = true;


    /**
     * Whether the answer card is open; onBackPressed closes the card instead of leaving while this
     * is true and nothing has been submitted.
     */
    private Boolean if_show_card = false;
    private List<TranslationMain> translationMainList;


    private String unionid;
    private TranslationParent translationParent;
    private List<TranslationSubmitAnswerCard> translationSubmitAnswerCardList;
    private List<TranslationSubmitAnswer> translationSubmitAnswerList;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;

    /**
     * "0" means history and "2" means favorites, which decides whether the favorite button is
     * shown and which filter the page request sends.
     */
    private String iserr;
    private String item_type;
    private String exe_time;
    private String topskill;
    private String level;
    /**
     * Together with flag, decides whether the right arrow asks for another page; both start as
     * Intent extras and are replaced by each successful page response.
     */
    private Integer pagesize;
    private Integer flag;
    /**
     * Total number of server pages, used as the denominator of the page counter and to decide
     * which arrows are visible.
     */
    private int c;

    private int sum_num = 0;
    private int has_submit_num = 0;
    private boolean if_show_submited = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_translation_fav_main;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // drop is called on both answer classes before the first page is built, because
        // instantiateItem looks up TranslationSelectedAnswer by item_id and the option click
        // handler saves into both classes.
        LocalApplication.getInstance().dbHelper.drop(TranslationSubmitAnswer.class);
        LocalApplication.getInstance().dbHelper.drop(TranslationSelectedAnswer.class);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String datas = bundle.getString("datas");
        iserr = bundle.getString("iserr");
        // With assertions off this does not stop a missing extra, and the equals call on the next
        // line then throws.
        assert iserr != null;
        if (iserr.equals("0")) {
            fav_ll.setVisibility(View.GONE);
        } else if (iserr.equals("2")) {
            fav_ll.setVisibility(View.VISIBLE);
        }
        item_type = bundle.getString("item_type");
        exe_time = bundle.getString("exe_time");
        topskill = bundle.getString("topskill");
        pagesize = bundle.getInt("pagesize");
        flag = bundle.getInt("flag");
        c = bundle.getInt("c");
        // A null or empty payload leaves translationMainList null; the fav_ll click handler checks
        // for that case before using it.
        if (datas != null && !datas.equals("")) {
            translationMainList = JSON.parseArray(datas, TranslationMain.class);
            initData(translationMainList);
            // Every item on a favorites list starts with the filled icon; onPageSelected switches
            // it to the empty icon for items whose isFav is "0".
            fav_iv.setImageResource(R.drawable.shoucang_2);
        } else {
            ToastMaker.showLongToast("数据错误！");
        }

    }




    /**
     * Zero-based server page being requested. loaded_pagenum holds the page whose data is on
     * screen, so a failed or empty request can put pagenum back.
     */
    private int pagenum = 0;
    private int loaded_pagenum = 0;

    /**
     * Rebuilds the pager for one server page and resets the per-page state. Every page load goes
     * through this method, both from onCreate and from a successful page request, and a new
     * adapter and page listener are installed each time.
     */
    private void initData(List<TranslationMain> translationMains) {
        // This is the only place loaded_pagenum moves forward, so it changes only after a page has
        // really been received.
        loaded_pagenum = pagenum;
        vp_num = 0;
        vp_sum_num = 0;
        if_show_card = false;
        translationSubmitAnswerList = new ArrayList<>();
        translationMainList = translationMains;
        vp_sum_num = translationMainList.size();

        // The counter shows server pages, not questions: pagenum 1 with c 3 gives "2/3" on every
        // item of that page.
        page_tv.setText((pagenum + 1) + "/" + c);

        // Arrow choice, traced for c = 3: pagenum 0 shows only the right arrow, pagenum 1 shows
        // both, and pagenum 2 shows only the left. With c of 1 or less, page 0 hides both arrows.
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

        TranslationVPAdapter vpAdapter = new TranslationVPAdapter(this, translationMainList);

        main_vp.setAdapter(vpAdapter);
        // 监听滑动并更新标题
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // vp_num has to follow the pager, because the favorite toggle and the answer
                // auto-advance both index translationMainList with it.
                vp_num = position;
                page_tv.setText((pagenum + 1) + "/" + c);

                // Only favorites track the icon per item. History keeps the button hidden, so its
                // icon is never updated.
                if (iserr.equals("2")) {
                    String ifFav = translationMainList.get(position).getIsFav();
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                    if (ifFav != null && ifFav.equals("0"))
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so this is true only while the user
                // drags on the last item of the page.
                canJump = (state == 1 && vp_num == vp_sum_num - 1);

            }
        });
        next_tv.setText("更多");


    }

    /**
     * The left and right arrows go through submitAnswer, which pages the server list. The two
     * cancel buttons and back navigation share the close-card-or-finish logic.
     */
    @OnClick({R.id.left_iv, R.id.right_iv, R.id.cancel_ll, R.id.cancel_ll2, R.id.submit_tv, R.id.fav_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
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
                // Once answers are marked submitted this button leaves the screen; before that it
                // only hides the answer card.
                if (!if_show_submited) {
                    closeAnswerCard();
                } else {
                    finish();
                }
                break;
            case R.id.submit_tv:

                break;

            case R.id.fav_ll:
                if (translationMainList == null) {
                    break;
                }
                // The toggle acts on the item currently shown. isFav "0" means not yet favorited,
                // so it adds; any other value, including null, removes.
                TranslationMain translationMain = translationMainList.get(vp_num);
                if (translationMain.getIsFav() != null && translationMain.getIsFav().equals("0")) {
                    // item_order is always sent as "0". The first new_test_point_id goes up as
                    // topskill and test_point goes up as skill.
                    addToFavorite(translationMain.getItem_id(), "0",
                            translationMain.getItem_type(), translationMain.getItem_subtype(), translationMain.getNew_test_point_id().get(0), translationMain.getTest_point());
                } else {
                    rmFromFavorite(translationMain.getItem_id(), "0",
                            translationMain.getItem_type(), translationMain.getItem_subtype());
                }
                break;
        }


    }

    /**
     * 我的历史、收藏题目分页加载
     * iserr 0：历史  2：收藏
     */
    public void getErrHistoryFavoriteItems() {
        // The request carries the shared paging state: pagenum has already been moved by
        // submitAnswer before this call.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());

        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "getErrHistoryFavoriteItems");
        params.addBodyParameter("iserr", iserr);
        params.addBodyParameter("pagenum", pagenum + "");
        params.addBodyParameter("item_type", item_type);
        // History requests filter by exe_time and favorite requests filter by topskill; any other
        // iserr value sends neither.
        if (iserr.equals("0")) {
            params.addBodyParameter("exe_time", exe_time);
        } else if (iserr.equals("2")) {
            params.addBodyParameter("topskill", topskill);
        }
        // Every request sends a random number from 0 to 999 and the current time in milliseconds,
        // together with HttpUtils.MakeCode over both values as passwordCode.
        int number = (int) (Math.random() * 1000);
        params.addBodyParameter("r", number + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        String passwordCode = HttpUtils.MakeCode(number, date);
        params.addBodyParameter("passwordCode", passwordCode);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quiz.example/itemErrHistoryFavorite.php?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // The page did not load, so pagenum goes back to the page still shown.
                        // Otherwise the next arrow press would step from a page that was never
                        // displayed.
                        pagenum = loaded_pagenum;
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("getErrOrHistoryItems", arg0.result);
                        // Both values are stored before the flag check, so submitAnswer's
                        // next-page test uses the latest response even when that response had no
                        // items.
                        flag = (Integer) JSON.parseObject(arg0.result).get("flag");
                        pagesize = (Integer) JSON.parseObject(arg0.result).get("pagesize");

                        // A flag below 1 is handled as "no more data", and the counter falls back
                        // to the displayed page.
                        if (flag < 1) {
                            pagenum = loaded_pagenum;
                            ToastMaker.showShortToast("没有更多了");
                            dialog.dismiss();
                            return;
                        } else {

                            dialog.dismiss();
                            // The new page replaces the pager only when data is present, is not
                            // the literal "[]", and item_type is "4". Otherwise the old items stay
                            // on screen.
                            if (JSON.parseObject(arg0.result).get("data") != null && !JSON.parseObject(arg0.result).get("data").toString().equals("[]") && item_type.equals("4")) {
                                // This local list shadows the field; initData stores it into the
                                // field.
                                List<TranslationMain> translationMainList = JSON.parseArray(JSON.parseObject(arg0.result).get("data").toString(), TranslationMain.class);
                                if (translationMainList.size() > 0) {
                                    initData(translationMainList);
                                } else {
                                    ToastMaker.showShortToast("no data find!");
                                }
                            }

                        }


                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        super.onLoading(total, current, isUploading);
                    }

                });
    }

    /**
     * Switches back from the answer card to the question pager by swapping the visibility of the
     * two containers.
     */
    private void closeAnswerCard() {
        question_ll.setVisibility(View.VISIBLE);
        answer_ll.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open answer card, and clears the flag, only when nothing has been
        // submitted yet. In every other case it leaves the activity.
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
     * The left direction steps back a page until page 0. The right direction asks for the next
     * page only when flag equals pagesize.
     */
    void submitAnswer(String type) {
        if (type.equals("left")) {

            if (pagenum > 0) {
                pagenum--;
                getErrHistoryFavoriteItems();
            }

        } else {
            // Integer.equals compares values. With pagesize 10, a flag of 10 requests page pagenum
            // + 1, while a flag of 7 does nothing.
            if (flag.equals(pagesize)) {
                pagenum++;
                getErrHistoryFavoriteItems();
            }
        }


    }

    public void addToFavorite(String item_id, String item_order, String item_type, String item_subtype, String item_topskill, String item_skill) {
        // The item is captured before the request, so the response updates the item that was
        // tapped even if the user has swiped to another page by then.
        final TranslationMain favMain = translationMainList.get(vp_num);
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());

        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "addToFavorite");
        params.addBodyParameter("item_id", item_id);
        params.addBodyParameter("item_order", item_order);
        params.addBodyParameter("item_type", item_type);
        params.addBodyParameter("item_subtype", item_subtype);
        params.addBodyParameter("topskill", item_topskill);
        params.addBodyParameter("skill", item_skill);
        int number = (int) (Math.random() * 1000);
        params.addBodyParameter("r", number + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        String passwordCode = HttpUtils.MakeCode(number, date);
        params.addBodyParameter("passwordCode", passwordCode);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quiz.example/itemErrHistoryFavorite.php?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("-----addToFavorite-----", JSON.parseObject(arg0.result).toString());
                        Integer flag = (Integer) JSON.parseObject(arg0.result).get("flag");
                        // Any flag other than 1 counts as failure and shows the server's err text;
                        // the item's isFav is left as it was.
                        if (flag != 1) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("收藏成功");
                            // The icon is changed only if the favorited item is still on screen;
                            // the stored isFav is updated either way, so onPageSelected shows the
                            // right icon later.
                            if (favMain == translationMainList.get(vp_num)) {
                                fav_iv.setImageResource(R.drawable.shoucang_2);
                            }
                            favMain.setIsFav("1");
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        super.onLoading(total, current, isUploading);
                    }

                });
    }

    public void rmFromFavorite(String item_id, String item_order, String item_type, String item_subtype) {
        // Mirrors addToFavorite: the tapped item is captured so that a late response still clears
        // the right item's isFav.
        final TranslationMain favMain = translationMainList.get(vp_num);
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());

        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "rmFromFavorite");
        params.addBodyParameter("item_id", item_id);
        params.addBodyParameter("item_order", item_order);
        params.addBodyParameter("item_type", item_type);
        params.addBodyParameter("item_subtype", item_subtype);
        int number = (int) (Math.random() * 1000);
        params.addBodyParameter("r", number + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        String passwordCode = HttpUtils.MakeCode(number, date);
        params.addBodyParameter("passwordCode", passwordCode);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.quiz.example/itemErrHistoryFavorite.php?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("-----addToFavorite-----", JSON.parseObject(arg0.result).toString());
                        Integer flag = (Integer) JSON.parseObject(arg0.result).get("flag");
                        if (flag != 1) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastMaker.showShortToast("取消收藏成功");
                            // Setting isFav to "0" means the next tap on the button adds the item
                            // again, and onPageSelected shows the empty icon for it.
                            favMain.setIsFav("0");

                            if (favMain == translationMainList.get(vp_num)) {
                                fav_iv.setImageResource(R.drawable.shoucang_1);
                            }

                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        super.onLoading(total, current, isUploading);
                    }

                });
    }


    /**
     * One page per TranslationMain, each built with a fresh inflated view that holds the question
     * text, test point, feedback, and an options list backed by MyAnswerAdaper.
     */
    class TranslationVPAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        private List<TranslationMain> datas;
        private Context context;

        public TranslationVPAdapter(Context context, List<TranslationMain> datas) {
            this.datas = datas;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged every page is
         * destroyed and built again from the new list.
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
            // Each page's key object is its root view, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with a null parent and attached to the container by hand at the end of this
            // method.
            final View layout = layoutInflater.inflate(R.layout.item_translation_main_result, null);

            TextView item_subtype_name = (TextView) (layout.findViewById(R.id.item_subtype_name));
            item_subtype_name.setText(datas.get(position).getItem_subtype_name());

            TextView stem_text = (TextView) (layout.findViewById(R.id.stem_text));
            ListView listView = (ListView) (layout.findViewById(R.id.listview));

            stem_text.setText((position + 1) + ". " + datas.get(position).getStem_text());

            TextView direction = (TextView) (layout.findViewById(R.id.direction));

            // When a direction line is present, the question number moves onto it and the stem is
            // shown without a number.
            if (datas.get(position).getDirection() == null || datas.get(position).getDirection().equals("")) {
                stem_text.setText((position + 1) + ". " + datas.get(position).getStem_text());
            } else {
                direction.setVisibility(View.VISIBLE);
                direction.setText((position + 1) + ". " + datas.get(position).getDirection());
                stem_text.setText(datas.get(position).getStem_text());
            }

            TextView point = (TextView) (layout.findViewById(R.id.point));

            // Only the first test point name is shown; a null or empty list leaves the layout's
            // default text.
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().size() > 0)
                point.setText(datas.get(position).getTest_point_name().get(0));

            final LinearLayout ll = (LinearLayout) (layout.findViewById(R.id.ll));
            // The analysis block starts hidden. MyAnswerAdaper shows it once the item has an
            // answer.
            ll.setVisibility(View.GONE);
            final TextView keys = (TextView) (layout.findViewById(R.id.keys));
            final TextView tra_answer = (TextView) (layout.findViewById(R.id.tra_answer));

            TextView feedback = (TextView) (layout.findViewById(R.id.feedback));
            if (datas.get(position).getFeedback() != null) {
                feedback.setText(datas.get(position).getFeedback());
            } else {
                feedback.setText("暂无，紧张核对中");
            }

            // Options saved earlier for this item_id are reused with analysis on, so a page
            // rebuilt after answering shows the chosen and correct options instead of a fresh
            // question.
            List<TranslationSelectedAnswer> translationSelectedAnswerList = LocalApplication.getInstance().dbHelper.searchList(TranslationSelectedAnswer.class, "item_id", datas.get(position).getItem_id());

            if (translationSelectedAnswerList != null && translationSelectedAnswerList.size() > 0) {
                // Only the first new_test_point_id is passed along; it becomes pointid on the
                // answer record.
                listView.setAdapter(new MyAnswerAdaper(translationSelectedAnswerList, TranslationFavActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0), true, ll, keys, tra_answer));
            } else {
                // 选项以 "|" 分隔，偶数位为 "选项号+内容"
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<TranslationSelectedAnswer> translationAnswers = new ArrayList<>();
                // Without at least one "|" no adapter is set, and the option list stays empty.
                if (answer.length > 1) {
                    for (int i = 0; i < answer.length; i++) {
                        // Odd-index parts are skipped, and empty even-index parts are dropped.
                        if (i % 2 == 0) {
                            if (answer[i] != null && !answer[i].equals("")) {
                                TranslationSelectedAnswer rsa = new TranslationSelectedAnswer();
                                rsa.setSubpointid(datas.get(position).getTest_point());
                                rsa.setItemsubtype(datas.get(position).getItem_subtype());
                                rsa.setItem_id(datas.get(position).getItem_id());
                                rsa.setKeys(datas.get(position).getKeys());

                                String op;
                                // The option id is one character followed by one separator
                                // character. " A.apple" gives id "A" and text "apple" from index
                                // 3, while "B.pear" gives id "B" and text "pear" from index 2.
                                // Parts too short for these offsets throw.
                                if (answer[i].substring(0, 1).trim().equals("")) {
                                    rsa.setOption_id(answer[i].substring(1, 2));
                                    op = answer[i].substring(3, answer[i].length());
                                } else {
                                    rsa.setOption_id(answer[i].substring(0, 1));
                                    op = answer[i].substring(2, answer[i].length());
                                }
                                rsa.setOption_info(op);
                                // Fresh options start unselected, and setIs_can_oper(true) keeps
                                // them open for one tap.
                                rsa.setIf_right("0");
                                rsa.setIf_selected("0");
                                rsa.setItem_format(datas.get(position).getItem_format());
                                rsa.setIs_can_oper(true);
                                translationAnswers.add(rsa);
                            }

                        }

                    }
                    listView.setAdapter(new MyAnswerAdaper(translationAnswers, TranslationFavActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name(), datas.get(position).getNew_test_point_id().get(0), false, ll, keys, tra_answer));

                }
            }


            container.addView(layout);
            return layout;
        }

        /**
         * Forces every page to be rebuilt on notifyDataSetChanged instead of reusing the cached
         * views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Lists the options of one question. It colors each option by whether it was chosen and
     * whether it matches keys, and turns a single tap into a stored answer.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter<TranslationSelectedAnswer> {

        private HashMap<Integer, Boolean> isSelected;
        private String item_subtype;
        private String item_subtype_name;
        private String point_id;
        private LinearLayout ll;
        private TextView keys;
        private TextView tra_answer;
        /**
         * When true, the correct option is highlighted and the shared analysis block, which lives
         * outside this list, is filled in.
         */
        private boolean if_show_jx;

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        public MyAnswerAdaper(List<TranslationSelectedAnswer> translationAnswers, Context context, String item_subtype, String item_subtype_name, String point_id, Boolean if_show_jx, LinearLayout ll, TextView keys, TextView tra_answer) {
            super(context, translationAnswers);
            this.item_subtype = item_subtype;
            this.item_subtype_name = item_subtype_name;
            this.point_id = point_id;
            this.ll = ll;
            this.keys = keys;
            this.tra_answer = tra_answer;
            this.if_show_jx = if_show_jx;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);

                // The row position is stored on tv_name at every bind, so the click listener reads
                // the row's current position when the view is recycled.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }


            viewholder.rb.setText(datas.get(position).getOption_id());
            viewholder.tv_name.setText(datas.get(position).getOption_info().trim());
            final TranslationSelectedAnswer tsa = datas.get(position);
            // A chosen option turns green when its id equals keys and red otherwise. With analysis
            // on, its id is also copied into the "your answer" field.
            if (tsa.getIf_selected().equals("1")) {
                if (tsa.getOption_id().equals(tsa.getKeys())) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);

                }
                if (if_show_jx) {
                    tra_answer.setText(tsa.getOption_id());
                }
            } else if (tsa.getIf_selected().equals("0")) {
                // Unchosen options are shown plain unless analysis is on, in which case the
                // correct option is also shown green.
                if (if_show_jx) {
                    if (tsa.getOption_id().equals(tsa.getKeys())) {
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

            // ll, keys and tra_answer belong to the page, not the row, so every row bound with
            // analysis on sets the same block again.
            if (if_show_jx) {
                ll.setVisibility(View.VISIBLE);
                keys.setText(tsa.getKeys());
            }


            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time, not from the captured
                    // position argument.
                    int pos = (int) viewholder.tv_name.getTag();


                    TranslationSelectedAnswer translationSelectedAnswer = datas.get(pos);
                    // Only the first tap on a question counts. The loop below marks every option
                    // of the question as no longer clickable.
                    if (translationSelectedAnswer.getIs_can_oper()) {
                        for (int i = 0; i < datas.size(); i++) {
                            TranslationSelectedAnswer tsa2 = datas.get(i);
                            tsa2.setIs_can_oper(false);
                            datas.set(i, tsa2);
                        }

                        // "0" and "1" are toggled as strings; any other value becomes "0".
                        if (translationSelectedAnswer.getIf_selected().equals("0")) {
                            translationSelectedAnswer.setIf_selected("1");
                        } else {
                            translationSelectedAnswer.setIf_selected("0");
                        }

                        TranslationSubmitAnswer translationSubmitAnswer = new TranslationSubmitAnswer();
                        // passage_id holds the pager index at tap time, which the answer-card
                        // adapters later use to jump back to this question.
                        translationSubmitAnswer.setPassage_id(vp_num);
                        translationSubmitAnswer.setParent_id(translationSelectedAnswer.getParent_id());
                        translationSubmitAnswer.setItemanswer(translationSelectedAnswer.getKeys());
                        translationSubmitAnswer.setItem_id(translationSelectedAnswer.getItem_id());
                        translationSubmitAnswer.setPointid(point_id);
                        // An answer is scored as right only when the chosen option id equals keys
                        // exactly.
                        if (translationSelectedAnswer.getOption_id().equals(translationSelectedAnswer.getKeys())) {
                            translationSubmitAnswer.setRight("1");
                        } else {
                            translationSubmitAnswer.setRight("0");
                        }
                        translationSelectedAnswer.setIs_can_oper(false);

                        translationSubmitAnswer.setAnswer(translationSelectedAnswer.getOption_id());
                        translationSubmitAnswer.setSubpointid(translationSelectedAnswer.getSubpointid());
                        translationSubmitAnswer.setItemsubtype(item_subtype);
                        translationSubmitAnswer.setItem_subtype_name(item_subtype_name);
                        translationSubmitAnswer.setItem_format(translationSelectedAnswer.getItem_format());

                        datas.set(pos, translationSelectedAnswer);


                        // Deleting by item_id before saving keeps one stored answer per question
                        // when the same question is answered again.
                        LocalApplication.getInstance().dbHelper.deleteCriteria(TranslationSubmitAnswer.class, "item_id", translationSubmitAnswer.getItem_id());
                        LocalApplication.getInstance().dbHelper.save(translationSubmitAnswer);
                        // The whole option list is saved again after the delete, so
                        // instantiateItem can rebuild this question in its answered state.
                        LocalApplication.getInstance().dbHelper.deleteCriteria(TranslationSelectedAnswer.class, "item_id", datas.get(pos).getItem_id());
                        LocalApplication.getInstance().dbHelper.saveAll(datas);
                        // refreshDatas, inherited from SimpleBaseAdapter, receives the updated
                        // list so the new colors and analysis can be drawn.
                        refreshDatas(datas);

                        ll.setVisibility(View.VISIBLE);
                        if_show_jx = true;

                        // The created Handler posts to the current thread's looper, which is the
                        // main thread in a click listener, so the pager can be changed in run().
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // vp_num is read when the delay ends. The pager moves forward
                                // after half a second unless the current item is the last on this
                                // server page.
                                if (vp_num != vp_sum_num - 1) {
                                    main_vp.setCurrentItem(vp_num + 1);
                                }

                            }

                        }, 500);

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
     * Answer-card rows, one per named group, each with a grid of that group's answer records.
     * Tapping a cell closes the card and jumps the pager to that question.
     */
    class MyItemAdaper extends SimpleBaseAdapter<TranslationSubmitAnswerCard> {

        public MyItemAdaper(List<TranslationSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            viewholder.sub_name.setText(datas.get(position).getName());
            // A new grid adapter is created on every bind, because recycled rows can belong to a
            // different group.
            viewholder.gridview.setAdapter(new MyGridViewAdaper(datas.get(position).getTranslationSubmitAnswerList(), TranslationFavActivity.this));

            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                    closeAnswerCard();
                    // passage_id is the pager index saved when the question was answered.
                    main_vp.setCurrentItem(datas.get(position).getTranslationSubmitAnswerList().get(pos).getPassage_id());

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
     * A grid cell for one answer record. A record with an item_id shows the chosen option as
     * answered; one without shows the question number in the unanswered style.
     */
    class MyGridViewAdaper extends SimpleBaseAdapter<TranslationSubmitAnswer> {

        public MyGridViewAdaper(List<TranslationSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            if (datas.get(position) != null) {
                if (datas.get(position).getItem_id() != null) {
                    viewholder.item_text.setText(datas.get(position).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
                    // Numbers are one-based: passage_id 4 shows as "5".
                    viewholder.item_text.setText((datas.get(position).getPassage_id() + 1) + "");
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                    viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                    // Clearing if_over marks that at least one cell was unanswered when the grid
                    // was drawn.
                    if_over = false;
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
     * Answer-card rows for after submission, where tapping a cell opens TranslationResultActivity
     * on that question instead of staying in this pager.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter<TranslationSubmitAnswerCard> {

        public MyItemSelectedAdaper(List<TranslationSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            viewholder.sub_name.setText(datas.get(position).getName());
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(datas.get(position).getTranslationSubmitAnswerList(), TranslationFavActivity.this));

            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                    // Before leaving, each item's tra_answer is filled from the stored answer with
                    // the same item_id, so the result screen receives the user's answers inside
                    // the JSON.
                    if (translationMainList != null && translationMainList.size() > 0) {
                        for (int i = 0; i < translationMainList.size(); i++) {
                            TranslationMain translationMain = translationMainList.get(i);
                            // A null item ends the handler, and the result screen is not opened.
                            if (translationMain == null) return;
                            TranslationSubmitAnswer translationSubmitAnswer = LocalApplication.getInstance().dbHelper
                                    .searchOne(TranslationSubmitAnswer.class, "item_id", translationMain.getItem_id());
                            // searchOne returns one record per item_id. This matches the
                            // delete-then-save in MyAnswerAdaper, which keeps a single answer per
                            // question.
                            translationMainList.get(i).setTra_answer(translationSubmitAnswer.getAnswer());
                        }
                    }

                    Intent intent = new Intent(TranslationFavActivity.this, TranslationResultActivity.class);
                    Bundle bundle = new Bundle();
                    // pitem is the pager index of the tapped question, which the result screen
                    // receives as its starting item.
                    bundle.putInt("pitem", datas.get(position).getTranslationSubmitAnswerList().get(pos).getPassage_id());

                    String data = JSON.toJSONString(translationMainList);
                    bundle.putString("datas", data);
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
     * Grid cells for submitted answers, each showing the chosen option colored by its stored right
     * flag.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter<TranslationSubmitAnswer> {

        public MyGridViewSelectedAdaper(List<TranslationSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            if (datas.get(position) != null) {
                // Only "1" is treated as right; any other value, including "0", gets the error
                // background.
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

        class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
            }
        }
    }


}
