/*
 * Holds a nullable username and uid, and PeoEntity embeds one as obj.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class ObjEntity(
    var username: String?,
    var uid: String?
)
