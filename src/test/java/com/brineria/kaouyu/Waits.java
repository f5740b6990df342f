/*
 * Polls a condition for up to 30 seconds, running all pending main-looper tasks before each check.
 */
package com.brineria.kaouyu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the app's HTTP callbacks have brought the expected state. */
public final class Waits {
    private Waits() {
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs everything posted to the main looper so far, which includes results that
            // network callbacks have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once time is up.
                fail("timed out waiting for " + what);
            }
            try {
                // The pause gives background threads time to post more work before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
