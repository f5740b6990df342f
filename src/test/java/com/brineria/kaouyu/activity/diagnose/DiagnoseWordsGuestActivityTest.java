/*
 * Robolectric tests that run the guest vocabulary trial, with no user signed in, from
 * GuestHomeActivity through DiagnoseWordsGuestActivity to GuestEndActivity. Each test runs under
 * its own fake device id, which the app then stores as the guest's unionid. trial() drives the
 * whole flow and returns the intent for the end screen, and the tests check the report kept in
 * SharedUtils.
 */
package com.brineria.kaouyu.activity.diagnose;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.GuestHomeActivity;
import com.brineria.kaouyu.util.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guest trial, with no user signed in. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseWordsGuestActivityTest {
    /**
     * "86" followed by nanoTime modulo 10^13, so each test instance gets a different id. For
     * example, nanoTime 123456789012345678 gives "866789012345678".
     */
    private final String device = "86" + System.nanoTime() % 10000000000000L;

    @Before
    public void device() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Must run before any activity is built, because the first test expects exactly this id
        // back from getGuestUnionid.
        shadowOf(phone).setDeviceId(device);
    }

    /** Picks CET-4 on GuestHomeActivity, rates the words (the first `known` 认识) and returns what the trial started. */
    private static Intent trial(int known) {
        GuestHomeActivity home = Robolectric.buildActivity(GuestHomeActivity.class).setup().get();
        home.findViewById(R.id.cet4_bt).performClick();
        home.findViewById(R.id.start_bt).performClick();
        DiagnoseWordsGuestActivity words = Robolectric.buildActivity(DiagnoseWordsGuestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = words.findViewById(R.id.main_vp);
        // The adapter appears only once the words have loaded, so the word count can't be read
        // before this.
        await("the words", () -> pager.getAdapter() != null);
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Clicks go by id on the whole activity, once per word, so the loop relies on the
            // button found being the current word's.
            words.findViewById(i < known ? R.id.bt3 : R.id.bt2).performClick();
        }
        // peek leaves the intent in place so the next line can take it with
        // getNextStartedActivity.
        await("the end", () -> shadowOf(words).peekNextStartedActivity() != null);
        return shadowOf(words).getNextStartedActivity();
    }

    @Test
    public void guestRegistersRunsARoundAndEndsWithTheResult() {
        // Five words known leads the server to a vocabulary of 2750 in 危险区, as asserted below.
        Intent end = trial(5);
        assertEquals(GuestEndActivity.class.getName(), end.getComponent().getClassName());
        // The stored guest id and report are read only after GuestEndActivity has been set up.
        Robolectric.buildActivity(GuestEndActivity.class, end).setup();
        assertEquals(device, SharedUtils.getGuestUnionid(RuntimeEnvironment.getApplication()));
        JSONObject result = JSON.parseObject(SharedUtils.getDWReport(RuntimeEnvironment.getApplication()));
        assertEquals("2750", result.getString("vocabulary"));
        assertEquals("危险区", result.getString("vocname"));
    }

    @Test
    public void theSameDeviceTriesAgainThoughAlreadyRegistered() {
        // The first run registers this device; the second must still reach the end screen, with 7
        // known giving 3850.
        trial(2);
        Intent end = trial(7);
        assertEquals(GuestEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("3850", JSON.parseObject(SharedUtils.getDWReport(RuntimeEnvironment.getApplication())).getString("vocabulary"));
    }
}
