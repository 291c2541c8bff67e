/*
 * Describes a joined room: its RTC, RTM and whiteboard channel names and tokens, timing, state,
 * window layout and members. It is parcelled as one JSON string built with Gson, so the nested
 * Window and RoomUserEntity values travel without implementing Parcelable themselves.
 */
package com.evvelio.common.entity

import android.os.Parcel
import android.os.Parcelable
import com.evvelio.uicorelib.utils.DontProguardClass
import com.google.gson.Gson

/**
 * A room as POST room/join and GET room/{id} return it; handed to the live room as its "room_info"
 * extra, parcelled as its JSON.
 */
@DontProguardClass
data class JoinRoomResEntity(
    var id: String = "",
    var roomId: String? = null,
    var name: String = "",
    var classCode: String = "",
    var role: String? = null,
    var currentUserId: String? = null,
    var teacherName: String? = null,
    var rtcChannelName: String? = null,
    var rtcToken: String? = null,
    var rtmChannelName: String? = null,
    var rtmToken: String? = null,
    var rtwUuid: String? = null,
    var rtwUserToken: String? = null,
    var scale: Float = 16f / 9,
    var isStart: Boolean = false,
    var startTime: Long = 0,
    var roomStatus: Int = 1,
    var groupId: String? = null,
    var timerMode: Int? = null,
    var expectEndTimestamp: Long? = null,
    var closedVideo: Boolean = false,
    var mute: Boolean = false,
    var windows: List<Window>? = null,
    var users: List<RoomUserEntity>? = null
) : Parcelable {

    @DontProguardClass
    data class Window(var id: String? = null, var x: Float? = null, var y: Float? = null, var width: Float? = null, var height: Float? = null)

    override fun describeContents() = 0

    /**
     * The whole object, nested lists included, is written as a single JSON string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<JoinRoomResEntity> {
        // Reads that string back; Gson builds the nested objects from the JSON.
        override fun createFromParcel(source: Parcel): JoinRoomResEntity =
            Gson().fromJson(source.readString(), JoinRoomResEntity::class.java)

        override fun newArray(size: Int) = arrayOfNulls<JoinRoomResEntity>(size)
    }
}
