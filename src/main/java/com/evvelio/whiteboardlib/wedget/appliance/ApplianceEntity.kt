/*
 * One drawing tool: its name, normal and selected icon ids, and selection flag.
 */
package com.evvelio.whiteboardlib.wedget.appliance

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class ApplianceEntity(
    var name: String,
    var normalID: Int,
    var selectedID: Int,
    var isSelect: Boolean
)
