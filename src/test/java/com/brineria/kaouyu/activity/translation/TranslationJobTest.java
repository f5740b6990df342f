package com.brineria.kaouyu.activity.translation;

import static com.brineria.kaouyu.Waits.await;
import static com.brineria.kaouyu.activity.ChoicePages.choose;
import static com.brineria.kaouyu.activity.ChoicePages.page;
import static com.brineria.kaouyu.activity.ChoicePages.tapLastCell;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TranslationJobTest {

    @Test
    public void practiceASetThenTheResultAndTheReportShowIt() throws Exception {
        TranslationMainActivity practice = startPractice();
        ViewPager pager = practice.findViewById(R.id.main_vp);
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            choose(page(pager, i), i < count - 1);
        }
        View card = practice.findViewById(R.id.answer_ll);
        assertEquals(View.VISIBLE, card.getVisibility());
        practice.findViewById(R.id.submit_tv).performClick();
        await("the submission", () -> practice.findViewById(R.id.report_tv).getVisibility() == View.VISIBLE);

        tapLastCell(card);
        TranslationResultActivity result = Robolectric.buildActivity(TranslationResultActivity.class,
                shadowOf(practice).getNextStartedActivity()).setup().get();
        ViewPager results = result.findViewById(R.id.main_vp);
        assertEquals("答对了", ((TextView) page(results, 0).findViewById(R.id.desc)).getText().toString());
        assertEquals("答错了", ((TextView) page(results, count - 1).findViewById(R.id.desc)).getText().toString());

        practice.findViewById(R.id.report_tv).performClick();
        TranslationHomeActivity report = Robolectric.buildActivity(TranslationHomeActivity.class,
                shadowOf(practice).getNextStartedActivity()).setup().get();
        await("the report", () -> report.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(count), ((TextView) report.findViewById(R.id.item_num)).getText().toString());
        assertEquals(String.valueOf(Math.round(107.0 * (count - 1) / count)),
                ((TextView) report.findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void submittingWithAnItemLeftEmptySendsNothing() throws Exception {
        TranslationMainActivity practice = startPractice();
        choose(page(practice.findViewById(R.id.main_vp), 0), true);
        practice.findViewById(R.id.answercard_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        practice.findViewById(R.id.submit_tv).performClick();

        assertEquals("加油,您还未完成哦!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.submit_tv).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.report_tv).getVisibility());
    }

    /** A new user on the first tab opens translation: the report is empty, and start opens the items. */
    private static TranslationMainActivity startPractice() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.translation_ll).performClick();
        TranslationHomeActivity home = Robolectric.buildActivity(TranslationHomeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        await("the empty report", () -> home.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.start_diagonse_bt).performClick();
        TranslationMainActivity practice = Robolectric.buildActivity(TranslationMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        await("the items", () -> ((ViewPager) practice.findViewById(R.id.main_vp)).getAdapter() != null);
        return practice;
    }
}
