/*
 * Pairs an optional type string with a required ObjEntity holding username and uid.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class PeoEntity(
    var type: String?,
    var obj: ObjEntity
)
