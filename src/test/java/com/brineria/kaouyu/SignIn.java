/*
 * Helpers for Robolectric tests that sign a fresh phone user in through LoginActivity and finish
 * the profile form that follows. asNewUser fills the mobile, taps send and polls target/sms.log
 * for the code. It then logs in and checks the stored union id. It returns the next Intent, which
 * profileDone feeds to PerfectUserDataActivity. Both use Waits.await so that HTTP callbacks on the
 * main looper finish.
 */
package com.brineria.kaouyu;

import static com.brineria.kaouyu.Waits.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brineria.kaouyu.activity.LoginActivity;
import com.brineria.kaouyu.activity.PerfectUserDataActivity;
import com.brineria.kaouyu.util.SharedUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Signs in by phone through LoginActivity and the stand-in server's SMS code. */
public final class SignIn {
    /**
     * Counter shared by all tests, seeded from the clock modulo 10^8 so that separate runs start
     * at different numbers.
     */
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private SignIn() {
    }

    /** A mobile number no test has used. */
    public static String newMobile() {
        // Zero-pads to 8 digits: a counter of 12345 gives 13900012345.
        return "139" + String.format("%08d", NEXT.incrementAndGet() % 100000000L);
    }

    /** The last code the SMS stand-in sent to mobile, or null. */
    public static String smsCode(String mobile) throws Exception {
        // Relative path, resolved against the working directory of the test run.
        File log = new File("target/sms.log");
        String code = null;
        if (log.exists()) {
            List<String> lines = Files.readAllLines(log.toPath());
            for (String line : lines) {
                // Lines read "mobile code"; the loop keeps going, so the last code sent to that
                // number wins.
                if (line.startsWith(mobile + " ")) {
                    code = line.substring(mobile.length() + 1).trim();
                }
            }
        }
        return code;
    }

    /** Signs in a new mobile; returns the Intent LoginActivity started (PerfectUserDataActivity). */
    public static Intent asNewUser(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(com.brineria.kaouyu.R.id.mobile_et)).setText(mobile);
        login.findViewById(com.brineria.kaouyu.R.id.send_tv).performClick();
        // One-element array, because the lambda can only capture effectively final locals.
        final String[] code = new String[1];
        await("the SMS code", () -> {
            try {
                code[0] = smsCode(mobile);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return code[0] != null;
        });
        ((TextView) login.findViewById(com.brineria.kaouyu.R.id.code_et)).setText(code[0]);
        login.findViewById(com.brineria.kaouyu.R.id.login_bt).performClick();
        // Only peeks, leaving the started Intent for the get call below.
        await("the sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Sign-in counts only when the stored union id is "#" followed by the mobile.
        if (!("#" + mobile).equals(SharedUtils.getWXUnionid(login))) {
            throw new AssertionError("not signed in");
        }
        return shadowOf(login).getNextStartedActivity();
    }

    /** After the sign-in: the profile form with a nickname, gender, school and level; returns the MainActivity it starts. */
    public static Intent profileDone(Intent formIntent) {
        PerfectUserDataActivity form = Robolectric.buildActivity(PerfectUserDataActivity.class, formIntent).setup().get();
        ((TextView) form.findViewById(R.id.nick_name_et)).setText("Wang Fang");
        form.findViewById(R.id.girl_ll).performClick();
        form.findViewById(R.id.univer_tv).performClick();
        // Answers the school picker as if it returned RESULT_OK with this school.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("school_id", "31").putExtra("school_name", "浙江大学"));
        form.findViewById(R.id.cet4_ll).performClick();
        form.findViewById(R.id.submit_tv).performClick();
        // Waits until submitting the form starts the next activity.
        await("the profile", () -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }
}
