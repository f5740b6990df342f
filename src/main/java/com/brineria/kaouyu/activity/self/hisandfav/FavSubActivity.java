/*
 * Lists favourite categories of one item type and opens a detail screen for the tapped row.
 * onCreate takes the item type and a JSON array of ErrorOrFavoriteType rows from the launching
 * Intent and hands them to initData. initData binds the rows to the ListView through MyItemAdaper
 * and registers the row click. A click posts a signed request for that category's items, parses
 * the reply into a ListenMain, ReadMain, WriteMain or TranslationMain list chosen by item_type,
 * and starts the matching activity with that list re-serialised in a Bundle.
 * getErrHistoryFavoriteList posts the same kind of request for the category list and feeds a
 * non-empty result back into initData. Both requests share the dialog and unionid fields and
 * dismiss the dialog in each branch of their callbacks.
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
import com.brineria.kaouyu.entity.ErrorOrFavoriteType;
import com.brineria.kaouyu.entity.ListenMain;
import com.brineria.kaouyu.entity.ReadMain;
import com.brineria.kaouyu.entity.TranslationMain;
import com.brineria.kaouyu.entity.WriteMain;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

public class FavSubActivity extends BaseActivity {


    /**
     * Refreshed from SharedUtils at the start of each request and sent as the unionid body
     * parameter.
     */
    private String unionid;
    //错题和收藏的分类列表
    @ViewInject(R.id.listview)
    private ListView listView;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;

    /**
     * Holds the rows currently shown. initData replaces it, and the click handler indexes it by
     * list position, so it must stay the same list the adapter was built from.
     */
    private List<ErrorOrFavoriteType> errorOrFavoriteTypeList;

    /**
     * Copied from the launching Intent in onCreate and reused for every item request made from a
     * row click.
     */
    private String item_type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_list_layout;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // item_type is kept for the row clicks, where it selects which entity class and activity
        // the item reply goes to.
        item_type = intent.getStringExtra("item_type");
        String datas = intent.getStringExtra("datas");

        // With a null or empty extra nothing is parsed and no adapter is set, so the list stays
        // empty while the title below is still applied.
        if (datas != null && !datas.equals("")) {

            errorOrFavoriteTypeList = JSON.parseArray(datas, ErrorOrFavoriteType.class);

            // A null parse result shows a failure toast instead of binding the list.
            if (errorOrFavoriteTypeList != null) {
                initData(errorOrFavoriteTypeList);
            } else {
                ToastMaker.showShortToast("数据获取失败");
            }
        }
        left_title_tv.setText("收藏夹");



    }

    /**
     * Installs a fresh adapter over the given rows and a new click listener on every call. A later
     * call from getErrHistoryFavoriteList therefore replaces both.
     */
    public void initData(List<ErrorOrFavoriteType> errorOrFavoriteTypes) {

        errorOrFavoriteTypeList = errorOrFavoriteTypes;
        listView.setAdapter(new MyItemAdaper(errorOrFavoriteTypeList, this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // The tapped row supplies the topskill and c values. item_type comes from the
                // Intent, so all rows request the same item type.
                getErrHistoryFavoriteItems(item_type, errorOrFavoriteTypeList.get(position).getTopskill(), errorOrFavoriteTypeList.get(position).getC());
            }
        });
    }


    /**
     * xUtils binds clicks on cancel_ll to this handler, and tapping that view closes the screen.
     */
    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View view) {
        if (view.getId() == R.id.cancel_ll) {
            finish();
        }
    }


    /**
     * Posts func=getErrHistoryFavoriteList with iserr "2" and the given item type. When the flag
     * is at least 1 and the data array is non-empty, it rebinds the list through initData.
     */
    public void getErrHistoryFavoriteList(String item_type) {

        // The wait dialog is stored in the inherited dialog field so the callback can dismiss it.
        // A second request made before the reply replaces that reference.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();

        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteList");
        requestParams.addBodyParameter("iserr", "2");
        requestParams.addBodyParameter("item_type", item_type);

        // r is a random int from 0 to 999 and date is the current epoch milliseconds. Both are
        // sent and also passed to HttpUtils.MakeCode, so passwordCode is derived from this exact
        // pair.
        int x = (int) (Math.random() * (1000));
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

        // The callbacks below run when the reply or an error arrives, after this method has
        // already returned.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/itemErrHistoryFavorite.php?", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("getErrOrHistoryList", JSON.parseObject(arg0.result).toString());

                        // A flag below 1 marks an error reply. -3 means no records and gets its
                        // own toast; any other value shows the server's err text. The flag is cast
                        // to Integer, so the reply must carry it as a JSON number.
                        if ((Integer) JSON.parseObject(arg0.result).get("flag") < 1) {

                            //没有错题或收藏记录
                            if ((Integer) JSON.parseObject(arg0.result).get("flag") == -3) {
                                ToastMaker.showShortToast("记录为空");
                            } else {
                                ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            }
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            // Data that is absent or is the literal "[]" is skipped after the
                            // dialog closes. Otherwise it is parsed into category rows.
                            if ((JSON.parseObject(arg0.result).get("data") != null) && (!(JSON.parseObject(arg0.result).get("data").toString()).equals("[]"))) {

                                List<ErrorOrFavoriteType> errorOrFavoriteTypeList = JSON.parseArray(
                                        JSON.parseObject(arg0.result).get("data").toString(), ErrorOrFavoriteType.class);
                                // Only a non-empty parsed list replaces the displayed rows. An
                                // empty one leaves the current list in place and shows a toast.
                                if (errorOrFavoriteTypeList.size()>0){
                                    initData(errorOrFavoriteTypeList);

                                }else{
                                    ToastMaker.showShortToast("no data find!");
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
     * Posts func=getErrHistoryFavoriteItems for one category, adding topskill to the same signed
     * parameters the list request uses. c is not sent; it is only forwarded to the detail screen.
     * item_type and c are final so the anonymous callback can read them.
     */
    public void getErrHistoryFavoriteItems(final String item_type,String topskill, final String c) {

        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();

        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getErrHistoryFavoriteItems");
        requestParams.addBodyParameter("iserr", "2");
        requestParams.addBodyParameter("item_type", item_type);
        requestParams.addBodyParameter("topskill", topskill);



        int x = (int) (Math.random() * (1000));
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/itemErrHistoryFavorite.php?", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("getErrOrHistoryItems", arg0.result);

                        Integer flag = (Integer) JSON.parseObject(arg0.result).get("flag");
                        // pagesize is read alongside flag and passed on unchanged in the Bundle.
                        // putInt unboxes both, so the reply must carry each as a number.
                        Integer pagesize = (Integer) JSON.parseObject(arg0.result).get("pagesize");

                        // Any flag below 1 shows the server's err text. Unlike the list request,
                        // there is no special case for -3.
                        if ( flag < 1) {

                            ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            if ((JSON.parseObject(arg0.result).get("data") != null) && (!(JSON.parseObject(arg0.result).get("data").toString()).equals("[]"))) {

                                // item_type picks the entity class and activity: "1" maps
                                // ListenMain to ListenFavActivity, "2" ReadMain to
                                // ReadFavActivity, "3" WriteMain to WriteFavActivity, and "4"
                                // TranslationMain to TranslationFavActivity. Any other value does
                                // nothing after the dialog closes.
                                if (item_type.equals("1")){
                                    List<ListenMain> listenMainList = JSON.parseArray(
                                            JSON.parseObject(arg0.result).get("data").toString(), ListenMain.class);
                                    if (listenMainList.size()>0){
                                        Intent intent = new Intent(FavSubActivity.this, ListenFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The parsed list is serialised back to JSON so it travels
                                        // as one Bundle string. The four branches send the same
                                        // keys: iserr, item_type, topskill, flag, pagesize, datas
                                        // and c.
                                        String datas = JSON.toJSONString(listenMainList);
                                        bundle.putString("iserr", "2");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("topskill", topskill);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        bundle.putString("datas", datas);
                                        // c must be a decimal integer string here, since
                                        // Integer.parseInt turns it into the int extra.
                                        bundle.putInt("c", Integer.parseInt(c));
                                        intent.putExtras(bundle);
                                        FavSubActivity.this.startActivity(intent);

                                    }else{
                                        ToastMaker.showShortToast("no data find!");
                                    }
                                }else if (item_type.equals("2")){
                                    List<ReadMain> readMainList = JSON.parseArray(
                                            JSON.parseObject(arg0.result).get("data").toString(), ReadMain.class);

                                    if (readMainList.size()>0){

                                        Intent intent = new Intent(FavSubActivity.this, ReadFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(readMainList);
                                        bundle.putString("iserr", "2");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("topskill", topskill);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        bundle.putString("datas", datas);
                                        bundle.putInt("c", Integer.parseInt(c));
                                        intent.putExtras(bundle);
                                        FavSubActivity.this.startActivity(intent);

                                    }else{
                                        ToastMaker.showShortToast("no data find!");
                                    }

                                }else if (item_type.equals("3")){

                                    List<WriteMain> writeMainList = JSON.parseArray(
                                            JSON.parseObject(arg0.result).get("data").toString(), WriteMain.class);
                                    if (writeMainList.size()>0){

                                        Intent intent = new Intent(FavSubActivity.this, WriteFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(writeMainList);
                                        bundle.putString("iserr", "2");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("topskill", topskill);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        bundle.putInt("c", Integer.parseInt(c));
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        FavSubActivity.this.startActivity(intent);

                                    }else{
                                        ToastMaker.showShortToast("no data find!");
                                    }



                                }else if (item_type.equals("4")){
                                    List<TranslationMain> translationMainList = JSON.parseArray(
                                            JSON.parseObject(arg0.result).get("data").toString(), TranslationMain.class);
                                    if (translationMainList.size()>0){

                                        Intent intent = new Intent(FavSubActivity.this, TranslationFavActivity.class);
                                        Bundle bundle = new Bundle();
                                        String datas = JSON.toJSONString(translationMainList);
                                        bundle.putString("iserr", "2");
                                        bundle.putString("item_type", item_type);
                                        bundle.putString("topskill", topskill);
                                        bundle.putInt("flag", flag);
                                        bundle.putInt("pagesize", pagesize);
                                        bundle.putInt("c", Integer.parseInt(c) );
                                        bundle.putString("datas", datas);
                                        intent.putExtras(bundle);
                                        FavSubActivity.this.startActivity(intent);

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
     * Adapter for the category rows. datas and layoutInflater are inherited from
     * SimpleBaseAdapter.
     */
    class MyItemAdaper extends SimpleBaseAdapter {

        public MyItemAdaper(List<ErrorOrFavoriteType> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertview, ViewGroup viewGroup) {

            Viewholder h;

            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row view is first inflated.
            if (convertview == null) {
                convertview = layoutInflater.inflate(R.layout.item_simple_ll2, viewGroup, false);
                h = new Viewholder(convertview);
                convertview.setTag(h);

            } else {
                h = (Viewholder) convertview.getTag();
            }

            h.item_tv.setText(((ErrorOrFavoriteType) datas.get(position)).getSkillName());
            // The second TextView shows the same c string that a click later forwards as the c
            // extra.
            h.c.setText(((ErrorOrFavoriteType) datas.get(position)).getC());


            return convertview;
        }


        /**
         * Holds the views found once in each inflated item_simple_ll2 row.
         */
        class Viewholder {

            public TextView item_tv;
            public TextView c;

            public LinearLayout item_ll;

            public Viewholder(View v) {

                item_tv = (TextView) v.findViewById(R.id.item_tv);
                c = (TextView) v.findViewById(R.id.c);

                item_ll = (LinearLayout) v.findViewById(R.id.item_ll);
            }
        }

    }


}
