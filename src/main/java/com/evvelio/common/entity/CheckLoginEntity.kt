/*
 * Holds the fields a login check sends; clientId and passSafeMode default to "1".
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * deviceId and imageCode lack defaults, so callers must pass them, even as null.
 */
@DontProguardClass
data class CheckLoginEntity(
    var account: String,
    var password: String,
    var accountType: Int,
    // 设备id 约定：web为1，app安卓、ios开始为0；后续为未知会逐个+1
    var clientId: String? = "1",
     // 密码安全模式id 约定：滑动为1，验证码为2
    var passSafeMode: String? = "1",
     // 指纹
    var deviceId: String?,
     // 图形验证码
    var imageCode: String?
)
