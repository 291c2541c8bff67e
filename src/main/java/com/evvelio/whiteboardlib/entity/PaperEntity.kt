/*
 * Pairs an integer value with a checked flag that may also be null.
 */
package com.evvelio.whiteboardlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class PaperEntity(var value: Int, var checked: Boolean?) {
}
