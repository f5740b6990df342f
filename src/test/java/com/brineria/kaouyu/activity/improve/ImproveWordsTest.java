/*
 * Drives the word score-raising flow end to end under Robolectric. Each screen is built from the
 * Intent the previous screen recorded, so the helpers pass Intents forward: from the tips screens
 * into the learn, meaning and real-exam parts, and back out to the next tips screen. Progress is
 * read back from the local database through dbHelper, whose ImproveWords rows shrink as words go
 * into the oven. Pages are located by the word or stem they display rather than by position.
 */
package com.brineria.kaouyu.activity.improve;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.diagnose.DWImproveInfoActivity;
import com.brineria.kaouyu.activity.diagnose.ImprovePlanTest;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.ImproveWords;
import com.brineria.kaouyu.entity.ImproveWordsOldExam;
import com.brineria.kaouyu.fragment.ImproveFragment;
import com.brineria.kaouyu.fragment.ImproveWordsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A word score-raising task of three groups (learn, choose meanings, real-exam items), and the oven's limit. */
@RunWith(RobolectricTestRunner.class)
public class ImproveWordsTest {
    /**
     * Word plan screen built before each test; only the oven test starts from it, while the
     * three-group test reaches the task through the improve tab instead.
     */
    private DWImproveInfoActivity plan;

    /**
     * Runs before each test; the first test expects task NO.1, which holds only for a user who has
     * finished no task.
     */
    @Before
    public void signIn() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        plan = ImprovePlanTest.wordPlan();
    }

    @Test
    public void aTaskOfThreeGroupsWithSomeWrongMovesTheServersProgress() {
        View task = improveWords();
        assertEquals("开始任务NO.1", text(task, R.id.start_task_bt));
        task.findViewById(R.id.start_task_bt).performClick();
        // Robolectric records started activities without launching them, so each next screen is
        // built by hand from the recorded Intent.
        ImproveWordsTipsActivity tips = Robolectric.buildActivity(ImproveWordsTipsActivity.class,
                shadowOf((FragmentActivity) task.getContext()).getNextStartedActivity()).setup().get();
        tips.findViewById(R.id.start_bt).performClick();
        Intent next = shadowOf(tips).getNextStartedActivity();
        // Groups 0 and 1 end on Tips4, which leads into the next group's learn part, and group 2
        // ends on Tips5. Only group 0 drops two words and answers three items wrongly.
        for (int group = 0; group < 3; group++) {
            ImproveWordsTips2Activity tips2 = Robolectric.buildActivity(ImproveWordsTips2Activity.class,
                    part1(next, group == 0 ? 2 : 0)).setup().get();
            tips2.findViewById(R.id.bt2).performClick();
            ImproveWordsTips3Activity tips3 = Robolectric.buildActivity(ImproveWordsTips3Activity.class,
                    part2(shadowOf(tips2).getNextStartedActivity())).setup().get();
            tips3.findViewById(R.id.bt1).performClick();
            // After part3, next holds Tips4's Intent for the first two groups and Tips5's for the
            // last; which one is started is the app's choice after marking.
            next = part3(shadowOf(tips3).getNextStartedActivity(), group == 0 ? 3 : 0);
            if (group < 2) {
                ImproveWordsTips4Activity tips4 = Robolectric.buildActivity(ImproveWordsTips4Activity.class, next).setup().get();
                tips4.findViewById(R.id.bt1).performClick();
                next = shadowOf(tips4).getNextStartedActivity();
            }
        }
        // Two words dropped and three answered wrong of the 30: 25 learnt.
        ImproveWordsTips5Activity end = Robolectric.buildActivity(ImproveWordsTips5Activity.class, next).setup().get();
        assertEquals("25", ((TextView) end.findViewById(R.id.addVoc)).getText().toString());
        assertEquals("3875", ((TextView) end.findViewById(R.id.vocabulary)).getText().toString());
        assertEquals(View.VISIBLE, end.findViewById(R.id.bt1).getVisibility());

        // A fresh host asks for the task again, so the label, finished count and vocabulary
        // reflect what the run just handed in.
        task = improveWords();
        assertEquals("开始任务NO.2", text(task, R.id.start_task_bt));
        assertEquals("1", text(task, R.id.finish_num_tv));
        assertEquals("3875", text(task, R.id.vocabulary));
    }

    @Test
    public void afterFiveWordsInTheOvenTheSixthIsKept() {
        plan.findViewById(R.id.start_improve_bt).performClick();
        ImproveWordsTipsActivity tips = Robolectric.buildActivity(ImproveWordsTipsActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        tips.findViewById(R.id.start_bt).performClick();
        ImproveWordsPart1Activity part1 = Robolectric.buildActivity(ImproveWordsPart1Activity.class,
                shadowOf(tips).getNextStartedActivity()).setup().get();
        ViewPager pager = part1.findViewById(R.id.main_vp);
        await("the words", () -> pager.getAdapter() != null);
        // Each drop waits for one fewer ImproveWords row, so after five the table holding five
        // rows shows the group started with ten.
        for (int i = 0; i < 5; i++) {
            drop(pager);
        }
        // Finds the page of the first word still in the table; a sixth drop on it is expected to
        // be refused.
        View page = current(pager, R.id.t1, words().get(0).getWord());
        page.findViewById(R.id.bt4).performClick();
        // Idling runs the app's handling of the tap, so its toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("亲爱的同学不能再扔了，还是仔细学习下吧", ShadowToast.getTextOfLatestToast());
        // Neither the table nor the pager lost a word to the refused drop.
        assertEquals(5, words().size());
        assertEquals(5, pager.getAdapter().getCount());
    }

    /** The improve tab's words page (the tab hosted alone, as nothing in the app hosts it) once getTask has answered. */
    private static View improveWords() {
        // A bare FragmentActivity is enough as host; commitNow attaches the fragment
        // synchronously, so its child fragments exist once the looper is idled.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImproveFragment improve = new ImproveFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, improve).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View words = null;
        // Keeps the view of the last ImproveWordsFragment among the child fragments; if there is
        // none, words stays null.
        for (Fragment page : improve.getChildFragmentManager().getFragments()) {
            words = page instanceof ImproveWordsFragment ? page.getView() : words;
        }
        // Copied into an effectively final local because the lambda below cannot capture words,
        // which the loop reassigns.
        View task = words;
        await("the task", () -> task.findViewById(R.id.task_info_ll).getVisibility() == View.VISIBLE);
        return task;
    }

    /** Learns the group's words, dropping the first `drops` into the oven and opening 跟读 once; returns Tips2's Intent. */
    public static Intent part1(Intent intent, int drops) {
        ImproveWordsPart1Activity part1 = Robolectric.buildActivity(ImproveWordsPart1Activity.class, intent).setup().get();
        ViewPager pager = part1.findViewById(R.id.main_vp);
        // Polls until the pager has an adapter, the sign that the group's words are on screen.
        await("the words", () -> pager.getAdapter() != null);
        // Drops always take the current page; with drops at zero nothing goes into the oven.
        for (int i = 0; i < drops; i++) {
            drop(pager);
        }
        View page = current(pager, R.id.t1, words().get(0).getWord());
        // Tapping bt3 and then bt5 starts the audio screen, which must show the same word as the
        // page tapped.
        page.findViewById(R.id.bt3).performClick();
        page.findViewById(R.id.bt5).performClick();
        ImproveWordsAudioActivity audio = Robolectric.buildActivity(ImproveWordsAudioActivity.class,
                shadowOf(part1).getNextStartedActivity()).setup().get();
        assertEquals(words().get(0).getWord(), ((TextView) audio.findViewById(R.id.word_tv)).getText().toString());
        // Loops until the learn screen starts another activity (Tips2). Each pass taps bt1 and bt6
        // on the word at the pager's current item, assuming pager position and table order match.
        while (shadowOf(part1).peekNextStartedActivity() == null) {
            page = current(pager, R.id.t1, words().get(pager.getCurrentItem()).getWord());
            page.findViewById(R.id.bt1).performClick();
            page.findViewById(R.id.bt6).performClick();
        }
        return shadowOf(part1).getNextStartedActivity();
    }

    /** Puts the word shown into the oven (confirming the first time) and waits for the server's answer. */
    private static void drop(ViewPager pager) {
        // Row count before the tap; the await below needs the removal to show up as exactly one
        // row fewer.
        int before = words().size();
        View page = current(pager, R.id.t1, words().get(pager.getCurrentItem()).getWord());
        page.findViewById(R.id.bt1).performClick();
        page.findViewById(R.id.bt4).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is confirmed. getLatestDialog can return an earlier,
        // dismissed one, so later drops skip the click.
        if (confirm instanceof AlertDialog && confirm.isShowing()) {
            ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        await("the oven", () -> words().size() == before - 1);
    }

    /** Chooses each word's meaning; returns Tips3's Intent. */
    public static Intent part2(Intent intent) {
        ImproveWordsPart2Activity part2 = Robolectric.buildActivity(ImproveWordsPart2Activity.class, intent).setup().get();
        ViewPager pager = part2.findViewById(R.id.main_vp);
        // Runs until the meaning part starts Tips3; the looper is idled on each pass so the pager
        // settles on the next word after a choice.
        while (shadowOf(part2).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            ImproveWords word = words().get(pager.getCurrentItem());
            ListView options = current(pager, R.id.t1, word.getWord()).findViewById(R.id.answer_content_lv);
            for (int k = 0; k < options.getChildCount(); k++) {
                // An option counts as right when its t2 text is contained in the word's Chinese
                // definition; the first such option is tapped.
                if (word.getDef_cn().contains(((TextView) options.getChildAt(k).findViewById(R.id.t2)).getText())) {
                    options.getChildAt(k).findViewById(R.id.item_listen_ll).performClick();
                    break;
                }
            }
        }
        return shadowOf(part2).getNextStartedActivity();
    }

    /** Answers the real-exam items, the first `wrong` of them wrongly, and submits; returns Tips4's or Tips5's Intent. */
    public static Intent part3(Intent intent, int wrong) {
        ImproveWordsPart3Activity part3 = Robolectric.buildActivity(ImproveWordsPart3Activity.class, intent).setup().get();
        ViewPager pager = part3.findViewById(R.id.main_vp);
        await("the items", () -> pager.getAdapter() != null);
        // Items are read back from the local table in searchDesc order, and each page is then
        // located by its stem text.
        List<ImproveWordsOldExam> items = LocalApplication.getInstance().dbHelper.searchDesc(ImproveWordsOldExam.class);
        for (int i = 0; i < items.size(); i++) {
            View page = current(pager, R.id.stem_text, items.get(i).getStem_text());
            ListView options = page.findViewById(R.id.answer_content_lv);
            for (int k = 0; k < options.getChildCount(); k++) {
                String option = ((TextView) options.getChildAt(k).findViewById(R.id.rb)).getText().toString();
                // Precedence makes this (option matches key) == (i >= wrong). From item wrong on,
                // the keyed option is tapped; before it, the first option not starting with the
                // key is tapped. With wrong 3, items 0 to 2 are answered wrongly.
                if (option.startsWith(items.get(i).getKeys()) == i >= wrong) {
                    options.getChildAt(k).findViewById(R.id.item_listen_ll).performClick();
                    break;
                }
            }
            page.findViewById(R.id.bt6).performClick();
        }
        // Marking is asynchronous, so this polls until Tips4 or Tips5 has been started.
        await("the marking", () -> shadowOf(part3).peekNextStartedActivity() != null);
        return shadowOf(part3).getNextStartedActivity();
    }

    /**
     * Read again on each call, so counts reflect the latest drops.
     */
    private static List<ImproveWords> words() {
        return LocalApplication.getInstance().dbHelper.search(ImproveWords.class);
    }

    /** The pager's page whose view `id` reads `text`. */
    private static View current(ViewPager pager, int id, String text) {
        // Idles first so pages created by the last tap are attached. Only attached children are
        // searched, and they are matched by text because child order need not follow item order.
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (text.equals(((TextView) pager.getChildAt(c).findViewById(id)).getText().toString())) {
                return pager.getChildAt(c);
            }
        }
        throw new AssertionError("no page " + text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
