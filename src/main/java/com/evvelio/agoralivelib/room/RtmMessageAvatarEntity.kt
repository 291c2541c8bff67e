/*
 * Data holder for an RTM avatar message; every field but type is nullable, so readers must
 * null-check each before use.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RtmMessageAvatarEntity(
    var type: String,
    var uid: String?,
    var isDraggable: Boolean?,
    var value: RtmVideoEntity?,
    var coordinate: CoordinateEntity?,
    var x: Float?,
    var y: Float?,
    var w: Float?,
    var h: Float?
)
