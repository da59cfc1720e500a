/*
 * Subclass of TrackerException, so any catch of TrackerException also catches it.
 */
package com.letv.tracker.error;

/** The report server answered a frame with a failure byte. */
public class TrackerServerException extends TrackerException {
	public TrackerServerException(String message) {
		super(message);
	}
}
