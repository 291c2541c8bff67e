/*
 * Holds per-tile state that callers fill in. The stats map keeps the latest reading under fixed
 * keys, and each update overwrites only its own keys, leaving the rest as they were.
 */
package app.core.video.item

import android.view.View
import com.evvelio.common.entity.RoomUserEntity

/**
 * One user's video tile in the live room: the uid, the inflated tile, the member it shows, its
 * group, and the last media stats the engine reported for it.
 */
class VideoItem {
    var mUid: Int = 0
    /**
     * Reading this or mRoomUserInfo before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mView: View
    lateinit var mRoomUserInfo: RoomUserEntity
    var mGroupIndex: Int = 0
    var mGroupRole: String? = null
    /**
     * Values are Ints except the two CPU usages, which are Doubles, hence the Number value type.
     */
    val stats = HashMap<String, Number>()

    fun updateLocalStats(width: Int, height: Int, frameRate: Int) {
        stats["width"] = width
        stats["height"] = height
        stats["frameRate"] = frameRate
    }

    /**
     * Writes the same three keys as updateLocalStats, so width, height and frameRate hold
     * whichever call came last.
     */
    fun updateRemoteStats(width: Int, height: Int, frameRate: Int) = updateLocalStats(width, height, frameRate)

    fun updateDelay(delay: Int) {
        stats["delay"] = delay
    }

    fun updateAudioDelay(networkTransportDelay: Int, jitterBufferDelay: Int) {
        stats["networkTransportDelay"] = networkTransportDelay
        stats["jitterBufferDelay"] = jitterBufferDelay
    }

    fun updateAudioQuality(audioLossRate: Int, quality: Int) {
        stats["audioLossRate"] = audioLossRate
        stats["audioQuality"] = quality
    }

    fun setVideoBitRate(tx: Int, rx: Int) {
        stats["txVideoKBitRate"] = tx
        stats["rxVideoKBitRate"] = rx
    }

    fun setAudioBitRate(tx: Int, rx: Int) {
        stats["txAudioKBitRate"] = tx
        stats["rxAudioKBitRate"] = rx
    }

    fun setLastmileDelay(delay: Int) {
        stats["lastmileDelay"] = delay
    }

    fun setCpuUsage(app: Double, total: Double) {
        stats["cpuAppUsage"] = app
        stats["cpuTotalUsage"] = total
    }

    fun setPacketLossRate(tx: Int, rx: Int) {
        stats["txPacketLossRate"] = tx
        stats["rxPacketLossRate"] = rx
    }
}
