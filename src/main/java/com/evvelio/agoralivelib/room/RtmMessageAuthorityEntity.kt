/*
 * Data holder for an RTM message of a given type, sent by senderId, saying whether user uid may
 * write.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RtmMessageAuthorityEntity(
    var type: String,
    var senderId: String,
    var uid: String,
    var canWrite: Boolean,
    var afterChangedRemoveEvent: Boolean,
)
