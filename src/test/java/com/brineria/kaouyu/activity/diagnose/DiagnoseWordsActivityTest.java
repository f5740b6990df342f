/*
 * Each test signs up a fresh user; start() opens the tips screen, builds the word diagnosis from
 * the intent its start button fires, and waits for the word pager's adapter. answer() rates every
 * word of the current round through the bt4 and bt1 buttons. The first test knows 7 of 10 words
 * and follows the report into its chart pages and into the report list on the diagnosis tab. The
 * second knows all 10 words, gets a 30-word second round, knows those as well, and reaches the top
 * level with an extra button shown.
 */
package com.brineria.kaouyu.activity.diagnose;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.diagnose.frag.DWSub1PieChartFrag;
import com.brineria.kaouyu.activity.diagnose.frag.DWSubBarChartFrag;
import com.brineria.kaouyu.fragment.DiagnoseFragment;
import com.brineria.kaouyu.fragment.DiagnoseWordsFragment;
import com.brineria.kaouyu.util.SharedUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The signed-in vocabulary diagnosis, its report with the chart pages, and the report list. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseWordsActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
    }

    private DiagnoseWordsActivity start() {
        DiagnoseStartTipsActivity tips = Robolectric.buildActivity(DiagnoseStartTipsActivity.class).setup().get();
        tips.findViewById(R.id.start_bt).performClick();
        DiagnoseWordsActivity words = Robolectric.buildActivity(DiagnoseWordsActivity.class,
                shadowOf(tips).getNextStartedActivity()).setup().get();
        await("the words", () -> pager(words).getAdapter() != null);
        return words;
    }

    private static ViewPager pager(DiagnoseWordsActivity words) {
        return words.findViewById(R.id.main_vp);
    }

    /** Rates every word of the round: the first `known` 熟悉, the rest 不认识. */
    private static void answer(DiagnoseWordsActivity words, int known) {
        // The count is read once before clicking, so answering the last word of a first round,
        // which loads 30 more, does not extend this loop.
        int count = pager(words).getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The buttons are looked up on the activity, so each click rates whichever word is
            // current; the activity is expected to move on by itself.
            words.findViewById(i < known ? R.id.bt4 : R.id.bt1).performClick();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void roundWithSomeWrongGivesTheReportItsChartsAndTheList() {
        DiagnoseWordsActivity words = start();
        assertEquals(10, pager(words).getAdapter().getCount());
        // Playing one word's audio and then moving the looper clock 65.5 seconds ahead makes the
        // report's elapsed time read about 1 minute.
        View play = pager(words).getChildAt(0).findViewById(R.id.audio_play_iv);
        play.performClick();
        await("the word's audio", play::isSelected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        // Knowing 7 of 10 words is expected to give the 安全区 level and an estimate of 3850.
        answer(words, 7);
        await("the report", () -> shadowOf(words).peekNextStartedActivity() != null);

        DWReportHomeActivity home = Robolectric.buildActivity(DWReportHomeActivity.class,
                shadowOf(words).getNextStartedActivity()).setup().get();
        assertEquals("安全区", text(home, R.id.level_tv));
        assertEquals("四级词汇量约：3850", text(home, R.id.num_tv));
        assertTrue(text(home, R.id.info_tv).endsWith("（词汇量3500～4500）"));
        assertEquals("诊断耗时约：1分钟", text(home, R.id.time_tv));

        home.findViewById(R.id.find_bug_button).performClick();
        await("the detail", () -> shadowOf(home).peekNextStartedActivity() != null);
        JSONObject detail = JSON.parseObject(SharedUtils.getDWReportDetial(home));
        FragmentActivity sub = Robolectric.buildActivity(DWReportSubActivty.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewPager) sub.findViewById(R.id.vp)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment page : sub.getSupportFragmentManager().getFragments()) {
            if (page instanceof DWSub1PieChartFrag) {
                pages++;
                PieChart pie = page.getView().findViewById(R.id.pieChart1);
                // The pie's first slice is bx and its second slice is the rest of bx_base, so the
                // two slices add up to bx_base.
                assertEquals(detail.getFloatValue("bx"), pie.getData().getDataSetByIndex(0).getYVals().get(0).getVal(), 0);
                assertEquals(detail.getFloatValue("bx_base") - detail.getFloatValue("bx"),
                        pie.getData().getDataSetByIndex(0).getYVals().get(1).getVal(), 0);
            }
            if (page instanceof DWSubBarChartFrag) {
                pages++;
                BarChart bar = page.getView().findViewById(R.id.chart1);
                // Entry 2 of the bar set holds ny as its first stacked value and ny_base as its
                // getVal total.
                BarEntry hardToUse = bar.getData().getDataSetByIndex(0).getYVals().get(2);
                assertEquals(detail.getFloatValue("ny"), hardToUse.getVals()[0], 0);
                assertEquals(detail.getFloatValue("ny_base"), hardToUse.getVal(), 0);
            }
        }
        // Exactly two chart fragments must be found, one pie page and one bar page.
        assertEquals(2, pages);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiagnoseFragment diagnose = new DiagnoseFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, diagnose).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View list = null;
        // The diagnosis tab keeps its word-report list in a child fragment; the loop keeps the
        // last DiagnoseWordsFragment it finds.
        for (Fragment tab : diagnose.getChildFragmentManager().getFragments()) {
            list = tab instanceof DiagnoseWordsFragment ? tab.getView() : list;
        }
        LineChart chart = list.findViewById(R.id.chart1);
        await("the report list", () -> chart.getData() != null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.report_ll).getVisibility());
        assertEquals("（词汇量3500～4500）", ((TextView) list.findViewById(R.id.cet_w_level_range_tv)).getText().toString());
        // The list chart's first point must be the 3850 estimate from this test's own round.
        assertEquals(3850f, chart.getData().getDataSetByIndex(0).getYVals().get(0).getVal(), 0);
    }

    @Test
    public void roundAllKnownBringsASecondRoundThatMakesTheReport() {
        DiagnoseWordsActivity words = start();
        // Knowing all 10 words triggers a second round of 30, which a toast announces.
        answer(words, 10);
        await("the second round", () -> pager(words).getAdapter().getCount() == 30);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("再放30道"));
        assertEquals("1/30", text(words, R.id.page_tv));
        answer(words, 30);
        await("the report", () -> shadowOf(words).peekNextStartedActivity() != null);

        Intent report = shadowOf(words).getNextStartedActivity();
        DWReportHomeActivity home = Robolectric.buildActivity(DWReportHomeActivity.class, report).setup().get();
        // Two fully known rounds reach the 神鱿区 level with an estimate of 5500.
        assertEquals("神鱿区", text(home, R.id.level_tv));
        assertEquals("四级词汇量约：5500", text(home, R.id.num_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.other_bt).getVisibility());
    }
}
