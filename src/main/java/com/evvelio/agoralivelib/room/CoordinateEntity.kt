/*
 * Mutable data holder pairing a float x, y point with a broadcast flag.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class CoordinateEntity(
    var x: Float,
    var y: Float,
    var needBroadcast: Boolean // 是否需要其他用户看到坐标
)
