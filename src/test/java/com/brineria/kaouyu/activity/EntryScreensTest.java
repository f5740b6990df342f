/*
 * Robolectric tests for three entry screens. The login screen must bind its two fields and give
 * both buttons click listeners. The main screen must show exactly one fragment per tab and keep
 * the last tab when it is recreated. The guest home must hide its level row, show a dialog, save
 * the chosen level and start the guest word diagnosis. Each activity is built with setup(), which
 * runs create, start and resume before any click.
 */
package com.brineria.kaouyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.fragment.DingyueFragment;
import com.brineria.kaouyu.fragment.IncreaseFragment;
import com.brineria.kaouyu.fragment.MoKaoFragment;
import com.brineria.kaouyu.fragment.SelfFragment;
import com.brineria.kaouyu.fragment.WeikeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    @Test
    public void loginOpensWithItsViewsBound() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.mobile_et));
        assertNotNull(login.findViewById(R.id.code_et));
        // hasOnClickListeners only proves a listener is attached, not what it does; the clicks
        // themselves are exercised in LoginActivityTest.
        assertTrue(login.findViewById(R.id.send_tv).hasOnClickListeners());
        assertTrue(login.findViewById(R.id.login_bt).hasOnClickListeners());
    }

    @Test
    public void mainSwitchesBetweenItsFiveTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // tabs and shown are parallel arrays: a click on tabs[i] must leave exactly shown[i]
        // visible, so reordering one without the other breaks the test.
        int[] tabs = {R.id.kyu_llyt_mokao, R.id.kyu_llyt_tingke, R.id.kyu_llyt_dingyue, R.id.kyu_llyt_my, R.id.kyu_llyt_tifen};
        Class<?>[] shown = {MoKaoFragment.class, WeikeFragment.class, DingyueFragment.class, SelfFragment.class, IncreaseFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Fragment transactions started by the click are posted to the main looper, so it is
            // idled before visible() inspects the fragments.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], visible(main).getClass());
        }

        // Recreated, as when the screen turns, it shows the last tab once.
        MainActivity again = controller.recreate().get();
        // Idling lets the restored fragments attach; the loop ended on the fifth tab, so
        // IncreaseFragment is the one expected back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IncreaseFragment.class, visible(again).getClass());
    }

    /** The one fragment shown. */
    private static Fragment visible(MainActivity main) {
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Fails as soon as a second visible fragment turns up, so the helper both finds
                // the shown fragment and proves it is alone; with none visible it returns null and
                // the caller's getClass() throws.
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void guestHomeChoosesALevelBeforeStarting() {
        GuestHomeActivity guest = Robolectric.buildActivity(GuestHomeActivity.class).setup().get();
        guest.findViewById(R.id.cet6_bt).performClick();
        assertEquals(View.GONE, guest.findViewById(R.id.cett46_ll).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.dialog_generic_layout_root).getVisibility());
        guest.findViewById(R.id.start_bt).performClick();
        // Level "2" is the value expected after cet6_bt; Robolectric records the started activity
        // instead of launching it, so the shadow is asked for it.
        assertEquals("2", com.brineria.kaouyu.util.SharedUtils.getLevel(guest));
        assertEquals(com.brineria.kaouyu.activity.diagnose.DiagnoseWordsGuestActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }
}
