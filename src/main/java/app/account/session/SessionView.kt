/*
 * Session screen callbacks for loading, logout, parsed update info and user info.
 */
package app.account.session

import com.evvelio.common.update.UpdateParseEntity

interface SessionView {

    fun onLogoutSucceeded()

    fun onUpdateParsed(response: UpdateParseEntity)

    fun setSessionLoading(loading: Boolean)

    fun showUserInfo()
}
