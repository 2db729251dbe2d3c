package com.dalrotor.removal.for_.android;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock for all tests (robolectric.properties): a sleep off the main looper's thread waits in real
 * time, as on a device, so a worker's poll loop can't flood the main looper; every sleep moves the clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
            long end = System.nanoTime() + ms * 1000000L;
            boolean interrupted = false;
            for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true; // as on a device: the sleep goes on, the flag is set again after it
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowPausedSystemClock.sleep(ms);
    }
}
