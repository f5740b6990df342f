/*
 * Downloads a mock exam paper, starting from the paper chooser. The test checks that the file
 * lands on external storage as a PDF and that the download centre then lists it as downloaded. The
 * public helpers row and status let other tests read a download screen's first row and its status
 * label.
 */
package com.brineria.kaouyu.activity.self;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.mokao.MokaoExamTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * Waits only until an adapter exists, then builds row 0 fresh from it, so the list must hold
     * at least one entry.
     */
    public static View row(DownloadActivity screen) {
        ListView list = screen.findViewById(R.id.list);
        await("the list", () -> list.getAdapter() != null);
        return list.getAdapter().getView(0, null, list);
    }

    public static String status(View row) {
        return ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void aPaperIsDownloadedFromThePaperListAndListedAsDownloaded() throws Exception {
        MainActivity main = MokaoExamTest.pickPaper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 去下载
        // Idling runs the button's queued work so the download screen has been started before its
        // intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View row = row(screen);
        assertEquals("大学英语四级模拟试卷（一）试卷", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("下载", status(row));

        row.findViewById(R.id.status).performClick();
        File pdf = new File(Environment.getExternalStorageDirectory(), "kaouyu/大学英语四级模拟试卷（一）试卷.pdf");
        // The row is rebuilt on each poll because a row built earlier is a detached view that
        // never sees adapter updates.
        await("the download", () -> "已下载".equals(status(row(screen))));
        // The first bytes must form the PDF header, so an error page saved under the .pdf name
        // would fail here.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF-"));

        // Built without an intent, the screen lists files already on the device, and the title
        // then carries the .pdf extension, unlike the row offered for download.
        DownloadActivity centre = Robolectric.buildActivity(DownloadActivity.class).setup().get(); // self tab, 下载中心
        assertEquals("大学英语四级模拟试卷（一）试卷.pdf", ((TextView) row(centre).findViewById(R.id.title)).getText().toString());
        assertEquals("已下载", status(row(centre)));
    }
}
