// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.trace;

import androidx.fragment.app.Fragment;

import com.taobao.monitor.impl.logger.Logger;

/** Receives each fragment lifecycle step with its time; the stand-in writes it to the log. */
public class FragmentLifecycleDispatcher implements IDispatcher {
    private void record(String step, Fragment f, long time) {
        Logger.d("FragmentLifecycleDispatcher", step, f.getClass().getSimpleName(), time);
    }

    public void onFragmentPreAttached(Fragment f, long time) { record("preAttached", f, time); }

    public void onFragmentAttached(Fragment f, long time) { record("attached", f, time); }

    public void onFragmentPreCreated(Fragment f, long time) { record("preCreated", f, time); }

    public void onFragmentCreated(Fragment f, long time) { record("created", f, time); }

    public void onFragmentActivityCreated(Fragment f, long time) { record("activityCreated", f, time); }

    public void onFragmentViewCreated(Fragment f, long time) { record("viewCreated", f, time); }

    public void onFragmentStarted(Fragment f, long time) { record("started", f, time); }

    public void onFragmentResumed(Fragment f, long time) { record("resumed", f, time); }

    public void onFragmentPaused(Fragment f, long time) { record("paused", f, time); }

    public void onFragmentStopped(Fragment f, long time) { record("stopped", f, time); }

    public void onFragmentViewDestroyed(Fragment f, long time) { record("viewDestroyed", f, time); }

    public void onFragmentDestroyed(Fragment f, long time) { record("destroyed", f, time); }

    public void onFragmentDetached(Fragment f, long time) { record("detached", f, time); }

    public void onFragmentPostDetached(Fragment f, long time) { record("postDetached", f, time); }
}
