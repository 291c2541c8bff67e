package com.evvelio.commonlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * <p>房间数据<p>
 */
@DontProguardClass
data class RoomInfoEntity(
    var roomId: String,
    var isMain: Boolean,
    var roomName: String,
    var inRoom: Boolean,
)
