/*
 * Loads one course's lessons page by page, loads the lesson count and sends room-join requests,
 * handing results to the attached CourseListView. page, status and courseId form the query for the
 * next list request. canLoadMore marks a list request in flight, and reloadPending queues one
 * restart from page 1 for when it finishes. refresh and filterByStatus reset the page and either
 * load at once or defer through reloadPending, and the in-flight request's onCompleted runs the
 * deferred load. Count and join requests do not use this paging state.
 */
package app.usercenter.lessonlist

import app.lifecycle.BasePresenter
import app.ui.ToastUtils
import app.core.EnvironmentConfig
import app.constants.AppConstants
import app.prefs.LogUtil
import app.user.UserSession
import com.evvelio.common.entity.JoinRoomReqEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.usercenter.course.LessonCountEntity
import com.evvelio.usercenter.course.LessonEntityResEntity
import com.google.gson.Gson
import android.view.View

class CourseListPresenter : BasePresenter<CourseListView>() {
    /**
     * Sent as the status query parameter; changed only through filterByStatus.
     */
    private var status:Int = 0
    /**
     * Next page to request, starting at 1. It advances only after a successful non-empty page, so
     * after a failed reply the same page is requested again.
     */
    private var page:Int=1
    /**
     * Put into the URL path each time a request is built, so setCourseId must be called before the
     * first load.
     */
    private var courseId:String=""
    private var logTag = "CourseListPresenter"
    /**
     * False while a list request is in flight; set back to true only in onCompleted.
     */
    private var canLoadMore = true
    /**
     * Set when a filter change or refresh comes while a list request is in flight: that request's
     * reply is dropped, and the first page is loaded once it completes.
     */
    private var reloadPending = false

    companion object{
        const val PAGE_SIZE:Int = 10
    }

    fun loadLessons(){
        // A second call during a request is refused with a toast rather than queued. Only refresh
        // and filterByStatus queue a reload.
        if (!canLoadMore) {
            ToastUtils.showString("请求中,请稍后~")
            return
        }
        canLoadMore = false
        val LESSONS_LIST_URL = "/service/api/interactive/v1/course/%s/lessons"
        YDHttp.get(String.format(LESSONS_LIST_URL,courseId))
                .params("size", PAGE_SIZE)
                .params("page",page)
                .params("status",status)
                .syncRequest(false)   //异步请求
                .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)//请求头
                .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
                .headers("X-Api-Client-Uid", UserSession.getInstance()?.userBean?.id)
                .onMainThread(true)
                .execute(object :SimpleCallBack<LessonEntityResEntity>(){
                    override fun onSuccess(response: LessonEntityResEntity) {
                        if (reloadPending) return
                        // A total of zero or less shows the empty state and leaves page unchanged.
                        if(response.sessionPage.total <= 0){
                            view?.showEmpty()
                        }else{
                            // hasMore compares the server total with the count the view reports
                            // plus this page (this page alone on page 1). With no attached view, !! throws.
                            view?.showLessons(response.sessionPage.records ?: ArrayList(),
                                response.sessionPage.total > (if (page == 1) 0 else (view?.loadedCount)!!) + (response.sessionPage.records?.size ?: 0),
                                page==1)
                            // For example, page 1 returns 10 of 25 records, so hasMore is true,
                            // isFirstPage tells the view to replace its list rather than append,
                            // and page becomes 2.
                            page+=1
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        // Reset before reloading, since loadLessons refuses to run while
                        // canLoadMore is false.
                        canLoadMore = true
                        if (reloadPending) {
                            reloadPending = false
                            // refresh or filterByStatus has already set page and status, so this
                            // fetches the first page of the current filter.
                            loadLessons()
                        }
                    }

                    override fun onError(e: ApiException) {
                        LogUtil.log("USER_CENTER", logTag, e.message)
                    }
                })
    }
    /**
     * status and page change at once; while a request is in flight the reload waits for it.
     */
    fun filterByStatus(newStatus:Int){
        status = newStatus
        page = 1
        if (!canLoadMore) {
            reloadPending = true
            return
        }
        loadLessons()
    }

    /**
     * Not gated by canLoadMore, so it may run alongside a list request; the result goes straight
     * to the view.
     */
    fun loadLessonCount(){
        val LESSONS_COUNT_URL = "/service/api/interactive/v1/course/%s/lesson/count"
        YDHttp.get(String.format(LESSONS_COUNT_URL, courseId))
            .syncRequest(false) //异步请求
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Uid", UserSession.getInstance()?.userBean?.id)
            .onMainThread(true)
            .execute(object :SimpleCallBack<LessonCountEntity>(){
                override fun onSuccess(response: LessonCountEntity) {
                    view?.showLessonCount(response)
                }

                override fun onError(e: ApiException) {
                    LogUtil.log("USER_CENTER", logTag, e.message)
                }
            })
    }

    /**
     * The View argument is not sent with the request. It goes back unchanged to joinRoomSuccess or
     * joinRoomFailed, so the caller can update the view that started the join.
     */
    fun joinRoom(account:String, classCode:String?,view: View){
        val JOIN_ROOM_URL = "/service/api/interactive/v1/room/join"
        // The body is this entity as JSON: the account, the class code (may be null) and the
        // signed-in user's id.
        val reqEntity = JoinRoomReqEntity(
            account,
            classCode,
            UserSession.getInstance()?.userBean?.id
        )
        YDHttp.post(JOIN_ROOM_URL)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-Uid", UserSession.getInstance()?.userBean?.id)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false) //异步请求
            .upJson(Gson().toJson(reqEntity))
            .onMainThread(true)
            .execute(object :SimpleCallBack<JoinRoomResEntity>(){
                override fun onSuccess(response: JoinRoomResEntity) {
                    getTarget()?.joinRoomSuccess(response,view)
                }

                override fun onError(e: ApiException) {
                    getTarget()?.joinRoomFailed(view)
                    // A failure both notifies the view and shows the exception message as a toast.
                    ToastUtils.showString(e.message)
                }
            })
    }


    /**
     * Keeps the current status filter and only restarts from page 1.
     */
    fun refresh(){
        page = 1
        if (!canLoadMore) {
            reloadPending = true
            return
        }
        loadLessons()
    }

    fun setCourseId(newCourseId:String){
        courseId=newCourseId
    }
}
