/*
 * Fills the error book from two improvement tasks, then opens 错题巩固 for each kind. The word test
 * misses three words in the word task and finds three entries; the listening test misses two items
 * and finds two. Each test answers the first entry, removes it, and reopens the book from
 * ErrorsActivity to check that the server's count dropped by one. The listening test then empties
 * the list and checks that 移除 on an empty list changes nothing.
 */
package com.brineria.kaouyu.activity.self.error;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.diagnose.DWImproveInfoActivity;
import com.brineria.kaouyu.activity.diagnose.ImprovePlanTest;
import com.brineria.kaouyu.activity.improve.ImproveListenTest;
import com.brineria.kaouyu.activity.improve.ImproveWordsTest;
import com.brineria.kaouyu.activity.improve.ImproveWordsTips2Activity;
import com.brineria.kaouyu.activity.improve.ImproveWordsTips3Activity;
import com.brineria.kaouyu.activity.improve.ImproveWordsTipsActivity;
import com.brineria.kaouyu.activity.self.ErrorsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The error book: the words and listening items missed in the tasks, each drilled and one removed from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class ErrorsDrillTest {

    @Before
    public void signIn() throws Exception {
        // Each test gets its own new user, so its error book starts empty.
        SignIn.asNewUser(SignIn.newMobile());
    }

    @Test
    public void theThreeWordsMissedInPart3AreDrilledAndOneRemoved() {
        // The tip screens are passed in order, each built from the intent the previous screen
        // started; the part helpers answer a part and return the intent for the next screen.
        DWImproveInfoActivity plan = ImprovePlanTest.wordPlan();
        plan.findViewById(R.id.start_improve_bt).performClick();
        ImproveWordsTipsActivity tips = Robolectric.buildActivity(ImproveWordsTipsActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        tips.findViewById(R.id.start_bt).performClick();
        ImproveWordsTips2Activity tips2 = Robolectric.buildActivity(ImproveWordsTips2Activity.class,
                ImproveWordsTest.part1(shadowOf(tips).getNextStartedActivity(), 0)).setup().get();
        tips2.findViewById(R.id.bt2).performClick();
        ImproveWordsTips3Activity tips3 = Robolectric.buildActivity(ImproveWordsTips3Activity.class,
                ImproveWordsTest.part2(shadowOf(tips2).getNextStartedActivity())).setup().get();
        tips3.findViewById(R.id.bt1).performClick();
        ImproveWordsTest.part3(shadowOf(tips3).getNextStartedActivity(), 3);

        // Three entries show 1/3 before the removal and 1/2 after.
        drillAndRemoveTheFirst(errors(ErrorsWordsActivity.class, 0), "1/3", "1/2");
        // Reopening the book from ErrorsActivity shows that the server kept the removal, not just
        // the open screen.
        assertEquals("1/2", pages(errors(ErrorsWordsActivity.class, 0)));
    }

    @Test
    public void theTwoListeningItemsMissedInATaskAreDrilledAndOneRemoved() throws Exception {
        ImprovePlanTest.listenPlan();
        ImproveListenTest.group(ImproveListenTest.open(ImproveListenTest.start(ImproveListenTest.improveListen())), 2);

        drillAndRemoveTheFirst(errors(ErrorsListenActivity.class, 1), "1/2", "1/1");
        Activity errors = errors(ErrorsListenActivity.class, 1);
        assertEquals("1/1", pages(errors));

        // The last one removed, 移除 on the empty list asks and then does nothing.
        errors.findViewById(R.id.remove_ll).performClick();
        tap(AlertDialog.BUTTON_POSITIVE);
        // Removing the last entry leaves 0/0 once the server answers.
        await("the last removal", () -> pages(errors).equals("0/0"));
        errors.findViewById(R.id.remove_ll).performClick();
        // On the empty list the dialog still appears and is confirmed, and the count stays 0/0
        // right after idling.
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0/0", pages(errors));
    }

    /** Opens 错题巩固's row (0 词汇, 1 听力, past the no-Wi-Fi dialog with 忽略) and waits for the first page. */
    private static Activity errors(Class<? extends Activity> type, int row) {
        ErrorsActivity list = Robolectric.buildActivity(ErrorsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // Idling lets the list fill first, because the clicked row's child view is passed to the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(row), row, row);
        // Only row 1 is followed by a dialog, and its negative button must be tapped before the
        // start intent exists.
        if (row == 1) {
            tap(AlertDialog.BUTTON_NEGATIVE);
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Checking the target class first turns a wrong row into a clear failure instead of
        // building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity errors = Robolectric.buildActivity(type, intent).setup().get();
        // A pager adapter marks the book's entries as loaded.
        await("the errors", () -> ((ViewPager) errors.findViewById(R.id.main_vp)).getAdapter() != null);
        return errors;
    }

    /** Chooses the first page's first option (the drill marks it and the right one), then removes the page's item. */
    private static void drillAndRemoveTheFirst(Activity errors, String before, String after) {
        assertEquals(before, pages(errors));
        ViewPager pager = errors.findViewById(R.id.main_vp);
        // Idling lets the pager create its first page before that page's option list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = pager.getChildAt(0).findViewById(R.id.answer_content_lv);
        options.getChildAt(0).findViewById(R.id.item_listen_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the tapped option's radio button is checked here.
        assertTrue(((RadioButton) options.getChildAt(0).findViewById(R.id.rb)).isChecked());

        errors.findViewById(R.id.remove_ll).performClick();
        tap(AlertDialog.BUTTON_POSITIVE);
        await("the removal", () -> pages(errors).equals(after));
    }

    private static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the button queued on the main looper, so callers can check the
        // screen right afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pages(Activity errors) {
        return ((TextView) errors.findViewById(R.id.page_tv)).getText().toString();
    }
}
