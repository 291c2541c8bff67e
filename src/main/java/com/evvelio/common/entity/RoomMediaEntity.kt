/*
 * Pairs a mutable java.util.ArrayList of Int userIds with a single isBan flag.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

import java.util.ArrayList

@DontProguardClass
data class RoomMediaEntity(
    var userIds: ArrayList<Int>,
    var isBan: Boolean
)
