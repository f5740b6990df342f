/*
 * Lets a user activate a study card by entering a code, and shows the server's answer by toggling
 * the input area, the submit button and a tips line. On start, checkUserBizProd asks the server
 * whether the product is already active for the stored unionid, so the input appears only when it
 * is not. On submit, the code's format is checked locally and activeVcode sends it. Both requests
 * post to the same endpoint with product id "2" and the same r, date and passwordCode fields.
 */
package com.brineria.kaouyu.activity.self;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

/**
 * 学习卡激活界面
 */
public class CardActiveActivity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.active_ll)
    private LinearLayout active_ll;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.code_tv)
    private EditText code_tv;
    @ViewInject(R.id.tips_tv)
    private TextView tips_tv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_active;
    }

    @Override
    protected void initParams() {
         checkUserBizProd();
    }

    @OnClick({R.id.cancel_ll,R.id.bt1})
    public void viewoOnClick(View view){
        if(view.getId()==R.id.cancel_ll){
            finish();
        }else if(view.getId()==R.id.bt1){
            // trim removes outer spaces. The code must then be exactly 12 characters with no inner
            // space, and it is upper-cased before sending; for example, "ab12cd34ef56" becomes
            // "AB12CD34EF56".
            String code=code_tv.getText().toString().trim();
            if(code.length()==12&&!code.contains(" ")){
                code=code.toUpperCase();
                activeVcode(code);
            }else
                ToastMaker.showShortToast("验证码格式错误");
        }
    }

    private void activeVcode(String code){
        RequestParams params=new RequestParams();
        params.addBodyParameter("func","activeVcode");
        String pre_unionid = SharedUtils.getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid",pre_unionid);
        params.addBodyParameter("vcode",code);
        // The prodid "2" matches the value checkUserBizProd sends, so both calls refer to the same
        // product.
        params.addBodyParameter("prodid","2");
        // r (0 to 999) and the time in milliseconds are sent alongside passwordCode, which
        // HttpUtils.MakeCode derives from them.
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r",r+"");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date",date+"");
        String passwordCode = HttpUtils.MakeCode(r,date);
        params.addBodyParameter("passwordCode",passwordCode);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.studyapp.example/bizProd.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
              // A network failure only shows a toast and leaves the layout as it was, so the user
              // can submit again.
              ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Flags -7 (expired code) and 1 (success) hide the input, while -4 (wrong code)
                // keeps it so the user can retry. Any other flag hides the input and reports a
                // failure. A missing flag keeps the input visible with a retry message.
                if(JSON.parseObject(responseInfo.result).get("flag")!=null) {
                        if (((int) JSON.parseObject(responseInfo.result).get("flag")) == -7) {
                            active_ll.setVisibility(View.GONE);
                            bt1.setVisibility(View.GONE);
                            tips_tv.setVisibility(View.VISIBLE);
                            tips_tv.setText("您的验证码已经失效");
                        } else if (((int) JSON.parseObject(responseInfo.result).get("flag")) == -4) {
                            active_ll.setVisibility(View.VISIBLE);
                            bt1.setVisibility(View.VISIBLE);
                            tips_tv.setVisibility(View.VISIBLE);
                            tips_tv.setText("验证码输入错误");
                        } else if (((int) JSON.parseObject(responseInfo.result).get("flag")) == 1) {
                            active_ll.setVisibility(View.GONE);
                            bt1.setVisibility(View.GONE);
                            tips_tv.setVisibility(View.VISIBLE);
                            tips_tv.setText("恭喜您学习卡已激活成功！");
                        } else {
                            active_ll.setVisibility(View.GONE);
                            bt1.setVisibility(View.GONE);
                            tips_tv.setVisibility(View.VISIBLE);
                            tips_tv.setText("抱歉学习卡激活失败，请与客服联系！");
                        }
                 }else{
                        active_ll.setVisibility(View.VISIBLE);
                        bt1.setVisibility(View.VISIBLE);
                        tips_tv.setVisibility(View.VISIBLE);
                        tips_tv.setText("异常,请稍后重试");
                 }
            }
        });
    }


    private void checkUserBizProd(){
        RequestParams params=new RequestParams();
        params.addBodyParameter("func","checkUserBizProd");
        String pre_unionid = SharedUtils.getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid",pre_unionid);
        params.addBodyParameter("prodid","2");
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r",r+"");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date",date+"");
        String passwordCode = HttpUtils.MakeCode(r,date);
        params.addBodyParameter("passwordCode",passwordCode);

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.studyapp.example/bizProd.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                 ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Here flag -4 means no card yet, so the input is shown and the tips line hidden.
                // Flag 1 shows the tips line with whatever text the layout gives it, since no text
                // is set. Other flags show the server's err message.
                if(((int)JSON.parseObject(responseInfo.result).get("flag"))==-4) {//当前用户未开通学习卡
                    active_ll.setVisibility(View.VISIBLE);
                    bt1.setVisibility(View.VISIBLE);
                    tips_tv.setVisibility(View.GONE);
                }else if(((int)JSON.parseObject(responseInfo.result).get("flag"))==1){//当前用户已开通学习卡
                    active_ll.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tips_tv.setVisibility(View.VISIBLE);
                }else{
                    active_ll.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tips_tv.setVisibility(View.VISIBLE);
                    tips_tv.setText(JSON.parseObject(responseInfo.result).get("err").toString());
                }
            }
        });
    }







}
