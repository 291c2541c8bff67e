/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk.domain;

/** A magix event as received: the payload is parsed from JSON by Gson (objects arrive as LinkedTreeMap). */
public class EventEntry {
    private final String eventName;
    private final Object payload;

    public EventEntry(String eventName, Object payload) {
        this.eventName = eventName;
        this.payload = payload;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getPayload() {
        return payload;
    }
}
