/*
 * Holds one class session's record: identifiers for course, session, room and owner, integer
 * status codes, scheduled and actual start and end times as Long values, and optional report
 * fields and student lists.
 */
package com.evvelio.usercenter.course

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Every property is a var, so equals and hashCode change when a field is reassigned; no parameter
 * has a default, and null is accepted only for the String? and ArrayList? properties.
 */
@DontProguardClass
data class RecordEntity(
        var id: String,
        var courseId: String,
        var ownerId: String,
        var courseSessionId: String,
        var roomId: String,
        var status: Int,
        var name: String,
        var teacherName: String,
        var teacherPhoto: String?,
        var startTime: Long,
        var endTime: Long,
        var realStartTime: Long,
        var realEndTime: Long,
        var classTimeTips: String?,
        var classTimeInfo: String?,
        var classCode: String,
        var courseReportId: String?,
        var courseReportRemind: String?,
        var visibleStatus: Int,
        var studentList: ArrayList<String>?,
        var offlineStudents: ArrayList<String>?,
        var isLate: Boolean,
        var recordingType: Int
)
