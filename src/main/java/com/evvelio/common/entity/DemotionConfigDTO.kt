/*
 * Holds degrade thresholds, each of which may be null, plus a non-null on/off switch.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class DemotionConfigDTO(
    var demotionCpu: Double?,//cpu阀值
    var demotionNetwork: Double?,//网络丢包阀值
    var demotionInterval: Double?,//升降级间隔
    var demotionSwitch: Boolean//开关，表示是否开启降级功能
)
