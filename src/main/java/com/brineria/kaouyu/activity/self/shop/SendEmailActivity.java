/*
 * Has a paper emailed to the user. The activity takes vprodid from the launching intent and checks
 * the typed address with Validator.isEmail. It then posts func=sendPaper to the backend with the
 * stored WeChat unionid, the paper id and the address. The wait dialog shown for the request is
 * dismissed in both callbacks, and the backend's flag chooses between a sent toast and the
 * server's own err text.
 */
package com.brineria.kaouyu.activity.self.shop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.brineria.kaouyu.util.Validator;
import com.brineria.kaouyu.view.ToastMaker;

/**
 * 发送邮箱间
 */
public class SendEmailActivity extends BaseActivity {

    @ViewInject(R.id.email_et)
    private EditText email_et;
    @ViewInject(R.id.send_bt)
    private Button send_bt;
    /**
     * Paper id from the launching intent's vprodid extra, sent as paperid; getStringExtra gives
     * null when the extra is absent.
     */
    private String vprodid;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_email;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vprodid = getIntent().getStringExtra("vprodid");
    }

    @OnClick({R.id.cancel_ll,R.id.send_bt})
    public void viewoOnClick(View view) {
        switch (view.getId()){
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.send_bt:
                String email = email_et.getText().toString();
                // An empty field is ignored without a message, and a non-empty one must pass
                // Validator.isEmail before any request is made.
                if(email.length() > 0){
                    if(Validator.isEmail(email)){
                        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
                        sendPaper(unionid,vprodid,email);
                    }else{
                        ToastMaker.showShortToast("邮箱格式错误！");
                    }
                }
                break;
        }
    }

    void sendPaper(String unionid,String paperid,String email){
        dialog = showWaitDialog("发送中",false,null);
        RequestParams params=new RequestParams();
        params.addBodyParameter("func", "sendPaper");
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("paperid", paperid);
        params.addBodyParameter("email", email);
        params.addBodyParameter("fr", "1");
        // r and date feed HttpUtils.MakeCode, and the request carries all three so they must come
        // from the same values.
        int p = (int)(Math.random()*1000);
        params.addBodyParameter("r",p+"");
        Long l = System.currentTimeMillis();
        params.addBodyParameter("date",l+"");
        String code = HttpUtils.MakeCode(p,l);
        params.addBodyParameter("passwordCode", code);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shopapp.example/examination.php", params,new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                dialog.dismiss();
                ToastMaker.showShortToast("邮件已发送请注意查收！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("sendPaper",responseInfo.result);
                int flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                // A flag of 0 means the mail was sent; any other value shows the response's err
                // field as the toast.
                if(flag !=0){
                    // err is read from a second parse of the same response body.
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                }else{
                    dialog.dismiss();
                    ToastMaker.showShortToast("已发送，请注意查收！");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }
}
