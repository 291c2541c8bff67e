/*
 * One bottom tab's icon resources, label, unread count and selected flag.
 */
package com.evvelio.usercenter.hall

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class HallTabEntity (var selectResID: Int, var unSelectResID: Int, var tabName: String, var unRead: Int, var isSelected: Boolean)
