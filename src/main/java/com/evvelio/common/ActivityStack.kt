/*
 * Keeps a list of activities in the order they were added, holding each through a weak reference
 * so the list does not keep it alive. Adding one that is already present moves it to the end, so
 * the last entry is the most recent. Only removeActivity drops references whose activity was
 * collected, and size counts those entries too.
 */
package com.evvelio.common

import android.app.Activity
import com.evvelio.uicorelib.utils.DontProguardClass
import java.lang.ref.WeakReference

class ActivityStack {


    private val activityRefs = ArrayList<WeakReference<Activity>>()

    /**
     * Removes an existing entry for the same activity before appending. The break comes straight
     * after the removal, so the iterator is not used again.
     */
    fun addActivity(activity: Activity?) {
        if (activity == null) return
        for (wp in activityRefs) {
            val current = wp.get()
            if (current != null) {
                if (current == activity) {
                    activityRefs.remove(wp)
                    break
                }
            }
        }
        activityRefs.add(WeakReference(activity))
    }

    fun removeActivity(activity: Activity) {
        // Also drops every entry whose activity has been collected.
        activityRefs.removeAll { it.get() == null || it.get() == activity }
    }

    fun size(): Int {
        return activityRefs.size
    }

    val topActivity: Activity?
        get() = activityRefs[size() - 1].get()

    /**
     * Null when the list is empty or its last reference has been cleared.
     */
    fun currentActivity(): Activity? = activityRefs.lastOrNull()?.get()

    fun containsActivity(claz: Class<*>): Boolean {
        var wp: WeakReference<Activity>
        val iter = activityRefs.iterator()
        while (iter.hasNext()) {
            wp = iter.next()
            if (isAlive(wp)) {
                val activity = wp.get()
                // The class must match exactly, so a subclass of claz does not count.
                if (activity?.javaClass == claz) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * An entry is alive only if its activity has not been collected and is not finishing.
     */
    fun isAlive(wp: WeakReference<Activity>?): Boolean {
        if (wp?.get() != null) {
            if (wp.get()?.isFinishing == false) {
                    return true
            }
        }
        return false
    }


    @DontProguardClass
    abstract class Matcher {
        /**
         * 判断给定的 [Activity] 是否匹配指定条件
         *
         * @param [activity] 用来给开发者自行判断是否匹配的 [Activity]
         *
         * @return 是否匹配
         */
        abstract fun isMatch(activity: Activity?): Boolean
    }
}
