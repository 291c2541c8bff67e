// A working replacement of ARouter (com.alibaba.android.arouter) with the members the app calls: the served
// arouter-api needs the unserved support library and finds routes by scanning dex files. Not the vendor's code.
package com.alibaba.android.arouter.facade.callback;

import com.alibaba.android.arouter.facade.Postcard;

/**
 * ARouter's also has onFound, onLost and onInterrupt.
 */
public abstract class NavCallback {
    /** Called once the target activity has been started. */
    public abstract void onArrival(Postcard postcard);
}
