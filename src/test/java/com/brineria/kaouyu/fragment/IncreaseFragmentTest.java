/*
 * Checks the practice hub on the main screen for a fresh user. After the statistics load, each of
 * the four sections shows its practice title. Clicking a section row starts its practice home.
 */
package com.brineria.kaouyu.fragment;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.listen.ListenHomeActivity;
import com.brineria.kaouyu.activity.read.ReadHomeActivity;
import com.brineria.kaouyu.activity.translation.TranslationHomeActivity;
import com.brineria.kaouyu.activity.write.WriteHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncreaseFragmentTest {

    @Test
    public void practiceHubShowsTheStatisticsAndOpensTheFourPracticeHomes() throws Exception {
        // A new mobile gives a fresh user, so the hub shows the statistics of someone with no
        // practice yet.
        SignIn.asNewUser(SignIn.newMobile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView read = main.findViewById(R.id.read_tv);
        // The statistics arrive asynchronously; the test waits on the read label before checking
        // the other three.
        await("the statistics", () -> "阅读智能练习".equals(read.getText().toString()));
        assertEquals("听力智能练习", ((TextView) main.findViewById(R.id.listen_tv)).getText().toString());
        assertEquals("翻译智能练习", ((TextView) main.findViewById(R.id.translation_tv)).getText().toString());
        assertEquals("写作智能练习", ((TextView) main.findViewById(R.id.composition_tv)).getText().toString());

        // The arrays are paired by index. This order is listen, read, translation, composition,
        // which differs from the kaobao detail screen.
        int[] rows = {R.id.listen_ll, R.id.read_ll, R.id.translation_ll, R.id.composition_ll};
        Class<?>[] homes = {ListenHomeActivity.class, ReadHomeActivity.class, TranslationHomeActivity.class, WriteHomeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(homes[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
