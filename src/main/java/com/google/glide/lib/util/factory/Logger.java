/*
 * Offers fixed-arity log overloads that each return at once while DEBUG_ENABLED is false, as
 * declared here, so a call costs little more than evaluating its arguments.
 */
package com.google.glide.lib.util.factory;

public final class Logger {
    /**
     * A static final constant, so changing it means recompiling; nothing sets it at runtime.
     */
    private static final boolean DEBUG_ENABLED = false;
    private static final int MAX_MESSAGE_LENGTH = 127;

    private Logger() {
    }

    private static String truncate(String msg) {
        if (msg.length() > MAX_MESSAGE_LENGTH) {
            return msg.substring(0, MAX_MESSAGE_LENGTH - 1);
        }
        return msg;
    }

    public static void log() {
        if (!DEBUG_ENABLED) {
            return;
        }
    }

    public static void log(String message) {
        if (!DEBUG_ENABLED) {
            return;
        }
    }

    public static void log(String message, Object arg1) {
        if (!DEBUG_ENABLED) {
            return;
        }
    }

    public static void log(String message, Object arg1, Object arg2) {
        if (!DEBUG_ENABLED) {
            return;
        }
    }

    public static void log(String message, Object arg1, Object arg2, Object arg3) {
        if (!DEBUG_ENABLED) {
            return;
        }
    }
}
