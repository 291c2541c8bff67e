/*
 * Opens RecordViewActivity for room r103 as user 1001 and checks that tapping the second of the
 * two listed recordings plays it and marks only that row. ShadowMediaPlayer needs media info
 * registered under the exact URL the player will open. That URL is therefore built from the server
 * property and registered before the click. Playback is confirmed through VideoView's play state,
 * and the marking through tv_status being visible on row 1 and gone on row 0.
 */
package com.evvelio.agoralivelib.record

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.evvelio.agoralivelib.R
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.StubServerSupport.signIn
import testsupport.StubServerSupport.startServer
import testsupport.StubServerSupport.waitFor
import xyz.doikki.videoplayer.player.VideoView

@RunWith(RobolectricTestRunner::class)
class RecordViewActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    @Test
    fun aSelectedRecordingPlays() {
        signIn("1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), RecordViewActivity::class.java)
            .putExtra("roomId", "r103").putExtra("name", "第三讲 方程")
        val activity = Robolectric.buildActivity(RecordViewActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_record)
        // The wait covers both the item count and a bound holder at position 1, because the click
        // needs that holder's itemView.
        waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        val url = System.getProperty("classlive.server") + "/files/replay-r103-2.mp4"
        // The MediaInfo gives a duration of 60,000 ms and no preparation delay, so the player can
        // reach the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val video = activity.findViewById<VideoView>(R.id.video_view)
        waitFor { video.currentPlayState == VideoView.STATE_PLAYING }
        waitFor { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_status).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_status).visibility)
    }
}
