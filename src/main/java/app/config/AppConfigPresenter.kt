/*
 * Fetches the app-wide configuration from the config endpoint and passes the parsed
 * AppConfigEntity to the attached view, showing a toast when the request fails.
 */
package app.config

import app.constants.AppConstants
import app.core.EnvironmentConfig
import app.lifecycle.BasePresenter
import app.ui.ToastUtils
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException

/**
 * App配置 Presenter，加载 App 全局变量参数配置数据。
 */
class AppConfigPresenter : BasePresenter<AppConfigView>() {

    /**
     * 调用接口加载App配置项
     */
    fun loadAppConfig() {
        // The Authorization and X-Api-Client-Uid headers read AppConstants.USER_TOKEN and USER_ID
        // when this runs, so the request carries whatever token and user id login last stored.
        YDHttp.get("/service/api/interactive/v1/config")
            .syncRequest(false)
            .headers("Authorization", "Bearer ${AppConstants.USER_TOKEN}")
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Uid", AppConstants.USER_ID)
            .onMainThread(true)
            .execute(object : SimpleCallBack<AppConfigEntity>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                // view is nullable, so the result is dropped when no view is attached.
                override fun onSuccess(response: AppConfigEntity) {
                    view?.onAppConfigLoaded(response)
                }
            })
    }

}
