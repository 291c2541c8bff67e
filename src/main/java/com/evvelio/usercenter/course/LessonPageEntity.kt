/*
 * Same shape as CourseResEntity, but its RecordEntity list may be null while the Int fields
 * cannot.
 */
package com.evvelio.usercenter.course

import com.evvelio.uicorelib.utils.DontProguardClass

import java.util.ArrayList

@DontProguardClass
data class LessonPageEntity(
    var records: ArrayList<RecordEntity>?,
    var total :Int,
    var size :Int,
    var current :Int
)
