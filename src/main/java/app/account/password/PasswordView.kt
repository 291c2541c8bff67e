/*
 * Screen callbacks for loading state and the password change outcome.
 */
package app.account.password

interface PasswordView {

    fun setPasswordLoading(loading: Boolean)

    fun onChangeFailed()

    fun onChangeSucceeded()
}
