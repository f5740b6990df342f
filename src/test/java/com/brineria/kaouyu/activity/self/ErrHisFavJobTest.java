/*
 * Walks one new user through a translation practice set and then through the three record books:
 * errors, history and favourites. The three-item set is answered with the first item wrong and
 * that item made a favourite. The error book must then show that one error with its key and the
 * user's answer, and the history must replay the set and mark the new answers. Removing the
 * favourite must leave the favourites empty. Screens are chained by building the activity each
 * click starts, waiting wherever the next screen depends on a server answer.
 */
package com.brineria.kaouyu.activity.self;

import static com.brineria.kaouyu.Waits.await;
import static com.brineria.kaouyu.activity.ChoicePages.choose;
import static com.brineria.kaouyu.activity.ChoicePages.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.self.error.ErrorsSubActivity;
import com.brineria.kaouyu.activity.self.error.TranslationErrorActivity;
import com.brineria.kaouyu.activity.self.hisandfav.FavSubActivity;
import com.brineria.kaouyu.activity.self.hisandfav.HisSubActivity;
import com.brineria.kaouyu.activity.self.hisandfav.TranslationFavActivity;
import com.brineria.kaouyu.activity.self.hisandfav.TranslationHisFavActivity;
import com.brineria.kaouyu.activity.translation.TranslationHomeActivity;
import com.brineria.kaouyu.activity.translation.TranslationMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrHisFavJobTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps row i of the screen's list and builds the screen it starts once the server answered. */
    private static <T extends Activity> T tapRow(Activity list, int i, Class<T> next) {
        ListView rows = list.findViewById(R.id.listview);
        // The on-screen child is passed as the view, so row i must already be laid out; otherwise
        // getChildAt gives null.
        rows.performItemClick(rows.getChildAt(i), i, i);
        return follow(list, next);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> next) {
        // peekNextStartedActivity leaves the intent in place, so polling with it does not use up
        // the start that getNextStartedActivity then takes.
        await(next.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(next, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The self tab's row (5 errors, 6 favourites, 7 history): ErrHisFavActivity with the counts of every type. */
    private static ErrHisFavActivity selfRow(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, row, row);
        ErrHisFavActivity counts = Robolectric.buildActivity(ErrHisFavActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The count screen counts as ready once its list shows four rows, one per type; the later
        // taps on row 3 depend on this.
        await("the counts", () -> ((ListView) counts.findViewById(R.id.listview)).getChildCount() == 4);
        return counts;
    }

    @Test
    public void errorsHistoryAndAFavouriteAddedAndRemoved() throws Exception {
        // The user is signed in with a finished profile before MainActivity is built, so the main
        // screen opens directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SignIn.profileDone(SignIn.asNewUser(SignIn.newMobile()))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.translation_ll).performClick();
        TranslationHomeActivity home = Robolectric.buildActivity(TranslationHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The visible tips panel marks the empty report of a user with no practice yet, proving
        // the home screen has loaded.
        await("the empty report", () -> home.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.start_diagonse_bt).performClick();
        TranslationMainActivity practice = Robolectric.buildActivity(TranslationMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = practice.findViewById(R.id.main_vp);
        await("the items", () -> pager.getAdapter() != null);
        // The pager has not moved, so this makes the first item the favourite.
        practice.findViewById(R.id.fav_ll).performClick(); // the first item a favourite
        await("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 3; i++) {
            choose(page(pager, i), i > 0); // the first wrong
        }
        practice.findViewById(R.id.submit_tv).performClick();
        // The report button appearing shows the server took the submission, which the error and
        // history books below rely on.
        await("the submission", () -> practice.findViewById(R.id.report_tv).getVisibility() == View.VISIBLE);

        // 错题本 from the practice home: the type's errors by skill, then the wrong item against its key
        home.findViewById(R.id.more_ll).performClick();
        // The more button opens a popup window, and its group list is the menu; row 0 leads to the
        // error book.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        menu.performItemClick(null, 0, 0);
        ErrHisFavActivity errors = Robolectric.buildActivity(ErrHisFavActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The error screen moves on to the skill list by itself once its data arrives, so the test
        // follows it instead of tapping.
        ErrorsSubActivity skills = follow(errors, ErrorsSubActivity.class);
        View row = ((ListView) skills.findViewById(R.id.listview)).getChildAt(0);
        // Exactly one error is counted: the first item, answered wrongly.
        assertEquals("1", text(row, R.id.c));
        TranslationErrorActivity wrong = tapRow(skills, 0, TranslationErrorActivity.class);
        View item = ((ViewPager) wrong.findViewById(R.id.main_vp)).getChildAt(0);
        assertEquals("答错了", text(item, R.id.desc));
        assertEquals("A", text(item, R.id.keys));
        assertEquals("B", text(item, R.id.tra_answer));
        // 1/1 shows the error book holds that single item only.
        assertEquals("1/1", text(wrong.findViewById(android.R.id.content), R.id.page_tv));

        // 历史任务 from the self tab: the set, replayed
        main.findViewById(R.id.kyu_llyt_my).performClick();
        // Idling lets the tab switch finish so the self tab's list is in place before row 7 is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ErrHisFavActivity history = selfRow(main, 7);
        // Row 3 of the counts is the type practised here, and its history holds all three answered
        // items.
        assertEquals("3", text(((ListView) history.findViewById(R.id.listview)).getChildAt(3), R.id.c));
        HisSubActivity sets = tapRow(history, 3, HisSubActivity.class);
        TranslationHisFavActivity replay = tapRow(sets, 0, TranslationHisFavActivity.class);
        ViewPager items = replay.findViewById(R.id.main_vp);
        for (int i = 0; i < 3; i++) {
            // The replay is answered unlike the first attempt, so the marks checked next must come
            // from this submission, not from the stored one.
            choose(page(items, i), i != 1); // now the second wrong
        }
        replay.findViewById(R.id.submit_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cards = replay.findViewById(R.id.answer_ll).findViewById(R.id.listview);
        for (int i = 0; i < 2; i++) {
            View cell = ((GridView) cards.getChildAt(i).findViewById(R.id.gridview)).getChildAt(0);
            // The first two answer-sheet rows each hold one cell. Each cell's background is
            // identified by the drawable resource it was created from: right for the first, error
            // for the second.
            assertEquals(i == 0 ? R.drawable.testing_submited_right_img_ : R.drawable.testing_submited_error_img_,
                    shadowOf(cell.findViewById(R.id.item_text).getBackground()).getCreatedFromResId());
        }

        // 收藏夹: the favourite, removed
        ErrHisFavActivity favourites = selfRow(main, 6);
        FavSubActivity favSkills = tapRow(favourites, 3, FavSubActivity.class);
        TranslationFavActivity favourite = tapRow(favSkills, 0, TranslationFavActivity.class);
        // On the favourite's own screen the same button that added it now removes it.
        favourite.findViewById(R.id.fav_ll).performClick();
        await("the removal", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, 6, 6);
        Robolectric.buildActivity(ErrHisFavActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        await("no favourites", () -> "记录为空".equals(ShadowToast.getTextOfLatestToast()));
    }
}
