package com.evvelio.agoralivelib.room

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.KeepAppLifeService
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.common.widget.RedPointView
import com.evvelio.whiteboardlib.answersheet.AnswerSheetEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.PaperEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import app.core.rtm.listener.RtmListener
import app.rtc.events.RtmListenerAdapter
import app.core.live.model.VideoStatusData
import app.room.member.RoomGroupPopup
import app.liveroom.api.CenterSnapHelper
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.liveroom.api.VideoAdapter
import app.whiteboard.WhiteBoardFragment
import app.core.whiteboard.widget.panel.BoardPanel
import app.core.common.decoration.SpaceItemDecoration
import app.dialog.TipCallback
import app.core.common.network.NetworkCallbacks
import app.core.common.prefs.Prefs
import app.ui.ColorUtil
import java.util.Timer
import java.util.TimerTask

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(),
    RtmListener, ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener, BoardPanel.Listener, CustomSeekBarView.SeekListener,
    WhiteBoardFragment.WhiteBoardListener, Prefs.PrefsListener,
    TipCallback, ColorPicker.ValueListener, NetworkCallbacks.Listener, RoomCallback, RoomGroupPopup.Callback {


    /** 进房间初始信息 **/
    var joinRoomInfo: JoinRoomResEntity? = null
    var isLandscape: Boolean = false

    var discussGroupId: String? = null
    var classTimer: Timer? = null
    var exitListener: RtmListenerAdapter? = null
    var isDiscussing: Boolean? = null

    var userViewMap: HashMap<Int, VideoStatusData> = HashMap()
    var activeUsers: ArrayList<VideoStatusData> = ArrayList()
    private lateinit var paperList: ArrayList<PaperEntity>
    var adapter: VideoAdapter? = null
    var applianceState: WhiteBoardFragment = WhiteBoardFragment()
    private var itemSpacing = 0f
    var roomApi: RoomApi? = null
    var canManage = false

    private var layoutManager: LinearLayoutManager? = null
    private var videoAdapter: VideoAdapter? = null

    companion object

    override fun onLayoutReady() {
        eventBus.register(this)
        configProvider.setListener(exitListener)
        findViewById<RecyclerView>(R.id.rv_video_list).addItemDecoration(
            SpaceItemDecoration(
                this, 0, itemSpacing.toInt(),
                ColorUtil.getColor(this, R.color.color_2E3136)
            )
        )


        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_video_list).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.rv_video_list).layoutManager =
            layoutManager
        videoAdapter = VideoAdapter(R.layout.layout_video_item, activeUsers)
        videoAdapter?.setUseEmpty(true)
        findViewById<RecyclerView>(R.id.rv_video_list).adapter = videoAdapter
        (findViewById<RecyclerView>(R.id.rv_video_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        CenterSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_video_list))

        // A group id of "0" counts as no group. Only roomStatus 2 with a real group id joins the
        // group room; every other case gets management rights and builds the main room view.
        if (((joinRoomInfo?.roomStatus == 2 && joinRoomInfo?.groupId != null
                    && joinRoomInfo?.groupId != "0")) ) {
            appComponent.loginRtmChannel(repository.mUid, joinRoomInfo?.rtmChannelName, joinRoomInfo?.rtmToken)
            roomApi?.joinGroupRoom(joinRoomInfo?.groupId?.toLong())

        } else {
            canManage = true
            initRoomView()
        }

    }
    fun stopTimerAndLeave() {
        // Leaving stops the class clock, leaves the channel and turns off the local preview.
        findViewById<Chronometer>(R.id.cm_time).stop()
        appComponent.leaveChannel2(repository.mChannel)
        appComponent.setupPreview(false, null, repository.mUid)
    }


    fun scheduleDemotionCheck(delay: Long?) {
        // Any earlier timer is cancelled first, so only one demotion check is ever scheduled at a
        // time.
        if (classTimer != null) {
            classTimer?.cancel()
            classTimer?.purge()
            classTimer = null
        }
        classTimer = Timer()

        classTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Missing stats count as 0.0 CPU, and a missing config uses a 70.0 CPU limit.
                val cpuUsage = rtcStats?.cpuTotalUsage ?: 0.0
                val cpuLimit = appConfig?.demotionConfigDTO?.demotionCpu ?: 70.0
                // Below the CPU limit, a known network state under the configured limit shows no tip
                if (!(cpuUsage >= cpuLimit) && roleType >= 1) {
                    // The default network limit is 4. For example, with CPU at 50 (under 70),
                    // roleType 2 returns with no tip, while roleType 5 goes on to show it.
                    val networkLimit = appConfig?.demotionConfigDTO?.demotionNetwork?.toInt() ?: 4
                    if (roleType < networkLimit) {
                        return
                    }
                }

                // TimerTask runs on the timer's own thread, so the view change is posted to the UI
                // thread.
                runOnUiThread {
                    // The tip stays hidden while a discussion is in progress.
                    if (!isDiscussingState) {
                        findViewById<View>(R.id.il_tip).visibility = View.VISIBLE
                    }
                }
            }
        }, if (delay != null) delay else 1000 * 60L,
            if (delay != null) delay else 1000 * 60L)
    }


    override fun saveRoomState() {
        // The local user's own video view is taken down before the discussion state is saved.
        if (userViewMap.containsKey(repository.mUid)) {
            removeVideoView(repository.mUid)
        }
        // The management flag is stored as the discussing flag, together with the current group
        // id.
        isDiscussing = canManage
        discussGroupId = getGroupId()
    }

    @Synchronized
    fun removeVideoView(uid: Int) {
        runOnUiThread {
            // This work is queued on the UI thread and may run after the activity has begun
            // finishing, so it is skipped then.
            if (isFinishing) {
                return@runOnUiThread
            }
            val remoteVideoView = userViewMap[uid]
            updateWriteFlag(uid, false)
            activeUsers.remove(remoteVideoView)
            userViewMap.remove(uid)
            // Android views can have only one parent, so the video view is detached here to let it
            // be added to another container later.
            remoteVideoView?.mView?.let {
                if (it.parent!=null)
                    (it.parent as ViewGroup).removeView(remoteVideoView.mView)
            }
            videoAdapter?.notifyDataSetChanged()
            clean()
        }
    }

    /**
     * 提交答案
     */
    fun submitAnswerSheet(entity: BoardEntity) {
        val answer = ArrayList<Int>()
        for (paper in paperList) {
            if (paper.checked == true) {
                // Answers are sent 1-based: a paper with value 0 is submitted as 1. Only checked
                // == true counts, so a null flag is treated as unchecked, and with nothing checked
                // an empty answer list is sent.
                answer.add(paper.value + 1)
            }
        }
        val answerSheet = AnswerSheetEntity(answer)
        roomApi?.submitAnswer(entity,answerSheet)
    }
    /**
     *发布订阅用户视频
     *@param uid uid
     */
    fun subscribeUserVideo(uid: Int) {
        if (isFinishing) {
            return
        }
        // A uid already in the map is not fetched again, which avoids a second view for the same
        // user.
        if (userViewMap.containsKey(uid)) {
            return
        }
        roomApi?.fetchRoomUser(uid)
    }

    /**
     *按头像消息发布用户视频
     */
    @Synchronized
    fun onAvatarMessage(entity: RtmMessageAvatarEntity) {
        val uid: String? = entity.uid
        updateVideoView(uid!!.toInt(), true)
    }

    fun startKeepAliveService() {
        // From Android O, a service started from the background must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(Intent(this, KeepAppLifeService::class.java));
        else
            startService(Intent(this, KeepAppLifeService::class.java));
    }

    /*
     *
     *修改用户视频状态
     *@param uid uid
     *@param isVideo 是否发布视频流
     */
    fun updateVideoView(uid: Int, isVideo: Boolean) {
        runOnUiThread {
            val remoteVideoView = userViewMap[uid]
            remoteVideoView?.let { viewEntity ->
                if (visibleUsers.contains(viewEntity)) {
                    visibleUsers.remove(viewEntity)
                    updateVisibleList(visibleUsers)
                    videoListAdapter?.notifyDataSetChanged()
                    if (visibleUsers.size == 0) {
                        videoContainer?.visibility = View.GONE
                    }
                }
                // The view is detached from its current parent before it is handed on, because
                // adding a view that still has a parent throws.
                if (viewEntity.mView.parent != null) {
                    (viewEntity.mView.parent as ViewGroup).removeView(viewEntity.mView)
                }
                whiteBoardViewClick(viewEntity.mView)
                if (isVideo) {
                    // The contains check keeps a user from being listed twice in the video strip.
                    if (!activeUsers.contains(viewEntity)) {
                        addPendingUser(viewEntity)
                        videoAdapter?.notifyDataSetChanged()
                    }
                    // Publishing the local user's own video starts the class.
                    if (uid == messageHelper.mUid) {
                        classStart()
                    }

                    refreshVideoState(uid = uid)

                }
            }
        }
    }


    override fun onColorSelected(color: Int) {
        findViewById<RedPointView>(R.id.rv_color).setFillColor(color)
        applianceState.setStrokeColor(color)
    }

    /*
     *
     *创建接收视频的view
     *@param user 用户
     *@param view 视频画面
     */
    fun createVideoItemView(user: RoomUserEntity, view: TextureView): View {
        val layoutInflater = LayoutInflater.from(this)
        var backgroundView: View =
            layoutInflater.inflate(
                if (isLandscape) R.layout.video_view_container
                else R.layout.video_view_container_phone, null, false
            )
        layoutUserView(backgroundView)
        // A HOST is drawn from its own flags only. Other users pass through branches that also
        // test the room flags, but in every branch the video shows exactly when user.closedVideo
        // is false. With no join info, the inflated defaults stay.
        if (user.role == "HOST") {
            if (!user.closedVideo) {
                backgroundView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                backgroundView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
            } else {
                backgroundView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                backgroundView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
            }
            if (!user.mute) {
                backgroundView.findViewById<ImageView>(R.id.iv_audio)
                    .setImageResource(R.drawable.audio_icon)
            } else {
                backgroundView.findViewById<ImageView>(R.id.iv_audio)
                    .setImageResource(R.drawable.audio_close_icon)
            }
            backgroundView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.GONE

        } else {
            if (joinRoomInfo != null && joinRoomInfo?.closedVideo!! && user.closedVideo) {
                backgroundView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                backgroundView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
            } else if (joinRoomInfo != null && joinRoomInfo?.closedVideo!! && !user.closedVideo) {
                backgroundView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                backgroundView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
            } else if (joinRoomInfo != null && !joinRoomInfo?.closedVideo!! && user.closedVideo) {
                backgroundView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                backgroundView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
            } else if (joinRoomInfo != null && !joinRoomInfo?.closedVideo!! && !user.closedVideo) {
                backgroundView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                backgroundView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
            }


            // As with video, the icon follows user.mute in every branch, whatever the room-wide
            // mute flag is.
            if (joinRoomInfo != null && joinRoomInfo?.mute!! && user.mute) {
                backgroundView.findViewById<ImageView>(R.id.iv_audio)
                    .setImageResource(R.drawable.audio_close_icon)
            } else if (joinRoomInfo != null && joinRoomInfo?.mute!! && !user.mute) {
                backgroundView.findViewById<ImageView>(R.id.iv_audio)
                    .setImageResource(R.drawable.audio_icon)
            } else if (joinRoomInfo != null && !joinRoomInfo?.mute!! && user.mute) {
                backgroundView.findViewById<ImageView>(R.id.iv_audio)
                    .setImageResource(R.drawable.audio_close_icon)
            } else if (joinRoomInfo != null && !joinRoomInfo?.mute!! && !user.mute) {
                backgroundView.findViewById<ImageView>(R.id.iv_audio)
                    .setImageResource(R.drawable.audio_icon)
            }
            // Group badges appear only in room states 2 and 4, and only for a non-zero groupIndex.
            if ((joinRoomInfo?.roomStatus == 2 || joinRoomInfo?.roomStatus == 4)) {
                if (user.groupIndex == 0) {
                    backgroundView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.GONE
                } else {
                    backgroundView.findViewById<LinearLayout>(R.id.ll_group).visibility =
                        View.VISIBLE
                    backgroundView.findViewById<TextView>(R.id.tv_group).text =
                        user.groupIndex.toString()
                }
            } else {
                backgroundView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.GONE
            }
        }


        backgroundView.findViewById<TextView>(R.id.tv_name).text =
            user.name
        backgroundView.findViewById<ImageView>(R.id.iv_teacher).visibility =
            if (user.role == "HOST") View.VISIBLE else View.GONE
        // The lock icon shows only for a non-host user who has write permission.
        backgroundView.findViewById<ImageView>(R.id.iv_lock).visibility =
            if (!user.canWrite || user.role == "HOST") View.GONE else
                View.VISIBLE

        backgroundView.findViewById<TextView>(R.id.tv_reword).text =
            user.award.toString()
        backgroundView.findViewById<LinearLayout>(R.id.ll_reword).visibility =
            if (user.role == "HOST") View.GONE else
                View.VISIBLE


        backgroundView.findViewById<FrameLayout>(R.id.rl_video).removeAllViews()
        // The TextureView may still sit in an earlier item view. It must be removed from there
        // before it can be added to this container.
        var inParent = if (view.parent != null) {
            (view.parent as? ViewGroup)
        } else {
            null
        }
        if (inParent != null) {
            inParent.removeView(view)
        }
        backgroundView.findViewById<FrameLayout>(R.id.rl_video).addView(view)
        // The relayout is posted so it runs after the new view is attached.
        backgroundView.post { backgroundView.requestLayout() }


        return backgroundView
    }



}
