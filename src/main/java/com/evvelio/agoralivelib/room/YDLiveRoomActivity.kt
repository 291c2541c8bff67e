/*
 * Runs a live class screen that joins an Agora RTC channel, an RTM message channel and a
 * whiteboard, and keeps a strip of user video tiles in step with all three. Engine and room
 * callbacks arrive through the RtcEventCallback and RoomCallback overrides, while RTM channel
 * messages are mapped to EVENT_* codes in RtmEventListener and handled on the main thread by
 * RtmHandler, which calls the handle* methods. userViewMap owns one VideoItem tile per uid;
 * activeUsers is the ordered part shown in the horizontal strip and hiddenVideoList the part laid
 * out in a grid over the whiteboard, and reorderUsers, updateVideoView, moveToVideoArea and
 * removeAllAvatars move tiles between them. joinRoomInfo, canManage and isAssistant steer most
 * branches: canManage is true when the main room view is built and false after a group room join,
 * and joinRoomInfo.roomStatus moves between TEACHING, DISCUSSING and GROUPED. Answer sheets,
 * hands-up, award animations and a timed CPU and network check run alongside.
 */
package com.evvelio.agoralivelib.room

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Rect
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.DateUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evvelio.agoralivelib.R
import com.evvelio.common.KeepAppLifeService
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.common.widget.RedPointView
import com.evvelio.commonlib.entity.RoomInfoEntity
import com.evvelio.whiteboardlib.answersheet.AnswerSheetEntity
import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.PaperEntity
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
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import xyz.doikki.videoplayer.player.VideoView
import app.callback.SuccessCallback
import app.core.AppConfigHolder
import app.core.AppContext
import app.core.common.decoration.SpaceItemDecoration
import app.core.video.item.VideoItem
import app.dialog.TipDialog
import app.event.LogoutEvent
import app.liveroom.api.CenterSnapHelper
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.liveroom.api.VideoAdapter
import app.network.NetworkMonitor
import app.prefs.AppPrefs
import app.core.common.util.CountDownHelper
import app.prefs.LogUploader
import app.prefs.LogUtil
import app.prefs.StringUtils
import app.room.member.CountdownDialog
import app.room.member.NetworkStatusDialog
import app.room.member.RoomGroupPopup
import app.room.member.RoomMemberPopup
import app.rtc.events.RtcEventCallback
import app.rtc.events.RtmListenerAdapter
import app.store.EventBusHolder
import app.ui.BarUtils
import app.ui.ColorUtil
import app.ui.DimenUtils
import app.ui.ToastUtils
import app.user.UserSession
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.answer.AnswerAdapter
import app.whiteboard.dialog.ApplianceDialog
import app.whiteboard.dialog.ColorPickerDialog
import app.whiteboard.dialog.LongTouchDialog
import app.whiteboard.dialog.SettingPopup
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.IRtcEngineEventHandler.LocalVideoStats
import io.agora.rtc.IRtcEngineEventHandler.RemoteVideoStats
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import kotlinx.android.synthetic.main.activity_yd_live_room.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask
import java.util.TreeMap

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity() , RtcEventCallback, ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener, SettingPopup.Listener, CustomSeekBarView.SeekListener,
    WhiteBoardFragment.WhiteBoardListener, CountDownHelper.Listener,
    TipDialog.TipCallback, ColorPicker.ValueListener,
    NetworkMonitor.Listener, RoomCallback, RoomGroupPopup.Callback {

    // 主线程handler
    private val uiHandler: RtmHandler
    /**
     * Letters of the currently checked answer options. updateSubmitButton rebuilds it from
     * paperList on every toggle, and showAnswerSheetResult shows it as the user's own answer after
     * a submit.
     */
    private var checkedLetters: String? = null
    /**
     * Slot 0 holds the RTM channel name from the launch intent (set in onCreate) and slot 1 the
     * group room's channel (set in onRoomJoined). onMessageReceived compares each incoming channel
     * id with slot 0 when canManage is false.
     */
    var rtmChannelNames = HashMap<Int, String>()
    /**
     * Filled with the same slots as rtmChannelNames: 0 from the launch intent in onCreate, 1 from
     * the group room in onRoomJoined.
     */
    var rtmTokens = HashMap<Int, String>()
    /**
     * Message texts that still get through from channel slot 0 while canManage is false;
     * onMessageReceived returns early only when the text is not in this array, so "group-message"
     * and "broadcast-class-delay" are handled there and every other text from that channel is
     * dropped.
     */
    private var ignoredEvents = arrayOf(GROUP_MESSAGE,BROADCAST_CLASS_DELAY)
    companion object {
        // Message type strings. RtmEventListener.onMessageReceived, handleMediaMessage,
        // handleGroupMessage and others compare against the same strings written as literals, so a
        // value changed here has to be changed at those literals too.
        const val UPDATE_QA_LIST = "update-qa-list"
        const val CHANGE_AUDIO = "changeAudio"
        const val CHANGE_VIDEO = "changeVideo"
        const val AUDIENCE = "AUDIENCE"
        const val GROUP_LEADER = "GROUP_LEADER"
        const val CHANGE_AUDIO_VIDEO = "change-audio-video"
        const val CHANGE_AVATAR_VIDEO = "change-avatar-video"
        // Role value that tile layout, reorderUsers, onShow and refreshRoomInfo compare against as
        // the literal "HOST".
        const val HOSTER_ROLE = "HOST"
        // 小组讨论开始
        const val GROUP_DISCUSS_START = "discuss-start"
        // 小组讨论暂停
        const val GROUP_DISCUSS_PAUSE = "discuss-pause"
        // 主讲人设置
        const val CHANGE_STAGE_ACTION = "change-stage-action"
        // 小组主讲人设置
        const val CHANGE_GROUP_STAGE_ACTION = "change-stage-group"
        // 所有学生上下台
        const val CHANGE_ALL_STAGE_ACTION = "change-all-stage-action"

        // Type value handleAuthorityMessage requires before it grants or removes whiteboard
        // writing; messages of any other type are ignored there.
        const val TOGGLE_AUTHORITY = "toggleAuthority"

        //涂鸦全部删除
        const val REMOVE_ALL = "removeAll"

        // handleAvatarMessage sends this type to moveToVideoArea, which moves a tile into the grid
        // over the whiteboard or onto it as a free window.
        const val TO_VIDEO_AREA = "toVideoArea"
        //视频拖动和缩放
        const val TO_DRAG_AND_RESIZE = "toDragAndResize"
        // Message text that onMessageReceived maps to EVENT_BAN, whose payload
        // handleAuthorityMessage reads.
        const val CHANGE_BAN = "change-ban"

        // onCreate sets isAssistant when the intent's room role equals this string.
        const val ASSISTANT_TEACHER = "ASSISTANT_TEACHER"

        // 设置奖品
        const val CHANGE_REWARD = "change-reward"

        // 移除学生
        const val REMOVE_STUDENT = "removeStudent"

        // Mapped to EVENT_SHARE_SCREEN_CLOSE, which removes the shared video view from the
        // whiteboard.
        const val SHARE_SCREEN_CLOSE = "share-screen-close"
        // PeoEntity type for entering; showStudentEnterOrLeaveTip shows the enter text only for
        // this value and the leave text for anything else.
        const val JOIN = "join"
        // PeoEntity type sent by handleLeaveMessage when the local user leaves without a message.
        const val LEAVE = "leave"
        // handleAvatarMessage sends this type to onAvatarMessage, which puts the tile back into
        // the strip.
        const val TO_DELETE = "toDelete"

        // 开始上课广播
        const val BROADCAST_CLASS_START = "broadcast-class-start"
        // 延时上课广播
        const val BROADCAST_CLASS_DELAY = "broadcast-class-delay"
        // 举手或者放弃
        const val BROADCAST_HANDUP_STATE = "broadcast-handup-state"
        // 小组模式消息
        const val GROUP_MESSAGE = "group-message"
        // 小组操作常量
        const val GROUP_CREATE = "create"
        // In handleGroupMessage this type returns the room to TEACHING, clears mainGroupInfo and
        // hides the group labels.
        const val GROUP_DELETE = "delete"
        // In handleGroupMessage this type refetches the room and switches the member popup into
        // group mode, the same as GROUP_CREATE.
        const val GROUP_EDIT = "edit"
        // 人员进出广播
        const val PEO_IN_OUT = "peo-in-out"
        // 本人断开重连通知
        const val NOTIFY_USER_CONNECT = "notify-user-connect"
        // 教学
        const val TEACHING = 1
        // 讨论
        const val DISCUSSING = 2
        // 分组
        const val GROUPED = 4

        // 以下为回调的事件

        // 收到人员进入离开事件
        const val EVENT_PEO_IN_OUT = 10
        // RtmHandler acts on this event only for an assistant, refetching the answer overview for
        // currentBoard.
        const val EVENT_QA_LIST = 11
        // 主讲人事件
        const val EVENT_CHANGE_STAGE_ACTION = 12

        // 小组模式主讲人事件
        const val EVENT_CHANGE_GROUP_STAGE_ACTION = 16

        // Handled by handleAllStageMessage, which changes the local role and onStage flag for all
        // students at once.
        const val EVENT_CHANGE_ALL_STAGE_ACTION = 13
        // 本人断开重连通知
        const val EVENT_NOTIFY_USER_CONNECT = 14
        // 收到小组模式消息
        const val EVENT_GROUP_MESSAGE = 15

        // 收到主音视频开关事件
        const val EVENT_AUDIO_VIDEO = 1
        // Handled by removeWhiteboardView; the payload is not read.
        const val EVENT_SHARE_SCREEN_CLOSE = 6
        // 收到设置个人音视频事件
        const val EVENT_AVATAR_VIDEO = 3
        // 收到禁止聊天事件
        const val EVENT_BAN = 2
        // 收到设置奖励事件
        const val EVENT_REWARD = 4
        // 收到删除学生事件
        const val EVENT_REMOVE_STUDENT = 5
        // 收到上课广播事件
        const val EVENT_BROADCAST_CLASS_START = 8
        // 收到延时上课事件
        const val EVENT_DELAY_CLASS_TIME = 9
        // 举手状态事件
        const val EVENT_BROADCAST_HANDUP_STATE = 7

        // Option index 0–7 to letters A–H. updateSubmitButton looks up datum.value directly, while
        // both showAnswerResult overloads subtract 1 first because submitAnswerSheet sends value +
        // 1. An index outside 0–7 gives null: updateSubmitButton skips it, but string
        // concatenation in showAnswerResult adds the text "null".
        val LETTERS_BY_INDEX: HashMap<Int,String>

        // Filled once when the companion is initialized; the map is shared by every instance of
        // the activity.
        init {
            val map = HashMap<Int, String>()
            map.put(0, "A")
            map.put(1, "B")
            map.put(2, "C")
            map.put(3, "D")
            map.put(4, "E")
            map.put(5, "F")
            map.put(6, "G")
            map.put(7, "H")
            LETTERS_BY_INDEX = map
        }
    }

    /**
     * Set to 160×90 only in initRoomView when canManage is true. While it is null,
     * onLocalVideoStats returns before updating the local tile, and the tile shows this configured
     * size rather than a measured one.
     */
    private var videoDimensions: VideoEncoderConfiguration.VideoDimensions?=null
    /**
     * Latest group layout from onMainGroupChanged. addUserView and addUserVideo search it for a
     * tile's group when the user entity's groupIndex is 0, and handleGroupMessage "delete" clears
     * it.
     */
    var mainGroupInfo : MainGroupInfoEntity?=null
    /**
     * Set from canManage in onGroupLeft. onRoomReloaded reads a true value to replay a
     * discuss-start or to refetch room and group info; null and false take the other branches.
     */
    var isDiscussing : Boolean ?= null
    private var applianceDialog : ApplianceDialog ?= null
    /**
     * Group id passed to onGroupLeft. onRoomReloaded rejoins that group room directly only when
     * joinRoomInfo.groupId still equals it.
     */
    var discussGroupId : String ?= null
    private var colorDialog : ColorPickerDialog ?=null
    /**
     * Null until a room is picked in the group popup; showGroupPopup falls back to joinRoomInfo.id
     * while it is null.
     */
    var selectedRoomId : String ?= null
    /**
     * Shown when the hands-up button is clicked and dismissed in onClose after the hand is
     * lowered.
     */
    private var holdToSpeakTip : LongTouchDialog ?= null
    /**
     * Most recent member popup; onCheckMembers replaces it on each open and handleGroupMessage
     * switches it in and out of group mode.
     */
    var memberPopup : RoomMemberPopup ?= null
    /**
     * Created by showGroupPopup, which dismisses the previous one first, so at most one is shown.
     * onMainGroupChanged reopens it only when it is null or not showing.
     */
    var groupPopup : RoomGroupPopup ?= null
    /**
     * Opened from the network icon and filled from rtcStats at that moment.
     */
    private var networkStatusDialog : NetworkStatusDialog ?= null
    /**
     * Replaced on every showTimerPopup call; the old one is dismissed first so two timer popups
     * never stack.
     */
    var countdownDialog : CountdownDialog ?= null
    /**
     * Created in onCreate and shown by the back key and by onLeave. onConfirm runs
     * handleLeaveMessage(null) and then dismisses it; onCancel only dismisses it.
     */
    var exitDialog : TipDialog?=null
    /**
     * An RtmEventListener created in onCreate, set on rtmManager in onLayoutReady and removed in
     * releaseResources.
     */
    var rtmListener : RtmListenerAdapter?= null
    /**
     * View for the remote stream that addRemoteVideo places over the whiteboard. A non-null value
     * stops onLayoutChanged from adding another, and removeWhiteboardView detaches it and sets it
     * back to null.
     */
    private var shareVideoView: TextureView ?= null
    /**
     * Recreated by restartCountDown with 5000 ms total and 1000 ms ticks after every hands-up; the
     * previous helper is cancelled first.
     */
    private var countDownTimer: CountDownHelper<YDLiveRoomActivity>? = null
    var audioManager : AudioManager ?= null
    /**
     * Latest stats from onRtcStats, written on the UI thread. The demotion timer thread reads
     * cpuTotalUsage from it, using 0.0 while it is null, and the network dialog is filled from it.
     */
    private var rtcStats : IRtcEngineEventHandler.RtcStats?= null
    /**
     * Size of the whiteboard area fitted to joinRoomInfo.scale, set by updateWhiteboardSize and
     * initAvatarGrid. layoutVideoViews divides it into grid cells, so cells have zero size until
     * one of those two has run.
     */
    var whiteboardWidth = 0
    var whiteboardHeight = 0
    /**
     * Guards initAvatarGrid so the grid RecyclerView is created and added over the whiteboard only
     * once, on the first moveToVideoArea with isDraggable false.
     */
    var avatarGridCreated = false
    /**
     * Set in onRoomConnected. Until then onRecordingTypeReceived only records shareUid, and
     * onLayoutChanged adds the stored uid's video later.
     */
    var isBoardConnected: Boolean = false
    /**
     * -1 means no stored uid. onRecordingTypeReceived records a uid here before the board
     * connects, and onLayoutChanged adds its video once the value is above 0 and no shared view
     * exists.
     */
    private var shareUid: Int = -1
    /**
     * Set from the screen height in the init block. Award animations subtract half of it from a
     * tile's x position to get the horizontal move from the root centre.
     */
    var densityWidth: Float = 0f
    /**
     * Set from the screen width in the init block and replaced in onCreate by the tile height, 80
     * dp in landscape and 60 dp otherwise. layoutUserView uses it as tile height, and the award
     * animation and award label subtract half of it.
     */
    var densityHeight: Float = 0f
    /**
     * Starts at 10 dp in the init block and is recomputed in onCreate; the strip's item decoration
     * in onLayoutReady and the award animation offsets read whichever value it holds then.
     */
    var itemSpacing: Float = 0f
    /**
     * Tile width, 120 dp in landscape and 90 dp otherwise, set in onCreate; layoutUserView gives
     * every strip tile this width.
     */
    var itemWidth = 0f
    var touchStartY: Float = 0f
    /**
     * Board of the active answer sheet. setCurrentBoard compares its competitionId to skip a
     * repeated board, onJoinChannelSuccess refetches the student's answers for it, and
     * EVENT_QA_LIST refreshes its overview for an assistant.
     */
    private var currentBoard: BoardEntity?=null
    // 试卷列表
    private var paperList: ArrayList<PaperEntity> = ArrayList()
    /**
     * Plays the reward-music.mp3 asset set up in onCreate. showAwardAnimation replays it when the
     * last play has completed and starts it otherwise; releaseResources releases it.
     */
    var rewardPlayer: VideoView? = null
    /**
     * Picture shown inside waitingLayout while the class has not started.
     */
    var waitingImage : ImageView?=null
    /**
     * Timer for the repeating CPU and network check. Its task runs on the timer's own thread and
     * reaches views only through runOnUiThread; scheduleDemotionCheck cancels any earlier timer
     * before making a new one.
     */
    var demotionTimer: Timer?=null

    /**
     * True once the user chooses to close other students' video from the tip, and restored per
     * class code and uid from preferences in onCreate. It is passed to onShow after most tile
     * changes and keeps the demotion tip from showing again.
     */
    private var othersVideoClosed = false

    /**
     * Touch position inside the answer sheet at ACTION_DOWN; each ACTION_MOVE offsets the sheet by
     * the distance from this point.
     */
    private var dragX = 0f
    private var dragY = 0f
    /**
     * Horizontal layout manager of the strip, created in onLayoutReady. showAwardAnimation reads
     * its visible range, and for a non-host tile the !! there throws if this is still null.
     */
    var layoutManager: LinearLayoutManager?=null

    /**
     * Smaller of the tx and rx quality values reported for uid 0 by onNetworkQuality; the demotion
     * check compares it with the configured network limit, default 4.
     */
    private var lastNetworkQuality: Int = 1
    /**
     * -1 while a share stream is active (set in onUserJoined), otherwise the wall-clock time in ms
     * at which it went offline. onRecordingTypeReceived stops adding remote video once a positive
     * end time has passed.
     */
    var shareEndTime: Long = -1
    /**
     * Read per class code and uid from preferences in initRoomView, default true, and decides
     * whether the strip container ll_video is visible.
     */
    var isSeatShown: Boolean = true


    /**
     * Built in onCreate from the intent's room with this activity as its callback; room, group,
     * user and answer requests go through it.
     */
    private var roomApi: RoomApi? = null

    /**
     * isRoomReady has no initializer and is set only in the init block below. Kotlin needs that
     * assignment before any use.
     */
    var canManage = false
    /**
     * onRtmLogout sets it to false and back to true 2000 ms later; while it is false
     * onMessageReceived drops every channel message.
     */
    private var isRoomReady: Boolean
    private var stateFlag = false
    private var scaleFactor: Float = 0f
    var groupStarted: Boolean = false
    private var currentIndex = 0
    var videoAreaWidth = 0f
    /**
     * Set by a click or long click on the hands-up button and cleared on ACTION_UP, together with
     * activeFlag for the click case.
     */
    private var enabledFlag = false
    private var activeFlag = false
    // 本地缓存的视图
    private var cachedViews: HashMap<Int, View>? = null

    /**
     * Current room. It is read from the intent in onCreate and replaced by each join, reload and
     * refresh result. roomStatus is changed in place to TEACHING, DISCUSSING or GROUPED, and its
     * mute and closedVideo flags are the room-wide switches combined with each user's own flags.
     */
    @JvmField
    var joinRoomInfo: JoinRoomResEntity? = null

    /**
     * 房间控制
     */
    @JvmField
    var settingPopup: SettingPopup? = null

    /**
     * True when the intent's role is ASSISTANT_TEACHER. An assistant gets a read-only board, the
     * member button instead of hands-up, answer overviews instead of personal answers, and sends
     * no join or leave notices.
     */
    @JvmField
    var isAssistant = false

    /**
     * 本地信息
     */
    @JvmField
    var localUser: RoomUserEntity? = null

    /**
     * Flexbox grid that initAvatarGrid places over the whiteboard; it shows hiddenVideoList and is
     * hidden again whenever that list becomes empty.
     */
    @JvmField
    var avatarContainer: RecyclerView? = null
    /**
     * Adapter of avatarContainer over hiddenVideoList, assigned inside initAvatarGrid. It stays
     * null until the grid exists, so the notify calls on it do nothing before then.
     */
    @JvmField
    var adapter: VideoAdapter? = null
    /**
     * Recreated by initAnswerSheet for each new board over paperList; item clicks toggle options
     * and refresh the submit button.
     */
    @JvmField
    var answerAdapter: AnswerAdapter? = null

    /**
     * True on large screens or tablets (decided in onCreate); picks layouts, tile sizes, popup
     * anchors and the award animation offsets.
     */
    @JvmField
    var isLandscape = false

    /**
     * Full-size cover added over the whiteboard by initRoomView while the class has not started;
     * startClass and the assistant path hide it.
     */
    @JvmField
    var waitingLayout: RelativeLayout? = null
    /**
     * Set by loadRoomConfig from AppConfigHolder. While it is null onShow still runs, because only
     * an explicit false switch skips it, and every mavatarAlwaysShow check takes its non-true
     * branch.
     */
    @JvmField
    var appConfig: AppConfigEntity? = null
    /**
     * Adapter of the horizontal strip over activeUsers; code that changes activeUsers follows up
     * with notifyDataSetChanged on it.
     */
    @JvmField
    var videoAdapter: VideoAdapter? = null

    /**
     * Tiles shown in the strip, in the order reorderUsers builds. It is the strip adapter's
     * backing list, so it is cleared and refilled in place and never assigned a new list.
     */
    @JvmField
    var activeUsers = ArrayList<VideoItem>()

    /**
     * uid 对应的 VideoItem
     */
    @JvmField
    var userViewMap = HashMap<Int, VideoItem>()

    /**
     * Tiles laid out in the grid over the whiteboard. moveToVideoArea refills it with every
     * userViewMap entry not in activeUsers, and updateVideoView, removeAllAvatars and
     * clearUserViews take tiles out of it.
     */
    lateinit var hiddenVideoList: ArrayList<VideoItem>

    /**
     * 白板控制
     */
    @JvmField
    var whiteBoard = WhiteBoardFragment()
    /**
     * Must be set before any RTC callback arrives, because onRoomUserReceived logs with it before
     * checking isDestroyed.
     */
    lateinit var logTag: String

    /**
     * Runs before onCreate, so screen sizes come from AppContext.application, which must already
     * be set or the !! throws. Several assignments repeat the values the declarations already
     * gave.
     */
    init {
        uiHandler = RtmHandler(Looper.getMainLooper())
        hiddenVideoList = ArrayList()
        shareUid = -1
        val appContext = AppContext.application!!
        // densityWidth receives the screen height and densityHeight the screen width; onCreate
        // replaces densityHeight with the tile height.
        densityWidth = DimenUtils.getScreenHeight(appContext).toFloat()
        densityHeight = DimenUtils.getScreenWidth(appContext).toFloat()
        itemSpacing = DimenUtils.dpToPx(appContext, 10f).toFloat()
        paperList = ArrayList()
        checkedLetters = ""
        // Starts at quality 1, the same as the declared default.
        lastNetworkQuality = 1
        shareEndTime = -1
        isSeatShown = true
        canManage = true
        // YDLiveRoomActivity.javaClass refers to the companion object, so the tag is the
        // companion's class name, ending in $Companion.
        logTag = YDLiveRoomActivity.javaClass.name
        rtmChannelNames = HashMap()
        rtmTokens = HashMap()
        ignoredEvents = arrayOf(GROUP_MESSAGE,BROADCAST_CLASS_DELAY)
        // Messages are accepted from the start; only onRtmLogout closes this gate for 2000 ms.
        isRoomReady = true
    }

    /**
     * The reply text is not read; the answer to the user update closes the screen unless it is
     * already destroyed.
     */
    override fun onUserUpdated(notice: String?) {
        if (!isDestroyed) {
            finish()
        }
    }

    /**
     * For an assistant, the board is kept in currentBoard and its answer overview
     * fetched instead of the student answers.
     */
    override fun onQaStarted(boardEntity: BoardEntity?) {
        // The sheet is shown before either request; on the student path a null board throws at the
        // !!.
        findCachedViewById(R.id.il_answer_sheet).visibility = View.VISIBLE
        if (isAssistant) {
            currentBoard = boardEntity
            roomApi?.fetchAnswerOverview(boardEntity)
        } else {
            roomApi?.fetchStudentAnswers(boardEntity!!)
        }
    }

    /**
     * 初始化答题卡
     */

    private fun initAnswerSheet(boardEntity: BoardEntity) {

        // Puts the sheet into its answering state: option list and submit button shown, the
        // own-answer and result panels hidden.
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_list).visibility =
            View.VISIBLE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).visibility =
            View.VISIBLE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_my_answer).visibility =
            View.GONE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_result).visibility = View.GONE

        // paperList is cleared, refilled from the board and given a new adapter, so selections
        // from an earlier board do not carry over.
        paperList.clear()
        // Only an explicit false takes this count-up branch; a null needCountDown takes the
        // countdown branch below.
        if (boardEntity.needCountDown == false) {
//            显示正计时
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).base =
                boardEntity.startTime!!

            // startTime must be non-null. The tick listener subtracts the base from
            // System.currentTimeMillis, so startTime is a wall-clock millisecond value.
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).start()
            // Placeholder until the first tick listener call replaces it.
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                "00:00:01"
        } else {
//            显示倒计时
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).base =
                boardEntity.startTime!! + (boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000
            // For a countdown the base is the end time, startTime plus countTimeVal minutes;
            // countTimeVal 5 adds 300000 ms and null adds nothing.
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).start()
            // The first text shows the whole duration as hh:mm:ss. For countTimeVal 90 the
            // duration is 5400000 ms: hour 1, minutes (5400000 − 3600000) / 60000 = 30, seconds 0,
            // giving "01:30:00".
            val hour =
                ((boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000 / DateUtils.HOUR_IN_MILLIS).toInt()
            val min = (((boardEntity.countTimeVal?.toLong()
                ?: 0L) * 60 * 1000 - hour * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS).toInt()
            val sec = (((boardEntity.countTimeVal?.toLong()
                ?: 0L) * 60 * 1000 - hour * DateUtils.HOUR_IN_MILLIS - min * DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS).toInt()
            // Pads single digits with a leading 0; a value of 10 or more is shown as is, so 100
            // hours gives three digits.
            val hourTxt: String = if (hour < 10) {
                "0$hour"
            } else {
                hour.toString()
            }
            var minTxt: String = if (min < 10) {
                "0$min"
            } else {
                min.toString()
            }
            var secTxt = if (sec < 10) {
                "0$sec"
            } else {
                sec.toString()
            }
            val countDown = "$hourTxt:$minTxt:$secTxt"
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                countDown
        }
        // A null paper list leaves the sheet empty, and the submit button stays disabled after the
        // updateSubmitButton call below.
        boardEntity.paper?.let { paperList.addAll(it) }
        answerAdapter =
            AnswerAdapter(R.layout.layout_answer_sheet_item, paperList)
                // Options are laid out in two columns.
                findCachedViewById(R.id.il_answer_sheet).findViewById<RecyclerView>(R.id.rv_answer_list).layoutManager =
            GridLayoutManager(this, 2)
        findCachedViewById(R.id.il_answer_sheet).findViewById<RecyclerView>(R.id.rv_answer_list).adapter =
            answerAdapter
        answerAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // Clicks are ignored once the current time reaches startTime plus countTimeVal
                // minutes. With countTimeVal null or 0 the limit is startTime itself, so every
                // click after the start is ignored.
                if (System.currentTimeMillis()
                    - boardEntity.startTime!! - (boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000 >= 0
                ) {
                    return

                }
                // Flips the option; a null checked value counts as unchecked and becomes true.
                paperList[position].checked = paperList[position].checked != true
                answerAdapter?.notifyItemChanged(position)
                updateSubmitButton()
            }

        })
        // Called once so the button reflects the fresh list, which starts with nothing checked
        // unless the board's papers arrive pre-checked.
        updateSubmitButton()
    }

    /**
     * Builds the sheet for a new board and wires its submit button and timer. A board whose
     * competitionId equals currentBoard's is ignored, so repeated notices for one competition keep
     * the user's selections; when both ids are null, including when currentBoard itself is null,
     * the board is ignored too.
     */
    fun setCurrentBoard(boardEntity: BoardEntity) {
        if (boardEntity.competitionId == currentBoard?.competitionId) {
            return
        } else {
            // Stored before the sheet is built so the check above skips the next notice for the
            // same competition.
            currentBoard = boardEntity

            initAnswerSheet(boardEntity)
            // The listener is bound to this board, so a submit always sends answers for the board
            // that built the sheet.
            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit)
                .setOnClickListener {
                    submitAnswerSheet(boardEntity)
                }

            // Recomputes the shown time on every chronometer tick.
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time)
                .setOnChronometerTickListener { chronometer ->
                    val time = System.currentTimeMillis()
                    // abs makes one formula serve both modes: the distance to the countdown end or
                    // the time since the count-up start. A countdown ending 65 s from now gives
                    // 65000 ms, shown as "00:01:05".
                    val timeElapsed = Math.abs(time - chronometer.base)


                    val hours = (timeElapsed / DateUtils.HOUR_IN_MILLIS).toInt()
                    val minutes =
                        ((timeElapsed - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS).toInt()
                    val seconds =
                        ((timeElapsed - hours * DateUtils.HOUR_IN_MILLIS - minutes * DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS).toInt()
                    val hourTxt: String = if (hours < 10) {
                        "0$hours"
                    } else {
                        hours.toString()
                    }
                    var minTxt: String = if (minutes < 10) {
                        "0$minutes"
                    } else {
                        minutes.toString()
                    }
                    var secTxt = if (seconds < 10) {
                        "0$seconds"
                    } else {
                        seconds.toString()
                    }
                    val countDown =
                        "$hourTxt:$minTxt:$secTxt"
                    findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                        countDown
                    // Only an explicit true is treated as a countdown here; null takes the
                    // count-up branch.
                    if (boardEntity.needCountDown == true) {
//                        倒计时
                        if (timeElapsed < 1500) {

                            // Within 1500 ms of the end, on either side, the text is pinned to
                            // 00:00:00, the timer stops and submit is disabled.
                            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                                "00:00:00"
                            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).stop()
                            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).isEnabled =
                                false
                        }
                    } else {
//                        正计时
                        if (timeElapsed >= (boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000) {

                            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).stop()
                            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).isEnabled =
                                false
                        }
                    }
                }
        }
    }

    override fun onMute(isMute: Boolean?) {
        // isMute is forwarded as the audio state of the own uid, and changeUserMedia also
        // announces it on change-audio-video; a null value throws at the !!.
        changeUserMedia(sessionState.mUid, isMute!!, false)
    }

    private fun updateAssistTip() {
        // The tip is only changed for an assistant. It appears when there are no
        // interactive users and is hidden once at least one exists.
        if (isAssistant) {
            if (userViewMap.size <= 0) {
                findCachedViewById(R.id.ll_assist_tip).visibility =
                    View.VISIBLE
            } else {
                if (findCachedViewById(R.id.ll_assist_tip).visibility == View.VISIBLE) {
                    findCachedViewById(R.id.ll_assist_tip).visibility =
                        View.GONE

                }
            }
        }
    }


    /**
     * Parses the reward message, decodes the championship SVGA asset, then shows the award label,
     * the per-tile animations and, when downStageUsersInfo has entries, a centred animation. If
     * decoding fails onError does nothing, so neither the label nor any award count changes.
     */
    private fun showChampionAward(rtmContent: String) {

        val rtmRewardEntity =
            Gson().fromJson(rtmContent, RtmRewardEntity::class.java)

        val svgaParser =
            SVGAParser(this@YDLiveRoomActivity)
        svgaParser.decodeFromAssets("championship_award.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {


                // userIds is a comma-separated string; "12,34" becomes ["12", "34"] and a string
                // with no comma becomes one id. Later code calls toInt() on each id, so every id
                // must be numeric.
                val awardedUserIds = arrayListOf<String>()
                rtmRewardEntity.userIds?.let {
                    if (it.contains(",")) {
                        awardedUserIds.addAll(it.split(","))
                    } else {
                        awardedUserIds.add(it)
                    }
                }
                showAwardToast(
                    awardedUserIds,
                    rtmRewardEntity.downStageUsersInfo
                )
                showAwardAnimation(
                    videoItem,
                    awardedUserIds
                )
                // The centred animation only plays when downStageUsersInfo has entries.
                if (!rtmRewardEntity?.downStageUsersInfo.isNullOrEmpty()) {
                    playSvgaAnimation(videoItem)
                }
            }

            override fun onError() {

            }

        })

    }

    /**
     * Shows or hides the strip and rebuilds the whiteboard for the space it gets (the argument is
     * the opposite of isEnabled). The full board refresh runs 300 ms later on handler.
     */
    override fun onSeat(isEnabled: Boolean) {
        findCachedViewById(R.id.ll_video).visibility =
            if (isEnabled) View.VISIBLE else View.GONE
        this@YDLiveRoomActivity.whiteBoard.rebuildWhiteboard(!isEnabled)
        handler.postDelayed({
            this@YDLiveRoomActivity.whiteBoard.refreshAllBoards()
        }, 300)
    }

    /**
     * Nothing changes without answer info or after destruction. The result panel is drawn on the
     * UI thread, and the sheet is made visible first if it was gone.
     */
    override fun onAnswerBoardUpdated(
        boardEntity: BoardEntity,
        answerInfoEntity: AnswerInfoEntity?,
    ) {

        if (answerInfoEntity == null || isDestroyed) {
            return
        }
        runOnUiThread {
            if (findCachedViewById(R.id.il_answer_sheet).visibility == View.GONE) {
                findCachedViewById(R.id.il_answer_sheet).visibility =
                    View.VISIBLE

            }
            showAnswerResult(boardEntity, answerInfoEntity)
        }
    }

    /**
     * Shows the graded result of an answered board: own answer in letters, correct answer, number
     * submitted out of total, accuracy, and a status chosen by comparing the letters with
     * cOptionTxt.
     */
    fun showAnswerResult(
        boardEntity: BoardEntity?,
        answerInfoEntity: AnswerInfoEntity,
    ) {
        // studentAnswer holds 1-based option numbers, so [1, 3] gives "AC"; a null item throws at
        // the !!.
        var text = ""
        answerInfoEntity?.studentAnswer?.let {
            for (index in it) {
                text += LETTERS_BY_INDEX.get(index!!.toInt() - 1)
            }
        }

        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_list).visibility =
            View.GONE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).visibility =
            View.GONE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_my_answer).visibility =
            View.GONE
        val result =
            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_result)
        result.visibility = View.VISIBLE

        result.findViewById<TextView>(R.id.tv_my_answer).text = text

        result.findViewById<TextView>(R.id.tv_correct_answer)
            .setText(boardEntity?.cOptionTxt)
        // Shows submitted count over total followed by the live_people string, for example 12 of
        // 30 gives "12/30" and that string.
        result.findViewById<TextView>(R.id.tv_reply_answer).text =
            "${answerInfoEntity.submitsNum}/${answerInfoEntity.totalNum}${result.context.getString(
                R.string.live_people
            )}"
        result.findViewById<TextView>(R.id.tv_accurate).text = "${answerInfoEntity.correctRate}%"
        // Three outcomes: empty text means not answered, text equal to cOptionTxt means right,
        // anything else means wrong. The comparison is exact, so letter order matters and "CA"
        // does not equal "AC".
        if (text.length == 0) {
//            未作答
            result.findViewById<TextView>(R.id.tv_comment)
                .setText(result.context.getString(R.string.wb_happay_to_do))
            result.findViewById<ImageView>(R.id.iv_answer)
                .setImageResource(R.drawable.answer_no_reply)
            result.findViewById<TextView>(R.id.tv_status)
                .setText(getString(R.string.live_no_reply))
        } else if (text == boardEntity?.cOptionTxt) {
//            作答正确
            result.findViewById<TextView>(R.id.tv_comment)
                .setText(result.context.getString(R.string.wb_congruatioin_to_you))
            result.findViewById<TextView>(R.id.tv_my_answer).setTextColor(
                ColorUtil.getColor(
                    result.context,
                    R.color.color_78dfa4
                )
            )
            result.findViewById<ImageView>(R.id.iv_answer)
                .setImageResource(R.drawable.answer_all_right_icon)

            result.findViewById<TextView>(R.id.tv_status)
                .setText(getString(R.string.live_answer_right))
        } else {
//                    作答错误
            result.findViewById<TextView>(R.id.tv_status)
                .setText(getString(R.string.live_answer_wrong))
            result.findViewById<TextView>(R.id.tv_comment)
                .setText(result.context.getString(R.string.wb_work_hard_next))
            result.findViewById<TextView>(R.id.tv_my_answer).setTextColor(
                ColorUtil.getColor(
                    result.context,
                    R.color.color_ff756b
                )
            )
            result.findViewById<ImageView>(R.id.iv_answer)
                .setImageResource(R.drawable.answer_error_icon)
        }
    }

    override fun onAnswerReceived(entity: AnswerInfoEntity?) {
        // Only a non-null entity reaches the one-argument showAnswerResult, and only before
        // destruction.
        entity?.let {
            if (!isDestroyed) {
                runOnUiThread { showAnswerResult(it) }
            }
        }
    }

    /**
     * After destruction the result is only logged; otherwise it is applied through
     * refreshRoomInfo.
     */
    override fun onJoinRoomSuccess(joinRoomResEntity: JoinRoomResEntity) {
        LogUtil.log("AGORA_LIVE", logTag, "getRoomUserInfo:${joinRoomResEntity.id}")
        if (isDestroyed) {
            return
        }

        refreshRoomInfo(joinRoomResEntity)
    }

    /**
     * While a hand is up the button is disabled and a count label starting at "5" replaces the
     * hand icon; updateCount writes later values into the same label.
     */
    private fun updateHandsUp(up: Boolean) {
        findCachedViewById(R.id.ll_handsup).isEnabled = !up
        findCachedViewById(R.id.ll_handsup).setBackgroundResource(if (up) R.drawable.shape_circle_r20_7685fr else R.drawable.shape_circle_r20_282a2d)
        findCachedViewById(R.id.iv_hands).visibility = if (up) View.GONE else View.VISIBLE
        findCachedViewById(R.id.tv_count).visibility = if (up) View.VISIBLE else View.GONE
        (findCachedViewById(R.id.tv_count) as TextView).text = "5"
    }

    /**
     * Adds a 150 dp SVGA view centred on the root and plays it once from frame 0. After a 2500 ms
     * delay it shrinks to 0.2 scale over 2800 ms, and the view removes itself when the animation
     * finishes.
     */
    private fun playSvgaAnimation(videoItem: SVGAVideoEntity) {
        val svgaView = SVGAImageView(this)
        val params = RelativeLayout.LayoutParams(DimenUtils.dpToPx(this@YDLiveRoomActivity, 150F), DimenUtils.dpToPx(this@YDLiveRoomActivity, 150F))
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        (findCachedViewById(R.id.rl_root) as RelativeLayout).addView(svgaView, params)
        svgaView.videoItem = videoItem
        svgaView.loops = 1
        svgaView.stepToFrame(0, true)
        svgaView.startAnimation()

        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.2f);
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.2f);
        val animator = ObjectAnimator.ofPropertyValuesHolder(svgaView, scaleXHolder, scaleYHolder).setDuration(2800);
        animator.startDelay = 2500
        animator.start()

        svgaView.callback = object : SVGACallback {
            override fun onPause() {}
            override fun onStep(frame: Int, percentage: Double) {}
            override fun onRepeat() {}
            override fun onFinished() {
                (findCachedViewById(R.id.rl_root) as RelativeLayout).removeView(svgaView)
            }

        }
    }

    /**
     * Enters a group room: canManage becomes false, the room is marked started and discussing, and
     * the room view is rebuilt before the group room's RTM channel and token go into slot 1. Both
     * must be non-null or the !! throws.
     */
    override fun onRoomJoined(joinRoomResEntity: JoinRoomResEntity) {
        if (isFinishing) {
            return
        }
        canManage = false
        joinRoomInfo = joinRoomResEntity
        joinRoomInfo?.isStart = true
        joinRoomInfo?.roomStatus = DISCUSSING

        initRoomView()
        rtmChannelNames[1] = joinRoomInfo?.rtmChannelName!!
        rtmTokens[1] = joinRoomInfo?.rtmToken!!

        // While isAssistant is set, the group popup replaces the countdown popup, and it appears
        // only once group info has been loaded.
        if (isAssistant) {
            if (mainGroupInfo != null) {
                showGroupPopup()
            }
        } else {
            showTimerPopup(joinRoomInfo?.name, joinRoomInfo?.timerMode, joinRoomInfo?.expectEndTimestamp)
        }

        // Asks for the own room user again so the local tile and permissions can be rebuilt for
        // the group room.
        roomApi?.fetchRoomUser(sessionState.mUid)
    }

    /**
     * Brings local state in line with a reloaded room with one of several outcomes: replay
     * discuss-start, rejoin the same group room, replay discuss-start with timer values, refetch
     * the room, or replay discuss-pause.
     */
    override fun onRoomReloaded(joinRoomResEntity: JoinRoomResEntity) {
        joinRoomInfo = joinRoomResEntity

        // Without a real group the running room is only handled here while isAssistant is set
        if (joinRoomInfo?.roomStatus == DISCUSSING &&
                (joinRoomInfo?.groupId != null && joinRoomInfo?.groupId != "0" || isAssistant)) {
            // A true isDiscussing here replays discuss-start without timer values and stops.
            if (isDiscussing == true) {
                val changeEntity = GroupChangeEntity("discuss-start")
                handleGroupMessage(Gson().toJson(changeEntity))
                return
            }

            // For the same group as before, the group room is rejoined; on success
            // LeaveChildChannelRunnable runs at once on the calling thread, group info is
            // refetched and then the own user.
            if (joinRoomInfo?.groupId == discussGroupId) {
                roomApi?.joinGroupRoom(joinRoomInfo?.groupId!!.toLong(), object : SuccessCallback<JoinRoomResEntity> {
                    override fun onSuccess(result: JoinRoomResEntity) {
                        LeaveChildChannelRunnable(joinRoomInfo!!, this@YDLiveRoomActivity).run()
                        roomApi?.fetchGroupInfo(object : SuccessCallback<MainGroupInfoEntity> {
                            override fun onSuccess(result: MainGroupInfoEntity) {
                                roomApi?.fetchRoomUser(sessionState.mUid)
                            }
                        })
                    }
                })
                // A non-assistant tells others it reconnected; handleUserConnect on receiving
                // clients refetches this uid's user. The last argument passes false here but true
                // in the branch below.
                if (!isAssistant) {
                    val connect = NoticeUserConnect(sessionState.mUid)
                    val noticeJson = Gson().toJson(connect)
                    rtmManager.sendMessage("notify-user-connect", noticeJson.toByteArray(), false)
                }
                return
            }

            // Otherwise a discuss-start is replayed with the room's timer mode and expected end
            // time.
            val changeEntity = GroupChangeEntity("discuss-start", joinRoomInfo?.timerMode, joinRoomInfo?.expectEndTimestamp)
            handleGroupMessage(Gson().toJson(changeEntity))
            return
        }

        // Reached when the room is not running, or when it has no real group and the user is no
        // assistant.
        if (isDiscussing == true) {
            // roomApi must be set here because of the !!.
            roomApi!!.fetchRoom()
            roomApi?.fetchGroupInfo(object : SuccessCallback<MainGroupInfoEntity> {
                override fun onSuccess(result: MainGroupInfoEntity) {
                    roomApi?.fetchRoomUser(sessionState.mUid)
                }
            })

            if (!isAssistant) {
                val connect = NoticeUserConnect(sessionState.mUid)
                val noticeJson = Gson().toJson(connect)
                rtmManager.sendMessage("notify-user-connect", noticeJson.toByteArray(), true)
            } else {
                // For an assistant, with the room no longer running, the group popup is closed.
                if (joinRoomInfo?.roomStatus != DISCUSSING) {
                    // Reached only for an assistant, so the popup closes when the room is no
                    // longer discussing.
                    groupPopup?.dismiss()
                }
            }
        } else {
            // Not discussing: a discuss-pause is replayed once group info has arrived.
            roomApi?.fetchGroupInfo(object : SuccessCallback<MainGroupInfoEntity> {
                override fun onSuccess(result: MainGroupInfoEntity) {
                    val changeEntity = GroupChangeEntity("discuss-pause")
                    handleGroupMessage(Gson().toJson(changeEntity))
                }
            })
        }
    }

    /**
     * The cursor name is set before attaching.
     */
    private fun attachWhiteBoard() {
        whiteBoard.setCursorName(sessionState.mUserName)
        // Removes and re-adds the fragment in two immediate commits, so the board is attached
        // fresh to rl_whiteboard even if it was attached before; commits may happen after state is
        // saved.
        supportFragmentManager.beginTransaction().run { remove(whiteBoard);commitNowAllowingStateLoss() }
        supportFragmentManager.beginTransaction().run {
            add(R.id.rl_whiteboard, whiteBoard)
            show(whiteBoard)
            commitNowAllowingStateLoss()
        }
    }

    override fun onLocalVideoStateChanged(state: Int, error: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onLocalVideoStateChanged localVideoState:$state" + " error:$error")
    }

    override fun onQaReset() {
        // Hides the sheet on the UI thread when the question round is reset.
        runOnUiThread {
            findCachedViewById(R.id.il_answer_sheet).visibility = View.GONE
        }
    }

    private fun showTimerPopup(name: String?, timerMode: Int?, expectEndTimestamp: Long?) {
        // The old popup is dismissed first so only one timer popup shows.
        countdownDialog?.dismiss()
        countdownDialog = CountdownDialog(this, name, timerMode, expectEndTimestamp)
        // Anchored to the whiteboard with a 25 dp offset; touches outside do not dismiss it and it
        // does not take focus.
        countdownDialog?.showAtAnchor(findCachedViewById(R.id.rl_whiteboard), 4, 3, DimenUtils.dpToPx(this, 25F), 0, false)
        countdownDialog?.isOutsideTouchable = false
        countdownDialog?.isFocusable = false
    }

    override fun onRoomConnected() {
        updateWhiteboardSize()
        restoreWindows()
        // updateSelectedTool runs 300 ms after the whiteboard resize and window restore, while
        // the connected flag is set at once.
        uiHandler.postDelayed({ updateSelectedTool() }, 300L)
        isBoardConnected = true
    }

    private fun showGroupPopup() {
        // Rebuilt each time with the current group info and the picked room id, falling back to
        // the joined room's id.
        groupPopup?.dismiss()
        groupPopup = RoomGroupPopup(this, isLandscape, mainGroupInfo, selectedRoomId
                ?: joinRoomInfo?.id, joinRoomInfo?.timerMode, joinRoomInfo?.expectEndTimestamp, this)
        groupPopup?.isOutsideTouchable = false
        groupPopup?.isFocusable = false
        groupPopup?.showAtAnchor(findCachedViewById(R.id.rl_whiteboard), 0, 3, false)
    }

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onFirstRemoteVideoDecoded uid:$uid" + ", width:" + width + ", height:" + height)
    }

    /**
     * Shows the student's own submitted answer: the chronometer stops, the list and submit button
     * hide, and costTime in ms appears both through formatDuration (as seconds) and as hh:mm:ss.
     */
    fun showAnswerResult(data: AnswerInfoEntity) {
        val answer = data.studentAnswer?.fold("") { acc, o -> acc + LETTERS_BY_INDEX[o!!.toInt() - 1] } ?: ""
        val time = (data.costTime ?: 0).toLong()

        // For costTime 3725000 ms: hour 1, minute (3725000 − 3600000) / 60000 = 2, second 5,
        // giving "01:02:05"; a null costTime shows 00:00:00.
        val hour = (time / (60 * 60 * 1000)).toInt()  //毫秒换成小时
        val minute = ((time - hour * 60 * 60 * 1000) / (60 * 1000)).toInt()  //毫秒换成分钟
        val second = ((time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000).toInt()  //换成秒

        val timeText = "${if (hour < 10) "0$hour" else "$hour"}:${if (minute < 10) "0$minute" else "$minute"}:${if (second < 10) "0$second" else "$second"}"

        (findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time)).stop()
        (findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_list)).visibility = View.GONE
        (findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit)).visibility = View.GONE
        (findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_my_answer)).visibility = View.VISIBLE
        (findCachedViewById(R.id.il_answer_sheet).findViewById<TextView>(R.id.tv_my_answer)).text = answer
        (findCachedViewById(R.id.il_answer_sheet).findViewById<TextView>(R.id.tv_cost_time)).text = app.prefs.DateUtils.formatDuration((data.costTime?.toLong() ?: 0L) / 1000)
        (findCachedViewById(R.id.il_answer_sheet).findViewById<TextView>(R.id.tv_leave_time)).text = timeText
    }

    override fun onRoomSelected(roomInfo: RoomInfoEntity) {
        // Stored before switching so that showGroupPopup uses the picked room id instead of the
        // joined room id.
        selectedRoomId = roomInfo.roomId
        // From a group room (canManage false) the group is left first and the join happens in the
        // leave callback; from the main room the join is immediate.
        if (roomInfo.isMain) {
            if (!canManage) {
                roomApi?.leaveGroup(object : SuccessCallback<Void> {
                    override fun onSuccess(result: Void?) {
                        val entity = joinRoomInfo
                        if (entity != null) {
                            roomApi?.joinRoom(entity.classCode, sessionState.mUserName)
                        }
                    }
                })
            } else {
                joinRoomInfo?.let {
                    roomApi?.joinRoom(it.classCode, sessionState.mUserName)
                }
            }
        } else {
            if (!canManage) {
                roomApi?.leaveGroup(object : SuccessCallback<Void> {
                    override fun onSuccess(result: Void?) {
                        // roomId must be numeric for toLong().
                        roomApi?.joinGroupRoom(roomInfo.roomId.toLong())
                    }
                })
            } else {
                roomApi?.joinGroupRoom(roomInfo.roomId.toLong())
            }
        }
    }

    /**
     * Applies a toggleAuthority message to the local user only; messages for other uids and of
     * other types change nothing.
     */
    private fun handleAuthorityMessage(content: String) {
        val authority = Gson().fromJson(content, RtmMessageAuthorityEntity::class.java)
        if (authority.type == "toggleAuthority") {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (authority.uid == sessionState.mUid.toString()) {
                        // The grant or revoke toast appears only when the permission really
                        // changes, or when no local user is known yet.
                        if (localUser == null || localUser!!.canWrite != authority.canWrite) {
                            ToastUtils.showString(if (authority.canWrite) getString(
                                    R.string.live_grant_tip) else getString(
                                    R.string.live_ungrant_tip))
                        }
                        // The tile's lock icon is shown while writing is allowed; uid must be
                        // numeric.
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
                        // The tool panel and the board's operable flag follow the new permission
                        // even when no view holder exists for this uid.
                        toggleToolPanel(authority.canWrite)
                        whiteBoard.setOperable(authority.canWrite)
                    }
                }
            })
        }
    }
    /**
     * Switches the sheet to its own-answer panel after a submit, filling it from checkedLetters
     * and the chronometer, so updateSubmitButton must have run for the current selection.
     */
    private fun showAnswerSheetResult(board: BoardEntity) {
        il_answer_sheet.findViewById<Chronometer>(R.id.cm_time).stop()
        il_answer_sheet.findViewById<LinearLayout>(R.id.ll_list).visibility = View.GONE
        il_answer_sheet.findViewById<LinearLayout>(R.id.ll_submit).visibility = View.GONE
        il_answer_sheet.findViewById<LinearLayout>(R.id.ll_my_answer).visibility = View.VISIBLE
        il_answer_sheet.findViewById<TextView>(R.id.tv_my_answer).text = checkedLetters
        // For a countdown the base is the end time, so now − base + countTimeVal minutes is the
        // time since the start: a 10 minute sheet with 4 minutes left gives −240000 + 600000 =
        // 360000 ms, shown as 360 s. For count-up it is now − base.
        il_answer_sheet.findViewById<TextView>(R.id.tv_cost_time).text = if (board.needCountDown == true) app.prefs.DateUtils.formatDuration(
                Math.abs(
                        (System.currentTimeMillis() - il_answer_sheet.findViewById<Chronometer>(R.id.cm_time).base + (board.countTimeVal
                                ?.toLong() ?: 0L) * 60 * 1000) / 1000)) else app.prefs.DateUtils.formatDuration(
                Math.abs((System.currentTimeMillis() - il_answer_sheet.findViewById<Chronometer>(R.id.cm_time).base) / 1000))
        // Remaining time copies whatever the chronometer shows at this moment.
        il_answer_sheet.findViewById<TextView>(R.id.tv_leave_time).text = il_answer_sheet.findViewById<Chronometer>(R.id.cm_time).text
    }
    override fun onBoardUpdated(boardEntity: BoardEntity, sheet: String?) {
        showAnswerSheetResult(boardEntity)
        // The result is shown locally before the list update is broadcast, and canManage is passed
        // through to sendMessage.
        rtmManager.sendMessage("update-qa-list",
                Gson().toJson(RtmUpdateQAEntity(true)).toByteArray(), canManage)
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        // Nothing happens once the activity is finishing.
        if (isFinishing) {
            return
        }
        LogUtil.print("AGORA_LIVE", logTag, "onJoinChannelSuccess channel:" + channel
                + ", uid:" + uid + ", elapsed:" + elapsed)
        // Stored so stopTimerAndLeave can leave this channel later.
        rtcWorker.sessionState.mChannel = channel
        if (roomApi != null) {
            // The user entry for the joined uid is requested again after every RTC join, and a
            // current board's answers are refetched.
            roomApi!!.fetchRoomUser(uid)
        }
        if (roomApi != null) {
            currentBoard?.let { roomApi!!.fetchStudentAnswers(it) }
        }
        // The board gets the current engine again after each join.
        whiteBoard.setRtcEngine(rtcEngine.rtcEngine)
    }

    /**
     * role 1 puts the listed users on stage; any other role takes listed users off. users holds
     * uid strings, so the local uid is compared as text.
     */
    private fun handleGroupStageMessage(content: String) {
        val message = Gson().fromJson(content, RtmChangeGroupStageEntity::class.java)
        if (message.role == 1) {
            if (message.users.contains(sessionState.mUid.toString())) {
                // A listed local user becomes broadcaster, is marked on stage with video and audio
                // open, and both changes are announced through changeUserMedia.
                rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
                if (localUser != null) {
                    localUser!!.onStage=true
                }
                if (localUser != null) {
                    localUser!!.closedVideo=false
                }
                if (localUser != null) {
                    localUser!!.mute=false
                }
                changeUserMedia(sessionState.mUid, false, true)
                changeUserMedia(sessionState.mUid, false, false)
                if (localUser != null && settingPopup != null) {
                    settingPopup!!.updateLocalUser(localUser!!)
                }
            } else {
                // With role 1 a local user not in the list becomes audience and is marked off
                // stage.
                if (localUser != null) {
                    localUser!!.onStage=false
                }
                rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            }
        } else {
            if (message.users.contains(sessionState.mUid.toString())) {
                if (localUser != null) {
                    localUser!!.onStage=false
                }
                rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            }
        }
    }


    /**
     * Adds a square view as wide as the whiteboard content, centred over rl_whiteboard, renders
     * uid in fit mode and asks for its high stream with high priority. Each call adds a new view
     * and overwrites shareVideoView; the lock covers only posting, the view work runs later on the
     * UI thread.
     */
    @Synchronized fun addRemoteVideo(uid: Int) {
        runOnUiThread {
            shareVideoView = RtcEngine.CreateTextureView(applicationContext)
            roundTextureCorners(shareVideoView)
            val lp = RelativeLayout.LayoutParams(whiteBoard.getContentLayout().width, whiteBoard.getContentLayout().width)
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            findViewById<RelativeLayout>(R.id.rl_whiteboard).addView(shareVideoView, lp)
            rtcEngine.setupRemoteVideo(VideoCanvas(shareVideoView, VideoCanvas.RENDER_MODE_FIT, uid))
            rtcEngine.setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_HIGH)
            rtcEngine.setRemoteUserPriority(uid, Constants.USER_PRIORITY_HIGH)
        }
    }

    /**
     * autoOnStage true makes the local user audience and marks it off stage; false only marks it
     * on stage and leaves the client role as it is.
     */
    private fun handleAllStageMessage(content: String) {
        val message = Gson().fromJson(content, RtmChangeAllStageEntity::class.java)
        if (message.autoOnStage) {
            rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        }
        if (localUser != null) {
            localUser!!.onStage=!message.autoOnStage
        }
    }


    /**
     * Same five tool names as isDrawingToolName, checked against the board's current appliance;
     * decides the color dialog's pen mode.
     */
    private fun isDrawingToolSelected(): Boolean {
        return (whiteBoard.getAppliance() == "pencil" || whiteBoard
                .getAppliance() == "arrow"
                || whiteBoard.getAppliance() == "straight" || whiteBoard
                .getAppliance() == "rectangle"
                || whiteBoard.getAppliance() == "ellipse")
    }
    override fun onValueChanged(value: Double) {
        // The picked value is passed straight to the board's maximum scale.
        whiteBoard.setMaxScale(value)
    }



    /**
     * Shows the configured encoder size, not a measured one, with the sent frame rate on the local
     * tile; nothing happens while videoDimensions or stats is null.
     */
    override fun onLocalVideoStats(stats: LocalVideoStats?) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            if (videoDimensions == null || stats == null) {
                return@runOnUiThread
            }
            val holder = userViewMap[sessionState.mUid]
            LogUtil.print("AGORA_LIVE", logTag, "onLocalVideoStats" +
                    " width:" + videoDimensions!!.width + ", height:" + videoDimensions!!.height + ", sentFrameRate:"
                    + stats.sentFrameRate)
            holder?.updateLocalStats(videoDimensions!!.width, videoDimensions!!.height, stats.sentFrameRate)
        }
    }

    /**
     * diff counts tiles that are mapped but not in the strip. With 5 tiles and 3 in the strip diff
     * is 2, giving 640×360; all 5 in the strip gives 160×90; 4 out gives 484×240; 7 or more out
     * gives 360×180. A negative diff also falls in the 484×240 case. Frame rate is always 15 fps
     * with fixed landscape orientation.
     */
    fun updateVideoEncoderConfig() {
        // Resolution steps down as the gap between mapped and active users grows
        val diff = userViewMap.size - activeUsers.size
        val dimensions =
                if (diff == 0) VideoDimensions(160, 90) else if (diff == 1)
                    VideoDimensions(848, 480) else if (diff == 2) VideoDimensions(640, 360) else if (diff <= 6) VideoDimensions(
                        484, 240) else VideoDimensions(360, 180)
        rtcEngine.setVideoEncoderConfiguration(VideoEncoderConfiguration(dimensions, VideoEncoderConfiguration.FRAME_RATE
                .FRAME_RATE_FPS_15, VideoEncoderConfiguration.COMPATIBLE_BITRATE, VideoEncoderConfiguration
                .ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE))
    }

    /**
     * Tools treated as drawing tools; refreshPenColor reads a different saved color for these.
     */
    private fun isDrawingToolName(appliance: String?): Boolean {
        return (appliance == "pencil" || appliance == "arrow"
                || appliance == "straight" || appliance == "rectangle"
                || appliance == "ellipse")
    }

    /**
     * Shows a remote user's decoded size, frame rate and delay on its tile; users without a tile
     * are skipped.
     */
    override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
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

    /**
     * For another uid, onChangeStage adds or removes that user's tile. For the local uid the
     * client role is set straight from the message's role, so role must be a value the engine
     * accepts.
     */
    private fun handleChangeStage(content: String) {
        LogUtil.print("AGORA_LIVE", logTag, "changeStage content:$content")
        val rtmChangeStage = Gson().fromJson(content, RtmChangeStage::class.java)
        if (rtmChangeStage.uid != sessionState.mUid) {
            onChangeStage(rtmChangeStage)
        } else {
            rtcEngine.setClientRole(rtmChangeStage.role)
            if (localUser != null) {
                // onStage is true only for role 1.
                localUser!!.onStage=rtmChangeStage.role == 1
            }
            if (rtmChangeStage.role == Constants.CLIENT_ROLE_BROADCASTER) {
                // Media and flags are forced only when mavatarAlwaysShow is set; otherwise only
                // the role and onStage change.
                if (appConfig != null && appConfig!!.roomConfigDTO != null && appConfig!!.roomConfigDTO!!.mavatarAlwaysShow) {
                    changeUserMedia(sessionState.mUid, false, true)
                    changeUserMedia(sessionState.mUid, false, false)
                    if (localUser != null) {
                        localUser!!.closedVideo=false
                    }
                    if (localUser != null) {
                        localUser!!.mute=false
                    }
                    if (localUser != null && settingPopup != null) {
                        settingPopup!!.updateLocalUser(localUser!!)
                    }
                }
            }
            // Going to the audience while mavatarAlwaysShow is set keeps the tile's video open but
            // mutes and announces audio.
            if (rtmChangeStage.role == Constants.CLIENT_ROLE_AUDIENCE) {
                if (appConfig != null && appConfig!!.roomConfigDTO != null && appConfig!!.roomConfigDTO!!.mavatarAlwaysShow) {
                    changeUserMedia(sessionState.mUid, true, false)
                    if (localUser != null) {
                        localUser!!.closedVideo=false
                    }
                    if (localUser != null) {
                        localUser!!.mute=true
                    }
                    if (localUser != null && settingPopup != null) {
                        settingPopup!!.updateLocalUser(localUser!!)
                    }
                }
            }
            // The popup is refreshed on every local stage change, so it reflects the new onStage
            // even when the config branches above were skipped.
            if (localUser != null && settingPopup != null) {
                settingPopup!!.updateLocalUser(localUser!!)
            }
        }
    }


    override  fun onConnectionLost() {
        // Only a log line and a toast; no rejoin is started here.
        LogUtil.log("AGORA_LIVE", logTag, "onConnectionLost")
        ToastUtils.showString(getString(R.string.live_connect_lost))
    }

    /**
     * @param animation 动画素材
     * @param list      获奖的人员信息
     */
    fun showAwardAnimation(animation: SVGAVideoEntity, list: ArrayList<String>) {
        // Visible range of the strip, read once before the loop; if layoutManager is null both are
        // null and the !! below throws for a non-host tile.
        val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager?.findLastVisibleItemPosition()
        // The reward music replays from the start if the last play completed, otherwise it starts.
        if (rewardPlayer?.currentPlayState == VideoView.STATE_PLAYBACK_COMPLETED) {
            rewardPlayer?.replay(true)
        } else {
            rewardPlayer?.start()
        }
        // Each id must be numeric. The award count rises by one for every id with a tile, but the
        // flying animation runs only for non-host tiles that are visible in the strip or not in
        // the strip at all.
        for (item in list) {
            val userId = item.toInt()
            val userItem = userViewMap[userId]
            val onScreenIndex = activeUsers.indexOf(userItem)
            if (userItem != null) {
                userItem.mRoomUserInfo.award = userItem.mRoomUserInfo.award + 1
                val tvReword = userItem.mView.findViewById<TextView>(R.id.tv_reword)
                tvReword.text = userItem.mRoomUserInfo.award.toString()
                val onScreen: Boolean
                if (userItem.mRoomUserInfo?.role != "HOST") {
                    onScreen = (firstVisibleItem!! <= onScreenIndex
                            && onScreenIndex <= lastVisibleItem!!)
                    if (onScreen || !activeUsers.contains(userItem)) {
                            val svg = SVGAImageView(this)
                            val svgLayoutParams =
                                RelativeLayout.LayoutParams(DimenUtils.dpToPx(this, 150f), DimenUtils.dpToPx(this, 150f))
                            svgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            findViewById<RelativeLayout>(R.id.rl_root).addView(svg, svgLayoutParams)
                            svg.setVideoItem(animation)
                            svg.loops = 1
                            svg.stepToFrame(0, true)
                            svg.startAnimation()
                            // Measured size and on-screen position of the tile are the target of
                            // the flight.
                            val height = userItem.mView.measuredHeight.toFloat()
                            val width = userItem.mView.measuredWidth.toFloat()
                            val position = IntArray(2)
                            userItem.mView.getLocationOnScreen(position)
                            val x = position[0]

                            val y = position[1]
                            // First move, after 2500 ms and lasting 800 ms: shrinks to 0.2 and
                            // flies from the centre to the tile. In landscape the x target is the
                            // tile centre relative to the screen centre: a tile at x 400, width
                            // 120, with densityWidth 1080 gives 400 + 60 − 540 = −80. In portrait
                            // it is the tile's left edge plus itemSpacing.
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
                            translationAnimation.startDelay = 2500
                            translationAnimation.start()
                            // Second move, starting at 3500 ms, keeps the same x but drops the
                            // extra itemSpacing/2 on y, settling on the tile.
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
                                    userItem,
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

    /**
     * uids strictly between 1000000000 and 2000000000 are handled as the share stream: the end
     * time is stamped and the whiteboard video removed. Any other uid loses its tile. The mask
     * with 0xffffffffL.toInt(), which is −1, leaves uid unchanged, so the log prints the signed
     * value.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        LogUtil.log(
            "AGORA_LIVE", logTag, "onUserOffline "
                    + (uid and 0xffffffffL.toInt()) + " " + reason
        )
        if (uid > 1000000000 && uid < 2000000000) {
            shareEndTime = System.currentTimeMillis()
            removeWhiteboardView()
        } else {
            removeVideoView(uid)
        }
    }

    /**
     * Rebuilds checkedLetters from scratch on every call by joining the letters of checked items
     * in list order. For example, checked values 0 and 2 give "AC". paperList must be set before
     * calling.
     */
    fun updateSubmitButton() {

        checkedLetters = ""
        var isSubmit = false
        for (datum in paperList!!) {
            if( datum.checked == true){
                    val value = LETTERS_BY_INDEX[datum.value]
                    if (value != null) {
                        checkedLetters += value
                    }
            }
            if (datum.checked == true){
                isSubmit = true
            }
        }
        // Submit is enabled and highlighted only while at least one option is checked.
        findViewById<View>(R.id.il_answer_sheet).findViewById<View>(R.id.ll_submit).isEnabled =
            isSubmit

        if(isSubmit){
            findViewById<View>(R.id.il_answer_sheet).findViewById<View>(R.id.ll_submit).setBackgroundResource(R.drawable.shape_submit_bottom_bg_94a0ff)
        }else{
            findViewById<View>(R.id.il_answer_sheet).findViewById<View>(R.id.ll_submit).setBackgroundResource(R.drawable.shape_submit_bottom_bg)
        }

    }

    /**
     * Builds a temporary white label naming the awarded users, up to 200 dp wide, placed above the
     * root's bottom and removed after 2500 ms.
     */
    fun showAwardToast(list: ArrayList<String>, stageUsersInfo: ArrayList<DownStageUsersInfo>?) {
        val toast = TextView(this)
        toast.setTextColor(ColorUtil.getColor(this, R.color.white))
        toast.textSize = 10f
        toast.setPadding(
            DimenUtils.dpToPx(this, 13f),
            DimenUtils.dpToPx(this, 4f),
            DimenUtils.dpToPx(this, 13f),
            DimenUtils.dpToPx(this, 4f)
        )
        toast.setBackgroundResource(R.drawable.shape_award_bg)
        toast.maxWidth = DimenUtils.dpToPx(this, 200f)
        val usernames = ArrayList<String?>()
        val userIds = ArrayList<String?>()
        // Names of ids that have a tile come first, in list order; ids without a tile add no name.
        for (item in list) {
            if (userViewMap.containsKey(item.toInt())) {
                val userView = userViewMap[item.toInt()]
                usernames.add(userView?.mRoomUserInfo?.name)
            }
        }

        if (stageUsersInfo != null){
            for (stageUser in stageUsersInfo) {
                // Duplicates are checked only among the stage users' uids; names from the loop
                // above are not compared, so a user in both can be named twice.
                if (!userIds.contains(stageUser.uid)){
                    usernames.add(stageUser.username)
                    userIds.add(stageUser.uid)
                }
            }
        }
        // A list's toString is "[a, b]", so dropping the first and last characters leaves "a, b".
        // Longer than 12 characters it is cut to 13 and "..." is added: "aaaa, bbbb, cccc" becomes
        // "aaaa, bbbb, c...".
        var shortName = usernames.toString() //名字
            .subSequence(1, usernames.toString().length - 1)


        val s = getString(R.string.live_get_award_str)
        if (shortName.length >= 13) {
            shortName = shortName.subSequence(0, 13).toString() + "..."
        }

        toast.text = String.format(s, shortName)

        val toastLayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        // Bottom margin is half of densityHeight minus 85 dp.
        toastLayoutParams.bottomMargin =
            (densityHeight / 2 - DimenUtils.dpToPx(this, 85f)).toInt()
        toastLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        toastLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        findViewById<RelativeLayout>(R.id.rl_root).addView(toast, toastLayoutParams)
        findViewById<RelativeLayout>(R.id.rl_root).postDelayed({
            toast.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_root).removeView(toast)
        }, 2500)
    }

    override fun onSeek(ratio: Float) {
        // The 0–1 ratio becomes a width of 0–100, for example 0.35 gives 35.0.
        whiteBoard.setStrokeWidth((ratio * 100).toDouble())
    }

    /**
     * Shows a remote user's audio delays, loss rate and quality on its tile; users without a tile
     * are skipped.
     */
    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?) {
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
        // Shows the delay in minutes from the message inside the live_delay_class_time text.
        val rtmDelayEntity = Gson().fromJson(extraValue, RtmDelayEntity::class.java)
        val text = String.format(getString(R.string.live_delay_class_time), rtmDelayEntity.delayMinute)
        ToastUtils.showString(text)
    }

    /**
     * Looks up the tile by userId, which must be numeric. Lowering hides the hand icon; raising
     * shows it and plays a 3000 ms swing from ±50° down to 0 while it scales from 1.5 back to 1.
     */
    fun showHandsUp(extraValue: String) {
        val rtmHandsEntity = Gson().fromJson(extraValue, RtmHandsEntity::class.java)
        val userView = userViewMap[rtmHandsEntity.userId.toInt()]
        var iv_handsup:ImageView? = null
        if (userView != null && userView.mView != null){
            iv_handsup = userView.mView.findViewById<ImageView?>(R.id.iv_handsup)
        }
        if (!rtmHandsEntity.isUp) {
            iv_handsup?.visibility = View.GONE
        } else {
            iv_handsup?.visibility = View.VISIBLE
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

    /**
     * The code puts uid 0 first under the live_me label; other uids are named only if their tile
     * is in the strip. A null entry in speakers throws at the !!.
     */
    override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo?>?, totalVolume: Int) {

        val usernames = ArrayList<String?>()
        if (speakers != null) {
            for (item in speakers) {
                if (item!!.uid == 0) {
                    usernames.add(0, getString(R.string.live_me))
                }
                for (userItem in activeUsers) {
                    if (userItem.mUid == item.uid  ) {
                        usernames.add(userItem.mRoomUserInfo?.name)
                    }
                }
            }
        }
        // With no known speaker the label is left as it was.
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
            // Each update schedules its own hide 2000 ms later, so a hide from an earlier update
            // can cut a later label short.
            findViewById<TextView>(R.id.tv_speaker_name).postDelayed({
                findViewById<TextView>(R.id.tv_speaker_name).visibility = View.GONE
            }, 2000)
        }
    }


    fun restartCountDown() {
        // Any running countdown is cancelled before a new 5000 ms one with 1000 ms ticks starts.
        countDownTimer?.cancel()
        countDownTimer =
            CountDownHelper(5000, 1000, this)
        countDownTimer?.start()
    }

    /**
     * Tears down in order: demotion timer, reward player, keep-alive service, activity stack
     * entry, tile map and strip list, boards, engine and RTM listeners, then leaves the RTC
     * channel and unregisters the network monitor.
     */
    override fun releaseResources() {
        demotionTimer?.let {
            it.cancel()
            it.purge()
        }
        rewardPlayer?.release()

        this@YDLiveRoomActivity.stopService(Intent(this@YDLiveRoomActivity, KeepAppLifeService::class.java))
        AppContext.activityStack.removeActivity(this@YDLiveRoomActivity)

        activeUsers.clear()
        userViewMap.clear()

        whiteBoard.releaseBoards()
        rtcEngine.removeListener(this)

        rtmManager.removeEventHandler(rtmListener)

        stopTimerAndLeave()
        NetworkMonitor.unregister(this)

    }

    fun showStudentEnterOrLeaveTip(extraValue: String) {
        val peoNotice = Gson().fromJson(extraValue, PeoEntity::class.java)
        // 自己不需要显示
        if (peoNotice.obj.uid == sessionState.mUid.toString()) return
        // Any type other than "join" shows the leave text; the message's obj must be present.
        if (peoNotice.type == "join") {
            ToastUtils.showString(String.format(getString(R.string.live_student_enter_room), peoNotice.obj.username))
        } else {
            ToastUtils.showString(String.format(getString(R.string.live_student_leave), peoNotice.obj.username))
        }


    }

    override fun initView() {
        // Takes the uid and real name from the user session; an empty id finishes the screen
        // before it is added to the activity stack, and a non-numeric id throws in toInt.
        val uid =
            UserSession.acquire().userBean.id
        if (!StringUtils.isEmpty(uid)) {
            sessionState.mUid = UserSession.acquire().userBean.id?.toInt() ?: 0
            sessionState.mUserName =
                UserSession.acquire().userBean.realName
        } else {
            finish()
            return
        }

        AppContext.activityStack.addActivity(this)
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onUserJoined uid:" + uid + " elapsed:" + elapsed)
        // A share stream is attached only once joinRoomInfo exists; before that it is ignored. A
        // shareEndTime of -1 marks a share as active, and onUserOffline later
        // overwrites it with the end time.
        if (uid > 1000000000 && uid < 2000000000) {
            if (joinRoomInfo != null) {
                shareEndTime = -1L
                roomApi?.fetchRecordingType(uid)
            }
        } else {
            // Other uids go through subscribeUserVideo, which requests the user unless a tile
            // already exists.
            subscribeUserVideo(uid)
        }
    }

    /**
     * Sets up the strip: RTM listener, spacing decoration, horizontal layout manager, the adapter
     * over activeUsers with change animations off, and centre snapping. Then it either enters the
     * group room when the intent's room is discussing with a real group, or builds the main room
     * view with canManage true.
     */
    override fun onLayoutReady() {
        EventBusHolder.registerSafely(this)
        rtmManager.setListener(rtmListener)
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
        videoAdapter?.isUseEmpty = true
        findViewById<RecyclerView>(R.id.rv_video_list).adapter = videoAdapter
        (findViewById<RecyclerView>(R.id.rv_video_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        CenterSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_video_list))

        if (((joinRoomInfo?.roomStatus == DISCUSSING && joinRoomInfo?.groupId != null
                    && joinRoomInfo?.groupId != "0")) ) {
            // For a group, RTM login happens here and roomApi.joinGroupRoom is called without a
            // callback.
            rtcWorker.loginRtmChannel(sessionState.mUid, joinRoomInfo?.rtmChannelName, joinRoomInfo?.rtmToken)
            roomApi?.joinGroupRoom(joinRoomInfo?.groupId?.toLong())

        } else {
            canManage = true
            initRoomView()
        }

    }
    fun stopTimerAndLeave() {
        // Stops the class clock, leaves the RTC channel stored by onJoinChannelSuccess and turns
        // the local preview off.
        findViewById<Chronometer>(R.id.cm_time).stop()
        rtcWorker.leaveChannel(sessionState.mChannel)
        rtcWorker.setupPreview(false, null, sessionState.mUid)
    }


    /**
     * The same value is the first delay and the repeat period in ms, 60000 ms when null. Any
     * earlier timer is cancelled and purged first, so only one check repeats.
     */
    fun scheduleDemotionCheck(delay: Long?) {
        if (demotionTimer != null) {
            demotionTimer?.cancel()
            demotionTimer?.purge()
            demotionTimer = null
        }
        demotionTimer = Timer()

        demotionTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the timer thread and reads rtcStats and lastNetworkQuality, which the UI
                // thread writes.
                val cpuUsage = rtcStats?.cpuTotalUsage ?: 0.0
                val cpuLimit = appConfig?.demotionConfigDTO?.demotionCpu ?: 70.0
                // Below the CPU limit, a known network state under the configured limit shows no tip
                if (!(cpuUsage >= cpuLimit) && lastNetworkQuality >= 1) {
                    // The default network limit is 4. For example, with CPU at 50 (under 70),
                    // a quality of 2 returns with no tip, while 5 goes on to show it.
                    val networkLimit = appConfig?.demotionConfigDTO?.demotionNetwork?.toInt() ?: 4
                    if (lastNetworkQuality < networkLimit) {
                        return
                    }
                }

                // Reached when CPU is at or above the limit (default 70.0), when quality is below
                // 1, or when quality reaches the network limit.
                runOnUiThread {
                    // The tip stays hidden once other videos are closed.
                    if (!othersVideoClosed) {
                        findViewById<View>(R.id.il_tip).visibility = View.VISIBLE
                    }
                }
            }
        }, if (delay != null) delay else 1000 * 60L,
            if (delay != null) delay else 1000 * 60L)
    }


    override fun onGroupLeft(groupId: String?) {
        // The own tile is removed, then isDiscussing takes canManage and the left group's id is
        // kept for onRoomReloaded.
        if (userViewMap.containsKey(sessionState.mUid)) {
            removeVideoView(sessionState.mUid)
        }
        isDiscussing = canManage
        discussGroupId = groupId
    }

    @Synchronized
    fun removeVideoView(uid: Int) {
        // Because this block runs on the UI thread, updateVideoView's own runOnUiThread runs at
        // once, taking the tile out of the hidden grid before it leaves the strip and the map and
        // its view is detached.
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            val remoteVideoView = userViewMap[uid]
            updateVideoView(uid, false)
            activeUsers.remove(remoteVideoView)
            userViewMap.remove(uid)
            remoteVideoView?.mView?.let {
                if (it.parent!=null)
                    (it.parent as ViewGroup).removeView(remoteVideoView.mView)
            }
            videoAdapter?.notifyDataSetChanged()
            updateAssistTip()
        }
    }

    /**
     * 提交答案
     */
    fun submitAnswerSheet(entity: BoardEntity) {
        // Checked options are sent as 1-based numbers: values 0 and 2 become [1, 3].
        val answer = ArrayList<Int>()
        for (paper in paperList) {
            if (paper.checked == true) {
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
        // Skips a finishing screen and uids that already have a tile; otherwise the user's entry
        // is requested from roomApi.
        if (isFinishing) {
            return
        }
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
        // A toDelete message sends the tile back to the strip; uid must be non-null and numeric.
        val uid: String? = entity.uid
        updateVideoView(uid!!.toInt(), true)
    }

    fun startKeepAliveService() {
        // From Android O on the service is started with startForegroundService, as the platform
        // requires for starting a service from the background.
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
        // Moves a tile back to strip form: out of the hidden grid (re-laying the grid and hiding
        // it when empty), off any parent and resized for the strip. With isVideo true it is also
        // added to activeUsers if missing and the list is reordered; with false it is only resized
        // and detached.
        runOnUiThread {
            val remoteVideoView = userViewMap[uid]
            remoteVideoView?.let { viewEntity ->
                if (hiddenVideoList.contains(viewEntity)) {
                    hiddenVideoList.remove(viewEntity)
                    layoutVideoViews(hiddenVideoList)
                    adapter?.notifyDataSetChanged()
                    if (hiddenVideoList.size == 0) {
                        avatarContainer?.visibility = View.GONE
                    }
                }
                if (viewEntity.mView.parent != null) {
                    (viewEntity.mView.parent as ViewGroup).removeView(viewEntity.mView)
                }
                layoutUserView(viewEntity.mView)
                if (isVideo) {
                    if (!activeUsers.contains(viewEntity)) {
                        reorderUsers(viewEntity, null)
                        videoAdapter?.notifyDataSetChanged()
                    }
                    // Publishing the local user's own video updates the encoder configuration.
                    if (uid == sessionState.mUid) {
                        updateVideoEncoderConfig()
                    }

                    refreshVideoList()

                }
            }
        }
    }


    override fun onColorSelected(color: Int) {
        // The color dot and the board's stroke color change together.
        findViewById<RedPointView>(R.id.rv_color).setFillColor(color)
        whiteBoard.setStrokeColor(color)
    }

    /*
     *
     *创建接收视频的view
     *@param user 用户
     *@param view 视频画面
     */
    fun createVideoItemView(user: RoomUserEntity, view: TextureView): View {
        // Inflates a tile for a user and sets its video, audio, group, name, teacher, lock and
        // reward badges. For non-hosts the four closedVideo cases come down to the user's own
        // flag, and the four mute cases likewise; with joinRoomInfo null none of them runs and the
        // layout defaults stay.
        val layoutInflater = LayoutInflater.from(this)
        var backgroundView: View =
            layoutInflater.inflate(
                if (isLandscape) R.layout.video_view_container
                else R.layout.video_view_container_phone, null, false
            )
        layoutUserView(backgroundView)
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
            // The group number shows only while the room is discussing or grouped and the user's
            // groupIndex is not 0.
            if ((joinRoomInfo?.roomStatus == DISCUSSING || joinRoomInfo?.roomStatus == GROUPED)) {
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
        // The lock icon shows for a non-host that can write.
        backgroundView.findViewById<ImageView>(R.id.iv_lock).visibility =
            if (!user.canWrite || user.role == "HOST") View.GONE else
                View.VISIBLE

        backgroundView.findViewById<TextView>(R.id.tv_reword).text =
            user.award.toString()
        backgroundView.findViewById<LinearLayout>(R.id.ll_reword).visibility =
            if (user.role == "HOST") View.GONE else
                View.VISIBLE


        // The render view moves into this tile's container; it is detached from any old parent
        // first because a view can have only one parent.
        backgroundView.findViewById<FrameLayout>(R.id.rl_video).removeAllViews()
        var inParent = if (view.parent != null) {
            (view.parent as? ViewGroup)
        } else {
            null
        }
        if (inParent != null) {
            inParent.removeView(view)
        }
        backgroundView.findViewById<FrameLayout>(R.id.rl_video).addView(view)
        // A layout pass is posted so the new content is measured.
        backgroundView.post { backgroundView.requestLayout() }


        return backgroundView
    }



    @Synchronized
    fun updateAvatarView(info: RtmMessageAvatarEntity, isRotate: Boolean = false) {
        // userViewMap is keyed by Int uid, while info.uid is a String. A uid that is not numeric
        // makes toInt() throw here and two lines below.
        val userInfo: VideoItem? = userViewMap[info.uid?.toInt()]
        // Moves a tile onto the whiteboard at a given place and size: its remote video is unmuted,
        // it leaves the strip, and the board builds layout params from w, h, x and y, or 320×180
        // at the coordinate when isRotate is set. If the board returns null the tile is left
        // detached.
        userInfo?.let { user ->
            getRtcEngine().muteRemoteVideoStream(info.uid!!.toInt(), false)
            if (activeUsers.contains(userInfo)) {
                activeUsers.remove(userInfo)
                videoAdapter?.notifyDataSetChanged()
            }
            if (user.mView.parent != null) {
                (user.mView.parent as ViewGroup).removeView(user.mView)
            }
            val params: FrameLayout.LayoutParams? =
                whiteBoard.createChildLayoutParams(
                    if (isRotate) 320f else info.w!!,
                    if (isRotate) 180f else info.h!!,
                    if (isRotate) info.coordinate?.x!! else info.x!!,
                    if (isRotate) info.coordinate?.y!! else info.y!!,
                    rl_whiteboard.width.toFloat(),rl_whiteboard.height.toFloat())
            if (params != null) {
                user.mView.layoutParams = params
                rl_whiteboard.addView(user.mView)
                // The video container and the default image take the same size as the tile.
                val videoView: FrameLayout = user.mView.findViewById<FrameLayout>(R.id.rl_video)
                val layoutParams: ViewGroup.LayoutParams = videoView.layoutParams
                layoutParams.width = params.width
                layoutParams.height = params.height
                user.mView.findViewById<FrameLayout>(R.id.rl_video).layoutParams = layoutParams
                user.mView.findViewById<ImageView>(R.id.iv_default).layoutParams = RelativeLayout.LayoutParams(params.width, params.height)
                // The tile is refreshed 200 ms later through VideoViewInvalidateRunnable.
                user.mView.postDelayed(VideoViewInvalidateRunnable(user, this@YDLiveRoomActivity, info, isRotate), 200)
            }
            if (info.uid == sessionState.mUid.toString()) {
                updateVideoEncoderConfig()
            }
        }
    }


    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onRejoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed)
        // Only a rejoin of the own uid rejoins the room by class code and room name.
        if (uid == sessionState.mUid) {
            joinRoomInfo?.let {
                roomApi?.joinRoomVariant(it.classCode, it.name) }
        }
    }

    /**
     * edit and create refetch the room and put the member popup in group mode; delete returns the
     * room to teaching, clears group info and hides labels; discuss-start and discuss-pause are
     * described below. Other types do nothing.
     */
    fun handleGroupMessage(content: String) {
        LogUtil.log("AGORA_LIVE", logTag, "groupMessage content:" + content)
        val b = Gson().fromJson(content, GroupChangeEntity::class.java)
        when (b.type) {
            "edit" -> {
                roomApi?.fetchRoom()
                memberPopup?.setGroupMode(true)
            }
            "delete" -> {
                joinRoomInfo?.roomStatus = TEACHING
                mainGroupInfo = null
                showGroupLabels(false)
                memberPopup?.setGroupMode(false)
            }
            "create" -> {
                roomApi?.fetchRoom()
                memberPopup?.setGroupMode(true)
            }
            "discuss-start" ->
                roomApi?.fetchGroupInfo(object : SuccessCallback<MainGroupInfoEntity> {
                    override fun onSuccess(data: MainGroupInfoEntity) {
                        // Only a group-room client (canManage false) takes the timer mode and end
                        // time from the message and reopens the timer popup.
                        if (!canManage) {
                            joinRoomInfo?.timerMode = b.timerMode
                            joinRoomInfo?.expectEndTimestamp = b.expectEndTimestamp
                            showTimerPopup(joinRoomInfo?.name, b.timerMode, b.expectEndTimestamp)
                        }
                        // 显示提示
                        ToastUtils.showString(getString(R.string.live_discuss_start))
                        // A null groupId or a groupId of "0" means the user has no group, so no
                        // group room is joined.
                        if (localUser?.groupId != null && localUser?.groupId != "0" && !!canManage) {
                            // The double negation !!canManage equals canManage, so only the
                            // main-room side joins its group room, and the result is handled by
                            // onRoomJoined.
                            roomApi?.joinGroupRoom(localUser?.groupId?.toLong(), SuccessCallback { onRoomJoined(it) })
                        }
                    }
                })
            "discuss-pause" -> {
                // The main room only shows the toast; a group-room client rejoins the main room by
                // class code and leaves its RTM channel.
                if (isAssistant) {
                    groupPopup?.dismiss()
                }
                // 显示提示
                ToastUtils.showString(getString(R.string.live_discuss_pause))
                if (canManage) {
                    return
                }
                joinRoomInfo?.let {
                    roomApi?.joinRoom(it.classCode, sessionState.mUserName) }
                // 离开频道
                rtcWorker.rtmManager.leaveChannel(null)
            }
            else -> { }
        }
    }

    /**
     *
     * @description: isMute 为 true 时禁音全部非主持人用户，否则禁音 uid 对应的用户
     */
    fun updateAudioMute(isMute: Boolean, uid: Int = 0) {
        // Acts only when canManage is true. isMute true mutes every non-host tile: the local one
        // loses audio, writing and the tool panel, the others get the muted icon and their remote
        // video stream muted. isMute false handles one uid the same way; 0 does nothing.
        if (canManage) {
            if (isMute) {
                for ((_, value) in userViewMap) {
                    if (value.mRoomUserInfo.role != "HOST") {
                        value.mRoomUserInfo.mute = true
                        if (value.mUid == sessionState.mUid) {
                            value.mRoomUserInfo.canWrite = false
                            changeUserMedia(sessionState.mUid, true, false)
                            localUser?.mute = true
                            localUser?.let {
                                settingPopup?.updateLocalUser(it)
                                settingPopup?.updateLocalUser(it)
                            }
                            userViewMap[sessionState.mUid]?.let { user ->
                                user.mRoomUserInfo?.canWrite = false
                                localUser?.canWrite = false
                                user.mView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                            }
                            toggleToolPanel(false)
                            whiteBoard.applyOperable(false)
                            continue
                        }
                        value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                        getRtcEngine().muteRemoteVideoStream(value.mUid, true)
                    }
                }
            } else {
                when(uid){
                    // uid 为 0 时不处理
                    0 -> { }
                    sessionState.mUid -> {
                        userViewMap.get(sessionState.mUid)?.let { userVideoView ->
                            userVideoView.mRoomUserInfo?.canWrite = false
                        }
                        changeUserMedia(sessionState.mUid, true, false)
                        localUser?.mute = true
                        localUser?.let {
                            settingPopup?.updateLocalUser(it)
                            settingPopup?.updateLocalUser(it)
                        }
                        userViewMap.get(sessionState.mUid)?.let {
                            it.mRoomUserInfo?.canWrite = false
                            localUser?.canWrite = false
                            it.mView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE }
                        toggleToolPanel(false)
                        whiteBoard.applyOperable(false)
                    }
                    else -> {
                        val userItem = userViewMap.get(uid)
                        userItem?.let {
                            it.mView?.findViewById<ImageView>(R.id.iv_audio)?.setImageResource(R.drawable.audio_close_icon)
                        }
                        getRtcEngine().muteRemoteVideoStream(uid, true)
                    }
                }
            }
        }
    }

    /**
     *
     * @description: 更新本地用户的媒体状态
     */
    override fun onVideoClosed(open: Boolean?) {
        // The value becomes changeUserMedia's video state, which sets closedVideo and mutes local
        // video when true; null throws.
        changeUserMedia(sessionState.mUid, open!!, true)
    }


    override fun onLayoutChanged() {
        settingPopup?.setCancelable(true)
        // The remote video of uid shareUid is added after 300 ms, but only when it is above 0 and
        // there is no local video view.
        if (shareUid > 0 && shareVideoView == null)
            uiHandler.postDelayed({ addRemoteVideo(shareUid) }, 300)
    }

    /**
     *
     * @description: 根据房间信息初始化窗口
     */
    fun restoreWindows() {
        // The room's saved windows are replayed 2000 ms after the call.
        rl_whiteboard.postDelayed({
            joinRoomInfo?.windows?.let { windows ->
                for (roomWindow in windows) {
                    // A window with zero or negative width or height is sent with the flag false
                    // through moveToVideoArea. Any other window goes to updateAvatarView
                    // with the flag true. A null width or height throws.
                    if (roomWindow.width!! <= 0f || roomWindow.height!! <= 0f) {
                        moveToVideoArea(RtmMessageAvatarEntity("toDragAndResize", roomWindow.id, false,
                            null, null, roomWindow.x, roomWindow.y, roomWindow.width, roomWindow.height))
                    } else {
                        updateAvatarView(RtmMessageAvatarEntity("toDragAndResize", roomWindow.id, true,
                            null, null, roomWindow.x, roomWindow.y, roomWindow.width, roomWindow.height), false)
                    }
                }
            }
        }, 2000)
    }

    /**
     *
     * @description: 更新白板大小
     */
    fun updateWhiteboardSize() {
        // Fits joinRoomInfo.scale (width over height) inside rl_whiteboard. A 1600×900 area (ratio
        // 1.78) with scale 1.33 is wider, so height stays 900 and width becomes 900 × 1.33 = 1197.
        val whiteBoardViewScale = rl_whiteboard.width / rl_whiteboard.height.toFloat()
        joinRoomInfo?.let {
            if (whiteBoardViewScale < it.scale) {
                whiteboardHeight = (rl_whiteboard.width / it.scale).toInt()
                whiteboardWidth = rl_whiteboard.width
            } else if (whiteBoardViewScale > it.scale) {
                whiteboardHeight = rl_whiteboard.height
                whiteboardWidth = (rl_whiteboard.height * it.scale).toInt()
            } else {
                whiteboardHeight = rl_whiteboard.height
                whiteboardWidth = rl_whiteboard.width
                val layoutParams: ViewGroup.LayoutParams = RelativeLayout.LayoutParams((rl_whiteboard.width), rl_whiteboard.height)
            }
        }
    }

    override fun onConfirm() {
        // Runs the leave flow without a message, then closes the dialog.
        handleLeaveMessage(null)
        exitDialog?.dismiss()
    }

    @Synchronized
    fun moveToVideoArea(entity: RtmMessageAvatarEntity) {
        // isDraggable false sends the tile into the grid over the board, creating the grid on
        // first use; any other value, including null, goes to updateAvatarView with isRotate true.
        if (entity.isDraggable == false) {
            if (avatarContainer?.visibility == View.GONE) {
                avatarContainer?.visibility = View.VISIBLE
            }
            if (!avatarGridCreated) {
                initAvatarGrid()
            }
            val videoStatusData = userViewMap[entity.uid?.toInt()]
            if (videoStatusData != null) {
                // The stream is unmuted, not dropped, because the entry stays in userViewMap and
                // moves to the hidden list below.
                getRtcEngine().muteRemoteVideoStream(entity.uid!!.toInt(), false)
                activeUsers.remove(videoStatusData)
                videoAdapter?.notifyDataSetChanged()
                if (videoStatusData.mView.parent != null) {
                    (videoStatusData.mView.parent as ViewGroup).removeView(videoStatusData.mView)
                }
            }
            // Every video that is not shown any more goes to the hidden list
            hiddenVideoList.clear()
            userViewMap.entries.forEach {
                if (!activeUsers.contains(it.value)) {
                    if (it.value.mView.parent != null) {
                        (it.value.mView.parent as ViewGroup).removeView(it.value.mView)
                    }
                    layoutUserView(it.value.mView)
                    hiddenVideoList.add(it.value)
                }
            }
            // The grid is re-laid out for its new count and its adapter refreshed.
            layoutVideoViews(hiddenVideoList)
            adapter?.notifyDataSetChanged()
            if (entity.uid == getSessionState().mUid.toString()) {
                updateVideoEncoderConfig()
            }
        } else {
            updateAvatarView(entity, true)
        }
    }

    override fun onCancel() {
        exitDialog?.dismiss()
    }

    override fun onCheckMembers() {
        // A new popup is built on each open with the current room, role and group; the member
        // button is highlighted until it is dismissed.
        findViewById<LinearLayout>(R.id.ll_member)
            .setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
        findViewById<ImageView>(R.id.iv_member).setImageResource(R.drawable.member_selected_icon)

        val popup = RoomMemberPopup(
            this,
            joinRoomInfo, isLandscape,
            appConfig?.roomConfigDTO?.onOffStage, canManage, groupId
        )
        memberPopup = popup
        if (isLandscape) popup.showAtAnchor(
            findViewById<LinearLayout>(R.id.ll_member),
            1,
            0,
            false
        ) else {
            popup.showAtAnchor(
                findViewById<RelativeLayout>(R.id.rl_whiteboard), 0, 4,
                -DimenUtils.dpToPx(this, 55f), 0, false
            )
        }
        memberPopup?.setOnDismissListener {
            findViewById<LinearLayout>(R.id.ll_member)
                .setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
            findViewById<ImageView>(R.id.iv_member).setImageResource(R.drawable.member_normal_icon)
        }
    }

    override fun onClose(order: Int) {
        // Lowers the hand on screen and to others, then hides the hold-to-speak tip.
        updateHandsUp(false)
        broadcastHandUp(false)
        holdToSpeakTip?.dismiss()
    }

    /**
     * The four video cases reduce to: local video is muted when the user's closedVideo is true or
     * joinRoomInfo is null, otherwise unmuted. Audio follows the same rule with mute.
     */
    fun applyMediaState(entity: RoomUserEntity) {
        if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && entity.closedVideo) {
            getRtcEngine().muteLocalVideoStream(true)
        } else if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && !entity.closedVideo) {
            getRtcEngine().muteLocalVideoStream(false)
        } else if (joinRoomInfo != null && !joinRoomInfo!!.closedVideo && !entity.closedVideo) {
            getRtcEngine().muteLocalVideoStream(false)
        } else {
            getRtcEngine().muteLocalVideoStream(true)
        }
        if (joinRoomInfo != null && joinRoomInfo!!.mute && entity.mute) {
            getRtcEngine().muteLocalAudioStream(true)
        } else if (joinRoomInfo != null && joinRoomInfo!!.mute && !entity.mute) {
            getRtcEngine().muteLocalAudioStream(false)
        } else if (joinRoomInfo != null && !joinRoomInfo!!.mute && !entity.mute) {
            getRtcEngine().muteLocalAudioStream(false)
        } else {
            getRtcEngine().muteLocalAudioStream(true)
        }
    }

    fun refreshRoomInfo(entity: JoinRoomResEntity) {
        // This takes the same lock as moveToVideoArea and addUserVideo.
        synchronized(this) {
            // Applies a room snapshot under the same lock as addUserVideo and the other tile
            // changes.
            joinRoomInfo = entity
            settingPopup?.updateJoinRoom(entity)
            // Users that left the stage lose their video
            entity.users?.filter { it.onStage == false }?.forEach { user ->
                if (userViewMap.containsKey(user.id?.toInt())) {
                    val statusData = userViewMap[user.id?.toInt()]
                    if (statusData != null) {
                        userViewMap.remove(user.id?.toInt())
                        if (activeUsers.contains(statusData)) {
                            activeUsers.remove(statusData)
                        }
                        if (hiddenVideoList.contains(statusData)) {
                            hiddenVideoList.remove(statusData)
                        }
                    }
                }
                videoAdapter?.notifyDataSetChanged()
                adapter?.notifyDataSetChanged()
            }
            // Each remaining tile takes the fresh user entity. A host's video and audio are
            // unmuted when open; for others the remote video is unmuted exactly when the user's
            // closedVideo is false and audio when mute is false, whatever the room flags.
            entity.users?.forEach { user ->
                userViewMap.entries.forEach { entry ->
                    if (entry.value.mRoomUserInfo.id == user.id) {
                        entry.value.mRoomUserInfo = user
                        if (user.role == "HOST") {
                            if (!user.closedVideo) {
                                getRtcEngine().muteRemoteVideoStream(user.id!!.toInt(), false)
                                entry.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                                entry.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                            } else {
                                entry.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                                entry.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                            }
                            if (!user.mute) {
                                getRtcEngine().muteRemoteAudioStream(user.id!!.toInt(), false)
                                entry.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                            } else {
                                entry.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                            }
                        } else {
                            if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && user.closedVideo) {
                                entry.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                                entry.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                            } else if (joinRoomInfo != null && joinRoomInfo!!.closedVideo && !user.closedVideo) {
                                getRtcEngine().muteRemoteVideoStream(user.id!!.toInt(), false)
                                entry.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                                entry.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.closedVideo && user.closedVideo) {
                                entry.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                                entry.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.closedVideo && !user.closedVideo) {
                                getRtcEngine().muteRemoteVideoStream(user.id!!.toInt(), false)
                                entry.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                                entry.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                            }
                            if (joinRoomInfo != null && joinRoomInfo!!.mute && user.mute) {
                                entry.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                            } else if (joinRoomInfo != null && joinRoomInfo!!.mute && !user.mute) {
                                getRtcEngine().muteRemoteAudioStream(user.id!!.toInt(), false)
                                entry.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.mute && user.mute) {
                                entry.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                            } else if (joinRoomInfo != null && !joinRoomInfo!!.mute && !user.mute) {
                                getRtcEngine().muteRemoteAudioStream(user.id!!.toInt(), false)
                                entry.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                            }
                        }
                    }
                }
            }
            // The strip is reordered and the close-others state reapplied to the updated tiles.
            refreshVideoList()
            onShow(othersVideoClosed)
        }
    }

    /**
     * Builds the local user's tile once. It mutes and announces local audio, marks the user off
     * stage with video open, then applies the room's media state. A groupIndex of 0 is looked up
     * in mainGroupInfo, and membership there sets the room to GROUPED unless it is discussing.
     */
    fun addUserVideo(mUid: Int, entity: RoomUserEntity) {
        synchronized(this) {
            if (userViewMap.containsKey(mUid)) {
                return
            }
            val textureView: TextureView = RtcEngine.CreateTextureView(applicationContext)
            roundTextureCorners(textureView)
            val localItem = VideoItem()
            localItem.mUid = mUid

            if (entity.groupIndex != 0) {
                localItem.mGroupIndex = entity.groupIndex
                localItem.mGroupRole = entity.role
            } else {
                // Take the group from the main group list
                mainGroupInfo?.let {
                    it.groupList?.forEach { groupInfo ->
                        groupInfo.memberList.forEach { gUserInfo ->
                            if (mUid == gUserInfo.userId.toInt()) {
                                if (joinRoomInfo == null || joinRoomInfo?.roomStatus != DISCUSSING) {
                                    joinRoomInfo?.roomStatus = GROUPED
                                }

                                localItem.mGroupIndex = groupInfo.groupIndex
                                localItem.mGroupRole = gUserInfo.role
                            }
                        }
                    }
                }
            }
            localUser = entity
            toggleToolPanel(entity.canWrite)
            changeUserMedia(getSessionState().mUid, true, false)

            localUser?.closedVideo = false
            localUser?.mute = true
            localUser?.onStage = false
            whiteBoard.setOperable(entity.canWrite)
            applyMediaState(localUser!!)
            localItem.mView = createVideoItemView(localUser!!, textureView)
            localItem.mRoomUserInfo = localUser!!
            // The entry is stored before reorderUsers runs, so a later call with the same uid
            // returns early.
            userViewMap[mUid] = localItem
            reorderUsers(localItem, null)

            updateGroupLabel(
                joinRoomInfo != null && joinRoomInfo!!.roomStatus == DISCUSSING || (joinRoomInfo != null && joinRoomInfo!!.roomStatus == GROUPED || entity.groupIndex != 0),
                localItem
            )
            settingPopup?.updateLocalUser(entity)

            // Local preview and local render both use the new view, and local video is enabled.
            rtcWorker.setupPreview(true, textureView, mUid)
            getRtcEngine().setupLocalVideo(VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, mUid))
            getRtcEngine().enableLocalVideo(true)
            videoAdapter?.notifyDataSetChanged()
        }
    }

    fun onChangeStage(stage: RtmChangeStage) {
        // role 2 removes the tile, role 1 requests the user so a tile can be built; other roles
        // are ignored.
        if (stage.role == 2) {
            runOnUiThread {
                removeVideoView(stage.uid)
            }
        } else if (stage.role == 1) {
            subscribeUserVideo(stage.uid)
        }
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            LogUtil.log("AGORA_LIVE", logTag, "onNetworkQuality uid:$uid, txQuality:$txQuality, rxQuality:$rxQuality")
            // Only uid 0 drives the status icon and lastNetworkQuality. Other uids are only logged.
            if (uid == 0) {
                // The smaller of tx and rx quality picks the icon: 1–3 one icon, 4–5 another, 6 a
                // third, 0, 7 and 8 the last; other values keep the current icon.
                val networkQuality = Math.min(txQuality, rxQuality)
                lastNetworkQuality = networkQuality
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

    /**
     * Becoming broadcaster requests the own user unless a tile exists. Becoming audience keeps the
     * own tile with local video enabled when mavatarAlwaysShow is true, putting it back in the
     * strip if it is not there; otherwise the own tile is removed.
     */
    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "YDLiveRoomActivity: onClientRoleChanged oldRole:$oldRole, newRole:$newRole")
        if (Constants.CLIENT_ROLE_BROADCASTER == newRole) {
            subscribeUserVideo(getSessionState().mUid)
        } else if (Constants.CLIENT_ROLE_AUDIENCE == newRole) {
            if (appConfig?.roomConfigDTO?.mavatarAlwaysShow == true) {
                val item = userViewMap[getSessionState().mUid]
                if (!activeUsers.contains(item)) {
                    updateVideoView(getSessionState().mUid, true)
                }
                getRtcEngine().enableLocalVideo(true)
            } else {
                removeVideoView(getSessionState().mUid)
            }
        }
    }

    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            if (stats != null) {
                // Stored for the demotion check and the network dialog before the own tile's bit
                // rates, delay, CPU and loss are updated.
                rtcStats = stats
                val userViewMap = userViewMap
                val item = userViewMap[sessionState.mUid]
                LogUtil.log(
                    "AGORA_LIVE", logTag, "onRtcStats txVideoKBitRate:" + stats.txVideoKBitRate
                            + ", rxVideoKBitRate:" + stats.rxVideoKBitRate + ", txAudioKBitRate:" + stats.txAudioKBitRate
                            + ", rxAudioKBitRate:" + stats.rxAudioKBitRate + ", lastmileDelay:" + stats.lastmileDelay
                            + ", cpuAppUsage:" + stats.cpuAppUsage + ", cpuTotalUsage:" + stats.cpuTotalUsage
                            + ", txPacketLossRate:" + stats.txPacketLossRate + ", rxPacketLossRate:" + stats.rxPacketLossRate
                )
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
        // Only logs the round-trip time.
        LogUtil.log("AGORA_LIVE", logTag, "onLastmileProbeResult 往返时延:" + result?.rtt)
    }

    fun updateSelectedTool() {
        // Applies each selected appliance in ApplianceToolsView.appliances; if several are
        // selected the last one decides the pen color. With none selected color stays empty, and
        // refreshPenColor returns at once.
        var color = ""
        for (entity in ApplianceToolsView.appliances) {
            if (entity.isSelect) { // 选中工具
                color = entity.name
                whiteBoard.applyAppliance(entity.name) // 设置工具
                iv_oper!!.setImageResource(entity.normalID)
            }
        }
        refreshPenColor(color)
    }

    fun handleUserConnect(msg: String?) {
        // Refetches the user named in a reconnect notice so its tile and state are rebuilt.
        val data = Gson().fromJson(msg, NoticeUserConnect::class.java)
        roomApi?.fetchRoomUser(data.uid)
    }

    override fun updateCount(classSize: Int, handsUpSize: Int) {
        // Only the hands-up count is shown; classSize is not read.
        tv_count.text = handsUpSize.toString()
    }

    override fun onGroupUpdated(msg: String?) {
        Log.d("updateGroup", msg)
    }

    override fun onQaEnded(boardEntity: BoardEntity?) {
        // isAssistant selects the answer overview instead of the student overview.
        if (isAssistant) {
            roomApi?.fetchAnswerOverview(boardEntity)
        } else {
            roomApi?.fetchStudentOverview(boardEntity!!)
        }
    }

    /**
     * Creates the grid: a wrapping, centred flexbox over hiddenVideoList, fitted to the board's
     * aspect the same way as updateWhiteboardSize, whose size becomes whiteboardWidth and
     * whiteboardHeight. Without joinRoomInfo the grid is not added to the whiteboard, yet
     * avatarGridCreated still becomes true.
     */
    fun initAvatarGrid() {
        avatarContainer = RecyclerView(this)
        val flexLayoutManager = FlexboxLayoutManager(this)
        flexLayoutManager.flexDirection = FlexDirection.ROW
        flexLayoutManager.flexWrap = FlexWrap.WRAP
        flexLayoutManager.justifyContent = JustifyContent.CENTER
        flexLayoutManager.alignItems = AlignItems.CENTER
        avatarContainer?.layoutManager = flexLayoutManager
        avatarContainer?.adapter = VideoAdapter(R.layout.layout_video_item, hiddenVideoList).also { adapter = it }
        val roomInfo = joinRoomInfo
        if (roomInfo != null) {
            val ratio: Float = rl_whiteboard.width.toFloat() / rl_whiteboard.height
            var layoutParams: RelativeLayout.LayoutParams? = null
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
        avatarGridCreated = true
    }

    fun initRoomView() {
        // Rebuilds the room screen from joinRoomInfo: all tiles are cleared, the seat setting
        // restored, RTC joined, RTM logged in, and the board joined if the class started or a
        // waiting cover shown otherwise.
        clearUserViews()
        val data = joinRoomInfo
        if (data != null) {
            settingPopup?.updateJoinRoom(data)
            isSeatShown = AppPrefs.getBoolean("show_or_hide_seat" + joinRoomInfo?.classCode + sessionState.mUid, true)
            ll_video.visibility = if (isSeatShown) View.VISIBLE else View.GONE
            tv_info.text = data.name
            // Only the main room configures the engine as audience at 160×90; group rooms keep the
            // existing configuration.
            if (canManage) {
                videoDimensions = VideoEncoderConfiguration.VideoDimensions(160, 90)
                rtcWorker.configEngine(Constants.CLIENT_ROLE_AUDIENCE, videoDimensions)
            }
            rtcWorker.joinRtcChannel(data.rtcChannelName, sessionState.mUid, data.rtcToken)
            // The main room logs into its channel at once; a group room logs into a sub channel
            // 500 ms later.
            if (canManage) {
                rtcWorker.loginRtmChannel(sessionState.mUid, data.rtmChannelName, data.rtmToken)
            } else {
                handler.postDelayed({
                    rtcWorker.loginSubChannel(sessionState.mUid, data.rtmChannelName, data.rtmToken)
                }, 500)
            }
            // A started class joins the board with the room's uuid and token, both required by the
            // !!, and starts the class clock from startTime.
            if (data.isStart) {
                whiteBoard.apply {
                    clearBoards()
                    hideFileButton()
                    setDefaultFollower(canManage)
                    joinBoard(
                        sessionState.mUid.toString(), data.rtwUuid!!, data.rtwUserToken!!,
                        null, data.scale, joinRoomInfo
                    )
                }
                cm_time.base = data.startTime
                cm_time.start()
            } else {
                waitingImage = ImageView(baseContext)
                waitingLayout = RelativeLayout(baseContext)
                waitingLayout?.setBackgroundResource(R.color.color_282b2e)
                rl_whiteboard.addView(
                    waitingLayout, RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
                val waitWidth = DimenUtils.dpToPx(baseContext, (if (isLandscape) 300 else 156).toFloat())
                val waitHeight = DimenUtils.dpToPx(baseContext, (if (isLandscape) 225 else 117).toFloat())
                RelativeLayout.LayoutParams(waitWidth, waitHeight).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                    waitingLayout?.addView(waitingImage, this)
                }
                waitingImage?.setImageResource(R.drawable.pre_wait_icon_big)
                ll_handsup.visibility = View.GONE
            }
            // This runs after either branch, so when isAssistant is set the member list is shown
            // and the hands-up and waiting views are hidden.
            if (isAssistant) {
                ll_member.visibility = View.VISIBLE
                ll_handsup.visibility = View.GONE
                waitingLayout?.visibility = View.GONE
            }
            updateAssistTip()
        }
    }

    /**
     * Builds one tile per uid; a second call for the same uid returns. For the own uid the tile
     * becomes the local preview and drives tools, board permission and local media; for others it
     * renders the remote stream. Every uid is set to the low stream at priority 100.
     */
    fun addUserView(mUid: Int, mRoomUserInfo: RoomUserEntity) {
        synchronized(this) {
            if (userViewMap.containsKey(mUid)) {
                return
            }
            val textureView = RtcEngine.CreateTextureView(applicationContext)
            roundTextureCorners(textureView)
            val item = VideoItem()
            item.mUid = mUid
            if (mRoomUserInfo.groupIndex != 0) {
                item.mGroupIndex = mRoomUserInfo.groupIndex
                item.mGroupRole = mRoomUserInfo.role
            } else if (mainGroupInfo != null && null != mainGroupInfo?.groupList) {
                mainGroupInfo?.groupList?.forEachIndexed { groupIndex, groupInfoEntity ->
                    groupInfoEntity.memberList.forEach {
                        if (mUid == it.userId.toInt()) {
                            if (joinRoomInfo?.roomStatus != DISCUSSING) {
                                joinRoomInfo?.roomStatus = GROUPED
                            }
                            item.mGroupIndex = groupInfoEntity.groupIndex
                            item.mGroupRole = it.role
                        }
                    }
                }
            }
            item.mView = createVideoItemView(mRoomUserInfo, textureView)
            item.mRoomUserInfo = mRoomUserInfo
            userViewMap[mUid] = item
            reorderUsers(item, null)
            val isGrouped =
                joinRoomInfo?.roomStatus == DISCUSSING || joinRoomInfo?.roomStatus == GROUPED || mRoomUserInfo.groupIndex != 0
            updateGroupLabel(isGrouped, item)
            if (sessionState.mUid.toString() == mUid.toString()) {
                localUser = mRoomUserInfo
                toggleToolPanel(mRoomUserInfo.canWrite)
                whiteBoard.setOperable(mRoomUserInfo.canWrite)
                applyMediaState(mRoomUserInfo)
                settingPopup?.updateLocalUser(mRoomUserInfo)
                rtcWorker.setupPreview(true, textureView, mUid)
                getRtcEngine().setupLocalVideo(VideoCanvas(textureView, Constants.RENDER_MODE_HIDDEN, mUid))
            } else {
                getRtcEngine().setupRemoteVideo(VideoCanvas(textureView, Constants.RENDER_MODE_HIDDEN, mUid))
            }
            getRtcEngine().setRemoteVideoStreamType(mUid, Constants.VIDEO_STREAM_LOW)
            getRtcEngine().setRemoteUserPriority(mUid, 100)
            onShow(othersVideoClosed)
            videoAdapter?.notifyDataSetChanged()
            updateAssistTip()
        }
    }

    /**
     * The joined room's group when it is a real one (non-null and not "0"), otherwise the local
     * user's group, which can be null.
     */
    override val groupId: String? get() {
        return if (joinRoomInfo?.groupId != null && joinRoomInfo?.groupId != "0") {
            joinRoomInfo?.groupId
        } else {
            localUser?.groupId
        }
    }

    override fun onError(err: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onError err:$err")
        // These two codes finish the screen; every other code is only logged.
        if (err == 123 || err == 109) {
            finish()
        }
    }

    override fun finish() {
        // Logs are uploaded after the activity is told to finish.
        super.finish()
        LogUploader.uploadLogs()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishEvent(logoutEvent: LogoutEvent) {
        if (logoutEvent.loggedOut) {
            finish()
        }
    }

    fun startClass(message: String) {
        // Hands-up is shown only for non-assistants, the waiting cover goes away, the board is
        // joined and the class clock starts from the message's startTime. joinRoomInfo's board
        // uuid and token must be set.
        findCachedViewById(R.id.ll_handsup).visibility = if (isAssistant) View.GONE else View.VISIBLE
        waitingLayout?.visibility = View.GONE
        val messageEntity = Gson().fromJson(message, RtmClassStartEntity::class.java)
        whiteBoard.hideFileButton()
        whiteBoard.joinBoard(sessionState.mUid.toString(), joinRoomInfo?.rtwUuid!!, joinRoomInfo?.rtwUserToken!!, null, joinRoomInfo!!.scale)
        if (joinRoomInfo != null) {
            (findCachedViewById(R.id.cm_time) as Chronometer).base = messageEntity.startTime
            (findCachedViewById(R.id.cm_time) as Chronometer).start()
        }
    }

    override fun onRoomUserReceived(roomUserEntity: RoomUserEntity, uid: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "getUserInfo:$roomUserEntity")
        if (isDestroyed) return
        // The user is applied on the UI thread by UserStateUpdateRunnable; after destruction only
        // the log line happens.
        runOnUiThread(UserStateUpdateRunnable(roomUserEntity, this, roomUserEntity, uid))
    }

    /**
     * 处理全体或指定用户的音视频开关消息
     */
    fun handleMediaMessage(message: String) {
        // isAll messages switch audio or video for the whole room: the room flag is stored, every
        // non-host tile gets the flag and icon, and the local stream follows. The local tile is
        // skipped while the user is off stage unless mavatarAlwaysShow is explicitly false.
        // Per-user messages change only the listed uids, and the local stream only when the local
        // uid is listed.
        val mediaEntity = Gson().fromJson(message, RtmMessageMediaEntity::class.java)
        if (mediaEntity.isAll) {
            if ("changeAudio" == mediaEntity.type) {
                if (mediaEntity.value) ToastUtils.showString(getString(R.string.live_ban_voice_tip))
                else ToastUtils.showString(getString(R.string.live_cancel_ban_voice_tip))
                joinRoomInfo?.mute = mediaEntity.value
                settingPopup?.updateJoinRoom(joinRoomInfo)
                for (item in userViewMap) {
                    // Only turning audio on (value false) unmutes remote audio, for every tile
                    // including hosts; turning it off leaves remote streams as they are.
                    if (!mediaEntity.value) rtcEngine.muteRemoteAudioStream(item.key, mediaEntity.value)
                    if (item.value.mRoomUserInfo?.role != "HOST") {
                        if (item.value.mUid == sessionState.mUid && !(localUser?.onStage ?: false) && appConfig?.roomConfigDTO?.mavatarAlwaysShow != false) continue
                        item.value.mRoomUserInfo?.mute = mediaEntity.value
                        if (mediaEntity.value) item.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                        else item.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                    }
                }
                // The local stream follows the message even when the local tile was skipped above.
                rtcEngine.muteLocalAudioStream(mediaEntity.value)
            } else if ("changeVideo" == mediaEntity.type) {
                if (mediaEntity.value) ToastUtils.showString(getString(R.string.live_ban_camera_tip))
                else ToastUtils.showString(getString(R.string.live_cancel_ban_camera_tip))
                rtcEngine.muteLocalVideoStream(mediaEntity.value)
                joinRoomInfo?.closedVideo = mediaEntity.value
                settingPopup?.updateJoinRoom(joinRoomInfo)
                for (item in userViewMap) {
                    // Only turning video on unmutes remote video for every tile.
                    if (!mediaEntity.value) rtcEngine.muteRemoteVideoStream(item.key, mediaEntity.value)
                    if (item.value.mRoomUserInfo?.role != "HOST") {
                        if (item.value.mUid == sessionState.mUid && !(localUser?.onStage ?: false) && appConfig?.roomConfigDTO?.mavatarAlwaysShow != false) continue
                        item.value.mRoomUserInfo?.closedVideo = mediaEntity.value
                        if (mediaEntity.value) {
                            item.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                            item.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                        } else {
                            item.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                            item.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                        }
                    }
                }
            }
            // For an assistant, the settings popup's copy of the local user is not
            // refreshed.
            if (isAssistant) return
            // Here only an explicit true skips the refresh, so a missing config still updates the
            // local user in the settings popup.
            if (localUser?.onStage == false && appConfig?.roomConfigDTO?.mavatarAlwaysShow == true) return
            localUser?.let { settingPopup?.updateLocalUser(it) }
        } else {
            if ("changeVideo" == mediaEntity.type) {
                // Each listed uid must be numeric; uids without a tile still reach the remote
                // unmute call.
                mediaEntity.userIds?.forEach {
                    userViewMap[it.toInt()]?.mRoomUserInfo?.closedVideo = mediaEntity.value
                    userViewMap[it.toInt()]?.mView?.findViewById<FrameLayout>(R.id.rl_video)?.visibility = if (mediaEntity.value) View.GONE else View.VISIBLE
                    userViewMap[it.toInt()]?.mView?.findViewById<ImageView>(R.id.iv_default)?.visibility = if (mediaEntity.value) View.VISIBLE else View.GONE
                    if (!mediaEntity.value) rtcEngine.muteRemoteVideoStream(it.toInt(), mediaEntity.value)
                    if (it == sessionState.mUid.toString()) {
                        localUser?.closedVideo = mediaEntity.value
                        rtcEngine.muteLocalVideoStream(mediaEntity.value)
                        localUser?.let {
                            settingPopup?.updateLocalUser(it)
                        }
                    }
                }
            } else if ("changeAudio" == mediaEntity.type) {
                mediaEntity.userIds?.forEachIndexed { index, s ->
                    userViewMap[s.toInt()]?.mRoomUserInfo?.mute = mediaEntity.value
                    userViewMap[s.toInt()]?.mView?.findViewById<ImageView>(R.id.iv_audio)?.setImageResource(if (userViewMap[s.toInt()]?.mRoomUserInfo?.mute == true) R.drawable.audio_close_icon else R.drawable.audio_icon)
                    if (!mediaEntity.value) rtcEngine.muteRemoteAudioStream(s.toInt(), mediaEntity.value)
                    if (s == sessionState.mUid.toString()) {
                        localUser?.mute = mediaEntity.value
                        rtcEngine.muteLocalAudioStream(mediaEntity.value)
                        localUser?.let {
                            settingPopup?.updateLocalUser(it)
                        }
                    }
                }

            }
        }
    }

    fun handleAvatarMessage(message: String) {
        // Four types are routed; any other type does nothing.
        val avatarEntity = Gson().fromJson(message, RtmMessageAvatarEntity::class.java)
        when (avatarEntity.type) {
            "toVideoArea" -> {
                moveToVideoArea(avatarEntity)
            }
            "toDragAndResize" -> {
                updateAvatarView(avatarEntity, false)
            }
            "toDelete" -> {
                onAvatarMessage(avatarEntity)
            }
            "removeAll" -> {
                removeAllAvatars()
            }
        }

    }

    /**
     * 移除所有头像视图
     */
    @Synchronized
    fun removeAllAvatars() {
        // Returns every tile from the whiteboard and the grid to the strip. mustChangeEncoder
        // records whether the own tile moved, so the encoder is reconfigured once at the end.
        var mustChangeEncoder = false
        val iterator: MutableIterator<MutableMap.MutableEntry<Int, VideoItem>> = userViewMap.entries.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (hiddenVideoList.contains(item.value)) {
                hiddenVideoList.remove(item.value)
                layoutUserView(item.value.mView)
                if (item.value.mRoomUserInfo?.id == sessionState.mUid.toString()) mustChangeEncoder = true
            }
            // Entries not in activeUsers are taken off the whiteboard and put back in the video list.
            // An entry can pass both checks and be laid out twice.
            if (!activeUsers.contains(item.value)) {
                layoutUserView(item.value.mView)
                (findCachedViewById(R.id.rl_whiteboard) as RelativeLayout).removeView(item.value.mView)
                reorderUsers(item.value, null)
                if (item.value.mRoomUserInfo?.id == sessionState.mUid.toString()) mustChangeEncoder = true
            }
        }
        adapter?.notifyDataSetChanged()
        videoAdapter?.notifyDataSetChanged()
        // The grid hides once no tile is left in it.
        if (hiddenVideoList.size == 0) avatarContainer?.visibility = View.GONE
        if (mustChangeEncoder) updateVideoEncoderConfig()
        refreshVideoList()
    }

    override fun onLastmileQuality(quality: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onLastmileQuality quality:$quality")
    }

    @Synchronized
    fun removeWhiteboardView() {
        runOnUiThread(object : Runnable {
            override fun run() {
                // Detaches the shared video view if present and clears the reference so a later
                // share can add a new one.
                if (shareVideoView != null) {
                    (findCachedViewById(R.id.rl_whiteboard) as RelativeLayout).removeView(shareVideoView)
                    shareVideoView = null
                }
            }
        })
    }

    override fun onLocalAudioStateChanged(state: Int, error: Int) {
        // Only logs the local audio state and error.
        LogUtil.log("AGORA_LIVE", logTag, "onLocalAudioStateChanged state:$state error:$error")
    }

    /**
     * Rebuilds activeUsers in place from a copy plus newUser minus oldUser. In discussing or
     * grouped rooms the order is host, own group with self first, other groups by rising index,
     * then ungrouped users; otherwise host first, self next, others in their old order.
     */
    fun reorderUsers(newUser: VideoItem?, oldUser: VideoItem?) {
        synchronized(this) {
            // 复制一份当前列表
            val userList: MutableList<VideoItem> = ArrayList(activeUsers)
            if (null != newUser) {
                userList.add(newUser)
            }

            if (null != oldUser) {
                userList.remove(oldUser)
            }

            if (null != joinRoomInfo && joinRoomInfo?.roomStatus == DISCUSSING
                || null != joinRoomInfo && joinRoomInfo?.roomStatus == GROUPED) {
                // TreeMap keeps groups in rising index order; order inside a group follows HashMap
                // iteration.
                val groupSection = TreeMap<Int, HashMap<Int, VideoItem>>()
                val noGroupSection = ArrayList<VideoItem>()

                var ownerUser: VideoItem? = null
                var theirGroupIndex: Int? = null
                // The own group index is taken only when the own tile is in the new list.
                if (userViewMap.containsKey(sessionState.mUid) && userList.contains(userViewMap[sessionState.mUid])) {
                    theirGroupIndex = userViewMap[sessionState.mUid]!!.mGroupIndex
                }

                // 重新设置一下列表顺序
                activeUsers.clear()

                // 遍历列表中的用户
                for (user in userList) {
                    // With more than one HOST tile only the last one seen is kept as ownerUser and
                    // placed.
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
                if (theirGroupIndex != null && groupSection.containsKey(theirGroupIndex)) {
                    val group = groupSection[theirGroupIndex]!!
                    activeUsers.add(group[sessionState.mUid]!!)

                    group.remove(sessionState.mUid)

                    activeUsers.addAll(group.values.toMutableList())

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
                // Example with [A, self, H (host), B]: A gives [A]; self goes to index 0, giving
                // [self, A]; H goes to index 0, giving [H, self, A]; B is appended, giving [H,
                // self, A, B].
                for (user in userList) {
                    if (user.mRoomUserInfo.role == "HOST") {
                        activeUsers.add(0, user)
                    } else if (user.mRoomUserInfo.id == sessionState.mUid.toString()) {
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

    /**
     * With answer info the result is checked on the UI thread by AnswerCheckRunnable; without it
     * the board goes through setCurrentBoard, which builds a fresh sheet unless it is the same
     * competition.
     */
    override fun onBoardAnswerChanged(
        boardEntity: BoardEntity,
        answerInfoEntity: AnswerInfoEntity?
    ) {
        if (answerInfoEntity != null) {
            if (isDestroyed) return
            runOnUiThread(AnswerCheckRunnable(answerInfoEntity, this, answerInfoEntity, boardEntity))
            return
        }
        setCurrentBoard(boardEntity)
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        // Only reason 4 is recorded; other changes are not logged here.
        if (reason == 4) {
            LogUtil.record("AGORA_LIVE", logTag, "onConnectionStateChanged: reason:${reason} state:${state}")
        }
    }

    fun clearUserViews() {
        // Detaches every tile and empties the map and both lists on the UI thread; initRoomView
        // calls this first so the room is rebuilt from nothing.
        runOnUiThread(Runnable {
            for (entry in userViewMap) {
                if (hiddenVideoList.contains(entry.value)) {
                    hiddenVideoList.remove(entry.value)
                    if (hiddenVideoList.size == 0) {
                        avatarContainer?.visibility = View.GONE
                    }
                }

                if (entry.value.mView.parent != null) {
                    (entry.value.mView.parent as ViewGroup).removeView(entry.value.mView)
                    entry.value.mView.invalidate()
                }
            }

            // The maps are cleared after the loop instead of during it, because the loop iterates
            // userViewMap.
            userViewMap.clear()
            activeUsers.clear()
            hiddenVideoList.clear()
            videoAdapter?.notifyDataSetChanged()
            adapter?.notifyDataSetChanged()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen, screen kept on, and the window resizes for the soft keyboard.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        EventBusHolder.registerSafely(this)
        // Large screens and tablets get the landscape layout and sizes.
        isLandscape =
            StringUtils.isLargeScreen(this) || StringUtils.isTabletDevice()
        setContentView(if (isLandscape) R.layout.activity_live_room else R.layout.activity_live_room_phone)
        BarUtils.setStatusBarColor(this, 0)
        // The intent must carry room_info with a non-null RTM channel and token, or the !! below
        // throws.
        joinRoomInfo = intent.getParcelableExtra("room_info")
        rtmChannelNames[0] = joinRoomInfo?.rtmChannelName!!
        rtmTokens[0] = joinRoomInfo?.rtmToken!!
        if (joinRoomInfo?.role == "ASSISTANT_TEACHER") {
            isAssistant = true
        }

        roomApi = RoomApi(joinRoomInfo, this)
        rtcEngine.addListener(this)

        whiteBoard.setReadOnly(isAssistant)
        // Restores the close-others choice saved per class code and uid.
        othersVideoClosed =
            AppPrefs.getBoolean("cache_close_status${joinRoomInfo?.classCode}${sessionState.mUid}", false)
        whiteBoard.setListener(this)

        val tipDialog = TipDialog.newInstance(getString(R.string.wb_sure_to_loginout))
        tipDialog.setCallback(this)
        exitDialog = tipDialog
        rtmListener = RtmEventListener()
        // 白版工具面板初始

        val appliance = ApplianceDialog(this, isLandscape)
        appliance.setListener(this)
        applianceDialog = appliance
        colorDialog = ColorPickerDialog(this, isLandscape)
        colorDialog?.setColorListener(this)
        colorDialog?.setSizeListener(this)
        colorDialog?.setPickerListener(this)
        holdToSpeakTip = LongTouchDialog(this, isLandscape)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The popup is built with canManage still at its initial true and localUser still null.
        val option = SettingPopup(
            this,
            supportFragmentManager,
            audioManager!!,
            isLandscape,
            canManage,
            localUser?.groupId,
        )
        option.setListener(this)
        settingPopup = option
        settingPopup?.updateJoinRoom(joinRoomInfo)
        networkStatusDialog = NetworkStatusDialog(this)
        attachWhiteBoard()
        bindToolbarListeners()

        // 计算RecyclerView Item大小及间隔
        densityHeight = DimenUtils.dpToPx(this, if (isLandscape) 80f else 60f).toFloat()
        itemWidth = DimenUtils.dpToPx(this, if (isLandscape) 120f else 90f).toFloat()
        val itemCount = 6
        val recyclerPadding = DimenUtils.dpToPx(this, 20f) * 2
        // Spacing shares what is left of videoAreaWidth after seven tiles and 20 dp padding on
        // each side among six gaps.
        itemSpacing = (videoAreaWidth - itemWidth * 7 - recyclerPadding) / itemCount
        val submitButton = findViewById<View>(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit)
        submitButton.isEnabled = false

        startKeepAliveService()

        rewardPlayer = VideoView(this)
        // The reward sound is read from the app assets by file descriptor.
        val afd = assets.openFd("reward-music.mp3")
        rewardPlayer?.setAssetFileDescriptor(afd)

        loadRoomConfig()
        NetworkMonitor.register(this)
        NetworkMonitor.addListener(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back shows the exit dialog instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog?.show(supportFragmentManager, "YDCustomDialog")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun layoutUserView(view: View) {
        // The item, its video container and the default image all share one size, itemWidth ×
        // densityHeight.
        var params = RelativeLayout.LayoutParams(itemWidth.toInt(), densityHeight.toInt())
        val childParams =
            RelativeLayout.LayoutParams(itemWidth.toInt(), densityHeight.toInt())
        view.layoutParams = params
        val rlVideo: FrameLayout = view.findViewById(R.id.rl_video)
        rlVideo.layoutParams = childParams
        val childDefault: ImageView = view.findViewById(R.id.iv_default)
        childDefault.layoutParams = RelativeLayout.LayoutParams(childParams.width, childParams.height)
        // The tile is refreshed 200 ms later through ViewInvalidateRunnable.
        view.postDelayed(
            ViewInvalidateRunnable(
                view
            ), 200L
        )
    }

    /**
     * Sends the hand state on broadcast-handup-state. In a group room (canManage false) a second
     * message carrying the group id and name is sent as well, with true as the last argument.
     */
    fun broadcastHandUp(handUp: Boolean) {
        val entity =
            RtmHandsEntity(sessionState.mUid.toString(), localUser?.name, handUp)
        val message = Gson().toJson(entity)
        rtmManager.sendMessage("broadcast-handup-state", message.toByteArray(Charset.forName("UTF-8")), canManage)

        if (!canManage) {
            val entity2 = RtmHands2Entity(
                sessionState.mUid.toString(),
                localUser?.name,
                handUp,
                localUser?.groupId,
                localUser?.groupName
            )
            val message2 = Gson().toJson(entity2)
            rtmManager.sendMessage("broadcast-handup-state", message2.toByteArray(Charset.forName("UTF-8")), true)
        }

        // The local hand-up appContext is driven by the first, group-less message.
        showHandsUp(message)
        // The server is told the hand state after the local icon is updated.
        roomApi?.setHandsUp(handUp)
    }

    fun updateGroupLabel(showGroup: Boolean, user: VideoItem) {
        // On the managing side, a group number appears only while showGroup is set and the user is
        // grouped and is not the group's host.
        if (canManage) {
            // 管理端：已分组且不是老师时显示组号
            if (showGroup) {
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

    /**
     * Returns to the main room: the snapshot is stored with status GROUPED, canManage becomes true
     * and the view is rebuilt.
     */
    override fun onRoomInfoUpdated(joinRoomResEntity: JoinRoomResEntity) {
        if (isFinishing) {
            return
        }
        joinRoomInfo = joinRoomResEntity
        joinRoomResEntity.roomStatus = GROUPED
        canManage = true
        initRoomView()
            }

    @Synchronized
    fun refreshPenColor(toolName: String) {
        if (toolName.isEmpty()) {
            return
        }
        // Drawing tools read the key "pen_color"; other tools read "text_color" followed by the
        // uid. A missing or 0 value falls back to color_fc3a3f.
        val penColor =
            AppPrefs.getInt(if (isDrawingToolName(toolName)) "pen_color" else "text_color" + sessionState.mUid.toString(), 0)
        if (penColor != 0) {
            findViewById<RedPointView>(R.id.rv_color).setFillColor(penColor)
            whiteBoard.setStrokeColor(penColor)
        } else {
            findViewById<RedPointView>(R.id.rv_color).setFillColor(ColorUtil.getColor(this, R.color.color_fc3a3f))
            whiteBoard.setStrokeColor(ColorUtil.getColor(this, R.color.color_fc3a3f))
        }
    }

    /**
     * A color id that is not in the picker list re-applies the currently selected picker color; a
     * known id becomes the selected color and the operation icon follows the named appliance. x
     * and y are not read.
     */
    override fun onMemberStateUpdated(colorId: Int, appliance: String, x: Double, y: Double) {
        val filterColor = ColorPicker.colors.filter { it.colorID == colorId }
        if (filterColor.isEmpty()) {
            ColorPicker.colors.forEach {
                if (it.isSelect) {
                    whiteBoard.setStrokeColor(it.colorID)
                }
            }
        } else {
            ColorPicker.colors.forEach {
                it.isSelect = it.colorID == colorId
            }
            rv_color.setFillColor(colorId)
            ApplianceToolsView.appliances.filter {
                it.name == appliance
            }.forEach {
                iv_oper.setImageResource(it.normalID)
            }
        }
    }


    override fun onApplianceSelected(appliance: String, iconRes: Int) {
        // Icon, board tool and pen color change together.
        iv_oper.setImageResource(iconRes)
        whiteBoard.applyAppliance(appliance)
        refreshPenColor(appliance)
    }

    fun showGroupLabels(b: Boolean) {
        // Runs on the UI thread and applies one visibility flag to every tile's group label.
        runOnUiThread {
            userViewMap.entries.forEach { entry ->
                updateGroupLabel(b, entry.value)
            }
        }
    }

    override fun isOwner(): Boolean {
        // The board's owner check is the same as canManage.
        return canManage
    }


    /**
     * Listeners on settingPopup, colorDialog and applianceDialog are set only if those exist, so
     * onCreate builds them before calling this.
     */
    fun bindToolbarListeners() {
        ll_setting.setOnClickListener {
            ll_setting.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            iv_setting.setImageResource(R.drawable.setting_selected_icon)
            settingPopup?.updateView()
            settingPopup?.setRoomIdMode(canManage)
            settingPopup?.updateGroup(groupId)
            settingPopup?.updateJoinRoom(joinRoomInfo)
            settingPopup?.showAtAnchor(ll_setting, if (isLandscape) 1 else 4, if (isLandscape) 0 else 1, false)
        }

        settingPopup?.setOnDismissListener {
            ll_setting.setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
            iv_setting.setImageResource(R.drawable.setting_normal_icon)
        }

        // Returning true stops a long press from also producing a click.
        ll_handsup.setOnLongClickListener {
            ll_handsup.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            enabledFlag = true
            true
        }

        ll_handsup.setOnClickListener {
            holdToSpeakTip?.showAtAnchor(ll_handsup, if (isLandscape) 1 else 0, if (isLandscape) 0 else 1, false)
            ll_handsup.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            enabledFlag = true
            activeFlag = true
            sendHandsUp()
        }

        // Returning false lets the click and long-click listeners still fire.
        ll_handsup.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                activeFlag = false
                enabledFlag = false
            }
            false
        }

        ll_member.setOnClickListener {
            onCheckMembers()
        }

        ll_color.setOnClickListener {
            ll_color.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            if (colorDialog != null) {
                // Pen mode follows whether a drawing tool is selected.
                colorDialog?.setPenMode(isDrawingToolSelected())
                colorDialog?.showAtAnchor(ll_color, if (isLandscape) 1 else 0, if (isLandscape) 0 else 1, false)
            }
        }

        colorDialog?.setOnDismissListener {
            ll_color.setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
        }

        ll_oper.setOnClickListener {
            ll_oper.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            ApplianceToolsView.appliances.forEach {
                if (it.isSelect) {
                    iv_oper.setImageResource(it.selectedID)
                }
            }
            applianceDialog?.showAtAnchor(ll_oper, if (isLandscape) 1 else 0, if (isLandscape) 0 else 1, false)
        }

        applianceDialog?.setOnDismissListener {
            ll_oper.setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
            ApplianceToolsView.appliances.forEach {
                if (it.isSelect) {
                    iv_oper.setImageResource(it.normalID)
                }
            }
        }

        // Shows the elapsed time as hh:mm:ss
        cm_time.setOnChronometerTickListener {
            // Elapsed wall-clock time since base, set from startTime. 3725000 ms gives h 1, m 2, s
            // 5, shown as "01:02:05".
            val time = System.currentTimeMillis() - it.base
            val h: Int = (time / 3600000).toInt()
            val m: Int = (time - h * 3600000).toInt() / 60000
            val s: Int = ((time - h * 3600000 - m * 60000)).toInt() / 1000
            var hh: String = if (h < 10) {
                "0$h"
            } else {
                "" + h.toString()
            }
            var mm: String = if (m < 10) {
                "0$m"
            } else {
                "" + m.toString()
            }
            var ss: String = if (s < 10) {
                "0$s"
            } else {
                "" + s.toString()
            }
            it.text = "$hh:$mm:$ss"
        }

        iv_report.setOnClickListener {
            networkStatusDialog?.showAtAnchor(iv_report, 2, 2, false)
            networkStatusDialog?.updateNetworkStatus(rtcStats)
        }

        // Closing other videos is saved per class code and uid and applied at once through onShow.
        il_tip.findViewById<TextView>(R.id.tv_close_video).setOnClickListener {
            ToastUtils.showString(getString(R.string.live_sure_to_resume_view))
            il_tip.visibility = View.GONE
            othersVideoClosed = true
            AppPrefs.putBoolean("cache_close_status" + joinRoomInfo?.classCode + sessionState.mUid, true)
            onShow(othersVideoClosed)
        }

        il_tip.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            il_tip.visibility = View.GONE
            // Dismissing the tip restarts the check with a 900000 ms delay and period.
            scheduleDemotionCheck(900 * 1000L)
        }

        // Drags the answer sheet and keeps it inside the screen
        il_answer_sheet.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                dragX = event.x
                dragY = event.y
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = event.x - dragX
                val dy = event.y - dragY
                var left = il_answer_sheet.left + dx
                var top = il_answer_sheet.top + dy
                var right = il_answer_sheet.left + il_answer_sheet.width + dx
                var bottom = il_answer_sheet.top + il_answer_sheet.height + dy
                // The sheet is clamped to the screen: a left edge below 0 is pinned to 0 and a
                // right edge past the screen width is pinned there, likewise for top and bottom. A
                // 300 px wide sheet dragged to left −20 becomes left 0, right 300.
                if (left < 0.0f) {
                    right = il_answer_sheet.width + 0.0f
                    left = 0.0f
                }
                if (top < 0.0f) {
                    bottom = il_answer_sheet.height + 0.0f
                    top = 0.0f
                }

                if (right > DimenUtils.getScreenWidth(this)) {
                    right = DimenUtils.getScreenWidth(
                        this
                    ).toFloat()
                    left = right - il_answer_sheet.width
                }

                if (bottom > DimenUtils.getScreenHeight(this)) {
                    bottom = DimenUtils.getScreenHeight(
                        this
                    ).toFloat()
                    top = bottom - il_answer_sheet.height
                }

                // Margins keep the new place for later layout passes, and layout() moves the sheet
                // at once.
                val sheetParams = RelativeLayout.LayoutParams(il_answer_sheet.width, il_answer_sheet.height)
                sheetParams.leftMargin = left.toInt()
                sheetParams.topMargin = top.toInt()
                il_answer_sheet.setLayoutParams(sheetParams)
                il_answer_sheet.layout(sheetParams.leftMargin, sheetParams.topMargin, right.toInt(), bottom.toInt())
                il_answer_sheet.postInvalidate()
            }
            // Every touch on the sheet is consumed.
            true
        }
    }

    fun loadRoomConfig() {
        // A missing config leaves everything as it was; otherwise the config is stored, the
        // demotion check started when switched on, the switch saved, and resource compression set.
        var config = AppConfigHolder.getInstance().getAppConfig()
        if (config != null) {
            LogUtil.info("AGORA_LIVE", logTag, "setRoomConfig: $config")
            if (isDestroyed) {
                return
            }
            appConfig = config
            var demotionConfig = config.demotionConfigDTO
            if (demotionConfig != null) {
                if (demotionConfig.demotionSwitch) {
                    // The interval comes from the config in ms; null makes scheduleDemotionCheck
                    // use 60000 ms.
                    scheduleDemotionCheck(demotionConfig.demotionInterval?.toLong())
                }
            }
            // The key joins class code and uid; if joinRoomInfo is null, the literal "null"
            // becomes part of the key. A missing demotion config stores true, matching the default
            // in onShow.
            AppPrefs.putBoolean(
                "show_or_hide${joinRoomInfo?.classCode}${getSessionState().mUid}",
                config.demotionConfigDTO?.demotionSwitch ?: true
            )
            whiteBoard.setCompressEnabled(
                config.roomConfigDTO?.autoResourceCompress == true
            )
        }
    }

    @Synchronized
    override fun onShow(ban: Boolean) {
        // Skipped only when the demotion switch is explicitly off
        if (appConfig?.demotionConfigDTO?.demotionSwitch != false) {
            // Each tile is reconsidered. With ban false every remote non-host video is unmuted,
            // the close status hidden, and each tile's video or default image restored from its
            // own closedVideo flag.
            runOnUiThread {
                othersVideoClosed = ban
                for (map in userViewMap) {
                    var userView = map.value
                    if (ban) {
                        if (userView.mRoomUserInfo.role != "HOST" && userView.mRoomUserInfo.id != sessionState.mUid.toString()) {
                            // While banned, users in activeUsers have their video muted and the
                            // close status shown. Everyone else is shown and unmuted.
                            if (activeUsers.contains(userView)) {
                                rtcEngine.muteRemoteVideoStream(
                                    userView.mRoomUserInfo.id!!.toInt(),
                                    true
                                )
                                userView.mView.findViewById<TextView>(R.id.tv_close_status).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            } else {
                                userView.mView.findViewById<TextView>(R.id.tv_close_status).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                rtcEngine.muteRemoteVideoStream(
                                    userView.mRoomUserInfo.id!!.toInt(),
                                    false
                                )
                            }
                        }
                    } else {
                        userView.mView.findViewById<TextView>(R.id.tv_close_status).visibility =
                            View.GONE
                        if (userView.mRoomUserInfo.role != "HOST" && userView.mRoomUserInfo.id != sessionState.mUid.toString()) {
                            rtcEngine.muteRemoteVideoStream(userView.mRoomUserInfo.id!!.toInt(), false)
                        }
                        if (userView.mRoomUserInfo.role == "HOST") {
                            if (!userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            } else {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            val roomInfo = joinRoomInfo
                            if (roomInfo != null && roomInfo.closedVideo && userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.VISIBLE
                            } else if (roomInfo != null && roomInfo.closedVideo && !userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            } else if (roomInfo != null && !roomInfo.closedVideo && userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.VISIBLE
                            } else if (roomInfo != null && !roomInfo.closedVideo && !userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes the local stream and the tile of userId, then announces it on change-audio-video
     * with that one uid. The local stream changes whatever userId is, and every caller in this
     * class passes the own uid.
     */
    fun changeUserMedia(userId: Int, state: Boolean, isVideo: Boolean) {
        if (isVideo) {
            var userView = userViewMap[userId]
            // The tile update runs on the UI thread through VideoVisibilityRunnable, even when no
            // tile exists.
            userView?.mRoomUserInfo?.closedVideo = state
            rtcEngine.muteLocalVideoStream(state)
            localUser?.closedVideo = state
            var runnable = VideoVisibilityRunnable(userView, state)
            runOnUiThread(runnable)
            var userIds = arrayListOf(userId.toString())
            var message = RtmMessageMediaEntity(userIds, "changeVideo", state, false)
            var json = Gson().toJson(message)
            rtmManager.sendMessage(
                "change-audio-video",
                json.toByteArray(Charsets.UTF_8),
                canManage
            )
        } else {
            var userView = userViewMap[userId]
            if (userView != null) {
                userView.mRoomUserInfo.mute = state
                runOnUiThread {
                    if (state) {
                        userView.mView.findViewById<ImageView>(R.id.iv_audio)
                            .setImageResource(R.drawable.audio_close_icon)
                    } else {
                        userView.mView.findViewById<ImageView>(R.id.iv_audio)
                            .setImageResource(R.drawable.audio_icon)
                    }
                }
            }
            localUser?.mute = state
            rtcEngine.muteLocalAudioStream(state)
            var userIds = arrayListOf(userId.toString())
            var message = RtmMessageMediaEntity(userIds, "changeAudio", state, false)
            rtmManager.sendMessage(
                "change-audio-video",
                Gson().toJson(message).toByteArray(Charsets.UTF_8),
                canManage
            )
        }
    }

    fun handleLeaveMessage(message: String?) {
        // With a message only one for the own uid counts: a forced or normal leave text is shown
        // and the screen finishes. id must be numeric.
        if (message != null) {
            var entity = Gson().fromJson(message, RtmMessageLeaveEntity::class.java)
            if (entity.id.toInt() != getSessionState().mUid) {
                return
            }
            if (entity.banEnter) {
                ToastUtils.showString(getString(R.string.live_force_out_room))
            } else {
                ToastUtils.showString(getString(R.string.live_out_room))
            }
            finish()
            return
        }
        // Without a message, the local user leaves and the room is told so
        roomApi?.updateUser()
        if (isAssistant) {
            return
        }
        var entity =
            PeoEntity("leave", ObjEntity(getSessionState().mUserName, getSessionState().mUid.toString()))
        var message = Gson().toJson(entity)
        rtmManager.sendMessage("peo-in-out", message.toByteArray(), canManage)
    }

    /**
     * Example with a 1200×675 board: 4 tiles give 2 per row, each 600×337; 7 tiles give 3 per row
     * with height 675/3 = 225; 1 tile fills the board.
     */
    fun layoutVideoViews(list: ArrayList<VideoItem>) {
        // Tiles per row, by number of videos
        var count =
            when (list.size) {
                1 -> 1
                in 2..4 -> 2
                in 5..9 -> 3
                else -> 4
            }
        for (videoView in list) {
            var rtcLayoutParam =
                videoView.mView.findViewById<FrameLayout>(R.id.rl_video).layoutParams
            var layoutParams: RelativeLayout.LayoutParams
            if (list.size <= 2) {
                layoutParams = RelativeLayout.LayoutParams(whiteboardWidth / count, whiteboardHeight)
                rtcLayoutParam.height = whiteboardHeight
            } else if (list.size <= 6) {
                layoutParams =
                    RelativeLayout.LayoutParams(whiteboardWidth / count, whiteboardHeight / 2)
                rtcLayoutParam.height = whiteboardHeight / 2
            } else {
                layoutParams =
                    RelativeLayout.LayoutParams(whiteboardWidth / count, whiteboardHeight / count)
                rtcLayoutParam.height = whiteboardHeight / count
            }
            videoView.mView.layoutParams = layoutParams
            rtcLayoutParam.width = whiteboardWidth / count
            videoView.mView.findViewById<FrameLayout>(R.id.rl_video).layoutParams = rtcLayoutParam
            videoView.mView.findViewById<ImageView>(R.id.iv_default).layoutParams =
                RelativeLayout.LayoutParams(rtcLayoutParam.width, rtcLayoutParam.height)
            // Each tile is refreshed 200 ms later through AvatarViewInvalidateRunnable.
            videoView.mView.postDelayed(AvatarViewInvalidateRunnable(videoView), 200)
        }
    }

    /**
     * A null recordingType is ignored, and only types 0 and 1 have any effect.
     */
    override fun onRecordingTypeReceived(recordingType: Int?, uid: Int) {
        recordingType?.let {
            // Before the board connects, only the share's uid is remembered.
            if (!isBoardConnected) {
                if (it == 0 || it == 1) {
                    shareUid = uid
                }
            } else {
                if (isDestroyed) {
                    return
                }
                // A shareEndTime of 0 means no end is set. Once a set end has passed, remote
                // video is no longer added.
                if (shareEndTime > 0 && System.currentTimeMillis() > shareEndTime) {
                    return
                }
                if (it == 0 || it == 1) {
                    addRemoteVideo(uid)
                }
            }
        }
    }

    /**
     * 主群组信息变化：更新成员的分组和角色
     */
    override fun onMainGroupChanged(mainGroupInfoEntity: MainGroupInfoEntity) {
        // Rebuilds every tile's group index and role from the list. Tiles of users in no group
        // drop to index 0 but keep their old role, and the local user's role, group id and group
        // name follow its own membership.
        mainGroupInfo = mainGroupInfoEntity
        val groupList = mainGroupInfoEntity.groupList
        if (!groupList.isNullOrEmpty()) {
            val userGroupIndexMap = HashMap<Int, Int>()
            val userRoleMap = HashMap<Int, String>()
            mainGroupInfoEntity.groupList?.forEach {
                it.memberList?.let { list ->
                    if (list.isNotEmpty()) {
                        list.forEachIndexed { index, itemIt->
                            userGroupIndexMap[itemIt.userId.toInt()] = it.groupIndex
                            userRoleMap[itemIt.userId.toInt()] = itemIt.role
                            if (sessionState.mUid == itemIt.userId.toInt()) {
                                localUser?.role = itemIt.role
                                localUser?.groupId = itemIt.groupId
                                localUser?.groupName = it.groupName
                            }
                        }
                    }
                }
            }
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

            // A grouped list sets GROUPED unless the room is discussing; an empty list returns it
            // to TEACHING and hides labels.
            if (joinRoomInfo?.roomStatus != DISCUSSING) {
                joinRoomInfo?.roomStatus = GROUPED
            }
            refreshVideoList()
            showGroupLabels(true)
        } else {
            joinRoomInfo?.roomStatus = TEACHING
            userViewMap.forEach {
                it.value.mGroupIndex = 0
            }
            showGroupLabels(false)
        }

        // The group popup reopens only in status 2, while isAssistant is set, with a non-empty
        // group list, and when no popup is currently visible.
        if (joinRoomInfo?.roomStatus == DISCUSSING && isAssistant) {
            val groupList1 = mainGroupInfoEntity.groupList
            if (!groupList1.isNullOrEmpty()) {
                if (groupPopup == null || groupPopup?.isShowing == false) {
                    showGroupPopup()
                }
            }
        }
    }

    // 将 TextureView 裁剪为圆角
    fun roundTextureCorners(textureView: TextureView?) {
        // Clips the view to a 4 dp rounded rectangle sized from its visible part on screen, so a
        // partly hidden view gets a smaller outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView?.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    val rect = Rect()
                    view.getGlobalVisibleRect(rect)
                    val selfRect = Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0)
                    outline.setRoundRect(selfRect, DimenUtils.dpToPx(this@YDLiveRoomActivity, 4f).toFloat())
                }
            }
            textureView?.clipToOutline = true
        }
    }

    /**
     * showTools shows or hides the color and operation bars. The member bar is made visible
     * either way.
     */
    fun toggleToolPanel(showTools: Boolean) {
        findCachedViewById(R.id.ll_color).visibility = if (showTools) View.VISIBLE else View.GONE
        findCachedViewById(R.id.ll_oper).visibility = if (showTools) View.VISIBLE else View.GONE
        findCachedViewById(R.id.ll_member).visibility = View.VISIBLE

        // The board's operable flag and the selected tool are reapplied 200 ms later unless the
        // activity is destroyed.
        window.decorView.postDelayed({
            if (!isDestroyed) {
                whiteBoard.applyOperable(showTools)
                updateSelectedTool()
            }
        }, 200)


    }

    /**
     * for controllable findViewById
     */
    fun findCachedViewById(resId: Int): View {
        // Caches the first findViewById result per id. An id not in the current layout stores null
        // and throws at the !!.
        if (cachedViews == null) {
            cachedViews = HashMap()
        }

        var view = cachedViews!![resId]
        if (view == null) {
            view = findViewById(resId)
            cachedViews!![resId] = view
        }

        return view!!
    }

    /**
     * Channel messages are filtered, turned into EVENT_* codes and queued on uiHandler; peer
     * messages handle only change-stage-action.
     */
    inner class RtmEventListener : RtmListenerAdapter() {

        override fun onChannelJoined(channelName: String?) {
            LogUtil.log("AGORA_LIVE", logTag, "onJoinChannelSuccess: channel:$channelName")
            // Unless the user is an assistant, a peer "join" message with this user's name and uid is sent on
            // "peo-in-out".
            if (!isAssistant) {
                // A non-assistant announces its own join on peo-in-out after entering a channel.
                val peoEntity = PeoEntity("join", ObjEntity(sessionState.mUserName, sessionState.mUid.toString()))
                val json = Gson().toJson(peoEntity)
                rtmManager.sendMessage("peo-in-out", json.toByteArray(), canManage)
            }
        }

        override fun onRtmError(errorInfo: ErrorInfo) {
        }

        override fun onRtmLogout(channelName: String?) {
            LogUtil.log("AGORA_LIVE", logTag, "onReJoinChannelSuccess:$channelName")
            // Messages are refused for 2000 ms after a logout.
            isRoomReady = false
            handler.postDelayed({ isRoomReady = true }, 2000L)
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            LogUtil.log("AGORA_LIVE", logTag, "onConnectionStateChanged: state:$state reason:$reason")
        }

        override fun onFileMessageReceived(fileMessage: RtmFileMessage?, rtmChannelMember: RtmChannelMember?) {
            LogUtil.log("AGORA_LIVE", logTag, "onMediaUploadingProgress fileName:" + fileMessage?.fileName + " uid:" + rtmChannelMember?.userId + " channelId:" + rtmChannelMember?.channelId)
        }

        override fun onFileMessageReceivedFromPeer(fileMessage: RtmFileMessage?, p1: String?) {
            LogUtil.log("AGORA_LIVE", logTag, "onFileMessageReceivedFromPeer fileName:" + fileMessage?.fileName + " String:" + p1)
        }

        override fun onImageMessageReceived(fileMessage: RtmImageMessage?, rtmChannelMember: RtmChannelMember?) {
            LogUtil.log("AGORA_LIVE", logTag, "onImageMessageReceived fileName:" + fileMessage?.fileName + " uid:" + rtmChannelMember?.userId + " channelId:" + rtmChannelMember?.channelId)
        }

        override fun onImageMessageReceivedFromPeer(fileMessage: RtmImageMessage?, s: String?) {
            LogUtil.log("AGORA_LIVE", logTag, "onImageMessageReceivedFromPeer fileName" + fileMessage?.fileName + " String:" + s)
        }

        override fun onMediaDownloadingProgress(operationProgress: RtmMediaOperationProgress?, p1: Long) {
            LogUtil.log("AGORA_LIVE", logTag, "onMediaDownloadingProgress currentSize:" + operationProgress?.currentSize + " totalSize:" + operationProgress?.totalSize)
        }

        override fun onMediaUploadingProgress(operationProgress: RtmMediaOperationProgress?, p1: Long) {
            LogUtil.log("AGORA_LIVE", logTag, "onMediaUploadingProgress currentSize:" + operationProgress?.currentSize + " totalSize:" + operationProgress?.totalSize)
        }

        override fun onMessageReceived(rtmMessage: RtmMessage?, rtmChannelMember: RtmChannelMember?) {
            rtmMessage?.let { Log.e("rtmMessage", "receive: " + it.text + " " + String(it.rawMessage)) }
            /** 只处理状态操作类消息及课堂讨论消息  */
            // Without canManage, messages from channel rtmChannelNames[0] are dropped unless
            // their text is in ignoredEvents.
            if (!canManage &&
                    rtmChannelMember?.channelId == rtmChannelNames[0] &&
                    !ignoredEvents.contains(rtmMessage?.text)) return
            if (!isRoomReady) return

            rtmMessage?.apply {
                // An unknown text leaves msg.what at 0, which RtmHandler ignores.
                val msg = Message.obtain()
                when (text) {
                    "change-audio-video" -> msg.what = EVENT_AUDIO_VIDEO
                    "change-ban" -> msg.what = EVENT_BAN
                    "change-avatar-video" -> msg.what = EVENT_AVATAR_VIDEO
                    "change-reward" -> msg.what = EVENT_REWARD
                    "removeStudent" -> msg.what = EVENT_REMOVE_STUDENT
                    "share-screen-close" -> msg.what = EVENT_SHARE_SCREEN_CLOSE
                    "broadcast-handup-state" -> msg.what = EVENT_BROADCAST_HANDUP_STATE
                    "broadcast-class-start" -> msg.what = EVENT_BROADCAST_CLASS_START
                    "broadcast-class-delay" -> msg.what = EVENT_DELAY_CLASS_TIME
                    "peo-in-out" -> msg.what = EVENT_PEO_IN_OUT
                    "update-qa-list" -> msg.what = EVENT_QA_LIST
                    "change-all-stage-action" -> msg.what = EVENT_CHANGE_ALL_STAGE_ACTION
                    "change-stage-action" -> msg.what = EVENT_CHANGE_STAGE_ACTION
                    "notify-user-connect" -> msg.what = EVENT_NOTIFY_USER_CONNECT
                    "group-message" -> msg.what = EVENT_GROUP_MESSAGE
                    "change-stage-group" -> msg.what = EVENT_CHANGE_GROUP_STAGE_ACTION
                }
                // The payload bytes are turned into a String with the platform default charset and
                // passed as msg.obj.
                val extra = String(rawMessage)
                msg.obj = extra
                LogUtil.log("AGORA_LIVE", logTag, "onMessageReceived rtmMessage type:" + text + " message:" + extra)
                uiHandler.sendMessage(msg)
            }
        }

        /**
         * Peer messages skip the channel and ready checks and call handleChangeStage directly,
         * without going through uiHandler.
         */
        override fun onMessageReceived(rtmMessage: RtmMessage?, s: String?) {
            LogUtil.log("AGORA_LIVE", logTag, "onMessageReceived rtmMessage type: ${rtmMessage?.messageType} content:$s")
            if (rtmMessage?.text != "change-stage-action") return
            handleChangeStage(String(rtmMessage.rawMessage))
        }
    }

    /**
     * Runs on the main looper, so every message is handled on the UI thread in arrival order.
     * msg.obj must be a String or the cast throws.
     */
    inner class RtmHandler(l: Looper) : Handler(l) {

        override fun handleMessage(msg: Message) {
            val message = msg.obj as String
            LogUtil.log("AGORA_LIVE", logTag, "RtmHandler message:$message")
            when (msg.what) {
                // After media and avatar changes onShow reapplies the close-others state to the
                // changed tiles.
                EVENT_AUDIO_VIDEO -> {
                    handleMediaMessage(message)
                    onShow(othersVideoClosed)
                }
                EVENT_BAN ->
                    handleAuthorityMessage(message)
                EVENT_AVATAR_VIDEO -> {
                    handleAvatarMessage(message)
                    onShow(othersVideoClosed)
                }
                EVENT_REWARD ->
                    showChampionAward(message)
                EVENT_REMOVE_STUDENT ->
                    /** 房间踢人  */
                    handleLeaveMessage(message)
                EVENT_SHARE_SCREEN_CLOSE ->
                    removeWhiteboardView()
                EVENT_BROADCAST_HANDUP_STATE ->
                    /** 广播举手信息  */
                    showHandsUp(message)
                EVENT_BROADCAST_CLASS_START -> {
                    startClass(message)
                }
                EVENT_DELAY_CLASS_TIME ->
                    showDelayTip(message)
                EVENT_PEO_IN_OUT -> showStudentEnterOrLeaveTip(message)
                EVENT_QA_LIST -> {
                    /** 获取问答列表更新数据  */
                    if (isAssistant) {
                        roomApi?.fetchAnswerOverview(currentBoard)
                    }
                }
                EVENT_CHANGE_STAGE_ACTION -> handleChangeStage(message)
                EVENT_CHANGE_ALL_STAGE_ACTION -> {
                    handleAllStageMessage(message)
                }
                EVENT_NOTIFY_USER_CONNECT -> {
                    handleUserConnect(message)
                }
                EVENT_GROUP_MESSAGE -> {
                    handleGroupMessage(message)
                }
                EVENT_CHANGE_GROUP_STAGE_ACTION -> {
                    handleGroupStageMessage(message)
                }
                else -> {}

            }



        }
    }

    fun sendHandsUp() {
        // Raises the hand on screen and to others, then starts the 5 s countdown.
        updateHandsUp(true)
        broadcastHandUp(true)
        restartCountDown()
    }

    fun refreshVideoList() {
        // Reorders the strip with no tile added or removed and refreshes it.
        reorderUsers(null, null)
        videoAdapter?.notifyDataSetChanged()
    }

    override fun onLeave(text: String) {
        // The exit dialog is shown; the text is not read.
        exitDialog?.show(supportFragmentManager, "YDCustomDialog")
    }

    override fun onRoomRejoined(joinRoomResEntity: JoinRoomResEntity) {
        // A rejoin applies the returned room the same way as a join result.
        refreshRoomInfo(joinRoomResEntity)
    }

    override fun onAnswerOverviewReceived(entity: AnswerInfoEntity?) {
        // Only a non-null overview is shown, on the UI thread by AnswerSheetUpdateRunnable, and
        // only before destruction.
        if (entity != null && !isDestroyed) runOnUiThread(AnswerSheetUpdateRunnable(entity, this))
    }
}
