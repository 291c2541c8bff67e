/*
 * Wraps one non-null flag that either raises a hand or cancels it.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class HandsEntity(
    var handsUp: Boolean,  //true:举手 false:取消
)
