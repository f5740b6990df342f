/*
 * Checks two main-screen tabs for a new user. The subscription tab lists three accounts. The
 * lecture tab lists three lectures, and picking one starts the film player with that lecture's
 * title, duration and video URI, in the started state.
 */
package com.brineria.kaouyu.fragment;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.mokao.FilmPlayOnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionAndLectureTabsTest {

    /** Opens the tab and waits for its fragment's list to be filled. */
    private static ListView listIn(MainActivity main, int tab, Class<?> fragment) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(shown)) {
                // The fragment's own view is searched, since another fragment could have a view
                // with the same list id.
                list = shown.getView().findViewById(R.id.listview);
            }
        }
        // A copy for the lambda. If no fragment matched, it is null and the wait throws.
        ListView filled = list;
        // The list is filled asynchronously, so the adapter is null until the data arrives.
        await("the list", () -> filled.getAdapter() != null);
        return list;
    }

    @Test
    public void subscriptionsAreListedAndALectureOpensThePlayer() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView accounts = listIn(main, R.id.kyu_llyt_dingyue, DingyueFragment.class);
        assertEquals(3, accounts.getAdapter().getCount());
        // Row 1's number shows the second account's public account id.
        TextView number = accounts.getAdapter().getView(1, null, accounts).findViewById(R.id.number);
        assertEquals("微信公众号：word_a_day", number.getText().toString());

        ListView lectures = listIn(main, R.id.kyu_llyt_tingke, WeikeFragment.class);
        assertEquals(3, lectures.getAdapter().getCount());
        assertEquals("四级阅读：快速阅读定位法",
                ((TextView) lectures.getAdapter().getView(1, null, lectures).findViewById(R.id.title)).getText().toString());
        // Picking position 1 opens the lecture shown in row 1.
        lectures.performItemClick(null, 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(FilmPlayOnActivity.class.getName(), play.getComponent().getClassName());

        FilmPlayOnActivity film = Robolectric.buildActivity(FilmPlayOnActivity.class, play).setup().get();
        assertEquals("四级阅读：快速阅读定位法", ((TextView) film.findViewById(R.id.title_tv)).getText().toString());
        // The player shows the lecture's duration as minutes and seconds.
        assertEquals("10:15", ((TextView) film.findViewById(R.id.time_tv)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) film.findViewById(R.id.video_view));
        assertEquals("http://download.app-one.example/weike/cet4_read.mp4", video.getVideoURIString());
        // The video view was started without any further action from the test.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
