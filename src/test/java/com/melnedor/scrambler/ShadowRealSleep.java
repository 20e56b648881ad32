/*
 * Replaces SystemClock.sleep: on the main looper's thread it keeps Robolectric's paused-clock
 * sleep, and on any other thread it blocks for real with Thread.sleep.
 */
package com.melnedor.scrambler;

import android.os.Looper;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's part under Robolectric: SystemClock.sleep off the main thread sleeps for real, as on
 * a device, so the game thread's waits for the UI thread (a video loaded, an interstitial shown)
 * give it time to answer. Robolectric's own clock only moves on.
 */
@Implements(SystemClock.class)
public class ShadowRealSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // Only the main thread moves Robolectric's clock here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the sleeping thread can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
