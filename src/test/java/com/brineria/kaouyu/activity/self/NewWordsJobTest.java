/*
 * Covers the word book. Words tapped in a reading passage are added for the user's TY uid and
 * listed newest first, or by letter after re-sorting. Without a TY uid, neither adding a word nor
 * loading the book sends any request. Word taps are made by calling the page's JavaScript
 * interface object directly, as the passage's script would.
 */
package com.brineria.kaouyu.activity.self;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.read.ReadHomeActivity;
import com.brineria.kaouyu.activity.read.ReadMainActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.SharedUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewWordsJobTest {

    /** The rows' texts of view id, in order. */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(id);
            // Rows without the view, such as list headers or footers, are skipped, so the list's
            // size counts only word rows.
            if (row != null) {
                texts.add(((TextView) row).getText().toString());
            }
        }
        return texts;
    }

    /** A passage's word taps (the page's jsInterface) in a reading set opened from the first tab. */
    private static AndroidHandleForJs wordTaps(MainActivity main) {
        // Starts the reading diagnosis from the reading home screen so that a read screen exists
        // with a real passage WebView and its registered interface.
        main.findViewById(R.id.read_ll).performClick();
        ReadHomeActivity home = Robolectric.buildActivity(ReadHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await("the empty report", () -> home.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.start_diagonse_bt).performClick();
        ReadMainActivity read = Robolectric.buildActivity(ReadMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await("the passages", () -> read.findViewById(R.id.webview) != null);
        // The interface is looked up by the name it was registered under and cast to the app's
        // handler class.
        return (AndroidHandleForJs) shadowOf((WebView) read.findViewById(R.id.webview)).getJavascriptInterface("jsInterface");
    }

    @Test
    public void twoWordsTappedOnAPassageAreInTheWordBook() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SignIn.profileDone(SignIn.asNewUser(SignIn.newMobile()))).setup().get();
        // Adding words needs the TY uid, which arrives after sign-in; the test takes a length of
        // 32 as the sign that it has arrived.
        await("the TY uid", () -> SharedUtils.getTYUid(main).length() == 32);
        AndroidHandleForJs page = wordTaps(main);
        for (String word : new String[]{"abandon", "ability"}) {
            // Clearing toasts first means the wait can only be met by this word's own success
            // message, not by the previous word's.
            ShadowToast.reset();
            page.showSource(word);
            await(word, () -> "添加生词成功,请在个人中心查看".equals(ShadowToast.getTextOfLatestToast()));
        }

        main.findViewById(R.id.kyu_llyt_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, 4, 4);
        NewWordsActivity book = Robolectric.buildActivity(NewWordsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView words = book.findViewById(R.id.xlistview);
        await("the word book", () -> texts(words, R.id.word_tv).size() == 2);
        // ability was added last, so newest-first order puts it ahead of abandon.
        assertEquals("[ability, abandon]", texts(words, R.id.word_tv).toString()); // newest first
        assertEquals("[n. 能力, v. 放弃；抛弃]", texts(words, R.id.definition_tv).toString());
        book.findViewById(R.id.sorttype_tv).performClick(); // by letter
        // The by-letter sort reverses the pair, since abandon comes before ability alphabetically.
        await("the word book by letter", () -> texts(words, R.id.word_tv).toString().equals("[abandon, ability]"));
    }

    @Test
    public void withoutATyUidNoWordIsSentAndTheBookStaysEmpty() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        List<String> sent = new ArrayList<>();
        // The shared HttpUtils is swapped for one that records each URL before sending. It is set
        // before showSource and before the book is built, so an empty list proves that neither
        // sent a request.
        LocalApplication.getInstance().httpUtils = new HttpUtils() {
            @Override
            public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
                sent.add(url);
                return super.send(method, url, params, callBack);
            }
        };
        // A new interface on the application context is enough, since the add needs no page.
        new AndroidHandleForJs(RuntimeEnvironment.getApplication()).showSource("abandon");
        assertEquals("统一用户错误！暂不能加入生词本", ShadowToast.getTextOfLatestToast());
        // Building the word book without a TY uid must stop at its error toast instead of loading.
        Robolectric.buildActivity(NewWordsActivity.class).setup();
        assertEquals("统一用户出错，无法加载生词本！", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }
}
