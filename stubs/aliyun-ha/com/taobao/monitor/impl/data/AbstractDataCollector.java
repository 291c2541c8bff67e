// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.data;

import android.view.View;

import com.taobao.monitor.impl.logger.Logger;

/** Measures one tracked object (a page); the stand-in writes the draw time to the log. */
public abstract class AbstractDataCollector<T> {
    public final T trackedObject;

    protected AbstractDataCollector(T trackedObject) {
        this.trackedObject = trackedObject;
    }

    public void initDispatcher() {
    }

    protected void reportDrawDuration(View rootView, long extraDuration) {
        Logger.d("AbstractDataCollector", "drawDuration", trackedObject.getClass().getSimpleName(), extraDuration);
    }

    protected void release() {
    }
}
