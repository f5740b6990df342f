/*
 * Robolectric tests that set a vocabulary plan and a listening plan for a freshly signed-in user
 * and check the figures the server derived. They then check that the app's plan screens show the
 * same plan. wordPlan() and listenPlan() each drive a whole diagnosis and plan setup and return
 * the info screen once the plan flag is cached. ImproveListenTest reuses listenPlan() for its own
 * setup. page() and text() read views after idling the main looper so that pending fragment work
 * has run.
 */
package com.brineria.kaouyu.activity.diagnose;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.diagnose.frag.DWSubBarChartFrag;
import com.brineria.kaouyu.activity.self.CollectActivity;
import com.brineria.kaouyu.activity.self.ImprovePlanActivity;
import com.brineria.kaouyu.activity.self.frag.PlanListensFragment;
import com.brineria.kaouyu.activity.self.frag.PlanWordsFragment;
import com.brineria.kaouyu.fragment.DiagnoseListenFragment;
import com.brineria.kaouyu.util.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Improvement plans set from the diagnosis reports, shown as the server derived them, and on the plan screen. */
@RunWith(RobolectricTestRunner.class)
public class ImprovePlanTest {

    @Before
    public void signIn() throws Exception {
        // A new mobile number each time means no earlier plan exists, which the refusal check in
        // wordPlan depends on.
        SignIn.asNewUser(SignIn.newMobile());
    }

    @Test
    public void plansFromBothReportsAreShownAsDerivedThenOnThePlanScreens() throws Exception {
        DWImproveInfoActivity words = wordPlan();
        // 3850 words (安全区); 神鱿区 begins at 4500: 650 words, must-learn ones first, 30 a task.
        assertEquals("神鱿区(4500以上)", text(words, R.id.level_tv));
        assertEquals("2015-12-19", text(words, R.id.exm_time_tv));
        // 650 words at 30 a task is 21.67, rounded up to 22 tasks.
        assertEquals("22", text(words, R.id.task_num_tv));
        JSONObject report = JSON.parseObject(SharedUtils.getDWReportDetial(words));
        // The must-learn count is the gap bx_base − bx, capped at the 650 words left. For example,
        // bx_base 1000 and bx 600 give "400必修词".
        int bx = Math.min(650, report.getIntValue("bx_base") - report.getIntValue("bx"));
        assertEquals(bx + "必修词", text(words, R.id.bx_tv));

        DLImproveInfoActivity listen = listenPlan();
        // 62% (安全区): four test points below 神鱿区's 80%, one task each; the news and long-dialogue types
        // average 50%, the passages above 80%.
        assertEquals("神鱿区(80%以上)", text(listen, R.id.level_tv));
        assertEquals("2015-12-19", text(listen, R.id.exm_time_tv));
        // One task for each of the four test points below 80%.
        assertEquals("4", text(listen, R.id.task_num_tv));
        // rows() joins each row's text with a trailing ';', so the string holds exactly the two
        // types that need raising.
        assertEquals("短篇新闻提高30%;长对话提高30%;", rows(listen.findViewById(R.id.improve_detail_ll)));

        // Built with no extras, so anything it shows must come from the plan set above.
        ImprovePlanActivity plans = Robolectric.buildActivity(ImprovePlanActivity.class).setup().get();
        View wordsPage = page(plans, PlanWordsFragment.class);
        assertEquals("神鱿区(4500以上)", ((TextView) wordsPage.findViewById(R.id.level_tv)).getText().toString());
        assertEquals("22", ((TextView) wordsPage.findViewById(R.id.task_num_tv)).getText().toString());
        // The listening plan page is reached through CollectActivity's listen_tv tab.
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        collect.findViewById(R.id.listen_tv).performClick();
        View listenPage = page(collect, PlanListensFragment.class);
        // Compared against the DL info screen rather than literals, so both screens must agree.
        assertEquals(text(listen, R.id.level_tv), ((TextView) listenPage.findViewById(R.id.level_tv)).getText().toString());
        assertEquals(rows(listen.findViewById(R.id.improve_detail_ll)), rows(listenPage.findViewById(R.id.improve_detail_ll)));
    }

    /** The texts of the plan's 提高 rows. */
    static String rows(ViewGroup rows) {
        // An empty group gives "", which would fail any comparison against a non-empty row list.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.append(((TextView) rows.getChildAt(i).findViewById(R.id.t1)).getText()).append(';');
        }
        return texts.toString();
    }

    /**
     * Runs the vocabulary diagnosis (7 of 10 words known: 3850, 安全区), opens 开始提分 on the report's bar-chart page and sets a plan of
     * 30 words a task for the first exam date; checks that 开始提分 there then refuses a second plan, and returns the plan screen
     * once getPlan has cached the plan.
     */
    public static DWImproveInfoActivity wordPlan() {
        DiagnoseStartTipsActivity tips = Robolectric.buildActivity(DiagnoseStartTipsActivity.class).setup().get();
        tips.findViewById(R.id.start_bt).performClick();
        DiagnoseWordsActivity words = Robolectric.buildActivity(DiagnoseWordsActivity.class,
                shadowOf(tips).getNextStartedActivity()).setup().get();
        await("the words", () -> ((ViewPager) words.findViewById(R.id.main_vp)).getAdapter() != null);
        // Assumes the diagnosis serves exactly ten words: bt4 for the first seven, bt1 for the
        // last three.
        for (int i = 0; i < 10; i++) {
            words.findViewById(i < 7 ? R.id.bt4 : R.id.bt1).performClick();
        }
        await("the report", () -> shadowOf(words).peekNextStartedActivity() != null);
        DWReportHomeActivity home = Robolectric.buildActivity(DWReportHomeActivity.class,
                shadowOf(words).getNextStartedActivity()).setup().get();
        // The report home's find_bug_button opens the sub-report, which arrives asynchronously.
        home.findViewById(R.id.find_bug_button).performClick();
        await("the detail", () -> shadowOf(home).peekNextStartedActivity() != null);
        FragmentActivity sub = Robolectric.buildActivity(DWReportSubActivty.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewPager) sub.findViewById(R.id.vp)).setCurrentItem(3);
        // page() idles the looper first, so the pager's switch to item 3 has created the bar-chart
        // fragment before it is searched.
        page(sub, DWSubBarChartFrag.class).findViewById(R.id.bt1).performClick();

        DWSetImproveActivity set = Robolectric.buildActivity(DWSetImproveActivity.class,
                shadowOf(sub).getNextStartedActivity()).setup().get();
        // Opens the per-task word-count dialog; item 0 is the 30-words choice the plan's task
        // count assumes.
        set.findViewById(R.id.words_num_ll).performClick();
        ListView counts = ShadowDialog.getLatestDialog().findViewById(R.id.simple_list_lv);
        counts.performItemClick(null, 0, 0);
        set.findViewById(R.id.get_improve_bt).performClick();
        await("the plan", () -> shadowOf(set).peekNextStartedActivity() != null);
        DWImproveInfoActivity info = Robolectric.buildActivity(DWImproveInfoActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        // getPlan caches the plan asynchronously; the flag turning "1" is what blocks a second
        // setup below.
        await("the cached plan", () -> SharedUtils.getIfHasWordsTask(info).equals("1"));
        // With the plan running, 开始提分 on the report opens no second setup.
        page(sub, DWSubBarChartFrag.class).findViewById(R.id.bt1).performClick();
        // The refusal shows only a toast, and no setup screen is started, as the next line checks.
        assertEquals("抱歉您有提分任务在进行，不能设置新的提分计划！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sub).getNextStartedActivity());
        return info;
    }

    /**
     * Runs the listening diagnosis (a third of the questions wrong: 62%, 安全区), opens 开始提分 on the listening tab and sets a plan for
     * 神鱿区; returns the plan screen once getPlan has cached the plan (tasks for 新闻主旨, 言外之意, 因果关系, 观点意见).
     */
    public static DLImproveInfoActivity listenPlan() throws Exception {
        DiagnoseListenActivity diagnose = Robolectric.buildActivity(DiagnoseListenActivity.class).setup().get();
        // The predicate n % 3 == 0 marks questions 0, 3, 6, … wrong, about a third, which yields
        // 62%.
        DiagnoseListenActivityTest.playRound(diagnose, n -> n % 3 == 0, () -> shadowOf(diagnose).peekNextStartedActivity() != null);
        // The report screen it started is discarded, and the listening tab fragment is hosted
        // directly below.
        shadowOf(diagnose).getNextStartedActivity();
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiagnoseListenFragment fragment = new DiagnoseListenFragment();
        // commitNow makes the fragment's view exist before getView() is called.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.bt1).performClick();
        DLSetImproveActivity set = Robolectric.buildActivity(DLSetImproveActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.get_improve_bt).performClick();
        // The set screen's request is asynchronous, so the plan screen's intent is polled for.
        await("the listening plan", () -> shadowOf(set).peekNextStartedActivity() != null);
        DLImproveInfoActivity listen = Robolectric.buildActivity(DLImproveInfoActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        await("the cached listening plan", () -> SharedUtils.getIfHasListenTask(listen).equals("1"));
        return listen;
    }

    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Runs pending main-thread work such as fragment transactions and pager page creation
        // before the fragments are listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        // Fails with the fragment type's name when no fragment of that type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
