package com.brineria.kaouyu.activity;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The choice-question practices (translation, writing): start one as a new user from the first tab,
 * find a page, tap an option, tap a card cell, and the two runs both jobs take.
 */
public final class ChoicePages {
    private ChoicePages() {
    }

    /** The pager's page for position i (its number leads the direction text). */
    public static View page(ViewPager pager, int i) {
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            if (((TextView) page.findViewById(R.id.direction)).getText().toString().startsWith((i + 1) + ". ")) {
                return page;
            }
        }
        throw new AssertionError("no page " + i);
    }

    /** Taps the page's right option, or a wrong one, and lets the screen move on. */
    public static void choose(View page, boolean right) throws Exception {
        ListView options = page.findViewById(R.id.listview);
        for (int k = 0; k < options.getAdapter().getCount(); k++) {
            Object option = options.getAdapter().getItem(k);
            Object keys = option.getClass().getMethod("getKeys").invoke(option);
            if (keys.equals(option.getClass().getMethod("getOption_id").invoke(option)) == right) {
                options.getChildAt(k).findViewById(R.id.ll).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                return;
            }
        }
        throw new AssertionError("no such option");
    }

    /** Taps the last cell of the answer card (the list inside answer_ll). */
    public static void tapLastCell(View answerCard) {
        ViewGroup cards = answerCard.findViewById(R.id.listview);
        GridView cells = cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.gridview);
        cells.performItemClick(cells.getChildAt(cells.getChildCount() - 1), cells.getChildCount() - 1, 0);
    }

    /** A new user on the first tab opens the practice: the report is empty, and start opens the items. */
    public static <T extends Activity> T startPractice(int tab, Class<? extends Activity> home, Class<T> main) throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(tab).performClick();
        Activity report = Robolectric.buildActivity(home, shadowOf(first).getNextStartedActivity()).setup().get();
        await("the empty report", () -> report.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
        report.findViewById(R.id.start_diagonse_bt).performClick();
        T practice = Robolectric.buildActivity(main, shadowOf(report).getNextStartedActivity()).setup().get();
        await("the items", () -> ((ViewPager) practice.findViewById(R.id.main_vp)).getAdapter() != null);
        return practice;
    }

    /** Answers every item, the last one wrong, submits, and checks the result screen and the report. */
    public static void practiseASet(Activity practice, Class<? extends Activity> result, Class<? extends Activity> home) throws Exception {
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
        Activity marked = Robolectric.buildActivity(result, shadowOf(practice).getNextStartedActivity()).setup().get();
        ViewPager results = marked.findViewById(R.id.main_vp);
        assertEquals("答对了", ((TextView) page(results, 0).findViewById(R.id.desc)).getText().toString());
        assertEquals("答错了", ((TextView) page(results, count - 1).findViewById(R.id.desc)).getText().toString());

        practice.findViewById(R.id.report_tv).performClick();
        Activity report = Robolectric.buildActivity(home, shadowOf(practice).getNextStartedActivity()).setup().get();
        await("the report", () -> report.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(count), ((TextView) report.findViewById(R.id.item_num)).getText().toString());
        assertEquals(String.valueOf(Math.round(107.0 * (count - 1) / count)),
                ((TextView) report.findViewById(R.id.score)).getText().toString());

        // The next practice empties the saved answers; the submitted card left behind still opens its results.
        report.findViewById(R.id.start_bt).performClick();
        Robolectric.buildActivity(practice.getClass(), shadowOf(report).getNextStartedActivity()).setup();
        tapLastCell(card);
        assertEquals(result.getName(), shadowOf(practice).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers the first item only and submits from the answer card: the screen says so and sends nothing; 关闭 then one back press leaves. */
    public static void submitUnfinished(Activity practice) throws Exception {
        choose(page(practice.findViewById(R.id.main_vp), 0), true);
        practice.findViewById(R.id.answercard_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        practice.findViewById(R.id.submit_tv).performClick();

        assertEquals("加油,您还未完成哦!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.submit_tv).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.report_tv).getVisibility());

        // 关闭 hides the card, so one back press then leaves.
        practice.findViewById(R.id.cancel_ll2).performClick();
        practice.onBackPressed();
        assertTrue(practice.isFinishing());
    }
}
