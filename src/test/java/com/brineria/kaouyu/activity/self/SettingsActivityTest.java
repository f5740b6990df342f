/*
 * Exercises the settings screen for a signed-in user. Row 0 opens the version screen showing 1.0,
 * and row 1, once confirmed, deletes the audio packs from both listening folders. Log-out starts
 * the login screen as a new task that clears the old one, and resets the stored union id and user
 * info to 暂无信息.
 */
package com.brineria.kaouyu.activity.self;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.LoginActivity;
import com.brineria.kaouyu.activity.listen.ListenHomeActivity;
import com.brineria.kaouyu.upgrade.activity.UpdateVersionActivity;
import com.brineria.kaouyu.util.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsShowTheVersionDeleteTheOfflinePackAndLogOut() throws Exception {
        SignIn.asNewUser(SignIn.newMobile());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listview);

        rows.performItemClick(null, 0, 0);
        // getNextStartedActivity takes the intent off the queue, so the later check on log-out
        // sees only starts made after this one.
        Intent version = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), version.getComponent().getClassName());
        UpdateVersionActivity versionScreen = Robolectric.buildActivity(UpdateVersionActivity.class, version).setup().get();
        assertEquals("当前版本：1.0", ((TextView) versionScreen.findViewById(R.id.version_tv)).getText().toString());

        // The listening audio packs as the listening practice leaves them.
        File[] packs = {new File(ListenHomeActivity.folder, "audio.zip"), new File(ListenHomeActivity.folder2, "audio.zip")};
        for (File pack : packs) {
            // mkdirs prepares each folder, and createNewFile must return true, so both packs start
            // out as new files and their absence later comes from the deletion.
            pack.getParentFile().mkdirs();
            assertTrue(pack.createNewFile());
        }
        rows.performItemClick(null, 1, 1);
        // Nothing is deleted until the confirm dialog's positive button is pressed, and the
        // deletion is then awaited rather than checked at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the packs deleted", () -> !packs[0].exists() && !packs[1].exists());

        settings.findViewById(R.id.logout_bt).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exact equality means no other flag may be set, and the two flags together make the login
        // screen replace the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("暂无信息", SharedUtils.getWXUnionid(settings));
        assertEquals("暂无信息", SharedUtils.getUserInfo(settings));
    }
}
