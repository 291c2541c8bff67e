/*
 * Wraps a single non-null LessonPageEntity under the sessionPage property.
 */
package com.evvelio.usercenter.course

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class LessonEntityResEntity(
    var sessionPage: LessonPageEntity
)
