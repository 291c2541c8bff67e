package com.evvelio.agoralivelib.room

import android.media.AudioManager
import android.os.Looper
import android.view.TextureView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.PaperEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.dueeeke.videoplayer.player.VideoView
import app.room.member.CountdownDialog
import app.room.member.NetworkStatusDialog
import app.room.member.RoomGroupPopup
import app.room.member.RoomMemberPopup
import app.base.room.video.BoardListener
import app.liveroom.api.RoomApi
import app.liveroom.api.VideoAdapter
import app.rtc.events.RtcEventCallback
import app.rtc.events.RtmListenerAdapter
import app.core.AppContext
import app.dialog.TipDialog
import app.base.common.network.NetworkHelper
import app.base.common.util.WeakRefHolder
import app.ui.DimenUtils
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.answer.AnswerAdapter
import app.whiteboard.dialog.ApplianceDialog
import app.whiteboard.dialog.ColorPickerDialog
import app.whiteboard.dialog.LongTouchDialog
import app.whiteboard.dialog.SettingPopup
import app.base.room.model.UserItem
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.video.VideoEncoderConfiguration
import java.util.Timer

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity() , RtcEventCallback, ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener, SettingPopup.Listener, CustomSeekBarView.SeekListener,
    WhiteBoardFragment.WhiteBoardListener, WeakRefHolder.Listener,
    TipDialog.TipCallback, ColorPicker.ValueListener,
    NetworkHelper.Callback, RoomApi,RoomGroupPopup.Callback {

    private val applianceState = WhiteBoardFragment()
    // 主线程handler
    private val uiHandler: RtmHandler
    /**
     * Nullable, but init gives it an empty list before the constructor returns.
     */
    private var hiddenVideoList: ArrayList<UserItem>? = null
    private val activeUsers: ArrayList<UserItem> = ArrayList()
    private val userViewMap: HashMap<Int, UserItem> = HashMap()
    private var currentPageTag: String? = null
    private var rtmChannelNames : HashMap<Int,String>?=null
    private var rtmTokens : HashMap<Int,String>?=null
    /**
     * Both strings come from the companion, which is initialized before any instance. The array is
     * therefore filled before init runs.
     */
    private var ignoredEvents = arrayOf(GROUP_MESSAGE,BROADCAST_CLASS_DELAY)
    companion object {
        const val UPDATE_QA_LIST = "update-qa-list"
        const val CHANGE_AUDIO = "changeAudio"
        const val CHANGE_VIDEO = "changeVideo"
        const val AUDIENCE = "AUDIENCE"
        const val GROUP_LEADER = "GROUP_LEADER"
        const val CHANGE_AUDIO_VIDEO = "change-audio-video"
        const val CHANGE_AVATAR_VIDEO = "change-avatar-video"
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

        const val TOGGLE_AUTHORITY = "toggleAuthority"

        //涂鸦全部删除
        const val REMOVE_ALL = "removeAll"

        const val TO_VIDEO_AREA = "toVideoArea"
        //视频拖动和缩放
        const val TO_DRAG_AND_RESIZE = "toDragAndResize"
        const val CHANGE_BAN = "change-ban"

        const val ASSISTANT_TEACHER = "ASSISTANT_TEACHER"

        // 设置奖品
        const val CHANGE_REWARD = "change-reward"

        // 移除学生
        const val REMOVE_STUDENT = "removeStudent"

        const val SHARE_SCREEN_CLOSE = "share-screen-close"
        const val JOIN = "join"
        const val LEAVE = "leave"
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
        const val GROUP_DELETE = "delete"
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
        const val EVENT_QA_LIST = 11
        // 主讲人事件
        const val EVENT_CHANGE_STAGE_ACTION = 12

        // 小组模式主讲人事件
        const val EVENT_CHANGE_GROUP_STAGE_ACTION = 16

        const val EVENT_CHANGE_ALL_STAGE_ACTION = 13
        // 本人断开重连通知
        const val EVENT_NOTIFY_USER_CONNECT = 14
        // 收到小组模式消息
        const val EVENT_GROUP_MESSAGE = 15

        // 收到主音视频开关事件
        const val EVENT_AUDIO_VIDEO = 1
        // Event codes here run from 1 to 16 with no repeats. A new event needs a number that is
        // not already taken.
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

        // Only indices 0 to 7 are mapped, to A through H. Any other index gets null from get.
        val LETTERS_BY_INDEX: HashMap<Int,String>

        // Runs once when the companion is first used, so the map is full before any lookup.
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

    private var videoDimensions: VideoEncoderConfiguration.VideoDimensions?=null
    private var joinRoomInfo : JoinRoomResEntity?=null
    var mainGroupInfo : MainGroupInfoEntity?=null
    var isDiscussing : Boolean ?= null
    private var leftPanel : ApplianceDialog ?= null
    var discussGroupId : String ?= null
    private var boardHelper : ColorPickerDialog ?=null
    private var roomController : SettingPopup ?= null
    var cachedTag : String ?= null
    private var chatPanel : LongTouchDialog ?= null
    private var dialogShowing  = false
    var groupManager : RoomMemberPopup ?= null
    var adapterHelper : RoomGroupPopup ?= null
    private var answerSheetHelper : NetworkStatusDialog ?= null
    var colorPresenter : CountdownDialog ?= null
    var exitDialog : TipDialog?=null
    var exitListener : RtmListenerAdapter?= null
    private var localUser : RoomUserEntity?=null
    private var avatarContainer : RecyclerView ?= null
    private var adapter : VideoAdapter?=null
    private var localVideoView: TextureView ?= null
    var countDownTimer : WeakRefHolder<YDLiveRoomActivity>?=null;
    var audioManager : AudioManager ?= null
    private var rtcStats : IRtcEngineEventHandler.RtcStats?= null
    var whiteboardWidth = 0
    var whiteboardHeight = 0
    var handsUpActive = false
    var isCameraOn: Boolean = false
    /**
     * Stays -1 until a state is recorded. Init sets it to -1 again.
     */
    private var lastState: Int = -1
    var densityWidth: Float = 0f
    var densityHeight: Float = 0f
    var itemSpacing: Float = 0f
    var progress = 0f
    var touchStartY: Float = 0f
    private var currentBoard: BoardEntity?=null
    // 试卷列表
    private var paperList : ArrayList<PaperEntity>?=null
    private var mediaManager : AnswerAdapter?=null
    private var isLandscape  = false
    var playerView : VideoView<Any>?=null
    var avatarView : ImageView?=null
    var handsUpLayout: RelativeLayout?=null
    var classTimer: Timer?=null
    private var appConfig: AppConfigEntity?=null

    private var cacheCloseStatus = false

    private var dragX = 0f
    private var dragY = 0f
    var layoutManager: LinearLayoutManager?=null

    private var roleType: Int = 1
    var demotionEndTime: Long = -1
    var isAudioMuted: Boolean = true

    private var videoAdapter: VideoAdapter? = null

    private var boardListener: BoardListener? = null

    /**
     * These three have no initializer and are set only in the init block below. Kotlin needs that
     * assignment before any use.
     */
    private var canManage: Boolean
    private var logTag: String
    private var isRoomReady: Boolean

    init {
        // Bound to the main looper, so anything posted here runs on the UI thread. The property is
        // a val with no initializer, so this assignment must stay in init.
        uiHandler = RtmHandler(Looper.getMainLooper())
        hiddenVideoList = ArrayList()
        lastState = -1
        // The !! throws if the application context has not been set yet, so this activity cannot
        // be constructed before that point.
        val display = AppContext.getApplication()!!
        // densityWidth takes the screen height and densityHeight takes the screen width, so
        // readers get the two sizes crosswise to their names.
        densityWidth = DimenUtils.getScreenHeight(display).toFloat()
        densityHeight = DimenUtils.getScreenWidth(display).toFloat()
        // Ten dp in pixels, for example 30 px at a density of 3.0.
        itemSpacing = DimenUtils.dpToPx(display, 10f)
        paperList = ArrayList()
        currentPageTag = ""
        // Starts in the teaching mode (value 1), the same as the declared default.
        roleType = YDLiveRoomActivity.TEACHING
        demotionEndTime = -1
        isAudioMuted = true
        canManage = true
        // YDLiveRoomActivity.javaClass resolves to the companion object, so this tag is the
        // companion's class name, ending in "$Companion", not the activity's own name.
        logTag = YDLiveRoomActivity.javaClass.name
        rtmChannelNames = HashMap()
        rtmTokens = HashMap()
        ignoredEvents = arrayOf(GROUP_MESSAGE,BROADCAST_CLASS_DELAY)
        isRoomReady = true
    }
}
