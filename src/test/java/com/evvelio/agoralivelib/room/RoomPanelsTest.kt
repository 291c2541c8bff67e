/*
 * Exercises the room's side panels: the settings popup, the member list, the network indicator,
 * the busy-device tip and the assistant's group popup. Settings are reached by clicking the
 * settings button each time, and RTC conditions are simulated by calling the app's registered
 * engine event handler directly. Tests that change shared stub data or app config put it back in
 * finally, since other tests read the same stub server.
 */
package com.evvelio.agoralivelib.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfigHolder
import app.core.AppContext
import app.dialog.TipDialog
import com.evvelio.agoralivelib.R
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.RoomSupport
import testsupport.RoomSupport.Teacher
import testsupport.RoomSupport.tileNames
import testsupport.RoomTest
import testsupport.StubServerSupport
import testsupport.StubServerSupport.waitFor

@RunWith(RobolectricTestRunner::class)
class RoomPanelsTest : RoomTest() {

    /**
     * A getter, so the handler is looked up after enter has created the worker, not when the test
     * object is built.
     */
    private val rtcEvents get() = AppContext.worker!!.rtcEngine.mRtcEventHandler

    /**
     * Clicks the settings button and returns the popup's content. Each call clicks again, so
     * callers call it afresh before each row they use.
     */
    private fun settings(): View {
        activity.findViewById<View>(R.id.ll_setting).performClick()
        return activity.settingPopup!!.contentView
    }

    @Test
    fun theSettingsPopupTogglesTheOwnMicrophoneThroughTheServerHidesTheSeatsAndOffersLeaving() {
        enter(onStage = true)
        // The student enters muted, so the first tap on the microphone unmutes.
        assertTrue(engine.isLocalAudioMuted)
        // The toggle goes through the server: the engine unmutes, the member's mute flag turns
        // false and the teacher hears changeAudio with value false.
        settings().findViewById<ImageView>(com.evvelio.whiteboardlib.R.id.iv_microphone).performClick()
        waitFor { !engine.isLocalAudioMuted }
        assertFalse(RoomSupport.member("123456789").get("mute").asBoolean)
        waitFor { teacher.heard("change-audio-video", "\"changeAudio\",\"value\":false") }

        settings().findViewById<ImageView>(com.evvelio.whiteboardlib.R.id.iv_seat_view).performClick()
        // The seat-view row hides the whole video strip.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_video).visibility)

        settings().findViewById<View>(com.evvelio.whiteboardlib.R.id.tv_leave).performClick()
        // The leave row opens the same confirmation dialog as the back key, looked up here by its
        // tag string.
        waitFor { activity.supportFragmentManager.findFragmentByTag("YDCustomDialog") is TipDialog }
    }

    @Test
    fun closingOtherVideosMutesTheOtherStudentsTiles() {
        // The second member is put on stage first so that uid 1005 gets a tile when it joins.
        RoomSupport.member("123456789", "1005").addProperty("onStage", true)
        enter(onStage = true)
        RtcEngine.remoteUserJoined("r101-rtc", 1005)
        waitFor { tileNames(activity) == listOf("王芳", "孙强") }
        settings().findViewById<ImageView>(com.evvelio.whiteboardlib.R.id.iv_close_view).performClick()
        // Index 1 is the other student's tile, because the student's own tile is listed first.
        val other = activity.findViewById<RecyclerView>(R.id.rv_video_list).getChildAt(1)
        waitFor { other.findViewById<View>(R.id.tv_close_status).visibility == View.VISIBLE }
        // Closing other videos mutes that uid's remote video on the engine and shows the closed
        // status on its tile.
        assertTrue(engine.isRemoteVideoMuted(1005))
        // Takes the remote user off the engine stub so later tests start without it.
        RtcEngine.remoteUserOffline("r101-rtc", 1005)
    }

    @Test
    fun theMemberListPagesTheRoomsStudentsFromTheServer() {
        enter(onStage = true)
        waitFor { activity.findViewById<View>(R.id.ll_member).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.ll_member).performClick()
        val popup = activity.memberPopup!!.contentView
        val list = popup.findViewById<RecyclerView>(R.id.rv_user_list)
        // The list is filled from the server page, so this waits until all four students are
        // bound.
        waitFor { list.adapter!!.itemCount == 4 }
        assertEquals("学生4人，在线3人", popup.findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals("老师：陈老师", popup.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun networkQualityAndStatsReachTheIconAndTheNetworkPopup() {
        enter(onStage = true)
        // The quality values passed for the local uid 0 are expected to switch the report icon to
        // the poor-network drawable.
        rtcEvents.onNetworkQuality(0, 6, 6)
        val report = activity.findViewById<ImageView>(R.id.iv_report)
        waitFor { shadowOf(report.drawable).createdFromResId == R.drawable.network_poor_icon }
        // Worked example: lastmileDelay 120 and rxPacketLossRate 3 are expected to read as 120ms
        // delay and 3% packet loss in the popup text.
        rtcEvents.onRtcStats(IRtcEngineEventHandler.RtcStats().apply { lastmileDelay = 120; rxPacketLossRate = 3 })
        StubServerSupport.waitFor { true }
        report.performClick()
        // The popup is found through the application's latest popup window, since it is not kept
        // in a field on the activity.
        val tip = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_tip)
        assertEquals("延迟 120ms，丢包率 3%", tip.text.toString())
    }

    @Test
    fun aBusyDeviceIsOfferedToCloseTheOtherVideos() {
        // A short demotion interval is written into the stub config, and signing in again is what
        // makes the app load that changed config.
        StubServer.data().getAsJsonObject("config").getAsJsonObject("demotionConfigDTO").addProperty("demotionInterval", 100)
        RoomSupport.signIn()
        enter(onStage = true)
        // A total CPU usage of 95 is expected to bring up the busy-device tip within that
        // interval.
        rtcEvents.onRtcStats(IRtcEngineEventHandler.RtcStats().apply { cpuTotalUsage = 95.0 })
        waitFor { activity.findViewById<View>(R.id.il_tip).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.tv_close_video).performClick()
        // Choosing to close the videos hides the tip at once, and the choice is stored in
        // preferences under a cache_close_status key.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.il_tip).visibility)
        assertTrue(app.prefs.AppPrefs.getBoolean("cache_close_status1234567891003"))
    }

    @Test
    fun theAssistantsGroupPopupListsTheRoomsGroupsAndTakesItIntoThePickedGroup() {
        // Signs in as user 2002, and the room is put into a running group discussion that ends ten
        // minutes from now.
        StubServerSupport.signIn("2002")
        val end = System.currentTimeMillis() + 600_000
        RoomSupport.room("123456789").apply { addProperty("roomStatus", 2); addProperty("timerMode", 2); addProperty("expectEndTimestamp", end) }
        try {
            // mavatarAlwaysShow is switched on in the loaded app config before entering, so the
            // room is entered with it set.
            AppConfigHolder.getInstance().appConfig.roomConfigDTO!!.mavatarAlwaysShow = true
            enter()
            waitFor { engine.channel == "r101-rtc" }
            val rows = settings()
            // This user's settings show no camera or microphone rows.
            assertEquals(View.GONE, rows.findViewById<View>(com.evvelio.whiteboardlib.R.id.ll_camera).visibility)
            assertEquals(View.GONE, rows.findViewById<View>(com.evvelio.whiteboardlib.R.id.ll_microphone).visibility)
            // The settings popup is dismissed before the group message so that the group popup can
            // be the one showing.
            activity.settingPopup!!.dismiss()
            teacher.send("group-message", mapOf("type" to "discuss-start", "timerMode" to 2, "expectEndTimestamp" to end))
            waitFor { activity.groupPopup?.isShowing == true }
            val list = activity.groupPopup!!.contentView.findViewById<RecyclerView>(R.id.rv_room_list)
            // Robolectric does not lay out a popup's RecyclerView on its own, so a manual measure
            // and layout are needed before its rows exist as children.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_room_name).text.toString() }
            // The list holds the main room followed by the two groups in server order.
            assertEquals(listOf("主教室", "第一组", "第二组"), names)
            settle()
            list.getChildAt(1).findViewById<View>(R.id.iv_into).performClick()
            // Entering the first group moves the RTC engine to that group's channel.
            waitFor { engine.channel == "r101-101001-rtc" }
        } finally {
            // Stub data is shared across tests, so the member's group and the room's status and
            // timer mode are restored even if an assert failed.
            RoomSupport.member("123456789", "2002").addProperty("groupId", "0")
            RoomSupport.room("123456789").apply { addProperty("roomStatus", 1); addProperty("timerMode", 0) }
        }
    }
}
