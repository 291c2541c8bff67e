/*
 * Gives typed reads and writes of app settings by getting the process-wide ConfigStore on every
 * call and delegating to it; each call needs AppContext.application to be set, or the !! throws a
 * NullPointerException.
 */
package app.prefs

import app.core.AppContext

/**
 * 应用级首选项访问器
 */
object AppPrefs {

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return ConfigStore.getInstance(AppContext.application!!).getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return ConfigStore.getInstance(AppContext.application!!).getInt(key, defaultValue)
    }

    fun getLong(key: String): Long {
        return ConfigStore.getInstance(AppContext.application!!).getLong(key, 0)
    }

    fun getString(key: String): String? {
        // Absent keys read as an empty string rather than null, though the return type stays
        // nullable because ConfigStore.getString can return null.
        return ConfigStore.getInstance(AppContext.application!!).getString(key, "")
    }

    fun putBoolean(key: String, value: Boolean) {
        ConfigStore.getInstance(AppContext.application!!).putBoolean(key, value)
    }

    fun putInt(key: String, value: Int) {
        ConfigStore.getInstance(AppContext.application!!).putInt(key, value)
    }

    fun putLong(key: String, value: Long) {
        ConfigStore.getInstance(AppContext.application!!).putLong(key, value)
    }

    fun putString(key: String, value: String) {
        ConfigStore.getInstance(AppContext.application!!).putString(key, value)
    }

}
