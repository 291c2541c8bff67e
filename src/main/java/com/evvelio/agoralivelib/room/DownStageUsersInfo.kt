/*
 * Pairs a required uid string with a username that may be null.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class DownStageUsersInfo(
    var uid: String,
    var username: String?
)
