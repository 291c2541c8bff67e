package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * 老师/助教开启关闭自动上台模式
 */
@DontProguardClass
data class RtmChangeAllStageEntity(
    var autoOnStage: Boolean // 老师/助教开启自动上台模式
)
