package com.evvelio.whiteboardlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass
import com.herewhite.sdk.domain.GlobalState

import java.util.ArrayList

/**
 * 白板自定义状态实体
 */
@DontProguardClass
class BoardStateEntity(

    /** 主画板当前场景所在的页码  */
    var currentSceneIndex: Float?,
    /** 主画板控制权发送方  */
    var senderId: String?,
    /** 主画板全屏事件widgetId  */
    var activeFullType: String?,
    /** 主画板被全屏widgetId  */
    var activeChildId: String,
    /** 子画板窗口状态  */
    var childWinStatus: Int,
    /**
     * 子画板列表
     */
    var childBoardList: ArrayList<BoardEntity>?,

    /**
     * 所有子画板是否处于全屏状态
     */
    var isChildFull: Boolean?,

    /** 主画板原始宽度  */
    var srcWidth: Float,
    /** 主画板原始高度  */
    var srcHeight: Float,

    ) : GlobalState() {

}
