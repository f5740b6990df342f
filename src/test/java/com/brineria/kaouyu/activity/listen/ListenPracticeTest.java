/*
 * Exercises listening practice through the real screens. The home screen shows a report or, for a
 * new user, tips, and practice screens are built from the Intents each screen records. Questions
 * are reached by the passage label and number they display. The first test downloads both audio
 * packs, answers six questions with one wrong, and checks the marked results, the report figures
 * and the score chart; it then shows that an old answer card still opens its results. The second
 * test checks that handing in a partly answered set is refused and leaves no report.
 */
package com.brineria.kaouyu.activity.listen;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenPracticeTest {

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted before anything runs; the audio packs below are
        // unzipped under AUDIO_TARGET_FOLDER.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignIn.asNewUser(SignIn.newMobile());
    }

    /** First tab → 听力; waits for the report. */
    private static ListenHomeActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.listen_ll).performClick();
        ListenHomeActivity home = Robolectric.buildActivity(ListenHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Either panel counts as loaded: main_ll when a report exists, tips_ll when there is none.
        await("the report", () -> home.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE
                || home.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Starts practice from the home screen (mobile network: 忽略 the Wi-Fi advice); waits for the set. */
    private static ListenMainActivity start(ListenHomeActivity home, int button) {
        home.findViewById(button).performClick();
        // Idling after the button tap runs its handler, so the practice screen's Intent is
        // recorded before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListenMainActivity listen = Robolectric.buildActivity(ListenMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // page_tv is filled once the set is shown, so a non-empty label marks it loaded.
        await("the set", () -> ((TextView) listen.findViewById(R.id.page_tv)).getText().length() > 0);
        return listen;
    }

    /** The child of a pager (or list) whose TextView id reads text. */
    private static View child(ViewGroup group, int id, String text) {
        // Scans only the attached children in child order. The first whose TextView matches wins,
        // and no match fails the test.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    private static View question(ViewGroup pager, int passage, int question) {
        // Passages sit in the outer pager and each holds an inner sub_mp pager of questions; both
        // are found by the text they display.
        ViewPager sub = child(pager, R.id.passage, "Passage " + passage).findViewById(R.id.sub_mp);
        return child(sub, R.id.num_tv, String.valueOf(question));
    }

    /** Taps option letter of the question; the app moves on after 500 ms. */
    private static void choose(ViewGroup pager, int passage, int question, String letter) {
        ListView options = question(pager, passage, question).findViewById(R.id.listview);
        child(options, R.id.rb, letter).findViewById(R.id.ll).performClick();
        // 600 ms covers the app's 500 ms delay before moving on, so the next question is in place
        // for the following call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void practiseOneSetAndSeeItInTheReport() throws Exception {
        ListenHomeActivity home = openHome();
        // A new user has no report yet, so the tips panel shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tips_ll).getVisibility());
        ListView downloads = home.findViewById(R.id.download_listView);
        // Both packs are started; the await below polls until one file from each has been
        // unzipped.
        assertEquals(2, downloads.getChildCount());
        for (int i = 0; i < 2; i++) {
            downloads.getChildAt(i).findViewById(R.id.start).performClick();
        }
        await("the unzipped audio packs", () -> new File(ListenHomeActivity.AUDIO_TARGET_FOLDER, "source/audio/s101.mp3").exists()
                && new File(ListenHomeActivity.AUDIO_TARGET_FOLDER, "item/audio/10203.mp3").exists());

        ListenMainActivity listen = start(home, R.id.start_diagonse_bt);
        ViewGroup pager = listen.findViewById(R.id.main_vp);
        // 1/2 means two passages in the set.
        assertEquals("1/2", ((TextView) listen.findViewById(R.id.page_tv)).getText().toString());
        View passage1 = child(pager, R.id.passage, "Passage 1");
        passage1.findViewById(R.id.play_iv).performClick();
        // Looper time is advanced rather than slept, so the player's progress label updates
        // deterministically.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("1/1(s)", ((TextView) passage1.findViewById(R.id.play_time)).getText().toString());
        ((ViewGroup) passage1.findViewById(R.id.sub_audio_ll)).getChildAt(0).findViewById(R.id.rl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        String[] keys = {"B", "C", "C", "B", "C", "C"};
        String[] chosen = {"A", "C", "C", "B", "C", "C"}; // the first on purpose wrong
        // i / 3 + 1 and i % 3 + 1 map the six answers onto passages 1 and 2, three questions each;
        // for example, i = 4 gives passage 2, question 2.
        for (int i = 0; i < 6; i++) {
            choose(pager, i / 3 + 1, i % 3 + 1, chosen[i]);
        }
        // After the last answer the second page is showing and the answer card panel is visible.
        assertEquals("2/2", ((TextView) listen.findViewById(R.id.page_tv)).getText().toString());
        assertEquals(View.VISIBLE, listen.findViewById(R.id.answer_ll).getVisibility());
        listen.findViewById(R.id.submit_tv).performClick();
        await("the marked set", () -> listen.findViewById(R.id.report_tv).getVisibility() == View.VISIBLE);

        // The answer card's first row is passage 1; its first cell, question 1, opens the results
        // screen.
        GridView cells = ((ListView) listen.findViewById(R.id.answer_ll).findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.gridview);
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        ListenMainResultActivity result = Robolectric.buildActivity(ListenMainResultActivity.class, shadowOf(listen).getNextStartedActivity()).setup().get();
        ViewGroup resultPager = result.findViewById(R.id.main_vp);
        for (int i = 0; i < 6; i++) {
            View answered = question(resultPager, i / 3 + 1, i % 3 + 1);
            assertEquals(chosen[i], ((TextView) answered.findViewById(R.id.tra_answer)).getText().toString());
            assertEquals(keys[i], ((TextView) answered.findViewById(R.id.keys)).getText().toString());
            View picked = child((ViewGroup) answered.findViewById(R.id.listview), R.id.rb, chosen[i]);
            // Only the first pick (A against key B) is wrong, so it alone carries the error
            // drawable.
            assertEquals(i == 0 ? R.drawable.testing_submited_error_img_ : R.drawable.testing_submited_right_img_,
                    shadowOf(picked.findViewById(R.id.rb).getBackground()).getCreatedFromResId());
            picked.performClick(); // on to the next question
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }

        listen.findViewById(R.id.report_tv).performClick();
        ListenHomeActivity after = Robolectric.buildActivity(ListenHomeActivity.class, shadowOf(listen).getNextStartedActivity()).setup().get();
        await("the report", () -> after.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
        // Six answered with five right: 5 / 6 = 83.33%.
        assertEquals("6", ((TextView) after.findViewById(R.id.item_num)).getText().toString());
        assertEquals("83.33%", ((TextView) after.findViewById(R.id.accuracy)).getText().toString());
        assertEquals("208", ((TextView) after.findViewById(R.id.score)).getText().toString());
        assertEquals("继续练习", ((TextView) after.findViewById(R.id.start_bt)).getText().toString());
        LineChart chart = after.findViewById(R.id.linechart);
        // The chart is awaited separately from the report. The one submitted set gives a single
        // point at its score, 208.
        await("the score history", () -> chart.getData() != null);
        List<Entry> points = chart.getData().getDataSetByIndex(0).getYVals();
        assertEquals(1, points.size());
        assertEquals(208f, points.get(0).getVal(), 0f);

        // The next practice empties the saved answers; the submitted card left behind still opens its results.
        start(after, R.id.start_bt);
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        assertEquals(ListenMainResultActivity.class.getName(), shadowOf(listen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submittingAnUnfinishedSetSendsNothing() {
        ListenMainActivity listen = start(openHome(), R.id.start_diagonse_bt);
        // One answer of six, then the answer card is opened and submit is tapped.
        choose(listen.findViewById(R.id.main_vp), 1, 1, "B");
        listen.findViewById(R.id.answercard_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        listen.findViewById(R.id.submit_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("加油,您还未完成哦!", ShadowToast.getTextOfLatestToast());
        // The submit button remains and no report button appears, and the newly opened home below
        // still has no report, so nothing was sent.
        assertEquals(View.VISIBLE, listen.findViewById(R.id.submit_tv).getVisibility());
        assertEquals(View.GONE, listen.findViewById(R.id.report_tv).getVisibility());
        assertEquals(View.VISIBLE, openHome().findViewById(R.id.tips_ll).getVisibility()); // still no report
    }
}
