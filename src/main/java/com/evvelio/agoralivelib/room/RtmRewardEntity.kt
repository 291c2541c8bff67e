package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

import java.util.ArrayList

/**
 * @Description: 奖杯奖励
 */
@DontProguardClass
data class RtmRewardEntity(
        var type: String,
        var userIds: String?,
        var downStageUsersInfo: ArrayList<DownStageUsersInfo>?
)
