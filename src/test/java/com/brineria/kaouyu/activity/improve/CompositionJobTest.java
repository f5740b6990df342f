/*
 * Robolectric tests of the composition flow for a new user. They cover the guess list with no
 * corrections left, the sample essays, storing two guessed topics, and submitting an essay file
 * with an email address. The submit form also rejects a missing file and a malformed address.
 * fragment() and row() find the guess and sample pages and their list rows. openSubmit() starts
 * the submit screen directly with the extras the guess page would pass. chooseFile() writes a
 * document to emulated external storage, picks it in FileListActivity and feeds the picker's
 * result back to the submit screen.
 */
package com.brineria.kaouyu.activity.improve;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.improve.frag.CompositionSampleFragment;
import com.brineria.kaouyu.activity.improve.frag.GuestCompositionFragment;
import com.brineria.kaouyu.activity.self.shop.ArtifactActivity;
import com.brineria.kaouyu.view.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Each test signs in its own new user, so neither test depends on the other's guesses or
 * submissions.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositionJobTest {

    @Test
    public void samplesGuessesAndAnEssaySubmittedBehindTheWritingServiceCheck() throws Exception {
        // A brand-new user has zero corrections, which is why buy is visible and every 写作 entry is
        // hidden.
        SignIn.asNewUser(SignIn.newMobile());
        CompositionCorrectionActivity correction = Robolectric.buildActivity(CompositionCorrectionActivity.class).setup().get();
        View guest = fragment(correction, GuestCompositionFragment.class);
        // Counting child views rather than the adapter waits until the rows are actually laid out,
        // which row() needs.
        await("the guesses", () -> ((ListView) guest.findViewById(R.id.listview)).getChildCount() > 0);
        assertEquals("剩余批改次数：0次", ((TextView) guest.findViewById(R.id.hasnum)).getText().toString());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.buy).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.xiezuo).getVisibility());
        assertEquals(View.GONE, row(guest, "Protecting the Environment").findViewById(R.id.xiezuo).getVisibility());
        guest.findViewById(R.id.buy).performClick();
        // With nothing bought, buy leads to the shop's ArtifactActivity.
        assertEquals(ArtifactActivity.class.getName(), shadowOf(correction).getNextStartedActivity().getComponent().getClassName());

        // fw_tv switches to the sample-essay tab.
        correction.findViewById(R.id.fw_tv).performClick();
        View samples = fragment(correction, CompositionSampleFragment.class);
        ListView sampleList = samples.findViewById(R.id.listview);
        await("the samples", () -> sampleList.getAdapter() != null);
        assertEquals(3, sampleList.getAdapter().getCount());
        // Position 1 is the second of the three samples, the one whose detail reads "Online
        // Shopping".
        sampleList.performItemClick(null, 1, 1);
        CompositionModelDetailActivity detail = Robolectric.buildActivity(CompositionModelDetailActivity.class,
                shadowOf(correction).getNextStartedActivity()).setup().get();
        // The essay text loads asynchronously, so the header fields are checked only once it has
        // arrived.
        await("the model essay", () -> ((TextView) detail.findViewById(R.id.example)).length() > 0);
        assertEquals("Online Shopping", ((TextView) detail.findViewById(R.id.topic)).getText().toString());
        assertEquals("经典范文", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("大学英语四级考试真题  2016年12月   第2套", ((TextView) detail.findViewById(R.id.source)).getText().toString());

        // ct_tv returns to the guess tab, and ct_bt turns on topic selection. Idling lets the
        // checkboxes appear before they are set.
        correction.findViewById(R.id.ct_tv).performClick();
        guest.findViewById(R.id.ct_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) row(guest, "Protecting the Environment").findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) row(guest, "The Value of Volunteering").findViewById(R.id.checkbox)).setChecked(true);
        // qd_bt stores the checked topics. The tips view turning GONE marks the server's answer,
        // after which qd_bt is hidden too.
        guest.findViewById(R.id.qd_bt).performClick();
        await("the guesses stored", () -> guest.findViewById(R.id.tips).getVisibility() == View.GONE);
        assertEquals(View.GONE, guest.findViewById(R.id.qd_bt).getVisibility());

        CompositionSubmitActivity submit = openSubmit();
        chooseFile(submit);
        assertEquals("my_essay.doc", ((TextView) submit.findViewById(R.id.file_name)).getText().toString());
        ((TextView) submit.findViewById(R.id.email_et)).setText("student@example.com");
        // A valid file and a valid address lead to the asynchronous confirmation dialog,
        // identified as a BaseDialog.
        submit.findViewById(R.id.submit_tv).performClick();
        await("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("作文已提交，请注意查收您的邮箱！", shadowOf(done).getTitle().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A fresh activity stands for reopening the page. It must load the essay record and the
        // stored guesses from the server.
        CompositionCorrectionActivity again = Robolectric.buildActivity(CompositionCorrectionActivity.class).setup().get();
        View reopened = fragment(again, GuestCompositionFragment.class);
        await("the essay record", () -> "未批改，3个工作日内回复".equals(((TextView) reopened.findViewById(R.id.result)).getText().toString()));
        // Guessed topics show point_iv; unguessed ones keep it INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, row(reopened, "Protecting the Environment").findViewById(R.id.point_iv).getVisibility());
        assertEquals(View.VISIBLE, row(reopened, "The Value of Volunteering").findViewById(R.id.point_iv).getVisibility());
        assertEquals(View.INVISIBLE, row(reopened, "Learning a Skill Online").findViewById(R.id.point_iv).getVisibility());
        // Once guesses are stored, selection can't be started again.
        assertEquals(View.GONE, reopened.findViewById(R.id.ct_bt).getVisibility());
    }

    @Test
    public void theSubmitFormWantsAChosenFileAndAWellFormedEmail() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        CompositionSubmitActivity submit = openSubmit();
        ((TextView) submit.findViewById(R.id.email_et)).setText("student@example.com");
        // The picker is opened and then cancelled, and its result is handed back, so no file is
        // chosen.
        submit.findViewById(R.id.file_select_ll).performClick();
        Intent pick = shadowOf(submit).getNextStartedActivity();
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, pick).setup().get();
        files.findViewById(R.id.cancel_ll).performClick();
        shadowOf(submit).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        submit.findViewById(R.id.submit_tv).performClick();
        // The missing file is reported even though the email address is valid.
        assertEquals("请选择您的作文", ShadowToast.getTextOfLatestToast());

        chooseFile(submit);
        ((TextView) submit.findViewById(R.id.email_et)).setText("student@example");
        submit.findViewById(R.id.submit_tv).performClick();
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
    }

    /** The essay submit as the guess page's 写作 (hidden while the writing service is not bought) starts it. */
    private static CompositionSubmitActivity openSubmit() {
        // fid and topic_name are the extras the submit screen reads to load its question.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), CompositionSubmitActivity.class);
        write.putExtra("fid", "5");
        write.putExtra("topic_name", "The Use of Mobile Phones in Class");
        CompositionSubmitActivity submit = Robolectric.buildActivity(CompositionSubmitActivity.class, write).setup().get();
        // The directions arrive asynchronously; the topic is asserted only after they have.
        await("the question", () -> ((TextView) submit.findViewById(R.id.directions_tv)).length() > 0);
        assertEquals("The Use of Mobile Phones in Class", ((TextView) submit.findViewById(R.id.topic)).getText().toString());
        return submit;
    }

    private static View fragment(CompositionCorrectionActivity activity, Class<?> type) {
        // Unlike row(), this doesn't idle the looper; it only looks at fragments already attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The guess page's row showing topic. */
    private static View row(View guest, String topic) {
        // Idling lays out the list so its child rows exist.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = guest.findViewById(R.id.listview);
        // Only rows currently laid out are searched, so a topic scrolled off screen fails with "no
        // row".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.topic)).getText().toString().equals(topic)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + topic);
    }

    /** Taps "upload a file", picks my_essay.doc in FileListActivity and hands its result back. */
    private static void chooseFile(CompositionSubmitActivity submit) throws Exception {
        File essay = new File(Environment.getExternalStorageDirectory(), "essays/my_essay.doc");
        essay.getParentFile().mkdirs();
        // The file must exist with content before FileListActivity scans storage for documents.
        Files.write(essay.toPath(), "Mobile phones should be put away in class.".getBytes("UTF-8"));
        // Storage must report mounted, or the picker has nothing to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        submit.findViewById(R.id.file_select_ll).performClick();
        Intent pick = shadowOf(submit).getNextStartedActivity();
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, pick).setup().get();
        ListView list = files.findViewById(R.id.listview);
        await("the documents", () -> list.getAdapter() != null);
        // Relies on my_essay.doc being the first document listed.
        list.performItemClick(null, 0, 0);
        // Hands the picker's result code and intent to the submit screen's result handling, as a
        // real return would.
        shadowOf(submit).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
    }
}
