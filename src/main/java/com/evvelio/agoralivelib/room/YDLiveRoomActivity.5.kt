package com.evvelio.agoralivelib.room

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.board.manager.BoardManager
import app.core.board.manager.callback.BoardStateListener
import app.core.board.widget.tool.ToolPanel
import app.core.common.account.store.UserManager
import app.core.common.event.listener.RoomEventListener
import app.core.common.network.NetworkMonitor
import app.core.common.room.RoomStarter
import app.core.common.util.CountDownHelper
import app.prefs.LogUtil
import app.prefs.StringUtils
import app.core.live.panel.LivePanel
import app.core.live.screen.ScreenShareController
import app.core.live.screen.ScreenShareListener
import app.core.live.user.UserView
import app.core.rtc.handler.RtcEventHandler
import app.core.rtc.handler.RtcEventListener
import app.core.ui.stack.ActivityRegistry
import app.ui.ColorUtil
import app.core.ui.util.DensityUtil
import app.ui.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.KeepAppLifeService
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.entity.PaperEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.dueeeke.videoplayer.player.VideoView
import com.google.gson.Gson
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import io.agora.rtc.IRtcEngineEventHandler
import java.util.Timer

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(), RtcEventListener, ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener, ToolPanel.Listener, CustomSeekBarView.SeekListener,
    BoardStateListener, CountDownHelper.Listener, RoomEventListener, ColorPicker.ColorChangeListener,
    NetworkMonitor.Listener, ScreenShareListener, LivePanel.Listener {

    private val logTag: String = YDLiveRoomActivity::class.java.simpleName

    private var joinRoomInfo: JoinRoomResEntity? = null
    private var localUser: RoomUserEntity? = null
    private var avatarContainer: RecyclerView? = null

    private  var isLandscape : Boolean = false

    private var playerView: VideoView<Any>? = null

    companion object{
        /**
         * Maps option index 0–7 to letters A–H. Other indices have no letter.
         */
        private val LETTERS_BY_INDEX = HashMap<Int, String>()

        init {
            LETTERS_BY_INDEX[0] = "A"
            LETTERS_BY_INDEX[1] = "B"
            LETTERS_BY_INDEX[2] = "C"
            LETTERS_BY_INDEX[3] = "D"
            LETTERS_BY_INDEX[4] = "E"
            LETTERS_BY_INDEX[5] = "F"
            LETTERS_BY_INDEX[6] = "G"
            LETTERS_BY_INDEX[7] = "H"
        }

    }

    override  fun onLeaveChannel() {
        LogUtil.log("AGORA_LIVE", logTag, "onConnectionLost")
        ToastUtils.show(getString(R.string.live_connect_lost))
    }

    private var classTimer: Timer? = null

    private var layoutManager: LinearLayoutManager? = null
    private var screenShareController: ScreenShareController? = null
    private val activeUsers = java.util.ArrayList<UserView>()
    private val userViewMap = java.util.HashMap<Int, UserView>()
    private var applianceState = BoardManager()

    private var hiddenVideoList: ArrayList<UserView>? = null

    /**
     * @param animation 动画素材
     * @param list      获奖的人员信息
     */
    fun showAwardAnimation(animation: SVGAVideoEntity, list: ArrayList<String>) {
        // The visible range is read once, so every id in the list is tested against the same
        // range, and RootViewRemoveListener gets that same snapshot.
        val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager?.findLastVisibleItemPosition()
        if (playerView?.currentPlayState == 5) {
            playerView?.u(true)
        } else {
            playerView?.C()
        }
        for (item in list) {
            // A non-numeric id throws NumberFormatException.
            val userId = item.toInt()
            val athlete = userViewMap[userId]
            val onScreenIndex = activeUsers.indexOf(athlete)
            if (athlete != null) {
                // A duplicated id in the list adds one award per occurrence.
                athlete.mRoomUserInfo.award = athlete.mRoomUserInfo.award + 1
                val tvReword = athlete.mView.findViewById<TextView>(R.id.tv_reword)
                tvReword.text = athlete.mRoomUserInfo.award.toString()
                val onScreen: Boolean
                // HOST users get the award count but never the flying animation.
                if (athlete.mRoomUserInfo?.role != "HOST") {
                    onScreen = (firstVisibleItem!! <= onScreenIndex
                            && onScreenIndex <= lastVisibleItem!!)
                    // The animation plays for tiles inside the visible range captured at entry,
                    // and also for users missing from activeUsers (index -1). Scrolled-off tiles
                    // only get their counter bumped.
                    if (onScreen || !activeUsers.contains(athlete)) {
                            val svg = SVGAImageView(this)
                            val svgLayoutParams =
                                RelativeLayout.LayoutParams(DensityUtil.dp2px(this, 150f), DensityUtil.dp2px(this, 150f))
                            svgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            findViewById<RelativeLayout>(R.id.rl_root).addView(svg, svgLayoutParams)
                            svg.setVideoItem(animation)
                            svg.loops = 1
                            svg.stepToFrame(0, true)
                            svg.f()
                            val height = athlete.mView.measuredHeight.toFloat()
                            val width = athlete.mView.measuredWidth.toFloat()
                            val position = IntArray(2)
                            athlete.mView.getLocationOnScreen(position)
                            val x = position[0]

                            val y = position[1]
                            // The svg starts centred in rl_root, so each translation is the tile's
                            // screen position minus half of densityWidth or densityHeight. For
                            // example, in landscape a tile at x=600 with width 200 and
                            // densityWidth 1920 gives 600 + 100 - 960 = -260. Portrait uses the
                            // tile's left edge plus itemSpacing instead of its centre.
                            val translationAnimation = ObjectAnimator.ofPropertyValuesHolder(
                                svg,
                                PropertyValuesHolder.ofFloat(
                                    "translationX",
                                    if (isLandscape) x.toFloat() + width / 2 - densityWidth / 2 else x.toFloat() - densityWidth / 2 + itemSpacing
                                ),
                                PropertyValuesHolder.ofFloat(
                                    "translationY",
                                    y.toFloat() + height / 2 - densityHeight / 2 + itemSpacing / 2
                                ),
                                PropertyValuesHolder.ofFloat("scaleX", .2f),
                                PropertyValuesHolder.ofFloat("scaleY", .2f)
                            ).setDuration(800)
                            // The svg plays in the centre for 2500 ms, then shrinks to 0.2 while
                            // flying to the tile over 800 ms, ending at 3300 ms.
                            translationAnimation.startDelay = 2500
                            translationAnimation.start()
                            // This starts at 3500 ms and keeps the same X. It only drops the extra
                            // itemSpacing / 2 from Y, so the shrunken svg settles on the tile's
                            // vertical centre.
                            val finalTranslationAnimation = ObjectAnimator.ofPropertyValuesHolder(
                                svg,
                                PropertyValuesHolder.ofFloat(
                                    "translationX"
                                    , if (isLandscape) x.toFloat() + width / 2 - densityWidth / 2 else x.toFloat() - densityWidth / 2 + itemSpacing
                                ),
                                PropertyValuesHolder.ofFloat(
                                    "translationY",
                                    y.toFloat() + height / 2 - densityHeight / 2
                                )
                            ).setDuration(800)
                            finalTranslationAnimation.startDelay = 3500
                            finalTranslationAnimation.start()
                            svg.setCallback(
                                RootViewRemoveListener(
                                    svg,
                                    onScreenIndex,
                                    athlete,
                                    this,
                                    firstVisibleItem,
                                    lastVisibleItem,
                                    animation
                                )
                            )
                    }
                }
            }
        }
    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int) {
        LogUtil.log(
            "AGORA_LIVE", logTag, "onUserOffline "
                    + (uid and 0xffffffffL.toInt()) + " " + state
        )
        // Uids strictly between 1000000000 and 2000000000 are handled as the screen-share stream.
        // All other uids are regular remote users.
        if (uid > 1000000000 && uid < 2000000000) {
            demotionEndTime = System.currentTimeMillis()
            onScreenShareOffline()
        } else {
            removeRemoteUser(uid)
        }
    }

    private var currentPageTag:String? = null
    /**
     * Rebuilds currentPageTag from scratch on every call by joining the letters of checked items
     * in list order. For example, checked values 0 and 2 give "AC". paperList must be set before
     * calling.
     */
    fun updateSubmitButton() {

        currentPageTag = ""
        var isSubmit = false
        for (datum in paperList!!) {
            if( datum.checked == true){
                    val value = LETTERS_BY_INDEX[datum.value]
                    // A checked item with an unmapped value adds no letter but still enables
                    // submit.
                    if (value != null) {
                        currentPageTag += value
                    }
            }
            if (datum.checked == true){
                isSubmit = true
            }
        }
        findViewById<View>(R.id.il_answer_sheet).findViewById<View>(R.id.ll_submit).isEnabled =
            isSubmit

        if(isSubmit){
            findViewById<View>(R.id.il_answer_sheet).findViewById<View>(R.id.ll_submit).setBackgroundResource(R.drawable.shape_submit_bottom_bg_94a0ff)
        }else{
            findViewById<View>(R.id.il_answer_sheet).findViewById<View>(R.id.ll_submit).setBackgroundResource(R.drawable.shape_submit_bottom_bg)
        }

    }

    private var paperList: ArrayList<PaperEntity>? = null

    fun showAwardToast(list: ArrayList<String>, stageUsersInfos: ArrayList<DownStageUsersInfo>?) {
        val toast = TextView(this)
        toast.setTextColor(ColorUtil.getColor(this, R.color.white))
        toast.textSize = 10f
        toast.setPadding(
            DensityUtil.dp2px(this, 13f),
            DensityUtil.dp2px(this, 4f),
            DensityUtil.dp2px(this, 13f),
            DensityUtil.dp2px(this, 4f)
        )
        toast.setBackgroundResource(R.drawable.shape_award_bg)
        toast.maxWidth = DensityUtil.dp2px(this, 200f)
        val usernames = ArrayList<String?>()
        val userIds = ArrayList<String?>()
        for (item in list) {
            if (userViewMap.containsKey(item.toInt())) {
                val userView = userViewMap[item.toInt()]
                usernames.add(userView?.mRoomUserInfo?.name)
            }
        }

        if (stageUsersInfos != null){
            for (stageUsers in stageUsersInfos) {
                // userIds is only filled here, so it removes duplicates among stage users alone.
                // Names already added from list are not checked against it.
                if (!userIds.contains(stageUsers.uid)){
                    usernames.add(stageUsers.username)
                    userIds.add(stageUsers.uid)
                }
            }
        }
        // ArrayList.toString gives "[a, b]", and dropping the first and last characters leaves "a,
        // b". An empty list yields "".
        var shortName = usernames.toString() //名字
            .subSequence(1, usernames.toString().length - 1)


        val s = getString(R.string.live_get_award_str)
        // Names of 13 characters or more are cut to 13 and suffixed. For example, "Alice, Bob,
        // Carol" (17) becomes "Alice, Bob, C...".
        if (shortName.length >= 13) {
            shortName = shortName.subSequence(0, 13).toString() + "..."
        }

        toast.text = String.format(s, shortName)

        val toastLayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        // Puts the toast's bottom edge 85dp below the vertical middle. For example, with
        // densityHeight 1080 and 85dp = 255px, the margin is 285.
        toastLayoutParams.bottomMargin =
            (densityHeight / 2 - DensityUtil.dp2px(this, 85f)).toInt()
        toastLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        toastLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        findViewById<RelativeLayout>(R.id.rl_root).addView(toast, toastLayoutParams)
        // The toast is removed from rl_root after 2500 ms.
        findViewById<RelativeLayout>(R.id.rl_root).postDelayed({
            toast.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_root).removeView(toast)
        }, 2500)
    }

    private var densityWidth = 0f
    private var densityHeight = 0f
    private var itemSpacing = 0f

    override fun onRemoteVideoStats(ratio: Float) {
        // Scales the ratio to a percentage, so 0.42 becomes 42.
        applianceState.setProgress(ratio * 100)
    }

    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?) {
        // The stats arrive off the UI thread. Views are skipped once the activity is finishing,
        // and uids without a tile are ignored.
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            if (stats != null) {
                val userView = userViewMap[stats.uid]
                if (userView != null) {
                    LogUtil.log("AGORA_LIVE", logTag,
                        "onRemoteAudioStats networkTransportDelay:"
                                + stats.networkTransportDelay
                                + ", jitterBufferDelay:"
                                + stats.jitterBufferDelay
                                + ", audioLossRate:"
                                + stats.audioLossRate
                                + ", quality:"
                                + stats.quality
                    )
                    userView.updateAudioDelay(
                        stats.networkTransportDelay,
                        stats.jitterBufferDelay
                    )
                    userView.updateAudioQuality(stats.audioLossRate, stats.quality)
                }
            }
        }
    }

    fun showDelayTip(extraValue: String) {
        // Malformed JSON makes Gson throw.
        val rtmDelayEntity = Gson().fromJson(extraValue, RtmDelayEntity::class.java)
        val text = String.format(getString(R.string.live_delay_class_time), rtmDelayEntity.delayMinute)
        ToastUtils.show(text)
    }

    fun showHandsUp(extraValue: String) {
        val rtmHandsEntity = Gson().fromJson(extraValue, RtmHandsEntity::class.java)
        val userView = userViewMap[rtmHandsEntity.userId.toInt()]
        var iv_handsup:ImageView? = null
        // For an unknown user iv_handsup stays null, and the visibility changes below do nothing.
        if (userView != null && userView.mView != null){
            iv_handsup = userView.mView.findViewById<ImageView?>(R.id.iv_handsup)
        }
        if (!rtmHandsEntity.isUp) {
            iv_handsup?.visibility = View.GONE
        } else {
            iv_handsup?.visibility = View.VISIBLE
            // The rotation swings back and forth with shrinking amplitude down to 0 while the icon
            // scales from 1.5 back to 1 over 3 seconds.
            val animation = ObjectAnimator.ofPropertyValuesHolder(
                iv_handsup,
                PropertyValuesHolder.ofFloat("Rotation", 50f, -50f, 30f, -30f, 20f, -20f, 10f, -10f, 0f),
                PropertyValuesHolder.ofFloat("ScaleX", 1.5f, 1.0f),
                PropertyValuesHolder.ofFloat("ScaleY", 1.5f, 1.0f)
            )
            animation.duration = 3000
            animation.interpolator = AccelerateInterpolator()
            animation.start()
        }
    }

    override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo?>?, totalVolume: Int) {

        val usernames = ArrayList<String?>()
        if (speakers != null) {
            for (item in speakers) {
                // A uid of 0 in Agora volume reports is the local user, who is listed first.
                if (item!!.uid == 0) {
                    usernames.add(0, getString(R.string.live_me))
                }
                for (athlete in activeUsers) {
                    if (athlete.mUid == item.uid  ) {
                        usernames.add(athlete.mRoomUserInfo?.name)
                    }
                }
            }
        }
        // With no recognised speakers, the current label is left untouched.
        if (usernames.isEmpty()) {
            return
        }
        runOnUiThread {
            findViewById<TextView>(R.id.tv_speaker_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_speaker_name).text =
                String.format(
                    getString(R.string.live_speaker_tip),
                    usernames.toString().subSequence(1, usernames.toString().length - 1)
                )
            // Each call posts its own hide, so an older post can hide a newer label before its
            // 2000 ms are up.
            findViewById<TextView>(R.id.tv_speaker_name).postDelayed({
                findViewById<TextView>(R.id.tv_speaker_name).visibility = View.GONE
            }, 2000)
        }
    }


    private var countDownTimer: CountDownHelper<YDLiveRoomActivity>? = null

    private var exitListener: RtcEventHandler?=null

    fun restartCountDown() {
        // The previous helper is cancelled first so two countdowns never run at once.
        countDownTimer?.cancel()
        countDownTimer =
            CountDownHelper(5000, 1000, this)
        countDownTimer?.start()
    }

    override fun initView() {
        // purge drops the cancelled tasks from the timer queue.
        classTimer?.let {
            it.cancel()
            it.purge()
        }
        playerView?.t()

        this@YDLiveRoomActivity.stopService(Intent(this@YDLiveRoomActivity, KeepAppLifeService::class.java))
        ActivityRegistry.remove(this@YDLiveRoomActivity)

        activeUsers.clear()
        userViewMap.clear()

        applianceState.release()
        controller.removeCallback(this)

        configProvider.removeEventHandler(exitListener)

        releaseRoom()
        NetworkMonitor.unregister(this)

    }

    private var demotionEndTime = 0L

    fun showStudentEnterOrLeaveTip(extraValue: String) {
        val enityt = Gson().fromJson(extraValue, PeoEntity::class.java)
        // 自己不需要显示
        if (enityt.obj.uid == getRoomConfig().mUid.toString()) return
        // Any type other than "join" is shown as a leave.
        if (enityt.type == "join") {
            ToastUtils.show(String.format(getString(R.string.live_student_enter_room), enityt.obj.username))
        } else {
            ToastUtils.show(String.format(getString(R.string.live_student_leave), enityt.obj.username))
        }


    }

    override fun initView2() {
        val uid =
            UserManager.getInstance()?.getUser()?.id
        // Without a logged-in user id the activity closes before the room starts. A non-numeric id
        // makes toInt throw.
        if (!StringUtils.isEmpty(uid)) {
            getRoomConfig().mUid = UserManager.getInstance()?.getUser()?.id?.toInt() ?: 0
            getRoomConfig().mUserName =
                UserManager.getInstance()?.getUser()?.realName
        } else {
            finish()
            return
        }

        RoomStarter.start(this)
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onUserJoined uid:" + uid + " elapsed:" + elapsed)
        // A share stream is attached only once joinRoomInfo exists; before that it is ignored. A
        // demotionEndTime of -1 marks a share as active, and onRemoteVideoStateChanged later
        // overwrites it with the end time.
        if (uid > 1000000000 && uid < 2000000000) {
            if (joinRoomInfo != null) {
                demotionEndTime = -1L
                screenShareController?.attachUser(uid)
            }
        } else {
            addRemoteUser(uid)
        }
    }
}
