/*
 * Lists the categories of error items passed in by the previous screen and opens the matching
 * review screen for the one tapped. onCreate reads item_type and a JSON datas extra, parses it
 * into ErrorOrFavoriteType entries and hands them to initData, which binds them to the list
 * through MyItemAdaper. A tap calls getErrHistoryFavoriteItems with that entry's topskill and
 * count c, which posts a request while a wait dialog shows. A successful reply's data array is
 * parsed into ListenMain, ReadMain, WriteMain or TranslationMain items according to item_type "1"
 * to "4". Those items are forwarded with the paging values to the matching activity.
 */
package com.brineria.kaouyu.activity.self.error;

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

public class ErrorsSubActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;
    /**
     * unionid is reread from SharedUtils on every request; item_type comes from the launching
     * intent and selects both the request filter and the screen opened.
     */
    private String unionid,item_type;
    /**
     * Backs the list, so a row position indexes it directly.
     */
    private List<ErrorOrFavoriteType> errorOrFavoriteTypeList;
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
        Intent intent=getIntent();
        item_type=intent.getStringExtra("item_type");
        String datas=intent.getStringExtra("datas");
        // With no datas extra the list stays empty and no message is shown; only a parse that
        // returns null reports failure.
        if(datas!=null&&!datas.equals(""))
        {
            errorOrFavoriteTypeList= JSON.parseArray(datas,ErrorOrFavoriteType.class);
            if (errorOrFavoriteTypeList!=null)
            {
                initData(errorOrFavoriteTypeList);
            }else {
                ToastMaker.showShortToast("数据获取失败");
            }

        }
        // The title is set whether or not any categories were loaded.
        left_title_tv.setText("错题本");
    }

    /**
     * Stores the list in the field so the click listener reads the same entries the adapter shows.
     */
    public void initData(List<ErrorOrFavoriteType> errorOrFavoriteTypes) {
            errorOrFavoriteTypeList = errorOrFavoriteTypes;
            listView.setAdapter(new MyItemAdaper(errorOrFavoriteTypeList, ErrorsSubActivity.this));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // Passes the item_type from the intent, along with this row's topskill and
                       // its count c as text.
                       getErrHistoryFavoriteItems(item_type,errorOrFavoriteTypeList.get(position).getTopskill(),errorOrFavoriteTypeList.get(position).getC());
                }
            });

    }
    /**
     * Bound through the view-injection annotation; cancel_ll is the only id routed here, and it
     * closes the screen.
     */
    @OnClick(R.id.cancel_ll)
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
        }
    }
    /**
     * Relies on datas and layoutInflater inherited from SimpleBaseAdapter; each row shows an
     * entry's skill name and its c value.
     */
    class MyItemAdaper extends SimpleBaseAdapter {
        class Viewholder {
            public LinearLayout item_ll;
            public TextView item_tv,c;
            public Viewholder(View view) {
                item_tv=(TextView)view.findViewById(R.id.item_tv);
                c=(TextView)view.findViewById(R.id.c);
                item_ll=(LinearLayout) view.findViewById(R.id.item_ll);
            }
        }
        public MyItemAdaper(List<ErrorOrFavoriteType> items, Context context) {
            super(context, items);
        }

        /**
         * A fresh row is inflated and tagged with its Viewholder once; a recycled row reuses the
         * tagged holder instead of looking its views up again.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView==null)
            {
                convertView= layoutInflater.inflate(R.layout.item_simple_ll2,parent,false);
                viewholder=new Viewholder(convertView);
                convertView.setTag(viewholder);
            }else {
                viewholder=(Viewholder)convertView.getTag();
            }
            viewholder.item_tv.setText(((ErrorOrFavoriteType) datas.get(position)).getSkillName());
           // c is text here; the same value is parsed as an integer later, before it is forwarded.
           viewholder.c.setText(((ErrorOrFavoriteType) datas.get(position)).getC());
            return convertView;
        }
    }
    /**
     * The parameters shadow the item_type field. The dialog shown here is dismissed on each reply
     * path, including the failure callback, the error-flag branch and the success branch.
     */
    public void   getErrHistoryFavoriteItems(final String item_type,final String topskill,final String c){
        dialog=showWaitDialog("加载中", true,null);
        unionid= SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams=new RequestParams();
        requestParams.addBodyParameter("unionid",unionid);
        requestParams.addBodyParameter("func","getErrHistoryFavoriteItems");
        // iserr is fixed at 1 here and forwarded unchanged in every bundle.
        requestParams.addBodyParameter("iserr","1");
        requestParams.addBodyParameter("item_type",item_type);
        requestParams.addBodyParameter("topskill",topskill);
        // This is the same signing step as the school request: a random r from 0 to 999 and the
        // current millisecond time go into the request and into HttpUtils.MakeCode to produce
        // passwordCode.
        int x=(int)(Math.random()*1000);
        requestParams.addBodyParameter("r",x+"");
        Long time=System.currentTimeMillis();
        requestParams.addBodyParameter("date", time+"");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x,time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/itemErrHistoryFavorite.php?",requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("getErrOrHistoryItems",responseInfo.result);
                // Any flag below 1 is an error reply whose err text is toasted. A flag of 1 or
                // more is kept and forwarded with pagesize.
                if ((int) JSON.parseObject(responseInfo.result).get("flag") < 1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                }
                else {
                    Integer flag=(int) JSON.parseObject(responseInfo.result).get("flag");
                    Integer pagesize=(int) JSON.parseObject(responseInfo.result).get("pagesize");
                    // The wait dialog closes before the data is inspected, so an empty result
                    // leaves no dialog behind.
                    dialog.dismiss();
                    // A missing data field or a literal empty array [] ends here silently, with no
                    // toast.
                    if(JSON.parseObject(responseInfo.result).get("data")!=null&&!JSON.parseObject(responseInfo.result).get("data").toString().equals("[]"))
                    {
                        // Only item_type values 1 to 4 open a screen; any other value does nothing
                        // after the dialog closes.
                        if(item_type.equals("1")) {
                            List<ListenMain> listenMainList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ListenMain.class);
                            if(listenMainList.size()>0) {
                                Intent intent = new Intent(ErrorsSubActivity.this, ListenErrorActivity.class);
                                Bundle bundle = new Bundle();
                                // The parsed list is serialized back to JSON so it travels in the
                                // bundle as one string.
                                String datas = JSON.toJSONString(listenMainList);
                                bundle.putInt("pitem", 0);
                                bundle.putInt("sitem", 0);
                                // c must be integer text; anything else makes Integer.parseInt
                                // throw NumberFormatException. For example, a c of "12" is sent as
                                // the int 12.
                                bundle.putInt("c",Integer.parseInt(c));
                                bundle.putString("datas", datas);
                                bundle.putString("iserr","1");
                                bundle.putString("item_type",item_type);
                                bundle.putString("topskill",topskill);
                                bundle.putInt("flag",flag);
                                bundle.putInt("pagesize",pagesize);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                // Reached only when the data text was not [] yet parsed to no
                                // entries.
                                ToastMaker.showShortToast("no data find!");
                            }
                        }else  if(item_type.equals("2")) {
                            // This branch uses the same bundle layout as type 1; only the parsed
                            // class and the target activity differ.
                            List<ReadMain> readMainList= JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ReadMain.class);
                            if(readMainList.size()>0) {
                                Intent intent = new Intent(ErrorsSubActivity.this, ReadErrorActivity.class);
                                Bundle bundle = new Bundle();
                                String datas = JSON.toJSONString(readMainList);
                                bundle.putInt("pitem", 0);
                                bundle.putInt("sitem", 0);
                                bundle.putInt("c",Integer.parseInt(c));
                                bundle.putString("datas", datas);
                                bundle.putString("iserr","1");
                                bundle.putString("item_type",item_type);
                                bundle.putString("topskill",topskill);
                                bundle.putInt("flag",flag);
                                bundle.putInt("pagesize",pagesize);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                ToastMaker.showShortToast("no data find!");
                            }
                        }else   if(item_type.equals("3")) {
                            // This branch uses the same bundle layout again, with WriteMain items
                            // and WriteErrorActivity.
                            List<WriteMain> writeMainList= JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), WriteMain.class);
                            if(writeMainList.size()>0) {
                                Intent intent = new Intent(ErrorsSubActivity.this, WriteErrorActivity.class);
                                Bundle bundle = new Bundle();
                                String datas = JSON.toJSONString(writeMainList);
                                bundle.putInt("pitem", 0);
                                bundle.putInt("sitem", 0);
                                bundle.putInt("c",Integer.parseInt(c));
                                bundle.putString("datas", datas);
                                bundle.putString("iserr","1");
                                bundle.putString("item_type",item_type);
                                bundle.putString("topskill",topskill);
                                bundle.putInt("flag",flag);
                                bundle.putInt("pagesize",pagesize);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                ToastMaker.showShortToast("no data find!");
                            }
                        }else   if(item_type.equals("4")) {
                            // This branch uses the same bundle layout again, with TranslationMain
                            // items and TranslationErrorActivity.
                            List<TranslationMain> translationMainList= JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), TranslationMain.class);
                            if(translationMainList.size()>0) {
                                Intent intent=new Intent(ErrorsSubActivity.this,TranslationErrorActivity.class);
                                Bundle bundle=new Bundle();
                                String datas=JSON.toJSONString(translationMainList);
                                bundle.putInt("pitem",0);
                                bundle.putInt("sitem",0);
                                bundle.putInt("c",Integer.parseInt(c));
                                bundle.putString("datas",datas);
                                bundle.putString("iserr","1");
                                bundle.putString("item_type",item_type);
                                bundle.putString("topskill",topskill);
                                bundle.putInt("flag",flag);
                                bundle.putInt("pagesize",pagesize);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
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
}
