/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk.domain;

public interface EventListener {
    void onEvent(EventEntry eventEntry);
}
