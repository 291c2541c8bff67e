/*
 * Shows one course's lessons as a pull-to-refresh list that loads page by page, with four status
 * tabs whose indexes are the statuses sent to the presenter. The presenter answers through
 * showLessons, showEmpty, showLessonCount, joinRoomSuccess and joinRoomFailed. To enter a lesson,
 * the tapped button is disabled and a loading dialog shows while the presenter joins the room.
 * Camera and microphone permission is then checked before the live room opens with the join
 * result. Ended lessons with recordingType 1 open their recordings instead.
 */
package app.usercenter.lessonlist

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.AppConstants
import app.core.EnvironmentConfig
import app.dialog.LoadingDialog
import app.ui.ActivityHelper
import app.ui.ColorUtil
import app.ui.ToastUtils
import app.ui.empty.EmptyViewHelper
import app.user.UserSession
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import com.evvelio.usercenter.R
import com.evvelio.usercenter.course.LessonCountEntity
import com.evvelio.usercenter.course.RecordEntity
import kotlinx.android.synthetic.main.activity_course_list.*
import kotlinx.android.synthetic.main.layout_uc_title.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import usercenter.dialog.OfflineMemberPopup

/**
 * The lessons of one course (extras courseId, courseName, isAssist), filtered by status 0 all,
 * 1 living, 2 not started, 3 ended.
 */
@Route(path = "/uc/CourseListActivity")
class CourseListActivity : BaseMVPActivity<CourseListView, CourseListPresenter>(), CourseListView,
    EasyPermissions.PermissionCallbacks {

    /**
     * The adapter holds this same list. showLessons and showEmpty change it and then notify, and
     * loadedCount reports its size.
     */
    private val lessons = ArrayList<RecordEntity>()
    private var adapter: CourseDetailAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    private var emptyView: EmptyViewHelper? = null
    /**
     * Kept from joinRoomSuccess until permission is granted, because joinRoom takes no arguments.
     */
    private var joinRoomResult: JoinRoomResEntity? = null
    private var joinView: View? = null
    /**
     * Lazy, so the views are looked up after the layout exists. The list order matches the status
     * codes 0 to 3.
     */
    private val statusTabs by lazy { listOf(tv_all, tv_living, tv_not_started, tv_ended) }

    override val loadedCount: Int
        get() = lessons.size

    override fun getLayoutId(): Int = R.layout.activity_course_list

    override fun createPresenter(): CourseListPresenter = CourseListPresenter()

    override fun initStatusBar() {
        ActivityHelper.applyStatusBar(this)
    }

    override fun initView() {
        tv_title.text = intent.getStringExtra("courseName")
        loadingDialog = LoadingDialog(this)
        adapter = CourseDetailAdapter(R.layout.layout_course_detail_item, lessons, intent.getBooleanExtra("isAssist", false))
        rv_lesson_list.layoutManager = LinearLayoutManager(this)
        rv_lesson_list.adapter = adapter
        // Zero counts give the tabs their labels before the first count arrives.
        showLessonCount(LessonCountEntity(0, 0, 0, 0))
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
        // The tab's index is the status code. For example, tapping tv_ended highlights it and
        // calls filterByStatus(3).
        statusTabs.forEachIndexed { status, tab ->
            tab.setOnClickListener {
                selectTab(status)
                presenter?.filterByStatus(status)
            }
        }
        // A refresh reloads both the first page and the per-status counts.
        srl_refresh.setOnRefreshListener {
            presenter?.refresh()
            presenter?.loadLessonCount()
        }
        srl_refresh.setOnLoadMoreListener { presenter?.loadLessons() }
        adapter?.setOnItemChildClickListener { _, view, position -> onLessonChildClick(lessons[position], view) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing courseId extra becomes an empty string. It is set before the first refresh
        // loads anything.
        presenter?.setCourseId(intent.getStringExtra("courseId") ?: "")
        selectTab(0)
        srl_refresh.autoRefresh()
    }

    private fun selectTab(status: Int) {
        statusTabs.forEachIndexed { index, tab ->
            tab.setTextColor(ColorUtil.getColor(this, if (index == status) R.color.color_94a0ff else R.color.color_333333))
        }
    }

    private fun onLessonChildClick(lesson: RecordEntity, view: View) {
        when (view.id) {
            // Only a lesson with status 3 and recordingType 1 opens its recordings; every other
            // case joins the room.
            R.id.tv_live_enter -> if (lesson.status == 3 && lesson.recordingType == 1) {
                ARouter.getInstance().build("/agoralivelib/RecordViewActivity")
                    .withString("roomId", lesson.roomId)
                    .withString("name", lesson.name)
                    .navigation()
            } else {
                loadingDialog?.show()
                // The button stays disabled until joinRoomFailed, joinRoom or onPermissionsDenied
                // enables it again, so repeated taps start no second join. The view is passed
                // through the presenter so its callback can enable it.
                view.isEnabled = false
                presenter?.joinRoom(lesson.classCode, UserSession.getInstance().userBean.realName, view)
            }
            R.id.rl_report -> {
                // Hides the item's rv_point marker once the report is opened.
                view.findViewById<View>(R.id.rv_point).visibility = View.GONE
                // reportUrl is a format string, filled in order with the room id, user id, unit
                // id, current time in milliseconds and "zh".
                ARouter.getInstance().build("/web/WebViewActivity")
                    .withString("web_view_url", String.format(EnvironmentConfig.getInstance().reportUrl, lesson.roomId,
                        UserSession.getInstance().userBean.id, AppConstants.USER_UNIT_ID, System.currentTimeMillis(), "zh"))
                    .withString("web_view_title", lesson.name)
                    .navigation()
            }
            R.id.iv_copy -> {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("classCode", lesson.classCode))
                ToastUtils.showResource(R.string.uc_copy_success)
            }
            // A null offline list shows as an empty popup.
            R.id.ll_offline -> OfflineMemberPopup(this, lesson.offlineStudents ?: arrayListOf()).showAsDropDown(view)
        }
    }

    override fun showLessons(lessons: ArrayList<RecordEntity>, hasMore: Boolean, isFirstPage: Boolean) {
        // The first page replaces the list and later pages append to it. For example, 10 lessons
        // plus a second page of 10 gives 20.
        if (isFirstPage) this.lessons.clear()
        this.lessons.addAll(lessons)
        adapter?.notifyDataSetChanged()
        srl_refresh.finishRefresh()
        srl_refresh.finishLoadMore()
        // Load-more stays enabled only while the presenter reports more pages.
        srl_refresh.setEnableLoadMore(hasMore)
        // Undoes showEmpty hiding the list.
        srl_refresh.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }

    override fun showEmpty() {
        lessons.clear()
        adapter?.notifyDataSetChanged()
        srl_refresh.finishRefresh()
        srl_refresh.visibility = View.GONE
        // The empty view is built on first use and reused after that.
        if (emptyView == null) {
            emptyView = EmptyViewHelper.create(this, bvs_empty_view, getString(R.string.uc_no_course_tip), R.drawable.course_empty_icon)
        }
        emptyView?.visibility = View.VISIBLE
    }

    override fun showLessonCount(countEntity: LessonCountEntity) {
        val counts = listOf(countEntity.allNum, countEntity.livingNum, countEntity.notStartedNum, countEntity.endNum)
        val labels = listOf(R.string.uc_lesson_all, R.string.uc_lesson_living, R.string.uc_lesson_not_started, R.string.uc_lesson_ended)
        // Each tab's label format gets the count at the same index. For example, livingNum 3 fills
        // uc_lesson_living with 3.
        statusTabs.forEachIndexed { index, tab -> tab.text = getString(labels[index], counts[index]) }
    }

    override fun joinRoomSuccess(resEntity: JoinRoomResEntity, view: View) {
        // Stored before permission is asked, since the grant comes back later through joinRoom.
        joinRoomResult = resEntity
        joinView = view
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            joinRoom()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.common_permissions_tip), LIVE_PERMISSION_REQUEST, *perms)
        }
    }

    override fun joinRoomFailed(view: View) {
        loadingDialog?.dismiss()
        view.isEnabled = true
    }

    /**
     * EasyPermissions calls this after every permission for request code 34 is granted; it is also
     * called directly when the permissions are already held.
     */
    @AfterPermissionGranted(LIVE_PERMISSION_REQUEST)
    private fun joinRoom() {
        loadingDialog?.dismiss()
        // The button is enabled again before navigating, so it works when the user comes back.
        joinView?.isEnabled = true
        ARouter.getInstance().build("/agoralivelib/YDLiveRoomActivity")
            .withParcelable("room_info", joinRoomResult)
            .navigation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passed on so EasyPermissions can call the callbacks below and the annotated joinRoom.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    /**
     * On denial the loading state is undone and no room opens.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        joinView?.isEnabled = true
        loadingDialog?.dismiss()
    }

    companion object {
        const val LIVE_PERMISSION_REQUEST = 34
    }
}
