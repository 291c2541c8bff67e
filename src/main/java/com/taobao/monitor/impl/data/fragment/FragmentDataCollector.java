/*
 * Collects lifecycle timing for one fragment hosted by an activity. Each lifecycle callback passes
 * the fragment and the current time to a dispatcher taken from the service registry, guarded by
 * DispatcherUtils.isEmpty. Two runnables on the shared global handler re-post themselves every 75
 * ms. One waits for the fragment to be resumed, to measure how long it stayed at the STARTED max
 * state. The other waits for the user visible hint, then reports a draw duration for the window's
 * decor view. onFragmentStarted starts the first, onFragmentResumed the second, and
 * onFragmentStopped cancels both, nulls them and calls release().
 */
package com.taobao.monitor.impl.data.fragment;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.taobao.monitor.impl.common.Global;
import com.taobao.monitor.impl.common.ServiceRegistry;
import com.taobao.monitor.impl.data.AbstractDataCollector;
import com.taobao.monitor.impl.logger.Logger;
import com.taobao.monitor.impl.processor.launcher.PageList;
import com.taobao.monitor.impl.trace.DispatcherUtils;
import com.taobao.monitor.impl.trace.FragmentLifecycleDispatcher;
import com.taobao.monitor.impl.trace.IDispatcher;
import com.taobao.monitor.impl.util.TimeUtils;

import java.lang.reflect.Field;

public class FragmentDataCollector extends AbstractDataCollector<Fragment> implements FragmentLifecycle.Listener {

    public final Activity activity;
    public long hiddenStartTime = 0L;// 开始不可见的时间
    /**
     * Set in onFragmentStarted only when mMaxState reads STARTED; zero means no started-state
     * measurement was begun.
     */
    public long startedStateStart = 0L;
    /**
     * Written once, by whichever of the resumed poll or onFragmentResumed first finds it still
     * zero; it is added to the reported draw duration.
     */
    public long startedStateDuration = 0L;
    /**
     * @see androidx.fragment.app.Fragment 'mMaxState'
     */
    public boolean checkMaxState = true;
    /**
     * Stays null unless the registry entry is a FragmentLifecycleDispatcher.
     */
    public FragmentLifecycleDispatcher dispatcher;

    public FragmentDataCollector(Activity activity, Fragment f) {
        super(f);
        this.activity = activity;
        // Runs after super(f) and the field initializers, so the dispatcher is resolved before any
        // callback reaches this instance.
        initDispatcher();
    }

    /**
     * Checks the user visible hint. When visible, it reports on the UI thread once; otherwise it
     * records when hiding began and polls again. Example: hidden at 1000, visible at 1300, started
     * duration 50, so the report gets 350.
     */
    public Runnable visibilityRunnable = new Runnable() {
        @Override
        public void run() {
            if (trackedObject instanceof Fragment) {
                if (trackedObject.getUserVisibleHint()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the field makes this report happen once, because
                            // onFragmentResumed and the reschedule branch both require a non-null
                            // runnable.
                            visibilityRunnable = null;
                            Window window = activity.getWindow();
                            if (null == window) {
                                return;
                            }
                            View rootView = window.getDecorView();
                            if (null == rootView) {
                                return;
                            }
                            long nonUserVisibleHintDuration = 0L;
                            // Stays zero when the fragment was never seen hidden, so only
                            // started-state time is added.
                            if (hiddenStartTime != 0) {
                                // 不可见状态持续的时间
                                nonUserVisibleHintDuration = TimeUtils.currentTimeMillis() - hiddenStartTime;
                            }
                            // 需要加上在started状态的时间
                            reportDrawDuration(rootView, nonUserVisibleHintDuration + startedStateDuration);
                        }
                    });
                } else {
                    // Only the first hidden poll sets the time, so later polls keep the earliest
                    // hidden moment.
                    if (0 == hiddenStartTime) {
                        hiddenStartTime = TimeUtils.currentTimeMillis();
                    }
                    // The field may have been nulled by a report or by onFragmentStopped while
                    // this poll ran; polling then stops.
                    if (null != visibilityRunnable) {
                        Global.instance()
                            .handler()
                            .removeCallbacks(visibilityRunnable);
                        // Removing first keeps at most one pending copy on the shared handler.
                        Global.instance()
                            .handler()
                            .postDelayed(visibilityRunnable, 75);
                    }
                }
            }
        }
    };
    /**
     * Checks isResumed and polls every 75 ms until it is true, then computes the started-state
     * duration on the UI thread.
     */
    public Runnable startedStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (trackedObject instanceof Fragment) {
                if (trackedObject.isResumed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startedStateRunnable = null;
                            // The zero check lets onFragmentResumed and this poll race safely;
                            // example: started at 2000, resumed seen at 2120, duration 120.
                            if (startedStateStart > 0 && startedStateDuration == 0) {
                                startedStateDuration = TimeUtils.currentTimeMillis() - startedStateStart;
                                Logger.d("FragmentDataCollector", "sniffer", "stayStartedStateDuration", startedStateDuration);
                            }
                        }
                    });
                } else {
                    if (null != startedStateRunnable) {
                        Global.instance().handler().removeCallbacks(startedStateRunnable);
                        Global.instance().handler().postDelayed(startedStateRunnable, 75);
                    }
                }
            }
        }
    };

    @Override
    public void onFragmentPreCreated(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentPreCreated(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentCreated(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentCreated(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentViewCreated(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentViewCreated(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentActivityCreated(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentActivityCreated(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentPreAttached(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentPreAttached(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentAttached(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentAttached(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentStarted(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentStarted(f, TimeUtils.currentTimeMillis());
        }
        // Runs only on the first start. It walks the superclass chain because getDeclaredField on
        // a subclass does not see a field declared in a parent class.
        if (checkMaxState) {
            Field mMaxStateField = null;
            Class<?> clazz = f.getClass();
            while (null == mMaxStateField) {
                if (null == clazz || clazz.equals(Object.class)) {
                    // 找到Object类了
                    break;
                }
                try {
                    mMaxStateField = clazz.getDeclaredField("mMaxState");
                } catch (NoSuchFieldException ignored) {
                }
                clazz = clazz.getSuperclass();
            }
            if (null != mMaxStateField) {
                try {
                    mMaxStateField.setAccessible(true);
                    Object valueObject = mMaxStateField.get(f);
                    // Compares the string form case-insensitively, so any value whose toString is
                    // STARTED matches, whatever its type.
                    if (null != valueObject &&
                        "STARTED".equalsIgnoreCase(valueObject.toString()) &&
                        null != startedStateRunnable) {
                        startedStateStart = TimeUtils.currentTimeMillis();
                        // Runs the poll at once on this thread; if the fragment is not yet
                        // resumed, the poll schedules itself on the handler.
                        startedStateRunnable.run();
                    }
                } catch (IllegalAccessException | IllegalArgumentException ignored) {
                }
            }
            // Cleared even when the field is missing or unreadable, so the reflection runs at most
            // once per collector.
            checkMaxState = false;
        }
    }

    @Override
    public void onFragmentResumed(Fragment f) {
        // Computes the duration directly when the poll has not done so yet, so the value reflects
        // the actual resume time.
        if (startedStateStart > 0 && startedStateDuration == 0) {
            startedStateDuration = TimeUtils.currentTimeMillis() - startedStateStart;
            Logger.d("FragmentDataCollector", "onFragmentResumed", "stayStartedStateDuration", startedStateDuration);
        }

        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentResumed(f, TimeUtils.currentTimeMillis());
        }

        // The draw report needs the activity's window, so without an activity only timing is
        // dispatched.
        if (null == activity) {
            return;
        }
        // Class names in PageList's black list get no draw report. A null runnable means it
        // already reported or the fragment stopped.
        if (null != visibilityRunnable && null != f && !PageList.inBlackList(f.getClass().getName())) {
            // 立即检查Fragment是否可见，可见时上报绘制
            Global.instance()
                .handler()
                .removeCallbacks(visibilityRunnable);
            // Checks visibility at once rather than waiting for the next handler tick; if hidden,
            // it falls back to polling.
            visibilityRunnable.run();
        }
    }

    @Override
    public void onFragmentPaused(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentPaused(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void initDispatcher() {
        super.initDispatcher();
        // Lookup is by this key; a missing entry or another type leaves the dispatcher null.
        IDispatcher dispatcher = ServiceRegistry.getDispatcher("FRAGMENT_LIFECYCLE_DISPATCHER");
        if (dispatcher instanceof FragmentLifecycleDispatcher) {
            this.dispatcher = ((FragmentLifecycleDispatcher) dispatcher);
        }
    }

    @Override
    public void onFragmentStopped(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentStopped(f, TimeUtils.currentTimeMillis());
        }
        // Cancels pending polls and nulls the fields, so a poll already running finds null and
        // does not reschedule before release().
        if (null != startedStateRunnable) {
            Global.instance()
                .handler()
                .removeCallbacks(startedStateRunnable);
            startedStateRunnable = null;
        }
        if (null != visibilityRunnable) {
            Global.instance()
                .handler()
                .removeCallbacks(visibilityRunnable);
            visibilityRunnable = null;
        }
        release();
    }

    @Override
    public void onFragmentViewDestroyed(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentViewDestroyed(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentDestroyed(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentDestroyed(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentDetached(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentDetached(f, TimeUtils.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentPostDetached(Fragment f) {
        if (!DispatcherUtils.isEmpty(dispatcher)) {
            dispatcher.onFragmentPostDetached(f, TimeUtils.currentTimeMillis());
        }
    }

}
