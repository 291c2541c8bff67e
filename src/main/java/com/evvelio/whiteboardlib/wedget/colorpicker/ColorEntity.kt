/*
 * Holds one palette color value and whether it is currently selected.
 */
package com.evvelio.whiteboardlib.wedget.colorpicker

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class ColorEntity(var colorID: Int, var isSelect: Boolean)
