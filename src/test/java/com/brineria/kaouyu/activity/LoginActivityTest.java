/*
 * Tests phone sign-in through the SignIn helper. A fresh number signed in with its SMS code must
 * lead to the profile form, store the #-prefixed union id, store the mobile and store the user as
 * JSON. A code that is off by one must leave the login screen open and unfinished, with the
 * server's message shown as a toast and no union id written.
 */
package com.brineria.kaouyu.activity;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.entity.UserInfo;
import com.brineria.kaouyu.util.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInByPhoneStoresTheUserAndOpensTheProfileForm() throws Exception {
        String mobile = SignIn.newMobile();
        Intent next = SignIn.asNewUser(mobile);

        assertEquals(PerfectUserDataActivity.class.getName(), next.getComponent().getClassName());
        // The intent must carry come = "2", and the stored union id is the mobile with a leading
        // #.
        assertEquals("2", next.getExtras().getString("come"));
        assertEquals("#" + mobile, SharedUtils.getWXUnionid(RuntimeEnvironment.getApplication()));
        assertEquals(mobile, SharedUtils.getMobile(RuntimeEnvironment.getApplication()));
        UserInfo stored = JSON.parseObject(SharedUtils.getUserInfo(RuntimeEnvironment.getApplication()), UserInfo.class);
        assertEquals(mobile, stored.getMobile());
    }

    @Test
    public void aWrongCodeShowsTheServersTextAndStays() throws Exception {
        String mobile = SignIn.newMobile();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.mobile_et)).setText(mobile);
        login.findViewById(R.id.send_tv).performClick();
        // The code is sent asynchronously, so the test polls until SignIn can read it; the checked
        // exception from smsCode is wrapped because the lambda may not throw it.
        await("the SMS code", () -> {
            try {
                return SignIn.smsCode(mobile) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String code = SignIn.smsCode(mobile);
        // Adding one and wrapping to four digits gives a code that is always wrong but well
        // formed: 0420 becomes 0421 and 9999 becomes 0000; the code must parse as an int.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        ((TextView) login.findViewById(R.id.code_et)).setText(wrong);
        login.findViewById(R.id.login_bt).performClick();
        await("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The union id must not be the #-prefixed mobile that a successful sign-in stores; it is
        // expected to read 暂无信息.
        assertEquals("暂无信息", SharedUtils.getWXUnionid(login));
    }
}
