/*
 * Robolectric tests for two kaobao screens. The introduce screen loads its article page into a
 * WebView. A long press on its image writes a JPEG under the activity's PATH, adds a media store
 * row and shows a toast. The detail screen reads the held kaobao from shared preferences as JSON
 * and the day's practice rows from DbHelper. It shows the insured name, refund amount, level and
 * one state per section, and each section row starts its practice home.
 */
package com.brineria.kaouyu.activity.self.kaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.listen.ListenHomeActivity;
import com.brineria.kaouyu.activity.read.ReadHomeActivity;
import com.brineria.kaouyu.activity.translation.TranslationHomeActivity;
import com.brineria.kaouyu.activity.write.WriteHomeActivity;
import com.brineria.kaouyu.db.DbHelper;
import com.brineria.kaouyu.entity.KaoBaoDBEntity;
import com.brineria.kaouyu.util.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class KaoBaoActivitiesTest {

    /**
     * Reads the text of the TextView with the given id; a view of another type fails with a
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void introduceLoadsItsPageAndALongPressSavesThePicture() {
        KaoBaoIntroduceActivity intro = Robolectric.buildActivity(KaoBaoIntroduceActivity.class).setup().get();
        assertEquals("http://articles.example/kaobao_introduce", shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl());

        intro.findViewById(R.id.iv).performLongClick();
        assertEquals("已将图片保存到sd卡kaouyu_img文件夹中", ShadowToast.getTextOfLatestToast());
        // File.length() returns 0 for a missing file, so this one check proves the picture both
        // exists and has content.
        File saved = new File(KaoBaoIntroduceActivity.PATH, "kaouyu_wxgzh.jpg");
        assertTrue(saved.length() > 0);
        // Queries the activity's IMAGE_URI for display names; try-with-resources closes the cursor
        // even when an assertion fails.
        try (Cursor rows = intro.getContentResolver().query(KaoBaoIntroduceActivity.IMAGE_URI,
                new String[] {MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("kaouyu_wxgzh.jpg", rows.getString(0));
        }
    }

    /**
     * Builds one practice row: a date string in the same pattern the test formats today with, a
     * section type code and a session count.
     */
    private static KaoBaoDBEntity day(String date, String type, int num) {
        KaoBaoDBEntity row = new KaoBaoDBEntity();
        row.setTime(date);
        row.setType(type);
        row.setNum(num);
        return row;
    }

    @Test
    public void detailShowsTheHeldKaobaoWithTodaysSectionsAndOpensTheFourPracticeHomes() {
        // A kaobao of type 100 needs two sessions a day in each section.
        SharedUtils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("kaobao", "{\"type\":100,\"level\":\"2\"}").commit();
        // The date pattern has to match the one the detail screen uses to pick today's rows, or
        // none of the rows below would count as today's.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Type "1" has two sessions today, which meets the two required for type 100. Type "2" has
        // only one.
        db.save(day(today, "1", 2));
        db.save(day(today, "2", 1));
        // This row carries five sessions but is dated 2000, so it must not count toward today.
        db.save(day("2000年01月01日", "4", 5));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaoBaoDetailActivity.class).putExtra("wx_name", "小明");
        KaoBaoDetailActivity detail = Robolectric.buildActivity(KaoBaoDetailActivity.class, intent).setup().get();
        assertEquals("参保人：小明", text(detail, R.id.wx_name));
        assertEquals("未过级返回金：100元", text(detail, R.id.type_tv));
        assertEquals("考保级别：六级", text(detail, R.id.level_tv));
        // Only listen reads "已完成". Each other row keeps its plain label because its section has
        // fewer than two sessions today.
        assertEquals("已完成", text(detail, R.id.listen_state_tv));
        assertEquals("阅读练习", text(detail, R.id.read_state_tv));
        assertEquals("写作练习", text(detail, R.id.write_state_tv));
        assertEquals("翻译练习", text(detail, R.id.translation_state_tv));

        // The two arrays are paired by index: clicking rows[i] must start homes[i].
        int[] rows = {R.id.listen_state_tv, R.id.read_state_tv, R.id.write_state_tv, R.id.translation_state_tv};
        Class<?>[] homes = {ListenHomeActivity.class, ReadHomeActivity.class, WriteHomeActivity.class, TranslationHomeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            detail.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks the
            // activity started by that pass's click.
            assertEquals(homes[i].getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
