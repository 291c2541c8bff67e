/*
 * Holds a nullable room id plus a group id that defaults to null.
 */
package com.evvelio.whiteboardlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class WhiteBoradEntity(
    var roomId: String?,
    var groupId: String? = null
) {
}
