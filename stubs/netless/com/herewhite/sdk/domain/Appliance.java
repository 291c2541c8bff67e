/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk.domain;

/** Names of the drawing tools, the values of MemberState.currentApplianceName. */
public class Appliance {
    public static final String PENCIL = "pencil";
    public static final String SELECTOR = "selector";
    public static final String RECTANGLE = "rectangle";
    public static final String ELLIPSE = "ellipse";
    public static final String ERASER = "eraser";
    public static final String TEXT = "text";
    public static final String STRAIGHT = "straight";
    public static final String ARROW = "arrow";
}
