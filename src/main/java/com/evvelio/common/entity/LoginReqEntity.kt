/*
 * Holds the fields of a login request in a mutable data class, with non-null grant, account and
 * client fields and nullable phone, code and device fields.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Only passSafeMode has a default, the string "1", so every other field must be passed.
 */
@DontProguardClass
data class LoginReqEntity(
    var accountType: String?,
    var areaCode: String?,
    var phone: String?,
    var vercode: String?,
    var verificationCode: String?,
    var grant_type: String,
    var username: String ,
    var password: String,
    var client_id: Int,
    var client_secret: String,
    var passSafeMode: String = "1",
    var deviceId: String?,
    var imageCode: String?
)
