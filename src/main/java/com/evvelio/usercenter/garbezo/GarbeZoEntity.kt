/*
 * Mutable data class for one record: ids, name, owner, start and end times, status codes, a list
 * of user names and teacher details; only classCode, startTime and endTime are non-null.
 */
package com.evvelio.usercenter.garbezo

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class GarbeZoEntity(
        var id: String?,
        var name: String?,
        var classCode: String,
        var ownerId: String?,
        var isDown: String?,
        var startTime: Long,
        var endTime: Long,
        var status: Int?,
        var consuming: Int?,
        var recordingType: Int?,
        var courseReportRemind: String?,
        var userNames: ArrayList<String>?,
        var isLate: Boolean?,
        var teacherName:String?,
        var teacherPhoto:String?
)
