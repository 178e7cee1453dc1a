/*
 * Drives the Application's ACTION_TIME_TICK receiver and reads the counter it keeps in AppPrefs.
 * tick() sends one broadcast, runs the main looper, then polls until the stored last-tick time
 * changes, because the receiver stores its results off the main thread. lastTickAgo backdates that
 * stored time so the test can set the gap since the previous tick.
 */
package com.torreza.callerid.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.call.util.AppPrefs;

/** The uptime counter as the running Application registers it: one minute tick at a time. */
@RunWith(RobolectricTestRunner.class)
public class TimeTickReceiverTest {

    /** Delivers one ACTION_TIME_TICK and waits for the worker thread to store it; returns the count. */
    private static long tick() throws InterruptedException {
        // The last-tick time before this tick, used to detect that the receiver has stored the new
        // one.
        long before = AppPrefs.get().getLong("process_restart_interval", 0L);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most 500 times 10 ms, about 5 seconds; if the time never changes, the count is
        // read anyway.
        for (int i = 0; i < 500 && AppPrefs.get().getLong("process_restart_interval", 0L) == before; i++) {
            Thread.sleep(10);
        }
        // The count returned is process_activie_times, a different key from the time being polled.
        return AppPrefs.get().getLong("process_activie_times", 0L);
    }

    /** As if the last tick had come that long ago (the receiver reads the wall clock). */
    private static void lastTickAgo(long ms) {
        AppPrefs.get().putLong("process_restart_interval", System.currentTimeMillis() - ms);
    }

    @Test
    public void eachTickCountsAMinuteAndAGapOfFiveMinutesStartsAgain() throws Exception {
        assertEquals(1, tick());
        lastTickAgo(60_000);
        assertEquals(2, tick());
        lastTickAgo(290_000);
        assertEquals(3, tick());
        lastTickAgo(300_000);
        // A gap of 290000 ms kept counting, but a gap of exactly 300000 ms restarts the count at
        // 1.
        assertEquals(1, tick());
    }
}
