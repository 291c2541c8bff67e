/*
 * A process-wide singleton that holds an application context and a force-update flag; setContext
 * must run before getContext is used.
 */
package update.core;

import android.content.Context;

/**
 * The context the network layer shows its prompts and notifications with.
 */
public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();
    private Context context;
    private boolean forceUpdate;

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps only the application context, so a passed Activity is not held; a null argument
        // throws.
        this.context = context.getApplicationContext();
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
