/*
 * Builds the personal-centre tab: a header with the user's avatar, nickname, exam level and
 * school, above a fixed menu list whose rows open other screens, dial a phone number or fetch
 * fresh user data. onCreateView reads the stored WeChat unionid, onResume fills the header from
 * the user-info JSON cached by SharedUtils, and initParams builds the menu and dispatches taps by
 * list position. The points row calls getUserInfo, which posts to the server, caches the returned
 * data, redraws the header and only then opens the points screen with the point value. Avatars are
 * downloaded on a worker thread and handed back through a Handler.
 */
package com.brineria.kaouyu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.PerfectUserDataActivity;
import com.brineria.kaouyu.activity.self.AboutUsActivity;
import com.brineria.kaouyu.activity.self.DownloadActivity;
import com.brineria.kaouyu.activity.self.ErrHisFavActivity;
import com.brineria.kaouyu.activity.self.JifenActivity;
import com.brineria.kaouyu.activity.self.NewWordsActivity;
import com.brineria.kaouyu.activity.self.SettingsActivity;
import com.brineria.kaouyu.activity.self.shop.ArtifactActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.SelfItem;
import com.brineria.kaouyu.entity.UserInfo;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;
import com.brineria.kaouyu.widget.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelfFragment extends BaseFragment {

    @ViewInject(R.id.usercenter_top)
    private LinearLayout usercenter_top;

    @ViewInject(R.id.user_logo)
    private RoundedImageView user_logo;

    @ViewInject(R.id.nick_name_tv)
    private TextView nick_name_tv;

    @ViewInject(R.id.level_tv)
    private TextView level_tv;

    @ViewInject(R.id.school_name_tv)
    private TextView school_name_tv;

    @ViewInject(R.id.listview)
    private ListView listView;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    private MyItemAdaper myItemAdaper;
    /**
     * The same list object is passed to MyItemAdaper, so the order in which initParams adds rows
     * fixes the positions that the click listener matches on.
     */
    private List<SelfItem> selfItems = new ArrayList<SelfItem>();
    /**
     * Head_url is the fixed image host path with the photo name from the user info appended to it.
     */
    private String schoolId,schoolName,gender,wx_name, Head_url, userinfo_str,unionid;
    private String city_name, province_name;
    private int sex;
    private String level;


    /**
     * Replaced on every getLogo call. The worker thread reads this field only when it sends, so
     * its result goes to the Handler created by the most recent call.
     */
    private Handler logoHandler;

    private final String TAG = "SelfFragment";

    private String date;

    private boolean if_buy_kaobao;

    /**
     * Starts as "0" and is overwritten only by a non-empty point from the user info, so it keeps
     * the last known value when the server sends none.
     */
    private String point = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e("SelfSelf", "onCreateView");

        // Read once per view creation and later sent by getUserInfo as the user's key.
        unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());

        // The pattern puts the Chinese year, month and day characters after the four-digit year,
        // two-digit month and two-digit day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        date = formatter.format(curDate);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.usercenter_top)
    public void viewoOnClick(View v) {
        // This listener is bound only to usercenter_top, so the id check always holds.
        // PerfectUserDataActivity gets "come" as "1", while the shop row sends the same key with
        // "0".
        if (v.getId() == R.id.usercenter_top) {
            Intent intent = new Intent(getActivity(), PerfectUserDataActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("come", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_main;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the header shows whatever user info is cached at that moment,
        // including data that another screen saved while it was open.
        super.onResume();
        Log.e("SelfFragment", "onResume");
        userinfo_str = SharedUtils.getUserInfo(getActivity());
        // When there is no cache or it holds the sentinel text, nothing is updated and the header
        // keeps its previous contents.
        if (userinfo_str != null && !userinfo_str.equals("暂无信息")) {

            //有用户信息，直接展示
            UserInfo userInfo = JSON.parseObject(userinfo_str, UserInfo.class);

            wx_name = userInfo.getNickName();
            // A null or empty nickname leaves the text view as it was rather than blanking it.
            if (wx_name != null && !wx_name.equals("")) {
                nick_name_tv.setText(wx_name);
            }

            //头像
            if (userInfo.getPhoto() != null) {
                Head_url = "http://img.learnapp.example/header/" + userInfo.getPhoto();
                if (Head_url != null && !Head_url.equals("")) {
                    // Starts an asynchronous download. The avatar appears later, once the worker
                    // thread posts the decoded bitmap.
                    getLogo(Head_url, user_logo);
                }
            }


            //等级
            level = userInfo.getLevel();
            // Only level "1" picks the first label. Any other value, including null, shows the
            // second label.
            if ("1".equals(level)) {
                level_tv.setText("您要考：四级");
            } else {
                level_tv.setText("您要考：六级");
            }

            schoolName = userInfo.getSchoolName();
            if (schoolName != null) {
                school_name_tv.setText(schoolName);
            }


            //积分情况
            if (userInfo.getPoint() != null && !userInfo.getPoint().equals("")) {
                point = userInfo.getPoint();
            }


        }
    }

    /**
     * 获取用户头像的线程
     */
    void getLogo(final String logoUrl, final ImageView imgView) {
        // The Handler binds to the looper of the thread that calls getLogo, which is the main
        // thread when called from onResume, so handleMessage may safely touch imgView.
        logoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 is acted on. The what -1 message sent for a non-200 reply falls
                // through, so the old image stays.
                if (msg.what == 0) {
                    Log.e("----------->", "1111111");
                    try {
                        // decodeStream returns null when the body is not a decodable image; that
                        // case is skipped here.
                        if (msg.obj != null) {
                            imgView.setImageBitmap((Bitmap) msg.obj);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        // Network I/O must stay off the main thread on Android, so the fetch runs on a plain
        // Thread and reaches the UI only through logoHandler.
        new Thread() {
            public void run() {
                HttpURLConnection urlConnection = null;
                BufferedOutputStream out = null;
                BufferedInputStream in = null;
                try {
                    final URL url = new URL(logoUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                    // getResponseCode waits for the reply headers. A 200 leads to decoding, and
                    // any other code sends what -1.
                    if (urlConnection.getResponseCode() == 200) {

                        InputStream inputStream = urlConnection.getInputStream();
                        Bitmap logo_bitmap = BitmapFactory.decodeStream(inputStream);
                        Message message = new Message();
                        message.what = 0;
                        Log.e("000000", logoUrl);
                        message.obj = logo_bitmap;
                        logoHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = -1;
                        Log.e("-1111111", logoUrl);
                        logoHandler.sendMessage(message);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block disconnects and closes streams whether the request
                    // succeeded, got a non-200 reply or threw an IOException.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    try {
                        if (out != null)
                            out.close();
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();


    }

    /**
     * 添加列表内容
     */
    @Override
    protected void initParams() {
        Log.e("SelfFragment", "initParams");
        nick_name_tv.setFocusable(true);
        nick_name_tv.setFocusableInTouchMode(true);
        nick_name_tv.requestFocus();

        // Type "1" rows are blank separators drawn with item_tv1. Type "0" rows carry an icon, a
        // title and an optional second text.
        SelfItem si = new SelfItem();
        si.setType("1");
        si.setItem_tv_content("");
        SelfItem si2 = new SelfItem();
        si2.setType("0");
        si2.setItem_tv_content("我的积分");
        si2.setItem_iv_id(R.drawable.self_item0);
        SelfItem si3 = new SelfItem();
        si3.setType("0");
        si3.setItem_tv_content("商城");
        si3.setItem_iv_id(R.drawable.self_item2);
        SelfItem si4 = new SelfItem();
        si4.setType("1");
        si4.setItem_tv_content("");
        SelfItem si5 = new SelfItem();
        si5.setType("0");
        si5.setItem_tv_content("错题本");
        si5.setItem_iv_id(R.drawable.self_item3);
        SelfItem si6 = new SelfItem();
        si6.setType("0");
        si6.setItem_tv_content("收藏夹");
        si6.setItem_iv_id(R.drawable.self_item4);

        SelfItem si7 = new SelfItem();
        si7.setType("0");
        si7.setItem_tv_content("历史任务");
        si7.setItem_iv_id(R.drawable.self_item5);


        SelfItem si12 = new SelfItem();
        si12.setType("1");
        si12.setItem_tv_content("");
        SelfItem si13 = new SelfItem();
        si13.setType("0");
        si13.setItem_tv_content("关于烤鱿鱼");
        si13.setItem_iv_id(R.drawable.self_item9);
        SelfItem si15 = new SelfItem();
        si15.setType("0");
        si15.setItem_tv_content("联系我们");
        si15.setItem_iv_id(R.drawable.self_item11);
        // Only this row sets a second text. The dashed form is shown here, while the click handler
        // dials the same digits without dashes.
        si15.setItem_tv_content2("4000-123-456");
        SelfItem si16 = new SelfItem();
        si16.setType("0");
        si16.setItem_tv_content("设置");
        si16.setItem_iv_id(R.drawable.self_item12);
        SelfItem si17 = new SelfItem ();
        si17.setType("0");
        si17.setItem_tv_content("下载中心");
        si17.setItem_iv_id(R.drawable.self_item13);

        SelfItem si18 = new SelfItem();
        si18.setType("0");
        si18.setItem_tv_content("生词本");
        si18.setItem_iv_id(R.drawable.self_scb);
        // Resulting positions: 0 separator, 1 points, 2 shop, 3 separator, 4 new words, 5 wrong
        // answers, 6 favourites, 7 history, 8 separator, 9 about, 10 contact, 11 download centre,
        // 12 settings. Inserting a row shifts every later index, so the listener's numbers must
        // change with it.
        selfItems.add(si);
        selfItems.add(si2);
        selfItems.add(si3);
        selfItems.add(si4);
        selfItems.add(si18);//生词本
        selfItems.add(si5);
        selfItems.add(si6);
        selfItems.add(si7);
        selfItems.add(si12);
        selfItems.add(si13);
        selfItems.add(si15);
        selfItems.add(si17);
        selfItems.add(si16);

        myItemAdaper = new MyItemAdaper(selfItems, getActivity().getApplicationContext());
        listView.setAdapter(myItemAdaper);
        // Positions 0, 3 and 8 are separators and have no branch, so tapping them does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    // The points row does not open its screen directly. getUserInfo first
                    // refreshes the user data and then starts JifenActivity from its success
                    // callback.
                    getUserInfo(unionid);
                } else if (position == 2) {
                    Intent intent = new Intent(getActivity(), ArtifactActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("come", "0");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (position == 4) {//生词本
                    Intent intent = new Intent(getActivity(), NewWordsActivity.class);
                    startActivity(intent);
                } else if (position == 5) {
                    // Each of the three ErrHisFavActivity entries logs a StatService event first.
                    // The iserr extra selects the mode: "1" for wrong answers, "2" for favourites
                    // and "0" for history. item_type is "0" in all three.
                    StatService.onEvent(getActivity(), "cuoti", "错题本", 1);
                    Intent intent = new Intent(getActivity(), ErrHisFavActivity.class);
                    intent.putExtra("iserr", "1");
                    intent.putExtra("item_type", "0");
                    startActivity(intent);
                } else if (position == 6) {
                    StatService.onEvent(getActivity(), "shoucang", "shoucangjia", 1);
                    Intent intent = new Intent(getActivity(), ErrHisFavActivity.class);
                    intent.putExtra("iserr", "2");//2表示收藏
                    intent.putExtra("item_type", "0");
                    startActivity(intent);
                } else if (position == 7) {
                    StatService.onEvent(getActivity(), "lishi", "lishirenwu", 1);
                    Intent intent = new Intent(getActivity(), ErrHisFavActivity.class);
                    intent.putExtra("iserr", "0");
                    intent.putExtra("item_type", "0");
                    startActivity(intent);
                } else if (position == 9) {//关于烤鱿鱼
                    Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                    startActivity(intent);
                } else if (position == 10) {//联系我们
                    // Opens a confirmation dialog first; the call is placed only if the user
                    // confirms.
                    callPhone("4000123456");
                } else if (position == 11) {//下载中心
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                } else if (position == 12) {
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    private void getUserInfo(String unionid) {
        // The wait dialog stays up until one of the two callbacks dismisses it.
        dialog = showWaitDialog("加载中", true, null);
        //获取最新的用户基本信息
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getUserInfo");
        params.addBodyParameter("unionid", unionid);
        // r is a random integer from 0 to 999 and date is the current time in milliseconds. Both
        // are sent as plain parameters and also passed to HttpUtils.MakeCode, whose result goes
        // out as passwordCode.
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", time + "");
        String password = HttpUtils.MakeCode(x, time);
        params.addBodyParameter("passwordCode", password);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.learnapp.example/userinfo.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        // The fragment may have been detached while the request was in flight.
                        // Returning here avoids SharedUtils and startActivity calls with a null
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // A flag of -1 means the server rejected the request, and its "err" text
                        // is shown as is.
                        if (JSON.parseObject(arg0.result).get("flag") != null && (int) JSON.parseObject(arg0.result).get("flag") == -1) {
                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                        } else if (JSON.parseObject(arg0.result).get("data") != null && !JSON.parseObject(arg0.result).get("data").toString().equals("") && !JSON.parseObject(arg0.result).get("data").toString().equals("[]")) {
                            String userinfo_str = JSON.parseObject(arg0.result).get("data").toString();
                            if (userinfo_str != null) {
                                // The data is stored first and then read back, so the header is
                                // filled from the same cached form that onResume uses.
                                SharedUtils.putUserInfo(getActivity(), userinfo_str);
                                userinfo_str = SharedUtils.getUserInfo(getActivity());
                                if (userinfo_str != null && !userinfo_str.equals("暂无信息")) {

                                    //有用户信息，直接展示
                                    UserInfo userInfo = JSON.parseObject(userinfo_str, UserInfo.class);

                                    wx_name = userInfo.getNickName();
                                    if (wx_name != null && !wx_name.equals("")) {
                                        nick_name_tv.setText(wx_name);
                                    }

                                    //头像
                                    if (userInfo.getPhoto() != null) {
                                        Head_url = "http://img.learnapp.example/header/" + userInfo.getPhoto();
                                        if (Head_url != null && !Head_url.equals("")) {
                                            getLogo(Head_url, user_logo);
                                        }
                                    }

                                    //等级
                                    level = userInfo.getLevel();
                                    if ("1".equals(level)) {
                                        level_tv.setText("您要考：四级");
                                    } else {
                                        level_tv.setText("您要考：六级");
                                    }

                                    schoolName = userInfo.getSchoolName();
                                    if (schoolName != null) {
                                        school_name_tv.setText(schoolName);
                                    }


                                    //积分情况
                                    if (userInfo.getPoint() != null && !userInfo.getPoint().equals("")) {
                                        point = userInfo.getPoint();
                                    }

                                    // JifenActivity receives the refreshed point, or the earlier
                                    // value when the server's point was empty.
                                    Intent intent = new Intent(getActivity(), JifenActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("point", point);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            ToastMaker.showShortToast("获取用户信息错误");
                        }


                    }

                });
    }

    /**
     * 拨打电话
     */
    void callPhone(final String phone_num) {
        // ACTION_CALL starts the call at once without showing the dialer, which on Android needs
        // the CALL_PHONE permission. That is why the user must confirm here first.
        BaseDialog.getDialog(getActivity(), "拨打电话", phone_num, null, "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_num));
                        startActivity(intent);

                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Renders the two row kinds. Type "0" rows use item_self_ll with Viewholder, and other rows
     * use item_self_tv1 with Viewholder2.
     */
    class MyItemAdaper extends SimpleBaseAdapter<SelfItem> {

        public MyItemAdaper(List<SelfItem> SelfItems, Context context) {
            super(context, SelfItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            Viewholder2 viewholder2 = null;
            // Inflates a fresh view when there is none to recycle or when the recycled view's
            // holder type does not match the row. For example, a separator row (type "1") handed a
            // recycled view tagged with Viewholder gives false != true, so a new item_self_tv1
            // view is inflated instead of casting the wrong holder.
            if (convertView == null || datas.get(position).getType().equals("0") != (convertView.getTag() instanceof Viewholder)) {
                if (datas.get(position).getType().equals("0")) {
                    convertView = layoutInflater.inflate(R.layout.item_self_ll, parent, false);
                    viewholder = new Viewholder(convertView);
                    convertView.setTag(viewholder);

                } else {
                    convertView = layoutInflater.inflate(R.layout.item_self_tv1, parent, false);
                    viewholder2 = new Viewholder2(convertView);
                    convertView.setTag(viewholder2);
                }
            } else {
                if (datas.get(position).getType().equals("0")) {
                    viewholder = (Viewholder) convertView.getTag();
                } else {
                    viewholder2 = (Viewholder2) convertView.getTag();
                }

            }

            // Exactly one of the two holders is non-null at this point, matching the row type
            // tested above.
            if (datas.get(position).getType().equals("0")) {
                viewholder.item_tv.setText(datas.get(position).getItem_tv_content());
                // Rows without a second text set null here, which clears any text a recycled view
                // still held from another row.
                viewholder.item_tv2.setText(datas.get(position).getItem_tv_content2());
                viewholder.item_iv.setImageResource(datas.get(position).getItem_iv_id());
            } else {
                viewholder2.item_tv.setText(datas.get(position).getItem_tv_content());
            }

            return convertView;
        }

        /**
         * Caches the item_self_ll child views so they are looked up once per inflated row rather
         * than on every bind.
         */
        class Viewholder {
            public ImageView item_iv;
            public TextView item_tv;
            public TextView item_tv2;
            public LinearLayout item_ll;

            public Viewholder(View view) {
                item_iv = (ImageView) view.findViewById(R.id.item_iv);
                item_tv = (TextView) view.findViewById(R.id.item_tv);
                item_tv2 = (TextView) view.findViewById(R.id.item_tv2);
                item_ll = (LinearLayout) view.findViewById(R.id.item_ll);

            }
        }

        /**
         * Holder for separator rows, which only show a single text view.
         */
        class Viewholder2 {
            public TextView item_tv;

            public Viewholder2(View view) {
                item_tv = (TextView) view.findViewById(R.id.item_tv);
            }
        }
    }

    private int CODE_FOR_CAMERA = 1;
}
