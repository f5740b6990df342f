/*
 * Handles login by phone number and SMS code, and can also start a WeChat authorization request.
 * Tapping send checks the number, starts a 60-second countdown on the send label and posts
 * sendCode. Tapping login checks an 11-character number and a 4-character code, then posts login.
 * A successful login stores the user data through SharedUtils and opens PerfectUserDataActivity.
 * Both requests carry a random r, the current time and a passwordCode made from those two values.
 * The countdown state (time, waitMassageHandler) is shared with sendCode's error path, and the
 * dialog field is shared between the requests and the pause and stop callbacks.
 */
package com.brineria.kaouyu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.UserInfo;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.util.Validator;
import com.brineria.kaouyu.view.ToastMaker;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.find_bug_button)
    private Button find_bug_button;
    @ViewInject(R.id.wx_button)
    private Button wx_button;
    /**
     * This field is public and static, and each onCreate replaces it with a new instance
     * registered under the same app id.
     */
    public static IWXAPI WXapi;
    private Tencent mTencent;
    @ViewInject(R.id.mobile_et)
    private TextView mobile_et;
    @ViewInject(R.id.code_et)
    private TextView code_et;
    @ViewInject(R.id.send_tv)
    private TextView send_tv;
    @ViewInject(R.id.login_bt)
    private Button login_bt;
    /**
     * Drives the countdown one message per second. sendCode's error path removes its pending
     * message to stop the countdown early.
     */
    private Handler waitMassageHandler;
    private Thread waitMassageThread;
    private int time = 60;
    /**
     * The last wait dialog that was shown. onPause and onStop dismiss it if it is still open.
     */
    private Dialog dialog;
    private final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used, so this static field does not hold a reference to the
        // activity.
        WXapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        WXapi.registerApp("YOUR_WX_APP_ID");
    }

    // 验证码倒计时，每秒更新一次发送按钮的文字
    void waitMassage() {
        // Resetting time here makes every new send start counting from 60 again.
        time = 60;
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // when this is called from a click.
        waitMassageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Trace: the first tick sets time to 59 and shows "59s", and each later tick
                // schedules the next. On the 60th tick time reaches 0, so the code field is
                // cleared and the label reverts to "获取验证码" and becomes clickable again.
                if (msg.what == 1) {
                    time--;
                    if (time > 0) {
                        send_tv.setText(time + "s");
                        waitMassageHandler.sendEmptyMessageDelayed(1, 1000);
                    } else if (time == 0) {
                        code_et.setText("");
                        send_tv.setClickable(true);
                        send_tv.setText("获取验证码");
                    }

                }
            }
        };
        // The first tick is delayed by a second, so the label keeps its previous text for that
        // first second.
        waitMassageHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initParams() {



    }

    @Override
    public void onButtonClicked(Dialog dialog, int position, Object tag) {
        super.onButtonClicked(dialog, position, tag);

    }

    /**
     * xUtils binds all three view ids to this one method, which switches on the clicked id.
     */
    @OnClick({R.id.login_bt, R.id.send_tv,  R.id.wx_button})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
            case R.id.wx_button:
                // The dialog is dismissed as soon as sendReq returns, so it is visible only while
                // the request is being handed to WeChat.
                dialog = showWaitDialog("正在打开微信...", true, null);
                doWXLoginReq();
                dialog.dismiss();
                break;

            case R.id.send_tv:
                // Disabling the label first blocks repeat sends. It becomes clickable again on an
                // invalid number, when the countdown ends, or when the server reports an error.
                send_tv.setClickable(false);
                String mobile_num = mobile_et.getText().toString().trim();
                if (mobile_num.length() == 11 && Validator.isMobile(mobile_num)) {
                    // The countdown starts before the request is sent. onFailure only shows a
                    // toast, so after a timeout the label stays disabled until the countdown
                    // finishes.
                    waitMassage();
                    sendCode(mobile_num);
                } else {
                    ToastMaker.showLongToast("手机号码错误");
                    send_tv.setClickable(true);
                }
                break;
            case R.id.login_bt:
                String mobile_num2 = mobile_et.getText().toString().trim();
                // Only the length is checked here, whereas the send path also calls
                // Validator.isMobile.
                if (mobile_num2.length() != 11) {
                    ToastMaker.showLongToast("手机号码错误");
                    break;
                }
                String code_num = code_et.getText().toString().trim();
                // After trimming, the code must be exactly four characters: "123" and "12345" are
                // both rejected without contacting the server.
                if (code_num.length() != 4) {
                    ToastMaker.showLongToast("验证码错误");
                } else {
                    login(mobile_num2, code_num);
                }
                break;

        }
    }

    void sendCode(String moblie_num) {

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "sendCode");
        requestParams.addBodyParameter("mobile", moblie_num);
        requestParams.addBodyParameter("fr", "1");
        // x falls in 0..999 because Math.random() returns a value in [0, 1). x and the millisecond
        // timestamp are both sent in plain form and also combined into passwordCode.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.quizapp.example/userinfo.php?", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "sendCode====" + JSON.parseObject(responseInfo.result).toString());
                // A flag that is non-null and non-zero counts as an error, for example 1: the
                // server's err text is shown and the countdown is stopped and reset. A flag of 0
                // reaches the else-if branch, and since an Integer never equals "[]", it shows the
                // success toast. A missing flag shows the failure toast and leaves the countdown
                // running.
                if(JSON.parseObject(responseInfo.result).get("flag") != null && (int) JSON.parseObject(responseInfo.result).get("flag")!=0){
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    // Removing the pending tick freezes time at its current value; waitMassage
                    // resets it to 60 on the next send.
                    waitMassageHandler.removeMessages(1);
                    code_et.setText("");
                    send_tv.setClickable(true);
                    send_tv.setText("获取验证码");
                }else if (JSON.parseObject(responseInfo.result).get("flag") != null && !JSON.parseObject(responseInfo.result).get("flag").equals("[]")) {
                    ToastMaker.showShortToast("短信验证码已发送");
                } else {
                    ToastMaker.showShortToast("短信验证码发送失败");
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    void login(String moblie_num, String code) {
        dialog = showWaitDialog("加载中", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "login");
        requestParams.addBodyParameter("mobile", moblie_num);
        requestParams.addBodyParameter("code", code);
        requestParams.addBodyParameter("fr", "1");
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.quizapp.example/userinfo.php?", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "login====" + responseInfo.result);
                // Calling equals on Integer.valueOf(-1) means a missing flag gives false instead
                // of throwing. A flag of -1 shows err, a flag of 0 proceeds to login, and any
                // other value, including a missing one, shows "数据为空".
                if (Integer.valueOf(-1).equals(JSON.parseObject(responseInfo.result).get("flag"))) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    if (JSON.parseObject(responseInfo.result).get("flag") != null && (int) JSON.parseObject(responseInfo.result).get("flag") == 0) {
                        ToastMaker.showShortToast("登录成功");
                        // data must be present and must not be "" or the empty-array text "[]".
                        // Otherwise the success toast appears but the activity stays open.
                        if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("")
                                && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
                            String userinfo_str = JSON.parseObject(responseInfo.result).get("data").toString();
                            if (userinfo_str != null) {
                                UserInfo userInfo = com.alibaba.fastjson.JSON.parseObject(userinfo_str, UserInfo.class);
                                // Stores the mobile number with a "#" prefix under the WeChat
                                // union-id key, then the plain mobile number and the raw data
                                // JSON.
                                SharedUtils.putWXUnionid(LoginActivity.this, "#" + userInfo.getMobile());
                                SharedUtils.putMobile(LoginActivity.this, userInfo.getMobile());
                                SharedUtils.putUserInfo(LoginActivity.this, userinfo_str);
                                // Opens PerfectUserDataActivity with the extra come="2" and
                                // finishes this activity, so Back does not return to the login
                                // screen.
                                Intent intent = new Intent(LoginActivity.this, PerfectUserDataActivity.class);
                                Bundle childCategoryIdBundle = new Bundle();
                                childCategoryIdBundle.putString("come", "2");
                                intent.putExtras(childCategoryIdBundle);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        }
                    } else {
                        ToastMaker.showShortToast("数据为空");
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
     * Returns true only if WeChat is both installed and supports the API; otherwise it shows a
     * toast and returns false.
     */
    private static boolean isWXAppInstalledAndSupported(IWXAPI api) {
        Boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        if (!sIsWXAppInstalledAndSupported) {
            ToastMaker.showShortToast("微信客户端未安装，请确认");
        }
        return sIsWXAppInstalledAndSupported;
    }

    private void doQQLogin() {
        ToastMaker.showShortToast("qq");
        mTencent.login(this, "“all”", new QQLoginListener());
    }


    /**
     * The snsapi_userinfo scope requests access to the user's profile. The state string is
     * returned with the authorization response so the receiver can match it to this request.
     */
    private void doWXLoginReq() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "kaouyu_brineria";
        WXapi.sendReq(req);
    }

    /**
     * Dialog.dismiss on a dialog that is not showing does nothing, so the extra dismiss calls in
     * the request callbacks after a pause have no effect.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * onPause has normally dismissed the dialog already, so the isShowing check usually prevents a
     * second call here.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Receives the result of the login started by doQQLogin.
     */
    private class QQLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                ToastMaker.showShortToast("登录失败");
            }
            // The cast requires the response to be an org.json JSONObject; any other type throws
            // ClassCastException here.
            JSONObject jsonResponse = (JSONObject) response;
            // An empty object ({}) is reported as a failure, and a non-empty object is reported as
            // success with its text appended.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                ToastMaker.showShortToast("返回为空，登录失败");
            } else {
                ToastMaker.showShortToast("登录成功" + (response != null ? response.toString() : null));
            }
        }

        @Override
        public void onError(UiError e) {
            // onCancel ignores a cancelled login, so only errors reach the user as a toast.
            ToastMaker.showShortToast("login_error" + e.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    }


    /**
     * 自定义的EditText监听类
     *
     */
    class EditChangedListener implements TextWatcher {
        /**
         * temp is updated only when DEBUG is true, and DEBUG starts out false.
         */
        private CharSequence temp = "";// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置
        private final int charMaxNum = 10;// 最大文本数
        boolean DEBUG = false;
        String TAG = "测试：";


        /**
         * Every callback in this watcher acts only when DEBUG is true and otherwise leaves the
         * text unchanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (DEBUG) {
                temp = s;
            }
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (DEBUG) {
                Log.i(TAG, "输入文字中的状态，count是一次性输入字符数");
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
            if (DEBUG) {
                Log.i(TAG, "输入文字后的状态");
            }
            try {
                int length = temp.length();
            } catch (Exception e) {
            }

        }
    }
}
