/*
 * Holds a login response in a mutable data class: tokens, user and role fields, a redirect, and an
 * optional error code and message.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * userType is the only non-nullable field, and refreshTokenExpiresTime is kept as a String.
 */
@DontProguardClass
data class LoginResEntity (
    var accessToken:String?,
    var tokenDigest: String?,
    var mainRoleType: String?,
    var tokenType:String?,
    var userType: Int,
    var userId: String?,
    var terminal: String?,
    var refreshToken:String?,
    var refreshTokenExpiresTime: String?,
    var redirect:String?,
    var errorCode: Int?,
    var errorMessage: String?
)
