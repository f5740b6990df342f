/*
 * Shows a review of reading passages whose questions are already answered. Passages parsed from a
 * JSON intent extra fill an outer ViewPager. Each passage page renders its text in a WebView above
 * an inner ViewPager with one page per question. The outer and inner page listeners, the
 * option-row click handlers and newHandler all read and write the shared counters vp_num,
 * sub_vp_num, now_num, now_sub_num, last_page_num and last_sub_page_num. Dragging past the last
 * passage, or tapping an option on its last question, calls loadMoreData. That posts the next page
 * request and, for item_type "2", appends the results and rebuilds the pager through initData.
 */
package com.brineria.kaouyu.activity.self.error;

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
import android.widget.GridView;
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

public class ReadErrorActivity extends BaseActivity {
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    /**
     * Outer pager adapter; initData replaces it on every call, so it always wraps the current
     * readMainList.
     */
    private ReadVPAdapter readVPAdapter;
    /**
     * Passages on screen. initData stores its argument here and loaded pages are appended to it,
     * so the adapter, the page listeners, the click handlers and newHandler all index this one
     * list.
     */
    private List<ReadMain> readMainList;
    private List<ReadSubmitAnswer> readSubmitAnswerList;
    private List<ReadSubmitAnswerCard> readSubmitAnswerCardList;
    private Integer flag;
    private ReadParent readParent;
    /**
     * Index of the outer page last reported by onPageSelected. Option clicks and newHandler use it
     * to find the passage the user is on.
     */
    private Integer vp_num = 0;
    /**
     * Passage count set by initData. vp_sum_num - 1 is the last passage, the only one where a drag
     * or a final answer tap asks for more data.
     */
    private Integer vp_sum_num = 0;
    /**
     * Inner page index within the current passage. It is read from that passage's pager when the
     * outer selection changes and is updated by each inner selection.
     */
    private Integer sub_vp_num = 0;
    /**
     * Question count of the current passage, recomputed from readMainList at the start of each
     * delayed option-click step.
     */
    private Integer sub_vp_sum_num = 0;
    /**
     * Set only when a drag starts on the last passage and cleared by every other scroll state, so
     * one overscroll drag triggers loadMoreData at most once.
     */
    private Boolean canJump = false;
    private int sum_num = 0;
    private int has_submit_num = 0;
    private int pitem = 0;
    private int sitem = 0;
    /**
     * Zero-based page of server results already loaded. loadMoreData raises it before each
     * request, and the failure and server-error paths lower it again so the same page is asked for
     * next time.
     */
    private int pagenum = 0;
    private final String Tag = "ReadErrorActivity";

    private String exe_time;
    private String iserr;
    private String item_type;
    private String topskill;
    private Integer pagesize;
    private String level;
    /**
     * One inner pager per passage, stored as the outer adapter creates pages. Entries stay null
     * for passages never instantiated.
     */
    private ViewPager[] sub_mps;
    /**
     * One-based number of the first question of the current passage, counted across all passages;
     * it is the left side of page_tv.
     */
    private int now_num = 1;
    /**
     * Number of the question on screen. It restarts from now_num when a passage is selected and
     * moves by one on each inner page change.
     */
    private int now_sub_num = 1;
    /**
     * Outer index from the previous selection, compared with the new one to tell forward from
     * backward moves.
     */
    private int last_page_num = 0;
    private int last_sub_page_num = 0;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    private String unionid;
    private int c;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_main_result;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level = SharedUtils.getLevel(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() is dereferenced directly, so the extras must be present. getInt returns 0
        // for a missing pagesize, flag or c.
        String datas = bundle.getString("datas");
        pitem = bundle.getInt("pitem",0);
        sitem = bundle.getInt("sitem",0);
        iserr = bundle.getString("iserr");
        item_type = bundle.getString("item_type");
        topskill = bundle.getString("topskill");
        pagesize = bundle.getInt("pagesize");
        flag = bundle.getInt("flag");
        c = bundle.getInt("c");
        // Only a non-empty JSON string builds the pager; otherwise a long toast is shown and the
        // pager gets no adapter.
        if (datas != null && !datas.equals("")) {
            readMainList = JSON.parseArray(datas, ReadMain.class);
            initData(readMainList,pitem,sitem);
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    /**
     * Runs at start and again after each successful load. Each call replaces the adapter, the page
     * listener and the sub_mps array, then selects pitem. now_num, last_page_num and the other
     * counters carry over between calls rather than being reset.
     */
    private void initData(List<ReadMain> readMains,int pitem,int sitem) {
        fav_ll.setVisibility(View.GONE);
        readMainList = readMains;
        vp_sum_num = readMainList.size();
        sub_mps = new ViewPager[vp_sum_num];
        // c is only used as the right side of this label and as the bound in loadMoreData.
        page_tv.setText(now_num + "/" + c);
        readVPAdapter = new ReadVPAdapter(ReadErrorActivity.this, readMainList);
        main_vp.setAdapter(readVPAdapter);
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reacts only on the last passage at zero offset, which is where a drag beyond the
                // end stays. Combined with canJump, set when the drag began, it turns one
                // overscroll drag into one loadMoreData call.
                if (vp_num == vp_sum_num - 1 && positionOffset == 0 && positionOffsetPixels == 0) {
                    if (canJump){
                        loadMoreData();
                        canJump = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // now_num jumps by the question counts of the passages passed over. Example:
                // passages with 5 and 4 questions and now_num 1 on page 0. Selecting page 1 adds
                // 5, giving 6; going back to page 0 subtracts the same 5, giving 1.
                if (last_page_num < position) {
                    for (int i = last_page_num; i < position; i++) {
                        now_num += readMainList.get(i).getSon().size();
                    }
                } else if (last_page_num > position) {
                    for (int i = position; i < last_page_num; i++) {
                        now_num -= readMainList.get(i).getSon().size();
                    }
                }
                // Entering a passage restarts the inner counter at its first question, and the
                // inner reference index at 0.
                now_sub_num = now_num;
                last_page_num = position;
                last_sub_page_num = 0;
                page_tv.setText(now_num + "/" + c);
                vp_num = position;
                // A passage whose page was never created has no inner pager yet, so its index
                // falls back to 0.
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch(state){
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING; idle and settling both clear
                    // canJump.
                    case 1:
                        canJump = true && vp_num == vp_sum_num -1;
                        break;
                    default:
                        canJump = false;
                }
            }
        });
        // When pitem differs from the current item, this jump goes through onPageSelected, which
        // updates now_num and the other counters.
        main_vp.setCurrentItem(pitem);
    }
    @OnClick(value = {R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
        }
    }
    /**
     * Requests the next page only while the rows already covered stay below c. Example: pagesize
     * 10 and c 25. From pagenum 0, 10 < 25 loads page 1; from pagenum 1, 20 < 25 loads page 2;
     * from pagenum 2, 30 is not below 25, so only the toast appears.
     */
    public void loadMoreData(){
        if ((pagenum+1)*pagesize < c){
            pagenum++;
            getErrHistoryFavoriteItems();
        }else {
            ToastMaker.showShortToast("没有更多了");
        }
    }
    /**
     * Posts the filters and pagenum for the next page, with a wait dialog shown until the callback
     * dismisses it. The unionid is read from SharedUtils on each call.
     */
    public void getErrHistoryFavoriteItems() {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteItems");
        requestParams.addBodyParameter("iserr", iserr);
        requestParams.addBodyParameter("item_type", item_type);
        requestParams.addBodyParameter("pagenum", pagenum + "");
        requestParams.addBodyParameter("topskill", topskill);
        // r and date are the inputs of HttpUtils.MakeCode and are sent next to its result as
        // passwordCode, so all three must come from this one call.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        String code = HttpUtils.MakeCode(x, time);
        requestParams.addBodyParameter("passwordCode", code);

        // Callbacks run when the request ends. The wait dialog is dismissed on the failure path,
        // on the server-error path and before the data branch.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.examapp.example/itemErrHistoryFavorite.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                // Undoes the increment made in loadMoreData so the next attempt asks for the same
                // page.
                pagenum--;
                ReadErrorActivity.this.dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("getErrOrHistoryItems", responseInfo.result);
                // These locals shadow the flag and pagesize fields, which stay unchanged. The
                // server's pagesize here is used only for the start index passed to initData.
                Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                Integer pagesize = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");
                // A flag below 1 means no usable data. -3 shows a no-more toast, any other value
                // shows the server's err text, and both roll pagenum back.
                if (flag < 1) {
                    if (flag == -3) {
                        ToastMaker.showShortToast("没有更多了");
                    }else {
                        ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    }
                    pagenum--;
                    ReadErrorActivity.this.dialog.dismiss();
                    return;
                } else {
                    ReadErrorActivity.this.dialog.dismiss();
                    // An absent or empty data array returns here with pagenum left at the
                    // requested page.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                        // Only item_type "2" responses become passages; for other types the pager
                        // is left as it was.
                        if (item_type.equals("2")) {
                            List<ReadMain> readMains =  JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ReadMain.class);
                            if (readMains.size()>0){
                                readMainList.addAll(readMains);
                                // Rebuilds the pager on the grown list and selects
                                // pagenum*pagesize. That is the first appended passage when every
                                // earlier page held pagesize passages. Example: pagenum 1 and
                                // pagesize 10 select passage index 10.
                                initData(readMainList,pagenum*pagesize,0);
                            }else {
                                ToastMaker.showShortToast("no data find!");
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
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
     * Outer pager adapter with one page per passage. Each page holds a ScrollView with the passage
     * WebView, a sliding drawer opened at once, and an inner pager of the passage's questions.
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

        public void refreshDatas(List<ReadMain> datas) {
            this.datas = datas;
            notifyDataSetChanged();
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

        /**
         * Builds the page for one passage. The inner pager's adapter type and the HTML document
         * both depend on the passage's item_format. The WebView, drawer and inner pager are wired
         * together through the jsInterface bridge and the inner page listener.
         */
        @SuppressLint({"InflateParams", "AddJavascriptInterface"})
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Log.e(Tag, "instantiateItem" + position);
            View layout;
            layout = layoutInflater.inflate(R.layout.activity_siding_drawer2, null);
            final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.content);
            WebView webView = (WebView) layout.findViewById(R.id.webview);
            // Consuming every long click keeps the WebView from starting its own long-press
            // handling, such as text selection.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            SlidingDrawer slidingDrawer = (SlidingDrawer) layout.findViewById(R.id.drawer);
            slidingDrawer.open();
            ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            // Stored so the outer onPageSelected can read this passage's inner index.
            sub_mps[position] = sub_mp;
            // Keeps two question pages on each side of the current one alive.
            sub_mp.setOffscreenPageLimit(2);
            String item_format = datas.get(position).getItem_format();
            // Formats "1" and "3" get a question adapter, and format "8" gets one that also
            // receives son_num. Any other format leaves the inner pager without an adapter and the
            // WebView with an empty document.
            if (item_format.equals("1") || item_format.equals("3")) {
                sub_mp.setAdapter(new ReadSubVPAdapter(context, datas.get(position).getSon(), webView, sub_mp));
            } else if(item_format.equals("8")){
                sub_mp.setAdapter(new ReadSubVPAdapter(context, datas.get(position).getSon(), webView, sub_mp,datas.get(position).getSon_num()));
            }
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            StringBuilder sb = new StringBuilder();
            // The passage text is inserted as raw HTML inside #cont, between the asset stylesheet
            // and the asset scripts that create UyuHuaCi on #page.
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
            } else if (item_format.equals("8")){
                // answerList is split on '|' and empty pieces are dropped, leaving one entry per
                // blank in order.
                String[] answerLists = new String[0];
                String answerList = datas.get(position).getAnswerList();
                if (answerList != "" && answerList.length()>0){
                    answerLists = answerList.split("\\|");
                    if (answerLists.length != 11){
                    }
                }
                List<String> answers = new ArrayList<>();
                assert answerLists != null;
                for(String answerList1 :answerLists){
                    if (!answerList1.equals("")){
                        answers.add(answerList1);
                    }
                }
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
                // The text is split at each ___ and a button goes after each segment. Example: "A
                // ___ B ___ C" gives segments "A ", " B " and " C"; with two entries the body
                // becomes "A ", button 0, " B ", button 1, " C". There must be at least as many
                // segments as entries.
                String htmlcontent = datas.get(position).getText();
                String[] htmlcontents = htmlcontent.split("___");
                for (int i = 0; i < answers.size(); i++) {
                    int num = i+1;
                    // The character at index 1 picks the style: 'N' gives a red button whose click
                    // calls selectOption, anything else a green button with no handler. The label
                    // is the 1-based number, a space, and the entry from index 3 on, so each entry
                    // needs at least three characters.
                    if (answers.get(i).substring(1,2).equals("N")){
                        sb.append(htmlcontents[i]+"<input id=\""+i+"\" style=\"color:#FF0000; border: 1px solid #FF0000;\" type=\"button\"  value=\""+num+" "+answers.get(num-1).substring(3,answers.get(num-1).length())+"\"  onclick=\"selectOption(this);\" /> ");
                    }else {
                        sb.append(htmlcontents[i]+"<input id=\""+i+"\" style=\"color:#00c1a1; border: 1px solid #00c1a1;\"  type=\"button\"  value=\""+num+" "+answers.get(num-1).substring(3,answers.get(num-1).length())+"\"  /> ");
                    }

                }
                // Segments after the last blank, such as closing text, are appended unchanged.
                for (int i = answers.size(); i < htmlcontents.length; i++) {
                    sb.append(htmlcontents[i]);
                }
                // In this script, init focuses the first button on load and select(n) focuses
                // button n; the inner pager listener calls select. selectOption passes the clicked
                // button's id to jsInterface.selectOp, and setSelectOption(n, op) replaces the
                // label of button n.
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
                        "  function select(num){  var divs=document.getElementById(\"cont\");\n" +
                        "  var input=divs.getElementsByTagName(\"input\");\n" +
                        "  input[num].focus();\n" +
                        "}"+"function selectOption(inp){" +
                        "    jsInterface.selectOp(inp.id);"+"}"+"function setSelectOption(n,op){" +
                        "  var divs=document.getElementById(\"cont\");\n" +
                        "  var input=divs.getElementsByTagName(\"input\");\n" +
                        "  input[n].value=op;"+"}"+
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
            // Returning false keeps any navigated URL loading inside this WebView instead of
            // handing it elsewhere.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            // The bridge gets this passage's inner pager, drawer and newHandler, and page scripts
            // call it as jsInterface. The interface is added after loadDataWithBaseURL.
            webView.addJavascriptInterface(new AndroidHandleForJs(context, sub_mp,newHandler,slidingDrawer), "jsInterface");
            TextView point = (TextView) layout.findViewById(R.id.passage);
            point.setText("Passage " + (position + 1));
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);
            StringBuilder sb2 = new StringBuilder();
            // Names of nine or more characters keep their first seven. Two characters at index 7
            // are dropped when AppUtils.isNumeric accepts them, and the rest follows. Example:
            // "ABCDEFG12rest" becomes "ABCDEFGrest". Shorter names leave the view's layout text as
            // is.
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("") && datas.get(position).getItem_name().length() >= 9) {
                sb2.append(datas.get(position).getItem_name().substring(0, 7));
                if (AppUtils.isNumeric(datas.get(position).getItem_name().substring(7, 9))) {
                    sb2.append(datas.get(position).getItem_name().substring(9, datas.get(position).getItem_name().length()));
                } else {
                    sb2.append(datas.get(position).getItem_name().substring(7, datas.get(position).getItem_name().length()));
                }
                item_name.setText(sb2.toString());
            }
            // The inner listener moves the shared now_sub_num by one per selection in either
            // direction. last_sub_page_num is shared by all passages and reset to 0 whenever the
            // outer page changes.
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    Log.e(Tag, "onPageSelected" + position + "---last_sub_page_num" + last_sub_page_num);
                    if (last_sub_page_num < position) {
                        now_sub_num = now_sub_num + 1;
                    } else if (last_sub_page_num > position) {
                        now_sub_num = now_sub_num - 1;
                    }
                    last_sub_page_num = position;
                    page_tv.setText(now_sub_num + "/" +c);
                    sub_vp_num = position;
                    // Focuses the blank with the same index in the passage, then scrolls the
                    // enclosing ScrollView to y 800.
                    webView.loadUrl("javascript:select(" + String.valueOf(sub_vp_num) + ")");
                    scrollView.scrollTo(0, 800);
                }

                @Override
                public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            container.addView(layout);
            return layout;
        }
        /**
         * Reporting every page as changed makes notifyDataSetChanged, as in refreshDatas, destroy
         * and recreate all pages instead of keeping their old views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Inner pager adapter with one page per question of a passage. It keeps the passage WebView
     * and its own pager so the option list can move on to the next question.
     */
    class ReadSubVPAdapter extends PagerAdapter {

        private List<ReadMainAnswer> datas;
        private Context context;
        private LayoutInflater layoutInflater;
        private WebView webView;
        private ViewPager sub_mp;
        private String son_num;

        public ReadSubVPAdapter(Context context, List<ReadMainAnswer> datas, WebView webView, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.webView = webView;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
        }
        public ReadSubVPAdapter(Context context, List<ReadMainAnswer> datas, WebView webView, ViewPager sub_mp,String son_num) {
            this.datas = datas;
            this.context = context;
            this.webView = webView;
            this.sub_mp = sub_mp;
            this.son_num = son_num;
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
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Chooses the layout by the question's item_format. Only format "1" builds an option list;
         * formats "3" and "8" hide their grid. Key, recorded answer, feedback, number and test
         * point are then filled in the same way for all three.
         */
        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            ListView listView;
            if (datas.get(position).getItem_format().equals("1")) {
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_xz, null);
                listView = (ListView) layout.findViewById(R.id.listview);
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        // Only even-indexed pieces of option_list become options; odd-indexed
                        // pieces are skipped.
                        if (j % 2 == 0) {
                            if (answer[j]!=null && !answer[j].equals("")) {
                                ReadSelectedAnswer rsa = new ReadSelectedAnswer();
                                rsa.setItem_id(datas.get(position).getItem_id());
                                rsa.setKeys(datas.get(position).getKeys());
                                // The option id is the first character, or the second when the
                                // first is blank, and the text from index 2 on becomes
                                // option_info. Example: "A.foo|x|B.bar" yields option A with "foo"
                                // and option B with "bar".
                                if (answer[j].substring(0, 1).trim().equals("")) {
                                    rsa.setOption_id(answer[j].substring(1, 2));
                                } else {
                                    rsa.setOption_id(answer[j].substring(0, 1));
                                }
                                rsa.setOption_info(answer[j].substring(2, answer[j].length()));

                                // if_right depends only on the question, so every option of one
                                // question gets the same value: "1" when the recorded answer
                                // equals the key.
                                if (datas.get(position).getTra_answer() != null && datas.get(position).getTra_answer().equals(rsa.getKeys())) {
                                    rsa.setIf_right("1");
                                } else {
                                    rsa.setIf_right("0");
                                }
                                // if_selected marks the option whose id equals the recorded
                                // answer.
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
                    // A question whose option_list has fewer than two pieces gets no list adapter.
                    // The first new test point id goes to the row adapter.
                    listView.setAdapter(new MyAnswerAdaper(readAnswers,ReadErrorActivity.this,webView,sub_mp,datas.get(position).getNew_test_point_id().get(0)));
                }
            } else if (datas.get(position).getItem_format().equals("3")) {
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
            // The key, the recorded answer and a right-or-wrong label appear only when both values
            // exist; the label compares them as strings.
            if (datas.get(position).getKeys() != null && datas.get(position).getTra_answer() != null) {
                TextView keys = (TextView) layout.findViewById(R.id.keys);
                keys.setText(datas.get(position).getKeys());
                TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                tra_answer.setText(datas.get(position).getTra_answer());
                TextView desc = (TextView) layout.findViewById(R.id.desc);
                if (datas.get(position).getKeys().equals(datas.get(position).getTra_answer())) {
                    desc.setText("答对了");
                } else {
                    desc.setText("答错了");
                }
            }
            TextView feedback = (TextView) layout.findViewById(R.id.feedback);
            // A null feedback shows a fixed placeholder text instead.
            if (datas.get(position).getFeedback() != null) {
                feedback.setText(datas.get(position).getFeedback());
            }else {
                feedback.setText("暂无，紧张核对中");
            }
            TextView point = (TextView) layout.findViewById(R.id.point);
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            // Format "8" questions show their item_id over a fixed total of 10; others show the
            // 1-based position over this passage's question count.
            if (datas.get(position).getItem_format().equals("8")){
                num_tv.setText(datas.get(position).getItem_id());
                sum_tv.setText("/"+10);
            }else {
                num_tv.setText((position + 1) + "");
                sum_tv.setText("/" + datas.size());
            }
            if (datas.get(position).getStem_text() != null) {
                stem_text.setText(datas.get(position).getStem_text());
            }
            // Only the first test point name is shown; a null list shows a placeholder.
            if (datas.get(position).getTest_point_name() != null) {
                point.setText("考核点：" + datas.get(position).getTest_point_name().get(0));
            }else {
                point.setText("考核点：暂无");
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
     * Row adapter for an answered multiple-choice question, colored from each option's
     * if_selected, if_right and keys. Tapping any row moves to the next question after 500 ms.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private WebView webView;
        private String pointid;

        public MyAnswerAdaper(List<ReadSelectedAnswer> readAnswers, Context context,WebView webView,ViewPager sub_mp,String pointid) {
            super(context,readAnswers);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if(convertView==null){
                convertView = layoutInflater.inflate(R.layout.item_read_answer,parent,false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                // The row position is stored as a tag on the text view, and refreshed whenever a
                // row view is recycled.
                viewholder.tv_name.setTag(Integer.valueOf(position));
            } else{
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(Integer.valueOf(position));
            }
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id());
            if (((ReadSelectedAnswer) datas.get(position)).getOption_info()!= null && !((ReadSelectedAnswer) datas.get(position)).getOption_info().equals("")){
                viewholder.tv_name.setVisibility(View.VISIBLE);
                viewholder.tv_name.setText(((ReadSelectedAnswer) datas.get(position)).getOption_info());
            }else {
                viewholder.tv_name.setVisibility(View.GONE);
            }
            // Chosen option: the right image when the answer was right, otherwise the error image.
            // Unchosen option: the right image if it is the key, otherwise grey. Example: key A
            // and recorded answer B give B the error image and A the right image.
            if (((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                if (((ReadSelectedAnswer) datas.get(position)).getIf_right().equals("1")) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
            } else if (((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
                if (((ReadSelectedAnswer) datas.get(position)).getKeys().equals(((ReadSelectedAnswer) datas.get(position)).getOption_id())) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
                    viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
                }
            }
            final Viewholder finalViewholder = viewholder;
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs 500 ms after the tap and navigates by the shared vp_num and sub_vp_num,
                    // not by this row. Before the last question of a passage it goes to the next
                    // question. On the last one it goes to the next passage, or on the last
                    // passage it calls loadMoreData.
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
                                    loadMoreData();
                                }
                            }
                        }
                    }, 500);
                }
            });
            return convertView;
        }
        class Viewholder{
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
     * Row adapter styled only by if_selected, with the same delayed next-question and next-passage
     * moves as MyAnswerAdaper. Unlike MyAnswerAdaper, a tap on the last question of the last
     * passage does nothing.
     */
    class MyAnswerAdaper2 extends SimpleBaseAdapter {
        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private WebView webView;

        public MyAnswerAdaper2(List<ReadSelectedAnswer> readAnswers, Context context, WebView webView, ViewPager sub_mp) {
            super(context,readAnswers);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if(convertView==null){
                convertView = layoutInflater.inflate(R.layout.item_read_answer2,parent,false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(Integer.valueOf(position));
            } else{
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(Integer.valueOf(position));
            }
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id());
            // Selected rows get the selected image and white text; unselected rows get the
            // unselected image and blue text.
            if (((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            } else if (((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));
            }
            final Viewholder finalViewholder = viewholder;
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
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
        class Viewholder{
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
     * Answer-card grid cells: each non-null entry shows its answer text on the right image when
     * getRight() is "1", otherwise on the error image.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter {
        public MyGridViewSelectedAdaper(List<ReadSubmitAnswer> items, Context context) {
            super(context,items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if(convertView==null){
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item,parent,false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else{
                viewholder = (Viewholder) convertView.getTag();
            }
            if (datas.get(position) !=null){
                if (((ReadSubmitAnswer) datas.get(position)).getRight().equals("1")){
                    viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }else {
                    viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }
            }
            return convertView;
        }
        class Viewholder{
            public TextView item_text;
            public Viewholder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
            }
        }
    }
    /**
     * Created with the activity on the main thread, so messages are handled there. A what 0
     * message must carry a HashMap obj with "slidingDrawer" and "vp" entries. It opens the drawer
     * if closed, then moves that pager to the question of the current passage whose item_id equals
     * arg1 + 1. Example: arg1 2 selects the question with item_id "3". Other what values are
     * ignored.
     */
    Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==0){
                SlidingDrawer slidingDrawer = (SlidingDrawer)((HashMap) msg.obj).get("slidingDrawer");
                if (slidingDrawer != null && !slidingDrawer.isOpened()){
                    slidingDrawer.open();
                }
                List<ReadMainAnswer> readMainAnswers = readMainList.get(vp_num).getSon();
                for (int i = 0; i < readMainAnswers.size(); i++) {
                    if (readMainAnswers.get(i).getItem_id().equals(""+(msg.arg1+1))){
                        ((ViewPager)((HashMap) msg.obj).get("vp")).setCurrentItem(i);
                    }
                }
            }
        }
    };
}
