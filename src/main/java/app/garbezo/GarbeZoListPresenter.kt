/*
 * Loads the room list page by page and sends each result to a GarbeZoListView, and posts join-room
 * requests whose outcome goes back to the target along with the tapped View. pageIndex is the only
 * shared state. refresh() resets it to 1 and loads, and each later loadFastCourses() asks for the
 * next page. A page with rows advances the index, so a failed or empty load leaves the next call
 * asking for the same page.
 */
package app.garbezo

import android.view.View
import app.constants.AppConstants
import app.core.EnvironmentConfig
import app.prefs.LogUtil
import app.user.UserSession
import com.evvelio.common.entity.JoinRoomReqEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.usercenter.garbezo.GarbeZoResEntity
import com.google.gson.Gson
import app.lifecycle.BasePresenter
import app.ui.ToastUtils

class GarbeZoListPresenter : BasePresenter<GarbeZoListView>() {

    companion object {
        const val PAGE_SIZE: Int = 10
    }

    /**
     * One-based index of the next page to request; it only moves forward inside onSuccess.
     */
    private var pageIndex = 1
    private var logTag = "GarbeZoListPresenter"

    fun refresh() {
        pageIndex = 1
        loadFastCourses()
    }

    fun loadFastCourses() {
        // A reply to a page asked for before a refresh reset pageIndex is dropped.
        val requestedPage = pageIndex
        // All requests carry the bearer token and the current user's id, which is null when no
        // user session exists.
        YDHttp.get("/service/api/interactive/v1/room/page")
            .params("size", PAGE_SIZE)
            .params("page", pageIndex)
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-system", "lms")
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Uid", UserSession.getInstance()?.userBean?.id)
            .onMainThread(true)
            .execute(object : SimpleCallBack<GarbeZoResEntity>() {
                override fun onSuccess(coursePage: GarbeZoResEntity) {
                    if (requestedPage != pageIndex) return
                    // A total of 0 or less shows the empty layout and leaves pageIndex unchanged.
                    if (coursePage.total <= 0) {
                        view?.showEmpty()// 显示空布局
                    } else {
                        // isLoadMore is read before the increment: after refresh, page 1 gives
                        // false (replace rows) and pageIndex becomes 2. Every later page gives
                        // true (append).
                        view?.showCourseList(
                            coursePage.records,
                            pageIndex > 1
                        )
                        pageIndex++
                    }
                }

                // Load errors are logged; the view gets no rows, which ends its refresh.
                override fun onError(e: ApiException) {
                    LogUtil.error("USER_CENTER", logTag, e.message)
                    view?.showCourseList(null, true)
                }

            })
    }

    /**
     * The View parameter hides the presenter's view property inside this method. It is only
     * carried through to the callbacks, so the listener knows which tapped View the result belongs
     * to.
     */
    fun joinRoom(
        account: String,
        password: String?,
        view: View
    ) {
        // Account, the possibly null password and the user id are sent as a Gson JSON body.
        val joinRoomReqEntity = JoinRoomReqEntity(
            account,
            password,
            UserSession.getInstance()?.userBean?.id
        )
        YDHttp.post("/service/api/interactive/v1/room/join")
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-Uid", UserSession.getInstance()?.userBean?.id)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .upJson(Gson().toJson(joinRoomReqEntity))
            .onMainThread(true)
            .execute(object :
                SimpleCallBack<JoinRoomResEntity>() {
                override fun onSuccess(result: JoinRoomResEntity) {
                    getTarget()?.joinRoomSuccess(result, view)
                }

                override fun onError(e: ApiException) {
                    // The target is told first, then the server's error message is shown as a
                    // toast.
                    getTarget()?.joinRoomFailed(view)
                    ToastUtils.showString(e.message)

                }
            })
    }
}
