package com.evvelio.agoralivelib.room

import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.WhiteBoardListener
import app.whiteboard.dialog.LongTouchDialog
import app.whiteboard.dialog.SettingPopup
import app.core.room.adapter.AdapterCallback
import app.core.room.adapter.StageAdapter
import app.liveroom.api.VideoAdapter
import app.core.room.model.VideoStatusData
import app.room.member.RoomMemberPopup
import app.core.room.popup.RoomPopup
import app.rtc.events.RtcEventCallback
import app.ui.DimenUtils
import app.dialog.TipDialog
import app.dialog.TipCallback
import app.core.widget.notice.NoticeView
import app.core.widget.panel.ControlPanel
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import java.util.ArrayList
import java.util.HashMap

/**
 * Live room screen. It keeps the on-stage video list, the hidden video list and the whiteboard
 * tools in step with room and member events.
 */
@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(),
    RtcEventCallback, ApplianceToolsView.ApplianceListener, ColorView.ColorSelectListener, SettingPopup.Listener,
    CustomSeekBarView.SeekListener, WhiteBoardListener, ControlPanel.Listener, TipCallback,
    ColorPicker.ValueListener, NoticeView.Callback, AdapterCallback, RoomPopup.Listener {

    var applianceState = WhiteBoardFragment()
    var groupManager: RoomMemberPopup? = null

    var activeUsers = ArrayList<VideoStatusData>()
    /**
     * Every known video, keyed by uid. activeUsers and hiddenVideoList only ever hold entries from
     * this map.
     */
    var mVideoHashMap = HashMap<Int, VideoStatusData>()
    /**
     * This must be assigned before removeVideoStatus or refreshRoomInfo run, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hiddenVideoList: ArrayList<VideoStatusData>
    var localUser: RoomUserEntity? = null
    var joinRoomInfo: JoinRoomResEntity? = null
    var mainGroupInfo: MainGroupInfoEntity? = null
    var appConfig: AppConfigEntity? = null

    var chatPanel: LongTouchDialog? = null
    var isLandscape: Boolean = false

    var exitDialog: TipDialog? = null
    var roomController: SettingPopup? = null
    var stageAdapter: StageAdapter? = null
    var demotionEndTime: Long = 0
    var groupStarted: Boolean = false
    var controlEnabled: Boolean = false
    var avatarListInited: Boolean = false
    var canManage: Boolean = false

    var videoAdapter: VideoAdapter? = null
    var hiddenVideoAdapter: VideoAdapter? = null
    var avatarContainer: RecyclerView? = null

    /**
     * This shares its lock with refreshRoomInfo and addUserVideo, so the map and both lists are
     * never changed by two of them at once.
     */
    @Synchronized
    fun removeVideoStatus(entity: RtmMessageAvatarEntity) {
        // Only non-draggable entries change the video lists. Draggable ones only update their
        // avatar view.
        if (entity.isDraggable == false) {
            if (avatarContainer?.visibility == View.GONE) {
                avatarContainer?.visibility = View.VISIBLE
            }
            if (!avatarListInited) {
                initAvatarList()
            }
            // The uid must be a numeric string. toInt() throws NumberFormatException otherwise.
            val videoStatusData = mVideoHashMap[entity.uid?.toInt()]
            if (videoStatusData != null) {
                // The stream is unmuted, not dropped, because the entry stays in mVideoHashMap and
                // moves to the hidden list below.
                getController().muteRemoteVideo(entity.uid!!.toInt(), false)
                activeUsers.remove(videoStatusData)
                videoAdapter?.notifyDataSetChanged()
                // A View can have only one parent. Adding it to another ViewGroup while it is
                // still attached throws IllegalStateException.
                if (videoStatusData.mView.parent != null) {
                    (videoStatusData.mView.parent as ViewGroup).removeView(videoStatusData.mView)
                }
            }
            // Every video that is not shown any more goes to the hidden list
            hiddenVideoList.clear()
            mVideoHashMap.entries.forEach {
                if (!activeUsers.contains(it.value)) {
                    if (it.value.mView.parent != null) {
                        (it.value.mView.parent as ViewGroup).removeView(it.value.mView)
                    }
                    resetVideoView(it.value.mView)
                    hiddenVideoList.add(it.value)
                }
            }
            updateHiddenVideoList(hiddenVideoList)
            hiddenVideoAdapter?.notifyDataSetChanged()
            // The string uid is compared against the local uid rendered as a string.
            if (entity.uid == getRepository().mUid.toString()) {
                onLocalVideoRemoved()
            }
        } else {
            updateAvatarView(entity, true)
        }
    }

    override fun dismissExitDialog() {
        exitDialog?.L()
    }

    override fun showMemberPopup() {
        // The selected look is set here, and the dismiss listener below restores the normal look.
        findViewById<LinearLayout>(R.id.ll_member)
            .setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
        findViewById<ImageView>(R.id.iv_member).setImageResource(R.drawable.member_selected_icon)

        val popup = RoomMemberPopup(
            this,
            joinRoomInfo, isLandscape,
            appConfig?.roomConfigDTO?.onOffStage, canManage, groupId
        )
        groupManager = popup
        if (isLandscape) popup.showAtAnchor(
            findViewById<LinearLayout>(R.id.ll_member),
            1,
            0,
            false
        ) else {
            // In portrait the popup anchors to the whiteboard, shifted 55dp to the left.
            popup.showAtAnchorView(
                findViewById<RelativeLayout>(R.id.rl_whiteboard), 0, 4,
                -DimenUtils.dp2px(this, 55f), 0, false
            )
        }
        groupManager?.setOnDismissListener {
            findViewById<LinearLayout>(R.id.ll_member)
                .setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
            findViewById<ImageView>(R.id.iv_member).setImageResource(R.drawable.member_normal_icon)
        }
    }

    /**
     * Closing lowers the hand both locally and for everyone else in the room.
     */
    override fun onClose(order: Int) {
        updateHandsUp(false)
        broadcastHandUp(false)
        chatPanel?.dismiss()
    }

    /**
     * When joinRoomInfo is set, video is muted exactly when entity.closedVideo is true, and audio
     * exactly when entity.mute is true. The room flag does not change the outcome. When
     * joinRoomInfo is null, both are muted.
     */
    fun applyMediaState(entity: RoomUserEntity) {
        if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && entity.closedVideo) {
            getController().muteLocalVideo(true)
        } else if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && !entity.closedVideo) {
            getController().muteLocalVideo(false)
        } else if (joinRoomInfo != null && !joinRoomInfo!!.closedVideo && !entity.closedVideo) {
            getController().muteLocalVideo(false)
        } else {
            getController().muteLocalVideo(true)
        }
        if (joinRoomInfo != null && joinRoomInfo!!.mute && entity.mute) {
            getController().muteLocalAudio(true)
        } else if (joinRoomInfo != null && joinRoomInfo!!.mute && !entity.mute) {
            getController().muteLocalAudio(false)
        } else if (joinRoomInfo != null && !joinRoomInfo!!.mute && !entity.mute) {
            getController().muteLocalAudio(false)
        } else {
            getController().muteLocalAudio(true)
        }
    }

    fun refreshRoomInfo(entity: JoinRoomResEntity) {
        // This takes the same lock as removeVideoStatus and addUserVideo.
        synchronized(this) {
            joinRoomInfo = entity
            roomController?.setRoomInfo(entity)
            applianceState.setGroupStarted(groupStarted)
            // Users that left the stage lose their video
            entity.users?.filter { it.onStage == false }?.forEach { user ->
                if (mVideoHashMap.containsKey(user.id?.toInt())) {
                    val statusData = mVideoHashMap[user.id?.toInt()]
                    if (statusData != null) {
                        mVideoHashMap.remove(user.id?.toInt())
                        if (activeUsers.contains(statusData)) {
                            activeUsers.remove(statusData)
                        }
                        if (hiddenVideoList.contains(statusData)) {
                            hiddenVideoList.remove(statusData)
                        }
                    }
                }
                videoAdapter?.notifyDataSetChanged()
                hiddenVideoAdapter?.notifyDataSetChanged()
            }
            // joinRoomInfo was just set to entity, so it is non-null here. One video branch and
            // one audio branch always run for non-host users.
            entity.users?.forEach { user ->
                mVideoHashMap.entries.forEach { entry ->
                    if (entry.value.mRoomUserInfo.id == user.id) {
                        // Every matching user writes the same rl_video, iv_default and iv_audio
                        // views, so the last match sets their final state.
                        entry.value.mRoomUserInfo = user
                        // Here remote streams are only ever unmuted. A closed flag only swaps in
                        // the placeholder image or the closed audio icon.
                        if (user.role == "HOST") {
                            if (!user.closedVideo) {
                                getController().muteRemoteVideo(user.id!!.toInt(), false)
                                findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                            } else {
                                findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                            }
                            if (!user.mute) {
                                getController().muteRemoteAudio(user.id!!.toInt(), false)
                                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                            } else {
                                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                            }
                        } else {
                            if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && user.closedVideo) {
                                findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                            } else if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && !user.closedVideo) {
                                getController().muteRemoteVideo(user.id!!.toInt(), false)
                                findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.closedVideo && user.closedVideo) {
                                findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.closedVideo && !user.closedVideo) {
                                getController().muteRemoteVideo(user.id!!.toInt(), false)
                                findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                            }
                            if (joinRoomInfo != null && joinRoomInfo!!.mute && user.mute) {
                                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                            } else if (joinRoomInfo != null && joinRoomInfo!!.mute && !user.mute) {
                                getController().muteRemoteAudio(user.id!!.toInt(), false)
                                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.mute && user.mute) {
                                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.mute && !user.mute) {
                                getController().muteRemoteAudio(user.id!!.toInt(), false)
                                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                            }
                        }
                    }
                }
            }
            // The list and control state are reapplied after all per-user changes.
            refreshVideoList()
            onControlChanged(controlEnabled)
        }
    }

    fun addUserVideo(mUid: Int, entity: RoomUserEntity) {
        synchronized(this) {
            // This makes the call idempotent per uid: a repeat call creates no second TextureView.
            if (mVideoHashMap.containsKey(mUid)) {
                return
            }
            val surfaceV: TextureView = RtcEngine.CreateTextureView(applicationContext)
            roundTextureCorners(surfaceV)
            val mStatusData = VideoStatusData()
            mStatusData.mUid = mUid

            // A groupIndex of 0 means the entity carries no group, so the group is looked up by
            // uid in mainGroupInfo instead.
            if (entity.groupIndex != 0) {
                mStatusData.mGroupIndex = entity.groupIndex
                mStatusData.mGroupRole = entity.role
            } else {
                // Take the group from the main group list
                mainGroupInfo?.let {
                    it.groupList?.forEach { groupInfo ->
                        groupInfo.memberList.forEach { gUserInfo ->
                            if (mUid == gUserInfo.userId.toInt()) {
                                // The status becomes 4 unless it is already 2. When joinRoomInfo
                                // is null, the safe call makes this a no-op.
                                if (joinRoomInfo == null || joinRoomInfo?.roomStatus != 2) {
                                    joinRoomInfo?.roomStatus = 4
                                }

                                mStatusData.mGroupIndex = groupInfo.groupIndex
                                mStatusData.mGroupRole = gUserInfo.role
                            }
                        }
                    }
                }
            }
            localUser = entity
            toggleToolPanel(entity.canWrite)
            changeUserMedia(getRepository().mUid, true, false)

            // These overwrite the incoming flags. With joinRoomInfo set, applyMediaState then
            // starts with video on and audio muted.
            localUser?.closedVideo = false
            localUser?.mute = true
            localUser?.onStage = false
            applianceState.setRoomReadOnlyFlag(entity.canWrite)
            applyMediaState(localUser!!)
            mStatusData.mView = createVideoItemView(localUser!!, surfaceV)
            mStatusData.mRoomUserInfo = localUser
            // The entry is stored before showVideoItem runs, so a later call with the same uid
            // returns early.
            mVideoHashMap[mUid] = mStatusData
            showVideoItem(mStatusData)

            // && binds tighter than ||, so this is true for roomStatus 2, roomStatus 4 (possibly
            // set just above), or a non-zero entity.groupIndex.
            updateGroupLabel(
                joinRoomInfo != null && joinRoomInfo!!.roomStatus == 2 || (joinRoomInfo != null && joinRoomInfo!!.roomStatus == 4 || entity.groupIndex != 0),
                mStatusData
            )
            roomController?.updateUser(entity)

            getEngineManager().bindVideoView(true, surfaceV, mUid)
            // RENDER_MODE_HIDDEN fills the view and crops whatever does not fit the aspect ratio.
            getController().setupLocalVideo(VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, mUid))
            getController().enableVideo(true)
            videoAdapter?.notifyDataSetChanged()
        }
    }

    fun onChangeStage(stage: RtmChangeStage) {
        if (stage.role == 2) {
            // View changes must run on the main thread.
            runOnUiThread {
                updateUserStage(stage.uid, false)
            }
        } else if (stage.role == 1) {
            stageAdapter?.refreshStage(stage.uid)
        }
    }

    companion object
}
