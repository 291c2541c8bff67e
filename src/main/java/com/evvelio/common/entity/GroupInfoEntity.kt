/*
 * Describes one group under a main room: its ids, index, name and members.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class GroupInfoEntity(
    var mainRoomId: String,
    var groupId: String,
    var groupIndex: Int, //分组序号
    var groupName: String, //组名
    var memberList: List<MemberInfoEntity>
)
