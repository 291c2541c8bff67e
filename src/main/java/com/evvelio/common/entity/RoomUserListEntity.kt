package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * One page of a room's members (GET room/{id}/user/page) and the room's assistants.
 */
@DontProguardClass
data class RoomUserListEntity(
    var total: Int = 0,
    var size: Int = 0,
    var records: List<RoomUserEntity>? = null,
    var assistants: MutableList<Assistant>? = null
)
