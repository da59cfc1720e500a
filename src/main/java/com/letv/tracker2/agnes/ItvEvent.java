/*
 * Subclass that adds only constructors, so it builds the same EventRequest through Event's bldMsg.
 * Both constructors are package-private, so instances are created only within this package.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.msg.bean.Version;

/** An event that is gathered into the interval batch and sent once its interval has closed. */
public class ItvEvent extends Event {
    ItvEvent(String appId, String appRunId, Version version, EventType type) {
        super(appId, appRunId, version, type);
    }

    ItvEvent(String appId, String appRunId, Version version, String type) {
        super(appId, appRunId, version, type);
    }
}
