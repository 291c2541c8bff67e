package com.evvelio.whiteboardlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

import java.util.ArrayList

/**
 * 白板场景实体类
 */
@DontProguardClass
data class ContentEntity(
    /**
     * 总页数
     */
    var total: Float,

    /**
     * 资源前缀
     */
    var prefix: String,

    /**
     * 资源数据
     */
    var list: ArrayList<DisPlayerInfo>?) {

}
