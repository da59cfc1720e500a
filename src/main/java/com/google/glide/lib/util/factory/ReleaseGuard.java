/*
 * Holds the released state of one pooled object. FactoryPool calls setReleased on acquire and
 * release, and the owner calls assertNotReleased before use. The private constructor limits
 * implementations to the two nested classes.
 */
package com.google.glide.lib.util.factory;

import android.support.annotation.NonNull;

/**
* Tracks whether a pooled object has been released, so that use after release can be
* detected with {@link #assertNotReleased()}.
*/

public abstract class ReleaseGuard {

    private static final boolean DEBUG = false;

    private ReleaseGuard() {
    }

    @NonNull
    public static ReleaseGuard create() {
        // DEBUG is false as declared, so create always returns a FlagGuard.
        if (DEBUG) {
            return new TraceGuard();
        }
        return new FlagGuard();
    }

    abstract void setReleased(boolean released);

    /**
     * Performs the check.
     *
     * @throws IllegalStateException if the object has already been released.
     */
    public abstract void assertNotReleased();

    @SuppressWarnings("unused")
    private static class TraceGuard extends ReleaseGuard {
        /**
         * Keeps the exception made at release time, so the later IllegalStateException carries it
         * as its cause and shows where the release happened.
         */
        private volatile RuntimeException releaseTrace;

        @Override
        public void assertNotReleased() {
            if (releaseTrace != null) {
                throw new IllegalStateException("Already released", releaseTrace);
            }
        }

        @Override
        void setReleased(boolean released) {
            if (released) {
                releaseTrace = new RuntimeException("Released");
            } else {
                releaseTrace = null;
            }
        }
    }

    @SuppressWarnings("unused")
    private static class FlagGuard extends ReleaseGuard {
        /**
         * Volatile, so a release on one thread is seen by assertNotReleased on another.
         */
        private volatile boolean released;

        @Override
        public void assertNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }
    }
}
