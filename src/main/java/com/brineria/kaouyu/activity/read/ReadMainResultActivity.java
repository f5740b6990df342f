/*
 * Displays answered reading questions for review. An outer ViewPager has one page per passage, and
 * each page holds a WebView that renders the passage HTML. Inside each passage page, an inner
 * ViewPager shows one result page per question, with the correct key, the user's answer, a
 * verdict, feedback and the test point. The fields vp_num and sub_vp_num track the visible passage
 * and question; the favorite button and the answer-row click handlers read them, so the page
 * listeners must keep them current. Favorite requests go out through AsyncHttpPost and come back
 * in addrmHandler, and leaving the screen writes the whole list back through SharedUtils as JSON.
 */
package com.brineria.kaouyu.activity.read;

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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ReadMain;
import com.brineria.kaouyu.entity.ReadMainAnswer;
import com.brineria.kaouyu.entity.ReadParent;
import com.brineria.kaouyu.entity.ReadSelectedAnswer;
import com.brineria.kaouyu.entity.ReadSubmitAnswer;
import com.brineria.kaouyu.entity.ReadSubmitAnswerCard;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State here is shared across the anonymous listeners, the inner adapters and the two Handlers,
 * all of which read and write these fields on the main thread.
 */
public class ReadMainResultActivity extends BaseActivity {
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;
    /**
     * Holds the inner question pager of each passage, indexed by passage position; an entry stays
     * null until that passage page has been instantiated.
     */
    private ViewPager[] sub_mps;
    /**
     * Index of the passage page now shown in main_vp; onPageSelected of the outer pager updates
     * it.
     */
    private Integer vp_num = 0;
    private Integer vp_sum_num = 0;
    /**
     * Index of the question now shown in the inner pager of the current passage; both pagers'
     * listeners write it.
     */
    private Integer sub_vp_num = 0;
    /**
     * Question count of the current passage, recomputed from readMainList just before each
     * auto-advance decision.
     */
    private Integer sub_vp_sum_num = 0;
    private String unionid;
    /**
     * True only while the user drags on the last passage; onPageScrolled clears it once that page
     * settles with zero offset.
     */
    private Boolean canJump = false;
    private String level;
    private int sum_num = 0;
    private int has_submit_num = 0;
    /**
     * Parsed passages; the favorite handler mutates isFav on these entries, and this same list is
     * serialized back on exit.
     */
    private List<ReadMain> readMainList;
    private List<ReadSubmitAnswerCard> readSubmitAnswerCardList;
    private List<ReadSubmitAnswer> readSubmitAnswerList;
    private ReadParent readParent;
    /**
     * Passage index to open first, read from the intent extras; ReadVPAdapter compares it with
     * each page position to know where to apply sitem.
     */
    private int pitem=0;
    /**
     * Question index to open first inside passage pitem.
     */
    private int sitem=0;
    /**
     * Captures the passage index at the moment a favorite request is sent, so that the response
     * updates that passage even if the user has since paged away.
     */
    private int fav_num = 0;
    private final String TAG = "ReadPaperResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Level and unionid are read before the extras; unionid is sent with every favorite add or
        // remove request.
        level = SharedUtils.getLevel(this);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extra "datas" must hold a JSON array of ReadMain; pitem and sitem default to 0 when
        // absent.
        String datas = bundle.getString("datas");
        pitem = bundle.getInt("pitem",0);
        sitem = bundle.getInt("sitem",0);
        // On a null or empty payload no adapter is set, so the pagers stay empty and only a toast
        // appears.
        if (datas != null && !datas.equals("")) {
            // fastjson maps each array element to a ReadMain, including its nested question list
            // returned by getSon.
            readMainList = JSON.parseArray(datas,ReadMain.class);
            initData(readMainList,pitem,sitem);
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_main_result;
    }

    @Override
    protected void initParams() {

    }

    /**
     * Builds the outer pager and sets its starting state; the page-change listener is attached
     * before setCurrentItem(pitem), so a jump to a non-zero pitem fires onPageSelected and updates
     * the counter and the favorite icon.
     */
    private void initData(List<ReadMain>  readMains,int pitem,int sitem) {
        readMainList = readMains;
            vp_sum_num = readMainList.size();
            // The array length is fixed here from the list size, so the list given to the adapter
            // must not grow beyond it, or sub_mps[position] would overflow.
            sub_mps = new ViewPager[vp_sum_num];
            // Starts at "1/n"; when pitem is not 0, the onPageSelected call triggered by
            // setCurrentItem overwrites it, for example with "3/5" when pitem is 2 of 5.
            page_tv.setText("1/" + readMainList.size());
            main_vp.setAdapter(new ReadVPAdapter(this, readMainList));
            // Keeps vp_num, sub_vp_num, the counter text and the favorite icon in step with the
            // visible passage.
            main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Fires repeatedly during scrolling; the zero offset and zero pixels together
                    // mean the last page has come to rest.
                    if (vp_num == vp_sum_num - 1 && positionOffset == 0 && positionOffsetPixels == 0) {
                        if (canJump) {
                            canJump = false;
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    Log.e("ReadPaperResultActivity", "main_vp-onPageSelected" + position);
                    vp_num = position;
                    // Restores the question index from that passage's inner pager, so the favorite
                    // button targets the question actually on screen; a passage not yet built
                    // yields 0.
                    sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                    page_tv.setText((position + 1) + "/" + readMainList.size());
                    String isFav = readMainList.get(position).getIsFav();
                    // A null isFav counts as not favorited; a value other than "0" or "1" leaves
                    // the icon unchanged from the previous page.
                    if (isFav == null || isFav.equals("0")) {
                        fav_iv.setImageResource(R.drawable.shoucang_1);
                    } else if(isFav.equals("1")){
                        fav_iv.setImageResource(R.drawable.shoucang_2);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the flag is set only while
                    // the user drags on the final passage.
                    canJump = state == 1 && vp_num == vp_sum_num - 1;
                }
            });
            // When pitem is 0, no page change is dispatched, which is why the icon for the first
            // passage is set explicitly below.
            main_vp.setCurrentItem(pitem);
            // Only the favorited case needs handling, because the layout's default icon is used
            // otherwise.
            String is_fav = readMainList.get(pitem).getIsFav();
            if (is_fav != null && is_fav.equals("1")) {
                fav_iv.setImageResource(R.drawable.shoucang_2);
            }
    }

    /**
     * Both buttons go through one xUtils-injected click method, which switches on the view id.
     */
    @OnClick({R.id.cancel_ll, R.id.fav_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                // Saves the list, including any isFav flags changed on this screen, so the caller
                // can pick it up from shared preferences after finish.
                String datas = JSON.toJSONString(readMainList);
                SharedUtils.putYDReasultBack(getApplicationContext(), datas);
                finish();
                break;
            case R.id.fav_ll:
                // The passage index is remembered before the asynchronous call, because
                // addrmHandler uses fav_num rather than the possibly changed vp_num.
                fav_num = vp_num;
                ReadMain readMain = readMainList.get(vp_num);
                // The request uses the current question's parent_id and types, and the first entry
                // of its new test point list, which must be non-empty.
                ReadMainAnswer readMainAnswer = readMain.getSon().get(sub_vp_num);
                // Favorite state is kept per passage, and the add or remove choice depends on the
                // passage's isFav, not on the individual question.
                if (readMain.getIsFav() == null || readMain.getIsFav().equals("0")) {
                    AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid, readMainAnswer.getParent_id(),
                            "0", readMainAnswer.getItem_type(), readMainAnswer.getItem_subtype(), readMainAnswer.getNew_test_point_id().get(0), readMainAnswer.getTest_point());
                } else {
                    // Removal sends the same identifiers as an add, minus the test point fields.
                    AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid, readMainAnswer.getParent_id(),
                            "0", readMainAnswer.getItem_type(), readMainAnswer.getItem_subtype());
                }
                break;
        }
    }

    /**
     * Hardware back persists the list the same way the cancel button does, so both exits hand back
     * the same data.
     */
    @Override
    public void onBackPressed() {
        String datas = JSON.toJSONString(readMainList);
        SharedUtils.putYDReasultBack(getApplicationContext(), datas);
        finish();
    }

    /**
     * Pages for the outer pager: each page is built from scratch, with a passage WebView, a
     * sliding drawer holding the inner question pager, and a title.
     */
    class ReadVPAdapter extends PagerAdapter {
        private List<ReadMain> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        public ReadVPAdapter(Context context, List<ReadMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list and, because getItemPosition returns POSITION_NONE, makes the pager
         * rebuild every page.
         */
        public void refreshDatas(List<ReadMain> datas) {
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
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly; isViewFromObject relies on the same identity.
            container.removeView((View) object);
        }

        @SuppressLint({"InflateParams", "AddJavascriptInterface"})
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The layout is inflated with a null parent because it is added to the container by
            // hand at the end.
            View layout = layoutInflater.inflate(R.layout.activity_siding_drawer2, null);
            final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.content);
            final WebView webView = (WebView) layout.findViewById(R.id.webview);
            // Returning true consumes long presses, so the WebView's own long-press handling does
            // not run on the passage text.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            final SlidingDrawer slidingDrawer = (SlidingDrawer) layout.findViewById(R.id.drawer);
            // The drawer starts open, so the question pager is visible as soon as the page
            // appears.
            slidingDrawer.open();
            final ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            // Registers this passage's inner pager, which lets the outer onPageSelected read its
            // current item.
            sub_mps[position] = sub_mp;
            // Keeps two question pages on each side alive, so nearby result pages are not rebuilt
            // on every swipe.
            sub_mp.setOffscreenPageLimit(2);
            // The inner adapter gets the WebView and pager references, so answer rows can advance
            // the pager.
            sub_mp.setAdapter(new ReadSubVPAdapter(context, datas.get(position).getSon(), webView, sub_mp));
            String item_format = datas.get(position).getItem_format();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            StringBuilder sb = new StringBuilder();
            // Formats "1" and "3" embed the passage text as is; format "8" turns blanks into
            // buttons; any other format leaves the builder empty, so a blank page loads.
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
                // The passage text is inserted as raw HTML inside the cont div, so any markup it
                // contains is rendered.
                sb.append(datas.get(position).getText());
                sb.append(" </div></div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>\n" +
                        "<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>\n" +
                        "<script>\n" +
                        "  var huaci = new UyuHuaCi();\n" +
                        "  huaci.Init('#page');  \n" +
                        "</script>\n" +
                        "</body></html>");
            } else if (item_format.equals("8")) {
                // The head for format "8" matches the one above; the button style in it applies to
                // the inputs generated for each blank.
                sb.append("<!DOCTYPE HTML>\n<html>\n<head>\n    <title>Example</title>\n" +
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
                // Each "___" marks a blank; for example, "I ___ to ___ ." splits into three parts
                // and yields buttons with ids 0 and 1, labelled 1 and 2. A trailing "___" produces
                // no button, because String.split drops trailing empty strings.
                String[] htmlcontents = datas.get(position).getText().split("___");
                for (int i = 0; i < htmlcontents.length; i++) {
                    int num = i + 1;
                    // Every part except the last is followed by a button; button ids are
                    // zero-based, so input[n] in the scripts matches question n of the inner
                    // pager.
                    if (i != htmlcontents.length - 1)
                        sb.append(htmlcontents[i]).append("<input id=\"").append(i).append("\" ")
                          .append(" type=\"button\" onfocus=\"ff(this);\" onblur=\"bb(this);\" ")
                          .append(" value=\"").append(num).append("\" ")
                          .append(" onclick=\"selectOption(this);\" /> ");
                    else {
                        sb.append(htmlcontents[i]);
                    }
                }
                // The script focuses the first blank on load; select(n) lets the host focus blank
                // n, clicking a blank calls jsInterface.selectOp with its id, and
                // setSelectOption(n, op) writes an option into blank n.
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
                        "  function select(num){ "
                        +" var divs=document.getElementById(\"cont\");\n "
                        +" var input=divs.getElementsByTagName(\"input\");\n "
                        +" input[num].focus();\n"
                        +"}"
                        +"function selectOption(inp){"
                        +"    jsInterface.selectOp(inp.id);"
                        +"}"
                        +"function setSelectOption(n,op){"
                        +"  var divs=document.getElementById(\"cont\");\n"
                        +"  var input=divs.getElementsByTagName(\"input\");\n"
                        +"  input[n].value=op;"
                        +"}"
                        +"</script>\n"
                        +"</html>\n");
            }
            settings.setDefaultTextEncodingName("utf-8");
            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            // Returning false lets the WebView load clicked URLs itself instead of handing them to
            // another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            // Exposes the object to page scripts as jsInterface, the name that selectOption calls;
            // it is given newHandler, this passage's inner pager and its drawer.
            webView.addJavascriptInterface(new AndroidHandleForJs(context, sub_mp, newHandler,slidingDrawer),"jsInterface");
            TextView passage = (TextView) layout.findViewById(R.id.passage);
            // Passage numbering is one-based for display.
            passage.setText("Passage " + (position + 1));
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);
            StringBuilder sb2 = new StringBuilder();
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("")) {
                // 保留前7个字符，若紧随其后的两位是数字则跳过这两位
                sb2.append(datas.get(position).getItem_name().substring(0, Math.min(7, datas.get(position).getItem_name().length())));
                // Example: "ABCDEFG12xyz" keeps "ABCDEFG" and, if AppUtils.isNumeric accepts "12",
                // appends "xyz" to give "ABCDEFGxyz". A name shorter than nine characters is shown
                // whole, because the min(7, length) bounds keep the substrings in range.
                if (datas.get(position).getItem_name().length() >= 9 && AppUtils.isNumeric(datas.get(position).getItem_name().substring(7, 9))) {
                    sb2.append(datas.get(position).getItem_name().substring(9, datas.get(position).getItem_name().length()));
                } else {
                    sb2.append(datas.get(position).getItem_name().substring(Math.min(7, datas.get(position).getItem_name().length()), datas.get(position).getItem_name().length()));
                }
                item_name.setText(sb2.toString());
            }
            // The listener is attached before setCurrentItem(sitem), so the initial jump also
            // updates sub_vp_num.
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.e("sub_mp", "onPageSelected" + position);
                    // This shadows the outer position: here it is the question index inside this
                    // passage.
                    sub_vp_num = position;
                    // For format "8" pages this focuses the blank matching the question, through
                    // the select function defined in the page script.
                    webView.loadUrl("javascript:select(" + String.valueOf(sub_vp_num) + ")");
                    // Scrolls the page's ScrollView to a fixed vertical offset each time the
                    // question changes.
                    scrollView.scrollTo(0, 1500);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        default:
                            break;
                    }
                }
            });
            // Only the passage that was opened initially jumps to sitem; every other passage
            // starts at its first question.
            if (position == pitem) {
                sub_mp.setCurrentItem(sitem);
            }
            container.addView(layout);
            return layout;
        }

        /**
         * The value -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged always destroys and
         * recreates the pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * List adapter for the choice options of a multiple-choice result: it colours each option by
     * whether it was picked and whether it matches the key, and it auto-advances on tap.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter<ReadSelectedAnswer> {
        private WebView webView;
        private ViewPager sub_mp;
        private HashMap<Integer, Boolean> isSelected;
        private String pointid;

        public MyAnswerAdaper(List<ReadSelectedAnswer> readAnswers, Context context, WebView webView, ViewPager sub_mp, String pointid) {
            super(context, readAnswers);
            this.sub_mp = sub_mp;
            this.webView = webView;
            this.pointid = pointid;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            // This is the standard view-holder reuse; the position tag is refreshed on every bind,
            // so a recycled row carries its new index.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(datas.get(position).getOption_id());
            if (datas.get(position).getOption_info() == null || datas.get(position).getOption_info().equals("")) {
                viewholder.tv_name.setVisibility(View.GONE);
            } else {
                viewholder.tv_name.setVisibility(View.VISIBLE);
                viewholder.tv_name.setText(datas.get(position).getOption_info());
            }
            // If_selected and If_right must be "0" or "1"; a null would throw here, and other
            // values leave the previous row styling in place.
            if (datas.get(position).getIf_selected().equals("1")) {
                // If_right is the same for all options of a question, so a selected option shows
                // the error style exactly when the user's answer was wrong.
                if (datas.get(position).getIf_right().equals("1")) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
            } else if (datas.get(position).getIf_selected().equals("0")) {
                // An unselected option gets the right style only when it is the key. Example: with
                // key "B" and answer "C", C shows the error style, B shows the right style, and
                // the other options are greyed.
                if (datas.get(position).getKeys().equals(datas.get(position).getOption_id())) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
                    viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
                }
            }
            // Tapping a row does not change the answer; it only moves to the next item after a
            // delay.
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler is created in getView on the main thread, so the delayed move
                    // also runs there and can touch the pagers.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The question count of the current passage is read at fire time, so
                            // it reflects the passage that is visible after the delay.
                            sub_vp_sum_num = readMainList.get(vp_num).getSon().size();
                            // Example: if passage 0 has three questions and question index 2 is
                            // shown, the outer pager moves to passage 1; on the last passage it
                            // stops at the last question.
                            if (vp_num != vp_sum_num - 1) {
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else {
                                    main_vp.setCurrentItem(vp_num + 1);
                                }
                            } else {
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else if (sub_vp_num == sub_vp_sum_num - 1) {
                                }
                            }
                        }
                    }, 500);
                }
            });
            return convertView;
        }

        /**
         * Caches the option letter button, the option text and the clickable row for one list
         * item.
         */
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
     * Variant of the option adapter with only selected and unselected styles and no right or wrong
     * colouring; its tap handling follows the same advance rule.
     */
    class MyAnswerAdaper2 extends SimpleBaseAdapter<ReadSelectedAnswer> {
        private WebView webView;
        private ViewPager sub_mp;
        private HashMap<Integer, Boolean> isSelected;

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
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer2, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            // The option id is shown as the button label.
            viewholder.rb.setText(datas.get(position).getOption_id());
            // Only "1" and "0" are styled; a recycled row with any other value keeps its old look.
            if (datas.get(position).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            } else if (datas.get(position).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }
            // Same delayed advance as in MyAnswerAdaper: next question, next passage, or stop at
            // the very end.
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                                } else if (sub_vp_num == sub_vp_sum_num - 1) {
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
     * Pages of the inner pager, one per question. The layout depends on item_format: "1" builds an
     * option list, while "3" and "8" hide their grid; then it fills the answer, verdict, feedback,
     * stem and test point views, which every layout must contain.
     */
    class ReadSubVPAdapter extends PagerAdapter {
        private List<ReadMainAnswer> datas;
        private WebView webView;
        private ViewPager sub_mp;
        private Context context;
        private LayoutInflater layoutInflater;

        public ReadSubVPAdapter(Context context, List<ReadMainAnswer> datas, WebView webView, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.webView = webView;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ReadMainAnswer> datas) {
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

        /**
         * A format other than "1", "3" or "8" leaves the layout null, and the lookups below would
         * then fail.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("ReadPaperResultActivity", "ReadSubVPAdapter-instantiateItem" + position);
            View layout = null;
            // For format "1" the option list is parsed here into ReadSelectedAnswer rows, which
            // MyAnswerAdaper then styles.
            if (datas.get(position).getItem_format().equals("1")) {
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_xz, null);
                ListView listView = (ListView) layout.findViewById(R.id.listview);
                // Option_list alternates option text and other fields separated by "|"; only even
                // indices are read. Example: "A.apple|x|B.pear|y" gives option_ids "A" and "B"
                // with info "apple" and "pear".
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                // With no "|" in the list, the list view gets no adapter and stays empty.
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        // Empty entries at even indices are skipped, so they never produce an
                        // option row.
                        if (j % 2 == 0) {
                            if (answer[j] != null && !answer[j].equals("")) {
                                ReadSelectedAnswer rsa = new ReadSelectedAnswer();
                                rsa.setItem_id(datas.get(position).getItem_id());
                                rsa.setKeys(datas.get(position).getKeys());
                                // A leading blank shifts the letter one position to the right; the
                                // info text is still taken from index 2 onward in both cases.
                                if (answer[j].substring(0, 1).trim().equals("")) {
                                    rsa.setOption_id(answer[j].substring(1, 2));
                                } else {
                                    rsa.setOption_id(answer[j].substring(0, 1));
                                }
                                rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                                // A question answered correctly marks all its options right;
                                // MyAnswerAdaper uses this together with If_selected to pick
                                // colours.
                                if (datas.get(position).getTra_answer() != null && datas.get(position).getTra_answer().equals(rsa.getKeys())) {
                                    rsa.setIf_right("1");
                                } else {
                                    rsa.setIf_right("0");
                                }
                                // Exactly the option whose id equals the user's answer is marked
                                // selected; a null answer selects none.
                                if (rsa.getOption_id().equals(datas.get(position).getTra_answer())) {
                                    rsa.setIf_selected("1");
                                } else {
                                    rsa.setIf_selected("0");
                                }
                                rsa.setItem_format(datas.get(position).getItem_format());
                                readAnswers.add(rsa);
                            }
                        }
                    }
                    // The first new test point id is passed on, so that list must be non-empty for
                    // every format "1" question.
                    listView.setAdapter(new MyAnswerAdaper(readAnswers, ReadMainResultActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                }
            } else if (datas.get(position).getItem_format().equals("3")) {
                // Matching and fill-in results hide their grids and show only the text fields
                // filled below.
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_pp, null);
                GridView pp_gridview = (GridView) layout.findViewById(R.id.pp_gridview);
                pp_gridview.setVisibility(View.GONE);
            } else if (datas.get(position).getItem_format().equals("8")) {
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_tk, null);
                GridView tk_gridview = (GridView) layout.findViewById(R.id.tk_gridview);
                tk_gridview.setVisibility(View.GONE);
            }
            assert layout != null;
            TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            // The verdict and answer fields are filled only when both the key and the user's
            // answer exist; otherwise they keep their layout defaults.
            if (datas.get(position).getKeys() != null && datas.get(position).getTra_answer() != null) {
                // For fill-in results the option letters are mapped to their texts, so both the
                // key and the user's answer show a letter plus its text.
                if (datas.get(position).getItem_format().equals("8")) {
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    HashMap<String, String> answermap = new HashMap<String, String>();
                    if (answer.length > 1) {
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0) {
                                if (answer[j] != null && !answer[j].equals("")) {
                                    // Example: "(A)go" maps "A" to "go"; " (A)go" has one leading
                                    // character and maps the same way through the shifted branch.
                                    if (answer[j].substring(0, 1).equals("(")) {
                                        answermap.put(answer[j].substring(1, 2), answer[j].substring(3, answer[j].length()));
                                    } else if (answer[j].substring(1, 2).equals("(")) {
                                        answermap.put(answer[j].substring(2, 3), answer[j].substring(4, answer[j].length()));
                                    }
                                }
                            }
                        }
                        TextView keys = (TextView) layout.findViewById(R.id.keys);  //正确答案
                        // These fields are set only when the option list contains a "|", and they
                        // stay at their defaults otherwise.
                        keys.setText(datas.get(position).getKeys() + "    " + answermap.get(datas.get(position).getKeys()));

                        TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);  //用户提交答案
                        tra_answer.setText(datas.get(position).getTra_answer() + "    " + answermap.get(datas.get(position).getTra_answer()));

                        TextView desc = (TextView) layout.findViewById(R.id.desc);
                        // The verdict is an exact string comparison between the key and the user's
                        // answer.
                        if (datas.get(position).getKeys().equals(datas.get(position).getTra_answer())) {
                            desc.setText("答对了");
                        } else {
                            desc.setText("答错了");
                        }
                    }
                } else {
                    TextView keys = (TextView) layout.findViewById(R.id.keys);  //正确答案
                    keys.setText(datas.get(position).getKeys());

                    TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);  //用户提交答案
                    tra_answer.setText(datas.get(position).getTra_answer());

                    TextView desc = (TextView) layout.findViewById(R.id.desc);
                    // Other formats show the raw key and answer strings and compare them the same
                    // way.
                    if (datas.get(position).getKeys().equals(datas.get(position).getTra_answer())) {
                        desc.setText("答对了");
                    } else {
                        desc.setText("答错了");
                    }
                }
            }
            TextView feedback = (TextView) layout.findViewById(R.id.feedback);  //解析
            // A null feedback falls back to a fixed placeholder message.
            if (datas.get(position).getFeedback() != null) {
                feedback.setText(datas.get(position).getFeedback());
            } else {
                feedback.setText("暂无，紧张核对中");
            }

            TextView point = (TextView) layout.findViewById(R.id.point);
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            num_tv.setText((position + 1) + "");
            sum_tv.setText("/" + datas.size());
            if (datas.get(position).getStem_text() != null) {
                stem_text.setText(datas.get(position).getStem_text());
            }
            if (datas.get(position).getTest_point_name() != null) {
                // Only the first test point name is shown, so a non-null list must have at least
                // one entry.
                point.setText("考核点：" + datas.get(position).getTest_point_name().get(0));
            } else {
                point.setText("考核点：暂无");
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every question page to be rebuilt when refreshDatas notifies the adapter.
            return POSITION_NONE;
        }
    }

    /**
     * Grid adapter for answer-card cells that shows each answer in right or error style according
     * to its right flag.
     */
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
                viewholder = (Viewholder) convertView.getTag();
            }
            // A null entry skips binding, and the cell is left as the inflated or recycled view.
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

        class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
            }
        }
    }

    /**
     * Receives requests to show a question: what 0 carries a HashMap with "slidingDrawer" and "vp"
     * plus the target index in arg1.
     */
    Handler newHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // The drawer is reopened only if it was closed, so the chosen question becomes
                // visible.
                SlidingDrawer slidingDrawer= (SlidingDrawer) ((HashMap)msg.obj).get("slidingDrawer");
               if(slidingDrawer!=null && !slidingDrawer.isOpened()){
                    slidingDrawer.open();
                }
                ViewPager vp=(ViewPager)((HashMap)msg.obj).get("vp");
              // The map must contain a non-null "vp" pager; setCurrentItem then triggers that
              // pager's listener, which updates sub_vp_num and focuses the blank.
              vp.setCurrentItem(msg.arg1);
            }

        }
    };

    /**
     * Completes favorite requests: what 1 marks the passage at fav_num as favorited and what 2
     * clears it; any other value changes nothing.
     */
    Handler addrmHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The list entry is always updated, but the icon changes only if the user is still on
            // the same passage, since the icon shows the current page.
            if (msg != null) {
                if (msg.what == 1) {
                    // Example: a user taps favorite on passage 2 and swipes to passage 3 before
                    // the reply; passage 2 becomes "1" and the icon for passage 3 stays unchanged.
                    if (fav_num == vp_num) fav_iv.setImageResource(R.drawable.shoucang_2);
                    readMainList.get(fav_num).setIsFav("1");
                } else if(msg.what==2){
                    // The list flag is set to "0", so a later tap on the same passage sends an add
                    // request again.
                    readMainList.get(fav_num).setIsFav("0");
                    if (fav_num == vp_num) fav_iv.setImageResource(R.drawable.shoucang_1);
                }
            }
        }
    };

}
