/*
 * Report message type whose bldMsg always returns null, so it builds no request of its own.
 */
package com.letv.tracker2.agnes;

/** A batch of events reported at once; the interval batches on disk keep to its length limit. */
public class Batch extends RptMsg {
    @Override
    public Object bldMsg() {
        return null;
    }
}
