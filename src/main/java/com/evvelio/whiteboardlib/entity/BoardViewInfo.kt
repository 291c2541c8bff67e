package com.evvelio.whiteboardlib.entity

import android.animation.ObjectAnimator
import android.view.View

import com.evvelio.common.entity.CompressedEntity
import com.evvelio.uicorelib.utils.DontProguardClass
import app.core.whiteboard.manager.BoardManager

import java.util.ArrayList

/**
 * 白板生命周期信息
 */

@DontProguardClass
data class BoardViewInfo
(
    var token: String?,
    /**
     * rootview
     */
    var whiteboardView: View,
    /**
     * BoardManager
     */
    var boardManager: BoardManager?,
    /**
     * board type
     */
    var type: String?,

    /**
     * file type
     */
    var fileType: Int,
    var objectAnimator: ObjectAnimator?,

    /**
     * 压缩后的数据
     */
    var compressList: ArrayList<CompressedEntity>? = null,

    /**
     * 白板数据
     */
    var boardEntity: BoardEntity? = null) {
}
