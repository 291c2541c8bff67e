/*
 * Shows a popup listing the members of a live room: the teacher name, the assistants, a member
 * count and a pageable, sortable member list. Construction inflates a tablet or phone layout,
 * looks up the views, attaches the header click handlers and requests the first page. Every
 * request goes through getRoomUserList, which builds its paging and sort parameters from the
 * shared page and sortOrder fields. Its success callback passes the response to bindUsers and then
 * advances page. Header clicks and setGroupMode reset page to 1 and change sortOrder before
 * requesting, while load-more keeps both, so later pages are appended to the users list the
 * adapter was built with.
 */
package app.room.member

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppConstants
import app.core.EnvironmentConfig
import app.dialog.BasePopup
import app.user.UserSession
import app.ui.ColorUtil
import app.ui.ToastUtils
import com.evvelio.agoralivelib.R
import com.evvelio.agoralivelib.room.YDLiveRoomActivity
import com.evvelio.common.entity.Assistant
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.common.entity.RoomUserListEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import java.util.Collections

/**
 * useTabletLayout only chooses the layout. onStageFlag hides the on-stage column only when it is
 * exactly false. useUserId decides which id of joinResult goes into the request path and whether
 * groupId is sent.
 */
class RoomMemberPopup(
    context: Context,
    private val joinResult: JoinRoomResEntity?,
    private val useTabletLayout: Boolean,
    private val onStageFlag: Boolean?,
    private val useUserId: Boolean?,
    private val groupId: String?
) : BasePopup(context) {

    /**
     * Sent as the "size" parameter of every page request.
     */
    companion object {
        const val PAGE_SIZE = 50
    }

    private var nameText: TextView? = null
    private var assistNameText: TextView? = null
    private var countText: TextView? = null
    private var nameTitleLayout: LinearLayout? = null
    private var onstageTitleLayout: LinearLayout? = null
    private var handUpTitleLayout: LinearLayout? = null
    private var deviceLayout: LinearLayout? = null
    private var awardTitleLayout: LinearLayout? = null
    private var grantTitleLayout: LinearLayout? = null
    private var grantCountLayout: LinearLayout? = null
    private var microphoneTitleLayout: LinearLayout? = null
    private var cameraTitleLayout: LinearLayout? = null
    private var groupTitleLayout: LinearLayout? = null

    private var adapter: RoomUserAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var userListView: RecyclerView? = null
    /**
     * The 1-based page to request next. Sort changes set it back to 1, and it goes up by one only
     * after a response is bound.
     */
    private var page = 1
    /**
     * Holds every record loaded so far for the current sort. The adapter is given this list, which
     * bindUsers clears or extends before notifying it.
     */
    private val users: ArrayList<RoomUserEntity> = ArrayList()
    /**
     * The orderBy value sent to the server, kept as written, including the "name_asc" spelling,
     * because the toggles below compare against these exact strings.
     */
    private var sortOrder = "name-desc"

    init {
        contentView = LayoutInflater.from(context).inflate(
            if (useTabletLayout) R.layout.dialog_room_member else R.layout.dialog_room_member_phone,
            null
        )

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))

        // initViews must run before bindSortListeners, because the listeners are set on the
        // layouts that initViews looks up; null layouts would get no handler.
        initViews()
        bindSortListeners()

        // In discussing or grouped rooms the first request sorts by group, which matches the group
        // column that initViews shows for these states.
        if (joinResult?.roomStatus == YDLiveRoomActivity.DISCUSSING) {
            sortOrder = "group-asc"
        }
        if (joinResult?.roomStatus == YDLiveRoomActivity.GROUPED) {
            sortOrder = "group-asc"
        }
        getRoomUserList(sortOrder)
    }

    /**
     * showAll is true for any page after the first, and it makes this call append to users instead
     * of replacing them.
     */
    private fun bindUsers(result: RoomUserListEntity, showAll: Boolean) {
        nameText?.apply {
            val format = contentView.context.getString(R.string.live_teacher_name_str)
            text = String.format(format, joinResult?.teacherName)
        }

        // Builds the assistant line as the fixed label followed by the names separated by spaces,
        // with the label and each name carrying its own colour span.
        val assistantStyleBuilder = SpannableStringBuilder()
        assistantStyleBuilder.append("助教：")
        var assistantColor = ColorUtil.getColor(contentView.context, R.color.white)
        assistantStyleBuilder.setSpan(
            ForegroundColorSpan(assistantColor),
            0,
            assistantStyleBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val assistants = result.assistants
        // Sorts result.assistants in place. Exited assistants move to the end and the rest keep
        // their order, so [A exited, B present] becomes [B, A].
        if (assistants != null && assistants.size > 1) {
            Collections.sort(assistants, AssistantComparator())
        }
        result.assistants?.forEachIndexed { index, assistant ->
            if (index > 0) {
                assistantStyleBuilder.append(" ")
            }
            assistantStyleBuilder.append(assistant.name)
            assistantColor = ColorUtil.getColor(
                contentView.context,
                if (assistant.exit) R.color.color_666666 else R.color.white
            )
            // The span starts at length minus the name's length, so it covers only the name just
            // appended and not the space before it. A present assistant is white and an exited one
            // is grey.
            assistantStyleBuilder.setSpan(
                ForegroundColorSpan(assistantColor),
                assistantStyleBuilder.length - assistant.name.length,
                assistantStyleBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The label is shown only when at least one assistant exists; otherwise the whole view is
        // hidden.
        if (!result.assistants.isNullOrEmpty()) {
            assistNameText?.text = assistantStyleBuilder
        } else {
            assistNameText?.visibility = View.GONE
        }
        // Only records without exit set count as in class. The second number is counted from this
        // page's records and those of the pages loaded before it, while the first is the server total.
        val inClassList = ((if (showAll) users else emptyList()) + (result.records ?: emptyList())).filter { !it.exit }

        countText?.apply {
            val countFormat = contentView.context.getString(R.string.live_student_count_str)
            text = String.format(countFormat, result.total.toString(), inClassList?.size.toString())
        }

        // This runs after the count is computed, so the count for a later page still includes the
        // earlier pages before this page is added.
        if (!showAll) {
            users.clear()
        }

        result.records?.let {
            users.addAll(it)
        }

        // A full refresh, because on page 1 the whole list has been replaced.
        adapter?.notifyDataSetChanged()
    }

    private fun getRoomUserList(orderBy: String) {
        val params = HashMap<String, Any>().apply {
            put("orderBy", orderBy)
            put("size", PAGE_SIZE)
            put("page", page)
            put("name", "")
            // groupId is sent only when useUserId is exactly false and groupId is not null; a null
            // useUserId sends no groupId.
            if (useUserId == false) {
                val groupId = groupId
                if (groupId != null) {
                    put("groupId", groupId)
                }
            }
        }

        // True uses joinResult.id as the path segment, while false or null uses roomId.
        val roomPathId = if (useUserId == true) {
            joinResult?.id
        } else {
            joinResult?.roomId
        }

        YDHttp.get(String.format("/service/api/interactive/v1/room/%s/user/page", roomPathId))
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Uid", UserSession.acquire().userBean.id)
            .params(params)
            .onMainThread(true)
            .execute(object : SimpleCallBack<RoomUserListEntity>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(response: RoomUserListEntity) {
                    // A response that arrives after the popup is closed is dropped without
                    // advancing page, so the next request asks for the same page again.
                    if (!isShowing) {
                        return
                    }
                    // page still holds the number of the page just fetched here, so page 1
                    // replaces the list and any later page appends.
                    bindUsers(response, page != 1)
                    // Fewer items than a full page means no page follows: with page 2 and size 50,
                    // a total under 100 ends paging. The value passed to setNoMoreData is that
                    // end-of-list flag.
                    refreshLayout?.setNoMoreData(response.total < page * response.size)
                    page += 1
                }
            })
    }

    /**
     * Does nothing unless the popup is showing. It toggles the group column and the adapter's
     * group bar, then reloads from page 1.
     */
    fun setGroupMode(isGroup: Boolean) {
        if (!isShowing) {
            return
        }
        groupTitleLayout?.visibility = if (isGroup) View.VISIBLE else View.GONE
        adapter?.setShowGroupBar(isGroup)
        if (isGroup) {
            // Entering group mode switches to "group-asc" only when the current sort is not
            // group-based, so an existing "group-desc" is kept.
            if (!sortOrder.contains("group")) {
                sortOrder = if (sortOrder == "group-asc") "group-desc" else "group-asc"
            }
        } else {
            // Leaving group mode from "name_asc" gives "name-desc"; any other sort, for example
            // "group-asc", gives "name_asc".
            sortOrder = if (sortOrder == "name_asc") {
                "name-desc"
            } else {
                "name_asc"
            }
        }
        page = 1
        getRoomUserList(sortOrder)
    }

    private fun initViews() {
        users.clear()

        nameText = contentView.findViewById(R.id.tv_name)
        assistNameText = contentView.findViewById(R.id.tv_assist_name)
        countText = contentView.findViewById(R.id.tv_count)
        nameTitleLayout = contentView.findViewById(R.id.ll_name_title)
        onstageTitleLayout = contentView.findViewById(R.id.ll_onstage_title)
        handUpTitleLayout = contentView.findViewById(R.id.ll_hand_up_title)
        deviceLayout = contentView.findViewById(R.id.ll_device)
        awardTitleLayout = contentView.findViewById(R.id.ll_award_title)
        grantTitleLayout = contentView.findViewById(R.id.ll_grant_title)
        grantCountLayout = contentView.findViewById(R.id.ll_grant_count)
        microphoneTitleLayout = contentView.findViewById(R.id.ll_microphone_title)
        cameraTitleLayout = contentView.findViewById(R.id.ll_camera_title)
        groupTitleLayout = contentView.findViewById(R.id.ll_group_title)
        userListView = contentView.findViewById(R.id.rv_user_list)
        refreshLayout = contentView.findViewById(R.id.srl_refresh)

        // A null onStageFlag leaves the column visible.
        contentView.findViewById<LinearLayout>(R.id.ll_onstage_title).visibility =
            if (onStageFlag == false) View.GONE else View.VISIBLE

        // The group column shows in discussing or grouped rooms, the same test that is passed to
        // the adapter below.
        contentView.findViewById<LinearLayout>(R.id.ll_group_title).visibility =
            if (
                joinResult?.roomStatus == YDLiveRoomActivity.DISCUSSING ||
                joinResult?.roomStatus == YDLiveRoomActivity.GROUPED
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        userListView?.layoutManager = LinearLayoutManager(contentView.context, LinearLayoutManager.VERTICAL, false)
        adapter = RoomUserAdapter(
            R.layout.layout_room_member_item,
            users,
            onStageFlag,
            joinResult?.roomStatus == YDLiveRoomActivity.DISCUSSING ||
                joinResult?.roomStatus == YDLiveRoomActivity.GROUPED
        )
        userListView?.adapter = adapter
    }

    /**
     * Each header follows one pattern. Clicking it while its desc order is active switches to asc,
     * and any other state switches to desc. So going from "name-desc" to the microphone header
     * gives "microphone-desc", and a second click gives "microphone-asc". The list then reloads
     * from page 1.
     */
    private fun bindSortListeners() {
        nameTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "name-desc") "name_asc" else "name-desc"
            getRoomUserList(sortOrder)
        }

        onstageTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "onStage-desc") "onStage-asc" else "onStage-desc"
            getRoomUserList(sortOrder)
        }

        handUpTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "handsUp-desc") "handsUp-asc" else "handsUp-desc"
            getRoomUserList(sortOrder)
        }

        deviceLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "equip-desc") "equip-asc" else "equip-desc"
            getRoomUserList(sortOrder)
        }

        awardTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "award-desc") "award-asc" else "award-desc"
            getRoomUserList(sortOrder)
        }

        grantCountLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "canWriteNum-desc") "canWriteNum-asc" else "canWriteNum-desc"
            getRoomUserList(sortOrder)
        }

        grantTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "canWrite-desc") "canWrite-asc" else "canWrite-desc"
            getRoomUserList(sortOrder)
        }

        microphoneTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "microphone-desc") "microphone-asc" else "microphone-desc"
            getRoomUserList(sortOrder)
        }

        cameraTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "video-desc") "video-asc" else "video-desc"
            getRoomUserList(sortOrder)
        }

        groupTitleLayout?.setOnClickListener {
            page = 1
            sortOrder = if (sortOrder == "group-desc") "group-asc" else "group-desc"
            getRoomUserList(sortOrder)
        }

        // Requests the next page with the current sort order
        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            // page is not reset here, so this fetches the page after the last bound one, and
            // bindUsers appends it.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getRoomUserList(sortOrder)
            }
        })
    }

    class AssistantComparator : Comparator<Assistant> {
        override fun compare(o1: Assistant, o2: Assistant): Int {
            // Compares the Boolean exit flags, with false ordered before true, so assistants who
            // have not exited sort first.
            return compareValues(o1.exit, o2.exit)
        }
    }
}
