/*
 * Confirms a finished payment and shows its receipt. onCreate reads the stored order number,
 * product name and JSON product record from SharedUtils. If the record parses, it shows a wait
 * dialog and starts GetOrderqueryTask, which posts a signed XML order query to the WeChat Pay
 * orderquery endpoint off the main thread and decodes the XML reply into a flat map. When both
 * return_code and result_code are SUCCESS and a transaction_id is present, orderPay reports the
 * payment to the app's backend, and only a backend flag of 1 fills in the receipt. Both exit paths
 * close the shop screens and reopen ArtifactActivity with come set to 1.
 */
package com.brineria.kaouyu.activity.self.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.Shangpin;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.MD5;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.util.Util;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class OrderSuccessActivity extends BaseActivity {

    private String TAG = "OrderSuccessActivity";
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.close_tv)
    private Button close_tv;
    @ViewInject(R.id.orderid)
    public TextView orderid;
    @ViewInject(R.id.product_name)
    public TextView product_name;
    @ViewInject(R.id.total_fee_tv)
    public TextView total_fee_tv;
    @ViewInject(R.id.time_end_tv)
    public TextView time_end_tv;
    /**
     * Product record parsed in onCreate; orderPay reads its prodid and validity, which is why the
     * query task only starts once this is non-null.
     */
    private Shangpin shangpin;

    /**
     * Merchant order number, sent both as out_trade_no in the order query and as orderid to the
     * backend.
     */
    private String out_trade_no;
    /**
     * Set from the query reply in onPostExecute and read later in orderPay's success callback, so
     * it is filled before the receipt is drawn.
     */
    private String time_end;
    /**
     * Amount string from the query reply, treated as hundredths when orderPay formats it with two
     * decimal places.
     */
    private String total_fee;
    private String productName;
    StringBuffer sb;
    PayReq req;
    /**
     * Last decoded order-query reply, kept after onPostExecute has read it.
     */
    Map<String,String> resultunifiedorder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_success;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sb=new StringBuffer();
        req=new PayReq();

        // Read before the task starts because genOrderqueryArgs builds the query from this field.
        out_trade_no = SharedUtils.getOrderId(getApplicationContext());//返回订单号
        productName = SharedUtils.getProductName(getApplicationContext());
        String shenqi_str = SharedUtils.getShenqi(getApplicationContext());
        // An empty stored record means no query runs and no dialog is shown, so the receipt views
        // keep their layout text.
        if(!shenqi_str.equals("")){
            shangpin = JSON.parseObject(shenqi_str,Shangpin.class);
            if(shangpin != null){
                // The dialog is dismissed in onPostExecute when no transaction_id comes back, or
                // in orderPay's success callback.
                dialog = showWaitDialog("处理中",false,null);
                GetOrderqueryTask getOrderqueryTask = new GetOrderqueryTask();
                getOrderqueryTask.execute();
            }else{
                ToastMaker.showLongToast("数据异常，请联系客服！");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private class GetOrderqueryTask extends AsyncTask<Void, Void, Map<String,String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Map<String,String> result) {
            resultunifiedorder=result;
            // Both return_code and result_code must equal SUCCESS before any payment field is
            // read.
            if(resultunifiedorder.get("return_code").equals("SUCCESS")){
                if(resultunifiedorder.get("result_code").equals("SUCCESS")){
                    String pay_orderid = resultunifiedorder.get("transaction_id");
                    total_fee = resultunifiedorder.get("total_fee");
                    time_end = resultunifiedorder.get("time_end");
                    // A non-empty transaction_id is forwarded to the backend as pay_orderid;
                    // without one the dialog is simply closed.
                    if(pay_orderid != null && !pay_orderid.equals("")){
                        orderPay(pay_orderid);
                    }else{
                        dialog.dismiss();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String,String> doInBackground(Void... params) {

            String url = String.format("https://api.mch.weixin.qq.com/pay/orderquery");
            // Runs inside doInBackground, so the signed request is built and posted off the main
            // thread.
            String entity = genOrderqueryArgs();
            Log.e("GetOrderqueryTask-orion",entity);
            byte[] buf = Util.httpPost(url, entity);
            assert buf != null;
            // The reply bytes are turned into text with the platform default charset before XML
            // parsing.
            String content = new String(buf);
            Log.e("GetOrderqueryTask-orion", content);
            Map<String,String> xml=decodeXml(content);
            return  xml;
        }
    }

    /**
     * The close row and the close button share one path: finish the three shop screens held by
     * LocalApplication, store the submit-composition flag as 1, then start a fresh
     * ArtifactActivity with come=1 and finish this one.
     */
    @OnClick({R.id.cancel_ll,R.id.close_tv})
    public void viewoOnClick(View view) {
        switch (view.getId()){
            case R.id.cancel_ll:
            case R.id.close_tv:
                LocalApplication.getInstance().finishActivity(FirmOrderActivity.class);
                LocalApplication.getInstance().finishActivity(ArtifactDetailActivity.class);
                LocalApplication.getInstance().finishActivity(ArtifactActivity.class);
                SharedUtils.putIfSubmitComposition(getApplicationContext(),"1");
                Intent intent = new Intent(OrderSuccessActivity.this, ArtifactActivity.class);
                Bundle b = new Bundle();
                b.putString("come","1");
                intent.putExtras(b);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same route as the close button, except the submit-composition flag is not stored here.
        super.onBackPressed();
        LocalApplication.getInstance().finishActivity(FirmOrderActivity.class);
        LocalApplication.getInstance().finishActivity(ArtifactDetailActivity.class);
        LocalApplication.getInstance().finishActivity(ArtifactActivity.class);
        Intent intent = new Intent(OrderSuccessActivity.this, ArtifactActivity.class);
        Bundle b = new Bundle();
        b.putString("come","1");
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    /**
     * 获取OrderqueryArgs
     */
    private String genOrderqueryArgs() {
        // The four pairs are added in ascending name order, and genPackageSign keeps list order
        // without sorting; sign is appended only after signing so it is not part of its own input.
        // Any exception makes this return null.
        try {

            StringBuilder xml = new StringBuilder();
            String nonceStr = genNonceStr();
            xml.append("</xml>");
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            packageParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
            packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
            packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            packageParams.add(new BasicNameValuePair("out_trade_no", out_trade_no));
            String sign = genPackageSign(packageParams);
            packageParams.add(new BasicNameValuePair("sign", sign));
            String xmlstring = toXml(packageParams);
            return xmlstring;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * MD5 digest of the decimal text of a random integer from 0 to 9999, so there are at most
     * 10000 distinct nonces.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
    /**
     * Wraps each pair as <name>value</name> inside one <xml> root with values written as-is, e.g.
     * [appid=A, sign=S] gives <xml><appid>A</appid><sign>S</sign></xml>.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<").append(params.get(i).getName()).append(">");
            sb.append(params.get(i).getValue());
            sb.append("</").append(params.get(i).getName()).append(">");
        }
        sb.append("</xml>");
        Log.e("orion",sb.toString());
        return sb.toString();
    }

    /**
     * Joins the pairs as name=value& in list order, appends key= and the API key, then upper-cases
     * the MD5 digest; e.g. [a=1, b=2] hashes the text a=1&b=2&key= followed by the key.
     */
    private String genPackageSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_API_KEY");
        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion",packageSign);
        return packageSign;
    }

    /**
     * Pull-parses a flat XML reply into a map of tag name to text, skipping the root xml tag; a
     * later tag with the same name overwrites the earlier value, and any parse error is logged and
     * yields null.
     */
    public Map<String,String> decodeXml(String content) {
        Map<String,String> map;
        try {
            map = new HashMap<String, String>();
            org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                // getName is null for non-tag events, but the name is only used in the START_TAG
                // case.
                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        if ("xml".equals(nodeName) == false) {
                            // nextText moves the parser to the matching end tag, so the following
                            // next call continues with the next sibling.
                            map.put(nodeName,parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }

            return map;
        } catch (Exception e) {
            Log.e("orion",e.toString());
        }
        return null;

    }


    /**
     * Reports the confirmed payment to the backend with func=orderPay, payway 3, the merchant
     * order number and the payment transaction id; prodid and validity are added only when the
     * product record carries them.
     */
    private void orderPay(String pay_orderid){
        RequestParams params=new RequestParams();
        params.addBodyParameter("func", "orderPay");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("payway", "3");
        params.addBodyParameter("orderid", out_trade_no);//订单号
        params.addBodyParameter("pay_orderid", pay_orderid);
        if(shangpin.getProdid() != null){
            params.addBodyParameter("prodid", shangpin.getProdid());//商品id
        }
        if(shangpin.getValidity() != null){
            params.addBodyParameter("validity", shangpin.getValidity());
        }
        // r and date are the inputs to HttpUtils.MakeCode, and all three are sent together as r,
        // date and passwordCode, so they must come from the same values.
        int p = (int)(Math.random()*1000);
        params.addBodyParameter("r",p+"");
        Long l = System.currentTimeMillis();
        params.addBodyParameter("date",l+"");
        String code = HttpUtils.MakeCode(p,l);
        params.addBodyParameter("passwordCode", code);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shopapp.example/bizProd.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg){
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e(TAG, "-----orderPay:" + responseInfo.result);
                // flag is cast straight to Integer, so the backend must send it as a JSON number.
                int flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                if(flag==1){// 添加订单成功
                    dialog.dismiss();
                    orderid.setText(out_trade_no);
                    product_name.setText(productName);
                    // The amount is in hundredths, so a point is placed before the last two
                    // digits: "5" shows 0.05, "50" shows 0.50, "1234" shows 12.34. Lengths above
                    // six leave the view unchanged.
                    if(total_fee != null && !total_fee.equals("")){
                        if(total_fee.length() == 1){
                            total_fee_tv.setText("0.0"+total_fee);
                        }else if(total_fee.length() == 2){
                            total_fee_tv.setText("0."+total_fee);
                        }else if(total_fee.length() == 3){
                            total_fee_tv.setText(total_fee.substring(0,1)+"."+total_fee.substring(1,3));
                        }else if(total_fee.length() == 4){
                            total_fee_tv.setText(total_fee.substring(0,2)+"."+total_fee.substring(2,4));
                        }else if(total_fee.length() == 5){
                            total_fee_tv.setText(total_fee.substring(0,3)+"."+total_fee.substring(3,5));
                        }else if(total_fee.length() == 6){
                            total_fee_tv.setText(total_fee.substring(0,4)+"."+total_fee.substring(4,6));
                        }

                    }
                    time_end_tv.setText(time_end);

                }else{
                    dialog.dismiss();
                    ToastMaker.showShortToast("生成订单错误");
                }
            }
        });
    }
}
