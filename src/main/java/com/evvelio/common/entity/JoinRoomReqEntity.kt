package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Defaults apply when omitted at construction: video not disabled, speaker muted; both may still
 * be set null.
 */
@DontProguardClass
data class JoinRoomReqEntity(
    var classCode: String?, //房间号
    var userName: String?, //名称
    var userId: String?, //id
    var closedVideo: Boolean? = false, //false:不禁画 true:禁画
    var mute: Boolean? = true //true:静音 false:开扬声器
)
