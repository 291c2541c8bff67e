/*
 * Enters as an on-stage student before each test, then plays the teacher in one of two ways:
 * joining the same whiteboard room through the WhiteSdk stub and setting its global state, or
 * sending room messages through the teacher helper. The answer-sheet test moves one question from
 * step 2 to step 3 and checks the sheet's open, submitted and marked states in that order. The
 * other tests check that a student tile or a shared-screen view is added to the whiteboard layout
 * and later removed again.
 */
package com.evvelio.agoralivelib.room

import android.view.TextureView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvelio.agoralivelib.R
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.BoardStateEntity
import com.google.gson.Gson
import com.herewhite.sdk.AbstractRoomCallbacks
import com.herewhite.sdk.Room
import com.herewhite.sdk.RoomParams
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.WhiteSdkConfiguration
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.SDKError
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.RoomSupport.tileNames
import testsupport.RoomTest
import testsupport.StubServerSupport.waitFor

/** What the teacher puts on the whiteboard area: the answer sheet, video windows and the shared screen. */
@RunWith(RobolectricTestRunner::class)
class RoomBoardTest : RoomTest() {

    /**
     * Runs before each test, so activity and teacher are ready and the student is on stage with a
     * tile.
     */
    @Before
    fun enterOnStage() {
        enter(onStage = true)
    }

    /**
     * Joins the room as a second whiteboard client. The join answers through the Promise, so
     * waitFor polls until then() stores the room. A failed join leaves joined null, so the wait
     * never sees it set.
     */
    private fun teacherBoard(): Room {
        var joined: Room? = null
        WhiteSdk(WhiteboardView(activity), activity, WhiteSdkConfiguration("teacher", false))
            .joinRoom(RoomParams("wb-r101", "wb-token-r101"), object : AbstractRoomCallbacks() {}, object : Promise<Room> {
                override fun then(room: Room) {
                    joined = room
                }

                override fun catchEx(t: SDKError) {}
            })
        waitFor { joined != null }
        return joined!!
    }

    /**
     * Builds one question entity from JSON, varying only its step. startTime is the current time
     * and the paper has four entries, which is why the options list is expected to show four rows.
     */
    private fun qa(step: Int): BoardEntity = Gson().fromJson("{\"id\":\"qa-1\",\"childType\":\"qa\",\"type\":\"child\",\"title\":\"Quiz\"," +
        "\"step\":$step,\"competitionId\":\"comp-1\",\"needCountDown\":false,\"startTime\":${System.currentTimeMillis()}," +
        "\"countTimeVal\":5,\"cOptionTxt\":\"B\",\"paper\":[{\"value\":0},{\"value\":1},{\"value\":2},{\"value\":3}]}", BoardEntity::class.java)

    /**
     * Scopes lookups to the answer-sheet include, so every id here is resolved inside that layout
     * only.
     */
    private fun sheet(id: Int): View = activity.findViewById<View>(R.id.il_answer_sheet).findViewById(id)

    @Test
    fun theAnswerSheetIsAnsweredSubmittedAndMarked() {
        val board = teacherBoard()
        // A global state whose current id and list both name qa-1 at step 2 opens the sheet with
        // its options.
        board.setGlobalState(BoardStateEntity(0f, "teacher", null, "qa-1", 1, arrayListOf(qa(2)), false, 1920f, 1080f))
        val options = sheet(R.id.rv_answer_list) as RecyclerView
        waitFor { options.childCount == 4 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.il_answer_sheet).visibility)
        // Submit stays disabled until an option is picked; clicking the second row (index 1)
        // enables it.
        assertTrue(!sheet(R.id.ll_submit).isEnabled)
        options.getChildAt(1).performClick()
        assertTrue(sheet(R.id.ll_submit).isEnabled)
        sheet(R.id.ll_submit).performClick()
        waitFor { sheet(R.id.ll_my_answer).visibility == View.VISIBLE }
        // The second option was picked, so the student's shown answer is the letter B.
        assertEquals("B", (sheet(R.id.tv_my_answer) as TextView).text.toString())
        // The submission reaches the teacher as an update-qa-list event whose payload has submit
        // set to true.
        waitFor { teacher.heard("update-qa-list", "\"submit\":true") }

        // The same question moved to step 3 switches the sheet from answering to the marked
        // result.
        board.setGlobalState(BoardStateEntity(0f, "teacher", null, "qa-1", 1, arrayListOf(qa(3)), false, 1920f, 1080f))
        waitFor { sheet(R.id.ll_result).visibility == View.VISIBLE }
        val result = sheet(R.id.ll_result)
        assertEquals("正确", result.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("1/4 人", result.findViewById<TextView>(R.id.tv_reply_answer).text.toString())
    }

    @Test
    fun aVideoWindowIsDraggedOntoTheBoardAndSentBack() {
        val whiteboard = activity.findViewById<RelativeLayout>(R.id.rl_whiteboard)
        val tile = activity.findViewById<RecyclerView>(R.id.rv_video_list).getChildAt(0)
        // toDragAndResize moves this uid's tile off the list onto the board, with x, y, w and h
        // given as fractions of the board.
        teacher.send("change-avatar-video", mapOf("type" to "toDragAndResize", "uid" to "1003", "isDraggable" to true,
            "x" to 0.1f, "y" to 0.1f, "w" to 0.3f, "h" to 0.3f))
        // Both halves must hold at once: the list is empty and a child of the whiteboard layout
        // carries the student's name.
        waitFor { tileNames(activity).isEmpty() && (0 until whiteboard.childCount).any { whiteboard.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text == "王芳" } }
        // toDelete for the same uid takes the window off the board and puts the tile back in the
        // list.
        teacher.send("change-avatar-video", mapOf("type" to "toDelete", "uid" to "1003"))
        waitFor { tileNames(activity) == listOf("王芳") }
    }

    @Test
    fun theSharedScreenIsShownOnTheBoardUntilItCloses() {
        val whiteboard = activity.findViewById<RelativeLayout>(R.id.rl_whiteboard)
        // Counts TextureView children of the whiteboard layout, which is how the shared screen
        // shows up there.
        fun shared() = (0 until whiteboard.childCount).count { whiteboard.getChildAt(it) is TextureView }
        // A remote join with this uid is expected to add exactly one shared-screen view to the
        // board.
        RtcEngine.remoteUserJoined("r101-rtc", 1000000001)
        waitFor { shared() == 1 }
        teacher.send("share-screen-close", mapOf<String, Any>())
        waitFor { shared() == 0 }
        // Takes the remote user off the engine stub so it is not left joined for later tests.
        RtcEngine.remoteUserOffline("r101-rtc", 1000000001)
    }
}
