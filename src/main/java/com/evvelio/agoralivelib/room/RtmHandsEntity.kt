package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * @Description 该数据类在 rtm 中使用，一些属性需要加 @DontProguardClass ，主要是解析json需要的字段，不然混淆后解析json会出错
 *
 */

@DontProguardClass
data class RtmHandsEntity(
    var userId: String,
    var userName: String?,
    var isUp: Boolean,
)
