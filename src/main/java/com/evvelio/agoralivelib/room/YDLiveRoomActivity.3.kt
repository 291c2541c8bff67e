package com.evvelio.agoralivelib.room

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.commonlib.entity.RoomInfoEntity
import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.gson.Gson
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

import app.dialog.TipDialog
import app.lib.common.net.NetworkMonitor
import app.prefs.DateUtils
import app.prefs.LogUtil
import app.lib.common.util.PrefsUtil
import app.callback2.ResultCallback2
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.room.member.CountdownDialog
import app.room.member.RoomGroupPopup
import app.rtc.events.RtcEventCallback
import app.ui.DimenUtils
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.dialog.ColorPickerDialog
import app.whiteboard.dialog.LongTouchDialog
import app.whiteboard.dialog.SettingPopup

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(), RtcEventCallback,
    ApplianceToolsView.ApplianceListener, ColorView.ColorSelectListener,
    SettingPopup.Listener, CustomSeekBarView.SeekListener, WhiteBoardFragment.WhiteBoardListener,
    PrefsUtil.PrefsCallback, TipDialog.TipCallback, ColorPicker.ValueListener, NetworkMonitor.NetworkCallback, RoomCallback, RoomGroupPopup.Callback {
    private var joinRoomInfo: JoinRoomResEntity? = null
    private var mainGroupInfo: MainGroupInfoEntity? = null
    private var isDiscussing: Boolean? = null
    private var discussGroupId: String? = null
    private var longTouchDialog: LongTouchDialog? = null
    private var settingPopup: SettingPopup? = null
    private var cachedTag: String? = null
    private var colorPickerDialog: ColorPickerDialog? = null
    private var adapterHelper: RoomGroupPopup? = null
    private var colorPresenter: CountdownDialog? = null
    private var mCameraEnable = false
    private var isLandscape = false
    private var boardListener: RoomApi? = null
    private var boardState = WhiteBoardFragment()

    private var canManage = false
    private var logTag = YDLiveRoomActivity::class.java.simpleName

    /**
     * Keyed by slot. Joining the main room writes slot 1.
     */
    private var rtmChannelNames = HashMap<Int, String>()
    private var rtmTokens = HashMap<Int, String>()

    private var stateFlag = false
    private var dialogShowing: Boolean = false

    companion object {
        /**
         * Must be assigned before any answer result is shown. Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var LETTERS_BY_INDEX: HashMap<Int, String>
    }

    override fun onAnswerReceived(entity: AnswerInfoEntity?) {
        entity?.let {
            // The destroyed check is made when the answer arrives. The view update is posted to
            // the UI thread because views may only be changed there.
            if (!isDestroyed) {
                runOnUiThread { showAnswerResult(it) }
            }
        }
    }

    override fun onJoinRoomSuccess(joinRoomResEntity: JoinRoomResEntity) {
        LogUtil.log("AGORA_LIVE", logTag, "getRoomUserInfo:${joinRoomResEntity.id}")
        // Skip the refresh once the activity is destroyed, so no views are touched afterwards.
        if (isDestroyed) {
            return
        }

        refreshRoomInfo(joinRoomResEntity)
    }

    private fun updateHandsUp(up: Boolean) {
        (findCachedViewById(R.id.ll_handsup) as LinearLayout).isEnabled = !up
        (findCachedViewById(R.id.ll_handsup) as LinearLayout).setBackgroundResource(if (up) R.drawable.shape_circle_r20_7685fr else R.drawable.shape_circle_r20_282a2d)
        (findCachedViewById(R.id.iv_hands) as ImageView).visibility = if (up) View.GONE else View.VISIBLE
        (findCachedViewById(R.id.tv_count) as TextView).visibility = if (up) View.VISIBLE else View.GONE
        (findCachedViewById(R.id.tv_count) as TextView).text = "5"
    }

    private fun playSvgaAnimation(videoItem: SVGAVideoEntity) {
        val svgaView = SVGAImageView(this)
        val params = RelativeLayout.LayoutParams(DimenUtils.dpToPx(this@YDLiveRoomActivity, 150F), DimenUtils.dpToPx(this@YDLiveRoomActivity, 150F))
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        (findCachedViewById(R.id.rl_root) as RelativeLayout).addView(svgaView, params)
        svgaView.videoItem = videoItem
        // Plays once. The view is taken out of rl_root only in the callback below, which the
        // animation library invokes.
        svgaView.loops = 1
        svgaView.stepToFrame(0, true)
        svgaView.f()

        val anim_X = PropertyValuesHolder.ofFloat("scaleX", 0.2f);
        val anim_y = PropertyValuesHolder.ofFloat("scaleY", 0.2f);
        // The shrink to 20% begins 2.5 s after start and lasts 2.8 s, so it ends 5.3 s in.
        val animator = ObjectAnimator.ofPropertyValuesHolder(svgaView, anim_X, anim_y).setDuration(2800);
        animator.startDelay = 2500
        animator.start()

        svgaView.callback = object : SVGACallback {
            override fun onPause() {}
            override fun onStep(frame: Int, percentage: Double) {}
            override fun c() {}
            override fun a() {
                (findCachedViewById(R.id.rl_root) as RelativeLayout).removeView(svgaView)
            }

        }
    }

    override fun onRoomJoined(joinRoomResEntity: JoinRoomResEntity) {
        if (isFinishing) {
            return
        }
        // Every fresh join starts without manage rights, and the room is marked started and
        // running (status 2) locally whatever the server sent.
        canManage = false
        joinRoomInfo = joinRoomResEntity
        joinRoomInfo?.start = true
        joinRoomInfo?.roomStatus = 2

        initRoomView()
        // Both values are required on join. A null channel name or token throws here, after
        // initRoomView has already run.
        rtmChannelNames[1] = joinRoomInfo?.rtmChannelName!!
        rtmTokens[1] = joinRoomInfo?.rtmToken!!

        // While dialogShowing is set, the group popup replaces the countdown popup, and it appears
        // only once group info has been loaded.
        if (dialogShowing) {
            if (mainGroupInfo != null) {
                showOperatePopup()
            }
        } else {
            showTimerPopup(joinRoomInfo?.name, joinRoomInfo?.timerMode, joinRoomInfo?.expectEndTimestamp)
        }

        boardListener?.fetchRoomUser(messageHelper.mUid)
    }

    override fun onRoomReloaded(joinRoomResEntity: JoinRoomResEntity) {
        joinRoomInfo = joinRoomResEntity

        // Without a real group the running room is only handled here while dialogShowing is set
        if (joinRoomInfo?.roomStatus == 2 &&
                (joinRoomInfo?.groupId != null && joinRoomInfo?.groupId != "0" || dialogShowing)) {
            // Discussion takes priority over the group match check. Only true counts, so null is
            // treated as not discussing.
            if (isDiscussing == true) {
                val changeEntity = GroupChangeEntity("discuss-start")
                handleGroupMessage(Gson().toJson(changeEntity))
                return
            }

            // The group rejoin happens only when the reloaded group matches discussGroupId. Any
            // other group falls through to the discuss-start handling below.
            if (joinRoomInfo?.groupId == discussGroupId) {
                boardListener?.joinGroupRoom(joinRoomInfo?.groupId!!.toLong(), object : ResultCallback2<JoinRoomResEntity> {
                    override fun onSuccess(result: JoinRoomResEntity) {
                        forwardJoinRoomInfo(this@YDLiveRoomActivity, joinRoomInfo!!)
                        boardListener?.fetchGroupInfo(object : ResultCallback2<MainGroupInfoEntity> {
                            override fun onSuccess(result: MainGroupInfoEntity) {
                                boardListener?.fetchRoomUser(messageHelper.mUid)
                            }
                        })
                    }
                })
                if (!dialogShowing) {
                    val connect = NoticeUserConnect(messageHelper.mUid)
                    val Json = Gson().toJson(connect)
                    rtcManager.sendNotice("notify-user-connect", Json.toByteArray(), false)
                }
                return
            }

            val changeEntity = GroupChangeEntity("discuss-start")
            handleGroupMessage(Gson().toJson(changeEntity))
            return
        }

        // Reached when the room is not running, or when it has no real group and no dialog is
        // showing.
        if (isDiscussing == true) {
            boardListener!!.fetchRoom()
            boardListener?.fetchGroupInfo(object : ResultCallback2<MainGroupInfoEntity> {
                override fun onSuccess(result: MainGroupInfoEntity) {
                    boardListener?.fetchRoomUser(messageHelper.mUid)
                }
            })

            if (!dialogShowing) {
                val connect = NoticeUserConnect(messageHelper.mUid)
                val Json = Gson().toJson(connect)
                rtcManager.sendNotice("notify-user-connect", Json.toByteArray(), true)
            } else {
                // With the dialog up and the room no longer running, the group popup is closed.
                if (joinRoomInfo?.roomStatus != 2) {
                    adapterHelper?.dismiss()
                }
            }
        } else {
            // When not discussing, group info is reloaded and a discuss-pause notice is forwarded
            // only after that load succeeds.
            boardListener?.fetchGroupInfo(object : ResultCallback2<MainGroupInfoEntity> {
                override fun onSuccess(result: MainGroupInfoEntity) {
                    val changeEntity = GroupChangeEntity("discuss-pause")
                    forwardRoomNotice(this@YDLiveRoomActivity, Gson().toJson(changeEntity))
                }
            })
        }
    }

    private fun updateRoomTabs() {
        boardState.setDiscussionName(messageHelper.mUserName)
        q1().i().run { l(boardState);i() }
        q1().i().run {
            b(R.id.rl_whiteboard, boardState)
            q(boardState)
            i()
        }
    }

    override fun onFirstRemoteVideoFrame(uid: Int, elapsed: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onLocalVideoStateChanged localVideoState:$uid" + " error:$elapsed")
    }

    override fun onQaReset() {
        runOnUiThread {
            findCachedViewById(R.id.il_answer_sheet).visibility = View.GONE
        }
    }

    private fun showTimerPopup(name: String?, timerMode: Int?, expectEndTimestamp: Long?) {
        // Dismissing first keeps a single countdown popup on screen.
        colorPresenter?.dismiss()
        colorPresenter = CountdownDialog(this, name, timerMode, expectEndTimestamp)
        colorPresenter?.showAligned((findCachedViewById(R.id.rl_whiteboard) as RelativeLayout), 4, 3, DimenUtils.dpToPx(this, 25F), 0, false)
        colorPresenter?.isOutsideTouchable = false
        colorPresenter?.isFocusable = false
    }

    override fun onRoomConnected() {
        updateWhiteboardSize()
        restoreWindows()
        // forwardUserLeave runs 300 ms after the whiteboard resize and window restore, while
        // camera enabling happens at once.
        uiHandler.postDelayed({ forwardUserLeave(this@YDLiveRoomActivity) }, 300L)
        mCameraEnable = true
    }

    private fun showOperatePopup() {
        adapterHelper?.dismiss()
        // When no room has been picked, the joined room id is passed instead.
        adapterHelper = RoomGroupPopup(this, isLandscape, mainGroupInfo, cachedTag
                ?: joinRoomInfo?.id, joinRoomInfo?.timerMode, joinRoomInfo?.expectEndTimestamp, this)
        adapterHelper?.isOutsideTouchable = false
        adapterHelper?.isFocusable = false
        adapterHelper?.showAnchored((findCachedViewById(R.id.rl_whiteboard) as RelativeLayout), 0, 3, false)
    }

    override fun onNetworkTypeChanged(networkType: Int, uid: Int, width: Int, height: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onFirstRemoteVideoDecoded uid:$networkType" + ", width:" + uid + ", height:" + width)
    }

    private fun showAnswerResult(data: AnswerInfoEntity) {
        // Each answer is a 1-based option number, so 1 reads key 0 and 3 reads key 2 of
        // LETTERS_BY_INDEX. A null studentAnswer gives an empty string, and a key with no entry
        // appends the text "null".
        val answer = data.studentAnswer?.fold("") { acc, o -> acc + LETTERS_BY_INDEX[o.toInt() - 1] } ?: ""
        val time = (data.costTime ?: 0).toLong()

        // Worked example: costTime 3,725,000 ms gives hour 1, minute 2, second 5, shown below as
        // "01:02:05". A missing costTime counts as 0, shown as "00:00:00".
        val hour = (time / (60 * 60 * 1000)).toInt()  //毫秒换成小时
        val minute = ((time - hour * 60 * 60 * 1000) / (60 * 1000)).toInt()  //毫秒换成分钟
        val second = ((time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000).toInt()  //换成秒

        // Each field is zero-padded to two digits only. Hours of 100 or more print in full.
        val timeText = "${if (hour < 10) "0$hour" else "$hour"}:${if (minute < 10) "0$minute" else "$minute"}:${if (second < 10) "0$second" else "$second"}"

        (findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time)).stop()
        (findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_list)).visibility = View.GONE
        (findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit)).visibility = View.GONE
        (findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_my_answer)).visibility = View.VISIBLE
        (findCachedViewById(R.id.il_answer_sheet).findViewById<TextView>(R.id.tv_my_answer)).text = answer
        (findCachedViewById(R.id.il_answer_sheet).findViewById<TextView>(R.id.tv_cost_time)).text = DateUtils.formatDuration((data.costTime?.toLong() ?: 0L) / 1000)
        (findCachedViewById(R.id.il_answer_sheet).findViewById<TextView>(R.id.tv_leave_time)).text = timeText
    }

    override fun onRoomSelected(roomInfo: RoomInfoEntity) {
        // Stored before switching so that showOperatePopup uses the picked room id instead of the
        // joined room id.
        cachedTag = roomInfo.roomId
        if (roomInfo.isMain) {
            // Without manage rights, the current group is left first and the next room is joined
            // only in the success callback. If leaving fails, no room is joined and the group id
            // is kept.
            if (!canManage) {
                boardListener?.leaveGroup(object : ResultCallback2<Void> {
                    override fun onSuccess(result: Void?) {
                        val entity = joinRoomInfo
                        if (entity != null) {
                            boardListener?.joinRoom(entity.classCode, entity.name)
                        }
                        // The group id is cleared even when no join info exists and no room is
                        // joined.
                        worker().config().setGroupId(null)
                    }
                })
            } else {
                joinRoomInfo?.let {
                    boardListener?.joinRoom(it.classCode, it.name)
                }
                worker().config().setGroupId(null)
            }
        } else {
            if (!canManage) {
                boardListener?.leaveGroup(object : ResultCallback2<Void> {
                    override fun onSuccess(result: Void?) {
                        // roomId must be numeric, or toLong throws inside the callback.
                        boardListener?.joinGroupRoom(roomInfo.roomId.toLong())
                    }
                })
            } else {
                boardListener?.joinGroupRoom(roomInfo.roomId.toLong())
            }
        }
    }
}
