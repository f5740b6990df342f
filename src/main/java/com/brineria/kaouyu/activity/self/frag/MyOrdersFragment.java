/*
 * Lists the user's orders in a ListView. lazyLoad goes on only when LazyFragment reports the view
 * prepared and the page visible. initParams then sends a POST with the stored unionid, a random
 * number, the current time and a passwordCode built from those two. The response's data array
 * becomes JSONObjects shown by MyItemAdaper. A wait dialog covers the request and is dismissed in
 * both callbacks.
 */
package com.brineria.kaouyu.activity.self.frag;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.fragment.LazyFragment;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

/**
 * 我的订单：页面可见时向服务器取用户的订单列表
 */
public class MyOrdersFragment extends LazyFragment {
    @ViewInject(R.id.listview)
    private ListView listView;

    @Override
    protected void lazyLoad() {
        // Both flags come from LazyFragment. The request runs only when the views are injected and
        // the page is shown, so an off-screen page does not fetch.
        if (!isPrepared || !isVisible) {
            return;
        }
        initParams();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_orders;
    }

    @Override
    protected void initParams() {
        getOrderList();
    }

    private void getOrderList() {
        dialog = showWaitDialog("加载中", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getOrderList");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        requestParams.addBodyParameter("unionid", unionid);
        // r is a random integer from 0 to 999. It and the millisecond timestamp are sent as they
        // are and also fed to MakeCode, so both inputs travel with the code built from them.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        // xUtils delivers these callbacks on the UI thread, so the views can be updated directly.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/bizProd.php", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.e("---getOrderList----", responseInfo.result);
                JSONObject result = JSON.parseObject(responseInfo.result);
                // The response must carry an integer flag, which the cast unboxes.
                int flag = (Integer) result.get("flag");
                // flag 为 -1 时服务器拒绝，原因在 err
                if (flag == -1) {
                    ToastMaker.showShortToast(result.get("err").toString());
                } else if (result.get("data") != null && !result.get("data").toString().equals("")) {
                    // Each array element becomes one JSONObject row, keeping whatever fields the
                    // server sent.
                    List<JSONObject> orders = JSON.parseArray(result.get("data").toString(), JSONObject.class);
                    // A fresh adapter replaces any earlier one on each load.
                    listView.setAdapter(new MyItemAdaper(orders, getActivity()));
                }
            }
        });
    }

    /**
     * 订单列表，每项为服务器返回的一个订单
     */
    class MyItemAdaper extends SimpleBaseAdapter<JSONObject> {
        public MyItemAdaper(List<JSONObject> orders, Context context) {
            super(context, orders);
        }

        /**
         * Binds one order row, reusing the row's ViewHolder when the view is recycled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_my_order, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            JSONObject order = datas.get(position);
            viewholder.product_name.setText(order.getString("product_name"));
            viewholder.orderid.setText("订单号：" + order.getString("orderid"));
            // num and price are joined as they arrive; for example, num "2" and price "9.90" show
            // "x2  ￥9.90".
            viewholder.num_price.setText("x" + order.getString("num") + "  ￥" + order.getString("price"));
            // Any status other than "1", including a missing one, shows as unpaid.
            viewholder.status.setText("1".equals(order.getString("status")) ? "已支付" : "未支付");
            viewholder.time.setText(order.getString("time"));
            return convertView;
        }

        /**
         * Caches the five text views of one row, so recycled rows skip findViewById.
         */
        class Viewholder {
            public TextView product_name;
            public TextView orderid;
            public TextView num_price;
            public TextView status;
            public TextView time;

            public Viewholder(View view) {
                product_name = (TextView) view.findViewById(R.id.product_name);
                orderid = (TextView) view.findViewById(R.id.orderid);
                num_price = (TextView) view.findViewById(R.id.num_price);
                status = (TextView) view.findViewById(R.id.status);
                time = (TextView) view.findViewById(R.id.time);
            }
        }
    }
}
