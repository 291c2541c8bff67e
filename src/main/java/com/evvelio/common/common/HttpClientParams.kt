/*
 * Describes the calling client and is nested as the client field of HttpCommonParams; deviceId and
 * token default to null, while terminal and terminalVersion are read from DeviceInfo and the SDK
 * level at construction.
 */
package com.evvelio.common.common

import android.os.Build

import com.evvelio.uicorelib.utils.DontProguardClass

import app.device.DeviceInfo

@DontProguardClass
data class HttpClientParams
constructor(
    // 产品 id
    var appId: String? = "com.cloudbutterfly.classlive",
    var userAgent: String? = "",
    // 终端类型
    var terminal: String? = DeviceInfo.getTerminal(),
    // 当前语言
    var language: String = "zh_CN",
    var uid: String? = "3",
    // 应用版本号
    var appVersion: String? = "3.3.0",
    // 当前系统版本号
    var terminalVersion: Int? = Build.VERSION.SDK_INT,
    // 设备唯一标识
    var deviceId: String? = null,
    var token: String? = null
)
