package com.evvelio.whiteboardlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * 白板场景信息
 */
@DontProguardClass
data class DisPlayerInfo(
    /**
     * 宽度
     */
    var width: Float,

    /**
     * 高度
     */
    var height: Float,
    var url: String) {

}
