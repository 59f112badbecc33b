package com.aldenix.core.app;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock as a device's: elapsedRealtimeNanos() never reads the same value twice, while
 * Robolectric's paused clock stands still between looper steps. The monitors order events by it
 * (the newer event's trace stops an update that comes back to its monitor). Named in
 * robolectric.properties; the rest of the clock is Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceClock extends ShadowPausedSystemClock {

    private static long last;

    /**
     * Synchronized so two threads never get the same value.
     */
    @Implementation
    protected static synchronized long elapsedRealtimeNanos() {
        // Strictly increasing: if the paused clock reads 1000 twice, this returns 1000, then 1001.
        last = Math.max(last + 1, ShadowPausedSystemClock.elapsedRealtimeNanos());
        return last;
    }
}
