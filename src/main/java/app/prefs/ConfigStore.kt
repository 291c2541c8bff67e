/*
 * Keeps one MMKV-backed key-value store per name, cached in a companion map, behind synchronized
 * typed getters and setters. getInstance names the store after the current process and initializes
 * MMKV on its first call. Building an instance opens that store and, once per store, moves the
 * same-named SharedPreferences file into it.
 */
package app.prefs

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.tencent.mmkv.MMKV

/**
 * 配置存储
 */
class ConfigStore(context: Context, name: String?) {
    /**
     * Every accessor checks this for null and then returns false, 0 or null, ignoring
     * defaultValue.
     */
    private var store: MMKV? = null

    companion object {
        private val instances = HashMap<String, ConfigStore>()
        private var importKeyFormat = "config.import.%s"

        private var currentName = ""

        @Synchronized
        fun getInstance(context: Context): ConfigStore {
            // currentName is empty only before the first call, so the process lookup and
            // MMKV.initialize run once; for example, process "com.a:push" gives
            // "com.a:push.configuration".
            if (TextUtils.isEmpty(currentName)) {
                currentName = getProcessName(context) + ".configuration"
                MMKV.initialize(context)
            }
            return getOrCreate(context, currentName)
        }

        private fun getOrCreate(context: Context, name: String): ConfigStore {
            var store = instances[name]
            if (store == null) {
                store = ConfigStore(context, name)
                instances[name] = store
            }
            return store
        }

        @TargetApi(3)
        fun getProcessName(context: Context): String {
            val pid: Int = Process.myPid()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (manager != null) {
                val runningAppProcesses = manager.runningAppProcesses
                if (runningAppProcesses != null) {
                    for (processInfo in runningAppProcesses) {
                        if (processInfo.pid == pid && !TextUtils.isEmpty(processInfo.processName)) {
                            return processInfo.processName
                        }
                    }
                }
            }
            // Returned when the ActivityManager, its process list or a matching entry with a
            // non-empty name is missing, so all such processes share one store name.
            return "null_name"
        }
    }

    init {
        // The suffix is added again, so getInstance's name "com.a.configuration" opens MMKV id
        // "com.a.configuration.configuration"; a null name becomes "null.configuration".
        val storeName = "$name.configuration"
        store = MMKV.mmkvWithID(storeName)
        val config = MMKV.mmkvWithID(
                "_config.configuration"
        )
        // One-time migration of the old SharedPreferences file into MMKV
        val importKey =
            String.format(importKeyFormat, storeName)
        // decodeBool gives false for a missing key, so the import runs the first time a given
        // storeName is opened; the marker lives in the shared "_config.configuration" store, not
        // in the imported one.
        if (!config.decodeBool(importKey)) {
            val preference =
                context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
            store?.importFromSharedPreferences(preference)
            preference.edit().clear().apply()
            config.encode(importKey, true)
        }
    }

    @Synchronized
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return if (store != null) store!!.decodeBool(key, defaultValue) else false
    }

    @Synchronized
    fun getInt(key: String?, defaultValue: Int): Int {
        return if (store != null) store!!.decodeInt(key, defaultValue) else 0
    }

    @Synchronized
    fun getLong(key: String?, defaultValue: Long): Long {
        return if (store != null) store!!.decodeLong(key, defaultValue) else 0
    }

    @Synchronized
    fun getString(key: String?, defaultValue: String?): String? {
        return if (store != null) store!!.decodeString(key, defaultValue) else null
    }

    @Synchronized
    fun putBoolean(key: String?, value: Boolean): Boolean {
        return if (store != null) store!!.encode(key, value) else false
    }

    @Synchronized
    fun putInt(key: String?, value: Int): Boolean {
        return if (store != null) store!!.encode(key, value) else false
    }

    @Synchronized
    fun putLong(key: String?, value: Long): Boolean {
        return if (store != null) store!!.encode(key, value) else false
    }

    @Synchronized
    fun putString(key: String, value: String): Boolean {
        return if (store != null) store!!.encode(key, value) else false
    }
}
