/*
 * Drives the live room screen under Robolectric against the stub server and a stub RTC engine,
 * checking what the student sees and how the engine is set up. Each test first changes the
 * member's stub record where it matters, then enters, so the entered screen reads the changed
 * values. Joins and room messages finish asynchronously, so every check polls with waitFor instead
 * of asserting at once. The teacher helper plays the other side of the messaging channel, both
 * sending events and recording what it heard.
 */
package com.evvelio.agoralivelib.room

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.dialog.TipDialog
import com.evvelio.agoralivelib.R
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.RoomSupport
import testsupport.RoomSupport.tileNames
import testsupport.RoomTest
import testsupport.StubServerSupport
import testsupport.StubServerSupport.waitFor

@RunWith(RobolectricTestRunner::class)
class LiveRoomTest : RoomTest() {

    @Test
    fun enteringJoinsRtcAndRtmWithTheRoomsChannelAndTokenAndShowsTheUsersTile() {
        // The flag is written before entering because the broadcaster role and the student's own
        // tile are decided when the room is entered.
        RoomSupport.member("123456789").addProperty("onStage", true)
        val activity = enter("123456789")
        // The tile list only fills after the RTC join and the member lookup complete, so this
        // polls until the single own tile appears.
        waitFor { tileNames(activity) == listOf("王芳") }
        // The engine stub records the channel, token, uid and role it was joined with, so these
        // asserts read back exactly what the screen passed in.
        assertEquals("r101-rtc", engine.channel)
        assertEquals("rtc-token-r101", engine.token)
        assertEquals(1003, engine.uid)
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.clientRole)
        assertEquals("第一讲 有理数", activity.findViewById<TextView>(R.id.tv_info).text.toString())
    }

    @Test
    fun aTeacherJoiningOnRtcAddsTheTeachersTileFirst() {
        RoomSupport.member("123456789").addProperty("onStage", true)
        val activity = enter("123456789")
        waitFor { tileNames(activity) == listOf("王芳") }
        // remoteUserJoined raises the join callback on the engine stub for this channel. The
        // expected order shows this uid's tile is placed before the student's own.
        RtcEngine.remoteUserJoined("r101-rtc", 2001)
        waitFor { tileNames(activity) == listOf("陈老师", "王芳") }
        // Going offline removes only that user's tile and leaves the student's own tile in place.
        RtcEngine.remoteUserOffline("r101-rtc", 2001)
        waitFor { tileNames(activity) == listOf("王芳") }
    }

    @Test
    fun aStudentOffStageSeesNoOwnTileAndListensAsAudience() {
        RoomSupport.member("123456789").addProperty("onStage", false)
        val activity = enter("123456789")
        // An audience member never gets a tile, so the join is detected from the engine's channel
        // instead.
        waitFor { engine.channel == "r101-rtc" }
        StubServerSupport.waitFor { activity.findViewById<View>(R.id.ll_handsup).visibility == View.VISIBLE }
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, engine.clientRole)
        // With onStage false the student gets the audience role and no tile of their own.
        assertTrue(tileNames(activity).isEmpty())
    }

    @Test
    fun classStartFromTheTeacherEndsTheWait() {
        // This room has not started, so the hands-up bar starts hidden; the assert runs straight
        // after entering, before any class-start message.
        val activity = enter("234567890")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_handsup).visibility)
        // The payload carries isStart true, which the screen treats as the end of the wait and
        // shows the hands-up bar.
        teacher.send("broadcast-class-start", mapOf("startTime" to 1000L, "isStart" to true))
        waitFor { activity.findViewById<View>(R.id.ll_handsup).visibility == View.VISIBLE }
    }

    @Test
    fun leavingAfterConfirmationFinishesTheScreenAndLeavesTheChannels() {
        val activity = enter("123456789")
        waitFor { engine.channel == "r101-rtc" }
        // Back does not finish the screen directly; it opens the confirmation dialog that the next
        // lines look for.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        waitFor { activity.supportFragmentManager.findFragmentByTag(TipDialog.TAG) != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag(TipDialog.TAG) as TipDialog
        // The OK button comes from the common module's resources, so its id is taken from that
        // module's R.
        dialog.requireView().findViewById<View>(com.evvelio.common.R.id.tv_ok).performClick()
        waitFor { activity.isFinishing }
        // Confirming both tells the teacher through a leave event and marks the member as exited
        // on the server; each is polled separately because they arrive on different paths.
        waitFor { teacher.heard("peo-in-out", "\"leave\"") }
        waitFor { RoomSupport.member("123456789").get("exit").asBoolean }
        // The channel is only cleared once the activity is torn down, so the controller is taken
        // through pause, stop and destroy before the channel check.
        controller.pause().stop().destroy()
        waitFor { engine.channel == null }
        assertNull(engine.channel)
    }
}
