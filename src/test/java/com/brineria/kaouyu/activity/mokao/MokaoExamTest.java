/*
 * Walks a mock exam from choosing a paper to the report, its per-part results and sharing. Dialog
 * buttons are pressed on the latest AlertDialog, and exam time is advanced on the main looper
 * after the countdown service is started by hand. Answer-sheet photos are supplied by writing an
 * image into the file the camera Intent names. The seconds spent in each part travel in the
 * hand-in Intent and reappear as minutes on the report.
 */
package com.brineria.kaouyu.activity.mokao;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.util.JFileKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MokaoExamTest {

    /** Signs a new user in, opens the second tab and taps the first paper; returns MainActivity. */
    public static MainActivity pickPaper() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.kyu_llyt_mokao).performClick();
        // Idles so the tab switch runs before the paper list's adapter is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        ListView papers = main.findViewById(R.id.listview);
        await("the papers", () -> papers.getAdapter() != null);
        // Two papers are expected; only the first is used.
        assertEquals(2, papers.getAdapter().getCount());
        shadowOf(papers).performItemClick(0);
        return main;
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mockExamRunsThroughItsPartsToTheReportResultsAndShare() throws Exception {
        MainActivity main = pickPaper();
        press(AlertDialog.BUTTON_POSITIVE); // paper and answer sheet ready
        MokaoStartActivity start = Robolectric.buildActivity(MokaoStartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.close_vp_iv).performClick();
        start.findViewById(R.id.ks_ll).performClick();
        press(AlertDialog.BUTTON_POSITIVE); // download the audio
        // Polls until the latest dialog is showing, the point at which the downloaded audio file
        // is checked.
        await("the audio", () -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(JFileKit.getDiskCacheDir(start), "4001.mp3").length() > 0);
        press(AlertDialog.BUTTON_POSITIVE); // skip the writing, start listening
        // Robolectric records started services without running them, so CountTimerService is built
        // from the recorded Intent and started by hand.
        Robolectric.buildService(CountTimerService.class, shadowOf(start).getNextStartedService()).create().startCommand(0, 1);
        // 1501 s covers the 1500 s listening part with a second to spare before the countdown
        // label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1501));
        assertEquals("00:25", text(start, R.id.djs_tv));
        press(AlertDialog.BUTTON_POSITIVE); // listening over, reading starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2400));
        press(AlertDialog.BUTTON_NEGATIVE); // no skipping: the translation starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        press(AlertDialog.BUTTON_POSITIVE); // translation over, hand in
        Intent toCard = shadowOf(start).getNextStartedActivity();
        // Each part's seconds equal the looper time it ran: 1500, 2400 and 1800.
        assertEquals(1500, toCard.getIntExtra("time2", 0));
        assertEquals(2400, toCard.getIntExtra("time3", 0));
        assertEquals(1800, toCard.getIntExtra("time4", 0));

        MokaoAnswerCardActivity card = Robolectric.buildActivity(MokaoAnswerCardActivity.class, toCard).setup().get();
        card.findViewById(R.id.submit_tv).performClick();
        // Without photos the hand-in is refused and no activity is started.
        assertEquals("请确认答题卡是否拍照成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).peekNextStartedActivity());
        // Camera permission is granted only after the refusal has been checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo(card, R.id.take_photo2);
        photo(card, R.id.take_photo3);
        card.findViewById(R.id.submit_tv).performClick();
        await("the hand-in", () -> shadowOf(card).peekNextStartedActivity() != null);

        // The controller is kept so the report can be paused and resumed for the share step.
        ActivityController<MokaoReportActivity> controller = Robolectric.buildActivity(MokaoReportActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        MokaoReportActivity report = controller.get();
        await("the report", () -> text(report, R.id.score).length() > 0);
        // (1500 + 2400 + 1800) / 60 = 95 minutes in all; listening is 1500 / 60 = 25 and reading
        // 2400 / 60 = 40.
        assertEquals("用时：95min", text(report, R.id.tra_time_tv));
        assertEquals("25", text(report, R.id.listen_time));
        assertEquals("/25", text(report, R.id.tl_time_tv));
        assertEquals("40", text(report, R.id.reading_time));
        // Nothing was answered, so accuracy is 0%.
        assertEquals("0%", text(report, R.id.accuracy));

        assertEquals("5/8", text(result(report, R.id.listen_listview, 1, 5, ListenPaperResultActivity.class), R.id.page_tv));
        assertEquals("4/4", text(result(report, R.id.read_listview, 2, 7, ReadPaperResultActivity.class), R.id.page_tv));

        report.findViewById(R.id.more_ll).performClick();
        ListView share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        share.performItemClick(null, 0, 0);
        controller.pause().resume(); // back from WeChat
        await("the share points", () -> "恭喜您积分+20".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Takes one answer-sheet photo: the camera writes the file it was given, then the crop is confirmed. */
    private static void photo(MokaoAnswerCardActivity card, int view) throws Exception {
        card.findViewById(view).performClick();
        press(AlertDialog.BUTTON_POSITIVE); // 拍照
        Intent camera = shadowOf(card).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 500×700 JPEG at quality 90 to the path named by EXTRA_OUTPUT, so the file
        // exists before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(500, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the photo has to come from the output file.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK, null);
        card.findViewById(R.id.buttonDone).performClick();
        // The dialog is fetched right after the tap, and its dismissal is taken as the end of
        // cropping.
        Dialog wait = ShadowDialog.getLatestDialog();
        await("the cropped photo", () -> !wait.isShowing());
    }

    /** Taps item of the answer card's group in list; returns the result screen it opens. */
    private static <T extends Activity> T result(MokaoReportActivity report, int list, int group, int item, Class<T> screen) {
        ListView part = report.findViewById(list);
        // The row is built straight from the adapter, so it need not be on screen; an item click
        // on its grid opens the result screen.
        View row = part.getAdapter().getView(group, null, part);
        ((GridView) row.findViewById(R.id.gridview)).performItemClick(null, item, 0);
        await("the part's items", () -> shadowOf(report).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(screen, shadowOf(report).getNextStartedActivity()).setup().get();
    }
}
