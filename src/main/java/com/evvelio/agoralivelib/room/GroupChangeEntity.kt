/*
 * Carries a change type string, while timer mode and expected end timestamp default to null.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class GroupChangeEntity(
    var type: String,
    var timerMode: Int? = null,
    var expectEndTimestamp: Long? = null // 预期结束时间戳
)
