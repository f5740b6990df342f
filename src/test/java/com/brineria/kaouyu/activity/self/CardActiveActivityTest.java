/*
 * Checks card activation for a freshly signed-in user who has no card. The form shows with no tip,
 * and an 11-character code is rejected on the device with a toast while the tip line stays hidden.
 * A 12-character code goes to the server, whose refusal appears in the tip line while the form
 * stays visible.
 */
package com.brineria.kaouyu.activity.self;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CardActiveActivityTest {

    @Test
    public void aUserWithoutACardHasAShortCodeRefusedHereAndAFullCodeRefusedByTheServer() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        CardActiveActivity card = Robolectric.buildActivity(CardActiveActivity.class).setup().get();
        View form = card.findViewById(R.id.active_ll);
        TextView tips = card.findViewById(R.id.tips_tv);
        // Both the form and the button must be visible before typing, because the screen chooses
        // what to show only after its card lookup answers.
        await("no card", () -> form.getVisibility() == View.VISIBLE && card.findViewById(R.id.bt1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tips.getVisibility());

        TextView code = card.findViewById(R.id.code_tv);
        code.setText("ab12cd34ef5");
        card.findViewById(R.id.bt1).performClick();
        assertEquals("验证码格式错误", ShadowToast.getTextOfLatestToast());
        // Real time and the main looper's clock both move on 500 ms, so any delayed callback from
        // the rejected click has run before the tip is checked to still be hidden.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, tips.getVisibility());

        code.setText("ab12cd34ef56");
        card.findViewById(R.id.bt1).performClick();
        await("the refusal", () -> tips.getVisibility() == View.VISIBLE);
        assertEquals("验证码输入错误", tips.getText().toString());
        assertEquals(View.VISIBLE, form.getVisibility());
    }
}
