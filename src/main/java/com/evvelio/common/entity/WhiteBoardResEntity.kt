/*
 * Pairs a required uuid with a token; neither field has a default.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class WhiteBoardResEntity(
    var uuid: String,
    var token: String,
    )
