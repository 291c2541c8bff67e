/*
 * Fetches one room's recordings and hands them to the attached view. loadRecordings sends a GET
 * with token, origin and user-id headers. It then either passes the list to onRecordsLoaded or
 * shows the error message as a toast.
 */
package app.client.live.record

import com.evvelio.agoralivelib.record.RecordEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import app.core.EnvironmentConfig
import app.constants.AppConstants
import app.user.UserSession
import app.lifecycle.BasePresenter
import app.ui.ToastUtils

class RecordPresenter : BasePresenter<RecordListCallback?>() {
    fun loadRecordings(roomId: String) {
        // roomId fills the path through %s, so "42" gives
        // /service/api/interactive/v1/recording/list/42; the request is not synchronous and its
        // callbacks run on the main thread, so they may touch views.
        YDHttp.get(String.format("/service/api/interactive/v1/recording/list/%s", roomId))
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Uid", UserSession.getInstance().userBean.id)
            .onMainThread(true).execute(object : SimpleCallBack<ArrayList<RecordEntity>>() {
                override fun onSuccess(response: ArrayList<RecordEntity>) {
                    // With no view attached, view is null and the loaded list is dropped.
                    view?.onRecordsLoaded(response)
                }

                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }
            })
    }
}
