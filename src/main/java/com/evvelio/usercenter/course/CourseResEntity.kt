/*
 * Holds a mutable ArrayList of CourseEntity records alongside three Int fields: total, size and
 * current.
 */
package com.evvelio.usercenter.course

import com.evvelio.uicorelib.utils.DontProguardClass

import java.util.ArrayList

@DontProguardClass
data class CourseResEntity(
    var records: ArrayList<CourseEntity>,
    var total: Int,
    var size: Int,
    var current: Int
)
