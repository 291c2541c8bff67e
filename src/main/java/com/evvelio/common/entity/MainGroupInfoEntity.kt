/*
 * Holds a main room's state and its list of GroupInfoEntity groups in a mutable data class.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Every field defaults to null, so an instance can be built with no arguments and filled in later.
 */
@DontProguardClass
data class MainGroupInfoEntity(
    var mainRoomId: String? = null,
    var timerMode: Int? = null,
    var expectEndTimestamp: Long? = null,
    var allowSyncMainRoomScreenShot: Int? = null,
    var allMemberPermitWB: Int? = null,
    var roomStatus: Int? = null,
    var groupList: MutableList<GroupInfoEntity>? = null
)
