/*
 * Loads a product list from a remote endpoint and shows it in a ListView. Each row can open a
 * detail screen, start an order, or hand off to an external store link. When lazyLoad passes its
 * checks, initParams posts the getBizProd request. A successful response with a non-empty data
 * array is parsed into Shangpin objects and wrapped in MyItemAdaper. The adapter binds each row's
 * text and image and reassigns its click listeners on every bind. getLogo is a separate helper
 * that fetches one bitmap on a worker thread and hands it back through a Handler.
 */
package com.brineria.kaouyu.activity.self.frag;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.self.shop.ArtifactDetailActivity;
import com.brineria.kaouyu.activity.self.shop.FirmOrderActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.Shangpin;
import com.brineria.kaouyu.fragment.LazyFragment;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ArtifactFragment extends LazyFragment {
    @ViewInject(R.id.listview)
    private ListView listView;
    private String level;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Nothing is requested unless both isPrepared and isVisible are set.
        if (!isPrepared || !isVisible) {
            return;
        }
        initParams();
        // isPrepared is left true, so each later call that passes the check sends the request
        // again and replaces the adapter.
        isPrepared = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shenqi_list_layout;
    }

    @Override
    protected void initParams() {
        getBizProd();
    }

    /**
     * Setting a new adapter replaces any earlier one, so a repeated load rebuilds the list instead
     * of appending to it.
     */
    private void initData(List<Shangpin> shangpins) {
        listView.setAdapter(new MyItemAdaper(shangpins,getActivity()));
    }

    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                break;
            default:
                break;
        }
    }

    /**
     * If AppUtils reports the store package available, the intent is pinned to that app's detail
     * activity so the link opens inside it. Otherwise a plain ACTION_VIEW intent lets the system
     * choose a handler, such as a browser.
     */
    public void goTaobao(String url) {
        if (AppUtils.isAvilible(getActivity(), "com.taobao.taobao")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } else {

            Uri uri = Uri.parse(url); // url为你要链接的地址
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * 商品列表
     */
    class MyItemAdaper extends SimpleBaseAdapter {
        /**
         * Hands the context and list to SimpleBaseAdapter in its (context, data) order; getView
         * reads rows back from the inherited datas list by position.
         */
        public MyItemAdaper(List<Shangpin> shangpins, Context context) {
            super(context, shangpins);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            Viewholder viewholder = null;
            // A row is inflated and its child lookups cached only when there is no view to
            // recycle. A recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_shenqi_fragmnet_item, parent, false);
                viewholder = new Viewholder(convertView);
                viewholder.image.setTag(((Shangpin) datas.get(position)).getImage());
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // Listeners are reassigned on every bind, so a recycled row view acts on the product
            // now at pos, not on the one it was first inflated for.
            viewholder.item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ArtifactDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable only accepts a Serializable, so Shangpin must implement it
                    // for this cast to compile.
                    bundle.putSerializable("shangpin", (Shangpin) datas.get(pos));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            viewholder.product_name.setText(((Shangpin) datas.get(position)).getProduct_name());

            viewholder.buy_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FirmOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shangpin", (Shangpin) datas.get(pos));
                    // The buy button always starts an order with a quantity of one.
                    bundle.putInt("user_buy_num", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });


            viewholder.dd_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product name is tested against three substrings in order, and the first
                    // match picks the store link. A name containing none of them makes the tap do
                    // nothing.
                    if (((Shangpin) datas.get(pos)).getProduct_name().contains("英语四级")) {
                        goTaobao("https://item.taobao.com/item.htm?spm=2013.1.3.4.DkYYcA&id=536934052567");
                    } else if (((Shangpin) datas.get(pos)).getProduct_name().contains("英语六级")) {
                        goTaobao("https://item.taobao.com/item.htm?spm=2013.1.3.4.ZGqEaj&id=537131553083");
                    } else if (((Shangpin) datas.get(pos)).getProduct_name().contains("宝典")) {
                        goTaobao("https://item.taobao.com/item.htm?spm=a1z10.1-c.w5003-15061368779.20.e7kWVx&id=537166231936&scene=taobao_shop");
                    }

                }
            });


            // Cancelling any pending load and clearing the drawable stops a recycled view from
            // showing the previous row's image. It also stops a late download from landing on the
            // wrong row.
            Picasso.with(getActivity()).cancelRequest(viewholder.image);
            viewholder.image.setImageDrawable(null);
            if (((Shangpin) datas.get(position)).getImage() != null) {
                // Only a non-empty URL is handed to Picasso; a null or empty image leaves the row
                // blank after the clear above.
                if (((Shangpin) datas.get(position)).getImage() != null && !((Shangpin) datas.get(position)).getImage().equals("")) {
                    Picasso.with(getActivity()).load(((Shangpin) datas.get(position)).getImage()).into(viewholder.image);
                }
            }
            // When a field is null its TextView is left untouched, so it keeps the text from the
            // row that last used this view.
            if (((Shangpin) datas.get(position)).getPrice() != null) {
                viewholder.price.setText(((Shangpin) datas.get(position)).getPrice().trim());
            }
            if (((Shangpin) datas.get(position)).getDiscount() != null) {
                viewholder.yuanjia_tv.setText("原价：" + ((Shangpin) datas.get(position)).getDiscount());
            }
            if (((Shangpin) datas.get(position)).getUsage() != null) {
                viewholder.desc.setText(((Shangpin) datas.get(position)).getUsage());
            }
            if (((Shangpin) datas.get(position)).getBuyNum() != null) {
                // The count is wrapped in a sentence, for example a buyNum of 25 gives "已有25人购买".
                viewholder.buyNum.setText("已有" + ((Shangpin) datas.get(position)).getBuyNum() + "人购买");
            }
            return convertView;
        }

        /**
         * Holds the row's child views so findViewById runs once per inflated view instead of on
         * every bind.
         */
        class Viewholder {
            public LinearLayout other_buy_ll;
            public TextView product_name;
            public TextView price;
            public TextView desc;
            public TextView dd_tv;
            public TextView jd_tv;
            public TextView ymx_tv;
            public TextView yuanjia_tv;
            public ImageView image;
            public LinearLayout item_ll;
            public TextView  buyNum;
            public Button   buy_bt;

            public Viewholder(View view) {
                other_buy_ll = (LinearLayout) view.findViewById(R.id.other_buy_ll);
                product_name = (TextView) view.findViewById(R.id.product_name);
                price = (TextView) view.findViewById(R.id.price);
                desc = (TextView) view.findViewById(R.id.desc);
                dd_tv = (TextView) view.findViewById(R.id.dd_tv);
                jd_tv = (TextView) view.findViewById(R.id.jd_tv);
                ymx_tv = (TextView) view.findViewById(R.id.ymx_tv);
                yuanjia_tv = (TextView) view.findViewById(R.id.yuanjia_tv);
                image = (ImageView) view.findViewById(R.id.image);
                item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
                buyNum = (TextView) view.findViewById(R.id.buyNum);
                buy_bt = (Button)view.findViewById(R.id.buy_bt);
            }
        }
    }

    /**
     * Reassigned by each getLogo call; the worker thread reads this field when it sends its
     * message.
     */
    private Handler logoHandler;

    void getLogo(final String logoUrl, final ImageView imgView) {
         // A Handler built with the no-argument constructor binds to the calling thread's Looper.
         // getLogo must therefore be called from a Looper thread, normally the main thread, for
         // the bitmap to be set there.
         logoHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only what == 0 updates the image; the -1 message sent for a non-200 response is
                // ignored.
                if (msg.what == 0) {
                    Log.e("----------->","1111111");
                    try {
                        if (msg.obj != null) {
                            imgView.setImageBitmap((Bitmap) msg.obj);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };
        // Network access runs on a background thread because Android disallows it on the main
        // thread. The decoded bitmap reaches the view only through the handler.
        new Thread() {
            public void run() {
                HttpURLConnection urlConnection = null;
                BufferedInputStream in = null;

                try {
                    URL url = new URL(logoUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    in = new BufferedInputStream(urlConnection.getInputStream(), 8192);

                    // Only an HTTP 200 response is decoded; any other status sends what = -1.
                    if (urlConnection.getResponseCode() == 200) {
                        InputStream inputStream = urlConnection.getInputStream();
                        Bitmap logo_bitmap = BitmapFactory.decodeStream(inputStream);

                        Message message = new Message();
                        message.what = 0;
                        Log.e("000000",logoUrl);
                        message.obj = logo_bitmap;
                        logoHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = -1;
                        Log.e("-1111111",logoUrl);
                        logoHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    // On an IOException no message is sent, so the ImageView keeps whatever it
                    // showed before.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the connection is released and the buffered stream
                    // closed even after a failure.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }

    //getBizProd
    private void getBizProd() {
        // The wait dialog is dismissed first in both the failure and success callbacks, so it
        // never outlives the request.
        dialog = showWaitDialog("加载中", true, null);
        final RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getBizProd");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        requestParams.addBodyParameter("unionid", unionid);
        // x and time are each sent as r and date and also fed to MakeCode, so all three parameters
        // must come from the same two values.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        // The unionid, random number, timestamp and derived code are posted as form body
        // parameters; the result is delivered to one of the two callbacks below.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/bizProd.php", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.e("---getBizProd----", responseInfo.result);
                // The response must carry an integer flag; the cast and unboxing assume it is
                // present.
                int flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                if (flag == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    return;
                } else {
                    // A missing or empty data field ends here with no toast and no list change.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("")) {
                        List<Shangpin> shangpins = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), Shangpin.class);
                        // For example, {"flag":1,"data":[]} parses to an empty list and shows the
                        // no-data toast instead of replacing the adapter.
                        if (shangpins != null && shangpins.size() > 0) {
                            initData(shangpins);
                        } else {
                            ToastMaker.showShortToast("没有数据哦");
                        }
                    }
                }
            }
        });
    }

}
