/*
 * Checks the self tab for a newly signed-up user with a completed profile. The day's sign-in toast
 * reports 10 points. The tab shows the nickname, school and level, and the profile header opens
 * the profile editor with "come" set to "1". Six menu rows open their screens, and the points row
 * opens a points screen showing 10.
 */
package com.brineria.kaouyu.fragment;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.PerfectUserDataActivity;
import com.brineria.kaouyu.activity.self.AboutUsActivity;
import com.brineria.kaouyu.activity.self.DownloadActivity;
import com.brineria.kaouyu.activity.self.ErrHisFavActivity;
import com.brineria.kaouyu.activity.self.JifenActivity;
import com.brineria.kaouyu.activity.self.NewWordsActivity;
import com.brineria.kaouyu.activity.self.SettingsActivity;
import com.brineria.kaouyu.activity.self.shop.ArtifactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelfFragmentTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void selfTabShowsTheProfileOpensItsRowsAndShowsThePointsOfTheDaysSignIn() throws Exception {
        // Starts the main screen with the intent that the sign-in helpers return for a new user
        // with a completed profile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SignIn.profileDone(SignIn.asNewUser(SignIn.newMobile()))).setup().get();
        // Signing in on launch awards 10 points; the toast confirms it before the points screen is
        // checked.
        await("the sign-in", () -> "今日已签到，积分+10".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.kyu_llyt_my).performClick();
        // Runs the tab switch's main-looper work so the profile views are filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wang Fang", text(main, R.id.nick_name_tv));
        assertEquals("浙江大学", text(main, R.id.school_name_tv));
        assertEquals("您要考：四级", text(main, R.id.level_tv));

        main.findViewById(R.id.usercenter_top).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(PerfectUserDataActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("come"));
        ListView menu = main.findViewById(R.id.listview);
        // Menu positions are paired with screens by index; each position is also passed as the
        // item id.
        int[] rows = {2, 4, 5, 9, 11, 12};
        Class<?>[] screens = {ArtifactActivity.class, NewWordsActivity.class, ErrHisFavActivity.class,
                AboutUsActivity.class, DownloadActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // These six rows start their screens right away, so each intent is taken at once.
            menu.performItemClick(null, rows[i], rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Row 1 is handled last because its screen starts asynchronously.
        menu.performItemClick(null, 1, 1);
        await("the points", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent points = shadowOf(main).getNextStartedActivity();
        assertEquals(JifenActivity.class.getName(), points.getComponent().getClassName());
        JifenActivity jifen = Robolectric.buildActivity(JifenActivity.class, points).setup().get();
        // The points screen shows the 10 points from today's sign-in.
        assertEquals("10", text(jifen, R.id.point_tv));
    }
}
