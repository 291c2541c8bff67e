/*
 * Stores the logged-in accounts as one JSON list in AppPrefs under login_accounts. Every read
 * parses it anew, so callers get a fresh list.
 */
package app.prefs

import com.evvelio.common.entity.UserBeanStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The accounts that have logged in on this device, newest first, one entry per account.
 */
class LocalStorage private constructor() {

    val accounts: MutableList<UserBeanStorage>?
        get() = Gson().fromJson(AppPrefs.getString(KEY), object : TypeToken<MutableList<UserBeanStorage>>() {}.type)

    fun save(user: UserBeanStorage) {
        val list = accounts ?: mutableListOf()
        // Drops any entry with the same account before inserting at index 0, so saving B onto [A,
        // B] gives [B, A].
        list.removeAll { it.account == user.account }
        list.add(0, user)
        AppPrefs.putString(KEY, Gson().toJson(list))
    }

    companion object {
        private const val KEY = "login_accounts"
        private val instance = LocalStorage()

        fun getInstance() = instance
    }
}
