/*
 * Drives the profile form that follows phone sign-in, end to end. Robolectric only records the
 * activities the form starts, so pickSchool builds the school picker as a second activity, chooses
 * a school there and feeds the picker's result back to the form. One test fills every field,
 * supplies an avatar through faked album and crop results, submits, then reopens the form from the
 * self tab and edits the nickname. The other walks through the form's checks one failure at a time
 * and confirms nothing is saved until all of them pass. Native graphics mode gives the crop
 * library and the bitmaps real pixels.
 */
package com.brineria.kaouyu.activity;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.self.SchoolAllActivity;
import com.brineria.kaouyu.entity.School;
import com.brineria.kaouyu.entity.UserInfo;
import com.brineria.kaouyu.util.SharedUtils;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfectUserDataActivityTest {

    /**
     * Parses the profile saved as JSON in shared preferences anew on each call, so every assertion
     * sees the latest write.
     */
    private static UserInfo stored() {
        return JSON.parseObject(SharedUtils.getUserInfo(RuntimeEnvironment.getApplication()), UserInfo.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Picks a school in SchoolAllActivity by its first letter and hands the result back to the form. */
    private static void pickSchool(PerfectUserDataActivity form, char letter, String name) {
        form.findViewById(R.id.univer_tv).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        SchoolAllActivity schools = Robolectric.buildActivity(SchoolAllActivity.class, started).setup().get();
        GridView grid = schools.findViewById(R.id.gridview);
        // The letter grid is taken to run A to Z from position 0, so 'Z' clicks item 25 and 'D'
        // clicks item 3.
        grid.performItemClick(null, letter - 'A', 0);
        ListView list = schools.findViewById(R.id.listview);
        // The school list loads asynchronously and is only waited on until it becomes visible.
        await("the schools of " + letter, () -> list.getVisibility() == View.VISIBLE);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every school whose name matches is clicked; the picker is expected to finish on the
            // first click, as the next assertion checks.
            if (name.equals(((School) list.getAdapter().getItem(i)).getSchoolName())) {
                list.performItemClick(null, i, 0);
            }
        }
        assertTrue(schools.isFinishing());
        // Handing the picker's result code and intent to the form calls its onActivityResult,
        // which is the only way the choice reaches the form here.
        shadowOf(form).receiveResult(started, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
    }

    @Test
    public void aNewUserCompletesTheProfileWithAnAvatarAndEditsItLater() throws Exception {
        String mobile = SignIn.newMobile();
        PerfectUserDataActivity form = Robolectric.buildActivity(PerfectUserDataActivity.class, SignIn.asNewUser(mobile)).setup().get();
        // For a new user, the nickname field starts filled with the mobile.
        assertEquals(mobile, ((TextView) form.findViewById(R.id.nick_name_et)).getText().toString());

        type(form, R.id.nick_name_et, "Lin Xiao");
        form.findViewById(R.id.boy_ll).performClick();
        pickSchool(form, 'Z', "浙江大学");
        assertEquals("浙江大学", ((TextView) form.findViewById(R.id.univer_tv)).getText().toString());
        form.findViewById(R.id.cet6_ll).performClick();

        // The avatar: album, then the system's crop tool, which hands back a 250x250 bitmap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo cropTool = new ResolveInfo();
        cropTool.activityInfo = new ActivityInfo();
        cropTool.activityInfo.packageName = "com.android.camera";
        cropTool.activityInfo.name = "com.android.camera.CropImage";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), cropTool);
        form.findViewById(R.id.photo_riv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("file:///sdcard/DCIM/Camera/IMG_0007.jpg");
        // The album result carries only the picked file URI, which must come back unchanged as the
        // data of the crop intent.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // The crop result is built with the crop library itself: a blank 400x300 bitmap is
        // cropped, scaled to 250x250 and returned under the data extra.
        CropImageView cropView = new CropImageView(form);
        cropView.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        Bitmap cropped = Bitmap.createScaledBitmap(cropView.getCroppedBitmap(), 250, 250, true);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        form.findViewById(R.id.submit_tv).performClick();
        // Submitting works asynchronously, and the start of MainActivity marks its end.
        await("MainActivity", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent main = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        UserInfo user = stored();
        assertEquals("Lin Xiao", user.getNickName());
        // The boy choice is stored as Male, the chosen school as id 31 with its name, and cet6 as
        // level 2, which is also written to the separate level preference.
        assertEquals("Male", user.getGender());
        assertEquals("31", user.getSchoolId());
        assertEquals("浙江大学", user.getSchoolName());
        assertEquals("2", user.getLevel());
        assertEquals(mobile, user.getMobile());
        assertNotNull(user.getPhoto());
        assertEquals("2", SharedUtils.getLevel(form));

        // Edit: the self tab's header opens the form again, filled from the stored profile.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        home.findViewById(R.id.kyu_llyt_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.usercenter_top).performClick();
        PerfectUserDataActivity edit = Robolectric.buildActivity(PerfectUserDataActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Lin Xiao", ((TextView) edit.findViewById(R.id.nick_name_et)).getText().toString());
        assertEquals("浙江大学", ((TextView) edit.findViewById(R.id.univer_tv)).getText().toString());
        assertTrue(edit.findViewById(R.id.boy_iv).isSelected());
        assertTrue(edit.findViewById(R.id.cet6_iv).isSelected());
        ImageView photo = edit.findViewById(R.id.photo_riv);
        // Waits until the photo view holds a bitmap 250 pixels wide, the size that was submitted,
        // rather than any other drawable.
        await("the uploaded avatar", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 250);

        type(edit, R.id.nick_name_et, "Lin Xiaoyu");
        edit.findViewById(R.id.submit_tv).performClick();
        // Saving an edit finishes the form instead of starting MainActivity.
        await("the saved edit", edit::isFinishing);
        assertEquals("Lin Xiaoyu", stored().getNickName());
        // The school was not touched in the edit and must keep its stored value.
        assertEquals("浙江大学", stored().getSchoolName());
    }

    @Test
    public void theFormsOwnChecksRefuseTheSubmitAndSendNothing() throws Exception {
        String mobile = SignIn.newMobile();
        PerfectUserDataActivity form = Robolectric.buildActivity(PerfectUserDataActivity.class, SignIn.asNewUser(mobile)).setup().get();
        View submit = form.findViewById(R.id.submit_tv);

        // Each submit below must stop at the first failing check, so the toasts arrive in the
        // form's checking order: nickname, gender, mobile, major, student number, level.
        type(form, R.id.nick_name_et, "");
        submit.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.nick_name_et, "Wang Fang");
        submit.performClick();
        assertEquals("性别错误", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.girl_ll).performClick();
        // A seven-digit number fails the mobile check.
        type(form, R.id.mobile, "1380013");
        submit.performClick();
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
        type(form, R.id.mobile, mobile);
        // School 103 asks for major, class and student number as well.
        pickSchool(form, 'D', "东海商学院");
        // The extra fields for major, class and student number only appear for such a school.
        assertEquals(View.VISIBLE, form.findViewById(R.id.append_ll).getVisibility());
        // Classes cannot be chosen before a major.
        form.findViewById(R.id.classes).performClick();
        assertEquals("请选择您所属的专业", ShadowToast.getTextOfLatestToast());
        submit.performClick();
        assertEquals("所属专业不能为空", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.major).performClick();
        ListView majors = ShadowDialog.getLatestDialog().findViewById(R.id.simple_list_lv);
        // Choosing the list item at position 1 fills the classes text; the stored major name
        // differs from that text, as the final assertions show.
        majors.performItemClick(null, 1, 1);
        assertEquals("14国贸（商务师）本", ((TextView) form.findViewById(R.id.classes)).getText().toString());
        submit.performClick();
        assertEquals("学号不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.number, "20240117");
        submit.performClick();
        assertEquals("请选择四六级", ShadowToast.getTextOfLatestToast());

        // Runs the looper for one second of wall time, so any request that a refused submit had
        // queued would have finished; after that, no activity may have started and no nickname may
        // be stored.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(null, shadowOf(form).peekNextStartedActivity());
        assertEquals(null, stored().getNickName());

        // With cet4 chosen, every check passes; girl is stored as Female, school 103 with its
        // extra fields, and cet4 as level 1.
        form.findViewById(R.id.cet4_ll).performClick();
        submit.performClick();
        await("MainActivity", () -> shadowOf(form).peekNextStartedActivity() != null);
        UserInfo user = stored();
        assertEquals("Female", user.getGender());
        assertEquals("103", user.getSchoolId());
        assertEquals("国际经济与贸易", user.getMajor());
        assertEquals("14国贸（商务师）本", user.getClasses());
        assertEquals("20240117", user.getNumber());
        assertEquals("1", user.getLevel());
    }
}
