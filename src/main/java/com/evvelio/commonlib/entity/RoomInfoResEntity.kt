/*
 * Mutable data class holding one room: id, name, class code, password, owner, three
 * token-and-channel pairs, start and end times, and an integer flag.
 */
package com.evvelio.commonlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RoomInfoResEntity(
    var id: String,
    var name: String,
    var classCode: String,
    var passwd: String,
    var ownerId: String,
    var rtcToken: String,
    var rtcChannelName: String,
    var rtmToken: String,
    var rtmChannelName: String,
    var rtwToken: String,
    var rtwUuid: String,
    var startTime: Long, // 房间开始时间
    var endTime: Long, // 房间结束时间
    var isDown : Int,
)
