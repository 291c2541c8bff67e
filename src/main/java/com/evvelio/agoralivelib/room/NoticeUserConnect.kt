package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * 通知用户已连接麦位
 */
@DontProguardClass
data class NoticeUserConnect(
    var uid: Int
)
