/*
 * Groups three non-null Boolean flags: autoResourceCompress, onOffStage and mavatarAlwaysShow.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RoomConfigDTO(
    var autoResourceCompress: Boolean,
    var onOffStage: Boolean,
    var mavatarAlwaysShow: Boolean,
)
