/*
 * Polls a condition up to 250 times, 20 ms apart, which is about five seconds before failing.
 * Before each check it idles the main looper, so work that request threads posted there has run.
 */
package com.miraro.chatbot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work done on request threads, running what they post to the main looper. */
final class Await {
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
