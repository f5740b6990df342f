/*
 * Shows one item type's history entries, which arrive as a JSON array in the launching Intent.
 * Tapping an entry fetches its items from the server and opens the detail screen that matches the
 * type. onCreate reads the "item_type" and "datas" extras, parses the list and hands it to
 * initData, which binds the adapter and a click listener. A click calls getErrHistoryFavoriteItems
 * with the entry's dt and c values. Both request methods build the same POST body (unionid, func,
 * iserr "0", a random r, a millisecond date and a passwordCode derived from r and date) and share
 * the inherited dialog field for the wait dialog.
 */
package com.brineria.kaouyu.activity.self.hisandfav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.brineria.kaouyu.entity.HistoryType;
import com.brineria.kaouyu.entity.ListenMain;
import com.brineria.kaouyu.entity.ReadMain;
import com.brineria.kaouyu.entity.TranslationMain;
import com.brineria.kaouyu.entity.WriteMain;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

public class HisSubActivity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;
    /**
     * Entries currently shown. initData passes this same list object to the adapter, so a row
     * position read by the click listener indexes the entry drawn in that row.
     */
    private List<HistoryType> historyTypeList;
    /**
     * Set once in onCreate from the Intent. The click handler forwards it, and
     * getErrHistoryFavoriteItems compares it with "1" to "4" to choose the detail screen.
     */
    private String item_type;
    /**
     * Read again from SharedUtils at the start of each request rather than cached from onCreate.
     */
    private String unionid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_list_layout;
    }

    /**
     * Left empty; all Intent handling happens in onCreate after super.onCreate.
     */
    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        item_type = intent.getStringExtra("item_type");
        String datas = intent.getStringExtra("datas");
        // A missing or empty "datas" extra skips list setup entirely, so no adapter or click
        // listener is bound and only the title is set below.
        if (datas != null && !datas.equals("")) {
            // Turns a JSON array string into HistoryType objects; a null result falls through to
            // the failure toast instead of binding an empty list.
            historyTypeList = JSON.parseArray(datas, HistoryType.class);
            if (historyTypeList != null) {
                initData(historyTypeList);
            } else {
                ToastMaker.showShortToast("数据获取失败");
            }
        }
        // The title is set whether or not the list was parsed.
        left_title_tv.setText("历史任务");
    }

    /**
     * Each call stores the given list and binds a fresh adapter, so a second call replaces the
     * shown entries rather than appending to them.
     */
    public void initData(List<HistoryType> historyTypes) {
        historyTypeList = historyTypes;
        listView.setAdapter(new MyItemAdaper(historyTypeList, HisSubActivity.this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry's dt becomes the exe_time request parameter. Its c string is
                // passed along and later parsed into an int for the next screen.
                getErrHistoryFavoriteItems(item_type, historyTypeList.get(position).getDt(), historyTypeList.get(position).getC());
            }
        });
    }

    /**
     * Only cancel_ll is bound here, and tapping it closes this screen; the default branch does
     * nothing.
     */
    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the history list for the given item type (POST).
     *
     * @param item_type
     */
    public void getErrHistoryFavoriteList(final String item_type) {
        // dialog is an inherited field that each request overwrites. Every outcome branch of the
        // callback below dismisses it.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteList");
        // Both requests send iserr as "0", and the detail screens receive the same "0" in their
        // bundle.
        requestParams.addBodyParameter("iserr", "0");
        requestParams.addBodyParameter("item_type", item_type);
        // Math.random() lies in [0, 1), so r is an int from 0 to 999; for example, 0.4567 × 1000
        // truncates to 456.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        // The code is derived from the same r and date values placed in the body just above, so
        // each value is computed once and reused for both.
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/itemErrHistoryFavorite.php?",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("getErrOrHistoryList", JSON.parseObject(responseInfo.result).toString());
                        // A flag below 1 counts as failure: -3 shows the empty-record toast, and
                        // any other value shows the server's "err" text. A flag of 1 or more goes
                        // on to read "data".
                        if ((Integer) JSON.parseObject(responseInfo.result).get("flag") < 1) {
                            if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == -3) {
                                ToastMaker.showShortToast("记录为空");
                            } else
                                ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // A null "data" or the literal text "[]" ends the success path
                            // silently; only a parsed list of size zero reaches the "no data
                            // find!" toast.
                            if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(
                                    responseInfo.result).get("data").toString().equals("[]")) {
                                List<HistoryType> historyTypeList = JSON.parseArray(JSON.parseObject(
                                        responseInfo.result).get("data").toString(), HistoryType.class);
                                if (historyTypeList.size() > 0) {
                                    // The local list shadows the field, and initData copies it
                                    // into the field before binding.
                                    initData(historyTypeList);
                                } else
                                    ToastMaker.showShortToast("no data find!");
                            }
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Only forwards to the superclass; progress is not shown.
                        super.onLoading(total, current, isUploading);
                    }


                });
    }

    /**
     * Requests the history items of one entry and opens the matching detail screen (POST).
     *
     * @param item_type
     */
    public void getErrHistoryFavoriteItems(final String item_type, final String exe_time, final String c) {
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteItems");
        requestParams.addBodyParameter("iserr", "0");
        requestParams.addBodyParameter("item_type", item_type);
        requestParams.addBodyParameter("exe_time", exe_time);
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/itemErrHistoryFavorite.php?",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("getErrOrHistoryItems", responseInfo.result);
                        // flag and pagesize are read before the flag check because both are
                        // forwarded as ints in the bundle of whichever detail screen opens.
                        Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                        final Integer pagesize = (Integer) JSON.parseObject(responseInfo.result).get("pagesize");
                        // Unlike the list request, every flag below 1 shows the server's "err"
                        // text here, with no special case for -3.
                        if (flag < 1) {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // Same emptiness rule as the list request: a null "data" or a literal
                            // "[]" leads to neither navigation nor a toast.
                            if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(
                                    responseInfo.result).get("data").toString().equals("[]")) {
                                // "1" opens ListenHisFavActivity with ListenMain items, "2"
                                // ReadHisFavActivity with ReadMain, "3" WriteHisFavActivity with
                                // WriteMain, and "4" TranslationHisFavActivity with
                                // TranslationMain. Any other value dismisses the dialog and does
                                // nothing else.
                                if (item_type.equals("1")) {
                                    List<ListenMain> listenMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get(
                                            "data").toString(), ListenMain.class);
                                    if (listenMainList.size() > 0) {
                                        Intent intent = new Intent(HisSubActivity.this, ListenHisFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The parsed list is serialized back to JSON for the
                                        // "datas" extra, so the target receives the entity form
                                        // rather than the raw server text.
                                        String datas = JSON.toJSONString(listenMainList);
                                        bundle.putString("iserr", "0");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("exe_time", exe_time);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        // c must hold a decimal integer string such as "12", which
                                        // becomes the int 12; Integer.parseInt throws on anything
                                        // else.
                                        bundle.putInt("c", Integer.parseInt(c));
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else
                                        ToastMaker.showShortToast("no data find!");
                                } else if (item_type.equals("2")) {
                                    // Same bundle keys as the "1" branch; only the entity class
                                    // and target activity differ.
                                    List<ReadMain> readMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get(
                                            "data").toString(), ReadMain.class);
                                    if (readMainList.size() > 0) {
                                        Intent intent = new Intent(HisSubActivity.this, ReadHisFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(readMainList);
                                        bundle.putString("iserr", "0");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("exe_time", exe_time);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        bundle.putInt("c", Integer.parseInt(c));
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else
                                        ToastMaker.showShortToast("no data find!");
                                } else if (item_type.equals("3")) {
                                    // Same bundle layout again, with WriteMain items sent to
                                    // WriteHisFavActivity.
                                    List<WriteMain> writeMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get(
                                            "data").toString(), WriteMain.class);

                                    if (writeMainList.size() > 0) {
                                        Intent intent = new Intent(HisSubActivity.this, WriteHisFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(writeMainList);
                                        bundle.putString("iserr", "0");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("exe_time", exe_time);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        bundle.putInt("c", Integer.parseInt(c));
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else
                                        ToastMaker.showShortToast("no data find!");
                                } else if (item_type.equals("4")) {
                                    // Last recognised type. The bundle keys match the other
                                    // branches, and items go to TranslationHisFavActivity.
                                    List<TranslationMain> translationMainList = JSON.parseArray(JSON.parseObject(responseInfo.result)
                                            .get("data").toString(), TranslationMain.class);
                                    if (translationMainList.size() > 0) {
                                        Intent intent = new Intent(HisSubActivity.this, TranslationHisFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(translationMainList);
                                        bundle.putString("iserr", "0");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("exe_time", exe_time);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        bundle.putInt("c", Integer.parseInt(c));
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else
                                        ToastMaker.showShortToast("no data find!");
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Pass-through to the superclass, as in the list request.
                        super.onLoading(total, current, isUploading);
                    }


                });
    }

    /********************************************
     * *****************adapter*******************
     * *****************adapter*******************
     *******************************************/
    class MyItemAdaper extends SimpleBaseAdapter {

        /**
         * getView reads datas and layoutInflater, which are not declared in this class and so come
         * from SimpleBaseAdapter, set up from these arguments.
         */
        public MyItemAdaper(List<HistoryType> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            // A new row view is inflated only when no recycled one is given, and its holder is
            // stored as the tag. A recycled row reuses the holder from its tag, which skips
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_simple_ll2, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            }
            else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // The row label is the entry's st text; datas is cast because the base class holds it
            // untyped.
            viewholder.item_tv.setText(((HistoryType) datas.get(position)).getSt());
            // getC() is a String here, as it is passed on as the String parameter c. So setText
            // shows it as text rather than treating it as a resource id.
            viewholder.c.setText(((HistoryType) datas.get(position)).getC());
            return convertView;
        }

        /**
         * Caches the row's child views once per inflated row so that recycled rows skip the
         * lookups.
         */
        class Viewholder {
            public TextView item_tv;
            public TextView c;
            public LinearLayout item_ll;

            public Viewholder(View view) {
                item_tv = (TextView) view.findViewById(R.id.item_tv);
                c = (TextView) view.findViewById(R.id.c);
                item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
            }
        }
    }
}
