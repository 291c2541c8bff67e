/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.DeviceType;

/** Holds nothing: with no renderer there is no cursor to draw and no touch handling to choose. */
public class WhiteSdkConfiguration {
    public WhiteSdkConfiguration(String appIdentifier, boolean log) {
    }

    public void setUserCursor(boolean userCursor) {
    }

    public void setDeviceType(DeviceType deviceType) {
    }
}
