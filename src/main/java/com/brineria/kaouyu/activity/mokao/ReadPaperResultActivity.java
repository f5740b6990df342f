/*
 * Shows the marked results of a reading paper. onCreate parses a JSON list of passages from the
 * launching intent and passes it to initData, which backs an outer ViewPager with one page per
 * passage. Each outer page, built by ReadVPAdapter, shows the passage HTML in a WebView and a
 * sliding drawer holding an inner ViewPager. Each inner page, built by ReadSubVPAdapter, shows one
 * sub-question's key, the recorded answer, feedback and test point. The page listeners and the
 * option tap handlers share the fields vp_num, vp_sum_num, sub_vp_num and sub_vp_sum_num, and the
 * tap handlers use them to move to the next question 500 ms after an option is tapped.
 */
package com.brineria.kaouyu.activity.mokao;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ReadPaperMain;
import com.brineria.kaouyu.entity.ReadPaperMainAnswer;
import com.brineria.kaouyu.entity.ReadSelectedAnswer;
import com.brineria.kaouyu.entity.ReadSubmitAnswer;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page indices are kept in fields of the activity rather than in the adapters, so every inner
 * class reads and writes the same values.
 */
public class ReadPaperResultActivity extends BaseActivity {

    /**
     * initData uses this pager right after super.onCreate, so it must already be bound from
     * R.id.main_vp by then.
     */
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;

    /**
     * Shows a 1-based page over the passage count, for example "3/5" for position 2 of 5 passages.
     */
    @ViewInject(R.id.page_tv)
    private TextView page_tv; //页码

    /**
     * initData hides this view, and nothing in this class shows it again.
     */
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll; //收藏按钮

    /**
     * Parsed in onCreate and stays null when the "datas" extra is missing or empty. Each element's
     * getSon() list feeds one inner pager, and the tap handlers index this list by vp_num.
     */
    private List<ReadPaperMain> readPaperMainList; //主答题数据
    /**
     * Sized to the passage count in initData. ReadVPAdapter fills slot i when it builds page i and
     * overwrites it when that page is rebuilt. A slot stays null until its page is first built,
     * which is why onPageSelected checks for null.
     */
    private ViewPager[] sub_mps; //从答题集数组

    /**
     * Only onPageSelected of main_vp changes this value. The tap handlers read it to pick the
     * current passage.
     */
    private Integer vp_num = 0; //主vp当前坐标
    /**
     * The passage count. The code treats vp_num == vp_sum_num - 1 as "on the last passage".
     */
    private Integer vp_sum_num = 0; //主vp页数
    /**
     * A single sub index is shared by every passage's inner pager. It is taken from the shown
     * passage's inner pager whenever the outer page changes, so it only means something for the
     * passage on screen.
     */
    private Integer sub_vp_num = 0; //子vp坐标
    /**
     * Each tap handler recomputes this from the current passage's son list right before it reads
     * it, so an old value left from another passage does no harm.
     */
    private Integer sub_vp_sum_num = 0; //子vp总数
    /**
     * Becomes true only when a drag starts on the last outer page. onPageScrolled clears it once
     * that page comes to rest again.
     */
    private Boolean canJump = false; //是否在最后一页上拖动

    private String level;
    private int sum_num = 0; //题目总数
    private int has_submit_num = 0; //已经做的题
    private final String TAG = ReadPaperResultActivity.class.getSimpleName();

    /**
     * Taken from the "pitem" extra, default 0. It is the outer page shown first.
     */
    private int pitem = 0; //从做题卡列表看中选择的题目，父
    /**
     * Taken from the "sitem" extra, default 0. It is the inner page shown first within passage
     * pitem.
     */
    private int sitem = 0; //从做题卡列表看中选择的题目，子

    @Override
    protected int getLayoutId() {
        // This layout must supply main_vp, page_tv, fav_ll and cancel_ll.
        return R.layout.activity_read_main_result;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level = SharedUtils.getLevel(this);
        //获得传递过来的后台数据
        Intent intent = getIntent();
        // The launching intent must carry extras: "datas" as a JSON array string, plus optional
        // "pitem" and "sitem" ints that default to 0.
        Bundle bundle = intent.getExtras();
        String datas = bundle.getString("datas");
        pitem = bundle.getInt("pitem", 0);
        sitem = bundle.getInt("sitem", 0);
        // A missing or empty payload only shows a toast. No adapter is set and the activity stays
        // open with an empty pager.
        if (datas != null && !datas.equals("")) {
            // fastjson maps each object in the JSON array to one ReadPaperMain, in array order.
            readPaperMainList = JSON.parseArray(datas, ReadPaperMain.class);
            initData(readPaperMainList, pitem, sitem);
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    /**
     * Steps must run in this order. sub_mps has to exist before the adapter is attached, and the
     * listener has to be attached before the jump to pitem. page_tv starts at "1/n" and only
     * changes when onPageSelected fires.
     */
    private void initData(List<ReadPaperMain> readPaperMains, int pitem, int sitem) {
        fav_ll.setVisibility(View.GONE); //收藏按钮隐藏
        readPaperMainList = readPaperMains;
        vp_sum_num = readPaperMainList.size();
        // This must come before setAdapter, because instantiateItem writes each built inner pager
        // into this array.
        sub_mps = new ViewPager[vp_sum_num];
        page_tv.setText("1/" + readPaperMainList.size());
        main_vp.setAdapter(new ReadVPAdapter(this, readPaperMainList));
        // The listener is registered before setCurrentItem(pitem) below. That jump then reaches
        // onPageSelected and sets vp_num, which instantiateItem compares with pitem before it
        // applies sitem.
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滑到最后一页时
                if (vp_num == (vp_sum_num - 1) && positionOffset == 0 && positionOffsetPixels == 0 && canJump) {
                    canJump = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                vp_num = position;
                // This syncs the shared sub index with the newly shown passage's inner pager.
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                // Label is 1-based, so position 0 of 4 reads "1/4".
                page_tv.setText((position + 1) + "/" + readPaperMainList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //在最后一页上开始拖动时记下
                canJump = (state == ViewPager.SCROLL_STATE_DRAGGING && vp_num == vp_sum_num - 1) ? true : false;
            }
        });

        // With pitem 0 the current item does not change, so the listener is not called and vp_num
        // keeps its initial 0.
        main_vp.setCurrentItem(pitem);
    }

    /**
     * xUtils binds this handler to cancel_ll. Tapping that view closes the screen.
     */
    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        if (v.getId() == R.id.cancel_ll) {
            finish();
        }
    }

    /**
     * Builds each outer page from scratch: a passage WebView, a passage label, a trimmed item name
     * and an inner pager over the passage's sub-questions.
     */
    class ReadVPAdapter extends PagerAdapter {

        private List<ReadPaperMain> datas; //这里是做题后的数据
        private Context context;
        private LayoutInflater layoutInflater;

        public ReadVPAdapter(Context context, List<ReadPaperMain> data) {
            this.datas = data;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps in a new list. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
         * then rebuilds every live page.
         */
        public void refreshDatas(List<ReadPaperMain> data) {
            datas = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the inflated layout that instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The sub_mps slot still points at the removed inner pager until this position is
            // built again.
            container.removeView((View) object);
        }

        @SuppressLint({"InflateParams", "AddJavascriptInterface"})
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The layout is inflated without a parent and attached to the container only at the
            // end of this method.
            View layout = layoutInflater.inflate(R.layout.activity_siding_drawer2, null);
            final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.content);
            final WebView webView = (WebView) layout.findViewById(R.id.webview);
            // Every long press is consumed by returning true, so the WebView's own long-press
            // handling does not run.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            final SlidingDrawer slidingDrawer = (SlidingDrawer) layout.findViewById(R.id.drawer);
            // Every passage page starts with its drawer open.
            slidingDrawer.open();
            //这里将数据传给适配器
            final ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            // Stored so the outer listener can read which inner page this passage is on when the
            // passage is shown again.
            sub_mps[position] = sub_mp; //存储从答题集
            // Keeps up to two sub-question pages alive on each side of the current one.
            sub_mp.setOffscreenPageLimit(2);
            // The inner adapter receives this page's WebView and pager so the option lists it
            // builds can advance this pager.
            sub_mp.setAdapter(new ReadSubVPAdapter(context, datas.get(position).getSon(), webView, sub_mp));
            // The format picks the HTML template. "1" and "3" embed the text unchanged, and "8"
            // turns each "___" into a numbered button. Any other value leaves sb empty, so the
            // WebView loads an empty document.
            final String item_format = datas.get(position).getItem_format();
            //初始化webview
            WebSettings settings = webView.getSettings();
            // JavaScript must be on for the asset scripts, the inline functions and the
            // jsInterface calls.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);//字体大小
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            StringBuilder sb = new StringBuilder();
            if (item_format.equals("1") || item_format.equals("3")) {
                sb.append("<!DOCTYPE HTML>\n");
                sb.append("<html>\n");
                sb.append("<head>\n");
                sb.append("    <title>Example</title>\n");
                sb.append("<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, minimal-ui\">\n");
                sb.append("  <link rel=\"stylesheet\" href=\"file:///android_asset/css/huaci.css\" charset=\"utf-8\">\n");
                sb.append("    <style>\n");
                sb.append("    #result {text-align:left;}\n");
                sb.append("    w {color:red;}\n");
                sb.append("\n");
                sb.append("        #cont input[type=\"button\"]{\n");
                sb.append("        border: 1px solid #00c1a1;\n");
                sb.append("        outline: none;\n");
                sb.append("        text-align:center;\n");
                sb.append("        width:120px;\n");
                sb.append("        height:25px;\n");
                sb.append("        border-radius:5px;\n");
                sb.append("        background:#fff;\n");
                sb.append("        color:#00c1a1;\n");
                sb.append("        }\n");
                sb.append("\n");
                sb.append("    </style>\n");
                sb.append("</head>\n");
                sb.append("<body >\n");
                sb.append("<div id=\"page\">\n");
                sb.append("\n");
                sb.append("    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">\n");
                // The passage text goes into the markup unescaped, so any HTML it contains is
                // rendered.
                sb.append(datas.get(position).getText());
                sb.append(" </div></div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>\n");
                sb.append("<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>\n");
                sb.append("<script>\n");
                sb.append("  var huaci = new UyuHuaCi();\n");
                sb.append("  huaci.Init('#page');  \n");
                sb.append("</script>\n");
                sb.append("</body>");
                sb.append("</html>");

            } else if (item_format.equals("8")) {
                sb.append("<!DOCTYPE HTML>\n");
                sb.append("<html>\n");
                sb.append("<head>\n");
                sb.append("    <title>Example</title>\n");
                sb.append("<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, minimal-ui\">\n");
                sb.append("  <link rel=\"stylesheet\" href=\"file:///android_asset/css/huaci.css\" charset=\"utf-8\">\n");
                sb.append("    <style>\n");
                sb.append("    #result {text-align:left;}\n");
                sb.append("    w {color:red;}\n");
                sb.append("        #cont input[type=\"button\"]{\n");
                sb.append("        border: 1px solid #00c1a1;\n");
                sb.append("        outline: none;\n");
                sb.append("        text-align:center;\n");
                sb.append("        width:120px;\n");
                sb.append("        height:25px;\n");
                sb.append("        border-radius:5px;\n");
                sb.append("        background:#fff;\n");
                sb.append("        color:#00c1a1;\n");
                sb.append("        }\n");
                sb.append("\n");
                sb.append("    </style>\n");
                sb.append("</head>\n");
                sb.append("<body >\n");
                sb.append("<div id=\"page\">\n");
                sb.append("\n");
                sb.append("    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">\n");

                // For example, "A ___ B ___ C" splits into three pieces and gets two buttons, with
                // ids 0 and 1 and labels "1" and "2". String.split drops trailing empty pieces, so
                // a blank at the very end of the text gets no button.
                String[] htmlcontents = datas.get(position).getText().split("___");

                for (int i = 0; i < htmlcontents.length; i++) {
                    int num = i + 1;
                    if (i != htmlcontents.length - 1) {
                        // Button ids are zero-based and labels are one-based. ff fills the button
                        // with the accent colour on focus, and bb restores white on blur.
                        sb.append(htmlcontents[i]).append("<input id=\"").append(i) .append("\" " +
                                " type=\"button\" onfocus=\"ff(this);\" onblur=\"bb(this);\"  value=\"") .append(num).append("\"  onclick=\"selectOption(this);\" /> ");
                    }else{
                        sb.append(htmlcontents[i]);
                    }
                }
                sb.append(" </div></div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>\n");
                sb.append("<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>\n");
                sb.append("<script>\n");
                sb.append("  var huaci = new UyuHuaCi();\n");
                sb.append("  huaci.Init('#page');  \n");
                sb.append("</script>\n");
                sb.append("</body>\n");
                sb.append("<script>\n");
                // On load the first blank gets focus, which highlights it through ff.
                sb.append("    window.onload=init;\n");
                sb.append("    function init(){\n");
                sb.append("        var divs=document.getElementById(\"cont\");\n");
                sb.append("        var input=divs.getElementsByTagName(\"input\");\n");
                sb.append("            input[0].focus();\n");
                sb.append(" }\n");
                sb.append("\n");
                sb.append("    function bb(e){\n");
                sb.append("        e.style.background=\"#fff\";\n");
                sb.append("        e.style.color=\"#00c1a1\";\n");
                sb.append("    }\n");
                sb.append("    function ff(e){\n");
                sb.append("        e.style.background=\"#00c1a1\";\n");
                sb.append("        e.style.color=\"#fff\";\n");
                sb.append("    }\n");
                // The inner pager's onPageSelected calls select with the sub-question index, so
                // the focused blank follows the question on screen. This relies on blank i
                // matching sub-question i.
                sb.append("  function select(num){");
                sb.append("  var divs=document.getElementById(\"cont\");\n");
                sb.append("  var input=divs.getElementsByTagName(\"input\");\n");
                sb.append("  input[num].focus();\n");
                sb.append("}");
                // Sends the tapped blank's zero-based id to the native selectOp method exposed as
                // jsInterface.
                sb.append("function selectOption(inp){");
                sb.append("    jsInterface.selectOp(inp.id);");
                sb.append("}");
                // Lets native code replace blank n's label (its number) with an option op.
                sb.append("function setSelectOption(n,op){");
                sb.append("  var divs=document.getElementById(\"cont\");\n");
                sb.append("  var input=divs.getElementsByTagName(\"input\");\n");
                sb.append("  input[n].value=op;");
                sb.append("}");
                sb.append("</script>\n");
                sb.append("</html>\n");
            }
            // The page has no charset meta tag, so the WebView decodes it with this default.
            settings.setDefaultTextEncodingName("utf-8");
            // loadDataWithBaseURL takes the markup as given. loadData would need characters such
            // as the many "#" in the CSS to be encoded.
            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Returning false keeps any navigation inside this WebView instead of handing it to
            // another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            // Exposed to page scripts as "jsInterface", the name the format "8" script calls. It
            // receives this passage's inner pager, newHandler and drawer.
            webView.addJavascriptInterface(new AndroidHandleForJs(context, sub_mp,newHandler,slidingDrawer), "jsInterface");
            //设置题号
            TextView passage = (TextView) layout.findViewById(R.id.passage);
            // Numbered from 1, so position 2 reads "Passage 3".
            passage.setText("Passage " + (position + 1));
            //设置题目摘要
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);
            StringBuilder sb2 = new StringBuilder();
            // Names shorter than 9 characters leave the layout's own text. Longer names keep their
            // first 7 characters and drop characters 7 and 8 when AppUtils.isNumeric accepts them.
            // For example, "ABCDEFG12 rest" would become "ABCDEFG rest", while "ABCDEFGxy rest"
            // stays whole.
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("") && datas.get(position).getItem_name().length() >= 9) {
                sb2.append(datas.get(position).getItem_name().substring(0, 7)); //取题号
                //第7、8位是数字时一并去掉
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
                    Log.e("sub_mp", "onPageSelected" + position);
                    // Whichever inner pager fires last sets the shared index.
                    sub_vp_num = position;
                    // Focuses the matching blank through the page's select function. Only the
                    // format "8" template defines select.
                    webView.loadUrl("javascript:select("+String.valueOf(sub_vp_num)+")");
                    // ScrollView.scrollTo clamps the offset to the content height, so short
                    // content scrolls only as far as it can.
                    scrollView.scrollTo(0,1500);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });
            // This jumps to the sub-item chosen on the answer card. It applies only while the
            // pitem page is built as the page on screen.
            if (position == pitem && position == vp_num) sub_mp.setCurrentItem(sitem); //直接跳到第sitem题
            // The same layout object is added here and returned as the page key that
            // isViewFromObject compares against.
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild each page, including its WebView, whenever the
            // data set changes.
            return POSITION_NONE;
        }
    }

    /**
     * Only what == 0 is handled. msg.obj must be a HashMap holding the "vp" pager, with an
     * optional "slidingDrawer", and arg1 is the target inner page. Other message codes are
     * ignored.
     */
    Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                //弹起抽屉
                SlidingDrawer slidingDrawer = (SlidingDrawer) ((HashMap) msg.obj).get("slidingDrawer");
                // A null drawer is tolerated and an open one is left as it is. The "vp" entry is
                // cast and used without a check, so it must be present.
                if (slidingDrawer != null && !slidingDrawer.isOpened()) {
                    slidingDrawer.open();
                }
                //滑动选择下一题
                ((ViewPager) ((HashMap) msg.obj).get("vp")).setCurrentItem(msg.arg1);
            }
        }
    };

    /**
     * Builds one page per sub-question of a passage. The layout follows the sub-question's own
     * format: "1" gets an option list, while "3" and "8" hide their grids. Every page then shows
     * its number, answer record, feedback and test point.
     */
    class ReadSubVPAdapter extends PagerAdapter {

        private List<ReadPaperMainAnswer> datas; //这里是做题后的数据
        private Context context;
        private WebView webView;
        private LayoutInflater layoutInflater;
        private ViewPager sub_mp;
        public ReadSubVPAdapter(Context context, List<ReadPaperMainAnswer> datas, WebView webView, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.webView = webView;
            this.sub_mp = sub_mp;
            layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ReadPaperMainAnswer> data) {
            datas = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)

        {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View layout = null;
            if (datas.get(position).getItem_format().equals("1")) {
                //选择题
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_xz, null);
                //进行选项识别
                ListView listView = (ListView) layout.findViewById(R.id.listview);
                // Even indices of the "|"-split list hold options and odd ones are skipped.
                // "A.apple" gives id "A" and text "apple" (starting at index 2). "(A)apple" starts
                // with a non-letter, so it gives id "A" from index 1 and text "apple" starting at
                // index 3.
                String[] answer = datas.get(position).getOption_list().split("\\|");
                List<ReadSelectedAnswer> readAnswers = new ArrayList<>();
                // A list that splits into a single piece leaves the ListView with no adapter.
                if (answer.length > 1) {
                    for (int j = 0; j < answer.length; j++) {
                        if (j % 2 == 0 && ((answer[j] != null) && (!answer[j].equals("")))) {
                            ReadSelectedAnswer rsa = new ReadSelectedAnswer();
                            rsa.setItem_id(datas.get(position).getItem_id());
                            rsa.setKeys(datas.get(position).getKeys());
                            if (!Character.isLetterOrDigit(answer[j].charAt(0))) {
                                rsa.setOption_id(answer[j].substring(1, 2));
                            } else {
                                rsa.setOption_id(answer[j].substring(0, 1));
                            }
                            rsa.setOption_info(answer[j].substring(Character.isLetterOrDigit(answer[j].charAt(0)) ? 2 : 3, answer[j].length()));
                            //此处对每个选项的显示是否正确做了判断

                            rsa.setIf_right(datas.get(position).getRecord().getAnswer_isright());
                            // Only the option whose id equals the recorded tra_answer is marked as
                            // the user's choice.
                            if (rsa.getOption_id().equals(datas.get(position).getRecord().getTra_answer())) {
                                rsa.setIf_selected("1"); //表示选过
                            } else {
                                rsa.setIf_selected("0"); //表示未选
                            }
                            rsa.setItem_format(datas.get(position).getItem_format());
                            readAnswers.add(rsa);

                        }
                    }
                    // Only the first test point id is passed, so getNew_test_point_id() must hold
                    // at least one entry.
                    listView.setAdapter(new MyAnswerAdaper(readAnswers, ReadPaperResultActivity.this, webView, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
                }
            } else if (datas.get(position).getItem_format().equals("3")) {
                //匹配题
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_pp, null);
                GridView pp_gridview = (GridView) layout.findViewById(R.id.pp_gridview);
                pp_gridview.setVisibility(View.GONE);
            } else if (datas.get(position).getItem_format().equals("8")) {
                layout = layoutInflater.inflate(R.layout.item_read_question_answered_tk, null);
                GridView tk_gridview = (GridView) layout.findViewById(R.id.tk_gridview);

                tk_gridview.setVisibility(View.GONE);
            }
            TextView num_tv = layout != null ? (TextView) layout.findViewById(R.id.num_tv) : null;
            assert layout != null;
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            // This changes the record object itself, so the "?" stays in readPaperMainList and any
            // rebuild of this page sees "?" instead of "-".
            if (datas.get(position).getRecord().getTra_answer().equals("-")) {
                //未作答时显示为?
                datas.get(position).getRecord().setTra_answer("?");
            }
            // Keys, the user's answer and the right-or-wrong text are filled only when the record
            // has an item_answer. Otherwise the layout's defaults stay.
            if (datas.get(position).getRecord().getItem_answer() != null) {
                if (datas.get(position).getItem_format().equals("8")) {
                    //填空题单独处理
                    String[] answer = datas.get(position).getOption_list().split("\\|");
                    HashMap<String, String> answermap = new HashMap<>();
                    if (answer.length > 1) {
                        for (int j = 0; j < answer.length; j++) {
                            if (j % 2 == 0 && ((answer[j] != null) && (!answer[j].equals("")))) {
                                if (answer[j].substring(0, 1).equals("(")) {
                                    answermap.put(answer[j].substring(1, 2), answer[j].substring(3, answer[j].length()));
                                } else if (answer[j].substring(1, 2).equals("(")) {
                                    answermap.put(answer[j].substring(2, 3), answer[j].substring(4, answer[j].length()));
                                }

                            }
                        }
                        TextView keys = (TextView) layout.findViewById(R.id.keys);
                        // A letter with no entry in answermap prints as "null" after the letter.
                        keys.setText(datas.get(position).getKeys() + "    " + answermap.get(datas.get(position).getKeys()));
                        TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                        tra_answer.setText(datas.get(position).getRecord().getTra_answer() + "    " + answermap.get(datas.get(position).getRecord().getTra_answer()));
                        TextView desc = (TextView) layout.findViewById(R.id.desc);
                        //对错显示
                        if (datas.get(position).getKeys().equals(datas.get(position).getTra_answer())) {
                            desc.setText("答对了");
                        } else {
                            desc.setText("答错了");
                        }
                    }
                } else {
                    TextView keys = (TextView) layout.findViewById(R.id.keys);
                    keys.setText(datas.get(position).getKeys());

                    TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                    tra_answer.setText(datas.get(position).getRecord().getTra_answer());
                    TextView desc = (TextView) layout.findViewById(R.id.desc);
                    //对错显示
                    if (datas.get(position).getKeys().equals(datas.get(position).getRecord().getTra_answer())) {
                        desc.setText("答对了");
                    } else {
                        desc.setText("答错了");
                    }
                }
            }
            TextView feedback = (TextView) layout.findViewById(R.id.feedback);
            if (datas.get(position).getFeedback() != null) {
                feedback.setText(datas.get(position).getFeedback());
            } else {
                // Placeholder text shown when there is no feedback.
                feedback.setText("暂无，紧张核对中");
            }

            TextView point = (TextView) layout.findViewById(R.id.point);
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            assert num_tv != null;
            // Numbered from 1 and shown beside "/" plus the count, for example "3" and "/5".
            num_tv.setText((position + 1) + ""); //题目序号
            sum_tv.setText("/" + datas.size());
            if (datas.get(position).getStem_text() != null) {
                stem_text.setText(datas.get(position).getStem_text()); //题干
            }
            if (datas.get(position).getTest_point_name() != null) {
                // Only the first test point name is shown, so a non-null list must not be empty.
                point.setText("考核点：" + datas.get(position).getTest_point_name().get(0));
            } else {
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
     * Lists the options of one choice sub-question after marking. Each row is coloured by whether
     * it was chosen, whether the answer was right, and whether it is the key. Tapping any row
     * moves on after 500 ms.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter
    {
        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private WebView webView;
        private String pointid;
        public MyAnswerAdaper(List<ReadSelectedAnswer> datas, Context context, WebView webView,ViewPager sub_mp,String pointid)
        {
            super(context, datas);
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

        /**
         * Standard holder reuse. The holder is stored on the row and tv_name is re-tagged with the
         * current position every time.
         */
        public View getView(final int position, View convertView, ViewGroup arg2) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, arg2, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id());
            // Rows whose option text is null or empty show only the letter.
            if(((ReadSelectedAnswer) datas.get(position)).getOption_info()!=null&&!((ReadSelectedAnswer) datas.get(position)).getOption_info().equals("")){
                viewholder.tv_name.setVisibility(View.VISIBLE);
                viewholder.tv_name.setText(((ReadSelectedAnswer) datas.get(position)).getOption_info());
            }else{
                viewholder.tv_name.setVisibility(View.GONE);
            }



            // Example with key "B" and a wrong pick "C": C gets the error image, B gets the right
            // image because it matches the key, and A and D turn grey. If the pick was right, only
            // that row is drawn with the right image.
            if(((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                if (((ReadSelectedAnswer) datas.get(position)).getIf_right().equals("1")) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
            }else if(((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("0")){

                if(((ReadSelectedAnswer) datas.get(position)).getKeys().equals(((ReadSelectedAnswer) datas.get(position)).getOption_id())){
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }else{
                    viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
                    viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
                }

            }

            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击选项后延迟自动向右滑到下一题
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example with 3 passages of 4 sub-questions each. At passage 0, sub
                            // 1, the inner pager goes to sub 2. At passage 0, sub 3, the outer
                            // pager goes to passage 1. At passage 2, sub 3, nothing moves.
                            sub_vp_sum_num = readPaperMainList.get(vp_num).getSon().size();
                            if (vp_num != (vp_sum_num - 1)) {
                                //没有到最后一页则一直向右移动
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    //如果不是最后一个子题则继续滑动
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else {
                                    //是最后一个子题则跳到父题的下一页
                                    main_vp.setCurrentItem(vp_num + 1);
                                }
                            } else {
                                //到最后一页则只能在当前版面向右滑动，直到结束
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else if (sub_vp_num == sub_vp_sum_num - 1) {
                                }
                            }
                        }
                    },500);

                }
            });

            return  convertView;
        }
        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout ll;
            public  Viewholder(View view)
            {
                rb = (RadioButton)view.findViewById(R.id.rb);
                tv_name = (TextView)view.findViewById(R.id.t2);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }


        }
    }

    /**
     * Same tap-to-advance behaviour as MyAnswerAdaper, but each row uses item_read_answer2 and
     * only marks chosen versus not chosen, with no right or wrong colours and no option text.
     */
    class MyAnswerAdaper2 extends SimpleBaseAdapter
    {
        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private WebView webView;
        public MyAnswerAdaper2(List<ReadSelectedAnswer> datas, Context context, WebView webView,ViewPager sub_mp)
        {
            super(context, datas);
            this.sub_mp = sub_mp;
            this.webView = webView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        public View getView(final int position, View convertView, ViewGroup arg2) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer2, arg2, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ReadSelectedAnswer) datas.get(position)).getOption_id()); //选项字母

            // A chosen option is filled in the accent colour, and an unchosen one is drawn
            // outlined with blue text.
            if(((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                //判断是否选取
                viewholder.rb.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.rb.setTextColor(Color.WHITE);
            }else if(((ReadSelectedAnswer) datas.get(position)).getIf_selected().equals("0")){

                viewholder.rb.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.rb.setTextColor(Color.parseColor("#19B1F6"));

            }
            // Uses the same 500 ms advance rules as MyAnswerAdaper, reading the same shared
            // indices.
            viewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击选项后延迟自动向右滑到下一题
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sub_vp_sum_num = readPaperMainList.get(vp_num).getSon().size();
                            if (vp_num != (vp_sum_num - 1)) {
                                //没有到最后一页则一直向右移动
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    //如果不是最后一个子题则继续滑动
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else {
                                    //是最后一个子题则跳到父题的下一页
                                    main_vp.setCurrentItem(vp_num + 1);
                                }
                            } else {
                                //到最后一页则只能在当前版面向右滑动，直到结束
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else if (sub_vp_num == sub_vp_sum_num - 1) {
                                }
                            }
                        }
                    },500);

                }
            });

            return  convertView;
        }
        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout ll;
            public  Viewholder(View view)
            {
                rb = (RadioButton)view.findViewById(R.id.rb);
                tv_name = (TextView)view.findViewById(R.id.t2);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }


        }
    }
    /**
     * Shows one grid cell per submitted answer, with its text on a right or error background
     * chosen by getRight() equal to "1".
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter
    {

        public MyGridViewSelectedAdaper(List<ReadSubmitAnswer> datas, Context context)
        {
            super(context, datas);
        }

        public View getView(int position, View convertView, ViewGroup arg2) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, arg2, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (MyGridViewSelectedAdaper.Viewholder) convertView.getTag();
            }
            // A null entry leaves a recycled cell showing whatever it held before.
            if(datas.get(position)!=null){

                if (((ReadSubmitAnswer) datas.get(position)).getRight().equals("1")) {
                    viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
                    viewholder.item_text.setText(((ReadSubmitAnswer) datas.get(position)).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                }

            }

            return  convertView;
        }
        class Viewholder {

            public TextView item_text;

            public  Viewholder(View view)
            {

                item_text = (TextView)view.findViewById(R.id.item_text);
            }


        }
    }
}
