/*
 * Holds an integer role and uid, and data-class equality compares both fields.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RtmChangeStage(
    var role: Int,
    var uid: Int
)
