/*
 * Static pass-throughs to a wake lock the caller owns; acquire here holds it until the caller's
 * release.
 */
package com.draretec.voice.im.view;

import android.os.PowerManager;

/**
 * The recorder's wake lock calls, from Java: the Kotlin compiler of this build (old class-file
 * reading) does not see the members of android-all's inner class PowerManager.WakeLock.
 */
final class WakeLocks {
    private WakeLocks() {
    }

    static void acquire(PowerManager.WakeLock lock) {
        lock.acquire();
    }

    static boolean isHeld(PowerManager.WakeLock lock) {
        return lock.isHeld();
    }

    static void release(PowerManager.WakeLock lock) {
        lock.release();
    }
}
