/*
 * Robolectric tests for the paper product's page, reached through a fresh sign-in, the mock tab,
 * the shop list and the first product. One test sends the paper by email: a malformed address is
 * refused with a toast, and a good one must appear exactly once in target/mail.log. The other
 * opens the download list from the product page and waits until the paper's PDF is on external
 * storage.
 */
package com.brineria.kaouyu.activity.self.shop;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.self.DownloadActivity;
import com.brineria.kaouyu.activity.self.DownloadActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SendEmailActivityTest {

    /** Signs mobile in and opens the first product (the CET-4 paper) from the mock tab's shop. */
    private static ArtifactDetailActivity paperPage(String mobile) throws Exception {
        SignIn.asNewUser(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.kyu_llyt_mokao).performClick();
        // Runs the tab switch's pending main-looper work so that ztk_tv exists before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ztk_tv).performClick();
        ArtifactActivity shop = Robolectric.buildActivity(ArtifactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView products = shop.findViewById(R.id.listview);
        // The product list fills asynchronously; await polls until the adapter holds at least one
        // row.
        await("the products", () -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        products.getAdapter().getView(0, null, products).findViewById(R.id.item_ll).performClick();
        ArtifactDetailActivity detail = Robolectric.buildActivity(ArtifactDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // A visible shijuan_ll confirms that the opened product is a paper.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.shijuan_ll).getVisibility());
        return detail;
    }

    @Test
    public void aMalformedAddressIsRefusedAndAGoodOneIsRecordedByTheServer() throws Exception {
        // A fresh mobile makes the address unique, so counting it in the shared mail log only
        // counts this test's mail.
        String mobile = SignIn.newMobile();
        ArtifactDetailActivity detail = paperPage(mobile);
        detail.findViewById(R.id.send_ll).performClick();
        SendEmailActivity send = Robolectric.buildActivity(SendEmailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText email = send.findViewById(R.id.email_et);

        // The domain has no dot after the @, so the address is refused before anything is sent.
        email.setText("student" + mobile + "@mail");
        send.findViewById(R.id.send_bt).performClick();
        assertEquals("邮箱格式错误！", ShadowToast.getTextOfLatestToast());

        email.setText("student" + mobile + "@mail.example.com");
        send.findViewById(R.id.send_bt).performClick();
        await("the mail", () -> "已发送，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        // The log is read as UTF-8 because the subject line is Chinese.
        String mail = new String(Files.readAllBytes(new File("target/mail.log").toPath()), "UTF-8");
        assertTrue(mail.contains("To: student" + mobile + "@mail.example.com\nSubject: 大学英语四级模拟试卷（一）"));
        // The split count minus one is the number of occurrences: "a student1 b" splits into 2
        // parts, giving 1. Since the refused address holds the same text, a count of 1 shows it
        // was never mailed. An occurrence at the very end would not be counted, because split
        // drops trailing empty strings.
        assertEquals(1, mail.split("student" + mobile).length - 1);
    }

    @Test
    public void theProductPagesDownloadListsThePaperAndPutsItsPdfOnStorage() throws Exception {
        ArtifactDetailActivity detail = paperPage(SignIn.newMobile());
        detail.findViewById(R.id.xiazai_ll).performClick();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View row = DownloadActivityTest.row(download);
        assertEquals("大学英语四级真题详解试卷", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.status).performClick();
        // The row is fetched again on each poll, so the check reads a freshly built row's status.
        await("the download", () -> "已下载".equals(DownloadActivityTest.status(DownloadActivityTest.row(download))));
        File pdf = new File(Environment.getExternalStorageDirectory(), "kaouyu/大学英语四级真题详解试卷.pdf");
        // A real PDF starts with the ASCII header "%PDF-"; reading the bytes as US-ASCII is enough
        // for that prefix.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF-"));
    }
}
