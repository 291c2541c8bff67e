/*
 * Shows a main whiteboard room plus floating child windows (other whiteboard rooms, video, audio,
 * a Flutter countdown timer, Q&A) described by a shared BoardStateEntity global state. Incoming
 * state reaches onGlobalStateChanged, is posted to OperateHandler on the main looper and is
 * applied by whiteboardOperate, which creates, lays out and removes the views kept in
 * boardViewMap. Local drags, resizes, minimize, close, full-screen and tab actions edit boardState
 * in place, stamp senderId and post it back through the main boardManager; arriving states with
 * this senderId are dropped. Pen, scale and writability settings go to the main manager and then
 * to every child manager.
 */
package app.whiteboard

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.core.AppContext
import app.core.EnvironmentConfig
import app.constants.AppConstants
import app.dialog.TipDialog
import app.user.UserSession
import app.prefs.LogUtil
import app.prefs.StringUtils
import app.prefs.DateUtils
import app.lifecycle.BaseFragment
import app.ui.ColorUtil
import app.ui.DimenUtils
import app.ui.ToastUtils
import app.core.whiteboard.ColorConverter
import app.core.whiteboard.callback.WhiteBoardCallback
import app.core.whiteboard.manager.BoardManager
import app.whiteboard.board.BoardPopup
import com.evvelio.common.entity.CompressedEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.WhiteBoardResEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.uicorelib.utils.YDUtils
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.BoardStateEntity
import com.evvelio.whiteboardlib.entity.BoardViewInfo
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.herewhite.sdk.RoomParams
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.WhiteSdkConfiguration
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.AkkoEvent
import com.herewhite.sdk.domain.CameraBound
import com.herewhite.sdk.domain.DeviceType
import com.herewhite.sdk.domain.EventEntry
import com.herewhite.sdk.domain.EventListener
import com.herewhite.sdk.domain.GlobalState
import com.herewhite.sdk.domain.MemberState
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.RoomPhase
import com.herewhite.sdk.domain.SDKError
import com.herewhite.sdk.domain.SceneState
import com.herewhite.sdk.domain.ViewMode
import com.herewhite.sdk.domain.WhiteDisplayerState
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import io.agora.rtc.RtcEngine
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import wendu.dsbridge.DWebView

/**
 * 白板页面
 */
class WhiteBoardFragment : BaseFragment(), WhiteBoardCallback {
    /**
     * Main board view, created in initWhiteSdk and moved into fl_content by layoutContent; each
     * child whiteboard gets its own WhiteboardView inside an inflated layout instead.
     */
    internal var whiteboardView: WhiteboardView? = null
    /**
     * Latest global state. Local UI actions mutate this object in place, stamp senderId on it and
     * post it to the handler, so it also serves as the outgoing state.
     */
    internal var boardState: BoardStateEntity? = null
    /**
     * State as of the end of the previous whiteboardOperate or onJoinSuccess; compared with
     * boardState to see whether childWinStatus changed when choosing the timer report delay.
     */
    private var previousBoardState: BoardStateEntity? = null
    /**
     * Identity stamped on every outgoing state; onGlobalStateChanged ignores incoming states
     * carrying the same value, so a client does not reapply its own changes.
     */
    internal var senderId: String? = null
    /**
     * Main room uuid and token, stored only when joinBoard takes the main-room path and reused by
     * onDisconnectWithError to rejoin.
     */
    private var boardUuid: String? = null
    private var boardToken: String? = null
    /**
     * Whiteboard app id picked in initConfig from the production or non-production string
     * resource; initWhiteSdk reads it, so initConfig has to run before it.
     */
    private var appId: String? = null
    internal var whiteSdk: WhiteSdk? = null
    /**
     * Manager of the main room. addBoard copies its stroke color, appliance, min scale and
     * writability into each new child manager, and OperateHandler writes outgoing global state
     * through it.
     */
    internal var boardManager = BoardManager()
    private var listener: WhiteBoardListener? = null
    /**
     * Target width/height ratio of the main board; layoutContent fits fl_content to it, e.g. 1.6
     * inside a 1200x600 area gives 960x600.
     */
    internal var scale = 1f //宽高比
    /**
     * Child boards on screen. Video, audio and countTime children are keyed by BoardEntity.id,
     * every other type by roomId; each lookup in this class repeats that rule, and a lookup with
     * the other key simply finds nothing.
     */
    internal var boardViewMap = HashMap<String, BoardViewInfo>()
    /**
     * Extra room parameters handed to every RoomParams built here, main and child joins alike;
     * onLazyLoad stores cursorName in it.
     */
    internal var paramsMap = HashMap<String, String>()
    /**
     * Raw screen coordinates of the last resize event; each ACTION_MOVE measures dx/dy from them
     * and then overwrites them, so every step grows the board only by the increment.
     */
    internal var downX = 0f
    internal var downY = 0f
    /**
     * Created in initConfig on the main looper; every sendMessage here uses ?., so messages posted
     * before initConfig are dropped.
     */
    internal var handler: OperateHandler? = null
    /**
     * 24dp converted to pixels: the height of the tab name bar before applyNameBarRotation turns
     * it vertical.
     */
    private var titleBarHeight = DimenUtils.dpToPx(AppContext.application!!, 24f)
    /**
     * When true, addBoard requests a compressed-resource list per child and that child's
     * WebViewClient rewrites matching request URLs before the cache interceptor sees them.
     */
    internal var compressEnabled = false
    /**
     * Holds the status to return to: minimize stores the current status here before writing 0, the
     * iv_file_hide button writes it back, and ChildWinToggleListener stores the status it is
     * leaving.
     */
    internal var windowStatus = 1 //子窗口状态：0 隐藏，1 窗口，2 全屏

    /**
     * Copied into paramsMap in onLazyLoad, so setCursorName only affects joins when called before
     * that.
     */
    private var cursorName: String? = null
    /**
     * Runs ProgressTimerTask every 500 ms once onLazyLoad has run; cancelled and purged in
     * onDestroyView.
     */
    private var timer: Timer? = null
    /**
     * Follower until setViewMode changes it; onJoinSuccess sets it, and addBoard and applyOperable
     * push it to child managers.
     */
    private var viewMode: ViewMode = ViewMode.Follower
    internal var scaleX = 0.0
    internal var scaleY = 0.0
    /**
     * Resize mode of the child board touch listener in addBoard: -1 none, 2 dragging the
     * bottom-left corner, 3 the bottom-right corner. BringToFrontTask skips its delayed refresh
     * while this is not -1.
     */
    internal var touchMode = -1
    /**
     * When true, onJoinSuccess picks Follower view mode whatever the user role is.
     */
    private var defaultFollower = true
    internal var logTag: String = WhiteBoardFragment.javaClass.name
    /**
     * Forces the main and child managers to be non-writable in addBoard and applyOperable,
     * whatever operable says.
     */
    private var readOnly = false
    /**
     * Flutter fragment of the most recently added countdown timer; onActivityResult forwards
     * results to it.
     */
    private var flutterFragment: FlutterBoostFragment? = null
    /**
     * Gate for every local edit: clicks, tab selection, resize and drag are ignored while false,
     * and refreshNameBar hides the tab bar.
     */
    internal var operable = false
    internal var currentCountTimeEntity: BoardEntity? = null
    /**
     * Set by the host; its playback signal volume is turned down to 3 while an audio child plays
     * and back to 100 when it pauses or the child list is reapplied.
     */
    internal var rtcEngine: RtcEngine? = null

    /**
     * 子板右下、左下角可拖拽缩放的区域大小。
     */
    internal val edgeSize = 80

    override val layoutId: Int
        get() = R.layout.fragment_white_board

    override fun initData() {}

    /**
     * Picks appId and creates the handler; binding the handler to the main looper makes every
     * handleMessage run on the UI thread, whichever thread posts the message.
     */
    override fun initConfig() {
        appId = getString(
            if (EnvironmentConfig.getInstance().isPro()) R.string.public_whiteboard_app_id else R.string.whiteboard_app_id
        )

        handler = OperateHandler(this.boardManager, Looper.getMainLooper())
    }

    /**
     * Wires the tab bar, overflow arrow and restore button. The main board's touch listener only
     * requests focus and returns false, so the WhiteboardView still receives the gesture; if
     * whiteboardView does not exist yet, no listener is attached.
     */
    override fun initListener() {
        whiteboardView?.setOnTouchListener { _, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                whiteboardView?.requestFocus()
                if (boardManager.isRoomJoined() && !boardManager.isDeviceInputsDisabled()) {
                }
            }
            false
        }
        // Restores from minimized: writes the saved windowStatus back into the state, lays the
        // children out locally through refreshBoardState, then stamps senderId and posts
        // TYPE_MAX_MIN so the room receives the same state.
        requireView().findViewById<ImageView>(R.id.iv_file_hide).setOnClickListener {
            if (!operable) return@setOnClickListener
            boardState?.let { state ->
                state.childWinStatus = windowStatus
                refreshBoardState(state)
                state.senderId = senderId
                val message = Message()
                message.what = TYPE_MAX_MIN
                message.obj = state
                handler?.sendMessage(message)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_name_first).setOnClickListener {
            // Tabs list the children in state order with Q&A entries removed, exactly as
            // refreshNameBar fills them, so index 0 here is the board named in tv_name_first.
            val entity = boardState?.childBoardList?.filter { it.childType != TYPE_QA }?.getOrNull(0)
            if (entity != null) {
                val key = if (entity.childType != TYPE_VIDEO && entity.childType != TYPE_AUDIO && entity.childType != TYPE_COUNT_TIME) entity.roomId else entity.id
                selectBoard(boardViewMap[key]?.whiteboardView, entity)
            }
            // The highlight switches even when no entity sits at this index.
            requireView().findViewById<TextView>(R.id.tv_name_first).setBackgroundResource(R.color.color_4f5258)
            requireView().findViewById<TextView>(R.id.tv_name_second).setBackgroundResource(R.color.color_33373B)
        }
        requireView().findViewById<TextView>(R.id.tv_name_second).setOnClickListener {
            val entity = boardState?.childBoardList?.filter { it.childType != TYPE_QA }?.getOrNull(1)
            if (entity != null) {
                val key = if (entity.childType != TYPE_VIDEO && entity.childType != TYPE_AUDIO && entity.childType != TYPE_COUNT_TIME) entity.roomId else entity.id
                selectBoard(boardViewMap[key]?.whiteboardView, entity)
            }
            requireView().findViewById<TextView>(R.id.tv_name_second).setBackgroundResource(R.color.color_4f5258)
            requireView().findViewById<TextView>(R.id.tv_name_first).setBackgroundResource(R.color.color_33373B)
        }
        // Opens BoardPopup over the current state; a pick resolves the view with the same
        // id/roomId key rule and goes through selectBoard.
        requireView().findViewById<ImageView>(R.id.iv_arrow_more).setOnClickListener {
            if (!operable) return@setOnClickListener
            boardState?.let { state ->
                val itemListener = object : BoardPopup.OnBoardSelectedListener {
                    override fun onBoardSelected(boardEntity: BoardEntity?, position: Int) {
                        if (boardEntity == null) return
                        val key = if (boardEntity.childType != TYPE_VIDEO && boardEntity.childType != TYPE_AUDIO && boardEntity.childType != TYPE_COUNT_TIME)
                            boardEntity.roomId else boardEntity.id
                        selectBoard(boardViewMap[key]?.whiteboardView, boardEntity)
                    }
                }
                BoardPopup(requireContext(), state, itemListener)
                    .showAtAnchor(requireView().findViewById<ImageView>(R.id.iv_arrow_more), 4, 2, false)
            }
        }
    }

    /**
     * Order matters: initWhiteSdk creates whiteboardView, which addLayoutListener attaches to;
     * cursorName is frozen into paramsMap here for every later join; the progress timer fires at
     * once and then every 500 ms.
     */
    override fun onLazyLoad() {
        initWhiteSdk()
        addLayoutListener()
        paramsMap["cursorName"] = this.cursorName ?: ""
        timer = Timer()
        timer?.schedule(ProgressTimerTask(), 0L, 500L)
    }

    fun setRtcEngine(rtcEngine: RtcEngine) {
        this.rtcEngine = rtcEngine
    }

    /**
     * Applies to the main manager and every existing child; children added later copy the min
     * scale from the main manager in addBoard.
     */
    fun setMinScale(minScale: Double) {
        boardManager.setMinScale(minScale)
        for ((_, value) in boardViewMap) {
            value.boardManager?.setMinScale(minScale)
        }
    }

    /**
     * 设置自定义每个参与者在房间内看到的光标名称
     *
     * @param name String
     */
    fun setCursorName(name: String?) {
        cursorName = name
    }

    /**
     * 画板可缩放多倍数
     */
    fun setMaxScale(maxScale: Double) {
        // Applies to the main manager and to each child present at the time of the call.
        boardManager.setMaxScale(maxScale)
        for ((_, value) in boardViewMap) {
            value.boardManager?.setMaxScale(maxScale)
        }
    }

    /**
     * @param status 1 跟随，2 主播，其他 自由
     */
    fun setViewMode(status: Int) {
        // Only the main manager is updated here; child managers pick up viewMode when created in
        // addBoard or when applyOperable runs.
        this.viewMode = when (status) {
            1 -> ViewMode.Follower
            2 -> ViewMode.Broadcaster
            else -> ViewMode.Freedom
        }
        boardManager.setViewMode(viewMode)
    }

    fun setDefaultFollower(defaultFollower: Boolean) {
        this.defaultFollower = defaultFollower
    }

    /**
     * Registering BoardStateEntity as the custom global state class makes the SDK deliver that
     * type, which the as? BoardStateEntity casts in onGlobalStateChanged, onJoinSuccess and
     * whiteboardOperate depend on; any other type casts to null there. The main WhiteboardView is
     * created here but only placed on screen by layoutContent.
     */
    fun initWhiteSdk() {
        boardManager.setCallback(this)
        WhiteDisplayerState.setCustomGlobalStateClass(BoardStateEntity::class.java)
        val configuration = WhiteSdkConfiguration(appId, true)
        configuration.setUserCursor(true)
        configuration.setDeviceType(DeviceType.touch)
        whiteboardView = WhiteboardView(context)
        whiteboardView?.setBackgroundColor(ColorUtil.getColor(requireContext(), R.color.color_33373b))
        whiteSdk = WhiteSdk(whiteboardView, context, configuration)
    }

    /**
     * Fits the main board into fl_content at ratio scale: a wider area keeps full height, a taller
     * one keeps full width. With scale 1.6, 1200x600 (ratio 2.0) gives 960x600 and 1000x800 (1.25)
     * gives 1000x625. fl_content and the centered fl_content_top are then resized to that box, so
     * later child layouts use the fitted size.
     */
    fun layoutContent() {
        val paramsCur: LinearLayout.LayoutParams
        val curScale =
            requireView().findViewById<FrameLayout>(R.id.fl_content).width.toFloat() / requireView().findViewById<FrameLayout>(
                R.id.fl_content
            ).height
        if (curScale < scale) {
            paramsCur = LinearLayout.LayoutParams(
                requireView().findViewById<View>(R.id.fl_content).width,
                (requireView().findViewById<View>(R.id.fl_content).width / scale).toInt()
            )
        } else if (curScale > scale) {
            paramsCur = LinearLayout.LayoutParams(
                (requireView().findViewById<View>(R.id.fl_content).height * scale).toInt(),
                requireView().findViewById<View>(R.id.fl_content).height
            )
        } else {
            paramsCur = LinearLayout.LayoutParams(
                requireView().findViewById<View>(R.id.fl_content).width,
                requireView().findViewById<View>(R.id.fl_content).height
            )
        }
        // A view can have only one parent and addView throws for an attached view, so any previous
        // parent gives it up first.
        if (whiteboardView?.parent != null) {
            (whiteboardView?.parent as ViewGroup).removeView(whiteboardView)
        }
        requireView().findViewById<FrameLayout>(R.id.fl_content).addView(whiteboardView, paramsCur)
        val paramsNew = FrameLayout.LayoutParams(paramsCur.width, paramsCur.height)
        val paramsContent = RelativeLayout.LayoutParams(paramsCur.width, paramsCur.height)
        paramsContent.addRule(RelativeLayout.CENTER_IN_PARENT)
        requireView().findViewById<FrameLayout>(R.id.fl_content_top).layoutParams =
            paramsContent
        requireView().findViewById<FrameLayout>(R.id.fl_content).layoutParams = paramsNew
        // Runs after resizing because the bar length comes from fl_content's new height; the
        // listener is told last, once the layout is final.
        applyNameBarRotation()
        listener?.onLayoutChanged()
    }

    /**
     * 将名称栏旋转到左侧竖排显示。
     */
    internal fun applyNameBarRotation() {
        // The bar is laid out horizontally, nameBarWidth long and titleBarHeight tall, then
        // rotated 270 degrees about its center and shifted. With content height 600 and
        // titleBarHeight 72 it is 528x72; translationX -(528-72)/2 = -228 moves its center to x
        // 36, so the rotated 72-wide bar touches the left edge, and translationY 36 lowers it by
        // half the title height.
        val nameBarWidth = requireView().findViewById<FrameLayout>(R.id.fl_content).height - titleBarHeight
        val oldViewParams = RelativeLayout.LayoutParams(nameBarWidth, titleBarHeight)
        oldViewParams.addRule(RelativeLayout.CENTER_VERTICAL)
        requireView().findViewById<LinearLayout>(R.id.ll_name).left = oldViewParams.width / 2
        requireView().findViewById<LinearLayout>(R.id.ll_name).layoutParams = oldViewParams
        requireView().findViewById<LinearLayout>(R.id.ll_name).invalidate()
        val holderRotate = PropertyValuesHolder.ofFloat("Rotation", 270f)
        val holderHorizontalMove = PropertyValuesHolder.ofFloat(
            "translationX", -(oldViewParams.width.toFloat() - titleBarHeight) / 2f
        )
        val holderVerticalMove = PropertyValuesHolder.ofFloat("translationY", titleBarHeight / 2f)
        val rotationAnim = ObjectAnimator.ofPropertyValuesHolder(
            requireView().findViewById<LinearLayout>(R.id.ll_name),
            holderRotate,
            holderHorizontalMove,
            holderVerticalMove
        )
        // No duration is set, so the animator's default duration applies and the bar turns as a
        // short animation rather than jumping.
        rotationAnim.start()
    }

    fun addLayoutListener() {
        // Each layout change of the main view schedules refreshViewSize 300 ms later, after the
        // new size is in place; several changes schedule several refreshes.
        whiteboardView?.addOnLayoutChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            whiteboardView?.postDelayed({
                boardManager.refreshViewSize()
            }, 300L)
        }
    }

    /**
     * 加入白板房间。
     *
     * @param uuid 唯一标识白板房间的字符串
     * @param boardToken 加入白板房间的令牌
     */
    fun joinBoard(
        senderId: String?, uuid: String, boardToken: String, curState: BoardStateEntity?, scale: Float = 1f,
        resEntity: JoinRoomResEntity? = null
    ) {
        // Two paths. With curState non-null it only adds the child whose roomId equals uuid
        // through addBoard and returns, leaving the main room alone; with curState null it joins
        // the main room and records the credentials for rejoining.
        Log.e("initBoard", "uuid:$uuid")
        // Empty uuid or token returns before senderId or scale change.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(boardToken)) {
            return
        }
        this.senderId = senderId
        this.scale = scale
        boardManager.joinSuccess = false
        if (curState != null) {
            curState.childBoardList?.forEach { child ->
                if (child.roomId == uuid) {
                    addBoard(curState.srcWidth, curState.srcHeight, child, boardToken, curState.childWinStatus)
                }
            }
            // Child path: joinRooms and a child's disconnect handler come here with a state.
            return
        }
        this.boardUuid = uuid
        this.boardToken = boardToken
        // The main room starts non-writable; applyOperable decides writability later.
        boardManager.setWritable(false)
        boardManager.setViewMode(viewMode)
        boardManager.setJoinPromise(object : Promise<RoomPhase> {
            override fun then(roomPhase: RoomPhase) {
                Log.e("WhiteBoardFragment", "then->" + roomPhase.name)
                // The join runs only when the reported phase is not connected; the spinner is
                // shown on the UI thread first and hidden by onRoomPhaseChanged once connected.
                // The camera may zoom between MIN_SCALE 0.1 and MAX_SCALE 10.
                if (roomPhase != RoomPhase.connected) {
                    YDUtils.runOnUiThread(Runnable {
                        requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility =
                            View.VISIBLE
                    })
                    val params = RoomParams(uuid, boardToken, paramsMap)
                    params.setCameraBound(CameraBound(MIN_SCALE, MAX_SCALE))
                    boardManager.joinRoom(whiteSdk, params)
                    // The default pen color is set right after joinRoom, on the main manager only.
                    boardManager.setStrokeColor(ColorConverter.toRgb(ColorUtil.getColor(requireContext(), R.color.color_fc3a3f)))
                }
            }

            // A failed main join ends this screen: both dialog buttons finish the host activity.
            override fun catchEx(t: SDKError) {
                LogUtil.info("WHITE_BOARD", logTag, "catchEx->" + t.message)
                val str = getString(R.string.wb_join_white_board_failed)
                val tipDialog = TipDialog.newInstance(str)
                tipDialog.setCallback(object : TipDialog.TipCallback {
                    override fun onConfirm() {
                        val activity = getHostActivity()
                        activity?.finish()
                    }

                    override fun onCancel() {
                        val activity = getHostActivity()
                        activity?.finish()
                    }
                })
                tipDialog.show(childFragmentManager, "YDCustomDialog")
            }
        })
    }

    /**
     * 处理白板全局状态变化，同步各个子板。
     *
     * @param globalState BoardStateEntity
     */
    internal fun whiteboardOperate(globalState: GlobalState) {
        // Runs on the main thread via OperateHandler, synchronized on the fragment. Applies a
        // remote state: adds missing children, joins new whiteboard rooms, lays everything out,
        // removes children the state no longer lists, then records previousBoardState.
        synchronized(this) {
            // A global state of another type becomes null and the body is skipped, but
            // previousBoardState is still overwritten at the end.
            boardState = globalState as? BoardStateEntity
            LogUtil.info("WHITE_BOARD", logTag, "whiteboardOperate:" + Gson().toJson(boardState))
            boardState?.let { state ->
                if (state.childWinStatus != 0) {
                    this.windowStatus = state.childWinStatus
                }
                // roomIds collects the map key of every child in the state for the stale sweep
                // below; joinRoomIds collects whiteboard rooms that have no view yet.
                val roomIds = ArrayList<String>()
                val joinRoomIds = ArrayList<String>()
                // An empty list tears down every child and resets Q&A. A null list skips this and
                // the loop, leaves roomIds empty, and therefore skips the stale sweep as well.
                if (state.childBoardList != null && state.childBoardList!!.isEmpty()) {
                    rtcEngine?.adjustPlaybackSignalVolume(100)
                    clearBoards()
                    listener?.onQaReset()
                    return
                }

                // Volume goes back to 100 before the loop; an audio child whose player is already
                // playing turns it down to 3 again below.
                rtcEngine?.adjustPlaybackSignalVolume(100)
                state.childBoardList?.forEach { child ->
                    if (child.childType == TYPE_QA) {//答疑
                        // step 2 starts Q&A, step 3 ends it, any other step resets it; Q&A
                        // children never get a view of their own.
                        if (child.step == 2f) {
                            listener?.onQaStarted(child)
                        } else if (child.step == 3f) {
                            listener?.onQaEnded(child)
                        } else {
                            listener?.onQaReset()
                        }
                        roomIds.add(child.id)
                    } else if (child.childType == TYPE_VIDEO) {
                        if (!boardViewMap.containsKey(child.id)) {
                            addVideoBoard(state.srcWidth, state.srcHeight, child, state.childWinStatus)
                        }
                        roomIds.add(child.id)
                    } else if (child.childType == TYPE_AUDIO) {
                        if (!boardViewMap.containsKey(child.id)) {
                            addAudioBoard(state.srcWidth, state.srcHeight, child, state.childWinStatus)
                        } else {
                            val vv = boardViewMap[child.id]?.whiteboardView?.findViewById<VideoView>(R.id.vv_video)
                            if (vv != null && vv.isPlaying) {
                                rtcEngine?.adjustPlaybackSignalVolume(3)
                            }
                        }
                        roomIds.add(child.id)
                    } else if (child.childType == TYPE_COUNT_TIME && child.hide == false) {
                        // Only a timer with hide == false takes this branch; a timer with hide
                        // true or null reaches the final branch and is handled as a whiteboard
                        // room by roomId.
                        if (!boardViewMap.containsKey(child.id)) {
                            // A new timer reports its state to Flutter after 2000 ms; its Flutter
                            // fragment was only just committed in addCountTimeBoard.
                            addCountTimeBoard(state.srcWidth, state.srcHeight, child, state.childWinStatus)
                            requireView().findViewById<FrameLayout>(R.id.fl_content).postDelayed(
                                TimeCounterReportTask(child, this), 2000L
                            )
                        } else {
                            // An existing timer reports after 300 ms when childWinStatus changed
                            // since the previous state and the full-screen type is countTime,
                            // otherwise after 100 ms. Going from 1 to 2 with activeFullType
                            // countTime gives 300 ms.
                            val delay = if (previousBoardState?.childWinStatus != boardState?.childWinStatus) {
                                if (boardState?.activeFullType == TYPE_COUNT_TIME) 300L else 100L
                            } else {
                                100L
                            }
                            requireView().findViewById<FrameLayout>(R.id.fl_content).postDelayed(
                                TimeCounterReportTask(child, this), delay
                            )
                        }
                        currentCountTimeEntity = child
                        roomIds.add(child.id)
                    } else {
                        roomIds.add(child.roomId)
                        if (!boardViewMap.containsKey(child.roomId)) {
                            joinRoomIds.add(child.roomId)
                        }
                    }
                }
                //名称
                refreshNameBar()
                // New rooms need tokens first; joinRooms fetches them and joins each one through
                // addBoard.
                if (joinRoomIds.size > 0) {//加入房间
                    joinRooms(joinRoomIds, state)
                }
                // Layout is applied before the stale sweep, so views about to be removed can still
                // receive layout params in this pass.
                refreshBoardState(state, true)//刷新
                //移除状态中已不存在的子板
                if (roomIds.size > 0) {
                    // Keys in boardViewMap that the state no longer lists are torn down by type:
                    // players released, timer views removed from fl_content_top, Q&A reset,
                    // whiteboard rooms disconnected and their WebView destroyed after removal from
                    // the screen.
                    val staleIds = boardViewMap.keys.filter { s -> !roomIds.contains(s) }
                    if (staleIds.isNotEmpty()) {
                        staleIds.forEach { item ->
                            val info = boardViewMap[item]
                            if (info != null) {
                                if (info.type == TYPE_VIDEO || info.type == TYPE_AUDIO) {
                                    info.whiteboardView.findViewById<VideoView>(R.id.vv_video).release()
                                    requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(info.whiteboardView)
                                } else if (info.type == TYPE_COUNT_TIME) {
                                    requireView().findViewById<FrameLayout>(R.id.fl_content_top).removeView(info.whiteboardView)
                                } else if (info.type == TYPE_QA) {
                                    listener?.onQaReset()
                                } else {
                                    info.boardManager?.disconnect()
                                    info.whiteboardView.findViewById<WhiteboardView>(R.id.white_board)
                                        .removeAllViews()
                                    requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(info.whiteboardView)
                                    info.whiteboardView.findViewById<WhiteboardView>(R.id.white_board).destroy()
                                }
                            }
                            boardViewMap.remove(item)
                        }
                    }
                }
                // With no Q&A child at all the listener is reset, even if no Q&A was running.
                if (state.childBoardList?.filter { it.childType == TYPE_QA }?.isEmpty() == true) {
                    listener?.onQaReset()
                }
            }
            previousBoardState = globalState as? BoardStateEntity
        }
    }

    /**
     * Tears down every child by type as the stale sweep does and empties the map; the main room
     * stays connected.
     */
    fun clearBoards() {
        for ((_, info) in boardViewMap) {
            if (info.type == TYPE_VIDEO || info.type == TYPE_AUDIO) {
                info.whiteboardView.findViewById<VideoView>(R.id.vv_video).release()
                requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(info.whiteboardView)
            } else if (info.type == TYPE_COUNT_TIME) {
                requireView().findViewById<FrameLayout>(R.id.fl_content_top).removeView(info.whiteboardView)
            } else {
                info.boardManager?.disconnect()
                info.whiteboardView.findViewById<WhiteboardView>(R.id.white_board).removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(info.whiteboardView)
                info.whiteboardView.findViewById<WhiteboardView>(R.id.white_board).destroy()
            }
        }
        boardViewMap.clear()
    }

    fun joinRooms(uuids: ArrayList<String>?, state: BoardStateEntity) {
        // Null or empty returns at once, so callers may pass an empty list.
        if (uuids.isNullOrEmpty()) {
            return
        }
        // ArrayList.toString gives "[a, b]"; dropping the first and last characters leaves "a, b",
        // which is sent as the uuids query parameter.
        var uuidsStr = uuids.toString()
        uuidsStr = uuidsStr.substring(1, uuids.toString().length - 1)
        YDHttp.get("/service/api/interactive/v1/room/whiteboard")//
            .syncRequest(false)//
            .params("uuids", uuidsStr)//
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)//
            .headers("X-Api-Client-Uid", UserSession.acquire().userBean.id)//
            .onMainThread(true)//
            .execute(object : SimpleCallBack<ArrayList<WhiteBoardResEntity>>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                // Each returned uuid and token goes through joinBoard with the state, i.e. the
                // addBoard path, and the layout is refreshed once afterwards.
                override fun onSuccess(resEntities: ArrayList<WhiteBoardResEntity>) {
                    resEntities.forEach {
                        joinBoard(
                            senderId, it.uuid,
                            it.token, state, scale, null
                        )
                    }
                    refreshBoardState(state, false)
                }
            })
    }

    /**
     * 将屏幕上每个房间的位置和大小与此状态保持一致。
     *
     * @param childBoardState 最后状态
     */
    fun refreshBoardState(childBoardState: BoardStateEntity, fromEvent: Boolean = false) {
        // The first pass lays out every child for the window status; the second pass brings the
        // active child to front, so it ends on top after all layout changes.
        childBoardState.childBoardList?.forEach { item ->
            val key = if (item.childType == TYPE_VIDEO
                || item.childType == TYPE_AUDIO || item.childType == TYPE_COUNT_TIME
            ) item.id else item.roomId
            // Status 1 or 2: hide the restore button, show every child view and set each
            // full-screen button to small_full_screen_icon for 1 or normal_icon for 2, then size
            // this child through createBoardLayoutParams. The inner map loop repeats once per
            // child in the list.
            if (childBoardState.childWinStatus == 2
                || childBoardState.childWinStatus == 1
            ) {
                requireView().findViewById<ImageView>(R.id.iv_file_hide).visibility = View.GONE
                boardViewMap.forEach {
                    if (it.value.whiteboardView.visibility == View.GONE) {
                        it.value.whiteboardView.visibility = View.VISIBLE
                    }
                    val fullScreen = it.value.whiteboardView.findViewById<ImageView>(R.id.iv_full_screen)
                    fullScreen.setImageResource(
                        if (childBoardState.childWinStatus == 1) R.drawable.small_full_screen_icon else R.drawable.normal_icon
                    )
                }
                val params = createBoardLayoutParams(
                    childBoardState.srcWidth, childBoardState.srcHeight, item, childBoardState.childWinStatus
                )
                if (params != null) {
                    boardViewMap[key]?.whiteboardView?.layoutParams = params
                }
            } else if (childBoardState.childWinStatus == 0) {
                // Status 0 hides the child; the restore button appears unless the child is Q&A.
                boardViewMap[key]?.whiteboardView?.visibility = View.GONE
                if (item.childType != TYPE_QA) {
                    requireView().findViewById<ImageView>(R.id.iv_file_hide).visibility = View.VISIBLE
                }
            }
            // Each whiteboard child's manager refreshes 500 ms after the layout change; video,
            // audio and timer entries have no manager, so the task does nothing for them.
            boardViewMap[key]?.whiteboardView?.postDelayed(RoomRefreshTask(key, childBoardState, this), 500L)
        }
        childBoardState.childBoardList?.forEach { item ->
            val key = if (item.childType == TYPE_VIDEO
                || item.childType == TYPE_AUDIO || item.childType == TYPE_COUNT_TIME
            ) item.id else item.roomId
            if (childBoardState.activeChildId == item.id) {
                boardViewMap[key]?.whiteboardView?.bringToFront()
            }
        }
        refreshNameBar()
    }

    /**
     * 重新布局白板。
     */
    fun rebuildWhiteboard(rebuild: Boolean) {
        // Without a main view or its layout params nothing happens.
        val boardView = whiteboardView
        if (boardView == null || boardView.layoutParams == null) {
            return
        }
        // The size is captured before removal and handed, with the view and the rebuild flag, to
        // BoardLayoutTask, posted on fl_content_top so it runs on a later pass of the main loop.
        val savedWidth = AtomicReference<Int?>(boardView.layoutParams.width)
        val savedHeight = AtomicReference<Int?>(boardView.layoutParams.height)
        requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(boardView)
        requireView().findViewById<FrameLayout>(R.id.fl_content_top).post(
            BoardLayoutTask(boardView, savedWidth, savedHeight, this, rebuild)
        )
    }

    fun refreshAllBoards() {
        // refreshViewSize then resetViewport, first on the main manager and then on every child
        // manager.
        boardManager.refreshViewSize()
        boardManager.resetViewport()
        for ((_, value) in boardViewMap) {
            value.boardManager?.refreshViewSize()
            value.boardManager?.resetViewport()
        }
    }

    /**
     * Releases players, removes timer views, destroys child WebViews, stops listening for
     * video/audio events, then disconnects and destroys the main board. boardViewMap itself is not
     * cleared here.
     */
    fun releaseBoards() {
        for ((_, info) in boardViewMap) {
            if (info.type == TYPE_VIDEO || info.type == TYPE_AUDIO) {
                info.whiteboardView.findViewById<VideoView>(R.id.vv_video).release()
                requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(info.whiteboardView)
            } else if (info.type == TYPE_COUNT_TIME) {
                requireView().findViewById<FrameLayout>(R.id.fl_content_top).removeView(info.whiteboardView)
            } else if (info.type == TYPE_QA) {
                listener?.onQaReset()
            } else {
                val webView = info.whiteboardView.findViewById<WhiteboardView>(R.id.white_board)
                webView.removeAllViews()
                webView.destroy()
            }
        }
        boardManager.removeEventListener(VIDEO_EVENT)
        boardManager.removeEventListener(AUDIO_EVENT)
        boardManager.disconnect()
        whiteboardView?.destroy()
    }

    /**
     * 设置白板画笔名称。
     *
     * @param appliance String
     */
    fun applyAppliance(appliance: String) {
        // "Appliance.Delete" is a command rather than a tool: it deletes the current selection in
        // every board and leaves the tool unchanged.
        if (appliance == "Appliance.Delete") {
            boardManager.deleteSelected()
            for ((_, value) in boardViewMap) {
                value.boardManager?.deleteSelected()
            }
        } else {
            // When the main manager's current tool is text, all boards switch to selector before
            // the new tool is set.
            if (boardManager.getAppliance() == "text") {
                boardManager.setAppliance("selector")
                for ((_, value) in boardViewMap) {
                    value.boardManager?.setAppliance("selector")
                }
            }
            boardManager.setAppliance(appliance)
            for ((_, value) in boardViewMap) {
                value.boardManager?.setAppliance(appliance)
            }
        }
    }

    fun disconnectBoard() {
        boardManager.disconnect()
    }

    /**
     * 获取白板笔名称。
     *
     * @return String?
     */
    fun getAppliance(): String? {
        return boardManager.getAppliance()
    }

    /**
     * The Android color int is converted with ColorConverter.toRgb once per manager, main first.
     */
    fun setStrokeColor(color: Int) {
        boardManager.setStrokeColor(ColorConverter.toRgb(color))
        for ((_, value) in boardViewMap) {
            value.boardManager?.setStrokeColor(ColorConverter.toRgb(color))
        }
    }

    fun setStrokeWidth(width: Double) {
        boardManager.setStrokeWidth(width)
        for ((_, value) in boardViewMap) {
            value.boardManager?.setStrokeWidth(width)
        }
    }

    fun setTextSize(size: Double) {
        boardManager.setTextSize(size)
        for ((_, value) in boardViewMap) {
            value.boardManager?.setTextSize(size)
        }
    }

    /**
     * Drops states whose senderId equals this client's. The comparison is null-safe, so while
     * senderId is null a state without senderId, or a non-BoardStateEntity state that casts to
     * null, is dropped too. Everything else goes through the handler so whiteboardOperate runs on
     * the main thread.
     */
    override fun onGlobalStateChanged(globalState: GlobalState?) {
        val state = globalState as? BoardStateEntity
        LogUtil.info("WHITE_BOARD", logTag, "onGlobalStateChanged:" + Gson().toJson(state))
        if (state?.senderId == senderId) {
            return
        }
        val message = Message()
        message.what = TYPE_WHITE_BOARD_EVENT
        message.obj = globalState
        handler?.sendMessage(message)
    }

    override fun onSceneStateChanged(sceneState: SceneState?) {}

    /**
     * Picks the view mode: Follower when defaultFollower, Broadcaster when the user role is 1,
     * otherwise Follower. With a state, it then lays out the main board, subscribes to video/audio
     * events and rebuilds every child from scratch.
     */
    override fun onJoinSuccess(globalState: GlobalState?) {
        if (defaultFollower) {
            setViewMode(1)
        } else if (boardManager.getUserRole() == 1) {
            setViewMode(2)
        } else {
            setViewMode(1)
        }
        LogUtil.info("WHITE_BOARD", logTag, "onJoinSuccess:" + globalState?.toString())
        boardState = globalState as? BoardStateEntity
        previousBoardState = globalState as? BoardStateEntity
        val state = boardState
        if (state != null) {
            layoutContent()
            // Event callbacks hop to the UI thread before touching views; releaseBoards removes
            // these listeners.
            boardManager.addEventListener(VIDEO_EVENT, EventListener { entry ->
                YDUtils.runOnUiThread(Runnable { updateVideoStatus(entry) })
            })
            boardManager.addEventListener(AUDIO_EVENT, EventListener { entry ->
                YDUtils.runOnUiThread(Runnable { updateVideoStatus(entry) })
            })
            rtcEngine?.adjustPlaybackSignalVolume(100)
            // Unlike whiteboardOperate, every existing child is cleared first and each child in
            // the state is added again.
            clearBoards()
            listener?.onQaReset()
            val joinRoomIds = ArrayList<String>()
            state.childBoardList?.forEach { child ->
                if (child.childType == TYPE_QA) {//答疑
                    if (child.step == 2f) {
                        listener?.onQaStarted(child)
                    } else if (child.step == 3f) {
                        listener?.onQaEnded(child)
                    } else {
                        listener?.onQaReset()
                    }
                } else if (child.childType == TYPE_VIDEO) {
                    addVideoBoard(state.srcWidth, state.srcHeight, child, state.childWinStatus)
                } else if (child.childType == TYPE_AUDIO) {
                    addAudioBoard(state.srcWidth, state.srcHeight, child, state.childWinStatus)
                } else if (child.childType == TYPE_COUNT_TIME && child.hide == false) {
                    currentCountTimeEntity = child
                    addCountTimeBoard(state.srcWidth, state.srcHeight, child, state.childWinStatus)
                    requireView().findViewById<FrameLayout>(R.id.fl_content).postDelayed(
                        TimeCounterReportTask(child, this), 2000L
                    )
                } else if (!boardViewMap.containsKey(child.roomId)) {
                    joinRoomIds.add(child.roomId)
                }
            }
            // Whiteboard rooms are joined asynchronously; the refreshBoardState right after lays
            // out video, audio and timer children, and each room's join promise refreshes again
            // once its view is added.
            joinRooms(joinRoomIds, state)
            refreshBoardState(state)
            if (state.childBoardList?.filter { it.childType == TYPE_QA }?.isEmpty() == true) {
                listener?.onQaReset()
            }
        }
    }

    /**
     * Applies a remote media event. The payload must be a Gson LinkedTreeMap, since the cast
     * throws otherwise; events from the current user and boardIds not in boardViewMap are ignored.
     */
    internal fun updateVideoStatus(entry: EventEntry) {
        val map = entry.payload as LinkedTreeMap<*, *>
        if (map["userId"] == UserSession.acquire().userBean.id) {
            return
        }
        LogUtil.info("WHITE_BOARD", logTag, "updateVideoStatus HashMap:$map")
        val info = boardViewMap[map["boardId"].toString()] ?: return
        // timeupdate syncs play/pause from the string value of paused and then corrects drift:
        // currentTime is in seconds, so 12.5 becomes 12500 ms; a local position of 9000 ms is 3500
        // away and seeks, 11000 ms is 1500 away and does not.
        if (map["type"] == "timeupdate") {
            if (info.type == TYPE_AUDIO || info.type == TYPE_VIDEO) {
                val videoView = info.whiteboardView.findViewById<VideoView>(R.id.vv_video)
                if (map["paused"].toString() == "false") {
                    if (!videoView.isPlaying) {
                        info.whiteboardView.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.pause_icon)
                        // A finished player is resumed with replay(true), other states with start().
                        if (videoView.currentPlayState == VideoView.STATE_PLAYBACK_COMPLETED) {
                            videoView.replay(true)
                        } else {
                            videoView.start()
                        }
                        // Audio boards also resume the spinning icon and lower the call volume to
                        // 3; pausing does the opposite and restores 100.
                        if (info.type == TYPE_AUDIO) {
                            info.objectAnimator?.resume()
                            rtcEngine?.adjustPlaybackSignalVolume(3)
                        }
                    }
                } else if (map["paused"].toString() == "true") {
                    info.whiteboardView.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.play_icon)
                    videoView.pause()
                    if (info.type == TYPE_AUDIO) {
                        info.objectAnimator?.pause()
                        rtcEngine?.adjustPlaybackSignalVolume(100)
                    }
                }
                val currentTime = map["currentTime"].toString().toFloat() * 1000
                if (Math.abs(videoView.currentPosition - currentTime) >= 3000) {
                    videoView.seekTo(currentTime.toLong())
                }
            }
        } else if (map["type"] == "play") {
            // play and pause apply without position sync; play on a finished player replays it
            // from the start.
            info.whiteboardView.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.pause_icon)
            if (info.type == TYPE_AUDIO || info.type == TYPE_VIDEO) {
                val videoView = info.whiteboardView.findViewById<VideoView>(R.id.vv_video)
                if (videoView.currentPlayState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    videoView.replay(true)
                } else {
                    videoView.start()
                }
                if (info.type == TYPE_AUDIO) {
                    info.objectAnimator?.resume()
                    rtcEngine?.adjustPlaybackSignalVolume(3)
                }
            }
        } else if (map["type"] == "pause") {
            info.whiteboardView.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.play_icon)
            if (info.type == TYPE_AUDIO || info.type == TYPE_VIDEO) {
                info.whiteboardView.findViewById<VideoView>(R.id.vv_video)?.pause()
                if (info.type == TYPE_AUDIO) {
                    info.objectAnimator?.pause()
                    rtcEngine?.adjustPlaybackSignalVolume(100)
                }
            }
        } else if (map["type"] == "volume" && (info.type == TYPE_AUDIO || info.type == TYPE_VIDEO)) {
            // The single volume value is applied to both channels.
            info.whiteboardView.findViewById<VideoView>(R.id.vv_video)?.setVolume(
                map["volume"].toString().toFloat(),
                map["volume"].toString().toFloat()
            )
        }
    }

    /**
     * Shows the tab bar only when operable, in full screen (2) and with at least two non-Q&A
     * children: the first two titles fill the tabs, the active one gets color_4f5258, and the
     * arrow appears when there are more than two. With boardState null while operable, the bar is
     * left as it is.
     */
    internal fun refreshNameBar() {
        if (!operable) {
            requireView().findViewById<LinearLayout>(R.id.ll_name).visibility = View.GONE
            return
        }
        boardState?.let {
            if (it.childWinStatus == 2) {
                if (it.childBoardList != null && it.childBoardList!!
                        .filter { e -> e.childType != TYPE_QA }
                        .size >= 2
                ) {
                    val tabBoards = it.childBoardList!!
                        .filter { e -> e.childType != TYPE_QA }
                    requireView().findViewById<LinearLayout>(R.id.ll_name).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_name_first).text = tabBoards[0].title
                    requireView().findViewById<TextView>(R.id.tv_name_second).text = tabBoards[1].title
                    if (tabBoards[0].id == it.activeChildId) {
                        requireView().findViewById<TextView>(R.id.tv_name_first)
                            .setBackgroundResource(R.color.color_4f5258)
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_name_first)
                            .setBackgroundResource(R.color.color_33373B)
                    }
                    if (tabBoards[1].id == it.activeChildId) {
                        requireView().findViewById<TextView>(R.id.tv_name_second)
                            .setBackgroundResource(R.color.color_4f5258)
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_name_second)
                            .setBackgroundResource(R.color.color_33373B)
                    }
                    if (tabBoards.size > 2) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_more).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_more).visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_name).visibility = View.GONE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_name).visibility = View.GONE
            }
        }
    }

    /**
     * Adds a child whiteboard room keyed by roomId; a second call for the same room returns early.
     * Its manager copies the main tool settings, and readOnly forces it non-writable. The view is
     * added to fl_content and registered in boardViewMap only inside the join promise.
     */
    internal fun addBoard(srcWidth: Float, srcHeight: Float, entity: BoardEntity, token: String, winStatus: Int) {
        if (boardViewMap.containsKey(entity.roomId)) {
            return
        }
        val boardManager = BoardManager()
        boardManager.setViewMode(viewMode)
        boardManager.setStrokeColor(this.boardManager.getStrokeColor())
        boardManager.setAppliance(this.boardManager.getAppliance())
        boardManager.setMinScale(this.boardManager.getMinScale())
        //只读时不可写
        boardManager.setWritable(if (readOnly) false else this.boardManager.isWritable())
        // Each child gets its own WhiteSdk on its own WhiteboardView, with the same app id choice
        // as initConfig.
        val clientConfig = WhiteSdkConfiguration(
            YDUtils.getApplication()?.getString(
                if (EnvironmentConfig.getInstance().isPro()) R.string.public_whiteboard_app_id else R.string.whiteboard_app_id
            ), true
        )
        clientConfig.setDeviceType(DeviceType.touch)
        clientConfig.setUserCursor(true)

        val view = layoutInflater.inflate(R.layout.layout_white_borad_view, null, false)
        val whiteBoardView = view.findViewById<WhiteboardView>(R.id.white_board)
        whiteBoardView.setBackgroundColor(ColorUtil.getColor(requireContext(), R.color.color_282a2d))
        whiteBoardView.visibility = View.VISIBLE
        val sdk = WhiteSdk(whiteBoardView, context, clientConfig)

        // Both binders read the main manager's writability at this moment to decide which buttons
        // show.
        bindChildControls(view, entity)
        bindPageControls(view, entity)

        //控制全屏按钮
        val fullScreen = view.findViewById<ImageView>(R.id.iv_full_screen)
        fullScreen.setImageResource(if (winStatus == 2) R.drawable.normal_icon else R.drawable.small_full_screen_icon)

        boardManager.setJoinPromise(object : Promise<RoomPhase> {
            override fun then(roomPhase: RoomPhase?) {
                Log.e("WhiteBoardFragment", "then->" + roomPhase?.name)
                // As in joinBoard, the join and the view insertion run only when the reported
                // phase is not connected; layout params come from the entity's source-space
                // coordinates.
                if (roomPhase != RoomPhase.connected) {
                    val params = RoomParams(entity.roomId, token, paramsMap)
                    params.setCameraBound(CameraBound(MIN_SCALE, MAX_SCALE))
                    boardManager.joinRoom(sdk, params)
                    requireView().findViewById<FrameLayout>(R.id.fl_content)
                        .addView(view, createBoardLayoutParams(srcWidth, srcHeight, entity, winStatus))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Turns on WebView remote debugging for the whole process, not just this
                        // board.
                        DWebView.setWebContentsDebuggingEnabled(true)
                    }
                    val webSettings = whiteBoardView.settings
                    webSettings.cacheMode = WebSettings.LOAD_DEFAULT
                    whiteBoardView.webViewClient = object : WebViewClient() {
                        // After each page load a script tag loading the bundled prefetch.js asset
                        // is appended, which provides the prefetch function called from
                        // onSceneStateChanged.
                        override fun onPageFinished(view: WebView?, str: String?) {
                            super.onPageFinished(view, str)
                            val url = ("var newscript = document.createElement(\"script\");"
                                    + "newscript.src=\"file:///android_asset/prefetch.js\";"
                                    + "document.body.appendChild(newscript);")
                            whiteBoardView.loadUrl("javascript:$url")
                        }

                        // Without compression every request goes straight to the cache
                        // interceptor. With it, the first compressList entry whose sourceUrl
                        // occurs in the URL is used, and if its compressedUrl is non-empty that
                        // part is swapped: "/res/page1.png" with sourceUrl "page1.png" and
                        // compressedUrl "page1_c.png" becomes "/res/page1_c.png". Until
                        // fetchCompressList stores a list, URLs pass unchanged.
                        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                            if (!compressEnabled) {
                                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
                            }
                            val boardViewInfo = boardViewMap[entity.roomId]
                            val compressedEntities = boardViewInfo?.compressList?.filter { e ->
                                url != null && url.contains(e.sourceUrl)
                            }
                            var urlTemp: String? = null
                            if (!compressedEntities.isNullOrEmpty()) {
                                if (!StringUtils.isEmpty(compressedEntities.getOrNull(0)?.compressedUrl)) {
                                    if (url != null) {
                                        val sourceUrl = compressedEntities.getOrNull(0)?.sourceUrl
                                        urlTemp = compressedEntities.getOrNull(0)?.compressedUrl
                                        urlTemp = url.replace(sourceUrl!!, urlTemp!!, false)
                                    }
                                } else {
                                    urlTemp = url
                                }
                            } else {
                                urlTemp = url
                            }
                            return WebViewCacheInterceptorInst.getInstance().interceptRequest(if (urlTemp != url) urlTemp else url)
                        }
                    }
                    // A room already registered is not overwritten; this return also skips the
                    // layout refresh below.
                    if (boardViewMap.containsKey(entity.roomId)) {
                        return
                    }
                    boardViewMap[entity.roomId] = BoardViewInfo(
                        token, view, boardManager,
                        entity.childType, entity.fileType, null, boardEntity = entity
                    )
                }
                // Also runs when the phase is connected, so the layout follows the current state
                // either way.
                boardState?.let { state ->
                    refreshBoardState(state, false)
                }
            }

            override fun catchEx(t: SDKError?) {
                LogUtil.info("WHITE_BOARD", logTag, "catchEx->" + t?.message)
            }
        })
        // Child callbacks only log, except disconnect, which drops the view and rejoins through
        // joinBoard with the current state (back into addBoard), and scene changes, which update
        // the page label and prefetch.
        boardManager.setCallback(object : WhiteBoardCallback {

            override fun onRoomPhaseChanged(roomPhase: RoomPhase?) {
                LogUtil.info("WHITE_BOARD", logTag, "onRoomPhaseChanged: phase:" + roomPhase?.name)
            }

            override fun onMemberStateChanged(memberState: MemberState?) {
                LogUtil.info("WHITE_BOARD", logTag, "onMemberStateChanged: state:$memberState")
            }

            override fun onJoinSuccess(globalState: GlobalState?) {
                LogUtil.info("WHITE_BOARD", logTag, "onJoinSuccess state:$globalState")
            }

            override fun onGlobalStateChanged(globalState: GlobalState?) {
                LogUtil.info("WHITE_BOARD", logTag, "onGlobalStateChanged state:$globalState")
            }

            override fun onDisconnectWithError(e: Exception?) {
                boardViewMap.remove(entity.roomId)
                requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(view)
                joinBoard(senderId, entity.roomId, token, boardState, scale, null)
                LogUtil.info("WHITE_BOARD", logTag, "child board onDisconnectWithError error:" + e?.message)
            }

            override fun onSceneStateChanged(sceneState: SceneState?) {
                if (sceneState != null) {
                    // The page label is 1-based: index 0 of 5 scenes shows "1/5".
                    view.findViewById<TextView>(R.id.tv_page).text =
                        (sceneState.index + 1).toString() + "/" + sceneState.scenes.size
                    if (sceneState.scenes != null && sceneState.scenes.isNotEmpty()) {
                        val scene = sceneState.scenes[0]
                        if (scene.ppt != null) {
                            val prefetchMap = HashMap<String, Any>()
                            // isStaticPpt is true for childType ppt whose fileExt does not end in
                            // ppt, e.g. pptx; a null fileExt gives false. pageIndex is 1-based and
                            // path is the first scene's ppt source.
                            prefetchMap["isStaticPpt"] = entity.childType == "ppt" &&//
                                    entity.fileExt?.endsWith("ppt") == false
                            prefetchMap["pageIndex"] = sceneState.index + 1
                            prefetchMap["pageTotal"] = sceneState.scenes.size
                            prefetchMap["path"] = sceneState.scenes[0].ppt.src
                            whiteBoardView.evaluateJavascript("javascript:prefetch(" + Gson().toJson(prefetchMap) + ")")
                            LogUtil.info(
                                "WHITE_BOARD",
                                logTag,
                                "onSceneStateChanged: prefetch(" + Gson().toJson(prefetchMap) + ")"
                            )
                        }
                    }
                }
            }
        })
        // Image boards get no reload button.
        view.findViewById<ImageView>(R.id.iv_refresh).visibility = if (entity.childType == TYPE_IMAGE) {
            View.GONE
        } else {
            View.VISIBLE
        }
        view.findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            // Reload drops the entry, disconnects and removes the view, then addBoard builds a new
            // manager, SDK and view and joins again.
            boardViewMap.remove(entity.roomId)
            boardManager.disconnect()
            requireView().findViewById<FrameLayout>(R.id.fl_content).removeView(view)
            addBoard(srcWidth, srcHeight, entity, token, winStatus)
        }
        whiteBoardView.setOnTouchListener(object : View.OnTouchListener {
            // When not operable the touch passes through untouched. Otherwise it selects this
            // board; in full screen it only focuses the board, and outside full screen a down
            // inside an edgeSize square at a bottom corner starts a resize and consumes the
            // gesture.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (!operable) return false
                selectBoard(view, entity)
                if (boardState != null && boardState?.childWinStatus == 2) {
                    whiteBoardView.requestFocus()
                    return false
                } else {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        downX = event.rawX
                        downY = event.rawY
                        Log.i(
                            "mIsScale",
                            "event.rawX:" + event.rawX + " ,event.rawY:" + event.rawY + " ,event.x:" + event.x + " ,event.y" + event.y
                        )
                        // Bottom-left corner: x within edgeSize of the left edge and y within
                        // edgeSize of the bottom.
                        if (event.x < edgeSize) {
                            if (event.y < view.height && event.y >= view.height - edgeSize) {
                                touchMode = 2
                                return true
                            }
                        }
                        if (event.x < view.width && event.x >= view.width - edgeSize) {
                            if (event.y < view.height && event.y >= view.height - edgeSize) {
                                touchMode = 3
                                return true
                            }
                        }
                        whiteBoardView.requestFocus()
                        return false
                    } else if (event.action == MotionEvent.ACTION_MOVE) {
                        val dx = event.rawX - downX
                        val dy = event.rawY - downY
                        Log.i("mIsScale", "mIsScale : $touchMode, dx : $dx, dy : $dy")
                        // A bottom-left drag grows by dy, keeps the aspect ratio and keeps the
                        // right edge fixed: a 400x300 view with dy 30 gains 400*30/300 = 40 px of
                        // width, becomes 440x330, and its left edge moves 40 px to the left.
                        if (touchMode == 2) {
                            val upLayoutParams = FrameLayout.LayoutParams(
                                view.width + (view.width * dy / view.height).toInt(), view.height + dy.toInt()
                            )
                            upLayoutParams.leftMargin = view.left - (view.width * dy / view.height).toInt()
                            upLayoutParams.topMargin = view.top
                            upLayoutParams.rightMargin = view.left + view.width
                            upLayoutParams.bottomMargin = view.top + view.height + dy.toInt()
                            view.layoutParams = upLayoutParams
                            val left = view.left - (dy * view.width / view.height).toInt()
                            val right = view.left + view.width
                            // layout() applies the new bounds at once for the running drag, while
                            // the layout params keep them for the next layout pass.
                            view.layout(left, view.top, right, view.top + view.height + dy.toInt())
                            view.postInvalidate()
                            // The new size and position are written to the shared state in source
                            // units with isScale true.
                            dispatchBoardMove(view, view.left.toFloat(), view.top.toFloat(), true)
                        } else if (touchMode == 3) {
                            // A bottom-right drag grows by dx with the same ratio and a fixed left
                            // edge: 400x300 with dx 40 becomes 440x330.
                            val upLayoutParams = FrameLayout.LayoutParams(
                                view.width + dx.toInt(), view.height + (view.height * dx / view.width).toInt()
                            )
                            upLayoutParams.leftMargin = view.left
                            upLayoutParams.topMargin = view.top
                            upLayoutParams.rightMargin = view.left + view.width + dx.toInt()
                            upLayoutParams.bottomMargin = view.top + view.height + (view.height * dx / view.width).toInt()
                            view.layoutParams = upLayoutParams
                            val left = view.left
                            val right = view.left + view.width + dx.toInt()
                            view.layout(
                                left,
                                view.top,
                                right,
                                view.top + view.height + (dx * view.height / view.width).toInt()
                            )
                            view.postInvalidate()
                            dispatchBoardMove(view, view.left.toFloat(), view.top.toFloat(), true)
                        } else {
                            // A move with no resize active clears the mode and lets the WebView
                            // handle it.
                            touchMode = -1
                            return false
                        }
                        // Reset after every step so the next dx/dy is incremental.
                        downX = event.rawX
                        downY = event.rawY
                        return true
                    } else {
                        // Up, cancel and any other action end the resize.
                        touchMode = -1
                        return false
                    }
                }
            }
        })
        // The compressed list is stored only if the room is already in boardViewMap when the
        // response arrives.
        if (compressEnabled) {
            fetchCompressList(entity.roomId, entity.id)
        }
    }

    /**
     * 根据子窗口状态计算子板的布局参数。
     *
     * @param srcWidth 原始宽度
     * @param srcHeight 原始高度
     * @param child 数据模型
     * @param windowStatus 窗口的状态，2 为全屏
     * @return LayoutParams
     */
    internal fun createBoardLayoutParams(
        srcWidth: Float,
        srcHeight: Float,
        child: BoardEntity,
        windowStatus: Int
    ): FrameLayout.LayoutParams? {
        // Full screen fills fl_content for every child except a timer while the full-screen type
        // is not countTime. Otherwise the child's source-space box is scaled to fl_content:
        // srcWidth 1920 and content width 960 give factor 0.5, so width 800 and x 100 become 400
        // and leftMargin 50; height and y scale the same way.
        if (windowStatus == 2 && !(child.childType == TYPE_COUNT_TIME && boardState?.activeFullType != TYPE_COUNT_TIME)) {
            return FrameLayout.LayoutParams(
                requireView().findViewById<FrameLayout>(R.id.fl_content).width,
                requireView().findViewById<FrameLayout>(R.id.fl_content).height
            ).apply {
                leftMargin = 0
                topMargin = 0
                rightMargin = 0
                bottomMargin = 0
            }
        }
        return FrameLayout.LayoutParams(
            (requireView().findViewById<FrameLayout>(R.id.fl_content).width / srcWidth * child.width).toInt(),
            (requireView().findViewById<FrameLayout>(R.id.fl_content).height / srcHeight * child.height).toInt()
        ).apply {
            leftMargin = (requireView().findViewById<FrameLayout>(R.id.fl_content).width / srcWidth * child.x).toInt()
            topMargin = (requireView().findViewById<FrameLayout>(R.id.fl_content).height / srcHeight * child.y).toInt()
        }
    }

    /**
     * 按比例计算子板的大小和位置，超出范围时贴边。
     *
     * @param width 子板宽度
     * @param height 子板高度
     * @param x x 比例
     * @param y y 比例
     * @param parentWidth 外层宽度
     * @param parentHeight 外层高度
     * @return LayoutParams?
     */
    fun createChildLayoutParams(
        width: Float,
        height: Float,
        x: Float,
        y: Float,
        parentWidth: Float,
        parentHeight: Float
    ): FrameLayout.LayoutParams? {
        // Needs boardState for srcWidth/srcHeight and returns null without it. Size scales as in
        // createBoardLayoutParams, but x and y are fractions of fl_content plus half the gap
        // between parent and fl_content, and the box is pushed back inside the right and bottom
        // edges.
        val state = boardState ?: return null
        val params = FrameLayout.LayoutParams(
            (requireView().findViewById<FrameLayout>(R.id.fl_content).width / state.srcWidth * width).toInt(),
            (requireView().findViewById<FrameLayout>(R.id.fl_content).height / state.srcHeight * height).toInt()
        )
        // Content width 960 inside a parent of 1000 gives offset 20, so x 0.9 yields 864 + 20 =
        // 884; with params.width 200 the limit is 960 + 20 - 200 = 780, so leftMargin becomes 780.
        var leftMargin = (requireView().findViewById<FrameLayout>(R.id.fl_content).width * x
                + (parentWidth - requireView().findViewById<FrameLayout>(R.id.fl_content).width) / 2f).toInt()
        val topMarginValue = (requireView().findViewById<FrameLayout>(R.id.fl_content).height * y
                + (parentHeight - requireView().findViewById<FrameLayout>(R.id.fl_content).height) / 2f).toInt()
        var topMargin = topMarginValue

        //超宽度
        if (leftMargin > requireView().findViewById<FrameLayout>(R.id.fl_content).width +
            (parentWidth - requireView().findViewById<FrameLayout>(R.id.fl_content).width) / 2f - params.width
        ) {
            leftMargin = (requireView().findViewById<FrameLayout>(R.id.fl_content).width +
                    (parentWidth - requireView().findViewById<FrameLayout>(R.id.fl_content).width) / 2f - params.width).toInt()
        }
        params.leftMargin = leftMargin

        //超高度
        if (topMargin > requireView().findViewById<FrameLayout>(R.id.fl_content).height +
            (parentHeight - requireView().findViewById<FrameLayout>(R.id.fl_content).height) / 2f - params.height
        ) {
            topMargin = (requireView().findViewById<FrameLayout>(R.id.fl_content).height +
                    (parentHeight - requireView().findViewById<FrameLayout>(R.id.fl_content).height) / 2f - params.height).toInt()
        }
        params.topMargin = topMargin
        return params
    }

    fun addVideoBoard(
        srcWidth: Float,
        srcHeight: Float, entity: BoardEntity, windowStatus: Int
    ) {
        // Keyed by entity.id; an existing id returns early. The player gets the URL and position 0
        // but is not started: playback follows remote events or the play button.
        if (boardViewMap.containsKey(entity.id)) {
            return
        }
        //添加视频板
        val view = layoutInflater.inflate(R.layout.layout_video_view, null, false)
        val vv = view.findViewById<VideoView>(R.id.vv_video)
        vv.setUrl(entity.src)
        vv.seekTo(0L)
        // Fills in the duration and seek bar range once prepared and shows the end state on
        // completion.
        vv.setOnStateChangeListener(VideoProgressListener(view, vv))
        bindChildControls(view, entity)
        bindVideoOperate(view, entity)

        //控制全屏按钮
        val fullScreen = view.findViewById<ImageView>(R.id.iv_full_screen)
        fullScreen.setImageResource(if (windowStatus == 2) R.drawable.normal_icon else R.drawable.small_full_screen_icon)
        requireView().findViewById<FrameLayout>(R.id.fl_content).addView(
            view,
            createBoardLayoutParams(srcWidth, srcHeight, entity, windowStatus)
        )
        // No token and no manager: video children have no whiteboard room, so loops over child
        // managers skip them through ?..
        boardViewMap[entity.id] = BoardViewInfo(
            null, view, null,
            entity.childType, entity.fileType, null, boardEntity = entity
        )
    }

    fun addAudioBoard(srcWidth: Float, srcHeight: Float, entity: BoardEntity, windowStatus: Int) {
        if (boardViewMap.containsKey(entity.id)) {
            return
        }
        //添加音频板
        val view = layoutInflater.inflate(R.layout.layout_audio_view, null, false)
        // Spinning icon: one turn per 5 s, repeating without end. It is started and paused at once
        // because Animator.resume is ignored on an animator that was never started;
        // updateVideoStatus and VideoStateListener then resume and pause it with playback.
        val objectAnimator =
            ObjectAnimator.ofFloat(view.findViewById<View>(R.id.iv_music), "rotation", 0f, 360f)
        objectAnimator.duration = 5000L
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.repeatCount = -1
        objectAnimator.repeatMode = ValueAnimator.RESTART
        objectAnimator.start()
        objectAnimator.pause()
        val vv = view.findViewById<VideoView>(R.id.vv_video)
        vv.setUrl(entity.src)
        vv.setOnStateChangeListener(VideoStateListener(view, vv, objectAnimator))
        bindChildControls(view, entity)
        bindVideoOperate(view, entity)

        //控制全屏按钮
        val fullScreen = view.findViewById<ImageView>(R.id.iv_full_screen)
        fullScreen.setImageResource(if (windowStatus == 2) R.drawable.normal_icon else R.drawable.small_full_screen_icon)
        view.findViewById<TextView>(R.id.tv_center_title).text = entity.title
        requireView().findViewById<FrameLayout>(R.id.fl_content).addView(
            view,
            createBoardLayoutParams(srcWidth, srcHeight, entity, windowStatus)
        )
        // The animator is stored in the map entry so remote media events can reach it.
        boardViewMap[entity.id] = BoardViewInfo(
            null, view, null,
            entity.childType, entity.fileType, objectAnimator, boardEntity = entity
        )
    }

    fun applyOperable(isOperable: Boolean) {
        // Pushes the permission to the main and every child manager: writable only when operable
        // and not readOnly, device input disabled when not operable, camera transform always
        // disabled. Window buttons follow operable except on timers, which never show them, and
        // close also needs disableClose not true; page buttons exist only on whiteboard types, and
        // image boards hide them and the page label.
        operable = isOperable
        boardManager.setWritable(if (readOnly) false else isOperable)
        boardManager.setDisableDeviceInputs(!isOperable)
        boardManager.setDisableCameraTransform(true)
        boardManager.setViewMode(viewMode)
        for ((_, info) in boardViewMap) {
            info.boardManager?.setWritable(if (readOnly) false else isOperable)
            info.boardManager?.setDisableDeviceInputs(!isOperable)
            info.boardManager?.setDisableCameraTransform(true)
            info.boardManager?.setViewMode(viewMode)
            if (info.type != TYPE_COUNT_TIME) {
                info.whiteboardView.findViewById<ImageView>(R.id.iv_close).visibility = if (isOperable && info.boardEntity?.disableClose != true
                ) View.VISIBLE else View.GONE
                info.whiteboardView.findViewById<ImageView>(R.id.iv_minize).visibility = if (isOperable) View.VISIBLE else View.GONE
                info.whiteboardView.findViewById<ImageView>(R.id.iv_full_screen).visibility = if (isOperable) View.VISIBLE else View.GONE
            } else {
                info.whiteboardView.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                info.whiteboardView.findViewById<ImageView>(R.id.iv_minize).visibility = View.GONE
                info.whiteboardView.findViewById<ImageView>(R.id.iv_full_screen).visibility = View.GONE
            }
            if (info.type != TYPE_AUDIO
                && info.type != TYPE_VIDEO
                && info.type != TYPE_QA
                && info.type != TYPE_COUNT_TIME
            ) {
                info.whiteboardView.findViewById<ImageView>(R.id.iv_previous).visibility = if (isOperable) View.VISIBLE else View.GONE
                info.whiteboardView.findViewById<ImageView>(R.id.iv_next).visibility = if (isOperable) View.VISIBLE else View.GONE
                if (info.type == TYPE_IMAGE) {
                    info.whiteboardView.findViewById<ImageView>(R.id.iv_previous)?.visibility = View.GONE
                    info.whiteboardView.findViewById<ImageView>(R.id.iv_next)?.visibility = View.GONE
                    info.whiteboardView.findViewById<TextView>(R.id.tv_page).visibility = View.GONE
                }
            }
        }
        refreshNameBar()
    }

    /**
     * 隐藏按钮
     */
    fun hideFileButton() {
        requireView().findViewById<ImageView>(R.id.iv_file_hide).visibility = View.GONE
    }

    /**
     * Sets window button visibility from the main manager's writability at bind time
     * (applyOperable changes it later), installs the title bar drag listener and the full-screen,
     * minimize and close handlers.
     */
    fun bindChildControls(view: View, entity: BoardEntity) {
        if (entity.childType != TYPE_COUNT_TIME) {
            view.findViewById<ImageView>(R.id.iv_close).visibility = if (boardManager.isWritable() &&
                entity.disableClose != true
            ) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.iv_minize).visibility = if (boardManager.isWritable()) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.iv_full_screen).visibility = if (boardManager.isWritable()) View.VISIBLE else View.GONE
        } else {
            view.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iv_minize).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iv_full_screen).visibility = View.GONE
        }
        view.findViewById<LinearLayout>(R.id.rl_title).setOnTouchListener(
            DragResizeTouchListener(
                view, this,
                entity, view
            )
        )
        val entityTitle = entity.title
        if (entityTitle != null) {
            // Titles of 13 or more characters keep the first 13 and get "..." appended; a
            // 20-character title shows 13 characters plus the ellipsis.
            val title = if (entityTitle.length < 13) {
                entityTitle
            } else {
                entityTitle.subSequence(0, 13).toString() + "..."
            }
            view.findViewById<TextView>(R.id.tv_title).text = title
        }

        //点击全屏
        view.findViewById<ImageView>(R.id.iv_full_screen).setOnClickListener(ChildWinToggleListener(entity, view))

        //点击最小化
        view.findViewById<ImageView>(R.id.iv_minize).setOnClickListener {
            // Minimize hides every child locally, saves the current status in windowStatus and
            // sends status 0 with senderId; boardState must not be null here, as !! throws
            // otherwise.
            if (!operable) return@setOnClickListener
            view.bringToFront()
            requireView().findViewById<ImageView>(R.id.iv_file_hide).visibility = View.VISIBLE
            boardViewMap.forEach {
                it.value.whiteboardView.visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.ll_name).visibility = View.GONE
            windowStatus = boardState!!.childWinStatus
            boardState?.childWinStatus = 0
            boardState?.senderId = senderId
            val message = Message()
            message.what = TYPE_MAX_MIN
            message.obj = boardState
            handler?.sendMessage(message)
        }

        //关闭
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Close removes the child locally, drops the last matching entry (by the key rule)
            // from the shared list and sends the shorter list, so other clients remove it in their
            // stale sweep.
            if (!operable) return@setOnClickListener
            view.bringToFront()
            val key = if (entity.childType != TYPE_VIDEO && entity.childType != TYPE_AUDIO && entity.childType != TYPE_COUNT_TIME)
                entity.roomId else entity.id
            boardViewMap[key]?.whiteboardView?.visibility = View.GONE

            //关闭了音视频
            if (entity.childType == TYPE_VIDEO || entity.childType == TYPE_AUDIO) {
                boardViewMap[key]?.whiteboardView?.findViewById<VideoView>(R.id.vv_video)?.release()
            }
            requireView().findViewById<FrameLayout>(R.id.fl_content)
                .removeView(boardViewMap[key]?.whiteboardView)
            //从映射文件中删除。
            boardViewMap.remove(key)
            var index = -1
            boardState?.childBoardList?.forEachIndexed { i, child ->
                val matched = if (child.childType != TYPE_AUDIO
                    && child.childType != TYPE_VIDEO
                    && child.childType != TYPE_COUNT_TIME
                ) child.roomId == entity.roomId else child.id == entity.id
                if (matched) {
                    index = i
                }
            }
            if (index >= 0) {
                boardState?.childBoardList?.removeAt(index)
            }
            boardState?.senderId = senderId
            val message = Message()
            message.what = TYPE_MAX_MIN
            message.obj = boardState
            handler?.sendMessage(message)
            refreshNameBar()
        }
    }

    /**
     * Play button and control strip listeners shared by video and audio children.
     */
    fun bindVideoOperate(view: View, entity: BoardEntity) {
        view.findViewById<ImageView>(R.id.iv_play).setOnClickListener(PlayToggleClickListener(view, this, entity, view))
        view.findViewById<RelativeLayout>(R.id.rl_oper)
            .setOnTouchListener(ResizeTouchListener(view, this, entity, view))
    }

    fun bindPageControls(view: View, entity: BoardEntity) {
        // Page buttons show only when the main manager is writable at bind time; image boards
        // never show them or the page label.
        view.findViewById<ImageView>(R.id.iv_previous).visibility = if (boardManager.isWritable()) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.iv_next).visibility = if (!boardManager.isWritable()) View.GONE else View.VISIBLE
        if (entity.childType == TYPE_IMAGE) {
            view.findViewById<ImageView>(R.id.iv_previous).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iv_next).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_page).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tv_title).text = entity.title
        view.findViewById<ImageView>(R.id.iv_previous).setOnClickListener {
            // The manager is looked up at click time, so a removed or not yet registered board
            // ignores the click.
            if (!operable) return@setOnClickListener
            boardViewMap[entity.roomId]?.boardManager?.previousPage()
        }
        view.findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            if (!operable) return@setOnClickListener
            boardViewMap[entity.roomId]?.boardManager?.nextPage()
        }
    }

    // 选中子板并置顶
    internal fun selectBoard(view: View?, entity: BoardEntity) {
        // Selecting the already active child sends nothing, so repeated touches on the active
        // board cause no traffic. Bringing to front is queued on the UI thread; the new active id
        // and senderId are posted as TYPE_MAX_MIN.
        if (entity.id == boardState?.activeChildId) return
        YDUtils.runOnUiThread(BringToFrontTask(view))
        boardState?.activeChildId = entity.id
        boardState?.senderId = senderId
        val message = Message()
        message.what = TYPE_MAX_MIN
        message.obj = boardState
        handler?.sendMessage(message)
    }

    /**
     * 子板移动或缩放后同步位置和大小
     *
     * @param view View
     * @param x Float
     * @param y Float
     */
    internal fun dispatchBoardMove(view: View, x: Float, y: Float, isScale: Boolean) {
        // Finds the map entry owning view, brings it to front and updates every state child with
        // its key: it becomes active, its size is converted back to source units when isScale, and
        // its position only outside full screen. View width 440, fl_content 960 and srcWidth 1920
        // give width 880; x 50 gives 100. Its manager refreshes 500 ms later.
        for ((key, child) in boardViewMap) {
            if (child.whiteboardView == view) {
                child.whiteboardView.bringToFront()
                if (boardState != null) {
                    boardState?.childBoardList?.let {
                        val list = ArrayList<BoardEntity>()
                        for (act in it) {
                            // The key rule uses the map entry's type, not the state child's.
                            val actKey = if (child.type != TYPE_VIDEO && child.type != TYPE_AUDIO && child.type != TYPE_COUNT_TIME) act.roomId else act.id
                            if (actKey == key) {
                                list.add(act)
                            }
                        }
                        for (act in list) {
                            boardState?.activeChildId = act.id
                            if (isScale) {
                                act.width = view.width * boardState!!.srcWidth / requireView().findViewById<FrameLayout>(
                                    R.id.fl_content
                                ).width
                                act.height = view.height * boardState!!.srcHeight / requireView().findViewById<FrameLayout>(
                                    R.id.fl_content
                                ).height
                            }
                            // 窗口没有变大，子板的位置才移动
                            if (boardState == null || boardState?.childWinStatus != 2) {
                                act.x = boardState!!.srcWidth * x / requireView().findViewById<FrameLayout>(
                                    R.id.fl_content
                                ).width
                                act.y = boardState!!.srcHeight * y / requireView().findViewById<FrameLayout>(
                                    R.id.fl_content
                                ).height
                            }
                            if (boardState != null) {
                                child.boardManager?.let { manager ->
                                    view.postDelayed(BoardRefreshTask(manager), 500L)
                                }
                            }
                        }
                    }
                }
            }
        }
        // TYPE_HANDLE_MOVE is posted even when no entry matched, sending the state with only
        // senderId updated.
        boardState?.senderId = senderId
        val message = Message()
        message.what = TYPE_HANDLE_MOVE
        message.obj = boardState
        handler?.sendMessage(message)
    }

    fun setReadOnly(readOnly: Boolean) {
        // Takes effect at the next applyOperable or addBoard; managers already configured are not
        // touched here.
        this.readOnly = readOnly
    }

    fun addCountTimeBoard(srcWidth: Float, srcHeight: Float, entity: BoardEntity, windowStatus: Int) {
        // Keyed by entity.id. Each timer gets a new FlutterBoost fragment on the cached engine at
        // route flutter_time_counter with the current countdown parameters; it replaces whatever
        // sits in fragment_stub, and commit() runs the transaction later on the main thread.
        if (boardViewMap.containsKey(entity.id)) {
            return
        }
        val view = layoutInflater.inflate(R.layout.layout_count_time_view, null, false)
        val counterBuilder = FlutterBoostFragment.CachedEngineFragmentBuilder()
        counterBuilder.url("flutter_time_counter")
        counterBuilder.urlParams(buildCountTimeParams(entity))
        flutterFragment = counterBuilder.build()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_stub, flutterFragment!!)
        transaction.commit()
        bindChildControls(view, entity)
        //控制全屏按钮
        val fullScreen = view.findViewById<ImageView>(R.id.iv_full_screen)
        fullScreen.setImageResource(if (windowStatus == 2) R.drawable.normal_icon else R.drawable.small_full_screen_icon)
        view.findViewById<TextView>(R.id.tv_title).text = entity.title
        // Timer views are tagged and placed in fl_content_top, above the children in fl_content.
        view.tag = TYPE_COUNT_TIME
        requireView().findViewById<FrameLayout>(R.id.fl_content_top).addView(
            view,
            createBoardLayoutParams(srcWidth, srcHeight, entity, windowStatus)
        )
        boardViewMap[entity.id] = BoardViewInfo(
            null, view, null,
            entity.childType, entity.fileType, null, boardEntity = entity
        )
    }

    /**
     * Translates the timer entity into the map the Flutter side receives; a null entity gives an
     * empty map.
     */
    internal fun buildCountTimeParams(entity: BoardEntity?): HashMap<String, Any?> {
        val countTimeParams = HashMap<String, Any?>()
        if (entity != null) {
            // begin counts down: remaining seconds = (time*1000 - ms since actionTime)/1000,
            // floored at 0. With time 300 and actionTime 20 s ago that is 280; 400 s ago gives 0.
            // time and actionTime must be non-null here.
            if (entity.action == "begin") {
                countTimeParams["msg"] = "begin"
                val time = entity.time
                var diff: Long? = null
                if (time != null) {
                    diff = (time * 1000L - (System.currentTimeMillis() - entity.actionTime!!)) / 1000L
                }
                if (diff!! < 0L) {
                    countTimeParams["time"] = 0
                } else {
                    countTimeParams["time"] = diff
                }
            } else if (entity.action == "begin+") {
                // begin+ counts up: whole seconds elapsed since actionTime plus time, e.g. 30 + 60
                // = 90.
                countTimeParams["msg"] = "begin+"
                var diff = (System.currentTimeMillis() - entity.actionTime!!) / 1000
                diff += entity.time!!
                countTimeParams["time"] = diff
            } else if (entity.action == "pause") {
                // Paused states pass the stored time unchanged; any other action is sent as end
                // with no time.
                countTimeParams["msg"] = "pause"
                countTimeParams["time"] = entity.time
            } else if (entity.action == "pause+") {
                countTimeParams["msg"] = "pause+"
                countTimeParams["time"] = entity.time
            } else {
                countTimeParams["msg"] = "end"
            }
            // setTime is sent with every action.
            countTimeParams["setTime"] = entity.setTime
        }
        return countTimeParams
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the timer's Flutter fragment receives results; only the latest timer
        // fragment gets them.
        flutterFragment?.onActivityResult(requestCode, resultCode, data)
    }

    fun setOperable(operable: Boolean) {
        // Sets the flag only; applyOperable also updates managers, buttons and the name bar.
        this.operable = operable
    }

    override fun onDestroyView() {
        // Players are released and the progress timer stopped together with the view; a run
        // already queued on the UI thread is caught by the isViewDestroyed check.
        super.onDestroyView()
        for ((_, info) in boardViewMap) {
            if (info.type == TYPE_AUDIO || info.type == TYPE_VIDEO) {
                info.whiteboardView.findViewById<VideoView>(R.id.vv_video).release()
            }
        }
        timer?.cancel()
        timer?.purge()
    }

    /**
     * 成员状态变化时通知当前画笔信息。
     *
     * @param memberState 成员状态
     */
    override fun onMemberStateChanged(memberState: MemberState?) {
        // Reports the current pen to the listener, with the color converted back to an Android
        // color int.
        if (memberState != null) {
            listener?.onMemberStateUpdated(
                ColorConverter.toColorInt(memberState.strokeColor),
                memberState.currentApplianceName,
                memberState.strokeWidth,
                memberState.textSize
            )
        }
    }

    override fun onDisconnectWithError(e: Exception?) {
        // Main room lost: rejoins with the stored uuid and token and no state, i.e. the main path;
        // without stored credentials only the toast shows.
        LogUtil.info("WHITE_BOARD", logTag, "onDisconnectWithError Exception:" + e?.message)
        ToastUtils.showString(getString(R.string.wb_disconntect))
        if (!StringUtils.isEmpty(boardToken) && !StringUtils.isEmpty(boardUuid)) {
            joinBoard(senderId, boardUuid!!, boardToken!!, null, scale, null)
        }
    }

    override fun onRoomPhaseChanged(roomPhase: RoomPhase?) {
        LogUtil.info("WHITE_BOARD", logTag, "onRoomPhaseChanged:" + roomPhase?.name)
        // Before the view exists the phase is only logged. Connected notifies the listener and
        // hides the spinner; any other phase shows it.
        val loading = view?.findViewById<ProgressBar>(R.id.pb_loading) ?: return
        if (roomPhase == RoomPhase.connected) {
            listener?.onRoomConnected()
            loading.visibility = View.GONE
        } else {
            loading.visibility = View.VISIBLE
        }
    }

    fun getContentLayout(): FrameLayout {
        return requireView().findViewById<FrameLayout>(R.id.fl_content)
    }

    internal fun sendVideoEvent(data: Any) {
        // Unchecked cast: the message object must be a HashMap. The event goes to the room under
        // VIDEO_EVENT, the name whose listener from onJoinSuccess routes to updateVideoStatus,
        // where events with the current user's userId are skipped.
        val entity = data as HashMap<String, String>
        boardManager.dispatchEvent(AkkoEvent(VIDEO_EVENT, entity))
    }

    internal fun sendAudioEvent(data: Any) {
        // Same as sendVideoEvent, under AUDIO_EVENT.
        val entity = data as HashMap<String, String>
        boardManager.dispatchEvent(AkkoEvent(AUDIO_EVENT, entity))
    }

    fun fetchCompressList(roomId: String, resourceId: String) {
        // Loads compressed versions of a resource's files and stores them on the child keyed by
        // roomId; if that child is not in boardViewMap yet the result is dropped. Errors are only
        // logged.
        val url = String.format("/service/api/interactive/v1/resource/%s/compressed", resourceId)
        YDHttp.get(url)//
            .syncRequest(false)//
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers("X-Api-Client-Uid", UserSession.acquire().userBean.id)//
            .onMainThread(true)//
            .execute(object : SimpleCallBack<ArrayList<CompressedEntity>>() {
                override fun onError(e: ApiException) {
                    LogUtil.error("WHITE_BOARD", logTag, e.message)
                    e.printStackTrace()
                }

                override fun onSuccess(data: ArrayList<CompressedEntity>?) {
                    if (data != null) {
                        boardViewMap[roomId]?.compressList = data
                    }
                }
            })
    }

    fun setCompressEnabled(compressEnabled: Boolean) {
        this.compressEnabled = compressEnabled
    }

    inner class ProgressTimerTask : TimerTask() {
        /**
         * Runs on the Timer thread and hops to the UI thread; skipped when the host activity is
         * gone or the view destroyed. Each playing player shows position/duration in seconds
         * (65000 ms as 65) and moves its seek bar, whose range is in milliseconds.
         */
        override fun run() {
            val act = getHostActivity()
            act?.runOnUiThread(Runnable {
                if (isViewDestroyed()) return@Runnable
                for ((_, info) in boardViewMap) {
                    if (info.type == TYPE_VIDEO || info.type == TYPE_AUDIO) {
                        val vv = info.whiteboardView.findViewById<VideoView>(R.id.vv_video)
                        if (vv.isPlaying) {
                            info.whiteboardView.findViewById<TextView>(R.id.tv_time).text =
                                DateUtils.formatDuration(
                                    vv.currentPosition / 1000
                                ) + "/" + DateUtils.formatDuration(vv.duration / 1000)
                            info.whiteboardView.findViewById<SeekBar>(R.id.sb_bar).progress =
                                vv.currentPosition.toInt()
                        }
                    }
                }
            })
        }
    }

    fun setListener(listener: WhiteBoardListener) {
        this.listener = listener
    }

    /**
     * Host callbacks: Q&A state derived from the child list, room connection, main layout changes
     * and the current pen.
     */
    interface WhiteBoardListener {
        fun onQaStarted(entity: BoardEntity?)
        fun onQaReset()
        fun onRoomConnected()
        fun onLayoutChanged()
        fun onQaEnded(entity: BoardEntity?)
        fun onMemberStateUpdated(
            strokeColor: Int,
            currentApplianceName: String,
            strokeWidth: Double,
            textSize: Double
        )
    }

    /**
     * 按消息类型分发白板操作。
     *
     * @property boardManager BoardManager
     */
    inner class OperateHandler(private val boardManager: BoardManager, looper: Looper) : Handler(looper) {
        /**
         * TYPE_WHITE_BOARD_EVENT applies incoming state; TYPE_HANDLE_MOVE and TYPE_MAX_MIN write
         * the message's state through the manager passed in, which is the main one; the volume
         * types dispatch media events. Other what values are ignored.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                TYPE_WHITE_BOARD_EVENT -> {
                    LogUtil.info("WHITE_BOARD", logTag, "OperateHandle handleMessage: TYPE_WHITE_BOARD_EVENT")
                    whiteboardOperate(msg.obj as GlobalState)
                }
                TYPE_HANDLE_MOVE, TYPE_MAX_MIN -> {
                    LogUtil.info("WHITE_BOARD", logTag, "OperateHandle handleMessage YPE_MAX_MIN" + Gson().toJson(boardState))
                    boardManager.setGlobalState(msg.obj as GlobalState)
                }
                TYPE_AUDIO_VOLUME -> {
                    LogUtil.info("WHITE_BOARD", logTag, "OperateHandle handleMessage TYPE_AUDIO_VOLUME")
                    sendAudioEvent(msg.obj)
                }
                TYPE_VIDEO_VOLUME -> {
                    LogUtil.info("WHITE_BOARD", logTag, "OperateHandle handleMessage TYPE_VIDEO_VOLUME")
                    sendVideoEvent(msg.obj)
                }
            }
        }
    }

    /**
     * Parameters are built when the task runs, so the begin countdown already includes the post
     * delay when it reaches Flutter as time_counter_event.
     */
    class TimeCounterReportTask(
        val boardEntity: BoardEntity,
        val fragment: WhiteBoardFragment,
    ) : Runnable {
        override fun run() {
            FlutterBoost.instance().sendEventToFlutter("time_counter_event", fragment.buildCountTimeParams(boardEntity) as HashMap<Any?, Any?>)
        }
    }
    inner class ChildWinToggleListener(
        val boardEntity: BoardEntity,
        val view: View,
    ) : View.OnClickListener {
        /**
         * Toggles between full screen (2) and windowed (1); when minimized (0) neither branch
         * runs, but the clicked child still becomes active and the state is sent.
         */
        override fun onClick(v: View?) {
            //操作权限
            if (!operable) return
            view.bringToFront()
            //全屏变窗口
            if (boardState?.childWinStatus == 2) {
                //窗口化
                this@WhiteBoardFragment.windowStatus = 2
                // Going windowed remembers 2 in windowStatus, restores each child's source-space
                // layout by the key rule, sets small_full_screen_icon and refreshes its manager
                // 500 ms later.
                boardState?.childWinStatus = 1
                refreshNameBar()
                val boardState = this@WhiteBoardFragment.boardState
                val childBoardList = boardState?.childBoardList
                if (boardState != null && childBoardList != null) {
                    for (childEntity in childBoardList) {
                        //video ,audio 用ID
                        val roomId: String?
                        if (childEntity?.childType
                                .equals("video")
                            || childEntity?.childType
                                .equals("audio")
                            || childEntity?.childType
                                .equals("countTime")
                        ) {
                            // video, audio and countTime entries are keyed in boardViewMap
                            // by id; all other types by roomId. A key mismatch leaves
                            // that board's layout untouched.
                            roomId = childEntity?.id
                        } else {
                            roomId = childEntity?.roomId
                        }
                        boardViewMap[roomId]?.whiteboardView?.layoutParams =
                            createBoardLayoutParams(
                                boardState.srcWidth,
                                boardState.srcHeight,
                                childEntity!!,
                                boardState.childWinStatus
                            )
                        boardViewMap[roomId]?.whiteboardView?.postInvalidate()
                        boardViewMap[roomId]?.whiteboardView?.findViewById<ImageView>(R.id.iv_full_screen)
                            ?.setImageResource(R.drawable.small_full_screen_icon)

                        //延时刷新白板
                        boardViewMap[roomId]?.whiteboardView?.postDelayed({
                            boardViewMap[roomId]?.boardManager?.refresh()
                        }, 500)
                    }
                }
            }
            else {
                if (boardState?.childWinStatus == 1) {
                    //全屏
                    this@WhiteBoardFragment.windowStatus = 1
                    // Going full screen remembers 1, records the clicked child's type as
                    // activeFullType and stretches every child to fl_content; timers are skipped
                    // unless the clicked child is a timer. The clicked view was brought to front
                    // first, so it covers the others.
                    boardState?.childWinStatus = 2
                    boardState?.activeFullType = boardEntity.childType
                    refreshNameBar()

                    for (boardEntry in boardViewMap.entries) {
                        //不允许设置计时器全屏
                        if (boardEntry.value.boardEntity?.childType == "countTime") {
                            if (boardState?.activeFullType != "countTime") {
                                continue
                            }
                        }

                        boardEntry.value.whiteboardView.layoutParams =
                            FrameLayout.LayoutParams(
                                this@WhiteBoardFragment.requireView().findViewById<FrameLayout>(R.id.fl_content).width,
                                this@WhiteBoardFragment.requireView().findViewById<FrameLayout>(R.id.fl_content).height
                            )
                        boardEntry.value.whiteboardView.postInvalidate()
                        boardEntry.value.whiteboardView.findViewById<ImageView>(R.id.iv_full_screen)
                            .setImageResource(R.drawable.normal_icon)

                        boardEntry.value.whiteboardView.postDelayed(
                            EntryViewRefreshTask(boardEntry),
                            500
                        )
                    }
                }
            }

            boardState?.activeChildId = boardEntity.id
            boardState?.senderId = this@WhiteBoardFragment.senderId
            //同步窗口状态
            val handlerMessage = Message()
            // TYPE_MAX_MIN carries the whole board state to the handler to sync the window
            // status; it is skipped silently when handler is null.
            handlerMessage.what = TYPE_MAX_MIN
            handlerMessage.obj = boardState
            handler?.sendMessage(handlerMessage)
        }

        /**
         * Refreshes one entry's manager; only whiteboard entries have one.
         */
        inner class EntryViewRefreshTask(private val entry: Map.Entry<String?, BoardViewInfo>): Runnable{
            override fun run() {
                entry.value.boardManager?.refresh()
            }
        }
    }
    /**
     * Delayed refresh of a manager after its view moved or was resized.
     */
    class BoardRefreshTask(private val boardManager: BoardManager): Runnable{
        override fun run() {
            boardManager.refresh()
        }
    }
    /**
     * Looks the manager up when it runs, so a board removed in the meantime is skipped.
     */
    class RoomRefreshTask(val roomId: String?, val boardState: BoardStateEntity?, val fragment: WhiteBoardFragment): Runnable{
        override fun run() {
            fragment.boardViewMap[roomId]?.boardManager?.refresh()
        }
    }

    inner class BringToFrontTask(private val view: View?) : Runnable{
        /**
         * Schedules a refresh of the matching child's manager 500 ms later, skipped if a corner
         * resize is in progress by then, and brings the view to front.
         */
        override fun run() {

            for (entry in boardViewMap.entries){
                if(entry.value.whiteboardView == view){
                    entry.value.boardManager?.let { boardManager ->
                        view?.postDelayed({
                            if(touchMode != -1)
                                return@postDelayed
                            boardManager.refresh()
                        }, 500)
                    }
                }
            }
            view?.bringToFront()
        }
    }
    class VideoProgressListener(private val view: View, private val videoView: VideoView): BaseVideoView.OnStateChangeListener{
        /**
         * Posts to the UI thread: on prepare it shows zero over the duration and sets the seek bar
         * range in ms; on completion it shows play_icon and a full bar.
         */
        override fun onPlayStateChanged(playerState: Int) {
            when (playerState) {
                //设置文本
                BaseVideoView.STATE_PREPARED -> {
                    //视频准备就绪
                    YDUtils.runOnUiThread(Runnable {
                        view.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatDuration(0) +"/"+DateUtils.formatDuration(videoView.duration/1000)
                        view.findViewById<SeekBar>(R.id.sb_bar).max = videoView.duration.toInt()
                    })
                }
                BaseVideoView.STATE_PLAYBACK_COMPLETED -> {
                    YDUtils.runOnUiThread(Runnable {
                        view.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_icon)
                        view.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatDuration(videoView.duration/1000) +"/"+DateUtils.formatDuration(videoView.duration/1000)
                        view.findViewById<SeekBar>(R.id.sb_bar).progress = videoView.duration.toInt()
                    })
                }
            }
        }

        override fun onPlayerStateChanged(playState: Int) {

        }

    }

    /**
     * Audio counterpart: the same text and range updates without a UI thread hop, and completion
     * also pauses the spinning icon.
     */
    class VideoStateListener(private val view: View, private val videoView: VideoView,private val animator: ObjectAnimator): BaseVideoView.OnStateChangeListener{
        override fun onPlayStateChanged(playerState: Int) {
            when (playerState) {
                //设置文本
                BaseVideoView.STATE_PREPARED -> {
                    //视频准备就绪
                    view.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatDuration(0) +"/"+DateUtils.formatDuration(videoView.duration/1000)
                    view.findViewById<SeekBar>(R.id.sb_bar).max = videoView.duration.toInt()

                }
                BaseVideoView.STATE_PLAYBACK_COMPLETED -> {
                    view.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_icon)
                    animator.pause()
                }
            }
        }

        override fun onPlayerStateChanged(playState: Int) {

        }

    }

    /**
     * Event names shared with other clients, the camera zoom bounds used for every join, child
     * type strings matched against BoardEntity.childType, and OperateHandler message codes.
     */
    companion object {
        const val AUDIO_EVENT = "onaudiochanged"
        const val MAX_SCALE = 10.0
        const val MIN_SCALE = 0.1
        const val TAG = "WhiteBoardFragment"
        const val TYPE_AUDIO = "audio"
        const val TYPE_AUDIO_VOLUME = 4
        const val TYPE_COUNT_TIME = "countTime"
        const val TYPE_HANDLE_MOVE = 2
        const val TYPE_IMAGE = "image"
        const val TYPE_MAX_MIN = 3
        const val TYPE_QA = "qa"
        const val TYPE_VIDEO = "video"
        const val TYPE_VIDEO_VOLUME = 5
        const val TYPE_WHITE_BOARD_EVENT = 1
        const val VIDEO_EVENT = "onvideochanged"
    }
}
