/*
 * Unchecked exception for send failures, so callers need not declare it; the two-argument form
 * keeps the underlying cause.
 */
package com.letv.tracker.error;

/** A report that could not be sent (connection, request or answer failed). */
public class TrackerException extends RuntimeException {
    public TrackerException(String message) {
        super(message);
    }

    public TrackerException(String message, Throwable cause) {
        super(message, cause);
    }
}
