/*
 * Keeps account, pwd and mainRoleType as nullable strings, unlike UserBean's Int role.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class UserBeanStorage(
    var account: String? = "",
    var pwd: String? = "",
    var mainRoleType: String? = ""
)
