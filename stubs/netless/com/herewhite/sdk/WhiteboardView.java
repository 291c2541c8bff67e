/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import android.content.Context;
import android.util.AttributeSet;

import wendu.dsbridge.DWebView;

/** The board's view. The SDK draws the board in this WebView; the stand-in loads no page into it. */
public class WhiteboardView extends DWebView {
    public WhiteboardView(Context context) {
        super(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
