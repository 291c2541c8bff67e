/*
 * Pairs a nullable password with a passSafeMode string that cannot be null.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class PassWordEntity(
    var password: String?,
    var passSafeMode: String,
)
