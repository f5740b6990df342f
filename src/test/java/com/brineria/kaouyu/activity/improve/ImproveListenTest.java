/*
 * Robolectric tests of the listening tasks, run on a new user with the four-task plan that
 * ImprovePlanTest.listenPlan() sets. improveListen() hosts the task page and waits for getTask's
 * answer. start() taps through the Wi-Fi prompt and the optional tips screen. open() and group()
 * play one group of items and return whatever its submit starts. A task here is two groups, and
 * the intent from each submit feeds the next open(), so the helpers must be called in that chain.
 * After two tasks, starting another shows the trial-over dialog.
 */
package com.brineria.kaouyu.activity.improve;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.diagnose.ImprovePlanTest;
import com.brineria.kaouyu.activity.self.CardActiveActivity;
import com.brineria.kaouyu.entity.ImproveListen;
import com.brineria.kaouyu.fragment.ImproveListenFragment;
import com.brineria.kaouyu.view.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Listening score-raising tasks of two groups, answered partly wrong, and the trial's end after two tasks. */
@RunWith(RobolectricTestRunner.class)
public class ImproveListenTest {

    @Before
    public void signIn() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        // Every test starts from the same plan: four tasks, one per weak test point.
        ImprovePlanTest.listenPlan();
    }

    @Test
    public void aTaskOfTwoGroupsWithOneWrongAdvancesTheServerAndOpensTheNextTasksTips() {
        View task = improveListen();
        assertEquals("开始任务NO.1", text(task, R.id.start_task_bt));
        // Before any work all four tasks are unfinished, and the button offers task NO.1.
        assertEquals("4", text(task, R.id.unfinish_task_no));
        ImproveListenActivity first = open(start(task));
        View page = ((ViewPager) first.findViewById(R.id.main_vp)).getChildAt(0);
        // The selected play icon marks the first item's audio as started.
        await("the audio", () -> page.findViewById(R.id.play_main_iv).isSelected());
        // One wrong answer in the first group; its submit opens the task's second group, not a
        // tips screen.
        Intent next = group(first, 1);
        assertEquals(ImproveListenActivity.class.getName(), next.getComponent().getClassName());
        // The second group is answered without errors, and its submit opens
        // ImproveListenTips4Activity, closing task 1.
        ImproveListenTips4Activity tips4 = Robolectric.buildActivity(ImproveListenTips4Activity.class,
                group(open(next), 0)).setup().get();
        tips4.findViewById(R.id.bt1).performClick();
        // The submit brought the next task's first group: two items of 言外之意, the plan's second test point.
        ImproveListenActivity second = open(shadowOf(tips4).getNextStartedActivity());
        // improveListenList is read straight from the activity; "29" is the plan's second test
        // point.
        assertEquals(2, second.improveListenList.size());
        for (ImproveListen item : second.improveListenList) {
            assertEquals("29", item.getTest_point());
        }

        task = improveListen();
        assertEquals("开始任务NO.2", text(task, R.id.start_task_bt));
        assertEquals("1", text(task, R.id.finish_num_tv));
        assertEquals("3", text(task, R.id.unfinish_task_no));
        // The single wrong answer in task 1 gives 67% on the refreshed page.
        assertEquals("67%", text(task, R.id.accuracy));
    }

    @Test
    public void afterTheTwoTrialTasksEveryStartAsksForALearningCard() {
        Intent next = start(improveListen());
        // Each task is two groups answered without errors. Only after the first task does Tips4
        // lead on; after the second the next screen is opened directly below.
        for (int task = 0; task < 2; task++) {
            next = group(open(next), 0);
            next = group(open(next), 0);
            if (task == 0) {
                ImproveListenTips4Activity tips4 = Robolectric.buildActivity(ImproveListenTips4Activity.class, next).setup().get();
                tips4.findViewById(R.id.bt1).performClick();
                next = shadowOf(tips4).getNextStartedActivity();
            }
        }
        ImproveListenActivity ended = Robolectric.buildActivity(ImproveListenActivity.class, next).setup().get();
        // 去验证 sends the user to CardActiveActivity and finishes the listening screen.
        trialOver(AlertDialog.BUTTON_POSITIVE);
        assertEquals(CardActiveActivity.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ended.isFinishing());

        View task = improveListen();
        // Two tasks are done, so the page offers NO.3, and starting it shows the same dialog at
        // once.
        assertEquals("开始任务NO.3", text(task, R.id.start_task_bt));
        ImproveListenActivity again = Robolectric.buildActivity(ImproveListenActivity.class, start(task)).setup().get();
        trialOver(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }

    /** Waits for the trial-over dialog (去验证 or 取消) and taps `button`. */
    private static void trialOver(int button) {
        // Polls until the newest dialog is a showing BaseDialog, because it appears after
        // asynchronous work.
        await("the trial's end", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive label is checked whichever button is then tapped.
        assertEquals("去验证", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(button).performClick();
        // Lets the click's effects, such as startActivity and finish, run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The improve tab's listening page (hosted alone, as nothing in the app hosts the tab) once getTask has answered. */
    public static View improveListen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImproveListenFragment fragment = new ImproveListenFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View task = fragment.getView();
        // task_info_ll becomes visible only once getTask's answer has been shown.
        await("the task", () -> task.findViewById(R.id.task_info_ll).getVisibility() == View.VISIBLE);
        return task;
    }

    /** Taps 开始任务, then 忽略 (no Wi-Fi here), then the tips screen's button when it opens; returns what opened next. */
    public static Intent start(View task) {
        task.findViewById(R.id.start_task_bt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf((Activity) task.getContext()).getNextStartedActivity();
        // Only the first entry into a task goes through the tips screen; otherwise the listening
        // screen's intent is returned as it is.
        if (next.getComponent().getClassName().equals(ImproveListenTipsActivity.class.getName())) {
            ImproveListenTipsActivity tips = Robolectric.buildActivity(ImproveListenTipsActivity.class, next).setup().get();
            tips.findViewById(R.id.bt1).performClick();
            next = shadowOf(tips).getNextStartedActivity();
        }
        return next;
    }

    public static ImproveListenActivity open(Intent intent) {
        ImproveListenActivity listen = Robolectric.buildActivity(ImproveListenActivity.class, intent).setup().get();
        await("the items", () -> ((ViewPager) listen.findViewById(R.id.main_vp)).getAdapter() != null);
        return listen;
    }

    /** Answers the group's items in turn, the first `wrong` of them wrongly; returns what the submit opened. */
    public static Intent group(ImproveListenActivity listen, int wrong) {
        ViewPager pager = listen.findViewById(R.id.main_vp);
        // Runs once per item, but each pass reads the item at listen_item, the activity's own
        // current index, so the next_bt clicks must advance it.
        for (int i = 0; i < listen.improveListenList.size(); i++) {
            ImproveListen item = listen.improveListenList.get(listen.listen_item);
            String choice = null;
            for (String option : item.getOption_list().split("\\|\\|")) {
                // Picks the first option whose key match equals (i >= wrong), so the first wrong
                // items get a wrong option and the rest get the right one. substring(2) drops the
                // two-character prefix to match the row text. For example, keys "B" with options
                // "A.x||B.y||C.z" and wrong=1: i=0 picks "x", i=1 picks "y".
                choice = choice == null && option.startsWith(item.getKeys()) == i >= wrong ? option.substring(2) : choice;
            }
            // The pager holds neighbouring pages too, so every page is searched for the option
            // text.
            View page = row(pager, choice);
            page.findViewById(R.id.item_listen_ll).performClick();
            // Climbs from the option row to the pager's direct child, the item's page, whose
            // next_bt must be the one clicked.
            while (page.getParent() != pager) {
                page = (View) page.getParent();
            }
            page.findViewById(R.id.next_bt).performClick();
        }
        // The last next_bt submits the group, and the resulting screen arrives asynchronously.
        await("the marking", () -> shadowOf(listen).peekNextStartedActivity() != null);
        return shadowOf(listen).getNextStartedActivity();
    }

    /** The option row, on any page the pager holds, that reads `text`. */
    private static View row(ViewPager pager, String text) {
        // Idling lays out the pages' option lists so their rows can be searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            ListView options = pager.getChildAt(c).findViewById(R.id.answer_content_lv);
            for (int k = 0; k < options.getChildCount(); k++) {
                // The row's t2 holds the option text without its prefix, matching what group()
                // passes.
                if (text.equals(((TextView) options.getChildAt(k).findViewById(R.id.t2)).getText().toString())) {
                    return options.getChildAt(k);
                }
            }
        }
        throw new AssertionError("no option " + text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
