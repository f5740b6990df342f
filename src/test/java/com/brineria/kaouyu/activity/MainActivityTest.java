/*
 * Checks the daily sign-in request that MainActivity makes on launch. launch() replaces the
 * application's shared HttpUtils with a subclass that records each URL and then sends it normally,
 * so the test can see which endpoints were called. The first launch after signing up must show
 * IncreaseFragment, sign in, store today's date and store a 32-character TY uid. A second launch
 * on the same day must not request the sign-in URL, but must still request the other base-data
 * URL.
 */
package com.brineria.kaouyu.activity;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.fragment.IncreaseFragment;
import com.brineria.kaouyu.util.SharedUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SIGN_URL = "https://api.exam-app.example/baseData.php";

    /** The URLs the app sends to, recorded as each request starts. */
    private final List<String> sent = new ArrayList<>();

    private MainActivity launch() {
        // Must be replaced before the activity is built, because requests start during setup();
        // the subclass calls super, so responses still arrive.
        LocalApplication.getInstance().httpUtils = new HttpUtils() {
            @Override
            public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
                sent.add(url);
                return super.send(method, url, params, callBack);
            }
        };
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstLaunchOfTheDaySignsInAndStoresTheTyUidAndASecondDoesNotSignIn() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        MainActivity main = launch();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_flyt_content) instanceof IncreaseFragment);
        await("the sign-in", () -> "今日已签到，积分+10".equals(ShadowToast.getTextOfLatestToast()));
        // The stored sign-in date uses the same yyyy年MM月dd日 pattern, so a run that crosses
        // midnight between the sign-in and this line fails.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), SharedUtils.getQdDate(main));
        await("the TY uid", () -> SharedUtils.getTYUid(main).length() == 32);
        assertTrue(sent.contains(SIGN_URL));

        // Clearing sent leaves only the second launch's requests for the checks below.
        sent.clear();
        launch();
        assertFalse(sent.contains(SIGN_URL));
        assertTrue(sent.contains("http://api.exam.example/baseData.php"));
    }
}
