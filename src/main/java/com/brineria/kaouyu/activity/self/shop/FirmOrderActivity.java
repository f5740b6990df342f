/*
 * initParams reads the product and quantity, then shows the price and total. onResume fetches the
 * saved delivery address every time the screen comes back. The pay button calls orderPay only when
 * both a product and an address are present. Both requests carry the stored unionid, a random r,
 * the current time and a passwordCode made from r and the time by HttpUtils.MakeCode. orderPay
 * turns the server's prepay fields into a WeChat PayReq.
 */
package com.brineria.kaouyu.activity.self.shop;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.OrderAddress;
import com.brineria.kaouyu.entity.Shangpin;
import com.brineria.kaouyu.util.Arith;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

/**
 * 确认订单：商品 shangpin、数量 user_buy_num（由商品列表或详情页传入），收货地址，微信支付。
 * 下单成功后把订单号、商品名和商品存入 SharedUtils，发出微信支付请求，再打开 OrderSuccessActivity
 * （它向微信查询订单是否已付）。
 */
public class FirmOrderActivity extends BaseActivity {
    private final String TAG = "FirmOrderActivity";
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.product_name)
    private TextView product_name;//商品名
    @ViewInject(R.id.price)
    private TextView price;//单价
    @ViewInject(R.id.buynum_tv)
    private TextView buynum_tv;//数量
    @ViewInject(R.id.total_tv)
    private TextView total_tv;//合计
    @ViewInject(R.id.address_ll)
    private LinearLayout address_ll;//收货地址，点击修改
    @ViewInject(R.id.address_tv)
    private TextView address_tv;
    @ViewInject(R.id.pay_bt)
    private Button pay_bt;//微信支付

    /**
     * Null when the Intent lacks the shangpin extra; the pay button then does nothing.
     */
    private Shangpin shangpin;
    /**
     * Defaults to 1 when the sender passes no quantity.
     */
    private int user_buy_num;
    /** 用户已保存的收货地址，没有时为 null */
    private OrderAddress orderAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firm_order;
    }

    @Override
    protected void initParams() {
        shangpin = (Shangpin) getIntent().getSerializableExtra("shangpin");
        user_buy_num = getIntent().getIntExtra("user_buy_num", 1);
        buynum_tv.setText("x" + user_buy_num);
        if (shangpin != null) {
            product_name.setText(shangpin.getProduct_name());
            if (shangpin.getPrice() != null) {
                price.setText("￥" + shangpin.getPrice().trim());
                // The price arrives as a string and is trimmed before parsing. The shown total is
                // price times quantity, passed through Arith.round with scale 2; for example,
                // "12.50" and 3 give 37.5.
                double total = Arith.round(Arith.mul(Double.parseDouble(shangpin.getPrice().trim()), user_buy_num), 2);
                total_tv.setText("合计：￥" + total);
            }
        }
    }

    /**
     * 每次回到本页（包括从 UserAddressActivity 返回）都重新读取收货地址
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserAddress();
    }

    @OnClick({R.id.cancel_ll, R.id.address_ll, R.id.pay_bt})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.address_ll:
                Intent intent = new Intent(FirmOrderActivity.this, UserAddressActivity.class);
                // The address may still be null here if none has loaded; onResume reloads it after
                // the user returns.
                intent.putExtra("orderAddress", orderAddress);
                startActivity(intent);
                break;
            case R.id.pay_bt:
                // Without a product no order can be built, so the press is ignored and no message
                // is shown.
                if (shangpin == null) {
                    break;
                }
                // orderAddress stays null until getUserAddress returns a non-empty data value, so
                // tapping pay while that request is still running lands here.
                if (orderAddress == null) {
                    ToastMaker.showShortToast("请添加收货地址");
                    break;
                }
                orderPay();
                break;
            default:
                break;
        }
    }

    /**
     * 读取用户保存的收货地址
     */
    private void getUserAddress() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getUserAddress");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        requestParams.addBodyParameter("unionid", unionid);
        // Same signing scheme as orderPay: a random 0–999 value and the millisecond time, both
        // sent as they are and combined by MakeCode.
        int r = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        requestParams.addBodyParameter("date", date + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/baseData.php", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e(TAG, "-----getUserAddress:" + arg0.result);
                        JSONObject result = JSON.parseObject(arg0.result);
                        // Here any non-zero flag is an error carrying err, whereas orderPay treats
                        // only 1 as success. A missing flag goes on to read data.
                        if (result.get("flag") != null && (int) result.get("flag") != 0) {
                            ToastMaker.showShortToast(result.get("err").toString());
                        } else if (result.get("data") != null && !result.get("data").toString().equals("")
                                && !result.get("data").toString().equals("[]")) {
                            // data is parsed as one object, so the server's data has to be a
                            // single address here, not an array.
                            orderAddress = JSON.parseObject(result.get("data").toString(), OrderAddress.class);
                            // Shows the name, two spaces and the mobile on the first line, with
                            // the address on a second line.
                            address_tv.setText(orderAddress.getUser_name() + "  " + orderAddress.getMobile()
                                    + "\n" + orderAddress.getAddress());
                        }
                    }
                });
    }

    /**
     * 下单：服务器生成订单号和微信预支付参数
     */
    private void orderPay() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "orderPay");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("prodid", shangpin.getProdid());//商品id
        params.addBodyParameter("num", user_buy_num + "");//购买数量
        int p = (int) (Math.random() * 1000);
        params.addBodyParameter("r", p + "");
        Long l = System.currentTimeMillis();
        params.addBodyParameter("date", l + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(p, l));
        // Not cancelable, so the user waits until one of the callbacks dismisses it.
        dialog = showWaitDialog("处理中", false, null);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shopapp.example/bizProd.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.e(TAG, "-----orderPay:" + responseInfo.result);
                JSONObject result = JSON.parseObject(responseInfo.result);
                int flag = (Integer) result.get("flag");
                // Only flag 1 counts as success; any other integer, including -1 or 0, shows the
                // generic order error.
                if (flag == 1) {
                    JSONObject data = result.getJSONObject("data");
                    // OrderSuccessActivity 从这里读订单号、商品名和商品
                    SharedUtils.putOrderId(getApplicationContext(), data.getString("orderid"));
                    SharedUtils.putProductName(getApplicationContext(), shangpin.getProduct_name());
                    // The whole Shangpin is stored as JSON text.
                    SharedUtils.putShenqi(getApplicationContext(), JSON.toJSONString(shangpin));
                    // 微信支付请求
                    PayReq req = new PayReq();
                    req.appId = data.getString("appid");
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.packageValue = data.getString("package");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.sign = data.getString("sign");
                    // createWXAPI and registerApp are given the same app id string.
                    IWXAPI api = WXAPIFactory.createWXAPI(FirmOrderActivity.this, "YOUR_WX_APP_ID");
                    api.registerApp("YOUR_WX_APP_ID");
                    api.sendReq(req);
                    // sendReq only hands the request to WeChat and returns. This screen opens at
                    // once, before any payment result arrives, while FirmOrderActivity stays in
                    // the back stack.
                    Intent intent = new Intent(FirmOrderActivity.this, OrderSuccessActivity.class);
                    startActivity(intent);
                } else {
                    ToastMaker.showShortToast("生成订单错误");
                }
            }
        });
    }
}
