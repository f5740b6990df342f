/*
 * Ends a guest session by offering WeChat login. onCreate creates and registers the shared IWXAPI
 * instance, the start button sends a SendAuth request for the snsapi_userinfo scope, and the
 * cancel area simply closes the screen.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;

public class GuestEndActivity extends BaseActivity {

    /**
     * Public and static, so it outlives this activity instance; it is null until onCreate assigns
     * it, and each onCreate replaces it.
     */
    public static IWXAPI WXapi;

    @ViewInject(R.id.start_bt)
    private Button start_bt;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guest_end;
    }

    @Override
    protected void initParams() {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WXapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID",
                true);
        WXapi.registerApp("YOUR_WX_APP_ID");

    }

    private void doWXLoginReq() {
        // The state value travels with the request and comes back with the login response, so the
        // receiving side can match the two.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "quizapp_login";
        WXapi.sendReq(req);
    }

    @OnClick({R.id.cancel_ll, R.id.start_bt})
    public void viewoOnClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel_ll:
                finish();
                break;

            case R.id.start_bt:
                doWXLoginReq();
                break;

            default:
                break;
        }
    }
}
