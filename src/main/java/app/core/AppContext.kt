/*
 * Holds the Application, an ActivityStack and at most one RtcManager worker. init must run before
 * startWorker, because the worker is built from the stored application.
 */
package app.core

import android.app.Application
import com.evvelio.common.ActivityStack

// 注意：在使用application是最好确保其application已经被初始化了，不然会有异常
object AppContext {

    var worker: RtcManager? = null
        private set

    // 需要初始化
    var application: Application? = null
        private set
    var activityStack = ActivityStack()

    @Synchronized
    fun init(application: Application) {
        this.application = application
    }

    @Synchronized
    fun startWorker() {
        if (worker?.isAlive == true) {
            return
        }
        // 只在尚未创建时创建工作线程
        if (worker == null) {
            worker = RtcManager(application)
            worker?.start()
            // Runs while the synchronized lock is still held.
            worker?.waitUntilReady()
        }
    }

}
