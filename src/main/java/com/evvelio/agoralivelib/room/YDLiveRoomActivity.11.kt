package com.evvelio.agoralivelib.room

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.common.widget.RedPointView
import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.dueeeke.videoplayer.player.VideoView
import com.google.gson.Gson
import app.core.board.base.BoardManager
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.dialog.ApplianceDialog
import app.whiteboard.dialog.ColorPickerDialog
import app.whiteboard.dialog.LongTouchDialog
import app.whiteboard.dialog.SettingPopup
import app.dialog.TipDialog
import app.core.common.network.NetworkMonitor
import app.prefs.AppPrefs
import app.prefs.LogUploader
import app.prefs.LogUtil
import app.core.common.util.PrefsObserver
import app.prefs.StringUtils
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.room.member.NetworkStatusDialog
import app.core.liveroom.dialog.NoticeDialog
import app.core.liveroom.dialog.RoomWaitDialog
import app.core.liveroom.model.ActiveUser
import app.rtc.events.RtcEventCallback
import app.rtc.events.RtmListenerAdapter
import app.store.EventBusHolder
import app.ui.ColorUtil
import app.ui.DimenUtils
import app.core.ui.util.StatusBarUtils
import java.nio.charset.Charset
import java.util.TreeMap

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(), RtcEventCallback,
    ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener, SettingPopup.Listener, CustomSeekBarView.SeekListener,
    WhiteBoardFragment.ValueListener, PrefsObserver.PrefsChangeListener, TipDialog.Callback,
    ColorPicker.ColorChangeListener, NetworkMonitor.Listener, RoomCallback, NoticeDialog.Listener {

    var joinRoomInfo: JoinRoomResEntity? = null
    var isLandscape = false
    var playerView: VideoView<*>? = null
    var cacheCloseStatus = false
    var boardListener: RoomApi? = null
    var canManage = false
    var localUser: RoomUserEntity? = null
    var audioManager: AudioManager? = null
    var logTag: String? = null
    var rtmChannelNames = HashMap<Int, String>()
    var rtmTokens = HashMap<Int, String>()
    var densityHeight = 0f
    var itemSpacing = 0f
    var progress = 0f
    var videoAreaWidth = 0f

    companion object

    var currentPageTag: String? = null
    var activeUsers = ArrayList<ActiveUser>()
    var userViewMap = HashMap<Int, ActiveUser>()
    var leftPanel: ApplianceDialog? = null
    var boardHelper: ColorPickerDialog? = null
    var applianceState = WhiteBoardFragment()
    var chatPanel: LongTouchDialog? = null
    var roomController: SettingPopup? = null
    var dialogShowing = false
    var answerSheetHelper: NetworkStatusDialog? = null
    var roomWaitDialog: RoomWaitDialog? = null
    var boardManager: BoardManager? = null

    var exitDialog: TipDialog? = null
    var exitListener: RtmListenerAdapter? = null

    /**
     * Rebuilds activeUsers from a copy of the current list with newUser added and oldUser removed.
     * Either argument may be null, which skips that step, and remove() drops only the first equal
     * entry. The lock is the activity itself, the same monitor that refreshPenColor holds.
     */
    fun reorderUsers(newUser: ActiveUser?, oldUser: ActiveUser?) {
        synchronized(this) {
            // 复制一份当前列表
            val userList: MutableList<ActiveUser> = ArrayList(activeUsers)
            if (null != newUser) {
                userList.add(newUser)
            }

            if (null != oldUser) {
                userList.remove(oldUser)
            }

            if (null != joinRoomInfo && joinRoomInfo?.roomStatus == 2
                && null != joinRoomInfo && joinRoomInfo?.roomStatus == 4) {
                // TreeMap keeps groups sorted by ascending group index, so the leftover groups are
                // appended in index order. Order inside a group follows its HashMap and is not
                // defined.
                val groupSection = TreeMap<Int, HashMap<Int, ActiveUser>>()
                val noGroupSection = ArrayList<ActiveUser>()

                var ownerUser: ActiveUser? = null
                var theirGroupIndex: Int? = null
                // This is set only when the local user is both known in userViewMap and still in
                // the rebuilt list.
                if (userViewMap.containsKey(repository.mUid) && userList.contains(userViewMap[repository.mUid])) {
                    theirGroupIndex = userViewMap[repository.mUid]!!.mGroupIndex
                }

                // 重新设置一下列表顺序
                activeUsers.clear()

                // 遍历列表中的用户
                for (user in userList) {
                    if (user.mRoomUserInfo.role == "HOST") {
                        // 老师放到老师栏
                        ownerUser = user
                    } else if (user.mGroupIndex == 0) {
                        // 组别为0的用户直接放到列表
                        noGroupSection.add(user)
                    } else {
                        // 剩下的用户按组别放入分组
                        if (groupSection.containsKey(user.mGroupIndex)) {
                            groupSection[user.mGroupIndex]?.put(user.mUid, user)
                        } else {
                            groupSection[user.mGroupIndex] = hashMapOf(user.mUid to user)
                        }
                    }
                }

                // 放置老师
                if (null != ownerUser) {
                    activeUsers.add(ownerUser!!)
                }

                // 自己所在的组放在老师之后，自己排在组内第一位
                if (groupSection.containsKey(theirGroupIndex)) {
                    val group = groupSection[theirGroupIndex]!!
                    // Expects the local user's entry in this group to be keyed by their own uid.
                    // The !! throws if it is absent.
                    activeUsers.add(group[repository.mUid]!!)

                    // Removed before addAll so the local user is not added a second time.
                    group.remove(repository.mUid)

                    activeUsers.addAll(group.values.toMutableList())

                    // Dropped here so the loop below does not append this group again.
                    groupSection.remove(theirGroupIndex)
                }

                // 放置剩余的分组
                for (entry in groupSection) {
                    activeUsers.addAll(entry.value.values.toMutableList())
                }
                // 组别为0的放置到列表最后
                activeUsers.addAll(noGroupSection)
            } else {
                /**
                 *  老师放在第一位，自己放在老师之后，其他用户按原顺序排列
                 */
                activeUsers.clear()
                // Host always ends up first and the local user right after it. Everyone else keeps
                // their relative order. Example: [A, me, HOST, B] gives [A], then [me, A], then
                // [HOST, me, A], then [HOST, me, A, B].
                for (user in userList) {
                    if (user.mRoomUserInfo.role == "HOST") {
                        activeUsers.add(0, user)
                    } else if (user.mRoomUserInfo.id == repository.mUid.toString()) {
                        if (activeUsers.isEmpty()) {
                            activeUsers.add(user)
                        } else {
                            if (activeUsers[0].mRoomUserInfo.role == "HOST") {
                                activeUsers.add(1, user)
                            } else {
                                activeUsers.add(0, user)
                            }
                        }

                    } else {
                        activeUsers.add(user)
                    }
                }
            }
        }
    }

    override fun onBoardAnswerChanged(
        boardEntity: BoardEntity,
        answerInfoEntity: AnswerInfoEntity?
    ) {
        // A non-null answer is handled on the UI thread and skips setCurrentBoard. Nothing is
        // posted once the activity is destroyed.
        if (answerInfoEntity != null) {
            if (isDestroyed) return
            runOnUiThread(AnswerCheckRunnable(answerInfoEntity, this, answerInfoEntity, boardEntity))
            return
        }
        setCurrentBoard(boardEntity)
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        // Only this reason code is logged. Every other change is ignored.
        if (reason == 4) {
            LogUtil.record("AGORA_LIVE", logTag, "onConnectionStateChanged: reason:${reason} state:${state}")
        }
    }

    fun clearUserViews() {
        // Runs on the UI thread because it detaches views and notifies adapters.
        runOnUiThread(Runnable {
            for (entry in stageUserMap) {
                if (stageUsers.contains(entry.value)) {
                    stageUsers.remove(entry.value)
                    if (stageUsers.size == 0) {
                        stageRecyclerView?.visibility = View.GONE
                    }
                }

                // A View that still has a parent cannot be added to another ViewGroup, so it is
                // detached first.
                if (entry.value.mView.parent != null) {
                    (entry.value.mView.parent as ViewGroup).removeView(entry.value.mView)
                    entry.value.mView.invalidate()
                }
            }

            // The maps are cleared after the loop instead of during it, because the loop iterates
            // stageUserMap.
            stageUserMap.clear()
            stageItems.clear()
            stageUsers.clear()
            videoAdapter?.notifyDataSetChanged()
            stageAdapter?.notifyDataSetChanged()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUploader.prepare()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        EventBusHolder.registerSafely(this)
        // Large screens and tablets get the landscape layout, and every panel below is built with
        // the same flag.
        isLandscape =
            StringUtils.isLargeScreen(this) || StringUtils.isTabletDevice()
        setContentView(if (isLandscape) R.layout.activity_live_room else R.layout.activity_live_room_phone)
        StatusBarUtils.setColor(this, 0)
        joinRoomInfo = intent.getParcelableExtra("room_info")
        // Throws if the intent lacks room_info or its RTM fields are null. Slot 0 holds the room's
        // own channel and token.
        rtmChannelNames[0] = joinRoomInfo?.rtmChannelName!!
        rtmTokens[0] = joinRoomInfo?.rtmToken!!
        if (joinRoomInfo?.role == "ASSISTANT_TEACHER") {
            dialogShowing = true
        }

        boardListener = RoomApi(joinRoomInfo, this)

        applianceState.setAssistantMode(dialogShowing)
        // The key joins class code and uid, so the flag is kept per user per class.
        cacheCloseStatus =
            AppPrefs.getBoolean("cache_close_status${joinRoomInfo?.classCode}${repository.mUid}", false)
        applianceState.setCallback(this)

        val opt = TipDialog.newInstance(getString(R.string.wb_sure_to_loginout))
        opt.setCallback(this)
        exitDialog = opt
        exitListener = RtmEventListener()
        // 白版工具面板初始

        val appliance = ApplianceDialog(this, isLandscape)
        appliance.setListener(this)
        leftPanel = appliance
        boardHelper = ColorPickerDialog(this, isLandscape)
        boardHelper?.setColorListener(this)
        boardHelper?.setSeekListener(this)
        boardHelper?.setPickerListener(this)
        chatPanel = LongTouchDialog(this, isLandscape)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val option = SettingPopup(
            this,
            supportFragmentManager,
            audioManager!!,
            isLandscape,
            canManage,
            localUser?.groupId,
        )
        option.setListener(this)
        roomController = option
        roomController?.setRoomInfo(joinRoomInfo)
        answerSheetHelper = NetworkStatusDialog(this)
        initFragments()
        bindToolbarListeners()

        // 计算RecyclerView Item大小及间隔
        densityHeight = DimenUtils.dp2px(this, if (isLandscape) 80f else 60f)
        progress = DimenUtils.dp2px(this, if (isLandscape) 120f else 90f)
        val itemCount = 6
        val recyclerPadding = DimenUtils.dp2px(this, 20f) * 2
        // Leftover width is split over 6 gaps between 7 items after 2×20dp of padding. Example:
        // 1000px width, 120px items and 40px padding give (1000 − 840 − 40) / 6 = 20px.
        itemSpacing = (videoAreaWidth - progress * 7 - recyclerPadding) / itemCount
        val imgView = findViewById<View>(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit)
        imgView.isEnabled = false

        startKeepAliveService()

        playerView = VideoView(this)
        // AssetManager.openFd only works for assets stored uncompressed in the APK.
        val afd = assets.openFd("reward-music.mp3")
        playerView?.setAssetFileDescriptor(afd)

        loadRoomConfig()
        NetworkMonitor.register(this)
        NetworkMonitor.addListener(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back never finishes directly here. It opens the exit confirmation and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog?.U(supportFragmentManager, "YDCustomDialog")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun layoutUserView(view: View) {
        // The item, its video container and the default image all share one size, progress ×
        // densityHeight.
        var params = RelativeLayout.LayoutParams(progress.toInt(), densityHeight.toInt())
        val childParams =
            RelativeLayout.LayoutParams(progress.toInt(), densityHeight.toInt())
        view.layoutParams = params
        val rlVideo: FrameLayout = view.findViewById(R.id.rl_video)
        rlVideo.layoutParams = childParams
        val childDefault: ImageView = view.findViewById(R.id.iv_default)
        childDefault.layoutParams = RelativeLayout.LayoutParams(childParams.width, childParams.height)
        // Invalidates 200ms later, after the new layout params have been applied.
        view.postDelayed(
            ViewInvalidateRunnable(
                view
            ), 200L
        )
    }

    fun broadcastHandUp(handUp: Boolean) {
        val entity =
            RtmHandsEntity(repository.mUid.toString(), localUser?.name, handUp)
        val message = Gson().toJson(entity)
        // Everyone sends the basic message using canManage as the flag. Non-managers also send a
        // second message that carries their group id and name, with the flag set to true.
        configProvider.sendMessage("broadcast-handup-state", message.toByteArray(Charset.forName("UTF-8")), canManage)

        if (!canManage) {
            val entity2 = RtmHands2Entity(
                repository.mUid.toString(),
                localUser?.name,
                handUp,
                localUser?.groupId,
                localUser?.groupName
            )
            val message2 = Gson().toJson(entity2)
            configProvider.sendMessage("broadcast-handup-state", message2.toByteArray(Charset.forName("UTF-8")), true)
        }

        // The local hand-up display is driven by the first, group-less message.
        showHandsUp(message)
        boardListener?.setHandUp(handUp)
    }

    fun updateGroupLabel(handUp: Boolean, user: ActiveUser) {
        // On the managing side, a group number appears only while the hand is up and the user is
        // grouped and is not the group's host.
        if (canManage) {
            // 管理端：已分组且不是老师时显示组号
            if (handUp) {
                if (user.mGroupIndex == 0 || user.mGroupRole == "HOST") {
                    user.mView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.GONE
                } else {
                    user.mView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.VISIBLE
                    val tv = user.mView.findViewById<TextView>(R.id.tv_group)
                    tv.text = user.mGroupIndex.toString()
                }
            } else {
                user.mView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.GONE
            }
        } else {
            // 非管理端：组长显示组长标签
            if (user.mGroupRole == "GROUP_LEADER") {
                user.mView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.VISIBLE
                val tv = user.mView.findViewById<TextView>(R.id.tv_group)
                tv.text = user.mView.context.getString(R.string.group_leader)
            } else {
                user.mView.findViewById<LinearLayout>(R.id.ll_group).visibility = View.GONE
            }
        }
    }

    override fun onRoomInfoUpdated(joinRoomResEntity: JoinRoomResEntity) {
        // Updates arriving while the activity is finishing are dropped.
        if (isFinishing) {
            return
        }
        joinRoomInfo = joinRoomResEntity
        // The incoming entity is set to status 4 and management is granted before initRoomView, so
        // the view is built in that state.
        joinRoomResEntity.roomStatus = 4
        canManage = true
        initRoomView()
        roomWaitDialog?.dismiss()
    }

    /**
     * Shares the activity monitor with reorderUsers.
     */
    @Synchronized
    fun refreshPenColor(toolName: String) {
        // An empty tool name leaves the current color untouched.
        if (toolName.isEmpty()) {
            return
        }
        val penColor =
            AppPrefs.getInt(if (isDrawingToolName(toolName)) "pen_color" else "text_color" + repository.mUid.toString(), 0)
        // A stored 0 counts as no saved color, so the default red is used. A fully transparent
        // color cannot be kept for that reason.
        if (penColor != 0) {
            findViewById<RedPointView>(R.id.rv_color).setFillColor(penColor)
            applianceState.setPenColor(penColor)
        } else {
            findViewById<RedPointView>(R.id.rv_color).setFillColor(ColorUtil.getColor(this, R.color.color_fc3a3f))
            applianceState.setPenColor(ColorUtil.getColor(this, R.color.color_fc3a3f))
        }
    }

    private inner class ViewInvalidateRunnable(var mView: View) : Runnable {
        override fun run() {
            mView.invalidate()
        }
    }
}
