/*
 * Each test starts with enterClass, which sets teacherBoard and waits until the student's board
 * has joined with the expected write permission. The teacher client then writes the room's global
 * state or dispatches magix events. The test either watches the student's board react, or reads
 * the teacher's copy of the global state to see what the student shared. Child windows are
 * BoardEntity objects built from JSON and kept in boardViewMap under their roomId, or under their
 * id when roomId is empty. Popup, touch and layout helpers measure views and dispatch events by
 * hand so that clicks and drags reach the right views.
 */
package app.whiteboard

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContext
import app.core.whiteboard.manager.BoardManager
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.BoardStateEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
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
import com.herewhite.sdk.domain.SDKError
import com.herewhite.sdk.domain.Scene
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import testsupport.RoomSupport
import testsupport.RoomTest
import testsupport.StubServerSupport.waitFor
import xyz.doikki.videoplayer.player.VideoView

/**
 * The whiteboard as the live room drives it: the student enters room r101, whose class has started,
 * and the teacher is a second client of the whiteboard stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h600dp-land")
class WhiteBoardFragmentTest : RoomTest() {

    private lateinit var teacherBoard: Room
    private val gson = Gson()
    private val board get() = activity.whiteBoard

    private fun enterClass(canWrite: Boolean = true) {
        // canWrite in the server's member record decides whether the board becomes operable. The
        // wait therefore checks both the join and that operable matches the requested value.
        RoomSupport.member("123456789").addProperty("canWrite", canWrite)
        enter(onStage = true)
        waitFor { board.boardManager.isRoomJoined() && board.operable == canWrite }
        // The teacher joins the same board uuid wb-r101 as a separate SDK client, and later tests
        // use that client to write state and events.
        teacherBoard = join("wb-r101", "wb-token-r101")
    }

    private fun join(uuid: String, token: String): Room {
        // Joining finishes in the Promise callback, so the room is captured in a local and polled.
        // catchEx ignores errors, which leaves joined null and keeps waitFor waiting.
        var joined: Room? = null
        WhiteSdk(WhiteboardView(activity), activity, WhiteSdkConfiguration("teacher", false))
            .joinRoom(RoomParams(uuid, token), object : AbstractRoomCallbacks() {}, object : Promise<Room> {
                override fun then(room: Room) {
                    joined = room
                }

                override fun catchEx(t: SDKError) {}
            })
        waitFor { joined != null }
        return joined!!
    }

    /** The student's own connection, as the stand-in keeps it. */
    private fun studentRoom(): Room =
        BoardManager::class.java.getDeclaredField("room").apply { isAccessible = true }.get(board.boardManager) as Room

    /**
     * Wraps the given fields with the title, type child, a 1440x810 size and position 100,100.
     * Later assertions compare x and width against these numbers.
     */
    private fun child(json: String, title: String = "Courseware"): BoardEntity = gson.fromJson(
        "{\"title\":\"$title\",\"type\":\"child\",\"width\":1440,\"height\":810,\"x\":100,\"y\":100,$json}",
        BoardEntity::class.java
    )

    private fun teacherShows(vararg children: BoardEntity) {
        // Replaces the whole global state with the given children and makes the first child's id
        // the active one. Each call overwrites whatever an earlier call set.
        teacherBoard.setGlobalState(BoardStateEntity(0f, "2001", null, children[0].id, 1, arrayListOf(*children), false, 1920f, 1080f))
    }

    private fun teacherState(): BoardStateEntity = teacherBoard.globalState as BoardStateEntity

    /**
     * getValue throws if the window has not been created yet, so tests wait on containsKey before
     * calling this.
     */
    private fun window(id: String): View = board.boardViewMap.getValue(id).whiteboardView

    private fun boardView(id: Int): View = board.requireView().findViewById(id)

    /** Taps an item of a list in the popup the room shows last. */
    private fun tapInLatestPopup(listId: Int, position: Int) {
        // The popup's list is measured and laid out by hand so that its view holders exist and the
        // holder at the position can be clicked.
        val list = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<RecyclerView>(listId)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        // DOWN, MOVE and UP share one timestamp. Coordinates are in the view's own frame, so a
        // negative toX drags to the left of the view.
        val time = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, fromX, fromY), Triple(MotionEvent.ACTION_MOVE, toX, toY), Triple(MotionEvent.ACTION_UP, toX, toY))) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    @Test
    fun theRoomJoinsItsBoardAndFollowsTheTeacher() {
        enterClass()
        assertEquals("wb-r101", studentRoom().uuid)
        assertEquals(View.GONE, boardView(R.id.pb_loading).visibility)
        teacherShows(child("\"childType\":\"image\",\"id\":\"img-1\",\"roomId\":\"wb-child-image-1\""))
        waitFor { board.boardViewMap.containsKey("wb-child-image-1") }
        assertEquals("Courseware", window("wb-child-image-1").findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun aDroppedBoardReconnects() {
        enterClass()
        val dropped = studentRoom()
        // dropConnections cuts the student's link to wb-r101. The board must join again with a new
        // Room object and then hide its loading indicator.
        Room.dropConnections(activity, "wb-r101", Exception("network"))
        waitFor { board.boardManager.isRoomJoined() && studentRoom() !== dropped }
        waitFor { boardView(R.id.pb_loading).visibility == View.GONE }
    }

    @Test
    fun toolColourAndWidthChosenInTheRoomReachTheMemberState() {
        enterClass()
        activity.findViewById<View>(com.evvelio.agoralivelib.R.id.ll_oper).performClick()
        // The asserts below show that tool 2 is the rectangle and that colour 5 is
        // ColorPicker.colors[5]. The seek bar is measured 200 wide, so a move to x=200 is its full
        // length, which must give a stroke width of 100.
        tapInLatestPopup(R.id.rv_tools, 2)
        activity.findViewById<View>(com.evvelio.agoralivelib.R.id.ll_color).performClick()
        tapInLatestPopup(R.id.rv_color, 5)
        activity.findViewById<View>(com.evvelio.agoralivelib.R.id.ll_color).performClick()
        val seek = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<CustomSeekBarView>(R.id.csv_seek)
        seek.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY))
        seek.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200f, 5f, 0))
        waitFor { studentRoom().memberState.strokeWidth == 100.0 }
        val colour = ColorPicker.colors[5].colorID
        assertEquals("rectangle", studentRoom().memberState.currentApplianceName)
        // The member state holds the colour as RGB components. The packed int is split by shifting
        // 16 and 8 bits and masking each part with 0xff.
        assertArrayEquals(intArrayOf(colour shr 16 and 0xff, colour shr 8 and 0xff, colour and 0xff), studentRoom().memberState.strokeColor)
    }

    @Test
    fun aChildBoardTurnsItsPagesAndGetsItsCompressedImages() {
        enterClass()
        // Two scenes are inserted at index 1 of the child room before the teacher shows it, which
        // gives the 3 pages the page label counts. compressList must reach 2 entries.
        join("wb-child-ppt-1", "wb-token-child-ppt-1").putScenes("/", arrayOf(Scene("2"), Scene("3")), 1)
        teacherShows(child("\"childType\":\"ppt\",\"id\":\"res-ppt-1\",\"roomId\":\"wb-child-ppt-1\""))
        waitFor { board.boardViewMap["wb-child-ppt-1"]?.compressList?.size == 2 }
        val page = window("wb-child-ppt-1").findViewById<TextView>(R.id.tv_page)
        waitFor { page.text == "1/3" }
        window("wb-child-ppt-1").findViewById<View>(R.id.iv_next).performClick()
        waitFor { page.text == "2/3" }
    }

    @Test
    fun coursewareVideoPlaysAndPausesWithTheTeacher() {
        enterClass()
        val events = ArrayList<Any>()
        // The teacher listens on VIDEO_EVENT to receive the student's play broadcast. The video
        // child has an empty roomId, so its window is keyed by the id video-1.
        teacherBoard.addMagixEventListener(WhiteBoardFragment.VIDEO_EVENT, EventListener { events.add(it.payload) })
        teacherShows(child("\"childType\":\"video\",\"id\":\"video-1\",\"roomId\":\"\",\"src\":\"http://127.0.0.1/files/lesson.mp4\""))
        waitFor { board.boardViewMap.containsKey("video-1") }
        val video = window("video-1").findViewById<VideoView>(R.id.vv_video)
        window("video-1").findViewById<View>(R.id.iv_play).performClick()
        waitFor { video.isPlaying && events.isNotEmpty() }
        assertEquals("play", (events[0] as Map<*, *>)["type"])
        // A pause sent by user 2001 for this board id must stop the student's player.
        teacherBoard.dispatchMagixEvent(AkkoEvent(WhiteBoardFragment.VIDEO_EVENT, mapOf("boardId" to "video-1", "userId" to "2001", "type" to "pause")))
        waitFor { !video.isPlaying }
    }

    @Test
    fun coursewareAudioLowersTheClassroomVolumeWhilePlaying() {
        enterClass()
        // This is the RTC engine behind AppContext's worker. Its playback volume must drop to 3
        // while the courseware audio plays and return to 100 on pause.
        val engine = AppContext.worker!!.rtcEngine.rtcEngine
        teacherShows(child("\"childType\":\"audio\",\"id\":\"audio-1\",\"roomId\":\"\",\"src\":\"http://127.0.0.1/files/lesson.mp3\""))
        waitFor { board.boardViewMap.containsKey("audio-1") }
        teacherBoard.dispatchMagixEvent(AkkoEvent(WhiteBoardFragment.AUDIO_EVENT, mapOf("boardId" to "audio-1", "userId" to "2001", "type" to "play")))
        waitFor { engine.playbackSignalVolume == 3 }
        teacherBoard.dispatchMagixEvent(AkkoEvent(WhiteBoardFragment.AUDIO_EVENT, mapOf("boardId" to "audio-1", "userId" to "2001", "type" to "pause")))
        waitFor { engine.playbackSignalVolume == 100 }
    }

    @Test
    fun aWindowDraggedAndResizedIsSharedWithTheClass() {
        enterClass()
        teacherShows(child("\"childType\":\"image\",\"id\":\"img-1\",\"roomId\":\"wb-child-image-1\""))
        waitFor { board.boardViewMap.containsKey("wb-child-image-1") && window("wb-child-image-1").width > 0 }
        val title = window("wb-child-image-1").findViewById<View>(R.id.rl_title)
        // The first drag starts at the horizontal centre of the title text and moves 40 to the
        // right. It must change the shared x away from 100 while the width stays 1440.
        val grip = title.findViewById<View>(R.id.tv_title).let { it.left + it.width / 2f }
        drag(title, grip, 10f, grip + 40f, 30f)
        waitFor { teacherState().childBoardList!![0].x != 100f }
        val moved = teacherState().childBoardList!![0]
        assertEquals(1440f, moved.width)
        // A drag from 5,5 to -35,5, near the bar's left edge, must resize the window. The shared
        // width grows past 1440 and x moves as well.
        drag(title, 5f, 5f, -35f, 5f)
        waitFor { teacherState().childBoardList!![0].width != 1440f }
        assertTrue(teacherState().childBoardList!![0].width > 1440f)
        assertNotEquals(moved.x, teacherState().childBoardList!![0].x)
    }

    @Test
    fun fullScreenBoardSwitchMinimiseAndCloseAreSharedWithTheClass() {
        enterClass()
        // The qa child has no roomId, so it is left out of the keys waited for. The two titled
        // windows are the ones the test switches between.
        teacherShows(
            child("\"childType\":\"qa\",\"id\":\"qa-1\",\"roomId\":\"\",\"step\":1"),
            child("\"childType\":\"image\",\"id\":\"img-1\",\"roomId\":\"wb-child-image-1\"", "First"),
            child("\"childType\":\"pdf\",\"id\":\"pdf-1\",\"roomId\":\"wb-child-pdf-1\"", "Second")
        )
        waitFor { board.boardViewMap.keys.containsAll(listOf("wb-child-image-1", "wb-child-pdf-1")) }
        // Full screen must set childWinStatus to 2 and show a name bar that lists the other
        // window, titled Second, as the one to switch to.
        window("wb-child-image-1").findViewById<View>(R.id.iv_full_screen).performClick()
        waitFor { teacherState().childWinStatus == 2 }
        assertEquals(View.VISIBLE, boardView(R.id.ll_name).visibility)
        assertEquals("Second", (boardView(R.id.tv_name_second) as TextView).text)
        boardView(R.id.tv_name_second).performClick()
        waitFor { teacherState().activeChildId == "pdf-1" }
        // Minimising must set the status to 0 and hide the windows. iv_file_hide then brings full
        // screen back.
        window("wb-child-pdf-1").findViewById<View>(R.id.iv_minize).performClick()
        waitFor { teacherState().childWinStatus == 0 }
        assertEquals(View.GONE, window("wb-child-image-1").visibility)
        boardView(R.id.iv_file_hide).performClick()
        waitFor { teacherState().childWinStatus == 2 }
        window("wb-child-pdf-1").findViewById<View>(R.id.iv_close).performClick()
        // Closing pdf-1 removes it from the shared list, and the other two children stay in their
        // order.
        waitFor { teacherState().childBoardList!!.map { it.id } == listOf("qa-1", "img-1") }
    }

    @Test
    fun theCountdownBoardIsToldTheTeachersTimer() {
        enterClass()
        // The timer was set to 60 s and began 15 s ago, so 45 s remain. The accepted range of
        // 40..45 allows for time passing before the event is sent.
        val started = System.currentTimeMillis() - 15_000
        teacherShows(child("\"childType\":\"countTime\",\"id\":\"timer-1\",\"roomId\":\"\",\"hide\":false,\"action\":\"begin\",\"time\":60,\"actionTime\":$started,\"setTime\":60"))
        waitFor { FlutterBoost.instance().sentEvents().any { it.key == "time_counter_event" } }
        val timer = FlutterBoost.instance().sentEvents().last { it.key == "time_counter_event" }.value
        assertEquals("begin", timer["msg"])
        assertTrue(timer["time"] as Long in 40L..45L)
        // The countdown is shown by exactly one FlutterBoost fragment inside the board, with the
        // url flutter_time_counter.
        val page = board.childFragmentManager.fragments.filterIsInstance<FlutterBoostFragment>().single()
        assertEquals("flutter_time_counter", page.url)
    }

    @Test
    fun theSettingsPopupTurnsTheCameraOffThroughTheServer() {
        enterClass()
        // Tapping the camera icon in the settings popup must reach the server and set closedVideo
        // to true in the member record.
        activity.findViewById<View>(com.evvelio.agoralivelib.R.id.ll_setting).performClick()
        shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(R.id.iv_camera).performClick()
        waitFor { RoomSupport.member("123456789").get("closedVideo").asBoolean }
    }
}
