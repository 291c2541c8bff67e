package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * @Description: 离开 message
 */
@DontProguardClass
data class RtmMessageLeaveEntity(
        var type: String,
        var id: String,
        var roomId: String,
        var name: String,
        var exit: Boolean,
        var handsUp: Boolean,
        var handsUpNum: Int,
        var mute: Boolean,
        var isAllowAudio: Boolean,
        var closedVideo: Boolean,
        var isAllowVideo: Boolean,
        var role: String,
        var canWrite: Boolean,
        var award: Int,
        var equip: String,
        var handUp: Int,
        var onStage: Boolean,
        var banChat: Boolean,
        var banEnter: Boolean
)
