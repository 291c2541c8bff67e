/*
 * Wraps a single required uuids string with no default value.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class WhiteBoardReqEntity(
    var uuids: String,
    )
