package app.prefs

import android.util.Log
import com.elvishew.xlog.XLog

/**
 * The app's log over XLog (console and the log file), tagged "module/tag"; setSwitch turns it off and
 * setPriority drops what is below that android.util.Log level.
 */
object LogUtil {
    private var enabled = true
    /**
     * VERBOSE is the lowest android.util.Log level, so by default nothing is dropped.
     */
    private var priority = Log.VERBOSE

    @JvmStatic
    fun setSwitch(on: Boolean) {
        enabled = on
    }

    @JvmStatic
    fun setPriority(level: Int) {
        priority = level
    }

    @JvmStatic
    fun print(module: String, tag: String, msg: String?) = write(Log.DEBUG, "$module/$tag", msg)

    /**
     * log and info write at the same INFO level.
     */
    @JvmStatic
    fun log(module: String, tag: String, msg: String?) = write(Log.INFO, "$module/$tag", msg)

    @JvmStatic
    fun info(module: String, tag: String, msg: String?) = write(Log.INFO, "$module/$tag", msg)

    @JvmStatic
    fun record(module: String, tag: String, msg: String?) = write(Log.WARN, "$module/$tag", msg)

    @JvmStatic
    fun error(module: String, tag: String, msg: String?) = write(Log.ERROR, "$module/$tag", msg)

    /**
     * This overload uses tag as given, with no module prefix. A null key or value prints as
     * "null".
     */
    @JvmStatic
    fun log(level: Int, tag: String, key: String?, value: String?) = write(level, tag, "$key $value")

    private fun write(level: Int, tag: String, msg: String?) {
        // A null msg is written as the text "null", never skipped.
        if (enabled && level >= priority) XLog.tag(tag).log(level, msg.toString())
    }
}
