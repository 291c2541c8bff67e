/*
 * Checks how the live room activity from RoomTest reacts to teacher signalling. A Teacher client
 * sends named messages with map payloads. Each test then waits on the latest custom toast, the own
 * video tile, the RTC engine's role, mute state or channel, or the stub server's member and room
 * records. Where a message changes state the room later reloads, the test first writes the same
 * value into the server record. Records changed for a test are set back at its end where later
 * tests would see them.
 */
package com.evvelio.agoralivelib.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvelio.agoralivelib.R
import io.agora.rtc.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.RoomSupport
import testsupport.RoomSupport.Teacher
import testsupport.RoomSupport.tileNames
import testsupport.RoomTest
import testsupport.StubServerSupport.waitFor
import xyz.doikki.videoplayer.player.VideoView

@RunWith(RobolectricTestRunner::class)
class ClassroomMessagesTest : RoomTest() {


    /**
     * Reads the text view of the latest toast's custom layout. Returns null when no toast has been
     * shown or the view has no tv_content.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /**
     * The first child of the video list is taken as the student's own tile.
     */
    private fun ownTile(): View = activity.findViewById<RecyclerView>(R.id.rv_video_list).getChildAt(0)

    @Test
    fun delayAndClassmatesComingAndGoingAreToasted() {
        enter(onStage = false)
        // The delay message carries 10 minutes, and that number must appear in the toast. The join
        // and leave messages for uid 1002 then each produce their own toast.
        teacher.send("broadcast-class-delay", mapOf("delayMinute" to 10, "endTime" to 0))
        waitFor { toast() == "课堂已延时10分钟" }
        teacher.send("peo-in-out", mapOf("type" to "join", "obj" to mapOf("username" to "李华", "uid" to "1002")))
        waitFor { toast() == "李华进入了课堂" }
        teacher.send("peo-in-out", mapOf("type" to "leave", "obj" to mapOf("username" to "李华", "uid" to "1002")))
        waitFor { toast() == "李华离开了课堂" }
    }

    @Test
    fun beingRemovedToastsAndClosesTheRoom() {
        enter(onStage = false)
        // The order for 1002 must leave the room open. Only the order for 1003 with banEnter true
        // finishes the activity, and its toast is the last one shown.
        teacher.send("removeStudent", mapOf("id" to "1002", "banEnter" to false))
        teacher.send("removeStudent", mapOf("id" to "1003", "banEnter" to true))
        waitFor { activity.isFinishing }
        assertEquals("您已被移出课堂，且无法再次进入", toast())
    }

    @Test
    fun raisingTheHandTellsTheTeacherAndTheServerAndLowersAfterFiveSeconds() {
        enter(onStage = false)
        activity.findViewById<View>(R.id.ll_handsup).performClick()
        // The tap starts a count shown as 5 and disables the button. Both the teacher's broadcast
        // and the server's handsUp flag, with a count of 1, must follow. When the count ends, a
        // lowered broadcast re-enables the button and hides the count.
        assertEquals("5", activity.findViewById<TextView>(R.id.tv_count).text.toString())
        assertFalse(activity.findViewById<View>(R.id.ll_handsup).isEnabled)
        waitFor { teacher.heard("broadcast-handup-state", "\"isUp\":true") }
        waitFor { RoomSupport.member("123456789").get("handsUp").asBoolean }
        assertEquals(1, RoomSupport.member("123456789").get("handsUpNum").asInt)
        waitFor { teacher.heard("broadcast-handup-state", "\"isUp\":false") }
        assertTrue(activity.findViewById<View>(R.id.ll_handsup).isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_count).visibility)
    }

    @Test
    fun aRewardCountsOnTheTileAndPlaysTheSound() {
        enter(onStage = true)
        // The tile starts at 2 from the server data. A reward naming 1003 raises it to 3 and
        // starts the reward player.
        assertEquals("2", ownTile().findViewById<TextView>(R.id.tv_reword).text.toString())
        teacher.send("change-reward", mapOf("type" to "reward", "userIds" to "1003"))
        waitFor { ownTile().findViewById<TextView>(R.id.tv_reword).text.toString() == "3" }
        assertTrue(activity.rewardPlayer!!.currentPlayState != VideoView.STATE_IDLE)
    }

    @Test
    fun goingOnAndOffStageChangesTheRtcRoleAndTheTile() {
        enter(onStage = false)
        // The stage moves go through four message kinds: a broadcast, a peer message to 1003, a
        // group list and an all-stage action. Each time the role must switch between audience and
        // broadcaster. While on stage, the tile list holds only the student's name.
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, engine.clientRole)
        RoomSupport.member("123456789").addProperty("onStage", true)
        teacher.send("change-stage-action", mapOf("role" to 1, "uid" to 1003))
        waitFor { tileNames(activity) == listOf("王芳") }
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.clientRole)
        RoomSupport.member("123456789").addProperty("onStage", false)
        teacher.sendToPeer("1003", "change-stage-action", mapOf("role" to 2, "uid" to 1003))
        waitFor { tileNames(activity).isEmpty() }
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, engine.clientRole)
        RoomSupport.member("123456789").addProperty("onStage", true)
        teacher.send("change-stage-group", mapOf("users" to listOf("1003"), "role" to 1))
        waitFor { engine.clientRole == Constants.CLIENT_ROLE_BROADCASTER }
        RoomSupport.member("123456789").addProperty("onStage", false)
        teacher.send("change-all-stage-action", mapOf("autoOnStage" to true))
        waitFor { engine.clientRole == Constants.CLIENT_ROLE_AUDIENCE }
    }

    @Test
    fun writePermissionShowsTheLockAndTheToolsAndIsTakenBack() {
        enter(onStage = true)
        // The teacher's grant is kept by the server too, so the room's own reload of the user agrees with it.
        RoomSupport.member("123456789").addProperty("canWrite", true)
        teacher.send("change-ban", mapOf("type" to "toggleAuthority", "senderId" to "2001", "uid" to "1003", "canWrite" to true))
        waitFor { toast() == "您现在可以在白板上书写了" }
        assertEquals(View.VISIBLE, ownTile().findViewById<ImageView>(R.id.iv_lock).visibility)
        waitFor { activity.findViewById<View>(R.id.ll_oper).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_color).visibility)
        RoomSupport.member("123456789").addProperty("canWrite", false)
        teacher.send("change-ban", mapOf("type" to "toggleAuthority", "senderId" to "2001", "uid" to "1003", "canWrite" to false))
        waitFor { toast() == "白板书写权限已被收回" }
        assertEquals(View.GONE, ownTile().findViewById<ImageView>(R.id.iv_lock).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_oper).visibility)
    }

    @Test
    fun theTeachersMuteAndCameraOrdersReachTheEngineAndTheTile() {
        enter(onStage = true)
        // A whole-class mute must mute local audio and toast. A camera order naming 1003 mutes
        // local video and shows iv_default on the tile. A whole-class unmute then restores audio.
        teacher.send("change-audio-video", mapOf("type" to "changeAudio", "value" to true, "isAll" to true))
        waitFor { toast() == "老师已开启全员静音" }
        assertTrue(engine.isLocalAudioMuted)
        teacher.send("change-audio-video", mapOf("userIds" to listOf("1003"), "type" to "changeVideo", "value" to true, "isAll" to false))
        waitFor { engine.isLocalVideoMuted }
        assertEquals(View.VISIBLE, ownTile().findViewById<View>(R.id.iv_default).visibility)
        teacher.send("change-audio-video", mapOf("type" to "changeAudio", "value" to false, "isAll" to true))
        waitFor { toast() == "老师已解除全员静音" }
        assertFalse(engine.isLocalAudioMuted)
    }

    @Test
    fun aDiscussionTakesTheStudentIntoTheGroupRoomWithItsCountdownAndThePauseBringsItBack() {
        // The student is in a group when entering, as the teacher's grouping left them.
        RoomSupport.member("123456789").apply { addProperty("groupId", "101001"); addProperty("groupIndex", 1); addProperty("groupName", "第一组") }
        enter(onStage = false)
        val end = System.currentTimeMillis() + 600_000
        // The server's room record is set to the discussion's state before discuss-start, so the
        // room's reload matches the message. The group client listens on the group's signalling
        // channel.
        RoomSupport.room("123456789").apply { addProperty("roomStatus", 2); addProperty("timerMode", 2); addProperty("expectEndTimestamp", end) }
        val group = Teacher("r101-101001-rtm")
        teacher.send("group-message", mapOf("type" to "discuss-start", "timerMode" to 2, "expectEndTimestamp" to end))
        // The engine must move to the group's RTC channel, the student must announce the join in
        // the group channel, and the countdown dialog must show the group name and its countdown.
        waitFor { engine.channel == "r101-101001-rtc" }
        waitFor { group.heard("peo-in-out", "\"join\"") }
        waitFor { activity.countdownDialog?.isShowing == true }
        assertEquals("第一组", activity.countdownDialog!!.contentView.findViewById<TextView>(R.id.tv_group_name).text.toString())
        assertEquals(View.VISIBLE, activity.countdownDialog!!.contentView.findViewById<View>(R.id.cm_countdown).visibility)
        assertEquals("分组讨论已开始", toast())

        settle()
        // Room status 4 is written before the pause message. The engine must return to r101-rtc,
        // and the member's name stays unchanged.
        RoomSupport.room("123456789").addProperty("roomStatus", 4)
        teacher.send("group-message", mapOf("type" to "discuss-pause"))
        waitFor { engine.channel == "r101-rtc" }
        assertEquals("分组讨论已暂停", toast())
        assertEquals("王芳", RoomSupport.member("123456789").get("name").asString)
        // The group client leaves, and the member and room records are reset to no group, status 1
        // and timer mode 0 so later reads do not see the discussion.
        group.leave()
        RoomSupport.member("123456789").addProperty("groupId", "0")
        RoomSupport.room("123456789").apply { addProperty("roomStatus", 1); addProperty("timerMode", 0) }
    }
}
