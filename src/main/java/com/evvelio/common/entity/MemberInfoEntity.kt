/*
 * Holds a member's groupId, userId, userName and role, all as non-null strings.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class MemberInfoEntity (
    var groupId: String,
    var userId:String,
    var userName:String,
    var role:String
        )
