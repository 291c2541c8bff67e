/*
 * Holds a user's profile; every field has a default, so an instance can be built with no
 * arguments.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Int fields default to -1, nullable strings to empty and passwordWarnInterval to 0, so callers
 * must handle both null and these defaults.
 */
@DontProguardClass
data class UserBean(
    var age: Int = -1,
    var defaultLanguage: String? = "",
    var countryCode: String? = "",
    var email: String? = "",
    var groupLogo: String? = "",
    var id: String? = "",
    var mobile: String? = "",
    var nickName: String? = "",
    var qq: String? = "",
    var photo: String? = "",
    var realName: String? = "",
    var schoolGroupId: String? = "",
    var sex: String? = "",
    var status: Int = -1,
    var telephone: String? = "",
    var tenantId: String? = "",
    var unitId: String? = "",
    var userSystem: String? = "",
    var passwordWarnInterval: Long? = 0,
    var mainRoleType: Int = -1,//1学生，2家长，0是老师，管理员
)
