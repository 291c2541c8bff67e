/*
 * One course record: every text field is nullable, while isAssistant is a non-null Boolean.
 */
package com.evvelio.usercenter.course

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class CourseEntity(
    var title: String?,
    var id: String?,
    var shortTitle: String?,
    var coverImage: String?,
    var showStatus: String?,
    var isAssistant :Boolean
)
