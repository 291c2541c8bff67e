/*
 * Carries a room id, which may be null, for a room info request.
 */
package com.evvelio.commonlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RoomInfoReqEntity (
   var roomId : String?
)
