package testsupport

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppConstants
import app.prefs.AppPrefs
import app.core.AppConfigHolder
import app.core.AppContext
import com.evvelio.agoralivelib.R
import com.evvelio.agoralivelib.room.YDLiveRoomActivity
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer
import testsupport.StubServerSupport.waitFor
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The live room for tests: a student (1003) entering a stub-server room, and the teacher's RTM client. */
object RoomSupport {

    /** The teacher (2001) on the RTM replacement, in the room's class channel (or a group's). */
    class Teacher(channelId: String) : RtmClientListener, RtmChannelListener {
        /**
         * The RTM listener callbacks and the test thread may touch the list at the same time.
         */
        val received = CopyOnWriteArrayList<String>()
        private val client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", this)
        private val channel = client.createChannel(channelId, this)

        init {
            // The teacher logs in before joining so the channel join is made as 2001.
            client.login(null, "2001", null)
            channel.join(null)
        }

        fun send(type: String, payload: Any) =
            channel.sendMessage(client.createMessage(Gson().toJson(payload).toByteArray(), type), null)

        fun sendToPeer(peer: String, type: String, payload: Any) =
            client.sendMessageToPeer(peer, client.createMessage(Gson().toJson(payload).toByteArray(), type), null, null)

        /**
         * Entries read "type payload". The trailing space stops a type from matching a longer type
         * that starts the same way. An empty part matches any payload.
         */
        fun heard(type: String, part: String = "") = received.any { it.startsWith("$type ") && it.contains(part) }

        fun leave() = client.logout(null)

        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            // The message text carries the type given to createMessage, and the raw bytes carry
            // the JSON payload.
            received.add(message.text + " " + String(message.rawMessage))
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {}
        override fun onMessageReceived(message: RtmMessage, peerId: String) {}
        /**
         * Joins are recorded because an assistant's entry sends no channel message.
         */
        override fun onMemberJoined(member: RtmChannelMember) {
            received.add("member-joined " + member.userId)
        }
        override fun onMemberLeft(member: RtmChannelMember) {}
    }

    /** The room of classCode as the server keeps it. */
    fun room(classCode: String): JsonObject =
        StubServer.data().getAsJsonArray("rooms").map { it.asJsonObject }.first { it.get("classCode").asString == classCode }

    /** The student's record in the room of classCode, as the server keeps it. */
    fun member(classCode: String, userId: String = "1003"): JsonObject =
        room(classCode).getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asString == userId }

    /** Signs the student in with the app config loaded and the RTC worker running, as the hall leaves them; the room's
     *  settings (kept across tests by the preferences) back to their defaults. */
    fun signIn() {
        // These keys carry the room's class code and the user id, and they persist between tests,
        // so they are reset here.
        AppPrefs.putBoolean("show_or_hide_seat1234567891003", true)
        AppPrefs.putBoolean("cache_close_status1234567891003", false)
        // Gives every media source a 1000 ms duration so MediaPlayer can prepare under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        StubServerSupport.signIn("1003")
        AppConfigHolder.getInstance().appConfig = Gson().fromJson(StubServer.data().get("config"), AppConfigEntity::class.java)
        AppContext.startWorker()
    }

    /** POST room/join as the entry screens make it; the room's teacher is in its class channel (an assistant joins it unannounced). */
    fun enter(classCode: String): Pair<ActivityController<YDLiveRoomActivity>, Teacher> {
        var room: JoinRoomResEntity? = null
        // Errors are ignored, so a failed join leaves room null and the wait below doesn't
        // complete.
        YDHttp.post("/service/api/interactive/v1/room/join")
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .upJson("{\"classCode\":\"$classCode\",\"userName\":\"王芳\"}")
            .execute(object : SimpleCallBack<JoinRoomResEntity>() {
                override fun onError(e: ApiException) {}
                override fun onSuccess(t: JoinRoomResEntity) {
                    room = t
                }
            })
        waitFor { room != null }
        // The teacher joins the channel before the activity starts, so the student's entry
        // announcement is heard.
        val teacher = Teacher(room!!.rtmChannelName!!)
        val controller = Robolectric.buildActivity(YDLiveRoomActivity::class.java, Intent().putExtra("room_info", room)).setup()
        if (room!!.role == "ASSISTANT_TEACHER") waitFor { teacher.heard("member-joined", AppConstants.USER_ID) }
        else waitFor { teacher.heard("peo-in-out", "\"join\"") }
        return controller to teacher
    }

    /** The names on the seat strip's tiles, in order. */
    fun tileNames(activity: YDLiveRoomActivity): List<String> {
        val strip = activity.findViewById<RecyclerView>(R.id.rv_video_list)
        // Only laid-out tiles are children, so this lists the visible tiles.
        return (0 until strip.childCount).map { strip.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }
}

/** The live-room tests' fixture: the stub server, the student signed in, the room entered with the teacher on RTM, both closed after each test. */
abstract class RoomTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StubServerSupport.startServer()
    }

    protected lateinit var controller: ActivityController<YDLiveRoomActivity>
    protected lateinit var teacher: RoomSupport.Teacher
    protected lateinit var activity: YDLiveRoomActivity
    protected val engine get() = AppContext.worker!!.rtcEngine.rtcEngine

    @Before
    fun signIn() = RoomSupport.signIn()

    @After
    fun close() {
        // Destroying an already destroyed activity through its controller fails, so the fixture
        // checks first.
        if (::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
        if (::teacher.isInitialized) teacher.leave()
    }

    /** Enters the room of classCode; with onStage given, the student is first put on or off stage, and on stage waits for the own tile. */
    protected fun enter(classCode: String = "123456789", onStage: Boolean? = null): YDLiveRoomActivity {
        // The flag is written to the server's record before joining, so the join reply carries it.
        if (onStage != null) RoomSupport.member(classCode).addProperty("onStage", onStage)
        val (c, t) = RoomSupport.enter(classCode)
        controller = c
        teacher = t
        activity = c.get()
        if (onStage == true) waitFor { RoomSupport.tileNames(activity) == listOf("王芳") }
        settle()
        return activity
    }

    /** Lets the room's own requests (its delayed ones too) be answered and handled, so that what a test sends next
     *  doesn't race a reply that would undo it. */
    protected fun settle() {
        val calls = YDHttp.getInstance().client.dispatcher()
        val main = shadowOf(Looper.getMainLooper())
        // Idling 600 ms can fire delayed requests, so a second pass waits for those as well.
        repeat(2) {
            waitFor { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 && main.isIdle }
            main.idleFor(Duration.ofMillis(600))
        }
    }
}
