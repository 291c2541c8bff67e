package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * 助教实体类
 */
@DontProguardClass
data class Assistant(
        var name: String, // 助教姓名
        var exit: Boolean // 助教是否已退出
)
