/*
 * Holds the room number and user name for joining; either may be null.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class JoinRoomReq2Entity(
    var classCode: String?, //房间号
    var userName: String?, //名称
)
