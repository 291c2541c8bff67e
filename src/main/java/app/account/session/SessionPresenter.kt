/*
 * Runs two session requests, an update check and a logout, each an authenticated asynchronous call
 * whose callbacks arrive on the main thread. Both send a bearer token, user id, base URL and unit
 * id read from global state at call time. Both toggle the SessionView's loading state in onStart
 * and onCompleted and only toast on error. Results reach the view only on success.
 */
package app.account.session

import com.evvelio.common.update.UpdateParseEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException

import app.constants.AppConstants
import app.core.AppContext
import app.core.EnvironmentConfig
import app.user.UserSession
import app.lifecycle.BasePresenter
import app.ui.ToastUtils
import com.xuexiang.xupdate.utils.UpdateUtils

class SessionPresenter : BasePresenter<SessionView>() {
    /**
     * The path is fixed to the android platform, giving
     * /service/api/interactive/v1/update/android. The version parameter joins name and code with a
     * dash, so version name 2.3.0 with code 45 is sent as 2.3.0-45.
     */
    fun checkUpdate() {
        val updateUrl =
            String.format("/service/api/interactive/v1/update/%s", "android")
        YDHttp.get(updateUrl)
            .headers("Authorization", "Bearer ${AppConstants.USER_TOKEN}")
            .headers("X-Api-Client-Uid", UserSession.getInstance().userBean.id)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().getBaseUrl())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .params(
                "version",
                UpdateUtils.getVersionName(AppContext.application) + "-" + UpdateUtils.getVersionCode(AppContext.application)
            )
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<UpdateParseEntity>() {
                override fun onStart() {
                    view?.setSessionLoading(true)
                }

                override fun onCompleted() {
                    view?.setSessionLoading(false)
                }

                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(response: UpdateParseEntity) {
                    view?.onUpdateParsed(response)
                }
            })
    }

    /**
     * The response body is ignored, and any success is reported to the view as a completed logout.
     * Local session state is not cleared here.
     */
    fun logout() {
        YDHttp.post("/service/api/cas/account/logout")
            .headers("Authorization", "Bearer ${AppConstants.USER_TOKEN}")
            .headers("X-Api-Client-Uid", UserSession.getInstance().userBean.id)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().getBaseUrl())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<String?>() {
                override fun onStart() {
                    view?.setSessionLoading(true)
                }

                override fun onCompleted() {
                    view?.setSessionLoading(false)
                }

                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(response: String?) {
                    view?.onLogoutSucceeded()
                }
            })
    }
}
