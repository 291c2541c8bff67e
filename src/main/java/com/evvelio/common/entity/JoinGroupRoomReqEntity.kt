/*
 * Carries the numeric id of the group to join; it may be null.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class JoinGroupRoomReqEntity(
    var groupId: Long?, //分组id
)
