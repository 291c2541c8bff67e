/*
 * Process-wide user session: a lazily created single instance holding the in-memory UserBean, with
 * the token and uid read from AppPrefs on each call.
 */
package app.user

import app.prefs.AppPrefs
import com.evvelio.common.entity.UserBean

class UserSession {

    companion object {

        private var instance: UserSession? = null

        @JvmStatic
        @Synchronized
        fun acquire(): UserSession {
            // Synchronized, so concurrent first calls create only one instance.
            if (instance == null) {
                instance = UserSession()
            }
            return instance!!
        }

        @JvmStatic
        fun getInstance(): UserSession = acquire()
    }

    var userBean = UserBean()

    fun getToken(): String{
        // A missing value comes back as an empty string.
        return AppPrefs.getString("Login_token") ?: ""
    }

    fun getUid(): String{
        return AppPrefs.getString("Login_uid") ?: ""
    }

}
