/*
 * Shows the user's courses in a pull-to-refresh list and keeps one fixed entry at position 0,
 * ahead of the fetched courses. Refresh and load-more gestures ask CoursePresenter for pages. The
 * presenter answers through showCourses or showEmptyCourses, which rebuild courseList and notify
 * the adapter. Tapping the add button opens a JoinRoomDialog. A successful join stores its result
 * and, once camera and microphone permissions are held, routes to the live room with it. A
 * title-bar button opens a Flutter page with the session's request parameters.
 */
package usercenter.course

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.usercenter.R
import com.evvelio.usercenter.course.CourseEntity
import kotlinx.android.synthetic.main.fragment_course.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import app.core.AppContext
import app.dialog.LoadingDialog
import app.prefs.SessionHelper
import app.update.UpdateManager
import app.ui.empty.EmptyViewHelper
import usercenter.dialog.JoinRoomDialog
import app.mvp.BaseMvpFragment
import app.ui.BarUtils

/**
 * Also receives EasyPermissions callbacks, which onRequestPermissionsResult forwards to it.
 */
class CourseFragment : BaseMvpFragment<CourseView?, CoursePresenter?>(), CourseView, EasyPermissions.PermissionCallbacks {
    private var adapter: CourseAdapter? = null
    private var emptyView: EmptyViewHelper? = null
    private var loadingDialog: LoadingDialog? = null
    private var joinRoomDialog: JoinRoomDialog? = null
    /**
     * The adapter shares this list as its backing list, so changes made here show after
     * notifyDataSetChanged.
     */
    private val courseList = ArrayList<CourseEntity>()
    /**
     * Holds the last successful join result between the permission request and joinRoom, which
     * takes no arguments.
     */
    private var joinRoomResult: JoinRoomResEntity? = null
    /**
     * Fixed entry kept at index 0: the adapter draws a local mask for that position, and the click
     * handler routes it to its own screen instead of reading its fields.
     */
    private var garbeZo = CourseEntity(
        AppContext.application?.getString(R.string.uc_fast_room),
        "111111",
        AppContext.application?.getString(R.string.uc_fast_room),
        null,
        null,
        false
    )

    override fun setupStatusBar() {
        BarUtils.addStatusBarPadding(mActivity, rl_title)
        BarUtils.setTransparentStatusBar(mActivity)
    }

    override val layoutId: Int
        get() = R.layout.fragment_course

    /**
     * Needs initRecyclerView to have run first: while adapter is still null, the safe call sets no
     * item listener.
     */
    override fun initListener() {
        adapter?.setOnItemClickListener(OnItemClickListener { _, _, position ->
            if (position == 0) {
                ARouter.getInstance().build("/uc/GarbeZoActivity").navigation()
            } else {
                // Other rows pass their own course's assistant flag, title and id to the course
                // list screen.
                ARouter.getInstance()
                    .build("/uc/CourseListActivity")
                    .withBoolean("isAssist", courseList[position].isAssistant)
                    .withString("courseName", courseList[position].title)
                    .withString("courseId", courseList[position].id).navigation()
            }
        })
        rl_add.setOnClickListener {
            // Any previous dialog is dismissed, and a fresh one with a new callback replaces it.
            joinRoomDialog?.dismiss()
            joinRoomDialog = JoinRoomDialog()
            joinRoomDialog?.setCallback(object : JoinRoomDialog.JoinRoomCallback {
                override fun onJoinSuccess(item: JoinRoomResEntity) {
                    // The loading dialog was shown through the callback's showLoading, and both
                    // outcomes hide it.
                    loadingDialog?.dismiss()
                    applyPermissions(item)
                }

                override fun onJoinFailed() {
                    loadingDialog?.dismiss()
                }

                override fun showLoading() {
                    loadingDialog?.show()
                }
            })
            joinRoomDialog?.show(childFragmentManager, "JoinRoomDialog")
        }
        iv_more.setOnClickListener(FlutterEntryClickListener)
        srl_refresh.setOnLoadMoreListener {
            // The loading indicator closes at once, and the list updates later when the presenter
            // answers.
            srl_refresh.finishLoadMore()
            getPresenter()?.loadCourses()
            // Each load-more also reruns the update check.
            context?.let { UpdateManager.initUpdate(it) }
        }
        srl_refresh.setOnRefreshListener {
            srl_refresh.finishRefresh()
            // Re-enabled here, but showCourses may switch it off again when the first page reports
            // no more.
            srl_refresh.setEnableLoadMore(true)
            getPresenter()?.refreshCourses()
        }
        // Fires the refresh listener once, so page 1 loads as soon as the listeners are set up.
        srl_refresh.autoRefresh()
    }

    public override fun initRecyclerView() {
        // The join callbacks find the loading dialog only after this has run.
        loadingDialog = LoadingDialog(requireContext())
        adapter = CourseAdapter(R.layout.layout_course_item, courseList)
        rv_course_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_course_list.adapter = adapter
    }

    public override fun createPresenter(): CoursePresenter {
        return CoursePresenter()
    }

    /**
     * Requests camera and microphone permissions, then joins the room once they are held.
     */
    private fun applyPermissions(roomResult: JoinRoomResEntity?) {
        // Stored first so that joinRoom can read it, both now and when it is called again after a
        // later grant.
        joinRoomResult = roomResult
        Log.i(logTag(), "applyPermissions")
        val context = context
        if (context != null) {
            var hasPermission = true
            // Below Android 6.0, permissions are granted at install, so hasPermission stays true
            // and the room opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (EasyPermissions.hasPermissions(
                        context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    Log.i(logTag(), "applyPermissions hasPermission")
                } else {
                    Log.i(logTag(), "applyPermissions requestPermissions")
                    // Joining then waits for EasyPermissions to call joinRoom through its
                    // annotation once both permissions are granted.
                    EasyPermissions.requestPermissions(
                        this, getString(R.string.common_permissions_tip), LIVE_PERMISSION_REQUEST, Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    )
                    hasPermission = false
                }
            }
            if (hasPermission) {
                joinRoom()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(logTag(), "onRequestPermissionsResult  ")
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and also the method annotated with this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Runs either directly or, after a grant for this request code, through EasyPermissions; both
     * paths use the stored joinRoomResult.
     */
    @AfterPermissionGranted(LIVE_PERMISSION_REQUEST)
    private fun joinRoom() {
        ARouter.getInstance()
            .build("/agoralivelib/YDLiveRoomActivity")
            .withParcelable("room_info", joinRoomResult).navigation()
    }

    override fun showCourses(list: ArrayList<CourseEntity>, hasMore: Boolean, refresh: Boolean) {
        if (refresh) {
            // Clearing also removes garbeZo, which is added again below before the new page.
            courseList.clear()
        }
        // When hasMore is false, load-more is turned off, so no further page is requested until a
        // refresh turns it back on.
        srl_refresh.setEnableLoadMore(hasMore)
        // The list is shown again and the empty view is hidden together with it.
        if (srl_refresh.visibility == View.GONE) {
            srl_refresh.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
        // After a refresh the fixed entry is gone and goes back in first; on a load-more it is
        // already there and is not added twice. For example, a refresh with 10 records gives 11
        // items, with the fixed entry at index 0.
        if (!courseList.contains(garbeZo)) {
            courseList.add(garbeZo)
        }
        courseList.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    override fun showEmptyCourses() {
        // After the clear, the list holds only the fixed entry, so that row still shows when there
        // are no courses.
        courseList.clear()
        if (!courseList.contains(garbeZo)) {
            courseList.add(garbeZo)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Only logs; the room is opened by the annotated joinRoom, not here.
        Log.d(logTag(), "onPermissionsGranted ok")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Only logs, so a denial leaves the user on this screen without joining.
        Log.d(logTag(), "onPermissionsDenied failed")
    }

    override fun onLazyLoad() {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the update check once when the view is created.
        context?.let { UpdateManager.initUpdate(it) }
    }

    /**
     * A single shared listener; the request parameters are built at each click, not when the
     * listener is created.
     */
    internal object FlutterEntryClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ARouter.getInstance()
                .build("/flutter/flutterActivity")
                .withString(
                    "page_name_key",
                    "flutter_user_center"
                )
                .withSerializable("router_param_key", SessionHelper.buildRequestParams())
                .navigation()
        }
    }

    companion object {
        /**
         * Used both by the permission request and by the AfterPermissionGranted annotation, which
         * must carry the same value; an annotation argument must be a compile-time constant.
         */
        const val LIVE_PERMISSION_REQUEST = 33
    }
}
