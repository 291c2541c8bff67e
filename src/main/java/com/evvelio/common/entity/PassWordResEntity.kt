/*
 * Carries an Int result, a String msg and an Int resolver, each of which may be null.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class PassWordResEntity(
    var result: Int?,
    var msg: String?,
    var resolver: Int?,
)
