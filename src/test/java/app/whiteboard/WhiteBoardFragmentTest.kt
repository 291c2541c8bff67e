package app.whiteboard

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.whiteboard.dialog.ApplianceDialog
import app.whiteboard.dialog.ColorPickerDialog
import app.whiteboard.dialog.SettingPopup
import app.core.AppConfigHolder
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import stubserver.StubServer
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.BoardStateEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.gson.Gson
import com.herewhite.sdk.AbstractRoomCallbacks
import com.herewhite.sdk.Room
import com.herewhite.sdk.RoomParams
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.WhiteSdkConfiguration
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.AkkoEvent
import com.herewhite.sdk.domain.EventListener
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.Scene
import com.herewhite.sdk.domain.SDKError
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.StubServerSupport
import testsupport.StubServerSupport.waitFor

/**
 * The whiteboard fragment as the live room drives it, with the teacher as a second client of the
 * whiteboard stand-in and stubs/server behind the HTTP calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h600dp-land")
class WhiteBoardFragmentTest {

    /** Hosts the fragment and answers its panels as the live room does. */
    class Host : FragmentActivity(), WhiteBoardFragment.WhiteBoardListener, ApplianceToolsView.ApplianceListener,
        ColorView.ColorSelectListener, CustomSeekBarView.SeekListener {
        val board = WhiteBoardFragment()
        var connected = false
        var member: List<Any> = emptyList()
        var qa: String? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = View.generateViewId() })
            board.setListener(this)
            supportFragmentManager.beginTransaction().add((findViewById<FrameLayout>(android.R.id.content)).getChildAt(0).id, board).commitNow()
        }

        override fun onQaStarted(entity: BoardEntity?) {
            qa = entity?.id
        }
        override fun onQaReset() {}
        override fun onRoomConnected() {
            connected = true
        }
        override fun onLayoutChanged() {}
        override fun onQaEnded(entity: BoardEntity?) {}
        override fun onMemberStateUpdated(strokeColor: Int, currentApplianceName: String, strokeWidth: Double, textSize: Double) {
            member = listOf(strokeColor, currentApplianceName, strokeWidth)
        }
        override fun onApplianceSelected(name: String, id: Int) = board.applyAppliance(name)
        override fun onColorSelected(color: Int) = board.setStrokeColor(color)
        override fun onSeek(progress: Float) = board.setStrokeWidth((progress * 100).toDouble())
    }

    private lateinit var host: Host
    private lateinit var teacher: Room
    private val gson = Gson()

    @Before
    fun setUp() {
        StubServerSupport.signIn("1003")
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        teacher = join("wb-r101", "wb-token-r101")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServerSupport.startServer()
    }

    /** The live room's calls once the class has started (clearBoards … joinBoard, then the write permission). */
    private fun enterClass(canWrite: Boolean = true) {
        host.board.clearBoards()
        host.board.hideFileButton()
        host.board.setDefaultFollower(false)
        host.board.joinBoard("1003", "wb-r101", "wb-token-r101", null, 16f / 9, null)
        waitFor { host.connected }
        host.board.setOperable(canWrite)
        host.board.applyOperable(canWrite)
    }

    private fun join(uuid: String, token: String): Room {
        var joined: Room? = null
        val app = host.application
        WhiteSdk(WhiteboardView(app), app, WhiteSdkConfiguration("teacher", false))
            .joinRoom(RoomParams(uuid, token), object : AbstractRoomCallbacks() {}, object : Promise<Room> {
                override fun then(room: Room) {
                    joined = room
                }

                override fun catchEx(t: SDKError) {}
            })
        waitFor { joined != null }
        return joined!!
    }

    private fun child(json: String, title: String = "Courseware"): BoardEntity = gson.fromJson(
        "{\"title\":\"$title\",\"type\":\"child\",\"width\":960,\"height\":540,\"x\":100,\"y\":100,$json}",
        BoardEntity::class.java
    )

    private fun teacherShows(vararg children: BoardEntity) {
        val state = BoardStateEntity(0f, "teacher", null, children[0].id, 1, arrayListOf(*children), false, 1920f, 1080f)
        teacher.setGlobalState(state)
    }

    private fun window(id: String): View = host.board.boardViewMap.getValue(id).whiteboardView

    private fun teacherState(): BoardStateEntity = teacher.globalState as BoardStateEntity

    @Test
    fun joinsTheRoomsBoardAndFollowsTheTeachersState() {
        enterClass()
        assertEquals(View.GONE, host.findViewById<View>(R.id.pb_loading).visibility)
        teacherShows(child("\"childType\":\"image\",\"id\":\"img-1\",\"roomId\":\"wb-child-image-1\""))
        waitFor { host.board.boardViewMap.containsKey("wb-child-image-1") }
        assertEquals("Courseware", window("wb-child-image-1").findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun aDroppedBoardReconnects() {
        enterClass()
        host.connected = false
        Room.dropConnections(host, "wb-r101", Exception("network"))
        waitFor { host.connected }
        assertEquals(View.GONE, host.findViewById<View>(R.id.pb_loading).visibility)
    }

    @Test
    fun toolColourAndWidthReachTheMemberState() {
        enterClass()
        val tools = ApplianceDialog(host, true).setListener(host)
        tools.contentView.findViewById<RecyclerView>(R.id.rv_tools).let {
            it.measure(0, 0); it.layout(0, 0, 1000, 1000)
            it.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        }
        val colours = ColorPickerDialog(host, true).setColorListener(host).setSizeListener(host).setPenMode(true)
        colours.contentView.findViewById<ColorPicker>(R.id.color_picker).findViewById<RecyclerView>(R.id.rv_color).let {
            it.measure(0, 0); it.layout(0, 0, 1000, 1000)
            it.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        }
        val seek = colours.contentView.findViewById<CustomSeekBarView>(R.id.csv_seek)
        seek.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY))
        seek.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100f, 5f, 0))
        waitFor { host.member.size == 3 && host.member[2] == 50.0 }
        assertEquals(listOf(ColorPicker.colors[5].colorID, "rectangle", 50.0), host.member)
    }

    @Test
    fun aChildBoardTurnsItsPagesAndGetsItsCompressedImages() {
        enterClass()
        join("wb-child-ppt-1", "wb-token-child-ppt-1").putScenes("/", arrayOf(Scene("2"), Scene("3")), 1)
        host.board.setCompressEnabled(true)
        teacherShows(child("\"childType\":\"ppt\",\"id\":\"res-ppt-1\",\"roomId\":\"wb-child-ppt-1\""))
        waitFor { host.board.boardViewMap["wb-child-ppt-1"]?.compressList?.size == 2 }
        val page = window("wb-child-ppt-1").findViewById<TextView>(R.id.tv_page)
        waitFor { page.text == "1/3" }
        window("wb-child-ppt-1").findViewById<ImageView>(R.id.iv_next).performClick()
        waitFor { page.text == "2/3" }
    }

    @Test
    fun aBoardsWebResourceComesThroughTheCacheTypedByItsUrl() {
        enterClass()
        teacherShows(child("\"childType\":\"image\",\"id\":\"img-1\",\"roomId\":\"wb-child-image-1\""))
        waitFor { host.board.boardViewMap.containsKey("wb-child-image-1") }
        val page = window("wb-child-image-1").findViewById<WhiteboardView>(R.id.white_board)
        val url = System.getProperty("classlive.server") + "/files/slide-1.png"
        assertEquals("image/png", shadowOf(page).webViewClient.shouldInterceptRequest(page, url)!!.mimeType)
    }

    @Test
    fun coursewareVideoPlaysAndPausesWithTheTeacher() {
        val url = "http://127.0.0.1/files/lesson.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        enterClass()
        val events = ArrayList<Any>()
        teacher.addMagixEventListener(WhiteBoardFragment.VIDEO_EVENT, EventListener { events.add(it.payload) })
        teacherShows(child("\"childType\":\"video\",\"id\":\"video-1\",\"roomId\":\"\",\"src\":\"$url\""))
        waitFor { host.board.boardViewMap.containsKey("video-1") }
        val video = window("video-1").findViewById<xyz.doikki.videoplayer.player.VideoView>(R.id.vv_video)
        window("video-1").findViewById<ImageView>(R.id.iv_play).performClick()
        waitFor { video.isPlaying }
        waitFor { events.isNotEmpty() }
        assertEquals("play", (events[0] as Map<*, *>)["type"])
        teacher.dispatchMagixEvent(AkkoEvent(WhiteBoardFragment.VIDEO_EVENT, mapOf("boardId" to "video-1", "userId" to "2001", "type" to "pause")))
        waitFor { !video.isPlaying }
    }

    @Test
    fun coursewareAudioLowersTheClassroomVolumeWhilePlaying() {
        val url = "http://127.0.0.1/files/lesson.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        val engine = RtcEngine.create(host, "app", null)
        host.board.setRtcEngine(engine)
        enterClass()
        teacherShows(child("\"childType\":\"audio\",\"id\":\"audio-1\",\"roomId\":\"\",\"src\":\"$url\""))
        waitFor { host.board.boardViewMap.containsKey("audio-1") }
        teacher.dispatchMagixEvent(AkkoEvent(WhiteBoardFragment.AUDIO_EVENT, mapOf("boardId" to "audio-1", "userId" to "2001", "type" to "play")))
        waitFor { engine.playbackSignalVolume == 3 }
        teacher.dispatchMagixEvent(AkkoEvent(WhiteBoardFragment.AUDIO_EVENT, mapOf("boardId" to "audio-1", "userId" to "2001", "type" to "pause")))
        waitFor { engine.playbackSignalVolume == 100 }
    }

    @Test
    fun aWindowDraggedAndResizedIsSharedWithTheClass() {
        enterClass()
        teacherShows(child("\"childType\":\"image\",\"id\":\"img-1\",\"roomId\":\"wb-child-image-1\""))
        waitFor { host.board.boardViewMap.containsKey("wb-child-image-1") && window("wb-child-image-1").width > 0 }
        val title = window("wb-child-image-1").findViewById<View>(R.id.rl_title)
        val middle = title.width / 2f
        drag(title, middle, 10f, middle + 40f, 30f)
        waitFor { teacherState().childBoardList!![0].x != 100f }
        val moved = teacherState().childBoardList!![0]
        assertEquals(960f, moved.width)
        drag(title, 5f, 5f, -35f, 5f)
        waitFor { teacherState().childBoardList!![0].width != 960f }
        assertTrue(teacherState().childBoardList!![0].width > 960f)
        assertNotEquals(moved.x, teacherState().childBoardList!![0].x)
    }

    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, fromX, fromY), Triple(MotionEvent.ACTION_MOVE, toX, toY), Triple(MotionEvent.ACTION_UP, toX, toY))) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    @Test
    fun fullScreenBoardSwitchMinimiseAndCloseAreSharedWithTheClass() {
        enterClass()
        teacherShows(
            child("\"childType\":\"qa\",\"id\":\"qa-1\",\"roomId\":\"\",\"step\":2"),
            child("\"childType\":\"image\",\"id\":\"img-1\",\"roomId\":\"wb-child-image-1\"", "First"),
            child("\"childType\":\"pdf\",\"id\":\"pdf-1\",\"roomId\":\"wb-child-pdf-1\"", "Second")
        )
        waitFor { host.board.boardViewMap.keys.containsAll(listOf("wb-child-image-1", "wb-child-pdf-1")) }
        assertEquals("qa-1", host.qa)
        window("wb-child-image-1").findViewById<View>(R.id.iv_full_screen).performClick()
        waitFor { teacherState().childWinStatus == 2 }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ll_name).visibility)
        assertEquals("Second", host.findViewById<TextView>(R.id.tv_name_second).text)
        host.findViewById<View>(R.id.tv_name_second).performClick()
        waitFor { teacherState().activeChildId == "pdf-1" }
        window("wb-child-pdf-1").findViewById<View>(R.id.iv_minize).performClick()
        waitFor { teacherState().childWinStatus == 0 }
        assertEquals(View.GONE, window("wb-child-image-1").visibility)
        host.findViewById<View>(R.id.iv_file_hide).performClick()
        waitFor { teacherState().childWinStatus == 2 }
        window("wb-child-pdf-1").findViewById<View>(R.id.iv_close).performClick()
        waitFor { teacherState().childBoardList!!.map { it.id } == listOf("qa-1", "img-1") }
    }

    @Test
    fun theCountdownBoardIsToldTheTeachersTimer() {
        enterClass()
        val started = System.currentTimeMillis() - 15_000
        teacherShows(child("\"childType\":\"countTime\",\"id\":\"timer-1\",\"roomId\":\"\",\"hide\":false,\"action\":\"begin\",\"time\":60,\"actionTime\":$started,\"setTime\":60"))
        waitFor { FlutterBoost.instance().sentEvents().any { it.key == "time_counter_event" } }
        val timer = FlutterBoost.instance().sentEvents().last { it.key == "time_counter_event" }.value
        assertEquals("begin", timer["msg"])
        assertTrue(timer["time"] as Long in 40L..45L)
        val page = host.board.childFragmentManager.fragments.filterIsInstance<FlutterBoostFragment>().single()
        assertEquals("flutter_time_counter", page.url)
    }

    @Test
    fun theSettingsPopupTurnsTheCameraOffThroughTheServer() {
        AppConfigHolder.getInstance().appConfig = gson.fromJson(StubServer.data().get("config"), AppConfigEntity::class.java)
        var closed: Boolean? = null
        val popup = SettingPopup(host, host.supportFragmentManager, null, true, false, null)
        popup.setListener(object : SettingPopup.Listener {
            override fun onVideoClosed(closed2: Boolean?) {
                closed = closed2
            }
            override fun onMute(mute: Boolean?) {}
            override fun onShow(show: Boolean) {}
            override fun onSeat(change: Boolean) {}
            override fun onLeave(text: String) {}
        })
        popup.updateJoinRoom(JoinRoomResEntity(id = "r101", roomId = "r101", classCode = "123456789", currentUserId = "1003"))
        popup.updateRemoteUserStream(RoomUserEntity().apply { id = "1003"; onStage = true })
        popup.contentView.findViewById<View>(R.id.iv_camera).performClick()
        waitFor { closed == true }
        val me = StubServer.data().getAsJsonArray("rooms")[0].asJsonObject.getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asString == "1003" }
        assertTrue(me.get("closedVideo").asBoolean)
    }
}
