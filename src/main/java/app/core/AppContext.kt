package app.core

import android.app.Application
import com.evvelio.common.ActivityStack

// 注意：在使用application是最好确保其application已经被初始化了，不然会有异常
object AppContext {

    // worker and startWorker() are held back until app/core/RtcManager.java compiles (live-room merge)

    // 需要初始化
    var application: Application? = null
        private set
    var activityStack = ActivityStack()

    @Synchronized
    fun init(application: Application) {
        this.application = application
    }

}
