/*
 * Shows the report for one finished mock exam. On creation it posts a signed request for the
 * report, then fills the score, accuracy, time and per-section views. From the records it builds
 * two answer cards: the first 25 records for listening and the next 30 for reading. Tapping a cell
 * fetches that section's paper and opens a result screen at the tapped question, located through
 * the item_id groups that initData keeps in mokaolistlist1 and mokaolistlist2. The "more" popup
 * shares the report to WeChat. shareWx stores "YES" through SharedUtils, and onResume turns it
 * back to "NO" and asks the server for share points.
 */
package com.brineria.kaouyu.activity.mokao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.GroupAdapter;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ListenPaperMain;
import com.brineria.kaouyu.entity.MoKaoAnswer;
import com.brineria.kaouyu.entity.MokaoAnswerParent;
import com.brineria.kaouyu.entity.MokaoReport;
import com.brineria.kaouyu.entity.ReadPaperMain;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JDateKit;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.util.Util;
import com.brineria.kaouyu.view.ShareDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

public class MokaoReportActivity extends BaseActivity {
    @ViewInject(R.id.read_listview)private ListView read_listview;
    @ViewInject(R.id.listen_listview) private ListView listen_listview;
    @ViewInject(R.id.more_ll) private LinearLayout more_ll;
    /**
     * Time limit from the caller's "tl_time" extra, shown after a slash next to the time actually
     * used.
     */
    private String tl_time;
    @ViewInject(R.id.accuracy) private TextView accuracy;
    @ViewInject(R.id.score) private TextView score;
    @ViewInject(R.id.paper_name) private TextView paper_name;
    /**
     * Replaced by the "paper_name" extra in onCreate, then shown in the title and URL-encoded into
     * the share link.
     */
    private String paperName = "未知";
    @ViewInject(R.id.average_tv) private TextView average_tv;
    @ViewInject(R.id.win_tv) private TextView win_tv;
    @ViewInject(R.id.tra_time_tv) private TextView tra_time_tv;
    @ViewInject(R.id.tl_time_tv) private TextView tl_time_tv;
    @ViewInject(R.id.inserttime_tv) private TextView inserttime_tv;
    @ViewInject(R.id.scrollView) private ScrollView scrollView;
    @ViewInject(R.id.listen_time) private TextView listen_time;
    @ViewInject(R.id.listen_score) private TextView listen_score;
    @ViewInject(R.id.reading_time) private TextView reading_time;
    @ViewInject(R.id.reading_score) private TextView reading_score;
    @ViewInject(R.id.translate_time) private TextView translate_time;
    @ViewInject(R.id.translate_score) private TextView translate_score;
    @ViewInject(R.id.writing_time) private TextView writing_time;
    @ViewInject(R.id.writing_score) private TextView writing_score;
    /**
     * From the "paperid" extra; sent with both getReport and getPaperItem.
     */
    private String paperid;
    /**
     * Read from SharedUtils in onCreate. It is sent with getReport and decides whether listening
     * subtype "5" is labelled 新闻 (level "1") or 讲座 (any other level).
     */
    private String level;
    /**
     * Filled from SharedUtils by getReport and getPaperItem, and reused as is by sharePoint.
     */
    private String unionid;
    /**
     * Kept as a field so the row click listener created in showWindow can dismiss the popup after
     * a choice.
     */
    private PopupWindow popupWindow; //分享窗口
    @ViewInject(R.id.erwei_iv) private ImageView erwei_iv;
    private ShareDialog shareDialog;
    private Bitmap fx_bitmap;
    private static final String APP_ID = "YOUR_WX_APP_ID";    // 微信分享
    /**
     * Created in onCreate with APP_ID; shareWx sends every share request through it.
     */
    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mokao_report;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads level and the three intent extras, fills the title and time limit, then starts the
        // asynchronous report request. The report views stay as laid out until getReport's
        // callback calls initData.
        super.onCreate(savedInstanceState);
        level = SharedUtils.getLevel(getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        Intent intent = getIntent();
        paperName = intent.getStringExtra("paper_name");
        paper_name.setText(paperName);
        paper_name.setFocusable(true);
        paper_name.setFocusableInTouchMode(true);
        paper_name.requestFocus();
        paperid = intent.getStringExtra("paperid");
        tl_time = intent.getStringExtra("tl_time");
        // For example, a "tl_time" of "130" shows "/130" beside the used-time view.
        tl_time_tv.setText("/"+tl_time);
        getReport();
        // onResume runs after onCreate, so clearing the flag here stops a "YES" left by an earlier
        // share from triggering sharePoint on this screen's first resume.
        SharedUtils.putWxfx(getApplicationContext(), "NO");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedUtils.getWxfx(getApplicationContext()).equals("YES")) {
            SharedUtils.putWxfx(getApplicationContext(), "NO");
            sharePoint();
        }
    }

    @OnClick({R.id.cancel_ll, R.id.more_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.more_ll:
                showWindow(more_ll);
                break;
        }
    }

    /**
     * Inflates a new popup on every call, listing the two share targets. The selected row is
     * mapped to shareWx's flag argument.
     */
    private void showWindow(View parent) {
        View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.group_list, null);
        ListView lv_group = (ListView) view.findViewById(R.id.lvGroup);
        List<String> groups = new ArrayList<>();
        groups.add("分享给微信好友");
        groups.add("分享到微信朋友圈");
        GroupAdapter groupAdapter = new GroupAdapter(this, groups);
        lv_group.setAdapter(groupAdapter);
        // The width is fixed at 400 pixels and the height wraps the two rows; xPos below relies on
        // this fixed width.
        popupWindow = new PopupWindow(view, 400, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With a background set, plus the focusable and outside-touchable settings, a touch
        // outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Offset is half the display width minus half the popup width. For a 1080-pixel display:
        // 540 - 200 = 340. It is passed to showAsDropDown as an x offset from the parent's left
        // edge.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
                + windowManager.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);
        // Drops the popup 20 pixels below the anchor view.
        popupWindow.showAsDropDown(parent, xPos, 20);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // 1 分享给好友, 0 分享到朋友圈
                if(position==0){
                    shareWx(1);
                }else if(position==1){
                    shareWx(0);
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Does nothing until a report has arrived, because mokaoReporta is only set by initData.
     * Builds a WeChat web page message whose link carries every report figure as a query
     * parameter, with a title and description quoting the score and win count.
     */
    private void shareWx(int flag) {
        if (mokaoReporta != null) {
            WXWebpageObject webpage = new WXWebpageObject();
            // Only the paper name and the formatted insert time are URL-encoded; the other values
            // are appended as they come. The insert time is in seconds, so it is multiplied by
            // 1000 before JDateKit formats it as milliseconds.
            webpage.webpageUrl = "http://share.example/appShare.php?accuracy="+mokaoReporta.getAccuracy() +
            "&score="+mokaoReporta.getScore() +
            "&win_tv="+mokaoReporta.getWin() +
            "&average_tv="+mokaoReporta.getAverage() +
            "&tra_time_tv="+mokaoReporta.getTra_time() +
            "&paper_name="+Uri.encode(paperName) +
            "&inserttime_tv="+ Uri.encode(JDateKit.convert2String(Long.parseLong(mokaoReporta.getInserttime())*1000,"yyyy-MM-dd HH:mm:ss")) +
            "&listen_time="+mokaoReporta.getListen_time() +
            "&listen_score="+mokaoReporta.getListen_score() +
            "&reading_time="+mokaoReporta.getReading_time() +
            "&reading_score="+mokaoReporta.getReading_score() +
            "&translate_time="+mokaoReporta.getTranslate_time() +
            "&translate_score="+mokaoReporta.getTranslate_score() +
            "&writing_time="+mokaoReporta.getWriting_time() +
            "&writing_score="+mokaoReporta.getWriting_score();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "我在烤鱿鱼四六级app中模考得分是"+mokaoReporta.getScore() +",打败了"+mokaoReporta.getWin() +"个人！欢迎你加入烤鱿鱼四六级。";
            msg.description = "我在烤鱿鱼四六级app中模考得分是"+mokaoReporta.getScore() +",打败了"+mokaoReporta.getWin() +"个人！欢迎你加入烤鱿鱼四六级。";
            // The launcher icon becomes the thumbnail, turned into bytes by Util.bmpToByteArray as
            // WXMediaMessage.thumbData expects.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            msg.thumbData = Util.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // A non-zero flag sends to WXSceneSession (a chat); zero sends to WXSceneTimeline.
            req.scene = flag != 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
            // Set once the request is handed to the WeChat API; onResume reads it when the user
            // returns to this screen.
            SharedUtils.putWxfx(getApplicationContext(), "YES");
        }
    }

    private String buildTransaction(final String type) {
        // Gives a per-request id. For example, "webpage" produces "webpage" followed by the
        // current milliseconds; a null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 模考报告实体类
    private MokaoReport mokaoReporta;
    // 详细试题集合
    private List<List<MoKaoAnswer>> mokaolistlist1;
    /**
     * Reading answers, records 25 to 54, split into runs of equal item_id; getPaperItem searches
     * it for item_type "2". mokaolistlist1 holds the same for listening, records 0 to 24. Both
     * stay null unless the report has exactly 55 records.
     */
    private List<List<MoKaoAnswer>> mokaolistlist2;
    /**
     * Keeps the report for shareWx, writes the summary figures, then builds both answer cards and
     * the item_id groups that getPaperItem needs. Every time and the insert time must be numeric
     * strings, because parseInt and parseLong throw on anything else.
     */
    private void initData(MokaoReport mokaoReport) {
        mokaoReporta = mokaoReport;
        // Accuracy arrives as a bare number, so the percent sign is appended; for example "72"
        // shows "72%".
        accuracy.setText(mokaoReport.getAccuracy() + "%");
        score.setText(mokaoReport.getScore());
        // tra_time is in seconds and integer division drops partial minutes. For example, 1830
        // seconds shows "用时：30min".
        tra_time_tv.setText("用时："+Integer.parseInt(mokaoReport.getTra_time())/60 + "min");
        // inserttime is in seconds; multiplying by 1000 gives the milliseconds JDateKit expects.
        inserttime_tv.setText(JDateKit.convert2String(Long.parseLong(mokaoReport.getInserttime()) * 1000,
                "yyyy-MM-dd HH:mm:ss"));
        // 用时
        listen_time.setText(Integer.parseInt(mokaoReport.getListen_time())/60 + "");
        listen_score.setText(mokaoReport.getListen_score());
        // Each section time is also whole minutes of seconds: 599 shows "9", and 59 shows "0".
        reading_time.setText(Integer.parseInt(mokaoReport.getReading_time())/60 + "");
        reading_score.setText(mokaoReport.getReading_score());
        translate_time.setText(Integer.parseInt(mokaoReport.getTranslate_time())/60 + "");
        translate_score.setText(mokaoReport.getTranslate_score());
        writing_time.setText(Integer.parseInt(mokaoReport.getWriting_time())/60 + "");
        writing_score.setText(mokaoReport.getWriting_score());

        // A null or zero average or win count leaves whatever text the layout gives these views.
        if (mokaoReport.getAverage() != null && mokaoReport.getAverage() != 0) {
            average_tv.setText(mokaoReport.getAverage() + "");
        }

        if (mokaoReport.getWin() != null && mokaoReport.getWin() != 0) {
            win_tv.setText(mokaoReport.getWin() + "人");
        }

        // Only a record list of exactly 55 entries is split: indexes 0 to 24 are listening and 25
        // to 54 are reading. Any other count leaves both lists without adapters and both group
        // fields null. subList returns views backed by the record list.
        if (mokaoReport.getRecord().size() == 55) {
            List<MoKaoAnswer> moKaoAnswerList1 = mokaoReport.getRecord().subList(0, 25);
            List<MoKaoAnswer> moKaoAnswerList2 = mokaoReport.getRecord().subList(25, 55);

            /**
             * 听力板块
             */
            if (moKaoAnswerList1.size() == 25) {
                // 从听力的List里面"试题二大类分组"
                String item_subtype = "未知";
                // Builds one MokaoAnswerParent per consecutive run of equal item_subtype. The
                // sentinel "未知" makes the first record open a group. For example, subtypes
                // 1,1,2,2,2 give two parents holding 2 and 3 answers; a subtype that reappears
                // later after another one starts a new parent.
                List<MokaoAnswerParent> mokaoAnswerParentList = new ArrayList<>();
                List<MoKaoAnswer> moKaoAnswerList = null;
                for (int i = 0; i < moKaoAnswerList1.size(); i++) {
                    if (!item_subtype.equals(moKaoAnswerList1.get(i).getItem_subtype())) {
                        item_subtype = moKaoAnswerList1.get(i).getItem_subtype();
                        MokaoAnswerParent mokaoAnswerParent = new MokaoAnswerParent();
                        mokaoAnswerParent.setItem_type(moKaoAnswerList1.get(i).getItem_type());
                        mokaoAnswerParent.setItem_subtype(moKaoAnswerList1.get(i).getItem_subtype());
                        moKaoAnswerList = new ArrayList<>();
                        mokaoAnswerParent.setMoKaoAnswerList(moKaoAnswerList);
                        mokaoAnswerParentList.add(mokaoAnswerParent);
                    }
                    moKaoAnswerList.add(moKaoAnswerList1.get(i));
                }

                // Each parent becomes one row in the listening list, labelled by type and subtype,
                // with a grid of its answers.
                MyItemSelectedAdaper itemSelectedAdaper = new MyItemSelectedAdaper(mokaoAnswerParentList, this);
                listen_listview.setAdapter(itemSelectedAdaper);

                // listview的总item
                // 以总item下的试题item_id分组,为getPaperItem接口提供数据
                String item_id = "未知";
                // A second pass groups the same 25 records by consecutive item_id. The index of a
                // group here is the "pitem" that getPaperItem passes on.
                List<List<MoKaoAnswer>> mokaolistlist = new ArrayList<>();
                List<MoKaoAnswer> moKaoAnswerList_s = null;
                for (int i = 0; i < moKaoAnswerList1.size(); i++) {
                    if (!item_id.equals(moKaoAnswerList1.get(i).getItem_id())) {
                        item_id = moKaoAnswerList1.get(i).getItem_id();
                        moKaoAnswerList_s = new ArrayList<>();
                        mokaolistlist.add(moKaoAnswerList_s);
                    }
                    moKaoAnswerList_s.add(moKaoAnswerList1.get(i));
                }

                mokaolistlist1 = mokaolistlist;
            }

            // Same two passes as the listening block, over the 30 reading records: subtype groups
            // feed read_listview, and item_id groups go to mokaolistlist2.
            if (moKaoAnswerList2.size() == 30) {
                String item_subtype = "未知";
                List<MokaoAnswerParent> mokaoAnswerParentList = new ArrayList<>();
                List<MoKaoAnswer> moKaoAnswerList = null;
                for (int i = 0; i < moKaoAnswerList2.size(); i++) {
                    if (!item_subtype.equals(moKaoAnswerList2.get(i).getItem_subtype())) {
                        item_subtype = moKaoAnswerList2.get(i).getItem_subtype();
                        MokaoAnswerParent mokaoAnswerParent = new MokaoAnswerParent();
                        mokaoAnswerParent.setItem_type(moKaoAnswerList2.get(i).getItem_type());
                        mokaoAnswerParent.setItem_subtype(moKaoAnswerList2.get(i).getItem_subtype());
                        moKaoAnswerList = new ArrayList<>();
                        mokaoAnswerParent.setMoKaoAnswerList(moKaoAnswerList);
                        mokaoAnswerParentList.add(mokaoAnswerParent);
                    }
                    moKaoAnswerList.add(moKaoAnswerList2.get(i));
                }

                // One reading row per subtype run, labelled under item_type "2".
                MyItemSelectedAdaper itemSelectedAdaper = new MyItemSelectedAdaper(mokaoAnswerParentList, this);
                read_listview.setAdapter(itemSelectedAdaper);

                // listview的总item
                // 以总item下的试题item_id分组,为getPaperItem接口提供数据
                String item_id = "未知";
                // The reading item_id groups are the ones getPaperItem searches when a reading
                // cell is tapped.
                List<List<MoKaoAnswer>> mokaolistlist = new ArrayList<>();
                List<MoKaoAnswer> moKaoAnswerList_r = null;
                for (int i = 0; i < moKaoAnswerList2.size(); i++) {
                    if (!item_id.equals(moKaoAnswerList2.get(i).getItem_id())) {
                        item_id = moKaoAnswerList2.get(i).getItem_id();
                        moKaoAnswerList_r = new ArrayList<>();
                        mokaolistlist.add(moKaoAnswerList_r);
                    }
                    moKaoAnswerList_r.add(moKaoAnswerList2.get(i));
                }

                mokaolistlist2 = mokaolistlist;
            }
        }
    }

    // 两个板块布局(听力、阅读),item的点击事件对应的是总item
    class MyItemSelectedAdaper extends SimpleBaseAdapter {
        /**
         * One row per MokaoAnswerParent. SimpleBaseAdapter stores the items as datas and supplies
         * the layoutInflater used in getView.
         */
        public MyItemSelectedAdaper(List<MokaoAnswerParent> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Viewholder viewholder;

            // Keeps the row index because the grid listener's own position parameter, the tapped
            // cell, shadows it.
            final int pos = position;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card2, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            String item_type = ((MokaoAnswerParent) datas.get(position)).getItem_type();
            String item_subtype = ((MokaoAnswerParent) datas.get(position)).getItem_subtype();

            // Type "1" is listening with subtypes 1, 2, 3 and 5; type "2" is reading with subtypes
            // 1 to 3. Other codes set no label.
            if (item_type.equals("1")) {
                if (item_subtype.equals("1")) {
                    viewholder.sub_name.setText("短对话");
                } else if (item_subtype.equals("2")) {
                    viewholder.sub_name.setText("长对话");
                } else if (item_subtype.equals("3")) {
                    viewholder.sub_name.setText("听力长篇");
                } else if (item_subtype.equals("5")) {
                    // Subtype "5" depends on the level read in onCreate: "1" shows 新闻, any other
                    // value shows 讲座.
                    if(level.equals("1")){
                        viewholder.sub_name.setText("新闻");
                    }else{
                        viewholder.sub_name.setText("讲座");
                    }
                }
            } else if (item_type.equals("2")) {
                if (item_subtype.equals("1")) {
                    viewholder.sub_name.setText("选择题");
                } else if (item_subtype.equals("2")) {
                    viewholder.sub_name.setText("匹配题");
                } else if (item_subtype.equals("3")) {
                    viewholder.sub_name.setText("选词填空");
                }
            }

            // A new grid adapter is created on every bind, so recycled rows never show another
            // group's answers.
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(((MokaoAnswerParent) datas.get(position)).getMoKaoAnswerList(), MokaoReportActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // position here is the cell index within this group. That answer's item_type,
                    // item_id and item_order let getPaperItem fetch the section and find the
                    // question.
                    MokaoAnswerParent mokaoAnswerParent = (MokaoAnswerParent) datas.get(pos);
                    getPaperItem(paperid, mokaoAnswerParent.getMoKaoAnswerList().get(position).getItem_type(),
                            mokaoAnswerParent.getMoKaoAnswerList().get(position).getItem_id(),
                            mokaoAnswerParent.getMoKaoAnswerList().get(position).getItem_order());
                }
            });
            return convertView;
        }

        /**
         * Caches the label and grid lookups so a recycled row skips findViewById.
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

    // 点每个总item的子item
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter {
        /**
         * One cell per MoKaoAnswer, showing the answer given on a right or wrong background.
         */
        public MyGridViewSelectedAdaper(List<MoKaoAnswer> items, Context context) {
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

            // 判断-?转换
            if (((MoKaoAnswer) datas.get(position)).getTra_answer().equals("-")) {
                ((MoKaoAnswer) datas.get(position)).setTra_answer("?");
            }

            if (datas.get(position) != null) {
                // answer_isright "1" picks the right-answer background; any other value picks the
                // error background. The text is white either way.
                if (((MoKaoAnswer) datas.get(position)).getAnswer_isright().equals("1")) {
                    viewholder.item_text.setText(((MoKaoAnswer) datas.get(position)).getTra_answer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
                    viewholder.item_text.setText(((MoKaoAnswer) datas.get(position)).getTra_answer());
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
     * Posts the getReport call with the user's unionid, paperid and level. On success it parses
     * "data" into a MokaoReport and passes it to initData. The wait dialog opened here is
     * dismissed on every outcome.
     */
    void getReport() {
        dialog = showWaitDialog("", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getReport");
        requestParams.addBodyParameter("paperid", paperid);
        requestParams.addBodyParameter("level", level);
        Log.e("level", level+"");
        requestParams.addBodyParameter("fr", "1");
        // r is a random number from 0 to 999 and date is the current milliseconds. Both are sent
        // and also fed to HttpUtils.MakeCode for passwordCode; all three requests here sign the
        // same way.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        String code = HttpUtils.MakeCode(x, time);
        requestParams.addBodyParameter("passwordCode", code);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/examination.php?",
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String message) {
                        // 错误信息、错误状态码
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("-----获取模考报告-----", responseInfo.result);
                        // A missing or zero "flag" means success; any other value shows the
                        // server's "err" text.
                        if (JSON.parseObject(responseInfo.result).get("flag") == null
                                || (int) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                            dialog.dismiss();
                            // A "data" of "[]" means no report yet, so the views keep their layout
                            // text.
                            if (!JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                                MokaoReport mokaoReport = JSON.parseObject(JSON.parseObject(responseInfo.result).get("data")
                                        .toString(), MokaoReport.class);
                                if (mokaoReport != null) {
                                    initData(mokaoReport);
                                }
                            }
                        } else {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Stops ShareSDK along with the screen.
        ShareSDK.stopSDK(this);
    }

    /**
     * Asks the server to grant share points for unionid, with the same r, date and passwordCode
     * signing. No wait dialog is shown.
     */
    void sharePoint() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "sharePoint");
        requestParams.addBodyParameter("unionid", unionid);
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        String code = HttpUtils.MakeCode(x, time);
        requestParams.addBodyParameter("passwordCode", code);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/baseData.php", requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String message) {
                        // 错误信息、错误状态码
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("sharePoint", responseInfo.result);
                        // flag is compared as text. Any value other than "false" is taken as
                        // points granted and shows the +20 toast.
                        if (!JSON.parseObject(responseInfo.result).get("flag").toString().equals("false")) {
                            ToastMaker.showShortToast("恭喜您积分+20");
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    /**
     * Fetches every item of one section type for the paper. It then finds where the tapped answer
     * sits in the matching item_id groups and opens the listening or reading result screen there.
     * item_id and item_order are only used locally for that search.
     */
    void getPaperItem(String paperid, final String item_type, final String item_id, final String item_order) {
        dialog = showWaitDialog("", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getPaperItem");
        // Only the type and paperid choose what comes back, so the whole section is returned and
        // the position is worked out on the device.
        requestParams.addBodyParameter("item_type", item_type);
        requestParams.addBodyParameter("paperid", paperid);
        requestParams.addBodyParameter("fr", "1");
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        String code = HttpUtils.MakeCode(x, time);
        requestParams.addBodyParameter("passwordCode", code);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/examination.php?",
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String message) {
                        // 错误信息、错误状态码
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("-----获取试卷试题-----", responseInfo.result);
                        if (JSON.parseObject(responseInfo.result).get("flag") == null
                                || (int) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                            dialog.dismiss();
                            if (!JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                                // "2" is read as ReadPaperMain for the reading screen; "1" as
                                // ListenPaperMain for the listening screen.
                                if (item_type.equals("2")) {
                                    List<ReadPaperMain> readPaperMainList = JSON.parseArray(JSON.parseObject(responseInfo.result)
                                            .get("data").toString(), ReadPaperMain.class);
                                    if (readPaperMainList != null && mokaolistlist2 != null) {
                                        // p is the group index and s the index inside that group
                                        // of the first answer matching both item_order and
                                        // item_id. For example, with groups of 5 and 5, the second
                                        // answer of the second group gives p=1 and s=1. With no
                                        // match, both end at the last indexes.
                                        int p = 0, s = 0;
                                        // 一级列表 mokaolistlist
                                        for (int i = 0; i < mokaolistlist2.size(); i++) {
                                            p = i;
                                            boolean flag = false;
                                            // 二级列表 答案列表
                                            for (int j = 0; j < mokaolistlist2.get(i).size(); j++) {
                                                s = j;
                                                if (mokaolistlist2.get(i).get(j).getItem_order().equals(item_order)
                                                    && mokaolistlist2.get(i).get(j).getItem_id().equals(item_id)) {
                                                    flag = true;
                                                    break;
                                                }
                                            }
                                            if (flag) {
                                                break;
                                            }
                                        }
                                        // The parsed items are re-serialized to JSON and sent as
                                        // "datas", together with "pitem" and "sitem" so the result
                                        // screen opens at the tapped question.
                                        Intent intent = new Intent(MokaoReportActivity.this, ReadPaperResultActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(readPaperMainList);
                                        bundle.putInt("pitem", p);
                                        bundle.putInt("sitem", s);
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else if (item_type.equals("1")) {
                                    List<ListenPaperMain> listenPaperMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ListenPaperMain.class);
                                    // Same search over the listening groups; nothing opens while
                                    // mokaolistlist1 is null, that is, when the report did not
                                    // hold exactly 55 records.
                                    if (listenPaperMainList != null && mokaolistlist1 != null) {
                                        int p = 0, s = 0;
                                        // 一级列表 mokaolistlist
                                        for (int i = 0; i < mokaolistlist1.size(); i++) {
                                            p = i;
                                            boolean flag = false;
                                            // 二级列表 答案列表
                                            for (int j = 0; j < mokaolistlist1.get(i).size(); j++) {
                                                s = j;
                                                if (mokaolistlist1.get(i).get(j).getItem_order().equals(item_order)
                                                        && mokaolistlist1.get(i).get(j).getItem_id().equals(item_id)) {
                                                    flag = true;
                                                    break;
                                                }
                                            }
                                            if (flag) {
                                                break;
                                            }
                                        }

                                        // Same extras as the reading branch, sent to the listening
                                        // result screen.
                                        Intent intent = new Intent(MokaoReportActivity.this, ListenPaperResultActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(listenPaperMainList);
                                        bundle.putInt("pitem", p);
                                        bundle.putInt("sitem", s);
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    // 保存为图片对分享的截屏
    public static Bitmap captureScreen(Activity activity) {
        // Turns on the decor view's drawing cache and returns that cached bitmap of the whole
        // window. The bitmap belongs to the view's cache.
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        Bitmap bmp = activity.getWindow().getDecorView().getDrawingCache();
        return bmp;
    }
}
