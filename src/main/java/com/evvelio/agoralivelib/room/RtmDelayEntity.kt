/*
 * Holds a delay in minutes and an end time, both as Long values.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RtmDelayEntity(
    var delayMinute: Long,
    var endTime: Long
)
