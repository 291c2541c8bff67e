/*
 * Holds a Long startTime together with an isStart flag, both mutable.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RtmClassStartEntity(
    var startTime: Long,
    var isStart: Boolean
)
