/*
 * Shows one of three per-category summaries for the signed-in user: history, error book or
 * favorites, chosen by the "iserr" extra ("0", "1" or "2"). onCreate sets the title and calls
 * getErrHistoryFavoriteList, which POSTs the unionid and mode, then reads "flag" and "data" from
 * the JSON reply. With item_type "0" the categories are listed through initData or initData2, and
 * tapping a row with a nonzero count opens a sub-activity with that row's son entries as a JSON
 * string. With item_type "1" to "4" it skips the list, opens that category's sub-activity at once
 * and finishes.
 */
package com.brineria.kaouyu.activity.self;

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
import com.brineria.kaouyu.activity.self.error.ErrorsSubActivity;
import com.brineria.kaouyu.activity.self.hisandfav.FavSubActivity;
import com.brineria.kaouyu.activity.self.hisandfav.HisSubActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ErrFavHisParent;
import com.brineria.kaouyu.entity.ErrFavHisParent2;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

/**
 * 错题本或收藏历史夹合并主Activity
 */

public class ErrHisFavActivity extends BaseActivity {


    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;

    /**
     * Mode read from the intent in onCreate; the row click listeners read it again later to pick
     * ErrorsSubActivity or FavSubActivity.
     */
    private String iserr;

    /**
     * Replaced in onCreate by the intent extra; "0" shows the category list, and any other value
     * is used as a one-based category number for a direct jump.
     */
    private String item_type="0";

    /**
     * Refreshed from SharedUtils on each request and sent as the "unionid" body parameter.
     */
    private String unionid;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_list_layout;
    }

    /**
     * Left empty; the setup driven by the intent is done in onCreate after the base call.
     */
    @Override
    protected void initParams() {


    }
    /**
     * The only bound view closes the screen, returning to the caller.
     */
    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_ll:
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle inData) {

        // Runs before any view access below, so left_title_tv is used only after the base setup.
        super.onCreate(inData);
        //设置头部

        Intent intent = getIntent();

        // A mode other than "0", "1" or "2" leaves the title text as the layout sets it.
        iserr = intent.getStringExtra("iserr");
        if (iserr.equals("0")){
            left_title_tv.setText("历史任务");
        }else  if (iserr.equals("1")){
            left_title_tv.setText("错题本");
        }else  if (iserr.equals("2")){
            left_title_tv.setText("收藏夹");
        }

        item_type = intent.getStringExtra("item_type");

        // Fires one network request per creation; the list or the jump happens later in the
        // callback.
        getErrHistoryFavoriteList(iserr,item_type);

    }


    /**
     * Binds mode "1" or "2" data to the list; an empty list sets no adapter or listener, so the
     * screen stays blank.
     */
    private void initData(final List<ErrFavHisParent> errFavHisParentList) {

        if (errFavHisParentList.size()>0) {

           MyItemAdaper myItemAdaper=new MyItemAdaper(errFavHisParentList,this);
            listView.setAdapter(myItemAdaper);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A zero count shows a toast instead of opening an empty sub-page; a nonzero
                    // count does nothing here unless the mode is "1" or "2".
                    if (errFavHisParentList.get(position).getCount()!=0) {
                        if (iserr.equals("1")) {
                            Intent intent = new Intent(ErrHisFavActivity.this, ErrorsSubActivity.class);
                            intent.putExtra("item_type", errFavHisParentList.get(position).getItem_type());
                            // The children are passed as a JSON string under "datas", so the
                            // sub-activity must parse that same shape back.
                            intent.putExtra("datas", JSON.toJSONString(errFavHisParentList.get(position).getSon()));
                            startActivity(intent);
                        } else if (iserr.equals("2")) {
                            Intent intent = new Intent(ErrHisFavActivity.this, FavSubActivity.class);
                            intent.putExtra("item_type", errFavHisParentList.get(position).getItem_type());
                            intent.putExtra("datas", JSON.toJSONString(errFavHisParentList.get(position).getSon()));
                            startActivity(intent);
                        }
                    }else {
                        ToastMaker.showShortToast("记录为空");
                    }

                }
            });
        }



    }

    /**
     * History-mode twin of initData over ErrFavHisParent2; every nonzero row opens HisSubActivity,
     * with no mode check.
     */
    private void initData2(final List<ErrFavHisParent2> errFavHisParent2List) {

        if (errFavHisParent2List.size()>0) {

            MyItemAdaper2 myItemAdaper2=new MyItemAdaper2(errFavHisParent2List,this);
            listView.setAdapter(myItemAdaper2);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (errFavHisParent2List.get(position).getCount()!=0) {
                        Intent  intent=new Intent(ErrHisFavActivity.this,HisSubActivity.class);
                        intent.putExtra("item_type",errFavHisParent2List.get(position).getItem_type());
                        intent.putExtra("datas",JSON.toJSONString(errFavHisParent2List.get(position).getSon()));
                        startActivity(intent);
                    }else {
                        ToastMaker.showShortToast("记录为空");
                    }
                }
            });
        }


    }

    /**
     * Shows a wait dialog kept in the inherited dialog field, builds the signed POST body and
     * sends it; every branch of the callback dismisses that dialog.
     */
    public void getErrHistoryFavoriteList(final String iserr, final String item_type) {

        dialog = showWaitDialog("加载中", true, null);

        unionid=SharedUtils.getWXUnionid(getApplicationContext());


        RequestParams params = new RequestParams();

        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "getErrHistoryFavoriteList");
        params.addBodyParameter("iserr", iserr);
        // Random value from 0 to 999, e.g. Math.random() of 0.4567 gives 456; it is sent with the
        // timestamp so the server gets both inputs of the derived code.
        int  x=(int) (Math.random()*1000);
        params.addBodyParameter("r", "" + x);//x为随机数
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", "" + time);//time为时间戳，单位毫秒

        //  MakeCode(x,time)为加密函数（随机数，时间戳）
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x,time));

        // Sent through the application's shared HTTP client; onFailure covers transport errors,
        // and onSuccess covers every reply the server returns.
        LocalApplication.getInstance().httpUtils.send(
                HttpRequest.HttpMethod.POST,"http://api.quizapp.example/itemErrHistoryFavorite.php?",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                        // Any transport failure gets the same timeout toast, with no retry.
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        dialog.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Logs the raw reply body at error level, whatever the flag is.
                        Log.e("getErrOrHistoryList", responseInfo.result);

                        // The flag is cast straight to Integer; a flag below 1 marks a failed or
                        // empty result.
                        int flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");

                        if (flag < 1) {

                            // Flag -3 shows the empty-records toast; any other failing flag shows
                            // the server's "err" text.
                            if ((Integer) JSON.parseObject(responseInfo.result).get("flag") == -3) {
                                ToastMaker.showShortToast("记录为空");
                            } else {
                                ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                            }
                            dialog.dismiss();

                        } else {

                            // Dismissed before parsing so the dialog also closes when data is
                            // empty and nothing is shown.
                            dialog.dismiss();

                            // A missing "data" or an empty array "[]" leaves the screen blank with
                            // no message.
                            if (JSON.parseObject(responseInfo.result).get("data") == null || JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {


                            } else {

                                // Error and favorites modes share the ErrFavHisParent shape;
                                // history mode below uses ErrFavHisParent2.
                                if (iserr.equals("1") || iserr.equals("2")) {

                                    List<ErrFavHisParent> errFavHisParentList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ErrFavHisParent.class);

                                    if (errFavHisParentList.size()>0) {

                                        // Category "0" means the user picks a category from the
                                        // list.
                                        if (item_type.equals("0")) {

                                            initData(errFavHisParentList);

                                        }else {
                                            if (iserr.equals("1")) {

                                                // Direct jump: the category number minus one is used
                                                // as the list index, e.g. item_type "3" reads index
                                                // 2, and the sub-activity opens only if that entry's
                                                // own item_type is also "3" and its count is
                                                // nonzero.
                                                if (errFavHisParentList.get(Integer.parseInt(item_type) - 1).getItem_type().equals(item_type)) {
                                                    if (errFavHisParentList.get(Integer.parseInt(item_type) - 1).getCount() !=0){
                                                        Intent intent = new Intent(ErrHisFavActivity.this, ErrorsSubActivity.class);
                                                        intent.putExtra("item_type", item_type);

                                                        intent.putExtra("datas", JSON.toJSONString(errFavHisParentList.get(Integer.parseInt(item_type) - 1).getSon()));
                                                        startActivity(intent);
                                                    }else {
                                                        ToastMaker.showShortToast("记录为空");
                                                    }

                                                }
                                                // Finishes whether or not a sub-activity was
                                                // started, so in direct-jump mode this screen never
                                                // stays visible.
                                                finish();

                                            } else if (iserr.equals("2")) {

                                                // Same index lookup and match check as the error
                                                // branch, but the target is FavSubActivity.
                                                if (errFavHisParentList.get(Integer.parseInt(item_type) - 1).getItem_type().equals(item_type)) {
                                                    if (errFavHisParentList.get(Integer.parseInt(item_type) - 1).getCount()!=0){
                                                        Intent intent = new Intent(ErrHisFavActivity.this, FavSubActivity.class);
                                                        intent.putExtra("item_type", item_type);

                                                        intent.putExtra("datas", JSON.toJSONString(errFavHisParentList.get(Integer.parseInt(item_type) - 1).getSon()));
                                                        startActivity(intent);
                                                    }else {
                                                        ToastMaker.showShortToast("记录为空");
                                                    }

                                                }
                                                // Finishes in every favorites direct-jump outcome,
                                                // as in the error branch.
                                                finish();
                                            }
                                        }
                                    }else {
                                        ToastMaker.showShortToast("记录为空");
                                    }

                                } else if (iserr.equals("0")) {

                                    // History mode parses into ErrFavHisParent2 and follows the
                                    // same list-or-jump rule.
                                    List<ErrFavHisParent2> errFavHisParent2List=JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(),ErrFavHisParent2.class);

                                    if (errFavHisParent2List.size()>0) {

                                        if (item_type.equals("0")){
                                            initData2(errFavHisParent2List);

                                        }else {

                                            // Index is item_type minus one, e.g. "1" reads index
                                            // 0, and it must match that entry's item_type.
                                            if (errFavHisParent2List.get(Integer.parseInt(item_type)-1).getItem_type().equals(item_type)) {
                                                if (errFavHisParent2List.get(Integer.parseInt(item_type)-1).getCount()!=0){
                                                    Intent  intent=new Intent(ErrHisFavActivity.this,HisSubActivity.class);
                                                    intent.putExtra("item_type",item_type);

                                                    intent.putExtra("datas",JSON.toJSONString(errFavHisParent2List.get(Integer.parseInt(item_type)-1).getSon()));
                                                    startActivity(intent);
                                                }else {
                                                    ToastMaker.showShortToast("记录为空");
                                                }

                                            }

                                            // Finishes after the jump attempt, even when nothing
                                            // was opened.
                                            finish();
                                        }
                                    }else {
                                        ToastMaker.showShortToast("记录为空");
                                    }
                                }
                            }



                        }

                    }

                    // Progress is passed to the base callback only; no progress is shown.
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                    }
                });
    }

  /**
   * Renders one row per ErrFavHisParent from the adapter's datas list, showing a category label
   * and its record count.
   */
  class MyItemAdaper extends SimpleBaseAdapter {

      public MyItemAdaper(List<ErrFavHisParent> items, Context context) {
          super(context, items);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          Viewholder viewholder;
          // Inflates a new row only when none is recycled, and keeps the holder in the row's tag
          // for reuse.
          if (convertView == null) {
              convertView = layoutInflater.inflate(R.layout.item_simple_ll2, parent, false);
              viewholder = new Viewholder(convertView);
              convertView.setTag(viewholder);
          } else {
              viewholder = (Viewholder) convertView.getTag();
          }

          String item_type = ((ErrFavHisParent)datas.get(position)).getItem_type();

          // Maps category codes "1" to "4" to listening, reading, writing and translation labels;
          // other codes set no label here.
          if (item_type.equals("1")) {

              viewholder.item_tv.setText("听力");

          } else if (item_type.equals("2")) {
              viewholder.item_tv.setText("阅读");

          } else if (item_type.equals("3")) {
              viewholder.item_tv.setText("写作");

          } else if (item_type.equals("4")) {
              viewholder.item_tv.setText("翻译");

          }

          // The count is turned into text by concatenation, since setText with an int would be
          // read as a resource id.
          viewholder.c.setText(""+((ErrFavHisParent)datas.get(position)).getCount());

          return convertView;
      }

      /**
       * Caches the row's child views so recycled rows skip the findViewById lookups.
       */
      class Viewholder {
          public TextView item_tv,c;
          public LinearLayout item_ll;

          public Viewholder(View view) {
              item_tv= (TextView) view.findViewById(R.id.item_tv);
              c= (TextView) view.findViewById(R.id.c);
              item_ll= (LinearLayout) view.findViewById(R.id.item_ll);
          }
      }

  }

    /**
     * Same row rendering as MyItemAdaper, but it casts the items to ErrFavHisParent2 for history
     * mode.
     */
    class MyItemAdaper2 extends SimpleBaseAdapter {

        public MyItemAdaper2(List<ErrFavHisParent2> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_simple_ll2, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            // Cast must match the ErrFavHisParent2 list passed by initData2.
            String item_type = ((ErrFavHisParent2)datas.get(position)).getItem_type();

            if (item_type.equals("1")) {

                viewholder.item_tv.setText("听力");

            } else if (item_type.equals("2")) {
                viewholder.item_tv.setText("阅读");

            } else if (item_type.equals("3")) {
                viewholder.item_tv.setText("写作");

            } else if (item_type.equals("4")) {
                viewholder.item_tv.setText("翻译");

            }

            // Concatenated to a string for the same reason as in the first adapter.
            viewholder.c.setText(""+((ErrFavHisParent2)datas.get(position)).getCount());

            return convertView;
        }

        class Viewholder {
            public TextView item_tv,c;
            public LinearLayout item_ll;

            public Viewholder(View view) {
                item_tv= (TextView) view.findViewById(R.id.item_tv);
                c= (TextView) view.findViewById(R.id.c);
                item_ll= (LinearLayout) view.findViewById(R.id.item_ll);
            }
        }

    }

}
