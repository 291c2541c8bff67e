package com.evvelio.agoralivelib.room

import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.gson.Gson

import app.whiteboard.WhiteBoardFragment
import app.whiteboard.dialog.SettingPopup
import app.dialog.TipDialog
import app.kit.core.network.NetworkMonitor
import app.prefs.DateUtils
import app.prefs.LogUtil
import app.kit.core.util.PrefsHelper
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.kit.live.holder.UserViewHolder
import app.room.member.NetworkStatusDialog
import app.room.member.RoomGroupPopup
import app.rtc.events.RtcEventCallback
import app.rtc.events.RtmListenerAdapter
import app.ui.ToastUtils

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler.LocalVideoStats
import io.agora.rtc.IRtcEngineEventHandler.RemoteVideoStats
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions
import kotlinx.android.synthetic.main.activity_yd_live_room.*

import java.util.ArrayList
import java.util.HashMap

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity: BaseActivity(),
    RtcEventCallback, ApplianceToolsView.ApplianceListener, ColorView.ColorSelectListener,
    SettingPopup.Listener, CustomSeekBarView.SeekListener, WhiteBoardFragment.WhiteBoardListener,
    PrefsHelper.PrefsListener, TipDialog.TipCallback,
    ColorPicker.ValueListener, NetworkMonitor.NetworkStatusListener, RoomCallback, RoomGroupPopup.Callback {

    companion object

    private var videoDimensions: VideoDimensions? = null

    private var joinRoomInfo: JoinRoomResEntity?= null

    private var roomController: SettingPopup? = null
    private var answerSheetHelper: NetworkStatusDialog? = null

    private var exitDialog: TipDialog? = null
    private var exitListener: RtmListenerAdapter? = null
    private var localUser: RoomUserEntity? = null
    private var appConfig: AppConfigEntity? = null
    private var boardListener: RoomApi? = null
    private var activeUsers = ArrayList<UserViewHolder>()
    private var userViewMap = HashMap<Int, UserViewHolder>()
    private var applianceState = WhiteBoardFragment()

    private var currentPageTag: String? = null
    private var canManage = false
    private var logTag: String? = null


    private fun handleAuthorityMessage(content: String) {
        val authority = Gson().fromJson(content, RtmMessageAuthorityEntity::class.java)
        if (authority.type == "toggleAuthority") {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (authority.uid == messageHelper.mUid.toString()) {
                        // The toast shows only when the permission actually changes, or when the
                        // local user is not loaded yet.
                        if (localUser == null || localUser!!.canWrite != authority.canWrite) {
                            ToastUtils.showString(if (authority.canWrite) getString(
                                    R.string.live_grant_tip) else getString(
                                    R.string.live_ungrant_tip))
                        }
                        // Safe to parse here because uid has just been matched against the numeric
                        // local uid's string form.
                        val holder = userViewMap[Integer.parseInt(authority.uid)]
                        if (holder != null) {
                            val roomUserInfo = holder.mRoomUserInfo
                            if (roomUserInfo != null) {
                                roomUserInfo.canWrite = authority.canWrite
                            }
                            if (localUser != null) {
                                localUser!!.canWrite = authority.canWrite
                            }
                            val iv_lock = holder.mView.findViewById<ImageView>(
                                    R.id.iv_lock)
                            iv_lock.visibility = if (authority.canWrite) View.VISIBLE else View.GONE
                        }
                        // The mic state and the board's operable flag follow the new permission
                        // even when no view holder exists for this uid.
                        forwardMicState(authority.canWrite)
                        applianceState.setOperable(authority.canWrite)
                    }
                }
            })
        }
    }
    /**
     * Cost time is wall clock minus the chronometer base, in whole seconds. With a countdown,
     * countTimeVal minutes are added back first, so 5 adds 300000 ms. abs keeps a base set in the
     * future from showing as negative.
     */
    private fun showAnswerSheetResult(board: BoardEntity) {
        (il_answer_sheet.findViewById<View>(R.id.cm_time) as Chronometer).stop()
        (il_answer_sheet.findViewById<View>(R.id.ll_list) as LinearLayout).visibility = View.GONE
        (il_answer_sheet.findViewById<View>(R.id.ll_submit) as LinearLayout).visibility = View.GONE
        (il_answer_sheet.findViewById<View>(R.id.ll_my_answer) as LinearLayout).visibility = View.VISIBLE
        (il_answer_sheet.findViewById<View>(R.id.tv_my_answer) as TextView).text = currentPageTag
        (il_answer_sheet.findViewById<View>(R.id.tv_cost_time) as TextView).text = if (board.getNeedCountDown() == true) DateUtils.formatDuration(
                Math.abs(
                        (System.currentTimeMillis() - (il_answer_sheet.findViewById<View>(R.id.cm_time) as Chronometer).base + (board.getCountTimeVal()
                                ?.toLong() ?: 0L) * 60 * 1000) / 1000)) else DateUtils.formatDuration(
                Math.abs((System.currentTimeMillis() - (il_answer_sheet.findViewById<View>(R.id.cm_time) as Chronometer).base) / 1000))
        (il_answer_sheet.findViewById<View>(R.id.tv_leave_time) as TextView).text = (il_answer_sheet
                .findViewById<View>(R.id.cm_time) as Chronometer).text
    }
    override fun onBoardUpdated(boardEntity: BoardEntity, sheet: String?) {
        showAnswerSheetResult(boardEntity)
        // The result is shown locally before the list update is broadcast, and canManage is passed
        // through to sendRtm.
        configProvider.sendRtm("update-qa-list",
                Gson().toJson(RtmUpdateQAEntity(true)).toByteArray(), canManage)
    }

    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        // Callbacks can arrive after finish(); they are ignored so no fetches start on a closing
        // screen.
        if (isFinishing) {
            return
        }
        LogUtil.print("AGORA_LIVE", logTag, "onJoinChannelSuccess channel:" + channel
                + ", uid:" + uid + ", elapsed:" + elapsed)
        // The channel is stored before the fetches below run.
        worker().getEngineConfig().mChannel = channel
        if (boardListener != null) {
            boardListener!!.fetchRoomUser(uid)
        }
        if (boardListener != null) {
            boardListener!!.fetchStudentAnswers()
        }
        // The board gets the current engine again after each rejoin.
        applianceState.setRtcEngine(rtcManager().engine)
    }

    private fun handleGroupStageMessage(content: String) {
        val message = Gson().fromJson(content, RtmChangeGroupStageEntity::class.java)
        // Role 1 promotes the listed users and demotes everyone else. Any other role demotes only
        // the listed users and leaves the rest untouched.
        if (message.role == 1) {
            if (message.users.contains(repository.mUid.toString())) {
                // 1 and 2 match the RTC broadcaster and audience roles, which handleChangeStage
                // compares against the named constants.
                rtcManager().setClientRole(1)
                if (localUser != null) {
                    localUser!!.isOnStage=true
                }
                if (localUser != null) {
                    localUser!!.isClosedVideo=false
                }
                if (localUser != null) {
                    localUser!!.isMute=false
                }
                changeUserMedia(repository.mUid, false, true)
                changeUserMedia(repository.mUid, false, false)
                if (localUser != null && roomController != null) {
                    roomController!!.setRoomUser(localUser!!)
                }
            } else {
                if (localUser != null) {
                    localUser!!.isOnStage=false
                }
                rtcManager().setClientRole(2)
            }
        } else {
            if (message.users.contains(repository.mUid.toString())) {
                if (localUser != null) {
                    localUser!!.isOnStage=false
                }
                rtcManager().setClientRole(2)
            }
        }
    }


    /**
     * The lock only covers posting the runnable; the view setup itself runs later on the UI
     * thread, outside the lock.
     */
    @Synchronized fun addRemoteVideo(uid: Int) {
        runOnUiThread {
            remoteVideoView = RtcEngine.CreateTextureView(applicationContext)
            forwardRemoteView(remoteVideoView)
            // The video view is square, using the board content width for both sides, and is
            // centred in rl_whiteboard.
            val lp = RelativeLayout.LayoutParams(applianceState.contentLayout.width, applianceState.contentLayout.width)
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            findViewById<RelativeLayout>(R.id.rl_whiteboard).addView(remoteVideoView, lp)
            rtmPresenter.setupRemoteVideo(VideoCanvas(remoteVideoView, VideoCanvas.RENDER_MODE_FIT, uid))
            rtmPresenter.setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_HIGH)
            rtmPresenter.setRemoteUserPriority(uid, Constants.USER_PRIORITY_HIGH)
        }
    }

    private fun handleAllStageMessage(content: String) {
        val message = Gson().fromJson(content, RtmChangeAllStageEntity::class.java)
        // Turning on auto stage drops the local client to audience (2). Turning it off marks the
        // local user as on stage without changing the RTC role.
        if (message.autoOnStage) {
            rtcManager().setClientRole(2)
        }
        if (localUser != null) {
            localUser!!.isOnStage=!message.autoOnStage
        }
    }


    /**
     * Uses the same five tool names as isDrawingToolName, but reads the board's current appliance.
     */
    private fun isDrawingToolSelected(): Boolean {
        return (applianceState.appliance == "pencil" || applianceState
                .appliance == "arrow"
                || applianceState.appliance == "straight" || applianceState
                .appliance == "rectangle"
                || applianceState.appliance == "ellipse")
    }
    override fun onValueChanged(value: Double) {
        applianceState.setMaxScale(value)
    }



    override fun onLocalVideoStats(stats: LocalVideoStats?) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            // Local stats are dropped until an encoder size has been recorded, because the logged
            // width and height come from videoDimensions, not from stats.
            if (videoDimensions == null || stats == null) {
                return@runOnUiThread
            }
            val holder = userViewMap[messageHelper.mUid]
            LogUtil.print("AGORA_LIVE", logTag, "onLocalVideoStats" +
                    " width:" + videoDimensions!!.width + ", height:" + videoDimensions!!.height + ", sentFrameRate:"
                    + stats.sentFrameRate)
            holder?.updateLocalStats(videoDimensions!!.width, videoDimensions!!.height, stats.sentFrameRate)
        }
    }

    fun updateVideoEncoderConfig() {
        // Resolution steps down as the gap between mapped and active users grows
        val diff = userViewMap.size - activeUsers.size
        // diff counts mapped views minus active users. 0 gives 160x90, 1 gives 848x480, 2 gives
        // 640x360, 3 to 6 give 484x240, 7 or more give 360x180; a negative diff also lands on
        // 484x240.
        val dimensions =
                if (diff == 0) VideoDimensions(160, 90) else if (diff == 1)
                    VideoDimensions(848, 480) else if (diff == 2) VideoDimensions(640, 360) else if (diff <= 6) VideoDimensions(
                        484, 240) else VideoDimensions(360, 180)
        // Only the dimensions vary; frame rate stays at 15 fps and orientation stays fixed
        // landscape on every call.
        rtcManager().setVideoEncoderConfiguration(VideoEncoderConfiguration(dimensions, VideoEncoderConfiguration.FRAME_RATE
                .FRAME_RATE_FPS_15, VideoEncoderConfiguration.COMPATIBLE_BITRATE, VideoEncoderConfiguration
                .ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE))
    }

    private fun isDrawingToolName(appliance: String?): Boolean {
        return (appliance == "pencil" || appliance == "arrow"
                || appliance == "straight" || appliance == "rectangle"
                || appliance == "ellipse")
    }

    override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            // Stats for a uid with no view holder are ignored.
            stats?.let {
            val holder = userViewMap[it.uid]
            holder?.let {
                LogUtil.print("AGORA_LIVE", logTag, "onLocalVideoStats width:"
                        + stats.width + ", height:" + stats.height + ", decoderOutputFrameRate:" + stats.decoderOutputFrameRate)
                holder.updateRemoteStats(stats.width, stats.height, stats.decoderOutputFrameRate)
                holder.updateDelay(stats.delay)
            }}
        }
    }

    private fun handleChangeStage(content: String) {
        LogUtil.print("AGORA_LIVE", logTag, "changeStage content:$content")
        val rtmChangeStage = Gson().fromJson(content, RtmChangeStage::class.java)
        // A change for another user is handed off. Only a change for the local uid alters the RTC
        // role and local flags.
        if (rtmChangeStage.uid != repository.mUid) {
            handleStageChange(rtmChangeStage)
        } else {
            rtcManager().setClientRole(rtmChangeStage.role)
            if (localUser != null) {
                localUser!!.isOnStage=rtmChangeStage.role == 1
            }
            if (rtmChangeStage.role == Constants.CLIENT_ROLE_BROADCASTER) {
                // Media and flags are forced only when mavatarAlwaysShow is set; otherwise only
                // the role and isOnStage change.
                if (appConfig != null && appConfig!!.roomConfigDTO != null && appConfig!!.roomConfigDTO!!.mavatarAlwaysShow) {
                    changeUserMedia(repository.mUid, false, true)
                    changeUserMedia(repository.mUid, false, false)
                    if (localUser != null) {
                        localUser!!.isClosedVideo=false
                    }
                    if (localUser != null) {
                        localUser!!.isMute=false
                    }
                    if (localUser != null && roomController != null) {
                        roomController!!.setRoomUser(localUser!!)
                    }
                }
            }
            if (rtmChangeStage.role == Constants.CLIENT_ROLE_AUDIENCE) {
                if (appConfig != null && appConfig!!.roomConfigDTO != null && appConfig!!.roomConfigDTO!!.mavatarAlwaysShow) {
                    changeUserMedia(repository.mUid, true, false)
                    if (localUser != null) {
                        localUser!!.isClosedVideo=false
                    }
                    if (localUser != null) {
                        localUser!!.isMute=true
                    }
                    if (localUser != null && roomController != null) {
                        roomController!!.setRoomUser(localUser!!)
                    }
                }
            }
            // The popup is refreshed on every local stage change, so it reflects the new isOnStage
            // even when the config branches above were skipped.
            if (localUser != null && roomController != null) {
                roomController!!.setRoomUser(localUser!!)
            }
        }
    }


}
