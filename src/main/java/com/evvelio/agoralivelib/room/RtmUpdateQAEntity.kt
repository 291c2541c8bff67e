package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * @Description: 更新问卷 标识
 */
@DontProguardClass
data class RtmUpdateQAEntity(
   var submit: Boolean
)
