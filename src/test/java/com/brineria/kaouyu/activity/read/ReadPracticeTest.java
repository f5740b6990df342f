/*
 * Checks reading practice: answering, jumping back through the answer card, handing in, reading
 * marked explanations and the report, and the answer card's own result contract. Pages in the
 * nested pagers are found by the passage label or question number they show, and options by their
 * letter. Each screen is built from the Intent or result the previous one recorded. The helpers
 * are package-visible statics shared by the three tests.
 */
package com.brineria.kaouyu.activity.read;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.ReadSubmitAnswer;
import com.brineria.kaouyu.util.SharedUtils;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReadPracticeTest {

    /** The child of pager holding a view id whose text is text (a passage or question page). */
    static ViewGroup page(View pager, int id, String text) {
        // Children without the id are skipped, only attached pages are searched, and contentEquals
        // compares the CharSequence directly.
        ViewGroup group = (ViewGroup) pager;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null && text.contentEquals(((TextView) found).getText())) {
                return (ViewGroup) group.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + text);
    }

    /** Taps option letter of question q (1-based) of passage p (1-based) and lets the screen move on. */
    static void answer(Activity main, int p, int q, String letter) {
        ViewGroup passage = page(main.findViewById(R.id.main_vp), R.id.passage, "Passage " + p);
        ViewGroup question = page(passage.findViewById(R.id.sub_mp), R.id.num_tv, String.valueOf(q));
        AdapterView<?> options = null;
        // A question holds one of three option widgets; if more than one id were found, the last
        // one would win. Each option row carries its letter in rb.
        for (int id : new int[]{R.id.listview, R.id.pp_gridview, R.id.tk_gridview}) {
            if (question.findViewById(id) != null) {
                options = (AdapterView<?>) question.findViewById(id);
            }
        }
        for (int i = 0; i < options.getChildCount(); i++) {
            if (letter.equals(text(options.getChildAt(i), R.id.rb))) {
                options.getChildAt(i).performClick();
                // 600 ms lets the app move on to the next question before the following call.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                return;
            }
        }
        throw new AssertionError("no option " + letter);
    }

    static ReadMainActivity startPractice() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.read_ll).performClick();
        ReadHomeActivity readHome = Robolectric.buildActivity(ReadHomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A new user sees tips_ll rather than a report.
        await("the empty report", () -> readHome.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
        readHome.findViewById(R.id.start_diagonse_bt).performClick();
        ReadMainActivity main = Robolectric.buildActivity(ReadMainActivity.class, shadowOf(readHome).getNextStartedActivity()).setup().get();
        // 1/3 means three passages; the label is set once they load.
        await("the passages", () -> "1/3".equals(text(main, R.id.page_tv)));
        return main;
    }

    @Test
    public void practiceMarksTheAnswersAndTheReportCountsTheSet() throws Exception {
        ReadMainActivity main = startPractice();
        answer(main, 1, 1, "B");
        answer(main, 1, 2, "A");
        answer(main, 1, 3, "A");

        // back to passage 1 question 2 through the answer card, to change that answer
        main.findViewById(R.id.answercard_ll).performClick();
        Intent cardIntent = shadowOf(main).getNextStartedActivity();
        AnswerCardActivity card = Robolectric.buildActivity(AnswerCardActivity.class, cardIntent).setup().get();
        AdapterView<?> grid = ((AdapterView<?>) card.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.gridview);
        // Cell 1 of passage 1 shows A, the answer given to question 2.
        assertEquals("A", text(grid.getChildAt(1), R.id.item_text));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Robolectric does not route results between built activities, so the card's result is
        // handed to main along with the Intent it was started with.
        shadowOf(main).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals("1/3", text(main, R.id.page_tv));
        // The inner pager sits on item 1 (question 2) while the outer one stays on passage 1.
        assertEquals(1, ((ViewPager) page(main.findViewById(R.id.main_vp), R.id.passage, "Passage 1").findViewById(R.id.sub_mp)).getCurrentItem());
        answer(main, 1, 2, "C");
        answer(main, 1, 3, "A");
        answer(main, 2, 1, "C");
        answer(main, 2, 2, "D");
        answer(main, 2, 3, "E");
        answer(main, 3, 1, "D");
        answer(main, 3, 2, "B");
        answer(main, 3, 3, "F");

        assertEquals(View.VISIBLE, main.findViewById(R.id.answer_ll).getVisibility());
        main.findViewById(R.id.submit_tv).performClick();
        await("the marked card", () -> main.findViewById(R.id.report_tv).getVisibility() == View.VISIBLE);
        // the marked card opens the explanation of passage 2 question 2
        AdapterView<?> marked = ((AdapterView<?>) main.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.gridview);
        marked.performItemClick(marked.getChildAt(1), 1, 1);
        ReadMainResultActivity result = Robolectric.buildActivity(ReadMainResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup question = page(page(result.findViewById(R.id.main_vp), R.id.passage, "Passage 2").findViewById(R.id.sub_mp), R.id.num_tv, "2");
        assertEquals("B", text(question, R.id.keys));
        assertEquals("D", text(question, R.id.tra_answer));
        assertEquals("答错了", text(question, R.id.desc));

        main.findViewById(R.id.report_tv).performClick();
        ReadHomeActivity report = Robolectric.buildActivity(ReadHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LineChart chart = report.findViewById(R.id.linechart);
        await("the report and score history", () -> chart.getData() != null);
        assertEquals("9", text(report, R.id.item_num));
        // Nine answered, seven right: 7 / 9 = 0.7777…, shown as 77.78%.
        assertEquals("77.78%", text(report, R.id.accuracy));
        assertEquals("194", text(report, R.id.score));
        // For skill2, one of its two questions was right.
        assertEquals("1", text(report, R.id.skill2_correct));
        assertEquals("/2", text(report, R.id.skill2_num));
        assertEquals("[\"67\"]", SharedUtils.getReadHighLight(report));
        // The single submitted set is the chart's only point, at its score 194.
        assertEquals(1, chart.getData().getDataSetByIndex(0).getYVals().size());
        assertEquals(194f, chart.getData().getDataSetByIndex(0).getYVals().get(0).getVal(), 0f);
    }

    @Test
    public void submittingWithAQuestionUnansweredSendsNothing() throws Exception {
        ReadMainActivity main = startPractice();
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        answer(main, 3, 1, "D");
        answer(main, 3, 2, "A");
        answer(main, 3, 3, "F");

        main.findViewById(R.id.submit_tv).performClick();
        // Passages 1 and 2 are unanswered, so the hand-in is refused.
        assertEquals("加油,您还未完成哦!", ShadowToast.getTextOfLatestToast());
        // A report screen built without an Intent still shows the tips panel, so nothing was
        // recorded.
        ReadHomeActivity report = Robolectric.buildActivity(ReadHomeActivity.class).setup().get();
        await("the report", () -> report.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void answerCardHandsBackThePassageAndQuestionChosen() {
        // Saved before the card opens, so b1 shows its stored answer C.
        ReadSubmitAnswer answered = new ReadSubmitAnswer();
        answered.setItem_id("b1");
        answered.setAnswer("C");
        LocalApplication.getInstance().dbHelper.save(answered);
        // datas holds two passages: a1 alone, then b1 and b2.
        Intent intent = new Intent().putExtra("datas", "[{\"son\":[{\"item_id\":\"a1\"}]},{\"son\":[{\"item_id\":\"b1\"},{\"item_id\":\"b2\"}]}]");
        AnswerCardActivity card = Robolectric.buildActivity(AnswerCardActivity.class, intent).setup().get();
        AdapterView<?> rows = card.findViewById(R.id.listview);
        AdapterView<?> grid = rows.getChildAt(1).findViewById(R.id.gridview);
        assertEquals("Passage 2", text(rows.getChildAt(1), R.id.sub_name));
        assertEquals("C", text(grid.getChildAt(0), R.id.item_text));
        // b2 has no stored answer, so its cell shows its number, 2.
        assertEquals("2", text(grid.getChildAt(1), R.id.item_text));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // pitem and sitem are zero-based: passage 2, question 2 gives 1 and 1.
        assertEquals(1, shadowOf(card).getResultIntent().getIntExtra("pitem", -1));
        assertEquals(1, shadowOf(card).getResultIntent().getIntExtra("sitem", -1));

        AnswerCardActivity again = Robolectric.buildActivity(AnswerCardActivity.class, intent).setup().get();
        again.findViewById(R.id.cancel_ll).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    static String text(Object in, int id) {
        // Accepts an Activity or a View; any other argument fails the cast.
        return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
    }
}
