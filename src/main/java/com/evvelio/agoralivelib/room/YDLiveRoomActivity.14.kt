package com.evvelio.agoralivelib.room

import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.gson.Gson
import app.modules.base.network.NetworkMonitor
import app.prefs.LogUtil
import app.modules.base.prefs.PrefsHelper
import app.dialog.TipCallback
import app.room.member.RoomGroupPopup
import app.modules.room.model.UserViewState
import app.liveroom.api.RoomCallback
import app.rtc.events.RtcEventCallback
import app.rtc.events.RtmListenerAdapter
import app.ui.DimenUtils
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.dialog.ColorPickerDialog
import app.whiteboard.dialog.SettingPopup
import io.agora.rtm.ErrorInfo
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage

/**
 * 直播房间
 */
@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(),
    RtcEventCallback, // rtc事件回调
    ApplianceToolsView.ApplianceListener, // 工具栏
    ColorView.ColorSelectListener, // 颜色
    SettingPopup.Listener,
    CustomSeekBarView.SeekListener,
    WhiteBoardFragment.WhiteBoardListener,
    PrefsHelper.Listener,
    TipCallback, // 提示弹窗操作回调
    ColorPicker.ValueListener,
    NetworkMonitor.Listener,
    RoomCallback, RoomGroupPopup.Callback {

    /**
     * RtmHandler.handleMessage switches on these numbers as literals, not on the names, so
     * changing a value changes which handler runs. 0 is unused, so a message whose text matches no
     * case leaves what at its default 0 and falls to the empty else branch.
     */
    companion object {
        private val CHANGE_AUDIO_VIDEO = 1
        private val CHANGE_BAN = 2
        private val CHANGE_AVATAR_VIDEO = 3
        private val CHANGE_REWARD = 4
        private val REMOVE_STUDENT = 5
        private val SHARE_SCREEN_CLOSE = 6
        private val BROADCAST_HANDUP_STATE = 7
        private val BROADCAST_CLASS_START = 8
        private val BROADCAST_CLASS_DELAY = 9
        private val PEER_IN_OUT = 10
        private val UPDATE_QA_LIST = 11
        private val CHANGE_ALL_STAGE_ACTION = 13
        private val CHANGE_STAGE_ACTION = 12
        private val HANDLE_NOTIFY_USER_STATE = 14
        private val GROUP_MESSAGE = 15
        private val CHANGE_STAGE_GROUP = 16
    }

    // 课程信息
    private var joinRoomInfo: JoinRoomResEntity? = null

    private var boardHelper: ColorPickerDialog? = null

    // 主群组信息
    private var mainGroupInfo: MainGroupInfoEntity? = null

    private var dialogShowing = false

    // 本地缓存的视图
    private var cachedViews: HashMap<Int, View>? = null

    private var adapterHelper: RoomGroupPopup? = null

    private var localUser: RoomUserEntity? = null

    private var avatarContainer: RecyclerView? = null

    private var dragX = 0f

    private var userViewMap = HashMap<Int, UserViewState>()

    private var demotionEndTime = 0L

    private var stateFlag = false

    /**
     * 主群组信息变化：更新成员的分组和角色
     */
    override fun onMainGroupChanged(mainGroupInfoEntity: MainGroupInfoEntity) {
        // The entity is stored even when its group list is empty, so later reads see the empty
        // state too.
        mainGroupInfo = mainGroupInfoEntity
        val groupList = mainGroupInfoEntity.groupList
        if (!groupList.isNullOrEmpty()) {
            // Keyed by userId converted to Int. A user listed in several groups keeps the index
            // and role of the last group visited.
            val userGroupIndexMap = HashMap<Int, Int>()
            val userRoleMap = HashMap<Int, String>()
            mainGroupInfoEntity.groupList?.forEach {
                it.memberList?.let { list ->
                    if (list.isNotEmpty()) {
                        list.forEachIndexed { index, itemIt->
                            userGroupIndexMap[itemIt.userId.toInt()] = it.groupIndex
                            userRoleMap[itemIt.userId.toInt()] = itemIt.role
                            // Only the entry whose userId matches the current user updates
                            // localUser's role, groupId and groupName.
                            if (currentUser().mUid == itemIt.userId.toInt()) {
                                localUser?.role = itemIt.role
                                localUser?.groupId = itemIt.groupId
                                localUser?.groupName = it.groupName
                            }
                        }
                    }
                }
            }
            // Users found in no group are reset to group index 0. Their mGroupRole keeps its
            // previous value because only found users are overwritten.
            userViewMap.forEach {
                if (userGroupIndexMap.containsKey(it.value.mUid)) {
                    it.value.mGroupIndex = userGroupIndexMap[it.value.mUid]!!
                } else {
                    it.value.mGroupIndex = 0
                }
                if (userRoleMap.containsKey(it.value.mUid)) {
                    it.value.mGroupRole = userRoleMap[it.value.mUid]!!
                }
            }

            // Status 2 is kept as it is. Any other status becomes 4 once a non-empty group list
            // arrives.
            if (joinRoomInfo?.roomStatus != 2) {
                joinRoomInfo?.roomStatus = 4
            }
            refreshRoomState()
            setAllEntriesEnabled(true)
        } else {
            // No groups: status 1, every user back to index 0, and all entries disabled.
            joinRoomInfo?.roomStatus = 1
            userViewMap.forEach {
                it.value.mGroupIndex = 0
            }
            setAllEntriesEnabled(false)
        }

        // The group popup reopens only in status 2, while dialogShowing is set, with a non-empty
        // group list, and when no popup is currently visible.
        if (joinRoomInfo?.roomStatus == 2 && dialogShowing) {
            val groupList1 = mainGroupInfoEntity.groupList
            if (!groupList1.isNullOrEmpty()) {
                if (adapterHelper == null || adapterHelper?.isShowing == false) {
                    showOperatePopup()
                }
            }
        }
    }

    // 将 TextureView 裁剪为圆角
    fun roundTextureCorners(textureView: TextureView?) {
        // View outlines and clipToOutline need API 21, so older devices keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView?.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    val rect = Rect()
                    // The outline takes its size from the on-screen visible area. A visible rect
                    // of (10,20)-(330,200) gives a 320x180 rounded rect at the origin, so a partly
                    // hidden view is clipped to the visible size.
                    view.getGlobalVisibleRect(rect)
                    val selfRect = Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0)
                    outline.setRoundRect(selfRect, DimenUtils.dpToPx(this@YDLiveRoomActivity, 4f))
                }
            }
            textureView?.clipToOutline = true
        }
    }

    /**
     * c shows or hides the color and operation bars. The member bar is made visible either way.
     */
    fun toggleToolPanel(c: Boolean) {
        (findCachedViewById(R.id.ll_color) as LinearLayout).visibility = if (c) View.VISIBLE else View.GONE
        (findCachedViewById(R.id.ll_oper) as LinearLayout).visibility = if (c) View.VISIBLE else View.GONE
        (findCachedViewById(R.id.ll_member) as LinearLayout).visibility = View.VISIBLE

        // Applied 200 ms later. The isDestroyed check stops the runnable from touching the
        // fragment after the activity has gone.
        rootView().postDelayed({
            if (!isDestroyed) {
                whiteBoardFragment.applyOperable(c)
                forwardUserLeave()
            }
        }, 200)


    }

    /**
     * for controllable findViewById
     */
    fun findCachedViewById(resId: Int): View? {
        // The map is created on first use. A null lookup is stored as null and retried on the next
        // call, because a null get counts as a miss.
        if (cachedViews == null) {
            cachedViews = HashMap()
        }

        var view = cachedViews!![resId]
        if (view == null) {
            view = findViewById(resId)
            cachedViews!![resId] = view
        }

        return view
    }

    inner class RtmEventListener : RtmListenerAdapter() {

        override fun onRtmLoginFailure(channelName: String?) {
            LogUtil.log("AGORA_LIVE", TAG, "onJoinChannelSuccess: channel:$channelName")
            // Unless leaving, a peer "join" message with this user's name and uid is sent on
            // "peo-in-out".
            if (!isLeaving) {
                val peoEntity = PeoEntity("join", ObjEntity(mMessageHelper.mUserName, mMessageHelper.mUid.toString()))
                val json = Gson().toJson(peoEntity)
                rtcPresenter.sendPeerMessage("peo-in-out", json.toByteArray(), isSeekBarEnabled)
            }
        }

        override fun onRtmError(errorInfo: ErrorInfo) {
        }

        override fun onRtmLogout(channelName: String?) {
            LogUtil.log("AGORA_LIVE", TAG, "onReJoinChannelSuccess:$channelName")
            // Marks the room not ready for 2000 ms. During that window onMessageReceived drops
            // every channel message.
            setRoomReady(false)
            handler.postDelayed({ setRoomReady(true) }, 2000L)
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            LogUtil.log("AGORA_LIVE", TAG, "onConnectionStateChanged: state:$state reason:$reason")
        }

        override fun onFileMessageReceived(fileMessage: RtmFileMessage?, rtmChannelMember: RtmChannelMember?) {
            LogUtil.log("AGORA_LIVE", TAG, "onMediaUploadingProgress fileName:" + fileMessage?.fileName + " uid:" + rtmChannelMember?.userId + " channelId:" + rtmChannelMember?.channelId)
        }

        override fun onFileMessageReceivedFromPeer(fileMessage: RtmFileMessage?, p1: String?) {
            LogUtil.log("AGORA_LIVE", TAG, "onFileMessageReceivedFromPeer fileName:" + fileMessage?.fileName + " String:" + p1)
        }

        override fun onImageMessageReceived(fileMessage: RtmImageMessage?, rtmChannelMember: RtmChannelMember?) {
            LogUtil.log("AGORA_LIVE", TAG, "onImageMessageReceived fileName:" + fileMessage?.fileName + " uid:" + rtmChannelMember?.userId + " channelId:" + rtmChannelMember?.channelId)
        }

        override fun onImageMessageReceivedFromPeer(fileMessage: RtmImageMessage?, s: String?) {
            LogUtil.log("AGORA_LIVE", TAG, "onImageMessageReceivedFromPeer fileName" + fileMessage?.fileName + " String:" + s)
        }

        override fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress?, p1: Long) {
            LogUtil.log("AGORA_LIVE", TAG, "onMediaDownloadingProgress currentSize:" + progress?.currentSize + " totalSize:" + progress?.totalSize)
        }

        override fun onMediaUploadingProgress(progress: RtmMediaOperationProgress?, p1: Long) {
            LogUtil.log("AGORA_LIVE", TAG, "onMediaUploadingProgress currentSize:" + progress?.currentSize + " totalSize:" + progress?.totalSize)
        }

        override fun onMessageReceived(rtmMessage: RtmMessage?, rtmChannelMember: RtmChannelMember?) {
            rtmMessage?.let { Log.e("rtmMessage", "receive: " + it.text + " " + String(it.rawMessage)) }
            /** 只处理状态操作类消息及课堂讨论消息  */
            val seekBarEnable = isSeekBarEnabled
            // While the seek bar is disabled, messages from channel nameMap[0] are dropped unless
            // their text is in ignoredEvents.
            if (!seekBarEnable &&
                    rtmChannelMember?.channelId == nameMap[0] &&
                    !ignoredEvents.contains(rtmMessage?.text)) return
            if (!isRoomReady) return

            rtmMessage?.apply {
                // The text picks what. The raw payload is always decoded into obj as a String, and
                // handling happens on the RtmHandler's looper rather than inside this callback.
                val msg = Message.obtain()
                when (text) {
                    "change-audio-video" -> msg.what = CHANGE_AUDIO_VIDEO
                    "change-ban" -> msg.what = CHANGE_BAN
                    "change-avatar-video" -> msg.what = CHANGE_AVATAR_VIDEO
                    "change-reward" -> msg.what = CHANGE_REWARD
                    "removeStudent" -> msg.what = REMOVE_STUDENT
                    "share-screen-close" -> msg.what = SHARE_SCREEN_CLOSE
                    "broadcast-handup-state" -> msg.what = BROADCAST_HANDUP_STATE
                    "broadcast-class-start" -> msg.what = BROADCAST_CLASS_START
                    "broadcast-class-delay" -> msg.what = BROADCAST_CLASS_DELAY
                    "peo-in-out" -> msg.what = PEER_IN_OUT
                    "update-qa-list" -> msg.what = UPDATE_QA_LIST
                    "change-all-stage-action" -> msg.what = CHANGE_ALL_STAGE_ACTION
                    "change-stage-action" -> msg.what = CHANGE_STAGE_ACTION
                    "notify-user-connect" -> msg.what = HANDLE_NOTIFY_USER_STATE
                    "group-message" -> msg.what = GROUP_MESSAGE
                    "change-stage-group" -> msg.what = CHANGE_STAGE_GROUP
                }
                val extra = String(rawMessage)
                msg.obj = extra
                LogUtil.log("AGORA_LIVE", TAG, "onMessageReceived rtmMessage type:" + text + " message:" + extra)
                getRtmHandler().sendMessage(msg)
            }
        }

        /**
         * Peer messages skip the handler and the readiness check. Only "change-stage-action" is
         * acted on; every other text is logged and ignored.
         */
        override fun onMessageReceived(rtmMessage: RtmMessage?, s: String?) {
            LogUtil.log("AGORA_LIVE", TAG, "onMessageReceived rtmMessage type: ${rtmMessage?.messageType} content:$s")
            if (rtmMessage?.text != "change-stage-action") return
            forwardHandupState(String(rtmMessage.rawMessage))
        }
    }

    inner class RtmHandler(l: Looper) : Handler(l) {

        override fun handleMessage(msg: Message) {
            // Every message posted here carries a String in obj. Anything else sent to this
            // handler would throw on this cast.
            val message = msg.obj as String
            LogUtil.log("AGORA_LIVE", TAG, "RtmHandler message:$message")
            when (msg.what) {
                1 -> {
                    forwardDiscussEvent(message)
                    onBanChanged(isDiscussingState)
                }
                2 ->
                    forwardAudioChange(message)
                3 -> {
                    forwardPeerInOut(message)
                    onBanChanged(isDiscussingState)
                }
                4 ->
                    forwardPageChange(message)
                5 ->
                    /** 房间踢人  */
                    onMessage(message)
                6 ->
                    forwardQaListRefresh()
                7 ->
                    /** 广播举手信息  */
                    forwardDisplayName(message)
                8 -> {
                    forwardGroupEvent(message)
                }
                9 ->
                    forwardRewardEvent(message)
                10 -> forwardBanEvent(message)
                11 -> {
                    /** 获取问答列表更新数据  */
                    if (isLeaving) {
                        roomApi?.fetchAnswerOverview(currentBoard)
                    }
                }
                12 -> forwardHandupState(message)
                13 -> {
                    forwardRemoveAll(message)
                }
                14 -> {
                    forwardUserNameUpdate(message)
                }
                15 -> {
                    forwardRoomNotice(message)
                }
                16 -> {
                    forwardVideoChange(message)
                }
                else -> {}

            }



        }
    }

}
