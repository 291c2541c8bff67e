/*
 * Callbacks that LoginPresenter uses to push login progress, captcha images, errors and outcomes
 * to the screen.
 */
package app.login

import com.evvelio.common.entity.LoginResEntity

interface LoginView {
    fun onAlreadyLoggedIn()
    fun showCaptcha(imageBase64: String?)
    fun onLoginSuccess(result: LoginResEntity)
    fun onPasswordModified(success: Boolean)
    fun setLoading(loading: Boolean)
    fun setSubmitEnabled(enabled: Boolean)
    fun showError(message: String?)
}
