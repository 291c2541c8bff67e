package app.device

import android.os.Build

/**
 * What the requests say about this device: the terminal type (X-Api-Client-Terminal) and the user agent.
 */
object DeviceInfo {
    @JvmStatic
    fun getTerminal(): String = "android"

    /**
     * Built from Build fields on each call, as release, then maker and model in parentheses.
     */
    @JvmStatic
    fun getUserAgent(): String = "Android/${Build.VERSION.RELEASE} (${Build.MANUFACTURER} ${Build.MODEL})"
}
