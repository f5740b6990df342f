/*
 * Tests the listening diagnosis. playRound keeps advancing the looper and answers each page's
 * questions once that page's stem audio is playing. A weak first round of 13 questions leads
 * straight to the report, where the accuracy picks one of four zones for the level, info and range
 * texts; the listening tab must show the same range after it resumes. A perfect first round brings
 * an extra round of 4 items, and then a single report covers all 21 questions.
 */
package com.brineria.kaouyu.activity.diagnose;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.entity.ListenAnswer;
import com.brineria.kaouyu.fragment.DiagnoseListenFragment;
import com.brineria.kaouyu.util.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseListenActivityTest {


    @Test
    public void aRoundWithWrongAnswersEndsInAReportThatTheListeningTabThenShows() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        // A bare FragmentActivity hosts the tab fragment, so the fragment can be tested outside
        // MainActivity.
        ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
        DiagnoseListenFragment fragment = new DiagnoseListenFragment();
        tab.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView start = fragment.getView().findViewById(R.id.find_bug_button);
        // The start button is expected to show this text while no listening report is stored.
        await("no report yet", () -> "我的四级听力痛点".equals(start.getText().toString()));
        start.performClick();
        // The alert's negative button is the one that starts the diagnosis, as the next assertions
        // show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(DiagnoseListenActivity.class.getName(), next.getComponent().getClassName());

        DiagnoseListenActivity diagnose = Robolectric.buildActivity(DiagnoseListenActivity.class, next).setup().get();
        // With 13 questions, n = 0, 3, 6, 9 and 12 are answered wrongly, so 8 are right; 100 × 8 /
        // 13 = 61.5 rounds to an accuracy of 62.
        int right = playRound(diagnose, n -> n % 3 == 0, () -> shadowOf(diagnose).peekNextStartedActivity() != null);
        int accuracy = Math.round(100f * right / 13);
        DLReportHomeActivity report = Robolectric.buildActivity(DLReportHomeActivity.class,
                shadowOf(diagnose).getNextStartedActivity()).setup().get();
        ViewGroup rows = report.findViewById(R.id.report_detail_ll);
        await("the per-type rows", () -> rows.getChildCount() > 0);

        Resources res = report.getResources();
        // Thresholds at 40, 60 and 80 give zones 0 to 3; an accuracy of 62 is zone 2, which
        // indexes the level, info and range arrays.
        int zone = accuracy < 40 ? 0 : accuracy < 60 ? 1 : accuracy < 80 ? 2 : 3;
        assertEquals("正确率：" + accuracy + "%", text(report, R.id.num_tv));
        assertEquals(res.getStringArray(R.array.cet_level)[zone], text(report, R.id.level_tv));
        assertEquals(res.getStringArray(R.array.cet4_l_level_info)[zone] + res.getStringArray(R.array.cet_l_level_range)[zone],
                text(report, R.id.info_tv));
        List<String> types = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            types.add(((TextView) rows.getChildAt(i).findViewById(R.id.t1)).getText().toString());
        }
        // One row is expected per question type, in this fixed order.
        assertEquals(Arrays.asList("短篇新闻", "长对话", "听力篇章"), types);

        // Pausing and resuming the host runs the fragment's resume callback, after which the
        // fragment is expected to show the stored report.
        tab.pause().resume();
        await("the report on the tab", () -> fragment.getView().findViewById(R.id.report_ll).getVisibility() == View.VISIBLE);
        TextView range = fragment.getView().findViewById(R.id.cet_l_level_range_tv);
        assertEquals(res.getStringArray(R.array.cet_l_level_range)[zone], range.getText().toString());
    }

    @Test
    public void aStrongFirstRoundBringsFourHarderItemsAndOneReportForBothRounds() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        DiagnoseListenActivity diagnose = Robolectric.buildActivity(DiagnoseListenActivity.class).setup().get();
        // All questions are answered right, and the round counts as done once the page counter
        // reads 1/4, the first page of the extra round.
        playRound(diagnose, n -> false, () -> "1/4".equals(text(diagnose, R.id.page_tv)));
        assertEquals("哎呦，看来听力功力不错嘛！烤鱿鱼只能再放4道大显深厚内功的题了，继续挑战吧！", ShadowToast.getTextOfLatestToast());
        // A strong first round must not open the report yet.
        assertNull(shadowOf(diagnose).peekNextStartedActivity());

        // Every question of the extra round is answered wrongly, so right stays at 13 while the
        // count grows to 21; 100 × 13 / 21 = 61.9 rounds to a stored accuracy of 62.
        playRound(diagnose, n -> true, () -> shadowOf(diagnose).peekNextStartedActivity() != null);
        assertEquals(DLReportHomeActivity.class.getName(), shadowOf(diagnose).getNextStartedActivity().getComponent().getClassName());
        assertEquals(String.valueOf(Math.round(100f * 13 / 21)), JSON.parseObject(SharedUtils.getDLReport(diagnose)).getString("accuracy"));
    }

    /**
     * Plays a round until done: each page's stem audio, then its questions' audio. While a page's stem
     * plays, answers each of its questions, wrongly where wrong holds for the question's number in the
     * round. Returns the number answered right.
     */
    static int playRound(DiagnoseListenActivity diagnose, IntPredicate wrong, BooleanSupplier done) throws Exception {
        ViewPager pager = diagnose.findViewById(R.id.main_vp);
        // Remembers the last page handled, so a page whose play button stays selected over many
        // ticks is answered only once.
        View answered = null;
        int n = 0;
        int right = 0;
        // Two minutes of wall time at most; the failure message reports how many questions were
        // reached.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            // Each tick moves the looper clock 500 ms ahead, so audio progress and page changes
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // A selected play_main_iv is taken to mean that the page's stem audio is playing.
                if (page != answered && page.findViewById(R.id.play_main_iv).isSelected()) {
                    answered = page;
                    ViewGroup questions = page.findViewById(R.id.options_ll);
                    // n counts questions across the whole round, not per page, so wrong is tested
                    // against round-wide numbers.
                    for (int q = 0; q < questions.getChildCount(); q++, n++) {
                        ListView options = questions.getChildAt(q).findViewById(R.id.answer_content_lv);
                        for (int o = 0; o < options.getChildCount(); o++) {
                            ListenAnswer option = (ListenAnswer) options.getAdapter().getItem(o);
                            // An option is right when its id starts with its keys; clicking the
                            // first option whose rightness differs from wrong.test(n) answers
                            // right exactly when n is not meant to be wrong. If no option
                            // qualifies, nothing is clicked.
                            if (option.getOption_id().startsWith(option.getKeys()) != wrong.test(n)) {
                                options.getChildAt(o).performClick();
                                break;
                            }
                        }
                        // right counts the answers intended to be right, not what the screen
                        // recorded.
                        right += wrong.test(n) ? 0 : 1;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("the round did not end after " + n + " questions");
            }
            // The short sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(20);
        }
        return right;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
