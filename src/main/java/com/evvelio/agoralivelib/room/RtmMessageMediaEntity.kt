package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

import java.util.ArrayList

/**
 * @Description: 授权多个用户/取消授权 媒体权限消息体 message
 */
@DontProguardClass
data class RtmMessageMediaEntity(
        var userIds: ArrayList<String>?,
        var type: String,
        var value: Boolean,
        var isAll: Boolean
)
