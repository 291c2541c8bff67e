package com.evvelio.agoralivelib.room

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import app.event.LogoutEvent
import app.core.common.network.NetworkMonitor
import app.prefs.AppPrefs
import app.prefs.LogUploader
import app.prefs.LogUtil
import app.core.common.util.PrefsChangeNotifier
import app.dialog.TipCallback
import app.core.live.model.VideoItem
import app.room.member.RoomGroupPopup
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.liveroom.api.VideoAdapter
import app.rtc.events.RtcEventCallback
import app.ui.DimenUtils
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.dialog.SettingPopup
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(),
    WhiteBoardFragment.WhiteBoardListener,
    RtcEventCallback,
    RoomCallback,
    NetworkMonitor.Listener, RoomGroupPopup.Callback, ApplianceToolsView.ApplianceListener, SettingPopup.Listener,
    CustomSeekBarView.SeekListener, TipCallback, PrefsChangeNotifier.Listener, ColorPicker.ValueListener,
    ColorView.ColorSelectListener {

    private var videoDimensions: VideoEncoderConfiguration.VideoDimensions? = null
    private var joinRoomInfo: JoinRoomResEntity? = null
    private var mainGroupInfo: MainGroupInfoEntity? = null//分组信息
    private var roomController: SettingPopup? = null
    private var dialogShowing = false
    private var localUser: RoomUserEntity? = null
    private var whiteboardWidth = 0
    private var whiteboardHeight = 0
    private var isLandscape = false
    private var adapter: VideoAdapter? = null
    private var handsUpLayout: RelativeLayout? = null
    private var handsUpActive = false
    private var avatarContainer: RecyclerView? = null
    private var avatarView: ImageView? = null
    private var appConfig: AppConfigEntity? = null
    private var isVideoMuted = false
    private var boardListener: RoomApi? = null

    private var videoAdapter: VideoAdapter? = null
    private var activeUsers = ArrayList<VideoItem>()
    private var userViewMap = HashMap<Int, VideoItem>()
    private var applianceState = WhiteBoardFragment()
    private var hiddenVideoList: ArrayList<VideoItem>? = null

    private var currentIndex = 0
    private var itemSpacing = 0f
    private var demotionEndTime = 0L
    private var isAudioMuted = false
    private var canManage = false
    private var logTag: String? = null
    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        runOnUiThread {
            // Callbacks can arrive after the screen starts closing, so views are not touched once
            // finishing.
            if (isFinishing) return@runOnUiThread
            LogUtil.log("AGORA_LIVE", logTag, "onNetworkQuality uid:$uid, txQuality:$txQuality, rxQuality:$rxQuality")
            // Only uid 0 drives the status icon and setRoleType. Other uids are only logged.
            if (uid == 0) {
                // The smaller of the two codes is used. With tx 2 and rx 5 the result is 2, which
                // shows the good icon. Codes outside 0..8 leave the icon unchanged.
                val networkQuality = Math.min(txQuality, rxQuality)
                setRoleType(networkQuality)
                if (1 <= networkQuality && 3 >= networkQuality) {
                    iv_report?.setImageResource(R.drawable.network_good_icon)
                } else if (4 <= networkQuality && 5 >= networkQuality) {
                    iv_report?.setImageResource(R.drawable.network_fine_icon)
                } else if (6 == networkQuality) {
                    iv_report?.setImageResource(R.drawable.network_poor_icon)
                } else if (7 == networkQuality || 8 == networkQuality || 0 == networkQuality) {
                    iv_report?.setImageResource(R.drawable.network_bad_icon)
                }
            }
        }
    }

    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "YDLiveRoomActivity: onClientRoleChanged oldRole:$oldRole, newRole:$newRole")
        if (Constants.CLIENT_ROLE_BROADCASTER == newRole) {
            // Becoming a broadcaster subscribes the local user's own video view.
            subscribeUserVideo(getRepository().mUid)
        } else if (Constants.CLIENT_ROLE_AUDIENCE == newRole) {
            // As audience, the local tile is kept and local video re-enabled only when the avatar
            // is always shown. Otherwise the tile is removed.
            if (appConfig?.roomConfigDTO?.mavatarAlwaysShow == true) {
                val item = userViewMap[getRepository().mUid]
                if (!activeUsers.contains(item)) {
                    updateVideoView(getRepository().mUid, true)
                }
                getController().enableLocalVideo(true)
            } else {
                removeVideoView(getRepository().mUid)
            }
        }
    }

    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            if (stats != null) {
                setRtcStats(stats)
                val userViewMap = userViewMap
                val item = userViewMap[repository.mUid]
                LogUtil.log(
                    "AGORA_LIVE", logTag, "onRtcStats txVideoKBitRate:" + stats.txVideoKBitRate
                            + ", rxVideoKBitRate:" + stats.rxVideoKBitRate + ", txAudioKBitRate:" + stats.txAudioKBitRate
                            + ", rxAudioKBitRate:" + stats.rxAudioKBitRate + ", lastmileDelay:" + stats.lastmileDelay
                            + ", cpuAppUsage:" + stats.cpuAppUsage + ", cpuTotalUsage:" + stats.cpuTotalUsage
                            + ", txPacketLossRate:" + stats.txPacketLossRate + ", rxPacketLossRate:" + stats.rxPacketLossRate
                )
                // Stats are attached only to the local user's item. They are skipped if that item
                // does not exist yet.
                if (item != null) {
                    item.setVideoBitRate(stats.txVideoKBitRate, stats.rxVideoKBitRate)
                    item.setAudioBitRate(stats.txAudioKBitRate, stats.rxAudioKBitRate)
                    item.setLastmileDelay(stats.lastmileDelay)
                    item.setCpuUsage(stats.cpuAppUsage, stats.cpuTotalUsage)
                    item.setPacketLossRate(stats.txPacketLossRate, stats.rxPacketLossRate)
                }
            }
        }
    }

    override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?) {
        LogUtil.log("AGORA_LIVE", logTag, "onLastmileProbeResult 往返时延:" + result?.rtt)
    }

    fun updateSelectedTool() {
        var color = ""
        for (entity in ApplianceToolsView.getAppliances()) {
            // If several appliances are selected, the last one wins. The color passed on is its
            // name, or empty when none is selected.
            if (entity.isSelect) { // 选中工具
                color = entity.name
                applianceState.applyAppliance(entity.name) // 设置工具
                iv_oper!!.setImageResource(entity.normalID)
            }
        }
        refreshPenColor(color)
    }

    fun handleUserConnect(msg: String?) {
        // The uid parsed from the JSON in msg chooses which room user is fetched.
        val data = Gson().fromJson(msg, NoticeUserConnect::class.java)
        boardListener?.fetchRoomUser(data.uid)
    }

    override fun updateCount(classSize: Int, handsUpSize: Int) {
        tv_count.text = handsUpSize.toString()
    }

    override fun onGroupUpdated(msg: String?) {
        Log.d("updateGroup", msg)
    }

    override fun onQaEnded(boardEntity: BoardEntity) {
        // dialogShowing selects the answer overview instead of the student overview.
        if (dialogShowing) {
            boardListener?.fetchAnswerOverview(boardEntity)
        } else {
            boardListener?.fetchStudentOverview(boardEntity)
        }
    }

    fun initVideoList() {
        avatarContainer = RecyclerView(this)
        val userAdapter = FlexboxLayoutManager(this)
        userAdapter.flexDirection = FlexDirection.ROW
        userAdapter.flexWrap = FlexWrap.WRAP
        userAdapter.justifyContent = JustifyContent.CENTER
        userAdapter.alignItems = AlignItems.CENTER
        avatarContainer?.layoutManager = userAdapter
        avatarContainer?.adapter = VideoAdapter(R.layout.layout_video_item, hiddenVideoList).also { adapter = it }
        val roomInfo = joinRoomInfo
        if (roomInfo != null) {
            // The ratio needs rl_whiteboard already laid out. With width and height both 0 the
            // result is NaN, both comparisons fail and the else branch uses the full 0x0 size.
            val ratio: Float = rl_whiteboard.width.toFloat() / rl_whiteboard.height
            var layoutParams: RelativeLayout.LayoutParams? = null
            // This fits a box of aspect roomInfo.scale inside the container. For example, 1600x900
            // (ratio 1.78) with scale 1.33 takes the second branch and gives 1200x900, centred.
            if (ratio < roomInfo.scale) {
                layoutParams = RelativeLayout.LayoutParams(
                    rl_whiteboard.width,
                    (rl_whiteboard.width / roomInfo.scale).toInt()
                )
            } else if (ratio > roomInfo.scale) {
                layoutParams = RelativeLayout.LayoutParams(
                    (rl_whiteboard.height * roomInfo.scale).toInt(),
                    rl_whiteboard.height
                )
            } else {
                layoutParams = RelativeLayout.LayoutParams(rl_whiteboard.width, rl_whiteboard.height)
            }
            whiteboardWidth = layoutParams.width
            whiteboardHeight = layoutParams.height
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            rl_whiteboard.addView(avatarContainer, layoutParams)
        }
        handsUpActive = true
    }

    fun initRoomView() {
        clearUserViews()
        val data = joinRoomInfo
        if (data != null) {
            roomController?.setJoinRoom(data)
            // The pref key is scoped per class code and user id, and defaults to showing the seat
            // row.
            isAudioMuted = AppPrefs.getBoolean("show_or_hide_seat" + joinRoomInfo?.classCode + repository.mUid, true)
            ll_video.visibility = if (isAudioMuted) View.VISIBLE else View.GONE
            tv_info.text = data.name
            if (canManage) {
                // Managers set 160x90 encoder dimensions before joining the channel, so the
                // setting is already in place when the join call is made.
                videoDimensions = VideoEncoderConfiguration.VideoDimensions(160, 90)
                appComponent.setVideoDimensions(2, videoDimensions)
            }
            appComponent.joinChannel(data.rtcChannelName, repository.mUid, data.rtcToken)
            if (canManage) {
                appComponent.joinRtm(repository.mUid, data.rtmChannelName, data.rtmToken)
            } else {
                // Managers join RTM right away. Everyone else waits 500 ms after the RTC join
                // call.
                handler.postDelayed({
                    appComponent.joinRtm(repository.mUid, data.rtmChannelName, data.rtmToken)
                }, 500)
            }
            if (data.isStart) {
                applianceState.apply {
                    clearBoardManager()
                    hideFileButton()
                    setDefaultFollower(canManage)
                    // Both rtwUuid and rtwUserToken must be non-null when isStart is true, or this
                    // throws.
                    joinBoard(
                        repository.mUid.toString(), data.rtwUuid!!, data.rtwUserToken!!,
                        null, data.scale, joinRoomInfo
                    )
                }
                // Chronometer counts from base against SystemClock.elapsedRealtime(), so startTime
                // must be in that clock.
                cm_time.base = data.startTime
                cm_time.start()
            } else {
                avatarView = ImageView(baseContext)
                handsUpLayout = RelativeLayout(baseContext)
                handsUpLayout?.setBackgroundResource(R.color.color_282b2e)
                rl_whiteboard.addView(
                    handsUpLayout, RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // Both orientations use a 4:3 box: 300x225 dp in landscape and 156x117 dp in
                // portrait.
                val waitWidth = DimenUtils.dpToPx(baseContext, (if (isLandscape) 300 else 156).toFloat())
                val waitHeight = DimenUtils.dpToPx(baseContext, (if (isLandscape) 225 else 117).toFloat())
                RelativeLayout.LayoutParams(waitWidth, waitHeight).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                    handsUpLayout?.addView(avatarView, this)
                }
                avatarView?.setImageResource(R.drawable.pre_wait_icon_big)
                ll_handsup.visibility = View.GONE
            }
            // This runs after either branch, so when dialogShowing is set the member list is shown
            // and the hands-up and waiting views are hidden.
            if (dialogShowing) {
                ll_member.visibility = View.VISIBLE
                ll_handsup.visibility = View.GONE
                handsUpLayout?.visibility = View.GONE
            }
            updateAssistTip()
        }
    }

    fun addUserView(mUid: Int, mRoomUserInfo: RoomUserEntity) {
        // Locks on the activity so that check-then-insert on userViewMap cannot run twice for one
        // uid. A repeat uid keeps its first VideoItem.
        synchronized(this) {
            if (userViewMap.containsKey(mUid)) {
                return
            }
            val surfaceV = RtcEngine.CreateTextureView(applicationContext)
            roundTextureCorners(surfaceV)
            val item = VideoItem()
            item.mUid = mUid
            // A non-zero groupIndex from the user info wins. Otherwise the member lists in
            // mainGroupInfo are searched, and the last matching group sets the index and role.
            if (mRoomUserInfo.groupIndex != 0) {
                item.mGroupIndex = mRoomUserInfo.groupIndex
                item.mGroupRole = mRoomUserInfo.role
            } else if (mainGroupInfo != null && null != mainGroupInfo?.groupList) {
                mainGroupInfo?.groupList?.forEachIndexed { groupIndex, groupInfoEntity ->
                    groupInfoEntity.memberList.forEach {
                        if (mUid == it.userId.toInt()) {
                            // Finding the user in a group marks the room as status 4, unless it is
                            // already 2.
                            if (joinRoomInfo?.roomStatus != 2) {
                                joinRoomInfo?.roomStatus = 4
                            }
                            item.mGroupIndex = groupInfoEntity.groupIndex
                            item.mGroupRole = it.role
                        }
                    }
                }
            }
            item.mView = createVideoItemView(mRoomUserInfo, surfaceV)
            item.mRoomUserInfo = mRoomUserInfo
            // The item is stored before the local/remote setup below, so callbacks such as
            // onRtcStats can find it by uid.
            userViewMap[mUid] = item
            bindVideoItem(item)
            val isGroupHide =
                joinRoomInfo?.roomStatus == 2 || joinRoomInfo?.roomStatus == 4 || mRoomUserInfo.groupIndex != 0
            updateGroupLabel(isGroupHide, item)
            // Uids are compared as strings. Only the local user's entry sets writability, media
            // state and the local canvas.
            if (repository.mUid.toString() == mUid.toString()) {
                localUser = mRoomUserInfo
                setWritable(mRoomUserInfo.canWrite)
                applianceState.setOperable(mRoomUserInfo.canWrite)
                applyMediaState(mRoomUserInfo)
                roomController?.setRoomUser(mRoomUserInfo)
                val awCheckManager = appComponent
                awCheckManager.setLocalView(true, surfaceV, mUid)
                getController().setupLocalVideo(VideoCanvas(surfaceV, Constants.RENDER_MODE_HIDDEN, mUid))
            } else {
                getController().setupRemoteVideo(VideoCanvas(surfaceV, Constants.RENDER_MODE_HIDDEN, mUid))
            }
            // Low stream and priority 100 are applied to every uid, including the local one.
            getController().setRemoteVideoStreamType(mUid, Constants.VIDEO_STREAM_LOW)
            getController().setRemoteUserPriority(mUid, 100)
            // Each new view is brought in line with the current video-mute flag.
            onVideoMuteChanged(isVideoMuted)
            videoAdapter?.notifyDataSetChanged()
            updateAssistTip()
        }
    }

    override fun getGroupId(): String? {
        // A groupId of "0" counts as unset, so the local user's groupId is used instead.
        return if (joinRoomInfo?.groupId != null && joinRoomInfo?.groupId != "0") {
            joinRoomInfo?.groupId
        } else {
            localUser?.groupId
        }
    }

    override fun onError(err: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onError err:$err")
        // Only these two error codes close the room. All other codes are just logged.
        if (err == 123 || err == 109) {
            finish()
        }
    }

    override fun finish() {
        // Logs are uploaded on every finish path, including errors and logout.
        super.finish()
        LogUploader.upload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishEvent(logoutEvent: LogoutEvent) {
        if (logoutEvent.isLoggedOut) {
            finish()
        }
    }

    companion object {

    }
}
