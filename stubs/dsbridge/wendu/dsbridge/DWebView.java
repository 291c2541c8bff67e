/* A plain stand-in for DSBridge-Android's DWebView, written for this project from its callers; not the vendor's code. */
package wendu.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView with DSBridge's one-argument evaluateJavascript, which runs the script on the main thread. */
public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void evaluateJavascript(String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.evaluateJavascript(script, null);
        } else {
            // Only posts the script's run; the caller gets no result.
            post(() -> super.evaluateJavascript(script, null));
        }
    }
}
