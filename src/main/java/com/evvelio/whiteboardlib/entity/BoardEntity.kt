/*
 * Holds one board record's layout, file, timing and room fields as a mutable data holder with no
 * behaviour of its own, including an optional list of PaperEntity items.
 */
package com.evvelio.whiteboardlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * No parameter has a default, so callers pass every value, using null for the nullable ones. As a
 * data class with var properties, equals and hashCode change when any field is reassigned. copy()
 * is shallow, so a copy shares the same paper list.
 */
@DontProguardClass
data class BoardEntity(
    var childType: String?,
    var boardType: String?,
    var type: String,
    var title: String,
    var visible: Boolean?,
    var isFull: Boolean?,
    var width: Float,
    var height: Float,
    var step: Float,
    var paper: ArrayList<PaperEntity>?,
    var competitionId: String?,
    var needCountDown: Boolean?,
    var cOptionTxt: String?,
    var startTime: Long?,
    var countTimeVal: Float?,
    var x: Float,
    var y: Float,
    var src: String?,
    var fileName: String?,
    var fileExt: String?,
    var fileSize: Long,
    var fileType: Int,
    var storagePath: String?,
    var status: Int,
    var convertType: Int,
    var updateTime: Float,
    var createTime: Float,
    var isAdded: Boolean?,
    var creatorId: String?,
    var pagination: Boolean?,
    var footer: Boolean?,
    var zIndex: Float,
    var isNeedWhiteboard: Boolean?,
    var id: String,
    var roomId: String,
    var isSelected: Boolean?,
    var hide: Boolean?,
    var action:String?,
    var time:Long?,
    var actionTime:Long?,
    var setTime:Long?,
    var disableClose:Boolean?,
)
