package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * @Description 有多个小组概念，用的这个
 *
 */

@DontProguardClass
data class RtmHands2Entity(
    var userId: String,
    var userName: String?,
    var isUp: Boolean,
    var groupId: String?,
    var groupName: String?
)
