package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * 老师/助教上/下台学生
 */
@DontProguardClass
data class RtmChangeGroupStageEntity(
    var users: List<String>, // 被上下台的学生uid列表
    var role: Int // 被上下台的学生角色
)
