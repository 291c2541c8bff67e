/*
 * Loads courses page by page from the course API and hands each page to the view. canRequest lets
 * only one request run at a time, and pageIndex moves forward only after a non-empty reply. A
 * refresh during a request sets reloadPending, so the late reply is ignored and page 1 is fetched
 * once that request completes.
 */
package usercenter.course

import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.usercenter.course.CourseResEntity
import app.core.EnvironmentConfig
import app.constants.AppConstants
import app.prefs.LogUtil
import app.user.UserSession
import app.lifecycle.BasePresenter
import app.ui.ToastUtils

class CoursePresenter : BasePresenter<CourseView?>() {
    private val tag = "CoursePresenter"
    /**
     * The next page to fetch; it starts at 1 and refreshCourses resets it.
     */
    private var pageIndex = 1
    /**
     * False while a request is in flight; only onCompleted sets it back to true.
     */
    private var canRequest = true
    /**
     * Set when a refresh comes while a page request is in flight: that request's reply is dropped,
     * and page 1 is loaded once it completes.
     */
    private var reloadPending = false
    fun loadCourses() {
        // A second load during a request is turned away with a toast, not queued.
        if (!canRequest) {
            ToastUtils.showString("请求中,请稍后~")
            return
        }
        canRequest = false
        YDHttp.get("/service/api/interactive/v1/courses")
            .params("size", PAGE_SIZE)
            .params("page", pageIndex)
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance()
            .baseUrl)
            .headers("X-Api-Client-Uid", UserSession.getInstance().userBean.id)
            .onMainThread(true).execute(object : SimpleCallBack<CourseResEntity>() {
            @Synchronized
            override fun onSuccess(response: CourseResEntity) {
                // Drops a reply that a refresh has made stale; onCompleted then reloads from page
                // 1.
                if (reloadPending) return
                if (response.total <= 0) {
                    view?.showEmptyCourses()
                } else {
                    // hasMore: more records than the pages up to this one hold. Page 1 tells the view
                    // to replace its list.
                    view?.showCourses(response.records, response.total > response.current * response.size, pageIndex == 1)
                    // Advanced only on a non-empty reply. For total 25 and size 10, page 2 gives
                    // 25 > 20, so more pages follow, and page 3 gives 25 > 30, so there are no
                    // more.
                    pageIndex++
                }
            }

            override fun onCompleted() {
                super.onCompleted()
                canRequest = true
                if (reloadPending) {
                    reloadPending = false
                    loadCourses()
                }
            }

            // Only logs; the view is not told of the failure.
            override fun onError(e: ApiException) {
                LogUtil.log("USER_CENTER", tag, e.message)
            }
        })
    }

    fun refreshCourses() {
        // Reset first even while a request is in flight; that request's reply is then dropped, so
        // pageIndex stays 1 for the reload.
        pageIndex = 1
        if (!canRequest) {
            reloadPending = true
            return
        }
        loadCourses()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
