package com.brineria.kaouyu.activity.self.shop;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SendEmailActivityTest {

    @Test
    public void aMalformedAddressIsRefusedAndAGoodOneIsRecordedByTheServer() throws Exception {
        String mobile = SignIn.newMobile();
        SignIn.asNewUser(mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmailActivity.class).putExtra("vprodid", "4002");
        SendEmailActivity send = Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
        EditText email = send.findViewById(R.id.email_et);

        email.setText("student" + mobile + "@mail");
        send.findViewById(R.id.send_bt).performClick();
        assertEquals("邮箱格式错误！", ShadowToast.getTextOfLatestToast());

        email.setText("student" + mobile + "@mail.example.com");
        send.findViewById(R.id.send_bt).performClick();
        await("the mail", () -> "已发送，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        String mail = new String(Files.readAllBytes(new File("target/mail.log").toPath()), "UTF-8");
        assertTrue(mail.contains("To: student" + mobile + "@mail.example.com\nSubject: 大学英语四级模拟试卷（二）"));
        assertEquals(1, mail.split("student" + mobile).length - 1);
    }
}
