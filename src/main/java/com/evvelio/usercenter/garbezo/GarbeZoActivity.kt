/*
 * Shows a paged course list in a pull-to-refresh layout and lets the user open a recording, join a
 * live room, or open a report page for an item. Refresh and load-more ask the presenter for data,
 * and the presenter answers through showCourseList, showEmpty, joinRoomSuccess or joinRoomFailed.
 * courseDetailList is shared by the adapter and these callbacks, so click positions index it
 * directly. Joining is two steps: the presenter's result is stored, camera and microphone
 * permissions are checked, and joinRoom navigates either at once or after EasyPermissions reports
 * the grant.
 */
package com.evvelio.usercenter.garbezo

import android.Manifest
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.widget.BaseViewStub
import com.evvelio.common.widget.RedPointView
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import com.evvelio.usercenter.R
import app.core.EnvironmentConfig
import app.constants.AppConstants
import app.dialog.LoadingDialog
import app.ui.empty.EmptyViewHelper
import app.user.UserSession
import app.ui.ActivityHelper
import app.ui.ToastUtils
import app.garbezo.GarbeZoAdapter
import app.garbezo.GarbeZoListPresenter
import app.garbezo.GarbeZoListView
import kotlinx.android.synthetic.main.activity_fast_course_detail.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * @desc ：速课课程列表
 */
@Route(path = "/uc/GarbeZoActivity")
class GarbeZoActivity : BaseMVPActivity<GarbeZoListView, GarbeZoListPresenter>(),
    GarbeZoListView, EasyPermissions.PermissionCallbacks {
    companion object {
        const val LIVE_PERMISSION_REQUEST = 35
        const val TAG = "GarbeZoActivity"
    }

    private var loadingDialog: LoadingDialog? = null

    override fun initStatusBar() {
        ActivityHelper.applyStatusBar(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_fast_course_detail


    private var courseAdapter: GarbeZoAdapter? = null
    /**
     * This same list instance is handed to the adapter in initView, so it is changed in place with
     * clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var courseDetailList: ArrayList<GarbeZoEntity> = arrayListOf()

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Listeners are set through courseAdapter?, so they take effect only if initView has
        // already created the adapter.
        courseAdapter?.setOnItemClickListener { adapter, view, position ->
            val courseEntity = courseDetailList[position]
            if (courseEntity.status == 2) {
                // The absolute gap between now and startTime is floored to whole minutes; for
                // example, 20 minutes 30 seconds before the start gives 20, which is over 15 and
                // shows the tip. Items with any other status do nothing on click.
                var minutesAway = Math.abs(System.currentTimeMillis() - courseEntity.startTime) / (60 * 1000)

                if (minutesAway > 15) {
                    ToastUtils.showString(getString(R.string.uc_before_min_tip))
                }
            }
        }

        courseAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_live_enter) {
                // A finished course with recordingType 1 opens the recording player by room id and
                // skips the join flow.
                if (courseDetailList[position].status == 3 && courseDetailList[position].recordingType == 1) {
                    ARouter.getInstance()
                        .build("/agoralivelib/RecordViewActivity")
                        .withString("roomId", courseDetailList[position].id)
                        .withString("name", courseDetailList[position].name)
                        .navigation()
                    return@setOnItemChildClickListener
                }
                // The dialog and the disabled button block repeat taps; joinRoomFailed,
                // onPermissionsDenied, or the 500 ms delay after arrival in joinRoom undo them.
                loadingDialog?.show()
                view.isEnabled = false
                Log.i("joinRoom", "joinRoom")
                presenter?.joinRoom(
                    courseDetailList[position].classCode, UserSession.getInstance()?.userBean?.realName, view
                )

            } else if (view.id == R.id.rl_report) {
                // The red point is looked up inside the clicked child view and hidden before the
                // report page opens.
                val reportRedPoint = view.findViewById<RedPointView>(R.id.rv_point)
                reportRedPoint.visibility = View.GONE
                // reportUrl is used as a format string and filled in this order with course id,
                // user id, unit id, current time in milliseconds and the language code, so its
                // placeholders must match that order.
                ARouter.getInstance().build("/web/WebViewActivity")
                    .withString(
                        "web_view_url",
                        String.format(
                            EnvironmentConfig.getInstance().reportUrl,
                            courseDetailList[position].id,
                            UserSession.getInstance()?.userBean?.id,
                            AppConstants.USER_UNIT_ID,
                            System.currentTimeMillis(),
                            "zh"
                        )
                    )
                    .withString("web_view_title", courseDetailList[position].name)
                    .navigation()
            }
        }

        srl_refresh.setOnRefreshListener { presenter?.refresh() }
        srl_refresh.setOnLoadMoreListener {
            // Load-more is finished before the request is sent, so the footer spinner stops at
            // once whatever the result.
            srl_refresh.finishLoadMore()
            presenter?.loadFastCourses()
        }
        // autoRefresh fires the refresh listener above, which performs the first page load.
        srl_refresh.autoRefresh()
    }

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        courseAdapter =
            GarbeZoAdapter(R.layout.layout_course_detail_item, courseDetailList)
        var rvCourseDetailList = findViewById<RecyclerView>(R.id.rv_course_detail_list)
        rvCourseDetailList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCourseDetailList.adapter = courseAdapter

        var footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer_view, null)
        tvFooterCount = footerView.findViewById<TextView>(R.id.tv_foolter_count)
        // The footer shows the total count and is added only if its text view was found.
        tvFooterCount?.run {
            courseAdapter?.addFooterView(footerView)
        }
    }

    override fun createPresenter(): GarbeZoListPresenter {
        return GarbeZoListPresenter()
    }

    private var emptyView: EmptyViewHelper? = null
    private var tvFooterCount: TextView? = null
    /**
     * The empty-view helper is created on first use and reused afterwards; the list layout is
     * hidden so that only the empty view shows.
     */
    override fun showEmpty() {
        if (emptyView == null) {
            emptyView = EmptyViewHelper.create(
                this,
                findViewById<BaseViewStub>(R.id.bvs_empty_view),
                getString(R.string.uc_no_course_tip),
                R.drawable.course_empty_icon
            )

        }
        srl_refresh.finishRefresh()
        srl_refresh.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    /**
     * isLoadMore false means a first page, so the list is cleared and load-more enabled again. A
     * page with fewer items than PAGE_SIZE ends paging; with a size of 10, a page of 7 disables
     * load-more. Null courses show the empty view only when nothing is loaded; after a refresh the
     * list has already been cleared.
     */
    override fun showCourseList(courses: ArrayList<GarbeZoEntity>?, isLoadMore: Boolean) {
        if (!isLoadMore) {
            courseDetailList.clear()
            srl_refresh.setEnableLoadMore(true)
        }
        srl_refresh.finishRefresh()
        courses?.apply {
            if (srl_refresh.visibility == View.GONE) {
                srl_refresh.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
            }

            if (this.size < GarbeZoListPresenter.PAGE_SIZE) {
                srl_refresh.setEnableLoadMore(false)
            }
            courseDetailList.addAll(this)
            tvFooterCount?.run {
                text = String.format(getString(R.string.uc_total_course_tip), courseDetailList.size.toString())
            }
            courseAdapter?.notifyDataSetChanged()
        } ?: run {
            if (courseDetailList.isEmpty()) {
                showEmpty()
            }
        }
    }

    /**
     * Undoes the loading state set by the enter-button click so the user can try again.
     */
    override fun joinRoomFailed(view: View) {
        loadingDialog?.dismiss()
        view.isEnabled = true
    }

    private var joinRoomResult: JoinRoomResEntity? = null

    private var joinView: View? = null

    /**
     * The result and button are kept in fields because joinRoom takes no arguments when
     * EasyPermissions calls it again after a grant. Below API 23 no runtime request is made and
     * hasPermission stays true.
     */
    override fun joinRoomSuccess(joinRoomResEntity: JoinRoomResEntity, view: View) {
        joinRoomResult = joinRoomResEntity
        joinView = view
        Log.i("GarbeZoActivity", "applyPermissions")
        var hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取录音和摄像头的权限
            val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            if (EasyPermissions.hasPermissions(this, *perms)) {
                Log.i("CourseListActivity", "applyPermissions hasPermission")
            } else {
                Log.i("CourseListActivity", "applyPermissions requestPermissions")
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.common_permissions_tip),
                    LIVE_PERMISSION_REQUEST,
                    *perms
                )
                hasPermission = false
            }
        }
        if (hasPermission) {
            joinRoom()
        }
    }


    /**
     * Called directly when both permissions are held, or by EasyPermissions through the annotation
     * once they are granted. The button is enabled again 500 ms after the room activity is
     * reached.
     */
    @AfterPermissionGranted(LIVE_PERMISSION_REQUEST)
    private fun joinRoom() {
        loadingDialog?.dismiss()
        ARouter.getInstance().build("/agoralivelib/YDLiveRoomActivity")
            .withParcelable(
                "room_info",
                joinRoomResult
            )
            .navigation(this, object : NavCallback() {
                override fun onArrival(postcard: Postcard?) {
                    joinView?.postDelayed({
                        joinView?.isEnabled = true
                    }, 500)

                }
            })
    }

    /**
     * Passes the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied and the annotated joinRoom.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("CourseListActivity", "onRequestPermissionsResult  ");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d("CourseListActivity", "onPermissionsDenied ok");
        // Restores the button and closes the dialog so the user can tap enter again.
        joinView?.isEnabled = true
        loadingDialog?.dismiss()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Nothing is done here; the join continues through the @AfterPermissionGranted method.
        Log.d("CourseListActivity", "onPermissionsGranted ok");
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back to this screen, for example from a room or report page, reloads the first
        // page.
        presenter?.refresh()
    }
}
