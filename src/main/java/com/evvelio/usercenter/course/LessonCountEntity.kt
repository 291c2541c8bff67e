/*
 * Four Int counts; nothing here checks that allNum matches the sum of the others.
 */
package com.evvelio.usercenter.course

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class LessonCountEntity(
    var allNum: Int,
    var livingNum :Int,
    var notStartedNum: Int,
    var endNum: Int
)
