/*
 * Carries three system settings, each required at construction because none has a default.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class SystemConfigDTO(
    var tlogSwitch: Boolean,//全局开关
    var tlogPriority: Int,//日志等级
    var csTel: String,//	客服电话

)
