/*
 * Opens the fast-room list as user 1001 against the stub server and clicks its rows: a live room
 * opens the live screen, a finished one opens its replay and its report page. Rows are scrolled
 * into view and waited for, since the list binds them lazily. Navigation is checked through the
 * stub support's record of routed paths and their arguments. The last part binds one holder to two
 * different rooms, checking that a row reused after counting down shows the finished room's
 * status.
 */
package com.evvelio.usercenter.garbezo

import android.Manifest
import android.view.View
import android.widget.Chronometer
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.garbezo.GarbeZoAdapter
import com.evvelio.usercenter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.StubServerSupport.navigation
import testsupport.StubServerSupport.signIn
import testsupport.StubServerSupport.startServer
import testsupport.StubServerSupport.waitFor

@RunWith(RobolectricTestRunner::class)
class GarbeZoActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    @Test
    fun aLiveFastRoomIsEnteredAndAFinishedOneOpensItsReplayAndReport() {
        // Camera and microphone are granted up front so entering a live room is not stopped by a
        // permission prompt.
        signIn("1001")
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Room r203 in the shared stub data gets a start time ten minutes ahead, which puts its
        // row into the countdown state.
        val soon = StubServer.data().getAsJsonArray("rooms").map { it.asJsonObject }.first { it.get("id").asString == "r203" }
        soon.addProperty("startTime", System.currentTimeMillis() + 600_000)
        val activity = Robolectric.buildActivity(GarbeZoActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_course_detail_list)
        val adapter = list.adapter as GarbeZoAdapter
        waitFor { adapter.data.size == 3 }
        // Scrolls to the room's position and waits until a holder is bound there, because
        // positions off screen have no view yet.
        fun row(roomId: String): View {
            val position = adapter.data.indexOfFirst { it.id == roomId }
            list.scrollToPosition(position)
            waitFor { list.findViewHolderForAdapterPosition(position) != null }
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        fun click(roomId: String, viewId: Int) = row(roomId).findViewById<View>(viewId).performClick()

        // A room that starts in ten minutes counts down to its start.
        val countdown = row("r203").findViewById<Chronometer>(R.id.cm_time)
        // The chronometer does not tick by itself here, so its listener is called once by hand to
        // fill in the text.
        countdown.onChronometerTickListener.onChronometerTick(countdown)
        // The start is 600,000 ms ahead, exactly 10:00, but a few seconds may pass before the
        // tick, so anything from 09:00 to 10:00 is accepted.
        assertTrue(countdown.text.toString(), Regex("距开课 00:(09:[0-5]\\d|10:00)").matches(countdown.text))

        click("r201", R.id.tv_live_enter)
        waitFor { navigation("/agoralivelib/YDLiveRoomActivity") != null }
        // The room info extra is the entity's toString, so a check on its prefix is enough to tell
        // which room was sent.
        assertTrue(navigation("/agoralivelib/YDLiveRoomActivity")!!.contains("room_info=JoinRoomResEntity(id=r201"))

        click("r202", R.id.tv_live_enter)
        assertTrue(navigation("/agoralivelib/RecordViewActivity")!!.contains("roomId=r202"))

        click("r202", R.id.rl_report)
        // The report URL is the server base plus room, user and unit; the t parameter changes per
        // click, so only the text up to t= is matched.
        val report = System.getProperty("classlive.server") + "/report/?roomId=r202&userId=1001&unitId=3&t="
        assertTrue(navigation("/web/WebViewActivity")!!.contains("web_view_url=$report"))
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rv_point).visibility)

        // A row that counted down, bound again to the finished room, shows that room's status.
        val recycled = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(recycled, adapter.data.indexOfFirst { it.id == "r203" })
        assertEquals(View.GONE, recycled.getView<View>(R.id.tv_status).visibility)
        adapter.bindViewHolder(recycled, adapter.data.indexOfFirst { it.id == "r202" })
        // The finished room's status view must show after the rebind, even though the countdown
        // bind had hidden it.
        assertEquals(View.VISIBLE, recycled.getView<View>(R.id.tv_status).visibility)
    }
}
