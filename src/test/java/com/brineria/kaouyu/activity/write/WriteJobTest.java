/*
 * Robolectric tests for writing practice, using the shared choice-page flows for a full set and an
 * incomplete submit. A third test submits set after set until the next practice screen offers a
 * fresh start instead of a set. It accepts that offer and checks that the first set's stem comes
 * back.
 */
package com.brineria.kaouyu.activity.write;

import static com.brineria.kaouyu.Waits.await;
import static com.brineria.kaouyu.activity.ChoicePages.choose;
import static com.brineria.kaouyu.activity.ChoicePages.page;
import static com.brineria.kaouyu.activity.ChoicePages.practiseASet;
import static com.brineria.kaouyu.activity.ChoicePages.submitUnfinished;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.ChoicePages;
import com.brineria.kaouyu.view.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WriteJobTest {

    @Test
    public void practiceASetThenTheResultAndTheReportShowIt() throws Exception {
        practiseASet(startPractice(), WriteResultActivity.class, WriteHomeActivity.class);
    }

    @Test
    public void submittingWithAnItemLeftEmptySendsNothing() throws Exception {
        submitUnfinished(startPractice());
    }

    @Test
    public void afterTheRoundsLastSetStartingAgainGivesTheFirstSetBack() throws Exception {
        WriteMainActivity practice = startPractice();
        ViewPager pager = practice.findViewById(R.id.main_vp);
        // Remembers the first set's stem to compare with the set given after the restart.
        String first = ((TextView) page(pager, 0).findViewById(R.id.stem_text)).getText().toString();
        // A practice screen built with no set keeps a null adapter and shows the offer dialog,
        // which ends the loop.
        while (pager.getAdapter() != null) {
            int count = pager.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                choose(page(pager, i), true);
            }
            practice.findViewById(R.id.submit_tv).performClick();
            // The lambda below needs an effectively final copy of the reassigned practice
            // variable.
            WriteMainActivity done = practice;
            await("the submission", () -> done.findViewById(R.id.report_tv).getVisibility() == View.VISIBLE);
            practice.findViewById(R.id.report_tv).performClick();
            WriteHomeActivity home = Robolectric.buildActivity(WriteHomeActivity.class,
                    shadowOf(practice).getNextStartedActivity()).setup().get();
            await("the report", () -> home.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
            home.findViewById(R.id.start_bt).performClick();
            practice = Robolectric.buildActivity(WriteMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            pager = practice.findViewById(R.id.main_vp);
            ViewPager next = pager;
            // A new screen either loads a set or shows a BaseDialog offer; await polls for
            // whichever comes first.
            await("the next set or the offer", () -> next.getAdapter() != null
                    || ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜您已完成写作练习部分，是否要重新练习", shadowOf(offer).getMessage().toString());
        // The negative button is pressed on the offer; the test expects it to reload the first set
        // on the same pager.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ViewPager again = pager;
        await("the first set again", () -> again.getAdapter() != null);
        assertEquals(first, ((TextView) page(again, 0).findViewById(R.id.stem_text)).getText().toString());
    }

    private static WriteMainActivity startPractice() throws Exception {
        // Opens composition_ll from the hub, then WriteHomeActivity, then WriteMainActivity.
        return ChoicePages.startPractice(R.id.composition_ll, WriteHomeActivity.class, WriteMainActivity.class);
    }
}
